package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dKeyEvent;
import com.quavilio.v3d.v3dView;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.media.j3d.Canvas3D;

/**
 * This class dispatches Java3d's <code>KeyEvent<\code> to  <code>interactive 3d<\code>
 * <code>EventTool<\code>. It contains information about key event, like which key was hit, what event it was etc.
 * 
 * <P>
 * <code>keyTyped<\code> event occurs when the user hits a unicode key; 
 * <p>
 * <code>keyPressed<\code> event occurs when the user hits any key, 
 * whether it is unicode or non-unicode. This event contains the
 * virtual key value for that key;
 * <p>
 * <code>keyReleased<\code>occurs when the user releases any key, whether 
 * it is unicode or non-unicode. This event contains the
 * virtual key value for that key.
 * 
 * @see v3dKeyTool
 * @see v3dKeyEvent
 * @see v3dEventTool
 * @see v3dEventDispatcher
 * @see v3dView#addKeyTool
 */
public class v3dKeyEventDispatcher implements KeyListener, v3dEventDispatcher {
    /**
     * internal store the v3dCanvas object already attatched to <code>KeyDispatcher<\code>
     */
    Canvas3D _objCanvas3D;
    /**
     * every canvas currently attached to this dispatcher
     */
    private ArrayList _objCanvases = new ArrayList();
    /**
     * a store <code>MouseListener<\code> which can deactivate current <code>KeyToolEvent<\code>
     * when <code>MouseTool<\code> is currently active
     *  
     */
    MouseListener ml;
    /**
     * a list store <code>KeyEvent<\code> which can be triggered by <code>KeyTool<\code> object
     */
    private ArrayList _objEventTools = new ArrayList();

    /**
     * Release allocated memory
     */
    public void dispose() {
        // The key listener is removed from every attached canvas; ml only from the last one.
        for (int i = 0; i < _objCanvases.size(); i++) {
            ((Canvas3D) _objCanvases.get(i)).removeKeyListener(this);
        }
        _objCanvases.clear();
        if (_objCanvas3D != null) {
            if (ml != null) {
                _objCanvas3D.removeMouseListener(ml);
                _objCanvas3D.removeKeyListener(this);
                ml = null;
            }
            _objCanvas3D = null;
        }
        // After dispose the tool list is null, so addEventTool, removeEventTool and every key
        // handler must not be called on this instance again.
        if (_objEventTools != null) {
            if (_objEventTools.size() >= 1) {
                _objEventTools.clear();
            }
            _objEventTools = null;
        }
    }

    /**
     * Attaches a view to the <code>KeyEventDispatcher<\code> so that 
     * <code>KeyEventDispatcher<\code> can dispatches the <code>KeyEvent<\code> 
     * which occurs in the view to a call to its event tool objects.
     * 
     */
    public void attachView(v3dView v) {
        if (v == null)
            return;
        // Every attached canvas is kept for dispose; _objCanvas3D holds the last one.
        _objCanvas3D = v.getCanvas3D();
        _objCanvases.add(_objCanvas3D);
        _objCanvas3D.addKeyListener(this);
    }

    /**
     * Removes a view from the <code>KeyEventDispatcher<\code> so that 
     * <code>KeyEventDispatcher<\code> don't handle  <code>KeyEvent<\code> 
     * occurred in the view to a call to its event tool objects any more.
     * 
     */
    public void detachView(v3dView v) {
        // _objCanvas3D is not cleared here. Removing a listener that is no longer registered has
        // no effect in AWT, so a later dispose is harmless.
        if (v != null)
            v.getCanvas3D().removeKeyListener(this);
    }

    /**
     * Adding a tool enables it. Duplicates are kept, so a tool added twice gets every event twice.
     * remove drops only the first occurrence.
     */
    public void addEventTool(v3dEventTool tool) {
        _objEventTools.add(tool);
        tool.setEnabled(true);
    }

    public void removeEventTool(v3dEventTool tool) {
        _objEventTools.remove(tool);

    }

    /**
     * Every registered tool is cast to v3dKeyTool, so registering any other v3dEventTool makes
     * dispatch throw ClassCastException. Tools run in registration order and share one wrapper.
     */
    public void keyTyped(KeyEvent e) {
        //change a java.awt KeyEvent to v3dKeyEvent
        v3dKeyEvent eventwrapper = new v3dKeyEvent(e);

        //distribute the key event to  KeyTools
        for (int i = 0; i < _objEventTools.size(); i++) {
            ((v3dKeyTool) _objEventTools.get(i)).keyTyped(eventwrapper);
        }

    }

    public void keyPressed(KeyEvent e) {
        // Same dispatch order and cast rule as keyTyped.
        v3dKeyEvent eventwrapper = new v3dKeyEvent(e);
        //distribute the key event to  KeyTools
        for (int i = 0; i < _objEventTools.size(); i++) {
            ((v3dKeyTool) _objEventTools.get(i)).keyPressed(eventwrapper);
        }
    }

    public void keyReleased(KeyEvent e) {
        // Same dispatch order and cast rule as keyTyped.
        v3dKeyEvent eventwrapper = new v3dKeyEvent(e);
        //distribute the key event to  KeyTools
        for (int i = 0; i < _objEventTools.size(); i++) {
            ((v3dKeyTool) _objEventTools.get(i)).keyReleased(eventwrapper);
        }
    }
}
