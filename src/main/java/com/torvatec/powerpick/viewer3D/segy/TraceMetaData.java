package com.torvatec.powerpick.viewer3D.segy;

import java.util.HashMap;

/**
 * All information contained within the trace header of a seismic file.
 * More than 100 fields can be stored.  This class stores only the values
 * in the user fields.
 */
public class TraceMetaData {
    // Cached trace parameters		
    private int _traceId;
    private double _startValue;
    private double _traceLocation;
    private int _numberOfSamples;
    private int _traceStatus;
    
    // Cached trace statistics, initialized to values for an empty trace
    private double _rms = -1.0;
    private double _average = -1.0;
    /**
     * Max starts at the smallest positive float and min at the largest float, so until
     * setTraceStatistics runs, min is greater than max.
     */
    private float _amplitudeMax = Float.MIN_VALUE;
    private float _amplitudeMin = Float.MAX_VALUE;
    
    /** Collection of field values by field ID */
    private HashMap _dataValues = new HashMap();
    
    /** Constructs the metadata for the given trace; the location defaults to the trace ID */
    public TraceMetaData(int traceId) {
    	_traceId = traceId;
    	// Until setTraceParameters is called, the location equals the trace ID, so trace 7 sits at
    	// location 7.0.
    	_traceLocation = traceId;
    }
    
    public Object getKey() {
    	// The ID is boxed so it can key a map; two instances with the same ID give equal keys.
    	return new Integer(_traceId);
    }
    
    public int getSize() {
    	// Always 60, however many entries _dataValues holds.
    	int size = 48 + 12;
    	return size;
    }
    
    public HashMap getDataValues() {
    	// Returns the live map, so changes by the caller change this trace's fields.
    	return _dataValues;
    }
	
    /**
     * Returns the trace sequence number.
     * @return	Trace sequence number
     */
    public int getTraceId() {
    	return _traceId;
    }
    
    /**
     * Returns trace location in whatever units used within the trace header.
     * @return	The location of the trace
     */
    public double getTraceLocation() {
        return _traceLocation;
    }
    
    /**
     * Returns trace start value in whatever units used within the trace header.
     * @return	Initial time of the trace
     */
    public double getStartValue() {
        return _startValue;
    }
    
    /**
     * Returns the number of samples in the trace.
     * @return Number of samples in the trace
     */
    public int getNumberOfSamples() {
        return _numberOfSamples;
    }
    
    /**
     * Returns the trace status qualifier.
     * @return	Trace status
     */
    public int getTraceStatus() {
        return _traceStatus;
    }
    
     /**
     * Define trace parameters
     * @param traceLocation	New trace location
     * @param startValue New start value (typically starting depth or time)
     * @param numberOfSamples	Number of samples in the trace
     * @param traceStatus New status
     */
    public void setTraceParameters(double traceLocation, double startValue, int numberOfSamples, int traceStatus) {
    	_startValue = startValue;
    	_traceLocation = traceLocation;
    	_numberOfSamples = numberOfSamples;
        _traceStatus = traceStatus;
    }
        
    
    /**
     * Returns the minimum amplitude from the trace.
     * @return Minimum amplitude
     */
    public float getMinimumAmplitude() {
        return _amplitudeMin;
    }
    
    /**
     * Returns the maximum amplitude from the trace.
     * @return Maximum amplitude
     */
    public float getMaximumAmplitude() {
        return _amplitudeMax;
    }
    
    /**
     * Returns the average amplitude for the trace.
     * @return Average amplitude
     */
    public double getAverage() {
        return _average;
    }
    
    /**
     * Returns the RMS amplitude from the trace.
     * @return RMS amplitude
     */
    public double getRMS() {
        return _rms;
    }
    
    /**
     * Sets the trace amplitude statistics.
     * @param min Minimum amplitude
     * @param max Maximum amplitude
     * @param avg Average amplitude
     * @param rms RMS amplitude
     */
    public void setTraceStatistics(float min, float max, double avg, double rms) {
        _amplitudeMin = min;
        _amplitudeMax = max;
        _average = avg;
        _rms = rms;
    }
    
    /**
     * Returns the field as a double.
     * @param fieldIdentifier	Identifier of the field
     * @return The field as a double, or 0 if the field is not set.
     */
    public double getFieldAsDouble(int fieldIdentifier) {
        // Keys must be Integer and values Number, or the cast throws ClassCastException. A missing
        // field and a stored zero both read back as 0.
        Object value = _dataValues.get(new Integer(fieldIdentifier));
        if (value == null) return 0;
        return ((Number)(value)).doubleValue();
    }

    /**
     * Returns the field as a float.
     * @param fieldIdentifier	Identifier of the field
     * @return The field as a float, or 0 if the field is not set.
     */
    public float getFieldAsFloat(int fieldIdentifier) {
        Object value = _dataValues.get(new Integer(fieldIdentifier));
        if (value == null) return 0;
        return ((Number)(value)).floatValue();
    }

    /**
     * Returns the field as a int.
     * @param fieldIdentifier	Identifier of the field
     * @return The field as a int, or 0 if the field is not set.
     */
    public int getFieldAsInt(int fieldIdentifier) {
        Object value = _dataValues.get(new Integer(fieldIdentifier));
        if (value == null) return 0;
        // Fractional values are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return ((Number)(value)).intValue();
    }

    /**
     * Returns the field as a short.
     * @param fieldIdentifier	Identifier of the field
     * @return The field as a short, or 0 if the field is not set.
     */
    public short getFieldAsShort(int fieldIdentifier) {
        Object value = _dataValues.get(new Integer(fieldIdentifier));
        if (value == null) return 0;
        // Narrowing wraps instead of clamping: a stored 40000 reads back as -25536.
        return ((Number)(value)).shortValue();
    }
}
