package com.torvatec.thrustLine.rmsvel;

import com.torvatec.delaunaytriangulation.BuildLayerFromPoints;
import com.torvatec.util.Point;

import java.io.RandomAccessFile;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Converts picked moveout columns into velocity curves and builds interval-velocity grids over
 * traces by triangulation. The pick buffers are shared fields that are reused and only grow.
 */
public class IntVelocityFunction implements BuildLayerFromPoints.Listener{

	private LayerModelDoc doc;
	private rmsvelView view;
	private RandomAccessFile modelFile;
	private int mnx, mny, mnz;		// number of grid points
	private float mdx, mdy, mdz;	// grid space
	private float mx0, my0, mz0;	// origin location
	
	float[][] modelData;
	
	int nx, ny, nz;
	float dx, dy, dz;
	float x0, y0, z0;
	private float vmin, vmax;
	
    private float[] rpick;  /* picked rms velocities */
    private float[] zpick;  /* picked time units */
    
    private double[] vout;
    private double[] zout;

	public IntVelocityFunction(rmsvelView view)
	{
		super();
		doc = view.vLayerDoc;
		this.view = view;
		nx = view.doc.sgyInfo.nReceiver;
		ny = 1;
		nz = view.doc.sgyInfo.nSamples;
		
		dx = view.doc.sgyInfo.dx;
		dy = 1f;
		dz = view.doc.sgyInfo.dt;
		
		x0 = view.doc.sgyInfo.minX;
		y0 = 1f;
		z0 = view.doc.sgyInfo.minT;
		
		vmin = doc.minVelocity;
		vmax = doc.maxVelocity;
	}
	
	/**
	 * Releases the buffers and closes the model file. Errors from close are ignored.
	 */
	public void dispose()
	{
		modelData = null;
		
		rpick=null;
		zpick=null;
		vout=null;
		zout=null;
		
		try
		{
			if (modelFile!=null) 
			{
				modelFile.close();
			}
			modelFile = null;
		}
		catch(Exception e){}
	}
	
	/**
	 * re_Calculate Time & Velocity for Gather 2d
	 * @param points
	 */
	public void updateVelocity(AbstractList points, int idatum, boolean semblance) 
	{
		float offmin = view.doc.sgyInfo.minV;
		
		int rmon = doc.ngather;
		
		vmin = doc.minVelocity;
		vmax = doc.maxVelocity;
		// The rmon columns span minVelocity to maxVelocity inclusive. For example 1500 to 4500
		// over 31 columns gives 100 per column.
		float rmoinc = (doc.maxVelocity-doc.minVelocity)/(rmon-1);
		
		int npick = points.size();
		if (rpick == null|| rpick.length<npick) 
			rpick = new float[npick];
		if (zpick == null|| zpick.length<npick) 
			zpick = new float[npick];
		if (vout == null|| vout.length<npick) 
			vout = new double[npick];
		if (zout == null|| zout.length<npick) 
			zout = new double[npick];
		
		setPickData(points, rpick, zpick, npick, vmin, rmoinc, zout);

		rmo2vel_funcTime(rpick, zpick, npick, vout, dz, vmin, vmax, idatum);
		value2Index(vout, rmon);
		
		double[] vp = new double[rpick.length + rpick.length];
        double[] zp = new double[zpick.length + zpick.length];

        // This builds a staircase: a point at time 0 with the first velocity, then (v_i, t_i)
        // followed by (v_i+1, t_i) for each pick, giving 2*npick points. Entries past that stay
        // zero when the reused buffers are longer than npick.
        if (npick > 0) { vp[0] = vout[0]; zp[0] = 0; }
        for(int ip=0, index=1; ip<npick; ip++)
        {
			vp[index] = vout[ip];
	        zp[index] = zout[ip];
	        index++;
	        
	        if (ip==npick-1) break;
	        
	        vp[index] = vout[ip+1];
	        zp[index] = zout[ip];        
	        index++;
        }
        
        if (semblance)
        	view.updateSemblanceVelocity(vp, zp);
        else
        	view.updateHorizontalVelocity(vp, zp);
		        
	}
	
	/**
	 * Initial Interval Velocity Function for Gather
	 * <p>
	 * @param layerdoc
	 */
	public float[][] buildINTVelocity(LayerModelDoc layerdoc)
	{
		float[][] rmsVelocity = null;
		
		Vector lineVector = new Vector();
		// get picked on lines of vertical stack
		for (int il = 0; il<layerdoc.getLayerCount(); il++) 
		{
			Line line = layerdoc.getLayer(il);
			// Only layers with id 0 take part, and setVelocity_v rewrites the z of their view
			// points.
			if (line.id==0) 
				lineVector.add(line.copy());
		}
				
		int nLayer = lineVector.size();
		
		float vmin = view.doc.getMinVelocity();
		float vmax = view.doc.getMaxVelocity();
		
		float t0 = view.doc.getMinT();
		
		rmsVelocity = new float[nx][nz];
				
		float points[][] = new float[nLayer][nz];
		setVelocity_v(lineVector, points, dz, nz);
		
		Line line1, line2;
		for (int ix=0; ix<nx; ix++) 
		{
			// Without lines the velocity ramps from vmin at minT to vmax at maxT. For example 1500
			// to 4500 over times 0 to 3 gives 3000 at 1.5.
			if (nLayer==0) 
			{
				float r = (vmax-vmin)/(view.doc.getMaxT()-t0);
				for (int iz=0; iz<nz; iz++) 
				{
					float t = t0 + dz*iz;
					rmsVelocity[ix][iz] = vmin + (t-t0) * r;
				}
			}
			else if (nLayer==1)
			{
				for (int iz=0; iz<nz; iz++) 
				{
					rmsVelocity[ix][iz] = points[0][iz];
				}
			}
			else
			{
				line1 = (Line)lineVector.get(0);
				line2 = (Line)lineVector.get(nLayer-1);
					
				// Each line's velocity field is read as a trace index, and lines are expected in
				// increasing trace order. Traces up to the first line or from the last line on
				// take that line's profile, and traces in between are interpolated linearly.
				int itrace1 = (int)line1.velocity;
				int itrace2 = (int)line2.velocity;
				
				if (ix<=itrace1) 
				{					
					for (int iz=0; iz<nz; iz++) 
					{		
						rmsVelocity[ix][iz] = points[0][iz];
					}
				}
				else if (ix<itrace2)
				{
					for (int il=1; il<nLayer; il++) 
					{
						line1 = (Line)lineVector.get(il-1);
						line2 = (Line)lineVector.get(il);
						
						itrace1 = (int)line1.velocity;
						itrace2 = (int)line2.velocity;
						
						if (itrace1<=ix && ix<=itrace2) 
						{
							for (int iz=0; iz<nz; iz++) 
							{
								float v1 = points[il-1][iz];
								float v2 = points[il][iz];
								// linear interpolation between the two layers
								float velocity = v1 + ((ix-itrace1)*(v2-v1)/(itrace2-itrace1));
							
								rmsVelocity[ix][iz] = velocity;
							}
							break;
						}
					}
				}
				else
				{
					for (int iz=0; iz<nz; iz++) 
					{		
						rmsVelocity[ix][iz] = points[nLayer-1][iz];
					}
				}				
			}
		}
		return rmsVelocity;
	}
	
	/**
	 * set rms velocity for stacking masterPoint
	 * @param lineVector
	 * @param points
	 */
	private void setVelocity_v(Vector lineVector, float[][] points, float dz, int nz) 
	{
		// Each line is sampled at times 0, dz, 2dz and so on by interpolating between view points
		// ordered by increasing y. Samples outside a line's span keep the last value found, which
		// starts at 0 and is carried across lines.
		int nLayer = lineVector.size();
		
		float velocity, y;
		float ymin = 0f;
		
		velocity = 0;
	
		for (int il=0; il<nLayer; il++) 
		{
			Line line = (Line)lineVector.get(il);
			
			int size = line.getViewPointCount();
				
			for (int ip=0; ip<size; ip++)
			{
				Point p = line.getViewPoint(ip);
				p.z = view.doc.getVelocityFromTraceIndexV(p.x);		
			}
			
			// get value of velocity with given depth
			for (int iz=0; iz<nz; iz++) 
			{
				y = ymin + dz*iz;
				int ip, ip1, ip2;
				for (ip=0; ip<size-1; ip++) 
				{
					ip1 = ip;
					ip2 = ip+1;
					
					// get 2 points with 2 sides of y
					Point p1 = line.getViewPoint(ip1);
					Point p2 = line.getViewPoint(ip2);
					
					if (y>=p1.y && y<=p2.y)
					{
						// interpolation velocity
						if (p1.y==p2.y) 
							velocity = (p1.z + p2.z)/2;
						else
							velocity = p1.z+(y-p1.y)*(p2.z-p1.z)/(p2.y-p1.y);
						
						break;
					}
				}
				
				points[il][iz] = velocity;
			}
		}
	}
	
	private void setPickData(AbstractList points, float[] rpick, float[] zpick, int np, float rmomin, float rmoinc, double[] out) 
	{
		for (int ip=0; ip<np; ip++) 
		{
			Point p = (Point)points.get(ip);
			// Column 1 maps to rmomin here, unlike the half-cell offset in Gather2DCorrection. out
			// keeps the raw pick time.
			rpick[ip] = (p.x-1)*rmoinc+rmomin;
			zpick[ip] = (p.y-z0)/dz; 	// index
			out[ip]=p.y;
		}
	}
	
	// convert rmo to rms velocity function of time
	// v(t2) = sqrt((t2*v2^2 - t1*v1^2)/(t2-t1))
	void rmo2vel_funcTime(float[] rpick, float[] tpick, 
            int npick, double[] vout, 
            float dt, float vrms_min, float vrms_max, int idatum) 
	{
		// This is the Dix conversion with times measured from the datum. A time that does not
		// increase repeats the previous output and keeps the previous pick as reference. vout[0]
		// is the first pick and is not clamped.
		if (npick ==0) return ;

		
		float tdatum = idatum*dt;
		
		vout[0] = rpick[0];
		float t1 = tpick[0]*dt-tdatum;
		float v1 = rpick[0];
	
		for(int i=1; i<npick; ++i) 
		{
			// v_rmo(t): t = rmo_time - tdatum
			float t2 = tpick[i]*dt-tdatum;
			float v2 = rpick[i];
			
			if (t2<=t1) { vout[i] = vout[i-1]; continue; }
			
			// check to avoid sqrt: xt2v2 <0
			double a = (t2 * v2 * v2 - t1 * v1 * v1) / (t2 - t1);

			// For example t1 1, v1 2000, t2 2 and v2 2500 give a = 8.5e6 and vout about 2915. A
			// non-positive a yields vrms_min instead.
			if (a > 0) 
			{
			    vout[i] = (float) Math.sqrt (a);
				
			    // adjust resampled function within vel range
			    if (vout[i] < vrms_min) vout[i] = vrms_min;
			    if (vout[i] > vrms_max) vout[i] = vrms_max;
			} else
			{
				vout[i] = vrms_min;
			}
			t1 = t2;
			v1 = v2;

			}                                            // t for loop
	}
	
	// convert rmo to rms velocity of function of depth
	void rmo2vel_funcDepth(float[] rpick, float[] zpick, 
            int npick, float[] vin, double[] vout, double[] zout,
            float dz, float offmax, 
            float vmin, float vmax, int idatum) 
	{
		// Picks above the datum are copied through unchanged. The rest become zero-offset time
		// shifts, are accumulated into rms velocity against two-way time, and are mapped through
		// the offset ellipse at offmax. They are then turned back into clamped interval
		// velocities, with depth built up as half the time step times velocity and stored as a
		// sample index. Non-increasing times repeat the previous output.
		float t2, v2, v2dz;
		float rdz = 1f/dz;
		float fdatum = (float)idatum;
		
		float[] rp = new float[npick];
		float[] zp = new float[npick];
		float[] vp = new float[npick];
		float[] tp = new float[npick];
		int i;

		for (i=0; i<npick; i++) 
		{
			if (zpick[i]>=fdatum) break;
		}
		
		int istart = i;
		for (i=0; i<istart; i++) 
		{
			vout[i] = (double)vin[i];
			zout[i] = (double)zpick[i];
		}
		
		if (istart==npick) return;
		
		// starting from iz > idatum
		int np = npick - istart;
		for (i=0; i<np; i++) 
		{
			int j=i+istart;
			
			// convert rmo to zero rmo
			rp[i] = rpick[j]*dz; // zero rmo
			zp[i] = (zpick[j]-fdatum)*dz; // consider fdatum is at first position
			vp[i] = vin[j];
		}
		
		/* convert to zero offset */
	    for (i = 0; i < np; ++i) 
	    {
			rp[i] = 2 * rp[i]/vp[i]; // convert to Time zero offset
	    }

	    /*
	     * Construct NMO Functional of velocity vs. t (v vs. t !!!)
	     * Convert v-z to v-t
	     *                  j
	     * vrms(j) = sqrt{[SUM (v(i)^2*dt(i)]/t(i)}
	     *                  i=1
	     */

	    /* calculate time (tp) and rms velocity (vp) of v-z functional */

	    tp[0] = 2*zp[0]/vp[0];
	    float sum_t = tp[0];
	    float dt= tp[0];
	    float sum_v2dt = dt * vp[0] * vp[0];

	    for (i = 1; i < np; ++i) 
	    {
	    	dt = 2*(zp[i] - zp[i - 1])/vp[i]; // real time
				
			float v2dt = dt * vp[i] * vp[i];
			sum_t += dt;
			sum_v2dt += v2dt;
			
			tp[i] = sum_t;
			
			// convert v vs. z to v vs. t
			vp[i] = (float) Math.sqrt (sum_v2dt / sum_t);  
	    }

	    // The normal ellipse passes through the point with offset "x" and NMO
		// time "t0" has the property
		// v(t0) * t0 = v(x) * sqrt(t0^2 + x^2/v(x)^2)
		// CONCLUSION: Rx = v(x) * t0 = v(t0) * t0 is the M-envelope's value

		// transform model to Rx
	    for (i=0; i<np; i++) 
	    {
	    	float t0 = tp[i];
			float xv = offmax/vp[i];
			
			float t0r = rp[i]+t0;
			float a =  t0r*t0r - t0*t0 + xv*xv;

			// adjust resampled function within vel range
    		if (a>0) 
    		{
     			vp[i] = offmax/(float) Math.sqrt (a); // real velocity
     			if (vp[i] < vmin) vp[i] = vmin;
    			if (vp[i] > vmax) vp[i] = vmax;
			}
	    }
		
		// Convert t- v to v - z for RMS Velocity
	    float vmin2 = vmin * vmin;
		float vmax2 = vmax * vmax;
		

	    // Calculate depth (zp) and velocity (vp)
	    // of RMS Velocity vs. depth functional
	   
		float t1 = tp[0];
		float v1_2 = vp[0] * vp[0];
		float sum_z = zp[0];

		vout[istart] = (double)vp[0];
		zout[istart] = (double)(fdatum + sum_z/dz); // convert to index		

		for (i = 1; i < np; ++i) {
		    t2 = tp[i];
		    v2 = vp[i] * vp[i];
		    v2dz = (t2 * v2 - t1 * v1_2);

		    if (t2 > t1) 
		    {
		    	float vint;

		        v2 = v2dz / (t2 - t1); // v^2_int
	
		        // restrict v_in within v_min<=v_in<=v_max
		        if (v2 < vmin2) vint = vmin;
		        else if (v2 > vmax2) vint = vmax;
		        else vint = (float) Math.sqrt(v2); 

				// calc. t^2_(i) and z_(i) RMS Velocity
				sum_z += 0.5f*(t2-t1)*vint;
		        t1 = t2;

		        vout[i+istart] = (double)vint;
		        zout[i+istart] = (double)(fdatum + sum_z/dz);
				
				v1_2 = vp[i] * vp[i];
		    } 
		    else 
		    {
		    	vout[i+istart] = vout[i+istart-1];
		    	zout[i+istart] = zout[i+istart-1]; // VELOCITY and INDEX
		    }
		}
	}
	
	private void value2Index(double[] vout, int rmon) 
	{
		double xmin = 0.5f;
		// Maps a velocity back to a column coordinate. With vmin 1500, vmax 4500 and rmon 31, a
		// velocity of 3000 gives 0.5 + 1500*31/3001, about 16.0. Negative results become 1, and
		// every buffer entry is mapped, including those past npick.
		double r = rmon/(vmax-vmin+1) ;
		for (int ip=0; ip<vout.length; ip++) 
		{
			vout[ip] = xmin + (vout[ip]-vmin)*r;
			if (vout[ip]<0) 
				vout[ip] = 1;
		}		
	}
	
	public String getModelinfo()
	{
		float mx1 = mx0+mdx*(mnx-1);
		float my1 = my0+mdy*(mny-1);
		float mz1 = mz0+mdz*(mnz-1);
		
		// Only the z end is rounded, to three decimals.
		mz1 = (float)Math.round(mz1*1000)/1000f;
		
		String msg= "nx  : " + mnx + "\n" + 
				"ny  : " + mny + "\n" +
				"nz  : " + mnz + "\n" +
				"dx  : " + mdx + "\n" +
				"dy  : " + mdy + "\n" +
				"dz  : " + mdz + "\n" +
				"X Range From  " + mx0 + "  To  " + mx1 + "\n" +
				"Z Range From  " + mz0 + "  To  " + mz1 + "\n" +
				"V Range From  " + vmin + "  To  " + vmax + "\n" + 
				" ";
		
		return msg;
	}

	public float[][] buildINTHorizonVelocity() 
	{	
		ArrayList<float[]> xzv = new ArrayList();
				
		for (int ix=0; ix<nx; ix++) 
		{		
			ArrayList masterPoint = view.getStackVerticalPoints(ix);
			
			if (masterPoint==null || masterPoint.size()==0) continue;
		
			convertINT(masterPoint, 0);
			
			for (int i=0; i<masterPoint.size(); i++) 
			{
				xzv.add(new float[]{ix, (float)zout[i],(float)vout[i]});
			}
		}
	
		BuildLayerFromPoints build = new BuildLayerFromPoints(this);
		
		float[][] gridData = new float[xzv.size()][3];
		
		int i=0;
			
		for (int ip=0; ip<xzv.size(); ip++) 
		{
			float[] xzvf = xzv.get(ip);
			gridData[i][1]=xzvf[0];
			// Each grid row holds the pick time over dz (counted from time 0, not minT), the
			// trace, and the velocity column. Traces without picks are filled by the
			// triangulation, and the surface columns are turned back into velocities.
			gridData[i][0]=xzvf[1]/dz;
			gridData[i][2]=xzvf[2];
				
			i++;
		}
		
	    build.buildTriangulation(gridData, gridData.length);
	    
	    xzv.clear();
	    
	    float[][] intVelocity = build.getSurface(nz, nx, 0f, 0f, 1f, 1f);
	    
	    for (int ix=0; ix<nx; ix++) 
	    {
	    	for (int j=0; j<nz; j++) 
	    	{
				intVelocity[ix][j] = view.doc.getVelocityFromTraceIndexV(intVelocity[ix][j]);
			}
		}
	    updateProgress(0,1);	
	    	
		return intVelocity;
	}

	public float[][] buildINTSembVelocity() 
	{
		// build Interval Velocity for Vertical Semblance Velocity
		ArrayList<float[]> xzv = new ArrayList();
		
		for (int ix=0; ix<nx; ix++) 
		{
			Vector<Point> masterPoint = view.vLayerDoc.getLayer(ix, 0).masterPoint;
		
			if (masterPoint==null || masterPoint.size()==0) continue;
	
			convertINT(masterPoint, 0);
			
			for (int i=0; i<masterPoint.size(); i++) 
			{
				xzv.add(new float[]{ix, (float)zout[i],(float)vout[i]});
			}
		}
		
		BuildLayerFromPoints build = new BuildLayerFromPoints(this);
		
		float[][] gridData = new float[xzv.size()][3];
		
		int i=0;
			
		for (int ip=0; ip<xzv.size(); ip++) 
		{
			float[] xzvf = xzv.get(ip);
			gridData[i][1]=xzvf[0];
			gridData[i][0]=xzvf[1]/dz;
			gridData[i][2]=xzvf[2];
				
			i++;
		}
		
	    build.buildTriangulation(gridData, gridData.length);
	    
	    xzv.clear();
	    
	    // Establish data Interval Velocity
	    float[][] intVelocity = build.getSurface(nz, nx, 0f, 0f, 1f, 1f);
	    
	    for (int ix=0; ix<nx; ix++) 
	    {
	    	for (int j=0; j<nz; j++) 
	    	{
				intVelocity[ix][j] = view.doc.getVelocityFromTraceIndexV(intVelocity[ix][j]);
			}
		}
	    updateProgress(0,1);	
	    	
		return intVelocity;
		}

	// only for vertical stack Layer
	// convert picks to interval velocity indices
	private double[] convertINT(AbstractList points, int idatum) 
	{
		// This overwrites the shared buffers and vmin/vmax. Callers read zout and vout right
		// after, before the next call.
		int rmon = doc.ngather;
		
		vmin = doc.minVelocity;
		vmax = doc.maxVelocity;
		float rmoinc = (doc.maxVelocity-doc.minVelocity)/(rmon-1);
		
		int npick = points.size();
		if (rpick == null|| rpick.length<npick) 
			rpick = new float[npick];
		if (zpick == null|| zpick.length<npick) 
			zpick = new float[npick];
		if (vout == null|| vout.length<npick) 
			vout = new double[npick];
		if (zout == null|| zout.length<npick) 
			zout = new double[npick];
		
		setPickData(points, rpick, zpick, npick, vmin, rmoinc, zout);

		rmo2vel_funcTime(rpick, zpick, npick, vout, dz, vmin, vmax, idatum);
		value2Index(vout, rmon);
		
		return zout;
	}
	
	@Override
	public void updateProgress(int is, int ns) 
	{
		view.getStatusBar().setProgressValue(is*1.0f/(float)ns);
		updateProgress(" Building Interval Velocity...");
	}

	@Override
	public void updateProgress(String msg) 
	{
		view.getStatusBar().setText(msg);
	}
}
