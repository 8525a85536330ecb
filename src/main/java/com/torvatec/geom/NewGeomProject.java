/*
 * Builds a seismic geometry project from a SEG-Y file. createNewProject records the settings and
 * loads the header map, then clears files left by an earlier build. newProject writes a two-line
 * project file, opens the SEG-Y data (copied first when copyType is 1) and calls writeProject.
 * writeProject scans every trace header in batches, fills shared in-memory shot, receiver and
 * field lists, and writes fixed-size .trace, .station and .gdb records as it goes. The writers
 * that follow read those lists and the still-open files, so they must run after the scan and in
 * the order writeProject calls them. The volatile stop flag, checked once per batch, skips all
 * later output except closing files.
 */
package com.torvatec.geom;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.Preferences;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class NewGeomProject {
	/**
	 * Suffixes that replace the project file's extension to name each output. Most of them are
	 * removed by deleteAllFiles before a new build.
	 */
	private final String SHOT_EXTENSION = ".shot";
	private final String SHOT_DEPTH_EXTENSION = ".shotd";
	private final String RECEIVER_EXTENSION = ".rec";
	private final String TRACE_EXTENSION = ".trace";
	private final String STATION_EXTENSION = ".station";
	private final String OFFSET_EXTENSION = ".offset";
	private final String CRGINDEX_EXTENSION = "_crg.index";
	private final String CRGSEY_EXTENSION = "_crg.sgy";
	private final String COGINDEX_EXTENSION = "_cog.index";
	private final String COGSEY_EXTENSION = "_cog.sgy";
	private final String CRGTRACE_EXTENSION = "_crg.trace";
	private final String CRGSHOT_EXTENSION = "_crg.shot";
	private final String COGTRACE_EXTENSION = "_cog.trace";
	private final String COGSHOT_EXTENSION = "_cog.shot";
	private final String GEOMETRY_EXTENSION = ".gdb";
	/**
	 * Polled once per batch by the trace scan and before each later stage; another thread can set
	 * it to end the build early.
	 */
	public volatile boolean stop = false;

	private String projectFileName;
	private String segyFileName;
	private String segyMapFileName;
	/**
	 * Gives, for each trace-header value, the byte position and a *_byte code: 2 and 4 read shorts
	 * and ints, 5 reads an IEEE float and 6 an IBM float. The scan reads every header field
	 * through these codes.
	 */
	private SEGYHeaderMap segyMap;

	/**
	 * Open only during a build, from newProject until writeProject or sortProject closes them.
	 */
	private RandomAccessFile segyFile;
	private RandomAccessFile traceFile;
	private RandomAccessFile stationFile;
	private RandomAccessFile geometryFile;

	/**
	 * Each field entry is {field file ID, first trace, last trace}. These lists are filled by the
	 * scan and cleared at the end of writeProject.
	 */
	private ArrayList<int[]> fieldsV;
	private ArrayList<Shot> shotsV;
	private ArrayList<Receiver> receiversV;
	/**
	 * Batch buffers. geoBuffer holds 120 bytes per trace and also serves as scratch space for the
	 * .gdb header and the unique shot and receiver records; traceBuffer holds 28 bytes and
	 * stationBuffer 12 bytes per trace.
	 */
	private byte[] geoBuffer;
	private byte[] segyBuffer;
	private byte[] traceBuffer;
	private byte[] stationBuffer;

	/**
	 * crogType 1 also builds the receiver-offset SEG-Y block. segy2d3dType 2 makes offsets signed.
	 * copyType 1 copies and 2 sorts the SEG-Y into a new file. receiverType 0 or 1 merges traces
	 * with equal receiver IDs into one receiver.
	 */
	private int crogType;
	private int segy2d3dType;
	private int copyType;
	private int receiverType;
	private ByteUtil ibmByteUtil;
	/**
	 * Must be set before createNewProject, because the build calls it without a null check.
	 */
	private StatusListener statusListener;
	private boolean showInformation = true;
	/**
	 * Counts traces whose trace code is not 1 after codes 11 to 17 are mapped to 1.
	 */
	private int killTrace;
	private Frame frame;
	/**
	 * Offset binning results from buildOffsetIndex: dOffset is the bin width and nOffset the bin
	 * count. nOffsetMin and nOffsetMax are the smallest and largest number of traces in any bin.
	 */
	private float dOffset;
	private int nOffset;
	private int nOffsetMin;
	private int nOffsetMax;

	/**
	 * None of the constructors sets the SEG-Y or map names; createNewProject supplies everything a
	 * build needs.
	 */
	public NewGeomProject() {
		stop = false;
	}
	public NewGeomProject(boolean showInformation) {
		this.showInformation = showInformation;
		stop = false;
	}

	/**
	 * Sets only the project name, which is enough for the public buildProjectFileName.
	 */
	public NewGeomProject(String projectFileName) {
		this.projectFileName = projectFileName;
		stop = false;
	}

	public void addStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Entry point for a build. It stores all settings in fields because the private stages read
	 * them from there rather than from parameters.
	 */
	public void createNewProject(Frame frame, String projectFileName, String segyFileName, String segyMapFileName, int crogType, int segy2d3dType, int copyType, int receiverType) throws Exception {
		this.frame = frame;
		this.projectFileName = projectFileName;
		this.segyFileName = segyFileName;
		this.segyMapFileName = segyMapFileName;
		this.crogType = crogType;
		this.segy2d3dType = segy2d3dType;
		this.copyType = copyType;
		this.receiverType = receiverType;

		// A null map file name falls back to the map's default byte positions.
		if (segyMapFileName != null)
			segyMap = new SEGYHeaderMap(segyMapFileName);
		else
			segyMap = new SEGYHeaderMap();

		// Stale outputs are removed first so that no file from an earlier build survives beside
		// the new one.
		deleteAllFiles();

		newProject();
	}

	// -------------------------------------------------------------------
	private void deleteAllFiles() {
		// Each file is deleted only if it exists; a failed delete is ignored. The names are
		// derived from the project name, from the source SEG-Y name and from the generated copy
		// name.
		File file = new File(buildProjectFileName(TRACE_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(STATION_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(SHOT_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(SHOT_DEPTH_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(RECEIVER_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(OFFSET_EXTENSION));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(CRGINDEX_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(CRGSEY_EXTENSION));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(COGINDEX_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(COGSEY_EXTENSION));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(CRGTRACE_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(CRGSHOT_EXTENSION));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(COGTRACE_EXTENSION));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(COGSHOT_EXTENSION));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(GEOMETRY_EXTENSION));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName("_pp.pick"));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName("_projectline.dat"));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName("_picker_projectline.dat"));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(segyFileName, "_picker.edit"));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(segyFileName, "_prep.mute"));
		if (file.exists())
			file.delete();

		// The generated copy name is computed whatever copyType is, so a copy made by an earlier
		// build is removed even if this build reads the original.
		String newSegyFileName = getNewSegyFileName();
		file = new File(newSegyFileName);
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName(newSegyFileName, ".map"));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(newSegyFileName, "_picker.edit"));
		if (file.exists())
			file.delete();
		file = new File(buildProjectFileName(newSegyFileName, "_prep.mute"));
		if (file.exists())
			file.delete();

		file = new File(buildProjectFileName("_geom_plot.parm"));
		if (file.exists())
			file.delete();
	}

	/**
	 * Checks that the SEG-Y file exists and is readable before any output is written.
	 */
	private void newProject() throws Exception {
		String context = null;

		File file = new File(segyFileName);
		if (!file.exists()) {
			context = "SEGY file \"" + segyFileName + "\" not found.";
			throw new Exception(context);
		}

		if (!file.canRead()) {
			context = "Access denied for SEGY file \"" + segyFileName;
			throw new Exception(context);
		}

		// *********** new segy file name ***************
		String newSegyFileName = segyFileName;
		// When copyType is 1 or 2, later stages work on a new file whose name combines the project
		// name and the SEG-Y file name.
		if (copyType == 1 || copyType == 2) {
			newSegyFileName = getNewSegyFileName();
		}

		// ************ create new segy map file **************
		String newSegyMapFileName = buildProjectFileName(newSegyFileName, ".map");
		// The map is saved beside whichever SEG-Y file the project will use, with its extension
		// replaced by .map.
		segyMap.saveHeaderMap(newSegyMapFileName);

		// ********** project saving *****************
		PrintWriter projectFile = new PrintWriter(new BufferedWriter(new FileWriter(projectFileName)));
		// The project file holds two lines: the SEG-Y path the project uses and its map path.
		projectFile.println(newSegyFileName);
		projectFile.println(newSegyMapFileName);
		projectFile.flush();
		projectFile.close();
		// ************** copy segy *********************
		if (copyType == 1) {
			// Copying happens before the database build, so the copy is opened read-only and used
			// as the source. copyType 2 reads the original here, and sortProject writes the new
			// file later.
			copyFile(segyFileName, newSegyFileName);
			context = "Failed to open SEGY file  " + newSegyFileName;
			segyFile = new RandomAccessFile(newSegyFileName, "r");
		} else {
			context = "Failed to open SEGY file  " + segyFileName;
			segyFile = new RandomAccessFile(segyFileName, "r");
		}
		// ************* build database *******************
		try {
			// All three are opened read-write. writeProject appends records to them and later
			// seeks back to patch headers and offsets.
			traceFile = new RandomAccessFile(buildProjectFileName(TRACE_EXTENSION), "rw");
			stationFile = new RandomAccessFile(buildProjectFileName(STATION_EXTENSION), "rw");
			geometryFile = new RandomAccessFile(buildProjectFileName(GEOMETRY_EXTENSION), "rw");
			ibmByteUtil = new ByteUtil();

			// The header check runs before writeProject, so a sample-count or sample-rate mismatch
			// aborts the build before any trace is read.
			checkSegyHeader();
			writeProject();
		} catch (Exception e) {
			// The four handles are closed on failure and the exception is rethrown. The project
			// and map files written above stay on disk.
			com.torvatec.Debug.closeQuietly(segyFile);
			com.torvatec.Debug.closeQuietly(traceFile);
			com.torvatec.Debug.closeQuietly(stationFile);
			com.torvatec.Debug.closeQuietly(geometryFile);
			throw e;
		}
	}

	/**
	 * Compares the first trace header with the 400-byte binary header that follows the 3200-byte
	 * text header. 3714 is byte 115 of the first trace header (sample count, then sample
	 * interval); 3216 and 3220 are binary-header bytes 17 and 21.
	 */
	private void checkSegyHeader() throws Exception {
		int np;
		int dt;

		String context;

		segyFile.seek(3714);
		np = segyFile.readUnsignedShort();
		dt = segyFile.readUnsignedShort();
		segyFile.seek(3216);
		int dt1 = segyFile.readUnsignedShort();

		segyFile.seek(3220);
		int np1 = segyFile.readUnsignedShort();

		if (np != np1) {
			context = "Number of Samples are different in file-trace header.";
			throw new Exception(context);
		}

		if (dt != dt1) {
			context = "Samples Rates are different in file-trace header.";
			throw new Exception(context);
		}

	}

	/**
	 * Single pass over all traces. It reads up to 4000 trace headers per batch, derives shot,
	 * receiver and field groupings, and writes the per-trace records. It then runs the writers
	 * that depend on the complete lists, and finally releases files and memory.
	 */
	private void writeProject() throws Exception {
		int it;
		Trace t;
		int seqShot;
		int shotID;
		Shot s;
		int seqReceiver;
		float sx;
		float sy;
		float sz;
		float sd;
		float swd;
		int pt;
		String str;

		String statusMsg = "Building Geometry Database From SEGY File :  ";
		statusListener.statusUpdate(0, statusMsg);

		// Binary-header bytes 25-26 hold the sample format code. Code 3 means 2-byte samples;
		// every other code is treated as 4 bytes.
		segyFile.seek(3224);
		int dataFormat = segyFile.readUnsignedShort();

		segyFile.seek(3714);// 3714
		int nSamples = segyFile.readUnsignedShort();

		// The interval is stored in microseconds, so dividing by 1000 gives milliseconds; for
		// example 500 gives 0.5.
		float dt = ((float) segyFile.readUnsignedShort()) / 1000;

		int nSampleLength = nSamples;
		// Each trace is a 240-byte header plus its samples. For example, 1000 samples in a 4-byte
		// format give 240 + 4000 = 4240 bytes.
		if (dataFormat == 3) { // 2byte
			nSampleLength = 240 + nSampleLength * 2;
		} else { // 4 byte floating
			nSampleLength = 240 + nSampleLength * 4;
		}

		long length = segyFile.length();
		// The trace count assumes every trace has the length of the first. For example, a 3600 +
		// 42400 byte file with 4240-byte traces gives 10 traces; a partial trailing trace is
		// dropped by the integer division.
		int totalNumberOfTraces = (int) ((length - 3600L) / nSampleLength);

		// A file with fewer traces than one batch shrinks the batch, which keeps the buffers no
		// larger than needed.
		int numberOfTracesPerBatch = 4000;
		if (numberOfTracesPerBatch > totalNumberOfTraces)
			numberOfTracesPerBatch = totalNumberOfTraces;
		int bufferSize = numberOfTracesPerBatch * nSampleLength;

		// At least 200 bytes so that the same buffer can hold the .gdb header. The first 200 zero
		// bytes reserve the header space, and saveGeometryHeader fills it in at the end.
		geoBuffer = new byte[Math.max(200, numberOfTracesPerBatch * 120)];
		geometryFile.write(geoBuffer, 0, 200);

		segyBuffer = new byte[bufferSize];
		traceBuffer = new byte[numberOfTracesPerBatch * 28];
		stationBuffer = new byte[numberOfTracesPerBatch * 12];

		// ***************** write shot, receiver, trace ***************
		shotsV = new ArrayList<Shot>(1000);
		receiversV = new ArrayList<Receiver>(1000);
		fieldsV = new ArrayList<int[]>(1000);

		// With no table, every trace gets its own receiver entry, so the receiver index then
		// equals the trace index.
		HashMap<Integer, Integer> receiverTable = null;
		if (receiverType == 0 || receiverType == 1)
			receiverTable = new HashMap<Integer, Integer>(1000);

		// These multipliers are applied to source and receiver elevations after scaling; -1 flips
		// the sign.
		int reverseSourceElevation = segyMap.reverseSourceElevation;
		int reverseReceiverElevation = segyMap.reverseReceiverElevation;

		float eleScaler = 0.0f; // 69 - 70
		float locScaler = 0.0f; // 71 - 72

		// The scan state starts from the first trace. getFirstShot reads its header into
		// segyBuffer, so that buffer and ibmByteUtil must already exist.
		killTrace = 0;
		int tssn = 0;
		seqShot = 0;
		shotID = 0;
		seqReceiver = 0;
		sx = 0;
		sy = 0;
		sz = 0;
		sd = 0;
		swd = 0;
		s = getFirstShot(reverseSourceElevation);
		s.start = 0;
		s.traceOffset = 0L;
		t = new Trace();

		// Starting from the first trace's source ID means the first trace never closes a shot.
		int currentShotID = s.shotID;
		// getFirstShot hands over the first field file ID through pickCount. It is taken here and
		// pickCount is reset so that it can count picks.
		int currentFieldID = s.pickCount;
		int fieldStart = 0;
		s.pickCount = 0;

		// Binary-header bytes 55-56 hold the measurement unit code, which is stored in the .gdb
		// header.
		segyFile.seek(3254);
		int mUnit = segyFile.readShort();

		// getFirstShot moved the file pointer, so the scan repositions at the first trace header.
		segyFile.seek(3600L);
		// The Trace object t is reused for every trace. A header field whose *_byte code matches
		// no branch keeps the previous trace's value.
		while (tssn < totalNumberOfTraces) {
			if (stop)
				break;

			str = statusMsg + "  trace = " + tssn + " / " + totalNumberOfTraces;
			str += "    shot = " + seqShot + "    receiver = " + seqReceiver;
			statusListener.statusUpdate((float) (tssn + 1) / totalNumberOfTraces, str);
			// The full buffer is read even for the last short batch. Only bufferIndex traces from
			// it are used.
			segyFile.read(segyBuffer, 0, bufferSize);

			int bufferIndex = numberOfTracesPerBatch;
			if (totalNumberOfTraces - tssn < numberOfTracesPerBatch)
				bufferIndex = totalNumberOfTraces - tssn;

			for (it = 0; it < bufferIndex; it++) {
				// Byte offset of this trace's header inside the batch buffer. All map positions
				// are relative to it.
				int traceStart = it * nSampleLength;

				// ***************** obtain trace information ***************
				if (segyMap.elevationScaler_byte == 2) {
					eleScaler = ByteUtil.getShort(segyBuffer, traceStart + segyMap.elevationScaler);
				} else if (segyMap.elevationScaler_byte == 4) {
					eleScaler = ByteUtil.getInt(segyBuffer, traceStart + segyMap.elevationScaler);
				} else if (segyMap.elevationScaler_byte == 5) {
					eleScaler = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.elevationScaler);
				} else if (segyMap.elevationScaler_byte == 6) {
					eleScaler = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.elevationScaler);
				}

				if (segyMap.coordinateScaler_byte == 2) {
					locScaler = ByteUtil.getShort(segyBuffer, traceStart + segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 4) {
					locScaler = ByteUtil.getInt(segyBuffer, traceStart + segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 5) {
					locScaler = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 6) {
					locScaler = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.coordinateScaler);
				}

				// SEG-Y scalar rule: 0 means 1 and a negative value divides. For example, -100
				// becomes 0.01 and 10 stays 10. Values read as floats (codes 5 and 6) are not
				// multiplied by these scalars.
				if (eleScaler == 0.0f)
					eleScaler = 1;
				else if (eleScaler < 0.0f)
					eleScaler = -1.0f / eleScaler;

				if (locScaler == 0.0f)
					locScaler = 1;
				else if (locScaler < 0.0f)
					locScaler = -1.0f / locScaler;

				// With neither code 2 nor 4, shotID keeps its last value.
				if (segyMap.sourceID_byte == 4) {
					shotID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceID);
				} else if (segyMap.sourceID_byte == 2) {
					shotID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceID);
				}

				if (segyMap.sourceX_Coordinate_byte == 4) {
					sx = locScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
				} else if (segyMap.sourceX_Coordinate_byte == 2) {
					sx = locScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
				} else if (segyMap.sourceX_Coordinate_byte == 5) {
					sx = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
				} else if (segyMap.sourceX_Coordinate_byte == 6) {
					sx = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
				}

				if (segyMap.sourceY_Coordinate_byte == 4) {
					sy = locScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
				} else if (segyMap.sourceY_Coordinate_byte == 2) {
					sy = locScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
				} else if (segyMap.sourceY_Coordinate_byte == 5) {
					sy = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
				} else if (segyMap.sourceY_Coordinate_byte == 6) {
					sy = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
				}

				if (segyMap.sourceElevation_byte == 4) {
					sz = eleScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceElevation);
				} else if (segyMap.sourceElevation_byte == 2) {
					sz = eleScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceElevation);
				} else if (segyMap.sourceElevation_byte == 5) {
					sz = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceElevation);
				} else if (segyMap.sourceElevation_byte == 6) {
					sz = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceElevation);
				}
				// Applied after scaling, so a -1 multiplier negates the scaled elevation.
				sz *= reverseSourceElevation;

				if (segyMap.sourceDepth_byte == 4) {
					sd = eleScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceDepth);
					swd = eleScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceWaterDepth);
				} else if (segyMap.sourceDepth_byte == 2) {
					sd = eleScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceDepth);
					swd = eleScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceWaterDepth);
				} else if (segyMap.sourceDepth_byte == 5) {
					sd = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceDepth);
					swd = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceWaterDepth);
				} else if (segyMap.sourceDepth_byte == 6) {
					sd = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceDepth);
					swd = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceWaterDepth);
				}

				// ************* save shot table **************
				if (currentShotID != shotID) {
					// A change in source ID closes the current shot at the previous trace and
					// opens a new one. A shot ID that reappears later, after another shot, becomes
					// a second shot entry. seqShot is the new shot's index in shotsV.
					seqShot++;
					s.end = tssn - 1;
					shotsV.add(s);

					s = new Shot(shotID);
					s.start = tssn;
					// Each .trace record is 28 bytes, so the shot's first record starts at start *
					// 28. For example, a shot starting at trace 50 begins at byte 1400.
					s.traceOffset = s.start * 28L;
					s.x = sx;
					s.y = sy;
					s.z = sz;
					s.depth = sd;
					currentShotID = shotID;
				}

				// ************ save trace table ***********
				t.shotID = currentShotID;
				t.seqNum = tssn;

				if (segyMap.receiverID_byte == 4) {
					t.recID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverID);
				} else if (segyMap.receiverID_byte == 2) {
					t.recID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverID);
				}
				if (segyMap.receiverX_Coordinate_byte == 4) {
					t.recX = locScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 2) {
					t.recX = locScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 5) {
					t.recX = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 6) {
					t.recX = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
				}

				if (segyMap.receiverY_Coordinate_byte == 4) {
					t.recY = locScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 2) {
					t.recY = locScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 5) {
					t.recY = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 6) {
					t.recY = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
				}

				if (segyMap.receiverElevation_byte == 4) {
					t.recZ = eleScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverElevation);
					t.recWaterDepth = eleScaler * ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverWaterDepth);
				} else if (segyMap.receiverElevation_byte == 2) {
					t.recZ = eleScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverElevation);
					t.recWaterDepth = eleScaler * ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverWaterDepth);
				} else if (segyMap.receiverElevation_byte == 5) {
					t.recZ = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverElevation);
					t.recWaterDepth = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverWaterDepth);
				} else if (segyMap.receiverElevation_byte == 6) {
					t.recZ = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverElevation);
					t.recWaterDepth = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverWaterDepth);
				}
				t.recZ *= reverseReceiverElevation;

				// ********* picked time ************
				if (segyMap.pickedTime >= 0 && segyMap.pickedTime_byte > 0) {
					// Only a positive pick counts. Zero, negative or unmapped picks are stored as
					// -1000 and do not raise the shot's pickCount.
					float pickedTime = 0;
					if (segyMap.pickedTime_byte == 4) {
						pickedTime = ByteUtil.getInt(segyBuffer, traceStart + segyMap.pickedTime);
					} else if (segyMap.pickedTime_byte == 2) {
						pickedTime = ByteUtil.getShort(segyBuffer, traceStart + segyMap.pickedTime);
					} else if (segyMap.pickedTime_byte == 5) {
						pickedTime = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.pickedTime);
					} else if (segyMap.pickedTime_byte == 6) {
						pickedTime = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.pickedTime);
					}

					// The raw header value is converted with the map's timeScaling. For example,
					// 1500 with a scaling of 0.01 gives 15.
					if (pickedTime > 0) {
						t.time = pickedTime * segyMap.timeScaling;
						s.pickCount++;
					} else {
						t.time = -1000.0f;
					}
				} else {
					t.time = -1000.0f;
				}

				// Trace codes 11 to 17 are treated as 1. The receiver kill byte is 0 for code 1
				// and 1 for every other code.
				if (segyMap.traceCode_byte == 2) {
					t.kill = ByteUtil.getShort(segyBuffer, traceStart + segyMap.traceCode);
				} else if (segyMap.traceCode_byte == 4) {
					t.kill = ByteUtil.getInt(segyBuffer, traceStart + segyMap.traceCode);
				}

				if (t.kill >= 11 && t.kill <= 17)
					t.kill = 1;
				if (t.kill != 1)
					killTrace++;

				// **************** save receiver table ***************
				if (receiverTable == null) {
					// Without merging, each trace appends a receiver, so the receiver list has one
					// entry per trace.
					Receiver r = new Receiver(t.recID, t.recX, t.recY, t.recZ);
					r.kill = (byte) (t.kill == 1 ? 0 : 1);
					seqReceiver = receiversV.size();
					receiversV.add(r);
				} else {
					// The table maps receiver ID to its index in receiversV. The first trace seen
					// with an ID fixes that receiver's coordinates and kill flag; later traces
					// reuse its index.
					Integer rInteger = receiverTable.get(new Integer(t.recID));
					if (rInteger == null) {
						// new unique receiver
						Receiver r = new Receiver(t.recID, t.recX, t.recY, t.recZ);
						r.kill = (byte) (t.kill == 1 ? 0 : 1);
						seqReceiver = receiversV.size();
						receiversV.add(r);
						receiverTable.put(new Integer(t.recID), new Integer(seqReceiver));
					} else {
						// previous unique receiver
						seqReceiver = rInteger.intValue();
					}
				}

				// ************* save station buffer ************
				pt = it * 12;
				// Each 12-byte .station record holds the shot index, the trace number and the
				// receiver index.
				ByteUtil.putInt(seqShot, stationBuffer, pt + 0);
				ByteUtil.putInt(tssn, stationBuffer, pt + 4);
				ByteUtil.putInt(seqReceiver, stationBuffer, pt + 8);

				// ************* save trace buffer *****************
				pt = it * 28;
				// Each 28-byte .trace record holds the sequence number, shot ID, receiver ID,
				// receiver x, y, z and pick time. buildOffsetIndex later reads x and y at bytes 12
				// and 16.
				ByteUtil.putInt(t.seqNum, traceBuffer, pt + 0);
				ByteUtil.putInt(t.shotID, traceBuffer, pt + 4);
				ByteUtil.putInt(t.recID, traceBuffer, pt + 8);
				ByteUtil.putFloat(t.recX, traceBuffer, pt + 12);
				ByteUtil.putFloat(t.recY, traceBuffer, pt + 16);
				ByteUtil.putFloat(t.recZ, traceBuffer, pt + 20);
				ByteUtil.putFloat(t.time, traceBuffer, pt + 24);

				// ********* record and field ************
				if (segyMap.fieldFileID_byte == 4) {
					// The field ID and channel go into the .gdb trace record through traceID and
					// stationID.
					t.traceID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.fieldFileID);
				} else if (segyMap.fieldFileID_byte == 2) {
					t.traceID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.fieldFileID);
				}
				if (segyMap.channelNumber_byte == 4) {
					t.stationID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.channelNumber);
				} else if (segyMap.channelNumber_byte == 2) {
					t.stationID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.channelNumber);
				}

				// A new field file ID closes the previous field range at the previous trace. The
				// last range is closed after the loop.
				if (currentFieldID != t.traceID) {
					fieldsV.add(new int[] { currentFieldID, fieldStart, tssn - 1 });
					currentFieldID = t.traceID;
					fieldStart = tssn;
				}

				// Source values come from this trace's header, not from the shot entry, so each
				// .gdb record keeps its own source position.
				setGeometryTrace(sx, sy, sz, sd, swd, t, it * 120);
				tssn++;
			}// for

			// All three files grow by the same trace count per batch, so record n in each refers
			// to trace n.
			traceFile.write(traceBuffer, 0, bufferIndex * 28);
			stationFile.write(stationBuffer, 0, bufferIndex * 12);
			geometryFile.write(geoBuffer, 0, 120 * bufferIndex);
		} // - while;

		str = statusMsg + totalNumberOfTraces + " / " + totalNumberOfTraces;
		statusListener.statusUpdate(1, str);

		// ************** save last shot ****************
		s.end = tssn - 1;
		// The open shot and field range are closed here because no ID change ends them.
		shotsV.add(s);
		fieldsV.add(new int[] { currentFieldID, fieldStart, tssn - 1 });

		// *************** sort project ****************
		if (copyType == 2 && !stop) {
			// Sorting must come before the writers below: it replaces the .trace and .station
			// files that buildOffsetIndex reads.
			sortProject(nSampleLength, numberOfTracesPerBatch);
		}

		if (!stop) {
			statusListener.statusUpdate(0, "Saving shot and receiver ...");
			// These writers reuse segyBuffer as scratch space and allocate a larger array only
			// when it is too small.
			writeReceiverFile(segyBuffer);
			writeShotFile(segyBuffer);
			writeShotDepthFile(segyBuffer);
			buildOffsetIndex(segyBuffer);

			statusListener.statusUpdate(0, "Saving gdb ...");
			// These three write sequentially at the .gdb file's current position, so their call
			// order defines the layout after the trace records. The header is then written at byte
			// 0.
			saveFieldIDs();
			saveUniqueShot();
			saveUniqueReceiver();
			saveGeometryHeader(totalNumberOfTraces, nSamples, dt, mUnit);
		}

		statusListener.statusUpdate(0, " ");

		// ********** close file, set null ******************
		segyFile.close();
		// traceFile stays open because the information dialog below reads it.
		stationFile.close();
		geometryFile.close();
		geoBuffer = null;
		stationBuffer = null;
		ibmByteUtil = null;

		// ************ create file for reverse project ***************
		if (!stop && crogType == 1) {
			// The block is given the SEG-Y file the project uses and nOffsetMax from
			// buildOffsetIndex. It runs before segyBuffer is released because it receives that
			// buffer.
			String newSegyFileName = segyFileName;
			if (copyType == 1 || copyType == 2) {
				newSegyFileName = getNewSegyFileName();
			}

			new NewReceiverOffsetSegyBlock(this, newSegyFileName, totalNumberOfTraces, nSampleLength, numberOfTracesPerBatch, bufferSize, segyBuffer, shotsV, nOffsetMax, receiversV.size(), statusListener);
		}

		// **************** close and final process *******************
		segyBuffer = null;
		// Released only after the receiver-offset block, which needed the buffer and lists.
		if (receiverTable != null)
			receiverTable.clear();
		receiverTable = null;

		segyFileName = null;
		segyMapFileName = null;
		segyMap = null;

		statusListener.statusUpdate(0, " ");

		// The dialog runs before the lists are cleared and traceFile is closed, since it reads
		// both.
		if (!stop && showInformation) {
			showInformationDialog(totalNumberOfTraces, numberOfTracesPerBatch, mUnit);
		}

		shotsV.clear();
		receiversV.clear();
		fieldsV.clear();
		shotsV = null;
		receiversV = null;
		fieldsV = null;
		traceBuffer = null;

		traceFile.close();

		// **************** delete pp attributes *********************
		try {
			// Removes pick attributes registered under this project name; a failure here is only
			// logged.
			PickRegister.removeVolumeSegy(projectFileName);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
		projectFileName = null;
		System.gc();
	}

	// ----------------------------------------------------------------
	private void writeReceiverFile(byte[] segyBuffer) throws Exception {
		// The header is first written with placeholder extents, so the receiver records can follow
		// at byte 20. It is patched at the end.
		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;

		int count = receiversV.size();
		byte[] bytebuf = segyBuffer;
		File file = new File(buildProjectFileName(RECEIVER_EXTENSION));
		if (file.exists())
			file.delete();

		RandomAccessFile receiverFile = new RandomAccessFile(file, "rw");
		// header
		ByteUtil.putInt(count, bytebuf, 0);
		ByteUtil.putFloat(minX, bytebuf, 4);
		ByteUtil.putFloat(maxX, bytebuf, 8);
		ByteUtil.putFloat(minY, bytebuf, 12);
		ByteUtil.putFloat(maxY, bytebuf, 16);
		receiverFile.write(bytebuf, 0, 20);

		// Progress is reported about every 1% of receivers. For example, 250 receivers give a step
		// of 3.
		int nstep = count / 100 + 1;
		int istep = 0;
		for (int i = 0; i < count; i++) {
			if (istep >= nstep) {
				statusListener.statusUpdate((float) (i + 1) / count);
				istep = 0;
			}
			istep++;

			Receiver r = receiversV.get(i);
			ByteUtil.putInt(r.id, bytebuf, 0);
			ByteUtil.putFloat(r.x, bytebuf, 4);
			ByteUtil.putFloat(r.y, bytebuf, 8);
			ByteUtil.putFloat(r.z, bytebuf, 12);

			receiverFile.write(bytebuf, 0, 16);

			if (minX > r.x)
				minX = r.x;
			if (maxX < r.x)
				maxX = r.x;
			if (minY > r.y)
				minY = r.y;
			if (maxY < r.y)
				maxY = r.y;
		}
		// Second header write, now with the real extents. Killed receivers are included in these
		// extents.
		receiverFile.seek(0);
		ByteUtil.putInt(count, bytebuf, 0);
		ByteUtil.putFloat(minX, bytebuf, 4);
		ByteUtil.putFloat(maxX, bytebuf, 8);
		ByteUtil.putFloat(minY, bytebuf, 12);
		ByteUtil.putFloat(maxY, bytebuf, 16);
		receiverFile.write(bytebuf, 0, 20);
		receiverFile.close();
		statusListener.statusUpdate(0, " ");
	}

	/**
	 * Builds the whole .shot file in memory: a 20-byte header (count, minX, maxX, minY, maxY),
	 * then 36 bytes per shot. For example, 1000 shots give 36020 bytes.
	 */
	private void writeShotFile(byte[] segyBuffer) throws Exception {
		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;

		int count = shotsV.size();

		byte[] bytebuf = segyBuffer;
		if (segyBuffer.length < (count * 36 + 20))
			bytebuf = new byte[count * 36 + 20];

		int p = 0;
		for (int i = 0; i < count; i++) {
			Shot s = shotsV.get(i);
			// A record is shot ID, first and last trace, the 8-byte .trace offset, x, y, z and
			// pick count.
			p = 20 + i * 36;

			ByteUtil.putInt(s.shotID, bytebuf, p + 0);
			ByteUtil.putInt(s.start, bytebuf, p + 4);
			ByteUtil.putInt(s.end, bytebuf, p + 8);
			ByteUtil.putLong(s.traceOffset, bytebuf, p + 12);
			ByteUtil.putFloat(s.x, bytebuf, p + 20);
			ByteUtil.putFloat(s.y, bytebuf, p + 24);
			ByteUtil.putFloat(s.z, bytebuf, p + 28);
			ByteUtil.putInt(s.pickCount, bytebuf, p + 32);

			if (minX > s.x)
				minX = s.x;
			if (maxX < s.x)
				maxX = s.x;
			if (minY > s.y)
				minY = s.y;
			if (maxY < s.y)
				maxY = s.y;
		}

		ByteUtil.putInt(count, bytebuf, 0);
		ByteUtil.putFloat(minX, bytebuf, 4);
		ByteUtil.putFloat(maxX, bytebuf, 8);
		ByteUtil.putFloat(minY, bytebuf, 12);
		ByteUtil.putFloat(maxY, bytebuf, 16);

		File file = new File(buildProjectFileName(SHOT_EXTENSION));
		if (file.exists())
			file.delete();

		RandomAccessFile shotFile = new RandomAccessFile(file, "rw");
		shotFile.write(bytebuf, 0, count * 36 + 20);
		shotFile.close();
	}

	/**
	 * Writes the .shotd file: an 8-byte header holding 1 and the shot count, then an 8-byte shot
	 * ID and depth pair per shot.
	 */
	private void writeShotDepthFile(byte[] segyBuffer) throws Exception {
		int count = shotsV.size();

		byte[] bytebuf = segyBuffer;
		if (segyBuffer.length < (count * 8 + 8))
			bytebuf = new byte[count * 8 + 8];
		ByteUtil.putInt(1, bytebuf, 0);
		ByteUtil.putInt(count, bytebuf, 4);

		for (int i = 0; i < count; i++) {
			Shot s = shotsV.get(i);
			int p = 8 + i * 8;

			ByteUtil.putInt(s.shotID, bytebuf, p + 0);
			ByteUtil.putFloat(s.depth, bytebuf, p + 4);
		}

		File file = new File(buildProjectFileName(SHOT_DEPTH_EXTENSION));
		if (file.exists())
			file.delete();

		RandomAccessFile shotdFile = new RandomAccessFile(file, "rw");
		shotdFile.write(bytebuf, 0, count * 8 + 8);
		shotdFile.close();
	}

	/**
	 * Replaces everything from the last dot of the project name. For example, "/p/line1.prj" with
	 * ".trace" gives "/p/line1.trace"; a name without a dot just gets the suffix appended.
	 */
	public String buildProjectFileName(String extension) {
		String fileName = null;
		int extensionIndex = projectFileName.lastIndexOf('.');
		if (extensionIndex == -1)
			fileName = projectFileName + extension;
		else
			fileName = projectFileName.substring(0, extensionIndex) + extension;

		return fileName;
	}

	// ---------------------------------------------------------------------------------------------------
	private String buildProjectFileName(String baseName, String extension) {
		// Same rule applied to any base name. For example, "/d/raw.sgy" with ".map" gives
		// "/d/raw.map".
		String fileName = null;
		int extensionIndex = baseName.lastIndexOf('.');
		if (extensionIndex == -1)
			fileName = baseName + extension;
		else
			fileName = baseName.substring(0, extensionIndex) + extension;

		return fileName;
	}

	/**
	 * For example, project "/p/line1.prj" and SEG-Y "/d/raw.sgy" give "/p/line1_torvatec_raw.sgy".
	 * The project name must contain a dot.
	 */
	private String getNewSegyFileName() {
		String newSegyFileName;

		newSegyFileName = buildProjectFileName("_torvatec_");
		int p = segyFileName.lastIndexOf(File.separatorChar) + 1;
		newSegyFileName += segyFileName.substring(p, segyFileName.length());

		return newSegyFileName;
	}

	/**
	 * Reads the first trace header with the same decoding rules as the scan and returns the first
	 * shot, with the field file ID held in pickCount.
	 */
	private Shot getFirstShot(int reverseSourceElevation) throws Exception {
		Shot s = new Shot();
		float eleScaler = 0.0f; // 69 - 70
		float locScaler = 0.0f; // 71 - 72

		// Reads into segyBuffer, so it must be called after that buffer is allocated.
		segyFile.seek(3600L);
		segyFile.read(segyBuffer, 0, 240);

		if (segyMap.elevationScaler_byte == 2) {
			eleScaler = ByteUtil.getShort(segyBuffer, segyMap.elevationScaler);
		} else if (segyMap.elevationScaler_byte == 4) {
			eleScaler = ByteUtil.getInt(segyBuffer, segyMap.elevationScaler);
		} else if (segyMap.elevationScaler_byte == 5) {
			eleScaler = ByteUtil.getFloat(segyBuffer, segyMap.elevationScaler);
		} else if (segyMap.elevationScaler_byte == 6) {
			eleScaler = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.elevationScaler);
		}

		if (segyMap.coordinateScaler_byte == 2) {
			locScaler = ByteUtil.getShort(segyBuffer, segyMap.coordinateScaler);
		} else if (segyMap.coordinateScaler_byte == 4) {
			locScaler = ByteUtil.getInt(segyBuffer, segyMap.coordinateScaler);
		} else if (segyMap.coordinateScaler_byte == 5) {
			locScaler = ByteUtil.getFloat(segyBuffer, segyMap.coordinateScaler);
		} else if (segyMap.coordinateScaler_byte == 6) {
			locScaler = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.coordinateScaler);
		}

		if (eleScaler == 0.0f)
			eleScaler = 1;
		else if (eleScaler < 0.0f)
			eleScaler = -1.0f / eleScaler;

		if (locScaler == 0.0f)
			locScaler = 1;
		else if (locScaler < 0.0f)
			locScaler = -1.0f / locScaler;

		if (segyMap.sourceID_byte == 2) {
			s.shotID = ByteUtil.getShort(segyBuffer, segyMap.sourceID);
		} else if (segyMap.sourceID_byte == 4) {
			s.shotID = ByteUtil.getInt(segyBuffer, segyMap.sourceID);
		}

		if (segyMap.sourceX_Coordinate_byte == 2) {
			s.x = locScaler * ByteUtil.getShort(segyBuffer, segyMap.sourceX_Coordinate);
		} else if (segyMap.sourceX_Coordinate_byte == 4) {
			s.x = locScaler * ByteUtil.getInt(segyBuffer, segyMap.sourceX_Coordinate);
		} else if (segyMap.sourceX_Coordinate_byte == 5) {
			s.x = ByteUtil.getFloat(segyBuffer, segyMap.sourceX_Coordinate);
		} else if (segyMap.sourceX_Coordinate_byte == 6) {
			s.x = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceX_Coordinate);
		}

		if (segyMap.sourceY_Coordinate_byte == 2) {
			s.y = locScaler * ByteUtil.getShort(segyBuffer, segyMap.sourceY_Coordinate);
		} else if (segyMap.sourceY_Coordinate_byte == 4) {
			s.y = locScaler * ByteUtil.getInt(segyBuffer, segyMap.sourceY_Coordinate);
		} else if (segyMap.sourceY_Coordinate_byte == 5) {
			s.y = ByteUtil.getFloat(segyBuffer, segyMap.sourceY_Coordinate);
		} else if (segyMap.sourceY_Coordinate_byte == 6) {
			s.y = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceY_Coordinate);
		}

		if (segyMap.sourceElevation_byte == 2) {
			s.z = eleScaler * ByteUtil.getShort(segyBuffer, segyMap.sourceElevation);
		} else if (segyMap.sourceElevation_byte == 4) {
			s.z = eleScaler * ByteUtil.getInt(segyBuffer, segyMap.sourceElevation);
		} else if (segyMap.sourceElevation_byte == 5) {
			s.z = ByteUtil.getFloat(segyBuffer, segyMap.sourceElevation);
		} else if (segyMap.sourceElevation_byte == 6) {
			s.z = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceElevation);
		}
		s.z *= reverseSourceElevation;

		if (segyMap.sourceDepth_byte == 2) {
			s.depth = eleScaler * ByteUtil.getShort(segyBuffer, segyMap.sourceDepth);
		} else if (segyMap.sourceDepth_byte == 4) {
			s.depth = eleScaler * ByteUtil.getInt(segyBuffer, segyMap.sourceDepth);
		} else if (segyMap.sourceDepth_byte == 5) {
			s.depth = ByteUtil.getFloat(segyBuffer, segyMap.sourceDepth);
		} else if (segyMap.sourceDepth_byte == 6) {
			s.depth = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceDepth);
		}

		// the field file ID is carried in pickCount until the caller reads it
		if (segyMap.fieldFileID_byte == 2) {
			s.pickCount = ByteUtil.getShort(segyBuffer, segyMap.fieldFileID);
		} else if (segyMap.fieldFileID_byte == 4) {
			s.pickCount = ByteUtil.getInt(segyBuffer, segyMap.fieldFileID);
		}

		return s;
	}

	// --------------------------------------------------------------------------
	private int getMaxTraceOfShot() {
		// Largest number of traces in one shot. It sizes the buffers that hold a whole shot.
		int maxTraceShot = 0;
		int ns = shotsV.size();
		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);
			int m = s.end - s.start + 1;
			if (maxTraceShot < m)
				maxTraceShot = m;
		}
		return maxTraceShot;
	}

	// --------------------------------------------------------------------------
	private float minOffset = Float.POSITIVE_INFINITY;
	/**
	 * These extents accumulate over every trace in buildOffsetIndex and are then widened by half a
	 * bin.
	 */
	private float maxOffset = Float.NEGATIVE_INFINITY;

	/**
	 * Writes the .offset file: a 100-byte header, then 16 bytes per trace holding shot index,
	 * trace number, offset bin and offset. The first pass computes offsets and the second assigns
	 * bins once the overall range is known.
	 */
	private void buildOffsetIndex(byte[] segyBuffer) {
		float rx;
		float ry;
		float offset[];

		File file = new File(buildProjectFileName(OFFSET_EXTENSION));
		if (file.exists())
			file.delete();

		RandomAccessFile offsetFile = null;
		try {
			offsetFile = new RandomAccessFile(file, "rw");

			// The header is left unwritten until the bins are known; trace records start at byte
			// 100.
			offsetFile.seek(100);

			int ns = shotsV.size();
			int nStep = ns / 100 + 1;
			int iStep = 0;
			// Shots are read back in order from the start of the .trace file, relying on each
			// shot's traces lying contiguously from start to end.
			traceFile.seek(0);
			int maxTrace = getMaxTraceOfShot();

			byte buf[] = segyBuffer;
			if (segyBuffer.length < maxTrace * 28)
				buf = new byte[maxTrace * 28];

			offset = new float[maxTrace];

			for (int i = 0; i < ns; i++) {
				if (iStep == nStep) {
					statusListener.statusUpdate((1.0f + i) / ns, "Building Offset Index ...");
					iStep = 0;
				}
				iStep++;
				Shot s = shotsV.get(i);
				int nt = s.end - s.start + 1;
				// Reads the shot's 28-byte records. Receiver x and y are taken from bytes 12 and
				// 16.
				traceFile.read(buf, 0, nt * 28);

				// In mode 2, offsets get a sign that splits the receiver spread at the receiver
				// nearest the source. Traces before the split become negative.
				if (segy2d3dType == 2) {
					float mind = Float.POSITIVE_INFINITY;
					int ii = 0;
					for (int j = 0; j < nt; j++) {
						rx = ByteUtil.getFloat(buf, j * 28 + 12);
						ry = ByteUtil.getFloat(buf, j * 28 + 16);

						float d = (float) Math.sqrt((s.x - rx) * (s.x - rx) + (s.y - ry) * (s.y - ry));
						offset[j] = d;

						if (mind > d) {
							mind = d;
							ii = j;
						}
					}

					float a1;
					// Bearing to the nearest receiver in degrees, measured with atan2(dx, dy) from
					// the +y axis and mapped to 0..360.
					rx = ByteUtil.getFloat(buf, ii * 28 + 12) - s.x;
					ry = ByteUtil.getFloat(buf, ii * 28 + 16) - s.y;
					// When the nearest receiver lies within 0.1 of the source in x and y, no angle
					// is computed. Traces before it become negative and it stays positive.
					if (Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1) {
						a1 = (float) (Math.atan2((double) rx, (double) ry) * 180.0 / Math.PI);
						if (a1 < 0)
							a1 = 360.0f + a1;

						// The reference trace is the far end: the last trace when the nearest is
						// the first, otherwise the first trace.
						if (ii == 0) {
							rx = ByteUtil.getFloat(buf, (nt - 1) * 28 + 12) - s.x;
							ry = ByteUtil.getFloat(buf, (nt - 1) * 28 + 16) - s.y;
						} else {
							rx = ByteUtil.getFloat(buf, 0 + 12) - s.x;
							ry = ByteUtil.getFloat(buf, 0 + 16) - s.y;
						}

						float a2 = (float) (Math.atan2((double) rx, (double) ry) * 180.0 / Math.PI);
						if (a2 < 0)
							a2 = 360.0f + a2;

						// a12 is the angle between the two bearings, folded into 0..180.
						float a12 = Math.abs(a1 - a2);
						if (a12 > 180)
							a12 = 360 - a12;

						// Example: receivers at x = -20, -10, 10, 20 on the source's y and source
						// at x 0 give nearest ii = 1 at bearing 270. The first trace also lies at
						// 270, a12 = 0 < 90, so ii becomes 2 and offsets are -20, -10, 10, 20.
						if (ii == 0) {
							if (a12 > 90)
								ii++;
						} else {
							if (a12 < 90)
								ii++;
						}
					}

					for (int j = 0; j < ii; j++)
						offset[j] = -1 * offset[j];
					// Signed offsets also go into the shot's .gdb records. Other modes keep the
					// unsigned distance written by setGeometryTrace.
					setOffset_gdb(s, offset, nt);
				} else {
					for (int j = 0; j < nt; j++) {
						rx = ByteUtil.getFloat(buf, j * 28 + 12);
						ry = ByteUtil.getFloat(buf, j * 28 + 16);

						float d = (float) Math.sqrt((s.x - rx) * (s.x - rx) + (s.y - ry) * (s.y - ry));
						offset[j] = d;
					}
				}

				// buf is reused: the offsets are already in offset[], so the 16-byte records may
				// overwrite the 28-byte input. The bin slot is 0 until the second pass.
				for (int j = 0; j < nt; j++) {
					ByteUtil.putInt(i, buf, j * 16 + 0);
					ByteUtil.putInt(s.start + j, buf, j * 16 + 4);
					ByteUtil.putInt(0, buf, j * 16 + 8);
					ByteUtil.putFloat(offset[j], buf, j * 16 + 12);

					if (minOffset > offset[j])
						minOffset = offset[j];
					if (maxOffset < offset[j])
						maxOffset = offset[j];
				}
				offsetFile.write(buf, 0, nt * 16);
			}

			// The bin width follows the receiver spacing: rounded to whole units above 1,
			// otherwise to two decimals. For example, 0.237 becomes 0.24.
			dOffset = getReceiverSpacing();
			if (dOffset > 1)
				dOffset = Math.round(dOffset);
			else
				dOffset = Math.round(dOffset * 100) / 100f;
			// A single receiver, or receivers closer than 0.005, give a zero spacing, so one unit
			// is used as the bin width.
			if (dOffset <= 0)
				dOffset = 1;

			// The range is padded by half a bin, and truncated toward zero when bins are at least
			// one unit wide. For example, min
			// -250.3, max 1200.2 and dOffset 25 give -262 and 1212, and nOffset = (int)(1474 / 25)
			// + 1 = 59.
			if (dOffset >= 1) {
				minOffset = (int) (minOffset - dOffset / 2);
				maxOffset = (int) (maxOffset + dOffset / 2);
			} else {
				minOffset = minOffset - dOffset / 2;
				maxOffset = maxOffset + dOffset / 2;
			}

			// Bin count covering the padded range, as in the example above.
			nOffset = (int) ((maxOffset - minOffset) / dOffset) + 1;
			int ntOffset[] = new int[nOffset];

			// The header holds bin count, bin width, minimum and maximum offset; bin minimum and
			// maximum counts go at byte 16.
			offsetFile.seek(0);
			offsetFile.writeInt(nOffset);
			offsetFile.writeFloat(dOffset);
			offsetFile.writeFloat(minOffset);
			offsetFile.writeFloat(maxOffset);

			// Second pass: each shot's records are rewritten in place, starting at byte 100, with
			// bin index (offset - minOffset) / dOffset.
			long p = 100;

			for (int i = 0; i < ns; i++) {
				if (iStep == nStep) {
					statusListener.statusUpdate((1.0f + i) / ns, "Building Offset Index ...");
					iStep = 0;
				}
				iStep++;

				Shot s = shotsV.get(i);
				int nt = s.end - s.start + 1;
				offsetFile.seek(p);
				offsetFile.read(buf, 0, nt * 16);

				for (int j = 0; j < nt; j++) {
					float o = ByteUtil.getFloat(buf, j * 16 + 12);
					// Example: offset 100 with min -262 and width 25 gives (int)(362 / 25) = 14.
					int ii = (int) ((o - minOffset) / dOffset);
					ByteUtil.putInt(ii, buf, j * 16 + 8);
					ntOffset[ii]++;
				}

				offsetFile.seek(p);
				offsetFile.write(buf, 0, nt * 16);
				p += nt * 16;
			}

			// ************ count offset of shot **************
			nOffsetMin = Integer.MAX_VALUE;
			nOffsetMax = Integer.MIN_VALUE;
			for (int j = 0; j < nOffset; j++) {
				if (nOffsetMin > ntOffset[j])
					nOffsetMin = ntOffset[j];
				if (nOffsetMax < ntOffset[j])
					nOffsetMax = ntOffset[j];
			}

			offsetFile.seek(16);
			offsetFile.writeInt(nOffsetMin);
			offsetFile.writeInt(nOffsetMax);
			offsetFile.close();

		} catch (Exception e) {
			Debug.printStackTrace(e);
			// Any failure is rethrown unchecked after logging. The finally block closes the file
			// whether or not it was already closed.
			throw new RuntimeException(e);
		} finally {
			com.torvatec.Debug.closeQuietly(offsetFile);
		}
		statusListener.statusUpdate(0, " ");
	}

	/**
	 * Average nearest-neighbour distance in x and y over the first 100 shots at most. Distances of
	 * 0.0001 or less are ignored so that repeated positions do not count. Fewer than two shots
	 * give 0.
	 */
	private float getShotSpacing() {
		float space;
		float d;
		float dd;
		Shot s1;
		Shot s2;

		int ns = shotsV.size();
		if (ns <= 1)
			return 0.0f;
		ns = Math.min(100, ns);
		space = 0.0f;
		for (int i = 0; i < ns; i++) {
			s1 = shotsV.get(i);
			dd = Float.POSITIVE_INFINITY;
			for (int j = 0; j < ns; j++) {
				if (i == j)
					continue;
				s2 = shotsV.get(j);
				d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
				if (d < dd && d > 0.0001f)
					dd = d;
			}
			space += dd;
		}
		space /= ns;
		return space;
	}

	/**
	 * Same estimate for receivers, skipping killed ones on both sides and averaging over the live
	 * receivers among the first 100. For example, live receivers at x 0, 10 and 30 give (10 + 10 +
	 * 20) / 3 ≈ 13.3.
	 */
	private float getReceiverSpacing() {
		float space;
		float d;
		float dd;
		Receiver s1;
		Receiver s2;

		int nr = receiversV.size();
		if (nr <= 1)
			return 0.0f;
		nr = Math.min(100, nr);
		space = 0.0f;
		int nLive = 0;
		for (int i = 0; i < nr; i++) {
			s1 = receiversV.get(i);
			if (s1.kill == 1)
				continue;
			nLive++;
			dd = Float.POSITIVE_INFINITY;
			for (int j = 0; j < nr; j++) {
				if (i == j)
					continue;
				s2 = receiversV.get(j);
				if (s2.kill == 1)
					continue;
				d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
				if (d < dd && d > 0.0)
					dd = d;
			}
			space += dd;
		}
		if (nLive > 0)
			space /= nLive;
		return space;
	}

	/**
	 * Copies the file in 10 MiB chunks and reports the fraction of the input length copied so far.
	 * An existing output file is deleted first.
	 */
	void copyFile(String inName, String outName) throws Exception {
		File file = new File(inName);
		long size = file.length();

		file = new File(outName);
		if (file.exists())
			file.delete();
		String name = file.getName();

		FileInputStream input = new FileInputStream(inName);
		FileOutputStream output = new FileOutputStream(outName);

		try {
			int chunkSize = 10 * 1024 * 1024;
			byte[] buf = new byte[chunkSize];

			long total = 0;
			while (true) {
				int m = input.read(buf, 0, chunkSize);
				if (m <= 0)
					break;
				total += m;

				// Megabytes copied so far, rounded down, for the status text.
				int mbCopied = (int) (total / (1024 * 1024));
				statusListener.statusUpdate((float) total / size, " Creating New SEGY File :  " + name + "  " + mbCopied + "MB");
				output.write(buf, 0, m);
			}
		} finally {
			output.close();
			input.close();
		}

		statusListener.statusUpdate(0, " ");
	}

	// -------------------------------------------------------------------
	private void sortProject(int nSampleLength, int numberOfTracesPerBatch) throws Exception {
		// SortProject receives the open source files, the lists and the batch buffers; its run
		// method writes sorted data into the three new files.
		statusListener.statusUpdate(0, "Sorting project ...");

		SortProject sort = new SortProject(segyFile, traceFile, stationFile, shotsV, receiversV, statusListener, segyBuffer, traceBuffer, stationBuffer, nSampleLength);

		String newSegyFileName = getNewSegyFileName();
		String newTraceFileName = buildProjectFileName("_trace_tmp.b");
		String newStationFileName = buildProjectFileName("_station_tmp.b");

		File file = new File(newTraceFileName);
		if (file.exists())
			file.delete();

		file = new File(newTraceFileName);
		if (file.exists())
			file.delete();

		file = new File(newStationFileName);
		if (file.exists())
			file.delete();

		// The sorted SEG-Y goes to the generated copy name, while trace and station data go to
		// temporary files.
		RandomAccessFile segyTmp = new RandomAccessFile(newSegyFileName, "rw");
		RandomAccessFile traceTmp = new RandomAccessFile(newTraceFileName, "rw");
		RandomAccessFile stationTmp = new RandomAccessFile(newStationFileName, "rw");
		sort.run(numberOfTracesPerBatch, segyTmp, traceTmp, stationTmp);

		// The files must be closed before the temporary files can replace the .trace and .station
		// files by rename.
		segyFile.close();
		traceFile.close();
		stationFile.close();
		segyTmp.close();
		traceTmp.close();
		stationTmp.close();

		File oldFile = new File(buildProjectFileName(TRACE_EXTENSION));
		oldFile.delete();
		File newFile = new File(newTraceFileName);
		newFile.renameTo(oldFile);

		oldFile = new File(buildProjectFileName(STATION_EXTENSION));
		oldFile.delete();
		newFile = new File(newStationFileName);
		newFile.renameTo(oldFile);

		// Reopened read-only on the sorted data, so buildOffsetIndex and the dialog read the
		// sorted order.
		segyFile = new RandomAccessFile(newSegyFileName, "r");
		traceFile = new RandomAccessFile(buildProjectFileName(TRACE_EXTENSION), "r");
		stationFile = new RandomAccessFile(buildProjectFileName(STATION_EXTENSION), "r");
		statusListener.statusUpdate(0, "");
	}

	// --------------------------------------------------------------------------
	private void showInformationDialog(int totalNumberOfTraces, int numberOfTracesPerBatch, int mUnit) {
		// Runs after the files are written and shows a summary built from the lists, the open
		// .trace file and the offset binning results.
		int max;
		String statusMsg = "Wait, Checking Shot and Receiver Unique ...";
		statusListener.statusUpdate(0, statusMsg);

		float receiverSpacing = getReceiverSpacing();

		float dr = 2.0f;
		
		// Without a caller-supplied frame, a new frame with the application icon owns the dialog.
		if(frame == null){			
			frame = new Frame();
			ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
            if (iconImage != null) {
            	frame.setIconImage(iconImage.getImage());
            }
		}
		
		// traceBuffer is enlarged when one shot has more traces than a batch, so that the dialog
		// can read any whole shot.
		max = getMaxTraceOfShot();
		if (max > numberOfTracesPerBatch) {
			numberOfTracesPerBatch = max;
			traceBuffer = new byte[numberOfTracesPerBatch * 28];
		}
		new SegyInformationDialog(frame, segy2d3dType, shotsV, receiversV, traceBuffer, traceFile, null, totalNumberOfTraces, numberOfTracesPerBatch, receiverSpacing, dr, nOffset, nOffsetMin, nOffsetMax, dOffset, minOffset, maxOffset, receiverType == 0, killTrace, statusListener);

	}

	// --------------------------------------------------------------------------
	private void saveGeometryHeader(int totalNumberOfTraces, int nSamples, float dt, int mUnit) throws Exception {
		// Fills the 200-byte .gdb header from the final counts, extents, spacings and offset
		// binning, then writes it over the zeros reserved at the start.
		int nf = fieldsV.size();
		int ns = shotsV.size();
		int nr = receiversV.size();

		float xMin = Float.POSITIVE_INFINITY;
		float yMin = Float.POSITIVE_INFINITY;
		float zMin = Float.POSITIVE_INFINITY;
		float xMax = Float.NEGATIVE_INFINITY;
		float yMax = Float.NEGATIVE_INFINITY;
		float zMax = Float.NEGATIVE_INFINITY;

		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);

			if (xMin > s.x)
				xMin = s.x;
			if (xMax < s.x)
				xMax = s.x;

			if (yMin > s.y)
				yMin = s.y;
			if (yMax < s.y)
				yMax = s.y;

			if (zMin > s.z)
				zMin = s.z;
			if (zMax < s.z)
				zMax = s.z;
		}

		// Killed receivers do not widen the extents; every shot does.
		for (int i = 0; i < nr; i++) {
			Receiver s = receiversV.get(i);
			if (s.kill == 1)
				continue;

			if (xMin > s.x)
				xMin = s.x;
			if (xMax < s.x)
				xMax = s.x;

			if (yMin > s.y)
				yMin = s.y;
			if (yMax < s.y)
				yMax = s.y;

			if (zMin > s.z)
				zMin = s.z;
			if (zMax < s.z)
				zMax = s.z;
		}

		// Spacings are stored rounded to whole units, unlike the offset bin width.
		float shotSpacing = Math.round(getShotSpacing());
		float receiverSpacing = Math.round(getReceiverSpacing());

		// ************** save header *******************

		int p = 0;
		// Byte 0 holds 200, the header size. The trailing comments give each value's byte offset.
		ByteUtil.putInt(200, geoBuffer, p);
		ByteUtil.putInt(totalNumberOfTraces, geoBuffer, (p += 4)); // 4	p=4
		ByteUtil.putInt(nf, geoBuffer, (p += 4)); // 8	p=8
		ByteUtil.putInt(ns, geoBuffer, (p += 4)); // 12	p=12
		ByteUtil.putInt(nr, geoBuffer, (p += 4)); // 16	p=16
		ByteUtil.putInt(0, geoBuffer, (p += 4)); // 20	p=20
		ByteUtil.putInt(nOffset, geoBuffer, (p += 4)); // 24	p=24
		ByteUtil.putInt(0, geoBuffer, (p += 4)); // 28	p=28
		ByteUtil.putInt(nSamples, geoBuffer, (p += 4)); // 32	p=32
		ByteUtil.putFloat(dt, geoBuffer, (p += 4)); // 36	p=36
		ByteUtil.putInt(mUnit, geoBuffer, (p += 4)); // 40	p=40
		ByteUtil.putFloat(shotSpacing, geoBuffer, (p += 4)); // 44	p=44
		ByteUtil.putFloat(receiverSpacing, geoBuffer, (p += 4)); // 48	p=48
		ByteUtil.putFloat(dOffset, geoBuffer, (p += 4)); // 52	p=52
		ByteUtil.putFloat(minOffset, geoBuffer, (p += 4)); // 56	p=56
		ByteUtil.putFloat(maxOffset, geoBuffer, (p += 4)); // 60	p=60
		ByteUtil.putFloat(xMin, geoBuffer, (p += 4)); // 64	p=64
		ByteUtil.putFloat(xMax, geoBuffer, (p += 4)); // 68	p=68
		ByteUtil.putFloat(yMin, geoBuffer, (p += 4)); // 72	p=72
		ByteUtil.putFloat(yMax, geoBuffer, (p += 4)); // 76	p=76
		ByteUtil.putFloat(zMin, geoBuffer, (p += 4)); // 80	p=80
		ByteUtil.putFloat(zMax, geoBuffer, (p += 4)); // 84	p=84

		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 88	p=88
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 92	p=92
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 96	p=96
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 100	p=100
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 104	p=104
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 108	p=108
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 112	p=112
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 116	p=116
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 120	p=120
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 124	p=124
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 128	p=128
		// Zero-fills the rest of the header; the last value lands at byte 196.
		while (p + 4 < 200) {
			ByteUtil.putFloat(0.0f, geoBuffer, (p += 4));
		}

		geometryFile.seek(0);
		geometryFile.write(geoBuffer, 0, 200);
	}

	// ---------------------------------------------------------------------------
	private void setGeometryTrace(float sx, float sy, float sz, float sd, float swd, Trace t, int pos) throws Exception {
		// Unsigned horizontal source-receiver distance. In mode 2, buildOffsetIndex later replaces
		// it with the signed offset.
		float d = (float) Math.sqrt((sx - t.recX) * (sx - t.recX) + (sy - t.recY) * (sy - t.recY));

		// Record layout by code: values start at pos and each step adds 4. The distance lands at
		// pos + 68 and the pick time at pos + 76.
		int p = pos; // 0
		ByteUtil.putInt(t.seqNum, geoBuffer, p); // 4 p= 4
		ByteUtil.putInt(t.traceID, geoBuffer, (p += 4)); // 4 p= 8
		ByteUtil.putInt(t.stationID, geoBuffer, (p += 4)); // 4 p=12
		ByteUtil.putInt(t.kill, geoBuffer, (p += 4)); // 4 p=16
		ByteUtil.putInt(0, geoBuffer, (p += 4)); // 4 p=20, offsetID
		ByteUtil.putInt(t.shotID, geoBuffer, (p += 4)); // 4 p=24
		ByteUtil.putFloat(sx, geoBuffer, (p += 4)); // 4 p=28
		ByteUtil.putFloat(sy, geoBuffer, (p += 4)); // 4 p=32
		ByteUtil.putFloat(sz, geoBuffer, (p += 4)); // 4 p=36
		ByteUtil.putFloat(sd, geoBuffer, (p += 4)); // 4 p=40
		ByteUtil.putFloat(swd, geoBuffer, (p += 4)); // 4 p=44
		ByteUtil.putInt(t.recID, geoBuffer, (p += 4)); // 4 p=48
		ByteUtil.putFloat(t.recX, geoBuffer, (p += 4)); // 4 p=52
		ByteUtil.putFloat(t.recY, geoBuffer, (p += 4)); // 4 p=56
		ByteUtil.putFloat(t.recZ, geoBuffer, (p += 4)); // 4 p=60
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 4 p=64
		ByteUtil.putFloat(t.recWaterDepth, geoBuffer, (p += 4)); // 4 p=68
		ByteUtil.putFloat(d, geoBuffer, (p += 4)); // 4 p=72
		ByteUtil.putFloat(0.0f, geoBuffer, (p += 4)); // 4 p=76
		ByteUtil.putFloat(t.time, geoBuffer, (p += 4)); // 4 p=80
		// After the loop the record is zero from byte 80 through 119. Byte 100 then receives NaN.
		while (p + 4 < pos + 120) {
			// Pads the rest of this record with zeros, up to its last four bytes.
			ByteUtil.putFloat(0.0f, geoBuffer, (p += 4));
		} // - while
		// ************** receiver icdp **********************
		ByteUtil.putFloat(Float.NaN, geoBuffer, pos + 100); // 4
	}

	// ---------------------------------------------------------------------------
	private void setOffset_gdb(Shot s, float[] offset, int nt) throws Exception {
		// The buffer grows if a shot has more traces than one batch.
		if (geoBuffer.length < nt * 120)
			geoBuffer = new byte[nt * 120 + 100];

		// The shot's records are contiguous in the .gdb file after the 200-byte header. For
		// example, a shot starting at trace 10 begins at byte 1400.
		long pf = 200L + s.start * 120L;
		geometryFile.seek(pf);
		geometryFile.read(geoBuffer, 0, nt * 120);
		for (int i = 0; i < nt; i++) {
			int p = 120 * i;
			// Byte 68 is where setGeometryTrace stored the distance, so this replaces it with the
			// signed offset.
			ByteUtil.putFloat(offset[i], geoBuffer, p + 68);
			ByteUtil.putFloat(Float.NaN, geoBuffer, p + 100);
		}

		geometryFile.seek(pf);
		geometryFile.write(geoBuffer, 0, nt * 120);
	}

	// ----------------------------------------------------------------------------
	private void saveFieldIDs() throws Exception {
		// Writes one 12-byte {field ID, first trace, last trace} record per field range, at the
		// current .gdb position.
		int nf = fieldsV.size();
		byte[] bytebuf = geoBuffer;
		if (geoBuffer.length < nf * 12)
			bytebuf = new byte[nf * 12];

		for (int i = 0; i < nf; i++) {
			int s[] = fieldsV.get(i);

			int p = i * 12;
			ByteUtil.putInt(s[0], bytebuf, p);
			ByteUtil.putInt(s[1], bytebuf, p += 4);
			ByteUtil.putInt(s[2], bytebuf, p += 4);
		}

		geometryFile.write(bytebuf, 0, nf * 12);
	}

	// -------------------------------------------------------------------
	private void saveUniqueShot() throws Exception {
		// Each shot is written as a 50-byte record: ID, first and last trace, x, y, z and depth,
		// zeros at 28 to 39, NaN at 40 and zero at 44.
		int p;
		int ns = shotsV.size();
		int nstep = ns / 100 + 1;
		int istep = 0;

		for (int i = 0; i < ns; i++) {
			if (istep >= nstep) {
				statusListener.statusUpdate((float) (i + 1) / ns);
				istep = 0;
			}
			istep++;

			Shot s = shotsV.get(i);

			p = 0;
			ByteUtil.putInt(s.shotID, geoBuffer, p);
			ByteUtil.putInt(s.start, geoBuffer, p += 4);
			ByteUtil.putInt(s.end, geoBuffer, p += 4);
			ByteUtil.putFloat(s.x, geoBuffer, p += 4);
			ByteUtil.putFloat(s.y, geoBuffer, p += 4);
			ByteUtil.putFloat(s.z, geoBuffer, p += 4);
			ByteUtil.putFloat(s.depth, geoBuffer, p += 4);
			ByteUtil.putFloat(0.0f, geoBuffer, p += 4);
			ByteUtil.putFloat(0.0f, geoBuffer, p += 4);
			ByteUtil.putFloat(0.0f, geoBuffer, p += 4);
			ByteUtil.putFloat(Float.NaN, geoBuffer, 40);
			ByteUtil.putFloat(0.0f, geoBuffer, 44);

			geometryFile.write(geoBuffer, 0, 50);
		}
	}

	/**
	 * Each receiver is written as a 50-byte record: ID, two zero ints, x, y, z, zeros at 24 to 35,
	 * the kill flag at 36, NaN at 40 and zero at 44.
	 */
	private void saveUniqueReceiver() throws Exception {
		int p;
		int nr = receiversV.size();
		int nstep = nr / 100 + 1;
		int istep = 0;
		for (int i = 0; i < nr; i++) {
			if (istep >= nstep) {
				statusListener.statusUpdate((float) (i + 1) / nr);
				istep = 0;
			}
			istep++;
			Receiver r = receiversV.get(i);

			p = 0;
			ByteUtil.putInt(r.id, geoBuffer, p);
			ByteUtil.putInt(0, geoBuffer, p += 4);
			ByteUtil.putInt(0, geoBuffer, p += 4);
			ByteUtil.putFloat(r.x, geoBuffer, p += 4);
			ByteUtil.putFloat(r.y, geoBuffer, p += 4);
			ByteUtil.putFloat(r.z, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putInt(r.kill, geoBuffer, 36);
			ByteUtil.putFloat(Float.NaN, geoBuffer, 40);
			ByteUtil.putFloat(0.0f, geoBuffer, 44);

			geometryFile.write(geoBuffer, 0, 50);
		}
	}

	
}
