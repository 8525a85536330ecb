package com.quavilio.v3d.model;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * Base for shapes. _info is an Object[] whose element 0 is the shape's root Group; most methods
 * cast through it and throw if it is unset.
 */
public abstract class v3dNode
{
	/** Lower bound of the interested region in world coordinates. */
	private static Point3d lb = new Point3d();

	/** Upper bound of the interested region in world coordinates. */
	private static Point3d up = new Point3d();

	/** Corner of the object in world coordinates. */
	protected Point3d _lowerBound = new Point3d();

	/** Corner of the object in world coordinates. */
	protected Point3d _upperBound = new Point3d();

	/** If the shape is visible. */
	private boolean _blnVisible = true;

	/** Auto update capability of bounding box. */
	private boolean autoUpdate = true;

	/** References to the nodes and other corresponding objects controlling the Shape3D object. */
	protected Object _info = null;

	/** Construction, create dummy object. */
	protected v3dNode() { } // end of constructor

	public Object getInfo() { return _info; }

	/**
	 * Return the bounding box information of this object's visual representation.
	 * If bounding box has no contents, then bound is filled with Float.NaN.
	 * @param _lower Lower bounding corner.
	 * @param _upper Upper bounding corner.
	 */
	public void getBoundary(Point3f _lower, Point3f _upper)
	{
		// Empty scene bounds yield NaN corners. Otherwise the cached corners are returned, not the
		// scene bounds.
		Bounds _bounds = ((Group)((Object[])_info)[0]).getBounds();
		if (_bounds.isEmpty())
		{
			_lower.set(Float.NaN, Float.NaN, Float.NaN);
			_upper.set(Float.NaN, Float.NaN, Float.NaN);
			return;
		}
		_lower.set(_lowerBound);
		_upper.set(_upperBound);
	} // end of getBoundary

	/**
	 * Return the bounding box information of this object's visual representation.<p>
	 * @return Array of two points. First one is lower bound, second one is upper bound.
	 */
	public Point3d[] getBoundary()
	{
		// Returns the live corner objects; editing them changes the cached box.
		return new Point3d[] { _lowerBound, _upperBound };
	} // end of getBoundary

	/**
	 * Get the center of the shape in world coordinates.
	 */
	public void getCenter(Point3f _center)
	{
		// Halves the sum of the corners. Lower (0, 2, -4) and upper (4, 6, 0) give a center of (2,
		// 4, -2).
		_center.set((float)(_lowerBound.x + _upperBound.x) / 2.0f,
					(float)(_lowerBound.y + _upperBound.y) / 2.0f,
					(float)(_lowerBound.z + _upperBound.z) / 2.0f);
	} // end of getCenter

	public float getMaxLength()
	{
		// Requires the root's bounds to be a BoundingSphere, or the cast fails. Returns the
		// diameter: radius 3 gives 6.
		float _length = (float)((BoundingSphere)((Node)((Object[])_info)[0]).getBounds()).getRadius() * 2.0f;
		return _length;
	} // end of getMaxLength

	public boolean isVisible()
	{
		return _blnVisible;
	} // end of isVisible

	public void setVisible(boolean _visible)
	{
		// Records only the flag; subclasses update the scene graph.
		_blnVisible = _visible;
	} // end of setVisible

	/** Set the user's data for the object.
	 * @param _data User's data.
	 */
	public void setUserData(Object _data)
	{
		((Group)((Object[])_info)[0]).getChild(0).setUserData(_data);
	} // end of setUserData

	/** Get the user's data for the object.
	 * @return User's data.
	 */
	public Object getUserData()
	{
		// User data sits on child 0 of the root, not on the root itself.
		return ((Group)((Object[])_info)[0]).getChild(0).getUserData();
	} // end of getUserData

	/**
	 * Check the bounding box is autoupdatable.
	 * @return autoupdate state.
	 */
	public boolean getBoundAutoUpdate()
	{
		return autoUpdate;
	} // end of getBoundAutoUpdate

	/**
	 * Set the bounding box auto update.
	 * @param _boolean autoupdate state.
	 */
	public void setBoundAutoUpdate(boolean _boolean)
	{
		autoUpdate = _boolean;
	} // end of setBoundAutoUpdate

	public void dispose()
	{
		// After dispose, every method that reads _info or the bounds throws.
		_lowerBound = null;
		_upperBound = null;
		_info = null;
	} // end of dispose

}
