/*
 * Removes selected shots from a SEG-Y file by copying every other trace to a new file. InputPanel
 * collects the input and output names, the shot-ID byte position and width, a match mode and an ID
 * list. apply() validates these through isComplete() and starts a RunTask thread, which calls
 * removeShots() and shows either the removal counts or the error in a message box. removeShots()
 * treats consecutive traces sharing a shot ID as one shot and drops each shot whose ID or 1-based
 * ordinal is in the list expanded by getShotIDs(). It also renumbers the kept traces and drives
 * the status bar progress.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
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
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RemoveShotsDialog extends Dialog {
  
  private ActionPanel actionPanel;
  private InputPanel inputPanel;
  private StatusBar statusBar;
  private String segyFileName;
  private int sidOffset;
  private int sidOffset_byte;
  
  /**
   * sidOffset arrives as a 0-based byte index and is shown to the user 1-based; sidOffset_byte is
   * the field width, where 2 reads a short and any other value reads an int.
   */
  public RemoveShotsDialog(Frame parent, String fileName, int sidOffset, int sidOffset_byte) {
    super(parent, false);
    setTitle("Remove Shots in SEGY");
    segyFileName = fileName;
    this.sidOffset = sidOffset;
    this.sidOffset_byte = sidOffset_byte;
    init();
  }
  
  public String getIncompleteReason() {
   return inputPanel.getIncompleteReason();
  }
  
  /**
   * Each getter reads the live form fields when called; the two offset getters throw
   * NumberFormatException on non-numeric text.
   */
  public String getInputFileName() { return inputPanel.getInputFileName(); }
  public int getShotIdType() { return inputPanel.getShotIdType(); }
  public int getShotIdOffset() { return inputPanel.getShotIdOffset(); }
  public int getShotIdOffset_byte() { return inputPanel.getShotIdOffset_byte(); }
  public String getRemoveShots() { return inputPanel.getRemoveShots(); }
  public String getOutputFileName() { return inputPanel.getOutputFileName(); }
  
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    
    actionPanel = new ActionPanel();
    inputPanel = new InputPanel(getParentFrame());
    c.gridx = 0; c.gridy = 0;
    // The input panel takes all extra space and stretches both ways, while the button row and
    // status bar keep their preferred height.
    c.weightx = 1.0; c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(inputPanel, c);
    contentPane.add(inputPanel);
    
    c.gridx = 0; c.gridy = 1;
    c.weightx = 0.0; c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 10, 10, 10);
    layout.setConstraints(actionPanel, c);
    contentPane.add(actionPanel);
    
    ActionListener listener;
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) { apply(); }
    };
    actionPanel.getOkButton().addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) { cancel(); }
    };
    actionPanel.getCancelButton().addActionListener(listener);
    
    // The status bar goes in row 2, below the buttons, and removeShots writes its progress there.
    statusBar = new StatusBar();
    c.gridx = 0; c.gridy = 2;
    c.weightx = 0.0; c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 5, 10);
    layout.setConstraints(statusBar, c);
    contentPane.add(statusBar);
  }
  
  public boolean isComplete() {
    completeChecked = true;
    // Validation is done entirely by InputPanel, which shows its own error dialog on failure, so
    // apply only has to return.
    return inputPanel.isComplete();
  }
  
  private void apply() {
    JOptionPane.getFrameForComponent(this);
    if (!isComplete()) {
      return;
    }
    
    // All inputs are read here and copied into the RunTask, so later edits to the form do not
    // affect a run already started.
    String inFileName = getInputFileName();
    String outFileName = getOutputFileName();
    int sidOffset = getShotIdOffset();
    int sidOffset_byte = getShotIdOffset_byte();
    String removeShots = getRemoveShots();
    int shotIdType = getShotIdType();
    RunTask runTask =
      new RunTask(inFileName, outFileName, sidOffset, sidOffset_byte,
      removeShots, shotIdType);
    // The file work runs on its own thread so the dialog stays responsive during the copy.
    runTask.start();
  }
  
  class RunTask extends Thread {
    private String inFileName;
    private String outFileName;
    private int sidOffset;
    private int sidOffset_byte;
    private String removeIDs;
    private int type;
    
    public RunTask() {}
    
    public RunTask(String inFileName, String outFileName,
      int sidOffset, int sidOffset_byte,
      String removeIDs, int type) {
      this.inFileName = inFileName;
      this.outFileName = outFileName;
      this.sidOffset = sidOffset;
      this.sidOffset_byte = sidOffset_byte;
      this.removeIDs = removeIDs;
      this.type = type;
    }
    
    public void run() {
      int[] msgInfo = null;
      try {
        msgInfo =
          removeShots(inFileName, outFileName,
          sidOffset, sidOffset_byte,
          removeIDs, type);
      }
      catch(Exception ex) {
        // On failure msgInfo stays null, so returning here keeps the summary below from being
        // built.
        Debug.printStackTrace(ex);
        JOptionPane.showMessageDialog(getParentFrame(),
          ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // msgInfo[0] is the number of shots removed and msgInfo[1] the number of traces removed, as
      // computed at the end of removeShots.
      String msg = "Remove Shots in SEGY has been completed.\n" +
        "Removed Shot : " + msgInfo[0] + "\n" +
        "Removed Trace : " + msgInfo[1];
      JOptionPane.showMessageDialog(RemoveShotsDialog.this, msg,
        "Info", JOptionPane.INFORMATION_MESSAGE);
    }
  }
  
  private int[] removeShots(String inFileName, String outFileName,
    int sidOffset, int sidOffset_byte,
    String removeIDs, int type) throws java.lang.Exception {
    // The input is opened before the try, so if it cannot be opened no output is deleted or
    // created; after that, the finally closes both files.
    RandomAccessFile raf = new RandomAccessFile(inFileName, "r");
    RandomAccessFile outf = null;
    try {
    File file = new File(outFileName);
    // Any existing output is deleted first because opening it with "rw" would otherwise keep its
    // old bytes past the new end.
    if (file.exists()) {
      file.delete();
    }
    outf = new RandomAccessFile(outFileName, "rw");
    
    // getShotIDs throws NumberFormatException on a malformed entry, which RunTask shows as the
    // error message.
    int[] rmIDs = getShotIDs(removeIDs);
    int nIDs = rmIDs.length;
    
    long flen = raf.length();
    // Offset 3714 is 114 bytes into the first trace header, just after the 3600-byte file header;
    // its unsigned 16-bit value is taken as the sample count of every trace.
    raf.seek(3714);
    int nSamples = raf.readUnsignedShort();
    // Each trace is a 240-byte header plus 4 bytes per sample; e.g. 1000 samples give traceLen
    // 4240, and a 46000-byte file gives (46000 - 3600) / 4240 = 10 traces, with any partial
    // trailing trace dropped by the integer division.
    int traceLen = 240 + nSamples * 4;
    int nTraces = (int)((flen - 3600) / traceLen);
    
    // One buffer serves for both the file header and each trace, so it must hold the larger of the
    // two.
    byte[] buf = new byte[Math.max(3600, traceLen)];
    
    // copy file header
    raf.seek(0);
    // After this read the file pointer sits at 3600, the first trace, and the loop reads traces in
    // order from there.
    raf.read(buf, 0, 3600);
    outf.write(buf, 0, 3600);
    
    int lastShot = -1;
    int shotCount = 0;
    int seqNum = 0;
    boolean remove = false;
    int outShots = 0;
    for (int i = 0; i < nTraces; i++) {
      raf.read(buf, 0, traceLen);
      
      int thisShot;
      // sidOffset is a 0-based index into the trace buffer just read.
      if (sidOffset_byte == 2) {
        thisShot = ByteUtil.getShort(buf, sidOffset);
      }
      else {
        thisShot = ByteUtil.getInt(buf, sidOffset);
      }
      // A shot is a run of consecutive traces with the same ID, so an ID that reappears after a
      // different one counts as a new shot; lastShot starts at -1, so the first trace opens a shot
      // unless its own ID is -1.
      if (thisShot != lastShot) {
        // Progress is updated only when a new shot starts, as the fraction of traces read so far.
        statusBar.setProgressValue(i * 1.0f / nTraces);
        shotCount++;
        lastShot = thisShot;
        remove = false;
        // type 0 matches the shot's header ID and type 1 matches its 1-based position among shots;
        // e.g. the list "2" with type 1 drops the second run of traces whatever its ID.
        for (int j = 0; j < nIDs; j++) {
          if (type == 0 && thisShot == rmIDs[j]) {
            remove = true;
          }
          else if (type == 1 && shotCount == rmIDs[j]) {
            remove = true;
          }
        }
        if (!remove) {
          outShots++;
        }
      }
      if (!remove) {
        // Kept traces are renumbered 1, 2, 3… in both the first and second 4-byte words of the
        // trace header, so the numbering has no gaps where traces were dropped.
        seqNum++;
        ByteUtil.putInt(seqNum, buf, 0);
        ByteUtil.putInt(seqNum, buf, 4);
        outf.write(buf, 0, traceLen);
      }
    }
    // The kept shot count is written as a 4-byte int at offset 3260 of the copied file header,
    // replacing the value copied from the input.
    outf.seek(3260);
    outf.writeInt(outShots);
    statusBar.setProgressValue(0.0f);
    
    int[] msg = new int[2];
    // e.g. 10 traces in 5 shots of 2 traces each, with one shot removed, give {1, 2}.
    msg[0] = shotCount - outShots;
    msg[1] = nTraces - seqNum;
    
    return msg;
    }
    finally {
      // The nested finally closes the output even when closing the input throws.
      try {
        raf.close();
      }
      finally {
        if (outf != null) {
          outf.close();
        }
      }
    }
  }
  
  class ActionPanel extends JPanel {
    private JButton okButton;
    private JButton cancelButton;
    
    public ActionPanel() {
      init();
    }
    
    private void init() {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      
      okButton = new JButton("Apply");
      c.gridx = 0; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(okButton, c);
      add(okButton);
      
      cancelButton = new JButton("Close");
      c.gridx = 1; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(cancelButton, c);
      add(cancelButton);
    }
    
    public JButton getCancelButton() { return cancelButton; }
    public JButton getOkButton() { return okButton; }
  }
  
  class InputPanel extends FormPanel {
    private Frame parentFrame;
    public FilePanel inputFileField;
    public FilePanel outputFileField;
    private Field shotIdOffsetFiled1;
    private Field shotIdOffsetFiled2;
    private Field removeIDsField;
    private JRadioButton sidBtn;
    private JRadioButton sseqBtn;
    
    public InputPanel(Frame parentFrame) {
      this.parentFrame = parentFrame;
      init();
    }
    
    public String getInputFileName() { return inputFileField.getFileName(); }
    public String getOutputFileName() { return outputFileField.getFileName(); }
    
    /**
     * Any state where sidBtn is not selected means sequence-number mode (1); sidBtn starts
     * selected, so the default is ID mode (0).
     */
    public int getShotIdType() {
      if (sidBtn.isSelected()) {
        return 0;
      }
      else {
        return 1;
      }
    }
    
    public int getShotIdOffset() {
      // The field holds a 1-based byte position, and subtracting 1 gives the 0-based buffer index
      // that removeShots uses; e.g. 9 becomes 8.
      return Integer.parseInt(shotIdOffsetFiled1.getText()) - 1;
    }
    
    public int getShotIdOffset_byte() {
      return Integer.parseInt(shotIdOffsetFiled2.getText());
    }
    
    public String getRemoveShots() {
      return removeIDsField.getText();
    }
    
    private void init() {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      
      int row = 0;
      inputFileField = new FilePanel("Input SEGY File Name",
        "Input SEGY File Name", FilePanel.LOAD, true, "*.sgy");
      inputFileField.setColumns(30);
      if (segyFileName != null) {
        inputFileField.setFileName(segyFileName);
      }
      c.gridx = 0; c.gridy = row++;
      c.weightx = 1.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(inputFileField, c);
      add(inputFileField);
      
      shotIdOffsetFiled1 = new Field("Shot ID Offset", null,
        0, 0, 85);
      // The stored 0-based offset is shown 1-based, the inverse of getShotIdOffset.
      shotIdOffsetFiled1.setText("" + (1 + sidOffset));
      shotIdOffsetFiled1.setColumns(5);
      c.gridx = 0; c.gridy = row;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 10, 0, 5);
      layout.setConstraints(shotIdOffsetFiled1, c);
      add(shotIdOffsetFiled1);
      
      shotIdOffsetFiled2 = new Field("   Byte", "4");
      shotIdOffsetFiled2.setText("" + (sidOffset_byte));
      shotIdOffsetFiled2.setColumns(3);
      c.gridx = 0; c.gridy = row++;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 150, 0, 0);
      layout.setConstraints(shotIdOffsetFiled2, c);
      add(shotIdOffsetFiled2);
      
      sidBtn = new JRadioButton("Input Shot IDs");
      // Both radio buttons share row and column 0 and are set apart only by their left insets, as
      // are the offset and byte fields above them.
      c.gridy = row; c.insets = new Insets(2, 6, 0, 0);
      layout.setConstraints(sidBtn, c);
      add(sidBtn);
      sseqBtn = new JRadioButton("Input Shot Seq No");
      c.gridy = row++; c.insets = new Insets(2, 130, 0, 0);
      layout.setConstraints(sseqBtn, c);
      add(sseqBtn);
      // The ButtonGroup makes the two match modes mutually exclusive.
      ButtonGroup bg = new ButtonGroup();
      bg.add(sidBtn);
      bg.add(sseqBtn);
      sidBtn.setSelected(true);
      
      JLabel lbl = new JLabel("(List Shot IDs / Seq No, for example: 10,20,30,55-78)");
      c.gridx = 0; c.gridy = row++;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 10, 5, 10);
      layout.setConstraints(lbl, c);
      add(lbl);
      
      removeIDsField = new Field("Shots To Be Removed :", null,
        0, 0, 140);
      removeIDsField.setColumns(8);
      c.gridx = 0; c.gridy = row++;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(removeIDsField, c);
      add(removeIDsField);
      
      outputFileField = new FilePanel("Output SEGY File",
        "Output SEGY File", FilePanel.SAVE, true, "*.sgy");
      outputFileField.setColumns(30);
      c.gridx = 0; c.gridy = row++;
      c.weightx = 1.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(outputFileField, c);
      add(outputFileField);
    }
    
    public boolean isComplete() {
      completeChecked = true;
      incompleteReason = "Panel is complete";
      
      // The checks run in order and stop at the first failure, each showing its own error dialog.
      if (!inputFileField.isComplete()) {
        String msg = "Input SEGY file must be specified.\n";
        JOptionPane.showMessageDialog(this, msg,
          "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (!outputFileField.isComplete()) {
        String msg = "Output file must be specified.\n";
        JOptionPane.showMessageDialog(this, msg,
          "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      String inFileName = inputFileField.getFileName();
      String outFileName = outputFileField.getFileName();
      // Names are compared ignoring case, so e.g. a.sgy and A.SGY count as the same file.
      if (inFileName.equalsIgnoreCase(outFileName)) {
        String msg = "The input and output file names are same.";
        JOptionPane.showMessageDialog(this, msg,
          "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      String shots = getRemoveShots();
      // Only an empty list is rejected here; its content is parsed later by getShotIDs.
      if (shots == null || shots.length() == 0) {
        String msg = "Shots To Be Bemoved must be specified.\n";
        JOptionPane.showMessageDialog(this, msg,
          "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      return true;
    }
  }
  
  // e.g. 10,20,30-56,80-92
  private int[] getShotIDs(String idString) {
    // Splitting on commas skips empty entries, so "10,,20" gives two tokens.
    StringTokenizer stk = new StringTokenizer(idString, ",");
    int n = stk.countTokens();
    ArrayList tokens = new ArrayList();
    for (int i = 0; i < n; i++) {
      String str = stk.nextToken();
      tokens.add(str);
    }
    ArrayList expanded = new ArrayList();
    n = tokens.size();
    for (int i = 0; i < n; i++) {
      String str = (String)tokens.get(i);
      // A dash counts as a range only after the first character, so "-5" is treated as a single
      // negative ID; "30-33" expands to 30, 31, 32, 33, and a reversed range like "33-30" adds
      // nothing.
      if (str.indexOf("-") > 0) {
        StringTokenizer stk2 = new StringTokenizer(str, "-");
        int start = Integer.parseInt(stk2.nextToken().trim());
        int end = Integer.parseInt(stk2.nextToken().trim());
        for (int j = start; j <= end; j++) {
          expanded.add("" + j);
        }
      }
      else {
        expanded.add(str);
      }
    }
    n = expanded.size();
    int[] rmIDs = new int[n];
    for (int i = 0; i < n; i++) {
      // Plain entries are trimmed only here, so " 10" parses; any non-numeric entry throws
      // NumberFormatException, and duplicates are kept, which does not change the membership test
      // in removeShots.
      String str = ((String)expanded.get(i)).trim();
      rmIDs[i] = Integer.parseInt(str);
    }
    return rmIDs;
  }
}
