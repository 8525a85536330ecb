// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.shapes;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/** One glyph repeated at n model points. */
public class cgPolysymbol extends cgSymbol {

	private final double[] xs, ys;
	private final int n;

	public cgPolysymbol(double[] x, double[] y, int n, double w, double h, int align, cgSymbolPainter p,
			boolean orgInDeviceSpace, boolean sizeInDeviceSpace) {
		super(n > 0 ? x[0] : 0, n > 0 ? y[0] : 0, w, h, align, p, orgInDeviceSpace, sizeInDeviceSpace);
		this.n = n;
		xs = java.util.Arrays.copyOf(x, n);
		ys = java.util.Arrays.copyOf(y, n);
	}

	public cgRect getBoundingBox(cgTransformation t) {
		cgRect b = null;
		for (int i = 0; i < n; i++) {
			cgRect r = getBoundingBoxWithoutRotation(xs[i], ys[i], _width, _height, t, null);
			if (b == null)
				b = r;
			else
				b.add(r);
		}
		return b == null ? new cgRect(0, 0, 0, 0) : b;
	}

	public void render(cgShapeRenderer r, cgRect rect) {
		if (!isVisible() || _painter == null)
			return;
		cgTransformation tr = r.getTransformation();
		r.setAttribute(getAttribute());
		for (int i = 0; i < n; i++)
			drawGlyphAt(r, tr, xs[i], ys[i]);
	}
}
