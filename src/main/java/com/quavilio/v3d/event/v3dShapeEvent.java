/*
 * Immutable record of a shape change, holding its source and an id, UPDATE_GEOMETRY or SELECTED.
 */
package com.quavilio.v3d.event;

public class v3dShapeEvent
{
	public static final int UPDATE_GEOMETRY = 31;
	public static final int SELECTED = 32;
	
	private int _id;
	private Object source = null;
	
	public v3dShapeEvent(Object source, int id)
	{
		this.source = source;
		_id = id;
	}
	
	public int getID()
	{
		return _id;
	}
	
	public Object getSource()
	{
		return source;
	}
}
