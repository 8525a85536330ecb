/*
 * Holds an int analysis code; the five constants name known codes, though the constructor accepts
 * any value.
 */
package com.torvatec.tomoplus.tomography;

public class AnalysisType
{
    public static final int REFRACTION = 1;
    public static final int REFLECTION = 2;
    public static final int CROSS_HOLE = 3;
	public static final int VSP = 4;
	public static final int SINGLEWELL = 5;

    public int val;

    public AnalysisType(int val)
    {
        this.val = val;
    }
}
