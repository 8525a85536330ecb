/*
 * Dialog that gathers a variable intermediate datum layer file, a datum depth and a replacement
 * velocity, and records the chosen file name on a shared DatumInputPanel. The outer dialog only
 * lays out one inner form panel and forwards its value accessors to it. The panel starts from the
 * last used .lay file name, unless the DatumInputPanel already holds an intermediate datum name.
 * OK writes the file name back to intermediateDatumFileName when it is non-blank and then closes
 * the dialog.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class VariableDatumDialog extends Dialog {
	private VariableDatumPanel variableDatumPanel;

	private DatumInputPanel inputPanel;

	/**
	 * inputPanel is stored before init() because init() hands it to the inner panel, which reads
	 * and writes intermediateDatumFileName on it.
	 */
	public VariableDatumDialog(Frame parent, DatumInputPanel inputPanel) {
		super(parent, false);
		this.inputPanel = inputPanel;
		init();
	}

	public void init() {
		setTitle("Variable Intermediate Datum Dialog");

		Container contentPane = getContentPane();
		GridBagLayout contentlayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentlayout);

		variableDatumPanel = new VariableDatumPanel(this, inputPanel);

		// main view panel constraints
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		// The panel sits alone at cell (0,0) with no stretch, anchored left with 10-pixel side
		// margins.
		contentlayout.setConstraints(variableDatumPanel, c);

		contentPane.add(variableDatumPanel);
	}

	public float getElevation() throws InvalidFieldException {
		return variableDatumPanel.getElevation();
	}

	public float getVelocity() throws InvalidFieldException {
		return variableDatumPanel.getVelocity();
	}

	public String getDatumFileName() {
		return variableDatumPanel.getDatumFileName();
	}

	class VariableDatumPanel extends FormPanel {
		private DatumInputPanel inputPanel;

		private Dialog dialog;

		private Field depthField;

		private DatumOKPanel OKPanel;

		private FilePanel inputFilePanel;

		private Field replacementVelocity;

		public VariableDatumPanel(Dialog dialog, DatumInputPanel inputPanel) {
			this.dialog = dialog;
			this.inputPanel = inputPanel;

			init();

			// init() must run first so that inputFilePanel exists; a name already stored on the
			// DatumInputPanel then replaces the last used .lay name that init() put there.
			if (inputPanel.intermediateDatumFileName != null) {
				inputFilePanel.setFileName(inputPanel.intermediateDatumFileName);
			}
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);

			int row = 0;

			// add layer file input panel
			inputFilePanel = new FilePanel(
					"Input Variable Intermediate Datum File",
					"Input Variable Intermediate Datum File",
					FileDialog.LOAD, true, "*.lay");

			// The default is the most recently used .lay file, if FileNameManager returns one.
			String name = FileNameManager.getLastFileName(".lay");
			if (name != null) {
				inputFilePanel.setFileName(name);
			}

			c.gridx = 0;
			// Rows are 0 for the file chooser, 1 for depth, 2 for velocity and 3 for the OK panel;
			// each label uses gridy = row without incrementing, so it shares its row with the
			// field placed after it.
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 0, 0, 10);
			inputFilePanel.setColumns(28);
			layout.setConstraints(inputFilePanel, c);

			add(inputFilePanel);

			JLabel label = new JLabel("Depth for Elevation Correction *: ");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints(label, c);

			try {
				depthField = new Field(null, null);
			} catch (Exception e) {
			}
			depthField.setColumns(5);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			// The field shares the label's grid cell: the label is anchored EAST and the field
			// WEST with a 240-pixel left inset, which puts it to the right of the label text.
			c.insets = new Insets(10, 240, 0, 10);
			layout.setConstraints(depthField, c);

			// add label and parameter for replacement velocity
			label = new JLabel("Constant replacement velocity *: ");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(5, 0, 0, 10);
			layout.setConstraints(label, c);

			try {
				replacementVelocity = new Field(null, null);
			} catch (Exception e) {
			}
			replacementVelocity.setColumns(5);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5, 240, 0, 10);
			layout.setConstraints(replacementVelocity, c);

			DatumOKPanel okPanel = new DatumOKPanel();
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 0, 10, 0);
			layout.setConstraints(okPanel, c);

			add(okPanel);

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okay();
				}
			};

			okPanel.getOKButton().addActionListener(l);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};

			okPanel.getCancelButton().addActionListener(l);
		}

		/**
		 * OK is accepted once the file name is non-null and not blank; on success the name goes to
		 * intermediateDatumFileName and the dialog closes through cancel().
		 */
		public void okay() {
			String filename = getDatumFileName();
			if (filename == null || filename.trim().length() == 0) {
				String msg = "Input file is not valid.";
				JOptionPane.showMessageDialog(dialog, msg, "Error",
						JOptionPane.ERROR_MESSAGE);
			} else {
				inputPanel.intermediateDatumFileName = filename;
				cancel();
			}
		}

		/**
		 * Both the Cancel button and a successful OK end here, so closing never changes the
		 * DatumInputPanel by itself.
		 */
		public void cancel() {
			dialog.cancel();
		}

		/**
		 * Validation calls both parsers and turns the first InvalidFieldException into
		 * incompleteReason; blank fields pass because they return a sentinel instead of throwing.
		 */
		public boolean isComplete() {
			completeChecked = true;

			try {
				getElevation();
				getVelocity();
			} catch (InvalidFieldException ife) {
				String msg = "Datuming depth field is invlaid \n";
				incompleteReason = msg + ife.getMessage();
				return false;
			}

			return true;
		}

		public float getElevation() throws InvalidFieldException {
			String text = depthField.getText().trim();
			// A blank field yields -10000 instead of an error, so callers see that value when no
			// depth was given. For example, " 12.5 " trims and parses to 12.5, while "abc" throws
			// InvalidFieldException.
			if (text == null || text.equals("")) {
				return -10000.0f;
			}

			float val = 0;

			try {
				val = Float.valueOf(text).floatValue();
			} catch (NumberFormatException nfe) {
				throw new InvalidFieldException(
						"Depth must be a decimal number.");
			}
			return val;
		}

		/**
		 * Parsing follows getElevation, and a blank field also returns -10000.
		 */
		public float getVelocity() throws InvalidFieldException {
			String text = replacementVelocity.getText().trim();
			if (text == null || text.equals("")) {
				return -10000.0f;
			}

			float val = 0;

			try {
				val = Float.valueOf(text).floatValue();
			} catch (NumberFormatException nfe) {
				throw new InvalidFieldException(
						"Velocity must be a decimal number.");
			}
			return val;
		}

		public String getDatumFileName() {
			return inputFilePanel.getFileName();
		}
	}
}
