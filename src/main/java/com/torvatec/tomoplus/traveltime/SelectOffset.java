package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

/**
 * This class provide the interface for the native methods
 * Reads seismic tomo traveltime format (.tt) file, 
 * and squeezes shots and receivers outside the specified offset range.
 */ 
public  class SelectOffset 
{
    // The StatusBar used to report progress.
    private StatusBar progressBar;

	/**
	 * The native run sets this message when it fails.
	 */
	public static native String getErrorMessage();
	public static native int getMaxReceiver();

	public SelectOffset(StatusBar progress)
	{
        this.progressBar = progress;
	}
		
	/**
	 * The input is read and the subset written by native code; the offset bounds are passed
	 * unchanged.
	 */
	public native int run(String inputFileName, String OutputFileName , 
			float offsetMin, float offsetMax);

    /**
     * iteration/total while iteration < total; at or past total the bar resets and its text
     * clears.
     */
    public void setProgress(int iteration, int total, String message)
    {
        if(progressBar != null)
        {
            if ( message != null)
                progressBar.setText(message);
            if ( iteration < total )
                progressBar.setProgressValue(1.0f*iteration/total);
            else
            {
                progressBar.setProgressValue(0);
                progressBar.setText("");
            }

        }
    }

    /**
     * Sets the bar to is/ns as a float.
     */
    public void iterationComplete(int is, int ns)
    {
        if (progressBar != null)
        {
            // Normalize the progress to the range 0 to 1.0.
            float totalProgress = ns;

            progressBar.setProgressValue(is/totalProgress);
        }

    }        
}
