/*
 * Callback interface for receiving v3dShapeEvent notifications.
 */
package com.quavilio.v3d.event;

public interface v3dShapeListener
{
	public void updateShape(v3dShapeEvent e);
}
