/*
 * Builds a fixed set of menus and menu items once, in init, and exposes each as a public field so
 * the owner can attach listeners and place the menus in a menu bar. Some entries start disabled,
 * and onMenuItem switches them on in a single call.
 */
package com.torvatec.tomoplus.traveltime;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class AppPlotMenu {
    public JMenu geomInfoMenu;
    public JMenuItem datainfoItem;
    public JMenuItem sortdataItem;
    public JMenuItem minSRspacingItem;
    public JMenuItem geometryrangeItem;
    
    public JMenu dataSelectionMenu; 
    public JMenuItem interpolatetimeItem;
    public JMenuItem mergetimefileItem;
    public JMenuItem cuttimeItem;
	public JMenuItem removeshotItem;
	public JMenuItem selectpartialcoordinateItem;
	public JMenuItem selectpartialoffsetItem;
	public JMenuItem decimateSRItem;
	public JMenuItem createreceivergatherItem;
	public JMenuItem createreciprocaltimeItem;
    public JMenuItem reduceTT2FDItem;
    
    public JMenu dataQCMenu; 
    public JMenuItem reciprocalerrorItem;
    public JMenuItem shifttriggertimeItem;
    public JMenuItem overlaytraveltimeItem;
    public JMenuItem shotRMSmisfitItem;
    public JMenuItem applystaticsItem;
    public JMenuItem measuremoveoutvelocityItem; 

    public JMenu delayTimeMenu;
    public JMenuItem pickrefractionItem;
	public JMenuItem autopickingItem;
	public JMenuItem create2dmodelItem;

    public JMenu optionMenu;
    public JMenuItem viewModelItem;
    public JMenuItem gridLineItem;
	public JMenuItem autoIntervalItem;
    public JMenuItem smoothPoints;

    public JMenu viewMenu;

    /**
     * Every field is assigned in init, so all of them are non-null once the constructor returns.
     */
    public AppPlotMenu() {
        init();
    }

    private void init() {
        viewMenu = new JMenu("View");
        viewMenu.setEnabled(true);

        // Items appear in each menu in the order of the add calls, which is the order of these
        // statements.
        geomInfoMenu = new JMenu("Geom Info");
	    datainfoItem = new JMenuItem("Data Information");
		geomInfoMenu.add(datainfoItem);
	    sortdataItem = new JMenuItem("Sort Data");
		geomInfoMenu.add(sortdataItem);
	    minSRspacingItem = new JMenuItem("Minimum S/R Spacing");
		geomInfoMenu.add(minSRspacingItem);
	    geometryrangeItem = new JMenuItem("Geometry Range");
		geomInfoMenu.add(geometryrangeItem);

		dataSelectionMenu = new JMenu("Data Selection");
		interpolatetimeItem = new JMenuItem("Interpolate Data");
		mergetimefileItem = new JMenuItem("Merge Traveltime Files");
		dataSelectionMenu.add(mergetimefileItem);
		cuttimeItem = new JMenuItem("Limit Traveltime Range");
		dataSelectionMenu.add(cuttimeItem );
		removeshotItem = new JMenuItem("Remove Shots");
		dataSelectionMenu.add(removeshotItem);
		selectpartialcoordinateItem = new JMenuItem("Limit Geometry Range");
		dataSelectionMenu.add(selectpartialcoordinateItem);
		selectpartialoffsetItem = new JMenuItem("Limit Offset Range");
		dataSelectionMenu.add(selectpartialoffsetItem);
		decimateSRItem  = new JMenuItem("Decimate Shot/Receiver");
		dataSelectionMenu.add(decimateSRItem);
		createreceivergatherItem = new JMenuItem("Create Receiver-Gather Traveltimes");
		dataSelectionMenu.add(createreceivergatherItem);
		createreciprocaltimeItem = new JMenuItem("Create Reciprocal Times");
		dataSelectionMenu.add(createreciprocaltimeItem);
        reduceTT2FDItem = new JMenuItem("Reduce Traveltimes to Floating Datum");
		dataSelectionMenu.add(reduceTT2FDItem);
		
		dataQCMenu = new JMenu("Data QC");
        reciprocalerrorItem = new JMenuItem("Calculate Reciprocal Errors");
        shifttriggertimeItem = new JMenuItem("Shift Trigger Time");
        dataQCMenu.add(shifttriggertimeItem);
        overlaytraveltimeItem = new JMenuItem("Overlay Traveltimes");
        // Overlay Traveltimes and Shot RMS Misfit start disabled, as do the whole Delay Time and
        // Options menus below; onMenuItem is the only shown code that enables them.
        overlaytraveltimeItem.setEnabled(false);
        dataQCMenu.add(overlaytraveltimeItem);
        shotRMSmisfitItem = new JMenuItem("Shot RMS Misfit");
        shotRMSmisfitItem.setEnabled(false);
        dataQCMenu.add(shotRMSmisfitItem);
        applystaticsItem = new JMenuItem("Apply Statics");
        dataQCMenu.add(applystaticsItem);
        measuremoveoutvelocityItem = new JMenuItem("Measure Moveout Velocity");

        delayTimeMenu = new JMenu("Delay Time");
        // A disabled JMenu cannot be opened, so its items need no setEnabled call of their own.
        delayTimeMenu.setEnabled(false);
        pickrefractionItem = new JMenuItem("Pick Refractions");
        delayTimeMenu.add(pickrefractionItem);
		autopickingItem	= new JMenuItem("Auto Picking");
        delayTimeMenu.add(autopickingItem);
		create2dmodelItem = new JMenuItem("Create 2D Model");
        delayTimeMenu.add(create2dmodelItem);
        
        optionMenu = new JMenu("Options");
        optionMenu.setEnabled(false);
        viewModelItem = new JMenuItem("Display Initial Model");
        optionMenu.add(viewModelItem);
        gridLineItem = new JMenuItem("Grid Line");
        optionMenu.add(gridLineItem);
		autoIntervalItem = new JMenuItem("Movie Time Interval");
        optionMenu.add(autoIntervalItem);
        smoothPoints  = new JMenuItem("Line Smooth Points");
        optionMenu.add(smoothPoints);

    }

    /**
     * Enables the entries that init created disabled; it only ever sets enabled to true, so
     * calling it more than once changes nothing further. It also sets Limit Geometry Range, which
     * init leaves enabled.
     */
    public void onMenuItem() {
        selectpartialcoordinateItem.setEnabled(true);
        shotRMSmisfitItem.setEnabled(true);
        overlaytraveltimeItem.setEnabled(true);
        delayTimeMenu.setEnabled(true);
        optionMenu.setEnabled(true);
    }

}
