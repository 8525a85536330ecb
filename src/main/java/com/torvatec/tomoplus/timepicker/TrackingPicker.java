/*
 * Holds the settings for a native tracking run and relays progress reports from iterationComplete
 * to one registered listener. The static helpers clean up an array of pick times in place: a
 * velocity check on offset over time and jump checks against neighbouring picks mark bad picks as
 * -1000, and each helper returns whether it changed anything. snap moves a time onto a chosen
 * sample of a trace lobe, using getMaxAmp to find the largest-magnitude sample near the starting
 * point.
 */
package com.torvatec.tomoplus.timepicker;

import java.text.DecimalFormat;
import java.util.Arrays;

public class TrackingPicker {

	public int trackerType;
	public int trackerTraces;
	public float trackerTraceLen = -1.0f;
	public float trackerStep;
	public float minVelocity = 300;
	public float maxVelocity = 5000;
	public float trackerWindow;
	public int peakOrTrough=2;
	
    // - Register an interation listener which will provide feedback
    // about the progress of the tracking process
    private IterationListener _iterationListener;

    /**
     * Only one listener is kept, so a second call replaces the first.
     */
    public void addIterationListener(IterationListener il) {
        _iterationListener = il;
    }

    /**
     * Does nothing until a listener has been registered.
     */
    public  void iterationComplete(int i, int n) {
        if( _iterationListener != null ) {
            _iterationListener.iterationComplete(i,n);
        }
    }
	
	/**
	 * Declared native, so a matching native library must be loaded before the call, or the JVM
	 * throws UnsatisfiedLinkError.
	 */
	public native int run(
			int i_trackNumber,
			float i_trackLen,
			int i_trackType,
			int i_traceLen,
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
			int agc,
			int peakOrTrough);


    public static native String getErrorMessage();
    
	// velocity check only applies to offsets beyond 200 (meters, or the feet equivalent)
	public static boolean delSpikeCSGWithOffset(float[] pos, int traceNumber, boolean isMeter, float minVel, float maxVel, float[] offset, float[] dis, int agc, int lastLive) {
		boolean changeTime = false;
		float va;

		// A non-positive minimum velocity turns off all cleanup, and pos is returned unchanged.
		if (minVel <=0) return false;
		
		DecimalFormat df = new DecimalFormat();
		df.setGroupingUsed(false); // disable thousand separator.
		df.setMaximumFractionDigits(3);
		df.setMinimumFractionDigits(3);
		float deltapos=0;
		
		float vr[];
		// Thresholds are given in meters and scaled by 3.281 for feet, so minOffset is 200 or
		// 656.2.
		float spschange = 3.281f;
		if (isMeter) spschange = 1.0f;
		float minOffset=200*spschange;
		int spikeIndex = 0;
		boolean nearIPSCSG=false;
		

		vr = new float[traceNumber];
		
		// Clamping lastLive and raising agc to 1 keeps pos[i-1] and pos[i+1] inside the array in
		// the loops below.
		if (lastLive>=traceNumber-1) lastLive=traceNumber-2; 
		if (agc<=0) agc=1;
		for (int i = agc; i < lastLive; i++) {
			// vr is the apparent velocity across the two neighbours, for example offsets 100 and
			// 300 at times 0.1 and 0.3 give 1000. The 1111 marker avoids dividing by zero when the
			// two times are equal.
			if (i==0 || pos[i + 1]==pos[i - 1]) vr[i] = (1111.0f);
			else vr[i] = (offset[i + 1] - offset[i - 1])
					/ (pos[i + 1] - pos[i - 1]);
		}

		float diff[] = new float[traceNumber];
		for (int i = agc; i < lastLive; i++) {
			// diff is taken before any pick is rejected, and it is 0 wherever either pick is
			// already negative.
			if (i != 0 && pos[i - 1] >= 0 && pos[i]>=0)
				diff[i] = Math.abs(pos[i] - pos[i - 1]);
			else {
				diff[i] = (0);
			}
		}
		

		// Remove error picks with some conditions

		for (int i = agc; i < lastLive; i++) {
			if (agc != 0) va=(1111.0f);
			// A pick at offset 1000 and time 0.1 gives 10000, which is above the default 5000, so
			// it is rejected. Picks within minOffset are never checked.
			if (pos[i] > 0 && Math.abs(offset[i])>minOffset) {
				va = offset[i]/pos[i];
				if (Math.abs(va) > maxVel * spschange || Math.abs(va) < minVel * spschange) {
					pos[i] = (-1000.0f);
					changeTime = true;
					spikeIndex = i;
				}
			}

			// append some windows
			if (Math.abs(vr[i]) > 10000*spschange || Math.abs(vr[i]) < 100*spschange) {
 				// The first out-of-range apparent velocity records its index. If the next one
 				// comes exactly two traces later, the trace between them is rejected; any other
 				// gap only resets the state. spikeIndex can also be moved by the velocity check
 				// above.
 				if (!nearIPSCSG)
	 			{ 
					nearIPSCSG=true;
					spikeIndex=i;
	 			}else
	 			{
					if (i-spikeIndex==2)
					{
						pos[i-1] = (-1000.0f);
						changeTime = true;
						nearIPSCSG=false;
					}
	 				else {
	 					nearIPSCSG=false;
	 				}
	 			}
			}
		}

		deltapos = 3.0f;
		for (int i = agc+1; i < lastLive; i++) {

			// The ratio test keeps the pick when dis[i-1] is 0, because the result is infinite or
			// NaN and fails the comparison.
			if (Math.abs(diff[i]) > 0.1f) {

				if (Math.abs(dis[i] / dis[i - 1]) < deltapos) {
					pos[i] = (-1000.0f);
					changeTime = true;
				}
	
			} // end if delta > 0.1
		}
		
		diff = null;
		vr = null;

		return changeTime;

	}
	
	// Tracker 2 - some regular errors
	// return true, when some spike picks removed
	public static boolean delSpikeCSGWithOffset(float[] pos, int traceNumber, boolean isMeter, float minVel, float maxVel, float[] offset, float[] dis, int agc, int lastLive, boolean aggresive) {
		boolean changeTime = false;
		float va;
		 
		if (minVel <=0) return false;
		float[] vr;
		float spschange = 3.281f;
		if (isMeter) spschange = 1.0f;
		 
		float minOffset=200*spschange;
		int spikeIndex = 0;
		
		vr = new float[traceNumber];
		// Clamping to traceNumber-1 keeps pos[i+1] in range, and agc 0 is allowed because index 0
		// is guarded separately.
		if (lastLive>=traceNumber-1) lastLive=traceNumber-1;
		if (agc<=0) agc=0;
 
		for (int i = agc; i < lastLive; i++) {
			if ((i==0 || pos[i + 1]==pos[i - 1])) vr[i] = (1111.0f);
			else vr[i] = (offset[i + 1] - offset[i - 1])/ (pos[i + 1] - pos[i - 1]);
		}
		
		float diff[] = new float[traceNumber];
		for (int i = agc; i < lastLive; i++) {
			if (i != 0 && pos[i - 1] >= 0 && pos[i]>=0)
				diff[i] = Math.abs(pos[i] - pos[i - 1]);
			else {
				diff[i] = (0);
			}
		}
		
		// Remove error picks with some conditions
		for (int i = agc; i < lastLive; i++) {
			// When agc is 0 the velocity check is skipped entirely.
			if (agc != 0) {
				va=(1111.0f);     
				if (pos[i] > 0 && Math.abs(offset[i])>minOffset) {
					va = offset[i]/pos[i];
					if (Math.abs(va) > maxVel * spschange || Math.abs(va) < minVel * spschange) {
						pos[i] = (-1000.0f);
						changeTime = true;
						spikeIndex = i;
					}
				}
			}
		}
 
		if (aggresive) {
			for (int i = agc+1; i < lastLive; i++) {

				// Here the trace after i is rejected, and only when the pick before it is still
				// positive.
				if ((Math.abs(vr[i]) > 10000*spschange || Math.abs(vr[i]) < 100*spschange) && pos[i-1]>0) {
					pos[i+1] = (-1000.0f);
					changeTime = true;
					
				}
				 
			}

			// middle is the first nonzero sorted jump at or after the two-thirds position, read no
			// further than the second-to-last entry. For example, with 9 entries the search starts
			// at index 6.
			float[] tinorder = new float[diff.length];
			
			System.arraycopy(diff, 0, tinorder, 0, diff.length);
			Arrays.sort(tinorder);
			int index = tinorder.length*2/3;
			float middle=tinorder[index];
			while (middle==0)
			{  
				index++;
				if (index==tinorder.length-1) break;
				middle=tinorder[index];
			}
		 
			tinorder=null;
			
			// follow a removed spike until the picks return to the previous level
			spikeIndex=-10;
			// spikeIndex -10 means no spike is being followed. After a rejection the last good
			// trace becomes the reference, and later picks stay rejected while they differ from it
			// by more than 4*middle.
			for (int i = agc+1; i < lastLive; i++) {
				if (spikeIndex<0) {
					if ((Math.abs(diff[i]) > middle*4 && Math.abs(diff[i]) > 0.04f && Math.abs(dis[i] / dis[i - 1]) < 3.0f)
							|| (Math.abs(diff[i]) > middle*4 && Math.abs(diff[i]) > 0.04f && Math.abs(dis[i - 1] / dis[i]) < 3.0f)) {
						pos[i] = (-1000.0f);
						changeTime = true;
						spikeIndex = i-1;
					}
				} else if (Math.abs(pos[i]-pos[spikeIndex]) > middle*4 && Math.abs(diff[i]) > 0.04f) {
					pos[i] = (-1000.0f);
				} else {
					spikeIndex=-10;
				}
			}
		}
		
		vr = null;
		diff = null;

		return changeTime;
	}
 
		 
		// Tracker 2 - some regular errors
		// return true, when some spike picks removed
		public static boolean delSpikeCOG(float[] pos, int traceNumber, boolean isMeter, float minVel, float maxVel, float[] offset, float maxTime,int agc, int lastLive, boolean aggresive) {
			boolean changeTime = false;
			float va;
			 
			if (minVel <=0) return false;
			
			float spschange = 3.281f;
 
			if (isMeter) spschange = 1.0f;
			// Jumps are scaled by 1000, and 1 is stored where either pick is negative or i is 0.
			// lastLive is not clamped here, so it must not exceed traceNumber.
			float diff[] = new float[traceNumber];
			for (int i = 0; i < traceNumber; i++) {
				if (i != 0 && pos[i - 1] >= 0 && pos[i]>=0)
					diff[i] = Math.abs((pos[i] - pos[i - 1])*1000.0f);
				else {
					diff[i] = (1);
				}
			}
		 
			float minOffset=200*spschange;
		  	 
			for (int i = agc+1; i < lastLive; i++) {
				va = 1111.0f;
				if (pos[i] > 0 && Math.abs(offset[i])>minOffset) {
					va = offset[i]/pos[i];
				if (Math.abs(va) > maxVel * spschange || Math.abs(va) < minVel * spschange) {
						pos[i] = -1000.0f;
						changeTime = true;
				}
				}
			}
				
			int previous_index=-10;
			float middle=20;
			if (aggresive) {
				float[] tinorder = new float[diff.length];
				
				System.arraycopy(diff, 0, tinorder, 0, diff.length);
				Arrays.sort(tinorder);
				int index = tinorder.length*2/3;
				middle=tinorder[index];
				// The threshold search skips scaled jumps below 2 rather than only zeros.
				while (middle<2)
				{  
					index++;
					if (index==tinorder.length-1) break;
					middle=tinorder[index];
				}
			 
				tinorder=null;
			
				for (int i = agc+1; i < lastLive; i++) { 
 
					if (previous_index>=0) {
						// While following a spike, each pick is compared with the last good pick.
						// With middle 5 the limit is 40, since both 20 and 40 must be exceeded.
						if ((Math.abs((pos[i]-pos[previous_index])*1000.0f) > middle*4 && Math.abs((pos[i]-pos[previous_index])*1000.0f)>40)) {
							pos[i] =  (-1000.0f);
						}else								{
							previous_index=-10;
						} 
					
					}else								 
						if ((Math.abs(diff[i])>middle*4 && Math.abs(diff[i])>40))
						{
							pos[i] = (-1000.0f);
							previous_index=i-1;
							changeTime = true;
						}
			
				 					 
				}
			}else 
			{
				// Without aggresive, a fixed limit of 80 scaled units applies and middle is not
				// used.
				for (int i = agc+1; i < lastLive; i++) { 
					if (Math.abs(diff[i])>80)
					{
						pos[i] = (-1000.0f);
						changeTime = true;
					}
				}
			}
			
			diff = null;
			return changeTime;
		}

	public static double snap(float[] a, double dt, double time, int plusMinus) {
		int lsample = 0, usample = 0;
		int sampleOffset;
		int maxsample;
		int samples = a.length - 1;
		double newTime = time;
		float fmaxvalue;

		float[] tmma;

		// A NaN amplitude means no lobe was found, for example when pos is within two samples of
		// the end; -1000 is then returned.
		int pos = (int) Math.round(time / dt);
		tmma = getMaxAmp(pos, a);

		if (Float.isNaN(tmma[0]))
			return -1000.0;

		// Mode 1 uses the lobe around a nonzero sample. With lobe 10..20 and peak 13, 3 <= 7, so
		// pos becomes 10. With peak 18 the offset is min(8,2)=2, so pos is capped at 16. A zero
		// sample leaves pos as it is.
		if (plusMinus == 1) {
			if (a[pos] < 0 || a[pos] > 0) {
				lsample = pos;
				usample = pos;
				for (int i = pos; i > 0; i--) {
					if (a[i] * a[i - 1] < 0.0f) {
						lsample = i;
						break;
					}
				}

				for (int i = pos; i < samples; i++) {
					if (a[i] * a[i + 1] < 0.0f) {
						usample = i;
						break;
					}
				}

				fmaxvalue = a[lsample];
				tmma[1] = lsample;

				for (int i = lsample; i <= usample; i++) {
					if (Math.abs(fmaxvalue) < Math.abs(a[i])) {
						fmaxvalue = a[i];
						tmma[1] = i;
					}
				}

				if ((tmma[1] - lsample) <= (usample - tmma[1]))
					pos = lsample;
				else {
					sampleOffset = (int) Math.min((tmma[1] - lsample),
							(usample - tmma[1]));
					if (pos > (int) (tmma[1] - sampleOffset))
						pos = (int) (tmma[1] - sampleOffset);

					if (pos < lsample)
						pos = lsample;
				}

			} // end if amp==0
		} // end if pm 
		else {
			lsample = pos;
			usample = pos;
			// pos is clamped so that a[pos] stays readable, but lsample and usample keep the
			// unclamped value.
			if (pos < 1)
				pos = 1;
			else if (pos > samples - 2)
				pos = samples - 2;

			// Mode 2 ends on the extremum of a negative lobe, moving to the earlier lobe when the
			// sample is positive. Mode 3 ends on a positive lobe, moving later when the sample is
			// negative. A zero sample leaves the clamped pos unchanged.
			if ((plusMinus == 2 && a[pos] < 0) || (plusMinus == 3 && a[pos] > 0))
			{
				pos = (int) tmma[1];
				for (int i = pos; i > 0; i--) {
					if (a[i] * a[i - 1] < 0.0f) {
						lsample = i;
						break;
					}
				}

				for (int i = pos; i < samples; i++) {
					if (a[i] * a[i + 1] < 0.0f) {
						usample = i;
						break;
					}
				}

				fmaxvalue = a[lsample];
				maxsample = pos;

				for (int i = lsample + 1; i <= usample; i++) {

					if (Math.abs(fmaxvalue) < Math.abs(a[i])) {
						fmaxvalue = a[i];
						maxsample = i;
					}
				}
				pos = maxsample;
			}else if ((plusMinus == 2 && a[pos] > 0)) {
				 
				lsample = pos;
				usample = pos;

				// check downside
				for (int i = pos; i > 0; i--) {

					if (a[i] * a[i - 1] < 0.0f) {
						usample = i - 1;
						break;
					}
				}

				for (int i = usample - 1; i > 0; i--) {

					if (a[i] * a[i - 1] < 0.0f) {
						lsample = i;
						break;
					}
				}

				fmaxvalue = a[lsample];
				maxsample = lsample;

				for (int i = lsample; i < usample; i++) {
 					if (Math.abs(fmaxvalue) < Math.abs(a[i])) {
						fmaxvalue = a[i];
						maxsample = i;
					}
				}

				pos = maxsample;
			} else if (plusMinus == 3 && a[pos] < 0) {

				lsample = pos;
				usample = pos;

				// check upside
				for (int i = pos; i < samples; i++) {

					if (a[i] * a[i + 1] < 0.0f) {
						lsample = i + 1;
						break;
					}
				}

				for (int i = lsample + 1; i < samples; i++) {

					if (a[i] * a[i + 1] < 0.0f) {
						usample = i;
						break;
					}
				}

				fmaxvalue = a[lsample];
				maxsample = lsample;

				for (int i = lsample; i < usample; i++) {
 					if (Math.abs(fmaxvalue) < Math.abs(a[i])) {
						fmaxvalue = a[i];
						maxsample = i;
					}
				}

				pos = maxsample;
			}
		}

		tmma = null;
		newTime = (pos) * dt;
		return newTime;

	}
	
	// get max amplitude and its sample index within the lobe around pos
	private static float[] getMaxAmp(int pos, float a[]) {
		float fmaxvalue;
		int samples = a.length - 2;
		int usample = pos;
		float maxpos[]= new float[2];
		int newpos;
		int lsample = pos;

		boolean badTrace = true;

		if (pos >= samples) {
			maxpos[0] = Float.NaN;
			return (maxpos);
		}
		newpos = pos;

		// A zero sample is replaced by the first nonzero sample after it.
		if (a[newpos] == 0) {
			for (int i = newpos + 1; i < a.length - 1; i++) {
				if (a[i] != 0) {
					newpos = i;
					break;
				}
			}
		}

		fmaxvalue = a[newpos];

		for (int i = newpos; i >= 0; i--) {
			// A zero or a sign change ends the lobe. NaN is returned only when neither direction
			// finds such a boundary.
			if (a[i] * fmaxvalue <= 0.0f) {
				lsample = i + 1;
				badTrace = false;
				break;
			}
		}

		for (int i = newpos + 1; i < a.length - 1; i++) {
			if (a[i] * fmaxvalue <= 0.0f) {
				usample = i - 1;
				badTrace = false;
				break;
			}
		}

		if (badTrace) {
			return new float[] { Float.NaN };
		}

		fmaxvalue = a[lsample];
		maxpos[1] = lsample;

		// For a = {0.2,-0.1,-0.5,-0.3,0.4,0.1} and pos 1, the lobe is 1..3 and the result is
		// {-0.5, 2}.
		for (int i = lsample+1; i <= usample; i++) {
			if (Math.abs(fmaxvalue) < Math.abs(a[i])) {
				fmaxvalue = (a[i]);
				maxpos[1] = (i);
			}
		}

		maxpos[0] = fmaxvalue;

		return (maxpos);
	}
	
	/**
	 * Receives the current iteration and the total number of iterations.
	 */
	public interface IterationListener {
	    void iterationComplete(int iteration, int maxIter);
	}
	  
}
