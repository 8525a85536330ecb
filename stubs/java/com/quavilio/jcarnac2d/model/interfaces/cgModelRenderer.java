// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

import java.awt.Rectangle;

import com.quavilio.jcarnac2d.util.cgTransformation;

/** Renderer of a whole model: knows its device clip and lets the transformation be swapped. */
public interface cgModelRenderer extends cgShapeRenderer {
	Rectangle getClipping();

	void setTransformation(cgTransformation t);
}
