package com.torvatec.gui.framework;

/**
 * Receives progress as a fraction complete, with an optional message to show alongside it.
 */
public interface ProgressListener {
	/**
	 * Update the progress of the object.
	 * 
	 * @param fraction
	 *            The fraction complete.
	 */
	public void statusUpdate(float fraction);

	/**
	 * Update the progress of the object.
	 * 
	 * @param fraction
	 *            The fraction complete.
	 * @param msg
	 *            The message.
	 */
	public void statusUpdate(float fraction, String msg);
}
