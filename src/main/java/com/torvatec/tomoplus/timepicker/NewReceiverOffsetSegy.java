/*
 * Re-sorts the traces of a SEG-Y file into common-receiver and common-offset gathers, writing
 * _crg.sgy and _cog.sgy plus an index of each gather's trace range. The constructor does all the
 * work. It deletes old outputs and reads the trace length from the input headers. Then
 * buildReceiverSegy and buildOffsetSegy each loop over gather ids, call setStation or setOffset to
 * refill the shared traceIndex array from the record tables, and copy those traces. It ends with
 * dispose, which closes the files that were passed in.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

public class NewReceiverOffsetSegy {

	private RandomAccessFile segyFile;
	private RandomAccessFile stationFile;
	private RandomAccessFile offsetFile;

	private int nshot;
	private int nStation, nOffset;
	private Vector shots;
	/**
	 * Trace positions of the current gather, refilled by setStation or setOffset; their return
	 * value says how many entries are valid.
	 */
	private int[] traceIndex;
	/**
	 * Holds one shot's records, sized for the largest shot at 16 bytes per record, which also fits
	 * the 12-byte station records.
	 */
	private byte[] byteBuf;
	private StatusListener statusListener;

	public NewReceiverOffsetSegy(String projectFileName, RandomAccessFile segyFile, RandomAccessFile stationFile,
			Vector shots, int nStation, int maxOffset, StatusListener statusListener) throws Exception {

		this.segyFile = segyFile;
		this.stationFile = stationFile;
		this.shots = shots;
		this.nStation = nStation;
		this.statusListener = statusListener;

		nshot = shots.size();
		traceIndex = new int[Math.max(nshot * 2, maxOffset)];

		byteBuf = new byte[getMaxReceiverOfShot() * 16];

		String offsetName = getFileName(projectFileName, ".offset");
		offsetFile = new RandomAccessFile(offsetName, "r");
		// The first int of the offset table is the number of offset gathers; setOffset reads its
		// records after a 100-byte header.
		nOffset = offsetFile.readInt();

		String stationSegyName = getFileName(projectFileName, "_crg.sgy");
		String stationSegyIndexName = getFileName(projectFileName, "_crg.index");

		String offsetSegyName = getFileName(projectFileName, "_cog.sgy");
		String offsetSegyIndexName = getFileName(projectFileName, "_cog.index");

		File file = new File(stationSegyName);
		if (file.exists())
			file.delete();
		file = new File(stationSegyIndexName);
		if (file.exists())
			file.delete();

		file = new File(offsetSegyName);
		if (file.exists())
			file.delete();
		file = new File(offsetSegyIndexName);
		if (file.exists())
			file.delete();

		// SEG-Y layout: byte 3224 is the data sample format code, and 3714 (3600 + 114) is the
		// sample count in the first trace header.
		segyFile.seek(3224);
		int dataFormat = segyFile.readShort();

		segyFile.seek(3714);
		int nSamples = segyFile.readUnsignedShort();
		// nSamples becomes the full trace length in bytes, e.g. 1000 samples in format 3 give 240
		// + 2000 = 2240.
		if (dataFormat == 3) { // 16 bit
			nSamples = 240 + nSamples * 2;
		} else { // 32 bit
			nSamples = 240 + nSamples * 4;
		}

		// Must hold both the 3600-byte file header and one whole trace.
		byte[] buf = new byte[Math.max(3600, nSamples)];

		// ---generate _crg.sgy and index files

		buildReceiverSegy(stationSegyName, stationSegyIndexName, nSamples, buf);

		// ---generate _cog.sgy and index files

		buildOffsetSegy(offsetSegyName, offsetSegyIndexName, nSamples, buf);

		// This also closes segyFile and stationFile, which came from the caller, so the caller
		// must not use them afterwards.
		dispose();
	}

	public void dispose() throws Exception {
		if (segyFile != null) {
			segyFile.close();
			segyFile = null;
		}
		if (stationFile != null) {
			stationFile.close();
			stationFile = null;
		}
		if (offsetFile != null) {
			offsetFile.close();
			offsetFile = null;
		}

		shots = null;
		statusListener = null;
		System.gc();
	}

	private int getMaxReceiverOfShot() {
		int m = 0;
		for (int i = 0; i < nshot; i++) {
			Shot s = (Shot) shots.get(i);
			int k = s.end - s.start + 1;
			if (m < k)
				m = k;
		}
		return m;
	}

	/**
	 * Reads each shot's block of 12-byte station records from byte 12 * s.start and collects the
	 * trace index of every record whose receiver id equals iStation, so traces come out in shot
	 * order.
	 */
	private int setStation(int iStation) throws Exception {
		int m = 0;

		for (int is = 0; is < nshot; is++) {
			Shot s = (Shot) shots.get(is);
			int n = s.end - s.start + 1;

			long index = 12L * s.start;

			stationFile.seek(index);

			stationFile.read(byteBuf, 0, n * 12);

			for (int ir = 0; ir < n; ir++) {
				int p = ir * 12; // shotID, traceIndex, receiverID

				int seqStation = ByteUtil.getInt(byteBuf, p + 8);

				if (iStation == seqStation)
					traceIndex[m++] = ByteUtil.getInt(byteBuf, p + 4);

			}
		}
		return m;
	}

	private int setOffset(int iOffset) throws Exception {
		int m = 0;
		for (int is = 0; is < nshot; is++) {
			Shot s = (Shot) shots.get(is);
			int n = s.end - s.start + 1;

			// Offset records are 16 bytes and follow a 100-byte header.
			long index = 100L + 16L * (s.start);

			offsetFile.seek(index);

			offsetFile.read(byteBuf, 0, n * 16);

			// shotID, traceIndex, offsetID, stationID

			for (int ir = 0; ir < n; ir++) {
				int p = ir * 16;

				int seqoffset = ByteUtil.getInt(byteBuf, p + 8);

				if (iOffset == seqoffset)
					traceIndex[m++] = ByteUtil.getInt(byteBuf, p + 4);
			}
		}
		return m;
	}

	private String getFileName(String projectFileName, String extension) {
		// The name needs a '.'; with none, substring(0, -1) throws.
		int extensionIndex = projectFileName.lastIndexOf('.');
		String fileName = projectFileName.substring(0, extensionIndex) + extension;
		return fileName;
	}

	private void buildReceiverSegy(String outSegyName, String outIndexName, int nSamples, byte[] buf) throws Exception {

		RandomAccessFile outFile = new RandomAccessFile(outSegyName, "rw");
		RandomAccessFile outIndexFile = new RandomAccessFile(outIndexName, "rw");
		outIndexFile.writeInt(nStation);

		segyFile.seek(0);
		segyFile.read(buf, 0, 3600);
		outFile.write(buf, 0, 3600);

		int size;
		long p;
		int sequence = 0;

		for (int i = 0; i < nStation; i++) {
			int ii = i + 1;

			statusListener.statusUpdate((float) ii / nStation, " Wait, Creating CRG file : " + ii + " / " + nStation);

			size = setStation(i);

			// Index entries are 0-based first and last sequence numbers, and an empty gather
			// writes last = first - 1; e.g. gather sizes 3, 0, 2 give (0,2), (3,2), (3,4).
			outIndexFile.writeInt(sequence);
			outIndexFile.writeInt(sequence + size - 1);

			for (int j = 0; j < size; j++) {
				++sequence;

				// Trace k sits after the 3600-byte header at 3600 + k * trace length.
				p = 3600L + (long) nSamples * traceIndex[j];
				segyFile.seek(p);
				segyFile.read(buf, 0, nSamples);

				// The trace header counts sequence from 1, while the index used the value before
				// the increment; the gather number i + 1 is written at byte 190.
				ByteUtil.putInt(sequence, buf, 0);
				ByteUtil.putInt(sequence, buf, 4);
				ByteUtil.putInt(i + 1, buf, 190);
				outFile.write(buf, 0, nSamples);
			}
		}
		outFile.close();
		outIndexFile.close();

		statusListener.statusUpdate(0, "");
	}

	private void buildOffsetSegy(String outSegyName, String outIndexName, int nSamples, byte[] buf) throws Exception {

		RandomAccessFile outFile = new RandomAccessFile(outSegyName, "rw");
		RandomAccessFile outIndexFile = new RandomAccessFile(outIndexName, "rw");
		outIndexFile.writeInt(nOffset);

		segyFile.seek(0);
		segyFile.read(buf, 0, 3600);
		outFile.write(buf, 0, 3600);

		int size;
		long p;
		int sequence = 0;

		for (int i = 0; i < nOffset; i++) {
			int ii = i + 1;
			statusListener.statusUpdate((float) ii / nOffset, " Wait, Creating COG file : " + ii + " / " + nOffset);

			// Same layout and numbering as buildReceiverSegy, over nOffset offset gathers.
			size = setOffset(i);

			outIndexFile.writeInt(sequence);
			outIndexFile.writeInt(sequence + size - 1);

			for (int j = 0; j < size; j++) {
				++sequence;

				p = 3600L + (long) nSamples * traceIndex[j];
				segyFile.seek(p);
				segyFile.read(buf, 0, nSamples);

				ByteUtil.putInt(sequence, buf, 0);
				ByteUtil.putInt(sequence, buf, 4);
				ByteUtil.putInt(i + 1, buf, 190);

				outFile.write(buf, 0, nSamples);
			}
		}
		outFile.close();
		outIndexFile.close();

		statusListener.statusUpdate(0, "");
	}

}
