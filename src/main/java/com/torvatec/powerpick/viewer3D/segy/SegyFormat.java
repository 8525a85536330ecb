package com.torvatec.powerpick.viewer3D.segy;

/**
 * Provides the framework for derived classes such as the
 * SEG_YFormat to build their own data formats.
 * The data formats then contain a header_common with the build
 * header fields and helper functions necessary to determine
 * the offsets of data storage units for file, binary, and trace
 * headers, and the trace values.
 *
 */
public interface SegyFormat
{
	/**
	 * Binary-header byte offsets in hex, counted from the start of the binary header. Example:
	 * 0x0018 is byte 24.
	 */
	public static final int LINE_NUMBER = 0x0004;
	public static final int TRACES_PER_ENSEMBLE = 0x000c;
	public static final int SAMPLE_INTERVAL = 0x0010;
	public static final int SAMPLES_PER_TRACE = 0x0014;
	public static final int DATA_FORMAT_CODE = 0x0018;
	public static final int TRACES_PER_CDP_ENSEMBLE = 0x001a;
	public static final int MEASUREMENT_SYSTEM = 0x0036;
	public static final int SEGY_REVISION_NUMBER = 0x012c;
	public static final int FIXED_LENGTH_FLAG = 0x012e;
	public static final int MAXIMUM_SAMPLES_PER_TRACE = 0x0130;
	
	/**
	 * Trace-header byte offsets in decimal, counted from the start of each trace header.
	 */
	public static final int TRACE_SEQUENCE_NUMBER = 0;
	public static final int FIELD_RECORD = 8;
	public static final int FIELD_TRACE = 12;
	public static final int SHOTPOINT_ID = 16;
	public static final int CDP_NUMBER = 20;
	public static final int CDP_TRACE = 24;
	public static final int CDP_ENSEMBLE = 20;
	public static final int TRACE_ID = 28;
	public static final int REC_ELEVATION = 40;
	public static final int SOURCE_X_LOC = 72;
	public static final int SOURCE_Y_LOC = 76;
	public static final int RECEIVER_X_LOC = 80;
	public static final int RECEIVER_Y_LOC = 84;
	public static final int START_TIME = 108;
	public static final int SAMPLES_IN_TRACE = 114;
	public static final int SAMPLE_RATE = 116;
	
	/**
	 * Consecutive offsets 4 bytes apart; SEG_YFormat reads each as a 4-byte unsigned value.
	 */
	public static final int CDP_X_LOC = 180;
	public static final int CDP_Y_LOC = 184;
	public static final int INLINE_NUMBER = 188;
	public static final int XLINE_NUMBER = 192;
	public static final int SHOTPOINT_NUMBER = 196;
	
	public static final int USER_DEFINED = 1000;

	/**
	 * Creates a user-specific trace header field from its length in
	 * bytes, its byte offset from the beginning of the trace header,
	 * and its name.
	 * @param length
	 * @param offset
	 * @param name
	 *
	 */
	public void addUserTraceOffsetField(int length, int offset, String name);

	/**
	 * Creates a user-specific binary header header field, by specifying
	 * the encoding type, the known byte offset from the beginning of the
	 * header, and the information to display in the dump.
	 * @param type
	 * @param offset
	 * @param name
	 *
	 */
	public void addUserBinaryField(int type, int offset, String name);

	/**
	 * Method getEbcdicHeader returns a header_common for the
	 * EBCDIC header portion of this data.
	 * @return Header
	 *
	 */
	public Header getEbcdicHeader();

	/**
	 * Method getBinaryHeader returns a header_common for the
	 * binary header portion of this data.
	 * @return Header
	 *
	 */
	public Header getBinaryHeader();

	/**
	 * Method getTraceHeader returns a header_common for the
	 * trace header portion of this data.
	 * @return Header
	 *
	 */
	public Header getTraceHeader();

	/**
	 * Method getFileHeadersSize returns the size of the
	 * total file header definition for this data format.
	 * @return int
	 *
	 */
	public int getFileHeadersSize();

	/**
	 * Method getTraceHeadersSize returns the size of the
	 * total trace header definition.
	 * @return int
	 *
	 */
	public int getTraceHeadersSize();

}
