/*
 * Builds a Swing menu bar with File, Build and View menus and sends each item's click to one
 * method of a Listener supplied by the caller. The constructor stores the listener, and getMenu
 * assembles a new bar on each call; the menu does no work beyond forwarding clicks. Three public
 * flags keep the initial check states passed to getMenu for the Shot, Receiver and MidPoint boxes.
 */
package com.torvatec.prep.geometry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class GeometryMenu {
	/**
	 * Read only when an item is clicked, so it must be non-null by then; otherwise the handler
	 * throws NullPointerException.
	 */
	private Listener listener;
	// visible
	public boolean onMidPtr = false;
	/**
	 * All three flags are assigned only in getMenu, from its arguments. Toggling a box later calls
	 * the listener but does not update them.
	 */
	public boolean onshot = false;
	public boolean onreceiver = false;

	public GeometryMenu(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Each call returns a new, independent bar whose handlers share the same listener. The three
	 * booleans are copied into the public flags and then preset the View check boxes.
	 */
	public JMenuBar getMenu(boolean onShot, boolean onReceiver, boolean onMidPoint) {
		JMenuBar mb = new JMenuBar();

		// File Menu
		JMenu file = new JMenu("File");
		mb.add(file);
		// 01. Load Predefined Parameters
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		file.add(loadItem);
		// The single variable l is reused for every handler; each item is bound before l is
		// reassigned, so each item keeps its own anonymous listener.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.loadParameters();
			}
		};
		loadItem.addActionListener(l);
		// 02. Save Parameters
		JMenuItem saveItem = new JMenuItem("Save Parameters");
		file.add(saveItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.saveParameters();
			}
		};
		saveItem.addActionListener(l);
		// 03. Exit
		file.addSeparator();
		JMenuItem exitItem = new JMenuItem("Exit");
		file.add(exitItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.exit();
			}
		};
		exitItem.addActionListener(l);

		// Build Menu
		JMenu build = new JMenu("Build");
		mb.add(build);
		// 01. Create Index file
		JMenuItem cmpItem = new JMenuItem("Build Index File");
		build.add(cmpItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.cmpIndexFile();
			}
		};
		cmpItem.addActionListener(l);

		// View Menu
		JMenu view = new JMenu("View");
		mb.add(view);
		// 01. Size
		JMenuItem sizeItem = new JMenuItem("Symbol Size / Line Thickness");
		view.add(sizeItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.symbolSize();
			}
		};
		sizeItem.addActionListener(l);
		// 02. Color
		JMenuItem colorItem = new JMenuItem("Symbol Color / Line Color");
		view.add(colorItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.symbolColor();
			}
		};
		colorItem.addActionListener(l);

		// 03. Shot
		JCheckBoxMenuItem shotBtn = new JCheckBoxMenuItem("Shot");
		shotBtn.setToolTipText("Display Shot");
		view.add(shotBtn);
		onshot = onShot;
		shotBtn.setSelected(onshot);
		// Attached after setSelected, so presetting the box never calls onShot. The new check
		// state is not passed to the listener method.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.onShot();
			}
		};
		shotBtn.addActionListener(l);
		// 04. Receiver
		JCheckBoxMenuItem receiverBtn = new JCheckBoxMenuItem("Receiver");
		receiverBtn.setToolTipText("Display Receiver");
		view.add(receiverBtn);
		onreceiver = onReceiver;
		receiverBtn.setSelected(onreceiver);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.onReceiver();
			}
		};
		receiverBtn.addActionListener(l);
		// 05. All MidPoint
		JCheckBoxMenuItem midPtrBtn = new JCheckBoxMenuItem("MidPoint");
		midPtrBtn.setToolTipText("Display All MidPoint");
		view.add(midPtrBtn);
		onMidPtr = onMidPoint;
		midPtrBtn.setSelected(onMidPtr);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.onMidPoint();
			}
		};
		midPtrBtn.addActionListener(l);
		// 06. MidPoint Interval
		JMenuItem shotIntrvalItem = new JMenuItem("MidPoint Interval");
		shotIntrvalItem.setToolTipText("Display MidPoint By Interval");
		view.add(shotIntrvalItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.shotInterval();
			}
		};
		shotIntrvalItem.addActionListener(l);

		return mb;
	}

	/**
	 * Each of the ten methods is bound to exactly one menu item in getMenu and is called with no
	 * arguments on the Swing event thread.
	 */
	public static interface Listener {
		void exit();

		// File Menu
		void loadParameters();

		void saveParameters();

		// Build Menu
		void cmpIndexFile();
		
		// View Menu
		void symbolSize();
		void symbolColor();

		void onReceiver();
		void onShot();

		void onMidPoint();
		void shotInterval();
	}
}
