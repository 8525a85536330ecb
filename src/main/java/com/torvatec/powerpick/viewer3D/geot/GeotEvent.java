/*
 * Immutable event that carries a parent object, a child object and an int kind taken from the
 * constants below.
 */
package com.torvatec.powerpick.viewer3D.geot;

/* *************************************************************************
 * The event object used by Geot shapes.
 * The event source should have unique ID.
 * 
 * @see     GeotController
 ************************************************************************* */
public class GeotEvent 
{
	public	final static int OBJECT_SELECTION = 0;
	public	final static int SET_COORD = 2;
	public	final static int SHAPE_VISIBILITY = 3;
	public	final static int DELETE_SHAPE = 4;
	public	final static int WELLBORE_LINEWIDTH = 6;
	public	final static int WELL_LINEWIDTH = 7;
	public	final static int ADD_SHAPE = 8;
	
	
	private int _id = -1;
	private Object _parent = null;
	private Object _child = null;

	/**
	 * Parent and child are stored as given, without checks, and the getters return them unchanged.
	 */
	public GeotEvent(Object parent, Object child, int id)
	{
		_parent = parent;
		_child = child;
		_id = id;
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
