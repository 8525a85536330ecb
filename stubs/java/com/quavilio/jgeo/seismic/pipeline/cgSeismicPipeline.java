/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;

/**
 * The standard seismic pipeline.
 */
public class cgSeismicPipeline extends cgPipeline {
    public cgSeismicPipeline(cgSeismicReader r) {
        super(r);
    }

    /** Samples of the trace with 1-based number key, as the reader gives them. */
    public float[] getTraceSamples(int key) {
        cgTraceData d = new cgTraceData();
        if (getSeismicReader() == null || !getSeismicReader().process(key - 1, null, d)) {
            int n = (getSeismicReader() == null) ? 0 :
               getSeismicReader().getMetaData().getSamplesPerTrace();
            return new float[n];
        }
        return d.getSamples();
    }
}
