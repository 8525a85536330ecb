/*
 * Imports XPS relation records, and optionally SPS source and RPS receiver records, into the open
 * geometry database by rewriting the 120-byte trace records in place with shot and receiver IDs,
 * coordinates, elevations, depths, statics and offsets. The dialog gathers the file names and the
 * options that build IDs, and apply saves them to a parameter file. The OK path then starts
 * runTask on a worker thread, which calls doJobs to build an XpsReader and up to two SpsReaders
 * and to walk every field's traces, matching each one by field record number and channel. Shot IDs
 * are assigned by getMapID while XPS lines are parsed, and receiver IDs while traces are matched.
 * The shared fileError and dataError strings name the current stage and field, so a thrown
 * exception is reported with context.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomFieldData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.FileDialog;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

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

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Dialog for importing XPS/SPS/RPS files
 * 
 */
public class XpsSpsRpsImportDialog extends JDialog {

	// GeomDoc class
	private GeomDoc doc;

	// StatusBar class
	private StatusBar statusBar;

	// input parameter panel
	private InputPanelXPS inputPanel;

	// action panel for Apply and Cancel buttons
	private ActionPanel action;

	// Shot Line Number / widget
	private JCheckBox shotLineBtn;
	// Shot Point Number / widget
	private JCheckBox shotPointBtn;
	// Shot Index / widget
	private JCheckBox shotIndexBtn;
	// Shot Line Number Field / widget
	private JComboBox shotLineField;
	// Shot Point Number Field / widget
	private JComboBox shotPointField;
	// Line Number Type / widget
	private JComboBox shotLineTypeBox;
	// Point Number Type / widget
	private JComboBox shotPointTypeBox;
	// Line Number Scaler / widget
	private JComboBox shotScalerBox;

	// Receiver Line Number / widget
	private JCheckBox receiverLineBtn;
	// Receiver Point Number / widget
	private JCheckBox receiverPointBtn;
	// Receiver Index / widget
	private JCheckBox receiverIndexBtn;
	// Receiver Line Number Field / widget
	private JComboBox receiverLineField;
	// Receiver Point Number Field / widget
	private JComboBox receiverPointField;
	// Line Number Type / widget
	private JComboBox receiverLineTypeBox;
	// Point Number Type / widget
	private JComboBox receiverPointTypeBox;
	// Line Number Scaler / widget
	private JComboBox receiverScalerBox;

	// Shot Line Number On/Off flag
	private boolean shotLineOk;
	// Shot Point Number On/Off flag
	private boolean shotPointOk;
	// type 1:"/" 2:"%"
	private int shotLineType;
	// type 1:"X" 2:"/" 3:"%"
	private int shotPointType;
	// line scaler
	private int shotLineScaler;
	// point scaler
	private int shotPointScaler;
	// ID scaler
	private int shotScaler;
	// shot point index
	private boolean shotIndexOK;
	
	// Receiver Line Number On/Off flag
	private boolean receiverLineOk;
	// Receiver Point Number On/Off flag
	private boolean receiverPointOk;
	// type 1:"/" 2:"%"
	private int receiverLineType;
	// type 1:"X" 2:"/" 3:"%"
	private int receiverPointType;
	// line scaler
	private int receiverLineScaler;
	// point scaler
	private int receiverPointScaler;
	// ID scaler
	private int receiverScaler;
	// receiver point index
	private boolean receiverIndexOK;

	// current shot id
	private int isID;
	// current receiver id
	private int irID;

	// shot map
	private HashMap<Integer, HashMap<Integer, Integer>> shotMap;
	// receiver map
	private HashMap<Integer, HashMap<Integer, Integer>> receiverMap;

	// unique shot id list
	private ArrayList<Integer> shotUniList;
	// unique receiver id list
	private ArrayList<Integer> receiverUniList;

	// trace count that have IDs
	private int nid;
	// trace count that have shot geometry
	private int nshotxy;
	// trace count that have receiver geometry
	private int nreceiverxy;
	// dummy traces
	private int nonSeismicTrace;

	// shot import
	private HashMap<Integer, Integer> sImport;
	// receiver import
	private HashMap<Integer, Integer> rImport;

	// file error msg
	String fileError;
	// data error msg
	String dataError;

	/**
	 * Opens non-modal over the owner. setActions must run after init because it attaches listeners
	 * to the checkboxes that init creates; the close handler goes through cancel, the same as the
	 * Exit item and the Cancel button.
	 */
	public XpsSpsRpsImportDialog(Frame owner, GeomDoc doc) {

		super(owner, false);
		setTitle("Import XPS/SPS/RPS");
		this.doc = doc;

		init();
		addMenu();
		setActions();

		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		};
		addWindowListener(wl);

	}

	// add menu file edit
	private void addMenu() {

		// menu bar
		JMenuBar mb = new JMenuBar();

		// add menu bar to dialog
		setJMenuBar(mb);

		// file menu
		JMenu file = new JMenu("File");
		// Each Edit item opens a separate build frame for the file currently named in the input
		// panel. Load fills the widgets from a parameter file. Save goes through save(null), which
		// asks for a name and then calls apply with it, so Save only writes parameters and never
		// starts an import.
		mb.add(file);

		// Edit XPS
		JMenuItem xpsyMenuItem = new JMenuItem("Edit XPS");
		file.add(xpsyMenuItem);

		// action
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editXPS();
			}
		};
		xpsyMenuItem.addActionListener(l);

		// Edit SPS
		JMenuItem spsyMenuItem = new JMenuItem("Edit SPS");
		file.add(spsyMenuItem);

		// action
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSPS();
			}
		};
		spsyMenuItem.addActionListener(l);

		// Edit RPS
		JMenuItem rpsyMenuItem = new JMenuItem("Edit RPS");
		file.add(rpsyMenuItem);

		// action
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editRPS();
			}
		};
		rpsyMenuItem.addActionListener(l);

		// separator
		file.addSeparator();

		// Load
		JMenuItem loadMenuItem = new JMenuItem("Load Parameters");
		file.add(loadMenuItem);

		// action
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		loadMenuItem.addActionListener(l);

		// Save
		JMenuItem saveMenuItem = new JMenuItem("Save Parameters");
		file.add(saveMenuItem);

		// action
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(null);
			}
		};
		saveMenuItem.addActionListener(l);

		// separator
		file.addSeparator();

		// Exit
		JMenuItem exitMenuItem = new JMenuItem("Exit");
		file.add(exitMenuItem);

		// action
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		exitMenuItem.addActionListener(l);

	}

	// initialize components
	private void init() {

		// Stacks four rows in a single grid column: file inputs, ID options, OK/Cancel, status
		// bar. No component uses gridy 2, and GridBagLayout gives an empty row no height, so the
		// action panel sits directly under the options panel.
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		/**
		 * Panel 1: Input XPS/SPS/RPS Files
		 */

		// panel
		inputPanel = new InputPanelXPS();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(inputPanel, c);
		contentPane.add(inputPanel);

		/**
		 * Panel 2: Select Panel
		 */

		JPanel panel = getSelectPanel();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(20, 10, 0, 10);
		contentLayout.setConstraints(panel, c);
		contentPane.add(panel);

		/**
		 * Panel 3: Ok and Close Panel
		 */

		// panel
		action = new ActionPanel();
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(30, 0, 10, 0);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);

		// apply
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing null makes apply write the project-derived parameter file and then start
				// the import thread.
				apply(null);
			}
		};
		action.getOkButton().addActionListener(l);

		// cancel
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		action.getCancelButton().addActionListener(l);

		/**
		 * Panel 4: Status Bar
		 */

		// panel
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		contentLayout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		// Syncs enabled states with the initial checkbox values before any listener exists. The
		// line checkboxes start unchecked, so the line operator, line field and ID scaler boxes
		// start disabled, while the point widgets stay enabled.
		shotLineOnOff();
		shotPointOnOff();
		receiverLineOnOff();
		receiverPointOnOff();

	}

	// input XPS/SPS/RPS Files panel
	private class InputPanelXPS extends JPanel {

		// XPS file
		FilePanel xpsFile;
		// SPS file
		FilePanel spsFile;
		// RPS file
		FilePanel rpsFile;

		/**
		 * Three stacked file pickers, each a load dialog filtered by its extension patterns. The
		 * c.gridy = row++ assignments override the earlier gridy 0 and place them at rows 0, 1 and
		 * 2.
		 */
		public InputPanelXPS() {

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			int row = 0;

			// XPS
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			xpsFile = new FilePanel("Input XPS File Name",
					"Input XPS File Name", FileDialog.LOAD, true,
					"*.xps;*.XPS;*.x;*.X");
			xpsFile.setColumns(60);
			c.gridy = row++;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(xpsFile, c);
			add(xpsFile);

			// SPS file
			spsFile = new FilePanel("Input SPS File Name*",
					"Input SPS File Name", FileDialog.LOAD, true,
					"*.sps;*.SPS;*.s;*.S");
			spsFile.setColumns(60);
			c.gridy = row++;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(spsFile, c);
			add(spsFile);

			// RPS file
			rpsFile = new FilePanel("Input RPS File Name*",
					"Input RPS File Name", FileDialog.LOAD, true,
					"*.rps;*.RPS;*.r;*.R");
			rpsFile.setColumns(60);
			c.gridy = row++;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(rpsFile, c);
			add(rpsFile);

		}

		// get XPS file name
		private String getXpsFile() {
			// apply checks only the XPS name for emptiness, and doJobs skips the SPS or RPS read
			// when that name is null.
			return xpsFile.getFileName();
		}

		// get SPS file name
		private String getSpsFile() {
			return spsFile.getFileName();
		}

		// get RPS file name
		private String getRpsFile() {
			return rpsFile.getFileName();
		}

	}

	// select panel
	private JPanel getSelectPanel() {

		// Two rows of controls, each expressing an ID formula: a line term (operator, divisor,
		// times an ID scaler), plus a point term (operator, scaler), plus an optional index. Shot
		// and receiver rows use the same columns 0–12, so matching controls line up. getParameters
		// later reads these widgets through the fields assigned here.
		JPanel panel = new JPanel();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(layout);

		int row = 0;

		/**
		 * Shot Geometry
		 */

		// shot id
		JLabel label = new JLabel("  User Defined Shot ID * :");
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(label, c);
		panel.add(label);

		// shot line check
		shotLineBtn = new JCheckBox();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 1;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(shotLineBtn, c);
		panel.add(shotLineBtn);

		// shot line label
		label = new JLabel("Shot Line Number ");
		c.gridx = 1;
		layout.setConstraints(label, c);
		panel.add(label);

		// shotLineTypeBox
		shotLineTypeBox = getComboBox1();
		c.gridx = 2;
		layout.setConstraints(shotLineTypeBox, c);
		panel.add(shotLineTypeBox);

		// shot line field
		shotLineField = getComboBox2();
		c.gridx = 3;
		layout.setConstraints(shotLineField, c);
		panel.add(shotLineField);

		// "x" label
		label = new JLabel(" x ");
		c.gridx = 4;
		layout.setConstraints(label, c);
		panel.add(label);

		// ID scaler box
		shotScalerBox = getComboBox2();
		// By default the shot formula uses only the point: line unchecked, point checked with X
		// and 100, index checked. Example: shot point 56 is parsed as 5600, then ×100/100 keeps
		// 5600, and the index is added.
		shotScalerBox.setSelectedItem("1000000");
		c.gridx = 5;
		layout.setConstraints(shotScalerBox, c);
		panel.add(shotScalerBox);
		
		// "+" label
		label = new JLabel("  +  ");
		c.gridx = 6;
		layout.setConstraints(label, c);
		panel.add(label);

		// shot point check
		shotPointBtn = new JCheckBox("", true);
		c.gridx = 7;
		layout.setConstraints(shotPointBtn, c);
		panel.add(shotPointBtn);

		// shot point label
		label = new JLabel("Shot Point Number ");
		c.gridx = 8;
		layout.setConstraints(label, c);
		panel.add(label);

		// shotPointTypeBox
		shotPointTypeBox = getComboBox3();
		c.gridx = 9;
		layout.setConstraints(shotPointTypeBox, c);
		panel.add(shotPointTypeBox);

		// point field
		shotPointField = getComboBox4();
		// A scaler of 100 with X keeps both decimals of the shot point number in the ID.
		shotPointField.setSelectedItem("100");
		c.gridx = 10;
		layout.setConstraints(shotPointField, c);
		panel.add(shotPointField);
		
		// "+" label
		label = new JLabel("  +  ");
		c.gridx = 11;
		layout.setConstraints(label, c);
		panel.add(label);

		// point index check
		shotIndexBtn = new JCheckBox("Shot Index", true);
		c.gridx = 12;
		c.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(shotIndexBtn, c);
		panel.add(shotIndexBtn);

		/**
		 * Receiver Geometry
		 */

		// receiver id
		label = new JLabel("  User Defined Receiver ID * :");
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(label, c);
		panel.add(label);

		// receiver line check
		receiverLineBtn = new JCheckBox();
		c.gridx = 0;
		c.gridy = ++row;
		c.gridwidth = 1;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(receiverLineBtn, c);
		panel.add(receiverLineBtn);

		// receiver line label
		label = new JLabel("Receiver Line Number ");
		c.gridx = 1;
		layout.setConstraints(label, c);
		panel.add(label);

		// receiverLineTypeBox
		receiverLineTypeBox = getComboBox1();
		c.gridx = 2;
		layout.setConstraints(receiverLineTypeBox, c);
		panel.add(receiverLineTypeBox);

		// receiver line field
		receiverLineField = getComboBox2();
		c.gridx = 3;
		layout.setConstraints(receiverLineField, c);
		panel.add(receiverLineField);

		// "x" label
		label = new JLabel(" x ");
		c.gridx = 4;
		layout.setConstraints(label, c);
		panel.add(label);

		// ID scaler box
		receiverScalerBox = getComboBox2();
		// Receiver defaults are an ID scaler of 10000 and point X with 1, with the index
		// unchecked. Example: receiver point 56 is parsed as 5600, and 5600×1/100 gives 56.
		receiverScalerBox.setSelectedItem("10000");
		c.gridx = 5;
		layout.setConstraints(receiverScalerBox, c);
		panel.add(receiverScalerBox);
		
		// "+" label
		label = new JLabel("  +  ");
		c.gridx = 6;
		layout.setConstraints(label, c);
		panel.add(label);

		// receiver point check
		receiverPointBtn = new JCheckBox("", true);
		c.gridx = 7;
		layout.setConstraints(receiverPointBtn, c);
		panel.add(receiverPointBtn);

		// receiver point label
		label = new JLabel("Receiver Point Number ");
		c.gridx = 8;
		layout.setConstraints(label, c);
		panel.add(label);

		// receiverPointTypeBox
		receiverPointTypeBox = getComboBox3();
		c.gridx = 9;
		layout.setConstraints(receiverPointTypeBox, c);
		panel.add(receiverPointTypeBox);

		// receiver point field
		receiverPointField = getComboBox4();
		receiverPointField.setSelectedItem("1");
		c.gridx = 10;
		layout.setConstraints(receiverPointField, c);
		panel.add(receiverPointField);
		
		// "+" label
		label = new JLabel("  +  ");
		c.gridx = 11;
		layout.setConstraints(label, c);
		panel.add(label);

		// point index check
		receiverIndexBtn = new JCheckBox("Receiver Index", false);
		c.gridx = 12;
		c.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(receiverIndexBtn, c);
		panel.add(receiverIndexBtn);

		return panel;

	}

	/**
	 * getParameters maps item 0 "/" to type 1 and "%" to type 2, and load restores the type with
	 * setSelectedIndex(type - 1). The order of these items must therefore match those codes.
	 */
	private JComboBox getComboBox1() {
		String[] object = { "/", "%" };
		JComboBox box = new JComboBox(object);
		return box;
	}

	/**
	 * Powers of ten, used both as the line divisor or modulus and as the ID scaler that shifts the
	 * line term above the point term. The largest, 100000000, still fits in an int for
	 * Integer.parseInt.
	 */
	private JComboBox getComboBox2() {
		String[] object = { "1", "10", "100", "1000", "10000", "100000",
				"1000000" ,"10000000", "100000000"};
		JComboBox box = new JComboBox(object);
		return box;
	}

	/**
	 * Mapped to point types 1, 2 and 3 in this order. load restores the type by index, so the
	 * order matters here too.
	 */
	private JComboBox getComboBox3() {
		String[] object = { "X", "/", "%" };
		JComboBox box = new JComboBox(object);
		return box;
	}

	/**
	 * With X these multiply the point value, which is held as hundredths, and then divide by 100.
	 * So 1 keeps the whole point number, 10 keeps one decimal and 100 keeps two. Example for 56.5
	 * with 10: 5650×10/100 = 565.
	 */
	private JComboBox getComboBox4() {
		String[] object = { "1", "10", "100" };
		JComboBox box = new JComboBox(object);
		return box;
	}

	// set actions
	private void setActions() {

		// shot line
		ActionListener l = new ActionListener() {
			// Each checkbox enables only the widgets of its own term. The flags that getMapID
			// reads are not set here; getParameters sets them when apply runs.
			public void actionPerformed(ActionEvent e) {
				shotLineOnOff();
			}
		};
		shotLineBtn.addActionListener(l);

		// shot point
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shotPointOnOff();
			}
		};
		shotPointBtn.addActionListener(l);

		// receiver line
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receiverLineOnOff();
			}
		};
		receiverLineBtn.addActionListener(l);

		// receiver point
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receiverPointOnOff();
			}
		};
		receiverPointBtn.addActionListener(l);

	}

	// shot line on or off
	private void shotLineOnOff() {

		// The ID scaler follows the line checkbox because it multiplies only the line term.
		boolean b = shotLineBtn.isSelected();
		shotLineField.setEnabled(b);
		shotLineTypeBox.setEnabled(b);
		shotScalerBox.setEnabled(b);

	}

	// shot point on or off
	private void shotPointOnOff() {

		// The point checkbox also governs whether getMapID adds the point index, although the
		// index checkbox itself stays enabled.
		boolean b = shotPointBtn.isSelected();
		shotPointField.setEnabled(b);
		shotPointTypeBox.setEnabled(b);

	}

	// receiver line on or off
	private void receiverLineOnOff() {

		boolean b = receiverLineBtn.isSelected();
		receiverLineField.setEnabled(b);
		receiverLineTypeBox.setEnabled(b);
		receiverScalerBox.setEnabled(b);

	}

	// receiver point on or off
	private void receiverPointOnOff() {

		boolean b = receiverPointBtn.isSelected();
		receiverPointField.setEnabled(b);
		receiverPointTypeBox.setEnabled(b);

	}

	// apply
	private void apply(String parmFileName) {

		// get XPS file name
		String xpsFile = inputPanel.getXpsFile();
		// get SPS file name
		String spsFile = inputPanel.getSpsFile();
		// get RPS file name
		String rpsFile = inputPanel.getRpsFile();

		String err = "";

		// Only the XPS file is required; SPS and RPS are optional and only supply geometry.
		if (xpsFile == null || xpsFile.trim().length() == 0) {
			err += "Input XPS File Name is not valid.\n";
		}

		if (err.trim().length() > 0) {
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// read parameters
		getParameters();

		// save parameters
		if (parmFileName == null) {
			// parm File Name
			parmFileName = FileNameManager.getFileName(doc.projectFileName,
					"_geom_xpsspsrps.parm");
			// getParameters runs first because save writes the fields, not the widgets. With no
			// name (OK), the parameters go to the project's parameter file and execution falls
			// through to the import. With a name from Save, the method writes and returns without
			// importing.
			save(parmFileName, xpsFile, spsFile, rpsFile);
		} else {
			save(parmFileName, xpsFile, spsFile, rpsFile);
			return;
		}

		// start run job in a separate thread
		Thread thread = new Thread() {
			// The import runs on its own thread, so the event thread stays free to repaint the
			// status bar. Each modal DisplayMessageDialog blocks only this worker until the user
			// answers.
			public void run() {
				runTask();
			}
		};
		thread.start();

	}

	// cancel
	private void cancel() {

		// Reached from Cancel, the Exit menu item and the window-close handler.
		setVisible(false);
		dispose();

	}

	// read parameters
	private void getParameters() {

		// Copies the widget state into fields, so the worker thread and save read fixed values.
		// Line operator "/" becomes 1 and anything else 2. Point operator X, "/", "%" becomes 1,
		// 2, 3; if none matches, the previous point type is kept.
		shotLineOk = shotLineBtn.isSelected();
		shotPointOk = shotPointBtn.isSelected();
		shotIndexOK = shotIndexBtn.isSelected();

		// type 1:"/" 2:"%"
		shotLineType = (String) shotLineTypeBox.getSelectedItem() == "/" ? 1
				: 2;
		// type 1:"X" 2:"/" 3:"%"
		String str = (String) shotPointTypeBox.getSelectedItem();
		if (str == "X") {
			shotPointType = 1;
		} else if (str == "/") {
			shotPointType = 2;
		} else if (str == "%") {
			shotPointType = 3;
		}
		// Scalers are parsed from the selected text, so a box set to "1000000" yields 1000000.
		shotLineScaler = Integer
				.parseInt((String) shotLineField.getSelectedItem());
		shotPointScaler = Integer
				.parseInt((String) shotPointField.getSelectedItem());
		shotScaler = Integer
		        .parseInt((String) shotScalerBox.getSelectedItem());

		// The receiver settings are read the same way as the shot settings, into their own fields.
		receiverLineOk = receiverLineBtn.isSelected();
		receiverPointOk = receiverPointBtn.isSelected();
		receiverIndexOK = receiverIndexBtn.isSelected();

		// type 1:"/" 2:"%"
		receiverLineType = (String) receiverLineTypeBox.getSelectedItem() == "/" ? 1
				: 2;
		// type 1:"X" 2:"/" 3:"%"
		str = (String) receiverPointTypeBox.getSelectedItem();
		if (str == "X") {
			receiverPointType = 1;
		} else if (str == "/") {
			receiverPointType = 2;
		} else if (str == "%") {
			receiverPointType = 3;
		}
		receiverLineScaler = Integer
				.parseInt((String) receiverLineField.getSelectedItem());
		receiverPointScaler = Integer
				.parseInt((String) receiverPointField.getSelectedItem());
		receiverScaler = Integer
		        .parseInt((String) receiverScalerBox.getSelectedItem());

	}

	// load parameters
	private void load() {

		// Reads the key=value lines that save writes; key names are matched case-insensitively.
		// Cancelling the file dialog returns without changing any widget.
		String fileName = null;

		TomoFileDialog fileDialog = new TomoFileDialog(this,
				"Load Parameter File", FileDialog.LOAD,
				"*_geom_xpsspsrps.parm");
		fileName = fileDialog.getFileName();

		if (fileName == null) {
			return;
		}

	    BufferedReader reader = null;
	    try {
	    	
            reader = new BufferedReader(new FileReader(fileName));
            
            String line = null;
            
			while ((line = reader.readLine()) != null) {
				// Blank lines give no tokens and are skipped. Example: "shotScaler=1000000" gives
				// the name shotScaler and the data 1000000. The text "null" becomes Java null, so
				// an unset SPS or RPS path reloads as null.
				StringTokenizer tokenizer = new StringTokenizer(line, "=");
				if (tokenizer.countTokens() == 0) {
					continue;
				}
				String name = tokenizer.nextToken().trim();
				String data = tokenizer.nextToken().trim();
				if (data.compareToIgnoreCase("null") == 0) {
                    data = null;
				}

				if (name.compareToIgnoreCase("xpsFile") == 0) {
					inputPanel.xpsFile.setFileName(data);

				} else if (name.compareToIgnoreCase("spsFile") == 0) {
					inputPanel.spsFile.setFileName(data);

				} else if (name.compareToIgnoreCase("rpsFile") == 0) {
					inputPanel.rpsFile.setFileName(data);

				} else if (name.compareToIgnoreCase("shotLineOk") == 0) {
					int i = Integer.parseInt(data);
					shotLineBtn.setSelected(i == 1);
					// setSelected does not fire ActionEvents, so the matching OnOff method is
					// called directly to update the enabled state of the dependent widgets.
					shotLineOnOff();

				} else if (name.compareToIgnoreCase("shotPointOk") == 0) {
					int i = Integer.parseInt(data);
					shotPointBtn.setSelected(i == 1);
					shotPointOnOff();

				} else if (name.compareToIgnoreCase("shotLineType") == 0) {
					int i = Integer.parseInt(data);
					// Type codes are 1-based, so a stored 2 selects index 1 ("%" for lines, "/"
					// for points).
					shotLineTypeBox.setSelectedIndex(i - 1);

				} else if (name.compareToIgnoreCase("shotPointType") == 0) {
					int i = Integer.parseInt(data);
					shotPointTypeBox.setSelectedIndex(i - 1);

				} else if (name.compareToIgnoreCase("shotLineScaler") == 0) {
					// Scaler values are restored by text, so the saved number must match one of
					// the box items exactly.
					shotLineField.setSelectedItem(data);

				} else if (name.compareToIgnoreCase("shotPointScaler") == 0) {
					shotPointField.setSelectedItem(data);

				} else if (name.compareToIgnoreCase("shotScaler") == 0) {
					shotScalerBox.setSelectedItem(data);

				} else if (name.compareToIgnoreCase("shotIndexOK") == 0) {
					int i = Integer.parseInt(data);
					shotIndexBtn.setSelected(i == 1);

				} else if (name.compareToIgnoreCase("receiverLineOk") == 0) {
					int i = Integer.parseInt(data);
					receiverLineBtn.setSelected(i == 1);
					receiverLineOnOff();

				} else if (name.compareToIgnoreCase("receiverPointOk") == 0) {
					int i = Integer.parseInt(data);
					receiverPointBtn.setSelected(i == 1);
					receiverPointOnOff();

				} else if (name.compareToIgnoreCase("receiverLineType") == 0) {
					int i = Integer.parseInt(data);
					receiverLineTypeBox.setSelectedIndex(i - 1);

				} else if (name.compareToIgnoreCase("receiverPointType") == 0) {
					int i = Integer.parseInt(data);
					receiverPointTypeBox.setSelectedIndex(i - 1);

				} else if (name.compareToIgnoreCase("receiverLineScaler") == 0) {
					receiverLineField.setSelectedItem(data);

				} else if (name.compareToIgnoreCase("receiverPointScaler") == 0) {
					receiverPointField.setSelectedItem(data);
					
				} else if (name.compareToIgnoreCase("receiverScaler") == 0) {
					receiverScalerBox.setSelectedItem(data);

				} else if (name.compareToIgnoreCase("receiverIndexOK") == 0) {
					int i = Integer.parseInt(data);
					receiverIndexBtn.setSelected(i == 1);
				}
			}

			// Closing after the loop releases the file on success. On any exception, the settings
			// applied so far stay in the widgets and the rest of the file is ignored.
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e2) {
				}
			}
		}

	}

	// save paramters
	private void save(String fileName) {

		// With no name given, asks for one; cancelling that dialog writes nothing. apply is then
		// called with the name, so it still validates the XPS name and reads the widgets, but it
		// returns before starting an import.
		if (fileName == null) {
			// choose parm File Name
			TomoFileDialog fileDialog = new TomoFileDialog(this,
					"Save Parameter File", FileDialog.SAVE,
					"*_geom_xpsspsrps.parm");
			fileName = fileDialog.getFileName();
			if (fileName == null) {
				return;
			}
		}

		// save parameters
		apply(fileName);

	}

	// save paramters
	private void save(String fileName, String xpsFile, String spsFile,
			String rpsFile) {

		// Writes the keys that load reads. Booleans are written as 1/0, types as 1-based codes and
		// scalers as numbers. A null file name is written as the literal "null", which load turns
		// back into null. Any I/O exception is only printed.
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println("xpsFile=" + xpsFile);
			writer.println("spsFile=" + spsFile);
			writer.println("rpsFile=" + rpsFile);

			writer.println("shotLineOk=" + (shotLineOk ? 1 : 0));
			writer.println("shotPointOk=" + (shotPointOk ? 1 : 0));
			writer.println("shotLineType=" + shotLineType);
			writer.println("shotPointType=" + shotPointType);
			writer.println("shotLineScaler=" + shotLineScaler);
			writer.println("shotPointScaler=" + shotPointScaler);
			writer.println("shotScaler=" + shotScaler);
			writer.println("shotIndexOK=" + (shotIndexOK ? 1 : 0));

			writer.println("receiverLineOk=" + (receiverLineOk ? 1 : 0));
			writer.println("receiverPointOk=" + (receiverPointOk ? 1 : 0));
			writer.println("receiverLineType=" + receiverLineType);
			writer.println("receiverPointType=" + receiverPointType);
			writer.println("receiverLineScaler=" + receiverLineScaler);
			writer.println("receiverPointScaler=" + receiverPointScaler);
			writer.println("receiverScaler=" + receiverScaler);
			writer.println("receiverIndexOK=" + (receiverIndexOK ? 1 : 0));

			writer.flush();
			stream.flush();
			writer.close();
			stream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// run task
	private void runTask() {

		// OK stays disabled while the import runs, so a second import cannot start on the same
		// database. It is re-enabled after the try/catch, so this happens on both success and
		// failure.
		statusBar.setText("Wait, importing XPS/SPS/RPS ...");
		action.getOkButton().setEnabled(false);

		// Order matters: doJobs rewrites the trace records, scanData then scans the updated
		// database, the "UpdateDatabase" property change tells listeners to refresh, and checkFFID
		// returns a warning text or null.
		try {
			// do import job
			doJobs();
			// update unique shot and receiver ids
			scanData();
			// update database tables
			firePropertyChange("UpdateDatabase", null, new Boolean(true));

			// check gdb
			String err = doc.checkFFID();
			
			// shot and receiver numbers
			int ns = isID;
			// With auto-assigned IDs, isID and irID count the distinct line/point pairs that were
			// numbered. With a formula, the size of the distinct list is used instead. ns2 and nr2
			// count distinct IDs from matched XPS records, including IDs later replaced by
			// negative dummy IDs. ns3 and nr3 are the counts in the database after the scan.
			int nr = irID;
			int ns2 = sImport.size();
			int nr2 = rImport.size();
			int ns3 = doc.getShotCount();	
			int nr3 = doc.getReceiverCount();
			if (shotLineOk || shotPointOk) {
				ns = shotUniList.size();
			}
			if (receiverLineOk || receiverPointOk) {
				nr = receiverUniList.size();
			}
			
			
			// The total number of traces is the denominator for each "x / N" line in the summary.
			int N = doc.headerData.nTraces;
			String msg = "Import XPS/SPS/RPS has been completed:\n\n"
					+ "Number of traces have IDs = " + nid + " / " + N + "\n"
					+ "Number of traces have shot geometry = " + nshotxy
					+ " / " + N + "\n"
					+ "Number of traces have receiver geometry = " + nreceiverxy + " / " + N + "\n"
					+ "Number of shots in XPS/SPS/RPS = " + ns + "\n"
					+ "Number of receivers in XPS/SPS/RPS = " + nr + "\n"
					+ "Number of shots imported to gdb = " + ns2 + "\n"
					+ "Number of receivers imported to gdb = " + nr2 + "\n\n";
			
			// Each warning is added only when its condition holds. The extra blank line is added
			// only if at least one warning was written.
			if (nonSeismicTrace > 0) {
				msg += "Warning: Number of dummy traces = " + nonSeismicTrace
						+ "\n";
			}
			if (ns2 < ns3) {
				msg += "Warning: Some shots in gdb may invalid" + "\n";
			}
			if ( nr2 < nr3) {
				msg += "Warning: Some receivers in gdb may invalid" + "\n";
			}
			if (err != null) {
				msg += "Warning: "+err+"\n";
			}
			if (nonSeismicTrace > 0 || ns2 < ns3 || nr2 < nr3 || err != null) {
				msg += "\n";
			}
			JOptionPane.showMessageDialog(this, msg, "Info",
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {

			// Builds the error text from the stage in fileError, the failing field in dataError,
			// and the exception message. Example: a bad channel in the XPS gives "Error to read
			// XPS file", "From Channel is not valid", then the message from parseInt. dataError
			// appears only together with fileError.
			String err = e.getMessage();
			if (fileError != null) {
				if (dataError != null) {
					err = fileError + "\n" + dataError + "\n" + err;
				} else {
					err = fileError + "\n" + err;
				}
			}

			// When the user presses Stop, fileError and dataError are cleared before the throw, so
			// err is exactly this text. It is shown as Info, without a stack trace.
			if (err.compareToIgnoreCase("Import XPS/SPS/RPS has been stopped.") == 0) {
				JOptionPane.showMessageDialog(this, err, "Info",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(this, err, "Error",
						JOptionPane.ERROR_MESSAGE);
			}

		}

		// These resets run after both the success and the error path, leaving the dialog ready for
		// another run.
		action.getOkButton().setEnabled(true);
		statusBar.setText(" ");
		statusBar.setProgressValue(0);

	}

	/**
	 * Xps Data
	 */
	class XpsData {

		// field record number
		int ffid;
		// Source Line Number
		int sline_num;
		// Source Point Number
		int spoint_num;
		// Source Point Index
		int spoint_index;
		// Receiver Line Number
		int rline_num;
		// Receiver Point Number
		int rpoint_num;
		// rpoint_num without *100
		int rpoint_num2;
		// receiver point step extracted from first_rpoint_num and last_rpoint_num
		int rpoint_index;
		// Receiver Point Index
		int rpoint_index2;
		// From Channel
		int chan_min;
		// To Channel
		int chan_max;
		// Channel Increment
		int chan_inc;
		// First Receiver Point Number
		int first_rpoint_num;
		// Last Receiver Point Number
		int last_rpoint_num;
		// unique shot id
		int uniq_sid;
		// unique receiver id
		int uniq_rid;
		// original shot point number
		float spoint_num1;

		// construct
		XpsData(String line, int[] index, int maxIndex) throws Exception {

			// expand line
			if (line.length() < maxIndex) {
				// Pads the line with spaces up to the largest column bound, so every substring
				// below stays in range. Missing trailing columns then read as empty text: optional
				// fields skip them, and required fields fail parsing with the field named in
				// dataError.
				StringBuilder builder = new StringBuilder(line);
				int m = maxIndex - line.length();
				for (int i = 0; i < m; i++) {
					builder.append(' ');
				}
				line = builder.toString();
			}

			// parse line
			dataError = "Field Record Number is not valid";
			// Column pairs: [0,1] FFID, [2,3] source line, [4,5] source point, [6,7] source index,
			// [8,9] to [12,13] from/to/increment channel, [14,15] receiver line, [16,17] and
			// [18,19] first/last receiver, [20,21] receiver index. dataError is set before each
			// parse and cleared by XpsReader after a record succeeds.
			String text = line.substring(index[0], index[1]).trim();
			ffid = Integer.parseInt(text);

			dataError = "Source Line Number is not valid";
			text = line.substring(index[2], index[3]).trim();
			sline_num = Integer.parseInt(text);

			dataError = "Source Point Number is not valid";
			text = line.substring(index[4], index[5]).trim();
            // Point numbers may be fractional and are kept in hundredths, so "56.5" becomes 5650,
            // which matches the SPS key. spoint_num1 keeps the parsed value for messages.
            spoint_num1 = Float.parseFloat(text);
			spoint_num = Math.round(100 * spoint_num1);

			// The index column is read only when the shot index checkbox is on; a blank column
			// leaves the index at 0.
			if (shotIndexOK) {
				dataError = "Source Point Index is not valid";
				text = line.substring(index[6], index[7]).trim();
				if (text.length() > 0) {
					spoint_index = Integer.parseInt(text);
				}
			}

			dataError = "Source ID is not valid";
			// The shot ID is assigned now, in XPS line order. With auto IDs, the first distinct
			// line/point/index read gets 1. This relies on getParameters and doJobs having already
			// set the flags, the counter and the map.
			uniq_sid = getMapID(shotMap, sline_num, spoint_num, spoint_index,
					true);

			dataError = "From Channel is not valid";
			text = line.substring(index[8], index[9]).trim();
			chan_min = Integer.parseInt(text);

			dataError = "To Channel is not valid";
			text = line.substring(index[10], index[11]).trim();
			chan_max = Integer.parseInt(text);

			dataError = "Channel Increment is not valid";
			text = line.substring(index[12], index[13]).trim();
			chan_inc = Integer.parseInt(text);

			dataError = "Receiver Line Number is not valid";
			text = line.substring(index[14], index[15]).trim();
			rline_num = Integer.parseInt(text);

			dataError = "From Receiver is not valid";
			text = line.substring(index[16], index[17]).trim();
			first_rpoint_num = Integer.parseInt(text);

			dataError = "To Receiver is not valid";
			text = line.substring(index[18], index[19]).trim();
			last_rpoint_num = Integer.parseInt(text);

			// The receiver index stays 0 unless its checkbox is on. The RPS reader reads indexes
			// under the same condition, so the lookup keys agree.
			if (receiverIndexOK) {
				dataError = "Receiver Point Index is not valid";
				text = line.substring(index[20], index[21]).trim();
				if (text.length() > 0) {
					rpoint_index2 = Integer.parseInt(text);
				}
			}

			// extract rpoint_index from first_rpoint_num and last_rpoint_num
			int nc = 0;
			// Counts the channels from chan_min to chan_max in steps of chan_inc. Example: 1 to 48
			// with step 1 gives 48.
			for (int i = chan_min; i <= chan_max; i += chan_inc) {
				nc++;
			}
			// The receiver step per channel is the receiver span divided by the channel count,
			// with a minimum of 1, and it is negative when receivers run downward. Example:
			// channels 1–48 with receivers 1001–1096 gives 96/48 = 2, and 1096 down to 1001 gives
			// −2. Truncation applies: 1001–1095 gives 95/48 = 1.
			if (last_rpoint_num >= first_rpoint_num) {
				int np = last_rpoint_num - first_rpoint_num + 1;
				if (nc == 1) {
					rpoint_index = 1;
				} else {
					rpoint_index = np / nc;
				}
				if (rpoint_index == 0) {
					rpoint_index = 1;
				}
			} else {
				int np = first_rpoint_num - last_rpoint_num + 1;
				if (nc == 1) {
					rpoint_index = 1;
				} else {
					rpoint_index = np / nc;
				}
				if (rpoint_index == 0) {
					rpoint_index = 1;
				}
				rpoint_index = -rpoint_index;
			}

		}

	}

	/**
	 * Sps Data
	 */
	class SpsData {

		// Line Number
		int lineNum;
		// Point Number
		int pointNum;
		// Point Index
		int pointIndex;
		// Static Correction
		float statics;
		// Point Depth
		float depth;
		// Seismic Datum
		float datum;
		// Uphole Time
		float upholeTime;
		// Water Depth
		float waterDepth;
		// Map Grid Easting
		double x;
		// Map Grid Northing
		double y;
		// Surface Elevation
		float elevation;

		// construct
		SpsData(String line, int[] index, int maxIndex) throws Exception {

			// Statics start as NaN, so a blank static column reaches the trace record as NaN
			// rather than 0. The other optional values default to 0.
			lineNum = 0;
			pointNum = 0;
			pointIndex = 0;
			statics = Float.NaN;
			depth = 0;
			datum = 0;
			upholeTime = 0;
			waterDepth = 0;
			x = 0;
			y = 0;
			elevation = 0;

			// expand line
			if (line.length() < maxIndex) {
				StringBuilder builder = new StringBuilder(line);
				int m = maxIndex - line.length();
				for (int i = 0; i < m; i++) {
					builder.append(' ');
				}
				line = builder.toString();
			}

			// parse line
			dataError = "Line Number is not valid";
			// Column pairs: [0,1] line, [2,3] point, [4,5] index, [8,9] statics, [10,11] depth,
			// [12,13] datum, [14,15] uphole time, [16,17] water depth, [18,19] easting, [20,21]
			// northing, [22,23] elevation. Pair [6,7] is not read.
			String text = line.substring(index[0], index[1]).trim();
			lineNum = Integer.parseInt(text);

			dataError = "Point Number is not valid";
			text = line.substring(index[2], index[3]).trim();
			// Uses the same hundredths rounding as XpsData, so keys agree: 1001.5 becomes 100150.
			float pointNum1 = Float.parseFloat(text);
		    pointNum = Math.round(100 * pointNum1);


			// The point index for R or S is turned on by shotIndexOK or
			// receiverIndexOK
			if ((shotIndexOK && line.startsWith("S"))
					|| (receiverIndexOK && line.startsWith("R"))) {
				// The index is read only for the record type whose checkbox is on, chosen by the
				// line's first letter. With only the shot index on, RPS indexes stay 0, the same 0
				// the XPS side uses for receivers.
				dataError = "Point Index is not valid";
				text = line.substring(index[4], index[5]).trim();
				if (text.length() > 0) {
					pointIndex = Integer.parseInt(text);
				}
			}

			// Each optional field keeps its default when the column is blank; non-blank text that
			// fails to parse throws, with dataError naming the field.
			dataError = "Static Correction is not valid";
			text = line.substring(index[8], index[9]).trim();
			if (text.length() > 0) {
				statics = Float.parseFloat(text);
			}

			dataError = "Point Depth is not valid";
			text = line.substring(index[10], index[11]).trim();
			if (text.length() > 0) {
				depth = Float.parseFloat(text);
			}

			dataError = "Seismic Datum is not valid";
			text = line.substring(index[12], index[13]).trim();
			if (text.length() > 0) {
				datum = Float.parseFloat(text);
			}

			dataError = "Uphole Time is not valid";
			text = line.substring(index[14], index[15]).trim();
			if (text.length() > 0) {
				upholeTime = Float.parseFloat(text);
			}

			dataError = "Water Depth is not valid";
			text = line.substring(index[16], index[17]).trim();
			if (text.length() > 0) {
				waterDepth = Float.parseFloat(text);
			}

			dataError = "Map Grid Easting is not valid";
			text = line.substring(index[18], index[19]).trim();
			if (text.length() > 0) {
				x = Double.parseDouble(text);
			}

			dataError = "Map Grid Northing is not valid";
			text = line.substring(index[20], index[21]).trim();
			if (text.length() > 0) {
				y = Double.parseDouble(text);
			}

			dataError = "Surface Elevation is not valid";
			text = line.substring(index[22], index[23]).trim();
			if (text.length() > 0) {
				elevation = Float.parseFloat(text);
			}
			
			
		}

	}

	/**
	 * Xps Reader
	 */
	class XpsReader {

		// field record number -> XPS records sorted by From Channel
		HashMap<Integer, ArrayList<XpsData>> xpsDataMap;

		/**
		 * Becomes false once the user ticks "Don't display this again" on an overlap warning;
		 * later overlaps are then accepted without a prompt.
		 */
		private boolean showXPSMsg;
		
		// Constructor
		public XpsReader(String fileName) throws Exception {

			// Uses an XML column layout named after the file when one exists (see
			// getPatternFileName), otherwise the default layout. Progress is characters read
			// divided by file size; line terminators are not counted, so the value stays slightly
			// below 1.
			xpsDataMap = new HashMap<Integer, ArrayList<XpsData>>();
			showXPSMsg = true;

			statusBar.setText("Wait, loading XPS file..");

			// file size
			File file = new File(fileName);
			long size = file.length();
			long m = 0;

			String patternFileName = getPatternFileName(fileName);
			int[] index = null;
			if (patternFileName != null && new File(patternFileName).exists()) {
				index = loadXmlPattern(new File(patternFileName), 1);
			}

			if (index == null) {
				index = XpsSpsBuildFrame.indexXps0;
			} else {
				printOut(patternFileName);
			}

			// The largest column bound is the length every line is padded to before parsing.
			int maxIndex = 0;
			for (int i = 0; i < index.length; i++) {
				if (maxIndex < index[i]) {
					maxIndex = index[i];
				}
			}

			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			String line = null;

			while ((line = br.readLine()) != null) {

				m += line.length();
				statusBar.setProgressValue((float) m / (float) size);
				if (line.equals("")) {
					continue;
				}
				// Only lines starting with X are parsed; every other line is skipped.
				if (!line.startsWith("X")) {
					continue;
				}

				XpsData xpsData;
				try {
					xpsData = new XpsData(line, index, maxIndex);
				} catch (Exception e) {
					// The file is closed before the parse failure is rethrown; dataError still
					// names the bad field for runTask.
					br.close();
					throw e;
				}
				dataError = null;

				// Records for one FFID are kept sorted by From Channel, so getData scans them in
				// order. A record starting after the last one is appended; otherwise it is
				// inserted before the first record with a larger start. Overlap is checked only
				// against that neighbour. Example: an existing 1–48 followed by a new 40–96
				// triggers the warning.
				ArrayList<XpsData> list = xpsDataMap.get(xpsData.ffid);
				if (list == null) {
					list = new ArrayList<XpsData>();
					xpsDataMap.put(xpsData.ffid, list);
					list.add(xpsData);
				} else {

					// check channels for overlap
					int np = list.size();
					XpsData data = list.get(np - 1);

					if (xpsData.chan_min > data.chan_min) {
						if (xpsData.chan_min <= data.chan_max && showXPSMsg) {
							String[] msg = {
									fileName,
									"Overlap From Channel To Channel",

									"    FFID = " + xpsData.ffid,
									"    From Channel = " + xpsData.chan_min,
									"    To Channel = " + xpsData.chan_max, };
							DisplayMessageDialog d = new DisplayMessageDialog(
									XpsSpsRpsImportDialog.this, msg, "Error");
							d.pack();
							WindowUtil.show(XpsSpsRpsImportDialog.this, d);
							// Continue keeps the record. Stop closes the file and throws the stop
							// message with both error strings cleared, so runTask shows it as
							// Info.
							showXPSMsg = d.nextShow();
							boolean ok = d.ok;
							d.dispose();
							if (!ok) {
								br.close();
								fr.close();
								fileError = null;
								dataError = null;
								throw new Exception(
										"Import XPS/SPS/RPS has been stopped.");
							}
						}
						list.add(xpsData);
					} else {
						for (int i = 0; i < np; i++) {
							data = list.get(i);
							if (xpsData.chan_min < data.chan_min) {
								if (xpsData.chan_max >= data.chan_min
										&& showXPSMsg) {
									String[] msg = {
											fileName,
											"Overlap From Channel To Channel",

											"    FFID = " + xpsData.ffid,
											"    From Channel = "
													+ xpsData.chan_min,
											"    To Channel = "
													+ xpsData.chan_max, };
									DisplayMessageDialog d = new DisplayMessageDialog(
											XpsSpsRpsImportDialog.this, msg,
											"Error");
									d.pack();
									WindowUtil.show(XpsSpsRpsImportDialog.this,
											d);
									showXPSMsg = d.nextShow();
									boolean ok = d.ok;
									d.dispose();
									if (!ok) {
										br.close();
										fr.close();
										fileError = null;
										dataError = null;
										throw new Exception(
												"Import XPS/SPS/RPS has been stopped.");
									}
								}
								// Insertion keeps the list sorted; break stops the loop so the
								// record is added only once.
								list.add(i, xpsData);
								break;
							}
						}
					}

				}

			}

			br.close();
			fr.close();

			statusBar.setText(" ");
			statusBar.setProgressValue(0);

		}

		/**
		 * get XPS data by FFID and channel number
		 * 
		 * @param ffid field record number
		 * @param chan_num channel number
		 * @return XPS data, or null if not found
		 */
		XpsData getData(int ffid, int chan_num) {

			// Returns the first record for the FFID whose channel range contains chan_num and
			// whose increment lands on it. Example: a range 1–95 with step 2 accepts 1, 3 and 5,
			// but channel 4 skips to later records. An unknown FFID or unmatched channel returns
			// null.
			ArrayList<XpsData> list = xpsDataMap.get(ffid);
			if (list != null) {

				int size = list.size();
				for (int i = 0; i < size; i++) {
					XpsData xpsData = list.get(i);
					if (chan_num >= xpsData.chan_min
							&& chan_num <= xpsData.chan_max) {

						// check chan_inc
						if (xpsData.chan_inc != 1) {
							int chmod = (chan_num - xpsData.chan_min)
									% xpsData.chan_inc;
							if (chmod != 0) {
								continue;
							}
						}

						// Receiver point = first + step × (channel − chan_min) / increment,
						// multiplying before dividing. Example: first 1001, step 2, chan_min 1,
						// increment 1, channel 5 gives 1001 + 2×4 = 1009. It is stored ×100 as
						// 100900 for the RPS key, and rpoint_num2 keeps 1009 for messages.
						xpsData.rpoint_num = xpsData.first_rpoint_num
								+ xpsData.rpoint_index
								* (chan_num - xpsData.chan_min) / xpsData.chan_inc;
						xpsData.rpoint_num2 = xpsData.rpoint_num;
						xpsData.rpoint_num *= 100;
						// Receiver IDs are assigned here, in database trace order. These fields
						// live on the shared record and are overwritten on every call, so the
						// caller uses them before the next lookup.
						xpsData.uniq_rid = getMapID(receiverMap,
								xpsData.rline_num, xpsData.rpoint_num,
								xpsData.rpoint_index2, false);
						return xpsData;
					}

				}

			}

			return null;

		}

	}

	/**
	 * Sps Reader
	 */
	class SpsReader {

		// point number + point index -> line number -> SPS data
		HashMap<Integer, HashMap<Integer, SpsData>> spsDataMap;

		/**
		 * Turned off when the user ticks "Don't display this again" on a duplicate-point warning.
		 */
		private boolean showSPSMsg;
		/**
		 * Does the same for the large-coordinate warnings.
		 */
		private boolean showSPSMsg2;
		
		// Constructor
		SpsReader(String fileName, String SR) throws Exception {

			// One class reads both SPS and RPS files. SR ("S" or "R") selects the record letter,
			// the status text and which index checkbox applies.
			spsDataMap = new HashMap<Integer, HashMap<Integer, SpsData>>();
			showSPSMsg = true;
			showSPSMsg2 = true;

			if (SR == "S") {
				statusBar.setText("Wait, loading SPS file..");
			} else if (SR == "R") {
				statusBar.setText("Wait, loading RPS file..");
			}

			// file size
			File file = new File(fileName);
			long size = file.length();
			long m = 0;

			// Pattern type 2 reads the layout from child 1 onward, the SPS column order.
			String patternFileName = getPatternFileName(fileName);
			int[] index = null;
			if (patternFileName != null && new File(patternFileName).exists()) {
				index = loadXmlPattern(new File(patternFileName), 2);
			}

			if (index == null) {
				index = XpsSpsBuildFrame.indexSps0;
			} else {
				printOut(patternFileName);
			}

			int maxIndex = 0;
			for (int i = 0; i < index.length; i++) {
				if (maxIndex < index[i]) {
					maxIndex = index[i];
				}
			}

			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			String line = null;

			while ((line = br.readLine()) != null) {

				m += line.length();
				statusBar.setProgressValue((float) m / (float) size);
				if (line.equals("")) {
					continue;
				}
				if (!line.startsWith(SR)) {
					continue;
				}

				// ignore PMKL lines
				SpsData spsData;
				try {
					// Records with PM or KL in 0-based columns 26–27 are skipped. A line shorter
					// than 28 characters makes substring throw, which closes the file and ends the
					// import.
					String PMKL = line.substring(26, 28);
					if (PMKL.equals("PM") || PMKL.equals("KL")) {
						continue;
					}

					// parse line
					spsData = new SpsData(line, index, maxIndex);
				} catch (Exception e) {
					br.close();
					throw e;
				}
				dataError = null;

				// check large x,y
				if (showSPSMsg2) {
					// An easting or northing above 10,000,000 triggers a warning that lists
					// whichever values are too large. Ticking the box hides further warnings, and
					// Stop aborts the import.
					double db = 10000000;
					if (spsData.x > db || spsData.y > db) {
						String[] msg = null;
						if (spsData.x > db && spsData.y > db) {
							msg = new String[] { fileName, "", "", "", "" };
							msg[1] = "Map Grid Easting may be too large";
							msg[2] = "X = " + String.valueOf(spsData.x);
							msg[3] = "Map Grid Northing may be too large";
							msg[4] = "Y = " + String.valueOf(spsData.y);
						} else if (spsData.x > db) {
							msg = new String[] { fileName, "", "" };
							msg[1] = "Map Grid Easting may be too large";
							msg[2] = "X = " + String.valueOf(spsData.x);
						} else if (spsData.y > db) {
							msg = new String[] { fileName, "", "" };
							msg[1] = "Map Grid Northing may be too large";
							msg[2] = "Y = " + String.valueOf(spsData.y);
						}
						DisplayMessageDialog d = new DisplayMessageDialog(
								XpsSpsRpsImportDialog.this, msg, "Warning");
						d.pack();
						WindowUtil.show(XpsSpsRpsImportDialog.this, d);
						showSPSMsg2 = d.nextShow();
						boolean ok = d.ok;
						d.dispose();
						if (!ok) {
							br.close();
							fr.close();
							fileError = null;
							dataError = null;
							throw new Exception(
									"Import XPS/SPS/RPS has been stopped.");
						}
					}
				}

				// check duplicate Line Number and Point Number
				HashMap<Integer, SpsData> list = spsDataMap.get(spsData.pointNum
						+ spsData.pointIndex);
				if (list == null) {
					list = new HashMap<Integer, SpsData>();
					spsDataMap.put(spsData.pointNum + spsData.pointIndex, list);
					list.put(spsData.lineNum, spsData);
				} else {

					if (list.containsKey(spsData.lineNum)) {

						if (showSPSMsg) {

							String[] msg = null;
							if (SR == "S" ? shotIndexOK : receiverIndexOK) {
								msg = new String[] {
										fileName,
										"Duplicate Line Number, Point Number and Point Index",

										"    Line Number = " + spsData.lineNum,
										"    Point Number = "
												+ spsData.pointNum,
										"    Point Index = "
												+ spsData.pointIndex, };
							} else {
								msg = new String[] {
										fileName,
										"Duplicate Line Number and Point Number",

										"    Line Number = " + spsData.lineNum,
										"    Point Number = "
												+ spsData.pointNum, };
							}

							DisplayMessageDialog d = new DisplayMessageDialog(
									XpsSpsRpsImportDialog.this, msg, "Error");
							d.pack();
							WindowUtil.show(XpsSpsRpsImportDialog.this, d);
							showSPSMsg = d.nextShow();
							boolean ok = d.ok;
							d.dispose();
							if (!ok) {
								br.close();
								fr.close();
								fileError = null;
								dataError = null;
								throw new Exception(
										"Import XPS/SPS/RPS has been stopped.");
							}
						}

					} else {
						list.put(spsData.lineNum, spsData);
					}
				}

			}

			br.close();
			fr.close();

			statusBar.setText(" ");
			statusBar.setProgressValue(0);

		}

		/**
		 * Get SPS data by Line Number and Point Number
		 * 
		 * @param lineNum line number
		 * @param pointNum point number * 100 plus point index
		 * @return SPS data, or null if not found
		 */
		SpsData getData(int lineNum, int pointNum) {

			// The caller must pass the same combined key, point × 100 plus index. Either missing
			// level returns null.
			HashMap<Integer, SpsData> list = spsDataMap.get(pointNum);
			if (list != null) {

				SpsData spsData = list.get(lineNum);
				if (spsData != null) {
					return spsData;
				}

			}

			return null;

		}

	}

	/**
	 * Do import jobs
	 */
	private void doJobs() throws Exception {

		// These local flags suppress repeated lookup warnings during this run only.
		boolean showXPSMsg = true;
		boolean showSPSMsg = true;
		boolean showRPSMsg = true;

		// Counters and the sets of imported IDs are reset on every run, so runTask's summary
		// reflects only this import.
		nid = 0;
		nshotxy = 0;
		nreceiverxy = 0;
		nonSeismicTrace = 0;
		sImport = new HashMap<Integer, Integer>();
		rImport = new HashMap<Integer, Integer>();

		// With auto IDs, the counter and map restart, so IDs begin again at 1 for each import.
		// With a formula, only the list of distinct IDs is reset, because getMapID does not use
		// the map in that mode.
		if (!shotLineOk && !shotPointOk) {
			isID = 0;
			shotMap = new HashMap<Integer, HashMap<Integer, Integer>>();
		} else {
			shotUniList = new ArrayList<Integer>();
		}
		if (!receiverLineOk && !receiverPointOk) {
			irID = 0;
			receiverMap = new HashMap<Integer, HashMap<Integer, Integer>>();
		} else {
			receiverUniList = new ArrayList<Integer>();
		}

		// file names
		String xpsFile = inputPanel.getXpsFile();
		String spsFile = inputPanel.getSpsFile();
		String rpsFile = inputPanel.getRpsFile();

		// read XPS file
		fileError = "Error to read XPS file";
		// fileError names the stage now running, so an exception from a reader is reported with
		// that stage.
		dataError = null;
		XpsReader xpsReader = new XpsReader(xpsFile);

		fileError = null;
		SpsReader spsReader = null;
		if (spsFile != null) {
			// read SPS file
			fileError = "Error to read SPS file";
			dataError = null;
			spsReader = new SpsReader(spsFile, "S");
		}

		SpsReader rpsReader = null;
		if (rpsFile != null) {
			// read RPS file
			fileError = "Error to read RPS file";
			dataError = null;
			rpsReader = new SpsReader(rpsFile, "R");
		}

		fileError = null;
		dataError = null;

		// "Setting geometry" is shown only when both SPS and RPS are given; otherwise only IDs,
		// with any partial geometry, are written.
		if (spsReader != null && rpsReader != null) {
			fileError = "Error to set geometry";
			statusBar.setText("Wait, setting geometry ...");
		} else {
			fileError = "Error to set IDs";
			statusBar.setText("Wait, setting IDs ...");
		}

		// for computing the offsets
		float sx = 0;
		float sy = 0;
		float rx = 0;
		float ry = 0;
		
		// update gdb ids
		RandomAccessFile rmFile = doc.databaseFile;

		int nFields = doc.headerData.nFields;
		// Trace records are 120 bytes each, after a 200-byte header. The buffer is sized for the
		// largest field, so one read covers any field. Example: a field with start 10 and end 19
		// has 10 traces, 1200 bytes at offset 200 + 1200 = 1400.
		byte[] buf = new byte[doc.getMaxTraceOfField() * 120];
		int traceLen;
		int iTrace = 0;

		// Progress is updated every nstep fields. Example: 250 fields gives nstep 3.
		int nstep = nFields / 100 + 1;
		int istep = 0;

		for (int i = 0; i < nFields; i++) {

			if (istep == nstep) {
				statusBar.setProgressValue((float) (1 + i) / (float) nFields);
				istep = 0;
			}
			istep++;

			GeomFieldData field = doc.getField(i);
			int ffid = field.id;
			int nt = field.end - field.start + 1;
			traceLen = nt * 120;
			long pf = 200 + ((long) field.start) * 120;
			rmFile.seek(pf);
			// The whole field is read into the buffer, its records are changed in memory, and the
			// block is written back at the same offset after the inner loop.
			rmFile.read(buf, 0, traceLen);

			XpsData xpsData;
			for (int it = 0; it < nt; it++) {

				iTrace++;

				int p = 120 * it;

				// traceID = 1
				ByteUtil.putInt(1, buf, p + 12);
				
				// The channel number at byte 8 of the record is looked up together with the
				// field's FFID.
				int chan = ByteUtil.getInt(buf, p + 8);
				xpsData = xpsReader.getData(ffid, chan);
				if (xpsData == null) {

					// Without an XPS match, both statics become NaN. The shot ID becomes −(field
					// index + 1) and the receiver ID −(trace within field + 1). Example: the third
					// trace of the first field gets shot −1 and receiver −3. Geometry bytes are
					// left as they were.
					ByteUtil.putInt(3, buf, p + 12);
					ByteUtil.putFloat(Float.NaN, buf, p + 100);
					ByteUtil.putFloat(Float.NaN, buf, p + 104);
					ByteUtil.putInt(-(i+1), buf, p + 20);
					ByteUtil.putInt(-(it+1), buf, p + 44);
					nonSeismicTrace++;

					if (showXPSMsg) {
						String[] msg = {
								"SEGY Trace = " + iTrace,
								"XPS can't find:",

								"    Field Record Number = " + ffid,
								"    Channel Number = " + chan, };
						DisplayMessageDialog d = new DisplayMessageDialog(this,
								msg, "Warning");
						d.pack();
						WindowUtil.show(this, d);
						showXPSMsg = d.nextShow();
						boolean ok = d.ok;
						d.dispose();
						if (!ok) {
							fileError = null;
							dataError = null;
							throw new Exception(
									"Import XPS/SPS/RPS has been stopped.");
						}
					}

					continue;

				} else {

					// set IDs
					nid++;
					// The shot ID goes at byte 20 and the receiver ID at byte 44. sImport and
					// rImport serve only as sets of distinct IDs for the summary.
					ByteUtil.putInt(xpsData.uniq_sid, buf, p + 20);
					ByteUtil.putInt(xpsData.uniq_rid, buf, p + 44);

					if (!sImport.containsKey(xpsData.uniq_sid)) {
						sImport.put(xpsData.uniq_sid, xpsData.uniq_sid);
					}
					if (!rImport.containsKey(xpsData.uniq_rid)) {
						rImport.put(xpsData.uniq_rid, xpsData.uniq_rid);
					}

					// set static
					SpsData spsData = null;
					SpsData rpsData = null;

					if (spsReader != null) {
						// SPS lookup key: the XPS source line and the point in hundredths plus the
						// source index. The RPS lookup uses the receiver values that getData just
						// computed.
						spsData = spsReader.getData(xpsData.sline_num,
								xpsData.spoint_num + xpsData.spoint_index);
					}
					if (rpsReader != null) {
						rpsData = rpsReader.getData(xpsData.rline_num,
								xpsData.rpoint_num + xpsData.rpoint_index2);
					}

					if (spsData != null) {

						nshotxy++;
						// set source x, y
						sx = (float)spsData.x;
						sy = (float)spsData.y;
						ByteUtil.putFloat(sx, buf, p + 24);
						ByteUtil.putFloat(sy, buf, p + 28);
						// set source elevation
						ByteUtil.putFloat(-spsData.elevation, buf, p + 32);
						// set source depth
						ByteUtil.putFloat(spsData.depth, buf, p + 36);
						// set water depth
						ByteUtil.putFloat(spsData.waterDepth, buf, p + 40);
						// set source statics
						ByteUtil.putFloat(spsData.statics, buf, p + 100);

					} else if (spsReader != null) {
						// mark as dummy trace if no sps data
						// set source ID to the negative field number
						ByteUtil.putInt(3, buf, p + 12);
						// Without an SPS match, the shot ID written above is replaced with the
						// negative field number and the source statics with NaN. The receiver side
						// is still processed.
						ByteUtil.putFloat(Float.NaN, buf, p + 100);
						ByteUtil.putInt(-(i+1), buf, p + 20);
						
						if (showSPSMsg) {
							String[] msg = {
									"SEGY Trace = " + iTrace,
									"SPS can't find:",

									"    Line Number = " + xpsData.sline_num
											+ "\n",
									"    Point Number = " + xpsData.spoint_num1
											+ "\n",
									"    Point Index = "
											+ xpsData.spoint_index, };
							// Without the shot index option, the index line is blanked;
							// DisplayMessageDialog does not print blank lines to the console.
							if (!shotIndexOK) {
								msg[4] = " ";
							}
							DisplayMessageDialog d = new DisplayMessageDialog(
									this, msg, "Warning");
							d.pack();
							WindowUtil.show(this, d);
							showSPSMsg = d.nextShow();
							boolean ok = d.ok;
							d.dispose();
							if (!ok) {
								fileError = null;
								dataError = null;
								throw new Exception(
										"Import XPS/SPS/RPS has been stopped.");
							}
						}
					}

					if (rpsData != null) {
						nreceiverxy++;
						// set receiver x, y
						rx = (float)rpsData.x;
						ry = (float)rpsData.y;
						ByteUtil.putFloat(rx, buf, p + 48);
						ByteUtil.putFloat(ry, buf, p + 52);
						// set receiver elevation
						ByteUtil.putFloat(-rpsData.elevation, buf, p + 56);
						// set receiver depth
						ByteUtil.putFloat(rpsData.depth, buf, p + 60);
						// set water depth
						ByteUtil.putFloat(rpsData.waterDepth, buf, p + 64);
						// set receiver statics
						ByteUtil.putFloat(rpsData.statics, buf, p + 104);

					} else if (rpsReader != null) {
						// mark as dummy trace if no rps data
						// set receiver ID to the negative trace number in the field
						ByteUtil.putInt(3, buf, p + 12);
						// Without an RPS match, the receiver ID becomes the negative trace
						// position within the field, and the receiver statics NaN.
						ByteUtil.putFloat(Float.NaN, buf, p + 104);
						ByteUtil.putInt(-(it+1), buf, p + 44);
						
						if (showRPSMsg) {
							String[] msg = null;
							if (receiverIndexOK) {
								msg = new String[] {
										"SEGY Trace = " + iTrace,
										"RPS can't find:",

										"    Line Number "
												+ xpsData.rline_num,
										"    Point Number "
												+ xpsData.rpoint_num2,
										"    Point Index "
												+ xpsData.rpoint_index2, };
							} else {
								msg = new String[] {
										"SEGY Trace = " + iTrace,
										"RPS can't find:",

										"    Line Number "
												+ xpsData.rline_num,
										"    Point Number "
												+ xpsData.rpoint_num2, };
							}
							DisplayMessageDialog d = new DisplayMessageDialog(
									this, msg, "Warning");
							d.pack();
							WindowUtil.show(this, d);
							showRPSMsg = d.nextShow();
							boolean ok = d.ok;
							d.dispose();
							if (!ok) {
								fileError = null;
								dataError = null;
								throw new Exception(
										"Import XPS/SPS/RPS has been stopped.");
							}
						}
					}
					
					// set offset
					if (spsData != null && rpsData != null) {
						// The offset is the straight-line map distance between source and
						// receiver, stored at byte 68. Example: (0,0) to (3,4) gives 5. A trace
						// with a failed SPS or RPS lookup is counted as a dummy once, even if both
						// lookups failed.
						float receiverOffset = (float) Math.sqrt( (sx - rx) * (sx - rx) + (sy - ry) * (sy - ry));
						ByteUtil.putFloat(receiverOffset, buf, p + 68);
					} else if ((spsReader != null && spsData == null)
							|| (rpsReader != null && rpsData == null)) {
						nonSeismicTrace++;
					}
				}

			}

			// Written back before the next field reuses the buffer.
			rmFile.seek(pf);
			rmFile.write(buf, 0, traceLen);

		}

		fileError = null;
		dataError = null;
		statusBar.setText(" ");
		statusBar.setProgressValue(0);

	}

	/**
	 * Copy gdb file
	 */
	private void copyFile() throws Exception {

		// The backup name replaces ".gdb" with "_copy.gdb". Copying is skipped when that file
		// exists and hasCopy is 1; hasCopy is set before copying.
		String copyName = doc.databaseFileName.replace(".gdb", "_copy.gdb");
		File file = new File(copyName);
		if (file.exists() && doc.hasCopy == 1) {
			return;
		}
		statusBar.setText("Wait, backup gdb ...");
		doc.hasCopy = 1;
		doc.copyFile(doc.databaseFileName, copyName);

	}

	/**
	 * Scan unique IDs
	 */
	private void scanData() throws Exception {

		// Names the stage, so a failure in the ID scan is reported as "Error to set unique IDs".
		fileError = "Error to set unique IDs";
		dataError = null;

		ScanShotReceiverID scan = new ScanShotReceiverID(doc, statusBar, 2);
		scan.run();

		fileError = null;
		dataError = null;

	}

	/**
	 * Get shot or receiver ID
	 * 
	 * @param mainMap line number -> point -> ID, used when no user defined ID is selected
	 * @param line line number
	 * @param point point number * 100
	 * @param index point index
	 * @param sr true for shot, false for receiver
	 * @return ID
	 */
	private int getMapID(
			HashMap<Integer, HashMap<Integer, Integer>> mainMap,
			int line, int point, int index, boolean sr) {

		// Two modes. With a formula, ID = line term × ID scaler + point term + index. Without one,
		// IDs come from counters through mainMap. Shots and receivers use separate flags, lists
		// and counters.
		if (sr) {
			if (shotLineOk || shotPointOk) {
				// line without *100
				int id = 0;
				if (shotLineOk) {
					if (shotLineType == 1) {
						id = (line / shotLineScaler) * shotScaler;
					} else {
						id = (line % shotLineScaler) * shotScaler;
					}
				}
				if (shotPointOk) {
					if (shotPointType == 1) {
						// The point arrives in hundredths. Example for point 1234.5 (123450) with
						// scaler 10: X gives 123450×10/100 = 12345, "/" gives 1234/10 = 123, and
						// "%" gives 123450 % 1000 = 450. The index is added only when the point
						// term is on.
						id += ((point * shotPointScaler) / 100);
					} else if (shotPointType == 2) {
						id += (point / 100) / shotPointScaler;
					} else {
						id += point % (100 * shotPointScaler);
					}
					// shot index
					id += index;
				}

				// The list only records distinct IDs for the summary count; contains makes each
				// check linear in the list size.
				if (!shotUniList.contains(id)) {
					shotUniList.add(id);
				}
				return id;
			}

		} else {
			if (receiverLineOk || receiverPointOk) {
				// line without *100
				int id = 0;
				if (receiverLineOk) {
					if (receiverLineType == 1) {
						// The receiver formula mirrors the shot formula, using the receiver
						// settings and receiverScaler.
						id = (line / receiverLineScaler) * receiverScaler;
					} else {
						id = (line % receiverLineScaler) * receiverScaler;
					}
				}
				if (receiverPointOk) {
					if (receiverPointType == 1) {
						id += ((point * receiverPointScaler) / 100);
					} else if (receiverPointType == 2) {
						id += (point / 100) / receiverPointScaler;
					} else {
						id += point % (100 * receiverPointScaler);
					}
					// receiver index
					id += index;
				}
				if (!receiverUniList.contains(id)) {
					receiverUniList.add(id);
				}
				return id;
			}
		}
		
		point += index;
		
		if (mainMap.containsKey(line)) {
			HashMap<Integer, Integer> subMap = mainMap.get(line);
			if (subMap.containsKey(point)) {
				return subMap.get(point).intValue();
			}
			if (sr) {
				isID++;
				subMap.put(point, isID);
			} else {
				irID++;
				subMap.put(point, irID);
			}
		} else {
			HashMap<Integer, Integer> subMap = new HashMap<Integer, Integer>();
			if (sr) {
				isID++;
				subMap.put(point, isID);
			} else {
				irID++;
				subMap.put(point, irID);
			}
			mainMap.put(line, subMap);
		}

		if (sr) {
			return isID;
		} else {
			return irID;
		}

	}

	/**
	 * Opens the build frame on the named XPS file, or with an empty file chooser when none is set,
	 * shown over the project frame rather than this dialog.
	 */
	private void editXPS() {

		String fileName = inputPanel.getXpsFile();
		XpsSpsBuildFrame d = new XpsSpsBuildFrame();
		if (fileName != null && fileName.trim().length() != 0) {
			d.openXpsFile(fileName);
		} else {
			d.openXpsFile();
		}
		WindowUtil.show(doc.frame, d);

	}

	/**
	 * Same as editXPS, for the SPS file.
	 */
	private void editSPS() {

		String fileName = inputPanel.getSpsFile();
		XpsSpsBuildFrame d = new XpsSpsBuildFrame();
		if (fileName != null && fileName.trim().length() != 0) {
			d.openSpsFile(fileName);
		} else {
			d.openSpsFile();
		}
		WindowUtil.show(doc.frame, d);

	}

	/**
	 * Same as editXPS, for the RPS file.
	 */
	private void editRPS() {

		String fileName = inputPanel.getRpsFile();
		XpsSpsBuildFrame d = new XpsSpsBuildFrame();
		if (fileName != null && fileName.trim().length() != 0) {
			d.openRpsFile(fileName);
		} else {
			d.openRpsFile();
		}
		WindowUtil.show(doc.frame, d);

	}

	/**
	 * Derives the layout file from the data file name and the first letter of its extension,
	 * lower-cased. Example: "/data/survey.SPS" gives "/data/survey_s.xml". A name with no dot
	 * gives null, and the readers then use their default layout.
	 */
	private String getPatternFileName(String currentFileName) {

		if (currentFileName == null) {
			return null;
		}
		int index = currentFileName.lastIndexOf('.');

		if (index != -1) {

			StringBuffer strBuff = new StringBuffer();
			strBuff.append(currentFileName.substring(0, index));
			strBuff.append("_");
			String ext = currentFileName.substring(index + 1, currentFileName
					.length());

			// use only the first character of the extension
			ext = ext.toLowerCase();
			char c = ext.charAt(0);

			strBuff.append(c).append(".xml");

			return strBuff.toString();

		}

		return null;

	}

	/**
	 * External entities and DTDs are not loaded, and any parse failure returns null so the default
	 * layout is used. startCol − 1 and endCol become substring bounds, so columns 2–7 give
	 * substring(1,7). Type 1 (XPS) skips children 0, 1, 3 and 4; type 2 skips child 0. The array
	 * is twice the child count, and unused slots stay 0, which leaves maxIndex unchanged.
	 */
	private int[] loadXmlPattern(File pattern, int type) {

		SAXBuilder builder = new SAXBuilder(false);
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = null;
		Element root = null;

		try {

			doc = builder.build(new FileInputStream(pattern));
			root = doc.getRootElement();

		} catch (Exception e1) {

			return null;

		}

		List children = root.getChildren();
		String[][] patternData = convertToIIDArray(children);
		int[] currentIndexes = new int[patternData.length * 2];

		if (type == 1) {

			int index = 0;
			for (int i = 2; i < patternData.length; i++) {

				if (i == 3 || i == 4) {
					continue;
				}

				currentIndexes[index++] = (Integer.parseInt(patternData[i][1]) - 1);
				currentIndexes[index++] = Integer.parseInt(patternData[i][2]);

			}

		} else {

			int index = 0;
			for (int i = 1; i < patternData.length; i++) {

				currentIndexes[index++] = (Integer.parseInt(patternData[i][1]) - 1);
				currentIndexes[index++] = Integer.parseInt(patternData[i][2]);

			}

		}

		return currentIndexes;

	}

	/**
	 * One row per child element, holding its name, startCol and endCol trimmed; each child must
	 * carry all three attributes.
	 */
	private String[][] convertToIIDArray(List children) {

		String[][] v;

		if (children == null) {
			return null;
		}

		v = new String[children.size()][3];
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			v[i][0] = child.getAttributeValue("name")
					.trim();
			v[i][1] = child.getAttributeValue("startCol")
					.trim();
			v[i][2] = child.getAttributeValue("endCol")
					.trim();
		}

		return v;

	}

	/**
	 * Logs only the applied layout file's name, without its directory.
	 */
	private void printOut(String name) {

		int index = name.lastIndexOf(File.separator);
		name = name.substring(index + 1, name.length());
		System.out.println("Apply - " + name);

	}

	/**
	 * A modal prompt: showing it blocks the calling thread until Continue or Stop. ok starts
	 * false, so closing the window from the title bar counts as Stop.
	 */
	private class DisplayMessageDialog extends JDialog {

		private JCheckBox cbox;
		public boolean ok;

		public DisplayMessageDialog(JDialog parent, String[] msg, String str) {

			super(parent, true);

			setTitle(str);

			// Also echoes each message line to the console, skipping lines with fewer than two
			// non-blank characters.
			for (int i = 0; i < msg.length; i++) {
				if (msg[i].trim().length() > 1) {
					System.out.println(msg[i]);
				}
			}

			Container contentPane = getContentPane();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(layout);

			int row = 0;
			JLabel label;

			int m = msg.length;
			for (int i = 0; i < m; i++) {

				// message line
				label = new JLabel(msg[i]);
				c.gridx = 0;
				c.gridy = row++;
				c.weightx = 0;
				c.weighty = 0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.WEST;
				// Only the first line gets a top margin, separating the message from the title.
				c.insets = new Insets(i == 0 ? 10 : 0, 10, 0, 10);
				layout.setConstraints(label, c);
				contentPane.add(label);

			}

			// button
			JButton okBtn = new JButton("Continue");
			JButton closeBtn = new JButton("Stop");
			JPanel panel = new JPanel();
			panel.add(okBtn);
			panel.add(closeBtn);

			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(20, 0, 0, 0);
			layout.setConstraints(panel, c);
			contentPane.add(panel);

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
			okBtn.addActionListener(l);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			};
			closeBtn.addActionListener(l);

			cbox = new JCheckBox("Don't display this again");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(cbox, c);
			contentPane.add(cbox);

		}

		/**
		 * Continue: the caller keeps going.
		 */
		public void ok() {
			ok = true;
			setVisible(false);
		}

		/**
		 * Stop: the caller closes its files and throws the stop message.
		 */
		public void close() {
			ok = false;
			setVisible(false);
		}

		/**
		 * False once the box is ticked, which the callers store to suppress later prompts of the
		 * same kind.
		 */
		public boolean nextShow() {
			return !cbox.isSelected();
		}

	}

}
