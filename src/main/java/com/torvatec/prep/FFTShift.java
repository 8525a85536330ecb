/*
 * Declares one static native routine whose implementation is reached through JNI.
 */
package com.torvatec.prep;

public class FFTShift {
  public native static int shift(int n, float dt, float [] f, float[] amp);
}
