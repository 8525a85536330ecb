/*
 * Passes the array, the sample count, the sample rate and the two low/high values from the
 * parameter object to FXDecon.run. The array length is given as the trace count, and process
 * returns null.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.thrustLine.postp.FXDecon;

public class ProcessFxDecon extends ProcessingData {

	public ProcessFxDecon(String name) {
		super(name, 8);
	}
	
	public float[] process(float[] traceData, ProcessingArgs args) {
		int nTrace = traceData.length;
		FXDecon fxDecon = new FXDecon();
		
		float[] lowHigh = (float[])args.getParameterObject();
		fxDecon.run(traceData, nTrace, args.getNumberOfSamples(), 
				args.getSampleRate(), lowHigh[0], lowHigh[1]);
		
		return null;
	}

}
