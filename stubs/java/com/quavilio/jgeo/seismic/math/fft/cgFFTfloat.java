/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.math.fft;

/**
 * In-place complex FFT of interleaved data (real at even, imaginary at odd indices). The forward
 * transform uses exp(-i...) and no scaling; the inverse uses exp(+i...) and divides by n.
 */
public class cgFFTfloat {
    public cgFFTfloat() {
    }

    /** Transforms the first n complex values of d; n must be a power of two. */
    public static void complexTransform(float[] d, int n, boolean inverse) {
        if (n < 2) {
            return;
        }
        if (Integer.bitCount(n) != 1) {
            throw new IllegalArgumentException("FFT length " + n + " is not a power of two");
        }
        // bit reversal
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                float t = d[2 * i];
                d[2 * i] = d[2 * j];
                d[2 * j] = t;
                t = d[2 * i + 1];
                d[2 * i + 1] = d[2 * j + 1];
                d[2 * j + 1] = t;
            }
        }
        double sign = inverse ? 1 : -1;
        for (int len = 2; len <= n; len <<= 1) {
            double ang = sign * 2 * Math.PI / len;
            double wr = Math.cos(ang), wi = Math.sin(ang);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = 2 * (i + k), b = 2 * (i + k + len / 2);
                    double xr = d[b] * cr - d[b + 1] * ci;
                    double xi = d[b] * ci + d[b + 1] * cr;
                    d[b] = (float)(d[a] - xr);
                    d[b + 1] = (float)(d[a + 1] - xi);
                    d[a] = (float)(d[a] + xr);
                    d[a + 1] = (float)(d[a + 1] + xi);
                    double t = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = t;
                }
            }
        }
        if (inverse) {
            for (int i = 0; i < 2 * n; i++) {
                d[i] /= n;
            }
        }
    }
}
