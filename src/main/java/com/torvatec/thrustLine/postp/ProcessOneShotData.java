/*
 * Writes a new SEG-Y file whose traces hold the processed samples from a cgMemoryReader, keeping
 * the text header and each trace header of a given input SEG-Y file. The binary header is copied
 * from the input and rewritten with the reader's sample count, sample interval and format code 1.
 * Then, for each trace from startTrace to endTrace, the input trace header is read, patched with
 * the same count and interval, and followed by the reader's samples. An optional Listener is told
 * the progress after each trace.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.io.File;
import java.io.RandomAccessFile;

public
class ProcessOneShotData
{
	public static
	interface Listener
	{
		public void statusUpdate(float percentage);
		
		public void statusUpdate(String message);
	}
	
	private Listener listener = null;
	
	public
	void addListener(Listener listener)
	{
		this.listener = listener;
	}
	
	public
	void dispose()
	{
		listener = null;
	}
	
	public
	boolean saveProcessedTrace(String insegyFileName, String outsegyFileName,cgMemoryReader reader,
			int startTrace,int endTrace)
	{		
		RandomAccessFile insegy = null;
		RandomAccessFile outsegy = null;
		try{
			// RandomAccessFile in "rw" mode does not truncate, so the old file is removed to keep
			// stale bytes from lingering past the new end.
			File file = new File(outsegyFileName);
			if(file.exists())
				file.delete();
		
			insegy = new RandomAccessFile(insegyFileName, "r");
			outsegy = new RandomAccessFile(outsegyFileName, "rw");
			
			int numberSamplesPerTrace = reader.getMetaData().getSamplesPerTrace();
			// Scales the reader's rate by one million, so 0.002 gives 2000.
			int sampleRate = (int)(reader.getMetaData().getSampleRate()*1000*1000);
			int traceByteSize = 240 + numberSamplesPerTrace*4;
			// The buffer must hold the 3840 bytes of the first read and also one full output
			// trace; with 1000 samples, a trace is 240 + 4000 = 4240 bytes.
			byte[] bytebuff = new byte[Math.max(3840, traceByteSize)];
			insegy.read(bytebuff, 0, 3600+240);
			
			// Byte 3714 is byte 114 of the first input trace header, its sample count, so input
			// traces are stepped by their own length, which may differ from the output length.
			int inputTraceByteSize = 240 + 4*ByteUtil.getUnsignedShort(bytebuff, 3714);
				
			// modify the binary header
				ByteUtil.putShort((short)1,bytebuff,3224);
				ByteUtil.putShort((short)numberSamplesPerTrace,bytebuff,3220);
				ByteUtil.putShort((short)numberSamplesPerTrace,bytebuff,3222);
				ByteUtil.putShort((short)sampleRate,bytebuff,3216);
				ByteUtil.putShort((short)sampleRate,bytebuff,3218);
				
			outsegy.write(bytebuff,0,3600);
			
			cgTraceData traceBuff = new cgTraceData();
			int numberOfTraceToProcess = endTrace - startTrace + 1;
			for(int i=0;i<numberOfTraceToProcess;++i)
			{
				if(listener != null)
					listener.statusUpdate((i+1)/(float)numberOfTraceToProcess);
				
				// Input trace headers are read from startTrace on, while the reader holds the
				// processed traces from index 0. The long cast keeps offsets past 2 GB from
				// overflowing.
				long offset = 3600 + inputTraceByteSize*(long)(startTrace+i);
				insegy.seek(offset);
				insegy.read(bytebuff, 0, 240);				
				// Trace header bytes 114 and 116 receive the output sample count and interval.
				ByteUtil.putShort((short)numberSamplesPerTrace, bytebuff, 114);	
				ByteUtil.putShort((short)sampleRate, bytebuff, 116);	
				
				reader.process(i,null,traceBuff);	
				float[] data = traceBuff.getSamples();
				for(int j=0;j<numberSamplesPerTrace;++j)
				{
					ByteUtil.putFloat(Convertor.cvfis(data[j]),bytebuff,240+j*4);
				}		
				outsegy.write(bytebuff,0,traceByteSize);
			}
			
			insegy.close();				
			outsegy.close();			
		}
		catch (Exception e)
		{
			// On any failure the method returns false, and the partly written output file stays on
			// disk.
			e.printStackTrace();
			return false;
		}
		finally
		{
			try { if(insegy != null) insegy.close(); } catch (Exception e) {}
			try { if(outsegy != null) outsegy.close(); } catch (Exception e) {}
		}
		
		return true;
	}
}
