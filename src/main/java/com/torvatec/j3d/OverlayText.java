package com.torvatec.j3d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.vecmath.Point2d;
import javax.vecmath.Point3f;

/**
 * Text label anchored at a 3D point. OverlayTextGroup recomputes its screen position on every
 * render.
 */
public class OverlayText implements OverlayContext {
	private Font font = null;
	private Color color = null;
	private String label = null;
	/**
	 * Whole pixels only: fractional positions are rounded, e.g. 12.6 becomes 13.
	 */
	private Point location2d = new Point();
	private Point3f location3d = new Point3f();
	private boolean visible = true;
	
	public OverlayText(String label, 
			Color color,
			Font font) {
		super();
		this.font = font;
		this.color = color;
		this.label = label;
	}

	
	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContext#getColor()
	 */
	public Color getColor() {
		return color;
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContext#getFont()
	 */
	public Font getFont() {
		return font;
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContext#getText()
	 */
	public String getText() {
		return label;
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContext#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		this.font = font;
	}

  /**
   * @param color the color to set
   */
  public void setColor(Color color) {
    this.color = color;
  }

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContext#setText(java.lang.String)
	 */
	public void setText(String text) {
		label = text;
	}


	/**
	 * @return the x location on screen
	 */
	public int getLocationXOnScreen() {
		return location2d.x;
	}
	
	public int getLocationYOnScreen() {
		return location2d.y;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocationOnScreen(Point2d location) {
		// Rounds to the nearest integer pixel; a null location throws.
		this.location2d.setLocation(location.x, location.y);
	}


	/**
	 * @return the location3d
	 */
	public Point3f getLocation3D() {
		// Returns the internal point rather than a copy, so changing it moves the label.
		return location3d;
	}


	/**
	 * @param location3d the location3d to set
	 */
	public void setLocation3D(Point3f location3d) {
		// Copies the values, so the caller may reuse its point; a null argument throws.
		this.location3d.set(location3d);
	}


	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}


	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
