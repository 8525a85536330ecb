/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

/**
 * Automatic gain control: each sample is divided by the mean absolute amplitude in a window
 * centred on it. Units 1: window length in milliseconds (sample rate in seconds); 0: in samples.
 */
public class cgTraceAGC {
    private boolean applied = false;
    private double windowLength = 250;
    private int units = 1;
    private cgPipeline pipeline;

    public cgTraceAGC() {
    }

    void setPipeline(cgPipeline p) {
        pipeline = p;
    }

    public void applyAGC(boolean b) {
        applied = b;
    }

    public boolean isApplied() {
        return applied;
    }

    public double getWindowLength() {
        return windowLength;
    }

    public void setWindowLength(double l) {
        windowLength = l;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int u) {
        units = u;
    }

    /**
     * Reads trace id through the pipeline this AGC belongs to (when it has one) and applies the
     * AGC to d in place.
     */
    public boolean process(int id, cgRangeInt r, cgTraceData d) {
        boolean ok = true;
        cgSeismicReader reader = (pipeline == null) ? null : pipeline.getSeismicReader();
        if (reader != null) {
            ok = reader.process(id, r, d);
        }
        double dt = (reader == null) ? 0.004 : reader.getMetaData().getSampleRate();
        if (applied) {
            d.setSamples(apply(d.getSamples(), dt));
        }
        return ok;
    }

    /** The AGC of samples s with sample rate dt. */
    public float[] apply(float[] s, double dt) {
        int half;
        if (units == 0 || dt <= 0) {
            half = (int)(windowLength / 2);
        }
        else {
            half = (int)Math.round(windowLength / 1000.0 / dt / 2);
        }
        half = Math.max(1, half);
        int n = s.length;
        double[] cum = new double[n + 1];
        for (int i = 0; i < n; i++) {
            cum[i + 1] = cum[i] + Math.abs(s[i]);
        }
        float[] out = new float[n];
        for (int i = 0; i < n; i++) {
            int a = Math.max(0, i - half);
            int b = Math.min(n, i + half + 1);
            double mean = (cum[b] - cum[a]) / (b - a);
            out[i] = (mean > 0) ? (float)(s[i] / mean) : 0f;
        }
        return out;
    }
}
