/*
 * Reuses the util TraceConversionTD in this package and adds no members.
 */
package com.torvatec.thrustLine.postp;

public class TraceConversionTD extends com.torvatec.util.TraceConversionTD {

}
