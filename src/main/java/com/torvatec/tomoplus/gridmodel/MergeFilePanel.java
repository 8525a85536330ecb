/*
 * Sums the current model file, given at construction, with a second .mdl model chosen by the user,
 * and writes the result to an output file. Run checks the license, checks the input and output
 * names, confirms any overwrite, then disables Run and starts a background thread. That thread
 * calls MergeFiles.run with the shared status bar and reports the outcome in a message box. Its
 * finally block re-enables Run and resets the status bar. Close delegates to the owning dialog.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.LicenseMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

class MergeFilePanel
    extends FormPanel {

  private Dialog dialog;
  private Frame frame;

  //input & output panel
  private FilePanel inputFileBrowsePanel;
  private FilePanel outputFileBrowsePanel;
  /**
   * The first operand of the sum; it is set once and read by getFileName.
   */
  private String modelFileName;
  private StatusBar statusBar;
  private ActionPanel mergePanel;

  public MergeFilePanel(Dialog dialog, String modelFileName) {
    this.dialog = dialog;
    this.modelFileName = modelFileName;
    this.frame = dialog.getParentFrame();
    init(frame);
  }

  private String getFileName() {
    return modelFileName;
  }

  private void init(Frame frame) {

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);

    //dialog panel
    int row = 0;
    inputFileBrowsePanel = new FilePanel(
        "Add Another Velocity Model",
        "Add Another Velocity Model",
        FilePanel.LOAD, true, "*.mdl");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 0, 0, 10);
    inputFileBrowsePanel.setColumns(20);
    layout.setConstraints(inputFileBrowsePanel, c);
    add(inputFileBrowsePanel);

//output file
    outputFileBrowsePanel = new FilePanel(
        "Output Velocity File Name",
        "Output Velocity File Name",
        FilePanel.SAVE, true, "*.mdl");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 0, 0, 10);
    outputFileBrowsePanel.setColumns(20);
    layout.setConstraints(outputFileBrowsePanel, c);
    add(outputFileBrowsePanel);

    //merge Panel
    mergePanel = new ActionPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 0, 0, 0);
    // Listeners are attached before add; the constraints are already registered for the component.
    layout.setConstraints(mergePanel, c);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    mergePanel.getCloseButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mergeFiles();
      }
    };
    mergePanel.getRunButton().addActionListener(l);
    add(mergePanel);

    //status bar
    statusBar = new StatusBar();
    c.gridx = 0;
    // No increment, since the status bar is the last row (row 3).
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(statusBar, c);
    add(statusBar);

  }

  public void close() {
    dialog.close();
  }

  public void mergeFiles() {
    if (LicenseMgr.getKey() == 1)
      LicenseMgr.validateLicense();

    // isComplete checks only the input file; the output name is checked in the two steps that
    // follow.
    if (!isComplete()) {
      String msg = "Unable to sum files, files are incomplete.\n" +
          getIncompleteReason();
      JOptionPane.showMessageDialog(dialog, msg, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // A missing output name is checked first, so it gets its own message before the output file
    // panel's validity check.
    if (getOutputFileName() == null) {
      incompleteReason = "Output file is not specified.";
      JOptionPane.showMessageDialog(dialog, incompleteReason, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    //Check for valid file name
    if (!outputFileBrowsePanel.isComplete()) {
      incompleteReason = "Output file name is invalid.\n" +
          outputFileBrowsePanel.getIncompleteReason();
      JOptionPane.showMessageDialog(dialog, incompleteReason, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    //See if the file exists
    File file = new File(getOutputFileName());
    // Any answer other than Yes, including closing the question box, aborts the run. The reason is
    // recorded but not shown.
    if (file.exists()) {
      String msg = "File " + file.getPath() + "\n exists. Replace?";
      int reply = JOptionPane.showConfirmDialog(frame, msg, "Question",
                                                JOptionPane.YES_NO_OPTION);
      if (reply != JOptionPane.YES_OPTION) {
        incompleteReason = "File " + file.getPath() + "\n already exists.";
        return;
      }
    }

    // Disabling Run before the thread starts stops a second click from launching a parallel sum;
    // runNewThread's finally re-enables it.
    mergePanel.getRunButton().setEnabled(false);
    // The sum runs off the event thread so the window stays responsive while the status bar is
    // updated.
    new Thread() {
      public void run() {
        runNewThread();
      }
    }.start();
  }

  private void runNewThread() {
    try {
      MergeFiles mergeFile = new MergeFiles(statusBar);
      // Operand order: the current model, then the added model, then the output path.
      int status = mergeFile.run(getFileName(), getInputFileName(),
                                 getOutputFileName());
      // A nonzero status means the sum failed; the detail comes from MergeFiles' static error
      // message.
      if (status != 0) {
        String msg = "Summing Two Model has been terminated.\n" +
            MergeFiles.getErrorMessage();
        JOptionPane.showMessageDialog(frame, msg, "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
      else {
        String msg = "Summing Two Model has been completed.";
        JOptionPane.showMessageDialog(frame, msg, "Info",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (Exception e) {
      String msg = e.getMessage();
      JOptionPane.showMessageDialog(frame, msg, "Error",
                                    JOptionPane.ERROR_MESSAGE);
    }
    finally {
      // Runs after success, failure and exceptions alike, returning the button and status bar to
      // idle.
      mergePanel.getRunButton().setEnabled(true);
      statusBar.setText("");
      statusBar.setProgressValue(0);
    }
  }

  public String getOutputFileName() {
    return outputFileBrowsePanel.getFileName();
  }

  public String getInputFileName() {
    return inputFileBrowsePanel.getFileName();
  }

  public boolean isComplete() {
    //We must check for completeness.
    completeChecked = true;
    // The reason is preset so that a successful check leaves "Panel is complete." rather than a
    // stale failure message.
    incompleteReason = "Panel is complete.";
    //check model input file
    if (inputFileBrowsePanel.getFileName() == null) {
      incompleteReason = "Input file is not specified.";
      return false;
    }
    if (!inputFileBrowsePanel.isComplete()) {
      incompleteReason = "Input file name is invalid.\n" +
          inputFileBrowsePanel.getIncompleteReason();
      return false;
    }
    return true;
  }

}
