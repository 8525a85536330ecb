/*
 * Holds one line as three point lists: master points that define its geometry, real points, and
 * view points to display, plus an id, a type and zone limits. Add methods that take a Point or
 * coordinates append a fresh Point, and the array or List overloads first clear the target list,
 * then copy every element. Index getters clamp an out-of-range index to the first or last point,
 * so on an empty list they throw instead. copy() builds an independent line whose points are new
 * objects.
 */
package com.torvatec.util;

import java.util.Vector;

public class Line {
  public Vector masterPoint;	//points for defining the geometry of the line
  public Vector realPoint;		//real points
  public Vector viewPoint;		//points to be displayed

  public int id;
  public int masterID;
  public int width=0;
  public int lineType=1;
  public float velocity=0;

  public int cutTop;  	  //above which no data is displayed
  public int cutBottom;   //below which no data is displayed

  public int fixzoneTop = 0;	//above which no pyramid nodes are displayed
  public int fixzoneBottom = 0;	//below which no pyramid nodes are displayed

  public Line(){
    masterPoint = new Vector();
    realPoint = new Vector();
    viewPoint = new Vector();
    id = 0;
    // -1 marks both cut limits as unset, while the fix-zone limits start at 0.
    cutTop = -1;
    cutBottom = -1;
    masterID = 0;
    width = 0;
  }

  public void clearMasterPoint(){masterPoint.clear();}
  public void addMasterPoint(float x,float y) {masterPoint.add(new Point(x,y));}
  public void addMasterPoint(float x,float y, float z) {masterPoint.add(new Point(x,y,z));}
  /**
   * Vector.add(index, element) accepts indexes 0 to size and throws outside that range. It does
   * not clamp like the getters.
   */
  public void insertMasterPoint(float x, float y, int i){masterPoint.add(i,new Point(x,y));}
  public void addMasterPoint(Point p) {masterPoint.add(new Point(p.x,p.y,p.z));}
  /**
   * Unlike the other overloads, this inserts the caller's Point object itself, so later edits to p
   * change this line.
   */
  public void addMasterPoint(Point p, int k) {masterPoint.insertElementAt(p,k);}
  /**
   * Each point is copied with x, y and z, so the caller's array stays unshared.
   */
  public void addMasterPoint(Point[] points) {
    clearMasterPoint();
    int n = points.length;
    for(int i=0; i<n; i++) addMasterPoint(points[i]);
  }
  public void addMasterPoint(java.util.List<Point> points) {
    clearMasterPoint();
    int n = points.size();
    for(int i=0; i<n; i++) {
      Point point = points.get(i);
      addMasterPoint(point);
    }
  }
  /**
   * Clamping example: with 3 points, i=5 reads index 2 and i=-2 reads index 0. With 0 points, i
   * becomes -1 and Vector.get throws.
   */
  public Point getMasterPoint(int i){
    if(i<0) i=0;
    else if(i>=masterPoint.size()) i=masterPoint.size()-1;
    return (Point) masterPoint.get(i);
  }
  public int getMasterPointCount(){return masterPoint.size();}
  public Point getFirstMasterPoint() {return getMasterPoint(0);}
  public Point getLastMasterPoint() {return getMasterPoint(getMasterPointCount()-1);}

  public void clearViewPoint(){viewPoint.clear();}
  public void addViewPoint(float x,float y) {viewPoint.add(new Point(x,y));}
  public void addViewPoint(Point p){viewPoint.add(new Point(p.x,p.y,p.z));}
  public void addViewPoint(float x, float y, float z) {viewPoint.add(new Point(x,y,z));}
  public void addViewPoint(Point[] points) {
    clearViewPoint();
    int n = points.length;
    for(int i=0; i<n; i++) addViewPoint(points[i]);
  }
  public void addViewPoint(java.util.List<Point> points) {
    clearViewPoint();
    int n = points.size();
    for(int i=0; i<n; i++) {
      Point point = points.get(i);
      addViewPoint(point);
    }
  }
  public Point getViewPoint(int i){
    if(i<0) i=0;
    else if(i>=viewPoint.size()) i=viewPoint.size()-1;
    return (Point) viewPoint.get(i);
  }
  public int getViewPointCount(){return viewPoint.size();}
  public Point getFirstPoint() {return getViewPoint(0);}
  public Point getLastPoint() {return getViewPoint(getViewPointCount()-1);}

  public void clearRealPoint(){realPoint.clear();}
  public void addRealPoint(float x,float y) {realPoint.add(new Point(x,y));}
  public void addRealPoint(float x,float y, float z) {realPoint.add(new Point(x,y,z));}
  public void addRealPoint(Point p) {realPoint.add(new Point(p.x,p.y,p.z));}
  public void addRealPoint(Point[] points) {
    clearRealPoint();
    int n = points.length;
    for(int i=0; i<n; i++) addRealPoint(points[i]);
  }
  public void addRealPoint(java.util.List<Point> points) {
    clearRealPoint();
    int n = points.size();
    for(int i=0; i<n; i++) {
      Point point = points.get(i);
      addRealPoint(point);
    }
  }
  /**
   * Like addMasterPoint(Point, int), this stores p itself rather than a copy.
   */
  public void insertPoint(Point p, int i){realPoint.insertElementAt(p,i);}
  public Point getRealPoint(int i){
    if(i<0) i=0;
    else if(i>=realPoint.size()) i=realPoint.size()-1;
    return (Point) realPoint.get(i);
  }
  public int getRealPointCount(){return realPoint.size();}
  public Point getFirstRealPoint() {return getRealPoint(0);}
  public Point getLastRealPoint() {return getRealPoint(getRealPointCount()-1);}

  /**
   * get view Vector.
   */
  public Vector getViewPoint(){
    // Each view point is copied with only x and y, so z is not carried into the returned vector.
    Vector v = new Vector();
    for(int ip=0; ip<getViewPointCount(); ip++){
      Point p = getViewPoint(ip);
      v.add(new Point(p.x,p.y));
    }
    return v;
  }
  /**
   * get real Vector.
   */
  public Vector getRealPoint(){
    // The returned vector is new, but it holds this line's own Point objects, so changing a point
    // through it changes the line. getMasterPoint() behaves the same way.
    Vector v = new Vector();
    for(int ip=0; ip<getRealPointCount(); ip++){
      v.add(getRealPoint(ip));
    }
    return v;
  }
  /**
   * get master Vector.
   */
  public Vector getMasterPoint(){
    Vector v = new Vector();
    for(int ip=0; ip<getMasterPointCount(); ip++){
      v.add(getMasterPoint(ip));
    }
    return v;
  }

  /**
   * copy a line
   */
  public Line copy(){
    Line line = new Line();
    // Each Vector is passed as a List, so the addMasterPoint, addRealPoint and addViewPoint
    // overloads clear the new line's lists and copy every point, including z.
    line.addMasterPoint(masterPoint);
    line.addRealPoint(realPoint);
    line.addViewPoint(viewPoint);
    line.id = id;
    line.masterID = masterID;
    line.lineType = lineType;
    line.velocity = velocity;
    line.cutTop = cutTop;
    line.cutBottom = cutBottom;
    line.fixzoneTop = fixzoneTop;
    line.fixzoneBottom = fixzoneBottom;
	line.width = width;
    return line;
  }
}
