/*
 * Holds one receiver: its id, x and z position, a time, and d.
 */
package com.torvatec.tomoplus.timepicker;

public class recdata
{
	public int recID;
	public float recX, recZ;
	public float recTime;
	public float d;
}
