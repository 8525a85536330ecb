/*
 * Declares a native tracking run bounded by start and end trace indices and relays its progress
 * reports to one optional listener.
 */
package com.torvatec.tomoplus.timepicker;

public class TrackingPickerShot {
	
    // - Register an interation listener which will provide feedback
    // about the progress of the tracking process
    private IterationListener _iterationListener;

    public void addIterationListener(IterationListener il) {
        _iterationListener = il;
    }

    public  void iterationComplete(int i, int n) {
        if( _iterationListener != null ) {
            _iterationListener.iterationComplete(i,n);
        }
    }
	
	/**
	 * Declared native, so its library must be loaded before the call. The integer result is
	 * returned directly to the caller.
	 */
	public native int run(
			int i_ts,
			int i_te,
			float i_minVelocity,
			float i_maxVelocity,
			float i_trackingWindowLen,
			float i_sampleInterval,
			float[] traceData,
			float[] i_offset,
			float[] i_shotDistance,
			float i_trackingRangeMin,
			float i_trackingRangeMax,
			float i_trackSampleDis,
			int M,
			int NT
			);
	
	public interface IterationListener {
	    void iterationComplete(int iteration, int maxIter);
	}
  
}
