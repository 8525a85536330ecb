package com.torvatec.gui.framework;

import com.torvatec.gui.util.FormPanel;

/**
 * A simple, generic application control panel.
 */

public class AppControlPanel extends FormPanel {
	private App app;

	public AppControlPanel() {
	}

	public AppControlPanel(App app) {
		this.app = app;
	}

	/**
	 * Dispose of resources associated with the control panel.
	 */
	@Override
	public void dispose() {
		// Drops the back reference to the App before the FormPanel cleanup runs.
		app = null;
		super.dispose();
	}

	public App getApp() {
		return app;
	}

	public void setApp(App app) {
		this.app = app;
	}
}
