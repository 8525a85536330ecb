package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dLineProducer;

import java.util.Arrays;

import javax.vecmath.Point3f;

/**
 * 
 * v3dLineMesh is the basic line based retained mode surface.
 * <p>
 * The outline will be the same as the surface itself.
 * </p>
 * 
 * @see javax.media.j3d.IndexedLineArray
 * @see javax.media.j3d.LineArray
 * @see v3dTriangleMesh
 */
public class v3dLineMesh extends v3dLineBase {

	
	/**
	 * Constructs a new v3dLineMesh object.
	 * 
	 * @param coords coordinates of the lines. 
	 * @param indices indices of the lines. 
	 */
	public v3dLineMesh(Point3f[] coords, int[][] indices){
	  // The points are flattened to x,y,z floats. Each inner index array becomes one poly line.
	  this( copyToFloat(coords), indices );
	}
	
	/**
	 * Constructs a new v3dLineMesh from an array of points object.
	 * <p>
	 * This class produces so called poly lines. Poly lines are continuos lines. So<br>
	 * all following points are connected with previous points.
	 * </p>
	 * @param coords coordinates of the lines. 
	 * @param indices list of indices of consecutively following lines. 
	 */
	public v3dLineMesh(float[] coords,int[][] indices){
		super(coords);
		
		// strips holds the vertex count of each poly line. For {{0,1,2},{3,4}} this gives strips
		// {3,2} and _colorIndex {0,1,2,3,4}.
		int[] strips = new int[indices.length];
		int no_of_elements = 0;
		// A null inner array fails here with a NullPointerException. An empty one yields a strip
		// of length 0.
		for(int i = 0; i < indices.length; i++){
			strips[i] = indices[i].length;
			no_of_elements += strips[i];
		}
		
		_colorIndex = new int[no_of_elements];
		
		int i = 0;
		for(int j = 0; j<indices.length; j++){
			System.arraycopy(indices[j], 0, _colorIndex, i, indices[j].length);
			i += indices[j].length;
		}
				
		try{
			createSwitch(v3dLineProducer.createBaseShape(this,_colorIndex,strips),v3dLineProducer.createOutline(coords, _colorIndex, strips));		
		}
		catch( ArrayIndexOutOfBoundsException e){
			throw new IllegalArgumentException("Index Array is not correct.");
		}
	}
	
	/**
	 * Constructs a new v3dLineMesh with shared array of Java3D - must fufill the conditions<br>
	 * and expectations of Java3D!
	 * 
	 * @param coords coordinates of the lines. 
	 * @param indices pairs of indices, one pair per line segment. 
	 */	
	public v3dLineMesh( float[] coords, int [] indices){
		super(coords);
		
		// Every segment is a strip of two vertices. Five indices give two strips, and the last
		// index is left out of them.
		final int[] strips = new int[indices.length/2];
		Arrays.fill(strips,2);
		// The caller's array is stored without a copy.
		_colorIndex = indices;
				
		try{
			createSwitch(v3dLineProducer.createBaseShape(this,_colorIndex, strips), v3dLineProducer.createOutline(coords, _colorIndex, strips));
		}
		catch( ArrayIndexOutOfBoundsException e){
			throw new IllegalArgumentException("Index Array is not correct.");
		}
	}
	
}
