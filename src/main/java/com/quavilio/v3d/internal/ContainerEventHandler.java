/*
 * Keeps a Java 3D scene in step with container and shape events, all through the view helper
 * passed to the constructor. Insert, remove and visibility events can add a container's
 * BranchGroup to the view while the container is not attached, and several events recompute the
 * boundary before refreshing the view. The helper holds one selected shape, and a shape counts as
 * shown selected when bit 1 of the child mask of its Switch is set. That Switch is element 0 of
 * the shape's getInfo() array.
 */
package com.quavilio.v3d.internal;

import com.quavilio.v3d.event.v3dContainerEvent;
import com.quavilio.v3d.event.v3dContainerListener;
import com.quavilio.v3d.event.v3dShapeEvent;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;

import java.util.BitSet;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;

class ContainerEventHandler implements v3dContainerListener {
    /**
     * Set once by the constructor. Every view change and the current selection go through this
     * helper.
     */
    private v3dInternalViewHelper _viewHelper = null;


    public ContainerEventHandler(v3dInternalViewHelper vhelper) {
        _viewHelper = vhelper;
    }

    /**
     * One switch handles both v3dContainerEvent and v3dShapeEvent ids, so the compiler requires
     * the two sets of constants to be distinct.
     */
    public void updateContainer(v3dContainerEvent e) {
        switch (e.getID()) {
        case v3dContainerEvent.INSERT_SHAPE:
            v3dContainer container = (v3dContainer) e.getParent();
            // An unattached container that is invisible returns here, so the boundary and
            // selection steps below are skipped for that insert.
            if (!container.isAttach()) {
                // attach v3dContainer and its children
                if (container.isVisible() == false) return;

                // getInfo() is read as an Object[] whose first element is the container's BranchGroup.
                // It is added to the view only while the container is not yet attached.
                BranchGroup bg = (BranchGroup)((Object[])container.getInfo())[0];
                _viewHelper.getViewCreator().addBranchGroup(bg);
            }

            // update selected color and boundery
            v3dShape shape = (v3dShape) e.getChild();
            // The boundary is recomputed before the view refresh, and only for shapes that ask for
            // automatic bound updates.
            if (shape.getBoundAutoUpdate()) {
                _viewHelper.updateBoundary();
                _viewHelper.updateView();
            }

            if (shape.isSelected()) {
                // Bit 1 of the previous selection is cleared first, so at most one shape shows
                // selected. If the previous shape is this shape, the set below turns the bit back
                // on.
                if (_viewHelper.getSelectedShape() != null) {
                    Switch sw = (Switch)((Object[])_viewHelper.getSelectedShape().getInfo())[0];
                    BitSet bs = sw.getChildMask();
                    bs.clear(1);
                    sw.setChildMask(bs);
                }

                Switch sw = (Switch)((Object[])shape.getInfo())[0];
                BitSet bs = sw.getChildMask();
                bs.set(1);
                sw.setChildMask(bs);
                _viewHelper.setSelectedShape(shape);
            }

            break;

        case v3dContainerEvent.REMOVE_SHAPE:
            container = (v3dContainer) e.getParent();
            // Unlike insert, removal attaches the container's group without checking its
            // visibility.
            if (!container.isAttach()) {
                BranchGroup bg = (BranchGroup)((Object[])container.getInfo())[0];
                _viewHelper.getViewCreator().addBranchGroup(bg);
            }

            shape = (v3dShape) e.getChild();
            if (shape.getBoundAutoUpdate()) {
                _viewHelper.updateBoundary();
                _viewHelper.updateView();
            }

            // The selection is dropped here, but the shape's Switch mask is not changed.
            if (shape.isSelected())
                _viewHelper.setSelectedShape(null);

            break;

        case v3dContainerEvent.INSERT_CONTAINER:
        case v3dContainerEvent.REMOVE_CONTAINER:
        case v3dContainerEvent.UPDATE_ORIENTATION:
            if (_viewHelper.getSelectedShape() != null) {
                Switch sw = (Switch)((Object[])_viewHelper.getSelectedShape().getInfo())[0];
                // A selected shape whose Switch is no longer part of a live scene graph is removed
                // from the selection.
                if (!sw.isLive())
                    _viewHelper.setSelectedShape(null);
            }

            if (((v3dNode)e.getParent()).isVisible())
            {
                _viewHelper.updateBoundary();
                _viewHelper.updateView();
            }
            break;

        case v3dContainerEvent.UPDATE_VISIBILITY:
            // The group is attached only when the parent is visible. The refresh below does not
            // depend on visibility.
            if (((v3dNode)e.getParent()).isVisible())
            {
                container = (v3dContainer) e.getParent();
                if (!container.isAttach())
                {
                    BranchGroup bg = (BranchGroup)((Object[])container.getInfo())[0];
                    _viewHelper.getViewCreator().addBranchGroup((BranchGroup)bg);
                }
            }
            // The event child is cast to String here, so any other child type throws
            // ClassCastException.
            String name = (String) e.getChild();
            if (name.startsWith("U"))
            {
                _viewHelper.updateBoundary();
                _viewHelper.updateView();
            }
            break;

        case v3dShapeEvent.UPDATE_GEOMETRY:
            _viewHelper.updateBoundary();
            _viewHelper.updateView();
            break;

        case v3dShapeEvent.SELECTED:
            shape = (v3dShape) e.getChild();
            // The Switch and mask are read before branching, and both branches write the mask back
            // once at the end.
            Switch sw = (Switch) ((Object[])shape.getInfo())[0];
            BitSet bs = sw.getChildMask();

            if (shape.isSelected()) {
                // clear current selected shape
                if (_viewHelper.getSelectedShape() != null) {
                    Switch sw2 = (Switch)((Object[])_viewHelper.getSelectedShape().getInfo())[0];
                    BitSet bs2 = sw2.getChildMask();
                    bs2.clear(1);
                    sw2.setChildMask(bs2);
                }

                bs.set(1);
                _viewHelper.setSelectedShape(shape);
            }
            else {
                bs.clear(1);
                // This is a reference comparison, so a deselected shape clears the helper's
                // selection only when it is the current one.
                if (_viewHelper.getSelectedShape() == shape)
                    _viewHelper.setSelectedShape(null);
            }

            sw.setChildMask(bs);
            break;
        }
    }
}
