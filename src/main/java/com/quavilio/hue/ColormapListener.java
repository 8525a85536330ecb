package com.quavilio.hue;

/**
 * Classes that implement this interface will be notified 
 * of changes to the chosen color
 */
public interface ColormapListener {
	/**
	 * Gets COLORARRAY_CHANGED and COLORARRAY_SIZE events, whose array is the editor's live working
	 * copy.
	 */
	public void colorArrayChanged(ColormapEvent e);
	public void buttonPressed(ColormapEvent e);
}
