// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

import java.awt.Graphics2D;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * What shapes draw through: a Graphics2D in device space, the current model to device
 * transformation and the current attribute.
 */
public interface cgShapeRenderer {
	cgTransformation getTransformation();

	void setAttribute(cgGraphicAttribute a);

	cgGraphicAttribute getAttribute();

	/** Graphics in device space (no model transformation applied). */
	Graphics2D getGraphics();

	/** Strokes (and, for closed shapes with a fill, fills) a device-space shape with the current attribute. */
	void drawShape(java.awt.Shape deviceShape, boolean closed);
}
