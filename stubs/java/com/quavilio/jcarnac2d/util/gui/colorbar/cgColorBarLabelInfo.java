// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util.gui.colorbar;

/** A colour bar label and the index of the colour cell it stands at. */
public class cgColorBarLabelInfo {

	private final String label;
	private final int position;

	public cgColorBarLabelInfo(String s, int pos) {
		label = s;
		position = pos;
	}

	public String getLabel() {
		return label;
	}

	public int getPosition() {
		return position;
	}
}
