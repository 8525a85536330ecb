/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import com.quavilio.jcarnac2d.util.cgRect;

/**
 * Positions of the traces of a variable-spacing display, its model extent and the largest wiggle
 * excursion in model units.
 */
public class cgVSTraceRasterizerData {
    private double[] tracePositions;
    private cgRect modelSpace;
    private double clippingSize;

    public cgVSTraceRasterizerData(double[] tracePositions, cgRect modelSpace, double clippingSize) {
        this.tracePositions = tracePositions;
        this.modelSpace = modelSpace;
        this.clippingSize = clippingSize;
    }

    public double[] getTracePositions() {
        return tracePositions;
    }

    public cgRect getModelSpace() {
        return modelSpace;
    }

    public double getClippingSize() {
        return clippingSize;
    }
}
