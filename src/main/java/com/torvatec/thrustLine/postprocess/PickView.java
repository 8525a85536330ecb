/*
 * Draws picked lines over a trace display in three layers (grid, final lines, temporary picks) and
 * turns the user's picks into per-trace mute times in the doc. Picks gather in points through
 * drawLine(int, float), each to the right of the last. drawLine() then writes them into muteTime2
 * for process type 12 or muteTime1 for types 13 and 3, clears them, and plots the stored mute time
 * of every trace as one polyline. drawLine(Vector) instead plots given point lists, and color or
 * thickness changes redraw from the stored mute times.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.segy.Trace;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.util.Vector;

public class PickView extends CommonView {
	cgContainerModel model;				// Model for the plot view
	cgShapeListLayer lineLayer;
	cgShapeListLayer tempLayer;
	cgShapeListLayer gridLineLayer;
	cgGraphicAttribute attrLine;
	cgGraphicAttribute tempAttr;
	PostpView pview;
	/**
	 * Pending picks with x as a 1-based trace number and y as time, kept in strictly increasing x.
	 */
	Vector points;
	
	Color lineColor;
	int lineThickness = 1;

	boolean hasGridLine = true;		// Show grid lines?
	
	/**
	 * Set only by setTime, as sample count times sample interval.
	 */
	float maxTime = 0.0f;		// Maximum time of the traces
	float dTime = 0.1f;
	
	int nt;

	public PickView(PostpView v) {
		pview = v;
		if( v.doc.traces != null ) nt = v.doc.traces.length;

		// Layers are drawn in the order added, so temporary picks sit on top and the grid at the
		// bottom.
		model = new cgContainerModel();
		gridLineLayer = new cgShapeListLayer();
		lineLayer = new cgShapeListLayer();
		tempLayer = new cgShapeListLayer();
		setModel(model);
		setTransformation(new cgTransformation());
		model.addLayer(gridLineLayer);
		model.addLayer(lineLayer);
		model.addLayer(tempLayer);

		lineColor = Color.red;
		attrLine = new cgGraphicAttribute(model);
		attrLine.setLineWidth(lineThickness);
		attrLine.setLineColor(lineColor);
		
		// The wider, styled line marks picks that are not yet committed.
		tempAttr = new cgGraphicAttribute(model);
		tempAttr.setLineWidth(4.0f);
		tempAttr.setLineColor(lineColor);
		tempAttr.setLineStyle(4);

		points = new Vector();
	}
	
	public void setTrace(Trace[] traces) {
		if( traces != null ) nt = traces.length;
	}

	/**
	 * drawLine() also commits any pending picks and clears the temporary layer.
	 */
	public void setColor(Color color) {
		lineColor = color;
		attrLine.setLineColor(lineColor);
		
		drawLine();
	}

	public void setThickness(int thickness) {
		lineThickness = thickness;
		attrLine.setLineWidth(lineThickness);
		
		drawLine();
	}
	
	/**
	 * maxTime is nt times dt, e.g. 1000 samples at 0.004 give 4.0; the parameter nt hides the
	 * field, which stays unchanged.
	 */
	public void setTime(int nt, float dt, float dTime) {
		float temp = maxTime;
		
		maxTime = nt * dt;
		this.dTime = dTime;		
	}
	
	public void setGridLine(boolean b) {
	}
	
	//-------------------------------------------------------
	//
	//      Plots
	//
	//-------------------------------------------------------
	public void drawLine(int i1, float t1, int i2, float t2){
		// Replaces the temporary layer with one segment; points is left as it is and no repaint is
		// asked for.
		tempLayer.removeAllShapes();
		
		cgLine line = new cgLine(i1, t1, i2, t2);
		line.setAttribute(tempAttr);
		tempLayer.addShape(line);
	}

	/**
	 * Draws a segment between each pair of consecutive picks; a single pick draws nothing, so its
	 * dot disappears.
	 */
	public void drawTempLine(){
		tempLayer.removeAllShapes();
		
		int size = points.size();
		for( int i = 1; i < size; i++ ) {
			Point p1 = (Point) points.get(i - 1);
			Point p2 = (Point) points.get(i);

			cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);			
			line.setAttribute(tempAttr);
			tempLayer.addShape(line);
		}
		
		repaint();
	}
	
	/**
	 * The first pick shows as a dot; a later pick must have a larger x than the last one or it is
	 * ignored, e.g. after trace 10 a click at 10 or 7 adds nothing.
	 */
	public void drawLine(int i, float t){
		int size = points.size();
		
		if( size == 0 ) {
			DotSymbolPainter painter_circle = new DotSymbolPainter();
			cgSymbol symbol = new cgSymbol(i, t, 1.0, 1.0, 5, painter_circle,
					false, true);
			symbol.setAttribute(tempAttr);
			tempLayer.addShape(symbol);			
		}
		else {
			Point p = (Point) points.get(size - 1);
			if( i <= p.x ) return;
			
			cgLine line = new cgLine(p.x, p.y, i, t);			
			line.setAttribute(tempAttr); 
			tempLayer.addShape(line);
		}
		
		points.add(new Point(i, t));
		repaint();
	}
		
	/**
	 * Plots x from 1 to the trace count; for process types other than 12, 13 and 3 every y stays
	 * 0.
	 */
	public void drawLine(){
		lineLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		setPoint();
		
		int np = pview.doc.traces.length;
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		
		for( int i = 0; i < np; i++ ) {
			xArray[i] = i + 1;
			if( pview.getProcessType().type == 12 ) {
				yArray[i] = pview.doc.traces[i].muteTime2;
			}
			else if( pview.getProcessType().type == 13 ) {
				yArray[i] = pview.doc.traces[i].muteTime1;
			}
			else if( pview.getProcessType().type == 3) {
				yArray[i] = pview.doc.traces[i].muteTime1;
			}
		}
		
		cgPolyline line = new cgPolyline(np, xArray, yArray);
		line.setAttribute(attrLine);
		lineLayer.addShape(line);

		repaint();
	}
	
	public void drawLine(Vector layers){
		lineLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		// A null list clears both layers and repaints the empty view.
		if( layers == null ){
			repaint();
			return;
		}
		
		int size = layers.size();
		for(int i = 0; i < size; i++) {
			Vector line = (Vector) layers.get(i);
			int np = line.size();
			double[] xArray = new double[np];
			double[] yArray = new double[np];
			
			for( int j = 0; j < np; j++ ) {
				Point p = (Point) line.get(j); 
				xArray[j] = p.x;
				yArray[j] = p.y;
			}
			
			cgPolyline polyLine = new cgPolyline(np, xArray, yArray);
			polyLine.setAttribute(attrLine);
			lineLayer.addShape(polyLine);
		}
		
		repaint();
	}

		
	/**
	 * A single pick sets only its own trace. With more picks each segment is interpolated
	 * linearly, e.g. picks (3, 0.2) and (5, 0.6) give ratio 0.2 and traces 3, 4, 5 get 0.2, 0.4,
	 * 0.6. A shared end trace is written twice with the same value, and pairs with equal x are
	 * skipped.
	 */
	private void setPoint(){
		int i;
		int np = points.size();
		
		if( np == 1 ){
			Point p = (Point) points.get(0);
			i = (int) p.x - 1;
			if( pview.getProcessType().type == 12 ) {
				pview.doc.traces[i].muteTime2 = p.y;
			}
			else if( pview.getProcessType().type == 13 ) {
				pview.doc.traces[i].muteTime1 = p.y;
			}
			else if( pview.getProcessType().type == 3) {
				pview.doc.traces[i].muteTime1 = p.y;
			}		
		}
		else {
			// Linearly interpolate the mute time between consecutive picks
			for( i = 1; i < points.size(); i++ ) {	
				Point p1 = (Point) points.get(i - 1);
				int i1 = (int)p1.x;
				float t1 = p1.y;
				
				Point p2 = (Point) points.get(i);
				int i2 = (int)p2.x;
				float t2 = p2.y;
				
				if( i1 != i2 ) {
					float ratio = (t2 - t1) / (i2 - i1);
					for( int j = i1; j <= i2; j++ ) {
						if( pview.getProcessType().type == 12 ) {
							pview.doc.traces[j - 1].muteTime2 = t1 + (j - i1) * ratio;
						}
						else if( pview.getProcessType().type == 13 ) {
							pview.doc.traces[j - 1].muteTime1 = t1 + (j - i1) * ratio;
						}
						else if( pview.getProcessType().type == 3) {
							pview.doc.traces[j - 1].muteTime1 = t1 + (j - i1) * ratio;
						}		
					}
				}
			}
		}
		
		points.clear();
	}
	
	public void clearAll() {
		lineLayer.removeAllShapes();
		clearTemp();
	}

	/**
	 * Drops uncommitted picks without touching the stored mute times.
	 */
	public void clearTemp() {
		tempLayer.removeAllShapes();
		points.clear();
		
		repaint();
	}
	/**
	 * Drops the view's references to its model, layers, attributes and picks.
	 */
	public void dispose() {
		model = null;			
		lineLayer = null;
		tempLayer = null;
		lineColor = null;
		attrLine = null;
		tempAttr = null;
		points = null;
	}
}
