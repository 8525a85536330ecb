/*
 * Draws a map of the geometry in app.doc as stacked plot layers: shot, receiver and midpoint
 * symbol sets built by ShotRecSymbol with kinds 1, 2 and 3, grid lines taken from the cell edge
 * arrays, and a colour image of cell data drawn by CreateImage2. Sizes, colours and visibility all
 * come from app.parms, and the public update methods rebuild or resize layers and then mark the
 * view dirty so it redraws. Mouse handling branches on app.doc.mouseType: 1 zooms with a
 * rectangle, 2 draws an azimuth line from the press point, and 3 builds a measured polyline. That
 * polyline's vertices are kept in points and drawn on tempLayer.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage2;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

class GeometryMapPlot extends CommonPlot
	implements MouseListener, MouseMotionListener {
	private GeometryMapApp app;
	private StatusBar statusBar;

	/**
	 * Every layer is created in initLayers and is never replaced afterwards; rebuilding a layer
	 * only clears it and refills it.
	 */
	private cgShapeListLayer shotLayer;
	private cgShapeListLayer receiverLayer;
	private cgShapeListLayer midpointLayer;
	private cgShapeListLayer gridLineLayer;
	private cgShapeListLayer gridLayer;
	private cgShapeListLayer lineLayer;
	private cgShapeListLayer tempLayer;

	private cgGraphicAttribute shotAttr;
	private cgGraphicAttribute receiverAttr;
	private cgGraphicAttribute midpointAttr;
	private cgGraphicAttribute gridLineAttr;
	private cgGraphicAttribute lineAttr;
	private cgGraphicAttribute tempAttr;

	/**
	 * Both lines are created once and then moved with setLine, so each appears on tempLayer at
	 * most once.
	 */
	private cgLine tempLine;
	private cgLine angleLine;

	private StarSymbolPainter starPainter;
	private SquareSymbolPainter squarePainter;
	private CircleSymbolPainter circlePainter;
	/**
	 * Vertices clicked in mouseType 3, in click order; addPoint, setDistance and lineLength all
	 * read the last entry or walk the list in order.
	 */
	private ArrayList<float[]> points;

	/**
	This class creates a set of cgShapeListLayer for showing
	shots, receivers, midpoints, grid lines, grid induced color
	image, etc.
	 */
	GeometryMapPlot(GeometryMapApp app, StatusBar statusBar) {
		this.app = app;
		this.statusBar = statusBar;
		// The view size is the app window size less fixed margins. init must run before
		// setPlotModel and setCellModel, because those fill layers that initLayers creates.
		int W = app.getWidth() - 205;
		int H = app.getHeight() - 250;
		init(W, H);
		setPlotModel();
		setCellModel();
	}

	private void init(int W, int H) {
		initLayers();
		setViewSize(W, H);
		reverseModel(true);
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		points = new ArrayList<float[]>();
	}

	private void initLayers() {
		shotLayer = new cgShapeListLayer();
		receiverLayer = new cgShapeListLayer();
		midpointLayer = new cgShapeListLayer();
		gridLayer = new cgShapeListLayer();
		gridLineLayer = new cgShapeListLayer();
		lineLayer = new cgShapeListLayer();
		tempLayer = new cgShapeListLayer();
		// The five symbol and grid layers are stacked, while the line and temporary layers are
		// added with addLayer.
		addStackedLayer(gridLineLayer);
		addStackedLayer(gridLayer);
		addStackedLayer(midpointLayer);
		addStackedLayer(receiverLayer);
		addStackedLayer(shotLayer);
		addLayer(lineLayer);
		addLayer(tempLayer);

		shotAttr = new cgGraphicAttribute();
		shotAttr.setLineColor(app.parms.shotColor);
		shotAttr.setFillColor(app.parms.shotColor);
		receiverAttr = new cgGraphicAttribute();
		receiverAttr.setLineColor(app.parms.receiverColor);
		receiverAttr.setFillColor(app.parms.receiverColor);
		midpointAttr = new cgGraphicAttribute();
		midpointAttr.setLineColor(app.parms.midpointColor);
		midpointAttr.setFillColor(app.parms.midpointColor);
		gridLineAttr = new cgGraphicAttribute();
		gridLineAttr.setLineColor(app.parms.gridLineColor);
		gridLineAttr.setFillColor(app.parms.gridLineColor);
		gridLineAttr.setFillStyle(2);
		lineAttr = new cgGraphicAttribute();
		lineAttr.setLineColor(app.parms.lineColor);
		lineAttr.setFillColor(app.parms.lineColor);
		lineAttr.setLineWidth(app.parms.lineThickness);
		tempAttr = new cgGraphicAttribute();
		tempAttr.setLineStyle(4);
		tempAttr.setFillStyle(2);
		tempAttr.setLineColor(Color.black);
		tempAttr.setLineWidth(2.0f);
		// Starts at zero length; shotTempLine and clearTemp decide when it is on tempLayer.
		tempLine = new cgLine(0.0, 0.0, 0.0, 0.0);
		tempLine.setAttribute(tempAttr);
		angleLine = new cgLine(0.0, 0.0, 0.0, 0.0);
		angleLine.setAttribute(lineAttr);

		starPainter = new StarSymbolPainter();
		squarePainter = new SquareSymbolPainter();
		circlePainter = new CircleSymbolPainter();

		// Sets the starting visibility from parms before any shapes exist.
		onOffLayers();
	}
	
	private void onOffLayers() {
		// Visibility here follows the sizes, so a size of 0 hides a layer, and shots and
		// receivers also follow the onShot and onReceiver toggles.
		midpointLayer.setVisible(app.parms.midpointSize != 0);
		receiverLayer.setVisible(app.parms.receiverSize != 0 && app.parms.onReceiver);
		shotLayer.setVisible(app.parms.shotSize != 0 && app.parms.onShot);
		gridLineLayer.setVisible(app.parms.gridLineSize != 0);
		lineLayer.setVisible(app.parms.lineThickness != 0);
	}

	/**
	 * Pushes the current parms colours into the attribute objects set on the shapes, then marks
	 * the view dirty and repaints so the new colours show without rebuilding any layer.
	 */
	public void updateColor() {
		shotAttr.setLineColor(app.parms.shotColor);
		shotAttr.setFillColor(app.parms.shotColor);
		receiverAttr.setLineColor(app.parms.receiverColor);
		receiverAttr.setFillColor(app.parms.receiverColor);
		midpointAttr.setLineColor(app.parms.midpointColor);
		midpointAttr.setFillColor(app.parms.midpointColor);
		gridLineAttr.setLineColor(app.parms.gridLineColor);
		gridLineAttr.setFillColor(app.parms.gridLineColor);
		lineAttr.setLineColor(app.parms.lineColor);
		lineAttr.setFillColor(app.parms.lineColor);
		_plotView.setDirtyMark(true);
		_plotView.invalidate();
		repaint();
		requestFocus();
	}

	/**
	 * Sets visibility straight from the flag and ignores shotSize; the next onOffLayers call
	 * combines the two again.
	 */
	public void onShot(boolean shotOn) {
		app.parms.onShot = shotOn;
		shotLayer.setVisible(shotOn);
	}

	public void onReceiver(boolean recOn) {
		app.parms.onReceiver = recOn;
		receiverLayer.setVisible(app.parms.onReceiver);
	}

	/**
	 * Turning midpoints on goes through updateSize, which may rebuild them at interval 1; turning
	 * them off only hides the layer.
	 */
	public void onMidPoint(boolean midOn) {
		app.parms.onMidPoint = midOn;
		if(midOn) updateSize();
		else midpointLayer.setVisible(midOn);
	}

	/**
	 * Rebuilds the midpoint set using parms.interval, resizes shots and receivers, and then shows
	 * midpoints even if onMidPoint or midpointSize would hide them.
	 */
	public void updateByShotInterval() {
		symbolSizeUpdate(shotLayer, app.parms.shotSize);
		symbolSizeUpdate(receiverLayer, app.parms.receiverSize);

		midpointLayer.removeAllShapes();
		ShotRecSymbol msymbols = new ShotRecSymbol(app.doc, 3,
				app.parms.midpointSize, app.parms.midpointSize,
				5, circlePainter, 
				app.parms.interval);
		msymbols.setAttribute(midpointAttr);
		midpointLayer.addShape(msymbols);

		gridLineAttr.setLineWidth(app.parms.gridLineSize);
		lineAttr.setLineWidth(app.parms.lineThickness);
		onOffLayers();
		
		midpointLayer.setVisible(true);

		_plotView.setDirtyMark(true);
		_plotView.invalidate();
		repaint();
		requestFocus();
	}

	/**
	 * For example, with onMidPoint true, interval 3 and midpoints present, interval is reset to 1
	 * and the full set is rebuilt. If no midpoints exist yet, they are built at interval 1. At the
	 * end, midpoints stay visible when onMidPoint is set or when a thinned set from
	 * updateByShotInterval is still in use (interval > 1).
	 */
	public void updateSize() {
		symbolSizeUpdate(shotLayer, app.parms.shotSize);
		symbolSizeUpdate(receiverLayer, app.parms.receiverSize);

		ShotRecSymbol msymbols = null;
		if(midpointLayer.getTotalShapes() > 0 && app.parms.midpointSize > 0) {
			if (app.parms.onMidPoint) {
				if(app.parms.interval > 1) {
					app.parms.interval = 1;
					midpointLayer.removeAllShapes();
					msymbols = new ShotRecSymbol(app.doc, 3,
					app.parms.midpointSize, app.parms.midpointSize,
					5, circlePainter, 1);
					msymbols.setAttribute(midpointAttr);
					midpointLayer.addShape(msymbols);
				}
				symbolSizeUpdate(midpointLayer, app.parms.midpointSize);
			}
		}
		else if (midpointLayer.getTotalShapes() == 0 && app.parms.midpointSize > 0) {
			if (app.parms.onMidPoint) {
				midpointLayer.removeAllShapes();
				msymbols = new ShotRecSymbol(app.doc, 3,
				app.parms.midpointSize, app.parms.midpointSize,
				5, circlePainter, 1);
				symbolSizeUpdate(midpointLayer, app.parms.midpointSize);
				msymbols.setAttribute(midpointAttr);
				midpointLayer.addShape(msymbols);
			}
		}
		gridLineAttr.setLineWidth(app.parms.gridLineSize);
		lineAttr.setLineWidth(app.parms.lineThickness);
		onOffLayers();
		if(app.parms.onMidPoint) midpointLayer.setVisible(true);
		else if(app.parms.interval > 1) midpointLayer.setVisible(true);
		else midpointLayer.setVisible(false);

		_plotView.setDirtyMark(true);
		_plotView.invalidate();
		repaint();
		requestFocus();
	}
	
	/**
	 * Only the first shape is compared. For example, if size is 6 and shape 0 is already 6 by 6,
	 * no shape is touched. Every shape is cast to cgSymbol, so the layer must hold only symbols.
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
	 * Clears the grid image and rebuilds the receivers and shots. It then frames the view on the
	 * original or transformed extent, chosen by geomType, plus a 10% margin on each side. For
	 * example, x from 0 to 1000 gives dx = 100 and a view from -100 to 1100.
	 */
	public void setPlotModel() {
		gridLayer.removeAllShapes();
		setReceiverModel();
		setShotModel();

		String hLabel = "X"; String vLabel="Y";
		String topLabel = "Original Geometry";
		if(app.doc.geomType == 1) topLabel = "Transformed Geometry";

		float xmin = app.doc.xMin;
		float xmax = app.doc.xMax;
		float ymin = app.doc.yMin;
		float ymax = app.doc.yMax;
		if(app.doc.geomType == 1) {
			xmin = app.doc.xxMin;
			xmax = app.doc.xxMax;
			ymin = app.doc.yyMin;
			ymax = app.doc.yyMax;
		}
		float dx = (xmax - xmin)*0.1f;
		float dy = (ymax - ymin)*0.1f;
		buildView(xmin-dx, ymin-dy, xmax+dx, ymax+dy, vLabel, hLabel, topLabel);
	}

	/**
	 * Also empties midpointLayer, so midpoints show again only after updateSize or
	 * updateByShotInterval rebuild them.
	 */
	private void setShotModel() {
		shotLayer.removeAllShapes();
		midpointLayer.removeAllShapes();
		ShotRecSymbol symbols = new ShotRecSymbol(app.doc, 1,
				app.parms.shotSize, app.parms.shotSize,
				5, starPainter);
		symbols.setAttribute(shotAttr);
		shotLayer.addShape(symbols);
	}

	private void setReceiverModel() {
		receiverLayer.removeAllShapes();
		ShotRecSymbol symbols = new ShotRecSymbol(app.doc, 2,
				app.parms.receiverSize, app.parms.receiverSize,
				5, squarePainter);
		symbols.setAttribute(receiverAttr);
		receiverLayer.addShape(symbols);
	}

	public boolean hasGridLine() {
		return (gridLineLayer.getTotalShapes() > 0);
	}

	public boolean hasGridModel() {
		return (gridLayer.getTotalShapes() > 0);
	}

	/**
	 * Draws one line across the full y span at each x edge and one line across the full x span at
	 * each y edge. The span uses the first and last entries as extremes, so 4 x edges and 3 y
	 * edges give 7 lines. Null or empty arrays leave both layers empty.
	 */
	public void setCellModel() {
		gridLayer.removeAllShapes();
		gridLineLayer.removeAllShapes();
		float[] xcell1 = app.doc.xcell1;
		float[] ycell1 = app.doc.ycell1;

		if(xcell1 == null || ycell1 == null) return;
		
		int nx = xcell1.length;
		int ny = ycell1.length;

		if(nx == 0 || ny == 0) return;

		float xmin = xcell1[0];
		float xmax = xcell1[nx-1];
		float ymin = ycell1[0];
		float ymax = ycell1[ny-1];

		cgLine line;
		for(int i=0; i<nx; i++) {
			float x = xcell1[i];
			line = new cgLine(x, ymin, x, ymax);
			line.setAttribute(gridLineAttr);
			gridLineLayer.addShape(line);
		}
		for(int i=0; i<ny; i++) {
			float y = ycell1[i];
			line = new cgLine(xmin, y, xmax, y);
			line.setAttribute(gridLineAttr);
			gridLineLayer.addShape(line);
		}
	}

	/**
	 * The colour bar range is vMin to vMax when suCell is 0, and vSMin to vSMax otherwise. The
	 * a2Type branches build the same bar, so only suCell changes the result.
	 */
	public void setGridModel() {
		ColorBarPlot colorBar = null;
		if (app.parms.a2Type == 1) {
			if (app.parms.suCell==0) {
				colorBar = new ColorBarPlot("Fold", 2,
				app.doc.vMin, app.doc.vMax);
			}
			else {
				colorBar = new ColorBarPlot("Fold", 2,
				app.doc.vSMin, app.doc.vSMax);
			}
		} else {
			if (app.parms.suCell==0) {
				colorBar = new ColorBarPlot("Fold", 2,
				app.doc.vMin, app.doc.vMax);
			}
			else {
				colorBar = new ColorBarPlot("Fold", 2,
				app.doc.vSMin, app.doc.vSMax);
			}
		}

		updateColorBar(colorBar);
		app.addColorBar(colorBar);
	}

	/**
	 * Indexes element 0 and the last element of xcell1 and ycell1, so both arrays must be non-null
	 * and non-empty. a2Type 1 draws with drawGridImage3 and the a1, a2, dx and dy parameters; any
	 * other value uses drawGridImage. suCell picks cell or super-cell data, and the grid is made
	 * visible at the end.
	 */
	public void updateColorBar(ColorBarPlot colorBar) {
		float xmin = app.doc.xcell1[0];
		float ymin = app.doc.ycell1[0];
		float xmax = app.doc.xcell1[app.doc.xcell1.length - 1];
		float ymax = app.doc.ycell1[app.doc.ycell1.length - 1];

		if (app.parms.a2Type == 1) {
			if (app.parms.suCell==0) {
				CreateImage2 image = new CreateImage2(xmin, ymin, xmax, ymax);
				image.drawGridImage3(gridLayer, colorBar, app.doc.cellData,
					app.parms.a1,  app.parms.a2, app.parms.dx, app.parms.dy);
			}
			else {
				CreateImage2 image = new CreateImage2(xmin, ymin, xmax, ymax);
				image.drawGridImage3(gridLayer, colorBar, app.doc.superCellData,
					app.parms.a1,  app.parms.a2, app.parms.dx, app.parms.dy);
			}
		} else {
			if (app.parms.suCell==0) {
				CreateImage2 image = new CreateImage2(xmin, ymin, xmax, ymax);
				image.drawGridImage(gridLayer, colorBar, app.doc.cellData);
			}
			else {
				CreateImage2 image = new CreateImage2(xmin, ymin, xmax, ymax);
				image.drawGridImage(gridLayer, colorBar, app.doc.superCellData);
			}
		}
		undoredoGridModel(true);
	}

	public void undoredoGridModel(boolean vis) {
		gridLayer.setVisible(vis);
		repaint(); requestFocus();
	}

	/**
	 * Hiding and then showing the view makes it repaint.
	 */
	public void updatePaint() {
		_plotView.setVisible(false);
		_plotView.setVisible(true);
	}

	/**
	 * The first vertex is drawn as a dot, and each later vertex adds a segment from the previous
	 * vertex. mouseType 2 styles shapes with tempAttr, 3 with lineAttr, and any other value leaves
	 * the attribute unset.
	 */
	private void addPoint(float x, float y) {
		if (points.size() == 0) {
			DotSymbolPainter painter = new DotSymbolPainter();
			cgSymbol symbol = new cgSymbol(x, y, 1.0, 1.0, 
				5, painter, false, true);
			if (app.doc.mouseType == 2) symbol.setAttribute(tempAttr);
			else if (app.doc.mouseType == 3) symbol.setAttribute(lineAttr);
			tempLayer.addShape(symbol);
		}
		else {
			float[] xy = points.get(points.size() - 1);
			cgLine line = new cgLine(xy[0], xy[1], x, y);
			if (app.doc.mouseType == 2) line.setAttribute(tempAttr);
			else if (app.doc.mouseType == 3) line.setAttribute(lineAttr);
			tempLayer.addShape(line);
		}
		points.add(new float[] {x, y});
	}

	/**
	 * Moves the rubber-band line from the last vertex to the pointer, adding it to tempLayer only
	 * if a clearTemp call has removed it.
	 */
	private void shotTempLine(float x, float y) {
		if (points.size() == 0) return;

		float[] xy = points.get(points.size() - 1);
		tempLine.setLine(xy[0], xy[1], x, y);
		if (!tempLayer.containsShape(tempLine)) {
			tempLayer.addShape(tempLine);
		}
	}

	private void angleLine(float x1, float y1, float x2, float y2) {
		angleLine.setLine(x1, y1, x2, y2);
		if (!tempLayer.containsShape(angleLine)) {
			tempLayer.addShape(angleLine);
		}
	}

	/**
	 * Sums the segment lengths and rounds to two decimals. For example, (0,0), (3,4), (3,10) gives
	 * 5 + 6 = "Line length = 11.0". With fewer than two points it returns an empty string and
	 * leaves the status bar unchanged.
	 */
	private String setDistance() {
		int np = points.size();
		if (np <= 1) return "";

		float length = 0.0f;
		for (int i=1; i<np; i++) {
			float[] p1 = points.get(i-1);
			float[] p2 = points.get(i);
			length += (float)Math.sqrt((p1[0] - p2[0])*(p1[0] - p2[0]) + 
								(p1[1] - p2[1])*(p1[1] - p2[1]));
		}
		length = Math.round(length*100.0f)/100.0f;
		String msg = "Line length = "+length;
		statusBar.setText(msg);
		return msg;
	}	

	/**
	 * Adds the length and azimuth from the last vertex to the pointer after the running total. For
	 * example, a last vertex at (0,0) and the pointer at (3,4) give Distance = 5.0. With one
	 * vertex the total is empty, so only the distance and azimuth show.
	 */
	private void lineLength(float x, float y) {
		int np = points.size();
		if (np < 1) return;

		String msg = setDistance();
		float[] p1 = points.get(np - 1);
		float length = (float)Math.sqrt((p1[0] - x)*(p1[0] - x) + 
					(p1[1] - y)*(p1[1] - y));
		float angle = app.doc.getAzimuth(p1[0], p1[1], x, y);

		length = Math.round(length*100.0f)/100.0f;
		angle = Math.round(angle*100.0f)/100.0f;
		msg += "  Distance = "+length + "  Azimuth = "+angle;
		statusBar.setText(msg);
	
	}

	/**
	 * Also removes tempLine and angleLine; their containsShape checks add them again the next time
	 * they are needed.
	 */
	public void clearTemp() {
		tempLayer.removeAllShapes();
		points.clear();
	}

	public Dimension getWH() {
		return _plotView.getLimits();
	}

	/**
	Shows the mouse pointer location and data values on the
	StatusBar at every mouse location.

	Updated data values are		
	mouse pointer coordinate		x and y in world position
	cmp and line number			if grid lines are created
	fold value				if the grid image is shown
	shot ID					if a shot is under the pointer
	 */
	public void mouseMoved(MouseEvent me) {
		// Coordinates are rounded to two decimals for display only; for example, 12.3456 becomes
		// 1234.56, rounds to 1235, and shows as 12.35. The lookups below use the unrounded values.
		float xV = getModelX(me);
		float yV = getModelZ(me);
		// check for pointer location
		float x = Math.round(xV*100.0f)/100.0f;
		float y = Math.round(yV*100.0f)/100.0f;
		String msg = "Mouse pointer at ("+x+" , "+y+")";

		// check for imaged data
		if (gridLineLayer.getTotalShapes() > 0) {
			// CMP and line numbers are reported only once grid lines exist. In 3D the CMP comes
			// from both axes and nx, while in 2D only x and dx are used.
			if(app.doc.xcell1 != null) {
				if (FileNameManager.is3D) {
					int cmp = app.doc.getCMP(xV, app.parms.xmin, app.parms.dx, yV,
						app.parms.ymin, app.parms.dy, app.parms.nx);
					msg += "    CMP = "+cmp;
				} else {
					int cmp = app.doc.getCMP(xV, app.parms.xmin, app.parms.dx);
					msg += "    CMP = "+cmp;
				}
			}
			if (FileNameManager.is3D) {
				// Both labels come from getInLine, applied to x with dx for XLine and to y with dy
				// for InLine.
				msg += "  XLine = "+app.doc.getInLine(xV, app.parms.dx);
				msg += "  InLine = "+app.doc.getInLine(yV, app.parms.dy);
			}
		}
		if (gridLayer.getTotalShapes() > 0 && gridLayer.isVisible()) {
			float v = app.doc.getGridData(xV, yV, app.parms);
			// A fold of 0 or less, and a shot id of 0 or less, are left out of the message.
			if(v > 0) msg += "    Fold = "+v;
		}
		int id = app.doc.getShotID(xV, yV);
		if(id > 0) msg += "    shotID = "+id;
		statusBar.setText(msg);

		// In modes 2 and 3, shotTempLine does nothing until points holds a vertex. In mode 3,
		// lineLength then replaces the message with the distance text.
		if (app.doc.mouseType == 2) shotTempLine(xV, yV);
		else if (app.doc.mouseType == 3) {
			shotTempLine(xV, yV);
			lineLength(xV, yV);
		}
	}

	public void mouseClicked(MouseEvent me) {
		// Only zoom mode (1) reacts to clicks. The modifier test is an exact match, so a right
		// click with a modifier key held does not reset the view.
		if (app.doc.mouseType == 1) {
			// right button resets the view
			if(me.getModifiers() == InputEvent.BUTTON3_MASK) {
				fitViewm(true);
			}
		}
	}

	public void mousePressed(MouseEvent me) {
		float xV = getModelX(me);
		float yV = getModelZ(me);
		if (app.doc.mouseType == 1) {
			initRectangle(xV, yV);
		}
		else if (app.doc.mouseType == 2) {
			// Stores the press point in the inherited rectangle origin fields; mouseDragged
			// measures the azimuth from it.
			recX0=xV; recY0=yV;
			app.buttons.setOriginData(xV, yV);
		}
		else if (app.doc.mouseType == 3) {
			// A right press clears the polyline; any other press adds a vertex and shows the new
			// total length.
			if(me.getModifiers() == InputEvent.BUTTON3_MASK) {
				clearTemp();
			}
			else {
				addPoint(xV, yV);
				setDistance();
			}
		}
	}

	public void mouseEntered(MouseEvent me) {}

	public void mouseDragged(MouseEvent me) {
		float xV = getModelX(me);
		float yV = getModelZ(me);
		// Unlike mouseMoved, the drag message shows the coordinates unrounded.
		String msg = "Mouse pointer at ("+xV+" , "+yV+")";
		statusBar.setText(msg);

		if (app.doc.mouseType == 1)	drawRectangle(xV, yV);
		else if(app.doc.mouseType == 2) {
			// The azimuth from the press origin to the pointer is rounded to two decimals before
			// it goes to the buttons panel.
			angleLine(recX0, recY0, xV, yV);
			float angle = app.doc.getAzimuth(recX0, recY0, xV, yV);
			angle = Math.round(angle*100.0f)/100.0f;
			app.buttons.setAngleData(angle);
		}
	}

	public void mouseReleased(MouseEvent me) {
		if (app.doc.mouseType == 1) {
			float xV = getModelX(me);
			float yV = getModelZ(me);
			// Finishes the zoom rectangle that initRectangle started in mousePressed.
			scaleRectangle(xV, yV);
		}
		else if (app.doc.mouseType == 2) {
			// Releasing in mode 2 clears tempLayer, which removes the angle line.
			clearTemp();
		}
	}

	public void mouseExited(MouseEvent me) {
		statusBar.setText("");
	}
}
