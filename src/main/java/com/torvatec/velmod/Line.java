/*
 * Holds one picked line of a velocity model as three point lists (input, processed and displayed),
 * a separate list of refraction points, integer links to neighbouring lines and faults, and four
 * lists of hook lines. Points enter through the add overloads, most of which copy each Point so
 * the line owns its objects. They are read back through getters that clamp the index.
 * copyRealPointToViewPoint pushes processed y values onto the display points, setRange derives the
 * bounding box from the display points, and copy builds a duplicate for editing.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class Line{
    //定义几种线段:
    //         正常反射线段      type=1
    //         钩头线段          type=2
    //         形状修改线段      type=3
    //         折射线段          type=4
    public ArrayList masterPoint;   // 原始输入的点
    public ArrayList realPoint;    // 真正处理的点, 在CMP距离内的点
    public ArrayList viewPoint;    // 用于显示的点
    public int id;   // 如是类型2,3, 则特指对应反射线段的id
    public int lineType;   //线段的类型
    public int overlap;  //用于作互相追尾检查用
    public int cutByTopLine;
    public int cutByBottomLine;
    public int leftFaultID; 
    public int rightFaultID;    
    public int topLineID;    //如是类型3的线段, 则代表其上方的反射线
    public int bottomLineID; //如是类型3的点, 则代表其下方的反射线
    public ArrayList topForwardLines; //上方可追尾的钩头线
    public ArrayList topBackwardLines; //上方不追尾的钩头线
    public ArrayList bottomForwardLines;//下方可追尾的钩头线
    public ArrayList bottomBackwardLines;//下方不追尾的钩头线
    
    public ArrayList masterPointH;    //保存原始折射点
    
    /**
     * Bounding box of the view points, filled by setRange; zmin and zmax come from the points' y
     * values, not z.
     */
    public float xmin, xmax, zmin, zmax;

    public int indexLayer;   //用于velmod程序中，所属的速度层
    
    public int timeLine = 0; //是否固定时间的线
    
	/**
	 * The four hook-line lists are left null here; copyLines passes null through, so a copy of a
	 * fresh line keeps them null.
	 */
	public Line(){
        masterPoint = new ArrayList();
        realPoint = new ArrayList();
        viewPoint = new ArrayList();
        masterPointH = new ArrayList();
        id = 0;
        lineType = 1;
        overlap = 0;
        cutByTopLine = 0;
        cutByBottomLine = 0;
        leftFaultID = 0;  
        rightFaultID = 0;
        topLineID = 0;
        bottomLineID = 0;
	}
	
	//清除字段点清单
	public void clearMasterPoint(){
        masterPoint.clear();
	}
	
	//增加字段原始输入点
	public void addMasterPoint(float x, float y){
        masterPoint.add(new Point(x,y));
	}
    /**
     * Inserts the caller's object itself at index k, without copying, so later edits to that Point
     * show up in this line; k outside 0..size makes ArrayList throw.
     */
    public void addMasterPoint(Point point, int k) {
        masterPoint.add(k, point);
    }
	//增加字段原始输入点
	public void addMasterPoint(Point point){
        masterPoint.add(new Point(point.x, point.y, point.z, point.v, point.d, point.id));
    }
	
	public void addMasterPoint(float x, float y, float z, float v, float d, int id){
        masterPoint.add(new Point(x, y, z, v, d, id));
	}
	
	/**
	 * Replaces rather than appends: the list is cleared first and each element is copied through
	 * addMasterPoint(Point).
	 */
	public void addMasterPoint(Point[] points){
        clearMasterPoint();
        int n = points.length;
        for(int i=0; i<n; i++) addMasterPoint(points[i]);
    }

    /**
     * Same replace-and-copy as the array form; every element must be a Point or the cast fails.
     */
    public void addMasterPoint(ArrayList points) {
        clearMasterPoint();
        int n = points.size();
        for (int i = 0; i < n; i++) {
            Point point = (Point) points.get(i);
            addMasterPoint(point);
        }
    }

	/**
	 * Out-of-range indexes are clamped, e.g. -3 gives point 0 and 99 on a 5-point list gives point
	 * 4. On an empty list the upper clamp yields -1 and get throws IndexOutOfBoundsException,
	 * which also affects the first/last helpers.
	 */
	public Point getMasterPoint(int i){
        if(i<0) i = 0;
        else if(i>=masterPoint.size()) i = masterPoint.size()-1;
        return (Point) masterPoint.get(i);
	}
	
	public int getMasterPointCount(){
		return masterPoint.size();
	}
	
	public Point getFirstMasterPoint(){
		return getMasterPoint(0);
	}
	
	public Point getLastMasterPoint(){
		return getMasterPoint(getMasterPointCount()-1);
	}
	
	/**
	 * The returned list is new, but it holds the stored Point objects themselves, so changing a
	 * returned point changes this line.
	 */
	public ArrayList getMasterPoint(){
		ArrayList v = new ArrayList();
		for(int ip=0; ip<getMasterPointCount(); ip++){
           v.add(getMasterPoint(ip));
		}
		return v;
	}
	
	//清除模型显示点清单
	public void clearViewPoint(){
        viewPoint.clear();
	}
	
	//增加模型显示点
	public void addViewPoint(float x, float y){
        viewPoint.add(new Point(x,y));
	}
	
	//增加模型显示点
	public void addViewPoint(float x, float y, float z){
        viewPoint.add(new Point(x,y,z));
	}
	
    //增加模型显示点
    public void addViewPoint(Point point){
        viewPoint.add(new Point(point.x, point.y, point.z, point.v, point.d, point.id));
    }
    
	public void addViewPoint(Point[] points){
        clearViewPoint();
        int n = points.length;
        for(int i=0; i<n; i++) addViewPoint(points[i]);
    }

    public void addViewPoint(ArrayList points) {
        clearViewPoint();
        int n = points.size();
        for (int i = 0; i < n; i++) {
            Point point = (Point) points.get(i);
            addViewPoint(point);
        }
    }
    public void insertViewPoint(Point p,int i){
        viewPoint.add(i,new Point(p.x,p.y,p.z,p.v,p.d,p.id));  
    }
	public Point getViewPoint(int i){
       if(i<0) i = 0;
       else if(i>=viewPoint.size()) i = viewPoint.size()-1;
       return (Point) viewPoint.get(i);
	}
	
	//增加模型显示点
	public void addViewPoint(float x, float y, float z, float v, float d, int id){
        viewPoint.add(new Point(x, y, z, v, d, id));
	}
	
	public int getViewPointCount(){
		return viewPoint.size();
	}
	
	public Point getFirstViewPoint(){
		return getViewPoint(0);
	}
	
	public Point getLastViewPoint(){
		return getViewPoint(getViewPointCount()-1);
	}
	
	/**
	 * Unlike getMasterPoint() and getRealPoint(), this returns copies, so edits to the result do
	 * not reach the line.
	 */
	public ArrayList getViewPoint(){
		ArrayList v = new ArrayList();
		for(int ip=0; ip<getViewPointCount(); ip++){
           Point p = getViewPoint(ip);
           v.add(new Point(p.x, p.y, p.z, p.v, p.d, p.id));
		}
		return v;
	}    

	//清除线段点
	public void clearRealPoint(){
        realPoint.clear();
	}
	
	//增加线段点
	public void addRealPoint(float x, float y){
        realPoint.add(new Point(x,y));
	}

	//增加线段点
	public void addRealPoint(float x, float y, float z){
        realPoint.add(new Point(x, y, z));
    }
	
	//增加线段点
	public void addRealPoint(float x, float y, float z, float v, float d, int id){
        realPoint.add(new Point(x, y, z, v, d, id));
	}
	
    //增加线段点
    public void addRealPoint(Point point){
        realPoint.add(new Point(point.x,point.y,point.z,point.v,point.d,point.id));
    }
    
	public void addRealPoint(Point[] points){
        clearRealPoint();
        int n = points.length;
        for(int i=0; i<n; i++) addRealPoint(points[i]);
    }

	public void addRealPoint(ArrayList points){
        clearRealPoint();
        int n = points.size();
        for(int i=0; i<n; i++){
           Point point = (Point) points.get(i);
           addRealPoint(point);
        }
    }

	/**
	 * Stores the caller's object itself, not a copy, shifting later processed points right.
	 */
	public void insertPoint(Point p, int i){
		realPoint.add(i,p);
	}
	
	public Point getRealPoint(int i){
        if(i<0) i = 0;
        else if(i>=realPoint.size()) i = realPoint.size()-1;
        return (Point) realPoint.get(i);
    }
	
	public int getRealPointCount(){
		return realPoint.size();
	}
	
	public Point getFirstRealPoint(){
		return getRealPoint(0);
	}
	
	public Point getLastRealPoint(){
		return getRealPoint(getRealPointCount()-1);
	}
	
	public ArrayList getRealPoint(){
        ArrayList v = new ArrayList();
        for(int ip=0; ip<getRealPointCount(); ip++){
            v.add(getRealPoint(ip));
        }
        return v;
    }
	
	/**
	 * Only y is carried over; x and the other fields of the display points are left as they are.
	 */
	public void copyRealPointToViewPoint(){
        Point pr,pv;
        int nr = getRealPointCount();
        int nv = getViewPointCount();
        // With unequal counts the display points are treated as a run inside the processed points.
        // The processed point whose x is within 0.0001 of display point 1 is found, and ii is one
        // less so display point 0 lines up with the point before it. Example: processed x
        // 0,10,20,30,40 and display x 10,20,30 match at i=2, giving ii=1, so display i takes y
        // from processed i+1. If nothing matches, ii stays 0.
        if(nr!=nv){
           //寻找重合点
           Point p0 = getViewPoint(1);
           int i;
           int ii = 0;
           for(i=0; i<nr; i++){
              pr = getRealPoint(i);
              if(Math.abs(p0.x - pr.x)<0.0001f){
                 ii = i - 1;
                 break;
              }
           }
           for(i=0; i<nv; i++){
             // getRealPoint clamps i+ii, so an offset of -1 (match at processed point 0) or an
             // index past the end reuses the first or last processed point.
             pr = getRealPoint(i+ii);
             pv = getViewPoint(i);
             pv.y = pr.y;
          }         
           return;
        }
		// Equal counts: points are paired index by index.
		for(int i=0; i<nr; i++){
			pr = getRealPoint(i);
			pv = getViewPoint(i);
			pv.y = pr.y;
		}
	}

	public int getMasterPointHCount(){
		return masterPointH.size();
	}
	
	public Point getMasterPointH(int i){
        if(i<0) i = 0;
        else if(i>=masterPointH.size()) i = masterPointH.size()-1;
        return (Point) masterPointH.get(i);
    }
	
	public void addMasterPointH(Point p){
		masterPointH.add(new Point(p.x,p.y,p.z,p.v,p.d,p.id));
	}
	
    public void addMasterPointH(float x, float y, float z, float v, float d, int id) {
        masterPointH.add(new Point(x, y, z, v, d, id));
    }

    /**
     * Clears the list, then stores the given Point objects themselves without copying, unlike
     * addMasterPointH(Point).
     */
    public void addMasterPointH(ArrayList points) {
        masterPointH.clear();
        int n = points.size();
        for (int i = 0; i < n; i++) {
            Point point = (Point) points.get(i);
            masterPointH.add(point);
        }
    }

	/**
	 * Scans only the display points. With none, the bounds stay at the infinities, leaving xmin
	 * greater than xmax.
	 */
	public void setRange(){
        xmin = Float.POSITIVE_INFINITY;
        xmax = Float.NEGATIVE_INFINITY;
        zmin = Float.POSITIVE_INFINITY;
        zmax = Float.NEGATIVE_INFINITY;
        int np = getViewPointCount();
        for(int i=0; i<np; i++){
           Point p = getViewPoint(i);
           if(xmin>p.x) xmin = p.x;
           if(xmax<p.x) xmax = p.x;
           if(zmin>p.y) zmin = p.y;
           if(zmax<p.y) zmax = p.y;
        }
	}
	
	/**
	 * Master, real and view points are copied point by point. masterPointH goes through the
	 * non-copying list overload, so the copy shares those Point objects with this line. Hook-line
	 * lists are copied deeply by copyLines.
	 */
	public Line copy(){
        Line line = new Line();
        line.addMasterPoint(masterPoint);
        line.addRealPoint(realPoint);
        line.addViewPoint(viewPoint);
        line.addMasterPointH(masterPointH);
        line.id = id;
        line.lineType = lineType;
        line.overlap = overlap;
        line.cutByTopLine = cutByTopLine;
        line.cutByBottomLine = cutByBottomLine;
        line.leftFaultID = leftFaultID;
        line.rightFaultID = rightFaultID;
        line.topLineID = topLineID;
        line.bottomLineID = bottomLineID;
        line.xmin = xmin;
        line.xmax = xmax;
        line.zmin = zmin;
        line.zmax = zmax;
        line.indexLayer = indexLayer;
        line.timeLine = timeLine;
        line.topForwardLines = copyLines(topForwardLines);
        line.topBackwardLines = copyLines(topBackwardLines);
        line.bottomForwardLines = copyLines(bottomForwardLines);
        line.bottomBackwardLines = copyLines(bottomBackwardLines);
        return line;
	}
	
    /**
     * Each element of lines is itself a list of Points, and both levels are rebuilt, so the result
     * shares no Point with the input. A null list stays null, which matters because the
     * constructor never creates these lists.
     */
    private ArrayList copyLines(ArrayList lines) {
        if (lines == null) return null;
        ArrayList newLines = new ArrayList();
        int nLine = lines.size();
        for (int i = 0; i < nLine; i++) {
            ArrayList line = (ArrayList) lines.get(i);
            ArrayList tempLine = new ArrayList();
            int np = line.size();
            for (int ip = 0; ip < np; ip++) {
                Point p = (Point) line.get(ip);
                tempLine.add(new Point(p.x, p.y, p.z, p.v, p.d, p.id));
            }
            newLines.add(tempLine);
        }
        return newLines;
    }   
}
