/*
 * Lets the user write per-trace shot and receiver statics from a 3D statics text file into the
 * trace headers of an existing SEGY file, in place. The OK button calls apply, which runs
 * isComplete to check both file names and parse every numeric field, then starts a RunJobsTask
 * thread that calls doJobs. doJobs reads the statics file shot by shot, and for each receiver line
 * it writes the scaled shot and receiver statics into the next trace header at the user's byte
 * offsets, as 4-byte integer or float. It then steps 240 header bytes plus the sample data to
 * reach the next trace. Progress goes to an optional StatusListener, and cancel hides the dialog,
 * releases its components and disposes it.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class Statics3dToSegyHeaderDialog extends JDialog {
  /**
   * Initial path shown in the SEGY panel; doJobs reads the panel, so an edit in the dialog wins
   * over this value.
   */
  private String segyFileName;
  /**
   * May be null; every status update in doJobs is guarded.
   */
  private StatusListener listener;
  private FilePanel segyFilePanel;
  private FilePanel staticsFilePanel;
  private Field shotIdOffsetFiled1;
  private Field shotIdOffsetFiled2;
  private Field receiverIdOffsetField1;
  private Field receiverIdOffsetField2;
  private Field shotStaticsOffsetField;
  private Field receiverStaticsOffsetField;
  /**
   * Multiplier applied to every shot and receiver static before it is written; defaults to 1.
   */
  private Field staticsScalingFiled;
  /**
   * Selected means 4-byte integer output (format 0); f4Field means 4-byte float (format 1).
   */
  private JRadioButton i4Field;
  private JRadioButton f4Field;
  
  /**
   * Its OK button is disabled while a RunJobsTask is running.
   */
  ActionPanel action;

  public Statics3dToSegyHeaderDialog(Frame frame, StatusListener listener, String segyFileName)
  {
    // Non-modal, so the owner frame stays usable while the dialog is open.
    super(frame, false);
    setTitle("Import 3D Statics to SEGY Header");
    this.listener = listener;
    this.segyFileName = segyFileName;
    init();
  }
  
  private void init() {
    
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);

    int row = 0;
    
    segyFilePanel = new FilePanel("Input SEGY File", "Input SEGY File",
                                      JFileChooser.FILES_ONLY, true, "*.sgy");
    segyFilePanel.setColumns(22);
    segyFilePanel.setFileName(segyFileName);
    c.gridx = 0;  c.gridy = row++; c.weightx = 0; c.weighty = 0; 
    c.insets = new Insets(10, 10, 0, 10);
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(segyFilePanel, c);
    contentPane.add(segyFilePanel);
    
    staticsFilePanel = new FilePanel("Input 3D Statics File", "Input 3D Statics File",
        JFileChooser.FILES_ONLY, true, "*.3stsg");
    staticsFilePanel.setColumns(22);
    c.gridx = 0;  c.gridy = row++; c.weightx = 0; c.weighty = 0; 
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(staticsFilePanel, c);
    contentPane.add(staticsFilePanel);

    // Each "from"/"to" pair shares one grid cell row; the "to" field is pushed right by its
    // 260-pixel left inset.
    shotIdOffsetFiled1 = new Field("Shot ID Offset :                         from","9");
    shotIdOffsetFiled1.setColumns(5);
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(shotIdOffsetFiled1, c);
    
    shotIdOffsetFiled2 = new Field("to","12");
    shotIdOffsetFiled2.setColumns(5);
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 260, 0, 0);
    layout.setConstraints(shotIdOffsetFiled2, c);
    
    receiverIdOffsetField1 = new Field("Receiver ID Offset :                  from","13");
    receiverIdOffsetField1.setColumns(5);
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(receiverIdOffsetField1, c);
    
    receiverIdOffsetField2 = new Field("to","16");
    receiverIdOffsetField2.setColumns(5);
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 260, 0, 0);
    layout.setConstraints(receiverIdOffsetField2, c);

    // Both statics offsets start empty, so isComplete rejects the dialog until the user enters
    // them.
    shotStaticsOffsetField = new Field("Shot Statics Header Offset :           ","");
    shotStaticsOffsetField.setColumns(5);
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(shotStaticsOffsetField, c);
    contentPane.add(shotStaticsOffsetField);
    
    receiverStaticsOffsetField = new Field("Receiver Statics Header Offset :   ","");
    receiverStaticsOffsetField.setColumns(5);
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(receiverStaticsOffsetField, c);
    contentPane.add(receiverStaticsOffsetField);
    
    // The label and both radio buttons share one row, kept apart only by left insets of 16, 80 and
    // 120 pixels.
    JLabel label = new JLabel("Format :  ");
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 16, 0, 0);
    layout.setConstraints(label, c);
    contentPane.add(label);
    
    i4Field  = new JRadioButton("4I",true);
    c.gridx = 0; c.gridy = row; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 80, 0, 0);
    layout.setConstraints(i4Field, c);
    contentPane.add(i4Field);
    
    f4Field  = new JRadioButton("4F");
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 120, 0, 0);
    layout.setConstraints(f4Field, c);
    contentPane.add(f4Field);
    
    // Makes 4I and 4F mutually exclusive; 4I starts selected.
    ButtonGroup g = new ButtonGroup();
    g.add(i4Field);
    g.add(f4Field);
    
    staticsScalingFiled = new Field("Apply Statics Scaling :                     ","1");
    staticsScalingFiled.setColumns(5);
    c.gridx = 0; c.gridy = row++; c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(staticsScalingFiled, c);
    contentPane.add(staticsScalingFiled);
    
    action = new ActionPanel();
    c.gridx = 0; c.gridy = row++;
    c.weightx = 0; c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(20, 10, 10, 10);
    layout.setConstraints(action, c);
    contentPane.add(action); 
    
    ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           apply();
        }
      };
    action.getOkButton().addActionListener(l);
    
    l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           cancel();
        }
    };
    action.getCancelButton().addActionListener(l);
 }
  
  /**
   * Checks the file names first, then parses each numeric field in order. msg is updated before
   * each group of parses, so the dialog names the group whose parse threw and appends the
   * exception text. For example, an empty shot statics offset gives "The Shot Statics Offset is
   * invalid." plus a NumberFormatException. Returns true only when every parse succeeds.
   */
  public boolean isComplete() {
    String msg = null;
    if(getSegyFileName() == null) {
      msg = "The Segy file is incomplete. \n";
      JOptionPane.showMessageDialog(
          this,
          msg,
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if(getStaticsFileName() == null) {
      msg = "The Statics file is incomplete. \n";
      JOptionPane.showMessageDialog(
          this,
          msg,
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    try {
      msg = "The Shot ID Offset is invalid.\n";
      getShotIdOffsetStart();
      getShotIdOffsetEnd();
      msg = "The Receiver ID Offset is invalid.\n";
      getReceiverIdOffsetStart();
      getReceiverIdOffsetEnd();
      msg = "The Shot Statics Offset is invalid.\n";
      getShotStaticsOffset();
      msg = "The Receiver Statics Offset is invalid.\n";
      getReceiverStaticsOffset();
      msg = "The Statics Scaling is invalid.\n";
      getStaticsScaling();
    } catch (Exception e) {
      msg = msg + e.toString();
      JOptionPane.showMessageDialog(
          this,
          msg,
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    return true;
  }
  
  private String getSegyFileName() {
    return segyFilePanel.getFileName();
  }

  private String getStaticsFileName() {
    return staticsFilePanel.getFileName();
  }

  /**
   * The getters below parse the current text on every call and throw NumberFormatException on
   * empty or non-numeric text.
   */
  private int getShotIdOffsetStart() {
    return Integer.parseInt(shotIdOffsetFiled1.getText());
  }

  private int getShotIdOffsetEnd() {
    return Integer.parseInt(shotIdOffsetFiled2.getText());
  }

  private int getReceiverIdOffsetStart() {
    return Integer.parseInt(receiverIdOffsetField1.getText());
  }
  
  private int getReceiverIdOffsetEnd() {
    return Integer.parseInt(receiverIdOffsetField2.getText());
  }

  private int getShotStaticsOffset() {
    return Integer.parseInt(shotStaticsOffsetField.getText());
  }
  
  private int getReceiverStaticsOffset() {
    return Integer.parseInt(receiverStaticsOffsetField.getText());
  }
  
  private float getStaticsScaling() {
    return Float.parseFloat(staticsScalingFiled.getText());
  }
  
  /**
   * 0 selects integer writes in doJobs; any other value selects float writes.
   */
  private int getFormat() {
    if(i4Field.isSelected()) return 0;
    else return 1;
  }
  
  /**
   * Validation runs on the calling thread and the file work on a new thread. OK stays disabled
   * until that thread ends, so a second click cannot start a second writer on the same file.
   */
  public void apply() {
    if(isComplete()) {
      RunJobsTask task = new RunJobsTask();
      action.getOkButton().setEnabled(false);
      task.start();
    }
  }
  
  class RunJobsTask extends Thread
  {
    public void run()
    {
      // Waits 100 ms before starting; an interruption of the sleep is ignored.
      try {sleep(100);} catch(Exception e) {}
      doJobs();
      // Reached after success, an early stop or an error, because doJobs catches its own
      // exceptions.
      action.getOkButton().setEnabled(true);
    }
  }
  
  /**
   * After this the dialog cannot be used again: the getters would dereference the nulled fields.
   */
  public void cancel() {
    setVisible(false);
    segyFileName = null;
    listener = null;
    segyFilePanel = null;
    staticsFilePanel = null;
    shotIdOffsetFiled1 = null;
    shotIdOffsetFiled2 = null;
    receiverIdOffsetField1 = null;
    receiverIdOffsetField2 = null;
    shotStaticsOffsetField = null;
    receiverStaticsOffsetField = null;
    staticsScalingFiled = null;
    i4Field  = null;
    f4Field = null;
    dispose(); 
  }
  
  /**
   * Opens the SEGY file for in-place editing, derives the per-trace byte stride from its headers,
   * then walks the statics file. One SEGY trace is consumed for each receiver line, in file order,
   * with no matching of IDs.
   */
  private void doJobs() {
    String segyFileName = getSegyFileName();
    String staticsFileName = getStaticsFileName();
    getReceiverIdOffsetEnd();
    // The entered offsets are 1-based within a trace header; for example, 99 becomes byte 98 past
    // the trace start.
    int ss = getShotStaticsOffset() - 1;
    int rs = getReceiverStaticsOffset() - 1;
    float staticsScaling = getStaticsScaling();
    int format = getFormat();
    RandomAccessFile segyFile = null;
    BufferedReader br = null;
    try {
      // Opened read-write: headers are overwritten in the original file and no copy is made.
      segyFile = new RandomAccessFile(segyFileName, "rw");
      // The SEG-Y binary header follows the 3200-byte text header, and its format code sits at
      // file byte 3224.
      int dataFormat = (int)getSegyHeadShort(3224, segyFile);
      // Reads the sample count from the first trace header (3600 + 114). It is read once and used
      // as the stride for all traces.
      int nSamples = getSegyHeadUnsignedShort(3714, segyFile);
      // Turns the sample count into bytes: format 3 means 2-byte samples, and every other code is
      // taken as 4 bytes. For example, 1000 samples in format 1 gives 4000 bytes.
      if(dataFormat == 3) {
        nSamples = nSamples * 2;
      } else {
        nSamples = nSamples * 4;
      }
      // The first trace header starts right after the 3200-byte text header and the 400-byte
      // binary header.
      long traceStart = 3600L;
      long segySize = segyFile.length();
      
      FileReader fr = new FileReader(staticsFileName);
      br = new BufferedReader(fr);
      // The first line holds the shot count, then an integer that is parsed and discarded. A
      // missing line or token throws and ends in the catch below.
      String line = br.readLine();
      StringTokenizer stk = new StringTokenizer(line);
      int ns = Integer.parseInt(stk.nextToken());
      Integer.parseInt(stk.nextToken());
      
      // The shot line's second token is the receiver count nr and its sixth token is the shot
      // static. Each of the next nr lines is one receiver, whose fifth token is its static.
      for(int i=0; i<ns; i++) {
        int x = i+1;
        // The fraction counts shots; for example, shot 3 of 10 reports 0.3.
        if(listener != null) listener.statusUpdate((float)(1+i)/(float)ns, " Shot "+x+" of "+ns);
        line = br.readLine();
        stk = new StringTokenizer(line);
        Integer.parseInt(stk.nextToken());
        int nr = Integer.parseInt(stk.nextToken());
        Float.parseFloat(stk.nextToken());
        Float.parseFloat(stk.nextToken());
        Float.parseFloat(stk.nextToken());
        float st = Float.parseFloat(stk.nextToken());
        // Scaled once per shot and reused for every trace of that shot.
        st = st * staticsScaling;
        
        for(int j=0; j<nr; j++) {
          line = br.readLine();
          stk = new StringTokenizer(line);
          Integer.parseInt(stk.nextToken());
          Float.parseFloat(stk.nextToken());
          Float.parseFloat(stk.nextToken());
          Float.parseFloat(stk.nextToken());
          float rt = Float.parseFloat(stk.nextToken());
          rt = rt * staticsScaling;
    
          // Stops before writing when a full 240-byte header would run past the end of the file.
          // Traces already written stay changed, and finally still closes both files.
          if(traceStart + 240 > segySize) {
            String msg = "Warning: 3D Statics file has more traces than SEGY file.";
            JOptionPane.showMessageDialog(
                    this,
                    msg,
                    "Error",
                    JOptionPane.WARNING_MESSAGE);
            if(listener != null) listener.statusUpdate(0, " ");
            return;
          }
          // Writes are big-endian 4-byte values. Format 0 truncates toward zero, so 12.7 becomes
          // 12 and -3.9 becomes -3.
          long p = traceStart + ss;
          if(format == 0) setSegyHeadInt(p, segyFile, (int)st); 
          else setSegyHeadFloat(p, segyFile, st);
          p = traceStart + rs;
          if(format == 0) setSegyHeadInt(p, segyFile, (int)rt); 
          else setSegyHeadFloat(p, segyFile, rt);
          
          // Moves to the next trace header; with 4000 data bytes, that is 4240 bytes further on.
          traceStart = traceStart + 240 + nSamples;
        }
      }
    } catch (Exception e) {
      Debug.printStackTrace(e);
      String msg = "Error: To import statics to SEGY header. \n"+e.toString();
      JOptionPane.showMessageDialog(
              this,
              msg,
              "Error",
              JOptionPane.ERROR_MESSAGE);
      if(listener != null) listener.statusUpdate(0, " ");
      return;
    } finally {
      // Runs on every path, including both early returns.
      com.torvatec.Debug.closeQuietly(br);
      com.torvatec.Debug.closeQuietly(segyFile);
    }
    
    // Reached only after all ns shots are processed; SEGY traces beyond the last receiver line are
    // left untouched.
    if(listener != null) listener.statusUpdate(0, " Finished");
    JOptionPane.showMessageDialog(
        this,
        "Importing Statics to SEGY Header has been completed.",
        "Info",
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Each helper seeks to an absolute position first, so the calls need no fixed order.
   * RandomAccessFile reads and writes big-endian, which is SEG-Y's byte order.
   */
  private short getSegyHeadShort(long p, RandomAccessFile segyFile) throws Exception {
    segyFile.seek(p);
    short v = segyFile.readShort();
    return v;
  }
  
  private int getSegyHeadUnsignedShort(long p, RandomAccessFile segyFile) throws Exception {
    segyFile.seek(p);
    int v = segyFile.readUnsignedShort();
    return v;
  }
  
  private int getSegyHeadInt(long p, RandomAccessFile segyFile) throws Exception {
    segyFile.seek(p);
    int v = segyFile.readInt();
    return v;
  }
  
  private void setSegyHeadShort(long p, RandomAccessFile segyFile, short data) throws Exception {
    segyFile.seek(p);
    segyFile.writeShort(data);
  }
  
  private void setSegyHeadInt(long p, RandomAccessFile segyFile, int data) throws Exception {
    segyFile.seek(p);
    segyFile.writeInt(data);
  }
  
  private void setSegyHeadFloat(long p, RandomAccessFile segyFile, float data) throws Exception {
    segyFile.seek(p);
    segyFile.writeFloat(data);
  }
  
}
