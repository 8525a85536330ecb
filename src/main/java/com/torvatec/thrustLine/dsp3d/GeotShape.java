package com.torvatec.thrustLine.dsp3d;

import com.quavilio.v3d.model.v3dNode;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base for shapes placed in the 3D scene. Each shape is tied to one v3dNode and keeps its own
 * list of event listeners.
 */
public abstract class GeotShape implements UserShape {

    public static final int INTERFACE = 0;
    public static final int SEISMIC = 1;
    public static final int GEOLOGICALMARK = 2;

    /**
     * Stays 999 for subclasses that none of the checks below match.
     */
    private int _type = 999;

    private v3dNode _node = null;
    private Object _parent = null;

    protected Frame _rw = null;
    private String _name = null;

    private ArrayList _listener = new ArrayList();

    protected JDialog _editor = null;

    public GeotShape(Object parent) {
        _parent = parent;
        // The instanceof checks see the runtime subclass even inside this constructor. GeotSVS is
        // tested first, so it wins if a class matches more than one.
        if (this instanceof GeotSVS) {
            _type = SEISMIC;
        } else if (this instanceof GeotInterfaceShape) {
            _type = INTERFACE;
        } else if (this instanceof GeotGlgMarkShape) {
            _type = GEOLOGICALMARK;
        }
    }

    public static int[] getTypeList(){
        int[] tlist = {INTERFACE, SEISMIC, GEOLOGICALMARK};
        return tlist;
    }

    public String getName() {
        return _name;
    }

    public int getType() {
        return _type;
    }

    public void setName(String name) {
        _name = name;
    }

    @Override
    public v3dNode getShape() {
      return _node;
    }

    protected void setShape(v3dNode node) {
      _node = node;
      if (node == null) {//when node is null, indicates that this shape is disposed!
          return;
      }
      // Links the node back to this shape. setUserData replaces this link with other user data.
      node.setUserData(this);
    }

    @Override
    public void setCanvas(Component c) {
      _rw = JOptionPane.getFrameForComponent(c);
    }

    public Object getParent() {
        return _parent;
    }

    @Override
    public void setVisible(boolean visible) {
        if (_node == null) {
            return;
        }
        _node.setVisible(visible);

        // SHAPE_VISIBILITY carries the new visibility as a Boolean. No event is sent when there is no
        // node.
        notifyShapeListeners(new GeotEvent(this, new Boolean(visible),
                GeotEvent.SHAPE_VISIBILITY));
    }

    @Override
    public boolean isVisible() {
        return _node.isVisible();
    }

    @Override
    public Object getUserData() {
      return _node.getUserData();
    }

    @Override
    public void setUserData(Object userdata) {
        _node.setUserData(userdata);
    }


    public void addListener(GeotEventListener l){
        _listener.add(l);
    }

    public void removeListener(GeotEventListener l){
        // Removes only the first match, because addListener accepts duplicates.
        if(_listener.contains(l)){
            _listener.remove(_listener.indexOf(l));
            _listener.trimToSize();
        }
    }

    protected void notifyShapeListeners(GeotEvent e) {
        // After dispose the list is null, so later events are dropped.
        if (_listener == null) {
            return;
        }

        if (_listener.size() == 0) {
            return;
        }

        GeotEventListener l = null;
        ArrayList snapshot = new ArrayList(_listener);
        for (int i = 0; i < snapshot.size(); i++) {
            l = (GeotEventListener) snapshot.get(i);
            l.processEvent(e);
        }
    }

    @Override
    public void dispose() {
        if (_editor != null) {
            _editor.dispose();
        }

        // DELETE_SHAPE is sent before the listeners are cleared, so the current listeners still receive
        // the disposal.
        notifyShapeListeners(new GeotEvent(this, _parent , GeotEvent.DELETE_SHAPE));
        _node = null;
        _parent = null;
        _listener.clear();
        _listener = null;
        _rw = null;
    }

    protected abstract JDialog createEditor();

    @Override
    public void setEditorVisible(boolean visible){
        if (visible) {
            // Opening only builds the dialog once. A second open while it is shown does nothing.
            if (_editor != null)
                return;

            _editor = createEditor();
            if (_editor == null)
                return;

            _editor.setVisible(visible);
        }
        else {
            if (_editor == null)
                return;

            _editor.setVisible(visible);
            _editor.dispose();
            // Cleared so the next open builds a fresh dialog through createEditor().
            _editor = null;
        }

    }

}
