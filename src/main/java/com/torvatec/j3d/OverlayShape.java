package com.torvatec.j3d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;

import javax.vecmath.Point2d;
import javax.vecmath.Point3f;

/**
 * Overlay that draws a shape outline in a single color.
 */
public class OverlayShape implements OverlayContext {
  private Shape shape = null;
  private Color color = null;
  /**
   * Never changed: there is no setter, and OverlayShapeGroup draws shapes without checking
   * visibility.
   */
  private boolean visible = true;
  
  /**
   * A null shape is skipped when OverlayShapeGroup renders.
   */
  public OverlayShape(Shape shape, Color color) {
    this.shape = shape;
    this.color = color;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#getColor()
   */
  public Color getColor() {
    return this.color;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#getFont()
   */
  public Font getFont() {
    // Shapes carry no text or font: these getters return null and the matching setters do nothing.
    return null;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#getLocation3D()
   */
  public Point3f getLocation3D() {
    // Has no 3D anchor; the shape's own coordinates are used as pixels.
    return null;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#getLocationXOnScreen()
   */
  public int getLocationXOnScreen() {
    // Screen position is always 0,0 because the shape already holds pixel coordinates.
    return 0;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#getLocationYOnScreen()
   */
  public int getLocationYOnScreen() {
    return 0;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#getText()
   */
  public String getText() {
    return null;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#isVisible()
   */
  public boolean isVisible() {
    return this.visible;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#setColor(java.awt.Color)
   */
  public void setColor(Color color) {
    this.color = color;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#setFont(java.awt.Font)
   */
  public void setFont(Font font) {
    
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#setLocation3D(javax.vecmath.Point3f)
   */
  public void setLocation3D(Point3f location3d) {
    
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#setLocationOnScreen(javax.vecmath.Point2d)
   */
  public void setLocationOnScreen(Point2d location) {
    
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContext#setText(java.lang.String)
   */
  public void setText(String text) {
    
  }
  
  /**
   * @return the shape
   */
  public Shape getShape() {
    return shape;
  }

  /**
   * @param shape the shape to set
   */
  public void setShape(Shape shape) {
    // Setting null keeps the overlay in its group but stops it being drawn.
    this.shape = shape;
  }
}
