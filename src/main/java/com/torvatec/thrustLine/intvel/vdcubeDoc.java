package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.thrustLine.postp.TraceConversionTD;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

public class vdcubeDoc {

	public String segyFileName;
	public cgSegyReader reader;
	public int nShot;
	public int nReceiver;
	public float xMin;
	public float xMax;
	public float dx;
	public float zMin;
	public float zMax;
	public float dt;
	public int nSamples;
	public int max_nz;
	public float[] velocity;
	public float[] maxLength;
	public int ishot;
	public int start;
	public int end;
	public String vdcubeShiftFileName;
	public boolean shiftVelocity=false;
	public int segyType=0;

	/**
	 * constructor
	 * */
	public vdcubeDoc(Frame parent) {
	}

	/**
	 * called from the window when the window dispose
	 * */
	public void dispose() {
		segyFileName = null;
		reader = null;
	}

	/**
	 * load the given segy file and set the parameters.
	 * 1. read the parameters from the segy headers.
	 * 2. open a cgSegyReader for the segy file.
	 * */
	public boolean loadSEGY(String fileName) {

		if(fileName==null) return false;

		File file=new File(fileName);
		if(file.exists()==false){
			return false;
		}
		if(file.canRead()==false){
			return false;
		}
		if(file.isDirectory()==true){
			return false;
		}

		segyFileName=fileName;

		//set some parameters from the SEGY file
		if(setParameters(segyFileName)==false){
			return false;
		}

		//get cgSegyReader for selected SEGY file
		try {
			reader=new cgSegyReader(segyFileName);
		} catch (Exception ex) {
			reader=null;
			Debug.printStackTrace(ex);
			return false;
		}

		ishot=0;
		start=1;
		end=nReceiver;

		return true;
	}
	
	/**
	 * read some parameters from SEGY file
	 * */
	private boolean setParameters(String filename){
		float locScale;
		RandomAccessFile raf=null;
		try{
			raf=new RandomAccessFile(filename,"r");

			//sample interval (dt)
			raf.seek(3216);
			// Bytes 3216-3217 of the file (binary header byte 16) hold the sample interval;
			// dividing by 1000 turns 4000 into dt=4.
			dt=((float)(raf.readUnsignedShort()))/1000;

			//number of samples
			raf.seek(3220);
			nSamples=raf.readUnsignedShort();

			zMin=0;
			zMax=dt*nSamples;
			
			//number of shots
			raf.seek(3232);
			// Read signed, so a stored count above 32767 comes back negative and the array
			// allocation below throws, which makes this method return false.
			nShot=raf.readShort();
			if(nShot==0) nShot=1;

			//number of receivers
			raf.seek(3212);
			nReceiver=raf.readShort();

			//type
			//	type=1 : .msg, velocity=velocityFromSEGY/10000
			//	type=other : .sgy
			raf.seek(3236);
			segyType=raf.readShort();

			//scaler for source/receiver locations
			raf.seek(3670);
			// Trace header bytes 70-71 hold the coordinate scaler: positive multiplies, negative
			// divides (-100 becomes 0.01), and 0 is taken as 1.
			locScale=raf.readShort();
			if(locScale==0) locScale=1;
			if(locScale<0) locScale=-1f/locScale;

			//x position of first trace
			raf.seek(3680);
			// 3680 = 3600 + 80, the X coordinate in the first trace header.
			xMin=locScale*raf.readInt();

			//x position of second trace
			raf.seek(3920+4*nSamples);
			float xLast=locScale*raf.readInt();

			//dx : distance between receivers, the absolute of xSecond-xFirst
			dx=Math.abs(xLast-xMin);
			// With xMin=0, dx=10 and nReceiver=48, xMax is 480.
			xMax=xMin+dx*nReceiver;

			//velocity : velocity in MSG file
			//in Vdcube file, location of velocity is offset 3636 : header(3600) + Byte offset to location(36)
			//velocity stored in every nreceiver trace
			int increment=240+nSamples*4;
			increment*=nReceiver;
			velocity=new float[nShot];
			long location=3636;
			for(int ishot=0;ishot<nShot;ishot++){
				raf.seek(location);
				velocity[ishot]=(float)raf.readInt();
				if(segyType==1)	velocity[ishot]/=10000;//for vdcube.sgy.msg files.
				location+=increment;
			}
			
			//maxLength : max length in MSG file
			//in Vdcube file, location of maxLength is offset 3780 : header(3600) + Byte offset to location(180)
			//maxLength stored in every nreceiver trace
			maxLength=new float[nShot];
			location=3780;
			for(int ishot=0;ishot<nShot;ishot++){
				raf.seek(location);
				maxLength[ishot]=(float)raf.readInt();
				location+=increment;
			}

			raf.close();

		}catch(Exception e){
			Debug.printStackTrace(e);
			Debug.closeQuietly(raf);
			return false;
		}
		
		//check if maxLength is same with all shots
		boolean same=true;
		float val=maxLength[0];
		// With a single shot this loop does not run, so "same" stays true.
		for(int i=1;i<nShot;i++){
			if(val!=maxLength[i]){
				same=false;
				break;
			}
		}
		
		for(int i=0;i<nShot;i++){
			// Equal values for all shots are replaced by the trace length zMax/1000; otherwise
			// each stored value is scaled as a sample count by dt/1000.
			if(same) maxLength[i]=zMax/1000;
			else	maxLength[i]=maxLength[i]*dt/1000;
		}
		
		return true;//setParameters
	}

	/**
	 * load next shot from reader.
	 * @param	value	step that load
	 * */
	public boolean nextShot(int value){
		if(reader==null) return false;
		// At the last shot nothing changes and false is returned; a step that overshoots is
		// clamped to the last shot below.
		if(ishot==nShot-1) return false;

		ishot=ishot+value;
		if(ishot>=nShot) ishot=nShot-1;
		// start is the 1-based number of the shot's first trace: ishot=2 with 48 receivers gives
		// 97.
		start=ishot*nReceiver+1;
		end=start+nReceiver-1;

		return true;
	}

	/**
	 * load previous shot from reader.
	 * @param	value	step that load
	 * */
	public boolean previousShot(int value){
		if(reader==null) return false;
		if(ishot==0) return false;

		ishot=ishot-value;
		if(ishot<0) ishot=0;
		start=ishot*nReceiver+1;
		end=start+nReceiver-1;

		return true;
	}

	/**
	 * return current shot velocity
	 * @return current shot velocity
	 * */
	public float getVelocity(){
		return velocity[ishot];
	}


	/**
	 * return current shot maxLength
	 * @return current shot maxLength
	 * */
	public float getLength(){
		return maxLength[ishot];
	}

	/**
	 * get line index for shift velocity
	 * 1. get the line Id from the shift SEGY file
	 * 2. get line number in the given line list
	 * @return	if not exist, return -1
	 *			if exist, return >=1
	 * */
	public int getShiftLineIndex(Vector lineSet){
		int index=-1;
		int id;
		Line line;
		try{
			// Line id at byte 3260 is the value written there by createVDCubeTime2 or
			// createVDCubeTime3. If no shift file has been created, the name is null, the open
			// throws, and -1 is returned.
			RandomAccessFile raf=new RandomAccessFile(vdcubeShiftFileName,"rw");

			//get line id
			raf.seek(3260);
			id=raf.readInt();
			
			raf.close();

			//get line number
			for(int i=0;i<lineSet.size();i++){
				line=(Line)lineSet.get(i);
				if(id==line.id) {
					// The returned index is 1-based.
					index=i+1;
					return index;
				}
			}

		}catch(Exception e){
			Debug.printStackTrace(e);
		}
		
		return index;
	}
	/**
	 * Creates z converted data (time shifted data) from vdcube(SEGY) file which has one velocity and time.
	 * The velocity and time are stored in the binary header of SEGY. - The velocity stored in the every 
	 * shot's headers.
	 * 1. The value of time shifting are equal to calculate the z intervals using dt and velcity of first Shot.
	 * @param	vdcubeFileName	SEGY file name that has the velocity data
	 * @param	line	line information of vdcube file
	 * @param	zmin	minimum value of z
	 * */
	public boolean createVDCubeTime2(String vdcubeFileName,Line line, float zmin, StatusBar statusBar){
		float dz,dtt;
		float[] vmod,inData,outData;
		int nz,indx;
		int[] index;
		byte[] byteBuf;

		//name Vdcube SEGY file which has time shifting data
		vdcubeShiftFileName=FileNameManager.getFileName(vdcubeFileName,"_shift.sgy");

		//if exists delete velocity data file for line 
		File file=new File(vdcubeShiftFileName);
		if(file.exists()){
			file.delete();
		}

		//depth interval, use dt
		dz=dt;
		
		//get velocity model, vmod
		vmod=new float[nSamples];

		inData=new float[nSamples];
		outData=new float[nSamples];

		//index
		index=new int[nReceiver];
		Point p;
		for(int ir=0;ir<nReceiver;ir++){
			p=line.getViewPoint(ir);
			// Sample index of the line's depth at this receiver, clamped to [0, nSamples-1].
			// Samples above it are written back unchanged.
			index[ir]=Math.round((p.y-zmin)/dz);
			if(index[ir]<0) index[ir]=0;
			else if(index[ir]>=nSamples) index[ir]=nSamples-1;
		}

		//calculate time intervals
		dtt=dz*2/velocity[0];
		// Two-way time per depth step, rounded to 0.001: dz=4 and v=2000 give 0.004. A result of 0
		// is raised to 0.001 so the time axis keeps a nonzero step.
		dtt=Math.round(dtt*1000f)/1000f;
		if(dtt==0) dtt=0.001f;

		//TraceConversionTD for convert z to time
		TraceConversionTD traceConversion=new TraceConversionTD();

		RandomAccessFile raf=null,raf2=null;
		try{
			//input segy file
			raf=new RandomAccessFile(vdcubeFileName,"r");
			//output segy file
			raf2=new RandomAccessFile(vdcubeShiftFileName,"rw");

			int increment;
			//copy the segy tape header (3600 bytes)
			increment=240+4*nSamples;
			// One buffer serves both the 3600-byte file header and each trace, so it must hold the
			// larger of the two.
			byteBuf=new byte[Math.max(3600,increment)];
			raf.read(byteBuf,0,3600);
			int lineId=line.id;
			// Line id and the new time interval are stored in the copied header, and
			// getShiftLineIndex reads the line id back from byte 3260.
			ByteUtil.putInt(lineId,byteBuf,3260);
			//time interval is dtt*1000
			ByteUtil.putInt((int)(dtt*1000f),byteBuf,3264); 
			raf2.write(byteBuf,0,3600);

			float velo=0;

			for(int iShot=0;iShot<nShot;iShot++){
				if(statusBar!=null) statusBar.setProgressValue((1+iShot)/(float)nShot);
				//velocity of the current shot
				velo=velocity[iShot];
				java.util.Arrays.fill(vmod,velo);
				// Traces are read in file order, so the input must hold nShot*nReceiver traces of
				// this size directly after the 3600-byte header.
				for(int ir=0;ir<nReceiver;ir++){
					//read one trace (header and samples)
					raf.read(byteBuf,0,increment);
					indx=index[ir];
					nz=nSamples-indx;
					// Only the part from indx down is converted; it is shifted to start at 0,
					// converted, then written back at the same offset.
					for(int i=indx;i<nSamples;i++){
						inData[i-indx]=ByteUtil.getFloat(byteBuf,240+i*4);
						outData[i-indx]=0;
					}
					d2tConversion(traceConversion,inData,nz,dz,outData,nz,dtt,vmod,nSamples,dz);
					for(int i=indx;i<nSamples;i++){
						ByteUtil.putFloat(outData[i-indx],byteBuf,240+i*4);
					}
					raf2.write(byteBuf,0,increment);
				}
			}

			raf.close();
			raf2.close();
			if(statusBar!=null) statusBar.setProgressValue(0);

		}catch(Exception e){
			Debug.printStackTrace(e);
			Debug.closeQuietly(raf);
			Debug.closeQuietly(raf2);
			// On failure the shift file name is cleared, so getShiftLineIndex returns -1.
			vdcubeShiftFileName=null;
			return false;
		}

		return true;//createVDCubeTime2
	}

	/**
	 * Creates z converted data (time shifted data) from vdcube(SEGY) file.
	 * The velocity and time are stored in the binary header of SEGY
	 * The velocity depend on z and x (model)
	 * @param	vdcubeFileName	SEGY file name that has the velocity data
	 * @param	line	line information of vdcube file
	 * @param	zmin	minimum value of z
	 * */
	public boolean createVDCubeTime3(String vdcubeFileName,Line line,
										float zmin, StatusBar statusBar,
										float[][] model,float model_dz, float model_z0){
		float dz,dtt;
		float[] vmod,inData,outData;
		int nz,indx;
		int[] index;
		byte[] byteBuf;

		//name Vdcube SEGY file which has time shifting data
		vdcubeShiftFileName=FileNameManager.getFileName(vdcubeFileName,"_shift.sgy");

		//if exists delete velocity data file for line 
		File file=new File(vdcubeShiftFileName);
		if(file.exists()){
			file.delete();
		}

		//depth interval, use dt
		dz=dt;
		
		//get velocity model, vmod
		vmod=new float[nSamples];

		inData=new float[nSamples];
		outData=new float[nSamples];

		//index
		index=new int[nReceiver];
		Point p;
		for(int ir=0;ir<nReceiver;ir++){
			p=line.getViewPoint(ir);
			index[ir]=Math.round((p.y-zmin)/dz);
			if(index[ir]<0) index[ir]=0;
			else if(index[ir]>=nSamples) index[ir]=nSamples-1;
		}
		
		//index for model
		int[] model_index=new int[nReceiver];
		// model is indexed [receiver][depth] and must have at least nReceiver rows; the depth
		// length is taken from row 0.
		int model_nz=model[0].length;
		for(int ir=0;ir<nReceiver;ir++){
			p=line.getViewPoint(ir);
			model_index[ir]=Math.round((p.y-model_z0)/model_dz);
			if(model_index[ir]<0) model_index[ir]=0;
			else if(model_index[ir]>=model_nz) model_index[ir]=model_nz-1;
		}

		//get minimun average velocity in values outside data points
		float v,v0,v1,v2;
		float vv=Float.MAX_VALUE;
		for(int ir=0;ir<nReceiver;ir++){
			v1=model[ir][model_index[ir]];
			// Velocity at the bottom of the trace, using the first shot's value as a gradient over
			// the converted depth span.
			v2=v1+velocity[0]*dz*(nSamples-index[ir]);
			v=(v1+v2)/2;
			if(vv>v) vv=v;
		}
		
		//calculate time intervals
		dtt=dz*2/vv;
		dtt=Math.round(dtt*1000f)/1000f;
		if(dtt==0) dtt=0.001f;

		//TraceConversionTD for convert z to time
		TraceConversionTD traceConversion=new TraceConversionTD();

		RandomAccessFile raf=null,raf2=null;
		try{
			//input segy file
			raf=new RandomAccessFile(vdcubeFileName,"r");
			//output segy file
			raf2=new RandomAccessFile(vdcubeShiftFileName,"rw");

			int increment;
			//copy the segy tape header (3600 bytes)
			increment=240+4*nSamples;
			byteBuf=new byte[Math.max(3600,increment)];
			raf.read(byteBuf,0,3600);
			int lineId=line.id;
			ByteUtil.putInt(lineId,byteBuf,3260);
			//time interval is dtt*1000
			ByteUtil.putInt((int)(dtt*1000f),byteBuf,3264); 
			raf2.write(byteBuf,0,3600);

			float smod;
			
			for(int iShot=0;iShot<nShot;iShot++){
				if(statusBar!=null) statusBar.setProgressValue((1+iShot)/(float)nShot);
				//velocity gradient of the current shot
				smod=velocity[iShot];
				for(int ir=0;ir<nReceiver;ir++){
					v0=model[ir][model_index[ir]];
					for(int i=0;i<nSamples;i++) vmod[i]=v0+smod*dz*i;
					//read one trace (header and samples)
					raf.read(byteBuf,0,increment);
					indx=index[ir];
					nz=nSamples-indx;
					for(int i=indx;i<nSamples;i++){
						inData[i-indx]=ByteUtil.getFloat(byteBuf,240+i*4);
						outData[i-indx]=0;
					}
					d2tConversion(traceConversion,inData,nz,dz,outData,nz,dtt,vmod,nSamples,dz);
					for(int i=indx;i<nSamples;i++){
						ByteUtil.putFloat(outData[i-indx],byteBuf,240+i*4);
					}
					raf2.write(byteBuf,0,increment);
				}
			}

			raf.close();
			raf2.close();
			if(statusBar!=null) statusBar.setProgressValue(0);

		}catch(Exception e){
			Debug.printStackTrace(e);
			Debug.closeQuietly(raf);
			Debug.closeQuietly(raf2);
			vdcubeShiftFileName=null;
			return false;
		}

		return true;//createVDCubeTime3
	}

	/**
	 * depth to time convertion
	 * */
	private void d2tConversion(TraceConversionTD traceConversion, float[] zdata, int nz, float dz,
								float[] tdata, int nt, float dt,
								float[] vmod, int mnz, float mdz){
		traceConversion.z2tConversion(tdata, nt, dt, zdata, nz, dz,
										vmod, mnz, mdz);
		
	}

	/**
	 * return index of current layer;
	 * get velocity analysis layer info from .log file
	 * @return	if does not exit .log file return -1;
	 * */
	public int getVdcubeLayerIndex(){

		//file name
		String fileName=FileNameManager.getFileName(segyFileName,".log");

		//file
		File file=new File(fileName);

		//if not exists, return -1
		if(file.exists()==false) return -1;

		//if not readable return -1
		if(file.canRead()==false) return -1;

		//if directory return -1
		if(file.isDirectory()==true) return -1;

		int iLayer=-1;

		//read the log file
		BufferedReader br=null;
		try{
			br=new BufferedReader(new FileReader(file));
			String record,datas;
			StringTokenizer st=null;
			while((record=br.readLine())!=null){
				st=new StringTokenizer(record);
				// A line with fewer than two tokens throws, and the index found so far is
				// returned.
				datas=st.nextToken().trim();
				record=st.nextToken().trim();
				if(datas.compareTo("Layer_Index")==0){
					// If several lines carry Layer_Index, the last one wins.
					iLayer=Integer.parseInt(record);
				}
			}
			br.close();
		}catch(Exception ex){
			Debug.closeQuietly(br);
			return iLayer;
		}
		return iLayer;
	}

	/**
	 * read the distance between the first two traces of the segy file
	 * @param segyFileName segy file name
	 * @return trace interval, 0 on error
	 * */
	public float getTraceInterval(String segyFileName){
		RandomAccessFile raf=null;
		try{
			raf=new RandomAccessFile(segyFileName,"r");

			//samples per trace
			raf.seek(3220);
			int nSample=raf.readUnsignedShort();

			//scalar
			raf.seek(3670);
			float locScale=raf.readShort();
			if(locScale==0) locScale=1;
			if(locScale<0) locScale=-1f/locScale;

			//location of first trace
			raf.seek(3680);
			float r1=locScale*raf.readInt();

			//location of second trace
			raf.seek(3920+4*nSample);
			float r2=locScale*raf.readInt();

			raf.close();

			float dr=Math.abs(r2-r1);
			return dr;
		}catch(Exception e){
			Debug.closeQuietly(raf);
			// 0 marks a read error.
			return 0f;
		}
	}

	/**
	 * read the location of the first trace of the segy file
	 * @param segyFileName segy file name
	 * @return x location of first trace, -1.010101E06 on error
	 * */
	public float getTraceX0(String segyFileName){
		RandomAccessFile raf=null;
		try{
			raf=new RandomAccessFile(segyFileName,"r");

			//scalar
			raf.seek(3670);
			float locScale=raf.readShort();
			if(locScale==0) locScale=1;
			if(locScale<0) locScale=-1f/locScale;

			//location of first trace
			raf.seek(3680);
			float x=locScale*raf.readInt();

			raf.close();
			return x;
		}catch(Exception e){
			Debug.closeQuietly(raf);
			// This fixed value marks a read error; callers must compare against it.
			return -1.010101E06f;
		}
	}

	/**
	 * read the segy header file and get the segy information
	 * @param segyFileName segy file name
	 * @return segy information 
	 * 					data[0] : Number of traces.
	 * 					data[1] : Time samples per trace. 
	 * 					data[2] : Y location of first trace. 
	 * 					data[3] : Y location of last trace.
	 * 					data[4] : Y spacing between traces.
	 * 					data[5] : First time sample. 
	 * 					data[6] : Last time sample. 
	 * 					data[7] : Time spacing between samples.
	 * */
	public float[] getTraceParameters(String segyFileName){

		float[] fData=null;
		RandomAccessFile raf=null;
		
		try{
		
			//open file
			raf=new RandomAccessFile(segyFileName,"r");


			//length(size) in bytes of file
			long length=raf.length();

			//samples per trace
			raf.seek(3220);
			int nSample=raf.readUnsignedShort();

			//number of traces
			//	file size - segy tape header(=3600) / (time samples per trace * 4 + 240)
			long byteof240trace=(long)nSample*4+240;
			// Integer division drops a partial trace at the end: 3600 + 10*4240 bytes gives 10
			// traces.
			int nTraces=(int)((length-3600)/byteof240trace);

			//scalar
			raf.seek(3670);
			float locScale=raf.readShort();
			if(locScale==0) locScale=1;
			if(locScale<0) locScale=-1f/locScale;

			//y location of first trace
			raf.seek(3680);
			float v1=locScale*raf.readInt();

			//y location of second trace
			raf.seek(3920+4*nSample);
			float v2=locScale*raf.readInt();

			//sample interval SEGY format
			raf.seek(3216);
			float dz=raf.readShort()/1000f;

			//close file
			raf.close();
			
			//spacing between traces
			float dx=Math.abs(v2-v1);

			//last x
			v2=v1+dx*nTraces;

			//first & last z
			float z1=0;
			float z2=z1+dz*nSample;

			//return data
			fData=new float[8];
			fData[0]=(float)nTraces;
			fData[1]=(float)nSample;
			fData[2]=v1;
			fData[3]=v2;
			fData[4]=dx;
			fData[5]=z1;
			fData[6]=z2;
			fData[7]=dz;

		}catch(Exception e){
			Debug.closeQuietly(raf);
			return null;
		}

		return fData;

	}

}//end of vdcubeDoc
