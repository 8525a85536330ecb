/*
 * Holds x, y and z coordinates and a single iteration listener, and declares two native routines.
 * iterationComplete forwards progress (shot is of ns) to the listener and does nothing when none
 * is set.
 */
package com.torvatec.tomoplus.timepicker;

public class Relocation {

    private float xCoord;
    private float yCoord;
    private float zCoord;
    private IterationListener iterationListener;

    /**
     * Replaces any listener added earlier.
     */
    public void addIterationListener(IterationListener listener) {
        this.iterationListener = listener;
    }

    public void iterationComplete(int is, int ns) {
        if (iterationListener != null) {
            iterationListener.iterationComplete(is, ns);
        }
    }

    public void setXCoord(float xCoord) {
        this.xCoord = xCoord;
    }

    public float getXCoord() {
        return xCoord;
    }

    public void setYCoord(float yCoord) {
        this.yCoord = yCoord;
    }

    public float getYCoord() {
        return yCoord;
    }

    public void setZCoord(float zCoord) {
        this.zCoord = zCoord;
    }

    public float getZCoord() {
        return zCoord;
    }

    /**
     * Declared native, so a call throws UnsatisfiedLinkError unless the JVM has linked a matching
     * native implementation.
     */
    public native void geom1(
            int itrace,
            float sx,
            float sy,
            float sz,
            float[] rx,
            float[] ry,
            float[] rz,
            float[] rt,
            float scaling);

    /**
     * Also native; the same linking requirement applies.
     */
    public native void geomall(
            String segyFileName,
            String geometryFileName,
            float numEmptyTracesAtHead,
            float timeScaling);

    public interface IterationListener {

        void iterationComplete(int is, int ns);
    }
    
}
