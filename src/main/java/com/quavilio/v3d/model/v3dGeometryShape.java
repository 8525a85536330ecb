/*
 * Wraps a ready-made Java3D base shape and outline shape in the switch built by createSwitch, and
 * keeps the base shape's bounding box corners as its coordinates. setAttribute then moves this
 * object's listener to the new attribute and puts that attribute's Appearance on the base shape.
 */
package com.quavilio.v3d.model;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;

public class v3dGeometryShape extends v3dShape{

	private Shape3D _basic_shape = null;
	private Shape3D _outline_shape = null;
	private boolean _blnCompressed = false;
	
	public v3dGeometryShape(Shape3D basic_shape, Shape3D outline_shape, boolean compressed){
		_basic_shape = basic_shape;
		_outline_shape = outline_shape;
		_blnCompressed = compressed;
		
		// The cast requires the base shape's bounds to be a BoundingBox, or construction fails
		// with a ClassCastException.
		final BoundingBox b = (BoundingBox)_basic_shape.getBounds();
		b.getLower(_lowerBound);
		b.getUpper(_upperBound);
		
		// Holds only the two box corners, lower x,y,z then upper x,y,z, not the shape's vertices.
		_objCoords = new float[6];
		_objCoords[0] =(float)_lowerBound.x;
		_objCoords[1] =(float)_lowerBound.y;
		_objCoords[2] =(float)_lowerBound.z;
		_objCoords[3] =(float)_upperBound.x;
		_objCoords[4] =(float)_upperBound.y;
		_objCoords[5] =(float)_upperBound.z;
		 
		
		createSwitch(_basic_shape, _outline_shape);
	}
	
	public Shape3D getBasicShape(){
		return _basic_shape;
	}
	
	public Shape3D getOutlineShape(){
		return _outline_shape;
	}
	
	@Override
	protected void updateColors(v3dAttribute attr){
		
	}
	
	@Override
	public void setAttribute(v3dAttribute obj){

		if((_objAttr == null && obj == null) || obj == _objAttr) return;
		
		final Appearance app;
		final Shape3D shape;

		// Child 0 is the basic shape, the first argument given to createSwitch.
		shape = (Shape3D)((Switch)((Object[])_info)[0]).getChild(0);
		
		if(obj == null){
			if(_objAttr != null) _objAttr.removeAttributeListener(this);
			_objAttr = obj;
			shape.setAppearance(null);			
			return;
		}
		
		// Detaching from the old attribute first keeps only the current attribute sending changes
		// here.
		if(_objAttr != null) _objAttr.removeAttributeListener(this);
		_objAttr = obj;
		_objAttr.addAttributeListener(this);

		//set associated model attributes: PolygonAttributes
		app = (Appearance)obj.getInfo();
		// Polygon attributes are built only when missing, so an existing set keeps its own mode
		// and cull settings.
		if(app.getPolygonAttributes() == null){
			final PolygonAttributes pa = new PolygonAttributes();
			pa.setCapability(PolygonAttributes.ALLOW_MODE_READ);
			pa.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
			pa.setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_READ);
			pa.setCapability(PolygonAttributes.ALLOW_NORMAL_FLIP_WRITE);
			pa.setCapability(PolygonAttributes.ALLOW_OFFSET_WRITE);
			pa.setBackFaceNormalFlip(true);
			pa.setPolygonOffsetFactor(-0.5f);
			pa.setCullFace(PolygonAttributes.CULL_NONE);

			pa.setPolygonMode(obj.getDrawingMode());
			app.setPolygonAttributes(pa);
		}
		shape.setAppearance(app);
	}
	
	@Override
	public void setData4D(float[] val){
	}
	
	@Override
	public float[] getData4D(){
		return null;
	}
}
