/*
 * Collects the inputs for a reflection residual statics run (traveltime file, tomo statics file,
 * offsets, receiver spacing, smoothing, iterations and an offset-side choice), checks them and
 * runs restaApp on a background thread. The constructor builds the form, fills in suggested file
 * names and then applies defaults overridden by any saved parameter file. Apply goes through
 * runStatics, which validates the form and starts StaticsAppTask. The task saves the parameters,
 * reports per-iteration progress to the status bar and, on success, writes a log and fires a
 * property change carrying the output file name. loadParameters and saveParameters share one "tag
 * : value" text format, and the log file repeats it.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.CurrentTime;
import com.torvatec.util.LicenseMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

class ReflectionResidualStaticsDialog extends JDialog {

	/**
	 * Parent for the error message boxes this dialog shows.
	 */
	private Frame frame;
	
	private FilePanel inputTravelTimePanel;
	private FilePanel inputTomoStaticsPanel, outputStaticsPanel;
	private Field numIterationField;
	private Field minOffsetField, maxOffsetField;
	private Field rSpacingField, smoothField;
	private JRadioButton oneRBtn, twoRBtn;

	private StatusBar statusBar;

	/**
	 * Written by isComplete before each check, so after it returns false this holds the message
	 * for the check that failed; runStatics shows it to the user.
	 */
	private String incompleteReason;

	public ReflectionResidualStaticsDialog(Frame frame) {
		super(frame);

		setTitle("Reflection Residual Statics");
		this.frame = frame;

		// init must run first because setFileName and setParameters write into the panels and
		// fields it creates.
		init();
		setFileName();
        setParameters();
	}

	/**
	 * Only iterations and smoothing get defaults here; loadParameters may then replace them and
	 * fill the offset and spacing fields from the saved file.
	 */
	private void setParameters() {
       
		numIterationField.setText("10");
		smoothField.setText("10");
		loadParameters();
	}

	/**
	 * Suggests the last used .tt and .sts files and a new _res.sts output name; a null from
	 * FileNameManager leaves that panel as it is.
	 */
	private void setFileName() {
		String inputTraveltimeFile = FileNameManager.getLastFileName(".tt");
		String inputTomoStaticsFile = FileNameManager.getLastFileName(".sts");
		String outputStaticsFile = FileNameManager.getNewFileName("_res.sts");

		if(inputTraveltimeFile != null) {
			inputTravelTimePanel.setFileName(inputTraveltimeFile);
		}

		if(inputTomoStaticsFile != null) {
			inputTomoStaticsPanel.setFileName(inputTomoStaticsFile);
		}

		if(outputStaticsFile != null) {
			outputStaticsPanel.setFileName(outputStaticsFile);
		}
	}


	private void init() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		getContentPane().setLayout(layout);

		// Each component takes its own grid row, except that the two radio buttons share one row,
		// as do Apply and Close: the first of each pair uses row without advancing it, and left
		// insets push them apart horizontally.
		int row = 0;

		inputTravelTimePanel = new FilePanel(" Input Traveltime File",
			"Input Traveltime File", FilePanel.LOAD, true, "*.tt");
		inputTravelTimePanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputTravelTimePanel, c);
		getContentPane().add(inputTravelTimePanel);

		inputTomoStaticsPanel = new FilePanel(" Input TomoStatics File*",
			"Input TomoStatics File", FilePanel.LOAD, true, "*.sts");
		inputTomoStaticsPanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputTomoStaticsPanel, c);
		getContentPane().add(inputTomoStaticsPanel);

		numIterationField = new Field("Num of Iterations:", null, 0, 0, 140);
		numIterationField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(numIterationField, c);
		getContentPane().add(numIterationField);

		minOffsetField = new Field("Min Shot Offset:", null, 0, 0, 140);
       	minOffsetField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(minOffsetField, c);
		getContentPane().add(minOffsetField);

		maxOffsetField = new Field("Max Shot Offset:", null, 0, 0, 140);
       	maxOffsetField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(maxOffsetField, c);
		getContentPane().add(maxOffsetField);

		twoRBtn = new JRadioButton("Two-Side Offset", true);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(twoRBtn, c);
		getContentPane().add(twoRBtn);

		oneRBtn = new JRadioButton("One-Side Offset");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(oneRBtn, c);
		getContentPane().add(oneRBtn);

		// Grouping makes the two offset choices mutually exclusive; Two-Side starts selected.
		ButtonGroup g = new ButtonGroup();
		g.add(oneRBtn); g.add(twoRBtn);

		rSpacingField = new Field("Receiver Spacing:", null, 0, 0, 140);
		rSpacingField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(rSpacingField, c);
		getContentPane().add(rSpacingField);

		smoothField = new Field("Smoothing Points:", null, 0, 0, 140);
		smoothField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(smoothField, c);
		getContentPane().add(smoothField);

		outputStaticsPanel = new FilePanel(" Output Reflection Residual Statics File",
			"Output Reflection Residual Statics File", FilePanel.LOAD, true, "*_res.sts");
		outputStaticsPanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outputStaticsPanel, c);
		getContentPane().add(outputStaticsPanel);

		// Apply and Close share a row and the CENTER anchor, so the left insets of -50 and 100
		// place them to either side of the middle.
		JButton runButton = new JButton("Apply");
		runButton.setMnemonic('A');
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, -50, 10, 10);
		layout.setConstraints(runButton, c);
		getContentPane().add(runButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runStatics();
			}
		};
		runButton.addActionListener(l);

		JButton closeButton = new JButton("Close");
		closeButton.setMnemonic('C');
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 100, 10, 10);
		layout.setConstraints(closeButton, c);
		getContentPane().add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReflectionResidualStaticsDialog.this.setVisible(false);
				ReflectionResidualStaticsDialog.this.dispose();
			}
		};                                      
		closeButton.addActionListener(l);

		statusBar = new StatusBar();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		getContentPane().add(statusBar);
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure. The tomo statics file is
	 * not checked, so it may be empty. Min and max offset only need to parse, and no ordering
	 * between them is enforced. For example, min offset "abc" makes parseFloat throw, the catch
	 * returns false, and incompleteReason is still "Min Offset is invalid.".
	 */
	public boolean isComplete() {
		incompleteReason = "Input Traveltime File is not complete.";
		if(inputTravelTimePanel.getFileName() == null || 
		   inputTravelTimePanel.getFileName().length() == 0) {
			return false;	
		}

		incompleteReason = "Output Statics File is not complete.";
		if(outputStaticsPanel.getFileName() == null ||
		   outputStaticsPanel.getFileName().length() == 0) {
			return false;
		}

		// A parse failure on any field, including null text, is caught below and reported with
		// whichever reason was set just before it.
		try {

			incompleteReason = "Num of Iterations is invalid.";
			int v = Integer.parseInt(numIterationField.getText());
			if(v <= 0) {
				return false;
			}

			incompleteReason = "Min Offset is invalid.";
			float f = Float.parseFloat(minOffsetField.getText());

			incompleteReason = "Max Offset is invalid.";
			f = Float.parseFloat(maxOffsetField.getText());

			incompleteReason = "Receiver Spacing is invalid.";
			f = Float.parseFloat(rSpacingField.getText());
			// Receiver spacing must be strictly positive, while smoothing below only needs to be
			// zero or more.
			if(f <= 0) {
				return false;
			}

			incompleteReason = "Smoothing Points is invalid.";
			v = Integer.parseInt(smoothField.getText());
			if(v < 0) {
				return false;
			}
					
		} catch(Exception e) {
			return false;	
		}

		return true;
	}

	public void runStatics() {

		statusBar.setText("");

		if(LicenseMgr.getKey() == 1) {
			LicenseMgr.validateLicense();
		}

		if(!isComplete()) {
			String msg = "Unable to run, form is incomplete.\n" + 
							incompleteReason;
			JOptionPane.showMessageDialog(frame, msg, "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		start();
	}
	
	/**
	 * Runs the computation on its own thread so the dialog's event thread is not blocked while
	 * restaApp works.
	 */
	private void start() {
		StaticsAppTask task = new StaticsAppTask();
		task.start();
	}

	/**
	 * Runs one statics job and also listens to restaApp for progress callbacks.
	 */
	class StaticsAppTask extends Thread implements 
			restaApp.IterationListener {

		public void run() {
			String inputTraveltimeFile = inputTravelTimePanel.getFileName();
			String inputTomoStaticsFile = inputTomoStaticsPanel.getFileName();
			String outputStaticsFile = outputStaticsPanel.getFileName();

			// These parses repeat the ones in isComplete, which has already checked the same
			// fields before the thread was started.
			int numIter = Integer.parseInt(numIterationField.getText());
			float minOffset = Float.parseFloat(minOffsetField.getText());
			float maxOffset = Float.parseFloat(maxOffsetField.getText());
			float rSpacing = Float.parseFloat(rSpacingField.getText());
			int smoothPoint = Integer.parseInt(smoothField.getText());
			// Offset side is encoded as 1 for one-side and 2 for two-side, and 0 only if neither
			// button is selected; the same code is saved and logged as Branch.
			int type = 0;
			if(oneRBtn.isSelected()) {
				type = 1;
			} else if(twoRBtn.isSelected()) {
				type = 2;
			}
			// Parameters are saved before the run, so they persist even when restaApp reports an
			// error.
			saveParameters(numIter, minOffset, maxOffset, type, rSpacing, smoothPoint);

			restaApp app = new restaApp();
			app.addIterationListener(this);
			int ierr = app.start(inputTraveltimeFile, inputTomoStaticsFile, outputStaticsFile,
					numIter, minOffset, maxOffset, type, rSpacing, smoothPoint);

			// A zero return from restaApp is treated as success; only then are the log, the
			// property change and the completion message produced.
			if(ierr == 0) {
				saveLogFile(inputTraveltimeFile, inputTomoStaticsFile, outputStaticsFile,
						numIter, minOffset, maxOffset, type, rSpacing, smoothPoint);
				displayWindow(outputStaticsFile);
				statusBar.setText("Statics has been completed");

			} else {
				String msg = "Error running the statics.";
				JOptionPane.showMessageDialog(frame, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			}

			// The progress bar is reset after either outcome.
			statusBar.setProgressValue(0);
		}

		/**
		 * Progress is the fraction of iterations done, for example 3 of 10 gives 0.3. The float
		 * casts keep the division from truncating to 0.
		 */
		public void iterationComplete(int iteration, int sum) {
         float v = (float) iteration / (float) sum;									
			statusBar.setProgressValue(v);
		}

		/**
		 * The per-shot callback from restaApp is accepted but ignored.
		 */
		public void residualStatics(int is, int ns, int flag) {
		}

	}

	/**
	 * Listeners on "ResidualStatics_Finished" receive the output file name as the new value.
	 * Because the old value is null and the name is non-empty, the event is always delivered.
	 */
	public void displayWindow(String name) {
		Object old_val = null;
		Object new_val = name;
		firePropertyChange("ResidualStatics_Finished",old_val,new_val);
	}
		
	/**
	 * Reads the file written by saveParameters. A line such as " Iteration  :  10" splits at the
	 * first ':' into tag "Iteration" and data "10". Lines with no colon, or with a colon first,
	 * are skipped, and unknown tags are ignored. A bad value throws, which stops reading the rest
	 * of the file but keeps the fields already filled.
	 */
	private void loadParameters() {
		String fileName = FileNameManager.getFileName("_ReflectionResidualStatics_input.parm");
		if(fileName == null) return;
                                      
		File file = new File(fileName);
		if(!file.exists()) return;
                                        
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(fileName));
			while(true) {
				String line = reader.readLine();
				if(line == null) break;

				StringTokenizer st = new StringTokenizer(line);
				int l = line.length();
				int p = line.indexOf(':');
				if(l == 0 || p <= 0)  {
					continue;
				}

				// The trimmed tag loses its leading space, so one is added back to match the
				// space-prefixed constants it is compared against.
				String tag = " " + line.substring(0, p).trim();
				String data = line.substring(p + 1, l).trim();
				if(tag.compareToIgnoreCase(" Iteration") == 0) {
					int numIter = Integer.parseInt(data);
					numIterationField.setText("" + numIter);
				} else if(tag.compareToIgnoreCase(" MinOffset") == 0) { 
					float minOffset = Float.parseFloat(data);	
					// Writing back through a float normalises the text, for example "100" appears
					// as "100.0".
					minOffsetField.setText("" + minOffset);
				} else if(tag.compareToIgnoreCase(" MaxOffset") == 0) { 
					float maxOffset = Float.parseFloat(data);	
					maxOffsetField.setText("" + maxOffset);
				} else if(tag.compareToIgnoreCase(" ReceiverSpacing") == 0) { 
					float f = Float.parseFloat(data);	
					rSpacingField.setText("" + f);
				} else if(tag.compareToIgnoreCase(" SmoothPoint") == 0) { 
					int m = Integer.parseInt(data);
					smoothField.setText("" + m);
				} else if(tag.compareToIgnoreCase(" Branch") == 0) { 
					int type = Integer.parseInt(data);
					if(type == 1) {
						oneRBtn.setSelected(true);
					} else {
						twoRBtn.setSelected(true);
					}
				}	
			}	
		} catch(Exception e) {
			Debug.printStackTrace(e);
		} finally {
			Debug.closeQuietly(reader);
		}
	}

	/**
	 * Overwrites the parameter file each run with one tag per line; offset1 and offset2 are the
	 * min and max offsets. Any I/O failure is silently ignored, which leaves the previous file or
	 * a partial one.
	 */
	private void saveParameters(int numIter, float offset1, float offset2, int type, float spacing,
			int smooth) {

		String fileName = FileNameManager.getFileName("_ReflectionResidualStatics_input.parm");
		if(fileName == null) return;

		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			writer.println(" Iteration  :  " + numIter);
			writer.println(" MinOffset  :  " + offset1);
			writer.println(" MaxOffset  :  " + offset2);
			writer.println(" ReceiverSpacing  :  " + spacing);
			writer.println(" SmoothPoint  :  " + smooth);
			writer.println(" Branch  :  " + type);

			writer.flush();
			writer.close();
			stream.close();
		} catch(Exception e) { }
		
	}

	/**
	 * Writes a log next to the output file, its name derived from the output name with a .log
	 * extension. The log holds a timestamp, then the input files, the parameters in the same tag
	 * format and the output file between the <<Start>> and <<End>> markers. Errors are ignored as
	 * in saveParameters.
	 */
	private void saveLogFile(String ttFileName, String stsFileName, String rrstFileName,
								 int numIter, float offset1, float offset2, int type, float spacing,
								 int smooth) {
		String name = FileNameManager.getFileName(rrstFileName, ".log");

		CurrentTime calendar = new CurrentTime();
		String date = calendar.getCurrentTime();

		try {
			FileOutputStream stream = new FileOutputStream(name);
			PrintWriter writer = new PrintWriter(stream);
			writer.println("ThrustLine STATS Log File");
			writer.println(date);
			writer.println("<<Start>>");

			writer.println("ReflectionResidualStatics : ON");
			writer.println("Input Traveltime File : " + ttFileName);
			writer.println("Input TomoStatics File : " + stsFileName);
			writer.println(" Iteration  :  " + numIter);
			writer.println(" MinOffset  :  " + offset1);
			writer.println(" MaxOffset  :  " + offset2);
			writer.println(" ReceiverSpacing  :  " + spacing);
			writer.println(" SmoothPoint  :  " + smooth);
			writer.println(" Branch  :  " + type);

			writer.println("Output Reflection Residual Statics Time File : " + rrstFileName);

			writer.println("<<End>>");


			writer.flush();
			writer.close();
			stream.close();
		} catch(Exception e) { }
	}
	
}
