/*
 * Passes 17 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessStack extends ProcessingData {

	public ProcessStack(String name) {
		super(name, 17);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		return null;
	}

}
