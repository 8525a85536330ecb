/*
 * Makes the shared time–depth trace conversion available in this package unchanged.
 */
package com.torvatec.velmod;

public class TraceConversionTD extends com.torvatec.util.TraceConversionTD {
	
}
