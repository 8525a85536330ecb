package com.torvatec.tomoplus.traveltime;

/**
 * Interface to allow moving xy location for xxvd & xtvd plotters.
 *
 */
public interface MoveListener {

	/**
	 * Show ID of the moved point 
	 */
	void showID( String id );
}
