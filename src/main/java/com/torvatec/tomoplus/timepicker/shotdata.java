/*
 * Holds one shot: its id, receiver count, source position, and arrays that stay null until
 * assigned elsewhere.
 */
package com.torvatec.tomoplus.timepicker;

public class shotdata
{
	public int shotID;
	public int recCount = 0;
	public int iunit;
	public float sx, sy, sz;
	public int pointCount = 0;
	public float[] distance = null;
	public float[] time = null;
	public recdata[] receivers = null;
	public float maxRecX;
	public float minRecX;
	public float maxRecY;
	public float minRecY;
	public float maxRecZ;
	public float minRecZ;
	public float rt;

	public shotdata()
	{
	}

	/**
	 * Sets only the id, receiver count and source position. The counts, arrays and min/max bounds
	 * keep their defaults.
	 */
	public shotdata(int id, int nRec, float x, float y, float z)
	{
		shotID = id;
		recCount = nRec;
		sx = x;
		sy = y;
		sz = z;
	}
}
