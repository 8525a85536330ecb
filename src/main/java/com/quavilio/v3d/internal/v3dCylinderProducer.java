package com.quavilio.v3d.internal;

import java.util.Arrays;

import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Shape3D;

/**
 * The class create the polygons for a cylinder
 */
public class v3dCylinderProducer {

	/**
	 * Opaque mid-gray RGBA, written to every vertex of the surface.
	 */
	private static float[] defaultColor = {0.5f,0.5f,0.5f,1.0f};
	
	private v3dCylinderProducer(){}

	
	/**Creates the cylinder surface shape, colored with the default color.
	 * 
	 * @param coords vertex coordinates
	 * @param indices triangle indices; the cap sections are overwritten with the cap normal indices
	 * @param normals normal vectors
	 * @param textured: if true then needs to create a set of texture coordinates 
	 * @return the shape
	 */
	public static Shape3D createBaseShape(float[] coords, int[] indices, float[] normals, boolean textured){
		int format = IndexedTriangleArray.COORDINATES | IndexedTriangleArray.COLOR_4 | IndexedTriangleArray.NORMALS |
			IndexedTriangleArray.BY_REFERENCE;
		if(textured)
			format |= IndexedTriangleArray.TEXTURE_COORDINATE_2;
		IndexedTriangleArray cst = new IndexedTriangleArray(coords.length/3, format, indices.length );
		JView3D.setCapability(cst, true);
		cst.setCoordRefFloat(coords);
		cst.setNormalRefFloat(normals);
		if(textured){
			// coords.length/6-1 is the segment count n for 2n+2 vertices, so there is exactly one
			// (s,t) pair per vertex. For example, 54 floats give 18 vertices, 8 segments and 18
			// pairs. The texture indices reuse the coordinate indices.
			cst.setTexCoordRefFloat(0,createTextureData(coords.length/6-1));
			cst.setTextureCoordinateIndices(0,0,indices);
		}
		// Four color components per vertex; the color indices equal the coordinate indices.
		float[] color = new float[4*(coords.length/3)];
		for(int i=0;i<color.length;i=i+4){
			color[i] = defaultColor[0];
			color[i+1] = defaultColor[1];
			color[i+2] = defaultColor[2];
			color[i+3] = defaultColor[3];
		}
		cst.setColorRefFloat(color);
		cst.setCoordinateIndices(0, indices);
		cst.setColorIndices(0, indices);
		// Overwrites the cap sections of indices in place, so the caller's array then holds normal
		// indices there. Coordinate, color and texture indices are handed over before this call.
		int[] normalIndices = produceNormalIndices(coords.length/3, indices);
		cst.setNormalIndices(0, normalIndices);
		Shape3D shape3d = new Shape3D();
		shape3d.setGeometry(cst);
		JView3D.setCapability(shape3d);
		return shape3d;
	}
	
	
	/**
	 * With n = arrayLength/2-1, triangles 2n..3n-1 all take normal 2n and triangles 3n..4n-1 take
	 * normal 2n+1. indices needs at least 12n entries and normals at least 2n+2 vectors. Example:
	 * 18 vertices give n = 8, so entries 48..71 become 16 and entries 72..95 become 17.
	 */
	private static int[] produceNormalIndices(int arrayLength, int[] normalIndex){
		int n = arrayLength/2-1;
		for(int i=2*3*n;i<3*3*n;i=i+3){
			normalIndex[i] = 2*n;
			normalIndex[i+1] = 2*n;
			normalIndex[i+2] = 2*n;
		}
		for(int i=3*3*n;i<4*3*n;i=i+3){
			normalIndex[i] = 2*n+1;
			normalIndex[i+1] = 2*n+1;
			normalIndex[i+2] = 2*n+1;
		}
		return normalIndex;
	}
	
	/**
	 * One strip runs around ring 0..n-1 and back to 0, then around ring n..2n-1 and back to n.
	 * After it come n-1 two-point strips joining k to k+n. Example n = 4 (10 vertices): indices
	 * 0,1,2,3,0,4,5,6,7,4,1,5,2,6,3,7 and stripCounts {10,2,2,2}. Vertices 2n and 2n+1 are not
	 * used.
	 */
	public static Shape3D createOutline(float[] coords){
		int arrayLength = coords.length/3;
		int n = (arrayLength/2)-1;
		int[] indices = new int[4*n];
		int k = 1;
		for(int i=0;i<indices.length;i++){
			if(i<n)
				indices[i] = i;
			else if(i==n)
				indices[i] = 0;
			else if(i<2*n+1)
				indices[i] = i-1;
			else if(i==2*n+1)
				indices[i] = n;
			else{
				// Fills a pair and skips ahead. The 2n-2 slots left after the rings are an even
				// count, so i+1 stays in range.
				indices[i] = k;
				indices[i+1] = k+n;
				k++;
				i++;
			}
		}
		int [] stripCounts = new int[n];
		Arrays.fill(stripCounts, 2);
		// The first strip holds the 2n+2 entries of both rings; every other strip is a single
		// edge.
		stripCounts[0] += (2*n);
		IndexedLineStripArray outlineStrip = new IndexedLineStripArray(coords.length/3,
			IndexedLineStripArray.COORDINATES | IndexedLineStripArray.BY_REFERENCE, 
			indices.length, stripCounts);
		
		outlineStrip.setCoordRefFloat(coords);
		outlineStrip.setCoordinateIndices(0,indices);
		JView3D.setCapability(outlineStrip, true);
		
		Shape3D shape3d = new Shape3D(outlineStrip, JView3D.getOutlineAttribute());
		shape3d.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
		shape3d.setPickable(false);
		return shape3d;
	}
	

	/**Creates the 2D texture coordinates: the first half runs along the bottom edge (t = 0),
	 * the second half along the top edge (t = 1), with s going from 0 across the segments.
	 * 
	 * @param s number of segments
	 * @return the texture coordinates
	 */
	private static float[] createTextureData(int s){
		float[] texture = new float[(s+1)*4];
		for(int i=0;i<texture.length/2;i=i+2){
			// An even i gives i/(2s) = j/s for pair j, so s reaches exactly 1 at the last pair.
			// For example, s = 4 gives 0, 0.25, 0.5, 0.75, 1.
			texture[i] = (float)i/(float)(2*s);
			texture[i+1] = 0;
		}
		for(int i=texture.length/2;i<texture.length;i=i+2){
			texture[i] = (float)(i-texture.length/2)/(float)(2*s);
			texture[i+1] = 1;
		}
		return texture;
	}
		
}
