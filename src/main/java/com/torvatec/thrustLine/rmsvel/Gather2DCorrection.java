package com.torvatec.thrustLine.rmsvel;

import com.torvatec.util.Point;

import java.util.AbstractList;

/**
 * Applies a residual moveout correction to the current gather and hands it to the view. The work
 * buffers are kept between calls and only grow.
 */
public class Gather2DCorrection 
{
	private rmsvelView view;
	private float[] gth;  /* input gather 2D */
	
    /* auxiliary arrays: copy of the current offset trace */
    /* of "gth" and the resampled rmo functional */
    private float[] rmo1;
    private float[] rmo2;
    
    // convert to time rmo
    private float[] rpick;  /* picked rms velocities */
    private float[] zpick;  /* picked time units */
    
	public Gather2DCorrection(rmsvelView view) 
	{
		super();
		this.view = view;
	}

	/**
	 * re_Calculate Time Shift for correct gather2D
	 * @param points
	 */
	public void update(AbstractList points, int idatum) 
	{
		// get gather 2D
		int nz = view.doc.gatherInfo.nSamples;
		int noff = view.doc.gatherInfo.nv;
		
		if (gth == null || gth.length != nz*noff)
			gth = new float[nz*noff];
		
		int mode = 0;
		view.plot.updatePlotVerticalGather(mode);
		// The gather is copied because the correction zeroes and rewrites samples in place. Trace
		// ioff occupies gth[ioff*nz] to gth[ioff*nz+nz-1].
		System.arraycopy(view.plot.memorySegy.getGatherArray(), 0, gth, 0, nz*noff);
				
		float offmin = view.doc.gatherInfo.minV;
		float offinc =  view.doc.gatherInfo.dv;

		// param for initial semblance
		float rmomin = view.doc.semblanceInfo.minV;
		float rmoinc = view.doc.semblanceInfo.dv;
		
		int npick = points.size();
		if (rpick == null|| rpick.length<npick) 
			rpick = new float[npick];
		if (zpick == null|| zpick.length<npick) 
			zpick = new float[npick];
		
		setPickData(points, rpick, zpick, npick, view.doc.semblanceInfo.dt, rmomin, rmoinc);
        
		// correction on gather
        rmoApply(gth, nz, noff, offmin, offinc, rpick, zpick, npick, idatum);
        
        view.updateGather(gth, nz, noff);
        
	}
	
	// convert point to time and velocity
	private void setPickData(AbstractList points, float[] rpick, float[] zpick, int np, float dz, float rmomin, float rmoinc) 
	{
		for (int ip=0; ip<np; ip++) 
		{
			Point p = (Point)points.get(ip);
			// Pick x is a cell-centred column coordinate, so x = 0.5 gives rmomin. For example
			// rmomin 1000, rmoinc 10 and x 3.5 give 1030, which is then scaled by dz.
			rpick[ip] = (p.x-0.5f)*rmoinc+rmomin;
			rpick[ip] = rpick[ip] * dz; // convert to time (float)
			zpick[ip] = p.y / dz; // convert to sample index (float)
			
		}
			
	}
	
	// apply the residual moveout correction to every offset trace of the gather
	private void rmoApply(float[] gth, int nz, int noff, float offmin,
	        float offinc, float[] rpick, float[] zpick, int npick, int idatum) 
	{
        int ioff, iz, i, jj, iz1, iz2, istart;
        float x2, xdX2, rX,
                zi, zi2, zi2_1, zi2_4, zi2_9, fz, fz2,
                a, b, c, fj, bg, bg0,
                r48, r36, r120, r720;
        float offmax = offmin+(float)(noff-1)*offinc;
        
        rX = 1.f/(offmax*offmax);

        // auxiliary constants for resampling
        final float FDATUM = (float)idatum;
        // bg marks samples that have no pick, and any value at or above bg0 counts as valid. For
        // nz 500 the marker is -2000 and the threshold is -500.
        bg = -4.f*nz;
        bg0 = (float)-nz; // test for invalide values
        
        r36 = 1.f / 36.f;
        r48 = 1.f / 48.f;
        r120 = 1.f / 120.f;
        r720 = 1.f / 720.f;

        if (rmo1 == null|| rmo1.length < nz) rmo1 = new float[nz];
        if (rmo2 == null|| rmo2.length < nz) rmo2 = new float[nz];
        
        // *** reinterpolation ***
        
        // reset rmo2
        for (jj = 0; jj < nz; jj++) 
        {
        	rmo2[jj] = bg;
        }
        
        for(jj=0; jj<npick; jj++)
		{
        	// Picks are truncated to a whole sample. Picks on the last sample or outside the trace
        	// are dropped, and a later pick on the same sample replaces an earlier one.
        	int tz = (int)zpick[jj];
        	if (tz>=0 && tz<nz-1)
        		rmo2[tz] = rpick[jj];
		}
        
        // look up 1st value
        for (jj = 0; jj < nz; jj++)
		{
			if (rmo2[jj] >= bg0) break;
		}
        // With no usable pick the gather stays unchanged, and update still sends that uncorrected
        // copy to the view.
        if (jj < nz) 
        {

            istart = jj;

            // for jj < istart, put rmo(istart)
            for (i = 0; i < istart; ++i) 
            {
                    // Above the first pick the first value is held constant, and below the last
                    // pick the last value is held.
                    rmo2[i] = rmo2[istart];
            }

            // first valid value
            iz2 = istart;
            fz2 = rmo2[iz2];

            for (;;) 
            {
                    iz1 = iz2;
                    fz = fz2;

                    // look up next valid value
                    for (jj = iz1 + 1; jj < nz; jj++)
            		{
            			if (rmo2[jj] >= bg0) break;
            		}
                    if (jj < nz) iz2 = jj;
                    else break;

                    fz2 = rmo2[iz2];

                    // Here iz2 is always greater than iz1, so the slope never divides by zero.
                    a = (fz2 - fz) / (iz2 - iz1);
                    b = fz - a * iz1;

                    // reinterpolation (only linear)
                    for (jj = iz1 + 1; jj < iz2; ++jj)
                            rmo2[jj] = a * jj + b;

            }

            iz1 = iz2;
            fz = fz2;

            // iz > izactive --> put rmo(izactive)
            for (jj = iz1+1; jj < nz; ++jj) 
            {
                    rmo2[jj] = fz;
            }

        }
        else
        {
        	return ;
        }

        // *** end of reinterpolation ***

        for (ioff = 0; ioff < noff; ioff++, offmin += offinc) 
        {
                istart = ioff * nz;
                x2 = offmin * offmin;
                xdX2 = x2 * rX;

                for (iz = 0; iz < nz; iz++) 
                {
                        jj = iz + istart;
                    
                        // The trace is saved before zeroing because the output goes into the same
                        // samples. Samples above the datum, with a non-positive value, or too near
                        // the trace ends stay zero.
                        rmo1[iz] = gth[jj];
                        gth[jj] = 0.f;
                }

                for (iz = (int)FDATUM; iz < nz; iz++) 
                {
                    
                        fz = iz - FDATUM;
                        fz2 = fz * fz;

                        c = rmo2[iz]; // rmo

                        // valid rmo
                        if (c <= 0) continue;
                                
                        b = fz2 + x2 / (c * c);

                        

                        // interpolate rmo1(fj): fj = sqrt(fz^2 + x^2/(rmo * rmo))
                        fj = FDATUM + (float)Math.sqrt(b);
                        i = (int) fj;
                        iz1 = i - 3;
                        iz2 = i + 3;

                        // The stencil needs samples i-3 to i+3 inside the trace.
                        if (iz1 < 0 || iz2 >= nz) continue;
                        // 7-point interpolation: rmo1[i-3..i+3] -> gth[iz + istart]
                        zi = fj - i;
                        zi2 = zi * zi;
                        zi2_1 = zi2 - 1.f;
                        zi2_4 = zi2 - 4.f;
                        zi2_9 = zi2 - 9.f;
                        gth[iz + istart] =
                                r720 * (zi * zi2_1 * zi2_4 * ((zi -3.f) * rmo1[i-3] + (zi +3.f) * rmo1[i+3]))
                                - r120 * (zi * zi2_1 * zi2_9 * ((zi -2.f) * rmo1[i-2] + (zi +2.f) * rmo1[i+2]))
                                + r48 * (zi * zi2_4 * zi2_9 * ((zi -1.f) * rmo1[i-1] + (zi +1.f) * rmo1[i+1]))
                                - r36 * (zi2_1 * zi2_4 * zi2_9 * rmo1[i]);
                        
                } // end iz-loop

        }
        
	}
	
}
