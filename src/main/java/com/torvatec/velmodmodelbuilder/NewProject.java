/*
 * Reads a SEG-Y file and groups its traces into shots, where a shot is a run of consecutive traces
 * with the same mapped source ID. For each shot it writes exactly `no` traces to a common shot
 * gather (CSG) file, placing each trace in a slot by its source-receiver offset and zero-filling
 * slots that get no trace. It then reads that CSG file back and writes a common offset gather
 * (COG) file that takes the trace in each slot from every shot. run opens the files and reports
 * progress through the listener, so addListener must be called first. writeCSG sets the shot count
 * ns that writeCOG relies on, so the two must run in that order.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.Debug;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class NewProject {
	private String segyFileName, mapFileName, segyFileNameCSG, segyFileNameCOG;
	private float minOffset, maxOffset, dOffset;
	/**
	 * ns counts shots and is set by writeCSG; no is the number of offset slots per shot and is set
	 * in run; position 1 keeps traces from the first trace up to the one nearest the source, and
	 * any other value keeps traces from the nearest one to the last.
	 */
	private int ns, no, position;

	/**
	 * Only one listener is held, and addListener replaces it.
	 */
	private Listener listener;

	public void addListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * run must not be called after this, because it reports progress through listener straight
	 * away.
	 */
	public void dispose() {
		segyFileName = null;
		mapFileName = null;
		listener = null;
	}

	/**
	 * It creates dataset files, in CSG and COG ordered from SEGY file.
	 * 
	 * @param segyFileName
	 *            SEGY input file to be splitted.
	 * @param mapFileName
	 *            Map header file. If null, SEGY default header mapping is
	 *            considered.
	 * @param segyFileNameCSG
	 *            SEGY output file re-ordered in CSG.
	 * @param segyFileNameCOG
	 *            SEGY output file re-ordered in COG.
	 * @param minOffset
	 *            Minimum offset.
	 * @param maxOffset
	 *            Maximum offset.
	 * @param dOffset
	 *            Offset spacing.
	 * @param position
	 *            1 - left, otherwise right.
	 */
	public NewProject(String segyFileName, String mapFileName, String segyFileNameCSG, String segyFileNameCOG,
			float minOffset, float maxOffset, float dOffset, int position) {
		this.segyFileName = segyFileName;
		this.mapFileName = mapFileName;
		this.segyFileNameCSG = segyFileNameCSG;
		this.segyFileNameCOG = segyFileNameCOG;
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;
		this.dOffset = dOffset;
		this.position = position;
	}

	/**
	 * Returns null on success or the exception message on failure; either way the progress text is
	 * cleared.
	 */
	public String run() {
		listener.setProgressBar(0.f, " Wait, creating files...");

		// The cast truncates; for example, minOffset 0, maxOffset 1010 and dOffset 25 give 40
		// slots, covering offsets 0 to 975.
		no = (int) ((maxOffset - minOffset) / dOffset); // number of offsets
														// (traces) in a shot
		RandomAccessFile segyFile = null;
		RandomAccessFile csgFile = null;
		RandomAccessFile cogFile = null;
		try {
			File file;
			// Existing outputs are deleted because "rw" mode would otherwise leave old bytes past
			// the new end of the file.
			file = new File(segyFileNameCSG);
			if (file.exists())
				file.delete();
			file = new File(segyFileNameCOG);
			if (file.exists())
				file.delete();

			SEGYHeaderMap segyMap = null;
			if (mapFileName == null)
				segyMap = new SEGYHeaderMap(); // default
			else
				segyMap = new SEGYHeaderMap(mapFileName);

			segyFile = new RandomAccessFile(segyFileName, "r");
			csgFile = new RandomAccessFile(segyFileNameCSG, "rw");
			cogFile = new RandomAccessFile(segyFileNameCOG, "rw");

			if (position == 1)
				listener.setProgressBar(0.f, " Wait, creating left CSG file...");
			else
				listener.setProgressBar(0.f, " Wait, creating right CSG file...");
			writeCSG(segyFile, segyMap, csgFile);

			// The input is closed before the COG pass because writeCOG reads only from the CSG
			// file, which stays open for that reason.
			segyFile.close();
			if (position == 1)
				listener.setProgressBar(0.f, " Wait, creating left COG file...");
			else
				listener.setProgressBar(0.f, " Wait, creating right COG file...");
			writeCOG(csgFile, cogFile);

			csgFile.close();
			cogFile.close();

		} catch (Exception ex) {
			// On any failure all three files are closed quietly, and partly written outputs are
			// left on disk.
			Debug.printStackTrace(ex);
			Debug.closeQuietly(segyFile);
			Debug.closeQuietly(csgFile);
			Debug.closeQuietly(cogFile);
			listener.setProgressBar(0.f, "");
			return ex.getMessage();
		}
		listener.setProgressBar(0.f, "");
		return null;
	}

	// Write common shot gather (CSG) file
	private void writeCSG(RandomAccessFile segyFile, SEGYHeaderMap segyMap, RandomAccessFile csgFile) throws Exception {
		long length = segyFile.length();
		// Sample count and interval come from bytes 114–117 of the first trace header (3600+114);
		// units and format come from the binary header at 3254 and 3224.
		segyFile.seek(3714);
		int nSamples = segyFile.readUnsignedShort();
		int interval = segyFile.readUnsignedShort();
		segyFile.seek(3254);
		int iunit = segyFile.readShort();
		segyFile.seek(3224);
		int format = segyFile.readShort();
		// Each sample is taken as 4 bytes; for example, 1000 samples give 4240-byte traces, and a
		// file of 3600+4240*500 bytes holds 500 traces.
		int traceLength = nSamples * 4 + 240;
		int nTraces = (int) ((length - 3600) / traceLength);
		ns = 0;
		int itrace = 1; // trace counter
		int shotID = 0;
		float sx = 0, sy = 0, rx = 0, ry = 0, traceInterval = 0;
		// Receiver arrays are replaced with ones the size of a shot if a shot outgrows them; the
		// shot arrays grow by 100 when full.
		int nn = 100; // buffer size of receivers
		float[] rxArray = new float[nn];
		float[] ryArray = new float[nn];
		float[] roArray = new float[nn];
		int mm = 100; // buffer size of shots
		float[] sxArray = new float[mm];
		float[] syArray = new float[mm];
		boolean offsetOK[] = new boolean[no];
		float[] oxArray = new float[no];
		float[] oyArray = new float[no];
		float[] orArray = new float[no];
		byte[][] traces = new byte[no][traceLength];
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		ByteUtil byteUtil = new ByteUtil();
		byte[] buf;
		// The output header starts all zero; format 5 is declared because IBM samples are
		// converted to IEEE floats below.
		buf = new byte[3600]; // file header

		ByteUtil.putShort((short) interval, buf, 3216);
		ByteUtil.putShort((short) interval, buf, 3218);
		ByteUtil.putShort((short) nSamples, buf, 3220);
		ByteUtil.putShort((short) nSamples, buf, 3222);
		ByteUtil.putShort((short) 5, buf, 3224);
		ByteUtil.putShort((short) iunit, buf, 3254);
		ByteUtil.putInt(no, buf, 3304); // ensemble fold

		ByteUtil.putFloat(minOffset, buf, 3316);
		ByteUtil.putFloat(dOffset, buf, 3328);
		csgFile.write(buf, 0, 3600);
		// Go through SEGY file

		segyFile.seek(3600 + segyMap.sourceID);
		// Seeding currentShotID from the first trace makes that trace start the first shot; if
		// sourceID_byte is neither 2 nor 4, shotID stays 0 and every trace falls into one shot.
		if (segyMap.sourceID_byte == 2)
			shotID = segyFile.readShort();
		else if (segyMap.sourceID_byte == 4)
			shotID = segyFile.readInt();
		int currentShotID = shotID;
		length = traceLength;
		// Progress is reported every nTraces/100+1 traces, so every 3 traces when there are 250.
		int nstep = nTraces / 100 + 1;
		int istep = 0;

		for (int it = 0; it < nTraces; it++) {
			if (istep == nstep) {
				listener.setProgressBar((1 + it) / (float) nTraces);
				istep = 0;
			}
			istep++;
			long p = 3600 + length * it;
			segyFile.seek(p);
			byte[] tb = new byte[traceLength];
			segyFile.read(tb, 0, traceLength);

			if (segyMap.sourceID_byte == 2)
				shotID = ByteUtil.getShort(tb, segyMap.sourceID);
			else if (segyMap.sourceID_byte == 4)
				shotID = ByteUtil.getInt(tb, segyMap.sourceID);

			// A trace with the current ID is queued; only on the last trace does the loop fall
			// through to write the group.
			if (shotID == currentShotID) {
				list.add(tb);
				if (it < nTraces - 1)
					continue;
			}
			// When the ID changes, tb is the first trace of the next shot, so the queued list is
			// written and tb then seeds the new list; flushLast covers the case where that change
			// happens on the last trace.
			boolean flushLast = shotID != currentShotID && it == nTraces - 1;
			ns++;
			currentShotID = shotID;

			int nt = list.size();
			if (nt > nn) {
				nn = nt;
				rxArray = new float[nn]; // redefine the length
				ryArray = new float[nn];
				roArray = new float[nn];
			}

			for (int i = 0; i < nt; i++) {
				buf = list.get(i); // data from  segy file
				float locScaler = 0;
				if (segyMap.coordinateScaler_byte == 2) {
					locScaler = ByteUtil.getShort(buf, segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 4) {
					locScaler = ByteUtil.getInt(buf, segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 5) {
					locScaler = ByteUtil.getFloat(buf, segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 6) {
					locScaler = byteUtil.getFloat_ibm(buf, segyMap.coordinateScaler);
				}

				// With the usual SEG-Y scaler rule, 0 means 1 and a negative value divides (−100
				// gives 0.01). The scaler applies only to integer coordinate types 2 and 4; float
				// types 5 and 6 are used as stored.
				if (locScaler == 0) {
					locScaler = 1;
				} else if (locScaler < 0) {
					locScaler = -1 / locScaler;
				}

				// The source position of the whole shot is taken from its first trace.
				if (i == 0) { // source coordinate - first trace in the shot
					if (segyMap.sourceX_Coordinate_byte == 2) {
						sx = locScaler * ByteUtil.getShort(buf, segyMap.sourceX_Coordinate);
					} else if (segyMap.sourceX_Coordinate_byte == 4) {
						sx = locScaler * ByteUtil.getInt(buf, segyMap.sourceX_Coordinate);
					} else if (segyMap.sourceX_Coordinate_byte == 5) {
						sx = ByteUtil.getFloat(buf, segyMap.sourceX_Coordinate);
					} else if (segyMap.sourceX_Coordinate_byte == 6) {
						sx = byteUtil.getFloat_ibm(buf, segyMap.sourceX_Coordinate);
					}

					if (segyMap.sourceY_Coordinate_byte == 2) {
						sy = locScaler * ByteUtil.getShort(buf, segyMap.sourceY_Coordinate);
					} else if (segyMap.sourceY_Coordinate_byte == 4) {
						sy = locScaler * ByteUtil.getInt(buf, segyMap.sourceY_Coordinate);
					} else if (segyMap.sourceY_Coordinate_byte == 5) {
						sy = ByteUtil.getFloat(buf, segyMap.sourceY_Coordinate);
					} else if (segyMap.sourceY_Coordinate_byte == 6) {
						sy = byteUtil.getFloat_ibm(buf, segyMap.sourceY_Coordinate);
					}
				}

				if (segyMap.receiverX_Coordinate_byte == 2) {
					rx = locScaler * ByteUtil.getShort(buf, segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 4) {
					rx = locScaler * ByteUtil.getInt(buf, segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 5) {
					rx = ByteUtil.getFloat(buf, segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 6) {
					rx = byteUtil.getFloat_ibm(buf, segyMap.receiverX_Coordinate);
				}

				if (segyMap.receiverY_Coordinate_byte == 2) {
					ry = locScaler * ByteUtil.getShort(buf, segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 4) {
					ry = locScaler * ByteUtil.getInt(buf, segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 5) {
					ry = ByteUtil.getFloat(buf, segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 6) {
					ry = byteUtil.getFloat_ibm(buf, segyMap.receiverY_Coordinate);
				}

				rxArray[i] = rx;
				ryArray[i] = ry;
			}

			if (ns == mm) { // shots buffer redefine
				mm = mm + 100;
				float tempx[] = new float[mm];
				float tempy[] = new float[mm];
				for (int i = 0; i < mm - 100; i++) {
					tempx[i] = sxArray[i];
					tempy[i] = syArray[i];
				}
				sxArray = tempx;
				syArray = tempy;
			}

			sxArray[ns - 1] = sx;
			syArray[ns - 1] = sy;
			// index becomes the trace nearest the source; on a tie the earlier trace is kept.
			float d = Float.MAX_VALUE;
			int index = 0;
			for (int i = 0; i < nt; i++) { // compute offsets off all traces in a shot

				float offset = (float) Math.sqrt((rxArray[i] - sx) * (rxArray[i] - sx) + (ryArray[i] - sy) * (ryArray[i] - sy));

				roArray[i] = offset;
				if (d > offset) {
					// find trace which is closest to the source and
					d = offset; // its index in the 'list' indicates the index
					index = i; // of the offset trace in original SEGY file
				} // and index of left or right parts
			}

			// Slots are reset for each shot and given nominal coordinates so empty slots still
			// carry positions. For example, with no=4, dOffset 25 and sx 1000, position 1 gives x
			// values 925, 950, 975, 1000; otherwise it gives 1000, 1025, 1050, 1075.
			for (int i = 0; i < no; i++) {
				offsetOK[i] = false;
				if (position == 1)
					oxArray[i] = sx - dOffset * (no - 1 - i);
				else
					oxArray[i] = sx + dOffset * i;
				oyArray[i] = sy;
				if (position == 1)
					orArray[i] = dOffset * (no - 1 - i);
				else
					orArray[i] = dOffset * i;
				Arrays.fill(traces[i], 0, traceLength, (byte) 0);
			}

			int startIndex = 0;
			int endIndex = 0;
			if (position == 1) {
				startIndex = 0;
				endIndex = index;
			} else {
				startIndex = index;
				endIndex = nt - 1;
			}

			for (int i = startIndex; i <= endIndex; i++) {
				// Slot = round((offset−minOffset)/dOffset); for example, offset 137 with min 0 and
				// step 25 gives 5.48, so slot 5. Out-of-range offsets are dropped, position 1
				// mirrors the slot index, and the first trace to claim a slot keeps it.
				int ii = Math.round((roArray[i] - minOffset) / dOffset); // index in raw offset trace buffer
				if (ii >= 0 && ii < no) {
					if (position == 1) // reorder traces according to position
										// value
						ii = no - 1 - ii;
					if (!offsetOK[ii]) {
						buf = list.get(i);
						System.arraycopy(buf, 0, traces[ii], 0, traceLength); // take
																				// trace
						// IBM float samples (format 1) are written as the IEEE floats the header declares.
						for (int k = 240; format == 1 && k < traceLength; k += 4)
							ByteUtil.putFloat(byteUtil.getFloat_ibm(traces[ii], k), traces[ii], k);
						offsetOK[ii] = true;
						oxArray[ii] = rxArray[i]; // real x
						oyArray[ii] = ryArray[i];
						orArray[ii] = roArray[i];
					}
				}
			}

			// Coordinates are stored times 100 as integers, with scaler −100 at byte 70 so readers
			// scale them back by 0.01. The shot number goes at byte 8 and the slot number plus one
			// at byte 12.
			for (int i = 0; i < no; i++) {
				int sxx = Math.round(sx * 100);
				int syy = Math.round(sy * 100);
				int rxx = Math.round(oxArray[i] * 100);
				int ryy = Math.round(oyArray[i] * 100);
				ByteUtil.putInt(itrace++, traces[i], 0);
				ByteUtil.putInt(ns, traces[i], 8);
				ByteUtil.putInt(i + 1, traces[i], 12);
				ByteUtil.putInt(Math.round(orArray[i]), traces[i], 36);
				ByteUtil.putShort((short) -100, traces[i], 70);
				ByteUtil.putInt(sxx, traces[i], 72);
				ByteUtil.putInt(syy, traces[i], 76);
				ByteUtil.putInt(rxx, traces[i], 80);
				ByteUtil.putInt(ryy, traces[i], 84);
				ByteUtil.putShort((short) nSamples, traces[i], 114);
				ByteUtil.putShort((short) interval, traces[i], 116);
				csgFile.write(traces[i], 0, traceLength);
			}

			// The trace interval is the mean spacing between neighbouring slots of the first shot
			// only; empty slots contribute their nominal spacing.
			if (ns == 1) {
				for (int i = 1; i < no; i++) {
					traceInterval = traceInterval + (float) Math.sqrt((oxArray[i] - oxArray[i - 1]) * (oxArray[i] - oxArray[i - 1])
							+ (oyArray[i] - oyArray[i - 1]) * (oyArray[i] - oyArray[i - 1]));
				}
				if (no > 1)
					traceInterval = traceInterval / (no - 1);
			}

			list.clear(); // the buffer is cleared then

			if (flushLast)
				it--; // the last trace forms its own shot, so it is read again and written
			else
				list.add(tb);
		}

		// Compute shot interval
		float shotInterval = 0.f;
		// Shot interval is the mean distance between consecutive shot sources.
		for (int i = 1; i < ns; i++) {
			shotInterval = shotInterval + (float) Math.sqrt((sxArray[i] - sxArray[i - 1]) * (sxArray[i] - sxArray[i - 1])
					+ (syArray[i] - syArray[i - 1]) * (syArray[i] - syArray[i - 1]));
		}
		if (ns > 1)
			shotInterval = shotInterval / (ns - 1);

		// These header fields are filled in only now, because the counts are known only after the
		// loop; intervals are stored times 10, so 12.5 becomes 125.
		csgFile.seek(3260);
		csgFile.writeInt(ns);
		csgFile.seek(3264);
		csgFile.writeInt(Math.round(shotInterval * 10));
		csgFile.seek(3272);
		csgFile.writeInt(Math.round(traceInterval * 10));
		csgFile.seek(3320);
		csgFile.writeFloat(sxArray[0]);
		csgFile.seek(3340);
		csgFile.writeFloat(syArray[0]);
		csgFile.seek(3212);
		csgFile.writeShort(no);
		csgFile.seek(3232);
		csgFile.writeShort(ns);

	}

	// Write common offset gather (COG) file
	private void writeCOG(RandomAccessFile segyFile, RandomAccessFile cogFile) throws Exception {
		// Each CSG shot holds exactly no traces, so slot io of shot is lies at
		// 3600+traceLength*(io+no*is); with no=40, slot 3 of shot 2 is at 3600+traceLength*83.
		segyFile.seek(0); // read header of segyFile
		byte[] buf = new byte[3600];
		segyFile.read(buf, 0, 3600);
		// The copied header swaps the counts: each ensemble now has ns traces, and there are no
		// ensembles.
		ByteUtil.putShort((short) ns, buf, 3212); // number of traces per
													// ensemble
		ByteUtil.putShort((short) no, buf, 3232); // number of ensembles
		cogFile.write(buf, 0, 3600); // put header in cogFile

		int nSamples = ByteUtil.getShort(buf, 3220);

		int traceLength = nSamples * 4 + 240;
		long p = 0;
		long length = traceLength;
		long shotStride = length * no;
		byte[][] buf2 = new byte[ns][traceLength];
		int itrace = 1; // trace counter

		// For position 1 slot no−1 holds offset minOffset, so walking down from it makes both
		// branches write gathers in increasing offset order.
		if (position == 1) {
			for (int io = no - 1; io >= 0; io--) {
				listener.setProgressBar((float) (no - io) / no);
				long p0 = 3600 + length * io;
				for (int is = 0; is < ns; is++) {
					p = p0 + shotStride * is;
					segyFile.seek(p);
					segyFile.read(buf2[is], 0, traceLength);
					// Only the trace sequence number is rewritten, running on across the whole COG
					// file; the other header fields are kept from the CSG traces.
					ByteUtil.putInt(itrace++, buf2[is], 0);
				}
				for (int is = 0; is < ns; is++)
					cogFile.write(buf2[is], 0, traceLength);
			}
		} else {
			for (int io = 0; io < no; io++) {
				listener.setProgressBar((1 + io) / (float) no);
				long p0 = 3600 + length * io;
				for (int is = 0; is < ns; is++) {
					p = p0 + shotStride * is;
					segyFile.seek(p);
					segyFile.read(buf2[is], 0, traceLength);
					ByteUtil.putInt(itrace++, buf2[is], 0);
				}
				for (int is = 0; is < ns; is++)
					cogFile.write(buf2[is], 0, traceLength);
			}
		}

	}

	/**
	 * The overload with text also replaces the status message; the other only moves the bar.
	 */
	public interface Listener {
		public void setProgressBar(float f, String s);

		public void setProgressBar(float f);
	}

}
