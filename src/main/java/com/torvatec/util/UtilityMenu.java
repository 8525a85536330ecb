/*
 * Builds the Utility menu: init adds items whose listeners open tool dialogs or windows owned by
 * the top frame of the AppListener given to the constructor. Most launchers follow one pattern:
 * construct the dialog, pack it, then center it with WindowUtil.showCentered. The Monitor Cluster
 * and Check Cluster items are added only when MachineDialog.MACHINE_TYPE is 1, and that check runs
 * once, when the menu is built.
 */
package com.torvatec.util;

import com.torvatec.FileNameManager;
import com.torvatec.format.CheckClusterDialog;
import com.torvatec.format.ConfigureClusterDialog;
import com.torvatec.format.MonitorClusterDialog;
import com.torvatec.gui.framework.AppListener;
import com.torvatec.gui.util.CleanWorkingDirectoryDialog;
import com.torvatec.gui.util.CutSegyFileDialog;
import com.torvatec.gui.util.DecimateSegyDialog;
import com.torvatec.gui.util.JobManager;
import com.torvatec.gui.util.MergeSegyDialog;
import com.torvatec.gui.util.PRJFileList;
import com.torvatec.gui.util.PicksToSegyHeaderDialog;
import com.torvatec.gui.util.RemoveShotsDialog;
import com.torvatec.gui.util.ScalingSEGYDialog;
import com.torvatec.gui.util.SegyConverterDialog;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.SortCRG2CSGDialog;
import com.torvatec.gui.util.SortSegyDialog;
import com.torvatec.gui.util.SpsSEGYDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.gui.util.XpsSEGYDialog;
import com.torvatec.gui.util.XpsSpsSegyFrame;
import com.torvatec.segd.SegdToSegyApp;
import com.torvatec.segy.SEGY_Display;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class UtilityMenu extends JMenu {
	private static final long serialVersionUID = -7649393617381067576L;
	/**
	 * Supplies the top frame that owns each dialog, and for some tools the current SEGY file name.
	 */
	private AppListener listener;

	public UtilityMenu(AppListener listener) {
		super("Utility");
		this.listener = listener;
		init(this);
	}

	/**
	 * Items appear in the order they are added here. Separators split them into groups: SEGD
	 * conversion and sorting, project deletion, the job manager, the cluster tools (only when
	 * MACHINE_TYPE is 1) and the working-directory tools.
	 */
	private void init(JMenu utility) {
		// This item, labelled SEGD To SEGY, calls viewSegyHeader, which opens SegdToSegyApp.
		JMenuItem viewSegyHeaderItem = new JMenuItem("SEGD To SEGY");
		// Each anonymous listener only forwards to a private method, so a change in behaviour
		// belongs in that method.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSegyHeader();
			}
		};
		viewSegyHeaderItem.addActionListener(l);
		utility.add(viewSegyHeaderItem);
		
		JMenuItem sortSegyFileItem = new JMenuItem("Sort SEGY File");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sortSegyFile();
			}
		};
		sortSegyFileItem.addActionListener(l);
		utility.add(sortSegyFileItem);
		
		utility.addSeparator();
		JMenuItem deleteProjectItem = new JMenuItem("Delete Project");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteProject();
			}
		};
		deleteProjectItem.addActionListener(l);
		utility.add(deleteProjectItem);

		utility.addSeparator();
		JMenuItem jobSchedulerItem = new JMenuItem("Job Manager");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Shows whatever instance JobManager.getInstance returns instead of building a new
				// dialog each time.
				JobManager jb = JobManager.getInstance();
				jb.setVisible(true);				
			}
		};
		jobSchedulerItem.addActionListener(l);
		utility.add(jobSchedulerItem);
		
		// Read only while init runs, so changing MACHINE_TYPE later neither adds nor removes these
		// items.
		if( MachineDialog.MACHINE_TYPE == 1 ) {
			utility.addSeparator();
			JMenuItem monitorClusterItem = new JMenuItem("Monitor Cluster");
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					monitorCluster();
				}
			};
			monitorClusterItem.addActionListener(l);
			utility.add(monitorClusterItem);
			
			JMenuItem checkClusterItem = new JMenuItem("Check Cluster");
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					checkCluster();
				}
			};
			checkClusterItem.addActionListener(l);
			utility.add(checkClusterItem);
			
		}
		
		utility.addSeparator();
		JMenuItem setWorkingItem = new JMenuItem("Set Cluster Working Directory");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWorkingDirectory();
			}
		};
		setWorkingItem.addActionListener(l);
		utility.add(setWorkingItem);	
		
		JMenuItem cleanWorkingItem = new JMenuItem("Clean Working Directory");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cleanWorkingDirectory();
			}
		};
		cleanWorkingItem.addActionListener(l);
		utility.add(cleanWorkingItem);		
	}
	
	private void viewAsciiFile() {
		ViewAsciiFileDialog d = new ViewAsciiFileDialog(listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void checkCluster() {
		CheckClusterDialog d = new CheckClusterDialog(listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void configureCluster() {
		ConfigureClusterDialog d = new ConfigureClusterDialog(
				listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}	
	
	/**
	 * When setWindowParmeters returns true, this method neither packs nor centers the dialog; only
	 * a false result falls back to pack and center.
	 */
	private void monitorCluster() {
		MonitorClusterDialog d = new MonitorClusterDialog(
				listener.getTopFrame());
		
		if( !FileNameManager.setWindowParmeters(d, "MonitorClusterDialog") ) {
			d.pack();
			WindowUtil.showCentered(d);
		}
	}
	
	private void viewSegyTrace() {
		TomoFileDialog fileDialog = new TomoFileDialog(listener.getTopFrame(),
				"Open SEGY file", FileDialog.LOAD, "*.sgy");
		
		String name = fileDialog.getFileName();
		
		if( name == null || name.length() == 0 ) {
			return;
		}
		
		SEGY_Display d = new SEGY_Display(listener.getTopFrame(),
			name);
		
		Thread run = new Thread(d);
		run.start();		
	}
	
	/**
	 * Constructs SegdToSegyApp without keeping a reference and without calling setVisible here, so
	 * any display depends on its constructor.
	 */
	private void viewSegyHeader() {
		new SegdToSegyApp(listener.getTopFrame());
	}
	
	private void importSpsToSegy() {
		SpsSEGYDialog d = new SpsSEGYDialog(listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void importXpsToSegy() {
		XpsSEGYDialog d = new XpsSEGYDialog(
				listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void importXpsSpsToSegy() {
		XpsSpsSegyFrame frame = new XpsSpsSegyFrame();
		frame.pack();
		frame.setSize(1000, 700);
		frame.setVisible(true);
		WindowUtil.showCentered(frame);
	}	
	
	private void mergeSegyFiles() {
		MergeSegyDialog d = new MergeSegyDialog(
				listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	/**
	 * Called from the Sort SEGY File item; pack runs before centering so that the dialog's size is
	 * known when it is placed.
	 */
	private void sortSegyFile() {
		SortSegyDialog d = new SortSegyDialog(
				listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void decimateSegyFile() {
		DecimateSegyDialog d = new DecimateSegyDialog(
				listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}	
	
	private void removeShotsInSegyFile() {
		RemoveShotsDialog d = new RemoveShotsDialog(
				listener.getTopFrame(), null, 
				8,
				4
		);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void sortCRG2CSG() {
		SortCRG2CSGDialog d = new SortCRG2CSGDialog( listener.getTopFrame(), null);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void scalingSEGY() {
		ScalingSEGYDialog d = new ScalingSEGYDialog(listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}	
	
	private void selectSegyByTrace() {
		selectSegy(1);
	}
	
	private void selectSegyByShot() {
		selectSegy(2);
	}
	
	private void selectSegyByOffset() {
		selectSegy(3);
	}
	
	private void selectSegyByX() {
		selectSegy(4);
	}	
	
	private void selectSegy(int type) {
		CutSegyFileDialog d = new CutSegyFileDialog(listener.getTopFrame(),
				listener.getSegyFileName(), type);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void switchIeeeIbm() {
		SegyConverterDialog d = new SegyConverterDialog(listener.getTopFrame());
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void importPicksToSegy() {
		PicksToSegyHeaderDialog d = new PicksToSegyHeaderDialog(
				listener.getTopFrame(), listener.getSegyFileName(), 0, 0, 0, 0);
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	/**
	 * Like viewSegyHeader, this only constructs PRJFileList and keeps no reference to it.
	 */
	private void deleteProject() {
		new PRJFileList(listener.getTopFrame());
	}
	
	/**
	 * Reached from the working-directory items, which are added whatever the value of
	 * MACHINE_TYPE.
	 */
	private void setWorkingDirectory() {
		SetWorkingDirectoryDialog d = new SetWorkingDirectoryDialog(listener.getTopFrame());		
		d.pack();
		WindowUtil.showCentered(d);
	}
	
	private void cleanWorkingDirectory() {
		CleanWorkingDirectoryDialog d = new CleanWorkingDirectoryDialog(listener.getTopFrame());		
		d.pack();
		WindowUtil.showCentered(d);
	}
	
}
