/*
 * Run checks isComplete, then hands the sort to a worker thread. sort reads the whole file into
 * ShotRecord objects, orders them and writes a new file. The status bar shows progress from 0 to
 * 0.5 while reading and from 0.5 to 1 while writing. Listeners get "New_TravelTime" only after a
 * sort finishes without an exception. Close calls the inherited cancel.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.MsgLog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Sorts the data sequence of a traveltime (.tt) file: the shots by ascending shot X (equal X by
 * shot ID) and, inside every shot, the receivers by ascending receiver X. The plots join the
 * receivers of a shot in file order, so an unsorted file is drawn as a zigzag. The sorted data is
 * written to a new file, which is reported under "New_TravelTime".
 */
class SortDataSequenceDialog extends Dialog {

	private FilePanel inputField;
	private FilePanel outputField;
	private ActionPanel actionPanel;
	private StatusBar statusBar;
	/**
	 * Preloaded into the input panel, so the dialog opens on the file it was given.
	 */
	private String inputFileName;

	public SortDataSequenceDialog(Frame parent, String inputFileName) {
		super(parent, false);
		this.inputFileName = inputFileName;
		setTitle("Sort Data Sequence");
		init();
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		inputField = new FilePanel("Input Travel Time File", "Input Travel Time File", FilePanel.LOAD, true, "*.tt");
		inputField.setFileName(inputFileName);
		inputField.setColumns(30);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputField, c);
		contentPane.add(inputField);

		outputField = new FilePanel("Output Travel Time File", "Output Travel Time File", FilePanel.SAVE, true, "*.tt");
		outputField.setColumns(30);
		// The output field starts with a fresh ".tt" name from FileNameManager.
		outputField.setFileName(FileNameManager.getNewFileName(".tt"));
		c.gridy = 1;
		layout.setConstraints(outputField, c);
		contentPane.add(outputField);

		actionPanel = new ActionPanel();
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		statusBar = new StatusBar();
		c.gridy = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		// Run and Close come from the package's ActionPanel.
		actionPanel.getRunButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sortData();
			}
		});
		actionPanel.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Only the input panel's own check is used; the output just has to be non-null.
	 */
	public boolean isComplete() {
		completeChecked = true;
		if (!inputField.isComplete()) {
			incompleteReason = "Input " + inputField.getIncompleteReason();
			return false;
		}
		if (outputField.getFileName() == null) {
			incompleteReason = "Output travel time file name must be specified.";
			return false;
		}
		return true;
	}

	private void sortData() {
		if (!isComplete()) {
			JOptionPane.showMessageDialog(getParentFrame(), getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		final String input = inputField.getFileName();
		final String output = outputField.getFileName();
		// Disabled until the thread's finally block, so one dialog runs at most one sort at a
		// time.
		actionPanel.getRunButton().setEnabled(false);
		statusBar.setText("Sorting Data Sequence ...");
		new Thread("SortDataSequenceThread") {
			public void run() {
				try {
					sort(input, output);
					statusBar.setText("");
					JOptionPane.showMessageDialog(getParentFrame(), "Sorting Data Sequence has been completed.\n",
							"Info", JOptionPane.INFORMATION_MESSAGE);
					// The old value is null and the output name is not, so the change is always
					// delivered to listeners.
					firePropertyChange("New_TravelTime", null, output);
				} catch (Exception e) {
					MsgLog.appWrite(e.getMessage());
					JOptionPane.showMessageDialog(getParentFrame(), "Error sorting " + input + "\n" + e.getMessage(),
							"Error", JOptionPane.ERROR_MESSAGE);
				} finally {
					actionPanel.getRunButton().setEnabled(true);
					statusBar.setText("");
					statusBar.setProgressValue(0);
				}
			}
		}.start();
	}

	/** One shot of the file with its receiver lines. */
	private static class ShotRecord {
		/**
		 * x is the first token of position; rx[i] is the second token of receivers[i]; the two
		 * arrays line up index by index.
		 */
		int id;
		float x;
		String position;
		String[] receivers;
		float[] rx;
	}

	/**
	 * Reads the traveltime file, sorts it and writes it. The header, shot and receiver lines are
	 * copied as they are; only their order changes.
	 */
	void sort(String inputFileName, String outputFileName) throws IOException {
		// Layout read: the first token of the first line is the shot count ns. Each shot then has
		// a line "id nr", a position line and nr receiver lines. For example, "7 3" followed by
		// "150.0 ..." and three receiver lines is shot 7 at X 150.0.
		BufferedReader reader = new BufferedReader(new FileReader(inputFileName));
		ShotRecord[] shots;
		String header;
		try {
			header = readLine(reader);
			int ns = Integer.parseInt(new StringTokenizer(header).nextToken());
			shots = new ShotRecord[ns];
			for (int is = 0; is < ns; is++) {
				ShotRecord s = new ShotRecord();
				shots[is] = s;
				StringTokenizer st = new StringTokenizer(readLine(reader));
				s.id = Integer.parseInt(st.nextToken());
				int nr = Integer.parseInt(st.nextToken());
				s.position = readLine(reader).trim();
				s.x = Float.parseFloat(new StringTokenizer(s.position).nextToken());
				s.receivers = new String[nr];
				s.rx = new float[nr];
				for (int ir = 0; ir < nr; ir++) {
					s.receivers[ir] = readLine(reader).trim();
					st = new StringTokenizer(s.receivers[ir]);
					st.nextToken();
					s.rx[ir] = Float.parseFloat(st.nextToken());
				}
				// With ns = 4, progress is 0.25 after shot index 2. If ns is 0 the loop never
				// runs, so there is no division by zero.
				if (statusBar != null) statusBar.setProgressValue(0.5f * is / ns);
			}
		} finally {
			reader.close();
		}

		// Arrays.sort on objects is stable, so shots equal in both X and id keep their file order.
		// Float.compare puts -0.0 before 0.0 and NaN last.
		Arrays.sort(shots, new Comparator<ShotRecord>() {
			public int compare(ShotRecord a, ShotRecord b) {
				int k = Float.compare(a.x, b.x);
				return k != 0 ? k : Integer.compare(a.id, b.id);
			}
		});

		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(outputFileName)));
		writer.println(header.trim());
		for (int is = 0; is < shots.length; is++) {
			final ShotRecord s = shots[is];
			// Sorting indices keeps each receiver line paired with its rx. For rx {30, 10, 20},
			// order becomes {1, 2, 0}, and equal X values keep file order.
			Integer[] order = new Integer[s.receivers.length];
			for (int ir = 0; ir < order.length; ir++) order[ir] = ir;
			Arrays.sort(order, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return Float.compare(s.rx[a], s.rx[b]);
				}
			});
			// The shot line is rebuilt from the id and the receiver count with one space, so
			// tokens after the count on the input line are not written.
			writer.println(s.id + " " + s.receivers.length);
			writer.println(s.position);
			for (int ir = 0; ir < order.length; ir++) writer.println(s.receivers[order[ir]]);
			// With 4 shots, progress is 0.75 after shot index 2.
			if (statusBar != null) statusBar.setProgressValue(0.5f + 0.5f * is / shots.length);
		}
		// PrintWriter does not throw on write errors; checkError returns them, so a failed write
		// still becomes an IOException shown by sortData.
		writer.close();
		if (writer.checkError()) throw new IOException("Error writing " + outputFileName);
	}

	/**
	 * Hitting end of file before the expected lines gives an IOException with a message instead of
	 * a null line. Lines after the last expected shot are ignored.
	 */
	private static String readLine(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null) throw new IOException("Input file not valid traveltime file");
		return line;
	}
}
