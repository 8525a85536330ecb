// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util;

/**
 * Rectangle in model or device space, built from two corners. The corners are
 * normalised: getLeft/getBottom are the smaller and getRight/getTop the larger values.
 */
public class cgRect extends java.awt.geom.Rectangle2D.Double {

	public cgRect() {
	}

	public cgRect(double x1, double y1, double x2, double y2) {
		setCorners(x1, y1, x2, y2);
	}

	public void setCorners(double x1, double y1, double x2, double y2) {
		setRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public double getLeft() {
		return x;
	}

	public double getTop() {
		return y + height;
	}

	public double getRight() {
		return x + width;
	}

	public double getBottom() {
		return y;
	}
}
