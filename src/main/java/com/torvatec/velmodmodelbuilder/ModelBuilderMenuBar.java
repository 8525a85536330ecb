/*
 * Builds the model builder's menus and maps each selection to a callback on the owner's Listener.
 * The constructor creates the file items and the View, Options, Information and Help menus,
 * attaches one shared action listener to every real item, then disables the mode-dependent
 * entries. The onoffMenus family switches entries on and off for each kind of data loaded. The
 * specific variants first call onoffMenus and then override single items, so that order has to
 * stay.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.framework.MenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ModelBuilderMenuBar {
	
	/**
	 * App Menus 
	 * 		Menu Items
	 */
	MenuItem[] fileMenuItems;
    private MenuItem newSegyMenuItem;
    private MenuItem openSegyMenuItem;
    private MenuItem openSegy2MenuItem;
    private MenuItem openPointsMenuItem;
    private MenuItem openModelMenuItem;
 
    private MenuItem loadLineMenuItem;
    private MenuItem saveLineMenuItem;
    private MenuItem saveLineAsMenuItem;

    private JMenuItem traceEditorMenuItem;
    private JMenuItem lineColorMenuItem;
	private JMenuItem lineThicknessMenuItem;
	private MenuItem deleteAllStrandsMenuItem;
	private JMenuItem lineSmoothPointsItem;
	private JMenuItem trackerParametersItem;

	private MenuItem segyHeaderViewMenuItem;
	private MenuItem segyInfoMenuItem;
	private MenuItem lineInfoMenuItem;
 
	private MenuItem helpManualMenuItem;
	
	/**
	 * App Menus
	 */
	JMenu[] menus;
	private JMenu infoMenu;
	
	/**
	 * Owner that receives every menu action; set once in the constructor.
	 */
	private Listener listener;
	
	/**
	 * The constructor 
	 * @param listener : receives the menu actions
	 */
	public ModelBuilderMenuBar(Listener listener) {
		this.listener = listener;
	    createFileMenuItems();
	    createAppMenus();
	    addActionListener();
	    // Starts with line handling and the View, Options and Information menus disabled until
	    // data is opened.
	    onoffMenus(false);
	}
	
	private void createFileMenuItems() {
		// Eleven slots: New at 0, the two picking opens at 2 and 3, the two view-only opens at 5
		// and 6, and load, save and save-as at 8 to 10; nulls at 1, 4 and 7 mark separators.
		// onoffMenus relies on this index order.
		fileMenuItems = new MenuItem[11];
		int i=0;
	
	    newSegyMenuItem =new MenuItem("Build Volume SEGY");        
        fileMenuItems[i++] = newSegyMenuItem;

        fileMenuItems[i++] = null;
        openSegyMenuItem =new MenuItem("Open Volume COG SEGY");
        fileMenuItems[i++] = openSegyMenuItem;
        openPointsMenuItem =new MenuItem("Open Reflection Points");
        fileMenuItems[i++] = openPointsMenuItem;
 
        fileMenuItems[i++] = null;
        openSegy2MenuItem =new MenuItem("View Volume CSG SEGY");
        fileMenuItems[i++] = openSegy2MenuItem;
        openModelMenuItem =new MenuItem("View Tomo Model");
        fileMenuItems[i++] = openModelMenuItem;
        
        fileMenuItems[i++] = null;
        loadLineMenuItem =new MenuItem("Load Picked Lines");
        fileMenuItems[i++] = loadLineMenuItem;
        saveLineMenuItem =new MenuItem("Save Picked Lines");
        fileMenuItems[i++] = saveLineMenuItem;
        saveLineAsMenuItem =new MenuItem("Save Picked Line As");
        fileMenuItems[i++] = saveLineAsMenuItem;
	}
	
	private void createAppMenus() {
		// Exactly four menus with Help last; the enable loops stop before the last entry so Help
		// stays usable.
		menus = new JMenu[4];
		int i=0;
		
		JMenu viewMenu = new JMenu("View");
        menus[i++] = viewMenu;
        traceEditorMenuItem = new JMenuItem("SEGY Control");
        viewMenu.add(traceEditorMenuItem);
        viewMenu.addSeparator();
        lineColorMenuItem = new JMenuItem("Line Color");
        viewMenu.add(lineColorMenuItem);
        lineThicknessMenuItem = new JMenuItem("Line Thickness");
        viewMenu.add(lineThicknessMenuItem);

        JMenu optionMenu = new JMenu("Options");
        menus[i++] = optionMenu;
        deleteAllStrandsMenuItem = new MenuItem("Delete All Lines");
        optionMenu.add(deleteAllStrandsMenuItem);
        lineSmoothPointsItem = new JMenuItem("Line Smooth Points");
        optionMenu.add(lineSmoothPointsItem);
        trackerParametersItem = new JMenuItem("Tracker Parameters");
        optionMenu.add(trackerParametersItem);
        
        infoMenu = new JMenu("Information");
        menus[i++] = infoMenu;
        segyHeaderViewMenuItem = new MenuItem("SEGY Header Viewer");
        infoMenu.add(segyHeaderViewMenuItem);
        infoMenu.addSeparator();
        segyInfoMenuItem = new MenuItem("SEGY Information");
        infoMenu.add(segyInfoMenuItem);
        lineInfoMenuItem = new MenuItem("Line Information");
        infoMenu.add(lineInfoMenuItem);
        
        JMenu helpMenu = new JMenu("Help");
        menus[i++] = helpMenu;
        helpManualMenuItem =new MenuItem("Model Builder Manual");
        helpMenu.add(helpManualMenuItem);
	}
	
	private void addActionListener() {
		ButtonActionListener b = new ButtonActionListener();
        
        int n = fileMenuItems.length;
        for(int i=0; i <n; i++) {
        	// Null slots are separators and get no listener.
        	if(fileMenuItems[i]!=null) 
        		fileMenuItems[i].addActionListener(b);
        }

        n = menus.length;
        for(int i=0; i <n; i++) {
        	JMenu menu = menus[i];
        	// JMenu.getItem returns null for separators, so the null check below skips them.
        	int m = menu.getItemCount();
        	for(int j=0; j <m; j++) {
	        	JMenuItem menuItem = menu.getItem(j);
	        	if(menuItem!=null) 
	        		menuItem.addActionListener(b);
        	}
        }
	}
	
    private class ButtonActionListener implements ActionListener {
        public void actionPerformed (ActionEvent event) {
            Object object = event.getSource();
            // Matches the source by identity against each stored item; a source not listed here
            // does nothing.
            if (object == newSegyMenuItem) {
            	listener.newSegy();
            	
            } else if (object == openSegyMenuItem) {
            	listener.openSegy();

            } else if (object == openSegy2MenuItem) {
            	listener.openSegy2();
            	
            } else if (object == openPointsMenuItem) {
            	listener.openPoints();
            	
            } else if (object == openModelMenuItem) {
            	listener.openModel();

            } else if (object == loadLineMenuItem) {
            	listener.loadLines();
            	
            } else if (object == saveLineMenuItem) {
            	listener.saveLines();
            	
            } else if (object == saveLineAsMenuItem) {
            	listener.saveLinesAs();
            	
            } else if (object == traceEditorMenuItem) {
            	listener.traceEditor();
            	
            } else if (object == lineColorMenuItem) {
            	listener.changeLineColor();
                
            } else if (object == lineThicknessMenuItem) {
            	listener.changeLineThickness();

            } else if (object == deleteAllStrandsMenuItem) {
            	listener.deleteAllLayer();
            	
            } else if (object == lineSmoothPointsItem) {
            	listener.lineSmoothPoints();
            	
            } else if (object == trackerParametersItem) {
            	listener.trackerParameters();

            } else if (object == segyHeaderViewMenuItem) {
            	listener.segyheaderView();
               	
            } else if (object == segyInfoMenuItem) {
            	listener.segyInformation();
            	
            } else if (object == lineInfoMenuItem) {
            	listener.lineInformation();

            } else if (object == helpManualMenuItem) {
            	listener.help();
            }
        }
    }
    
    
	/**
	 * Implemented by the owner, with one callback per menu item.
	 */
	public interface Listener {
		void newSegy();
		void openSegy();
		void openSegy2();
		void openPoints();
		void openModel();
		void loadLines();
		void saveLines();
		void saveLinesAs();
		void traceEditor();
		void changeLineColor();
		void changeLineThickness();
		void deleteAllLayer();
		void lineSmoothPoints();
		void trackerParameters();
		void segyheaderView();
		void segyInformation();
		void lineInformation();
		void help();
	}
	
	public void onoffMenus(boolean b) {

		int n = fileMenuItems.length;
		// Starts at index 7, so only load, save and save-as are toggled; the new and open items
		// stay enabled.
		for(int i=7; i <n; i++) {
        	if(fileMenuItems[i]!=null) 
        		fileMenuItems[i].setEnabled(b);
        }
		
		n = menus.length;
        // Stops before the last menu, leaving Help always enabled.
        for(int i=0; i <n-1; i++) {
        	int m = menus[i].getItemCount();
        	for(int j=0; j <m; j++) {
	        	JMenuItem menuItem = menus[i].getItem(j);
	        	if(menuItem!=null) 
	        		menuItem.setEnabled(b);
        	}
        	menus[i].setEnabled(b);
        }
	    
        // Restores the label that onoffMenusPoints and onoffMenusTomo change.
        segyInfoMenuItem.setText("SEGY Information");
	}
	
	public void onoffMenusCSG(boolean b) {
		
		// Everything is disabled first so that only the menus and the three SEGY items set below
		// follow b; line, color and option items stay off.
		onoffMenus(false);

		int n = menus.length;
        for(int i=0; i <n-1; i++) {
        	menus[i].setEnabled(b);
        }
        traceEditorMenuItem.setEnabled(b);
        segyHeaderViewMenuItem.setEnabled(b);
        segyInfoMenuItem.setEnabled(b);
	}
	
	public void onoffMenusPoints(boolean b) {

		// Enables every entry first, then switches the View, Options and Information menus to b
		// and turns off the four items that need SEGY data.
		onoffMenus(true);

		int n = menus.length;
        for(int i=0; i <n-1; i++) {
        	menus[i].setEnabled(b);
        }
        traceEditorMenuItem.setEnabled(false); 	
        segyHeaderViewMenuItem.setEnabled(false);
        lineSmoothPointsItem.setEnabled(false);
        trackerParametersItem.setEnabled(false);       
      	
        // Set after onoffMenus, which resets this label.
        segyInfoMenuItem.setText("Reflection Points Information");
	}
	
	public void onoffMenusTomo() {
		// Leaves only the Information menu and its information item active, relabelled for the
		// tomo model; line load and save stay off.
		onoffMenus(false);
		infoMenu.setEnabled(true);
		segyInfoMenuItem.setEnabled(true);
		segyInfoMenuItem.setText("Tomo Model Information");
	}
}
