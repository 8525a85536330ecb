package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.DataRound;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * The grid model graphics object.
 */
public class GridPlot extends CommonPlot implements MouseListener,
		MouseMotionListener {
	// Data model doc
	private GridModelDoc doc;
	// Color bar plot
	public ColorBarPlot colorMap;
	public boolean invertPlot = false;
	public Point[] surfaceXY = null;
	// Model Information
	private int nx;
	private int nz;
	private float dx;
	private float dz;
	private float x0;
	private float z0;
	public float[][] grid;

	private boolean isDragged;

	// Listener
	private Listener listener;
	cgShapeListLayer gridLayer;

	public float airVelocity;

	private DistanceUnit distanceUnit;

	public int iunit;
	private int hasZ = 0;

	// following vairable keeps record of the changed minimum velocity of grid model
	float changedMinVelocity;

	/**
	 * Add an action listener.
	 *
	 * @param listener
	 *            the action listener
	 */
	public void AddListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Constructor
	 */
	public GridPlot() {
		super();
		gridLayer = new cgShapeListLayer();
	}

	/**
	 * Constructor
	 */
	public GridPlot(int axisSize) {
		// This constructor does not create gridLayer, so getGridLayer returns null for such a
		// plot.
		super();
		axisLabel = axisSize;
	}

	/**
	 * The real constructor.
	 *
	 * @param doc
	 *            the data model document
	 * @param W
	 *            the width of plot
	 * @param H
	 *            the height of plot
	 * @param listener
	 *            listener object
	 */
	public void run(GridModelDoc doc, ColorBarPlot colorMap, int W, int H,
			Listener listener, boolean hasGrid) {
		// Call real constructor
		run(doc, colorMap, W, H, listener, hasGrid, true, true);
	}

	/**
	 * The real constructor.
	 *
	 * @param doc
	 *            the data model document
	 * @param W
	 *            the width of plot
	 * @param H
	 *            the height of plot
	 * @param listener
	 *            listener object
	 */
	public void run(GridModelDoc doc, ColorBarPlot colorMap, int W, int H,
			Listener listener, boolean hasGrid, boolean hasHname,
			boolean hasScroolbar) {
		// Save argument
		this.colorMap = colorMap;
		this.doc = doc;
		this.listener = listener;

		// Do initialization stuff
		init(W, H, hasGrid, hasHname, hasScroolbar);
		// Build the view
		this.setNewBounds();
	}

	/**
	 * Do initialization stuff.
	 */
	private void init(int W, int H, boolean hasGrid, boolean hasHname,
			boolean hasScroolbar) {
		// The view is the given size less fixed margins of 238 by 230 pixels.
		W = W - 238;
		H = H - 230;
		// Set the size of view
		setViewSize(W, H);
		// Invert the model panel coordinate system
		reverseModel(false);
		// Set the flag if display grids
		this.hasGrid = hasGrid;
		// Add scrollbar
		this.hasScrollbarH = hasScroolbar;
		this.hasScrollbar = hasScroolbar;
		// Set plot model parameter
		setPlotModel(hasHname);
	}

	/**
	 * Clean up
	 */
	@Override
	public void dispose() {
		doc = null;
		colorMap = null;
	}

	/**
	 * Set plot model
	 */
	public void setPlotModel(boolean hasHname) {
		// Get plot title and labels

		String vLabel = doc.vname;
		String topLabel = doc.name;
		// Without a distance unit nothing is built or drawn.
		if (doc.getDistanceUnit() == null) {
			return;
		}
		String hLabel = null;
		if (hasHname) {
			hLabel = "Horizontal Distance " + doc.getDistanceUnit().getLabel();
		} else {
			hLabel = null;
		}
		if (vLabel == null) {
			DistanceUnit iunit = doc.getDistanceUnit();
			if (iunit != null) {
				vLabel = "Depth " + iunit.getLabel();
			} else {
				vLabel = "Depth ";
			}
		}
		// Set view model
		float xMin = doc.getXMin();
		float zMin = doc.getZMin();
		float xMax = doc.getXMax();
		float zMax = doc.getZMax();

		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);

		// Do the first drawing
		drawGraphic();
	}

	public cgShapeListLayer getGridLayer() {
		return this.gridLayer;
	}

	/**
	 * Update model plot color.
	 */
	public void updateColor(ColorBarPlot colorMap) {
		this.colorMap = colorMap;
		_layer.removeAllShapes();
		drawGraphic();
	}

	/**
	 * Draw graphic
	 */
	public void drawGraphic() {
		// Get data model parameters
		nx = doc.getNx();
		nz = doc.getNz();
		dx = doc.getDx();
		// These guards return before the layer is touched, so earlier shapes stay on screen.
		if (nx == 0) {
			System.out.println("nx is zero");
			return;
		}
		if (nz == 0) {
			System.out.println("nz is zero");
			return;
		}
		if (dx == 0.0f) {
			System.out.println("dx is zero");
			return;
		}
		// Unless hasZ is 1, cell height is taken equal to dx.
		if (hasZ == 1) {
			dz = doc.getDz();
		} else {
			dz = dx;
		}
		distanceUnit = doc.getDistanceUnit();
		grid = doc.getGrid();
		// These thresholds sit one step above the loader's air values (340, 1116, 0.34). Cells
		// holding exactly those values fall on the air side of the val <= airVelocity tests below.
		if (distanceUnit.getValue() == 0) {
			airVelocity = grid[0][0];
		} else if (distanceUnit.getValue() == 1) {
			airVelocity = 341.0f;
		} else if (distanceUnit.getValue() == 2) {
			airVelocity = 1117.0f;
		} else if (distanceUnit.getValue() == 3) {
			airVelocity = 0.341f;
		}

		// Hide the layer while drawing
		_layer.setVisible(false);

		// Clean up old model graphics
		_layer.removeAllShapes();

		// Get data color map
		Color[] color = colorMap.getColors();

		float data[][] = doc.getGrid();
		if (data != null)
			setSurfaceLine(data, nx, nz);

		// Get model parameters
		float xMin = doc.getXMin();
		float zMin = doc.getZMin();
		float xMax = doc.getXMax();
		float zMax = doc.getZMax();

		/*
		 * Find the current max and min velocity, excluding air velocity
		 */
		float _max = Float.NEGATIVE_INFINITY;
		float _min = Float.POSITIVE_INFINITY;
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < nz; j++) {
				float val = grid[i][j];
				if (val <= airVelocity) {
					continue;
				}
				if (val > _max) {
					_max = val;
				}
				if (val < _min) {
					_min = val;
				}
			}
		}
		float _lower = doc.getMinVelocity();
		float _upper = doc.getMaxVelocity();
		// A flat model widens the range by 10% each way, e.g. all cells at 1500 give a lower bound
		// of 1350.
		if (Math.abs(_max - _min) < 1.0e-4f) {
			_lower = _min * 0.9f;
			_upper = _max * 1.1f;
		} else {
			_lower = _min;
			_upper = _max;
		}
		// When the model contains air, color from the rounded minimum
		// velocity above air
		if (doc.getMinVelocity() < airVelocity) {
			DataRound r = new DataRound();
			changedMinVelocity = r.roundDown(_lower);
			new CreateImage(_layer, color, data, xMin, zMin, xMax, zMax,
					changedMinVelocity, doc.getMaxVelocity());
		} else {
			new CreateImage(_layer, color, data, xMin, zMin, xMax, zMax,
					doc.minColorVelocity, doc.maxColorVelocity);
		}

		// Build plot
		buildView(xMin, zMin, xMax, zMax, null, null, topLabel);
		// Set visible the layer
		_layer.setVisible(true);
		drawSurfaceLine();
	}

	/**
	 * Check velocity and notify the listener
	 */
	private void checkVelocity(float x, float y) {
		if (doc == null)
			return;

		float velocity = doc.getVelocity(x, y);
		String msg = null;
		// -1 and -2 are grid values reported as air and as unknown velocity.
		if (velocity == -1.0f) {
			msg = " Air Space";
		} else if (velocity == -2.0f) {
			msg = " Velocity Unknown";
		} else {
			msg = " Velocity " + Math.round(velocity);
		}
		x = Math.round(x);
		// Depths above 10 round to whole units, smaller ones to two decimals, e.g. 3.14159 becomes
		// 3.14.
		if (y > 10.0f) {
			y = Math.round(y);
		} else {
			y = Math.round(y * 100.0f) / 100.0f;
		}
		if (listener != null) {
			listener.statusUpdate(x, y, msg);
		}
	}

	public void setGridLine(boolean b) {
		if (b) {
			setGrid();
		} else {
			removeGrid();
		}
	}

	private void setSurfaceLine(float data[][], int nx, int nz) {
		// For each column, the first cell from the top faster than air gives the surface point.
		// Columns with no such cell keep a null entry. The image puts column 0 at the model's
		// left, the smaller x, also when the plot is inverted and XMin is the larger.
		surfaceXY = new Point[nx];
		float dx = doc.getDx();
		float dz = doc.getDz();
		float x0 = Math.min(doc.getXMin(), doc.getXMax());
		float z0 = doc.getZMin();
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < nz; j++) {
				if (data[i][j] > airVelocity) {
					// this point
					surfaceXY[i] = new Point(x0 + (dx * i), z0 + (j * dz));
					break;
				}
			}
		}
	}

	private void drawSurfaceLine() {
		int pointCount = surfaceXY.length;
		// Two extra points at the top edge, the right then the left end, close the surface into a
		// polygon covering the air above it.
		double[] xArray = new double[pointCount + 2];
		double[] yArray = new double[pointCount + 2];
		for (int j = 0; j < pointCount; j++) {
			if (surfaceXY[j] == null)
				surfaceXY[j] = new Point(Math.min(doc.getXMin(), doc.getXMax()) + (doc.getDx() * j), doc.getZMax());
			xArray[j] = surfaceXY[j].x;
			yArray[j] = surfaceXY[j].y;
		}
		xArray[pointCount] = Math.max(doc.getXMin(), doc.getXMax());
		yArray[pointCount] = doc.getZMin();
		xArray[pointCount + 1] = Math.min(doc.getXMin(), doc.getXMax());
		yArray[pointCount + 1] = doc.getZMin();
		// Smooth the surface line
		for (int i = 2; i < pointCount - 2; i++) {
			yArray[i] = (yArray[i - 2] * 0.25 + yArray[i - 1] * 0.5 + yArray[i]
					+ yArray[i + 1] * 0.5 + yArray[i + 2] * 0.25) / 2.5;
		}

		// Build the polygon covering the air space
		cgPolygon polygon = new cgPolygon(xArray.length, xArray, yArray);

		// Set fill color and color legend
		Color color = Color.lightGray;
		// Set attribute
		cgGraphicAttribute attr = new cgGraphicAttribute();
		attr.setFillColor(color);
		attr.setLineColor(color);
		polygon.setAttribute(attr);

		// Add polygon to layer
		_layer.addShape(polygon);

		// Reset the attribute for surface line
		attr = new cgGraphicAttribute();
		attr.setLineWidth(2.0f); // Line width
		attr.setLineColor(Color.black); // Line color

		// Build the surface line based on smoothed data
		cgPolyline polyline = new cgPolyline(pointCount, xArray, yArray);
		polyline.setAttribute(attr);
		// Add surface line to layer
		_layer.addShape(polyline);

	}

	/**
	 * Implementation of MouseMotionListener.mouseMoved()
	 */
	@Override
	public void mouseMoved(MouseEvent me) {
		float x = getModelX(me);
		float z = getModelZ(me);
		checkVelocity(x, z);
	}

	/**
	 * Implementation of MouseListener.mouseClicked()
	 */
	@Override
	public void mouseClicked(MouseEvent me) {
		// The equality test accepts only a plain right button with no modifier keys held.
		if (me.getModifiers() == InputEvent.BUTTON3_MASK) { // right mouse click
			isDragged = false;
			// Fit model to original size
			fit(true);
		}
		return;
	}

	/**
	 * Implementation of MouseListener.mousePressed()
	 */
	@Override
	public void mousePressed(MouseEvent me) {
		// Only a plain left press starts the zoom rectangle.
		if (me.getModifiers() == InputEvent.BUTTON1_MASK) { // left mouse click
			float x = getModelX(me);
			float z = getModelZ(me);
			initRectangle(x, z);
		}
	}

	/**
	 * Implementation of MouseMotionListener.mouseDragged()
	 */
	@Override
	public void mouseDragged(MouseEvent me) {
		float x = getModelX(me);
		float z = getModelZ(me);
		drawRectangle(x, z);
		isDragged = true;
	}

	/**
	 * Implementation of MouseListener.mouseReleased()
	 */
	@Override
	public void mouseReleased(MouseEvent me) {

		// Check if the mouse is dragged
		if (!isDragged)
			return;

		float x = getModelX(me);
		float z = getModelZ(me);
		scaleRectangle(x, z);
		isDragged = false;
	}

	/**
	 * Implementation of MouseListener.mouseEntered()
	 */
	@Override
	public void mouseEntered(MouseEvent me) {
	}

	/**
	 * Implementation of MouseListener.mouseExited()
	 */
	@Override
	public void mouseExited(MouseEvent me) {
	}

	boolean is11 = false;

	/**
	 * Each call alternates the flag, and the first call passes false.
	 */
	public void fit() {
		super.fit(is11);
		is11 = !is11;
	}

	/**
	 * The interface defined to notify events to a listener.
	 */
	public static interface Listener {

		/**
		 * Notify velocity information.
		 *
		 * @param x
		 *            model x coordinate
		 * @param z
		 *            model z coordinate
		 * @param msg
		 *            message
		 */
		public void statusUpdate(float x, float z, String msg);
	}
}
