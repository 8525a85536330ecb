/*
 * Callback interface for receiving v3dViewEvent updates.
 */
package com.quavilio.v3d.event;

import java.util.EventListener;

public interface v3dViewListener extends EventListener
{
	public void viewUpdated(v3dViewEvent evt);
}
