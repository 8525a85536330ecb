/*
 * Draws interactive pick overlays on a seismic plot using three shape layers. lineLayer holds the
 * finished lines: mute curves, velocity segments and QC boxes. layer holds per-trace pick marks,
 * which are shared with the owning plot through its pickMark array. tempLayer holds in-progress
 * geometry: clicked polylines, rubber-band lines, rectangles and smoothed lines. Clicked vertices
 * accumulate in points until clearTemp or clearAll empties them, and all drawing must happen
 * before dispose, which nulls the layers.
 */
package com.torvatec.prep;

import com.torvatec.segy.Shot;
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
import java.util.ArrayList;
import java.util.Vector;

public class PickView extends CommonView {
	cgContainerModel model;
	/**
	 * lineLayer shows saved lines, layer shows pick marks, and tempLayer shows in-progress
	 * drawing.
	 */
	cgShapeListLayer lineLayer, tempLayer, layer;
	cgGraphicAttribute attrLine, tempAttr, attrMark;
	prepDoc doc;
	/**
	 * Vertices clicked so far, in click order; drawLine(float, float, int) appends to it and
	 * drawTempLine() redraws from it.
	 */
	Vector<Point> points;
	int startIndex = -1, endIndex = -1;
	/**
	 * A single reusable rubber-band segment that is moved rather than recreated on each mouse
	 * move.
	 */
	cgLine tempLine;
	DotSymbolPainter dpainter;
	private prepPlot pplot;
	
	public PickView(prepPlot pplot, prepDoc doc, Color lineColor, int lineThickness) {
		this.doc = doc;
		this.pplot = pplot;
		model = new cgContainerModel();
		lineLayer = new cgShapeListLayer();
		layer = new cgShapeListLayer();
		tempLayer = new cgShapeListLayer();
		setModel(model);

		setTransformation(new cgTransformation());
		model.addLayer(lineLayer);
		model.addLayer(layer);
		model.addLayer(tempLayer);

		attrLine = new cgGraphicAttribute(model);
		attrLine.setLineWidth(lineThickness);
		attrLine.setLineColor(lineColor);
		
		attrMark = new cgGraphicAttribute(model);
		attrMark.setLineWidth(2);
		attrMark.setLineColor(lineColor);
		attrMark.setFillColor(lineColor);
		
		tempAttr = new cgGraphicAttribute(model);
		// The temporary style stays at least 4 wide, so in-progress picks remain visible even with
		// a thin or zero line thickness.
		tempAttr.setLineWidth(Math.max(4, lineThickness));
		tempAttr.setLineColor(lineColor);
		tempAttr.setLineStyle(4);

		points = new Vector<Point>();
		tempLine = new cgLine(0, 0, 1, 1);
		tempLine.setAttribute(tempAttr);
		
		dpainter = new DotSymbolPainter();
	}
	
	/**
	 * Leaves lineLayer and the points list untouched, so saved lines and any pending vertices
	 * survive.
	 */
	public void init() {
		tempLayer.removeAllShapes();
		layer.removeAllShapes();
		repaint();
	}
	
	public void setColor(Color color) {
		attrLine.setLineColor(color);
		attrMark.setLineColor(color);
		attrMark.setFillColor(color);
		tempAttr.setLineColor(color);
		repaint();
	}

	public void setThickness(int thickness) {
		attrLine.setLineWidth(thickness);
		tempAttr.setLineWidth(Math.max(4, thickness));
		
		// A thickness of 0 hides saved lines entirely, while temporary drawing keeps its minimum
		// width of 4.
		lineLayer.setVisible(thickness != 0);
		repaint();
	}

	/**
	 * The first vertex is shown as a dot symbol; each later vertex adds a segment from the
	 * previous one.
	 */
	public void drawLine(float i, float t, int type) {
		int size = points.size();
		if(size == 0)  {
			cgSymbol symbol = new cgSymbol(i, t, 1, 1, 5, dpainter, false, true);
			symbol.setAttribute(tempAttr);
			tempLayer.addShape(symbol);
		} else {
			Point p = points.get(size-1);
			
			// For types 1 and 2 the trace position must strictly increase; for example, after a
			// vertex at x=5, a click at x=5 or x=3 is ignored and not recorded.
			if(i <= p.x && (type == 1 || type == 2)) return;
			cgLine line = new cgLine(p.x, p.y, i, t);
			line.setAttribute(tempAttr);
			tempLayer.addShape(line);
		}
		points.add(new Point(i, t));

		repaint();
	}
	public void drawTempLine(float x1, float y1, float x2, float y2) {
		tempLine.setLine(x1, y1, x2, y2);
		// Adds the shared segment only once, because tempLayer may already contain it from an
		// earlier call.
		if(!tempLayer.containsShape(tempLine)) tempLayer.addShape(tempLine);
		repaint();
	}
	
	/**
	 * Rebuilds tempLayer purely from points, so the first-vertex dot and the rubber-band segment
	 * are dropped until drawn again.
	 */
	public void drawTempLine() {
		tempLayer.removeAllShapes();
		int size = points.size();
		for(int i = 1; i < size; i++) {
			Point p1 = points.get(i-1), p2 = points.get(i);
			cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
			line.setAttribute(tempAttr);
			
			tempLayer.addShape(line);
		}
		repaint();
	}
	
	public void drawTempRectangle(float x1, float y1, float x2, float y2) {
		tempLayer.removeAllShapes();
		cgLine line = new cgLine(x1, y1, x1, y2);
		line.setAttribute(tempAttr);
		tempLayer.addShape(line);
		line = new cgLine(x1, y2, x2, y2);
		line.setAttribute(tempAttr);
		tempLayer.addShape(line);
		line = new cgLine(x2, y2, x2, y1);
		line.setAttribute(tempAttr);
		tempLayer.addShape(line);
		line = new cgLine(x2, y1, x1, y1);
		line.setAttribute(tempAttr);
		tempLayer.addShape(line);

		repaint();
	}

	/**
	 * Draws the stored mute curve for the current process type; type 1 uses time1 and type 2 uses
	 * time2.
	 */
	public void drawLine(int type) {
		lineLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		
		MuteData muteData = doc.getMuteData(pplot.view.processType);
		// With no mute data, both layers are simply left cleared.
		if(muteData == null) {
			repaint();
			return;
		}
		
		int np = 0;
		if(type == 1) np = muteData.time1.length;
		else if(type == 2) np = muteData.time2.length;
		
		// Type 3 only clears; any other type besides 1 and 2 leaves np at 0.
		if(type != 3) {
			double xArray[] = new double[np], yArray[] = new double[np];
			for(int i = 0; i < np; i++) {
				// x values are 1-based trace positions, matching the i+1 anchors used for pick
				// marks.
				xArray[i] = i+1;
				if(type == 1) yArray[i] = muteData.time1[i];
				else if(type == 2) yArray[i] = muteData.time2[i];
			}
			
			cgPolyline line = new cgPolyline(np, xArray, yArray);
			line.setAttribute(attrLine);
			lineLayer.addShape(line);
		}
		
		repaint();
	}

	/**
	 * s.LMO stores (trace, time) pairs at even and odd indices; the dot flag selects between two
	 * line styles for attrLine.
	 */
	public void drawVelocityLine(Shot s, boolean dot) {
		lineLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		if (s.LMO != null) {
			if(dot) attrLine.setLineStyle(5);
			else attrLine.setLineStyle(1);
			if (s.LMO[0] > 0) {
				// Extrapolates the first pick back to the zero-offset trace by offset ratio; for
				// example, with zero-offset offset 50, first-pick offset 200 and time 400, t0 =
				// 50*400/200 = 100.
				float t0 = doc.getTraceOffset(doc.getZeroOffsetIndex())
						* s.LMO[1] / doc.getTraceOffset(s.LMO[0]);
				cgLine line = new cgLine(doc.getZeroOffsetIndex(), t0,
						s.LMO[0], s.LMO[1]);
				line.setAttribute(attrLine);
				lineLayer.addShape(line);
			}

			for (int i = 2; i < s.LMO.length; i += 2) {
				// A pair whose trace value is not positive is skipped, so no segment is drawn into
				// it.
				if (s.LMO[i] > 0) {
					cgLine aline = new cgLine(s.LMO[i - 2], s.LMO[i - 1],
							s.LMO[i], s.LMO[i + 1]);
					aline.setAttribute(attrLine);
					lineLayer.addShape(aline);
				}
			}
		}

		repaint();
		requestFocus();
	}

	/**
	 * Each list element is a list of Trace objects joined in order by float1 and time1; it uses
	 * the saved-line style but draws on tempLayer.
	 */
	public void drawSmoothLine(ArrayList list) {
		tempLayer.removeAllShapes();

		int nLine = list.size();
		for(int i = 0; i < nLine; i++) {
			ArrayList points = (ArrayList)list.get(i);
			int size = points.size();
			for(int j = 1; j < size; j++) {
				Trace p1 = (Trace)points.get(j-1), p2 = (Trace)points.get(j);
				cgLine line = new cgLine(p1.float1, p1.time1, p2.float1, p2.time1);
				line.setAttribute(attrLine);
				
				tempLayer.addShape(line);
			}
		}
		
		repaint();
	}

	private cgLine velocityLine = null;
	
	public void setLine(float x1, float y1, float x2, float y2) {
		// Creates the line lazily after clearTemp has reset it to null, and otherwise moves the
		// existing line.
		if (velocityLine == null) {
			velocityLine = new cgLine(x1, y1, x2, y2);
			velocityLine.setAttribute(attrLine);
			tempLayer.addShape(velocityLine);
		} else {
			velocityLine.setLine(x1, y1, x2, y2);
			if(!tempLayer.containsShape(velocityLine)) tempLayer.addShape(velocityLine);
		}

		repaint();
	}
	
	/**
	 * Also empties tempLayer and the points list, and resets velocityLine, through clearTemp.
	 */
	public void clearAll() {
		lineLayer.removeAllShapes();
		clearTemp();
	}
	
	public void clearTemp() {
		tempLayer.removeAllShapes();
		points.clear();

		velocityLine = null;
		
		repaint();
	}
	
	/**
	 * Nulls the drawing state, so any drawing or clearing call afterwards would fail.
	 */
	public void dispose() {
		model = null;
		lineLayer = null;
		tempLayer = null;
		attrLine = null;
		tempAttr = null;
		points = null;
		tempLine = null;
		dpainter = null;
		System.gc();
	}
	
	/**
	 * Overlay marks are not tracked in pickMark and are removed only by init.
	 */
	public void addOverLayMark(int i, float t) {
		cgSymbol symbol = new cgSymbol(i+1, t, 10, 10, 5, dpainter, false, true);
		symbol.setAttribute(attrMark);
		layer.addShape(symbol);
		
	}

	/**
	 * Keeps at most one mark per trace: i indexes pickMark from 0, while the symbol is plotted at
	 * trace position i+1, and a repeat call only moves the existing mark.
	 */
	public void addMark(int i, float t) {
		if(pplot.pickMark[i] == null) {
			cgSymbol symbol = new cgSymbol(i+1, t, 3, 3, 5, dpainter, false, true);
			symbol.setAttribute(attrMark);
			
			pplot.pickMark[i] = new PickMark(i, t, symbol);
			layer.addShape(symbol);
		} else {
			pplot.pickMark[i].time = t;
			pplot.pickMark[i].symbol.setAnchor(i+1, t);
		}
	}
	
	/**
	 * Does not delete the symbol; it moves the mark and its recorded time to -1000, which addMark
	 * can later overwrite.
	 */
	public void removeMark(int i, float t) {
		if(pplot.pickMark[i] == null) return;
		else {
			pplot.pickMark[i].time = -1000;
			pplot.pickMark[i].symbol.setAnchor(i+1, -1000);
		}
	}
	
	/**
	 * Draws a closed four-sided outline from trace1 to trace2, clearing any earlier saved lines
	 * first.
	 */
	public void drawLineQC(float trace1, float trace2, float time11, float time12, float time21, float time22) {
		lineLayer.removeAllShapes();
		cgLine line = new cgLine(trace1, time11, trace1, time12);
		line.setAttribute(attrLine);
		lineLayer.addShape(line);
		line = new cgLine(trace1, time12, trace2, time22);
		line.setAttribute(attrLine);
		lineLayer.addShape(line);
		line = new cgLine(trace2, time22, trace2, time21);
		line.setAttribute(attrLine);
		lineLayer.addShape(line);
		line = new cgLine(trace2, time21, trace1, time11);
		line.setAttribute(attrLine);
		lineLayer.addShape(line);
		
		// Corner markers are sized to the line width plus half of it, so they scale with the
		// chosen thickness.
		float k = attrLine.getLineWidth()+attrLine.getLineWidth()/2;
		cgSymbol symbol =  new cgSymbol(trace1, time11, k, k, 5, dpainter, false, true);
		symbol.setAttribute(attrMark);
		lineLayer.addShape(symbol);
		symbol = new cgSymbol(trace1, time12, k, k, 5, dpainter, false, true);
		symbol.setAttribute(attrMark);
		lineLayer.addShape(symbol);
		symbol = new cgSymbol(trace2, time21, k, k, 5, dpainter, false, true);
		symbol.setAttribute(attrMark);
		lineLayer.addShape(symbol);
		symbol = new cgSymbol(trace2, time22, k, k, 5, dpainter, false, true);
		symbol.setAttribute(attrMark);
		lineLayer.addShape(symbol);

		repaint();
	}
}
