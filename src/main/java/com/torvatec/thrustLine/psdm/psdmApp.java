/*
 * Hosts one seismic migration or velocity-cube tool: the type chosen at construction decides which
 * file menu, option and utility menus, advanced-setting controls and manual are offered. The
 * constructors set MIG_TYPE, then init builds the control panel, the menus and a TraceParameter in
 * that order. Menu actions forward to the control panel or open dialogs. The advanced-setting
 * dialog writes its choices into controlPanel.parms, and the header-map dialogs report back
 * through setSEGYMapFileName. run() passes a psdmParms record to native code and stopRun() halts
 * it and deletes its outputs. createModelFile builds a one-row model file from the X coordinates
 * in SEG-Y trace headers, decoding IBM floats through a lookup table.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.ModelSegyHeaderMapDialog;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGYHeaderMapDialog;
import com.torvatec.thrustLine.pstm.DisplayGeometry2D;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.MigrationStatisticsApp;
import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class psdmApp extends App implements SEGYHeaderMapDialog.Listener, ModelSegyHeaderMapDialog.Listener
{
	/**
	 * Tool types compared against MIG_TYPE throughout; the menus, dialogs, manual names and close
	 * events all branch on these values.
	 */
	public final int PSTM=1, PSDM=2, DEPTHM=3, DEMIG=4, VDCUBE=5, VTCUBE=6;
	/**
	 * Alternate names for the same codes, so POSTDM and POSTSDM both equal DEPTHM.
	 */
	public final int DE_MIG=DEMIG, POSTDM=DEPTHM, POSTSDM=DEPTHM, VELDCUBE=VDCUBE;
	public int MIG_TYPE=0;
	public int velmod=0;
	/**
	 * Set to 1 only by the two-argument constructor when its type is above 100; the other
	 * constructors leave it at 0.
	 */
	public int postpType=0;
	
	/**
	 * Holds a single listener; addIterationListener replaces any earlier one rather than adding to
	 * it.
	 */
	private IterationListener iterationListener;
	Frame frame;

	public psdmControlPanel controlPanel;
	public TraceParameter parameter;
	private String fileName, fileName1;
	/**
	 * Set by stopRun and never cleared here, so once a run is stopped displaySEGY does nothing for
	 * this instance.
	 */
	private boolean _isStop = false;

	public psdmApp(int type)
	{
		MIG_TYPE = type;
		init(false);
	}
	/**
	 * A type above 100 is taken as the base type plus a flag: 103 gives MIG_TYPE 3 (DEPTHM) with
	 * postpType 1, while 3 gives the same MIG_TYPE with postpType 0. MIG_TYPE must be set before
	 * init, because the menus read it.
	 */
	public psdmApp(int type, boolean flag)
	{
		if(type > 100)
	     {
			MIG_TYPE = type - 100;
	           postpType = 1;
	     }
	     else
	     {
	    	 MIG_TYPE = type;
	    	 postpType=0;
	     }
		init(flag);
	}

	public void load()
	{
		controlPanel.load();
	}
	
	public psdmApp(String layerFileName, int iLayer, int type)
	{
		MIG_TYPE = type;
		init(layerFileName, iLayer);
	}

	public void addIterationListener(IterationListener listener)
	{
		iterationListener = listener;
	}
	
	/**
	 * Window parameters are saved and the close event is fired before exit() and the disposals, so
	 * listeners still see a live frame.
	 */
	public void closeWindow() 
	{
		// save Parameters & window size
		firePropertyChange(true);
		exit();
		AppControlPanel controlPanel = getControlPanel();
		Frame f = JOptionPane.getFrameForComponent(controlPanel);
		controlPanel.dispose();
		f.dispose();	
	}
	
	public void dispose()
	{
		// Needs setFrame to have been called first; the listener is dropped so no further progress
		// reports are forwarded.
		frame.dispose();
		iterationListener=null;
		
	}

	public native String getErrorMessage();
	
	public native int getStatus();
	
	public native int getShots();
	
	public native int getMmx();
	
	public native int getMmz();

	/**
	 * MIG_TYPE must already be set, because createFileMenuItems and createAppMenus choose their
	 * items from it.
	 */
	private void init(boolean flag)
	{
		controlPanel = new psdmControlPanel(this, flag);
		setControlPanel(controlPanel);
		createFileMenuItems();
		createAppMenus();

		parameter = new TraceParameter(this);
	}
	
	private void init(String layerFileName, int iLayer)
	{
		controlPanel = new psdmControlPanel(this, layerFileName, iLayer);
		setControlPanel(controlPanel);
		createFileMenuItems();
		createAppMenus();

		parameter = new TraceParameter(this);
	}

	public void setFrame(psdmFrame frame)
	{
		this.frame=(Frame)frame;
		
	}

	public void setLayerIndex(int iLayer)
	{
		controlPanel.setLayerIndex(iLayer);
		
	}

	private void createFileMenuItems()
	{
		// The cube types get only the two parameter items; every other type gets four slots, the
		// third left null and the fourth showing SEG-Y data.
		if(MIG_TYPE == VTCUBE || MIG_TYPE==VDCUBE)
		{
			
			MenuItem fileMenuItems[] = new MenuItem[2];
			int i=0;
	
			
			MenuItem menuItem = new MenuItem("Load Parameters");
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadParameters();
				}
			};
			menuItem.addActionListener( l );
			fileMenuItems[i++] = menuItem;	
	
			MenuItem menuItem2 = new MenuItem("Save Parameters As");
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveParameters();
				}
			};
			menuItem2.addActionListener( l );
			fileMenuItems[i++] = menuItem2;		
	
			setFileMenuItems(fileMenuItems);
		}
		else
		{
		MenuItem fileMenuItems[] = new MenuItem[4];
		int i=0;

		
		MenuItem menuItem = new MenuItem("Load Parameters");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadParameters();
			}
		};
		menuItem.addActionListener( l );
		fileMenuItems[i++] = menuItem;	

		MenuItem menuItem2 = new MenuItem("Save Parameters As");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveParameters();
			}
		};
		menuItem2.addActionListener( l );
		fileMenuItems[i++] = menuItem2;		

		fileMenuItems[i++] =null;

		MenuItem displaySEGYMenuItem = new MenuItem("Display SEGY");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displaySEGY();
			}
		};
		displaySEGYMenuItem.addActionListener( l );
		fileMenuItems[i++] = displaySEGYMenuItem;

		setFileMenuItems(fileMenuItems);
		}
	}

	private void createAppMenus()
	{
		// Starts at 1 for the Help menu and adds 2 for the Option and Utility menus, so the array
		// is sized exactly: 3 for PSTM, PSDM and the cubes, and 1 otherwise.
		int m=1;
		if(MIG_TYPE == PSTM || MIG_TYPE == PSDM || MIG_TYPE == VTCUBE || MIG_TYPE == VDCUBE)
		{
			m += 2;
		}
		JMenu menus[] = new JMenu[m];
		ActionListener l;

		// Reused as the fill index into menus.
		m=0;

		if(MIG_TYPE == PSTM || MIG_TYPE == PSDM || MIG_TYPE == VTCUBE || MIG_TYPE == VDCUBE)
		{
			JMenu optionsMenu = new JMenu("Option");
			menus[m++] = optionsMenu;

			MenuItem settingMenuItem = new MenuItem("Advanced Settings");
			optionsMenu.add(settingMenuItem);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					settings();
				}
			};
			settingMenuItem.addActionListener(l);

			JMenu utilityMenu = new JMenu("Utility");
			menus[m++] = utilityMenu;
	
			MenuItem removeMenuItem = new MenuItem("Remove Local Working Directory");
			utilityMenu.add(removeMenuItem);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					workingDirectory();
				}
			};
			removeMenuItem.addActionListener(l);
			
			utilityMenu.addSeparator();
			
			JMenuItem processStatisticsItem = new JMenuItem("Geometry Map");
			utilityMenu.add(processStatisticsItem);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					geometryMap();
				}
			};
			processStatisticsItem.addActionListener(l);
	
			processStatisticsItem = new JMenuItem("Shot Statistics");
			utilityMenu.add(processStatisticsItem);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					shotStatistics();
				}
			};
			processStatisticsItem.addActionListener(l);
			MenuItem viewLogsItem = new MenuItem("View Logs");
			utilityMenu.add(viewLogsItem);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewLogs();
				}
			};
			viewLogsItem.addActionListener(l);
		}

		JMenu helpMenu = new JMenu("Help");
		menus[m++] = helpMenu;

		String name=null;
		// Types outside the six listed leave name null when the menu item is created.
		if( MIG_TYPE == PSDM) name = "PSDM Manual";
		else if(MIG_TYPE == PSTM) name="PSTM Manual";
		else if(MIG_TYPE == DEPTHM) name="POSTDM Manual";
		else if(MIG_TYPE == DEMIG) name="DEMIG Manual";
		else if(MIG_TYPE == VDCUBE) name="VDCUBE Manual";
		else if(MIG_TYPE == VTCUBE) name="VTCUBE Manual";
		
		MenuItem helpManualMenuItem = new MenuItem(name);
		helpMenu.add( helpManualMenuItem );
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createManual();
			}
		};
		helpManualMenuItem.addActionListener( l );

		setMenus(menus);
	}
	/**
	 * Reads host names from the working directory's "machines" file and opens a log viewer over
	 * them; nothing opens if that file cannot be read.
	 */
	private void viewLogs()
	{
		String wp = controlPanel.getWorkingDirectory();

		String mf = wp + "/machines";
		
		ArrayList ls = getlist(mf);
		
		if(ls==null)return;
		
		new ViewLogDialog(frame, ls.toArray(), wp);
		
	}
	/**
	 * Returns the trimmed lines up to the first blank line or end of file. An empty file gives an
	 * empty list, not null. Any read failure shows a message and returns null, so callers must
	 * check for null.
	 */
	private ArrayList getlist(String s)
	{
		ArrayList al = null;
		try{
			LineNumberReader rrd = new LineNumberReader(new FileReader(s));
			al = new ArrayList();
			
			String l=null;
			while(true)
			{
				l = rrd.readLine();
				
				if(l==null)break;
				
				l = l.trim();
				
				// A blank line ends the list, so any lines after it are ignored.
				if(l.length()==0)break;
			
				
				al.add(l);
				
			}
			rrd.close();
			
			return al;
			
		}catch(Exception e)
		{
			
		}
		
		JOptionPane.showMessageDialog(frame, "File not exist", s, JOptionPane.INFORMATION_MESSAGE);
		
		return null;
		
	}

	/**
	 * Builds the manual path from the directory above Preferences.dirName: with dirName
	 * "/opt/tl/conf" and PSDM it opens "/opt/tl/doc/ThrustLine_PSDM.pdf". On Windows the file goes
	 * to the shell's start command; elsewhere the configured PDF reader command is used. Failures
	 * to launch show a warning.
	 */
	private void createManual()
	{
		String name=null;
		String path="ThrustLine_";

		if( MIG_TYPE==PSDM) name = "doc/" + path + "PSDM.pdf";
		else if(MIG_TYPE == PSTM) name="doc/"+ path + "PSTM.pdf";
		else if(MIG_TYPE == DEPTHM) name="doc/"+ path + "POSTP.pdf";
		else if(MIG_TYPE == DEMIG) name="doc/"+ path + "DEMIG.pdf";
		else if(MIG_TYPE == VDCUBE) name="doc/"+ path + "VDCUBE.pdf";
		else if(MIG_TYPE == VTCUBE) name="doc/"+ path + "VTCUBE.pdf";
		
		String osname = System.getProperty("os.name").toLowerCase();
		// Cuts dirName at its last separator, so the doc folder is looked up beside that directory
		// rather than inside it.
		int fp = Preferences.dirName.lastIndexOf(File.separator);
		String file = Preferences.dirName.substring(0,fp) +
				System.getProperty("file.separator") +  name;
		if(osname.indexOf("windows") >= 0)
		{
			String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
			
			try {
				Runtime rt = Runtime.getRuntime();
				rt.exec( comm );
			}
			catch (Exception ex) {
				JOptionPane.showMessageDialog( frame, file+" can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		} else {
			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			String[] command = config.getPDFReaderCommand(file);
			try {
				Runtime rt = Runtime.getRuntime();
				rt.exec( command );
			}
			catch (Exception ex) {

				JOptionPane.showMessageDialog( frame, file+" can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Edits shot normalization, output trace spacing or CRP gathering, and the user-defined header
	 * maps. Apply copies the values into controlPanel.parms; Close discards them. Which controls
	 * exist depends on MIG_TYPE.
	 */
	class AdvancedSettingDialog extends JDialog
	{
		private JRadioButton leftButton, rightButton, traceButton, cdpButton;
		private JTextField angleRateField;
		/**
		 * Start as the values passed in and are overwritten from the controls in ok().
		 */
		public int normalization, receiverSpacing, makeCRP, angleRate;
		JRadioButton segyMapButton, modelMapButton;
		public String segyMapName; 
		public String modelMapName;

		/**
		 * The button states are set after init() because init creates the buttons. For VDCUBE,
		 * traceButton, cdpButton and angleRateField are never created, so the code here and in
		 * ok() only touches them for PSTM, PSDM or VTCUBE.
		 */
		public AdvancedSettingDialog(Frame frame, int normalization, int receiverSpacing, int makeCRP, int angleRate)
		{
			super(frame, false);
			String name=null;
			
			if(MIG_TYPE == PSTM) name = "PSTM";
			else if(MIG_TYPE == PSDM) name="PSDM";
			else if(MIG_TYPE == VDCUBE) name="VDCUBE";
			else if(MIG_TYPE == VTCUBE) name="VTCUBE";
			
			
			this.setTitle(name);
			this.normalization = normalization;
			this.receiverSpacing = receiverSpacing;
			this.makeCRP = makeCRP;
			this.angleRate = angleRate;
			init();

			if(normalization==1) {
				leftButton.setSelected(true);
			} else {
				rightButton.setSelected(true);
			}

			if( MIG_TYPE==PSTM || MIG_TYPE==PSDM ) {
				if(receiverSpacing==0) {
					traceButton.setSelected(true);
				} else {
					cdpButton.setSelected(true);
				}
				angleRateField.setText(""+angleRate);
			}
			
			if(MIG_TYPE == VTCUBE)
			{
				if(makeCRP==0) {
					traceButton.setSelected(true);
				} else {
					cdpButton.setSelected(true);
				}
			}
		
			
			if(MIG_TYPE==PSTM || MIG_TYPE==PSDM )
			{
				String segyFile=null;
				if(MIG_TYPE==PSTM) segyFile = controlPanel.inputPanel.getTimeVelocityFileName();
				else segyFile = controlPanel.inputPanel.getVelocityFileName();
				
				if(segyFile!=null && segyFile.trim().length()>0)
				{
					// A velocity file ending in .mdl disables the velocity header-map choice.
					if(segyFile.endsWith(".mdl"))modelMapButton.setEnabled(false);
				}
			}
		}

		private void init()
		{
			Container contentPane = getContentPane();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(layout);

			int row = 0;

			// shot Normalization
			JLabel label = new JLabel("Shot Normalization : ");
			// Every control sits in grid column 0; side-by-side placement on a row comes only from
			// the left insets (10, 150, 240).
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,10,0,0);
			layout.setConstraints(label, c);
			contentPane.add(label);

			// left - Yes
			leftButton = new JRadioButton("Yes");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,150,0,0);
			layout.setConstraints(leftButton, c);
			contentPane.add(leftButton);

			// right - No
			rightButton = new JRadioButton("No");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,240,0,10);
			layout.setConstraints(rightButton, c);
			contentPane.add(rightButton);

			ButtonGroup g = new ButtonGroup();
			g.add(leftButton);
			g.add(rightButton);
			row++;

			if( MIG_TYPE==PSTM || MIG_TYPE==PSDM ) {
				label = new JLabel("Output Trace Spacing : ");
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(0,10,0,0);
				layout.setConstraints(label, c);
				contentPane.add(label);
	
				// left - receiver
				traceButton = new JRadioButton("Receiver");
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(0,150,0,0);
				layout.setConstraints(traceButton, c);
				contentPane.add(traceButton);
	
				// right - CDP
				cdpButton = new JRadioButton("CDP");
				c.gridx = 0;
				// The post-increment moves the following controls to the next row.
				c.gridy = row++;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(0,240,0,10);
				layout.setConstraints(cdpButton, c);
				contentPane.add(cdpButton);
	
				g = new ButtonGroup();
				g.add(traceButton);
				g.add(cdpButton);
				
				// Angle Gather Rate (laid out but not added to the dialog)
				label = new JLabel("SS_ix_Rate For Angle Gather : ");
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(10,10,0,0);
				layout.setConstraints(label, c);
	
				angleRateField = new JTextField("0");
				angleRateField.setColumns(6);
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(10,180,0,0);
				layout.setConstraints(angleRateField, c);
			} else if(MIG_TYPE == VTCUBE) {
				label = new JLabel("Make CRP Gathers : ");
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(0,10,0,0);
				layout.setConstraints(label, c);
				contentPane.add(label);
	
				// left - Yes
				cdpButton = new JRadioButton("Yes");
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(0,150,0,0);
				layout.setConstraints(cdpButton, c);
				contentPane.add(cdpButton);
	
				// right - No
				traceButton = new JRadioButton("No");
				c.gridx = 0;
				c.gridy = row;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				c.insets = new Insets(0,240,0,10);
				layout.setConstraints(traceButton, c);
				contentPane.add(traceButton);
	
				g = new ButtonGroup();
				g.add(traceButton);
				g.add(cdpButton);
			
			}
			
			row++;
			segyMapButton = new JRadioButton("User Define Input SEGY Header Map");
			modelMapButton = new JRadioButton("User Define Velocity SEGY Header Map");
			// Both map buttons start selected when a map name is already stored, even if a button
			// is never added to the dialog, so ok() leaves that stored name alone.
			if(controlPanel.parms.inSegyMapName != null) {segyMapButton.setSelected(true);}
			if(controlPanel.parms.inModelMapName != null) {modelMapButton.setSelected(true);}

			// The input header-map choice appears for every type that has this dialog; the
			// velocity header-map choice only for PSTM and PSDM.
			if(MIG_TYPE == VTCUBE || MIG_TYPE==VDCUBE || MIG_TYPE==PSTM || MIG_TYPE==PSDM)
			{
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10,0,0,0);
			layout.setConstraints(segyMapButton, c);
			contentPane.add(segyMapButton);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadMap(1);
				}
			};
			segyMapButton.addActionListener(l);
			}

			if(MIG_TYPE==PSTM || MIG_TYPE==PSDM)
			{
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,0,0,0);
			layout.setConstraints(modelMapButton, c);
			contentPane.add(modelMapButton);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadMap(2);
				}
			};
			modelMapButton.addActionListener(l);
			}
			JButton okButton = new JButton("Apply");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			// The Apply and Close buttons share a grid cell; the opposite -70 and 70 left insets
			// push them apart.
			c.insets = new Insets(10,-70,10,10);
			layout.setConstraints(okButton, c);
			contentPane.add(okButton);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
			okButton.addActionListener(l);

			JButton cancelButton = new JButton("Close");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10,70,10,10);
			layout.setConstraints(cancelButton, c);
			contentPane.add(cancelButton);
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};
			cancelButton.addActionListener(l);
		}

		/**
		 * 1 when "Yes" is selected and 0 otherwise, including when neither button is selected.
		 */
		private int getType1()
		{
			if(leftButton.isSelected()) {
				return 1;
			} else if(rightButton.isSelected()) {
				return 0;
			} else {
				return 0;
			}
		}

		/**
		 * 0 for traceButton, 1 for cdpButton, and 0 when neither is selected.
		 */
		private int getType2()
		{
			if(traceButton.isSelected()) {
				return 0;
			} else if(cdpButton.isSelected()) {
				return 1;
			} else {
				return 0;
			}
		}

		/**
		 * Negative or unparseable text becomes 0: "-5" and "abc" both give 0, while "12" gives 12.
		 */
		private int getInteger(JTextField field)
		{
			int v=0;
			try{
				v = Integer.parseInt(field.getText());
				if(v<0) v = 0;
			}
			catch(Exception e)
			{
				v = 0;
			}
			return v;
		}

		/**
		 * Same clamping as getInteger, for float text.
		 */
		private float getFloat(JTextField field)
		{
			float v=0.0f ;
			try{
				v = Float.parseFloat(field.getText());
				if(v<0) v = 0.0f;
			}
			catch(Exception e)
			{
				v = 0.0f;
			}
			return v;
		}

		/**
		 * All four values are written to parms for every type, so fields that have no control for
		 * this type are written back unchanged from their construction values.
		 */
		private void ok()
		{
			normalization = getType1();
			if( MIG_TYPE==PSTM || MIG_TYPE==PSDM ) {
				receiverSpacing = getType2();
				angleRate = getInteger(angleRateField);
			}
			if(MIG_TYPE == VTCUBE)
			{
				makeCRP = getType2();
			}

			controlPanel.parms.shotNormalization = normalization;
			controlPanel.parms.receiverSpacingType = receiverSpacing;
			controlPanel.parms.makeCRPGather = makeCRP;
			controlPanel.parms.angleGatherRate = angleRate;

			// Clearing a map button drops its stored file name; a selected button keeps whatever
			// name setSEGYMapFileName last stored.
			if(!segyMapButton.isSelected()) controlPanel.parms.inSegyMapName=null;
			if(!modelMapButton.isSelected())controlPanel.parms.inModelMapName=null;

			cancel();
		}

		private void cancel()
		{
			setVisible(false);
			dispose();
		}

		/**
		 * Runs on every click of a map button, whether it selects or deselects it.
		 */
		private void loadMap(int type)
		{
			loadSegyMap(this, type);
		}
	}

	public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Stores the frame's window parameters under a per-type key such as "PSDMFrame", then fires a
	 * per-type close event carrying the flag.
	 */
	public void firePropertyChange(boolean b)
	{
		String name=null;
		if(MIG_TYPE == PSDM)name="PSDMFrame";
		if(MIG_TYPE == PSTM)name="PSTMFrame"; 
		if(MIG_TYPE== DEPTHM) name="DEPTHMFrame";  
		if(MIG_TYPE== DEMIG )name="DEMIGFrame"; 
		if(MIG_TYPE== VDCUBE)name="VDCUBEFrame";
		if(MIG_TYPE == VTCUBE) name="VTCUBEFrame";
		
				 
	
		FileNameManager.savedWindowParmeters(frame, name);
		
		if(MIG_TYPE ==PSTM) name="PSTM_Close";
		else if(MIG_TYPE==PSDM) name = "PSDM_Close";
		else if(MIG_TYPE==DEPTHM) name = "DEPTHM_Close";
		else if(MIG_TYPE==DEMIG)name ="DEMIG_Close";
		else if(MIG_TYPE==VDCUBE)name ="VDCUBE_close";
		else if(MIG_TYPE==VTCUBE)name ="VTCUBE_Close";
		
		
		firePropertyChange(name, b);
	}
	public void firePropertyChange(String name, boolean b)
	{
		Object old_val = null;
		// The old value is null, so PropertyChangeSupport always delivers the event, whatever b
		// is.
		Object new_val = new Boolean(b);
		firePropertyChange(name, old_val, new_val);
	}

	public void firePropertyChange(String name, Object prev_val, Object new_val)
	{
		propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
	}

	private native void stop(int x);
	/**
	 * The output names are kept so stopRun can delete them. The native call returns before
	 * getStatus() reads the result code, and timeShift is always passed as 0.
	 */
	public int run(psdmParms p)
	{
		fileName = p.outImageFileName;
		fileName1 = p.outImageFileName1;


		Debug.printMessage("Running MIG type="+MIG_TYPE+" with velocity file="+p.inVelocityFileName+" Datum="+p.finalDatumFileName+" Output="+p.outImageFileName+" and "+p.outImageFileName1);
		run( p.inSegyFileName,
			p.inVelocityFileName,
			p.finalDatumFileName,
			p.outImageFileName,
			p.outImageFileName1,
			p.bpfLow,
			p.bpfHigh,
			p.tpLow,
			p.tpHigh,
			p.startShotID,
			p.endShotID,
			p.shotInterval,
			p.tmax,
			p.tmax2,
			p.dzvel,
			p.dxr,
			p.aperture,
			p.nOffset,
			0.0f,
			p.nParallel);
		return getStatus();
	}

	private native void run(String inSegyFileName,
					String inVelocityFileName,
					String finalDatumFileName,
					String outImageFileName,
					String outImageFileName1,
					float bpfLow,
					float bpfHigh,
					float tpLow,
					float tpHigh,
					int startShotID,
					int endShotID,
					int shotInterval,
					float tmax,
					float tmax2,
					float dzvel,
					float dxr,
					float aperture,
					int nOffset,
					float timeShift,
					int nParallel);

	public interface IterationListener	
	{
		public void iterationComplete(int current, int total);
	}
	/**
	 * Forwards progress only when a listener has been registered, so it is a no-op otherwise.
	 */
	public void iterationComplete(int current, int total)
	{
		if(iterationListener != null)
			iterationListener.iterationComplete(current, total);
	}

	public void resetButtom()
	{
		controlPanel.resetButtom();
	}

	/**
	 * The flag is set before the native stop so displaySEGY is already suppressed; the partial
	 * outputs are removed afterwards.
	 */
	public void stopRun()
	{
		_isStop = true;
		stop( 1 );
		deleteFiles();
	}
	public void displaySEGY()
	{
		if(!_isStop) controlPanel.dispalySEGY();
	}

	/**
	 * Needs run() to have stored fileName first. It deletes the log file derived from the primary
	 * output name, the primary output, and the second output when one was given.
	 */
	private void deleteFiles()
	{
		File file = null;

		file = new File(FileNameManager.getFileName(fileName,".log"));
		if( file.exists() ) file.delete();

		file = new File(fileName);
		if( file.exists() ) file.delete();
		if(fileName1 != null)
		{
			file = new File(fileName1);
			if( file.exists() ) file.delete();
		}
	}

	private void workingDirectory()
	{
		String path = controlPanel.getWorkingDirectory();
		WorkingDirectionDialog d = new WorkingDirectionDialog(frame, path);
		d.pack();
		WindowUtil.show(frame, d, 0.5f, 0.2f);
	}



	private void loadParameters()
	{
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Parameters", 0, "*.parm");
		String fileName = fileDialog.getFileName();
		if(fileName != null) controlPanel.loadParameters(fileName);
	}

//******************* advanced setting methods ******************************
	AdvancedSettingDialog advancedSetting;

	/**
	 * Opens a non-modal dialog seeded from the current parms. The instance is kept in
	 * advancedSetting because loadSegyMap reads its buttons.
	 */
	private void settings()
	{
		advancedSetting = new AdvancedSettingDialog(
			frame,
			controlPanel.parms.shotNormalization,
			controlPanel.parms.receiverSpacingType,
			controlPanel.parms.makeCRPGather,
			controlPanel.parms.angleGatherRate
			);
		advancedSetting.pack();
		WindowUtil.show(frame, advancedSetting, 0.5f, 0.2f);
	}

	/**
	 * Records the map type in mapType for the later setSEGYMapFileName callback, and returns at
	 * once when the click has just deselected the button. Type 1 edits the map for the input SEG-Y
	 * file; type 2 edits the map for the velocity file, which is the time-velocity file under
	 * PSTM. In both cases any stored map name is passed in.
	 */
	private void loadSegyMap(JDialog dialog, int type)
	{
		mapType = type;
		if(mapType == 1 && !advancedSetting.segyMapButton.isSelected()) return;
		if(mapType == 2 && !advancedSetting.modelMapButton.isSelected()) return;

		String segyFile=null;
		if(mapType == 1)segyFile = controlPanel.inputPanel.getSEGYDataFileName();
		else if(mapType == 2)
		{
			if(MIG_TYPE == PSTM) segyFile = controlPanel.inputPanel.getTimeVelocityFileName();
			else segyFile = controlPanel.inputPanel.getVelocityFileName();
		}
		String mapFile=null;
		if(mapType == 1)mapFile = controlPanel.parms.inSegyMapName;
		else if(mapType == 2)mapFile = controlPanel.parms.inModelMapName;

		if(mapType == 1) {
			SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(frame, dialog, segyFile, mapFile, 11);
			d.AddDocListener(this);
			d.pack();
			WindowUtil.show(dialog, d, 0.0f, 0.0f);
		} else if(mapType == 2) {
			ModelSegyHeaderMapDialog d = new ModelSegyHeaderMapDialog(frame, dialog, segyFile, mapFile, 2);
			d.addListener(this);
			d.pack();
			WindowUtil.show(dialog, d, 0.0f, 0.0f);
		}
	}

	/**
	 * Shared between loadSegyMap and setSEGYMapFileName: the name a dialog reports is stored
	 * according to the type most recently opened.
	 */
	private int mapType;
	public void setSEGYMapFileName(String name)
	{
		if(mapType == 1)controlPanel.parms.inSegyMapName = name;
		else if(mapType == 2)controlPanel.parms.inModelMapName = name;
	}

	public void setSEGYMap(SEGYHeaderMap segyMap) {}

	public void cancelSEGYMap() {}

	/**
	* checkModelFile 确认模型文件是否存在。如果不存在，根据SegyFile和SegyMap创建。如果建立成功，返回新建立的文件名；否则返回null。
	*/
	public String checkModelFile(String segyFileName, String shotMapFile, String modelFile, float drx)
	{
		if (modelFile == null)
		{
			return (createModelFile(segyFileName, shotMapFile, drx));
		}

		File file = new File(modelFile);
		if (!file.exists())
		{
			return (createModelFile(segyFileName, shotMapFile, drx));
		}

		return (null);
	}

	/**
	 * Scans every trace header for the smallest and largest source or receiver X, then writes a
	 * text model with one row of zeros spaced drx apart starting at xMin. Returns the file name,
	 * or null on any read or write error.
	 */
	private String createModelFile(String segyFileName, String shotMapFile, float drx)
	{
		int nx, nz;
		float dx, dz, x0, z0;
		int iunit;

		/**
		* 通过循环读取每个道头，找到最大和最小X坐标。
		*/
		float xMin = Float.POSITIVE_INFINITY;
		float xMax = Float.NEGATIVE_INFINITY;

		String modelFileName = FileNameManager.getFileName("_temp.mdl");
		// If the working-directory name is unavailable, the name is derived from the SEG-Y file
		// name instead.
		if (modelFileName == null) modelFileName = FileNameManager.getFileName(segyFileName, "_temp.mdl");
		RandomAccessFile segyFile = null;

		try
		{
			SEGYHeaderMap segyMap = null;
			// With no map file, the default header map supplies the byte offsets and sizes.
			if (shotMapFile == null)
			{
				segyMap = new SEGYHeaderMap();
			}
			else
			{
				segyMap = new SEGYHeaderMap(shotMapFile);
			}
			segyFile = new RandomAccessFile(segyFileName, "r");

			/**
			* 未给定间距时，从文件头读取接收点间距并除以10。
			*/
			if (drx <= 0)
			{
				// A stored value of 250 gives drx = 25.0.
				drx = ((float) getSegyHeadInt(segyFile, 3272L)) / 10.0f;
			}

			/**
			* 计算包含道数，道头为240字节，加上每道采样点数乘以4字节
			*/
			long length = segyFile.length();
			// The sample count is read from the first trace header, and every trace is assumed to
			// have that length.
			segyFile.seek(3714);
			long nSamples = 240 + segyFile.readUnsignedShort() * 4;
			// Example: a 46000-byte file with 1000 samples per trace has 4240-byte traces, so
			// (46000 - 3600) / 4240 = 10 traces.
			nx = (int) ((length - 3600) / nSamples);
			float sx = 0.0f, rx = 0.0f;
			for (int i = 0; i < nx; i++)
			{
				long traceStart = 3600 + nSamples * i;

				// The header scaler multiplies when positive and divides when negative: -100 gives
				// a factor of 0.01, 10 stays 10, and 0 is read as 1.
				float locScaler = (float) getSegyHeadShort(segyFile, traceStart + segyMap.coordinateScaler);
				if (locScaler == 0.0f) locScaler = 1.0f;
				if (locScaler < 0.0f) locScaler = -1.0f / locScaler;

				//Read Source Coordinate
				if (segyMap.sourceX_Coordinate_byte == 2)
				{
					sx = locScaler * getSegyHeadShort(segyFile, traceStart + segyMap.sourceX_Coordinate);
				}
				else if (segyMap.sourceX_Coordinate_byte == 4)
				{
					sx = locScaler * getSegyHeadInt(segyFile, traceStart + segyMap.sourceX_Coordinate);
				}
				else if (segyMap.sourceX_Coordinate_byte == 5)
				{
					sx = getSegyHeadFloat(segyFile, traceStart + segyMap.sourceX_Coordinate);
				}
				else if (segyMap.sourceX_Coordinate_byte == 6)
				{
					sx = getSegyHeadFloat_ibm(segyFile, traceStart + segyMap.sourceX_Coordinate);
				}

				//Read Receiver Coordinate
				if (segyMap.receiverX_Coordinate_byte == 2)
				{
					rx = locScaler * getSegyHeadShort(segyFile, traceStart + segyMap.receiverX_Coordinate);
				}
				else if (segyMap.receiverX_Coordinate_byte == 4)
				{
					rx = locScaler * getSegyHeadInt(segyFile, traceStart + segyMap.receiverX_Coordinate);
				}
				else if (segyMap.receiverX_Coordinate_byte == 5)
				{
					rx = getSegyHeadFloat(segyFile, traceStart + segyMap.receiverX_Coordinate);
				}
				else if (segyMap.receiverX_Coordinate_byte == 6)
				{
					rx = getSegyHeadFloat_ibm(segyFile, traceStart + segyMap.receiverX_Coordinate);
				}

				//Get Min X Coordinate
				if (xMin > sx) xMin = sx;
				if (xMin > rx) xMin = rx;

				//Get Max X Coordinate
				if (xMax < sx) xMax = sx;
				if (xMax < rx) xMax = rx;
			}		//for (int i = 0; i < nx; i++)

			segyFile.close();

			// Example: xMin 1000, xMax 1250 and drx 25 give 250 / 25 + 1 = 11 grid points, so both
			// ends are covered.
			nx = ((int) ((xMax - xMin) / drx)) + 1;
			nz = 1;
			dx = drx;
			dz = drx;
			x0 = xMin;
			z0 = 0.0f;
			// A single depth row, with dz set equal to dx.
			iunit = 1;
		}		//try
		catch (Exception e)
		{
			com.torvatec.Debug.printStackTrace(e);
			try
			{
				if (segyFile != null) segyFile.close();
			}
			catch (Exception ce) {}
			return (null);
		}

		try
		{
			FileOutputStream stream = new FileOutputStream(modelFileName);
			PrintWriter writer = new PrintWriter(stream);

			// Print Parameter to file
			writer.println(nx + "  " + nz + "  " + dx + "  " + dz + "  " + x0 + "  " + z0 + "  " + iunit);

			//Write Meaningless data
			int k = 0;
			// Writes one zero per X grid point and breaks the line after every sixth, so 11 points
			// give one line of 6 and one of 5.
			for (int i = 0; i < nx; i++)
			{
				writer.print("  0");
				k++;

				if (k == 6)
				{
					writer.println(" ");
					k = 0;
				}
			}
			writer.flush();
			writer.close();
			stream.close();

			return (modelFileName);
		} catch (Exception e)
		{
			com.torvatec.Debug.printStackTrace(e);
		}

		return (null);
	}

	private short getSegyHeadShort(RandomAccessFile segyFile, long p)
		throws Exception
	{
		segyFile.seek(p);
		return (segyFile.readShort());
	}

	private int getSegyHeadInt(RandomAccessFile segyFile, long p) throws Exception
	{
		segyFile.seek(p);
		return (segyFile.readInt());
	}

	private float getSegyHeadFloat(RandomAccessFile segyFile, long p) throws Exception
	{
		segyFile.seek(p);
		return (segyFile.readFloat());
	}

	/**
	 * Reads into the shared byte4 buffer, so each call overwrites the previous call's bytes.
	 */
	private float getSegyHeadFloat_ibm(RandomAccessFile segyFile, long p) throws Exception
	{
		getSegyHeadByte(segyFile, p, byte4);
		return (convertIbmToIeee(byte4));
	}

	private void getSegyHeadByte(RandomAccessFile segyFile, long p, byte[] bytes) throws Exception
	{
		segyFile.seek(p);
		segyFile.read(bytes);
	}

	//******************* convertIbmToIeee methods ******************************
	//---------------------------------------------------------------------
	private byte[] byte4 = new byte[4];

	//---------------------------------------------------------------------
	/**
	* convert ibm to ieee float point number
	* 使用查找表在IBM和IEEE浮点数之间转换，查找表在第一次调用时建立。
	* @param source byte[]
	* @return float
	*/
	private int _ibm2ieee_m1[][];
	private float _ibm2ieee_r1[][];
	private boolean _ibm2ieee_first = true;

	/**
	 * Converts one 4-byte IBM float. The word is assembled big-endian, bits 23 to 31 select a row
	 * of the 512-row tables, the row's mask is XORed into the word, and the row's correction is
	 * added to the reinterpreted float. The tables are built on the first call and kept in the
	 * instance. Only column 0 is used, since idirec stays 0, and the loop runs once because length
	 * is 1.
	 */
	private float convertIbmToIeee(byte[] source)
	{
		int esource, emod, esun, mhsource;
		int int_ibm, temp, i, ibm_exponent;
		float destination = 0;

		int length = 1;
		int idirec = 0;
		boolean byte_swap = true;
		if (_ibm2ieee_first == true)
		{
			//计算IBM到IEEE数据转换表
			_ibm2ieee_m1 = new int[512][2];
			_ibm2ieee_r1 = new float[512][2];
			_ibm2ieee_first = false;
			// Column 0 of each row is filled by one of three branches, chosen by where esun falls:
			// 1 to 255, not above 0, or above 255.
			for (i = 0; i < 512; i++)
			{
				//计算IBM格式的指数
				esource = ((i & 0x00ff) >> 1);
				//计算IBM格式的符号位
				mhsource = i & 1;
				//将IBM指数转换为IEEE指数方式
				esun = 4 * esource - 130;

				//如果在IEEE指数范围内
				if (esun > 0 && esun <= 255)
				{
					//IEEE阶码计算 ((esun ^ (i & 0xff)) << 23)
					//IEEE符号计算 ((i & 0x100) << 23)
					_ibm2ieee_m1[i][0] = (esun ^ (i & 0x00ff)) << 23;
					if (mhsource == 1)
						_ibm2ieee_r1[i][0] = (float) 0.0;
					else
					{
						int_ibm = (esun | (i & 0x100)) << 23;
						_ibm2ieee_r1[i][0] = -(Float.intBitsToFloat(int_ibm));
					}
				}
				else if (esun <= 0) //如果它比最小的指数要小
				{
					_ibm2ieee_m1[i][0] = (i << 23);
					_ibm2ieee_r1[i][0] = (float) 0.0;
				}
				else
				{
					//最大值和最小值超过这个范围
					_ibm2ieee_m1[i][0] = (i << 23);
					if (i < 256)
						_ibm2ieee_r1[i][0] = Float.MAX_VALUE;
					else
						_ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
				}

				//计算第二列（idirec=1）的查找表
				if (i == 0)
				{
					_ibm2ieee_m1[i][1] = 0;
					_ibm2ieee_r1[i][1] = (float) 0.0;
				}
				else
				{
					esun = (i & 0x00ff);
					esource = (esun + 133) >> 2;
					emod = 4 * esource - esun - 130;

					if (emod == 0)
					{
						_ibm2ieee_m1[i][1] = (esun | (2 * esource + 1)) << 23;
						_ibm2ieee_r1[i][1] = (float) 0.0;
					}
					else
					{
						_ibm2ieee_m1[i][1] = (esun ^ (2 * esource - emod)) << 23;
						temp = ((i & 0x100) + (2 * esource)) << 23;
						_ibm2ieee_r1[i][1] = Float.intBitsToFloat(temp);
					}
				}
			}
		}

		//将四个字节连接成一个32位整数
		//小端字节序
		if (byte_swap == false)
		{
			int_ibm = (source[0] & 0xff) |
					 ((source[1] & 0xff) << 8) |
					 ((source[2] & 0xff) << 16) |
					 ((source[3] & 0xff) << 24);
		}
		//否则使用大端字节序
		else
		{
			// Example: bytes 42 64 00 00 form 0x42640000, whose bits 23 to 31 give table row 132.
			int_ibm = ((source[0] & 0xff) << 24) |
					 ((source[1] & 0xff) << 16) |
					 ((source[2] & 0xff) << 8) |
					 (source[3] & 0xff);
		}

		for (i = 0; i < length; i++)
		{
			//从数据中推导出查找表索引，查找，转换
			ibm_exponent = (int_ibm >>> 23) & 0x01ff;
			int_ibm = _ibm2ieee_m1[ibm_exponent][idirec] ^ int_ibm;
			destination = (Float.intBitsToFloat(int_ibm) + _ibm2ieee_r1[ibm_exponent][idirec]);
		}
		return destination;

	} //convertIbmToIeee

	//*******************************************
	public void setWaveEquationType(int type)
	{
		controlPanel.parms.waveEquationType = type;
		if(type==0) controlPanel.inputPanel.demigTimeRBtn.setSelected(true);
		else controlPanel.inputPanel.reverseRBtn.setSelected(true);
	}
	/**
	 * Opens migration statistics for the input SEG-Y file and the working directory's machines
	 * file. A header map that fails to load is replaced by null without a message.
	 */
	private void shotStatistics()
	{
		String segyFileName = controlPanel.inputPanel.getSEGYDataFileName();
		String workingDirectoryName = controlPanel.getWorkingDirectory();
		String nodeFileName = workingDirectoryName + File.separatorChar + "machines";
		SEGYHeaderMap segyMap = null;
		try {
			if(controlPanel.parms.inSegyMapName != null) segyMap = new SEGYHeaderMap(controlPanel.parms.inSegyMapName);
		} catch(Exception e){}
		new MigrationStatisticsApp(frame, segyFileName, segyMap, nodeFileName, workingDirectoryName);
	}

	/**
	 * DEMIG and DEPTHM save through runMigration with both flags false; every other type uses
	 * saveParameters2.
	 */
	private void saveParameters()
	{
		if(MIG_TYPE==DEMIG || MIG_TYPE==DEPTHM ) controlPanel.runMigration(false,false);
		else controlPanel.saveParameters2();
	}

	/**
	 * A null or blank input file name shows an error instead of opening the geometry display,
	 * which receives the stored header-map name as it is, possibly null.
	 */
	private void geometryMap()
	{
		String inSegyFileName = controlPanel.inputPanel.getSEGYDataFileName();

		if(inSegyFileName == null || inSegyFileName.trim().length() == 0)
		{
			String msg = "Error: SEGY file is not valid.";
			JOptionPane.showMessageDialog( frame, msg, "Error", JOptionPane.ERROR_MESSAGE );
		}
		else
		{

			new DisplayGeometry2D(frame, inSegyFileName,
					controlPanel.parms.inSegyMapName);				
		}	
	}
	
}
