/*
 * Holds an ordered list of Point objects in a Vector, with id and viewID tags and helpers that
 * convert to and from a Point array.
 */
package com.torvatec.util;

import java.util.Vector;

public  class PointSet extends Vector  {

   public  int id;
   public  int viewID; // identifier for viewID


    public PointSet(int size){
	  super(size);
    }

    public PointSet(Point[] points){
         setPoints(points);
    }

   public Point[] getPoints(){
       int len = size();
       Point []points = new Point[len];
       for (int i = 0; i < len; i++)
	          points[i] = (Point)elementAt(i);
       return points;
    }

   public int getPointCount() { return size(); }

   /**
    * Appends to any existing elements rather than replacing them.
    */
   public void  setPoints(Point []points){
       int len = points.length;
       for (int i = 0; i < len; i++)
            addElement(points[i]);
    }

}
