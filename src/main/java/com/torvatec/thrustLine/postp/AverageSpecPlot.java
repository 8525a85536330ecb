/*
 * Computes the amplitude spectrum summed over all live traces of a reader, smooths it, scales its
 * peak to 100 percent and draws it as colour-filled strips over a frequency axis that ends at
 * Nyquist. Each result is cached in data under the current ProcessType.type, so a repeated
 * FFT_Process call only redraws. updateColor redraws the cached entry, and clear drops cached
 * entries. drawLine owns the axis setup, with labels chosen from ProcessType and the document
 * unit. Mouse handlers map pixels to axis values with amplitude increasing upward.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.util.DO_FFT;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.border.EtchedBorder;

class AverageSpecPlot extends CommonPlot2 implements MouseListener, MouseMotionListener {
    postpView view;
    boolean isDragged;

    /**
     * One cached {frequencies, amplitudes} pair per process type, stored at index type - 1.
     */
    float[][][] data;

    /**
     * Colour model index passed to ColorBarPlot; updateColor changes it.
     */
    int colorModel;
    /**
     * Sample rate of the last computed spectrum; drawLine derives Nyquist from it, even when
     * redrawing a cached entry.
     */
    float dt;


    public AverageSpecPlot(postpView view) {
        this.view = view;
        this.colorModel = view.colorModel;
        init();
    }

    private void init() {
        this.data = new float[ProcessType.size][][];

        int w, h;
        if (FileNameManager.osName.equalsIgnoreCase("window")) {
            w = view.frameW / 3 - 107;
            h = view.frameH / 3 - 108;
        } else if (FileNameManager.osName.equalsIgnoreCase("linux")) {
            w = view.frameW / 3 - 97;
            h = view.frameH / 3 - 98;
        } else {
            w = view.frameW / 3 - 102;
            h = view.frameH / 3 - 103;
        }
        setViewSize(w, h);

        hasScrollbar = false;
        hasNAxis = false;
        axisLabel = 22;
        hasGrid = true;
        hvGridLine = 1;
        majorMinorGridLine = 1;
        majorLineW = 1;
        vLabelLocation = 2;

        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);
        setBorder(new EtchedBorder(Color.gray, Color.gray));
    }


    /**
     * Traces are read two at a time for the two-trace DO_FFT call. Progress goes to the status bar
     * as a fraction and is reset to 0 at the end.
     */
    public void FFT_Process(cgMemoryReader reader, MemorySegy menorySegy) {
        if (this.data[ProcessType.type - 1] != null) {
            drawLine(this.data[ProcessType.type - 1]);
            return;
        }

        int nt = reader.getMetaData().getNumberOfTraces();
        float dt = (float) reader.getMetaData().getSampleRate();          //s

        cgTraceData data = new cgTraceData();
        float[] samples1;
        float[] samples2;
        float[][] fft_data = new float[3][];
        float[][] average_fft_data = null;
        int spectrumLength = 0;

        samples1 = samples2 = null;
        // Visits pairs (0,1), (2,3) and so on; with nt 5 the pairs are (0,1) and (2,3), and trace
        // 4 is handled after the loop.
        for (int i = 0; i < nt - 1; i += 2) {
            view.statusUpdate((1.f + i) / nt);

            // A trace with kill flag 1 adds nothing to the sum.
            boolean kill1 = view.doc.getKillFlag(i) == 1;
            boolean kill2 = view.doc.getKillFlag(i + 1) == 1;
            if (kill1 && kill2)
                continue;

            if (!kill1) {
                reader.process(i, null, data);
                samples1 = data.getSamples();
            }
            if (!kill2) {
                reader.process(i + 1, null, data);
                samples2 = data.getSamples();
            }
            // A live trace paired with a killed one fills both slots, but only live spectra are
            // added below.
            if (kill1) {
                samples1 = samples2;
            } else if (kill2) {
                samples2 = samples1;
            }

            fft_data = DO_FFT.fft(samples1, samples2, dt);

            // The first pair computed fixes the spectrum length and the frequency axis, which
            // shares the array returned by the FFT.
            if (spectrumLength == 0) {
                spectrumLength = fft_data[0].length;
                average_fft_data = new float[2][spectrumLength];
                average_fft_data[0] = fft_data[0];
            }
            // The amplitudes are summed without dividing by the trace count. The later rescale to
            // a 100 percent peak would cancel any divisor.
            for (int j = 0; j < spectrumLength; j++) {
                if (!kill1)
                    average_fft_data[1][j] += fft_data[1][j];
                if (!kill2)
                    average_fft_data[1][j] += fft_data[2][j];
            }
        }
// for odd number trace
        if (nt % 2 > 0) {
            boolean killLast = view.doc.getKillFlag(nt - 1) == 1;
            if (!killLast) {
                reader.process(nt - 1, null, data);
                float[] samples = data.getSamples();
                fft_data = DO_FFT.fft(samples, dt);
                for (int j = 0; j < spectrumLength; j++) {
                    average_fft_data[1][j] += fft_data[1][j];
                }

            }
        }

        // The copy lets the smoothing read only unsmoothed values.
        float[] temp = new float[spectrumLength];
        for (int i = 0; i < spectrumLength; i++) {
            temp[i] = average_fft_data[1][i];
        }

        // A 9-point moving average that shrinks at the edges; i = 0 averages temp[0..4], so k = 5.
        for (int i = 0; i < spectrumLength; i++) {
            float v = 0;
            int k = 0;
            for (int j = (i - 4); j <= (i + 4); j++) {
                if (j < 0 || j >= spectrumLength)
                    continue;
                v += temp[j];
                k++;
            }
            average_fft_data[1][i] = v / k;
        }
        temp = null;

        float max = 0;
        for (int j = 0; j < spectrumLength; j++) {
            if (max < average_fft_data[1][j]) {
                max = average_fft_data[1][j];
            }
        }

        // If no amplitude is positive, the factor stays 1 and the first amplitude is forced to
        // 100.
        if (max == 0) {
            max = 1;
            if (average_fft_data == null) {
                spectrumLength = 1;
                average_fft_data = new float[2][1];
            }
            average_fft_data[1][0] = 100;
        } else {
            // Scales the peak to 100; for example a peak of 250 gives the factor 0.4.
            max = 100 / max;
        }

        for (int j = 0; j < spectrumLength; j++) {
            average_fft_data[1][j] *= max;
        }

        // Stored before drawLine, which needs it for the axis limit.
        this.dt = dt;
        drawLine(average_fft_data);
        view.statusUpdate(0.f);
    }

    /**
     * Caches the spectrum under the current process type before drawing, so updateColor can redraw
     * it later.
     */
    private void drawLine(float[][] data) {
        clearShapes();
        this.data[ProcessType.type - 1] = data;

        float[] f_data = data[0];
        float[] a_data = data[1];
        int np = a_data.length;

        float xmin = 0.0f;
        float xmax = 0.5f / dt;
        float zmin = 0.0f;
        float zmax = 100;
        // Nyquist is rounded up to a whole number; dt 0.004 gives 125, and dt 0.003 gives 166.67,
        // which becomes 167.
        xmax = (int) (xmax + 0.9999f);
        view.maxf = xmax;

        cgGraphicAttribute lineAttr = new cgGraphicAttribute();
        lineAttr.setFillStyle(2);
        lineAttr.setLineColor(Color.black);
        cgLine line = new cgLine(xmin, zmax, xmax, zmax);
        line.setAttribute(lineAttr);
        _layer.addShape(line);

        // velocityRange is the amplitude span, 100 here, floored at 1.
        ColorBarPlot colorMap = new ColorBarPlot(this.colorModel, zmin, zmax);
        float velocityRange = Math.max(zmax - zmin, 1.f);
        int colorCount = colorMap.getColorSize();
        int colorRange = colorCount - 1;

        int i;
        double[] xArray = new double[4];
        double[] yArray = new double[4];
        // Each strip is a quad from (f[i-1], 0) up to the previous height, across to (f[i],
        // smoothed height) and down to (f[i], 0). The first left edge uses the raw a_data[0].
        xArray[0] = (double) f_data[0];
        yArray[0] = (double) zmin;
        xArray[1] = (double) f_data[0];
        yArray[1] = (double) a_data[0];


        for (i = 1; i < np; i++) {
            // Strips beyond the rounded Nyquist limit are not drawn.
            if (f_data[i] > xmax) break;

            xArray[2] = (double) f_data[i];
            float value = a_data[i];
            int count = 1;
            // Adds up to 6 neighbours on each side and stops as soon as either side falls outside
            // the array; at i = 2 only j = 1 and 2 fit, so 5 values are averaged.
            for (int j = 1; j <= 6; j++) {
                if (((i - j) < 0) || ((i + j) >= np)) break;
                value += a_data[i - j];
                count++;
                value += a_data[i + j];
                count++;
            }
            yArray[2] = (double) (value / count);
            xArray[3] = (double) f_data[i];
            yArray[3] = (double) zmin;

            // The colour follows the raw, unsmoothed amplitude; with 256 colours, an amplitude of
            // 50 maps to round(0.5 * 255) = 128.
            float p = (a_data[i] - zmin) / velocityRange;
            int index = Math.round(p * colorRange);
            Color color = colorMap.getColor(index);
            cgGraphicAttribute attr = new cgGraphicAttribute();
            attr.setFillColor(color);
            attr.setLineColor(color);
            cgPolygon polyline = new cgPolygon(4, xArray, yArray);
            polyline.setAttribute(attr);
            _layer.addShape(polyline);

            // The right edge of this strip becomes the left edge of the next one, so adjacent
            // strips share a side.
            xArray[0] = xArray[3];
            yArray[0] = yArray[3];
            xArray[1] = xArray[2];
            yArray[1] = yArray[2];
        }

        String hLabel = "Frequency (Hz)";
        String vLabel = "Amplitude (%)";
        String topLabel = "Average Amplitude Spectrum";
        // File types 3 and 4 switch to a wavenumber label, in the document's unit, unless the
        // process type is one of those listed.
        if ((ProcessType.fileType == 3 || ProcessType.fileType == 4)) {
            if (ProcessType.type == ProcessType.d2tconversion || ProcessType.type == ProcessType.deconvolution || ProcessType.type == ProcessType.tvsw || ProcessType.type == ProcessType.wbpf || ProcessType.type == ProcessType.fxdecon ||
                    ProcessType.type == ProcessType.d2tconversion2 || ProcessType.type == ProcessType.wbpf2) {
                // keep the frequency label
            } else {
                int iunit = view.doc.getUnit();
                if (iunit == 1) {
                    hLabel = "Wavenumber(cycles/km)";
                } else if (iunit == 2) {
                    hLabel = "Wavenumber(cycles/kf)";
                } else {
                    hLabel = "Wavenumber(cycles)";
                }
            }
        }

        buildView(xmin, zmin, xmax, zmax, vLabel, hLabel, topLabel);
    }

    public void setGridLine(boolean visible) {
        if (visible) {
            setGrid();
        } else
            removeGrid();
    }


    /**
     * Redraws the current type's cached spectrum, so that entry must already have been computed.
     */
    public void updateColor(int index) {
        this.colorModel = index;
        drawLine(data[ProcessType.type - 1]);
    }


    public void clear() {
        for (int i = 0; i < data.length; i++) {
            data[i] = null;
        }
    }

    /**
     * The argument is a 1-based process type; from 3 clears index 2 onward.
     */
    public void clear(int from) {
        for (int i = (from - 1); i < data.length; i++) {
            data[i] = null;
        }
    }

    public void mouseMoved(MouseEvent me) {
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        // The vertical axis is flipped here, so the top pixel maps to _zMax.
        float zV = _zMax - (_zMax - _zMin) * (float) my / (float) d.getHeight();
        if (ProcessType.fileType == 3 || ProcessType.fileType == 4) {
            if (ProcessType.type == ProcessType.d2tconversion || ProcessType.type == ProcessType.deconvolution || ProcessType.type == ProcessType.tvsw || ProcessType.type == ProcessType.wbpf || ProcessType.type == ProcessType.fxdecon ||
                    ProcessType.type == ProcessType.d2tconversion2 || ProcessType.type == ProcessType.wbpf2) {
                view.statusUpdate(" Frequency = " + Math.round(xV) + "     Amplitude = " + Math.round(zV));
            } else {
                view.statusUpdate(" Wavenumber = " + Math.round(xV) + "     Amplitude = " + Math.round(zV));
            }
        } else {
            view.statusUpdate(" Frequency = " + Math.round(xV) + "     Amplitude = " + Math.round(zV));
        }
    }

    public void mouseClicked(MouseEvent me) {
        if (me.getModifiers() == me.BUTTON3_MASK)
            this.fit(true);
    }

    public void mousePressed(MouseEvent me) {
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        float zV = _zMax - (_zMax - _zMin) * (float) my / (float) d.getHeight();
        this.initRectangle(xV, zV);
    }

    public void mouseDragged(MouseEvent me) {
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
        float zV = _zMax - (_zMax - _zMin) * (float) my / (float) d.getHeight();
        this.drawRectangle(xV, zV);
        isDragged = true;
    }

    /**
     * Only a drag zooms; a click without movement leaves the view as it is.
     */
    public void mouseReleased(MouseEvent me) {
        if (isDragged) {
            isDragged = false;
            int mx = me.getX() + _plotView.getViewPosition().x;
            int my = me.getY() + _plotView.getViewPosition().y;
            Dimension d = _plotView.getLimits();
            float xV = _xMin + (_xMax - _xMin) * (float) mx / (float) d.getWidth();
            float zV = _zMax - (_zMax - _zMin) * (float) my / (float) d.getHeight();
            this.scaleRectangle(xV, zV);
        }
    }


    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }
}
