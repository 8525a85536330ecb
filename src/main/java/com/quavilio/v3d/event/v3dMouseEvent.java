/*
 * Wraps an AWT mouse event from a Java 3D canvas, copying its id, position and canvas and
 * translating the AWT modifiers into a compact bit mask of its own.
 */
package com.quavilio.v3d.event;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.media.j3d.Canvas3D;

public class v3dMouseEvent extends EventObject
{
	private int id;
	private int x;
	private int y;
	private Canvas3D v3d_canvas;
	private MouseEvent mouse_event;
	private int event_mask = 0;	
	
	public v3dMouseEvent(MouseEvent e)
	{
		super(e.getComponent());
		id = e.getID();
		// The source component must be a Canvas3D, otherwise this cast throws ClassCastException.
		v3d_canvas = (Canvas3D)e.getComponent();
		x = e.getX();
		y = e.getY();
		this.mouse_event = e;

		int modifiers = e.getModifiers();
		
		// translate AWT modifier bits into this event's own mask bits
		if( (modifiers & MouseEvent.BUTTON1_MASK) > 0)
			event_mask |= 1;
		// Button 2 sets bit 2 and also 0x10, the bit Control sets, so button 2 with Shift gives 2
		// | 0x10 | 8 = 0x1A.
		if( (modifiers & MouseEvent.BUTTON2_MASK) > 0)
			event_mask |= (2 | 0x10);
		if( (modifiers & MouseEvent.BUTTON3_MASK) > 0)
			event_mask |= 4;
		if( (modifiers & MouseEvent.SHIFT_MASK) > 0)
			event_mask |= 8;
		if( (modifiers & MouseEvent.CTRL_MASK) > 0)
			event_mask |= 0x10;
		if( (modifiers & MouseEvent.ALT_MASK) > 0)
			event_mask |= 0x20;
	}

	public void consume()
	{
		mouse_event.consume();
	}
	
	public boolean isConsumed()
	{
		return mouse_event.isConsumed();
	}
		
	public Point getPoint()
	{
		synchronized(this)
		{
			return new Point(x, y);
		}
	}
	
	public int getX()
	{
		return x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public int getID()
	{
		return id;
	}
	
	public Canvas3D getCanvas()
	{
		return v3d_canvas;
	}
	
	/**
	 * Bits are 1, 2 and 4 for buttons 1 to 3, 8 for Shift, 0x10 for Control or button 2, and 0x20
	 * for Alt; e.g. button 1 with Alt returns 0x21.
	 */
	public int getEventModifiers()
	{
		return event_mask;
		
	}

	public int getClickCount()
	{
		return mouse_event.getClickCount();
	}

}
