package com.torvatec.thrustLine.dsp3d;

import com.quavilio.v3d.model.Awatar;

import java.awt.Component;

/**
 * v3dUserShape needs to implement this interface if it uses its own selection
 * tool which is listening the mouse move event. 
 */
public interface UserShape {
	/**
	 * Dispose of this shape.
	 */
	public default void dispose() { SS(); }
	public void SS();
	/**
	 * Get the user object on this shape
	 * @return the user object
	 */
	public Object getUserData();
	
	/**
	 * Set the user object on this shape
	 * @param userObject Object
	 */
	public default void setUserData(Object userObject) { F(userObject); }
	public void F(Object userObject);
	
	/**
	 * Set the visible status of the shape.
	 * @param flag boolean
	 */
	public default void setVisible(boolean flag) { V(flag); }
	public void V(boolean flag);
	
	/**
	 * Return the visible status of this shape
	 * @return boolean
	 */
	public default boolean isVisible() { return V(); }
	public boolean V();
	
	
	/**
	 * Set the highlighted status of the shape.
	 * @param flag boolean
	 */
	public default void setHighlighted(boolean flag) { K(flag); }
	public void K(boolean flag);
	
	/**
	 * Set the canvas of the shape, it will be used with MouseListener
	 * and MouseMotionListener
	 * @param canvas Component
	 */
	public default void setCanvas(Component canvas) { R(canvas); }
	public void R(Component canvas);
	
	/**
	 * Get the Awatar which this UserShape represents
	 * @return Awatar
	 */
	public default Awatar getAwatar() { return U(); }
	public Awatar U();
	
}
