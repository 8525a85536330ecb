/*
 * Writes a SEG-Y file of processed traces. It copies the input's 3600-byte file header with the
 * format, sample-count and interval fields patched. Then, for each trace from startTrace to
 * endTrace, it copies that input trace's 240-byte header, patches its count and interval, and
 * appends samples from the memory reader. The result is true on success and false after any
 * exception, with both files closed either way.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.io.File;
import java.io.RandomAccessFile;

public class ProcessOneShotData {
	
	/**
	 * There is only one listener at a time; addListener replaces any previous one.
	 */
	private Listener listener = null;
	
	public ProcessOneShotData() {
	}
	
	public void addListener(Listener listener) {
		this.listener = listener;
	}
	
	public void dispose() {
		listener = null;
	}

	public boolean saveProcessedTrace(String insegyFileName, String outSegyFileName, 
			cgMemoryReader reader, int startTrace, int endTrace) {
		RandomAccessFile inSegyFile = null, outSegyFile = null;
		try {
			File f = new File(outSegyFileName);
			// The old output is deleted first because "rw" mode does not truncate, which would
			// leave stale bytes past the new end.
			if(f.exists()) f.delete();
			
			inSegyFile = new RandomAccessFile(insegyFileName, "r");
			outSegyFile = new RandomAccessFile(outSegyFileName, "rw");
			
			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			// Scales the rate by one million, so 0.002 becomes 2000, the microsecond interval that
			// SEG-Y headers store.
			int sampleRate = (int)(reader.getMetaData().getSampleRate()*1000.*1000.);
			int size = 240 + sampleNum*4;
			
			// The buffer must fit both the 3840-byte first read and one whole output trace.
			byte[] bytebuff = new byte[Math.max(3840, size)];
			// The first 3840 bytes hold the 3600-byte file header plus the first trace header,
			// whose sample count sets the input trace size.
			inSegyFile.read(bytebuff, 0, 3840);
			
			// Reads the sample count at byte 114 of the first trace header and assumes 4-byte
			// samples; 1500 samples give 6240 bytes per trace.
			int inSize = 240 + 4*ByteUtil.getUnsignedShort(bytebuff, 3714);

			// set the data sample format code
			ByteUtil.putShort((short)1, bytebuff, 3224);
			
			ByteUtil.putShort((short)sampleNum, bytebuff, 3220);
			ByteUtil.putShort((short)sampleNum, bytebuff, 3222);
			ByteUtil.putShort((short)sampleRate, bytebuff, 3216);
			ByteUtil.putShort((short)sampleRate, bytebuff, 3218);

			outSegyFile.write(bytebuff, 0, 3600);
			cgTraceData data = new cgTraceData();
			
			int ntrace = endTrace-startTrace+1;
			for(int it=0; it < ntrace; it++) {
				// Reports progress as (it+1)/ntrace, reaching 1.0 on the last trace.
				if(listener!=null) listener.statusUpdate((1.f+it)/ntrace);
				
				// The long cast keeps the byte offset from overflowing int on large files.
				long p = 3600+(long)inSize*(startTrace+it);
				inSegyFile.seek(p);
				inSegyFile.read(bytebuff, 0, 240);
				
				// modify the samplesPerTrace and sampleRate
				ByteUtil.putShort((short)sampleNum, bytebuff, 114);
				ByteUtil.putShort((short)sampleRate, bytebuff, 116);
				
				// The reader is indexed from 0 while the header comes from input trace
				// startTrace+it, so reader trace it is paired with that input trace.
				reader.process(it, null, data);
				
				float[] trace = data.getSamples();
				
				for(int ip=0; ip < sampleNum; ip++) {
					ByteUtil.putFloat(Convertor.cvfis(trace[ip]), bytebuff, 240+ip*4);
				}
				
				outSegyFile.write(bytebuff, 0, size);
			}
			
			inSegyFile.close();
			outSegyFile.close();
			
			return true;

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try { if(inSegyFile != null) inSegyFile.close(); } catch (Exception e) {}
			try { if(outSegyFile != null) outSegyFile.close(); } catch (Exception e) {}
		}
		
		return false;
	}	
	
	/**
	 * saveProcessedTrace calls only the float overload.
	 */
	public interface Listener {
		public void statusUpdate(String info);
		public void statusUpdate(float progress);
	}

}
