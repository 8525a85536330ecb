/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.memory;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jgeo.seismic.data.cgSeismicMetaData;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

/**
 * cgSeismicReader over a cgMemoryDataSource.
 */
public class cgMemoryReader implements cgSeismicReader {
    private cgMemoryDataSource source;

    public cgMemoryReader(cgMemoryDataSource s) {
        source = s;
    }

    public cgMemoryDataSource getDataSource() {
        return source;
    }

    public cgSeismicMetaData getMetaData() {
        return new cgSeismicMetaData(source.getNumberOfTraces(), source.getSamplesPerTrace(),
           source.getSampleRate(), source.getStartValue(), this);
    }

    /** Copies trace id (0-based), or its inclusive sample range r, into d. */
    public boolean process(int id, cgRangeInt r, cgTraceData d) {
        if (id < 0 || id >= source.getNumberOfTraces()) {
            return false;
        }
        float[] src = source.getTraceData(id).getSamples();
        int first = 0;
        int last = src.length - 1;
        if (r != null) {
            first = Math.max(0, r.getStart());
            last = Math.min(last, r.getEnd());
        }
        int n = Math.max(0, last - first + 1);
        float[] dst = new float[n];
        System.arraycopy(src, first, dst, 0, n);
        d.setSamples(dst);
        return true;
    }

    public cgRect getModelLimits() {
        double start = source.getStartValue();
        return new cgRect(0, start, source.getNumberOfTraces(),
           start + source.getSamplesPerTrace() * source.getSampleRate());
    }

    /** Only null is passed by the callers, on dispose. */
    public void setPipeline(Object p) {
    }

    /** Only null is passed by the callers, on dispose. */
    public void setTraceDataManager(Object m) {
    }
}
