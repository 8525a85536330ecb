/*
 * Builds a non-modal dialog that takes an input SEG-Y file, an output file and a scaling factor,
 * and writes a copy whose trace samples are multiplied by that factor. Pressing OK runs
 * isComplete, which checks the inputs and stores the two file names in fields. It then starts a
 * MegerTask thread, whose doJobs calls saclingSegyFile with the parsed factor. That method copies
 * the 3600-byte file header and decodes each trace's samples from IBM float, 4-byte integer or
 * IEEE float. It then scales them, writes them back as IEEE floats and reports progress on the
 * status bar.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This Dialog is to scaling the amplitude of a SEGY file.
 */
public class ScalingSEGYDialog extends JDialog {
	/**
	 * Parent of the error box shown when the worker thread fails.
	 */
	private Frame frame;
	private StatusBar statusBar;
	public InputPanelS input;
	private String inFileName;
	private String outFileName;

	public ScalingSEGYDialog(final Frame frame) {
		super(frame, false);
		setTitle("Scaling SEGY Amplitude");
		this.frame = frame;
		init();
	}

	private void init() {
		Container contentPane = getContentPane();

		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		/**
		 * InputPanelS
		 */
		input = new InputPanelS();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(input, c);
		contentPane.add(input);

		/**
		 * Action panel
		 */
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

		/**
		 * Status Bar
		 */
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

	/**
	 * Most recent worker thread; ok() checks it so that a click made while a job is still running
	 * starts nothing.
	 */
	private MegerTask task;

	private void ok() {
		if (task != null && task.isAlive()) return;
		if (!isComplete())
			return;

		task = new MegerTask();
		task.start();
	}

	private void cancel() {
		setVisible(false);
		dispose();
	}

	/**
	 * Copies the panel's file names into the fields that saclingSegyFile reads. Returns false if
	 * either name is null or if the scaling text does not parse as a float; only the missing-name
	 * case shows an error box.
	 */
	private boolean isComplete() {
		inFileName = getInFileName();
		outFileName = getOutFileName();

		if (inFileName == null || outFileName == null) {
			String msg = "The input is incomplete. \n\n";
			JOptionPane.showMessageDialog(this, msg, "Error",
			        JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {
			float scaler = input.getScaler();
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Runs the job off the event thread so the dialog stays responsive; any exception from doJobs
	 * is logged and reported in an error box parented on the frame.
	 */
	private class MegerTask extends Thread {
		public void run() {
			try {
				doJobs();
			} catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(frame,
				        "Error: To Sort SEGY File\n" + e.toString(), "Error",
				        JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * To do the scaling job.
	 * 
	 * @throws Exception
	 *             exception
	 */
	private void doJobs() throws Exception {
		// The factor is parsed again here from the field's current text, not reused from the check
		// in isComplete.
		saclingSegyFile(inFileName, outFileName, input.getScaler());

		JOptionPane.showMessageDialog(this, "Finished", "Info",
		        JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * To scale a SEGY file with given scaling factor.
	 * 
	 * @param inFileName
	 * @param outSegyFile
	 * @param scaler
	 * @throws Exception
	 */
	private void saclingSegyFile(String inFileName, String outSegyFile,
	        float scaler) throws Exception {
		// 3600 bytes are the SEG-Y textual plus binary file header and 240 bytes are each trace
		// header; every sample is taken as 4 bytes whatever the format code says.
		final int fileHeadSize = 3600;
		final int dataHeadSize = 240;

		// inFile is opened before the try, so the finally block closes it even when opening the
		// output fails; setLength(0) truncates an existing output file.
		RandomAccessFile inFile = new RandomAccessFile(inFileName, "r");
		RandomAccessFile outFile = null;
		try {
		outFile = new RandomAccessFile(outFileName, "rw");
		outFile.setLength(0);

		// dataFormat: sample format code, 1: IBM float, 2: 4-byte integer, 5: IEEE float
		inFile.seek(3224);
		int dataFormat = (int) inFile.readShort();

		long flen = inFile.length();

		inFile.seek(3714); // number of samples per trace
		// Offset 3714 is byte 114 of the first trace header, and every trace is assumed to have
		// that many samples.
		int nSamples = inFile.readUnsignedShort();
		// For example, 1000 samples give 240 + 4000 = 4240 bytes per trace, and a 46000-byte file
		// gives (46000 - 3600) / 4240 = 10 traces; a trailing partial trace is dropped by the
		// integer division.
		int traceLen = dataHeadSize + nSamples * 4;
		int nTraces = (int) ((flen - fileHeadSize) / traceLen);

		// One buffer, sized for the larger of the file header and a trace, serves both reads.
		byte[] buf = new byte[Math.max(traceLen, fileHeadSize)];
		byte[] buf2 = new byte[Math.max(traceLen, fileHeadSize)];
		float[] trace = new float[nSamples];

		inFile.seek(0);
		inFile.read(buf, 0, fileHeadSize);
		outFile.write(buf, 0, fileHeadSize);

		// Progress is reported about 200 times. With 1000 traces pstep is 5, so traces 0, 5, 10
		// and so on, plus the last one, update the bar; under 200 traces pstep becomes 1 and every
		// trace updates.
		int pstep = nTraces / 200;
		if (pstep == 0) {
			pstep = 1;
		}
		for (int i = 0; i < nTraces; i++) {
			if (i / pstep * pstep == i || i == nTraces - 1) {
				statusBar.setText("" + (i + 1) + " of " + nTraces + " traces");
				statusBar.setProgressValue((float) i / (float) nTraces);
			}

			// Reads run sequentially from where the header read stopped, so trace i comes from
			// offset 3600 + i * traceLen.
			inFile.read(buf, 0, traceLen);

			if (dataFormat == 5) {
				for (int j = 0; j < nSamples; j++) {
					trace[j] = ByteUtil.getFloat(buf, dataHeadSize + j * 4);
				}
			} else if (dataFormat == 1) {
				// The IBM converter is handed samples starting at index 0, so they are first
				// copied out past the 240-byte trace header into buf2.
				for (int j = 0; j < nSamples * 4; j++) {
					buf2[j] = buf[j + dataHeadSize];
				}
				Convertor.convertIbmToIeee(buf2, trace, nSamples);
			} else if (dataFormat == 2) {
				for (int j = 0; j < nSamples; j++) {
					// Integer samples are widened to float, so their values, not their bit
					// patterns, get scaled.
					trace[j] = ByteUtil.getInt(buf, dataHeadSize + j * 4);
				}
			} else {
				throw new Exception("Unsupported data format: " + dataFormat);
			}

			// Verify this trace is valid, it cannot have Float.isNaN().
			if (!isValidTrace(trace, nSamples)) {
				// A trace holding any NaN is zeroed entirely, so it is written as all zeros
				// instead of NaN.
				for (int j = 0; j < nSamples; j++) {
					trace[j] = 0;
				}
			}

			// Samples go back into buf after the trace header, so each output trace keeps its
			// input trace header unchanged.
			for (int j = 0; j < nSamples; j++) {
				trace[j] *= scaler;
				ByteUtil.putFloat(trace[j], buf, dataHeadSize + j * 4);
			}

			outFile.write(buf, 0, traceLen);
		}

		// The samples are written as IEEE floats, so set the format code
		// to 5 in the output file.
		outFile.seek(3224);
		outFile.writeShort(5);

		} finally {
			if (outFile != null) {
				outFile.close();
			}
			inFile.close();
		}
	}

	/*
	 * To verify this trace is valid.
	 * 
	 * @param trace
	 * @param ny
	 * @return
	 */
	private static boolean isValidTrace(float[] trace, int ny) {
		// Checks only the first ny entries and stops at the first NaN; infinities pass.
		for (int i = 0; i < ny; i++) {
			if (Float.isNaN(trace[i])) {
				return false;
			}
		}
		return true;
	}

	private void updateStatusBar(long i, long n) {
		float f = (float) ((double) i / (double) n);
		statusBar.setProgressValue(f);
	}

	private void updateStatusBar(String msg) {
		statusBar.setText(msg);
	}

	/**
	 * Stacks the input file chooser, the output file chooser and the scaling factor field in one
	 * left-aligned column, with 10 pixels above the second and third rows.
	 */
	class InputPanelS extends JPanel {
		FilePanel inFile;
		FilePanel outFile;
		Field scaler;

		public InputPanelS() {
			init();
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			int row = 0;
			String filter = "*.sgy";
			inFile = new FilePanel("Input SEGY File", "Input SEGY File",
			        FilePanel.LOAD, true, filter);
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
			        "Output New SEGY File", FilePanel.SAVE, true, filter);
			outFile.setColumns(36);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0); // top padding
			layout.setConstraints(outFile, c);
			add(outFile);

			scaler = new Field("Scaling Factor ", "", 10, 90);
			scaler.setText("1.0");
			scaler.setColumns(8);

			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 0); // top padding
			layout.setConstraints(scaler, c);
			add(scaler);
		}

		public String getInFile() {
			return inFile.getFileName();
		}

		public String getOutFile() {
			return outFile.getFileName();
		}

		public float getScaler() throws Exception {
			// Float.parseFloat throws NumberFormatException for text that is not a float, which
			// makes isComplete reject the OK press.
			return Float.parseFloat(scaler.getText());
		}
	}

}
