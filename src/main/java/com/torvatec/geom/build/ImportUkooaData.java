/*
 * Loads shot and receiver coordinates from a fixed-column UKOOA text file into the document, then
 * writes them and derived offsets into every trace record of the database. run() starts a thread
 * that calls readFile() and then saveToDatabase(); only when both succeed is an UpdateDatabase
 * property change fired and the totals shown. readFile() fills the x, y and z of the document's
 * shot and receiver entries, and saveToDatabase() copies them into each shot's block of 120-byte
 * trace records and gathers offset and coordinate bounds for the header save.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.util.ByteUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class ImportUkooaData {
  private GeomDoc doc;
  
  /**
   * Counts the S lines whose id is in doc.shotMap, so a repeated point is counted each time;
   * nreceiver does the same for R lines.
   */
  private int nshot;
  
  private int nreceiver;
  
  private PropertyChangeSupport propertyChangeSupport;
  
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // The support object is made on the first call, so every added listener receives events.
    if (this.propertyChangeSupport == null)
      this.propertyChangeSupport = new PropertyChangeSupport(this);
    this.propertyChangeSupport.addPropertyChangeListener(listener);
  }
  
  private void firePropertyChange(String name, Object prev_val, Object new_val) {
    this.propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
  }
  
  public ImportUkooaData(GeomDoc doc) {
    this.doc = doc;
  }
  
  public void run(final String fileName) {
    (new Thread() {
        public void run() {
          ImportUkooaData.this.doJobs(fileName);
        }
      }).start();
  }
  
  private void doJobs(String fileName) {
    try {
      Thread.sleep(100L);
      readFile(fileName);
      saveToDatabase();
      firePropertyChange("UpdateDatabase", null, new Boolean(true));
      String msg = "Import UKOOA data finished.\nTotal shots = " + this.nshot + "\n" + "Total receivers = " + this.nreceiver;
      JOptionPane.showMessageDialog(this.doc.frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception e) {
      e.printStackTrace();
      String err = "Error to import UKOOA data.\n" + e.getMessage();
      JOptionPane.showMessageDialog(this.doc.frame, err, "Error", JOptionPane.ERROR_MESSAGE);
    } 
    // Runs after success or failure, so the shared status bar is always reset.
    this.doc.statusBar.setText("");
    this.doc.statusBar.setProgressValue(0);
  }
  
  private void readFile(String fileName) throws Exception {
    this.doc.statusBar.setText("Importing data ...");
    File file = new File(fileName);
    // Progress is characters read over file length; line terminators are not added to m, so the
    // bar ends a little short of full.
    long max = file.length();
    file = null;
    long m = 0L;
    int type = 0;
    this.nshot = 0;
    this.nreceiver = 0;
    int id = 0;
    BufferedReader reader = new BufferedReader(new FileReader(fileName));
    try {
    String line = null;
    while ((line = reader.readLine()) != null) {
      int size = line.length();
      m += size;
      this.doc.statusBar.setProgressValue((float)m / (float)max);
      // Lines under 70 characters cannot hold the z column (64 to 70) and are skipped, as are
      // lines starting with anything but S or R.
      if (size < 70)
        continue; 
      if (line.startsWith("S")) {
        type = 1;
      } else if (line.startsWith("R")) {
        type = 2;
      } else {
        continue;
      } 
      // Fixed columns: point id, easting, northing, elevation
      String idStr = line.substring(19, 25).trim();
      String xStr = line.substring(46, 55);
      String yStr = line.substring(55, 64);
      String zStr = line.substring(64, 70);
      // An id with a decimal point is scaled by 100 and rounded, so "1234.5" becomes 123450; whole
      // ids are parsed as they are.
      if (idStr.indexOf(".") > 0) {
        id = Math.round(100.0F * Float.parseFloat(idStr));
      } else {
        id = Integer.parseInt(idStr);
      } 
      float x = Float.parseFloat(xStr);
      float y = Float.parseFloat(yStr);
      float z = Float.parseFloat(zStr);
      if (type == 1) {
        Integer shotIndex = this.doc.shotMap.get(Integer.valueOf(id));
        if (shotIndex != null) {
          this.nshot++;
          int is = shotIndex.intValue();
          this.doc.shotData[is].x = x;
          this.doc.shotData[is].y = y;
          // The elevation is stored negated, so 35.0 in the file becomes z = -35.0.
          this.doc.shotData[is].z = -z;
        } 
        continue;
      } 
      // Only receiver lines reach here; ids not in doc.receiverMap are ignored.
      Integer receiverIndex = this.doc.receiverMap.get(Integer.valueOf(id));
      if (receiverIndex != null) {
        this.nreceiver++;
        int ir = receiverIndex.intValue();
        this.doc.receiverData[ir].x = x;
        this.doc.receiverData[ir].y = y;
        this.doc.receiverData[ir].z = -z;
      } 
    } 
    } finally {
      reader.close();
    }
    this.doc.statusBar.setText("");
    this.doc.statusBar.setProgressValue(0);
  }
  
  /**
   * Offset bounds come only from trace offsets, while the X, Y and Z bounds cover every shot and
   * receiver; with no shots, the offset bounds keep their infinite start values.
   */
  private void saveToDatabase() throws Exception {
    this.doc.statusBar.setText("Saving data ...");
    float minimumOffset = Float.POSITIVE_INFINITY;
    float maximumOffset = Float.NEGATIVE_INFINITY;
    float minimumX = Float.POSITIVE_INFINITY;
    float maximumX = Float.NEGATIVE_INFINITY;
    float minimumY = Float.POSITIVE_INFINITY;
    float maximumY = Float.NEGATIVE_INFINITY;
    float minimumZ = Float.POSITIVE_INFINITY;
    float maximumZ = Float.NEGATIVE_INFINITY;
    ArrayList<GeomUniqueData> shotsV = new ArrayList<GeomUniqueData>();
    ArrayList<GeomUniqueData> receiversV = new ArrayList<GeomUniqueData>();
    RandomAccessFile rmFile = this.doc.databaseFile;
    int nShots = (this.doc.shotData).length;
    byte[] buf = new byte[this.doc.getMaxTraceOfShot() * 120];
    float[] offsetV = null;
    // Only 2D (is2d3d == 2) collects the offsets first, so their sign can depend on where the
    // nearest receiver sits in the block.
    if (this.doc.is2d3d == 2)
      offsetV = new float[this.doc.getMaxTraceOfShot()]; 
    // istep starts at 0 here, so for 250 shots (nstep = 3) the bar updates at shots 3, 6, 9 and so
    // on.
    int nstep = nShots / 100 + 1;
    int istep = 0;
    for (int is = 0; is < nShots; is++) {
      if (istep == nstep) {
        this.doc.statusBar.setProgressValue((1.0F + is) / nShots);
        istep = 0;
      } 
      istep++;
      GeomUniqueData shot = this.doc.shotData[is];
      shotsV.add(shot);
      float sx = shot.x;
      float sy = shot.y;
      float sz = shot.z;
      if (minimumX > sx)
        minimumX = sx; 
      if (maximumX < sx)
        maximumX = sx; 
      if (minimumY > sy)
        minimumY = sy; 
      if (maximumY < sy)
        maximumY = sy; 
      if (minimumZ > sz)
        minimumZ = sz; 
      if (maximumZ < sz)
        maximumZ = sz; 
      int nt = shot.end - shot.start + 1;
      int traceLen = nt * 120;
      // Database: 200-byte header followed by 120-byte trace records
      long pf = (200 + shot.start * 120L);
      rmFile.seek(pf);
      rmFile.read(buf, 0, traceLen);
      for (int it = 0; it < nt; it++) {
        int p = 120 * it;
        // The receiver id sits at offset 44 of each trace record; shot x, y and z go to offsets 24
        // to 32, receiver x, y and z to 48 to 56, and the offset to 68.
        int rid = ByteUtil.getInt(buf, p + 44);
        int ir = this.doc.receiverMap.get(Integer.valueOf(rid)).intValue();
        float rx = (this.doc.receiverData[ir]).x;
        float ry = (this.doc.receiverData[ir]).y;
        float rz = (this.doc.receiverData[ir]).z;
        ByteUtil.putFloat(sx, buf, p + 24);
        ByteUtil.putFloat(sy, buf, p + 28);
        ByteUtil.putFloat(sz, buf, p + 32);
        ByteUtil.putFloat(rx, buf, p + 48);
        ByteUtil.putFloat(ry, buf, p + 52);
        ByteUtil.putFloat(rz, buf, p + 56);
        // The offset is the horizontal distance only, with z ignored: a shot at (0, 0) and a
        // receiver at (3, 4) give 5.
        float d = (float)Math.sqrt(((sx - rx) * (sx - rx) + (sy - ry) * (sy - ry)));
        if (offsetV != null) {
          offsetV[it] = d;
          continue;
        } 
        ByteUtil.putFloat(d, buf, p + 68);
        if (minimumOffset > d)
          minimumOffset = d; 
        if (maximumOffset < d)
          maximumOffset = d; 
      } 
      // In 2D, offsets of traces before the nearest receiver are negative
      if (offsetV != null) {
        int ii = 0;
        float mind = Float.POSITIVE_INFINITY;
        int io;
        // Example: offsets 30, 20, 10, 20 put the minimum at index 2, giving -30, -20, 10, 20; on
        // a tie the first minimum wins because the comparison is strict.
        for (io = 0; io < nt; io++) {
          float d = offsetV[io];
          if (mind > d) {
            mind = d;
            ii = io;
          } 
        } 
        for (io = 0; io < nt; io++) {
          int p = io * 120;
          float d = offsetV[io];
          if (io < ii)
            d = -d; 
          ByteUtil.putFloat(d, buf, p + 68);
          if (minimumOffset > d)
            minimumOffset = d; 
          if (maximumOffset < d)
            maximumOffset = d; 
        } 
      } 
      // The updated block goes back to the same position it was read from.
      rmFile.seek(pf);
      rmFile.write(buf, 0, traceLen);
    } 
    int nReceivers = (this.doc.receiverData).length;
    for (int ir = 0; ir < nReceivers; ir++) {
      GeomUniqueData receiver = this.doc.receiverData[ir];
      receiversV.add(receiver);
      float rx = receiver.x;
      float ry = receiver.y;
      float rz = receiver.z;
      if (minimumX > rx)
        minimumX = rx; 
      if (maximumX < rx)
        maximumX = rx; 
      if (minimumY > ry)
        minimumY = ry; 
      if (maximumY < ry)
        maximumY = ry; 
      if (minimumZ > rz)
        minimumZ = rz; 
      if (maximumZ < rz)
        maximumZ = rz; 
    } 
    // The header save receives the shot and receiver lists and all the bounds; after it, the
    // document's own two save methods run.
    ScanShotReceiverID scan = new ScanShotReceiverID(this.doc, this.doc.statusBar, 0);
    scan.saveHeaderData(shotsV, receiversV, minimumOffset, maximumOffset, minimumX, maximumX, minimumY, maximumY, minimumZ, maximumZ);
    this.doc.saveUniqueShotReceiver();
    this.doc.saveLinetraversePoints();
    this.doc.statusBar.setText("");
    this.doc.statusBar.setProgressValue(0);
  }
}
