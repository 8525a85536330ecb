/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

/**
 * Amplitude normalization. Mode 0: each trace by its own largest absolute amplitude; 1: by the
 * largest absolute amplitude of the shown section; 6: the range [min limit, max limit] (the data
 * range when both are 0) onto [-1, 1]. The result is multiplied by the scale.
 */
public class cgTraceNormalization {
    public static final int TRACE = 0;
    public static final int SECTION = 1;
    public static final int LIMITS = 6;

    private int normalizationMode = TRACE;
    private float scale = 1.0f;
    private float normLimitMin = 0f;
    private float normLimitMax = 0f;

    public cgTraceNormalization() {
    }

    public float getNormLimitMax() {
        return normLimitMax;
    }

    public float getNormLimitMin() {
        return normLimitMin;
    }

    public int getNormalizationMode() {
        return normalizationMode;
    }

    public float getScale() {
        return scale;
    }

    public void setNormalizationLimits(float min, float max) {
        normLimitMin = min;
        normLimitMax = max;
    }

    public void setNormalizationMode(int m) {
        normalizationMode = m;
    }

    public void setScale(float s) {
        scale = s;
    }

    /**
     * Normalizes s in place. sectionMax is the largest absolute amplitude of the section, dataMin
     * and dataMax its range (used when the limits are both 0).
     */
    public void apply(float[] s, float sectionMax, float dataMin, float dataMax) {
        if (normalizationMode == LIMITS) {
            float min = normLimitMin;
            float max = normLimitMax;
            if (min == 0f && max == 0f) {
                min = dataMin;
                max = dataMax;
            }
            float range = max - min;
            for (int i = 0; i < s.length; i++) {
                float a = (range == 0f) ? 0f : 2f * (s[i] - min) / range - 1f;
                s[i] = a * scale / 2f;
            }
            return;
        }
        float norm = sectionMax;
        if (normalizationMode != SECTION) {
            norm = 0f;
            for (float v : s) {
                norm = Math.max(norm, Math.abs(v));
            }
        }
        for (int i = 0; i < s.length; i++) {
            s[i] = (norm == 0f) ? 0f : s[i] / norm * scale;
        }
    }
}
