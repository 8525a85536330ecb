/*
 * A zoomable 2D plot panel that stacks two plot views under one model-to-device transformation and
 * surrounds them with north, south, west and east axis and label annotations; _plotView2 shows the
 * stacked model (_model2) and _plotView1 the main model (_model1). The seven-argument buildView
 * sets the model range, wires the layers into the models and the models into the views, then calls
 * updateView, which rebuilds the transformation, tick generators, axis views, labels, grid shape
 * and scrollbars. buildView must run before updateView or the range-changing methods, because it
 * creates _tr. The zoom methods track scale in xScale/yScale, and after a rectangle zoom in
 * wSize/hSize. Interactive polylines, rubber-band rectangles and T-shaped lines are drawn into
 * rectangleLayer, an overlay layer of _model1. A resize listener rescales the view, and an
 * optional view filter thins crowded symbol layers.
 */
package com.torvatec.gui.plot;

import com.torvatec.FileNameManager;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.axes.cgAxisView;
import com.quavilio.jcarnac2d.axes.cgGridShape;
import com.quavilio.jcarnac2d.axes.renderers.cgAxisRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgGridRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgMajorMinorAxisRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgMajorMinorGridRenderer;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.interfaces.cgModelRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.interfaces.cgViewFilter;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgLabelView;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jcarnac2d.view.cgStackedPlotView;
import com.quavilio.util.axes.CyclicMajorMinorTickGenerator;
import com.quavilio.util.axes.NumericAdaptiveTickGenerator;
import com.quavilio.util.axes.TickGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JScrollBar;

public class CommonPlot extends cgPlot {
	/**
	 * Container for both plot views; buildView clears it and adds _plotView2 and then _plotView1,
	 * and it receives the shared transformation.
	 */
	public cgStackedPlotView _plotView;
	protected cgPlotView _plotView1;
	protected cgPlotView _plotView2;

	protected cgContainerModel _model1;
	protected cgContainerModel _model2;
	protected cgShapeListLayer _stackedLayer;
	protected cgShapeListLayer _layer; //main model layer
	/**
	 * Model-space rectangle that is created in initPlot and reset by buildView, oneByone and
	 * oneToOne; the transformation and each grid shape are built from this same object.
	 */
	protected cgRect _modelSpace;
	protected cgRect _deviceSpace;
	/**
	 * Committed polyline points, appended by addToPolyline and drawn by showPolyline and
	 * tryPolyline; getPolyline hands out this list itself.
	 */
	protected Vector<Point> polylinePoints;
	private cgPolyline tempPolyline;
	private cgTransformation _tr;
	private cgAxisView haxisN, haxisS;
	private cgAxisView vaxisE, vaxisW;
	/**
	 * Device size used to build _deviceSpace; setNewBounds replaces it with the plot view's actual
	 * pixel size.
	 */
	public float viewW = 500;
	public float viewH = 500;
	
	/**
	 * X limits are rounded to whole numbers by buildView, and _xMin may exceed _xMax for a
	 * decreasing x axis, a case that getModelX(float), scaleRectangle and oneByone handle
	 * separately.
	 */
	public float _xMax, _xMin;
	public float _zMax, _zMin;
	/**
	 * Range recorded by buildView; oneToOne restores it before each toggle.
	 */
	protected float origXmax, origXmin, origZmax, origZmin;
	/**
	 * Zoom bookkeeping: the button zooms divide these by the zoom factor (2 in, 0.5 out), so 1
	 * means the full view and 0.25 means two steps in.
	 */
	public float xScale = 1.0f;
	public float yScale = 1.0f;
	protected int labelSize = 8;
	/**
	 * Margin added on both sides of the horizontal axis width and used as the base width of the
	 * vertical axes.
	 */
	protected int axisLabel = 60;
	/**
	 * Preferred height of the north axis; the south axis derives its height from it in updateView.
	 */
	protected int nsaxisSpace = 60;
	protected int wordWidth = 15;

	protected boolean hasGrid = false;
	protected boolean hasScrollbar = true;
	protected boolean hasScrollbarH = true;
	/**
	 * Passed to the transformation and read by getModelZ; when true the top pixel row maps to
	 * _zMax.
	 */
	public boolean isReverse = true;
	protected cgGridShape grid;
	protected cgGraphicAttribute rectangleAttr;
    protected cgGraphicAttribute lineAttr;
	protected cgShapeListLayer rectangleLayer;
	private cgRectangle tempRectangle;

	/**
	 * Model width and height of the last rectangle zoom; while both are nonzero the button zooms
	 * do nothing and fit delegates to fitRectangle.
	 */
	private float wSize = 0, hSize = 0;
	/**
	 * Anchor of a rectangle or T-line drag in model units, with x mirrored by getModelX(float);
	 * scaleRectangle replaces it with the clamped lower corner.
	 */
	protected float recX0, recY0;
	/**
	 * TLine0 marks the drag start, TLine1 joins start and current point, and TLine2 marks the
	 * current point.
	 */
	private cgLine TLine0, TLine1, TLine2;
	/**
	 * Cleared by setEditAxis, after which updateView takes the vertical tick start, step and minor
	 * count from the stored edit values wherever the step is positive.
	 */
	protected boolean autoAxis = true;
	protected boolean centered = false;
	/**
	 * Explicit tick settings stored by setEditAxis; updateView reads them only when autoAxis is
	 * false and the matching step is positive.
	 */
	private float hStart, hStep;
	private float vStart, vStep;
	/**
	 * Minor tick counts per major interval from setEditAxis, where 0 is replaced by 4.
	 */
	private int nhMimTick, nvMimTick;
	/**
	 * When false, updateView passes zero minor ticks to the vertical tick generators.
	 */
	public boolean hasMimTick = true;
	
	private String vLabel, hLabel;

	public String topLabel;

	// boolean parameter
	public boolean hasNAxis = true, hasNAxisLabel = true;
	public boolean hasSAxis = true, hasSAxisLabel = true;
	public boolean hasWAxis = true, hasWAxisLabel = true;
	public boolean hasEAxis = true, hasEAxisLabel = true;

	// vertical label location
    public int vLabelLocation = 1; // 1 or 2

	// 1 - grid from vertical ticks only,
	// 2 - grid from horizontal ticks only,
	// otherwise both
	public int hvGridLine = 0;

	// 1 - major grid line,
	// 2 - minor grid line,
	// otherwise major and minor grid
	public int majorMinorGridLine = 0;
	// line widths for minor and major grid lines
	public float minorLineW = 1.0f;
	public float majorLineW = 1.5f;

	// tick text: 0 - default number format, otherwise one decimal place
	public int tickTextType = 0;

	/**
	 * Edge plots rebuilt by each updateView; updateTitle, fitViewm and addSouth reuse northplot
	 * and southplot, so they need updateView to have run.
	 */
	private cgPlot northplot = null;
	private cgPlot southplot = null;
	private cgPlot eastplot = null;
	private cgPlot westplot = null;
	/**
	 * Label font attribute created in updateView and reused by updateTitle.
	 */
	private cgGraphicAttribute attr = null;

	// number of major tick intervals on horizontal and vertical axes
    protected int numGrid = 5;
    protected int znumGrid = 5;

    protected boolean onAxisNS = true;

	/**
	 * Only creates the views, models and layers; nothing is shown until buildView sets a range.
	 */
	public CommonPlot() {
		initPlot();
	}
	/**
	 * Drops references to views, models and shapes; afterwards the methods that guard on _model1
	 * or _model2 return at once, while those that dereference the fields directly throw
	 * NullPointerException.
	 */
	public void dispose() {
		_plotView = null;
		_plotView1 = null;
		_model1 = null;
		_layer = null;

		_plotView2 = null;
		_model2 = null;
		_stackedLayer = null;
		_modelSpace = null;
		_deviceSpace = null;
		_tr = null;
		haxisN = null;
		haxisS = null;
		vaxisE = null;
		vaxisW = null;
		grid = null;
		rectangleLayer = null;
		rectangleAttr = null;
		lineAttr = null;
		tempRectangle = null;
		TLine0 = TLine1 = TLine2 = null;
		vLabel = hLabel = topLabel = null;

	}

	/**
	 * Creates both plot views and models with empty layers; the layers are inserted into the
	 * models only by buildView.
	 */
	private void initPlot() {
		polylinePoints = new Vector<Point>();

		_plotView = new cgStackedPlotView();
		_plotView.setCacheMode(2);

		_plotView1 = new cgPlotView();
		_model1 = new cgContainerModel();
		_layer = new cgShapeListLayer();
		_plotView1.setCacheMode(2);

		_plotView2 = new cgPlotView();
		_model2 = new cgContainerModel();
		_stackedLayer = new cgShapeListLayer();
		_plotView2.setCacheMode(2);
		_modelSpace = new cgRect(0, 0, 1, 1);

		// Every resize of the stacked view runs setNewBounds.
		_plotView.addComponentListener(new UpdateViewPlot());

	}

	protected void setViewSize(float w, float h) {
		viewW = w;
		viewH = h;
	}

	protected void setLayerModel(cgShapeListLayer layer) {
		_layer = layer;
	}

	public void removeAllStackedLayer() {
		if (_model1 == null)
			return;
		_stackedLayer.removeAllShapes();
		int n = _model2.getLayerNumber();
		// Stops above index 0, so the stacked layer inserted there survives. Removing from the top
		// keeps lower indices stable.
		for (int i = n - 1; i > 0; i--) {
			cgShapeListLayer layer = (cgShapeListLayer) _model2.getLayer(i);
			_model2.removeLayer(layer);
		}
	}

	/**
	 * Replaces the main layer: the previous one is taken out of _model1 and emptied, the grid, if
	 * enabled, goes to index 0 of the new layer, and the new layer is inserted at index 0 of
	 * _model1.
	 */
	protected void addLayerModel(cgShapeListLayer layer) {
		removeLayerModel();
		_layer = layer;
		if (hasGrid && grid != null) {
			_layer.addShapeAtIndex(grid, 0);
		}

		_model1.insertLayer(_layer, 0);
	}

	protected void addShotPlot(cgShapeListLayer Layer) {
		cgShapeListLayer _shotLayer=new cgShapeListLayer();
		_shotLayer=Layer;
		_model1.addLayer(_shotLayer);
	}

	/**
	 * The removed layer is also emptied, so a caller that keeps a reference to it finds no shapes.
	 */
	protected void removeLayerModel() {
		if (_layer != null) {
			_model1.removeLayer(_layer);
			clearShapes();
		}
	}

	protected void clearShapes() {
		_layer.removeAllShapes();
	}

	public void addLayer(cgShapeListLayer layer) {
		if (_model1 == null)
			return;
		_model1.addLayer(layer);
	}

	public void insertLayer(cgShapeListLayer layer, int i) {
		_model1.insertLayer(layer, i);
	}

	public void removeLayer(cgShapeListLayer layer) {
		if (_model1 == null)
			return;
		_model1.removeLayer(layer);
	}

	/**
	 * Index 0 holds the main layer inserted by buildView and is kept; the overlay layer added by
	 * setRectangleModel is among those removed, so the field is cleared and the drawing methods
	 * that test it for null create a new one.
	 */
	public void removeAllLayer() {
		if (_model1 == null)
			return;
		int n = _model1.getLayerNumber();
		for (int i = n - 1; i > 0; i--) {
			cgShapeListLayer layer = (cgShapeListLayer) _model1.getLayer(i);
			_model1.removeLayer(layer);
		}
		rectangleLayer = null;
	}

	/**
	 * Only stores the flag; it takes effect when updateView or buildView next sets the
	 * transformation.
	 */
	protected void reverseModel(boolean b) {
		isReverse = b;
	}

	public void addStackedLayer(cgShapeListLayer layer) {
		if (_model2 == null)
			return;
		_model2.addLayer(layer);
	}

	public void removeStackedLayer(cgShapeListLayer layer) {
		if (_model2 == null)
			return;
		_model2.removeLayer(layer);
	}

	// explicit parameters

	protected void setParameters(boolean grid, boolean scroollbar,
			int labelSize, int axisLabel) {
		hasGrid = grid;
		hasScrollbar = scroollbar;
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
	}

	/**
	 * This and the buildView overloads below only set some of the layout fields and delegate to
	 * the seven-argument buildView, which does all the work.
	 */
	protected void buildView(cgShapeListLayer layer, boolean grid,
			boolean scroollbar, int labelSize, int axisLabel, float xMin,
			float zMin, float xMax, float zMax, String vLabel, String hLabel) {
		_layer = layer;
		hasGrid = grid;
		hasScrollbar = scroollbar;
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(boolean grid, boolean scroollbar, int labelSize,
			int axisLabel, float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) {
		hasGrid = grid;
		hasScrollbar = scroollbar;
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(int labelSize, int axisLabel, float xMin,
			float zMin, float xMax, float zMax, String vLabel, String hLabel) {
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(boolean grid, boolean scrollbar, float xMin,
			float zMin, float xMax, float zMax, String vLabel, String hLabel,
			String topLabel) {
		hasGrid = grid;
		hasScrollbar = scrollbar;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
	}

	protected void buildView(boolean grid, boolean scroollbar, float xMin,
			float zMin, float xMax, float zMax, String vLabel, String hLabel) {
		hasGrid = grid;
		hasScrollbar = scroollbar;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(cgShapeListLayer layer, float xMin, float zMin,
			float xMax, float zMax, String vLabel, String hLabel) {
		_layer = layer;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) {
		// A single space stands in for the title, so the north title annotation is still added
		// because topLabel is not null.
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, " ");
	}

	protected void buildView(boolean grid, float xMin, float zMin, float xMax,
			float zMax, String vLabel, String hLabel) {
		hasGrid = grid;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(boolean grid, float xMin, float zMin, float xMax,
			float zMax, String vLabel, String hLabel, String topLabel) {
		hasGrid = grid;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
	}

	/**
	 * Reuses the labels and title from the previous build.
	 */
	protected void buildView(float xMin, float zMin, float xMax, float zMax) {
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
	}

	/**
	 * Example: xMin 3.2 and xMax 3.4 both round to 3, so the equal-limits rule widens x to 2..4; z
	 * is not rounded, so zMin = zMax = 5 becomes 4..6.
	 */
	protected void buildView(float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel, String topLabel) {
		_xMin = Math.round(xMin);
		_xMax = Math.round(xMax);
		_zMin = zMin;
		_zMax = zMax;

		if (_xMin == _xMax) {
			_xMin -= 1;
			_xMax += 1;
		}
		if (_zMin == _zMax) {
			_zMin -= 1;
			_zMax += 1;
		}
		this.vLabel = vLabel;
		this.hLabel = hLabel;

		this.topLabel = topLabel;

		_deviceSpace = new cgRect(0, 0, viewW, viewH);
		_modelSpace.setRect(new cgRect(_xMin, _zMin, _xMax, _zMax));
		// The range recorded here is what oneToOne resets to.
		origXmax = _xMax;
		origXmin = _xMin;
		origZmax = _zMax;
		origZmin = _zMin;
		// The transformation is created only here; updateView later updates this same object in
		// place.
		_tr = new cgTransformation(_modelSpace, _deviceSpace, isReverse, false);

		_model1.setBoundingBox(_modelSpace);
		// Removing before inserting keeps a repeated buildView from adding the same layer twice.
		_model1.removeLayer(_layer);
		_model1.insertLayer(_layer, 0);
		_plotView1.setModel(_model1);

		_model2.setBoundingBox(_modelSpace);
		_model2.removeLayer(_stackedLayer);
		_model2.insertLayer(_stackedLayer, 0);
		_plotView2.setModel(_model2);

		// Clearing first keeps repeated builds from accumulating child views.
		_plotView.removeAll();
		_plotView.add(_plotView2);
		_plotView.add(_plotView1);
		_plotView.setTransformation(_tr);

		// Each build adds a fresh overlay layer to _model1 and recreates the overlay attributes
		// before the decorations are rebuilt.
		setRectangleModel();
		updateView();
	}

	/**
	 * Default minor tick counts; updateView overwrites them with the setEditAxis values when
	 * explicit steps apply.
	 */
	public int minorHMimTick = 4, minorVMimTick = 4;

	/**
	 * Range saved by oneByone while the square view is on, restored on the next toggle.
	 */
	private float tempMinX, tempMaxX, tempMinZ, tempMaxZ;

	protected void updateView() {
		updateView(false);
	}

	/**
	 * Rebuilds every decoration from the current range and flags; resetTransformation reapplies
	 * _tr to the stacked view after setView, which oneToOne requests.
	 */
	protected void updateView(boolean resetTransformation) {
		_deviceSpace = new cgRect(0, 0, viewW, viewH);
		_tr.setTransformation(_modelSpace, _deviceSpace, isReverse, false);

		// Example: x 0..1000 with axisLabel 60 gives axisW = 1120; z 0..0.5 truncates to 0, which
		// the next check raises to 1.
		int axisW = (int) Math.abs(_xMax - _xMin) + axisLabel + axisLabel;
		int axisH = (int) (_zMax - _zMin);

		if (axisH == 0)
			axisH = 1;

		double startHTick = (int) _xMin;
		double startVTick = (int) _zMin;

		// Default steps divide the range by the interval counts and truncate: z 0..100 with
		// znumGrid 5 gives 20, while z 0..3 gives 0.6, truncated to 0, which the guard below turns
		// into 1.
		double majorHTick = (int) (Math.abs(_xMax - _xMin) / numGrid);
		double majorVTick = (int) ((_zMax - _zMin) / znumGrid);

		if (!autoAxis) {
			if (hStep > 0) {
				startHTick = hStart;
				majorHTick = hStep;
				minorHMimTick = nhMimTick;
			}

			if (vStep > 0) {
				startVTick = vStart;
				majorVTick = vStep;
				minorVMimTick = nvMimTick;
			}
		} else {
			// When both limits lie within (-1, 1), truncation would zero the start and step, so
			// the exact values are used: z -0.5..0.5 gives start -0.5 and step 0.2.
			if (Math.abs(_xMax) < 1 && Math.abs(_xMin) < 1) {
				startHTick = _xMin;
				majorHTick = Math.abs(_xMax - _xMin) / numGrid;
			}
			if (Math.abs(_zMax) < 1 && Math.abs(_zMin) < 1) {
				startVTick = _zMin;
				majorVTick = (_zMax - _zMin) / znumGrid;
			}
		}

		// A step of zero or nearly zero is replaced by 1.
		if (majorHTick < 0.0001)
			majorHTick = 1;
		if (majorVTick < 0.0001)
			majorVTick = 1;

		if (hasMimTick == false) {
			minorVMimTick = 0;
		}

		// nf formats with the default locale; df always shows one decimal place.
		NumberFormat nf = NumberFormat.getInstance();
		DecimalFormat df = new DecimalFormat("0.0");

		cgGraphicAttribute majorAttr = new cgGraphicAttribute();
		majorAttr.setLineWidth(1.5f);
		cgGraphicAttribute minorAttr = new cgGraphicAttribute();
		minorAttr.setLineWidth(1.0f);
		cgAxisRenderer ar=  null, arD= null;

		// The two renderers differ only in number format: arD uses one decimal place for
		// tickTextType != 0. Any other osName uses the linux settings.
		if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("window")) {
			ar = new cgMajorMinorAxisRenderer(10.0, 15.0, 3.0,
					4.0, 12.0, 3.0, 0.0, false, majorAttr, minorAttr, minorAttr,
					nf, nf);
	
			arD = new cgMajorMinorAxisRenderer(10.0, 15.0, 3.0,
					4.0, 12.0, 3.0, 0.0, false, majorAttr, minorAttr, minorAttr,
					df, df);
		} else {
			ar = new cgMajorMinorAxisRenderer(10.0, 11.0, 3.0,
					4.0, 12.0, 3.0, 0.0, false, majorAttr, minorAttr, minorAttr,
					nf, nf);
	
			arD = new cgMajorMinorAxisRenderer(10.0, 11.0, 3.0,
					4.0, 12.0, 3.0, 0.0, false, majorAttr, minorAttr, minorAttr,
					df, df);				
		}

		// NorthAxis

		TickGenerator htgN = new NumericAdaptiveTickGenerator(100, _xMin);

		final int np = 1;
		haxisN = new cgAxisView(np, _xMin, _xMax, htgN, ar);

		haxisN.setPreferredSize(new Dimension(axisW, nsaxisSpace));
		haxisN.setTransformation(_tr);

		// SouthAxis

		TickGenerator htgS = new NumericAdaptiveTickGenerator(100, _xMin);
		final int sp = 2;
		haxisS = new cgAxisView(sp, _xMin, _xMax, htgS, ar);
		// Example: nsaxisSpace 60 gives the south axis 50 pixels, while 20 gives 24.
		if (nsaxisSpace > 30)
			haxisS.setPreferredSize(new Dimension(axisW, nsaxisSpace - 10));
		else
			haxisS.setPreferredSize(new Dimension(axisW, nsaxisSpace + 4));
		haxisS.setTransformation(_tr);

		// WestAxis
		TickGenerator vtgW = new CyclicMajorMinorTickGenerator(startVTick,
				majorVTick, minorVMimTick);
		final int wp = 3;

		// tickTextType 0 selects the default number format; any other value selects the
		// one-decimal renderer.
		if(tickTextType==0)
			vaxisW = new cgAxisView(wp, _zMin, _zMax, vtgW, ar);
		else
			vaxisW = new cgAxisView(wp, _zMin, _zMax, vtgW, arD);

		// Example: axisLabel 60 plus wordWidth 15 gives 75 pixels.
		vaxisW.setPreferredSize(new Dimension(axisLabel + wordWidth, axisH));
		vaxisW.setTransformation(_tr);

		// EastAxis
		TickGenerator vtgE = new CyclicMajorMinorTickGenerator(startVTick,
				majorVTick, minorVMimTick);
		final int ep = 4;

		if(tickTextType==0)
			vaxisE = new cgAxisView(ep, _zMin, _zMax, vtgE, ar);
		else
			vaxisE = new cgAxisView(ep, _zMin, _zMax, vtgE, arD);

		vaxisE.setPreferredSize(new Dimension(axisLabel + wordWidth, axisH));
		vaxisE.setTransformation(_tr);

		// AxisLabel = new labels at North, South, West, east edges
		attr = new cgGraphicAttribute();
		attr.setFont(new Font("Times New Roman", Font.PLAIN, labelSize));
		cgLabelView titleLabel = new cgLabelView(topLabel, cgLabelView.NORTH);

		// The title height depends on osName: 20 for "window", 14 for "linux", 16 for any other
		// value.
		if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("window")) {
			titleLabel.setPreferredSize(new Dimension(axisW, 20));
		} else if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("linux")) {
			titleLabel.setPreferredSize(new Dimension(axisW, 14));
		} else {
			titleLabel.setPreferredSize(new Dimension(axisW, 16));
		}
		
		titleLabel.setLabelAttribute(attr);

		cgLabelView hlabel = new cgLabelView(hLabel, cgLabelView.SOUTH);

		if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("window")) {
			hlabel.setPreferredSize(new Dimension(axisW, 20));
		} else if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("linux")) {
			hlabel.setPreferredSize(new Dimension(axisW, 14));
		} else {
			hlabel.setPreferredSize(new Dimension(axisW, 16));
		}
		
		
		hlabel.setLabelAttribute(attr);

		// With vLabelLocation 1 the vertical label is WEST-anchored and attached to the east plot
		// below; with any other value it is EAST-anchored and attached to the west plot.
		cgLabelView vlabel = null;

		if (vLabelLocation == 1) {
			vlabel = new cgLabelView(vLabel, cgLabelView.WEST);
		} else {
			vlabel = new cgLabelView(vLabel, cgLabelView.EAST);
		}
		
		if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("window")) {
			vlabel.setPreferredSize(new Dimension(20, axisH));
		} else if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("linux")) {
			vlabel.setPreferredSize(new Dimension(14, axisH));
		} else {
			vlabel.setPreferredSize(new Dimension(16, axisH));
		}
		
		
		vlabel.setLabelAttribute(attr);

		// Without a north axis the title label itself becomes the north plot's view.
		if (hasNAxis) {
			northplot = new cgPlot(haxisN);
		} else {
			northplot = new cgPlot(titleLabel);
		}

		 // Cleared so every updateView builds fresh edge plots.
		 southplot=null;
		 westplot=null;
		 eastplot=null;

		// Hidden axes are replaced by empty plots, so labels can still be attached to every edge.
		if (hasSAxis) {
			southplot = new cgPlot(haxisS);
		} else {
			southplot = new cgPlot();
		}

		if (hasWAxis) {
			westplot = new cgPlot(vaxisW);
		} else {
			westplot = new cgPlot();
		}

		if (hasEAxis) {
			eastplot = new cgPlot(vaxisE);
		} else {
			eastplot = new cgPlot();
		}

		// The title is annotated only when there is a north axis; otherwise it is already the
		// north plot's view.
		if (hasNAxis) {
			if (topLabel != null)
				northplot.addAnnotation("North", titleLabel);
		}

		// The horizontal label is attached even when the south axis is hidden.
		southplot.addAnnotation("South", hlabel);

		if (vLabelLocation == 1) {
			eastplot.addAnnotation("East", vlabel);
		} else {
			westplot.addAnnotation("West", vlabel);
		}

		// Grid line choice
		cgGraphicAttribute aMajor = new cgGraphicAttribute();
		cgGraphicAttribute aMinor = new cgGraphicAttribute();

		aMajor.setLineColor(Color.gray);
		aMinor.setLineColor(Color.gray);
		aMinor.setLineWidth(minorLineW);
		aMajor.setLineWidth(majorLineW);

		cgGridRenderer gr = null;
		cgMajorMinorGridRenderer renderer;

		// 1 passes no minor-line attribute and 2 passes no major-line attribute; any other value
		// passes both.
		if (majorMinorGridLine == 1) {

			renderer=new cgMajorMinorGridRenderer(aMajor, null);
			
		} else if (majorMinorGridLine == 2) {
			
			renderer=new cgMajorMinorGridRenderer(null, aMinor);
		} else {
			
			renderer=new cgMajorMinorGridRenderer(aMajor, aMinor);
		}

		// Taking the previous grid off the current layer keeps repeated updates from stacking grid
		// shapes.
		if (grid != null)
			_layer.removeShape(grid);

		// 1 builds the grid from the vertical ticks only, 2 from the north horizontal ticks only,
		// and anything else from both.
		if (hvGridLine == 1) {
			grid = new cgGridShape(_modelSpace, vtgW, null, (cgGridRenderer) renderer);
		} else if (hvGridLine == 2) {
			grid = new cgGridShape(_modelSpace, null, htgN, (cgGridRenderer) renderer);
		} else {
			grid = new cgGridShape(_modelSpace, vtgW, htgN, (cgGridRenderer) renderer);
		}

		if (hasGrid)
			_layer.addShapeAtIndex(grid, 0);

		// Clearing the panel drops the previous annotations and scrollbars before they are added
		// again below.
		removeAll();
		setView(_plotView);

		if (resetTransformation) {
			_plotView.setTransformation(_tr);
		}

		// add annotations

		if (hasNAxisLabel)
			addAnnotation("North", northplot, true);
		if (hasSAxisLabel)
			addAnnotation("South", southplot, true);
		if (hasWAxisLabel)
			addAnnotation("West", westplot, true);
		if (hasEAxisLabel)
			addAnnotation("East", eastplot, true);

		// The south scrollbar needs both flags; the east scrollbar needs only hasScrollbar.
		if (hasScrollbar == true) {
			if (hasScrollbarH == true) {
				addScrollbar("South");
			}

			addScrollbar("East");

		}

		invalidate();
		validate();
		repaint();

		// xScale and yScale are not reset here.
		if (hasScrollbar) {
			super.scaleTo(1.0, 1.0);
		}
	}

	/**
	 * The title is stored even when it is empty or null, but the view changes only for a non-empty
	 * title; northplot and attr must come from a prior updateView. The title height here is 14 for
	 * "linux" and 20 for any other osName.
	 */
	public void updateTitle(String str) {
		topLabel = str;
		if (topLabel == null || topLabel.length() == 0)
			return;

		int axisW = (int) Math.abs(_xMax - _xMin) + axisLabel + axisLabel;
		cgLabelView titleLabel = new cgLabelView(topLabel, cgLabelView.NORTH);

		if (com.torvatec.FileNameManager.osName.equalsIgnoreCase("linux")) {
			titleLabel.setPreferredSize(new Dimension(axisW, 14));
		} else {
			titleLabel.setPreferredSize(new Dimension(axisW, 20));
		}
		titleLabel.setLabelAttribute(attr);
		
		northplot.removeAnnotation("North");
		if (topLabel != null)
			northplot.addAnnotation("North", titleLabel);
		invalidate();
		validate();
	}

	/**
	 * Needs grid from a prior updateView and adds it to index 0 of the current layer.
	 */
	public void addGrid() {
		if (hasGrid) {
			_layer.addShapeAtIndex(grid, 0);
		}
	}

	/**
	 * Only stores the title; it appears at the next updateView.
	 */
	public void setTitle(String title) {
		this.topLabel = title;
	}

	/**
	 * Keeps hasGrid matching whether the grid is on the layer; before the first updateView grid is
	 * null and nothing happens.
	 */
	public void setGrid() {
		if (grid == null)
			return;
		if (!hasGrid) {
			hasGrid = true;
			_layer.addShapeAtIndex(grid, 0);
		}
	}

	/**
	 * Counterpart of setGrid: clears the flag and takes the grid off the layer only when it was
	 * shown.
	 */
	public void removeGrid() {
		if (grid == null)
			return;
		if (hasGrid) {
			hasGrid = false;
			_layer.removeShape(grid);
		}
	}

	/**
	 * Resets the bookkeeping without changing the view, and clearing wSize/hSize re-enables the
	 * button zooms.
	 */
	protected void initScaler() {
		xScale = 1;
		yScale = 1;
		wSize = 0;
		hSize = 0;
	}

	public void zoomIn() {
		zoomIn(false);
	}

	/**
	 * Each call halves both scale counters and scales by 2 about the model midpoint; it does
	 * nothing while a rectangle zoom is active.
	 */
	public void zoomIn(boolean b) {
		if (wSize != 0 && hSize != 0)
			return;
		float x = 2.0f;
		float y = 2.0f;
		xScale /= x;
		yScale /= y;
		float xMid = _xMin + (_xMax - _xMin) / 2;
		float zMid = _zMin + (_zMax - _zMin) / 2;
		scaleTo(xMid, zMid, x, y);
		repaint();
	}

	/**
	 * Doubles both counters first; if both then exceed 1 it resets them and returns without
	 * scaling. Example: xScale 0.5 becomes 1 and the view scales by 0.5, but from 1 it becomes 2,
	 * so the counters reset and nothing scales.
	 */
	public void zoomOut() {
		if (wSize != 0 && hSize != 0)
			return;
		float x = 0.5f;
		float y = 0.5f;
		xScale /= x;
		yScale /= y;
		if (xScale > 1 && yScale > 1) {
			initScaler();
			return;
		}

		float xMid = _xMin + (_xMax - _xMin) / 2;
		float zMid = _zMin + (_zMax - _zMin) / 2;
		scaleTo(xMid, zMid, x, y);
		repaint();
	}

	/**
	 * Same bookkeeping as zoomIn, but scaling is about the panel centre in pixels rather than the
	 * model midpoint.
	 */
	public void zoomInCenter() {
		if (wSize != 0 && hSize != 0)
			return;
		float x = 2.0f;
		float y = 2.0f;
		xScale /= x;
		yScale /= y;
		scaleToCenter(x, y);
	}

	public void zoomOutCenter() {
		if (wSize != 0 && hSize != 0)
			return;
		float x = 0.5f;
		float y = 0.5f;
		xScale /= x;
		yScale /= y;
		if (xScale > 1 && yScale > 1) {
			initScaler();
			return;
		}
		scaleToCenter(x, y);
	}

	/**
	 * Horizontal-only zoom: only xScale changes and the scale factor is 1 along the vertical axis.
	 */
	public void zoomInH() {
		if (wSize != 0 && hSize != 0)
			return;
		float x = 2.0f;
		xScale /= x;
		scaleTo(x, 1);
	}

	public void zoomOutH() {
		if (wSize != 0 && hSize != 0)
			return;
		float x = 0.5f;
		xScale /= x;
		scaleTo(x, 1);
	}

	/**
	 * Vertical-only zoom: only yScale changes and the scale factor is 1 along the horizontal axis.
	 */
	public void zoomInV() {
		if (wSize != 0 && hSize != 0)
			return;
		float y = 2.0f;
		yScale /= y;
		scaleTo(1, y);
	}

	public void zoomOutV() {
		if (wSize != 0 && hSize != 0)
			return;
		float y = 0.5f;
		yScale /= y;
		scaleTo(1, y);
	}

	/**
	 * Scales by the stored counters to undo the button zooms: two zoom-ins leave 0.25, and scaling
	 * by 0.25 restores the full view. When init is false it also sets an aspect factor on the
	 * shorter axis. Example: x 0..1000, z 0..100 and a 500x500 view with counters at 1 give yScale
	 * = 10 and scaleTo(1, 0.1).
	 */
	public void fit(boolean init) {
		if (init && xScale == 1 && yScale == 1)
			return;
		if (wSize != 0 && hSize != 0) {
			fitRectangle();
			return;
		}

		float x = xScale;
		float y = yScale;
		xScale = 1;
		yScale = 1;

		if (!init) {
			if (Math.abs(_xMax - _xMin) > Math.abs(_zMax - _zMin)) {
				yScale = (Math.abs(_xMax - _xMin) / (_zMax - _zMin)) * viewH
						/ viewW;
				y /= yScale;
			} else {
				xScale = ((_zMax - _zMin) / Math.abs(_xMax - _xMin)) * viewW
						/ viewH;
				x /= xScale;
			}
		}

		scaleTo(x, y);
	}

	/**
	 * Same scaling as fit; in addition, when init is false the south annotation is removed, and
	 * when init is true it is attached again.
	 */
	public void fitViewm(boolean init) {
		if (init && xScale == 1 && yScale == 1)
			return;
		if (wSize != 0 && hSize != 0) {
			fitRectangle();
			return;
		}

		float x = xScale;
		float y = yScale;
		xScale = 1;
		yScale = 1;

		if (!init) {
			if (Math.abs(_xMax - _xMin) > Math.abs(_zMax - _zMin)) {

				yScale = (Math.abs(_xMax - _xMin) / (_zMax - _zMin)) * viewH
						/ viewW;

				y /= yScale;

			} else {

				xScale = ((_zMax - _zMin) / Math.abs(_xMax - _xMin)) * viewW
						/ viewH;

				x /= xScale;
			}
		}

		scaleTo(x, y);

		if (!init) {
		
			removeAnnotation("South");
			validate();	
		} else {
		
			addAnnotation("South", southplot);
		}
		

		invalidate();
		validate();
		repaint();
	}

	/**
	 * Re-attaches the south plot built by the last updateView.
	 */
	public void addSouth() {
		
		addAnnotation("South", southplot);

		invalidate();
		validate();
		repaint();
	}

	// called when the plot view is resized
	public void setNewBounds() {
		if (_plotView == null) {
			return;
		}

		// Example: a width of 505 against viewW 500 is a ratio of 1.01 and is ignored by the 2%
		// band below; 600 gives 1.2, so the view scales by 1.2 about the view position multiplied
		// by the same ratio.
		int w = _plotView.getWidth();
		int h = _plotView.getHeight();			
		
		if (w < 1 || h < 1)
			return;

		float x = (float) w / viewW;
		float y = (float) h / viewH;

		if (x > 0.98f && x < 1.02f && y > 0.98f && y < 1.02f)
			return;

		viewW = w;
		viewH = h;

		java.awt.Point viewPos = getViewPosition();
		scaleTo(viewPos.x * x, y * viewPos.y, x, y);
		repaint();

		// Cleared so the next oneToOne call turns the one-to-one mapping on again.
		oneOneMap = false;
	}

	/**
	 * Creates a new overlay layer on _model1 for the interactive shapes: rectangleAttr styles
	 * rectangles, T-lines and preview segments, and lineAttr styles committed polylines.
	 */
	protected void setRectangleModel() {
		rectangleLayer = new cgShapeListLayer();
		_model1.addLayer(rectangleLayer);

		rectangleAttr = new cgGraphicAttribute();
		rectangleAttr.setLineStyle(4);
		rectangleAttr.setFillStyle(2);
		rectangleAttr.setLineWidth(2.0f);
		rectangleAttr.setLineColor(Color.black);
		
		lineAttr = new cgGraphicAttribute();
		lineAttr.setLineWidth(2.0f);
		lineAttr.setLineColor(Color.blue);
	}

	public Vector<Point> getPolyline() {
		return polylinePoints;
	}

	/**
	 * Clears the overlay, redraws the committed points and adds a preview segment from the last
	 * point to the given point; x is mirrored by getModelX(float) while y is used as given. With
	 * no points only an empty polyline is added.
	 */
	public void tryPolyline(float x, float y) {
		x = getModelX(x);

		if (rectangleLayer == null)
			setRectangleModel();
		rectangleLayer.removeAllShapes();

		
		int count = polylinePoints.size();
		double xs[] = new double[count];
		double ys[] = new double[count];
		for (int i = 0; i < count; i++) {
			Point p = polylinePoints.get(i);
			xs[i] = p.x;
			ys[i] = p.y;
		}

		tempPolyline = new cgPolyline(count, xs, ys);
		tempPolyline.setAttribute(lineAttr);
		rectangleLayer.addShape(tempPolyline);

		if (count >= 1) {
			cgLine line = new cgLine(xs[count - 1], ys[count - 1], x, y);
			line.setAttribute(rectangleAttr);
			rectangleLayer.addShape(line);
		}
	}

	/**
	 * Rebuilds the polyline from scratch; clearing the overlay also removes any rectangle or
	 * T-line on it.
	 */
	public void showPolyline() {
		if (rectangleLayer == null)
			setRectangleModel();
		rectangleLayer.removeAllShapes();

		int count = polylinePoints.size();
		double xs[] = new double[count];
		double ys[] = new double[count];
		for (int i = 0; i < count; i++) {
			Point p = polylinePoints.get(i);
			xs[i] = p.x;
			ys[i] = p.y;
		}

		tempPolyline = new cgPolyline(count, xs, ys);
		tempPolyline.setAttribute(lineAttr);
		rectangleLayer.addShape(tempPolyline);
	}

	public void addToPolyline(float x, float y) {
		polylinePoints.add(new Point(x, y));
		showPolyline();
	}

	/**
	 * Needs the overlay layer to exist, so it fails after removeAllLayer until a drawing method
	 * has re-created it.
	 */
	public void clearPolyline() {
		rectangleLayer.removeAllShapes();
		tempPolyline = null;
		polylinePoints.clear();
	}

	/**
	 * Null when no rectangle has been drawn or after clearRectangle or a rejected scaleRectangle.
	 */
	protected cgRect getRectangle() {
		if (tempRectangle == null)
			return null;
		return tempRectangle.getRectangle();
	}

	/**
	 * Sets the anchor that drawRectangle and scaleRectangle measure from.
	 */
	protected void initRectangle(float x, float y) {
		x = getModelX(x);
		if (rectangleLayer == null)
			setRectangleModel();
		recX0 = x;
		recY0 = y;
	}

	/**
	 * A zero-size drag is ignored; otherwise the previous rubber band is replaced.
	 */
	protected void drawRectangle(float x, float y) {
		x = getModelX(x);
		if (x - recX0 == 0 && y - recY0 == 0)
			return;

		if (tempRectangle != null) {
			rectangleLayer.removeShape(tempRectangle);
		}
		tempRectangle = new cgRectangle(recX0, recY0, x, y);
		tempRectangle.setAttribute(rectangleAttr);
		rectangleLayer.addShape(tempRectangle);
	}

	protected void clearRectangle() {
		if (tempRectangle != null) {
			rectangleLayer.removeShape(tempRectangle);
		}
		tempRectangle = null;
	}

	/**
	 * Draws a vertical marker spanning a tenth of the z range: for z 0..100, dz is 5 and the
	 * marker runs from y + 5 to y - 5.
	 */
	protected void initTLine(float x, float y) {
		x = getModelX(x);
		if (rectangleLayer == null)
			setRectangleModel();
		recX0 = x;
		recY0 = y;

		float dz = (_zMax - _zMin) / 20;
		TLine0 = new cgLine(x, y + dz, x, y - dz);
		TLine0.setAttribute(rectangleAttr);
		rectangleLayer.addShape(TLine0);
	}

	/**
	 * Replaces the connecting line and the end marker on each call, keeping the start marker from
	 * initTLine.
	 */
	protected void drawTLine(float x, float y) {
		x = getModelX(x);
		if (x - recX0 == 0 && y - recY0 == 0)
			return;

		if (TLine1 != null) {
			rectangleLayer.removeShape(TLine1);
		}
		TLine1 = new cgLine(recX0, recY0, x, y);
		TLine1.setAttribute(rectangleAttr);
		rectangleLayer.addShape(TLine1);

		if (TLine2 != null) {
			rectangleLayer.removeShape(TLine2);
		}

		float dz = (_zMax - _zMin) / 20;
		TLine2 = new cgLine(x, y + dz, x, y - dz);
		TLine2.setAttribute(rectangleAttr);
		rectangleLayer.addShape(TLine2);
	}

	/**
	 * Removes all three parts of the T-line and clears their fields.
	 */
	protected void clearTLine() {
		if (TLine0 != null) {
			rectangleLayer.removeShape(TLine0);
		}
		TLine0 = null;

		if (TLine1 != null) {
			rectangleLayer.removeShape(TLine1);
		}
		TLine1 = null;

		if (TLine2 != null) {
			rectangleLayer.removeShape(TLine2);
		}
		TLine2 = null;
	}

	/**
	 * Zooms to the rectangle between the anchor and (x, y). Example with x 0..1000, xScale 1 and a
	 * drag from 200 to 450: wSize starts at 1000, xScale becomes 1000 / 250 = 4, wSize becomes 250
	 * and the view scales about 325. Here xScale holds the step factor of this zoom, not a
	 * cumulative counter.
	 */
	protected void scaleRectangle(float x, float y) {
		x = getModelX(x);

		// Thin drags in either direction are ignored and leave the rubber band in place.
		if (Math.abs(x - recX0) < 0.0001 || Math.abs(y - recY0) < 0.0001)
			return;

		// Sorting the corners overwrites the anchor with the smaller value.
		if (x < recX0) {
			float temp = x;
			x = recX0;
			recX0 = temp;
		}

		if (y < recY0) {
			float temp = y;
			y = recY0;
			recY0 = temp;
		}

		// Example: an x range of 1000 and a rectangle 0.0005 wide gives a ratio of 2,000,000, so
		// the rubber band is removed and no zoom happens.
		if (Math.abs(_xMax - _xMin) / Math.abs(x - recX0) > 1000000
				|| (_zMax - _zMin) / (y - recY0) > 1000000) {
			if (tempRectangle != null)
				rectangleLayer.removeShape(tempRectangle);
			tempRectangle = null;
			return;
		}

		// After sorting, recX0 is the smaller corner, so it is raised to the smaller limit and x
		// is lowered to the larger one, which for a decreasing axis are _xMax and _xMin.
		if (_xMin < _xMax) {
			// x axis increasing
			if (recX0 < _xMin)
				recX0 = _xMin;
			if (x > _xMax)
				x = _xMax;
		} else {
			// x axis decreasing
			if (recX0 < _xMax)
				recX0 = _xMax;
			if (x > _xMin)
				x = _xMin;
		}

		if (recY0 < _zMin)
			recY0 = _zMin;

		if (y > _zMax)
			y = _zMax;

		if (tempRectangle != null)
			rectangleLayer.removeShape(tempRectangle);
		tempRectangle = null;

		// The first rectangle zoom starts from the visible size, the range times the current scale
		// counter; later zooms start from the previous rectangle's size.
		if (wSize == 0) {
			wSize = Math.abs(_xMax - _xMin) * xScale;
		}
		if (hSize == 0) {
			hSize = (_zMax - _zMin) * yScale;
		}

		xScale = wSize / (x - recX0);
		yScale = hSize / (y - recY0);

		wSize = (x - recX0);
		hSize = (y - recY0);

		float xo = (x - recX0) / 2 + recX0;
		float yo = (y - recY0) / 2 + recY0;

		scaleTo(xo, yo, xScale, yScale);
		repaint();
	}

	/**
	 * After a rectangle zoom wSize is the visible width, so scaling by it over the full range
	 * restores the full view: 250 / 1000 gives 0.25. All counters are then reset.
	 */
	public void fitRectangle() {
		if (wSize == 0 || hSize == 0)
			return;
		float x = wSize / Math.abs(_xMax - _xMin);
		float y = hSize / (_zMax - _zMin);
		xScale = 1;
		yScale = 1;
		wSize = 0;
		hSize = 0;
		scaleTo(x, y);
	}

	/**
	 * Adds a repaint; the zoom methods that pass a centre point call the superclass four-argument
	 * form instead.
	 */
	public void scaleTo(float x, float y) {
		super.scaleTo(x, y);
		repaint();
	}

	/**
	 * The centre is the component's position in its parent plus half its size, in pixels.
	 */
	public void scaleToCenter(float x, float y) {
		int xCenter = getX() + getWidth() / 2;
		int yCenter = getY() + getHeight() / 2;
		scaleTo(xCenter, yCenter, x, y);
		repaint();
	}

	/**
	 * Ignored when both steps are 0. An axis whose step is 0 or negative keeps automatic ticks,
	 * because updateView applies a step only when it is positive; a minor count of 0 becomes 4.
	 */
	protected void setEditAxis(float hStart, float hStep, int nhMimTick,
			float vStart, float vStep, int nvMimTick) {
		if (hStep == 0 && vStep == 0)
			return;
		autoAxis = false;
		this.hStart = hStart;
		this.hStep = hStep;
		this.nhMimTick = nhMimTick;
		this.vStart = vStart;
		this.vStep = vStep;
		this.nvMimTick = nvMimTick;
		if (nhMimTick == 0)
			this.nhMimTick = 4;
		if (nvMimTick == 0)
			this.nvMimTick = 4;
	}

	protected float getModelX(MouseEvent me) {
		// The mouse x plus the scroll offset is mapped linearly across the full scrolled width.
		// Example: x 0..1000, limits 2000 wide, mouse 100 and view offset 400 give 500, hence 250;
		// the signed difference also covers a decreasing axis.
		int mx = me.getX() + _plotView.getViewPosition().x;
		Dimension d = _plotView.getLimits();
		float xV = 0;

		xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		return xV;
	}

	// mirrors x within the range when the x axis is decreasing
	protected float getModelX(float x) {
		// For a decreasing axis both branches give _xMin + _xMax - x. Example with _xMin 100 and
		// _xMax 0: x = 30 gives dx1 30 and dx2 70, hence 70, while x = 80 gives dx2 20, hence 20.
		if(_xMin<_xMax) return x;
		float dx1=x-_xMax;
		float dx2=_xMin-x;
		if(dx1<dx2)
			x=_xMin-dx1;
		else
			x=_xMax+dx2;
		return x;
	}

	protected float getModelZ(MouseEvent me) {
		// Example: z 0..100, a height of 400 and my 100 give 75 when isReverse is true and 25
		// otherwise.
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float zV = 0;
		if (isReverse) {
			zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
		} else {
			zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
		}
		return zV;
	}

	/**
	 * True while oneByone has widened the range to a square.
	 */
	private boolean oneone = false;

	/**
	 * The first call widens the shorter range symmetrically to match the longer, and the next call
	 * restores the saved range; equal ranges leave everything unchanged and the flag off. Example:
	 * x 0..1000 and z 0..200 give dd 400 and z -400..600. For a decreasing x axis dd is negated: x
	 * 100..0 with z 0..300 becomes 200..-100.
	 */
	public void oneByone() {
		oneone = !oneone;

		if (oneone) {
			tempMinX = _xMin;
			tempMaxX = _xMax;
			tempMinZ = _zMin;
			tempMaxZ = _zMax;

			float dx = Math.abs(_xMax - _xMin);
			float dz = Math.abs(_zMax - _zMin);
			if (dx == dz) {
				oneone = false;
				return;
			}

			if (dx > dz) {
				float dd = (dx - dz) / 2;
				_zMax = _zMax + dd;
				_zMin = _zMin - dd;
			} else {
				float dd = (dz - dx) / 2;
				if (_xMin > _xMax)
					dd = -dd;
				_xMax = _xMax + dd;
				_xMin = _xMin - dd;
			}
		} else {
			_xMin = tempMinX;
			_xMax = tempMaxX;
			_zMin = tempMinZ;
			_zMax = tempMaxZ;
		}

		// The model space is shared with the transformation and grid, and both models get the new
		// bounding box before the redraw.
		_modelSpace.setRect(new cgRect(_xMin, _zMin, _xMax, _zMax));
		_model1.setBoundingBox(_modelSpace);
		_model2.setBoundingBox(_modelSpace);
		updateView();
	}

	protected boolean oneOneMap = false;

	/**
	 * Each call toggles the mode and resets to the buildView range; when the mode turns on, the
	 * axis with fewer model units per pixel is widened about its centre. Example: x 0..1000, z
	 * 0..100 in a 500x500 view give ratios 2 and 0.2, so z becomes -450..550. If the ratios differ
	 * by under 1% it returns before redrawing, with the flag already toggled.
	 */
	public void oneToOne() {
		oneOneMap = !oneOneMap;

		//Reset map to original
		_xMin = origXmin;
		_xMax = origXmax;
		_zMin = origZmin;
		_zMax = origZmax;

		if (oneOneMap) {
			// These locals hold the current component size and hide the viewW and viewH fields.
			int viewW = _plotView.getWidth();
			int viewH = _plotView.getHeight();

			//Scale map
			double xRatio = Math.abs(_xMax - _xMin) / viewW;
			double yRatio = Math.abs(_zMax - _zMin) / viewH;
			if (Math.abs(xRatio - yRatio) / xRatio < 0.01)
				return;
			double newWidth = Math.abs(_xMax - _xMin);
			double newHeight = Math.abs(_zMax - _zMin);
			if (xRatio > yRatio) { //Expand y-axis
				newHeight = viewH * xRatio;
				_zMin -= (newHeight - Math.abs(_zMax - _zMin)) / 2;
				_zMax = _zMin + (float) newHeight;
			} else { //Expand x-axis
				newWidth = viewW * yRatio;
				_xMin -= (newWidth - Math.abs(_xMax - _xMin)) / 2;
				_xMax = _xMin + (float) newWidth;
			}
		}

		_modelSpace.setRect(new cgRect(_xMin, _zMin, _xMax, _zMax));
		_model1.setBoundingBox(_modelSpace);
		_model2.setBoundingBox(_modelSpace);
		updateView(true);

		// Both scrollbars are disabled and the zoom counters reset after every toggle that reaches
		// this point.
		JScrollBar sb = getHorizontalScrollbar();
		if (sb != null)
			sb.setEnabled(false);
		sb = getVerticalScrollbar();
		if (sb != null)
			sb.setEnabled(false);
		initScaler();
	}

	/**
	 * The anchor of the last rectangle or T-line drag, in model units.
	 */
	public float getReceiverLocX() {
		return recX0;
	}

	public float getReceiverLocY() {
		return recY0;
	}

	/**
	 * Only resize events are acted on.
	 */
	class UpdateViewPlot implements ComponentListener {
		public void componentResized(ComponentEvent e) {
			setNewBounds();
		}

		public void componentMoved(java.awt.event.ComponentEvent evt) {
		}

		public void componentShown(java.awt.event.ComponentEvent evt) {
		}

		public void componentHidden(java.awt.event.ComponentEvent evt) {
		}
	}
	
	/**
	 * Cell sizes are in device pixels, and m is divided by 10 to give the shape-count threshold:
	 * with m 5000, layers of fewer than 500 shapes are drawn unfiltered.
	 */
	public void addViewFilter (float dx, float dy, int m) {
		 _plotView.setViewFilter(new RenderFilterByLimitedArea (dx, dy, m));
	}
	
	public void removeViewFilter () {
		_plotView.setViewFilter(null);
	}
	
	// draws at most one symbol per grid cell of a crowded layer
	private class RenderFilterByLimitedArea implements cgViewFilter {
		/**
		 * ok is set by the layer filter and read by the shape filter, so the layer must be
		 * filtered before its shapes; gridOk marks cells that already hold a drawn symbol.
		 */
		private int m;
		private int _nx, _ny; 
		private float _xmin, _ymin, _dx, _dy;
		private boolean gridOk[][];
		private boolean ok;
		
		public RenderFilterByLimitedArea (float dx, float dy, int m) {
			_dx = dx;
			_dy = dy;
			if (_dx <= 0) _dx = 1;
			if (_dy <= 0) _dy = 1;
			this.m = m / 10;
		}
		
		/**
		 * Hides invisible layers and passes small layers unfiltered. For large layers it sizes a
		 * cell grid over the clipping rectangle, reusing and clearing the array when size and
		 * origin are unchanged. Example: a clip 500 wide with dx 10 gives 50 columns.
		 */
		public boolean filter (cgModelRenderer fp, 
				cgLayer layer, 
				cgRect bbox) {
			if (layer == null || !layer.isVisible()) return false;
			if (layer.getTotalShapes() < m) {
				ok = true;
				return true;
			} else ok = false;
			Rectangle rec = fp.getClipping();
			float x1 = (float)rec.getX();
			float x2 = x1 + (float)rec.getWidth();
			if (x1 > x2) {
				float tmp = x1;
				x1 = x2;
				x2 = tmp;
			}
			
			float y1 = (float)rec.getY();
			float y2 = y1 + (float)rec.getHeight();
			if (y1 > y2) {
				float tmp = y1;
				y1 = y2;
				y2 = tmp;
			}

			int nx = (int)((x2 - x1) / _dx);
			int ny = (int)((y2 - y1) / _dy);
			float xmin = x1;
			float ymin = y1;
			
			
			if (gridOk == null || _nx != nx || _ny != ny || _xmin != xmin || _ymin != ymin) {
				_nx = nx;
				_ny = ny;
				_xmin = xmin;
				_ymin = ymin;
				gridOk = new boolean[_nx][_ny];
			} else {
				for (int i = 0; i < _nx; i++) {
					Arrays.fill(gridOk[i], false);
				}
			}			
			return true;
		}
		
		/**
		 * Non-symbol shapes pass; symbols outside bbox are dropped. A symbol's cell comes from the
		 * top-left corner of its device box: with dx 10 and a clip starting at 0, x = 37 lands in
		 * column 3. Symbols outside the grid pass, and in each cell only the first symbol is
		 * drawn.
		 */
		public boolean filter (cgModelRenderer fp, cgShape shape, cgRect bbox) {
			if (shape == null || !shape.isVisible()) return false;
			if (ok) return true;
			if (!(shape instanceof cgSymbol)) return true;
			
			cgTransformation tr = fp.getTransformation();
			cgRect shapeBBox = shape.getBoundingBox(tr);
			if (!bbox.intersects(shapeBBox.getX(), shapeBBox.getY(), shapeBBox.getWidth(), shapeBBox.getHeight())) return false;
			shapeBBox = tr.transformRect(shapeBBox);
			float x, y;
			x = (float) shapeBBox.getX();
			y = (float) shapeBBox.getY();
			
			int ix, iy;
			ix = (int)((x - _xmin) / _dx);
			iy = (int)((y - _ymin) / _dy);
			
			if (ix < 0 || ix >= _nx || iy < 0 || iy >= _ny) return true;

			if (gridOk[ix][iy]) return false;
			gridOk[ix][iy] = true;
			
			return true;
		}
	}



}
