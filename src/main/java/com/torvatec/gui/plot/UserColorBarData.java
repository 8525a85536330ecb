/*
 * Holds a user-defined color table in parallel arrays. Each of the nColors entries has a value
 * range from minVelocity to maxVelocity and red, green and blue components, which getColors turns
 * into Color objects. nColors is set separately from setDataSize, and both getColors and the copy
 * constructor use it as the entry count.
 */
package com.torvatec.gui.plot;

import java.awt.Color;

public class
    UserColorBarData
{
	/**
	 * Stays -1 until a caller sets it. The copy constructor throws NegativeArraySizeException if
	 * the source is still at -1.
	 */
	public int     nColors      = -1;
	public Color[] colors;
    public float[] minVelocity;
    public float[] maxVelocity;
	public int[]   redVelocity;
	public int[]   blueVelocity;
	public int[]   greenVelocity;
	public boolean hasVelocity  = true;

		public
	UserColorBarData()
	{
	}
	
		public
	UserColorBarData(UserColorBarData data)
	{
		hasVelocity = data.hasVelocity;
		nColors     = data.nColors;
		colors      = new Color[nColors];
		minVelocity = new float[nColors];
		maxVelocity = new float[nColors];
		redVelocity = new int[nColors];
		blueVelocity = new int[nColors];
		greenVelocity = new int[nColors];

		for (int i=0; i<nColors; ++i)
	    {
			minVelocity[i]  = data.minVelocity[i];
			maxVelocity[i]  = data.maxVelocity[i];
			redVelocity[i]  = data.redVelocity[i];
			greenVelocity[i] = data.greenVelocity[i];
			blueVelocity[i] = data.blueVelocity[i];
	    }
	    
	}
	
		public void
	setDataSize(int n)
	{
		colors        = new Color[n];
		minVelocity   = new float[n];
		maxVelocity   = new float[n];
		redVelocity   = new int[n];
		blueVelocity  = new int[n];
		greenVelocity = new int[n];
		for (int i=0; i<n; ++i)
	    {
			// Ranges start at -1 and components start at 0, which is black.
			minVelocity[i]   = -1.0f;
			maxVelocity[i]   = -1.0f;
			redVelocity[i]   = 0;
			blueVelocity[i]  = 0;
			greenVelocity[i] = 0;
	}
    }
	
		public Color[]
	getColors()
	{
		// Rebuilds every Color from the component arrays on each call and returns the shared
		// colors array, so a later call overwrites the entries a caller already holds.
		// java.awt.Color throws IllegalArgumentException for components outside 0 to 255.
		for (int i=0; i<nColors; ++i) {
			colors[i] = new Color(redVelocity[i],
						          greenVelocity[i],
						          blueVelocity[i]);
		}
		return colors;
	}
}
