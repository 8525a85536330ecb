/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;

/**
 * Pipeline whose traces sit at given model positions (variable trace spacing). Reader trace k is
 * shown at position k of the rasterizer data.
 */
public class cgVSSeismicPipeline extends cgPipeline {
    private cgVSTraceRasterizerData rasterizerData;

    public cgVSSeismicPipeline(cgSeismicReader r) {
        super(r);
    }

    public void setRasterizerData(cgVSTraceRasterizerData d) {
        rasterizerData = d;
        fireChanged();
    }

    public cgVSTraceRasterizerData getRasterizerData() {
        return rasterizerData;
    }

    public int getDisplayedTraceCount() {
        if (rasterizerData == null || getSeismicReader() == null) {
            return super.getDisplayedTraceCount();
        }
        return Math.min(rasterizerData.getTracePositions().length,
           getSeismicReader().getMetaData().getNumberOfTraces());
    }

    public double getTracePosition(int k) {
        return (rasterizerData == null) ? super.getTracePosition(k) :
           rasterizerData.getTracePositions()[k];
    }

    public int getTraceIndex(int k) {
        return (rasterizerData == null) ? super.getTraceIndex(k) : k;
    }

    public double getTraceSpacing() {
        if (rasterizerData == null) {
            return super.getTraceSpacing();
        }
        if (rasterizerData.getClippingSize() > 0) {
            return rasterizerData.getClippingSize();
        }
        double[] p = rasterizerData.getTracePositions();
        return (p.length < 2) ? 1.0 : Math.abs(p[p.length - 1] - p[0]) / (p.length - 1);
    }

    public cgRect getVirtualModelLimits() {
        if (rasterizerData == null) {
            return super.getVirtualModelLimits();
        }
        cgRect m = rasterizerData.getModelSpace();
        return new cgRect(m.x, m.y, m.x + m.width, m.y + m.height);
    }
}
