/*
 * Scales a trace in place so its RMS becomes 1000. The RMS is taken only up to the last nonzero
 * sample. Traces failing isValidTrace come back unchanged, and peaks above 1e15 are first scaled
 * to 1e5.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessBalance extends ProcessingData {

	public ProcessBalance(String name) {
		super(name, 2);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
	    if(!isValidTrace(trace)) return trace;
	    
		int size = trace.length;
		
	    float v = 0.f;
	    float maxAmpl = 0.f;
	    for(int i=0; i<size; i++) {
	    	v = Math.abs(trace[i]);
	    	maxAmpl = Math.max(maxAmpl, v);
	    }

	    float scale = 1.f;
	    if(maxAmpl>1.e15f) {
	    	scale = 1.e5f/maxAmpl;
	    	for(int i=0; i<size; i++) trace[i] *= scale;
	    }
	    
	    //////////
	    int len = size;
		// Trailing zeros are excluded from len; for example 1000 samples ending in 200 zeros give
		// len 800, so padding does not lower the RMS.
		for(int i=size-1; i>=0; i--) {
			if(trace[i]!=0) break;
			len--;
		}

	    double sum = 0.;
	    for(int i=0; i<len; i++) sum += (double)(trace[i]*trace[i]);
	    if(sum==0.) return trace;
	    
	    sum = (float)Math.sqrt(sum/len);
	    scale = (float)(1000.d/sum);
	    
	    for(int i=0; i<size; i++) trace[i] *= scale;
		
		return trace;
	}
	
	/**
	 * Checks every len/100-th sample, or every sample when len is under 200; 1000 samples means
	 * every 10th. Any checked NaN, or a checked sum of zero, gives false.
	 */
	public static boolean isValidTrace(float[] trace) {
		int len = trace.length;
		int off = len/100;
		if(off==0) off=1;
		
		float sum = 0;
		for(int i=0; i<len; i+=off) {
			if(Float.isNaN(trace[i])) return false;
			sum += Math.abs(trace[i]);
		}
		if(sum==0.f) return false;
		
		return true;
	}
}
