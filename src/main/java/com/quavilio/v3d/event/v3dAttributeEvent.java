/*
 * Immutable record of a change to an attribute, holding the owning object, the changed child and
 * one of the id constants below, e.g. TEXTURE.
 */
package com.quavilio.v3d.event;

public class v3dAttributeEvent
{
	public static final int COLOR4 = 53;
	public static final int TEXTURE = 55;
	public static final int SCALE_RANGE = 66;
	public static final int SCALE_ORIENTATION = 67;
	public static final int SCALE_DATA4D = 68;
	
	private int _id;
	private Object _parent = null;
	private Object _child = null;
	
	public v3dAttributeEvent(Object parent, Object child, int id)
	{
		_id = id;
		_parent = parent;
		_child = child;
	}
	
	public Object getParent()
	{
		return _parent;
	}
	
	public Object getChild()
	{
		return _child;
	}
	
	public int getID()
	{
		return _id;
	}
}
