/*
 * Zooms by moving the scene's mouse-driven TransformGroup along z in proportion to vertical mouse
 * drags made with the configured modifiers held, button 2 by default. A press records the
 * pointer's y and redraws the view in the zoom mode. Each drag premultiplies a z offset of dy
 * times z_factor onto the group's current transform and reports it to transformChanged and the
 * optional callback. A release redraws the view solid. Drags have no size limit, and a press
 * notifies no listeners.
 */
package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;
import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

/** v3dZoomTool enables zoom in and out using mouse dragging. */
public class v3dZoomTool
    extends v3dMouseTool {

  /**
   * Only the vertical position is tracked, because horizontal motion has no effect here.
   */
  private int y_last;
  private Transform3D transformX;
  private Transform3D currXform;
  private TransformGroup transformGroup;

  /**
   * Scene units per pixel; at the default .01, dragging down 20 pixels gives a z offset of 0.2,
   * and dragging up gives -0.2.
   */
  private double z_factor;

  /**
   * Set by setView so that the first drag afterwards only re-bases y_last.
   */
  private boolean reset = false;

  private Vector3d translation = new Vector3d();

  private v3dView view;

  private MouseBehaviorCallback callback = null;

  private int _zoom_mode = v3dView.DRAW_OUTLINE;
  public void dispose() {
    callback = null;
    translation = null;
    transformX = null;
    currXform = null;
    transformGroup = null;
    view = null;
    super.dispose();
  }

  protected void initialize() {
    y_last = 0;
    z_factor = .01;

    setModifier(BUTTON2_MASK);
  }

  public v3dZoomTool() {
    transformX = new Transform3D();
    currXform = new Transform3D();
    initialize();
  }

  public v3dZoomTool(int modifiers) {
    transformX = new Transform3D();
    currXform = new Transform3D();
    initialize();
    // Called after initialize so that the caller's modifiers replace the default button 2.
    setModifier(modifiers);
  }

  public v3dZoomTool(v3dView v) {
    transformX = new Transform3D();
    currXform = new Transform3D();
    view = v;
    transformGroup = ((v3dInternalViewHelper)view.getViewHelper()).getViewCreator().getTGForSceneMouse();
    initialize();

  }

  public void setView(v3dView v) {
    view = v;
    transformGroup = ((v3dInternalViewHelper)view.getViewHelper()).getViewCreator().getTGForSceneMouse();
    transformX = new Transform3D();
    currXform = new Transform3D();
    reset = true;
  }

  public void setFactor(double z) {
    z_factor = z;
  }

  public double getFactor() {
    return z_factor;
  }

  protected void mousePressed(v3dMouseEvent e) {
    if (e.getEventModifiers() == getModifier() && isEnabled()) {
      setCurrentEvent(e);
      y_last = e.getY();
      view.redraw(getZoomMode());
      setCurrentEvent(null);
    }
  }

  protected void mouseReleased(v3dMouseEvent e) {
    if (e.getEventModifiers() == getModifier() && isEnabled()) {
      setCurrentEvent(e);
      view.redraw(v3dView.DRAW_SOLID);
      setCurrentEvent(null);
    }
  }

  protected void mouseDragged(v3dMouseEvent e) {
    if (e.getEventModifiers() == getModifier() && isEnabled()) {
      setCurrentEvent(e);
      int dy = e.getY() - y_last;
      if (view.isActive()) {

        if (!reset) {
          // The transform is re-read on every step, so changes other code made to the group are
          // kept.
          transformGroup.getTransform(currXform);

          translation.z = (dy) * z_factor;
          transformX.set(translation);

          // Premultiplying applies the z offset in the parent's frame, after any rotation already
          // in currXform.
          currXform.mul(transformX, currXform);
          transformGroup.setTransform(currXform);

          transformChanged(currXform);
          if (callback != null)
            callback.transformChanged(MouseBehaviorCallback.TRANSLATE,
                                      currXform);
        }

        else {
          reset = false;
        }

        // The baseline moves only while the view is active, so any drags made while it is inactive
        // count toward the next delta.
        y_last = e.getY();
      }
      setCurrentEvent(null);
    }
  }

  protected void transformChanged(Transform3D transform) {}

  protected void setupCallback(MouseBehaviorCallback mouseBehavior) {
    callback = mouseBehavior;
  }

  /**
   * The mode used by mousePressed to redraw the view for the duration of the drag.
   */
  public void setZoomMode(int zoomMode) {
    _zoom_mode = zoomMode;
  }
  public int getZoomMode() {
    return _zoom_mode;
  }
}
