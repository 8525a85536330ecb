/*
 * Routes mouse and mouse-motion events from Java3D canvases to registered mouse tools. attachView
 * hooks this dispatcher onto a view's canvas and records that canvas. Each AWT event is wrapped
 * once in a v3dMouseEvent and passed to every tool in the order the tools were added. While a
 * direct listener is set through setMouseListener, it gets the raw events instead and the tools
 * get none. dispose unhooks every recorded canvas, disposes every tool and sets the tool list to
 * null, so it must be the last call.
 */
package com.quavilio.v3d.tool;

import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.v3dView;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.media.j3d.Canvas3D;

/**
 * This class dispatches Java3d's <code>MouseEvent<\code> to <code>mouse objects</em>.
 * evaluating the concrete tool's execution.
 */
public class v3dMouseEventDispatcher implements MouseListener,
	MouseMotionListener, v3dEventDispatcher {
    /**
     * internal store the v3dCanvas object already attatched to MouseDispatcher
     */
    private Canvas3D _objCanvas3D;
    /**
     * every canvas currently attached to this dispatcher
     */
    private ArrayList _objCanvases = new ArrayList();
    /**
     * a list store mouse object which can be triggered by mouse event
     */
    private ArrayList _objEventTools = new ArrayList();
    /**
     * a store MouseListener which can deactivate current MouseToolEvent
     * when MouseTool is currently active
     *  
     */
    private MouseActionListener _directListener;

    /**
     * A null view is ignored. Attaching the same view twice records its canvas twice.
     */
    public void attachView(v3dView v) {
	if (v == null)
	    return;
	// Every attached canvas is kept for dispose; _objCanvas3D holds the last one.
	_objCanvas3D = v.getCanvas3D();
	_objCanvases.add(_objCanvas3D);
	_objCanvas3D.addMouseListener(this);
	_objCanvas3D.addMouseMotionListener(this);
    }

    /**
     * detachView remove the view from Dispatcher
     */
    public void detachView(v3dView v) {
	if (v == null)
	    return;
	v.getCanvas3D().removeMouseListener(this);
	v.getCanvas3D().removeMouseMotionListener(this);
	// Only the first matching entry is removed, so a canvas attached twice stays recorded once.
	_objCanvases.remove(v.getCanvas3D());
    }

    /**
     * There is no duplicate check, so a tool added twice gets each event twice. Each dispatch
     * method casts every entry to v3dMouseTool, so any other tool type throws ClassCastException
     * there.
     */
    public void addEventTool(v3dEventTool tool) {
	_objEventTools.add(tool);
    }

    public void removeEventTool(v3dEventTool tool) {
	_objEventTools.remove(tool);

    }

    /*
     * The following methods of v3dMouseEventDispatcher implement the
     * event-to-tool mapping. 
     */

    public void mouseClicked(MouseEvent e) {
	// A set direct listener takes over: the event goes only to it, and the return keeps every tool
	// from seeing it.
	if (_directListener != null) {
	    _directListener.mouseClicked(e);
	    return;
	}
	v3dMouseEvent eventwrapper = new v3dMouseEvent(e);
	for (int i = 0; i < _objEventTools.size(); i++) {
	    ((v3dMouseTool) _objEventTools.get(i)).mouseClicked(eventwrapper);
	}
    }

    /**
     * Enter and exit events reach only the direct listener. Tools never get them from this
     * dispatcher.
     */
    public void mouseEntered(MouseEvent e) {
	if (_directListener != null)
	    _directListener.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
	if (_directListener != null)
	    _directListener.mouseExited(e);
    }

    public void mousePressed(MouseEvent e) {
	if (_directListener != null) {
	    _directListener.mousePressed(e);
	    return;
	}
	// One wrapper object is shared by all tools for this event.
	v3dMouseEvent eventwrapper = new v3dMouseEvent(e);
	for (int i = 0; i < _objEventTools.size(); i++) {
	    ((v3dMouseTool) _objEventTools.get(i)).mousePressed(eventwrapper);
	}
    }

    public void mouseReleased(MouseEvent e) {
	if (_directListener != null) {
	    _directListener.mouseReleased(e);
	    return;
	}
	v3dMouseEvent eventwrapper = new v3dMouseEvent(e);
	for (int i = 0; i < _objEventTools.size(); i++) {
	    ((v3dMouseTool) _objEventTools.get(i)).mouseReleased(eventwrapper);
	}
    }

    public void mouseMoved(MouseEvent e) {
	if (_directListener != null) {
	    _directListener.mouseMoved(e);
	    return;
	}
	v3dMouseEvent eventwrapper = new v3dMouseEvent(e);
	for (int i = 0; i < _objEventTools.size(); i++) {
	    ((v3dMouseTool) _objEventTools.get(i)).mouseMoved(eventwrapper);
	}
    }

    public void mouseDragged(MouseEvent e) {
	if (_directListener != null) {
	    _directListener.mouseDragged(e);
	    return;
	}
	v3dMouseEvent eventwrapper = new v3dMouseEvent(e);
	for (int i = 0; i < _objEventTools.size(); i++) {
	    ((v3dMouseTool) _objEventTools.get(i)).mouseDragged(eventwrapper);
	}
    }

    public void dispose() {
	for (int i = 0; i < _objCanvases.size(); i++) {
	    Canvas3D c = (Canvas3D) _objCanvases.get(i);
	    c.removeMouseListener(this);
	    c.removeMouseMotionListener(this);
	}
	_objCanvases.clear();
	if (_objCanvas3D != null) {
	    _objCanvas3D.removeMouseListener(this);
	    _objCanvas3D.removeMouseMotionListener(this);
	    _objCanvas3D = null;
	}
	if (_objEventTools != null) {
	    if (_objEventTools.size() >= 1) {
		// Tools are disposed in list order while the list's monitor is held. The list is then
		// cleared and dropped.
		synchronized (_objEventTools) {
		    for (int i = 0; i < _objEventTools.size(); i++) {
			v3dEventTool target = (v3dEventTool) _objEventTools
				.get(i);
			target.dispose();
		    }
		}
		_objEventTools.clear();
	    }
	    _objEventTools = null;
	}
    }

    /**
     * Passing null sends events to the registered tools again.
     */
    public void setMouseListener(MouseActionListener listener) {
	_directListener = listener;
    }
}
