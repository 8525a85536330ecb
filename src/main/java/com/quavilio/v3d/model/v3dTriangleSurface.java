/*
 * Builds a surface of triangles from a flat x,y,z array in which each run of three vertices forms
 * one triangle. The constructor gives every vertex its own index, takes the given normals or
 * computes them, and passes coordinates, indices and normals to SurfaceUtility for the base shape
 * and outline held in the switch. calculateNormals counts triangles from _colorIndex, so the index
 * array must be filled first. createTexture later replaces the base geometry with one that also
 * carries texture coordinates, sharing the same by-reference arrays.
 */
package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.quavilio.v3d.internal.SurfaceUtility;

import java.util.Arrays;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * The <code>v3dTriangleSurface</code> object represents an object with
 * triangular surface patches. Every three consecutive positional points form
 * one triangle.
 * 
 * @see javax.media.j3d.Shape3D
 */
public class v3dTriangleSurface extends v3dSurfaceBase {
	/**
	 * Creates a surface object.
	 * 
	 * @param points
	 *            Array of position.
	 */
	public v3dTriangleSurface(Point3f[] points) {
		this(copyToFloat(points));
	}

	/**
	 * Creates a surface object.
	 * 
	 * @param coord
	 *            Array containing the position in the order x1,y1,z1... .
	 */
	public v3dTriangleSurface(float[] coord) {
		this(coord, null);
	}

	public v3dTriangleSurface(float[] coord, Vector3f[] normal) {
		super(coord);

		// One index per vertex, in order: 9 floats give 3 vertices and the indices {0,1,2}, one
		// triangle.
		_colorIndex = new int[coord.length / 3];
		for (int i = 0; i < _colorIndex.length; i++) {
			_colorIndex[i] = i;
		}

		if (normal == null) {
			calculateNormals();
		} else {
			_normals = copyToFloat(normal);
		}

		try {
			createSwitch(
				SurfaceUtility.createBaseShape(getCoordRefFloat(), _colorIndex, _normals),
				SurfaceUtility.createOutline(getCoordRefFloat(), _colorIndex));
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Bad input surfaces as IllegalArgumentException rather than the array exception.
			throw new IllegalArgumentException("Index Array is not correct.");
		}
	}

	// accumulate the triangle normals per vertex and normalize them
	protected void calculateNormals() {
		int triangles = _colorIndex.length/3;
		Vector3f vn = new Vector3f();
		Point3f p0 = new Point3f();
		Point3f p1 = new Point3f();
		Point3f p2 = new Point3f();
		int len;

		if (_normals == null) {
			_normals = new float[_objCoords.length];
		}

		// The loop below adds with +=, so old values must be cleared or a second call would sum
		// onto them.
		Arrays.fill(_normals, 0.0f);

		for (int i = 0; i < triangles; i++) {
			// Triangle i starts at float i*9 and its three vertices lie 3 floats apart; with the
			// identity indices each vertex belongs to exactly one triangle.
			len = i*9;
			p0.set(_objCoords[len], _objCoords[len+1], _objCoords[len+2]);
			len += 3;
			p1.set(_objCoords[len], _objCoords[len+1], _objCoords[len+2]);
			len += 3;
			p2.set(_objCoords[len], _objCoords[len+1], _objCoords[len+2]);

			// Calculate normal
			vn = JView3D.geomCalcTriNormals(p0, p1, p2);

			//Add to points normals
			len = i*9;
			_normals[len] += vn.x;
			_normals[len+1] += vn.y;
			_normals[len+2] += vn.z;
			len += 3;
			_normals[len] += vn.x;
			_normals[len+1] += vn.y;
			_normals[len+2] += vn.z;
			len += 3;
			_normals[len] += vn.x;
			_normals[len+1] += vn.y;
			_normals[len+2] += vn.z;
		}

		int count = _objCoords.length/3;

		// Scales each summed normal to unit length, one vertex (three floats) at a time.
		for (int i = 0; i < count; i++) {
			len = i*3;
			vn.set(_normals[len], _normals[len+1], _normals[len+2]);
			vn.normalize();
			_normals[len] = vn.x;
			_normals[len+1] = vn.y;
			_normals[len+2] = vn.z;
		}
	}

	protected void createTexture() {
		// The index count equals the vertex count because the indices are the identity array built
		// in the constructor.
		IndexedTriangleArray ia = new IndexedTriangleArray(
			getCoordRefFloat().length / 3,
			GeometryArray.COORDINATES | GeometryArray.COLOR_4 |
            GeometryArray.NORMALS |	GeometryArray.TEXTURE_COORDINATE_2 |
            GeometryArray.USE_COORD_INDEX_ONLY | GeometryArray.BY_REFERENCE,
			_colorIndex.length);
		ia.setCapability(IndexedTriangleArray.ALLOW_INTERSECT);
		ia.setCapability(IndexedTriangleArray.ALLOW_COUNT_READ);
		ia.setCapability(IndexedTriangleArray.ALLOW_FORMAT_READ);
		ia.setCapability(IndexedTriangleArray.ALLOW_REF_DATA_READ);
		ia.setCapability(IndexedTriangleArray.ALLOW_REF_DATA_WRITE);
		ia.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_INDEX_READ);
		ia.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_INDEX_WRITE);
		ia.setCoordRefFloat(getCoordRefFloat());
		ia.setNormalRefFloat(_normals);

		Shape3D shape =
			(Shape3D) ((Switch) ((Object[]) _info)[0]).getChild(0);
		// Reuses the current base geometry's color array, so it must be read before setGeometry
		// replaces that geometry.
		ia.setColorRefFloat(((GeometryArray) shape.getGeometry()).getColorRefFloat());
		ia.setCoordinateIndices(0, _colorIndex);
		ia.setTexCoordRefFloat(0, _t_coordinates);

		shape.setGeometry(ia, 0);
	}
}
