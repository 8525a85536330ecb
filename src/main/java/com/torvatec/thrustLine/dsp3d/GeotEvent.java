/*
 * Carries an event code with parent and child objects; GeotController treats DELETE_SHAPE's parent
 * as the shape to remove and ADD_SHAPE's child as the shape to add.
 */
package com.torvatec.thrustLine.dsp3d;

public class GeotEvent
{

	public final static int OBJECT_SELECTION=0;
	public final static int CURSOR_LOCATION=1;
	public final static int SET_COORD=2;
	public final static int SHAPE_VISIBILITY=3;
	public final static int DELETE_SHAPE=4;
	public final static int ADD_SHAPE=5;
	private int _id=-1;

	private Object _parent=null;
	private Object _child=null;



	public GeotEvent(Object parent,Object child,int id)
	{
		this._parent=parent;
		this._child=child;
		this._id=id;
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
