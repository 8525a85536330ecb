/*
 * Passes 1 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessStart extends ProcessingData {

	public ProcessStart(String name) {
		super(name, 1);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		return null;
	}

}
