// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import com.quavilio.jcarnac2d.cgm.CGMEncoder;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * A view with annotations on its sides ("North", "South", "East", "West") and optional
 * scrollbars. North/South annotations are as wide as the view and West/East ones as high,
 * so axes line up with it. Annotations added with synchronize=true scroll with the view.
 */
public class cgPlot extends JComponent {

	private JComponent center;
	private final Map<String, JComponent> annotations = new LinkedHashMap<String, JComponent>();
	private final Map<String, Boolean> synced = new LinkedHashMap<String, Boolean>();
	private JScrollBar hbar, vbar;
	private boolean adjusting;
	private Rectangle exportBounds;
	/** Scroll offset of a plot that wraps a plain component (an axis or a label). */
	private final Point offset = new Point();

	public cgPlot() {
		setLayout(new PlotLayout());
		setBackground(Color.white);
		setOpaque(true);
	}

	public cgPlot(JComponent c) {
		this();
		setCenter(c);
	}

	private void setCenter(JComponent c) {
		if (center != null)
			remove(center);
		center = c;
		if (c != null)
			add(c);
		revalidate();
		repaint();
	}

	public void setView(cgPlotView v) {
		setCenter(v);
		updateScrollbars();
	}

	/** The cgPlotView shown, or null. */
	public cgPlotView getPlotView() {
		return center instanceof cgPlotView ? (cgPlotView) center : null;
	}

	public JComponent getCenterComponent() {
		return center;
	}

	public void addAnnotation(String where, JComponent c) {
		addAnnotation(where, c, false);
	}

	public void addAnnotation(String where, JComponent c, boolean synchronize) {
		removeAnnotation(where);
		annotations.put(where, c);
		synced.put(where, synchronize);
		add(c);
		if (synchronize && c instanceof cgPlot)
			((cgPlot) c).setOffset(getViewPosition());
		revalidate();
		repaint();
	}

	public void removeAnnotation(String where) {
		JComponent c = annotations.remove(where);
		synced.remove(where);
		if (c != null)
			remove(c);
		revalidate();
		repaint();
	}

	public JComponent getAnnotation(String where) {
		return annotations.get(where);
	}

	public void removeAll() {
		super.removeAll();
		center = null;
		annotations.clear();
		synced.clear();
	}

	public void remove(Component c) {
		super.remove(c);
		if (c == center)
			center = null;
		annotations.values().remove(c);
	}

	/** "South" adds a horizontal scrollbar, "East" a vertical one. */
	public void addScrollbar(String where) {
		if ("South".equalsIgnoreCase(where) || "North".equalsIgnoreCase(where)) {
			if (hbar == null) {
				hbar = new JScrollBar(JScrollBar.HORIZONTAL);
				hbar.addAdjustmentListener(e -> scrolled());
			}
			if (hbar.getParent() != this)
				add(hbar);
		} else {
			if (vbar == null) {
				vbar = new JScrollBar(JScrollBar.VERTICAL);
				vbar.addAdjustmentListener(e -> scrolled());
			}
			if (vbar.getParent() != this)
				add(vbar);
		}
		revalidate();
		updateScrollbars();
	}

	public JScrollBar getHorizontalScrollbar() {
		return hbar;
	}

	public JScrollBar getVerticalScrollbar() {
		return vbar;
	}

	private void scrolled() {
		if (adjusting)
			return;
		cgPlotView v = getPlotView();
		if (v == null)
			return;
		Point p = v.getViewPosition();
		v.setViewPosition(hbar != null && hbar.getParent() == this ? hbar.getValue() : p.x,
				vbar != null && vbar.getParent() == this ? vbar.getValue() : p.y);
	}

	/** Called by the view when its transformation or scroll position changed. */
	void viewChanged(cgPlotView v) {
		if (v != getPlotView())
			return;
		updateScrollbars();
		Point p = v.getViewPosition();
		for (Map.Entry<String, JComponent> e : annotations.entrySet())
			if (Boolean.TRUE.equals(synced.get(e.getKey())) && e.getValue() instanceof cgPlot)
				((cgPlot) e.getValue()).setOffset(p);
		repaint();
	}

	/** Scroll offset given to a wrapped component, passed on to synchronised annotations. */
	void setOffset(Point p) {
		offset.setLocation(p);
		for (Map.Entry<String, JComponent> e : annotations.entrySet())
			if (Boolean.TRUE.equals(synced.get(e.getKey())) && e.getValue() instanceof cgPlot)
				((cgPlot) e.getValue()).setOffset(p);
		repaint();
	}

	private void updateScrollbars() {
		cgPlotView v = getPlotView();
		if (v == null)
			return;
		adjusting = true;
		try {
			Point old = v.getViewPosition();
			v.clampViewPosition();
			if (!old.equals(v.getViewPosition()))
				v.setViewPosition(v.getViewPosition());
			Dimension lim = v.getLimits();
			Dimension vis = v.getVisibleAmount();
			Point p = v.getViewPosition();
			if (hbar != null)
				hbar.setValues(p.x, Math.max(1, Math.min(vis.width, lim.width)), 0, Math.max(lim.width, 1));
			if (vbar != null)
				vbar.setValues(p.y, Math.max(1, Math.min(vis.height, lim.height)), 0, Math.max(lim.height, 1));
			if (hbar != null) {
				hbar.setUnitIncrement(Math.max(1, vis.width / 20));
				hbar.setBlockIncrement(Math.max(1, vis.width * 9 / 10));
			}
			if (vbar != null) {
				vbar.setUnitIncrement(Math.max(1, vis.height / 20));
				vbar.setBlockIncrement(Math.max(1, vis.height * 9 / 10));
			}
		} finally {
			adjusting = false;
		}
	}

	/** Tells the listeners of the view that the plot changed, and repaints. */
	public void notifyChangeListeners() {
		cgPlotView v = getPlotView();
		if (v != null)
			v.notifyViewListeners();
		repaint();
	}

	public Dimension getLimits() {
		cgPlotView v = getPlotView();
		if (v != null)
			return v.getLimits();
		return getSize();
	}

	public cgTransformation getTransformation() {
		cgPlotView v = getPlotView();
		return v == null ? null : v.getTransformation();
	}

	public Point getViewPosition() {
		cgPlotView v = getPlotView();
		return v != null ? v.getViewPosition() : new Point(offset);
	}

	/** Scales the view by (sx, sy) about the centre of the shown part. */
	public void scaleTo(double sx, double sy) {
		cgPlotView v = getPlotView();
		if (v != null)
			v.scaleTo(sx, sy);
	}

	/** Scales the view by (sx, sy) and centres the model point (x, y). */
	public void scaleTo(double x, double y, double sx, double sy) {
		cgPlotView v = getPlotView();
		if (v != null)
			v.scaleTo(x, y, sx, sy);
	}

	public Rectangle getExportBounds() {
		if (exportBounds != null)
			return new Rectangle(exportBounds);
		Dimension d = getWidth() > 0 && getHeight() > 0 ? getSize() : getPreferredSize();
		return new Rectangle(0, 0, d.width, d.height);
	}

	/** The area exported or printed; its size also becomes the preferred size. */
	public void setExportBounds(Rectangle b) {
		exportBounds = b == null ? null : new Rectangle(b);
	}

	public Dimension getPreferredSize() {
		if (exportBounds != null && !isPreferredSizeSet())
			return exportBounds.getSize();
		return super.getPreferredSize();
	}

	public void exportToCGM(CGMEncoder e) throws java.io.IOException {
		e.encode(this, getExportBounds());
	}

	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	/** Gives c the size of b and lays out the whole tree, for export of a plot not on screen. */
	public static void layoutForExport(Component c, Rectangle b) {
		if (c.getWidth() != b.width || c.getHeight() != b.height)
			c.setSize(b.width, b.height);
		layoutTree(c);
	}

	private static void layoutTree(Component c) {
		if (c instanceof Container) {
			Container k = (Container) c;
			k.doLayout();
			for (Component ch : k.getComponents())
				layoutTree(ch);
		}
	}

	private Dimension pref(String where) {
		JComponent c = annotations.get(where);
		return c == null || !c.isVisible() ? new Dimension(0, 0) : c.getPreferredSize();
	}

	/** Lays the view in the middle, annotations round it, scrollbars outside. */
	private class PlotLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			Insets in = getInsets();
			Dimension c = center == null ? new Dimension(0, 0) : center.getPreferredSize();
			int w = c.width + pref("West").width + pref("East").width + in.left + in.right;
			int h = c.height + pref("North").height + pref("South").height + in.top + in.bottom;
			if (hbar != null && hbar.getParent() == cgPlot.this)
				h += hbar.getPreferredSize().height;
			if (vbar != null && vbar.getParent() == cgPlot.this)
				w += vbar.getPreferredSize().width;
			return new Dimension(w, h);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public void layoutContainer(Container parent) {
			Insets in = getInsets();
			int W = pref("West").width, E = pref("East").width;
			int N = pref("North").height, S = pref("South").height;
			int hb = hbar != null && hbar.getParent() == cgPlot.this ? hbar.getPreferredSize().height : 0;
			int vb = vbar != null && vbar.getParent() == cgPlot.this ? vbar.getPreferredSize().width : 0;
			int x0 = in.left, y0 = in.top;
			int cw = Math.max(0, getWidth() - in.left - in.right - W - E - vb);
			int ch = Math.max(0, getHeight() - in.top - in.bottom - N - S - hb);
			if (center != null)
				center.setBounds(x0 + W, y0 + N, cw, ch);
			place("North", x0 + W, y0, cw, N);
			place("South", x0 + W, y0 + N + ch, cw, S);
			place("West", x0, y0 + N, W, ch);
			place("East", x0 + W + cw, y0 + N, E, ch);
			if (hb > 0)
				hbar.setBounds(x0 + W, y0 + N + ch + S, cw, hb);
			if (vb > 0)
				vbar.setBounds(x0 + W + cw + E, y0 + N, vb, ch);
			updateScrollbars();
		}

		private void place(String where, int x, int y, int w, int h) {
			JComponent c = annotations.get(where);
			if (c != null)
				c.setBounds(x, y, w, h);
		}
	}
}
