package com.torvatec.tomoplus.statics;

/** native class to run statics
**/
public class Inetrsta {
  /**
  ** @param inFileName1    first input file
  ** @param inFileName2    second input file
  ** @param outFileName    output file
  **/
  public int Inetrsta_run (String inFileName1, String inFileName2, 
                           String outFileName)
  {
      // Thin wrapper over the native method. If no loaded native library provides it, the call
      // throws UnsatisfiedLinkError.
      return run(inFileName1, inFileName2, outFileName);
  }

  private native int run(String inFileName1, String inFileName2, 
                         String outFileName);

  // error message and status of the native run
  public static native String getErrorMessage();
  public static native int getStatus();

}
