package com.torvatec.gui.framework;

import java.awt.Frame;

/**
 * App listener.
 * 
 *         Some applications may need access to the applications top frame
 *         and the current segy file name.
 */
public abstract interface AppListener {
	/**
	 * This is separate from App.AppListener, which has the same simple name.
	 */
	public abstract Frame getTopFrame();

	public abstract String getSegyFileName();

}
