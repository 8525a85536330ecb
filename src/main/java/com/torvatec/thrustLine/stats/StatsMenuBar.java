/*
 * Builds a Swing menu bar with File, View, Options and Help menus, each item forwarding its click
 * to one callback of the Listener given to the constructor, so the bar holds no application state
 * of its own. The constructor builds every menu at once, with the View and Options menus disabled
 * and the SEGY save and horizon items of File disabled. A caller later calls onMenus, which
 * enables every top-level menu and every File item; nothing in this class disables them again.
 */
package com.torvatec.thrustLine.stats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StatsMenuBar extends JMenuBar {
	/**
	 * Receiver for every menu action; the anonymous listeners read it only when an item is
	 * clicked, so a null listener fails with a NullPointerException at the first click, not at
	 * construction.
	 */
	private Listener listener;
		
	public StatsMenuBar( Listener listener) {
		super();
		this.listener = listener;
		setMenu();		
	} 

	/**
	 * Adds the menus in the order File, View, Options, Help; onMenus takes File from index 0, so
	 * no menu may be inserted before it.
	 */
	private void setMenu() {
		JMenu file = new JMenu("File");
		JMenuItem open1File = new JMenuItem("Open Statics File");
		ActionListener l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.open1();
			}
		};
		open1File.addActionListener(l);
		file.add(open1File);

		JMenuItem open2File = new JMenuItem("Open Residual Plot");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.open2();
			}
		};
		open2File.addActionListener(l);
		file.add(open2File);
		file.addSeparator();
		
		JMenuItem openFile = new JMenuItem("Open SEGY");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.openProject();
			}
		};
		openFile.addActionListener(l);
		file.add(openFile);

		JMenuItem saveFile = new JMenuItem("Save SEGY");
		// Starts disabled until onMenus runs, while the three Open items and Exit stay enabled so
		// that data can be loaded first.
		saveFile.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveProject();
			}
		};
		saveFile.addActionListener(l);
		file.add(saveFile);

		JMenuItem saveFile2 = new JMenuItem("Save SEGY As");
		saveFile2.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveAsProject();
			}
		};
		saveFile2.addActionListener(l);
		file.add(saveFile2);
		file.addSeparator();
		
		JMenuItem loadLayerMenu = new JMenuItem("Load Horizons");
		loadLayerMenu.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.loadLayer();
			}
		};
		loadLayerMenu.addActionListener(l);
		file.add(loadLayerMenu);
		
		
		JMenuItem saveLayerMenu = new JMenuItem("Save Horizons");
		saveLayerMenu.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveLayer();
			}
		};
		saveLayerMenu.addActionListener(l);
		file.add(saveLayerMenu);

		JMenuItem saveLayerMenu2 = new JMenuItem("Save Horizons As");
		saveLayerMenu2.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveAsLayer();
			}
		};
		saveLayerMenu2.addActionListener(l);
		file.add(saveLayerMenu2);
		
		file.addSeparator();
		JMenuItem closeFile = new JMenuItem("Exit");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.exit();
			}
		};
		closeFile.addActionListener(l);
		file.add(closeFile);
		add(file);
			
		JMenu view = new JMenu("View");		
		// The menu as a whole is disabled rather than its items, so enabling the menu in onMenus
		// is enough to reach Trace Control, Line Color and Line Thickness.
		view.setEnabled(false);
		JMenuItem viewSegyItem = new JMenuItem("Trace Control");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceControl();
			}
		};
		viewSegyItem.addActionListener(l);
		view.add(viewSegyItem);
		
		view.addSeparator();
		JMenuItem lineColorItem = new JMenuItem("Line Color");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineColor();
			}
		};
		lineColorItem.addActionListener(l);
		view.add(lineColorItem);
		
		JMenuItem lineThicknessItem = new JMenuItem("Line Thickness");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineThickness();
			}
		};
		lineThicknessItem.addActionListener(l);
		view.add(lineThicknessItem);
		add(view);
	
		JMenu option = new JMenu("Options");
		// Disabled as a whole like View, so its five items need no separate enabling.
		option.setEnabled(false);
		JMenuItem restoreItem = new JMenuItem("Restore Segy Data");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.restoreSegy();
			}
		};
		restoreItem.addActionListener(l); 
		option.add(restoreItem);
		
		option.addSeparator();
		JMenuItem deleteLayerItem = new JMenuItem("Delete All Horizons");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.deleteAllLayer();
			}
		};
		deleteLayerItem.addActionListener(l); 
		option.add(deleteLayerItem);
		
		option.addSeparator();
		JMenuItem lineSmoothPointItem = new JMenuItem("Line Smooth Points");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineSmoothPoint();
			}
		};
		lineSmoothPointItem.addActionListener(l); 
		option.add(lineSmoothPointItem);
		
		JMenuItem modelSmoothPointItem = new JMenuItem("Trace Smooth Points");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.modelSmoothPoint();
			}
		};
		modelSmoothPointItem.addActionListener(l); 
		option.add(modelSmoothPointItem);
		
		JMenuItem windowWidthItem = new JMenuItem("Trace Window Width");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.windowWidth();
			}
		};
		windowWidthItem.addActionListener(l);
		option.add(windowWidthItem);
		
		add(option);

		JMenu help = new JMenu("Help");
		JMenuItem helpManualItem = new JMenuItem("STATS Manual");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.helpManual();
			}
		};
		helpManualItem.addActionListener(l); 
		help.add(helpManualItem);
		add(help);
	}
	
	/**
	 * Enables all top-level menus, then every item under File, including the five items disabled
	 * in setMenu.
	 */
	public void onMenus() {
	    int n = getMenuCount();
        for (int i = 0; i < n; i++) {
           JMenu menu = getMenu(i);
           // getMenu gives null for a component that is not a JMenu, and instanceof is false for
           // null, so such entries are skipped.
           if (menu instanceof JMenu) 
              menu.setEnabled(true);
        }
		JMenu menu = getMenu(0);
		n = menu.getItemCount();
		for (int i = 0; i < n; i++) {
	      JMenuItem menuItem = menu.getItem(i);
	      // getItem gives null for separators, e.g. index 2 after the two Open items, and the
	      // instanceof test skips them.
	      if (menuItem instanceof JMenuItem) 
	         menuItem.setEnabled(true);
		}
	 }
	
	/**
	 * One callback per menu item, each called with no arguments from an actionPerformed handler on
	 * the Swing event thread.
	 */
	public interface Listener {
		public void open1();
		public void open2();
		public void openProject();
		public void saveProject();
		public void saveAsProject();
		public void loadLayer();
	    public void saveLayer();
	    public void saveAsLayer();
		public void exit();
		
		public void traceControl();
		public void lineColor();
		public void lineThickness();
	    
		public void restoreSegy();
		public void deleteAllLayer();
		public void lineSmoothPoint();
		public void modelSmoothPoint();
        public void windowWidth();
        
        public void helpManual();
	 }
	
}
