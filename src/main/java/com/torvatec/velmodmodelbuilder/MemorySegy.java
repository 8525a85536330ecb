package com.torvatec.velmodmodelbuilder;

import com.torvatec.Debug;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

public class MemorySegy
{
  private cgSegyReader reader = null;
  private cgMemoryDataSource ds;
  private cgTraceData data;

  public MemorySegy(cgSegyReader reader)
  {
    this.reader = reader;
    data = new cgTraceData();
  }
  public void dispose()
  {
    reader = null;
    ds = null;
    data = null;
  }
  public cgMemoryReader getMemorySegyData(int startTrace,  int endTrece)
  {
    try
    {
      // trace numbers are 1-based, the reader is 0-based
      startTrace--; endTrece--;
      // The buffer is built on the first call, and rebuilt whenever the range size changes. Later
      // calls with the same size reuse it and refill its slots from slot 0.
      int numTrace = endTrece - startTrace + 1;
      if(ds==null || ds.getNumberOfTraces() != numTrace)
      {
        int sampleNum = reader.getMetaData().getSamplesPerTrace();
        float dt = (float)reader.getMetaData().getSampleRate();
        ds = new cgMemoryDataSource(numTrace, sampleNum, 0);
        ds.setSampleRate(dt);
      }
      for(int i=startTrace; i<=endTrece; i++)
      { int k = i - startTrace;
        reader.process(i, null, data);
        float[] src = data.getSamples();
        // data is one object reused for every trace, so each slot gets its own copy of the
        // samples.
        float[] dst = new float[src.length];
        System.arraycopy(src, 0, dst, 0, src.length);
        ds.getTraceData(k).setSamples(dst);
      }
      cgMemoryReader mreader = new cgMemoryReader(ds);
      return mreader;
    }catch(Exception e)
    {
      // On any failure the cached buffer is dropped and null is returned; the reader is kept.
      ds = null;
      Debug.printStackTrace(e);
    }
    return null;
  }
  public void updateSegyData(int startTrace,  int endTrece)
  {
    // This refills the existing slot arrays in place and needs a buffer already built by
    // getMemorySegyData. Numbering is the same 1-based range.
    startTrace--; endTrece--;
    for(int i=startTrace; i<=endTrece; i++)
    {
      int k  = i - startTrace;
      reader.process(i, null, data);
      float[] src = data.getSamples();
      float[] dst = ds.getTraceData(k).getSamples();
      System.arraycopy(src, 0, dst, 0, src.length);
      ds.getTraceData(k).setSamples(dst);
    }
  }
  /**
   * This flattens the first nt traces trace by trace into data. With np=4, sample 1 of trace 2
   * lands at index 9.
   */
  public void setTraceDataForTracker(float[] data, int nt, int np)
  {
    for(int i=0; i<nt; i++)
    {

      float[] dst = ds.getTraceData(i).getSamples();
      for(int j=0; j<np; j++)
        data[i*np+j] = dst[j];
    }
  }
}
