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
 * 
 * Implements a triangle based retained mode surface.
 * <p>
 * The outline is calculated dynamically and the normals are mapped to vertices.
 * </p>
 * @see v3dPolygonTriangulator
 */
public class v3dTriangleMesh extends v3dSurfaceBase{

	/**
	 * Constructs a new v3dTriangleMesh object.
	 * 
	 * @param coords coordinates of the mesh.
	 * @param indices indices of colors of every line.
	 */
	public v3dTriangleMesh(Point3f[] coords, int[] indices){
	    // The points are flattened to x,y,z floats, and the normals are then calculated from the
	    // triangles.
	    this( copyToFloat(coords), null, indices );
	}
	
	/**
	 * Constructs a new v3dTriangleMesh object.
	 * 
	 * @param coords coordinates of the mesh.
	 * @param normals the surface normal vectors
	 * @param indices indices of colors of every line.
	 */
	public v3dTriangleMesh(Point3f[] coords, Vector3f[] normals, int[] indices){
	  this( copyToFloat(coords), normals, indices );
	}
	
	/**
	 * Constructs a new v3dTriangleMesh object.
	 * <p>
	 * The coordinates will be shared by Java3D resulting in a little better rendering performance.<br>
	 * The normals will be calculated if none are given.
	 * </p>
	 * 
	 * @param coords coordinates of the mesh.
	 * @param normals the surface normal vectors
	 * @param indices indices of colors of every surface.
	 */
	public v3dTriangleMesh(float[] coords, Vector3f[] normals, int[] indices){
		// The coordinate array is shared with Java3D, so a vertex v has its x, y and z at v*3,
		// v*3+1 and v*3+2.
		super(coords);
		// The caller's index array is stored without a copy. It holds three vertex indices per
		// triangle.
		_colorIndex = indices;
		
		// Calculated normals are per-vertex averages of the face normals, which gives smooth
		// shading across shared vertices.
		if(normals==null){
			calculateNormals();
		}
		else{
			_normals = copyToFloat(normals);
		}
		
		// A bad index inside calculateNormals above surfaces as ArrayIndexOutOfBoundsException and
		// is not turned into this IllegalArgumentException.
		try{
			createSwitch(SurfaceUtility.createBaseShape(getCoordRefFloat(), _colorIndex, _normals),SurfaceUtility.createOutline(getCoordRefFloat(), indices));
		}
		catch( ArrayIndexOutOfBoundsException e){
			throw new IllegalArgumentException("Index Array is not correct.");
		}
	}
	
	/**
	 * Constructs a new v3dTriangleMesh object.
	 * <p>
	 * The coordinates will be shared by Java3D resulting in a little better rendering performance.<br>
	 * The normals will be calculated.
	 * </p>
	 * 
	 * @param coords coordinates of the mesh.
	 * @param indices indices of colors of every surface.
	 * @param outline the outline shape.
	 */
	public v3dTriangleMesh(float [] coords, int[] indices, Shape3D outline ){
		super(coords);
		_colorIndex = indices;
		
		calculateNormals();
		
		// The caller supplies the outline, so there is no index check around this call.
		createSwitch(SurfaceUtility.createBaseShape(getCoordRefFloat(), _colorIndex, _normals), outline);
	}
	
	
	@Override
	protected void calculateNormals() {
	
		int surf_amount = _colorIndex.length/3;
		Vector3f normal = new Vector3f();
		final Point3f a = new Point3f();
		final Point3f b = new Point3f();
		final Point3f c= new Point3f();
		int[] surf = _colorIndex;
		
		// An existing array is reused, and it must have the same length as the coordinates.
		if(_normals == null){
			_normals = new float[_objCoords.length];
		}
		// This reset is required because the loop below adds into the array. Without it, a second
		// run would pile onto the old normals.
		Arrays.fill(_normals,0);

		// Triangle ii uses index entries ii*3 to ii*3+2. For ii=2 these are surf[6..8], and a
		// vertex index of 5 there reads coordinates 15, 16 and 17.
		for (int ii = 0; ii < surf_amount; ii++){
			
			//triangle
			a.set(_objCoords[surf[ii*3]*3 ],_objCoords[surf[ii*3]*3+1 ],_objCoords[surf[ii*3]*3+2]);
			b.set(_objCoords[surf[ii*3+1]*3 ],_objCoords[surf[ii*3+1]*3+1 ],_objCoords[surf[ii*3+1]*3+2]);
			c.set(_objCoords[surf[ii*3+2]*3 ],_objCoords[surf[ii*3+2]*3+1 ],_objCoords[surf[ii*3+2]*3+2]);
			
			normal = JView3D.geomCalcTriNormals(a, b, c);
			//add the face normal to each of its vertices a,b,c
			_normals[surf[ii*3]*3] += normal.x;
			_normals[surf[ii*3]*3+1] += normal.y;
			_normals[surf[ii*3]*3+2] += normal.z;
			
			_normals[surf[ii*3+1]*3] += normal.x;
			_normals[surf[ii*3+1]*3+1] += normal.y;
			_normals[surf[ii*3+1]*3+2] += normal.z;
			
			_normals[surf[ii*3+2]*3] += normal.x;
			_normals[surf[ii*3+2]*3+1] += normal.y;
			_normals[surf[ii*3+2]*3+2] += normal.z;
		}
		
		// Each summed normal is scaled to unit length, so vertices shared by many triangles are
		// not weighted more.
		int no_of_vert = _objCoords.length/3;
		for(int i = 0; i < no_of_vert; i++){

			int ii = i*3;
			normal.set(_normals[ii],_normals[ii+1],_normals[ii+2]);
			normal.normalize();
			//fill normals
			_normals[ii] = normal.x;
			_normals[ii+1] = normal.y;
			_normals[ii+2] = normal.z;
		}
	}

	
	@Override
	protected void createTexture(){
		// USE_COORD_INDEX_ONLY applies the coordinate index to the normals, colors and texture
		// coordinates too, so all of them must be laid out per vertex.
		IndexedTriangleArray array = new IndexedTriangleArray(getCoordRefFloat().length/3,GeometryArray.COORDINATES | GeometryArray.NORMALS | GeometryArray.COLOR_4 | GeometryArray.TEXTURE_COORDINATE_2 | GeometryArray.BY_REFERENCE | GeometryArray.USE_COORD_INDEX_ONLY, _colorIndex.length);
		// Set capabilities for later access to the geometry
		array.setCapability(IndexedTriangleArray.ALLOW_INTERSECT);
		array.setCapability(IndexedTriangleArray.ALLOW_COUNT_READ);
		array.setCapability(IndexedTriangleArray.ALLOW_FORMAT_READ);
		array.setCapability(IndexedTriangleArray.ALLOW_REF_DATA_READ);
		array.setCapability(IndexedTriangleArray.ALLOW_REF_DATA_WRITE);
		array.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_INDEX_READ);
		array.setCapability(IndexedTriangleArray.ALLOW_COORDINATE_INDEX_WRITE);

		array.setCoordRefFloat(getCoordRefFloat());
	    array.setNormalRefFloat(_normals);
	    
	    // This needs the switch created by the constructor. The colors are taken from the current
	    // geometry so they survive the swap.
	    Shape3D basic = (Shape3D)((Switch)((Object[])_info)[0]).getChild(0);
	    
	    array.setColorRefFloat(((GeometryArray)basic.getGeometry()).getColorRefFloat());
	    array.setCoordinateIndices(0,_colorIndex);
	    array.setTexCoordRefFloat(0, _t_coordinates);
	    basic.setGeometry(array, 0);
	}
}
