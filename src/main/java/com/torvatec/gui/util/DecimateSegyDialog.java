/*
 * Builds a non-modal Swing dialog that copies a SEG-Y file while keeping only every Nth shot and
 * every Mth trace within each kept shot, and optionally shortening each trace. The inner
 * InputPanel gathers the file names, steps, start positions, cut time and, optionally, a header
 * map that says where the shot ID sits. OK first runs isComplete on the dialog's event thread,
 * which also stores the two file names in fields. It then starts a MegerTask thread whose
 * decimateSegyFile reads the panel values again, streams the input trace by trace into the output,
 * and reports progress through the StatusBar.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGYHeaderMapDialog;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DecimateSegyDialog
    extends JDialog {

  private Frame frame;
  private StatusBar statusBar;
  public InputPanel input;

  /**
   * Set by isComplete just before a task starts; decimateSegyFile opens these names rather than
   * reading the panel again.
   */
  private String inFileName;
  private String outFileName;
  /**
   * Holds the most recent worker thread so that ok can refuse to start a second run while it is
   * alive.
   */
  private MegerTask task;

  /**
   * The false argument makes the dialog non-modal, so the owner frame stays usable while a
   * decimation runs.
   */
  public DecimateSegyDialog(Frame frame) {
    super(frame, false);
    setTitle("Decimate SEGY File");

    this.frame = frame;
    init();
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    input = new InputPanel();
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(input, c);
    contentPane.add(input);

    ActionPanel action = new ActionPanel();
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(action, c);
    contentPane.add(action);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    action.getOkButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    };
    action.getCancelButton().addActionListener(l);

    // The status bar sits in row 2 with no insets and shows the fraction of input traces read so
    // far.
    statusBar = new StatusBar();
    c.gridx = 0;
    c.gridy = 2;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(0, 0, 0, 0);
    contentLayout.setConstraints(statusBar, c);
    contentPane.add(statusBar);

  }

  /**
   * Input Panel
   */
  class InputPanel
      extends JPanel {

    FilePanel inFile;
    FilePanel outFile;
    Field start;
    Field startShot;
    Field start2;
    Field end2;
    Field startTrace;
    JRadioButton xBtn;
    JRadioButton yBtn;
    JRadioButton segyMapBtn;
    SEGYHeaderMap headerMap;

    /**
     * Constructs an input panel.
     */
    public InputPanel() {
      init();
    }

    private void init() {

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      int row = 0;

      inFile = new FilePanel("Input SEGY File", "Input SEGY File",
                             FilePanel.LOAD, true, "*.sgy");
      inFile.setColumns(36);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(inFile, c);
      add(inFile);

      outFile = new FilePanel("Output New SEGY File", "Output New SEGY File",
                              FilePanel.SAVE, true, "*.sgy");
      outFile.setColumns(36);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(outFile, c);
      add(outFile);

      start = new Field("Decimate Shot by ", "", 10, 150);
      start.setText("1");
      start.setColumns(3);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(start, c);
      add(start);

      // same row as the shot decimation field
      startShot = new Field("Start Shot", "", 10, 70);
      startShot.setText("1");
      startShot.setColumns(3);
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 200, 0, 0);
      layout.setConstraints(startShot, c);
      add(startShot);

      start2 = new Field("Decimate Trace by", "", 10, 150);
      start2.setText("1");
      start2.setColumns(3);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(start2, c);
      add(start2);

      // same row as the trace decimation field
      startTrace = new Field("Start Trace", "", 10, 70);
      startTrace.setText("1");
      startTrace.setColumns(3);
      c.gridx = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 200, 0, 0);
      layout.setConstraints(startTrace, c);
      add(startTrace);

      // Left blank it means no cut, and getCutTime returns 0 for it.
      end2 = new Field("Output Trace Length (ms) * ", "", 10, 150);
      end2.setText("");
      end2.setColumns(5);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(end2, c);
      add(end2);

      // The button is not in a ButtonGroup, so each click can toggle it, but getSegyMap selects it
      // again, so once clicked it stays selected.
      segyMapBtn = new JRadioButton("SEGY Header");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 10, 0, 0);
      layout.setConstraints(segyMapBtn, c);
      add(segyMapBtn);
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          getSegyMap();
        }
      };
      segyMapBtn.addActionListener(l);

    }

    /**
     * Shows the header map dialog centred and, once showCentered returns, keeps whatever map
     * getSEGYMap gives as the source of the shot ID location.
     */
    private void getSegyMap() {

      segyMapBtn.setSelected(true);
      SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(null, 1);
      d.pack();

      WindowUtil.showCentered(d);
      headerMap = d.getSEGYMap();

    }
    
    /**
     * With the map button selected the offset comes from the chosen map; otherwise the shot ID is
     * read at trace header byte offset 8.
     */
    public int getSIDOffset() {
      if (segyMapBtn.isSelected()) {
        return headerMap.sourceID;
      }
      else {
        return 8;
      }
    }
    /**
     * The result chooses the read width in decimateSegyFile, where 4 means a 4-byte int and any
     * other value means a 2-byte short.
     */
    public int getSIDOffsetByte() {
      if (segyMapBtn.isSelected()) {
        return headerMap.sourceID_byte;
      }
      else {
        return 4;
      }
    }

    public String getInFile() {
      return inFile.getFileName();
    }

    public String getOutFile() {
      return outFile.getFileName();
    }

    /**
     * Non-numeric text makes Integer.parseInt throw NumberFormatException, which isComplete turns
     * into a single error message.
     */
    public int getShotDecimate() throws
        Exception {
      return Integer.parseInt(start.getText());
    }

    public int getStartShot() throws
        Exception {
      return Integer.parseInt(startShot.getText());
    }

    public int getStartTrace() throws
        Exception {
      return Integer.parseInt(startTrace.getText());
    }

    public int getTraceDecimate() throws
        Exception {
      return Integer.parseInt(start2.getText());
    }

    /**
     * Whitespace is trimmed first, so a blank or all-space field gives 0, meaning keep the full
     * trace length.
     */
    public int getCutTime() throws
        Exception {
      String txt = end2.getText().trim();
      if (txt.equals(""))
        return 0;

      return Integer.parseInt(txt);
    }

  }//end of input panel

  private String getInFileName() {
    return input.getInFile();
  }

  private String getOutFileName() {
    return input.getOutFile();
  }

  /**
   * A second click while the worker thread is still alive does nothing, and invalid input stops
   * the run before any thread is created.
   */
  private void ok() {

    if (task != null && task.isAlive()) {
      return;
    }

    if (!isComplete()) {
      return;
    }

    task = new MegerTask();
    task.start();

  }

  /**
   * Hides and disposes the dialog only; a MegerTask that is already running is not stopped.
   */
  private void cancel() {
    setVisible(false);
    dispose();
  }

  /**
   * Checks run in order and stop at the first failure, each showing its own error box; the file
   * names are stored in the fields as a side effect, even when a later check fails.
   */
  private boolean isComplete() {

    inFileName = getInFileName();
    outFileName = getOutFileName();
    if (inFileName == null || outFileName == null) {
      String msg = "The input is incomplete. \n\n";
      JOptionPane.showMessageDialog(DecimateSegyDialog.this, msg, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // The comparison ignores case, so names such as a.sgy and A.SGY are rejected as the same file.
    if (inFileName.equalsIgnoreCase(outFileName)) {
      String msg = "The input and output file names are same.";
      JOptionPane.showMessageDialog(DecimateSegyDialog.this, msg, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    try {
      if (input.getShotDecimate() < 1) {
        JOptionPane.showMessageDialog(DecimateSegyDialog.this,
                                      "Shot deciamte should >=1", "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if (input.getStartShot() < 1) {
        JOptionPane.showMessageDialog(DecimateSegyDialog.this,
                                      "Start Shot should >=1", "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (input.getStartTrace() < 1) {
        JOptionPane.showMessageDialog(DecimateSegyDialog.this,
                                      "Start Trace should >=1", "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }

      if (input.getTraceDecimate() < 1) {
        JOptionPane.showMessageDialog(DecimateSegyDialog.this,
                                      "Trace deciamte should >=1", "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
      // Zero passes here because a blank cut time is read as 0 and means no cut.
      if (input.getCutTime() < 0) {
        JOptionPane.showMessageDialog(DecimateSegyDialog.this,
                                      "Cut time should > 0", "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    catch (Exception e) {
      // Any parse failure in the block above lands here, for example "abc" or "2.5" in a step
      // field.
      JOptionPane.showMessageDialog(DecimateSegyDialog.this,
                                    "Please enter whole numbers in the numeric fields.",
                                    "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }

    return true;

  }//end isComplete

  /**
   * Runs the whole job off the event thread; any exception is logged through Debug and shown in a
   * dialog owned by the frame.
   */
  private class MegerTask
      extends Thread {
    public void run() {
      try {
        doJobs();
      }
      catch (Exception e) {
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(frame,
                                      "Error: To Sort SEGY File\n" + e.toString(),
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * The Finished message appears only when decimateSegyFile returns without throwing.
   */
  private void doJobs() throws Exception {

    decimateSegyFile();

    JOptionPane.showMessageDialog(DecimateSegyDialog.this, "Finished", "Info",
                                  JOptionPane.INFORMATION_MESSAGE);

  }

  /**
   * Copies the 3600-byte file header, then reads every whole trace in order, writing only the
   * selected ones. The output is shortened to outSamples samples and given new sequence numbers.
   * Both files are closed in the finally block even when reading fails.
   */
  private void decimateSegyFile() throws Exception {

    int sStep = input.getShotDecimate();
    int tStep = input.getTraceDecimate();
    int cutTime = input.getCutTime();
    int sidOffset = input.getSIDOffset();
    int sidOffsetByte = input.getSIDOffsetByte();

    // The one-based start values from the panel become zero-based so that they compare with
    // shotCount and traceCount, which begin at 0.
    int startShot = input.getStartShot() - 1;
    int startTrace = input.getStartTrace() - 1;

    RandomAccessFile inFile = new RandomAccessFile(inFileName, "r");
    RandomAccessFile outFile = null;
    try {
    File file = new File(outFileName);
    // RandomAccessFile in rw mode does not truncate, so without this delete a longer old file
    // would keep stray bytes past the new end.
    if (file.exists()) {
      file.delete();
    }
    outFile = new RandomAccessFile(outFileName, "rw");

    // binary header: samples per trace followed by the sample rate
    inFile.seek(3714);
    // Sample count is read unsigned and the interval signed; both are read from the input's offset
    // 3714 onward.
    int nSamples = inFile.readUnsignedShort();
    int sampRate = inFile.readShort();
    int outSamples = nSamples;
    if (cutTime > 0) {
      // Example: cutTime 1000 ms with an interval of 2000 gives 1000 * 1000 / 2000 = 500 samples.
      // An interval of 0 with a nonzero cut time throws ArithmeticException, which MegerTask
      // reports.
      outSamples = cutTime * 1000 / sampRate;
    }
    if (outSamples > nSamples) {
      outSamples = nSamples;
    }

    // Each trace is a 240-byte header plus 4 bytes per sample, so 1500 samples give 6240 bytes.
    int traceLen = nSamples * 4 + 240;
    int outTraceLen = outSamples * 4 + 240;

    long flen = inFile.length();
    // Integer division drops any partial trace at the end of the file, so those bytes are never
    // copied.
    int nTraces = (int) ( (flen - 3600) / traceLen);
    int extent = 3600;
    // One buffer serves both the 3600-byte file header and each full input trace, so it must fit
    // the larger of the two.
    byte[] buf = new byte[Math.max(traceLen, extent)];
    inFile.seek(0);
    inFile.read(buf, 0, extent);
    // The copied header gets the new sample count at offset 3220 before it is written, so the
    // output header matches its shortened traces.
    ByteUtil.putShort( (short) outSamples, buf, 3220);
    outFile.write(buf, 0, extent);

    // Starting at -1 makes the first trace open shot 0, unless its shot ID is itself -1.
    int lastShot = -1;
    int shotCount = -1;
    int traceCount = -1;
    int newShots = 0;
    int seqNum = 0;
    boolean outMode = false;

    inFile.seek(3600);
    int i;
    for (i = 0; i < nTraces; i++) {
      inFile.read(buf, 0, traceLen);
      int thisShot;
      // Only the low 16 bits are read in the 2-byte case, and they are sign-extended by getShort.
      if (sidOffsetByte == 4)
      	thisShot = ByteUtil.getInt(buf, sidOffset);
      else
        thisShot = ByteUtil.getShort(buf, sidOffset);
      // A new shot starts whenever the ID differs from the previous trace's ID, so an ID that
      // comes back after another shot counts as a separate shot.
      if (thisShot != lastShot) {
        traceCount = -1;
        updateStatusBar(i, nTraces);
        shotCount++;
        lastShot = thisShot;
        int rShot = shotCount - startShot;
        // Example: Start Shot 3 and step 2 give startShot 2, so shot indexes 2, 4, 6 are kept
        // (user shots 3, 5, 7) and indexes 0, 1, 3 are skipped.
        outMode = rShot >= 0 && rShot / sStep * sStep == rShot;
        if (outMode)
          newShots++;
      }
      traceCount++;
      int rTrace = traceCount - startTrace;
      // The same rule applies to traces within a kept shot: Start Trace 1 and step 3 keep traces
      // 0, 3, 6 and so on of each kept shot.
      if (outMode && rTrace / tStep * tStep == rTrace
          && rTrace >= 0) {
        seqNum++;
        // The running output count is written into both of the first two 4-byte header words, so
        // kept traces are numbered 1, 2, 3 and so on without gaps.
        ByteUtil.putInt(seqNum, buf, 0);
        ByteUtil.putInt(seqNum, buf, 4);
        ByteUtil.putShort( (short) outSamples, buf, 114);
        // Writing only outTraceLen bytes keeps the 240-byte header and the first outSamples
        // samples and drops the rest of the trace.
        outFile.write(buf, 0, outTraceLen);
      }
    }
    // Sets the progress bar back to 0 once every trace has been read.
    updateStatusBar(0, 1);
    } finally {
    if (outFile != null) {
      outFile.close();
    }
    inFile.close();
    }

  }

  /**
   * Insertion sort of the first n entries of arr into ascending order, moving each brr entry with
   * its arr partner so pairs stay matched. The strict greater-than test leaves equal keys in their
   * original order. Example: arr {3,1,2} with brr {a,b,c} becomes {1,2,3} with {b,c,a}.
   */
  private void sorting(int n, int[] arr, int[] brr) {

    int i, j;
    int a;
    int b;
    for (j = 1; j < n; j++) {
      a = arr[j];
      b = brr[j];
      for (i = j - 1; i >= 0 && arr[i] > a; i--) {
        arr[i + 1] = arr[i];
        brr[i + 1] = brr[i];
      }
      arr[i + 1] = a;
      brr[i + 1] = b;
    }

  }

  /**
   * Seeks to absolute position p and reads a big-endian value: type 0 short, 1 int, 2 float, 3
   * double, 4 unsigned short. Any other type returns 0 and still moves the file pointer to p.
   */
  private double getSegyHeadValue(long p, int type, RandomAccessFile segyFile) throws
      Exception {

    double v = 0;
    segyFile.seek(p);
    if (type == 0) {
      v = segyFile.readShort();
    }
    else if (type == 1) {
      v = segyFile.readInt();
    }
    else if (type == 2) {
      v = segyFile.readFloat();
    }
    else if (type == 3) {
      v = segyFile.readDouble();
    }
    else if (type == 4) {
      v = segyFile.readUnsignedShort();
    }
    return v;

  }

  /**
   * Uses the same trace size rule as decimateSegyFile: 240 header bytes plus 4 bytes per sample,
   * with any partial trailing trace left uncounted.
   */
  private int getTraceCount(RandomAccessFile segyFile) throws Exception {

    long length = segyFile.length();
    int nSamples = (int) getSegyHeadValue(3714, 4,
                                          segyFile) * 4;
    int nTraces = (int) ( (length - 3600) / (nSamples + 240));
    return nTraces;
  }

  /**
   * Division is done in double, so a trace index i of 250 out of n = 1000 gives 0.25 rather than
   * the 0 that integer division would give.
   */
  private void updateStatusBar(long i, long n) {

    float f = (float)((double) i/n);
    statusBar.setProgressValue(f);
  }

  /**
   * Replaces the status bar text; progress updates use the other overload.
   */
  private void updateStatusBar(String msg) {

    statusBar.setText(msg);

  }
  
}//end decimate segy dialog
