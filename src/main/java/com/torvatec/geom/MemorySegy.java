package com.torvatec.geom;

import com.torvatec.util.ByteUtil;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

/**
 * Wraps the document's SEGY traces as an in-memory seismic reader.
 */
public class MemorySegy
{
  private GeomDoc doc;

  public MemorySegy(GeomDoc doc)
  {
    this.doc = doc;
  }

  /**
   * Copies the trace samples (each trace has a 240-byte header followed by
   * 4-byte float samples) into a memory data source.
   *
   * @return cgMemoryReader
   */
  public cgMemoryReader getMemorySegyData()
  {
    byte[] traces = doc.getSegyTraces();
    int numTrace = doc.getTraceCount();
    int sampleNum = doc.getNumberSamples();
    float dt = doc.getSampleRate();


    cgMemoryDataSource ds = new cgMemoryDataSource(numTrace, sampleNum,0);
    ds.setSampleRate(dt);
    for(int i =0; i<numTrace; i++)
    {
      float[] src = new float[sampleNum];

      int traceOffset = (240 + (sampleNum * 4)) * i;
      for(int j=0;j<sampleNum;j++)
      {
        src[j] = ByteUtil.getFloat(traces,traceOffset+240+j*4);
      }
      ds.getTraceData(i).setSamples(src);
    }
    cgMemoryReader mreader = new cgMemoryReader(ds);
    return mreader;
  }
}
