/*
 * Reorders a seismic survey along a straight line fitted through every shot and receiver position.
 * Shots and receivers are each projected onto that line and sorted by their distance along it.
 * Each shot's traces are then read as one block from the SEG-Y file and from two companion record
 * files. The block is sorted by the projected position stored in each trace record, renumbered,
 * and appended to three output files. The steps in run depend on their order: axis, object
 * sorting, receiver lookup table, buffer sizing, then copying.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class SortProject {
	/**
	 * Separate minimum x and minimum y over all shots and receivers, used as the origin for every
	 * projection; together they need not be an actual station position.
	 */
	private float x0, y0;
	/**
	 * Unit direction of the fitted line; x*cos + y*sin gives a point's distance along it from (x0,
	 * y0).
	 */
	private float sin, cos;
	private RandomAccessFile segyFile, traceFile, stationFile;
	private ArrayList<Shot> shotsV;
	private ArrayList<Receiver> receiverV;
	private HashMap<Integer, Integer> receiverTable;
	private StatusListener statusListener;	
	private byte[] segyBuffer, traceBuffer, stationBuffer;
	private byte[] tempBuffer1, tempBuffer2;
	/**
	 * One sort key per trace of the current shot, sized to the largest shot.
	 */
	private float[] r;
	private int nSamples, nStation;

	/**
	 * The buffers passed here may be replaced in run when they are too small for the largest shot.
	 */
	public SortProject(RandomAccessFile segyFile, RandomAccessFile traceFile, RandomAccessFile stationFile,
						 ArrayList<Shot> shotsV, ArrayList<Receiver> receiverV, 
						 StatusListener statusListener, byte[] segyBuffer, byte[] traceBuffer, byte[] stationBuffer, int nSamples) {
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

	public void run(int numberOfTraces, 
	                        RandomAccessFile segyTmp,
				RandomAccessFile traceTmp,
				RandomAccessFile stationTmp)
			throws Exception {
		setSortParameters(shotsV, receiverV);
		sortShotToLine(shotsV);
		sortReceiverToLine(receiverV);
		setReceiverTable();		
		int m = getMaxTraceOfShot();
		// Buffers are only enlarged when the caller's trace count is below the largest shot, e.g.
		// m=240 and nSamples=4240 give a 1,017,600-byte SEG-Y buffer, 6720 trace bytes and 2880
		// station bytes.
		if (numberOfTraces < m) {
			int bufferSize = m * nSamples;
			segyBuffer = new byte[bufferSize];
			traceBuffer = new byte[m*28];
			stationBuffer = new byte[m*12];
		}
		// the buffer also holds the 3600-byte SEG-Y file header
		if (segyBuffer.length < 3600) {
			segyBuffer = new byte[3600];
		}
		r = new float[m];
		// Each temp buffer must hold one record of any of the three kinds during a swap; station
		// records (12 bytes) fit within the 28-byte minimum.
		tempBuffer1 = new byte[Math.max(28, nSamples)];
		tempBuffer2 = new byte[Math.max(28, nSamples)];		
		nStation = receiverV.size()-1;
		sortSegyTraceStation(segyTmp, traceTmp, stationTmp);
		
	}

	// fits a least-squares line through all shot and receiver positions and
	// takes its direction and the minimum corner as the sorting axis
	private void setSortParameters(ArrayList<Shot> shotsV, ArrayList<Receiver> receiverV) {
		float intercept = 0, slope = 0, xx = 0, yy = 0, lxx = 0, lxy = 0;
		int ns = shotsV.size();
		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);
			xx += s.x;
			yy += s.y;
		}
		int nr = receiverV.size();
		for (int i = 0; i < nr; i++) {
			Receiver r = receiverV.get(i);
			xx += r.x;
			yy += r.y;
		}

		xx = xx / (float) (ns + nr);
		yy = yy / (float) (ns + nr);
		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);
			lxx += (s.x - xx) * (s.x - xx);
			lxy += (s.x - xx) * (s.y - yy);
		}

		for (int i = 0; i < nr; i++) {
			Receiver r = receiverV.get(i);
			lxx += (r.x - xx) * (r.x - xx);
			lxy += (r.x - xx) * (r.y - yy);
		}		
		// Almost no spread in x means a vertical line, so the key reduces to y - y0.
		if (lxx < 0.001f) {
			sin = 1.0f;
			cos = 0.0f;			
		} else {		
			slope = lxy / lxx;
			intercept = yy - slope * xx;		
			// Normalises the direction (1, slope), e.g. slope 1 gives sin = cos ≈ 0.7071.
			sin = (float) (slope / Math.sqrt(1+slope*slope));
			cos = (float) (1 / Math.sqrt(1+slope*slope));				
		}
		x0 = Float.POSITIVE_INFINITY;
		y0 = Float.POSITIVE_INFINITY;
		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);
			if (x0 > s.x) {
				x0 = s.x;
			}
			if (y0 > s.y) {
				y0 = s.y;
			}
		}
		for (int i = 0; i < nr; i++) {
			Receiver r = receiverV.get(i);
			if (x0 > r.x) {
				x0 = r.x;
			}
			if (y0 > r.y) {
				y0 = r.y;
			}
		}		
		
	}

	private void sortShotToLine(ArrayList<Shot> shotsV) {
		int ns = shotsV.size();
		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);
			float x = s.x - x0;
			float y = s.y - y0;
			s.r = x * cos + y * sin;
		}
		quicksortShot(shotsV, 0, ns - 1);
	}

	private void sortReceiverToLine(ArrayList<Receiver> receiverV) {
		int ns = receiverV.size();
		for (int i = 0; i < ns; i++) {
			Receiver s = receiverV.get(i);
			float x = s.x - x0;
			float y = s.y - y0;
			s.r = x * cos + y * sin;
		}
		quicksortReceiver(receiverV, 0, ns - 1);
	}

	/**
	 * In-place Hoare-style quicksort, ascending by r with the middle element as pivot; equal keys
	 * may change order.
	 */
	private void quicksortShot(ArrayList<Shot> shotsV, int lo, int hi) {
		int i = lo, j = hi;
		float x = shotsV.get((lo + hi) / 2).r;
		while (true) {
			// The scans stop at the pivot value, which stays inside the range, so i and j stay
			// within bounds.
			while (shotsV.get(i).r < x) {
				i++;
			}
			while (shotsV.get(j).r > x) {
				j--;
			}
			if (i <= j) {
				Shot si = shotsV.get(i);
				Shot sj = shotsV.get(j);
				shotsV.set(j, si);
				shotsV.set(i, sj);
				i++;
				j--;
			}
			if (i > j) {
				break;
			}
		}
		if (lo < j)
			quicksortShot(shotsV, lo, j);
		if (i < hi)
			quicksortShot(shotsV, i, hi);
	}

	private void quicksortReceiver(ArrayList<Receiver> receiverV, int lo, int hi) {
		int i = lo, j = hi;
		float x = receiverV.get((lo + hi) / 2).r;
		while (true) {
			while (receiverV.get(i).r < x) {
				i++;
			}
			while (receiverV.get(j).r > x) {
				j--;
			}
			if (i <= j) {
				Receiver ri = receiverV.get(i);
				Receiver rj = receiverV.get(j);
				receiverV.set(j, ri);
				receiverV.set(i, rj);
				i++;
				j--;
			}
			if (i > j) {
				break;
			}
		}
		if (lo < j)
			quicksortReceiver(receiverV, lo, j);
		if (i < hi)
			quicksortReceiver(receiverV, i, hi);
	}

	private int getMaxTraceOfShot() {
		int m = 0;
		int ns = shotsV.size();
		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);
			// start and end are inclusive trace indexes, so a shot with start 10 and end 19 has 10
			// traces.
			int k = s.end - s.start + 1;
			if (m < k) {
				m = k;
			}
		}
		return m;
	}

	/**
	 * Maps a receiver id to its index in the sorted list; a duplicate id keeps the later index.
	 */
	private void setReceiverTable() {
		receiverTable = new HashMap<Integer, Integer>(100);
		int nr = receiverV.size();
		for (int i = 0; i < nr; i++) {
			Receiver r = receiverV.get(i);
			receiverTable.put(r.id, i);
		}
	}

	// trace records are 28 bytes, station records 12 bytes
	private void sortSegyTraceStation(RandomAccessFile segyTmp, RandomAccessFile traceTmp, RandomAccessFile stationTmp)
			throws Exception {
		long psegy, ptrace, pstation;
		int segyByte, traceByte, stationByte;
		segyFile.seek(0);
		// The 3600-byte file header is copied unchanged before any trace data.
		segyFile.read(segyBuffer, 0, 3600);
		segyTmp.write(segyBuffer, 0, 3600);
		// Running trace number in the new order, zero-based and continuous across shots.
		int tssn = 0;
		int ns = shotsV.size();
		for (int i = 0; i < ns; i++) {
			statusListener.statusUpdate((float) (i + 1)/(float)ns, "Wait, sorting data...");
			Shot s = shotsV.get(i);
			int firstTrace = s.start;
			int lastTrace = s.end;
			int ntrace = lastTrace - firstTrace + 1;
			// The shot's range is rewritten to output trace numbers; the old range survives only
			// in firstTrace and ntrace for the reads below.
			s.start = tssn;
			s.end = tssn + ntrace - 1;
			s.traceOffset = s.start * 28L;
			// Input trace k starts at 3600 + nSamples*k, e.g. firstTrace 100 with nSamples 4240
			// gives byte 427600.
			psegy = 3600 + (long) nSamples * (long) firstTrace;
			segyByte = ntrace * nSamples;
			segyFile.seek(psegy);
			segyFile.read(segyBuffer, 0, segyByte);
			ptrace = 28 * (long) firstTrace;
			traceByte = ntrace * 28;
			traceFile.seek(ptrace);
			traceFile.read(traceBuffer, 0, traceByte);
			pstation = 12 * (long) firstTrace;
			stationByte = ntrace * 12;
			stationFile.seek(pstation);
			stationFile.read(stationBuffer, 0, stationByte);
			// Sorts the block in all three buffers by each trace's projected receiver position.
			sortSegyTraceStation(ntrace);
			for (int j = 0; j < ntrace; j++) {
				int p = nSamples * j;
				// The first two ints of each SEG-Y trace record get the one-based number, while
				// the trace record keeps the zero-based one.
				ByteUtil.putInt(tssn + 1, segyBuffer, p);
				ByteUtil.putInt(tssn + 1, segyBuffer, p + 4);
				p = 28 * j;
				ByteUtil.putInt(tssn, traceBuffer, p);
				int rid = ByteUtil.getInt(traceBuffer, p + 8);
				p = 12 * j;
				// A receiver id absent from the table makes get return null, so intValue throws.
				int ireceiver = receiverTable.get(rid).intValue();
				// Station record layout: sorted shot index, new trace number, sorted receiver
				// index.
				ByteUtil.putInt(i, stationBuffer, p);
				ByteUtil.putInt(tssn, stationBuffer, p + 4);
				ByteUtil.putInt(ireceiver, stationBuffer, p + 8);
				tssn++;
			}
			// The outputs are written at their current positions, so each shot's block directly
			// follows the previous one.
			segyTmp.write(segyBuffer, 0, segyByte);
			traceTmp.write(traceBuffer, 0, traceByte);
			stationTmp.write(stationBuffer, 0, stationByte);
		}
	}

	private void sortSegyTraceStation(int ntrace) {
		for (int i = 0; i < ntrace; i++) {
			int p = 28 * i;
			// The floats at offsets 12 and 16 of a trace record are projected the same way as
			// shots and receivers.
			float x = ByteUtil.getFloat(traceBuffer, p + 12) - x0;
			float y = ByteUtil.getFloat(traceBuffer, p + 16) - y0;
			r[i] = x * cos + y * sin;
		}
		quicksortData(r, 0, ntrace - 1);
	}

	// sorts the keys and swaps the matching segy, trace and station records along with them
	private void quicksortData(float[] xx, int lo, int hi) {
		int i = lo, j = hi;
		float x = xx[(lo + hi) / 2];
		while (true) {
			while (xx[i] < x) {
				i++;
			}
			while (xx[j] > x) {
				j--;
			}
			// The key and the three records at the same index are swapped together, so index i
			// still names one trace in every buffer.
			if (i <= j) {
				float temp = xx[i];
				xx[i] = xx[j];
				xx[j] = temp;
				// Both records are first copied out to the temp buffers, because copying one
				// straight over the other would overwrite it before it is moved.
				System.arraycopy(segyBuffer, i * nSamples, tempBuffer1, 0, nSamples);
				System.arraycopy(segyBuffer, j * nSamples, tempBuffer2, 0, nSamples);
				System.arraycopy(tempBuffer1, 0, segyBuffer, j * nSamples, nSamples);
				System.arraycopy(tempBuffer2, 0, segyBuffer, i * nSamples, nSamples);
				System.arraycopy(traceBuffer, i * 28, tempBuffer1, 0, 28);
				System.arraycopy(traceBuffer, j * 28, tempBuffer2, 0, 28);
				System.arraycopy(tempBuffer1, 0, traceBuffer, j * 28, 28);
				System.arraycopy(tempBuffer2, 0, traceBuffer, i * 28, 28);
				System.arraycopy(stationBuffer, i * 12, tempBuffer1, 0, 12);
				System.arraycopy(stationBuffer, j * 12, tempBuffer2, 0, 12);
				System.arraycopy(tempBuffer1, 0, stationBuffer, j * 12, 12);
				System.arraycopy(tempBuffer2, 0, stationBuffer, i * 12, 12);
				i++;
				j--;
			}
			if (i > j) {
				break;
			}
		}
		if (lo < j)
			quicksortData(xx, lo, j);
		if (i < hi)
			quicksortData(xx, i, hi);
	}
	

}
