package com.torvatec.tomoplus.traveltime;

/**
 * This class provides native methods to get minimum source and receiver
 * spacing with a traveltime file.
 *
 */
public class MinSRSpacing	{

	/** 
	 * Run get minimum source and receiver spacing.
	 *  
	 * @param inputFileName name of the input travel time file.
	 * @return 0 if no error.
	 */
	public native static int run(String inputFileName);

	/**
	 * Return error message.
	 */
	public native static String getErrorMessage( );

	/**
	 * Return minimum shot spacing.
	 */
	public native static float getMinShotSpacing( );

	/**
	 * Return minimum receiver spacing.
	 */
	public native static float getMinReceiverSpacing( );
}
