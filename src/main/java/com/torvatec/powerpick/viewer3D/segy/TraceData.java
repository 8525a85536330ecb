package com.torvatec.powerpick.viewer3D.segy;

import java.util.Arrays;

/**
 * A container class for trace sample data, type casted as a float array.
 */

public class TraceData {

	/**
	 * This is the trace data itself.
	 */
	private float[] _samples;

	/**
	 * The length of the trace data.
	 */
	private int _numberOfSamples;

	/**
	 * This can be used to store other things with which this data is associated.
	 */
	private Object _key;

	/**
	 * readTrace fills this from the first int of the trace header.
	 */
	private long seqId = 0;

	/**
	 * Default constructor for objects of class TraceData.
	 */
	public TraceData() {
		super();
		_samples = null;
		// -1 means the count is not set yet.
		_numberOfSamples = -1; // default is undefined, we give it a -1 value
		_key = null;
	}

	/**
	 * Constructor for an object of class TraceData with samples and key already
	 * set. Notes: the samples array is not cloned--caller is resposnible for
	 * making sure this is ok.
	 * 
	 * @param samples
	 * @param key
	 */
	public TraceData(float[] samples, Object key) {
		super();
		setSamples(samples);
		_numberOfSamples = (samples != null) ? samples.length : 0;
		setKey(key);
	}

	/**
	 * Returns the key value, which contains user defined data.
	 * 
	 * @return Object, the key value.
	 */
	public Object getKey() {
		return _key;
	}

	/**
	 * Sets the key object, which may contain user defined data.
	 * 
	 * @param key
	 *          , the key value.
	 */
	public void setKey(Object key) {
		_key = key;
	}

	/**
	 * Returns the total size of the object in bytes.
	 * 
	 * @return int size.
	 */
	public int getSize() {
		int size = 0;
		// Counts the whole array length, which can exceed the sample count.
		size += 3 * 4; // 3 ints
		size += 4 * _samples.length; // how may bytes in those floats

		return size;
	}

	/**
	 * Sets the array of samples, references not a clone.
	 * 
	 * @param samples,
	 *          array of sample values.
	 */
	public void setSamples(float[] samples) {
		_samples = samples;
	}

	/**
	 * get number of samples of the trace sample data
	 * 
	 * @return int
	 */
	public int getNumberOfSamples() {
		return _numberOfSamples;
	}

	/**
	 * set number of samples; the sample array is cleared, or reallocated when
	 * it is too small.
	 * 
	 * @param numberOfSamples
	 */
	public void setNumberOfSamples(int numberOfSamples) {

		_numberOfSamples = numberOfSamples;

		// An array that is large enough is kept, so it may be longer than the sample count; the
		// whole array is zeroed, including elements past the count.
		if (_samples == null || numberOfSamples > _samples.length) {
			_samples = new float[numberOfSamples];
		} else {
			Arrays.fill(_samples, 0.0f);
		}
	}

	/**
	 * Returns the trace sample values.
	 * 
	 * @return float[], the trace samples values
	 */
	public float[] getSamples() {

		return _samples;
	}

	/**
	 * equal to comparison operator.
	 * 
	 * @param traceData,
	 *          the TraceData to compare with
	 * @return boolean, true if the two TraceData's are equal, false otherwise
	 */
	public boolean equals(TraceData traceData) {

		// This overloads Object.equals rather than overriding it. Only the first numberOfSamples
		// values are compared; the key and the sequence id are ignored.
		float[] samples = null;

		if (_numberOfSamples != traceData.getNumberOfSamples()) {
			return false;
		} else {
			samples = traceData.getSamples();
		}

		for (int i = 0; i < getNumberOfSamples(); i++) {
			if (_samples[i] != samples[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @return the trace sequence id
	 */
	public long getSequenceId() {
		return seqId;
	}

	/**
	 * @param i the trace sequence id
	 */
	public void setSequenceId(long i) {
		seqId = i;
	}
}
