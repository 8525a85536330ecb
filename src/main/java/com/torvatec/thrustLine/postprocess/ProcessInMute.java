/*
 * Passes 12 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessInMute extends ProcessingData {

	public ProcessInMute(String name) {
		super(name, 12);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		return null;
	}

}
