/*
 * Builds one Java 3D line shape from two sets of segments and adds it under a grid group. Each set
 * is given as a flat xyz array of start points and a matching array of end points. render creates
 * and attaches the shape; updateGeometry later swaps in a new LineArray built the same way, so
 * render must run first.
 */
package com.quavilio.v3d.internal.axes;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;

class AxisGridProxy {

	/**
	 * Set by render and reused by updateGeometry; null until render has run.
	 */
	private Shape3D shape = null;


	public AxisGridProxy() {}

	public void render(float[] from1, float[] to1, float[] from2, float[] to2, Appearance l_app, Group l_grid_root)
	{
		int line_vertex_1 = from1.length;
		int line_vertex_2 = from2.length;

		// Each from array needs at least two xyz points, and each to array must be at least as
		// long as its from array, or the indexing below runs past its end.
		if (line_vertex_1 < 6 || line_vertex_2 < 6) {
			throw new IllegalArgumentException ("No GridLine");
		}

		// Each point becomes two vertices (start, then end), so the buffer holds twice the floats;
		// e.g. 6 and 9 input floats give 30 floats, 10 vertices and 5 segments.
		float[] line_pts = new float[2*(line_vertex_1+line_vertex_2)];

		int idx1 = 0;
		for(int i=0; i<line_vertex_1; i += 3) {
			line_pts[idx1++] = from1[i];
			line_pts[idx1++] = from1[i + 1];
			line_pts[idx1++] = from1[i + 2];
			line_pts[idx1++] = to1[i];
			line_pts[idx1++] = to1[i + 1];
			line_pts[idx1++] = to1[i + 2];
		}
		for(int i=0; i<line_vertex_2; i += 3) {
			// Resumes right after the first set: with 6 floats in from1, i=0 writes from index 12
			// and i=3 from index 18.
			idx1 = (i+line_vertex_1)*2;
			line_pts[idx1++] = from2[i];
			line_pts[idx1++] = from2[i + 1];
			line_pts[idx1++] = from2[i + 2];
			line_pts[idx1++] = to2[i];
			line_pts[idx1++] = to2[i + 1];
			line_pts[idx1++] = to2[i + 2];
		}

		int linePt = GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE;
		// LineArray draws each consecutive vertex pair as one segment; BY_REFERENCE makes it read
		// line_pts directly.
		LineArray lArray = new LineArray( (line_pts.length/3), linePt );
		lArray.setCoordRefFloat(line_pts);

		shape = new Shape3D(lArray, l_app);
		// The geometry write capability lets updateGeometry replace the geometry after the shape
		// is live.
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
		shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		shape.setPickable(false);
		l_grid_root.addChild(shape);
	}


	/**
	 * Update the grid geometry by using the same algorithm as render()
	 */
	public void updateGeometry(float[] from1, float[] to1,
							   float[] from2, float[] to2)
	{
		int line_vertex_1 = from1.length;
		int line_vertex_2 = from2.length;

		// Unlike render, short input is ignored here and the current geometry is kept.
		if (line_vertex_1 < 6 || line_vertex_2 < 6) return;

		float[] line_pts = new float[2*(line_vertex_1+line_vertex_2)];

		int idx1 = 0;
		for(int i=0; i<line_vertex_1; i += 3) {
			line_pts[idx1++] = from1[i];
			line_pts[idx1++] = from1[i + 1];
			line_pts[idx1++] = from1[i + 2];
			line_pts[idx1++] = to1[i];
			line_pts[idx1++] = to1[i + 1];
			line_pts[idx1++] = to1[i + 2];
		}
		for(int i=0; i<line_vertex_2; i += 3) {
			idx1 = (i+line_vertex_1)*2;
			line_pts[idx1++] = from2[i];
			line_pts[idx1++] = from2[i + 1];
			line_pts[idx1++] = from2[i + 2];
			line_pts[idx1++] = to2[i];
			line_pts[idx1++] = to2[i + 1];
			line_pts[idx1++] = to2[i + 2];
		}

		int linePt = GeometryArray.COORDINATES | GeometryArray.BY_REFERENCE;
		LineArray lArray = new LineArray( (line_pts.length/3), linePt );
		lArray.setCoordRefFloat(line_pts);
		shape.setGeometry(lArray);
	}
}
