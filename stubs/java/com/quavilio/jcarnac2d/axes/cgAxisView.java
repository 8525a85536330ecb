// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.axes;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import com.quavilio.jcarnac2d.axes.renderers.cgAxisRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgMajorMinorAxisRenderer;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.util.axes.TickGenerator;

/**
 * Axis strip beside a plot view: position 1 north, 2 south, 3 west, 4 east. It shares
 * the view's transformation; inside a cgPlot annotation it follows the view's scrolling.
 */
public class cgAxisView extends JComponent {

	private final int position;
	private final double min, max;
	private final TickGenerator generator;
	private final cgAxisRenderer renderer;
	private cgTransformation tr;

	public cgAxisView(int position, double min, double max, TickGenerator g, cgAxisRenderer r) {
		this.position = position;
		this.min = min;
		this.max = max;
		this.generator = g;
		this.renderer = r != null ? r : cgMajorMinorAxisRenderer.createDefault();
	}

	public void setTransformation(cgTransformation t) {
		tr = t;
		repaint();
	}

	public cgTransformation getTransformation() {
		return tr;
	}

	protected void paintComponent(Graphics g) {
		if (tr == null || generator == null)
			return;
		boolean horizontal = position == 1 || position == 2;
		Point off = getParent() instanceof cgPlot ? ((cgPlot) getParent()).getViewPosition() : new Point();
		double scale = horizontal ? tr.getScaleX() : tr.getScaleY();
		double shift = (horizontal ? tr.getTranslateX() - off.x : tr.getTranslateY() - off.y);
		List<double[]> major = new ArrayList<double[]>();
		List<Double> minor = new ArrayList<Double>();
		generator.generate(min, max, Math.abs(scale), major, minor);
		double length = horizontal ? getWidth() : getHeight();
		List<double[]> dMajor = new ArrayList<double[]>();
		List<Double> dMinor = new ArrayList<Double>();
		for (double[] m : major) {
			double p = m[0] * scale + shift;
			if (p >= -0.5 && p <= length + 0.5)
				dMajor.add(new double[] { p, m[1] });
		}
		for (double m : minor) {
			double p = m * scale + shift;
			if (p >= -0.5 && p <= length + 0.5)
				dMinor.add(p);
		}
		double base;
		int outward;
		switch (position) {
		case 1:
			base = getHeight() - 1;
			outward = -1;
			break;
		case 3:
			base = getWidth() - 1;
			outward = -1;
			break;
		default:
			base = 0;
			outward = 1;
			break;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		renderer.draw(g2, horizontal, base, outward, length, dMajor, dMinor);
		g2.dispose();
	}
}
