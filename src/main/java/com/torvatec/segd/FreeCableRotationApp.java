/*
 * Builds a non-modal dialog that collects the inputs for a three-component rotation run and
 * executes it on a background thread. The input is either a SEGD folder or a single SEGY file,
 * plus a Tilt folder and, for SEGD only, a P1/90 folder. Apply checks the fields, writes them to a
 * key=value parameter file beside the output, deletes any old output, then starts RunTask. RunTask
 * calls runTask for the SEGD pipeline or runTask2 for the SEGY pipeline, both built on
 * FreeCableRotationUtil and FreeCableRotationDoc. While a run is active, the doc field and the
 * disabled Apply button tell cancel() whether to stop the run or close the dialog. Load and Save
 * reuse the same parameter format; Save also goes through apply's checks.
 */
package com.torvatec.segd;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGY_Display;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 3C channel rotation to transverse and inline directions using Tilt file.
 */
public class FreeCableRotationApp extends JDialog implements FilePanel.BrowseButtonListener
{
	/**
	 * Owner window passed to the constructor; it parents the folder prompts, the SEGY trace
	 * display and the non-modal dialog itself.
	 */
	private Frame frame;

	/**
	 * Shared by both input modes: it holds the SEGD folder when the SEGD radio is selected and the
	 * SEGY file otherwise, and segdOnOff relabels it on each switch.
	 */
	private FilePanel inputSegdFilePanel;
	private FilePanel inputTiltFilePanel;
	private FilePanel inputP190FilePanel;
	private FilePanel outputSegyFilePanel;
	
	private JRadioButton segdRBtn;
	private JRadioButton segyRBtn;
	private JRadioButton rotationRBtn;
	private JRadioButton noRotationRBtn;
	
	private JComboBox comboBox1;
	private JComboBox comboBox2;
	private JComboBox comboBox3;
	private JComboBox comboBox4;
	private JComboBox outputComboBox;
	private JComboBox shotComboBox;
	private JComboBox receiverComboBox;
	private JCheckBox errorStopBox;
	private JLabel coLabel;
	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	private JLabel label4;
	private JLabel ocLabel;
	private JLabel sidLabel;
	private JLabel slpLabel;
	private JLabel ridLabel;
	private JLabel rlpLabel;
	
	/**
	 * Common-channel smoothing count passed to the SEGD run. It is changed only by advancedSetting
	 * or a loaded parameter file, and 0 means no smoothing.
	 */
	private int nSmoothPoint = 0;
	
	private JButton okButton;
	private JButton cancelButton;
	private StatusBar statusBar;
	/**
	 * The SEGD folder and SEGY file are remembered separately so that toggling the input type
	 * restores the path last chosen for that type instead of losing it.
	 */
	private String segdFolderName;
	private String segyFileName;
	private String tiltFolderName;
	private String p190FolderName;
	/**
	 * Created the first time P1/90 data is viewed and reused by every later viewer, so repeated
	 * views share one reader.
	 */
	private P190DataDoc p190FileReader;
	private FreeCableRotationUtil util;
	/**
	 * Non-null only while a worker run exists; cancel() reads it to decide whether a close request
	 * should stop the run instead.
	 */
	private FreeCableRotationDoc doc;

	public FreeCableRotationApp(Frame frame)
	{
		// Passing false makes the dialog non-modal, so the owner window stays usable while a long
		// conversion runs on RunTask's thread.
		super(frame, false);
		setTitle("FreeCable 3C Rotation");
		this.frame = frame;

		addMenu();
		addPanel();

		// Closing the window goes through cancel(), so a running job asks for confirmation and a
		// finishing job keeps the dialog open instead of disposing it.
		WindowListener listener = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		};
		addWindowListener(listener);
		
		
		pack();
		WindowUtil.show(frame, this);
	
		// The helper needs the status bar, so it can only be created after addPanel has built it.
		util = new FreeCableRotationUtil(this, statusBar);
	
	}

	/**
	 * Builds the File, View and Options menus; each item only forwards to a method of this dialog,
	 * so all real behaviour lives in those methods.
	 */
	private void addMenu()
	{
		// Menu
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu fileMenu = new JMenu("File");

		menuBar.add(fileMenu);

		JMenuItem loadItem = new JMenuItem("Load Parameters");
		fileMenu.add(loadItem);
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				load();
			}
		};
		loadItem.addActionListener(listener);

		JMenuItem saveItem = new JMenuItem("Save Parameters");
		fileMenu.add(saveItem);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		};
		saveItem.addActionListener(listener);

		fileMenu.addSeparator();
		JMenuItem exitItem = new JMenuItem("Close");
		fileMenu.add(exitItem);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		};
		exitItem.addActionListener(listener);
		
		JMenu viewMenu = new JMenu("View");
		menuBar.add(viewMenu);

		// View menu items
		JMenuItem displayMenuItem = new JMenuItem("View SEGD Data");
		// The View items open independent viewers and file listings; none of them changes the run
		// parameters held by the panels.
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewSegdHeader();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);
		
		displayMenuItem = new JMenuItem("View Tilt Data");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewTiltHeader();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);
		
		displayMenuItem = new JMenuItem("View P1/90 Data");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewP190();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);		
		
		displayMenuItem = new JMenuItem("View SEGY Trace");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewSegyTrace();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);
		
		displayMenuItem = new JMenuItem("View SEGY Header");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewSegyHeader();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);
		
		viewMenu.addSeparator();
		displayMenuItem = new JMenuItem("View SEGD File Name");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewSegdFile();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);	
		
		displayMenuItem = new JMenuItem("View Tilt File Name");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewTiltFile();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);
		
		displayMenuItem = new JMenuItem("View P1/90 File Name");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewP190File();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);	
				
		viewMenu.addSeparator();
		displayMenuItem = new JMenuItem("View P1/90 Geometry");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				viewP190Geometry();
			}	
		};
		displayMenuItem.addActionListener(listener);
		viewMenu.add(displayMenuItem);
		
		JMenu optionMenu = new JMenu("Options");
		menuBar.add(optionMenu);
		
		JMenuItem advancedMenuItem = new JMenuItem("Advanced Settings");
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				advancedSetting();
			}	
		};
		advancedMenuItem.addActionListener(listener);
		optionMenu.add(advancedMenuItem);
			
	}
	
	/**
	 * Lays out one control group per GridBag row, counting rows upward from 0 so each block sits
	 * below the previous one. The order matters at the end: the Apply and Close listeners can only
	 * be attached after ActionPanel has created those buttons, and the status bar must exist
	 * before the constructor creates util.
	 */
	private void addPanel()
	{

		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(contentLayout);


		JPanel panel;
		int row = 0;
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 0);
		contentLayout.setConstraints(panel, constraints);
		
		contentPane.add(panel);
		// SEGD is selected by default, matching the initial labels; each radio calls segdOnOff so
		// the whole form switches between the SEGD and SEGY layouts.
		segdRBtn = new JRadioButton("SEGD", true);
		segyRBtn = new JRadioButton("SEGY");
		ButtonGroup fileTypeGroup = new ButtonGroup();
		fileTypeGroup.add(segdRBtn);
		fileTypeGroup.add(segyRBtn);
		panel.add(new JLabel("The Data File:        "));
		panel.add(segdRBtn);
		panel.add(new JLabel("        "));
		panel.add(segyRBtn);
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				segdOnOff(true);
			}	
		};
		segdRBtn.addActionListener(listener);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				segdOnOff(false);
			}	
		};
		segyRBtn.addActionListener(listener);
		
		inputSegdFilePanel = new FilePanel("Input SEGD File Folder Name:",
				"Input SEGD File Folder Name", FileDialog.LOAD, true, "*.*", true);
		// Browse ID 1 is routed by BrowseButton to either the SEGD folder or the SEGY file field,
		// depending on which radio is selected when the user browses.
		inputSegdFilePanel.addBrowseButtonListener(this, 1);
		inputSegdFilePanel.setColumns(48);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(inputSegdFilePanel, constraints);
		contentPane.add(inputSegdFilePanel);

		inputTiltFilePanel = new FilePanel("Input Tilt File Folder Name:",
				"Input Tilt File Folder Name", FileDialog.LOAD, true, "*.*", true);
		inputTiltFilePanel.addBrowseButtonListener(this, 2);
		inputTiltFilePanel.setColumns(48);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(inputTiltFilePanel, constraints);
		contentPane.add(inputTiltFilePanel);
		
		inputP190FilePanel = new FilePanel("Input P1/90 File Folder Name:",
				"Input P1/90 File Folder Name", FileDialog.LOAD, true, "*.*", true);
		inputP190FilePanel.addBrowseButtonListener(this, 3);
		inputP190FilePanel.setColumns(48);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(inputP190FilePanel, constraints);
		contentPane.add(inputP190FilePanel);

		coLabel = new JLabel("Component Order in SEGD File:");
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 15, 0, 0);
		contentLayout.setConstraints(coLabel, constraints);
		contentPane.add(coLabel);
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5, 30, 0, 30);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);
		
		// Each box picks which channel position (shown as 1 to 4) carries that component; the
		// defaults form the order 1,2,3,4, and apply rejects any choice in which two boxes share a
		// position.
		label1 = new JLabel("Inline X");
		comboBox1 = new JComboBox(new String[] { "1", "2", "3", "4" });
		comboBox1.setSelectedIndex(0);
		label2 = new JLabel("        Transverse Y1");
		comboBox2 = new JComboBox(new String[] { "1", "2", "3", "4" });
		comboBox2.setSelectedIndex(1);
		label3 = new JLabel("        Transverse Y2");
		comboBox3 = new JComboBox(new String[] { "1", "2", "3", "4" });
		comboBox3.setSelectedIndex(2);
		label4 = new JLabel("        Hydrophone");
		comboBox4 = new JComboBox(new String[] { "1", "2", "3", "4" });
		comboBox4.setSelectedIndex(3);
		panel.add(label1);
		panel.add(comboBox1);
		panel.add(label2);
		panel.add(comboBox2);
		panel.add(label3);
		panel.add(comboBox3);
		panel.add(label4);
		panel.add(comboBox4);
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 0);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);
		
		ocLabel = new JLabel("Output Component ");
		// Index 0 writes all components and indices 1 to 4 a single one; the selected index itself
		// is passed to the run as outputType.
		outputComboBox = new JComboBox(new String[] { 
				"All Components", "Inline X", "Transverse Y1", "Transverse Y2", "Hydrophone" });
		outputComboBox.setSelectedIndex(0);
		panel.add(ocLabel);
		panel.add(outputComboBox);
		
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 0);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);
		rotationRBtn = new JRadioButton("3C Rotation", true);
		noRotationRBtn = new JRadioButton("No Rotation");
		ButtonGroup rotationGroup = new ButtonGroup();
		rotationGroup.add(rotationRBtn);
		rotationGroup.add(noRotationRBtn);
		panel.add(rotationRBtn);
		panel.add(new JLabel("        "));
		panel.add(noRotationRBtn);
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 0);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);
		sidLabel = new JLabel("Shot ID = Source Line Number x ");
		shotComboBox = new JComboBox(new String[] { "0", "100", "1000", "10000", "100000" });
		slpLabel = new JLabel(" + Source Line Point Number");
		shotComboBox.setSelectedIndex(2);
		panel.add(sidLabel);
		panel.add(shotComboBox);
		panel.add(slpLabel);
		
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 0);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);
		ridLabel = new JLabel("Receiver ID = Receiver Line Number x ");
		receiverComboBox = new JComboBox(new String[] { "0", "100", "1000", "10000", "100000" });
		rlpLabel = new JLabel(" + Receiver Line Point Number");
		receiverComboBox.setSelectedIndex(2);
		panel.add(ridLabel);
		panel.add(receiverComboBox);
		panel.add(rlpLabel);
		
		// When checked, flawed files are skipped; apply inverts this value before handing it to
		// the worker, while the parameter file stores the box state as shown.
		errorStopBox = new JCheckBox("Skip flawed SEGD, Tilt and P1/90 files");
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(errorStopBox, constraints);
		contentPane.add(errorStopBox);
			
		// No browse listener is registered here, so the output name is only read from the field
		// when apply runs.
		outputSegyFilePanel = new FilePanel("Output SEGY File Name:", "Output SEGY File Name",
				FileDialog.SAVE, true, "*.sgy");
		outputSegyFilePanel.setColumns(48);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(15, 10, 0, 10);
		contentLayout.setConstraints(outputSegyFilePanel, constraints);
		contentPane.add(outputSegyFilePanel);
		
		// Action Panel
		ActionPanel action = new ActionPanel();
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(20, 10, 10, 10);
		contentLayout.setConstraints(action, constraints);
		contentPane.add(action);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// A null name means "run", not "save parameters"; apply uses this argument to pick
				// its mode.
				apply(null);

			}
		};
		okButton.addActionListener(listener);

		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				cancel();

			}
		};
		cancelButton.addActionListener(listener);
		
		// Status Bar
		statusBar = new StatusBar();
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets = new Insets(0, 0, 0, 0);
		contentLayout.setConstraints(statusBar, constraints);
		contentPane.add(statusBar);
		
	}
	
	/*
	 * BrowseButtonListener
	 */
	public void BrowseButton(String fileName, int buttonID)
	{
		if (buttonID == 1)
		{
			if (segdRBtn.isSelected())
			{
				segdFolderName = fileName;
			}
			else
			{
				segyFileName = fileName;
			}
		}
		else if (buttonID == 2)
		{
			tiltFolderName = fileName;
		}
		else if (buttonID == 3)
		{
			p190FolderName = fileName;
		}
	}
	
	/**
	 * Switches the form between SEGD and SEGY input. It puts back the path remembered for the
	 * chosen mode, or an empty string when none was chosen, and sets panel 1 to browse folders for
	 * SEGD or *.sgy files for SEGY. Controls that only the SEGD pipeline reads are enabled only in
	 * SEGD mode: the P1/90 folder, rotation choice, component order, output component and ID
	 * scalers. runTask2 takes only the SEGY file, Tilt folder, output name and skip flag.
	 */
	private void segdOnOff(boolean segd)
	{
		if (segd)
		{
			if (segdFolderName == null)
			{
				inputSegdFilePanel.setFileName("");
			}
			else
			{
				inputSegdFilePanel.setFileName(segdFolderName);
			}
		}
		else
		{
			if (segyFileName == null)
			{
				inputSegdFilePanel.setFileName("");
			}
			else
			{
				inputSegdFilePanel.setFileName(segyFileName);
			}
		}
		inputSegdFilePanel.setFieldLabel(
				segd ? "Input SEGD File Folder Name:" : "Input SEGY File Name:");
		inputSegdFilePanel.setFieldLabel2(
				segd ? "Input SEGD File Folder Name:" : "Input SEGY File Name:");	
		inputSegdFilePanel.setBrowseDir(segd);
		inputSegdFilePanel.setFileExtention(segd ? "*.*" : "*.sgy"); 
		inputP190FilePanel.setEnabled(segd);
		rotationRBtn.setEnabled(segd);
		noRotationRBtn.setEnabled(segd);	
		comboBox1.setEnabled(segd);
		comboBox2.setEnabled(segd);
		comboBox3.setEnabled(segd);
		comboBox4.setEnabled(segd);
		outputComboBox.setEnabled(segd);
		shotComboBox.setEnabled(segd);
		receiverComboBox.setEnabled(segd);
		// The skip option covers all three file kinds for SEGD but only Tilt files for SEGY, since
		// runTask2 scans only the Tilt folder.
		errorStopBox.setText(segd ? 
				"Skip flawed SEGD, Tilt and P1/90 files" : "Skip flawed Tilt files");
		
		coLabel.setEnabled(segd);
		label1.setEnabled(segd);
		label2.setEnabled(segd);
		label3.setEnabled(segd);
		label4.setEnabled(segd);
		ocLabel.setEnabled(segd);
		sidLabel.setEnabled(segd);
		slpLabel.setEnabled(segd);
	
		ridLabel.setEnabled(segd);
		rlpLabel.setEnabled(segd);
		
	}
	
	private void viewSegdHeader()
	{
		new SegdDataViewer(this);
	}
	
	private void viewTiltHeader()
	{
		new TiltDataViewer(this);
	}
	
	/**
	 * The lazily created reader is passed to every P1/90 viewer, so the data it holds persists
	 * between views.
	 */
	private void viewP190()
	{
		if (p190FileReader == null)
		{
			p190FileReader = new P190DataDoc();
		}
		new P190DataViewer(this, p190FileReader);	
	}
	
	private void viewSegyTrace()
	{

		new SEGY_Display(frame,null);
	}
	
	/**
	 * Lists the files of one folder in a table. The folder comes from the panel, or from a folder
	 * prompt when the panel gives null, and a cancelled prompt ends the call. util.getFolderFiles
	 * collects files with either extension, and setFileNameMassage fills each entry's fields by
	 * type: 1 Tilt, 2 SEGD, 3 P1/90 in this class's callers. A null list or a false parse result
	 * stops the listing.
	 */
	private void viewFile(FilePanel filePanel, String label, 
			String folderExt, String altExt, int type)
	{
		String file = filePanel.getFileName();
		if (file == null)
		{
			TomoFileDialog fileDialog = new TomoFileDialog(frame,
				"Input " + label +" File Folder Name:", true);
			file = fileDialog.getFileName();
			if(file == null)
			{
				return;	
			}
		}
		
		// Making a file list
		ArrayList<FreeCableRotationUtil.FileNameMsg> list = util.getFolderFiles(file, folderExt, altExt, 
				"No " + label +" file.");
		if(list == null)
		{
			return;
		}
		if(!util.setFileNameMassage(list, type))
		{
			return;
		}
		
		int size = list.size();
		
		// Checking Format
		int state = 0;
		for (int i = 0; i < size; i++)
		{
			FreeCableRotationUtil.FileNameMsg m = list.get(i);
			if (m.type != 0)
			{
				state = 1;
				break;
			}
		}
		
		// Progress is updated about once per hundredth of the list: with 250 files nstep is
		// 250/100+1 = 3, so the bar moves every third row; the +1 keeps nstep at least 1 for lists
		// under 100.
		int nstep = size / 100 + 1;
		int istep = 0;

		DataTable2 table = null;
		String[] headers = null;
		// Tilt (type 1) and SEGD (type 2) rows share one layout, except that only Tilt rows carry
		// a Sail Number column.
		if (type == 1 || type == 2)
		{
			if (type == 1)
			{
				if (state == 0)
				{
					headers = new String[] {
							"Sqr#", "File Number", "Sail Number", 
							"Cable Number", "Source Number", "File Name"};
				}
				else
				{
					headers = new String[] {
							"Sqr#", "File Number", "Sail Number", 
							"Cable Number", "Source Number", "File Name", "State"};				
				}
			}
			else
			{
				if (state == 0)
				{
					headers = new String[] {
							"Sqr#", "File Number", 
							"Cable Number", "Source Number", "File Name"};
				}
				else
				{
					headers = new String[] {
							"Sqr#", "File Number", 
							"Cable Number", "Source Number", "File Name", "State"};				
				}
			}

			// Each row is sized from the chosen header array, so the col++ sequence below must
			// write exactly one value per header in the same order.
			String[][] data = new String[size][headers.length];
			for (int i = 0; i < size; i++)
			{
				if (istep >= nstep)
				{
					statusBar.setProgressValue((float) (i + 1) / (float) size);
					istep = 0;
				}
				istep++;

				int col = 0;
				FreeCableRotationUtil.FileNameMsg m = list.get(i);
				data[i][col++] = String.valueOf(i + 1);
				data[i][col++] = String.valueOf(m.file_number);
				if (type == 1)
				{
					data[i][col++] = String.valueOf(m.sail_number);
				}
				data[i][col++] = String.valueOf(m.cable_number);
				data[i][col++] = String.valueOf(m.source_number);
				data[i][col++] = String.valueOf(m.name);	
				if (state == 1)
				{
					if (m.type == 0)
					{
						data[i][col++] = " ";
					}
					else
					{
						data[i][col++] = "wrong";
					}
				}
			}
		
			// Resets the bar once the rows are built so the table opens with an empty progress
			// indicator.
			statusBar.setProgressValue(0);
			table = new DataTable2(this, "List of " + label + " Files", headers, data);
			if (type == 1)
			{
				// The State column adds 100 pixels of width, so a list with bad entries opens 100
				// wider than a clean one.
				table.setSize(1200 + state * 100, 800);
			}
			else
			{
				table.setSize(1000 + state * 100, 800);
			}
		}
		else if (type == 3)
		{

			if (state == 0)
			{
				headers = new String[] {"Sqr#", "File Number", "Sail Number", "File Name"};
			}
			else
			{
				headers = new String[] {
						"Sqr#", "File Number", "Sail Number", "File Name", "State"};				
			}
			String[][] data = new String[size][headers.length];
			for (int i = 0; i < size; i++)
			{
				if (istep >= nstep)
				{
					statusBar.setProgressValue((float) (i + 1) / (float) size);
					istep = 0;
				}
				istep++;

				int col = 0;
				FreeCableRotationUtil.FileNameMsg m = list.get(i);
				data[i][col++] = String.valueOf(i + 1);
				data[i][col++] = String.valueOf(m.file_number);
				data[i][col++] = String.valueOf(m.sail_number);
				data[i][col++] = String.valueOf(m.name);	
				if (state == 1)
				{
					if (m.type == 0)
					{
						data[i][col++] = " ";
					}
					else
					{
						data[i][col++] = "wrong";
					}
				}
			}
		
			statusBar.setProgressValue(0);
			table = new DataTable2(this, "List of " + label + " Files", headers, data);	
			
		// P1/90 listings have the fewest columns and open narrower, with the same 100-pixel
		// widening when a State column is present.
		table.setSize(800 + state * 100, 800);
		}
		
		// The callers in this class pass only types 1, 2 and 3, so one of the branches above
		// always builds the table before it is shown.
		WindowUtil.show(this, table);
	}
	
	private void viewTiltFile()
	{
		viewFile(inputTiltFilePanel, "Tilt", ".tilt", null, 1);
	}
	
	private void viewSegdFile()
	{
		// SEGD file listing works only in SEGD mode, because in SEGY mode panel 1 holds a single
		// SEGY file instead of a folder.
		if (segdRBtn.isSelected())
		{
			viewFile(inputSegdFilePanel, "SEGD", ".sgd", ".segd", 2);
		}
	}
	
	private void viewP190File()
	{
		if (segdRBtn.isSelected())
		{
			viewFile(inputP190FilePanel, "P1/90", ".p190", ".P190", 3);
		}
	}
	
	/**
	 * Collects the full file name of every recognised P1/90 file in the folder and passes the list
	 * to the geometry map. The listing steps are the same as in viewFile, and it is available only
	 * in SEGD mode, where a P1/90 folder is used.
	 */
	private void viewP190Geometry()
	{
		if (!segdRBtn.isSelected())
		{
			return;
		}
		String file = inputP190FilePanel.getFileName();
		if (file == null)
		{
			TomoFileDialog fileDialog = new TomoFileDialog(frame,
				"Input P1/90 File Folder Name:", true);
			file = fileDialog.getFileName();
			if(file == null)
			{
				return;	
			}
		}
				
		// Making a file list
		ArrayList<FreeCableRotationUtil.FileNameMsg> list = util.getFolderFiles(file, ".p190", ".P190", 
				"No P1/90 file.");
		if(list == null)
		{
			return;
		}
		if(!util.setFileNameMassage(list, 3))
		{
			return;
		}
		
		Vector<String> nameV = new Vector<String>();
		for (int i = 0; i < list.size(); i++)
		{
			FreeCableRotationUtil.FileNameMsg m = list.get(i);
			// Uses each entry's fileName, not the name shown in the listing table, since the map
			// needs a path it can open.
			nameV.add(m.fileName);
		}
		
		new P190DataGeometryMap(this, nameV);	
	}
	
	/**
	 * Prompts for a SEGY file on its own, independent of the form's panels; a cancelled or empty
	 * choice shows nothing.
	 */
	private void viewSegyHeader()
	{			

		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open SEGY file", FileDialog.LOAD, "*.sgy;*.segy");
		String name = fileDialog.getFileName();
		if (name == null || name.length() == 0)
		{
			return;
		}
		
		SEGYHeaderAnalysisFrame.createApp2(this, name);
			
	}
	
	/**
	 * Converts the combo index to its ID multiplier, matching the box items 0, 100, 1000, 10000
	 * and 100000. Any other index, including -1 for no selection, yields 0.
	 */
	private int getIDScaler(JComboBox cBox)
	{
		int i = cBox.getSelectedIndex();
		if (i == 0)
		{
			return 0;
		}
		else if (i == 1)
		{
			return 100;
		}
		else if (i == 2)
		{
			return 1000;
		}
		else if (i == 3)
		{
			return 10000;
		}
		else if (i == 4)
		{
			return 100000;
		}
		
		return 0;
	}
	
	/**
	 * Reverse of getIDScaler, turning a stored multiplier back into a combo index; for example a
	 * loaded value of 10000 selects index 3.
	 */
	private void setIDScaler(JComboBox cBox, int i)
	{
		if (i == 0)
		{
			i = 0;
		}
		else if (i == 100)
		{
			i = 1;
		}
		else if (i == 1000)
		{
			i = 2;
		}
		else if (i == 10000)
		{
			i = 3;
		}
		else if (i == 100000)
		{
			i = 4;
		}
		
		cBox.setSelectedIndex(i);
	}
	
	/**
	 * Asks for the smoothing count, showing the current value. Cancel, blank input or a
	 * non-integer reset it to 0, and any value of 1 or less also becomes 0; so 5 is kept, while 1
	 * or -3 disable smoothing.
	 */
	private void advancedSetting()
	{
		String str = JOptionPane.showInputDialog(this, 
			"Common Channel Smoothing Points\n(0 no smooth,  1< smooth)", 
			String.valueOf(nSmoothPoint));
		if (str == null || str.trim().length() == 0)
		{
			nSmoothPoint = 0;
			return;
		}
		int np = 0;
		try
		{
			np = Integer.parseInt(str);
		}
		catch(Exception e)
		{
			nSmoothPoint = 0;
			return;
		}
		
		nSmoothPoint = np;	
		if (nSmoothPoint <= 1)
		{
			nSmoothPoint = 0;
		}
	}
	
	/**
	 * Checks the form and then either saves or runs. A non-null saveFileName writes only that
	 * parameter file and returns. With null it writes <output>_freecable.parm, deletes the
	 * existing output file, and starts RunTask with a snapshot of the values. Checks run in order:
	 * input, Tilt folder, P1/90 folder (SEGD only), output name, input versus output (SEGY only),
	 * component order (SEGD only); the first failure shows an error and stops.
	 */
	private void apply(String saveFileName)
	{
		// File Name
		boolean segd;
		String outSegyName;
		segd = segdRBtn.isSelected();
		if (segd)
		{
			// The panel values are also stored back into the fields, so the remembered paths match
			// what was run or saved.
			segdFolderName = inputSegdFilePanel.getFileName();
			if (segdFolderName == null)
			{
				JOptionPane.showMessageDialog(this,
					"IInput SEGD File Folder Name is empty",
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		else
		{
			segyFileName = inputSegdFilePanel.getFileName();
			if (segyFileName == null)
			{
				JOptionPane.showMessageDialog(this,
					"IInput SEGY File Name is empty",
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		tiltFolderName = inputTiltFilePanel.getFileName();
		if (tiltFolderName == null)
		{
			JOptionPane.showMessageDialog(this,
				"Input Tilt File Folder Name is empty",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		p190FolderName = inputP190FilePanel.getFileName();
		if (segd && (p190FolderName == null))
		{
			JOptionPane.showMessageDialog(this,
				"Input P1/90 File Folder Name is empty",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		outSegyName = outputSegyFilePanel.getFileName();
		if (outSegyName == null)
		{
			JOptionPane.showMessageDialog(this,
				"Output SEGY File Name is empty",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Because the output file is deleted before the run starts, an output name equal to the
		// input SEGY name would destroy the input; the names are compared as exact strings.
		if (!segd && (segyFileName.compareTo(outSegyName) == 0))
		{
			JOptionPane.showMessageDialog(this,
				"Input SEGY File Name and Output SEGY File Name are same",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		
		int c1 = comboBox1.getSelectedIndex();
		int c2 = comboBox2.getSelectedIndex();
		int c3 = comboBox3.getSelectedIndex();
		int c4 = comboBox4.getSelectedIndex();
		// The six pairwise checks require the four positions to be all different, i.e. a
		// permutation of 1 to 4; indices 0,1,1,3 fail on c2 == c3. SEGY mode skips the check since
		// it never uses these values.
		if (segd && ((c1 == c2) || (c1 == c3) || (c1 == c4) ||
			(c2 == c3) || (c2 == c4) || (c3 == c4)))
		{
			JOptionPane.showMessageDialog(this,
				"Component Order is not valid",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int outputType = outputComboBox.getSelectedIndex();
		// Rotation is encoded as 0 for 3C Rotation and 1 for No Rotation, the same codes that
		// load() reads back.
		int rotationType = rotationRBtn.isSelected() ? 0 : 1;
		int shotScaler = getIDScaler(shotComboBox);
		int recerverScaler = getIDScaler(receiverComboBox);
		boolean errorStop = errorStopBox.isSelected();
		
		if (saveFileName != null)
		{
			String err = save(saveFileName, segd, 
					segyFileName, segdFolderName, tiltFolderName, p190FolderName,
					outSegyName, c1, c2, c3, c4, outputType, rotationType,
					shotScaler, recerverScaler, errorStop, nSmoothPoint);
			if (err != null)
			{
				JOptionPane.showMessageDialog(this,
						"Error to save parameters\n"  + err,
						"Error", JOptionPane.ERROR_MESSAGE);		
			}
			return;
		}
		// The run always writes its parameters beside the output first, so any completed or failed
		// run can be reloaded with Load Parameters; a write failure aborts before anything is
		// deleted or started.
		String parmFileName = FileNameManager.getFileName(outSegyName, "_freecable.parm");
		String err = save(parmFileName, segd, 
				segyFileName, segdFolderName, tiltFolderName, p190FolderName,
				outSegyName, c1, c2, c3, c4, outputType, rotationType,
				shotScaler, recerverScaler, errorStop, nSmoothPoint);
		if (err != null)
		{
			JOptionPane.showMessageDialog(this,
					"Error to save parameters\n"  + err,
					"Error", JOptionPane.ERROR_MESSAGE);	
			return;
		}

		// Removing existing output segy file
		File file = new File(outSegyName);	
		// An old output file is removed before the worker starts, so the new run does not build on
		// top of it.
		if (file.exists())
		{
			file.delete();
		}	
		
		String inputName = null;
		if (segd)
		{
			inputName = segdFolderName;
		}
		else
		{
			inputName = segyFileName;
		}
		// In SEGY mode the input passed is the SEGY file, not a folder. The skip flag is negated
		// here, so the worker receives true when flawed files must not be skipped.
		RunTask task = new RunTask(segd, inputName, tiltFolderName, p190FolderName,
					outSegyName, c1, c2, c3, c4, outputType, rotationType,
					shotScaler, recerverScaler, !errorStop, nSmoothPoint);
		task.start();
	}
	
	/**
	 * Handles Close, Cancel and window closing in three cases. With a run active it asks for
	 * confirmation and, on yes, only clears the run flag, leaving the dialog open. Otherwise,
	 * while Apply is disabled, it does nothing. In the remaining case it hides the dialog, drops
	 * its references and disposes it.
	 */
	private void cancel()
	{
		// The worker sets doc to null when it finishes, so the field is read once into a local to
		// test and use the same object.
		FreeCableRotationDoc runDoc = doc;
		if ((runDoc != null) && runDoc.isRun)
		{
			int reply = JOptionPane.showConfirmDialog(this,
				"Cancel running process?", "Confirm", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION)
			{
				return;
			}
			// Clearing the flag does not stop the thread at once; runTask and runTask2 test it
			// before processing and after processing returns, and a cleared flag there ends the
			// run without a report.
			runDoc.isRun = false;
			return;
		}
		// Apply stays disabled until the worker has finished with the status bar and util.
		if (okButton != null && !okButton.isEnabled())
		{
			return;
		}
		setVisible(false);
		
		inputSegdFilePanel = null;
		inputTiltFilePanel = null;
		inputP190FilePanel = null;
		outputSegyFilePanel = null;
		rotationRBtn = null;
		noRotationRBtn = null;
		comboBox1 = null;
		comboBox2 = null;
		comboBox3 = null;
		comboBox4 = null;
		outputComboBox = null;
		okButton = null;
		cancelButton = null;
		statusBar = null;
		segdFolderName = null;
		tiltFolderName = null;
		util = null;
		dispose();
	}
	
	/**
	 * Builds the Apply and Close buttons and stores them in the outer dialog's fields, which the
	 * listeners in addPanel and the RunTask thread then use.
	 */
	private class ActionPanel extends JPanel
	{
		public ActionPanel()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			setLayout(layout);

			int col = 0;

			okButton = new JButton("Apply");
			// Clicks arriving within 1000 ms of the previous one produce no action, so a quick
			// double click on Apply starts only one run.
			okButton.setMultiClickThreshhold(1000);
			constraints.gridx = col++;
			constraints.gridy = 0;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(okButton, constraints);
			add(okButton);

			cancelButton = new JButton("Close");
			cancelButton.setMultiClickThreshhold(1000);
			constraints.gridx = col++;
			constraints.gridy = 0;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(cancelButton, constraints);
			add(cancelButton);

   }
 }  
	
	/**
	 * Writes the parameters as 16 key=value lines and returns null on success or the exception
	 * message on failure. Null strings are written as the text "null", which load() turns back
	 * into null. The line for in_type comes first, so on reading the input mode is known before
	 * the path lines.
	 */
	private String save(String fileName, boolean segd,
			String inSegyName, String inSegdName, String inTiltName, String inP190Name, String outFileName, 
			int c1, int c2, int c3, int c4, int outputType, int rotationType,
			int shotScaler, int recerverScaler, boolean errorStop, int nSmoothPoint)
	{
		
		try
		{
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println("in_type=" + (segd ? 0 : 1));
			writer.println("in_segy=" + inSegyName);
			writer.println("in_segd=" + inSegdName);
			writer.println("in_tilt=" + inTiltName);
			writer.println("in_p190=" + inP190Name);
			writer.println("out_segy=" + outFileName);
			writer.println("c1=" + c1);
			writer.println("c2=" + c2);
			writer.println("c3=" + c3);
			writer.println("c4=" + c4);
			writer.println("component=" + outputType);
			writer.println("rotation=" + rotationType);
			// The scalers are stored as multipliers such as 1000 rather than combo indices; load()
			// converts them back through setIDScaler.
			writer.println("shotScaler=" + shotScaler);
			writer.println("recerverScaler=" + recerverScaler);
			// The checkbox state is saved as is (1 = skip flawed files), not the negated flag that
			// the worker receives.
			writer.println("errorStop=" + (errorStop ? 1 : 0));
			writer.println("nSmoothPoint=" + nSmoothPoint);
			
			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
			
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return e.getMessage();
		}
	}
	
	/**
	 * Reads a parameter file back into the form and returns false when the name is null, the file
	 * is absent, or reading or parsing throws. Keys match case-insensitively and unknown keys are
	 * ignored. Settings applied before an exception stay in effect. The radio clicks run
	 * segdOnOff, so in_type should come before in_segy and in_segd for the right path to appear in
	 * panel 1, as save() writes it.
	 */
	private boolean load(String fileName)
	{
		
		if (fileName == null)
		{
			return false;
		}
		File file = new File(fileName);
		if (!file.exists())
		{
			return false;
		}

		int in_type = 0;
		// Both remembered paths are cleared first, so the segdOnOff fired by the in_type click
		// shows an empty field instead of a path from the previous session.
		segyFileName = null;
		segdFolderName = null;
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{

			String line = null;
			while ((line = reader.readLine()) != null)
			{
				StringTokenizer tokenizer = new StringTokenizer(line, "=");
				// A blank line yields no tokens and is skipped.
				if (tokenizer.countTokens() == 0)
				{
					continue;
				}

				String name = tokenizer.nextToken().trim();
				String data = tokenizer.nextToken().trim();
				// The literal text null, in any case, becomes a real null, undoing how save()
				// writes an unset name.
				if (data.compareToIgnoreCase("null") == 0)
				{
					data = null;
				}
				if (name.compareToIgnoreCase("in_type") == 0)
				{
					in_type = Integer.parseInt(data);
					if (in_type == 0)
					{
						// doClick fires the radio's listener, so the form switches mode exactly as
						// if the user had clicked it.
						segdRBtn.doClick();
					}
					else
					{
						segyRBtn.doClick();
					}
				}
				else if (name.compareToIgnoreCase("in_segy") == 0)
				{
					// The SEGY path appears in panel 1 only in SEGY mode, but is remembered in
					// either mode so a later radio switch restores it.
					if (in_type == 1)
					{
						inputSegdFilePanel.setFileName(data);			
					}
					segyFileName = data;			
				}
				else if (name.compareToIgnoreCase("in_segd") == 0)
				{
					if (in_type == 0)
					{
						inputSegdFilePanel.setFileName(data);			
					}
					segdFolderName = data;
				}
				else if (name.compareToIgnoreCase("in_tilt") == 0)
				{
					inputTiltFilePanel.setFileName(data);			
					tiltFolderName = data;
				}
				else if (name.compareToIgnoreCase("in_p190") == 0)
				{
					// Only the panel is filled here; apply reads the P1/90 folder from this panel
					// when it runs or saves.
					inputP190FilePanel.setFileName(data);			
				}
				else if (name.compareToIgnoreCase("out_segy") == 0)
				{
					outputSegyFilePanel.setFileName(data);			
				}
				else if (name.compareToIgnoreCase("c1") == 0)
				{
					int type = Integer.parseInt(data);
					comboBox1.setSelectedIndex(type);
				}
				else if (name.compareToIgnoreCase("c2") == 0)
				{
					int type = Integer.parseInt(data);
					comboBox2.setSelectedIndex(type);
				}
				else if (name.compareToIgnoreCase("c3") == 0)
				{
					int type = Integer.parseInt(data);
					comboBox3.setSelectedIndex(type);
				}
				else if (name.compareToIgnoreCase("c4") == 0)
				{
					int type = Integer.parseInt(data);
					comboBox4.setSelectedIndex(type);
				}
				else if (name.compareToIgnoreCase("component") == 0)
				{
					int type = Integer.parseInt(data);
					outputComboBox.setSelectedIndex(type);
				}
				else if (name.compareToIgnoreCase("rotation") == 0)
				{
					int type = Integer.parseInt(data);
					if (type == 0)
					{
						rotationRBtn.doClick();
					}
					else if (type == 1)
					{
						noRotationRBtn.doClick();
					}
				}
				else if (name.compareToIgnoreCase("shotScaler") == 0)
				{
					int type = Integer.parseInt(data);
					// The stored multiplier goes back through setIDScaler; for example 100 selects
					// index 1.
					setIDScaler(shotComboBox, type);
				}
				else if (name.compareToIgnoreCase("recerverScaler") == 0)
				{
					int type = Integer.parseInt(data);
					setIDScaler(receiverComboBox, type);
				}
				else if (name.compareToIgnoreCase("errorStop") == 0)
				{
					int type = Integer.parseInt(data);
					if (type == 1)
					{
						errorStopBox.setSelected(true);
					}
					else
					{
						errorStopBox.setSelected(false);
					}
				}
				else if (name.compareToIgnoreCase("nSmoothPoint") == 0)
				{
					// Stored without advancedSetting's rule that turns values of 1 or less into 0;
					// the value goes to the run as read.
					nSmoothPoint = Integer.parseInt(data);			
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	
		return true;
	}
	
	/**
	 * Opens a file prompt filtered to the *_freecable.parm suffix that apply gives to its
	 * automatic parameter file, then loads the chosen file.
	 */
	private void load()
	{
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Parameter File", FileDialog.LOAD,
			"*_freecable.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null)
		{
			return;
		}

		load(fileName);
	}
	
	/**
	 * Asks for a target name and hands it to apply, so saving runs the same checks as a run but
	 * writes the file without starting any processing.
	 */
	private void save()
	{
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Parameter File", FileDialog.SAVE, 
			"*_freecable.parm");
		String fileName = fileDialog.getFileName();
		if (fileName == null)
		{
			return;
		}

		apply(fileName);
	}
	
	/**
	 * Worker thread holding a copy of every run parameter taken at Apply time, so edits made in
	 * the form during the run do not affect it. In SEGY mode its segdFolderName field holds the
	 * SEGY file path.
	 */
	private class RunTask extends Thread
	{	
		boolean segd;
		String segdFolderName;
		String tiltFolderName;
		String p190FolderName;
		String outSegyFileName;
		int c1, c2, c3, c4, outputType, rotationType, shotIDScaler, receiverIDScaler;
		boolean errorStop;
		int nSmoothPoint;
		public RunTask(boolean segd, String segdFolderName, String tiltFolderName, String p190FolderName, 
				String outSegyFileName,
				int c1, int c2, int c3, int c4, int outputType, int rotationType, 
				int shotIDScaler, int receiverIDScaler, boolean errorStop, int nSmoothPoint)
		{
			this.segd = segd;
			this.segdFolderName = segdFolderName;
			this.tiltFolderName = tiltFolderName;
			this.p190FolderName = p190FolderName;
			this.outSegyFileName = outSegyFileName;
			this.c1 = c1;
			this.c2 = c2;
			this.c3 = c3;
			this.c4 = c4;
			this.outputType = outputType;
			this.rotationType = rotationType;
			this.shotIDScaler = shotIDScaler;
			this.receiverIDScaler = receiverIDScaler;
			this.errorStop = errorStop;
			this.nSmoothPoint = nSmoothPoint;
		}
		
		public void run()
		{
			// Disabling Apply marks a run in progress for cancel(), and the Close button becomes
			// Cancel for the duration.
			okButton.setEnabled(false);
			cancelButton.setText("Cancel");
			
			if (segd)
			{
				runTask(segdFolderName, tiltFolderName, p190FolderName, 
					outSegyFileName, c1, c2, c3, c4, outputType, rotationType,
					shotIDScaler, receiverIDScaler, errorStop, nSmoothPoint);
			}	
			else
			{
				runTask2(segdFolderName, tiltFolderName, 
						outSegyFileName, errorStop);
			}
			// Clears doc after either pipeline, covering the early returns in runTask and runTask2
			// that leave doc set; cancel() then closes the dialog normally again.
			doc = null;
			// The controls are restored only after the pipeline returns, which is the moment
			// cancel() may dispose the dialog and clear the status bar and util.
			okButton.setEnabled(true);
			cancelButton.setText("Close");
			statusBar.setText(" ");
			statusBar.setProgressValue(0);
		}
	  }
	
	/**
	 * SEGD pipeline. It scans the SEGD (type 2), Tilt (type 1) and P1/90 (type 3) folders, then
	 * runs the util checks in sequence; any step returning null or false ends the run silently.
	 * After setting the work files it converts through doc.segdToSegyFile, copies the counters,
	 * disposes the doc and, on success, saves work files and shows a summary. Exceptions are
	 * reported in an error dialog.
	 */
	private void runTask(String segdFolderName, String tiltFolderName, 
			String p190FolderName, String outSegyFileName,
			int c1, int c2, int c3, int c4, int outputType, int rotationType, 
			int shotIDScaler, int receiverIDScaler, boolean errorStop, int nSmoothPoint)
	{
		try
		{
			// doc is created and marked running before the first scan, so cancel() sees an active
			// run for the whole job, scans included.
			doc = new FreeCableRotationDoc(this, statusBar);
			doc.isRun = true;
			
			// Scanning SEGD files from a folder
			statusBar.setText("Wait, scanning SEGD folder...");
			statusBar.setProgressValue(0);
			ArrayList<FreeCableRotationUtil.FileNameMsg> segdList = 
				util.getFolderFiles(segdFolderName, ".sgd", ".segd", 
					"No SEGD file.");

			if (segdList == null)
			{
				return;
			}
			if (!util.setFileNameMassage(segdList, 2))
			{
				return;
			}
			
			// Scanning Tilt files from a folder
			statusBar.setText("Wait, scanning Tilt folder...");
			statusBar.setProgressValue(0);
			ArrayList<FreeCableRotationUtil.FileNameMsg> tiltList = 
				util.getFolderFiles(tiltFolderName, ".tilt", null,
					"No Tilt file.");
			if (tiltList == null)
			{
				return;
			}
			if (!util.setFileNameMassage(tiltList, 1))
			{
				return;
			}
			
			// Scanning P1/90 files from a folder
			statusBar.setText("Wait, scanning P1/90 folder...");
			statusBar.setProgressValue(0);
			ArrayList<FreeCableRotationUtil.FileNameMsg> p190List = 
				util.getFolderFiles(p190FolderName, ".p190", ".P190", 
					"No P1/90 file.");
			if (p190List == null)
			{
				return;
			}
			if (!util.setFileNameMassage(p190List, 3))
			{
				return;
			}
			
			// Checking file number 000
			statusBar.setText("Wait, checking file name...");
			statusBar.setProgressValue(0);
			// Each list goes through checkFileName000 before the cross-checks below compare the
			// three lists.
			util.checkFileName000(segdList);
			util.checkFileName000(tiltList);
			util.checkFileName000(p190List);
			
			// Removing wrong format file 
			if (!util.checkSegdTiltP190Files(segdList, tiltList, p190List, outSegyFileName))
			{
				return;
			}
			
			// Checking File Overlapped tilt and segd names.
			statusBar.setText("Wait, checking repeat name...");
			statusBar.setProgressValue(0);
			if (!util.checkSegdTiltRepeatName(segdList, tiltList, outSegyFileName))
			{
				return;
			}
			
			
			// Checking file match
			statusBar.setText("Wait, checking file match...");
			statusBar.setProgressValue(0);
			if (!util.checkSegdTiltFiles(segdList, tiltList, outSegyFileName))
			{
				return;
			}
			
			// Checking file match
			statusBar.setText("Wait, checking file match...");
			statusBar.setProgressValue(0);
			if (!util.checkSegdTiltFiles2(segdList, tiltList))
			{
				return;
			}
			
			statusBar.setText("Wait, checking p1/90 files...");
			statusBar.setProgressValue(0);
			if (!util.checkP190Files(p190List, segdList))
			{
				return;
			}
			
			// Any work log from an earlier run, named from the output name with _workfile.log, is
			// deleted before the work files are set for this run.
			String fileName = FileNameManager.getFileName(outSegyFileName, "_workfile.log");
			File file = new File(fileName);	
			if (file.exists())
			{
				file.delete();
			}	
			
			statusBar.setText("Wait, setting working files...");
			statusBar.setProgressValue(0);
			util.setWorkFiles(segdList, tiltList, p190List);
		
			// Last cancel check before the conversion, which is the long step.
			if (!doc.isRun)
			{
				return;
			}
			
			// Converting SEGD to SEGY
			statusBar.setText("Wait, processing...");
			statusBar.setProgressValue(0);
			boolean ok = doc.segdToSegyFile(tiltList, segdList, p190List, 
					outSegyFileName, c1, c2, c3, c4, 
					outputType, rotationType, shotIDScaler, receiverIDScaler, errorStop,
					nSmoothPoint);
			
			// The results are copied into locals because the doc is disposed and the field cleared
			// right after, before they are reported.
			boolean isRun = doc.isRun;
			int nshot = doc.nshot;
			int ntrace = doc.ntrace;
			int nshotxyz = doc.nshotxyz;
			int nshotxyz2 = doc.nshotxyz2;
			int ntracexyz = doc.ntracexyz;
			int np190geom = doc.np190geom;
			
			int es = doc.es;
			int et = doc.et;
			int ep = doc.ep;
			int est = doc.est;
			doc.dispose();
			doc = null;
			
			// A cancelled run saves no work files and shows no summary, even if the conversion
			// returned.
			if (!isRun)
			{
				return;
			}
			
			statusBar.setText("  ");
			statusBar.setProgressValue(0);
			if (ok)
			{
				statusBar.setText("Wait, saving working files...");
				statusBar.setProgressValue(0);
				util.saveWorkFiles(
						outSegyFileName, segdList, tiltList, p190List, 
						nshot, ntrace, nshotxyz, nshotxyz2, ntracexyz, np190geom, 
						es, et, ep, est);
				statusBar.setText("  ");
				statusBar.setProgressValue(0);
				
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				panel.add(new JLabel("FreeCable 3C Rotation has been completed."));
				panel.add(new JLabel("Total SEGY shots = " + nshot));
				panel.add(new JLabel("Total SEGY traces = " + ntrace));
				// Only nonzero problem counters are listed, in red, while unused P1/90 receiver
				// geometry is shown in blue with a warning that the SEGY geometry may be wrong.
				if (nshotxyz > 0)
				{
					JLabel label = new JLabel("Skipped no geometry shots = " + nshotxyz);
					label.setForeground(Color.red);
					panel.add(label);
				}
				if (nshotxyz2 > 0)
				{
					JLabel label = new JLabel("Missing receiver geometry shots = " + nshotxyz2);
					label.setForeground(Color.red);
					panel.add(label);
				}
				if (ntracexyz > 0)
				{
					JLabel label = new JLabel("Skipped no geometry traces = " + ntracexyz);
					label.setForeground(Color.red);
					panel.add(label);
				}
				if (es > 0)
				{
					JLabel label = new JLabel("Skipped flawed SEGD files = " + es);
					label.setForeground(Color.red);
					panel.add(label);	
				}
				if (et > 0)
				{
					JLabel label = new JLabel("Skipped flawed Tilt files = " + et);
					label.setForeground(Color.red);
					panel.add(label);	
				}
				if (ep > 0)
				{
					JLabel label = new JLabel("Skipped flawed P1/90 files = " + ep);
					label.setForeground(Color.red);
					panel.add(label);	
				}
				if (est > 0)
				{
					JLabel label = new JLabel("Skipped not matched SEGD traces and Tilt module = " + est);
					label.setForeground(Color.red);
					panel.add(label);	
				}
				if (np190geom > 0)
				{
					JLabel label = new JLabel("P1/90 unused receiver geometry = " + np190geom);
					label.setForeground(Color.blue);
					panel.add(label);	
					label = new JLabel("SEGY may have wrong geometry.");
					label.setForeground(Color.blue);
					panel.add(label);	
				}
				JOptionPane.showMessageDialog(this,
					panel,
					"Information", JOptionPane.INFORMATION_MESSAGE);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
				"Error to run FreeCable 3C Rotation.\n" + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * SEGY pipeline. It scans only the Tilt folder, then rewrites the input SEGY file into the
	 * output through doc.segyToSegyFile, and shows a summary unless the run was cancelled or
	 * failed. Unlike runTask it runs no P1/90 or SEGD checks, saves no work files and reports
	 * fewer counters.
	 */
	private void runTask2(String segyFilerName, String tiltFolderName, 
			String outSegyFileName, boolean errorStop)
	{
		try
		{
			doc = new FreeCableRotationDoc(this, statusBar);
			doc.isRun = true;
			
			// Scanning Tilt files from a folder
			statusBar.setText("Wait, scanning Tilt folder...");
			statusBar.setProgressValue(0);
			ArrayList<FreeCableRotationUtil.FileNameMsg> tiltList = 
				util.getFolderFiles(tiltFolderName, ".tilt", null,
					"No Tilt file.");
			if (tiltList == null)
			{
				return;
			}
			if (!util.setFileNameMassage(tiltList, 1))
			{
				return;
			}
			
			// Cancel check between the Tilt scan and the conversion; as in runTask, a cleared flag
			// ends the run before processing.
			if (!doc.isRun)
			{
				return;
			}
			
			// Processing SEGY with Tilt files
			statusBar.setText("Wait, processing...");
			statusBar.setProgressValue(0);
			// errorStop here is the already negated flag from apply, true when flawed Tilt files
			// must not be skipped.
			boolean ok = doc.segyToSegyFile(tiltList, segyFilerName, outSegyFileName,
					errorStop);
			// The counters are read into locals before the doc is disposed and the field cleared,
			// as in runTask.
			boolean isRun = doc.isRun;
			int nshot = doc.nshot;
			int ntrace = doc.ntrace;
			int nshotxyz = doc.nshotxyz;
			int nshotxyz2 = doc.nshotxyz2;
			int ntracexyz = doc.ntracexyz;
	  
			int et = doc.et;
			int est = doc.est;
			doc.dispose();
			doc = null;
			
			if (!isRun)
			{
				return;
			}
			
			statusBar.setText("  ");
			statusBar.setProgressValue(0);
			if (ok)
			{
				statusBar.setText("  ");
				statusBar.setProgressValue(0);
				
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				panel.add(new JLabel("FreeCable 3C Rotation has been completed."));
				panel.add(new JLabel("Total shots = " + nshot));
				panel.add(new JLabel("Total traces =  " + ntrace));
				// The labels name rotation rather than geometry, since this path uses no P1/90
				// geometry.
				if (nshotxyz > 0)
				{
					JLabel label = new JLabel("Skipped no rotation shots = " + nshotxyz);
					label.setForeground(Color.red);
					panel.add(label);
				}
				if (nshotxyz2 > 0)
				{
					JLabel label = new JLabel("Missing receiver rotation shots = " + nshotxyz2);
					label.setForeground(Color.red);
					panel.add(label);
				}
				if (ntracexyz > 0)
				{
					JLabel label = new JLabel("Skipped no rotation traces = " + ntracexyz);
					label.setForeground(Color.red);
					panel.add(label);
				}
				if (et > 0)
				{
					JLabel label = new JLabel("Skipped flawed Tilt files = " + et);
					label.setForeground(Color.red);
					panel.add(label);	
				}
				if (est > 0)
				{
					JLabel label = new JLabel("Skipped not matched SEGY traces and Tilt module = " + est);
					label.setForeground(Color.red);
					panel.add(label);	
				}
				JOptionPane.showMessageDialog(this,
					panel,
					"Information", JOptionPane.INFORMATION_MESSAGE);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
				"Error to run FreeCable 3C Rotation.\n" + e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
}
