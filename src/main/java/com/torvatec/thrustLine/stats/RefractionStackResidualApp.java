/*
 * Runs a native refraction stack residual job and relays its progress. start passes its arguments
 * unchanged to the native run and returns the int status it gives back. The native side can report
 * progress through iterationComplete and updateStack, which forward to the single registered
 * IterationListener and do nothing when none is set. The static native getErrorMessage supplies
 * the failure text.
 */
package com.torvatec.thrustLine.stats;

public class RefractionStackResidualApp	{
  private IterationListener iterationListener;
  
  
  /**
   * Replaces any earlier listener, so only the last one registered gets callbacks.
   */
  public void addIterationListener(IterationListener listener) {
  	iterationListener = listener;
  }
  
  // Progress callbacks forwarded to the registered listener
  public void iterationComplete(int i, int total) {
  	if (iterationListener != null)
  		iterationListener.iterationComplete(i, total);
  }
  
  public void updateStack() {
  	if (iterationListener != null)
  		iterationListener.updateStack();
  }
  
  public int start(String inFileName,
				  String outFileName,
	        	  int type,
	        	  int iterations,
	              float timeShift) {
  	return run(inFileName, outFileName, type, iterations, timeShift);
  }

  public native int run(String inFileName,
		  				 String outFileName,
		  				 int type,
		  				 int iterations,
		  				 float timeShift);
  
	public native static String getErrorMessage();
	
	public static interface IterationListener {
  	public void iterationComplete(int i, int total);
  	public void updateStack();
  }
}
