/*
 * Immutable record of a change inside a container, such as a shape or group being added or
 * removed, or an orientation or visibility update, holding parent, child and id.
 */
package com.quavilio.v3d.event;

public class v3dContainerEvent
{	//0/1 add/remove Node to Shape Group, 2/3 add/remove Group to this Group
	public static final int INSERT_SHAPE = 0;
	public static final int REMOVE_SHAPE = 1;
	public static final int INSERT_CONTAINER = 2;
	public static final int REMOVE_CONTAINER = 3;
	public static final int UPDATE_ORIENTATION = 4;
	public static final int UPDATE_VISIBILITY = 5;
	        
	private int _id;
	private Object _child = null;
	private Object _parent = null;
	
	/**
	 * Takes the id between parent and child, unlike v3dAttributeEvent.
	 */
	public v3dContainerEvent(Object parent, int id, Object child)
	{
		_parent = parent;
		_id = id;
		_child = child;
	}
	
	public int getID() 
	{
		return _id;
	}
	
	public Object getChild()
	{
		return _child;
	}
		
	public Object getParent()
	{
		return _parent;
	}
}
