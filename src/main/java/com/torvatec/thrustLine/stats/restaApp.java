/*
 * Java side of a native statics routine: start passes the file names, offset and type to the
 * native run and returns its int result, and getErrorMessage reads the native error text. Progress
 * reported through iterationComplete goes to the single registered listener, if there is one.
 */
package com.torvatec.thrustLine.stats;

public class restaApp {

	// Holds the GUI object that will listen for iteration progress.
	private IterationListener iterationListener;
	
	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void addIterationListener (IterationListener l) {
		 iterationListener = l;
	}

	/** Message each iteration. */
	public void iterationComplete (int iterations, int total) {
		if (iterationListener != null) {
			iterationListener.iterationComplete(iterations, total);
		}

	}
	

    public int start(String inTimeFile, String inStaticsFile, String outStaticsFile,  float offset, int type ) {
    	return run ( inTimeFile, inStaticsFile, outStaticsFile, offset, type);
    }

    public native int run( String inTimeFile, String inStaticsFile, String outStaticsFile, float offset, int type );
	
	public native static String getErrorMessage();
	
	public interface IterationListener 
    {
		    public void iterationComplete (int iterations, int total);
    }
    
}
