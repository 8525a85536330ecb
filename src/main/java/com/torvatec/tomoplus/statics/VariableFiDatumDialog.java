/*
 * Dialog for choosing a floating datum layer file and a replacement velocity, and for storing both
 * on a shared DatumInputPanel when the user accepts. The inner panel loads the layer file through
 * LayerDoc and fills the velocity field with the rounded mean z of one layer. It does this when
 * the panel is built from the last used .lay file and again whenever the browse button picks a
 * file. Values already stored on the DatumInputPanel then override those defaults. OK checks that
 * the file exists and that both numeric fields parse, then writes finalDatumFileName and
 * reVelocity and closes the dialog.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.tomoplus.gridmodel.LayerDoc;
import com.torvatec.util.DataRound;
import com.torvatec.util.Line;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

class VariableFiDatumDialog extends Dialog {
	private VariableDatumPanel variableDatumPanel;

	private DatumInputPanel inputPanel;

	/**
	 * inputPanel must be set before init() builds the inner panel that reads and writes
	 * finalDatumFileName and reVelocity on it.
	 */
	public VariableFiDatumDialog(Frame parent, DatumInputPanel inputPanel) {
		super(parent, false);
		this.inputPanel = inputPanel;
		init();
	}

	public void init() {
		setTitle("Floating Datum Dialog");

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

	/**
	 * The panel implements BrowseButtonListener so that a file picked with the browse button
	 * recomputes the velocity field.
	 */
	class VariableDatumPanel extends FormPanel implements
			FilePanel.BrowseButtonListener {
		private DatumInputPanel inputPanel;

		private Dialog dialog;

		private Field depthField;

		private DatumOKPanel OKPanel;

		private FilePanel inputFilePanel;

		private Field replacementVelocity;

		public VariableDatumPanel(Dialog dialog, DatumInputPanel inputPanel) {
			this.dialog = dialog;
			this.inputPanel = inputPanel;

			// init() creates inputFilePanel and replacementVelocity, so registering the listener
			// (button id 1, which BrowseButton ignores) and applying the overrides below must come
			// after it.
			init();

			inputFilePanel.addBrowseButtonListener(this, 1);

			// A stored final datum file name replaces the last used .lay name that init() filled
			// in.
			if (inputPanel.finalDatumFileName != null) {
				inputFilePanel.setFileName(inputPanel.finalDatumFileName);
			}

			// -1000 is what getVelocity returns for a blank field, so that stored value keeps
			// whatever init() computed; any other stored velocity overwrites it.
			if (inputPanel.reVelocity != -1000) {
				replacementVelocity.setText("" + inputPanel.reVelocity);
			}
		}

		// fills the replacement velocity with the mean z of the chosen layer
		public void BrowseButton(String fileName, int buttonID) {
			// The picked layer file is loaded; if it yields no lines, the velocity field stays as
			// it is.
			LayerDoc doc = new LayerDoc();
			doc.loadLines(fileName);
			if (doc.lineSet != null && doc.lineSet.size() > 0) {
				int nLayer = doc.getLayerCount();
				// Layer index 1 is used unless the file holds exactly one layer, in which case
				// index 0 is used; for example, 3 layers picks index 1 and 1 layer picks index 0.
				int nn = 1;
				if (nLayer == 1)
					nn = 0;

				Line line = doc.getLayer(nn);
				float v0 = 0;
				for (int i = 0; i < line.getViewPointCount(); i++) {
					v0 += line.getViewPoint(i).z;
				}
				// A layer with no points leaves the field as it is.
				if (line.getViewPointCount() > 0) {
					// For example, view-point z values 10, 20 and 30 sum to 60, and 60 divided by
					// 3 gives 20; that mean goes through DataRound.roundUp before it is shown.
					v0 /= line.getViewPointCount();
					DataRound round = new DataRound();
					replacementVelocity.setText("" + round.roundUp(v0));
				}
			}

		}

		/**
		 * Runs the same mean-z computation as BrowseButton at start-up, but returns early for a
		 * null name or a file that does not exist.
		 */
		private void setParameters(String fileName) {
			if (fileName == null)
				return;

			File file = new File(fileName);
			if (!file.exists()) {
				return;
			}
			LayerDoc doc = new LayerDoc();
			doc.loadLines(fileName);
			if (doc.lineSet != null && doc.lineSet.size() > 0) {
				int nLayer = doc.getLayerCount();
				int nn = 1;
				if (nLayer == 1)
					nn = 0;

				Line line = doc.getLayer(nn);
				float v0 = 0;
				for (int i = 0; i < line.getViewPointCount(); i++) {
					v0 += line.getViewPoint(i).z;
				}
				// A layer with no points leaves the field as it is.
				if (line.getViewPointCount() > 0) {
					v0 /= line.getViewPointCount();
					DataRound round = new DataRound();
					replacementVelocity.setText("" + round.roundUp(v0));
				}
			}

		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);

			int row = 0;

			// add layer file input panel
			inputFilePanel = new FilePanel("Input Floating Datum File",
					"Input Floating Datum File", FileDialog.LOAD, true, "*.lay");

			String name = FileNameManager.getLastFileName(".lay");
			if (name != null) {
				inputFilePanel.setFileName(name);
			}

			c.gridx = 0;
			// Rows are 0 for the file chooser, 1 for depth, 2 for velocity and 3 for the OK panel;
			// each label keeps gridy = row and its field takes row++, so the pair shares a row.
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
			// The 240-pixel left inset pushes the field, anchored WEST, past the EAST-anchored
			// label in the same cell.
			c.insets = new Insets(10, 240, 0, 10);
			layout.setConstraints(depthField, c);

			label = new JLabel("Constant Replacement Velocity *: ");
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(5, 0, 0, 10);
			layout.setConstraints(label, c);
			add(label);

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
			add(replacementVelocity);

			// This call must follow the creation of replacementVelocity, because setParameters
			// writes into that field.
			if (name != null) {
				setParameters(name);
			}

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
		 * isComplete() fills incompleteReason, which getIncompleteReason() returns for the error
		 * box; on success only the file name and velocity are written to the DatumInputPanel.
		 */
		public void okay() {
			if (isComplete() == false) {
				JOptionPane.showMessageDialog(dialog, getIncompleteReason(),
						"Error", JOptionPane.ERROR_MESSAGE);
			} else {
				// isComplete() has just parsed both fields, so getVelocity is not expected to
				// throw here; any exception is ignored and the dialog still closes.
				try {
					inputPanel.finalDatumFileName = getDatumFileName();
					inputPanel.reVelocity = getVelocity();
				} catch (Exception e) {

				}
				cancel();
			}
		}

		public void cancel() {
			dialog.cancel();
		}

		/**
		 * Checks run in order: the file must exist, then depth and velocity must parse; the first
		 * failure sets incompleteReason and returns false.
		 */
		public boolean isComplete() {
			completeChecked = true;

			File file = new File(inputFilePanel.getFileName());
			if (!file.exists()) {
				incompleteReason = "File: " + inputFilePanel.getFileName()
						+ " does not exist!";
				return false;
			}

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
			// A blank depth returns -10000 instead of throwing, so a blank field passes
			// isComplete().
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

		public float getVelocity() throws InvalidFieldException {
			String text = replacementVelocity.getText().trim();
			// A blank velocity returns -1000, not the -10000 used for depth; the constructor
			// compares reVelocity against -1000 to decide whether to restore the field.
			if (text == null || text.equals("")) {
				return -1000.0f;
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
