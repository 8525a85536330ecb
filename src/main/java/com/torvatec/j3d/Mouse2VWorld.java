package com.torvatec.j3d;

import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Maps the mouse location on the screen to
 * the virtual world space coordinate.
 */
public class Mouse2VWorld {
	/**
	 * Map the mouse position on the screen to
	 * the 3D world coordinate.
	 */
	public static Point3d convert(v3dView view3d, 
      int xpos, int ypos) {
    // The point starts as the pixel's position on the image plate and is transformed in place
    // twice, so its meaning changes after each step.
    Point3d worldpos = new Point3d();
    Canvas3D canvas = view3d.getCanvas3D();
		canvas.getPixelLocationInImagePlate(xpos,
				ypos, worldpos);
    
    // Transform back to world map
    Transform3D transform3d = new Transform3D();
    canvas.getImagePlateToVworld(transform3d);
    transform3d.transform(worldpos);
    
    // undo the view's own transform
		((v3dInternalViewHelper)
				view3d.getViewHelper())
				.getViewCreator().getAllTransform(
																transform3d);
		// Inverting the view's combined transform maps virtual-world coordinates back into the
		// view's local space. The other convert applies it uninverted for the opposite direction.
		transform3d.invert();
		
		transform3d.transform(worldpos);
		return worldpos;
	}
	
  /**
   * Convert 3D world coordinate to view screen
   * dependent pixel position
   * @param view3d the overlay attacked view
   * @param pos3d the input 3d world coordinate
   */
  public static Point2d convert(v3dView view3d,
      Point3d pos3d) {
    // Transform the position by the matrix we got from v3d
    Transform3D transform3d = new Transform3D();
    ((v3dInternalViewHelper)
        view3d.getViewHelper()).getViewCreator().
        getAllTransform(transform3d);
    // The caller's point is transformed in place, so pos3d no longer holds the input after this
    // call.
    transform3d.transform(pos3d);
    
    // pos3d now in "virtual world".
    // transform again to image plate
    Canvas3D canvas = view3d.getCanvas3D();
    // Overwrites transform3d; the view transform has already been applied.
    canvas.getVworldToImagePlate(transform3d);
    transform3d.transform(pos3d);
    
    // now, pos3d in "image plate coordinates"
    Point2d pixelPos = new Point2d();
    canvas.getPixelLocationFromImagePlate(
        pos3d, pixelPos);
    return pixelPos;
  }

}
