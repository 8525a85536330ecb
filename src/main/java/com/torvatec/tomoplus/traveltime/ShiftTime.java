/*
 * Links a native trigger-time shift to a status bar: run and getErrorMessage are native, while
 * setProgress and iterationComplete turn counts into progress; with a null bar both do nothing.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

/**
 *
 * This class provides the native interface to shift trigger time.
 */
public class ShiftTime {

	private StatusBar progressBar;

	public static native String getErrorMessage();
    public ShiftTime(StatusBar progress) {
		progressBar = progress;
	}

    public native int run(String inputFileName, String outputFileName, float shiftTime);
	public void setProgress(int iteration, int total, String message) {
       	if(progressBar != null) {
			if(message != null)
				progressBar.setText(message);
        	// For example, iteration 3 of 12 shows 0.25, and an iteration that reaches the total
        	// clears both the bar and the text.
        	if(iteration < total) {
           		progressBar.setProgressValue(iteration * 1.0f/total);
        	}
        	else {
        		progressBar.setProgressValue(0);
        		progressBar.setText("");
        	}
        }
    }

    public void iterationComplete(int is, int ns) {
		if(progressBar != null) {
			progressBar.setProgressValue((float)is/(float)ns);
		}
	}
}
