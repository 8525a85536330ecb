/*
 * Builds a form with one save-mode file chooser for the velocity grid model, filtered to .mdl
 * files and prefilled from the stored preference. Callers read the chosen name through
 * getOutFileName and validate it with isComplete. fileExistTest checks whether numbered
 * per-iteration model files already exist beside a given path.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * A panel for configuring output files for tomography program.
 */
class OutputPanel extends FormPanel {
  /**
   * Created in init, which the constructor runs, so the other methods can rely on it being
   * present.
   */
  FilePanel outFileBrowsePanel;

  public OutputPanel() {
    init();
  }

  private void init() {

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);

    outFileBrowsePanel = new FilePanel("Output File Name", "Output File Name", FilePanel.SAVE, true, "*.mdl");
    outFileBrowsePanel.setColumns(40);

    outFileBrowsePanel.setFileName(Preferences.getValue("tomoplus.tomography.output.gridModelFile"));

    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(outFileBrowsePanel, c);
    add(outFileBrowsePanel);

  }

  public String getOutFileName() {
    return outFileBrowsePanel.getFileName();
  }

  /**
   * Checks that a name is set first, then asks the chooser whether its name is valid; each failure
   * sets incompleteReason and returns false.
   */
  public boolean isComplete(int iterationCount) {

    completeChecked = true;

    JOptionPane.getFrameForComponent(this);

    if(getOutFileName() == null) {
      incompleteReason = "Velocity output file is not specified.";
      return false;
    }

    if(!outFileBrowsePanel.isComplete()) {
      incompleteReason = "Velocity output file name is invalid.\n" + outFileBrowsePanel.getIncompleteReason();
      return false;
    }

    return true;
  }

  /**
   * When flag is 2, adds each iteration number, zero-padded below 10, and .mdl to the path, and
   * returns false at the first such file on disk. For path run and a count of 12 it checks
   * run01.mdl to run09.mdl, then run10.mdl to run12.mdl; a count of zero or less returns true at
   * once.
   */
  public boolean fileExistTest(File file, int iterationCount, int flag) {

    String fileName = file.getPath();

    String newFileName = null;
    for(int i = 1; i <= iterationCount; i++) {

      // A fresh buffer on each pass keeps earlier suffixes from piling up.
      StringBuffer stringBuffer = new StringBuffer(fileName);
      StringBuffer newStringBuffer = new StringBuffer();

      if(i < 10) {
	if(flag == 2)
	  newStringBuffer = stringBuffer.append("0").append(i).append(".mdl");
      }
      else {
	if(flag == 2)
	  newStringBuffer = stringBuffer.append(i).append(".mdl");
      }

      newFileName = newStringBuffer.toString();

      File newFile = new File(newFileName);

      if(newFile.exists()) {
	return false;
      }      
    }

    return true;
  }
}
