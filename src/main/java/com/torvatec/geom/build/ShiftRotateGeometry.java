/*
 * Moves every shot and receiver into a shifted, rotated frame and saves the result. The
 * constructor turns a compass azimuth and a new origin into sine, cosine and offset fields. run
 * then applies them to each point's x,y to fill xx,yy, computes the xx,yy extent from those new
 * values, and saves the header and the unique shot/receiver data. It returns null on success, or
 * the exception's message if any step throws.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomUniqueData;

/***************************
 This class will do shift and/or rotate operation.
 **************************/

public class ShiftRotateGeometry {
  private GeomDoc doc;

  private double sin;

  private double cos;

  private double x0;

  private double y0;

  /** Construct ShiftRotateGeometry. */
  public ShiftRotateGeometry(GeomDoc doc, float angle0, float x0, float y0) {
    this.doc = doc;
    // Converts the compass azimuth (clockwise from north) to a math angle (counterclockwise from
    // +x). For example, 90 gives 0, so sin=0 and cos=1 and only a shift remains. 0 gives a quarter
    // turn, so a point due north of the origin lands on the +xx axis.
    double angle = Math.PI * (90.0 - angle0) / 180;
    this.sin = Math.sin(angle);
    this.cos = Math.cos(angle);
    this.x0 = x0;
    this.y0 = y0;
  }

  /**
   * Run the rotation process.
   * @return error message.
   */
  public String run() {
    doc.statusBar.setText("Shift and Rotate Geometry ...");
    try {
      doJobs();
      setRange();
      doc.headerData.save(doc.databaseFile);
      doc.saveUniqueShotReceiver();
    }
    catch (Exception e) {
      Debug.printStackTrace(e);
      return e.getMessage();
    }
    return null;
  }

  /** Do calculation of this step. */
  private void doJobs() throws Exception {
    int ns = doc.headerData.nShots;
    int nr = doc.receiverData.length;
    doJobs(ns, doc.shotData, 0, ns+nr);
    doJobs(nr, doc.receiverData, ns, ns+nr);
    doc.statusBar.setText(" ");
    doc.statusBar.setProgressValue(0);
  }

  private void doJobs(int n, GeomUniqueData[] data, int offset, int total) throws Exception {
    for(int i=0; i<n; i++) {
      // Shots take the first ns steps of the shared progress scale and receivers the rest. With 3
      // shots and 2 receivers, shots report 0.2 to 0.6 and receivers 0.8 and 1.0.
      doc.statusBar.setProgressValue((float)(i+1+offset)/(float)total);
      GeomUniqueData p = data[i];
      // The offset from the new origin is rotated by minus the angle, so the new xx axis points
      // along the azimuth.
      p.xx = (float)((p.x-x0)*cos + (p.y-y0)*sin);
      p.yy = (float)((p.y-y0)*cos - (p.x-x0)*sin);
    }
  }

  /** Set shot and receiver XX,YY range and Transform Type. */
  private void setRange() {
    //@Todo: should get both current shot and receiver to avoid many checking.
    float minimumXX = Float.POSITIVE_INFINITY;
    // Start at the opposite infinities so the first point sets both bounds; with no shots or
    // receivers they stay infinite.
    float maximumXX = Float.NEGATIVE_INFINITY;
    float minimumYY = Float.POSITIVE_INFINITY;
    float maximumYY = Float.NEGATIVE_INFINITY;

    int ns = doc.headerData.nShots;
    for(int j=0; j<ns; j++) {
      GeomUniqueData s = doc.shotData[j];
      if(minimumXX>s.xx) minimumXX = s.xx;
      if(maximumXX<s.xx) maximumXX = s.xx;
      if(minimumYY>s.yy) minimumYY = s.yy;
      if(maximumYY<s.yy) maximumYY = s.yy;
    }

    int nr = doc.receiverData.length;
    for(int j=0; j<nr; j++) {
      GeomUniqueData s = doc.receiverData[j];
      if(minimumXX>s.xx) minimumXX = s.xx;
      if(maximumXX<s.xx) maximumXX = s.xx;
      if(minimumYY>s.yy) minimumYY = s.yy;
      if(maximumYY<s.yy) maximumYY = s.yy;
    }

    doc.headerData.minimumXX = minimumXX;
    doc.headerData.maximumXX = maximumXX;
    doc.headerData.minimumYY = minimumYY;
    doc.headerData.maximumYY = maximumYY;

    // Must run after doJobs, since the bounds come from the freshly computed xx,yy values.
    doc.headerData.transformType = 2; //rotation & shift
  }
}
