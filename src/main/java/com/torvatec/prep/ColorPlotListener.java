/*
 * Callback for a change of a colour bar's value range.
 */
package com.torvatec.prep;

public interface ColorPlotListener {

	public void colorBarChanged(float vmin, float vmax);
	
}
