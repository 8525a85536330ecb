/*
 * Decodes raw trace bytes cached by the view's process type into in-memory seismic data sources,
 * where each trace is a 240-byte header followed by 4-byte float samples. The public getters wrap
 * the current or previous record in a cgMemoryReader, optionally as the difference between the
 * two, or return per-trace autocorrelations. Every record load also recomputes the x range
 * reported by getMinXValue and getMaxXValue.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.DO_FFT;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

public class MemorySegy
{
	private prepView view;
	/**
	 * Start at plus and minus the largest float so that the first header value read narrows the
	 * range.
	 */
	private double xmin = 3.4028234663852886E38;
	private double xmax = -3.4028234663852886E38;
	public MemorySegy(prepView view) 
	{
		this.view=view;
	}
	
	public void dispose()
	{
		// Any later call that reads view will throw NullPointerException.
		view = null;
	}
	
	//获取当前记录数据，可获取相邻前后的差分。
	public cgMemoryReader getMemorySegyData(boolean diff)
	{		
		cgMemoryDataSource last = getMemorySegyData(view.processType.processIndex);
		// Index 0 has no previous record, so it is returned unchanged. When trace counts match,
		// each current sample becomes previous minus current; a trace with a different sample
		// count stops the loop, leaving it and all later traces raw.
		if(diff && view.processType.processIndex >= 1)
		{
			cgMemoryDataSource pre = this.getMemorySegyData(view.processType.processIndex - 1);
			if(pre != null && last != null)
			{
				int traces, ct;
				traces = last.getNumberOfTraces();
	  			ct = pre.getNumberOfTraces();
	  			if(traces == ct)
		  			for(int i=0;i<ct;i++)
		  			{
		  				float[] pamp = last.getTraceData(i).getSamples();
		  				float[] camp = pre.getTraceData(i).getSamples();
		  				if(pamp.length != camp.length) break;
		  				for(int j=0;j<pamp.length;j++)
		  					pamp[j] = camp[j] - pamp[j];
		  			}
			}
		}
		if(last != null)
			return new cgMemoryReader(last);
		return null;
	}
	//获取前一次记录数据，可获取相邻前后的差分。
	public cgMemoryReader getMemoryPreSegyData(boolean diff)
	{		
		cgMemoryDataSource last = getMemorySegyData(view.processType.processIndex - 1);
		if(last == null) return null;
		if(diff)
		{
			cgMemoryDataSource current = getMemorySegyData(view.processType.processIndex);
			int traces, ct, nt, ns;
			traces = last.getNumberOfTraces();
  			// A missing current record counts as 0 traces, so the previous record is returned
  			// undifferenced.
  			ct = current == null ? 0 : current.getNumberOfTraces();
			// Only the overlap is differenced: with 120 and 100 traces, traces 100 to 119 keep
			// their raw samples.
			nt = Math.min(ct, traces);
			ns = 0;
  			for(int i=0;i<nt;i++)
  			{
  				float[] pamp = last.getTraceData(i).getSamples();
  				float[] camp = current.getTraceData(i).getSamples();
   				ns = Math.min(pamp.length, camp.length);
  				for(int j=0;j<ns;j++)
  					pamp[j] = pamp[j] - camp[j];
  			}
  			current = null;
		}
		cgMemoryReader mreader = new cgMemoryReader(last);
		return mreader;
	}
	
	/**
	 * If nothing is cached, loadTraces is asked once; a still-missing record or any decoding
	 * exception yields null.
	 */
	private cgMemoryDataSource getMemorySegyData(int index)
	{
		byte[] traces = view.processType.getTraces(index);
		if(traces == null)
		{
			view.processType.loadTraces(index);
			traces = view.processType.getTraces(index);
		}
		if(traces==null) return null;
		try
		{
			int numTrace   = view.processType.getNR(index);
			int sampleNum = view.processType.getNT(index);
			float dt     = view.processType.getDT(index);
			// With 1000 samples a trace spans 4240 bytes, so sample 3 of trace 2 starts at
			// 2*4240+240+12 = 8732.
			int bytesPerTrace = 240 + 4 * sampleNum;			
			cgMemoryDataSource ds = new cgMemoryDataSource(numTrace, sampleNum, 2);
			ds.setStartValue(view.processType.getStartY(index));
			ds.setSampleRate(dt);
			float[] src;
			for(int i = 0; i < numTrace; i++) 
			{
				view.statusUpdate((1+i)/(float)numTrace);
				src = new float[sampleNum];
				for(int j = 0; j < sampleNum; j++) {
					src[j] = ByteUtil.getFloat(traces, (i * bytesPerTrace + 240) + j*4); 
				}
				ds.getTraceData(i).setSamples(src);
			}		
			setTraceHeader(ds, numTrace, index);
			view.statusUpdate(0);
			traces = null;
			return ds;
		}
		catch (Exception ioe)
		{
			Debug.printStackTrace(ioe);
		}
		return null;
	}
	
	/**
	 * Rereads the cached bytes for index and resets xmin and xmax, so the range describes the
	 * record loaded most recently.
	 */
	private void setTraceHeader(cgMemoryDataSource ds, int numTrace, int index)
	{
		double[][] hv = new double[3][numTrace];
		xmin = 3.4028234663852886E38;
		xmax = -3.4028234663852886E38;
     	byte[] traces = view.processType.getTraces(index);
		int bytesPerTrace = view.processType.getNT(index)*4 + 240;
		for (int i = 0; i < numTrace; ++ i) 
		{
			// Zero means 1, a negative scaler divides and a positive one multiplies: -100 becomes
			// 0.01, turning a stored 12345 into 123 after truncation.
			float scaler = (float)ByteUtil.getShort(traces, i * bytesPerTrace + 68);
			if(scaler == 0.0f) scaler = 1.0f;
			else if(scaler < 0.0f) scaler = -1.0f/scaler;
			hv[0][i]=ByteUtil.getInt(traces, i * bytesPerTrace + 36);
			int ii = ByteUtil.getInt(traces, i * bytesPerTrace + 40);
			hv[1][i] = (int)(scaler * ii);
			hv[2][i]=ByteUtil.getFloat(traces, i * bytesPerTrace + 208);
			if(xmin > hv[2][i]) xmin = hv[2][i];
        	if(xmax < hv[2][i]) xmax = hv[2][i];
		}		

		ds.getTraceHeaderField(0).setName(" ");
		ds.getTraceHeaderField(0).setFieldData(hv[0]);
		ds.getTraceHeaderField(0).setKeyType(3);

		ds.getTraceHeaderField(1).setName("  ");
		ds.getTraceHeaderField(1).setFieldData(hv[1]);
		ds.getTraceHeaderField(1).setKeyType(3);
	}
	
	/**
	 * Uses the current record's cached bytes without calling loadTraces; with all false, the
	 * sample count and each trace come from traceDataQC.
	 */
	public cgMemoryReader getMemorySegyData_AutoCorrelation(float maxTime, boolean all) //get auto-correlation data
	{
		byte[] traces = view.processType.getTraces(view.processType.processIndex);
		try
		{
			int numTrace   = view.processType.getNR(view.processType.processIndex);
			float dt     = view.processType.getDT(view.processType.processIndex);
			int np = view.processType.getNT(view.processType.processIndex);
			int sampleNum0 = np;
			if(!all)
				sampleNum0 = view.traceDataQC.getNumberSamples();
			// maxTime 0.5 with dt 0.002 gives 250, and 1000 input samples cap it at 500, so 250
			// lags are kept.
			int sampleNum = (int)Math.min(maxTime/dt, sampleNum0/2);
			cgMemoryDataSource ds = new cgMemoryDataSource(numTrace, sampleNum, 0);
			ds.setSampleRate(dt);
			// Reused for every trace; with all true, src is this same array.
			float[] src0 = new float[np];
			float[] src, dst = null;
			int bytesPerTrace = 240 + 4 * np;
			for(int i = 0; i < numTrace; i++)
			{
				view.statusUpdate((1+i)/(float)numTrace);
				for(int j = 0; j < np; j++)
					src0[j] = ByteUtil.getFloat(traces, (i * bytesPerTrace + 240) + j*4); 
				if(all)
					src = src0;
				else
					src = view.traceDataQC.getNewSamples(src0, i);
				// NaN or all-zero traces are copied, not correlated.
				if(!isValidTrace(src))
				{
					dst = copy(src, sampleNum);
				}					
				else
				{
					dst = DO_FFT.correlation(src, src, sampleNum);					
				}
				ds.getTraceData(i).setSamples(dst);
			}	
			cgMemoryReader mreader = new cgMemoryReader(ds);
			view.statusUpdate(0f);
			return mreader;
		}
		catch (Exception ioe)
		{
			Debug.printStackTrace(ioe);
		}
		return null;
	}
	
	public boolean isValidTrace(float[] trace) //if trace is valid
	{
		// Checks about 100 evenly spaced samples: 1000 samples step by 10, and fewer than 100
		// check every one. An empty array is invalid.
		int len = trace.length;
		int n = len/100;
		if(n==0) n = 1;
		float sum = 0;
		for(int i=0; i<len; i+=n)
		{
			if(Float.isNaN(trace[i]))
				return false;
			sum += Math.abs(trace[i]);
		}
		if(sum==0)
			return false;
		return true;
	}	
	
	private float[] copy(float[] source, int m)
	{
		float[] detination = new float[m];
		System.arraycopy(source, 0, detination, 0, m);
		return detination;
	}
	
	public double getMinXValue()
	{
		return xmin;
	}
	
	public double getMaxXValue()
	{
		return xmax;
	}
}
