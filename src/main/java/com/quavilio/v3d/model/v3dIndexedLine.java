package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dLineProducer;

import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;

/**
 * The <code>v3dIndexedLine</code> object represents an object with line patches. The
 * connectivity of the line elements is encoded by an index array which in turn
 * has to be specified with a set of positional points.
 * 
 * @see javax.media.j3d.LineArray
 * @see javax.media.j3d.Shape3D
 */
public class v3dIndexedLine extends v3dLineBase {
	/**
	 * Creates a line element object.
	 * 
	 * @param points
	 *            Array of position.
	 * @param index
	 *            Array of indices.
	 */
	public v3dIndexedLine(Point3f[] points, int[] index) {
		this(copyToFloat(points), index);
	}

	/**
	 * Creates a line element object.
	 * 
	 * @param coord
	 *            Array containing the position in the order x1,y1,z1... .
	 * @param index
	 *            Array containing the indices of the lines to draw.
	 */
	public v3dIndexedLine(float[] coord, int[] index) {
		super(coord);
		// All indices form a single strip.
		int[] strips = { index.length };

		// Holds the caller's array; getIndex returns it.
		_colorIndex = index;
		// Index errors raised while building the shapes are reported as an invalid argument.
		try {
			createSwitch(
				v3dLineProducer.createBaseShape(this, index, strips),
				v3dLineProducer.createOutline(coord, index, strips));
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Index Array is not correct.");
		}
	}

	/**
	 * Set a new index array.
	 * 
	 * @param index
	 *            Array containing the indices.
	 * 
	 * @exception ArrayIndexOutOfBoundsException
	 *                If a value of the index array exceeds the number of
	 *                coordinate points.
	 */
	public void setIndex(int[] index) throws ArrayIndexOutOfBoundsException {
		// The geometry's indices change; _colorIndex, and so getIndex, then hold the new array.
		try {
			IndexedGeometryArray ia =
				(IndexedGeometryArray) ((Shape3D) ((Switch) ((Object[])_info)[0])
					.getChild(0)).getGeometry();
			ia.setCoordinateIndices(0, index);
			_colorIndex = index;
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw ex;
		}
	}

	/**
	 * Return the array with the currently used indices.
	 * 
	 * @return index.
	 */
	public int[] getIndex() {
		return _colorIndex;
	}
}
