/*
 * Callback interface for receiving v3dToolEvent updates.
 */
package com.quavilio.v3d.event;

import java.util.EventListener;

public interface v3dToolListener extends EventListener 
{
	public void toolUpdated(v3dToolEvent evt);
}
