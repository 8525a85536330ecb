/*
 * Builds one of two Swing menu bar layouts, picked by a constructor flag, each made of File, View,
 * Options and Help menus whose items forward clicks to a Listener callback. Layout 1 has separate
 * CSG and CRG horizon items and a CRG trace control, and passes 1 or 2 to the shared loadLayer and
 * saveAsLayer callbacks to tell them apart. Layout 2 has one horizon set and passes only 1. In
 * both, View, Options and the horizon items start disabled, and onMenus enables every top-level
 * menu and every File item once the caller is ready.
 */
package com.torvatec.thrustLine.stats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StatsMenuBar2 extends JMenuBar {
	/**
	 * Read by each anonymous listener at click time, so a null listener only fails when an item is
	 * used.
	 */
	private Listener listener;
		
	/**
	 * Flag 1 selects setMenu and flag 2 selects setMenu2; any other value leaves the bar with no
	 * menus, and onMenus needs flag 1 or 2 because it reads the File menu at index 0.
	 */
	public StatsMenuBar2( Listener listener, int flag) {
		super();
		this.listener = listener;
		if (flag==1) 
		   setMenu();
		else if (flag ==2 ) 
		   setMenu2();
	} 

	/**
	 * The int given to loadLayer and saveAsLayer is 1 for items labelled CSG and 2 for items
	 * labelled CRG. Layout 2 passes only 1 and never calls traceControl2 or trackerParameters.
	 */
	public interface Listener {
		public void open1();
		public void open2();
		
		public void openProject1();
		public void openProject2();
		
		public void loadSTS();
		public void loadLayer(int flag);
	    public void saveLayer();
	    public void saveAsLayer(int flag);
		public void exit();
		
		public void traceControl1();
		public void traceControl2();
		
		public void lineColor();
		public void lineThickness();
	    
		public void deleteAllLayer();
		public void lineSmoothPoint();
		public void trackerParameters();
		
        public void helpManual();
	 }
	
	/**
	 * Builds layout 1 in the order File, View, Options, Help; File has to stay first for onMenus.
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
		
		JMenuItem openFile = new JMenuItem("Load CSG SEGY");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.openProject1();
			}
		};
		openFile.addActionListener(l);
		JMenuItem openFile2 = new JMenuItem("Load CRG SEGY");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.openProject2();
			}
		};
		openFile2.addActionListener(l);

		JMenuItem loadSTSMenu = new JMenuItem("Load Statics Data");
		loadSTSMenu.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.loadSTS();
			}
		};
		loadSTSMenu.addActionListener(l);
		
		JMenuItem loadLayerMenu = new JMenuItem("Load CSG Horizon");
		loadLayerMenu.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 1 marks the CSG horizon; the CRG item below sends 2 to the same callback.
				listener.loadLayer(1);
			}
		};
		loadLayerMenu.addActionListener(l);
		file.add(loadLayerMenu);
		JMenuItem loadLayerMenu2 = new JMenuItem("Load CRG Horizon");
		loadLayerMenu2.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.loadLayer(2);
			}
		};
		loadLayerMenu2.addActionListener(l);
		file.add(loadLayerMenu2);
		file.addSeparator();
		
		// Takes no flag, unlike the CSG and CRG Save As items that follow it, which pass 1 and 2.
		JMenuItem saveLayerMenu = new JMenuItem("Save Horizons");
		saveLayerMenu.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveLayer();
			}
		};
		saveLayerMenu.addActionListener(l);
		file.add(saveLayerMenu);
		JMenuItem saveLayerMenu2 = new JMenuItem("Save CSG Horizons As");
		saveLayerMenu2.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveAsLayer(1);
			}
		};
		saveLayerMenu2.addActionListener(l);
		file.add(saveLayerMenu2);
		JMenuItem saveLayerMenu3 = new JMenuItem("Save CRG Horizons As");
		saveLayerMenu3.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveAsLayer(2);
			}
		};
		saveLayerMenu3.addActionListener(l);
		file.add(saveLayerMenu3);
		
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
		// Disabled as a whole until onMenus, so both trace control items and the line items need
		// no separate enabling.
		view.setEnabled(false);
		JMenuItem viewSegyItem = new JMenuItem("Trace Control");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceControl1();
			}
		};
		viewSegyItem.addActionListener(l);
		view.add(viewSegyItem);
		JMenuItem viewSegyItem2 = new JMenuItem("CRG Trace Control");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceControl2();
			}
		};
		viewSegyItem2.addActionListener(l);
		view.add(viewSegyItem2);
		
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
		// Options also starts disabled as a whole; its three items are reached once onMenus
		// enables the menu.
		option.setEnabled(false);
		
		JMenuItem deleteLayerItem = new JMenuItem("Delete All Horizons");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.deleteAllLayer();
			}
		};
		deleteLayerItem.addActionListener(l); 
		option.add(deleteLayerItem);
		
		JMenuItem lineSmoothPointItem = new JMenuItem("Line Smooth Points");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineSmoothPoint();
			}
		};
		lineSmoothPointItem.addActionListener(l); 
		option.add(lineSmoothPointItem);
		
		option.addSeparator();
		JMenuItem trackerItem = new JMenuItem("Tracker Parameters");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.trackerParameters();
			}
		};
		trackerItem.addActionListener(l);
		option.add(trackerItem);
		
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
	 * Same pass for either layout: every top-level menu, then every item of File at index 0, which
	 * turns on the disabled horizon items.
	 */
	public void onMenus() {
	    int n = getMenuCount();
        for (int i = 0; i < n; i++) {
           JMenu menu0 = getMenu(i);
           // getMenu gives null for a component that is not a JMenu, and the instanceof test is
           // false for null.
           if (menu0 instanceof JMenu) 
              menu0.setEnabled(true);
        }
		JMenu menu = getMenu(0);
		n = menu.getItemCount();
		for (int i = 0; i < n; i++) {
	      JMenuItem menuItem = menu.getItem(i);
	      // Separators come back from getItem as null and are skipped, e.g. index 2 after the two
	      // Open items.
	      if (menuItem instanceof JMenuItem) 
	         menuItem.setEnabled(true);
		}
	 }
  	
	/**
	 * Builds layout 2 with the same menu order but a single horizon set, a single Trace Control
	 * item and no Tracker Parameters in Options.
	 */
	private void setMenu2() {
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
		
		JMenuItem loadLayerMenu = new JMenuItem("Load Horizon");
		loadLayerMenu.setEnabled(false);
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends 1, the same value as Load CSG Horizon in layout 1, so the listener cannot
				// tell the two apart by this argument.
				listener.loadLayer(1);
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
				// Also passes 1, matching the load item above so that loading and saving use the
				// same horizon set number.
				listener.saveAsLayer(1);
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
		// Starts disabled here too; onMenus enables it together with Options.
		view.setEnabled(false);
		JMenuItem viewSegyItem = new JMenuItem("Trace Control");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.traceControl1();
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
		option.setEnabled(false);
		JMenuItem deleteLayerItem = new JMenuItem("Delete All Horizons");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.deleteAllLayer();
			}
		};
		deleteLayerItem.addActionListener(l); 
		option.add(deleteLayerItem);
		
		JMenuItem lineSmoothPointItem = new JMenuItem("Line Smooth Points");
		l =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.lineSmoothPoint();
			}
		};
		lineSmoothPointItem.addActionListener(l); 
		option.add(lineSmoothPointItem);
		// Options in this layout holds only Delete All Horizons and Line Smooth Points.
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
		// Help is added last, at index 3, and stays enabled from the start in both layouts.
		add(help);
	}
	
}
