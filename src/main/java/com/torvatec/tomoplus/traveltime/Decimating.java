package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

/* 
 *  Calls into the native library for decimating.
 */

public class Decimating {
    
    /**
     * May be null, and then setProgress and iterationComplete do nothing.
     */
    private StatusBar progressBar;

    /**
     * Leaves progressBar null, so progress updates are dropped.
     */
    public Decimating() {
	super();
    }

    public Decimating(StatusBar progress) {
	super();

	progressBar = progress;
    }

    // Run the decimation.
    public native int run(String file_trave);
    
    // Load the travel time file with the given minimum spacings.
    public native int load(String file_trave, float min_dr, float min_dx);

    // Free native data structures
    public static native void free();
    
    //obtain minimum receiver spacing
    public static native float getMinReceiverSpacing();
  
    //obtain minimum shot spacing
    public static native float getMinShotSpacing();
    
    //obtain Shot number 
    public static native int getShotNumber();
    
    //obtain max receiver number/shot
    public static native int getMaxNumber();
    
    //obtain current shot index
    public static native int getCurrentShot();
    
    //obtain max receiver number/shot for current shot
    public static native int getCurrentMaxRS();
    
    //obtain decimated receiver for current shot
    public static native int getDecimatedNumber();
    
    // Set the progress bar message and value.
    public void setProgress(int iteration, int total, String message) {
	if (progressBar != null) {
	    if (message != null) {
		progressBar.setText(message);
	    }
	    // The fraction is iteration/total, for example 3 of 12 gives 0.25. Once iteration reaches
	    // total, the bar resets to 0 and the message just set is cleared. A total of 0 also lands
	    // here, so there is no division by zero.
	    if (iteration < total) {
		progressBar.setProgressValue(iteration * 1.0f / total);
	    } else {
		progressBar.setProgressValue(0);
		progressBar.setText("");
	    }
	}
    }
    
    // After each pass update the progress value.
    public void iterationComplete(int i, int total) {
	if (progressBar != null) {
	    // There is no guard on total. Float division by 0 gives NaN or Infinity rather than an
	    // exception, while 5 of 10 gives 0.5.
	    progressBar.setProgressValue(i * 1.0f / total);
	}
    }

    
}
