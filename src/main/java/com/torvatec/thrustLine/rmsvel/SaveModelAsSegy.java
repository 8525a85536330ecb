package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.awt.Frame;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Runs on its own thread and writes a velocity grid as SEG-Y, either with built headers or with
 * headers copied from an existing SEG-Y file.
 */
public class SaveModelAsSegy extends Thread {
  private Frame frame;
  private rmsvelView view;
  private StatusBar statusBar;
  private String segyFileName;
  private float[][] velocity;
  private float x0;
  private float z0;
  private float dx;
  private float dz;
  private short iunit;
  
  // using a SEG-Y file as a header
  private String headerSegyFileName;
  private int nTrace;
  private int nSample;
  
  // Sign applied to the elevation
  private int reverseZ = 1;
  /**
   * Only the extract constructor sets 1; it selects the dialog parent and the corridor field.
   */
  private int type = 0; // Write : 0 Extract : 1
  private int corridor = 0;
  private JDialog d = null;

  /**
   * Class constructor.
   */
  public SaveModelAsSegy(Frame frame,
      StatusBar statusBar,
      String segyFileName,
      float[][] velocity,
      float x0,
      float z0,
      float dx,
      float dz,
      int   iunit,
      int reverseZ) {
    this.frame       = frame;
    this.statusBar   = statusBar;
    this.segyFileName = segyFileName;
    this.velocity    = velocity;
    this.x0          = x0;
    this.z0          = z0;
    this.dx          = dx;
    this.dz          = dz;
    // Narrowed because the unit is written as a 2-byte header field.
    this.iunit       = (short)iunit;
    this.reverseZ    = reverseZ;
    
    this.headerSegyFileName = null;
  }
  /**
   * reverseZ stays 1 here.
   */
  public SaveModelAsSegy(Frame frame,
      StatusBar statusBar,
      String segyFileName,
      float[][] velocity,
      float x0,
      float z0,
      float dx,
      float dz,
      int   iunit) {
    this.frame       = frame;
    this.statusBar   = statusBar;
    this.segyFileName = segyFileName;
    this.velocity    = velocity;
    this.x0          = x0;
    this.z0          = z0;
    this.dx          = dx;
    this.dz          = dz;
    this.iunit       = (short)iunit;
    
    this.headerSegyFileName = null;
  }
  // For extract SEG-Y Image typed header
  // from the rms velocity
  public SaveModelAsSegy(Frame frame, rmsvelView view,
      StatusBar statusBar,
      String segyFileName,
      float[][] velocity,
      String headerSegyFileName,
      int nTrace,
      int nSample,
      int corridor,
      JDialog d) {
    // A non-null headerSegyFileName sends run() to run2; x0, z0, dx, dz and iunit stay zero.
    this.frame       = frame;
    this.view        = view;
    this.statusBar   = statusBar;
    this.segyFileName = segyFileName;
    this.velocity    = velocity;
    this.headerSegyFileName = headerSegyFileName;
    this.nTrace      = nTrace;
    this.nSample     = nSample;
    this.type        = 1; // Extract (default is 0)
    this.corridor    = corridor;
    this.d           = d;
  }
  
  
  public void run() {
    if(headerSegyFileName != null) {
      run2();
      return;
    }
    try {
      // Create a new SEG-Y image data file.
      File file = new File(segyFileName);
      // Deleting first matters because "rw" does not truncate, so a longer old file would keep
      // trailing bytes.
      if(file.exists()) {
        // Delete the old data file.
        file.delete();
      }
      
      // Open a new SEG-Y image file to write.
      RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "rw");
      try {
        saveFileHeader(segyFile);
        saveTrace(segyFile);
      } finally {
        segyFile.close();
      }
      
      statusBar.setProgressValue(0);
      
      // Display the completion message.
      String msg = null;
      if(type == 1) {
        if(view != null) view.displayExtractedSegy(segyFileName);
        msg = "Extract SEGY Image has been completed.";
        JOptionPane.showMessageDialog(d, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
      } else {
        msg = "Save as SEGY file has been completed.";
        JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception ex) {
      Debug.printStackTrace(ex);
      String msg = null;
      if(type == 1) {
        msg = "Error: To Extract SEGY Image.\n" + ex.getMessage();
        JOptionPane.showMessageDialog(d, msg, "Error", JOptionPane.ERROR_MESSAGE);
      } else {
        msg = "Error: To save model as SEGY file.\n" + ex.getMessage();
        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  public void run2() {
    try {
      // Create a new SEG-Y image data file.
      File file = new File(segyFileName);
      if(file.exists()) {
        // Delete the old data file.
        file.delete();
      }
      
      RandomAccessFile headerFile = new RandomAccessFile(headerSegyFileName, "r");
      RandomAccessFile segyFile = null;
      try {
        // Open a new SEG-Y image file to write.
        segyFile = new RandomAccessFile(segyFileName, "rw");
        
        copySegyHeader(headerFile, segyFile);
        saveTrace2(segyFile);
      } finally {
        headerFile.close();
        if(segyFile != null) segyFile.close();
      }
      
      statusBar.setProgressValue(0);
      
      // Display the completion message.
      String msg = null;
      if(type == 1) {
        if(view != null) view.displayExtractedSegy(segyFileName);
        msg = "Extract SEGY Image has been completed.";
        JOptionPane.showMessageDialog(d, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
      } else {
        msg = "Save as SEGY file has been completed.";
        JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
      }
    } catch (Exception ex) {
      Debug.printStackTrace(ex);
      String msg = null;
      if(type == 1) {
        msg = "Error: To Extract SEGY Image.\n" + ex.getMessage();
        JOptionPane.showMessageDialog(d, msg, "Error", JOptionPane.ERROR_MESSAGE);
      } else {
        msg = "Error: To save model as SEGY file.\n" + ex.getMessage();
        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  } // for an existing segy file
  
  
  /**
   * Extract SEGY Image to use the source SEGY
   * as the image of velocity model
   */
  private void copySegyHeader(RandomAccessFile headerFile, RandomAccessFile segyFile) throws Exception {
    // Each trace is a 240-byte header plus 4-byte samples, e.g. nSample 1000 gives 4240; the
    // buffer must also hold the 3600-byte file header.
    int length = 240 + nSample*4;
    byte[] byteBuf = new byte[Math.max(3600, length)];
    
    // 3600 byte file header
    headerFile.seek(0);
    headerFile.read(byteBuf, 0, 3600);
    // Format code 5 marks 4-byte IEEE floats, matching the samples written later.
    ByteUtil.putShort((short)5, byteBuf, 3224);
    if(type == 1) ByteUtil.putInt(corridor, byteBuf, 3364);
    segyFile.write(byteBuf, 0, 3600);
    
    for(int it = 0; it < nTrace; it++) {
      statusBar.setProgressValue((float)(1+it)/nTrace);
      // set trace position
      long offset = 3600L + (long)length*it;
      headerFile.seek(offset);
      headerFile.read(byteBuf, 0, length);
      
      // Source samples are copied too; saveTrace2 later overwrites them in place.
      segyFile.write(byteBuf, 0, length);
    }
  }
  
  /**
   * Save the SEG-Y file header.
   */
  private void saveFileHeader(RandomAccessFile segyFile) throws Exception {
    // Initialize parameters.
    int nTrace   = velocity.length;
    // Every row is assumed as long as row 0; an empty grid throws here.
    int nSamples = velocity[0].length;
    int nBytes = 3600;    // 3600 byte file header
    byte[] byteBuf = new byte[nBytes];
    
    // Set file header.
    // Trace number.
    ByteUtil.putShort2(nTrace,   byteBuf, 3212);
    ByteUtil.putShort2(nTrace,   byteBuf, 3214);
    // Sampling interval. (micro sec.)
    int sampleInterval = (int)(dz*1000*1000);
    ByteUtil.putShort2(sampleInterval, byteBuf, 3216);
    ByteUtil.putShort2(sampleInterval, byteBuf, 3218);
    // Sample number.
    ByteUtil.putShort2(nSamples, byteBuf, 3220);
    ByteUtil.putShort2(nSamples, byteBuf, 3222);
    // Data format. (4 bytes real number)
    ByteUtil.putShort((short)5, byteBuf, 3224);
    // Measurement system: m or ft (1 or 2)
    ByteUtil.putShort(iunit, byteBuf, 3254);
    // Corridor number
    if(type == 1) ByteUtil.putInt(corridor, byteBuf, 3364);
    // Write to the file header.
    segyFile.write(byteBuf, 0, nBytes);
  }
  
  
  /**
   * Save the velocity model traces to a SEG-Y file.
   */
  private void saveTrace(RandomAccessFile segyFile) throws Exception {
    // Initialize parameters.
    int nTrace   = velocity.length;
    int nSamples = velocity[0].length;
    // For example, 500 samples give 2240 bytes.
    int nBytes = 240 + nSamples*4; // 240 byte trace header
    // The buffer is reused; every field set is rewritten per trace and unset bytes stay zero.
    byte[] byteBuf = new byte[nBytes];
    
    // Sampling interval. (micro sec.)
    int sampleInterval = (int)(dz*1000*1000);
    // Start point.
    short elevationScaler0 = 1;
    // A negative scaler divides, pairing with ×10 below: x0 1234.56 is stored as 12345, read back
    // as 1234.5.
    short coordinateScaler0 = -10;
    int elevationScaler = 1*1;
    int coordinateScaler = 1*10;
    
    int xx0 = (int)(x0*coordinateScaler);
    // z0 is truncated to whole units before the sign is applied.
    int zz0 = (int)(z0*elevationScaler)*reverseZ;
    
    for(int it = 0; it < nTrace; it++) {
      statusBar.setProgressValue((float)(1+it)/nTrace);
      // Set trace header.
      // Trace number.
      ByteUtil.putInt(it+1, byteBuf, 0);
      ByteUtil.putInt(it+1, byteBuf, 4);
      // Line number.
      ByteUtil.putInt(1, byteBuf, 8);
      ByteUtil.putInt(it+1, byteBuf, 12);
      // Sample number.
      ByteUtil.putShort2(nSamples, byteBuf, 114);
      // Sampling interval. (micro sec.)
      ByteUtil.putShort2(sampleInterval, byteBuf, 116);
      // Coordinate scaler.
      ByteUtil.putShort(elevationScaler0, byteBuf, 68);
      ByteUtil.putShort(coordinateScaler0, byteBuf, 70);
      // Length measurement unit
      ByteUtil.putShort(iunit, byteBuf, 88);
      // Source coordinate x.
      ByteUtil.putInt(xx0, byteBuf, 72);
      ByteUtil.putInt(0, byteBuf, 76);
      // Source coordinate z
      ByteUtil.putInt(zz0, byteBuf, 44);
      ByteUtil.putInt(0, byteBuf, 48);
      // Receiver coordinate x.
      int xx = (int)((x0+dx*it)*coordinateScaler);
      ByteUtil.putInt(xx, byteBuf, 80);
      ByteUtil.putInt(0, byteBuf, 84);
      // Surface elevation
      ByteUtil.putInt(zz0, byteBuf, 40);
      
      // Set the trace data.
      for(int ip=0; ip<nSamples; ip++) {
        ByteUtil.putFloat(velocity[it][ip], byteBuf, 240+ip*4);
      }
      
      // Write the trace.
      segyFile.write(byteBuf, 0, nBytes);
    }
  }
  
  /**
   * To extract the segy data to make load the velocity model
   * Assume that (input x)/(output y) axes are X/Y, respectively.
   */
  private void saveTrace2(RandomAccessFile segyFile) throws Exception {
    // Initialize parameters.
    // assume that (x,z) is [the trace number][sample number]
    int nBytes = nSample*4; // trace data only
    byte[] byteBuf = new byte[nBytes];
    
    // 3840 is the file header plus the first trace header, where the first trace's samples start.
    int headerSize = 3600+240;
    
    // set trace position
    for(int it = 0; it < nTrace; it++) { // x
      statusBar.setProgressValue((float)(1+it)/nTrace);
      
      for(int ip=0; ip<nSample; ip++) {
        // velocity needs at least nTrace rows of nSample values each.
        ByteUtil.putFloat(velocity[it][ip], byteBuf, ip*4);
      }
      
      // Writes only samples, skipping each copied header, e.g. nSample 1000 puts trace 2 at 3840 +
      // 2·4240 = 12320.
      long offset = headerSize + (240L+nBytes)*it;
      segyFile.seek(offset);
      segyFile.write(byteBuf, 0, nBytes);
    }
  }
  
}
