/*
 * Holds one line as two point lists, master points and view points, plus id, type and offset.
 * Adders that take a Point store a new Point with the same x, y, z and id, and the bulk adders
 * replace the whole list. Index getters clamp out-of-range indices to the nearest end. copy builds
 * an independent line from these copying adders.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.util.Point;

import java.util.ArrayList;

public class Line {

    /**
     * Control points that LayerDoc_Point edits and writes back.
     */
    public ArrayList masterPoint;
    /**
     * Points for display; LayerDoc_Point refills these from the edited points for type 4 lines.
     */
    public ArrayList viewPoint;
    public float offset;

    public int id;
    public int type;
    
    public Line(){
        masterPoint = new ArrayList();
        viewPoint = new ArrayList();
        id=0;
        // New lines default to type 1, whose points are kept ordered by x.
        type=1;
    }
    
    public void clearMasterPoint(){
        masterPoint.clear();
    }
    
    public void addMasterPoint(float x, float y){
        masterPoint.add(new Point(x,y));
    }

    /**
     * Unlike the other adders, this one stores the given object itself at position k, not a copy.
     */
    public void addMasterPoint(Point point, int k){
        masterPoint.add(k,point);
    }

    public void addMasterPoint(Point point){
        // Copies the point so that later changes to the caller's Point leave the line unchanged.
        masterPoint.add(new Point(point.x,point.y,point.z,point.id));
    }
    
    public void addMasterPoint(Point[] points){
        clearMasterPoint();
        int n=points.length;
        for(int i=0;i<n;i++)
            addMasterPoint(points[i]);
    }
    
    public void addMasterPoint(ArrayList points){
        clearMasterPoint();
        int n=points.size();
        for(int i=0;i<n;i++){
            Point point=(Point)points.get(i);
            addMasterPoint(point);
        }
    }
    
    public Point getMasterPoint(int i){
        // Clamps out-of-range indices; for example, with 3 points, i=5 reads index 2 and i=-1
        // reads index 0. On an empty list the index becomes -1 and ArrayList.get throws.
        if(i<0) i=0;
        else if(i>=masterPoint.size()) i=masterPoint.size()-1;
        return (Point)masterPoint.get(i);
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
    
    public void clearViewPoint(){
        viewPoint.clear();
    }
    
    public void addViewPoint(float x, float y){
        viewPoint.add(new Point(x,y));
    }

    public void addViewPoint(Point point){
        viewPoint.add(new Point(point.x,point.y,point.z,point.id));
    }
    
    public void addViewPoint(Point[] points){
        clearViewPoint();
        int n=points.length;
        for(int i=0;i<n;i++)
            addViewPoint(points[i]);
    }
    
        public void addViewPoint(ArrayList points){
        clearViewPoint();
        int n=points.size();
        for(int i=0;i<n;i++){
            Point point=(Point)points.get(i);
            addViewPoint(point);
        }
    }
    
    public Point getViewPoint(int i){
        if(i<0) i=0;
        else if(i>=viewPoint.size()) i=viewPoint.size()-1;
        return (Point)viewPoint.get(i);
    }
    
    public int getViewPointCount(){
        return viewPoint.size();
    }
    
    public Point getFirstPoint(){
        return getViewPoint(0);
    }
    
    public Point getLastPoint(){
        return getViewPoint(getViewPointCount()-1);
    }
    
    /**
     * Both lists go through the copying bulk adders, so the copy shares no Point objects with this
     * line.
     */
    public Line copy(){
        Line line=new Line();
        line.addMasterPoint(masterPoint);
        line.addViewPoint(viewPoint);
        line.id=id;
        line.type=type;
        line.offset=offset;
        return line;
    }
}
