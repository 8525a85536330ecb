package com.torvatec.gui.framework;

import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
 * A simple, generic frame.
 */
public class AppFrame extends JFrame implements App.AppListener {
	private App app;
	public JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenuItem exitMenuItem;
	private Cursor cursor;

	/**
	 * With no App, init returns at once, so the frame gets no menu bar, no content and no window
	 * listener.
	 */
	public AppFrame() {
		init(null, false);
	}

	public AppFrame(App app) {
		// app must be non-null here, since its name is read for the title.
		super(app.getName());
		init(app, true);
	}

	public AppFrame(App app, boolean addMenuBar) {
		super(app.getName());
		init(app, addMenuBar);
	}

	public void appIsExiting(App app) {
		setVisible(false);
		dispose();
	}

	/**
	 * The File menu is built in this order: app items, user menus, user items, the recent-files
	 * menu, then Exit. Each group that is present is followed by a separator, and App menus come
	 * after File on the bar.
	 */
	private void createMenuBar() {

		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		// Add any application specific file menu items; a null item becomes a
		// separator.
		JMenuItem[] appMenuItems = app.getFileMenuItems();
		if (appMenuItems != null) {
			int j = appMenuItems.length;
			for (int i = 0; i < j; i++) {

				// A JMenu entry becomes a submenu and a null entry becomes a separator.
				if (appMenuItems[i] instanceof JMenu) {
					fileMenu.add(appMenuItems[i]);
				} else if (appMenuItems[i] == null) {
					fileMenu.addSeparator();
				} else {

					JMenuItem mi = appMenuItems[i];
					if (mi == null)
						fileMenu.addSeparator();

					fileMenu.add(appMenuItems[i]);
				}
			}

			fileMenu.addSeparator();
		}

		// Add the user's application specific file menu items.
		Vector fileMenu2 = app.getUserFileMenu();
		if (fileMenu2 != null) {
			for (int i = 0; i < fileMenu2.size(); i++) {
				JMenu userMenu = (JMenu) fileMenu2.get(i);
				fileMenu.add(userMenu);
			}

			fileMenu.addSeparator();
		}

		Vector userMenuItems = app.getUserMenuItems();
		if (userMenuItems != null) {
			for (int i = 0; i < userMenuItems.size(); i++) {
				JMenuItem userMenu = (JMenuItem) userMenuItems.get(i);
				fileMenu.add(userMenu);
			}
			fileMenu.addSeparator();
		}

		JMenu recentFileMenu = app.getRecentFileMenu();
		if (recentFileMenu != null) {
			fileMenu.add(recentFileMenu);
			fileMenu.addSeparator();
		}

		// Add the rest of the file menu. We do this so that when the
		// user builds his menu, he does not have to worry about
		// adding these standard commands.
		exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.setMnemonic('x');
		// Exit goes through exit(), so okToExit() can still veto it.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		};
		exitMenuItem.addActionListener(l);
		fileMenu.add(exitMenuItem);
		menuBar.add(fileMenu);
		JMenu[] appMenus = app.getMenus();
		if (appMenus != null) {
			for (int i = 0; i < appMenus.length; i++) {
				menuBar.add(appMenus[i]);
			}
		}
	}

	/**
	 * Returns null for a null or empty array, so init then places only the control panel.
	 */
	private JPanel createToolBarPanel() {

		JPanel[] toolBars = app.getToolBars();

		if (toolBars == null)
			return null;
		JPanel toolBarPanel = new JPanel();
		toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		toolBarPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		int barCount = toolBars.length;
		if (barCount == 0)
			return null;
		Box box = Box.createHorizontalBox();
		// Separators go only between bars; for example, three bars give bar, separator, bar,
		// separator, bar.
		for (int i = 0; i < barCount - 1; i++) {
			box.add(toolBars[i]);
			if (barCount > 1) {
				JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
				sep.setForeground(Color.white);
				box.add(sep);
			}
		}
		box.add(toolBars[barCount - 1]);
		toolBarPanel.add(box);
		return toolBarPanel;
	}

	/**
	 * Dispose of resources associated with this frame.
	 */
	public void dispose() {
		// Clearing app makes any later exit() do nothing.
		app = null;
		menuBar = null;
		fileMenu = null;
		exitMenuItem = null;
		cursor = null;
		getContentPane().removeAll();
		super.dispose();
	}

	/**
	 * The frame is hidden and disposed only after okToExit() agrees and the app's listeners have
	 * been told.
	 */
	public void exit() {
		if (app != null) {
			if (app.okToExit()) {
				app.exit();
				setVisible(false);
				dispose();
			}
		}
	}

	/**
	 * Get the application that this is serving as a container for.
	 */
	public App getApp() {
		return app;
	}

	/**
	 * Initialize this frame.
	 */
	private void init(App app, boolean addMenuBar) {
		if (app == null) {
			return;
		}

		this.app = app;

		// createMenuBar() adds the standard file menu items.
		if (addMenuBar) {
			createMenuBar();
		}

		// Create the frame's toolbar panel from the app's toolbar.

		JPanel toolBarPanel = createToolBarPanel();

		// Assemble the components and add them to the content pane.

		AppControlPanel controlPanel = app.getControlPanel();
		// The toolbar and control panel share the NORTH slot. When both exist they are stacked in
		// a two-row grid, toolbar on top.
		if (toolBarPanel != null && controlPanel == null) {
			getContentPane().add(toolBarPanel, BorderLayout.NORTH);
		}
		if (toolBarPanel == null && controlPanel != null) {
			getContentPane().add(controlPanel, BorderLayout.NORTH);
		}
		if (toolBarPanel != null && controlPanel != null) {
			JPanel north = new JPanel(new GridLayout(2, 1));
			north.add(toolBarPanel);
			north.add(controlPanel);
			getContentPane().add(north, BorderLayout.NORTH);
		}
		AppView appView = app.getAppView();
		if (appView != null) {
			getContentPane().add(appView, BorderLayout.CENTER);
		}
		StatusBar statusBar = app.getStatusBar();
		if (statusBar != null) {
			getContentPane().add(statusBar, BorderLayout.SOUTH);
		}

		// Register as a listener at various user actions in this frame.

		WindowListener l1 = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowIsClosing();
			}
		};
		addWindowListener(l1);
	}

	/**
	 * Set the application.
	 */
	public void setApp(App app) {
		this.app = app;
	}

	public void showCentered() {
		WindowUtil.showCentered(this);
	}

	public void showLeftCentered() {
		WindowUtil.showLeftCentered(this);
	}

	public void showTop() {
		WindowUtil.showTop(this);
	}

	private void startWait() {
		try {
			cursor = getCursor();
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} catch (Throwable exc) {
			setCursor(cursor);
		}
	}

	/**
	 * DocumentFrame overrides this to handle unsaved changes before exiting.
	 */
	public void windowIsClosing() {
		exit();
	}
}
