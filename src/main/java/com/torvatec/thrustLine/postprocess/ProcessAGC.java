/*
 * Applies automatic gain control: each sample is multiplied so that the mean absolute amplitude of
 * an odd-length window centred on it becomes 1000. The edge samples reuse the nearest computed
 * gain, and a window summing to zero leaves a gain of 0.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessAGC extends ProcessingData {

	public ProcessAGC(String name) {
		super(name, 11);
	}
	
	public float[] process(float[] data, ProcessingArgs args) {
	    float dt = args.getSampleRate();
		int agcMs = args.getParameterInt();

	    int size = data.length;
	    // Converts the window length to samples and forces it to be odd; for example 250 ms at dt
	    // 0.004 gives 62, which becomes 63.
	    int N = (int)(agcMs/dt/1000.f);
	    N = (N/2)*2+1;
	    
	    float desired = 1000.f;
	    
	    float[] trace = new float[size];
	    
	    /////////////////////
	    float[] gt = new float[size];
	    for(int i=0; i<size; i++) gt[i] = 0.f;
	    
	    float sum = 0.f;
	    for(int i=0; i<N; i++) {
	    	sum += Math.abs(data[i]);
	    }
	    
	    if(sum>0) gt[N/2] = desired*N/sum;
	    
	    for(int i=N/2+1; i<size-N/2; i++) {
	    	sum += Math.abs(data[i+N/2]) - Math.abs(data[i-N/2-1]);
	    	
	    	if(sum>0) gt[i] = desired*N/sum;
	    }
	    
	    for(int i=0; i < N/2; i++) {
	    	gt[i] = gt[N/2];
	    	gt[size-1-i] = gt[size-1-N/2];
	    }
	    
	    for(int i=0; i < size; i++) {
	    	trace[i] = data[i]*gt[i];
	    }
	    
	    return trace;
	}

}
