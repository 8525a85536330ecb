/*
 * Passes 4 to ProcessingData and returns a new copy of the trace, so the caller's array is left
 * unmodified.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessD2Time extends ProcessingData {

	public ProcessD2Time(String name) {
		super(name, 4);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		float[] output = new float[trace.length];
		System.arraycopy(trace, 0, output, 0, trace.length);
		return output;
	}
}
