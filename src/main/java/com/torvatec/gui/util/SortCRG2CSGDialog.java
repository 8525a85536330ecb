/*
 * A dialog for sorting SEGY files between common-shot and common-receiver order: it gathers input
 * and output file names, the header position and width of the shot and receiver IDs, and a
 * direction, then runs a SortCRG2CSG job on a worker thread that reports progress to the status
 * bar. The class also holds tools for three-component data. scanInputSegy_shot and
 * scanInputSegy_component read trace headers and record trace boundaries in sIndex or in xIndex,
 * yIndex and zIndex. The save methods use those boundaries to copy the 3600-byte file header and
 * whole trace blocks through the shared data buffer, so each save must follow its matching scan.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class SortCRG2CSGDialog extends Dialog
{
	Frame         frame;
	FilePanel     inSegyFilePanel;
	FilePanel     outSegyFilePanel;

	Field         shotField;
	Field         shotField_byte;
	Field         receiverField;
	Field         receiverField_byte;
	JRadioButton  xBtn;
	JRadioButton  yBtn;
	JRadioButton  zBtn;
	JRadioButton  component1Btn;
	JRadioButton  component2Btn;

	String inSegyFileName;
	String outSegyFileName;
	/**
	 * A 1-based byte position of the shot ID within each 240-byte trace header; readers use
	 * 3600+shotid-1. The constructors add 1 to a 0-based offset. The field text "9" gives position
	 * 9, which is byte 8 of the header.
	 */
	int    shotid;
	/**
	 * Sets the width and type of the shot ID: 2 reads a short, 4 an int, 5 a float cast to int.
	 * Any other value leaves the ID at 0.
	 */
	int    shotidByte;
	int    receiverid;
	int    receiveridByte;
	/**
	 * 1, 2 or 3 selects the first, second or third component block (X, Y or Z) to write.
	 */
	int    outComponent;
	/**
	 * 1 sends SaveSelectedShot down the shot-sequence path; any other value sends it down the
	 * component-sequence path.
	 */
	int    segySequence;

	JRadioButton toCsgBtn;
	JRadioButton toCrgBtn;

	/**
	 * Every constructor sets this to 3. It is the divisor that splits a component-sequence file
	 * into equal blocks.
	 */
	int    nComponent;
	/**
	 * Shared scratch buffer. Each save method allocates 1,000,000 bytes. readSegyData always fills
	 * it from index 0 and saveSegyData writes from index 0, so the file header and one trace must
	 * each fit in it.
	 */
	byte[] data;

	private StatusListener listener;
	private StatusBar      statusBar;
	/**
	 * Set only by the third constructor, from the result of saveSegyFile_component.
	 */
	public boolean isOK;
	/**
	 * The only constructor that builds the interface; the other two never call init.
	 */
	public SortCRG2CSGDialog(Frame frame, StatusListener listener) {
		super(frame, false);
		setTitle("Switch SEGY - CSG / CRG");
		this.frame = frame;
		this.listener = listener;
		this.nComponent = 3;
		init();
	}
	/**
	 * Stores the input file and shot ID settings without building the interface or starting any
	 * work.
	 */
	public SortCRG2CSGDialog(Frame frame, StatusListener listener,
		String inSegyFileName, int shotidOffset, int shotidOffsetByte)
	{
		super(frame, false);
		this.frame = frame;
		this.listener = listener;
		this.inSegyFileName = inSegyFileName;
		this.shotid = shotidOffset + 1;
		this.shotidByte = shotidOffsetByte;
		this.nComponent = 3;

	}

	/**
	 * Runs a component extraction at once on the calling thread with no scan first. The caller
	 * must supply block start indices such as 0, 100 and 200 for a 300-trace file. Errors are
	 * shown as dialogs parented to this unbuilt dialog.
	 */
	public SortCRG2CSGDialog(Frame frame, StatusListener listener,
		String inSegyFileName, String outSegyFileName, 
		int shotidOffset, int shotidOffsetByte,int outComponent,
		int xIndex,int yIndex,int zIndex)
	{
		super(frame, false);
		this.frame = frame;
		this.listener = listener;
		this.inSegyFileName = inSegyFileName;
		this.outSegyFileName = outSegyFileName;
		this.shotid = shotidOffset + 1;
		this.shotidByte = shotidOffsetByte;
		this.outComponent =outComponent;
		this.xIndex = xIndex;
		this.yIndex = yIndex;
		this.zIndex = zIndex;
		this.nComponent = 3;
		this.isOK = saveSegyFile_component();
	}
	
	/**
	 * Clears the references to widgets, names and the buffer before the base class disposes the
	 * window.
	 */
	public void dispose() {
		frame = null;
		inSegyFilePanel = null;
		outSegyFilePanel = null;
	
		shotField = null;
		shotField_byte = null;
		receiverField = null;
		receiverField_byte = null;
		xBtn = null;
		yBtn = null;
		zBtn = null;
		component1Btn = null;
		component2Btn = null;
	
		inSegyFileName = null;
		outSegyFileName = null;

		data = null;
	
		listener = null;
	
		super.dispose();
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Lays out every widget in column 0. Widgets that share a row are placed side by side by their
	 * left insets (the byte fields sit at inset 200), and row only advances on the last widget of
	 * each row.
	 */
	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;

		//	Input Segy File Name
		inSegyFilePanel = new FilePanel("Input SEGY File Name",
										"SEGY File Name", FilePanel.LOAD,
										true,
										"*.sgy");
		inSegyFilePanel.setColumns(28);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(inSegyFilePanel, c);
		contentPane.add(inSegyFilePanel);

		//	Shot ID Offset
		shotField = new Field("Shot ID Offset:", "", 0,
							  120);
		// The defaults read a 4-byte int shot ID at header byte 9; the receiver defaults below
		// read a 4-byte int at byte 13.
		shotField.setText("9");
		shotField.setColumns(5);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 0);
		layout.setConstraints(shotField, c);
		contentPane.add(shotField);

		shotField_byte = new Field(" byte:", "", 0,
								   27);
		shotField_byte.setText("4");
		shotField_byte.setColumns(5);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 200, 0, 0);
		layout.setConstraints(shotField_byte, c);
		contentPane.add(shotField_byte);

		//	receiver ID Offset
		receiverField = new Field("Receiver ID Offset:", "", 0,
							  120);
		receiverField.setText("13");
		receiverField.setColumns(5);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(receiverField, c);
		contentPane.add(receiverField);

		receiverField_byte = new Field(" byte:", "", 0,
								   27);
		receiverField_byte.setText("4");
		receiverField_byte.setColumns(5);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 200, 0, 0);
		layout.setConstraints(receiverField_byte, c);
		contentPane.add(receiverField_byte);


		//	SEGY sequence type (laid out but not added to the dialog)
		component1Btn= new JRadioButton("Shot Sequence", true);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(component1Btn, c);

		component2Btn= new JRadioButton("Component Sequence");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 135, 10, 0);
		layout.setConstraints(component2Btn, c);

		// Because these buttons are never added to the content pane, the user cannot change them,
		// so they keep their initial selections unless code changes them.
		ButtonGroup g1= new ButtonGroup();
		g1.add(component1Btn);
		g1.add(component2Btn);

		//	Output Component Type (laid out but not added to the dialog)
		JLabel label = new JLabel("Output Component");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(label, c);

		xBtn = new JRadioButton("X", true);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 135, 0, 0);
		layout.setConstraints(xBtn, c);

		yBtn = new JRadioButton("Y");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 180, 0, 0);
		layout.setConstraints(yBtn, c);

		zBtn = new JRadioButton("Z");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 225, 0, 0);
		layout.setConstraints(zBtn, c);

		ButtonGroup g = new ButtonGroup();
		g.add(xBtn);
		g.add(yBtn);
		g.add(zBtn);


		outSegyFilePanel = new FilePanel("Output SEGY File Name",
			"SEGY File Name", FilePanel.SAVE, true,"*.sgy");
			outSegyFilePanel.setColumns(28);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(outSegyFilePanel, c);
		contentPane.add(outSegyFilePanel);

		//
		// sorting direction: CSG or CRG
		//
	     toCsgBtn = new JRadioButton("To CSG");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 40, 0, 0);
			layout.setConstraints(toCsgBtn, c);
			contentPane.add(toCsgBtn);

     toCrgBtn = new JRadioButton("To CRG");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 150, 0, 0);
			layout.setConstraints(toCrgBtn, c);
			contentPane.add(toCrgBtn);

     // Makes the two directions exclusive, with CSG as the default; apply passes
     // toCsgBtn.isSelected() to the sort.
     ButtonGroup bg = new ButtonGroup();
	   bg.add(toCsgBtn);
	   bg.add(toCrgBtn);
		toCsgBtn.setSelected(true);
	

		//	ActionPanel
		com.torvatec.util.ActionPanel actionPanel = new com.torvatec.util.ActionPanel();
		actionPanel.getCancelButton().setText("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		actionPanel.getOkButton().addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);

		//	Status Bar
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
	}
	/**
	 * Checks the inputs in order and stops at the first failure, leaving its message in
	 * incompleteReason for apply. The name comparison ignores case, so "A.sgy" and "a.sgy" count
	 * as the same file. The four parsed numbers are stored in the fields as a side effect.
	 */
	public boolean isComplete() {
		completeChecked = true;
		incompleteReason = "Dialog is complete.";

		if (inSegyFilePanel.getFileName() == null) {
			incompleteReason = "Input file name not specified.";
			return false;
		}

		if (outSegyFilePanel.getFileName() == null) {
			incompleteReason = "Output file name not specified.";
			return false;
		}

		if (outSegyFilePanel.getFileName().equalsIgnoreCase(
			inSegyFilePanel.getFileName()))
		{
			incompleteReason = "The input and output file names are same.";
			return false;
		}
		try {
			shotid = getFiledData(shotField);
			shotidByte = getFiledData(shotField_byte);
			receiverid = getFiledData(receiverField);
			receiveridByte = getFiledData(receiverField_byte);
		}
		catch (Exception e) {
			incompleteReason = "ID field is not valid.";
			return false;
		}
		return true;
	}
	private int getSegySequenceType() {
		if (component1Btn.isSelected())
			return 1;
		else
			return 2;
	}
	/**
	 * 1 = X, 2 = Y, 3 = Z; this matches the outComponent codes.
	 */
	private int getOutputType() {
		if (xBtn.isSelected())
			return 1;
		if (yBtn.isSelected())
			return 2;
		return 3;
	}
	/**
	 * A trailing f or F marks a 0-based value and adds 1: "8f" gives 9, just as "9" does. Empty
	 * text, a lone "f" or any non-integer text throws NumberFormatException, which isComplete
	 * reports as an invalid ID field.
	 */
	private int getFiledData(Field field) throws Exception {
		int val = 0;
		String str = field.getText();
		if (str.endsWith("f") || str.endsWith("F")) {
			String s = str.substring(0, str.length()-1);
			val = Integer.parseInt(s)+1;
		}
		else
			val = Integer.parseInt(str);
		return val;
	}

    /**
     * Rewrites a shot-sequence file in component order in place. It scans the shot gathers, writes
     * base_out.sgy, checks that the result scans as component sequence, and then swaps the files.
     * "line1.sgy" gives line1_org.sgy and line1_out.sgy. A name with no dot, or only a leading
     * dot, keeps its full name as the base.
     */
    public boolean shotTocomponent(){

	    boolean ok = false;

		ok = scanInputSegy_shot();
		if (!ok) return false;

		int p = inSegyFileName.lastIndexOf('.');
		if (p < 1) p = inSegyFileName.length();
		String temp = inSegyFileName.substring(0, p) + "_org.sgy";
		outSegyFileName = inSegyFileName.substring(0, p) + "_out.sgy";
		// RandomAccessFile in "rw" mode does not truncate an existing file, so stale copies are
		// removed first; otherwise old bytes could remain past the new end or block the renames.
		deleteFile(temp);
		deleteFile(outSegyFileName);
		ok = saveSegyFile_shot2component();
		if (ok)
			ok = scanInputSegy_component(outSegyFileName);
		if (ok) {
			File file1 = new File(inSegyFileName);
			File file2 = new File(outSegyFileName);
			File file3 = new File(temp);
			// The original is moved aside before the output takes its name. If that second rename
			// fails, the original is renamed back.
			ok = file1.renameTo(file3);
			if (ok) {
				ok = file2.renameTo(file1);
				if (!ok) file3.renameTo(file1);
			}
		}
		// On any failure only the output is removed, and the input stays under its own name.
		if (!ok) {
			deleteFile(outSegyFileName);
		}
		return ok;
    }


	/**
	 * Validates the dialog, removes any existing output and starts the sort on a RunTask thread,
	 * so this method returns at once. The second parse repeats the parse that isComplete already
	 * passed, so its empty catch is not reached for inputs that isComplete accepted.
	 */
	private void apply() {
		//	check if dialog is complete
		if (!isComplete()) {
			JOptionPane.showMessageDialog(this, incompleteReason,
										  "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		inSegyFileName = inSegyFilePanel.getFileName();
		outSegyFileName = outSegyFilePanel.getFileName();
		deleteFile(outSegyFileName);
		try {
			shotid = getFiledData(shotField);
			shotidByte = getFiledData(shotField_byte);
			receiverid = getFiledData(receiverField);
			receiveridByte = getFiledData(receiverField_byte);
		}
		catch (Exception e) {
			}


		SortCRG2CSG sort = new SortCRG2CSG(inSegyFileName, outSegyFileName, 
			shotid,  shotidByte,
			receiverid, receiveridByte,
			toCsgBtn.isSelected());
	
		new RunTask(sort).start();
		
	}
	/**
	 * Runs the sort off the event thread. On success it shows a finished message; on failure it
	 * shows the exception message.
	 */
	class RunTask extends Thread{
	    private SortCRG2CSG _sort;
		public RunTask(SortCRG2CSG sort){
		    _sort = sort;
		}
		public void run(){
			try{  
				_sort.crg2csg(statusBar);

				JOptionPane.showMessageDialog(SortCRG2CSGDialog.this, 		
					"Switching SEGY CRG / CSG Finished",
					"Info",	JOptionPane.INFORMATION_MESSAGE);
			}catch(Exception ex){

				JOptionPane.showMessageDialog(SortCRG2CSGDialog.this, 
					ex.getMessage(),
					"Warning", JOptionPane.ERROR_MESSAGE);
			}

		}
	}



	/**
	 * Scans and then saves one component, using the path chosen by segySequence. Only success is
	 * announced here; the scan and save methods show their own error dialogs for the exceptions
	 * they catch.
	 */
	class SaveSelectedShot extends Thread {
		public void run() {
			//	Convert SEGY data
			boolean ok = false;
			if (segySequence == 1) {
				ok = scanInputSegy_shot();
				if (ok) ok = saveSegyFile_shot();
			}
			else {
				ok = scanInputSegy_component();
				if (ok) ok = saveSegyFile_component();
			}

			//	notice
			if (ok) {
				JOptionPane.showMessageDialog(frame,
					"Save One Commponent SEGY Finished",
					"Info",
					JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
	/**
	 * First trace index of each component block in a component-sequence file. They are set by
	 * scanInputSegy_component or the third constructor and read by saveSegyFile_component.
	 */
	public int xIndex = 0;
	public int yIndex = 0;
	public int zIndex = 0;
	private boolean scanInputSegy_component() {
		return scanInputSegy_component(inSegyFileName);
	}
	
	/**
	 * Treats the file as three equal blocks (X, Y, Z) and checks that the first trace of each
	 * block has the same shot ID. With 300 traces the blocks start at 0, 100 and 200. A count not
	 * divisible by 3 or any ID mismatch is rejected. A count of 0 returns false with no message.
	 */
	public boolean scanInputSegy_component(String segyFileName) {
		RandomAccessFile inSegyFile = null;
		try {
			inSegyFile = new RandomAccessFile(segyFileName, "r");
			int traceCount = getTraceCount(inSegyFile);
			if (traceCount == 0) return false;
			if (traceCount % nComponent > 0) {
				JOptionPane.showMessageDialog(frame,
					"Error: It is not a component sequence SEGY.",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
			xIndex = 0;
			yIndex = traceCount/nComponent;
			zIndex = (traceCount*2)/nComponent;

			// Offset 3220 is the SEG-Y binary-header sample count. Times 4 it gives the data bytes
			// per trace, so trace i starts at 3600+(240+nSamples)*i.
			int nSamples = getSegyHeadUnsignedShort(3220, inSegyFile);
			nSamples *= 4;
			long p = 3600+shotid-1;
			int sidx = 0;
			if (shotidByte == 2) sidx = getSegyHeadShort(p, inSegyFile);
			else if (shotidByte == 4) sidx = getSegyHeadInt(p, inSegyFile);
			else if (shotidByte == 5) sidx = (int)getSegyHeadFloat(p, inSegyFile);
			int sidy = sidx;
			int sidz = sidx;			

			if (nComponent > 1) {
				p = 3600+(240+nSamples)*(long)yIndex+shotid-1;
				if (shotidByte == 2) sidy = getSegyHeadShort(p, inSegyFile);
				else if (shotidByte == 4) sidy = getSegyHeadInt(p, inSegyFile);
				else if (shotidByte == 5) sidy = (int)getSegyHeadFloat(p, inSegyFile);
			}
			if (nComponent > 2) {
				p = 3600+(240+nSamples)*(long)zIndex+shotid-1;
				if (shotidByte == 2) sidz = getSegyHeadShort(p, inSegyFile);
				else if (shotidByte == 4) sidz = getSegyHeadInt(p, inSegyFile);
				else if (shotidByte == 5) sidz = (int)getSegyHeadFloat(p, inSegyFile);
			}

			if (sidx != sidy || sidx != sidz) {
				JOptionPane.showMessageDialog(frame,
					"Error: It is not a component sequence SEGY.",
					"Error",
					JOptionPane.ERROR_MESSAGE);
				return false;
			}

			inSegyFile.close();
			return true;
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame,
				"Error: To read SEGY file " + segyFileName+"\n"+e,
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		finally {
			Debug.closeQuietly(inSegyFile);
		}
	}
	/**
	 * Start index of each shot gather, followed by the total trace count as an end marker. Two
	 * gathers of 6 traces give [0, 6, 12], and gather k spans sIndex[k] up to but not including
	 * sIndex[k+1].
	 */
	Vector sIndex = null;
	/**
	 * Reads the shot ID of every trace in order and records the index where it changes. Progress
	 * is reported every nk traces, about 1%, and on the last trace. With 250 traces nk is 3, so
	 * updates come at 0, 3, 6 and so on.
	 */
	private boolean scanInputSegy_shot() {
		sIndex = new Vector(100);
		RandomAccessFile inSegyFile = null;
		try {
			inSegyFile = new RandomAccessFile(inSegyFileName, "r");
			int traceCount = getTraceCount(inSegyFile);
			if (traceCount == 0) return false;
			int nSamples = getSegyHeadUnsignedShort(3220, inSegyFile);
			nSamples *= 4;

			long p = 3600+shotid-1;
			int sid0 = 0;
			if (shotidByte == 2) sid0 = getSegyHeadShort(p, inSegyFile);
			else if (shotidByte == 4) sid0 = getSegyHeadInt(p, inSegyFile);
			else if (shotidByte == 5) sid0 = (int)getSegyHeadFloat(p, inSegyFile);
			sIndex.add(new Integer(0));
			int firstSID = sid0;
			int nk=traceCount/100+1, ik=nk;
			for (int it = 0; it < traceCount; it++) {
				
				if (ik == nk || it == traceCount-1) {
					if (listener != null)
						listener.statusUpdate((1.0f+it)/traceCount, "");
					ik = 0;
				}
				ik++;
				
				
				int sid = 0;
				if (shotidByte == 2) sid = getSegyHeadShort(p, inSegyFile);
				else if (shotidByte == 4) sid = getSegyHeadInt(p, inSegyFile);
				else if (shotidByte == 5) sid = (int)getSegyHeadFloat(p, inSegyFile);

				if (sid != sid0) {
					// Only a return to the first gather's ID is detected; a repeat of any later ID
					// is recorded as a new gather.
					if (firstSID == sid) {
						JOptionPane.showMessageDialog(frame,
							"Error: It is not a component SEGY in shot sequence.",
							"Error",
							JOptionPane.ERROR_MESSAGE);
						return false;
					}
					sid0 = sid;
					sIndex.add(new Integer(it));
				}
				// Advances to the same header field in the next trace.
				p = p + 240 +nSamples; 

			}
			sIndex.add(new Integer(traceCount));
			inSegyFile.close();
			return true;
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame,
				"Error: To read SEGY file " + inSegyFileName+"\n"+e,
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		finally {
			Debug.closeQuietly(inSegyFile);
		}
	}
	


	/**
	 * Copies the file header with its traces-per-ensemble field (offset 3212) set to the chosen
	 * block's length, then copies that block trace by trace. With x=0, y=100, z=200 and
	 * outComponent 2, it writes 100 and copies traces 100 to 199.
	 */
	private boolean saveSegyFile_component() {
		data = new byte[1000000];
		RandomAccessFile inSegyFile = null;
		RandomAccessFile outSegyFile = null;
		long byteStart = 0;
		long byteEnd = 3600;
		try {
			inSegyFile = new RandomAccessFile(inSegyFileName, "r");
			outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
			int nTrace = getTraceCount(inSegyFile);
			int nSamples = getSegyHeadUnsignedShort(3220, inSegyFile);
			nSamples *= 4;

			//	write 3600 bytes segy header
			readSegyData(inSegyFile, byteStart, byteEnd);
			if(this.outComponent==1)
			    putShort(this.yIndex-this.xIndex, data, 3212);
			else if(this.outComponent==2)
			    putShort(this.zIndex-this.yIndex, data, 3212);
			else 
			    putShort(nTrace-this.zIndex, data, 3212);
			saveSegyData(outSegyFile, (int)(byteEnd-byteStart));

			int startTrace = 0;
			int endTrace = 0;
			if (this.outComponent == 1) {
				startTrace = this.xIndex;
				endTrace = this.yIndex - 1;
			}
			else if (this.outComponent== 2){
				startTrace = this.yIndex;
				endTrace = this.zIndex - 1;
			}
			else {
				startTrace = this.zIndex;
				endTrace = nTrace - 1;
			}
			// Progress step of about 1% of the block; the first trace and the last always report.
			int nk=(endTrace-startTrace)/100+1, ik=nk;
			for (int it = startTrace; it <= endTrace; it++) {
				if (ik == nk || it == endTrace) {
					if (listener != null)
						listener.statusUpdate((1.0f+it-startTrace)/(endTrace-startTrace+1), "");
					ik = 0;
				}
				ik++;
				// Whole trace, header plus samples, copied as one block.
				byteStart = 3600 + (240+nSamples)*(long)it;
				byteEnd = byteStart + 240+nSamples;
				readSegyData(inSegyFile, byteStart, byteEnd);
				saveSegyData(outSegyFile, (int)(byteEnd-byteStart));
			}
			inSegyFile.close();
			outSegyFile.close();
			if (listener != null)
				listener.statusUpdate(0, "");
			return true;
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this,
				"Error: To read and save SEGY data.\n"+e,
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		finally {
			Debug.closeQuietly(inSegyFile);
			Debug.closeQuietly(outSegyFile);
		}
	}
	/**
	 * Copies one component from a shot-sequence file. Each gather in sIndex is split into thirds,
	 * and the third component also takes any remainder. A 10-trace gather at 20 gives d=3: X is 20
	 * to 22, Y is 23 to 25, and Z is 26 to 29. The header count is set to nTrace/3.
	 */
	private boolean saveSegyFile_shot() {
		data = new byte[1000000];
		RandomAccessFile inSegyFile = null;
		RandomAccessFile outSegyFile = null;
		long byteStart = 0;
		long byteEnd = 3600;
		try {
			inSegyFile = new RandomAccessFile(inSegyFileName, "r");
			outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
			int nTrace = getTraceCount(inSegyFile);
			int nSamples = getSegyHeadUnsignedShort(3220, inSegyFile);
			nSamples *= 4;

			//	write 3600 bytes segy header
			readSegyData(inSegyFile, byteStart, byteEnd);
			putShort(nTrace/3, data, 3212);
			saveSegyData(outSegyFile, (int)(byteEnd-byteStart));

			int startTrace = 0;
			int endTrace = 0;
            int ns =  sIndex.size()-1;
            int nk = ns/100+1, ik = nk;
			for(int is=0; is < ns; is++) {
					
				if (ik == nk || is == ns-1) {
					if (listener != null)
		                listener.statusUpdate((1.0f+is)/ns, "");
					ik = 0;
				}
				ik++;

                int startIndex = ((Integer)sIndex.get(is)).intValue();
                int endIndex = ((Integer)sIndex.get(is+1)).intValue();
			    int d = (endIndex-startIndex)/3;

			    if (this.outComponent == 1) {
				    startTrace = startIndex;
				    endTrace = startIndex+d;
			    } 
			    else if (outComponent== 2){
				    startTrace = startIndex + d;
				    endTrace = startIndex + d+d;
			    }
			    else {
				    startTrace = startIndex + d+d;
					endTrace = endIndex;
			    }
				for (int it = startTrace; it < endTrace; it++) {
					byteStart = 3600 + (240+nSamples)*(long)it;
					byteEnd = byteStart + 240+nSamples;
					readSegyData(inSegyFile, byteStart, byteEnd);
					saveSegyData(outSegyFile, (int)(byteEnd-byteStart));
				}
			}

			inSegyFile.close();
			outSegyFile.close();
			if (listener != null)
				listener.statusUpdate(0, "");
			return true;
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this,
				"Error: To read and save SEGY data.\n"+e,
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		finally {
			Debug.closeQuietly(inSegyFile);
			Debug.closeQuietly(outSegyFile);
		}
	}
	/**
	 * Reorders a shot-sequence file into component sequence. Pass k walks every gather and copies
	 * its kth third, so all X traces come first, then all Y and then all Z. The file header is
	 * copied unchanged, and outComponent is left at nComponent+1.
	 */
	private boolean saveSegyFile_shot2component() {
		data = new byte[1000000];
		RandomAccessFile inSegyFile = null;
		RandomAccessFile outSegyFile = null;
		long byteStart = 0;
		long byteEnd = 3600;
		try {
			inSegyFile = new RandomAccessFile(inSegyFileName, "r");
			outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
			getTraceCount(inSegyFile);
			int nSamples = getSegyHeadUnsignedShort(3220, inSegyFile);
			nSamples *= 4;

			//	write 3600 bytes segy header
			readSegyData(inSegyFile, byteStart, byteEnd);
			saveSegyData(outSegyFile, (int)(byteEnd-byteStart));

			int startTrace = 0;
			int endTrace = 0;
            int ns =  sIndex.size()-1;
            // ik is not reset between passes, so progress keeps reporting through all three
            // passes.
            int nk = ns/100+1, ik = nk;
			
			this.outComponent = 1;
			while (this.outComponent <= nComponent) {
                for(int is=0; is < ns; is++) {
					
					if (ik == nk || is == ns-1) {
						if (listener != null)
				            listener.statusUpdate((1.0f+is)/ns, "");
					    ik = 0;
				    }
				    ik++;
                    int startIndex = ((Integer)sIndex.get(is)).intValue();
                    int endIndex = ((Integer)sIndex.get(is+1)).intValue();
			        int d = (endIndex-startIndex)/3;

			        if (this.outComponent == 1) {
				        startTrace = startIndex;
				        endTrace = startIndex+d;
					} 
			        else if (outComponent== 2){
				        startTrace = startIndex + d;
				        endTrace = startIndex + d+d;
					}
			        else {
				        startTrace = startIndex + d+d;
					    endTrace = endIndex;
					}
			        for (int it = startTrace; it < endTrace; it++) {
					    byteStart = 3600 + (240+nSamples)*(long)it;
					    byteEnd = byteStart + 240+nSamples;
					    readSegyData(inSegyFile, byteStart, byteEnd);
					    saveSegyData(outSegyFile, (int)(byteEnd-byteStart));
				    }
			    }
				this.outComponent++;
			}

			inSegyFile.close();
			outSegyFile.close();
			if (listener != null)
				listener.statusUpdate(0, "");
			return true;
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this,
				"Error: To read and save SEGY data.\n"+e,
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		finally {
			Debug.closeQuietly(inSegyFile);
			Debug.closeQuietly(outSegyFile);
		}
	}


	/**
	 * Divides the bytes after the 3600-byte file header by the trace size, taking the sample count
	 * from the first trace header (3600+114). A partial trailing trace is dropped: length
	 * 1,275,600 with 1000 samples gives 1,272,000/4240 = 300. Any error returns 0, which the scan
	 * methods treat as failure.
	 */
	private int getTraceCount(RandomAccessFile segyFile) {
		int nTraces = 0;
		try {
			long length = segyFile.length();
			int nSamples = getSegyHeadUnsignedShort(3714, segyFile) * 4;
			nTraces = (int)((length-3600) / (nSamples+240));
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return nTraces;
	}

	/**
	 * The result of delete is ignored; a file that cannot be removed surfaces later when it is
	 * opened or renamed.
	 */
	private void deleteFile(String filename) {
		File file = new File(filename);
		if (file.exists()) file.delete();
	}

	//	read a block of Segy Data.
	private void readSegyData(RandomAccessFile segyFile,
		long byteStart,
		long byteEnd) throws Exception
	{
		// Reads the byte range into data starting at index 0, overwriting the previous block. Any
		// failure is rethrown with a fixed message.
		try {
			segyFile.seek(byteStart);
			int n0 = (int)(byteEnd - byteStart);
			segyFile.read(data, 0, n0);
		}
		catch (Exception e) {
			throw new Exception("Error to read SegyData");
		}
	}

	/**
	 * Appends at the current file pointer, so blocks land in the order of the calls.
	 */
	private void saveSegyData(RandomAccessFile segyFile, int nBytes)
		throws Exception
	{
		try {
            segyFile.write(data, 0, nBytes);
		}
		catch (Exception e) {
			throw new Exception("Error to save SegyData");
		}
	}

	/**
	 * These readers seek to an absolute position and read big-endian values, as RandomAccessFile
	 * does. Failures become a generic exception.
	 */
	private short getSegyHeadShort(long p, RandomAccessFile segyFile) throws Exception {
		short v = -1;
		try {
			segyFile.seek(p);
			v = segyFile.readShort();
		}
		catch (Exception e) {
			throw new Exception("Error: Read SEGY File");
		}
		return v;
	}

	/**
	 * Returns 0 to 65535, so a sample count read this way is never negative.
	 */
	private int getSegyHeadUnsignedShort(long p, RandomAccessFile segyFile) throws Exception {
		int v = -1;
		try {
			segyFile.seek(p);
			v = segyFile.readUnsignedShort();
		}
		catch (Exception e) {
			throw new Exception("Error: Read SEGY File");
		}
		return v;
	}

	private int getSegyHeadInt(long p, RandomAccessFile segyFile) throws Exception {
		int v = -1;
		try {
			segyFile.seek(p);
			v = segyFile.readInt();
		}
		catch (Exception e) {
			throw new Exception("Error: Read SEGY File");
		}
		return v;
	}

	private float getSegyHeadFloat(long p, RandomAccessFile segyFile) throws Exception {
		float v = -1f;
		try {
			segyFile.seek(p);
			v = segyFile.readFloat();
		}
		catch (Exception e) {
			throw new Exception("Error: Read SEGY File");
		}
		return v;
	}

	private double getSegyHeadDouble(long p, RandomAccessFile segyFile) throws Exception {
		double v = -1.0;
		try {
			segyFile.seek(p);
			v = segyFile.readDouble();
		}
		catch (Exception e) {
			throw new Exception("Error: Read SEGY File");
		}
		return v;
	}

	/**
	 * Masking with 0xff turns a signed byte into its unsigned value before it is combined.
	 */
	private final int mask = 0xff;
	private final long longmask = 0xffL;
	/**
	 * Big-endian decode: bytes 0x01, 0x02 give 258.
	 */
	private short getShort(byte[] data, int offset) {
		int n = 0;
		n |= data[offset]&mask;
		n <<= 8;
		n |= data[offset+1]&mask;
		return (short)n;
	}
	private int getInt(byte[] data, int offset) {
		int n = 0;
		n |= data[offset]&mask;
		n <<= 8;
		n |= data[offset+1]&mask;
		n <<= 8;
		n |= data[offset+2]&mask;
		n <<= 8;
		n |= data[offset+3]&mask;
		return n;
	}
	private long getLong(byte[] data, int offset) {
		long n = 0;
		n |= data[offset]&longmask;
		n <<= 8;
		n |= data[offset+1]&longmask;
		n <<= 8;
		n |= data[offset+2]&longmask;
		n <<= 8;
		n |= data[offset+3]&longmask;
		n <<= 8;
		n |= data[offset+4]&longmask;
		n <<= 8;
		n |= data[offset+5]&longmask;
		n <<= 8;
		n |= data[offset+6]&longmask;
		n <<= 8;
		n |= data[offset+7]&longmask;
		return n;
	}
	private float getFloat(byte[] data, int offset) {
		return Float.intBitsToFloat(getInt(data, offset));
	}
	private double getDouble(byte[] data, int offset) {
		return Double.longBitsToDouble(getLong(data, offset));
	}
	/**
	 * Writes big-endian, high byte first: 100 becomes 0x00, 0x64. Only the low 16 bits of num are
	 * kept.
	 */
	private void putShort(int num, byte[] data, int offset) {
		int n = 0;
		n = num & mask;
		data[offset + 1] = (byte)n;
		num >>= 8;
		n = num & mask;
		data[offset] = (byte)n;
	}
	/**
	 * Big-endian: 0x01020304 is stored as 01 02 03 04 starting at offset.
	 */
	private void putInt(int num, byte[] data, int offset) {
		int n = 0;
		n = num & mask;
		data[offset + 3] = (byte)n;
		num >>= 8;
		n = num & mask;
		data[offset + 2] = (byte)n;
		num >>= 8;
		n = num & mask;
		data[offset + 1] = (byte)n;
		num >>= 8;
		n = num & mask;
		data[offset] = (byte)n;
	}
	/**
	 * Same big-endian layout over eight bytes; the shift keeps the sign, but only the low byte of
	 * each step is stored.
	 */
	private void putLong(long num, byte[] data, int offset) {
		long n = 0;
		n = num & longmask;
		data[offset + 7] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset + 6] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset + 5] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset + 4] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset + 3] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset + 2] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset + 1] = (byte)n;
		num >>= 8;
		n = num & longmask;
		data[offset] = (byte)n;
	}
	/**
	 * Stores the IEEE-754 bit pattern big-endian; getFloat reverses it.
	 */
	private void putFloat(float fnum, byte[] data, int offset) {
		int num = Float.floatToIntBits(fnum);
		putInt(num, data, offset);
	}
	private void putDouble(double fnum, byte[] data, int offset) {
		long num = Double.doubleToLongBits(fnum);
		putLong(num, data, offset);
	}

	/**
	 * Copies forward byte by byte, so overlapping ranges are preserved only when toOffset is not
	 * greater than fromOffset.
	 */
	private void moveBytes(byte[] data, int fromOffset, int toOffset, int nBytes) {
		for (int i = 0; i < nBytes; i++)
			data[toOffset+i] = data[fromOffset+i];
	}


}
