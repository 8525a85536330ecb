/*
 * Builds three binary index files from a SEG-Y file: one record per trace, a shot file and a
 * receiver file. createIndexFile runs newProject, which chooses and saves a header map, then
 * writeProject streams trace headers in batches and reads IDs, coordinates and scalers at the
 * offsets the map gives. Consecutive traces with the same primary ID form a shot, and receivers
 * are gathered by ID; both are then passed to writeShotFile and writeReceiverFile. addListener
 * must be called first, because writeProject calls the listener without a null check. The fields
 * hold the file names for a single run.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class NewProject {
    /**
     * Input path; the sibling map name is made from it by replacing everything after its last dot
     * with "map".
     */
    private String segyFileName;
    private String mapFileName;
    /**
     * Every field lookup goes through this map: each field has an offset and a _byte code that
     * picks the reader (2 getShort, 4 getInt, 5 getFloat, 6 getFloat_ibm). A code that matches no
     * branch leaves the target unchanged.
     */
    private SEGYHeaderMap segyMap;
    private String shotFileName;
    private String recFileName;
    /**
     * Output path of the trace record file, which holds 28 bytes per trace in input order.
     */
    private String traceFileName;
    
    private ByteUtil ibmByteUtil;  // ibm float point - big endian
    
    /**
     * Gets progress as a fraction from 0 to 1 plus a text message.
     */
    private StatusListener listener;

    
    public NewProject() {
    }

    /**
     * Only stores the five paths; no file is touched until createIndexFile.
     */
    public NewProject(
		String segyFileName,  // input
		String mapFileName,   // input (map of header locations)
		String shotFileName,  // output
		String recFileName,   // output
		String traceFileName  // output
    ) {
	this.segyFileName = segyFileName;
	this.mapFileName = mapFileName;
	this.shotFileName = shotFileName;
	this.recFileName = recFileName;
	this.traceFileName = traceFileName;
    }

    public void addListener(StatusListener listener) {
	this.listener = listener;
    }
    
    /**
     * Returns false when newProject reports a cancel, or when any exception escapes it after its
     * stack trace is printed; on success the listener is reset to zero with an empty message.
     */
    public boolean createIndexFile() { 
	try {
	    if (newProject() == false) return false;
	} catch (Exception ex) {
	    Debug.printStackTrace(ex);
	    return false;
	}
	
	if (listener != null) listener.statusUpdate(0, "");
	return true;
    }

    private boolean newProject() throws Exception {
	// open segy file
	RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");

	// get map file name
	int p = segyFileName.lastIndexOf('.');
	// For example, "line1.sgy" becomes "line1.map"; with no dot in the name p is -1, substring
	// throws, and createIndexFile returns false.
	String newSegyMapFileName = segyFileName.substring(0, p) + ".map";

	// get a header map
	if (mapFileName == null) 
	    if ((new File(newSegyMapFileName)).exists()) 
		segyMap = new SEGYHeaderMap(newSegyMapFileName);
	    else
		segyMap = new SEGYHeaderMap();
	else
	    // use assigned map
	    segyMap = new SEGYHeaderMap(mapFileName);

        // The empty statement means nothing is saved when the supplied map file is the derived
        // sibling itself; otherwise the map is written to the sibling name, with a prompt first if
        // that file already exists.
        if (mapFileName != null && newSegyMapFileName.compareTo(mapFileName) == 0);
	    // do nothing
        else
	// if map file exists, ask overwriting
        if ((new File(newSegyMapFileName)).exists()) {
    	    int reply = JOptionPane.showConfirmDialog(null, "Map file exists, do you want to overwrite it?");
    	    // Yes overwrites the file, Cancel stops the whole run with false, and No or closing
    	    // the dialog keeps the existing file and goes on building the index.
    	    if (reply == JOptionPane.YES_OPTION) 
    		segyMap.saveHeaderMap(newSegyMapFileName);
    	    else if (reply == JOptionPane.CANCEL_OPTION) {
    		// segyFile is closed here because this path returns before the finally block below.
    		segyFile.close();
    		return false;  // cancel
    	    }
        } else
     	    // save map file
    	    segyMap.saveHeaderMap(newSegyMapFileName);
	    	
	
	// prepare trace database - delete first if exists
	File file = new File(traceFileName);
	// The file is deleted before reopening because "rw" mode does not truncate, so old bytes past
	// the new content would otherwise remain.
	if (file.exists())
	    file.delete();

	RandomAccessFile traceFile = new RandomAccessFile(file, "rw");

	// get ibm float utility
	ibmByteUtil = new ByteUtil();
		
	// ibmByteUtil is created just above because getFirstShot and the batch loop need it for code-6
	// fields.
	try {
	    writeProject(segyFile, traceFile);
	} finally {
	    // close files
	    segyFile.close();
	    // Both files are closed even when writeProject throws; the exception then reaches
	    // createIndexFile.
	    traceFile.close();
	}
	ibmByteUtil = null;

	// clear state
	segyFileName = null;
	// After the names are cleared this object serves only one run: a second createIndexFile call
	// meets a null segyFileName, throws, and returns false.
	mapFileName = null; 
	segyMap = null;
	shotFileName = null;
	traceFileName = null;
	
	return true;
    }

    /**
     * Reads each trace header once and writes one 28-byte record per trace to traceFile, building
     * the shot list and receiver map that are written after the loop.
     */
    private void writeProject(RandomAccessFile segyFile, RandomAccessFile traceFile) throws Exception {
	String statusMsg = "Building Index File :  ";
	listener.statusUpdate(0, statusMsg);

	// total traces
	int totalNumberOfTraces = getTraceCount(segyFile);
	// A file with no whole trace stops here, so no shot or receiver file is written and the trace
	// file stays empty.
	if (totalNumberOfTraces == 0) return;
	
	// number of samples (NS)
	int dataFormat;  // 3: short int, 5: ieee float
	// Uses the same format and sample-count reads as getTraceCount, so both compute the same trace
	// length.
	segyFile.seek(3224);
	dataFormat = segyFile.readShort();
	
	segyFile.seek(3714);
	int nSamples = segyFile.readUnsignedShort();
	// nSamples now holds the full trace length in bytes, the 240-byte header plus samples; for
	// example, 1000 samples in format 5 give 240 + 4000 = 4240.
	if (dataFormat == 3)
	    nSamples = 240 + nSamples*2;
	else  // assume dataFormat == 5
	    nSamples = 240 + nSamples*4;

	// batch reading
	int numberOfTracesPerBatch = 4000;   // can be adjusted
	// With fewer traces than one batch the buffers shrink to fit; for example, 2500 traces make a
	// single batch of 2500.
	if (numberOfTracesPerBatch > totalNumberOfTraces)
	    numberOfTracesPerBatch = totalNumberOfTraces;
	
	// The buffer holds whole traces, so each trace starts at a multiple of the trace length, and
	// map offsets are added to that start.
	int bufferSize = numberOfTracesPerBatch*nSamples;
	byte[] segyBuffer = new byte[bufferSize];
	byte[] traceBuffer = new byte[numberOfTracesPerBatch*28];

	ArrayList<Shot> shotsV = new ArrayList<Shot>(1000);
	HashMap<Integer, Receiver> receiverV = new HashMap<Integer, Receiver>(1000);
	
	// for segy z increase upward - negative, or z increase downward - positive
	int reverseSourceElevation = segyMap.reverseSourceElevation;
	// These factors multiply shot and receiver elevations, so the map can flip the sign
	// convention.
	int reverseReceiverElevation = segyMap.reverseReceiverElevation;

	// scaler for elevation or x, y, z
	float eleScaler = 0;
	float locScaler = 0;

	// total sequential shot number - for finding number of shots only
	int tssn = 0;                  // total sequential trace # (0, ...,)
	int seqShot = 0;               // sequential shot # (0, ...,)
	int shotID = 0;

	// shot
	Shot s = getFirstShot(reverseSourceElevation, segyFile, segyBuffer);
	// The first shot's ID is read before the loop so that the first trace matches currentShotID
	// and does not open a second shot.
	s.start = 0;
	s.traceOffset = 0L;

	// One Trace object is reused for every trace; a field whose byte code matches no branch keeps
	// the previous trace's value.
	Trace t = new Trace();
	int currentShotID = s.shotID;
	
	// process traces
	segyFile.seek(3600);  // for reading
	// Reading restarts at 3600 because getFirstShot moved the file pointer; each later read
	// continues where the previous one ended.
	while (tssn < totalNumberOfTraces) {
	    String str = statusMsg + tssn + " / " + totalNumberOfTraces;
	    // Progress is reported once per batch, not once per trace.
	    listener.statusUpdate((float)(tssn+1)/totalNumberOfTraces, str);
	    
	    // read a batch of traces
	    segyFile.read(segyBuffer, 0, bufferSize);
	    
	    // process a batch of traces 
	    int bufferIndex = numberOfTracesPerBatch;
	    // The last batch may be partial: 10000 traces give batches of 4000, 4000 and 2000, and
	    // only the first 2000 slots are processed and written.
	    if (totalNumberOfTraces - tssn < numberOfTracesPerBatch)
		bufferIndex = totalNumberOfTraces - tssn;

	    for (int it = 0; it < bufferIndex; it++) {
		// Scalers and fields are read relative to traceStart for every trace, so each trace can
		// carry its own scalers.
		int traceStart = it*nSamples;
		
		// get elevation and coordinate scalers
		if (segyMap.elevationScaler_byte == 2)
		    eleScaler = ByteUtil.getShort(segyBuffer, traceStart + segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 4) 
		    eleScaler = ByteUtil.getInt(segyBuffer, traceStart + segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 5) 
		    eleScaler = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 6) 
		    eleScaler = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.elevationScaler);

		if (segyMap.coordinateScaler_byte == 2)
		    locScaler = ByteUtil.getShort(segyBuffer, traceStart + segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 4) 
		    locScaler = ByteUtil.getInt(segyBuffer, traceStart + segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 5) 
		    locScaler = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 6) 
		    locScaler = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.coordinateScaler);
		
		// A zero scaler counts as 1, and a negative one -n becomes the multiplier 1/n; a
		// coordinate scaler of -100 gives 0.01, so a stored 123456 becomes 1234.56, while +10
		// multiplies by 10.
		if (eleScaler == 0) eleScaler = 1;
		if (locScaler == 0) locScaler = 1;
		
		if (eleScaler < 0) eleScaler = -1/eleScaler;
		if (locScaler < 0) locScaler = -1/locScaler;
		
		// primary shot id
		if (segyMap.primaryID_byte == 2)
		    shotID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.primaryID);
		else if (segyMap.primaryID_byte == 4) 
		    shotID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.primaryID);

		// A change of primary ID closes the current shot at the previous trace and starts a new
		// one. For example, IDs 101, 101, 101, 102 give shot 101 (start 0, end 2) and shot 102
		// (start 3, traceOffset 3*28 = 84, its first record's byte in the trace file). An ID that
		// reappears later becomes a separate shot entry.
		if (currentShotID != shotID) {
		    seqShot++;

		    // at new shot
		    s.end = tssn-1;
		    shotsV.add(s);
		    s = new Shot(shotID);
		    s.start = tssn;
		    s.traceOffset = s.start*28L;
		    
		    // Integer fields (codes 2 and 4) are multiplied by the scaler; float fields (codes 5
		    // and 6) are taken as stored.
		    currentShotID = shotID;

		    // primary x, y, z
		    if (segyMap.primaryX_byte == 2)
			s.x = locScaler*ByteUtil.getShort(segyBuffer, traceStart + segyMap.primaryX);
		    else if (segyMap.primaryX_byte == 4) 
			s.x = locScaler*ByteUtil.getInt(segyBuffer, traceStart + segyMap.primaryX);
		    else if (segyMap.primaryX_byte == 5) 
			s.x = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.primaryX);
		    else if (segyMap.primaryX_byte == 6) 
			s.x = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.primaryX);

		    if (segyMap.primaryY_byte == 2)
			s.y = locScaler*ByteUtil.getShort(segyBuffer, traceStart + segyMap.primaryY);
		    else if (segyMap.primaryY_byte == 4) 
			s.y = locScaler*ByteUtil.getInt(segyBuffer, traceStart + segyMap.primaryY);
		    else if (segyMap.primaryY_byte == 5) 
			s.y = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.primaryY);
		    else if (segyMap.primaryY_byte == 6) 
			s.y = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.primaryY);

		    if (segyMap.primaryZ_byte == 2)
			s.z = eleScaler*ByteUtil.getShort(segyBuffer, traceStart + segyMap.primaryZ);
		    else if (segyMap.primaryZ_byte == 4) 
			s.z = eleScaler*ByteUtil.getInt(segyBuffer, traceStart + segyMap.primaryZ);
		    else if (segyMap.primaryZ_byte == 5) 
			s.z = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.primaryZ);
		    else if (segyMap.primaryZ_byte == 6) 
			s.z = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.primaryZ);

		    // The factor is applied after reading, so it flips float-coded elevations too.
		    s.z *= reverseSourceElevation;

		    // depth
		    if (segyMap.sourceDepth_byte == 2)
			s.depth = eleScaler*ByteUtil.getShort(segyBuffer, traceStart + segyMap.sourceDepth);
		    else if (segyMap.sourceDepth_byte == 4) 
			s.depth = eleScaler*ByteUtil.getInt(segyBuffer, traceStart + segyMap.sourceDepth);
		    else if (segyMap.sourceDepth_byte == 5) 
			s.depth = ByteUtil.getFloat(segyBuffer, traceStart + segyMap.sourceDepth);
		    else if (segyMap.sourceDepth_byte == 6) 
			s.depth = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart + segyMap.sourceDepth);
		}
		
		// store the trace header
		t.shotID = currentShotID;
		// seqNum is the zero-based position in the whole file, which is also the record's index in
		// the trace file.
		t.seqNum = tssn;
		
		if (segyMap.receiverID_byte == 2) 
		    t.recID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.receiverID);
		else if (segyMap.receiverID_byte == 4) 
		    t.recID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.receiverID); 

		if (segyMap.receiverX_Coordinate_byte == 2) 
		    t.recX = locScaler*ByteUtil.getShort(segyBuffer, traceStart+segyMap.receiverX_Coordinate);
		else if (segyMap.receiverX_Coordinate_byte == 4) 
		    t.recX = locScaler*ByteUtil.getInt(segyBuffer, traceStart+segyMap.receiverX_Coordinate); 
		else if (segyMap.receiverX_Coordinate_byte == 5) 
		    t.recX = ByteUtil.getFloat(segyBuffer, traceStart+segyMap.receiverX_Coordinate);
		else if (segyMap.receiverX_Coordinate_byte == 6) 
		    t.recX = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart+segyMap.receiverX_Coordinate);

		if (segyMap.receiverY_Coordinate_byte == 2) 
		    t.recY = locScaler*ByteUtil.getShort(segyBuffer, traceStart+segyMap.receiverY_Coordinate);
		else if (segyMap.receiverY_Coordinate_byte == 4)
		    t.recY = locScaler*ByteUtil.getInt(segyBuffer, traceStart+segyMap.receiverY_Coordinate);
		else if (segyMap.receiverY_Coordinate_byte == 5)
		    t.recY = ByteUtil.getFloat(segyBuffer, traceStart+segyMap.receiverY_Coordinate);
		else if (segyMap.receiverY_Coordinate_byte == 6)
		    t.recY = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart+segyMap.receiverY_Coordinate);

		if (segyMap.receiverElevation_byte == 2)
		    t.recZ = eleScaler*ByteUtil.getShort(segyBuffer, traceStart+segyMap.receiverElevation);
		else if (segyMap.receiverElevation_byte == 4)
		    t.recZ = eleScaler*ByteUtil.getInt(segyBuffer, traceStart+segyMap.receiverElevation);
		else if (segyMap.receiverElevation_byte == 5)
		    t.recZ = ByteUtil.getFloat(segyBuffer, traceStart+segyMap.receiverElevation);
		else if (segyMap.receiverElevation_byte == 6)
		    t.recZ = ibmByteUtil.getFloat_ibm(segyBuffer, traceStart+segyMap.receiverElevation);
		
		t.recZ *= reverseReceiverElevation;

		// Each record is 28 bytes: seqNum, shotID and recID as ints at 0, 4 and 8, then recX,
		// recY, recZ and time as floats at 12, 16, 20 and 24.
		int pt = it*28;
		
		// store as binary
		ByteUtil.putInt(t.seqNum, traceBuffer, pt + 0);
		ByteUtil.putInt(t.shotID, traceBuffer, pt + 4);
		ByteUtil.putInt(t.recID, traceBuffer, pt + 8);
		ByteUtil.putFloat(t.recX, traceBuffer, pt + 12);
		ByteUtil.putFloat(t.recY, traceBuffer, pt + 16);
		ByteUtil.putFloat(t.recZ, traceBuffer, pt + 20);
		ByteUtil.putFloat(t.time, traceBuffer, pt + 24);

		// Only the first trace seen for a receiver ID sets its coordinates; later traces with that
		// ID do not change them.
		if (!receiverV.containsKey(t.recID)) {
		    Receiver r = new Receiver(t.recID, t.recX, t.recY, t.recZ);
		    receiverV.put(t.recID, r);
		}
		
		tssn++;
	    } // for it
	    
	    // write traces
	    traceFile.write(traceBuffer, 0, bufferIndex*28);
	}

	// The final update reports full completion, since the loop's last update was sent before its
	// last batch.
	String str = statusMsg + totalNumberOfTraces + " / " + totalNumberOfTraces;
	listener.statusUpdate((float)1, str);
	
	// last shot
	s.end = tssn-1;
	// The shot still open after the loop is closed here at the last trace and added.
	shotsV.add(s);


	// clear
	segyBuffer = null;
	traceBuffer = null;

	// write shot file
	writeShotFile(shotsV);

	// clear
	shotsV.clear();
	shotsV = null;

	// write receiver file
	writeReceiverFile(receiverV);

	// clear
	receiverV.clear();
	receiverV = null;
    }

    /**
     * Writes a 20-byte header (count, minX, maxX, minY, maxY) followed by one 16-byte record per
     * receiver: id, x, y and z.
     */
    private void writeReceiverFile(HashMap<Integer, Receiver> receiverV) throws Exception {
	float maxX, maxY, minX, minY;
	// With no receivers, the bounds stay at the infinities and are written that way.
	maxX = maxY = Float.NEGATIVE_INFINITY;
	minX = minY = Float.POSITIVE_INFINITY;

	int count = receiverV.size();
	byte[] bytebuf = new byte[count*16 + 20];

	// write all receivers
	Iterator<Receiver> iterator = receiverV.values().iterator();
	// Records follow HashMap iteration order, so they are not sorted by receiver ID.
	for (int i = 0; i < count; i++) {
	    Receiver r = iterator.next();
	    int p = 20 + i*16;
	    ByteUtil.putInt(r.id, bytebuf, p + 0);
	    ByteUtil.putFloat(r.x, bytebuf, p + 4);
	    ByteUtil.putFloat(r.y, bytebuf, p + 8);
	    ByteUtil.putFloat(r.z, bytebuf, p + 12);

	    if (minX > r.x) minX = r.x;
	    if (maxX < r.x) maxX = r.x;
	    if (minY > r.y) minY = r.y;
	    if (maxY < r.y) maxY = r.y;
	}

	ByteUtil.putInt(count, bytebuf, 0);
	ByteUtil.putFloat(minX, bytebuf, 4);
	ByteUtil.putFloat(maxX, bytebuf, 8);
	ByteUtil.putFloat(minY, bytebuf, 12);
	ByteUtil.putFloat(maxY, bytebuf, 16);
	
	// delete if receiver file exist
	File file = new File(recFileName);
	// The file is deleted first so that no bytes from an older, longer file remain after the new
	// content.
	if (file.exists())
	    file.delete();

	RandomAccessFile receiverFile = new RandomAccessFile(recFileName, "rw");
	receiverFile.write(bytebuf, 0, count*16 + 20);

	receiverFile.close();
    }

    /**
     * Writes a 20-byte header of count and x/y bounds, then one 36-byte record per shot in the
     * order the shots were found.
     */
    private void writeShotFile(ArrayList<Shot> shotsV) throws Exception {
	float maxX, maxY, minX, minY;
	maxX = maxY = Float.NEGATIVE_INFINITY;
	minX = minY = Float.POSITIVE_INFINITY;

	int count = shotsV.size();
	byte[] bytebuf = new byte[count*36 + 20];

	// write all shots
	for (int i = 0; i < count; i++) {
	    Shot s = shotsV.get(i);
	    // Record layout: shotID, then start and end trace numbers, the 8-byte traceOffset at 12,
	    // x, y and z at 20 to 28, and pickCount at 32; for example, the third shot begins at byte
	    // 20 + 2*36 = 92.
	    int p = 20 + i*36;
	    ByteUtil.putInt(s.shotID, bytebuf, p + 0);
	    
	    ByteUtil.putInt(s.start, bytebuf, p + 4);
	    ByteUtil.putInt(s.end, bytebuf, p + 8);
	    ByteUtil.putLong(s.traceOffset, bytebuf, p + 12);
	    ByteUtil.putFloat(s.x, bytebuf, p + 20);
	    ByteUtil.putFloat(s.y, bytebuf, p + 24);
	    ByteUtil.putFloat(s.z, bytebuf, p + 28);
	    ByteUtil.putInt(s.pickCount, bytebuf, p + 32);

	    // The bounds cover x and y only; z is not included.
	    if (minX > s.x) minX = s.x;
	    if (maxX < s.x) maxX = s.x;
	    if (minY > s.y) minY = s.y;
	    if (maxY < s.y) maxY = s.y;
	}

	ByteUtil.putInt(count, bytebuf, 0);
	ByteUtil.putFloat(minX, bytebuf, 4);
	ByteUtil.putFloat(maxX, bytebuf, 8);
	ByteUtil.putFloat(minY, bytebuf, 12);
	ByteUtil.putFloat(maxY, bytebuf, 16);
	
	// delete if shot file exist
	File file = new File(shotFileName);
	if (file.exists())
	    file.delete();

	RandomAccessFile shotFile = new RandomAccessFile(file, "rw");
	shotFile.write(bytebuf);

	shotFile.close();
    }
    
    /**
     * Derives the trace count from the file length, assuming every trace is as long as the first
     * trace header says.
     */
    private int getTraceCount(RandomAccessFile segyFile) throws Exception {
	long length = segyFile.length();
	
	int nSamples;
	long traceSize;
	
	// sample size depends on data format (3: 2 bytes, otherwise 4 bytes)
	segyFile.seek(3224);
	int dataFormat = segyFile.readShort();
	
	segyFile.seek(3714);
	nSamples = segyFile.readUnsignedShort();
	
	// Both branches include the 240-byte trace header, because (60 + nSamples)*4 equals 240 +
	// 4*nSamples.
	if (dataFormat == 3)
	    traceSize = 240 + (long)nSamples*2;
	else
	    traceSize = (long)(60 + nSamples)*4;
	
	// The division truncates, so a trailing partial trace is ignored; with 4240-byte traces, a
	// length of 3600 + 500*4240 + 100 gives 500.
	return (int)((length - 3600)/traceSize);
    }

    /**
     * Reads only the first trace header into the start of segyBuffer, using the same scaler and
     * field rules as the batch loop, so the first shot gets full coordinates; the caller sets
     * start and traceOffset, and the first batch read later overwrites the buffer.
     */
    private Shot getFirstShot(int reverseSourceElevation, RandomAccessFile segyFile, byte[] segyBuffer) throws Exception {
	// get first shot for setting other shot's status
	Shot s = new Shot();

	// The offsets here have no traceStart because this header sits at buffer index 0.
	segyFile.seek(3600);
	segyFile.read(segyBuffer, 0, 240);

	float eleScaler = 0;
	float locScaler = 0;

	// get elevation and coordinate scalers
	if (segyMap.elevationScaler_byte == 2)
	    eleScaler = ByteUtil.getShort(segyBuffer, segyMap.elevationScaler);
	else if (segyMap.elevationScaler_byte == 4) 
	    eleScaler = ByteUtil.getInt(segyBuffer, segyMap.elevationScaler);
	else if (segyMap.elevationScaler_byte == 5) 
	    eleScaler = ByteUtil.getFloat(segyBuffer, segyMap.elevationScaler);
	else if (segyMap.elevationScaler_byte == 6) 
	    eleScaler = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.elevationScaler);

	if (segyMap.coordinateScaler_byte == 2)
	    locScaler = ByteUtil.getShort(segyBuffer, segyMap.coordinateScaler);
	else if (segyMap.coordinateScaler_byte == 4) 
	    locScaler = ByteUtil.getInt(segyBuffer, segyMap.coordinateScaler);
	else if (segyMap.coordinateScaler_byte == 5) 
	    locScaler = ByteUtil.getFloat(segyBuffer, segyMap.coordinateScaler);
	else if (segyMap.coordinateScaler_byte == 6) 
	    locScaler = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.coordinateScaler);

	if (eleScaler == 0) eleScaler = 1;
	if (locScaler == 0) locScaler = 1;
		
	if (eleScaler < 0) eleScaler = -1/eleScaler;
	if (locScaler < 0) locScaler = -1/locScaler;

	// primary shot id
	if (segyMap.primaryID_byte == 2)
	    s.shotID = ByteUtil.getShort(segyBuffer, segyMap.primaryID);
	else if (segyMap.primaryID_byte == 4) 
	    s.shotID = ByteUtil.getInt(segyBuffer, segyMap.primaryID);
	
	// primary x, y, z
	if (segyMap.primaryX_byte == 2)
	    s.x = locScaler*ByteUtil.getShort(segyBuffer, segyMap.primaryX);
	else if (segyMap.primaryX_byte == 4) 
	    s.x = locScaler*ByteUtil.getInt(segyBuffer, segyMap.primaryX);
	else if (segyMap.primaryX_byte == 5) 
	    s.x = ByteUtil.getFloat(segyBuffer, segyMap.primaryX);
	else if (segyMap.primaryX_byte == 6) 
	    s.x = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.primaryX);
	    
	if (segyMap.primaryY_byte == 2)
	    s.y = locScaler*ByteUtil.getShort(segyBuffer, segyMap.primaryY);
	else if (segyMap.primaryY_byte == 4) 
	    s.y = locScaler*ByteUtil.getInt(segyBuffer, segyMap.primaryY);
	else if (segyMap.primaryY_byte == 5) 
	    s.y = ByteUtil.getFloat(segyBuffer, segyMap.primaryY);
	else if (segyMap.primaryY_byte == 6) 
	    s.y = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.primaryY);
		    
	if (segyMap.primaryZ_byte == 2)
	    s.z = eleScaler*ByteUtil.getShort(segyBuffer, segyMap.primaryZ);
	else if (segyMap.primaryZ_byte == 4) 
	    s.z = eleScaler*ByteUtil.getInt(segyBuffer, segyMap.primaryZ);
	else if (segyMap.primaryZ_byte == 5) 
	    s.z = ByteUtil.getFloat(segyBuffer, segyMap.primaryZ);
	else if (segyMap.primaryZ_byte == 6) 
	    s.z = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.primaryZ);
	
	s.z *= reverseSourceElevation;
	
	// depth
	if (segyMap.sourceDepth_byte == 2)
	    s.depth = eleScaler*ByteUtil.getShort(segyBuffer, segyMap.sourceDepth);
	else if (segyMap.sourceDepth_byte == 4) 
	    s.depth = eleScaler*ByteUtil.getInt(segyBuffer, segyMap.sourceDepth);
	else if (segyMap.sourceDepth_byte == 5) 
	    s.depth = ByteUtil.getFloat(segyBuffer, segyMap.sourceDepth);
	else if (segyMap.sourceDepth_byte == 6) 
	    s.depth = ibmByteUtil.getFloat_ibm(segyBuffer, segyMap.sourceDepth);
	
	return s;
    }
}
