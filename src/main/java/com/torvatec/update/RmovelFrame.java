/*
 * Hosts the velocity-update application in a frame. Construction checks the license and exits on
 * failure, then installs a global key dispatcher so that held left/right arrows drive the view's
 * auto plot run. Resizes feed the plot size, closing offers to save, and only the frame built by
 * main ends the process. dispose removes the dispatcher and disposes the app.
 */
package com.torvatec.update;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class RmovelFrame extends  DocumentFrame implements ComponentListener {
	public RmovelApp app;
	private boolean ismain=false;
	private KeyEventDispatcher keyEventDispatcher;


	public RmovelFrame(RmovelApp app, boolean ismain) {
		super(app);
		this.ismain=ismain;
		this.app=app;
		app.theFrame=this;
		try {
			LicenseMgr.validateLicense();
		} catch (Exception e){
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
		if (iconImage != null) setIconImage(iconImage.getImage());
		addComponentListener(this);
		// Registered with the global focus manager, so it sees keys for every window; returning
		// false lets normal delivery continue.
		keyEventDispatcher=new KeyEventDispatcher() { 
			@Override
			public  boolean dispatchKeyEvent(KeyEvent ke) { 
				 if (ke.getKeyCode() == KeyEvent.VK_LEFT ||  ke.getKeyCode() == KeyEvent.VK_RIGHT){
					 keyFunction(ke.getKeyCode(), ke.paramString());
				 }
				        return false;
			} 
		};
		KeyboardFocusManager keyboardFocusManager = 
			      KeyboardFocusManager.getCurrentKeyboardFocusManager(); 
		keyboardFocusManager.addKeyEventDispatcher(keyEventDispatcher); 
	}
	
	private boolean keyDown=false;
	/**
	 * keyDown ensures one start per press and lets the release stop the run even after focus has
	 * left the frame. The event type is read from paramString, which names it.
	 */
	private void keyFunction(int keyCode, String eventText){
		if (isFocused() || keyDown) {
			if (keyDown==false && eventText.contains("KEY_PRESSED") ) {
				keyDown=true;
				app.view.startAutoPlotRun(keyCode);
			} else if (eventText.contains("KEY_RELEASED")) {
				keyDown=false;
				app.view.stopAutoPlotRun();
			}
		}
	}
	
	public static RmovelFrame createApp(String projectName) {
		RmovelApp app =  new RmovelApp(projectName);
		RmovelFrame frame = new RmovelFrame(app, false);

	      // The default size and centering apply only when no saved window settings were restored.
	      if(!FileNameManager.setWindowParmeters(frame,"RMOVELFrame")){
	          frame.setSize(1000,730);
	          WindowUtil.showCentered(frame,0,-10);
	      }
		return frame;
	}
	
	
	@Override
	public void dispose() {
		KeyboardFocusManager keyboardFocusManager = 
			      KeyboardFocusManager.getCurrentKeyboardFocusManager(); 
		// Without removal, the global dispatcher would keep referencing this frame after disposal.
		keyboardFocusManager.removeKeyEventDispatcher(keyEventDispatcher);
		if (app!=null){
			app.dispose();
		}
		super.dispose();
	}
	   
    @Override
    protected void finalize() throws Throwable {

               super.finalize();
    }
	   
	@Override
	public void windowIsClosing(){
		// The save prompt runs before the window closes and before any exit.
		app.IsSaveFile();
		super.windowIsClosing();
		exitPREP();
	}


	
	public void exitPREP(){
		if (ismain) {
			System.exit(0);
			}
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		
	}

	@Override
	public void componentResized(ComponentEvent e) {
	    Dimension d=getSize();
	    app.view.setPlotSize(d.getWidth(), d.getHeight());
	    // The background panel is kept 10 pixels narrower and 120 shorter than the frame.
	    if (app.view.bkpanel!=null) app.view.bkpanel.resizePaint(getWidth()-10, getHeight()-120); 

	}

	@Override
	public void componentShown(ComponentEvent e) {
		
	}
	

	private static void createApp() {
		RmovelApp app =  new RmovelApp(null);
		RmovelFrame frame = new RmovelFrame(app, true);

		String path = System.getProperty("user.home") + "/.torvatec/thrustline/";
		new FileNameManager(frame, path);
	      if(FileNameManager.setWindowParmeters(frame,"RMOVELFrame")==false){
		      if(FileNameManager.osName.equalsIgnoreCase("window")){
		          frame.setSize(1000,730);
		       }else{
		          frame.setSize(1120,780);
		       }
	          WindowUtil.showCentered(frame,0,-10);
	      }
	}


	public static void main(String[] args) {
		// An optional first argument sets the preferences home; the native library must load
		// before the app is created.
		if(args.length >= 1) Preferences.PREF_HOME = (args[0]+"/");
		System.loadLibrary("ThrustLineLibC");
		createApp();
	}

}
