/*
 * Reads a fixed set of fields from a SEG-Y file's binary header at absolute byte positions, using
 * RandomAccessFile's big-endian reads, and derives the time range, last shot position and maximum
 * offset. saveOneShotSegy copies a contiguous range of traces into a new file with a freshly built
 * header. setTraceXYZ and setShotXYZ fill coordinate arrays from the shot start and interval.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SgeyFileInformation {

	public int nShot;		// # of shots
	public int nReceiver;	// # of receivers
	public int nSamples;
	
	public float minT;		// Minimum Time
	public float maxT;		// Maximum Time
	public float dt;

	public int iunit;

	public float sx0;
	public float sy0;
	
	public float shotInterval;
	public float recInterval;

	public float sxMax;

	public float minOffset;
	public float maxOffset;
	public float dOffset;
	
	/**
	 * segyType selects the count used for maxOffset: 1 uses nShot, 2 uses nReceiver, and any other
	 * value leaves maxOffset at 0.
	 */
	public SgeyFileInformation(String filename, int segyType) throws Exception{
		RandomAccessFile segyFile = new RandomAccessFile(filename, "r");
		try {
			nShot = getSegyHeadShort(3232, segyFile);
			nReceiver = getSegyHeadShort(3212, segyFile);
			// The sample interval is stored as a short and divided by 1,000,000: 4000 becomes
			// 0.004.
			dt = getSegyHeadShort(3216, segyFile) / 1000000.0f;
			// Read unsigned so counts above 32767 are not negative.
			nSamples = getSegyHeadUnsignedShort(3220, segyFile);
			
			iunit = getSegyHeadShort(3254, segyFile);
			
			minOffset = getSegyHeadFloat(3316, segyFile);
			dOffset = getSegyHeadFloat(3328, segyFile);
			sx0 = getSegyHeadFloat(3320, segyFile);	// Source x	
			// The intervals are four-byte integers divided by 10: 250 becomes 25.0.
			shotInterval = getSegyHeadInt(3264, segyFile) / 10.0f;		
			recInterval = getSegyHeadInt(3272, segyFile) / 10.0f;
		}
		finally {
			segyFile.close();
		}
		
		minT = 0.0f;
		// Example: dt=0.004 and 1500 samples give maxT = 6.0.
		maxT = dt * nSamples;
		sxMax = sx0 + shotInterval * (nShot - 1);
		if (segyType == 1) {
			maxOffset = minOffset + dOffset * (nShot - 1);
		}
		else if (segyType == 2) {
			maxOffset = minOffset + dOffset * (nReceiver - 1);			
		}
	}
	
	private short getSegyHeadShort(long position, RandomAccessFile segyFile) throws Exception {
		segyFile.seek(position);
		return segyFile.readShort();
	}

	private int getSegyHeadUnsignedShort(long position, RandomAccessFile segyFile) throws Exception {
		segyFile.seek(position);
		return segyFile.readUnsignedShort();
	}
	
	private int getSegyHeadInt(long position, RandomAccessFile segyFile) throws Exception {
		segyFile.seek(position);
		return segyFile.readInt();
	}
	
	private float getSegyHeadFloat(long position, RandomAccessFile segyFile) throws Exception {
		segyFile.seek(position);
		return segyFile.readFloat();
	}

	// Read Input segyFile and write output segyFile
	public boolean saveOneShotSegy(JDialog parent, String inName, String outName, int start, int end, float offset) {
		try (RandomAccessFile inFile = new RandomAccessFile(inName, "r");
			RandomAccessFile outFile = new RandomAccessFile(outName, "rw")) {
			// Truncates any existing output so no bytes from an earlier, longer file remain.
			outFile.setLength(0);
			
			// Set Header
			byte[] buf = new byte[3600];
			// The cast keeps only 16 bits, so a range longer than 32767 traces wraps to a negative
			// count.
			ByteUtil.putShort((short)(end - start + 1), buf, 3212);			// # of traces
			ByteUtil.putShort((short)(dt * 1000000), buf, 3216);			// dt for Original Data
			ByteUtil.putShort((short)(dt * 1000000), buf, 3218);			// dt for Field Data
			ByteUtil.putShort((short)nSamples, buf, 3220);					// # of samples for original data
			ByteUtil.putShort((short)nSamples, buf, 3222);					// # of samples for field data
			ByteUtil.putShort((short)5, buf, 3224);							// Format - IEEE Float
			ByteUtil.putShort((short)iunit, buf, 3254);						// Measurement unit
			ByteUtil.putInt(1, buf, 3304);								// The # of shot
			ByteUtil.putFloat(offset, buf, 3316);							// Common Offset
			outFile.write(buf, 0, 3600);
			
			// Trace Data
			int traceLength = nSamples * 4 + 240;
			long length = (long)traceLength;
			buf = new byte[traceLength];
			for(int io = start; io <= end; io++) {
				long position = 3600 + length * io;
				inFile.seek(position);
				inFile.read(buf, 0, traceLength);
				// Overwrites the first four bytes of each copied trace with its new position,
				// numbering from 1.
				ByteUtil.putInt(io - start + 1, buf, 0);
				outFile.write(buf, 0, traceLength);
			}
		}
		catch (Exception e){
			String err = "Error to save segy file.\n" + outName + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);			
			return false;
		}
		return true;
	}
	
	/**
	 * data needs at least 3*nt entries; each triple is (sx0 + shotInterval*it, 0, 0).
	 */
	public void setTraceXYZ(float[] data, int nt){
		for(int it = 0;it < nt;it++){
			data[it * 3] = sx0 + shotInterval * it;			
			data[it * 3 + 1] = 0.0f;
			data[it * 3 + 2] = 0.0f;
		}
	}
	
	public void setShotXYZ(float[] data){
		data[0] = sx0;			
		data[1] = 0.0f;
		data[2] = 0.0f;
	}	
}
