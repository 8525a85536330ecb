/*
 * Builds the application's menu bar with File, View and Edit menus. Each item either calls one
 * PowerPickListener method directly from a small anonymous handler or is wired to an action class
 * built around that same listener. The constructor stores the listener before building the menus,
 * then disables all three menus until enableItems(true) is called. The integer object types sent
 * to showObject and removeObject follow the mapping noted in setMenu.
 */
package com.torvatec.powerpick;

import com.torvatec.powerpick.actions.EditColormap;
import com.torvatec.powerpick.actions.LoadAutoPicks;
import com.torvatec.powerpick.actions.SaveAutoPicks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class PowerPickMenu extends JMenuBar {

	private static final long serialVersionUID = 1L;

	private JMenu file;
	private JMenu view;
	private JMenu edit;

	/**
	 * Single callback target for every item. It must be set before setMenu runs because the action
	 * classes receive it at construction; the anonymous handlers read it only when an item fires.
	 */
	private PowerPickListener listener;

	public PowerPickMenu(PowerPickListener listener) {
		super();
		this.listener = listener;
		setMenu();
		// Menus start disabled, so nothing can be chosen until the owner calls enableItems(true).
		this.enableItems(false);
	}

	private void setMenu() {
		file = new JMenu("File");
		
		JMenuItem firstBreak = new JMenuItem("Create 3D SEGY Volume");
		ActionListener fl = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.newSegy();
			}
		};
		firstBreak.addActionListener(fl);
		file.add(firstBreak);
		file.addSeparator();
		
		JMenuItem load = new JMenuItem("Load Auto Picks...");
		load.addActionListener(new LoadAutoPicks(listener));
		file.add(load);
		
		JMenuItem save = new JMenuItem("Save Auto Picks As...");
		save.addActionListener(new SaveAutoPicks(listener));
		file.add(save);
		file.addSeparator();
		
		JMenuItem closeFile = new JMenuItem("Exit");
		ActionListener lis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.exit();
			}
		};
		closeFile.addActionListener(lis);
		file.add(closeFile);
		add(file);

		// object types: 4 seeds, 0 auto picks, 1 seismic, 99 all picks
		view = new JMenu("View");
		JMenuItem scale = new JMenuItem("Viewer Scale");
		ActionListener elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.scaleViewer();
			}
		};
		scale.addActionListener(elis);
		view.add(scale);
		
		view.addSeparator();		
		JMenuItem show = new JMenuItem("On/off Seeds");
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.showObject(4);
			}
		};
		show.addActionListener(elis);
		view.add(show);

		show = new JMenuItem("On/off Auto Picks");
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.showObject(0);
			}
		};
		show.addActionListener(elis);
		view.add(show);

		show = new JMenuItem("On/off Seismic");
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.showObject(1);
			}
		};
		show.addActionListener(elis);
		view.add(show);

		add(view);

		edit = new JMenu("Edit");
		JMenuItem remove = new JMenuItem("Delete Seeds");
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.removeObject(4);
			}
		};
		remove.addActionListener(elis);
		edit.add(remove);

		remove = new JMenuItem("Delete Auto Picks");
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.removeObject(0);
			}
		};
		remove.addActionListener(elis);
		edit.add(remove);

		remove = new JMenuItem("Delete All Picks");
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.removeObject(99);
			}
		};
		remove.addActionListener(elis);
		edit.add(remove);

		edit.addSeparator();

		remove = new JMenuItem("Colormap of Auto-Picks...");
		remove.addActionListener(new EditColormap(listener));
		edit.add(remove);

		edit.addSeparator();
		remove = new JMenuItem("Tracker Parameters...");
		// The handler casts the listener to PowerPickApp when clicked, so this item works only
		// when the listener is a PowerPickApp; any other implementation throws ClassCastException
		// here.
		elis = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((PowerPickApp) listener).showTracker();
			}
		};
		remove.addActionListener(elis);
		edit.add(remove);

		add(edit);
	}

	/**
	 * Enable or disable menu items
	 * 
	 * @param flag
	 */
	public void enableItems(boolean flag) {
		// Disabling a top-level JMenu keeps it from opening, which blocks all its items without
		// touching each one.
		file.setEnabled(flag);
		view.setEnabled(flag);
		edit.setEnabled(flag);
	}
}
