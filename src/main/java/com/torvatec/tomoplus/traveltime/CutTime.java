package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.StatusBar;

/**
 * The class for the program <code>cuttime</code>. 
 */
public class CutTime {

	//==========================================
	// Private variable declarations
	
	private StatusBar progressBar;                       // Progress status bar.

	//==========================================
	// Native methods
	
    public static native String getErrorMessage();	

	//==========================================

	
    
    /**
     * Construct a default CutTime.
	 * @param progress         a progress bar used for providing 
	 *                         a feedback to the user, can be null.
     */    
    public CutTime(StatusBar progress) {
    	// progress may be null, in which case both callbacks do nothing.
    	this.progressBar = progress;
    }
    
    
	/**
	 *  Function cuttime eliminates rows in a *.tt file 
	 * @param  inputFileName       the name of the input     file.
	 * @param outputFileName       the name of the output    file.
	 * @param xMin                 Minimum traveltime
	 * @param xMax                 Maximum traveltime
	 */
   public native int  run(String inputFileName, String outputFileName, float xMin, float xMax);


   	/**
	 *  This method is called from run() to pass the progres.
	 */
	public void setProgress(int iteration, int total, String message) {
		if(progressBar != null ){
			if( message != null)
			    progressBar.setText(message);
		    // Below total the bar shows the fraction, e.g. 3 of 12 gives 0.25. At or past total
		    // the bar and text are cleared, so a total of 0 with a non-negative iteration never
		    // divides.
		    if( iteration < total )
		        progressBar.setProgressValue((iteration*1f) / total);
		    else{
		    	progressBar.setProgressValue(0);
			    progressBar.setText("");
		    }
		}
	}	
	
	
	/**
	 * The cast makes this a float division: 5 of 20 gives 0.25, not the 0 that integer division
	 * would give.
	 */
	public void iterationComplete1(int iteration, int total){
		if(progressBar != null )
			progressBar.setProgressValue(iteration / (float) total);		
	}	
}
