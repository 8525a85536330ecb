/*
 * Callback interface for colormap changes and button presses, each given a ColormapEvent.
 */
package com.torvatec.powerpick.actions;

public interface ColormapChangeListener {
	public void colorArrayChanged(ColormapEvent e);
	public void buttonPressed(ColormapEvent e);
}
