/*
 * Builds common-receiver and common-offset gathers by re-sorting traces by receiver id or offset
 * id; the two constructors do all the work. Both first load the whole station or offset record
 * table into allIndex1 (gather id) and allIndex2 (trace index) through setStation or setOffset;
 * then, for each gather id, setIndex fills traceIndex. The first constructor copies SEG-Y traces
 * into _crg.sgy and _cog.sgy with buildSegy and writes a matching index. The second copies 28-byte
 * trace records into _crg.trace and _cog.trace with buildTraceShot and writes one shot record per
 * gather. The static NewProject.stop flag is checked between steps so a run can be cancelled.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class NewReceiverOffsetSegyBlock {

	public NewReceiverOffsetSegyBlock(NewProject newProject, String segyFileName, int totalNumberOfTraces, int nSamples,
			int numberOfTracesPerBatch, int bufferSize, byte[] segyBuffer, ArrayList<Shot> shots, int nOffsetMax,
			int nStation, StatusListener statusListener) throws Exception {

		int[] allIndex1 = new int[totalNumberOfTraces];
		int[] allIndex2 = new int[totalNumberOfTraces];
		int[] traceIndex = new int[Math.max(shots.size() * 2, nOffsetMax)];

		// roByteBuf first receives batches of station or offset records; buildSegy then reuses it
		// for the gather index table, a count plus 8 bytes per gather.
		byte[] roByteBuf = new byte[Math.max(numberOfTracesPerBatch * 16, nStation * 8 + 4)];
		// Holds one whole trace; nSamples is used as a trace length in bytes, as the 3600 +
		// nSamples * k seek in buildSegy shows.
		byte[] traceBuf = new byte[nSamples];

		RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
		try {

		if (!NewProject.stop && nStation > 0) {
			String stationName = newProject.buildProjectFileName(".station");
			RandomAccessFile stationFile = new RandomAccessFile(stationName, "r");
			try {
				// setStation does not seek, so it reads from the start of this freshly opened
				// file.
				setStation(stationFile, roByteBuf, numberOfTracesPerBatch, totalNumberOfTraces, allIndex1, allIndex2);
			} finally {
				stationFile.close();
			}
			stationName = null;

			String stationSegyIndexName = newProject.buildProjectFileName("_crg.index");
			File file = new File(stationSegyIndexName);
			if (file.exists())
				file.delete();

			String stationSegyName = newProject.buildProjectFileName("_crg.sgy");
			file = new File(stationSegyName);
			if (file.exists())
				file.delete();

			RandomAccessFile stationSegyFile = new RandomAccessFile(stationSegyName, "rw");
			try {
				buildSegy(segyFile, stationSegyFile, segyBuffer, bufferSize, totalNumberOfTraces, numberOfTracesPerBatch,
						nSamples, allIndex1, allIndex2, traceIndex, roByteBuf, traceBuf, nStation, shots, 0, 0,
						statusListener, " Wait, Creating CRG file : ", 1);
			} finally {
				stationSegyFile.close();
			}
			stationSegyName = null;

			// The index is written only if the run was not cancelled, so a cancelled run leaves
			// the SEG-Y output without an index file.
			if (!NewProject.stop) {
				RandomAccessFile stationSegyIndexFile = new RandomAccessFile(stationSegyIndexName, "rw");
				try {
					stationSegyIndexFile.write(roByteBuf, 0, nStation * 8 + 4);
				} finally {
					stationSegyIndexFile.close();
				}
			}
			stationSegyIndexName = null;
		}

		if (!NewProject.stop && nOffsetMax > 0) {
			String offsetName = newProject.buildProjectFileName(".offset");
			RandomAccessFile offsetFile = new RandomAccessFile(offsetName, "r");
			int nOffset;
			float dOffset;
			float minOffset;
			try {
				// The offset header holds the gather count, the spacing and the minimum offset;
				// buildSegy uses the last two to stamp each gather's offset.
				nOffset = offsetFile.readInt();
				dOffset = offsetFile.readFloat();
				minOffset = offsetFile.readFloat();

				setOffset(offsetFile, roByteBuf, numberOfTracesPerBatch, totalNumberOfTraces, allIndex1, allIndex2);
			} finally {
				offsetFile.close();
			}
			offsetName = null;

			String offsetSegyIndexName = newProject.buildProjectFileName("_cog.index");
			File file = new File(offsetSegyIndexName);
			if (file.exists())
				file.delete();

			String offsetSegyName = newProject.buildProjectFileName("_cog.sgy");
			file = new File(offsetSegyName);
			if (file.exists())
				file.delete();

			// The index table needs nOffset * 8 + 4 bytes, which may exceed the current buffer;
			// setOffset has already finished with the old one.
			if (roByteBuf.length < nOffset * 8 + 4)
				roByteBuf = new byte[nOffset * 8 + 4];

			RandomAccessFile offsetSegyFile = new RandomAccessFile(offsetSegyName, "rw");
			try {
				buildSegy(segyFile, offsetSegyFile, segyBuffer, bufferSize, totalNumberOfTraces, numberOfTracesPerBatch,
						nSamples, allIndex1, allIndex2, traceIndex, roByteBuf, traceBuf, nOffset, shots, dOffset,
						minOffset, statusListener, " Wait, Creating COG file : ", 2);
			} finally {
				offsetSegyFile.close();
			}
			offsetSegyName = null;

			if (!NewProject.stop) {
				RandomAccessFile offsetSegyIndexFile = new RandomAccessFile(offsetSegyIndexName, "rw");
				try {
					offsetSegyIndexFile.write(roByteBuf, 0, nOffset * 8 + 4);
				} finally {
					offsetSegyIndexFile.close();
				}
			}
			offsetSegyIndexName = null;
		}

		statusListener.statusUpdate(0, "");
		} finally {
			segyFile.close();
		}
		segyFile = null;
		allIndex1 = null;
		allIndex2 = null;
		roByteBuf = null;
		traceBuf = null;
		System.gc();
	}

	public NewReceiverOffsetSegyBlock(NewProject newProject, String segyFileName, int totalNumberOfTraces,
			int numberOfTracesPerBatch, ArrayList<Shot> shots, int nOffsetMax, int nStation,
			StatusListener statusListener) throws Exception {

		int[] allIndex1 = new int[totalNumberOfTraces];
		int[] allIndex2 = new int[totalNumberOfTraces];
		int[] traceIndex = new int[Math.max(shots.size() * 2, nOffsetMax)];

		// buffer must hold both a batch of records and a full gather of trace records
		int m = Math.max(shots.size() * 2, nOffsetMax);
		m = Math.max(m, numberOfTracesPerBatch);
		byte[] roByteBuf = new byte[m * 28];

		// Holds one 28-byte record from the .trace file; after each gather it still holds that
		// gather's last record, which buildTraceShot reads coordinates from.
		byte[] traceBuf = new byte[28];

		if (!NewProject.stop && nStation > 0) {
			String stationName = newProject.buildProjectFileName(".station");
			RandomAccessFile stationFile = new RandomAccessFile(stationName, "r");

			setStation(stationFile, roByteBuf, numberOfTracesPerBatch, totalNumberOfTraces, allIndex1, allIndex2);

			stationFile.close();
			stationName = null;

			String inputTraceName = newProject.buildProjectFileName(".trace");
			String traceName = newProject.buildProjectFileName("_crg.trace");
			File file = new File(traceName);
			if (file.exists())
				file.delete();

			String shotName = newProject.buildProjectFileName("_crg.shot");
			file = new File(shotName);
			if (file.exists())
				file.delete();

			RandomAccessFile inputTraceFile = new RandomAccessFile(inputTraceName, "r");
			RandomAccessFile outTraceFile = new RandomAccessFile(traceName, "rw");
			RandomAccessFile outShotFile = new RandomAccessFile(shotName, "rw");

			buildTraceShot(inputTraceFile, outTraceFile, outShotFile, allIndex1, allIndex2, traceIndex, roByteBuf,
					traceBuf, nStation, shots, statusListener, " Wait, Creating CRG file : ", 1);

			inputTraceFile.close();
			outTraceFile.close();
			outShotFile.close();
			traceName = null;
			shotName = null;

		}

		if (!NewProject.stop && nOffsetMax > 0) {
			String offsetName = newProject.buildProjectFileName(".offset");
			RandomAccessFile offsetFile = new RandomAccessFile(offsetName, "r");
			// Spacing and minimum offset are read only to skip them, because the trace records
			// built here get no offset value.
			int nOffset = offsetFile.readInt();
			offsetFile.readFloat();
			offsetFile.readFloat();

			setOffset(offsetFile, roByteBuf, numberOfTracesPerBatch, totalNumberOfTraces, allIndex1, allIndex2);
			offsetFile.close();
			offsetName = null;

			String inputTraceName = newProject.buildProjectFileName(".trace");
			String traceName = newProject.buildProjectFileName("_cog.trace");
			File file = new File(traceName);
			if (file.exists())
				file.delete();

			String shotName = newProject.buildProjectFileName("_cog.shot");
			file = new File(shotName);
			if (file.exists())
				file.delete();

			RandomAccessFile inputTraceFile = new RandomAccessFile(inputTraceName, "r");
			RandomAccessFile outTraceFile = new RandomAccessFile(traceName, "rw");
			RandomAccessFile outShotFile = new RandomAccessFile(shotName, "rw");

			buildTraceShot(inputTraceFile, outTraceFile, outShotFile, allIndex1, allIndex2, traceIndex, roByteBuf,
					traceBuf, nOffset, shots, statusListener, " Wait, Creating COG file : ", 2);
			inputTraceFile.close();
			outTraceFile.close();
			outShotFile.close();
			traceName = null;
			shotName = null;
		}

		statusListener.statusUpdate(0, "");

		allIndex1 = null;
		allIndex2 = null;
		roByteBuf = null;
		traceBuf = null;
		System.gc();

	}

	/**
	 * Reads 12-byte records in batches of numberOfTracesPerBatch from the current file position.
	 * For record position n it stores the trace index (bytes 4 to 7) in allIndex2[n] and the
	 * receiver id (bytes 8 to 11) in allIndex1[n]. It stops exactly at totalNumberOfTraces, even
	 * inside a batch, or as soon as stop is set.
	 */
	private void setStation(RandomAccessFile stationFile, byte[] byteBuf, int numberOfTracesPerBatch,
			int totalNumberOfTraces, int[] allIndex1, int[] allIndex2) throws Exception {
		int index = 0;
		while (NewProject.stop == false) {
			stationFile.read(byteBuf, 0, numberOfTracesPerBatch * 12);
			for (int ir = 0; ir < numberOfTracesPerBatch; ir++) {
				int p = ir * 12;
				allIndex2[index] = ByteUtil.getInt(byteBuf, p + 4);
				allIndex1[index] = ByteUtil.getInt(byteBuf, p + 8);
				index += 1;
				if (index == totalNumberOfTraces)
					return;
			}
		}
		return;
	}

	/**
	 * Same as setStation but over 16-byte records after the 100-byte header, with the offset id at
	 * bytes 8 to 11.
	 */
	private void setOffset(RandomAccessFile offsetFile, byte[] byteBuf, int numberOfTracesPerBatch,
			int totalNumberOfTraces, int[] allIndex1, int[] allIndex2) throws Exception {

		// records start after the 100-byte header
		offsetFile.seek(100);
		int index = 0;
		while (NewProject.stop == false) {
			offsetFile.read(byteBuf, 0, numberOfTracesPerBatch * 16);
			for (int ir = 0; ir < numberOfTracesPerBatch; ir++) {
				int p = ir * 16;
				allIndex2[index] = ByteUtil.getInt(byteBuf, p + 4);
				allIndex1[index] = ByteUtil.getInt(byteBuf, p + 8);
				index += 1;
				if (index == totalNumberOfTraces)
					return;
			}
		}
		return;
	}

	// return number of traces belonging to the given gather
	private int setIndex(int index, ArrayList<Shot> shots, int nshot, int[] allIndex1, int[] allIndex2, int[] traceIndex) {

		int m = 0;
		for (int is = 0; is < nshot; is++) {
			Shot s = shots.get(is);

			// Record position ir runs over each shot's start..end range, so allIndex positions
			// must match those shot ranges; matching traces are collected in shot order.
			for (int ir = s.start; ir <= s.end; ir++) {

				if (index == allIndex1[ir]) {
					traceIndex[m] = allIndex2[ir];
					m += 1;
				}

			}
		}

		return m;
	}

	private void buildSegy(RandomAccessFile segyFile, RandomAccessFile outSegyFile, byte[] segyBuffer, int bufferSize,
			int totalNumberOfTraces, int numberOfTracesPerBatch, int nSamples, int[] allIndex1, int[] allIndex2,
			int[] traceIndex, byte[] roByteBuf, byte[] traceBuf, int nGather, ArrayList<Shot> shots, float dOffset,
			float minOffset, StatusListener statusListener, String name, int type) throws Exception {

		// The 3600-byte file header is copied unchanged.
		segyFile.seek(0);
		segyFile.read(segyBuffer, 0, 3600); 
		outSegyFile.write(segyBuffer, 0, 3600);

		int size;
		long p;
		// Index table layout in roByteBuf: the gather count at byte 0, then for gather i the
		// 0-based first and last sequence numbers at 4 + 8i; an empty gather gets last = first -
		// 1.
		ByteUtil.putInt(nGather, roByteBuf, 0);

		int nshot = shots.size();

		int sequence = 0;
		int index = 0;

		for (int i = 0; i < nGather; i++) {
			// A cancel returns without flushing the batch buffer, and the caller then skips
			// writing the index.
			if (NewProject.stop == true)
				return;

			int ii = i + 1;

			statusListener.statusUpdate((float) ii / nGather, name + "  " + ii + " / " + nGather);

			size = setIndex(i, shots, nshot, allIndex1, allIndex2, traceIndex);
			ByteUtil.putInt(sequence, roByteBuf, 4 + i * 8 + 0);
			ByteUtil.putInt(sequence + size - 1, roByteBuf, 4 + i * 8 + 4);

			for (int j = 0; j < size; j++) {
				++sequence;

				p = 3600L + (long) nSamples * traceIndex[j];
				segyFile.seek(p);
				segyFile.read(traceBuf, 0, nSamples);

				// Sequence numbers in the trace headers start at 1, while the index stores them
				// 0-based.
				ByteUtil.putInt(sequence, traceBuf, 0);
				ByteUtil.putInt(sequence, traceBuf, 4);

				if (type == 2) { // offset dOffset*i+minOffset
					// The offset is cast to int, e.g. minOffset 10, dOffset 5 and gather 3 give
					// 25, stored at byte 36.
					ByteUtil.putInt((int) (minOffset + dOffset * i), traceBuf, 36);
				}

				// The 1-based gather number is stored at byte 192.
				ByteUtil.putInt(ii, traceBuf, 192);
				// Traces collect in segyBuffer and are written once numberOfTracesPerBatch have
				// gathered, so segyBuffer must hold numberOfTracesPerBatch * nSamples bytes.
				System.arraycopy(traceBuf, 0, segyBuffer, index * nSamples, nSamples);
				index += 1;
				if (index == numberOfTracesPerBatch) {
					outSegyFile.write(segyBuffer, 0, index * nSamples);
					index = 0;
				}
			}
		}
		// Writes the final partial batch.
		if (index > 0) {
			outSegyFile.write(segyBuffer, 0, index * nSamples);
		}
	}

	// offset or receiver, generate trace and shot file.
	private void buildTraceShot(RandomAccessFile inputTraceFile, RandomAccessFile outTraceFile,
			RandomAccessFile outShotFile, int[] allIndex1, int[] allIndex2, int[] traceIndex, byte[] roByteBuf,
			byte[] traceBuf, int nGather, ArrayList<Shot> shots, StatusListener statusListener, String name, int type)
			throws Exception {

		inputTraceFile.seek(0);

		long p;

		int nshot = shots.size();

		ArrayList<Shot> newShots = new ArrayList<Shot>();
		int size;
		int sequence = 0;

		for (int i = 0; i < nGather; i++) {
			if (NewProject.stop == true)
				return;

			int ii = i + 1;

			statusListener.statusUpdate((float) ii / nGather, name + "  " + ii + " / " + nGather);

			size = setIndex(i, shots, nshot, allIndex1, allIndex2, traceIndex);

			for (int j = 0; j < size; j++) {

				// Trace records are 28 bytes and are addressed by trace index.
				p = 28L * traceIndex[j];
				inputTraceFile.seek(p);
				inputTraceFile.read(traceBuf, 0, 28);

				System.arraycopy(traceBuf, 0, roByteBuf, j * 28, 28);

				sequence += 1;

			}

			// One write per gather, so roByteBuf must hold size * 28 bytes.
			outTraceFile.write(roByteBuf, 0, size * 28);

			// new shot
			Shot s = new Shot();
			newShots.add(s);

			s.shotID = i + 1;
			// sequence counts the records written so far, so the gather spans sequence - size to
			// sequence - 1; for an empty gather end is start - 1.
			s.start = sequence - size;
			s.end = sequence - 1;
			// Byte position of the gather's first record in the output trace file.
			s.traceOffset = s.start * 28L;
			s.pickCount = 0;

			// Receiver gathers take coordinates from bytes 12, 16 and 20 of the last record read
			// into traceBuf; offset gathers get 0.
			if (type == 1) {
				s.x = ByteUtil.getFloat(traceBuf, 12);
				s.y = ByteUtil.getFloat(traceBuf, 16);
				s.z = ByteUtil.getFloat(traceBuf, 20);
			} else {
				s.x = 0;
				s.y = 0;
				s.z = 0;
			}
		}

		// The shot file is written only after all gathers, so a cancel, which returns earlier,
		// leaves it empty.
		writeShotFile(outShotFile, newShots);
	}

	/**
	 * Writes a 20-byte header (count, minX, maxX, minY, maxY) followed by one 36-byte record per
	 * shot; e.g. 3 shots give 20 + 108 = 128 bytes. With no shots, the bounds stay at their
	 * infinite start values.
	 */
	private void writeShotFile(RandomAccessFile outShotFile, ArrayList<Shot> shotsV) throws Exception {

		float x, y;
		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;

		int count = shotsV.size();

		byte[] bytebuf = new byte[count * 36 + 4 + 16];
		for (int i = 0; i < count; i++) {
			Shot s = shotsV.get(i);

			int p = 20 + i * 36;
			// shotID(4), start(4), end(4), traceOffset(8), sx(4), sy(4), sz(4),
			// pickCount(4)

			ByteUtil.putInt(s.shotID, bytebuf, p + 0);
			ByteUtil.putInt(s.start, bytebuf, p + 4);
			ByteUtil.putInt(s.end, bytebuf, p + 8);
			ByteUtil.putLong(s.traceOffset, bytebuf, p + 12);

			ByteUtil.putFloat(s.x, bytebuf, p + 20);
			ByteUtil.putFloat(s.y, bytebuf, p + 24);
			ByteUtil.putFloat(s.z, bytebuf, p + 28);

			ByteUtil.putInt(s.pickCount, bytebuf, p + 32);

			x = s.x;
			y = s.y;

			if (minX > x)
				minX = x;
			if (maxX < x)
				maxX = x;

			if (minY > y)
				minY = y;
			if (maxY < y)
				maxY = y;
		}

		ByteUtil.putInt(count, bytebuf, 0);

		ByteUtil.putFloat(minX, bytebuf, 4);
		ByteUtil.putFloat(maxX, bytebuf, 8);
		ByteUtil.putFloat(minY, bytebuf, 12);
		ByteUtil.putFloat(maxY, bytebuf, 16);

		outShotFile.write(bytebuf);
	}

}
