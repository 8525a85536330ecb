/*
 * Copies seismic traces from an RmovelDoc into in-memory data sources and returns a cgMemoryReader
 * over each, for stack, gather, semblance and horizon-stack data. Each data source is built lazily
 * on its first call and then reused, with its traces refilled on every later call. One shared
 * cgTraceData is reused as scratch for every trace read. The doc's listener, when present, gets
 * status text and fractional progress, both reset before returning. On any exception the cached
 * source for that kind is dropped and null is returned, so the next call rebuilds it.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

public class MemorySegy {

    private RmovelDoc doc = null;

  /**
   * Cached sources: their trace and sample counts are fixed when first built, so later calls reuse
   * that shape until the field is cleared.
   */
  cgMemoryDataSource ds_stack = null;
  cgMemoryDataSource ds_stackh = null;
 cgMemoryDataSource ds_gather = null;
 cgMemoryDataSource ds_semblance = null;
  private cgTraceData data = null;
  /**
   * Plain copy of the semblance samples, indexed [trace][sample].
   */
  public float[][] semblanceData = null;
  /**
   * Filled by doc.setSegySliceDataH, indexed [trace][semblance nv entry].
   */
  public float[][] stackhData = null;
  /**
   * Gather samples laid end to end: trace i starts at i * nt, so with nt = 500 trace 3 starts at
   * index 1500.
   */
  public float[] gatherData = null;
  public float semblanceMin;
  public float semblanceMax;
  public float stackhMin;
  public float stackhMax;

  public MemorySegy(RmovelDoc doc) {
    this.doc = doc;
    // Scratch trace overwritten by each process call in every loader.
    data = new cgTraceData();
  }

  public void dispose(){
    doc=null;
    ds_stack = null;
    ds_stackh = null;
    ds_gather = null;
    ds_semblance = null;
    data=null;
    semblanceData=null;
    stackhData=null;
  }
  /**
   * Only the stack and horizon-stack sources are dropped here; gather and semblance sources and
   * arrays stay cached.
   */
  public void clearDataSource() {
    ds_stack = null;
    ds_stackh = null;
  }

  public cgMemoryReader getMemorySegyData_stack() {
    if (doc.listener != null) {
      doc.listener.statusUpdate(" Wait, Loading stack data...");
    }
    try {
      int numTrace = doc.getNumTrace();
      int sampleNum = doc.stackInfo.nt;
      // Built once; numTrace and sampleNum are still re-read on every call for the fill loop.
      if (ds_stack == null) {
        float dt = doc.stackInfo.dt;
        ds_stack = new cgMemoryDataSource(numTrace, sampleNum, 0);
        ds_stack.setSampleRate(dt);
      }

      for (int i = 0; i < numTrace; i++) {
        if (doc.listener != null) {
          // Progress is (i + 1) / numTrace, so with 200 traces the 50th trace reports 0.25.
          doc.listener.statusUpdate( (float) (1 + i) / (float) numTrace);
        }

        doc.stackSegyData.process(doc.getSegyIndex_stack(i), null, data);
        float[] src = data.getSamples();
        // Each stored trace gets its own array rather than the one returned by the shared scratch
        // trace.
        float[] dst = new float[sampleNum];
        System.arraycopy(src, 0, dst, 0, sampleNum);
        // the first trace carries the amplitude range in its last two samples
        if (i == 0 && doc.stackInfo.amin!=doc.stackInfo.amax) {
          dst[src.length - 2] = doc.stackInfo.amin;
          dst[src.length - 1] = doc.stackInfo.amax;
        }
        ds_stack.getTraceData(i).setSamples(dst);
      }

      cgMemoryReader mreader = new cgMemoryReader(ds_stack);

      // Blank text and zero progress clear the status shown during loading.
      if (doc.listener != null) {
        doc.listener.statusUpdate(" ");
      }
      if (doc.listener != null) {
        doc.listener.statusUpdate(0.0f);
      }

      return mreader;
    }
    catch (Exception e) {
      // Dropping the cache here forces a fresh build on the next call.
      ds_stack = null;
      System.err.println("Error: To Create Stack Memory Segy\n" + e);
      com.torvatec.Debug.printStackTrace(e);
      return null;
    }

  }


  public cgMemoryReader getMemorySegyData_gather() {

    if (doc.listener != null) {
      doc.listener.statusUpdate(" Wait, Loading gather data...");
    }

    try {
      // Trace count comes from the gather's nv, not from doc.getNumTrace().
      int numTrace = doc.gatherInfo.nv;
      int sampleNum = doc.gatherInfo.nt;
      if (ds_gather == null) {
        float dt = doc.gatherInfo.dt;
        ds_gather = new cgMemoryDataSource(numTrace, sampleNum, 0);
        ds_gather.setSampleRate(dt);
        // Allocated only together with a new source, so it keeps the size from the first call.
        gatherData = new float[numTrace * sampleNum];
      }

      for (int i = 0; i < numTrace; i++) {
        if (doc.listener != null) {
          doc.listener.statusUpdate( (float) (1 + i) / (float) numTrace);
        }
        doc.gatherSegyData.process(doc.getSegyIndex_gather(i), null, data);
        float[] src = data.getSamples();
        float[] dst = new float[sampleNum];
        System.arraycopy(src, 0, dst, 0, sampleNum);
        System.arraycopy(src, 0, gatherData, i * sampleNum, sampleNum);

        ds_gather.getTraceData(i).setSamples(dst);
      }
      cgMemoryReader mreader = new cgMemoryReader(ds_gather);

      if (doc.listener != null) {
        doc.listener.statusUpdate(" ");
      }
      if (doc.listener != null) {
        doc.listener.statusUpdate(0.0f);
      }

      return mreader;
    }
    catch (Exception e) {
      ds_gather = null;
      System.err.println("Error: To Create Gather Memory Segy\n" + e);
      com.torvatec.Debug.printStackTrace(e);
      return null;
    }

  }

  public cgMemoryReader getMemorySegyData_semblance() {

    if (doc.listener != null) {
      doc.listener.statusUpdate(" Wait, Loading semblance data...");
    }

    try {
      int numTrace = doc.semblanceInfo.nv;
      int sampleNum = doc.semblanceInfo.nt;
      if (ds_semblance == null) {
        float dt = doc.semblanceInfo.dt;
        ds_semblance = new cgMemoryDataSource(numTrace, sampleNum, 0);
        ds_semblance.setSampleRate(dt);
        // Allocated only with a new source; rows are overwritten on each call.
        semblanceData = new float[numTrace][sampleNum];
      }

      for (int i = 0; i < numTrace; i++) {
        if (doc.listener != null) {
          doc.listener.statusUpdate( (float) (1 + i) / (float) numTrace);
        }
        doc.semblanceSegyData.process(doc.getSegyIndex_semblance(i), null, data);
        float[] src = data.getSamples();
        float[] dst = new float[sampleNum];
        System.arraycopy(src, 0, dst, 0, sampleNum);
        for (int j = 0; j < sampleNum; j++) {
          semblanceData[i][j] = src[j];
        }

        ds_semblance.getTraceData(i).setSamples(dst);
      }
      cgMemoryReader mreader = new cgMemoryReader(ds_semblance);

      if (doc.listener != null) {
        doc.listener.statusUpdate(" ");
      }
      if (doc.listener != null) {
        doc.listener.statusUpdate(0.0f);
      }

      return mreader;
    }
    catch (Exception e) {
      ds_semblance = null;
      System.err.println("Error: To Create Semblance Memory Segy\n" + e);
      com.torvatec.Debug.printStackTrace(e);
      return null;
    }
  }

  /**
   * Trace count comes from the stack, and samples per trace come from the semblance nv count, with
   * the semblance dt as sample rate.
   */
  public cgMemoryReader getMemorySegyData_stackh(Line line, float w) {

    if (doc.listener != null) {
      doc.listener.statusUpdate(" Wait, Loading horizon data...");
    }

    try {
      int numTrace = doc.getNumTrace();
      int sampleNum = doc.semblanceInfo.nv;

      if (ds_stackh == null) {
        int nt = doc.semblanceInfo.nt;
        float dt = doc.semblanceInfo.dt;
        ds_stackh = new cgMemoryDataSource(numTrace, sampleNum, 0);
        ds_stackh.setSampleRate(dt);
        stackhData = new float[numTrace][sampleNum];

      }

      // A null line uses the doc's indexT; otherwise the given line is used, and w is passed
      // through unchanged in both cases.
      if (line == null) {
        doc.setSegySliceDataH(stackhData, doc.indexT, w);
      } else {
        doc.setSegySliceDataH(stackhData, line, w);
      }

      // Unlike the other loaders, no per-trace progress is reported here; the values come from
      // stackhData, not from a SEG-Y read.
      for (int i = 0; i < numTrace; i++) {
        float[] dst = new float[sampleNum];
        for (int j = 0; j < sampleNum; j++) {
          dst[j] = stackhData[i][j];
        }
        ds_stackh.getTraceData(i).setSamples(dst);
      }
      cgMemoryReader mreader = new cgMemoryReader(ds_stackh);

      if (doc.listener != null) {
        doc.listener.statusUpdate(" ");
      }
      if (doc.listener != null) {
        doc.listener.statusUpdate(0.0f);
      }

      return mreader;
    }
    catch (Exception e) {
      ds_stackh = null;
      System.err.println("Error: To Create Stack_H Memory Segy\n" + e);
      com.torvatec.Debug.printStackTrace(e);
      return null;
    }
  }

}
