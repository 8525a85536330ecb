package com.torvatec.j3d;

import javax.media.j3d.Canvas3D;

/**
 * Instance of this interface is attached to the
 * ViewHelper object, so instance of it provides
 * the override render function. 
 */
public interface OverlayContextList {
	/**
	 * Draws onto the given canvas. OverlayShapeGroup does nothing for a null canvas.
	 */
	public void render(Canvas3D canvas);
	
	public int size();
	
	public void addOverlay(OverlayContext overlay);

	public void removeOverlay(OverlayContext overlay);
}
