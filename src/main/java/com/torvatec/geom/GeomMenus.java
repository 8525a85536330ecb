/*
 * Builds the application's Swing menu bar and turns each menu choice into one call on a Listener
 * handed to the constructor. The constructor stores that listener and then assembles the File,
 * Build, Information and Help menus in that order. Build and Information start disabled, so only
 * File and Help respond until onAllMenus is called. Each action reads the listener field at click
 * time, and the only work the bar does itself is showing the Mouse Actions text in a dialog. The
 * 3D flag in FileNameManager is read once, while the Build menu is built, to decide whether Line
 * Traverse is offered.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class GeomMenus extends JMenuBar {

	/**
	 * Receives every menu action; it is not checked for null, so a null listener fails only when
	 * an item is clicked, not at construction.
	 */
	private Listener listener;

	/**
	 * Menus are built here once; nothing rebuilds them later, so flags read during setMenu keep
	 * their values for the life of the bar.
	 */
	public GeomMenus(Listener listener) {
		this.listener = listener;
		setMenu();
	}

	/**
	 * Adds menus in a fixed order (File at index 0, then Build, Information, Help), and onAllMenus
	 * depends on File staying at index 0.
	 */
	private void setMenu() {
		JMenu file = getFileMenu();
		add(file);
		JMenu build = getBuildMenu();
		// Disabled until a project is ready; onAllMenus is what turns it back on.
		build.setEnabled(false);
		add(build);
		JMenu information = getInformationMenu();
		information.setEnabled(false);
		add(information);
		// The Window menu is created and disabled here but is not added to the bar, so onAllMenus,
		// which walks only the bar's menus, does not touch it.
		JMenu window = getWindowMenu();
		window.setEnabled(false);

		// Help is added last and never disabled, so the manual and mouse help work before any
		// project is open.
		JMenu help = new JMenu("Help");
		JMenuItem helpManualItem = new JMenuItem("Geom Manual");
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.helpManual();
			}
		};
		helpManualItem.addActionListener(l);
		help.add(helpManualItem);
		
		// Unlike the other items, this one does not go through the listener; the text is fixed and
		// shown locally.
		JMenuItem helpMouseItem = new JMenuItem("Mouse Actions");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String mes = "Mouse actions are used in GEOM:\n" +
						"Left Click on Table -- Highlight the Column\n"+
						"Right Click on Table -- Highlight the Row\n"+
						"Press on Table Header -- Show Menus (Find, Sort, Import ASCII)\n"+
						"Move on Map Panel -- Show information\n"+
						"Click on Map Panel -- Kill Trace with code (1/2/3)\n"+
						"Press/Drag on Map Panel -- Find, Move or Draw Zoom Area\n"+
						"Move on Seismic Panel -- Show information\n"+
						"Press/Drag on Seismic Panel -- Set Trace Code (2/9/1) with L/M/R Button\n" +
						"Press/Drag on Seismic Panel -- Measure velocity with V icon selected.\n";
				// Parenting the dialog on the menu bar places it over the application window and
				// makes it modal to it.
				JOptionPane.showMessageDialog(GeomMenus.this, mes, "Mouse Actions", JOptionPane.INFORMATION_MESSAGE);
			}
		};
		helpMouseItem.addActionListener(l);
		help.add(helpMouseItem);
		
		add(help);
	}

	/**
	 * File holds Open and Exit with a separator between them; the separator shows up as a null
	 * item when onAllMenus walks this menu.
	 */
	private JMenu getFileMenu() {
		JMenu file = new JMenu("File");
		JMenuItem openFile = new JMenuItem("Open Project");
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.open();
			}
		};
		openFile.addActionListener(l);
		file.add(openFile);
		file.addSeparator();
		JMenuItem closeFile = new JMenuItem("Exit");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.exit();
			}
		};
		closeFile.addActionListener(l);
		file.add(closeFile);
		return file;
	}

	/**
	 * Each item in this menu forwards to exactly one Listener method; separators only group items
	 * and carry no action.
	 */
	private JMenu getBuildMenu() {
		JMenu build = new JMenu("Build");

		JMenuItem buildFile = new JMenuItem("Build Project Index");
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.buildGeometryIndex();
			}
		};
		buildFile.addActionListener(l);
		build.add(buildFile);

		build.addSeparator();
		// Both export items call the same listener method and differ only in the option code
		// passed.
		JMenu segyFile = new JMenu("Export Database To SEGY");
		build.add(segyFile);
		JMenuItem segyFile1 = new JMenuItem("With Original Geometry");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Code 1 asks for the geometry as loaded, code 2 for the geometry after a
				// transform; the listener must tell them apart by this number.
				listener.exportToSegy(1);
			}
		};
		segyFile1.addActionListener(l);
		segyFile.add(segyFile1);
		JMenuItem segyFile2 = new JMenuItem("With Transformed Geometry");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.exportToSegy(2);
			}
		};
		segyFile2.addActionListener(l);
		segyFile.add(segyFile2);

		JMenu transform = new JMenu("Transform Geometry");
		build.add(transform);
		// The listener is attached whether or not the item is added below, so the item is fully
		// wired either way.
		JMenuItem projectFile = new JMenuItem("Line Traverse");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.applyLineTraverse();
			}
		};
		projectFile.addActionListener(l);
		// Evaluated once at build time: if the project is 3D, Line Traverse is left out and
		// Transform Geometry holds only Shift and Rotation, and switching the flag afterwards does
		// not add it back.
		if(!FileNameManager.is3D) transform.add(projectFile);
		JMenuItem rotationFile = new JMenuItem("Shift and Rotation");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.applyShiftRotation();
			}
		};
		rotationFile.addActionListener(l);
		transform.add(rotationFile);

		build.addSeparator();
		// Groups the two update actions, range-only and per-trace, in one submenu.
		JMenu setGeo = new JMenu("Update Geometry");
		build.add(setGeo);
		JMenuItem geoRange = new JMenuItem("Update Geometry Range");
		setGeo.add(geoRange);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.setGeometryRange();
			}
		};
		geoRange.addActionListener(l);
		JMenuItem geoTrace = new JMenuItem("Update All Trace Geometry");
		setGeo.add(geoTrace);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.setTraceGeometry();
			}
		};
		geoTrace.addActionListener(l);

		build.addSeparator();
		// A single undo entry covers both edits and imports; how much it reverts is decided by the
		// listener.
		JMenuItem undoDatabaseFile = new JMenuItem("Undo Edit / Import");
		build.add(undoDatabaseFile);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.undoGeometry();
			}
		};
		undoDatabaseFile.addActionListener(l);

		build.addSeparator();
		JMenuItem editDatabaseFile1 = new JMenuItem("Edit Database");
		build.add(editDatabaseFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.editDatabase();
			}
		};
		editDatabaseFile1.addActionListener(l);

		build.addSeparator();
		JMenuItem editFile1 = new JMenuItem("Create or Edit XPS/SPS/RPS Data");
		build.add(editFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.buildGeometry();
			}
		};
		editFile1.addActionListener(l);

		build.addSeparator();
		JMenuItem importFile1 = new JMenuItem("Import XPS/SPS/RPS Data");
		build.add(importFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importGeometry();
			}
		};
		importFile1.addActionListener(l);
		
		JMenuItem importUkooaFile1 = new JMenuItem("Import UKOOA Data");
		build.add(importUkooaFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importUkooaGeometry();
			}
		};
		importUkooaFile1.addActionListener(l);
	
		JMenuItem importP190File1 = new JMenuItem("Import P1/90 Data");
		build.add(importP190File1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importP190Geometry();
			}
		};
		importP190File1.addActionListener(l);
		
		// Each ASCII item passes a type code: 1 for shot data, 2 for receiver data, 3 for trace
		// data.
		JMenu asciiMenu = new JMenu("Import ASCII File");
		
		JMenuItem asciiFile1 = new JMenuItem("Shot Data");
		asciiMenu.add(asciiFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importAsciiFile(1);
			}
		};
		asciiFile1.addActionListener(l);

		JMenuItem asciiFile2 = new JMenuItem("Receiver Data");
		asciiMenu.add(asciiFile2);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importAsciiFile(2);
			}
		};
		asciiFile2.addActionListener(l);
		
		JMenuItem asciiFile3 = new JMenuItem("Trace Data");
		asciiMenu.add(asciiFile3);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importAsciiFile(3);
			}
		};
		asciiFile3.addActionListener(l);
		
		build.addSeparator();
		JMenuItem traveltimeFile1 = new JMenuItem("Import Traveltime Data");
		build.add(traveltimeFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importTraveltime();
			}
		};
		traveltimeFile1.addActionListener(l);

		JMenuItem staticsFile1 = new JMenuItem("Import Statics Data");
		build.add(staticsFile1);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.importStatics();
			}
		};
		staticsFile1.addActionListener(l);

		build.addSeparator();
		// These three items all work on shot and receiver identifiers and are grouped after a
		// separator.
		JMenuItem uniqueShotID = new JMenuItem("Set Shot & Receiver ID From XY");
		build.add(uniqueShotID);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.setUniqueShotID();
			}
		};
		uniqueShotID.addActionListener(l);

		JMenuItem repairShotID = new JMenuItem("Repair Repeat ShotID");
		build.add(repairShotID);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.repairShotID();
			}
		};
		repairShotID.addActionListener(l);
		
		JMenuItem killShotID = new JMenuItem("Kill Nonunique Traces");
		build.add(killShotID);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.killNonuniqueTraces();
			}
		};
		killShotID.addActionListener(l);
		
		build.addSeparator();
		JMenuItem editSegy = new JMenuItem("Edit SEGY Traces");
		build.add(editSegy);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.editSegyTraces();
			}
		};
		editSegy.addActionListener(l);
		
		build.addSeparator();
		JMenuItem exportSts = new JMenuItem("Export Statics File");
		build.add(exportSts);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.exportStatics();
			}
		};
		exportSts.addActionListener(l);

		JMenuItem exportData = new JMenuItem("Export Table Column Data");
		build.add(exportData);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.exportTableData();
			}
		};
		exportData.addActionListener(l);
		
		return build;
	}

	/**
	 * Every item here only reports information through the listener; this menu also starts
	 * disabled in setMenu.
	 */
	private JMenu getInformationMenu() {
		JMenu information = new JMenu("Information");

		JMenuItem segyMenuItem = new JMenuItem("View SEGY Header");
		information.add(segyMenuItem);
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.segyHeaderAnalysis();
			}
		};
		segyMenuItem.addActionListener(l);

		information.addSeparator();
		JMenuItem dataInformationItem = new JMenuItem("SEGY Data Information");
		information.add(dataInformationItem);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.segyDataInformation();
			}
		};
		dataInformationItem.addActionListener(l);

		JMenuItem ffidMenuItem = new JMenuItem("FFID-ShotID Information");
		information.add(ffidMenuItem);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.ffidUnique();
			}
		};
		ffidMenuItem.addActionListener(l);

		JMenuItem printShotIDMenuItem = new JMenuItem("Shot Unique Information");
		information.add(printShotIDMenuItem);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.shotUnique();
			}
		};
		printShotIDMenuItem.addActionListener(l);

		JMenuItem printReceiverIDMenuItem = new JMenuItem("Receiver Unique Information");
		information.add(printReceiverIDMenuItem);
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.receiverUnique();
			}
		};
		printReceiverIDMenuItem.addActionListener(l);

		return information;
	}

	/**
	 * Builds four flow items, each with its own listener object, and returns the menu without
	 * adding it anywhere.
	 */
	private JMenu getWindowMenu() {
		JMenu window = new JMenu("Window");
		JMenuItem tableItem = new JMenuItem("Table Flow");
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
		tableItem.addActionListener(l);
		window.add(tableItem);

		JMenuItem geometryItem = new JMenuItem("Geometry Map Flow");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
		geometryItem.addActionListener(l);
		window.add(geometryItem);

		JMenuItem stackingItem = new JMenuItem("Stacking Chart Flow");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
		stackingItem.addActionListener(l);
		window.add(stackingItem);

		JMenuItem segyTraceItem = new JMenuItem("SEGY Traces Flow");
		l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
		segyTraceItem.addActionListener(l);
		window.add(segyTraceItem);
		return window;
	}

	/**
	 * Enables every menu currently on the bar, which here means File, Build, Information and Help,
	 * then re-enables each item in the File menu. Calling it more than once is harmless because it
	 * only sets enabled to true.
	 */
	public void onAllMenus() {
		int n = getMenuCount();
		for (int i = 0; i < n; i++) {
			// All components added to this bar are JMenus, so getMenu returns a menu for every
			// index in range.
			JMenu menu = getMenu(i);
			menu.setEnabled(true);
		}
		// Index 0 is File because setMenu adds it first; changing that order would make this loop
		// enable the wrong menu's items.
		JMenu menu = getMenu(0);
		n = menu.getItemCount();
		for (int i = 0; i < n; i++) {
			JMenuItem menuItem = menu.getItem(i);
			// getItem returns null for a separator, so with Open, separator, Exit the loop sees
			// items 0 and 2 and skips index 1.
			if (menuItem != null) menuItem.setEnabled(true);
		}
	}

	/**
	 * Callback contract between the menu bar and its owner: one method per menu action, called on
	 * the Swing event thread from actionPerformed.
	 */
	public interface Listener {
		
		void open();
		void exit();
		void helpManual();
		
		void segyHeaderAnalysis();
		void segyDataInformation();		
		void shotUnique();
		void receiverUnique();
		void ffidUnique();
		void importStatics();

		void buildGeometryIndex();
		void applyLineTraverse();
		void applyShiftRotation();
		void buildGeometry();
		void undoGeometry();
		void editDatabase();
		/**
		 * Receives 1 or 2 from the export submenu, matching original and transformed geometry.
		 */
		void exportToSegy(int geometryOption);
		void editSegyTraces();
		void importGeometry();
		void importUkooaGeometry();
		void importP190Geometry();
		void importTraveltime();
		/**
		 * Receives 1, 2 or 3 for shot, receiver or trace data, as set by the ASCII items.
		 */
		void importAsciiFile(int fileType);
		void exportStatics();
		void exportTableData();
		void setUniqueShotID();
		void repairShotID();
		void setGeometryRange();
		void setTraceGeometry();
		void killNonuniqueTraces();
	}
}
