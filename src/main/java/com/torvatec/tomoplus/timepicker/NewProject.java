/*
 * Builds a project's side files from one SEGY file by reading only the trace headers and ignoring
 * the samples. createNewProject or updateProject stores the inputs in fields and deletes earlier
 * outputs, then newProject writes the project text file and opens the files, and writeProject does
 * the work. writeProject reads headers in batches and uses the header map to decode each value.
 * Consecutive traces with one source ID form a shot, consecutive traces with one field file ID
 * form a field, and receivers are merged by ID. Each trace gets fixed-size records in the .trace,
 * .station and .gdb files, followed by shot, receiver, shot-depth and offset-index files and the
 * geometry header. A status listener must be attached first, and the static stop flag can cut the
 * run short between batches.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.Preferences;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * This class is used to create a new project from a SEGY file.
 * It writes the trace, station, shot, receiver, offset and geometry files
 * and the header map file of the project.
 *
 */
public class NewProject {
	/**
	 * Each suffix replaces the project file's extension through buildProjectFileName; for example,
	 * project /a/p.prj gives the trace file /a/p.trace.
	 */
	private final String SHOT_EXTENSION = ".shot";
	private final String SHOT_DEPTH_EXTENSION = ".shotd";
	private final String RECEIVER_EXTENSION = ".rec";
	private final String TRACE_EXTENSION = ".trace";
	private final String STATION_EXTENSION = ".station";
	private final String OFFSET_EXTENSION = ".offset";
	
	/**
	 * These CRG/COG names are only deleted by deleteAllFiles, so a rebuild leaves no files from an
	 * earlier run under the same project name.
	 */
	private final String CRGINDEX_EXTENSION = "_crg.index";
	private final String CRGSEY_EXTENSION = "_crg.sgy";
	private final String COGINDEX_EXTENSION = "_cog.index";
	private final String COGSEY_EXTENSION = "_cog.sgy";
	
    private final String CRGTRACE_EXTENSION = "_crg.trace";
    private final String CRGSHOT_EXTENSION = "_crg.shot";
    private final String COGTRACE_EXTENSION = "_cog.trace";
    private final String COGSHOT_EXTENSION = "_cog.shot";

	//geometry file 
	private final String GEOMETRY_EXTENSION = ".gdb";

	/**
	 * The flag is static, so setting it stops whichever build is running; every constructor resets
	 * it. writeProject checks it only between batches and skips every later stage once it is set.
	 */
	public static volatile boolean stop = false;

	private String projectFileName;
	private String segyFileName;
	private String segyMapFileName;
	/**
	 * Holds, for each header value, a byte position relative to the start of a trace header and a
	 * width code. Code 2 is read as a short, 4 as an int, 5 with getFloat and 6 with getFloat_ibm.
	 * Any other code leaves the previous value in place.
	 */
	private SEGYHeaderMap segyMap;

	/**
	 * segyFile is opened read-only, while trace and station are opened read-write. geometryFile
	 * stays null in update mode, and every geometry writer returns early on null.
	 */
	private RandomAccessFile segyFile;
	private RandomAccessFile traceFile;
	private RandomAccessFile stationFile;
	private RandomAccessFile geometryFile;

	/**
	 * Each entry is {fieldID, first trace, last trace}, with global trace numbers counted from 0.
	 */
	private ArrayList<int[]> fieldsV;
	private ArrayList<Shot> shotsV;
	private ArrayList<Receiver> receiversV;
	/**
	 * Sized for one batch of 120-byte geometry records. saveGeometryHeader, setOffset_gdb,
	 * saveFieldIDs, saveUniqueShot and saveUniqueReceiver reuse it as scratch space.
	 */
	private byte[] geoBuffer;
	private byte[] segyBuffer;
	private byte[] traceBuffer;
	private byte[] stationBuffer;
	/**
	 * Option codes as described for createNewProject; writeProject and newProject read them after
	 * the entry methods set them.
	 */
	private int crogType;
	private int segy2d3dType;
	private int copyType;
    private ByteUtil ibmByteUtil;
    private StatusListener statusListener;


	/**
	 * When false, writeProject skips the summary dialog at the end.
	 */
	private boolean showInformation = true;
	private Frame frame;

	/**
	 * Offset binning results set by buildOffsetIndex, then read by saveGeometryHeader and
	 * showInformationDialog; nOffsetMax is also passed to NewReceiverOffsetSegyBlock.
	 */
	private float dOffset;
	private int nOffset;
	private int nOffsetMin;
	private int nOffsetMax;

	/**
	 * Resets the shared stop flag so that a stop request from an earlier build does not end this
	 * one.
	 */
	public NewProject() {
		stop = false;
	}

	public NewProject(boolean showInformation) {
		this.showInformation = showInformation;
		stop = false;
	}

	/**
	 * Setting only the project name lets callers use buildProjectFileName without running a build.
	 */
	public NewProject(String projectFileName) {
		this.projectFileName = projectFileName;
		stop = false;
	}

	/**
	 * Only one listener is kept, and a later call replaces it. It must be set before a build
	 * because writeProject, copyFile and buildOffsetIndex call it without a null check.
	 */
	public void addStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Create a new project.
	 * 
	 * @param frame
	 * @param projectFileName
	 * @param segyFileName
	 *            SEG file.
	 * @param segyMapFileName
	 *            Header map file.
	 * @param crogType
	 *            Create CRG and COG SEGY files if crogType == 1, or skip if crogType == 0.
	 * @param segy2d3dType
	 *            1 for 3D, 2 for 2D
	 * @param copyType
	 *            1 for copy, 2 for sort, and 3 for original.
	 * @throws Exception
	 */
	public void createNewProject(Frame frame, String projectFileName, String segyFileName, String segyMapFileName, int crogType, int segy2d3dType, int copyType)
	throws Exception {
		this.frame = frame;
		this.projectFileName = projectFileName;
		this.segyFileName = segyFileName;
		this.segyMapFileName = segyMapFileName;
		this.crogType = crogType;
		this.segy2d3dType = segy2d3dType;
		this.copyType = copyType;
		// With no map file, the default header map supplies the byte positions.
		if (segyMapFileName != null) {
			segyMap = new SEGYHeaderMap(segyMapFileName);
		} else {
			segyMap = new SEGYHeaderMap();
		}

		// Passing false also removes the geometry database and the line and plot parameter files,
		// so a fresh project starts from nothing.
		deleteAllFiles(false);

		newProject(false);
	}

	public void updateProject(Frame frame, String projectFileName, String segyFileName, String segyMapFileName, int crogType, int segy2d3dType, int copyType)
	throws Exception {
		this.frame = frame;
		this.projectFileName = projectFileName;
		this.segyFileName = segyFileName;
		this.segyMapFileName = segyMapFileName;
		this.crogType = crogType;
		this.segy2d3dType = segy2d3dType;
		this.copyType = copyType;
		if (segyMapFileName != null) {
			segyMap = new SEGYHeaderMap(segyMapFileName);
		} else {
			segyMap = new SEGYHeaderMap();
		}

		// Passing true keeps the .gdb, _projectline.dat, _picker_projectline.dat and
		// _geom_plot.parm files. newProject(true) then leaves geometryFile null, so the kept
		// geometry database is not rewritten.
		deleteAllFiles(true);

		newProject(true);
	}

	/**
	 * Every path comes from projectFileName, segyFileName or the copy name, so these fields must
	 * be set first. A file is deleted only if it exists, and a failed delete is ignored.
	 */
	private void deleteAllFiles(boolean update) {
		File file = new File(buildProjectFileName(TRACE_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(STATION_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(SHOT_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(SHOT_DEPTH_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(RECEIVER_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(OFFSET_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(CRGINDEX_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(CRGSEY_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(COGINDEX_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(COGSEY_EXTENSION));
		if (file.exists()) {
			file.delete();
		}
		

		file = new File(buildProjectFileName(CRGTRACE_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(CRGSHOT_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(COGTRACE_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(COGSHOT_EXTENSION));
		if (file.exists()) {
			file.delete();
		}


		if(!update){
			file = new File(buildProjectFileName(GEOMETRY_EXTENSION));
			if (file.exists()) {
				file.delete();
			}

			file = new File(buildProjectFileName("_projectline.dat"));
			if (file.exists()) {
				file.delete();
			}

			file = new File(buildProjectFileName("_picker_projectline.dat"));
			if (file.exists()) {
				file.delete();
			}
			
			file = new File(buildProjectFileName("_geom_plot.parm"));
			if (file.exists()) {
				file.delete();
			}
		}

		//delete pick file		
		file = new File(buildProjectFileName("_pp.pick"));
		if (file.exists()) {
			file.delete();
		}

		// Edit and mute files are named after the SEGY file's base name, not the project's.
		file = new File(buildProjectFileName(segyFileName, "_picker.edit"));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(segyFileName, "_prep.mute"));
		if (file.exists()) {
			file.delete();
		}

		// The copied SEGY and its map, edit and mute files are removed whatever copyType is,
		// including when the original file is used in place.
		String newSegyFileName = getNewSegyFileName();
		file = new File(newSegyFileName);
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(newSegyFileName, ".map"));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(newSegyFileName, "_picker.edit"));
		if (file.exists()) {
			file.delete();
		}

		file = new File(buildProjectFileName(newSegyFileName, "_prep.mute"));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Validates the SEGY path, saves the header map, writes the project text file, opens the
	 * files, then runs writeProject. If opening or writing fails, the handles are closed before
	 * the exception is passed on.
	 */
	private void newProject(boolean update) throws Exception {
		String context = null;

		File file = new File(segyFileName);
		if (!file.exists()) {
			context = "SEGY file \"" + segyFileName + "\" not found.";
			throw new Exception(context);
		} else if (!file.canRead()) {
			context = "Access denied for SEGY file \"" + segyFileName;
			throw new Exception(context);
		}

		String newSegyFileName = segyFileName;
		// Copy (1) and sort (2) send the project to a new SEGY under the project's directory; any
		// other value uses the original file.
		if (copyType == 1 || copyType == 2) {
			newSegyFileName = getNewSegyFileName();
		}

		// The header map is saved beside newSegyFileName with a .map extension.
		String newSegyMapFileName = buildProjectFileName(newSegyFileName, ".map");
		segyMap.saveHeaderMap(newSegyMapFileName);
		
		// On update, the first line of the existing project file (the original SEGY path) is kept,
		// followed by the map path and a TransformedSEGY= line. A fresh project file has only the
		// SEGY path and the map path.
		if(update && new File(projectFileName).exists()){
			BufferedReader reader = new BufferedReader(new FileReader(projectFileName));
			String orgSegy = reader.readLine();
			reader.close();
			
			PrintWriter projectFile = new PrintWriter(new BufferedWriter(new FileWriter(projectFileName)));
			projectFile.println(orgSegy);
			projectFile.println(newSegyMapFileName);
			projectFile.println("TransformedSEGY=" + newSegyFileName);
			projectFile.flush();
			projectFile.close();
		}else{
			PrintWriter projectFile = new PrintWriter(new BufferedWriter(new FileWriter(projectFileName)));
			projectFile.println(newSegyFileName);
			projectFile.println(newSegyMapFileName);
			projectFile.flush();
			projectFile.close();
		}

		// Only copy mode duplicates the file now. Sort mode reads the original here and writes the
		// new SEGY later in sortProject.
		if (copyType == 1) {
			copyFile(segyFileName, newSegyFileName);

			context = "Failed to open SEGY file  " + newSegyFileName;
			segyFile = new RandomAccessFile(newSegyFileName, "r");
		} else {
			context = "Failed to open SEGY file  " + segyFileName;
			segyFile = new RandomAccessFile(segyFileName, "r");
		}

		try {
			traceFile = new RandomAccessFile(buildProjectFileName(TRACE_EXTENSION), "rw");
			stationFile = new RandomAccessFile(buildProjectFileName(STATION_EXTENSION), "rw");
			
			// Update mode leaves the geometry database untouched by giving it no handle.
			if(update){
				geometryFile = null;
			}else{
				geometryFile = new RandomAccessFile(buildProjectFileName(GEOMETRY_EXTENSION), "rw");
			}

			// Must exist before writeProject, because getFirstShot and the trace loop decode IBM
			// floats with it.
			ibmByteUtil = new ByteUtil();
			//write project
			writeProject();
		} catch (Exception e) {
			com.torvatec.Debug.closeQuietly(segyFile);
			com.torvatec.Debug.closeQuietly(traceFile);
			com.torvatec.Debug.closeQuietly(stationFile);
			com.torvatec.Debug.closeQuietly(geometryFile);
			throw e;
		}
	}

	/**
	 * Reads sizes from the file header, then runs the trace loop batch by batch and appends
	 * .trace, .station and .gdb records. It then optionally sorts and writes the derived files,
	 * and finally releases state. The order of those last steps matters, because later steps read
	 * what earlier ones produced.
	 */
	private void writeProject() throws Exception {
		String statusMsg = "Building Geometry Database From SEGY File :  ";
		statusListener.statusUpdate(0f, statusMsg);

		// These are standard SEGY positions: 3224 holds the binary-header sample format code. 3714
		// is byte 114 of the first trace header, holding that trace's sample count and then its
		// sample interval in microseconds, so 4000 gives dt 4.0.
		segyFile.seek(3224);
		int dataFormat = segyFile.readShort();
		segyFile.seek(3714);
		int nSamples = segyFile.readUnsignedShort();
		float dt = segyFile.readShort()/1000f;

		int nSampleLength = nSamples;
		// Format code 3 means two-byte samples, and every other code is treated as four bytes.
		// Each trace is a 240-byte header plus its samples, so 1000 four-byte samples give 4240
		// bytes.
		if (dataFormat == 3) {
			nSampleLength = 240 + nSampleLength * 2;
		} else {
			nSampleLength = 240 + nSampleLength * 4;
		}

		long length = segyFile.length();
		// The count assumes fixed-length traces after the 3600-byte file header, and integer
		// division drops trailing bytes. For example, 3600 + 2×4240 + 100 bytes gives 2 traces.
		int totalNumberOfTraces = (int) ((length - 3600) / nSampleLength);

		// A batch holds at most 4000 traces, and fewer when the file has fewer.
		int numberOfTracesPerBatch = 4000;
		numberOfTracesPerBatch = (numberOfTracesPerBatch > totalNumberOfTraces
				? totalNumberOfTraces
				: numberOfTracesPerBatch);

		int bufferSize = numberOfTracesPerBatch * nSampleLength;

		// At least 200 bytes, so the geometry header fits. Those 200 bytes are written now as a
		// placeholder so that trace records start at byte 200, which setOffset_gdb relies on;
		// saveGeometryHeader overwrites them at the end.
		geoBuffer = new byte[Math.max(200, numberOfTracesPerBatch*120)];
		if(geometryFile!=null) geometryFile.write(geoBuffer, 0, 200);

		segyBuffer = new byte[bufferSize];
		// Per-trace record sizes are 28 bytes in .trace, 12 in .station and 120 in .gdb. The write
		// offsets below and the readers in buildOffsetIndex and setOffset_gdb depend on these
		// sizes.
		traceBuffer = new byte[numberOfTracesPerBatch*28];
		stationBuffer = new byte[numberOfTracesPerBatch*12];

		shotsV = new ArrayList<Shot>(100);
		receiversV = new ArrayList<Receiver>(100);
		fieldsV = new ArrayList<int[]>(100);
		// Maps a receiver ID to its index in receiversV. Only the first trace seen for an ID sets
		// that receiver's coordinates.
		HashMap<Integer, Integer> receiverTable = new HashMap<Integer, Integer>(100);

		// These factors multiply the elevations after scaling; source depth is not multiplied by
		// them.
		int reverseSourceElevation = segyMap.reverseSourceElevation;
		int reverseReceiverElevation = segyMap.reverseReceiverElevation;

		float eleScaler = 0;
		float locScaler = 0;
		int tssn = 0;

		int seqShot = 0;
		int shotID = 0;
		int seqReceiver = 0;

		float sx = 0, sy = 0, sz = 0, sd = 0;

		// Decodes the first header ahead of the loop. The shot's pickCount briefly carries the
		// first field file ID, which is taken into currentFieldID before being reset to serve as
		// the pick counter.
		Shot s = getFirstShot(reverseSourceElevation);
		s.start = 0;
		s.traceOffset = 0;

		Trace t = new Trace();

		// Starting with the first trace's source ID keeps trace 0 from closing an empty shot.
		int currentShotID = s.shotID;

		int currentFieldID = s.pickCount;
		int fieldStart = 0;
		s.pickCount = 0;

		segyFile.seek(3254);
		// SEGY binary-header bytes 3254–3255 hold the measurement system code, which is copied
		// into the geometry header and the dialog.
		int mUnit = segyFile.readShort();

		//trace headers
		segyFile.seek(3600);

		// One pass per batch; a stop request is noticed only here, after the current batch has
		// been written.
		while (tssn < totalNumberOfTraces && !stop) {
			String str = statusMsg + tssn + " / " + totalNumberOfTraces;
			statusListener.statusUpdate((float) (tssn + 1) / (float) totalNumberOfTraces, str);

			//Read a batch of traces
			segyFile.read(segyBuffer, 0, bufferSize);

			// The last batch may be short; for example, 10500 traces in batches of 4000 give
			// batches of 4000, 4000 and 2500.
			int bufferIndex = numberOfTracesPerBatch;
			if (totalNumberOfTraces - tssn < numberOfTracesPerBatch)
				bufferIndex = totalNumberOfTraces - tssn;
			// Each trace header starts at a multiple of the trace length within the batch buffer;
			// the sample bytes after it are skipped.
			for (int it = 0; it < bufferIndex; it++) {
				int traceStart = it * nSampleLength;

				//Header
				if (segyMap.elevationScaler_byte == 2) {
					eleScaler = (float) ByteUtil.getShort(segyBuffer, traceStart + segyMap.elevationScaler);
				} else if (segyMap.elevationScaler_byte == 4) {
					eleScaler = (float) ByteUtil.getInt(segyBuffer, traceStart + segyMap.elevationScaler);
				} else if (segyMap.elevationScaler_byte == 5) {
					eleScaler = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.elevationScaler);
				} else if (segyMap.elevationScaler_byte == 6) {
					eleScaler = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.elevationScaler);
				}

				if (segyMap.coordinateScaler_byte == 2) {
					locScaler = (float) ByteUtil.getShort(segyBuffer, traceStart + segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 4) {
					locScaler = (float) ByteUtil.getInt(segyBuffer, traceStart + segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 5) {
					locScaler = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.coordinateScaler);
				} else if (segyMap.coordinateScaler_byte == 6) {
					locScaler = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.coordinateScaler);
				}

				// Follows the SEGY scaler rule: zero means 1, a negative value is a divisor and a
				// positive value a multiplier. So -100 gives 0.01 and 10 gives 10.
				if (eleScaler == 0)
					eleScaler = 1;
				else if (eleScaler < 0)
					eleScaler = -1f / eleScaler;

				if (locScaler == 0)
					locScaler = 1;
				else if (locScaler < 0)
					locScaler = -1f / locScaler;

				// If the ID width is neither 2 nor 4, shotID keeps its last value (0 at the
				// start), and all traces fall into one shot.
				if (segyMap.sourceID_byte == 2) {
					shotID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceID);
				} else if (segyMap.sourceID_byte == 4) {
					shotID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceID);
				}

				// Integer coordinates are multiplied by the coordinate scaler, while float codes 5
				// and 6 are taken as stored, without scaling.
				if (segyMap.sourceX_Coordinate_byte == 2) {
					sx = ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
					sx = locScaler * sx;
				} else if (segyMap.sourceX_Coordinate_byte == 4) {
					sx = ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
					sx = locScaler * sx;
				} else if (segyMap.sourceX_Coordinate_byte == 5) {
					sx = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
				} else if (segyMap.sourceX_Coordinate_byte == 6) {
					sx = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceX_Coordinate);
				}

				if (segyMap.sourceY_Coordinate_byte == 2) {
					sy = ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
					sy = locScaler * sy;
				} else if (segyMap.sourceY_Coordinate_byte == 4) {
					sy = ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
					sy = locScaler * sy;
				} else if (segyMap.sourceY_Coordinate_byte == 5) {
					sy = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
				} else if (segyMap.sourceY_Coordinate_byte == 6) {
					sy = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceY_Coordinate);
				}

				if (segyMap.sourceElevation_byte == 2) {
					sz = ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceElevation);
					sz = eleScaler * sz;
				} else if (segyMap.sourceElevation_byte == 4) {
					sz = ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceElevation);
					sz = eleScaler * sz;
				} else if (segyMap.sourceElevation_byte == 5) {
					sz = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceElevation);
				} else if (segyMap.sourceElevation_byte == 6) {
					sz = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceElevation);
				}
				// The reverse factor is applied whatever the stored format, after any scaling.
				sz = sz * reverseSourceElevation;

				if (segyMap.sourceDepth_byte == 2) {
					sd = ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceDepth);
					sd = eleScaler * sd;
				} else if (segyMap.sourceDepth_byte == 4) {
					sd = ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceDepth);
					sd = eleScaler * sd;
				} else if (segyMap.sourceDepth_byte == 5) {
					sd = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceDepth);
				} else if (segyMap.sourceDepth_byte == 6) {
					sd = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceDepth);
				}


				//check if curent shot is a new shot
				if (currentShotID != shotID) {
					seqShot++;

					s.end = tssn - 1;
					shotsV.add(s);

					s = new Shot(shotID);
					s.start = tssn;
					// Byte position of the shot's first 28-byte record in .trace; a start of 1000
					// gives 28000. The multiplication uses long so that large trace counts do not
					// overflow int.
					s.traceOffset = (long)s.start * (long)28;
					s.x = sx;
					s.y = sy;
					s.z = sz;
					s.depth = sd;

					currentShotID = shotID;
				}

				// The same Trace object is reused for every trace, so any field the map does not
				// supply carries over from the previous trace.
				t.shotID = currentShotID;
				t.seqNum = tssn;

				//trace

				if (segyMap.receiverID_byte == 2) {
					t.recID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverID);
				} else if (segyMap.receiverID_byte == 4) {
					t.recID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverID);
				}

				if (segyMap.receiverX_Coordinate_byte == 2) {
					t.recX = ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
					t.recX = locScaler * t.recX;
				} else if (segyMap.receiverX_Coordinate_byte == 4) {
					t.recX = ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
					t.recX = locScaler * t.recX;
				} else if (segyMap.receiverX_Coordinate_byte == 5) {
					t.recX = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
				} else if (segyMap.receiverX_Coordinate_byte == 6) {
					t.recX = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverX_Coordinate);
				}

				if (segyMap.receiverY_Coordinate_byte == 2) {
					t.recY = ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
					t.recY = locScaler * t.recY;
				} else if (segyMap.receiverY_Coordinate_byte == 4) {
					t.recY = ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
					t.recY = locScaler * t.recY;
				} else if (segyMap.receiverY_Coordinate_byte == 5) {
					t.recY = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
				} else if (segyMap.receiverY_Coordinate_byte == 6) {
					t.recY = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverY_Coordinate);
				}

				if (segyMap.receiverElevation_byte == 2) {
					t.recZ = ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverElevation);
					t.recZ = eleScaler * t.recZ;
				} else if (segyMap.receiverElevation_byte == 4) {
					t.recZ = ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverElevation);
					t.recZ = eleScaler * t.recZ;
				} else if (segyMap.receiverElevation_byte == 5) {
					t.recZ = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.receiverElevation);
				} else if (segyMap.receiverElevation_byte == 6) {
					t.recZ = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.receiverElevation);
				}
				t.recZ *= reverseReceiverElevation;

				//Picked time
				if (segyMap.pickedTime < 0 || segyMap.pickedTime_byte <= 0) {
					t.time = -1000f;
				} else {
					float pickedTime = 0.f;
					if (segyMap.pickedTime_byte == 2) {
						pickedTime = ByteUtil.getShort(segyBuffer, traceStart + segyMap.pickedTime);
					} else if (segyMap.pickedTime_byte == 4) {
						pickedTime = ByteUtil.getInt(segyBuffer, traceStart + segyMap.pickedTime);
					} else if (segyMap.pickedTime_byte == 5) {
						pickedTime = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.pickedTime);
					} else if (segyMap.pickedTime_byte == 6) {
						pickedTime = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.pickedTime);
					}

					if (pickedTime > 0) {
						t.time = pickedTime * segyMap.timeScaling;
						s.pickCount++;
					} else
						t.time = -1000f;
				}

				// A receiver ID seen for the first time gets the next index; a repeated ID reuses
				// the stored index, whatever its new coordinates.
				Integer rInteger = receiverTable.get(t.recID);
				if (rInteger == null) {//New receiver
					Receiver r = new Receiver(t.recID, t.recX, t.recY, t.recZ);
					seqReceiver = receiversV.size();
					receiversV.add(r);
					receiverTable.put(t.recID, seqReceiver);
				} else {//Receiver already saved
					seqReceiver = rInteger;
				}


				//Save current trace & station
				int pt = it * 12;
				// Station record: shot sequence number (0-based, in order of appearance), global
				// trace number, then receiver index.
				ByteUtil.putInt(seqShot, stationBuffer, pt + 0);
				ByteUtil.putInt(tssn, stationBuffer, pt + 4);
				ByteUtil.putInt(seqReceiver, stationBuffer, pt + 8);

				//save trace header
				pt = it * 28;
				// Trace record offsets: 0 trace number, 4 shot ID, 8 receiver ID, 12/16/20
				// receiver x/y/z, 24 pick time. buildOffsetIndex reads x and y at 12 and 16.
				ByteUtil.putInt(t.seqNum, traceBuffer, pt + 0);
				ByteUtil.putInt(t.shotID, traceBuffer, pt + 4);
				ByteUtil.putInt(t.recID, traceBuffer, pt + 8);
				ByteUtil.putFloat(t.recX, traceBuffer, pt + 12);
				ByteUtil.putFloat(t.recY, traceBuffer, pt + 16);
				ByteUtil.putFloat(t.recZ, traceBuffer, pt + 20);
				ByteUtil.putFloat(t.time, traceBuffer, pt + 24);

				//process geometry header
				//field file
				if (segyMap.fieldFileID_byte == 2) {
					// The field file ID goes into traceID, the channel into stationID and the
					// trace code into kill; only the geometry record and the field runs use them.
					t.traceID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.fieldFileID);
				} else if (segyMap.fieldFileID_byte == 4) {
					t.traceID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.fieldFileID);
				}

				//channel
				if (segyMap.channelNumber_byte == 2) {
					t.stationID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.channelNumber);
				} else if (segyMap.channelNumber_byte == 4) {
					t.stationID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.channelNumber);
				}

				//trace code
				if (segyMap.traceCode_byte == 2) {
					t.kill = ByteUtil.getShort(segyBuffer, traceStart + segyMap.traceCode);
				} else if (segyMap.traceCode_byte == 4) {
					t.kill = ByteUtil.getInt(segyBuffer, traceStart + segyMap.traceCode);
				}

				// Trace codes 11 through 17 are stored as 1, and every other code is kept
				// unchanged.
				if (t.kill >= 11 && t.kill <= 17) {
					t.kill = 1;
				}

				//check if the trace starts a new field file
				if (currentFieldID != t.traceID) {
					fieldsV.add(new int[]{currentFieldID, fieldStart, tssn - 1});//[fieldid start end]
					currentFieldID = t.traceID;
					fieldStart = tssn;
				}

				//write geometry header
				setGeometryTrace(sx, sy, sz, sd, t, it * 120);

				// tssn is the global trace number, and it also drives the outer loop's end test.
				tssn++;
			}

			//Save traces
			traceFile.write(traceBuffer, 0, 28 * bufferIndex);
			// Files are appended in order, so trace k's records sit at k×28, k×12 and 200 + k×120.
			stationFile.write(stationBuffer, 0, 12 * bufferIndex);
			if (geometryFile != null) geometryFile.write(geoBuffer, 0, 120 * bufferIndex);
		}

		String str = statusMsg + totalNumberOfTraces + " / " + totalNumberOfTraces;
		statusListener.statusUpdate(1f, str);

		//Add the last shot and field
		s.end = tssn - 1;
		// The last shot and field have no following ID change to close them, so they are closed
		// here; after a stop they end at the last trace read.
		shotsV.add(s);
		fieldsV.add(new int[]{currentFieldID, fieldStart, tssn - 1});//[field start end]



		// Sorting needs the complete shot and receiver lists, so it runs only after every batch.
		if (copyType == 2 && !stop) {
			sortProject(nSampleLength, numberOfTracesPerBatch);
		}

		// The receiver and shot files come before the offset index, which rereads .trace shot by
		// shot. saveFieldIDs, saveUniqueShot and saveUniqueReceiver write at the geometry file's
		// current position, just past the trace records. saveGeometryHeader seeks to 0, so it has
		// to come last.
		if (!stop) {
			writeReceiverFile(segyBuffer);
			writeShotFile(segyBuffer);
			writeShotDepthFile(segyBuffer);

			buildOffsetIndex(segyBuffer);

			saveFieldIDs();
			saveUniqueShot();
			saveUniqueReceiver();
			saveGeometryHeader(totalNumberOfTraces, nSamples, dt,mUnit);
		}

		// traceFile stays open because the information dialog still reads it.
		segyFile.close();
		stationFile.close();
		if (geometryFile != null)
			geometryFile.close();
		geoBuffer = null;
		stationBuffer = null;
		ibmByteUtil = null;
		

		// The CRG/COG step receives the same SEGY path that the project file names, and gets
		// segyBuffer before that buffer is released below.
		if (!stop && crogType == 1) {
			String newSegyFileName = segyFileName;
			if (copyType == 1 || copyType == 2) {
				newSegyFileName = getNewSegyFileName();
			}

			new NewReceiverOffsetSegyBlock(this, newSegyFileName, totalNumberOfTraces, nSampleLength,
					numberOfTracesPerBatch, bufferSize, segyBuffer, shotsV, nOffsetMax, receiversV.size(), statusListener);
		}


		segyBuffer = null;
		receiverTable = null;
		segyFileName = null;
		segyMapFileName = null;
		segyMap = null;

		// The dialog receives shotsV, receiversV and traceFile, so these are released only after
		// it.
		if (!stop && showInformation) {
			showInformationDialog(totalNumberOfTraces, numberOfTracesPerBatch,mUnit);
		}

		shotsV = null;
		receiversV = null;
		fieldsV = null;
		traceBuffer = null;

		traceFile.close();

		//////////////////////////////////////////////////////////////////
		//remove volume control file for geometry plot
		try {
			// Failing to remove the volume control file is logged and does not stop the build.
			PickRegister.removeVolumeSegy(projectFileName);
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}

		// The project name is cleared, so another build must set it again through createNewProject
		// or updateProject.
		projectFileName = null;
		System.gc();

	}


	/**
	 * Write receiver file
	 *
	 */
	private void writeReceiverFile(byte[] segyBuffer) throws Exception {
		// Layout: a 20-byte header (count, minX, maxX, minY, maxY) followed by 16 bytes per
		// receiver (ID, x, y, z) in index order. With no receivers, the extents are written as the
		// starting infinities.
		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;

		int count = receiversV.size();
		byte[] bytebuf = segyBuffer;
		// segyBuffer is reused when it is large enough; otherwise a buffer of exactly the needed
		// size is made.
		if (segyBuffer.length < count * 16 + 20) {
			bytebuf = new byte[count * 16 + 20];
		}

		for (int i = 0; i < count; i++) {
			Receiver r = receiversV.get(i);
			int p = 20 + i * 16;
			ByteUtil.putInt(r.id, bytebuf, p + 0);
			ByteUtil.putFloat(r.x, bytebuf, p + 4);
			ByteUtil.putFloat(r.y, bytebuf, p + 8);
			ByteUtil.putFloat(r.z, bytebuf, p + 12);

			if (minX > r.x)
				minX = r.x;
			if (maxX < r.x)
				maxX = r.x;

			if (minY > r.y)
				minY = r.y;
			if (maxY < r.y)
				maxY = r.y;
		}

		ByteUtil.putInt(count, bytebuf, 0);
		ByteUtil.putFloat(minX, bytebuf, 4);
		ByteUtil.putFloat(maxX, bytebuf, 8);
		ByteUtil.putFloat(minY, bytebuf, 12);
		ByteUtil.putFloat(maxY, bytebuf, 16);

		File file = new File(buildProjectFileName(RECEIVER_EXTENSION));
		if (file.exists()) {
			file.delete();
		}
		RandomAccessFile receiverFile = new RandomAccessFile(file, "rw");

		receiverFile.write(bytebuf, 0, count * 16 + 20);
		receiverFile.close();
	}

	/**
	 * Write shot file
	 * 
	 */
	private void writeShotFile(byte[] segyBuffer) throws Exception {
		// Same 20-byte header as the receiver file, then 36 bytes per shot. The long traceOffset
		// takes bytes 12–19 and the pick count ends the record; depth goes to the .shotd file
		// instead.
		float maxX = Float.NEGATIVE_INFINITY;
		float maxY = Float.NEGATIVE_INFINITY;
		float minX = Float.POSITIVE_INFINITY;
		float minY = Float.POSITIVE_INFINITY;

		int count = shotsV.size();
		byte[] bytebuf = segyBuffer;
		if (segyBuffer.length < count * 36 + 20) {
			bytebuf = new byte[count * 36 + 20];
		}

		for (int i = 0; i < count; i++) {
			Shot s = shotsV.get(i);
			int p = 20 + i * 36;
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
		if (file.exists()) {
			file.delete();
		}

		RandomAccessFile shotFile = new RandomAccessFile(file, "rw");
		shotFile.write(bytebuf, 0, count * 36 + 20);
		shotFile.close();
	}

	/**
	 * Write shotd file
	 * 
	 */
	private void writeShotDepthFile(byte[] segyBuffer) throws Exception {
		
		// Layout: the int 1, the shot count, then 8 bytes per shot holding its ID and its scaled
		// depth.
		int count = shotsV.size();
		byte[] bytebuf = segyBuffer;
		if (segyBuffer.length < count * 8 + 8) {
			bytebuf = new byte[count * 8 + 8];
		}
		
		ByteUtil.putInt(1,bytebuf, 0);
		ByteUtil.putInt(count,bytebuf, 4);

		for (int i = 0; i < count; i++) {
			Shot s = shotsV.get(i);
			int p = 8 + i * 8;
			ByteUtil.putInt(s.shotID, bytebuf, p + 0);
			ByteUtil.putFloat(s.depth, bytebuf, p + 4);

		}

		

		File file = new File(buildProjectFileName(SHOT_DEPTH_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		RandomAccessFile shotdFile = new RandomAccessFile(file, "rw");
		shotdFile.write(bytebuf, 0, count * 8 + 8);
		shotdFile.close();
	}

	/**
	 * Replaces everything from the last '.' in the path with the suffix, or appends the suffix
	 * when there is no dot. For example, /a/p.prj with ".trace" gives /a/p.trace.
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

	/**
	 * Same rule applied to any base path; for example, /d/line1.sgy with ".map" gives
	 * /d/line1.map.
	 */
	private String buildProjectFileName(String baseName, String extension) {
		String fileName = null;
		int extensionIndex = baseName.lastIndexOf('.');
		if (extensionIndex == -1)
			fileName = baseName + extension;
		else
			fileName = baseName.substring(0, extensionIndex) + extension;

		return fileName;
	}
	
	private String getNewSegyFileName() {
		// Builds <project base>_torvatec_<SEGY file name without directory>. For example, /a/p.prj
		// with /d/line1.sgy gives /a/p_torvatec_line1.sgy.
		String newSegyFileName = buildProjectFileName("_torvatec_");

		// Only the platform separator is searched, so the directory part is dropped only when the
		// path uses that separator.
		int p = segyFileName.lastIndexOf(File.separatorChar)+1;
		newSegyFileName += segyFileName.substring(p, segyFileName.length());
		return newSegyFileName;
	}

	/**
	 * Reads the first 240-byte trace header into the start of segyBuffer and decodes it the same
	 * way the trace loop does. So segyBuffer and ibmByteUtil must exist before this is called.
	 */
	private Shot getFirstShot(int reverseSourceElevation) throws Exception {
		Shot s = new Shot();

		//trace header
		segyFile.seek(3600);
		segyFile.read(segyBuffer, 0, 240);

		float eleScaler = 0, locScaler = 0;

		//elevation scaler
		if (segyMap.elevationScaler_byte == 2) {
			eleScaler = ByteUtil.getShort(segyBuffer, segyMap.elevationScaler);
		} else if (segyMap.elevationScaler_byte == 4) {
			eleScaler = ByteUtil.getInt(segyBuffer, segyMap.elevationScaler);
		} else if (segyMap.elevationScaler_byte == 5) {
			eleScaler = ByteUtil.getFloat(segyBuffer, segyMap.elevationScaler);
		} else if (segyMap.elevationScaler_byte == 6) {
			eleScaler = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.elevationScaler);
		}

		//coordinate scaler
		if (segyMap.coordinateScaler_byte == 2) {
			locScaler = ByteUtil.getShort(segyBuffer, segyMap.coordinateScaler);
		} else if (segyMap.coordinateScaler_byte == 4) {
			locScaler = ByteUtil.getInt(segyBuffer, segyMap.coordinateScaler);
		} else if (segyMap.coordinateScaler_byte == 5) {
			locScaler = ByteUtil.getFloat(segyBuffer, segyMap.coordinateScaler);
		} else if (segyMap.coordinateScaler_byte == 6) {
			locScaler = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.coordinateScaler);
		}

		if (eleScaler == 0)
			eleScaler = 1;
		else if (eleScaler < 0)
			eleScaler = -1f / eleScaler;

		if (locScaler == 0)
			locScaler = 1;
		else if (locScaler < 0)
			locScaler = -1f / locScaler;

		//shot ID
		if (segyMap.sourceID_byte == 2) {
			s.shotID = ByteUtil.getShort(segyBuffer, segyMap.sourceID);
		} else if (segyMap.sourceID_byte == 4) {
			s.shotID = ByteUtil.getInt(segyBuffer, segyMap.sourceID);
		}

		//shot X
		if (segyMap.sourceX_Coordinate_byte == 2) {
			s.x = ByteUtil.getShort(segyBuffer, segyMap.sourceX_Coordinate);
			s.x = locScaler * s.x;
		} else if (segyMap.sourceX_Coordinate_byte == 4) {
			s.x = ByteUtil.getInt(segyBuffer, segyMap.sourceX_Coordinate);
			s.x = locScaler * s.x;
		} else if (segyMap.sourceX_Coordinate_byte == 5) {
			s.x = ByteUtil.getFloat(segyBuffer, segyMap.sourceX_Coordinate);
		} else if (segyMap.sourceX_Coordinate_byte == 6) {
			s.x = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceX_Coordinate);
		}

		//shot Y
		if (segyMap.sourceY_Coordinate_byte == 2) {
			s.y = ByteUtil.getShort(segyBuffer, segyMap.sourceY_Coordinate);
			s.y = locScaler * s.y;
		} else if (segyMap.sourceY_Coordinate_byte == 4) {
			s.y = ByteUtil.getInt(segyBuffer, segyMap.sourceY_Coordinate);
			s.y = locScaler * s.y;
		} else if (segyMap.sourceY_Coordinate_byte == 5) {
			s.y = ByteUtil.getFloat(segyBuffer, segyMap.sourceY_Coordinate);
		} else if (segyMap.sourceY_Coordinate_byte == 6) {
			s.y = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceY_Coordinate);
		}

		//shot Z
		if (segyMap.sourceElevation_byte == 2) {
			s.z = ByteUtil.getShort(segyBuffer, segyMap.sourceElevation);
			s.z = eleScaler * s.z;
		} else if (segyMap.sourceElevation_byte == 4) {
			s.z = ByteUtil.getInt(segyBuffer, segyMap.sourceElevation);
			s.z = eleScaler * s.z;
		} else if (segyMap.sourceElevation_byte == 5) {
			s.z = ByteUtil.getFloat(segyBuffer, segyMap.sourceElevation);
		} else if (segyMap.sourceElevation_byte == 6) {
			s.z = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceElevation);
		}
		s.z = s.z * reverseSourceElevation;

		//depth
		if (segyMap.sourceDepth_byte == 2) {
			s.depth = ByteUtil.getShort(segyBuffer, segyMap.sourceDepth);
			s.depth = eleScaler * s.depth;
		} else if (segyMap.sourceDepth_byte == 4) {
			s.depth = ByteUtil.getInt(segyBuffer, segyMap.sourceDepth);
			s.depth = eleScaler * s.depth;
		} else if (segyMap.sourceDepth_byte == 5) {
			s.depth = ByteUtil.getFloat(segyBuffer, segyMap.sourceDepth);
		} else if (segyMap.sourceDepth_byte == 6) {
			s.depth = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceDepth);
		}


		// The first field file ID is returned through pickCount; writeProject moves it out and
		// sets pickCount back to 0.
		if (segyMap.fieldFileID_byte == 2) {
			s.pickCount = ByteUtil.getShort(segyBuffer, segyMap.fieldFileID);
		} else if (segyMap.fieldFileID_byte == 4) {
			s.pickCount = ByteUtil.getInt(segyBuffer, segyMap.fieldFileID);
		}

		return s;
	}

	/**
	 * Trace count of the largest shot, using inclusive start and end; 0 when there are no shots.
	 */
	private int getMaxTraceOfShot() {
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



	/**
	 * They start at the infinities when the object is created and are only narrowed by
	 * buildOffsetIndex; the header and dialog read the final widened values.
	 */
	private float minOffset = Float.POSITIVE_INFINITY;
	private float maxOffset = Float.NEGATIVE_INFINITY;

	/**
	 * Build offset index file and records the min offset and max offset
	 * 
	 * @param segyBuffer buffer.
	 */
	private void buildOffsetIndex(byte[] segyBuffer) {
		// create the receiver offsetIndex file
		File file = new File(buildProjectFileName(OFFSET_EXTENSION));
		if (file.exists()) {
			file.delete();
		}

		RandomAccessFile offsetFile = null;
		try {
			// create or clear the file
			offsetFile = new RandomAccessFile(file, "rw");
			// Leaves room for the header, which is written after both passes.
			offsetFile.seek(100);

			int ns = shotsV.size();
			// Progress is reported about every hundredth of the shots; 250 shots give an update
			// every 3.
			int nStep = ns / 100 + 1;
			int iStep = 0;

			// get maxTrace of any shot
			traceFile.seek(0);
			// .trace is read from the start one shot at a time. This assumes each shot's records
			// follow the previous shot's with no gap, as the trace loop produces them.
			int maxTrace = getMaxTraceOfShot();

			// offset buffer
			byte[] buf = segyBuffer;
			if (segyBuffer.length < maxTrace * 28) {
				buf = new byte[maxTrace * 28];
			}
			// Sized for the largest shot so that every shot's offsets fit.
			float[] offset = new float[maxTrace];

			//calculate offset

			for (int i = 0; i < ns; i++) {
				//update progress bar
				if (iStep == nStep) {
					statusListener.statusUpdate((float) (1 + i) / (float) ns, "Building Offset Index ...");
					iStep = 0;
				}
				iStep++;

				Shot shot = shotsV.get(i);
				int nt = shot.end - shot.start + 1;
				traceFile.read(buf, 0, nt * 28);

				// For 2D, offsets get a sign: traces before a split index are negated. The split
				// starts at the trace nearest the source, found by horizontal distance, with the
				// first trace winning a tie.
				if (segy2d3dType == 2) {
					float mind = Float.POSITIVE_INFINITY;
					int ii = 0;

					for (int j = 0; j < nt; j++) {
						float rx = ByteUtil.getFloat(buf, j * 28 + 12);
						float ry = ByteUtil.getFloat(buf, j * 28 + 16);
						float d = (float) Math.sqrt((shot.x - rx) * (shot.x - rx) + (shot.y - ry) * (shot.y - ry));
						offset[j] = d;
						if (mind > d) {
							mind = d;
							ii = j;
						}
					}

					//check the sign of offsets
					double rx = ByteUtil.getFloat(buf, ii * 28 + 12) - shot.x;
					double ry = ByteUtil.getFloat(buf, ii * 28 + 16) - shot.y;
					// When the nearest receiver sits within 0.1 of the source in both x and y, the
					// split stays at it, so only the traces before it turn negative. Otherwise its
					// azimuth from the shot (measured from +y toward +x, 0–360°) is compared with
					// the azimuth of the trace at the other end.
					if (Math.abs(rx) > 0.1 || Math.abs(ry) > 0.1) {
						float a1 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
						if (a1 < 0)
							a1 = 360f + a1;

						if (ii == 0) {
							rx = ByteUtil.getFloat(buf, (nt - 1) * 28 + 12) - shot.x;
							ry = ByteUtil.getFloat(buf, (nt - 1) * 28 + 16) - shot.y;
						} else {
							rx = ByteUtil.getFloat(buf, 12) - shot.x;
							ry = ByteUtil.getFloat(buf, 16) - shot.y;
						}
						float a2 = (float) (Math.atan2(rx, ry) * 180 / Math.PI);
						if (a2 < 0)
							a2 = 360f + a2;

						// The absolute difference is folded into 0–180°, so 350° and 10° differ by
						// 20°.
						float a12 = Math.abs(a1 - a2);
						if (a12 > 180)
							a12 = 360 - a12;
						// Moving the split past the nearest trace makes it negative as well.
						// Example: a shot at x=0 with receivers at x=-20,-10,10,20 gives distances
						// 20,10,10,20 and nearest index 1. Index 1 and the first trace both lie at
						// 270°, so the difference is 0, below 90, and the split becomes 2. The
						// offsets come out as -20,-10,10,20.
						if (ii == 0) {
							if (a12 > 90)
								ii++;
						} else {
							if (a12 < 90)
								ii++;
						}
					}

					for (int j = 0; j < ii; j++) {
						offset[j] = -1f * offset[j];
					}

					// The signed offsets also replace the unsigned distance stored in this shot's
					// .gdb records.
					setOffset_gdb(shot, offset, nt);
				} else {
					// For 3D, offsets stay unsigned and the .gdb keeps the distance written by
					// setGeometryTrace.
					for (int j = 0; j < nt; j++) {
						float rx = ByteUtil.getFloat(buf, j * 28 + 12);
						float ry = ByteUtil.getFloat(buf, j * 28 + 16);
						float d = (float) Math.sqrt((shot.x - rx) * (shot.x - rx) + (shot.y - ry) * (shot.y - ry));
						offset[j] = d;
					}
				}

				//		save the initial offset and trace index
				for (int j = 0; j < nt; j++) {
					// The 16-byte records overwrite the trace bytes just read in buf, which is
					// fine because every offset has already been copied into the offset array.
					ByteUtil.putInt(i, buf, j * 16 + 0); //shot sequence
					ByteUtil.putInt(j + shot.start, buf, j * 16 + 4); //trace sequence
					ByteUtil.putInt(0, buf, j * 16 + 8); //offset sequence
					ByteUtil.putFloat(offset[j], buf, j * 16 + 12); //offset

					//get the min and max offset values
					if (minOffset > offset[j])
						minOffset = offset[j];
					if (maxOffset < offset[j])
						maxOffset = offset[j];
				}

				offsetFile.write(buf, 0, nt * 16);
			}

			//get receiver spacing
			dOffset = 	getReceiverSpacing();
			// Spacings above 1 are rounded to whole units, smaller ones to two decimals; for
			// example, 12.6 gives 13 and 0.847 gives 0.85.
			if(dOffset > 1) {
				dOffset = Math.round(dOffset);
			}else {
				dOffset =  Math.round(dOffset*100)/100f;
			}
			// A single receiver, or receivers closer than 0.005, give a zero spacing, so one unit
			// is used as the bin width.
			if (dOffset <= 0) {
				dOffset = 1;
			}

			// The range is widened by half a bin, and truncated toward zero when bins are at least
			// one unit wide. For example, offsets
			// from -235.3 to 240.7 with dOffset 10 give -240 and 245. nOffset is then (int)(485 /
			// 10 + 1) = 49, and the largest offset falls in bin 48.
			minOffset = minOffset - dOffset / 2.0f;
			maxOffset = maxOffset + dOffset / 2.0f;
			if (dOffset >= 1) {
				minOffset = (int) minOffset;
				maxOffset = (int) maxOffset;
			}

			//Save offset sequence
			nOffset = (int) (((maxOffset - minOffset) / dOffset) + 1);
			// Counts traces per offset bin; these counts are the fold values reported below.
			int[] ntOffset = new int[nOffset];

			offsetFile.seek(0);
			offsetFile.writeInt(nOffset); //number of offset
			offsetFile.writeFloat(dOffset); //offset increment
			offsetFile.writeFloat(minOffset); //min offset
			offsetFile.writeFloat(maxOffset); //max offset

			// The second pass walks the same records in the same order, starting right after the
			// 100-byte header.
			long p = 100;
			for (int i = 0; i < ns; i++) {
				//update progress bar
				if (iStep == nStep) {
					statusListener.statusUpdate((float) (1 + i) / (float) ns, "Building Offset Index ...");
					iStep = 0;
				}
				iStep++;

				Shot shot = shotsV.get(i);
				int nt = shot.end - shot.start + 1;

				// reading offset
				offsetFile.seek(p);
				offsetFile.read(buf, 0, nt * 16);


				for (int j = 0; j < nt; j++) {
					float o = ByteUtil.getFloat(buf, j * 16 + 12);
					// Every offset lies at or above minOffset, so bins are never negative. With
					// minOffset -240 and dOffset 10, an offset of -235.3 gives (4.7/10) → bin 0.
					int ii = (int) ((o - minOffset) / dOffset);
					ByteUtil.putInt(ii, buf, j * 16 + 8);
					ntOffset[ii]++; //number traces in offset sequence
				}

				offsetFile.seek(p);
				offsetFile.write(buf, 0, nt * 16);

				p = p + nt * 16;
			}

			//min max fold
			nOffsetMin = Integer.MAX_VALUE;
			nOffsetMax = Integer.MIN_VALUE;

			for (int j = 0; j < nOffset; j++) {
				if (nOffsetMin > ntOffset[j])
					nOffsetMin = ntOffset[j];
				if (nOffsetMax < ntOffset[j])
					nOffsetMax = ntOffset[j];
			}

			//write  nOffsetMin, nOffsetMax
			offsetFile.seek(16);
			offsetFile.writeInt(nOffsetMin);
			offsetFile.writeInt(nOffsetMax);

			offsetFile.close();
		} catch (Exception e) {
			// Errors while building the offset index are logged and passed on to the caller.
			Debug.printStackTrace(e);
			try {
				if (offsetFile != null)
					offsetFile.close();
			} catch (Exception ex) {
				Debug.printStackTrace(ex);
			}
			throw new RuntimeException(e);
		}

		// The progress bar is cleared only after a successful build.
		statusListener.statusUpdate(0, " ");
	}

	/**
	 * Average distance from each of the first 100 shots to its nearest other shot among those 100,
	 * ignoring pairs closer than 0.0001. Shots at x=0,10,30 give nearest distances 10,10,20 and an
	 * average of 13.33. With fewer than two shots the result is 0.
	 */
	private float getShotSpacing() {
		int ns = shotsV.size();
		if (ns <= 1)
			return 0;

		ns = Math.min(100, ns);
		float space = 0;
		for (int i = 0; i < ns; i++) {
			Shot s1 = shotsV.get(i);
			float dd = Float.POSITIVE_INFINITY;
			for (int j = 0; j < ns; j++) {
				if (i == j)
					continue;
				Shot s2 = shotsV.get(j);
				float d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
				if (d < dd && d > 0.0001f)
					dd = d;
			}
			space += dd;
		}
		space = space / (float) ns;

		return space;
	}

	/**
	 * Same nearest-neighbour average as getShotSpacing, over the first 100 receivers, ignoring
	 * only exactly coincident pairs.
	 */
	private float getReceiverSpacing() {
		int nr = receiversV.size();
		if (nr <= 1)
			return 0;

		nr = Math.min(100, nr);
		float space = 0;
		for (int i = 0; i < nr; i++) {
			Receiver s1 = receiversV.get(i);
			float dd = Float.POSITIVE_INFINITY;
			for (int j = 0; j < nr; j++) {
				if (i == j)
					continue;
				Receiver s2 = receiversV.get(j);
				float d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
				if (d < dd && d > 0)
					dd = d;
			}
			space += dd;
		}
		space = space / (float) nr;

		return space;
	}


	//copy file
	void copyFile(String inName, String outName) throws Exception {
		// Copies the file in 10 MB chunks, reporting progress as a fraction of the source length
		// together with the megabytes copied so far. Both streams are closed even when a read or
		// write fails.
		File file = new File(inName);
		long size = file.length();

		file = new File(outName);
		if (file.exists())
			file.delete();
		String name = file.getName();

		FileInputStream input = new FileInputStream(inName);
		FileOutputStream output = new FileOutputStream(outName);

		int mm = 1024 * 1024 * 10;
		byte[] buf = new byte[mm];
		int m;
		int p;
		long total = 0;

		try {
			while (true) {
				m = input.read(buf, 0, mm);
				if (m <= 0)
					break;
				total += m;

				p = (int) (total / (1024 * 1024));
				statusListener.statusUpdate((float) total / (float) size, " Creating New SEGY File :  " + name + "  " + p + "MB");

				output.write(buf, 0, m);
			}
		} finally {
			output.close();
			input.close();
		}

		statusListener.statusUpdate(0, " ");
	}

	private void sortProject(int nSampleLength, int numberOfTracesPerBatch) throws Exception {
		// SortProject receives the open handles, the lists and the batch buffers. It writes the
		// sorted SEGY to the copy name and the sorted records to temporary trace and station
		// files.
		SortProject sort = new SortProject(segyFile, traceFile, stationFile, shotsV, receiversV, statusListener, segyBuffer, traceBuffer, stationBuffer, nSampleLength);

		String newSegyFileName = getNewSegyFileName();
		String newTraceFileName = buildProjectFileName("_trace_tmp.b");
		String newStationFileName = buildProjectFileName("_station_tmp.b");

		File file = new File(newTraceFileName);
		if (file.exists()) {
			file.delete();
		}

		file = new File(newTraceFileName);
		if (file.exists()) {
			file.delete();
		}

		file = new File(newStationFileName);
		if (file.exists()) {
			file.delete();
		}

		RandomAccessFile segyTmp = new RandomAccessFile(newSegyFileName, "rw");
		RandomAccessFile traceTmp = new RandomAccessFile(newTraceFileName, "rw");
		RandomAccessFile stationTmp = new RandomAccessFile(newStationFileName, "rw");

		sort.run(numberOfTracesPerBatch, segyTmp, traceTmp, stationTmp);

		// The old handles have to be closed before their files are deleted and the temporary files
		// renamed over them.
		segyFile.close();
		traceFile.close();
		stationFile.close();

		segyTmp.close();
		traceTmp.close();
		stationTmp.close();

		// The temporary files replace the .trace and .station files. Then every handle is reopened
		// read-only, so later steps read the sorted data.
		File oldFile = new File(buildProjectFileName(".trace"));
		oldFile.delete();

		File newFile = new File(newTraceFileName);
		newFile.renameTo(oldFile);

		oldFile = new File(buildProjectFileName(".station"));
		oldFile.delete();

		newFile = new File(newStationFileName);
		newFile.renameTo(oldFile);

		segyFile = new RandomAccessFile(newSegyFileName, "r");
		traceFile = new RandomAccessFile(buildProjectFileName(TRACE_EXTENSION), "r");
		stationFile = new RandomAccessFile(buildProjectFileName(STATION_EXTENSION), "r");

		statusListener.statusUpdate(0, "");
	}

	/**
	 * Opens the summary dialog. A bare frame is created as its parent when none was given, with
	 * the preferences icon if one is found.
	 */
	private void showInformationDialog(int totalNumberOfTraces, int numberOfTracesPerBatch, int mUnit) {
		String statusMsg = "Wait, Checking Shot and Receiver Unique ...";
		statusListener.statusUpdate(0f, statusMsg);

		float receiverSpacing = getReceiverSpacing();
		float dr = 2.0f;

		if (frame == null) {
			frame = new Frame();


            ImageIcon iconImage = Preferences
                    .getResourceImageIcon("tomoplus.icon.segydp");
            if (iconImage != null)
                frame.setIconImage(iconImage.getImage());
		}

		// traceBuffer is enlarged when the largest shot holds more traces than a batch, so the
		// dialog can read a whole shot at once.
		int max = getMaxTraceOfShot();
		if (max > numberOfTracesPerBatch) {
			numberOfTracesPerBatch = max;
			traceBuffer = new byte[numberOfTracesPerBatch*28];
		}

		new SegyInformationDialog(frame, segy2d3dType, shotsV, receiversV, traceBuffer, traceFile,
				totalNumberOfTraces, numberOfTracesPerBatch, receiverSpacing, dr, nOffset, nOffsetMin, nOffsetMax, dOffset, minOffset, maxOffset, mUnit, statusListener);
	}

	/**
	 * Fills the 200-byte geometry header at the front of the .gdb file. It holds counts (traces,
	 * fields, shots, receivers, offset bins), the sample count and dt, the unit code, rounded shot
	 * and receiver spacings, the offset binning, the combined shot and receiver extents, and
	 * zeroed layout values.
	 */
	private void saveGeometryHeader(
			int totalNumberOfTraces,
			int nSamples,
			float dt,
			int mUnit) throws Exception {
		if (geometryFile == null)
			return;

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

			if (xMin > s.x) xMin = s.x;
			if (xMax < s.x) xMax = s.x;

			if (yMin > s.y) yMin = s.y;
			if (yMax < s.y) yMax = s.y;

			if (zMin > s.z) zMin = s.z;
			if (zMax < s.z) zMax = s.z;
		}
		for (int i = 0; i < nr; i++) {
			Receiver s = receiversV.get(i);

			if (xMin > s.x) xMin = s.x;
			if (xMax < s.x) xMax = s.x;

			if (yMin > s.y) yMin = s.y;
			if (yMax < s.y) yMax = s.y;

			if (zMin > s.z) zMin = s.z;
			if (zMax < s.z) zMax = s.z;
		}

		float shotSpacing = Math.round(getShotSpacing());
		float receiverSpacing = Math.round(getReceiverSpacing());

		int p = 0;
		ByteUtil.putInt(100, geoBuffer, p);
		ByteUtil.putInt(totalNumberOfTraces, geoBuffer, p += 4);
		ByteUtil.putInt(nf, geoBuffer, p += 4);
		ByteUtil.putInt(ns, geoBuffer, p += 4);
		ByteUtil.putInt(nr, geoBuffer, p += 4);

		ByteUtil.putInt(0, geoBuffer, p += 4); //value extend
		ByteUtil.putInt(nOffset, geoBuffer, p += 4); //number of offset
		ByteUtil.putInt(0, geoBuffer, p += 4); //type of layout
		ByteUtil.putInt(nSamples, geoBuffer, p += 4);
		ByteUtil.putFloat(dt, geoBuffer, p += 4); //dt
		ByteUtil.putInt(mUnit, geoBuffer, p += 4); // measurement unit from the binary header
		ByteUtil.putFloat(shotSpacing, geoBuffer, p += 4); //shot space
		ByteUtil.putFloat(receiverSpacing, geoBuffer, p += 4); //receiver space
		ByteUtil.putFloat(dOffset, geoBuffer, p += 4); //offset space
		ByteUtil.putFloat(minOffset, geoBuffer, p += 4); //min offset
		ByteUtil.putFloat(maxOffset, geoBuffer, p += 4); //max offset

		ByteUtil.putFloat(xMin, geoBuffer, p += 4); //x min
		ByteUtil.putFloat(xMax, geoBuffer, p += 4); //x max
		ByteUtil.putFloat(yMin, geoBuffer, p += 4); //ymin
		ByteUtil.putFloat(yMax, geoBuffer, p += 4); //ymax
		ByteUtil.putFloat(zMin, geoBuffer, p += 4); //zMin
		ByteUtil.putFloat(zMax, geoBuffer, p += 4); //zMax

		ByteUtil.putFloat(0, geoBuffer, p += 4); //layout X1
		ByteUtil.putFloat(0, geoBuffer, p += 4); // layout Y1
		ByteUtil.putFloat(0, geoBuffer, p += 4); //layout X2
		ByteUtil.putFloat(0, geoBuffer, p += 4); // layout Y2
		ByteUtil.putFloat(0, geoBuffer, p += 4); //layout X3
		ByteUtil.putFloat(0, geoBuffer, p += 4); // layout Y3
		ByteUtil.putFloat(0, geoBuffer, p += 4); //layout X4
		ByteUtil.putFloat(0, geoBuffer, p += 4); // layout Y4
		ByteUtil.putFloat(0, geoBuffer, p += 4); //layout Cross Spacing1
		ByteUtil.putFloat(0, geoBuffer, p += 4); //layout Cross Spacing2

		// Each step writes four bytes past p, so the last zero lands at bytes 196–199.
		while (p + 4 < 200) {
			ByteUtil.putFloat(0, geoBuffer, p += 4);
		}

		geometryFile.seek(0);
		geometryFile.write(geoBuffer, 0, 200);
	}

	/**
	 * Fills one 120-byte .gdb record at the given buffer position. Key offsets: 0 trace number, 4
	 * field ID, 8 channel, 12 trace code, 20 shot ID, 24–36 source x/y/z/depth, 44–56 receiver ID
	 * and x/y/z, 68 offset, 76 pick time. The offset is the unsigned horizontal distance; for 2D,
	 * setOffset_gdb later replaces it.
	 */
	private void setGeometryTrace(float sx, float sy, float sz, float sd, Trace t, int bufferOffset) throws Exception {

		float d = (float) Math.sqrt((sx - t.recX)  * (sx - t.recX)  + (sy - t.recY) * (sy - t.recY));

		int p = bufferOffset;
		ByteUtil.putInt(t.seqNum, geoBuffer, p);
		ByteUtil.putInt(t.traceID, geoBuffer, p += 4);
		ByteUtil.putInt(t.stationID, geoBuffer, p += 4);

		ByteUtil.putInt(t.kill, geoBuffer, p += 4);
		ByteUtil.putInt(0, geoBuffer, p += 4); //v1

		ByteUtil.putInt(t.shotID, geoBuffer, p += 4);
		ByteUtil.putFloat(sx, geoBuffer, p += 4);
		ByteUtil.putFloat(sy, geoBuffer, p += 4);
		ByteUtil.putFloat(sz, geoBuffer, p += 4);
		ByteUtil.putFloat(sd, geoBuffer, p += 4); // source depth
		ByteUtil.putFloat(0, geoBuffer, p += 4); // v2

		ByteUtil.putInt(t.recID, geoBuffer, p += 4);
		ByteUtil.putFloat(t.recX, geoBuffer, p += 4);
		ByteUtil.putFloat(t.recY, geoBuffer, p += 4);
		ByteUtil.putFloat(t.recZ, geoBuffer, p += 4);
		ByteUtil.putFloat(0, geoBuffer, p += 4); // receiver depth
		ByteUtil.putFloat(0, geoBuffer, p += 4); // v3

		ByteUtil.putFloat(d, geoBuffer, p += 4); // offsetX
		ByteUtil.putFloat(0, geoBuffer, p += 4); // offsetY

		ByteUtil.putFloat(t.time, geoBuffer, p += 4);

		while (p < 120) {
			ByteUtil.putFloat(0, geoBuffer, p += 4);
		}		
	}

	//write the signed offsets of a shot into the geometry file
	private void setOffset_gdb(Shot s, float[] offset, int nt) throws Exception {
		if (geometryFile == null)
			return;

		// geoBuffer is grown when a shot holds more traces than a batch.
		if (geoBuffer.length < nt * 120)
			geoBuffer = new byte[nt * 120 + 100];

		long pf = 200L + s.start * 120L;
		geometryFile.seek(pf);
		geometryFile.read(geoBuffer, 0, nt * 120);

		for (int i = 0; i < nt; i++) {
			int p = 120 * i;
			ByteUtil.putFloat(offset[i], geoBuffer, p + 68); //offsetX
		}

		geometryFile.seek(pf);
		geometryFile.write(geoBuffer, 0, nt * 120);
	}

	/**
	 * Appends 12 bytes per field (ID, first trace, last trace) at the current position, right
	 * after the trace records.
	 */
	private void saveFieldIDs() throws Exception {
		if (geometryFile == null)
			return;

		int nf = fieldsV.size();

		byte[] bytebuf = geoBuffer;
		if (geoBuffer.length < nf * 12)
			bytebuf = new byte[nf * 12];
		//int[]{currentFieldID, fieldStart, tssn - 1}
		for (int i = 0; i < nf; i++) {
			int[] s = fieldsV.get(i);
			int p = i * 12;
			ByteUtil.putInt(s[0], bytebuf, p);
			ByteUtil.putInt(s[1], bytebuf, p += 4);
			ByteUtil.putInt(s[2], bytebuf, p += 4);
		}
		geometryFile.write(bytebuf, 0, nf * 12);
	}

	/**
	 * Appends 50 bytes per shot holding ID, first and last trace, x, y, z and depth, with the rest
	 * zero.
	 */
	private void saveUniqueShot() throws Exception {
		if (geometryFile == null)
			return;

		int ns = shotsV.size();

		for (int i = 0; i < ns; i++) {
			Shot s = shotsV.get(i);

			int p = 0;
			ByteUtil.putInt(s.shotID, geoBuffer, p);
			ByteUtil.putInt(s.start, geoBuffer, p += 4);
			ByteUtil.putInt(s.end, geoBuffer, p += 4);
			ByteUtil.putFloat(s.x, geoBuffer, p += 4);
			ByteUtil.putFloat(s.y, geoBuffer, p += 4);
			ByteUtil.putFloat(s.z, geoBuffer, p += 4);
			ByteUtil.putFloat(s.depth, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			while (p < 50) {
				ByteUtil.putFloat(0, geoBuffer, p += 4);
			}
			geometryFile.write(geoBuffer, 0, 50);
		}
	}

	/**
	 * Appends 50 bytes per receiver in the same layout as the shot records, with zeros where shots
	 * store their trace range and depth.
	 */
	private void saveUniqueReceiver() throws Exception {
		if (geometryFile == null)
			return;

		int ns = receiversV.size();

		for (int i = 0; i < ns; i++) {
			Receiver r = receiversV.get(i);
			int p = 0;
			ByteUtil.putInt(r.id, geoBuffer, p);
			ByteUtil.putInt(0, geoBuffer, p += 4);
			ByteUtil.putInt(0, geoBuffer, p += 4);
			ByteUtil.putFloat(r.x, geoBuffer, p += 4);
			ByteUtil.putFloat(r.y, geoBuffer, p += 4);
			ByteUtil.putFloat(r.z, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			ByteUtil.putFloat(0, geoBuffer, p += 4);
			while (p < 50) {
				ByteUtil.putFloat(0, geoBuffer, p += 4);
			}
			geometryFile.write(geoBuffer, 0, 50);
		}
	}
}
