/*
 * Passes 3 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessMute extends ProcessingData {

	public ProcessMute(String name) {
		super(name, 3);
	}
	
	public float[] process(float[] input, ProcessingArgs args) {
		return null;
	}
}
