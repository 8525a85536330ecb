/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

/**
 * Chooses the traces and the sample window a pipeline shows. The primary key is the 1-based trace
 * number; the displayed (virtual) traces are numbered from 1, virtual trace v showing key
 * start + (v - 1) * step. Unset limits follow the pipeline's reader.
 */
public class cgDataSelector {
    private cgPipeline pipeline;
    private double primaryKeyStart = 1;
    private double primaryKeyEnd = Double.NaN;
    private double primaryKeyStep = 1;
    private double startSampleValue = Double.NaN;
    private double endSampleValue = Double.NaN;

    void setPipeline(cgPipeline p) {
        pipeline = p;
    }

    public void setPrimaryKeyStart(double v) {
        primaryKeyStart = v;
    }

    public void setPrimaryKeyEnd(double v) {
        primaryKeyEnd = v;
    }

    public void setPrimaryKeyStep(double v) {
        primaryKeyStep = (v == 0) ? 1 : v;
    }

    public double getPrimaryKeyStart() {
        return primaryKeyStart;
    }

    public double getPrimaryKeyEnd() {
        if (Double.isNaN(primaryKeyEnd)) {
            return (pipeline == null || pipeline.getSeismicReader() == null) ? primaryKeyStart :
               pipeline.getSeismicReader().getMetaData().getNumberOfTraces();
        }
        return primaryKeyEnd;
    }

    public double getPrimaryKeyStep() {
        return primaryKeyStep;
    }

    public void setStartSampleValue(double v) {
        startSampleValue = v;
    }

    public void setEndSampleValue(double v) {
        endSampleValue = v;
    }

    public double getStartSampleValue() {
        if (Double.isNaN(startSampleValue)) {
            return (pipeline == null || pipeline.getSeismicReader() == null) ? 0 :
               pipeline.getSeismicReader().getMetaData().getStartValue();
        }
        return startSampleValue;
    }

    public double getEndSampleValue() {
        if (Double.isNaN(endSampleValue)) {
            return (pipeline == null || pipeline.getSeismicReader() == null) ? 0 :
               pipeline.getSeismicReader().getMetaData().getEndValue();
        }
        return endSampleValue;
    }

    /** Number of displayed traces. */
    public int getVirtualTraceCount() {
        int n = (int)Math.floor((getPrimaryKeyEnd() - primaryKeyStart) / primaryKeyStep + 1e-9) + 1;
        return Math.max(0, n);
    }

    /** Primary key shown by virtual trace v (1-based). */
    public double virtualToReal(int v) {
        return primaryKeyStart + (v - 1) * primaryKeyStep;
    }

    /** Reader trace index (0-based) of virtual trace v, or -1 when it lies outside the data. */
    public int virtualToTraceIndex(int v) {
        int i = (int)Math.round(virtualToReal(v)) - 1;
        if (pipeline == null || pipeline.getSeismicReader() == null || i < 0 ||
            i >= pipeline.getSeismicReader().getMetaData().getNumberOfTraces()) {
            return -1;
        }
        return i;
    }

    /** Drops what the pipeline derived from the selection. */
    public void invalidate() {
        if (pipeline != null) {
            pipeline.invalidate(this);
        }
    }
}
