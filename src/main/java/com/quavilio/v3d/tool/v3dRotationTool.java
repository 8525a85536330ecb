package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.v3dView;
import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * This tool rotates the camera.
 * Whenever the rotation tool is active, the model transformation matrix in the
 * v3dInternalViewHelper is automatically updated.
 * 
 * @see v3dEventDispatcher
 * @see v3dView#addMouseTool(v3dMouseTool, boolean)
 */
public class v3dRotationTool extends v3dMouseTool {
    private int mode;
    protected int x; // mouse x position
    protected int y; // mouse y position
    protected int x_last; // last mouse position
    protected int y_last;
    protected Transform3D transformX; // transformation for x rotation
    protected Transform3D transformY; // transformation for y rotation
    protected Transform3D currXform; // current transform from group
    protected TransformGroup transformGroup; // TransformGroup to alter
    protected double x_angle; // x rotation from mouse move
    protected double y_angle; // y rotation from mouse move
    protected double x_factor; // x scale factor
    protected double y_factor; // y scale factor
    /**
     * When true, the next drag only records the mouse position.
     */
    protected boolean reset = false; // new view for transformGroup
    protected v3dView view;
    /**
     * rotate around vertical axis only (skip the x rotation)
     */
    private boolean _virticalRotate = false;
    private MouseBehaviorCallback callback = null;
    /**
     * Passed to view.redraw for the length of a rotation drag.
     */
    protected int _rotate_mode = v3dView.DRAW_OUTLINE;
    // scratch objects reused on every drag
    private Vector3f tmpv = new Vector3f();
    /**
     * These are reused on every drag so dragging allocates nothing. One instance must handle one
     * drag at a time.
     */
    private Matrix4f mat = new Matrix4f();

    /**
     * Releases the references held by this tool
     */
    @Override
    public void dispose() {

        callback = null;

        transformX = null;
        transformY = null;
        currXform = null;
        transformGroup = null;
        view = null;
        super.dispose();
    }

    @Override
    protected void finalize() {
        // dispose tolerates repeated calls because the superclass checks listeners for null.
        dispose();
    }

    /**
     * Implements common initialization for all constructors (to ensure that
     * they behave identically).
     */
    protected void initialize() {
        x = 0;
        y = 0;
        x_last = 0;
        y_last = 0;
        x_angle = 0.0;
        y_angle = 0.0;
        // Radians per pixel: a 100-pixel drag gives 100 × 0.005 = 0.5 rad, about 28.6°.
        x_factor = .005;
        y_factor = .005;
        // The default modifier is BUTTON3_MASK = 4, compared exactly against the event.
        setModifier(v3dMouseTool.BUTTON3_MASK);
    }

    /**
     * Constructs a new v3dRotationTool with "no" view. Rotation tools
     * constructed in this way must be assigned a new view before they can be
     * used on a model.
     */
    public v3dRotationTool() {
        // view and transformGroup stay null, and every handler dereferences view, so setView is
        // required first.
        transformX = new Transform3D();
        transformY = new Transform3D();
        currXform = new Transform3D();
        initialize();
    }

    /**
     * Constructs a new v3dRotationTool with "no" view and a specific mouse
     * modifier.
     * 
     * @param modifier
     *            the mouse modifier which triggers the tool
     */
    public v3dRotationTool(int modifier) {
        transformX = new Transform3D();
        transformY = new Transform3D();
        currXform = new Transform3D();
        initialize();
        // Overrides the BUTTON3_MASK set by initialize, so the order matters.
        setModifier(modifier);
    }

    /**
     * Constructs a new v3dRotationTool and assigns it a view to operate on.
     * The default mouse modifier is initialized to
     * <code>v3dMouseTool.BUTTON3_MASK</code>, but can be overriden in methods
     * such as <code>v3dView.addMouseTool(v3dMouseTool, boolean)</code>.
     * 
     * @param v
     *            a pointer to a Java3D 3d view
     */
    public v3dRotationTool(v3dView v) {
        transformX = new Transform3D();
        transformY = new Transform3D();
        currXform = new Transform3D();
        view = v;
        // The tool rotates this group directly; the view helper's transform is synced on release.
        transformGroup = ((v3dInternalViewHelper) view
                .getViewHelper()).getViewCreator().getTGForSceneMouse();
        initialize();
    }

    /**
     * Reassigns this tool to a different view. The working transforms are
     * recreated and the next drag event only resets the tool.
     * 
     * @see v3dView#addMouseTool
     */
    public void setView(v3dView v) {
        view = v;
        transformGroup = ((v3dInternalViewHelper) view
                .getViewHelper()).getViewCreator().getTGForSceneMouse();
        transformX = new Transform3D();
        transformY = new Transform3D();
        currXform = new Transform3D();
        // The first drag after the switch would measure from the old view's last position, so that
        // delta is discarded.
        reset = true;
    }

    /**
     * Returns the current mouse scale factor for rotations around the
     * <bold>x-axis<bold>.
     */
    public double getXFactor() {
        return x_factor;
    }

    /**
     * Returns the current mouse scale factor for rotations around the
     * <bold>y-axis<bold>.
     */
    public double getYFactor() {
        return y_factor;
    }

    /**
     * Sets the mouse scale factor for rotations around BOTH the x axis and the
     * y axis.
     * <p>
     * A small scale factor results in a smow mouse-response, whereas a large
     * scale factor results in a fast mouse-response. Typically, a scale factor
     * between 0.001 and 0.01 should suffice.
     * <p>
     * Note: x_factor holds the same value as y_factor when setFactor() is
     * invoked. setFactor(double v) is identical to setFactor(v, v).
     */
    public void setFactor(double v) {
        x_factor = y_factor = v;
    }

    /**
     * Sets the mouse scale factor for rotations around the x axis to
     * <code>v<>x</code>, and around the y axis to <code>v<>y</code>.
     * <p>
     * A small scale factor results in a smow mouse-response, whereas a large
     * scale factor results in a fast mouse-response. Typically, a scale factor
     * between 0.001 and 0.01 should suffice.
     */
    public void setFactor(double v_x, double v_y) {
        x_factor = v_x;
        y_factor = v_y;
    }

    /**
     * triggered when mouse button is pressed. Saves mouse modes for
     * appropriate rendering. Non-trivial if two mouse behaviors - rotation and
     * manipulation - are used.
     */
    @Override
    protected void mousePressed(v3dMouseEvent e) {
        // Exact modifier match; any other press is ignored and the saved mode is left untouched.
        if (e.getEventModifiers() != getModifier() || isEnabled() == false)
            return;
        setCurrentEvent( e );

        x_last = e.getX(); // save mouse position
        y_last = e.getY();
        // save view mode for pass to default highlighting object
        mode = view.getRedrawMode();
        // The redraw mode is saved above so release can restore it. A redraw happens only if the
        // mode differs.
        if(mode != getRotationMode())
        view.redraw(getRotationMode());
        // notify listeners (pressed)
        if (listeners.size() > 0)
            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_PRESS));
        setCurrentEvent( null );
    }
    
    /**
     * triggered when mouse button is released. Restores mouse modes for
     * appropriate rendering. Non-trivial if two mouse behaviors - rotation and
     * manipulation - are used.
     */
    @Override
    protected void mouseReleased(v3dMouseEvent e) {
        // A release whose modifiers differ from the press returns here, leaving the view in the
        // rotation mode and the helper not updated.
        if (e.getEventModifiers() != getModifier() || isEnabled() == false)
            return;

        // Restores the mode saved by the last matching press.
        if(mode != getRotationMode())
        view.redraw(mode);
        ((v3dInternalViewHelper)view.getViewHelper()).updateRotation();
        setCurrentEvent( e );

        // notify listeners (released)
        if (listeners.size() >0)
        notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_RELEASE));
        setCurrentEvent( null );
    }

    @Override
    protected void mouseDragged(v3dMouseEvent e) {
        // Drags are ignored while the view is inactive, and x_last/y_last are not updated then.
        if (e.getEventModifiers() != getModifier() || !view.isActive()
                || isEnabled() == false)
            return;
        setCurrentEvent( e );

        x = e.getX();
        y = e.getY();
        // The delta is measured from the press or from the previous drag.
        int dx = x - x_last; // change in mouse position
        int dy = y - y_last;

        if (!reset) {
            // Vertical motion rotates about x and horizontal motion about y. The factors are
            // crossed: dx = 20 with x_factor 0.005 gives y_angle 0.1 rad.
            x_angle = dy * y_factor; // calculate radians
            y_angle = dx * x_factor;
            transformX.rotX(x_angle); // set up rotations
            transformY.rotY(y_angle);

            transformGroup.getTransform(currXform); // get current transform

            // Now rotate the view by pre-multiplying this rotation
            // into the current transform - note that this concatenation
            // happens in the local coordinate system of the object.
            currXform.get(mat);
            // The translation is zeroed so the rotation turns the orientation in place. Otherwise
            // the position would swing around the parent's origin.
            tmpv.set(0f, 0f, 0f);
            currXform.setTranslation(tmpv);
            // Result = Ry · Rx · M, so the x rotation is applied first and the order matters.
            // Vertical-only mode skips Rx.
            if (!_virticalRotate)
                currXform.mul(transformX, currXform);
            currXform.mul(transformY, currXform);
            // Restores the translation copied into mat before it was zeroed.
            tmpv.set(mat.m03, mat.m13, mat.m23);
            currXform.setTranslation(tmpv);

            transformGroup.setTransform(currXform);

            if (callback != null)
                callback.transformChanged(1, currXform);
        } else
            reset = false;
        // Updated even on a reset pass, so the next drag measures from here.
        x_last = x;
        y_last = y;
        setCurrentEvent( null );
    }

    public void setTransform(Transform3D transform) {
        // Needs a view-bound tool; transformGroup is null otherwise.
        transformGroup.setTransform(transform);
    }

    public void getTransform(Transform3D transform) {
        transformGroup.getTransform(transform);
    }

    protected void setupCallback(MouseBehaviorCallback callback) {
        this.callback = callback;
    }

    /**
     * Rotate around vertical axis
     */
    public void setVirticalRotate(boolean vRotate) {
        _virticalRotate = vRotate;
    }

    public boolean isVirticalRotate() {
        return _virticalRotate;
    }

    public void setRotationMode(int mode) {
        _rotate_mode = mode;
    }

    public int getRotationMode() {
        return _rotate_mode;
    }
}
