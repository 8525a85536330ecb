/*
 * Stores one layer curve as two point lists, sparse master points and the denser view points, plus
 * integer tags such as id and iy and a time value. Point lookups clamp the index to the list, and
 * the two interpolation methods read the view points as a polyline.
 */
package com.torvatec.update;

import com.torvatec.util.Point;

import java.util.ArrayList;

public class Line {
	 /**
	  * Control points the curve is built from; LayerDoc_Line keeps them in increasing x or y
	  * order.
	  */
	 public ArrayList masterPoint;
	 /**
	  * Points used for display and for distance and interpolation queries.
	  */
	 public ArrayList viewPoint;
	 public int id=-1; //unique id
	 public int xy;
	 public int iy; // Y position
	 public int ix;
	 public int iv;
	 public float time; // time
	 public Line (){
		 this.masterPoint = new ArrayList();
		 this.viewPoint = new ArrayList();
	 }
	 public void clearMasterPoint (){
		 masterPoint.clear();
	 }
	 public void addMasterPoint (float x, float y){
		 masterPoint.add(new Point(x, y));
	 }
	 /**
	  * Replaces the current master points with new Point objects holding each point's x, y and z.
	  */
	 public void addMasterPoint (ArrayList masterPoint2){
		 clearMasterPoint();
		 for(int i=0, n=masterPoint2.size(); i<n; i++){
			 Point pt = (Point)masterPoint2.get(i);
			 masterPoint.add(new Point(pt.x, pt.y, pt.z));
		 }
	 }
	 public Point getMasterPoint (int i){
		 // Out-of-range indices are clamped to the first or last point, so getLastMasterPoint
		 // works for any size above zero; an empty list still throws.
		 if(i<0)
			 i=0;
		 else
		 if(i >= masterPoint.size())
			 i = masterPoint.size()-1;
		 return (Point)masterPoint.get(i);
	 }
	 public int getMasterPointCount (){
		 return masterPoint.size();
	 }

	 public Point getFirstMasterPoint(){
		 return this.getMasterPoint(0);
	 }
	 public Point getLastMasterPoint(){
		 return this.getMasterPoint(this.getMasterPointCount()-1);
	 }
	 public void clearViewPoint (){
		 viewPoint.clear();
	 }
	 public void addViewPoint (float x, float y){
		 viewPoint.add(new Point(x, y));
	 }
	 public void addViewPoint (float x, float y, int index){
		 viewPoint.add(index, new Point(x, y));
	 }
	 public void addViewPoint (ArrayList viewPoint2){
		 clearViewPoint();
		 for(int i=0, n=viewPoint2.size(); i<n; i++){
			 Point pt = (Point)viewPoint2.get(i);
			 viewPoint.add(new Point(pt.x, pt.y, pt.z));
		 }
	 }
	 public Point getViewPoint (int i){
		 if(i<0)
			 i=0;
		 else
		 if(i >= viewPoint.size())
			 i = viewPoint.size()-1;
		 return (Point)viewPoint.get(i);
	 }
	 public int getViewPointCount (){
		 return viewPoint.size();
	 }
	 public Point getFirstViewPoint(){
		 return this.getViewPoint(0);
	 }
	 public Point getLastViewPoint(){
		 return this.getViewPoint(this.getViewPointCount()-1);
	 }
	 
	 /**
	  * get line Y value for given X value
	  * @param dx
	  * @return interpolated Y value
	  */
	 public float getViewY(float dx){
		// View points must be in increasing x; x values outside the line return the nearer end
		// point's y.
		int n = this.getViewPointCount();
		Point p = getViewPoint(0);
		if(dx <= p.x)
			return p.y;
		p = getViewPoint(n-1);
		if(dx >= p.x)
			return p.y;
		for(int i=1; i<n; i++){
			Point p1 = getViewPoint(i-1);
			Point p2 = getViewPoint(i);
			if(p1.x<=dx&&dx<=p2.x){
				// A vertical segment has no single y, so the midpoint of its two ends is returned
				// instead of dividing by zero.
				if(p2.x == p1.x)
					return (p2.y+p1.y)/2.0f;
				// Linear interpolation. Example: p1=(0,10), p2=(4,30), dx=1 gives 10 + 1*20/4 =
				// 15.
				float ty = p1.y + (dx-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
				return ty;
			}
		}
		// Reached only when no segment brackets dx, which can happen if the points are not sorted
		// by x.
		return 0.0f;
	 }
	 /**
	  * get line X value for given Y value
	  * @param dy
	  * @return interpolated X value
	  */
	 public float getViewX(float dy){
		// Same as getViewY with the axes swapped; view points must be in increasing y, and a flat
		// segment returns the mean x of its ends.
		int n = this.getViewPointCount();
		Point p = getViewPoint(0);
		if(dy <= p.y)
			return p.x;
		p = getViewPoint(n-1);
		if(dy >= p.y)
			return p.x;
		for(int i=1; i<n; i++){
			Point p1 = getViewPoint(i-1);
			Point p2 = getViewPoint(i);
			if(p1.y<=dy&&dy<=p2.y){
				if(p2.y == p1.y)
					return (p2.x+p1.x)/2.0f;
				float tx = p1.x + (dy-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
				return tx;
			}
		}
		return 0.0f;
	 }

	 /**
	  * The point lists are filled with new Point objects, so moving points of the copy leaves this
	  * line unchanged.
	  */
	 public Line copy(){
		 Line newLine = new Line();
		 newLine.addMasterPoint(this.masterPoint);
		 newLine.addViewPoint(this.viewPoint);
		 newLine.id = this.id;
		 newLine.xy = this.xy;
		 newLine.iy = this.iy;
		 newLine.ix = this.ix;
		 newLine.iv = this.iv;
		 newLine.time = this.time;
		 return newLine; 
	 }

	 /**
	  * return master point array copy
	  * @return copied points
	  */
	 public ArrayList copyMasterPoint(){
		 // Returns new Point objects, so the caller can edit the list without changing this line.
		 ArrayList ary = new ArrayList();
		 int n = this.getMasterPointCount();
		 for(int i=0; i<n; i++){
			 Point p = this.getMasterPoint(i);
			 ary.add(new Point(p.x, p.y,p.z));
		 }
		 return ary;
	 }
}
