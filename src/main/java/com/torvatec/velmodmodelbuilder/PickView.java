/*
 * Draws picking overlays on a CommonView canvas using a container model with four shape layers:
 * reflection points, picked lines, polygons, and a temporary layer for in-progress shapes, marks
 * and a drag rectangle. Widths and colours come from the shared PlotParameters. After those
 * change, changeThickness or changeColors copies them into the graphic attributes and re-applies
 * layer visibility. Most draw methods empty their layer first, so each call replaces what is
 * shown, and because every temporary shape shares tempLayer, one temporary draw clears the others.
 * Line objects supply view points for polylines and master points for type-4 polygons.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.util.ArrayList;

public class PickView extends CommonView {

	cgShapeListLayer   lineLayer;
	cgShapeListLayer   pointsLayer;
	cgShapeListLayer   polygonLayer;
	cgShapeListLayer   tempLayer;
	
	cgGraphicAttribute lineAttr;
	cgGraphicAttribute polygonAttr;
	cgGraphicAttribute pointsAttr;
	cgGraphicAttribute tempAttr;
	cgGraphicAttribute markAttr;
	cgGraphicAttribute tempAttr2;
	
	/**
	 * A single line instance that drawTempLine moves instead of creating a new shape on each call.
	 */
	cgLine 		  tempLine;
	CircleSymbolPainter painter;
	PlotParameters parms;
	cgRectangle tempRectangle;
	
	
	public PickView(PlotParameters parms) {

		this.parms = parms;
		cgContainerModel model = new cgContainerModel();
		setModel(model);
		setTransformation(new cgTransformation());

		lineLayer = new cgShapeListLayer();
		pointsLayer = new cgShapeListLayer();
		polygonLayer = new cgShapeListLayer();
		tempLayer = new cgShapeListLayer();

		model.addLayer(pointsLayer);
		model.addLayer(lineLayer);
		model.addLayer(polygonLayer);
		model.addLayer(tempLayer);
		
		lineAttr = new cgGraphicAttribute();
		lineAttr.setLineWidth(parms.strandThickness);
		lineAttr.setLineColor(parms.strandColor);
		lineAttr.setFillColor(parms.strandColor);
		
		polygonAttr = new cgGraphicAttribute();
		polygonAttr.setLineWidth(parms.polygonThickness);
		polygonAttr.setFillStyle(2);
		polygonAttr.setLineColor(parms.polygonColor);
		polygonAttr.setFillColor(parms.polygonColor);

		pointsAttr = new cgGraphicAttribute();
		pointsAttr.setLineWidth(parms.pointsThickness);
		pointsAttr.setFillStyle(1);
		pointsAttr.setLineColor(parms.pointsColor);
		pointsAttr.setFillColor(parms.pointsColor);

		markAttr = new cgGraphicAttribute(model);
		markAttr.setLineWidth(parms.markThickness);
		markAttr.setLineColor(parms.markColor);

		tempAttr = new cgGraphicAttribute(model);
		tempAttr.setLineWidth(parms.tempLineThickness);
		tempAttr.setLineColor(parms.tempLineColor);
		tempAttr.setFillStyle(2);

		tempAttr2 = new cgGraphicAttribute(model);
		tempAttr2.setLineWidth(parms.tempLineThickness);
		tempAttr2.setLineColor(parms.tempLineColor);
		tempAttr2.setLineStyle(4);
		tempAttr2.setFillStyle(2);
		
		// The placeholder coordinates are never shown, because drawTempLine sets the real ends
		// before adding the line to the layer.
		tempLine = new cgLine(0,0,1,1);
		tempLine.setAttribute(tempAttr);

		painter = new CircleSymbolPainter();

	}

	/**
	 * With true, each layer is shown unless its thickness parameter is 0; for example,
	 * pointsThickness 0 keeps pointsLayer hidden. With false, every layer is hidden.
	 */
	public void onOffLayers(boolean b) {
		
		lineLayer.setVisible(b);
		pointsLayer.setVisible(b);
		polygonLayer.setVisible(b);
		tempLayer.setVisible(b);
		if(b) {
			if(parms.strandThickness==0)
				lineLayer.setVisible(false);
			if(parms.pointsThickness==0)
				pointsLayer.setVisible(false);
			if(parms.polygonThickness==0)
				polygonLayer.setVisible(false);
			if(parms.tempLineThickness==0)
				tempLayer.setVisible(false);
		}
		
		repaint();

	}
	
	/**
	 * Point symbols take their size from pointsThickness when drawReflectionPoints creates them,
	 * so the existing ones are resized here as well. The final call also turns layers back on if
	 * they had been switched off.
	 */
	public void changeThickness() {
		lineAttr.setLineWidth(parms.strandThickness);
		polygonAttr.setLineWidth(parms.polygonThickness);
		pointsAttr.setLineWidth(parms.pointsThickness);
		tempAttr.setLineWidth(parms.tempLineThickness);
		tempAttr2.setLineWidth(parms.tempLineThickness);
		markAttr.setLineWidth(parms.markThickness);
		
		resetPointSize();
		
		onOffLayers(true);
	}

	public void changeColors() {
		lineAttr.setLineColor(parms.strandColor);
		lineAttr.setFillColor(parms.strandColor);
		polygonAttr.setLineColor(parms.polygonColor);
		polygonAttr.setFillColor(parms.polygonColor);
		pointsAttr.setLineColor(parms.pointsColor);
		pointsAttr.setFillColor(parms.pointsColor);
		
		markAttr.setLineColor(parms.markColor);
		markAttr.setFillColor(parms.markColor);
		tempAttr.setLineColor(parms.tempLineColor);
		tempAttr.setFillColor(parms.tempLineColor);
		tempAttr2.setLineColor(parms.tempLineColor);
		tempAttr2.setFillColor(parms.tempLineColor);

		onOffLayers(true);
	}

	public void clearTempLine() {
		tempLayer.removeAllShapes();
		repaint();
	}
	
	/**
	 * Also empties the polygon and temp layers, because drawLines redraws both lines and polygons
	 * after calling this.
	 */
	public void clearLine() {
		lineLayer.removeAllShapes();
		polygonLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		repaint();
	}

	public void clearPolygon() {
		polygonLayer.removeAllShapes();
		repaint();
	}

	public void clearPoints() {
		pointsLayer.removeAllShapes();
		repaint();
	}

	/**
	 * Adds the shared line only once, so repeated calls during a drag move one line rather than
	 * stacking copies.
	 */
	public void drawTempLine(float x1, float y1, float x2, float y2) {
		tempLine.setLine(x1,y1,x2,y2);
		if(!tempLayer.containsShape(tempLine))
			tempLayer.addShape(tempLine);
		repaint();
	}
	/**
	 * Clears any other temporary shape, then draws one mark whose width and height are both
	 * markThickness.
	 */
	public void drawTempPoint(float x, float y) {
		tempLayer.removeAllShapes();
		cgSymbol symbol = new cgSymbol(x,y,
									   parms.markThickness,parms.markThickness,
									   5,
									   painter, false, true);
		symbol.setAttribute(markAttr);
		tempLayer.addShape(symbol);
		repaint();
	}

	public void drawTempPolyLine(Line line) {
		
		int np = line.getViewPointCount();
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		for(int j=0; j<np; j++) {
			Point p = line.getViewPoint(j);
			xArray[j] = (double)p.x;
			yArray[j] = (double)p.y;
		}
		drawTempPolyLine(xArray, yArray, np);
	}
	public void drawTempPolygon(Line line) {
		
		int np = line.getViewPointCount();
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		for(int j=0; j<np; j++) {
			Point p = line.getViewPoint(j);
			xArray[j] = (double)p.x;
			yArray[j] = (double)p.y;
		}
		drawTempPolygon(xArray, yArray);

	}

	/**
	 * The np argument sets the vertex count; the Line overloads size the arrays to exactly np.
	 */
	public void drawTempPolyLine(double[] xArray, double[] yArray, int np) {
		
		tempLayer.removeAllShapes();
		cgPolyline polyline = new cgPolyline(np,xArray,yArray);
		polyline.setAttribute(tempAttr);
		tempLayer.addShape(polyline);

		repaint();
	}
	public void drawTempPolygon(double[] xArray, double[] yArray) {
		
		tempLayer.removeAllShapes();
		cgPolygon polyline = new cgPolygon(xArray.length,xArray,yArray);
		polyline.setAttribute(tempAttr);
		tempLayer.addShape(polyline);
		repaint();
	}

	/**
	 * The second point set is drawn only if it has at least two points; an empty or one-point set
	 * is skipped.
	 */
	public void drawLineMark(ArrayList points, ArrayList mpoints) {
		tempLayer.removeAllShapes();
		drawLineAndMark(points);
		if(mpoints.size()>1) {
			drawLineAndMark(mpoints);
		}
		repaint();

	}
	/**
	 * Like drawLineAndMark, but the marked points are joined as a closed polygon rather than an
	 * open polyline.
	 */
	public void drawLineMark4(ArrayList points) {
		tempLayer.removeAllShapes();
		
		int np = points.size();
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		for(int j=0; j<np; j++) {
			Point p = (Point)points.get(j);;
			xArray[j] = (double)p.x;
			yArray[j] = (double)p.y;
			cgSymbol symbol = new cgSymbol(p.x,p.y,
					   parms.markThickness,parms.markThickness,
					   5,
					   painter, false, true);
			symbol.setAttribute(markAttr);
			tempLayer.addShape(symbol);
		}
		cgPolygon polyline = new cgPolygon(xArray.length,xArray,yArray);
		polyline.setAttribute(tempAttr);
		tempLayer.addShape(polyline);

		repaint();

	}
	public void drawLineMark(ArrayList points) {
		tempLayer.removeAllShapes();
		drawLineAndMark(points);
		repaint();
	}
	/**
	 * Neither clears nor repaints, so callers must empty tempLayer before calling it and repaint
	 * afterwards.
	 */
	private void drawLineAndMark(ArrayList points) {
		
		int np = points.size();
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		for(int j=0; j<np; j++) {
			Point p = (Point)points.get(j);;
			xArray[j] = (double)p.x;
			yArray[j] = (double)p.y;
			cgSymbol symbol = new cgSymbol(p.x,p.y,
										   parms.markThickness,parms.markThickness,
										   5,
										   painter, false, true);
			symbol.setAttribute(markAttr);
			tempLayer.addShape(symbol);
		}
		cgPolyline polyline = new cgPolyline(xArray.length,xArray,yArray);
		polyline.setAttribute(tempAttr);
		tempLayer.addShape(polyline);
		
	}
	/**
	 * Lines whose type is neither 1 nor 4 are skipped without being drawn.
	 */
	public void drawLines(ArrayList lineSet) {

		clearLine();
		int size = lineSet.size();
		for (int i=0; i<size; i++) {
			Line line = (Line)lineSet.get(i);
			if(line.type==1)
				drawLine(line);
			else if(line.type==4)
				drawPolygon(line);
		}
		repaint();
	}

	private void drawLine(Line line) {
		
		int np = line.getViewPointCount();
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		for(int j=0; j<np; j++) {
			Point p = line.getViewPoint(j);
			xArray[j] = (double)p.x;
			yArray[j] = (double)p.y;
		}
		cgPolyline polyline = new cgPolyline(np,xArray,yArray);
		polyline.setAttribute(lineAttr);
		lineLayer.addShape(polyline);

	}
	/**
	 * Uses master points rather than view points, unlike drawLine.
	 */
	private void drawPolygon(Line line) {
		
		int np = line.getMasterPointCount();
		double[] xArray = new double[np];
		double[] yArray = new double[np];
		for(int j=0; j<np; j++) {
			Point p = line.getMasterPoint(j);
			xArray[j] = (double)p.x;
			yArray[j] = (double)p.y;
		}
		cgPolygon polyline = new cgPolygon(np,xArray,yArray);
		polyline.setAttribute(polygonAttr);
		polygonLayer.addShape(polyline);

	}
	private void resetPointSize() {

		// The cast relies on pointsLayer holding only cgSymbol shapes, which are added only by
		// drawReflectionPoints.
		int n = pointsLayer.getTotalShapes();
		for(int i=0; i<n; ++i) {
			cgSymbol symbol = (cgSymbol)pointsLayer.getShape(i);
			symbol.setSize(parms.pointsThickness,parms.pointsThickness);
		}
	}
	
	public void drawReflectionPoints(ArrayList points) {
		pointsLayer.removeAllShapes();
		
		int np = points.size();
		for(int j=0; j<np; j++) {
			Point p = (Point)points.get(j);;
			cgSymbol symbol = new cgSymbol(p.x,p.y,
						   parms.pointsThickness,parms.pointsThickness,
						   5,
						   painter, false, true);
			symbol.setAttribute(pointsAttr);
			pointsLayer.addShape(symbol);
			
		}
		repaint();
	}

	/**
	 * Creates the rectangle once, as a zero-size box at (x, y), and reuses it afterwards.
	 * drawRectangle needs this to have run first, because tempRectangle is null until then.
	 */
	protected void initRectangle(float x, float y) {
		 if(tempRectangle == null) {
		 	tempRectangle = new cgRectangle(x,y,x,y);
		 	tempRectangle.setAttribute(tempAttr2);
		 }
		 tempLayer.addShape(tempRectangle);
	}
	
	protected void  drawRectangle(float x1, float y1, float x2, float y2) {
		tempRectangle.setRectangle(new cgRect(x1,y1,x2,y2));
		repaint();
	}
	
	protected void clearRectangle() {
		tempLayer.removeShape(tempRectangle);
		repaint();
	}
	
	/**
	 * Only requests garbage collection; no layer or shape is released here.
	 */
	public void dispose() {
		System.gc();
	}

}
