/*
 * Callback that receives GeotEvents and reports its own numeric id.
 */
package com.torvatec.thrustLine.dsp3d;

public interface GeotEventListener
{
	public void processEvent(GeotEvent e);
	public int getID();


}
