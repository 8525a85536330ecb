// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

/** A drawable list of shapes inside a container model. */
public interface cgLayer {
	int getTotalShapes();

	boolean isVisible();
}
