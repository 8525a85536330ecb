/*
 * Builds a non-modal dialog that writes a copy of a SEG-Y file with its samples switched between
 * IBM and IEEE float encodings. Apply runs isComplete to store the file names, and then a
 * MegerTask thread calls saclingSegyFile. That method flips the binary-header format code between
 * 1 and 5, copies each 240-byte trace header unchanged and re-encodes the samples. IBM input is
 * decoded through Convertor.convertIbmToIeee. IEEE input is turned by cvfis and cvfis_ into floats
 * whose bit patterns are IBM encodings, which putFloat then stores.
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
 * This Dialog switches the samples of a SEGY file between IEEE and IBM float
 * format.
 */
public class SegyConverterDialog extends JDialog {
	private Frame frame;
	private StatusBar statusBar;
	public InputPanelE input;
	private String inFileName;
	private String outFileName;

	public SegyConverterDialog(final Frame frame) {
		super(frame, false);
		setTitle("Switch SEGY IEEE / IBM float");
		this.frame = frame;
		init();
	}

	private void init() {
		Container contentPane = getContentPane();

		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		/**
		 * InputPanel
		 */
		input = new InputPanelE();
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
		ActionPanel action = new ActionPanel("Apply", "Close", true);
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

	private MegerTask task;

	private void ok() {
		// A click made while the previous conversion thread is still alive is ignored.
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
	 * Stores the chosen names in the fields that saclingSegyFile reads. Returns false if a name is
	 * missing or if the scaling text does not parse.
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
	 * Runs the conversion on its own thread; failures are logged and shown in an error box on the
	 * parent frame.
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
	 * To do the conversion job.
	 * 
	 * @throws Exception
	 *             exception
	 */
	private void doJobs() throws Exception {
		saclingSegyFile(inFileName, outFileName, input.getScaler());

		JOptionPane.showMessageDialog(this, "Finished", "Info",
		        JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * To switch the samples of a SEGY file between IBM and IEEE float format.
	 * 
	 * @param inFileName
	 * @param outSegyFile
	 * @param scaler
	 * @throws Exception
	 */
	private void saclingSegyFile(String inFileName, String outSegyFile,
	        float scaler) throws Exception {
		final int fileHeadSize = 3600;
		final int dataHeadSize = 240;

		// Opened before the try so that the nested finally closes it even if opening or closing
		// the output throws; setLength(0) then truncates any existing output.
		RandomAccessFile inFile = new RandomAccessFile(inFileName, "r");
		RandomAccessFile outFile = null;
		try {
		outFile = new RandomAccessFile(outFileName, "rw");
		outFile.setLength(0);

		long flen = inFile.length();

		inFile.seek(3224);
		// Format code in the binary header: 1 is IBM float and 5 is IEEE float. Any other code
		// leaves the header unchanged, and its samples only pass through getFloat and putFloat.
		int format = (int) inFile.readShort();

		inFile.seek(3714); // number of samples per trace
		int nSamples = inFile.readUnsignedShort();
		int traceLen = dataHeadSize + nSamples * 4;
		// For example, 500 samples give 2240-byte traces, and (flen - 3600) / 2240 whole traces
		// are converted; a trailing partial trace is dropped.
		int nTraces = (int) ((flen - fileHeadSize) / traceLen);

		byte[] buf = new byte[Math.max(traceLen, fileHeadSize)];
		float[] trace = new float[nSamples];

		inFile.seek(0);
		inFile.read(buf, 0, fileHeadSize);
		// The code is flipped in the buffered header before that header is written, so the output
		// declares the encoding that the loop produces.
		if (format == 1) {
			ByteUtil.putShort((short) 5, buf, 3224);
		} else if (format == 5) {
			ByteUtil.putShort((short) 1, buf, 3224);
		}
		outFile.write(buf, 0, fileHeadSize);

		// Gives roughly 200 status updates, or one per trace when there are fewer than 200 traces.
		int pstep = nTraces / 200;
		if (pstep == 0) {
			pstep = 1;
		}
		for (int i = 0; i < nTraces; i++) {
			if (i / pstep * pstep == i || i == nTraces - 1) {
				statusBar.setText("" + (i + 1) + " of " + nTraces + " traces");
				statusBar.setProgressValue((float) i / (float) nTraces);
			}

			// The trace header is copied straight through. The samples are then read into buf from
			// index 0, which is why sample offsets below are j * 4 with no 240-byte shift.
			inFile.read(buf, 0, dataHeadSize);
			outFile.write(buf, 0, dataHeadSize);
			inFile.read(buf, 0, traceLen - dataHeadSize);

			if (format == 1) {
				Convertor.convertIbmToIeee(buf, trace, nSamples);
			} else {
				for (int j = 0; j < nSamples; j++) {
					trace[j] = ByteUtil.getFloat(buf, j * 4);
				}
			}

			for (int j = 0; j < nSamples; j++) {
				// For IEEE input, each value is replaced by a float whose bits are its IBM
				// encoding; for IBM input, the decoded IEEE values are written as they are.
				if (format == 5) {
					// convert to IBM format
					trace[j] = cvfis(trace[j]);
				}
				ByteUtil.putFloat(trace[j], buf, j * 4);
			}

			outFile.write(buf, 0, traceLen - dataHeadSize);
		}

		} finally {
			// The inner finally closes the input even when closing the output throws.
			try {
				if (outFile != null)
					outFile.close();
			} finally {
				inFile.close();
			}
		}
	}

	/*
	 * To verify this trace is valid.
	 * 
	 * @param trace
	 * 
	 * @param ny
	 * 
	 * @return
	 */
	private static boolean isValidTrace(float[] trace, int ny) {
		// Returns false at the first NaN among the first ny samples, true otherwise.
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
	 * Lays out the input and output file choosers in one column; getScaler parses the text of the
	 * scaling factor field built here.
	 */
	class InputPanelE extends JPanel {
		FilePanel inFile;
		FilePanel outFile;
		Field scaler;

		public InputPanelE() {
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
		}

		public String getInFile() {
			return inFile.getFileName();
		}

		public String getOutFile() {
			return outFile.getFileName();
		}

		public float getScaler() throws Exception {
			return Float.parseFloat(scaler.getText());
		}
	}

	/**
	 * Constants for converting a float number from IEEE format to IBM format.
	 */

	private static int IFIRST = 0x80000000;
	private static int ILAST = 0x00000001;
	private static int INFINITY = 0x7F800000;
	private static int ZERO = 0x0;
	/**
	 * IFIRST masks the sign bit, and IFBMAN is the hidden leading 1 of an IEEE mantissa, which is
	 * restored before the mantissa becomes an IBM fraction.
	 */
	private static int IFBMAN = 0x800000;

	/**
	 * Convert the bits of an IEEE float into the bits of an IBM float.
	 * 
	 * @param pinbuf
	 * @return
	 */
	int cvfis_(int pinbuf) {
		int pnum = 1;

		int iexp;
		int jexp;
		int man;
		int sign;
		int mod;

		// The sign is kept apart and the rest is tested for zero, so both +0 and -0 come back as 0
		// and only nonzero values are converted.
		man = pinbuf;
		sign = man & IFIRST;
		man &= 0x7FFFFFFF;
		if (man != ZERO) {
			// An IEEE value 1.f * 2^(e-127) equals 0.1f * 2^(e-126), so iexp is the binary
			// exponent of a fraction in [0.5, 1). IBM wants a base-16 exponent with bias 64 and a
			// fraction in [1/16, 1).
			iexp = (man >> 23) - 126;
			mod = iexp % 4;
			jexp = (iexp / 4) + 64;
			// When iexp is not a multiple of 4, the hex exponent is rounded up and the fraction is
			// shifted right by the gap. Java's % keeps the sign of iexp, so for negative iexp mod
			// is zero or negative, and its negation is the shift. For 1.0f, e = 127 gives iexp 1,
			// mod 1, jexp 65 and a shift of 3.
			if (mod > 0) {
				jexp += 1;
				mod = 4 - mod;
			} else
				mod = -mod;

			// For 1.0f, 0x800000 >> 3 = 0x100000, giving 65 << 24 | 0x100000 = 0x41100000. For
			// 0.25f, iexp = -1 gives jexp 64 and a shift of 1, so the result is 0x40400000.
			man = (man & 0x7FFFFF | IFBMAN) >> mod;

			man = jexp << 24 | sign | man;
		}
		return man;
	}

	/**
	 * Wraps cvfis_ with raw bit conversions; the returned float carries an IBM bit pattern and
	 * does not have the same numeric value as f.
	 */
	float cvfis(float f) {
		int ival = Float.floatToIntBits(f);
		int oval = cvfis_(ival);
		float r = Float.intBitsToFloat(oval);
		return r;
	}

}
