package com.torvatec.tomoplus.traveltime;

/**
 * Runs reciprocity process. 
 */
public class Reciprocity {

	/**
	 * Iteration listener used to update status bar.
	 */
	public interface IterationListener {
		public void iterationComplete(int iteration, int sum) ;
	}
	
    private IterationListener iterationListener;
    
	/**
	 * Notify iterationListener of a completed iteration.
	 */
    public void iterationComplete(int iteration, int sum) {
		
    	// Only when a listener is set, the caller is held 100 ms after each notification; an
    	// interrupt is ignored.
    	if (iterationListener != null) {
				
    		iterationListener.iterationComplete(iteration, sum) ;
			
    		try {
    			Thread.sleep(100);
    		} 
    		catch(Exception e) {}
		}
	}
    /**
	 * Add iterationListener.
	 */
    public void addIterationListener(IterationListener listener) {
		
    	// Replaces any earlier listener; only one is kept.
    	iterationListener = listener;
	}

	/**
	 * (Native) run reciprocity.
	 */
	public native int run(String input, String output);
	/**
	 * (Native) returns number of reciprocal pairs. 
	 */
	public native int getNumRecPair();
	/**
	 * (Native) returns error message. 
	 */
	public native String getErrorMessage();
}
