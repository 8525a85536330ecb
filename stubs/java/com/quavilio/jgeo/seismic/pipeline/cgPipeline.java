/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jgeo.seismic.data.cgSeismicMetaData;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.math.filters.cgTaperFilterProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Seismic processing chain: reader, data selector, filter processes, AGC, normalization,
 * interpolator and rasterizer. Displayed trace k (0-based) is virtual trace k + 1 and lies at
 * model x = k + 1; model y is the sample value.
 */
public class cgPipeline {
    private String name = "Pipeline";
    private cgSeismicReader reader;
    private cgDataSelector dataSelector;
    private cgTraceAGC traceAGC;
    private cgTraceNormalization traceNormalization;
    private cgTraceInterpolator traceInterpolator;
    private cgTraceRasterizer traceRasterizer;
    protected List<cgTaperFilterProcess> processes = new ArrayList<cgTaperFilterProcess>();
    private Set<Integer> highlighted = new HashSet<Integer>();
    private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    // traces after filter and AGC, valid for one settings signature
    private Map<Integer, float[]> cache = new HashMap<Integer, float[]>();
    private String cacheSignature = "";
    private float[] sectionStats = null;

    public cgPipeline(cgSeismicReader r) {
        reader = r;
        setDataSelector(new cgSeismicDataSelector());
        setTraceAGC(new cgTraceAGC());
        traceNormalization = new cgTraceNormalization();
        traceInterpolator = new cgTraceInterpolator();
        traceRasterizer = new cgTraceRasterizer();
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public cgSeismicReader getSeismicReader() {
        return reader;
    }

    public void setSeismicReader(cgSeismicReader r) {
        reader = r;
        invalidate(r);
    }

    public cgDataSelector getDataSelector() {
        return dataSelector;
    }

    public void setDataSelector(cgDataSelector s) {
        dataSelector = (s == null) ? new cgSeismicDataSelector() : s;
        dataSelector.setPipeline(this);
    }

    public cgTraceAGC getTraceAGC() {
        return traceAGC;
    }

    /** null switches AGC off. */
    public void setTraceAGC(cgTraceAGC a) {
        traceAGC = (a == null) ? new cgTraceAGC() : a;
        traceAGC.setPipeline(this);
        invalidate(traceAGC);
    }

    public cgTraceNormalization getTraceNormalization() {
        return traceNormalization;
    }

    public void setTraceNormalization(cgTraceNormalization n) {
        traceNormalization = (n == null) ? new cgTraceNormalization() : n;
        invalidate(traceNormalization);
    }

    public cgTraceInterpolator getTraceInterpolator() {
        return traceInterpolator;
    }

    public void setTraceInterpolator(cgTraceInterpolator i) {
        traceInterpolator = (i == null) ? new cgTraceInterpolator() : i;
    }

    public cgTraceRasterizer getTraceRasterizer() {
        return traceRasterizer;
    }

    public void setTraceRasterizer(cgTraceRasterizer r) {
        traceRasterizer = (r == null) ? new cgTraceRasterizer() : r;
        invalidate(traceRasterizer);
    }

    public void addProcess(cgTaperFilterProcess p) {
        processes.add(p);
        if (reader != null) {
            p.getTaperFilter().setSampleRate(reader.getMetaData().getSampleRate());
        }
        invalidate(p);
    }

    public List<cgTaperFilterProcess> getProcesses() {
        return processes;
    }

    public void highlightTrace(int i, boolean b) {
        if (b) {
            highlighted.add(i);
        }
        else {
            highlighted.remove(i);
        }
        fireChanged();
    }

    public void removeAllHighlighting() {
        highlighted.clear();
        fireChanged();
    }

    /** Whether reader trace i (0-based) is highlighted. */
    public boolean isHighlighted(int i) {
        return highlighted.contains(i);
    }

    /** Drops cached traces after o (a reader, AGC, normalization ...) changed. */
    public void invalidate(Object o) {
        synchronized (cache) {
            cache.clear();
            sectionStats = null;
            cacheSignature = "";
        }
        fireChanged();
    }

    public void addChangeListener(ChangeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    protected void fireChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
            l.stateChanged(e);
        }
    }

    // ---- display side ----

    /** Number of displayed traces. */
    public int getDisplayedTraceCount() {
        return (reader == null) ? 0 : dataSelector.getVirtualTraceCount();
    }

    /** Model x of displayed trace k (0-based). */
    public double getTracePosition(int k) {
        return k + 1;
    }

    /** Reader trace index of displayed trace k, -1 if none. */
    public int getTraceIndex(int k) {
        return dataSelector.virtualToTraceIndex(k + 1);
    }

    /** Model distance between neighbouring traces, the unit of wiggle excursion. */
    public double getTraceSpacing() {
        return 1.0;
    }

    /** Model extent: displayed traces across, the selected sample window down. */
    public cgRect getVirtualModelLimits() {
        int n = getDisplayedTraceCount();
        return new cgRect(0.5, dataSelector.getStartSampleValue(), n + 0.5,
           dataSelector.getEndSampleValue());
    }

    private String signature() {
        StringBuilder b = new StringBuilder();
        b.append(System.identityHashCode(reader)).append(traceAGC.isApplied()).append(' ')
           .append(traceAGC.getWindowLength()).append(' ').append(traceAGC.getUnits());
        for (cgTaperFilterProcess p : processes) {
            b.append('|').append(p.isApplied()).append(p.getTaperFilter().signature());
        }
        return b.toString();
    }

    /** Samples of reader trace i after the filter processes and AGC, or null. */
    public float[] getProcessedTrace(int i) {
        if (reader == null || i < 0) {
            return null;
        }
        String sig = signature();
        synchronized (cache) {
            if (!sig.equals(cacheSignature)) {
                cache.clear();
                sectionStats = null;
                cacheSignature = sig;
            }
            float[] s = cache.get(i);
            if (s != null) {
                return s;
            }
        }
        cgTraceData d = new cgTraceData();
        if (!reader.process(i, null, d)) {
            return null;
        }
        float[] s = d.getSamples().clone();
        double dt = reader.getMetaData().getSampleRate();
        for (cgTaperFilterProcess p : processes) {
            if (p.isApplied()) {
                s = p.getTaperFilter().apply(s, s.length, dt);
            }
        }
        if (traceAGC.isApplied()) {
            s = traceAGC.apply(s, dt);
        }
        synchronized (cache) {
            cache.put(i, s);
        }
        return s;
    }

    /** Largest absolute amplitude, minimum and maximum over the displayed traces. */
    private float[] getSectionStats() {
        synchronized (cache) {
            if (sectionStats != null && signature().equals(cacheSignature)) {
                return sectionStats;
            }
        }
        float max = 0, lo = 0, hi = 0;
        boolean first = true;
        int n = getDisplayedTraceCount();
        for (int k = 0; k < n; k++) {
            float[] s = getProcessedTrace(getTraceIndex(k));
            if (s == null) {
                continue;
            }
            for (float v : s) {
                max = Math.max(max, Math.abs(v));
                if (first || v < lo) {
                    lo = v;
                }
                if (first || v > hi) {
                    hi = v;
                }
                first = false;
            }
        }
        float[] st = new float[] {max, lo, hi};
        synchronized (cache) {
            sectionStats = st;
        }
        return st;
    }

    /**
     * Normalized samples of displayed trace k (1.0 = one trace spacing), or null when the trace
     * does not exist.
     */
    public float[] getDisplayTrace(int k) {
        float[] s = getProcessedTrace(getTraceIndex(k));
        if (s == null) {
            return null;
        }
        s = s.clone();
        float[] st = (traceNormalization.getNormalizationMode() == cgTraceNormalization.TRACE) ?
           new float[3] : getSectionStats();
        traceNormalization.apply(s, st[0], st[1], st[2]);
        return s;
    }

    /** Value of the first sample. */
    public double getSampleStart() {
        return (reader == null) ? 0 : reader.getMetaData().getStartValue();
    }

    /** Sample interval in model units. */
    public double getSampleInterval() {
        if (reader == null) {
            return 1;
        }
        cgSeismicMetaData m = reader.getMetaData();
        return (m.getSampleRate() == 0) ? 1 : m.getSampleRate();
    }
}
