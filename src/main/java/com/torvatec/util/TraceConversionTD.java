package com.torvatec.util;

/**
 * Convert a trace between time and depth(z) using a velocity model.
 * A trace in time domain (x, t)
 * A trace in depth domain (x, z)
 * A model in depth domain (x, z, v)
 *
 */
public class TraceConversionTD
{
	private IterationListener iterationListener;
    /**
     * Only one listener is kept; addIterationListener replaces any earlier one.
     */
    private void iterationComplete(int is, int ns) 
    {
        if (iterationListener != null) 
        	iterationListener.iterationComplete(is, ns);
    }
    public void addIterationListener(IterationListener listener) 
    {
        iterationListener = listener;
    }
	
	/**
	 * Scratch buffers that are reused and grown across calls. The c and d arrays are shared the
	 * same way, so one instance must not convert two traces at once. traceT holds the two-way time
	 * at each depth sample; traceTT holds the time axis.
	 */
	private float[] traceT = null;
	private float[] traceTT = null;
	
	/**
	 * Construct a default TraceConversion object.
	 */
	public TraceConversionTD() {}
	/**
	 * Constructs TraceConversion object with buffered arrays.
	 * @param nz number of depth samples to buffer
	 * @param nt number of time samples to buffer
	 */
	public TraceConversionTD(int nz, int nt) 
	{	
		traceT = new float[nz];
		traceTT = new float[nt];
	}
	/**
	 * Perform depth to time conversion on a trace.
	 * 
	 * @param tdata time trace including sample interval of dt
	 * @param nt number of time samples in tdata
	 * @param dt time sample interval
	 * @param zdata depth trace including sample interval of dz
	 * @param nz number of depth samples in zdata
	 * @param dz depth sample interval
	 * @param vmod depth model including sample interval of mdz
	 * @param mnz number of model samples
	 * @param mdz model sample rate
	 */
	public void z2tConversion(float[] tdata, int nt, float dt,
			float[] zdata, int nz, float dz,
			float[] vmod, int mnz, float mdz) 
	{		
		// The private method takes the depth arrays first, so the arguments are reordered here.
		tracez2t(zdata, nz, dz, vmod, mnz, mdz, tdata, nt, dt);
	}
	/**
	 * Perform time to depth conversion on a trace.
	 * 
	 * @param tdata time trace including sample size nt
	 * @param nt number of samples in time trace
	 * @param dt sample interval of time trace
	 * @param zdata depth trace including nz samples
	 * @param nz number of samples in depth trace
	 * @param dz sample interval of depth trace
	 * @param vmod model including mnz samples
	 * @param mnz number of samples in model
	 * @param mdz sample interval of model
	 */
	public void t2zConversion(float[] tdata, int nt, float dt,
			float[] zdata, int nz, float dz,
			float[] vmod, int mnz, float mdz)
	{
		tracet2z(zdata, nz, dz, vmod, mnz, mdz, tdata, nt, dt);
	}
	
	/**
	 * Perform depth to time conversion on a trace.
	 * 
	 * @param zdata depth trace including nz samples
	 * @param nz number of samples in depth trace
	 * @param dz sample interval of depth trace
	 * @param vmod velocity model including nv samples
	 * @param nv number of samples in velocity model
	 * @param dzv sample rate of velocity model
	 * @param tdata time trace including nt samples
	 * @param nt number of samples in time trace
	 * @param dt sample interval of time trace
	 */
	private void tracez2t(float[] zdata, int nz, float dz,
			float[] vmod, int nv, float dzv,
			float[] tdata, int nt, float dt) 
	{
		if(traceT == null || nz > traceT.length)
			traceT = new float[nz];
		
		// assume vertical incidence
		traceT[0] = 0f;
		float v = 0f;
		for(int iz=1; iz<nz; iz++) {
			// Depth is expressed in model samples. With dz=5, dzv=10 and iz=3, z=1.5, so v is the
			// mean of vmod[1] and vmod[2]. Below the model, the last velocity is used.
			float z = dz*iz/dzv;
			int iz_v = (int)z;
			float dz_v = z-iz_v;
			if(iz_v < nv-1)
				v = vmod[iz_v]*(1-dz_v) + vmod[iz_v+1]*dz_v;
			else v = vmod[nv-1];
			// Two-way time grows by 2*dz/v. With dz=10 and v=2000 that adds 0.01. A zero velocity
			// gives infinity.
			traceT[iz] = traceT[iz-1] + dz*2/v; // 2-way
		}			
		
		// interpolate for time sample
		tdata[0] = 0.0f;
		for(int it=1; it<nt; it++) {
			float t = dt*it;
			// Times past the deepest sample's time are set to zero.
			if(t > traceT[nz-1]) { tdata[it] = 0f; continue; }
			int iz = 0;
			// Finds the first iz with traceT[iz] >= t.
			do { } 
			while(t > traceT[iz] && iz++ < nz-1);
			// Starts the 4-point window two samples earlier, clamped to the trace, so nz must be
			// at least 4.
			int iz0 = iz-2;
			if(iz0 < 0) iz0 = 0;
			else if(iz0 > nz-4) iz0 = nz-4;
			tdata[it] =  
				polint(traceT, zdata, iz0, t);
		}				
		
		// taper
		int ntap = Math.min(10, nt/4);
		float tap = 1f/ntap;
		int it;
		for(it=nt-1; tdata[it]==0.0 && it>0; it--);
		if(it > tap) {
			int iz0 = it;
			for(int iz=0; iz<ntap && iz0 >= 0; iz++)
				tdata[iz0--] *= tap*iz;			
		}		
	}
	
	/**
	 * Perform time to depth conversion on a trace.
	 * 
	 * @param tdata time trace including nt samples
	 * @param nt number of samples in time trace
	 * @param dt sample interval of time trace
	 * @param vmod velocity model including nv samples
	 * @param nv number of samples in velocity model
	 * @param dzv sample rate of velocity model
	 * @param zdata depth trace including nz samples
	 * @param nz number of samples in depth trace
	 * @param dz sample interval of depth trace
	 */
	private void tracet2z(float[] zdata, int nz, float dz,
			float[] vmod, int nv, float dzv,
			float[] tdata, int nt, float dt) 
	{
		if(traceT == null || nz > traceT.length)
			traceT = new float[nz];
		if(traceTT == null || nt > traceTT.length)
			traceTT = new float[nt];
		for(int it=0; it<nt; it++) 
			traceTT[it] = dt*it;
		// assume vertical incidence
		traceT[0] = 0f;
		float v = 0f;
		for(int iz=1; iz<nz; iz++) {
			float z = dz*iz/dzv;
			int iz_v = (int)z;
			float dz_v = z-iz_v;
			if(iz_v < nv-1)
				v = vmod[iz_v]*(1-dz_v) + vmod[iz_v+1]*dz_v;
			else v = vmod[nv-1];
			traceT[iz] = traceT[iz-1] + dz*2/v; // 2-way
		}			
		
		// interpolate for time sample
		zdata[0] = 0.0f;
		float dt_inv = 1.0f/dt;
		for(int iz=1; iz<nz; iz++) {
			float t = traceT[iz];			
			// With t=0.025 and dt=0.004, it0 = 6-1 = 5, so the window covers times 0.020 to 0.032.
			int it0 = (int)(t*dt_inv)-1;
			if(it0 > nt-1) { zdata[iz] = 0f; continue; }
			if(it0 > nt-4) it0 = nt-4;
			else if(it0 < 0) it0 = 0;
			zdata[iz] =  
				polint(traceTT, tdata, it0, t);			
		}
		
		// taper
		int ntap = Math.min(10, nz/4);
		float tap = 1f/ntap;
		int it;
		for(it=nz-1; zdata[it]==0.0 && it>0; it--);
		if(it > tap) {
			int iz0 = it;
			for(int iz=0; iz<ntap && iz0 >= 0; iz++)
				zdata[iz0--] *= tap*iz;			
		}		
	}	
	private float[] c = new float[4];
	private float[] d = new float[4];
	/** 
	 Given arrays xa and ya, and a value x, this routine returns the
	 value y = P(x), where P is the polynomial of degree 3 through the
	 four points xa[off..off+3], ya[off..off+3].
	 */
	private float polint(float[] xa, float[] ya, int off, float x) 
	{		
		int ns = 0;
		float dif = Math.abs(x-xa[off]);
		for(int i=0; i<4; i++) {
			float dift = Math.abs(x-xa[i+off]);
			if(dift < dif) { ns = i; dif = dift; }
			c[i] = ya[i+off];
			d[i] = ya[i+off];
		}
		float y = ya[off+ns--];
		for(int m=0; m<3; m++) {
			for(int i=0; i<3-m; i++) {
				float ho = xa[i+off]-x;
				float hp = xa[i+m+1+off]-x;
				float w = c[i+1]-d[i];
				float den = ho - hp;
				den = w/den;
				d[i] = hp*den;
				c[i] = ho*den;
			}
			// Picks the c or d correction that keeps the path through the tableau centred on ns.
			y += 2*ns < 1-m ? c[ns+1] : d[ns--];
		}
		return y;
    }	
	
    public interface IterationListener 
    {
        public void iterationComplete(int index, int total);
    }
}
