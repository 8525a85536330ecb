// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.axes.renderers;

import java.awt.Graphics2D;
import java.util.List;

/** Draws an axis strip from its ticks. */
public abstract class cgAxisRenderer {

	/**
	 * Draws the axis in g. The strip is length long along the axis and depth deep;
	 * horizontal is true for north/south axes; outward tells which way the ticks point
	 * (+1 toward larger device coordinates). base is the device coordinate of the edge
	 * touching the plot. Ticks are device positions along the axis; labels are the values.
	 */
	public abstract void draw(Graphics2D g, boolean horizontal, double base, int outward, double length,
			List<double[]> major, List<Double> minor);
}
