/*
 * Passes 6 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessTVSW extends ProcessingData {

	public ProcessTVSW(String name) {
		super(name, 6);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		return null;
	}

}
