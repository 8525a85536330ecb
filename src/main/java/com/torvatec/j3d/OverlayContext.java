/*
 * Describes one item drawn over the 3D canvas: its styling, text, visibility, a 3D anchor point
 * and the pixel position derived from it, which overlay lists read while rendering.
 */
package com.torvatec.j3d;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Point2d;
import javax.vecmath.Point3f;

/**
 * Advanced user interface to simply
 * manipulate the overlayed
 * graphics on the v3d canvas.
 */
public interface OverlayContext {
	public Font getFont();
	
	public Color getColor();
  
  public String getText();
  
  public void setFont(Font font);
  
  public void setColor(Color color);
  
  public void setText(String text);
  
  /**
   * OverlayTextGroup.render sets this on each pass from the projected 3D location, so a value set
   * here is replaced on the next render.
   */
  public void setLocationOnScreen(Point2d location);
  
  public Point3f getLocation3D();
  
  public void setLocation3D(Point3f location3d);
  
  public boolean isVisible();
  
  public int getLocationXOnScreen();
  
  public int getLocationYOnScreen(); 
}
