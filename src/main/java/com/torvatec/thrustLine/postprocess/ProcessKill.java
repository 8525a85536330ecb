package com.torvatec.thrustLine.postprocess;

import java.util.Arrays;

/**
 * Passes 14 to ProcessingData and returns a new all-zero array of the trace's length, leaving the
 * input untouched.
 */
public class ProcessKill extends ProcessingData {

	public ProcessKill(String name) {
		super(name, 14);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
    	float[] kill = new float[trace.length];
		Arrays.fill(kill, 0.0f);
		return kill;
	}

}
