/*
 * Wraps a native velocity-grid run that takes grid bounds, spacings, gradients and input and
 * output file names and returns an int status. iterationComplete reports progress to the StatusBar
 * given at construction, when there is one.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

/**
 * Get initial velocity model from traveltime
 */
class GridVelocity {

    private StatusBar progressBar;

    /** 
     * GridVelocity.
     */
    public static native String getErrorMessage();       

    /**
     * Run velocity grid
     */
    public native int run(int ndim, float[] xb, float[] zb, float dx,
            float dz, float vertGrad, float latGrad,
            float grvlty, String inputFileName, String outputFileName, int xOutput);

    public GridVelocity(StatusBar progress) {
       this.progressBar = progress;
    }

    public void iterationComplete(int iteration, int total) {       
        // A null StatusBar is allowed; progress is then ignored.
        if (progressBar != null) {
            // The float cast avoids integer truncation: iteration 3 of 12 gives 0.25 rather than
            // 0.
            progressBar.setProgressValue((float)iteration / total);        
            progressBar.setText("Creating 2D Initial Velocity Model...");        
        }
    }    

}
