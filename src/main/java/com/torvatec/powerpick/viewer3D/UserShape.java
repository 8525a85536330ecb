package com.torvatec.powerpick.viewer3D;

import com.quavilio.v3d.model.v3dNode;

import java.awt.Component;

/**
 * When a picked shape's user data is of this type, the Controller sends its deletion to the viewer
 * adapter instead of removing the shape.
 */
public interface UserShape 
{
	
	public void setUserData(Object o);

	/**
	 * Returns the user data.
	 */
	public Object getUserData();

	/**
	 * Sets the visibility of this shape
	 */
	public void setVisible(boolean b);
	
	/**
	 * Returns true if this shape is visible
	 */
	public boolean isVisible();
	
	/**
	 * Sets the visibile of the Shape's editor.
	 */
	public void setEditorVisible(boolean b);
	
	public void setRootWindow(Component com);

	/**
	 * Returns the shape in this UserShape
	 */
	public v3dNode getShape();

	/**
	 * Disposes this shape.
	 */
	public void dispose();
	
}
