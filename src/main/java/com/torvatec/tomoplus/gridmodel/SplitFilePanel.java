/*
 * Builds a form that shows the model's X and Z extents, lets the user pick a sub-range and an
 * output .mdl file, and on Run passes the travel-time file name, the four parsed bounds and the
 * output name to PartialFile. The constructor stores the extents and then calls init, which lays
 * out the rows and wires Close to the owning Dialog and Run to partFile. partFile checks its input
 * in three steps before extracting and reports the first failure in a message box. PartialFile is
 * given the panel's status bar, which updateProgress also writes to.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Panel for select velocity file to be splited
 *
 */
class SplitFilePanel extends FormPanel {

	/**
	 * Owning dialog; input errors are shown over it, and close() hands off to it.
	 */
	private Dialog dialog;
	private String travelTimeFile;
	/**
	 * Parent frame of the dialog, used as the owner of the result and exception message boxes.
	 */
	private Frame frame;
	private Field xminField;
	private Field xmaxField;
	private Field zminField;
	private Field zmaxField;
	private FilePanel outputFileBrowsePanel;
	/**
	 * Model extents given by the caller; they are shown as fixed text and are also the initial
	 * text of the four bound fields.
	 */
	private float rangeMax;
	private float rangeMin;
	private float zMin;
	private float zMax;
	private StatusBar statusBar;
	/**
	 * Holds the Run and Close buttons; Run is disabled while partFile is extracting.
	 */
	private ActionPanel runPanel;

	/**
	 * Each maximum comes before its minimum in the argument list. The fields must be stored before
	 * init runs, because init reads them to build the labels and prefill the bound fields.
	 */
	public SplitFilePanel(Dialog dialog, String travelTimeFile,
			float rangeMax, float rangeMin, float zMax, float zMin) {
		this.dialog = dialog;
		frame = dialog.getParentFrame();
		this.travelTimeFile = travelTimeFile;
		this.rangeMax = rangeMax;
		this.rangeMin = rangeMin;
		this.zMax = zMax;
		this.zMin = zMin;
		init(frame);
	}

	private String getTravelTimeName() {
		return travelTimeFile;
	}

	private float getRangeMax() {
		return rangeMax;
	}

	private float getRangeMin() {
		return rangeMin;
	}

	private float getZMax() {
		return zMax;
	}
	
	private float getZMin() {
		return zMin;
	}

	private void init(Frame frame) {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);
		int row = 0;
		// Float.toString turns 1200f into "1200.0"; the same strings prefill xmin and xmax below,
		// so by default the whole X extent is selected.
		Float rMax = new Float(getRangeMax());
		Float rMin = new Float(getRangeMin());
		String rrMax = rMax.toString();
		String rrMin = rMin.toString();
		JLabel label = new JLabel("Model X Range: " + rrMin + " to " + rrMax);
		
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(label, constraints);
		add(label);
		
		// The Float locals are reused for the Z extent, read straight from the fields rather than
		// through the getters.
		rMax = new Float(zMax);
		rMin = new Float(zMin);
		String zzMax = rMax.toString();
		String zzMin = rMin.toString();
		label = new JLabel("Model Z Range: " + zzMin + " to " + zzMax);
		
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(label, constraints);
		add(label);
		
		label = new JLabel("Model X Range Selected: ");
		
		constraints.gridx = 0;
		// row is not advanced here, so this label and the xmin and xmax fields share one grid row.
		constraints.gridy = row;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(label, constraints);
		add(label);

		xminField = new Field(Field.LEFT, "xmin  ");
		xminField.setText(rrMin);
		xminField.setColumns(8);
		// Both bound fields sit in column 0 of the same row as the label; left insets of 150 and
		// 300 pixels push xmin past the label text and xmax past xmin.
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(xminField, constraints);
		add(xminField);
		
		xmaxField = new Field(Field.LEFT, "xmax  ");
		xmaxField.setText(rrMax);
		xmaxField.setColumns(8);
		constraints.gridx = 0;
		// Only the xmax field advances row, which ends the X row; the Z row repeats the same
		// pattern.
		constraints.gridy = row++;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 300, 0, 10);
		layout.setConstraints(xmaxField, constraints);
		add(xmaxField);
		
		label = new JLabel("Model Z Range Selected: ");
		
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(10, 0, 0, 10);
		layout.setConstraints(label, constraints);
		add(label);

		zminField = new Field(Field.LEFT, "zmin  ");
		zminField.setText(zzMin);
		zminField.setColumns(8);
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 150, 0, 10);
		layout.setConstraints(zminField, constraints);
		add(zminField);
		
		zmaxField = new Field(Field.LEFT, "zmax  ");
		zmaxField.setText(zzMax);
		zmaxField.setColumns(8);
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 300, 0, 10);
		layout.setConstraints(zmaxField, constraints);
		add(zmaxField);

		// Save-mode file chooser filtered to *.mdl; its own isComplete is checked again in
		// partFile.
		outputFileBrowsePanel = new FilePanel("Output Velocity File Name",
				"Output Velocity File", FilePanel.SAVE, true, "*.mdl");

		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 1.0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 0, 0, 10);
		outputFileBrowsePanel.setColumns(38);
		layout.setConstraints(outputFileBrowsePanel, constraints);
		add(outputFileBrowsePanel);

		// Add additional panels

		runPanel = new ActionPanel();
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(20, 0, 0, 0);
		layout.setConstraints(runPanel, constraints);

		// Close only closes the dialog and has no effect on a run in progress.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};

		runPanel.getCloseButton().addActionListener(al);

		al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				partFile();
			}
		};

		runPanel.getRunButton().addActionListener(al);
		add(runPanel);

		statusBar = new StatusBar();

		constraints.gridx = 0;
		// The status bar takes the last row, so row is not advanced after it.
		constraints.gridy = row;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		layout.setConstraints(statusBar, constraints);
		add(statusBar);
	}

	/**
	 * The fraction is computed in float, so 25 of 100 gives 0.25; a total of 0 yields NaN or
	 * infinity, which is passed to the bar as is.
	 */
	public void updateProgress(int progress, int total) {
		statusBar.setText("Extracting Model....");
		statusBar.setProgressValue((float) progress / (float) total);
	}


	/**
	 * Float.valueOf trims surrounding whitespace and also accepts forms such as "1e3" or "NaN";
	 * any other text becomes an InvalidFieldException whose message isComplete stores as the
	 * reason. The other three getters follow the same pattern.
	 */
	public float getXmin() throws InvalidFieldException {
		String text = xminField.getText();
		float val = 0;
		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(
					"xmin must be a decimal number.");
		}
		return val;
	}

	public float getXmax() throws InvalidFieldException {
		String text = xmaxField.getText();
		float val = 0;
		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(
					"xmax must be a decimal number.");
		}
		return val;
	}

	public float getZmin() throws InvalidFieldException {
		String text = zminField.getText();
		float val = 0;
		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(
					"zmin must be a decimal number.");
		}
		return val;
	}

	public float getZmax() throws InvalidFieldException {
		String text = zmaxField.getText();
		float val = 0;
		try {
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(
					"zmax must be a decimal number.");
		}
		return val;
	}

	public void close() {
		dialog.close();
	}

	/**
	 * Runs on the thread that delivers the Run button event. It returns early at the first failed
	 * check, and only the extraction step disables the Run button.
	 */
	public void partFile() {
		// A key of 1 triggers license validation before any input is checked.
		if (LicenseMgr.getKey() == 1) {
			LicenseMgr.validateLicense();
		}

		if (!isComplete()) {
			String msg = "Unable to process, the input is not completed.\n"
					+ getIncompleteReason();
			JOptionPane.showMessageDialog(dialog, msg, "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Checked before outputFileBrowsePanel.isComplete, so a missing name gets its own message.
		if(getOutputFileName() == null) {
			incompleteReason = "Output file is not specified.";
			JOptionPane.showMessageDialog(dialog, incompleteReason, "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!outputFileBrowsePanel.isComplete()) {
			incompleteReason = "Output file name is invalid.\n"
					+ outputFileBrowsePanel.getIncompleteReason();
			JOptionPane.showMessageDialog(dialog, incompleteReason, "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		new File(getOutputFileName());

		try {
			// Disabling Run here is undone in the finally block, so the button comes back whether
			// the run succeeds, fails or throws.
			runPanel.getRunButton().setEnabled(false);

			PartialFile pf = new PartialFile(statusBar);

			// The bounds are parsed again here; because isComplete already accepted them, an
			// InvalidFieldException is not expected but would fall into the catch below.
			int status = pf.run(getTravelTimeName(), getXmin(), getXmax(), 
					getZmin(), getZmax(), getOutputFileName());
			// A non-zero status counts as failure; the reason comes from PartialFile's static
			// error message and is both logged and shown.
			if (status != 0) {
				String msg = "Extracting Model has been terminated.\n"
						+ PartialFile.getErrorMessage();
				MsgLog.appWrite(msg);
				JOptionPane.showMessageDialog(frame, msg, "Error",
					JOptionPane.ERROR_MESSAGE);
			} else {
				String msg = "Extracting Model has been completed.";
				JOptionPane.showMessageDialog(frame, msg, "Info",
					JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Any exception from the getters or from PartialFile is logged and shown with its
			// message.
			MsgLog.appWrite( e.getMessage() );
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error",
				JOptionPane.ERROR_MESSAGE);
		} finally {
			// The status bar is cleared after every run attempt, so a later run starts at zero.
			runPanel.getRunButton().setEnabled(true);
			statusBar.setText("");
			statusBar.setProgressValue(0);
		}
	}

	public String getOutputFileName() {
		return outputFileBrowsePanel.getFileName();
	}

	/**
	 * Sets the inherited completeChecked and incompleteReason fields. The bounds are parsed in the
	 * order xmin, xmax, zmin, zmax, and the first failure's message becomes the reason; it does
	 * not check whether a minimum is below its maximum.
	 */
	@Override
	public boolean isComplete() {
		completeChecked = true;
		incompleteReason = "Panel is complete.";
		try {
			getXmin();
			getXmax();
			getZmin();
			getZmax();
			
			return true;
		} catch (InvalidFieldException ife) {
			incompleteReason = ife.getMessage();
			return false;
		}
	}
}
