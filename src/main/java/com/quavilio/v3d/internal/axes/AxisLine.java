package com.quavilio.v3d.internal.axes;

import java.awt.Color;

import javax.media.j3d.Switch;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * An object for composing an axisline which
 * consists of a start coordinate, end coordinate and a direction
 * to its center of the scene.
 * The direction is used to control the orientation of text strings
 * for the axis.
 * Also it keeps track of its line color, and other geometric
 * information to manage its dynamic geometry.
 */
class AxisLine {

	/**
	 * Stores the given points and direction as is, so later changes to them by the caller show
	 * through.
	 */
	private Color3f _my_color = new Color3f(Color.white);

	private Point3f _line_start;
	private Point3f _line_end;

	private Vector3f _tickmark_start_delta = new Vector3f();
	private Vector3f _my_line_normal = new Vector3f();

	private static final Vector3f _dir_eye = new Vector3f(0.0f, -1.0f, 0.0f);

	// the direction pointing to center
	private Vector3f _dir_line;

	private AxisLineProxy _my_line_proxy;
	private Switch _my_root;

	// scaling vector for tickmark and title
	private Vector3f _my_tickmark_scale = new Vector3f(1.0f, 1.0f, 1.0f);

	private int _order = 0;

	private int dir_id = 0;

	public AxisLine( Point3f start, Point3f end,
					 Vector3f dir_toward_center, int order, int did)
	{
		_line_start = start;
		_line_end = end;
		_dir_line = dir_toward_center;

		dir_id = did;
		// The normal is the eye direction crossed with the centre direction. A direction of
		// (1,0,0) gives (0,0,1).
		_my_line_normal.cross( _dir_eye, _dir_line );

		_order = order;
	}


	/**
	 * Attach itself to the root node 'imp_central_root' by
	 * constructing a proxy to it.
	 */
	public void attatch( Switch imp_central_root, AxisSet asets)
	{
		_my_root = imp_central_root;

		_my_line_proxy = new AxisLineProxy( asets.getAxisSetting( dir_id ) );
		_my_line_proxy.render( _my_root, this);

		// shift the title of the third axis outward
		if ( dir_id == 2 ) {
			// Only the third direction gets its title pushed 2.5 further along x.
			_my_line_proxy.updateTitle( 2.5f );
		}
	}

	/**
	 * return the start point of this line
	 */
	public Point3f getStart()
	{
		return _line_start;
	}

	/**
	 * return the end point of this line
	 */
	public Point3f getEnd()
	{
		return _line_end;
	}

	/**
	 * return the tickmark start delta
	 */
	public Vector3f getTickmarkDelta()
	{
		return _tickmark_start_delta;
	}

	/**
	 * return the geometric normal of this line, perpendicular to
	 * the eye direction
	 */
	public Vector3f getNormal()
	{
		return _my_line_normal;
	}

	/**
	 * set the color for this line
	 */
	public void setColor( Color3f cl)
	{
		_my_color = cl;
	}

	/**
	 * return the color for this line
	 */
	public Color3f getColor()
	{
		return _my_color;
	}

	/**
	 * return the internal proxy for this line
	 */
	public AxisLineProxy getLineProxy()
	{
		return _my_line_proxy;
	}

	/**
	 * Returns the order passed in, not the direction id.
	 */
	public int getID()
	{
		return _order;
	}

	/**
	 * return the direction used for generating this line
	 */
	public Vector3f getDirection()
	{
		return _dir_line;
	}

	private int _first = 0;
	private int _second = 0;
	private Vector3f _normal1 = null;
	private Vector3f _normal2 = null;

	/**
	 * pid1 and pid2 index the array later passed to getNormal.
	 */
	public void setPlains( int pid1, Vector3f cross1, int pid2, Vector3f cross2 ) {
		_first = pid1;
		_normal1 = cross1;
		_second = pid2;
		_normal2 = cross2;
	}

	/**
	 * The first plane wins when both are flagged. If neither is flagged, the result is null.
	 * Before setPlains, both indices are 0 and both normals null.
	 */
	public Vector3f getNormal( boolean is_parallels[] ) {
		if ( is_parallels[ _first ] ) {
			return _normal1;
		}
		else if (is_parallels[ _second ] ) {
			return _normal2;
		}

		return null;
	}

	public int getDirID() {
		return dir_id;
	}

}
