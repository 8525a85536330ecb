package com.torvatec.powerpick.viewer3D.segy;

import com.torvatec.powerpick.viewer3D.model.GeotReader;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

/**
 * the implementation of seismic data file reader for SEG-Y files.
 */
public class SegyReader implements GeotReader {

	/**
	 * input file (seg-y)
	 */
	private RandomAccessFile _inputFile = null;

	/**
	 * the format of the SEG-Y file.
	 */
	private SegyFormat _segyFormat;

	/**
	 * trace data
	 */
	private byte[] _traceDataBuffer = null;

	/**
	 * meta data of seismic.
	 */
	private SeismicMetaData _metaData = null;

	/**
	 * header data buffer.
	 */
	private byte[] _header;

	/**
	 * trace header format
	 */
	private Header _headerFormat;

	private File _file = null;

	/*
	 * min and max value of the reader
	 */
	private String _readerMinMax = null;

	/*
	 * store order
	 */
	private boolean _storeOrder = true;
	/*
	 * number of traces in one direction
	 */
	private int _numTraceInOrder = 1;

	/*
	 * 4 corner indices
	 * 0----1
	 * |    |
	 * 3----2
	 */
	private int[] _cornerIndex = null;
	
	/** the data format of the data (1 = IBM float) */
	private int _dataFormate = 1;

	/**
	 * Constructor for SegyReader.
	 * 
	 * @param file
	 */
	public SegyReader(File file) {
		this(file, new SEG_YFormat());
	}

	/**
	 * Constructor for SegyReader.
	 * 
	 * @param file
	 * @param iSegyFormat
	 */
	public SegyReader(File file, SegyFormat iSegyFormat) {
		super();
		try {

			/*
			 * prepare input file
			 */
			_file = file;
			// Opened read-only, as open() does; nothing is written to the file.
			_inputFile = new RandomAccessFile(file, "r");
			/*
			 * get segy format object.
			 */
			_segyFormat = iSegyFormat;
			/*
			 * read meta data.
			 */
			_metaData = readMetaData();
			// binary header field 24: data sample format code
			_dataFormate = _metaData.getFieldAsShort(SegyFormat.DATA_FORMAT_CODE);

			/*
			 * initialize trace header data buffer. byte[]
			 */
			_headerFormat = _segyFormat.getTraceHeader();
			// This single buffer is overwritten by every getTraceMetaData call.
			_header = new byte[_headerFormat.getLength()];

		} catch (IOException exception) {
			// Fields after the failing step stay null.
			System.out.println(exception);
		}
	}
	
	/**
	 * applies automatic gain control to the source data.
	 * 
	 * @param source the source data.
	 * @param delay
	 * @param rate
	 * @return scaled data
	 */
	public static float[] agc(float[] source, float delay, int rate) {
		return Convertor.agc(source, delay, rate);
	}
	
	/**
	 * RMS amplitude (AutoScale)
	 *  
	 * @param source source trace data.
	 * @param delay
	 * @return the scaled trace data
	 */
	public static float[] trms(float[] source, float delay) {
		return Convertor.trms(source, delay);
	}
	
	/**
	 * Scales by the trace <B>max</B> amplitude (AutoScale).
	 * 
	 * @param source source trace data.
	 * @param delay
	 * @return the scaled trace data
	 */
	public static float[] tmax(float[] source, float delay) {
		return Convertor.tmax(source, delay);
	}
	
	/**
	 * Scales by the trace <B>average</B> amplitude (AutoScale)
	 *
	 * @param source source trace data.
	 * @param delay
	 * @return the scaled trace data
	 */
	public static float[] tav(float[] source, float delay) {
		return Convertor.tav(source, delay);
	}

	public File getFile() {
		return _file;
	}
	
	@Override
	public String getFileName() {
		return _file.getName();
	}

	public RandomAccessFile getRAF() {
		return _inputFile;
	}

	@Override
	public String getPath() {
		return _file.getPath();
	}

	public void addUserTraceOffsetField(int size, int offset, String type) {
		_segyFormat.addUserTraceOffsetField(size, offset, type);
	}

	/**
	 * Setting the handle to null is what isClosed reports; a second close does nothing.
	 */
	public void close() {
		try {
			if (_inputFile == null) {
				return;
			}
			_inputFile.close();
			_inputFile = null;

		} catch (IOException exception) {
			System.out.println(exception);
		}

	}

	public void open() {
		try {
			_inputFile = new RandomAccessFile(_file, "r");
		} catch (IOException exception) {
			System.out.println(exception);
		}
	}

	public boolean isClosed() {
		return _inputFile == null;
	}

	/*
	 * transfer trace sequence id to samples.
	 */
	public boolean readTrace(int traceId, int[] sampleRange, TraceData traceDataOut) {
		int bytesPerSample = (_dataFormate == 3 || _dataFormate == 4) ? 2 : 4;
		int traceOffset = 0;
		if (sampleRange == null) {
			traceOffset = 0;
		} else {
			traceOffset = sampleRange[0] * bytesPerSample;
		}
		/*
		 * move to the location
		 */
		try {
			// Byte position of the first requested sample: file headers, then traceId whole traces
			// (header plus the sample bytes), then this trace's header, then the bytes of each skipped
			// sample. With 3600 bytes of file headers, a 240-byte trace header and 1000 4-byte samples, a
			// trace is 4240 bytes, so trace 2 from sample 10 starts at 3600 + 8480 + 240 + 40 =
			// 12360.
			_inputFile.seek(getLineHeadersLength() + traceId * getTraceLength()
					+ getTraceHeadersLength() + traceOffset);
		} catch (Exception exception) {
			System.out.println(exception);
			return false;
		}

		int numberOfSamplesToTransfer;

		if (sampleRange == null) {
			numberOfSamplesToTransfer = _metaData
					.getSamplesPerTrace();
		} else {
			numberOfSamplesToTransfer = sampleRange[1] - sampleRange[0] + 1;
		}
		if (numberOfSamplesToTransfer > _metaData.getSamplesPerTrace()) {
			numberOfSamplesToTransfer = _metaData.getSamplesPerTrace();
		}
		int bufferSize = numberOfSamplesToTransfer * bytesPerSample;

		/*
		 * prepare trace data buffer.
		 */
		if (_traceDataBuffer == null || _traceDataBuffer.length < bufferSize) {
			_traceDataBuffer = new byte[bufferSize];
		}

		try {
			/*
			 * load data
			 */
			_inputFile.readFully(_traceDataBuffer, 0, bufferSize);

		} catch (Exception e) {
			// A short file ends in EOFException; traceDataOut is then left unchanged.
			return false;
		}

		// Must come before getSamples: setNumberOfSamples replaces the sample array when it is too
		// small, so a reference taken earlier would be stale.
		traceDataOut.setNumberOfSamples(numberOfSamplesToTransfer);
		float[] dataArray = traceDataOut.getSamples();

		// IBM floating point samples
		if (_dataFormate == 1) {
			Convertor.convertIbmToIeee(_traceDataBuffer, dataArray,
					numberOfSamplesToTransfer);
		} else if (_dataFormate == 3 || _dataFormate == 4) {
			for (int i = 0; i < numberOfSamplesToTransfer; i++)
				dataArray[i] = Convertor.typecastToShort(_traceDataBuffer, i * 2);
		} else {
			Convertor.typecastToFloatArray(_traceDataBuffer, dataArray, 0,
					numberOfSamplesToTransfer);
		}

		traceDataOut.setKey(new Integer(traceId));
		try {
			// Moves back to the start of the trace header and reads its first 4 bytes as a
			// big-endian int. The file pointer is left there, not after the samples.
			_inputFile.seek(getLineHeadersLength() + traceId * getTraceLength());
			traceDataOut.setSequenceId(_inputFile.readInt());
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public int[] getTopConerIndex() {
		return _cornerIndex;
	}

	/**
	 * parses the coordinate field offsets ("key~value" pairs separated by "!")
	 * and checks whether the traces form a 3D volume.
	 * 
	 * @return boolean: is 3D
	 */
	public boolean isVolume(String hoffset) {
		// Offsets in the string count from 1 and are made 0-based.
		// "XCoordOffset~181!YCoordOffset~185" gives x = 180 and y = 184, with field lengths
		// defaulting to 4. A pair without "~" maps its key to null; a missing X or Y offset makes
		// parseInt throw NumberFormatException.
		String[] subs = hoffset.split("!");
		HashMap map = new HashMap();
		String[] valueset = null;
		for (int i = 0; i < subs.length; i++) {
			valueset = subs[i].split("~");
			if (valueset.length != 2) {
				map.put(valueset[0], null);
			} else {
				map.put(valueset[0], valueset[1]);
			}
		}
		int x = Integer.parseInt((String) map.get("XCoordOffset")) - 1;
		int y = Integer.parseInt((String) map.get("YCoordOffset")) - 1;
		Point _xyzflength = new Point(4, 4);
		if (map.get("XFieldLength") != null) {
			_xyzflength.x = Integer.parseInt((String) map.get("XFieldLength"));
		}
		if (map.get("YFieldLength") != null) {
			_xyzflength.y = Integer.parseInt((String) map.get("YFieldLength"));
		}
		// Registered before isVolume(Point) reads any trace header, so the coordinate fields are
		// part of the trace header format it parses.
		this.addUserTraceOffsetField(_xyzflength.x, x, "XCoordinate");
		this.addUserTraceOffsetField(_xyzflength.y, y, "YCoordinate");
		return this.isVolume(new Point(x, y));

	}
	/**
	 * check the trace ids are in the same slice
	 * 
	 * @return boolean: is 3D
	 */
	public boolean isVolume(Point xyLocField) {

		// On the first call getMetaData also runs the amplitude statistics pass.
		int numTrace = getMetaData().getNumberOfTraces();

		if (numTrace == 1) {
			_storeOrder = true;
			_numTraceInOrder = 1;
			return false;
		}

		int[] cornerIndices = new int[4];
		cornerIndices[0] = 0;
		cornerIndices[1] = 0;
		cornerIndices[2] = 0;
		cornerIndices[3] = 0;
		// Published before the scan, so every false result after this point leaves all four
		// corners at 0.
		_cornerIndex = cornerIndices;

		/*
		 * (X,Y) to (offset,index)
		 */
		Vector2d[] vectors = new Vector2d[2];
		Point pointOrigin = new Point();
		Point previousLoc = new Point();
		Point currentLoc = new Point();

		TraceMetaData tmeta = getTraceMetaData(0);
		previousLoc.x = tmeta.getFieldAsInt(xyLocField.x);
		previousLoc.y = tmeta.getFieldAsInt(xyLocField.y);
		pointOrigin.setLocation(previousLoc);

		tmeta = getTraceMetaData(1);
		currentLoc.x = tmeta.getFieldAsInt(xyLocField.x);
		currentLoc.y = tmeta.getFieldAsInt(xyLocField.y);
		vectors[0] = new Vector2d(currentLoc.x - previousLoc.x, currentLoc.y
				- previousLoc.y);
		double angle = 0;

		for (int i = 2; i < numTrace; i++) {

			tmeta = getTraceMetaData(i);
			currentLoc.x = tmeta.getFieldAsInt(xyLocField.x);
			currentLoc.y = tmeta.getFieldAsInt(xyLocField.y);
			vectors[1] = new Vector2d(currentLoc.x - previousLoc.x, currentLoc.y
					- previousLoc.y);
			angle = vectors[0].angle(vectors[1]);
			/*
			 * A surface is defined by X,Y
			 */

			if (angle > Math.PI / 30 && angle < Math.PI * 2 / 3) {
				return false;
			} else if (angle > Math.PI * 2 / 3) {
				_numTraceInOrder = i;
				// a proper 3D slide
				if (numTrace % _numTraceInOrder != 0) {
					return false;
				}

				/*
				 * Determine the store order
				 */

				Vector3d v3d1 = new Vector3d(vectors[0].x, vectors[0].y, 0);
				Vector3d v3d2 = new Vector3d(currentLoc.x - pointOrigin.x,
						currentLoc.y - pointOrigin.y, 0);
				// The z of the cross product of the row step and the vector from trace 0 to trace
				// i gives the turning sense. For a row step (1,0) and a second row starting at
				// (0,1), z is 1, which is taken as right-hand order.
				v3d1.cross(v3d1, v3d2);
				_storeOrder = v3d1.z > 0;

				/*
				 * 0 -- 1
				 * |    |
				 * 3 -- 2  right hand store order
				 */

				/*
				 * 1 -- 0
				 * |    |
				 * 2 -- 3  left hand store order
				 */

				cornerIndices[1] = i - 1;
				cornerIndices[2] = numTrace - 1;
				cornerIndices[3] = numTrace - _numTraceInOrder;

				if (!_storeOrder) {
					int temp = cornerIndices[1];
					cornerIndices[1] = cornerIndices[3];
					cornerIndices[3] = temp;
				}

				return true;
			}

			// previousLoc moves on every trace, so each step is measured between neighbours while
			// vectors[0] stays the first step.
			previousLoc.setLocation(currentLoc);
		}
		return false;
	}

	/**
	 * check if the 3D is right-handed.
	 * 
	 * @return
	 */
	public boolean isRightHandOrder() {
		return _storeOrder;
	}

	/**
	 * when it is 3D, check the number of traces in the next row
	 * 
	 * @return
	 */
	public int getNumTracesInOrderDirection() {
		return _numTraceInOrder;
	}

	/**
	 * @return Returns the metaData.
	 */
	public SeismicMetaData getMetaData() {
		// Statistics are computed only on the first call. The cached string also keeps values from
		// setMinMax from being replaced; setMinMax(null) makes the next call recompute them.
		if (_readerMinMax == null) {
			calculateStatistics();
			_readerMinMax = _metaData.getMaximumAmplitude() + "~" + _metaData.getMinimumAmplitude();
		}
		return _metaData;
	}

	public void setMinMax(String minmax) {
		_readerMinMax = minmax;
		if (_readerMinMax != null) {
			// Expects "max~min" as built in getMetaData. Without a "~" this throws
			// ArrayIndexOutOfBoundsException, and text that is not a number throws
			// NumberFormatException.
			String[] values = _readerMinMax.split("~");
			float max = Float.parseFloat(values[0]);
			float min = Float.parseFloat(values[1]);
			if (min > max) {// the values may be given in either order
				float temp = min;
				min = max;
				max = temp;
			}
			_metaData.setDataStatistics(min, max, _metaData.getAverage(), _metaData
					.getRMS());
		}
	}

	public TraceMetaData getTraceMetaData(int traceId) {
		return readTraceMetaData(traceId, _header, _headerFormat);
	}

	/**
	 * Parse headerData based upon headerFields, placing values in the dataValues
	 * map.
	 * 
	 * @param header
	 * @param headerFields
	 * @param dataValues
	 */
	private void parseHeaderFields(byte[] header, ArrayList headerFields, HashMap dataValues) {
		int numHeaderFields = headerFields.size();

		for (int i = 0; i < numHeaderFields; ++i) {
			HeaderField thisField = (HeaderField) headerFields.get(i);

			switch (thisField.getType()) {
				// Unsigned types are widened into the next larger Java type so they stay
				// non-negative: unsigned byte to Short, unsigned short to Integer, unsigned int to
				// Long.
				case Header.DF_BYTE: // byte
					dataValues
							.put(
									new Integer(thisField.getIdentifier()),
									new Byte(header[thisField.getOffset()]));
					break;
				case Header.DF_SHORT: // short
					dataValues.put(new Integer(thisField.getIdentifier()), new Short(
							Convertor.typecastToShort(header, thisField.getOffset())));
					break;
				case Header.DF_UBYTE: // unsigned byte
					dataValues.put(new Integer(thisField.getIdentifier()),
							new Short(Convertor.typecastToUByte(header, thisField
									.getOffset())));
					break;
				case Header.DF_USHORT: // unsigned short
					dataValues.put(new Integer(thisField.getIdentifier()),
							new Integer(Convertor.typecastToUShort(header, thisField
									.getOffset())));
					break;
				case Header.DF_UINT: // unsigned int
					dataValues.put(new Integer(thisField.getIdentifier()),
							new Long(Convertor.typecastToUInt(header, thisField.getOffset())));
					break;
				case Header.DF_INT: // int
					dataValues.put(new Integer(thisField.getIdentifier()), new Integer(
							Convertor.typecastToInt(header, thisField.getOffset())));
					break;
				case Header.DF_FLOAT: // float
					dataValues.put(new Integer(thisField.getIdentifier()), new Float(
							Convertor.typecastToFloat(header, thisField.getOffset())));
					break;
				case Header.DF_DOUBLE: // double
					dataValues.put(new Integer(thisField.getIdentifier()), new Double(
							Convertor.typecastToDouble(header, thisField.getOffset())));
					break;
				// No value is stored for IBM float fields, so the getFieldAs methods return 0 for
				// them.
				case Header.DF_IBM_FLOAT: // IBM float
					System.err.println("DF_IBM_FLOAT data format not yet supported");
					break;
				default:
					System.err.println("data format not recognized: " + thisField.getType());
			}
		}

	}

	/**
	 * Parses header for 'fixed trace length' flag.
	 * 
	 * @param headerData
	 *          The file header data
	 */
	private boolean parseFixedTraceLength(byte[] headerData, ArrayList headerFields) {
		Integer fixedTraceLengthFlag = parseFieldInt(SegyFormat.FIXED_LENGTH_FLAG,
				headerData, headerFields);

		// A missing or zero flag counts as variable trace length.
		if (fixedTraceLengthFlag == null) {
			return false;
		} else if (fixedTraceLengthFlag.intValue() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Parses the samples per trace field of the binary header, -1 if it is not
	 * available.
	 */
	private int parseSamplesPerTrace(byte[] headerData, ArrayList headerFields) {
		/*
		 * This value must always be set
		 */
		Integer samplesPerTrace = parseFieldInt(SegyFormat.SAMPLES_PER_TRACE, headerData,
				headerFields);

		if (samplesPerTrace == null) {
			return -1;
		}
		return samplesPerTrace.intValue();
	}

	/**
	 * Sets the sample units from the measurement system field and parses the
	 * sample rate, defaulting to 4 when the field is not available.
	 */
	private float parseSampleRate(byte[] headerData, ArrayList headerFields) {
		float sampleRate;

		// Field 54 is read from _metaData, so parseHeaderFields must already have filled the
		// header map. Code 2 sets feet, code 1 sets meters, and any other code leaves the
		// units unchanged.
		short sampleCode = _metaData
				.getFieldAsShort(SegyFormat.MEASUREMENT_SYSTEM);

		if (sampleCode == 2) {
			_metaData.setSampleUnits(Header.SU_DEPTH_FEET);
		} else if (sampleCode == 1) {
			_metaData.setSampleUnits(Header.SU_DEPTH_METERS);
		}

		Integer sampleRateField = parseFieldInt(SegyFormat.SAMPLE_INTERVAL, headerData, headerFields);
		
		if (sampleRateField == null) {
			sampleRate = 4;
		} else {
			// The header value is divided by 1000, so 4000 gives 4.0; without the field the rate
			// is 4.
			sampleRate = (float)(sampleRateField.intValue() / 1000.0);
		}
		return sampleRate;

	}

	/**
	 * Returns length of file system header.
	 * 
	 * @return
	 */
	private int getLineHeadersLength() {
		return _segyFormat.getFileHeadersSize();
	}

	/**
	 * Returns length of trace header.
	 * 
	 * @return
	 */
	private int getTraceHeadersLength() {
		return _segyFormat.getTraceHeadersSize();
	}

	/**
	 * Returns length of trace data.
	 * 
	 * @return
	 */
	private int getTraceDataLength() {
		short format = _metaData.getFieldAsShort(SegyFormat.DATA_FORMAT_CODE);
		return _metaData.getSamplesPerTrace() * ((format == 3 || format == 4) ? 2 : 4);
	}

	/**
	 * Returns length of trace.
	 * 
	 * @return
	 */
	private long getTraceLength() {
		return getTraceHeadersLength() + getTraceDataLength();
	}

	/**
	 * Returns TraceMetaData for the trace specified by traceId. Only acceptable
	 * for BinHeader types. Stream is left in random position (as is
	 * readTraceData).
	 * 
	 * @param traceId
	 * @param oHeader
	 * @param header
	 * @return TraceMetaData
	 */
	private TraceMetaData readTraceMetaData(int traceId, byte[] oHeader,
			Header header) {

		if (header.getType() != Header.HF_BINARY) {
			System.err.println("SEG-Y is not able to parse non-binary headers");
			return null;
		}

		try {
			// Leaves the file pointer just after the trace header.
			_inputFile.seek(getLineHeadersLength() + traceId * getTraceLength());
			_inputFile.readFully(oHeader);
		} catch (Exception e) {
			return null;
		}

		return parseTraceHeader(traceId, oHeader, header.getHeaderFields());
	}

	/**
	 * Takes the data from the header and puts into a TraceMetadata.Raw headerdata
	 * byte location and header field deviations from the format define the
	 * object.
	 * 
	 * @param traceId
	 * @param header
	 * @param headerFields
	 * @return TraceMeta data
	 */
	private TraceMetaData parseTraceHeader(int traceId, byte[] header,
			ArrayList headerFields) {
		TraceMetaData traceMetaData = new TraceMetaData(traceId);
		HashMap dataValues = traceMetaData.getDataValues();

		parseHeaderFields(header, headerFields, dataValues);

		traceMetaData.setTraceParameters(traceId, parseStartValue(header,
				headerFields), parseNumberOfSamples(header, headerFields), 0);

		return traceMetaData;
	}

	/**
	 * Parses the start value field from the trace header, divided by 1000.
	 * 
	 * @param header
	 * @param headerFields
	 * @return
	 */
	private double parseStartValue(byte[] header, ArrayList headerFields) {
		Integer startValue = parseFieldInt(SegyFormat.START_TIME, header, headerFields);

		if (startValue == null) {
			return 0;
		}
		// 2500 in the header gives 2.5; a missing field gives 0.
		return startValue.intValue() / 1000.0;
	}

	/**
	 * parse the number of samples field from the trace header into an
	 * integer.
	 * 
	 * @param header
	 * @param headerFields
	 * @return
	 */
	private int parseNumberOfSamples(byte[] header, ArrayList headerFields) {
		Integer numberOfSamples = parseFieldInt(SegyFormat.SAMPLES_IN_TRACE, header,
				headerFields);

		if (numberOfSamples == null) {
			return 0;
		}
		return numberOfSamples.intValue();
	}

	/**
	 * Parse a specific field, based upon its unique field identifier. This method
	 * is used if we need to obtain certain fields before the set of all fields is
	 * parsed in.
	 * 
	 * @param desiredFieldIdentifier
	 *                 which field to parse out
	 * @param header
	 * @param headerFields
	 * @return Integer
	 */
	private Integer parseFieldInt(int desiredFieldIdentifier, byte[] header,
			ArrayList headerFields) {

		int numFields = headerFields.size();
		HeaderField field = null;

		// The first field with the identifier wins; later fields with the same identifier are
		// ignored.
		for (int i = 0; i < numFields; ++i) {
			field = (HeaderField) headerFields.get(i);

			if (field.getIdentifier() != desiredFieldIdentifier) {
				continue;
			}

			switch (field.getType()) {
				case Header.DF_BYTE: // byte
					// A signed byte 0xFF gives -1; DF_UBYTE reads the same byte as 255.
					Integer byteValue = new Integer(header[field.getOffset()]);
					return byteValue;
				case Header.DF_USHORT: // unsigned short
					int ushortValue = Convertor.typecastToUShort(header, field.getOffset());
					return new Integer(ushortValue);
				case Header.DF_INT: // int
					int intValue = Convertor.typecastToInt(header, field.getOffset());
					return new Integer(intValue);
				case Header.DF_SHORT: // short
					short shortValue = Convertor.typecastToShort(header, field.getOffset());
					return new Integer(shortValue);
				case Header.DF_UINT: // unsigned int
					long longValue = Convertor.typecastToUInt(header, field.getOffset());
					// Values above Integer.MAX_VALUE wrap to negative: 0xFFFFFFFF gives -1.
					return new Integer((int) longValue);
				case Header.DF_FLOAT: // float
					System.err.println("Cannot convert DF_FLOAT to Integer");
					return null;
				case Header.DF_IBM_FLOAT: // IBM float
					System.err.println("Cannot convert DF_IBM_FLOAT to Integer");
					return null;
				case Header.DF_DOUBLE: // double
					System.err.println("Cannot convert DF_DOUBLE to Integer");
					return null;
				case Header.DF_UBYTE: // unsigned byte
					byteValue = new Integer(Convertor.typecastToUByte(header, field
							.getOffset()));
					return byteValue;
				default:
					System.err.println("Unrecognized data format");
					return null;
			}
		}

		/*
		 * desired field identifier does not exist
		 */
		return null;
	}

	/**
	 * read in meta data from the file.
	 */
	private SeismicMetaData readMetaData() {
		
		byte[] headerData = null;
		Header header = _segyFormat.getEbcdicHeader();

		try {

			// Skips the EBCDIC header by its length; the binary header follows it directly.
			_inputFile.seek(header.getLength());
			header = _segyFormat.getBinaryHeader();
			headerData = new byte[header.getLength()];
			_inputFile.readFully(headerData);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Header values go into the existing metadata map, which is returned by reference.
		if (_metaData == null) {
			_metaData = new SeismicMetaData();
		}
		
		HashMap dataValues = _metaData.getHeaderValues();
		ArrayList headerFields = header.getHeaderFields();

		parseHeaderFields(headerData, headerFields, dataValues);

		_metaData.setConstantSamplesPerTrace(parseFixedTraceLength(headerData,
				headerFields));

		_metaData.setSamplesPerTrace(parseSamplesPerTrace(headerData, headerFields));

		_metaData.setSampleRate(parseSampleRate(headerData, headerFields));

		int lineHeadersSize = _segyFormat.getFileHeadersSize();

		int traceSize = _segyFormat.getTraceHeadersSize()
				+ getTraceDataLength();

		int numberOfTraces = 0;

		try {
			// Integer division drops a trailing partial trace: 3600 + 10 * 4240 + 100 bytes gives
			// 10 traces. If the length cannot be read the count stays 0.
			numberOfTraces = (int) ((_inputFile.length() - lineHeadersSize) / traceSize);
		} catch (Exception ex) {
			// leave the number of traces at zero
		}
		_metaData.setNumberOfTraces(numberOfTraces);

		return _metaData;
	}
	

	/**
	 * Calculate minimum and maximum amplitudes for a seismic. This is
	 * <b>expensive </b> here, so only about 200 evenly spaced traces are read.
	 * 
	 */

	private void calculateStatistics() {

		int startTrace = 0;
		int endTrace = _metaData.getNumberOfTraces() - 1;

		int startSamplePosition = 0;
		int endSamplePosition = _metaData.getSamplesPerTrace();
		int samplesPerTraceSubset = endSamplePosition - startSamplePosition;

		// Spaces the samples so about 200 traces are read. For 10001 traces the step is 50,
		// reading traces 0, 50, ..., 10000 (201 traces); with fewer than 200 traces every trace is
		// read.
		int jumpDistance = (endTrace - startTrace) / 200;
		if (jumpDistance < 1) {
			jumpDistance = 1;
		}

		TraceData traceData = new TraceData();
		float[] data = new float[samplesPerTraceSubset];
		traceData.setSamples(data);
	 
		// This inclusive range asks for samplesPerTrace + 1 samples; readTrace caps the count at
		// samplesPerTrace.
		int[] samplesPerTrace = { startSamplePosition, endSamplePosition };

		float minimum = Float.MAX_VALUE;
		float maximum = -Float.MAX_VALUE;
		double sumOfAmplitudes = 0;
		double sumOfSquares = 0;
		int numberOfSamples = 0;

		for (int traceId = startTrace; traceId <= endTrace; traceId = traceId
				+ jumpDistance) {

			// data is filled in place. The array is already long enough, so setNumberOfSamples
			// clears and keeps it instead of replacing it.
			readTrace(traceId, samplesPerTrace, traceData);
 
			for (int sampleId = 0; sampleId < (samplesPerTraceSubset); sampleId++) {
 
				if (data[sampleId] < minimum) {
					minimum = data[sampleId];
				}
				if (data[sampleId] > maximum) {
					maximum = data[sampleId];
				}

				/*
				 * accumulate the absolute value of the sample.
				 */
				if (data[sampleId] < 0) {
					sumOfAmplitudes -= data[sampleId];
				} else {
					sumOfAmplitudes += data[sampleId];
				}

				sumOfSquares += (data[sampleId] * data[sampleId]);

			}
			 
			numberOfSamples += samplesPerTraceSubset;
		}
 
		// Avoids dividing by zero when no trace was read; average and RMS are then 0.
		if (numberOfSamples == 0) {
			_metaData.setDataStatistics(minimum, maximum, 0.0, 0.0);
		} else {
			_metaData.setDataStatistics(minimum, maximum, sumOfAmplitudes
					/ numberOfSamples, Math.sqrt(sumOfSquares / numberOfSamples));
		}
	}

	/**
	 * Unlike readTrace, a failed read throws instead of returning false.
	 */
	public int getTraceSeqNum(int traceId) {
		try {
			_inputFile.seek(getLineHeadersLength() + traceId * getTraceLength());
			return _inputFile.readInt();
		} catch (Exception e) {
			throw new IllegalStateException("Fail to read seq num of trace "
					+ traceId);
		}
	}

}
