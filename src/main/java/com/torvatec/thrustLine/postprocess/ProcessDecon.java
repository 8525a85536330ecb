package com.torvatec.thrustLine.postprocess;

public class ProcessDecon extends ProcessingData {

	public ProcessDecon(String name) {
		super(name, 5);
	}
	
	public float[] process(float[] trace, ProcessingArgs args) {
		return null;
	}

}
