/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.math.filters;

import com.quavilio.jgeo.seismic.math.fft.cgFFTfloat;

/**
 * Band-pass filter in the frequency domain with cosine tapers between the corner frequencies.
 */
public class cgTaperFilter {
    private cgTaperFrequencyBoundary boundary = new cgTaperFrequencyBoundary();
    private double sampleRate = 0.004;

    public cgTaperFrequencyBoundary getFrequencyBoundary() {
        return boundary;
    }

    /** Sample interval in seconds used by apply(float[], int). */
    public void setSampleRate(double dt) {
        if (dt > 0) {
            sampleRate = dt;
        }
    }

    public double getSampleRate() {
        return sampleRate;
    }

    /** Filters the first n samples of d with the last sample rate set. */
    public float[] apply(float[] d, int n) {
        return apply(d, n, sampleRate);
    }

    /** Filters the first n samples of d, sample interval dt seconds. */
    public float[] apply(float[] d, int n, double dt) {
        setSampleRate(dt);
        n = Math.min(n, d.length);
        int nn = 1;
        while (nn < 2 * n) {
            nn <<= 1;
        }
        float[] c = new float[2 * nn];
        for (int i = 0; i < n; i++) {
            c[2 * i] = d[i];
        }
        cgFFTfloat.complexTransform(c, nn, false);
        for (int i = 0; i < nn; i++) {
            int k = (i <= nn / 2) ? i : nn - i;
            double g = boundary.gain(k / (nn * sampleRate));
            c[2 * i] *= g;
            c[2 * i + 1] *= g;
        }
        cgFFTfloat.complexTransform(c, nn, true);
        float[] out = new float[d.length];
        for (int i = 0; i < n; i++) {
            out[i] = c[2 * i];
        }
        return out;
    }

    /** The settings, to tell when filtered traces must be recomputed. */
    public String signature() {
        return boundary._f1 + "/" + boundary._f2 + "/" + boundary._f3 + "/" + boundary._f4;
    }
}
