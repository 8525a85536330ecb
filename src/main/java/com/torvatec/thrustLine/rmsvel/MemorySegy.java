/*
 * Loads seismic traces into in-memory data sources and returns memory readers over them. The
 * traces come from the SEG-Y reader, or from the semblance or gather data that a document holds.
 * The four data source fields are created on first use and then reused, so their size is fixed by
 * the first call. The horizontal loaders reduce a time window to one value per trace line and
 * shot, and the vertical loaders collect one trace position across shots. When the window is
 * nonzero, both divide their results by a smoothed average profile built on getPowerSmoothData's
 * running-sum moving average. Most loaders clear the reader and their data source on an exception
 * and return null.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

import javax.swing.JOptionPane;

/*
 * Class manages memory segy data and some processes on them.
 */
public class MemorySegy {
	/**
	 * Source for every loader except the semblance and gather ones; once dispose or a failure sets
	 * it to null, those loaders fail inside their try blocks and return null.
	 */
	private cgSegyReader reader =null;
	public  cgMemoryDataSource  ds_xt;    // seismic data in xt domain.
	public  cgMemoryDataSource  ds_vx;    // seismic data in vx domain.
	/**
	 * Shared by both vertical loaders, so whichever runs first fixes its trace count and sample
	 * count.
	 */
	public  cgMemoryDataSource  ds_vt;
	public  cgMemoryDataSource  ds_gather;

	/**
	 * Single reusable trace buffer filled by every process call; each loader reads getSamples
	 * before the next process call.
	 */
	private  cgTraceData   data;
	/**
	 * When these differ, they overwrite the last two samples of the first trace loaded by
	 * getMemorySegyData.
	 */
	private  float min=0, max = 0;
	public   float[][]   vtTraces = null;
	/**
	 * Indexed [trace line][shot]; each row is the same array as the matching tempSrc row.
	 */
	public   float[][]   vxTraces = null;
	public   float[][]   tempSrc = null;
	public   float  	 vtMin;    	
	public   float  	 vtMax;
	public   float  	 vxMin;    	
	public   float  	 vxMax;  
	private  float [] 	gatherData = null;  
	
public MemorySegy( cgSegyReader theDataReader, float min, float max) {
	super();
	reader = theDataReader;
	this.min = min;
	this.max = max;
	data = new cgTraceData();
}

/**
 * Drops the reader, the xt/vx/vt sources and two trace arrays; ds_gather, tempSrc and gatherData
 * keep their references.
 */
public void dispose() {

	reader = null;
	ds_xt = null;
	ds_vx = null;
	ds_vt = null;
	data = null;
	vtTraces = null;
	vxTraces = null;
}

public cgMemoryReader getMemorySegyData( int startTrace, int endTrece ) {
	try {

		// The range is inclusive: startTrace 10 and endTrece 19 give 10 traces, stored in slots 0
		// to 9.
		int numTrace = endTrece - startTrace + 1;
		if ( ds_xt == null ) {
			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			float dt = (float) reader.getMetaData().getSampleRate();
			ds_xt = new cgMemoryDataSource( numTrace, sampleNum, 0 );
			ds_xt.setSampleRate( dt );
		}
		for ( int i = startTrace; i <= endTrece; i++ ) {
			reader.process( i, null, data );
			float src[] = data.getSamples();
			float dst[] = new float[src.length];
			// Each stored trace gets its own new array, so stored traces share no array with each
			// other.
			System.arraycopy( src, 0, dst, 0, src.length );
			if( i == startTrace && min != max ) {
				dst[dst.length-2] = min;
				dst[dst.length-1] = max;
			}
			int k = i - startTrace;
			ds_xt.getTraceData( k ).setSamples( dst );
		}

		cgMemoryReader mreader = new cgMemoryReader( ds_xt );
		return mreader;
	}
	catch ( Exception e ) {
		reader = null;
		ds_xt = null;
		Debug.printStackTrace( e );
		return null;
	}
}
/**
 *  Returns memory segy data in the horizontal direction (v vs. trace lines). 
 */
public cgMemoryReader getMemorySegyDataHorizontal(rmsvelDoc doc, float time, int nTrace, int nShot, float w, int maximum) {
	
	try {
		int sampleNum = reader.getMetaData().getSamplesPerTrace();
		float dt = (float)reader.getMetaData().getSampleRate();
		// w is in milliseconds and dt in seconds, so with w 40 and dt 0.004 the half-window h is
		// 40/4/2 = 5 samples, and the window is tIndex-5 to tIndex+5.
		int h = (int)(w/(dt*1000)/2);
		int tIndex = (int)(time/dt);
		int tIndex1 = tIndex-h;
		int tIndex2 = tIndex+h;
		
		if(tIndex1<0) tIndex1 = 0;
		if(tIndex2>=sampleNum) tIndex2 = sampleNum-1;
		// After clamping at the trace ends, mm can be smaller than 2h+1, and the mean below
		// divides by this clamped count.
		int mm = tIndex2 - tIndex1 + 1;
		
		// The axes are swapped here: ds_vx holds nTrace traces with nShot samples each, one sample
		// per shot.
		sampleNum = nShot;
		if(ds_vx == null ) {
			ds_vx = new cgMemoryDataSource( nTrace, sampleNum, 0 );
			ds_vx.setSampleRate( dt );
		}
		cgRangeInt sampleRange = new cgRangeInt(tIndex1, tIndex2);			
		if(vxTraces==null)	vxTraces = new float[nTrace][nShot];
		if(tempSrc == null) tempSrc = new float[nTrace][nShot];
		for(int is=0;is<nShot;is++) {  // read each shot from trace is*nTrace to (is+1)*nTrace
			if(doc != null && doc.listener != null ) {
				doc.listener.statusUpdate((is+1)/(float)nShot);
			}
			for ( int i = 0; i < nTrace; i++ ) {
				// Input is shot-major, so with nTrace 100, shot 2 trace 5 is read from trace 205.
				int k = i + is*nTrace;
				reader.process( k, sampleRange, data );
				float temp[] = data.getSamples();
				if(w == 0){
					// With w 0, h is 0, so the range holds only tIndex and its absolute amplitude
					// is kept.
					tempSrc[i][is] = Math.abs(temp[0]);
				}else {
					// mean power within the time window
					float m = 0.0f;
					for(int j=0;j<mm;j++) {
						m += temp[j]*temp[j];
					}
					tempSrc[i][is] = m/mm;
				}
			}// end i
		}   // end is
		
		for ( int i = 0; i < nTrace; i++ ) {
			float dst[] = tempSrc[i];
			vxTraces[i] = dst;                    
			ds_vx.getTraceData( i ).setSamples( dst );
		}
		// Normalization runs on vxTraces in place, after the rows have been handed to ds_vx.
		if(w>0) processDataH(vxTraces);		
		cgMemoryReader mreader = new cgMemoryReader( ds_vx );

		if(doc != null && doc.listener != null ) {
			doc.listener.statusUpdate(0);
		}
		return mreader;
	}
	catch ( Exception e ) {
		reader = null;
		ds_vx = null;
		Debug.printStackTrace( e );
		return null;
	}

}
/**
 *  Returns memory segy data in the horizontal direction (v vs. trace lines). 
 */
public cgMemoryReader getMemorySegyDataHorizontal(rmsvelDoc doc, Line line, int nTrace, int nShot, float w, int maximum) {

	int index1,index2;
	// View point x holds a 1-based trace number, so subtracting 1 gives the array index.
	int ix1 = (int)line.getViewPoint(0).x-1;                      // ix1 is trace index of the first point
	int ix2 = (int)line.getViewPoint(line.getViewPointCount()-1).x-1; // ix2 is trace index of the last point
	float time1 = line.getViewPoint(0).y;              // time1 is time at trace ix1
	float time2 = line.getViewPoint(line.getViewPointCount()-1).y;  // time2 is time at trace ix2
	float time = 0;
	try {
		int sampleNum0 = reader.getMetaData().getSamplesPerTrace();
		float dt = (float)reader.getMetaData().getSampleRate();
		
		int h = (int)(w/(dt*1000)/2);               //   (dt*1000) -> from s to ms
		int sampleNum = nShot;
		if(ds_vx == null ) {
			ds_vx = new cgMemoryDataSource( nTrace, sampleNum, 0 );
			ds_vx.setSampleRate( dt );
		}
		cgRangeInt sampleRange = new cgRangeInt();		
		if(vxTraces==null)	vxTraces = new float[nTrace][nShot];
		if(tempSrc == null) tempSrc = new float[nTrace][nShot];
		for(int is=0;is<nShot;is++) {  // read each shot from trace is*nTrace to (is+1)*nTrace
			if(doc != null && doc.listener != null ) {
				doc.listener.statusUpdate((is+1)/(float)nShot);
			}
			for ( int i = 0; i < nTrace; i++ ) {
				// Between ix1 and ix2 a line with one point per trace is indexed from ix1; other
				// lines are interpolated between their points. Outside that span the end times are held.
				if(ix1<=i&&i<=ix2) {
					int nPts = line.getViewPointCount();
					if(nPts == ix2-ix1+1) {
						time = line.getViewPoint(i-ix1).y;
					}else {
						time = time2;
						// Falls back to time2 if no segment reaches trace i.
						for(int j=1;j<nPts;j++) {
							float xa = line.getViewPoint(j-1).x-1;
							float xb = line.getViewPoint(j).x-1;
							if(i <= xb) {
								float ya = line.getViewPoint(j-1).y;
								float yb = line.getViewPoint(j).y;
								// Example: points at x 11, t 1.0 and x 21, t 2.0 give xa 10, xb
								// 20, and trace 15 gets 1.0 + 1.0*5/10 = 1.5; equal x values take
								// yb to avoid dividing by zero.
								time = (xb > xa) ? ya + (yb-ya)*(i-xa)/(xb-xa) : yb;
								break;
							}
						}
					}
				}else if(i < ix1) {
					time = time1;
				}else if(i > ix2) {
					time = time2;
				}

				// Unlike the fixed-time overload, the window is recomputed for each trace, and one
				// cgRangeInt is reset and reused.
				int tIndex = (int)(time/dt);
				int tIndex1 = tIndex-h;
				int tIndex2 = tIndex+h;

				if(tIndex1<0) tIndex1 = 0;
				if(tIndex2>=sampleNum0) tIndex2 = sampleNum0-1;
				int mm = tIndex2 - tIndex1 + 1;
				
				sampleRange.setRange(tIndex1, tIndex2);
				
				int k = i + is*nTrace;
				reader.process( k, sampleRange, data );
				float temp[] = data.getSamples();
				if(w == 0){
					tempSrc[i][is] = Math.abs(temp[0]);
				}else {

					float m = 0.0f;
					for(int j=0;j<mm;j++) {
						m += temp[j]*temp[j];
					}
					tempSrc[i][is] = m/mm;
				}
			}// end i
		}   // end is
		
		for ( int i = 0; i < nTrace; i++ ) {
			float dst[] = tempSrc[i];
			vxTraces[i] = dst;                    
			ds_vx.getTraceData( i ).setSamples( dst );
		}
		if(w>0) processDataH(vxTraces);		
		cgMemoryReader mreader = new cgMemoryReader( ds_vx );

		if(doc != null && doc.listener != null ) {
			doc.listener.statusUpdate(0);
		}
		return mreader;
	}
	catch ( Exception e ) {
		reader = null;
		ds_vx = null;
		Debug.printStackTrace( e );
		return null;
	}

}

/**
 *  Returns memory segy data in the vertical direction (v vs. shot lines). 
 */
public cgMemoryReader getMemorySegyDataVertical(int itrace, int nTrace, int nShot, float w, int maximum) {

	try {
		float dt = (float)reader.getMetaData().getSampleRate();
		int h = (int)(w/(dt*1000)/2);
		// itrace arrives 1-based; with it at index 4 and nTrace 100, shot 3 is read from trace
		// 304.
		itrace--;

		int numTrace = nShot;
		if ( ds_vt == null ) {
			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			ds_vt = new cgMemoryDataSource( numTrace, sampleNum, 0 );
			ds_vt.setSampleRate( dt );
		}
		if(vtTraces==null) vtTraces = new float[numTrace][];
		float src[] = null;
		float[] dst = null;
		for ( int i = 0; i < numTrace; i++ ) {
			int k = itrace + i*nTrace;
			reader.process( k, null, data );
			src = data.getSamples();
			if(w == 0){
				dst = new float[src.length];
				for(int j=0;j<src.length;j++) dst[j] = Math.abs(src[j]);
			}else {
				// Flag 1 overwrites src in place with running sums of squares, so the buffer held
				// by data is changed.
				dst = getPowerSmoothData(src, h, 1);
			}
			vtTraces[i] = dst;                    
			ds_vt.getTraceData( i ).setSamples( dst );
		}   // end i
		// Divides every shot by the smoothed mean power profile over shots, as processDataV
		// describes.
		if(w>0) processDataV(vtTraces, h);		
		cgMemoryReader mreader = new cgMemoryReader( ds_vt );
		return mreader;
	}
	catch ( Exception e ) {
		reader = null;
		ds_vt = null;
		Debug.printStackTrace( e );
		return null;
	}
}

//averaging amplitude 
private float[] getPowerSmoothData( float[] src, int h, int flag ) {
	
	// Flag 1 squares and prefix-sums src; flag 2 scales h by 5, caps it at np/2-1 and prefix-sums
	// unsquared values. Both then take centred means (S[i+h]-S[i-h-1])/(2h+1). Example, flag 1,
	// src [1,2,3,4,5], h 1: sums [1,5,14,30,55], giving dst [1, 14/3, 29/3, 50/3, 50/3]. Flag 1
	// needs 2h < np.
	int np = src.length;
	float[] dst = new float[np];
	if(flag == 1) {
		src[0] *= src[0];
		for(int i=1;i<np;i++) {
			src[i] =  src[i-1] + src[i]*src[i];
		}
	}else {
		h *= 5;
		if(h>(np/2-1)) h = np/2-1;
		for(int i=1;i<np;i++) {
			src[i] =  src[i-1] + src[i];
		}
	}
	//src Array now stores the sums from 0 to each index
	for (int i = 0; i <= h; i++ ) {
		// Near the start the window shrinks to 2i+1 samples, staying centred on i.
		dst[i] = src[i*2]/(i*2+1) ;
	}
	
	int hh = 2*h+1;
	// middle section
	if(flag == 1){
		for(int i=h+1;i<np-h;i++){
			dst[i] = (src[i+h]-src[i-h-1])/(hh) ;
		}
		// bottom section
		for(int i=np-h;i<np;i++){
			// Flag 1 repeats the last full-window value to the end.
			dst[i] = dst[np-h-1] ;
		}
	}else {
		for(int i=h+1;i<np-h;i++){
			dst[i] = (src[i+h]-src[i-h-1])/(hh) ;
		}
		// bottom section
		for(int i=np-h;i<np;i++){
			hh = np-1-i;
			// Flag 2 instead shrinks the centred window to reach the last sample.
			dst[i] = (src[np-1]-src[i-hh-1])/(2*hh+1) ;
		}
	}

	return dst;
}

private  void processDataV(float[][] traces, int h) {

	int ns = traces.length;				// ns: number of shot
	// Rows are shots and columns are time samples; traces[0] must exist.
	int np = traces[0].length;			// np: number of sample
	float R[] = new float[np];
	float max = 0;
	for( int i = 0; i < np; i++) {
		for(int j=0;j<ns;j++) R[i] += traces[j][i];
		R[i] /= ns;
		if(max < R[i]) max = R[i];
	}
	// Floors the profile at 2% of its peak, so a peak of 50 means no value below 1, which limits
	// how far weak samples are boosted.
	max *= 0.02f;
	for(int i=0; i<np; i++ ) if(R[i] < max) R[i] = max;
	
	// Flag 2 makes the smoothing half-window 5h, capped at np/2-1.
	R = getPowerSmoothData(R, h, 2);

	for( int i = 0; i < np; i++) {
		for(int j=0;j<ns;j++) {
			if(R[i] != 0) traces[j][i] /= R[i];
		}
	}	
}
private  void processDataH(float[][] traces) {   // processed by shot ( trace lines)
	int np = traces.length;			// np: number of the horizontal trace lines
	// Rows are trace lines and columns are shots, the reverse of processDataV.
	int ns = traces[0].length;			// ns: number of sample ( shots)
	float R[] = new float[np];
	float max = 0;
	for( int i = 0; i < np; i++) {
		for(int j=0;j<ns;j++) R[i] += traces[i][j];
		R[i] /= ns;
		if(max < R[i]) max = R[i];
	}
	max *= 0.02f;
	for(int i=0; i<np; i++ ) if(R[i] < max) R[i] = max;
	
	// Half-window np/200, scaled by 5 inside: 1000 trace lines give a window of 2*25+1 = 51; fewer
	// than 200 lines give no smoothing.
	R = getPowerSmoothData(R, np/200, 2);
	for( int i = 0; i < np; i++) {
		for(int j=0;j<ns;j++) {
			if(R[i] != 0) traces[i][j] /= R[i];
		}
	}	
}

 /**
  * Rescales each row so its minimum is 0 and its maximum is 100; a constant row becomes all zeros
  * because r stays 1.
  */
 public  void processData2(float[][] traces) {   // normalized per trace line


	int np = traces.length;			// np: number of the horizontal trace lines
	int ns = traces[0].length;			// ns: number of sample ( shots)
	for( int i = 0; i < np; i++) {
		float min = traces[i][0];
		float max = traces[i][0];
		for(int j=0;j<ns;j++) {
			if(min > traces[i][j]) min = traces[i][j];
			if(max < traces[i][j]) max = traces[i][j];
		}
		float r = 1;
		if(max-min>0) r= 100/(max-min);
		for(int j=0;j<ns;j++) {
			traces[i][j] = (traces[i][j]-min)*r;   // normalize between 0 to 100
		}
	}	
	
}

/**
 * Same 0 to 100 scaling as processData2, applied down each shot column across all trace lines.
 */
public  void processData3(float[][] traces) {   // normalized per shot


	int np = traces.length;			// np: number of the horizontal trace lines
	int ns = traces[0].length;			// ns: number of sample ( shots)
	for( int j = 0; j < ns; j++) {
		float min = traces[0][j];
		float max = traces[0][j];
		for(int i=0;i<np;i++) {
			if(min > traces[i][j]) min = traces[i][j];
			if(max < traces[i][j]) max = traces[i][j];
		}
		float r = 1;
		if(max-min>0) r= 100/(max-min);
		for(int i=0;i<np;i++) {
			traces[i][j] = (traces[i][j]-min)*r;   // normalize between 0 to 100
		}
	}	
}
/**
 * One minimum and maximum over the whole array, so relative levels between rows and columns are
 * kept.
 */
public  void processData4(float[][] traces) {   // normalized over the whole data


	int np = traces.length;			// np: number of the horizontal trace lines
	int ns = traces[0].length;			// ns: number of sample ( shots)
	// from whole
	float min = traces[0][0];
	float max = traces[0][0];
	for( int j = 0; j < ns; j++) {
		for(int i=0;i<np;i++) {
			if(min > traces[i][j]) min = traces[i][j];
			if(max < traces[i][j]) max = traces[i][j];
		}
	}	
	float r = 1;
	if(max-min>0) r= 100/(max-min);

	for( int j = 0; j < ns; j++) {
		for(int i=0;i<np;i++) {
			traces[i][j] = (traces[i][j]-min)*r;   // normalize between 0 to 100
		}
	}	
}

/**
 *  Returns memory segy data in the vertical direction (v vs. shot lines). 
 */
public cgMemoryReader getMemorySegyDataVertical(rmsvelDoc doc, int itrace, int nTrace, int nShot, float w, int maximum) {

	// Needs semblance header and data already on the document, otherwise null is returned before
	// any progress message.
	if(doc.semblanceInfo==null || doc.semblanceSegyData==null) {
		return null;
	}
	if(doc.listener != null) {
		doc.listener.statusUpdate(0,(" Wait, Loading Semblance Data..."));
	}
	try {
		int numTrace = nShot;
		int sampleNum = doc.semblanceInfo.nSamples;
		if(numTrace == 0 || sampleNum == 0){
			Debug.printMessage("There is unexpected value zero in semblance header.");
			return null;
		}
		float dt = doc.semblanceInfo.dt;

		// ds_vt is sized from the semblance header only if neither vertical loader has created it.
		if ( ds_vt == null ) {
			ds_vt = new cgMemoryDataSource( numTrace, sampleNum, 0 );
			ds_vt.setSampleRate( dt );
		}
		int h = (int)(w/(dt*1000)/2);
		itrace--;
		if(vtTraces == null) vtTraces = new float[numTrace][];
		float src[] = null;
		float[] dst = null;
        for ( int i = 0; i < numTrace; i++ ) {
    		// Semblance files are trace-major: with itrace index 4 and nShot 30, shot 2 is trace
    		// 122; without a semblance file the shot-major order of the other overload is used.
    		int k = (itrace)*nShot + i;
    		if(!doc.hasSemblanceFile) k = itrace + i*nTrace;
    		doc.semblanceSegyData.process( k, null, data );      
    		src = data.getSamples();
            if(w == 0){
            	dst = new float[src.length];
            	for(int j=0;j<src.length;j++) dst[j] = Math.abs(src[j]);
            }else {
            	
            	dst = getPowerSmoothData(src, h, 1);
            }
            vtTraces[i] = dst;                    
            ds_vt.getTraceData( i ).setSamples( dst );
        }   // end for()
        if(w>0) processDataV(vtTraces, h); 
        cgMemoryReader mreader = new cgMemoryReader( ds_vt );
		return mreader;
	}
	catch ( Exception e ) {
		reader = null;
		ds_vt = null;
		Debug.printStackTrace( e );
		return null;
	}
}

/**
 *  Returns the gather data held in memory.
 */
public cgMemoryReader getMemorySegyData_gather(rmsvelDoc doc) {

	if(doc.gatherInfo==null || doc.gatherSegyData==null) {
		return null;
	}
	if(doc.listener != null) {
		doc.listener.statusUpdate(0,(" Wait, Loading Gather Data..."));
	}
	try {
		// One trace per nv entry, each looked up through doc.getSegyGatherIndex.
		int numTrace = doc.gatherInfo.nv;
		int sampleNum = doc.gatherInfo.nSamples;
		if(numTrace == 0 || sampleNum == 0){
			Debug.printMessage("There is unexpected value zero in gather header.");
			return null;
		}
		if(ds_gather==null) {
			float dt = doc.gatherInfo.dt;
			ds_gather = new cgMemoryDataSource( numTrace, sampleNum, 0);
			ds_gather.setSampleRate(dt);
			// Flat row-major copy: trace i fills offsets i*sampleNum onward, so with 500 samples
			// trace 3 fills 1500 to 1999; it is allocated together with ds_gather.
			gatherData = new float[numTrace*sampleNum];
		}
		float[] dst = null;
        for ( int i = 0; i < numTrace; i++ ) {
        	if(doc.listener != null) {
        		doc.listener.statusUpdate((1+i)/(float)numTrace);
        	}
    		doc.gatherSegyData.process( doc.getSegyGatherIndex(i), null, data );      
    		float src[] = data.getSamples();
            dst = new float[sampleNum];
            // Only the first sampleNum samples are copied, so each source trace must hold at least
            // that many.
            System.arraycopy(src, 0, dst, 0, sampleNum);
            System.arraycopy(src, 0, gatherData, i*sampleNum, sampleNum);
            ds_gather.getTraceData( i ).setSamples( dst );
        }   // end for()
        cgMemoryReader mreader = new cgMemoryReader( ds_gather );
        if(doc.listener != null) {
    		doc.listener.statusUpdate(0,(" "));
    	}
		return mreader;
	}
	catch ( Exception e ) {
		// Unlike the other loaders, a failure shows a dialog and leaves the reader and ds_gather
		// set.
		JOptionPane.showMessageDialog(javax.swing.JOptionPane.getRootFrame(), "Error: check details in runtime.log");
		Debug.printStackTrace( e );
		return null;
	}
}
/**
 * Returns the field itself, which is null until the first gather load.
 */
public float[] getGatherArray(){
	return gatherData;
}
/**
 * The parameter data hides the trace buffer field of the same name.
 */
public cgMemoryReader getOverlayData( float[][] data) {
	try {

		// Requires an earlier getMemorySegyData call; without it ds_xt is null and the method
		// returns null from the catch block.
		int numTrace = ds_xt.getNumberOfTraces();    // ds_xt has been assigned data in getMemorySegyData()
		int sampleNum = reader.getMetaData().getSamplesPerTrace();
		float dt = (float) reader.getMetaData().getSampleRate();
		cgMemoryDataSource overlay = new cgMemoryDataSource( numTrace, sampleNum, 0 );
		overlay.setSampleRate( dt );
		// Only data.length traces get samples; any further traces in the overlay keep their
		// initial contents.
		for ( int i =0; i < data.length; i++ ) {
			float dst[]= new float[data[i].length];
			System.arraycopy( data[i], 0, dst, 0, data[i].length );
			overlay.getTraceData( i ).setSamples( dst );
		}

		cgMemoryReader mreader = new cgMemoryReader( overlay );
		return mreader;
	}
	catch ( Exception e ) {
		Debug.printStackTrace( e );
		return null;
	}

 
}
}
