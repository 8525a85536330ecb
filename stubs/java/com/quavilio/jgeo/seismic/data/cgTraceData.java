/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

/**
 * Sample buffer of one trace. getSamples gives the live array.
 */
public class cgTraceData {
    private float[] samples = new float[0];

    public cgTraceData() {
    }

    public float[] getSamples() {
        return samples;
    }

    public void setSamples(float[] s) {
        samples = (s == null) ? new float[0] : s;
    }
}
