/*
 * A band-pass filter with a trapezoid response: zero up to ff1, rising to one at ff2, one up to
 * ff3, and falling to zero at ff4. The five-argument constructor builds a 128-point time-domain
 * wavelet that applyT convolves with the trace. The six-argument constructor builds per-bin
 * frequency gains, and applyF transforms the trace, scales it and transforms it back. apply
 * chooses the path from isFreqDomain, which is fixed by the constructor used.
 */
package com.torvatec.util;

public class TaperFilter {

    private boolean isFreqDomain = false;
    private int nn = 128;
    private float[] wavelet;

    public TaperFilter(float dt, float ff1, float ff2, float ff3, float ff4) {
        int i, k;
        float f, df, amp;

        // Real and imaginary parts are interleaved, so bin i uses data[2i] and data[2i+1]; only
        // the real parts are filled.
        float[] data = new float[2 * nn];

        for (i = 0; i < 2 * nn; i++) {
            data[i] = 0.0f;
        }

        // Bin spacing is 1/(dt*nn). With dt 0.002 and nn 128, df is about 3.906.
        df = 1.0f / dt / nn;
        for (i = 0; i < nn / 2; i++) {
            f = i * df;
            amp = 0.0f;
            if (f <= ff1) {
                amp = 0.0f;
            } else if (f >= ff4) {
                amp = 0.0f;
            } else if (f >= ff2 && f <= ff3) {
                amp = 1.0f;
            } else if (f > ff1 && f < ff2) {
                amp = (f - ff1) / (ff2 - ff1);
            } else if (f > ff3 && f < ff4) {
                amp = (ff4 - f) / (ff4 - ff3);
            }
            data[i * 2] = amp;
        }
        // mirror the spectrum for the upper half
        k = nn;
        // Bin i receives bin nn-i, so i=65 copies bin 63. At i=nn/2, data[nn] is copied onto
        // itself and stays zero.
        for (i = nn / 2; i < nn; i++) {
            data[i * 2] = data[k];
            k -= 2;
        }
        DO_FFT.FourierTransform(data, nn, -1);
        // reorder so the wavelet is centred
        wavelet = new float[nn];
        for (i = 0; i < nn / 2; i++) {
            wavelet[i] = data[nn + i * 2];
        }
        for (i = 0; i < nn / 2; i++) {
            wavelet[i + nn / 2] = data[i * 2];
        }
    }

    public TaperFilter(int nSamples, float dt, float ff1, float ff2, float ff3, float ff4) {

        isFreqDomain = true;

        int i;
        nn = 1;
        float ang, f, df, amp, pi = 3.1415925f;
        // smallest power of two covering nSamples
        for (i = 0; i < 20; i++) {
            if (nn >= nSamples) {
                break;
            }
            nn *= 2;
        }

        df = 1.0f / dt / nn;
        wavelet = new float[nn];
        for (i = 0; i < nn; i++) {
            amp = 0.0f;
            f = i * df;
            // Bins above nn/2 are folded, so bin nn-i gets the same gain as bin i.
            if (f > df * nn / 2) {
                f = df * nn - f;
            }
            if (f <= ff1) {
                amp = 0.0f;
            } else if (f >= ff4) {
                amp = 0.0f;
            } else if (f >= ff2 && f <= ff3) {
                amp = 1.0f;
            } else if (f > ff1 && f < ff2) { // use taper function :
                // Cosine ramp: midway between ff1 and ff2, ang is pi/2 and amp is 0.5.
                ang = (f - ff1) / (ff2 - ff1) * pi;
                amp = 0.5f * (float) (1.0 - Math.cos(ang));
            } else if (f > ff3 && f < ff4) {
                ang = (f - ff3) / (ff4 - ff3) * pi;
                amp = 0.5f * (float) (1.0 + Math.cos(ang));
            }
            wavelet[i] = amp;
        }

    }

    public float[] apply(float[] trace, int nSamples) {
        if (isFreqDomain) {
            return applyF(trace, nSamples);
        } else {
            return applyT(trace, nSamples);
        }
    }

    private float[] applyT(float[] trace, int nSamples) {
        int i, j, k;
        float[] tdata;
        float sum, ampMax, ampMax2;

        ampMax = Float.NEGATIVE_INFINITY;
        ampMax2 = Float.NEGATIVE_INFINITY;
        tdata = new float[nSamples];

        for (i = 0; i < nSamples; i++) {
            if (ampMax < Math.abs(trace[i])) {
                ampMax = Math.abs(trace[i]);
            }
            sum = 0.0f;
            for (j = 0; j < nn; j++) {
                // Output sample i is centred on wavelet index nn/2; taps that fall past either end
                // of the trace are skipped.
                k = i - nn / 2 + j;
                if (k < 0 || k > nSamples - 1) {
                    continue;
                }
                sum += trace[k] * wavelet[j];
            }
            tdata[i] = sum;
            if (ampMax2 < Math.abs(sum)) {
                ampMax2 = Math.abs(sum);
            }
        }

        return (tdata);
    }

    private float[] applyF(float[] trace, int nSamples) {
        int i, j;
        float[] tdata;

        // The trace is zero-padded to nn complex samples, which requires nSamples ≤ nn.
        tdata = new float[nn * 2];
        for (i = 0; i < nn * 2; i++) {
            tdata[i] = 0.0f;
        }
        for (i = 0; i < nSamples; i++) {
            tdata[i * 2] = trace[i];
        }
        DO_FFT.FourierTransform(tdata, nn, 1);
        // The real and imaginary parts of bin j are scaled by the same gain.
        for (i = 0; i < 2 * nn; i++) {
            j = i / 2;
            tdata[i] = tdata[i] * wavelet[j];
        }
        DO_FFT.FourierTransform(tdata, nn, -1);
        float[] outtrace = new float[nSamples];
        for (i = 0; i < nSamples; i++) {
            // The real parts are divided by nn, and only the first nSamples are returned.
            outtrace[i] = tdata[i * 2] / (float) nn;
        }
        return (outtrace);
    }

    /**
     * Returns the internal array itself: the time wavelet or the frequency gains, depending on the
     * constructor used.
     */
    public float[] getFilter() {
        return wavelet;
    }
}
