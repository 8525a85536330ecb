// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Draws one glyph: the glyph lives in the symbol's own box (0,0,w,h); fit maps that box
 * into the renderer's space, the renderer's transformation then maps it to device space.
 */
public interface cgSymbolPainter {
	void draw(cgShapeRenderer r, cgTransformation fit, cgSymbol s);
}
