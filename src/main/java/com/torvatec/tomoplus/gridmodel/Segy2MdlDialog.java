/*
 * Converts a 2-D SEG-Y velocity file into a text grid model file. The dialog only hosts the inner
 * form panel. That panel's Apply button starts a RunTask thread, which parses the form fields and
 * reads every trace (its x coordinate, coordinate scaler and samples) into memory. It then writes
 * one header line followed by the samples row by row in depth, showing progress in the status bar
 * during both passes. Message boxes report errors and completion.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.LicenseMgr;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class Segy2MdlDialog extends Dialog {

  private Segy2MdlPanel mergeSegyPanel;

  public Segy2MdlDialog(Frame parent) {
    super(parent, false);
    setTitle("Convert SEGY to Model");

    init();
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    contentPane.setLayout(contentLayout);

    mergeSegyPanel = new Segy2MdlPanel(this);

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(mergeSegyPanel, c);
    contentPane.add(mergeSegyPanel);
  }

  /**
   * Holds every input and runs the conversion; the dialog field is used only to close the dialog
   * and as the parent of the incomplete-file error boxes.
   */
  private class Segy2MdlPanel extends FormPanel {

    private Dialog dialog;
    private FilePanel inputFilePanel;
    private FilePanel outputFilePanel;
    private Field xoffsetField;
    private Field xbyteField;
    private Field soffsetField;
    private Field sbyteField;
    private Field ztopField;
    private JRadioButton elevationBtn, depthBtn;
    
    private StatusBar statusBar;
    private RunTask run;

    public Segy2MdlPanel(Dialog dialog) {
      this.dialog = dialog;
      init();
    }

    private void init() {

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      setLayout(layout);
      
      int row = 0;
      
      inputFilePanel = new FilePanel("Input Velocity Segy File ", 
                                     "Input Velocity Segy File ",
                                     JFileChooser.FILES_ONLY,
                                     true,
                                     "*.sgy");

      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(0, 0, 0, 10);
      inputFilePanel.setColumns(34);
      layout.setConstraints(inputFilePanel, c);
      add(inputFilePanel);

      xoffsetField = new Field("X Coordinate Offset", null, 0, 0, 180);
      xoffsetField.setColumns(3);
      // The defaults 81 and 71 are 1-based trace-header byte positions, as SEG-Y numbers them;
      // run_segy2mdl subtracts 1 before they index the 240-byte header buffer.
      xoffsetField.setText("81");

      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 0, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(xoffsetField, c);
      add(xoffsetField);
      
      xbyteField = new Field("Bytes", null, 0, 0, 40);
      xbyteField.setColumns(2);
      // convertSegyFile accepts 2 (short), 4 (int), 5 (IEEE float) or 6 (IBM float) for a byte
      // field; 5 and 6 pick a float decoding rather than a width.
      xbyteField.setText("4");

      // The row is not advanced, so this field shares the offset field's grid row, and the
      // 250-pixel left inset places it to the right.
      c.insets = new Insets(5, 250, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(xbyteField, c);
      add(xbyteField);

      soffsetField = new Field("Coordinate Scaler Offset", null, 0, 0, 180);
      soffsetField.setColumns(3);
      soffsetField.setText("71");

      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 0, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(soffsetField, c);
      add(soffsetField);
      
      sbyteField = new Field("Bytes", null, 0, 0, 40);
      sbyteField.setColumns(2);
      sbyteField.setText("2");

      c.insets = new Insets(5, 250, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(sbyteField, c);
      add(sbyteField);

      ztopField = new Field("Z (value) Top ", null, 0, 0, 80);
      ztopField.setColumns(3);
      c.gridy = row++;
      c.insets = new Insets(5, 0, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(ztopField, c);
      add(ztopField);
      
      elevationBtn = new JRadioButton("In Elevation");
      c.insets = new Insets(5, 160, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(elevationBtn, c);
      add(elevationBtn);
      
      depthBtn = new JRadioButton("In Depth");
      c.insets = new Insets(5, 250, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(depthBtn, c);
      add(depthBtn);
      
      ButtonGroup bg = new ButtonGroup();
      bg.add(elevationBtn);
      bg.add(depthBtn);
      // Elevation is the default, so a typed Z top is negated unless In Depth is chosen.
      elevationBtn.setSelected(true);
      

      outputFilePanel = new FilePanel("Output Grid Model File",
                                      "Output Segy File",
                                      FilePanel.SAVE,
                                      true,
                                      "*.mdl");

      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10, 0, 0, 10);
      outputFilePanel.setColumns(34);
      layout.setConstraints(outputFilePanel, c);
      add(outputFilePanel);

      ActionPanel actionPanel = new ActionPanel("Apply", "Close", true);

      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10, 0, 0, 0);
      layout.setConstraints(actionPanel, c);

      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          close();
        }
      };
      actionPanel.getCancelButton().addActionListener(l);

      l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          apply();
        }
      };
      actionPanel.getOkButton().addActionListener(l);

      add(actionPanel);

      statusBar = new StatusBar();

      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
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

    public void apply() {
      // The conversion runs on its own thread so the dialog stays responsive while a large file is
      // read. A press of Apply while it still runs starts nothing.
      if (run != null && run.isAlive()) return;
      run = new RunTask();
      run.start();
    }

    private class RunTask extends Thread {

      public RunTask() {
        super();
      }

      public void run() {
        run_segy2mdl();
      }
    }

    /**
     * Runs on the RunTask thread. Each failure path shows an error box and returns before any
     * output file is opened.
     */
    private void run_segy2mdl() {

      if (LicenseMgr.getKey() == 1) {
        LicenseMgr.validateLicense();
      }
      
      String segyFileName = getInputFileName();
      
      if (segyFileName == null) {
        String msg = "Input Velocity Segy File is not completed.\n" + 
                     getIncompleteReason();

        JOptionPane.showMessageDialog(dialog, msg, "Error", JOptionPane.ERROR_MESSAGE);

        return;
      }

      String modelFileName = getOutputFileName();
      if (modelFileName == null) {
        incompleteReason = "Output Grid Model File is not completed.";

        JOptionPane.showMessageDialog(dialog,
                                      incompleteReason,
                                      "Error",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
      int xOffset = 0;
      int xByte = 0;
      int sOffset = 0;
      int sByte = 0;
      float zTop = 0.0f;
      
      String err = null;
      try {
        // err is reassigned before each group of parses so that the exception message is prefixed
        // with the field that failed.
        err = "X Coordinate is not valid.\n";
        // The fields hold 1-based positions while the trace buffer is zero-based, so 81 becomes
        // index 80.
        xOffset = getXHeaderOffset() - 1;
        xByte = getXHeaderBytes();
        
        err = "Scaler is not valid.\n";
        sOffset = getScalerOffset() - 1;
        sByte = getScalerBytes();
        
        err = "Z Top is not valid.\n";
        zTop = getZTop();
        
        if (elevationBtn.isSelected()) {
          // Elevation counts upward, so 500 entered as elevation becomes z0 = -500 in the model.
          zTop *= -1.0f;
        }
        
      }
      catch (Exception e) {
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(frame, 
                                      err + e.getMessage(), 
                                      "Error", 
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }

      try {
        // I/O and format problems arrive here as exceptions; a non-zero status is reported
        // separately as a generic conversion error.
        int status = convertSegyFile(segyFileName, modelFileName, xOffset, xByte, sOffset, sByte, zTop);
        if (status != 0) {
          String msg = "Error convert SEGY to model.";
          JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
        } else {
          String msg = "Converting SEGY to Model has been completed.";
          JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        }
      }
      catch (Exception e) {
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(frame, 
                                      e.getMessage(), 
                                      "Error", 
                                      JOptionPane.ERROR_MESSAGE);

        return;
      }
      
    }

    /**
     * Reads the whole file into data[trace][sample] and xx[trace] before writing. The number of
     * traces and the samples per trace both come from the first trace header, so every trace is
     * taken to be the same length.
     */
    private int convertSegyFile(String inFileName, String outFileName, int xheaderOffset, int xheaderBytes, 
                                int scalerOffset, int scalerBytes, float ztop) throws Exception {
      // dx is calculated from the distance between neighbouring x locations
      
      int nx = 0;
      int nz = 0;
      float x0 = 0.0f;
      float z0 = 0.0f;
      float dx = 0.0f;
      float dz = 0.0f;
      int iunit = 0;
      float[][] data = null;

      RandomAccessFile raf = new RandomAccessFile(inFileName, "r");
      float[] xx = null;
      try {

      long len = raf.length();
      
      raf.seek(3254);
      // This is the binary-header measurement system field (bytes 3255-3256 in SEG-Y numbering),
      // copied unchanged as the last value of the model header line.
      iunit = raf.readUnsignedShort();
      
      raf.seek(3714);
      // This reads the sample count and then the sample interval from the first trace header (3600
      // + 114); the interval is divided by 1000, so 4000 gives a dz of 4.0.
      nz = raf.readUnsignedShort();
      float dt = raf.readUnsignedShort();
      dz = dt/1000.0f;
      
      // each trace is a 240-byte header followed by nz 4-byte samples
      int traceLen = 240 + nz*4;
      // Example: nz = 500 gives 2240-byte traces, and a 227,600-byte file gives (227600 - 3600) /
      // 2240 = 100 traces; the integer division drops a partial trailing trace.
      nx = (int) ((len - 3600)/traceLen);
      
      raf.seek(3224);
      // This is the binary-header data sample format code; 5 selects IEEE float decoding, and
      // every other code is decoded as IBM float.
      int formatCode = raf.readShort();
      data = new float[nx][nz];
      xx = new float[nx];
      
      byte buf[] = new byte[traceLen];
      ByteUtil byteUtil = new ByteUtil();
      
      float locScaler = 0.0f; 
      float x = 0.0f;
      
      statusBar.setText("Converting SEGY to Model ...");

      // For each trace
      for (int i = 0; i < nx; i++) {
        statusBar.setProgressValue((1.0f+i)/nx);
        // Read the header and data
        raf.seek(3600 + ((long)traceLen)*i);
        // Each trace's header and samples are read in one block, so the x, scaler and sample
        // offsets below all index the same buffer.
        raf.read(buf, 0, traceLen);

        // create a 2-d array from data while reading
        
        if (xheaderBytes == 2) {
          x = ByteUtil.getShort(buf, xheaderOffset);
        }
        else if (xheaderBytes == 4) {
          x = ByteUtil.getInt(buf, xheaderOffset);
        }
        else if (xheaderBytes == 5) {
          x = ByteUtil.getFloat(buf, xheaderOffset);
        }
        else if (xheaderBytes == 6) {
          x = byteUtil.getFloat_ibm(buf, xheaderOffset);
        }
        
        if (scalerBytes == 2) {
          locScaler = ByteUtil.getShort(buf, scalerOffset);
        }
        else if (scalerBytes == 4) {
          locScaler = ByteUtil.getInt(buf, scalerOffset);
        }
        else if (scalerBytes == 5) {
          locScaler = ByteUtil.getFloat(buf, scalerOffset);
        }
        else if (scalerBytes == 6) {
          locScaler = byteUtil.getFloat_ibm(buf, scalerOffset);
        }
        
        // This applies the SEG-Y coordinate scaler rule: 0 means no scaling, a negative value
        // divides and a positive value multiplies, so -100 turns 123456 into 1234.56.
        if (locScaler == 0) {
          locScaler = 1;
        }
        else if (locScaler < 0) {
          locScaler = -1.0f/locScaler;
        }
        x = x*locScaler;
        xx[i] = x;

        for (int j = 0; j < nz; j++) {
          
          if (formatCode == 5) { // IEEE
            // Samples start right after the 240-byte trace header, 4 bytes apart.
            data[i][j] = ByteUtil.getFloat(buf, 240+j*4);
          }
          else {
            data[i][j] = byteUtil.getFloat_ibm(buf, 240+j*4);
          }
        }

      }
      } finally {
        // The input file is closed even when a read throws.
        raf.close();
      }
      
      // Make an average dx
      int m = 0;
      float d = 0.0f;
      
      // taking up to the first 10 traces for average
      int mm = Math.min(10, nx-1);
      
      // The loop sums the spacing of the pairs (0,1), (2,3) and so on below mm; with nx = 50, mm
      // is 10 and m counts 5 pairs.
      for (int i = 0; i < mm; i += 2) 
      {
        d = d + Math.abs(xx[i] - xx[i+1]);
        m++;
      }
      
      statusBar.setText("Converting SEGY to Model ...");
      // This is the mean spacing rounded to two decimals: d = 62.537 over 5 pairs gives 1250.74,
      // which rounds to 1251, so dx = 12.51.
      dx = ((float) Math.round((d*100)/m))/100;
      // The model origin is the first trace's scaled x and the Z top, already negated for
      // elevation.
      x0 = xx[0];
      z0 = ztop;

      PrintWriter writer = new PrintWriter(new FileOutputStream(outFileName));
      
      // The header line has seven values: nx, nz, dx, dz, x0, z0 and the unit code read from the
      // binary header.
      writer.println(nx + "  " + nz + "  " + dx + "  " + dz + "  " + x0 + "  " + z0 + "  " + iunit);

      // One depth row is written at a time across all traces, six values per line, and each row
      // ends with its own line break; nx = 14 gives lines of 6, 6 and 2 values.
      for (int iz = 0; iz < nz; iz ++) {
        statusBar.setProgressValue((1.0f+iz)/nz);
        int k = 0;
        for (int ix = 0; ix < nx; ix++) {
            writer.print("  " + data[ix][iz]);
            if (++k == 6) {
              k = 0;
              writer.println(" ");
            }
          }
          if (k > 0) {
            writer.println(" ");
          }
      }
      
      writer.flush();
      writer.close();
      
      // The status bar is cleared only after a complete write; an exception skips this reset.
      statusBar.setText("");
      statusBar.setProgressValue(0);
      
      return 0;
    }

    public int getXHeaderOffset() {
      // Each getter parses the raw field text, so a blank or non-numeric entry throws, and
      // run_segy2mdl reports it with its err prefix.
      return Integer.parseInt(xoffsetField.getText());
    }

    public int getXHeaderBytes() throws Exception {
      return Integer.parseInt(xbyteField.getText());
    }

    public int getScalerOffset() throws Exception {
      return Integer.parseInt(soffsetField.getText());
    }

    public int getScalerBytes() throws Exception {
      return Integer.parseInt(sbyteField.getText());
    }

    public float getZTop() throws Exception {
      return Float.parseFloat(ztopField.getText());
    }

    public String getOutputFileName() {
      // run_segy2mdl treats a null name here, or from getInputFileName, as an incomplete form and
      // stops.
      return outputFilePanel.getFileName();
    }

    public String getInputFileName() {
      return inputFilePanel.getFileName();
    }
  }
}
