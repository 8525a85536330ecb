/*
 * Imports statics values into the shot and receiver tables of a GeomDoc through a modeless dialog,
 * taking them from one statics file (a .3sts file read by Statics3DModel, or any other name read
 * by Statics2DFile as TOMOPLUS) or from SPS/RPS files read by SpsRpsReader. ok() checks the
 * inputs, copies the control values into fields with setParameters(), disables OK and starts
 * runTask() on a new thread. runTask() picks one import path, and each path matches table entries
 * by id and writes a statics value when "Remove All Existing Statics" is checked or the current
 * value is NaN. Each path counts the matches, saves a table only if it changed, and runTask() then
 * refreshes the app table and reports the counts. getMapID() builds shot and receiver ids from
 * line and point numbers, using the parameters and the maps or lists that doJobs() prepares.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.format.Statics3DModel;
import com.torvatec.geom.build.XpsSpsBuildFrame;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog whose import settings are read from its controls only in setParameters(), so changes made
 * while an import runs do not affect it.
 */
public class ImportStaticsDialog extends JDialog
{
	private static final long serialVersionUID = 1111111L;
	private GeomDoc doc;
	
	FilePanel stsPanel;
	private InputPanelXPS inputPanel;
	private ActionPanel action;
	StatusBar statusBar;
	
	/**
	 * removeAll decides whether a matched entry is always overwritten or written only when its
	 * current statics is NaN.
	 */
	private JCheckBox receiverLineBtn, receiverPointBtn, shotLineBtn, shotPointBtn,
		removeAll; // remove all existing;
	/**
	 * Each group of boxes describes one part of the id formula: the type box picks the operator,
	 * the field picks its operand, and the scaler box multiplies the line term.
	 */
	private JComboBox shotLineField, shotPointField, shotLineTypeBox, shotPointTypeBox,
		shotScalerBox;
	private JComboBox receiverLineField, receiverPointField, receiverLineTypeBox, receiverPointTypeBox,
		receiverScalerBox;
	
	private GeomApp app;

	/**
	 * Snapshot of the shot formula from setParameters(); the types are 1 for "/" and 2 for "%" on
	 * the line, and 1 for "X", 2 for "/" and 3 for "%" on the point.
	 */
	private boolean shotLineOk, shotPointOk;
	private int shotLineType, shotPointType;
	private int shotLineScaler, shotPointScaler, shotScaler;
	
	private boolean receiverLineOk, receiverPointOk;
	private int receiverLineType, receiverPointType;
	private int receiverLineScaler, receiverPointScaler, receiverScaler;
	
	/**
	 * Last sequential ids handed out by getMapID() when no id formula is selected; doJobs() resets
	 * them to 0, so the first new pair gets id 1.
	 */
	private int isID, irID;
	/**
	 * Line number maps to point number, which maps to its sequential id, so a repeated (line,
	 * point) pair gets the same id back.
	 */
	private HashMap<Integer, HashMap<Integer,Integer>> shotMap, receiverMap;
	/**
	 * Distinct ids produced by the id formula, rebuilt by doJobs() for each SPS/RPS import.
	 */
	private ArrayList<Integer> shotUniList, receiverUniList;
	
	public ImportStaticsDialog(Frame frame, GeomApp app, GeomDoc doc) 
	{
		// The dialog is modeless, so the owner frame stays usable while an import runs.
		super(frame, false); // modeless is OK;
		
		setTitle("Import Statics Data");
		addMenu();
		
	    this.doc = doc;
	    this.app = app;
	    this.init();
	}
	
	/**
	 * Builds a File menu: "Edit SPS" and "Edit RPS" open the file named in the matching panel in
	 * an editor frame, and "Exit" closes the dialog in the same way as Cancel.
	 */
	private void addMenu() 
	{
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		
		JMenu file = new JMenu("File");
		mb.add(file);
		
		JMenuItem spsyMenuItem = new JMenuItem("Edit SPS");
		file.add(spsyMenuItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSPS();
			}
		};
		spsyMenuItem.addActionListener(l);
		
		JMenuItem rpsyMenuItem = new JMenuItem("Edit RPS");
		file.add(rpsyMenuItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editRPS();
			}
		};
		rpsyMenuItem.addActionListener(l);
		
		file.addSeparator();
		JMenuItem exitMenuItem = new JMenuItem("Exit");
		file.add(exitMenuItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		exitMenuItem.addActionListener(l);
	}

    /**
     * Stacks the components in one grid column, from row 0 to row 5: SPS/RPS panel, id formula
     * panel, statics file, remove check box, OK/Cancel and status bar.
     */
    private void init() {
    	Container contentPane = getContentPane();
    	GridBagLayout contentLayout = new GridBagLayout();
    	GridBagConstraints c = new GridBagConstraints();
    	
    	contentPane.setLayout(contentLayout);
    	
    	inputPanel = new InputPanelXPS();
    	c.gridx = 0;   	c.gridy = 0; 
    	c.weightx = 0; c.weighty = 0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.anchor = GridBagConstraints.WEST;  
    	
    	c.insets = new Insets(0, 10, 0, 10);
    	contentLayout.setConstraints(inputPanel, c);
    	contentPane.add(inputPanel);
    	
    	JPanel panel = getSelectPanel();
    	c.gridx = 0;   	c.gridy = 1; 
    	c.weightx = 0; c.weighty = 0; 
    	c.fill = GridBagConstraints.NONE;
    	c.insets = new Insets(10, 10, 0, 10);
    	contentLayout.setConstraints(panel, c);
    	contentPane.add(panel);
    	
    	// The statics file filter follows FileNameManager.is3D: "*.3sts" for 3D, "*.sts"
    	// otherwise.
    	stsPanel = new FilePanel("Input Statics File*", "", JFileChooser.FILES_ONLY,
    			true, (FileNameManager.is3D? "*.3sts" : "*.sts"));
    	c.gridx = 0;   	c.gridy = 2; 
    	c.weightx = 0; c.weighty = 0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = new Insets(10, 10, 0, 10);
    	contentLayout.setConstraints(stsPanel, c);
    	contentPane.add(stsPanel);
    	stsPanel.setColumns(60);
    	
    	// Starts checked, so by default every matched entry is overwritten.
    	removeAll = new JCheckBox("Remove All Existing Statics", true);
    	c.gridx = 0;   	c.gridy = 3; 
    	c.weightx = 0; c.weighty = 0;
    	c.fill = GridBagConstraints.NONE;
    	c.insets = new Insets(10, 10, 0, 10);
    	contentLayout.setConstraints(removeAll, c);
    	contentPane.add(removeAll);
    	
    	
    	action = new ActionPanel();
    	c.gridx = 0;   	c.gridy = 4; 
    	c.weightx = 0; c.weighty = 0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = new Insets(10, 0, 0, 0);
    	contentLayout.setConstraints(action, c);
    	contentPane.add(action);
    	
    	ActionListener l = new ActionListener() 
    	{
    		public void actionPerformed(ActionEvent e) 
    		{
    			ok();
    		}
    	};
    	action.getOkButton().addActionListener(l);

    	l = new ActionListener() 
    	{
    		public void actionPerformed(ActionEvent e) 
    		{
    			cancel();
    		}
    	};
    	action.getCancelButton().addActionListener(l);
    	
    	statusBar = new StatusBar();
    	c.gridx = 0;   	c.gridy = 5; 
    	c.weightx = 0; c.weighty = 0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = new Insets(0, 0, 0, 0);
    	contentLayout.setConstraints(statusBar, c);
    	contentPane.add(statusBar);
    	
    	// Sets each group's enabled state from its check box's initial value and again whenever one changes.
    	shotLineOnOff(); shotPointOnOff();
    	receiverLineOnOff(); receiverPointOnOff();
    	l = new ActionListener() 
    	{
    		public void actionPerformed(ActionEvent e) 
    		{
    			shotLineOnOff(); shotPointOnOff();
    			receiverLineOnOff(); receiverPointOnOff();
    		}
    	};
    	shotLineBtn.addActionListener(l);
    	shotPointBtn.addActionListener(l);
    	receiverLineBtn.addActionListener(l);
    	receiverPointBtn.addActionListener(l);
	}

    /**
     * Holds the SPS and RPS file choosers; the dialog reads their names through getSpsFile() and
     * getRpsFile().
     */
    class InputPanelXPS extends JPanel
    {
    	FilePanel spsFile, rpsFile;
    	
    	public InputPanelXPS() {
    		super();
    		init();
    	}

    	private void init() {
    		GridBagLayout layout = new GridBagLayout();
    		GridBagConstraints c = new GridBagConstraints();
    		setLayout(layout);

    		int row = 0;
    		c.gridx = 0;
    		c.gridy = 0;
    		c.weightx = 0;
    		c.weighty = 0;
    		c.fill = GridBagConstraints.NONE;
    		c.anchor = GridBagConstraints.WEST;

    		spsFile = new FilePanel("Input SPS File Name*", "Input SPS File Name",
    				JFileChooser.FILES_ONLY, true, "*.sps;*.SPS;*.s;*.S");

    		spsFile.setColumns(60);
    		c.gridy = row++;
    		c.insets = new Insets(10, 0, 0, 0);
    		layout.setConstraints(spsFile, c);
    		this.add(spsFile);

    		rpsFile = new FilePanel("Input RPS File Name*", "Input RPS File Name",
    				JFileChooser.FILES_ONLY, true, "*.rps;*.RPS;*.r;*.R");
    		rpsFile.setColumns(60);
    		c.gridy = row++;
    		c.insets = new Insets(10, 0, 0, 0);
    		layout.setConstraints(rpsFile, c);
    		this.add(rpsFile);
    	}

    	private String getSpsFile() {
    		return spsFile.getFileName();
    	}

    	private String getRpsFile() {
    		return rpsFile.getFileName();
    	}
    }
     
    /**
     * Lays out two formula rows as check box, label, line operator, line operand, " x ",
     * multiplier, " + ", check box, label, point operator and point operand, one for shots and one
     * for receivers.
     */
    private JPanel getSelectPanel(){
    
    	JPanel panel = new JPanel();
    	
    	GridBagLayout layout = new GridBagLayout();
    	GridBagConstraints c = new GridBagConstraints();
    	panel.setLayout(layout);
    	int row = 0;
    	JLabel label = new JLabel("  User Defined Shot ID * :");
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 0;
    	c.weighty = 0;
    	// The heading spans five columns; gridwidth is set back to 1 for the cells that follow.
    	c.gridwidth = 5;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 0, 0, 0);
    	layout.setConstraints(label, c);
    	panel.add(label);
    	
    	shotLineBtn = new JCheckBox();
    	c.gridx = 0;
    	c.gridy = ++row;
    	c.gridwidth = 1;
    	layout.setConstraints(shotLineBtn, c);
    	panel.add(shotLineBtn);
    	label = new JLabel("Shot Line Number ");
    	c.gridx = 1;
    	c.anchor = GridBagConstraints.EAST;
    	layout.setConstraints(label, c);
    	panel.add(label);
    	
    	shotLineTypeBox = getComboBox1();
    	c.gridx = 2;
    	c.anchor = GridBagConstraints.WEST;
    	layout.setConstraints(shotLineTypeBox, c);
    	panel.add(shotLineTypeBox);
    	
    	shotLineField = getComboBox2();
 	   	c.gridx = 3;
 	   	layout.setConstraints(shotLineField, c);
 	   panel.add(shotLineField);
 	   
    	label = new JLabel(" x ");
 	   	c.gridx = 4;
 	   	layout.setConstraints(label, c);
 	   	panel.add(label);
 	   	
 	   	// The shot line term is multiplied by 1000000 by default, which leaves six decimal digits
 	   	// for the point term.
 	   	shotScalerBox = getComboBox2();
 	   	shotScalerBox.setSelectedItem("1000000");
 	   	c.gridx = 5;
 	   	layout.setConstraints(shotScalerBox, c);
 	   	panel.add(shotScalerBox);
    	
 	    label = new JLabel("  +  ");
 	    c.gridx = 6;
 	    layout.setConstraints(label, c);
 	    panel.add(label);
 	    
    	// Point check boxes start checked and line check boxes start unchecked, so by default the
    	// id comes from the point number alone.
    	shotPointBtn = new JCheckBox("", true);
    	c.gridx = 7;
    	layout.setConstraints(shotPointBtn, c);
    	panel.add(shotPointBtn);
    	label = new JLabel("Shot Point Number ");
    	c.gridx = 8;
    	c.anchor = GridBagConstraints.EAST;
    	layout.setConstraints(label, c);
    	panel.add(label);
    	
    	shotPointTypeBox = getComboBox3();
    	c.gridx = 9;
    	c.anchor = GridBagConstraints.WEST;
    	layout.setConstraints(shotPointTypeBox, c);
    	panel.add(shotPointTypeBox);
    	
    	shotPointField = getComboBox4();
    	// With the point operator "X" and operand 100, the shot point term is (point*100)/100,
    	// which is the point number itself.
    	shotPointField.setSelectedItem("100");
 	   	c.gridx = 10;
 	   	layout.setConstraints(shotPointField, c);
 	   panel.add(shotPointField);
 	   
 	   	label = new JLabel("  User Defined Receiver ID * :");
    	c.gridx = 0;
    	c.gridy = ++row;
    	c.weightx = 0;
    	c.weighty = 0;
    	c.gridwidth = 5;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	
    	c.insets = new Insets(10, 0, 0, 0);
    	layout.setConstraints(label, c);
    	panel.add(label);
    	
    	receiverLineBtn = new JCheckBox();
    	c.gridx = 0;
    	c.gridy = ++row;
    	c.gridwidth = 1;
    	c.insets = new Insets(0, 0, 0, 0);
    	layout.setConstraints(receiverLineBtn, c);
    	panel.add(receiverLineBtn);
    	
    	label = new JLabel("Receiver Line Number ");
    	c.gridx = 1;
    	c.anchor = GridBagConstraints.EAST;
    	layout.setConstraints(label, c);
    	panel.add(label);
    	
    	receiverLineTypeBox = getComboBox1();
    	c.gridx = 2;
    	c.anchor = GridBagConstraints.WEST;
    	layout.setConstraints(receiverLineTypeBox, c);
    	panel.add(receiverLineTypeBox);
    	
    	receiverLineField = getComboBox2();
 	   	c.gridx = 3;
 	   	layout.setConstraints(receiverLineField, c);
 	   	panel.add(receiverLineField);
 	   
    	label = new JLabel(" x ");
 	   	c.gridx = 4;
 	   	layout.setConstraints(label, c);
 	   	panel.add(label);
 	   	
 	   	receiverScalerBox = getComboBox2();
 	   	// The receiver line term is multiplied by 10000 by default.
 	   	receiverScalerBox.setSelectedItem("10000");
 	   	c.gridx = 5;
 	   	layout.setConstraints(receiverScalerBox, c);
 	   	panel.add(receiverScalerBox);
    	
 	    label = new JLabel("  +  ");
 	    c.gridx = 6;
 	    layout.setConstraints(label, c);
 	    panel.add(label);
 	    
    	receiverPointBtn = new JCheckBox("", true);
    	c.gridx = 7;
    	layout.setConstraints(receiverPointBtn, c);
    	panel.add(receiverPointBtn);
    	
    	label = new JLabel("Receiver Point Number ");
    	c.gridx = 8;
    	layout.setConstraints(label, c);
    	panel.add(label);
    	
    	receiverPointTypeBox = getComboBox3();
    	c.gridx = 9;
    	layout.setConstraints(receiverPointTypeBox, c);
    	panel.add(receiverPointTypeBox);
    	
    	receiverPointField = getComboBox4();
    	// With "X" and operand 1, the receiver point term is point/100; for example, point 35000
    	// gives 350.
    	receiverPointField.setSelectedItem("1");
 	   	c.gridx = 10;
 	   	layout.setConstraints(receiverPointField, c);
 	   	panel.add(receiverPointField);
    	
    	return panel;
    }

    /**
     * Validates the input on the event thread, then starts the import on a worker thread so the
     * dialog stays responsive.
     */
    private void ok() 
    {
    	String spsFile = inputPanel.getSpsFile();
    	String rpsFile = inputPanel.getRpsFile();
    	String stsFile = stsPanel.getFileName();
    	
    	// Proceeds when at least one of the three file names is non-null.
    	if(spsFile == null && rpsFile == null && stsFile == null)
    	{
    		JOptionPane.showMessageDialog(doc.frame, 
    				"You have to browse one file before applying this function.");
            return;
    	}
    	
		// Both the shot table and the receiver table must have entries; this also keeps the
		// progress divisor nr+ns above zero in every import path.
		if(!(doc.getShotCount() > 0 && doc.getReceiverCount() > 0))
		{
			JOptionPane.showMessageDialog(doc.frame, 
    				"There should be Shot/Receiver Table available before applying this function.");
            return;
		}
		
    	setParameters();
    	// OK is disabled before the thread starts, so a second click cannot start a parallel
    	// import; runTask() enables it again when it ends.
    	action.getOkButton().setEnabled(false);
    	new Thread()
        {
            public void run()
            {
            	runTask();
            }
        }.start();
    }
    /**
     * Hides and releases the dialog; an import thread that is already running is not stopped.
     */
    private void cancel() 
    {
    	this.setVisible(false);
    	this.dispose();
    }
    
    /// gets the user defined ID, or the next sequential ID when none is selected;
    public int getMapID(int line, int point, boolean sr)
    { 
    	// sr true selects the shot settings and false the receiver settings; the formula branch
    	// runs when either of that side's check boxes was checked at OK.
    	if(sr) {
    		if(shotLineOk || shotPointOk) {
    			int id = 0;
        		if(shotLineOk)
        		{
        			if(shotLineType == 1) id = (line/shotLineScaler) * shotScaler;
        			else id = (line%shotLineScaler) * shotScaler;
        		}
        		if(shotPointOk)
        		{
        			// Point term, added to the line term: "X" gives point*operand/100, "/" gives
        			// (point/100)/operand, and "%" gives (point/100)%operand; with "X" and 100,
        			// point 350 adds 350, so the id is 12000350.
        			if(shotPointType == 1) id += (point * shotPointScaler)/100;
        			else if(shotPointType == 2) id += (point/100)/shotPointScaler;
        			else id += (point/100)%shotPointScaler;
        		}
        		// Records each distinct formula id; contains() scans the list, so the cost grows
        		// with the number of distinct ids.
        		if( !shotUniList.contains(id)) shotUniList.add(id);
        		return id;
    		}
    	}
    	else {
    		if(receiverLineOk || receiverPointOk) {
    			int id = 0;
        		if(receiverLineOk)
        		{
        			if(receiverLineType == 1) id = (line/receiverLineScaler)*receiverScaler;
        			else id = (line%receiverLineScaler) * receiverScaler;
        		}
        		if(receiverPointOk)
        		{
        			if(receiverPointType == 1) id += (point * receiverPointScaler)/100;
        			else if(receiverPointType == 2) id += (point/100)/receiverPointScaler;
        			else id += (point/100)%receiverPointScaler;
        		}
        		if( !receiverUniList.contains(id)) receiverUniList.add(id);
        		return id;
    		}
    	}
    	 
    	// Without a formula, ids are sequential per distinct (line, point) pair; this needs
    	// doJobs() to have created the map and reset the counter first.
    	HashMap<Integer, HashMap<Integer,Integer>> mainMap = null;
    	if(sr ) mainMap = shotMap;
    	else mainMap = receiverMap;
    	
    	// A known line whose point is new gets the next counter value in the existing point map.
    	if(mainMap.containsKey(line))
    	{
    		HashMap<Integer,Integer> subMap = mainMap.get(line);
    		if(subMap.containsKey(point)) 
    		{
    			return subMap.get(point);
    		}
    		else
    		{
    			// The counter is incremented before it is stored, so ids start at 1 after doJobs()
    			// resets the counter to 0.
    			if(sr) {
    				isID++;
    				subMap.put(point, isID);
    			}
    			else {
    				irID++;
    				subMap.put(point, irID);
    			}
    		}
    	}
    	else
    	{
    		// A new line gets a new point map holding its first point.
    		HashMap<Integer,Integer> subMap = new HashMap<Integer,Integer>();
    		if(sr) {
   				isID++;
   				subMap.put(point, isID);
   			}
   			else {
   				irID++;
   				subMap.put(point, irID);
   			}
    		mainMap.put(line, subMap);
    	}
    	// Both the new-point branches end here; a known pair has already returned its stored id
    	// above.
    	if(sr) return isID;
    	else return irID;
    }
    
    /**
     * An empty or blank SPS name opens the editor through the no-argument openSpsFile(); otherwise
     * the named file is passed in.
     */
    private void editSPS() 
    {
    	String fileName = inputPanel.getSpsFile();
		XpsSpsBuildFrame d = new XpsSpsBuildFrame();
		if(fileName == null || fileName.trim().length() == 0) d.openSpsFile();
		else d.openSpsFile(fileName); 
		WindowUtil.show(doc.frame, d);
	}
    
    /**
     * Same as editSPS(), but for the RPS file.
     */
    private void editRPS() 
    {
    	String fileName = inputPanel.getRpsFile();
		XpsSpsBuildFrame d = new XpsSpsBuildFrame();
		if(fileName == null || fileName.trim().length() == 0) d.openRpsFile();
		else d.openRpsFile(fileName);
		WindowUtil.show(doc.frame, d);
	}
    
    /**
     * Line operators: "/" maps to type 1 and "%" to type 2 in setParameters().
     */
    private JComboBox getComboBox1()
    {
    	String[] object = new String[2];
    	object[0] = "/"; object[1] = "%";
    	JComboBox box = new JComboBox(object);
    	return box;
    }
    /**
     * Powers of ten from 1 to 100000000, used as line operands and as multipliers; every item is a
     * digit string, so Integer.parseInt() accepts it.
     */
    private JComboBox getComboBox2()
    {
    	String[] object = new String[9];
    	object[0] = "1"; 
    	object[1] = "10"; object[2] = "100"; object[3] = "1000";  object[4] = "10000"; 
    	object[5] = "100000"; object[6] = "1000000";  object[7] = "10000000"; 
    	object[8] = "100000000";
    	JComboBox box = new JComboBox(object);
    	return box;
    }
    /**
     * Point operators: "X", "/" and "%" map to types 1, 2 and 3.
     */
    private JComboBox getComboBox3()
    {
    	String[] object = new String[3];
    	object[0] = "X"; object[1] = "/"; object[2] = "%";
    	JComboBox box = new JComboBox(object);
    	return box;
    }
    /**
     * Point operands 1, 10 and 100.
     */
    private JComboBox getComboBox4()
    {
    	String[] object = new String[3];
    	object[0] = "1"; object[1] = "10"; object[2] = "100";
    	JComboBox box = new JComboBox(object);
    	return box;
    }
    
    /**
     * Enables the shot line operator, operand and multiplier only while the shot line check box is
     * checked; the other three OnOff methods do the same for their groups.
     */
    private void shotLineOnOff()
    {
    	boolean b = shotLineBtn.isSelected();
    	
    	shotLineField.setEnabled(b);
    	shotLineTypeBox.setEnabled(b);
    	shotScalerBox.setEnabled(b);
    }
    
    private void shotPointOnOff()
    {
    	
    	boolean b = shotPointBtn.isSelected();
    	
    	shotPointField.setEnabled(b);
    	shotPointTypeBox.setEnabled(b);
    }
    
    private void receiverLineOnOff()
    {
    	
    	boolean b = receiverLineBtn.isSelected();
    	
    	receiverLineField.setEnabled(b);
    	receiverLineTypeBox.setEnabled(b);
    	receiverScalerBox.setEnabled(b);
    }
    
    private void receiverPointOnOff()
    {
    	
    	boolean b = receiverPointBtn.isSelected();
    	
    	receiverPointField.setEnabled(b);
    	receiverPointTypeBox.setEnabled(b);
    }
    
    /*
     *  Transfer the parameters from the controls before implementation;
     */
    private void setParameters()
    {
    	// Runs on the event thread in ok() before the worker starts, so getMapID() reads fixed
    	// values during the import.
    	shotLineOk = shotLineBtn.isSelected();
    	shotPointOk = shotPointBtn.isSelected();
    	// Any selection other than "/" gives type 2, which getMapID() treats as "%".
    	shotLineType = ((String)shotLineTypeBox.getSelectedItem() == "/") ? 1 : 2;
    	String str = (String)shotPointTypeBox.getSelectedItem();
    	// If no point operator matches, the type keeps its earlier value.
    	if(str == "X")  shotPointType = 1;
    	else if(str == "/") shotPointType = 2;
    	else if(str == "%") shotPointType = 3;
    	// The operand and scaler values become divisors in getMapID(); the choices offered are all
    	// 1 or more, so no division by zero can occur.
    	shotLineScaler = Integer.parseInt((String)shotLineField.getSelectedItem());
    	shotPointScaler = Integer.parseInt((String)shotPointField.getSelectedItem());
    	shotScaler = Integer.parseInt((String)shotScalerBox.getSelectedItem());
    	
    	receiverLineOk = receiverLineBtn.isSelected();
    	receiverPointOk = receiverPointBtn.isSelected();
    	receiverLineType = ((String)receiverLineTypeBox.getSelectedItem() == "/") ? 1 : 2;
    	str = (String)receiverPointTypeBox.getSelectedItem();
    	if(str == "X")  receiverPointType = 1;
    	else if(str == "/") receiverPointType = 2;
    	else if(str == "%") receiverPointType = 3;
    	receiverLineScaler = Integer.parseInt((String)receiverLineField.getSelectedItem());
    	receiverPointScaler = Integer.parseInt((String)receiverPointField.getSelectedItem());
    	receiverScaler = Integer.parseInt((String)receiverScalerBox.getSelectedItem());
    	
    }
    
    // imports statics from the STS file or from SPS/RPS;
    private void runTask()
    {
    	// Runs on the worker thread started by ok(); ids[0] and ids[1] receive the shot and
    	// receiver counts from the chosen path.
    	statusBar.setText("Wait, importing SPS/RPS ...");
    	String spsFile = inputPanel.getSpsFile();
    	String rpsFile = inputPanel.getRpsFile();
    	String stsFile = stsPanel.getFileName();
    	
    	action.getOkButton().setEnabled(false);
    	
    	try
    	{
    		int[] ids = new int[2];
        	// A statics file takes priority over SPS/RPS: a name ending in ".3sts" goes to the 3D
        	// reader and any other name to the 2D reader.
        	if(stsFile != null) { if(stsFile.endsWith(".3sts")) import3dSTS(ids, stsFile); else importSTS(ids, stsFile); }
    		else if(spsFile != null  || rpsFile != null) doJobs(ids, spsFile, rpsFile);
    		
    		int ns, nr;
    		ns = ids[0]; nr = ids[1];
    		app.updateTable();
    		
            String msg = "Importing statics has been finished.\n"+
            	"Number of importing shots = "+ ns + "\n" +
            	"Number of importing receivers = "+ nr + "\n";
            // No matches in either table gives a warning; otherwise the counts are shown.
            if(ns == 0 && nr == 0) 
            {
            	JOptionPane.showMessageDialog(this, 
            			"There is no matched ID found", "Warning", 
            			JOptionPane.WARNING_MESSAGE);
            }
            else JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    	}
    	catch(Exception e)
    	{
    		String error = Debug.printStackTrace(e); 
    		// Only the first line of the stack trace text is shown, and only when the text does
    		// not start with a newline.
    		if(error.indexOf('\n') > 0) error = error.substring(0, error.indexOf('\n'));
    		JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
    	}
    	// Reached after success and after any caught Exception, so OK becomes usable again and the
    	// status bar is cleared.
    	action.getOkButton().setEnabled(true);
    	statusBar.setText("");
    	statusBar.setProgressValue(0);
    }
    
    /**
     * Applies SPS statics to the shot table and RPS statics to the receiver table, matching each
     * entry's id with the reader's getData().
     */
    private void doJobs(int[] ids, String spsFile, String rpsFile) 
    	throws Exception
    {
    	// Each side prepares only the state that getMapID() will use for it: the formula list, or
    	// the sequential map with its counter reset to 0.
    	if(shotLineOk || shotPointOk) shotUniList = new ArrayList<Integer>();
    	else 
    	{
    		isID = 0;
    		shotMap = new HashMap<Integer, HashMap<Integer,Integer>>();
    	}
    	if(receiverLineOk || receiverPointOk) receiverUniList = new ArrayList<Integer>();
    	else 
    	{
    		irID = 0;
    		receiverMap = new HashMap<Integer, HashMap<Integer,Integer>>();
    	}
    	// Read once, so every entry in this run uses the same replace rule.
    	boolean replace = removeAll.isSelected();
    	
    	SpsRpsReader spsReader = null;
    	SpsRpsReader rpsReader = null;
    	
    	// The readers are given this dialog together with the role "S" or "R"; a missing file name
    	// means that table is left untouched.
    	if(spsFile != null)
	    	spsReader = new SpsRpsReader(spsFile, "S", this.statusBar, this);
    	if(rpsFile != null)
    		rpsReader = new SpsRpsReader(rpsFile, "R", this.statusBar, this);
    	
    	statusBar.setText("Wait, setting statics ...");
    	ids[0] = 0; 	ids[1] = 0;
    	
    	
    	int nr = doc.getReceiverCount();
    	int ns = doc.getShotCount();
    	
    	
    	if(spsReader != null)
    	{
    		for(int i=0; i<ns; i++)
        	{
    			// Shots fill the first ns steps of nr+ns and receivers the rest; with ns=100 and
    			// nr=300, shot index 49 shows 50/400 = 0.125.
    			statusBar.setProgressValue((1.0f+i)/(nr + ns));
    			
    			GeomUniqueData field = doc.shotData[i];
    		
    			SpsRpsData spsData = spsReader.getData(field.id);
    			// A matched entry is written when replace is on, or when its statics is still NaN,
    			// which fills only the missing values.
    			if(spsData != null && (replace || Float.isNaN(field.getStatics()) ) ) 
    			{
    				field.setStatics(spsData.statics);
    				ids[0]++;
    			}
        	} 
    	}
    	if(rpsReader!= null)
    	{
    		for(int i=0; i<nr; i++)
        	{
    			statusBar.setProgressValue((1.0f+i+ns)/(nr + ns));
    			GeomUniqueData field = doc.receiverData[i];
    		
    			SpsRpsData rpsData = rpsReader.getData(field.id);
    			if(rpsData != null  && (replace || Float.isNaN(field.getStatics()) )) 
    			{
    				field.setStatics(rpsData.statics);
    				ids[1]++;
    			}
        	}
    	}
    	// Each table is saved only if at least one of its entries changed.
    	if (ids[0]>0) this.doc.saveUniqueShot();
    	if (ids[1]>0) this.doc.saveUniqueReceiver();
    	statusBar.setText("");
    	statusBar.setProgressValue(0);
    }
			
    /**
     * The 3D file holds one id array and one statics array; the first getSource() entries are
     * shots and the remaining entries are receivers.
     */
    private void import3dSTS(int[] ids, String stsFile) {
    	int r = 0, s = 0, i = 0, j = 0;
		int nr = this.doc.getReceiverCount();
		int ns = this.doc.getShotCount();
		statusBar.setText(" Importing...");	

		boolean replace = this.removeAll.isSelected();    	
    	ids[0] = 0; ids[1] = 0;
 	 
    	Statics3DModel sts = new Statics3DModel();		
		// If the file cannot be opened, the stack trace is printed and the method returns with
		// both counts 0, so runTask() shows the "no matched ID" warning.
		try {
			sts.open(stsFile);  
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Each shot scans the shot entries in a linear search, so the cost is ns times the number
		// of sources.
		for (s = 0; s < ns; s++) {
			this.statusBar.setProgressValue((1.0f + s) / (nr + ns));			
			GeomUniqueData field = this.doc.shotData[s];
			int[] id = sts.getID();
			int nSource = sts.getSource();
			for (i = 0; i < nSource; i++) {
				if (id[i] != field.id )
					continue;

				if (replace || Float.isNaN(field.getStatics()) ) {					
					field.setStatics(sts.getStatics()[i]);
					ids[0]++;
				}
				// Stops at the first matching id even when the value was not written, so later
				// entries with the same id are never used.
				break;
			}
		}
		
		// Receiver entries start at index getSource() and run to the end of the id array.
		for (r = 0; r < nr; r++) {
			this.statusBar.setProgressValue((1.0f + r + ns) / (nr + ns));		
			i = sts.getSource();
			GeomUniqueData field = this.doc.receiverData[r];
			int[] id = sts.getID();
			for (j = i; j < id.length; j++) {
				if (id[j] != field.id )
					continue;		
				
				if (replace || Float.isNaN(field.getStatics()) ) {
					field.setStatics(sts.getStatics()[j]);
					ids[1]++;
				}
				break;
			}
		}
		sts.close();

		if (ids[0]>0) this.doc.saveUniqueShot();
		if (ids[1]>0) this.doc.saveUniqueReceiver();
		
		this.statusBar.setText("");
		this.statusBar.setProgressValue(0);
		 
	}
   
    /**
     * Same matching as import3dSTS(), but on a 2D statics file whose data1 entries are shots and
     * data2 entries are receivers, with the statics value taken from each entry's y.
     */
    private void importSTS(int[] ids, String stsFile) {
		int r = 0, s = 0, i = 0;
		
		int nr = this.doc.getReceiverCount();
		int ns = this.doc.getShotCount();
		statusBar.setText(" Importing...");	

		boolean replace = this.removeAll.isSelected();    	
    	ids[0] = 0; ids[1] = 0;

		Statics2DFile sts = null;
		
		
		try {
			// The file is read as TOMOPLUS; a read failure returns with both counts 0, like the 3D
			// path.
			sts = new Statics2DFile(new File(stsFile), new Statics2DFileType(Statics2DFileType.TOMOPLUS));
			sts.read();
			
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		for (s = 0; s < ns; s++) {
			this.statusBar.setProgressValue((1.0f + s) / (nr + ns));
			
			GeomUniqueData field = this.doc.shotData[s];
		
			for (i = 0; i < sts.data1.length; i++) {
				if (sts.data1[i].id != field.id )
					continue;

				if (replace || Float.isNaN(field.getStatics()) ) {					
					field.setStatics(sts.data1[i].y);
					ids[0]++;
				}
				// The first match decides the result for this shot, whether or not it was written.
				break;
			}
		}
		
		for (r = 0; r < nr; r++) {
			this.statusBar.setProgressValue((1.0f + r + ns) / (nr + ns));
			
			GeomUniqueData field = this.doc.receiverData[r];
		
			for (i = 0; i < sts.data2.length; i++) {
				if (sts.data2[i].id != field.id )
					continue;
					
				if (replace || Float.isNaN(field.getStatics()) ) {
					field.setStatics(sts.data2[i].y);
					ids[1]++;
				}
				break;
			}
		}
		// After closing, the entry arrays are set to null so the parsed data can be released
		// before the tables are saved.
		sts.close();
		sts.data1 = null; 
		sts.data2 = null; 	

		if (ids[0]>0) this.doc.saveUniqueShot();
		if (ids[1]>0) this.doc.saveUniqueReceiver();

		this.statusBar.setText("");
		this.statusBar.setProgressValue(0);

	}
}
