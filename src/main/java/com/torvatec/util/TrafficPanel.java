/*
 * Paints a small blinking light: run, on its own thread, toggles index between 0 and 1 every 500
 * ms and repaints until stop is called.
 */
package com.torvatec.util;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class TrafficPanel extends JPanel implements Runnable
{
	private Color[] color = { Color.green.darker(), 
			Color.cyan, Color.red };
	private int index = 0;
	private volatile boolean stop = false;
	
	public void run()
	{		
		while(!stop) {
			// red sets index to 2, which this toggle leaves alone, so the light stays steadily
			// red.
			if(index == 0) index = 1;
			else if(index == 1) index = 0;
			repaint();
			try { Thread.sleep(500); } catch(Exception e) { }
		}		
	}
	public void paint(Graphics g)
	{
		g.clearRect(0,0,25,25);
		g.setColor(color[index]);
		g.fillOval(8, 8, 12, 12);		
	}
	public void red() { index = 2; }
	public void flash() { index = 0; }
	public void stop() { stop = true; }
}
