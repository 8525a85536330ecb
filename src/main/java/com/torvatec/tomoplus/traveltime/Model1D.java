package com.torvatec.tomoplus.traveltime;

/**
 * This class provides native methods used to compute 1D velocity model.
 *
 */
public class Model1D	{

	/** 
	 * Calculate average velocity.
	 *  
	 * @param inputFileName name of the input travel time file.
	 * @param outputFileName name of the output travel time file.
	 * @param vel initial velocity.
	 * @param nlay layer count.
	 * @param err maximum error.
	 * @param maxIter maximum number of iterations.
	 * @return 0 if no error.
	 */
	public native static int autoRun(String inputFileName,String outputFileName,
		float vel, int nlay, float err, int maxIter);

	/** 
	 * Calculate average velocity.
	 *  
	 * @param nlay layer count.
	 * @param velocity velocity array.
	 * @param thickness layer thickness array.
	 * @return 0 if no error.
	 */
	public native static int run(int nlay, float[] velocity, float[] thickness);

	/**
	 * Return error message.
	 */
	public native static String getErrorMessage( );

	/**
	 * Return velocity array.
	 */
	public native static float[] getVelocity( );

	/**
	 * Return layer thickness array.
	 */
	public native static float[] getThickness( );
}
