/*
 * Builds in-memory trace sets for a time-picking display from a SEG-Y reader, applying each
 * trace's kill or reverse flag and then one chosen time shift (velocity moveout, static correction
 * or pick alignment, optionally followed by an elevation shift) before storing the samples in a
 * memory data source wrapped by a memory reader. The three loaders select traces by an inclusive
 * range, by a station array, or by the document's start and end indices; with no reader they
 * return a blank 400-sample set instead. The loaders reset and fill the shared fields ds,
 * arrayIndex, vFlag and the amplitude and count results. lineupPicker rewrites traces inside the
 * ds left by the last load, so a load must come first.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.Debug;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.util.ArrayList;

public class MemorySegy
{
	/**
	 * When this stays null, every loader takes the blank-data path and lineupPicker cannot be
	 * used.
	 */
	private cgSegyReader reader=null;
	private cgMemoryDataSource ds;
	private TimePickerPlot plot;
	private TimePickerDoc doc;

	/**
	 * One sample buffer, refilled by each reader.process call and read straight after it.
	 */
	private cgTraceData data=new cgTraceData();

	public float maxAmplitude;
	/**
	 * Cursor into tracePlot.receiverIDs for the static searches. It is reset to 0 at the start of
	 * each load, and each match moves it past the matched entry.
	 */
	private int arrayIndex;
	public int rNum;		//Receiver numbers
	public int sNum;		//Shot numbers
	/**
	 * Holds the output positions (Integer) of the traces flagged kill or reverse in the latest
	 * load.
	 */
	public ArrayList vFlag;	//Killed or reversed trace indices
	
	public MemorySegy(cgSegyReader reader,TimePickerPlot plot)
	{
		this.reader=reader;
		this.plot=plot;
		doc = plot.view.doc;
	}
	
	////the following are for reader!=null
	
	public void dispose()
	{
		reader=null;
		ds=null;
		plot=null;
		doc=null;
	}
	
	//moveOut=0 no move out, copy trace only
	//		  1 velocity move out
	//		  2 static correction
	//		  3 picks move out
	//loads endTrece-startTrace+1 traces in memory
	
	public cgMemoryReader getMemorySegyData(int moveOut,int startTrace,int endTrece)
	{
		// The inclusive bounds give the trace count, e.g. 10..19 gives 10 traces.
		if(reader == null) return getMemorySegyData_NoSegy(endTrece - startTrace + 1);
		
		try {
			int i,k,sampleNum,numTrace,index0;
			float dt;
			float[] sArray,dArray;
			int[] krFlag=new int[2];
			double[][] hv;
			
			vFlag = new ArrayList();
			
			sampleNum=reader.getMetaData().getSamplesPerTrace();
			dt=(float)reader.getMetaData().getSampleRate();
			// A moveout target at or beyond the trace length (samples times dt) is reset to 0 and
			// written back to the document, so index0 always falls inside the trace.
			if( plot.view.doc.moveoutTime >= sampleNum*dt)
				plot.view.doc.moveoutTime=0.0f;
			// The target sample where the shifts place each trace's reference time. For example,
			// moveoutTime 0.05 s with dt 0.001 s gives sample 50.
			index0= (int) (plot.view.doc.moveoutTime / dt);
			
			numTrace=endTrece-startTrace+1;
			ds=new cgMemoryDataSource(numTrace,sampleNum, 2);
			
			arrayIndex=0;
			sNum = 0;
			rNum = 0;
			maxAmplitude = 0.0f;
			for( i=startTrace; i<=endTrece; i++)
			{
				// k is the position both in ds and in doc.traces, so doc.traces must be ordered
				// like the loaded range.
				k=i-startTrace;
				reader.process(i, null, data);
				sArray = data.getSamples();
				dArray = new float[sArray.length];
				// Kill takes precedence over reverse. Both change sArray in place before the
				// shift, so every shift works on the flagged samples.
				getKillReverseFlag(k,krFlag);
				if ( krFlag[0] == 1 ){  //Kill Trace
					vFlag.add(new Integer(k));
					zeroTrace(sArray);
				} else if ( krFlag[1] == 1 ){  //Reverse Trace
					vFlag.add(new Integer(k));
					reverseTrace(sArray);
				}
				
				switch( moveOut )
				{
				case 0:	//Traces are copied with no moveout
					System.arraycopy(sArray,0,dArray,0,sArray.length);
					doc.getNthTrace(k).moveOutTime = 0.0f;
					// applyElevationCopy starts from the already shifted dArray, so the elevation
					// shift is added on top of the case's own shift.
					if(doc.applyElevation==1) {
						applyElevationCopy(sArray,dArray,k,dt);
					}
					break;
				case 1: //Velocity move out
					moveOut(sArray,dArray,k,dt,index0);
					if(doc.applyElevation==1)
						applyElevationCopy(sArray,dArray,k,dt);
					break;
				case 2: //Static correction moveout
					staticMoveOut(sArray,dArray,k,dt);
					break;
				case 3: 
					pickMoveOut(sArray,dArray,k,dt,index0);
					break;
				}
				// Tracks only the largest positive sample value across the load.
				chechAmplitude(dArray);
				ds.getTraceData(k).setSamples(dArray);				
			}
			ds.setSampleRate(dt);
			//assign offset number to trace header f0 and f1
			int[] offset = doc.getReceiverOffset();
			// Row 0 holds receiver offsets and row 1 holds negated receiver z. When offset is
			// null, both rows stay all zeros.
			hv = new double[2][numTrace];
			if(offset != null) {
				for(i=startTrace;i<=endTrece;i++) {
					k = i - startTrace;
					Trace trace = doc.getNthTrace(k);
					hv[0][k] = offset[k]; hv[1][k] = -trace.recZ;
				}
			}
			ds.getTraceHeaderField(0).setName(" ");
			ds.getTraceHeaderField(0).setFieldData(hv[0]);
			ds.getTraceHeaderField(0).setKeyType(3);
			ds.getTraceHeaderField(1).setName("  ");
			ds.getTraceHeaderField(1).setFieldData(hv[1]);
			ds.getTraceHeaderField(1).setKeyType(3);

			cgMemoryReader mreader=new cgMemoryReader(ds);
			return mreader;
	  } catch (Exception e) {
		  	// On any failure the reader, plot and data source are cleared, so later calls take the
		  	// blank path, and the caller receives null.
		  	reader = null; plot = null; ds = null;
			Debug.printStackTrace(e);
			return null;
	  }
	}


	//for multiple shot or receiver gather use station array
	public cgMemoryReader getMemorySegyData(stationData[] station,int moveOut)
	{
		// The station array's length sets the trace count. Each entry's seqTrace picks the reader
		// trace, and its position i indexes ds and doc.traces.
		if(reader == null) return getMemorySegyData_NoSegy(station.length);
		
		float rx0=0.0f,ry0=0.0f,rz0=0.0f;
		// With shotReceiverOffset 3, moveout uses each station's offset instead, so the common
		// receiver's coordinates are read only in the other modes.
		if(doc.shotReceiverOffset != 3) {
			Receiver[] stationXYZ=doc.getReceivers();
			int k=doc.commonReceiverIndex;
			rx0 = stationXYZ[k].x;
			ry0 = stationXYZ[k].y;
			rz0 = stationXYZ[k].z;
		}
		
		try {
			int i,k,sampleNum,numTrace,index0;
			float dt;
			float[] sArray,dArray;
			int[] krFlag=new int[2];
			double[][] hv;
			
			vFlag = new ArrayList();
			
			sampleNum=reader.getMetaData().getSamplesPerTrace();
			dt=(float)reader.getMetaData().getSampleRate();
			if( plot.view.doc.moveoutTime >= sampleNum*dt)
				plot.view.doc.moveoutTime=0.0f;
			index0= (int) (plot.view.doc.moveoutTime / dt);
			
			numTrace=station.length;
			ds=new cgMemoryDataSource(numTrace,sampleNum, 2);
			
			arrayIndex=0;
			for( i=0; i<numTrace; i++)
			{
				k=station[i].seqTrace;
				reader.process(k, null, data);
				sArray = data.getSamples();
				dArray = new float[sArray.length];
				getKillReverseFlag(i,krFlag);
				if ( krFlag[0] == 1 ) { //Kill Trace
					vFlag.add(new Integer(i));
					zeroTrace(sArray);
				} else if ( krFlag[1] == 1 ) { // Reverse Trace
					vFlag.add(new Integer(i));
					reverseTrace(sArray);
				}
				
				switch( moveOut )
				{
				case 0:	//Traces are copied with no moveout
					System.arraycopy(sArray,0,dArray,0,sArray.length);
					doc.getNthTrace(i).moveOutTime = 0.0f;
					if(doc.applyElevation==1) {
						applyElevationCopy(sArray,dArray,i,dt);
					}
					break;
				case 1: 
					// Mode 3 shifts by the absolute station offset. Otherwise the shift uses the
					// horizontal distance from the station's shot to the common receiver.
					if(doc.shotReceiverOffset==3)
						moveOut_Offset(station[i],sArray,dArray,i,dt,index0);
					else
						moveOut_Receiver(station[i].seqShot,rx0,ry0,rz0,sArray,dArray,i,dt,index0);
					if(doc.applyElevation==1)
						applyElevationCopy(sArray,dArray,i,dt);
					break;
				case 2: //Static correction moveout
					staticMoveOut_Receiver(station[i].seqShot,station[i].seqTrace,sArray,dArray,i,dt);
					break;
				case 3: //Pick move out
					pickMoveOut(sArray,dArray,i,dt,index0);
				}
				ds.getTraceData(i).setSamples(dArray);				
			}
			ds.setSampleRate(dt);
			//assign offset number to trace header f0 and f1
			int[] offset = doc.getReceiverOffset();
			hv = new double[2][numTrace];
			if(offset != null) {
				for(i=0;i<numTrace;i++) {
					Trace trace = doc.getNthTrace(i);
					hv[0][i] = offset[i]; hv[1][i] = -trace.recZ;
				}
			}
			ds.getTraceHeaderField(0).setName(" ");
			ds.getTraceHeaderField(0).setFieldData(hv[0]);
			ds.getTraceHeaderField(0).setKeyType(3);
			ds.getTraceHeaderField(1).setName("  ");
			ds.getTraceHeaderField(1).setFieldData(hv[1]);
			ds.getTraceHeaderField(1).setKeyType(3);
			
			cgMemoryReader mreader=new cgMemoryReader(ds);
			return mreader;
		} catch(Exception e) {
			reader = null; plot = null; ds = null;
			Debug.printStackTrace(e);
			return null;
		}
	}
	
	//For super gather compute start and end index
	public cgMemoryReader getMemorySegyData(cgSegyReader reader,stationData[] station,int moveOut)
	{
		// This reader parameter, not the field, is used for the load. lineupPicker later reads
		// traces through the field.
		if(reader == null) return getMemorySegyData_NoSegy(station.length);
		
		float rx0=0.0f,ry0=0.0f,rz0=0.0f;
		if(doc.shotReceiverOffset != 3) {
			Receiver[] stationXYZ=doc.getReceivers();
			int k=doc.commonReceiverIndex;
			rx0 = stationXYZ[k].x;
			ry0 = stationXYZ[k].y;
			rz0 = stationXYZ[k].z;
		}
		
		try {
			int i,k,sampleNum,numTrace,index0;
			float dt;
			float[] sArray,dArray;
			int[] krFlag=new int[2];
			double[][] hv;
			
			vFlag = new ArrayList();
			
			sampleNum=reader.getMetaData().getSamplesPerTrace();
			dt=(float)reader.getMetaData().getSampleRate();
			if( plot.view.doc.moveoutTime >= sampleNum*dt)
				plot.view.doc.moveoutTime=0.0f;
			index0= (int) (plot.view.doc.moveoutTime / dt);
			
			int startIndex=doc.getStartIndexCROG();
			int endIndex=doc.getEndIndexCROG();
			
			// The trace range comes from the document's indices, and station is indexed by the
			// zero-based position k, so the station array must cover the range in the same order.
			numTrace=endIndex-startIndex+1;
			ds=new cgMemoryDataSource(numTrace,sampleNum, 2);
			
			arrayIndex=0;
			for( i=startIndex; i<=endIndex; i++)
			{
				k=i-startIndex;
				reader.process(i, null, data);
				sArray = data.getSamples();
				dArray = new float[sArray.length];
				getKillReverseFlag(k,krFlag);
				if ( krFlag[0] == 1 ) { //Kill Trace
					vFlag.add(new Integer(k));
					zeroTrace(sArray);
				} else if ( krFlag[1] == 1 ) { // Reverse Trace
					vFlag.add(new Integer(k));
					reverseTrace(sArray);
				}
				
				switch( moveOut )
				{
				case 0:	//Traces are copied with no moveout
					System.arraycopy(sArray,0,dArray,0,sArray.length);
					doc.getNthTrace(k).moveOutTime = 0.0f;
					if(doc.applyElevation==1) {
						applyElevationCopy(sArray,dArray,k,dt);
					}
					break;
				case 1: 
					if(doc.shotReceiverOffset==3) 
						moveOut_Offset(station[k],sArray,dArray,k,dt,index0);
					else
						moveOut_Receiver(station[k].seqShot,rx0,ry0,rz0,sArray,dArray,k,dt,index0);
					if(doc.applyElevation==1)
						applyElevationCopy(sArray,dArray,k,dt);
					break;
				case 2: //Static correction moveout
					staticMoveOut_Receiver(station[k].seqShot,station[k].seqTrace,sArray,dArray,k,dt);		
					break;
				case 3: //Picks move out
					pickMoveOut(sArray,dArray,k,dt,index0);
				}
				ds.getTraceData(k).setSamples(dArray);				
			}
			ds.setSampleRate(dt);
			//assign offset number to trace header f0 and f1
			int[] offset = doc.getReceiverOffset();
			hv = new double[2][numTrace];
			if(offset != null) {
				for(i=0;i<numTrace;i++) {
					Trace trace = doc.getNthTrace(i);
					hv[0][i] = offset[i]; hv[1][i] = -trace.recZ;
				}
			}
			ds.getTraceHeaderField(0).setName(" ");
			ds.getTraceHeaderField(0).setFieldData(hv[0]);
			ds.getTraceHeaderField(0).setKeyType(3);
			ds.getTraceHeaderField(1).setName("  ");
			ds.getTraceHeaderField(1).setFieldData(hv[1]);
			ds.getTraceHeaderField(1).setKeyType(3);
			
			cgMemoryReader mreader=new cgMemoryReader(ds);
			return mreader;
		} catch(Exception e) {
			// Only plot and ds are cleared here; the reader field keeps its value.
			plot = null; ds = null;
			Debug.printStackTrace(e);
			return null;
		}
	}
	
	
	
	
	
	////the following are for reader=null
	
	private cgMemoryReader getMemorySegyData_NoSegy(int numTrace)
	{
		// The placeholder trace set has 400 zero samples at 0.01 s, a 4 s trace.
		int sampleNum=400;
		float dt=0.01f;
		int i;
		double[][] hv;
		
		try {
			ds=new cgMemoryDataSource(numTrace,sampleNum,2);

			// The same zero array is passed to every trace.
			float[] dArray = new float[sampleNum];
			for( i=0; i<numTrace; i++)
				ds.getTraceData(i).setSamples(dArray);				
			ds.setSampleRate(dt);
			
			//assign offset number to trace header f0 and f1
			int[] offset = doc.getReceiverOffset();
			hv = new double[2][numTrace];
			if(offset != null) {
				for(i=0;i<numTrace;i++) {
					Trace trace = doc.getNthTrace(i);
					hv[0][i] = offset[i]; hv[1][i] = -trace.recZ;
				}
			}
			ds.getTraceHeaderField(0).setName(" ");
			ds.getTraceHeaderField(0).setFieldData(hv[0]);
			ds.getTraceHeaderField(0).setKeyType(3);
			ds.getTraceHeaderField(1).setName("  ");
			ds.getTraceHeaderField(1).setFieldData(hv[1]);
			ds.getTraceHeaderField(1).setKeyType(3);
			
			cgMemoryReader mreader=new cgMemoryReader(ds);
			return mreader;
	  } catch (Exception e) {
		  	reader = null; plot = null; ds = null;
		  	e.printStackTrace();
			return null;
	  }
	}
		
	/**
	 * Shifts trace i so that the arrival at shot-to-receiver horizontal distance divided by
	 * moveoutVelocity lands on sample index0. Output sample j takes input sample j+index-index0,
	 * with zeros filling the gap. For example, with 300 m, 3000 m/s and dt 0.001 s, time is 0.1 s
	 * and index is 100; with index0 50, dArray[j]=sArray[j+50], so input sample 100 appears at 50.
	 */
	private void moveOut(float[] sArray,float[] dArray,int i,float dt,int index0)
	{
		float time,d;
		float velocity=plot.view.doc.moveoutVelocity;
		Shot s = doc.getCurrentShot();
		int index;
		
		int size=sArray.length;
		d=(float)Math.sqrt((s.x-doc.traces[i].recX)*(s.x-doc.traces[i].recX)+
						 (s.y-doc.traces[i].recY)*(s.y-doc.traces[i].recY));
		time=d/velocity;
		index=(int)(time/dt);
		// A predicted arrival before the target moves data later, so the first index0-index output
		// samples are zero.
		if (index < index0)
		{
			for(int j=0;j<index0-index;j++) dArray[j]=0.0f;
			for(int j=index0-index;j<size;j++)
				dArray[j]=sArray[j+index-index0];
		}
		else if( index < size )
		{
			for(int j=0;j<size-index+index0;j++)
				dArray[j]=sArray[j+index-index0];
			for(int j=size-index+index0;j<size;j++)
				dArray[j]=0.0f;
		}
		else
			for(int j=0;j<size;j++)
				dArray[j]=0.0f;

		// Records the applied shift: in the example above 0.05-0.1 = -0.05 s. lineupPicker
		// subtracts this value to recover raw times.
		doc.traces[i].moveOutTime = plot.view.doc.moveoutTime - time;
	}
	
	//shifts trace i by its shot and receiver static times
	private void staticMoveOut(float[] sArray,float[] dArray,int i,float dt)
	{
		float time;
		int index,rID,sID,size;
		boolean isok;
  
		int j;
		sID = doc.traces[i].shotID;
		rID = doc.traces[i].recID;
		size=sArray.length;
		time=0.0f;
		isok = false;
		// The shot static comes from a linear scan of shotIDs, and sNum becomes 1 once a match is
		// found.
		for(j=0;j<plot.view.tracePlot.numShots;j++) {
			if ( plot.view.tracePlot.shotIDs[j] == sID ) {
				time = plot.view.tracePlot.shotTime[j];
				isok = true;
				break;
			}
		}
		if(isok) sNum = 1;
		isok = false;
		// The receiver search starts at the cursor, so receivers must appear in receiverIDs in
		// trace order. A receiver before the cursor is not found and adds no time, and rNum counts
		// only the matched traces.
		for(j=arrayIndex;j<plot.view.tracePlot.numReceivers;j++) {
			if ( plot.view.tracePlot.receiverIDs[j] == rID ) {
				time += plot.view.tracePlot.receiverTime[j];
				arrayIndex = j + 1;
				isok = true;
				break;
			} 
		}
		if( isok ) rNum++;

		// Integer conversion truncates toward zero, e.g. 0.0259 s at dt 0.001 s gives 25 samples.
		index=(int)(time/dt);
		// A positive total delays the data: output j takes input j-index. For example, index 20
		// zeroes samples 0..19 and puts input sample 0 at 20. The shift is clamped so at most the
		// whole trace is zeroed.
		if (index > 0)  //moveout left
		{
			if( index > size ) index=size;
			for(j=0;j<index;j++) dArray[j]=0.0f;
			for(j=index;j<size;j++)
				dArray[j]=sArray[j-index];
		}
		else //moveout right
		{
			// A negative index pulls data earlier (output j takes input j-index) and zero-fills
			// the tail, again clamped to the trace length.
			if( size+index < 0 ) index=-size;
			for(j=0;j<size+index;j++)
				dArray[j]=sArray[j-index];
			for(j=size+index;j<size;j++)
				dArray[j]=0.0f;
		}
		doc.traces[i].moveOutTime = time;
	}	
		
	private void pickMoveOut(float[] sArray,float[] dArray,int i,float dt,int index0)
	{
		float time = 0.0f;
		Trace t = doc.traces[i];
		
		time = t.time;  // using the trace's single pick
		// A pick time of zero or less means there is nothing to align to, so the trace is copied
		// unshifted.
		if(time <= 0.0f) {
			System.arraycopy(sArray,0,dArray,0,sArray.length);
			doc.traces[i].moveOutTime = 0.0f;
			return;
		}
		// Uses the same alignment as the velocity moveout, but places the trace's own pick time on
		// sample index0.
		int index=(int)(time/dt);
		
		int j,size;
		size = sArray.length;
		if ( index < index0 ) 
		{	// start sample is moved to left
			for(j=0;j<index0-index;j++) dArray[j]=0.0f;
			for(j=index0-index;j<size;j++)
				dArray[j]=sArray[j+index-index0];
		}
		else if ( index < size ) 
		{	// start sample is moved to right
			for(j=0;j<size-index+index0;j++)
				dArray[j]=sArray[j+index-index0];
			for(j=size-index+index0;j<size;j++)
				dArray[j]=0.0f;
		}
		else 
		{	// time of the moveoutTime is too far right
			for(j=0;j<size;j++)
				dArray[j]=0.0f;
		}	
		
		doc.traces[i].moveOutTime = plot.view.doc.moveoutTime - time;
	}
	
    /**
     * Uses the horizontal distance from the given shot to the fixed reference point (x0, y0); z0
     * and the shot's z are not used in the time. The shift then follows the same pattern as
     * moveOut.
     */
    private void moveOut_Receiver(int seqShot,float x0,float y0,float z0,float[] sArray,float[] dArray,int i,float dt,int index0)
	{
		float time,d;
		float velocity=plot.view.doc.moveoutVelocity;
		Shot shot=doc.getNthShot(seqShot);
		float x=shot.x, y=shot.y, z=shot.z;
		int index;		
		int size=sArray.length;
		
		d=(float)Math.sqrt((x-x0)*(x-x0)+(y-y0)*(y-y0));
		time=d/velocity;
		index=(int)(time/dt);
		if (index < index0)
		{
			for(int j=0;j<index0-index;j++) dArray[j]=0.0f;
			for(int j=index0-index;j<size;j++)
				dArray[j]=sArray[j+index-index0];
		}
		else if( index < size )
		{
			for(int j=0;j<size-index+index0;j++)
				dArray[j]=sArray[j+index-index0];
			for(int j=size-index+index0;j<size;j++)
				dArray[j]=0.0f;
		}
		else
			for(int j=0;j<size;j++)
				dArray[j]=0.0f;

		doc.traces[i].moveOutTime = plot.view.doc.moveoutTime - time;
	}
			
   	//for movoout offset array 
    private void moveOut_Offset(stationData station,float[] sArray,float[] dArray,int i,float dt,int index0)
	{
		float time,d;
		float velocity=plot.view.doc.moveoutVelocity;
		
		int index;		
		// Only the magnitude of the offset matters, so stations at equal offsets on either side
		// get the same shift.
		d=Math.abs(station.offset);
		time=d/velocity;
		index=(int)(time/dt);
		int size=sArray.length;
		if (index < index0)
		{
			for(int j=0;j<index0-index;j++) dArray[j]=0.0f;
			for(int j=index0-index;j<size;j++)
				dArray[j]=sArray[j+index-index0];
		}
		else if( index < size )
		{
			for(int j=0;j<size-index+index0;j++)
				dArray[j]=sArray[j+index-index0];
			for(int j=size-index+index0;j<size;j++)
				dArray[j]=0.0f;
		}
		else
			for(int j=0;j<size;j++)
				dArray[j]=0.0f;

		doc.traces[i].moveOutTime = plot.view.doc.moveoutTime - time;
	}

    /**
     * Adds the shot static and the receiver static as staticMoveOut does, but takes the shot from
     * seqShot, and neither rNum nor sNum is updated. The seqTrace argument is not used in the
     * body.
     */
    private void staticMoveOut_Receiver(int seqShot,int seqTrace,float[] sArray,float[] dArray,int i,float dt)
	{
		float time;
		
		int index,rID,sID;
		int j,size;
  
		size=sArray.length;
		time = 0.0f;
		
		Shot shot=doc.getNthShot(seqShot);
		sID = shot.shotID;
		for(j=0;j<plot.view.tracePlot.numShots;j++) {
			if ( plot.view.tracePlot.shotIDs[j] == sID ) {
				time = plot.view.tracePlot.shotTime[j];
				break;
			}
		}
		
		Trace trace=doc.getNthTrace(i);
		rID = trace.recID;
		for(j=arrayIndex;j<plot.view.tracePlot.numReceivers;j++) {
			if ( plot.view.tracePlot.receiverIDs[j] == rID ) {
				time += plot.view.tracePlot.receiverTime[j];
				arrayIndex = j + 1;
				break;
			} 
		}

		index=(int)(time/dt);
		if (index > 0)  //moveout left
		{
			if( index > size ) index=size;
			for(j=0;j<index;j++) dArray[j]=0.0f;
			for(j=index;j<size;j++)
				dArray[j]=sArray[j-index];
		}
		else //moveout right
		{
			if( size+index < 0 ) index=-size;
			for(j=0;j<size+index;j++)
				dArray[j]=sArray[j-index];
			for(j=size+index;j<size;j++)
				dArray[j]=0.0f;
		}

		doc.traces[i].moveOutTime = time;
	}
	
	private void getKillReverseFlag(int itrace,int[] flag) 
	{
		// Looks up the pair by shot and receiver ID. In the returned array, element 2 is the kill
		// flag and element 3 is the reverse flag. With no entry, both flags are cleared.
		Trace t = doc.traces[itrace];
		int shotID=t.shotID;
		int reciverID=t.recID;
		int[] p = doc.getKillReverseTrace(shotID,reciverID);
		if ( p != null ) {
			flag[0]=p[2]; flag[1]=p[3];
		} else {
			flag[0]=0; flag[1]=0;
		}
	}
	// Kill the input 
	private void zeroTrace(float[] data)
	{
		for ( int i = 0; i < data.length; i++ ) data[i] = 0.0f;
	}

	//Reverse the Polarity 
	private void reverseTrace(float[] data)
	{
		for (int i = 0; i < data.length; i++) 
			data[i] = - data[i];
	}

	private void chechAmplitude(float[] data) 
	{
		for ( int i = 0; i < data.length; i++ ) {
			// Starting at 0 with no absolute value, a trace with only negative samples leaves
			// maxAmplitude unchanged.
			if ( maxAmplitude < data[i] ) 
				maxAmplitude = data[i];
		}
	}	

	/**
	 * Re-aligns traces itrace1..itrace2 inclusive to their pick marks. pickMark is indexed by the
	 * same trace positions.
	 */
	public void lineupPicker(int itrace1,int itrace2,PickMark[] pickMark)
	{
		float time,dt;
		
		dt=(float)reader.getMetaData().getSampleRate();
		int index0= (int) (plot.view.doc.moveoutTime / dt);
			
		for(int i=itrace1;i<=itrace2;i++)
		{
			time=pickMark[i].time;
			lineupPicker(i,time,dt,index0);
		}
	}
	
	public void lineupPicker(int i,float time)
	{
		float dt;
		dt=(float)reader.getMetaData().getSampleRate();
		int index0= (int) (plot.view.doc.moveoutTime / dt);
		
		lineupPicker(i,time,dt,index0);
	}
	
	/**
	 * Converts the displayed pick time back to raw trace time by removing the current shift,
	 * re-reads the raw trace, and shifts that time onto sample index0. For example, with
	 * moveoutTime 0.05 s and moveOutTime -0.05 s, a pick shown at 0.06 s is raw 0.11 s, index 110,
	 * so dArray[j]=sArray[j+60]. Kill and reverse flags are not reapplied to the re-read trace.
	 */
	private void lineupPicker(int i,float time,float dt,int index0)
	{
		time-=doc.traces[i].moveOutTime;
		int index=(int)(time/dt);
		
		reader.process(doc.traces[i].seqNum, null, data);
		float[] sArray=data.getSamples();
		
		int size=sArray.length;
		float[] dArray=new float[size];
		
		if ( index < index0 ) //start sample is moved to left
		{
			for(int j=0;j<index0-index;j++) dArray[j]=0.0f;
			for(int j=index0-index;j<size;j++)
				dArray[j]=sArray[j+index-index0];
		}
		else if ( index < size ) //start sample is moved to right
		{			
			for(int j=0;j<size-index+index0;j++)
				dArray[j]=sArray[j+index-index0];
			for(int j=size-index+index0;j<size;j++)
					dArray[j]=0.0f;
		}
		else //time of the moveoutTime is too far right
		{
			for(int j=0;j<size;j++)
				dArray[j]=0.0f;
		}
		
		// This replaces position i in the data source built by the last load.
		ds.getTraceData(i).setSamples(dArray);
		// The new shift, -0.06 s in the example, is stored so the next adjustment can undo it.
		doc.traces[i].moveOutTime = plot.view.doc.moveoutTime - time;
	}
	
	// Apply elevation correction to trace i
    private void applyElevationCopy(float[] sArray,float[] dArray,int i,float dt)
    {
    	int size=sArray.length;
    	// Copies the current output back into sArray, so the elevation shift works on the moved
    	// trace and not on the raw input.
    	for (int j=0; j<size; j++) sArray[j] = dArray[j];
    	
    	applyElevation(sArray,dArray,i,dt);
    }
    private void applyElevation(float[] sArray,float[] dArray,int i,float dt)
	{
		int j,size;
		int index;
		float time;
		size = sArray.length;
		float elevation=doc.elevation;
		float velocity=doc.repVelocity;
		Trace trace=doc.getNthTrace(i);
		Shot shot=doc.getShot(trace.shotID);

		// Time from the receiver z plus the shot z and depth, less twice the reference elevation,
		// divided by repVelocity. For example, (10+100+5-2*50)/1000 = 0.015 s, or 15 samples at dt
		// 0.001 s, which delays the trace.
		time=(trace.recZ+shot.z+shot.depth-2*elevation)/velocity;	    
		index=(int)(time/dt);
		if ( index > 0 )  //moveout left
		{
			if( index > size ) index=size;
			for(j=0;j<index;j++) dArray[j]=0.0f;
			for(j=index;j<size;j++)
				dArray[j]=sArray[j-index];
		}
		else //moveout right
		{
			if( size+index < 0 ) index=-size;
			for(j=0;j<size+index;j++)
				dArray[j]=sArray[j-index];
			for(j=size+index;j<size;j++)
				dArray[j]=0.0f;
		}
		
		// Adds to the existing shift rather than replacing it, so moveOutTime holds the sum of the
		// moveout and elevation shifts.
		trace.moveOutTime += time;
	}
    
}
