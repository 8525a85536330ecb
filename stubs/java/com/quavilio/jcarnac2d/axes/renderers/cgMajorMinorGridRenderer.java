// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.axes.renderers;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;

/** Grid lines at major and minor ticks; a null attribute leaves those lines out. */
public class cgMajorMinorGridRenderer extends cgGridRenderer {

	private final cgGraphicAttribute major, minor;

	public cgMajorMinorGridRenderer(cgGraphicAttribute major, cgGraphicAttribute minor) {
		this.major = major;
		this.minor = minor;
	}

	public cgGraphicAttribute getMajorAttribute() {
		return major;
	}

	public cgGraphicAttribute getMinorAttribute() {
		return minor;
	}
}
