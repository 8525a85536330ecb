/*
 * Builds the menus of a velocity-model editor and routes each menu click to one callback on a
 * Listener supplied by the caller. The constructor creates the file items and the five application
 * menus, attaches one shared ButtonActionListener, and starts with most items disabled. That
 * listener compares the event source by identity against the stored item fields. For the Colors
 * menu it matches by menu position instead. The onMenuRMSVEL, onMenuVELMOD and onMenuSegy calls
 * then enable items once a model or an image is loaded.
 */
package com.torvatec.velmod;

import com.torvatec.gui.framework.MenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class VelmodMenuBar 
{
	/**
	 * Holds View, Options, Information, Colors and Help in that order; onoffMenus relies on Help
	 * being the last entry so that it is never disabled.
	 */
	JMenu[] menus;
	/**
	 * Holds the file actions in display order, with null entries between groups. Every loop over
	 * it here skips the nulls.
	 */
	MenuItem[] fileMenuItems;
	private MenuItem loadRMSMenuItem;
	private MenuItem loadVELMODMenuItem;
	private MenuItem loadSegyMenuItem;
	private MenuItem loadLineMenuItem;
	private MenuItem saveMenuItem;
	private MenuItem saveAsMenuItem;			
	private MenuItem saveAsSegyMenuItem;
	private MenuItem resizeMenuItem;
	private MenuItem lineMenuItem;
	private MenuItem lineAsMenuItem;
	private MenuItem lineAsLayerMenuItem;
	private MenuItem importGeometryMenuItem;
	private MenuItem importDatumMenuItem;
	private MenuItem importAsciiMenuItem;
	private MenuItem importStrandsMenuItem;
	private MenuItem importHorizonMenuItem;
	private MenuItem loadWellMenuItem;
	private MenuItem loadTraceMenuItem;
	private MenuItem sumVdcubeMenuItem;
	private MenuItem cgmMenuItem;
	private MenuItem printMenuItem;
	private MenuItem utdModelBuilderMenuItem;
	private MenuItem convertMenuItem;
	private JMenuItem traceEditorMenuItem;
	private JMenuItem lineColorMenuItem;
	private JMenuItem lineThicknessMenuItem;
	private JMenuItem lineColorType1MenuItem;
	private JMenuItem lineColorType2MenuItem;
	private JMenuItem colorbarMenuItem;
	JMenuItem gatherPanelMenuItem;
	JMenuItem onOffHorizonPanelMenuItem;
	JMenuItem horizonPanelMenuItem;
	JMenuItem wellvelocityMenuItem;
	JMenuItem traceMenuItem;
	private MenuItem addMenuItem;
	private MenuItem editMenuItem;
	private MenuItem restoreMenuItem;
	private MenuItem deleteAllMenuItem;
	private MenuItem deletePhantomMenuItem;
	private JMenuItem lineSmoothPointsItem;
	private MenuItem smoothpointMenuItem;
	private MenuItem imageinfoMenuItem;
	private MenuItem modelinfoMenuItem;
	private MenuItem segyinfoMenuItem;
	MenuItem gatherinfoMenuItem;
	private MenuItem helpManualMenuItem;
	/**
	 * Kept as a field because the click handler and setColorIndex both find color choices by their
	 * position in this menu.
	 */
	private JMenu colorMenu;
	
	/**
	 * Receives every menu action; the constructor stores it first because the inner
	 * ButtonActionListener reads it on each click.
	 */
	private Listener listener;
	
	/**
	 * The order of these calls matters. Both arrays and colorMenu must exist before listeners are
	 * attached, and onoffMenus(false) must run last so the disabled start state is not
	 * overwritten.
	 */
	public VelmodMenuBar(Listener listener)
	{
		this.listener = listener;
		createFileMenuItems();
		createAppMenus();
		addActionListener();
		onoffMenus(false);
	}
	
	private void createFileMenuItems()
	{
	    // The size must equal the number of slots filled below: 22 items plus 7 null separators,
	    // 29 in all. Adding an entry without growing the array throws
	    // ArrayIndexOutOfBoundsException.
	    fileMenuItems = new MenuItem[29];
	    int i=0;
	    loadRMSMenuItem = new MenuItem( "Open RMS Velocity Field" ); 
	    fileMenuItems[i++] = loadRMSMenuItem;
		loadVELMODMenuItem = new MenuItem( "Open INTVEL Velocity Model" ); 
		fileMenuItems[i++] = loadVELMODMenuItem; 
	    // A null slot acts as a group break. It also keeps indices 0 and 1 as the two "open"
	    // items, which onoffMenus leaves enabled by starting at index 2.
	    fileMenuItems[i++] = null;
	    
	    loadSegyMenuItem = new MenuItem( "Load Migration Image" ); 
		fileMenuItems[i++] = loadSegyMenuItem; 
		loadLineMenuItem = new MenuItem( "Load Horizons" ); 
		fileMenuItems[i++] = loadLineMenuItem; 
		fileMenuItems[i++] = null;
	      
	    saveMenuItem = new MenuItem( "Save Velocity Model" ); 
		fileMenuItems[i++] = saveMenuItem; 
		saveAsMenuItem = new MenuItem( "Save Velocity Model As" ); 
		fileMenuItems[i++] = saveAsMenuItem; 	      
	    saveAsSegyMenuItem = new MenuItem( "Save Velocity Model To SEGY" );	 
		fileMenuItems[i++] = saveAsSegyMenuItem;
	    resizeMenuItem = new MenuItem( "Save Resized Velocity Model" ); 
		fileMenuItems[i++] = resizeMenuItem;
	    fileMenuItems[i++] = null;
	    
	    lineMenuItem = new MenuItem( "Save Horizons" ); 
	    fileMenuItems[i++] = lineMenuItem;
	    lineAsMenuItem = new MenuItem( "Save Horizons As" ); 
		fileMenuItems[i++] = lineAsMenuItem;
		lineAsLayerMenuItem = new MenuItem("Save Horizons As Layer");
		fileMenuItems[i++] = lineAsLayerMenuItem;

	    fileMenuItems[i++] = null;
	    
		importStrandsMenuItem = new MenuItem( "Import RMS Strands File" ); 
		fileMenuItems[i++] = importStrandsMenuItem; 
		importHorizonMenuItem = new MenuItem( "Import Horizon File" ); 
		fileMenuItems[i++] = importHorizonMenuItem;
		importAsciiMenuItem = new MenuItem( "Import ASCII Line File" ); 
		fileMenuItems[i++] = importAsciiMenuItem; 
		importGeometryMenuItem = new MenuItem( "Import Geometry File" ); 
		fileMenuItems[i++] = importGeometryMenuItem; 
		importDatumMenuItem = new MenuItem( "Import Datum File" ); 
		fileMenuItems[i++] = importDatumMenuItem; 
		fileMenuItems[i++] = null;
	    
	    loadWellMenuItem = new MenuItem( "Load Well Velocity File" ); 
		fileMenuItems[i++] = loadWellMenuItem; 	      

	    loadTraceMenuItem = new MenuItem( "Load SEGY Trace File" ); 
		fileMenuItems[i++] = loadTraceMenuItem; 
		fileMenuItems[i++] = null;
		
		utdModelBuilderMenuItem = new MenuItem( "Tomo Model Builder" ); 
		fileMenuItems[i++] = utdModelBuilderMenuItem; 			
		sumVdcubeMenuItem = new MenuItem( "Merge VDCUBE Files" ); 
		fileMenuItems[i++] = sumVdcubeMenuItem;
		fileMenuItems[i++] = null;
		
		cgmMenuItem = new MenuItem( "Export to CGM File" ); 
		fileMenuItems[i++] = cgmMenuItem; 			     	 
	    printMenuItem = new MenuItem( "Print"); 
	    fileMenuItems[i++] = printMenuItem;
	}
	
	private void createAppMenus()
	{
		// Five slots, one per top-level menu. Help must be filled last because onoffMenus skips
		// only the final entry.
		menus = new JMenu[5];
		int i = 0;
			
		JMenu viewMenu = new JMenu ("View");
		menus[i++] = viewMenu;
		
		JMenu optionMenu = new JMenu("Options");
		menus[i++] = optionMenu;

		JMenu infoMenu = new JMenu("Information");
		menus[i++] = infoMenu;
		
		colorMenu = new JMenu("Colors");
		// The color items are built here, before addActionListener walks this menu, so they
		// receive the shared listener like every other item.
		createColorMenu(colorMenu);
		menus[i++] = colorMenu;
		
		JMenu helpMenu = new JMenu ("Help");
		menus[i++] = helpMenu;
		
		// These View items are created after their menu, and the loop in addActionListener later
		// finds them by position through getItem.
		traceEditorMenuItem = new JMenuItem("Migration Image Control");
		viewMenu.add(traceEditorMenuItem);
		viewMenu.addSeparator();
		lineColorMenuItem = new JMenuItem("Line Color");
		viewMenu.add(lineColorMenuItem);
		lineThicknessMenuItem = new JMenuItem("Line Thickness");
		viewMenu.add(lineThicknessMenuItem);
		viewMenu.addSeparator();
		lineColorType1MenuItem = new JMenuItem("Color Horizons");
		viewMenu.add(lineColorType1MenuItem);
		lineColorType2MenuItem = new JMenuItem("Monochrome Horizons");
		viewMenu.add(lineColorType2MenuItem);
		viewMenu.addSeparator();		
		horizonPanelMenuItem = new JMenuItem ("Horizon Panel Edit");
		viewMenu.add(horizonPanelMenuItem);	
		wellvelocityMenuItem = new JMenuItem ("Well Velocity Edit");
		viewMenu.add(wellvelocityMenuItem);
		traceMenuItem = new JMenuItem ("SEGY Trace Edit");
		viewMenu.add(traceMenuItem);
		viewMenu.addSeparator();
		colorbarMenuItem = new JMenuItem("On / Off ColorBar");
		viewMenu.add(colorbarMenuItem);
		onOffHorizonPanelMenuItem = new JMenuItem ("On / Off Horizon Panel");
		viewMenu.add(onOffHorizonPanelMenuItem);	
		gatherPanelMenuItem = new JMenuItem ("On / Off Gather Panel");
		viewMenu.add(gatherPanelMenuItem);	
		
		// Unlike the View items, the Options and Information entries are MenuItem objects. They
		// are reached for listener attachment only through the menu walk in addActionListener, not
		// through fileMenuItems.
		restoreMenuItem = new MenuItem("Restore Velocity Model");
		optionMenu.add(restoreMenuItem);
		convertMenuItem = new MenuItem("Convert Interval Velocity to RMS");
		optionMenu.add(convertMenuItem);
		addMenuItem = new MenuItem("Add/Subtract/Merge Model Files");
		optionMenu.add(addMenuItem);
		editMenuItem = new MenuItem("Edit Velocity Model");
		optionMenu.add(editMenuItem);
		optionMenu.addSeparator();
		deleteAllMenuItem = new MenuItem("Delete All Horizons");
		optionMenu.add(deleteAllMenuItem);
		deletePhantomMenuItem = new MenuItem("Delete All Phantom Lines");
		optionMenu.add(deletePhantomMenuItem);
		optionMenu.addSeparator();
		lineSmoothPointsItem = new JMenuItem("Line Smooth Points");
		optionMenu.add(lineSmoothPointsItem);
		smoothpointMenuItem = new MenuItem("Model Smooth Points");
		optionMenu.add(smoothpointMenuItem);
		
		segyinfoMenuItem = new MenuItem("SEGY Header Information");
		infoMenu.add(segyinfoMenuItem);
		infoMenu.addSeparator();
		modelinfoMenuItem = new MenuItem ("Velocity Model Information");
		infoMenu.add(modelinfoMenuItem);
		imageinfoMenuItem = new MenuItem ("Migration Image Information");
		infoMenu.add(imageinfoMenuItem);
		gatherinfoMenuItem = new MenuItem ("Gather Information");
		infoMenu.add(gatherinfoMenuItem);
	    
	    helpManualMenuItem = new MenuItem ("VELMOD Manual");
	    helpMenu.add(helpManualMenuItem);
	}
	
	/**
	 * The seven radio items occupy positions 0 to 6, the separator position 7, and "ColorBar
	 * Range" position 8. The click handler and setColorIndex both depend on exactly this order.
	 */
	private void createColorMenu(JMenu colorMenu)
	{
		JRadioButtonMenuItem jcColorRainbow = new JRadioButtonMenuItem("Rainbow BP");
		colorMenu.add(jcColorRainbow);
		JRadioButtonMenuItem colorRainbowC = new JRadioButtonMenuItem("Rainbow BR");
		colorMenu.add(colorRainbowC);
		JRadioButtonMenuItem colorRainbow = new JRadioButtonMenuItem("Rainbow PR");
		colorMenu.add(colorRainbow);
		JRadioButtonMenuItem colorFantasy = new JRadioButtonMenuItem("Fantasy");
		colorMenu.add(colorFantasy);
		JRadioButtonMenuItem colorSeismic = new JRadioButtonMenuItem("Seismic");
		colorMenu.add(colorSeismic);	
		JRadioButtonMenuItem colorNature = new JRadioButtonMenuItem("Nature");
		colorMenu.add(colorNature);
		JRadioButtonMenuItem colorGray = new JRadioButtonMenuItem("Gray Scale");
		colorMenu.add(colorGray);
		
		// The group keeps at most one color checked. The order of the add calls below does not
		// affect menu positions, which come from the colorMenu.add order above.
		ButtonGroup colorGroup = new ButtonGroup();
		colorGroup.add(colorRainbow);
		colorGroup.add(jcColorRainbow);
		colorGroup.add(colorRainbowC);
		colorGroup.add(colorFantasy);
		colorGroup.add(colorSeismic);	
		colorGroup.add(colorNature);
		colorGroup.add(colorGray);

		// Position 2 ("Rainbow PR") starts checked, matching color index 0 in the handler's
		// mapping.
		colorRainbow.setSelected(true);
		
		colorMenu.addSeparator();	
		// No field refers to this item, so the handler recognizes it only as the entry at position
		// 8 of colorMenu.
		JMenuItem colorRangeMenuItem = new JMenuItem("ColorBar Range");
		colorMenu.add(colorRangeMenuItem);
	}
	
	private void addActionListener()
	{
		// A single instance serves every item, so actionPerformed must tell items apart by the
		// event source.
		ButtonActionListener buttonListener = new ButtonActionListener();
		
		// File items are wired through the array because they are not added to any JMenu in this
		// class.
		int n = fileMenuItems.length;
		for(int i=0; i<n; i++)
			if(fileMenuItems[i] != null)
				fileMenuItems[i].addActionListener(buttonListener);
		
		n = menus.length;
		for(int k=0; k<n; k++)
		{
			JMenu menu = menus[k];
	      
		    // JMenu.getItem returns null for entries that are not JMenuItem instances, such as
		    // separators, so the null check below is required to avoid a NullPointerException.
		    int m = menu.getItemCount();
		    for(int i=0; i<m; i++)
		    {
		      	JMenuItem menuItem = menu.getItem(i);
		      	if(menuItem != null)
		        	menuItem.addActionListener(buttonListener);
		    }
		}
	}
	
	/**
	 * Dispatches a click by comparing the source with each stored item using ==. The first match
	 * wins, and each item is meant to map to exactly one Listener call.
	 */
	class ButtonActionListener implements ActionListener
	{
		public void actionPerformed( ActionEvent event )
		{
			Object object = event.getSource();
			
			// Items with no field of their own, which are the Colors entries, fall through every
			// test to the final else.
			if  (object == loadRMSMenuItem)
				listener.loadRMSVelocity();		
			else if (object == loadVELMODMenuItem)
				listener.loadVELMODVelocity();
			else if (object == loadSegyMenuItem)
				listener.loadSegy();
			else if (object == loadLineMenuItem)
				listener.loadLines();
			else if (object == saveMenuItem)
				listener.saveVelocity();
			else if (object == saveAsMenuItem)
				listener.saveVelocityAs();	
			else if (object == saveAsSegyMenuItem)
				listener.saveVelocityAsSegy();	
			else if (object == lineMenuItem)
				listener.saveLines();
			else if (object == lineAsMenuItem)
				listener.saveAsLines();
			else if (object == lineAsLayerMenuItem)
				listener.saveAsLayer();	
			else if (object == importDatumMenuItem)
				listener.loadDatum();	
			else if (object ==importGeometryMenuItem)
				listener.loadGeometry();
			else if (object == importAsciiMenuItem)
				listener.loadAsciiLine();
			else if (object == importHorizonMenuItem)
			    listener.importHorizon();
			else if (object == importStrandsMenuItem)
				listener.loadStrands();
			else if (object == loadWellMenuItem)
				listener.loadWell();
			else if (object == loadTraceMenuItem)
				listener.loadTrace();
			else if (object == sumVdcubeMenuItem)
				listener.sumVDCUBE();
			else if (object == utdModelBuilderMenuItem)
				listener.tomoModelBuilder();
			else if (object == cgmMenuItem)
				listener.cgm();
			else if (object == printMenuItem)
				listener.print();
			else if (object == traceEditorMenuItem)
				listener.traceEditor();
			else if (object == lineColorMenuItem)
				listener.changeLineColor();
			else if (object == lineThicknessMenuItem)
				listener.changeLineThickness();
			else if (object == lineColorType1MenuItem)
				listener.changeLineColorType(1);
			else if (object == lineColorType2MenuItem)
				listener.changeLineColorType(0);
			else if (object == colorbarMenuItem)
				listener.onoffColorBar();
			else if (object == gatherPanelMenuItem)
				listener.onoffGatherPanel();
			else if (object == wellvelocityMenuItem)
				listener.wellVelocityEdit();
			else if (object == horizonPanelMenuItem)
				listener.horizonPanel();
			else if (object == onOffHorizonPanelMenuItem)
				listener.onoffHorizonPanel();
			else if (object == traceMenuItem)
				listener.segyTraceEdit();
			else if (object == addMenuItem)
				listener.addVelocity();
			else if (object == editMenuItem)
				listener.editVelocity();
			else if (object == restoreMenuItem)
				listener.restoreVelocity();				
			else if (object == deleteAllMenuItem)
				listener.deleteAllLayer();	
			else if (object == deletePhantomMenuItem)
				listener.deleteAllPhantom();
			else if (object == lineSmoothPointsItem)
				listener.lineSmoothPoints();
			else if (object == smoothpointMenuItem)
				listener.modelSmoothPoint();
			else if (object == resizeMenuItem)
				listener.resizeModel();
			else if (object == convertMenuItem)
				listener.convertVelocity();
			else if (object == segyinfoMenuItem)
				listener.segyInformation();
			else if (object == modelinfoMenuItem)
				listener.modelInformation();
			else if (object == imageinfoMenuItem)
				listener.imageInformation();
			else if (object == gatherinfoMenuItem)
				listener.gatherInformation();
			else if (object == helpManualMenuItem)
				listener.help();
			else
			{		   
				// Finds the clicked item's position in colorMenu. Position 7 is the separator,
				// which getItem returns as null, so it never matches a real event source.
				int n = colorMenu.getItemCount();
				for(int i=0; i<n; i++)
				{
					JMenuItem menuItem = colorMenu.getItem(i);
					if(object == menuItem)
					{	
						// Menu position is translated into the index passed to updateColor, for
						// example position 4 (Seismic) becomes 5. No position produces 6, and
						// positions 0 to 6 map to 2, 3, 0, 4, 5, 1 and 7.
						if(i == 0)// rainbow BP
							listener.updateColor(2);	
						else if(i == 1) // rainbow BR
							listener.updateColor(3);
						else if(i == 2) // rainbow PR
							listener.updateColor(0);	
						else if(i == 3) // fantasy
							listener.updateColor(4);	
						else if(i == 4) // seismic
							listener.updateColor(5);
						else if(i == 5) // nature
							listener.updateColor(1);		
						else if(i == 6) // grey
							listener.updateColor(7);
						else
							listener.colorRange();
					
						// Stops at the first matching position, so at most one Listener call is
						// made per click.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The callbacks that this menu bar invokes. Each action that has a field of its own maps to
	 * one method. The whole Colors menu goes through updateColor and colorRange.
	 */
	public interface Listener 
	{
		public void loadRMSVelocity();
		public void loadVELMODVelocity();
		public void loadSegy();
		public void loadLines();
		public void saveVelocity();
		public void saveVelocityAs();
		public void saveVelocityAsSegy();
		public void saveLines();
		public void saveAsLines();
		public void saveAsLayer();
		public void importHorizon();
		public void loadGeometry();
		public void loadAsciiLine();
		public void loadDatum();
		public void loadStrands();
		public void loadWell();
		public void loadTrace();
		public void sumVDCUBE();
		public void cgm();
		public void print();
		public void tomoModelBuilder();
		public void traceEditor();
		public void changeLineColor();
		public void changeLineThickness();
		/**
		 * Receives 1 from "Color Horizons" and 0 from "Monochrome Horizons".
		 */
		public void changeLineColorType(int type);
		public void horizonPanel();
		public void wellVelocityEdit();
		public void segyTraceEdit();
		public void onoffColorBar();
		public void onoffGatherPanel();
		public void onoffHorizonPanel();
		public void addVelocity();
		public void editVelocity();
		public void restoreVelocity();
		public void deleteAllLayer();
		public void deleteAllPhantom();
		public void lineSmoothPoints();
		public void modelSmoothPoint();
		public void resizeModel();
		public void convertVelocity();
		public void segyInformation();
		public void modelInformation();
		public void imageInformation();
		public void gatherInformation();
		public void help();
		/**
		 * Receives one of 0, 1, 2, 3, 4, 5 or 7, depending on which color was clicked;
		 * setColorIndex uses the same numbers.
		 */
		public void updateColor(int index);
		public void colorRange();
	}
	/**
	 * Enables or disables items in bulk. Whatever the flag, it leaves the first two file items and
	 * the Help menu untouched. It always enables the two tool items and always disables export and
	 * print.
	 */
	private void onoffMenus(boolean flag)
	{
		int n = fileMenuItems.length;
		// Starting at index 2 keeps "Open RMS Velocity Field" and "Open INTVEL Velocity Model"
		// usable before any model is loaded.
		for(int i=2; i<n; i++)
		if(fileMenuItems[i] != null)
			fileMenuItems[i].setEnabled(flag);
		
		n = menus.length;
		// n-1 leaves out Help, the last menu, so it stays available at all times.
		for(int i=0; i<n-1; i++)
			menus[i].setEnabled(flag);

		// These two overrides come after the loop so that they win. With flag false, Merge VDCUBE
		// and Tomo Model Builder still end up enabled.
		sumVdcubeMenuItem.setEnabled(true);
		utdModelBuilderMenuItem.setEnabled(true);
		// CGM export and Print end up disabled on every call, including onoffMenus(true).
		cgmMenuItem.setEnabled(false);
		printMenuItem.setEnabled(false);
	}
	
	/**
	 * Sets the item state for a loaded RMS velocity field. It first enables everything through
	 * onoffMenus(true), then corrects each item. A later onMenuSegy must follow this call, because
	 * this method turns the image items off again.
	 */
	public void onMenuRMSVEL()
	{
		onoffMenus(true);
		
		loadSegyMenuItem.setEnabled(true);
		loadLineMenuItem.setEnabled(true);
		saveMenuItem.setEnabled(true);
		saveAsMenuItem.setEnabled(true);	
		saveAsSegyMenuItem.setEnabled(true);
		resizeMenuItem.setEnabled(true);
		lineMenuItem.setEnabled(true);		
		lineAsMenuItem.setEnabled(true);
	    lineAsLayerMenuItem.setEnabled(true);
		// Geometry and datum import stay off for an RMS field, while strands import stays on.
		// onMenuVELMOD uses the opposite pattern.
		importGeometryMenuItem.setEnabled(false);
		importDatumMenuItem.setEnabled(false);
		importAsciiMenuItem.setEnabled(true);
		importHorizonMenuItem.setEnabled(true);
		importStrandsMenuItem.setEnabled(true);
		loadWellMenuItem.setEnabled(true);
		loadTraceMenuItem.setEnabled(true);
		
		// Image-dependent entries (Migration Image Control, image and SEGY header info) stay off
		// until onMenuSegy enables them.
		traceEditorMenuItem.setEnabled(false);
		lineColorMenuItem.setEnabled(true);
		lineColorType1MenuItem.setEnabled(true);
		lineColorType2MenuItem.setEnabled(true);
		lineThicknessMenuItem.setEnabled(true);
		colorbarMenuItem.setEnabled(true);
		// The gather, well, trace and horizon panel entries stay disabled here, and no method in
		// this class turns them back on.
		gatherPanelMenuItem.setEnabled(false);
		wellvelocityMenuItem.setEnabled(false);
		traceMenuItem.setEnabled(false);
		horizonPanelMenuItem.setEnabled(false);
		
		onOffHorizonPanelMenuItem.setEnabled(false);
		addMenuItem.setEnabled(true);
		editMenuItem.setEnabled(true);
		restoreMenuItem.setEnabled(true);
		deleteAllMenuItem.setEnabled(true);
		deletePhantomMenuItem.setEnabled(true);
		lineSmoothPointsItem.setEnabled(true);
		smoothpointMenuItem.setEnabled(true);
		imageinfoMenuItem.setEnabled(false);
		gatherinfoMenuItem.setEnabled(false);
		modelinfoMenuItem.setEnabled(true);
		segyinfoMenuItem.setEnabled(false);
	}	
	
	/**
	 * Same as onMenuRMSVEL except for the import group: geometry and datum import are enabled and
	 * strands import is disabled.
	 */
	public void onMenuVELMOD()
	{
		onoffMenus(true);
		
		loadSegyMenuItem.setEnabled(true); 
		loadLineMenuItem.setEnabled(true);
		saveMenuItem.setEnabled(true);
		saveAsMenuItem.setEnabled(true);	
		saveAsSegyMenuItem.setEnabled(true);
		resizeMenuItem.setEnabled(true);
		lineMenuItem.setEnabled(true);	
		lineAsMenuItem.setEnabled(true);
	    lineAsLayerMenuItem.setEnabled(true);
		importGeometryMenuItem.setEnabled(true);
		importDatumMenuItem.setEnabled(true);
		importAsciiMenuItem.setEnabled(true);
		importHorizonMenuItem.setEnabled(true);
		// Only the strands import differs from the RMS case here, in addition to geometry and
		// datum above.
		importStrandsMenuItem.setEnabled(false);
		loadWellMenuItem.setEnabled(true);
		loadTraceMenuItem.setEnabled(true);
		
		traceEditorMenuItem.setEnabled(false);
		lineColorMenuItem.setEnabled(true);
		lineColorType1MenuItem.setEnabled(true);
		lineColorType2MenuItem.setEnabled(true);
		lineThicknessMenuItem.setEnabled(true);
		colorbarMenuItem.setEnabled(true);
		gatherPanelMenuItem.setEnabled(false);
		wellvelocityMenuItem.setEnabled(false);
		traceMenuItem.setEnabled(false);
		horizonPanelMenuItem.setEnabled(false);
		
		onOffHorizonPanelMenuItem.setEnabled(false);
		addMenuItem.setEnabled(true);
		editMenuItem.setEnabled(true);
		restoreMenuItem.setEnabled(true);
		deleteAllMenuItem.setEnabled(true);
		deletePhantomMenuItem.setEnabled(true);
		lineSmoothPointsItem.setEnabled(true);
		smoothpointMenuItem.setEnabled(true);
		imageinfoMenuItem.setEnabled(false);
		gatherinfoMenuItem.setEnabled(false);
		modelinfoMenuItem.setEnabled(true);
		segyinfoMenuItem.setEnabled(false);
	}	
	
	/**
	 * Turns on only the three image-related items. The rest of the menu state is unchanged, so
	 * this call must come after onMenuRMSVEL or onMenuVELMOD, which would otherwise switch them
	 * off.
	 */
	public void onMenuSegy(int n)
	{
		traceEditorMenuItem.setEnabled(true);
		imageinfoMenuItem.setEnabled(true);
		segyinfoMenuItem.setEnabled(true);
	}	
	
	/**
	 * Checks the radio item that matches a color index, using the inverse of the click handler's
	 * mapping; for example n = 5 checks position 4 (Seismic). setSelected does not fire an
	 * ActionEvent, so this updates the display without calling updateColor.
	 */
	public void setColorIndex(int n)
	{
		int m = colorMenu.getItemCount();
		for(int i=0; i<m; i++)
		{
			JMenuItem menuItem = colorMenu.getItem(i);
			// Only positions 0 to 6 are handled, so the null separator at position 7 and the range
			// item at position 8 are never touched. For an n with no match, such as 6, each call
			// passes false, and the group leaves the current choice checked.
			if(i == 0)// rainbow BP
				menuItem.setSelected((n == 2));	
			else if(i == 1) // rainbow BR
				menuItem.setSelected( (n == 3));
			else if(i == 2) // rainbow PR
				menuItem.setSelected((n == 0));	
			else if(i == 3) // fantasy
				menuItem.setSelected((n == 4));
			else if(i == 4) // seismic
				menuItem.setSelected((n == 5));
			else if(i == 5) // nature
				menuItem.setSelected((n == 1));	
			else if(i == 6) // grey
				menuItem.setSelected( (n == 7));		
		}
	}
}
