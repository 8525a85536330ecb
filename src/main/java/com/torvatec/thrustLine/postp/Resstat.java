/*
 * Wraps a native residual statics routine. start forwards file names, trace counts and flat depth
 * to run, and the single registered listener receives iteration progress through
 * iterationComplete.
 */
package com.torvatec.thrustLine.postp;

public class Resstat {
    private IterationListener iterationListener;

    public void iterationComplete(int is, int ns) {
        if (iterationListener != null) iterationListener.iterationComplete(is, ns);
    }

    public void addIterationListener(IterationListener listener) {
        this.iterationListener = listener;
    }

    public int start(String segyFileName, String staticsFileName, String layerFileName,
                     int leftnum, int rightnum, float flatDepth) {
        // start takes the statics file before the layer file and reorders them to match run's
        // parameter order.
        return run(segyFileName, layerFileName, staticsFileName, leftnum, rightnum, flatDepth);
    }

    public native String getErrorMessage();

    public native int run(String segyFileName, String layerFileName, String staticsFileName,
                          int leftnum, int rightnum, float flatDepth);

    public interface IterationListener {
        void iterationComplete(int is, int ns);
    }

}
