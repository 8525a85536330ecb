// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.selection;

import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;

/** Told about what lies under a selection point; returning false stops the search. */
public interface cgSelectorCallback {
	boolean shapeSelected(cgLayer l);

	boolean shapeSelected(java.awt.Shape s);

	boolean shapeSelected(cgShape s);
}
