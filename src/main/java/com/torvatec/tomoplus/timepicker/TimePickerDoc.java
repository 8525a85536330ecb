/*
 * Holds a seismic first-break picking project. It finds the project's SEG-Y, header map and side
 * binary files, loads shots and receivers, and serves the traces of the current gather with their
 * picked times. Picks live in a trace file of fixed 28-byte records indexed by global trace
 * number, and each shot owns the contiguous records start..end, so most readers and writers seek
 * straight to start * 28. open must run first, after addStatusListener, because it builds the
 * shared byte buffers that later reads and writes reuse. The gather mode and the current shot,
 * receiver or offset index decide what setTrace loads and how savePicks writes it back, while
 * relocations, kill/reverse flags and a projection line are kept and saved to their own files.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * open, save, close and dispose do their own work and then hand over to the Document base class.
 */
public class TimePickerDoc extends Document {
	/**
	 * NA marks an unset or not-found index, such as prevThShot before the first move or a
	 * getShotSequence miss.
	 */
	static final int NA = -1;
	static final int NO_MOVEOUT = 0;
	static final int CONSTANT_VELOCITY = 1;
	static final int PICKER_LINEUP = 3;

	/**
	 * Each extension replaces the project file's own extension through buildProjectFileName to
	 * name a side file.
	 */
	public final String SHOT_EXTENSION = ".shot";
	private final String SHOT_DEPTH_EXTENSION = ".shotd";
	private final String RECEIVER_EXTENSION = ".rec";
	public final String TRACE_EXTENSION = ".trace";
	public final String STATION_EXTENSION = ".station";

	public String projectFileName;
	public String segyFileName;
	public String segyMapFileName;
	public SEGYHeaderMap segyMap;
	public String traceFileName;
	/**
	 * Opened by initOffset and kept open for getOffsets; it is null when the project has no
	 * ".offset" file.
	 */
	RandomAccessFile offsetFile;
	private String shotFileName;
	public cgSegyReader segyData;
	StatusListener statusListener;
	public Shot[] shots;
	/**
	 * Maps shot ID to index in shots; when IDs repeat, the first index is kept because setShots
	 * checks containsKey.
	 */
	HashMap<Integer, Integer> shotIndexMap;

	public Receiver[] receivers;
	/**
	 * Maps receiver ID to index in receivers; when IDs repeat, the last index wins because put
	 * overwrites.
	 */
	private HashMap<Integer, Integer> receiverIndexMap;

	/**
	 * Traces of the current gather, rebuilt by setTrace; getReceiverOffset, savePicks and
	 * setKillReverseFlag all read this array.
	 */
	Trace[] traces;
	/**
	 * Shot and trace sequence numbers of the current common receiver or offset gather, in the same
	 * order as traces when both come from one setTrace call.
	 */
	stationData[] station;
	public UpholeDoc upholeDoc;

	// Kill/reverse flags: one list per shot, each entry is {shotID, receiverID, flag, killTraceIndex}

	private RandomAccessFile killReverseFile;
	/**
	 * Holds one inner list per shot; its first entry's shot ID identifies the shot in
	 * getKillReverseShot, so an inner list is never left empty after checkKillReverseFlag.
	 */
	private ArrayList krFlag;
	/**
	 * Set by setKillReverseFlag and cleared by saveKillReverseFlag, so the file is rewritten only
	 * after a change.
	 */
	private boolean killreverseDirty;

	private HashMap<Integer, float[]> relocatedCoords = null; // shotID, x, y, z
	/**
	 * Despite its name this holds the trace record length in bytes (240 plus 4 per sample), and
	 * the header rewrite loops use it as the stride between traces.
	 */
	int nSamples;
	public int mUnit;
	public float angle = 90;
	public float rotX = 0;
	public float rotY = 0;

	/**
	 * thShot indexes shots for the shown gather; prevThShot keeps the index from before the last
	 * move and stays NA until a move.
	 */
	public int prevThShot = NA;
	public int thShot = 0;
	public boolean isOpen = false;
	public boolean isOK = true;
	public int moveoutType = NO_MOVEOUT;
	public float moveoutVelocity = NA;
	public float moveoutTime = 0;
	public int applyElevation = 0;
	public float elevation = 0;
	public float repVelocity = 0;
	public float[][] projectLine = null;
	public float[][] originalProjectLine = null;
	public float projectAngle = -100;
	float offsetX, offsetY;
	int zSign;
	/**
	 * Bounds start at opposite infinities so the first compared value replaces them; x and y are
	 * later overwritten from the file headers, while z is gathered record by record.
	 */
	private float maxReceiverX = Float.NEGATIVE_INFINITY;
	private float maxReceiverY = Float.NEGATIVE_INFINITY;
	private float maxReceiverZ = Float.NEGATIVE_INFINITY;
	private float minReceiverX = Float.POSITIVE_INFINITY;
	private float minReceiverY = Float.POSITIVE_INFINITY;
	private float minReceiverZ = Float.POSITIVE_INFINITY;

	private float maxShotX = Float.NEGATIVE_INFINITY;
	private float maxShotY = Float.NEGATIVE_INFINITY;
	private float maxShotZ = Float.NEGATIVE_INFINITY;
	private float minShotX = Float.POSITIVE_INFINITY;
	private float minShotY = Float.POSITIVE_INFINITY;
	private float minShotZ = Float.POSITIVE_INFINITY;

	/**
	 * Offset-bin parameters read from the ".offset" header by initOffset; minOffset and dOffset
	 * also set the bin limits in getReceiverOffset_CommonReceiver.
	 */
	public int numOffset;
	public float dOffset, minOffset, maxOffset;
	public int nOffsetMin, nOffsetMax;
	/**
	 * Signed, rounded offsets of the current traces, written by getReceiverOffset and read by
	 * getOffset.
	 */
	private int[] offset;

	/**
	 * For each receiver or offset bin, a pair {start, end} of trace indexes in the "_crg.sgy" or
	 * "_cog.sgy" file, filled by setCRG and setCOG.
	 */
	public int[][] crgSegyIndex;
	public int[][] cogSegyIndex;
	public cgSegyReader segy_crg_Data;
	public cgSegyReader segy_cog_Data;

	public int shotReceiverOffset = 1; // 1: common shot, 2: common receiver, 3: common offset
	/**
	 * The prev indexes stay -1 until a gather change records them.
	 */
	public int commonReceiverIndex = 0, prevCommonReceiverIndex = -1;
	public int commonOffsetIndex = 0, prevCommonOffsetIndex = -1;

	private byte[] byteBuff; // offset and station record buffer: max trace number * 16
	private byte[] traceBuff; // max trace number * 28
	/**
	 * Same size as traceBuff and used by getTrace, raw shot reads, pick shifting and clearing, and
	 * as scratch for the kill/reverse file, so those uses never overwrite traceBuff.
	 */
	private byte[] traceBuff2;

	public TimePickerDoc() {
		super();
		// The map is created once per document; close does not clear it, so entries outlive a
		// close unless deleted.
		relocatedCoords = new HashMap<>();
	}

	public void addStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Closes the offset and kill/reverse files and ignores any error, then drops references to the
	 * loaded arrays and readers before the base close.
	 */
	public void close() {
		isOpen = false;
		projectFileName = null;
		segyFileName = null;

		try {
			if (offsetFile != null) {
				offsetFile.close();
				offsetFile = null;
			}
			if (killReverseFile != null) {
				killReverseFile.close();
				killReverseFile = null;
			}
		} catch (Exception e) {
		}

		shots = null;
		receivers = null;
		traces = null;
		segyData = null;
		segy_crg_Data = null;
		segy_cog_Data = null;
		station = null;
		krFlag = null;
		super.close();
		System.gc();
	}

	/**
	 * An existing array for the shot is reused in place, so a caller holding an earlier
	 * getRelocation result sees the new values.
	 */
	public void addRelocation(int shotID, float x, float y, float z) {
		float[] coords = relocatedCoords.get(shotID);
		if (coords == null) {
			coords = new float[3];
			relocatedCoords.put(shotID, coords);
		}
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
	}

	/**
	 * The no-argument overloads act on getCurrentShot, so thShot must index a loaded shot.
	 */
	public void addRelocation(float x, float y, float z) {
		addRelocation(getCurrentShot().shotID, x, y, z);
	}

	public void deleteRelocation(int shotID) {
		relocatedCoords.remove(shotID);
	}

	public void deleteRelocation() {
		deleteRelocation(getCurrentShot().shotID);
	}

	public float[] getRelocation(int shotID) {
		return relocatedCoords.get(shotID);
	}

	public float[] getRelocation() {
		return getRelocation(getCurrentShot().shotID);
	}

	/**
	 * Writes only when no relocation is stored for the current shot or the stored x/y differ from
	 * the shot's present position, and returns false both when skipped and when writing fails. It
	 * moves the in-memory shot, rewrites its record in the shot file, then patches the source
	 * fields in every SEG-Y trace header of the shot; relocatedCoords itself is not changed here.
	 */
	public boolean setRelocation(float x, float y, float z) {

		Shot shot = getCurrentShot();
		float[] coords = relocatedCoords.get(shot.shotID);

		if (coords == null || (coords[0] != shot.x || coords[1] != shot.y)) {
			shot.x = x;
			shot.y = y;
			shot.z = z;

			try {
				RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "rw");
				RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");

				// Shot.save at shotOffset rewrites only this shot's record within the shot file.
				shot.save(shotFile, shot.shotOffset);
				// update shot coordinates in the segy trace headers
				for (int i = shot.start; i <= shot.end; i++) { // for each trace
					// 240 + 3360 = 3600 bytes come before the first trace, and trace i starts i *
					// nSamples bytes later because nSamples is the per-trace byte length; the
					// segyMap fields are byte offsets inside that trace header.
					long pos = 240 + 3360 + ((long) i * nSamples);

					segyFile.seek(pos + segyMap.elevationScaler);
					float eleScaler = segyFile.readShort();

					// A zero scaler counts as 1, and a negative scaler -N becomes 1/N so that
					// dividing by it multiplies: with -100, x = 12.34 is stored as 1234, while a
					// positive 10 turns 120 into 12.
					if (eleScaler == 0)
						eleScaler = 1;
					else if (eleScaler < 0)
						eleScaler = -1 / eleScaler;

					segyFile.seek(pos + segyMap.coordinateScaler);
					float locScaler = segyFile.readShort();

					if (locScaler == 0)
						locScaler = 1;
					else if (locScaler < 0)
						locScaler = -1 / locScaler;

					// The int cast truncates toward zero, so fractions below the scaler's
					// resolution are dropped.
					int shotX = (int) (x / locScaler);
					int shotY = (int) (y / locScaler);
					int shotZ = (int) (z / eleScaler);

					segyFile.seek(pos + segyMap.sourceX_Coordinate);
					segyFile.writeInt(shotX);

					segyFile.seek(pos + segyMap.sourceY_Coordinate);
					segyFile.writeInt(shotY);

					segyFile.seek(pos + segyMap.sourceElevation);
					// The elevation field gets the negated z, and the depth field is set to 0 for
					// every trace of the shot.
					segyFile.writeInt(-shotZ);

					segyFile.seek(pos + segyMap.sourceDepth);
					segyFile.writeInt(0);
				}

				segyFile.close();
				shotFile.close();
				return true;
			}

			catch (Exception e) {
				// Any I/O error shows a warning dialog and reports false to the caller.
				JOptionPane.showMessageDialog(null, "Saving shot relocated geometry failed", "Warning",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return false;
	} // setRelocation

	/**
	 * Drops the stored relocation first, then writes the given coordinates unconditionally through
	 * the same shot-record and trace-header updates as setRelocation.
	 */
	public boolean restoreRelocation(float x, float y, float z) {

		Shot shot = getCurrentShot();

		relocatedCoords.remove(shot.shotID);

		shot.x = x;
		shot.y = y;
		shot.z = z;

		try {
			RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");
			shot.save(shotFile, shot.shotOffset);

			RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "rw");
			for (int i = shot.start; i <= shot.end; i++) { // for each trace
				long pos = 240 + 3360 + ((long) i * nSamples);

				segyFile.seek(pos + segyMap.elevationScaler);
				float eleScaler = segyFile.readShort();

				if (eleScaler == 0)
					eleScaler = 1;
				else if (eleScaler < 0)
					eleScaler = -1 / eleScaler;

				segyFile.seek(pos + segyMap.coordinateScaler);
				float locScaler = segyFile.readShort();

				if (locScaler == 0)
					locScaler = 1;
				else if (locScaler < 0)
					locScaler = -1 / locScaler;

				int shotX = (int) (x / locScaler);
				int shotY = (int) (y / locScaler);
				int shotZ = (int) (z / eleScaler);

				segyFile.seek(pos + segyMap.sourceX_Coordinate);
				segyFile.writeInt(shotX);

				segyFile.seek(pos + segyMap.sourceY_Coordinate);
				segyFile.writeInt(shotY);

				segyFile.seek(pos + segyMap.sourceElevation);
				segyFile.writeInt(-shotZ);

				segyFile.seek(pos + segyMap.sourceDepth);
				segyFile.writeInt(0);
			}

			segyFile.close();
			shotFile.close();
			return true;
		}

		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Saving shot restored geometry failed", "Warning",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	public void dispose() {

		close();
		super.dispose();
	}

	/**
	 * The combined bounds read the same fields; before setShots and setReceivers run they still
	 * hold the starting infinities.
	 */
	public float getMaxX() {
		return Math.max(maxReceiverX, maxShotX);
	}

	public float getMaxY() {
		return Math.max(maxReceiverY, maxShotY);
	}

	public float getMaxZ() {
		return Math.max(maxReceiverZ, maxShotZ);
	}

	public float getMaxReceiverX() {
		return maxReceiverX;
	}

	public float getMaxReceiverY() {
		return maxReceiverY;
	}

	public float getMaxReceiverZ() {
		return maxReceiverZ;
	}

	public float getMaxShotX() {
		return maxShotX;
	}

	public float getMaxShotY() {
		return maxShotY;
	}

	public float getMaxShotZ() {
		return maxShotZ;
	}

	public float getMinReceiverX() {
		return minReceiverX;
	}

	public float getMinReceiverY() {
		return minReceiverY;
	}

	public float getMinReceiverZ() {
		return minReceiverZ;
	}

	public float getMinShotX() {
		return minShotX;
	}

	public float getMinShotY() {
		return minShotY;
	}

	public float getMinShotZ() {
		return minShotZ;
	}

	public float getMinX() {
		return Math.min(minReceiverX, minShotX);
	}

	public float getMinY() {
		return Math.min(minReceiverY, minShotY);
	}

	public float getMinZ() {
		return Math.min(minReceiverZ, minShotZ);
	}

	/**
	 * Linear scan returning the first shot with this ID, or null when none matches.
	 */
	public Shot getShot(int shotID) {
		Shot aShot = null;
		int shotCount = getShotCount();
		for (int i = 0; i < shotCount; i++) {
			aShot = shots[i];
			if (aShot.shotID == shotID)
				return aShot;
		}
		return null;
	}

	/**
	 * Returns a 1-based position (shots[0] gives 1), unlike getShotSequencefromID which is
	 * 0-based.
	 */
	public int getShotSequence(int shotID) {
		int shotCount = getShotCount();
		for (int i = 0; i < shotCount; i++) {
			if (shots[i].shotID == shotID)
				return i + 1;
		}

		return NA;
	}

	public Receiver getNthReceiver(int n) {
		return receivers[n];
	}

	public Shot getNthShot(int n) {
		return shots[n];
	}

	/**
	 * Gives 0 before the first setTrace has filled traces.
	 */
	public int getCurrentTraceCount() {
		if (traces == null)
			return 0;
		return traces.length;
	}

	/**
	 * Mode 1 reads the contiguous records of shots[thShot] into traceBuff. Modes 2 and 3 both read
	 * the traces listed in station, so setStation or setOffset must first fill station for the
	 * wanted receiver or offset. Any other mode leaves traces as it was, and a null result becomes
	 * an empty array so length checks in callers hold.
	 */
	public void setTrace() throws Exception {

		if (shotReceiverOffset == 2) {
			traces = getTrace_CommonReceiver();
		} else if (shotReceiverOffset == 1) {
			traces = getTraceCommonShot(shots[thShot], traceBuff);
		} else if (shotReceiverOffset == 3) { // common offset
			traces = getTrace_CommonReceiver();
		}

		if (traces == null)
			traces = new Trace[0];
	}

	/**
	 * Clamps the index: -3 gives the first trace and any index past the end gives the last.
	 */
	public Trace getNthTrace(int i) {
		if (i < 0)
			i = 0;
		if (i >= traces.length) {
			i = traces.length - 1;
		}
		return traces[i];
	}

	/**
	 * Mirrors setTrace but returns the array without storing it, and in common shot mode reads
	 * through traceBuff2 so traceBuff keeps the current shot's block.
	 */
	public Trace[] getTrace(Shot s) throws Exception {
		if (shotReceiverOffset == 2) {
			return getTrace_CommonReceiver();
		} else if (shotReceiverOffset == 3) {
			return getTrace_CommonReceiver();
		} else {
			return getTraceCommonShot(s, traceBuff2);
		}
	}

	/**
	 * Returns the shared traceBuff2 itself, so only its first traceCount * 28 bytes belong to this
	 * shot, and the next user of that buffer overwrites them.
	 */
	public byte[] getTrace_CommonShot(Shot s) throws Exception {
		int traceCount = s.getTraceCount();
		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
		traceFile.seek(s.start * 28L);
		traceFile.read(traceBuff2, 0, traceCount * 28);
		traceFile.close();
		return traceBuff2;
	}

	/**
	 * Decodes 28-byte records: seqNum, shotID and recID are ints at 0, 4 and 8, and recX, recY,
	 * recZ and time are floats at 12 to 24. d is the horizontal shot-to-receiver distance.
	 * Sequence numbers must rise by one per record; the first break is printed and one warning
	 * names the shot, but all traces are still returned.
	 */
	private Trace[] getTraceCommonShot(Shot s, byte[] buff) throws Exception { // common shot
		int traceCount = s.getTraceCount();
		boolean ok = true;
		int seqNum = 0;
		Trace[] traces = new Trace[traceCount];
		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
		// start * 28L is computed in long so large trace indexes do not overflow int before the
		// seek.
		traceFile.seek(s.start * 28L);
		traceFile.read(buff, 0, traceCount * 28);
		traceFile.close();
		for (int i = 0; i < traceCount; i++) {
			int p = i * 28;
			Trace t = new Trace();
			t.seqNum = ByteUtil.getInt(buff, p + 0);

			t.shotID = ByteUtil.getInt(buff, p + 4);
			t.recID = ByteUtil.getInt(buff, p + 8);
			t.recX = ByteUtil.getFloat(buff, p + 12);
			t.recY = ByteUtil.getFloat(buff, p + 16);
			t.recZ = ByteUtil.getFloat(buff, p + 20);
			t.time = ByteUtil.getFloat(buff, p + 24);
			t.d = (float) Math.sqrt((s.x - t.recX) * (s.x - t.recX) + (s.y - t.recY) * (s.y - t.recY));

			traces[i] = t;
			if (ok) {
				if (i > 0 && t.seqNum != seqNum + 1) {
					ok = false;

					printTrace(traces[i]);

				}
			}
			seqNum = t.seqNum;
		}

		if (!ok) {
			String msg = "Warning: The trace file (shotID = " + s.shotID + ") was damaged";
			JOptionPane.showMessageDialog(null, msg, "Warning", JOptionPane.WARNING_MESSAGE);
		}

		return traces;
	}

	/**
	 * Linear scan by exact receiver ID; the first match in array order wins.
	 */
	public Receiver getReceiver(int recID) {
		int receiverCount = receivers.length;
		for (int i = 0; i < receiverCount; i++) {
			if (recID == receivers[i].id)
				return receivers[i];
		}

		return null;
	}

	/**
	 * Matches within 0.001 in both x and y, taking the first receiver in array order.
	 */
	public Receiver getReceiver(float x, float y) {
		int receiverCount = receivers.length;
		for (int i = 0; i < receiverCount; i++) {
			Receiver r = receivers[i];
			if (Math.abs(x - r.x) < 0.001F)
				if (Math.abs(y - r.y) < 0.001F)
					return r;
		}

		return null;
	}

	public int getReceiverCount() {
		return receivers.length;
	}

	public Receiver[] getReceivers() {
		return receivers;
	}

	/**
	 * Receiver file layout is an int count, then four floats minX, maxX, minY, maxY, then count
	 * records each read by the Receiver constructor. The z bounds come from the records and are
	 * only widened here.
	 */
	public void setReceivers() throws Exception {
		File file = new File(buildProjectFileName(RECEIVER_EXTENSION));

		if (!file.exists()) {
			String msg = "Receiver file \"" + file.getPath() + "\" is not found.";
			throw new Exception(msg);
		}

		if (!file.canRead())
			throw new Exception("Receiver file can not read");

		receiverIndexMap = new HashMap<>();
		RandomAccessFile receiverFile = new RandomAccessFile(file, "r");

		int receiverCount = receiverFile.readInt();
		receivers = new Receiver[receiverCount];
		minReceiverX = receiverFile.readFloat();
		maxReceiverX = receiverFile.readFloat();
		minReceiverY = receiverFile.readFloat();
		maxReceiverY = receiverFile.readFloat();
		for (int i = 0; i < receiverCount; i++) {
			Receiver r = new Receiver(receiverFile);
			if (r.z > maxReceiverZ)
				maxReceiverZ = r.z;
			if (r.z < minReceiverZ)
				minReceiverZ = r.z;

			receivers[i] = r;
			receiverIndexMap.put(r.id, i);
		}

		receiverFile.close();
	}

	public int getShotCount() {
		if (shots != null)
			return shots.length;
		return 0;
	}

	/**
	 * Compares squared distances, starting from Integer.MAX_VALUE, so only shots with squared
	 * distance below about 2.1e9 can be chosen; on ties the earlier shot is kept.
	 */
	public Shot getShot(float x, float y) {
		Shot aShot = null;

		if (shots == null)
			return null;

		int len = shots.length;
		int closer = -1;
		float distance = Integer.MAX_VALUE;
		for (int i = 0; i < len; i++) {
			aShot = shots[i];

			float temp = (aShot.x - x) * (aShot.x - x) + (aShot.y - y) * (aShot.y - y);
			if (distance > temp) {
				distance = temp;
				closer = i;
			}
		}
		if (closer >= 0)
			return shots[closer];
		return null;
	}

	public Shot[] getShots() { return shots; }

	/**
	 * The shot file has the same layout as the receiver file: count, x/y bounds, then records read
	 * by the Shot constructor. open calls this before sizing its buffers, because
	 * getMaxReceiverOfShot reads shots.
	 */
	public void setShots() throws Exception {

		shotFileName = buildProjectFileName(SHOT_EXTENSION);
		File file = new File(shotFileName);

		if (!file.exists()) {
			String msg = "Shot file \"" + file.getPath() + "\" not found.";
			throw new Exception(msg);
		}

		if (!file.canRead())
			throw new Exception("Shot file can not read");
		shotIndexMap = new HashMap<>();

		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
		int shotCount = shotFile.readInt();
		shots = new Shot[shotCount];
		minShotX = shotFile.readFloat();
		maxShotX = shotFile.readFloat();
		minShotY = shotFile.readFloat();
		maxShotY = shotFile.readFloat();

		for (int i = 0; i < shotCount; i++) {
			shots[i] = new Shot(shotFile);

			if (minShotZ > shots[i].z)
				minShotZ = shots[i].z;
			if (maxShotZ < shots[i].z)
				maxShotZ = shots[i].z;
			if (!shotIndexMap.containsKey(shots[i].shotID)) {
				shotIndexMap.put(shots[i].shotID, i);
			}
		}

		shotFile.close();

		// check shot depth file
		file = new File(buildProjectFileName(SHOT_DEPTH_EXTENSION));

		if (file.exists()) {
			RandomAccessFile shotdFile = new RandomAccessFile(file, "r");
			// The depth file starts with an int that is skipped, then a count, then an id and a
			// depth per shot; depths go to shots in file order by position, and the id read is not
			// used for matching.
			int id = shotdFile.readInt();
			shotCount = shotdFile.readInt();
			for (int i = 0; i < shotCount; i++) {
				Shot s = shots[i];
				id = shotdFile.readInt();
				s.depth = shotdFile.readFloat();
			}

			shotdFile.close();
		}
	}

	/**
	 * Both lookups work on the current traces, so the "sequence" is a position in traces;
	 * getReceiverSequenceFromID instead returns an index into receivers.
	 */
	public int getReceiverIDfromSequence(int i) {
		return traces[i].recID;
	}

	public int getReceiverSequencefromID(int id) {
		int nr = traces.length;
		for (int i = 0; i < nr; i++) {
			if (traces[i].recID == id)
				return i;
		}
		return NA;
	}

	public int getShotIDfromSequence(int i) {
		return shots[i].shotID;
	}

	public int getShotSequencefromID(int id) {
		int nr = shots.length;
		for (int i = 0; i < nr; i++) {
			if (shots[i].shotID == id)
				return i;
		}
		return NA;
	}

	public String getSEGYFileName() { return segyFileName; }

	/**
	 * Order matters. readProject sets segyFileName, segyMap and traceFileName for every later
	 * step, and setShots must come before the buffers because their size comes from the largest
	 * shot. loadKillReverseFlag and setTrace then use those buffers. statusListener is called
	 * without a null check, so addStatusListener must come first, and isOpen turns true only after
	 * every step succeeds.
	 */
	public void open(String projectFileName) throws Exception {
		this.projectFileName = projectFileName;
		statusListener.statusUpdate((float) 10, "Reading Segy Information");

		// Every open starts in common shot mode.
		shotReceiverOffset = 1;
		readProject(projectFileName);
		openSEGYFile();

		setShots();

		// byteBuff uses 16 bytes per trace, enough for one shot's 12-byte station records or
		// 16-byte offset records; traceBuff and traceBuff2 each hold one shot of 28-byte trace
		// records.
		byteBuff = new byte[getMaxReceiverOfShot() * 16];
		traceBuff = new byte[getMaxReceiverOfShot() * 28];
		traceBuff2 = new byte[getMaxReceiverOfShot() * 28];
		setReceivers();
		initOffset();
		loadKillReverseFlag();

		setTrace(); // common shot
		setCRG();
		setCOG();

		loadProjectLine();
		loadRelocation();
		upholeDoc = null;

		isOpen = true;
		statusListener.statusUpdate((float) 0, "  ");

		super.open(projectFileName);
	}

	/**
	 * Without a SEG-Y file, the unit and the rotation settings come from "_tt_parm.dat" instead.
	 * Otherwise the unsigned short at byte 3220 becomes the trace byte length, the short at 3254
	 * goes into mUnit, and both cursors reset to the first shot.
	 */
	private void openSEGYFile() throws Exception {
		if (segyFileName == null) {
			segyData = null;
			thShot = 0;
			prevThShot = NA;
			loadTravelTimeParm();
			return;
		}

		statusListener.statusUpdate((float) 50, "Opening SEGY file.");
		RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
		// trace length in bytes: 240-byte header + 4 bytes per sample
		segyFile.seek(3220);
		nSamples = 240 + 4 * segyFile.readUnsignedShort();
		segyFile.seek(3254);
		mUnit = segyFile.readShort();

		// Samples read through BalanceSegyReader are rescaled by a single factor fixed on the
		// first trace it processes.
		segyData = new BalanceSegyReader(segyFileName);
		thShot = 0;
		prevThShot = NA;
		segyFile.close();
	}

	/**
	 * Defaults are reset first, so a missing file gives unit 0, angle 90 and no shift. Each line
	 * is "name value" with names matched case-insensitively; ShiftX and ShiftY go to rotX and
	 * rotY, and other names are ignored. A line with fewer than two tokens throws
	 * NoSuchElementException out of open.
	 */
	private void loadTravelTimeParm() throws Exception {
		mUnit = 0;
		angle = 90;
		rotX = 0;
		rotY = 0;

		String fileName = buildProjectFileName("_tt_parm.dat");
		File file = new File(fileName);
		if (!file.exists())
			return;

		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String line = null;
		while ((line = reader.readLine()) != null) {
			StringTokenizer tokenizer = new StringTokenizer(line);
			String name = tokenizer.nextToken();
			String data = tokenizer.nextToken();

			if (name.compareToIgnoreCase("Unit") == 0)
				mUnit = Integer.parseInt(data);
			else if (name.compareToIgnoreCase("Angle") == 0)
				angle = Float.parseFloat(data);
			else if (name.compareToIgnoreCase("ShiftX") == 0)
				rotX = Float.parseFloat(data);
			else if (name.compareToIgnoreCase("ShiftY") == 0)
				rotY = Float.parseFloat(data);
		}
		reader.close();
	}

	/**
	 * Fields are split on whitespace: field 0 is the shot ID, fields 4, 5 and 6 are x, y and z,
	 * and fields 1 to 3 are ignored. A later line for the same ID overwrites an earlier one
	 * through addRelocation, and a line with fewer than seven fields throws out of open.
	 */
	void loadRelocation() throws Exception {

		String fileName = buildProjectFileName("_relocation.loc");

		File f = new File(fileName);
		if (!f.exists())
			return;

		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);

		String line = null;

		try {
		while ((line = br.readLine()) != null) {
			line = line.trim();
			String numbers[] = line.split("\\s+");
			int id = Integer.parseInt(numbers[0]);
			float x = Float.parseFloat(numbers[4]);
			float y = Float.parseFloat(numbers[5]);
			float z = Float.parseFloat(numbers[6]);
			addRelocation(id, x, y, z);
		}
		} finally {
			fr.close();
		}
	}

	public void readProject(String projectFileName) throws Exception {
		File file = new File(projectFileName);

		if (!file.exists()) {
			String msg = "Project file \"" + file.getPath() + "\" not found.";
			throw new Exception(msg);
		}

		if (!file.canRead())
			throw new Exception("Can not read");

		BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
		String name = stream.readLine();
		String mapName = stream.readLine();
		String newName = stream.readLine();
		stream.close();

		if (newName != null && newName.startsWith("TransformedSEGY")) {
			StringTokenizer token = new StringTokenizer(newName, "=");
			token.nextToken();
			// The text after '=' is trimmed and used as the SEG-Y path.
			name = token.nextToken().trim();
		}

		Debug.printMessage("Read SEGY From Project File : " + name);

		// A project file with fewer than two lines fails here as empty.
		if (name == null || mapName == null)
			throw new Exception("Empty project");
		else {
			if (name.equalsIgnoreCase("null")) {
				segyFileName = null;
			} else {
				file = new File(name);
				if (file.exists()) {
					segyFileName = name;
				} else {

					int dirIndex = projectFileName.lastIndexOf(File.separator);
					int nameSepIndex = name.lastIndexOf(File.separator);

					if (nameSepIndex == -1) {
						nameSepIndex = name.lastIndexOf('\\');
						if ((nameSepIndex == -1)) {
							nameSepIndex = name.lastIndexOf('/');
						}
					}
					int nameEnd = name.length();

					// When the project path has no separator, dirIndex is -1 and substring(0, 0)
					// is empty, so the bare name resolves against the working directory.
					segyFileName = projectFileName.substring(0, dirIndex + 1) + name.substring(nameSepIndex + 1, nameEnd);

					file = new File(segyFileName);

					if (!file.exists()) {
						throw new Exception("No SEGY file : " + segyFileName);
					}
				}
			}

			if (mapName.equalsIgnoreCase("null"))
				mapName = null;

			if (mapName != null) {
				file = new File(mapName);

				if (file.exists()) {
					segyMapFileName = mapName;
				} else {
					int dirIndex = projectFileName.lastIndexOf(File.separator);
					int nameSepIndex = mapName.lastIndexOf(File.separator);
					int nameEnd = mapName.length();
					if ((nameSepIndex == -1)) {
						nameSepIndex = mapName.lastIndexOf('\\');
						if ((nameSepIndex == -1)) {
							nameSepIndex = mapName.lastIndexOf('/');
						}
					}

					segyMapFileName = projectFileName.substring(0, dirIndex + 1) + mapName.substring(nameSepIndex + 1, nameEnd);
				}

				file = new File(segyMapFileName);

				// A missing map file falls back to the default SEGYHeaderMap and clears
				// segyMapFileName instead of failing.
				if (file.exists()) {
					segyMap = new SEGYHeaderMap(segyMapFileName);
				} else {
					segyMap = new SEGYHeaderMap();
					segyMapFileName = null;
				}
			} else {
				segyMap = new SEGYHeaderMap();
			}

			// The trace file is required even when no SEG-Y file is named.
			traceFileName = buildProjectFileName(TRACE_EXTENSION);
			file = new File(traceFileName);

			if (!file.exists()) {
				String msg = "Project file \"" + file.getPath() + "\" not found.";
				throw new Exception(msg);
			}

			if (!file.canRead()) {
				throw new Exception("Can not read");
			}
		}
	}

	public void save() throws Exception {
		super.save();
	}

	/**
	 * In common shot mode, traceOK first confirms the traces still belong to the current shot in
	 * sequence. The whole block is then re-serialized into traceBuff and written over records
	 * start..end, with pickCount counting times in [0, 20). Receiver and offset modes write only
	 * the times. Failed checks return after their dialog, I/O errors are only logged, and
	 * PickRegister.savePickInfo runs only when a SEG-Y file exists.
	 */
	public void savePicks() {
		int traceCount = traces.length;
		if (traceCount == 0)
			return;
		boolean isShot = true;
		int index = thShot;

		try {
			if (shotReceiverOffset == 2 || shotReceiverOffset == 3) { // common receiver, common offset
				if (shotReceiverOffset == 2 ? !traceOK_CommonReceiver2() : !traceOK_CommonReceiver3())
					return;
				savePicks_CommonReceiver();
				isShot = false;
				// For gathers, PickRegister receives the gather's station or offset number instead
				// of the shot index.
				index = station[0].seqStation;
			} else {
				if (!traceOK())
					return;

				int pickCount = 0;
				RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "rw");
				RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");

				for (int i = 0; i < traceCount; i++) {
					int p = i * 28;
					ByteUtil.putInt(traces[i].seqNum, traceBuff, p + 0);
					ByteUtil.putInt(traces[i].shotID, traceBuff, p + 4);
					ByteUtil.putInt(traces[i].recID, traceBuff, p + 8);
					ByteUtil.putFloat(traces[i].recX, traceBuff, p + 12);
					ByteUtil.putFloat(traces[i].recY, traceBuff, p + 16);
					ByteUtil.putFloat(traces[i].recZ, traceBuff, p + 20);
					ByteUtil.putFloat(traces[i].time, traceBuff, p + 24);

					if (traces[i].time >= 0 && traces[i].time < 20)
						pickCount++;
				}
				Shot s = shots[thShot];
				s.pickCount = pickCount;
				// The shot record with its new pickCount is saved before the trace block is
				// written.
				s.save(shotFile, s.shotOffset);
				shotFile.close();

				traceFile.seek(s.start * 28L);
				traceFile.write(traceBuff, 0, traceCount * 28);
				traceFile.close();
			}

			if (segyFileName != null)
				PickRegister.savePickInfo(traces, index, isShot, projectFileName);
		} catch (Exception ex) {
			Debug.printStackTrace(ex);
		}
	}

	/**
	 * The first trace's seqNum must equal the shot's start; from the second trace on, shotID must
	 * match and seqNum must rise by one. Only the first error is shown.
	 */
	private boolean traceOK() {
		String err = null;
		int traceCount = traces.length;
		int sID = shots[thShot].shotID;
		int start = shots[thShot].start;

		int seqNum = traces[0].seqNum;
		if (seqNum != start) {
			err = "Trace (sid=" + sID + ") Sequence is wrong";
			printTrace(traces[0]);
		}

		if (err == null) {
			for (int i = 1; i < traceCount; i++) {

				if (traces[i].shotID != sID) {
					err = "Trace (sid=" + sID + ") ShotID is wrong";
					printTrace(traces[i]);
					break;
				}

				if (traces[i].seqNum != seqNum + 1) {
					err = "Trace (sid=" + sID + ", rid=" + traces[i].recID + ") Sequence# is wrong: "

							+ traces[i].seqNum;
					printTrace(traces[i]);
					break;
				}
				seqNum = traces[i].seqNum;
			}
		}

		if (err != null) {
			JOptionPane.showMessageDialog(null, err, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Every trace needs a non-negative seqNum, which savePicks_CommonReceiver uses as its file
	 * position, and must belong to receivers[commonReceiverIndex].
	 */
	private boolean traceOK_CommonReceiver2() {
		String err = null;
		int traceCount = traces.length;
		int rID = receivers[commonReceiverIndex].id;

		for (int i = 0; i < traceCount; i++) {
			if (traces[i].seqNum < 0) {
				err = "Trace (sid=" + traces[i].shotID + ", rid=" + traces[i].recID + ") Sequence# is wrong: "
						+ traces[i].seqNum;
				printTrace(traces[i]);
				break;
			}
			if (traces[i].recID != rID) {
				err = "Trace (sid=" + traces[i].shotID + ") ReceiverID is wrong";
				printTrace(traces[i]);
				break;
			}
		}

		if (err != null) {
			JOptionPane.showMessageDialog(null, err, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	private void printTrace(Trace trace) {
		System.err.println(" ");
		System.err.println("Trace error:");
		System.err.println("    seqNum=" + trace.seqNum);
		System.err.println("    shotID=" + trace.shotID);
		System.err.println("    recID=" + trace.recID);
		System.err.println("    recX=" + trace.recX);
		System.err.println("    recY=" + trace.recY);
		System.err.println("    recZ=" + trace.recZ);
		System.err.println("    time=" + trace.time);
		System.err.println(" ");
	}

	/**
	 * Offset gathers get only the seqNum check, and the faulty trace is not printed.
	 */
	private boolean traceOK_CommonReceiver3() {
		String err = null;
		int traceCount = traces.length;

		for (int i = 0; i < traceCount; i++) {
			if (traces[i].seqNum < 0) {
				err = "Trace (sid=" + traces[i].shotID + ", rid=" + traces[i].recID + ") Sequence# is wrong: "

						+ traces[i].seqNum;
				break;
			}
		}

		if (err != null) {
			JOptionPane.showMessageDialog(null, err, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Each time goes to its own record at seqNum * 28 + 24, the time field. station[i] must
	 * describe traces[i], which holds when both came from the same setTrace. A shot's pickCount is
	 * only raised from 0 to 1, never recounted or lowered here.
	 */
	private synchronized void savePicks_CommonReceiver() throws Exception {
		int traceCount = traces.length;

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "rw");
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");

		for (int i = 0; i < traceCount; i++) {
			traceFile.seek(traces[i].seqNum * 28L + 24L);
			traceFile.writeFloat(traces[i].time);

			if (traces[i].time >= 0.0) {
				int ishot = station[i].seqShot;
				Shot s = getNthShot(ishot);
				if (s.pickCount == 0) {
					s.pickCount = 1; // change to 1 anyway
					s.save(shotFile, s.shotOffset);
				}
			}
		}

		traceFile.close();
		shotFile.close();
	}// savePicks_CommonReceiver

	/**
	 * Rewrites one shot record in place at its shotOffset.
	 */
	public void updateShotFile(Shot s) throws Exception {
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");
		s.save(shotFile, s.shotOffset);
		shotFile.close();
	}

	public void setOffsetPoint(float x, float y, int sign) {
		offsetX = x;
		offsetY = y;
		zSign = sign;
	}

	/**
	 * Replaces everything from the last '.' of the project path with the extension: "survey.prj"
	 * with ".shot" gives "survey.shot", and "_crg.sgy" gives "survey_crg.sgy". A path with no dot
	 * gets the extension appended.
	 */
	public String buildProjectFileName(String extension) {
		return buildProjectFileName(extension, projectFileName);
	}

	public String buildProjectFileName(String extension, String projectFileName) {
		String fileName = null;

		int extensionIndex = projectFileName.lastIndexOf('.');

		if (extensionIndex == -1)
			fileName = projectFileName + extension;
		else {
			fileName = projectFileName.substring(0, extensionIndex) + extension;
		}

		return fileName;
	}

	/**
	 * Checks suffixes _01 to _999 and returns one past the highest existing one: with _01 and _03
	 * present it returns _04 although _02 is free, and with none present it returns _01. Only
	 * numbers below 10 are zero-padded.
	 */
	public String getNewFileName(String EXTENSION) {
		int index = 1;
		String number = null;
		for (int i = 1; i < 1000; i++) {

			if (i < 10)
				number = "_0" + i;
			else
				number = "_" + i;

			String name = buildProjectFileName(number + EXTENSION);
			File file = new File(name);
			if (file.exists())
				index = i + 1;
		}

		if (index < 10)
			number = "_0" + index;
		else
			number = "_" + index;
		String lastName = buildProjectFileName(number + EXTENSION);
		return lastName;
	}

	/**
	 * Returns false when already on the last shot; otherwise it steps k shots and clamps to the
	 * last. prevThShot is recorded before the move, and if reading fails the method returns false
	 * but thShot stays moved.
	 */
	public boolean nextShot(int k) {
		int ns = getShotCount();
		if (thShot >= ns - 1)
			return false;

		prevThShot = thShot;
		thShot += k;
		if (thShot >= ns)
			thShot = ns - 1;
		try {
			setTrace();
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Mirror of nextShot: false at the first shot, otherwise it steps back k and clamps at 0.
	 */
	public boolean prevShot(int k) {
		if (thShot <= 0)
			return false;

		prevThShot = thShot;
		thShot -= k;
		if (thShot < 0)
			thShot = 0;

		try {
			setTrace();
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return false;
	}

	public Shot getCurrentShot() {
		return shots[thShot];
	}

	public int getCurrentShotIndex() {
		return thShot;
	}

	/**
	 * Valid only after a move; while prevThShot is NA there is no previous shot to index.
	 */
	public Shot getPrevShot() {
		return shots[prevThShot];
	}

	/**
	 * Takes a 0-based index into shots, not a shot ID, and does no range check before setTrace.
	 */
	public boolean newShot(int i) {
		prevThShot = thShot;

		thShot = i; // use sequence order
		try {
			setTrace();
			return true;
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		return false;
	}

	public void setStation() {
		station = getStation(commonReceiverIndex);
	}

	public stationData[] getStation() {
		return station;
	}

	/**
	 * The station file holds a 12-byte record per global trace: seqShot, seqTrace and seqStation
	 * ints. Every shot's block is scanned and records whose seqStation equals iStation are kept,
	 * so the result is ordered by shot, then trace. A negative index or any exception gives null.
	 */
	public stationData[] getStation(int iStation) {
		stationData[] this_station = null;
		if (iStation < 0)
			return this_station;
		try {
			ArrayList data = new ArrayList(100);

			RandomAccessFile stationFile = new RandomAccessFile(buildProjectFileName(STATION_EXTENSION), "rw");

			int ns = getShotCount();
			for (int is = 0; is < ns; is++) {
				int n = shots[is].end - shots[is].start + 1;
				long index = 12L * shots[is].start;
				stationFile.seek(index);
				stationFile.read(byteBuff, 0, n * 12);
				for (int ir = 0; ir < n; ir++) {
					int p = ir * 12;
					int seqStation = ByteUtil.getInt(byteBuff, p + 8);
					if (iStation == seqStation) {
						stationData sdata;
						sdata = new stationData();
						sdata.seqShot = ByteUtil.getInt(byteBuff, p);
						sdata.seqTrace = ByteUtil.getInt(byteBuff, p + 4);
						sdata.seqStation = seqStation;
						data.add(sdata);
					}
				}
			}

			int size = data.size();
			this_station = new stationData[size];
			for (int i = 0; i < size; i++)
				this_station[i] = (stationData) data.get(i);

			stationFile.close();
			data = null;
		} catch (Exception ex) {
			this_station = null;
		}

		return this_station;
	}

	public Receiver getPreviousCommonReceiver() {
		return receivers[prevCommonReceiverIndex];
	}

	public Receiver getCurrentCommonReceiver() {
		return receivers[commonReceiverIndex];
	}

	/**
	 * The header holds int numOffset, floats dOffset, minOffset and maxOffset, and ints nOffsetMin
	 * and nOffsetMax; getOffsets reads records from byte 100 on. The file stays open until close.
	 */
	private void initOffset() throws Exception {
		offsetFile = null;

		File file = new File(buildProjectFileName(".offset"));
		if (!file.exists())
			return;

		offsetFile = new RandomAccessFile(file, "r");
		numOffset = offsetFile.readInt();
		dOffset = offsetFile.readFloat();
		minOffset = offsetFile.readFloat();
		maxOffset = offsetFile.readFloat();
		nOffsetMin = offsetFile.readInt();
		nOffsetMax = offsetFile.readInt();

	}

	/**
	 * Needs a SEG-Y file and both "_crg.sgy" and "_crg.index"; the index is an int count followed
	 * by count start/end pairs. Any failure is logged and leaves both fields null, so callers
	 * treat it as absent.
	 */
	private void setCRG() {
		segy_crg_Data = null;
		crgSegyIndex = null;
		if (segyFileName == null)
			return;

		try {
			String segyName = buildProjectFileName("_crg.sgy");
			File file1 = new File(segyName);
			if (!file1.exists())
				return;
			File file2 = new File(buildProjectFileName("_crg.index"));
			if (!file2.exists())
				return;

			segy_crg_Data = new cgSegyReader(segyName);
			RandomAccessFile raFile = new RandomAccessFile(file2, "r");
			int n = raFile.readInt();
			crgSegyIndex = new int[n][2];
			for (int i = 0; i < n; i++) {
				crgSegyIndex[i][0] = raFile.readInt();
				crgSegyIndex[i][1] = raFile.readInt();
			}
			raFile.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			segy_crg_Data = null;
			crgSegyIndex = null;
		}
	} // setCRG

	/**
	 * Same loading as setCRG, for the "_cog.sgy" and "_cog.index" pair of offset gathers.
	 */
	private void setCOG() {
		segy_cog_Data = null;
		cogSegyIndex = null;
		if (segyFileName == null)
			return;

		try {
			String segyName = buildProjectFileName("_cog.sgy");
			File file1 = new File(segyName);
			if (!file1.exists())
				return;
			File file2 = new File(buildProjectFileName("_cog.index"));
			if (!file2.exists())
				return;

			segy_cog_Data = new cgSegyReader(segyName);
			RandomAccessFile raFile = new RandomAccessFile(file2, "r");
			int n = raFile.readInt();
			cogSegyIndex = new int[n][2];
			for (int i = 0; i < n; i++) {
				cogSegyIndex[i][0] = raFile.readInt();
				cogSegyIndex[i][1] = raFile.readInt();
			}
			raFile.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			segy_cog_Data = null;
			cogSegyIndex = null;
		}
	}

	/**
	 * Common shot mode gives 0; modes 2 and 3 need the matching index loaded and the current
	 * receiver or offset index in range.
	 */
	public int getStartIndexCROG() {
		if (shotReceiverOffset == 2)
			return crgSegyIndex[commonReceiverIndex][0];
		else if (shotReceiverOffset == 3)
			return cogSegyIndex[commonOffsetIndex][0];
		else
			return 0;
	}

	public int getEndIndexCROG() {
		if (shotReceiverOffset == 2)
			return crgSegyIndex[commonReceiverIndex][1];
		else if (shotReceiverOffset == 3)
			return cogSegyIndex[commonOffsetIndex][1];
		else
			return 0;
	}

	public void setOffset() throws Exception {
		station = getOffsets(commonOffsetIndex);
	}

	/**
	 * Records are 16 bytes from byte 100: seqShot, seqTrace and seqOffset ints plus the offset
	 * float at 12. Matches are collected in shot, then trace order, and the offset value is copied
	 * into each stationData.
	 */
	public stationData[] getOffsets(int iOffset) {
		if (offsetFile == null)
			return null;
		if (iOffset < 0)
			return null;

		stationData[] this_station = null;
		try {
		    ArrayList data = new ArrayList(100);
			int ns = getShotCount();
			for (int is = 0; is < ns; is++) {
				int n = shots[is].end - shots[is].start + 1;
				long index = 100L + 16L * shots[is].start;

				offsetFile.seek(index);
				offsetFile.read(byteBuff, 0, n * 16);
				for (int ir = 0; ir < n; ir++) {
					int p = ir * 16;
					int seqOffset = ByteUtil.getInt(byteBuff, p + 8);
                    float offset = ByteUtil.getFloat(byteBuff, p + 12);
					if (iOffset == seqOffset) {
					    stationData sdata;
						sdata = new stationData();
						sdata.seqShot = ByteUtil.getInt(byteBuff, p);
						sdata.seqTrace = ByteUtil.getInt(byteBuff, p + 4);
						sdata.seqStation = seqOffset;
						sdata.offset = offset;
						data.add(sdata);
					}
				}
			}
			int size = data.size();
			this_station = new stationData[size];
			for (int i = 0; i < size; i++)
				this_station[i] = (stationData) data.get(i);

			data = null;
	
		} catch (Exception ex) {
			this_station = null;
		}

		return this_station;
	}

	private Trace[] getTrace_CommonReceiver() throws Exception {
		return getTrace_CommonReceiver(station);
	}

	/**
	 * Each trace is read by its seqTrace through Trace.read, in station order. An empty station
	 * gives null, which setTrace turns into an empty array. The first negative seqNum marks its
	 * shot, and one warning names that shot after the loop.
	 */
	public Trace[] getTrace_CommonReceiver(stationData[] the_station) throws Exception {
		int traceCount = the_station.length;
		if (traceCount == 0)
			return null;

		boolean ok = true;
		int seqShot = 0;
		Trace[] traces = new Trace[traceCount];
		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");

		for (int i = 0; i < traceCount; i++) {
			Trace t = new Trace();
			int itrace = the_station[i].seqTrace;
			t.read(traceFile, itrace);

			traces[i] = t;

			if (ok) {
				if (t.seqNum < 0) {
					ok = false;
					seqShot = the_station[i].seqShot;
				}
			}
		}
		traceFile.close();
		if (!ok) {
			int sid = shots[seqShot].shotID;
			String msg = "Warning: In the shot (ID = " + sid + "), trace was damaged";
			JOptionPane.showMessageDialog(null, msg, "Warning", JOptionPane.WARNING_MESSAGE);
		}
		return traces;
	}

	/**
	 * Copies the int offsets left by getReceiverOffset into floats, so getReceiverOffset must have
	 * run first.
	 */
	public float[] getOffset() {
		float[] foffset = new float[offset.length];

		for (int i = 0; i < offset.length; i++)
			foffset[i] = offset[i];

		return foffset;
	}

	/**
	 * Clamps the index into range, and gives 0 before any offsets are computed.
	 */
	public int getOffset(int i) {
		if (offset == null)
			return 0;

		if (i < 0)
			i = 0;
		else if (i >= offset.length)
			i = offset.length - 1;

		return offset[i];
	}

	/**
	 * Stores the rounded shot-to-receiver distance per trace. In 2D (FileNameManager.is3D false),
	 * traces before the nearest receiver are then negated, so the line reads as negative on one
	 * side of the shot and positive on the other. The nearest trace is the first minimum, and
	 * whether it is negated itself depends on its direction from the shot.
	 */
	public int[] getReceiverOffset() {
		if (shotReceiverOffset == 2 || shotReceiverOffset == 3) // common receiver,offset
			return getReceiverOffset_CommonReceiver();

		Shot shot = shots[thShot];

		int nr = traces.length;
		offset = new int[nr];

		int d = Integer.MAX_VALUE;
		int index = 0;

		for (int i = 0; i < nr; i++) {
			offset[i] = (int) Math
					.round(Math.sqrt((shot.x - traces[i].recX) * (shot.x - traces[i].recX) + (shot.y - traces[i].recY) * (shot.y - traces[i].recY)));
			if (!FileNameManager.is3D && d > offset[i]) {
				d = offset[i];
				index = i;
			}
		}

		// determine negative sign
		if (!FileNameManager.is3D) {

			double rx = traces[index].recX - shot.x;
			double ry = traces[index].recY - shot.y;
			// When the nearest receiver lies within 0.1 of the shot in both x and y, its direction
			// is not used and only the traces before it are negated.
			if (Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1) { // if it is not the shot location:

				// The azimuth is atan2(dx, dy) in degrees folded into 0..360, and its difference
				// from the far end trace's azimuth is folded into 0..180. Example: shot (0,0),
				// receivers at x = -20, -10, 10, 20: nearest is index 1 at 270°, trace 0 is also
				// at 270°, the difference 0 < 90 moves index to 2, giving -20, -10, 10, 20.
				float a1 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
				if (a1 < 0)
					a1 = 360 + a1;

				if (index == 0) {
					rx = traces[nr - 1].recX - shot.x;
					ry = traces[nr - 1].recY - shot.y;
				} else {
					rx = traces[0].recX - shot.x;
					ry = traces[0].recY - shot.y;
				}
				float a2 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
				if (a2 < 0)
					a2 = 360 + a2;

				float a12 = Math.abs(a1 - a2);
				if (a12 > 180)
					a12 = 360 - a12;

				// When the nearest trace is first, it is negated only if the last trace lies more
				// than 90° away. Otherwise the nearest is negated along with the earlier traces
				// when it points the same way as trace 0, and left positive when it points away.
				if (index == 0) {
					if (a12 > 90)
						index++;
				} else {
					if (a12 < 90)
						index++;
				}
			}

			for (int i = 0; i < index; i++)
				offset[i] = -1 * offset[i];
		}

		return offset;
	}

	/**
	 * Each trace is measured from its own shot, found by shot ID. Common receiver gathers use the
	 * nearest-trace and azimuth rule of getReceiverOffset; common offset gathers sign traces from
	 * their bin limits instead.
	 */
	private int[] getReceiverOffset_CommonReceiver() {
		if (traces == null)
			return null;
		int nr = traces.length;
		offset = new int[nr];

		int d = Integer.MAX_VALUE;
		int index = 0;

		int ns = shots.length;
		int sid;
		Shot shot = null;

		for (int i = 0; i < nr; i++) {
			sid = traces[i].shotID;
			for (int is = 0; is < ns; is++) {
				if (shots[is].shotID == sid) {
					shot = shots[is];
					break;
				}
			}
			offset[i] = (int) Math
					.round(Math.sqrt((shot.x - traces[i].recX) * (shot.x - traces[i].recX) + (shot.y - traces[i].recY) * (shot.y - traces[i].recY)));
			if (!FileNameManager.is3D && d > offset[i]) {
				d = offset[i];
				index = i;
			}
		}

		// determine negative sign
		if (!FileNameManager.is3D) {

			if (shotReceiverOffset == 2) { // common receiver
				shot = getShot(traces[index].shotID);
				double rx = traces[index].recX - shot.x;
				double ry = traces[index].recY - shot.y;
				if (Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1) { // if it is not the shot location:

					float a1 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
					if (a1 < 0)
						a1 = 360 + a1;

					if (index == 0) {
						shot = getShot(traces[nr - 1].shotID);
						rx = traces[nr - 1].recX - shot.x;
						ry = traces[nr - 1].recY - shot.y;
					} else {
						shot = getShot(traces[0].shotID);
						rx = traces[0].recX - shot.x;
						ry = traces[0].recY - shot.y;
					}
					float a2 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
					if (a2 < 0)
						a2 = 360 + a2;

					float a12 = Math.abs(a1 - a2);
					if (a12 > 180)
						a12 = 360 - a12;

					if (index == 0) {
						if (a12 > 90)
							index++;
					} else {
						if (a12 < 90)
							index++;
					}
				}

				for (int i = 0; i < index; i++)
					offset[i] = -1 * offset[i];
			} else if (shotReceiverOffset == 3) { // common offset

				// The bin spans o1 to o2. Example: minOffset -150 and dOffset 100 give bin 0 as
				// [-150, -50], and all traces are negated. With minOffset -50, bin 0 is [-50, 50]:
				// offsets above 50 are negated, and those within 50 are negated only before the
				// nearest trace. Bins entirely above zero stay unsigned.
				float o1 = minOffset + dOffset * commonOffsetIndex;
				float o2 = o1 + dOffset;
				if (o1 < 0 && o2 <= 0) {
					for (int i = 0; i < nr; i++)
						offset[i] = -1 * offset[i];
				} else if (o1 < 0 && o2 > 0) {
					o1 = Math.abs(o1);
					for (int i = 0; i < nr; i++) {
						if (offset[i] > o2) {
							offset[i] = -1 * offset[i];
						} else if (offset[i] <= o1) {
							if (offset[i] <= o2) {
								if (i < index)
									offset[i] = -1 * offset[i];
							}
						}
					}
				}

			}

		}

		return offset;
	}

	/**
	 * Unrounded float version for any shot and trace array; it leaves the offset field untouched.
	 */
	public float[] getReceiverOffset(Shot shot, Trace[] traces) {

		int nr = traces.length;
		float[] offset = new float[nr];

		float d = Float.POSITIVE_INFINITY;
		int index = 0;

		for (int i = 0; i < nr; i++) {
			offset[i] = (float) Math.sqrt((shot.x - traces[i].recX) * (shot.x - traces[i].recX) + (shot.y - traces[i].recY) * (shot.y - traces[i].recY));
			if (!FileNameManager.is3D && d > offset[i]) {
				d = offset[i];
				index = i;
			}
		}

		// determine negative sign
		if (!FileNameManager.is3D) {

			double rx = traces[index].recX - shot.x;
			double ry = traces[index].recY - shot.y;
			if (Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1) { // if it is not the shot location:

				float a1 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
				if (a1 < 0)
					a1 = 360 + a1;

				if (index == 0) {
					rx = traces[nr - 1].recX - shot.x;
					ry = traces[nr - 1].recY - shot.y;
				} else {
					rx = traces[0].recX - shot.x;
					ry = traces[0].recY - shot.y;
				}
				float a2 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
				if (a2 < 0)
					a2 = 360 + a2;

				float a12 = Math.abs(a1 - a2);
				if (a12 > 180)
					a12 = 360 - a12;

				if (index == 0) {
					if (a12 > 90)
						index++;
				} else {
					if (a12 < 90)
						index++;
				}
			}

			for (int i = 0; i < index; i++)
				offset[i] = -1 * offset[i];
		}

		return offset;
	}

	/**
	 * Averages each shot's nearest-neighbour distance over at most the first 100 shots, ignoring
	 * neighbours closer than 0.0001. Shots at x = 0, 10, 30 give (10 + 10 + 20) / 3 = 13.33. A
	 * shot with no distinct neighbour adds infinity.
	 */
	public float getShotInterval() {
		int ns = getShotCount();
		if (ns <= 1)
			return 0;

		ns = Math.min(100, ns);
		float space = 0;
		for (int i = 0; i < ns; i++) {
			Shot s1 = shots[i];
			float dd = Float.POSITIVE_INFINITY;
			for (int j = 0; j < ns; j++) {
				if (i == j)
					continue;
				Shot s2 = shots[j];
				float d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
				if (d < dd && d > 0.0001F)
					dd = d;
			}
			space += dd;
		}

		space /= ns;
		return space;
	}

	/**
	 * Same nearest-neighbour average, over at most the first 100 receivers.
	 */
	public float getReceiverInterval() {
		int nr = getReceiverCount();
		if (nr <= 1)
			return 0;

		nr = Math.min(100, nr);
		float space = 0;
		for (int i = 0; i < nr; i++) {
			Receiver s1 = receivers[i];
			float dd = Float.POSITIVE_INFINITY;
			for (int j = 0; j < nr; j++) {
				if (i == j)
					continue;
				Receiver s2 = receivers[j];
				float d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
				if (d < dd && d > 0.0001F)
					dd = d;
			}
			space += dd;
		}

		space /= nr;
		return space;
	}

	/**
	 * Gives 0 with no shots; open uses it to size the per-shot buffers.
	 */
	public int getMaxReceiverOfShot() {
		int m = 0;
		for (int i = 0; i < getShotCount(); i++) {
			Shot s = shots[i];
			int k = s.end - s.start + 1;
			if (m < k)
				m = k;
		}
		return m;
	}

	/**
	 * Gives Integer.MAX_VALUE when there are no shots.
	 */
	public int getMinReceiverOfShot() {
		int m = Integer.MAX_VALUE;
		for (int i = 0; i < getShotCount(); i++) {
			Shot s = shots[i];
			int k = s.end - s.start + 1;
			if (m > k)
				m = k;
		}
		return m;
	}

	/**
	 * Total record count summed over all shots' start..end ranges.
	 */
	public int getTraceCount() {
		int m = 0;
		for (int i = 0; i < getShotCount(); i++) {
			Shot s = shots[i];
			m = m + s.end - s.start + 1;
		}
		return m;
	}

	/**
	 * Finds the shots with picks and returns the smallest and largest run of unpicked shots
	 * between consecutive picked ones: picked shots 0, 3 and 4 give gaps 2 and 0, so {0, 2}. With
	 * fewer than two picked shots it returns {0, 0}.
	 */
	public int[] getPickInterval() {
		int[] m = new int[2];
		m[0] = 0;
		m[1] = 0;
		int ns = getShotCount();
		Vector v = new Vector();
		for (int i = 0; i < ns; i++) {
			if (shots[i].pickCount > 0) {
				v.add(new Integer(i));
			}
		}

		if (v.size() > 1) {
			int mMin = ns;
			int mMax = 0;
			for (int i = 1; i < v.size(); i++) {
				Integer I1 = (Integer) v.get(i - 1);
				Integer I2 = (Integer) v.get(i);
				int dI = I2.intValue() - I1.intValue() - 1;
				if (mMin > dI)
					mMin = dI;
				if (mMax < dI)
					mMax = dI;
			}
			m[0] = mMin;
			m[1] = mMax;
		}

		return m;
	}

	/**
	 * -1000 marks an unpicked trace and is never shifted. The in-memory current traces are always
	 * shifted, and type 2 stops there; other types also rewrite the time fields of every shot on
	 * disk, writing a block back only if it held a pick.
	 */
	public void shiftPicks(float dt, int type) {
		int traceCount = getCurrentTraceCount();
		for (int i = 0; i < traceCount; i++) {
			if (traces[i].time != -1000)
				traces[i].time += dt;
		}
		if (type == 2) // current shot
			return;

		try {
			int ns = shots.length;

			RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "rw");
			for (int i = 0; i < ns; i++) {
				if (statusListener != null)
					statusListener.statusUpdate((float) (i + 1) / ns, " Shifting Picks ...");

				Shot s = shots[i];

				traceCount = s.getTraceCount();
				traceFile.seek(s.start * 28L);

				traceFile.read(traceBuff2, 0, traceCount * 28);

				boolean ok = false;
				for (int j = 0; j < traceCount; j++) {
					int p = j * 28 + 24;
					float time = ByteUtil.getFloat(traceBuff2, p);
					if (time != -1000) {
						ByteUtil.putFloat(time + dt, traceBuff2, p);
						ok = true;
					}
				} // for(j)

				if (ok) {
					traceFile.seek(s.start * 28L);
					traceFile.write(traceBuff2, 0, traceCount * 28);
				}
			} // for(i)
			traceFile.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		statusListener.statusUpdate((float) 0, "");
	} // shiftPicks

	private boolean loadProjectLine() {
		String fileName = buildProjectFileName("_picker_projectline.dat");
		return loadProjectLine(fileName);
	}// loadProjectLine

	/**
	 * The file holds a point count, then one "x y" line per point, then the angle.
	 * originalProjectLine is assigned the same array, not a copy, so element edits through either
	 * name show in both.
	 */
	public boolean loadProjectLine(String fileName) {
		projectLine = null;
		originalProjectLine = null;
		projectAngle = -100;
		if (fileName == null)
			return false;

		File file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory())
			return false;

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			line = line.trim();
			int np = Integer.parseInt(line);
			// A zero point count returns false and leaves projectLine null.
			if (np == 0) {
				reader.close();
				return false;
			}

			projectLine = new float[np][2];
			for (int i = 0; i < np; i++) {
				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);

				projectLine[i][0] = Float.parseFloat(tokenizer.nextToken());
				projectLine[i][1] = Float.parseFloat(tokenizer.nextToken());
			}
			line = reader.readLine();
			line = line.trim();
			projectAngle = Float.parseFloat(line);
			reader.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			if (reader != null) {
				try { reader.close(); } catch (Exception ex) {}
			}
			return false;
		}
		originalProjectLine = projectLine;

		return true;
	}// loadProjectLine

	public void saveProjectLine() {
		if (projectLine == null)
			return;
		String fileName = buildProjectFileName("_picker_projectline.dat");
		saveProjectLine(fileName);
	}// saveProjectLine

	/**
	 * Writes the same three-part layout that loadProjectLine reads; errors are only logged.
	 */
	public void saveProjectLine(String fileName) {
		if (fileName == null)
			return;
		try {
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			int np = projectLine.length;
			writer.println(np);
			for (int i = 0; i < np; i++)
				writer.println(projectLine[i][0] + "  " + projectLine[i][1]);
			writer.println(projectAngle);
			writer.flush();
			writer.close();
			stream.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}// saveProjectLine

	/**
	 * Every sample returned through process is multiplied by one factor fixed from the first
	 * processed trace: a peak magnitude above 1e15 gives 1/peak, so that trace peaks at 1;
	 * otherwise the factor is 1. Later traces reuse the factor whatever their amplitude.
	 */
	class BalanceSegyReader extends cgSegyReader {
		private float scale = 1;
		private boolean isScaleSet = false;

		public BalanceSegyReader(String segyFileName) throws Exception {
			super(segyFileName);
		}

		public boolean process(int id, cgRangeInt range, cgTraceData data) {
			boolean ret = super.process(id, range, data);

			float t[] = data.getSamples();

			if (!isScaleSet) {
				setGlobalScale(t);
			}

			for (int i = 0; i < t.length; i++) {
				t[i] *= scale;
			}

			data.setSamples(t);

			return ret;
		}

		private void setGlobalScale(float t[]) {
			float maxValue = 0;

			for (int i = 0; i < t.length; i++) {
				maxValue = Math.max(maxValue, Math.abs(t[i]));
			}

			if (maxValue > 1e15f) {
				scale = 1 / maxValue;
			} else
				scale = 1;

			// isScaleSet becomes true after the first call even when every sample was zero.
			isScaleSet = true;
			if (maxValue > 0)
				isScaleSet = true;

		}
	}

	/**
	 * shotsWithSeed runs parallel to shots and must be at least as long. Each flagged shot has
	 * every time set to -1000 record by record, and its pickCount of 0 is saved.
	 */
	public void removeSeedsFromShot(boolean[] shotsWithSeed) throws Exception {
		if (shots == null)
			return;
		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "rw");

		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");
		for (int i = 0; i < shots.length; i++) {
			if (!shotsWithSeed[i]) {
				continue;
			}
			Shot s = shots[i];
			Trace[] traces = s.getTraces(traceFile);

			for (int j = 0; j < traces.length; j++) {
				traces[j].time = -1000;
				traceFile.seek(traces[j].seqNum * 28L + 24L);
				traceFile.writeFloat(traces[j].time);
			}
			s.pickCount = 0;
			s.save(shotFile, s.shotOffset);
		}
		shotFile.close();
		traceFile.close();
	}// removeSeedsFromShot

	/**
	 * Reads each shot's block, overwrites only the time field of every record with -1000 and
	 * writes it back, so IDs and coordinates are kept; pickCount 0 is saved per shot.
	 */
	public void removeAllPicks() throws Exception {
		if (shots == null)
			return;
		int ns = shots.length;

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "rw");
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");
		for (int i = 0; i < ns; i++) {
			if (statusListener != null)
				statusListener.statusUpdate((float) (i + 1) / ns, " Removing Picks ...");

			Shot s = shots[i];
			int traceCount = s.getTraceCount();
			traceFile.seek(s.start * 28L);
			traceFile.read(traceBuff2, 0, traceCount * 28);

			for (int j = 0; j < traceCount; j++) {
				ByteUtil.putFloat(-1000, traceBuff2, j * 28 + 24);
			}
			traceFile.seek(s.start * 28L);
			traceFile.write(traceBuff2, 0, traceCount * 28);

			s.pickCount = 0;
			s.save(shotFile, s.shotOffset);
		}

		shotFile.close();
		traceFile.close();
		statusListener.statusUpdate((float) 0, " ");

	}// removeAllPicks

	/**
	 * Counts crossings of a ray running right from (x, y) against the closed polygon made of the
	 * first nPoint points; an odd count means inside. A point on a vertex or on a horizontal edge
	 * within dy counts as inside. Example: (1,1) in square (0,0), (2,0), (2,2), (0,2) crosses only
	 * the edge at x0 = 2, giving count 1, so it is inside.
	 */
	public boolean inObject(float x, float y, Vector points, int nPoint, float dy) {
		int count = 0;
		// get the number of crossing points
		for (int ip = 0; ip < nPoint; ip++) {
			int ip0 = ip - 1;
			if (ip0 < 0)
				ip0 = nPoint - 1;

			Point p1 = (Point) points.get(ip0);
			Point p2 = (Point) points.get(ip);

			float x1 = p1.x;
			float y1 = p1.y;
			float x2 = p2.x;
			float y2 = p2.y;

			if (x == x2 && y == y2) {
				return true;
			}

			if (Math.abs(y1 - y2) < dy) { // horizontal line
				if (Math.abs(y - y1) < dy || Math.abs(y - y2) < dy) {
					if ((x1 <= x && x <= x2) || (x2 <= x && x <= x1)) {
						return true;
					}
					// The start vertex is counted already; the edge adds one more only when its
					// neighbours lie on the same side (a touch), as a step crosses once.
					float ya = ((Point) points.get(ip0 == 0 ? nPoint - 1 : ip0 - 1)).y;
					float yb = ((Point) points.get(ip + 1 == nPoint ? 0 : ip + 1)).y;
					if (x < x1 && ((ya > y1 && yb > y2) || (ya < y1 && yb < y2)))
						count++;
				}
			} else if (y == y2) { // vertex
				int ip1 = ip + 1;
				if (ip1 >= nPoint)
					ip1 = 0;

				Point p3 = (Point) points.get(ip1);

				float x3 = p3.x;
				float y3 = p3.y;

				// A vertex that is a local minimum or maximum in y only touches the ray and is not
				// counted; a vertex the boundary passes through counts once when it lies right of
				// x.
				if (y2 < y1 && y2 < y3) {
				} else if (y2 > y1 && y2 > y3) {
				} else if (x < x2)
					count++;

			} else if ((y > y1 && y < y2) || (y < y1 && y > y2)) {
				// x0 is where the edge meets the horizontal line at y; only crossings right of x
				// count.
				float x0 = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
				if (x < x0)
					count++;
			}

		}

		// analyse the points
		if (count % 2 == 1)
			return true;

		return false;
	}// inObject

	/**
	 * The file name is the SEG-Y name with ".sgy" replaced by "_picker.edit"; without ".sgy" no
	 * file is opened. The file is opened read-write, so it is created when missing, and kept open.
	 * Layout: an int shot count, then per shot its ID, an entry count and 12-byte entries of
	 * receiver ID, flag and killTraceIndex. Errors are printed and leave a partly filled list.
	 */
	private void loadKillReverseFlag() {

		if (segyFileName == null) {
			if (killReverseFile != null)
				try {
					killReverseFile.close();
				} catch (Exception e) {
				}
			;
			killReverseFile = null;
			krFlag = null;
			return;
		}

		krFlag = new ArrayList();
		killreverseDirty = false;

		try {
			String name = segyFileName.replace(".sgy", "_picker.edit");
			if (name.equals(segyFileName))
				return;
			killReverseFile = new RandomAccessFile(name, "rw");

			if (killReverseFile.length() == 0)
				return;

			int ns = killReverseFile.readInt();
			for (int i = 0; i < ns; i++) {
				int sid = killReverseFile.readInt();
				int nt = killReverseFile.readInt();
				// Entries are staged through traceBuff2, so one shot's entry count must fit in
				// that buffer.
				killReverseFile.read(traceBuff2, 0, nt * 3 * 4);
				ArrayList list = new ArrayList();
				for (int j = 0; j < nt; j++) {
					int index = j * 12;
					int[] p = new int[4]; // sid,rid, flag, killTraceIndex
					p[0] = sid;
					p[1] = ByteUtil.getInt(traceBuff2, index + 0);
					p[2] = ByteUtil.getInt(traceBuff2, index + 4);
					p[3] = ByteUtil.getInt(traceBuff2, index + 8);

					list.add(p);
				}
				krFlag.add(list);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * After compaction the whole list is rewritten from byte 0, taking each shot's ID from its
	 * first entry.
	 */
	public void saveKillReverseFlag() {
		if (killReverseFile == null)
			return;

		// if not dirty, do not need to save to file
		if (!killreverseDirty) {
			return;
		}
		killreverseDirty = false;

		checkKillReverseFlag();

		try {
			killReverseFile.seek(0);
			int ns = krFlag.size();
			killReverseFile.writeInt(ns); // number of shots with kill-reverse

			for (int i = 0; i < ns; i++) {

				ArrayList list = (ArrayList) krFlag.get(i); // kill-reverse of one shot
				int nt = list.size();
				int[] p = (int[]) list.get(0);
				killReverseFile.writeInt(p[0]); // shotID
				killReverseFile.writeInt(nt);

				for (int j = 0; j < nt; j++) {
					int index = j * 12;
					p = (int[]) list.get(j);

					ByteUtil.putInt(p[1], traceBuff2, index + 0);
					ByteUtil.putInt(p[2], traceBuff2, index + 4);
					ByteUtil.putInt(p[3], traceBuff2, index + 8);
				}
				killReverseFile.write(traceBuff2, 0, nt * 12);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}// savekillreverse

	private void checkKillReverseFlag() {
		// if flag ==0 and killTraceIndex==0, remove from the list;
		boolean remove = false;
		int ns = krFlag.size();

		// Walks both lists backwards so removals do not shift indexes still to be visited. When
		// anything was removed, the file is deleted and reopened empty, so the shorter content
		// written next leaves no old bytes past its end.
		for (int i = ns - 1; i >= 0; i--) {
			ArrayList list = (ArrayList) krFlag.get(i);
			int nt = list.size();
			for (int j = nt - 1; j >= 0; j--) {
				int[] p = (int[]) list.get(j);
				if (p[2] == 0 && p[3] == 0) {
					list.remove(j);
					remove = true;
				}
			}

			if (list.size() == 0) {
				krFlag.remove(i);
				remove = true;
			}
		}

		if (remove) {
			try {
				killReverseFile.close();
				String name = segyFileName.replace(".sgy", "_picker.edit");
				File file = new File(name);
				if (file.exists())
					file.delete();
				killReverseFile = new RandomAccessFile(name, "rw");
			} catch (Exception e) {
			}
		}// if

	}// checkKillReverseFlag

	/**
	 * itrace is a 1-based position in the current traces, and a missing shot or receiver entry is
	 * created with both values 0. Flag 0 or 1 goes to the third slot, and 2 or 3 is stored as 0 or
	 * 1 in the fourth (killTraceIndex); other values only create the entry. Returns false only
	 * when no kill/reverse file is open.
	 */
	public boolean setKillReverseFlag(int itrace, int flag) {
		if (killReverseFile == null)
			return false;

		Trace t = traces[itrace - 1];
		int shotID = t.shotID;
		int reciverID = t.recID;

		int[] p = null;
		ArrayList list = getKillReverseShot(shotID);
		if (list == null) {
			list = new ArrayList();
			p = new int[4];
			p[0] = shotID;
			p[1] = reciverID;
			p[2] = 0;
			p[3] = 0;
			list.add(p);
			krFlag.add(list);
		} else {
			p = getKillReverseTrace(list, reciverID);
			if (p == null) {
				p = new int[4];
				p[0] = shotID;
				p[1] = reciverID;
				p[2] = 0;
				p[3] = 0;
				list.add(p);
			}
		}

		if (flag == 0 || flag == 1) {
			p[2] = flag;
		} else if (flag == 2 || flag == 3) {
			p[3] = flag - 2;
		}
		killreverseDirty = true;

		return true;
	}

	/**
	 * A shot's list is found by the shot ID in its first entry.
	 */
	private ArrayList getKillReverseShot(int sid) {
		int ns = krFlag.size();
		for (int i = 0; i < ns; i++) {
			ArrayList list = (ArrayList) krFlag.get(i);
			int[] p = (int[]) list.get(0);
			if (p[0] == sid) {
				return list;
			}
		}

		return null;
	}// getKillReverseShot

	private int[] getKillReverseTrace(ArrayList list, int rid) {
		int nt = list.size();
		for (int j = 0; j < nt; j++) {
			int[] p = (int[]) list.get(j);
			if (p[1] == rid)
				return p;
		}

		return null;
	}// getKillReverseTrace

	/**
	 * Gives null when no kill/reverse file is open or no entry exists for the pair.
	 */
	public int[] getKillReverseTrace(int sID, int rID) {
		if (killReverseFile == null)
			return null;

		int[] p = null;
		ArrayList list = getKillReverseShot(sID);
		if (list != null) {
			p = getKillReverseTrace(list, rID);
		}
		return p;
	}// getKillReverseTrace

	/**
	 * Deletes the file, reopens it empty and clears the list; errors are ignored.
	 */
	public void removeAllKillReverse() {
		try {
			killReverseFile.close();
			String name = segyFileName.replace(".sgy", "_picker.edit");
			File file = new File(name);
			if (file.exists())
				file.delete();
			killReverseFile = new RandomAccessFile(name, "rw");
			krFlag.clear();
			killreverseDirty = false;
		} catch (Exception e) {
		}
	}// removeAllKillReverse

	/**
	 * A file name from FileNameManager.getFileName is preferred over the project-derived one. isOK
	 * records the user's answer only when confirm is true.
	 */
	public void saveProjectLine(Frame frame, boolean confirm) {
		if (projectLine == null) {
			return;
		}
		if (confirm) {
			int reply = JOptionPane.showConfirmDialog(frame, TimePickerApp.is2DPick ? "Save Line Traverse?" : "Save 2D Line?",
					"Confirm", JOptionPane.YES_NO_OPTION);

			if (reply == JOptionPane.YES_OPTION) {
				String fileName = FileNameManager.getFileName("_picker_projectline.dat");
				if (fileName == null)
					fileName = buildProjectFileName("_picker_projectline.dat");
				saveProjectLine(fileName);
				isOK = true;
			}
			else
				isOK = false;
		} else {
			String fileName = FileNameManager.getFileName("_picker_projectline.dat");
			if (fileName == null)
				fileName = buildProjectFileName("_picker_projectline.dat");
			saveProjectLine(fileName);
		}

	}// saveProjectline

	public boolean isHeaderUsed(int offset) {
		if (segyMap == null)
			return false;

		return segyMap.isHeaderUsed(offset);
	}// isHeaderUsed

	/**
	 * index is 0-based, and an index outside shots gives null. Each correction applies only when
	 * its parameters are positive and covers every trace, including -1000 markers: shiftTime is
	 * added, (elevation - z) / evelocity is added for the shot and the receiver, and d / velocity
	 * is subtracted. Example: velocity 2000 and d 1000 lower a time by 0.5.
	 */
	public Trace[] getShotTraceWithMoveout(int index, float shiftTime, float velocity, float elevation, float evelocity) throws Exception {

		Shot aShot = null;
		if ((index >= 0) && (shots != null) && (index < shots.length)) {
			aShot = shots[index];
		} else
			return null;

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");

		if (traceFile != null) {
			Trace[] traces = aShot.getTraces(traceFile);

			PickRegister.calculateOffset(aShot, traces);

			PickRegister.calculateOffsetIndex(traces, minOffset, dOffset, numOffset);

			if (shiftTime > 0 || velocity > 0 || elevation > 0 || evelocity > 0) {
				for (int i = 0; i < traces.length; i++) {
					if (shiftTime > 0)
						traces[i].time += shiftTime;

					if (elevation > 0 && evelocity > 0) {
						traces[i].time += (elevation - aShot.z) / evelocity;
						traces[i].time += (elevation - traces[i].recZ) / evelocity;
					}

					if (velocity > 0) {
						traces[i].time -= (traces[i].d) / velocity;
					}
				}
			}

			traceFile.close();
			return traces;
		} // if((traceFile

		traceFile.close();
		return new Trace[0];
	}// getShotTraceWithMoveout

	/**
	 * Linear search by seqNum; gives -1 when no trace matches.
	 */
	private int findMatchedTrace(int id, Trace[] traces) {
		int index = -1;
		for (int j = 0; j < traces.length; j++) {
			// find the trace with the matching sequence number
			if (id == traces[j].seqNum) {
				index = j;
				break;
			}
		}

		return index;
	}

	/**
	 * data[j][i] is the time for offset row j of shot i, and seqs[j][i] is its trace sequence
	 * number. moveout[0..3] play the roles of shiftTime, velocity, elevation and evelocity in
	 * getShotTraceWithMoveout, and this undoes those corrections. Only positive times change, and
	 * rows whose number is not among the shot's traces are skipped.
	 */
	public void removeMoveouts(float data[][], // offset vs shot
			float[] moveout, int seqs[][]) throws Exception { // offset vs shot

		if (shots == null)
			return;

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
		int index = 0;
		for (int i = 0; i < shots.length; i++) {
			Shot s = shots[i];
			Trace[] traces = s.getTraces(traceFile);

			for (int j = 0; j < seqs.length; j++) {
				index = findMatchedTrace(seqs[j][i], traces);
				if (index >= 0) {
					if (data[j][i] > 0) {
						if (moveout[0] > 0)
							data[j][i] -= moveout[0];

						if (moveout[1] > 0) {
							// d is recomputed from the shot and receiver coordinates instead of
							// taken from the record.
							traces[index].d = (float) Math.sqrt((s.x - traces[index].recX) * (s.x - traces[index].recX)
									+ (s.y - traces[index].recY) * (s.y - traces[index].recY));
							data[j][i] += (traces[index].d) / moveout[1];
						}
						if (moveout[2] > 0 && moveout[3] > 0) {
							data[j][i] -= (moveout[2] - traces[index].recZ) / moveout[3];
							data[j][i] -= (moveout[2] - s.z) / moveout[3];
						}
					}

				}

			} // for(j)

		} // for(i)
		traceFile.close();
	}// removeMoveouts

	/**
	 * Works like getShotTraceWithMoveout for one offset bin across all shots; traceID holds the
	 * 0-based shot index. Without an offset file it gives an empty array.
	 */
	public Trace[] getOffsetTraces(int iOffset, float shiftTime, float velocity, float elevation, float evelocity) throws Exception {
		stationData[] sd = getOffsets(iOffset);
		if (sd == null)
			return new Trace[0];

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");

		Trace[] traces = new Trace[sd.length];
		for (int i = 0; i < sd.length; i++) {
			traces[i] = new Trace(sd[i].seqTrace);
			traces[i].read(traceFile, sd[i].seqTrace);
		}

		for (int i = 0; i < traces.length; i++) {
			Shot oneshot = getShot(traces[i].shotID);
			traces[i].traceID = getShotSequence(traces[i].shotID) - 1;

			if (shiftTime > 0)
				traces[i].time += shiftTime;

			if (elevation > 0 && evelocity > 0) {
				traces[i].time += (elevation - oneshot.z) / evelocity;
				traces[i].time += (elevation - traces[i].recZ) / evelocity;
			}

			if (velocity > 0) {
				traces[i].d = (float) Math.sqrt((oneshot.x - traces[i].recX) * (oneshot.x - traces[i].recX)
						+ (oneshot.y - traces[i].recY) * (oneshot.y - traces[i].recY));
				traces[i].time -= (traces[i].d) / velocity;
			}
		} // for(i)

		traceFile.close();
		return traces;

	}// getOffsetTraces

	/**
	 * Applies each correction with the opposite sign to removeMoveouts, so calling it after
	 * removeMoveouts with the same moveout restores the values up to float rounding.
	 */
	public void addMoveouts(float data[][], // offset vs. shot
			float[] moveout, int seqs[][]) throws Exception { // offset vs shot

		if (shots == null)
			return;

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
		int index = 0;
		for (int i = 0; i < shots.length; i++) {
			Shot s = shots[i];
			Trace[] traces = s.getTraces(traceFile);

			for (int j = 0; j < seqs.length; j++) {
				index = findMatchedTrace(seqs[j][i], traces);
				if (index >= 0) {
					if (data[j][i] > 0) {
						if (moveout[0] > 0)
							data[j][i] += moveout[0];
						if (moveout[1] > 0) {
							traces[index].d = (float) Math.sqrt((s.x - traces[index].recX) * (s.x - traces[index].recX)
									+ (s.y - traces[index].recY) * (s.y - traces[index].recY));
							data[j][i] -= (traces[index].d) / moveout[1];
						}
						if (moveout[2] > 0 && moveout[3] > 0) {
							data[j][i] += (moveout[2] - traces[index].recZ) / moveout[3];
							data[j][i] += (moveout[2] - s.z) / moveout[3];
						}
					} // if(data[j][i]
				} // if(index

			} // for(j)
		} // for(i)

		traceFile.close();
	}// addMoveouts

	/**
	 * Writes data back as picks: negative values become -1000, others have moveout removed as in
	 * removeMoveouts, and moveout may be null. Each matched time is saved on its own. pickCount is
	 * saved only when above 0, so a shot left with no picks keeps its old stored count.
	 */
	public void setFullPicks(float data[][], // offset vs shot
			float[] moveout, int seqs[][]) throws Exception { // offset vs shot

		if (shots == null)
			return;

		RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "rw");
		RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "rw");
		int pickCount = 0;
		int index = 0;
		for (int i = 0; i < shots.length; i++) {
			Shot s = shots[i];
			Trace[] traces = s.getTraces(traceFile);

			pickCount = 0;
			for (int j = 0; j < seqs.length; j++) {
				index = findMatchedTrace(seqs[j][i], traces);
				if (index >= 0) {
					if (data[j][i] < 0)
						traces[index].time = -1000;
					else {
						traces[index].time = data[j][i];
						pickCount++;

						if (moveout != null) {
							if (moveout[0] > 0)
								traces[index].time -= moveout[0];

							if (moveout[1] > 0) {
								traces[index].d = (float) Math.sqrt((s.x - traces[index].recX) * (s.x - traces[index].recX)
										+ (s.y - traces[index].recY) * (s.y - traces[index].recY));
								traces[index].time += (traces[index].d) / moveout[1];
							}
							if (moveout[2] > 0 && moveout[3] > 0) {
								traces[index].time -= (moveout[2] - traces[index].recZ) / moveout[3];
								traces[index].time -= (moveout[2] - s.z) / moveout[3];
							}
						}
					} // if(data[j][i]

					traces[index].saveTime(traceFile, traces[index].seqNum);
				} // if(index

			} // for(j)

			if (pickCount > 0) {
				s.pickCount = pickCount;
				s.save(shotFile, s.shotOffset);
			}
		} // for(i)
		traceFile.close();
		shotFile.close();
	}// setFullPicks

	/**
	 * Returns the live list, and changes made through it do not set killreverseDirty.
	 */
	public ArrayList<ArrayList<int[]>> getKillReverseFlag() {
		return krFlag;
	}// getKillReverseFlag

	public int getReceiverIDFromSequence(int i) {
		return traces[i].recID;
	}

	/**
	 * Looks up the receivers index through receiverIndexMap, giving -1 for an unknown ID.
	 */
	public int getReceiverSequenceFromID(int id) {
		if (receiverIndexMap.containsKey(id)) {
			return receiverIndexMap.get(id);
		} else
			return -1;
	}

	public int getShotIDFromSequence(int i) {
		return shots[i].shotID;
	}

	/**
	 * Uses shotIndexMap, which holds the first index for repeated IDs, and gives -1 when absent.
	 */
	public int getShotSequenceFromID(int id) {
		if (shotIndexMap.containsKey(id))
			return shotIndexMap.get(id);
		else
			return -1;
	}

	/**
	 * With both arrays the two errors are averaged: shot 0.02 and receiver 0.04 add 0.03. With
	 * only one array, its full value is added.
	 */
	public float getCorrectionTime(float[] errorShotTime, float[] errorReceiverTime, float time, int is, int ir) {
		if (errorShotTime != null && errorReceiverTime != null)
			time += (errorShotTime[is] + errorReceiverTime[ir]) / 2.0f;
		else if (errorShotTime != null) {
			time += errorShotTime[is];
		} else if (errorReceiverTime != null) {
			time += errorReceiverTime[ir];
		} // if

		return time;
	}// getCorrectionTime

	/**
	 * True only when kill/reverse flags are loaded and at least one shot has entries.
	 */
	public boolean hasKillReverse() {
		if (krFlag == null)
			return false;
		if (krFlag.size() == 0)
			return false;
		else
			return true;
	}// hasKillReverse

}
