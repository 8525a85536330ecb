/*
 * Passes 16 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessApplyST extends ProcessingData {

	public ProcessApplyST(String name) {
		super(name, 16);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		return null;
	}

}
