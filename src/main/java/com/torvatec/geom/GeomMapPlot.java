/*
 * Draws a map of survey geometry from a GeomDoc on a CommonPlot, using stacked layers for shots,
 * receivers, binned midpoints, the current shots and receivers, killed items, a highlight and a
 * traverse line, all styled from PlotParameters. The constructor's init sizes the view, creates
 * the layers and their graphic attributes, fills each layer from the doc, and then builds the view
 * over padded header extents. Mouse handlers branch on the GeomButtons toggle type to zoom by
 * rectangle, pick a shot or receiver, add traverse points, drag a shot to a new spot, or set kill
 * flags inside a rectangle, and they report results through property-change events. Throughout,
 * isOriginalCoordinate 1 selects the x/y fields and 2 selects the xx/yy fields. Many symbols share
 * one attribute object per layer, so editing that object recolors them without rebuilding.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgArrow;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgPolysymbol;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Listens to its own plot view for mouse input, and to the color bar it creates so that
 * color-mapped layers are rebuilt when the bar changes.
 */
public class GeomMapPlot extends CommonPlot implements MouseListener, MouseMotionListener, ColorBarPlot.Listener{

	
	private GeomDoc doc;
	private GeomButtons geomButtons;
	private PlotParameters plotParameters;
	private StatusBar statusBar;
	
	/**
	 * Layers for the whole survey; each is emptied and refilled by its matching set...PlotModel
	 * method.
	 */
	private cgShapeListLayer shotLayer;
	private cgShapeListLayer receiverLayer;
	private cgShapeListLayer midpointLayer;
	private cgShapeListLayer killedLayer;
	
	/**
	 * Layers for the shots and receivers of the traces currently in doc.traceData.
	 */
	private cgShapeListLayer currentShotLayer;
	private cgShapeListLayer currentReceiverLayer;
	
	private cgShapeListLayer lineTraverseLayer;
	
	private cgShapeListLayer highLightLayer;
	
	/**
	 * Shared attributes; a symbol that is not color-mapped holds a reference to one of these, so
	 * changing its colors in symbolColorUpdate recolors every such symbol at once.
	 */
	private cgGraphicAttribute shotAttr;
	private cgGraphicAttribute receiverAttr;
	private cgGraphicAttribute midpointAttr;
	private cgGraphicAttribute killedAttr;
	
	private cgGraphicAttribute currentShotAttr;
	private cgGraphicAttribute currentReceiverAttr;
	private cgGraphicAttribute highLightAttr;
	private cgGraphicAttribute lineTraverseAttr;
	
	/**
	 * Style for the scratch graphics on the inherited _layer: the rubber-band line, traverse
	 * points and the dragged shot.
	 */
	private cgGraphicAttribute tempAttr;
	/**
	 * Reused rubber-band segment; it is added to _layer only when missing, and clearTempLine
	 * removes it along with everything else there.
	 */
	private cgLine tempLine;
	
	public ColorBarPlot colorBar;
	
	/**
	 * Stars mark shots and squares mark receivers in every layer that draws them.
	 */
	private StarSymbolPainter spainter;
	private SquareSymbolPainter rpainter;
	
	/**
	 * Relocation state: mShot carries the new position and the id of shotData, the shot being
	 * moved.
	 */
	private RelocateShot mShot;
	private GeomUniqueData shotData;
	
	/**
	 * Non-null only while a shot relocation is in progress; movingShot ignores a new pick until
	 * clearTempLine resets it.
	 */
	private cgSymbol shotSymbol;
	
	/**
	 * init reads doc.headerData and plotParameters at once, so both must be fully loaded before
	 * construction; w and h are the outer size in pixels.
	 */
	public GeomMapPlot(GeomDoc doc, GeomButtons geomButtons, PlotParameters plotParameters, StatusBar statusBar, int w, int h) {
		this.doc = doc;	
		this.geomButtons = geomButtons;
		this.plotParameters = plotParameters;
		this.statusBar = statusBar;
		
		init(w, h);
	}
	
	/**
	 * Drops every reference before the base class cleans up; afterwards mouseMoved and mouseExited
	 * return early because statusBar is null.
	 */
	public void dispose() {
		
		doc = null;
		geomButtons = null;
		plotParameters = null;
		statusBar = null;
		
		shotLayer = null;
		receiverLayer = null;
		midpointLayer = null;
		currentShotLayer = null;
		currentReceiverLayer = null;
		highLightLayer = null;
		lineTraverseLayer = null;
		killedLayer = null;
		
		shotAttr = null;
		receiverAttr = null;
		midpointAttr = null;
		currentShotAttr = null;
		currentReceiverAttr = null;
		highLightAttr = null;
		lineTraverseAttr = null;
		tempAttr = null;
		
		killedAttr = null;
		
		spainter = null;
		rpainter = null;
		tempLine = null;
		
		colorBar = null;
		
		super.dispose();
	}
	
	/**
	 * Order matters here: layers and attributes must exist before the plot models fill them, and
	 * setColorBar runs before setShotPlotModel and setReceiverPlotModel because color-mapped
	 * symbols call colorBar.getColor.
	 */
	private void init(int w, int h) {
		axisLabel=50;
		// The view area is the outer size less the axis label and word width on both sides, minus
		// a further 36 pixels across and 40 down.
		w=w-(this.axisLabel+this.wordWidth)*2-36;
		h=h-(this.axisLabel+this.wordWidth)*2-40;
		setViewSize(w, h);
		vLabelLocation = 2;
		
		initLayers();
		
		this._plotView.addMouseListener(this);
		this._plotView.addMouseMotionListener(this);
		
		float xMin = doc.headerData.minimumX;
		float xMax = doc.headerData.maximumX;
		float yMin = doc.headerData.minimumY;
		float yMax = doc.headerData.maximumY;
		
		if(plotParameters.isOriginalCoordinate == 2) {
			xMin = doc.headerData.minimumXX;
			xMax = doc.headerData.maximumXX;
			yMin = doc.headerData.minimumYY;
			yMax = doc.headerData.maximumYY;
		}
		
		// Pads each axis by 5% of its range on both sides, at least 1 unit: a range of 0..4000
		// becomes -200..4200, while a single point at 500 becomes 499..501.
		float xm = (xMax - xMin)*0.05f;
		float ym = (yMax - yMin)*0.05f;
		if(xm < 1.0f) xm = 1.0f;
		if(ym < 1.0f) ym = 1.0f;
		xMin = xMin - xm;
		xMax = xMax + xm;
		yMin = yMin - ym;
		yMax = yMax + ym;
		
		String vLabel = "Y Coordinate ";
		String hLabel = "X Coordinate ";
		// iunit 1 adds a metre suffix and 2 a foot suffix; any other value leaves the labels
		// without a unit.
		if(doc.headerData.iunit == 1) {
			vLabel = vLabel + "(m)";
			hLabel = hLabel + "(m)";
		}
		else if(doc.headerData.iunit == 2) {
			vLabel = vLabel + "(ft)";
			hLabel = hLabel + "(ft)";
		}
		
		String title = getGeometryTitleName(plotParameters.shotColorIndex, plotParameters.receiverColorIndex, plotParameters.applyShotColor, plotParameters.applyReceiverColor);
				
		setColorBar();
		setMidpointPlotModel();
		setReceiverPlotModel();
		setShotPlotModel();
		// In 3D, current receivers are found through receiverMap; in 2D they come straight from
		// the trace receiver coordinates.
		if(FileNameManager.is3D) {
			setCurrentReceiverPlotModel();
		}
		else {
			setCurrentReceiverPlotModel2D();
		}
		setCurrentShotPlotModel();
		setKilledShotReceiverPlotModel();
		
		drawLineTraverse(doc.lineTraverseDoc.projectLine);
		
		buildView(xMin, yMin, xMax, yMax, vLabel, hLabel, title);
	}
	
	/**
	 * Repeats the padding used by init but keeps the existing labels and title.
	 */
	public void updateViewRange() {
		float xMin = doc.headerData.minimumX;
		float xMax = doc.headerData.maximumX;
		float yMin = doc.headerData.minimumY;
		float yMax = doc.headerData.maximumY;
		
		if(plotParameters.isOriginalCoordinate == 2) {
			xMin = doc.headerData.minimumXX;
			xMax = doc.headerData.maximumXX;
			yMin = doc.headerData.minimumYY;
			yMax = doc.headerData.maximumYY;
		}
		
		float xm = (xMax - xMin)*0.05f;
		float ym = (yMax - yMin)*0.05f;
		if(xm < 1.0f) xm = 1.0f;
		if(ym < 1.0f) ym = 1.0f;
		xMin = xMin - xm;
		xMax = xMax + xm;
		yMin = yMin - ym;
		yMax = yMax + ym;
		
		buildView(xMin, yMin, xMax, yMax);
	}
		
	/**
	 * The stacking order puts midpoints first and the highlight and traverse line last, ahead of
	 * all survey symbols.
	 */
	private void initLayers() {
		
		midpointLayer = new cgShapeListLayer();
		receiverLayer = new cgShapeListLayer();
		shotLayer = new cgShapeListLayer();
		currentShotLayer = new cgShapeListLayer();
		currentReceiverLayer = new cgShapeListLayer();
		lineTraverseLayer = new cgShapeListLayer();
		highLightLayer = new cgShapeListLayer();
		killedLayer = new cgShapeListLayer();
		
		this.addStackedLayer(midpointLayer);
		this.addStackedLayer(receiverLayer);
		this.addStackedLayer(shotLayer);
		this.addStackedLayer(currentReceiverLayer);
		this.addStackedLayer(currentShotLayer);
		this.addStackedLayer(killedLayer);
		
		this.addStackedLayer(highLightLayer);
		this.addStackedLayer(lineTraverseLayer);

		shotAttr = new cgGraphicAttribute();
		shotAttr.setLineColor(plotParameters.shotColor);
		shotAttr.setFillColor(plotParameters.shotColor);
		
		receiverAttr = new cgGraphicAttribute();
		receiverAttr.setLineColor(plotParameters.receiverColor);
		receiverAttr.setFillColor(plotParameters.receiverColor);
		
		midpointAttr = new cgGraphicAttribute();
		midpointAttr.setLineColor(plotParameters.midpointColor);
		midpointAttr.setFillColor(plotParameters.midpointColor);
		
		currentShotAttr = new cgGraphicAttribute();
		currentShotAttr.setLineColor(plotParameters.currentShotColor);
		currentShotAttr.setFillColor(plotParameters.currentShotColor);
		
		currentReceiverAttr = new cgGraphicAttribute();
		currentReceiverAttr.setLineColor(plotParameters.currentReceiverColor);
		currentReceiverAttr.setFillColor(plotParameters.currentReceiverColor);
		
		lineTraverseAttr = new cgGraphicAttribute();
		lineTraverseAttr.setLineColor(plotParameters.lineTraverseColor);
		lineTraverseAttr.setFillColor(plotParameters.lineTraverseColor);
		lineTraverseAttr.setLineWidth(plotParameters.lineTraverseThickness);
		
		highLightAttr = new cgGraphicAttribute();
		highLightAttr.setLineColor(plotParameters.highLightColor);
		highLightAttr.setFillColor(plotParameters.highLightColor);
		highLightAttr.setLineWidth(1.0f);
		
		killedAttr = new cgGraphicAttribute();
		killedAttr.setLineColor(plotParameters.killedColor);
		killedAttr.setFillColor(plotParameters.killedColor);

		tempAttr = new cgGraphicAttribute();
		// Style codes are passed as they are to the graphics library.
		tempAttr.setLineStyle(4); 
		tempAttr.setFillStyle(2);
		tempAttr.setLineColor(java.awt.Color.black);
		tempAttr.setLineWidth(2.0f);
		
		tempLine = new cgLine(0.0, 0.0, 0.0, 0.0);
		tempLine.setAttribute(tempAttr);
		
		spainter = new StarSymbolPainter();
		rpainter = new SquareSymbolPainter();
		
		// Hides the layers whose size is zero before any drawing.
		onOffLayers();
	}
	
	/**
	 * A size or thickness of zero only hides a layer; its shapes stay, so making the size nonzero
	 * again shows them with no rebuild.
	 */
	private void onOffLayers() {
		
		midpointLayer.setVisible(plotParameters.midpointSize != 0);
		receiverLayer.setVisible(plotParameters.receiverSize != 0);
		shotLayer.setVisible(plotParameters.shotSize != 0);
		
		currentShotLayer.setVisible(plotParameters.currentShotSize != 0);
		currentReceiverLayer.setVisible(plotParameters.currentReceiverSize != 0);
		
		lineTraverseLayer.setVisible(plotParameters.lineTraverseThickness != 0);
		
		highLightLayer.setVisible(plotParameters.highLightSize != 0);
		
		killedLayer.setVisible(plotParameters.killedSize != 0);
	}

	/**
	 * oks and okr are the applyShotColor and applyReceiverColor flags, where 0 means color mapping
	 * is on. With is = 2, oks = 0 and shotNames[2] = "A", the title starts "ShotA"; an index out
	 * of range, or a flag other than 0, leaves that part out, and trim drops the leading spaces
	 * when only the receiver part is present.
	 */
	private String getGeometryTitleName(int is, int ir, int oks, int okr) {
		
		String[] headers1 = doc.elementName.shotNames;
		String[] headers2 = doc.elementName.receiverNames;
		
		String name = "";
		
		if(oks == 0) {
			if(is >= 0 && is < headers1.length) {
				name = name + "Shot" + headers1[is];
			}
		}
		
		if(okr == 0) {
			if(ir >= 0 && ir < headers2.length) {
				name = name + "  Rec" + headers2[ir];
			}
		}
		return name.trim();
	}
	
	/**
	 * Shot and receiver values go into one min/max range, so both layers share a single color
	 * scale. When both indices are -1 nothing changes and colorBar keeps its old value, which may
	 * be null.
	 */
	public void setColorBar() {
		if (plotParameters.shotColorIndex == -1
				&& plotParameters.receiverColorIndex == -1)
			return;

		float min = Float.POSITIVE_INFINITY;
		float max = -Float.POSITIVE_INFINITY;

		if (plotParameters.shotColorIndex != -1) {
			int nShots = doc.getShotCount();
			for (int i = 0; i < nShots; i++) {
				GeomUniqueData shot = doc.shotData[i];
				// Values are fetched with the 1-based sequence number i + 1.
				float v = shot.getFloatValueS(plotParameters.shotColorIndex,
						i + 1);
				if (min > v)
					min = v;
				if (max < v)
					max = v;
			}
		}
		
		if (plotParameters.receiverColorIndex != -1) {
			int nReceiver = doc.getReceiverCount();
			for (int i = 0; i < nReceiver; i++) {
				GeomUniqueData receiver = doc.receiverData[i];
				float v = receiver.getFloatValueR(
						plotParameters.receiverColorIndex, i + 1);
				if (min > v)
					min = v;
				if (max < v)
					max = v;
			}
		}

		// Only the first call creates the bar and registers this plot as its listener; later calls
		// just move its range.
		if (colorBar == null) {
			colorBar = new ColorBarPlot("", 2, min, max);
			colorBar.addListener(this);
		} else
			colorBar.updateLabel(min, max);
	}
	
	/**
	 * Rebuilds one star per shot. A symbol gets its own attribute colored from the bar only when
	 * applyShotColor is 0 and an index is chosen; otherwise it gets the shared shotAttr, and
	 * symbolColorUpdate tells the two cases apart by that identity.
	 */
	public void setShotPlotModel() {
		
		shotLayer.removeAllShapes();
		
		int nShots = doc.getShotCount();
		if(nShots == 0) return;
		
		int size = plotParameters.shotSize;
		for (int i = 0; i < nShots; i++) {
			GeomUniqueData shot = doc.shotData[i];
			
			float x = shot.x;
			float y = shot.y;
			if(plotParameters.isOriginalCoordinate == 2) {
				x = shot.xx;
				y = shot.yy;
			}
			
			cgSymbol symbol = new cgSymbol(x,y,size,size,5,spainter,false,true);
					
			if(plotParameters.applyShotColor == 0 && plotParameters.shotColorIndex != -1) {
				float v = shot.getFloatValueS(plotParameters.shotColorIndex, i+1);
				Color c = this.colorBar.getColor(v);
				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(c);
				attr.setFillColor(c);				
				symbol.setAttribute(attr);
			}
			else {
				symbol.setAttribute(shotAttr); 
			}
			shotLayer.addShape(symbol);
		}
	}
	
	/**
	 * Same scheme as setShotPlotModel, with square receiver symbols and receiverAttr.
	 */
	public void setReceiverPlotModel() {
		
		receiverLayer.removeAllShapes();
		
		int nReceiver = doc.getReceiverCount();
		if(nReceiver == 0) return;
		
		int size = plotParameters.receiverSize;
		for (int i = 0; i < nReceiver; i++) {
			GeomUniqueData receiver = doc.receiverData[i];
			
			float x = receiver.x;
			float y = receiver.y;
			if(plotParameters.isOriginalCoordinate == 2) {
			    x = receiver.xx;
			    y = receiver.yy;
			}
			
			cgSymbol symbol = new cgSymbol(x,y,size,size,5,rpainter,false,true);
			
			if(plotParameters.applyReceiverColor == 0 && plotParameters.receiverColorIndex != -1) {
				float v = receiver.getFloatValueR(plotParameters.receiverColorIndex, i+1);
				Color c = this.colorBar.getColor(v);
				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(c);
				attr.setFillColor(c);				
				symbol.setAttribute(attr);
			}
			else {
				symbol.setAttribute(receiverAttr);
			}			
			receiverLayer.addShape(symbol);
		}
	}
	
	/**
	 * A midpoint is halfway between a shot and each receiver in its traces, loaded per shot with
	 * loadTraces(start, end). Many midpoints fall in one cell; the cell keeps the last one
	 * written, so the layer shows at most 400 x 400 points.
	 */
	private void setMidpointPlotModel() {
		
		midpointLayer.removeAllShapes();
		
		if(plotParameters.midpointSize == 0) return;
		
		int nShots = doc.getShotCount();
		if(nShots == 0) return;
		
		CircleSymbolPainter painter = new CircleSymbolPainter();
		int size = plotParameters.midpointSize;
		
		// midpoints are binned on an m x m grid, one symbol per occupied cell
		int m = 400;
		boolean[][] midpoint = new boolean[m][m];
		float[][] midx = new float[m][m];
		float[][] midy = new float[m][m];
		
		float xMin = doc.headerData.minimumX;
		float xMax = doc.headerData.maximumX;
		float yMin = doc.headerData.minimumY;
		float yMax = doc.headerData.maximumY;
		if(plotParameters.isOriginalCoordinate == 2) {
			xMin = doc.headerData.minimumXX;
			xMax = doc.headerData.maximumXX;
			yMin = doc.headerData.minimumYY;
			yMax = doc.headerData.maximumYY;
		}
		
		// Cell size comes from the header range of the plotted coordinates; for a range of 0..4000 each cell is 10 units
		// wide, and a midpoint at x = 200 lands in column 20. A zero range falls back to a cell
		// size of 1.
		float dx = (xMax - xMin)/m;
		float dy = (yMax - yMin)/m;
		if(dx==0.0f) dx = 1.0f;
		if(dy==0.0f) dy = 1.0f;
		
		float sx = 0.0f;
		float sy = 0.0f;
		float rx = 0.0f;
		float ry = 0.0f;
		
		try {	
			for (int i = 0; i < nShots; i++) {
				GeomUniqueData shot = doc.shotData[i];			
				
				sx = shot.x;
				sy = shot.y;
				if(plotParameters.isOriginalCoordinate == 2) {
					sx = shot.xx;
					sy = shot.yy;
				}
				
				GeomTraceData[] traces = doc.loadTraces(shot.start, shot.end);
				int nt = traces.length;
				for(int it=0; it<nt; it++) {
					Integer irObj = doc.receiverMap.get(traces[it].receiverID);
					// Traces whose receiver ID is not in receiverMap add no midpoint.
					if(irObj == null) continue;
					int ir = irObj.intValue();
					if(plotParameters.isOriginalCoordinate == 1) {
					    rx = doc.receiverData[ir].x;
					    ry = doc.receiverData[ir].y;
					}
					else {
						rx = doc.receiverData[ir].xx;
						ry = doc.receiverData[ir].yy;
					}
					
					float x = (sx + rx)/2;
					float y = (sy + ry)/2;
					// The upper clamp keeps points on the maximum edge in range: x = xMax gives
					// (xMax - xMin)/dx = 400, stored in cell 399.
					int ix = Math.min(m - 1, (int)((x - xMin)/dx));
					int iy = Math.min(m - 1, (int)((y - yMin)/dy));
					
					midpoint[ix][iy] = true;
					midx[ix][iy] = x;
					midy[ix][iy] = y;
				}
			}
			
			// Occupied cells are counted first so the arrays handed to cgPolysymbol have exactly n
			// entries.
			int n = 0;
			for(int ix=0; ix<m; ix++) {
				for(int iy=0; iy<m; iy++) {
					if(midpoint[ix][iy]) {
						n++;
					}
				}
			}
			
			double[] xx = new double[n];
			double[] yy = new double[n];
			n = 0;
			for(int ix=0; ix<m; ix++) {
				for(int iy=0; iy<m; iy++) {
					if(midpoint[ix][iy]) {
						xx[n] = midx[ix][iy];
						yy[n] = midy[ix][iy];
						n++;
					}
				}
			}
			
			cgPolysymbol symbol = new cgPolysymbol(xx,yy,n,size,size,5,painter,false,true);
			symbol.setAttribute(midpointAttr);
			midpointLayer.addShape(symbol);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The status bar is cleared whether or not the build succeeded.
		statusBar.setText("");
		statusBar.setProgressValue(0);
	}
	
	/**
	 * Draws one star per distinct shotID among the current traces; shotTable only records which
	 * IDs are already drawn, and its stored trace index is not read.
	 */
	public void setCurrentShotPlotModel() {
		
		currentShotLayer.removeAllShapes();
		
		int nt = doc.getTraceCount();
		if(nt == 0 || doc.getShotCount() == 0)  return;
		
		// Without shotMap no shot can be found, so the layer stays empty.
		if(doc.shotMap == null) return;
		
		int size = plotParameters.currentShotSize;
		
		HashMap<Integer, Integer> shotTable = new HashMap<Integer, Integer>();
		
		float sx = 0.0f;
		float sy = 0.0f;
		
		for(int i=0; i<nt; i++) {
			GeomTraceData trace = doc.traceData[i];
			if(!shotTable.containsKey(trace.shotID)) {
				Integer ir = doc.shotMap.get(trace.shotID);
				if(ir != null) {		
					
					if(plotParameters.isOriginalCoordinate == 1) {
						sx = doc.shotData[ir.intValue()].x;
						sy = doc.shotData[ir.intValue()].y;
					}
					else {
						sx = doc.shotData[ir.intValue()].xx;
						sy = doc.shotData[ir.intValue()].yy;
					}
								
					cgSymbol symbol = new cgSymbol(sx,sy,size,size,5,spainter,false,true);
					symbol.setAttribute(currentShotAttr);
					currentShotLayer.addShape(symbol);
					
					shotTable.put(trace.shotID, i);
				}
			}
		}	
	}
	
	/**
	 * 2D variant: receiver positions come from the trace records themselves, one square per trace,
	 * with repeats kept.
	 */
	public void setCurrentReceiverPlotModel2D() {
		
		currentReceiverLayer.removeAllShapes();
		
		int nt = doc.getTraceCount();
		if(nt == 0 || doc.getShotCount() == 0) {
			return;
		}
		
		int size = plotParameters.currentReceiverSize;
			
		// For any value other than 1, the receiver coordinates are first projected onto the
		// traverse line when one exists.
		if(plotParameters.isOriginalCoordinate != 1) {
			
			float[][] projectLine = doc.lineTraverseDoc.projectLine;
			
			float[] xx = new float[nt];
			float[] yy = new float[nt];
			
			for(int i=0; i<nt; i++) {
	    		
	    		GeomTraceData trace = doc.traceData[i];
	    		xx[i] = trace.receiverX;
	    		yy[i] = trace.receiverY;
	    	}
			
			if(projectLine != null) {
				LineTraverse lineTraverse = new LineTraverse(projectLine);
				for(int i=0; i<nt; i++) {
		    		
					// geom_to_line leaves its result in xout and yout, which are read right after
					// each call.
					lineTraverse.geom_to_line(xx[i], yy[i]);
					xx[i] = lineTraverse.xout;
					yy[i] = lineTraverse.yout;
		    	}
				
				lineTraverse.dispose();
				lineTraverse = null;
			}
			
			for(int i=0; i<nt; i++) {
				
				cgSymbol symbol = new cgSymbol(xx[i],yy[i],size,size,5,rpainter,false,true);
				symbol.setAttribute(currentReceiverAttr);
				currentReceiverLayer.addShape(symbol);
			}
		}
		else {
			float rx = 0.0f;
			float ry = 0.0f;
			
			for(int i=0; i<nt; i++) {
				
				GeomTraceData trace = doc.traceData[i];
				rx = trace.receiverX;
				ry = trace.receiverY;
				cgSymbol symbol = new cgSymbol(rx,ry,size,size,5,rpainter,false,true);
				symbol.setAttribute(currentReceiverAttr);
				currentReceiverLayer.addShape(symbol);
			}
		}
	}
	
	/**
	 * 3D variant: receivers are found by ID in receiverMap and drawn at their stored position; a
	 * receiver shared by several traces is drawn once per trace.
	 */
	public void setCurrentReceiverPlotModel() {
		
		currentReceiverLayer.removeAllShapes();
		
		int nt = doc.getTraceCount();
		if(nt == 0 || doc.getShotCount() == 0)  return;
		
		int size = plotParameters.currentReceiverSize;
		
		float rx = 0.0f;
		float ry = 0.0f;
		for(int i=0; i<nt; i++) {
			GeomTraceData trace = doc.traceData[i];
			Integer ir = doc.receiverMap.get(trace.receiverID);
			if(ir != null) {
				if(plotParameters.isOriginalCoordinate == 1) {
				    rx = doc.receiverData[ir.intValue()].x;
				    ry = doc.receiverData[ir.intValue()].y;
				}
				else {
					rx = doc.receiverData[ir.intValue()].xx;
					ry = doc.receiverData[ir.intValue()].yy;
				}
				
				cgSymbol symbol = new cgSymbol(rx,ry,size,size,5,rpainter,false,true);
				symbol.setAttribute(currentReceiverAttr);
				currentReceiverLayer.addShape(symbol);
			}
		}
	}
	
	/**
	 * Marks each receiver (square) and shot (star) whose kill flag is nonzero, all with
	 * killedAttr. Receivers are added before shots.
	 */
	public void setKilledShotReceiverPlotModel() {
		killedLayer.removeAllShapes();
		
		int size = plotParameters.killedSize;
		
		int nReceiver = doc.getReceiverCount();
		if(nReceiver > 0) {
			for (int i = 0; i < nReceiver; i++) {
				GeomUniqueData receiver = doc.receiverData[i];
				if(receiver.kill != 0) {
					float x = receiver.x;
					float y = receiver.y;
					
					if(plotParameters.isOriginalCoordinate == 2) {
						x = receiver.xx;
						y = receiver.yy;
					}
					
					cgSymbol symbol = new cgSymbol(x,y,size,size,5,rpainter,false,true);
					symbol.setAttribute(killedAttr);
					killedLayer.addShape(symbol);
				}
			}
		}
		
		int nShots = doc.getShotCount();
		if(nShots > 0) {
			for (int i = 0; i < nShots; i++) {
				GeomUniqueData shot = doc.shotData[i];
				if(shot.kill != 0) {
					float x = shot.x;
					float y = shot.y;
					
					if(plotParameters.isOriginalCoordinate == 2) {
						x = shot.xx;
						y = shot.yy;
					}
					
					cgSymbol symbol = new cgSymbol(x,y,size,size,5,spainter,false,true);
					symbol.setAttribute(killedAttr);
					killedLayer.addShape(symbol);
				}
			}
		}
	}
	
	public void clearHighLight() {
		highLightLayer.removeAllShapes();
	}
	
	/**
	 * seq is the 1-based table row. sr34 == 3 selects a shot and any other value a receiver; -1 in
	 * either argument only clears the highlight.
	 */
	public void setHighLightRowPlotModel(int seq, int sr34) {
		highLightLayer.removeAllShapes();		
		if(seq == -1 || sr34 == -1) return;
		
		float x = 0.0f;
		float y = 0.0f;
		if(sr34 == 3) {
			int is = seq - 1;
			GeomUniqueData s = doc.shotData[is];
			if(plotParameters.isOriginalCoordinate == 1) {
			    x = s.x;
			    y = s.y;
			}
			else {
				x = s.xx;
				y = s.yy;
			}
		}
		else {
			int ir = seq - 1;
			GeomUniqueData r = doc.receiverData[ir];
			if(plotParameters.isOriginalCoordinate == 1) {
			    x = r.x;
			    y = r.y;
			}
			else {
				x = r.xx;
				y = r.yy;
			}
		}

		int size = plotParameters.highLightSize;
		cgSymbol symbol = new cgSymbol(x,y,size,size,5,spainter,false,true);
		symbol.setAttribute(highLightAttr);
		highLightLayer.addShape(symbol);
	}
	
	/**
	 * Returns the item nearest (x, y) by squared distance, but only within a box of 1/50 of the
	 * current view range on each axis; with a view 5000 units wide, points more than 100 units
	 * away in x never match. On a tie the first item found is kept.
	 */
	private GeomUniqueData findData(GeomUniqueData[] gData, float x, float y) {
		
		if(gData == null) return null;
		
		int nShots = gData.length;
		if(nShots == 0) return null;
		
		GeomUniqueData data = null;
		float dmin = Float.POSITIVE_INFINITY;
		
		float dx = (_xMax - _xMin)/50.0f;
		float dy = (_zMax - _zMin)/50.0f;
		
		for (int i = 0; i < nShots; i++) {
			GeomUniqueData shot = gData[i];
			
			float sx = shot.x;
			float sy = shot.y;
			if(plotParameters.isOriginalCoordinate == 2) {
				sx = shot.xx;
				sy = shot.yy;
			}
			if(Math.abs(sx-x) < dx && Math.abs(sy-y) < dy) {
				float d = (sx-x)*(sx-x)+(sy-y)*(sy-y);
				if(dmin > d) {
					dmin = d;
					data = shot;
				}
			}
		}
		return data;
	}
	
	/**
	 * Turning off color mapping (apply flag 1) also clears its index, so setColorBar and the title
	 * see the change. Only the first shape of a layer is checked, because each rebuild gives every
	 * symbol in the layer the same kind of attribute.
	 */
	public void symbolColorUpdate() {
			
		if (plotParameters.applyShotColor == 1)
			plotParameters.shotColorIndex = -1;
		if (plotParameters.applyReceiverColor == 1)
			plotParameters.receiverColorIndex = -1;
		
		setColorBar();
		
		updateTitle();
	
		shotAttr.setLineColor(plotParameters.shotColor);
		shotAttr.setFillColor(plotParameters.shotColor);
		if ((plotParameters.applyShotColor == 1)
				|| (plotParameters.shotColorIndex == -1)) {
			int n = shotLayer.getTotalShapes();
			if(n > 0) {
			    cgSymbol symbol = (cgSymbol)shotLayer.getShape(0);
			    cgGraphicAttribute arrt = (cgGraphicAttribute)symbol.getAttribute();
			    // Switching from mapped to plain colors points every symbol back at the shared
			    // attribute, which now holds the new color.
			    if(arrt != shotAttr) {
			    	for(int i=0; i<n; i++) {
				    	symbol = (cgSymbol)shotLayer.getShape(i);
				    	symbol.setAttribute(shotAttr);
				    }
			    }
			}
		}
		else {
			int n = shotLayer.getTotalShapes();
			if(n > 0) {		 
			    cgSymbol symbol = (cgSymbol)shotLayer.getShape(0);
			    cgGraphicAttribute arrt = (cgGraphicAttribute)symbol.getAttribute();
			    // Switching from plain to mapped colors needs a full rebuild, because each mapped
			    // symbol needs its own attribute.
			    if(arrt == shotAttr) {
			    	setShotPlotModel();
			    }
			}
		}

		receiverAttr.setLineColor(plotParameters.receiverColor);
		receiverAttr.setFillColor(plotParameters.receiverColor);
		if ((plotParameters.applyReceiverColor == 1)
				|| (plotParameters.receiverColorIndex == -1)) {
			int n = receiverLayer.getTotalShapes();
			if(n > 0) {
		        cgSymbol symbol = (cgSymbol)receiverLayer.getShape(0);
		        cgGraphicAttribute arrt = (cgGraphicAttribute)symbol.getAttribute();
		        if(arrt != receiverAttr) {
		        	for(int i=0; i<n; i++) {
			        	symbol = (cgSymbol)receiverLayer.getShape(i);
			        	symbol.setAttribute(receiverAttr);
			        }
		        }
			}
		}
		else {
			int n = receiverLayer.getTotalShapes();
			if(n > 0) {
			    cgSymbol symbol = (cgSymbol)receiverLayer.getShape(0);
			    cgGraphicAttribute arrt = (cgGraphicAttribute)symbol.getAttribute();
			    if(arrt == receiverAttr) {
			    	setReceiverPlotModel();
			    }
			}
		}
		
		// The remaining layers always use their shared attributes, so updating those in place
		// recolors them.
		midpointAttr.setLineColor(plotParameters.midpointColor);
		midpointAttr.setFillColor(plotParameters.midpointColor);
		
		currentShotAttr.setLineColor(plotParameters.currentShotColor);
		currentShotAttr.setFillColor(plotParameters.currentShotColor);
		
		currentReceiverAttr.setLineColor(plotParameters.currentReceiverColor);
		currentReceiverAttr.setFillColor(plotParameters.currentReceiverColor);
		
		lineTraverseAttr.setLineColor(plotParameters.lineTraverseColor);
		lineTraverseAttr.setFillColor(plotParameters.lineTraverseColor);
		
		highLightAttr.setLineColor(plotParameters.highLightColor);
		highLightAttr.setFillColor(plotParameters.highLightColor);
		
		killedAttr.setLineColor(plotParameters.killedColor);
		killedAttr.setFillColor(plotParameters.killedColor);
		
		onOffLayers();
	
		// Marks the view dirty and repaints so the changed attributes are drawn.
		_plotView.setDirtyMark(true);
		_plotView.invalidate();
		_plotView.repaint();
		repaint();
	}
	
	public void updateTitle() {
		updateTitle(getGeometryTitleName(plotParameters.shotColorIndex, plotParameters.receiverColorIndex, plotParameters.applyShotColor, plotParameters.applyReceiverColor));
	}
	
	/**
	 * The midpoint layer is rebuilt when empty, because setMidpointPlotModel builds nothing while
	 * the size is 0, so raising the size from 0 needs a fresh build.
	 */
	public void symbolSizeUpdate() {
		symbolSizeUpdate(shotLayer,plotParameters.shotSize);	
		symbolSizeUpdate(receiverLayer,plotParameters.receiverSize);
		if(midpointLayer.getTotalShapes() == 0) {
			setMidpointPlotModel();
		}
		else {
		    symbolSizeUpdate(midpointLayer,plotParameters.midpointSize);
		}
		symbolSizeUpdate(currentShotLayer,plotParameters.currentShotSize);		
		symbolSizeUpdate(currentReceiverLayer,plotParameters.currentReceiverSize);
		symbolSizeUpdate(highLightLayer,plotParameters.highLightSize);
		symbolSizeUpdate(killedLayer,plotParameters.killedSize);
		
		onOffLayers();
		
		_plotView.setDirtyMark(true);
		_plotView.invalidate();
		_plotView.repaint();
		repaint();
	}
	
	/**
	 * Compares the first symbol's size, truncated to int, with the target and resizes all shapes
	 * when either side differs; every symbol in a layer is built with one size.
	 */
	private void symbolSizeUpdate(cgShapeListLayer layer, int size) {
		
		int n = layer.getTotalShapes();
		if(n > 0) {
		    cgSymbol symbol = (cgSymbol)layer.getShape(0);
		    if(size != (int)symbol.getWidth() || size != (int)symbol.getHeight()) {
		    	for(int i=0; i<n; i++) {
			        symbol = (cgSymbol)layer.getShape(i);
			        symbol.setSize(size, size);
			    }
		    }
		}
	}
	
	/**
	 * Draws the traverse polyline plus an arrow on its last segment, pointing from the last point
	 * back toward the one before it. Nothing is drawn in xx/yy mode (2), and the arrow reads
	 * projectLine[np-2], so the line needs at least two points.
	 */
	public void drawLineTraverse(float[][] projectLine) {
		lineTraverseLayer.removeAllShapes();
			
		if(plotParameters.isOriginalCoordinate == 2) return;
		if(projectLine == null) return;
		
		int np = projectLine.length;
		
		double[] xx = new double[np];
		double[] yy = new double[np];
		
		for(int i=0; i<np; i++) {
			xx[i] = projectLine[i][0];
			yy[i] = projectLine[i][1];
		}
		
		cgPolyline line = new cgPolyline(np, xx, yy);
		line.setAttribute(lineTraverseAttr);
		lineTraverseLayer.addShape(line);
		
		cgArrow arrow = new cgArrow(projectLine[np-1][0], projectLine[np-1][1],
									projectLine[np-2][0], projectLine[np-2][1],
									5, 60, 30, 104, 202);
	    arrow.setAttribute(lineTraverseAttr);
	    lineTraverseLayer.addShape(arrow);
		
		repaint();
	}
	
	/**
	 * Empties the scratch layer and drops shotSymbol, which ends any shot relocation in progress.
	 */
	public void clearTempLine() {
		_layer.removeAllShapes();
		_layer.invalidateLayer();
		shotSymbol = null;
	}
	
	/**
	 * Replaces the scratch layer's contents: one point is drawn as a dot of size 1, and two or
	 * more as a polyline through all the points.
	 */
	public void drawPoints(ArrayList<Point> points) {
		_layer.removeAllShapes();
		
		if(points == null) return;
		int np = points.size();
		if(np == 0) return;
		else if(np == 1) {
			Point p = points.get(0);
			DotSymbolPainter painter = new DotSymbolPainter();
			cgSymbol symbol = new cgSymbol(p.x, p.y, 1.0, 1.0, 5, painter, false, true);
			symbol.setAttribute(tempAttr);
			_layer.addShape(symbol);
		}
		else {
			double[] xx = new double[np];
			double[] yy = new double[np];
			
			for(int i=0; i<np; i++) {
				Point p = points.get(i);
				xx[i] = p.x;
				yy[i] = p.y;
			}
			
			cgPolyline line = new cgPolyline(np, xx, yy);
			line.setAttribute(tempAttr);
			_layer.addShape(line);
		}
		
		repaint();
	}
	
	/**
	 * Rubber band from the last traverse point to the cursor; with no points yet nothing is drawn.
	 */
	private void drawTempLine(float x, float y) {
		
		ArrayList points = doc.lineTraverseDoc.points;
		
		if(points == null || points.size() == 0) return;
		
		Point p = (Point)points.get(points.size()-1);
		
		if(!_layer.containsShape(tempLine)) 
			_layer.addShape(tempLine);
		
		tempLine.setLine(p.x, p.y, x, y);
		
		repaint();
	}
	
	/**
	 * Rubber band between two given points, used while a geometry dialog drag is active.
	 */
	private void drawTempLine(float x1, float y1, float x2, float y2) {
		
		if(!_layer.containsShape(tempLine)) {
			_layer.addShape(tempLine);
		}
		
		tempLine.setLine(x1, y1, x2, y2);
		
		repaint();
	}
	
	/**
	 * A right click (finished) asks lineTraverseDoc to build the line and, only if that succeeds,
	 * draws and saves it; either way the scratch graphics are cleared. Any other click adds a
	 * point and redraws all points.
	 */
	private void addPoint(float x, float y, boolean finished) {
		if(finished) {
			if(doc.lineTraverseDoc.buildLineFromPoints()) {
				clearTempLine();
				drawLineTraverse(doc.lineTraverseDoc.projectLine);
				doc.lineTraverseDoc.saveProjectLine(true);
			}
			else 
				clearTempLine();
		}
		else {
			doc.lineTraverseDoc.addPoint(x, y);
			drawPoints(doc.lineTraverseDoc.points);
			
			this.requestFocus();
		}
	}
	
	/**
	 * A thickness of 0 hides the traverse layer through onOffLayers.
	 */
	public void lineAttributeUpdate() { 
		
		lineTraverseAttr.setLineColor(plotParameters.lineTraverseColor);
		lineTraverseAttr.setFillColor(plotParameters.lineTraverseColor);
		lineTraverseAttr.setLineWidth(plotParameters.lineTraverseThickness);
		
		onOffLayers();
		
		_plotView.setDirtyMark(true);
		_plotView.invalidate();
		_plotView.repaint();
		repaint();
	}
	
	/**
	 * Fires HighLightTableRow with int[2] {shot id, receiver id}, where Integer.MAX_VALUE stands
	 * for a side with no match; when both are null nothing fires.
	 */
	private void findShotReceiver(GeomUniqueData shot, GeomUniqueData receiver) {
		
		if(shot != null || receiver != null) {
			int[] data = new int[2];
			
			if(shot != null) {
				data[0] = shot.id;
			}
			else {
				data[0] = Integer.MAX_VALUE;
			}
			
			if(receiver != null) {
				data[1] = receiver.id;
			}
			else {
				data[1] = Integer.MAX_VALUE;
			}
			
			firePropertyChange("HighLightTableRow",null,data);
		}
	}
	
	/**
	 * Returns the latest relocation, or null before the first one.
	 */
	public RelocateShot getRelocateShot() {
		return mShot;
	}
	
	//type
	//1=disp table shot1
	//2=moving shot2
	//3=save shot 3
	//4=disp table shot2
	private void movingShot(float x, float y, int type) {
		// A pick starts a relocation only when none is in progress. Type 4 picks the shot nearest
		// the first current-shot symbol, and type 1 the shot nearest the click; in both cases the
		// drag symbol is placed at the click point.
		if(type == 1 || type == 4) {
		    if(shotSymbol == null) {
		    	if(type == 4) {
		    		if(currentShotLayer.getTotalShapes() == 0)
		    			shotData = null;
		    		else {
		    			cgSymbol symbol = (cgSymbol)currentShotLayer.getShape(0);
		    			float x0 = (float)symbol.getAnchorX();
		    			float y0 = (float)symbol.getAnchorY();
		    			shotData = this.findData(doc.shotData, x0, y0);
		    		}
		    	}
		    	else
		    		shotData = findData(doc.shotData, x, y);
		    	
			    if(shotData == null) return;
			    mShot = new RelocateShot(shotData.id, x, y);
			    int size = plotParameters.highLightSize;
			    shotSymbol = new cgSymbol(x,y,size,size,5,spainter,false,true);
			    shotSymbol.setAttribute(highLightAttr);
			    _layer.addShape(shotSymbol);
			    findShotReceiver(shotData, null);
			    firePropertyChange("SetShotSegyTrace",null,mShot);
		    }
		    else {
		    	return;
		    }
		}
		else if(type == 2) {
			// Moves the drag symbol and reports the new coordinates at every drag step.
			if(shotSymbol == null || mShot == null) return;
			
			shotSymbol.setAnchor(x, y);
			mShot.shotx = x;
			mShot.shoty = y;
			
			firePropertyChange("UpdateShotCoordinate",null,mShot);		
		}
		else if(type == 3) {
			
			// The save asks for confirmation, but the drag graphics and highlight are cleared
			// whether or not the user agrees.
			if(shotSymbol == null) return;
			
			saveShotCoordinate();
						
			clearTempLine();
			
			clearHighLight();
			findShotReceiver(shotData, null);
			
			firePropertyChange("ClearShotTime",null," ");
		}
	}
	
	/**
	 * Writes the new position into x/y when isOriginalCoordinate is 1 and into xx/yy otherwise,
	 * rebuilds the shot layer, then fires SaveShotCoordinate.
	 */
	private void saveShotCoordinate() {
		
		int reply = JOptionPane.showConfirmDialog(doc.frame, 
				  "Are you sure you want to save shot coordinate ?","Confirm", 
				  JOptionPane.YES_NO_OPTION);
		
		if(reply != JOptionPane.YES_OPTION) return;
		
		if(plotParameters.isOriginalCoordinate == 1) {
			shotData.x = mShot.shotx;
			shotData.y = mShot.shoty;
		}
		else {
			shotData.xx = mShot.shotx;
			shotData.yy = mShot.shoty;
		}
		
		setShotPlotModel();
		
		firePropertyChange("SaveShotCoordinate",null,mShot);
	}
	
	/**
	 * Colors each current receiver by (traveltime - shottime) * 1000, with negative travel times
	 * treated as 0; traveltime 1.25 and shottime 1.2 give 50. It uses a local color bar that no
	 * listener is registered on.
	 */
	public void drawTimeDiffColors() {
		int nt = doc.getTraceCount();
		if(nt == 0 || doc.getShotCount() == 0)  return;
			
		float min = Float.POSITIVE_INFINITY;
		float max = -Float.POSITIVE_INFINITY;
		
		for(int i=0; i<nt; i++) {
			GeomTraceData trace = doc.traceData[i];
			float time = trace.traveltime;
			if(time < 0.0f) time = 0.0f;
				
			float v = (time - trace.shottime) * 1000.0f;
			if(min > v) min = v;
			if(max < v) max = v;
		}
		
		// A range under 0.1 draws nothing and leaves the scratch layer as it was.
		if(min == Float.POSITIVE_INFINITY 
			|| max == -Float.POSITIVE_INFINITY 
			|| (Math.abs(min-max)<0.1f) ) {
			return;
		}
		
		ColorBarPlot colorBar = new ColorBarPlot("", 2, min, max);
		
		int size = plotParameters.currentReceiverSize;
		float rx=0.0f;
		float ry=0.0f;
		Color c = null;
		
		// Clearing _layer also removes the drag symbol, so shotSymbol is added back after the
		// receivers.
		_layer.removeAllShapes();
		for(int i=0; i<nt; i++) {
			GeomTraceData trace = doc.traceData[i];
			Integer irObj = doc.receiverMap.get(trace.receiverID);
			if(irObj == null) continue;
			int ir = irObj.intValue();
			if(plotParameters.isOriginalCoordinate == 1) {
			    rx = doc.receiverData[ir].x;
			    ry = doc.receiverData[ir].y;
			}
			else {
				rx = doc.receiverData[ir].xx;
				ry = doc.receiverData[ir].yy;
			}
					
			float time = trace.traveltime;
			if(time < 0.0f) time = 0.0f;
			float v = (time - trace.shottime) * 1000.0f;
			c = colorBar.getColor(v);
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setLineColor(c);
			attr.setFillColor(c);
			
			cgSymbol symbol = new cgSymbol(rx,ry,size,size,5,rpainter,false,true);
			symbol.setAttribute(attr);
			_layer.addShape(symbol);
		}
		_layer.addShape(shotSymbol);
	}
	
	//type=1 shot
	//type=2 receiver
	//type=3 shot&receiver
	private void setKillFlag(float x1, float y1, float x2, float y2, int type) {
		
		// Sorts the corners so the rectangle can be dragged in any direction.
		if(x1 > x2) {
			float temp = x1;
			x1 = x2;
			x2 = temp;
		}
		
		if(y1 > y2) {
			float temp = y1;
			y1 = y2;
			y2 = temp;
		}
				
		boolean ok = false;
		// Types 1 and 2 kill (flag 1) the shots or the receivers; type 3 restores (flag 0) both.
		if(type == 1) {
			ok = setKillFlag(x1, y1, x2, y2, doc.shotData, 1);
		}
		else if(type == 2) {
			ok = setKillFlag(x1, y1, x2, y2, doc.receiverData, 1);
		}
		else if(type == 3) {
			boolean ok1 = setKillFlag(x1, y1, x2, y2, doc.shotData, 0);
			boolean ok2 = setKillFlag(x1, y1, x2, y2, doc.receiverData, 0);
			ok = ok1 || ok2;
		}
		
		// Redraws and notifies only when at least one flag actually changed.
		if(!ok) return;
		
		setKilledShotReceiverPlotModel();
		
		firePropertyChange("KillShotReceiverUpdate",null,(Integer)type);
	}
	
	/**
	 * Bounds are inclusive, and only items whose flag differs are counted as changed.
	 */
	private boolean setKillFlag(float x1, float y1, float x2, float y2, GeomUniqueData[] data, int flag) {
		
		boolean ok = false;
		float x = 0.0f;
		float y = 0.0f;
		
		int n = data.length;
		for(int i=0; i<n; i++) {

			if(plotParameters.isOriginalCoordinate == 1) {
				x = data[i].x;
				y = data[i].y;
			}
			else {
				x = data[i].xx;
				y = data[i].yy;
			}
			if(x1 <= x && x <= x2 && y1 <= y && y <= y2) {
				if(data[i].kill != flag) {
					data[i].kill = flag;
					ok = true;
				}
			}
		}
		
		return ok;
	}
	
	public void mouseMoved(MouseEvent me) {
		if(statusBar == null) return;
		
		float xV=getModelX(me);
		float yV=getModelZ(me);
		GeomUniqueData shot = findData(doc.shotData, xV, yV);
		GeomUniqueData receiver = findData(doc.receiverData, xV, yV);
		
		String msg = "Mouse pointer at (" + xV + " , " + yV + ")";
		if(shot != null) msg = msg + "    shotID " + shot.id;
		if(receiver != null) msg = msg + "    receiverID " + receiver.id;	
		statusBar.setText(msg);
		
		// In traverse mode (3), the rubber band follows the cursor.
		if(geomButtons.getToggleButtonType() == 3) {
			this.drawTempLine(xV, yV);
		}
		
	}

	public void mouseClicked(MouseEvent me) {
		
		// The exact mask match means a right click with a modifier key held does not fit the view.
		if(geomButtons.getToggleButtonType() == 1 
				&& me.getModifiers() == InputEvent.BUTTON3_MASK) {
			this.fitViewm(true);
		}
	}
	
	public void mousePressed(MouseEvent me) {
		
		float xV=getModelX(me);
		float yV=getModelZ(me);
		// An open geometry dialog in x/y mode takes priority over every toggle mode: the press
		// becomes the start point the dialog receives.
		if(plotParameters.srGeometryDialog != null &&
				plotParameters.isOriginalCoordinate == 1) {
			recX0 = xV;
			recY0 = yV;
			plotParameters.srGeometryDialog.setData(recX0, recY0);
			return;
		}
		
		// Modes: 1 zoom rectangle, 2 pick a shot and receiver, 3 traverse point, 4 shot
		// relocation, 5 kill rectangle.
		if(geomButtons.getToggleButtonType() == 1) {
			initRectangle(xV, yV);
		}
		else if(geomButtons.getToggleButtonType() == 3) {
			addPoint(xV, yV, me.getModifiers()==InputEvent.BUTTON3_MASK);
		}
		else if(geomButtons.getToggleButtonType() == 2) {
			GeomUniqueData shot = findData(doc.shotData, xV, yV);
			GeomUniqueData receiver = findData(doc.receiverData, xV, yV);
			findShotReceiver(shot, receiver);
		}
		else if(geomButtons.getToggleButtonType() == 4) {
			// Since getModifiers must equal BUTTON3_MASK exactly, a right click with Ctrl held
			// fails that test and goes to the Ctrl branch as type 4.
			if(me.getModifiers() == InputEvent.BUTTON3_MASK) movingShot(xV, yV, 3);
			else if(me.isControlDown()) movingShot(xV, yV, 4);
			else movingShot(xV, yV, 1);
		}
		else if(geomButtons.getToggleButtonType() == 5) {
			initRectangle(xV, yV);
		}
	}
	
	public void mouseDragged(MouseEvent me) {
		float xV=getModelX(me);
		float yV=getModelZ(me);
		// While the dialog is active, a drag draws a line from the pressed point and sends both
		// ends to the dialog.
		if(plotParameters.srGeometryDialog != null &&
				plotParameters.isOriginalCoordinate == 1) {
			this.drawTempLine(recX0, recY0, xV, yV);
			plotParameters.srGeometryDialog.setData(recX0, recY0, xV, yV);
			return;
		}
		if(geomButtons.getToggleButtonType() == 1) {
			drawRectangle(xV, yV);
		}
		else if(geomButtons.getToggleButtonType() == 4) {
			movingShot(xV, yV, 2);
		}
		else if(geomButtons.getToggleButtonType() == 5) {
			drawRectangle(xV, yV);
		}
	}
	
	public void mouseReleased(MouseEvent me) {
		if(plotParameters.srGeometryDialog != null &&
				plotParameters.isOriginalCoordinate == 1) {
			this.clearTempLine();
		}
		else if(geomButtons.getToggleButtonType() == 1) {
			float xV=getModelX(me);
			float yV=getModelZ(me);
			scaleRectangle(xV, yV);
		}
		else if(geomButtons.getToggleButtonType() == 5) {
			// The end of the drag picks the kill action by button: left kills shots, middle kills
			// receivers, right restores both. recX0 and recY0 serve as the other corner.
			clearRectangle();
			
			float xV=getModelX(me);
			float yV=getModelZ(me);
			
			if(me.getModifiers() == InputEvent.BUTTON1_MASK)
				setKillFlag(recX0, recY0, xV, yV, 1);
			else if(me.getModifiers() == InputEvent.BUTTON2_MASK)
				setKillFlag(recX0, recY0, xV, yV, 2);
			else if(me.getModifiers() == InputEvent.BUTTON3_MASK)
				setKillFlag(recX0, recY0, xV, yV, 3);
		}
	}

	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me) {
		if(statusBar != null) statusBar.setText("");
	}

	/**
	 * Rebuilds only the layers whose color index is set; setShotPlotModel and setReceiverPlotModel
	 * still check the apply flags themselves.
	 */
	public void colorBarChanged() {
		if(plotParameters.shotColorIndex != -1)	   
			setShotPlotModel();
		if(plotParameters.receiverColorIndex != -1) 
			setReceiverPlotModel();
	}
}
