/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.math.filters;

/**
 * Corner frequencies (Hz) of a band-pass taper: nothing below _f1, rising to full at _f2, full to
 * _f3, falling to nothing at _f4.
 */
public class cgTaperFrequencyBoundary {
    public float _f1 = 5f;
    public float _f2 = 10f;
    public float _f3 = 60f;
    public float _f4 = 80f;

    /** Gain at frequency f. */
    public double gain(double f) {
        if (f <= _f1 || f >= _f4) {
            return 0;
        }
        if (f < _f2) {
            return 0.5 - 0.5 * Math.cos(Math.PI * (f - _f1) / (_f2 - _f1));
        }
        if (f <= _f3) {
            return 1;
        }
        return 0.5 + 0.5 * Math.cos(Math.PI * (f - _f3) / (_f4 - _f3));
    }
}
