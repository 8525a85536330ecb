/*
 * Edits the nodes of one selected layer or object through the shared doc.points buffer.
 * activePoint must run first: it selects the line at (x, y) and copies its master points into the
 * buffer. addPoint, deletePoint and the movePoint_init/moving/final drag then edit the buffer and
 * rebuild only doc's preview arrays (xArray, yArray) through setLine. point_final writes the
 * buffer back into the stored line and regrids it, and doc.layerIndex and doc.pointIndex carry the
 * selection between calls.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.util.Vector;

/**
 * 
 * <p>Title: 节点</p>
 * <p>Description:  完成对节点的编辑 </p>
 */
public class LayerDoc_Point {
    LayerDoc doc;

    /**
     *
     * @param doc LayerDoc
     */
    public LayerDoc_Point(LayerDoc doc) {
        this.doc = doc;
    }

    /**
     * startEdit 选中线并把其主控点复制为当前编辑的点
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean activePoint(float x, float y) {
        doc.layerIndex = doc.findLayer(x, y);
        if (doc.layerIndex < 0) {
            return false;
        }
        // No node is selected for moving until movePoint_init finds one.
        doc.pointIndex = -1;
        doc.xArray = doc.getRealLineX(doc.layerIndex);
        doc.yArray = doc.getRealLineY(doc.layerIndex);
        Line line=doc.getLayer(doc.layerIndex);
        // Fresh Point copies are buffered, so edits do not touch the stored master points before
        // point_final.
        doc.points.clear();
        for(int j=0;j<line.getMasterPointCount();j++){
        	Point p=line.getMasterPoint(j);
        	doc.points.add(new Point(p.x,p.y));
        }        
        doc.activeLine=line.copy();
        return true;      
    }

    /**
     * add_temp
     *
     * @param x float
     * @param y float
     */
    public boolean addPoint(float x, float y) {
        if (doc.layerIndex < 0) {
            return false;
        }
        if (doc.activeLine.lineType == 0) { //物体,考虑到是多边形
            // Object nodes are inserted on the nearest polygon edge rather than by x order.
            addMasterPoint(x, y);
            return true;
        }

        // Layer nodes stay sorted by x: the new point goes before the first point with a larger x
        // and after any with an equal x; e.g. buffer x 0, 20, 40 and a click at x 30 inserts at
        // index 2.
        int index = 0;
        int np = doc.points.size();
        for (index = 0; index < np; index++) {
            Point p = (Point) doc.points.get(index);
            if (p.x > x) {
                break;
            }
        }
        if (index == np) {
            doc.points.add(new Point(x, y));
        } else {
        	//在point索引向量中添加新的固定点
            doc.points.insertElementAt(new Point(x, y),index);
        }
        this.setLine();
        return true;
    }

    /**
     * deletePoint_temp
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean deletePoint(float x, float y) {
        if (doc.layerIndex < 0) {
            return false;
        }
        // The nearest node within one grid cell is removed and the preview is rebuilt from the
        // shortened buffer.
        int ip = findMasterPoint(x, y);
        if (ip < 0) {
            return false;
        }
        doc.points.removeElementAt(ip);
        this.setLine();
        return true;
    }

    /**
     * movePoint_init
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean movePoint_init(float x, float y) {
        if (doc.layerIndex < 0) {
            return false;
        }
        doc.pointIndex = findMasterPoint(x, y);
        if (doc.pointIndex < 0) {
            return false;
        }
        // X0/Y0 record the press point; movePoint_final uses only the release point.
        doc.X0 = x;
        doc.Y0 = y;
        return true;
    }

    /**
     * movePoint_moving
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean movePoint_moving(float x, float y) {
        if (doc.layerIndex < 0 || doc.pointIndex < 0) {
            return false;
        }
        // No drag feedback is computed here; only the selection is checked.
        return true;
    }

    /**
     * movePoint_final
     *
     * @param x float
     * @param y float
     * @return boolean
     */
    public boolean movePoint_final(float x, float y) {
        if (doc.layerIndex < 0 || doc.pointIndex < 0) {
            return false;
        }
        // The buffered point takes the release position directly, and the preview is rebuilt from
        // the buffer.
        Point p = (Point) doc.points.get(doc.pointIndex);
        p.x = x;
        p.y = y;
        this.setLine();
        return true;
    }
    
    /**
     * Commits the buffer to the stored line at doc.layerIndex, so activePoint must have selected
     * one: master points are replaced, objects are regridded with view points from the real points
     * and the buffer is cleared, and other types are gridded, smoothed and given view points
     * copied from their real points.
     */
    public void point_final(){    	    	
    	Line line=doc.getLayer(doc.layerIndex);
    	line.clearMasterPoint();    	
    	line.addMasterPoint(doc.points);    	
    	if(line.lineType==0){///是物体
        	doc.gridObject(line);       	
        	line.addViewPoint(line.realPoint);
        	doc.points.clear();
        	doc.activeLine = line;
    	}else{    		
        	doc.gridLine(line);
        	doc.smoothLine(line);
        	this.setViewLine(line);
    	}    	
    	
    }

    /**
     * <p>vp to set viewpoint for the line</p>
     * <p>设定层面的view point</p>
     * 
     * @param line Line
     */
    public void setViewLine(Line line) {
        // Rebuilds the view list as an unclamped copy of the real points, unlike
        // LayerDoc_Line.setViewLine, which updates existing view points in place.
        line.clearViewPoint();
        for (int i = 0; i < line.getRealPointCount(); i++) {
            Point p = line.getRealPoint(i);
            line.addViewPoint(p);
        }
    }

    /**
     * setLine_temp
     */
    private void setLine() {
    	Vector tempPoints=null;
    	if (doc.activeLine.lineType == 0) { //物体
        	this.setObjectLine();
        	return;        	
        } else if (doc.activeLine.lineType == 1) {//bottom Line
        	// Bottom lines have their master points extended at both ends; segments go through
        	// extendMasterLine with both flags false.
        	tempPoints=doc.extendMasterLine(doc.points, true, true);
        } else if(doc.activeLine.lineType == 3){//segment
        	tempPoints=doc.extendMasterLine(doc.points, false, false);
        }
        // The extended points must be sorted by x: the first and last give the x span the grid
        // covers.
        int mp = tempPoints.size();
        Point pmin = (Point) tempPoints.get(0);
        Point pmax = (Point) tempPoints.get(mp - 1);
//      设置内部真值点
        int ip = 0;
        int np = 0;
        float x;
        //计数点数
        while (true) {
            // The first pass only counts grid x values xMin + dx*ip inside the span so the arrays
            // can be sized; e.g. xMin 0, dx 10 and a span of 15 to 42 give x 20, 30, 40 and np 3.
            // doc.dx must be positive or this loop never ends.
            x = doc.xMin + doc.dx * ip++;
            if (x < pmin.x) {
                continue;
            }
            if (x > pmax.x) {
                break;
            }
            np++; //计数点
        }
        ip = 0;
        //填装真值坐标
        doc.xArray = new double[np];
        doc.yArray = new double[np];
        np = 0;
        // The second pass walks the same grid and interpolates y linearly on the segment that
        // contains x; e.g. between (15, 2) and (25, 4), x 20 gives y 3.
        while (true) {
            x = doc.xMin + doc.dx * ip++;
            if (x < pmin.x) {
                continue;
            }
            if (x > pmax.x) {
                break;
            }
            for (int j = 0; j < mp - 1; j++) {
                Point p1 = (Point) tempPoints.get(j);
                Point p2 = (Point) tempPoints.get(j + 1);
                if (x >= p1.x && x <= p2.x) {
                    float y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
                    doc.xArray[np] = x;
                    doc.yArray[np] = y;
                    np++;
                    break;
                }
            }
        }
    }

    /**
     * setObjectLine_temp
     *
     */
    private void setObjectLine() {
    	// A temporary Line is gridded, so the stored object stays unchanged until point_final.
    	Line line = new Line();
        line.addMasterPoint(doc.points);
        doc.gridObject(line);
        //设置真值
        int np=line.getRealPointCount();
        doc.xArray=new double[np];
        doc.yArray=new double[np];
        for(int ip=0;ip<np;ip++){
        	Point p=line.getRealPoint(ip);
        	doc.xArray[ip]=p.x;
        	doc.yArray[ip]=p.y;
        }
    }

    /**
     * findMasterPoint
     *
     * @return int
     */
    private int findMasterPoint(float x, float y) {
        // A node is a candidate only if it lies strictly within one grid cell of the click in both
        // x and z; the smallest mean absolute offset wins, earlier nodes win ties, and -1 means
        // none. E.g. with a 10 by 10 cell and a click at (12, 12), (10, 10) scores 2 and beats
        // (20, 15) at 5.5.
        float ddx = doc.getGridSizeX();
        float ddz = doc.getGridSizeZ();
        float dd = Float.MAX_VALUE;
        int index = -1;
        for (int i = 0; i < doc.points.size(); i++) {
            Point p = (Point) doc.points.get(i);
            if (Math.abs(p.x - x) < ddx && Math.abs(p.y - y) < ddz) {
                float d = (Math.abs(p.x - x) + Math.abs(p.y - y)) / 2;
                if (dd > d) {
                    dd = d;
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * addMasterPoint_temp
     *
     * @param x float
     * @param y float
     */
    public void addMasterPoint(float x, float y) {
        Vector masterPoints = doc.points;
        int pointCount = masterPoints.size();
        int index = 0;
        // The closing edge from the last point back to the first is tried first; index2 0 inserts
        // the new point between those two. The buffer must not be empty.
        int index1 = pointCount - 1;
        int index2 = 0;

        //do the last one
        Point p1 = (Point) masterPoints.elementAt(index1);
        Point p2 = (Point) masterPoints.elementAt(index2);
        // The edge is written as -k*x + y + c = 0; dd is the perpendicular distance and (x0, y0)
        // the foot of the perpendicular, with x0 = (x + k*y + k*c) / (1 + k*k).
        float k = (p2.y - p1.y) / (p2.x - p1.x);
        float a = -k;
        float b = 1;
        float c = k * p1.x - p1.y;
        double dd = Math.abs(a * x + b * y + c) / Math.sqrt(a * a + b * b);
        float x0 = (k * y + x + k * c) / (1 - a * k);
        float y0 = -a * x0 - c;
        if (p2.x == p1.x) { // vertical edge x = p1.x: the slope is infinite
            dd = Math.abs(x - p1.x);
            x0 = p1.x;
            y0 = y;
        }
        // An edge counts only if the foot lies strictly between its ends in x or in y; otherwise
        // the closing edge gets an infinite distance, so any qualifying edge beats it.
        if ( (p2.x < x0 && x0 < p1.x)
             || (p1.x < x0 && x0 < p2.x)
             || (p2.y < y0 && y0 < p1.y)
             || (p1.y < y0 && y0 < p2.y)) {

        } else {
            dd = Double.POSITIVE_INFINITY;
        }

        //do the none first and last
        for (int i = 0; i < pointCount - 1; i++) {
            p1 = (Point) masterPoints.elementAt(i);
            p2 = (Point) masterPoints.elementAt(i + 1);
            k = (p2.y - p1.y) / (p2.x - p1.x);
            a = -k;
            b = 1;
            c = k * p1.x - p1.y;
            double d = Math.abs(a * x + b * y + c) / Math.sqrt(a * a + b * b);
            x0 = (k * y + x + k * c) / (1 - a * k);
            y0 = -a * x0 - c;
            if (p2.x == p1.x) { // vertical edge x = p1.x
                d = Math.abs(x - p1.x);
                x0 = p1.x;
                y0 = y;
            }
            if ( (p2.x < x0 && x0 < p1.x)
                 || (p1.x < x0 && x0 < p2.x)
                 || (p2.y < y0 && y0 < p1.y)
                 || (p1.y < y0 && y0 < p2.y)) {
                // The strict comparison lets the closing edge, then earlier edges, win ties; the
                // point goes right after p1. E.g. for the square (0,0), (10,0), (10,10), (0,10)
                // and a click at (5, -1), edge 0-1 gives distance 1 with foot (5, 0), so the point
                // is inserted at index 1.
                if (d < dd) {
                    dd = d;
                    index2 = i + 1;
                }
            }
        }
        masterPoints.insertElementAt(new Point(x, y), index2);
        // Only the preview arrays are refreshed; the stored object changes at point_final.
        this.setObjectLine();
    }
}
