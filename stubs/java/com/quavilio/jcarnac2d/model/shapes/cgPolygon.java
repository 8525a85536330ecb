// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;

/** Closed polygon through n model points. */
public class cgPolygon extends cgPointListShape {

	public cgPolygon(double[] x, double[] y, int n) {
		this(n, x, y);
	}

	public cgPolygon(int n, double[] x, double[] y) {
		super(n, x, y);
	}

	/** The polygon as a closed path in model coordinates. */
	public Shape getPolyShape() {
		GeneralPath p = new GeneralPath();
		for (int i = 0; i < n; i++) {
			if (i == 0)
				p.moveTo(xs[i], ys[i]);
			else
				p.lineTo(xs[i], ys[i]);
		}
		if (n > 0)
			p.closePath();
		return p;
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		r.setAttribute(getAttribute());
		r.drawShape(devicePath(xs, ys, n, r.getTransformation(), true), true);
	}
}
