package com.torvatec.powerpick.viewer3D.segy;

import java.util.HashMap;

/**
 * A container class for the meta data of seismic.
 */

public class SeismicMetaData {

	/**
	 * contrains all of the header values.
	 */
	private HashMap _dataValues;

	/**
	 * mininum amplitude
	 */
	private float _amplitudeMin;

	/**
	 * maximum amplitudes
	 */
	private float _amplitudeMax;

	/**
	 * average amplitudes
	 */
	private double _average;

	/**
	 * root mean square
	 */
	private double _rms;

	/**
	 * whether the number of samples is the same for all traces.
	 */
	private boolean _constantSamplesPerTrace;

	/**
	 * samples per trace.
	 */
	private int _samplesPerTrace;

	/**
	 * whether all traces share the same start value.
	 */
	private boolean _constantStartValue;

	/**
	 * number of traces for the seismie
	 */
	private int _numberOfTraces;

	/**
	 * sample units
	 */
	private int _sampleUnits;

	/**
	 * sampling rate
	 */
	private double _sampleRate;

	/**
	 * the first sampling point
	 */
	private double _sampleStart;

	/**
	 * distance between traces
	 */
	private double _deltaTrace;

	/**
	 * the delay time
	 */
	private double _startValue;

	/**
	 * Default constructor for objects of class SeismicMetaData.
	 */
	public SeismicMetaData() {
		super();
		_dataValues = new HashMap();
		// The minimum starts at the largest float and the maximum at Float.MIN_VALUE, the smallest
		// positive float. An average, RMS or trace count of -1 means not yet set.
		_amplitudeMin = Float.MAX_VALUE;
		_amplitudeMax = Float.MIN_VALUE;
		_average = -1;
		_rms = -1;
		_constantSamplesPerTrace = true;
		_constantStartValue = true;
		_samplesPerTrace = 0;
		_numberOfTraces = -1;
		_sampleUnits = Header.SU_TIME;
		// Matches the 4 used by parseSampleRate when the field is missing.
		_sampleRate = (float) 4.0; // in msec
		_sampleStart = 0; // in msec
		_startValue = 0;// ms
	}

	/**
	 * Returns all header values, keyed by field identifier.
	 * 
	 * @return
	 */
	public HashMap getHeaderValues() {
		// Returns the live map, keyed by Integer field identifier; readMetaData fills it directly.
		return _dataValues;
	}

	/**
	 * Returns the minimum amplitude of this seismic.
	 * 
	 * @return float
	 */
	public float getMinimumAmplitude() {
		return _amplitudeMin;
	}

	/**
	 * Returns the maximum amplitude of this seismic.
	 * 
	 * @return float
	 */
	public float getMaximumAmplitude() {
		return _amplitudeMax;
	}

	/**
	 * Returns the average amplitude of this seismic.
	 * 
	 * @return double
	 */
	public double getAverage() {
		return _average;
	}

	/**
	 * Returns the root of the mean of the squares of this seismic.
	 * 
	 * @return double
	 */
	public double getRMS() {
		return _rms;
	}

	/**
	 * Sets the minimum, maximum, average amplitude and root mean square for the
	 * seismic taken from when the seismic is read in.
	 * 
	 * @param minimum
	 * @param maximum
	 * @param average
	 * @param rms
	 */

	public void setDataStatistics(float minimum, float maximum, double average,
			double rms) {
		_amplitudeMin = minimum;
		_amplitudeMax = maximum;
		_average = average;
		_rms = rms;
	}

	/**
	 * Sets whether the seismic has a constant number of samples per trace or not.
	 * 
	 * @param constantSamplesPerTrace
	 */

	public void setConstantSamplesPerTrace(boolean constantSamplesPerTrace) {
		_constantSamplesPerTrace = constantSamplesPerTrace;
	}

	/**
	 * If true then the seismic has the same number of samples per trace.
	 * 
	 * @return boolean
	 */

	public boolean isConstantSamplesPerTrace() {
		return _constantSamplesPerTrace;
	}

	/**
	 * Sets the samples per trace for the seismic, must be the same for all
	 * traces.
	 * 
	 * @param samplesPerTrace
	 */

	public void setSamplesPerTrace(int samplesPerTrace) {
		_samplesPerTrace = samplesPerTrace;
	}

	/**
	 * Returns the samples per trace for this seismic.
	 * 
	 * @return int
	 */

	public int getSamplesPerTrace() {
		return _samplesPerTrace;
	}

	/**
	 * If true the start value for each trace is a constant.
	 * 
	 * @return boolean
	 */

	public boolean isStartValueConstant() {
		return _constantStartValue;
	}

	/**
	 * Sets the number of traces for the seismic.
	 * 
	 * @param numberOfTraces
	 */

	public void setNumberOfTraces(int numberOfTraces) {
		_numberOfTraces = numberOfTraces;
	}

	/**
	 * Returns the number of traces for this seismic.
	 * 
	 * @return int
	 */

	public int getNumberOfTraces() {
		return _numberOfTraces;
	}

	/**
	 * Sets the sample units for the seismic.
	 * 
	 * @param sampleUnits
	 */

	public void setSampleUnits(int sampleUnits) {
		_sampleUnits = sampleUnits;
	}

	/**
	 * Returns the sample units of values stored in the seismic.
	 * 
	 * @return int
	 */

	public int getSampleUnits() {
		return _sampleUnits;
	}

	/**
	 * Sets the sample rate for the seismic.
	 * 
	 * @param sampleRate
	 */

	public void setSampleRate(double sampleRate) {
		_sampleRate = sampleRate;
	}

	/**
	 * Returns the sample rate of the seismic.
	 * 
	 * @return double
	 */

	public double getSampleRate() {
		return _sampleRate;
	}

	/**
	 * Sets the start value.
	 * 
	 * @param sampleStart
	 */

	public void setSampleStart(double sampleStart) {
		_sampleStart = sampleStart;
	}

	/**
	 * Returns the start value of the seismic.
	 * 
	 * @return double
	 */

	public double getSampleStart() {
		return _sampleStart;
	}

	/**
	 * Sets the first sample position of the seismic.
	 * 
	 * @param startValue
	 */

	public void setStartValue(double startValue) {
		_startValue = startValue;
	}

	/**
	 * Returns the first sample position (distance to origin) of the seismic.
	 * 
	 * @return double
	 */

	public double getStartValue() {
		return _startValue;
	}

	/**
	 * Returns the distance between traces.
	 * 
	 * @return double
	 */
	public double getDeltaTrace() {
		return _deltaTrace;
	}

	/**
	 * Sets the distance between traces.
	 * 
	 * @param deltaTrace
	 */
	public void setDeltaTrace(double deltaTrace) {
		_deltaTrace = deltaTrace;
	}

	/**
	 * Returns the sample interval header field.
	 * 
	 * @return float
	 */
	public float getSampleInterval() {
		// Field 16 is the same field that parseSampleRate divides by 1000; here it is returned
		// raw.
		return this.getFieldAsFloat(SegyFormat.SAMPLE_INTERVAL);
	}

	/**
	 * Return value for a single known key in the possible header fields.
	 * 
	 * @param fieldIdentifier
	 * @return double
	 */
	protected double getFieldAsDouble(int fieldIdentifier) {
		// A missing field gives 0, the same as a stored zero. Stored values may be Byte, Short,
		// Integer, Long, Float or Double, and narrowing wraps or truncates: a Long of 70000 read
		// as a short gives 4464.
		Object number = _dataValues.get(new Integer(fieldIdentifier));
		if (number == null) {
			return 0;
		} else {
			return ((Number) number).doubleValue();
		}
	}

	/**
	 * float value for a single known header field key.
	 * 
	 * @param fieldIdentifier
	 * @return
	 */
	public float getFieldAsFloat(int fieldIdentifier) {
		Object number = _dataValues.get(new Integer(fieldIdentifier));
		if (number == null) {
			return 0;
		} else {
			return ((Number) number).floatValue();
		}
	}

	/**
	 * Return value for a single known key in the possible header fields.
	 * 
	 * @param fieldIdentifier
	 * @return int
	 */
	public int getFieldAsInt(int fieldIdentifier) {
		Object number = _dataValues.get(new Integer(fieldIdentifier));
		if (number == null) {
			return 0;
		} else {
			return ((Number) number).intValue();
		}
	}

	/**
	 * @param fieldIdentifier
	 * @return short
	 */
	protected short getFieldAsShort(int fieldIdentifier) {
		// Protected, but SegyReader reads it from the same package.
		Object number = _dataValues.get(new Integer(fieldIdentifier));
		if (number == null) {
			return 0;
		} else {
			return ((Number) number).shortValue();
		}
	}

}
