/*
 * Draws a grid of travel-time values from TravelTimeDoc as a coloured image layer and reports the
 * shot, receiver and time under the cursor to StaticsView. The constructor registers with the
 * colour bar, sizes the view, stacks the grid layer and draws it. Each colour-bar change redraws
 * it. drawGraphic can clamp values to the view's time range, then transposes the grid and builds
 * the image with opaque colours. Mouse press, drag and release turn pixels into model coordinates
 * to run a zoom rectangle, and a right-button click fits the view.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.view.cgGenericSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.border.EtchedBorder;

/*
 * Description : show travel time plot
 */

public class TimePlot extends CommonPlot implements MouseListener, MouseMotionListener,
		ColorBarPlot.Listener {

	public interface MouseMoveListener {
		public void mouseMoved(float x, float z);
	}

	private StaticsView view;
	private TravelTimeDoc doc;
	private ColorBarPlot colorMap;
	private cgSeismicPipeline _pipeline;
	private cgSeismicView _view;
	private cgGenericSeismicImage _image;
	private double feetPT;
	private double msPS;
	private MouseMoveListener mouseMoveListener;
	private StatusBar sB;
	cgShapeListLayer gridLayer;
	private boolean isDragged;
	public Point[] surfaceXY = null;

	/** Empty constructor */
	public TimePlot() {
	}

	/**
	 * The layer created here is replaced inside init by setPlotModel, so the final drawGraphic
	 * paints the layer that is actually stacked on the plot.
	 */
	public TimePlot(StaticsView view, TravelTimeDoc doc, ColorBarPlot colorMap) {
		super();
		this.view = view;
		this.colorMap = colorMap;
		this.doc = doc;
		sB = view.getStatusBar();

		setBorder(new EtchedBorder(Color.gray, Color.gray));
		gridLayer = new cgShapeListLayer();
		// After this, each colour-bar change calls colorBarChanged and redraws; dispose removes
		// the registration.
		colorMap.addListener(this);
		init();
		drawGraphic();
	}

	public void colorBarCutMessage(float cutValue) {
	}

	@Override
	public void colorBarChanged() {
		drawGraphic();
	}

	private void init() {
		// The plot takes the frame height and the frame width less 125.
		float w = view.frameW - 125f;
		float h = view.frameH;

		setViewSize(w, h); // default view size
		reverseModel(true);
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		setPlotModel();
	}

	@Override
	public void dispose() {
		doc = null;
		colorMap.removeListener(this);
		colorMap = null;
		super.dispose();
	}

	public void setStatusBar(float v) {
		sB.setProgressValue(v);
	}

	private void setPlotModel() {
		gridLayer = new cgShapeListLayer();
		addStackedLayer(gridLayer);
		// Drawing happens before buildView, using the document's extents, which are read again for
		// the axes.
		drawGraphic();
		String vLabel = "Shot Sequence";
		String hLabel = "Receiver Sequence";
		String topLabel = "Shot and Receiver Residual Plot";
		float xMin = doc.getXMin();
		float zMin = doc.getZMin();
		float xMax = doc.getXMax();
		float zMax = doc.getZMax();
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
	}

	public cgShapeListLayer getGridLayer() {
		return gridLayer;
	}

	int alpha = 255;

	/**
	 * draw travel time graphic
	 */
	public void drawGraphic() {
		// Rows of data are z and columns are x; clamping below writes into the returned array
		// itself.
		float[][] data = doc.getGrid();
		int nz = data.length;
		// Reading data[0] needs at least one row, so an empty grid throws here.
		int nx = data[0].length;
		float[][] transpose = new float[nx][nz];

		// if time range opened, clamp the valid times into the view range
		if (view.isTimeRangeOpen) {
			for (int i = 0; i < nz; i++) {
				for (int j = 0; j < nx; j++) {
					// Cells holding negative infinity are left unclamped; with a range of 100 to
					// 500, a value of 620 becomes 500 and 40 becomes 100.
					if (data[i][j] != Float.NEGATIVE_INFINITY) {
						if (data[i][j] < view.viewMinTime) {
							data[i][j] = view.viewMinTime;
						}
						if (data[i][j] > view.viewMaxTime) {
							data[i][j] = view.viewMaxTime;
						}
					}
				}
			}
		}

		// The image is built from an [x][z] array, so rows and columns are swapped.
		for (int i = 0; i < nz; i++) {
			for (int j = 0; j < nx; j++) {
				transpose[j][i] = data[i][j];
			}
		}

		float xMin = doc.getXMin();
		float zMin = doc.getZMin();
		float xMax = doc.getXMax();
		float zMax = doc.getZMax();

		Color[] colors = colorMap.getColors();
		// Each element of the returned colour array is replaced by an opaque copy.
		for (int i = 0; i < colors.length; i++) {
			colors[i] = new Color(colors[i].getRed(), colors[i].getGreen(),
					colors[i].getBlue(), 255);
		}
		gridLayer.removeAllShapes();
		// The colour-bar limits are divided by 1000 before grid values are mapped to colours.
		new CreateImage(gridLayer, colors, transpose, xMin, zMin, xMax, zMax,
				colorMap.getMinV() / 1000.0f, colorMap.getMaxV() / 1000.0f,
				true);

	}

	// Mouse handler
	@Override
	public void mouseMoved(MouseEvent me) {
		// Adding the scroll offset gives the pixel within the whole plot; z is flipped because
		// pixel y grows downward, so with width 800 and x from 0 to 200, mx 400 gives xV 100.
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();

		// Grid indexes come from the pixel scaled by the maxima, counted from the top; with height
		// 600 and zMax 300, my 150 gives row 75 after truncation.
		double index1 = my / (d.getHeight() / doc.getZMax());
		double index2 = mx / (d.getWidth() / doc.getXMax());

		int shotId = doc.getShotId((int) index1);
		float shotX = doc.getShotCoord((int) index1);

		int recId = doc.getRecId((int) index1, (int) index2);
		float recX = doc.getRecCoord((int) index1, (int) index2);

		float time = doc.getTT((int) index1, (int) index2);

		view.mouseMoved(shotId, shotX, recId, recX, time);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		isDragged = false;
		// Only a right-button press with no other modifiers skips rectangle creation.
		if (me.getModifiers() == InputEvent.BUTTON3_MASK)
			return;
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
		// A press past the maximum x or below the minimum z starts no rectangle.
		if (xV > _xMax || zV < _zMin)
			return; // outside of model
		initRectangle(xV, zV);
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
			fit(true);
		}
		isDragged = false;
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
		drawRectangle(xV, zV);
		isDragged = true;
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
		// The release ends the rectangle begun on press and scales the view to it.
		scaleRectangle(xV, zV);
		isDragged = false;
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}

}
