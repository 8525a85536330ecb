package com.torvatec.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**A class show an image on JPanel background*/
public class BackgroundPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private int w;
	private int h;
	private Image image;
	
	
	public BackgroundPanel(int width, int height)
	{
		w = width;
		h = height;
		
		setPreferredSize(new Dimension(w, h));
		
		// waitForAll blocks until the image has loaded, so the first paint draws it whole; an
		// interruption is ignored.
		ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.background");
		image = icon.getImage();
		MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try
        {
            tracker.waitForAll();
        }
        catch (Exception e)
        {
        	/* empty */
        }
		
	}
	
	public BackgroundPanel(int width, int height, String backImage)
	{
		w = width;
		h = height;
		
		setPreferredSize(new Dimension(w, h));
		
		ImageIcon icon = Preferences.getResourceImageIcon(backImage);
		image = icon.getImage();
		MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try
        {
            tracker.waitForAll();
        }
        catch (Exception e)
        {
        	/* empty */
        }
	}
	
	public void paintComponent(Graphics g)
    {
        // Clears the panel to its background (paint then adds border and children), fills a w×h
        // block centred in the panel and draws the image over it: panel 400×300 with w=200, h=100
        // starts at (100,100).
        super.paintComponent(g);
        g.fillRect((getWidth()-w)/2, (getHeight()-h)/2, w, h);
        if(image != null)
        	g.drawImage(image, (getWidth()-w)/2, (getHeight()-h)/2, w, h, this);
    }
	
	public void resizePaint(int newWidth, int newHeight)
	{
		// The smaller ratio is used so the aspect ratio is kept. For w=200, h=100 resized to
		// 300×300: ratios 1.5 and 3, result 300×150. Each call scales the current, already
		// truncated size.
		double ratex = newWidth/(double)w;
		double ratey = newHeight/(double)h;
		if(ratex < ratey)
		{	
			ratey = ratex;
			w = (int)(ratex*w);
			h = (int)(ratey*h);
		}
		else
		{
			ratex = ratey;
			w = (int)(ratex*w);
			h = (int)(ratey*h);
		}
		
		setPreferredSize(new Dimension(w, h));
		
		repaint();
	}
	
	/**
	 * Changes only the drawn size; the Swing preferred size stays as it was.
	 */
	public void setPreferredSize(int w, int h)
	{
		this.w = w;
		this.h = h;
		
		repaint();
	}
}
