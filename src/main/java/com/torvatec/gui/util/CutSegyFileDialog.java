/*
 * A Swing dialog that copies a selected subset of traces from one SEGY file into a new file. The
 * selection is by trace number, shot number, offset or X position, chosen once through `flag`.
 * Apply runs `isComplete` to read and check the form, then takes one of two paths. Trace and shot
 * selections become a 1-based trace range handed to a `SegyFileEditor`; shot numbers are first
 * turned into trace positions by `getIndexOfShot`. Offset and X selections run on a
 * `SegyByOffsetTask` thread, which streams the input trace by trace through the shared `data`
 * buffer and then patches counts into the output's file header.
 */
package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.ProgressListener;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGYHeaderMapDialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CutSegyFileDialog  extends JDialog 
implements SegyFileEditor.Listener, SEGYHeaderMapDialog.Listener
{
  /**
   * Set only by the first constructor. When it is non-null the dialog has no status bar, and
   * `doJobs` does not register this dialog as the editor's listener.
   */
  private ProgressListener view = null;
  private Frame parent;
  
  public InputPanel input;
  private ActionPanel action;
  
  private JRadioButton segyMapBtn;
  
  public JButton okButton, cancelButton;
  
  /**
   * Filled in by `isComplete` on each Apply and read by the copy and scan methods, so they must
   * run after it.
   */
  private String inFileName;
  private String outFileName;
  /**
   * Holds 1-based trace numbers for trace mode and shot numbers for shot mode. In shot mode `ok`
   * overwrites them with trace positions. In offset and X modes they are the lower and upper
   * limits. A blank or non-integer entry, such as "12.5", fails to parse, and `isComplete` then
   * makes that bound open.
   */
  private int startTrace, endTrace;
  
  /**
   * Describes where the source ID, the coordinates and their scaler sit in each trace header, and
   * how wide each field is. It stays null until the user picks a map, and `ok` then falls back to
   * a new default `SEGYHeaderMap`.
   */
  private SEGYHeaderMap segyMap;

  /**
   * Allocated only on the offset and X path, and used only by `saveSegyData`.
   */
  private byte[] data;
  private StatusBar statusBar = null;
  
  // 1 = by trace, 2 = by shot, 3 = by offset, 4 = by X
  private int flag = 1;
  
  /**
   * Trace-number mode without a status bar; progress goes to the supplied listener instead.
   */
  public CutSegyFileDialog(
    ProgressListener view, Frame parent
    )
  {
    super(parent, false);
    
    this.view = view;
    this.parent = parent;
    
    flag = 1;
    
    init(false);
  }
  
  /**
   * Builds a dialog for the given mode with a status bar, and pre-fills the input file when
   * `segyName` is non-null. `flag` is assigned before `init` because both the title and the form
   * layout branch on it.
   */
  public CutSegyFileDialog(
    Frame parent, String segyName, int flag
    )
  {
    super(parent, false);
    
    this.parent = parent;
    
    this.flag = flag;
    
    init(true);
    
    if(segyName != null){
      input.inFile.setFileName(segyName);
    }
  }
  
  /**
   * Stacks the form in row 0, the optional header-map button in row 1, Apply/Close in row 2 and
   * the optional status bar in row 3.
   */
  private void init(boolean hasStatusBar)
  {
    if(flag == 1){
      setTitle("Select SEGY by Trace");
    }else if(flag == 2){
      setTitle("Select SEGY by Shot");
    }else if(flag == 3){
      setTitle("Select SEGY by Offset");
    }else if(flag == 4){
      setTitle("Select SEGY by X");
    }
    
    Container contentPane = getContentPane();
    
    GridBagLayout contentLayout = new GridBagLayout();
    
    GridBagConstraints c = new GridBagConstraints();
    
    contentPane.setLayout(contentLayout);
      
    input = new InputPanel(this);
    
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    
    contentLayout.setConstraints(input, c);
    contentPane.add(input);
    
    // Only the shot, offset and X modes need a header map. Trace mode never shows this button and
    // always runs with the default map.
    if(
      flag == 2 
      || flag == 3 
      || flag == 4 
      )
    {
      segyMapBtn = new JRadioButton("SEGY Header");
      
      c.gridx = 0;
      c.gridy = 1;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 0, 0);
      
      contentLayout.setConstraints(segyMapBtn, c);
      contentPane.add(segyMapBtn);
      
      ActionListener l;
      l = new ActionListener(){
        public void actionPerformed(ActionEvent e)
        {
          getSegyMap();
        }
      };
      segyMapBtn.addActionListener(l);
    }
    
    action = new ActionPanel();
    
    okButton = action.getOkButton();
    cancelButton = action.getCancelButton();
    
    ActionListener l;
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        ok();
      }
    };
    okButton.addActionListener(l);
    
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    };
    cancelButton.addActionListener(l);
    
    c.gridx = 0;
    c.gridy = 2;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(10, 10, 10, 10);
    
    contentLayout.setConstraints(action, c);
    contentPane.add(action);
    
    // status bar
    if(hasStatusBar){
      statusBar = new StatusBar();
      
      c.gridx = 0;
      c.gridy = 3;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      
      contentLayout.setConstraints(statusBar, c);
      contentPane.add(statusBar);
    }
  }
  
  /**
   * These read the widgets at the moment of the call, so each Apply sees the current form
   * contents.
   */
  public String getInFileName() { return input.getInFile(); }
  public String getOutFileName() { return input.getOutFile(); }
  public String getStartTrace() { return input.getStartTrace(); }
  public String getEndTrace() { return input.getEndTrace(); }
  public boolean isRelativeOffset() { return input.isRelativeOffset(); }
  public boolean isOffsetByR() { return input.isOffsetByR(); }
  
  /**
   * Clicking Apply does not close the dialog, so the user can run several cuts in a row. An
   * existing output file is deleted first, because the offset path writes through a
   * RandomAccessFile, which would otherwise leave the old file's tail in place.
   */
  public void ok()
  {
    if(!isComplete()){
      return;
    }
    
    if(segyMap == null){
      segyMap = new SEGYHeaderMap();
    }
    
    File file = new File(outFileName);
    if(file.exists()) file.delete();
    
    if(flag == 1){
      doJobs(segyMap.sourceID);
    }else if(flag == 2){
      // Shot 1 already begins at trace 1, so only later shots need a scan. Example: shots
      // A,A,A,B,... with a start of 2 give trace 4, the first trace of shot B.
      if(startTrace > 1){
        startTrace = getIndexOfShot(startTrace, 1);
      }
      // Mode 2 returns the last trace of the end shot. With the same file and an end of 1, the
      // result is 3. An end beyond the last shot gives the total trace count.
      if(endTrace >= 1){
        endTrace = getIndexOfShot(endTrace, 2);
      }
      
      doJobs(segyMap.sourceID);
    }else if(
      flag == 3 
      || flag == 4 
      )
    {
      // Reusable buffer for one trace or for the 3600-byte file header. A trace of 240 + 4*n bytes
      // fits for any n up to 65535 samples, the largest sample count.
      data = new byte[240 + 65535*4];
      
      // The scan runs on its own thread so a long copy does not block the dialog; any failure
      // surfaces through the task's message box.
      SegyByOffsetTask task = new SegyByOffsetTask();
      task.start();
    }
  }
  
  /**
   * Hides the dialog and releases its native resources; a running task thread is not stopped.
   */
  public void cancel()
  {
    setVisible(false);
    dispose();
  }
  
  /**
   * Validates the form and, as a side effect, stores the file names and both numeric bounds in
   * fields for `ok` and the copy methods. An error dialog is shown for each rejected case, and the
   * method returns false.
   */
  public boolean isComplete()
  {
    inFileName = getInFileName();
    outFileName = getOutFileName();
    
    if( inFileName == null || outFileName == null ){
      String msg = "The file name is incomplete.";
      
      JOptionPane.showMessageDialog(this,
        msg, "Error",  
        JOptionPane.ERROR_MESSAGE);
      
      return false;
    }else if( inFileName.equalsIgnoreCase(outFileName) ){
      String msg = "The input and output file names are same.";
      
      JOptionPane.showMessageDialog(this,
        msg, "Error",  
        JOptionPane.ERROR_MESSAGE);
      
      return false;
    }
    
    try{
      String s = getStartTrace();
      startTrace = Integer.parseInt(s);
    }catch( Exception e ){
      startTrace = Integer.MIN_VALUE;
    }
    
    // In trace and shot modes a missing or non-positive start means "from the first". In offset
    // and X modes the start may be negative, or `Integer.MIN_VALUE` when it is left blank.
    if( flag <= 2 ){
      if(startTrace < 1) startTrace = 1;
    }
    
    try{
      String s = getEndTrace();
      endTrace = Integer.parseInt(s);
    }catch( Exception e ){
      endTrace = Integer.MAX_VALUE;
    }
    
    // A positive end is required in trace and shot modes and for absolute offsets. Signed offsets
    // and X limits may legitimately be negative, so `msg` stays null and the check passes.
    if(endTrace <= 0){
      String msg = null;
      
      if(flag == 1){
        msg = "End trace must be a positive number!";
      }else if(flag == 2){
        msg = "End shot must be a positive number!";
      }else if(flag == 3 && !isRelativeOffset()){
        msg = "Max offset must be a positive number!";
      }
      
      if(msg != null){
        JOptionPane.showMessageDialog(this,
          msg, "Error",  
          JOptionPane.ERROR_MESSAGE);
      
        return false;
      }
    }

    // Example: in offset mode a Min of 500 and a Max of 100 are rejected here, while a blank Max
    // (`Integer.MAX_VALUE`) never trips this check.
    if(endTrace < startTrace){
      String msg = "The Max is less than Min in the specified selection range!";
      
      JOptionPane.showMessageDialog(this,
        msg, "Error",  
        JOptionPane.ERROR_MESSAGE);
      
      return false;
    }
    
    return true;
  }
  
  /**
   * Passes the map's source-ID header position along with the validated range. The dialog listens
   * for progress only when it owns a status bar and no external view was given.
   */
  private void doJobs(int sourceId)
  {
    SegyFileEditor editor = 
      new SegyFileEditor(
          view, inFileName, outFileName, startTrace, endTrace, sourceId );
    
    if(view == null && statusBar != null){
      editor.addListener(this);
    }
    
    editor.start();
  }
  
  /**
   * Keeps the radio button selected and opens the header-map picker. Modes 3 and 4 share picker
   * type 2, and mode 2 uses type 1. The picker reports back through `setSEGYMap`.
   */
  private void getSegyMap()
  {
    segyMapBtn.setSelected(true);
    
    int m = flag;
    if(m == 4) m = 3;
    
    SEGYHeaderMapDialog d = 
        new SEGYHeaderMapDialog(parent, m-1);
    d.AddDocListener(this);
    d.pack();
    
    WindowUtil.showCentered(d);
  }

  /**
   * No action is needed; only the map object delivered to `setSEGYMap` is used.
   */
  public void setSEGYMapFileName(String name)
  {
    
  }
  
  /**
   * 一旦选择了SEGY文件的头段图，该函数就会被调用
   */
  public void setSEGYMap(SEGYHeaderMap segyMap)
  {
    this.segyMap = segyMap;
  }
  
  /**
   * Cancelling the picker keeps any map chosen earlier, or leaves null so that `ok` uses the
   * default.
   */
  public void cancelSEGYMap()
  {
    
  }
  
  /**
   * Holds the input and output file pickers, the range fields and two pairs of radio buttons. The
   * labels and layout change with the enclosing dialog's `flag`.
   */
  class InputPanel extends JPanel {
    private JDialog dialog;
    
    FilePanel inFile;
    FilePanel outFile;
    Field start, end;
    JRadioButton absBtn, relaBtn;
    JRadioButton byRBtn, byXBtn;
    
    public InputPanel(JDialog dialog)
    {
      this.dialog = dialog;
      
      init();
    }
    
    private void init()
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      
      int row = 0;
      
      inFile = new FilePanel("Input SEGY File", "Input SEGY File", FilePanel.LOAD, true, "*.sgy");
      inFile.setColumns(30);
      
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      
      layout.setConstraints(inFile, c);
      add(inFile);
      
      outFile = new FilePanel("Output New SEGY File", "Output New SEGY File", FilePanel.SAVE, true, "*.sgy");
      outFile.setColumns(30);
      
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      
      layout.setConstraints(outFile, c);
      add(outFile);
      
      // Only one of these branches runs, picked by `flag`.
      if(flag == 1){
        start = 
          new Field("Start Trace Sequence Number *", "", 
              0,
              155
              );
      }else if(flag == 2){
        start = 
          new Field("Start Shot Sequence Number *", "", 
              0,
              155
              );
      }else if(flag == 3){
        start = 
          new Field("Min Offset *", "");
      }else if(flag == 4){
        start = 
          new Field("X Min *", "");
      }
      
      start.setColumns(8);
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 0, 0, 0);
      
      layout.setConstraints(start, c);
      add(start);
      
      if(flag == 1){
        end = 
          new Field("End Trace Sequence Number *", "", 
              0,
              155
              );
      }else if(flag == 2){
        end = 
          new Field("End Shot Sequence Number *", "", 
              0,
              155
              );
      }else if(flag == 3){
        end = 
          new Field(" Max Offset *", "");
      }else if(flag == 4){
        end = 
          new Field("X Max *", "");
      }
      
      end.setColumns(8);
      
      // Trace and shot modes stack End below Start. Offset and X modes put End on the same row as
      // Start, shifted 180 pixels to the right.
      if(flag != 3 && flag != 4){
        row++;
      }
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      
      if(flag == 3 || flag == 4){
        c.insets = new Insets(10, 180, 0, 0);
      }else{
        c.insets = new Insets(10, 0, 0, 0);
      }
      
      layout.setConstraints(end, c);
      add(end);
      
      byRBtn = new JRadioButton("Offset by r (sign by x)");
      
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 20, 0, 0);
      
      layout.setConstraints(byRBtn, c);
      // All four radio buttons are always created and grouped, but they are shown only in offset
      // mode. In every other mode the getters below return the defaults: r-based and signed.
      if(flag == 3) add(byRBtn);
      
      byXBtn = new JRadioButton("Offset by x (sign by x)");
      
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 180, 0, 0);
      
      layout.setConstraints(byXBtn, c);
      if(flag == 3) add(byXBtn);
      
      // The two button groups make r/x and signed/absolute independent either-or choices.
      ButtonGroup bg = new ButtonGroup();
      bg.add(byRBtn);
      bg.add(byXBtn);
      byRBtn.setSelected(true);
      
      relaBtn = new JRadioButton("+/- Offset");
      
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 20, 0, 0);
      
      layout.setConstraints(relaBtn, c);
      if(flag == 3) add(relaBtn);
      
      absBtn = new JRadioButton("Absolute Offset");
      
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 180, 0, 0);
      
      layout.setConstraints(absBtn, c);
      if(flag == 3) add(absBtn);
      
      bg = new ButtonGroup();
      bg.add(absBtn);
      bg.add(relaBtn);
      relaBtn.setSelected(true);
    }
    
    public String getInFile()
    {
      return inFile.getFileName();
    }
    
    public String getOutFile()
    {
      return outFile.getFileName();
    }
    
    public String getStartTrace()
    {
      return start.getText();
    }
    
    public String getEndTrace()
    {
      return end.getText();
    }
    
    public boolean isRelativeOffset()
    {
      return relaBtn.isSelected();
    }
    
    public boolean isOffsetByR()
    {
      return byRBtn.isSelected();
    }
  } // end of InputPanel
  
  /**
   * Holds the Apply and Close buttons; the enclosing dialog wires their actions.
   */
  class ActionPanel extends JPanel
  {
    private JButton cancelButton, okButton; 
    
    public ActionPanel()
    {
      init();
    }
    
    private void init()
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      
      okButton = new JButton("Apply");
      int col = 0;
      c.gridx = col++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      
      layout.setConstraints(okButton, c);
      add(okButton);
      
      cancelButton = new JButton("Close");
      c.gridx = col++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 10, 0, 0);
      
      layout.setConstraints(cancelButton, c);
      add(cancelButton);
    }
    
    public JButton getCancelButton(){ return cancelButton; }
    public JButton getOkButton(){ return okButton; }
  } // end of ActionPanel
  
  /**
   * Also called directly by the offset copy and the shot scan, so it is a no-op in the first
   * constructor's dialog, which has no status bar.
   */
  public void statusUpdate(float progress) {
    if(statusBar != null) statusBar.setProgressValue(progress);
  }
  
  public void statusUpdateDown() {
    JOptionPane.showMessageDialog(this, 
      "Save SEGY File Finished", "Info",  
      JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * If the copy throws, `countShots` is skipped and the exception message is shown instead.
   */
  class SegyByOffsetTask extends Thread 
  {
    public void run()
    {
      try{
        saveSegyByOffset();
        // The shot count is taken from the finished output file, so it reflects only the traces
        // that were kept.
        countShots(outFileName, segyMap.sourceID);
      }catch(Exception ex){
        JOptionPane.showMessageDialog(CutSegyFileDialog.this, ex.getMessage());
      }
    }
  }
  
  /**
   * Counts shots as runs of equal source ID in consecutive traces, so a shot split into two
   * separate runs counts twice. The ID is read as a 4-byte int at sidOffset within each trace
   * header, and samples are 2 bytes for format code 3 and 4 bytes otherwise.
   */
  private void countShots(String outFileName, int sidOffset) throws Exception
  {
    // Opened read-write because the count is patched into the file header in place.
    RandomAccessFile raf = new RandomAccessFile(outFileName, "rw");
    try{
    long length = raf.length();
    
    // A file shorter than 3600 header bytes plus one 240-byte trace header holds no complete
    // trace; this also covers the empty output left by an empty input.
    if(length < 3840) return;
    
    // The sample count is taken from the first trace header (3600 + 114) rather than from the
    // binary header.
    raf.seek(3714);
    int nSamples = raf.readUnsignedShort(); // number of samples
    
    raf.seek(3224);
    int dx = (raf.readShort() == 3) ? 2 : 4;
    final int traceLen = 240 + nSamples*dx;
    // Integer division drops a partial trailing trace.
    int nTraces = (int)((length - 3600)/traceLen);
    int lastShot = -1, shotCount = 0;
    
    for(int i = 0; i < nTraces; i++){
      // The multiplication is done in long so that positions beyond 2 GB do not overflow.
      long pos = 3600 + i*(long)traceLen + sidOffset;
      raf.seek(pos);
      int thisShot = raf.readInt();
      if(thisShot != lastShot){
        shotCount++;
        lastShot = thisShot;
      }
    }
    
    raf.seek(3260); // write number of shots
    raf.writeInt(shotCount);
    
    }finally{
    raf.close(); // close output SEGY file
    }
  }
  
  /**
   * Copies the 3600-byte file header unchanged, then walks every input trace and appends the kept
   * ones with renumbered sequence words. Finally it writes the kept-trace count and the signed
   * offset extremes into the output header. Header reads move only the input file pointer, so the
   * output is written strictly in order.
   */
  private void saveSegyByOffset()
  {
    float minOffset = startTrace;
    float maxOffset = endTrace;
    boolean isRelative = isRelativeOffset();
    boolean isOffsetByR = isOffsetByR();
    
    RandomAccessFile inSegyFile = null;
    RandomAccessFile outSegyFile = null;
    try{
      inSegyFile = new RandomAccessFile(inFileName, "r");
      outSegyFile = new RandomAccessFile(outFileName, "rw");
      
      // With no traces the method returns after creating an empty output file.
      int traceCount = getTraceCount(inSegyFile);
      if(traceCount == 0) return;
      
      int tssn = 0, newtssn = 0;
      long traceStart, traceEnd;
      traceStart = 0;
      traceEnd = 3600;
      saveSegyData(inSegyFile, outSegyFile, traceStart, traceEnd);
      
      float locScaler = 0;
      float shotX = 0, shotY = 0;
      float receiverX = 0, receiverY = 0;
      int dataFormat = (int)getSegyHeadShort(3224, inSegyFile);
      int nSamples = getSegyHeadUnsignedShort(3714, inSegyFile);
      
      int dx = 4;
      if(dataFormat == 3) dx = 2;
      
      // From here on `nSamples` holds the byte length of a whole trace, not a sample count.
      nSamples = 240 + nSamples*dx;
      
      int nskip = traceCount/100 + 1, iskip = nskip;
      // Track the most negative and most positive receiver-minus-source X among kept traces. They
      // are only updated in offset range mode.
      float negOffset = 1.0e20f, posOffset = -1.0e20f;
      float minValue = 1.0e20f;
      long startPos = 0, endPos = 0;
      // Any real source ID is assumed to differ from this start value, so the first trace opens a
      // new shot.
      int prevSID = -1000000;
      
      while( tssn < traceCount ){
        if(iskip == nskip){
          statusUpdate((1.0f + tssn)/traceCount);
        }
        
        traceStart = traceEnd;
        traceEnd = traceStart + nSamples;
        
        // Size code 2 reads a short, 4 an int and 5 a float. Any other code leaves the value from
        // the previous trace in place.
        if(segyMap.coordinateScaler_byte == 2){
          locScaler = getSegyHeadShort(traceStart + segyMap.coordinateScaler, inSegyFile);
        }else if(segyMap.coordinateScaler_byte == 4){
          locScaler = getSegyHeadInt(traceStart + segyMap.coordinateScaler, inSegyFile);
        }else if(segyMap.coordinateScaler_byte == 5){
          locScaler = getSegyHeadFloat(traceStart + segyMap.coordinateScaler, inSegyFile);
        }
        
        // A scaler of 0 means 1, and a negative scaler divides. Example: -100 becomes 0.01, so a
        // stored 12345 becomes 123.45, while +10 multiplies it to 123450.
        if(locScaler == 0.0f) locScaler = 1.0f;
        if(locScaler < 0.0f){
          locScaler = -1.0f/locScaler;
        }
        
        if(segyMap.sourceX_Coordinate_byte == 2){
          shotX = locScaler*getSegyHeadShort(traceStart + segyMap.sourceX_Coordinate, inSegyFile);
        }else if(segyMap.sourceX_Coordinate_byte == 4){
          shotX = locScaler*getSegyHeadInt(traceStart + segyMap.sourceX_Coordinate, inSegyFile);
        }else if(segyMap.sourceX_Coordinate_byte == 5){
          shotX = locScaler*getSegyHeadFloat(traceStart + segyMap.sourceX_Coordinate, inSegyFile);
        }

        if(segyMap.sourceY_Coordinate_byte == 2){
          shotY = locScaler*getSegyHeadShort(traceStart + segyMap.sourceY_Coordinate, inSegyFile);
        }else if(segyMap.sourceY_Coordinate_byte == 4){
          shotY = locScaler*getSegyHeadInt(traceStart + segyMap.sourceY_Coordinate, inSegyFile);
        }else if(segyMap.sourceY_Coordinate_byte == 5){
          shotY = locScaler*getSegyHeadFloat(traceStart + segyMap.sourceY_Coordinate, inSegyFile);
        }
        
        if(segyMap.receiverX_Coordinate_byte == 2){
          receiverX = locScaler*getSegyHeadShort(traceStart + segyMap.receiverX_Coordinate, inSegyFile);
        }else if(segyMap.receiverX_Coordinate_byte == 4){
          receiverX = locScaler*getSegyHeadInt(traceStart + segyMap.receiverX_Coordinate, inSegyFile);
        }else if(segyMap.receiverX_Coordinate_byte == 5){
          receiverX = locScaler*getSegyHeadFloat(traceStart + segyMap.receiverX_Coordinate, inSegyFile);
        }
        
        if(segyMap.receiverY_Coordinate_byte == 2){
          receiverY = locScaler*getSegyHeadShort(traceStart + segyMap.receiverY_Coordinate, inSegyFile);
        }else if(segyMap.receiverY_Coordinate_byte == 4){
          receiverY = locScaler*getSegyHeadInt(traceStart + segyMap.receiverY_Coordinate, inSegyFile);
        }else if(segyMap.receiverY_Coordinate_byte == 5){
          receiverY = locScaler*getSegyHeadFloat(traceStart + segyMap.receiverY_Coordinate, inSegyFile);
        }
        
        if(flag == 3){
          float d;
          
          // Example: a shot at (0,0) and a receiver at (-300,400) give d = 500 by r, or 300 by x.
          // In signed mode the receiver's smaller X flips these to -500 or -300.
          if(isOffsetByR){
            d = (float)Math.sqrt(
              (shotX - receiverX)*(shotX - receiverX)
              + (shotY - receiverY)*(shotY - receiverY)
            );
          }else{
            d = Math.abs(receiverX - shotX);
          }
          
          if(isRelative){
            if(receiverX < shotX) d = -d;
          }
          
          // Equal Min and Max switch to nearest-trace mode, which keeps, per run of equal source
          // ID, the one trace whose offset is closest to Min. The source ID is read as a 4-byte
          // int here, whatever size the map gives.
          if(Math.abs(minOffset - maxOffset) < 0.001f){
            int thisSID = getSegyHeadInt(traceStart + segyMap.sourceID, inSegyFile);
            // A new shot flushes the best trace of the previous run before the search is reset. At
            // tssn 0 there is nothing to flush yet.
            if(thisSID != prevSID){
              prevSID = thisSID;
              if(tssn > 0){
                newtssn++;
                saveSegyData(inSegyFile, outSegyFile, startPos, endPos, newtssn);
              }
              minValue = 1.0e20f;
            }
            if(Math.abs(d-minOffset) < minValue){
              minValue = Math.abs(d-minOffset);
              startPos = traceStart;
              endPos = traceEnd;
            }
            // The last trace has no following shot change, so its run is flushed here.
            if(tssn == traceCount - 1){
              newtssn++;
              saveSegyData(inSegyFile, outSegyFile, startPos, endPos, newtssn);
            }
          }else{
            // Range mode: the bounds are inclusive. Each kept trace is written immediately with
            // the next output sequence number.
            if(minOffset <= d && d <= maxOffset){
              if(negOffset > receiverX - shotX) negOffset = receiverX - shotX;
              if(posOffset < receiverX - shotX) posOffset = receiverX - shotX;
              
              newtssn++;
              saveSegyData(inSegyFile, outSegyFile, traceStart, traceEnd, newtssn);
            }
          }
        }else if(flag == 4){
          // X mode keeps a trace only when both the source X and the receiver X fall within the
          // limits.
          if(minOffset <= shotX && shotX <= maxOffset
             && minOffset <= receiverX && receiverX <= maxOffset)
          {
            newtssn++;
            saveSegyData(inSegyFile, outSegyFile, traceStart, traceEnd, newtssn);
          }
        }
        
        tssn++;
      }
      
      /*write trace numbers*/
      outSegyFile.seek(3212);
      // The count is written as a 16-bit value, so more than 32767 kept traces do not fit.
      outSegyFile.writeShort(newtssn);
      
      // The extremes are stored as two consecutive ints in tenths. Example: -512.34 becomes -5123.
      outSegyFile.seek(3276);
      outSegyFile.writeInt(Math.round(negOffset*10.0f));
      outSegyFile.writeInt(Math.round(posOffset*10.0f));
      
      inSegyFile.close();
      outSegyFile.close();
      
      if(newtssn == 0){
        JOptionPane.showMessageDialog(this, 
          "Warning: no trace found in the \n specified selection range!", "Info",  
          JOptionPane.INFORMATION_MESSAGE);
      }else{
        JOptionPane.showMessageDialog(this, 
          "Finished: " + newtssn + " traces selected.", "Info",  
          JOptionPane.INFORMATION_MESSAGE);
      }
      
      statusUpdate(0.0f);
  
    }catch( Exception ex){
      // The exception is rethrown as a RuntimeException so that `SegyByOffsetTask` shows its
      // message. The finally block still closes both files.
      Debug.printStackTrace(ex);
      throw new RuntimeException(ex);
    }finally{
      try{ if(inSegyFile != null) inSegyFile.close(); }catch(Exception e){}
      try{ if(outSegyFile != null) outSegyFile.close(); }catch(Exception e){}
    }
    
  }
  
  /**
   * Scans source IDs in order and counts a new shot each time the ID changes. Mode 1 returns the
   * 1-based position of the first trace of shot `ishot`. Mode 2 returns the position of its last
   * trace, or the total trace count if that shot is never left. Any I/O error is swallowed, and
   * the count reached so far is returned.
   */
  private int getIndexOfShot(int ishot, int first1_last2)
  {
    int tssn = 0;
    RandomAccessFile inSegyFile = null;
    
    try{
      inSegyFile = new RandomAccessFile(inFileName, "r");
      
      int traceCount = getTraceCount(inSegyFile);
      if(traceCount == 0){ return 0; }
      
      int seqShot = 1;
      long traceStart = 3600;
      
      int currentShotID = 0;
      
      // A size code other than 2 or 4 leaves every ID at 0, so the whole file counts as one shot.
      if(segyMap.sourceID_byte == 2){
        currentShotID = getSegyHeadShort(traceStart + segyMap.sourceID, inSegyFile);
      }else if(segyMap.sourceID_byte == 4){
        currentShotID = getSegyHeadInt(traceStart + segyMap.sourceID, inSegyFile);
      }
      
      int dataFormat = (int)getSegyHeadShort(3224, inSegyFile);
      
      // Reads the sample count from the first trace header's own field at offset 114.
      int nSamples = getSegyHeadUnsignedShort(traceStart + 114, inSegyFile);
      
      int dx = 4;
      if(dataFormat == 3) dx = 2;
      
      nSamples = 240 + nSamples*dx;
      
      int shotID = 0;
      boolean on = false;
      int nskip = ishot/100 + 1, iskip = nskip;
      
      while( tssn < traceCount ){
        if(iskip == nskip){
          statusUpdate((1.0f + seqShot)/ishot);
        }
        
        if(segyMap.sourceID_byte == 2){
          shotID = getSegyHeadShort(traceStart + segyMap.sourceID, inSegyFile);
        }else if(segyMap.sourceID_byte == 4){
          shotID = getSegyHeadInt(traceStart + segyMap.sourceID, inSegyFile);
        }
        
        tssn++;
        
        // `tssn` is incremented before this test, so it already holds the 1-based position of the
        // current trace.
        if(shotID != currentShotID){
          seqShot++;
          currentShotID = shotID;
        }
        
        if(first1_last2 == 1){
          if(seqShot == ishot){
            break;
          }
        }else{
          // Mode 2 sets `on` when the target shot is first reached. The next trace of a different
          // shot undoes its increment, so `tssn` lands on the target's last trace.
          if(seqShot == ishot){
            if(!on){
              on = true;
            }
          }else{
            if(on){
              tssn--;
              break;
            }
          }
        }
        
        traceStart += nSamples;
      }
      
      inSegyFile.close();
      
    }catch( Exception ex){
      
    }finally{
      try{ if(inSegyFile != null) inSegyFile.close(); }catch(Exception e){}
    }
    
    // Clears the progress bar after the scan, whether it succeeded or not.
    statusUpdate(0.0f);
    
    return tssn;
  }
  
  /**
   * Copies a byte range verbatim through `data`; used for the 3600-byte file header. The range
   * must fit in `data`.
   */
  private void saveSegyData(RandomAccessFile inSegyFile,
    RandomAccessFile outSegyFile,
    long byteStart, long byteEnd
    ) throws Exception
  {
    inSegyFile.seek(byteStart);
    
    int n0 = (int)(byteEnd - byteStart);
    inSegyFile.read(data, 0, n0);
    outSegyFile.write(data, 0, n0);
  }
  
  /**
   * Copies one trace and overwrites the first two 4-byte words of its header with `itrace`, so
   * that output traces are numbered 1, 2, 3, ... with no gaps.
   */
  private void saveSegyData(RandomAccessFile inSegyFile, 
    RandomAccessFile outSegyFile, 
    long byteStart, long byteEnd, int itrace
    ) throws Exception
  {
    inSegyFile.seek(byteStart);
    
    int n0 = (int)(byteEnd - byteStart);
    inSegyFile.read(data, 0, n0);
    putInt(itrace, data, 0); // new sequence number
    putInt(itrace, data, 4);
    outSegyFile.write(data, 0, n0);
  }

  /**
   * Assumes 2 bytes per sample for format code 3 and 4 otherwise. Example: 1000 samples and a length of
   * 3600 + 10*4240 give 10 traces.
   */
  private int getTraceCount(RandomAccessFile segyFile) throws Exception
  {
    int nTraces = 0;
    
    long length = segyFile.length();
    int dx = (getSegyHeadShort(3224, segyFile) == 3) ? 2 : 4;
    int nSamples = getSegyHeadUnsignedShort(3714, segyFile)*dx;
    nTraces = (int)((length-3600)/(nSamples + 240));
    
    return nTraces;
  }
  
  /**
   * RandomAccessFile reads big-endian, which matches SEGY byte order. Each helper seeks first, so
   * callers never depend on the file's current position.
   */
  private short getSegyHeadShort(long pos, RandomAccessFile segyFile) throws Exception
  {
    short v = -1;
    
    segyFile.seek(pos);
    v = segyFile.readShort();
    
    return v;
  }
  
  private int getSegyHeadUnsignedShort(long pos, RandomAccessFile segyFile) throws Exception
  {
    int v = -1;
    
    segyFile.seek(pos);
    v = segyFile.readUnsignedShort();
    
    return v;
  }
  
  private int getSegyHeadInt(long pos, RandomAccessFile segyFile) throws Exception
  {
    int v = -1;
    
    segyFile.seek(pos);
    v = segyFile.readInt();
    
    return v;
  }
  
  private float getSegyHeadFloat(long pos, RandomAccessFile segyFile) throws Exception
  {
    float v = -1;
    
    segyFile.seek(pos);
    v = segyFile.readFloat();
    
    return v;
  }
  
  private double getSegyHeadDouble(long pos, RandomAccessFile segyFile) throws Exception
  {
    double v = -1;
    
    segyFile.seek(pos);
    v = segyFile.readDouble();
    
    return v;
  }
  
  private int mask = 0xff;
  /**
   * Writes `num` big-endian into four bytes. Example: 258 becomes 00 00 01 02 at offset, offset+1,
   * offset+2 and offset+3.
   */
  private void putInt(int num, byte[] data, int offset)
  {
    int n = 0;
    
    n = mask & num;
    data[offset+3] = (byte)n;
    num >>= 8;
    
    n = mask & num;
    data[offset+2] = (byte)n;
    num >>= 8;
    
    n = mask & num;
    data[offset+1] = (byte)n;
    num >>= 8;
    
    n = mask & num;
    data[offset] = (byte)n;
  }
}
