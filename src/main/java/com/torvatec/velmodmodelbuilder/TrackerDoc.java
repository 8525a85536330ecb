/*
 * Turns mouse clicks on traces into time picks, filling the picks between clicks either by
 * straight-line interpolation or by a TrackingPicker run on a background thread. picktime holds
 * one time per trace, with -1000 for none, and only values above zero count as picks. setTracker
 * must run before any click, since it allocates the buffers and hands them to the view to fill.
 * Results go to the Listener as 1-based trace numbers with times, and buildLayer turns the picks
 * into a Line in a LayerDoc.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.timepicker.TrackerParameterDialog;
import com.torvatec.tomoplus.timepicker.TrackingPicker;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class TrackerDoc implements TrackingPicker.IterationListener {
	
	private Frame frame;
	
	public TrackingPicker trackingPicker;
	
	/**
	 * nClick counts clicks in the current pick sequence; trace and time hold the last clicked
	 * point, and direction gets its sign on the second click.
	 */
	public int nClick = 0;
	public int direction;
	public int trace;
	public float time;
	
	private int nt;
	private int np;
	private float dt;
	private float[] picktime;
	private float[] trace_data;
	private float[] trace_xyz;
	private float[] shot_xyz;
	private double[] xArray;
	private double[] zArray;
	private int iunit;
	public float offset;
	
	private Listener listener;
	
	public TrackerDoc(Frame frame, Listener listener) {
		this.frame = frame;
		this.listener = listener;
	}
	
	public void dispose() {
		frame = null;
		listener = null;
	}

    /**
     * Buffers are allocated only on the first call, sized from the trace and sample counts at that
     * moment, and handed to the view to be filled. Later calls reload trace data only when the
     * offset moved by more than 0.01. Every call clears all picks and restarts the click count.
     */
    public void setTracker (ModelBuilderView view) {
    	if (trackingPicker == null) {
    		trackingPicker = new TrackingPicker();
    		trackingPicker.addIterationListener(this);
    		trackingPicker.trackerTraceLen = view.parms.trackerTraceLen;
    		trackingPicker.trackerStep = view.parms.trackerStep;
    		trackingPicker.trackerWindow = view.parms.trackerWindow;
    		trackingPicker.trackerTraces = view.parms.trackerTraces;
    		trackingPicker.trackerType = view.parms.trackerType;
    		
    		nt = view.doc.sgyInfo.nReceiver;
    		np = view.doc.sgyInfo.nSamples;
    		dt = view.doc.sgyInfo.dt;
    		picktime = new float[nt];
    		trace_data = new float[nt*np];
    		
    		trace_xyz = new float[nt*3];
    		shot_xyz = new float[3];
    		
    		xArray = new double[nt];
    		zArray = new double[nt];
    		
    		// A negative length is replaced by dt*np*1000; for example dt 0.004 and np 1000 give
    		// 4000.
    		if(trackingPicker.trackerTraceLen < 0)
    	    	trackingPicker.trackerTraceLen = (int)(dt*np*1000);	
    		
    		offset = view.doc.getCurrentOffset();
    		view.splot.menorySegy.setTraceDataForTracker(trace_data, nt, np);
    		view.doc.sgyInfo.setTraceXYZ(trace_xyz, nt);
    		view.doc.sgyInfo.setShotXYZ(shot_xyz);
    	} else {
    		float offset2 = view.doc.getCurrentOffset();
    		if(Math.abs(offset-offset2) > 0.01f) {
    			offset = offset2;
    			view.splot.menorySegy.setTraceDataForTracker(trace_data, nt, np);
    		}
    	}
    	
    	for(int i=0; i<nt; i++)
			picktime[i] = -1000;
		
    	nClick = 0;
    }
    
    public void checkOffset(ModelBuilderView view) {
		float offset2 = view.doc.getCurrentOffset();
		if(Math.abs(offset-offset2) > 0.01f) {
			offset = offset2;
			view.splot.menorySegy.setTraceDataForTracker(trace_data, nt, np);
		}
    }
    
    public void trackerParameters (ModelBuilderView view) {
    	if(trackingPicker == null)
    		this.setTracker(view);
    	
        TrackerParameterDialog dialog = new TrackerParameterDialog (frame, trackingPicker, iunit);
        dialog.addPropertyChangeListener (view);
        dialog.pack ();
        WindowUtil.show (frame, dialog);
    }
    
    /**
     * The first click anchors trace and time and reports them; a second click on the same trace
     * only moves the anchor. A second click on another trace fixes direction as the trace
     * difference, e.g. anchor 10 then 20 gives +10. Each later click extends from the previous
     * point, by a straight line with the right button and by the tracker otherwise, and the anchor
     * moves as soon as a tracker thread is started, without waiting for it.
     */
    public void tracker(int i, float t, boolean isRightBtn) {
    	nClick++;
		if(nClick == 1 || (nClick == 2 && trace==i)) {
			nClick = 1;
			trace = i;
			time = t;
			
			listener.trackerUpdate(trace + 1, time);
			
			return;
		} else if(nClick==2)
			direction = i - trace;
		
		if(isRightBtn)
			lineRun(trace, time, i, t);
		else
			trackerRun(trace, time, i, t);
		
		trace = i;
		time = t;
    }
    
    /**
     * Against the direction, only the end pick is set and every pick beyond it is cleared, which
     * trims the line back. Along it, traces first to last get linear times, e.g. 100 at trace 10
     * and 200 at trace 20 put 150 at trace 15.
     */
    public void lineRun(int firstTrace, float firstTime, int lastTrace, float lastTime) {
		int i;
		float deltat;
		
		if(direction>0) {
			if(firstTrace>=lastTrace) {
				picktime[lastTrace] = lastTime;
				
				for(i=lastTrace+1; i<nt; i++) 
					picktime[i] = -1000.0f;
			} else {
				deltat = (lastTime-firstTime)/(lastTrace-firstTrace);
				for(i=firstTrace; i<=lastTrace; i++)
					picktime[i] = firstTime+deltat*(i-firstTrace); 
			}
		} else {
			if(firstTrace<=lastTrace) {
				picktime[lastTrace] = lastTime;
				
				for(i=lastTrace-1; i>=0; i--) 
					picktime[i] = -1000.0f;
			} else {
				// Both differences are negative here, so the slope keeps its sign while the loop
				// runs from the lower trace up.
				deltat = (lastTime-firstTime)/(lastTrace-firstTrace);
				for(i=lastTrace; i<=firstTrace; i++) 
					picktime[i] = firstTime + deltat*(i-firstTrace); 
			}
		}
		
		this.trackerUpdate(picktime, nt);
	}
    
    /**
     * Clicks against the direction go to lineRun for trimming; only forward segments start a
     * tracking thread.
     */
    public void trackerRun(int firstTrace, float firstTime, int lastTrace, float lastTime) {
    	if(direction>0) {
    		if(firstTrace>=lastTrace) {
    			this.lineRun(firstTrace, firstTime, lastTrace, lastTime);
    			
    			return;
    		}
    	} else {
    		if(firstTrace<=lastTrace) {
    			this.lineRun(firstTrace, firstTime, lastTrace, lastTime);
    			
    			return;
    		}
    	}
    	
    	TrackerTask tracker = new TrackerTask(firstTrace, firstTime, 
    			lastTrace, lastTime);
    	tracker.start();	
    }
    
    private class TrackerTask extends Thread {
		int firstTrace;
		int lastTrace;
		float firstTime;
		float lastTime;
		
		public TrackerTask(int firstTrace, float firstTime, int lastTrace, float lastTime) {
			this.firstTrace = firstTrace;
			this.lastTrace = lastTrace;
			this.firstTime = firstTime;
			this.lastTime = lastTime;
		}
		
		public void run() {
			trackerRunTask(firstTrace, firstTime, lastTrace, lastTime);
		}
    }
	
    /**
     * synchronized makes overlapping TrackerTask threads run one at a time on this object. It runs
     * on the TrackerTask thread, so the listener callbacks and the error dialog are called from
     * there, not from the event thread.
     */
    private synchronized void trackerRunTask(int firstTrace, float firstTime, int lastTrace, float lastTime) {
		int ret;
		
		picktime[firstTrace] = firstTime;
		picktime[lastTrace] = lastTime;
		ret = trackingPicker.run(lastTrace, lastTime,
				nt, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], 
				picktime, trace_data, trace_xyz,
				trackingPicker.trackerTraceLen, 
				trackingPicker.trackerStep, 
				trackingPicker.trackerWindow, 
				trackingPicker.trackerTraces, 
				trackingPicker.trackerType);
		if (ret == 0)
			trackerUpdate(picktime, nt);
		else 
			JOptionPane.showMessageDialog(frame, "Error in Tracking Picker. Please do again!");
		
		// The status resets to 0 whether the run succeeded or not.
		listener.statusUpdate(0f);
	}
    
    @Override
	public void iterationComplete(int iteration, int sum) {
		// Reports progress as a fraction, e.g. iteration 3 of sum 12 gives 0.25.
		listener.statusUpdate((float)iteration/sum);
	}
	
	/**
	 * Collects traces with a positive time into xArray as 1-based numbers and zArray as times, in
	 * ascending trace order for a positive direction and descending otherwise. A single pick
	 * clears all picks and the click count; any other count, zero included, is sent with its
	 * length.
	 */
	private void trackerUpdate(float[] picktime, int nt) {
		int i;
	    int mk = 0;
	    
	    if(direction>0) {
		    for(i=0; i < nt; i++) {
		    	if(picktime[i]>0f) {
		    		xArray[mk] = i + 1;
		    		zArray[mk] = picktime[i];
		    		mk++;
		    	}
		    }
	    } else {
	    	for(i=nt-1; i>=0; i--) {
		    	if(picktime[i]>0f) {
		    		xArray[mk] = i + 1;
		    		zArray[mk] = picktime[i];
		    		mk++;
		    	}
		    }
	    }
	    
	    if(mk==1) {
	    	listener.trackerUpdate();
	    	
	    	for(i=0; i<nt; i++)
	    		picktime[i] = -1000f;
    		nClick = 0;
	    } else
	    	listener.trackerUpdate(xArray, zArray, mk);
	}
	
	/**
	 * Returns false without changing anything when no pick is positive. Otherwise the picks are
	 * cleared, every pick becomes a view point and every tenth one (indices 0, 10, 20, ...) a
	 * master point, so 25 picks give 3 master points; the line is added with an undo entry and the
	 * dirty flag set.
	 */
	public boolean buildLayer(LayerDoc doc) {
		int nt = this.picktime.length;
		int mk=0;
		
		for(int i=0; i<nt; i++) {
	    	if(picktime[i] > 0) {
	    		xArray[mk] = i + 1;
	    		zArray[mk] = picktime[i];
	    		mk++;
	    	}
	    }
		
		if(mk == 0)
			return false;
		
		for(int i=0; i<nt; i++)
			picktime[i] = -1000;
		nClick = 0;
			
		Line l = new Line();
    	l.id = doc.getUniqueID();
    	l.offset = offset;
    	int s = 10;
    	for (int i = 0; i < mk; i+=s) {
    		l.addMasterPoint((float)xArray[i], (float)zArray[i]);
    	}
    	for (int i = 0; i < mk; i++) {
    		l.addViewPoint((float)xArray[i], (float)zArray[i]);
    	}
    		
    	doc.lineSet.add(l);
    	doc.addUndoSet();
    	doc.lineDirty = true;
    	
    	return true;
	}
	
	public interface Listener {
		public void trackerUpdate();
		public void trackerUpdate(int i, float t);
		public void trackerUpdate(double[] xArray, double[] zArray, int n);
		public void statusUpdate(float percentage);
		public void statusUpdate(String message);
	}

}
