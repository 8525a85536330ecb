/*
 * Callback interface for receiving v3dContainerEvent notifications.
 */
package com.quavilio.v3d.event;

import java.util.EventListener;

public interface v3dContainerListener extends EventListener
{
	public void updateContainer(v3dContainerEvent e);
}
