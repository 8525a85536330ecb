package com.torvatec.tomoplus.traveltime;

/**
 * This class provides native methods to remove poor picks within a 
 * traveltime file.
 *
 */
public class PoorPick	{

	/** 
	 * Run get remove poor picks.
	 *  
	 * @param inputFileName name of the input travel time file.
	 * @param outputFileName name of the output travel time file.
	 * @param dx when checking times, look at this distance.
	 * @param tol maximum difference from the average travel time.
	 * @return 0 if no error.
	 */
	public native static int run(String inputFileName,String outputFileName,
		float dx,float tol);

	/**
	 * Return number of poor picks.
	 */
	public native static int getNumPoorPicks( );
}
