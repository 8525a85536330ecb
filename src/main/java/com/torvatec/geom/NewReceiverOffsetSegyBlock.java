/*
 * Regroups the traces of a shot-ordered survey into common-receiver (CRG) and common-offset (COG)
 * gathers and writes each grouping as a new set of project files. Each constructor does all the
 * work: setStation or setOffset loads per-trace gather numbers and trace numbers into two parallel
 * arrays. For each gather, setIndex then collects the matching trace numbers within the shot
 * ranges. The first constructor copies 28-byte trace records and writes a matching shot table
 * through buildTraceShot and writeShotFile. The second copies whole SEG-Y trace records through
 * buildSegy and then writes a gather index file.
 */
package com.torvatec.geom;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class NewReceiverOffsetSegyBlock {

	/**
	 * Builds the _crg and _cog trace and shot files from the project's 28-byte-per-trace ".trace"
	 * file; either pass is skipped when its gather count is not positive or the project's stop
	 * flag is set.
	 */
	public NewReceiverOffsetSegyBlock(NewGeomProject newProject,
			String segyFileName, int totalNumberOfTraces,
			int numberOfTracesPerBatch, ArrayList<Shot> shots, int nOffsetMax,
			int nStation, StatusListener statusListener) throws Exception {

		// Parallel per-trace tables filled by setStation/setOffset: allIndex1 holds the gather
		// number of each trace and allIndex2 the trace number read from the same record.
		int allIndex1[] = new int[totalNumberOfTraces];
		int allIndex2[] = new int[totalNumberOfTraces];
		// Receives the trace numbers of one gather from setIndex, so its length caps how many
		// traces a single gather can hold.
		int traceIndex[] = new int[Math.max(shots.size() * 2, nOffsetMax)];

		// roByteBuf must hold both one batch of station/offset records and one full gather of
		// 28-byte trace records, so it is sized for the largest of the three counts.
		int nBuf = Math.max(shots.size() * 2, nOffsetMax);
		nBuf = Math.max(nBuf, numberOfTracesPerBatch);

		byte[] roByteBuf = new byte[28 * nBuf];
		byte[] traceBuf = new byte[28];

		if (!newProject.stop && nStation > 0) {
			String stationName = newProject.buildProjectFileName(".station");
			RandomAccessFile stationFile = new RandomAccessFile(stationName,
					"r");
			setStation(stationFile, roByteBuf, numberOfTracesPerBatch,
					totalNumberOfTraces, allIndex1, allIndex2);
			stationFile.close();
			stationFile = null;
			stationName = null;

			String inputTraceName = newProject.buildProjectFileName(".trace");
			String traceName = newProject.buildProjectFileName("_crg.trace");
			// RandomAccessFile in "rw" mode does not truncate an existing file, so old outputs are
			// deleted first to keep no stale bytes past the new end.
			File file = new File(traceName);
			if (file.exists())
				file.delete();
			String shotName = newProject.buildProjectFileName("_crg.shot");
			file = new File(shotName);
			if (file.exists())
				file.delete();

			RandomAccessFile inputTraceFile = new RandomAccessFile(
					inputTraceName, "r");
			RandomAccessFile outTraceFile = new RandomAccessFile(traceName,
					"rw");
			RandomAccessFile outShotFile = new RandomAccessFile(shotName, "rw");

			buildTraceShot(inputTraceFile, outTraceFile, outShotFile, allIndex1,
					allIndex2, traceIndex, roByteBuf, traceBuf, nStation,
					shots, statusListener, " Wait, Creating CRG file : ", 1,
					newProject);
			inputTraceFile.close();
			outTraceFile.close();
			outShotFile.close();
			inputTraceFile = null;
			outTraceFile = null;
			outShotFile = null;
			traceName = null;
			shotName = null;
		}

		if (!newProject.stop && nOffsetMax > 0) {
			String offsetName = newProject.buildProjectFileName(".offset");
			RandomAccessFile offsetFile = new RandomAccessFile(offsetName, "r");
			// Only the gather count is taken from the header; the two floats are skipped here
			// because setOffset seeks to byte 100 on its own.
			int nOffset = offsetFile.readInt();
			offsetFile.readFloat();
			offsetFile.readFloat();
			setOffset(offsetFile, roByteBuf, numberOfTracesPerBatch,
					totalNumberOfTraces, allIndex1, allIndex2);

			offsetFile.close();
			offsetFile = null;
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

			RandomAccessFile inputTraceFile = new RandomAccessFile(
					inputTraceName, "r");
			RandomAccessFile outTraceFile = new RandomAccessFile(traceName,
					"rw");
			RandomAccessFile outShotFile = new RandomAccessFile(shotName, "rw");

			buildTraceShot(inputTraceFile, outTraceFile, outShotFile, allIndex1,
					allIndex2, traceIndex, roByteBuf, traceBuf, nOffset,
					shots, statusListener, " Wait, Creating COG file : ", 2,
					newProject);

			inputTraceFile.close();
			outTraceFile.close();
			outShotFile.close();
			inputTraceFile = null;
			outTraceFile = null;
			outShotFile = null;
			traceName = null;
			shotName = null;
		}

		// Clears the progress display once both passes have finished or been skipped.
		statusListener.statusUpdate(0.0f, "");
		allIndex1 = null;
		allIndex2 = null;
		roByteBuf = null;
		traceBuf = null;

		System.gc();
	}
	
	/**
	 * Builds _crg.sgy/_crg.index and _cog.sgy/_cog.index from the SEG-Y file, where nSamples is
	 * the byte length of one trace record and segyBuffer is shared scratch for the 3600-byte
	 * header and for batches of output traces.
	 */
	public NewReceiverOffsetSegyBlock(NewGeomProject newProject,
			String segyFileName, int totalNumberOfTraces, int nSamples,
			int numberOfTracesPerBatch, int bufferSize, byte[] segyBuffer,
			ArrayList<Shot> shots, int nOffsetMax, int nStation,
			StatusListener statusListener) throws Exception {

		int allIndex1[] = new int[totalNumberOfTraces];
		int allIndex2[] = new int[totalNumberOfTraces];

		int traceIndex[] = new int[Math.max(shots.size() * 2, nOffsetMax)];
		byte[] roByteBuf = new byte[16 * numberOfTracesPerBatch];
		byte[] traceBuf = new byte[nSamples];

		RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");

		// The index written after buildSegy takes 4 + 8 * nStation bytes, so the buffer is grown
		// when the batch size alone is too small.
		if (roByteBuf.length < 8 + 8 * nStation)
			roByteBuf = new byte[8 + 8 * nStation];

		String stationName = newProject.buildProjectFileName(".station");
		RandomAccessFile stationFile = new RandomAccessFile(stationName, "r");
		setStation(stationFile, roByteBuf, numberOfTracesPerBatch,
				totalNumberOfTraces, allIndex1, allIndex2);
		stationFile.close();
		stationFile = null;
		stationName = null;

		String stationSegyIndexName = newProject
				.buildProjectFileName("_crg.index");
		File file = new File(stationSegyIndexName);
		if (file.exists())
			file.delete();
		String stationSegyName = newProject.buildProjectFileName("_crg.sgy");
		file = new File(stationSegyName);
		if (file.exists())
			file.delete();

		RandomAccessFile stationSegyFile = new RandomAccessFile(
				stationSegyName, "rw");

		// Offset step and minimum are passed as 0 because type 1 never rewrites the offset field.
		buildSegy(segyFile, stationSegyFile, segyBuffer, bufferSize,
				totalNumberOfTraces, numberOfTracesPerBatch, nSamples,
				allIndex1, allIndex2, traceIndex, roByteBuf, traceBuf,
				nStation, shots, 0, 0, statusListener,
				" Wait, Creating CRG file : ", 1);

		stationSegyFile.close();
		stationSegyFile = null;
		stationSegyName = null;

		// The index file is written only if no stop was requested; its bytes are the gather table
		// that buildSegy left at the front of roByteBuf.
		if (!newProject.stop) {
			RandomAccessFile stationSegyIndexFile = new RandomAccessFile(
					stationSegyIndexName, "rw");
			stationSegyIndexFile.write(roByteBuf, 0, nStation * 8 + 4);
			stationSegyIndexFile.close();
		}
		stationSegyIndexName = null;

		String offsetName = newProject.buildProjectFileName(".offset");
		RandomAccessFile offsetFile = new RandomAccessFile(offsetName, "r");
		int nOffset = offsetFile.readInt();
		float dOffset = offsetFile.readFloat();
		float minOffset = offsetFile.readFloat();

		// Same growth rule as for stations, now for the offset index of 4 + 8 * nOffset bytes.
		if (roByteBuf.length < 8 + 8 * nOffset)
			roByteBuf = new byte[8 + 8 * nOffset];
		setOffset(offsetFile, roByteBuf, numberOfTracesPerBatch,
				totalNumberOfTraces, allIndex1, allIndex2);

		offsetFile.close();
		offsetFile = null;
		offsetName = null;

		String offsetSegyIndexName = newProject
				.buildProjectFileName("_cog.index");
		file = new File(offsetSegyIndexName);
		if (file.exists())
			file.delete();
		String offsetSegyName = newProject.buildProjectFileName("_cog.sgy");
		file = new File(offsetSegyName);
		if (file.exists())
			file.delete();

		RandomAccessFile offsetSegyFile = new RandomAccessFile(offsetSegyName,
				"rw");

		buildSegy(segyFile, offsetSegyFile, segyBuffer, bufferSize,
				totalNumberOfTraces, numberOfTracesPerBatch, nSamples,
				allIndex1, allIndex2, traceIndex, roByteBuf, traceBuf, nOffset,
				shots, dOffset, minOffset, statusListener,
				" Wait, Creating COG file : ", 2);

		offsetSegyFile.close();
		offsetSegyFile = null;
		offsetSegyName = null;

		if (!newProject.stop) {
			RandomAccessFile offsetSegyIndexFile = new RandomAccessFile(
					offsetSegyIndexName, "rw");
			offsetSegyIndexFile.write(roByteBuf, 0, nOffset * 8 + 4);
			offsetSegyIndexFile.close();
		}
		offsetSegyIndexName = null;

		statusListener.statusUpdate(0.0f, "");
		segyFile.close();
		segyFile = null;
		allIndex1 = null;
		allIndex2 = null;
		roByteBuf = null;
		traceBuf = null;
		
		System.gc();
	}

	/**
	 * Reads 12-byte station records in batches and keeps, for each trace, the int at byte 8 as its
	 * gather number and the int at byte 4 as its trace number; it stops at exactly
	 * totalNumberOfTraces records, even mid-batch.
	 */
	private void setStation(RandomAccessFile stationFile, byte[] byteBuf,
			int numberOfTracesPerBatch, int totalNumberOfTraces,
			int[] allIndex1, int[] allIndex2) throws Exception {

		int a;
		int b;

		int n = 3 * 4;
		int index = 0;
		int p = 0;

		for (;;) {
			// A whole batch is read each pass, even when fewer records remain; the loop exits
			// through the index check, not at end of file.
			stationFile.read(byteBuf, 0, numberOfTracesPerBatch * n);
			p = 0;
			for (int ir = 0; ir < numberOfTracesPerBatch; ir++) {
				p = ir * n;
				a = ByteUtil.getInt(byteBuf, p + 4);
				b = ByteUtil.getInt(byteBuf, p + 8);
				allIndex2[index] = a;
				allIndex1[index] = b;

				index++;

				if (index == totalNumberOfTraces)
					return;
			}
		}
	}

	/**
	 * Same as setStation but for 16-byte offset records whose data begins after a 100-byte header,
	 * with the same two int fields at bytes 4 and 8.
	 */
	private void setOffset(RandomAccessFile offsetFile, byte[] byteBuf,
			int numberOfTracesPerBatch, int totalNumberOfTraces,
			int[] allIndex1, int[] allIndex2) throws Exception {

		int a;
		int b;

		int n = 4 * 4;
		int index = 0;
		int p = 0;

		offsetFile.seek(100);
		for (;;) {
			offsetFile.read(byteBuf, 0, numberOfTracesPerBatch * n);
			p = 0;
			for (int ir = 0; ir < numberOfTracesPerBatch; ir++) {
				p = ir * n;
				a = ByteUtil.getInt(byteBuf, p + 4);
				b = ByteUtil.getInt(byteBuf, p + 8);

				allIndex2[index] = a;
				allIndex1[index] = b;

				index++;
				if (index == totalNumberOfTraces)
					return;
			}
		}
	}

	/**
	 * Gathers the trace numbers whose gather number equals index, scanning each shot's start..end
	 * range in shot order, and returns how many it stored; for example, with allIndex1 = {0, 3,
	 * 3}, allIndex2 = {10, 11, 12} and one shot covering 0..2, index 3 yields traceIndex {11, 12}
	 * and returns 2.
	 */
	private int setIndex(int index, ArrayList<Shot> shots, int nshot, int[] allIndex1,
			int[] allIndex2, int[] traceIndex) {

		int m = 0;
		Shot shot;

		for (int is = 0; is < nshot; is++) {
			shot = shots.get(is);
			for (int ir = shot.start; ir <= shot.end; ir++)
				if (index == allIndex1[ir])
					traceIndex[m++] = allIndex2[ir];
		}
		return m;
	}

	/**
	 * Copies the 3600-byte file header, then writes each gather's traces in gather order with
	 * rewritten header fields, batching them through segyBuffer. It also builds the gather index
	 * in roByteBuf: a count followed by one first/last pair per gather.
	 */
	private void buildSegy(RandomAccessFile segyFile,
			RandomAccessFile outSegyFile, byte[] segyBuffer, int bufferSize,
			int totalNumberOfTraces, int numberOfTracesPerBatch, int nSamples,
			int[] allIndex1, int[] allIndex2, int[] traceIndex, byte[] roByteBuf,
			byte[] traceBuf, int nGather, ArrayList<Shot> shots, float dOffset,
			float minOffset, StatusListener statusListener, String name,
			int type) throws Exception {

		int index;
		long p2;
		int sequence;
		int size;
		int nshot = shots.size();
		
		// segyBuffer is used for the file header here before it becomes the trace batch buffer, so
		// it must hold at least 3600 bytes as well as a full batch.
		segyFile.seek(0);
		segyFile.read(segyBuffer, 0, 3600);
		outSegyFile.write(segyBuffer, 0, 3600);

		ByteUtil.putInt(nGather, roByteBuf, 0);

		sequence = 0;
		index = 0;
		for (int i = 0; i < nGather; i++) {
			int ii = i + 1;
			statusListener.statusUpdate(ii / (float) nGather, name + "  "
					+ (ii) + " / " + nGather);
			size = setIndex(i, shots, nshot, allIndex1, allIndex2, traceIndex);
			// Entries are 0-based output positions while the sequence written into the traces
			// starts at 1; with gathers of 3 and 2 traces the table holds [0, 2] and [3, 4] and
			// the traces are numbered 1 to 5. An empty gather gets last = first - 1.
			ByteUtil.putInt(sequence, roByteBuf, 4 + i * 8 + 0);
			ByteUtil.putInt(sequence + size - 1, roByteBuf, 4 + i * 8 + 4);

			for (int j = 0; j < size; j++) {
				sequence++;
				// Input trace records are fixed length and start right after the 3600-byte header,
				// so a trace number maps directly to a byte position.
				p2 = 3600 + (long) nSamples * traceIndex[j];
				segyFile.seek(p2);
				segyFile.read(traceBuf, 0, nSamples);

				// Stores the running 1-based output sequence at bytes 0 and 4 of the trace header
				// and the 1-based gather number at byte 192.
				ByteUtil.putInt(sequence, traceBuf, 0);
				ByteUtil.putInt(sequence, traceBuf, 4);
				// For common-offset gathers the offset field at byte 36 becomes the gather's bin
				// value, truncated to int; for example minOffset 50 and dOffset 25 give 125 for
				// gather 3.
				if (type == 2)
					ByteUtil.putInt((int) (minOffset + dOffset * i),
							traceBuf, 36);			
				ByteUtil.putInt(ii, traceBuf, 192);

				System.arraycopy(traceBuf, 0, segyBuffer, index * nSamples,
						nSamples);

				index++;
				// A full batch is flushed at once so segyBuffer never has to hold more than
				// numberOfTracesPerBatch traces.
				if (index == numberOfTracesPerBatch) {
					outSegyFile.write(segyBuffer, 0, index * nSamples);
					index = 0;
				}
			}
		}
		// Flushes the last, partly filled batch.
		if (index > 0)
			outSegyFile.write(segyBuffer, 0, index * nSamples);
	}

	/**
	 * Writes each gather's 28-byte trace records in gather order and builds a Shot entry per
	 * gather, so the output can be read like a shot-ordered trace file. A stop request ends the
	 * loop before the shot file is written.
	 */
	private void buildTraceShot(RandomAccessFile inputTraceFile,
			RandomAccessFile outTraceFile, RandomAccessFile outShotFile,
			int[] allIndex1, int[] allIndex2, int[] traceIndex, byte[] roByteBuf,
			byte[] traceBuf, int nGather, ArrayList<Shot> shots,
			StatusListener statusListener, String name, int type,
			NewGeomProject newProject) throws Exception {

		long p2;
		int sequence;
		int size;
		int nshot = shots.size();

		inputTraceFile.seek(0);

		ArrayList<Shot> newShots = new ArrayList<Shot>();
		Shot shot;

		sequence = 0;
		for (int i = 0; i < nGather; i++) {
			// Checked once per gather, so a stop leaves a partial trace file and no shot file.
			if (newProject.stop)
				return;
			int ii = i + 1;
			statusListener.statusUpdate(ii / (float) nGather, name + "  "
					+ (ii) + " / " + nGather);
			size = setIndex(i, shots, nshot, allIndex1, allIndex2, traceIndex);
			for (int j = 0; j < size; j++) {
				// Each input record is 28 bytes, so trace number t starts at byte 28 * t.
				p2 = 28 * (long) traceIndex[j];
				inputTraceFile.seek(p2);
				inputTraceFile.read(traceBuf, 0, 28);
				System.arraycopy(traceBuf, 0, roByteBuf, j * 28, 28);

				sequence++;
			}
			// The whole gather is written in one call, which is why roByteBuf must hold size * 28
			// bytes.
			outTraceFile.write(roByteBuf, 0, (size) * 28);

			shot = new Shot();
			newShots.add(shot);

			shot.shotID = i + 1;
			// With 3 traces written so far and size 3, start is 0 and end is 2; an empty gather
			// gets end = start - 1.
			shot.start = sequence - size;
			shot.end = sequence - 1;
			shot.traceOffset = (long) shot.start * (long) 28;
			shot.pickCount = 0;
			// For receiver gathers the position is read from bytes 12, 16 and 20 of traceBuf,
			// which holds the last record copied, so all traces of a gather are taken to share it;
			// when a gather is empty, traceBuf still holds the record from an earlier gather.
			if (type == 1) {
				shot.x = ByteUtil.getFloat(traceBuf, 12);
				shot.y = ByteUtil.getFloat(traceBuf, 16);
				shot.z = ByteUtil.getFloat(traceBuf, 20);
			} else {
				shot.x = 0;
				shot.y = 0;
				shot.z = 0;
			}
		}
		writeShotFile(outShotFile, newShots);
	}

	/**
	 * Serialises the shot list as a 20-byte header (count, minX, maxX, minY, maxY) followed by one
	 * 36-byte record per shot, all in one write.
	 */
	private void writeShotFile(RandomAccessFile outShotFile,
			ArrayList<Shot> shotsV) throws Exception {

		int count; // number of shots

		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;
		Shot shot;
		byte[] bytebuf;
		int p;
		
		count = shotsV.size();
		// With no shots only the header is written, and its bounds stay at +infinity for the
		// minimums and -infinity for the maximums.
		bytebuf = new byte[count * 36 + 20];
		
		for (int i = 0; i < count; i++) {
			shot = shotsV.get(i);
			p = 20 + i * 36;
			ByteUtil.putInt(shot.shotID, bytebuf, p + 0);
			ByteUtil.putInt(shot.start, bytebuf, p + 4);
			ByteUtil.putInt(shot.end, bytebuf, p + 8);
			// The trace offset is a long and fills bytes 12 to 19, so the coordinates start at
			// byte 20.
			ByteUtil.putLong(shot.traceOffset, bytebuf, p + 12);

			ByteUtil.putFloat(shot.x, bytebuf, p + 20);
			ByteUtil.putFloat(shot.y, bytebuf, p + 24);
			ByteUtil.putFloat(shot.z, bytebuf, p + 28);

			ByteUtil.putInt(shot.pickCount, bytebuf, p + 32);

			if (minX > shot.x)
				minX = shot.x;
			if (maxX < shot.x)
				maxX = shot.x;
			if (minY > shot.y)
				minY = shot.y;
			if (maxY < shot.y)
				maxY = shot.y;
		}	
		ByteUtil.putInt(count, bytebuf, 0);
		ByteUtil.putFloat(minX, bytebuf, 4);
		ByteUtil.putFloat(maxX, bytebuf, 8);
		ByteUtil.putFloat(minY, bytebuf, 12);
		ByteUtil.putFloat(maxY, bytebuf, 16);
		
		outShotFile.write(bytebuf);
		bytebuf = null;
	}

}
