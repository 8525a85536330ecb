/*
 * Joins a list of SEG-Y files into one output file, driven from a small non-modal Swing dialog.
 * Pressing OK checks both file names and starts a worker thread that runs doJobs. doJobs reads the
 * list file, checks every listed file and the order of its stored minimum X or Y, then writes the
 * first file's 3600-byte header followed by the traces of every file. Traces are either copied
 * verbatim (mergeSegyFile1) or cut to a time window and renumbered (mergeSegyFile2). The shared
 * bytes buffer and the traceSequence counter carry data across files, and the totals are written
 * into the output header at the end.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MergeMigrationFiles extends JDialog {
	
// merge segy files
// for migration result, segy files must be listed from left to right
// or from bottom to top.



	private Frame frame;

	private StatusBar statusBar;

	public InputPanel input;

	private String inFileName;

	private String outFileName;

	/**
	 * Shared work buffer: it first holds the first file's 3600-byte header, then serves as the
	 * copy chunk in mergeSegyFile1 and as the single-trace buffer in mergeSegyFile2.
	 */
	private byte[] bytes;

	/**
	 * Running trace number written into each trimmed trace header; it starts from the first trace
	 * header of the first file and advances per trace or per file.
	 */
	private int traceSequence;

	private MegerTask task;
	
	public MergeMigrationFiles(Frame frame) {
		super(frame, false);
        setTitle("Merge Migration Files");
		this.frame = frame;
		init();
	}

	private void init() {

		// 50000 bytes sets the chunk size for verbatim copies; mergeSegyFile2 replaces the array
		// with a larger one when a whole trace doesn't fit.
		bytes = new byte[50000];

		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// input panel
		input = new InputPanel();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(input, c);
		contentPane.add(input);

		// button panel
		ActionPanel action = new ActionPanel();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
		action.getOkButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		action.getCancelButton().addActionListener(l);

		// status bar
		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 0, 0);
		contentLayout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

	}

	
	private String getInFileName() {
		return input.getInFile();
	}

	private String getOutFileName() {
		return input.getOutFile();
	}

	private void ok() {

		if (task != null && task.isAlive())
			return;

		if (!isComplete())
			return;

		// Runs on its own thread so the dialog stays responsive; a click while a merge runs is ignored.
		task = new MegerTask();
		task.start();

	}

	private void cancel() {
		setVisible(false);
		dispose();
	}

	/**
	 * Also stores the two names in inFileName and outFileName, which doJobs reads later, so this
	 * check must run before the task starts.
	 */
	private boolean isComplete() {

		inFileName = getInFileName();
		outFileName = getOutFileName();
		
		if (inFileName == null || outFileName == null) {
			String msg = "The file name field is incomplete. \n\n";
			JOptionPane.showMessageDialog(this, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	private void updateStatusBar(long i, long n) {
		// Fraction done in the range 0..1, e.g. 3000 of 12000 bytes gives 0.25.
		float f = (float) ((double) i / n);

		statusBar.setProgressValue(f);
	}

	private void updateStatusBar(String msg) {
		statusBar.setText(msg);
	}
	
	/**
	 * Reads a big-endian value at an absolute file offset: type 0 is an unsigned 16-bit value, 1
	 * an int, 2 a float and 3 a double; any other type returns 0. The file pointer is left just
	 * past the value, so callers that read on must seek again.
	 */
	private double getSegyHeadValue(long pos, int type, RandomAccessFile segyFile) throws Exception {
		
		double v=0;
		
		segyFile.seek(pos);
		if (type==0) {
			v=segyFile.readUnsignedShort();
		} else if (type==1) {
			v=segyFile.readInt();
		} else if (type==2) {
			v=segyFile.readFloat();
		} else if (type==3) {
			v=segyFile.readDouble();
		}
		
		return v;
	}
	
	private int getTraceCount(RandomAccessFile segyFile) throws Exception {		
		
		long length=segyFile.length();
				
		// 3714 is 3600 + 114, the sample count in the first trace header under SEG-Y; each sample
		// is counted as 4 bytes.
		int nSamples=(int) getSegyHeadValue(3714, 0, segyFile) *4;
		
		// Assumes fixed-length traces of 240 header bytes plus samples after the 3600-byte file
		// header, e.g. 1000 samples and a length of 46000 give (46000-3600)/4240 = 10 traces;
		// integer division drops any partial trailing trace.
		int nTraces=(int) ((length-3600)/(nSamples+240));
		

		return nTraces;
	}

	class InputPanel extends JPanel {

		FilePanel inFile, outFile;

		Field start, end;

		JRadioButton yLine, xLine;

		public InputPanel() {
			init();
		}

		private void init() {

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			int row = 0;

			inFile = new FilePanel("Input an ASCII File Listing SEGY File Names",
					"Input an ASCII File Listing SEGY File Names",
					FilePanel.LOAD, true, "*.txt");
			inFile.setColumns(36);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(inFile, c);
			add(inFile);
			
			xLine = new JRadioButton("X Lines");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(xLine, c);
			add(xLine);			
			
			yLine = new JRadioButton("Y Lines");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 200, 0, 0);
			layout.setConstraints(yLine, c);
			add(yLine);
			
			outFile = new FilePanel("Output New SEGY File", "Output New SEGY File",
					FilePanel.SAVE, true, "*.sgy");
			outFile.setColumns(36);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(outFile, c);
			add(outFile);
			
			start = new Field("Start Time (ms)*", "");
			start.setColumns(5);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(start, c);
			add(start);

			end = new Field("End Time (ms)*", "");
			end.setColumns(5);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 200, 0, 0);
			layout.setConstraints(end, c);
			add(end);

			ButtonGroup bg = new ButtonGroup();
			bg.add(xLine);
			bg.add(yLine);
			// The button group makes X and Y exclusive, and Y is the default order.
			yLine.setSelected(true);
		}

		public String getInFile() {
			return inFile.getFileName();
		}

		public String getOutFile() {
			return outFile.getFileName();
		}

		/**
		 * Converts the millisecond text to seconds, e.g. "500" gives 0.5; blank or unparsable text
		 * gives 0, which doJobs treats as an unset bound.
		 */
		public float getStartTime() {
			float time = 0;
			try {
				time = Float.parseFloat(start.getText()) / 1000.0f;
			} catch (Exception e) {
				time = 0;
			}
			return time;
		}

		public float getEndTime() {
			float time = 0;
			try {
				time = Float.parseFloat(end.getText()) / 1000.0f;
			} catch (Exception e) {
				time = 0;
			}
			return time;
		}
		
		public boolean isYSelected() {
			return yLine.isSelected();
		}
	}

	/**
	 * Any exception from doJobs ends the merge and is shown with its stack trace.
	 */
	class MegerTask extends Thread {
		public void run() {
			try {
				doJobs();
			} catch (Exception e) {
				String error = Debug.printStackTrace(e);

				JOptionPane.showMessageDialog(frame,
						"Error: To merge SEGY Files\n" + error,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void doJobs() throws Exception {

		float startTime = input.getStartTime();
		float endTime = input.getEndTime();
		// if startTime>=endTime, the full trace length will be used.
		// if startTime=0 and endTime=0, the full trace length will be used.
		short delayTime=0;
		
		
		ArrayList<String> names = new ArrayList<String>();
		
		File file=new File(inFileName);
		// Listed names that don't exist as given are looked up relative to the list file's
		// directory.
		String path=file.getParent()+File.separator;
		
		BufferedReader nr = new BufferedReader(new FileReader( inFileName));
		String line = null;
		while ( (line = nr.readLine()) != null) {
			String name=line.trim();
			if(!name.equals("")) names.add(name);
		}
		nr.close();
		
		int nf=names.size();
		boolean isYOrder=input.isYSelected();
		float minXY=0;
		
		// This first pass checks every file before the output is touched, so a missing file, a
		// name matching the output or a bad order stops the merge without creating output.
		for (int i=1; i<=nf; i++) {
			String name=names.get(i-1);
			if(!new File(name).exists()) {
				if(!new File(path+name).exists()) {
					JOptionPane.showMessageDialog(frame, name +" does not exist.");
					return;
				}
				name=path+name;				
			}
			
			if(outFileName.equalsIgnoreCase(name)) {
				JOptionPane.showMessageDialog(this, "The input and output file names are same.", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			RandomAccessFile inSegyFile = new RandomAccessFile(name,
					"r");
			
			

			inSegyFile.seek(3300);
			byte[] buffer=new byte[60];
			inSegyFile.read(buffer);
			
			// Buffer offsets 20 and 40 are file bytes 3320 and 3340, read as the file's minimum X
			// and minimum Y.
			float minX = ByteUtil.getFloat(buffer, 20);
			float minY = ByteUtil.getFloat(buffer, 40);
			
			// The chosen coordinate must not decrease from one file to the next, and equal values
			// pass: Y minima of 100, 100 and 250 pass, while 250 followed by 100 stops.
			if(i==1) {
				minXY=isYOrder?minY:minX;
			} else {
				if(isYOrder) {
					if(minXY>minY) {
						JOptionPane.showMessageDialog(frame, "The Y value in Files is not in order.");
						inSegyFile.close();
						return;
					}
				} else {
					if(minXY>minX) {
						JOptionPane.showMessageDialog(frame, "The X value in Files is not in order.");
						inSegyFile.close();
						return;
					}					
				}
				
				minXY=isYOrder?minY:minX;
			}
			
			inSegyFile.close();
		}
		
		
		// The old output is deleted because "rw" mode would otherwise leave its trailing bytes
		// after a shorter merge.
		file = new File(outFileName);
		if (file.exists())
			file.delete();
		
		RandomAccessFile outSegyFile = new RandomAccessFile(outFileName, "rw");
		try {
		
		int type=0;
		int startIndex=0;
		int endIndex=0;		
		int nt=0;
		
		int totalTrace=0;
		int totalXY=0;
		
		for (int i=1; i<=nf; i++) {
			
			String name=names.get(i-1);
			// Names are resolved again because the first pass kept no resolved paths; that pass
			// already confirmed each file exists.
			if(!new File(name).exists()) {
				if(new File(path+name).exists()) {
					name=path+name;				
				}
				
			}
			
			updateStatusBar(" "+new File(name).getName()+" "+i+" / "+nf);
			
			RandomAccessFile inSegyFile = new RandomAccessFile(name,
					"r");
			

			try {
			byte[] buffer=new byte[60];
			inSegyFile.seek(3300);
			inSegyFile.read(buffer);
			// ny, nx and ns sit at file bytes 3300, 3308 and 3312; the count matching the chosen
			// order is summed into totalXY.
			int ny = ByteUtil.getInt(buffer, 0);
			int nx = ByteUtil.getInt(buffer, 8);
			int ns = ByteUtil.getInt(buffer, 12);
			
			if(isYOrder) totalXY=totalXY+ny;
			else totalXY=totalXY+nx;
			totalTrace=totalTrace+ getTraceCount(inSegyFile);
			
			// Only the first file's header reaches the output; later headers are skipped because
			// both merge methods start reading at 3600.
			if(i==1) {
				inSegyFile.seek(0);
				inSegyFile.read(bytes, 0, 3600);
				
				// 3716 is the first trace's sample interval in microseconds; dividing by 1e6 gives
				// seconds, e.g. 2000 gives 0.002.
				float dt=(float) (getSegyHeadValue(3716, 0, inSegyFile)/1000./1000.);
				traceSequence=(int) getSegyHeadValue(3600, 1, inSegyFile);
				
				// Trims only for a non-empty window shorter than the full trace. With dt 0.002 and
				// ns 1000 (2 s), start 0.5 and end 1.0 give indices 250 and 500, nt 251 and a
				// delay of 500 ms. With both times 0, the end is below 2 s but the start is not
				// below the end, so the traces are copied whole. An end past 2 s is clamped to
				// index 999.
				if(startTime>0||endTime<dt*ns) {
					if(startTime<endTime) {
						
						// trim the traces
						
						type=1;
						startIndex=Math.round(startTime/dt);
		        		endIndex=Math.round(endTime/dt);
		        		
		        		if(startIndex<0) startIndex=0;
		        		if(endIndex<0||endIndex>=ns) endIndex=ns-1;
		        		
		        		nt=endIndex-startIndex+1;
		        		
		        		// The header copy is changed before it is written below, so the output
		        		// header reports the trimmed length.
		        		ByteUtil.putShort((short)nt, bytes, 3220);// nl
		        		ByteUtil.putShort((short)nt, bytes, 3222);// ns
		        		ByteUtil.putInt(nt, bytes, 3312);//nt
		        		
		        		delayTime= (short)(startTime*1000);
				
					}
				}
				
				outSegyFile.write(bytes, 0, 3600);
			}
			
			
			// The mode and window chosen from the first file apply to every file, so the indices
			// only match if all files share dt and ns.
			if(type==0) mergeSegyFile1(inSegyFile, outSegyFile);
			else {
				mergeSegyFile2(inSegyFile, outSegyFile, startIndex, nt, delayTime);
			}
			
			} finally {
			inSegyFile.close();
			}
		}
		

		
		// trace number
		outSegyFile.seek(3212);
		// totalTrace sums the trace counts of all inputs.
		outSegyFile.writeShort(totalTrace);
		
		// ny,nx
		if(isYOrder) outSegyFile.seek(3300);
		else outSegyFile.seek(3308);
		// Only the count for the chosen order is replaced; the other one stays as it was in the
		// first file's header.
		outSegyFile.writeInt(totalXY);
		
		} finally {
		outSegyFile.close();
		}
		
		updateStatusBar(0, 1);
		updateStatusBar("");
		JOptionPane.showMessageDialog(this, "Finished",
				"Info", JOptionPane.INFORMATION_MESSAGE);
	}
	
	private void mergeSegyFile1(RandomAccessFile inSegyFile, RandomAccessFile outSegyFile) throws Exception {

			int nTraces=getTraceCount(inSegyFile);
			int itrace=(int)getSegyHeadValue(3600, 1, inSegyFile);
			// Keeps the numbering moving past the copied traces, although those traces keep their
			// own header numbers.
			traceSequence=traceSequence+nTraces;

	        long size=inSegyFile.length();
	        long pf=3600;
	        inSegyFile.seek(3600);
	        int m;
	        // Copies from byte 3600 to the end in chunks of up to bytes.length bytes, reporting
	        // progress by file position.
	        do {
	        	
	        	updateStatusBar(pf, size);
	        	
	        	m=inSegyFile.read(bytes);
	        	
	        	
	        	outSegyFile.write(bytes, 0, m);
	        	
	        	pf=inSegyFile.getFilePointer();			        	

	        	
	        } while(pf<size);        
	   
	}
	
	private void mergeSegyFile2(RandomAccessFile inSegyFile, RandomAccessFile outSegyFile, int startIndex, int nt, short delayTime) throws Exception {

		int nTraces=getTraceCount(inSegyFile);
        int nSamples=(int) getSegyHeadValue(3714, 0, inSegyFile);
        // nSamples becomes the input trace size in bytes and newSamples the output trace size.
        nSamples=240+nSamples*4;
        int newSamples=240+nt*4;
        inSegyFile.seek(3600);

        // Updates progress about 100 times per file: 250 traces give nStep 3, so updates fall at i
        // = 3, 6, 9 and so on.
        int nStep=nTraces/100+1;
        int iStep=0;
        for (int i=0; i<nTraces; i++) {  
        	
            if ( iStep==nStep) {
                updateStatusBar(i+1, nTraces);
                iStep=0;
            }
            iStep++;
            

        	// A whole trace of 240 + samples*4 bytes must fit in bytes, so it grows when needed.
        	if (nSamples > bytes.length) bytes = new byte[nSamples];
        	inSegyFile.read(bytes,0,nSamples);
        		
        	// trace number, pick first two entries
        	ByteUtil.putInt(traceSequence, bytes, 0);
        	ByteUtil.putInt(traceSequence, bytes, 4);
        	
        	// Offsets 108 and 114 are the delay recording time and the sample count of the trace
        	// header under SEG-Y.
        	ByteUtil.putShort(delayTime, bytes, 108);
        	ByteUtil.putShort((short)nt, bytes, 114);

        	// amplitude
        	for(int j=0; j<nt; j++) {
        		// The samples can be shifted in place because the source index is never below the
        		// destination (startIndex >= 0), so copying in ascending order reads each sample
        		// before it is overwritten.
        		int k1=j*4;
        		int k2=(j+startIndex)*4;
        		bytes[240+k1+0]=bytes[240+k2+0];
        		bytes[240+k1+1]=bytes[240+k2+1];
        		bytes[240+k1+2]=bytes[240+k2+2];
        		bytes[240+k1+3]=bytes[240+k2+3];
        	}
        	// Only the header and the first nt samples are written; the rest of the buffer is
        	// ignored.
        	outSegyFile.write(bytes, 0, newSamples);
        	
        	traceSequence++;
        }     
	   
	}
	

	
}
