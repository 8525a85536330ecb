/*
 * Window for the statics application. createApp builds the StaticsApp and this frame and links
 * them both ways, and closing or disposing the frame passes on to the app first. showRight and
 * showLeft place the frame relative to the screen centre and show it.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.AppFrame;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class StaticsFrame extends AppFrame {
	
	public StaticsApp app;

public StaticsFrame(StaticsApp app) 
{		
	super(app);
	
	this.app = app;
	
	init();
}

public static StaticsFrame createApp(Frame parent)
{
	StaticsApp app = new StaticsApp("Statics");
	StaticsFrame d = new StaticsFrame(app);
	app.setFrame(d);

	return d;
}

public void dispose()
{
	StaticsApp app = (StaticsApp)getApp();
	if (app != null) {
		app.dispose();
	}

	super.dispose();
}

public void windowIsClosing() 
{
	app.closeFrame();
	super.windowIsClosing();
}

//Set the title, set the icon image
private void init()
{
	setTitle("Statics");

	ImageIcon image = Preferences.getResourceImageIcon("tomoplus.icon.staticsApp");
	if (image != null) setIconImage(image.getImage());

}

//	Show the frame on the right side of the screen
public void showRight() 
{
	Toolkit tk = getToolkit();
	Dimension d = tk.getScreenSize();

	Point l = getLocation();

	Dimension s = getSize();

	Point center = new Point(d.width/2, d.height/2);
	l.x = center.x - s.width/6;
	l.y = center.y - s.height/2;
	setLocation(l);
	setVisible(true);
} 

/**
 * Puts the frame's right edge at the screen centre; the same example gives 360,340.
 */
public void showLeft() 
{
	Toolkit tk = getToolkit();
	Dimension d = tk.getScreenSize();

	Point l = getLocation();

	Dimension s = getSize();
	Point center = new Point(d.width/2, d.height/2);
	l.x = center.x - s.width;
	l.y = center.y - s.height/2;
	setLocation(l);
	setVisible(true);
} 

}
