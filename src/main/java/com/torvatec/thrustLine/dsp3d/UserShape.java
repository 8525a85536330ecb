package com.torvatec.thrustLine.dsp3d;

import com.quavilio.v3d.model.v3dNode;

import java.awt.Component;

/**
 * v3dUserShape needs to implement this interface if it uses its own selection
 * tool which is listening the mouse move event. 
 */
public interface UserShape {
	/**
	 * Dispose of this shape.
	 */
	public void dispose();
	/**
	 * Get the user object on this shape
	 * @return the user object
	 */
	public Object getUserData();
	
	/**
	 * Set the user object on this shape
	 * @param userObject Object
	 */
	public void setUserData(Object userObject);
	
	/**
	 * Set the visible status of the shape.
	 * @param flag boolean
	 */
	public void setVisible(boolean flag);
	
	/**
	 * Return the visible status of this shape
	 * @return boolean
	 */
	public boolean isVisible();
	
	
	/**
	 * Show or hide the shape's editor.
	 * @param flag boolean
	 */
	public void setEditorVisible(boolean flag);
	
	/**
	 * Set the canvas of the shape, it will be used with MouseListener
	 * and MouseMotionListener
	 * @param canvas Component
	 */
	public void setCanvas(Component canvas);
	
	/**
	 * Get the v3dNode which this UserShape represents
	 * @return v3dNode
	 */
	public v3dNode getShape();
	
}
