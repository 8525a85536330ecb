/*
 * Builds an in-memory seismic data set by sampling a SEG-Y reader along a line. For every shot and
 * trace position, it reads a short time window centered on the line's view point y and keeps the
 * window's mean power. The result is transposed so that each output trace holds one value per
 * shot. It is wrapped in a memory reader and then optionally rescaled per trace. Buffers and the
 * data source are created on the first call and reused afterwards.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.util.cgRangeInt;

public class MemorySegy
{
	private cgSegyReader reader 		= null;
	private cgMemoryDataSource ds 		= null;
	private cgTraceData data;
	private cgRangeInt sampleRange;
	private Line line;
	public float[][] traces;
	public float[][] tempSrc;
	private int nTrace,nShot;
	private float zMin;
	
	public MemorySegy(cgSegyReader reader, Line line,int ns,int nr,float zMin)
	{
		this.reader 	= reader;		
		this.line		= line;
		nShot 			= ns;
		nTrace 			= nr;
		this.zMin 		= zMin;
	}
	public void dispose()
	{
		reader = null;
		ds = null;
	}
	public cgMemoryReader getMemorySegyData(float w,int maxType)
	{
		try
		{
			int sampleNum0 	= (int) reader.getMetaData().getSamplesPerTrace();
			float dt 			= (float) reader.getMetaData().getSampleRate()*1000f;
			// Half-window in samples: with w = 40 and dt = 4, h = 5, so each window spans 11
			// samples before clamping to the trace ends.
			int h 				= (int)(w/dt/2f);
			int sampleNum 		= nShot;
			int numTrace 		= nTrace;		
			if(ds==null)
			{
				ds 					= new cgMemoryDataSource(numTrace, sampleNum,0);
				ds.setSampleRate(dt);
			}
			if(data==null) 		data = new cgTraceData();
			if(sampleRange==null) sampleRange = new cgRangeInt();
			if(traces==null)	traces = new float[nTrace][nShot];
			if(tempSrc==null)	tempSrc = new float[nTrace][nShot];
			for (int is = 0; is < nShot; is++)
			{ 
				// mean of data^2 within +/- h time samples
				for(int i=0;i<nTrace;i++)
				{
					// The line needs at least nTrace view points; time is taken relative to zMin
					// before it is turned into a sample index.
					float time = line.getViewPoint(i).y-zMin;
					int tIndex = (int) (time / dt);
					int tIndex1 = tIndex - h;
					int tIndex2 = tIndex + h;
					// truncate
					if (tIndex1 < 0) tIndex1 = 0;
					if (tIndex2 >= sampleNum0) tIndex2 = sampleNum0 - 1;	
					int mm = tIndex2 - tIndex1 + 1;
					sampleRange.setRange(tIndex1, tIndex2);
					// read trace samples
					int k = i + is*nTrace;
					// Input traces are ordered shot by shot, so trace i of shot is sits at index i
					// + is*nTrace.
					reader.process(k,sampleRange, data);       
					float[] temp = data.getSamples();
					// mean power within +/- h time samples
					if (h == 0)
						tempSrc[i][is] =temp[0];	
					else
					{
						float m	=0f;
						for(int j=0;j<mm;j++)
							m += temp[j]*temp[j];
						tempSrc[i][is] = m/mm;
					}
				}
			}
			for(int i=0;i<nTrace;i++)
			{
				float[] dst		=  tempSrc[i];
				traces[i] 		=  dst;
				ds.getTraceData(i).setSamples(dst);
			}
			cgMemoryReader mreader = new cgMemoryReader(ds);
			// postproc
			if(h>0)
			{
				if(maxType==1)processData(traces);
				else processData2(traces);
			}
			return mreader;
		}
		catch(Exception e)
		{
			// After a failure, reader stays null, so any later call throws inside the try and also
			// returns null.
			reader = null;
			ds = null;
			Debug.printStackTrace(e);
		}
		return null;
	}
	public void processData2(float[][] traces)
	{
		int np = traces.length;
		int ns = traces[0].length;
		for(int i=0;i<np;i++)
		{
			float min=traces[i][0];
			float max=traces[i][0];
			for(int j=0;j<ns;j++)
			{
				if(min>traces[i][j])min=traces[i][j];
				if(max<traces[i][j])max=traces[i][j];
			}
			float r = 0;
			// Scales each trace to 0..100: values 2 to 6 give r = 25, so 4 maps to 50. A flat
			// trace has r = 0 and becomes all zeros.
			if(max-min>0)r = 100/(max-min);
			for(int j=0;j<ns;j++)
			{
				traces[i][j] = (traces[i][j]-min)*r;
			}
		}
	}
	///////////////////////////////////////////////////////////////////////////////
	private void processData(float[][] traces)
	{
		int np = traces.length;
		int ns = traces[0].length;
		// The smoothing half-window is a twentieth of the trace count: 100 traces give h = 5, and
		// fewer than 20 give h = 0, which leaves the means unsmoothed.
		int h 			= np/20;
		float[] R		= new float[np];
		float max 		= 0;
		for(int i=0;i<np;i++)
		{
			for(int j=0;j<ns;j++)
				R[i] += traces[i][j];
			R[i] /=ns;
			if(max<R[i]) max=R[i];
		}
		// set base 
		max *= 0.02f;
		// Floors each trace mean at 2% of the largest mean, so dividing by it cannot blow up weak
		// traces.
		for(int i=0;i<np;i++)
			if(R[i]<max)R[i] = max;
		
		// power smooth window
		R = getPowerSmoothData(R,h,2);
		// normalize
		for(int i=0;i<np;i++)
		{
			for(int j=0;j<ns;j++)
				if(R[i] != 0) traces[i][j] /= R[i];
		}
	}
	private float[] getPowerSmoothData(float[] src,int h,int flag)
	{
		int np = src.length;
		float[] dst 	= new float[np];
		if(flag==1)
		{
			src[0] *=src[0];
			for(int i=1;i<np;i++) src[i] = src[i-1] + src[i]*src[i];
		}
		else
		{
			// Turns src into running sums in place, overwriting the caller's array; each window
			// sum is then the difference of two entries.
			for(int i=1;i<np;i++) src[i] = src[i-1] + src[i];
		}
		// Near the start, the window shrinks symmetrically, so dst[i] averages elements 0..2i;
		// this needs 2h < np.
		for(int i=0;i<=h;i++) dst[i] = src[i*2]/(i*2+1);
		int hh = h*2+1;
		if(flag==1)
		{
			for (int i=h+1;i<np-h;i++) dst[i] = (src[i+h]-src[i-h-1])/hh;
			for (int i=np-h;i<np;i++) dst[i]=dst[np-(h)-1];
		}
		else
		{
			for (int i=h+1;i<np-h;i++) dst[i] = (src[i+h]-src[i-h-1])/hh;
			for (int i=np-h;i<np;i++) 
			{
				// At the end, the window shrinks the same way: with np = 10 and h = 2, i = 8
				// averages elements 7..9, and i = 9 uses element 9 alone.
				hh = np-1-i;
				dst[i]=(src[np-1]-src[i-hh-1])/(hh*2+1);
			}
		}
		return dst;
	}
}
