/*
 * Swing main window of the model builder. Its constructor registers it as app.frame and, on each
 * resize, passes the window size to the view's plot. main sets the preference home, loads a native
 * library, and calls the private createApp, which picks the OS name and look-and-feel, builds the
 * exiting main frame and creates the FileNameManager. The public createApp(String) builds a
 * non-exiting frame for a named project. On closing, the app is asked to save first, and only the
 * main frame stops the JVM.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.DemoMetalTheme;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

public class ModelBuilderFrame extends DocumentFrame implements ComponentListener {
	public ModelBuilderApp app;
	
	private boolean ismain = false;
	
	public ModelBuilderFrame(ModelBuilderApp app, boolean ismain) {
		super(app);
 	    this.app = app;
 	    this.ismain = ismain;
	    // register this frame to the app 
		app.frame = this;
		
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
		if (iconImage != null) {
			setIconImage( iconImage.getImage());
		}
		
		// add component listener
		addComponentListener(this);
	}

	public static ModelBuilderFrame createApp( String projectName ) {
		ModelBuilderApp app = new ModelBuilderApp(projectName);
		
		// create the main frame of the application
		ModelBuilderFrame frame = new ModelBuilderFrame(app, false);
		
		// Saved window geometry is used when setWindowParmeters returns true; otherwise a fixed
		// size is chosen by OS and the window is centered.
		if (!FileNameManager.setWindowParmeters(frame, "VelmodModelBuilderFrame")) {
			if ((FileNameManager.osName).equalsIgnoreCase("window"))
				frame.setSize(1000, 730);
			else
				frame.setSize(1120, 780);

			WindowUtil.showCentered(frame, 0, -10);
		}

		return frame;
	}

	private static void createApp() {
		
		String osname = System.getProperty( "os.name").toLowerCase();
		
		// The first matching name wins; if none matches, osName keeps its previous value.
		if ( osname.indexOf("window") >= 0 ) FileNameManager.osName = "window";
		else if ( osname.indexOf("linux") >= 0 ) FileNameManager.osName = "linux";
		else if ( osname.indexOf("unix") >= 0 ) FileNameManager.osName = "unix";
		else if ( osname.indexOf("sunos") >= 0 ) FileNameManager.osName = "sunos";

		// These tests compare the whole lowercased os.name, so a name such as "windows 10" matches
		// neither branch and falls to the system look and feel.
		if ( osname.equalsIgnoreCase("linux") || osname.equalsIgnoreCase("unix")) {
			MetalTheme selectedTheme = new DemoMetalTheme();
			MetalLookAndFeel.setCurrentTheme(selectedTheme);
			try {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} catch (Exception e){
				System.err.println("UIManager.setLookAndFeel " + e.toString());
			}
		}
		else if ( osname.equalsIgnoreCase("window")) {
			try {
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception err) {
				System.err.println("Warning: Failed to set native look and feel.");
			}
		} else 	{
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception err) {
				System.err.println("Warning: Failed to set native look and feel.");
			} 
		} 

		ModelBuilderApp app = new ModelBuilderApp(null);
		
		// create the main frame of the application
		ModelBuilderFrame frame = new ModelBuilderFrame(app, true);
				
		// Per-user settings directory under the home folder, handed to FileNameManager before the
		// window geometry is looked up.
		String path = System.getProperty("user.home") + "/.torvatec/VelmodModelBuilder/";
		new FileNameManager(frame, path);

		if (!FileNameManager.setWindowParmeters(frame, "VelmodModelBuilderFrame")) {
			if ((FileNameManager.osName).equalsIgnoreCase("window"))
				frame.setSize(1000, 730);
			else
				frame.setSize(1120, 780);

			WindowUtil.showCentered(frame, 0, -10);
		}
	}
	/**
	 * Disposes the app before the frame itself.
	 */
	public void dispose() {
		ModelBuilderApp app = (ModelBuilderApp)getApp();
		if ( app != null ) {
			app.dispose();
		}
		super.dispose();
	}
	
	 protected void finalize() throws Throwable 
	 {
	     super.finalize();
	 }
	 
	 /**
	  * Order matters: the save prompt runs while the frame is still open, then the framework
	  * close, then a possible exit.
	  */
	 public void windowIsClosing() {
			app.IsSaveFile();
			super.windowIsClosing();
			exitPREP();
	 }
	 
	 public void exitPREP() 
	 {
		 // Frames made by createApp(String) pass false, so closing them leaves the JVM running.
		 if ( ismain ) System.exit(0);
	 }
	 
	public void componentResized(ComponentEvent e) {
		Dimension d = getSize();
		if ( this.app != null && this.app.view != null && this.app.view.splot != null) 			
		{
			// getSize includes the window decorations, so the plot is given the full outer frame
			// size.
			this.app.view.splot.setPlotSize( (int)d.getWidth(), (int)d.getHeight());
		}
	}
	
	public void componentMoved(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
	public void componentHidden(ComponentEvent e) {}

	public static void main(String[] args) {
		// The first argument replaces the preference home, with a slash appended.
		if (args.length >= 1)
			Preferences.PREF_HOME = args[0] + "/";
	   
		// System.loadLibrary throws UnsatisfiedLinkError if the library is not found, and then no
		// window is created.
		System.loadLibrary("TomoPlusLibC");
		ModelBuilderFrame.createApp();
	}
}
