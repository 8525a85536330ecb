/*
 * Holds three sequence indices (shot, trace, station) and an offset for one station entry.
 */
package com.torvatec.tomoplus.timepicker;

public class stationData
{
	public int seqShot;
	public int seqTrace;
	public int seqStation;
	public float offset;
}
