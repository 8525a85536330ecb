/*
 * Holds a SEG-Y section in memory and edits it: loadSegyData reads each trace into inputTraces,
 * copies it into the working grid mSegyTraces and sets the geometry fields nx, nz, x0, z0, dx and
 * dz that the other methods index by. The snap methods store in p.t a nearby peak, trough or zero
 * crossing of mSegyTraces for each view point of a Line, and setSnapPoints then moves p.z only for
 * the smaller shifts. smoothTrace averages samples across neighbouring points along a line,
 * restoreData copies original samples back, and saveSegyData copies the source file and overwrites
 * only its sample bytes. Progress and status text go to the optional Listener.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.Debug;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class StatsDoc{
	
	/**
	 * Codes that pickType holds; values do not follow declaration order (ADDLAYER2 is 11,
	 * MOVELAYER is 2), so compare by name rather than by range.
	 */
	public final int NONFUNCTION=0;
	public final int ADDLAYER=1;
	public final int ADDLAYER2=11;
	public final int COPYLAYER=12;
	public final int MOVELAYER=2;
	public final int DELETELAYER=3;
	public final int ADDPOINT=4;
	public final int MOVEPOINT=5;
	public final int DELETEPOINT=6;
	public final int SETWINDOW=7;
	public final int SMOOTHLINE=8;
	public final int SMOOTHTRACE=9;
	public final int RESTORETRACE=10;
	public final int SNAPPEAK0=13;
	public final int SNAPPEAK1=14;
	public final int SNAPPEAK2=15;

	public int pickType = NONFUNCTION;

	private Frame frame;
	/**
	 * Supplies windowWidth for snapping lines with masterID above 0 and traceSmoothPointsX for
	 * smoothTrace, so it must be assigned before those calls.
	 */
	PlotParameters parms;
	
	public String segyFileName;

	/**
	 * Samples as read from the file, indexed [trace][sample], left unchanged so restoreData can
	 * copy them back.
	 */
	public float[][] inputTraces;
	/**
	 * Working copy with the same nx by nz shape; all snapping, smoothing, getData and saving use
	 * this grid.
	 */
	public float[][] mSegyTraces;

	public float[] rx;
	
	/**
	 * Trace positions passed to the public methods are 1-based trace numbers, turned into indexes
	 * as (int)x-1; times become sample indexes as (int)((t-z0)/dz).
	 */
	public int nx;
	public int nz;
	public float x0,z0;
	public float dx,dz;
	public int iunit;
	
	/**
	 * Set by every edit or restore, cleared after a load or a successful save.
	 */
	public boolean modelDirty;

	/**
	 * Scratch rows for smoothTrace, [view point][window sample], kept between calls and regrown
	 * only when too small.
	 */
	private float [][] traces1;
	private float [][] traces2;


	Listener listener;

	/**
	 * Sample bytes for saveSegyData, nz*4 long; loadSegyData clears it so a new nz gets a buffer
	 * of the right size.
	 */
	private byte[] buf;


	public StatsDoc(Frame frame, Listener listener){

		this.frame=frame;

		this.listener=listener;
	}


	public void dispose(){
		frame=null;
		parms=null;
		segyFileName=null;
		inputTraces=null;
		mSegyTraces=null;
		rx=null;
		traces1=null;
		traces2=null;
		listener=null;
	}


	public void snapPeak(Line line){
		snapPeak(line, 0, mSegyTraces, z0, dz, nz);
	}

	public void snapTrough(Line line){
		snapTrough(line, 0, mSegyTraces, z0, dz, nz);
	}

	public void snapZero(Line line){
		snapZero(line, 0, mSegyTraces, z0, dz, nz);
	}

	/**
	 * Each direction stops after four samples in a row fail to raise its maximum; the start sample
	 * counts as the first of these, so three more non-rising samples end the search.
	 */
	public void snapPeak(Line line, int width, float[][] mSegyTraces,
			float z0, float dz, int nz){

		// A width of 0 means take it from the line, except lines with masterID above 0, which use
		// the shared window width.
		if(width==0){
			width=line.width;
			if(line.masterID>0)
				width=parms.windowWidth;
		}

		// Half-window in samples, truncated: width 20 with dz 0.004 gives 20/2000/0.004 = 2.5, so
		// h = 2.
		int h=(int)(width/2000.0f/dz);

		int np=line.getViewPointCount();
		for(int i=0; i<np;i++){
			if(listener!=null)
				listener.statusUpdate((1.0f+i)/np);
			Point p=line.getViewPoint(i);
			// ix is not clamped, so p.x must lie in 1..nx; points whose time falls outside the
			// grid are skipped and keep their p.t.
			int ix=(int)p.x-1;
			int iz=(int)((p.z-z0)/dz);
			if(iz<0 || iz>=nz) continue;

			int iz1=iz-h;
			int iz2=iz+h;

			if(iz1<0) iz1=0;
			if(iz2>=nz) iz2=nz-1;

			int index1=iz, index2=iz;
			float max1=mSegyTraces[ix][iz];
			float max2=mSegyTraces[ix][iz];
			int m=0;
			for(int j=iz;j>=iz1;j--){
				if(max1<mSegyTraces[ix][j]){
					max1=mSegyTraces[ix][j];
					index1=j;
					m=0;
				}else{
					m++;
				}

				if(m>=4)break;
			}
			m=0;
			for(int j=iz;j<=iz2;j++){
				if(max2<mSegyTraces[ix][j]){
					max2=mSegyTraces[ix][j];
					index2=j;
					m=0;
				}else{
					m++;
				}

				if(m>=4)break;
			}
			// On equal maxima the later-side sample is chosen.
			if(max1>max2){
				iz=index1;
			}else{
				iz=index2;
			}

			// Only the candidate time is stored here; setSnapPoints decides afterwards whether p.z
			// takes it, since its threshold needs every point's shift.
			p.t=z0+dz*iz;
		}

		setSnapPoints(line);

		if(listener!=null)
			listener.statusUpdate(0.0f);
	}
	
	/**
	 * Mirrors snapPeak with every comparison reversed, so it finds the smallest sample in reach;
	 * equal minima also pick the later side.
	 */
	public void snapTrough(Line line, int width, float[][] mSegyTraces,
			float z0, float dz, int nz){
		
		if(width==0){
			width=line.width;
			if(line.masterID>0)
				width=parms.windowWidth;
		}

		int h=(int)(width/2000.0f/dz);

		int np=line.getViewPointCount();
		for(int i=0; i<np;i++){
			if(listener!=null)
				listener.statusUpdate((1.0f+i)/np);
			Point p=line.getViewPoint(i);
			int ix=(int)p.x-1;
			int iz=(int)((p.z-z0)/dz);
			if(iz<0 || iz>=nz) continue;
			
			int iz1=iz-h;
			int iz2=iz+h;

			if(iz1<0) iz1=0;
			if(iz2>=nz) iz2=nz-1;
			
			int index1=iz, index2=iz;
			float max1=mSegyTraces[ix][iz];
			float max2=mSegyTraces[ix][iz];
			int m=0;
			for(int j=iz;j>=iz1;j--){
				if(max1>mSegyTraces[ix][j]){
					max1=mSegyTraces[ix][j];
					index1=j;
					m=0;
				}else{
					m++;
				}
				
				if(m>=4)break;
			}
			m=0;
			for(int j=iz;j<=iz2;j++){
				if(max2>mSegyTraces[ix][j]){
					max2=mSegyTraces[ix][j];
					index2=j;
					m=0;
				}else{
					m++;
				}
				
				if(m>=4)break;
			}
			if(max1<max2){
				iz=index1;
			}else{
				iz=index2;
			}
			
			p.t=z0+dz*iz;
		}
		
		setSnapPoints(line);
		
		if(listener!=null)
			listener.statusUpdate(0.0f);
	}
	
	public void snapZero(Line line, int width, float[][] mSegyTraces,
			float z0, float dz, int nz){
		
		if(width==0){
			width=line.width;
			if(line.masterID>0)
				width=parms.windowWidth;
		}

		int h=(int)(width/2000.0f/dz);
		
		int np=line.getViewPointCount();
		for(int i=0; i<np;i++){
			if(listener!=null)
				listener.statusUpdate((1.0f+i)/np);
			Point p=line.getViewPoint(i);
			int ix=(int)p.x-1;
			int iz=(int)((p.z-z0)/dz);
			if(iz<0 || iz>=nz) continue;
			// A sample that is already exactly zero is left alone, keeping p.t as it was.
			if(mSegyTraces[ix][iz] == 0) continue;
			
			int iz1=iz-h;
			int iz2=iz+h;
			
			if(iz1<0) iz1=0;
			if(iz2>=nz) iz2=nz-1;
			
			// Earlier samples are searched first; later ones only when no crossing is found before
			// the point, and if neither finds one p.t is unchanged.
			int index=checkLeft(ix, iz, iz1, mSegyTraces);
			
			if(index==-1)
				index=checkRight(ix, iz, iz2, mSegyTraces);
			
			if(index!=-1)
				p.t=z0+dz*index;
		}
		
		setSnapPoints(line);
		
		if(listener!=null)
			listener.statusUpdate(0.0f);
	}
	
	/**
	 * Walks toward earlier samples while the sign matches the start, with max holding the smallest
	 * magnitude seen; at the first sample of opposite sign or zero it returns whichever side is
	 * closer to zero. Example: 0.5 at iz, 0.2 one before, -0.1 two before gives max 0.2, and 0.2 <
	 * 0.1 is false, so the -0.1 sample is returned.
	 */
	private int checkLeft(int ix, int iz, int iz1, float[][] mSegyTraces){
		float max=mSegyTraces[ix][iz];
		int m=0;
		if(max>0){
			for(int j=iz-1; j>=iz1; j--){
				if(mSegyTraces[ix][j]<=0){
					if(max<-mSegyTraces[ix][j]){
						return j+1;
					}else{
						return j;
					}
				}else{
					if(max>mSegyTraces[ix][j]){
						max=mSegyTraces[ix][j];
					}else{
						// m is never reset, so four samples in total that fail to shrink the
						// magnitude end the search with -1.
						m++;
					}
					
					if(m==4) return -1;
				}
			}
			
		}else if(max<0){
			for(int j=iz-1; j>=iz1; j--){
				if(mSegyTraces[ix][j]>=0){
					if(-max<mSegyTraces[ix][j]){
						return j+1;
					}else{
						return j;
					}
				}else{
					if(max<mSegyTraces[ix][j]){
						max=mSegyTraces[ix][j];
					}else{
						m++;
					}
					
					if(m==4) return -1;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Same search as checkLeft toward later samples, returning j-1 for the same-sign side and j
	 * for the crossing side.
	 */
	private int checkRight(int ix, int iz, int iz2, float[][] mSegyTraces){
		float max=mSegyTraces[ix][iz];
		int m=0;
		if(max>0){
			for(int j=iz+1; j<=iz2; j++){
				if(mSegyTraces[ix][j]<=0){
					if(max<-mSegyTraces[ix][j]){
						return j-1;
					}else{
						return j;
					}
				}else{
					if(max>mSegyTraces[ix][j]){
						max=mSegyTraces[ix][j];
					}else{
						m++;
					}
					
					if(m==4) return -1;
				}
			}
			
		}else if(max<0){
			for(int j=iz+1; j<=iz2; j++){
				if(mSegyTraces[ix][j]>=0){
					if(-max<mSegyTraces[ix][j]){
						return j-1;
					}else{
						return j;
					}
				}else{
					if(max<mSegyTraces[ix][j]){
						max=mSegyTraces[ix][j];
					}else{
						m++;
					}
					
					if(m==4) return -1;
				}
			}
		}
		
		return -1;
	}
	
	
	/**
	 * Returns the sample at or just before the given time, with trace and time clamped to the grid
	 * edges, and 0 before any data is loaded.
	 */
	public float getData(float trace, float time){
		
		if(mSegyTraces==null) return 0.0f;
		
		int ix=(int)trace-1;
		if(ix<0) ix=0;
		else if(ix>=nx) ix=nx-1;
		int iz=(int)((time-z0)/dz);
		if(iz<0) iz=0;
		else if(iz>=nz) iz=nz-1;
		
		return mSegyTraces[ix][iz];
	}

	public boolean loadSegyData(String segyFileName){

		if(segyFileName==null) return false;

		File file=new File(segyFileName);
		if(!file.exists()) return false;

		if(listener!=null)
			listener.statusUpdate(" Wait, Loading SEGY data...");
		
		RandomAccessFile segyFile=null;
		
		// Values go into locals first so a failed read leaves the previously loaded section and
		// its fields untouched.
		float[][] data=null;
		float[] rx=null;
		int nx=0;
		int nz=0;
		float dz=0;
		int iunit=0;
		
		try {
			
			segyFile= new RandomAccessFile(segyFileName,"r");

			SEGYHeaderMap segyMap = new SEGYHeaderMap();

			nx=getTraceCount(segyFile);
			// Standard SEG-Y binary header fields, read big-endian as RandomAccessFile does:
			// samples per trace at 3220 and sample interval in microseconds at 3216, so 4000
			// becomes dz = 0.004 s.
			nz=getSegyHeadUnsignedShort(segyFile, 3220);
			dz=getSegyHeadShort(segyFile, 3216)/1e6f;
			iunit=getSegyHeadShort(segyFile, segyMap.measurementSystem);
			
			data=new float[nx][nz];
			rx=new float[nx];
			
			// Each trace is taken as a 240-byte header plus nz four-byte samples, the same for
			// every trace.
			int length=240+nz*4;
			byte [] buf=new byte[length];


			// Scaler from the first trace header, applied to every receiver X: 0 means 1, a
			// negative value divides (-100 gives 0.01), a positive value multiplies.
			float locScaler=getSegyHeadShort(segyFile, 3600+segyMap.coordinateScaler);
			if(locScaler == 0){
				locScaler = 1;
			}else if(locScaler<0){
				locScaler=-1.0f/locScaler;
			}

			for(int ix=0;ix<nx;ix++){

				if(listener!=null)
					listener.statusUpdate((1.0f+ix)/nx);

				// Long arithmetic keeps large files from overflowing int; with nz 1000, length is
				// 4240 and trace 2 starts at 3600+8480 = 12080.
				long traceStart=3600L+(long)length*ix;
				segyFile.seek(traceStart);
				segyFile.read(buf, 0, length);

				rx[ix]=locScaler*ByteUtil.getInt(buf, segyMap.receiverX_Coordinate);

				for(int iz=0;iz<nz;iz++)
					data[ix][iz]=ByteUtil.getFloat(buf, 240+iz*4);

			}

			segyFile.close();

		} catch (Exception e) {
			Debug.printStackTrace(e);
			if(segyFile!=null) try{ segyFile.close(); }catch(Exception e2){}
			JOptionPane.showMessageDialog(frame, "Error: To read file \n"+segyFileName,"Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		this.segyFileName=segyFileName;
		
		
		inputTraces=data;
		
		this.nx=nx;
		this.nz=nz;
		// dx is the absolute gap between the first two receiver X values, so decreasing
		// coordinates still give a positive spacing.
		x0=nx>0?rx[0]:0.0F;
		z0=0.0F;
		this.dx=nx>1?Math.abs(rx[1]-rx[0]):0.0F;
		this.dz=dz;
		this.iunit=iunit;
		
		mSegyTraces=new float[nx][nz];

		// restoreData marks the model dirty, so the flag is cleared again below.
		restoreData();
	
		this.buf=null;
		traces1=null;
		traces2=null;
		
		modelDirty=false;
		
		if(listener!=null)
			listener.statusUpdate("");
		
		if(listener!=null)
			listener.statusUpdate(0.0f);

		return true;
	}

	/**
	 * Needs inputTraces and mSegyTraces both allocated nx by nz, as loadSegyData arranges.
	 */
	public void restoreData(){

		for(int ix=0;ix<nx;ix++){
			if(listener!=null)
				listener.statusUpdate((1.0f+ix)/nx);
			System.arraycopy(inputTraces[ix], 0, mSegyTraces[ix], 0, nz);	
		}
		if(listener!=null)
			listener.statusUpdate(0.0f);
		
		modelDirty=true;

	}

	/**
	 * Corners may come in any order and bounds are inclusive; 5 and 3 as x become traces 3..5,
	 * indexes 2..4.
	 */
	public void restoreData(float x1, float z1, float x2, float z2){
		if(x1>x2){
			float temp=x1;
			x1=x2;
			x2=temp;
		}
		if(z1>z2){
			float temp=z1;
			z1=z2;
			z2=temp;
		}
		int ix1=(int)x1-1;
		int ix2=(int)x2-1;

		int iz1=(int)((z1-z0)/dz);
		int iz2=(int)((z2-z0)/dz);

		// The trace and time ranges are clamped to the grid.
		if(ix1<0) ix1=0;
		if(ix2>=nx) ix2=nx-1;
		if(iz1<0) iz1=0;
		if(iz2>=nz) iz2=nz-1;
		
		for(int ix=ix1;ix<=ix2;ix++){
			if(listener!=null)
				listener.statusUpdate((1.0f+ix-ix1)/(ix2-ix1+1));
			for(int iz=iz1;iz<=iz2;iz++){
				mSegyTraces[ix][iz]=inputTraces[ix][iz];	
			}
		}
		modelDirty=true;
		
		if(listener!=null)
			listener.statusUpdate(0.0f);
	}

	/**
	 * Headers in the output all come from the source copy; only sample bytes are rewritten. On
	 * failure modelDirty stays set.
	 */
	public void saveSegyData(String outSegyFileName){
		if(segyFileName==null || outSegyFileName==null) return;

		if(listener!=null)
			listener.statusUpdate(" Wait, Saving SEGY data...");
		
		RandomAccessFile segyFile=null;
		
		try {
			
			copyFile(segyFileName, outSegyFileName);

			segyFile= new RandomAccessFile(outSegyFileName,"rw");

			new SEGYHeaderMap();
			
			// Unlike loadSegyData this length excludes the trace header: with nz 1000 it is 4000,
			// and trace 2's samples start at 3600+4240*2+240 = 12320.
			int length=nz*4;
			

			if(buf==null)
				buf=new byte[length];

			for(int ix=0;ix<nx;ix++){

				if(listener!=null)
					listener.statusUpdate((1.0f+ix)/nx);
				
				for(int iz=0;iz<nz;iz++)
					ByteUtil.putFloat(mSegyTraces[ix][iz], buf, iz*4);

				// skip the 3600-byte file header and the 240-byte trace header
				long traceStart=3600L+(240L+length)*ix+240L;
				
				segyFile.seek(traceStart);
				segyFile.write(buf, 0, length);
			}


			segyFile.close();
			
			modelDirty=false;

		} catch (Exception e) {
			Debug.printStackTrace(e);
			if(segyFile!=null) try{ segyFile.close(); }catch(Exception e2){}
			JOptionPane.showMessageDialog(frame, "Error: To save file \n"+segyFileName,"Error",JOptionPane.ERROR_MESSAGE);
		}
		
		if(listener!=null)
			listener.statusUpdate("");
		
		if(listener!=null)
			listener.statusUpdate(0.0f);
		
	}

	
	private int getTraceCount(RandomAccessFile segyFile) throws Exception{
		
		long length=segyFile.length();
		
		long nSamples=4*(long)getSegyHeadUnsignedShort(segyFile, 3220);

		// Integer division drops a trailing partial trace: 3600+3*4240+100 bytes with nz 1000
		// gives 3 traces.
		int nTraces=(int)((length-3600)/(nSamples+240));
		
		return nTraces;
	}
	
	private short getSegyHeadShort(RandomAccessFile segyFile, long p) throws Exception{
		segyFile.seek(p);
		return segyFile.readShort();
	}
	
	/**
	 * Read unsigned so sample counts up to 65535 stay positive.
	 */
	private int getSegyHeadUnsignedShort(RandomAccessFile segyFile, long p) throws Exception{
		segyFile.seek(p);
		return segyFile.readUnsignedShort();
	}
	
	private int getSegyHeadInt(RandomAccessFile segyFile, long p) throws Exception{
		segyFile.seek(p);
		return segyFile.readInt();
	}
	

	private void copyFile(String inName, String outName) throws Exception{
		File file=new File(inName);
		long size=file.length();
		file=new File(outName);
		// An output that is the source itself is kept as it is, otherwise the output is deleted
		// before copying. Progress is the fraction of the source size copied so far.
		if(file.getCanonicalFile().equals(new File(inName).getCanonicalFile()))
			return;
		if(file.exists()){
			file.delete();
		}
		
		FileInputStream input=null;
		FileOutputStream output=null;
		try{
		input=new FileInputStream(inName);
		output=new FileOutputStream(outName);
		
		int mm=1024*1024;
		byte []buf=new byte[mm];
		
		int m=0;
		long total=0;
		while(true){
			m=input.read(buf, 0, mm);
			
			// read returns -1 at end of input.
			if(m<=0) break;
		
			total+=m;
			
			if(listener!=null)
				listener.statusUpdate((float)total/size);
			
			output.write(buf, 0, m);
		}
		
		}finally{
			// Nested finally closes the input even if closing the output throws.
			try{
				if(output!=null) output.close();
			}finally{
				if(input!=null) input.close();
			}
		}
	}
	
	/**
	 * Text form shows a status message; the number is a progress fraction, set back to 0 when each
	 * operation ends.
	 */
	public interface Listener{
		public void statusUpdate(String str);
		public void statusUpdate(float f);
	}
	
	/**
	 * Copies 2h+1 samples around each point's time into traces1, repeating edge samples beyond the
	 * grid, averages each window row across neighbouring points into traces2, then writes in-grid
	 * samples back. Uses line.width only.
	 */
	public void smoothTrace(Line line){
		
		int h=(int)(line.width/2000.0f/dz);
		int nh=h*2+1;
		int np=line.getViewPointCount();

		if(traces1==null || traces1.length<np || traces1[0].length<nh){
			traces1=new float[np][nh];
			traces2=new float[np][nh];
		}

		// Progress total counts the three passes: np rows copied, nh window rows averaged, np rows
		// written back.
		float mm=np+np+nh;
		float im=1;
		for(int i=0;i<np;i++){
			if(listener!=null)
				listener.statusUpdate(im/mm);
			im++;
			Point p=line.getViewPoint(i);
			int ix=(int)p.x-1;

			int iz=(int)((p.z-z0)/dz);
			int iz1=iz-h;
			int iz2=iz+h;

			for(int j=iz1;j<=iz2;j++){
				if(j<0){
					traces1[i][j-iz1]=mSegyTraces[ix][0];
				}else if(j>=nz){
					traces1[i][j-iz1]=mSegyTraces[ix][nz-1];
				}else{
					traces1[i][j-iz1]=mSegyTraces[ix][j];
				}	
			}
		}

		// traceSmoothPointsX of 5 gives step 2, a five-point average away from the ends.
		int step=parms.traceSmoothPointsX/2;
		int n0=0;
		int n1=np-1;

		int k=0;
		for(int ih=0;ih<nh;ih++){
			
			if(listener!=null)
				listener.statusUpdate(im/mm);
			im++;
			
			for(int i=n0;i<=n1;i++){
				int N=0;
				float sum=0;
				// The averaging half-width shrinks to the distance from the nearer end, keeping
				// each window centred: with step 2, point 1 averages points 0..2 and point 0 is
				// left as it is.
				if(i-n0<n1-i) 
					k=i-n0;
				else 
					k=n1-i;
				k=Math.min(step, k);
				for(int j=i-k;j<=i+k;j++){
					if(j>=n0 && j<=n1){
						sum+=traces1[j][ih];
						N++;
					}
				}
				// N is at least 1 because j = i is always in range.
				traces2[i][ih]=sum/N;
			}
		}

		for(int i=0;i<np;i++){
			if(listener!=null)
				listener.statusUpdate(im/mm);
			im++;
			Point p=line.getViewPoint(i);
			int ix=(int)p.x-1;

			int iz=(int)((p.z-z0)/dz);
			int iz1=iz-h;
			int iz2=iz+h;

			for(int j=iz1;j<=iz2;j++){
				if(j>=0 && j<nz){
					mSegyTraces[ix][j]=traces2[i][j-iz1];
				}
			}
		}
		modelDirty=true;
		
		if(listener!=null)
			listener.statusUpdate(0.0f);
	}
	
	/**
	 ****************auto snap **********************
	 */
	
	// Accepts a snapped time only where its shift is below twice the mean shift.
	private void setSnapPoints(Line line){
		
		// Local dz shadows the sample interval and becomes the acceptance threshold. With no
		// points it is 0/0, NaN, so no comparison passes and nothing moves.
		float dz=0;
		int np=line.getViewPointCount();
		for(int i=0;i<np;i++){
			Point p=line.getViewPoint(i);
			dz+=Math.abs(p.z-p.t);
		}
		// Shifts 0.004, 0.004 and 0.016 average 0.008, giving threshold 0.016; the third shift is
		// not below it, so that point keeps its p.z.
		dz=dz/np*2;
		for(int i=0;i<np;i++){
			Point p=line.getViewPoint(i);
			if(Math.abs(p.z-p.t)<dz)
				p.z=p.t;
		}
		
	}
}
