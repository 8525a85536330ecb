/*
 * Flow step for the wide band pass filter, built with the type code wbpf.
 */
package com.torvatec.thrustLine.postprocess;

/**
 * Wide band pass filter process
 */
public class ProcessWBPF  extends ProcessingData {

	public ProcessWBPF(String name) {
		super(name, ProcessType.wbpf);
	}

	public float[] process(float[] trace, ProcessingArgs args) {

		return null;
	}

}
