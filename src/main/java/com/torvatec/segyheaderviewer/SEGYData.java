/*
 * Reads a SEG-Y file through one RandomAccessFile. open parses the global header at the start of
 * the file and picks a sample width from its data format. Depending on the mode, it then stops,
 * estimates the trace count from the file length, or walks every trace header to record where each
 * trace starts. The header and sample readers later seek to offsets computed from that shared
 * state: the file handle, sample width and byte order. The uniform readers assume every trace has
 * the sample count of the first trace header at byte 3600. Format 1 samples go through a lazily
 * built IBM-to-IEEE lookup table, so open must succeed before any reader is called.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Vector;

/**
 * Data encapsulation class for SEGY files.
 */
public class SEGYData {
    /**
     * Mode values for open: header only, walk every trace header, or assume equal-length traces.
     */
    public static final int FILE_HEADER_READER		    = 0;
    public static final int VARIABLE_TRACE_HEADER_READER    = 1;
    public static final int UNIFORM_TRACE_HEADER_READER    = 2;
    
    /**
     * Trace data starts after a 3600-byte file header, and each trace starts with a 240-byte
     * header.
     */
    public final static int FILE_HEADER_LENGTH = 3600;
    public final static int TRACE_HEADER_LEN = 240;
    private RandomAccessFile inputFile;

    private GlobalHeader globalHeader;
    private Vector traceOffsets;
    public int dataFormat;
    private long numberOfTraces;
    private int fieldLen;
    private long fileLength;
    /**
     * open reads the global header in this order, so the byte order must be set before open is
     * called.
     */
    private boolean bigEndian = true;

    /**
     * Constructor.
     */
    public SEGYData() {
	// Nothing to do.
    }
    public SEGYData(String inputFileName, int calculateTraceOffsets) throws Exception {
	open(inputFileName, calculateTraceOffsets);
    }

    public SEGYData(String inputFileName, int calculateTraceOffsets, boolean bigEndOrder) throws Exception {
	bigEndian = bigEndOrder;
	open(inputFileName, calculateTraceOffsets);
    }

    /**
     * Affects only later reads; the global header already parsed keeps the order used at open.
     */
    public void setBigEndian(boolean big) {
	bigEndian = big;
    }

    public boolean isBigEndian() {
	return bigEndian;
    }

    public void close() {
        try {
	    // Any exception is swallowed, including the one thrown when no file was ever opened.
	    inputFile.close();
	}
	catch (Exception e) {
	    // Do nothing.
	}
    }
    public void open(String inputFileName, int calculateTraceOffsets) throws Exception {
	String context = "Error opening file \"" + inputFileName + "\".";

	// Opened outside the try, so if opening fails there is no handle to close.
	inputFile = new RandomAccessFile(inputFileName, "r");
	try {

        // Read the global header.
	context = "Error reading global header.";
	globalHeader = new GlobalHeader(inputFile, bigEndian);
        dataFormat = getGlobalHeader().getDataFormat();

        if (calculateTraceOffsets == FILE_HEADER_READER) {
	    // Do nothing.

        } else if (calculateTraceOffsets == VARIABLE_TRACE_HEADER_READER || calculateTraceOffsets == UNIFORM_TRACE_HEADER_READER) {
	    fileLength = inputFile.length();

	    // Formats 1, 2, 4 and 5 use 4-byte samples and format 3 uses 2-byte samples. Any other
	    // format throws, which the catch turns into a closed file.
	    if (dataFormat == 1 || dataFormat == 2 || 
		dataFormat == 4 || dataFormat == 5) {
		fieldLen = 4;
	    }
	    else if (dataFormat == 3) {
		fieldLen = 2;
	    }
	    else {
		throw new Exception("Invalid data format");
	    }   

	    if (calculateTraceOffsets == UNIFORM_TRACE_HEADER_READER) {
		// Example: a file of 46000 bytes whose first trace has 1000 four-byte samples gives
		// 240+4000=4240 bytes per trace, and (46000-3600)/4240 = 10 traces.
		int totalTraceLen = TRACE_HEADER_LEN + ( fieldLen * getFirstNumberOfSamples());
		numberOfTraces = (fileLength - FILE_HEADER_LENGTH)/totalTraceLen;
	    }

	    else { 
		context = "Error creating trace offset vector.";
		calculateTraceOffsets();
	    } 
	}
	} catch (Exception e) {
	    // Closes the handle before rethrowing, so a failed open does not leave the file open.
	    close();
	    throw e;
	}
    }
    
    public GlobalHeader getGlobalHeader() {
	return globalHeader;
    }
    /**
     * Retrieves the number of traces discovered in the file.
     * @return Number of traces.
     */
    public int getTraceCount() {
	if (traceOffsets == null)
	    return 0;

	// Counts vector entries, which include the leading 3600 entry. In uniform or header-only mode
	// the vector is never built, so this returns 0.
	return traceOffsets.size();
    }

    /**
     * First element is the file header length; the following ones are the
     * trace offsets.
     */
    public void calculateTraceOffsets() throws Exception {
	traceOffsets = new Vector();
	traceOffsets.addElement(new Long(FILE_HEADER_LENGTH));
	long lastOffset = FILE_HEADER_LENGTH;
	
	numberOfTraces = 0;
	// Steps from trace to trace using each header's own sample count and stops once the next start
	// reaches or passes the file length. A header with zero samples still advances by 240 bytes.
	while((lastOffset < fileLength)) {
	    TraceHeader traceHeader = new TraceHeader(inputFile, lastOffset, bigEndian);
	    long offset = lastOffset + TRACE_HEADER_LEN + (fieldLen * traceHeader.getNumberOfSamples());

	    // From index 1 on, entries are trace starts in file order. Index 0 also holds 3600, so
	    // indexes 0 and 1 both lead to the first trace.
	    traceOffsets.addElement(new Long(lastOffset));

	    lastOffset = offset;
	    numberOfTraces++;
	}
    }
    
    /**
     * It throws many kind of possible exceptions.
     */
    public TraceHeader getTraceHeader(int traceNumber) throws Exception {
	// Read the trace header.
	Long offset = (Long)traceOffsets.elementAt(traceNumber);
	// Works only after a variable-mode open; otherwise traceOffsets is null.
	TraceHeader traceHeader = new TraceHeader(inputFile, offset.longValue(), bigEndian);

	return traceHeader;
    }

    public TraceHeader getUniformTraceHeader(int traceNumber) throws Exception {
	// Read the trace header.
	int totalTraceLen = TRACE_HEADER_LEN + ( fieldLen * getFirstNumberOfSamples());

	// Trace numbers here are 1-based: traceNumber 1 gives offset 3600, and 2 gives 3600 plus one
	// full trace length.
	long offSet = FILE_HEADER_LENGTH + (traceNumber-1L) * totalTraceLen;
	TraceHeader traceHeader = new TraceHeader(inputFile, offSet,bigEndian);

	return traceHeader;
    }

    public float [] getUniformTraceData(int startTrace, int numTraces) throws Exception {
	// Rereads the first trace header on every call. The result is trace-major: sample ip of trace
	// it sits at it*nSample+ip.
	nSample = getFirstNumberOfSamples();
	float data[] = new float[numTraces*nSample];

	if (dataFormat==1) {
	    isIBM = true;
	    byte4 = new byte[4];
	}
	
	long fsize = inputFile.length();

        byte [] buffer = new byte[nSample*fieldLen];

	for (int it=0; it<numTraces; it++) {
	    // Skip the file header and the header of this trace.
	    long p = (FILE_HEADER_LENGTH+TRACE_HEADER_LEN+(long)(TRACE_HEADER_LEN+nSample*fieldLen)*(startTrace+it));
	    // A trace starting at or past the end of the file is returned as zeros, and a short read
	    // is zero-filled below.
	    if (p >= fsize) {
		for (int ip=0; ip<nSample; ip++) {
		    data[it*nSample+ip] = 0;
		}
	    } else {
		inputFile.seek(p);
		int nRead = inputFile.read(buffer);
		Arrays.fill(buffer, Math.max(nRead, 0), buffer.length, (byte)0);

		ByteBuffer record = ByteBuffer.wrap(buffer);
		record.order(bigEndian?ByteOrder.BIG_ENDIAN:ByteOrder.LITTLE_ENDIAN);
		// Each word is read in the chosen byte order and rewritten most significant byte first,
		// the layout convertIbmToIeee assembles.
		if (isIBM) {
		    for (int ip=0; ip<nSample; ip++) {
			// byte4 is put in big-endian order, which convertIbmToIeee reads.
			ByteUtil.putInt(record.getInt(), byte4, 0);
			data[it*nSample+ip] = convertIbmToIeee(byte4);
		    }
		} else {
		    for (int ip=0; ip<nSample; ip++) {
			// Non-IBM samples are read as signed shorts for 2-byte fields and as floats for 4-byte
			// fields.
			data[it*nSample+ip] = (fieldLen == 2) ? record.getShort() : record.getFloat();
		    }
		}
	    }
	}
	buffer = null;
	return data;
    }

    public int getFirstNumberOfSamples() throws Exception {
        TraceHeader firstTraceHeader = new TraceHeader(inputFile, (long)FILE_HEADER_LENGTH, bigEndian);
	return firstTraceHeader.getNumberOfSamples();
    }

    public long getNumberOfTraces() {
	return numberOfTraces;
    }
    
    private float [][] traceData = null;
    int nSample = 0;
    int sampleRate = 0;
    int result=0;
    private boolean isIBM = false;
    private byte [] byte4 = new byte[4];
    /**
     * The array and its row count are fixed on the first call, at up to 200 traces. Later calls
     * reuse them and only refill rows starting at startTrace, 0-based. The parameter bigEndian
     * shadows the field.
     */
    public float [][] getTraceData(int startTrace, boolean bigEndian) throws Exception {
        if (traceData == null) {
	    if (dataFormat==1) {
		isIBM = true;
		byte4 = new byte[4];
	    }
	    
	    sampleRate = globalHeader.getDT();
        
	    nSample = getFirstNumberOfSamples();

	    // Converts the long count to int through its text form, which throws if the count exceeds
	    // the int range.
	    int traceNum = Integer.parseInt(String.valueOf(getNumberOfTraces()));

	    result = Math.min(traceNum, 200);
	    
	    traceData = new float[result][nSample];
	}
        
	long fsize = inputFile.length();

        byte [] buffer = new byte[nSample*fieldLen];
	for (int it=0; it<result; it++) {
	    // Skip the file header and the header of this trace.
	    long p = (FILE_HEADER_LENGTH+TRACE_HEADER_LEN+(long)(TRACE_HEADER_LEN+nSample*fieldLen)*(startTrace+it));
	    
	    if (p >= fsize) {
		for (int ip=0; ip<nSample; ip++) {
		    traceData[it][ip] = 0;
		}
	    } else {
		inputFile.seek(p);
		
		if (isIBM) {
		    for (int ip=0; ip<nSample; ip++) {
			int nRead = inputFile.read(byte4);
			Arrays.fill(byte4, Math.max(nRead, 0), 4, (byte)0);
			
			// Reverses the four bytes so byte4 is most significant first for the converter.
			if (!bigEndian) {
			    byte temp = byte4[3];
			    byte4[3] = byte4[0];
			    byte4[0] = temp;
			    temp = byte4[2];
			    byte4[2] = byte4[1];
			    byte4[1] = temp;
			}
			traceData[it][ip] = convertIbmToIeee(byte4);
		    }
		} else {
		    int nRead = inputFile.read(buffer);
		    Arrays.fill(buffer, Math.max(nRead, 0), buffer.length, (byte)0);
		    ByteBuffer record = ByteBuffer.wrap(buffer);
		    record.order(bigEndian?ByteOrder.BIG_ENDIAN:ByteOrder.LITTLE_ENDIAN);
		    for (int ip=0; ip<nSample; ip++) {
			traceData[it][ip] = 
			    ((fieldLen == 2) ? record.getShort() : record.getFloat());
		    }
		}
	    }
	}
	buffer = null;
        return traceData;
    }

    private int [][] _ibm2ieee_m1;
    private float [][] _ibm2ieee_r1;
    private boolean _ibm2ieee_first = true;
    /**
     * Converts one 4-byte word using two tables built on the first call. The converted value is
     * the word XORed with a mask, reinterpreted as a float, plus a correction.
     */
    private float convertIbmToIeee(byte [] source) {
	float destination = 0;
	int length = 1;
	int idirec = 0;
	// With byte_swap fixed at true, source[0] is always taken as the most significant byte, and
	// idirec 0 always selects the first table column.
	boolean byte_swap = true;
	
	// Both 512-row tables are indexed by the word's top nine bits and are filled once per
	// instance.
	if (_ibm2ieee_first) {
	    _ibm2ieee_m1 = new int[512][2];
	    _ibm2ieee_r1 = new float[512][2];
	    _ibm2ieee_first = false;
	    
	    for (int i=0; i<512; i++) {
		int esource = (i&0xff)>>1;
		int mhsource = i&1;
		int esun = 4*esource-130;
		
		if (esun <= 255 && esun > 0) {
		    _ibm2ieee_m1[i][0] = (esun^(i&0xff))<<23;
		    if (mhsource == 1) {
			_ibm2ieee_r1[i][0]=0;
		    } else {
			int temp = (esun | (i&0x100))<<23;
			_ibm2ieee_r1[i][0] = -Float.intBitsToFloat(temp);
		    }				
		} else if (esun <= 0) {
		    _ibm2ieee_m1[i][0] = i << 23;
		    _ibm2ieee_r1[i][0] = 0;
		} else { //esun > 255
		    _ibm2ieee_m1[i][0] = i << 23;
		    if (i < 256) {
			_ibm2ieee_r1[i][0] = Float.MAX_VALUE;
		    } else {
			_ibm2ieee_r1[i][0] = -Float.MAX_VALUE;
		    }
		}
		
		if (i==0) {
		    _ibm2ieee_m1[i][1] = 0;
		    _ibm2ieee_r1[i][1] = 0;
		} else {
		    esun = i&0xff;
		    esource = (esun+133)>>2;
		    int emod = (4*esource-esun-130);
		    if (emod == 0) {
			_ibm2ieee_m1[i][1] = (esun | (2*esource+1))<<23;
			_ibm2ieee_r1[i][1] = 0;
		    } else {
			_ibm2ieee_m1[i][1] = (esun^(2*esource-emod))<<23;
			int temp = ((i&0x100)+(2*esource))<<23;
			_ibm2ieee_r1[i][1] = Float.intBitsToFloat(temp);
		    }
		}
	    }
	}
	int input_value;
	if(!byte_swap) {
	    input_value = ((source[0]&0xff) | ((source[1]&0xff)<<8) | ((source[2]&0xff)<<16) | ((source[3]&0xff)<<24));
	}
	else {
	    input_value = (((source[0]&0xff)<<24) | ((source[1]&0xff)<<16) | ((source[2]&0xff)<<8) | (source[3]&0xff));
	}
	
	// These top nine bits choose the mask and correction for this word.
	int ibm_exponent=(input_value>>>23)&0x1ff;
	input_value = (_ibm2ieee_m1[ibm_exponent][idirec])^input_value;
	destination = (Float.intBitsToFloat(input_value))+_ibm2ieee_r1[ibm_exponent][idirec];
	return destination;
    }

}
