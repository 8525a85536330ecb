package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

/**
*   Application driver which delegates to JNI interface.
*/
public class AddStatics {
    
    /**
     * May stay null; iterationComplete then skips progress updates entirely.
     */
    private StatusBar progressBar;


    /**
    *   Fetches last error message.
    */
    public static native String getErrorMessage();


    /**
    *   Initializes with the progress bar to update.
    */
    public AddStatics(StatusBar progress) {
        progressBar = progress;
    }


    /**
    *   Runs add statics.
    *   Returns 0 on success.
    */
    public native int runStatics(String staticsFileName,String inputFileName,
                                 String outputFileName);

    /**
    *   Updates progress bar.
    */
    public void iterationComplete(int iteration,int iterationCount) {
        if (progressBar!=null) {
            // Cast before dividing so iteration 3 of 10 gives 0.3, not integer 0; a zero count
            // yields Infinity or NaN rather than an exception.
            progressBar.setProgressValue((float)iteration/iterationCount);
        }
    }

}
