/*
 * Declares native entry points: eight static float getters for the minimum and maximum x and z of
 * sources and receivers, two static int getters, and an instance run taking a file name and
 * returning an int. The Java side holds no state.
 */
package com.torvatec.tomoplus.traveltime;

/**
 * Get Xmin - Xmax ans Zmin-Zmax
 */
public class GeomRange  {   
   
    /**
     * getSourceXmin.
     */
    public static native float getSourceXmin();
   
    /**
     * getSourceXmax.
     */
    public static native float getSourceXmax();
   
    /**
     * getSourceZmin.
     */
    public static native float getSourceZmin();
   
    /**
     * getSourceZmax.
     */
    public static native float getSourceZmax();
   
    /**
     * getReceiverXmin.
     */
    public static native float getReceiverXmin();
   
    /**
     * getReceiverXmax.
     */
    public static native float getReceiverXmax();
   
    /**
     * getReceiverZmin.
     */
    public static native float getReceiverZmin();
   
    /**
     * getReceiverZmax.
     */
    public static native float getReceiverZmax();
 
    public static native int getNs();
    
    public static native int getMr();

    
     /**
     * Run business rule.
     */    
    public native int run(String fileName);

    /**
     * Empty body, so any call here has no effect.
     */
    public void iterationComplete(int is, int ns) {}    
}
