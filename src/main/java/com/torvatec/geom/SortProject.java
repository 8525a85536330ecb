package com.torvatec.geom;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * sort all shots and traces for project.
 * shots and receivers are sorted along a fitted line,
 * the traces of each shot are sorted along the same line
 */
class SortProject {
	private float x0;				// the projection parameters
	private float y0;
	private float sin;
	private float cos;
	private RandomAccessFile segyFile;		// SEGY data file
	private RandomAccessFile traceFile;		// trace header file
	private RandomAccessFile stationFile;	// trace station file
	private ArrayList<Shot> shotsV;			// the shot data
	private ArrayList<Receiver> receiverV;	// the receiver data
	private HashMap<Integer, Integer> receiverTable;
	private StatusListener statusListener;	// The status listener

	/**
	 * Each buffer holds one shot: nSamples bytes per trace in segyBuffer, 28 bytes per header
	 * record and 12 bytes per station record, so all three share one trace index.
	 */
	private byte[] segyBuffer;		// the shot gather buffer
	private byte[] traceBuffer;		// the trace header buffer
	private byte[] stationBuffer;	// the trace station assignment buffer

	private byte[] tempBuffer1;		// for swap shot data
	private byte[] tempBuffer2;		// for swap shot data
	private float[] r;				// for sort shot data
	
	private int nSamples;			// number of samples per trace
	private int nStation;			// number of station
	
	
	public SortProject(
		RandomAccessFile segyFile,
		RandomAccessFile traceFile,
		RandomAccessFile stationFile,
		ArrayList<Shot> shotsV,
		ArrayList<Receiver> receiverV,
		StatusListener statusListener,
		byte[] segyBuffer,
		byte[] traceBuffer,
		byte[] stationBuffer,
		int nSamples
		) {
		this.segyFile = segyFile;
		this.traceFile = traceFile;
		this.stationFile = stationFile;
		this.shotsV = shotsV;
		this.receiverV = receiverV;
		this.statusListener = statusListener;
		this.segyBuffer = segyBuffer;
		this.traceBuffer = traceBuffer;
		this.stationBuffer = stationBuffer;
		this.nSamples = nSamples;
	}
	
	public void run(
		int numberOfTraces,
		RandomAccessFile segyTmp,
		RandomAccessFile traceTmp,
		RandomAccessFile stationTmp
		) throws Exception {

		// The fit must come before both sorts because the projection uses x0, y0, sin and cos. The
		// receiver table is built after the receiver sort so it maps ids to sorted positions.
		setSortParameters(shotsV, receiverV);
		sortShotToLine(shotsV);
		sortReceiverToLine(receiverV);
		setReceiverTable();

		int m = this.getMaxTraceOfShot();
		// Buffers are replaced only when the largest shot has more traces than numberOfTraces, so
		// the given buffers must hold numberOfTraces traces.
		if (numberOfTraces < m) {
			int bufferSize = m*nSamples;
			segyBuffer = new byte[bufferSize];		// sets a large buffer to 
			traceBuffer = new byte[m*28];			// handle the shot with 
			stationBuffer = new byte[m*12];			// greater number of trace
		}
		// The same buffer first carries the 3600-byte file header.
		if (segyBuffer.length < 3600) segyBuffer = new byte[3600];
		r = new float[m];
		
		// temporary buffer for swap shot data
		tempBuffer1 = new byte[Math.max(28,nSamples)];
		// Each swap buffer must hold a whole trace, a 28-byte header or a 12-byte station record.
		tempBuffer2 = new byte[Math.max(28,nSamples)];
		
		nStation = receiverV.size()-1;
		
		sortSegyTraceStation(segyTmp, traceTmp, stationTmp);
		
	}
	
	/**
	 * set the sort parameters
	 * @param shotsV			ArrayList contain the shot line
	 * @param receiverV			ArrayList contain the receiver line
	 * 
	 */
	private void setSortParameters(ArrayList<Shot> shotsV, ArrayList<Receiver> receiverV) {
		// Least-squares fit of y = a + b*x through all shots and receivers together; xx and yy
		// become the mean position, lxx and lxy the centred sums.
		float a = 0; 
		float b = 0; 
		float xx = 0; 
		float yy = 0; 
		float lxx = 0; 
		float lxy = 0; 
		
		int ns = shotsV.size();
		for (int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			xx += s.x;
			yy += s.y;
		}
		int nr = receiverV.size();
		for (int i=0; i<nr; i++) {
			Receiver r = receiverV.get(i);
			xx += r.x;
			yy += r.y;
		}
		xx /= ns + nr;
		yy /= ns + nr;
		
		
		for (int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			lxx += (s.x-xx)*(s.x-xx);
			lxy += (s.x-xx)*(s.y-yy);
		}
		for (int i=0; i<nr; i++) {
			Receiver r = receiverV.get(i);
			lxx += (r.x-xx)*(r.x-xx);
			lxy += (r.x-xx)*(r.y-yy);
		}
		
		// When x is nearly the same everywhere the line is vertical, so the projection falls back
		// to the y axis.
		if (lxx < 0.001f) {
			sin = 1.f;
			cos = 0.f;
		}
		else {
			b = lxy/lxx;
			a = yy - b*xx;
			// (cos, sin) is the unit direction of the fitted line: for b = 1 both are about
			// 0.7071, and for b = 0 the projection is plain x.
			sin = (float)(b/Math.sqrt(1+b*b));
			cos = (float)(1/Math.sqrt(1+b*b));
		}
		// x0 and y0 are the smallest x and the smallest y taken separately. The offset shifts
		// every projection equally, so it never changes the order.
		x0 = Float.POSITIVE_INFINITY;
		y0 = Float.POSITIVE_INFINITY;
		for (int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			if (x0 > s.x) x0 = s.x;
			if (y0 > s.y) y0 = s.y;
		}
		for (int i=0; i<nr; i++) {
			Receiver r = receiverV.get(i);
			if (x0 > r.x) x0 = r.x;
			if (y0 > r.y) y0 = r.y;
		}
	}
	
	/**
	 * sort the shot line by projected the shot position to a reversal line.
	 * @param shotsV	The shot line
	 */
	private void sortShotToLine(ArrayList<Shot> shotsV) {
		int ns = shotsV.size();
		for (int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			float x = s.x - x0;
			float y = s.y - y0;
			s.r = x*cos + y*sin;
		}
		
		quicksortShot(shotsV, 0, ns-1);
	}
	
	/**
	 * sort the receiver line by projected the receiver position to a reversal line.
	 * @param receiverV	The receiver line
	 */
	private void sortReceiverToLine(ArrayList<Receiver> receiverV) {
		int ns = receiverV.size();
		for (int i=0; i<ns; i++) {
			Receiver s = receiverV.get(i);
			float x = s.x - x0;
			float y = s.y - y0;
			s.r = x*cos + y*sin;
		}
		quicksortReceiver(receiverV, 0, ns-1);
	}
	
	private void quicksortShot(ArrayList<Shot> shotsV, int lo, int hi) {
        int i = lo, j = hi;
        // Hoare partition on the middle element; the scans stop at the pivot value, so they stay
        // in range. Ties may swap, so equal r values keep no fixed order.
        float x = shotsV.get((lo+hi)/2).r;
        while (true) {
            while (shotsV.get(i).r < x) i++;
            while (shotsV.get(j).r > x) j--;
            if (i <= j) {
            	Shot si = shotsV.get(i);
            	Shot sj = shotsV.get(j);
            	shotsV.set(j, si);
            	shotsV.set(i, sj);
                i++;
                j--;
            }
            if (i > j) break;
            
        }
        if (lo < j) quicksortShot(shotsV, lo, j);
        if (i < hi) quicksortShot(shotsV, i, hi);
	}
	
	private void quicksortReceiver(ArrayList<Receiver> receiverV, int lo, int hi) {
        int i = lo, j = hi;
        float x = (receiverV.get((lo+hi)/2)).r;
        while (true) {
            while ((receiverV.get(i)).r < x) i++;
            while ((receiverV.get(j)).r > x) j--;
            if (i <= j) {
            	Receiver ri = receiverV.get(i);
            	Receiver rj = receiverV.get(j);
            	receiverV.set(j, ri);
            	receiverV.set(i, rj);
                i++;
                j--;
            }
            if (i > j) break;
        }
        if (lo < j) quicksortReceiver(receiverV, lo, j);
        if (i < hi) quicksortReceiver(receiverV, i, hi);
	}
	
	private int getMaxTraceOfShot() {
		int m=0;
		int ns = shotsV.size();
		for (int i=0; i<ns; i++) {
			Shot s = shotsV.get(i);
			// start and end are inclusive trace indices.
			int k = (s.end-s.start+1);
			if (m < k) m = k;
		}
		return m;
	}
	
	private void setReceiverTable() {
		receiverTable = new HashMap<Integer, Integer>(100);
		int nr = receiverV.size();
		for (int i=0; i<nr; i++) {
			Receiver r = receiverV.get(i);
			// A duplicated receiver id keeps the index of its last occurrence.
			receiverTable.put(r.id, i);
		}
	}
	
	/**
	 * sort each shot for SEGY, trace header, trace station index.
	 */
	private void sortSegyTraceStation(
			RandomAccessFile segyTmp,
			RandomAccessFile traceTmp,
			RandomAccessFile stationTmp
			) throws Exception {
		
		// read and write the first 3600 bytes from SEGY
		segyFile.seek(0);
		// The file header is copied first so the shot gathers follow it at byte 3600 in the
		// output.
		segyFile.read(segyBuffer, 0, 3600);
		segyTmp.write(segyBuffer, 0, 3600);

        int tssn = 0; //trace SSN
		int ns = shotsV.size();
		for (int i=0; i<ns; i++) {
			statusListener.statusUpdate((float)(i+1)/ns, "Wait, sorting data...");
			Shot s = shotsV.get(i);

			// find first and last trace of this shot
			int firstTrace = s.start;
			int lastTrace = s.end;
			int ntrace = lastTrace-firstTrace+1;
			// start and end now give the trace range in the output, which is written in sorted
			// shot order. For example, a 20-trace shot read from traces 40..59 after 100 output
			// traces gets 100..119 and traceOffset 2800.
			s.start = tssn;
			s.end = tssn+ntrace-1;
			s.traceOffset = s.start*28L;		// header size
						
			//read segy shot gather
			long psegy = 3600+(long)nSamples*firstTrace;
			// Input trace k starts at byte 3600 + k*nSamples; its header and station records start
			// at k*28 and k*12.
			int segyByte = ntrace*nSamples;
			segyFile.seek(psegy); 
			segyFile.read(segyBuffer, 0, segyByte);
			
			//read trace header
			long ptrace = (long)28*firstTrace;
			int traceByte = ntrace*28;
			traceFile.seek(ptrace);
			traceFile.read(traceBuffer, 0, traceByte);
			
			//read trace station
			long pstation = (long)12*firstTrace;
			int stationByte = ntrace*12;
			stationFile.seek(pstation);
			stationFile.read(stationBuffer, 0, stationByte);
			
			// sort trace to line
			sortSegyTraceStation(ntrace);
			
			// update trace numbers
			for (int j=0; j<ntrace; j++) {
				int p = nSamples*j;
				// Trace sequence numbers are 1-based in the SEGY copy and 0-based in the trace
				// header file.
				ByteUtil.putInt(tssn+1, segyBuffer, p);
				ByteUtil.putInt(tssn+1, segyBuffer, p+4);
				
				p = 28*j;
				ByteUtil.putInt(tssn, traceBuffer, p);
				int rid = ByteUtil.getInt(traceBuffer, p+8);
				// The receiver id at byte 8 of the header must be in the table; an unknown id
				// throws NullPointerException on unboxing.
				int ireceiver = receiverTable.get(rid).intValue();
				
				p = 12*j;				
				// Station record: sorted shot index, output trace number, sorted receiver index.
				ByteUtil.putInt(i, stationBuffer, p);
				ByteUtil.putInt(tssn, stationBuffer, p+4);
				ByteUtil.putInt(ireceiver, stationBuffer, p+8);
				tssn++;
			}
			
			// write segy shot gather
			segyTmp.write(segyBuffer, 0, segyByte);
			
			// write trace header
			traceTmp.write(traceBuffer, 0, traceByte);
			
			// write trace station
			stationTmp.write(stationBuffer, 0, stationByte);
		}
	}
	
	private void sortSegyTraceStation(int ntrace) {
		for (int i=0; i<ntrace; i++) {
			int p = 28*i;
			// Trace x and y are floats at bytes 12 and 16 of each 28-byte header record.
			float x = ByteUtil.getFloat(traceBuffer, p+12)-x0;
			float y = ByteUtil.getFloat(traceBuffer, p+16)-y0;
			r[i] = x*cos + y*sin;
		}
		quicksortData(r, 0, ntrace-1);
	}
	
	private void quicksortData(float[] xx, int lo, int hi) {
        int i = lo, j = hi;
        float x = xx[(lo+hi)/2];
        float temp;
        while (true) {
            while (xx[i] < x) i++;
            while (xx[j] > x) j--;
            // Each swap moves r together with the samples, header and station record, so index i
            // keeps describing one trace.
            if (i <= j) {
            	temp = xx[i];
            	xx[i] = xx[j];
            	xx[j] = temp;
            	
            	// swap samples
            	System.arraycopy(segyBuffer, i*nSamples, tempBuffer1, 0, nSamples);
           		System.arraycopy(segyBuffer, j*nSamples, tempBuffer2, 0, nSamples);
       			System.arraycopy(tempBuffer1, 0, segyBuffer, j*nSamples, nSamples);
       			System.arraycopy(tempBuffer2, 0, segyBuffer, i*nSamples, nSamples);

            	// swap header
            	System.arraycopy(traceBuffer, i*28, tempBuffer1, 0, 28);
           		System.arraycopy(traceBuffer, j*28, tempBuffer2, 0, 28);
       			System.arraycopy(tempBuffer1, 0, traceBuffer, j*28, 28);
       			System.arraycopy(tempBuffer2, 0, traceBuffer, i*28, 28);
            	
       			// swap trace station
            	System.arraycopy(stationBuffer, i*12, tempBuffer1, 0, 12);
           		System.arraycopy(stationBuffer, j*12, tempBuffer2, 0, 12);
       			System.arraycopy(tempBuffer1, 0, stationBuffer, j*12, 12);
       			System.arraycopy(tempBuffer2, 0, stationBuffer, i*12, 12);

            	i++;
                j--;
            }
            if (i > j) break;
        }
        if (lo < j) quicksortData(xx, lo, j);
        if (i < hi) quicksortData(xx, i, hi);
	}

}
