/*
 * Interface through which a flow step reads trace sample count, sample rate and one parameter.
 */
package com.torvatec.thrustLine.postprocess;

public interface ProcessingArgs {

	public int getNumberOfSamples();

	public float getSampleRate();

	public int getParameterInt();

	public float getParameterFloat();

	public Object getParameterObject();

}
