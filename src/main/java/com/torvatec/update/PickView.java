/*
 * Draws the overlays of a picking display as shape layers stacked in one container model, with the
 * image and model layers first and the mouse-line layer last. Each draw method empties its own
 * layer, builds lines, polylines or star symbols from its arguments or from the layer and stack
 * documents, gives them one of the shared graphic attributes, and repaints. The attributes are
 * built from PlotParameters in the constructor, and changeThickness and changeColors write the
 * current parameter values back into those same objects. A thickness of zero works as an off
 * switch: onOffLayers hides the layer and the draw methods leave it empty. setDoc must run before
 * any method that reads doc or layerdoc.
 */
package com.torvatec.update;

import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.util.ArrayList;

public class PickView extends CommonView {

    /**
     * Source of indexY, stackInfo and the trace count. It stays null until setDoc is called.
     */
    private RmovelDoc doc;
    private LayerDoc layerdoc;
    /**
     * Read again by onOffLayers, changeThickness, changeColors and every draw method, so edits to
     * its fields show only on the next such call.
     */
    private PlotParameters params;

    private cgContainerModel model;
    private cgShapeListLayer lineLayer, curveLayer, sliceLineLayer, pickedLineLayer,
                             tempLayer, zeroLineLayer, mouseLineLayer;
                             
    /**
     * Left public. onOffLayers and clearLines never touch imageLayer or modelLayer, and no method
     * here adds shapes to those two.
     */
    public cgShapeListLayer imageLayer, modelLayer, rv1LineLayer, rv2LineLayer;
    /**
     * One attribute per visual role; shapes are handed these objects directly by setAttribute.
     * sliceAttr2 is the thinner styled variant used for picked vertical lines.
     */
    private cgGraphicAttribute lineAttr, sliceAttr, sliceAttr2, curveAttr, rv1Attr, rv2Attr, markAttr,
    						   tempAttr, zeroLineAttr, mouseLineAttr;
                            
    /**
     * Single rubber-band segment from the last picked point to the cursor; it is reused so that
     * cursor moves update one segment rather than piling up new ones.
     */
    private cgLine tempLine;
    /**
     * Shared painter for every star mark drawn by cgSymbol in this view.
     */
    private SquareSymbolPainter painter_star;
    
    public PickView(PlotParameters params) {
    	super();
    	
    	this.params = params;
    	
    	model = new cgContainerModel();
		// The container model must be set before the layers and attributes below are attached to
		// it.
		setModel(model);
		setTransformation(new cgTransformation());
		
		lineLayer = new cgShapeListLayer();
		curveLayer = new cgShapeListLayer();
		sliceLineLayer = new cgShapeListLayer();
		tempLayer = new cgShapeListLayer();
		imageLayer = new cgShapeListLayer();
        modelLayer = new cgShapeListLayer();
        pickedLineLayer = new cgShapeListLayer();
        rv1LineLayer = new cgShapeListLayer();
        rv2LineLayer = new cgShapeListLayer();
        zeroLineLayer = new cgShapeListLayer();
        mouseLineLayer = new cgShapeListLayer();
        
        // Layers are added in this order: background image and model first, then zero line, slice,
        // RV curves, picked lines, strands, curve, temp and mouse line.
        model.addLayer(imageLayer);
        model.addLayer(modelLayer);
        model.addLayer(zeroLineLayer);
        model.addLayer(sliceLineLayer);
        model.addLayer(rv1LineLayer);
        model.addLayer(rv2LineLayer);
        model.addLayer(pickedLineLayer);
        model.addLayer(lineLayer);
        model.addLayer(curveLayer);
        model.addLayer(tempLayer);
        model.addLayer(mouseLineLayer);
        
        lineAttr = new cgGraphicAttribute(model);
        lineAttr.setLineWidth(params.lineThickness);
        lineAttr.setLineColor(params.strandColor);
        lineAttr.setFillColor(params.strandColor);
        
        sliceAttr = new cgGraphicAttribute(model);
        sliceAttr.setLineWidth(params.sliceLineThickness);
        sliceAttr.setLineColor(params.sliceLineColor);
        sliceAttr.setFillColor(params.sliceLineColor);
        
        sliceAttr2 = new cgGraphicAttribute(model);
        // The picked-line attribute takes half the slice thickness; changeThickness repeats the
        // same halving.
        sliceAttr2.setLineWidth(params.sliceLineThickness / 2);
        sliceAttr2.setLineStyle(4);
        sliceAttr2.setLineColor(params.sliceLineColor);
        sliceAttr2.setFillColor(params.sliceLineColor);
                
        curveAttr = new cgGraphicAttribute(model);
        curveAttr.setLineWidth(params.curveThickness);
        curveAttr.setLineColor(params.curveLineColor);
        curveAttr.setFillColor(params.curveLineColor);
        
        rv1Attr = new cgGraphicAttribute(model);
        rv1Attr.setLineWidth(params.rvLineThickness);
        rv1Attr.setLineColor(params.rv1LineColor);
        rv1Attr.setFillColor(params.rv1LineColor);
        
        rv2Attr = new cgGraphicAttribute(model);
        rv2Attr.setLineWidth(params.rvLineThickness);
        rv2Attr.setLineColor(params.rv2LineColor);
        rv2Attr.setFillColor(params.rv2LineColor);
        
        markAttr = new cgGraphicAttribute(model);
        markAttr.setLineWidth(params.markThickness);
        markAttr.setLineColor(params.markColor);
        markAttr.setFillColor(params.markColor);
        
        tempAttr = new cgGraphicAttribute(model);
        tempAttr.setLineWidth(params.tempLineThickness);
        tempAttr.setLineColor(params.tempLineColor);
        tempAttr.setFillColor(params.tempLineColor);
        
        zeroLineAttr = new cgGraphicAttribute(model);
        zeroLineAttr.setLineWidth(params.zeroLineThickness);
        zeroLineAttr.setLineColor(params.zeroLineColor);
        zeroLineAttr.setFillColor(params.zeroLineColor);
        
        mouseLineAttr = new cgGraphicAttribute(model);
        mouseLineAttr.setLineWidth(params.mouseLineThickness);
        mouseLineAttr.setLineColor(params.mouseLineColor);
        mouseLineAttr.setFillColor(params.mouseLineColor);
                
        // Created once and added to tempLayer only by drawTempLine(float, float).
        tempLine = new cgLine();
        tempLine.setAttribute(tempAttr);
        
        painter_star = new SquareSymbolPainter();
    }
    
    public void setDoc(RmovelDoc doc, LayerDoc layerdoc) {
		this.doc = doc;
		this.layerdoc = layerdoc;
    }
    
    /**
     * Shows or hides all seven overlay layers and both RV layers together.
     */
    public void onOffLayers(boolean b) {
    	lineLayer.setVisible(b);
    	curveLayer.setVisible(b);
    	pickedLineLayer.setVisible(b);
    	rv1LineLayer.setVisible(b);
    	rv2LineLayer.setVisible(b);
    	sliceLineLayer.setVisible(b);
    	tempLayer.setVisible(b);
    	zeroLineLayer.setVisible(b);
    	mouseLineLayer.setVisible(b);
    	
    	// When turning layers on, any role whose thickness is zero stays hidden. pickedLineLayer
    	// follows sliceLineThickness, and both RV layers follow rvLineThickness.
    	if(b) {
    		if (params.lineThickness == 0) lineLayer.setVisible(false);
    		if (params.sliceLineThickness == 0) sliceLineLayer.setVisible(false);
    		if (params.sliceLineThickness == 0) pickedLineLayer.setVisible(false);
    		if (params.curveThickness == 0) curveLayer.setVisible(false);
    		if (params.rvLineThickness == 0) rv1LineLayer.setVisible(false);
    		if (params.rvLineThickness == 0) rv2LineLayer.setVisible(false);
    		if (params.tempLineThickness == 0) tempLayer.setVisible(false);
    		if (params.zeroLineThickness == 0) zeroLineLayer.setVisible(false);
    		if (params.mouseLineThickness == 0) mouseLineLayer.setVisible(false);
    	}
    	
    	repaint();
    }
    
    /**
     * Ends with onOffLayers(true), so every overlay with nonzero thickness becomes visible again,
     * even one hidden earlier by onOffLayers(false).
     */
    public void changeThickness() {
    	lineAttr.setLineWidth(params.lineThickness);
        sliceAttr.setLineWidth(params.sliceLineThickness);
        sliceAttr2.setLineWidth(params.sliceLineThickness / 2);
        curveAttr.setLineWidth(params.curveThickness);
        rv1Attr.setLineWidth(params.rvLineThickness);
        rv2Attr.setLineWidth(params.rvLineThickness);
        markAttr.setLineWidth(params.markThickness);
        tempAttr.setLineWidth(params.tempLineThickness);
        zeroLineAttr.setLineWidth(params.zeroLineThickness);
        mouseLineAttr.setLineWidth(params.mouseLineThickness);
        
        onOffLayers(true);
    }
    
    public void changeColors() {
    	lineAttr.setLineColor(params.strandColor);
        lineAttr.setFillColor(params.strandColor);
        
        sliceAttr.setLineColor(params.sliceLineColor);
        sliceAttr.setFillColor(params.sliceLineColor);
        
        sliceAttr2.setLineColor(params.sliceLineColor);
        sliceAttr2.setFillColor(params.sliceLineColor);
        
        curveAttr.setLineColor(params.curveLineColor);
        curveAttr.setFillColor(params.curveLineColor);
        
        rv1Attr.setLineColor(params.rv1LineColor);
        rv1Attr.setFillColor(params.rv1LineColor);
        
        rv2Attr.setLineColor(params.rv2LineColor);
        rv2Attr.setFillColor(params.rv2LineColor);
        
        markAttr.setLineColor(params.markColor);
        markAttr.setFillColor(params.markColor);
        
        tempAttr.setLineColor(params.tempLineColor);
        tempAttr.setFillColor(params.tempLineColor);
        
        zeroLineAttr.setLineColor(params.zeroLineColor);
        zeroLineAttr.setFillColor(params.zeroLineColor);
        
        mouseLineAttr.setLineColor(params.mouseLineColor);
        mouseLineAttr.setFillColor(params.mouseLineColor);
        
        repaint();
    }
    
    /**
     * Replaces any earlier zero line with a single segment in the zero-line style.
     */
    public void drawZeroLine(float x1, float y1, float x2, float y2) {
    	zeroLineLayer.removeAllShapes();
    	cgLine line = new cgLine(x1, y1, x2, y2);
    	line.setAttribute(zeroLineAttr);
    	zeroLineLayer.addShape(line);
    	repaint();
    }
    
    /**
     * Does not repaint; the cleared line disappears only on the next repaint.
     */
    public void clearMouseLine() {
    	mouseLineLayer.removeAllShapes();
    }

    public void drawMouseLine(float x1, float y1, float x2, float y2) {
    	// While the layer is hidden, the call returns early. The previous mouse line stays in the
    	// layer, and nothing is repainted.
    	if(!mouseLineLayer.isVisible()) return;
    	mouseLineLayer.removeAllShapes();
    	cgLine line = new cgLine(x1, y1, x2, y2);
    	line.setAttribute(mouseLineAttr);
    	mouseLineLayer.addShape(line);
    	repaint();
    }
    
    /**
     * Two-segment form, for example a cross at the cursor; both segments replace whatever the
     * layer held.
     */
    public void drawMouseLine(float x1, float y1, float x2, float y2, 
    						  float x3, float y3, float x4, float y4) {
    	if(!mouseLineLayer.isVisible()) return;
    	mouseLineLayer.removeAllShapes();
    	cgLine line = new cgLine(x1, y1, x2, y2);
    	line.setAttribute(mouseLineAttr);
    	mouseLineLayer.addShape(line);

    	line = new cgLine(x3, y3, x4, y4);
    	line.setAttribute(mouseLineAttr);
    	mouseLineLayer.addShape(line);
    	repaint();
    }
    
    /**
     * Rebuilds the in-progress pick from layerdoc.points: one star per point, and a polyline
     * through them once there are at least two. With three points, for example, the layer gets
     * three stars plus a three-vertex polyline. Clearing the layer also drops tempLine until
     * drawTempLine(float, float) adds it back.
     */
    public void drawTempLine() {
    	tempLayer.removeAllShapes();
    	Point p;
    	if(layerdoc.points.size() > 0) {
    		int np = layerdoc.points.size();
    		double[] xArray = new double[np];
    		double[] yArray = new double[np];
    		for(int ip=0;ip<np;ip++) {
				p = (Point) layerdoc.points.get(ip);
				xArray[ip] = p.x;
				yArray[ip] = p.y;
				
				cgSymbol symbol = new cgSymbol(p.x, p.y, params.markThickness, params.markThickness,
						5, painter_star, false, true);
				symbol.setAttribute(tempAttr);
				tempLayer.addShape(symbol);
        	}
    		
    		if(layerdoc.points.size() > 1) {
    			cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
				polyline.setAttribute(tempAttr);
				tempLayer.addShape(polyline);
    		}
    	}
    	
    	repaint();
    }
    
    /**
     * Draws the given arrays as one polyline; the vertex count comes from xArray.length, so yArray
     * must be at least that long.
     */
    public void drawTempLine(double[] xArray, double[] yArray) {
    	tempLayer.removeAllShapes();

		cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
		polyline.setAttribute(tempAttr);
		tempLayer.addShape(polyline);
    	
    	repaint();
    }

    /**
     * With no picked points there is no anchor, so nothing is drawn and there is no repaint.
     */
    public void drawTempLine(float x, float t) {
		if(layerdoc.points.size() == 0) return; 
    	Point p = (Point) layerdoc.points.get(layerdoc.points.size()-1);
    	tempLine.setLine(p.x, p.y, x, t);
		// The containsShape check keeps the reused segment from being added twice when the cursor
		// moves again.
		if(!tempLayer.containsShape(tempLine)) tempLayer.addShape(tempLine);
		repaint();
	}
    
    /**
     * Draws every layer line whose iy equals doc.indexY, after clearing both the strand and temp
     * layers.
     */
    public void drawLineStack() {
		tempLayer.removeAllShapes();
    	lineLayer.removeAllShapes();
    	
    	// Even when strands are switched off, the repaint still erases the lines just removed.
    	if(params.lineThickness == 0) {
    		repaint();
    		return;
    	}
		
		int nLayer = layerdoc.getLayerCount();
		for(int i=0;i<nLayer;i++) {
			Line line = layerdoc.getLayer(i);
			if(line.iy == doc.indexY) {
				double[] xArray = layerdoc.getViewLineX(i);
				double[] yArray = layerdoc.getViewLineY(i);
				cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
				polyline.setAttribute(lineAttr);
				lineLayer.addShape(polyline);
			}
		}
		repaint();
    }
    
    /**
     * Draws one line, found by id, in the curve style and adds its master points as star marks.
     */
    public void drawCurveLineStack(int id) {
    	curveLayer.removeAllShapes();
    	int index = layerdoc.getLineIndexFromID(id);
    	// An unknown id or an index out of range leaves the curve layer empty but still repaints.
    	if(params.curveThickness == 0 || index < 0 || index >= layerdoc.getLayerCount()) {
    		repaint();
    		return;
    	}
    	double[] xArray = layerdoc.getViewLineX(index);
		double[] yArray = layerdoc.getViewLineY(index);
		cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
		polyline.setAttribute(curveAttr);
		curveLayer.addShape(polyline);
    	
		Line line = layerdoc.getLayer(index);
		Point p;
		int np = line.getMasterPointCount();
		for(int j=0;j<np;j++) {
	        p = line.getMasterPoint(j);
	        cgSymbol symbol = new cgSymbol(p.x, p.y, params.markThickness, params.markThickness,
	        		5, painter_star, false, true);
			symbol.setAttribute(markAttr);
			curveLayer.addShape(symbol);
    	}
		
		repaint();
    }
    
    /**
     * Same single-line lookup as drawCurveLineStack, but drawn in the strand style, with no marks,
     * and it also clears tempLayer.
     */
    public void drawLineStackH(int id) {
		tempLayer.removeAllShapes();
    	lineLayer.removeAllShapes();
    	int index = layerdoc.getLineIndexFromID(id);

    	if(params.lineThickness == 0 || index < 0 || index >= layerdoc.getLayerCount()) {
			repaint();
			return;
    	}
		
		double[] xArray = layerdoc.getViewLineX(index);
		double[] yArray = layerdoc.getViewLineY(index);
		cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
		polyline.setAttribute(lineAttr);
		lineLayer.addShape(polyline);
		repaint();
    }
    
    /**
     * Draws only the first layer line whose ix and iy both match; the break stops the search at
     * that first match.
     */
    public void drawLineSemblance(int ix, int iy) {
		tempLayer.removeAllShapes();
    	lineLayer.removeAllShapes();
    	if(params.lineThickness == 0) {
			repaint();
			return;
    	}
    	
		int nLayer = layerdoc.getLayerCount();
		for(int i=0;i<nLayer;i++) {
			Line line = layerdoc.getLayer(i);
			if(line.ix == ix && line.iy == iy) {
				double[] xArray = layerdoc.getViewLineX(i);
				double[] yArray = layerdoc.getViewLineY(i);
				cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
				polyline.setAttribute(lineAttr);
				lineLayer.addShape(polyline);
				break;
			}
		}
		repaint();
    }
    
    /**
     * Each value is a trace position. Every line runs from 0 to maxT - minT, so the vertical span
     * is the time range measured from minT.
     */
    public void drawVerticalPickLine(float[] itraces) {
    	pickedLineLayer.removeAllShapes();
    	
    	if(params.sliceLineThickness == 0) {
    		repaint();
    		return;
    	}
    	
        for(int i=0;i<itraces.length;i++) {
        	cgLine vline = new cgLine(itraces[i], 0.0, itraces[i], doc.stackInfo.maxT - doc.stackInfo.minT);
	        vline.setAttribute(sliceAttr2);
			pickedLineLayer.addShape(vline);
		}
        
        repaint();
    }
    
    /**
     * type 1 selects the first RV layer and attribute; any other value selects the second.
     * time_depth_type 1 draws the n points as a polyline, and any other value draws a step curve.
     */
    public void drawRVFunctionLine(int n, double[] xArray, double[] yArray, int time_depth_type, int type) {
    	if(type == 1) rv1LineLayer.removeAllShapes();
    	else rv2LineLayer.removeAllShapes();
    	
    	if(params.rvLineThickness == 0) {
    		repaint();
    		return;
    	}
    	
    	if(time_depth_type == 1) {
    		cgPolyline polyline = new cgPolyline(n, xArray, yArray);
    		if(type == 1) {
    			polyline.setAttribute(rv1Attr);
	    		rv1LineLayer.addShape(polyline);
    		}
    		else {
    			polyline.setAttribute(rv2Attr);
	    		rv2LineLayer.addShape(polyline);
    		}
    	}
    	else {
    		// step function: a horizontal then a vertical segment per interval
    		cgLine rvline;
    		// Draws 2(n-1) segments, and none when n is below 2. With n = 3, the segments are
    		// (x0,y0)-(x1,y0), (x1,y0)-(x1,y1), (x1,y1)-(x2,y1), and (x2,y1)-(x2,y2).
    		for(int i=0;i<n-1;i++) {
    			rvline = new cgLine(xArray[i],yArray[i],xArray[i+1],yArray[i]);
    			if(type == 1) {
    				rvline.setAttribute(rv1Attr);
    				rv1LineLayer.addShape(rvline);
    			}
    			else {
    				rvline.setAttribute(rv2Attr);
    				rv2LineLayer.addShape(rvline);
    			}
    			
    			rvline = new cgLine(xArray[i+1],yArray[i],xArray[i+1],yArray[i+1]);
    			if(type == 1) {
    				rvline.setAttribute(rv1Attr);
    				rv1LineLayer.addShape(rvline);
    			}
    			else {
    				rvline.setAttribute(rv2Attr);
    				rv2LineLayer.addShape(rvline);
    			}
    		}
    	}

    	repaint();
    }
    
    /**
     * Draws a crosshair. The vertical line at itrace spans 0 to maxT - minT, and the horizontal
     * line at time spans 0 to the document's trace count.
     */
    public void drawSliceLine(int itrace, float time) {
    	sliceLineLayer.removeAllShapes();

    	if(params.sliceLineThickness == 0) {
    		repaint();
    		return;
    	}
    	
        cgLine vline = new cgLine(itrace, 0.0, itrace, doc.stackInfo.maxT - doc.stackInfo.minT);
        vline.setAttribute(sliceAttr);
		sliceLineLayer.addShape(vline);

        cgLine hline = new cgLine(0.0, time, doc.getNumTrace(), time);
        hline.setAttribute(sliceAttr);
		sliceLineLayer.addShape(hline);
		
		repaint();
    }
    
    /**
     * Replaces the whole curve layer with star marks, so a curve polyline drawn by
     * drawCurveLineStack is removed. Every element must be a Point, or the cast fails.
     */
    public void setCrossMarkSemblance(ArrayList masterPoint) {
    	curveLayer.removeAllShapes();
    	
        Point p;
        for(int ip=0;ip<masterPoint.size();ip++){
        	p = (Point) masterPoint.get(ip);
        	cgSymbol symbol = new cgSymbol(p.x, p.y, params.markThickness, params.markThickness,
	        		5, painter_star, false, true);
			symbol.setAttribute(markAttr);
			curveLayer.addShape(symbol);
        }
        
        repaint();
    }
    
    /**
     * Drops references to the model, most layers and attributes, and the painter. After this, any
     * method that uses a nulled field throws NullPointerException, so dispose must be the last
     * call. System.gc only requests a collection.
     */
    public void dispose() {
    	model = null;
    	
    	lineLayer = null;
    	curveLayer = null;
    	sliceLineLayer = null;
    	pickedLineLayer = null;
    	
    	imageLayer = null;
        modelLayer = null;
        rv1LineLayer = null;
        rv2LineLayer = null;
        
        lineAttr = null;
        sliceAttr = null;
        sliceAttr2 = null;
        curveAttr = null;
        rv1Attr = null;
        rv2Attr = null;
        markAttr = null;
    	tempAttr = null;
    	
        tempLine = null;
        painter_star = null;

    	System.gc();
    }

	/**
	 * Removes the points, the polyline and the rubber-band segment together.
	 */
	public void clearTempLine() {
		tempLayer.removeAllShapes();
		repaint();
	}
    
	/**
	 * Leaves the slice, zero-line, mouse-line, image and model layers as they are.
	 */
	public void clearLines() {
		lineLayer.removeAllShapes();
	    curveLayer.removeAllShapes();
	    pickedLineLayer.removeAllShapes();
	    tempLayer.removeAllShapes();
	    rv1LineLayer.removeAllShapes();
	    rv2LineLayer.removeAllShapes();
	    
		repaint();
	}
}
