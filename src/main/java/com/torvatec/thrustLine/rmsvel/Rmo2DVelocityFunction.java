package com.torvatec.thrustLine.rmsvel;

import com.torvatec.util.Point;

import java.io.RandomAccessFile;
import java.util.AbstractList;
import java.util.Arrays;

/**
 * Class for the 2-D velocity function.
 * It reads the velocity model file.
 */
public class Rmo2DVelocityFunction {
  private rmsvelView view;
  // -------------------------------------------------------------------
  // Model file information
  private RandomAccessFile modelFile;
  private long nx;  // number of grid points
  private long ny;
  private long nz;
  private float dx; // grid intervals
  private float dy;
  private float dz;
  private float x0; // start point
  private float y0;
  private float z0;
  float vmin; // velocity minimum
  float vmax; // velocity maximum
  // -------------------------------------------------------------------
  
  public Line layer;
  
  /**
   * The model header is read at construction; if the file cannot be opened or read, modelFile
   * stays null.
   */
  public Rmo2DVelocityFunction(rmsvelView view, int type) {
    this.view = view;
    
    // Read the model file
    openModel();
  }
  
  /**
   * Close errors are ignored, and modelFile is nulled so that calling this again does nothing.
   */
  public void dispose() {
    try {
      if (modelFile != null) modelFile.close();
      modelFile = null;      
    } catch (Exception e) {
    }
  }
  
  // -----------------------------------------------------------------------------------
  // Methods
  /**
   * Update the layer model according to the picking values.
   * The range of the layer is determined by the picking file range.
   */
  public void update(AbstractList points, int idatum, boolean semblance) {
    int npick = points.size();
    // An empty pick list leaves the view and vmin/vmax untouched.
    if(npick==0) return;
    
    // Sort the list
    Point[] sortPoints = new Point[npick];
    for (int i=0; i<npick; i++) {
      sortPoints[i] = new Point((Point)points.get(i));
    }
    // Sorting a separate array leaves the caller's list order unchanged; the points must be
    // Comparable or this throws.
    Arrays.sort(sortPoints);
    
    // Layer ranges in a view display
    int offn = view.doc.gatherInfo.nv;
    float offmin = view.doc.gatherInfo.minV; // offset
    float offinc = view.doc.gatherInfo.dv;
    float offmax = offmin + offinc*(offn-1);
    
    int rmon = view.doc.semblanceInfo.nv; // RMO
    float rmomin = view.doc.semblanceInfo.minV; // RMO
    float rmoinc = view.doc.semblanceInfo.dv;
    // This is the last value on the RMO axis, e.g. minV 1500, dv 10, nv 101 gives 2500.
    float rmomax = rmomin + rmoinc*(rmon-1);
    
    // These replace the range read from the model file, and mapToIndex scales against them.
    vmax = rmomax;
    vmin = rmomin;
    // For example, dt 0.004 s gives 4 ms.
    float dz = view.doc.semblanceInfo.dt * 1000; // sample interval (ms)
    
    // Define a layer list
    // (1) Absolute layer number from picking points
    float[] rpick = new float[npick]; // ranges to the model
    float[] zpick = new float[npick];
    
    for (int ip=0; ip<npick; ip++) {
      Point p = sortPoints[ip];
      // p.y is a 1-based axis index, so index 1 maps to rmomin, e.g. y 3 with dv 10 from 1500
      // gives 1520.
      rpick[ip] = (p.y-1)*rmoinc + rmomin;
      // This gives a sample number from the gather start, e.g. x 0.5 s, minT 0, dz 4 ms gives 125.
      zpick[ip] = (p.x - view.doc.sgyInfo.minT) * 1000 / dz; // depth sample
    }
    
    // Make the function of the interval velocity with respect to the depth
    double[] vout = new double[rpick.length];
    // Depth in the time
    double[] zinTime = new double[zpick.length];
    
    // Currently, a time interval version is only used.
    if(view.isIntervalVelocity()) {
      for (int i=0; i<npick; i++) zinTime[i] = sortPoints[i].x;
      // dz/1000 is seconds again, so tpick*dt inside is a time in seconds.
      vrms2interval(rpick, zpick, rpick.length, vout, dz/1000.0f, rmomin, rmomax, idatum);
      // Converts the velocity to the index on the velocity axis
      mapToIndex(vout, rmon);
      
      // Make double line information for display.
      // Use for the upper and lower values with respect to the picking values.
      double vp[] = new double[rpick.length+rpick.length];
      double zp[] = new double[zpick.length+zpick.length];
      
      // This builds a staircase of 2*npick points; for 3 picks:
      // (v0,0),(v0,t0),(v1,t0),(v1,t1),(v2,t1),(v2,t2).
      int index = 1;
      vp[0] = vout[0];
      zp[0] = 0;
      for (int ip=0; ip<npick; ip++) {
        vp[index] = vout[ip];
        zp[index] = zinTime[ip];
        index++;
        // Stopping here avoids reading vout[npick], and the arrays come out exactly full.
        if(ip==npick-1) break; // to avoid an array crash
        vp[index] = vout[ip+1];
        zp[index] = zinTime[ip];
        index++;
      }
      
      if(semblance) view.updateSemblanceVelocity(vp, zp);
      else view.updateHorizontalVelocity(vp, zp);
    }
    
  }
  
  private void mapToIndex(double[] vout, int rmon) {
    float xmin = 0.5f; // minimum position (index starting from 1)
    // For vmin 1500, vmax 2500, rmon 101, r is about 0.1009, so 2000 maps to about 50.95.
    double r = rmon/(vmax-vmin+1);
    for (int ip=0; ip<vout.length; ip++) {
      vout[ip] = xmin + (vout[ip]-vmin)*r; // index is just interpolation
      // Only negative results are replaced.
      if(vout[ip]<0) vout[ip] = 1;
    }
  }
  
  /**
   * Dix conversion: vint² = (t2·v2² − t1·v1²)/(t2 − t1), with times measured from the datum. For
   * t1 1 s at 2000 and t2 2 s at 2500, this gives 8.5e6, or about 2915.
   */
  void vrms2interval(float rpick[], float tpick[], int npick, double vout[], float dt, float vrms_min, float vrms_max, int idatum) {
    if(rpick.length == 0) return;
    float tt0 = idatum * dt; // value of the top
    vout[0] = rpick[0];
    float t1 = tpick[0]*dt - tt0;
    float v1 = rpick[0];
    for (int i=1; i<npick; i++) {
      float t2 = tpick[i] * dt - tt0;
      float v2 = rpick[i];
      // A pick not later than the last accepted one repeats the previous output, and t1/v1 stay on
      // the previous pick.
      if(t2 <= t1) { vout[i] = vout[i-1]; continue; }
      double vrmsSquaredDiff = (t2*v2*v2 - t1*v1*v1) / (t2-t1);
      if(vrmsSquaredDiff > 0) {
        vout[i] = (float)Math.sqrt(vrmsSquaredDiff);
        if(vout[i]<vrms_min) vout[i] = vrms_min;
        if(vout[i]>vrms_max) vout[i] = vrms_max;
      } else {
        // A non-positive squared interval velocity falls back to the minimum.
        vout[i] = vrms_min;
      }
      t1 = t2;
      v1 = v2;
    }
  }
  
  
  /**
   * Convert residual moveout picks to rms velocities.
   * @param offmax Offset maximum
   * @param tpick Picking times (samples)
   * @param idatum Datum time index
   * @param vout Velocities (output)
   */
  static void rmo2vel_funcTime(float[] rpick, float[] tpick, // rpick: residual moveout picks
      int npick, float[] vin, // vin: RMS velocity (velocity function from picking file)
      double[] vout, // velocity (output)
      float dt, float offmax, float vrms_min, float vrms_max,
      int idatum) {
    
    // idatum: layer index of the 0 depth datum
    float tdatum = idatum*dt; // value of the top
    
    // vout = offmax / sqrt(t0r² − t0d² + (offmax/vin)²); with a zero residual pick, t0r equals t0d
    // and the result is vin.
    for (int i=0; i<npick; i++) {
      float t0 = tpick[i]*dt; // t(0) stack time
      float offOverV = offmax / vin[i]; // offset / velocity
      // from the datum
      float t0d = t0 - tdatum;
      float t0r = rpick[i]*dt + t0d; // rms time corrected to the datum
      
      double radicand = t0r*t0r - t0d*t0d + offOverV*offOverV;
      if(radicand > 0) {
        vout[i] = offmax / (float)Math.sqrt(radicand);
        if(vout[i]<vrms_min) vout[i] = vrms_min;
        if(vout[i]>vrms_max) vout[i] = vrms_max;
      } else {
        // With no real root, the input velocity is kept and is not clamped.
        vout[i] = vin[i];
      }
    }
  }
  
  /**
   * Picks above the datum are passed through unchanged; the rest are converted in depth and then
   * turned into interval velocity and depth pairs.
   */
  static void rmo2vel_funcDepth (float[] rpick, float[] zpick,
      int npick, float[] vin, // input velocities
      double[] vout, double[] zout, 
      float dz, float offmax, // propagation distance
      float vmin, // velocity min
      float vmax, // velocity max
      int idatum) {
    
    // rpick, vin, zpick are not modified within this function.
    // rpick: array of ranges
    // vout, zout: output
    // vmin,vmax: velocity range
    // idatum: layer index of the 0 depth datum
    float rdz = 1/dz;
    float fdatum = idatum;
    
    // working arrays
    float[] rp = new float[npick]; // ranges
    float[] zp = new float[npick]; // depths
    float[] vp = new float[npick]; // velocities
    float[] tp = new float[npick]; // times
    int i;
    
    // ignore the data above datum
    for (i=0; i<npick; i++) {if(zpick[i]>=fdatum) break;}
    // istart is the first pick at or below the datum.
    int istart = i;
    for (i=0; i<istart; i++) {
      vout[i] = vin[i];
      zout[i] = zpick[i];
    }
    // If every pick is above the datum, everything has been copied through.
    if(istart==npick) return;
    
    int np = npick-istart; // num of points to use
    for (i=0; i<np; i++) {
      int j = i+istart;
      rp[i] = rpick[j]*dz; // in terms of depth samples
      zp[i] = (zpick[j]-fdatum)*dz; // depths relative to datum
      vp[i] = vin[j];
    }
    
    // combine velocities assuming constant velocity for half two-way times above each point
    for (i=0; i<np; i++) rp[i] = 2*rp[i]/vp[i]; // rp was range, now two-way time
    tp[0] = 2*zp[0]/vp[0];
    float sum_t = tp[0];
    float dt = tp[0];
    float sum_v2dt = dt*vp[0]*vp[0];
    for (i=1; i<np; i++) {
      // vp[i] is still the input velocity here and is overwritten below, so each interval uses its
      // own pick's velocity.
      dt = 2*(zp[i]-zp[i-1])/vp[i];
      float v2dt = dt*vp[i]*vp[i];
      sum_t += dt;
      sum_v2dt += v2dt;
      tp[i] = sum_t;
      // This is a time-weighted RMS: for zp 100, 300 and vp 2000, 3000, sum_t is 0.2333 and the
      // result is about 2619.
      vp[i] = (float) Math.sqrt(sum_v2dt/sum_t);
    }
    
    // use same method as time vel function to combine velocities
    for (i=0; i<np; i++) {
      float t0 = tp[i]; // t(0)
      float offOverV = offmax / vp[i]; // offset/velocity
      float t0r = rp[i] + t0; // rms time
      // Same moveout formula as the time version; a non-positive radicand leaves vp[i] unclamped.
      float radicand = t0r*t0r-t0*t0+offOverV*offOverV;
      if(radicand>0) {
        vp[i] = offmax/(float)Math.sqrt(radicand);
        // constraints on range of values
        if(vp[i]<vmin) vp[i] = vmin;
        if(vp[i]>vmax) vp[i] = vmax;
      }
    }
    
    // get interval velocity versus depth function
    float vmin2 = vmin*vmin, vmax2 = vmax*vmax;
    float t1 = tp[0];
    float v1_2 = vp[0]*vp[0];
    float sum_z = zp[0];
    vout[istart] = vp[0];
    // Since zp[0] = (zpick − fdatum)·dz, this returns zpick[istart].
    zout[istart] = fdatum+sum_z/dz;
    for (i=1; i<np; i++) {
      float t2 = tp[i];
      float v2_2 = vp[i]*vp[i];
      float sumDiff = t2*v2_2 - t1*v1_2;
      if(t2 > t1) {
        float vint2 = sumDiff / (t2-t1);
        float vint;
        // Clamping in the squared domain keeps sqrt away from negative values.
        if(vint2 < vmin2) vint = vmin;
        else if(vint2 > vmax2) vint = vmax;
        else vint = (float)Math.sqrt(vint2);
        // The depth step is half the two-way time times the interval velocity; it is divided by dz
        // to return to samples.
        sum_z += 0.5f*(t2-t1)*vint;
        vout[i+istart] = vint;
        zout[i+istart] = fdatum+sum_z/dz;
        t1 = t2;
        v1_2 = v2_2;
      } else {
          // Non-increasing times repeat the previous output point and keep t1/v1_2 on the last
          // accepted pick.
          vout[i+istart] = vout[i+istart-1];
          zout[i+istart] = zout[i+istart-1];
      }
    }
  }
  
  // --------------------------------------------------------------------------------
  // File access for the model file
  
  /**
   * Open a model file.
   */
  private void openModel() {
    openModel(view.doc.velocityModelFileName);
  }
  
  public void openModel(String fileName) {
    try {
      modelFile = new RandomAccessFile(fileName,"r");
      modelFile.readInt();  // skipped
      nx = modelFile.readInt() ; // grid number
      ny = modelFile.readInt() ;
      nz = modelFile.readInt() ;
      dx = modelFile.readFloat(); // grid interval (m)
      dy = modelFile.readFloat(); // grid interval (m)
      dz = modelFile.readFloat(); // grid interval (m)
      x0 = modelFile.readFloat(); // h=0 (m)
      y0 = modelFile.readFloat(); // h=0 (m)
      z0 = modelFile.readFloat(); // h=0 (m)
      // The fields above end at byte 40; bytes 40 to 43 are skipped.
      modelFile.seek(44); // byte offset of the velocity range
      vmin = modelFile.readFloat();
      vmax = modelFile.readFloat();
    } catch (Exception e) {
      // Fields read before the failure keep their new values.
      dispose();
    }
  }
  
  /**
   * z must be at least as long as v.
   */
  private Line convertToLayer(double[] v, double[] z) {
    Line line = new Line();
    for (int i=0; i<v.length; i++) {
      line.addViewPoint((float)v[i], (float)z[i]);
    }
    return line;
  }
}
