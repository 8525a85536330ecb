// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util;

import java.awt.Shape;
import java.awt.geom.Path2D;

import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;

/** Symbol painter: draws a five-pointed star in the symbol's box. */
public class StarSymbolPainter implements cgSymbolPainter {

	public StarSymbolPainter() {
	}

	public void draw(cgShapeRenderer r, cgTransformation fit, cgSymbol s) {
		double w = s.getWidth(), h = s.getHeight();
		r.drawShape(toDevice(r, fit, star(w, h)), true);
	}

	private static Shape star(double w, double h) {
		Path2D.Double p = new Path2D.Double();
		for (int i = 0; i < 10; i++) {
			double a = -Math.PI / 2 + i * Math.PI / 5;
			double r = (i % 2 == 0) ? 0.5 : 0.2;
			double px = w / 2 + r * w * Math.cos(a);
			double py = h / 2 + r * h * Math.sin(a);
			if (i == 0)
				p.moveTo(px, py);
			else
				p.lineTo(px, py);
		}
		p.closePath();
		return p;
	}
}
