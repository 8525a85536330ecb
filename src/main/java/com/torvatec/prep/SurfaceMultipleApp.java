/*
 * Builds a dialog that reads an input SEGY file and writes an output SEGY file whose trace samples
 * hold predicted surface multiples. The output starts as a copy of the input with every sample
 * zeroed. Each trace's shot and receiver IDs are indexed and sorted into receiver gathers ordered
 * by shot X, and into shot gathers ordered by receiver ID. Each shot is then paired with the
 * receiver at the same X. For every trace, traces through intermediate stations are convolved and
 * stacked, the stack is scaled to the trace's RMS, and the result is written at the trace's
 * original position. The Apply button runs this on a worker thread that polls the volatile isRun
 * flag, which Close/Cancel clears.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGY_Display;
import com.torvatec.util.ByteUtil;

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
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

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

/**
 * Multiple suppression using surface related multiple elimination (SRME)
 */


public class SurfaceMultipleApp extends JDialog implements
		FilePanel.BrowseButtonListener, SEGYHeaderMapDialog.Listener {
	
	/**
	 * Owner frame, used as the parent for the header-map dialog, file dialogs and the SEGY
	 * display.
	 */
	private Frame frame;
	
	private FilePanel inputFilePanel;
	private FilePanel outputFilePanel;
	/**
	 * Input file name; set by the browse callback, by apply() from the input panel, and by load().
	 */
	private String segyFileName;
	/**
	 * Header-map file returned by SEGYHeaderMapDialog; apply() sets it to null when the checkbox
	 * is unticked.
	 */
	private String mapFileName;
	private JCheckBox userSegyMapRBtn;
	private JTextField minOffsetTextField;
	private JTextField maxOffsetTextField;
	
	private JButton okButton;
	private JButton cancelButton;
	
	private StatusBar statusBar;
	/**
	 * True while RunTask is working; each processing stage checks it so that cancel() can stop the
	 * run.
	 */
	private volatile boolean isRun;
	
	/**
	 * Shot and receiver records keyed by their header ID, built by scanSegyFile and cleared after
	 * each run.
	 */
	private HashMap <Integer, DATA> shotV=null;
	private HashMap <Integer, DATA> receiverV=null;
	
	/**
	 * Trace arrays indexed by position: after sorting, shotID/receiverID/traceIndex are ordered by
	 * receiver and then by shot X, and traceIndex holds the trace's position in the file.
	 */
	private int[] shotID;
	private int[] receiverID;
	private int[] traceIndex;
	/**
	 * Copies of the trace arrays kept in file order and then sorted by receiver ID within each
	 * shot range, so a shot's trace to a given receiver can be found by binary search.
	 */
	private int[] shotID2;
	private int[] receiverID2;
	private int[] traceIndex2;

	/**
	 * Samples per trace, sample bytes (4 per sample) and full trace bytes (240-byte header plus
	 * samples).
	 */
	private int nSample;
	private int nDataByte;
	private int nTraceByte;
	private int totalNumberOfTraces;
	/**
	 * Longest ID run found by scanTraceIndex over both receivers and shots; sizes the shotX
	 * scratch array.
	 */
	private int max;
	/**
	 * Number of output traces actually written in the last run, shown in the completion message.
	 */
	private int ntrace;
	
	/**
	 * Creates a non-modal dialog, builds the menu and the form, sends window closing through
	 * cancel() so that a running job asks for confirmation, then packs and shows the dialog.
	 */
	public SurfaceMultipleApp(Frame frame) {
		super(frame, false);
		
		this.setTitle("Surface Multiple Suppression");
		this.frame=frame;
		
		addMenu();
		addPanel();
		
		WindowListener windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		};
		this.addWindowListener(windowListener);
		
		this.pack();
		WindowUtil.show(frame, this);
	}
	
	private void addMenu() {
		JMenuBar mb=new JMenuBar();
		this.setJMenuBar(mb);
		
		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		
		JMenuItem loadItem=new JMenuItem("Load Parameters");
		fileMenu.add(loadItem);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		loadItem.addActionListener(listener);
		
		JMenuItem saveItem=new JMenuItem("Save Parameters");
		fileMenu.add(saveItem);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		};
		saveItem.addActionListener(listener);
		
		fileMenu.addSeparator();
		
		JMenuItem displayMenuItem = new JMenuItem("Display SEGY Traces");
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewSegyTrace();
			}
		};
		displayMenuItem.addActionListener(listener);
		fileMenu.add(displayMenuItem);
		
		fileMenu.addSeparator();
		
		JMenuItem exitItem=new JMenuItem("Close");
		fileMenu.add(exitItem);
		listener =new ActionListener() {
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		};
		exitItem.addActionListener(listener);
		
	}
	
	/**
	 * Lays out one column of rows: input file, header-map checkbox, offset range, output file,
	 * buttons and status bar, with the row counter advancing one cell per component.
	 */
	private void addPanel() {		
		// setup contentPane with gridbag layout
		Container contentPane = getContentPane(); 
	    GridBagLayout contentLayout = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    contentPane.setLayout(contentLayout);
	    int row=0;
	    
	    // setup input file panel
	    inputFilePanel=new FilePanel("Input SEGY File Name:",
				"Input SEGY File Name", 0, true, "*.sgy");
		// Button id 1 is the input panel's id, which BrowseButton checks before storing the chosen
		// name.
		inputFilePanel.addBrowseButtonListener(this, 1);
		inputFilePanel.setColumns(48);
		
		c.gridx = 0; c.gridy = row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		contentLayout.setConstraints(inputFilePanel, c);
		contentPane.add(inputFilePanel);
		
		// setup header map checkbox 
		userSegyMapRBtn=new JCheckBox("Use SEGY Header Map");
		// Ticking the box opens the header-map dialog right away; unticking it does nothing here.
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,0);
		contentLayout.setConstraints(userSegyMapRBtn, c);
		contentPane.add(userSegyMapRBtn);
		ActionListener headerMapListener=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSegyMap();
			}
		};
		userSegyMapRBtn.addActionListener(headerMapListener);
		
		// setup offset panel
		JPanel panel =new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,0);
		contentLayout.setConstraints(panel, c);
		contentPane.add(panel);
		JLabel label=new JLabel("Offset Range *:");
		panel.add(label);
		label=new JLabel("    Min");
		minOffsetTextField=new JTextField();
		minOffsetTextField.setColumns(6);
		panel.add(label);
		panel.add(minOffsetTextField);
		
		label=new JLabel("        Max");
		maxOffsetTextField=new JTextField();
		maxOffsetTextField.setColumns(6);
		panel.add(label);
		panel.add(maxOffsetTextField);
		
		// setup output file panel
		outputFilePanel=new FilePanel("Output SEGY File Name:",
				"Output SEGY File Name", 1, true, "*.sgy");
		outputFilePanel.setColumns(48);
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		contentLayout.setConstraints(outputFilePanel, c);
		contentPane.add(outputFilePanel);
		
		// setup action panel
		ActionPanel action=new ActionPanel();
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(20,10,10,10);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);	
		
		// okButton and cancelButton are assigned inside the ActionPanel constructor, so these
		// listeners can only be attached after ActionPanel is created above.
		ActionListener apply = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null save name means run the job; save() passes a file name so that apply()
				// only validates and writes parameters.
				apply(null);
			}
		};
		okButton.addActionListener(apply);
		
		ActionListener cancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		cancelButton.addActionListener(cancel);
		
		// setup status bar
		statusBar=new StatusBar();
		c.gridx = 0; c.gridy = ++row;
		c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		contentLayout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
	}
	
	/**
	 * Callback from the input FilePanel; only id 1 updates segyFileName.
	 */
	public void BrowseButton(String fileName, int buttonId) {
		if(buttonId==1) {
			segyFileName=fileName;
		}
	}
	
	/**
	 * Opens SEGYHeaderMapDialog for the current input file; the dialog reports back through
	 * setSEGYMapFileName or cancelSEGYMap on this listener.
	 */
	private void setSegyMap() {
		if(!userSegyMapRBtn.isSelected()) return;
		SEGYHeaderMapDialog dialog =new SEGYHeaderMapDialog(frame, segyFileName, 
				mapFileName, 11);
		dialog.AddDocListener(this);
		dialog.setFileField(segyFileName);
		dialog.pack();
		WindowUtil.show(this, dialog, 0, 0);
	}
	
	public void setSEGYMapFileName(String name){
		mapFileName=name;
	}
	
	//Not used! the mapFileName is set by setSEGYMapFileName()
	public void setSEGYMap(SEGYHeaderMap map) {
			
	}
	
	/**
	 * The map dialog was cancelled, so the checkbox is cleared to match the missing map.
	 */
	public void cancelSEGYMap() {
		userSegyMapRBtn.setSelected(false);
	}
	
	/**
	 * Shows a chosen SEGY file in SEGY_Display on its own thread so that this dialog stays
	 * responsive.
	 */
	private void viewSegyTrace() {
		TomoFileDialog fileDialog=new TomoFileDialog(frame, "Open SEGY file", FileDialog.LOAD, "*.sgy");
		String name = fileDialog.getFileName();
		if (name == null || name.length() == 0) return;
		
		SEGY_Display display=new SEGY_Display(frame, name);
		
		Thread run=new Thread(display);
		run.start();
	}
	
	/**
	 * Validates the form and then either writes parameters to saveFileName or saves them next to
	 * the output and starts the run.
	 */
	private void apply(String saveFileName) {
		segyFileName = inputFilePanel.getFileName();
		String outFileName=outputFilePanel.getFileName();
		
		if(segyFileName==null) {
			JOptionPane.showMessageDialog(this,
					"Input SEGY File Name is not valid", 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(outFileName==null) {
			JOptionPane.showMessageDialog(this,
					"Output SEGY File Name is not valid", 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Names are compared ignoring case, so "A.sgy" and "a.sgy" are rejected as the same file.
		if(segyFileName.compareToIgnoreCase(outFileName)==0) {
			JOptionPane.showMessageDialog(this,
					"Input and Output SEGY File Name cannot be same", 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(!userSegyMapRBtn.isSelected()) mapFileName=null;
		
		// Blank offset fields stay 0; both blank gives 0..0, which run_Traces treats as no offset
		// limit because maxOffset is not positive.
		float minOffset=0, maxOffset=0;
		try {
			String text=minOffsetTextField.getText();
			if(text !=null && text.trim().length()>0) minOffset = Float.parseFloat (text);
			text=maxOffsetTextField.getText();
			if(text !=null && text.trim().length()>0) maxOffset = Float.parseFloat (text);
		} catch(Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Input offset data is not valid\n"+ex.getMessage(), 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// Example: min 500, max 200 is rejected, and min -1 is rejected; min 0 with max 0 passes.
		if(minOffset<0. || maxOffset<minOffset){
			JOptionPane.showMessageDialog(this,
					"Offset is not valid\n", 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if(saveFileName!=null) {
			save(saveFileName,segyFileName, outFileName, mapFileName, 
					minOffset, maxOffset);
			return;
		}
		
		// Parameters are always stored beside the output with an "_srme.parm" name before
		// processing starts.
		String  parmFileName = FileNameManager.getFileName(outFileName, "_srme.parm");		
		String err=save(parmFileName, segyFileName, outFileName, mapFileName,
				       minOffset, maxOffset);
		if(err!=null){
			JOptionPane.showMessageDialog(this,
					"Error to save parameters\n"+err, 
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		File file=new File(outFileName);
		// RandomAccessFile in "rw" mode does not truncate an existing file, so the old output is
		// removed to keep no leftover bytes past the new length.
		if(file.exists()) file.delete();
		
		RunTask task=new RunTask(segyFileName, outFileName, mapFileName,
				minOffset, maxOffset);
		task.start();
		
	}
	
	/**
	 * While a job runs, a confirmed cancel only clears isRun and the worker stops at its next
	 * check; otherwise the dialog is hidden and disposed.
	 */
	private void cancel() {
		if(isRun) {
			int reply=JOptionPane.showConfirmDialog(this, 
					"Cancel running process?",
					"Confirm",
					JOptionPane.YES_NO_OPTION );
			if(reply!=JOptionPane.YES_OPTION) return;
			
			isRun=false;
			return;
		}
		
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * Holds the Apply and Close buttons side by side; a 1000 ms multi-click threshold ignores
	 * quick repeat clicks.
	 */
	private class ActionPanel extends JPanel
	{
		public ActionPanel(){
			GridBagLayout layout = new GridBagLayout();
		    GridBagConstraints c = new GridBagConstraints();
		    this.setLayout(layout);
		    
		    okButton =new JButton("Apply");
		    okButton.setMultiClickThreshhold(1000);
		    int col = 0;
		    c.gridx = col++; c.gridy = 0;
		    c.weightx = 0.0; c.weighty = 0.0;
		    c.fill = GridBagConstraints.NONE;
		    c.anchor = GridBagConstraints.EAST;
		    c.insets = new Insets(0,0,0,0);
		    layout.setConstraints(okButton, c);
		    this.add(okButton);
		    
		    cancelButton =new JButton("Close");
		    cancelButton.setMultiClickThreshhold(1000);
		    c.gridx = col++; c.gridy = 0;
		    c.weightx = 0.0; c.weighty = 0.0;
		    c.fill = GridBagConstraints.NONE;
		    c.anchor = GridBagConstraints.WEST;
		    c.insets = new Insets(0,0,0,0);
		    layout.setConstraints(cancelButton, c);
		    this.add(cancelButton);
		}
	}
	
	/**
	 * Writes five key=value lines readable by load(fileName); a null map name is written as
	 * "null". Returns null on success or the exception message on failure.
	 */
	private String save(String fileName, String inFileName, String outFileName,
                       String mapFileName, float minOffset, float maxOffset) {
    	try {
    		
			FileOutputStream stream=new FileOutputStream(fileName);
			PrintWriter writer= new PrintWriter(stream);
			writer.println("in_segy="+inFileName);
			writer.println("out_segy="+outFileName);
			writer.println("segy_map="+mapFileName);
			writer.println("min_offset="+minOffset);
			writer.println("max_offset="+maxOffset);
			
			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
			return null;
		} catch(Exception e) {
			e.printStackTrace();
			return e.getMessage();
		}
    }
	
	/**
	 * Reads key=value lines and fills the form; keys match ignoring case and unknown keys are
	 * skipped. Returns false for a null or missing file or on any exception, and a line that has a
	 * key but no value throws on the second nextToken, which ends parsing with false.
	 */
	private boolean load(String fileName) {
		if(fileName==null) return false;
		
		File file=new File(fileName);
		if(!file.exists()) return false;
		
		BufferedReader reader=null;
		try {
    		reader=new BufferedReader(new FileReader(fileName));
    		String line=null;
    		
    		while( (line=reader.readLine())!=null) {
    			StringTokenizer tokenizer = new StringTokenizer(line,"=");
    			
    			if(tokenizer.countTokens()==0) continue;
    			
    			String name=tokenizer.nextToken().trim();
    			String data=tokenizer.nextToken().trim();
    			
    			// A literal "null" value, as written by save(), clears the related field.
    			if(data.compareToIgnoreCase("null")==0) data=null; 
    			
    			if(name.compareToIgnoreCase("in_segy")==0) {
    				if(data!=null) {
    					// The stored input name is passed through FileNameManager.getRightFileName
    					// together with the parameter file name before use.
    					data = FileNameManager.getRightFileName(fileName, data);
    					inputFilePanel.setFileName(data);
    					segyFileName=data;
    				} else {
    					inputFilePanel.setFileName("");
    					segyFileName=null;	
    				}
    				
    			} else if(name.compareToIgnoreCase("out_segy")==0) {
    				if(data!=null) {
    					outputFilePanel.setFileName(data);
    				} else {
    					outputFilePanel.setFileName("");
    				}
    				
    			} else if(name.compareToIgnoreCase("segy_map")==0) {
    				if(data!=null) {
    					userSegyMapRBtn.setSelected(true);
    					mapFileName=data;
    				} else {
    					userSegyMapRBtn.setSelected(false);
    				}
    				
    			} else if(name.compareToIgnoreCase("min_offset")==0) {
    				// Offsets of 0.1 or less are shown as blank, which apply() reads back as 0.
    				float offset=Float.parseFloat(data);
    				if(offset>.1f) {
    					minOffsetTextField.setText(data);
    				} else {
    					minOffsetTextField.setText("");
    				}
    				
    			} else if(name.compareToIgnoreCase("max_offset")==0) {
    				float offset=Float.parseFloat(data);
    				if(offset>.1f) {
    					maxOffsetTextField.setText(data);
    				} else {
    					maxOffsetTextField.setText("");
    				}   				
    			}
    		}
    		
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try { if(reader!=null) reader.close(); } catch(Exception e) {}
		}   	
	}
	
	/**
	 * Asks for a "*_srme.parm" file and loads it; a cancelled dialog returns null and nothing
	 * changes.
	 */
	private void load() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		TomoFileDialog fileDialog=new TomoFileDialog(frame, "Load Parameter File",FileDialog.LOAD, "*_srme.parm");
		String fileName = fileDialog.getFileName();
		if(fileName==null) return;
		
		load(fileName);
	}
	
	/**
	 * Routes through apply() so that the form is validated before the parameters are saved.
	 */
	private void save() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		TomoFileDialog fileDialog=new TomoFileDialog(frame, "Save Parameter File",FileDialog.SAVE, "*_srme.parm");
		String fileName = fileDialog.getFileName();
		if(fileName==null) return;
		
		apply(fileName);
	}


	/**
	 * Worker thread for one run: it marks the dialog busy, swaps Close to Cancel, runs runTask,
	 * then releases the large arrays and restores the buttons and status bar.
	 */
	private class RunTask extends Thread {
		String inSegyFileName;
		String outSegyFileName;
		String mapFileName;
		float  minOffset;
		float  maxOffset;
		
		public RunTask(String inSegyFileName, String outSegyFileName,
				String mapFileName, float minOffset, float maxOffset) {
			this.inSegyFileName=inSegyFileName;
			this.outSegyFileName=outSegyFileName;
			this.mapFileName=mapFileName;
			this.minOffset=minOffset;
			this.maxOffset=maxOffset;
		}
		
		public void run() {
			isRun=true;
			okButton.setEnabled(false);
			cancelButton.setText("Cancel");
			
			runTask(inSegyFileName, outSegyFileName, mapFileName,minOffset,maxOffset);
			
			shotV=null;
			receiverV=null;
			shotID=null;
			receiverID=null;
			traceIndex=null;
			shotID2=null;
			receiverID2=null;
			traceIndex2=null;			
			System.gc();	
			
			isRun=false;
			okButton.setEnabled(true);
			cancelButton.setText("Close");
			statusBar.setText(" ");
			statusBar.setProgressValue(0);
		}
	}
	
	/**
	 * Runs the stages in a fixed order, because each stage depends on the one before: scan and
	 * index traces, sort by receiver, find ID ranges, sort within gathers, pair shots with
	 * receivers, then compute and write traces. isRun is checked between stages.
	 */
	private void runTask(String inSegyFileName, String outSegyFileName, 
			String mapFileName, float minOffset, float maxOffset) {
		
		try {
			statusBar.setText("Wait, scanning SEGY...");
			statusBar.setProgressValue(0);
			scanSegyFile(inSegyFileName, mapFileName, outSegyFileName);
	
			if(!isRun) return;
			statusBar.setText("Wait, sorting receivers...");
			statusBar.setProgressValue(0);
			// Sorts all traces by receiver ID, moving shot ID and file trace index with each key,
			// so that each receiver's traces become one contiguous range.
			quicksortData(receiverID, shotID, traceIndex, 0, totalNumberOfTraces-1);
	
			if(!isRun) return;
			statusBar.setText("Wait, scanning index...");
			statusBar.setProgressValue(0);
			// scanTraceIndex only raises max, so it is reset before both scans.
			max=0;
			scanTraceIndex(receiverID, receiverV);
			// shotID2 is still in file order, so a shot's range is a run of consecutive traces in
			// the file; a later run of the same ID overwrites the earlier range.
			scanTraceIndex(shotID2, shotV);
	
			if(!isRun) return;
			statusBar.setText("Wait, sorting shots...");
			statusBar.setProgressValue(0);
			quicksortData();
			quicksortData2();
	
			if(!isRun) return;
			statusBar.setText("Wait, mapping shot-receiver...");
			statusBar.setProgressValue(0);
			mapShotReceiver();
	
			if(!isRun) return;
			run_Traces(inSegyFileName, outSegyFileName, minOffset, maxOffset);
	
			if(!isRun) return;
			
			statusBar.setText("  ");
			statusBar.setProgressValue(0);
			JOptionPane.showMessageDialog(this,
					"Surface Multiple Suppression has been completed.\n"+
					"Processed  traces:  "+ntrace+" of "+this.totalNumberOfTraces, 
					"Info",
					JOptionPane.INFORMATION_MESSAGE);
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Error to run Surface Multiple Suppression.\n"+
					e.getMessage(), 
					"Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}	
	
	/**
	 * Builds the trace index arrays and shot/receiver records and writes the output file: the
	 * 3600-byte file header followed by every trace with its header kept and its samples zeroed.
	 * Traces are read in batches of up to 2000.
	 */
	private void scanSegyFile(String inSegyFileName, String mapFileName, String outSegyFileName) 
	throws Exception {
		RandomAccessFile  segyFile=new RandomAccessFile (inSegyFileName, "r");
		RandomAccessFile outSegyFile=null;
		try {
		outSegyFile=new RandomAccessFile (outSegyFileName, "rw");

		SEGYHeaderMap segyMap=null;
		if(mapFileName==null) {
			segyMap=new SEGYHeaderMap();
		} else {
			segyMap=new SEGYHeaderMap(mapFileName);
		}

		// number of samples from the first trace header, then total number of traces
		segyFile.seek(3600+114);
		nSample = segyFile.readUnsignedShort();
		nDataByte=nSample*4;
		nTraceByte = 240 + nDataByte;
		long length=segyFile.length();
		totalNumberOfTraces=(int)((length-3600L)/nTraceByte);

		int numberOfTracesPerBatch=2000;

		if(numberOfTracesPerBatch>totalNumberOfTraces) 
			numberOfTracesPerBatch=totalNumberOfTraces;

		// The buffer is at least 3600 bytes because it is also used to copy the file header.
		int bufferSize=Math.max(3600, numberOfTracesPerBatch*nTraceByte);
		byte[] segyBuffer=new byte[bufferSize];

		//create shotID, receiverID and traceIndex
		shotV=new HashMap<Integer, DATA>();
		receiverV=new HashMap<Integer, DATA>();
		shotID=new int[totalNumberOfTraces];
		receiverID=new int[totalNumberOfTraces];
		traceIndex=new int[totalNumberOfTraces];
		shotID2=new int[totalNumberOfTraces];
		receiverID2=new int[totalNumberOfTraces];
		traceIndex2=new int[totalNumberOfTraces];

		// Sentinel ID so that the first trace always starts a new shot record.
		int currentID=-9999;

		// read loc scaler
		segyFile.seek(3600L);
		segyFile.read(segyBuffer, 0, 240);
		// Coordinate scaler from the first trace only, applied to all X values: 0 becomes 1, -100
		// becomes a multiplier of 0.01, and 10 multiplies by 10.
		float locScaler = (float) ByteUtil.getShort(segyBuffer, segyMap.coordinateScaler);
		if(locScaler==0f) {
			locScaler=1f;
		} else if(locScaler<0f) {
			locScaler= -1/locScaler;
		}

		//read textual and binary header
		segyFile.seek(0L);
		segyFile.read(segyBuffer, 0, 3600);
		outSegyFile.write(segyBuffer, 0, 3600);

		int traceCount = 0;

		// After the header copy the file pointer sits at byte 3600, so the first batch read starts
		// at trace 0; input and output stay byte-aligned.
		while(traceCount<totalNumberOfTraces) {
			double progress=(double)(traceCount+numberOfTracesPerBatch)/totalNumberOfTraces;
			statusBar.setProgressValue((int)(100*progress));
			
			if(!isRun) {
				return;
			} 

			// The final batch may read fewer bytes; only size bytes are written to the output.
			int size =segyFile.read(segyBuffer, 0, bufferSize);

			int bufferIndex = numberOfTracesPerBatch;
			if (totalNumberOfTraces - traceCount < numberOfTracesPerBatch) {
				bufferIndex = totalNumberOfTraces - traceCount;
			}
			for(int it=0; it<bufferIndex; it++) {                
				int traceStart = it*nTraceByte;
				int sID = ByteUtil.getInt(segyBuffer, traceStart+ segyMap.sourceID);
				// A new shot record is created whenever the source ID differs from the previous
				// trace's, so a shot ID that reappears later replaces its record with the X of the
				// later trace.
				if(sID!=currentID) {
					float sx = locScaler*ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
					shotV.put(sID, new DATA(sID, sx));
					currentID=sID;
				}
				
				int rID=ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverID);
				// Receivers keep the X of the first trace that names them.
				if(!receiverV.containsKey(rID)) {
					float rx =locScaler*ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
					receiverV.put(rID, new DATA(rID, rx));
				}

				shotID[traceCount]=sID;
				receiverID[traceCount]=rID;
				traceIndex[traceCount]=traceCount;
				shotID2[traceCount]=sID;
				receiverID2[traceCount]=rID;
				traceIndex2[traceCount]=traceCount;

				// zeros out data
				for(int ip=0; ip<nDataByte; ip++) segyBuffer[traceStart+240+ip]=0;
				
				traceCount++;
			}
			
			outSegyFile.write(segyBuffer, 0, size);
		}
		segyBuffer=null;
		segyMap=null;
		System.gc();
		} finally {
			segyFile.close();
			if(outSegyFile!=null) outSegyFile.close();
		}
	}  

	/**
	 * Hoare-style quicksort of keys[lo..hi] on the middle pivot; each swap is mirrored in values
	 * and indexes when they are not null, keeping the three arrays aligned per trace.
	 */
	private void quicksortData(int[] keys, int[] values, 
			int[] indexes, int lo, int hi) {
		int i=lo, j=hi;
		
		int x=keys[(lo+hi)/2];
		
		do{
			while(keys[i]<x) i++;
			while(keys[j]>x) j--;
		
			if (i<=j) {
				int tmp =keys[i];
				keys[i]=keys[j];
				keys[j]=tmp;
				
				if(values!=null) {
					tmp=values[i];
					values[i]=values[j];
					values[j]=tmp;
				}
				if(indexes!=null) {
					tmp=indexes[i];
					indexes[i]=indexes[j];
					indexes[j]=tmp;				
				}				
				i++;
				j--;
			}
		} while(i<=j);
		
		if(lo<j) quicksortData(keys,  values, indexes, lo,j);
		if(i<hi) quicksortData(keys,  values, indexes, i, hi);
	}
	
	/**
	 * Same quicksort, but keys are local (0-based) and the mirrored arrays are indexed at i+start,
	 * so a slice of a larger array is sorted by a scratch key array.
	 */
	private void quicksortData(float[] keys, int[] values, 
			int[] indexes, int lo, int hi, int start) {
		int i=lo, j=hi;
		
		float x=keys[(lo+hi)/2];
		
		do{
			while(keys[i]<x) i++;
			while(keys[j]>x) j--;
			
			if (i<=j) {
				float tmpf =keys[i];
				keys[i]=keys[j];
				keys[j]=tmpf;
				
				int tmp;
				if(values!=null) {
					tmp=values[i+start];
					values[i+start]=values[j+start];
					values[j+start]=tmp;
				}
				if(indexes!=null) {
					tmp=indexes[i+start];
					indexes[i+start]=indexes[j+start];
					indexes[j+start]=tmp;				
				}			
				i++;
				j--;
			}
		} while(i<=j);
		
		if(lo<j) quicksortData(keys,  values, indexes, lo,j, start);
		if(i<hi) quicksortData(keys,  values, indexes, i, hi, start);
	}
	
	// sort by shot X coordinate for each receiver, needed for finding shot having the
	// same X coordinate as the one of receiver
	private void quicksortData(){
		
		// max bounds every receiver range length, so one scratch array serves all receivers.
		float[] shotX = new float [max];
		
		int nr=receiverV.size();
		// Progress is updated about once per 1% of receivers; nstep is at least 1.
		int nstep = nr/100 + 1;
		int istep =0;
	
		
		Iterator<DATA> iterator =receiverV.values().iterator();
		for(int i=0; i<nr; i++) {
			if(istep==nstep) {
				double progress=(double)(i+1)/nr;
				statusBar.setProgressValue((int)(100*progress));
				istep=0;
			}
			istep++;
		
			DATA r=iterator.next();
		
			for(int j=r.start; j<=r.end; j++) {
				int sid=shotID[j];
				DATA s=shotV.get(sid);
				shotX[j-r.start]=s.x;
			}

			int ns=r.end-r.start+1;
			// Reorders shotID and traceIndex inside this receiver's range by shot X; run_Traces
			// relies on this order to walk from a shot toward the receiver.
			quicksortData (shotX, shotID, traceIndex, 0, ns-1, r.start);
		}
	}

	// sort receivers for each shot, needed for each station the receiver can 
	// find correspondent shot and trace index from the one having the same X 
	// coordinate
	private void quicksortData2(){
	
		int ns=shotV.size();
		int nstep = ns/100 + 1;
		int istep =0;
	
		
		Iterator<DATA> iterator =shotV.values().iterator();
		for(int i=0; i<ns; i++) {
			if(istep==nstep) {
				double progress=(double)(i+1)/ns;
				statusBar.setProgressValue((int)(100*progress));
				istep=0;
			}
			istep++;
			
			DATA s=iterator.next();
			// Sorting receiverID2 ascending within each shot range is what allows quicksearch to
			// find the trace from that shot to a given receiver.
			quicksortData(receiverID2, traceIndex2, null, s.start, s.end);
		}		
	}
	
	/**
	 * Quicksort of DATA records by x, used to order receivers for the coordinate search.
	 */
	private void quicksortData(DATA[] items, int lo, int hi) {
		int i=lo, j=hi;
		
		float x=items[(lo+hi)/2].x;
		
		do{
			while(items[i].x<x) i++;
			while(items[j].x>x) j--;
		
			if(i<=j) {
				DATA ai=items[i];
				DATA aj=items[j];
				items[j]=ai;
				items[i]=aj;
				i++;
				j--;
			}
		} while(i<=j);
		if(lo<j) quicksortData(items, lo, j);
		if(i<hi) quicksortData(items, i, hi);
	}
	
	/**
	 * Walks ids, which must group equal IDs together, and stores each group's first and last
	 * position into its DATA record as start/end (inclusive). Example: ids {4,4,7} gives 4→0..1
	 * and 7→2..2, and max becomes at least 2.
	 */
	private void scanTraceIndex(int[] ids, HashMap<Integer, DATA> map) {
		//scan
		int currentID=ids[0];
		int start=0;
		
		int nstep = totalNumberOfTraces/100 +1;
		int istep =0;
		
		for(int i=0; i<totalNumberOfTraces; i++) {
			if(istep==nstep) {
				double progress=(double)(i+1)/totalNumberOfTraces;
				statusBar.setProgressValue((int)(100*progress));
				istep=0;
			}
			istep++;

			if(currentID!=ids[i]) {
				DATA r=map.get(currentID);
				r.start=start;
				r.end=i-1;
				if(max<(r.end-r.start+1)) max=r.end-r.start+1;
				start=i;
				currentID=ids[i];
			}
		}
		
		// last one
		DATA r=map.get(currentID);
		r.start=start;
		r.end=totalNumberOfTraces-1;
		if(max<(r.end-r.start+1)) max=r.end-r.start+1;
	}
	
	/**
	 * Binary search for key in the ascending range ids[lo..hi]; returns a matching position or -1.
	 */
	private int quicksearch(int key, int[] ids, int lo, int hi) {	
		int left=lo, right=hi;
		
		while(right>=left) {
			int middle=(right+left)/2;
			if(key ==ids[middle])
				return middle;
			else if(key<ids[middle])
				right=middle-1;
			else
				left=middle+1;
		}
		
		return -1; // can't find key
	}
	
	/**
	 * Binary search over items sorted by x; an item within 1 unit of key counts as a match.
	 * Returns its position or -1.
	 */
	private int quicksearch(float key, DATA[] items) {	
		int left=0, right=items.length-1;
		
		while(right>=left) {
			int middle=(right+left)/2;
			if(Math.abs(key-items[middle].x)<1.f)
				return middle;
			else if(key<items[middle].x)
				right=middle-1;
			else
				left=middle+1;
		}
		
		return -1; // can't find key
	}
	
	/**
	 * For each shot, finds a receiver whose X lies within 1 unit of the shot X and stores that
	 * receiver's ID in id2, or -9999 if none is found. The progress counter spans both loops
	 * against nr+ns.
	 */
	private void mapShotReceiver() {
		int ns=shotV.size();
		int nr=receiverV.size();
		
		DATA[] receivers=new DATA[nr];
		
		Iterator<DATA> iterator =receiverV.values().iterator();
		
		int nstep = (ns+nr)/100 + 1;
		int istep=0;
		// transfer to array
		for(int i=0; i<nr; i++) {
			if(istep==nstep) {
				double progress=(double)(i+1)/(nr+ns);
				statusBar.setProgressValue((int)(100*progress));
				istep=0;
			}
			istep++;
			
			DATA r=iterator.next();
			receivers[i]=r;
		}
		
		// sort receivers by X coordinate
		quicksortData(receivers, 0,nr-1);
		
		// map shot to receiver
		iterator = shotV.values().iterator();
		for(int i=0; i<ns; i++) {
			if(istep==nstep) {
				double progress=(double)(i+1+nr)/(nr+ns);
				statusBar.setProgressValue((int)(100*progress));
				istep=0;
			}
			istep++;
			
			DATA s=iterator.next();
			int index	= quicksearch(s.x, receivers);
			if(index!=-1) {
				s.id2=receivers[index].id;
			} else {
				s.id2=-9999;
			}
		}
		receivers=null;
	}
	
	/**
	 * Per-shot or per-receiver record: header ID, paired receiver ID (shots only), inclusive
	 * start/end of its range in the sorted arrays, and scaled X.
	 */
	private class DATA {
		int id;
		int id2; 
		int start;
		int end;
		float x;
	
		DATA(int id, float x) {
			this.id=id;
			this.x=x;
		}
	}
	
	/**
	 * Adds one term to the prediction for the trace from shot s to the receiver at rx.
	 * Intermediate shot k (at sx2) gives the trace from s2 to the receiver (traceCRG row); the
	 * trace from s to the receiver at s2's location is read from the file. The two are convolved
	 * and summed into stack. Returns 0 once sx2 reaches the receiver side (stop), 1 if no matching
	 * trace exists (skip), and 2 after stacking.
	 */
	private int stackTrace(RandomAccessFile  inSegyFile, 
			CorrelationAndConvolution cc,
			byte[] traceBuff, float[][] traceCRG, float[] stack, 
			float[] traceSK, DATA s, 
			int k, int start, float rx, int l1r2) throws Exception {

		int sid2=shotID[k];
		DATA s2=shotV.get(sid2);
		float sx2=s2.x;
		// l1r2 1 walks upward in X and stops at rx-0.1 or beyond; l1r2 2 walks downward and stops
		// at rx+0.1 or below. Only shots strictly between s and the receiver contribute.
		if((l1r2==1 && sx2>=(rx-0.1f)) || (l1r2==2 && sx2<=(rx+0.1f))) return 0;
		
		int rid2=s2.id2;
		if(rid2==-9999) return 1;  // not found
			
		
		int ii=quicksearch(rid2, receiverID2, s.start, s.end);
		if(ii==-1){return 1;}   // not found
			
		int it1=traceIndex2[ii];
		
		// Sample bytes of file trace it1 start after the file header and its trace header;
		// example: it1=2 with 4240-byte traces gives 3600+8480+240=12320.
		long pf1=3600L+(long)it1*nTraceByte+240;
		inSegyFile.seek(pf1);
		inSegyFile.read(traceBuff, 0, nDataByte);
		for(int j=0; j<nSample; j++) {
			int p=j*4;
			traceSK[j]=ByteUtil.getFloat(traceBuff, p);
		}
		float[] traceRK= traceCRG[k-start];
		cc.runConvolution(traceSK, nSample, traceRK, nSample);
		for(int j=0; j<nSample; j++) stack[j] += cc.output[j];
		
		return 2; // found stacked.
	}
	
	/**
	 * Largest number of traces in any receiver range; sizes the gather buffer traceCRG.
	 */
	private int getMaxShotPerReceiver() {
		int max=0;
		int nr=receiverV.size();
		
		Iterator<DATA> iterator =receiverV.values().iterator();
		for(int i=0; i<nr; i++) {
			DATA r=iterator.next();
			if(max<(r.end-r.start+1)) max=r.end-r.start+1;
		}		
		return max;
	}
	
	/**
	 * Loads every trace of receiver r into traceCRG in the range order (shot X ascending), so row
	 * k matches sorted position r.start+k.
	 */
	private void getTracesOfReceiver( RandomAccessFile inSegyFile, 
			byte[] traceBuff, float[][] traceCRG, DATA r) throws Exception {
		for(int i=r.start; i<=r.end; i++) {
			int k=i-r.start;
			int it=traceIndex[i];
			long pf=3600L+(long)it*nTraceByte+240;
			inSegyFile.seek(pf);
			inSegyFile.read(traceBuff, 0, nDataByte);
			for(int j=0; j<nSample; j++) {
				int p=j*4;
				traceCRG[k][j]=ByteUtil.getFloat(traceBuff, p);
			}
		}
	}
	
	/**
	 * Visits traces in receiver-then-shot-X order, builds each prediction from shots between the
	 * trace's shot and its receiver, scales it and writes it over the zeroed samples at the
	 * trace's file position. Skipped traces keep zero samples.
	 */
	private void run_Traces(String inSegyFileName, String outSegyFileName, 
			float minOffset, float maxOffset) throws Exception {

		statusBar.setText("Wait, processing trace...");
		statusBar.setProgressValue(0);

		
		ntrace=0;
		byte[] traceBuff=new byte[nDataByte];
		float[] stack=new float[nSample];
		// One row per trace of the largest receiver gather, reused for each receiver.
		float[][] traceCRG =new float[getMaxShotPerReceiver()][nSample];
		float[] traceRS=null;
		float[] traceSK=new float[nSample];

		CorrelationAndConvolution cc=new CorrelationAndConvolution(nSample);
		RandomAccessFile inSegyFile=new RandomAccessFile (inSegyFileName, "r");
		RandomAccessFile outSegyFile=null;
		try {
		outSegyFile=new RandomAccessFile (outSegyFileName, "rw");
		
		int currentRID=Integer.MAX_VALUE;
		
		
		float sx=0,rx=0;
		DATA s=null, r=null;
		
		// below for get stacked trace
		int start=0, end=0;
		
		// for offset set
		boolean applyOffset=false;
		float dx;
		// The offset filter applies only when maxOffset is positive; apply() ensures minOffset is
		// not above it.
		if(maxOffset>0.f) applyOffset=true;
		
		int nstep = totalNumberOfTraces/100 + 1;
		int istep=0;

		for(int i=0; i<totalNumberOfTraces; i++) {
			if(istep==nstep) {
				statusBar.setProgressValue(((float)(i+1))/(float)totalNumberOfTraces);
				istep =0;
			}
			istep++;
			
			if(!isRun) {
				cc.dispose();
				cc=null;
				traceBuff=null;
				stack=null;
				traceCRG=null;
				traceRS=null;
				traceSK=null;
				System.gc();
				return;
			}              

			int rid=receiverID[i];

			// The arrays are receiver-sorted, so the gather is reloaded only when the receiver ID
			// changes.
			if(rid!=currentRID) {
				r=receiverV.get(rid);
				rx=r.x;
				start=r.start;
				end=r.end;
				currentRID=rid;

				getTracesOfReceiver(inSegyFile, traceBuff, traceCRG, r);
			}

			int sid=shotID[i];
			s=shotV.get(sid);
			sx=s.x;
			
			if(applyOffset){
				dx=Math.abs(sx-rx);
				if(dx<minOffset || dx>maxOffset) continue;
			}

			// A trace whose shot lies within 0.1 of its receiver has no shots between them and is
			// skipped.
			if(Math.abs(sx -rx)<0.1f) continue; 

			// The trace being predicted, taken from the loaded gather; its RMS sets the scale of
			// the stack.
			traceRS=traceCRG[i-start];

			Arrays.fill(stack, 0.0f);

			int m=0;
			// Gathers are sorted by shot X, so shots between this one and the receiver lie after i
			// when the shot is left of the receiver and before i otherwise.
			if(sx<rx) {
				for(int k=i+1; k<=end; k++) {
					int r1=stackTrace(inSegyFile,cc,traceBuff,traceCRG,stack,traceSK,s,k,start,rx,1);
					if(r1==1) {
						continue;
					} else if(r1==0) {
						break;
					} else {
						m++;
					}                 
				}

			} else {
				for(int k=i-1; k>=start; k--) {
					int  r1=stackTrace(inSegyFile,cc,traceBuff,traceCRG,stack,traceSK,s,k,start,rx,2);
					if(r1==1) {
						continue;
					} else if(r1==0) {
						break;
					} else {m++;}                 
				}                
			}

			// No contribution was stacked, so nothing is written and the output trace stays zero.
			if(m==0) {   // not processing
				continue;
			}


			setScale(stack, traceRS, nSample);

			for(int j=0; j<nSample; j++) {
				int p=4*j;
				float value = stack[j];               
				ByteUtil.putFloat(value, traceBuff, p);
			}

			// traceIndex maps the sorted position back to the trace's place in the file.
			int it=traceIndex[i];
			long pf=3600L+(long)it*nTraceByte+240;
			outSegyFile.seek(pf);
			outSegyFile.write(traceBuff, 0, nDataByte);
			ntrace++;
		}

		cc.dispose();
		cc=null;
		traceBuff=null;
		stack=null;
		traceCRG=null;
		traceRS=null;
		traceSK=null;
		System.gc();
		} finally {
			inSegyFile.close();
			if(outSegyFile!=null) outSegyFile.close();
		}
	}  



	/**
	 * Scales stack so that its spread matches traceSR: r = spread(traceSR)/spread(stack). Example:
	 * 2/8 gives 0.25. A flat stack gets r=0, which leaves all zeros.
	 */
	private void setScale(float[] stack, float[] traceSR, int np) {
		float xrp1=getRMSE(traceSR, np);
		float xrp2=getRMSE(stack, np);
		float r=(xrp2>0f)?xrp1/xrp2:0f;
		
		for(int j=0; j<np; j++) {
			stack[j]=stack[j]*r;
		}
	}

	/**
	 * Takes absolute values, zeroes those under 10, averages each point over positions j-10 up to
	 * (but excluding) j+10, clipped to the array, then sets points under 10 to 1 and the rest to
	 * their averages.
	 */
	private void setScale(float[] stack, int np) {
		int smoothpoints=10;       // this is the smooth window=smoothpoints
		float threshold=10.f;
		int j1,j2,m;
		float v;
		float[] tmp=new float[np];

		for(int j=0; j<np; j++) {
			stack[j]=Math.abs(stack[j]);
			if(stack[j]<threshold) stack[j]=0;
		}

		for(int j=0; j<np; j++) {
			v=0;
			m=0;
			j1=j-smoothpoints;
			j2=j+smoothpoints;
			if(j1<0) j1=0;
			if(j2>=np) j2=np-1;
			for(int k=j1; k<j2; k++) {
				v=v+stack[k];
				m++;
			}
			tmp[j]=v/m;
		}

		for(int j=0; j<np; j++) {
			if(stack[j]<threshold) 
				stack[j]=1.f;
			else
				stack[j]=tmp[j];
		}
	}

	/**
	 * Returns the standard deviation about the mean, not about zero; example: {1,3} has mean 2 and
	 * returns 1.
	 */
	private float getRMSE(float[] data, int np) {
		float mean=0;
		for(int j=0; j<np; j++) mean+=data[j];
		mean/=np;
		float rms=0;
		for(int j=0; j<np; j++) {
			rms+=(data[j]-mean)*(data[j]-mean);
		}
		rms/=np;
		rms=(float)Math.sqrt(rms);
		return rms;
	}


	/**
	 * Causal convolution truncated to np samples: output[i] sums input[k]*filter[i-k] for k from 0
	 * to i.
	 */
	private void convolution_time_domain(float[] output, float[] input,
			float[] filter, int np){
		float sum;
		for(int i=0; i<np; i++){
			sum =0;
			for(int k=0; k<=i; k++){
				sum +=input[k] * filter[i-k];
			}
			output[i] = sum;
		}

	}
}
