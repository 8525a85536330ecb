/*
 * Wraps a set of native statics routines: the two start overloads hand their arguments unchanged
 * to the native run and run2 and return what those return, and getErrorMessage and runmodel are
 * native as well. Progress can reach one optional IterationListener through the public
 * residualStatics and iterationComplete methods, which do nothing while no listener is set. The
 * native methods need their library loaded before any call, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.torvatec.tomoplus.statics;

public class restaApp 
{
	private IterationListener iterationListener;
	public interface IterationListener
    {
    	void iterationComplete(int iteration, int n);  
	    void residualStatics(int iteration, int n, int flag);  	
    }    
    /**
     * Only one listener is held, so a second call replaces the first rather than adding to it.
     */
    public void addIterationListener(IterationListener listener)
    {
    	iterationListener=listener;
    }
    public void residualStatics(int iteration, int n, int flag)
    {              
	    if(iterationListener != null)
    	{	
 	    	iterationListener.residualStatics(iteration, n, flag);
    	}	     
    }
    /**
     * The second argument is handed on as the listener's n parameter.
     */
    public void iterationComplete(int iteration, int flag)
    {              
	    if(iterationListener != null)
    	{	
 	    	iterationListener.iterationComplete(iteration, flag);
    	}	     
    }
    public restaApp(){}    
    
    public int start(
    	String inTimeFile, String inFile2, String outStaticsFile,		
    	int numIter,
   		float refVelocity,
   		float offsetMin, float offsetMax, 
   		float recSpc, float shtSpc,
   		int smooth, int smooth2,
   		int type,
   		int consType)
    {
    	return run(inTimeFile, inFile2, outStaticsFile,		
    	numIter,
   		refVelocity,
   		offsetMin, offsetMax, 
   		recSpc, shtSpc,
   		smooth, smooth2,
   		type,
   		consType);
   		
    }
    public int start(
    	String inTimeFile, String inStaticsFile, String outStaticsFile,		
    	int numIter,
   		float offset1, float offset2, int type, float spacing,
   		int smooth	
    )
    {
    	// The smooth argument goes into run2's iterBreak parameter.
    	return run2(inTimeFile, inStaticsFile, outStaticsFile,		
    	numIter, offset1, offset2, type, spacing,
   		smooth	
    );
    }
    public native int run(
   		String inTimeFile, String inFile2, String outStaticsFile,		
   		int numIter,
   		float refVelocity,
   		float offsetMin, float offsetMax, 
   		float recSpc, float shtSpc,
   		int smooth, int smooth2,
   		int type,
   		int consType
   		);

    public native int run2(
   		String inTimeFile, String inStaticsFile, String outStaticsFile,		
   		int numIter,
   		float offset1, float offset2, int type, float spacing,
   		int iterBreak
   		);
    public native String getErrorMessage();
    public native int runmodel(
    	String inTimeFile, String inStaticsFile, String outStaticsFile,		
   		int numIter,
   		float offset1, float offset2, 
   		float spacing,
   		int iterBreak		
   		);
}
