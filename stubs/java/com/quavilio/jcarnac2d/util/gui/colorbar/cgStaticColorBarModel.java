// Stand-in for the absent 2D plotting toolkit (com.quavilio.jcarnac2d), written from the project's calls only.
package com.quavilio.jcarnac2d.util.gui.colorbar;

import java.awt.Color;

/** Colours of a colour bar, first to last, and its labels. */
public class cgStaticColorBarModel {

	private Color[] colors;
	private cgColorBarLabelInfo[] labels;

	public cgStaticColorBarModel(Color[] c, cgColorBarLabelInfo[] l) {
		colors = c;
		labels = l;
	}

	public Color[] getColorArray() {
		return colors;
	}

	public void setColorArray(Color[] c) {
		colors = c;
	}

	public cgColorBarLabelInfo[] getLabels() {
		return labels;
	}

	public void setLabels(cgColorBarLabelInfo[] l) {
		labels = l;
	}
}
