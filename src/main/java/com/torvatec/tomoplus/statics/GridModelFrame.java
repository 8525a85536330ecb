/*
 * Window for a GridModelApp that takes its title and icon from the app and listens to its own
 * component events. On each resize it passes the frame size to the app's view as the plot size.
 * Disposing the frame also disposes the app.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

public class GridModelFrame extends DocumentFrame  implements ComponentListener {

	private GridModelApp app;
	 
	 public GridModelFrame(GridModelApp app) throws Exception	{
		super(app);
		setTitle(app.getTitle());
		
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.gridModelApp");
		if(iconImage != null)
			setIconImage(iconImage.getImage());
		
		this.app=app;
		addComponentListener(this);
	 }	
	
	public void dispose() {
		// The app is fetched from the base class and disposed before the frame itself.
		GridModelApp app=(GridModelApp)getApp();
		if(app != null) app.dispose();
		super.dispose();
		
	}
	
	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}
	
	public void componentShown(ComponentEvent e) {
	}  
	
	public void componentResized(ComponentEvent e) {
		Dimension d = getSize();
		app.view.setPlotSize((float)d.getWidth(),(float)d.getHeight());
	}
}
