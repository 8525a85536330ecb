/*
 * Collects the parameters for a 2D stack-power residual statics job and saves them as "tag :
 * value" parameter files. It then runs the job on a background thread that writes shell scripts
 * around cluster executables (optional band-pass/AGC preprocessing, stack summation, sorting into
 * receiver and shot gathers) and repeats shot and receiver statics passes through
 * StackPowerIteration. Apply goes through runStatics, checkParameter, save and ApplyThread;
 * Restart goes through restart, checkParameter(true) and RecoveryThread, which resumes from the
 * step count stored in a ".sp" recovery file. Both threads read the dialog's fields and the shared
 * advanced-setting state directly. oneThread blocks a second job until shutdown() marks the
 * current one done. Derived gather files carry the input file's modification time so later runs
 * can tell whether they can be reused.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.format.StackPowerIteration;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.SetWorkingDirectoryDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LogViewer;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * StackPower Dialog is used to enter the parameters for applying stack power
 * residual statics correction.
 */
@SuppressWarnings("serial")
public final class StackPowerDialog extends JDialog {
  /**
   * Input gather panel; its browse handler requires a ".map" file next to the chosen ".sgy",
   * because both sort steps pass that map file to the sorter.
   */
  private FilePanel inputCMPGathers;
  private FilePanel outputTTStaticsPanel;
  private FilePanel outputStaticsPanel;
  private FilePanel workingPanel;
  private Field numIterationField;
  private Field cpusField;
  private Field traceShiftField;
  private Field minTimeWindow;
  private Field maxTimeWindow;
  private Field timeShiftField;
  /**
   * Set by checkParameter when the saved parameter file is missing or differs from the current
   * settings; when true the threads rebuild derived gathers, and restart() refuses to resume.
   */
  private boolean updated=false;
  /**
   * When false, gathers are rebuilt on every run and the preprocessed, receiver and shot gathers
   * are deleted once a run completes.
   */
  private boolean reuseGather=true;
  /**
   * When false, the per-iteration "_i.sts" display copies are deleted after a successful run.
   */
  private boolean saveFiles=true;
  private JCheckBox trims;
  private ActionPanel action;
  private StatusBar statusBar;
  /**
   * Advanced-setting values are kept as strings in the form written to the parameter file; bphz
   * and fxFreq each hold four space-separated frequencies, which setting() splits into four
   * fields.
   */
  private String agcms="500";
  private String bphz="5 8 56 65";
  private String fxFreq="5 8 56 65";
  /**
   * Required extension of the output statics file; also used to build per-iteration display names
   * by inserting "_i" before it.
   */
  private String EXT=".sts";
  private String eigenValue="1";
  private String smoothValue="7";
  private boolean agcSelected=false;
  private boolean bpSelected=false;
  private boolean fxcadzowOption=true;
  private boolean smoothSelected=true;
  /**
   * Labels written one per line into the recovery file; restart() counts the lines to find how far
   * a stopped job got, and writeRecoveryFile appends a number to the last label for each
   * iteration.
   */
  private String[] recovery={"Read Parameters", "CMP Gather", "Create Stack", "Sort CRG",
      "Sort CSG", "Iteration"};
  /**
   * The job currently or last running; a new Apply or Restart is allowed only when this is null or
   * reports it has shut down.
   */
  private PowerThread oneThread;

  /**
   * constructor
   */
  public StackPowerDialog(Frame owner) {
    // The menu bar is built before init() lays out the content pane.
    super(owner, "Stack Power Residual (2D)");
    
    setMenu();
    init();
  }
  
  /**
   * set menu bar
   */
  private void setMenu() {
    JMenuBar mb = new JMenuBar();
    setJMenuBar(mb);
    
    JMenu file = new JMenu("File");
    mb.add(file);
    
    JMenuItem loadItem = new JMenuItem("Load Parameters");
    file.add(loadItem);
    JMenuItem saveItem = new JMenuItem("Save Parameters As");
    file.add(saveItem);
    file.addSeparator();
    JMenuItem exitFile = new JMenuItem("Exit");
    file.add(exitFile); 
    
    // Each menu item is wired to its own listener, and the variable l is reused for each new one.
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  load();
      }
    };
    loadItem.addActionListener(l);
    
    l = new ActionListener() {
		  public void actionPerformed(ActionEvent e) {
		  	// The save dialog proposes the "_stackpower.par" suffix; save() returns early if the
		  	// dialog yields no name.
		  	TomoFileDialog fileDialog = new TomoFileDialog(StackPowerDialog.this, "Save File", 
		    		FileDialog.SAVE,"_stackpower.par"); 
			  String fileName = fileDialog.getFileName(); 
		  	save(fileName);
		  }
    };
    saveItem.addActionListener(l);
    
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  // Closing hides and disposes only the dialog; oneThread is not touched here.
    	  setVisible(false);
    	  dispose();
      }
    };
    exitFile.addActionListener(l);
    
    JMenu opt = new JMenu("Option");
    mb.add(opt);
    JMenuItem advItem = new JMenuItem("Advanced Settings");
    opt.add(advItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  setting();
      }
    };
    advItem.addActionListener(l);
    
    JMenu help = new JMenu("Help");
    mb.add(help);
    JMenuItem hItem = new JMenuItem("User Manual");
    help.add(hItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  help();
      }
    };
    hItem.addActionListener(l);
  }

  /**
   * initialize GUI interface
   */
  private void init() {

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    getContentPane().setLayout(layout);

    // Browse callbacks are told apart by the id passed to addBrowseButtonListener: 1 is the input
    // gather panel and 2 is the output statics panel.
    FilePanel.BrowseButtonListener listener = new FilePanel.BrowseButtonListener() {
      public void BrowseButton(String fileName, int buttonID) {
        if(buttonID == 1) {
          // Every ".sgy" in the path becomes ".map", so "/data/line1.sgy" is checked as
          // "/data/line1.map"; if it is missing, the input name is cleared.
          String map = fileName.replace(".sgy", ".map");
          File file = new File(map);
          if(!file.exists()) {
            JOptionPane.showMessageDialog(getParent(), "Please make sure your " +
                "input sgy file with related map file.");
            inputCMPGathers.setFileName("");
          }
        } else if(buttonID == 2) {
        	// Choosing an output statics file also proposes a trim statics name with the ".3dttb"
        	// extension derived from it.
        	String ttFile = FileNameManager.getFileName(fileName, ".3dttb");
        	outputTTStaticsPanel.setFileName(ttFile);
        }
      }
    };

    // row moves down only after the second widget of a paired row, so fields added with gridy =
    // row and no increment share a line with the next one.
    int row = 0;
    inputCMPGathers = new FilePanel("Input NMO Corrected CMP Gathers",
      "Input NMO Corrected CMP Gathers", FilePanel.LOAD, true, "*.sgy");
    inputCMPGathers.setColumns(36);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(inputCMPGathers, c);
    getContentPane().add(inputCMPGathers);
    inputCMPGathers.addBrowseButtonListener(listener, 1);
    
    //Min and max time window field
    minTimeWindow = new Field("Time Window Start (ms):", null, 0,
      FlowLayout.LEFT, 170);
    // Start and end window fields begin empty, so checkParameter rejects a run until both are
    // filled.
    minTimeWindow.setText("");
    minTimeWindow.setColumns(4);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(minTimeWindow, c);
    getContentPane().add(minTimeWindow);

    maxTimeWindow = new Field("Time Window End (ms):", null, 0,
   		FlowLayout.LEFT, 190);
   	maxTimeWindow.setText("");
   	maxTimeWindow.setColumns(4);
   	c.gridx = 0;
   	c.gridy = row++;
   	c.weightx = 1;
   	c.weighty = 0;
   	c.fill = GridBagConstraints.NONE;
   	c.anchor = GridBagConstraints.WEST;
   	// The large left inset puts the end field beside the start field on the same grid row instead
   	// of beneath it.
   	c.insets = new Insets(10, 240, 0, 10);
   	layout.setConstraints(maxTimeWindow, c);
   	getContentPane().add(maxTimeWindow);
    
    //Number of iterations field
    numIterationField = new Field("Number of Iterations:", null, 0,
      FlowLayout.LEFT, 170);
    // Default of three iterations; checkParameter accepts any integer of at least 1.
    numIterationField.setText("3");
    numIterationField.setColumns(4);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(numIterationField, c);
    getContentPane().add(numIterationField);
    
    //Maximum Time Shift Field
    timeShiftField = new Field("Max Source/Receiver Shift (ms):", null, 0,
    		FlowLayout.LEFT, 190);
    // Default maximum shot/receiver shift of 20 ms; it must parse as a float greater than zero.
    timeShiftField.setText("20.0");
    timeShiftField.setColumns(4);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 240, 0, 10);
    layout.setConstraints(timeShiftField, c);
    getContentPane().add(timeShiftField);

    outputStaticsPanel = new FilePanel("Output Surface Consistent Statics File",
      "Output Residual Statics File", FilePanel.SAVE, true, "*.sts");
    outputStaticsPanel.setColumns(36);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(outputStaticsPanel, c);
    getContentPane().add(outputStaticsPanel);
    outputStaticsPanel.addBrowseButtonListener(listener, 2);
    
    trims=new JCheckBox("Trim Statics", true);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(trims, c);
    getContentPane().add(trims);
    // The checkbox enables or disables the trim-statics file and trace-shift field; load() does
    // the same by hand because setSelected does not raise an action event.
    trims.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) {
			outputTTStaticsPanel.setEnabled(trims.isSelected());
			traceShiftField.setEnabled(trims.isSelected());	
		}
      
    });
    
    JPanel trimPanel=new JPanel(new java.awt.GridLayout(2, 1));
    trimPanel.setBorder(BorderFactory.createTitledBorder("Trim Statics"));
    outputTTStaticsPanel = new FilePanel("Output Trace-based Trim Statics File",
    "Output Residual Statics File", FilePanel.SAVE, true, "*.3dttb");
    outputTTStaticsPanel.setColumns(36);
    trimPanel.add(outputTTStaticsPanel);
    
    //Maximum Trace Time Shift Field
    traceShiftField = new Field("Max Trace Shift (ms):", null, 0,
    		FlowLayout.LEFT, 158);
    // Default maximum trace shift of 10 ms, checked only when trim statics is selected.
    traceShiftField.setText("10.0");
    traceShiftField.setColumns(4);
    JPanel trimTSPanel=new JPanel(new FlowLayout(FlowLayout.LEADING));
    trimTSPanel.add(traceShiftField);
    trimPanel.add(trimTSPanel);
    
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(trimPanel, c);
    getContentPane().add(trimPanel);

    //Local working directory for the parallel run
    workingPanel = new FilePanel("Local Disk Directory for Parallel Computation ",
    		"Local Disk Directory ", FilePanel.SAVE, true, true);
    // The working directory is passed to the sorter as -workdir, and checkParameter requires it to
    // be set.
    workingPanel.setColumns(36);
    String wdir=SetWorkingDirectoryDialog.getClusterLocalDir();
    // Pre-fill with the cluster local directory only when one is configured.
    if(wdir!=null){
    	workingPanel.setFileName(wdir);
    }
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(workingPanel, c);
    getContentPane().add(workingPanel);

    JButton bt=new JButton("Select Nodes");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(bt, c);
    getContentPane().add(bt);
    bt.addActionListener(new ActionListener(){

		public void actionPerformed(ActionEvent e) {
			// Opens the node editor on the shared machine file; both threads later count its lines
			// to size their MPI runs.
			Dialog dl = new MachineDialog(JOptionPane.getFrameForComponent(StackPowerDialog.this.getParent()),
					FileNameManager.MachineFile);
           dl.setVisible(true);
		}
    	
    });

    // Core per node Field
    cpusField = new Field("Cores per Node:", null, 0,
        FlowLayout.LEFT, 142);
    // Cores per node multiplies the machine file's line count to give the process count for
    // preprocessing and stacking.
    cpusField.setText("2");
    cpusField.setColumns(4);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 220, 0, 10);
    layout.setConstraints(cpusField, c);
    getContentPane().add(cpusField);

    //get Apply, Restart, Close, Abort Button
    action = new ActionPanel("Apply", "Restart", "Close", "Abort");
    // The fourth button, obtained with getresetButton, acts as Abort; it stays disabled until a
    // job is started.
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 0, 10, 0);
    layout.setConstraints(action, c);
    getContentPane().add(action);
    ActionListener al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runStatics();
      }
    };
    action.okButton.addActionListener(al);

    al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        restart();
      }
    };
    action.restartButton.addActionListener(al);

    al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
      }
    };
    action.getCancelButton().addActionListener(al);
    
    al = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    	  abort();
      }
    };
    action.getresetButton().addActionListener(al);
    action.getresetButton().setEnabled(false);

    // get status bar
    statusBar = new StatusBar();
    // The status bar spans the bottom row; worker threads write progress text and fractions to it.
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(statusBar, c);
    getContentPane().add(statusBar);
  }
  
  /**
   * restart a stopped job from its recovery file
   */
  private void restart() {
  	// Only one job may run at a time; a thread that has not called shutDown blocks a restart.
  	if(oneThread!=null&&!oneThread.isShutDown()){
  	  JOptionPane.showMessageDialog(getParent(), "Wait, another job is running.");
  		return;
  	}
  	
		String sts=outputStaticsPanel.getFileName();
		// The recovery file sits next to the output statics file with the ".sp" extension; without
		// it there is nothing to resume.
		String spf=FileNameManager.getFileName(sts, ".sp");
		if(spf==null||!new File(spf).exists()){
      JOptionPane.showMessageDialog(this, "There was no job left");
			return;
		}
	
		// Passing true makes the check also compare iterations, time shift and time window with
		// the saved parameter file.
		if(!checkParameter(true))
			return;
		
		// Resuming with changed parameters would mix results, so any difference found by
		// checkParameter stops the restart.
		if(updated){
      JOptionPane.showMessageDialog(this, "Job cannot restart because parameters are changed");
			return;
		}
		
		// step counts the non-empty lines after the header, up to the first blank line or the end;
		// each line stands for one recorded stage, so a file written with writeRecoveryFile(7)
		// gives 7. A read error or a missing header leaves it at 0.
		int step=0;
	  try{
	  	BufferedReader stream = new BufferedReader(new FileReader(spf));
	   	//Read in recovery file
	  	String line= stream.readLine();
	  	if(line!=null&&"#StackPower Recovery File".equals(line.trim())){
	  		line = stream.readLine();
	  		while(line!=null&&line.trim().length()!=0){
	  			step++;
	  			line = stream.readLine();
	  		}
	  		stream.close();
	  	}else{
	  		stream.close();
	  	}
		}catch(Exception e){
			
		}
		
		// Fewer than five lines means the shot-gather sort was never recorded as done, so there is
		// no iteration state to resume and the user must start over.
		if(step<=4){
	    JOptionPane.showMessageDialog(this, "There was no job left");
			return;
		}
		
		//restart thread
		oneThread=new RecoveryThread(step);
		// The recovery thread receives the raw step count and turns it into the first iteration to
		// rerun; buttons switch so that only Abort is active.
		oneThread.start(); 
		action.okButton.setEnabled(false);
		action.restartButton.setEnabled(false);
		action.getresetButton().setEnabled(true);
  }
  
  /**
   * abort the running job
   */
  private void abort(){
		// The kill commands run only after confirmation; closing the box without answering still
		// proceeds, as the existing note says.
		Frame frame = JOptionPane.getFrameForComponent(this);
		String msg = "Are you sure you want to kill StackPower process?";
		int reply = JOptionPane.showConfirmDialog(frame, msg, "Question",
				JOptionPane.YES_NO_OPTION);
		// Closing the question box returns CLOSED_OPTION and still goes on to kill
		// the job.
		if (reply == JOptionPane.NO_OPTION) return;
		try {
			// Setting the flag lets the worker stop at its next abort check between external
			// steps.
			if (oneThread != null) oneThread.abort();

			Runtime rt=Runtime.getRuntime();
			// On the "window" branch the task kill tool ends prep_mpi; otherwise a cluster kill
			// script runs against the machine file's nodes.
			if(FileNameManager.osName=="window"){
				String execStr = "tskill prep_mpi /a /v";
				rt.exec(execStr);
			}else{
				String execStr = Preferences.getUserHome() +
						"/cluster/kill_prep_mpi "+FileNameManager.MachineFile;
				rt.exec(execStr);
			}
		}catch(Exception e){
			Debug.printStackTrace(e);
		}finally {
			// Whether or not the kill commands fail, the status is reset, the user is told, and
			// the thread is marked done and interrupted.
			statusBar.setProgressValue(0);
			statusBar.setText("Abort");
      JOptionPane.showMessageDialog(getParent(), "Aborted by User.");
			aborted();
		}
  } 
  
  /**
   * after finish job, release the running set to start over again
   */
  private void aborted(){
  	// Marking the thread shut down lets a new job start; the interrupt wakes a worker blocked in
  	// waitFor or sleep.
  	if(oneThread!=null){
  		oneThread.shutDown();
  		oneThread.interrupt();		
  	}
  }
  
  /**
   * release the running set to start over again
   */
  private void shutdown(){
  	// Called from worker threads when a job ends by any route; it marks the thread done and
  	// restores the buttons to their idle state.
  	if(oneThread!=null){
  		oneThread.shutDown();
  	}
  	action.okButton.setEnabled(true);
		action.restartButton.setEnabled(true);
		action.getresetButton().setEnabled(false);
  }
  
  /**
   * Load parameter file directly and set Parameters
   */
  private void load() {
    // The chosen file is read as "tag : value" lines in the same format save() writes.
    TomoFileDialog fileDialog = new TomoFileDialog(this, "Load File", 
    		FileDialog.LOAD,"_stackpower.par");
	  String fileName = fileDialog.getFileName();
  	// A cancelled dialog yields no name, and nothing is changed.
  	if(fileName==null||fileName.length()<1) return;
    
    File file = new File(fileName);
    if(!file.exists())
      return;
    BufferedReader reader;
    String line;
    int l, p;
    try{
      reader = new BufferedReader(new FileReader(fileName));
      //read parameters from parameter file
      while(true) {
        line = reader.readLine();
        if(line == null) break;
        l = line.length();
        // The split is at the first colon, so values that contain colons, such as Windows paths,
        // stay whole; lines that are empty, lack a colon or start with one are skipped.
        p = line.indexOf(':');
        if(l == 0) continue;
        if(p > 0) {
        	String tag = line.substring(0, p).trim();
        	String data = line.substring(p + 1, l).trim();
					if(tag.compareToIgnoreCase("InputCMPGathers") == 0)
						inputCMPGathers.setFileName(data);
					else if(tag.compareToIgnoreCase("OutputStaticsFile") == 0)
						outputStaticsPanel.setFileName(data);
					else if(tag.compareToIgnoreCase("Iterations") == 0)
						numIterationField.setText(data);
					else if(tag.compareToIgnoreCase("MaxTimeShift") == 0)
						timeShiftField.setText(data);
					else if(tag.compareToIgnoreCase("TimeWindow") == 0){
						// The window is split on single spaces: "100 900" gives start 100 and end
						// 900; fewer than two parts throws, and the catch below then ends reading
						// so later tags are not applied.
						String[] wins=data.split(" ");
						minTimeWindow.setText(wins[0]);
						maxTimeWindow.setText(wins[1]);
					}else if(tag.compareToIgnoreCase("SaveReuse") == 0)
						reuseGather = data.trim().equalsIgnoreCase("true");
					else if(tag.compareToIgnoreCase("SaveStatic") == 0)
						saveFiles=Boolean.parseBoolean(data);
					else if(tag.compareToIgnoreCase("CPUS") == 0)
						cpusField.setText(data);
		      else if(tag.compareToIgnoreCase("WorkingDir") == 0)
		        workingPanel.setFileName(data);
		      else if(tag.compareToIgnoreCase("BandPass") == 0)
		        bpSelected=Boolean.parseBoolean(data);
		      else if(tag.compareToIgnoreCase("AGC") == 0)
		        agcSelected=Boolean.parseBoolean(data);
					else if(tag.compareToIgnoreCase("Freq-BandPass") == 0)
					  bphz=data;
					else if(tag.compareToIgnoreCase("Length-AGC") == 0)
					  agcms=data;
					else if(tag.compareToIgnoreCase("FXCADZOW") == 0)
					  fxcadzowOption=Boolean.parseBoolean(data);
					else if(tag.compareToIgnoreCase("MaxTraceShift") == 0){
					  traceShiftField.setText(data);
					}else if(tag.compareToIgnoreCase("Output3DTTBFile") == 0){
					  // An empty trim file name keeps whatever name the panel already holds.
					  if(data.length()>0)
					  	outputTTStaticsPanel.setFileName(data);
					}else if(tag.compareToIgnoreCase("TRIMSTATICS") == 0){
					  // setSelected does not fire the checkbox's action listener, so enabling is
					  // synced here by hand.
					  trims.setSelected(Boolean.parseBoolean(data));
					  outputTTStaticsPanel.setEnabled(trims.isSelected());
					  traceShiftField.setEnabled(trims.isSelected());
					}else if(tag.compareToIgnoreCase("Eigen-FXCADZOW") == 0){
						eigenValue=data;
					}else if(tag.compareToIgnoreCase("Freq-FXCADZOW") == 0){
						// Only values with exactly four tokens are accepted, because setting()
						// reads four tokens from fxFreq.
						StringTokenizer toke=new StringTokenizer(data);
						if(toke.countTokens()==4)
							fxFreq=data;
					}else if(tag.compareToIgnoreCase("Smooth-Traces") == 0){
						smoothValue=data;
					}else if(tag.compareToIgnoreCase("Smooth-YESNO") == 0){
						smoothSelected=Boolean.parseBoolean(data);
					}
        }
      }
      reader.close();
    }catch(Exception e){
      // Any read or parse failure is logged, and fields set before it keep their new values.
      com.torvatec.Debug.printStackTrace(e);
    }
  }
  
  /**
   * Save parameter file
   */
  private void save(String fileName) {
  	// A null or empty name from a cancelled dialog writes nothing.
  	if(fileName==null||fileName.length()<1) return;
    try{
    	// A null trim file name is written as an empty value, which load() then ignores.
    	String tt=outputTTStaticsPanel.getFileName();
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);
      //write parameters to parameter file
        writer.println("#StackPower Parameters");
        
        // The tags written here are the ones load() restores and checkParameter compares; adding a
        // parameter means updating all three.
        writer.println("InputCMPGathers  :  " + inputCMPGathers.getFileName());
				writer.println("Iterations  :  " + numIterationField.getText());
				writer.println("MaxTimeShift : " + timeShiftField.getText());
				writer.println("TimeWindow : " + minTimeWindow.getText()+" "+maxTimeWindow.getText());
				writer.println("SaveReuse : " + reuseGather);
				writer.println("SaveStatic : "+saveFiles);
				writer.println("CPUS  :  " + cpusField.getText());

        writer.println("OutputStaticsFile :  " + outputStaticsPanel.getFileName());
				writer.println("TRIMSTATICS : " + trims.isSelected());
				writer.println("Output3DTTBFile :  " + (tt==null?"":tt));
				writer.println("MaxTraceShift :  " + traceShiftField.getText());
        writer.println("WorkingDir :  " + workingPanel.getFileName());
				writer.println("BandPass :  " + bpSelected);
				writer.println("Freq-BandPass :  " + bphz);
        writer.println("AGC :  " + agcSelected);
        writer.println("Length-AGC :  " + agcms);
				writer.println("FXCADZOW : "+fxcadzowOption);
				writer.println("Freq-FXCADZOW :  "+fxFreq);
				writer.println("Eigen-FXCADZOW :  "+eigenValue);
				writer.println("Smooth-YESNO :  "+smoothSelected);
				writer.println("Smooth-Traces :  "+smoothValue);
        
      // Write errors are caught and ignored, so a failed save leaves no sign apart from a missing
      // or partial file.
      writer.flush();
      writer.close();
      stream.close();
    }catch(Exception e){
    }
  }
  
  /**
   * Check parameters
   */
  private boolean checkParameter(boolean restart){
    // Both window bounds must be present and parse as non-negative floats; the same message is
    // shown for empty, negative and unparseable input.
    String minTime = minTimeWindow.getText();
    if(minTime.trim().length() == 0) {
    	JOptionPane.showMessageDialog(getParent(), "Error: Start Time Window is invalid");
    	return false;
    }
    try{
    	if(Float.parseFloat(minTime.trim()) < 0){
      	JOptionPane.showMessageDialog(getParent(), "Error: Start Time Window is invalid");
      	return false;
      }
    }catch(NumberFormatException ne){
      JOptionPane.showMessageDialog(getParent(), "Error: Start Time Window is invalid");
      return false;
    }
    
    String maxTime = maxTimeWindow.getText();
    if(maxTime.trim().length() == 0) {
    	JOptionPane.showMessageDialog(getParent(), "Error: End Time Window is invalid");
    	return false;
    }
    try{
    	if(Float.parseFloat(maxTime.trim()) < 0){
      	JOptionPane.showMessageDialog(getParent(), "Error: End Time Window is invalid");
      	return false;
      }
    }catch(NumberFormatException ne){
      JOptionPane.showMessageDialog(getParent(), "Error: End Time Window is invalid");
      return false;
    }
    
    // The end must be strictly greater than the start, so "200" to "200" is rejected.
    if(Float.parseFloat(maxTime.trim()) <=
      Float.parseFloat(minTime.trim())) {
    	JOptionPane.showMessageDialog(getParent(), "Error: Valid window must have at"
        + " least one sample", "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    try {
      // Iterations must parse as an integer; "2.5" fails with the same message as 0.
      int it = Integer.parseInt(numIterationField.getText());
      if(it < 1) {
      	JOptionPane.showMessageDialog(getParent(), "Iterations must be larger than zero",
      			"Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }catch(NumberFormatException ne) {
    	JOptionPane.showMessageDialog(getParent(), "Iterations must be larger than zero",
      			"Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    try {
      float shift = Float.parseFloat(timeShiftField.getText());
      if(shift <= 0) {
      	JOptionPane.showMessageDialog(getParent(), "Time Shift must be larger than zero", 
            "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }catch(NumberFormatException ne) {
    	JOptionPane.showMessageDialog(getParent(), "Time Shift must be larger than zero", 
          "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    String input = inputCMPGathers.getFileName();
     if(input == null) {
     	JOptionPane.showMessageDialog(getParent(), "Input file is invalid name");
      return false;
    }
     
    String sts = outputStaticsPanel.getFileName();
    // This error text is left in place while the output is checked and is replaced once the trim
    // checks begin.
    statusBar.setText("Error: wrong output file");
    if(sts == null || !sts.endsWith(EXT)) {
    	JOptionPane.showMessageDialog(getParent(), 
      	"Output file is invalid 2D extension name");
      return false;
    }
    
    // The working directory is passed to the sort steps as -workdir, so a run without one is
    // refused.
    String dir=workingPanel.getFileName();
    if(dir==null){
    	JOptionPane.showMessageDialog(getParent(), "Please select working directory");
      return false;
    }
    
    //check trim statics parameters
    String stsTT=outputTTStaticsPanel.getFileName();
    // Trim settings are checked only when trimming is on; otherwise the trace shift and trim file
    // name may hold anything.
    statusBar.setText("Checking Trim Statics Parameters");
    if(trims.isSelected()){
      try {
        float shift = Float.parseFloat(traceShiftField.getText());
        if(shift <= 0) {
          JOptionPane.showMessageDialog(getParent(), "Max Trace Shift must be larger"+
        		  " than zero", "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if(stsTT == null){
          JOptionPane.showMessageDialog(getParent(), "The file name of output"+
              " trace-based statics is not specified", "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
        if(!stsTT.endsWith(".3dttb")) {
          JOptionPane.showMessageDialog(getParent(), "The file extension of output"+
              " trace-based statics should be 3dttb", "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }catch(NumberFormatException ne) {
        JOptionPane.showMessageDialog(getParent(), "Trace Shift must be a number",
             "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    
    //check the parameters
		statusBar.setText("Checking parameters");		
    // These were validated above, so parsing here does not throw.
    int it=Integer.parseInt(numIterationField.getText());
    float shift=Float.parseFloat(timeShiftField.getText());
    String fileName = FileNameManager.getFileName(input, "_stackpower.par");
    // The comparison uses the parameter file saved next to the input gathers by the previous
    // Apply; runStatics calls this before rewriting that file, so changes are measured against the
    // last run.
    if(new File(fileName).exists()) {
      try {
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line;
        //compare saved parameters with current values
        updated=false;
        // updated becomes true if any compared value differs; differences accumulate with |= and
        // are never cleared within one pass.
        while(true) {
          line = reader.readLine();
          if(line == null) break;
          int len=line.length();
          int p = line.indexOf(':');
          if(len == 0) continue;
          if(p > 0) {
          	String tag = line.substring(0, p).trim();
          	String data = line.substring(p + 1, len).trim();
						// Input name and band-pass frequencies compare case-insensitively; AGC
						// length compares after truncating both to int, so "500" and "500.4" count
						// as equal.
						if(tag.compareToIgnoreCase("InputCMPGathers") == 0)
							updated|=inputCMPGathers.getFileName().compareToIgnoreCase(data)!=0;
		        else if(tag.compareToIgnoreCase("BandPass") == 0)
		        	updated|=bpSelected!=Boolean.parseBoolean(data);
		        else if(tag.compareToIgnoreCase("AGC") == 0)
		          updated|=agcSelected!=Boolean.parseBoolean(data);
						else if(tag.compareToIgnoreCase("Freq-BandPass") == 0)
						  updated|=bphz.compareToIgnoreCase(data)!=0;
						else if(tag.compareToIgnoreCase("Length-AGC") == 0)
						  updated|=(int)Float.parseFloat(agcms)!=(int)Float.parseFloat(data);
          	
          	// Iterations, time shift and window matter only for a restart; Apply rebuilds the
          	// stack and reruns every iteration anyway.
          	if(restart){
							if(tag.compareToIgnoreCase("Iterations") == 0){
			          boolean mychange=it!=Integer.parseInt(data);
			          updated|=mychange;
			          if(mychange)statusBar.setText("Number of Iterations is changed");
							}else if(tag.compareToIgnoreCase("MaxTimeShift") == 0){
			          boolean mychange=shift!=Float.parseFloat(data);
			          updated|=mychange;
			          if(mychange)statusBar.setText("Value of Time Shift is changed");
							}if(tag.compareToIgnoreCase("TimeWindow") == 0){
			          // The saved window is compared with the two field texts joined by one space,
			          // which is how save() writes it.
			          boolean mychange=!data.equalsIgnoreCase(minTime+" "+maxTime);
			          updated|=mychange;
			          if(mychange)statusBar.setText("Value of Time Window is changed");
							}
          	}
          }
        }
        reader.close();
      }catch(Exception e){
        com.torvatec.Debug.printStackTrace(e);
      }	
    }else{
      // With no earlier parameter file every derived gather is treated as out of date.
      statusBar.setText("No par file");		
      updated=true;
    }
    
  	return true;
  }
  
  /**
   * run StackPower
   */
  private void runStatics() {
  	// Same guard as restart(): a running job blocks a new one.
  	if(oneThread!=null&&!oneThread.isShutDown()){
  	  JOptionPane.showMessageDialog(getParent(), "Wait, another job is running.");
  		return;
  	}
  	
  	statusBar.setText("");
    
  	// checkParameter must run before the parameter file below is rewritten, or it would compare
  	// the settings with themselves and never set updated.
  	if(!checkParameter(false))
  		return;
    
    //output the parameters to the par file; the old one goes first, so a file that cannot be
    //written leaves none and the next run rebuilds everything instead of reusing stale gathers
		String input = inputCMPGathers.getFileName(); 
    String fileName = FileNameManager.getFileName(input, "_stackpower.par");
    // The file next to the input is what checkParameter reads on the next run to decide whether
    // gathers can be reused.
    new File(fileName).delete();
    save(fileName);
		String sts = outputStaticsPanel.getFileName();    
    String out = FileNameManager.getFileName(sts, "_stackpower.par");
    // A second copy is kept next to the output statics file.
    save(out);
    
    statusBar.setText("Starting ...");
    // The worker reads the dialog fields directly, so Apply and Restart are disabled and Abort
    // enabled while it runs.
    oneThread=new ApplyThread();
    oneThread.start();
    action.okButton.setEnabled(false);
    action.restartButton.setEnabled(false);
    action.getresetButton().setEnabled(true);
  }

  /**
   * notify the property change listeners
   */
  private void firePropertyEvent(String eventName, String fileName) {
      // Listeners are called directly instead of through firePropertyChange, which would drop this
      // event because old and new values are the same file name; the event name also serves as the
      // source.
      PropertyChangeListener[] pl = getPropertyChangeListeners();
      for(int i=0; i<pl.length; i++)
          pl[i].propertyChange(new PropertyChangeEvent(eventName, eventName, fileName, fileName));
  }
  
  /**
   * the power residual thread class
   */
  abstract class PowerThread extends Thread{
  	/**
  	 * abort asks the worker to stop at its next check, isShutDown lets the dialog tell whether a
  	 * new job may start, and shutDown records that the job is over.
  	 */
  	public abstract void abort();
  	public abstract boolean isShutDown();
  	public abstract void shutDown();
  }
  
  /**
   * apply thread
   */
  class ApplyThread extends PowerThread {
    /**
     * Both flags are reset by the constructor and again at the start of run.
     */
    private boolean abort=false;
    private boolean shutdown=false;

    ApplyThread(){
    	abort=false;
    	shutdown=false;
    }
    
    public void abort(){
    	abort=true;
    }
    
    public boolean isShutDown(){
    	return shutdown;
    }
    
    public void shutDown(){
    	shutdown=true;
    }

    /**
     * The thread works through preprocessing, stacking, two sorts and the statics iterations in
     * order, writing a recovery step after each stage so RecoveryThread can resume.
     */
    public void run(){
    	abort=false;   	
    	shutdown=false;
    	
      //read in parameters
      String minTime = minTimeWindow.getText();
      // The dialog fields are read again on this thread; checkParameter has already validated
      // them.
      String maxTime = maxTimeWindow.getText();
      float minTW = Float.parseFloat(minTime);
      float maxTW = Float.parseFloat(maxTime);
      int it=Integer.parseInt(numIterationField.getText());
      float shift=Float.parseFloat(timeShiftField.getText());
      if(it < 1) {
      	JOptionPane.showMessageDialog(getParent(), "Iterations must be larger than zero",
            "Error", JOptionPane.ERROR_MESSAGE);
    		shutdown();
        return;
      }
      //input gathers and derived names
      String input = inputCMPGathers.getFileName();
      // The input's modification time is stored in each derived gather so a later run can tell
      // whether that gather was built from the current input.
      long stamp=new File(input).lastModified();
      // base drops the extension: "/d/line1.sgy" gives "/d/line1", and every work file name is
      // built from it, such as "/d/line1_stackpower_stack.sgy".
      int index = input.lastIndexOf(".");
      String base = input.substring(0, index);
      Runtime rt=Runtime.getRuntime();
      Process proce=null;
      int numCPU = Integer.parseInt(cpusField.getText());

    	System.out.println("Run Stack Power Residual Statics");

		  String tomoHome=Preferences.getUserHome();
			String logName=base+"_stackpower_prep.log";
			String machines=FileNameManager.MachineFile;
			int reply=0;
      int count=0, nodes=0;
      try {
              // Each machine file line counts as one node; count is nodes times cores, so 3 lines
              // with 2 cores gives 6 processes for preprocessing and stacking.
              FileReader fr = new FileReader(machines);
              BufferedReader br = new BufferedReader(fr);
              String node = br.readLine();
              while(node != null) {
                  count += numCPU;
                  nodes++;
                  node = br.readLine();
              }
              br.close();
              fr.close();
      } catch(IOException e) {
              e.printStackTrace();
              String msg = e.getMessage();
              JOptionPane.showMessageDialog(getParent(), msg, "Error", JOptionPane.ERROR_MESSAGE);
  		    	shutdown();
              return;
      }
      // An empty machine file stops the job; a single node is raised to two for the sort steps, as
      // the inline note says.
      if(nodes == 0) {
              JOptionPane.showMessageDialog(getParent(), "Must choose more than one node.",
                               "Error", JOptionPane.ERROR_MESSAGE);
  		    	shutdown();
              return;
      } else if(nodes == 1)
              nodes = 2;    // two nodes are used for sort

			// The log is deleted so each run starts with a fresh one; if deletion fails the job
			// stops instead of mixing logs.
			boolean delrs=true;
		  File logf=new File(logName);
		  if(logf.exists())
		  	delrs=logf.delete();
		  
		  if(!delrs){
		  	JOptionPane.showMessageDialog(getParent(), "File "+logName+"can not be deleted.");
		  	abort=true;
  	    shutdown();
				return;
		  }

      // The counter file from an earlier run is removed before any step starts.
      String infoFileName = base + "_stackpower_counter.txt";
			File infoFile=new File(infoFileName);
			if(infoFile.exists())
				infoFile.delete();
		  
		  // Tracks whether the log viewer is open and the log has been started, so later steps
		  // append with ">>" instead of truncating.
		  boolean onLog=false;
		  
      //preprocessing: agc and bp
      if(bpSelected||agcSelected){
      	boolean updatedCMP=!reuseGather;
      	// Preprocessing runs only when band-pass or AGC is chosen, and its output replaces the
      	// input for every later step.
      	String output = base + "_stackpower_cmp.sgy";
	      try {
	      	//the time stamp of the input file is kept at byte 3592 of the output
	      	if(new File(output).exists()&&!updatedCMP){
		        // An existing preprocessed file is reused only if reuse is on, its stored stamp
		        // matches the input's modification time, and no parameter changed.
		        RandomAccessFile crg=new RandomAccessFile(output, "r");
		        crg.seek(3592);
			    	updatedCMP=(stamp!=crg.readLong());
			    	crg.close();
	      		
	      	}
	        if(!new File(output).exists()||updated||updatedCMP){
	          String parname = base + "_stackpower_cmp_prep.par";
	          // The preprocessing parameter file is written before the process is launched.
	          StackPowerIteration.createAGCPar(parname, input, output, numCPU,
	          		bpSelected, bphz, agcSelected, agcms);
	          TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
	          String mpiFlag = config.getProperty("MPIFLAG");
	          // The configured MPI flags get an "-x LD_LIBRARY_PATH" setting appended that puts
	          // the bundled dlls/lib64 ahead of the existing library path; with no configured
	          // flags this setting is used alone.
	          if(mpiFlag != null && mpiFlag.length() != 0)
	          	mpiFlag+=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
	          else
	          	mpiFlag=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
	          
	          // Every path is quoted with shellQuote, and output and errors go to the log; the
	          // redirection only works because the line runs through sh.
	          String migStr=
				  	shellQuote(tomoHome+"/cluster/mpich/bin/mpirun")+" "
				    +mpiFlag+" -np "+count+" "
				    +"-machinefile "+shellQuote(machines)+" "
				    +shellQuote(tomoHome+"/cluster/prep_mpi")+" "+shellQuote(output)+" "+
				    shellQuote(tomoHome)+" > "+shellQuote(logName) + " 2>&1";
			  	
			  	// Runtime.exec does not interpret shell syntax, so the command is written to a
			  	// script next to the output, made executable and run with sh.
			  	String runScriptStr=new File(output).getParent()+"/runStackPower";
					FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
					PrintWriter scriptWriter = new PrintWriter(scriptStream);
					 scriptWriter.println(migStr);
					 scriptWriter.close();
					 scriptStream.close();
					 rt.exec("chmod 755 "+runScriptStr);
					 runScriptStr="sh "+runScriptStr;
			  	 
				  proce = rt.exec(runScriptStr);
					LogViewer.viewLog(logName, true);
					
					onLog=true;
			      statusBar.setProgressValue(0.1f);
			      statusBar.setText("Preprocessing CMP Gather...");
						// After the process exits, checkProcessEnd inspects the output, and abort
						// is tested only then.
						reply = proce.waitFor();
	      		reply= StackPowerIteration.checkProcessEnd(output);
					if(abort){
						statusBar.setText("Abort");
  		    	shutdown();
						return;
					}


	        // The stamp is written only after the preprocessing run finishes, so a later run sees
	        // a matching stamp only on files this code completed.
	        RandomAccessFile crg=new RandomAccessFile(output, "rw");
		      crg.seek(3592);
		      crg.writeLong(stamp);
		    	crg.close();
	        }
	      	// Later stages read the preprocessed gathers, whether they were just built or reused.
	      	input=output;
	      } catch(Exception e) {
	        String msg = Debug.printStackTrace(e);
	        JOptionPane.showMessageDialog(getParent(), msg, "Error",
	                JOptionPane.ERROR_MESSAGE);
		    	shutdown();
	        return;
	      }
      }
      
      // Two recovery lines: parameters read and CMP gather done.
      writeRecoveryFile(2);
      
      //create stack
      String output = base + "_stackpower_stack.sgy";
      // The initial stack is always rebuilt by Apply, unlike RecoveryThread, which keeps an
      // existing stack.
      String parname = base + "_stackpower_stack_prep.par";
      StackPowerIteration.createSumPar(parname, input, output, numCPU, minTW, maxTW);
      TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
      String mpiFlag = config.getProperty("MPIFLAG");
      if(mpiFlag != null && mpiFlag.length() != 0)
      	mpiFlag+=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
      else
      	mpiFlag=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";

      try {
			// The same runner and script approach as preprocessing; the log is appended when
			// preprocessing has already started it.
			String migStr=
	      shellQuote(tomoHome+"/cluster/mpich/bin/mpirun")+" "
	    +mpiFlag+" -np "+count+" "
	    +"-machinefile "+shellQuote(machines)+" "
	    +shellQuote(tomoHome+"/cluster/prep_mpi")+" "+shellQuote(output)+" "+
	    shellQuote(tomoHome)+(onLog?" >> ":" > ")+shellQuote(logName) + " 2>&1";
	      
	  String runScriptStr=new File(output).getParent()+"/runStackPower";
			FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			 scriptWriter.println(migStr);
			 scriptWriter.close();
			 scriptStream.close();
			Debug.printMessage("Run Stack Power Residual: "+migStr);
			 rt.exec("chmod 755 "+runScriptStr);
			 runScriptStr="sh "+runScriptStr;
				  
	    proce = rt.exec(runScriptStr);
      if(!onLog){
    	  LogViewer.viewLog(logName, true);
      }
      
      statusBar.setProgressValue(0.3f);
      statusBar.setText("Creating Initial Stack...");
	    reply = proce.waitFor();
	    reply= StackPowerIteration.checkProcessEnd(output);
    	// A result of -2 from checkProcessEnd is reported as a stack summation error and ends the
    	// job.
    	if(reply==-2){
  		  JOptionPane.showMessageDialog(getParent(), "There is error in STACKSUM",
  		  		"Error", JOptionPane.ERROR_MESSAGE);
        shutdown();
        statusBar.setText("Error");
        return;
   		}
	    if(abort){
	      statusBar.setText("Abort");
	    	shutdown();
	      return;
	    }
	    	
    	//Sort to receiver gather
	    String dir=workingPanel.getFileName();
      String recvGatherOutput = base + "_stackpower_recv.sgy";

      // A missing receiver gather sets the shared updated flag, which also forces the shot gather
      // to be rebuilt below.
      updated=updated||!new File(recvGatherOutput).exists();
      writeRecoveryFile(3);
      
      // When nothing has changed, the stamp stored in the existing receiver gather decides whether
      // it still matches the input.
      boolean updatedRecv=updated;
      if(!updatedRecv){
        RandomAccessFile crg=new RandomAccessFile(recvGatherOutput, "r");
        crg.seek(3592);
	    	updatedRecv=(stamp!=crg.readLong());
	    	crg.close();
      } 
      // The receiver sort uses header offset 12 as a 4-byte key with the second and third keys set
      // to -1, runs on nodes processes, and appends to the log.
      if(!reuseGather||updatedRecv){
  		  migStr=
			  	shellQuote(tomoHome+"/cluster/openmpi/bin/mpirun")+" "+mpiFlag
			    +" -np "+nodes+" "
			    +"-machinefile "+shellQuote(machines)+" "
			    +shellQuote(tomoHome+"/cluster/SortSegyFile_mpi")+" "
			    +"-infile "+shellQuote(input)
			    +" -outfile "+shellQuote(recvGatherOutput)
			    +" -mapfile "+shellQuote(input.replace(".sgy", ".map"))
			    +" -workdir "+shellQuote(dir)
			    +" -offset1 12 -byte1 4"
			    +" -offset2 -1 -byte2 -1"
			    +" -offset3 -1 -byte3 -1"
			    +" -memory 2000 "
			    +" >> "+shellQuote(logName) + " 2>&1";
          
  		  // Both sorts write the same runSorting script in the gathers' directory; each overwrites
  		  // the previous one.
  		  runScriptStr=new File(recvGatherOutput).getParent()+"/runSorting";
        scriptStream = new FileOutputStream(runScriptStr);
        scriptWriter = new PrintWriter(scriptStream);
         scriptWriter.println(migStr);
         scriptWriter.close();
         scriptStream.close();
          rt.exec("chmod 755 "+runScriptStr);
         runScriptStr="sh "+runScriptStr;
  		  		  
		    proce = rt.exec(runScriptStr);
		    
	      statusBar.setProgressValue(0.6f);
	      statusBar.setText("Sorting to CRG...");
	    	reply = proce.waitFor();
	    	StackPowerIteration.checkSortProcessEnd(recvGatherOutput);
		
		    // The stamp is written after the sort so the next run can reuse this gather.
		    RandomAccessFile crg=new RandomAccessFile(recvGatherOutput, "rw");
		    crg.seek(3592);
	    	crg.writeLong(stamp);
	    	crg.close();
      } 
	    if(abort){
	      statusBar.setText("Abort");
	    	shutdown();
	      return;
	    }
      
      //Sort to shot gather
      writeRecoveryFile(4);
      // The shot sort matches the receiver sort except that it keys on header offset 8 and writes
      // the shot gather.
      String shotGatherOutput = base + "_stackpower_shot.sgy";
      updated=updated||!new File(shotGatherOutput).exists();
      boolean updatedShot=updated;
      if(!updatedShot){
        RandomAccessFile crg=new RandomAccessFile(shotGatherOutput, "r");
        crg.seek(3592);
	    	updatedShot=(stamp!=crg.readLong());
	    	crg.close();
      }
      if(!reuseGather||updatedShot){
      	migStr=
  		  	shellQuote(tomoHome+"/cluster/openmpi/bin/mpirun")+" "+mpiFlag
  		    +" -np "+nodes+" "
  		    +"-machinefile "+shellQuote(machines)+" "
  		    +shellQuote(tomoHome+"/cluster/SortSegyFile_mpi")+" "
			    +"-infile "+shellQuote(input)
			    +" -outfile "+shellQuote(shotGatherOutput)
			    +" -mapfile "+shellQuote(input.replace(".sgy", ".map"))
			    +" -workdir "+shellQuote(dir)
			    +" -offset1 8 -byte1 4"
			    +" -offset2 -1 -byte2 -1"
			    +" -offset3 -1 -byte3 -1"
			    +" -memory 2000 "
  		    +" >> "+shellQuote(logName) + " 2>&1";
      
      runScriptStr=new File(shotGatherOutput).getParent()+"/runSorting";
      scriptWriter = new PrintWriter( new FileOutputStream(runScriptStr));
       scriptWriter.println(migStr);
       scriptWriter.close();
       rt.exec("chmod 755 "+runScriptStr);
       runScriptStr="sh "+runScriptStr;
  		  
	    proce = rt.exec(runScriptStr);
	    
        statusBar.setProgressValue(0.9f);
        statusBar.setText("Sorting to CSG...");
    	reply = proce.waitFor();
    	StackPowerIteration.checkSortProcessEnd(shotGatherOutput);

        RandomAccessFile crg=new RandomAccessFile(shotGatherOutput, "rw");
	    crg.seek(3592);
    	crg.writeLong(stamp);
    	crg.close();
    	
      }
      // Five recovery lines mean both sorts are done, which is the least restart() will resume
      // from.
      writeRecoveryFile(5);
      
			String outputSts=outputStaticsPanel.getFileName();
			String outputTT=outputTTStaticsPanel.getFileName();
			// Without trim statics a null trim file name is passed to every statics call.
			if(!trims.isSelected()){
				outputTT=null;
			}
			String traceShift=traceShiftField.getText();
			// Files in the output directory whose names start with "<statics file>.log" are
			// deleted; RecoveryThread reads the first line of that log to choose its resume point,
			// so old entries are cleared first.
			File logSts=new File(outputSts+".log");
			File[] stsList=logSts.getParentFile().listFiles();
			int i=0;
			if(stsList!=null){
				for(i=0; i<stsList.length; i++){
					if(!stsList[i].isDirectory()&&stsList[i].getName().startsWith(logSts.getName()))
						stsList[i].delete();
				}
			}
					
			// Captured once so the cleanup after the loop uses the setting in force when the run
			// began.
			boolean delete=!saveFiles;
	
	    //iterate shot and receiver statics
			for(i=1; i<=it; i++){
				// Progress is i*0.9/it, so three iterations show 0.3, 0.6 and 0.9; a single
				// iteration uses fixed steps of 0.5, 0.7 and 1.
				if(it==1)
					statusBar.setProgressValue(0.5f);
				else
					statusBar.setProgressValue((i*0.9f)/it);
        statusBar.setText(" Iter "+ i + " of " + it + " Finding Shot Statics...");
     	  // Shot statics are estimated on the shot-sorted gathers and written to the output
     	  // statics file.
     	  reply=StackPowerIteration.run2D(shift, minTW, maxTW, 
					numCPU, count, input, base, shotGatherOutput, outputSts, it,
					machines, traceShift, outputTT, "");	    
	      		  	 	
				// Abort is checked after each external step; break keeps i so the abort message
				// names the iteration that stopped.
				if(abort)
					break;
	      // A fixed five-second pause separates each statics run from the following stack update.
	      Thread.sleep(5000);
	   	  statusBar.setText(" Iter "+ i + " of " + it + " Updating "+(it==i?"1 of 1 ":"1 of 2 ")+"Stacks...");
	    	// The stack is rebuilt with the new shot statics before receiver statics are
	    	// estimated; on the last iteration this is the only update, hence "1 of 1".
	    	reply=StackPowerIteration.runSum(input, base, outputSts, numCPU, count, minTW, maxTW);
	    	
				if(abort)
					break;
	    	
		   	statusBar.setText(" Iter "+ i + " of " + it + " Finding Receiver Statics...");
   	  	reply=StackPowerIteration.run2D(shift, minTW, maxTW, 
						numCPU, count, input, base, recvGatherOutput, outputSts, it,
						machines, traceShift, outputTT, "");	
		   	if(it==1)
		   		statusBar.setProgressValue(0.7f);

				if(abort)
					break;
   	  	
   	  	//produce the finished displaying file
			  Thread.sleep(5000);
			  // Each iteration's result is copied to a numbered file: "out.sts" becomes
			  // "out_2.sts" for the second iteration; every ".sts" in the path is replaced.
			  final String displayName=outputSts.replace(EXT, "_"+i+EXT);
			  StackPowerIteration.copyDisplay(outputSts, displayName);
	       // Listeners are notified on the event thread, and only if the job has not been aborted
	       // by then.
	       SwingUtilities.invokeLater(new Runnable(){
	         public void run() {
	        	if(!abort)
	        		firePropertyEvent("ResidualStatics_Finished", displayName);
	         }
	       });
	       
			  // Trim statics run once, after the final iteration: refresh the stack, optionally
			  // filter it with FXCADZOW, then estimate trace-based statics with the smoothing
			  // trace count, or an empty string when smoothing is off.
			  if(i==it&&trims.isSelected()){
		    	statusBar.setText(" Updating stack for Trim Statics...");
		    	StackPowerIteration.runSum(input, base, outputSts, numCPU, count, minTW, maxTW);
		    	if(StackPowerDialog.this.fxcadzowOption){
		    		statusBar.setText(" Applying FXCADZOW filter to stack for Trim Statics...");
		      	reply=StackPowerIteration.runFxcadzow(base, StackPowerDialog.this.fxFreq, StackPowerDialog.this.eigenValue);  
		    	}
		    	statusBar.setText(" Creating Trace-based Trim Statics...");
		    	reply=StackPowerIteration.run2D(shift, minTW, maxTW, 
							numCPU, count, input, base, shotGatherOutput, outputSts, it,
							machines, traceShift, outputTT, smoothSelected?smoothValue:"");
			  }
			  if(it==1)
			  	statusBar.setProgressValue(1f);
				 // The last iteration stops here, so the second stack update and its recovery line
				 // are skipped.
				 if(i==it)
       	break;
				statusBar.setText(" Iter "+ i + " of " + it + " Updating 2 of 2 Stacks...");
       	// The second stack update applies the receiver statics before the next iteration's shot
       	// pass.
       	StackPowerIteration.runSum(input, base, outputSts, numCPU, count, minTW, maxTW);
				if(abort)
					break;
				// After iteration i the recovery file holds 5+i lines; iteration 1 gives 6 lines,
				// ending "Iteration0", which makes a restart begin at iteration 2.
				writeRecoveryFile(5+i);
			}

			// An aborted run leaves the recovery file and work files in place so Restart can
			// resume.
			if(abort){
     	  statusBar.setText("Abort at Iteration "+i);
        shutdown();
        return;
			}else{

     	  // On success the final statics file is announced, per-iteration copies are removed when
     	  // saving is off, and temporary and stack files are deleted.
     	  statusBar.setProgressValue(1f);
      	statusBar.setText(" Complete");
        JOptionPane.showMessageDialog(getParent(), "2D Stack Power Residual has completed.");
        SwingUtilities.invokeLater(new Runnable(){
           public void run() {
          	if(!abort)
	        		firePropertyEvent("ResidualStatics_Finished", outputSts);
           }
         });
     	  statusBar.setProgressValue(0f);
       	if(delete){
      	  for(i=1; i<=it; i++)
      	  	new File(outputSts.replace(EXT, "_"+i+EXT)).delete();
       	}

       	//cleanup files
       	String temp=base+"_stackpower_temp.sgy";
	      if(new File(temp).exists())
	      	new File(temp).delete();
       	temp=base+"_stackpower_temp.trace";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.shot";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.rec";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.log";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.map";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp_counter.txt";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.sgy";
	      if(new File(temp).exists())
	      	new File(temp).delete();
	      temp=base+"_stackpower_stack.trace";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.shot";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.rec";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.log";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.map";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack_counter.txt";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack_fxcadzow.sgy";
	      if(new File(temp).exists())
	      	new File(temp).delete();
	      
	      // When reuse is off, the processed gathers are deleted too, since the next run rebuilds
	      // them anyway.
	      if(!reuseGather){
        	temp=base+"_stackpower_cmp.sgy";
  	      if(new File(temp).exists())
  	      	new File(temp).delete();
    	    new File(recvGatherOutput).delete();
    	    new File(shotGatherOutput).delete();
	      }
	    
	      // Deleting the recovery file makes a later Restart report that no job is left.
	      removeRecoveryFile();
			}
      
      } catch(InterruptedException ie) {
         // An interrupt from aborted() wakes waitFor or sleep here; the interrupt status is
         // restored and the thread falls through to shutdown().
         Thread.currentThread().interrupt();
      }catch(Exception e) {
        // Any other failure is shown to the user; the recovery file is kept, so a restart is still
        // possible.
        String msg = Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(getParent(), msg, "Error",
                JOptionPane.ERROR_MESSAGE);
      }
      // Every path that reaches the end, whether success, interrupt or error, releases the dialog
      // for a new job.
      shutdown();
    }
  }

  /**
   * recover thread
   */
  class RecoveryThread extends PowerThread {
    boolean abort=false;
    boolean shutdown=false;
    int whereRestart=0;

    /**
     * step is the recovery line count and is at least 5 when called from restart(); 7 lines give
     * whereRestart (7-5)+1 = 3, and 5 lines give 1.
     */
    RecoveryThread(int step){
    	abort=false;
    	shutdown=false;
    	whereRestart=(step-5)+1;
    	// The lower bound keeps the loop starting at iteration 1 even for smaller step counts.
    	if(whereRestart<1) whereRestart=1;
    	
    }
    
    public void abort(){
    	abort=true;
    }
    
    public boolean isShutDown(){
    	return shutdown;
    }
    
    public void shutDown(){
    	shutdown=true;
    }
    
    /**
     * Resumes the same pipeline as ApplyThread but skips any stage whose output is already present
     * and current.
     */
    public void run(){    	
      //read in parameters
      String minTime = minTimeWindow.getText();
      String maxTime = maxTimeWindow.getText();
      float minTW = Float.parseFloat(minTime);
      float maxTW = Float.parseFloat(maxTime);
      int it=Integer.parseInt(numIterationField.getText());
      float shift=Float.parseFloat(timeShiftField.getText());
      
      Runtime rt=Runtime.getRuntime();
      
      //input gathers and derived names
      String input = inputCMPGathers.getFileName();
      // The stamp and base name are derived exactly as in ApplyThread, so the reuse checks find
      // the same files.
      long stamp=new File(input).lastModified();
      int index = input.lastIndexOf(".");
      String base = input.substring(0, index);
      
      int numCPU = Integer.parseInt(cpusField.getText());

		  String tomoHome=Preferences.getUserHome();
			String logName=base+"_stackpower_prep.log";
			String machines=FileNameManager.MachineFile;
      Process proce=null;
      // The command string is declared here because several separate blocks below build and reuse
      // it.
      String migStr=null;
		  int reply=0;
      int count=0, nodes=0;
      try {
              FileReader fr = new FileReader(machines);
              BufferedReader br = new BufferedReader(fr);
              String node = br.readLine();
              while(node != null) {
                  count += numCPU;
                  nodes++;
                  node = br.readLine();
              }
              br.close();
              fr.close();
      } catch(IOException ioe) {
              ioe.printStackTrace();
              String msg = ioe.getMessage();
              JOptionPane.showMessageDialog(getParent(), msg, "Error",
                JOptionPane.ERROR_MESSAGE);
  		    	shutdown();
              return;
      }
      if(nodes == 0) {
              JOptionPane.showMessageDialog(getParent(), "Must choose more than one node.",
                               "Error", JOptionPane.ERROR_MESSAGE);
  		    	shutdown();
              return;
      } else if(nodes == 1)
              nodes = 2;    // two nodes are used for sort
      
      // restart() has already refused a run with changed parameters, so gathers are reused when
      // they exist and their stamps match.
      updated=false;
      String infoFileName = base + "_stackpower_counter.txt";
			File infoFile=new File(infoFileName);
			if(infoFile.exists())
				infoFile.delete();
		  
			  // The log is not deleted on restart; a step that runs before the viewer is opened
			  // truncates it, and later steps append.
			  boolean onLog=false;
		  
      TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
      String mpiFlag = config.getProperty("MPIFLAG");
      if(mpiFlag != null && mpiFlag.length() != 0)
      	mpiFlag+=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
      else
      	mpiFlag=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH";
      String runScriptStr;
      PrintWriter scriptWriter;
      FileOutputStream scriptStream;
      
      //preprocessing: agc and bp
      if(bpSelected||agcSelected){
      	// Preprocessing follows the same reuse test as in ApplyThread.
      	boolean updatedCMP=!reuseGather;
      	String output = base + "_stackpower_cmp.sgy";
	      try {
	      	if(new File(output).exists()&&!updatedCMP){
		        RandomAccessFile crg=new RandomAccessFile(output, "r");
		        crg.seek(3592);
			    	updatedCMP=(stamp!=crg.readLong());
			    	crg.close();
	      		
	      	}
	        if(!new File(output).exists()||updated||updatedCMP){
	          String parname = base + "_stackpower_cmp_prep.par";
	          StackPowerIteration.createAGCPar(parname, input, output, numCPU,
	          		bpSelected, bphz, agcSelected, agcms);
	          
				  migStr=
				  		shellQuote(tomoHome+"/cluster/mpich/bin/mpirun")+" "
				  		+mpiFlag+" -np "+count+" "
				  		+"-machinefile "+shellQuote(machines)+" "
				  		+shellQuote(tomoHome+"/cluster/prep_mpi")+" "+shellQuote(output)+" "+
				  		shellQuote(tomoHome)+" > "+shellQuote(logName) + " 2>&1";
				  
				  runScriptStr=new File(output).getParent()+"/runStackPower";
					scriptStream = new FileOutputStream(runScriptStr);
					scriptWriter = new PrintWriter(scriptStream);
					 scriptWriter.println(migStr);
					 scriptWriter.close();
					 scriptStream.close();
					 rt.exec("chmod 755 "+runScriptStr);
					 runScriptStr="sh "+runScriptStr;
				  		 
				  proce = rt.exec(runScriptStr);
					LogViewer.viewLog(logName, true);
					
					onLog=true;
			      statusBar.setProgressValue(0.1f);
			      statusBar.setText("Preprocessing CMP Gather...");
						reply = proce.waitFor();
	      		reply= StackPowerIteration.checkProcessEnd(output);
					if(abort){
						statusBar.setText("Abort");
  		    	shutdown();
						return;
					}


	        RandomAccessFile crg=new RandomAccessFile(output, "rw");
		      crg.seek(3592);
		      crg.writeLong(stamp);
		    	crg.close();
	        }
	      	// Later stages read the preprocessed gathers.
	      	input=output;
	      } catch(Exception e) {
	        String msg = Debug.printStackTrace(e);
	        JOptionPane.showMessageDialog(getParent(), msg, "Error",
	                JOptionPane.ERROR_MESSAGE);
		    	shutdown();
	        return;
	      }
      }
      
      // The recovery file is rewritten as the pipeline replays, ending at the current iteration
      // count.
      writeRecoveryFile(2);
      
      //create stack
      String output = base + "_stackpower_stack.sgy";
      String parname = base + "_stackpower_stack_prep.par";
      // The script path is fixed here, before the existence check, because the stack block only
      // builds it when a new stack is needed.
      runScriptStr=new File(output).getParent()+"/runStackPower";
      
      // An existing stack is kept on restart; it is rebuilt only if missing.
      if(!new File(output).exists()){
	      try {
	        StackPowerIteration.createSumPar(parname, input, output, numCPU, minTW, maxTW);
	        
				  migStr=
				  	shellQuote(tomoHome+"/cluster/mpich/bin/mpirun")+" "
				  	+mpiFlag+" -np "+count+" "
				    +"-machinefile "+shellQuote(machines)+" "
				    +shellQuote(tomoHome+"/cluster/prep_mpi")+" "+shellQuote(output)+" "+
				    shellQuote(tomoHome)+(onLog?" >> ":" > ")+shellQuote(logName) + " 2>&1";

					scriptStream = new FileOutputStream(runScriptStr);
					scriptWriter = new PrintWriter(scriptStream);
					 scriptWriter.println(migStr);
					 scriptWriter.close();
					 scriptStream.close();
					 rt.exec("chmod 755 "+runScriptStr);
					 runScriptStr="sh "+runScriptStr;
				  		  
			    proce = rt.exec(runScriptStr);
		      if(!onLog){
		    	  LogViewer.viewLog(logName, true);
		    	  onLog=true;
		      }
		      
		      statusBar.setProgressValue(0.3f);
		      statusBar.setText("Creating Initial Stack...");
			    reply = proce.waitFor();
			    reply= StackPowerIteration.checkProcessEnd(output);
		    	// A result of -2 from checkProcessEnd ends the restart as a stack error.
		    	if(reply==-2){
		  		  JOptionPane.showMessageDialog(getParent(), "There is error in STACKSUM",
		  		  		"Error", JOptionPane.ERROR_MESSAGE);
		        shutdown();
		        statusBar.setText("Error");
		        shutdown();
		        return;
		   		}
			    if(abort){
			      statusBar.setText("Abort");
			    	shutdown();
			      return;
			    }
	      } catch(Exception ioe) {
	        String msg = Debug.printStackTrace(ioe);
	        JOptionPane.showMessageDialog(getParent(), msg, "Error",
	                JOptionPane.ERROR_MESSAGE);
		    	shutdown();
	        return;
	      }
      }
    	
    	//Sort to receiver gather
	    String dir=workingPanel.getFileName();
      String recvGatherOutput = base + "_stackpower_recv.sgy";
      
      // The receiver-sort stage is recorded before its reuse check runs.
      writeRecoveryFile(3);
      
      // The log viewer opens here if neither earlier step launched a process.
      if(!onLog){
    	  LogViewer.viewLog(logName, true);
    	  onLog=true;
      }
      
      try {
        // Unlike ApplyThread, a missing receiver gather sets only this local flag, so it does not
        // force the shot gather to be rebuilt.
        boolean updatedRecv=updated||!new File(recvGatherOutput).exists();
        if(!updatedRecv){
          RandomAccessFile crg=new RandomAccessFile(recvGatherOutput, "r");
          crg.seek(3592);
	    	  updatedRecv=(stamp!=crg.readLong());
	    	  crg.close();
        } 
        // The same receiver sort command as ApplyThread, keyed on header offset 12.
        if(!reuseGather||updatedRecv){
        	 migStr=
            shellQuote(tomoHome+"/cluster/openmpi/bin/mpirun")+" "
            +mpiFlag
            +" -np "+nodes+" "
    	      +"-machinefile "+shellQuote(machines)+" "
    	      +shellQuote(tomoHome+"/cluster/SortSegyFile_mpi")+" "
  			    +"-infile "+shellQuote(input)
  			    +" -outfile "+shellQuote(recvGatherOutput)
  			    +" -mapfile "+shellQuote(input.replace(".sgy", ".map"))
  			    +" -workdir "+shellQuote(dir)
  			    +" -offset1 12 -byte1 4"
  			    +" -offset2 -1 -byte2 -1"
  			    +" -offset3 -1 -byte3 -1"
  			    +" -memory 2000 "
    	      +" >> "+shellQuote(logName) + " 2>&1";
            
           runScriptStr=new File(recvGatherOutput).getParent()+"/runSorting";
           scriptStream = new FileOutputStream(runScriptStr);
           scriptWriter = new PrintWriter(scriptStream);
           scriptWriter.println(migStr);
           scriptWriter.close();
           scriptStream.close();
            rt.exec("chmod 755 "+runScriptStr);
           runScriptStr="sh "+runScriptStr;
		  		  
		    proce = rt.exec(runScriptStr);

		       statusBar.setProgressValue(0.6f);
		       statusBar.setText("Sorting to CRG...");
		    	reply = proce.waitFor();
		    	StackPowerIteration.checkSortProcessEnd(recvGatherOutput);

	        RandomAccessFile crg=new RandomAccessFile(recvGatherOutput, "rw");
		      crg.seek(3592);
		      crg.writeLong(stamp);
		    	crg.close();
        } 
	    if(abort){
	      statusBar.setText("Abort");
	    	shutdown();
	      return;
	    }
      
      //Sort to shot gather
      writeRecoveryFile(4);
      String shotGatherOutput = base + "_stackpower_shot.sgy";
      // Shot-gather reuse depends only on its own existence and stamp.
      boolean updatedShot=updated||!new File(shotGatherOutput).exists();
      if(!updatedShot){
        RandomAccessFile crg=new RandomAccessFile(shotGatherOutput, "r");
        crg.seek(3592);
	    	updatedShot=(stamp!=crg.readLong());
	    	crg.close();
      }
      if(!reuseGather||updatedShot){
      	 migStr=
  		  	shellQuote(tomoHome+"/cluster/openmpi/bin/mpirun")+" "+mpiFlag
  		    +" -np "+nodes+" "
  		    +"-machinefile "+shellQuote(machines)+" "
  		    +shellQuote(tomoHome+"/cluster/SortSegyFile_mpi")+" "
			     +"-infile "+shellQuote(input)
			    +" -outfile "+shellQuote(shotGatherOutput)
			    +" -mapfile "+shellQuote(input.replace(".sgy", ".map"))
			    +" -workdir "+shellQuote(dir)
			    +" -offset1 8 -byte1 4"
			    +" -offset2 -1 -byte2 -1"
			    +" -offset3 -1 -byte3 -1"
			    +" -memory 2000 "
  		    +" >> "+shellQuote(logName) + " 2>&1";
      
      runScriptStr=new File(shotGatherOutput).getParent()+"/runSorting";
      scriptWriter = new PrintWriter( new FileOutputStream(runScriptStr));
       scriptWriter.println(migStr);
       scriptWriter.close();
       rt.exec("chmod 755 "+runScriptStr);
       runScriptStr="sh "+runScriptStr;

	    proce = rt.exec(runScriptStr);

        statusBar.setProgressValue(0.9f);
        statusBar.setText("Sorting to CSG...");
    	  reply = proce.waitFor();
    	  StackPowerIteration.checkSortProcessEnd(shotGatherOutput);
    	  
        RandomAccessFile crg=new RandomAccessFile(shotGatherOutput, "rw");
	      crg.seek(3592);
	      crg.writeLong(stamp);
    	  crg.close();
    	
      }
      // Both sorts are done; iterations start at whereRestart.
      writeRecoveryFile(5);
      
			String outputSts=outputStaticsPanel.getFileName();
			// The trim file name is used as the panel holds it; here it is not replaced with null
			// when trimming is off.
			String outputTT=outputTTStaticsPanel.getFileName();
			String traceShift=traceShiftField.getText();
			
			int order=0;
			File logSts=new File(outputSts+".log");
			// order is the second whitespace-separated token of the log's first line: with a line
			// whose second token is 8, order is 8. Without the log it stays 0.
			if(logSts.exists()){
				BufferedReader read=new BufferedReader(new FileReader(logSts));
				String line=read.readLine();
				read.close();
				if(line!=null){
					String[] logs=line.split("\\s+");
					order=Integer.parseInt(logs[1]);
					System.out.println("Read restart value in Log "+order);
				}
			}
				    		
			// Captured once for the cleanup after the loop.
			boolean delete=!saveFiles;
			for(int i=whereRestart; i<=it; i++){
				if(it==1)
					statusBar.setProgressValue(0.5f);
				else
					statusBar.setProgressValue((i*0.9f)/it);
				
				//find the shot statics
				if(order==0){
					 // order 0 runs the shot statics step; any other value skips it for the first
					 // resumed iteration.
					 statusBar.setText(" Iter "+ i + " of " + it + " Finding Shot Statics...");
		     	  reply=StackPowerIteration.run2D(shift, minTW, maxTW, 
							  numCPU, count, input, base, shotGatherOutput, outputSts, it,
							  machines, traceShift, outputTT, "");
					
	
					if(abort)
						break;
				}
				
	      // The five-second pause happens even when the shot step was skipped.
	      Thread.sleep(5000);
	      
				//update the stack and find the receiver statics
	    	if(order==0||order==8){
		   	  // order 0 or 8 runs the first stack update and the receiver statics step; other
		   	  // non-zero values skip both.
		   	  statusBar.setText(" Iter "+ i + " of " + it + " Updating "+(it==i?"1 of 1 ":"1 of 2 ")+"Stacks...");
		    	reply=StackPowerIteration.runSum(input, base, outputSts, numCPU, count, minTW, maxTW);
					if(abort)
						break;
			    	
			   	statusBar.setText(" Iter "+ i + " of " + it + " Finding Receiver Statics...");
		   	  	reply=StackPowerIteration.run2D(shift, minTW, maxTW, 
		  						numCPU, count, input, base, recvGatherOutput, outputSts, it,
		  						machines, traceShift, outputTT, "");
			   	if(it==1)
			   		statusBar.setProgressValue(0.7f);
	
					if(abort)
						break;
					
	    	}
	    	
   	  	//produce the finished displaying file
			  final String displayName=outputSts.replace(EXT, "_"+i+EXT);
			  // The display copy and notification happen for every resumed iteration, including
			  // one whose statics steps were all skipped.
			  StackPowerIteration.copyDisplay(outputSts, displayName);
	       SwingUtilities.invokeLater(new Runnable(){
	         public void run() {
	        	firePropertyEvent("ResidualStatics_Finished", displayName);
	         }
	       });
	       
			  // Trim statics follow the same final-iteration sequence as in ApplyThread.
			  if(i==it&&trims.isSelected()){
		    	statusBar.setText(" Updating stack for Trim Statics...");
		    	StackPowerIteration.runSum(input, base, outputSts, numCPU, count, minTW, maxTW);
		    	if(StackPowerDialog.this.fxcadzowOption){
		    		statusBar.setText(" Applying FXCADZOW filter to stack for Trim Statics...");
		      	reply=StackPowerIteration.runFxcadzow(base, StackPowerDialog.this.fxFreq, StackPowerDialog.this.eigenValue);  
		    	}
		    	statusBar.setText(" Creating Trace-based Trim Statics...");
		    	reply=StackPowerIteration.run2D(shift, minTW, maxTW, 
							numCPU, count, input, base, shotGatherOutput, outputSts, it,
							machines, traceShift, outputTT, smoothSelected?smoothValue:"");
			  }
			  if(it==1)
			  	statusBar.setProgressValue(1f);
				 // The last iteration ends before the second stack update, as in ApplyThread.
				 if(i==it)
       	break;
				 
				// order 0, 8 or 12 runs the second stack update; any other non-zero value skips it
				// for the first resumed iteration.
				if(order==0||order==8||order==12){
					statusBar.setText(" Iter "+ i + " of " + it + " Updating 2 of 2 Stacks...");
		       	StackPowerIteration.runSum(input, base, outputSts, numCPU, count, minTW, maxTW);
					if(abort)
						break;
				}
				
				// The log-based resume point applies only to the first resumed iteration; later
				// iterations run every step.
				order=0;
				// Same numbering as ApplyThread: after iteration i the recovery file holds 5+i
				// lines.
				writeRecoveryFile(5+i);
			}
			if(abort){
     	  statusBar.setText("Abort");
        shutdown();
        return;
			}else{

     	  statusBar.setProgressValue(1f);
      	statusBar.setText(" Complete");
        JOptionPane.showMessageDialog(getParent(), "Stack Power Residual has completed.");
        SwingUtilities.invokeLater(new Runnable(){
           public void run() {
          		firePropertyEvent("ResidualStatics_Finished", outputSts);
           }
         });
     	  statusBar.setProgressValue(0f);
       	if(delete){
      	  for(int i=1; i<=it; i++)
      	  	new File(outputSts.replace(EXT, "_"+i+EXT)).delete();
       	}

       	//cleanup files
       	String temp=base+"_stackpower_temp.sgy";
	      if(new File(temp).exists())
	      	new File(temp).delete();
       	temp=base+"_stackpower_temp.trace";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.shot";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.rec";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.log";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp.map";
	      new File(temp).delete();
	      temp=base+"_stackpower_temp_counter.txt";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.sgy";
	      if(new File(temp).exists())
	      	new File(temp).delete();
	      temp=base+"_stackpower_stack.trace";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.shot";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.rec";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.log";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack.map";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack_counter.txt";
	      new File(temp).delete();
	      temp=base+"_stackpower_stack_fxcadzow.sgy";
	      if(new File(temp).exists())
	      	new File(temp).delete();
	      
	      if(!reuseGather){
        	temp=base+"_stackpower_cmp.sgy";
  	      if(new File(temp).exists())
  	      	new File(temp).delete();
    	    new File(recvGatherOutput).delete();
    	    new File(shotGatherOutput).delete();
	      }
	    
	      // Success removes the recovery file, so Restart then reports no job left.
	      removeRecoveryFile();
			}
      
      } catch(Exception e) {
        // An interrupt from aborted() also arrives here and is shown as an error before the thread
        // releases the dialog.
        String msg = Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(getParent(), msg, "Error",
                JOptionPane.ERROR_MESSAGE);
      }
      shutdown();
    }
  }
  
  /**
   * advanced setting dialog
   */
  private void setting(){
	  // A modal dialog: the calling thread waits in setVisible until OK or Cancel disposes it.
	  JDialog jd=new JDialog(this, true);
	  jd.setTitle("Advanced Settings");
	  JTextField agcField=new JTextField(agcms);
	  JCheckBox reuse=new JCheckBox("Save/Reuse Processed Gathers", reuseGather);
	  JCheckBox outputit=new JCheckBox("Save Static Files at each Iteration");
	  
	  // bphz is split on single spaces and its first four parts are used; the default "5 8 56 65"
	  // gives 5, 8, 56 and 65.
	  String[] freq=bphz.split(" ");
	  JTextField bp1Field=new JTextField(freq[0]);
	  JTextField bp2Field=new JTextField(freq[1]);
	  JTextField bp3Field=new JTextField(freq[2]);
	  JTextField bp4Field=new JTextField(freq[3]);
	  // fxFreq must hold four tokens; load() accepts a new value only if it does.
	  StringTokenizer toke=new StringTokenizer(fxFreq);
	  JTextField sfreq1=new JTextField(toke.nextToken());
	  JTextField sfreq2=new JTextField(toke.nextToken());
	  JTextField sfreq3=new JTextField(toke.nextToken());
	  JTextField sfreq4=new JTextField(toke.nextToken());
	  JTextField eigen=new JTextField(eigenValue);
	  JTextField numTraces=new JTextField(smoothValue);
	  JCheckBox bandpass=new JCheckBox("BANDPASS");
	  JCheckBox agc=new JCheckBox("AGC");
	  JLabel eigenLabel=new JLabel("Number of Eigenimages");
	  
	  bandpass.setSelected(bpSelected);
	  agc.setSelected(agcSelected);
	  
	  // The BoxLayout set next replaces this grid layout, so sections stack vertically.
	  JPanel ba=new JPanel(new java.awt.GridLayout(8, 1, 3, 3));
	  ba.setLayout(new BoxLayout(ba, BoxLayout.Y_AXIS));
	  ba.setBorder(
      	    BorderFactory.createCompoundBorder(
      	   		  BorderFactory.createEmptyBorder(10, 10, 10, 10),
        	      BorderFactory.createLineBorder(Color.black)
        	    )
      );
	  JPanel baField=new JPanel(new java.awt.GridLayout(1, 6, 3, 3));
	  JPanel agcPanel=new JPanel(new java.awt.GridLayout(1, 3));
	  baField.add(new JLabel("  Freq."));
	  baField.add(bp1Field);
	  baField.add(bp2Field);
	  baField.add(bp3Field);
	  baField.add(bp4Field);
	  baField.add(new JLabel("  Hz"));
	  JPanel reusePanel=new JPanel(new FlowLayout(FlowLayout.LEADING));
	  reusePanel.add(reuse);
	  ba.add(reusePanel);
	  JPanel savePanel=new JPanel(new FlowLayout(FlowLayout.LEADING));
	  savePanel.add(outputit);
	  ba.add(savePanel);
	  outputit.setSelected(saveFiles);
	  JPanel prep=new JPanel(new java.awt.GridLayout(3, 1, 3, 3));
	  prep.setBorder(BorderFactory.createTitledBorder("Preprocessing"));
	  prep.add(bandpass);
	  prep.add(baField);
	  agcPanel.add(agc);
	  bp1Field.setEnabled(bpSelected);
	  bp2Field.setEnabled(bpSelected);
	  bp3Field.setEnabled(bpSelected);
	  bp4Field.setEnabled(bpSelected);
	  agcField.setEnabled(agcSelected);
	  agcPanel.add(agcField);
	  agcPanel.add(new JLabel(" ms"));
	  prep.add(agcPanel);
	  ba.add(prep);
	  
	  //FXCADZOW GUI
	  JPanel trim=new JPanel(new java.awt.GridLayout(5, 1, 3, 3));
	  trim.setBorder(BorderFactory.createTitledBorder("Trim Statics"));
	  final JCheckBox fxcadzow=new JCheckBox("FXCADZOW");
	  fxcadzow.setSelected(fxcadzowOption);
	  // The FXCADZOW checkbox enables its four frequency fields and the eigenimage count together.
	  fxcadzow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				boolean enable=fxcadzow.isSelected();
				sfreq1.setEnabled(enable);
				sfreq2.setEnabled(enable);
				sfreq3.setEnabled(enable);
				sfreq4.setEnabled(enable);
				eigen.setEnabled(enable);
			}
	  });
	  trim.add(fxcadzow);
	  JPanel frequency=new JPanel(new java.awt.GridLayout(1, 6, 3, 3));
	  frequency.add(new JLabel("  Freq."));
	  frequency.add(sfreq1);
	  frequency.add(sfreq2);
	  frequency.add(sfreq3);
	  frequency.add(sfreq4);
	  frequency.add(new JLabel("  Hz"));
	  trim.add(frequency);
	  eigen.setColumns(3);
	  JPanel eigenPanel=new JPanel(new FlowLayout(FlowLayout.LEADING));
	  eigenPanel.add(eigenLabel);
	  eigenPanel.add(eigen);
	  trim.add(eigenPanel);
	  final JCheckBox smooth=new JCheckBox("Smoothing", smoothSelected);
	  smooth.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				boolean enable=smooth.isSelected();
				numTraces.setEnabled(enable);
			}
	  });
	  trim.add(smooth);
	  numTraces.setColumns(3);
	  JPanel smoothPanel=new JPanel(new FlowLayout(FlowLayout.LEADING));
	  JLabel smoothLabel;
	  smoothPanel.add(smoothLabel=new JLabel("Number of Traces"));
	  smoothPanel.add(numTraces);
	  trim.add(smoothPanel);
	  ba.add(trim);
	  jd.getContentPane().add(ba);
	  
	  // All trim-related controls follow the main dialog's trim checkbox; frequency and eigen
	  // fields also need FXCADZOW on, and the trace count needs smoothing on.
	  boolean enable=trims.isSelected();
	  fxcadzow.setEnabled(enable);
	  sfreq1.setEnabled(enable&&fxcadzowOption);
	  sfreq2.setEnabled(enable&&fxcadzowOption);
	  sfreq3.setEnabled(enable&&fxcadzowOption);
	  sfreq4.setEnabled(enable&&fxcadzowOption);
	  eigen.setEnabled(enable&&fxcadzowOption);
	  
	  eigenLabel.setEnabled(enable);
	  smooth.setEnabled(enable);
	  smoothLabel.setEnabled(enable);
	  numTraces.setEnabled(enable&&smoothSelected);
	  
	  // Each preprocessing checkbox enables its own value fields.
	  ActionListener al=new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  agcField.setEnabled(agc.isSelected());
		  }};
	  agc.addActionListener(al);
	  
	  al=new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  bp1Field.setEnabled(bandpass.isSelected());
				bp2Field.setEnabled(bandpass.isSelected());
				bp3Field.setEnabled(bandpass.isSelected());
				bp4Field.setEnabled(bandpass.isSelected());
		  }};
	  bandpass.addActionListener(al);

	  ActionPanel ap=new ActionPanel();
	  ActionListener ac=new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  jd.setVisible(false);
			  jd.dispose();
		  }};
	  ap.getCancelButton().addActionListener(ac);

	  // OK validates everything before storing anything, so a rejected value leaves every setting
	  // unchanged and the dialog open.
	  ac=new ActionListener(){
		  public void actionPerformed(ActionEvent e){
			  try{
				  //Check AGC
				  float agcV=Float.parseFloat(agcField.getText());
				  // AGC length must be a positive number, even when AGC is off.
				  if(agcV<=0){
					  JOptionPane.showMessageDialog(jd,"AGC value is not valid");
					  return;
				  }
				  //Check BP
				  float f1=Float.parseFloat(bp1Field.getText());
				  // Band-pass corners must be non-negative and non-decreasing, even when band-pass
				  // is off: "5 8 56 65" passes, while "5 8 6 65" fails at value 3.
				  float f2=Float.parseFloat(bp2Field.getText());
				  float f3=Float.parseFloat(bp3Field.getText());
				  float f4=Float.parseFloat(bp4Field.getText());
				  if(f1<0){
					  JOptionPane.showMessageDialog(jd,"Bandpass value1 is not valid");
					  return;
				  }
				  if(f2<f1){
					  JOptionPane.showMessageDialog(jd,"Bandpass value2 is not valid");
					  return;
				  }
				  if(f3<f2){
					  JOptionPane.showMessageDialog(jd,"Bandpass value3 is not valid");
					  return;
				  }
				  if(f4<f3){
					  JOptionPane.showMessageDialog(jd,"Bandpass value4 is not valid");
					  return;
				  }
				  // All-zero corners pass the ordering checks, so they are rejected separately.
				  if(f4==f3&&f3==f2&&f2==f1&&f1==0){
					  JOptionPane.showMessageDialog(jd,"Bandpass values can not be all zero");
					  return;
				  }


			  }catch(Exception ie){
				  // Any number that fails to parse in the AGC or band-pass fields lands here with
				  // one general message.
				  JOptionPane.showMessageDialog(jd,"Parameter is not valid");
				  return;
			  }
			  
			  //FXCADZOW values	
				if(trims.isSelected()){
			    // FXCADZOW and smoothing values are checked and stored only when trim statics is
			    // on; otherwise their earlier values stay.
			    try {
			      // Frequencies must be positive and non-decreasing; equal neighbours pass even
			      // though the messages say "larger".
			      float shift = Float.parseFloat(sfreq1.getText());
			      if(shift <= 0) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency must be larger"+
			      		  " than zero", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
						float freq = Float.parseFloat(sfreq2.getText());
			      if(freq <= 0) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency 2 must be larger"+
			      		  " than zero", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
			      if(freq < shift) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency 2 must be larger"+
			      		  " than Frequency 1", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
			      
						shift = Float.parseFloat(sfreq3.getText());
			      if(shift <= 0) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency 3 must be larger"+
			      		  " than zero", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
			      if(shift < freq) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency 3 must be larger"+
			      		  " than Frequency 2", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
			      
						freq = Float.parseFloat(sfreq4.getText());
			      if(freq <= 0) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency 4 must be larger"+
			      		  " than zero", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
			      if(freq < shift) {
			        JOptionPane.showMessageDialog(getParent(), "Frequency 4 must be larger"+
			      		  " than Frequency 3", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
			      
					} catch(NumberFormatException ne) {
			      JOptionPane.showMessageDialog(getParent(), "Frequency must be a number",
			           "Error", JOptionPane.ERROR_MESSAGE);
			      return;
			    }
			    
			    try {
			      float shift = Float.parseFloat(eigen.getText());
			      if(shift <= 0) {
			        JOptionPane.showMessageDialog(getParent(), "Number of Eigenimages must be"+
			      		  " larger than zero", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
						// The trace count is parsed as a float and must be at least 2, so "1.5" is
						// rejected and "2.5" is accepted.
						shift = Float.parseFloat(numTraces.getText());
			      if(shift < 2) {
			        JOptionPane.showMessageDialog(getParent(), "Smoothing value must be larger"+
			      		  " than one", "Error", JOptionPane.ERROR_MESSAGE);
			        return;
			      }
					} catch(NumberFormatException ne) {
			      JOptionPane.showMessageDialog(getParent(), "Number of Eigenimages must be "+
			      		"a number", "Error", JOptionPane.ERROR_MESSAGE);
			      return;
			    }
			    // The four frequencies are stored space-separated, the form that load(), setting()
			    // and the FXCADZOW run read.
			    fxFreq=sfreq1.getText()+" "+sfreq2.getText()+" "+sfreq3.getText()+" "+sfreq4.getText();
			    eigenValue=eigen.getText();
			    smoothValue=numTraces.getText();
			    smoothSelected=smooth.isSelected();
				}
				
				// These settings feed checkParameter's comparison, so changing band-pass or AGC
				// here marks gathers for rebuilding on the next Apply and blocks a Restart.
				fxcadzowOption=fxcadzow.isSelected();
				bphz=bp1Field.getText()+" "+bp2Field.getText()+" "+bp3Field.getText()+
						" "+bp4Field.getText();
				agcms=agcField.getText();
				bpSelected=bandpass.isSelected();
				agcSelected=agc.isSelected();
				saveFiles=outputit.isSelected();
				reuseGather=reuse.isSelected();
				  jd.setVisible(false);
				  jd.dispose();
		  }};
	  ap.getOkButton().addActionListener(ac);
	  
	  jd.getContentPane().add(ap, BorderLayout.SOUTH);
	  // Packing and centring on the main dialog happen before the modal display blocks.
	  jd.pack();
	  jd.setLocationRelativeTo(this);	
	  jd.setVisible(true);
  }
  
  /**
   * show help 
   */
  private void help() {
    Frame frame = JOptionPane.getFrameForComponent(this);
    String osname = System.getProperty("os.name").toLowerCase();
    String file =Preferences.dirName+"/doc/STACKPOWER.pdf";

    // On a Windows OS name the manual opens through cmd start; elsewhere the configured PDF reader
    // command gets the quoted file path.
    if(osname.indexOf("window") >= 0) {
      String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
      try{
        Runtime rt = Runtime.getRuntime();
        rt.exec(comm);
      } catch(Exception ex) {
        JOptionPane.showMessageDialog(frame, file + " can "
        + "not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
      }
    } else {
      TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
      String command = config.getProperty("PDFReader") + " " + shellQuote(file);
      try{
      	FileNameManager.openHelpFile(command);
      } catch(Throwable ex) {
        JOptionPane.showMessageDialog(frame, file + " can "
        + "not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
      }
    }
  }
  
  /**
   * write recovery file, which is used to restore the stopped job
   * @param step the step number
   */
  private void writeRecoveryFile(int step){
		// The file is rewritten on every call, so its contents always show the latest step
		// reached.
		String sts=outputStaticsPanel.getFileName();
		String spf=FileNameManager.getFileName(sts, ".sp");
	
	  try {
	    FileOutputStream stream = new FileOutputStream(spf);
	    PrintWriter writer = new PrintWriter(stream);
	    //write the recovery file
	    writer.println("#StackPower Recovery File");
  		// The file holds a header and then exactly step lines: step 3 writes the first three
  		// labels, and step 7 writes five labels followed by "Iteration0" and "Iteration1".
  		if(step<recovery.length)
  			for(int i=0; i<step; i++)
  				writer.println(recovery[i]);
  		else{
  			// For step 6 and above, the first five labels are written in full and the last label
  			// repeats with a counter that starts at 0.
  			for(int i=0; i<recovery.length-1; i++)
  				writer.println(recovery[i]);
  			for(int i=recovery.length-1; i<step; i++)
  				writer.println(recovery[recovery.length-1]+Integer.toString((i+1)-recovery.length));
  		}
  		
	    writer.flush();
	    writer.close();
	    stream.close();
	  }catch(Exception e){
	  }
  }
  
  /**
   * remove recovery file
   */
  private void removeRecoveryFile(){
		String sts=outputStaticsPanel.getFileName();
		String spf=FileNameManager.getFileName(sts, ".sp");
		// Without this file restart() reports that no job is left.
		new File(spf).delete();
  }
  
  /**
   * quote a single argument for a sh script line
   */
  private static String shellQuote(String s){
    // Wraps the value in single quotes and turns each embedded quote into the sequence that
    // closes, escapes and reopens, so "it's" becomes 'it'\''s'; a null argument becomes the text
    // 'null'.
    return "'"+String.valueOf(s).replace("'", "'\\''")+"'";
  }
}
