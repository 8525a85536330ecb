// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import java.awt.geom.Line2D;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** Line segment in model coordinates. */
public class cgLine extends cgAbstractShape {

	private double x1, y1, x2, y2;

	public cgLine() {
	}

	public cgLine(double x1, double y1, double x2, double y2) {
		setLine(x1, y1, x2, y2);
	}

	public void setLine(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public void setLine(float x1, float y1, float x2, float y2) {
		setLine((double) x1, (double) y1, (double) x2, (double) y2);
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	public cgRect getBoundingBox(cgTransformation t) {
		return new cgRect(x1, y1, x2, y2);
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		r.setAttribute(getAttribute());
		r.drawShape(r.getTransformation().createTransformedShape(new Line2D.Double(x1, y1, x2, y2)), false);
	}
}
