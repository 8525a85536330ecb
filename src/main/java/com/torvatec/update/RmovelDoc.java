/*
 * Holds the state of one RMO velocity-analysis project. It reads a text project file to find the
 * stack, gather, semblance and velocity-model files, builds per-file geometry through
 * SgeyFileInformation and a velocity model through RmoVelocityFunction, and opens SEG-Y readers
 * for those files. After open(), the current trace, panel, velocity index and time (indexX,
 * indexY, indexV, indexT) drive the index lookups into the three SEG-Y files and the
 * horizontal-slice readers, which read raw trace bytes of the current panel directly. A single
 * Listener receives progress fractions and messages, and open() calls it without a null check, so
 * addDocListener must come first. Helper methods map between velocity values, grid indices and
 * screen positions, resample, smooth and normalise 2D arrays, and pick a surface line from
 * trace-header elevations.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.util.ByteUtil;
import com.quavilio.jgeo.seismic.data.cgBinaryHeaderFieldDesc;
import com.quavilio.jgeo.seismic.data.cgHeaderFormat;
import com.quavilio.jgeo.seismic.data.cgTraceMetaData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.segy.cgStandardSegyFormat;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * is2d3d starts at 2; setting it to 3 makes getFileName1 and getFileName2 append the 1-based panel
 * number (indexY+1) to names, so each panel gets its own file.
 */
public class RmovelDoc extends Document
{   public int is2d3d=2;

	/**
	 * Filled by setSegyFileName from the project file; each resolved path is null if neither the
	 * listed path nor the same base name next to the project file exists.
	 */
	public String projectFileName, 
	stackSegyFileName, gatherSegyFileName, 
	semblanceSegyFileName, 
	out3dModelFileName, velocityModelFileName;
	/**
	 * The stack reader uses the extended SegyFormat header layout, so only it can serve fields
	 * 1001 to 1007; gather and semblance readers use the default format.
	 */
	public cgSegyReader stackSegyData, gatherSegyData, semblanceSegyData;
	/**
	 * Read with raw seeks by the setSegySliceDataH methods, bypassing the cgSegyReader objects.
	 */
	private RandomAccessFile stackSegyFile;
	
	public SgeyFileInformation stackInfo, gatherInfo, semblanceInfo;
	/**
	 * modelVmin and modelVmax below are copied from it once in readModelInfo and are not refreshed
	 * later.
	 */
	public RmoVelocityFunction modelInfo;
	public float modelVmin, modelVmax;

	/**
	 * Current cursor: indexX is the 0-based trace, indexY the panel, indexV the velocity (RMO)
	 * index, and indexT a time relative to stackInfo.minT.
	 */
	public int indexX, indexY, indexV;
	public float indexT;
    /**
     * 1 selects time mode and any other value depth mode in getSurfaceLine; it stays 1 unless the
     * project file gives a value.
     */
    public int time_depth_type=1;
    /**
     * Set by findSliceLine: 0 for no match, 1 when near the current trace, 2 when near the current
     * time.
     */
    public int findSlice;
	
	public interface Listener
	{
		public void statusUpdate(float precent);
		public void statusUpdate(String message);
		public void updateSemblanceVelicity(double[] veloctiy, double[] depth,int n);
	}

	/**
	 * Only one listener is kept; a second addDocListener call replaces the first.
	 */
	public RmovelDoc.Listener listener;

	public void addDocListener(RmovelDoc.Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Closes the readers and the model and drops every reference; the RandomAccessFile close sits
	 * in a try so a document whose open() failed before that file was opened can still be
	 * disposed.
	 */
	public void dispose()
	{
		projectFileName = null;
		stackSegyFileName = null;
		gatherSegyFileName = null;
		semblanceSegyFileName = null;
		
		if (stackSegyData != null) stackSegyData.close();
		if (gatherSegyData != null) gatherSegyData.close();
		if (semblanceSegyData != null) semblanceSegyData.close();
		
		stackSegyData = null;
		gatherSegyData = null;
		semblanceSegyData = null;
		
		try{stackSegyFile.close();}catch(Exception e){}
		stackSegyFile=null;
		
		stackInfo = null;
		gatherInfo = null;
		semblanceInfo = null;
		
		if (modelInfo != null) modelInfo.dispose();
		modelInfo = null;
		
		listener = null;
		super.close();

		System.gc();
	}

	/**
	 * Steps must run in this order: file names come from the project file, geometry from those
	 * files, and the model and readers after that; indexX starts at the tenth trace or later.
	 */
	public void open(Frame frame, String projectFileName) throws Exception
	{	this.projectFileName=projectFileName;
		
		listener.statusUpdate(0.25f);
		setSegyFileName(frame);

		listener.statusUpdate(0.50f);
		readSegyInfo();
		
		listener.statusUpdate(0.75f);
		readModelInfo();
		
		listener.statusUpdate(1f);
		openSegyFile();
		
		indexY = 0;
		// Example: nx=450 gives (450/100)*10-1 = 39; nx=150 gives 9 from the Math.max floor.
		indexX = Math.max(9, (stackInfo.nx / 100) * 10 - 1);
		indexV = 0;
		indexT = 1f;
		findSlice = 0;
		
		// Forces the slice readers to reallocate their buffer, since its size depends on nt of the
		// newly opened stack.
		byteBuffer=null;
	}

	/**
	 * Each recognised key line is followed by a value line that holds the path or number; a later
	 * repeat of a key overrides the earlier value.
	 */
	private void setSegyFileName(Frame frame) throws Exception
	{	BufferedReader reader;
		String line;
		
		reader=new BufferedReader(new FileReader(projectFileName));
		
		try {
		while (true) {
			line=reader.readLine();
			if (line==null) break;
			
			line=line.trim();
			if (line.length()==0) continue;
			
		   if (line.contains("#Input File of Migration Gather")) {
			   gatherSegyFileName=getRightFileName(reader.readLine().trim());
		   } else if (line.contains("#Output File of RMO Semblance")) {
			   semblanceSegyFileName=getRightFileName(reader.readLine().trim());
		   } else if (line.contains("#Output File of RMO Stack")) {
			   stackSegyFileName=getRightFileName(reader.readLine().trim());
		   } else if (line.contains("#Output RMO File")) {  
			   out3dModelFileName=getRightFileName(reader.readLine().trim());
		   } else if (line.contains("#Input File of Migration Velocity")) {
			   velocityModelFileName=getRightFileName(reader.readLine().trim());
		   } else if (line.contains("#Input Type: 1=Time 2=Depth")) {
			       time_depth_type=Integer.parseInt(reader.readLine().trim());
		   }
		}
		} finally {
		reader.close();
		}
		
		// Checks follow the loop so a missing key and an unresolvable path both end in the same
		// error; out3dModelFileName is not required here.
		if (stackSegyFileName==null) {
        		String msg="No RMO Stack file \n";
        		throw(new Exception(msg));
        }
			
        if (semblanceSegyFileName==null) {
        		String msg="No RMO Semblance file \n";
        		throw(new Exception(msg));
        }

      if (gatherSegyFileName==null) {
        		String msg="No Migration Gathers file \n";
        		throw(new Exception(msg));
        }

      if (velocityModelFileName==null) {
        		String msg="No Migration Velocity file \n";
        		throw(new Exception(msg));
        }
	}

	/**
	 * Returns the path unchanged if it exists, else tries its base name in the project file's
	 * directory, else returns null.
	 */
	private String getRightFileName(String fileName)
	{	
		File file=new File(fileName);
		if (file.exists()) return(fileName);
		
		int projectSep=projectFileName.lastIndexOf(File.separator);
		int fileSep=fileName.lastIndexOf(File.separator);
		// The platform separator is tried first, then a backslash, then a slash, so paths written
		// on another system still split.
		if (fileSep==-1) {
			fileSep=fileName.lastIndexOf('\\');
			if (fileSep==-1) fileSep=fileName.lastIndexOf('/');
		}
		if (fileSep==-1) return(null);

		int end;
		end=fileName.length();
		// Example: project "/data/p/proj.txt" and listed "C:\old\stack.sgy" give
		// "/data/p/stack.sgy"; with no separator in the project path the prefix is empty.
		fileName=projectFileName.substring(0,projectSep+1) +
				fileName.substring(fileSep+1,end);
		
		file=new File(fileName);
		if (file.exists() == false) {
			fileName=null;
		}
		
		return(fileName);
	}
	
   public String  getFileName(String EXTENSION){
    	if(FileNameManager.projectName!=null)
    		return FileNameManager.getFileName(EXTENSION);
    	else
    		return FileNameManager.getFileName(projectFileName,EXTENSION);
    	
    }
	
	/**
	 * Appends the panel suffix in 3D mode and delegates to getFileNameNew; getFileName2 does the
	 * same but delegates to getFileNameLast.
	 */
	public String  getFileName1(String name, String EXTENSION){
		if(this.is2d3d==3){
			int panel=this.indexY+1;
			name=name+"_"+panel;
		}
	  		return getFileNameNew(name,EXTENSION);
	}
	
	public String  getFileName2(String name, String EXTENSION){
		if(this.is2d3d==3){
			int panel=this.indexY+1;
			name=name+"_"+panel;
		}
			return getFileNameLast(name,EXTENSION);
	}
    
	/**
	 * Always appends the given panel number, regardless of is2d3d.
	 */
	public String  getFileName3(int panel, String name, String EXTENSION){
	  		name=name+"_"+panel;
		 	return getFileNameLast(name,EXTENSION);
	}
    
    /**
     * With a global project name set, naming goes through the process-base helpers; otherwise the
     * name is built from this project file plus name+EXTENSION.
     */
    public String getFileNameNew(String name, String EXTENSION){
    
    	if(FileNameManager.projectName!=null) {
    		name=FileNameManager.getNewProcessBaseFileName(name,EXTENSION);
    	}
    	else   {
    		String temp=FileNameManager.getFileName(projectFileName,name+EXTENSION);
    		name=FileNameManager.getNewFileName(temp,EXTENSION);
    	}
    	return name;
    }
    public String getFileNameLast(String name,String EXTENSION){
    	if(FileNameManager.projectName!=null)
    		name=FileNameManager.getLastProcessBaseFileName(name,EXTENSION);
    	else
    	{
    		String temp=FileNameManager.getFileName(projectFileName,name+EXTENSION);
    		name=FileNameManager.getLastFileName(temp,EXTENSION);
    		
    	}
    	return name;
    }
	
	private void openSegyFile() throws Exception
	{	SegyFormat segyFormat = new SegyFormat();
		
		stackSegyData = new cgSegyReader(stackSegyFileName, segyFormat);
		gatherSegyData = new cgSegyReader(gatherSegyFileName);
		semblanceSegyData = new cgSegyReader(semblanceSegyFileName);
	}
	
	/**
	 * Type codes 1, 2 and 3 tell SgeyFileInformation which of the three file kinds it is reading.
	 */
	private void readSegyInfo() throws Exception
	{	stackInfo = new SgeyFileInformation(stackSegyFileName, 1);
		gatherInfo = new SgeyFileInformation(gatherSegyFileName, 2);
		semblanceInfo = new SgeyFileInformation(semblanceSegyFileName, 3);
		
		stackSegyFile=new RandomAccessFile(semblanceSegyFileName,"r");
	}

	private void readModelInfo()
	{	modelInfo = new RmoVelocityFunction(this);
		modelInfo.openModel(velocityModelFileName);
		
		modelVmin = modelInfo.vmin;
		modelVmax = modelInfo.vmax;
	}
	
	/**
	 * iz truncates (z-z0)/dz; example z0=0, dz=10, z=25 gives iz=2; both indices are clamped into
	 * the model grid, so any input returns a value.
	 */
	public float getModelVelocity(int ix, float z)
	{	int iz=(int)((z-modelInfo.z0)/modelInfo.dz);
		
		if (ix<0) ix=0;
		else if (ix>=modelInfo.nx) ix=modelInfo.nx-1;
		
		if (iz<0) iz=0;
		if (iz>=modelInfo.nz) iz=modelInfo.nz-1;
		
		return(modelInfo.modelData[ix][iz]);
	}
	
	/**
	 * Only the trace index is range-checked and set; indexY is left unchanged.
	 */
	public boolean setIndexXY(int i)
	{
		return setIndexX(i);
	}
	
	private boolean setIndexY(int iy)
	{
		if (iy < 0 || iy >= stackInfo.ny)
		{
			return false;
		}
		indexY = iy;
		return true;
	}

	private boolean setIndexX(int ix)
	{
		if (ix < 0 || ix >= stackInfo.nx)
		{
			return false;
		}
		indexX = ix;
		return true;
	}

	public boolean setIndexV(int iv)
	{
		if (iv < 0 || iv >= stackInfo.nv)
		{
			return false;
		}
		indexV = iv;
		return true;
	}

	/**
	 * t is relative to minT and must lie in [0, maxT-minT] inclusive.
	 */
	public boolean setTime(float t)
	{
		if (t < 0 || t > stackInfo.maxT-stackInfo.minT)
		{
			return false;
		}
		indexT = t;
		return true;
	}

	/**
	 * Returns false only when already at index 0; a larger step is clamped to 0 instead of
	 * rejected. nextV mirrors this at nv-1.
	 */
	public boolean previousV(int iv)
	{
		if (indexV == 0) return false;
		indexV -= iv;
		if (indexV < 0) indexV = 0;
		return true;
	}
	
	public boolean nextV(int iv)
	{
		int nv = stackInfo.nv;
		if (indexV == nv - 1) return false;
		indexV += iv;
		if (indexV >= nv) indexV = nv - 1;
		return true;
	}

	/**
	 * trace is 1-based. Tolerance is nx/50 traces (at least 1), then (maxT-minT)/50 in time;
	 * example nx=500 means traces within 10 of indexX count as near.
	 */
	public void findSliceLine(int trace, float time)
	{	int ix=trace-1;
		int dx=stackInfo.nx/50;
		if (dx==0) dx=1;
		if (Math.abs(indexX - ix) < dx) {
			findSlice=1;
			return;
		}
		
		float dt=(stackInfo.maxT - stackInfo.minT)/50;
		if (Math.abs(indexT - time) < dt) {
			findSlice=2;
			return;
		}
		
		findSlice=0;
	}
	
	public int getSegyIndex_stack(int i)
	{	return(stackInfo.getSegyIndex2(indexY,i,indexV));
	}

	public int getSegyIndex_gather(int iv)
	{
		return(gatherInfo.getSegyIndex(indexY,indexX, iv));
	}

	public int getSegyIndex_semblance(int iv)
	{
		return(semblanceInfo.getSegyIndex(indexY,indexX, iv));
	}
    
	public int getSegyIndex_semblance(int i, int iv)
	{
		return(semblanceInfo.getSegyIndex(indexY, i, iv));
	}
	
	/**
	 * Returns the semblance grid index nearest to v, clamped to [0, nv-1]. Example minV=-10, dv=2,
	 * v=-6.9: (3.1/2) truncates to 1; grid values -8 and -6 lie 1.1 and 0.9 away, so the result is
	 * 2.
	 */
	public int getIndexOfRMO(float v)
	{	int index;
		
		index=(int)((v-semblanceInfo.minV)/semblanceInfo.dv);
		
		if (index<0) index=0;
		else if (index>=semblanceInfo.nv-1) index=semblanceInfo.nv-1;
		else {
			float dv1=Math.abs(v-getRMO_semblance(index));
			float dv2=Math.abs(v-getRMO_semblance(index+1));
			
			if (dv1>dv2) ++index;
		}
		
		return(index);
	}
    
	public float getRMO(int i)
	{	return(stackInfo.minV + stackInfo.dv * i);
	}

	public float getRMO_gather(int i)
	{	return(gatherInfo.minV + gatherInfo.dv * i);
	}

	public float getRMO_semblance(int i)
	{	return(semblanceInfo.minV + semblanceInfo.dv * i);
	}
	
	/**
	 * Linear interpolation between neighbouring grid values; because the grid is uniform, for r at
	 * or above 0 this equals minV+dv*r.
	 */
	public float getRMO_semblance(float r)
	{	int index1, index2;
		float rmo, rmo1, rmo2;
		
		index1=(int)r;
		index2=(int)Math.ceil(r);
		if (index1==index2) rmo=getRMO_semblance(index1);
		else {
			rmo1=getRMO_semblance(index1);
			rmo2=getRMO_semblance(index2);
			rmo=rmo1+(r-index1)*(rmo2-rmo1);
		}
		
		return(rmo);
	}
	
	public float getScreenFromOffset_gather(float r)
	{	
      float it=((r - gatherInfo.minV) / gatherInfo.dv) + 1;;
		return(it);
	}
	
	/**
	 * Inverse of getRMO_semblance(int) shifted to a 1-based position; example minV=-10, dv=2, r=-6
	 * gives 3.
	 */
	public float getScreenFromRMO_semblance(float r)
	{	
      float it=((r - semblanceInfo.minV) / semblanceInfo.dv) + 1;;
		return(it);
	}
	
	/**
	 * Maps a screen coordinate in [0, dt*nv] linearly onto [minV, maxV]; getRMOH_ModelToScreen is
	 * its exact inverse.
	 */
	public float getRMOH_ScreenToModel(float z)
	{	float r;
		float a=0;
		float b=semblanceInfo.dt*semblanceInfo.nv;

		r=semblanceInfo.minV+(z-a)*(semblanceInfo.maxV-semblanceInfo.minV)/(b-a);
		
		return(r);
	}
	
	public float getRMOH_ModelToScreen(float r)
	{	float z;
		float a=0;
		float b=semblanceInfo.dt*semblanceInfo.nv;
		
		z=a+(r-semblanceInfo.minV)*(b-a)/(semblanceInfo.maxV-semblanceInfo.minV);
		
		return(z);
	}

	public float getX(int i)
	{
		return(stackInfo.minX + stackInfo.dx * i);
	}

	public float getY(int i)
	{
		return(stackInfo.minY + stackInfo.dy * i);
	}

	public int getNumTrace()
	{
		return(stackInfo.nx);
	}
	
	public float getTraceInterval()
	{
		return(stackInfo.dx);
	}
	
	public int getNumPanel()
	{
		return(stackInfo.ny);
	}
	
	public float getPanelInterval()
	{
		return(stackInfo.dy);
	}

	// Add more data. Original + Interpolated.
	public  float [][] addMoreData(float[][] indata)
    {	int nx, ny, nx0, ny0, ix, iy, ix1, ix2, iy1, iy2, i;	
    	// Upsamples a 2D array until each axis has at least 200 samples, using bilinear, or linear
    	// along one axis, interpolation.
    	float[][] outdata = null;
      float rx, ry, xx,yy, z1,z2,z3,z4;

    	nx = indata.length;
    	ny = indata[0].length;
    	
 		// A single row or column cannot be interpolated because every branch below needs two
 		// neighbours, so it is copied instead.
 		if (nx==1 || ny==1) {
 			outdata=copy(indata);
 			return(outdata);
 		}
    	
    	nx0=nx; ny0=ny;
    	// x factors step 2, 4, 6, while y factors step 2, 3, 4. Example nx=30 gives nx0=240 and
    	// ny=30 gives ny0=210.
    	if (nx0<200) {
    		for (i=2; i<10000; i+=2) {
    			nx0=nx*i;
    			if (nx0<200) continue;
    			else break;
    		}
    	} 	
    	if (ny0<200) {
    		for (i=2; i<10000; ++i) {
    			ny0=ny*i;
    			if (ny0<200) continue;
    			else break;
    		}
    	}
    	
    	if (nx<nx0 && ny<ny0) {
    		outdata = new float[nx0][ny0];
    		rx=(float)nx/(float)nx0; ry=(float)ny/(float)ny0;
    		for (ix=0; ix<nx0; ++ix) {
    			xx=rx*ix; ix1=(int)xx; ix2=ix1+1;
    			// For the last outputs the pair is pinned to the final two samples, so the
    			// fraction can exceed 1 and the value is extended linearly; example nx=30,
    			// nx0=240, ix=239 gives pair 28,29 with fraction 1.875.
    			if (ix2>=nx) {ix1=nx-2; ix2=nx-1;}
    			xx=xx-ix1;
    			for (iy=0; iy<ny0; ++iy) {
    				yy=ry*iy; iy1=(int)yy; iy2=iy1+1;
    				if (iy2>=ny) {iy1=ny-2; iy2=ny-1;}
    				yy=yy-iy1;
    				
    				z1=indata[ix1][iy1]; z2=indata[ix2][iy1]; 
    				z3=indata[ix2][iy2]; z4=indata[ix1][iy2];
    				
    				outdata[ix][iy]=((1.f-xx)*(1.f-yy)*z1+
    						          xx*(1.f-yy)*z2+
    						          xx*yy*z3+
    						         (1.f-xx)*yy*z4);
    			}
    		}
    	} else if (nx<nx0) {
    		outdata = new float[nx0][ny];
    		rx=(float)nx/(float)nx0; 
    		for (iy=0; iy<ny; ++iy) {
    			for (ix=0; ix<nx0; ++ix) {
    				xx=rx*ix; ix1=(int)xx; ix2=ix1+1;
    				if (ix2>=nx) {ix1=nx-2; ix2=nx-1;}
    					xx=xx-ix1;
    				
    				z1=indata[ix1][iy];
    				z2=indata[ix2][iy];
    				
    				outdata[ix][iy]=z1+xx*(z2-z1);
    			
    			}
    		}
    	} else if (ny<ny0) {
    		outdata = new float[nx][ny0];
    		ry=(float)ny/(float)ny0;
    	    for (ix=0; ix<nx; ++ix) {
    	    	for (iy=0; iy<ny0; ++iy) {
    	    		yy=ry*iy; iy1=(int)yy; iy2=iy1+1;
    	    		if (iy2>=ny) {iy1=ny-2; iy2=ny-1;}
    	    			yy=yy-iy1;
    	    			
    	    	    z1=indata[ix][iy1]; 
    	    	    z2=indata[ix][iy2];
    	    	    
    	    		outdata[ix][iy]=z1+yy*(z2-z1);
    	    			
 		     }
    	   }
    	}else outdata=copy(indata);
    	
    	return outdata;
 
    }
	
	/**
	 * Element-by-element deep copy; rows are assumed to share the length of row 0.
	 */
	public float[][] copy(float[][] indata) {
		int nx,ny,ix,iy;
		float outdata[][];
		
		nx = indata.length;
		ny = indata[0].length;
		
		outdata=new float[nx][ny];
		
 		for (ix=0; ix<nx; ++ix) {
 			for (iy=0; iy<ny; ++iy)
				 outdata[ix][iy]=indata[ix][iy];
		}
	
		return outdata;
	}
	


	/**
	 * Centred moving average of half-width h using a running sum. src is overwritten with its
	 * prefix sums, and np must exceed 2h.
	 */
	public void smoothData(float[] src,float[] dst,int h)
	{
	    int i,np,hh;
	    
		np = src.length;
        
		for (i=1; i<np; i++) 
            src[i] = src[i-1] + src[i];              
               
    // Near the start the window shrinks to 2i+1 samples centred on i. Example src 1,2,3,4,5 with
    // h=1: prefix 1,3,6,10,15 gives dst 1,2,3,4,5.
    for (i=0;i<=h;i++) 
     dst[i] = src[i*2] / (i*2+1);   
        
   hh = h*2+1;
   for (i=h+1;i<np-h;i++)
     dst[i] = (src[i+h] - src[i-h-1]) / hh;

   // Near the end the half-width is the distance to the last sample, so the final output equals
   // the final input.
   for (i=np-h;i<np;i++){     
     hh = np-1-i;          
   	 dst[i] = (src[np-1]-src[i-hh-1])/(hh*2+1);
   	}
	
 }
	 
  /**
   * Separable box smoothing in place: first along the first index with half-width nxx, then along
   * the second with nyy.
   */
  public void smoothData(float[][] data,int nxx,int nyy)
  {	int nx, ny, ix, iy;
   float[] inX, outX, inY, outY;
      
   nx=data.length;  
   ny=data[0].length;
      
   inX = new float[nx];
   outX = new float [nx];
   inY = new float[ny];
   outY = new float [ny];
      
    for (iy=0;iy<ny;iy++){   	
   		for (ix=0;ix<nx;ix++)
   			 inX[ix] = data[ix][iy];   		   		
   				
   	    smoothData(inX,outX,nxx);   	    
   			
   	    for (ix=0;ix<nx;ix++)
   	    	data[ix][iy] = outX[ix];                           
  	 }   	
     
     for (ix=0;ix<nx;ix++){
    	for (iy=0;iy<ny;iy++)
    	 inY[iy] = data[ix][iy]; 
    	
    	smoothData(inY,outY,nyy);
    	
    	for (iy=0;iy<ny;iy++)
   	     data[ix][iy] = outY[iy];      	
     }      
    
  }
	
  /**
   * Rescales each row (first index) to 0..100; a constant row is only shifted to 0 because r stays
   * 1.
   */
  public void processData2(float[][] traces)
  {
  	int nr, ns, i, j;
  	float min, max, r;
  	 
  	nr=traces.length;
  	ns=traces[0].length;
  	 
  	for (i=0; i<nr; ++i) {
  		min=traces[i][0]; max=traces[i][0];
  		for (j=0; j<ns; ++j) {
  			if (min>traces[i][j]) min=traces[i][j];
  			if (max<traces[i][j]) max=traces[i][j];
  		}
  		
  		r=1.0f;
  		if (max-min>0) r=100.0f/(max-min);
  		
  		for (j=0; j<ns; ++j) {
  			traces[i][j]=(traces[i][j]-min)*r;
  		}
  	}
  }
  	     
  /**
   * Same as processData2 but normalises each column (second index) across all rows.
   */
  public void processData3(float[][] traces)
  {
  	int  np, ns, i, j;
  	float min, max, r;
  	 
  	np=traces.length;
  	ns=traces[0].length;
  	
  	for (j=0; j<ns; ++j) {
  		min=traces[0][j]; max=traces[0][j];
  		for (i=0; i<np; ++i) {
  			if (min>traces[i][j]) min=traces[i][j];
  			if (max<traces[i][j]) max=traces[i][j];
  		}
  		
  		r=1.0f;
  		if (max-min>0) r=100.0f/(max-min);
  		
  		for (i=0; i<np; ++i) {
  			traces[i][j]=(traces[i][j]-min)*r;
  		}
  	}

  }

	/**
	 * Builds a line of times per trace from trace-header elevations of the current panel and
	 * velocity index; returns null on missing velocity, a time below minT, or any read error.
	 */
	public Line getSurfaceLine()
	{	int numTrace=getNumTrace();
        
		Line line = new Line();
		line.id = 1;
		line.ix = indexX;
		line.iy = indexY;
		try {
			cgTraceMetaData traceMetaData=stackSegyData.getTraceMetaData(getSegyIndex_stack(0));
			float t=0,e1,e2,scaler,velocity;
	        // Fields 1001 to 1007 exist only through the SegyFormat registered on stackSegyData.
	        scaler=traceMetaData.getFieldAsShort(1005);
	        
	        if (scaler==0) scaler=1;
	        // A negative scaler acts as a divisor: -10 becomes 0.1.
	        if (scaler<0) scaler= -1f/scaler;
	        
			for (int i = 0; i < numTrace; i++) {
				if (listener!=null) listener.statusUpdate((1f+i)/numTrace);
				traceMetaData=stackSegyData.getTraceMetaData(getSegyIndex_stack(i));
				if(time_depth_type==1){ 
				e1=traceMetaData.getFieldAsInt(1001);		
				e2=traceMetaData.getFieldAsInt(1003);
				velocity=traceMetaData.getFieldAsShort(1007);
				if (velocity == 0) {
					Debug.printMessage(getClass().getSimpleName() + " No Velocity in Trace Header");
					return null;
				}
				// Two-way time from elevation difference; example e1=100, e2=40, scaler=1,
				// velocity=2000 gives 2*60/2000 = 0.06.
				t=2*(e1-e2)*scaler/velocity; }
				else{
					e2=traceMetaData.getFieldAsInt(1003);
					// Depth mode uses only the receiver elevation, scaled by 1/1000 and shifted by
					// minT.
					t=-1*e2*scaler/1000-stackInfo.minT;
				}
								
				if (t < stackInfo.minT){
					Debug.printMessage(getClass().getSimpleName() + " No Surface Line in SEGY");
					return null;
				}
				// Every tenth trace becomes a master point; every trace is a view point, with
				// 1-based x.
				if (i % 10 == 0)
					line.addMasterPoint(1f + i, t);
				line.addViewPoint(1f + i, t);
			}
		}catch (Exception e) {
			Debug.printStackTrace(e);
			line = null;
		}
      
		return line;
	}
	
	/**
	 * Adds four trace-header fields by 0-based byte offset and size, with ids 1001, 1003, 1005 and
	 * 1007, to the first trace-header format.
	 */
	private class SegyFormat extends cgStandardSegyFormat
	{	public SegyFormat()
		{
		    Vector traceHeaderFormats=getTraceHeaderFormats();
		    cgHeaderFormat traceHeaderFormat=(cgHeaderFormat)traceHeaderFormats.get(0);
		    //Bytes 41-44  Source Surface Elevation
		    //Bytes 53-56  Receiver Group Elevation
		    //Bytes 69-70  Elevation Scalar for previous entries 
		    //Bytes 93-94  velocity 
		    cgBinaryHeaderFieldDesc fieldDesc = new cgBinaryHeaderFieldDesc(40, 4, 1001, "elevation1", 0, false);
		    traceHeaderFormat.addFieldDescription(fieldDesc);
		    fieldDesc = new cgBinaryHeaderFieldDesc(52, 4, 1003, "elevation2", 0, false);
		    traceHeaderFormat.addFieldDescription(fieldDesc);
		    fieldDesc = new cgBinaryHeaderFieldDesc(68, 2, 1005, "scaler", 0, false);
		    traceHeaderFormat.addFieldDescription(fieldDesc);
		    fieldDesc = new cgBinaryHeaderFieldDesc(92, 2, 1007, "velocity", 0, false);
		    traceHeaderFormat.addFieldDescription(fieldDesc);
		}
	}
	
	/**
	 * Fills stackhData[trace][velocity] for panel indexY with the mean of samples in a window
	 * around one time.
	 */
	public void setSegySliceDataH(float[][] stackhData, float time, float w) throws Exception
	{    
		int nr,nv,nt,format;
		float dt;
		
		nr=getNumTrace(); nv=stackInfo.nv; nt=stackInfo.nt;
		dt=stackInfo.dt; format=stackInfo.format;
		
		// Buffer holds one 240-byte header plus nt 4-byte samples and is reused across calls until
		// open() clears it.
		if (byteBuffer==null) {
			byteBuffer=new byte[240+nt*4];
			byteUtil=new ByteUtil();
		}
	     int length=240+nt*4;

		int i, j, k, index1, index2, mm, w0;
		float data, data0;
		
		// Example time=100, dt=2, w=8000: centre 50, half-width 2, so samples 48 to 52 and mm=5.
		index1=(int)(time/dt-(w/dt)/2000.0f); index2=(int)(time/dt+(w/dt)/2000.0f);
		if (index1<0) index1=0;
		 if (index2>=nt) index2=nt-1;
		
		mm=index2-index1+1;
		
		int iy;
		long pf;
		
		iy=this.indexY;
		
		// Skips the 3600-byte file header and every earlier panel, each panel holding nr*nv traces
		// of 240+4*nt bytes; long arithmetic keeps large files addressable.
		pf=3600+(long)(240+4*nt)*nr*nv*iy;
		stackSegyFile.seek(pf);
		
		for (j=0; j<nr; ++j) {
			if (listener!=null) listener.statusUpdate((1f+j)/nr);
			
			for (i=0; i<nv; ++i) {
				// Traces are read sequentially, so the file must store each panel trace-major with
				// velocity varying fastest.
				stackSegyFile.read(byteBuffer,0,length);	
				
				data=0;
				for (k=index1; k<=index2; ++k) {
				     w0=240+4*k;
					
					// Format code 1 is IBM floating point; any other code is read as IEEE float.
					if (format==1) data0=byteUtil.getFloat_ibm(byteBuffer,w0);
					else data0=ByteUtil.getFloat(byteBuffer,w0);
					
					data+=data0;
				}
				data/=mm;
				
				stackhData[j][i]=data;
			}
		}
	}
	
	
	/**
	 * Same slice read as above, but each trace's window centres on the line's time for that trace.
	 */
	public void setSegySliceDataH(float[][] stackhData, Line line, float w) throws Exception
	{    
		int nr,nv,nt,format;
		float dt;
		
		nr=getNumTrace(); nv=stackInfo.nv; nt=stackInfo.nt;
		dt=stackInfo.dt; format=stackInfo.format;
		
		if (byteBuffer==null) {
			byteBuffer=new byte[240+nt*4];
			byteUtil=new ByteUtil();
		}
	     int length=240+nt*4;

		int i, j, k, index1, index2, mm, w0;
		float index, data, data0,dh,time, time1, time2;
		
		// Half-window in samples, shared by every trace.
		dh=(w/dt)/2000.0f;
		
		int ix1, ix2, iy;
		long pf;

		// View-point x values are 1-based traces, so 1 is subtracted.
		ix1=(int)line.getViewPoint(0).x-1;
		ix2=(int)line.getViewPoint(line.getViewPointCount()-1).x-1;
		time1=line.getViewPoint(0).y;
		
		time2=line.getViewPoint(line.getViewPointCount()-1).y;

		time=0;
		
		iy=this.indexY;
		
		pf=3600+(long)(240+4*nt)*nr*nv*iy;
		stackSegyFile.seek(pf);
		
		for (j=0; j<nr; ++j) {
			if (listener!=null) listener.statusUpdate((1f+j)/nr);
			for (i=0; i<nv; ++i) {				
				stackSegyFile.read(byteBuffer,0,length);	
				
				// Inside the line's span one view point per trace is assumed; traces before or
				// after reuse the first or last time.
				if (ix1<=j && j<=ix2) time=line.getViewPoint(j-ix1).y;
				else if (j<ix1) time=time1;
				else if (j>ix2) time=time2;

				index=time/dt;
				index1=(int)(index-dh); index2=(int) (index+dh);
				if (index1<0) index1=0;
				if (index2>=nt) index2=nt-1;
				
				mm=index2-index1+1;				
				
				data=0;
				for (k=index1; k<=index2; ++k) {
				     w0=240+4*k;					
					if (format==1) data0=byteUtil.getFloat_ibm(byteBuffer,w0);
					else data0=ByteUtil.getFloat(byteBuffer,w0);
					
					data+=data0;
				}
				data/=mm;
				
				stackhData[j][i]=data;
			}
		}
	}
	
	private byte[] byteBuffer;
	private ByteUtil byteUtil;

    /**
     * Rewrites semblance samples without trace headers as big-endian floats ordered panel, time
     * sample, trace, velocity, so one time slice of a panel is contiguous.
     */
    private void segyDataTransferHandler(String inName, String outName)throws Exception
    {
		RandomAccessFile inFile, outFile;
		
		listener.statusUpdate("Wait, Creating new SEGY file...");
		createEmptyFile(outName);
				
		inFile=new RandomAccessFile(inName,"r");			
		outFile=new RandomAccessFile(outName,"rw");
		

		new ByteUtil();
		
		int ny, nx, nv, nt, ix, iy, iv, it;
		long py, py2, px, px2, pv, p, nxvt, nvt, nxv2, nxvt2;
		byte[] buf;
		int m;
		float f,nxy;
		int nStep,istep;
		
		ny=semblanceInfo.ny; nx=semblanceInfo.nx; nv=semblanceInfo.nv; nt=semblanceInfo.nt;
		// nxvt and nvt are input byte strides for a panel and a trace group; nxvt2 is the output
		// float count per panel.
		nxvt=(long)(240+4*nt)*nx*nv; nvt=(long)(240+4*nt)*nv; nxvt2=(long)nx*nv*nt;
		nxv2=nx*nv;
		m=4*nt;
		buf=new byte[m];
		
		nxy=ny*nx;
	 	// Progress is reported about every 1% of trace columns.
	 	nStep=ny*nx/100+1;
		istep=0;
		
		for (iy=0; iy<ny; ++iy) {
		     py=3600+nxvt*iy;
			 py2=nxvt2*iy;
			
			for (ix=0; ix<nx; ++ix) {
				if(istep==nStep){
				    listener.statusUpdate((iy*nx+ix)/nxy);
				    istep=0;
				 }
				istep++;
				
				px=py+nvt*ix;
				px2=nv*ix;
				
				for (iv=0; iv<nv; ++iv) {
					// skip the 240-byte trace header of each trace
					pv=px+(long)(240+4*nt)*iv+240;
					
					// Input position skips the 240-byte header of trace iv in column ix of panel
					// iy.
					inFile.seek(pv);
					inFile.read(buf,0,m);
					
					for (it=0; it<nt; ++it) {
						f=ByteUtil.getFloat(buf, it*4); 
						
						// Output float index: panel offset + nx*nv per time sample + nv per trace
						// + velocity.
						p=4*(py2+nxv2*it+px2+iv);
						
						outFile.seek(p);
						outFile.writeFloat(f);
					}
				}
			}
		}
		
		listener.statusUpdate(" ");
		listener.statusUpdate(0f);
	}
    
    /**
     * Pre-sizes the output with zeros, one 4*nt block per trace, so the scattered seeks of the
     * transfer land inside the file.
     */
    private void createEmptyFile(String outName)throws Exception
    {
		FileOutputStream out;
				
		File file=new File(outName);
        // Any existing file is removed first so no old bytes remain beyond the new length.
        if(file.exists()){
        	file.delete();
        }
		
		out=new FileOutputStream(outName);

		int ny, nx, nv, nt, ix, iy, iv;
		byte[] buf;
		int m;
		float nxy;
		int nStep,istep;
		
		
		ny=semblanceInfo.ny; nx=semblanceInfo.nx; nv=semblanceInfo.nv; nt=semblanceInfo.nt;
		
		m=4*nt;
		buf=new byte[m];
		
		nxy=ny*nx;
	 	nStep=ny*nx/100+1;
		istep=0;
		for (iy=0; iy<ny; ++iy) {
			for (ix=0; ix<nx; ++ix) {
				if(istep==nStep){
				    listener.statusUpdate((iy*nx+ix)/nxy);
				    istep=0;
				 }
				istep++;
				for (iv=0; iv<nv; ++iv) {
										
					out.write(buf);
				}
			}
		}	
		
		out.flush();
		out.close();
				
	}

}
