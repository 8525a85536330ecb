package com.torvatec.gui.util;

import com.torvatec.Debug;
import com.torvatec.gui.framework.ProgressListener;

import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * This class is used to edit a SEGY file in standard SEGY format with reel
 * header. It copies a range of traces to a new file and renumbers them.
 */
public class SegyFileEditor extends Thread {
	private ProgressListener view;
	private RandomAccessFile inSegyFile;
	private RandomAccessFile outSegyFile;
	private String inFileName;
	private String outFileName;
	private int startTrace;
	private int endTrace;
	private int sidOffset = 8;
	private long byteStart;
	private long byteEnd;
	private byte[] data;
	private Listener listener = null;

	public void addListener(Listener listener) {
		this.listener = listener;
	}

	public SegyFileEditor(ProgressListener view, String inFileName,
	        String outFileName, int startTrace, int endTrac) {
		this(view, inFileName, outFileName, startTrace, endTrac, 8);
	}

	public SegyFileEditor(ProgressListener view, String inFileName,
	        String outFileName, int startTrace, int endTrac, int sidOffset) {
		this.view = view;
		this.inFileName = inFileName;
		this.outFileName = outFileName;
		this.startTrace = startTrace;
		this.endTrace = endTrac;
		this.sidOffset = sidOffset;
		// Every copy goes through this buffer; it grows when a trace does not fit in 50000 bytes.
		data = new byte[50000];
	}

	/**
	 * Starting method runs the this class.
	 */
	public void run() {
		// The output is deleted first because "rw" mode does not truncate. A longer old file would
		// otherwise leave stale bytes past the new end, and countShots derives the trace count
		// from the file length.
		File file = new File(outFileName);
		if (file.exists()) {
			file.delete();
		}
		writeNewSegyFile();

		try {
			countShots(outFileName, sidOffset);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}

	/*
	 * Count shot change from trace header and write a new number that counts
	 * shot change. This shot number is written to SEGY reel header at byte
	 * 3260.
	 */
	private void countShots(String outFileName, int sidOffset) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(outFileName, "rw");
		try {
		long length = raf.length();
		raf.seek(3714);
		int nSamples = raf.readUnsignedShort();
		int traceLen = 240 + nSamples * 4;
		int nTraces = (int) ((length - 3600) / (long) traceLen);

		int lastShot = -1;
		int shotCount = 0;
		for (int i = 0; i < nTraces; i++) {
			// sidOffset is the byte offset of the 4-byte shot value inside each trace header, 8 by
			// default.
			long pos = 3600 + (long) i * (long) traceLen + sidOffset;
			raf.seek(pos);
			int thisShot = raf.readInt();
			// This counts changes between consecutive traces, not distinct values: shots 7, 7, 8,
			// 7 count as 3.
			if (thisShot != lastShot) {
				shotCount++;
				lastShot = thisShot;
			}
		}
		raf.seek(3260);
		raf.writeInt(shotCount);
		} finally {
			raf.close();
		}
	}

	/**
	 * Write the new SEGY file.
	 */
	private void writeNewSegyFile() {
		try {
			int traceCount = getTraceCount();
			// getTraceCount returns 0 on any error, so an unreadable input writes nothing.
			if (traceCount == 0) {
				return;
			}

			if (startTrace < 1) {
				startTrace = 1;
			}

			// Trace numbers are 1-based and inclusive. An end below 1, before the start, or past
			// the last trace means copying up to the last trace.
			if (endTrace < 1 || endTrace < startTrace || endTrace > traceCount) {
				endTrace = traceCount;
			}

			inSegyFile = new RandomAccessFile(inFileName, "r");
			outSegyFile = new RandomAccessFile(outFileName, "rw");

			byteStart = 0;
			byteEnd = 3600;

			saveSegyData(); // Copy SEGY header.
			saveNumberOfTrace(endTrace - startTrace + 1);

			// Despite its name, nSamples holds the whole trace length in bytes: 1000 samples give
			// 240 + 4000 = 4240.
			long nSamples = 240 + (long) getSegyHeadValue(3714, 4, inSegyFile)
			        * 4L;

			byteStart = byteEnd;

			outSegyFile.seek(byteStart);
			int mm = endTrace - startTrace + 1;
			// Progress is reported every nStep traces: 1000 traces give nStep 11.
			int nStep = mm / 100 + 1;
			int iStep = 0;
			for (int tssn = startTrace; tssn <= endTrace; tssn++) {
				if (iStep == nStep) {
					float v = (float) (tssn - startTrace + 1) / (float) mm;
					if (view != null) {
						view.statusUpdate(v);
					}
					if (listener != null) {
						listener.statusUpdate(v);
					}
					iStep = 0;
				}
				iStep++;
				// Trace tssn (1-based) starts at 3600 + (tssn - 1) * trace length in the input.
				byteStart = 3600 + nSamples * (tssn - 1);
				byteEnd = byteStart + nSamples;
				saveSegyData(tssn - startTrace + 1);
			}

			if (view != null) {
				view.statusUpdate(1.0f, "Finished");
			}
			if (listener != null) {
				listener.statusUpdate(1.0f);
			}

			inSegyFile.close();
			outSegyFile.close();
		} catch (Exception ex) {
			// On any error, the final status updates and statusUpdateDown are skipped.
			Debug.printStackTrace(ex);
			closeFiles();
			return;
		}
		if (view != null) {
			view.statusUpdate(0.0f, " Finished");
		}
		if (listener != null) {
			listener.statusUpdate(0.0f);
			listener.statusUpdateDown();
		}

	}

	private void closeFiles() {
		try {
			if (inSegyFile != null) {
				inSegyFile.close();
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		try {
			if (outSegyFile != null) {
				outSegyFile.close();
			}
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	private void saveSegyData() throws Exception {
		inSegyFile.seek(byteStart);

		int n0 = (int) (byteEnd - byteStart);
		inSegyFile.read(data, 0, n0);

		outSegyFile.write(data, 0, n0);
	}

	private void saveSegyData(int itrace) throws Exception {
		inSegyFile.seek(byteStart);

		int n0 = (int) (byteEnd - byteStart);
		if (n0 > data.length) data = new byte[n0];
		inSegyFile.read(data, 0, n0);
		// The first two 4-byte header words are set to the trace's new 1-based position, so the
		// copy is renumbered from 1.
		putInt(itrace, data, 0);// Write New trace number in the
		// Trace Header: 1-4 bytes.
		putInt(itrace, data, 4);// Write New trace number in the
		// Trace Header: 5-8 bytes.

		outSegyFile.write(data, 0, n0);
	}

	private void saveNumberOfTrace(int ntrace) throws Exception {
		outSegyFile.seek(3212);
		outSegyFile.writeShort(ntrace);
	}

	private double getSegyHeadValue(long p, int type, RandomAccessFile segyFile)
	        throws Exception {
		double v = -1.0;

		segyFile.seek(p);
		// An unknown type code returns -1.0.
		if (type == 0) // short
			v = (double) segyFile.readShort();
		else if (type == 1) // int
			v = (double) segyFile.readInt();
		else if (type == 2) // float
			v = (double) segyFile.readFloat();
		else if (type == 3) // double
			v = segyFile.readDouble();
		else if (type == 4) // unsigned short
			v = (double) segyFile.readUnsignedShort();

		return v;
	}

	/**
	 * Count how many traces in the given SEGY file.
	 * 
	 * @return trace number
	 */
	public int getTraceCount() {
		int nTraces = 0;

		try {
			RandomAccessFile segyFile = new RandomAccessFile(inFileName, "r");
			try {
			long length = segyFile.length();
			int nSamples = (int) getSegyHeadValue(3714, 4, segyFile) * 4;
			nTraces = (int) ((length - 3600) / (nSamples + 240));
			} finally {
				segyFile.close();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage());
		}
		return nTraces;
	}

	private int mask = 0xff;

	/**
	 * The int is written big-endian, most significant byte first, the same order RandomAccessFile
	 * uses.
	 */
	private void putInt(int num, byte[] data, int offset) {
		int n = 0;
		n = mask & num;
		data[offset + 3] = (byte) n;
		num = num >> 8;

		n = mask & num;
		data[offset + 2] = (byte) n;
		num = num >> 8;

		n = mask & num;
		data[offset + 1] = (byte) n;
		num = num >> 8;

		n = mask & num;
		data[offset] = (byte) n;
	}

	/**
	 * For file saving listener.
	 */
	public interface Listener {
		public void statusUpdate(float progress);

		public void statusUpdateDown();
	}
}
