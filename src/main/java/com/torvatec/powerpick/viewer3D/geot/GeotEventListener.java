package com.torvatec.powerpick.viewer3D.geot;

/* *************************************************************************
 * The listener for Geot shape events.
 * The event listener should have unique ID.
 * 
 * @see     GeotController
 ************************************************************************* */

public interface GeotEventListener
{
	public void processEvent(GeotEvent event);
	/**
	 * Each listener returns its own distinct ID.
	 */
	public int getID();
}
