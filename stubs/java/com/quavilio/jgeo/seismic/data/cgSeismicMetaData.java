/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

/**
 * Sizes of a seismic data set: trace count, samples per trace, sample rate (seconds for SEGY
 * files), trace spacing, time of the first sample and the amplitude range.
 */
public class cgSeismicMetaData {
    private int numberOfTraces;
    private int samplesPerTrace;
    private double sampleRate;
    private double deltaTrace = 1.0;
    private double startValue;
    private float minimumAmplitude;
    private float maximumAmplitude;

    public cgSeismicMetaData(int numberOfTraces, int samplesPerTrace, double sampleRate,
       double startValue) {
        this.numberOfTraces = numberOfTraces;
        this.samplesPerTrace = samplesPerTrace;
        this.sampleRate = sampleRate;
        this.startValue = startValue;
    }

    public int getNumberOfTraces() {
        return numberOfTraces;
    }

    public int getSamplesPerTrace() {
        return samplesPerTrace;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public double getDeltaTrace() {
        return deltaTrace;
    }

    public double getStartValue() {
        return startValue;
    }

    /** Value of the last sample of a trace. */
    public double getEndValue() {
        return startValue + (samplesPerTrace - 1) * sampleRate;
    }

    public float getMinimumAmplitude() {
        return minimumAmplitude;
    }

    public float getMaximumAmplitude() {
        return maximumAmplitude;
    }

    public void setAmplitudeRange(float min, float max) {
        minimumAmplitude = min;
        maximumAmplitude = max;
    }
}
