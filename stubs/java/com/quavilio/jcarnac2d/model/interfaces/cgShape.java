// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * A drawable object of a layer. The view calls render(renderer, modelClip) for each
 * visible shape whose model bounding box meets the model clip.
 */
public interface cgShape {
	/** Model-space bounding box; t is the current transformation (for device-sized parts), may be null. */
	cgRect getBoundingBox(cgTransformation t);

	boolean isVisible();

	cgGraphicAttribute getAttribute();

	void setAttribute(cgGraphicAttribute a);

	/** Draws the shape; rect is the model-space area being painted. */
	void render(cgShapeRenderer r, cgRect rect);
}
