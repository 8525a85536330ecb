package com.torvatec.velmod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

public class DixDoc
{
	/**
	 * Grid of nx traces with nz RMS velocity samples each. getINT2 takes sample iz to be at time
	 * zMin + dz*iz.
	 */
	private float[][] velocity;
	private int nx, nz;
	private float dz, zMin;
	
	// Listener instance
    private Listener listener;
	
  	/********
     * Sets the listener.
     * Only a single listener is supported.
     ********/
    public void AddListener(Listener newListener)
    {
    	listener = newListener;
    }
	
	public DixDoc()
	{
	}
	
	public DixDoc(float [][] m, int nx_, int nz_, float dz_,
		float zMin_ , Listener listener_)
	{
		velocity = m;
		nx = nx_;
		nz = nz_;
		dz = dz_;
		zMin = zMin_;
		listener = listener_;
	}
	
	/**
	 * Converts each trace from rms sampled every dz in time to interval velocity at nz_1 depths
	 * dz_1 apart.
	 */
	public float[][] getINT(float dz_1, int nz_1, 
		float topoT, float reVel, float vmin, float vmax)
	{
		if(listener != null){
			listener.statusUpdate(0.0f," Wait, RMS Velocity -> Interval Velocity");
		}
		
		float[] rms = new float[nz];
		float[] vint = new float[nz_1];
		float[][] intVelocity = new float[nx][nz_1];
		for(int ix=0; ix<nx; ix++){
			
			if(listener != null){
				// (1+ix)/nx reaches 1.0 on the last trace.
				listener.statusUpdate((1.0f+ix)/nx);
			}
		
			for(int iz=0; iz<nz; iz++)
				rms[iz] = velocity[ix][iz];
			t2z_vrms2int2(rms, nz, dz, vint, nz_1, dz_1, 
				vmin, vmax, topoT, reVel);
			for(int iz=0; iz<nz_1; iz++)
				intVelocity[ix][iz] = vint[iz];
		}
		
		// Clears the status message once all traces are done.
		if(listener != null){
			listener.statusUpdate(0.0f,"");
		}
		
		return intVelocity;
	}
	
	 /**
	  * Applies Dix between strand-line horizons, integrates to depth, then resamples linearly onto
	  * the dz_1 grid. Depths beyond the last sample take the edge velocity.
	  */
	 public float[][] getINT2(float dz_1, int nz_1, float tao, float reVel,
		String strandName,int type,int nLine,float[][] xx, float[][]tt) throws Exception
	{
		if(listener != null){
			listener.statusUpdate(0.0f," Wait, RMS Velocity -> Interval Velocity");
		}	
		
		// Only type 1 reads a file. Any other type builds the horizons from nLine, xx and tt.
		if(type==1 && (strandName==null || new File(strandName).exists() == false)){
			throw new Exception("Can not find strand file : "+strandName);
		}
		StrandLines strands = null;
		if(type==1){
		    strands = new StrandLines(strandName);
		}else{
		    strands = new StrandLines(nLine,xx,tt);
		}
		float[] rms = new float[nz];
		float[] vint = new float[nz];
		float[] t = new float[nz];
		float[] depth = new float[nz];
		for(int iz=0; iz<nz; iz++)
			t[iz] = zMin + dz*iz;
		float[][] intVelocity = new float[nx][nz_1];
		for(int ix=0; ix<nx; ix++){
		
			if(listener != null){
				listener.statusUpdate((1.0f+ix)/nx);
			}
			for(int iz=0; iz<nz; iz++)
				rms[iz] = velocity[ix][iz];
			float[] lt = strands.getTimesAt((float)ix);
			convert2(rms, vint, t, nz, tao, reVel, lt);
			int iz;
			float t1 = zMin;
			float z1 = 0;
			for(iz=0; iz<nz; iz++){
				float t2 = t[iz];
				// Times are two-way, so each layer adds half of velocity times elapsed time. For
				// example, 2000 over 0.004 adds 4 depth units. Because t[0] equals zMin, depth[0]
				// is always 0.
				float z2 = z1 + vint[iz]*(t2-t1)*0.5f;
				depth[iz] = z2;
				t1 = t2;
				z1 = z2;
			}
			for(int iz_1=0; iz_1<nz_1; iz_1++){
				float z = 0.0f + dz_1*iz_1;
				if(z < depth[0])
					intVelocity[ix][iz_1] = vint[0];
				else if(z > depth[nz-1])
					intVelocity[ix][iz_1] = vint[nz-1];
				else{
					for(iz=0; iz<nz-1; iz++){
						if(depth[iz]<=z && z<=depth[iz+1]){
							float v = vint[iz]+
							(z-depth[iz])*(vint[iz+1]-vint[iz])/
							(depth[iz+1]-depth[iz]);
							intVelocity[ix][iz_1] = v;
							break;
						}
					}
				}
			}
		}
		
		if(listener != null){
			listener.statusUpdate(0.0f,"");
		}		
		
		return intVelocity;
	}

	private void convert(float[] rms, float[] vint, float[] t,int np,float tao,float reVel)
	{
		// itao is the first sample at or below tao. It stays 0 when tao is at or above t[0], or
		// below every sample.
		int itao = 0;
		if(tao > t[0]){
			for(int i=0; i<np;i++){
				if(t[i] >= tao){
					itao = i;
					break;
				}
			}
		}
		for(int i=0; i<itao; i++)
			vint[i] = reVel;
		// The first layer at tao keeps its rms value unchanged.
		vint[itao] = rms[itao];
		for(int n=itao+1;n<np;n++){
			int k = n-1;
			double tn = t[n]-tao;
			double tk = t[k]-tao;
			double rn = rms[n];
			double rk = rms[k];
			// Dix formula with times measured from tao: vn^2 = (tn*rn^2 - tk*rk^2)/(tn - tk). For
			// example, tk=1.0, rk=2000, tn=1.5, rn=2200 gives sqrt(6.52e6), about 2553. A
			// non-positive numerator keeps the velocity of the layer above rather than taking the
			// root of a negative.
			double temp = tn*rn*rn-tk*rk*rk;
			if(temp <= 0.0){
				vint[n] = vint[n-1];
			}else{
				vint[n] = (float)Math.sqrt(temp/(tn-tk));
			}
		}
	}

	// convert RMS velocity rms at times t to
	// interval velocity at same times.
	// Above time tao the interval velocity is reVel.
	// param rms: input rms velocity at times t.
	// param vint; output interval velocities.
	// param t: input times of rms velocity.
	// param np: number of the rms.
	// param tao: top time of the converted layers.
	// param reVel: velocity used above tao.
	// param lt: array of times at which interpolate velocities.
	private void convert2(float[] rms, float[] vint, float[] t,
		int np, float tao, float reVel, float[] lt)
	{
	
		// Dix is run only at the horizon times lt, using rms interpolated at each one. lt must
		// increase.
		int lnp = lt.length;
		float[] lrms = new float[lnp];
		float[] lvint = new float[lnp];
		for(int i=0; i<lnp; i++)
			lrms[i] = interp(t, rms, lt[i]);
		convert(lrms, lvint, lt, lnp, tao,reVel);
		for(int i=0; i<np; i++){
			if(t[i]<tao)
				vint[i] = reVel;
			else if(t[i]<=lt[0])
				vint[i] = lrms[0];
			else{
				int idx=0;
				for(int j=0; j<lnp-1; j++){
					idx = j;
					if(t[i]>lt[j] && t[i]<=lt[j+1])
						break;
				}
				// Samples are blocky. Each takes the interval velocity of the layer whose base is
				// the first horizon at or below it. Past the last horizon the loop ends on the
				// last layer.
				vint[i] = lvint[Math.min(idx+1, lnp-1)];
			}
		}
	}
	
	// interpolation at single point x from values (lx, lt).
	private float interp(float[] lx, float[] lt, float x)
	{
		int np = lx.length;
		// Values outside lx clamp to the end values, and lx must be ascending. For example,
		// lx={0,10}, lt={1,3}, x=2.5 gives 1.5.
		if(x <= lx[0])
			return lt[0];
		if(x >= lx[np-1])
			return lt[np-1];
		int idx = 0;
		for(int i=0; i<np-1; i++){
			if(x >= lx[i] && x<=lx[i+1]){
				idx = i;
				break;
			}
		}
		float a = (x-lx[idx])/(lx[idx+1]-lx[idx]);
		return (1-a)*lt[idx] + a*lt[idx+1];
	}
    
    // convert RMS velocity at time t to
	// interval velocity at depth.
	// param vrms: input rms velocity at regular sample times dt.
	// param nt: number of the vrms.
	// param dt: sample interval of t.
	// param vint; output interval velocities at depths.
	// param nz: number of vint.
	// param dz: sample interval of z.
	// param vmin: minimum velocity can be used to determine vint.
	// param vmax: maximum velocity may be used to determine vint.
	// param topoT: top time of the converted layers.
	// param reVel: velocity used above topoT.
	// 
	private void t2z_vrms2int2(float [] vrms, int nt, float dt, 
		float [] vint, int nz,float dz, float vmin, float vmax, 
		float topoT, float reVel)
	{
		
		float rdt = 1.0f/dt;
		float rdz = 1.0f/dz;
		double ddt = dt;
		double vmin2 = (double)vmin*vmin;
		double vmax2 = (double)vmax*vmax;
		int nz1 = nz-1;
		// The index is truncated: topoT=0.1 with dt=0.004 gives 25. A topoT outside the data fills
		// the trace with the edge rms value and skips conversion.
		int itopoT = (int)(topoT*rdt);
		if(itopoT >= nt){
			for(int iz=0; iz<nz; iz++)
				vint[iz] = vrms[nt-1];
			return;
		}
		if(itopoT < 0){
			for(int iz=0; iz<nz; iz++)
				vint[iz] = vrms[0];
			return;
		}
		double t1 = topoT;
		double v1 = vrms[itopoT];
		double v2t1 = v1*v1*t1;
		// Depth of topoT at reVel, halved for two-way time. For example, 0.1 and 1500 give 75, and
		// with dz=5 rows 0 through 15 get reVel.
		float z1 = (float)(0.5*t1*reVel);
		int iz1 = (int)(z1*rdz);
		int iz;
		for(iz=0; iz<=Math.min(iz1, nz1); iz++)
			vint[iz] = reVel;
		for(int it=itopoT+1; it<nt; it++){
			double t2 = it*ddt;
			double v2 = vrms[it];
			double v2t2 = v2*v2*t2;
			// Squared Dix interval velocity, compared with squared limits so the result always
			// stays within vmin..vmax.
			double a = (v2t2-v2t1)/(t2-t1);
			if(a < vmin2){
				v2 = vmin;
			}else if(a > vmax2){
				v2 = vmax;
			}else{
				v2 = Math.sqrt(a);
			}
			float ddz = 0.5f*(float)((t2-t1)*v2);
			// A layer thinner than one output sample is not written. t1, z1 and v2t1 are left
			// unchanged, so the layer merges into the next interval.
			if(ddz < dz)
				continue;
			float z2 = z1 + ddz;
			int iz2 = (int)(z2*rdz+0.5f);
			
			for(iz=iz1+1; iz<=Math.min(iz2, nz1); iz++)
				vint[iz] = (float)v2;
			t1 = t2;
			v1 = v2;
			v2t1 = v2t2;
			z1 = z2;
			iz1 = iz2;
		}
		// Rows below the last accepted layer take its velocity. If no layer was accepted, that is
		// vrms at topoT.
		for(iz=iz1+1; iz<nz; iz++)
			vint[iz] = (float) v1;
	}
    
    class StrandLines
    {
        int nLines;
        float[][] lx;
        float[][] lt;
        
        StrandLines(int nLines,float[][] lx_,float lt_[][])
        {
            this.nLines = nLines;
            lx = lx_;
            lt = lt_;
        }
        
        /**
         * Reads a header line whose second token is the line count. For each line it skips one
         * line, reads a line whose second token is the point count, reads that many "x t" lines,
         * then reads a line whose second token counts further lines to skip.
         */
        StrandLines(String fileName) throws Exception
        {
            FileReader fr = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fr);
            try{
            String line = br.readLine();
            StringTokenizer stk = new StringTokenizer(line);
            stk.nextToken();
            nLines = Integer.parseInt(stk.nextToken());
            lx = new float[nLines][];
            lt = new float[nLines][];
            for(int i=0; i<nLines; i++){
                line = br.readLine();
                line = br.readLine();
                stk = new StringTokenizer(line);
                stk.nextToken();
                int nPoints = Integer.parseInt(stk.nextToken());
                lx[i] = new float[nPoints];
                lt[i] = new float[nPoints];
                for(int j=0; j<nPoints; j++){
                    line = br.readLine();
                    stk = new StringTokenizer(line);
                    lx[i][j] = Float.parseFloat(stk.nextToken());
                    lt[i][j] = Float.parseFloat(stk.nextToken());
                }
                line = br.readLine(); 
                stk = new StringTokenizer(line);
                stk.nextToken();
                int viewPoints = Integer.parseInt(stk.nextToken());
                for(int j=0; j<viewPoints; j++){
                    line  = br.readLine();
                }
            }
            } finally {
            br.close();
            fr.close();
            }
        }
        
        int getNumLines()
        {
            return nLines;
        }
        
        /**
         * getINT2 passes a trace index as x, so lx is in trace units. Returns one time per line in
         * stored order, which convert2 needs ascending.
         */
        float[] getTimesAt(float x)
        {
            float[] t = new float[nLines];
            for(int i=0; i<nLines; i++){
                float[] xx = lx[i];
                float[] tt = lt[i];
                t[i] = interp(xx,tt,x);
            }
            return t;
        }
        
        // interpolation at single point x from values (lx, lt).
        private float interp(float[] lx, float[] lt, float x)
        {
	        int np = lx.length;
            if(x <= lx[0])
                return lt[0];
            if(x >= lx[np-1])
                return lt[np-1];
            int idx = 0;
            for(int i=0; i<np-1; i++){
                if(x >= lx[i] && x<=lx[i+1]){
                    idx = i;
                    break;
                }
            }
            float a = (x-lx[idx])/(lx[idx+1]-lx[idx]);
            return (1-a)*lt[idx] + a*lt[idx+1];
        }
    }
    
    /******************
     * Internal interface
     ******************/
    public interface Listener 
    {
        public void statusUpdate(float percentage);
        public void statusUpdate(float percentage, String message);
    }
    
    StrandLines getStrandLine(String strandName) throws Exception
    {
        return new StrandLines(strandName);
    }
}
