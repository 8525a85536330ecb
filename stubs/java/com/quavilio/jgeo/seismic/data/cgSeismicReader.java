/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

/**
 * Source of seismic traces for a pipeline.
 */
public interface cgSeismicReader {
    cgSeismicMetaData getMetaData();

    /**
     * Fills d with the samples of trace id (0-based); r is an inclusive sample range, null for the
     * whole trace. Returns false when the trace does not exist.
     */
    boolean process(int id, cgRangeInt r, cgTraceData d);

    /** Model extent: trace count across, first to last sample value down (two corners). */
    cgRect getModelLimits();
}
