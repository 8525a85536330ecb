package com.torvatec.tomoplus.traveltime;

/**
 * All state lives on the native side. run(fileName) computes it, and every getter returns the
 * value from the most recent run. A status of 0 is taken as success by the caller. No library is
 * loaded in this class, so each call needs it already loaded, otherwise it fails with
 * UnsatisfiedLinkError.
 */
public class Datinfo {
    
    //obtain Ns
    public static native int getNs();    
    
    //obtain Mr
    public static native int getMr();
    
    //obtain Ntotal
    public static native int getNtotal();
    
    //obtain Iunit
    public static native int getIunit();
    
    //obtain ReceiverDr
    public static native float getReceiverDr();
    
    //obtain SourceDs
    public static native float getSourceDs();
       
    //obtain ReceiverDrave
    public static native float getReceiverDrave();
        
      //obtain SourceDsave
    public static native float getSourceDsave();
        
    //obtain SourceXmin
    public static native float getSourceXmin();
    
    //obtain SourceXmax
    public static native float getSourceXmax();
        
    //obtain ReceiverXmin
    public static native float getReceiverXmin();
    
    //obtain ReceiverXmax
    public static native float getReceiverXmax();
        
    //obtain SourceIDmin
    public static native int getSourceIDmin();
    
    //obtain SourceIDmax
    public static native int getSourceIDmax();
       
    //obtain ReceiverIDmin
    public static native int getReceiverIDmin();
    
    //obtain ReceiverIDmax
    public static native int getReceiverIDmax();
    
    //obtain SourceRepeat
    public static native int getSourceRepeat();
    
    //obtain ReceiverRepeat
    public static native int getReceiverRepeat();
    
    //obtain ReceiverUnique
    public static native int getReceiverUnique();
    
    //obtain SourceOrien
    public static native int getSourceOrien();
    
    //obtain ReceiverOrien
    public static native int getReceiverOrien();
    
    //obtain SourceReverse
    public static native int getSourceReverse();
    
    //obtain ReceiverReverse
    public static native int getReceiverReverse();
    
    // Native data information calculation for the given file
    public native static int run(String fileName);
}
