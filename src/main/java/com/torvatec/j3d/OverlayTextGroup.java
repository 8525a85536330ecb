package com.torvatec.j3d;

import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;

import java.util.Vector;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.J3DGraphics2D;
import javax.media.j3d.Transform3D;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * Overlay list that draws texts at 3D locations on the v3d canvas.
 */
public class OverlayTextGroup implements OverlayContextList {
	/**
	 * Raw Vector: render draws only the OverlayText entries and skips any other OverlayContext.
	 */
	private Vector textList = new Vector();
	/**
	 * Reused across renders and overwritten with the view's combined transform each time.
	 */
	private Transform3D matrix = new Transform3D();
	private v3dView view3dscene = null;
	
	public OverlayTextGroup(v3dView view3dscene) {
		super();
		this.view3dscene = view3dscene;
    ((v3dInternalViewHelper)this.view3dscene.getViewHelper())
      		.setOverlayContent(this);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContextList#addOverlay(com.torvatec.j3d.OverlayContext)
	 */
	public void addOverlay(OverlayContext overlay) {
		textList.add(overlay);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContextList#removeOverlay(com.torvatec.j3d.OverlayContext)
	 */
	public void removeOverlay(OverlayContext overlay) {
		textList.remove(overlay);
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContextList#render(javax.media.j3d.Canvas3D)
	 */
	public void render(Canvas3D canvas) {
    
    // "virtual world" to "image plate" coordinates transform
    Transform3D trans2vw = new Transform3D();
    
		// overlayer's transform from the view
		((v3dInternalViewHelper)view3dscene.getViewHelper())
				.getViewCreator().getAllTransform(matrix);
    // Order matters: each anchor goes through the view transform, then virtual world to image
    // plate, then to pixels. This matches Mouse2VWorld's world-to-screen convert.
    canvas.getVworldToImagePlate(trans2vw);
    
    // Get a graphics context
    J3DGraphics2D render2D = canvas.getGraphics2D();
    
		OverlayText text = null;
		Point2d pixelPos = null;
		Point3f p3f = null;
    int fontHeight = 56;
    for(int index=0; index<this.size(); index++) {
			if(!(textList.get(index) instanceof OverlayText)) continue;
			text = (OverlayText) textList.get(index);
			if(!text.isVisible()) continue;
			
			render2D.setFont(text.getFont());
      // Holds the font descent, not its height. Raising the baseline by it puts the bottom of
      // descenders on the anchor pixel.
      fontHeight = render2D.getFontMetrics()
				.getDescent();
			
			// local to world coordinate overlay
			pixelPos = new Point2d();
			// Copies the anchor so the transforms leave the stored 3D location unchanged.
			p3f = new Point3f(text.getLocation3D());
			matrix.transform(p3f);
      
      trans2vw.transform(p3f);
      
      canvas.getPixelLocationFromImagePlate(new Point3d(p3f), 
          pixelPos);
			// Stored on the overlay so the screen getters report where it was last drawn, rounded
			// to whole pixels.
			text.setLocationOnScreen(pixelPos);
			
			render2D.setColor(text.getColor());
			render2D.drawString(text.getText(),
			    text.getLocationXOnScreen(), 
			 	  text.getLocationYOnScreen() - fontHeight);
		}
		render2D.flush(true);
    
		pixelPos = null;
    trans2vw = null;
	}

	/* (non-Javadoc)
	 * @see com.torvatec.j3d.OverlayContextList#size()
	 */
	public int size() {
		return textList.size();
	}
}
