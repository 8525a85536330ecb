/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Model to device transformation of a seismic view given in display units: traces per inch across
 * and inches per second (per unit of sample value) down, at the screen resolution. The model
 * point (originX, originY) maps to device (0, 0). With trace-scale round-off the trace spacing is
 * a whole number of pixels. A scale of 0 given to the constructor draws at the seismic view's
 * default scales; set on an existing transformation, it keeps the scale it has.
 */
public class cgSeismicTransformation extends cgTransformation {
    /** The seismic view's default scales, also taken for a scale of 0. */
    static final double DEFAULT_TRACES_PER_INCH = 10;
    static final double DEFAULT_INCHES_PER_SECOND = 2;

    private double traceScale;
    private int traceUnits;
    private double deltaTrace;
    private double sampleScale;
    private int sampleUnits;
    private double sampleRate;
    private boolean traceScaleRoundOff = false;
    private boolean sampleScaleRoundOff = false;
    private double originX = 0;
    private double originY = 0;
    private double zoomX = 1;
    private double zoomY = 1;

    public cgSeismicTransformation(double tracesPerInch, int traceUnits, double deltaTrace,
       double inchesPerSecond, int sampleUnits, double sampleRate) {
        this.traceScale = tracesPerInch;
        this.traceUnits = traceUnits;
        this.deltaTrace = (deltaTrace == 0) ? 1 : deltaTrace;
        this.sampleScale = inchesPerSecond;
        this.sampleUnits = sampleUnits;
        this.sampleRate = sampleRate;
        update();
    }

    /** Pixels per inch of the screen. */
    public static int getResolution() {
        if (GraphicsEnvironment.isHeadless()) {
            return 96;
        }
        try {
            return Toolkit.getDefaultToolkit().getScreenResolution();
        }
        catch (RuntimeException e) {
            return 96;
        }
    }

    private void update() {
        double dpi = getResolution();
        double sx = dpi / (((traceScale == 0) ? DEFAULT_TRACES_PER_INCH : traceScale) * deltaTrace);
        double sy = dpi * ((sampleScale == 0) ? DEFAULT_INCHES_PER_SECOND : sampleScale);
        sx *= zoomX;
        sy *= zoomY;
        if (traceScaleRoundOff) {
            sx = Math.max(1, Math.round(sx / deltaTrace)) * deltaTrace;
        }
        if (sampleScaleRoundOff && sampleRate > 0) {
            sy = Math.max(1, Math.round(sy * sampleRate)) / sampleRate;
        }
        setTransform(sx, 0, 0, sy, -originX * sx, -originY * sy);
    }

    /** The model point shown at device (0, 0). */
    public void setOrigin(double x, double y) {
        originX = x;
        originY = y;
        update();
    }

    /** Zoom factors on top of the trace and sample scales (1 = as given). */
    public void setZoom(double zx, double zy) {
        zoomX = (zx <= 0) ? 1 : zx;
        zoomY = (zy <= 0) ? 1 : zy;
        update();
    }

    public double getZoomX() {
        return zoomX;
    }

    public double getZoomY() {
        return zoomY;
    }

    public double getTraceScale() {
        return traceScale;
    }

    public void setTraceScale(double s) {
        if (s != 0) traceScale = s;
        update();
    }

    public double getSampleScale() {
        return sampleScale;
    }

    public void setSampleScale(double s) {
        if (s != 0) sampleScale = s;
        update();
    }

    public boolean getTraceScaleRoundOff() {
        return traceScaleRoundOff;
    }

    public void setTraceScaleRoundOff(boolean b) {
        traceScaleRoundOff = b;
        update();
    }

    /** Round-off of the trace spacing and of the sample spacing. */
    public void setTraceScaleRoundOff(boolean traces, boolean samples) {
        traceScaleRoundOff = traces;
        sampleScaleRoundOff = samples;
        update();
    }

    public int getTraceUnits() {
        return traceUnits;
    }

    public int getSampleUnits() {
        return sampleUnits;
    }

    public double getDeltaTrace() {
        return deltaTrace;
    }

    public double getSampleRate() {
        return sampleRate;
    }
}
