package com.quavilio.v3d.model;

import com.quavilio.v3d.internal.v3dCylinderProducer;

import java.util.Arrays;

import javax.media.j3d.Appearance;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedTriangleArray;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * This class is responsible for creating a simple cylinder.
 *
 */
public class v3dCylinder extends v3dPrimitive{

	/**
	 * The height of the cylinder.
	 */
	private float _height = 1;
	
	/**
	 * The radius of the cylinder.
	 */
	private float _radius = 0.5f;
	
	/**
	 * Defines whether the cylinder should be closed or not;
	 */
	private boolean _isOpen = false;
	
	/**
	 * The number of points from which the cylinder is created. 
	 */
	private int _detail = 12; // controls the level of detail for the cylinder
	
	/**
	 * Constructs a new cylinder at the origin.
	 */
	public v3dCylinder(){
		this(new Point3f());
	}
	
	/**
	 * Constructs a new cylinder at the given point.
	 * @param point any given point.
	 */
	public v3dCylinder(Point3f point){
		this(point,1f,0.5f);
	}
	
	/**
	 * Constructs a new cylinder at the origin with the given height and radius.
	 * @param height the height.
	 * @param radius the radius.
	 */
	public v3dCylinder(float height, float radius){
		this(new Point3f(),height,radius);
	}
	
	/**
	 * Constructs a new cylinder at the given point with the given height and radius.
	 * @param point any given point.
	 * @param height the height.
	 * @param radius the radius.
	 */
	public v3dCylinder(Point3f point, float height, float radius){
		this(point,height,radius,false);		
	}
	
	/**
	 * Constructs a new cylinder at the given point with the given height and radius.
	 * @param point any given point.
	 * @param height the height.
	 * @param radius the radius.
	 * @param open true if the cylinder should only be drawn as an open tube without caps.
	 */
	public v3dCylinder(Point3f point, float height, float radius, boolean open){
		super(point);
		_height = height;
		_radius = radius;
		_isOpen = open;
		produceCoordinates();
		calculateNormals();		
		_colorIndex = produceIndices();
		
		try{
			createSwitch(v3dCylinderProducer.createBaseShape(_objCoords,_colorIndex,_normals,open),v3dCylinderProducer.createOutline(_objCoords));
		}
		catch( ArrayIndexOutOfBoundsException e){
			throw new IllegalArgumentException("Index Array is not correct.");
		}
	}
	
	private float[] produceCoordinates(){
		
		// There are _detail points on the top ring, _detail on the bottom ring, and one cap center
		// for each end. With _detail 12 that makes 26 points.
		int coord_size = _detail*2+2;			// number of points
		double rot_angle_deg;	// degrees
		// This works out to 360/_detail degrees between ring points, which is 30 degrees for
		// _detail 12.
		rot_angle_deg = 720.0/(float)(_detail*2);

		final float r = this.getRadius();
		final float h = this.getHeight();
		
		// The array is reused after the first call, so the setters change the same array that
		// Java3D shares.
		if(_objCoords == null) _objCoords = new float[coord_size*3];
		Arrays.fill(_objCoords, 0f);
		
		
		for(int i = 0; i < _detail; i++){
			_objCoords[ 3*i + 0 ] = r*(float)(Math.cos(i*rot_angle_deg*Math.PI/180));
			_objCoords[ 3*i + 1 ] = r*(float)(Math.sin(i*rot_angle_deg*Math.PI/180));
			_objCoords[ 3*i + 2 ] = h/2f;
		}
	
		for(int i = 0; i < _detail; i++){
			_objCoords[ 3*(i+_detail) + 0 ] = r*(float)(Math.cos(i*rot_angle_deg*Math.PI/180));
			_objCoords[ 3*(i+_detail) + 1 ] = r*(float)(Math.sin(i*rot_angle_deg*Math.PI/180));
			_objCoords[ 3*(i+_detail) + 2 ] = -h/2f;
		}

		// The two cap centers start at 0 and receive only the position here. Their z offsets are
		// added below.
		for(int i = 0; i < coord_size; i++){
			_objCoords[3*i+0] += _position.x;
			_objCoords[3*i+1] += _position.y;
			_objCoords[3*i+2] += _position.z;
		}
		
		// set the lid plate points
		_objCoords[3*(coord_size-2)+2] += h/2f;
		_objCoords[3*(coord_size-1)+2] -= h/2f;
		
		return _objCoords;
	}
	
	@Override
	protected void calculateNormals(){
		
		// calculate normals
		int num_vert = _objCoords.length/3; 	// number of points
		// This equals _detail, the number of points in one ring. The two cap centers are excluded.
		int cylinder_side_index = num_vert/2 - 1; 	// half of the cylinder points
		_normals = new float[_objCoords.length];
		
		_normals[3*(num_vert-2)+0] =  0;
		_normals[3*(num_vert-2)+1] =  0;
		_normals[3*(num_vert-2)+2] =  1;
		
		_normals[3*(num_vert-1)+0] =  0;
		_normals[3*(num_vert-1)+1] =  0;
		_normals[3*(num_vert-1)+2] = -1;
		
		final Vector3f temp = new Vector3f();
		for(int i = 0; i < cylinder_side_index; i++){
			// The normal points radially from the axis with no z part, so it depends only on the
			// angle. For this reason, changing the position, height or radius never recalculates
			// the normals.
			temp.set(_objCoords[ i*3 + 0 ]-_position.x,_objCoords[ i*3 + 1 ]-_position.y,0);
			temp.normalize();
			_normals[ i*3 + 0 ] = temp.x;
			_normals[ i*3 + 1 ] = temp.y;
			_normals[ i*3 + 2 ] = temp.z;
		
			// The bottom ring point i lies straight below top point i and gets the same normal.
			_normals[3*(cylinder_side_index+ i) + 0] = temp.x;
			_normals[3*(cylinder_side_index+ i) + 1] = temp.y;
			_normals[3*(cylinder_side_index+ i) + 2] = temp.z;
		}

	}
	
	private int[] produceIndices(){
		
		// The layout is: sides in entries 0 to _detail*6, top cap up to _detail*9, bottom cap up
		// to _detail*12. setOpen relies on the sides coming first.
		int[] index_array = new int[_detail*3*4];
		
		//top
		int k = 0;
		
		for(int i = (_detail*6); i < (_detail*9); i+=3){
			index_array[i] = k;
			if(k==(_detail-1)){
				index_array[i+1] = 0;			
			}
			else{
				index_array[i+1] = k+1;
			}
			// Every top cap triangle ends at the top center, point _detail*2.
			index_array[i+2] = _detail*2;
			k++;
		}
		
		//bottom
		k = 0;
		for(int i = (_detail*9); i < (_detail*12); i+=3){
			// The bottom cap lists its ring points in reverse order compared with the top, so its
			// triangles face the other way.
			index_array[i] = _detail*2+1;
			if(k==(_detail-1)){
				index_array[i+1] = _detail;	
			}
			else{
				index_array[i+1] = k+_detail+1;
			}
			index_array[i+2] = k+_detail;
			k++;
		}
		
		// sides
		int i;
		// Each side quad between ring points i and i+1 is split into two triangles.
		for(i = 0; i < _detail-1; i++){
			
			index_array[i*6  ] = i;
			index_array[i*6+1] = _detail+i;
			index_array[i*6+2] = _detail+i+1; 
			
			index_array[i*6+3] = i;
			index_array[i*6+4] = _detail+i+1;
			index_array[i*6+5] = i+1;
		}
		// this is outside of loop as it close the side of cylinder
		index_array[i*6  ] = i;
		index_array[i*6+1] = _detail+i;
		index_array[i*6+2] = _detail;
		
		index_array[i*6+3] = i;
		index_array[i*6+4] = _detail;
		index_array[i*6+5] = 0;

		return index_array;
	}

	@Override
	public void setPosition(final Point3f p){
		_position = p;
		// Only the coordinates are rebuilt. The outline shares the same array and is refreshed
		// below.
		produceCoordinates();
		setCoordRefFloat(_objCoords);
		updateOutline();
	}
	
	/**
	 * Return the height of the cylinder.
	 * @return the height of the cylinder.
	 */
	public float getHeight(){
		return _height;
	}
	
	/**
	 * Sets the height of the cylinder.
	 * @param height any given height.
	 */
	public void setHeight(float height){
		_height = height;
		produceCoordinates();
		setCoordRefFloat(_objCoords);
		updateOutline();
	}
	
	/**
	 * True if the cylinder has been defined to not draw the caps.
	 * @return True if the cylinder has been defined to not draw the caps.
	 */
	public boolean isOpen(){
		return _isOpen;
	}
	
	/**
	 * Defines if the cylinder should have open ends (tube type) or should be closed with caps.
	 * @param value True if the cylinder should have open ends (tube type) or should be closed with caps.
	 */
	public void setOpen(boolean value){
		_isOpen = value;
		
		// Child 0 of the switch must be the IndexedTriangleArray shape built by the constructor.
		Node node = ((Switch)((Object[])_info)[0]).getChild(0);
		IndexedTriangleArray array = (IndexedTriangleArray)((Shape3D)node).getGeometry();
			Appearance app = ((Shape3D)node).getAppearance();
			
			// When there is no appearance, only _isOpen changes and the drawn caps stay as they
			// were.
			if (app != null){
				if (_isOpen) {
					// Only the side triangles are drawn. Culling is turned off so the inside of
					// the tube is visible.
					array.setValidIndexCount(_detail*3*2);
					app.getPolygonAttributes().setCullFace(PolygonAttributes.CULL_NONE);
				}
				else {
					array.setValidIndexCount(_detail*3*4);
					app.getPolygonAttributes().setCullFace(PolygonAttributes.CULL_BACK);
				}
			}
	}
	
	/**
	 * Returns the radius of the cylinder.
	 * @return the radius of the cylinder.
	 */
	public float getRadius(){
		return _radius;
	}
	
	/**
	 * Sets the radius of the cylinder.
	 * @param radius any given radius.
	 */
	public void setRadius(float radius){
		_radius = radius;
		produceCoordinates();
		setCoordRefFloat(_objCoords);
		updateOutline();
	}
	
	/**
	 * Returns the level of detail of the cylinder defining how many points are used to draw the cylinder.
	 * @return the level of detail of the cylinder defining how many points are used to draw the cylinder.
	 */
	public int getDetail(){
		return _detail;
	}
	
	/**
	 * Updates the outline coordinates after the geometry has changed.
	 */
	private void updateOutline(){
		((GeometryArray)((Shape3D)((Switch)((Object[])this.getInfo())[0]).getChild(1)).getGeometry()).setCoordRefFloat(_objCoords);
	}
}
