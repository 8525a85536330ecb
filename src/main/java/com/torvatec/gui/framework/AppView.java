/*
 * Holds an optional status bar plus menu and toolbar arrays for a view panel; subclasses fill the
 * arrays through the protected setters, and dispose only drops the three references.
 */
package com.torvatec.gui.framework;

import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * A simple, generic application view.
 */
public class AppView extends JPanel {

	private StatusBar statusBar;
	private JMenu[] menus;
	private JPanel[] toolBars;

	public AppView() {
		init(null);
	}

	public AppView(StatusBar statusBar) {
		init(statusBar);
	}

	/**
	 * Dispose of resources associated with the view.
	 */
	public void dispose() {
		statusBar = null;
		menus = null;
		toolBars = null;
	}

	public JMenu[] getMenus() {
		return menus;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public JPanel[] getToolBars() {
		return toolBars;
	}

	/**
	 * Both constructors route through here; the no-argument form leaves the status bar null.
	 */
	private void init(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	protected void setMenus(JMenu[] menus) {
		this.menus = menus;
	}

	protected void setToolBars(JPanel[] toolBars) {
		this.toolBars = toolBars;
	}
}
