package com.torvatec.thrustLine.postp;

/**
 * Wrapper around a deconvolution whose run and getErrorMessage are native methods. Their library
 * must be loaded before they are called.
 */
public class Deconvolution {
  /**
   * Listener for keeping track of the progress of the deconvolution.
   */
  public interface IterationListener {
    /**
     * Called when an iteration of the deconvolution has been completed.
     * @param iteration the iteration number
     * @param total     the total number of iterations
     */
    public void iterationComplete(int iteration, int total);
  }

  /**
   * Reports deconvolution progress to the listener, if any.
   * @param iteration iteration currently completed
   * @param total     total iterations
   */
  public void iterationComplete(int iteration, int total) {
    // Without a listener, progress reports are dropped.
    if (iterationListener != null)
      iterationListener.iterationComplete(iteration, total);
  }

  /** Creates a new Deconvolution object. */
  public Deconvolution() {
  }

  /** The listener used to keep track of the deconvolution progress. */
  private IterationListener iterationListener;

  /** Sets the listener for the deconvolution progress. */
  public void addIterationListener(IterationListener listener) {
    // Replaces any earlier listener, since only one is kept; null stops reporting.
    iterationListener = listener;
  }

  /**
   * Runs the deconvolution on the buffer provided.
   * @param buffer       the data buffer
   * @param nSamples     the number of samples in the data
   * @param nTraces      the number of traces in the data
   * @param filterLength the length of the filter
   */
  public native int run(float[] buffer, int nSamples, int nTraces, int filterLength);

  /** Return the error message if any. */
  public native String getErrorMessage();
}
