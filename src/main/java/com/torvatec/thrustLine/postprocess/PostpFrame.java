/*
 * A document window wrapping a PostpApp. Construction validates the license, sets the icon and
 * registers the frame as its own component listener. createApp restores saved window geometry and
 * otherwise uses a centred 1000x730 frame. Closing calls the app's saveAsExit before the base
 * close, and dispose releases the app before the frame. Resize events pass the frame size to the
 * view and resize both background panels.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

public class PostpFrame extends DocumentFrame implements ComponentListener {
	
	public PostpApp app;
	
	public PostpFrame(PostpApp app) {
		super(app);
		this.app = app;

        LicenseMgr.validateLicense();
        
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
	    if (iconImage != null) {
	    	setIconImage(iconImage.getImage());
	    }
	    
    	addComponentListener(this);
	}
	
	public static PostpFrame createApp() {
		PostpApp app = new PostpApp();
		PostpFrame frame = new PostpFrame(app);
		
        // A false result means no saved geometry was applied, so the fixed size and centring below
        // are used.
        boolean ok = FileNameManager.setWindowParmeters(frame, "POSTPFrame");
        
		if(!ok) {
			frame.setSize(1000, 730);
	        WindowUtil.showCentered(frame, 0, -10);
		}
		return frame;
	}
	
	public void dispose() {
		PostpApp postpApp = (PostpApp)getApp();
		if(postpApp!=null) postpApp.dispose();
		super.dispose();
	}
	
	public void windowIsClosing() {
		
		app.saveAsExit();
		
		super.windowIsClosing();
	}
	
	public void componentHidden(ComponentEvent e) {
	}

    public void componentMoved(ComponentEvent e) {
	}

    public void componentShown(ComponentEvent e) {
	}

    public void componentResized(ComponentEvent e) {
    	Dimension d = getSize();
    	app.view.setPlotSize(d.getWidth(), d.getHeight());
    	
    	if(app.view.bkpanel!=null) {
    		// The panels shrink by fixed margins; a 1000x730 frame gives 670x610 here and 340x490
    		// for the right panel.
    		app.view.bkpanel.resizePaint(getWidth()-330, getHeight()-120);
    	}
    	
    	if(app.view.bkpanelR!=null) {
    		app.view.bkpanelR.resizePaint(getWidth()-660, getHeight()-240);
    	}
	}
}
