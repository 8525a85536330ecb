/*
 * Wraps an AWT key event from a Java 3D canvas, keeping its id and canvas and forwarding modifier,
 * key and consume queries to the wrapped event.
 */
package com.quavilio.v3d.event;

import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.media.j3d.Canvas3D;

public class v3dKeyEvent extends EventObject
{
	private int id;
	private Canvas3D v3d_canvas;
	private KeyEvent key_event;
	
	public v3dKeyEvent(KeyEvent e)
	{
		super(e.getComponent());
		id = e.getID();
		// The source component must be a Canvas3D, otherwise this cast throws ClassCastException.
		v3d_canvas = (Canvas3D)e.getComponent();
		key_event = e;
	}
	
	public Canvas3D getCanvas()
	{
		return v3d_canvas;
	}
	
	/**
	 * Consumes the wrapped AWT event itself, so AWT sees the consumption too.
	 */
	public void consume()
	{
		key_event.consume();
	}
	
	public boolean isConsumed()
	{
		return key_event.isConsumed();
	}
	
	public int getID()
	{
		return id;
	}
	
	public boolean isMetaDown()
	{
		return key_event.isMetaDown();
	}
	
	public boolean isAltDown()
	{
		return key_event.isAltDown();
	}
	
	public boolean isShiftDown()
	{
		return key_event.isShiftDown();
	}
	
	public boolean isControlDown()
	{
		return key_event.isControlDown();
	}
	
	public int getKeyCode()
	{
		return key_event.getKeyCode();
	}
	
	public char getKeyChar()
	{
		return key_event.getKeyChar();
	}
	
	public int getModifiers()
	{
		return key_event.getModifiers();
	}
}
