/*
 * Loads the traces of a single SEG-Y file and passes them, with an X coordinate, start depth and
 * trace spacing typed by the user, to a registered listener. The file name and the three values
 * are restored from a settings file when the dialog is built and written back on every Apply that
 * parses successfully. Apply validates the inputs, saves them, reads the file into a
 * [trace][sample] float array and then calls the listener; the dialog stays open so Apply can be
 * repeated.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ImportSegyTraceDialog extends JDialog {
  /**
   * dz carries the sample interval read from the file, not a value entered by the user.
   */
  public interface Listener {
    public void updateSegyTrace(
      float x0, float z0, float dx, float dz, float[][] traces
    );
  }
  public void AddListener(Listener listener) {
    this.listener = listener;
  }

  private Frame frame;
  private StatusBar statusBar;
  private FilePanel segyFilePanel;
  private Field rxField, rzField, dxField;
  private Listener listener;

  public ImportSegyTraceDialog(Frame frame, StatusBar statusBar) {
    super(frame, false);
    setTitle("Load SEGY File");
    this.frame = frame;
    this.statusBar = statusBar;
    init();
    loadInputData();
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row = 0;

    segyFilePanel = new FilePanel("Input SEGY File",
                                  "Input SEGY File",
                                  FileDialog.LOAD, true, "*.sgy");
    segyFilePanel.setColumns(20);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.insets = new Insets(10, 10, 0, 10);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(segyFilePanel, c);
    contentPane.add(segyFilePanel);

    rxField = new Field("X Coordinate", null, 0, 0, 100);
    rxField.setColumns(5);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(rxField, c);
    contentPane.add(rxField);

    rzField = new Field("Z Start Depth", null, 0, 0, 100);
    rzField.setColumns(5);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(rzField, c);
    contentPane.add(rzField);

    dxField = new Field("Trace Spacing", null, 0, 0, 100);
    dxField.setColumns(5);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(dxField, c);
    contentPane.add(dxField);

    ActionPanel action = new ActionPanel("Apply", "Close", true);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(20, 10, 10, 10);
    layout.setConstraints(action, c);
    contentPane.add(action);
    ActionListener l = null;
    l = new ActionListener() {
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
   * Drops its references before disposing; after this the dialog cannot be applied again.
   */
  public void cancel() {
    frame = null;
    statusBar = null;
    segyFilePanel = null;
    rxField = null;
    rzField = null;
    dxField = null;
    setVisible(false);
    dispose();
  }

  /**
   * Only a null file name is rejected. Each msg assignment comes before its parse, so the error
   * names the field that failed; any value that parses, including zero or negative spacing, is
   * accepted.
   */
  public void apply() {
    String msg = null;
    String segyFileName = segyFilePanel.getFileName();
    if (segyFileName == null) {
      msg = "The Segy file is incomplete.";
      JOptionPane.showMessageDialog(this, msg, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    float x0 = 0;
    float z0 = 0;
    float dx = 0;
    try {
      msg = "The X Coordinate is invalid.";
      x0 = Float.parseFloat(rxField.getText());
      msg = "The Z Start Depth is invalid.";
      z0 = Float.parseFloat(rzField.getText());
      msg = "The Trace Spacing is invalid.";
      dx = Float.parseFloat(dxField.getText());
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, msg, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Inputs are saved before the file is read, so they are kept even if loading fails.
    saveInputData(segyFileName,x0,z0,dx) ;
    run(segyFileName,x0,z0,dx);
  }

  private void run(String segyFileName, float x0, float z0, float dx) {
    float[][] traces = (float[][]) null;
    float dt = 0;

    RandomAccessFile segyFile = null;
    try {
      segyFile = new RandomAccessFile(segyFileName, "r");
      long length = segyFile.length();
      // Reads the sample count and the sample interval from bytes 114 and 116 of the first trace
      // header (after the 3600-byte SEG-Y file header); 4000 divided by 1000 becomes 4.0.
      segyFile.seek(3600 + 114);
      int nSamples = segyFile.readUnsignedShort();
      dt = segyFile.readShort()/1000.f ;
      // Each trace occupies a 240-byte header plus 4 bytes per sample; integer division drops any
      // trailing partial trace.
      int nTraces = (int)((length - 3600) / (240 + nSamples * 4L));

      traces = new float[nTraces][nSamples];
      for (int i = 0; i < nTraces; i++) {
        if (statusBar != null) {
          statusBar.setProgressValue((1 + i) / (float) nTraces);
        }
        // Trace i's samples begin after the file header, i full traces and this trace's own
        // header; with 500 samples, trace 1 starts at 3600 + 240 + 2240 = 6080.
        long p = 3600 + 240 + (240 + nSamples * 4L) * i;
        segyFile.seek(p);
        for (int j = 0; j < nSamples; j++) {
          traces[i][j] = segyFile.readFloat();
        }
      }
      segyFile.close();
    } catch (Exception e) {
      try { if (segyFile != null) segyFile.close(); } catch (Exception ignored) {}
      Debug.printStackTrace(e);
      String msg = "Error: To load SEGY file. \n" + e.toString();
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The listener is called only when the whole file was read; the progress bar is reset
    // afterwards.
    if (listener != null) listener.updateSegyTrace(x0, z0, dx, dt, traces);
    if (statusBar != null) statusBar.setProgressValue(0);

  }

  /**
   * Expects four lines: file name, X, Z and spacing, each trimmed. A missing line or read error
   * stops filling, so the fields after it keep their initial contents.
   */
  private void loadInputData() {
    String fileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.dat");
    if (fileName == null)
      return;
    File file = new File(fileName);
    if (!file.exists() || !file.canRead() || file.isDirectory())
      return;
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String line = reader.readLine().trim();
      segyFilePanel.setFileName(line);
      line = reader.readLine().trim();
      rxField.setText(line) ;
      line = reader.readLine().trim();
      rzField.setText(line) ;
      line = reader.readLine().trim();
      dxField.setText(line) ;
      reader.close();
    } catch (Exception e) {
    }
  }

  /**
   * Writes the four values in the order loadInputData reads them, replacing the previous file.
   * Write failures are ignored.
   */
  private void saveInputData(String segyFileName, float x0, float z0, float dx) {
    String fileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.dat");
    if (fileName == null)
      return;
    try {
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);
      writer.println(segyFileName);
      writer.println(x0);
      writer.println(z0);
      writer.println(dx);
      writer.flush();
      writer.close();
      stream.close();
    } catch (Exception e) {
    }
  }

}
