// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;

/** Symbol painter: draws a circle (filled with the fill colour when the attribute fills) in the symbol's box. */
public class CircleSymbolPainter implements cgSymbolPainter {

	public CircleSymbolPainter() {
	}

	public void draw(cgShapeRenderer r, cgTransformation fit, cgSymbol s) {
		double w = s.getWidth(), h = s.getHeight();
		r.drawShape(toDevice(r, fit, new java.awt.geom.Ellipse2D.Double(0, 0, w, h)), true);
	}
}
