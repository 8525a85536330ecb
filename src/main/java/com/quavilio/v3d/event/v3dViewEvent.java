/*
 * Mutable notice of a view change whose source and id are filled in through set, so one instance
 * can be reused.
 */
package com.quavilio.v3d.event;

public class v3dViewEvent
{
	public final static int UPDATE_BOUNDARY = 0;
	public final static int UPDATE_ROTATION = 1;
	public final static int UPDATE_UNIT_SCALE = 2;
	
	/**
	 * -1 marks an event that has not been set yet.
	 */
	private int _id = -1;
	private Object _source = null;
	
	public v3dViewEvent()
	{}
	
	public int getID()
	{
		return _id;
	}
	
	public Object getSource()
	{
		return _source;
	}
	
	public void set(Object src, int id)
	{
		_source = src;
		_id = id;
	}
}
