/*
 * Builds in-memory trace sets for a chain of seismic processing steps and caches each result as a
 * cgMemoryReader in mreader, at slot ProcessType.type - 1. A call returns the cached reader if
 * that slot is filled. Otherwise it picks an input, which is the given reader for types 1 and 20
 * and the previous step's cached output for most others. It then runs a per-trace operation chosen
 * by the integer type and stores the output. Mute flags set by the mute steps persist between
 * calls so later steps can reapply those mutes. Progress goes to an optional MemorySegyListener,
 * including f-x deconvolution iteration callbacks.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.tomoplus.timepicker.stationData;
import com.torvatec.util.DO_FFT;
import com.torvatec.util.TaperFilter;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.util.Arrays;

/**
 * Implements the FXDecon iteration callback so f-x deconvolution progress reaches the same
 * listener as the trace-loop progress.
 */
public class MemorySegy implements FXDecon.IterationListener {
	/**
	 * Input for the next trace loop; reassigned at the start of each getMemorySegyData call
	 * according to type, and nulled on failure or dispose.
	 */
	private cgSeismicReader reader = null;
	/**
	 * Output of the most recent run; replaced on every run that gets past the cache check.
	 */
	private cgMemoryDataSource ds;
	private postpPlot plot;
	private postpDoc doc;
	private MemorySegyListener listener = null;
	/**
	 * Set by type 3 (hasMute0), 13 (hasMute1) and 12 (hasMute2); later steps read them to reapply
	 * those mutes to their output.
	 */
	private boolean hasMute0;
	private boolean hasMute1;
	private boolean hasMute2;
	/**
	 * Sample count and rate recorded from the type-1 input; the time-to-depth branches (9, 19) use
	 * them as the depth grid.
	 */
	private int nSamples;
	private float depthInterval;
	
	/**
	 * One cached result per process, ProcessType.size slots, indexed by process number minus one.
	 */
	public cgMemoryReader[] mreader;
	
	public MemorySegy(cgSeismicReader reader, postpPlot plot) {
		this.reader = reader;
		this.plot = plot;
		// doc stays null when plot has no view; steps that read doc then throw inside the try, and
		// the call returns null.
		if(plot != null && plot.view != null)
			doc = plot.view.doc;
	
		mreader = new cgMemoryReader[ProcessType.size];
	}
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addMemorySegyListener(MemorySegyListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Cached readers in mreader are kept; only clear() drops them.
	 */
	public void dispose() {
		reader = null;
		ds = null;
		plot = null;
	}
	
	/**
	 * Stores the reader in the field and runs type 100 (autocorrelation) over traces 0..nt
	 * inclusive, which is nt + 1 traces. No branch reassigns reader for type 100, so the null
	 * argument is never read.
	 */
	public cgMemoryReader getMemorySegyData(cgSeismicReader reader, int nt) {
		this.reader = reader;
		return getMemorySegyData(null, 100, 0, nt);
	}
	
	public cgMemoryReader getMemorySegyData(cgSeismicReader reader_, int type, int startTrace, int endTrece) {
		// A cache hit returns at once, whatever type or trace range was asked for.
		if(mreader[ProcessType.type - 1] != null)
			return mreader[ProcessType.type - 1];
		
		// process must be done on previous data
		if(type == 1) {
			// Type 1 starts a new chain from the supplied reader and drops every mute flag.
			reader = reader_;
			hasMute0 = false;
			hasMute1 = false;
			hasMute2 = false;
		}
		else if(type == 5 ||
				type == 6 ||
				type == 2 ||
				type == 10 ||
				type == 7 ||
				type == 18 ||
				type == 8 ||
				type == 11 ||
				type == 4 ||
				type == 9 ||
				type == 17 ||
				type == 19) {
			// Cached outputs are zero-based, so the range is shifted to start at 0 while keeping
			// its count: 40..99 becomes 0..59, still 60 traces.
			reader = mreader[ProcessType.getPreviousType() - 1];
			endTrece = endTrece - startTrace;
			startTrace = 0;
		}
		else if(type == 12) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			endTrece = endTrece - startTrace;
			startTrace = 0;
			// Only records that a bottom mute exists; the switch below applies it for this step.
			hasMute2 = true;
		}
		else if(type == 13) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			endTrece = endTrece - startTrace;
			startTrace = 0;
			hasMute1 = true;
		}
		else if(type == 3) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			endTrece = endTrece - startTrace;
			startTrace = 0;
			// Type 3 has no switch case; its top mute is applied after the switch.
			hasMute0 = true;
		}
		else if(type == 14) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			endTrece = endTrece - startTrace;
			startTrace = 0;
		}
		else if(type == 16) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			endTrece = endTrece - startTrace;
			startTrace = 0;
		}
		else if(type == 20) {
			// Type 20 reads the supplied reader but is still rebased to trace 0.
			reader = reader_;
			endTrece = endTrece - startTrace;
			startTrace = 0;
		}
		
		try {
			float[] allTrace = null;

			TraceConversionTD traceConversion = null;
			int mnz = 0;
			float mdz = 0;
			float velmin = 0;
			float dtt = 0;
			int ntt = 0;
			float dzz = 0;
			int nzz = 0;
			
			// Sampling of whichever input was chosen; dt is in seconds, as the ms conversions
			// below show.
			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			float dt = (float) reader.getMetaData().getSampleRate();
			int index0 = 0;
			// Default AGC window, used unless the view supplies one for type 11.
			int agcMs = 500;
			int numTrace = endTrece - startTrace + 1;
			// mm and interval are the output samples per trace and output sample rate; only
			// autocorrelation and the time/depth conversions change them.
			int mm = sampleNum;
			float interval = dt;
			Deconvolution decon = null;
			int opLen = 10;
			int predLen = 1;
			TaperFilter filter = null;
			// Fallback corners if the view throws before supplying frequencies.
			float lowF1 = 0, lowF2 = 1, highF3 = 2, highF4 = 3;
			int nFilter = 5;
			TaperFilter[] taperFilter = null;
			float[] lowC1 = null, lowC2 = null, highC3 = null, highC4 = null;

			if(type == 100) {
				// Autocorrelation keeps lags up to 0.51 s, capped at half the trace: dt 0.004
				// gives 127 lags, and min(127, 500) for 1000 samples is 127.
				int kk = (int)(0.51f / dt);
				mm = Math.min(kk, mm / 2);
			}
			else if(type == 1) {
				// Remembered so a later time-to-depth step can rebuild this depth sampling.
				depthInterval = dt;
				nSamples = sampleNum;
			}
			else if(type == 6) {
				float lowC = 0, highC = 100.0f;
				// On any failure the band stays 0..100.
				try {	
					lowC = plot.view.getLowestFrequency();
					highC = plot.view.getHighestFrequency();
				}
				catch(Exception ex) {
				}
				
				// Splits the band into 2n+1 = 11 equal parts; filter i uses parts 2i..2i+3, so
				// neighbours overlap. With 0..110, dh is 10: filter 0 is 0/10/20/30, filter 1 is
				// 20/30/40/50, filter 4 is 80/90/100/110.
				float dh = ((highC - lowC) / (nFilter * 2 + 1));
				lowC1 = new float[nFilter];
				lowC2 = new float[nFilter];
				highC3 = new float[nFilter];
				highC4 = new float[nFilter];
				int ii = 0;
				for(int i = 0; i < nFilter; i++) {
					lowC1[i] = lowC + dh * (ii + 0);
					lowC2[i] = lowC + dh * (ii + 1);
					highC3[i] = lowC + dh * (ii + 2);
					highC4[i] = lowC + dh * (ii + 3);
					ii += 2;
				}
				taperFilter = new TaperFilter[nFilter];
				for(int i = 0; i < nFilter; i++)
					taperFilter[i] = new TaperFilter(sampleNum, dt, lowC1[i], lowC2[i], highC3[i], highC4[i]);
			}
			else if(type == 11) {
				// Outside any inner try, so a failure here aborts the whole run.
				agcMs = plot.view.getAGCMs();
			}
			else if(type == 7 || type == 18) {
				try {	
					lowF1 = plot.view.getLowestFrequency();
					highF4 = plot.view.getHighestFrequency();
					// Ramps are one tenth of the band on each side: 10..60 gives corners 10, 15,
					// 55, 60.
					float dh = ((highF4 - lowF1) / 10.0f);
					lowF2 = lowF1 + dh;
					highF3 = highF4 - dh;
				}
				catch(Exception ex) {
				}
				filter = new TaperFilter(sampleNum, dt, lowF1, lowF2, highF3, highF4);
			}
			else if(type == 5) {
				decon = new Deconvolution();
				try {
					// operator length and prediction lag are given in ms, converted to samples
					opLen = plot.view.getOperatorLength();
					predLen = plot.view.getPredictionLag();
					// Converts ms to samples: 80 ms at dt 0.004 is 20 samples; a 2 ms lag
					// truncates to 0 and is raised to 1.
					opLen = (int)(opLen / (dt * 1000.0f));
					predLen = (int)(predLen / (dt * 1000.0f));
					if(opLen < 1)
						opLen = 1;
					if(predLen < 1)
						predLen = 1;
				}
				catch(Exception ex) {
				}
			}
			else if(type == 8) {
				try {
					lowF1 = plot.view.getLowestFrequency();
					highF4 = plot.view.getHighestFrequency();
				}
				catch(Exception ex) {
				}
				// F-x deconvolution needs all traces at once, so it runs here over the whole range
				// and the loop only slices the result.
				allTrace = fxdecon(reader, startTrace, endTrece, sampleNum, dt, lowF1, highF4);
			}
			else if(type == 9 || type == 19) {
				// time to depth
				traceConversion = new TraceConversionTD();
				// The input is in time (dt, sampleNum); the depth output takes its grid from the
				// type-1 run, so a type-1 call must come first.
				mnz = doc.modeldoc.getNz();
				mdz = doc.modeldoc.getDz();
				dtt = dt;
				ntt = sampleNum;
				dzz = depthInterval;
				nzz = nSamples;
				interval = dzz;
				mm = nzz;
			}
			else if(type == 4 || type == 17) {
				// depth to time
				traceConversion = new TraceConversionTD();
				mnz = doc.modeldoc.getNz();
				mdz = doc.modeldoc.getDz();
				velmin = doc.modeldoc.getMinVelocity();
				// The input is treated as depth with interval dt; the output is at a fixed 4 ms,
				// long enough for the two-way time through the full depth at the minimum velocity.
				// For example, 500 samples, dt 0.01 and velmin 2000 give
				// 2*500*0.01*1000/2000/0.004, roughly 1250 samples.
				dzz = dt;
				nzz = sampleNum;
				dtt = 0.004f;	// sample rate = 4ms
				ntt = (int)(2 * sampleNum * dt * 1000 / velmin / dtt);
				interval = dtt;
				mm = ntt;
			}
			
			// 初始化输出 MemoryDataSource
			ds = new cgMemoryDataSource(numTrace, mm, 0);
			cgTraceData data = new cgTraceData();
			
			// 处理道数据并拷贝至 MemoryDataSource 中
			for(int i = startTrace; i <= endTrece; i++) {		// 按道循环
				// Progress is the fraction of traces started before this one.
				if(listener != null)
					listener.statusUpdate((float)(i - startTrace) / (endTrece - startTrace + 1));

				// traceBalance and the mute calls alter src in place, so every case writes a
				// separate array to the output.
				reader.process(i, null, data);	// 读 trace 数据
				float[] src = data.getSamples();
				float[] dst = null;

				switch(type) {
				case 1:
					dst = copy(src);
					break;
					
				case 2:
				case 10:
					traceBalance(src);
					dst = copy(src);
					break;
					
				case 4:
				case 17:
					// The conversions index doc.traces by position in the range, so range entry k
					// must match doc entry k.
					dst = d2tConversion(traceConversion, src, nzz, dzz, ntt, dtt, mnz, mdz, i - startTrace);
					break;
					
				case 5:
					dst = deconvolution(src, decon, opLen, predLen);
					break;

				case 6:
					dst = timeVariantSpactralWhitening(src, dt, taperFilter);
					break;
					
				case 7:
				case 18:
					dst = waveletProcessingFilter(src, filter);
					break;
					
				case 8:
					dst = getFXdecon(allTrace, i - startTrace, sampleNum);
					break;
					
				case 9:
				case 19:
					dst = t2dConversion(traceConversion, src, ntt, dtt, nzz, dzz, mnz, mdz, i - startTrace);
					break;
					
				case 11:
					dst = agc(src, dt, agcMs);
					break;
					
				case 12: {
					// Mute times come from doc per trace; zero or less means no mute.
					float time2 = doc.getMuteTime2(i - startTrace);
					if(time2 > 0) 
						muteTrace2(src, time2, dt);
					dst = copy(src);
					break;
				} 
					
				case 13: {
					float time1 = doc.getMuteTime1(i - startTrace);
					if(time1 > 0)
						muteTrace1(src, time1, dt);
					dst = copy(src);
					break;
				}
				
				case 16:
					dst = apply_statics(src, i - startTrace, dt);
					break;
					
				case 20:
					dst = copy(src);
					break;
					
				case 100:
					dst = DO_FFT.correlation(src, src, mm);
					break;
					
				default:
					dst = copy(src);
					break;
					
				}

				// Statics (16) and time-to-depth (19) reapply the earlier bottom and top mutes to
				// their result, using the input rate dt.
				if(hasMute2 && (type == 16 
						|| type == 19)) {
					float time2 = doc.getMuteTime2(i - startTrace);
					if(time2 > 0) 
						muteTrace2(dst, time2, dt);
				}

				if(hasMute1 && (type == 16 
						|| type == 19)) {
					float time = doc.getMuteTime1(i - startTrace);
					if(time > 0)
						muteTrace1(dst, time, dt);
				}

				// Type 3 applies the top mute to its plain copy here. When that mute exists, types
				// 9, 10 and 11 reapply it at the output rate interval.
				if((type == 3) 
						|| (hasMute0 && (type == 9
						|| type == 10
						|| type == 11))) {
					float time = doc.getMuteTime1(i - startTrace);
					if(time > 0)
						muteTrace1(dst, time, interval);
				}
				
				// Trace kill: traces whose doc flag is 1 become all zeros.
				if(type == 14) {
					int flag = doc.getKillFlag(i - startTrace);
					if(flag == 1) {
						Arrays.fill(dst, 0);
					}
				}
				
				int k = i - startTrace;
				ds.getTraceData(k).setSamples(dst);//拷贝数据
			}
			
			// The output rate is dt, or the converted rate for the time/depth steps.
			ds.setSampleRate(interval);
			// The slot follows ProcessType.type, not the type argument.
			mreader[ProcessType.type - 1] = new cgMemoryReader(ds);		// 缓存当前处理的 MemoryReader
			if(listener != null)
				listener.statusUpdate(0.0f);

		}
		catch(Exception ex) {
			// Any failure drops reader, plot and ds, logs the trace and returns null; the cache
			// slot stays empty.
			reader = null;
			plot = null;
			ds = null;
			Debug.printStackTrace(ex);
			return null;
		}
		
		return mreader[ProcessType.type - 1];
	}
	
	/**
	 * Builds one output trace per station. Type 1 reads trace stations[i].seqTrace from the given
	 * reader; the other steps read index i of earlier cached output, so output order follows the
	 * stations array.
	 */
	public cgMemoryReader getMemorySegyData(cgSeismicReader reader_, stationData[] stations, int type) {
		// 处理数据前，先检测是否已有缓存处理数据
		if(mreader[ProcessType.type - 1] != null)
			return mreader[ProcessType.type - 1];		// 返回处理过的 cgMemoryReader
		
		// Unlike the range variant, hasMute0 is left as it is.
		if(type == 1) {
			reader = reader_;
			hasMute1 = false;
			hasMute2 = false;
		}
		else if(type == 12) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			hasMute2 = true;
		}
		else if(type == 13) {
			reader = mreader[ProcessType.getPreviousType() - 1];
			hasMute1 = true;
		}
		else if(type == 14) {
			reader = mreader[ProcessType.getPreviousType() - 1];
		}
		else if(type == 18 || 
				type == 17 || type == 19) {
			// Types not listed here (such as 7, 9 or 4) keep whatever reader the last call left in
			// the field.
			reader = mreader[ProcessType.getPreviousType() - 1];
		}
		
		// 处理变量
		TaperFilter filter = null;
		float lowF1 = 0, lowF2 = 1, highF3 = 2, highF4 = 3;
		
		TraceConversionTD traceConversion = null;
		int mnz = 0;
		float mdz = 0;
		float velmin = 0;
		float dtt = 0;
		int ntt = 0;
		float dzz = 0;
		int nzz = 0;

		try {
			// 读取原始 Segy 数据
			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			float dt = (float) reader.getMetaData().getSampleRate();
			int mm = sampleNum;
			float interval = dt;

			if(type == 1) {
				depthInterval = dt;
				nSamples = sampleNum;
			}
			else if(type == 7 || type == 18) {
				try {	
					lowF1 = plot.view.getLowestFrequency();
					highF4 = plot.view.getHighestFrequency();
					float dh = ((highF4 - lowF1) / 10.0f);
					lowF2 = lowF1 + dh;
					highF3 = highF4 - dh;
				}
				catch(Exception ex) {
				}
				filter = new TaperFilter(sampleNum, dt, lowF1, lowF2, highF3, highF4);
			}
			else if(type == 9 || type == 19) {
				// time to depth
				traceConversion = new TraceConversionTD();
				mnz = doc.modeldoc.getNz();
				mdz = doc.modeldoc.getDz();
				dtt = dt;
				ntt = sampleNum;
				dzz = depthInterval;
				nzz = nSamples;
				interval = dzz;
				mm = nzz;
			}
			else if(type == 4 || type == 17) {
				// depth to time
				traceConversion = new TraceConversionTD();
				mnz = doc.modeldoc.getNz();
				mdz = doc.modeldoc.getDz();
				velmin = doc.modeldoc.getMinVelocity();
				dzz = dt;
				nzz = sampleNum;
				dtt = 0.004f;	// sample rate = 4ms
				ntt = (int)(2 * sampleNum * dt * 1000 / velmin / dtt);
				interval = dtt;
				mm = ntt;
			}


			// 初始化输出 MemoryDataSource
			int numTrace = stations.length;
	
			if(type == 100) {
				int kk = (int)(0.51f / dt);
				// Same lag rule as the range variant: 0.51 s of lags, at most half the input
				// length.
				mm = Math.min(kk, sampleNum / 2);
			}
			
			ds = new cgMemoryDataSource(numTrace, mm, 0);
			cgTraceData data = new cgTraceData();

			// 处理道数据并拷贝至 MemoryDataSource 中
			for(int i = 0; i < numTrace; i++) {		// 按照生产制表来循环
				if(listener != null)
					listener.statusUpdate((float)(i + 1) / numTrace);

				int k = i;
				// Only type 1 maps through seqTrace.
				if(type == 1)
					k = stations[i].seqTrace;
				reader.process(k, null, data);		// 读 trace 数据

				float[] src = data.getSamples();
				float[] dst = null;
				
				switch(type) {
				case 1:
					dst = copy(src);
					break;
					
				case 12: {
 					float time2 = doc.getMuteTime2(i);
					if(time2 > 0) 
						muteTrace2(src, time2, dt);
					dst = copy(src);
					break;
				} 
					
				case 13: {
					float time1 = doc.getMuteTime1(i);
					if(time1 > 0)
						muteTrace1(src, time1, dt);
					dst = copy(src);
					break;
				}

				// Here the kill is applied inside the switch.
				case 14: {
					dst = copy(src);
					
					int flag = doc.getKillFlag(i);
					if(flag == 1) {
						Arrays.fill(dst, 0);
					}
					break;
				}
					
				case 17:
					dst = d2tConversion(traceConversion, src, nzz, dzz, ntt, dtt, mnz, mdz, i);
					break;
					
				case 18:
					dst = waveletProcessingFilter(src, filter);
					break;
					
				case 19:
					dst = t2dConversion(traceConversion, src, ntt, dtt, nzz, dzz, mnz, mdz, i);
					break;
					
				case 100:
					dst = DO_FFT.correlation(src, src, mm);
					break;

				default:
					dst = copy(src);
					break;
				}
				
				
				// Case 16 falls to the default copy in this variant, so only the mute
				// reapplication acts on it.
				if(hasMute2 && (type == 16 
						|| type == 19)) {
					float time2 = doc.getMuteTime2(i);
					if(time2 > 0) 
						muteTrace2(dst, time2, dt);
						
				}

				if(hasMute1 && (type == 16 
						|| type == 19)) {
					float time1 = doc.getMuteTime1(i);
					if(time1 > 0)
						muteTrace1(dst, time1, dt);
				}

				ds.getTraceData(i).setSamples(dst);		// 拷贝数据
			}
			
			ds.setSampleRate(interval);
			mreader[ProcessType.type - 1] = new cgMemoryReader(ds);		// 缓存当前处理的 MemoryReader
			if(listener != null)
				listener.statusUpdate(0.0f);
		}
		catch(Exception ex) {
			reader = null;
			plot = null;
			ds = null;
			Debug.printStackTrace(ex);
			return null;
		}
		
		return mreader[ProcessType.type - 1];
	}
	
	/**
	 * clear all data
	 */
	public void clear() {
		// Drops every cached step; the next call must start again from type 1.
		for(int i = 0; i < mreader.length; i++)
			mreader[i] = null;
		
		hasMute1 = false;
		hasMute2 = false;
		// hasMute0 need not set false, default is false since hasMute0 is set to false in getMemorySegyData;
	}
	
	/**
	 * clear part of data: for the current process and all data after it
	 * @param m: current process type
	 */
	public void clear(int m) {
		// Drops process m and every later slot. A flag is reset only if the step that set it (12,
		// 13 or 3) is at or after m, so clear(13) resets hasMute1 but keeps hasMute2.
		for(int i = m - 1; i < mreader.length; i++)
			mreader[i] = null;
		
		if(m <= 12)
			hasMute2 = false;
		if(m <= 13)
			hasMute1 = false;
		if(m <= 3)
			hasMute0 = false;
	}
	
	private float[] copy(float[] source) {
		// Returns a new array, so later in-place edits cannot reach the source.
		float[] detination = new float[source.length];
		System.arraycopy(source, 0, detination, 0, source.length);
		
		return detination;
	}
	
	public float[] deconvolution(float[] source, Deconvolution decon, int opLen, int predLen) {
		// Works on a copy, so the caller's trace is untouched.
		float[] detination = new float[source.length];
		System.arraycopy(source, 0, detination, 0, source.length);
		
		decon.run(detination, detination.length, opLen, predLen);
		
		return detination;
	}
	
	/**
	 * Splits the trace into overlapping frequency bands and flattens each band's amplitude decay
	 * by dividing by its envelope. It then averages the bands with equal weight, which balances
	 * frequency content along the trace.
	 */
	public float[] timeVariantSpactralWhitening(float[] source, float dt, TaperFilter[] taperFilter) {
		float[] detination = new float[source.length];
		int size = source.length;
		
		int nFilter = taperFilter.length;
		float[][] data = new float[nFilter][];
		for(int i = 0; i < nFilter; i++) {
			data[i] = taperFilter[i].apply(source, size);
			data[i] = decayEnvelope(data[i], dt);
		}
		
		for(int i = 0; i < size; i++) {
			for(int j = 0; j < nFilter; j++)
				detination[i] += data[j][i];
			detination[i] /= nFilter;
		}
		data = null;
		
		return detination;
	}
	
	public float[] waveletProcessingFilter(float[] source, TaperFilter filter) {
		int size = source.length;

		return filter.apply(source, size);
	}
	
	// agc
	public float[] agc(float[] source, float dt, int agcMs) {
		int size = source.length;
		// The window length in samples is forced odd to keep it centred: agcMs 500 at dt 0.004
		// gives 125, which stays 125; an even result such as 50 becomes 51.
		int N = (int)(agcMs / dt / 1000);
		N = (N / 2) * 2 + 1;
		// The gain is 1000 / (mean absolute amplitude in the window), giving each window a mean
		// magnitude near 1000.
		float desired = 1000.0f;
		float[] dest = new float[size];

		// calculate scalar
		float[] gt = new float[size];
		for(int i = 0; i < size; i++)
			gt[i] = 0;
		
		// N / 2
		float sum = 0;
		// The first window covers samples 0..N-1 and is centred at N/2; the trace needs at least N
		// samples.
		for(int i = 0; i < N; i++)
			sum += Math.abs(source[i]);
		if(sum > 0)
			gt[N / 2] = desired * N / sum;

		// (N / 2 + 1) -> (size - N / 2)
		for(int i = N / 2 + 1; i < size - N / 2; i++) {
			// Sliding sum: adds the sample entering at i + N/2 and drops the one leaving at i -
			// N/2 - 1. A zero sum leaves the gain at 0, so that sample becomes 0.
			sum += (Math.abs(source[i + N / 2]) - Math.abs(source[i - N / 2 - 1]));
			if(sum > 0)
				gt[i] = desired * N / sum;
		}
		
		// extend the scalar to both ends
		for(int i = 0; i < N / 2; i++) {
			// The half windows at each end reuse the nearest computed gain.
			gt[i] = gt[N / 2];
			gt[size - 1 - i] = gt[size - 1  - N / 2];
		}
		
		// apply
		for(int i = 0; i < size; i++)
			dest[i] = source[i] * gt[i];
		
		return dest;
	}

	/**
	 * Builds a decay envelope from the peaks of the absolute trace, smooths it, and returns the
	 * trace divided by it. If no interior peak exists, the same input array is returned.
	 */
	private float[] decayEnvelope(float[] source, float dt) {
		int size = source.length;
		float[] dest = new float[size];
		float[] temp = new float[size];
		
		for(int i = 0; i < size; i++)
			dest[i] = Math.abs(source[i]);
		
		// find peak
		float lastValue = 0;
		int npk = 0;
		// Scans backward over interior samples and keeps only local maxima higher than every peak
		// already kept nearer the end, so kept amplitudes fall with increasing index.
		for(int i = size - 2; i > 0; i--) {
			if(dest[i] > dest[i + 1] && dest[i] > dest[i - 1] && dest[i] > lastValue) {
				lastValue = dest[i];
				npk++;
			}
		}
		if(npk == 0)
			return source;			//			don't need to recover energy

		int[] ipk = new int[npk];
		float[] vpk = new float[npk];
		// Repeats the same test but fills from the end, so ipk ends up in ascending index order.
		int count = npk - 1;
		lastValue = 0;
		for(int i = size - 2; i > 0; i--) {
			if(dest[i] > dest[i + 1] && dest[i] > dest[i - 1] && dest[i] > lastValue) {
				lastValue = dest[i];
				vpk[count] = lastValue;
				ipk[count--] = i;
			}
		}
		
		for(int i = 0; i < npk - 1; i++) {
			int startId = ipk[i];
			int endId = ipk[i + 1];
			
			for(int j = startId; j <= endId; j++) {
				// Linear interpolation between peaks: 10 at sample 100 and 4 at sample 110 give 7
				// at sample 105.
				dest[j] = vpk[i] + (vpk[i + 1] - vpk[i]) * (j - ipk[i]) / (ipk[i + 1] - ipk[i]);
			}
		}
		
		for(int i = 0; i < ipk[0]; i++)
			dest[i] = dest[ipk[0]];
		for(int i = ipk[npk - 1] + 1; i < size; i++)
			dest[i] = dest[ipk[npk - 1]];
		
		// smooth
		for(int i = 0; i < size; i++) {
			count = 0;
			float sum = 0;
			// Moving average over up to 41 samples, clipped at the ends, so sample 0 averages 21
			// values.
			for(int j = i - 20; j <= i + 20; j++) {
				if(j >= 0 && j < size) {
					sum += dest[j];
					count++;
				}
			}
			
			temp[i] = sum / count;
		}
		
		// Each kept peak is above zero, so every envelope value and its average is positive.
		for(int i = 0; i < size; i++)
			dest[i] = source[i] / temp[i];
		
		return dest;
	}

	/**
	 * fx deconvolution
	 * @return
	 */
	private float[] fxdecon(cgSeismicReader reader_, int startTrace, int endTrece, int sampleNum, float dt, float lowF1, float highF4) {
		// Traces are packed trace-major: trace k occupies samples k*sampleNum onward.
		int nTrace = endTrece - startTrace + 1;
		float[] traceData = new float[nTrace * sampleNum];		// should be nz * nx
		
		boolean allTraceOk = true;
		boolean[] traceOk = new boolean[nTrace];

		cgTraceData data = new cgTraceData();
		for(int i = startTrace; i <= endTrece; i++) {		// 按道循环
			int k = i - startTrace;
			if(listener != null)
				listener.statusUpdate((float)k / (endTrece - startTrace + 1));

			reader_.process(i, null, data);	// 读 trace 数据
			
			float[] src = data.getSamples();
			
			if(isValidTrace(src))
				traceOk[k] = true;
			else {
				allTraceOk = false;
			}

			int p = sampleNum * (i - startTrace);
			// Each trace must hold at least sampleNum samples.
			System.arraycopy(src, 0, traceData, p, sampleNum);
		}
		
		// exchange valid trace
		float[] src = null;
		// Invalid traces are replaced by the first valid one so FXDecon sees no NaN or dead
		// traces; if none is valid, src stays all zeros.
		if(!allTraceOk) {
			src = new float[sampleNum];
			for(int i = 0; i < nTrace; i++) {
				if(traceOk[i]) {
					System.arraycopy(traceData, sampleNum * i, src, 0, sampleNum);
					break;
				}
			}
			
			for(int i = 0; i < nTrace; i++) {
				if(!traceOk[i]) {
					System.arraycopy(src, 0, traceData, sampleNum * i, sampleNum);
				}
			}
		}
		
		FXDecon fxDecon = new FXDecon();
		// This object receives the iteration callbacks and passes them to the listener.
		fxDecon.addIterationListener(this);
		
		fxDecon.run(traceData, nTrace, sampleNum, dt, lowF1, highF4);
		
		// Traces that were invalid on input are zeroed again in the result read back from
		// traceData.
		if(!allTraceOk) {
			// set invalid trace zero
			for(int i = 0; i < sampleNum; i++)
				src[i] = 0;
			
			for(int i = 0; i < nTrace; i++) {
				if(!traceOk[i]) {
					System.arraycopy(src, 0, traceData, sampleNum * i, sampleNum);
				}
			}
		}
		
		return traceData;
	}
	
	private float[] getFXdecon(float[] allTrace, int iTrace, int sampleNum) {
		float[] traceData = new float[sampleNum];		// should be nz
		// Returns the slice for trace iTrace of the packed array.
		int p = sampleNum * iTrace;
		System.arraycopy(allTrace, p, traceData, 0, sampleNum);
		
		return traceData;
	}

	
	
	/**
	 * depth to time conversion
	 */
	public float[] d2tConversion(TraceConversionTD traceConversion,
			float[] zdata, int nz, float dz, int nt, float dt, 
			int mnz, float mdz, int iTrace) {
		// velocity model
		float x = doc.traces[iTrace].recX;
		// The velocity profile comes from the model at the receiver x of doc trace iTrace; dz is
		// passed multiplied by 1000.
		float[] vmod = doc.modeldoc.getVelModel(x);
		// time data
		float[] tdata = new float[nt];
		
		traceConversion.z2tConversion(tdata, nt, dt, zdata, nz, dz * 1000, vmod, mnz, mdz);
		
		return tdata;
	}
	
	/**
	 * time to depth conversion
	 */
	public float[] t2dConversion(TraceConversionTD traceConversion, float[] tdata, int nt, float dt, 
			int nz, float dz, int mnz, float mdz, int iTrace) {
		// velocity model
		float x = doc.traces[iTrace].recX;
		// Same model lookup as the depth-to-time step, with the roles of the grids swapped.
		float[] vmod = doc.modeldoc.getVelModel(x);
		// z data
		float[] zdata = new float[nz];
		
		traceConversion.t2zConversion(tdata, nt, dt, zdata, nz, dz * 1000, vmod, mnz, mdz);
		
		return zdata;
	}
	
	/**
	 * This class only calls the float progress overload.
	 */
	public static interface MemorySegyListener {
		public void statusUpdate(float progress);
		public void statusUpdate(String message);
	}
	
	/**
	 * Progress is iteration over total, so it restarts from 0 within the f-x run.
	 */
	@Override
	public void iterationComplete(int iteration, int sum) {
		if(listener != null)
			listener.statusUpdate((float)iteration / sum);
	}

	/**
	 * Top mute: zeros everything up to muteLen samples before the mute time, then ramps up with a
	 * half cosine. With 1000 samples, muteLen is 50; a time/dt of 200 zeros 0..150 and tapers
	 * 150..200.
	 */
	public void muteTrace1(float[] data, float time, float dt) {
		if(time <= 0)
			return;
		
		// pi computed as 4·atan(1).
		float pi = 4 * (float)Math.atan(1);
		int size = data.length;
		int muteLen = Math.min(50, size / 20);
		
		int n = (int)(time / dt) - muteLen;
		// A mute past the end zeros the whole trace and skips the taper.
		if(n >= size) {
			n = size - 1;
		}
		// set 0s
		for(int i = 0; i <= n; i++)
			data[i] = 0;
		
		// taper of at most 50 samples
		
		if(n == size - 1 || muteLen == 0) 
			return;
		
		int m = n + muteLen;
		if(m >= size)
			m = size - 1;
		// Negative indices are skipped when the mute time is shorter than the ramp; the factor is
		// 0 at n and 1 at n + muteLen.
		for(int i = n; i <= m; i++) {
			if(i < 0)
				continue;
			int k = i - n;
			data[i] = data[i] * 0.5f * (1 - (float)Math.cos((float)k / muteLen * pi));
		}
	}

	/**
	 * Bottom mute: zeros from muteLen samples after the mute time to the end, with a half-cosine
	 * ramp down over the muteLen samples before. A time/dt of 600 zeros from 650 on; sample 600
	 * keeps full amplitude.
	 */
	public void muteTrace2(float[] data, float time, float dt) {
		if(time <= 0)
			return;
		
		float pi = 4 * (float)Math.atan(1);
		int size = data.length;
		int muteLen = Math.min(50, size / 20);
		
		int n = (int)(time / dt) + muteLen;
		for(int i = n; i < size; i++)
			data[i] = 0;
		
		// taper of at most 50 samples
		int m = n - muteLen;
		if(m < 0)
			m = 0;
		
		for(int i = n - 1; i >= m; i--) {
			// Skips indices past the end when the mute starts beyond the trace.
			if(i > size - 1)
				continue;
			int k = n - i;
			data[i] = data[i] * 0.5f * (1 - (float)Math.cos((float)k / muteLen * pi));
		}
	}
	
	/**
	 * Looks up the static shift for this trace's receiver x in the last layer of staticsPlot.data.
	 * It matches column 0 within 0.001 and reads column 1 as the time. This happens only when slot
	 * 14 is cached; otherwise time is 0 and the trace is copied unshifted.
	 */
	private float[] apply_statics(float[] source, int index, float dt){		// index is current trace's index of the seq 
		float time = 0;
		float x_id = doc.traces[index].recX;		
		if(mreader[14] != null && plot.view.staticsPlot != null && plot.view.staticsPlot.data != null){		// if plot.view.staticsData is null,time will be 0;
			float[][][] data = plot.view.staticsPlot.data;
			int il = plot.view.staticsPlot.data.length-1;
			int np = plot.view.staticsPlot.data[0].length;
			for(int is = 0;is < np;is++){
				float id = plot.view.staticsPlot.data[il][is][0];
				if(Math.abs(x_id - id) < 0.001F){
					time = plot.view.staticsPlot.data[il][is][1];
					break;
				}
			}
		}
			return apply_statics(source,time,dt);
	}
	
	public float[] apply_statics(float[] source, float time, float dt) {
		int size = source.length;
		float[] detination = new float[size];
		
		
		// Shifts by the rounded sample count: a positive n delays the trace, so destination[n] =
		// source[0], and a negative n advances it. Vacated samples stay 0, and a shift of the full
		// trace length or more leaves all zeros.
		int n = Math.round(time / dt);
		
		if(n < 0) {
			n = -n;
			for(int i = 0; i < size - n; i++)
				detination[i] = source[i + n];
		}
		else {
			for(int i = 0; i < size - n; i++)
				detination[i + n] = source[i];
		}
		
		return detination;
	}
	
	public static void traceBalance(float[] trace) {
		if(!isValidTrace(trace))
			return;
		
		int size = trace.length;
		
		// max amplitude
		float maxAmpl = 0;
		for(int i = 0; i < size; i++)
			maxAmpl = Math.max(maxAmpl, Math.abs(trace[i]));
		
		float scale = 1;
		// Huge traces are first scaled to a peak of 1e5 so the float squares in the RMS sum stay
		// finite.
		if(maxAmpl > 1e15f) {
			scale = 1e5f / maxAmpl;
			for(int i = 0; i < size; i++)
				trace[i] *= scale;
		}
		
		// valid length
		int len = size;
		// Trailing zeros are left out of the RMS length.
		for(int i = size - 1; i >= 0; i--) {
			if(trace[i] != 0)
				break;
			len--;
		}
		
		// rms
		double sum = 0;
		for(int i = 0; i < len; i++) {
			sum += trace[i] * trace[i];
		}
		
		if(sum == 0)
			return;
		else
			sum = (float)Math.sqrt(sum / len);
		
		// Scales the RMS of the nonzero part to 1000: an RMS of 20 gives a scale of 50.
		scale = (float)(1000.0 / sum);
		
		for(int i = 0; i < size; i++)
			trace[i] *= scale;
	}
	
	public static boolean isValidTrace(float[] trace) {
		int len = trace.length;
		// Checks about 100 evenly spaced samples: for 1000 samples it checks 0, 10, …, 990. The
		// trace is invalid if any checked sample is NaN or all checked samples are zero; an empty
		// array is invalid.
		int n = len / 100;
		if(n == 0) n = 1;
		
		float sum = 0;
		for(int i = 0; i < len; i += n) {
			if(Float.isNaN(trace[i])) {
				return false;
			}
			
			sum += Math.abs(trace[i]);
		}
		
		if(sum == 0) {
			return false;
		}
		
		return true;
	}

}
