/*
 * A non-modal Swing dialog that collects options for rewriting the project's SEGY data into a new
 * output file: removing killed shots, killed receivers and killed or non-seismic traces, updating
 * reversed traces, and optionally sorting by original or transformed geometry along X or Y. The
 * constructor builds the grid-bag form, then sets which controls are enabled and selected from
 * what the GeomDoc reports. Apply checks the inputs on the event thread, then passes the chosen
 * flags and two sort codes to SortDatabaseSegy on a background thread. Progress goes through the
 * shared status bar, and results come back as message dialogs posted to the event thread.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Re-build SEGY File dialog.<br>
 * 
 */
public class SortDatabaseSegyDialog extends JDialog {

  /**
   * Supplies the file names, shot and receiver counts, kill and reverse flags and
   * transformed-geometry availability, and is handed to SortDatabaseSegy for the actual job.
   */
  private GeomDoc doc;

  /**
   * All five are independent JCheckBoxes despite their suffix; sortRBtn also gates the four radio
   * buttons through setSort.
   */
  private JCheckBox ksRBtn, krRBtn, dtRBtn, rvRBtn, sortRBtn;

  /**
   * Two separate pairs, each in its own ButtonGroup: geometry (original or transformed) and axis
   * (X or Y), decoded by getSortType1 and getSortType2.
   */
  private JRadioButton originalRBtn, transformedRBtn, xRBtn, yRBtn;

  private FilePanel outSegyFileField;

  private JButton okButton, cancelButton;

  /**
   * Shared with SortDatabaseSegy for progress reporting, and reset on the event thread after every
   * run.
   */
  private StatusBar statusBar;

  public SortDatabaseSegyDialog(Frame frame, GeomDoc doc) {
    super(frame, false);
    setTitle("Edit SEGY Traces");
    this.doc = doc;
    init();

    // Transformed geometry is preselected only when the document says it is usable; otherwise
    // original is selected and transformed is disabled.
    if (doc.getTransformedGeometryOK()) {
      transformedRBtn.setEnabled(true);
      transformedRBtn.setSelected(true);
      originalRBtn.setSelected(false);
    } else {
      transformedRBtn.setEnabled(false);
      transformedRBtn.setSelected(false);
      originalRBtn.setSelected(true);
    }
    // The sort box starts unchecked, so this call disables all four radio buttons again, including
    // transformed if it was just enabled above.
    setSort();
    setKillReverse();

    // Closing the window goes through close, exactly like the Close button.
    WindowListener windowListener = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(windowListener);
  }

  /**
   * The single constraints object is reused, so each setting carries over until it is overwritten;
   * for example fill stays NONE until the status bar sets HORIZONTAL. The row counter is advanced
   * only on the second cell of a row (gridy = row++), so both cells share that row.
   */
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    contentPane.setLayout(layout);

    // Database names
    int row = 0;
    JLabel label = new JLabel("SEGY File:");
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(label, constraints);
    add(label);
    label = new JLabel(doc.segyFileName);
    constraints.gridx = 1;
    constraints.gridy = row++;
    constraints.insets = new Insets(5, 10, 0, 10);
    layout.setConstraints(label, constraints);
    add(label);
    label = new JLabel("Map File:");
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(label, constraints);
    add(label);
    label = new JLabel(doc.mapFileName);
    constraints.gridx = 1;
    constraints.gridy = row++;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(label, constraints);
    add(label);

    // Operations checkboxes
    ksRBtn = new JCheckBox(" Remove Killed Shot(s)");
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(ksRBtn, constraints);
    add(ksRBtn);
    krRBtn = new JCheckBox(" Remove Killed Receiver(s)");
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(krRBtn, constraints);
    add(krRBtn);
    dtRBtn = new JCheckBox(" Remove Killed / Non-Seismic Trace(s)");
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(dtRBtn, constraints);
    add(dtRBtn);
    rvRBtn = new JCheckBox(" Update Reversed Trace(s)");
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(rvRBtn, constraints);
    add(rvRBtn);
    // Width goes back to 1 and row is not advanced, so the original-geometry button can sit beside
    // this box in column 1.
    sortRBtn = new JCheckBox(" Sort SEGY By :");
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 1;
    constraints.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(sortRBtn, constraints);
    add(sortRBtn);
    // Every toggle of the sort box re-runs setSort, so the radio buttons follow its state.
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setSort();
      }
    };
    sortRBtn.addActionListener(listener);

    // Sort by
    originalRBtn = new JRadioButton("Original Geometry");
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(originalRBtn, constraints);
    add(originalRBtn);
    // X shares column 1 with the geometry button, and the 180-pixel left inset places it to the
    // right. It starts selected, so the axis group defaults to X.
    xRBtn = new JRadioButton("X Coordinates", true);
    constraints.gridx = 1;
    constraints.gridy = row++;
    constraints.insets = new Insets(10, 180, 0, 10);
    layout.setConstraints(xRBtn, constraints);
    add(xRBtn);
    transformedRBtn = new JRadioButton("Transformed Geometry");
    constraints.gridx = 1;
    constraints.gridy = row;
    constraints.insets = new Insets(0, 0, 0, 10);
    layout.setConstraints(transformedRBtn, constraints);
    add(transformedRBtn);
    yRBtn = new JRadioButton("Y Coordinates");
    constraints.gridx = 1;
    constraints.gridy = row++;
    constraints.insets = new Insets(0, 180, 0, 10);
    layout.setConstraints(yRBtn, constraints);
    add(yRBtn);

    // Separate groups let the geometry choice and the axis choice be made independently.
    ButtonGroup geomGroup = new ButtonGroup();
    geomGroup.add(originalRBtn);
    geomGroup.add(transformedRBtn);
    ButtonGroup axisGroup = new ButtonGroup();
    axisGroup.add(xRBtn);
    axisGroup.add(yRBtn);

    // Output file
    outSegyFileField = new FilePanel("Output SEGY File",
                                     "Output SEGY File", 
                                     JFileChooser.SAVE_DIALOG, true, "*.sgy");
    // Configured as a save dialog filtered to *.sgy; ok treats a null result from getFileName as
    // an invalid entry.
    outSegyFileField.setColumns(38);
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(outSegyFileField, constraints);
    add(outSegyFileField);

    // Dialog buttons
    okButton = new JButton("Apply");
    // Apply and Close share one centred cell spanning both columns, and the insets of -70 and 70
    // push them apart so they sit side by side.
    constraints.gridx = 0;
    constraints.gridy = row;
    constraints.gridwidth = 2;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(10, -70, 5, 0);
    layout.setConstraints(okButton, constraints);
    add(okButton);

    cancelButton = new JButton("Close");
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.insets = new Insets(10, 70, 5, 0);
    layout.setConstraints(cancelButton, constraints);
    add(cancelButton);

    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    okButton.addActionListener(listener);

    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    cancelButton.addActionListener(listener);

    // Status -- Progress bar
    statusBar = new StatusBar();
    // Last row: the status bar fills the full width.
    constraints.gridx = 0;
    constraints.gridy = row++;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(statusBar, constraints);
    add(statusBar);
  }

  /**
   * The button references are cleared before dispose, so the background completion callback, which
   * checks okButton for null, leaves the closed dialog alone.
   */
  private void close() {
    okButton = null;
    cancelButton = null;
    xRBtn = null;
    yRBtn = null;
    originalRBtn = null;
    transformedRBtn = null;

    setVisible(false);
    dispose();
  }

  /**
   * All four radio buttons follow the sort box. When it is checked, transformed is further limited
   * by the document: with sort checked and no usable transformed geometry, original, X and Y are
   * enabled and transformed stays disabled.
   */
  private void setSort() {
    boolean sortSelected = sortRBtn.isSelected();
    originalRBtn.setEnabled(sortSelected);
    transformedRBtn.setEnabled(sortSelected);
    xRBtn.setEnabled(sortSelected);
    yRBtn.setEnabled(sortSelected);

    // enable / disable transformed-geometry button
    if (sortSelected) {
      if (doc.getTransformedGeometryOK()) {
        transformedRBtn.setEnabled(true);
      } else {
        transformedRBtn.setEnabled(false);
      }
    }
  }

  private void setKillReverse() {
    // enable and preselect the kill / reverse options the project has data for
    boolean hasKilledShot = doc.hasKilledShot();
    boolean hasKilledReceiver = doc.hasKilledReceiver();
    // Index 0 drives the killed or non-seismic trace option and index 1 drives the reversed-trace
    // option.
    boolean[] hasDeadRecerverTrace = doc.hasDeadReversedTrace();
    ksRBtn.setEnabled(hasKilledShot);
    ksRBtn.setSelected(hasKilledShot);
    krRBtn.setEnabled(hasKilledReceiver);
    krRBtn.setSelected(hasKilledReceiver);
    dtRBtn.setEnabled(hasDeadRecerverTrace[0]);
    dtRBtn.setSelected(hasDeadRecerverTrace[0]);
    rvRBtn.setEnabled(hasDeadRecerverTrace[1]);
    rvRBtn.setSelected(hasDeadRecerverTrace[1]);
  }

  /**
   * Returns 1 for original geometry, 2 for transformed and 0 if neither is selected; it is only
   * consulted when sorting is checked.
   */
  private int getSortType1() {
    int type = 0;
    if (originalRBtn.isSelected()) {
      type = 1;
    } else if (transformedRBtn.isSelected()) {
      type = 2;
    }
    return type;
  }

  /**
   * Returns 1 for X, 2 for Y and 0 if neither is selected.
   */
  private int getSortType2() {
    int type = 0;
    if (xRBtn.isSelected()) {
      type = 1;
    } else if (yRBtn.isSelected()) {
      type = 2;
    }
    return type;
  }

  /**
   * The checks run in order: shots and receivers exist, an output name is present, it differs from
   * the project SEGY, and at least one option is ticked. Each failure shows an error and returns
   * before Apply is disabled, so no thread is started.
   */
  private void ok() {
    if (doc.getShotCount() == 0 || doc.getReceiverCount() == 0) {
      String err = "No Shot / Receiver.";
      JOptionPane.showMessageDialog(
        this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    String outputSegyFileName = outSegyFileField.getFileName();
    if (outputSegyFileName == null) {
      String err = "Output SEGY File is not valid.";
      JOptionPane.showMessageDialog(
        this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The comparison ignores case, so an output named A.SGY is rejected when the project file is
    // a.sgy.
    if (outputSegyFileName.equalsIgnoreCase(doc.segyFileName)) {
      String err = "Output SEGY File same as project SEGY file.";
      JOptionPane.showMessageDialog(
        this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (!ksRBtn.isSelected() && !krRBtn.isSelected() &&
        !dtRBtn.isSelected() && !rvRBtn.isSelected() &&
        !sortRBtn.isSelected()) {
      String err = "No editing selected.";
      JOptionPane.showMessageDialog(
        this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Runs the edit on a separate thread so the dialog stays usable while it works; Apply is
    // disabled for the run so a second job cannot start, and the status bar is cleared afterwards,
    // on the event thread, where Apply is enabled again unless the dialog has been closed.
    okButton.setEnabled(false);
    Thread thread = new Thread() {
      public void run() {
        try {
          runTask();
        } finally {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              statusBar.setText("");
              statusBar.setProgressValue(0);
              if (okButton != null) okButton.setEnabled(true);
            }
          });
        }
      }
    };
    thread.start();
  }

  /**
   * Runs on the background thread and reads the widget states and file name there. When sorting is
   * unchecked, both sort codes are passed as 0.
   */
  private void runTask() {
    String outputSegyFileName = outSegyFileField.getFileName();
    boolean ks = ksRBtn.isSelected();
    boolean kr = krRBtn.isSelected();
    boolean kt = dtRBtn.isSelected();
    boolean rv = rvRBtn.isSelected();
    boolean sort = sortRBtn.isSelected();
    int geoType = 0;
    int xyType = 0;
    // Example: sort checked with transformed geometry and Y gives geoType 2 and xyType 2.
    if (sort) {
      geoType = getSortType1();
      xyType = getSortType2();
    }
    try {
      // The status bar is passed in so the job can report progress while it runs.
      SortDatabaseSegy run = new SortDatabaseSegy(doc, statusBar);
      run.doJobs(outputSegyFileName, ks, kr, kt, rv, sort, geoType, xyType);
      // The message is shown on the event thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          statusBar.setText("");
          statusBar.setProgressValue(0);
          JOptionPane.showMessageDialog(SortDatabaseSegyDialog.this, "Edit SEGY Traces finished.",
                                        "Info", JOptionPane.INFORMATION_MESSAGE);
        }
      });
    } catch (final Exception e) {
      // On any failure the output file is deleted if it exists, so a failed run leaves no partial
      // output behind. The result of delete is not checked.
      File file = new File(outputSegyFileName);
      if(file.exists()) {
        file.delete();
      }
      e.printStackTrace();
      // The error dialog includes the exception message and is shown on the event thread. The
      // outer thread's finally block still resets the status bar and re-enables Apply afterwards.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(SortDatabaseSegyDialog.this, "Error to edit SEGY trace.\n"
                                        + e.getMessage(), "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      });
    }
  }
}
