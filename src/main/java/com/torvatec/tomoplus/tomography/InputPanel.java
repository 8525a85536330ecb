/*
 * Builds a two-row form with file browsers for the initial velocity model (*.mdl) and the travel
 * time file (*.tt), each prefilled from a stored preference. isComplete checks the model file
 * first and then the time file, and stops at the first problem it finds, recording why in
 * incompleteReason.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

class InputPanel extends FormPanel {
	FilePanel modelFileBrowsePanel;
	FilePanel timeFileBrowsePanel;

	public InputPanel() {
		init();
	}

	private void init(){
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		setLayout(layout);

		// Post-incremented for each panel, so the model panel sits in row 0 and the time panel in
		// row 1.
		int row = 0;

		// Create the model data input file panel
		modelFileBrowsePanel = new FilePanel(
				"Input Initial Velocity Model", "Input Initial Velocity Model",
				FilePanel.LOAD, true, "*.mdl");
		modelFileBrowsePanel.setColumns(40);
		modelFileBrowsePanel.setFileName(Preferences
				.getValue("tomoplus.tomography.input.gridModelFile"));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(modelFileBrowsePanel, c);
		add(modelFileBrowsePanel);

		// Create the travel time input file panel
		timeFileBrowsePanel = new FilePanel(
				"Input Travel Time File", "Input Travel Time File",
				FilePanel.LOAD, true, "*.tt");
		timeFileBrowsePanel.setColumns(40);
		timeFileBrowsePanel.setFileName(Preferences
				.getValue("tomoplus.tomography.input.geometryFile"));
		// The same constraints object is reused, so every field is set again; only the top inset
		// of 10 differs, which spaces this panel below the model panel.
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(timeFileBrowsePanel, c);
		add(timeFileBrowsePanel);
	}

	@Override
	public boolean isComplete(){
		// Set before any check, so it is true whether validation passes or fails.
		completeChecked = true;
		// A missing name is reported before an invalid one, and only one reason is kept per call.
		if (modelFileBrowsePanel.getFileName() == null) {
			incompleteReason = "Velocity input file is not specified.";
			return false;
		} else {
			if (!modelFileBrowsePanel.isComplete()) {
				// The browser panel's own reason follows on a new line.
				incompleteReason = "Velocity input file name is invalid.\n"
						+ modelFileBrowsePanel.getIncompleteReason();
				return false;
			}
		}

		if (timeFileBrowsePanel.getFileName() == null) {
			incompleteReason = "Time input file is not specified.";
			return false;
		} else {
			if (!timeFileBrowsePanel.isComplete()) {
				incompleteReason = "Time input file name is invalid.\n"
						+ timeFileBrowsePanel.getIncompleteReason();
				return false;
			}
		}

		return true;
	}

	public String getModelFileName(){
		return modelFileBrowsePanel.getFileName();
	}

	public String getTimeFileName(){
		return timeFileBrowsePanel.getFileName();
	}
}
