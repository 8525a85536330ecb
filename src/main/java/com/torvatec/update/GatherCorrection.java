/*
 * Remaps a gather's traces with a time shift taken from user picks and hands the result to the
 * view. update copies the gather into gth and turns each pick into a shift and a sample index,
 * both in samples. rmoApply spreads the picks over every sample by linear interpolation. It then
 * rebuilds each offset trace by interpolating the saved input at shifted positions. The five work
 * arrays persist between calls and are reallocated only when too small, or for gth when its size
 * changes.
 */
package com.torvatec.update;

import com.torvatec.util.Point;

import java.util.ArrayList;

public class GatherCorrection
{
  private RmovelView view;
  private float[] gth;
  private float[] rpick;
  private float[] zpick;
  private float[] rmo1;
  private float[] rmo2;

  public GatherCorrection(RmovelView view)
  {
    this.view = view;
  }

  public void update(ArrayList points, int idatum)
  {
  	int nz = view.doc.gatherInfo.nt;
  	int noff = view.doc.gatherInfo.nv;
  	
  	// Assign member variable gth[]
  	if (gth == null || gth.length != nz * noff)
    	gth = new float[nz * noff];
    // rmoApply overwrites its array, so it works on this copy and the plot's gather data is only
    // read.
    System.arraycopy(view.plot.memorySegy.gatherData,0, gth,0, nz*noff);
    
    float offmin = view.doc.gatherInfo.minV;
    float offinc = view.doc.gatherInfo.dv;
    float rmomin = view.doc.semblanceInfo.minV;
    float rmoinc = view.doc.semblanceInfo.dv;
  	int npick = points.size();
    // Scaled by 1000 to match the p.y*1000 in setPickData, so zpick comes out in samples.
    float dz = view.doc.semblanceInfo.dt * 1000.0f;
    // Assign member variable rpick[] and zpick[]
	if (rpick == null || rpick.length < npick)
    	rpick = new float[npick];
	if (zpick == null || zpick.length < npick)
    	zpick = new float[npick];
    setPickData(points, rpick, zpick, npick, dz, rmomin, rmoinc);
  
  	rmoApply(gth, nz, noff, offmin, offinc, 
  		rpick, zpick, npick, idatum);
  	view.updateGather(gth, nz, noff);
  }

  private void setPickData(ArrayList points,
  	float[] rpick, float[] zpick,
  	int np, float dz, float rmomin, float rmoinc)
  {
  	for (int ip=0; ip<np; ++ip)
  	{
  		Point p = (Point)points.get(ip);
  		// p.x is a 1-based position on the semblance axis. For example, p.x=3 with rmomin=-20,
  		// rmoinc=5 and dz=4 gives ((2*5)-20)/4 = -2.5 samples.
  		rpick[ip] = ((p.x-1.0f)*rmoinc + rmomin) / dz;
  		// For example, p.y=0.5 with dz=4 gives sample 125.
  		zpick[ip] = p.y * 1000.0f / dz;
  	}
  }
  
  private void rmoApply(float[] gth, int nz, int noff, 
        float offmin, float offinc,
        float[] rpick, float[] zpick,
        int npick, int idatum)
{
  float offmax = offmin + (noff-1)*offinc;
  float X_2 = offmax * offmax;
  float rX = 1.0f / X_2;

  float fdatum = idatum;
  // bg marks samples without a pick; a sample counts as picked only if its value is at least -nz
  // (bg0).
  float bg = -4.0f * nz;
  float bg0 = -nz;
  float r36, r48, r120, r720;
  r36 = 1.0f / 36.0f;
  r48 = 1.0f / 48.0f;
  r120= 1.0f / 120.0f;
  r720= 1.0f / 720.0f;
  float x2, xdX2, fi, fi2, fj, zi, zi2, zi2_1, zi2_4, zi2_9;
  int iz0, iz1, iz2, i, j, ioff, istart, izmin;
  float f1, f2, a, b, c, off;

  if (rmo1 == null || rmo1.length < nz)
	rmo1 = new float[nz];
  if (rmo2 == null || rmo2.length < nz)
	rmo2 = new float[nz];
  for (i=0; i<nz; ++i) rmo2[i] = bg;
  for (i=0; i<npick; ++i)
  {
    // Pick times truncate to a sample, and the last sample can never hold a pick. A later pick at
    // the same sample overwrites an earlier one.
    j = (int)zpick[i];
    if (j>=0 && j<nz-1)
      rmo2[j] = rpick[i];
  }
  
  // Find out the first none bg value in rmo2
  for(i=0; i<nz; ++i)
    if (rmo2[i] >= bg0) break;
  // With no usable pick, the function returns early and gth stays an unchanged copy, which update
  // still sends to the view.
  if (i>=nz) return;  
  istart = i;
  
  // Fill value from zero to (istart-1) with the value at istart
  for (i=0; i< istart; ++i)  rmo2[i] = rmo2[istart];
  
  // Linear interpolation
  iz2 = istart;
  f2 = rmo2[istart];
  for (i=istart+1; i<nz; ++i)
  {
  	if (rmo2[i] < bg0) continue;
    iz1 = iz2; f1 = f2; iz2 = i; f2 = rmo2[i];
    // Example: picks of 2 at sample 10 and 6 at sample 20 give a=0.4 and b=-2, so sample 15 gets
    // 4.
    a = (f2-f1) / (iz2-iz1);
    b = f1 - a * iz1;
    for (j=iz1+1; j<iz2; ++j)
    	rmo2[j] = a * j + b;
  }
  
  // Fill value from iz2 to nz with the value at iz2
  iz1 = iz2; f1 = f2;
  for (i=iz1+1; i<nz; ++i)
  	rmo2[i] = f1;
  
  off = offmin;
  for (ioff=0; ioff < noff; ++ioff, off += offinc)
  {
    // gth holds traces one after another, nz samples per offset.
    istart = ioff * nz;
    x2 = off * off;
    xdX2 = x2 * rX;
    for (i=0; i<nz; ++i)
    {
      j = i + istart;
      // The input trace is saved and its output zeroed, so samples above idatum or skipped below
      // stay zero.
      rmo1[i] = gth[j];
      gth[j] = 0.0f;
    }
    
    izmin = idatum;
    for (iz0 = izmin; iz0<nz; ++iz0)
    {
      fi = iz0-idatum;
      fi2 = fi*fi;
      c = fi + rmo2[iz0];
      // b is fi² plus (off/offmax)² times ((fi+shift)² − fi²). At zero offset the source is iz0
      // itself; at the largest offset with fi=100 and shift -4, fj = idatum+96.
      b = fi2 + xdX2 * (c*c - fi2);
      if (b<0.0f) continue;
      fj = fdatum + (float)Math.sqrt(b);
      i = (int)fj;
      iz1 = i-3; iz2 = i+3;
      // Seven input samples, i-3 through i+3, are required, so outputs near either trace end stay
      // zero.
      if (iz1<0 || iz2>=nz) continue;
      zi = fj - i;
      zi2= zi*zi;
      zi2_1 = zi2 - 1.0f;
      zi2_4 = zi2 - 4.0f;
      zi2_9 = zi2 - 9.0f;
      // A degree-six polynomial through the seven samples around i, evaluated at fraction zi; at
      // zi=0 the weights reduce exactly to rmo1[i].
      gth[iz0+istart] =  zi * zi2_1 * zi2_4*r720 * 
        ((zi-3.0f)*rmo1[i-3] + (zi+3.0f)*rmo1[i+3])
        - zi * zi2_1 * zi2_9 * r120 *
        ((zi-2.0f)*rmo1[i-2] + (zi+2.0f)*rmo1[i+2])
        + zi * zi2_4 * zi2_9 * r48 *
        ((zi-1.0f)*rmo1[i-1] + (zi+1.0f)*rmo1[i+1])
        - zi2_1 * zi2_4 * zi2_9 * r36 * rmo1[i];
    }
  }
  
}

}
