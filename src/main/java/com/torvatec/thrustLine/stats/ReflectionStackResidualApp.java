/*
 * Wraps native run methods that take input and output file names plus numeric settings, and passes
 * progress callbacks on to one registered listener.
 */
package com.torvatec.thrustLine.stats;

public class ReflectionStackResidualApp
{
    public interface IterationListener
    {
        public void iterationComplete(int iter, int numIterations);
        public void updateStack();
    }

    /**
     * A single slot: registering a second listener replaces the first.
     */
    private IterationListener iterationListener;

    public void addIterationListener(IterationListener listener)
    { iterationListener = listener; }

    /**
     * Forwards progress to the listener; does nothing while none is registered.
     */
    public void iterationComplete(int iter, int numIterations)
    {
        if (iterationListener != null)
            iterationListener.iterationComplete(iter, numIterations);
    }

    /**
     * Forwards a stack refresh to the listener; does nothing while none is registered.
     */
    public void updateStack()
    {
        if (iterationListener != null)
            iterationListener.updateStack();
    }

    /**
     * Passes every argument unchanged to run and returns its result.
     */
    public int start(String inFileName, String cmp, String inLayerName, String outFileName, int type, int iterations, float timeShift, int smashFold, int srcFold, int recFold, float percent)
    { return run(inFileName, cmp, inLayerName, outFileName, type, iterations, timeShift, smashFold, srcFold, recFold, percent); }

    /**
     * Calling these requires a loaded native library that provides them; without it the JVM throws
     * UnsatisfiedLinkError.
     */
    public native int    run      (String inFileName, String cmp, String inLayerName, String outFileName, int type, int iterations, float timeShift, int smashFold, int srcFold, int recFold, float percent);
    public native int    run2     (String inFileName, String cmp, String inLayerName, String outFileName, int type, int iterations, float timeShift, int smashFold, int srcFold, int recFold, float percent);

    public static    native String getErrorMessage();
}
