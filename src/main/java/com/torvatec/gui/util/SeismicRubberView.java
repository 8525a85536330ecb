package com.torvatec.gui.util;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A rubber band view for seismic plot.
 */
public class SeismicRubberView extends cgPlotView
{
	private CoordinateListener listener;
	private cgRectangle rband; // rubber band (rectangle)
	private int xrub=-1, yrub=-1; // begin x, y (rubber band)
	private int xcur=-1, ycur=-1; // current x, y (mouse movement)
	private boolean mouseTracked=false;
    private cgSeismicPlot seismicPlot;

	/**
	 * Overlay view that draws the zoom band. Its transformation is built from the plot's main
	 * view, and the zoom itself is applied to the seismic plot.
	 */
	public SeismicRubberView(cgSeismicPlot plot)
	{
        seismicPlot = plot;
		// setup
		cgContainerModel model = new cgContainerModel();
		cgShapeListLayer layer = new cgShapeListLayer();

		setModel(model);
		setTransformation(
			new cgTransformation(
                seismicPlot.getView().getMainView().getTransformation()
            )
        );

		// create the rubber band and make it a transparent rectangle
		cgGraphicAttribute attr = new cgGraphicAttribute(model);
		attr.setLineColor(Color.red);
		attr.setFillStyle(2);

		rband = new cgRectangle();
		rband.setVisible(false);
		rband.setAttribute(attr);

		layer.addShape(rband);
		model.addLayer(layer);
	}

	/**
	 * Only one listener is kept, so a later call replaces the earlier one.
	 */
	public void addCoordinateListener(CoordinateListener l)
	{
		listener = l;
	}

	// callbacks
	public void mouseExited(MouseEvent me)
	{
		// report no coordinates when mouse exits
		if (listener != null) listener.updateCoords(-1, -1);
	}

	public void mouseEntered(MouseEvent me)
	{
		if (listener != null) listener.updateCoords(me.getX(), me.getY());
	}

	public void mouseMoved(MouseEvent me)
	{
		if (listener != null) listener.updateCoords(me.getX(), me.getY());
	}

	public void mousePressed(MouseEvent me)
	{
		// Coordinates are reported for any button, but the band starts only on a left press.
		if (listener != null) listener.updateCoords(me.getX(), me.getY());

		// zoom in only if left mouse button is clicked
		if (!SwingUtilities.isLeftMouseButton(me)) return;

		mouseTracked = true;
		setTransformation(new cgTransformation(seismicPlot.getView().getMainView().getTransformation()));
		Point p = getViewPosition();

		// get start of band... take into consideration panel position
		xrub = me.getX() + p.x;
		yrub = me.getY() + p.y;
		// Starting one pixel past the anchor keeps the band non-empty before any drag.
		xcur = xrub + 1;
		ycur = yrub + 1;

		// we use the rectange as our rband (rubber band)
		cgRect box = new cgRect(xrub, yrub, xcur, ycur);
		box = getTransformation().inverseTransform(box);

		rband.setRectangle(box);
		rband.setVisible(true);
	}

	public void mouseDragged(MouseEvent me)
	{
		if (listener != null) listener.updateCoords(me.getX(), me.getY());
		if (!SwingUtilities.isLeftMouseButton(me)) return;

		// erase the last
		Point p = getViewPosition();
		// Repaints the old band area, converted back to visible coordinates, before the end point
		// moves.
		repaint(xrub - p.x, yrub - p.y, xcur - xrub + 1, ycur - yrub + 1);

		xcur = me.getX() + p.x;
		ycur = me.getY() + p.y;

		// make sure that the end pixel is greater than the beg pixel
		// be lazy... just add 1
		if (xcur < xrub) xcur = xrub + 1;
		if (ycur < yrub) ycur = yrub + 1;

		// update the rband
		cgRect box = new cgRect(xrub, yrub, xcur, ycur);
		box = getTransformation().inverseTransform(box);

		rband.setRectangle(box);
		rband.setVisible(true);
	}

	public void mouseReleased(MouseEvent me)
	{
		if (!SwingUtilities.isLeftMouseButton(me)) return;

		// zoom only if we started tracking (drag)
		if (!mouseTracked) return;
		// mouseTracked is set only by a left press, so a release without one does nothing.
		mouseTracked = false;

		// erase the rband
		Point p = getViewPosition();
		rband.setVisible(false);
		repaint(xrub - p.x, yrub - p.y, xcur - xrub, ycur - yrub);

		// Automatically give up if too small; must be greater than 3
		// in both width and height
		if (Math.abs(xcur - xrub) > 3 && Math.abs(ycur - yrub) > 3)
		{
			// get the dimension of the view panel
			Dimension vsize = getSize();

			// get the rubber band bounds
			cgRect r = rband.getRectangle();

			// get the transformation from main panel
			cgTransformation tr = null;
            // The band's device size is measured with the main view's transformation, not this
            // view's.
            tr = seismicPlot.getView().getMainView().getTransformation();

			// get the bounds of the rubber band in device coordinates
			cgRect rd = tr.transformRect(r);

			// the anchor point is the center of the rubber band
			double xAnchor = r.getCenterX();
			double yAnchor = r.getCenterY();

			// the ratio of the view size to the rubber band size
			// (device coordinates) becomes our x and y factors..
			double xFactor = vsize.width/rd.width;
			// Each factor is the view size over the band size in device pixels. For example, an
			// 800-pixel-wide view and a 200-pixel band give an x factor of 4.
			double yFactor = vsize.height/rd.height;

			// scale the seismic plot
            seismicPlot.scaleTo(xAnchor,yAnchor,xFactor,yFactor);
			seismicPlot.repaint();
		}
	}

	// define coordinate listener
	public interface CoordinateListener
	{
		public void updateCoords(int x, int y);
	}
}
