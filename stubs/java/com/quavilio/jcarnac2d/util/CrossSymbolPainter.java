// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util;

import java.awt.Shape;
import java.awt.geom.Path2D;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;

/** Symbol painter: draws an x in the symbol's box. */
public class CrossSymbolPainter implements cgSymbolPainter {

	public CrossSymbolPainter() {
	}

	public void draw(cgShapeRenderer r, cgTransformation fit, cgSymbol s) {
		double w = s.getWidth(), h = s.getHeight();
		r.drawShape(toDevice(r, fit, cross(w, h)), false);
	}

	private static Shape cross(double w, double h) {
		Path2D.Double p = new Path2D.Double();
		p.moveTo(0, 0);
		p.lineTo(w, h);
		p.moveTo(0, h);
		p.lineTo(w, 0);
		return p;
	}
}
