package com.torvatec.gui.framework;

import com.torvatec.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * A simple, generic app which just handles events.
 * 
 *         An App can have:
 *         <ul>
 *         <li>File menu items
 *         <li>Additional menus that appear <i>after</i> the default File menu
 *         </ul>
 */

public class App {

	/**
	 * App listener.
	 */
	public interface AppListener {
		/**
		 * exit() calls this for each registered listener, in the order they were added.
		 */
		abstract void appIsExiting(App app);
	}

	private String name;
	private AppControlPanel controlPanel;
	private Vector appListeners;
	private AppView appView;
	private StatusBar statusBar;
	private JPanel[] toolBars;
	private JMenuItem[] fileMenuItems;
	private JMenu[] menus; // any other app menus appear after the default
							// File menu
	private Vector userMenus; // userMenu may be added to File
	private Vector userMenuItems;
	private JMenu recentFileMenus;

	public App() {
		init(null, null);
	}

	public App(String name) {
		init(name, null);
	}

	/**
	 * Add a listener to this app.
	 */
	public void addAppListener(AppListener appListener) {
		appListeners.addElement(appListener);
	}

	/**
	 * Release resources associated with this App, including its listeners.
	 */
	public void dispose() {
		// Listeners are cleared, so exit() after dispose() notifies no one; addAppListener must
		// not be called after this.
		name = null;
		statusBar = null;
		controlPanel = null;
		toolBars = null;
		fileMenuItems = null;
		menus = null;
		appView = null;

		if (appListeners != null) {
			appListeners.removeAllElements();
			appListeners = null;
		}
	}

	/**
	 * Fire event for an exitting an application, invoke okToExit() first!
	 */
	public void exit() {
		// Does not call okToExit() itself; callers such as AppFrame.exit() check it first.
		if (appListeners != null) {
			Enumeration e = appListeners.elements();
			while (e.hasMoreElements()) {
				AppListener appListener = (AppListener) e.nextElement();
				Debug.printMessage("App calling AppListener.appIsExiting.");
				appListener.appIsExiting(this);
			}
		}
	}

	/** Get the application's control panel. */
	public AppControlPanel getControlPanel() {
		return controlPanel;
	}

	/** Get the view provided by this application. */
	public AppView getAppView() {
		return appView;
	}

	/** Get the menu items for the File menu. */
	public JMenuItem[] getFileMenuItems() {
		return fileMenuItems;
	}

	/** Get the App's menus. */
	public JMenu[] getMenus() {
		return menus;
	}

	/** Get the name of this app. */
	public String getName() {
		return name;
	}

	/** Get the application's status bar. May be null. */
	public StatusBar getStatusBar() {
		return statusBar;
	}

	/** Get the toolbar panels. May be null. */
	public JPanel[] getToolBars() {
		return toolBars;
	}

	/**
	 * Initialize this App with the given name. The view listener is not used.
	 */
	private void init(String name, AppListener viewListener) {
		this.name = name;

		// Every constructor goes through init, since this is where the listener list is created.
		appListeners = new Vector(5);
	}

	/**
	 * Override to provide a check if it is OK to exit. Default implementation
	 * returns true.
	 * 
	 * @return True if it is OK to exit.
	 */
	public boolean okToExit() {
		return true;
	}

	/** Set the application view. */
	protected void setAppView(AppView view) {
		appView = view;
	}

	/** Set the control panel in this app. */
	public void setControlPanel(AppControlPanel controlPanel) {
		this.controlPanel = controlPanel;
	}

	/** Set the menu items associated with the File menu. */
	public void setFileMenuItems(JMenuItem[] menuItems) {
		fileMenuItems = menuItems;
	}

	/** Set the menu items associated with the File menu. */
	public void setFileMenuItems(MenuItem[] menuItems) {
		// Copies into a new JMenuItem array. The separated flag of each MenuItem is not used here,
		// and a null entry stays null, which AppFrame turns into a separator.
		fileMenuItems = new JMenuItem[menuItems.length];
		for (int i = 0; i < fileMenuItems.length; i++) {
			fileMenuItems[i] = menuItems[i];
		}
	}

	/** Set the application's menus. */
	protected void setMenus(JMenu[] menus) {
		this.menus = menus;
	}

	/** Set the name of this app. */
	public void setName(String name) {
		this.name = name;
	}

	/** Set the application's toolbars. */
	protected void setToolBars(JPanel[] toolBars) {
		this.toolBars = toolBars;
	}

	/** Set the application's status bar. */
	protected void setStatusBar(StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	public Vector getUserFileMenu() {
		return userMenus;
	}

	public void setUserFileMenu(JMenu menu) {
		// Each call appends another menu rather than replacing the list.
		if (this.userMenus == null) {
			this.userMenus = new Vector();
		}

		this.userMenus.add(menu);
	}

	public Vector getUserMenuItems() {
		return userMenuItems;
	}

	public void setUserMenuItems(JMenuItem menu) {
		// Items are appended in call order, and AppFrame adds them to File in that order.
		if (this.userMenuItems == null) {
			this.userMenuItems = new Vector();
		}

		this.userMenuItems.add(menu);
	}

	public JMenu getRecentFileMenu() {
		return recentFileMenus;
	}

	public void setRecentFileMenu(JMenu menu) {
		this.recentFileMenus = menu;
	}

}
