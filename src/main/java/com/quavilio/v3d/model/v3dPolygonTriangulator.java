package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.JView3D;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import java.util.Arrays;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * 
 * Class that creates a geometry of some sort from a set of data input.
 * 
 */
public class v3dPolygonTriangulator{

	
	private GeometryInfo _geomInfo;
	
	/**
	 * Constructs a new v3dPolygonTriangulator
	 * 
	 * @param coords x,y and z coordinates of the data set in order. 
	 * @param contourCounts number of strips per contour, one per strip if null.
	 * @param stripCounts number of vertices per strip.
	 */
	public v3dPolygonTriangulator(Point3f[] coords, int[] contourCounts, int[] stripCounts){
		// When contourCounts is null, each strip forms its own contour.
		if(contourCounts==null){
			contourCounts = new int[stripCounts.length];
			Arrays.fill(contourCounts,1);
		}
		_geomInfo = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
		_geomInfo.setCoordinates(coords);
		_geomInfo.setContourCounts(contourCounts);
		_geomInfo.setStripCounts(stripCounts);
	}
	

    /**
     * Method to create a indexed triangle array shape.
     * @return a new IndexedTriangleArray shape object.
     */
	public v3dTriangleMesh createIndexedTriangleMesh(){
		
		// This call changes _geomInfo itself, so a later create call works on the data that is
		// already converted.
		_geomInfo.convertToIndexedTriangles();
		(new NormalGenerator()).generateNormals(_geomInfo);
		
		final Point3f[] coords = _geomInfo.getCoordinates();
		final Vector3f[] norm = _geomInfo.getNormals();
		final int[] coordInd = _geomInfo.getCoordinateIndices();
		final int[] normInd = _geomInfo.getNormalIndices();
		final Point3f[] new_coords = new Point3f[coordInd.length];
		final Vector3f[] new_norm = new Vector3f[coordInd.length];
		final int[] ind = new int[coordInd.length];
		for(int i = 0; i < coordInd.length;i++){
			new_coords[i] = coords[coordInd[i]];
			new_norm[i] = norm[normInd[i]];
			ind[i] = i;
		}
		return new v3dTriangleMesh(new_coords,new_norm,ind);
    }
    
	/**
	 * Creates a non-indexed triangle surface by resolving the coordinate and normal indices.
	 * @return a new triangle surface.
	 */
	public v3dTriangleSurface createTriangleSurface(){
		// The normal indices can differ from the coordinate indices, so each array below is
		// expanded through its own indices.
		_geomInfo.convertToIndexedTriangles();
		(new NormalGenerator()).generateNormals(_geomInfo);
		
		final Point3f[] coords = _geomInfo.getCoordinates();
		final int[] coordInd = _geomInfo.getCoordinateIndices();		
		final int[] normInd = _geomInfo.getNormalIndices();
	
		// Every vertex is written out for each triangle, three per triangle. The Point3f objects
		// are shared, not copied, before being flattened.
		final Point3f[] new_coords = new Point3f[coordInd.length];
		for(int i = 0; i < coordInd.length;i++){
			new_coords[i] = coords[coordInd[i]];
		}
		
		
		final Vector3f[] norm = _geomInfo.getNormals();
		final Vector3f[] new_norm = new Vector3f[normInd.length];
		for(int i = 0; i < normInd.length;i++){
			new_norm[i] = norm[normInd[i]];
		}
		return new v3dTriangleSurface(JView3D.copyToFloat(new_coords),new_norm); 
	}
}
