package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dPointProducer;

import javax.vecmath.Point3f;

/**
 * The <code>v3dIndexedPointSet</code> object represents an object with point patches.
 * 
 * @see javax.media.j3d.GeometryArray
 * @see javax.media.j3d.Shape3D
 */
public class v3dIndexedPointSet extends v3dPointBase {
	/**
	 * Creates a point element object.
	 * 
	 * @param points
	 *            Array of position.
	 * @param index
	 *            Array of indices.
	 */
	public v3dIndexedPointSet(Point3f[] points, int[] index) {
		this(copyToFloat(points), index);
	}

	/**
	 * Creates a point element object.
	 * 
	 * @param coord
	 *            Array containing the position in the order x1,y1,z1... .
	 * @param index
	 *            Array containing the indices of the points to draw.
	 */
	public v3dIndexedPointSet(float[] coord, int[] index) {
		super(coord);
		// Holds the caller's index array.
		_colorIndex = index;
		// Only the base shape uses the index; the outline gets the full coordinate array.
		createSwitch(
			v3dPointProducer.createBaseShape(this, index),
			v3dPointProducer.createOutline(getCoordRefFloat()));
	}
}
