/*
 * Moves the scene's mouse-driven TransformGroup in x and y as the mouse is dragged with the
 * configured modifier combination held. A press records the start point, redraws the view in the
 * translation mode and notifies tool listeners. Each drag turns the pixel change since the last
 * event into an offset, premultiplies it onto the group's current transform, then reports the
 * result to transformChanged and the optional callback. A release redraws the view solid. The
 * press and drag handlers dereference view and transformGroup, so a view must be given through the
 * view constructor or setView before events arrive.
 */
package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;
import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

/** This class translates the scene with mouse drags,
 *  notifying an optional MouseBehaviorCallback
 */
public class v3dTranslationTool
    extends v3dMouseTool {
  /**
   * The current and previous pointer positions, so that each drag applies only the movement since
   * the last event.
   */
  private int x, y;
  private int x_last, y_last;

  private Transform3D transformX = null;
  private Transform3D currXform = null;
  private TransformGroup transformGroup = null;

  /**
   * Scene units per pixel; at the default .005, a 10-pixel drag moves the scene 0.05.
   */
  private double x_factor, y_factor;

  /**
   * Set by setView so that the first drag afterwards only re-bases x_last/y_last instead of
   * applying a delta measured against the previous view.
   */
  private boolean reset = false;

  private Vector3d translation = new Vector3d();

  private v3dView view = null;

  private MouseBehaviorCallback callback = null;

  private int _translation_mode = v3dView.DRAW_OUTLINE;

  public void dispose() {
    callback = null;
    translation = null;
    transformX = null;
    currXform = null;
    transformGroup = null;
    view = null;
    super.dispose();
  }

  protected void finalize() {
    dispose();
  }

  protected void initialize() {
    x = 0;
    y = 0;
    x_last = 0;
    y_last = 0;

    x_factor = .005;
    y_factor = .005;

    // The default combination is shift plus button 3; the int constructor replaces it after this
    // call.
    setModifier(SHIFT_MASK + BUTTON3_MASK);
  }

  public v3dTranslationTool() {
    transformX = new Transform3D();
    currXform = new Transform3D();
    initialize();
  }
  
  public v3dTranslationTool(int modifiers) {
    transformX = new Transform3D();
    currXform = new Transform3D();
    initialize();
    setModifier(modifiers);
  }
  
  public v3dTranslationTool(v3dView v) {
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

  public void setFactor(double m) {
    x_factor = m;
    y_factor = m;
  }

  public void setFactor(double x, double y) {
    x_factor = x;
    y_factor = y;
  }
  public double getXFactor() {
    return x_factor;
  }
  public double getYFactor() {
    return y_factor;
  }

  protected void mousePressed(v3dMouseEvent e) {
    // Modifiers must match exactly, so a drag with an extra key held is ignored.
    if (e.getEventModifiers() == getModifier() && isEnabled()) {
      setCurrentEvent(e);
      x_last = e.getX();
      y_last = e.getY();
      // The view is drawn in the translation mode, DRAW_OUTLINE by default, until mouseReleased
      // restores DRAW_SOLID.
      view.redraw(getTranslationMode());
      if (listeners.size() > 0)
        notifyToolListener(new v3dToolEvent(this,v3dToolEvent.MOUSE_PRESS));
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
      x = e.getX();
      y = e.getY();
      int dx = x - x_last;
      int dy = y - y_last;

      if (view.isActive()) {

        // Large jumps (e.g. after a view change) are ignored
        if (!reset && Math.abs(dy) < 50 && Math.abs(dx) < 50) {
          // The transform is re-read on every step, so changes other code made to the group are
          // kept.
          transformGroup.getTransform(currXform);
          translation.x = (dx) * x_factor;
          // Screen y grows downward, so dy is negated: dragging up 10 pixels gives +0.05 in y at
          // the default factor.
          translation.y = -(dy) * y_factor;

          transformX.set(translation);

          // Putting transformX on the left applies the offset in the parent's frame, after
          // whatever rotation currXform already holds.
          currXform.mul(transformX, currXform);
          transformGroup.setTransform(currXform);
          transformChanged(currXform);

          if (callback != null)
            callback.transformChanged(MouseBehaviorCallback.TRANSLATE,
                                      currXform);

        }

        else {
          // Clearing the flag means only one drag is swallowed after a view change.
          reset = false;
        }

        // The last point is updated even when the step was skipped, so the next delta starts here;
        // this only happens while the view is active.
        x_last = x;
        y_last = y;
      }

      setCurrentEvent(null);
    }
  }

  public void setTranslationMode(int translationMode) {
    _translation_mode = translationMode;
  }
  
  public int getTranslationMode() {
    return _translation_mode;
  }

  protected void transformChanged(Transform3D transformation) {}

  protected void setupCallback(MouseBehaviorCallback mouseBehavior) {
    callback = mouseBehavior;
  }
}
