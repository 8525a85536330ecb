package com.torvatec.powerpick;

import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.util.Debug;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads and writes the binary pick index file "<project>_pp.pick" and related files. Layout, all
 * big-endian ints: nshot, ntrace, then nshot shot records of (ntrace + 1) ints, then ntrace offset
 * records of (nshot + 1) ints. Each record holds its pick count followed by one slot per trace:
 * the trace sequence number, or 0 if unpicked. With nshot = 3 and ntrace = 5, shot records are 24
 * bytes at 8 + i * 24, and the offset records start at byte 80, 16 bytes each.
 */
public class PickRegister {

	/**
	 * Create and save pick information to a file
	 * 
	 * @param doc
	 *            the time picker document
	 * @param traceFileName
	 *            the trace file with full path
	 * @throws Exception
	 */
	public static void createAndSavePickInfo(TimePickerDoc doc,
			String traceFileName) throws Exception {
		Debug.logger.info("createPickIndexFile");
		int nshot = doc.getShotCount();
		int ntrace = doc.numOffset;
		String projectFilePath = doc.projectFileName;
		// The project path must contain a dot; otherwise lastIndexOf returns -1 and substring
		// throws.
		int extensionIndex = projectFilePath.lastIndexOf('.');
		File file = new File(projectFilePath.substring(0, extensionIndex)
				+ "_pp.pick");

		// If delete fails, the old file is reopened in "rw" mode and overwritten from the start.
		if (file.exists()) {
			if (file.delete())
				Debug.printMessage("Delete file: " + file.getName());
			else {
				Debug.printMessage("Could not delete file: " + file.getName());
			}
		}

		// save pick information to file
		RandomAccessFile pickFile = new RandomAccessFile(file, "rw");
		RandomAccessFile traceFile = null;
		try {
		traceFile = new RandomAccessFile(traceFileName, "r");
		pickFile.seek(0);
		pickFile.writeInt(nshot); // number of shots
		pickFile.writeInt(ntrace); // number of traces/shot
		int i;

		// Zero-filled records mean a pick count of 0 for every shot and offset until real picks
		// are written over them.
		byte[] buffer = new byte[(ntrace + 1) * 4];
		Arrays.fill(buffer, (byte) 0);
		for (i = 0; i < nshot; i++)
			pickFile.write(buffer);

		buffer = new byte[(nshot + 1) * 4];
		Arrays.fill(buffer, (byte) 0);
		for (i = 0; i < ntrace; i++)
			pickFile.write(buffer);
		buffer = null;

		Shot[] shots = doc.getShots();
		if (shots != null) {
			for (i = 0; i < shots.length; i++) {
				// Shots without picks keep their all-zero record.
				if (shots[i].pickCount > 0) {
					int traceCount = shots[i].getTraceCount();
					Trace[] traces = new Trace[traceCount];
					// A shot's traces are stored consecutively from traceOffset, so they are read
					// in one forward pass.
					traceFile.seek(shots[i].traceOffset);
					for (int j = 0; j < traceCount; j++) {
						traces[j] = new Trace();
						traces[j].read(traceFile);
					}

					long pointer = 8;
					pointer += i * (ntrace + 1) * 4;
					int np = 0;
					// The slots are written first, then the pointer returns to store the count,
					// which is only known afterwards.
					pickFile.seek(pointer + 4);
					for (int j = 0; j < traces.length; j++) {
						// A positive time marks a picked trace.
						if (traces[j].time > 0) {
							np++;
							pickFile.writeInt(traces[j].seqNum);
						} else
							pickFile.writeInt(0);
					}
					pickFile.seek(pointer);
					pickFile.writeInt(np);
				}
			}
		}

		shots = null;

		} finally {
			// release resource
			try {
				if (traceFile != null)
					traceFile.close();
			} finally {
				pickFile.close();
			}
		}
	}

	/**
	 * Save pick information considering the shot/time table
	 * 
	 * @param traces
	 *            the traces to be picked
	 * @param index
	 *            the shot/offset index
	 * @param isShot
	 *            if it is a shot
	 * @param proFileName
	 *            the project file name
	 * @return
	 * @throws IOException
	 */
	public static synchronized boolean savePickInfo(Trace[] traces, int index,
			boolean isShot, String proFileName) throws IOException {
		// Returns false without writing when the pick file has not been created yet. The method is
		// synchronized, so two calls to it cannot interleave their seek-and-write steps.
		File file = new File(getFileName(proFileName, "_pp.pick"));
		if (!file.exists())
			return false;

		RandomAccessFile pickFile = new RandomAccessFile(file, "rw");
		try {

		int np = 0;
		long pointer;
		int numShots, numOffset;

		pickFile.seek(0);
		numShots = pickFile.readInt();
		numOffset = pickFile.readInt();
		pointer = 8;

		// index is a shot number when isShot is true, otherwise an offset number counted from the
		// end of all shot records.
		if (isShot) {
			pointer += index * (numOffset + 1) * 4;
		} else {
			pointer += numShots * (numOffset + 1) * 4
					+ index * (numShots + 1) * 4;
		}

		pickFile.seek(pointer + 4);
		for (int i = 0; i < traces.length; i++) {
			if (traces[i].time > 0) {
				np++;
				pickFile.writeInt(traces[i].seqNum);
			} else
				pickFile.writeInt(0);
		}
		pickFile.seek(pointer);
		pickFile.writeInt(np);
		} finally {
			pickFile.close();
		}

		return true;
	}

	/**
	 * Clean all picks
	 * 
	 * @param proFileName
	 *            the project file name
	 * @return true if it succeeds and false if the pick file does not exist
	 * @throws IOException
	 */
	public static boolean cleanPickInfo(String proFileName) throws IOException {
		Debug.logger.info("cleanPickInfo");
		String pickFileName = getFileName(proFileName, "_pp.pick");
		File file = new File(pickFileName);
		if (!file.exists()) {
			return false;
		}

		RandomAccessFile pickFile = new RandomAccessFile(file, "rw");

		// Reading the header leaves the pointer at byte 8, so the loops zero every record while
		// the header and file length stay unchanged.
		int nshot = pickFile.readInt();
		int numOffset = pickFile.readInt();
		byte[] buffer = new byte[(numOffset + 1) * 4];
		Arrays.fill(buffer, (byte) 0);
		for (int i = 0; i < nshot; i++)
			pickFile.write(buffer);

		buffer = new byte[(nshot + 1) * 4];
		Arrays.fill(buffer, (byte) 0);
		for (int i = 0; i < numOffset; i++)
			pickFile.write(buffer);
		buffer = null;

		pickFile.close();

		return true;
	}

	/**
	 * Get the pick information for shot and offset
	 * 
	 * @param pickFileName
	 *            the pick file name with full path
	 * @param shotseed
	 *            the seed offset list in each shot
	 * @param offsetseed
	 *            the seed shot list in each offset
	 * @return the pick index for shot and offset
	 * @throws Exception
	 */
	public static boolean[][] readPickInfo(String pickFileName,
			List<int[]> shotseed, List<int[]> offsetseed) throws Exception {

		File file = new File(pickFileName);
		if (!file.exists()) {
			throw new FileNotFoundException("File is not found : "
					+ pickFileName);
		}

		RandomAccessFile pickFile = new RandomAccessFile(file, "r");

		try {
			int nshot = pickFile.readInt();
			int numOffset = pickFile.readInt();

			boolean[] shotPick = new boolean[nshot];
			boolean[] offsetPick = new boolean[numOffset];

			byte[] buffer = new byte[4 * (numOffset + 1)];
			// ByteBuffer is big-endian by default, matching the ints written by
			// RandomAccessFile.writeInt.
			IntBuffer intBuffer = ByteBuffer.wrap(buffer).asIntBuffer();
			for (int i = 0; i < nshot; i++) {
				pickFile.readFully(buffer);
				intBuffer.rewind();
				if (intBuffer.get(0) > 0) {
					shotPick[i] = true;
					// Seed arrays are added only for picked records, so a list position is not the
					// shot index.
					if (shotseed != null) {
						int[] seeds = new int[numOffset];
						for (int k = 0; k < numOffset; k++)
							seeds[k] = intBuffer.get(k + 1);
						shotseed.add(seeds);
					}
				} else
					shotPick[i] = false;
			}
			intBuffer.clear();

			buffer = new byte[4 * (nshot + 1)];
			intBuffer = ByteBuffer.wrap(buffer).asIntBuffer();
			for (int i = 0; i < numOffset; i++) {
				pickFile.readFully(buffer);
				intBuffer.rewind();
				if (intBuffer.get(0) > 0) {
					offsetPick[i] = true;
					if (offsetseed != null) {
						int[] seeds = new int[nshot];
						for (int k = 0; k < nshot; k++)
							seeds[k] = intBuffer.get(k + 1);
						offsetseed.add(seeds);
					}
				} else
					offsetPick[i] = false;
			}

			pickFile.close();
			return new boolean[][] { shotPick, offsetPick };
		} catch (EOFException eoe) {
			pickFile.close();
			return null;
		}
	}

	/**
	 * Load the full picks
	 * 
	 * @param projectFilePath
	 *            the project file name with full path
	 * @return the full picks energy map
	 */
	public static float[][] loadFullPick(String projectFilePath)
			throws IOException {

		File file = new File(getFileName(projectFilePath, "_pp.auto"));

		if (!file.exists())
			return null;

		return loadFullPick(file);
	}

	/**
	 * Load the full picks
	 * 
	 * @param autoPickFile
	 *            the auto-pick file
	 * @return the full picks energy map
	 */
	public static float[][] loadFullPick(File autoPickFile) throws IOException {

		float[][] data = null;

		if (!autoPickFile.exists())
			return data;

		BufferedReader reader = new BufferedReader(
				new FileReader(autoPickFile));
		String line = null;
		StringTokenizer tokenizer = null;
		try {

		// Text format: the first line is "nx ny", followed by nx * ny floats. ix runs fastest and
		// a group of nx values may span several lines, so with nx = 3, ny = 2 the fourth value
		// lands in data[0][1].
		line = reader.readLine();
		tokenizer = new StringTokenizer(line);
		int nx = Integer.parseInt(tokenizer.nextToken().trim());
		int ny = Integer.parseInt(tokenizer.nextToken().trim());
		data = new float[nx][ny];

		float v;
		for (int iy = 0; iy < ny; iy++) {
			int ix = 0;
			while (ix < nx) {
				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				while (tokenizer.hasMoreTokens()) {
					v = Float.parseFloat(tokenizer.nextToken().trim());
					data[ix++][iy] = v;
				}
			}
		}
		} finally {
			reader.close();
		}
		return data;
	}

	/**
	 * Calculate the offset index for average surface consistent velocites
	 * 
	 * @param traces
	 *            the traces to be picked
	 * @param minOffset
	 *            the minimum offset
	 * @param step
	 *            the offset interval
	 * @param number
	 *            the number of partial offsets
	 */
	public static void calculateOffsetIndex(Trace[] traces, float minOffset,
			float step, int number) {
		Trace t;
		for (int ir = 0; ir < number; ir++) {
			// Bins are half-open, [minOffset + ir * step, minOffset + (ir + 1) * step); with
			// minOffset 0 and step 100, bin 2 covers 200 up to but not including 300. Only the
			// first matching trace in array order gets traceID = ir, and traces in no bin keep
			// their old traceID.
			t = PickRegister.searchTrace(traces, minOffset + ir * step,
					minOffset + (ir + 1) * step);
			if (t != null)
				t.traceID = ir;
		}
	}

	/**
	 * Calculate the signed offsets of the traces from the shot; traces
	 * before the nearest one get negative offsets
	 * 
	 * @param shot
	 *            the shot record
	 * @param traces
	 *            the traces to be picked
	 */
	public static void calculateOffset(Shot shot, Trace[] traces) {
		int nr = traces.length;
		float d = Float.POSITIVE_INFINITY;
		int index = 0;

		for (int i = 0; i < nr; i++) {
			traces[i].offset = (float) Math.sqrt((shot.x - traces[i].recX)
					* (shot.x - traces[i].recX) + (shot.y - traces[i].recY)
					* (shot.y - traces[i].recY));
			// Strict comparison keeps the first trace as the nearest on ties.
			if (d > traces[i].offset) {
				d = traces[i].offset;
				index = i;
			}
			// d keeps the unsigned distance after offset is negated below.
			traces[i].d = traces[i].offset;
		}

		// Traces before the nearest one become negative; on an empty array nothing changes.
		for (int i = 0; i < index; i++) {
			traces[i].offset = -1.0f * traces[i].offset;
		}
	}

	/**
	 * Search for traces within a given offset range
	 * 
	 * @param traces
	 *            the traces
	 * @param min
	 *            the minimum offset
	 * @param max
	 *            the maximum offset
	 * @return the searched trace
	 */
	private static Trace searchTrace(Trace[] traces, float min, float max) {

		Trace t = null;
		float offValue = 0.0f;
		for (int i = 0; i < traces.length; i++) {
			offValue = traces[i].offset;
			if (offValue >= min && offValue < max) {
				t = traces[i];
				break;
			}
		}

		return t;
	}

	/**
	 * Get the new file name with suffix
	 * 
	 * @param fileName
	 *            the file name
	 * @param fileType
	 *            the file type suffix such as ".txt"
	 * @return
	 */
	public static String getFileName(String fileName, String fileType) {
		// Only the last dot is replaced: "a/proj.tpp" with "_pp.pick" gives "a/proj_pp.pick". A
		// name with no dot gets the suffix appended.
		int extensionIndex = fileName.lastIndexOf('.');
		String newFileName = null;
		if (extensionIndex == -1)
			newFileName = fileName + fileType;
		else
			newFileName = fileName.substring(0, extensionIndex) + fileType;

		return newFileName;
	}

	/**
	 * Delete the SEGY volume and pick files of the project
	 * 
	 * @param projectFile
	 *            the project file with full path
	 * @throws IOException
	 */
	public static void removeVolumeSegy(String projectFile) throws IOException {

		File file;
		String name = PickRegister.getFileName(projectFile, "_pp.sgy");
		file = new File(name);
		if (file.exists()) {
			for (int i = 0; i < 2; i++)
				file.delete();
		}
		
		//remove saved picks
		name = PickRegister.getFileName(projectFile, "_pp.pick");
		file = new File(name);
		if(file.exists())
			file.delete();

		// remove auto pick
		name = PickRegister.getFileName(name, ".auto");
		file = new File(name);
		if (file.exists())
			file.delete();
	}

	/**
	 * Search whether an element belongs to an array
	 * 
	 * @param id
	 *            the element
	 * @param ids
	 *            the integer array
	 * @return
	 */
	public static boolean findMatchIndex(int id, int[] ids) {

		// Linear scan; an empty array gives false.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id)
				return true;
		}
		return false;
	}

	/**
	 * Get the total recording time
	 * 
	 * @param segyName
	 *            the SEGY file name with full path
	 * @return
	 * @throws IOException
	 */
	public static int readTotalTime(String segyName) throws IOException {
		RandomAccessFile segyFile = new RandomAccessFile(segyName, "r");
		// Offsets 3714 and 3716 are bytes 115-118 of the first trace header, which follows the
		// 3600 bytes of SEG-Y file headers. They hold the sample count, then the sample interval
		// in microseconds.
		segyFile.seek(3714L);
		int nSamples = segyFile.readUnsignedShort();
		segyFile.seek(3716L);
		int tt = segyFile.readUnsignedShort();
		// 1000 samples at 2000 microseconds gives 2000.0, returned as 2000 ms; any fraction is
		// truncated.
		float maxTime = nSamples * tt / 1000.0f;
		segyFile.close();
		return (int) maxTime;
	}
}
