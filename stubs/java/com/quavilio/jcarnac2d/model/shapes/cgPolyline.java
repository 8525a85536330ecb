// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.util.cgRect;

/** Open polyline through n model points. */
public class cgPolyline extends cgPointListShape {

	public cgPolyline(int n, double[] x, double[] y) {
		super(n, x, y);
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		r.setAttribute(getAttribute());
		r.drawShape(devicePath(xs, ys, n, r.getTransformation(), false), false);
	}
}
