/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

/**
 * How variable density fills between traces and samples: 0 nearest value, otherwise linear.
 */
public class cgTraceInterpolator {
    public static final int NONE = 0;
    public static final int LINEAR = 1;

    private int interpolationType = LINEAR;

    public cgTraceInterpolator() {
    }

    public int getInterpolationType() {
        return interpolationType;
    }

    public void setInterpolationType(int t) {
        interpolationType = t;
    }
}
