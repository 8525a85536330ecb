/*
 * Modal dialog that edits the residual-statics settings held in the view's process type: the
 * constructor copies the current values into text fields, and OK parses them back. The dialog
 * closes only if every numeric field parses; otherwise it shows the exception message and stays
 * open. The window count is kept in a static shared by all instances rather than in the process
 * type.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ResidualStaticsDialog extends JDialog {

	/**
	 * Shared by every instance, so the last count parsed on OK outlives the dialog and seeds the
	 * next one; it starts at 1.
	 */
	static int NWINS = 1;

	private Field minSlowField;
	private Field maxSlowField;
	private Field apertureField;
	private Field maxShiftField;
	private Field numTimeWindows;
	private FilePanel stackFile;
	private Frame frame;
	private PostpView view;

	private String imcompleteReason = "";

	public ResidualStaticsDialog(Frame frame, PostpView pview) {
		// Passing true makes the dialog modal, so a caller's setVisible(true) blocks until ok()
		// disposes it.
		super(frame, true);
		this.frame = frame;
		view = pview;
		setTitle("Residual Statics");
		// init() must run first because it creates the Field and FilePanel objects that the
		// following lines fill in.
		init();
		if(view.getProcessType().rsStackFile != null)
			stackFile.setFileName(view.getProcessType().rsStackFile);

		// Values are shown with Java's default string conversion, e.g. a float 2.0 appears as
		// "2.0", which isComplete() parses back unchanged.
		minSlowField.setText(""+view.getProcessType().rsMinSlow);
		maxSlowField.setText(""+view.getProcessType().rsMaxSlow);
		apertureField.setText(""+view.getProcessType().rsAperture);
		maxShiftField.setText(""+view.getProcessType().rsMaxShift);
		numTimeWindows.setText(""+NWINS);
	} 

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		// Each component sits in column 0 on its own row, so the six inputs take rows 0 to 5 and
		// the OK button row 6. One constraints object is reused because setConstraints stores a
		// copy.
		int row = 0;
		stackFile = new FilePanel("Input Stack File Name * ", 
				    "Input Stack File Name * ",
				      FileDialog.LOAD, true, "*.sgy" );
		stackFile.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(stackFile, c);
		contentPane.add(stackFile);


		minSlowField = new Field("Minimum Slowness (ms/trace):",
				    null, 0, 0, 180);
		minSlowField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(minSlowField, c);
		contentPane.add(minSlowField);

		maxSlowField = new Field("Maximum Slowness (ms/trace):",
				    null, 0, 0, 180);
		maxSlowField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(maxSlowField, c);
		contentPane.add(maxSlowField);

		apertureField = new Field("Aperture (traces):",
				    null, 0, 0, 180);
		apertureField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(apertureField, c);
		contentPane.add(apertureField);

		maxShiftField = new Field("Maximum time shift (ms):",
				    null, 0, 0, 180);
		maxShiftField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(maxShiftField, c);
		contentPane.add(maxShiftField);

		numTimeWindows = new Field("Number of Time Windows",
				    null, 0, 0, 180);
		numTimeWindows.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(numTimeWindows, c);
		contentPane.add(numTimeWindows);


		JButton okButton = new JButton("OK");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);

		ActionListener l = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	ok();
		    }
		};
		okButton.addActionListener(l);
	}

	private void ok() {
		if (this.isComplete()) {
		    this.dispose(); 
		} else {
		    JOptionPane.showMessageDialog(frame, imcompleteReason,
				  "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The window count is parsed in its own try block, so bad text there is ignored: NWINS keeps
	 * its old value and the check does not fail.
	 */
	private boolean isComplete() {
		boolean rtn = true;
		try {
		    NWINS = Integer.parseInt(numTimeWindows.getText());
		} catch (Exception e) {
		}
		try {
		   String fileName = stackFile.getFileName();
		   // A blank or whitespace-only name is stored as null, which the constructor's null check
		   // then skips.
		   if(fileName != null && fileName.trim().equals(""))
			fileName = null;
		   view.getProcessType().rsStackFile = fileName;
		   // Assignments run in order, so a parse failure leaves the earlier values stored. For
		   // example, bad aperture text keeps the new file name and slowness range, while aperture
		   // and max shift keep their old values.
		   view.getProcessType().rsMinSlow = Float.parseFloat(minSlowField.getText());
		   view.getProcessType().rsMaxSlow = Float.parseFloat(maxSlowField.getText());
		   // The aperture is typed as a float and rounded to a whole trace count, e.g. "12.6"
		   // becomes 13 and "12.4" becomes 12.
		   view.getProcessType().rsAperture = Math.round(Float.parseFloat(apertureField.getText()));
		   view.getProcessType().rsMaxShift = Float.parseFloat(maxShiftField.getText());

		} catch (Exception ex) {
		    imcompleteReason = ex.getMessage();
		    rtn = false;
		} 
		return rtn;
	}
	
	public float getFlatDepth() {
		float depth = 0;
		return depth;
	}

	/**
	 * Returns the panel's own value, so this method does not turn a blank name into null the way
	 * isComplete() does.
	 */
	public String getStackFileName() {
		return stackFile.getFileName();
	}
}
