// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util;

import java.awt.Shape;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;

/** Symbol painter: draws a filled dot in the symbol's box. */
public class DotSymbolPainter implements cgSymbolPainter {

	public DotSymbolPainter() {
	}

	public void draw(cgShapeRenderer r, cgTransformation fit, cgSymbol s) {
		double w = s.getWidth(), h = s.getHeight();
		Shape d = toDevice(r, fit, new java.awt.geom.Ellipse2D.Double(0, 0, w, h));
		cgGraphicAttribute a = r.getAttribute();
		java.awt.Color c = a == null ? java.awt.Color.black : (a.getFillColor() != null ? a.getFillColor() : a.getLineColor());
		java.awt.Graphics2D g = r.getGraphics();
		g.setColor(c == null ? java.awt.Color.black : c);
		g.fill(d);
	}
}
