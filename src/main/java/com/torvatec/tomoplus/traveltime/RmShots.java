/*
 * Wraps a native routine, run, that processes a travel-time file into an output file using a shot
 * selection, with public callbacks that pass progress to an optional status bar.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

public class RmShots
{
	private StatusBar progressBar;
	
	public static native String getErrorMessage();
	
	public RmShots(StatusBar progress)
	{
		progressBar = progress;
	}
	
	public native int run(
            String ttf,
            String out,
            int selectedShots,
            int[] shots);
	
	/**
	 * Shows msg if it is given and sets the fraction current/max, so 3 of 4 gives 0.75; once
	 * current reaches max, the bar is reset to zero and its text cleared.
	 */
	public void setProgress(int current, int max, String msg)
	{
		if(progressBar != null)
		{
			if(msg != null) progressBar.setText(msg);
			if(current < max)
			{
				progressBar.setProgressValue(current*1f/max);
			}
			else
			{
				progressBar.setProgressValue(0);
				progressBar.setText("");
			}
		}
	}
	
	public void iterationComplete(int iz, int nz)
	{
		if(progressBar != null)
		{
			progressBar.setProgressValue(iz*1f/nz);
		}
	}
}
