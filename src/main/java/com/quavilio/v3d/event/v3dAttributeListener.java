/*
 * Callback interface for receiving v3dAttributeEvent notifications.
 */
package com.quavilio.v3d.event;

import java.util.EventListener;

public interface v3dAttributeListener extends EventListener 
{
	public void updateAttribute(v3dAttributeEvent e);
}
