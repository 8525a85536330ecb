/*
 * Names the tool that changed and an input-action id; set lets one instance be refilled and reused
 * for each notification.
 */
package com.quavilio.v3d.event;

import com.quavilio.v3d.tool.v3dEventTool;

public class v3dToolEvent 
{
	public static final int MOUSE_MOVE = 81;
	public static final int MOUSE_PRESS = 82;
	public static final int MOUSE_RELEASE = 83;
	public static final int MOUSE_DRAG = 84;
	public static final int KEY_PRESS = 85;
	public static final int KEY_RELEASE = 86;
	public static final int KEY_TYPED = 87;
	
	private int _id;
	private v3dEventTool _etool = null;
	
	/**
	 * Leaves the tool null and the id 0 until set is called.
	 */
	public v3dToolEvent(){}
	
	public v3dToolEvent(v3dEventTool evt, int id)
	{
		_etool = evt;
		_id = id;
	}
	
	public v3dEventTool getTool()
	{
		return _etool;
	}
	
	public int getID()
	{
		return _id;
	}
	
	public void set(v3dEventTool evt, int id)
	{
		_etool = evt;
		_id = id;
	}
}
