/*
 * Keeps an ordered list of overlays and, on each render call, outlines the shape of every
 * OverlayShape entry on the canvas's 2D graphics in that entry's color. The constructor registers
 * the group with the view helper as its overlay content, which is how render gets called. Entries
 * that are not OverlayShape, or have no shape, are skipped.
 */
package com.torvatec.j3d;

import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;

import java.awt.BasicStroke;
import java.util.Vector;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.J3DGraphics2D;
import javax.vecmath.Point2d;

/**
 * Overlay list that draws shapes on the v3d canvas.
 */
public class OverlayShapeGroup implements OverlayContextList {
  /**
   * Insertion order is drawing order, so later entries paint over earlier ones; duplicates and
   * null are accepted.
   */
  private Vector<OverlayContext> textList = new Vector<OverlayContext>(
      );
  private v3dView view3dscene = null;
  /**
   * Every outline shares this 2-pixel stroke, applied once per render before the loop.
   */
  private BasicStroke stroke = new BasicStroke(2f);
  
  public OverlayShapeGroup(v3dView view3dscene) {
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
    // Vector removes only the first equal entry, so an overlay added twice is still drawn once.
    textList.remove(overlay);
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContextList#render(javax.media.j3d.Canvas3D)
   */
  public void render(Canvas3D canvas) {
    // With no canvas there is no graphics context to draw on.
    if(canvas == null) return;
    J3DGraphics2D render2D = canvas.getGraphics2D();
    
    Point2d pixelPos = null;
    OverlayContext text = null;
    render2D.setStroke(stroke);
    for(int index=0; index<this.size(); index++) {
      text = textList.get(index);
      // A null entry also fails this check and is skipped.
      if(text instanceof OverlayShape) {
        if(((OverlayShape)text).getShape() == null) continue;
        render2D.setColor(((OverlayShape)text).getColor());
        render2D.draw(((OverlayShape)text).getShape());
      }
    }
    // Passing true makes the queued 2D drawing go to the canvas and waits until it has completed.
    render2D.flush(true);
    
    text = null;
    pixelPos = null;
  }

  /* (non-Javadoc)
   * @see com.torvatec.j3d.OverlayContextList#size()
   */
  public int size() {
    return this.textList.size();
  }
}
