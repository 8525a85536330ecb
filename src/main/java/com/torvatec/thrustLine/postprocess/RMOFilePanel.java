/*
 * Collects residual-moveout parameters on a form, writes them to a text control file and launches
 * the external rc.rmo script in the background. Pressing Run calls mergeFiles, which reads the
 * input velocity model's first line to derive the X sequence. It then writes the control file,
 * resets a counter file to 0, runs the script and starts a RunTask thread. That thread polls the
 * counter file once a second to drive the status bar until a negative value marks the end of the
 * job. The counterFile field links these steps: it is set while the counter is reset and read by
 * the polling thread.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.thrustLine.postp.MergePanel2;
import com.torvatec.thrustLine.postp.tbdl;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Form panel inside a Dialog; its Close button closes the dialog and its Run button runs
 * mergeFiles.
 */
class RMOFilePanel extends FormPanel { 
  private Dialog dialog;
  private Frame frame; // parent frame
  private FilePanel inputFileBrowsePanel1; 
  private FilePanel inputVelBrowsePanel;
  private FilePanel outputFileBrowsePanel;
  private FilePanel outputFileBrowsePanel2;
  private FilePanel outputVelBrowsePanel;
  private JRadioButton rcvBtn;
  private JRadioButton cdpBtn;
  private JRadioButton timeBtn;
  private JRadioButton depthBtn;

  private Field offsetFromField;
  private Field offsetToField;
  private Field offsetItvlField;

  private Field xFromField;
  private Field xToField;
  private Field xItvlField;
  private Field rmoFromField;
  private Field rmoToField;
  private Field rmoItvlField;
  private Field numNodesField;

  private Field sembWinField;

  private Field apertureField;

  private Field muteField;

  private StatusBar statusBar;

  /**
   * The mute text field is not editable, so clicking it is how its value is changed; each click
   * opens a tbdl bound to that text field.
   */
  private MouseListener muteListener = new MouseAdapter() {
    public void mouseClicked(MouseEvent e) {
      new tbdl(dialog, "Mute",
          muteField.getTextField(), 17);
    }
  };
  /**
   * Path of the progress counter file; set in initTextFile_counter before the job starts and read
   * repeatedly by RunTask.
   */
  String counterFile;

  public RMOFilePanel(Dialog dialog) {
    this.dialog = dialog;
    frame = dialog.getParentFrame();
    init(frame);
  }

  /**
   * Builds the form top to bottom in one GridBagLayout column, reusing one constraints object; row
   * only advances after the last widget of a visual row, so widgets sharing a row are offset
   * sideways with left insets.
   */
  private void init(Frame frame) {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);

    int row = 0;
    inputFileBrowsePanel1 = new FilePanel("Input CIP SEGY File",
        "Input CIP SEGY File", 0, true, "*.sgy");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.fill = c.NONE;
    c.anchor = c.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    inputFileBrowsePanel1.setColumns(34);
    layout.setConstraints(inputFileBrowsePanel1, c);
    add(inputFileBrowsePanel1);

    // Receiver and CDP buttons share one grid cell; the 20 and 140 pixel left insets place them
    // side by side.
    rcvBtn = new JRadioButton("Receiver Spacing");
    rcvBtn.setSelected(true);
    c.gridy = row;
    c.anchor = c.WEST;
    c.insets = new Insets(0, 20, 0, 10);
    layout.setConstraints(rcvBtn, c);
    add(rcvBtn);

    cdpBtn = new JRadioButton("CDP Spacing");
    c.gridy = row++;
    c.insets = new Insets(0, 140, 0, 10);
    layout.setConstraints(cdpBtn, c);
    add(cdpBtn);

    inputVelBrowsePanel = new FilePanel("Input Velocity Model File",
        "Input Velocity Model File", 0, true, "*.mdl");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.fill = c.NONE;
    c.anchor = c.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    inputVelBrowsePanel.setColumns(34);
    layout.setConstraints(inputVelBrowsePanel, c);
    add(inputVelBrowsePanel);

    // After a file is picked in the input CIP panel, both output names are derived from it:
    // picking /d/cip.sgy suggests /d/cipstk.sgy for the stack and /d/ciprmo.sgy for the gathers.
    FilePanel.BrowseButtonListener bl = new FilePanel.BrowseButtonListener() {
      public void BrowseButton(String fname, int buttonID) {
        String namebase = fname.substring(0, fname.lastIndexOf("."));
        outputFileBrowsePanel.setFileName(namebase + "stk.sgy");
        outputFileBrowsePanel2.setFileName(namebase + "rmo.sgy");
      }
    };

    inputFileBrowsePanel1.addBrowseButtonListener(bl, 1);

    timeBtn = new JRadioButton("Time");
    timeBtn.setSelected(true);
    c.gridy = row;
    c.anchor = c.WEST;
    c.insets = new Insets(0, 20, 0, 10);
    layout.setConstraints(timeBtn, c);
    add(timeBtn);

    depthBtn = new JRadioButton("Depth");
    c.gridy = row++;
    c.insets = new Insets(0, 140, 0, 10);
    layout.setConstraints(depthBtn, c);
    add(depthBtn);

    // Each pair gets its own group so one choice in each pair stays selected; time and receiver
    // are the defaults.
    ButtonGroup bg = new ButtonGroup();
    bg.add(timeBtn);
    bg.add(depthBtn);

    bg = new ButtonGroup();
    bg.add(rcvBtn);
    bg.add(cdpBtn);

    // Shared label width, also used to compute left insets for the extra fields on the same row.
    int fpos = 190;

    numNodesField = new Field("Number of CPUs ", null, 0, 0, fpos);
    numNodesField.setColumns(4);
    c.gridy = row++;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(numNodesField, c);
    add(numNodesField);
    // Passed to the rc.rmo script as its -n value.
    numNodesField.setText("1");

    // Maximum offset and number of offsets share one row; mergeFiles turns them into an offset
    // sequence.
    offsetFromField = new Field("Maximum Offset (m)", null, 0, 0, fpos);
    offsetFromField.setText("2400");
    offsetFromField.setColumns(4);
    c.gridy = row;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(offsetFromField, c);
    add(offsetFromField);

    offsetToField = new Field("To", null, 0, 0, 20);
    offsetToField.setColumns(4);
    offsetToField.setText("2400");
    c.gridy = row;
    c.insets = new Insets(10, fpos + 55, 0, 0);
    layout.setConstraints(offsetToField, c);

    offsetItvlField = new Field("Num of Offset", null, 0, 0, 80);
    offsetItvlField.setColumns(4);
    offsetItvlField.setText("12");
    c.gridy = row++;
    c.insets = new Insets(10, fpos + 100, 0, 0);
    layout.setConstraints(offsetItvlField, c);
    add(offsetItvlField);

    xFromField = new Field("X Sequence (m)", "From", 0, fpos - 30, fpos);
    xFromField.setColumns(4);
    xFromField.setText("-2400");
    c.gridy = row;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(xFromField, c);

    xToField = new Field("To", null, 0, 0, 20);
    xToField.setColumns(4);
    xToField.setText("9000");
    c.gridy = row;
    c.insets = new Insets(10, fpos + 55, 0, 0);
    layout.setConstraints(xToField, c);

    xItvlField = new Field("Interval", null, 0, 0, 50);
    xItvlField.setColumns(4);
    xItvlField.setText("25");
    c.insets = new Insets(10, fpos + 130, 0, 0);
    layout.setConstraints(xItvlField, c);

    // The From, To and Interval fields for the moveout range sit in one row and are written
    // unchanged as one control-file line.
    rmoFromField = new Field("Moveout Range (ms or m)", "From", 0, fpos - 30,
        fpos);
    rmoFromField.setColumns(4);
    rmoFromField.setText("-100");
    c.gridy = row;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(rmoFromField, c);
    add(rmoFromField);

    rmoToField = new Field("To", null, 0, 0, 20);
    rmoToField.setColumns(4);
    rmoToField.setText("100");
    c.gridy = row;
    c.insets = new Insets(10, fpos + 55, 0, 0);
    layout.setConstraints(rmoToField, c);
    add(rmoToField);

    rmoItvlField = new Field("Interval", null, 0, 0, 50);
    rmoItvlField.setColumns(4);
    rmoItvlField.setText("10");
    c.gridy = row++;
    c.insets = new Insets(10, fpos + 130, 0, 0);
    layout.setConstraints(rmoItvlField, c);
    add(rmoItvlField);

    sembWinField = new Field("Semblance Window (ms or m)", null, 0, 0, fpos);
    sembWinField.setColumns(4);
    sembWinField.setText("200");
    c.gridy = row++;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(sembWinField, c);
    add(sembWinField);

    apertureField = new Field("X Spatial Window (traces)", null, 0, 0, fpos);
    apertureField.setColumns(4);
    apertureField.setText("30");
    c.gridy = row++;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(apertureField, c);
    add(apertureField);

    // Holds whitespace-separated offset,time pairs; printMuteTime relies on this format.
    muteField = new Field("Mute (offset, time)", null, 0, 0, fpos);
    muteField.setColumns(20);
    muteField.getTextField().addMouseListener(muteListener);
    muteField.getTextField().setEditable(false);
    muteField.getTextField().setBackground(Color.white);
    muteField.setText("200,0  2400,1200");
    c.gridy = row++;
    c.insets = new Insets(10, 0, 0, 0);
    layout.setConstraints(muteField, c);
    add(muteField);

    // Output File
    outputFileBrowsePanel = new FilePanel("Output RMO Stack SEGY File",
        "Output RMO Stack SEGY File", 1, true, "*.sgy");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.fill = c.NONE;
    c.anchor = c.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    outputFileBrowsePanel.setColumns(34);
    layout.setConstraints(outputFileBrowsePanel, c);
    add(outputFileBrowsePanel);

    outputFileBrowsePanel2 = new FilePanel("Output RMO CIP Gather SEGY File",
        "Output RMO CIP Gather SEGY File", 1, true, "*.sgy");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.fill = c.NONE;
    c.anchor = c.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    outputFileBrowsePanel2.setColumns(34);
    layout.setConstraints(outputFileBrowsePanel2, c);
    add(outputFileBrowsePanel2);

    outputVelBrowsePanel = new FilePanel("Output Velocity Model File",
        "Output Velocity Model File", 1, true, "*.mdl");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.fill = c.NONE;
    c.anchor = c.WEST;
    c.insets = new Insets(10, 0, 0, 10);
    outputVelBrowsePanel.setColumns(34);
    layout.setConstraints(outputVelBrowsePanel, c);
    add(outputVelBrowsePanel);

    // Supplies the Close and Run buttons that trigger close and mergeFiles.
    MergePanel2 mergePanel = new MergePanel2();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.gridwidth = 1;
    c.fill = c.HORIZONTAL;
    c.anchor = c.CENTER;
    c.insets = new Insets(10, 0, 0, 0);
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

    statusBar = new StatusBar();
    c.gridx = 0;
    c.gridy = row;
    c.gridwidth = 2;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = c.NONE;
    c.anchor = c.EAST;
    layout.setConstraints(statusBar, c);
    c.insets = new Insets(0, 0, 0, 0);
    add(statusBar);
  }

  private void updateStatusBar(long done, long total) {
    float fraction = (float) ((double) done / total);
    statusBar.setProgressValue(fraction);
  }

  /**
   * Each output and input getter throws when its panel has no file name, and mergeFiles turns that
   * into an error message; the output velocity getter instead returns null, which mergeFiles
   * writes as an empty line.
   */
  public String getInputFileName() throws Exception {
    String fname = inputFileBrowsePanel1.getFileName();

    if (fname == null)
      throw new Exception("Input file not specified! ");
    return fname;
  }

  public String getInputVelName() throws Exception {
    String fname = inputVelBrowsePanel.getFileName();

    if (fname == null)
      throw new Exception("Input velocity file not specified! ");
    return fname;
  }

  public String getOutputFileName1() throws Exception {
    String fname = outputFileBrowsePanel.getFileName();

    if (fname == null)
      throw new Exception("Output stack file not specified! ");
    return fname;
  }

  public String getOutputVelName() throws Exception {
    String fname = outputVelBrowsePanel.getFileName();
    return fname;
  }

  public String getOutputFileName2() throws Exception {
    String fname = outputFileBrowsePanel2.getFileName();

    if (fname == null)
      throw new Exception("Output CIP gather file not specified! ");
    return fname;
  }

  /**
   * Codes match the control file header: 1 means time, 2 means depth.
   */
  private int getTimeOrDepth() {
    if (timeBtn.isSelected())
      return 1;
    return 2;
  }

  /**
   * Returns 1 for receiver spacing and 2 for CDP spacing; 2 halves the X interval in mergeFiles.
   */
  private int getRcvOrCDP() {
    if (rcvBtn.isSelected())
      return 1;
    return 2;
  }

  /**
   * Blank or non-numeric text raises NumberFormatException, which mergeFiles catches like any
   * other bad input.
   */
  public float getFloatValue(Field field) throws InvalidFieldException {
    String text = field.getText();
    float val = 0;
    val = Float.parseFloat(text);
    return val;
  }

  public int getIntValue(Field field) throws InvalidFieldException {
    String text = field.getText();
    int val = 0;
    val = Integer.parseInt(text);
    return val;
  }

  private void printMuteTime(PrintWriter pw) throws Exception {
    String text = muteField.getText();
    StringTokenizer stk = new StringTokenizer(text);
    int count = stk.countTokens();
    pw.println("" + count);
    for (int i = 0; i < count; i++) {
      pw.println(stk.nextToken().replace(',', ' '));
    }
  }

  public void close() {
    dialog.close();
  }

  /**
   * Writes all parameters, in the fixed order the control file uses, to the project file with the
   * .rmo suffix, then starts the job; any failure while writing shows "Input is not valid" and
   * nothing is launched.
   */
  public void mergeFiles() {
    if (LicenseMgr.getKey() == 1) {
      LicenseMgr.validateLicense();
    }
    FileNameManager.getFileName("_control_rmo.txt");
    String projBaseName = FileNameManager.getFileName(".rmo");
    int numCpu = 1;
    PrintWriter pw = null;

    try {
      numCpu = getIntValue(numNodesField);
      FileOutputStream fos = new FileOutputStream(projBaseName);
      pw = new PrintWriter(fos);
      String inputVelName = getInputVelName();
      pw.println("#Input CIP SEGY File:");
      pw.println(getInputFileName());
      pw.println("#CIP Type: 1=Time 2=Depth");
      pw.println("" + getTimeOrDepth());
      pw.println("Offset Sequence (m)");
      float maxOffset = getFloatValue(offsetFromField);
      int numOffset = getIntValue(offsetItvlField);
      // Offsets are bin centres: 2400 m with 12 offsets gives an interval of 200, from 100 and to
      // 2300.
      int offsetItvl = Math.round(maxOffset / numOffset);
      int offsetFrom = Math.round(0.5f * offsetItvl);
      int offsetTo = Math.round(maxOffset - 0.5f * offsetItvl);
      pw.println("" + offsetFrom + "  " + offsetTo + "  " + offsetItvl);
      pw.println("#X Sequence");

      // Only the first line of the velocity model is read; it is the header that holds the grid
      // size and spacing.
      FileReader fr = new FileReader(inputVelName);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      br.close();
      fr.close();

      // Figure out X sequence from the velocity model header
      StringTokenizer stk = new StringTokenizer(line);
      int nTokens = stk.countTokens();
      // Header tokens in order: nx, an ignored token, the X interval, one more ignored token when
      // the line has at least 7 tokens, then the first X.
      int nx = Integer.parseInt(stk.nextToken());
      stk.nextToken();
      float xItvl = Float.parseFloat(stk.nextToken());
      if (nTokens >= 7)
        stk.nextToken();
      float xFrom = Float.parseFloat(stk.nextToken());

      // Last X is the first plus nx-1 steps: nx 361, interval 25 and first -2400 give 6600.
      float xTo = xFrom + (nx - 1) * xItvl;
      // With CDP spacing the interval is halved, for example 25 becomes 12.5, while the X end
      // points stay the same.
      if (getRcvOrCDP() == 2) {
        xItvl = xItvl / 2;
      }
      pw.println("" + xFrom + "  " + xTo + "  " + xItvl);
      pw.println("#Y Sequence");
      pw.println("0.0\t0.0\t20.0");
      pw.println("#Residual Moveout (ms or m) at the Maximum Offset:");
      float rmoFrom = getFloatValue(rmoFromField);
      float rmoTo = getFloatValue(rmoToField);
      float rmoItvl = getFloatValue(rmoItvlField);
      pw.println("" + rmoFrom + "  " + rmoTo + "  " + rmoItvl);
      pw.println("#Semblance Window (ms or m):");
      float sembWin = getFloatValue(sembWinField);
      pw.println("" + sembWin);
      pw.println("#X and Y Spatial Window in the Number of Traces:");
      int xWin = getIntValue(apertureField);
      pw.println("" + xWin + " 11");
      pw.println("#Maximum Trim Statics in the Number of Samples:");
      pw.println("0");
      pw.println("#Mute (Offset (m), Time(ms)):");
      printMuteTime(pw);
      pw.println("#Input RMO File:");
      pw.println("");
      pw.println("#Input Velocity Model:");
      pw.println(inputVelName);
      pw.println("#Output RMO-Corrected CIP Gathers");
      String gatherFile = getOutputFileName2();
      pw.println(gatherFile);
      pw.println("#Output RMSVEL File (Semblance-Weighted Stack):");
      pw.println("");
      pw.println("#Output RMO Stack");
      pw.println(getOutputFileName1());
      pw.println("#Output RMO:");
      // The RMO output name is the gather name with .sgy replaced by .mdlx; a gather name without
      // .sgy makes substring throw, which is reported as invalid input.
      pw.println(gatherFile.substring(0, gatherFile.lastIndexOf(".sgy"))
          + ".mdlx");
      pw.println("#Output RMO Velocity");
      if (getOutputVelName() != null)
        pw.println(getOutputVelName());
      else
        pw.println("");
      pw.close();
      fos.close();

      // The counter is reset to 0 before the job starts so the poller does not read a value left
      // over from an earlier run.
      initTextFile_counter();
    } catch (Exception e) {
      Debug.printStackTrace(e);
      if (pw != null)
        pw.close();
      JOptionPane.showMessageDialog(frame, "Input is not valid", "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The script receives the CPU count, a machines list and a log path under
    // ~/.torvatec/thrustline, plus the project name.
    String projectName = FileNameManager.getFileName("");
    Runtime rt = Runtime.getRuntime();
    String rmoStr = Preferences.getPrefHome() + "bin/rc.rmo " + " -n "
        + numCpu + " -m " + System.getProperty("user.home")
        + "/.torvatec/thrustline/machines.txt " + " -l "
        + System.getProperty("user.home") + "/.torvatec/thrustline/rmo.log"
        + " -p " + projectName;
    try {
      // exec returns at once; the job runs as a separate process and is tracked only through the
      // counter file.
      rt.exec(rmoStr);
    } catch (IOException e) {
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(frame, "The RMO job could not be started.", "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    new RunTask().start();
  }

  /**
   * Polls the counter once a second and shows values of zero or more as progress; a read failure
   * yields 0, so polling continues.
   */
  class RunTask extends Thread {
    public void run() {

      float proValue = 0;
      while (true) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {}
        proValue = readTextFile_counter();
        // A negative counter ends polling: -1 (above -1.1) reports completion, and any value at or
        // below -1.1, such as -2, reports an error.
        if (proValue < 0.0f) {
          String msg;
          if (proValue > -1.1f) {
            msg = "Residual inversion has been completed.";
            JOptionPane.showMessageDialog(frame, msg, "Info",
                JOptionPane.INFORMATION_MESSAGE);
          } else {
            msg = "Residual inversion Error ! ";
            JOptionPane.showMessageDialog(frame, msg, "Error",
                JOptionPane.ERROR_MESSAGE);
          }
          return;
        } else {
          statusBar.setProgressValue(proValue);

        }
      }

    }
  }

  /**
   * The local PrintWriter hides the counterFile field; the field keeps the path for
   * readTextFile_counter.
   */
  private void initTextFile_counter() throws Exception {
    counterFile = FileNameManager.getFileName("_counter_rmo.txt");
    FileOutputStream fos = new FileOutputStream(counterFile);
    PrintWriter counterFile = new PrintWriter(fos);
    counterFile.println("0");
    counterFile.close();
    fos.close();
  }

  /**
   * Parses the first line of the counter file as a float; a missing file, empty file or bad number
   * is logged and 0 is returned.
   */
  private float readTextFile_counter() {
    float value = 0;
    try {

      FileReader fr = new FileReader(counterFile);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      br.close();
      fr.close();
      value = Float.parseFloat(line.trim());
    } catch (Exception e) {
      Debug.printStackTrace(e);
    }

    return value;
  }
}
