// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

import java.awt.Shape;

import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Draws one glyph: the glyph lives in the symbol's own box (0,0,w,h); fit maps that box
 * into the renderer's space, the renderer's transformation then maps it to device space.
 */
public interface cgSymbolPainter {
	void draw(cgShapeRenderer r, cgTransformation fit, cgSymbol s);

	/** Glyph box (0,0,w,h) through fit, then the renderer's transformation, to device space. */
	default Shape toDevice(cgShapeRenderer r, cgTransformation fit, Shape glyph) {
		Shape d = fit.createTransformedShape(glyph);
		cgTransformation t = r.getTransformation();
		return t == null ? d : t.createTransformedShape(d);
	}
}
