/*
 * Computes line coordinates for every shot and receiver of the open project on a background
 * thread, then saves the database header and the shot/receiver data. runWithThread starts runTask,
 * which calls doJobs; doJobs builds one LineTraverse from the project line and passes the shot
 * array and then the receiver array through project. project overwrites each point's xx and yy and
 * widens a shared four-slot range. Listeners are told only when every step, the saving included,
 * succeeded.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JOptionPane;

/**
 * Applies the line traverse of a 2D project: every shot and receiver gets line coordinates
 * (XX = distance along the line, YY = offset from it) from its map X/Y, the XX/YY range and
 * transform type 1 (line traverse) are stored in the database header, and listeners are told
 * with "UpdateRotationCoordinate", as after a shift and rotation.
 */
public class ProjectToLineTraverse2D {
  private GeomDoc doc;
  private StatusBar statusBar;
  private PropertyChangeSupport propertyChangeSupport;

  public ProjectToLineTraverse2D(GeomDoc doc, StatusBar statusBar) {
    this.doc = doc;
    this.statusBar = statusBar;
  }

  /**
   * The support object is made with the first listener, so firePropertyChange does nothing until
   * one has been added.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if (propertyChangeSupport == null) {
      propertyChangeSupport = new PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  private void firePropertyChange(String name, Object prev_val, Object new_val) {
    if (propertyChangeSupport != null) {
      propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
    }
  }

  /**
   * runTask runs on the new thread, so its status bar updates and message dialogs come from that
   * thread, not from the caller's.
   */
  public void runWithThread() {
    new Thread() { public void run() { runTask(); } }.start();
  }

  private void runTask() {
    String err = null;
    statusBar.setText("Projecting geometry to line-traverse ...");
    try {
      doJobs();
      // The header is saved only after doJobs has set the XX/YY range and transform type; an
      // exception in any step skips the rest and goes to the error dialog.
      doc.headerData.save(doc.databaseFile);
      doc.saveUniqueShotReceiver();
    }
    catch (Exception e) {
      Debug.printStackTrace(e);
      err = e.getMessage() != null ? e.getMessage() : e.toString();
    }
    statusBar.setText(" ");
    statusBar.setProgressValue(0);
    if (err == null) {
      // The old value null differs from TRUE, so the event always reaches the listeners.
      firePropertyChange("UpdateRotationCoordinate", null, Boolean.TRUE);
      JOptionPane.showMessageDialog(doc.frame, "Apply line-traverse finished.", "Info", JOptionPane.INFORMATION_MESSAGE);
    }
    else {
      JOptionPane.showMessageDialog(doc.frame, "Error to apply line-traverse.\n" + err, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void doJobs() {
    LineTraverse lineTraverse = new LineTraverse(doc.lineTraverseDoc.projectLine);
    int ns = doc.headerData.nShots;
    int nr = doc.receiverData.length;
    // Min/max pairs for XX, then for YY; starting at the infinities lets the first point set both
    // ends. With no shots and no receivers they stay infinite and are stored that way.
    float[] range = { Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
        Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY };
    project(lineTraverse, ns, doc.shotData, 0, ns + nr, range);
    project(lineTraverse, nr, doc.receiverData, ns, ns + nr, range);
    lineTraverse.dispose();

    doc.headerData.minimumXX = range[0];
    doc.headerData.maximumXX = range[1];
    doc.headerData.minimumYY = range[2];
    doc.headerData.maximumYY = range[3];
    doc.headerData.transformType = 1; // line traverse
  }

  private void project(LineTraverse lineTraverse, int n, GeomUniqueData[] data, int offset, int total, float[] range) {
    for (int i = 0; i < n; i++) {
      // Progress counts across both calls: with ns = 100 and nr = 300, shot 49 reports 50/400 =
      // 0.125 and receiver 0 reports 101/400.
      statusBar.setProgressValue((float) (i + 1 + offset) / (float) total);
      GeomUniqueData p = data[i];
      lineTraverse.geom_to_line(p.x, p.y);
      p.xx = lineTraverse.xout;
      p.yy = lineTraverse.yout;
      range[0] = Math.min(range[0], p.xx);
      range[1] = Math.max(range[1], p.xx);
      range[2] = Math.min(range[2], p.yy);
      range[3] = Math.max(range[3], p.yy);
    }
  }
}
