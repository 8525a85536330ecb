/*
 * Top-level window of the postp application: the constructor validates the licence, sets the icon
 * and listens to its own resize events. createApp builds the app and the frame, restoring saved
 * geometry or else using 1000×730, centred. A resize passes the frame size to the view and resizes
 * the optional background panels. Closing saves through saveAsExit before the superclass runs, and
 * dispose releases the app first.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

public class postpFrame extends DocumentFrame implements ComponentListener {
	public postpApp app;
	
	public postpFrame(postpApp app) {
		super(app);
		this.app = app;
		LicenseMgr.validateLicense();
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
		if ( iconImage != null ) {
			setIconImage(iconImage.getImage());
		}
		addComponentListener(this);
	}
	
	
	public static postpFrame createApp(String projectName) {
		postpApp app = new postpApp(projectName);
		postpFrame frame = new postpFrame(app);
		if (!FileNameManager.setWindowParmeters(frame, "POSTPFrame")) {

			frame.setSize(1000, 730);
			WindowUtil.showCentered(frame, 0, -10);
		}
		return frame;
	}
	
	public void dispose() {
		postpApp app = (postpApp) getApp();
		if (app != null) {
			app.dispose();
		}
		super.dispose();
	}
	public void windowIsClosing() {
		app.saveAsExit();
		super.windowIsClosing();
	}
	
	public void componentResized(ComponentEvent e) {
		Dimension d = getSize();
		app.view.setPlotSize(d.getWidth(), d.getHeight());
		
		if(app.view.bkpanel!=null) {
			// Panels get the frame size minus fixed margins, e.g. a 1000×730 frame gives 670×610
			// here and 340×490 for the right panel.
			app.view.bkpanel.resizePaint(getWidth()-330, getHeight()-120);
		}
		
		if(app.view.bkpanelR!=null) {
		    app.view.bkpanelR.resizePaint(getWidth()-660, getHeight()-240);
		}
	}

	public void componentHidden(ComponentEvent e) {}

	public void componentMoved(ComponentEvent e) {}

	public void componentShown(ComponentEvent e) {}

}
