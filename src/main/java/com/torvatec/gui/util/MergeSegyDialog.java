/*
 * Concatenates the SEGY files named in an ASCII list into one SEGY output, and can cut every trace
 * to a time window. The dialog collects the list file, the output file and the window. OK starts a
 * background thread that runs doJobs. doJobs copies the first input's 3600-byte header, then
 * appends each file's traces in one of two ways: as a raw byte copy (mergeSegyFile1), or trace by
 * trace with trimmed samples and rewritten headers (mergeSegyFile2). Header reads share the file
 * pointer with the copying, so each reader seeks to its own start, and the total trace count is
 * written back into the output header last.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.FileDialog;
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
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MergeSegyDialog extends JDialog {

	private Frame frame;
	private StatusBar statusBar;
	public  InputPanel input;

	private String inFileName;
	private String outFileName;
	/**
	 * Kept across runs. mergeSegyFile1 copies in chunks of its current length, so a buffer
	 * enlarged by an earlier trimmed merge makes later chunks larger.
	 */
	private byte[] bytes;
	/**
	 * Next trace sequence number. It is seeded from the first input's first trace header, then
	 * advanced by each file's trace count, or by one per trace when trimming.
	 */
	private int traceSequence;
	private boolean traceSequenceOK;
	private MegerTask task;

	public MergeSegyDialog(Frame frame) {

		super(frame, false);
		this.setTitle("Merge SEGY Files");
		this.frame = frame;
		this.init();

	}

	private void init() {

		// This buffer is shared by header, chunk and trace reads. When trimming, it grows to fit a
		// trace of 240 + 4 * samples bytes.
		bytes = new byte[50000];

		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(contentLayout);

		input = new InputPanel();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(input, c);
		contentPane.add(input);

		ActionPanel action = new ActionPanel();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(action, c);
		contentPane.add(action);

		ActionListener l;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MergeSegyDialog.this.ok();
			}
		};
		action.getOkButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MergeSegyDialog.this.cancel();
			}
		};
		action.getCancelButton().addActionListener(l);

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
		// A running merge is never restarted; clicks while it is alive are ignored.
		if (task != null && task.isAlive()) {
			return;
		}
		if (!isComplete()) {
			return;
		}
		// A new Thread is built for every merge because a Thread can be started only once.
		task = new MegerTask();
		task.start();
	}

	private void cancel() {
		this.setVisible(false);
		this.dispose();
	}

	private boolean isComplete() {

		inFileName = getInFileName();
		outFileName = getOutFileName();

		// Only null names are rejected here; any other bad input surfaces as an exception inside
		// the merge thread.
		if (inFileName == null || outFileName == null) {
			String msg = "The input is incomplete. \n\n";
			JOptionPane.showMessageDialog(this, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Any exception from doJobs ends the merge and is shown in an error dialog. The partial output
	 * file is closed and left on disk.
	 */
	private class MegerTask extends Thread {

		public void run() {
			try {
				doJobs();
			} catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(frame, "Error: To merge SEGY Files\n"
						+ e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	private int counter = 0;

	private void doJobs() throws Exception {

		float startTime = input.getStartTime();
		float endTime = input.getEndTime();
		short delayTime = 0;

		Vector<String> names = new Vector<String>();

		File file = new File(inFileName);
		// List entries are resolved against the list file's directory, not the working directory.
		String path = file.getParent() + File.separator;
		
		BufferedReader nr = new BufferedReader(new FileReader(inFileName));
		String line = null;
		// Blank lines are skipped. Each other line, trimmed, is one input name, and inputs are
		// merged in list order.
		while ((line = nr.readLine()) != null) {
			String name = line.trim();
			if (!name.equals("")) {
				names.addElement(name);
			}
			
		}
		nr.close();

		// Checked before the output is deleted, since the output may be one of the inputs.
		for (String name : names) {
			if (outFileName.equalsIgnoreCase(path + name)) {
				String msg = "The input and output file names are same.";
				JOptionPane.showMessageDialog(this, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		file = new File(outFileName);
		if (file.exists()) {
			file.delete();
		}
		// Mode rw creates the output afresh, since any older copy was deleted just above.
		RandomAccessFile outSegyFile = new RandomAccessFile(outFileName, "rw");
		try {

		int type = 0;
		int startIndex = 0;
		int endIndex = 0;
		int nt = 0;
		int totalTrace = 0;
		traceSequenceOK = true;
		int nf = names.size();

		counter = 0;

		// i counts from 1 so it can be shown directly as i / nf in the status bar.
		for (int i = 1; i <= nf; i++) {

			String name = names.get(i - 1);

			updateStatusBar(" File : " + name + "    " + i + " / " + nf);

			RandomAccessFile inSegyFile = new RandomAccessFile(path + name, "r");
			try {
			// getTraceCount seeks to byte 3714, which is why the first-file branch seeks back to 0
			// before reading the header.
			totalTrace += getTraceCount(inSegyFile);

			if (i == 1) {

				inSegyFile.seek(0);
				// The first 3600 bytes are the textual and binary file headers, and they become
				// the output header. Headers of later files are skipped.
				inSegyFile.read(bytes, 0, 3600);

				// Offsets 3714 and 3716 are bytes 114 and 116 of the first trace header: the
				// sample count as an unsigned short, and the sample interval in microseconds,
				// converted to seconds. Only the first file sets the window.
				int nSamples = (int) getSegyHeadValue(3714, 4, inSegyFile);
				float dt = (float) (getSegyHeadValue(3716, 0, inSegyFile) / 1000. / 1000.);
				traceSequence = (int) getSegyHeadValue(3600, 1, inSegyFile);
				
				// a valid time window narrower than the data switches to trimming the traces
				if (startTime > 0f || endTime < (dt * nSamples)) {
					if (startTime < endTime) {
						type = 1;
						// Example: dt 0.002 s, 1000 samples and a window of 100 to 500 ms give
						// startIndex 50, endIndex 250, nt 201 and a delay of 100 ms. An end beyond
						// the record is clamped to sample 999.
						startIndex = Math.round(startTime / dt);
						endIndex = Math.round(endTime / dt);
						if (startIndex < 0)
							startIndex = 0;
						if (endIndex < 0 || endIndex >= nSamples)
							endIndex = nSamples - 1;
						nt = endIndex - startIndex + 1;
						ByteUtil.putShort((short) nt, bytes, 3220); // # Samples per data trace
						ByteUtil.putShort((short) nt, bytes, 3222); // # Samples per data trace for original field recording
						delayTime = (short) ((int) (startTime * 1000f));
					}
				}

				// Written once, after any sample-count change, so the output header carries the
				// trimmed length.
				outSegyFile.write(bytes, 0, 3600);

			}

			// type is set while handling the first file and then stays the same for the whole run.
			if (type == 0)
				mergeSegyFile1(inSegyFile, outSegyFile);
			else
				mergeSegyFile2(inSegyFile, outSegyFile, startIndex, (short) nt, delayTime);

			} finally {
				inSegyFile.close();
			}

		}

		// Byte 3212 is offset 12 of the binary header. writeShort stores only the low 16 bits of
		// totalTrace, big-endian.
		outSegyFile.seek(3212);
		outSegyFile.writeShort(totalTrace);

		} finally {
			outSegyFile.close();
		}

		// Resets the progress bar and clears the text after the output is closed.
		updateStatusBar(0L, 1L);
		updateStatusBar("");

		JOptionPane.showMessageDialog(this, "Finished", "Info",
				JOptionPane.INFORMATION_MESSAGE);

	}

	private void mergeSegyFile1(RandomAccessFile inSegyFile,
			RandomAccessFile outSegyFile) throws Exception {

		// If a file's first trace number differs from the expected continuation, traceSequenceOK
		// is cleared; the traces themselves are still copied unchanged.
		int nTraces = getTraceCount(inSegyFile);
		int itrace = (int) getSegyHeadValue(3600, 1, inSegyFile);
		if (traceSequence != itrace)
			traceSequenceOK = false;
		traceSequence += nTraces;

		long size = inSegyFile.length();
		long pf = 3600;
			
		// Everything after the 3600-byte file header is copied in buffer-sized chunks, trace
		// headers and samples alike. Progress is the byte position over the file length.
		inSegyFile.seek(pf);
		do{
			updateStatusBar(pf, size);
			int bytesRead = inSegyFile.read(bytes);
			outSegyFile.write(bytes, 0, bytesRead);
			pf = inSegyFile.getFilePointer();
		}while(pf < size);

	}

	private void mergeSegyFile2(RandomAccessFile inSegyFile,
			RandomAccessFile outSegyFile, int startIndex, short nt,
			short delayTime) throws Exception {

		int nTraces = getTraceCount(inSegyFile);
		int nSamples = (int) getSegyHeadValue(3714, 4, inSegyFile);
		// From here nSamples holds a trace's byte length: the header plus 4 bytes per sample. For
		// example, 1000 samples give 4240 bytes, and a trim to 201 samples gives 1044.
		nSamples = 240 + nSamples * 4;
		int newSamples = 240 + nt * 4;
		
		inSegyFile.seek(3600);

		// Progress is posted about every 1% of traces. With 1000 traces nStep is 11, so the bar
		// updates at traces 12, 23 and so on.
		int nStep = nTraces/100+1;
		int iStep = 0;
		for (int i = 0; i < nTraces; i++) {

			if(iStep==nStep){
				updateStatusBar(i+1,nTraces);
				iStep = 0;
			}
			iStep++;
			
			// The shared buffer grows when a whole trace does not fit, and it never shrinks.
			if (nSamples > bytes.length)
				bytes = new byte[nSamples];
			inSegyFile.read(bytes, 0, nSamples);

			// Bytes 0 and 4 both get the running output number, so trimmed output is numbered
			// continuously from the first file's first value.
			ByteUtil.putInt(traceSequence, bytes, 0);
			ByteUtil.putInt(traceSequence, bytes, 4);

			ByteUtil.putShort(delayTime, bytes, 108); // delay recording time
			ByteUtil.putShort(nt, bytes, 114); // number of samples in this trace

			// Moves the kept samples down to start right after the 240-byte header. The copy runs
			// forward in place, which works because the source index j + startIndex is never below
			// the target j.
			for (int j = 0; j < nt; j++) {
				int k1 = j * 4;
				int k2 = (j + startIndex) * 4;
				bytes[240 + k1 + 0] = bytes[240 + k2 + 0];
				bytes[240 + k1 + 1] = bytes[240 + k2 + 1];
				bytes[240 + k1 + 2] = bytes[240 + k2 + 2];
				bytes[240 + k1 + 3] = bytes[240 + k2 + 3];
			}

			outSegyFile.write(bytes, 0, newSamples);

			traceSequence++;

		}
	}

	/**
	 * Seeks to an absolute offset and reads a big-endian value: type 0 is a short, 1 an int, 2 a
	 * float, 3 a double, 4 an unsigned short. Any other type returns 0. The file pointer is left
	 * just past the value.
	 */
	private double getSegyHeadValue(long offset, int type,
			RandomAccessFile segyFile) throws Exception {
		double value = 0.0d;
		segyFile.seek(offset);
		if (type == 0)
			value = segyFile.readShort();
		else if (type == 1)
			value = segyFile.readInt();
		else if (type == 2)
			value = segyFile.readFloat();
		else if (type == 3)
			value = segyFile.readDouble();
		else if (type == 4)
			value = segyFile.readUnsignedShort();
		return value;
	}

	private int getTraceCount(RandomAccessFile segyFile) throws Exception {
		long length = segyFile.length();
		// The cast applies before the multiply, giving the sample bytes per trace. Example: 1000
		// samples and a length of 3600 + 42400 give 10 traces. Integer division drops a trailing
		// partial trace, and every trace is taken to have the first trace's sample count.
		int nSamples = (int) getSegyHeadValue(3714, 4, segyFile) * 4;
		int nTraces = (int) ((length - 3600L) / (long) (240 + nSamples));
		return nTraces;
	}

	private void updateStatusBar(long done, long total) {
		// Fraction done as a float; for example, 2120 of 4240 bytes gives 0.5.
		float progress = (float)((double)done/(double)total);
		statusBar.setProgressValue(progress);
	}
	
	private void updateStatusBar(String msg) {
		statusBar.setText(msg);
	}
		
	/**
	 * Holds the list file, output file and time window fields. Start and end share one row, with
	 * end pushed right by a 200-pixel left inset.
	 */
	class InputPanel extends JPanel {

		FilePanel inFile;
		FilePanel outFile;
		Field start;
		Field end;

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
					FileDialog.LOAD, true, "*.txt");
			inFile.setColumns(36);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			layout.setConstraints(inFile, c);
			add(inFile);

			outFile = new FilePanel("Output New SEGY File",
					"Output New SEGY File", FileDialog.SAVE, true, "*.sgy");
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

		}

		public String getInFile() {
			return inFile.getFileName();
		}

		public String getOutFile() {
			return outFile.getFileName();
		}

		/**
		 * Reads milliseconds and returns seconds. Empty or unparsable text yields 0, and with both
		 * times at 0 doJobs does not trim.
		 */
		public float getStartTime() {
			float time = 0.0f;
			try {
				time = Float.parseFloat(start.getText()) / 1000f;
			} catch (Exception e) {
				time = 0.0f;
			}
			return time;
		}

		public float getEndTime() {
			float time = 0.0f;
			try {
				time = Float.parseFloat(end.getText()) / 1000f;
			} catch (Exception e) {
				time = 0.0f;
			}
			return time;
		}

	}

}
