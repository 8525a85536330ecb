/*
 * Zeroes the samples before the mute time, less a taper length, then ramps the next muteLen
 * samples up from 0 with a raised cosine, working in place. A non-positive time returns the data
 * unchanged.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessOutMute extends ProcessingData {

	public ProcessOutMute(String name) {
		super(name, 13);
	}
	
	public float[] process(float[] data, ProcessingArgs args) {   
		float time = args.getParameterFloat();
	    float dt = args.getSampleRate();
		
	    if(time<=0) return data;
	    
	    float pi = 4.f*(float)Math.atan(1.d);
	    
	    int size = data.length;
	    
	    int muteLen = Math.min(50, size/20);
	    // For time 0.5, dt 0.004 and 1000 samples, muteLen is 50 and n is 75, so samples 0 to 75
	    // are zeroed and 75 to 125 are tapered.
	    int n = (int)(time/dt)-muteLen;
	    if(n>=size) n=size-1;
	    for(int i=0; i<=n; i++) data[i] = 0.f;
	    
	    if(n==size-1 || muteLen==0) return data;
	    
	    int m = n+muteLen;
	    if(m>=size) m=size-1;
	    for(int i=n; i<=m; i++) {
	      if(i<0) continue;
	      int k = i - n;
	      data[i] = data[i]*0.5f*(1-(float)Math.cos(k/(float)muteLen*pi));
	    }
	    return data;
	}	
}
