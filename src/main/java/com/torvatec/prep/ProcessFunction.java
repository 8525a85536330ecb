/*
 * Java side of a native trace-processing library: native methods give the trace count, sample
 * count, sample rate and trace bytes and run processing over a trace and sample range.
 * iterationComplete turns a done/total count into a fraction for the single registered Listener.
 */
package com.torvatec.prep;

public class ProcessFunction
{
  private Listener listener;

  public interface Listener
  {
    public void statusUpdate( float percent );
  }

  public void addListener( Listener listener )
  {
      this.listener = listener;
  }

  /**
   * For example, 5 of 20 gives 0.25; with no listener registered this throws NullPointerException.
   */
  public void iterationComplete(int done, int total)
  {
      listener.statusUpdate((float)done/total);
  }

  // Native functions
  public native int getNumTraces();

  public native int getSamples();

  public native float getSampleRate();

  public native byte[] getTraces();

  public native int run(String segyIn, int traceFrom, int traceTo, int sampleFrom, int sampleTo,
                                               float threshold, byte[]  buffer, byte[] bufferOut);
}
