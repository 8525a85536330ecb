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
    private cgSeismicReader amplitudeSource;

    public cgSeismicMetaData(int numberOfTraces, int samplesPerTrace, double sampleRate,
       double startValue) {
        this.numberOfTraces = numberOfTraces;
        this.samplesPerTrace = samplesPerTrace;
        this.sampleRate = sampleRate;
        this.startValue = startValue;
    }

    /** As above, with the amplitude range read from the traces of r when first asked for. */
    public cgSeismicMetaData(int numberOfTraces, int samplesPerTrace, double sampleRate,
       double startValue, cgSeismicReader r) {
        this(numberOfTraces, samplesPerTrace, sampleRate, startValue);
        amplitudeSource = r;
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
        scanAmplitudes();
        return minimumAmplitude;
    }

    public float getMaximumAmplitude() {
        scanAmplitudes();
        return maximumAmplitude;
    }

    public void setAmplitudeRange(float min, float max) {
        minimumAmplitude = min;
        maximumAmplitude = max;
    }

    /** Reads the amplitude range over all traces of the reader given to the constructor, once. */
    private void scanAmplitudes() {
        cgSeismicReader r = amplitudeSource;
        if (r == null) {
            return;
        }
        amplitudeSource = null;
        float min = 0, max = 0;
        boolean first = true;
        cgTraceData d = new cgTraceData();
        for (int i = 0; i < numberOfTraces && r.process(i, null, d); i++) {
            for (float v : d.getSamples()) {
                if (first || v < min) {
                    min = v;
                }
                if (first || v > max) {
                    max = v;
                }
                first = false;
            }
        }
        setAmplitudeRange(min, max);
    }
}
