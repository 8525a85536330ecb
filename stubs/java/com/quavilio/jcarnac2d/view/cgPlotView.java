// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.quavilio.jcarnac2d.model.interfaces.cgViewFilter;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Draws a cgContainerModel through a model-to-device cgTransformation. The device space
 * is a virtual area (getLimits) of which the component shows the part starting at
 * getViewPosition. Zooming scales the transformation in place, so axes sharing the same
 * transformation object follow. The view is transparent, so views can be stacked.
 * <p>
 * Mouse events that reach a view are passed on to the cgPlotView children laid over it
 * (they see the same coordinates), through the MouseListener/MouseMotionListener methods.
 * Children are drawn in the order they were added, the last one on top.
 * notifyViewListeners tells the ChangeListeners that the view changed.
 */
public class cgPlotView extends JComponent implements MouseListener, MouseMotionListener {

	private cgContainerModel model;
	private cgTransformation tr;
	private final Point viewPos = new Point();
	private int cacheMode;
	private cgViewFilter filter;
	private final List<ChangeListener> viewListeners = new ArrayList<ChangeListener>();

	public cgPlotView() {
		setOpaque(false);
	}

	public cgPlotView(cgContainerModel m) {
		this();
		setModel(m);
	}

	public cgContainerModel getModel() {
		return model;
	}

	public void setModel(cgContainerModel m) {
		if (model != null)
			model.attachView(this, false);
		model = m;
		if (m != null)
			m.attachView(this, true);
		repaint();
	}

	public cgTransformation getTransformation() {
		return tr;
	}

	public void setTransformation(cgTransformation t) {
		tr = t;
		for (cgPlotView v : childViews())
			v.setTransformation(t);
		viewChanged();
	}

	/** Size of the whole device area: the model's bounding box through the transformation. */
	public Dimension getLimits() {
		if (model != null && tr != null) {
			cgRect d = tr.transformRect(model.getBoundingBox());
			return new Dimension((int) Math.max(0, Math.round(d.getRight())),
					(int) Math.max(0, Math.round(d.getMaxY())));
		}
		Dimension best = null;
		for (cgPlotView v : childViews()) {
			if (v.getModel() == null)
				continue;
			Dimension d = v.getLimits();
			if (best == null)
				best = d;
			else
				best = new Dimension(Math.max(best.width, d.width), Math.max(best.height, d.height));
		}
		return best != null ? best : getSize();
	}

	/** Size of the part shown. */
	public Dimension getVisibleAmount() {
		return getSize();
	}

	public Point getViewPosition() {
		return new Point(viewPos);
	}

	public void setViewPosition(int x, int y) {
		viewPos.setLocation(x, y);
		for (cgPlotView v : childViews())
			v.setViewPosition(viewPos.x, viewPos.y);
		viewChanged();
	}

	public void setViewPosition(Point p) {
		setViewPosition(p.x, p.y);
	}

	/** Keeps the shown part inside the device area (zooming, the plot's scrollbars, a new seismic transformation). */
	public void clampViewPosition() {
		Dimension lim = getLimits();
		Dimension vis = getVisibleAmount();
		int x = Math.max(0, Math.min(viewPos.x, lim.width - vis.width));
		int y = Math.max(0, Math.min(viewPos.y, lim.height - vis.height));
		viewPos.setLocation(x, y);
	}

	/** Scales the device area by (sx, sy), keeping the centre of the shown part. */
	public void scaleTo(double sx, double sy) {
		if (tr == null)
			return;
		double[] c = { viewPos.x + getWidth() / 2.0, viewPos.y + getHeight() / 2.0 };
		try {
			tr.inverseTransform(c, 0, c, 0, 1);
		} catch (java.awt.geom.NoninvertibleTransformException e) {
			return;
		}
		scaleTo(c[0], c[1], sx, sy);
	}

	/** Scales the device area by (sx, sy) and shows the model point (x, y) at the centre. */
	public void scaleTo(double x, double y, double sx, double sy) {
		if (tr == null || sx <= 0 || sy <= 0)
			return;
		tr.preConcatenate(AffineTransform.getScaleInstance(sx, sy));
		double[] p = { x, y };
		tr.transform(p, 0, p, 0, 1);
		Dimension vis = getVisibleAmount();
		viewPos.setLocation((int) Math.round(p[0] - vis.width / 2.0), (int) Math.round(p[1] - vis.height / 2.0));
		clampViewPosition();
		for (cgPlotView v : childViews())
			v.setViewPosition(viewPos.x, viewPos.y);
		viewChanged();
	}

	/** 2 or 3 asked for an off-screen buffer; Swing's double buffering serves for all modes. */
	public void setCacheMode(int m) {
		cacheMode = m;
	}

	public int getCacheMode() {
		return cacheMode;
	}

	/** Marks the picture out of date: it is drawn again. */
	public void setDirtyMark(boolean b) {
		if (b) {
			for (cgPlotView v : childViews())
				v.setDirtyMark(true);
			repaint();
		}
	}

	public void setViewFilter(cgViewFilter f) {
		filter = f;
		for (cgPlotView v : childViews())
			v.setViewFilter(f);
		repaint();
	}

	public cgViewFilter getViewFilter() {
		return filter;
	}

	public void addChangeListener(ChangeListener l) {
		synchronized (viewListeners) {
			viewListeners.add(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		synchronized (viewListeners) {
			viewListeners.remove(l);
		}
	}

	/** Tells the listeners that the transformation, scroll position or data changed, and repaints. */
	public void notifyViewListeners() {
		List<ChangeListener> ls;
		synchronized (viewListeners) {
			ls = new ArrayList<ChangeListener>(viewListeners);
		}
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : ls)
			l.stateChanged(e);
		repaint();
	}

	private void viewChanged() {
		cgPlot p = (cgPlot) SwingUtilities.getAncestorOfClass(cgPlot.class, this);
		if (p != null)
			p.viewChanged(this);
		notifyViewListeners();
	}

	List<cgPlotView> childViews() {
		List<cgPlotView> l = new ArrayList<cgPlotView>();
		for (Component c : getComponents())
			if (c instanceof cgPlotView)
				l.add((cgPlotView) c);
		return l;
	}

	// Swing paints index 0 last, so a view added later goes in front of the earlier ones and is drawn on top.
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, (comp instanceof cgPlotView && index < 0) ? 0 : index);
		if (comp instanceof cgPlotView) {
			cgPlotView v = (cgPlotView) comp;
			if (v.getTransformation() == null)
				v.setTransformation(tr);
			v.viewPos.setLocation(viewPos);
			if (filter != null)
				v.setViewFilter(filter);
		}
	}

	/** Laid-over views fill this one. */
	public void doLayout() {
		for (Component c : getComponents())
			if (c instanceof cgPlotView)
				c.setBounds(0, 0, getWidth(), getHeight());
	}

	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (model == null || tr == null)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(-viewPos.x, -viewPos.y);
			Rectangle clip = g2.getClipBounds();
			if (clip == null)
				clip = new Rectangle(viewPos.x, viewPos.y, getWidth(), getHeight());
			cgGraphicsRenderer.paintModel(g2, model, tr, clip, filter);
		} finally {
			g2.dispose();
		}
	}

	// Events reaching this view are handed to the views laid over it.
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		handOn(this, e, childViews());
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		handOn(this, e, childViews());
	}

	/**
	 * Hands a mouse or mouse-motion event that reached source on to the overlay views that do not
	 * listen to themselves, in their own coordinates.
	 */
	public static void handOn(Component source, MouseEvent e, List<cgPlotView> views) {
		for (cgPlotView v : views) {
			boolean motion = e.getID() == MouseEvent.MOUSE_DRAGGED || e.getID() == MouseEvent.MOUSE_MOVED;
			if (java.util.Arrays.asList(motion ? v.getMouseMotionListeners() : v.getMouseListeners()).contains(v))
				continue;
			MouseEvent ce = SwingUtilities.convertMouseEvent(source, e, v);
			switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				v.mousePressed(ce);
				break;
			case MouseEvent.MOUSE_RELEASED:
				v.mouseReleased(ce);
				break;
			case MouseEvent.MOUSE_CLICKED:
				v.mouseClicked(ce);
				break;
			case MouseEvent.MOUSE_ENTERED:
				v.mouseEntered(ce);
				break;
			case MouseEvent.MOUSE_EXITED:
				v.mouseExited(ce);
				break;
			case MouseEvent.MOUSE_DRAGGED:
				v.mouseDragged(ce);
				break;
			case MouseEvent.MOUSE_MOVED:
				v.mouseMoved(ce);
				break;
			default:
				break;
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
