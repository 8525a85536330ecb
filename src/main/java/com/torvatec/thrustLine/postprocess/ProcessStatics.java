/*
 * Passes 15 to ProcessingData; process does nothing and returns null.
 */
package com.torvatec.thrustLine.postprocess;

public class ProcessStatics extends ProcessingData {

	public ProcessStatics(String name) {
		super(name, 15);
	}
	
	public float[] process(float[] data, ProcessingArgs args) {
		return null;
	}

}
