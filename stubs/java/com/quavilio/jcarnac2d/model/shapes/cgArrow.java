// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Arrow along the base line (x1,y1)-(x2,y2) with its head, sized in pixels, at (x1,y1).
 */
public class cgArrow extends cgAbstractShape {

	private double x1, y1, x2, y2;
	private int headLength = 10;
	private int headAngle = 60;
	private int headWidth = 0;

	public cgArrow(double x1, double y1, double x2, double y2) {
		setArrowBaseLine(x1, y1, x2, y2);
	}

	/** headLength in pixels, headAngle the full opening in degrees; the last three are style codes. */
	public cgArrow(double x1, double y1, double x2, double y2, int headLength, int headAngle, int c, int d, int e) {
		this(x1, y1, x2, y2);
		this.headLength = headLength;
		this.headAngle = headAngle;
	}

	public int getArrowheadLength() {
		return headLength;
	}

	/** Head of the given length and width (pixels); the first value is kept as a style code. */
	public void setArrowShape(int style, int length, int width) {
		headLength = length;
		headWidth = width;
	}

	public void setArrowBaseLine(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public void setArrowBaseLine(float x1, float y1, float x2, float y2) {
		setArrowBaseLine((double) x1, (double) y1, (double) x2, (double) y2);
	}

	public cgRect getBoundingBox(cgTransformation t) {
		return new cgRect(x1, y1, x2, y2);
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		double[] p = { x1, y1, x2, y2 };
		r.getTransformation().transform(p, 0, p, 0, 2);
		r.setAttribute(getAttribute());
		r.drawShape(new Line2D.Double(p[0], p[1], p[2], p[3]), false);
		double len = Math.hypot(p[2] - p[0], p[3] - p[1]);
		if (len == 0)
			return;
		double ux = (p[2] - p[0]) / len, uy = (p[3] - p[1]) / len;
		double half = headWidth > 0 ? headWidth / 2.0 : headLength * Math.tan(Math.toRadians(headAngle / 2.0));
		double bx = p[0] + ux * headLength, by = p[1] + uy * headLength;
		Path2D.Double head = new Path2D.Double();
		head.moveTo(p[0], p[1]);
		head.lineTo(bx - uy * half, by + ux * half);
		head.lineTo(bx + uy * half, by - ux * half);
		head.closePath();
		r.drawShape(head, true);
	}
}
