/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.memory;

import com.quavilio.jgeo.seismic.data.cgTraceData;

/**
 * Seismic traces held in memory, with their header columns.
 */
public class cgMemoryDataSource {
    private cgTraceData[] traces;
    private cgMemoryTraceHeaderField[] headerFields;
    private int samplesPerTrace;
    private float sampleRate = 1.0f;
    private float startValue = 0.0f;

    public cgMemoryDataSource(int numberOfTraces, int samplesPerTrace, int numberOfHeaderFields) {
        this.samplesPerTrace = samplesPerTrace;
        traces = new cgTraceData[numberOfTraces];
        for (int i = 0; i < numberOfTraces; i++) {
            traces[i] = new cgTraceData();
            traces[i].setSamples(new float[samplesPerTrace]);
        }
        headerFields = new cgMemoryTraceHeaderField[numberOfHeaderFields];
        for (int i = 0; i < numberOfHeaderFields; i++) {
            headerFields[i] = new cgMemoryTraceHeaderField();
        }
    }

    public int getNumberOfTraces() {
        return traces.length;
    }

    public int getSamplesPerTrace() {
        return samplesPerTrace;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(double r) {
        sampleRate = (float)r;
    }

    public float getStartValue() {
        return startValue;
    }

    public void setStartValue(float v) {
        startValue = v;
    }

    public cgTraceData getTraceData(int i) {
        return traces[i];
    }

    public cgMemoryTraceHeaderField getTraceHeaderField(int i) {
        return headerFields[i];
    }

    public int getTraceHeaderFieldNum() {
        return headerFields.length;
    }
}
