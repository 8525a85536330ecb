/*
 * Wraps a native routine whose run call takes two strings, and passes progress to an optional
 * status bar.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

public class Recipdat
{
	private StatusBar progressBar;
	
    public static native String getErrorMessage();
	public static native int    getNumRecPair();

	public Recipdat(StatusBar progress)
	{
		progressBar = progress;
	}

	public native int run(String sx, String  sy);
    
	public void setProgress(int iteration, 
						    int total,
						    String message)
	{
		if(progressBar != null)
		{
			// optional status message
			if(message != null) progressBar.setText(message);

			// progress counts; reset when finished
			if(iteration < total)
			{
				// Example: iteration 3 of 12 shows 0.25.
				progressBar.setProgressValue(iteration*1.0f/total);
			}
			else
			{
				// Reaching or passing total resets the bar and clears the text, overwriting any
				// message just set.
				progressBar.setProgressValue(0);
				progressBar.setText("");
			}
		}
	}

	public void iterationComplete(int iteration, 
							      int total)
	{
		if(progressBar != null)
		{
			// Sets the fraction without ever resetting the bar, even when iteration equals total.
			progressBar.setProgressValue((float)iteration/total);
		}
	}
}
