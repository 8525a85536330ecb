package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dSurfaceBase;
import com.quavilio.v3d.v3dView;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * This tool can pick a shape and pick a point or closest vertex to
 * the pick point. v3dIntersect object doies this job.
 * Application can test every pick of every mouse move or
 * the pick after user clicks the mouse button.
 * Default is pick after user clicks the mouse.
 * when user calls enablePickOnMove(true), application will test pick info on every mouse moved
 * Example:
 * <pre>
 * private v3dPickingTool _pickingTool;
 * _pickingTool=new v3dPickingTool();
 * _pickingTool.setView(_view);
 * _pickingTool.addToolListener().
 * </pre>
 */

public class v3dPickingTool extends v3dMouseTool {
    /**
     * _view and _intersect stay null until a view is given. Any matching press before then throws
     * on _view.getViewHelper().
     */
    protected v3dView _view = null;
    protected Point3f _pickedPoint = null;
    protected v3dShape _pickedShape = null;
    /**
     * closest vertex (point) nearest to picked point
     */
    private Point3f _closest_vert = null;
    /**
     * closest vertex index in array of vertices in v3dSurfaceBase
     */
    private int _vert_index;
    /**
     * true if user wants to pick shape on mouse move
     */
    private boolean selectOnMove = false;

    private v3dIntersect _intersect = null;

    public v3dPickingTool() {
        // The default modifier is SHIFT_MASK + BUTTON1_MASK = 9.
        _pickedPoint = new Point3f();
        //default modifier is SHIFT+BUTTON1
        setModifier(v3dMouseTool.SHIFT_MASK + v3dMouseTool.BUTTON1_MASK);
    }

    /**
     * Constructs a new v3dPickingTool with a specific modifier
     * 
     * @param modifier
     *            a mask which specifies which modifier keys (alt, shift, ctrl,
     *            or metea) and mouse buttons must be pressed in order to
     *            trigger the tool
     * @see v3dMouseTool#BUTTON1_MASK
     * @see v3dMouseTool#BUTTON2_MASK
     * @see v3dMouseTool#BUTTON3_MASK
     * @see v3dMouseTool#SHIFT_MASK
     * @see v3dMouseTool#CTRL_MASK
     * @see v3dMouseTool#ALT_MASK
     */
    public v3dPickingTool(int modifier) {
        // No view is set here, so setView is required before picking.
        _pickedPoint = new Point3f();
        setModifier(modifier);
    }

    /**
     * Constructs a new v3dPickingTool and assigns it a view to operate on.
     * The default mouse modifier is initialized to
     * <code>v3dMouseTool.SHIFT_MASK +
     * v3dMouseTool.BUTTON1_MASK </code>
     * 
     * @param view
     *            a pointer to a Java3D 3d view
     */
    public v3dPickingTool(v3dView view) {
        _view = view;
        // The intersector is bound to this view and must be recreated whenever the view changes.
        _intersect = new v3dIntersect(_view);
        _pickedPoint = new Point3f();
        setModifier(v3dMouseTool.SHIFT_MASK + v3dMouseTool.BUTTON1_MASK);
    }

    /**
     * worldcoordinate of picked point return null if isEnabled() is false
     */
    public Point3f getPickedPoint() {
        // Every call returns the same Point3f instance, which is passed to intersectShape3D on
        // each pick. Copy it to keep a value.
        if (this.isEnabled() == false)
            return null;
        return _pickedPoint;
    }

    /**
     * the geometrical node picked by user return null if isEnabled() is false
     */
    public v3dShape getPickedShape() {
        if (this.isEnabled() == false)
            return null;
        return _pickedShape;
    }

    /**
     * Vertex nearest the picked point (in world coordinates)
     * return null if isEnabled() is false
     */
    public Point3f getClosestVertex() {
        // This is a linear scan over all coordinates. A tie keeps the lower index because the
        // comparison is strict, e.g. distances 3, 1, 1 give index 1. An empty coordinate array
        // throws on _points[0].
        if (_pickedShape == null || _pickedPoint == null
                || this.isEnabled() == false)
            return null;
        Point3f[] _points = _pickedShape.getCoordinates();
        float smallest_distance = _pickedPoint.distance(_points[0]);
        Point3f val;
        float cur_distance;
        _vert_index = 0;
        for (int i = 1; i < _points.length; i++) {
            val = _points[i];
            cur_distance = _pickedPoint.distance(val);
            if (smallest_distance > cur_distance) {
                smallest_distance = cur_distance;
                _vert_index = i;
            }
        }
        _closest_vert = _points[_vert_index];
        return _closest_vert;
    }

    /**
     * Vertex Normal nearest the picked point (in world coordinates)
     * return null if isEnabled() is false
     */
    public Vector3f getVertexNormal() {
        // Uses _vert_index from the last getClosestVertex call, or 0 if none was made, so call
        // that first.
        if (_pickedShape == null || !(_pickedShape instanceof v3dSurfaceBase)
                || this.isEnabled() == false)
            return null;
        return ((v3dSurfaceBase) _pickedShape).getNormals()[_vert_index];
    }

    /**
     * Assigns this tool to a different view and creates a new intersector
     * for it.
     */
    public void setView(v3dView view) {
        // Update the intersect link.
        _view = view;
        _intersect = new v3dIntersect(_view);
    }

    /**
     * this method access from protected
     * 
     * @return type v3dView
     */
    protected v3dView getView() {
        return _view;
    }

    /**
     * triggered when mouse button is pressed center to _pickedPoint
     */
    @Override
    protected void mousePressed(v3dMouseEvent e) {
        // Modifiers must match exactly, so a press with any extra key held does not pick.
        if ((e.getEventModifiers() != this.getModifier() || this.isEnabled() == false)) {
            setCurrentEvent( null );
            return; // no pick event
        }
        v3dInternalViewHelper vh = (v3dInternalViewHelper) _view
                .getViewHelper();
        // While the view is drawing the press is ignored, and _pickedShape keeps the result of the
        // previous pick.
        if(vh.isDrawing()) return;
        setCurrentEvent( e );

        // A missed pick sets _pickedShape to null, which also suppresses the release and drag
        // notifications below.
        if (this.pickObject(e)) { // modifier is set and tool is enabled
            // notify geometrical listeners (pressed)
            if (listeners.size() > 0) {
                notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_PRESS));
            }
        }
        setCurrentEvent( null );
    }

    protected boolean pickObject(v3dMouseEvent e) {
        if (_intersect != null) {
            int p_x = e.getPoint().x;
            int p_y = e.getPoint().y;
            if (_intersect.intersectShape3D(p_x, p_y, _pickedPoint)) {
                // The picked switch's user data is cast to v3dShape. Any other user data throws
                // ClassCastException.
                _pickedShape = (v3dShape) _intersect.pickSwitch().getUserData();
                return true;
            }
        }
        _pickedShape = null;
        return false;
    }

    /**
     * triggered when mouse button isreleased center to _pickedPoint
     */
    @Override
    protected void mouseReleased(v3dMouseEvent e) {
        // Release is reported only if the last pick hit a shape.
        if ((e.getEventModifiers() != this.getModifier() || _pickedShape == null || this.isEnabled() == false)) {
            return; // no pick event
        }
        setCurrentEvent( e );

        if (listeners.size() > 0) { // v3dToolEvent;
            // notify geometrical node listeners (released)
            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_RELEASE));
        }
        setCurrentEvent( null );
    }

    /**
     * Dragging picks again, but only while a shape is already picked.
     */
    @Override
    protected void mouseDragged(v3dMouseEvent e) {
        // Each drag picks again. A drag off every shape nulls _pickedShape and stops drag events
        // until a press hits again.
        if ((e.getEventModifiers() != this.getModifier() || _pickedShape == null || this.isEnabled() == false))
            return; // no pick event
        setCurrentEvent( e );

        if (this.pickObject(e)) { // modifier is set and tool is enabled
            if (listeners.size() > 0) { // v3dToolEvent; notify geometrical node (dragged)
                notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_DRAG));
            }
        }
        setCurrentEvent( null );
    }

    /**
     * mouse move event when tool is active(See mouse move)
     */
    @Override
    protected void mouseMoved(v3dMouseEvent e) {
        // Moves ignore the modifier. Without pick-on-move, listeners are still notified, but with
        // the last pick's data.
        if (this.isEnabled() == false)
            return;
        if (selectOnMove) {
            pickObject(e);
        }
        setCurrentEvent( e );

        // The null check is needed because dispose sets listeners to null.
        if (listeners != null && listeners.size() > 0) { // v3dToolEvent;
            // notify geometrical node listeners (moved)
            notifyToolListener(new v3dToolEvent(this, v3dToolEvent.MOUSE_MOVE));
        }
        setCurrentEvent( null );
    }

    @Override
    public void dispose() {
        // _intersect is kept, but _view is null afterwards, so mousePressed must not run again.
        _pickedPoint = null;
        _pickedShape = null;
        _view = null;
        _closest_vert = null;
        super.dispose();
    }

    /**
     * when enabled, the tool will pick and notify its
     * listeners on every mouse moved
     */
    public void enablePickOnMove(boolean pickOnMove) {
        this.selectOnMove = pickOnMove;
    }

} //end class
