// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.model.interfaces;

import com.quavilio.jcarnac2d.util.cgRect;

/** Asked by the view while painting: false skips the layer or the shape. */
public interface cgViewFilter {
	boolean filter(cgModelRenderer r, cgLayer l, cgRect bbox);

	boolean filter(cgModelRenderer r, cgShape s, cgRect bbox);
}
