/*
 * Shows a non-modal dialog that picks a traveltime file and a target trace value, then writes
 * per-receiver traveltimes into the document's trace database. Apply checks the inputs in apply(),
 * disables the button and hands off to doJobs() on a new thread, which picks readFile() for .3dttb
 * or readFile2() for .gtt by extension. Both readers walk the file shot by shot, build a
 * receiver-ID-to-time map for each shot the document knows, and pass it to convert_tt(), which
 * rewrites that shot's 120-byte trace records in place. When an import ends, the status bar is
 * cleared, Apply is enabled again and an UpdateTraveltime property change carries the target
 * index.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ImportTraveltimeDialog extends JDialog implements ActionListener {
  private GeomDoc doc;
  
  private StatusBar statusBar;
  
  private FilePanel ttFileField;
  
  private JComboBox outputBox;
  
  private JButton applyButton;
  
  /**
   * Non-modal, so the owner frame stays usable while an import runs; closing the window goes
   * through close(), as the Close button does.
   */
  public ImportTraveltimeDialog(Frame frame, GeomDoc doc) {
    super(frame, false);
    setTitle("Import Traveltime");
    this.doc = doc;
    init();
    WindowListener l = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          close();
        }
      };
    addWindowListener(l);
  }
  
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);
    int row = 0;
    this.ttFileField = new FilePanel("Input Traveltime File", "Input Traveltime File", FilePanel.LOAD, true, "*.3dttb;*.gtt");
    this.ttFileField.setColumns(30);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0D;
    c.weighty = 0.0D;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 10, 0, 10);
    contentLayout.setConstraints(this.ttFileField, c);
    add(this.ttFileField);
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
    c.gridy = row++;
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);
    JLabel label = new JLabel("Output To :    ");
    this.outputBox = new JComboBox();
    setBoxData(this.outputBox);
    // Nothing is selected at first, so Apply reports an invalid Output To until the user picks an
    // item.
    this.outputBox.setSelectedIndex(-1);
    panel.add(label);
    panel.add(this.outputBox);
    panel = getActionPanel();
    c.gridy = row++;
    contentLayout.setConstraints(panel, c);
    contentPane.add(panel);
    this.statusBar = new StatusBar();
    c.gridy = row++;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 0, 0);
    contentLayout.setConstraints(this.statusBar, c);
    contentPane.add(this.statusBar);
  }
  
  private void setBoxData(JComboBox box) {
    box.addItem("RMS Amplitude");
    box.addItem("First Break Time");
  }
  
  private JPanel getActionPanel() {
    this.applyButton = new JButton("Apply");
    this.applyButton.addActionListener(this);
    JButton closeButton = new JButton("Close");
    closeButton.addActionListener(this);
    JPanel actionPanel = new JPanel();
    actionPanel.add(this.applyButton);
    actionPanel.add(closeButton);
    return actionPanel;
  }
  
  /**
   * The button labels serve as action commands, so the match is against the texts "Apply" and
   * "Close"; any other command is ignored.
   */
  public void actionPerformed(ActionEvent event) {
    String str = event.getActionCommand();
    String msg = str.trim();
    if (msg.compareTo("Apply") == 0) {
      apply();
    } else if (msg.compareTo("Close") == 0) {
      close();
    } 
  }
  
  /**
   * A null file name from the file panel, or a choice that is absent from the document's trace
   * names, stops with an error dialog. The index is the position of the chosen label in
   * doc.elementName.traceNames, not its position in the combo box, so "First Break Time" maps to
   * wherever that name sits in the document's list.
   */
  private void apply() {
    String fileName = this.ttFileField.getFileName();
    if (fileName == null) {
      String err = "traveltime file is not valid.";
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } 
    int index = -1;
    Object object = this.outputBox.getSelectedItem();
    if (object != null) {
      String item = ((String)object).trim();
      String[] traceNames = this.doc.elementName.traceNames;
      int n = traceNames.length;
      for (int i = 0; i < n; i++) {
        if (item.compareTo(traceNames[i]) == 0) {
          index = i;
          break;
        } 
      } 
    } 
    if (index == -1) {
      String err = "Output To is not valid.";
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    } 
    runTask(fileName, index);
  }
  
  private void close() {
    // The status bar is dropped only while Apply is enabled; during an import the button is
    // disabled and the worker thread still writes to the status bar until it finishes.
    if (this.applyButton.isEnabled())
      this.statusBar = null;
    this.ttFileField = null;
    this.outputBox = null;
    setVisible(false);
    dispose();
  }
  
  private void runTask(final String fileName, final int index) {
    // Disabled before the thread starts, so a second Apply cannot start an overlapping import;
    // doJobs turns it back on when it ends.
    this.applyButton.setEnabled(false);
    (new Thread() {
        public void run() {
          ImportTraveltimeDialog.this.doJobs(fileName, index);
        }
      }).start();
  }
  
  private void doJobs(final String fileName, final int index) {
    this.applyButton.setEnabled(false);
    try {
      Thread.sleep(100L);
      // The extension alone chooses the format; any other ending returns quietly with the button
      // enabled and no message.
      if (fileName.endsWith(".3dttb")) {
        readFile(fileName, index);
      } else if (fileName.endsWith(".gtt")) {
        readFile2(fileName, index);
      } else {
        this.applyButton.setEnabled(true);
        return;
      } 
      // The old value is null, so the event fires even when the same index is imported again;
      // listeners receive the target index.
      firePropertyChange("UpdateTraveltime", null, new Integer(index));
      JOptionPane.showMessageDialog(this, "Import Traveltime data finished.", "Info", JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
      e.printStackTrace();
      String err = "Error to import traveltime data.\n" + e.getMessage();
      JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
    } 
    // Reached after both success and failure, so the progress bar and the button are reset either
    // way.
    this.statusBar.setText("");
    this.statusBar.setProgressValue(0);
    this.applyButton.setEnabled(true);
  }
  
  private void readFile(String fileName, int index) throws Exception {
    this.statusBar.setText("Importing Traveltime ...");
    // One buffer holds a shot's receiver records and then its trace block; the receiver count is
    // capped at the buffer length divided by 28.
    byte[] byteBuff = new byte[this.doc.getMaxTraceOfShot() * 120];
    HashMap<Integer, Float> receiverMap = new HashMap<Integer, Float>();
    GeomTraceData trace = new GeomTraceData();
    RandomAccessFile reader = new RandomAccessFile(fileName, "r");
    try {
    // Header: the shot count, then an int that is read and not used.
    int ns = reader.readInt();
    reader.readInt();
    // Progress moves every nStep shots: for ns = 250, nStep = 3, and since iStep starts at 1 the
    // bar updates at shots 2, 5, 8 and so on.
    int nStep = ns / 100 + 1;
    int iStep = 1;
    for (int is = 0; is < ns; is++) {
      if (iStep == nStep) {
        this.statusBar.setProgressValue((1.0F + is) / ns);
        iStep = 0;
      } 
      iStep++;
      reader.read(byteBuff, 0, 28);
      int shotID = ByteUtil.getInt(byteBuff, 0);
      int nr = ByteUtil.getInt(byteBuff, 4);
      // Keeps nr * 28 within the buffer; a negative or larger count aborts the whole import.
      if (nr < 0 || nr > byteBuff.length / 28)
        throw new Exception("Invalid number of receivers: " + nr); 
      Integer shot = this.doc.shotMap.get(Integer.valueOf(shotID));
      // Shots absent from doc.shotMap are skipped by jumping past their receiver records, so the
      // next shot header lines up.
      if (shot == null) {
        reader.skipBytes(nr * 28);
        continue;
      } 
      reader.read(byteBuff, 0, nr * 28);
      receiverMap.clear();
      // 28-byte receiver records: id at offset 0, traveltime at offset 24
      for (int ir = 0; ir < nr; ir++) {
        int p = ir * 28;
        int rid = ByteUtil.getInt(byteBuff, p + 0);
        float time = ByteUtil.getFloat(byteBuff, p + 24);
        receiverMap.put(Integer.valueOf(rid), Float.valueOf(time));
      } 
      // The map is complete before convert_tt reuses byteBuff for trace records, so overwriting
      // the receiver bytes loses nothing.
      int ishot = shot.intValue();
      convert_tt(byteBuff, ishot, index, trace, receiverMap, nr);
    } 
    } finally {
      reader.close();
    }
    this.statusBar.setText("");
    this.statusBar.setProgressValue(0);
  }
  
  private void readFile2(String fileName, int index) throws Exception {
    this.statusBar.setText("Importing Traveltime ...");
    byte[] byteBuff = new byte[this.doc.getMaxTraceOfShot() * 120];
    HashMap<Integer, Float> receiverMap = new HashMap<Integer, Float>();
    GeomTraceData trace = new GeomTraceData();
    RandomAccessFile reader = new RandomAccessFile(fileName, "r");
    try {
    // The 100-byte header holds the shot count in its first int; the rest of it is consumed by
    // this read and not used.
    reader.read(byteBuff, 0, 100);
    int ns = ByteUtil.getInt(byteBuff, 0);
    int nStep = ns / 100 + 1;
    int iStep = 1;
    for (int is = 0; is < ns; is++) {
      if (iStep == nStep) {
        this.statusBar.setProgressValue((1.0F + is) / ns);
        iStep = 0;
      } 
      iStep++;
      // Same scheme as readFile, but with 24-byte shot headers and 24-byte receiver records.
      reader.read(byteBuff, 0, 24);
      int shotID = ByteUtil.getInt(byteBuff, 0);
      int nr = ByteUtil.getInt(byteBuff, 4);
      if (nr < 0 || nr > byteBuff.length / 24)
        throw new Exception("Invalid number of receivers: " + nr); 
      Integer shot = this.doc.shotMap.get(Integer.valueOf(shotID));
      if (shot == null) {
        reader.skipBytes(nr * 24);
        continue;
      } 
      reader.read(byteBuff, 0, nr * 24);
      receiverMap.clear();
      // 24-byte receiver records: id at offset 0, traveltime at offset 20
      for (int ir = 0; ir < nr; ir++) {
        int p = ir * 24;
        int rid = ByteUtil.getInt(byteBuff, p + 0);
        float time = ByteUtil.getFloat(byteBuff, p + 20);
        receiverMap.put(Integer.valueOf(rid), Float.valueOf(time));
      } 
      int ishot = shot.intValue();
      convert_tt(byteBuff, ishot, index, trace, receiverMap, nr);
    } 
    } finally {
      reader.close();
    }
    this.statusBar.setText("");
    this.statusBar.setProgressValue(0);
  }
  
  /**
   * Reads the contiguous trace block shot.start..shot.end, sets value slot index on each trace
   * whose receiver has a time, and writes the whole block back to the same position. Traces with
   * no matching receiver are written back unchanged. Example: start = 10 and end = 14 give nt = 5,
   * a 600-byte block at byte 200 + 1200 = 1400.
   */
  private void convert_tt(byte[] traceBuff, int ishot, int index, GeomTraceData trace, HashMap<Integer, Float> receiverMap, int nr) throws Exception {
    GeomUniqueData shot = this.doc.shotData[ishot];
    int nt = shot.end - shot.start + 1;
    int traceLen = nt * 120;
    // Database: 200-byte header followed by 120-byte trace records
    long pf = (200 + shot.start * 120L);
    this.doc.databaseFile.seek(pf);
    this.doc.databaseFile.read(traceBuff, 0, traceLen);
    for (int it = 0; it < nt; it++) {
      int p = 120 * it;
      // The same trace object is reused for every record; getData reloads it from the buffer at
      // offset p.
      trace.getData(traceBuff, p);
      Float receiverTime = receiverMap.get(Integer.valueOf(trace.receiverID));
      if (receiverTime != null) {
        float time = receiverTime.floatValue();
        trace.putValue(index, time);
        trace.putData(traceBuff, p);
      } 
    } 
    this.doc.databaseFile.seek(pf);
    this.doc.databaseFile.write(traceBuff, 0, traceLen);
  }
}
