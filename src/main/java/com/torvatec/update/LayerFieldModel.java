/*
 * Builds, loads, saves and smooths two grids indexed [ix][iz]: an RMO field (rmsVelocity) and a
 * velocity field (vVelocity). A build runs on its own thread. It copies the picked lines whose iy
 * equals index and shifts them by zMin. It then fills the RMO grid, either by cosine interpolation
 * down each trace (type 1) or by interpolation between lines along x (types 3 and 4). The velocity
 * grid starts from view.doc.modelInfo.modelData and is converted through the document's
 * RmoVelocityFunction. Load and save tasks read and write a text grid whose header is nx nz dx dz
 * xMin zMin iunit, and they overwrite the shared grid fields, so later builds use the dimensions
 * of the last file read. Progress and results go to the single Listener.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class LayerFieldModel {			
	private Frame frame;
	/**
	 * Supplies doc, stackLayerDoc, plotParameters and displayType; the one-argument constructor
	 * leaves it null, and every build, load and save path reads it.
	 */
	private RmovelView view;
	
	/**
	 * "[*]" marks a field that was built but not saved; save sets the name from getFileName1 and
	 * load from getFileName2.
	 */
	public String rmoFileName;
	public String velocityFileName;
		
	private LayerDoc layerdoc;
	/**
	 * Holds the velocity lines that type 1 looks up by the id of each picked line.
	 */
	private LayerDoc layerdoc2;
	/**
	 * Selects the build: 1 uses per-trace cosine interpolation, 3 and 4 use between-line
	 * interpolation, and 4 also converts velocity with build_velocity_4; saveModel writes a
	 * matching label after the grid.
	 */
	private int type;
	/**
	 * Only lines of layerdoc whose iy equals this value take part in a build.
	 */
	private int index;
	
	//Model parameters
	private float vMin;
	/**
	 * vMin, vMax and nv map a semblance column x to a velocity in setVelocity_v as vMin +
	 * (x-1)*(vMax-vMin)/(nv-1).
	 */
	private float vMax;
	private int nv;
		
	/**
	 * loadModel overwrites nx, nz, dx, dz, xMin, zMin and iunit from the file header, but never
	 * xMax or zMax.
	 */
	private float xMin;
	private float xMax;
	private float zMin;
	private float zMax;
	private float dx;
	private float dz;
	private int nx;
	private int nz;
	private int iunit;
		
	/**
	 * Filled by BuildTask with line.copy() of each selected line; setZ, setCurveVelocity and
	 * setVelocity_v then write y, v and z into the points of these entries.
	 */
	private ArrayList lineVector;
	
	/**
	 * Both grids are nx by nz when built here; listeners receive these same array references
	 * through updateModel.
	 */
	public float[][] rmsVelocity;
	public float[][] vVelocity;
			
	/**
	 * Set only by checkVelocityRange, after each build or load.
	 */
	public float rmsVelocityMin;
	public float vVelocityMin;		
	
	public float rmsVelocityMax;
	public float vVelocityMax;
	
	/**
	 * True after a build, false after a load or a save of that field.
	 */
	public boolean rmsDirty;
	public boolean vDirty;
	
	/**
	 * addListener replaces it, so only one listener is held; most calls check it for null, but the
	 * stackSegy and nextPanel calls in SaveModelTask do not.
	 */
	public Listener listener;			
	
	public void addListener(Listener listener ){
		this.listener = listener;
	}
		
    public LayerFieldModel(Frame frame){
    	this.frame =frame;
    }
    
	public LayerFieldModel(Frame frame, RmovelView view,LayerDoc layerdoc,LayerDoc layerdoc2,
						   int type,int index,
							   float vmin,float vmax,int nv,
							   float xmin,float zmin,float xmax,float zmax,
							   float dx,float dz, int nx, int nz,
							   int iunit){
		this.frame = frame;
		this.view = view;
		this.layerdoc = layerdoc;
		this.layerdoc2 = layerdoc2;
		this.type = type;
		this.index = index;
		
		this.vMin = vmin;
		this.vMax = vmax;
		this.nv = nv;
		
		this.xMin = xmin;
		this.zMin = zmin;
		this.xMax = xmax;
		this.zMax = zmax;
		this.dx = dx;
		this.dz = dz;
		this.nx = nx;
		this.nz = nz;
		this.iunit = iunit;
		
	}
						   						   	
   public void dispose(){
	   // After this, getRMO and getVelocity return 0 until a build or load refills the arrays.
	   rmsVelocity = null;
	   vVelocity = null;
	   lineVector = null;
    }
   
   public float getRMO(int ix,float z){
	   if(rmsVelocity == null) return 0;
	   
	   // The row comes from truncating z/dz without subtracting zMin, e.g. dz=0.004 and z=0.0105
	   // give iz=2. ix is clamped to [0,nx-1] but iz only from above, so z is expected to be
	   // non-negative.
	   int iz = (int)(z/dz);
	   if(ix < 0)
		   ix = 0;
	   else if(ix >= nx)
		   ix = nx-1;
	   if(iz >= nz)
		   iz = nz-1;
	   return rmsVelocity[ix][iz];
   }
	
   public float getVelocity(int ix,float z){
	   // Same lookup and clamping as getRMO, on the velocity grid.
	   if(vVelocity == null) return 0;

	   int iz = (int)(z/dz);
	   if(ix < 0)
		   ix = 0;
	   else if(ix >= nx)
		   ix = nx-1;
	   if(iz >= nz)
		   iz = nz-1;
	   return vVelocity[ix][iz];
   }
   
   public void build(){
	   // Returns at once; the result arrives later through listener.updateModel(vVelocity) on the
	   // task's thread.
	   BuildTask task = new BuildTask();
	   task.start();
   }
   
	private class BuildTask extends Thread{		
		
		public BuildTask(){
		}
		
		public void run(){
			if(listener!=null)
				listener.statusUpdate(0," Wait...");
			
			// A fresh list each run, so a build never sees the shifted copies of an earlier build.
			lineVector = new ArrayList();
			for(int il=0;il<layerdoc.getLayerCount();il++){
				Line line = layerdoc.getLayer(il);
				if(line.iy == index)
					lineVector.add(line.copy());
			}
			
			// With no selected lines the build stops here, before any grid is touched.
			if(lineVector.size() ==0){
				if(listener!=null) listener.statusUpdate(0," ");
				JOptionPane.showMessageDialog(frame,"Warning: No Picked Strands","Warning",JOptionPane.WARNING_MESSAGE);
				return;				
			}
				
			// every line needs a matching velocity line
			if(type==1){
				String msg = "";
				// Collects every missing id before stopping, so one dialog names all of them; il
				// is 1-based only for the message text.
				for(int il=1;il<=lineVector.size();il++){
					Line line = (Line)lineVector.get(il-1);
					Line line0 = layerdoc2.getLayerByID(line.id);
					if(line0==null){
						msg += "Line"+il+" (id="+line.id+") has no velocity."+"\n";
					}					
				}

				// Any missing velocity line makes msg non-empty, and the build is abandoned;
				// setCurveVelocity relies on this check because it dereferences line0 without
				// testing it.
				if(msg.length()>1){
					if(listener!=null) listener.statusUpdate(0," ");
					JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
							
			//choose the build by model type
			if(type==1){
				build1();				
			}
			else if(type==3 ){
				// Types 3 and 4 share build3; the difference comes later, in buildVelocity(type).
				// Any other type skips the build but still renames the fields and reports the
				// current vVelocity.
				build3();				
			}
			else if(type==4){
				build3();
			}		
			
			// Both fields now differ from any file on disk.
			rmoFileName = "[*]";
			velocityFileName = "[*]";
			
			if(listener!=null){
				// 11 selects the velocity display; it is set only when a listener is attached.
				view.displayType = 11;
				listener.updateModel(vVelocity);				
			}
			
			if(listener!=null) listener.statusUpdate(0," ");			
		}		
 	}
	
	private void build1(){				
		//prepare data
		for(int il=0;il<lineVector.size();il++){
			// extendViewLine runs before setZ so that any view points it adds are also shifted by
			// zMin.
			Line line = (Line)lineVector.get(il);
			layerdoc.extendViewLine(line);
		}			
		setZ(lineVector);
		// Must follow setZ and precede build_rmo1, which reads the p.v values written here.
		setCurveVelocity();
		
		//build rmo by lines		
		build_rmo1();			
		//build velocity
		buildVelocity(type);					
		
		rmsDirty = true;
		vDirty = true;
	}

	private void build3(){		//semblance rmo->velocity	
		//prepare data
		setZ(lineVector);
		// buildRMSVelocity_v brackets each trace between consecutive lines and treats the first
		// and last entries as the smallest and largest ix, so the list must be sorted first.
		sortLines_v(lineVector);			
		build_rmo3();
		buildVelocity(type);
		
		rmsDirty = true;
		vDirty = true;
	}
	
	//from line->velocity
	private void build_rmo1(){			
		if(listener!=null) listener.statusUpdate(0," Building RMO Field");
		
		// A new nx by nz grid each build; smoothing half-widths of 2 are capped further by the
		// plot parameters inside smoothLayer.
		rmsVelocity = new float[nx][nz];
		
		//rmo along each trace from the lines crossing it
		buildRMSVelocity_h_CubicSpline();
						
		//smooth
		smoothLayer(rmsVelocity,2,2);		
		
		checkVelocityRange(rmsVelocity,1);								
	}
	
	//from semblance->velocity
	private void build_rmo3(){			
		if(listener!=null) listener.statusUpdate(0," Building RMO Field");
		
		// Built with buildType 0, so each point's x is read as a semblance column and turned into
		// a velocity.
		rmsVelocity = new float[nx][nz];
		
		//rmo interpolated between the lines along x
		buildRMSVelocity_v(lineVector,rmsVelocity,vMin,vMax,0);
						
		//smooth
		smoothLayer(rmsVelocity,2,2);		
		
		checkVelocityRange(rmsVelocity,1);								
	}	
			
	/**
     * Shift the y of the line points by zMin for model build
     */  
    private void setZ(ArrayList lineVector){		
		// Adds zMin to the y of master and view points alike; each build calls it once on fresh
		// copies, and a second call would shift the points twice.
		int nLayer = lineVector.size();
		
		for(int i1=0;i1<nLayer;i1++){
			Line line = (Line)lineVector.get(i1);
			
			int size = line.getMasterPointCount();
			
			for(int ip=0;ip<size;ip++){
				Point p = line.getMasterPoint(ip);
				p.y += zMin;
			}
			
			size = line.getViewPointCount();
			
			for(int ip=0;ip<size;ip++){
				Point p = line.getViewPoint(ip);
				p.y += zMin;
			}
		}				
	}
    
    /**
     * Build the velocity; type 4 builds it from the semblance strands
     * @param type
     */
    public void buildVelocity(int type){																			
		// An existing array is reused, so its size must still match nx and nz; modelData must be
		// at least nx by nz, because it gives the starting velocity (vin) for the conversion.
		if(vVelocity ==null)
			vVelocity = new float[nx][nz];
		
		//initially, copy from modelInfo
		for(int ix=0;ix<nx;ix++){
			for(int iz=0;iz<nz;iz++){
				vVelocity[ix][iz] = view.doc.modelInfo.modelData[ix][iz];
			}
		}
		
		// Only type 0, used by direct callers of this public method, marks the velocity dirty and
		// clears status here; builds do that themselves.
		if(type==4) 
			build_velocity_4();		
		else  //build_velocity		
			build_velocity();	
		
		if(type == 0){
			vDirty = true;
			velocityFileName = "[*]";
			if(listener!=null)	listener.statusUpdate(0," ");			
		}
		
		//compute vmin,vmax
		checkVelocityRange(vVelocity,2);		
	}	
		
	/**
	 * Converts one trace at a time. rpick holds the RMO column, zpick holds the row indices and
	 * vin the starting velocity; the chosen rmo2vel function fills vout. offmax is the last gather
	 * value, e.g. minV=0, dv=50, nv=41 gives 2000. A time_depth_type other than 1 or 2 leaves vout
	 * at its initial zeros.
	 */
	private void build_velocity(){											
		if(listener!=null)
			listener.statusUpdate(0," Building Velocity Field");
			
			RmoVelocityFunction rvFunction = view.doc.modelInfo;
			float[] rpick = new float[nz];
			float[] zpick = new float[nz];
			float[] vin = new float[nz];
			double[] vout = new double[nz];
			double[] zout = new double[nz];
			
			int offn = view.doc.gatherInfo.nv;
			float offmin = view.doc.gatherInfo.minV;
			float offinc = view.doc.gatherInfo.dv;
			float offmax = offmin+offinc*(offn-1);
			float vmin = view.doc.modelInfo.vmin;
			float vmax = view.doc.modelInfo.vmax;
			
			// now, velocity
			for(int ix=0;ix<nx;ix++){								
				if(listener!=null)
					listener.statusUpdate((1.0f+ix)/nx);	
				
				// The top of the stack layer, divided by the stack sample interval, gives the
				// datum sample passed to the conversion.
				float z = view.stackLayerDoc.getTop(ix,view.doc.indexY);//to ktime
				int idatum=(int)(z / view.doc.stackInfo.dt);
						
				//rmo and initial velocity of this trace
				for(int iz=0;iz<nz;iz++){					
					rpick[iz] = rmsVelocity[ix][iz];
					zpick[iz] = iz;
					vin[iz] = vVelocity[ix][iz];
				}
				
				//do function	
				if(view.doc.time_depth_type==1)
					rvFunction.rmo2vel_funcTime(rpick,zpick,nz,vin,vout,dz,offmax,vmin,vmax,idatum);
				else if(view.doc.time_depth_type==2)
					rvFunction.rmo2vel_funcDepth(rpick,zpick,nz,vin,vout,zout,
												 dz*1000,offmax,vmin,vmax,
												 idatum);											
							
				for(int iz=0;iz<nz;iz++)
					vVelocity[ix][iz] = (float)vout[iz];
							
			}											
			smoothLayer(vVelocity,2,2);					
	}
		
	/**
	 * Sort the lines in increasing order of ix
	 */
	private void sortLines_v(ArrayList lineVector){				
		// Exchange sort by ix. After a swap, line1 takes the smaller line so that position i1
		// keeps the minimum. For ix values [5,2,3], the first pass gives [2,5,3] and the second
		// gives [2,3,5]. Index i2 is removed before i1 because removing i1 first would shift i2
		// down by one.
		int nLayer = lineVector.size();
		
		for(int i1=0;i1<nLayer;i1++){
			Line line1 = (Line)lineVector.get(i1);
			for(int i2=i1+1;i2<nLayer;i2++){
				Line line2 = (Line)lineVector.get(i2);
				if(line1.ix > line2.ix){
					lineVector.remove(i2);
					lineVector.remove(i1);
					lineVector.add(i1,line2);
					lineVector.add(i2,line1);
					line1 = line2;
				}				   
			}			
		}
	}
			
	/**
	 * For each point of a picked line, finds the segment of its velocity line that brackets p.x,
	 * or the first or last segment outside its x range. Both ends go through
	 * getRMOH_ScreenToModel, and the result is interpolated linearly in x into p.v. For example,
	 * ends at x=10 (100) and x=20 (200) give 150 at x=15. The velocity line needs at least two
	 * points with distinct x.
	 */
	private void setCurveVelocity(){
		Point p1=null,p2=null;
		
		//rmoh->rms->velocity		
		for(int il=1;il<=lineVector.size();il++){
			Line line = (Line)lineVector.get(il-1);
			Line line0 = layerdoc2.getLayerByID(line.id);
			
			int np = line.getViewPointCount();
			int np0 = line0.getViewPointCount();
				
			Point p10 = line0.getViewPoint(0);
			Point p20 = line0.getViewPoint(np0-1);							
			
			for(int i=0;i<np;i++){
				Point p = line.getViewPoint(i);
				
				if(p.x<=p10.x){
					p1 = p10;
					p2 = line0.getViewPoint(1);
				}
				else if(p.x>=p20.x){						
					p1 = p20;
					p2 = line0.getViewPoint(np0-2);												
				}
				else{
					for(int j=1;j<np0;j++){
						p1 = line0.getViewPoint(j-1);
						p2 = line0.getViewPoint(j);
						if(p1.x<=p.x && p.x<=p2.x)
							break;
					}							
				}	
				
				float v1 = view.doc.getRMOH_ScreenToModel(p1.y);
				float v2 = view.doc.getRMOH_ScreenToModel(p2.y);				
				p.v = v1 +(p.x-p1.x)*(v1-v2)/(p1.x-p2.x);
			}
		}		
	}
		
	/**
	 * Trace ix has view x = 1+ix. Its picks are sorted by y and interpolated over rows at z = zMin
	 * + dz*iz: no pick gives zeros, one pick gives a constant column, and two or more go through
	 * cosBuild.
	 */
	private void buildRMSVelocity_h_CubicSpline(){
		int nLayer = lineVector.size();
		
		float r = (vMax - vMin)/(zMax - zMin);		
		double[] xx = new double[nz];
		double[] yy = new double[nz];
		
		for(int iz =0;iz<nz;iz++){
			xx[iz] = zMin + dz*iz;
		}
				
		ArrayList points = new ArrayList();
	
		for(int ix=0;ix<nx;ix++){
			if(listener!=null) listener.statusUpdate((1.0f+ix)/nx);
			
			// View x values are 1-based trace numbers, hence 1+ix.
			getPointsOfTrace_h(points,nLayer,1+ix);
			int size = points.size();						
											
			if(size == 0){
				for(int is=0;is<nz;is++){
					rmsVelocity[ix][is] = 0;
				}				
			}
			else if(size ==1){
				Point p = (Point)points.get(0);
				for(int iz=0;iz<nz;iz++){
					rmsVelocity[ix][iz] = p.v;
				}				
			}
			else{											
				double[] xpts = new double[size];
				double[] ypts = new double[size];
																										
				for(int iz=0;iz<size;iz++){					
					Point p = (Point)points.get(iz);
					xpts[iz] = p.y;
					ypts[iz] = p.v;										
				}
															
				//begin build 1D data																
				cosBuild(size,xpts,ypts,nz,xx,yy);						
																														
				//assign to rmsVelocity										
				for(int iz=0;iz<nz;iz++){
					rmsVelocity[ix][iz] = (float)yy[iz];
				}				
			}
		}		
	}
	
	/**
	 * Each line spanning x adds at most one point, the first view point within 0.01 of x. A
	 * spanning line with no point that close adds nothing. The points are then ordered by y,
	 * ascending as cosBuild requires.
	 */
	private void getPointsOfTrace_h(ArrayList points,int nLayer,float x){
		points.clear();			 			
		float velocity = 0;

		for(int il = 0;il<nLayer;il++){
			Line line = (Line)lineVector.get(il);
			Point p1 = line.getViewPoint(0);			
			Point p2 = line.getViewPoint(line.getViewPointCount()-1);
			
			if(x<p1.x || x>p2.x)
				continue;
			else{							
				for(int ip=0;ip<line.getViewPointCount();ip++){
					Point p = line.getViewPoint(ip);										
					if(Math.abs(x - p.x)<0.01f){
						points.add(p);
						break;
					}					
				}
			}			
		}
		//order them as the increasing order of y
		int size = points.size();
		
		for(int i=0;i<size;i++){
			Point p1 = (Point)points.get(i);
			for(int j=i+1;j<size;j++){
				Point p2 = (Point)points.get(j);
				// Replaces slot j with p1 and slot i with p2 by remove and add; p1 then tracks the
				// new smallest y at position i.
				if(p1.y>p2.y){
					points.remove(j);
					points.add(j,p1);
					points.remove(i);
					points.add(i,p2);
					p1 = p2;
				}
			}
		}		
	}
	
	/**
	 * Inside the picked range, each sample uses a half-cosine ease between the bracketing picks: y
	 * = y0 + (1-cos(pi*t))*(y1-y0)/2, with t the fraction across the gap. For y0=1000 and y1=2000,
	 * t=0.5 gives 1500 and t=0.25 about 1146. The slope is flat at every pick.
	 */
	private void cosBuild(int npts,double[] xpts,double[] ypts,int n,double[] xx,double[] yy){
		int index1 = -1;
		int index2 = -1;
				
		for(int i=0;i<n;i++){
			double x = xx[i];
			if( xpts[0] <= x && x<= xpts[npts-1]){
				for(int j=1;j<npts;j++){
					if(xpts[j-1]<=x &&x<=xpts[j]){
						double nn = xpts[j] - xpts[j-1];
						double r = (ypts[j] - ypts[j-1])/2.0;
						double y = Math.cos(Math.PI*(x - xpts[j-1])/nn);
							
						yy[i] = ypts[j-1] + (1-y)*r;
						
						if(index1 ==-1) index1 = i;
						index2 = i;
																				
						break;
					}					
				}								
			}							 
		}
		
		// Samples above the range are extrapolated linearly from the first two filled samples, and
		// samples below it from the last two, so at least two samples must fall inside the picked
		// range.
		for(int ix=0;ix<index1;ix++){
			double x = xx[ix];
			yy[ix] =yy[index1] +(x - xx[index1+1])*(yy[index1]-yy[index1+1])/(xx[index1]-xx[index1+1]); 
		}
		
		for(int ix=index2+1;ix<n;ix++){
			double x = xx[ix];
			yy[ix] =yy[index2] +(x - xx[index2-1])*(yy[index2]-yy[index2-1])/(xx[index2]-xx[index2-1]); 
		}														
	}
						
	/**
	 * Build a rms velocity field from vmin to vmax
	 */
	private void buildRMSVelocity_v(ArrayList lineVector,float[][] data,float vmin,float vmax,int buildType){		
		// Traces at or left of the first line copy that line's column, traces at or right of the
		// last copy its column, and traces between two lines are linear in ix. For lines at ix 10
		// (2000) and 30 (3000), ix=15 gives 2250.
		int nLayer = lineVector.size();
		
		float[][] points = new float[nLayer][nz];  // the velocity of each line at each z
		
		setVelocity_v(lineVector,points,vmin,vmax,buildType);						
		
		for(int ix=0;ix<nx;ix++){
			if(listener!=null) listener.statusUpdate((1.0f+ix)/nx);
			
			if(nLayer==0){
				// With no lines, a linear ramp from vmin at zMin to vmax at zMax.
				float r = (vmax - vmin)/(zMax - zMin);
				for(int iz=0;iz<nz;iz++){
					float t = zMin + dz*iz;
					data[ix][iz] = vmin + (t-zMin)*r;
				}
			}
			else if(nLayer==1){				
				for(int iz=0;iz<nz;iz++){
					data[ix][iz] = points[0][iz];
				}
			}
			else{
				Line line1 = (Line)lineVector.get(0);
				Line line2 = (Line)lineVector.get(nLayer-1);
				int itrace1 = line1.ix;
				int itrace2 = line2.ix;
					
				if(ix<=itrace1){					
					for(int iz=0;iz<nz;iz++)
						data[ix][iz] = points[0][iz];					
				}
				else if(ix>=itrace2){
					for(int iz=0;iz<nz;iz++)
						data[ix][iz] = points[nLayer-1][iz];
				}
				else{
					for(int il=1;il<nLayer;il++){
						line1 = (Line)lineVector.get(il-1);
						line2 = (Line)lineVector.get(il);
						itrace1 = line1.ix;
						itrace2 = line2.ix;						
						if(itrace1<=ix && ix<=itrace2){							
							for(int iz=0;iz<nz;iz++){
								float v1 = points[il-1][iz];
								float v2 = points[il][iz];
								float velocity = v1 + (ix - itrace1)* (v2 -v1)/(itrace2-itrace1);
								data[ix][iz] = velocity;
							}
							break;
						}
					}									
				}
			}						
		}		
	}
		
	/**
	 * Inner: Set the value of points
	 * <p>The Point.z holds the velocity</p>
	 */
	private void setVelocity_v(ArrayList lineVector,float[][] points,float vmin,float vmax,int buildType){
		float velocity = 0;			
		float r = 0;
		// Column spacing in velocity, e.g. vmin=1500, vmax=4500, nv=61 gives 50, so column x=11
		// maps to 2000. With nv of 1 or less it stays 0, and every column maps to vmin.
		if(nv>1) r =(vmax - vmin)/(nv-1);
		
		int nLayer = lineVector.size();
		
		for(int il=0;il<nLayer;il++){
			Line line = (Line)lineVector.get(il);
			int size = line.getViewPointCount();
			
			for(int ip=0;ip<size;ip++){
				Point p = line.getViewPoint(ip);
				if(buildType ==0)
					p.z = vmin + (p.x-1)*r; //.z stores velocity
				else
					p.z = p.x ; //model velocity is temporarily stored here
			}			
			
			Point p01 = line.getViewPoint(0);			
			Point p02 = line.getViewPoint(size-1);
			
			int index1=0,index2=0;
			if(buildType==0){
				// setZ has already added zMin to p.y, so subtracting it gives the row; with
				// buildType 1 the y is taken as a row index directly.
				index1 = (int)((p01.y - zMin)/dz);
				index2 = (int)((p02.y - zMin)/dz);
			}
			else{
				index1 = (int)p01.y;
				index2 = (int)p02.y;
			}
			// Only the first index is clamped from below and only the last from above.
			if(index1<0) index1 = 0;
			if(index2>=nz) index2 = nz-1;
			
			// Rows at or above the first point take its velocity, and rows at or below the last
			// point take the last one.
			for(int iz =0;iz<=index1;iz++){
				points[il][iz] = p01.z;
			}
			for(int iz = index2;iz<nz;iz++){
				points[il][iz] = p02.z;
			}
			
			for(int iz=index1+1;iz<index2;iz++){
				float y = iz;
				if(buildType==0)
					y = zMin + dz*iz;
						
				// Assumes view points ascend in y. When no segment brackets y, velocity keeps its
				// value from the previous row, and a flat segment gives the mean of its ends.
				for(int ip=1;ip<size;ip++){
					Point p1 = line.getViewPoint(ip-1);
					Point p2 = line.getViewPoint(ip);
					if(y>=p1.y && y<=p2.y){							
						if(p1.y == p2.y)
							velocity = (p1.z + p2.z)/2.0f;
						else
							velocity = p1.z + (y - p1.y)*(p2.z - p1.z)/(p2.y - p1.y);
						break;
					}
				}
				
				points[il][iz] = velocity;					
			}
		}		
	}
	
	/**
	 * Smooths in place: a box filter along x for each row, then along z for each column. A
	 * half-width of 0 uses the plot parameters; otherwise the smaller of the two is used. Progress
	 * runs over nx+ny steps, and data must be non-empty.
	 */
	public void smoothLayer(float[][]data,int nxx,int nyy){		
		if(listener!=null)
			listener.statusUpdate(0," Wait, Smoothing Velocity Field");
		
		int nx = data.length;
		int ny = data[0].length;
		
		if(nxx==0)
			nxx = view.plotParameters.modelSmoothPointsX;
		else
			nxx = Math.min(nxx,view.plotParameters.modelSmoothPointsX);
		
		if(nyy==0)
			nyy = view.plotParameters.modelSmoothPointsZ;
		else
			nyy = Math.min(nyy,view.plotParameters.modelSmoothPointsZ);
		
		float[] inX = new float[nx];
		float[] outX = new float[nx];
		float[] inY = new float[ny];
		float[] outY = new float[ny];
		
		for(int iy=0;iy<ny;iy++){
			if(listener!=null)
				listener.statusUpdate((1.0f+iy)/(nx+ny));
			
			for(int ix=0;ix<nx;ix++)
				inX[ix] = data[ix][iy];
			
			smoothData(inX,outX,nxx);
			
			for(int ix=0;ix<nx;ix++)
				data[ix][iy] = outX[ix]; 
		}
		
		for(int ix=0;ix<nx;ix++){
			if(listener!=null)
				listener.statusUpdate((1.0f+ix+ny)/(nx+ny));
			
			for(int iy=0;iy<ny;iy++)
				inY[iy] = data[ix][iy];
			
			smoothData(inY,outY,nyy);
			
			for(int iy=0;iy<ny;iy++)
				data[ix][iy] = outY[iy]; 
		}
		if(listener!=null)
			listener.statusUpdate(0," ");
	}
			
	private void smoothData(float[] src,float[] dst, int h){
		int np = src.length;
		
		// Turns src into running sums in place, so the caller's input is consumed; inX and inY
		// here are scratch copies.
		for(int i=1;i<np;i++)
			src[i] = src[i-1] + src[i];
		
		// Near the start the window shrinks to 2i+1 samples centred on i, e.g. i=1 averages
		// src[0..2]; this needs at least 2h+1 samples.
		for(int i=0;i<=h;i++)
			dst[i] = src[i*2]/(i*2+1);
		
		int hh = h*2+1;
		// Full window of 2h+1, e.g. h=2 and i=5 give (S[7]-S[2])/5, the mean of src[3..7].
		for(int i=h+1;i<np-h;i++)
			dst[i] = (src[i+h] - src[i-h-1])/hh;
		
		// Symmetric window of radius np-1-i, so the last sample keeps its own value; h=0 copies
		// src unchanged.
		for(int i=np-h;i<np;i++){
			hh = np-1 - i;
			dst[i] = (src[np-1] - src[i-hh-1])/(hh*2+1);
		}
	}			
	
	private void saveModel(String fileName,float[][] data){		
		if(fileName==null) return;
		
		if(listener!=null)
			listener.statusUpdate(0,"Wait, Saving Data ...");
		
		// In depth mode zMin and dz are written scaled by 1000, which loadModel divides back; dx
		// and xMin are written as they are.
		float zmin = zMin;
		float dz0 = dz;
		if(view.doc.time_depth_type==2){
			zmin = zMin*1000;
			dz0 = dz*1000;
		}
			
		PrintWriter writer = null;
		try{			
			writer = new PrintWriter(new FileOutputStream(fileName));
			
			// Header order must match the parse order in loadModel.
			writer.println(nx+"  "+nz+"  "+dx+"  "+dz0+"  "+xMin+"  "+zmin+"  "+iunit);
			
			for(int iz=0;iz<nz;iz++){
				if(listener!=null) listener.statusUpdate((1.0f+iz)/nz);
				int k=0;
				for(int ix=0;ix<nx;ix++){
					float v = data[ix][iz];
					writer.print("  "+v);
					k++;					
					// Six values per line; each z row ends with its own line break, which
					// loadModel needs because it reads whole lines until nx values are in.
					if (k==6) {
					    k=0;
					    writer.println(" ");
					}
				}
				if (k>0) writer.println(" ");
			}
			
			// This label follows the nz rows, and loadModel stops before reading it.
			if (type==1) writer.println("Stack");
			else if (type==3) writer.println("Semblance");
			else if (type==4) writer.println("Semblance Strands");
						
			writer.flush();
			writer.close();						
			// PrintWriter reports write errors only through checkError, which is turned into an
			// exception for the dialog below.
			if(writer.checkError()) throw new Exception("Unable to write file "+fileName);
		}
		catch (Exception e){
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame,"Error: To Model \n"+e.toString(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		finally{
			Debug.closeQuietly(writer);
		}
		
		if(listener!=null)
			listener.statusUpdate(0," Finished");			
	}		
	
	public void load(int type){
		// Loads both fields from the getFileName2 names; type 10 reports the RMO field, and any
		// other type reports velocity.
		LoadTask task = new LoadTask(type);
		task.start();
	}
	
	private class LoadTask extends Thread{
		int type;
		public LoadTask(int type){
			this.type = type;
		}		
		public void run(){
			loadModel1();
			loadModel2();
			
			if(type==10){
				if(listener!=null)
					listener.updateModel(rmsVelocity);
			}
			else{
				if(listener!=null)
					listener.updateModel(vVelocity);			
			}
		}		
	}
	
	private void loadModel1(){
		rmoFileName = view.doc.getFileName2("_update_rmo", ".mdl");						
		// A missing or bad file gives null; checkVelocityRange then leaves the old range.
		rmsVelocity = loadModel(rmoFileName);		
		
		rmsDirty = false;
		
		checkVelocityRange(rmsVelocity,1);
	}
	
	private void loadModel2(){
		velocityFileName = view.doc.getFileName2("_update_velocity", ".mdl");
		vVelocity = loadModel(velocityFileName);
		
		vDirty = false;

		checkVelocityRange(vVelocity,2);	  
	}
			
	private float[][] loadModel(String fileName){
		// Returns null for a null name, or for a file that is absent, unreadable or a directory,
		// without a dialog; read or parse errors show a dialog and also return null.
		if(fileName==null) return null;
		
		File file = new File(fileName);
		if(!file.exists() || !file.canRead() || file.isDirectory())
			return null;

		if(listener!=null)
			listener.statusUpdate(0," Wait, Loading Data");
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(fileName));
			
			String line = null;
			String str = null;
			StringTokenizer tokenizer = null;
			
			// The grid fields are overwritten before any data is read, so a file that fails later
			// still leaves its header values in place.
			line = reader.readLine();
			tokenizer = new StringTokenizer(line);
			
			nx = Integer.parseInt(tokenizer.nextToken());
			nz = Integer.parseInt(tokenizer.nextToken());		
			dx = Float.parseFloat(tokenizer.nextToken());
			dz = Float.parseFloat(tokenizer.nextToken());
			xMin = Float.parseFloat(tokenizer.nextToken());
			zMin = Float.parseFloat(tokenizer.nextToken());
			iunit = Integer.parseInt(tokenizer.nextToken());
			
			// Undoes the ×1000 scaling that saveModel applies in depth mode.
			if(view.doc.time_depth_type==2){
				zMin = zMin/1000;
				dz = dz/1000;
			}
				 
			float[][] data = new float[nx][nz];			
			for(int iz=0;iz<nz;iz++){//z-direction
				if(listener!=null) listener.statusUpdate((1.0f+iz)/nz);
				int ix=0;
				// A line holding more values than the row has left, or an early end of file,
				// throws and ends in the error dialog.
				while(ix<nx){							
					line =reader.readLine();					
					tokenizer = new StringTokenizer(line);					
					while(tokenizer.hasMoreTokens()){  
						str = tokenizer.nextToken();						
						data[ix++][iz] = Float.parseFloat(str);
					}
				}									
			}
			reader.close();
			
			if(listener!=null)
				listener.statusUpdate(0,"");
			
			return data;
		}
		catch (Exception e){
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame,"Error: To load data : "+fileName+"\n"+e.toString(),"Error",JOptionPane.ERROR_MESSAGE);
			return null;
		}
		finally{
			Debug.closeQuietly(reader);
		}		
	}	
	
	/**
	 * Save the model. type=1 saves the rmo, type=2 the velocity, type=0 both.
	 * ipanel=-3 stacks afterwards, ipanel>=0 moves to that panel.
	 */
	public void saveAllModel(int type,int ipanel){		
		// ipanel -2 saves on the caller's thread, so the save is complete on return; any other
		// value saves on a new thread.
		SaveModelTask task = new SaveModelTask(type,ipanel);	
		if(ipanel==-2)
			task.run(); //run in the calling thread
		else
			task.start(); //run in its own thread
	}
	
	private class SaveModelTask extends Thread{
		private int type;
		private int ipanel;
		
		public SaveModelTask(int type,int ipanel){
			this.type = type;
			this.ipanel = ipanel;
		}
		
		public void run(){				
			// The title changes only when a single field is saved and it is the one on display: 10
			// for RMO, 11 for velocity.
			Frame frame = JOptionPane.getFrameForComponent(view);
						
			if(type==1 || type ==0){
				rmoFileName = view.doc.getFileName1("_update_rmo", ".mdl");
				saveModel(rmoFileName,rmsVelocity);									
				rmsDirty = false;
				
				if(view.displayType==10 
						&& type == 1)
					frame.setTitle("UPDATE - "+rmoFileName);
			}
											
			if(type==2 || type==0){	
				velocityFileName = view.doc.getFileName1("_update_velocity", ".mdl");
				saveModel(velocityFileName,vVelocity);
				vDirty = false;
																
				if(view.displayType == 11
						&& type==2)
					frame.setTitle("UPDATE - "+velocityFileName);					
			}			
			
			if(listener!=null) listener.statusUpdate(0," ");
			
			// -3 and values of 0 or more call the listener without a null check; -1 and -2 do
			// nothing more.
			if(ipanel==-3)
				listener.stackSegy();
			else if(ipanel >= 0)			
				listener.nextPanel(ipanel);			
		}
	}
		
	public void loadAllModel(String fileName,int type){
		LoadModelTask task = new LoadModelTask(fileName,type);
		task.start();
	}
	
	private class LoadModelTask extends Thread{
		private String fileName;
		private int type;
		
		public LoadModelTask(String fileName,int type){
			this.type = type;
			this.fileName = fileName;
		}
		public void run(){			
			// Type 1 loads RMO and type 2 loads velocity; any other type only clears the status.
			if(type==1){
				rmoFileName = fileName;
				rmsVelocity = loadModel(fileName);
				
				rmsDirty = false;						
				
				checkVelocityRange(rmsVelocity,1);
				
				if(listener!=null){
					view.displayType = 10;
					listener.updateModel(rmsVelocity);
				}
			}
			
			if(type==2){	
				velocityFileName = fileName;
				vVelocity = loadModel(fileName);
				vDirty = false;
								
				checkVelocityRange(vVelocity,2);
				
				if(listener!=null){
					view.displayType = 11;
					listener.updateModel(vVelocity);
				}
			}
			
			if(listener!=null) listener.statusUpdate(0," ");					
		}
	}
	
	/* ---------------本地化Update-------------------- */
	public void buildVelocityFromRMOMapAndHorizon(ArrayList lineVector){
		// Converts the existing rmsVelocity at the horizons in the given list, which is used
		// instead of the lineVector field; rmsVelocity must already be built or loaded.
		BuildModelTask task = new BuildModelTask(lineVector);
		task.start();
	}
	
	private class BuildModelTask extends Thread{
		ArrayList lineVector;
		public BuildModelTask(ArrayList lineVector){
			this.lineVector = lineVector;
		}
		
		public void run(){
			// As in buildVelocity, the model data gives the starting velocity.
			if(vVelocity==null)
				vVelocity = new float[nx][nz];
			
			//initially, copy from modelInfo
			for(int ix=0;ix<nx;ix++){
				for(int iz=0;iz<nz;iz++){
					vVelocity[ix][iz] = view.doc.modelInfo.modelData[ix][iz];
				}
			}
			
			//build velocity
			build_velocity_2(lineVector);

			vDirty = true;

			//compute vmin,vmax
			checkVelocityRange(vVelocity,2);							
	
			velocityFileName = "[*]";
			
			if(listener!=null){
				view.displayType = 11;
				listener.updateModel(vVelocity);				
			}
			
			if(listener!=null) listener.statusUpdate(0," ");
		}
	}
	
	//for 本地化
	private void build_velocity_2(ArrayList lineVector){											
		// Each horizon adds at most one pick per trace, so arrays sized by the line count are
		// enough. Picked traces are converted and filled down by buildVelocityV, traces without
		// picks are filled by buildVelocityH, and the grid is smoothed last.
		int maxSize = lineVector.size();
		Point[] points = new Point[maxSize];
		boolean[] dataIndex = new boolean[nx];
		
		if(listener!=null)
			listener.statusUpdate(0," Building Velocity Field");
			
			RmoVelocityFunction rvFunction = view.doc.modelInfo;
			float[] rpick = new float[maxSize];
			float[] zpick = new float[maxSize];
			float[] vin = new float[maxSize];
			double[] vout = new double[maxSize];
			double[] zout = new double[maxSize];
			
			int offn = view.doc.gatherInfo.nv;
			float offmin = view.doc.gatherInfo.minV;
			float offinc = view.doc.gatherInfo.dv;
			float offmax = offmin+offinc*(offn-1);
			float vmin = view.doc.modelInfo.vmin;
			float vmax = view.doc.modelInfo.vmax;
			
			// now, velocity
			for(int ix=0;ix<nx;ix++){								
				if(listener!=null)
					listener.statusUpdate((1.0f+ix)/nx);	
				
				int npick = getPickedPoint(ix,lineVector,maxSize,points);
								
				if(npick ==0){
					dataIndex[ix] = false;
					continue;
				}
				dataIndex[ix] = true;
				
				for(int i=0;i<npick;i++){					
					Point p = points[i];
									
					// Depth to row, clamped, e.g. zMin=0, dz=0.004, y=0.1 give row 25.
					int iz = (int)((p.y - zMin)/dz);
					if(iz<0) iz = 0;
					else if(iz>=nz) iz = nz-1;
					p.itime = iz;
					
					rpick[i] = rmsVelocity[ix][iz];
					zpick[i] = iz;
					vin[i] = vVelocity[ix][iz];
				}
				
				float z = view.stackLayerDoc.getTop(ix,view.doc.indexY);//to ktime
				int idatum=(int)(z / view.doc.stackInfo.dt);
																
				//do function	
				if(view.doc.time_depth_type==1)
					rvFunction.rmo2vel_funcTime(rpick,zpick,npick,vin,vout,dz,offmax,vmin,vmax,idatum);
				else if(view.doc.time_depth_type==2)
					rvFunction.rmo2vel_funcDepth(rpick,zpick,npick,vin,vout,zout,
												 dz*1000,offmax,vmin,vmax,
												 idatum);											
							
				for(int i=0;i<npick;i++){
					Point p = points[i];
					p.v = (float)vout[i];
				}
					
				buildVelocityV(points,npick,ix);								
			}
			buildVelocityH(dataIndex);	
			
			smoothLayer(vVelocity,2,2);					
	}
	
	private int getPickedPoint(int ix,ArrayList lineVector,int maxSize,Point[] points){				
		float x = 1 + ix;
		
		int m = 0;
		for(int i=0;i<maxSize;i++){
			Line line = (Line)lineVector.get(i);
			Point p1 = line.getFirstViewPoint();			
			Point p2 = line.getLastViewPoint();
			if(x<p1.x || x>p2.x)
				continue;						

			// Takes the view point at offset x - p1.x, which assumes the line's view points sit at
			// unit x steps from its first point.
			int index = (int)(x - p1.x);
			Point p = line.getViewPoint(index);
			
			// Point objects are reused across traces, and each is overwritten for the current
			// trace.
			if(points[m] == null)
				points[m] = new Point(ix,p.y);
			else{
				points[m].x = ix;
				points[m].y = p.y;
			}
			
			m++; //m<=maxSize
		}																
		//order them as the increasing order of y
		for(int i=0;i<m;i++){			
			for(int j=i+1;j<m;j++){
				if(points[i].y > points[j].y){
					float temp = points[i].y;
					points[i].y = points[j].y;
					points[j].y = temp;
				}
			}
		}				
		
		return m;
	}
	
	private void buildVelocityV(Point[] points,int npick,int ix){					
		for(int iz=0;iz<nz;iz++){
			// Rows at or above the first pick take its velocity, and rows at or after the last
			// pick take the last one; picks must be in ascending row order and npick at least 1.
			if(iz<=points[0].itime){
				vVelocity[ix][iz] = points[0].v;
				continue;
			}
			
			if(iz<points[npick-1].itime){
				for(int i=1;i<npick;i++){
					if(points[i-1].itime<=iz && iz<=points[i].itime){						
						// Between picks the velocity is linear in row, e.g. rows 10 (2000) and 20
						// (3000) give 2400 at row 14; two picks on the same row give the upper
						// one's value.
						if(points[i-1].itime==points[i].itime)
							vVelocity[ix][iz] = points[i-1].v;
						else
							vVelocity[ix][iz] = points[i-1].v + ((float)iz-points[i-1].itime)*
							(points[i].v - points[i-1].v)/((float)points[i].itime-points[i-1].itime);
						break;
					}
				}
				continue;
			}
			
			vVelocity[ix][iz] = points[npick-1].v;			
		}		
	}
	
	/**
	 * A trace with no picks uses its nearest picked neighbours: linear in ix when both sides
	 * exist, e.g. neighbours 4 and 8 give ix=5 a quarter of the way from trace 4. With one side it
	 * copies that trace, and with none it keeps the model data. Filled traces stay unmarked, so
	 * only picked traces are ever used.
	 */
	private void buildVelocityH(boolean[] dataIndex){		
		for(int ix=0;ix<nx;ix++){
			if(dataIndex[ix] == true) continue;
			
			int index1 = -1;
			int index2 = -1;
			for(int i=ix-1;i>=0;i--){
				if(dataIndex[i]==true){
					index1 = i;
					break;
				}								
			}
			
			for(int i=ix+1;i<nx;i++){
				if(dataIndex[i]==true){
					index2 = i;
					break;
				}				
			}
			
			if(index1 !=-1 && index2 !=-1){
				for(int iz=0;iz<nz;iz++){
					vVelocity[ix][iz] = vVelocity[index1][iz] + 
											   ((float)ix-index1)*(vVelocity[index2][iz]-vVelocity[index1][iz])/
											   ((float)index2-index1);
				}				
			}
			else if(index1 !=-1){
				for(int iz=0;iz<nz;iz++)
					vVelocity[ix][iz] = vVelocity[index1][iz];
			}
			else if(index2 !=-1){
				for(int iz=0;iz<nz;iz++)
					vVelocity[ix][iz] = vVelocity[index2][iz];
			}			
		}			
	}
	
	//for semblance panel 4
	private void build_velocity_4(){											
		// Each line belongs to one trace (line.ix), and its master points are picks: x is a
		// semblance column and y a depth. These are converted per trace, filled down and across as
		// in build_velocity_2, then smoothed.
		if(listener!=null)
			listener.statusUpdate(0," Building Velocity Field");
		
		RmoVelocityFunction rvFunction = view.doc.modelInfo;
		int nLine = lineVector.size();
		
		// getPickedPoint4 copies every master point of one line, so the longest line sets the
		// array size.
		int maxSize = 0;
		for(int i=0;i<nLine;i++){
			Line line = (Line)lineVector.get(i);
			int np = line.getMasterPointCount();
			if( maxSize < np) maxSize = np;
		}
		Point[] points = new Point[maxSize];
		boolean[] dataIndex = new boolean[nx];
		
		float[] rpick = new float[maxSize];
		float[] zpick = new float[maxSize];
		float[] vin = new float[maxSize];
		double[] vout = new double[maxSize];
		double[] zout = new double[maxSize];

		int offn = view.doc.gatherInfo.nv;
		float offmin = view.doc.gatherInfo.minV;
		float offinc = view.doc.gatherInfo.dv;
		float offmax = offmin+offinc*(offn-1);
		
		int rmon = view.doc.semblanceInfo.nv;
		float rmomin = view.doc.semblanceInfo.minV;
		float rmoinc = view.doc.semblanceInfo.dv;
		
		float vmin = view.doc.modelInfo.vmin;
		float vmax = view.doc.modelInfo.vmax;
			
		for(int ix=0;ix<nx;ix++){								
			if(listener!=null)
				listener.statusUpdate((1.0f+ix)/nx);	

			int npick = getPickedPoint4(ix,lineVector,nLine,points);
			
			if(npick == 0){ //not picked data
				dataIndex[ix] = false;
				continue;
			}
			
			dataIndex[ix] = true;
			
			for(int i=0;i<npick;i++){
				Point p = points[i];
				
				// The small offset lifts a y lying just below a row boundary by float rounding
				// onto that row.
				int iz = (int)((p.y - zMin +0.001f)/ dz);
				if(iz<0) iz = 0;
				else if(iz >= nz) iz = nz-1;
				p.itime = iz;
																								
				// Column to RMO value, e.g. rmomin=0, rmoinc=5, x=21 give 100, which is divided by
				// dz*1000.
				rpick[i] = ((p.x - 1)*rmoinc+rmomin)/(dz*1000);
				// A fractional row, unlike the truncated iz used for vin and itime.
				zpick[i] = (p.y - zMin)/dz;
				vin[i] = vVelocity[ix][iz];
			}
						
			float z = view.stackLayerDoc.getTop(ix,view.doc.indexY);//to ktime
			int idatum=(int)(z / view.doc.stackInfo.dt);
		 										
			//do function	
			if(view.doc.time_depth_type==1)
				rvFunction.rmo2vel_funcTime(rpick,zpick,npick,vin,vout,dz,offmax,vmin,vmax,idatum);
			else if(view.doc.time_depth_type==2)
				rvFunction.rmo2vel_funcDepth(rpick,zpick,npick,vin,vout,zout,
											 dz*1000,offmax,vmin,vmax,
											 idatum);											
						
			for(int i=0;i<npick;i++){
				Point p = points[i];
				p.v = (float)vout[i];
			}
																			
			buildVelocityV(points,npick,ix);								
		}		
		buildVelocityH(dataIndex);									
		
		smoothLayer(vVelocity,2,2);							
	}
	
	/**
	 * Copies the master points of the first line on trace ix, in their stored order and unsorted;
	 * buildVelocityV therefore needs them already ascending in y. Returns 0 when no line is on
	 * that trace.
	 */
	private int getPickedPoint4(int ix,ArrayList lineVector,int nLine,Point[] points){					
		for(int i=0;i<nLine;i++){
			Line line = (Line)lineVector.get(i);
			if(line.ix == ix){
				int m = line.getMasterPointCount();
				for(int j=0;j<m;j++){
					Point p = line.getMasterPoint(j);
					if(points[j] ==null)
						points[j] = new Point(p.x,p.y);
					else{
						points[j].x = p.x;
						points[j].y = p.y;
					}
				}
				return m;
			}
		}
		return 0;
	}
	
	/**
	 * Progress calls pass (1+i)/n, a fraction in (0,1]; calls with text pass 0, and a blank text
	 * clears the status.
	 */
	public interface Listener{
		public void statusUpdate(float percent,String s);
		public void statusUpdate(float percent);		
		public void updateModel(float[][] model);
		public void nextPanel(int ipanel);			
		public void stackSegy();
	}	
	
	/**
	 * Type 1 sets the rms range; any other type sets the velocity range. The array must be at
	 * least 1 by 1; a null array (a failed load) leaves the range as it was.
	 */
	private void checkVelocityRange(float[][] data,int type){  
		if(data==null) return;
		// Seeded from the first cell, so the extremes are real values even when every cell is
		// negative.
		float min = data[0][0];
		float max = data[0][0];
		
		int nx = data.length;
		int nz = data[0].length;
		
		for(int i=0;i<nx;i++){
			for(int j=0;j<nz;j++){
				if(min >data[i][j])
					min = data[i][j];
				if(max < data[i][j])
					max = data[i][j];
			}
		}
				
		if(type==1){
			rmsVelocityMin = min;
			rmsVelocityMax = max;			
		}
		else{
			vVelocityMin = min;
			vVelocityMax = max;			
		}				
	}	
	
}
