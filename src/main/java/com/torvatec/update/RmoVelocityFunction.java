/*
 * Turns residual-moveout picks from a semblance panel into updated velocities and passes them to
 * the document listener as semblance-column positions. openModel first loads one inline of a
 * velocity model, binary .mdlx or text, into modelData on the stack grid, regridding when the
 * grids differ. update then samples that slice at each pick and converts the pick's residual with
 * the time or depth formula selected by doc.time_depth_type. Pick buffers persist between calls
 * and only grow.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.util.Point;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class RmoVelocityFunction {
	private RmovelDoc doc;
	private RandomAccessFile modelFile;
	private int headerSize;
	private int mnx;
	private int mny;
	private int mnz;
	private float mdx;
	private float mdy;
	private float mdz;
	private float mx0;
	private float my0;
	private float mz0;
	/**
	 * Model slice indexed [x][z] on the stack grid; null until openModel succeeds or after it
	 * fails.
	 */
	float[][] modelData;
	
	int nx;
	int ny;
	int nz;
	float dx;
	float dy;
	float dz;
	float x0;
	float y0;
	float z0;
	
	float vmin;
	float vmax;
	// -- pick data --------------
	private float[] rpick;
	private float[] zpick;
	private float[] vin;
	private double[] vout;
	private double[] zout;
	
    private float[][] tempData; 
	
	public RmoVelocityFunction(RmovelDoc doc){
		this.doc=doc;
		nx=doc.stackInfo.nx;
		ny=doc.stackInfo.ny;
		nz=doc.stackInfo.nt;
		dx=doc.stackInfo.dx;
		dy=doc.stackInfo.dy;
		dz=doc.stackInfo.dt;
		x0=doc.stackInfo.minX;
		y0=doc.stackInfo.minY;
		z0=doc.stackInfo.minT;
		
	}
	
	public void dispose(){
		modelData=null;
		rpick=null;
		zpick=null;
		vin=null;
		vout=null;
		zout=null;
		tempData=null;
		
		try{
		if (modelFile != null) {modelFile.close();}
		modelFile=null;
		} catch (Exception e){};
	}
	
	public void update(ArrayList points, int idatum){

		int offn=doc.gatherInfo.nv;
		float offmin=doc.gatherInfo.minV;
		float offinc=doc.gatherInfo.dv;
		float offmax=offmin+offinc*(offn-1);

		int rmon=doc.semblanceInfo.nv;
		float rmomin=doc.semblanceInfo.minV;
		float rmoinc=doc.semblanceInfo.dv;
		
		int npick=points.size();
		// Each buffer is regrown to twice the pick count only when too short, so entries past
		// npick keep earlier values.
		if (rpick == null || rpick.length < npick) {
			rpick = new float[npick*2];
		  }
		if (zpick == null || zpick.length < npick) {
		    zpick = new float[npick*2]; 
		  }
		 if (vin == null || vin.length < npick) {
			 vin= new float[npick*2];
		 }
	     if (vout == null || vout.length < npick) {
		    vout = new double[npick*2]; 
	     }
	     if (zout == null || zout.length < npick) {
				zout= new double[npick*2];
		}
	     
	     setPickData(points, rpick, zpick, npick, rmomin, rmoinc);
	     setVelicity(vin,points, npick);

	     // Time mode uses the pick times as output times, while depth mode fills zout itself. Any
	     // other mode returns without notifying the listener.
	     if (doc.time_depth_type==1){
	    	 for (int i=0; i< npick; i++){
	    		 Point p=(Point) points.get(i);
	    		 zout[i]=p.y;
	    	}
	    	 
	    	 rmo2vel_funcTime(rpick, zpick, npick, vin, vout, dz, offmax, vmin, vmax, idatum);
		    	
		} else if (doc.time_depth_type==2){
			rmo2vel_funcDepth(rpick, zpick, npick, vin, vout, zout, dz*1000f, offmax, vmin, vmax, idatum);
		} else {
			return;
		}
	
		mapToRMO(vout, rmon);
		doc.listener.updateSemblanceVelicity(vout, zout, npick);
	}
	
	private void setPickData(ArrayList points, float[] rpick, float[] zpick, int np, float rmomin, float rmoinc){
		 for(int ip=0; ip<np; ip++) {
			 Point p=(Point)points.get(ip);
			 // p.x is a one-based semblance column, and dividing by dz*1000 puts the residual in
			 // samples. For example, rmomin=-20 and rmoinc=2 put zero residual at column 11.
			 rpick[ip]=((p.x-1)*rmoinc+rmomin)/(dz*1000.f);
			 zpick[ip]=(p.y-z0)/dz;
		 }
	}
	
	private void setVelicity(float[] vin, ArrayList points, int np){
		if (modelData==null) return;
		float x=doc.getX(doc.indexX);
		// The 0.001 nudge guards against float truncation before flooring to a sample, and indices
		// are clamped into the grid. Without a model, vin is left unchanged.
		int ix=(int)((x-x0+0.001f)/dx);
		if (ix<0) ix=0; else
		if (ix>=nx) ix=nx-1;
		 for(int ip=0; ip<np; ip++) {
			 Point p=(Point)points.get(ip);
			 int iz=(int)((p.y-z0+0.001f)/dz);
			if (iz<0) iz=0; else
			if (iz>=nz) iz=nz-1;
			vin[ip]=modelData[ix][iz];
		 }
	}
	
	void rmo2vel_funcTime(float[] rpick, float[] tpick, int npick, float[] vin,
			double[] vout, float dt, float offmax, float vrms_min, float vrms_max, int idatum){

		// Times count from the datum. a is the far-offset traveltime squared from the input
		// velocity plus the residual, minus the zero-offset time squared, so offmax/sqrt(a) is the
		// matching velocity. Example: with offmax=1000, vin=2000 and t0d=1, no residual gives
		// a=0.25 and returns 2000, and a residual of 0.1 gives a=0.46 and about 1474.
		float tdatum=idatum*dt;
		for(int i=0; i<npick; i++) {
			float t0=tpick[i]*dt;
			float x=offmax;
			float xv=x/vin[i];
			
			float t0d=t0-tdatum;
			float t0r=rpick[i]*dt+t0d;
			double a=t0r*t0r-t0d*t0d+xv*xv;
			if (a>0){
				vout[i]=offmax/(float)Math.sqrt(a);
				if (vout[i]<vrms_min) vout[i]=vrms_min;
				if (vout[i]>vrms_max) vout[i]=vrms_max;
			}else{
				vout[i]=vin[i];
			}
		}

	}
	
	void rmo2vel_funcDepth(float[] rpick, float[] zpick, int npick, float[] vin, 
			double[] vout, double[] zout, float dz, float offmax, float vmin, float vmax, int idatum){
		float rdz=1.f/dz;
		
		// Picks above the datum, up to the first one at or below it, pass through with their input
		// velocity and sample depth.
		float fdatum=idatum;
		float[] rp=new float[npick];
		float[] zp=new float[npick];
		float[] vp=new float[npick];
		float[] tp=new float[npick];
		int i;
		for (i=0; i<npick; i++ ){
			if (zpick[i]>=fdatum){
				break;
			}
		}
		int is=i;
		for (i=0; i<is; i++ ){
			vout[i]=vin[i];
			zout[i]=zpick[i];
		}
		if (is==npick) return;
		int np=npick-is;
		for (i=0; i<np; i++ ){
			int j=i+is;
			rp[i]=rpick[j]*dz;
			zp[i]=(zpick[j]-fdatum)*dz;
			vp[i]=vin[j];
		}

		for (i=0; i<np; i++ ){
			rp[i]=2.f*rp[i]/vp[i];
		}
		// Stacks interval layers into two-way times and RMS velocities sqrt(sum v^2 dt / sum dt).
		// Example: depths 1000 and 2000 at 2000 and 3000 give tp of 1.0 and 1.667 and a second RMS
		// of about 2449.
		tp[0]=2f*zp[0]/vp[0];
		float sum_t=tp[0];
		float dt=tp[0];
		float v2dt=dt*vp[0]*vp[0];
		float sum_v2dt=v2dt;
		for (i=1; i<np; i++ ){
			dt= 2f*(zp[i]-zp[i-1])/vp[i];
			 v2dt=dt*vp[i]*vp[i];
			 sum_t += dt;
			 sum_v2dt += v2dt;
			 tp[i] = sum_t;
			 vp[i] = (float)Math.sqrt( sum_v2dt/sum_t );
		}
		
		// Applies the same update as the time case to the RMS velocities; if a is not positive,
		// the RMS value stays.
		for (i=0; i<np; i++ ){
			float t0=tp[i];
			float xv=offmax/vp[i];

			float t0r=rp[i]+t0;
			float a=t0r*t0r-t0*t0+xv*xv;
			if (a>0){
				vp[i]=offmax/(float)Math.sqrt(a);
				if (vp[i]<vmin) vp[i]=vmin;
				if (vp[i]>vmax) vp[i]=vmax;
			} 
		}

		float vmin2=vmin*vmin;
		float vmax2=vmax*vmax;
		
		// Dix inversion computes vint^2 = (t2*v2^2 - t1*v1^2)/(t2-t1), clamped to [vmin, vmax].
		// Each layer adds half its two-way time times vint to the depth, which is returned in
		// samples as fdatum plus depth/dz.
		float t1=tp[0];
		float v1_2 = vp[0] * vp[0];
		float sum_z = zp[0];

		vout[is]=vp[0];
		zout[is]=(fdatum+sum_z/dz);
		 for (i=1; i<np; i++ ){
			 float t2 = tp[i];
			 float v2_2 = vp[i] * vp[i];
			 float b = t2*v2_2-t1*v1_2;
			 float v2;
			 float vint;
			 if (t2 > t1){
				 v2 = b/(t2-t1);
				 if( v2 < vmin2 ) {
					 vint = vmin;
				 } else if( v2 > vmax2 ){
					 vint = vmax;
				 } else {
					 vint = (float)Math.sqrt( v2 );
				 }

				 sum_z = sum_z + (0.5f)*(t2-t1)*vint;
				 vout[i+is]=vint;
				 zout[i+is]= (fdatum+sum_z/dz);
				 t1 = t2;
				 v1_2 = v2_2;
				 
			 } else {
				 vout[i+is]=vout[i+is-1];
				 zout[i+is]= zout[i+is-1];
				 
			 }
		 }
		 
		 

	}
	
public void openModel(String fileName) {
	doc.listener.statusUpdate(" Wait, Loading velocity data...");

	if (fileName.endsWith(".mdlx")){
		try {
			// The header and buffer are read only on first open; later calls read another inline
			// from the open file. The z spacing and origin are divided by 1000, and vmin/vmax sit
			// at byte 44.
			if (modelFile==null){
				modelFile = new RandomAccessFile(fileName , "r");
				headerSize=modelFile.readInt();
				mnx=modelFile.readInt();
				mny=modelFile.readInt();
				mnz=modelFile.readInt();
				mdx=modelFile.readFloat();
				mdy=modelFile.readFloat();
				mdz=modelFile.readFloat()/1000f;
				mx0=modelFile.readFloat();
				my0=modelFile.readFloat();
				mz0=modelFile.readFloat()/1000f;
				modelFile.seek(44);
				vmin=modelFile.readFloat();
				vmax=modelFile.readFloat();
				tempData=new float[mnx][mnz];
			}
			// Each inline is mnx*mnz floats, x-major with z fastest; the long cast keeps the
			// offset from overflowing int.
			long p=(long)doc.indexY*mnx*mnz*4+headerSize;
			modelFile.seek(p);
			for (int ix=0; ix<mnx; ix++) {
				doc.listener.statusUpdate((1+ix)/(float)mnx);
				for (int iz=0; iz<mnz; iz++) {
					tempData[ix][iz]=modelFile.readFloat();
				}
			}
		
			// A matching grid (spacing within 1%, origin within a tenth of a step) is used
			// directly, so modelData shares tempData and the next .mdlx read overwrites it;
			// otherwise the slice is interpolated. Any exception leaves modelData null.
			if (mnx==nx && mnz==nz && !(Math.abs(mdx-dx)>dx/100) && !(Math.abs(mdz-dz)>dz/100)&& 
					!(Math.abs(mx0-x0)>dx/10) && !(Math.abs(mz0-z0)>dz/10)){
				modelData=tempData;
			} else {
				modelData=new float[nx][nz];
				reGridModel(tempData, mnx, mnz, mdx, mdz, mx0, mz0, modelData, nx, nz, dx, dz, x0, z0); 
			}

		} catch (Exception e){
			modelData=null;
			Debug.printStackTrace(e);
		}
		
	} else {
		// A text model loads only while no model is loaded.
		if (modelData==null) 
		try (BufferedReader reader = new BufferedReader ( new FileReader (  fileName ) )) {
			String line=reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			mnx=Integer.parseInt(tokenizer.nextToken());
			mnz=Integer.parseInt(tokenizer.nextToken());
			mdx=Float.parseFloat(tokenizer.nextToken());
			mdz=Float.parseFloat(tokenizer.nextToken());
			mx0=Float.parseFloat(tokenizer.nextToken());
			mz0=Float.parseFloat(tokenizer.nextToken());
			
		    if (doc.time_depth_type==2) {
		    	mdz=mdz/1000f;
		    	mz0=mz0/1000f;
		    }
			mny=1; mdy=0; my0=0;
			tempData=new float[mnx][mnz];
			vmin=Float.POSITIVE_INFINITY;
			vmax=Float.NEGATIVE_INFINITY;
			// Each z row holds mnx values spread over any number of lines, and ix advances per
			// token.
			for (int iz=0; iz<mnz; iz++) {
				doc.listener.statusUpdate((1+iz)/(float)mnz);
				for (int ix=0;ix<mnx;) {
					line=reader.readLine();
					tokenizer = new StringTokenizer (line);
					while (tokenizer.hasMoreTokens()) {
						float v=Float.parseFloat(tokenizer.nextToken());
						tempData[ix++][iz]=v;
						if (vmin>v) vmin=v;
						if (vmax<v) vmax=v;
					}
				}
			}
			if (mnx==nx && mnz==nz && !(Math.abs(mdx-dx)>dx/100) && !(Math.abs(mdz-dz)>dz/100)&&
					!(Math.abs(mx0-x0)>dx/10) && !(Math.abs(mz0-z0)>dz/10)){
				modelData=tempData;
			} else {
				modelData=new float[nx][nz];
				reGridModel(tempData, mnx, mnz, mdx, mdz, mx0, mz0, modelData, nx, nz, dx, dz, x0, z0); 
			}
		} catch (Exception e){
			modelData=null;
			Debug.printStackTrace(e);
		}
	}
	doc.listener.statusUpdate(0.0f);
}
 
/**
 * Nodes outside the input grid clamp to the edge cell with fraction 0 or 1, so each axis needs two
 * samples. Example: x00=0, dx0=10 and x=25 give xIndex 2 and xx 0.5.
 */
private void reGridModel(float[][] inModel, int nx0, int nz0, float dx0, float dz0, float x00, float z00,
				float[][] outModel, int nx, int nz, float dx, float dz, float x0, float z0) {
	for (int ix=0; ix<nx; ix++) {
		doc.listener.statusUpdate((1+ix)/(float)nx);
		float x=x0+dx*ix;
		int xIndex=(int)((x-x00+0.001f)/dx0);
		if (xIndex<0) {
			xIndex=0;
			x=0;
		} else if (xIndex>=nx0-1) {
			xIndex=nx0-2;
			x=dx0;
		} else {
			x=x-x00-dx0*xIndex;
		}
		float xx=x/dx0;
		for (int iz=0; iz<nz; iz++) {
			float z=z0+dz*iz;
			int zIndex=(int)((z-z00+0.001f)/dz0);
			if (zIndex<0) {
				zIndex=0;
				z=0;
			} else if (zIndex>=nz0-1) {
				zIndex=nz0-2;
				z=dz0;
			} else {
				z=z-z00-dz0*zIndex;
			}
			float zz=z/dz0;
			
			// bilinear interpolation
			float v1=inModel[xIndex][zIndex];
			float v2=inModel[xIndex+1][zIndex];
			float v3=inModel[xIndex+1][zIndex+1];
			float v4=inModel[xIndex][zIndex+1];
			outModel[ix][iz]=(1-xx)*(1-zz)*v1
					+xx*(1-zz)*v2
					+xx*zz*v3
					+(1-xx)*zz*v4;
		}
	}
	doc.listener.statusUpdate(0.0f);
}

	
	/**
	 * Maps [vmin, vmax] linearly onto [0.5, rmon+0.5]; for example, rmon=50, vmin=1500 and
	 * vmax=4500 send 3000 to 25.5. Every buffer entry is mapped, not just the picks.
	 */
	private void mapToRMO(double[] vout, int rmon){
		double xmin=0.5;
		double xmax=0.5+rmon;
		double r=(xmax-xmin)/(double)(vmax-vmin);
		for (int ip=0; ip<vout.length; ip++){
			vout[ip]= xmin+(vout[ip]-vmin)*r;
		}
	}
	
	public String getModelinfo(){
		float mx1=mx0+mdx*(mnx-1);
		float my1=my0+mdy*(mny-1);
		float mz1=mz0+mdz*(mnz-1);
		mz1=Math.round(mz1*1000f)/1000f;
		
		String msg=null;
		if (doc.is2d3d==3){
		msg= "nx  : "+ mnx + "\n"
		+"ny  : "+ mny + "\n"
		+"nz  : "+ mnz + "\n"
		+"dx  : "+ mdx + "\n"
		+"dy  : "+ mdy + "\n"
		+"dz  : "+ mdz + "\n"
		+"X Range From  "+ mx0+"  To  "+mx1 + "\n"
		+"Y Range From  "+ my0+"  To  "+my1 + "\n"
		+"Z Range From  "+ mz0+"  To  "+mz1 + "\n"
		+"V Range From  "+ vmin+"  To  "+vmax + "\n"+" ";
		} else {
			msg= "nx  : "+ mnx + "\n"
		+"nz  : "+ mnz + "\n"
		+"dx  : "+ mdx + "\n"
		+"dz  : "+ mdz + "\n"
		+"X Range From  "+ mx0+"  To  "+mx1 + "\n"
		+"Z Range From  "+ mz0+"  To  "+mz1 + "\n"
		+"V Range From  "+ vmin+"  To  "+vmax + "\n"+" ";
		}
		return msg;
	}
	

}
