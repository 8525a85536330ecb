package com.torvatec.powerpick.viewer3D.segy;

/**
 * An instantiation of a referred SegyFormat derived class that
 * provides fields in accordance with the proposed SEGY revision One format
 * and requirements/recommendations.
 *
 */

public class SEG_YFormat implements SegyFormat
{

	private Header _ebcdicHeader = null;
	private Header _binaryHeader = null;
	private Header _traceHeader = null;
	
	/**
	 * Creates an instance of a Trace IO format derived from
	 * the SEG-Y Revision One standard.
	 * 
	 *
	 */
	public SEG_YFormat()
	{
	
	    // 3200 + 400 bytes of file headers place the first trace header at byte 3600. Each trace
	    // header is 240 bytes.
	    _ebcdicHeader = new Header(Header.HF_EBCDIC, 3200);
		
		_binaryHeader = new Header(Header.HF_BINARY, 400);
		// Uses the same HF_BINARY type as the binary header. Only the lengths and fields tell the
		// two apart.
		_traceHeader = new Header(Header.HF_BINARY, 240);		

		// generate and add header fields to the binary and trace formats.
		HeaderField field = new HeaderField(Header.DF_UINT, LINE_NUMBER, "Line Number");
		// Binary-header offsets count from the start of the 400-byte binary header, not from the
		// file start. Example: SEGY_REVISION_NUMBER 0x012c is byte 300.
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, TRACES_PER_ENSEMBLE, "Traces per Ensemble");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, SAMPLE_INTERVAL, "Sample Interval");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, SAMPLES_PER_TRACE, "Samples per Trace");
		_binaryHeader.addField(field);
		
		// Data format is read as signed (DF_SHORT), unlike the unsigned counts around it.
		field = new HeaderField(Header.DF_SHORT, DATA_FORMAT_CODE, "Data Format");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, TRACES_PER_CDP_ENSEMBLE, "Traces per CDP");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, MEASUREMENT_SYSTEM, "Measurement System");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, SEGY_REVISION_NUMBER, "Segy Revision Number");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, FIXED_LENGTH_FLAG, "Fixed Length Flag");
		_binaryHeader.addField(field);
		
		field = new HeaderField(Header.DF_USHORT, MAXIMUM_SAMPLES_PER_TRACE, "Max Samples per Trace");
		_binaryHeader.addField(field);		

		// Trace-header offsets count from the start of each 240-byte trace header.
		field = new HeaderField(Header.DF_UINT, TRACE_SEQUENCE_NUMBER, "TSSN");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, FIELD_RECORD, "FIELD REC");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, FIELD_TRACE, "FIELD TR");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, SHOTPOINT_ID, "SHTPT ID");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, CDP_NUMBER, "CDP");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, CDP_TRACE, "CDPTR");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, CDP_ENSEMBLE, "CDPEN");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, TRACE_ID, "TRACE ID");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, REC_ELEVATION, "RCV ELEV");
		_traceHeader.addField(field);
		
		field = new HeaderField(Header.DF_UINT, SOURCE_X_LOC, "SRCX");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, SOURCE_Y_LOC, "SRCY");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, RECEIVER_X_LOC, "RCVX");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, RECEIVER_Y_LOC, "RCVY");
		_traceHeader.addField(field);
		// START_TIME is a 2-byte unsigned field, and SAMPLE_RATE below is 2-byte signed. The other
		// trace fields here are read as 4-byte unsigned.
		field = new HeaderField(Header.DF_USHORT, START_TIME, "START TIME");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, SAMPLES_IN_TRACE, "SAMPLES IN TRACE");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_SHORT, SAMPLE_RATE, "SAMPLE RATE");
		_traceHeader.addField(field);
		field = new HeaderField(Header.DF_UINT, CDP_X_LOC, "CDPX");
		_traceHeader.addField(field);	
		field = new HeaderField(Header.DF_UINT, CDP_Y_LOC, "CDPY");
		_traceHeader.addField(field);		
		field = new HeaderField(Header.DF_UINT, INLINE_NUMBER, "INLINE");
		_traceHeader.addField(field);	
		field = new HeaderField(Header.DF_UINT, XLINE_NUMBER, "XLINE");
		_traceHeader.addField(field);	
		field = new HeaderField(Header.DF_UINT, SHOTPOINT_NUMBER, "SHTPT NUM");
		_traceHeader.addField(field);		

	}

	/**
	 * Adds a user-defined trace header field to the format.
	 * 
	 * @param length the length of the field in bytes.
	 * @param id the offset of the field from the beginning of the trace header
	 * @param name the name of the field
	 *
	 */
	@Override
	public void addUserTraceOffsetField(int length, int id, String name)
	{
	
		// check to see if already exists.
		if (_traceHeader.contains(id))
		{
		    // A field already present at this offset is kept. The new name and length are dropped
		    // without any error.
		    return;
		}
		
		// construct the data field type based on the length.
		HeaderField fd = null;
		// Lengths above 2 become 4-byte unsigned. Any other length, including 1, becomes 2-byte
		// unsigned. Example: length 4 gives DF_UINT, and length 1 gives DF_USHORT.
		if (length > 2)
		{
			fd = new HeaderField(Header.DF_UINT, id, name);
		}
		else
		{
			fd = new HeaderField(Header.DF_USHORT, id, name);
		}
		
		// add the header to the trace header.
		_traceHeader.addField(fd);
	
	
	}
	
	/**
	 * Uses the caller's DF_* type as given. As with trace fields, an offset already present is
	 * left unchanged.
	 */
	@Override
	public void addUserBinaryField(int type, int id, String name)
	{
	
		// check to see if already exists.
		if (_binaryHeader.contains(id))
		{
			return;
		}
		
		// add the field to the binary header.
		_binaryHeader.addField(new HeaderField(type, id, name));
		
	}

	/**
	 * Method getEbcdicHeader returns the header_common for the EBCDIC portion
	 * of this format.
	 * @return Header
	 *
	 */
	@Override
	public Header getEbcdicHeader()
	{
		return _ebcdicHeader;
	}

	/**
	 * Method getBinaryHeader - accessor for classes in
	 * this package to get the format header_common for the binary header.
	 * @return Header
	 *
	 */
	@Override
	public Header getBinaryHeader()
	{
		return _binaryHeader;
	}

	/**
	 * Method getTraceHeader accesor for classes in this
	 * package to get the format trace header_common.
	 * @return Header
	 *
	 */
	@Override
	public Header getTraceHeader()
	{
		return _traceHeader;
	}

	/**
	 * Returns the size of the file headers that preceed the
	 * first trace header.
	 * @return int
	 *
	 */
	@Override
	public int getFileHeadersSize()
	{
		// 3200 + 400 = 3600 for this format, the byte offset of the first trace header.
		return _ebcdicHeader.getLength() + _binaryHeader.getLength();
	}

	/**
	 * Returns the size of the trace header.
	 * @return int
	 *
	 */
	@Override
	public int getTraceHeadersSize()
	{
		return _traceHeader.getLength();
	}

}
