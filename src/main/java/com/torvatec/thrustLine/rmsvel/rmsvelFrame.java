/*
 * Main window for the RMSVEL application. The constructor links itself to rmsvelApp, validates the
 * license, sets the icon and registers a global key dispatcher. That dispatcher forwards left and
 * right arrow presses and releases to the app's view. Window resizes are passed on to the view's
 * plot size and background panel. dispose unregisters the dispatcher before disposing the app.
 */
package com.torvatec.thrustLine.rmsvel;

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

public class rmsvelFrame extends DocumentFrame implements ComponentListener {
	public rmsvelApp app;
	
	/** Keyboard Dispatcher - Key를 감지하기 위함. */
	private KeyEventDispatcher keyEventDispatcher;

	public rmsvelFrame(rmsvelApp app) {
		super(app);
		// app 초기화
		this.app = app;
		this.app.theFrame = this;
		
		LicenseMgr.validateLicense();
		
		final ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon." + "timepickerApp");
	    if (iconImage != null) setIconImage(iconImage.getImage());
	    
	    addComponentListener(this);

	    keyEventDispatcher = new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent ke) {
				// Returning false lets every key event continue to normal delivery after the arrow
				// keys are handled here.
				if (ke.getKeyCode() == KeyEvent.VK_LEFT || ke.getKeyCode() == KeyEvent.VK_RIGHT)
					keyFunction(ke.getKeyCode(), ke.paramString());
				return false;
			}
	    };

		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    manager.addKeyEventDispatcher(keyEventDispatcher);
	}	
	
	/** Key가 Pressed 되었는지 여부를 확정한다. */
	private boolean keyDown = false;

	/**
	 * Document 전체 View에서 발생된 Key Event를 사용하기 위함.
	 * @param keyCode KeyEvent
	 * @param keyText Key Pressed 또는 Released를 확인하기 위한 문자열
	 */
	private void keyFunction(final int keyCode, final String keyText) {
		// Ignores keys while another window has focus, except the release of a held key.
		if (!isFocused() && !keyDown) return;
		
		// keyDown makes only the first press of a held key reach the view, so auto-repeat presses
		// are ignored until release.
		if (!keyDown && keyText.contains("KEY_PRESSED")) {
			keyDown = true;
			app.view.keyPressed(keyCode);
		} else if (keyText.contains("KEY_RELEASED")) {
			keyDown = false;
			// A key release is passed to the view as a mouse release with no event.
			app.view.mouseReleased(null);
		}
	}

	static public rmsvelFrame createApp(String labelText) {
		rmsvelApp app = new rmsvelApp(labelText);
		
		rmsvelFrame frame = new rmsvelFrame(app);
		// Falls back to 1200×730, centered, when no saved window geometry is found.
		if(FileNameManager.setWindowParmeters(frame, "RMSVELFrame") == false) {
			frame.setSize(1200, 730);
			WindowUtil.showCentered(frame, 0, -10);
		}
		
		return frame;
	}

	/* (non-Javadoc)
	 * @see java.awt.Window#dispose()
	 */
	public void dispose() {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	    // The dispatcher is registered with the global focus manager, so it must be removed here
	    // or it keeps receiving events.
	    manager.removeKeyEventDispatcher(keyEventDispatcher);

		if (app != null) app.dispose();

		super.dispose();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	

	@Override
	public void windowIsClosing() {
		super.windowIsClosing();
	}

	@Override
	public void componentHidden(ComponentEvent e) { }

	@Override
	public void componentMoved(ComponentEvent e) { }

	@Override
	public void componentResized(ComponentEvent e) {
		Dimension d = getSize();
		// Resizes the plot to the whole frame; the background panel is given 10 pixels less width
		// and 120 pixels less height.
		app.view.setPlotSize(d.getWidth(), d.getHeight());
		
		if (app.view.bkpanel != null) app.view.bkpanel.resizePaint(getWidth()-10, getHeight()-120);
	}

	@Override
	public void componentShown(ComponentEvent e) { }

}
