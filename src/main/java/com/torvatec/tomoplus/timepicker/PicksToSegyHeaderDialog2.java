/*
 * Lets the user choose a SEGY file, a 1-based header byte position and width code for pick times,
 * an optional scaler position and a time scaling, then writes each trace's picked time into that
 * file's trace headers in place. apply validates the fields through isComplete, rejects a position
 * the document already uses, and starts RunJobsTask, whose doJobs does the file work on its own
 * thread. doJobs first checks that the SEGY trace count matches the document's; it derives that
 * count from the file length and the first trace's sample count. It then reads 28-byte pick
 * records from the document's trace file in shot order and seeks to each trace header to write.
 * Each shot's start index places its traces in the SEGY file.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.segy.Shot;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/** Writes the picked times (and optionally a scaler) into the trace headers of a SEGY file. */
public class PicksToSegyHeaderDialog2 extends JDialog {
	private FilePanel segyFilePanel;
	/**
	 * timeOffsetField1 holds the 1-based header byte position and timeOffsetField2 the width code,
	 * where 2 writes a short, 4 an int and 5 (typed as "4f") a float.
	 */
	private Field timeOffsetField1, timeOffsetField2;
	/**
	 * Same pair for the optional scaler; an empty or unparsable position means no scaler is
	 * written.
	 */
	private Field scalerOffsetField1, scalerOffsetField2;
	/**
	 * Factor applied to non-negative pick times before writing; a negative entry divides instead,
	 * as worked out in doJobs.
	 */
	private Field timeScalingField;
	private ActionPanel action;

	/**
	 * Supplies the default SEGY file name, the shots with their start indices, the trace count,
	 * the trace file name and the used-header check.
	 */
	private TimePickerDoc doc;
	private StatusBar statusBar;

	public PicksToSegyHeaderDialog2(Frame frame, TimePickerDoc doc) {
		// Non-modal, so the owner frame stays usable while the export runs.
		super(frame,false);
		setTitle("Export Picks to SEGY");
		this.doc = doc;
		init();
	}
	private void init(){
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);		

		int row = 0;		

		segyFilePanel = new FilePanel("Input SEGY File", "Input SEGY File", JFileChooser.FILES_ONLY, true, "*.sgy");
		segyFilePanel.setColumns(30);
		segyFilePanel.setFileName(doc.segyFileName);
		c.gridx=0; c.gridy=row++;
		c.weightx=0; c.weighty=0;
		c.insets = new Insets(10, 10, 0, 10);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(segyFilePanel,c);
		contentPane.add(segyFilePanel);

		timeOffsetField1 = new Field("Picked Time Offset :", null, 0, 0, 140);
		timeOffsetField1.setColumns(5);
		c.gridx = 0; c.gridy = row;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,0); 
		layout.setConstraints(timeOffsetField1,c);
		contentPane.add(timeOffsetField1);

		// The width code defaults to 4, a 4-byte integer.
		timeOffsetField2 = new Field("byte", "4");
		timeOffsetField2.setColumns(5);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(10,220,0,0); 
		layout.setConstraints(timeOffsetField2,c);
		contentPane.add(timeOffsetField2);		

		scalerOffsetField1 = new Field("Scaler Offset* :", null, 0, 0, 140);
		scalerOffsetField1.setColumns(5);
		c.gridx = 0; c.gridy = row;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(0,10,0,0); 
		layout.setConstraints(scalerOffsetField1,c);
		contentPane.add(scalerOffsetField1);

		scalerOffsetField2 = new Field("byte", "");
		scalerOffsetField2.setColumns(5);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(0,220,0,0); 
		layout.setConstraints(scalerOffsetField2,c);
		contentPane.add(scalerOffsetField2);

		timeScalingField = new Field("Apply Time Scaling :", null, 0, 0, 140);
		// The default of 1000 makes times integral before casting, e.g. 0.0123 becomes 12.3 and is
		// stored as 12 in a 2- or 4-byte field.
		timeScalingField.setText("1000.0");
		timeScalingField.setColumns(5);
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets=new Insets(5,10,0,0); 
		layout.setConstraints(timeScalingField,c);
		contentPane.add(timeScalingField);

		action = new ActionPanel("Apply", "Close", true);//ok and cancel
		c.gridx=0; c.gridy=row++;
		c.weightx=0; c.weighty=0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(action,c);
		contentPane.add(action);

		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		};
		action.getOkButton().addActionListener(l);		
		l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				cancel();
			}
		};
		action.getCancelButton().addActionListener(l);

		statusBar = new StatusBar();
		c.gridx=0; c.gridy=row++;
		c.weightx=0; c.weighty=0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(statusBar,c);
		contentPane.add(statusBar);
	}
	/**Return true if no error.*/
	public boolean isComplete(){
		String msg = null;
		if(getSegyFileName()==null){
			msg = "The Segy file is incomplete. \n";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		};
		// Only the file name, time offset, width code and scaling are checked here; the scaler
		// fields are optional and parsed later in doJobs. msg is set before each parse so the
		// error names the field whose parse threw.
		try {		
			msg = "The Time Offset is invalid.\n";
			int timeOffset=getTimeOffset();
			int byteT=getTimeOffset_byte();
			msg = "The Time Scaling is invalid.\n";
			float scaling=getTimeScaling();
		}catch(Exception e){
			msg += e.toString();
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		};
		return true;
	}
	private String getSegyFileName(){
		return segyFilePanel.getFileName();
	}

	/**return pick time offset: 1, 73, ...*/
	private int getTimeOffset(){
		return Integer.parseInt(timeOffsetField1.getText());
	}
	/**return pick time offset byte: 2 or 4 or 5*/
	private int getTimeOffset_byte(){
		// Accepts "4f", which getStringInt turns into code 5.
		return getStringInt(timeOffsetField2.getText());
	}

	/**return Scaler Offset: 1, 214, ...*/
	private int getScalerOffset(){
		return Integer.parseInt(scalerOffsetField1.getText());
	}
	/**return Scaler Offset byte: 2 or 4 or 5*/
	private int getScalerOffset_byte(){
		return Integer.parseInt(scalerOffsetField2.getText());
	}
	private float getTimeScaling(){
		return Float.parseFloat(timeScalingField.getText());
	}
	/** return int value of "1f", "2f", "3f", ...
	 *  return Integer.parseInt(str) of other strings.
	 */
	private int getStringInt(String str){
		int val = 0;
		// A trailing f or F adds one to the number before it: "4f" gives 5, "2" gives 2, and "" or
		// "x" throws NumberFormatException, which isComplete reports.
		if(str.endsWith("f") || str.endsWith("F")){
			String s = str.substring(0, str.length()-1);
			val = Integer.parseInt(s);
			val++;
		}else{
			val = Integer.parseInt(str);
		};
		return val;
	}
	public void cancel(){
		// All fields are nulled before dispose, so this instance must not be shown again
		// afterwards.
		setVisible(false);
		segyFilePanel = null;
		timeOffsetField1 = timeOffsetField2 = null;
		scalerOffsetField1 = scalerOffsetField2 = null;
		timeScalingField = null;
		dispose();
	}
	public void apply(){
		if(isComplete()){
			// The header check takes the zero-based position, e.g. byte 73 is checked as 72.
			if(doc.isHeaderUsed(getTimeOffset()-1)){
				JOptionPane.showMessageDialog(this, "This header position has been used", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			};
			// The export runs on its own thread so the dialog is not blocked while the file is
			// written.
			RunJobsTask task = new RunJobsTask();
			task.start();
		}
	}
	class RunJobsTask extends Thread {
	    public RunJobsTask() {
	    }
	    public void run() {
			// OK stays disabled for the whole run so a second click cannot start a parallel write
			// to the same file.
			action.getOkButton().setEnabled(false);
			doJobs();
			action.getOkButton().setEnabled(true);
	    }
	}
	private int getMaxTraces(){
		// Largest per-shot trace count, used to size one record buffer shared by all shots; 0 when
		// there are no shots.
		int max = 0;		
		Shot[] shots = doc.shots;
		int ns = shots.length;
		for(int is = 0; is < ns; is++){
			Shot s = shots[is];
			int nr = s.getTraceCount();
			if(max < nr) max = nr;
		};
		return max;
	}
	private void doJobs(){
		String segyFileName = getSegyFileName();
		RandomAccessFile segyFile = null;
		long nSamples = 0;
		//---- check SEGY file
		try{
			// Opened read-write because trace headers are patched in place.
			segyFile = new RandomAccessFile(segyFileName, "rw");
			statusBar.setText(" Reading SEGY file ...");
			long length = segyFile.length();			
			// 3600 skips the SEGY textual and binary file headers; byte 114 of the first 240-byte
			// trace header holds the sample count, read as an unsigned big-endian short.
			segyFile.seek(3600+114);//number of samples in the first trace header
			nSamples = segyFile.readUnsignedShort();
			// Every trace is taken to have that sample count at 4 bytes per sample: 1000 samples
			// give 4240-byte traces, so a 42,403,600-byte file holds 10000 traces.
			int nTraces = (int)((length - 3600)/(nSamples*4+240));
			//check number of traces
			int nTraces0 = doc.getTraceCount();
			if(nTraces0 == 0){
				segyFile.close();
				JOptionPane.showMessageDialog(this, "Please Open Project First", "Error", JOptionPane.ERROR_MESSAGE);
				statusBar.setText(" ");
				return;
			};
			String msg = "";
			if(nTraces != nTraces0) msg += "Number of Traces is different:  "+nTraces+" | "+nTraces0;
			// Any trace-count mismatch stops the export before a single header is written.
			if(msg.trim().length()>1){
				segyFile.close();
				msg = "Error: Export Picks to SEGY file:  "+segyFileName+"\n" + msg;
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				statusBar.setText(" ");
				return;
			};
		}catch(Exception e){
			// If the constructor threw, segyFile is still null and the close failure is swallowed.
			try{segyFile.close();}catch(Exception ee){};
			Debug.printStackTrace(e);
			String msg = "Error: To open SEGY file. \n"+segyFileName+"\n"+e.toString();
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		};
		
		// The 1-based offsets from the fields become zero-based byte positions inside a trace
		// header.
		int timeOffset = getTimeOffset() - 1;
		int timeOffset_byte = getTimeOffset_byte();		
		int scalerOffset = 0, scalerOffset_byte = 0;		
		try{
			scalerOffset = getScalerOffset() - 1;
			scalerOffset_byte = getScalerOffset_byte();
		}catch(Exception e){
			// An empty or bad scaler field falls back to 0, which skips scaler writing below.
			scalerOffset = scalerOffset_byte = 0;
		};		
		float timeScaling = getTimeScaling();
		// timeScaling2 is the value stored in the scaler header: the negated factor, or 0 when the
		// factor is 1 or -1. For 1000, times are multiplied by 1000 and -1000 is stored; for -10,
		// times are multiplied by 0.1 and 10 is stored.
		float timeScaling2 = -timeScaling;
		if(timeScaling == 1 || timeScaling == -1) timeScaling2 = 0;
		if(timeScaling < 0) timeScaling = -1/timeScaling;
		
		int max = getMaxTraces();		
		// One 28-byte record per trace, reused for every shot.
		byte[] byteBuf = new byte[max*28];
		// From here on nSamples holds the full trace length in bytes, header included.
		nSamples = 240+nSamples*4;
		Shot[] shots = doc.shots;
		int ns = shots.length;
		try {
			// The trace file is read sequentially, so its records must lie in the same shot order
			// as doc.shots.
			RandomAccessFile traceFile = new RandomAccessFile(doc.traceFileName, "r");
			statusBar.setText(" Writing to SEGY ...");
			statusBar.setProgressValue(0);
			for(int is = 0; is < ns; is++) {
				float progress = is+1;
				statusBar.setProgressValue(progress/ns);
				Shot s = shots[is];
				int nr = s.getTraceCount();				
				// Reads this shot's records; the pick time is the float at byte 24 of each record.
				traceFile.read(byteBuf, 0, nr*28);
				for(int j = 0; j < nr; j++){					
					float time = ByteUtil.getFloat(byteBuf, j*28+24);
					// A negative time marks an unpicked trace and is written as -1000 without
					// scaling.
					if(time>=0) time*=timeScaling;
					else time=-1000; //min picking value
					// Start of trace s.start+j: with 4240-byte traces, trace 5 begins at
					// 3600+5*4240 = 24800, and a time offset of 73 writes at 24872.
					long p = 3600+(s.start+j)*nSamples;
					segyFile.seek(p + timeOffset);
					
					// Casts truncate toward zero, and RandomAccessFile writes big-endian; a code
					// other than 2, 4 or 5 writes nothing.
					if(timeOffset_byte == 2){
						segyFile.writeShort((short)time);
					}else if(timeOffset_byte == 4){
						segyFile.writeInt((int)time);
					}else if(timeOffset_byte == 5){
						segyFile.writeFloat(time);
					};
					
					// A position of 0 disables scaler writing, which covers both an empty field
					// and an entered value of 1.
					if(scalerOffset > 0){
						segyFile.seek(p + scalerOffset);
						if(scalerOffset_byte == 2){
							segyFile.writeShort((short)timeScaling2);
						}else if(scalerOffset_byte == 4){
							segyFile.writeInt((int)timeScaling2);
						}else if(scalerOffset_byte == 5){
							segyFile.writeFloat(timeScaling2);
						}					
					}
				}
			};
			traceFile.close();
			segyFile.close();
		}catch(Exception e){
			// A read or write failure stops the export partway, and headers already written stay
			// changed.
			try{segyFile.close();}catch(Exception ee){};
			Debug.printStackTrace(e);
			String msg = "Error: To Export Picks to SEGY Header. \n"+e.toString();
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			statusBar.setProgressValue(0);
			return;
		};
		statusBar.setText("");
		statusBar.setProgressValue(0);
		JOptionPane.showMessageDialog(this, "Exporting Picks to SEGY Header has been completed.", "Info", JOptionPane.INFORMATION_MESSAGE);
	}
}
