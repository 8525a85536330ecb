package com.torvatec.tomoplus.StackEditPicks;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.prep.CorrelationAndConvolution;
import com.torvatec.segy.Shot;
import com.torvatec.tomoplus.timepicker.Export2dPickerDialog;
import com.torvatec.tomoplus.timepicker.Receiver;
import com.torvatec.tomoplus.timepicker.SaveMultiSegyPickedTime;
import com.torvatec.tomoplus.timepicker.SavePickedTime;
import com.torvatec.tomoplus.timepicker.TimePickerApp;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * StackEditPicksDoc is a class that calculates the stack picks.
 *
 */
public class StackEditPicksDoc {

	private TimePickerDoc doc;
	private StatusBar statusBar;
	/**
	 * 0 selects the horizontal x-y offset; any other value adds the vertical term.
	 */
	private int calculateOffsetType; 
	
	private CorrelationAndConvolution cc;
	
	/**
	 * The constructor of StackEditPicksDoc.
	 * @param doc the document.
	 * @param statusBar the status bar.
	 * @param calculateOffsetType the calculating offset type.
	 */
	StackEditPicksDoc(TimePickerDoc doc,StatusBar statusBar,int calculateOffsetType) {
		this.doc=doc;
		this.statusBar=statusBar;
		this.calculateOffsetType=calculateOffsetType;
	}
	
	/**
	 * Get sequences of all shots that contain the specified station.
	 * @param stationFile RandomAccessFile, the station file reader.
	 * @param iStation int, the station sequence number.
	 * @param shots Shot[], the shots.
	 * @param seqShot int[], the output sequence number of shot. It may be null, then no shot sequence is returned.
	 * @param seqTrace int[], the output sequence numbers of traces in shot.
	 * @param byteBuff byte[], the byte array with a length of at least {@code 12*(shot.end - shot.start + 1)} for every shot.
	 * @return int, the number of shots found containing the station.
	 * @throws Exception
	 */
	public int getStation(RandomAccessFile stationFile,int iStation,
			Shot[] shots,int[] seqShot,int[] seqTrace,byte[] byteBuff) throws Exception {
		int m=0;	
		int ns=shots.length;
		for(int is=0;is<ns;is++) {
			int n=shots[is].end-shots[is].start+1;
			// Station file records are 12 bytes each: shot sequence at 0, trace sequence at 4,
			// station sequence at 8, indexed by the global trace sequence.
			long index=12L*shots[is].start;
			stationFile.seek(index);
			stationFile.read(byteBuff,0,12*n);
			for(int ir=0;ir<n;ir++) {
				int p=ir*12;
				int seqStation=ByteUtil.getInt(byteBuff, p+8);
				if(iStation!=seqStation) continue;
				if(seqShot!=null)seqShot[m]=ByteUtil.getInt(byteBuff, p);
				seqTrace[m]=ByteUtil.getInt(byteBuff, p+4);
				m++;
				// Only the first matching trace in each shot is taken, so m never exceeds
				// shots.length and the output arrays need that many entries.
				break;
			}
		}//is
		return m;
	}
	
	/**
	 * Reverse the trace.
	 * @param data float[], the old trace return the new reversed trace.
	 */
	private void reverseTrace(float[] data) {
		// The edit flips polarity: every sample is negated and sample order is kept.
		for(int i=0;i<data.length;i++)data[i]=-data[i];
	}
	
	/**
	 * calculate the super trace.
	 * @param segyReader RandomAccessFile, the segy file reader.
	 * @param traceReader RandomAccessFile, the trace file reader.
	 * @param segyBuf byte[], the byte array with a length of at least {@code (240+np*4)*ntMax} , where ntMax is the trace number as indicated by parameter nr, start and end.
	 * @param traceBuf byte[], the byte array with a length of at least {@code 28*ntMax}, where ntMax is the trace number as indicated by parameter nr, start and end
	 * @param sArray float[], the single trace array with a length of at least  {@code endTime-startTime+1} at the most.
	 * @param trace1 float[], return the stacked single trace time info.
	 * @param trace2 float[], return the stacked superstack trace time info.
	 * @param num int[], return the picked trace(0) or stacked trace(1) number.
	 * @param seqShot int[], the shots sequence numbers of traces to be stacked.
	 * @param seqTrace int[], the sequence numbers of traces to be stacked.
	 * @param shots Shot[], the shots.
	 * @param s Shot, the subShot.
	 * @param nr int,  Receiver numbers to be stacked.
	 * @param start int, If it is a shot stack, start is the first trace sequence number. or if it is a receiver stack, start is the first receiver sequence number.
	 * @param end int, If it is a shot stack, end is the last trace sequence number. or if it is a receiver stack, end is the last receiver sequence number.
	 * @param minOffset float, the minimum offset used in stack.
	 * @param maxOffset float, the maximum offset used in stack.
	 * @param timeAbove float, the above time if the superstack trace.
	 * @param timeBelow float, the below time if the superstack trace.
	 * @param mp int, the number of points of output traces.
	 * @param np int, the number of points of trace in sgy file.
	 * @param dt float, the interval time of trace.
	 * @param dataFormat int, the segy data format.
	 * @param byteUtil ByteUtil, the byte util.
	 * @param iscsg boolean, is it a common source stack.
	 * @param traceEditOk boolean, whether trace edits (kill or reverse) are applied.
	 * @throws Exception the Exception.
	 */
	public void stackTarce(RandomAccessFile segyReader,
			RandomAccessFile traceReader,
			byte[] segyBuf,
			byte[] traceBuf,
			float[] sArray,
			float[] trace1,
			float[] trace2,
			int[] num,
			int[] seqShot,
			int[] seqTrace,
			Shot[] shots,
			Shot s,
			int nr,
			int start,int end,
			float minOffset,
			float maxOffset,
			float timeAbove,
			float timeBelow,
			int mp,
			int np,
			float dt,
			int dataFormat,
			ByteUtil byteUtil,
			boolean iscsg,
			boolean traceEditOk) throws Exception {
		
		int nt=0;
		if(iscsg) {
			//common source stack
			nt=end-start+1;
			// SEG-Y traces follow the 3600-byte file header. With np=1000 each trace takes 4240
			// bytes, so trace 10 starts at byte 46000.
			segyReader.seek(3600L+start*(240L+4L*np));
			segyReader.read(segyBuf,0,nt*(240+4*np));
			traceReader.seek(start*28L);
			traceReader.read(traceBuf,0,nt*28);
		}
		else {
			//common receiver stack
			nt=nr;
			getCommonReceiverTrace(segyReader,traceReader,segyBuf,traceBuf,
					seqShot,seqTrace,shots,nt,np,0);
		}
		
		int[] krFlag=null;
		Arrays.fill(trace1, 0);
		Arrays.fill(trace2, 0);
		num[0]=num[1]=0;
		float d = 0;
		
		for(int it=0;it<nt;it++) {
			
			//kill or reverse trace
			int p=it*28;
			if(traceEditOk) {
				int shotID=ByteUtil.getInt(traceBuf, p+4);
				int recID=ByteUtil.getInt(traceBuf, p+8);
				krFlag=doc.getKillReverseTrace(shotID, recID);
				// Kill is checked before any sample is read. krFlag[3] (reverse) is read later
				// from the same array for the same trace.
				if(krFlag!=null && krFlag[2]==1) continue; //kill
			}
			
			float time=ByteUtil.getFloat(traceBuf, p+24);
			if(time<0) continue;
			
			//acount offest, cull trace
			float recX=ByteUtil.getFloat(traceBuf, p+12);
			float recY=ByteUtil.getFloat(traceBuf, p+16);
			if(calculateOffsetType==0) {
				d=(float)Math.sqrt((s.x-recX)*(s.x-recX)+(s.y-recY)*(s.y-recY)); //2D offset;	
			}
			else {
				float recZ=ByteUtil.getFloat(traceBuf,p+20);
				float depth=s.depth;
				// In a receiver stack the depth comes from the record, where
				// getCommonReceiverTrace stored the shot depth; it is negated since it belongs to recZ.
				if(!iscsg) depth=-ByteUtil.getFloat(traceBuf,p+0); //depth
				d=(float)Math.sqrt((s.x-recX)*(s.x-recX)+
						(s.y-recY)*(s.y-recY)+
						(s.z+depth-recZ)*(s.z+depth-recZ)); //3D offset;
			}
			if(d<minOffset) continue;
			if(d>maxOffset)continue;
			
			Arrays.fill(sArray, 0);
			// The window runs from time-timeAbove to time+timeBelow, in samples. For time=0.5,
			// timeAbove=0.1, timeBelow=0.2 and dt=0.002 that is about samples 200..350, 151
			// values, so sArray needs at least ip2-ip1+1 entries. The int cast truncates toward
			// zero.
			int ip1=(int)((time-timeAbove)/dt);
			int ip2=(int)((time+timeBelow)/dt);
			
			int pp=it*(240+np*4)+240;
			int ii=0;
			// Format 5 is IEEE float and 1 is IBM float (SEG-Y codes). Any other code leaves
			// sArray all zero, yet the trace is still counted in num.
			if(dataFormat==5) {
				for(int ip=ip1;ip<=ip2;ip++) {
					// Window samples before the trace start or past np are padded with zero, so
					// the pick stays at the same offset inside every windowed trace.
					if(ip<0 || ip>=np) sArray[ii++]=0;
					else sArray[ii++]=ByteUtil.getFloat(segyBuf,pp+ip*4);
				}//ip
			}
			else if(dataFormat==1) {
				for(int ip=ip1;ip<=ip2;ip++) {
					if(ip<0 || ip>=np) sArray[ii++]=0;
					else sArray[ii++]=byteUtil.getFloat_ibm(segyBuf,pp+ip*4);
				}//ip
			}

			if(traceEditOk) {
				if(krFlag!=null && krFlag[3]==1) reverseTrace(sArray);
			}
			
			// Each windowed trace is scaled to unit deviation before summing, so high-amplitude
			// traces do not dominate. The sums are scaled again at the end.
			setScale(sArray,mp);
			
			//stack super stack
			for(int ip=0;ip<mp;ip++)trace2[ip]+=sArray[ip];
			// Both outputs receive the same sum, so num[0] and num[1] end equal here.
			num[1]++;
			
			//stack single stack
			for(int ip=0;ip<mp;ip++)trace1[ip]+=sArray[ip];
			num[0]++;
		
		}//it

		setScale(trace1,mp);
		setScale(trace2,mp);
	}
	
	/**
	 * Get all traces.
	 * @param segyReader RandomAccessFile, the segy file reader.
	 * @param traceReader RandomAccessFile, the trace file reader.
	 * @param segyBuf byte[], the byte array with a length of at least {@code (240+np*4)*ntMax} , where ntMax is the trace number as indicated by parameter nr, start and end.
	 * @param traceBuf byte[], the byte array with a length of at least {@code 28*ntMax}, where ntMax is the trace number as indicated by parameter nr, start and end.
	 * @param traces float[][],  the traces as output.
	 * @param csrgTraceTime float[], the first arrival time.
	 * @param seqTrace int[], the sequence numbers of traces to be stacked. 
	 * @param nr int, Receiver numbers to be stacked.
	 * @param start int, If it is a shot stack, start is the first trace sequence number. or if it is a receiver stack, start is the first receiver sequence number.
	 * @param end int, If it is a shot stack, end is the last trace sequence number. or if it is a receiver stack, end is the last receiver sequence number.
	 * @param timeAbove float, the above time if the superstack trace.
	 * @param timeBelow float, the below time if the superstack trace.
	 * @param np int, the number of points of trace in sgy file.
	 * @param dt float, the interval time of trace.
	 * @param dataFormat int, the segy data format.
	 * @param byteUtil ByteUtil, the byte util.
	 * @param iscsg boolean, is it a common source stack.
	 * @throws Exception the Exception.
	 */
	public void getTarce(RandomAccessFile segyReader,
			RandomAccessFile traceReader,
			byte[] segyBuf,
			byte[] traceBuf,
			float[][] traces,
			float[] csrgTraceTime,
			int[] seqTrace,
			int nr,
			int start,int end,
			float timeAbove,
			float timeBelow,
			int np,
			float dt,
			int dataFormat,
			ByteUtil byteUtil,
			boolean iscsg) throws Exception {
		
		int nt=0;
		if(iscsg) {
			//common source stack
			nt=end-start+1;
			segyReader.seek(3600L+start*(240L+4L*np));
			segyReader.read(segyBuf,0,nt*(240+4*np));
			traceReader.seek(start*28L);
			traceReader.read(traceBuf,0,nt*28);
		}
		else {
			//common receiver stack
			nt=nr;
			getCommonReceiverTrace(segyReader,traceReader,segyBuf,traceBuf,
					null,seqTrace,null,
					nt,np,1);
		}
		
		for(int it=0;it<nt;it++) {
			
			Arrays.fill(traces[it], 0);
			
			int p=it*28;
			
			float time=ByteUtil.getFloat(traceBuf, p+24);
			// The time is stored even when negative, so the per-trace calculateTime can skip
			// unpicked traces; their rows stay all zero.
			csrgTraceTime[it]=time;
			
			if(time<0) continue;
			
			int ip1=(int)((time-timeAbove)/dt);
			int ip2=(int)((time+timeBelow)/dt);
			
			int pp=it*(240+np*4)+240;
			int ii=0;
			if(dataFormat==5) {
				for(int ip=ip1;ip<=ip2;ip++) {
					if(ip<0 || ip>=np) traces[it][ii++]=0;
					else traces[it][ii++]=ByteUtil.getFloat(segyBuf,pp+ip*4);
				}//ip
			}
			else if(dataFormat==1) {
				for(int ip=ip1;ip<=ip2;ip++) {
					if(ip<0 || ip>=np) traces[it][ii++]=0;
					else traces[it][ii++]=byteUtil.getFloat_ibm(segyBuf,pp+ip*4);
				}//ip
			}
		}//it
	}
	
	/**
	 * get the common receiver traces.
	 * @param segyReader RandomAccessFile, the segy file reader.
	 * @param traceReader RandomAccessFile, the trace file reader.
	 * @param segyBuf byte[], the byte array with a length of at least {@code (240+np*4)*ntMax} , where ntMax is the trace number as indicated by parameter nr, start and end.
	 * @param traceBuf byte[], the byte array with a length of at least {@code 28*ntMax}, where ntMax is the trace number as indicated by parameter nr, start and end.
	 * @param seqShot int[], the shots sequence numbers of traces to be stacked. 
	 * @param seqTrace int[], the sequence numbers of traces to be stacked. 
	 * @param shots Shot[], the shots.
	 * @param nt int, Receiver numbers to be stacked.
	 * @param np int, the number of points of trace in sgy file.
	 * @param type int, 0 is for calculating super trace, 1 is for only picking time.
	 * @throws Exception the Exception.
	 */
	private void getCommonReceiverTrace(RandomAccessFile segyReader,RandomAccessFile traceReader,
			byte[] segyBuf,byte[] traceBuf,
			int[] seqShot,int[] seqTrace,Shot[] shots,
			int nt, int np,int type) throws Exception {
		
		int length=240+4*np;
		for(int i=0;i<nt;i++) {
			long itrace=seqTrace[i];
			segyReader.seek(3600L+itrace*length);
			segyReader.read(segyBuf, i*length, length);
			
			traceReader.seek(itrace*28L);
			traceReader.read(traceBuf, i*28, 28);
			
			if(shots!=null) {
				//get shots
				int ishot=seqShot[i];
				Shot s=shots[ishot];
				ByteUtil.putFloat(s.x, traceBuf, i*28+ 12);
				ByteUtil.putFloat(s.y, traceBuf, i*28+ 16);
				// For a receiver stack the record's receiver fields are overwritten with this
				// shot's x, y and z (bytes 12-23) and depth (bytes 0-3), so the offset code in
				// stackTarce measures from the passed Shot to the shot of each trace. Only
				// traceBuf changes, not the trace file, and seqShot must then be non-null.
				ByteUtil.putFloat(s.z, traceBuf, i*28+ 20);
				ByteUtil.putFloat(s.depth, traceBuf, i*28+ 0);
			}
		}//i
	}
	
	/**
	 * save segy header.
	 * @param writer RandomAccessFile, the segy file writer.
	 * @param segyBuf byte[], the segy trace byte array.
	 * @param mp int, the number of points of trace in sgy file.
	 * @param interval int, the interval time of trace (microseconds).
	 * @param mUnit int, the measurement unit (m or ft).
	 * @param np int, the number of points of trace in sgy file (total numbers of superstack traces).
	 * @throws Exception the Exception.
	 */
	public void saveSegyHeader(RandomAccessFile writer,byte[] segyBuf,int mp,int interval,
			int mUnit,int np) throws Exception{
		// Binary header fields at SEG-Y offsets: traces per ensemble, sample interval, samples per
		// trace and format 5 (IEEE float), which matches the putFloat samples written by
		// saveSegyTrace. The first 3200 bytes of segyBuf are written as the caller left them.
		ByteUtil.putShort((short)0, segyBuf, 3212);
		ByteUtil.putShort((short)0, segyBuf, 3214);
		ByteUtil.putShort2(interval, segyBuf, 3216);
		ByteUtil.putShort2(interval, segyBuf, 3218);
		ByteUtil.putShort2(mp, segyBuf, 3220);
		ByteUtil.putShort2(mp, segyBuf, 3222);
		ByteUtil.putShort((short)5, segyBuf, 3224);
		ByteUtil.putShort((short)mUnit,segyBuf,3254);
		// The trace count is kept at byte 3312, and loadSegy reads it back from there.
		ByteUtil.putInt(np, segyBuf, 3312);
		writer.write(segyBuf, 0, 3600);
	}
	
	/**
	 * save a segy trace.
	 * @param writer RandomAccessFile, the segy file writer.
	 * @param segyBuf byte[], the segy trace byte array.
	 * @param trace float[], the trace array.
	 * @param num int, the picked trace(0) or stacked trace numbers
	 * @param mp int, the number of points of trace in sgy file.
	 * @param interval int, the interval time of trace (microseconds).
	 * @param itrace int, the trace sequence number.
	 * @param id int, the trace id.
	 * @param x float, x coordinate.
	 * @param y float, y coordinate.
	 * @param z float, z coordinate.
	 * @param d float, the depth.
	 * @param iscsg boolean, is it a common source stack.
	 * @throws Exception the Exception.
	 */
	public void saveSegyTrace(RandomAccessFile writer,
			byte[] segyBuf,
			float[] trace,
			int num,
			int mp,
			int interval,
			int itrace,
			int id,
			float x,
			float y,
			float z,
			float d,
			boolean iscsg) throws Exception {
		
		// Clears the previous trace's header and samples so no stale bytes are written.
		Arrays.fill(segyBuf, 0, 240+mp*4, (byte)0);
		
		ByteUtil.putInt(itrace+1, segyBuf, 0);
		ByteUtil.putInt(itrace+1, segyBuf, 4);
		ByteUtil.putInt(0,segyBuf, 8); //shot id
		ByteUtil.putInt(0,segyBuf, 12);//rec id
		// The id goes into the shot field for a source stack and into the receiver field
		// otherwise; the other field stays 0.
		if(iscsg) ByteUtil.putInt(id,segyBuf, 8); //shot id
		else ByteUtil.putInt(id,segyBuf, 12);//rec id
				
		// Trace id code 1 marks live data and 3 marks a trace built from no inputs; num also goes
		// into the stacked-trace count field.
		ByteUtil.putShort((short)(num==0?3:1), segyBuf, 28);
		ByteUtil.putShort2((short)num, segyBuf, 32);
		// Scalar -100 tells readers to divide the elevation and coordinate fields by 100. Values
		// are therefore stored times 100, so x=1234.567 is written as 123457.
		ByteUtil.putShort((short)-100, segyBuf, 68);
		ByteUtil.putShort((short)-100, segyBuf, 70);
		
		if(iscsg) {
			// Elevation is written as -z, so z is taken as positive downward.
			ByteUtil.putInt(Math.round(-z*100), segyBuf, 44);//shot elevation
			ByteUtil.putInt(Math.round(d*100), segyBuf, 48);//shot depth
			ByteUtil.putInt(Math.round(x*100), segyBuf, 72);
			ByteUtil.putInt(Math.round(y*100), segyBuf, 76);
			ByteUtil.putInt(0, segyBuf, 40);
			ByteUtil.putInt(0, segyBuf, 80);
			ByteUtil.putInt(0, segyBuf, 84);
		}
		else {
			ByteUtil.putInt(Math.round(-z*100), segyBuf, 40);//rec elevation
			ByteUtil.putInt(Math.round(x*100), segyBuf, 80);
			ByteUtil.putInt(Math.round(y*100), segyBuf, 84);
			ByteUtil.putInt(0, segyBuf, 44);
			ByteUtil.putInt(0, segyBuf, 48);
			ByteUtil.putInt(0, segyBuf, 72);
			ByteUtil.putInt(0, segyBuf, 76);
		}
		
		ByteUtil.putShort2(mp,segyBuf,114);
		ByteUtil.putShort2(interval,segyBuf,116);
		
		for(int ip=0;ip<mp;ip++) {
			ByteUtil.putFloat(trace[ip], segyBuf, 240+ip*4);
		}
		
		writer.write(segyBuf,0,240+mp*4);
		
	}
	
	/**
	 * load segy file.
	 * @param app the StackEditPicksDialog.
	 * @param fileName the segy file path.
	 * @return float[][] the segy trace array.
	 * @throws Exception the Exception.
	 */
	public float[][] loadSegy(StackEditPicksDialog app,String fileName) throws Exception {
		float[][] stackTrace=(float[][])null;
	
		RandomAccessFile segyReader=new RandomAccessFile(fileName,"r");
		try {
		
		segyReader.seek(3224);
		app.dataFormat=segyReader.readShort();
		
		segyReader.seek(3254);
		app.mUnit=segyReader.readShort();
		
		segyReader.seek(3312);
		app.np=segyReader.readInt();  //trace number in segy
		
		// 3714 is byte 114 of the first trace header: the sample count, followed by the sample
		// interval. Every trace is assumed to have this length.
		segyReader.seek(3714);
		app.sampleNum=segyReader.readUnsignedShort();
		app.interval=segyReader.readUnsignedShort();
		// The interval is in microseconds; 2000 gives dt=0.002 s.
		app.dt=((float)app.interval)/1000f/1000f;
		
		long length=segyReader.length();
		// Trailing bytes that do not fill a whole trace are ignored.
		int numTrace=(int)((length-3600)/(240+4*app.sampleNum));
		stackTrace=new float[numTrace][app.sampleNum];
		
		int size=240+app.sampleNum*4;
		byte[] segyBuf=new byte[size];
		
		segyReader.seek(3600);
		
		// Updates progress about every 1% of traces; with 250 traces, every 3.
		int nstep=numTrace/100+1;
		int istep=0;
		
		for(int it=0;it<numTrace;it++) {
			
			if(istep>=nstep) {
				statusBar.setText("Wait, loading traces...");
				statusBar.setProgressValue((1f+it)/numTrace);
				istep=0;
			}
			istep++;
			
			segyReader.read(segyBuf,0,size);
			
			for(int ip=0;ip<app.sampleNum;ip++) {
				// Samples are always decoded as IEEE float, as written by saveSegyTrace, whatever
				// dataFormat says.
				stackTrace[it][ip]=ByteUtil.getFloat(segyBuf, 240+ip*4);
			}
		}
		
		} finally {
			segyReader.close();
		}
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		
		return stackTrace;
	}
	
	/**
	 * save a array of time.
	 * @param fileName String, the time file path.
	 * @param stackTime float[], the time array.
	 * @throws Exception the Exception.
	 */
	public void saveTime(String fileName,float[] stackTime) throws Exception {
		int n=stackTime.length;
		byte[] buff=new byte[n*4];
		for(int it=0;it<n;it++) ByteUtil.putFloat(stackTime[it], buff, it*4);
		RandomAccessFile reader=new RandomAccessFile(fileName,"rw");
		reader.write(buff, 0, n*4);
		reader.setLength(n*4L);
		reader.close();
	}
	
	/**
	 * save an array of number.
	 * @param fileName String, the number file path.
	 * @param stackNum int[], the number array.
	 * @throws Exception the Exception.
	 */
	public void saveNum(String fileName,int[] stackNum) throws Exception {
		int n=stackNum.length;
		byte[] buff=new byte[n*4];
		for(int it=0;it<n;it++) ByteUtil.putInt(stackNum[it], buff, it*4);
		RandomAccessFile reader=new RandomAccessFile(fileName,"rw");
		reader.write(buff, 0, n*4);
		reader.setLength(n*4L);
		reader.close();
	}
	
	/**
	 * load a array of time.
	 * @param fileName String, the time file path.
	 * @return float[] the time array.
	 * @throws Exception the Exception.
	 */
	public float[] loadTime(String fileName) throws Exception {
		float[] stackTime=null;
		RandomAccessFile reader=new RandomAccessFile(fileName,"r");
		long length=reader.length();
		// Any trailing bytes short of 4 are ignored; an empty file gives an empty array.
		int n=(int)(length/4);
		stackTime=new float[n];
		byte[] buff=new byte[n*4];
		reader.read(buff, 0, n*4);
		reader.close();
		
		for(int it=0;it<n;it++) stackTime[it]=ByteUtil.getFloat(buff,it*4);
		return stackTime;
	}
	
	/**
	 * load an array of number.
	 * @param fileName String, the number file path.
	 * @return int[] the number array.
	 * @throws Exception the Exception.
	 */
	public int[] loadNum(String fileName) throws Exception {
		int[] stackNum=null;
		RandomAccessFile reader=new RandomAccessFile(fileName,"r");
		long length=reader.length();
		int n=(int)(length/4);
		stackNum=new int[n];
		byte[] buff=new byte[n*4];
		reader.read(buff, 0, n*4);
		reader.close();
		
		for(int it=0;it<n;it++) stackNum[it]=ByteUtil.getInt(buff,it*4);
		return stackNum;
	}
	
	/**
	 * calculate time for superstack.
	 * @param xMin float, the minimum x.
	 * @param xMax float, the maximum x.
	 * @param yMin float, the minimum y.
	 * @param yMax float, the maximum y.
	 * @param radius float, the radius (m or ft).
	 * @param geom float[][], the s2rPosition array.
	 * @param ns int, the number of subshots.
	 * @param stackTraces float[][], the single stack traces.
	 * @param stackTracesSuper float[][],  the super stack traces.
	 * @param stackTracesAll  float[][], all of the single stack traces (not contain removed traces).
	 * @param stackNum int[], the number of single stack trace.
	 * @param stackNum2 int[], the number of superstack stack trace.
	 * @param stackNum3 int[], the total number of single stack trace.
	 * @param sampleNum int, the number of points of trace.
	 * @param dt float, the interval time of trace.
	 * @param shiftTime float, the shift time.
	 * @return float[] the time array of single stack trace.
	 */
	public float[] calculateTime(float xMin,float xMax,
			float yMin,float yMax,
			float radius,
			float[][] geom,
			int ns,
			float[][] stackTraces,
			float[][] stackTracesSuper,
			float[][] stackTracesAll,
			int[] stackNum,
			int[] stackNum2,
			int[] stackNum3,
			int sampleNum,
			float dt,
			float shiftTime) {
	
		statusBar.setText("Wait, setting map...");
		// The grid cell size equals radius, so every point within radius of a point lies in its
		// own or an adjacent cell. With xMin=0, xMax=1000 and radius=100, nx=11. Every geom point
		// must lie inside the given bounds, or the cell index leaves the map.
		int nx=(int)((xMax-xMin)/radius)+1;
		int ny=(int)((yMax-yMin)/radius)+1;
		// A radius of 1 or less turns the grid off and each point is stacked with itself only. The
		// nx and ny computed above are replaced here whatever they were.
		if(radius<=1) {
			nx=0;
			ny=0;
		}
		 
		float[] stackTime=new float[ns];
		
		ArrayList<Integer>[][] map = new ArrayList[nx][ny];
		if(nx==0 || ny==0)map=null;
		
		CorrelationAndConvolution cc=new CorrelationAndConvolution(sampleNum);
		float[] superStack=new float[sampleNum];
		float[] stack=new float[sampleNum];
		
		int nstep=ns/100+1;
		int istep=0;
		
		if(map!=null) {
			for(int i=0;i<ns;i++) {
				if(istep>=nstep) {
					statusBar.setText("Wait, setting map...");
					statusBar.setProgressValue((1f+i)/ns);
					istep=0;
				}
				istep++;
				
				float[] s=geom[i];
				int ix=(int)((s[0]-xMin)/radius);
				int iy=(int)((s[1]-yMin)/radius);
				if(map[ix][iy]==null) map[ix][iy]=new ArrayList<Integer>();
				map[ix][iy].add(i);
			}
		}
		
		statusBar.setText("Wait, calculating time...");
		for(int i=0;i<ns;i++) {
			
			if(istep>=nstep) {
				statusBar.setText("Wait, calculating time...");
				statusBar.setProgressValue((1f+i)/ns);
				istep=0;
			}
			istep++;
			
			//set super trace
			if(stackNum[i]==0) continue;
			Arrays.fill(superStack, 0);
			Arrays.fill(stack, 0);
			int m=0,m2=0;
			if(map!=null) {
				float[] s=geom[i];
				int ix=(int)((s[0]-xMin)/radius);
				int iy=(int)((s[1]-yMin)/radius);
				int ix1=ix-1;
				int ix2=ix+1;
				int iy1=iy-1;
				int iy2=iy+1;
				if(ix1<0)ix1=0;
				if(ix2>=nx)ix2=nx-1;
				if(iy1<0)iy1=0;
				if(iy2>=ny)iy2=ny-1;
				// Scans the 3x3 block of cells, clamped at the grid edges. Point i itself always
				// passes, since its distance is 0, and points with no stacked traces are skipped.
				for(int j=ix1;j<=ix2;j++) {
					for(int k=iy1;k<=iy2;k++) {
						if(map[j][k]==null)continue;
						ArrayList<Integer> list=map[j][k];
						int size=list.size();
						for(int l=0;l<size;l++) {
							int index=list.get(l);
							if(stackNum[index]==0) continue;
							float[] ss=geom[index];
							float d=(float)Math.sqrt((s[0]-ss[0])*(s[0]-ss[0])+(s[1]-ss[1])*(s[1]-ss[1]));
							if(!(d<=radius)) continue;
							m++;
							m2+=stackNum[index];
							for(int ip=0;ip<sampleNum;ip++) {
								superStack[ip]+=stackTraces[index][ip];
							}
						}
					}
				}
			}
			else {
				m++;
				m2+=stackNum[i];
				for(int ip=0;ip<sampleNum;ip++) superStack[ip]+=stackTraces[i][ip];
			}
			stackNum2[i]=m;
			stackNum3[i]=m2;
			
			if(m>0) {
				//correlation
				for(int ip=0;ip<sampleNum;ip++) stack[ip]+=stackTracesAll[i][ip];
				setScale(superStack,sampleNum);
				for(int ip=0;ip<sampleNum;ip++) stackTracesSuper[i][ip]=superStack[ip];
				cc.runCorrelation(stack, superStack, sampleNum);
				Arrays.fill(stack, 0);
				setTraceData(stack,cc.output,sampleNum,cc.nfft);
				float time=getMaxAmplitudeTime(stack, sampleNum, dt, shiftTime);
				//get max amplitude
				stackTime[i]=time;
			}
			else {
				stackTime[i]=0;
				for(int ip=0;ip<sampleNum;ip++) stackTracesSuper[i][ip]=0;
			}
		}
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		return stackTime;
	}
	
	/**
	 * calculate the trace time.
	 * @param traces float[][], all of the single stack traces (not contain removed traces).
	 * @param superTarce float[], the super trace.
	 * @param csrgTraceTime float[], the first arrival time
	 * @param stackTime float[], the trace time, as output.
	 * @param sampleNum int, the number of points of trace.
	 * @param nt int, the number of trace.
	 * @param dt float, the interval time of trace.
	 * @param  shiftTime float, the shift time.
	 */
	public void calculateTime(float[][] traces,float[] superTarce,float[] csrgTraceTime,float[] stackTime,
			int sampleNum,int nt,float dt,float shiftTime) {
		
		statusBar.setText("Wait, calculating trace time...");
		// cc is built with the sampleNum of the first call and reused, so later calls must pass
		// the same sampleNum.
		if(cc==null)cc=new CorrelationAndConvolution(sampleNum);
		float[] superStack=new float[sampleNum];
		float[] stack=new float[sampleNum];
		
		// -1000 marks traces that got no time, such as unpicked ones skipped below.
		Arrays.fill(stackTime, -1000);
		
		int nstep=nt/100+1;
		int istep=0;
		for(int i=0;i<nt;i++) {
			
			if(istep>=nstep) {
				statusBar.setText("Wait, calculating trace time...");
				statusBar.setProgressValue((1f+i)/nt);
				istep=0;
			}
			istep++;
			
			//set super trace
			if(csrgTraceTime[i]<0) continue;
			
			Arrays.fill(superStack, 0);
			Arrays.fill(stack, 0);
				
			System.arraycopy(superTarce, 0, superStack, 0, sampleNum);
			System.arraycopy(traces[i], 0, stack, 0, sampleNum);
			setScale(stack,sampleNum);
			
			//correlation
			cc.runCorrelation(stack, superStack, sampleNum);
			Arrays.fill(stack, 0);
			setTraceData(stack,cc.output,sampleNum,cc.nfft);
			float time=getMaxAmplitudeTime(stack, sampleNum, dt, shiftTime);
			//get max amplitude
			stackTime[i]=time;
		}//for i
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
	}
	
	/**
	 * set trace scale.
	 * @param data float[], the trace returned as input.
	 * @param np int, the number of points of trace.
	 */
	private void setScale(float[] data,int np) {
		// A trace with zero deviation (constant or empty) is scaled by 0 and becomes all zero
		// instead of dividing by zero.
		float xrp=getRMSE(data,np);
		float r=0;
		if(xrp!=0)r=1f/xrp;
		for(int j=0;j<np;j++)data[j]*=r;
	}
	
	/**
	  * Return the root mean square deviation of the data from its mean.
	  * @param data float[], input data.
	  * @param  np int, the number of samples of data.
	  * @return float the root mean square deviation.
	  */
	private float getRMSE(float[] data,int np) {
		// This is the standard deviation about the mean, not the plain RMS; the mean itself is not
		// removed from the data.
		double mean=0;
		for(int j=0;j<np;j++)mean+=data[j];
		mean/=np;
		double rms=0;
		for(int j=0;j<np;j++)rms+=(data[j]-mean)*(data[j]-mean);
		rms/=np;
		rms=Math.sqrt(rms);
		return (float)rms;
	}

	/**
	 * set crosscorelation data.
	 * @param data float[], the trace.
	 * @param  output  float[], output data.
	 * @param nsmp int, the number of samples of data.
	 * @param nsmp_fft int, the number of samples of the correlation output.
	 */
	public void setTraceData(float[] data,float[] output, int nsmp, int nsmp_fft) {
		// Reorders the circular correlation so that zero lag lands at index nsmp/2. With nsmp=8
		// and nsmp_fft=16, n=12: data[0..3]=output[12..15] (lags -4..-1) and
		// data[4..7]=output[0..3] (lags 0..3). For an odd nsmp the last element is not written, so
		// callers zero data first.
		nsmp/=2;
		int n=nsmp_fft-nsmp;
		for(int j=n;j<nsmp_fft;j++)data[j-n]=output[j];
		for(int j=0;j<nsmp;j++)data[j+nsmp]=output[j];
	}
	
	/**
	 * Time lag of the maximum of the 3-point smoothed correlation within the shift time, refined by interpolation.
	 */
	private float getMaxAmplitudeTime(float[] data,int nsmp,float dt,float shiftTime) {
		int index=0;
		float time=0;
		float max=0;
		// Index m is zero lag, matching setTraceData. With dt=0.002, nsmp=1000 and shiftTime=0.05,
		// only about i=476..524 are searched. max starts at 0, so only a positive smoothed peak
		// counts; if none is found the result is 0 with no interpolation.
		int m=nsmp/2;
		for(int i=1;i<nsmp-1;i++) {
			float t=dt*(i-m);
			if(Math.abs(t)>=shiftTime)continue;
			// The peak is chosen on the 3-point average, but getTime refines it on the unsmoothed
			// values.
			float f=(data[i-1]+data[i]+data[i+1])/3f;
			if(max<f) {
				index=i;
				max=f;
				time=dt*(i-m);
			}
		}	
		if(index>0 && index<nsmp-1) time=getTime(index,dt,time,data);
		return time;
	}
	
	/**
	 * Parabolic interpolation of the peak position around sample i.
	 */
	private float getTime(int i,float dt,float tt,float[] cor) {
		// Parabola vertex through the three raw samples; the shift is a/b samples. For cor 1, 3, 2
		// this gives a=0.5, b=3, so the time moves by dt/6. The shift is applied only when
		// |a|<|b|, which keeps it within one sample; a flat top (b=0) keeps the grid time.
		float a=(cor[i+1]-cor[i-1])/2f;
		float b=2f*cor[i]-cor[i+1]-cor[i-1];
		if(b!=0) {
			if(Math.abs(a)<Math.abs(b)) {
				tt+=a/b*dt;
			}
		}
		return tt;
	}
	
	/**
	 * store the shot time file.
	 * @param master the StackEditPicksDialog.
	 * @param outputFileName the output time file path.
	 * @return String the error message. it is null if successful.
	 */
	public String applyTaskGttShot(StackEditPicksDialog master,String outputFileName) {
		return applyTaskGtt(master,outputFileName,master.stackShotTime,null);
	}
	
	/**
	 * store the receiver time file.
	 * @param master the StackEditPicksDialog.
	 * @param outputFileName the output time file path.
	 * @return String the error message. it is null if successful.
	 */
	
	public String applyTaskGttReceiver(StackEditPicksDialog master,String outputFileName) {
		return applyTaskGtt(master,outputFileName,null,master.stackReceiverTime);
	}
	
	/**
	 * store the shot-receiver time file.
	 * @param master the StackEditPicksDialog.
	 * @param outputFileName the output time file path.
	 * @return String the error message. it is null if successful.
	 */
	public String applyTaskGttShotReceiver(StackEditPicksDialog master,String outputFileName) {
		return applyTaskGtt(master,outputFileName,master.stackShotTime,master.stackReceiverTime);
	}
	
	/**
	 * store the time file.
	 * @param master the StackEditPicksDialog.
	 * @param outputFileName the output time file path.
	 * @param stackShotTime float[], the shot time, if it is null, do not store shot time.
	 * @param stackReceiverTime float[], the receiver time, if it is null, do not store receiver time.
	 * @return String the error message. it is null if successful.
	 */
	private String applyTaskGtt(StackEditPicksDialog master,String outputFileName,float[] stackShotTime,float[] stackReceiverTime) {
		File file=new File(outputFileName);
		// An existing file is removed first so the writers start from an empty file.
		if(file.exists())file.delete();
		try {
			if(TimePickerApp.is2DPick) {
				Export2dPickerDialog save=new Export2dPickerDialog(master.app.doc,statusBar);
				save.writeTraveltimetTimeFile(outputFileName, true,stackShotTime,stackReceiverTime);
				save.close();
			}
			else {
				
				if(master.app.multiFileOk()) {
					SaveMultiSegyPickedTime save=new SaveMultiSegyPickedTime(
							null,master.app.view,outputFileName,false,master.mUnit,null,statusBar);
					save.exportPicks(outputFileName, false, stackShotTime, stackReceiverTime);
				}
				else {
					SavePickedTime save=new SavePickedTime(master.app.doc,outputFileName,master.mUnit,statusBar);
					
					RandomAccessFile rma=new RandomAccessFile(outputFileName,"rw");
					try {
						save.write3DTimeFile(rma, stackShotTime, stackReceiverTime);
					} finally {
						rma.close();
					}
				}
			}
		
		}catch(Exception e) {e.printStackTrace();return e.getMessage();}
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		
		return null;
	}

	/**
	 * Projection to project shot pick.
	 * @param master the StackEditPicksDialog.
	 */
	public String applyTaskProjectShot(StackEditPicksDialog master) {
		return applyTaskProject(master,master.stackShotTime,null);
	}
	
	/**
	 * Projection to project receiver pick.
	 * @param master the StackEditPicksDialog.
	 */
	public String applyTaskProjectReceiver(StackEditPicksDialog master) {
		return applyTaskProject(master,null,master.stackReceiverTime);
	}
	
	/**
	 * Projection to project shot-receiver pick.
	 * @param master the StackEditPicksDialog.
	 */
	public String applyTaskProjectShotReceiver(StackEditPicksDialog master) {
		return applyTaskProject(master,master.stackShotTime,master.stackReceiverTime);
	}
	
	/**
	 * Projection to project pick.
	 * @param master the StackEditPicksDialog.
	 * @param stackShotTime float[], the shot time.
	 * @param stackReceiverTime float[], the receiver time. 
	 */
	private String applyTaskProject(StackEditPicksDialog master,float[] stackShotTime,float[] stackReceiverTime) {
		statusBar.setText("Wait, updating  project picks...");
				
		String err=null;
		
		if(master.app.multiFileOk()) {
			err=applyTaskProjectM(master,stackShotTime,stackReceiverTime);
		}
		else {
			String traceFileName=master.app.doc.traceFileName;
			err=applyTaskProject(master,stackShotTime,stackReceiverTime,traceFileName,0,0);
		}
	
		// The view is refreshed only when every trace file was updated.
		if(err==null) {
			master.app.view.updateTracPickTime();
		}
		
		statusBar.setText(" ");
		statusBar.setProgressValue(0);
		
		return err;
	}
	
	private String applyTaskProject(StackEditPicksDialog master,
			float[] stackShotTime,float[] stackReceiverTime,
			String traceFileName,int startS,int startR) {
		
		try {
			
			RandomAccessFile traceReader=new RandomAccessFile(traceFileName,"rw");
			try {
			// Records are processed 4000 at a time (112000 bytes) to bound memory.
			int max=4000;
			long length=traceReader.length();
			int nt=(int)(length/28);
			byte[] traceBuf=new byte[max*28];
			
			int it=0;
			long ip=0;
			
			int nstep=nt/100+1;
			int istep=0;
			
			while(it<nt) {
				
				if(istep>=nstep) {
					statusBar.setText("Wait, updating  project picks...");
					statusBar.setProgressValue((1f+it)/nt);
					istep=0;
				}
				istep+=max;
				
				// The last block is shortened to the records left; the loop ends after it.
				if(max>nt-it) max=nt-it;
				traceReader.seek(ip);
				traceReader.read(traceBuf, 0, max*28);
				
				for(int i=0;i<max;i++) {
					
					//get time
					int p=i*28;
					float time=ByteUtil.getFloat(traceBuf, p+24);
					if(time<0)continue;
					
					if(stackShotTime!=null && stackReceiverTime!=null) {
						int shotID=ByteUtil.getInt(traceBuf, p+4);
						int recID=ByteUtil.getInt(traceBuf, p+8);
						int is=master.app.doc.getShotSequenceFromID(shotID);
						int ir=master.app.doc.getReceiverSequenceFromID(recID);
						// With both corrections the average is added: shot 0.010 and receiver
						// 0.006 add 0.008. Unpicked traces (negative time) keep their value.
						time+=(stackShotTime[is+startS]+stackReceiverTime[ir+startR])/2;
					}
					else if(stackShotTime!=null) {
						int shotID=ByteUtil.getInt(traceBuf, p+4);
						int is=master.app.doc.getShotSequenceFromID(shotID);
						time+=stackShotTime[is+startS];
					}
					else if(stackReceiverTime!=null) {
						int recID=ByteUtil.getInt(traceBuf, p+8);
						int ir=master.app.doc.getReceiverSequenceFromID(recID);
						time+=stackReceiverTime[ir+startR];
					}
					
					ByteUtil.putFloat(time,traceBuf,p+24);
				}//i
				
				// Each block is rewritten in place at the offset it was read from.
				traceReader.seek(ip);
				traceReader.write(traceBuf, 0, max*28);
				
				it+=max;
				ip=28L*it;
			}//it
		
			} finally {
				traceReader.close();
			}
			
			return null;	
		}catch(Exception e) {e.printStackTrace();return e.getMessage();}
		
	}
	
	private String applyTaskProjectM(StackEditPicksDialog master,
			float[] stackShotTime,float[] stackReceiverTime
			) {
		
		TimePickerDoc doc=new TimePickerDoc();
		
		ArrayList<String> multiProjects=master.app.multiProjects;
		int nfile=multiProjects.size();
		int startS=0;
		int startR=0;
		String err=null;
		
		for(int ifile=0;ifile<nfile;ifile++) {
			
			String projectFileName=multiProjects.get(ifile);
			String traceFileName=doc.buildProjectFileName(".trace", projectFileName);
			
			if(stackShotTime!=null)startS=master.app.getShotStartNumber(ifile);
			err=applyTaskProject(master, 
					stackShotTime, stackReceiverTime, 
					traceFileName, startS, startR);
			// Stops at the first failing file; files already processed keep their updated picks.
			if(err!=null)return err;
			
			if(stackReceiverTime!=null) {
				Receiver[] receivers=master.app.multiReceivers.get(ifile); 
				// Receiver corrections are one global array, so each file's receiver index is
				// offset by the receiver counts of the files before it; with 120 and 80 receivers
				// the second file starts at 120.
				startR+=receivers.length;
			}
			
		}//ifile
		
		return err;
	}
	
}
