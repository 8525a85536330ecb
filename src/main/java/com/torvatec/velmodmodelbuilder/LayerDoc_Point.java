/*
 * Edits the points of one layer line held in a shared LayerDoc. While doc.layerIndex is -1, a
 * click only hit-tests: it picks an object or line and loads that line's master points into the
 * shared doc.points list, and the point is not added. Later clicks add, delete or drag entries of
 * doc.points and redraw through doc.listener. Type 1 lines keep points in ascending x and also
 * gather clicks in mpoints; type 4 lines treat the points as a closed ring. point_final must come
 * last: it writes doc.points back into the line.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.util.Point;

import java.awt.geom.Line2D;
import java.util.ArrayList;

public class LayerDoc_Point {
    /**
     * Shared state read and written by every method: layerIndex, pointIndex, points, X0 and Y0,
     * plus the hit tests, grid sizes and drawing listener.
     */
    private LayerDoc doc;

    /**
     * Click positions recorded by movePoint_init on type 1 lines; with two or more entries,
     * dragging is disabled and lineUpPoint uses them as its trace.
     */
    public ArrayList mpoints;
    /**
     * The line being edited; it stays null until activePointLine finds a hit.
     */
    public Line line;
    /**
     * Set once movePoint_moving accepts a position, so movePoint_final only commits when a real
     * drag happened.
     */
    private boolean ismoving;

    public LayerDoc_Point(LayerDoc doc){
        this.doc=doc;
        mpoints = new ArrayList();
    }
    
    private void drawPointLine(){
        // Only types 1 and 4 are redrawn; type 1 also shows the recorded clicks, and any other
        // type draws nothing.
        if(line.type==1)
            doc.listener.drawPointLine(doc.points,mpoints);
        else if(line.type==4)
            doc.listener.drawPointLine4(doc.points);
    }

    private void activePointLine(float x, float y){
        // Objects are hit-tested before lines; if both miss, layerIndex stays -1 and the previous
        // working list is left as it was.
        doc.layerIndex=doc.findObjectIndex(x,y);
        if(doc.layerIndex==-1)
            doc.layerIndex=doc.findLineIndex(x,y);
        if(doc.layerIndex==-1)
            return;
        // Clears the picked point so an index from the previous line can't reach the new list.
        doc.pointIndex=-1;
        doc.points.clear();
        mpoints.clear();
        line=doc.getLayer(doc.layerIndex);
        int np=line.getMasterPointCount();
        // getMasterPoint returns the stored Point itself, so the working list shares objects with
        // the line until point_final replaces them.
        for(int j=0;j<np;j++){
            Point p=line.getMasterPoint(j);
            doc.points.add(p);
        }
        drawPointLine();
    }

    public void addPoint(float x, float y){
        if(doc.layerIndex==-1){
            activePointLine(x,y);
        }
        else{
            // The first point of an empty list needs no ordering or neighbour search.
            if(doc.points.size()==0)
                doc.points.add(new Point(x,y));
            else if(line.type==1)
                addPoint1(x,y,doc.points);
            else if(line.type==4)
                addPoint4(x,y);
            drawPointLine();
        }
    }
    
    /**
     * Inserts so that x stays ascending; for example, with x values 0, 10, 20 and x=15, the loop
     * matches at i=2 and the list becomes 0, 10, 15, 20.
     */
    private void addPoint1(float x, float y, ArrayList points){
        int np=points.size();
        Point p1=(Point)points.get(0);
        Point p2=(Point)points.get(np-1);
        if(x<p1.x){
            points.add(0,new Point(x,y));
            return;
        }
        if(x>p2.x){
            points.add(new Point(x,y));
            return;
        }
        // A click at exactly the first point's x misses both end checks and is inserted at index
        // 1, after that point.
        for(int i=1;i<np;i++){
            p1=(Point)points.get(i-1);
            p2=(Point)points.get(i);
            if(p1.x<=x && x<=p2.x){
                points.add(i,new Point(x,y));
                return;
            }
        }
    }

    /**
     * Finds the ring segment nearest the click and inserts the new point between its ends. For
     * example, if the closing segment from the last point to the first is nearest, index is 0 and
     * the point goes to the front.
     */
    private void addPoint4(float x, float y){
        int np=doc.points.size();
        int index=-1;
        float dd=Float.POSITIVE_INFINITY;
        for(int i=0;i<np;i++){
            int j=i-1;
            // Wraps so that i=0 tests the closing segment from the last point back to the first.
            if(j<0) j=np-1;
            Point p1=(Point)doc.points.get(j);
            Point p2=(Point)doc.points.get(i);
            float d=(float)Line2D.ptSegDist(p1.x,p1.y,p2.x,p2.y,x,y);
            // The strict comparison keeps the earliest segment when distances tie.
            if(dd>d){
                dd=d;
                index=i;
            }
        }
        doc.points.add(index, new Point(x,y));
    }

    public void deletePoint(float x, float y){
        if(doc.layerIndex==-1){
            activePointLine(x,y);
        }
        else{
            // Removes only the nearest point within one grid cell; a click with nothing in range
            // changes nothing.
            int ip=findMasterPoint(x,y,doc.points);
            if(ip!=-1){
                doc.points.remove(ip);
                drawPointLine();
            }
        }
    }
    
    public void deletePoint(float x1, float y1, float x2, float y2){
        ArrayList points=doc.points;
        // Normalises the corners so a rectangle dragged in any direction works; the bounds are
        // inclusive.
        if(x1>x2){
            float temp=x1;
            x1=x2;
            x2=temp;
        }
        if(y1>y2){
            float temp=y1;
            y1=y2;
            y2=temp;
        }
        boolean ok=false;
        int np=points.size();
        // Walks backwards so each removal leaves the indices still to be visited unchanged.
        for(int i=np-1;i>=0;i--){
            Point p=(Point)points.get(i);
            if(x1<=p.x && p.x<=x2 && y1<=p.y && p.y<=y2){
                points.remove(i);
                ok=true;
            }
        }
        if(ok)
            drawPointLine();
    }

    public void movePoint_init(float x, float y){
        // Cleared before any other step so a new press never inherits an earlier drag.
        ismoving=false;
        if(doc.layerIndex==-1){
            activePointLine(x,y);
        }
        else{
            // Can be -1, which makes the later moving and final calls do nothing.
            doc.pointIndex=findMasterPoint(x,y,doc.points);
            doc.X0=x;
            doc.Y0=y;
            if(line.type==1){
                // Each press on a type 1 line adds to the trace; movePoint_final clears it only
                // after a real drag, so repeated clicks build a polyline.
                mpoints.add(new Point(x,y));
                if(mpoints.size()>1)
                    drawPointLine();
            }
        }
    }

    public void movePoint_moving(float x, float y){
        if(doc.layerIndex==-1 || doc.pointIndex==-1)
            return;
        // With a trace of two or more clicks, dragging is off so the clicks don't move points.
        if(mpoints.size()>=2)
            return;
        // Type 4 points may go anywhere; type 1 points must keep the x order.
        if(line.type==4 || moveOk(x,y,doc.points,doc.pointIndex)){
            ismoving=true;
            Point p=(Point)doc.points.get(doc.pointIndex);
            p.x=x;
            p.y=y;
            drawPointLine();
        }
    }
    
    public void movePoint_final(float x, float y){
        if(doc.layerIndex==-1 || doc.pointIndex==-1)
            return;
        if(mpoints.size()>=2)
            return;
        // Releases within a fifth of a grid cell on both axes count as clicks and return before
        // mpoints is cleared. For example, with a grid of 10 the limits are 2, so a release 1
        // across and 1.5 down is a click.
        if(Math.abs(x-doc.X0)<doc.getGridSizeX()/5 && 
           Math.abs(y-doc.Y0)<doc.getGridSizeZ()/5)
            return;
        if(ismoving){
            if(line.type==4 || moveOk(x,y,doc.points,doc.pointIndex)){
                Point p=(Point)doc.points.get(doc.pointIndex);
                p.x=x;
                p.y=y;
                drawPointLine();
            }
        }
        // After a real drag the trace is reset so the next press starts a new one.
        mpoints.clear();
    }

    /**
     * Accepts an x only if it stays strictly between the point's neighbours. For example, with
     * neighbours at 10 and 20, x=20 is rejected; the first point only needs to stay left of the
     * second, and the last only right of the one before it.
     */
    private boolean moveOk(float x, float y, ArrayList points, int pointIndex) {
        if(points.size()==1) return true;
        if(pointIndex==0){
            Point p=(Point)points.get(1);
            if(x<p.x) return true; 
        }
        else if(pointIndex==points.size()-1){
            Point p=(Point)points.get(points.size()-2);
            if(x>p.x) return true;
        }
        else{
            Point p1=(Point)points.get(pointIndex-1);
            Point p2=(Point)points.get(pointIndex+1);
            if(p1.x<x && x<p2.x) return true;
        }
        return false;
    }

    /**
     * Requires a non-empty trace. Sets y on each point whose x lies within the trace's x span,
     * using linear interpolation on the first trace segment of nonzero width that covers that x.
     */
    public void lineUpPoint(){
        int nn=mpoints.size();
        Point p01=(Point)mpoints.get(0);
        Point p02=(Point)mpoints.get(nn-1);
        int n=doc.points.size();
        for(int i=0;i<n;i++){
            Point p=(Point)doc.points.get(i);
            // The trace may run in either direction, so both orderings of its end x values are
            // tested.
            if((p01.x<=p.x && p.x<=p02.x) || (p02.x<=p.x && p.x<=p01.x)){
                for(int j=1;j<nn;j++){
                    Point p1=(Point)mpoints.get(j-1);
                    Point p2=(Point)mpoints.get(j);
                    // Vertical trace segments are skipped because they would divide by zero.
                    if(p1.x!=p2.x && ((p1.x<=p.x && p.x<=p2.x) || (p2.x<=p.x && p.x<=p1.x))){
                        // For example, the segment (0,0)-(10,5) gives a point at x=4 the value y =
                        // 0 + 4*5/10 = 2.
                        float y=p1.y+(p.x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                        p.y=y;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Candidates must lie strictly less than one grid cell away on each axis; of those, the
     * Euclidean nearest wins, and the first one wins a tie. Returns -1 when none qualify.
     */
    private int findMasterPoint(float x, float y, ArrayList points){
        float dx=doc.getGridSizeX();
        float dz=doc.getGridSizeZ();
        float dd=Float.MAX_VALUE;
        int index=-1;
        int np=points.size();
        for(int i=0;i<np;i++){
            Point p=(Point)points.get(i);
            if(Math.abs(p.x-x)<dx && Math.abs(p.y-y)<dz){
                float d=(float)Math.sqrt((p.x-x)*(p.x-x)+(p.y-y)*(p.y-y));
                if(dd>d){dd=d;index=i;}
            }
        }
        return index;
    }

    public void point_final(){
        // Null means no line was ever activated, so there is nothing to store.
        if(line==null) return;
        updateMasterPoint();
        // Type 1 lines are passed to the document's gridLine; type 4 view points are rebuilt
        // straight from the edited ring.
        if(line.type==1)
            doc.gridLine(line);
        else if(line.type==4){
            line.clearViewPoint();
            int np=doc.points.size();
            for(int i=0;i<np;i++){
                Point p=(Point)doc.points.get(i);
                line.addViewPoint(p);
            }
        }
    }
    
    /**
     * Replaces the master points with copies of the working list, so later edits to doc.points no
     * longer reach the stored line.
     */
    private void updateMasterPoint(){
        line.clearMasterPoint();
        int np=doc.points.size();
        for(int i=0;i<np;i++){
            Point p=(Point)doc.points.get(i);
            line.addMasterPoint(p);
        }
    }

}
