/*
 * Sums a chosen range of velocity panels from a SEG-Y-style cube into one stacked file, from a
 * non-modal dialog. Picking the input file fills the velocity fields and a suggested output name
 * from its header. OK validates the fields in isComplete, which also copies them into the instance
 * fields, then starts a background thread that reads those fields in stackVtcubeFile. Each output
 * trace is the sample-by-sample sum of the same trace position across every panel in the range,
 * and progress goes to the status bar.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class StackVtcubeDialog extends JDialog {
  private Frame frame;

  private StatusBar statusBar;

  private String inFileName;

  private String outFileName;

  private int fromVelocity;

  private int toVelocity;

  FilePanel inFile;

  FilePanel outFile;
  
  Field start;

  Field end;
  
  Field start2;

  Field end2;

  JRadioButton xBtn;

  JRadioButton yBtn;
  
  JTextField fromField;
  
  JTextField toField;

  public StackVtcubeDialog(Frame frame, String fileName) {
    super(frame, false);
    setTitle("Stack VTCUBE Panels");
    this.frame = frame;
    this.inFileName = fileName;
    init();
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    JPanel input = initInputPanel();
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
 
  private String getInFileName() {
    return getInFile();
  }

  private String getOutFileName() {
    return getOutFile();
  }

  /**
   * Holds the running job so that a second OK click is ignored while a stack is still being
   * written.
   */
  private MegerTask task;

  private void ok() {
    if (task != null && task.isAlive()) return;
    if (!isComplete()) return;
    task = new MegerTask();
    task.start();
  }

  private void cancel() {
    setVisible(false);
    dispose();
  }

  /**
   * Copies all four inputs into the fields, so it must run before a task starts. Both velocity
   * fields must hold integers or parseInt throws here. A To value of zero or below returns false
   * without a message. File names are compared ignoring case, so "A.sgy" and "a.sgy" count as the
   * same file.
   */
  private boolean isComplete() {
    inFileName = getInFileName();
    outFileName = getOutFileName();
    fromVelocity = getFromVelocity(); 
    toVelocity = getToVelocity();
    if(toVelocity <= 0) return false;
    if (inFileName == null || outFileName == null) {
      String msg = "The input is incomplete. \n\n";
      JOptionPane.showMessageDialog(this, msg, "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (inFileName.equalsIgnoreCase(outFileName)) {
      String msg = "The input and output file names are same.";
      JOptionPane.showMessageDialog(this, msg, "Error",
          JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Runs the job off the event thread so the dialog stays responsive; any exception is logged and
   * shown on the parent frame instead of the completion notice.
   */
  private class MegerTask extends Thread {
    public void run() {
      try {
        doJobs();
      } catch (Exception e) {
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(frame, "Error: To Sum VTCUBE File"
            + "\n" + e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  private void doJobs() throws Exception {
    stackVtcubeFile();
    JOptionPane.showMessageDialog(this, "Finished", "Info", JOptionPane.INFORMATION_MESSAGE);
  }
  
  private void stackVtcubeFile() throws Exception{
    File file = new File(outFileName);
    // RandomAccessFile in "rw" mode does not shorten an existing file, so deleting it first keeps
    // stale bytes from an older, longer output from remaining past the new end.
    if(file.exists()) file.delete();
    RandomAccessFile inFile = new RandomAccessFile(inFileName, "r");
    RandomAccessFile outFile = null;
    try {
    outFile = new RandomAccessFile(outFileName, "rw");
    // The three shorts here are used as the lowest velocity, highest velocity and step; for
    // example 1000, 3000 and 100 give ns = 21 panels.
    inFile.seek(3226);
    int minVel = inFile.readShort();
    int maxVel = inFile.readShort();
    int interval = inFile.readShort();
    int ns = (maxVel - minVel)/interval + 1;
    // The unsigned short at this offset is taken as the sample count per trace; with 1000 samples
    // each trace takes 1000*4 + 240 = 4240 bytes.
    inFile.seek(3714);
    int nSamples = inFile.readUnsignedShort();
    long traceLen = nSamples*4 + 240;  
    long flen = inFile.length();
    // Integer division drops any partial trace at the end, and the traces are then split evenly
    // into ns panels of nsTraces traces each.
    int nTraces = (int) ((flen-3600)/traceLen);
    int nsTraces = nTraces/ns;
    // One buffer serves both the 3600-byte file header and each trace, hence the larger of the two
    // sizes.
    byte[] buf = new byte[Math.max(3600, (int)traceLen)];
    float[] trace = new float[nSamples];
    inFile.seek(0);
    inFile.read(buf, 0, 3600);
    outFile.write(buf, 0, 3600);
    // With min 1000 and step 100, From 1500 and To 2000 give panels 5 through 10; values outside
    // the cube are clamped to the first or last panel.
    int startShot = (fromVelocity - minVel)/interval;
    if(startShot < 0) startShot = 0;
    int endShot = (toVelocity - minVel)/interval;
    if(endShot > ns-1) endShot = ns -1;
    
    // Panels are stored one after another, so trace i of panel is starts at 3600 + (is*nsTraces +
    // i)*traceLen; the long cast keeps that offset from overflowing int on large files.
    for(int i = 0; i < nsTraces; i++){
      updateStatusBar(i, nsTraces);
      for(int j = 0; j < nSamples; j++)
        trace[j] = 0;
      for(int is = startShot; is <= endShot; is++){
        long fpos = 3600+ ((long)is*nsTraces+i)*traceLen;
        inFile.seek(fpos);
        inFile.read(buf, 0, (int) traceLen);
        for(int j = 0; j < nSamples; j++)
          trace[j] += ByteUtil.getFloat(buf, 240+j*4);
      }
      // Sums are written back into the buffer, so each output trace keeps the 240-byte header of
      // the last panel read at that position.
      for(int j = 0; j < nSamples; j++)
        ByteUtil.putFloat(trace[j], buf, 240+j*4);
      outFile.write(buf, 0, (int) traceLen);     
    }
    // The range shorts in the copied header are overwritten: both velocity bounds become
    // fromVelocity, the step is kept, and the next short is set to 1.
    outFile.seek(3226);
    outFile.writeShort(fromVelocity);
    outFile.writeShort(fromVelocity);
    outFile.writeShort(interval);
    outFile.writeShort(1);
    updateStatusBar(0,nTraces);
    } finally {
      try {
        if (outFile != null) outFile.close();
      } finally {
        inFile.close();
      }
    }
  }
  
  /**
   * Progress is the fraction i/n between 0 and 1, computed in double before the cast to float.
   */
  private void updateStatusBar(long i, long n){
    float f = (float) ((double)i/n);
    statusBar.setProgressValue(f);
  }
   
  private JPanel initInputPanel() {
    JPanel inputP = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    inputP.setLayout(layout);
    int row = 0;
    
    inFile = new FilePanel("Input VTCUBE File", "Input VTCUBE File 1",
    0, true, "*.sgy");    
    inFile.setColumns(36);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(inFile, c);
    inputP.add(inFile);

    FilePanel.BrowseButtonListener l = new FilePanel.BrowseButtonListener() {
      public void BrowseButton(String fileName, int buttonID) {
        setVelocityRange(fileName);        
      }
    };  
    inFile.addBrowseButtonListener(l, 0);
    
    JLabel label = new JLabel("Stack Velocities From");
    c.gridy = row;
    c.insets = new Insets(10, 0, 0 ,0);
    layout.setConstraints(label, c);
    inputP.add(label);
    
    fromField = new JTextField();
    fromField.setColumns(6);
    c.gridy = row;
    c.insets = new Insets(10, 130, 0 ,0);
    layout.setConstraints(fromField, c);
    inputP.add(fromField);
    
    label = new JLabel("To");
    c.gridy = row;
    c.insets = new Insets(10, 230, 0 ,0);
    layout.setConstraints(label, c);
    inputP.add(label);
    
    toField = new JTextField();
    toField.setColumns(6);
    c.gridy = row++;
    c.insets = new Insets(10, 250, 0 ,0);
    layout.setConstraints(toField, c);
    inputP.add(toField);
    
    outFile = new FilePanel("Output Stacked VTCUBE File", "Output New SEGY File",
    1, true, "*.sgy");
    outFile.setColumns(36);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 0, 0 ,0);
    layout.setConstraints(outFile, c);
    inputP.add(outFile);
    
    // This must come after outFile is created, because setVelocityRange writes the suggested
    // output name into it.
    if(inFileName != null) {
      inFile.setFileName(inFileName);
      setVelocityRange(inFileName);
    }
    
    return inputP;
  }
 
  /**
   * Fills From and To with the first two shorts at the header offset used by stackVtcubeFile. It
   * proposes an output name by replacing the last four characters (such as ".sgy") with
   * "_stack.sgy". Read errors are only logged, leaving the fields unchanged.
   */
  private void setVelocityRange(String fileName){
    try{
      RandomAccessFile raf = new RandomAccessFile(fileName, "r");
      try{
        raf.seek(3226);
        int fromVel = raf.readShort();
        int toVel = raf.readShort();
        fromField.setText(""+fromVel);
        toField.setText(""+toVel);
        outFile.setFileName(fileName.substring(0, fileName.length()-4)+"_stack.sgy");
      }finally{
        raf.close();
      }
    }catch(Exception ex){Debug.printStackTrace(ex);}
  }
  
  public int getFromVelocity(){
    int vel = Integer.parseInt(fromField.getText());
    return vel;
  }
  
  public int getToVelocity(){
    int vel = Integer.parseInt(toField.getText());
    return vel;
  }

  public String getInFile() {
    return inFile.getFileName();
  }

  public String getOutFile() {
    return outFile.getFileName();
  }

}
