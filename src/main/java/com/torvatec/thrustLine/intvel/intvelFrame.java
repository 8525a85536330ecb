package com.torvatec.thrustLine.intvel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;

/**
 * This class is the main frame. It listens to various window actions in order
 * to perform some updating operations on the window. The main content in this
 * frame is the view of the application. It displays model in a plot view and
 * select different operations lf(less of interest). 
 * 
 */
public class intvelFrame extends DocumentFrame implements ComponentListener {

	public intvelApp app;

	/**
	 * Class constructor.
	 */
	public intvelFrame(final intvelApp iapp) {
		super(iapp);
		this.app = iapp;
		// validate license
		LicenseMgr.validateLicense();
		// set icon image
		ImageIcon iconImage = Preferences
				.getResourceImageIcon("tomoplus.icon.gridModelApp");
		if (iconImage != null) {
			this.setIconImage(iconImage.getImage());
		}
		// listen to view panel's resizing
		addComponentListener(this);
	}

	/**
	 * factory method to create a pair of frame-document
	 */
	public static intvelFrame createApp() {
		intvelApp app = new intvelApp();
		intvelFrame frame = new intvelFrame(app);
		// window panel setup
		if (!FileNameManager.setWindowParmeters(frame, "INTVELFrame")) {
			frame.setSize(1000, 700);
			WindowUtil.showCentered(frame);
		}
		return frame;
	}

	public void dispose() {
		intvelApp app = (intvelApp)getApp();
		// The app is disposed before the frame itself.
		if (app != null) {
			app.dispose();
		}
		super.dispose();
	}

	/**
	 * What to do when closing window
	 */
	public void windowIsClosing() {
		// The app exits before the superclass handles the close.
		app.exit();
		super.windowIsClosing();
	}

	/**
	 * responding action when the main window is resizing
	 */
	public void componentResized(final ComponentEvent e) {
		// resize plot views
		Dimension d = this.getSize();
		this.app.view.setPlotSize(d.getWidth(), d.getHeight());
		// The background panel, when present, is sized 10 pixels narrower and 120 shorter than the
		// frame; 1000 x 700 gives 990 x 580.
		if(app.view.bkpanel!= null){
			app.view.bkpanel.resizePaint(getWidth()-10, getHeight()-120);
		}
		
	}

	public void componentHidden(final ComponentEvent e) {
	}

	public void componentMoved(final ComponentEvent e) {
	}

	public void componentShown(final ComponentEvent e) {
	}

}
