// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.axes.renderers;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;

/** Styles the lines of a grid. */
public abstract class cgGridRenderer {

	/** Attribute for major lines, null when they are not drawn. */
	public abstract cgGraphicAttribute getMajorAttribute();

	/** Attribute for minor lines, null when they are not drawn. */
	public abstract cgGraphicAttribute getMinorAttribute();
}
