/*
 * Exposes the util TraceConversionTD under this package's name without adding any behavior.
 */
package com.torvatec.thrustLine.postprocess;

public class TraceConversionTD extends com.torvatec.util.TraceConversionTD {
	
}
