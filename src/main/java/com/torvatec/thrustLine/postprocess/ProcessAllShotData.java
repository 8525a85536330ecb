/*
 * Runs a post-processing chain over a SEG-Y file of gathers: mute picking, statics calculation,
 * statics application, band-pass filtering, in-place muting and stacking, each switched on by an
 * int flag equal to 1. Every step that writes output writes outSegyFile, and processSegyTrace then
 * points the next step at that file, so later steps build on earlier ones. The steps share the
 * PostpDoc: its shot and receiver ranges, and its trace record file doc.traceFile, which some
 * methods read sequentially in step with the SEG-Y traces. They also share the view's process-type
 * settings. Progress flows as fractions and messages to one optional Listener.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.SegyFileEditor;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.thrustLine.postp.Resstat;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;
import com.torvatec.util.TaperFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Implements the editor and Resstat listener interfaces only to pass their progress on to its own
 * single listener.
 */
public class ProcessAllShotData
	implements SegyFileEditor.Listener, Resstat.IterationListener
{
	
/**
 * Progress sink: the float overload receives a completed fraction, usually (i+1)/n, and the String
 * overload receives a step label.
 */
public interface Listener {
  public void statusUpdate(float v);
  public void statusUpdate(String s);
}

/**
 * Holds at most one listener; it stays null until addListener is called, and every notification
 * checks for null first.
 */
private Listener listener = null;

private PostpDoc doc;
private PostpView view;

public ProcessAllShotData(PostpView view, PostpDoc doc){
    this.doc = doc;
    this.view = view;
}

/**
 * Replaces any previous listener instead of adding a second one.
 */
public void addListener(Listener listener){
  this.listener = listener;
}
/**
 * Only drops the listener. The doc and view references are kept.
 */
public void dispose(){
	listener = null;
}

// process the input data: mute time, statics, band pass filter, muting, then stack
public boolean processSegyTrace(
		String originalSegyFile, String outSegyFile,
		String staticsTimeFileName, String layerFileName, String stackSegyFileName,
		int d2tconversion, int muteTrace1, int muteTrace2, int killTrace,
		int calculate_statics, int apply_statics,
		int stack, int t2dconversion, int wbpf2, float lowF1,
		float highF4, int d2tconversion2, int t2dconversion2, float[][] statics
)
{
  
	// The name of the file the next step reads. It stays the original name until a step writes
	// outSegyFile successfully, and it then stays outSegyFile, so the original input is never
	// opened for writing.
	String inputSegyFileName = originalSegyFile;
	
  // Mute times are picked per gather and saved before any data step runs, because muteTrace later
  // reads them back from the trace records.
  if(muteTrace1 == 1 || muteTrace2 == 1){
	if(listener != null) listener.statusUpdate(" Calculate mute time");
    setMuteTime(muteTrace1, muteTrace2);
  }

  //calculate statics
  if(calculate_statics==1){
	if(listener != null) listener.statusUpdate(" Calculate statics");
    try {
      // The boolean result is ignored, and this step does not change which SEG-Y file the later
      // steps read.
      calculate_statics(inputSegyFileName, staticsTimeFileName, layerFileName);
    } catch(Exception ex){
      Debug.printStackTrace(ex);
    }
  }
  //apply statics correction to segy
  if(apply_statics==1){
	if(listener != null) listener.statusUpdate(" Residual statics");
    try {
      boolean applied = true;
      // A statics table supplied by the caller selects the per-source-X shift. Without a table,
      // residual statics are estimated by cross-correlation. That method returns nothing and
      // reports failure only by throwing, so applied stays true unless it throws.
      if(statics != null) {
    	applied = apply_statics(inputSegyFileName, outSegyFile, statics);
      } else {
        apply_statics3(inputSegyFileName, outSegyFile);
      }
      // Skipped if the statics call threw or failed; later steps then read the previous file.
      if(applied) inputSegyFileName = outSegyFile;
    } catch(Exception e){
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  // band pass filter
  if(wbpf2 == 1){ // band pass filter
	if(listener != null) listener.statusUpdate(" Apply Filter");
	boolean filtered;
	// Either depth-conversion flag selects the filter that converts each trace to time, filters it
	// and converts it back.
	if( d2tconversion2 == 1 || t2dconversion2 == 1) {
           filtered = apply_filter_depth(inputSegyFileName, outSegyFile, lowF1, highF4);
    } else {
            filtered = apply_filter(inputSegyFileName, outSegyFile, lowF1, highF4);
    }
    if(filtered) inputSegyFileName = outSegyFile;
  }
  
  // mute trace
  if(muteTrace1==1 || muteTrace2==1 ){
	// A reference comparison is enough here, because the variable still holds the same String
	// object only if no earlier step wrote outSegyFile. muteTrace edits its file in place, so the
	// original is first copied to outSegyFile.
	if(inputSegyFileName == originalSegyFile) {
		if(listener != null) listener.statusUpdate(" Copy SEGY file");
		copySegyFile(inputSegyFileName, outSegyFile);
		inputSegyFileName = outSegyFile;
	}
	// Direct-arrival muting (type 2) runs before refraction muting (type 1). Both edit the same
	// file.
	if(muteTrace1 == 1){ //mute direct arrive
	  if(listener != null) listener.statusUpdate(" Mute trace");
	  muteTrace(inputSegyFileName, 2);
	}
	if(muteTrace2 == 1){ //mute refraction arrive
	  if(listener != null) listener.statusUpdate(" Mute trace");
	  muteTrace(inputSegyFileName, 1);
	}
  }
  
  // stack
  if(stack == 1){
    if(stackSegyFileName != null){
      if(listener != null) listener.statusUpdate(" Stack");
      // Gather type 4 stacks one output trace per receiver across shots. Any other type stacks one
      // output trace per shot.
      if(view.getProcessType().gatherType == 4){
        stack_csg(inputSegyFileName, stackSegyFileName, killTrace);
      } else {
        stack(inputSegyFileName, stackSegyFileName, killTrace);
      }
    }
  }
  
  // Resets the progress bar before the final message. The method reports success whether or not
  // the individual steps succeeded.
  if(listener != null) listener.statusUpdate(0);
  if(listener != null) listener.statusUpdate(" Finished");
  return true;
}
/**
 * Forwards SegyFileEditor progress unchanged.
 */
@Override
public void statusUpdate(float v){
	if(listener != null) listener.statusUpdate(v);
}
/**
 * Converts Resstat's iteration count to a fraction: iteration 3 of 10 gives 0.3.
 */
@Override
public void iterationComplete(int iteration, int sum) {
  if(listener != null) listener.statusUpdate(iteration/(float)sum);
}
/**
 * Has no counterpart on this class's listener, so the event is dropped.
 */
@Override
public void statusUpdateDown() {
}

/**
 * Streams the input to the output in 1,000,000-byte chunks and reports the bytes copied as a
 * fraction of the input length. It returns false if the input does not exist or any I/O step
 * throws.
 */
private boolean copySegyFile(String inName, String outName){
  FileInputStream input = null;
  FileOutputStream output = null;
  try {
    File file = new File(inName);
    if(!file.exists()){
      return false;
    }
    byte [] buf;
    int m;
    file = new File(outName);
    if(file.exists()){
      file.delete();
    }

    file = new File(inName);
    long size = file.length();
    long mm = 0;

    file = null;
    input = new FileInputStream(inName);
    output = new FileOutputStream(outName);

    // The loop ends when read returns -1 at end of file. An empty input therefore writes nothing
    // and never reaches the progress division.
    buf = new byte[1000000];
    for(;;){
      m = input.read(buf);
      if(m <= 0) break;
      output.write(buf, 0, m);
      mm += m;
      if(listener != null) listener.statusUpdate(mm/(float)size);
    }
    output.close();
    input.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(output);
    Debug.closeQuietly(input);
    Debug.printStackTrace(e);
    return false;
  }
}
/**
 * Mutes in place, type 1 with the refraction time and type 2 with the direct-arrival time. Headers
 * come in step from doc.traceFile after byte 8, so both files must list traces in the same order.
 * Samples are written back as IEEE floats, and 16-bit integer samples as 16-bit integers.
 */
private boolean muteTrace(String segyFileName, int type){
  RandomAccessFile writer = null;
  try {
    // A MemorySegy built with null arguments, used here only for its muteTrace1 and muteTrace2
    // routines.
    MemorySegy process = new MemorySegy(null, null);
    // read trace file
    final RandomAccessFile traceFile;
    traceFile = doc.traceFile;
    // Skips the first 8 bytes of the trace record file, so each later read2 call returns the
    // record for the next SEG-Y trace in order.
    traceFile.seek(8);
    Trace t = new Trace();

    writer = new RandomAccessFile(segyFileName, "rw");
    long p;
    // SEG-Y binary header fields: the sample interval in microseconds at 3216, the samples per
    // trace at 3220 and the sample format code at 3224. An interval of 1000 µs gives dt = 0.001 s.
    p = 3216; writer.seek(p);
    float dt = (float) writer.readShort() / 1000f / 1000f;

    p = 3220; writer.seek(p);
    int nSamples = writer.readUnsignedShort();
    // Trace length in the same units as dt: 2000 samples at 0.001 s give 2.0.
    float maxTime = dt * (float) nSamples;

    p = 3224; writer.seek(p);
    int dataFormat = (int)writer.readShort();

    int nSamplesByte = nSamples * 4;
    // Format 3 is 2-byte integer samples. Every other code is read and written as 4 bytes per
    // sample.
    if(dataFormat == 3) nSamplesByte = nSamples * 2;

    float [] trace = new float[nSamples];
    byte [] buf = new byte[nSamplesByte];

    // Points at the end of the 3600-byte file header. Each pass adds 240 to reach a trace's
    // samples, then adds the sample bytes to reach the next trace header.
    long byteStart = 3600;

    int m, mm;
    int i, j;
    int nTrace = doc.getTotalNumberTrace();
    float muteTime = 0;
    // Throttles progress to about 100 updates. With 1000 traces, nskip is 11, and because iskip
    // starts equal to nskip, the first trace reports immediately.
    int nskip = nTrace / 100 + 1;
    int iskip = nskip;
    for(i=0; i<nTrace; i++){
		if(listener!= null && iskip == nskip){
			listener.statusUpdate((1+i) / (float)nTrace);
			iskip = 0;
		}
		iskip += 1;
      byteStart += 240;
      writer.seek(byteStart);
      m = nSamplesByte;
      mm = writer.read(buf, 0, m);

      if(dataFormat == 1){
        Convertor.convertIbmToIeee(buf, trace, nSamples);
      } else if(dataFormat == 3){
        for(j=0; j<nSamples; j++){
          trace[j] = ByteUtil.getShort(buf, j*2);
        }
      } else {
        for(j=0; j<nSamples; j++){
          trace[j] = ByteUtil.getFloat(buf, j*4);
        }
      }

      // Must be called exactly once per trace, so that the trace file stays aligned with the SEG-Y
      // trace being edited.
      t.read2(traceFile);

      if(type == 1){
        // -1000 is used when neither the pick nor the float field holds a positive time. The pick
        // field takes precedence over float1.
        muteTime = -1000; // not give mute time in SEG-Y trace head
        if(t.muteTime1 > 0){
          muteTime = t.muteTime1;
        } else if(t.float1 > 0){
          muteTime = t.float1;
        }
        process.muteTrace1(trace, muteTime, dt);
      } else if(type == 2){
        muteTime = -1000; // not give mute time in SEG-Y trace head
        if(t.muteTime2 > 0){
          muteTime = t.muteTime2;
        } else if(t.float2 > 0){
          muteTime = t.float2;
        }
        // A time at or beyond maxTime skips the call. For refraction muting, -1000 is still passed
        // to muteTrace1.
        if(muteTime < maxTime){ // a mute time beyond the trace length means no muting
          process.muteTrace2(trace, muteTime, dt);
        }
      }

      if(dataFormat == 3){
        for(j=0; j<nSamples; j++){
          // Integer samples are rounded back to 16 bits; values outside the short range wrap when
          // cast.
          ByteUtil.putShort((short)Math.round(trace[j]), buf, j*2);
        }
      } else {
        for(j=0; j<nSamples; j++){
          ByteUtil.putFloat(trace[j], buf, j*4);
        }
      }
      writer.seek(byteStart);
      writer.write(buf, 0, m);

      byteStart += m;
    }
    
    // IBM samples were converted on read and written back as IEEE floats, so the format code is
    // rewritten as 5, the SEG-Y code for IEEE floats.
    if(dataFormat == 1){
    	writer.seek(3224);
    	writer.writeShort((short)5); //change IBM to IEEE
    }
    writer.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(writer);
    Debug.printStackTrace(e);
    return false;
  }
}

/*
 * check the mute time of each gather and save it
 */
private void setMuteTime(int muteTrace1, int muteTrace2){
  int i;
  int temp_thShot;
  int temp_thReceiver;
  Trace[] temp_traces;
  // commonType 1 walks shot gathers and 2 walks receiver gathers. Any other value leaves the mute
  // times untouched.
  if(doc.commonType==1){
    int ns = doc.getShotCount();

    // loadTraces replaces doc.traces for the selected gather, so the current gather and its index
    // are saved here and restored after the loop.
    temp_traces = doc.traces;
    temp_thShot = doc.thShot;

	for(i=0; i<ns; i++){
      statusUpdate((float)(i+1) / (float)ns);
      doc.thShot = i;
      doc.loadTraces();
      // loadTraces leaves traces null when the load is cancelled; the loop then stops, and the
      // saved state is still restored.
      if(doc.traces == null) break; // cancelled
      boolean ok1 = false, ok2 = false;
      if(muteTrace1 == 1){
        // Type 2 picks direct arrivals and type 1 picks refractions, matching the type codes
        // muteTrace uses.
        ok1 = doc.checkMuteTime(2, view.getProcessType()); // direct arrive
      }
      if(muteTrace2 == 1){
        ok2 = doc.checkMuteTime(1, view.getProcessType()); //refraction arrive
      }
      if(ok1 || ok2){
        // Saved only if at least one pick succeeded. The refraction flag is passed first, then the
        // direct flag.
        doc.saveTarce_muteTime(ok2, ok1);
      }
    }
    doc.traces = temp_traces;
    doc.thShot = temp_thShot;
  }
  else if(doc.commonType==2){
    int nr = doc.getReceiverCount();

    temp_traces = doc.traces;
    temp_thReceiver = doc.thReceiver;

    for(i=0; i<nr; i++){
      statusUpdate((float)(i+1) / (float)nr);
      doc.thReceiver = i;
      doc.loadTraces();
      if(doc.traces == null) break; // cancelled
      boolean ok1 = false, ok2 = false;
      if(muteTrace1 == 1){
        ok1 = doc.checkMuteTime(2, view.getProcessType()); // direct arrive
      }
      if(muteTrace2 == 1){
        ok2 = doc.checkMuteTime(1, view.getProcessType()); //refraction arrive
      }
      if(ok1 || ok2){
        doc.saveTarce_muteTime(ok2, ok1);
      }
    }
    doc.traces = temp_traces;
    doc.thReceiver = temp_thReceiver;
  }
}

private boolean calculate_statics(String inputSegyFileName, String staticsFileName, String layerFileName)
	throws Exception
{
  // SEG-Y trace header offsets of the source X (72) and receiver group X (80) coordinates, handed
  // to Resstat.
  int sxOffst = 72;  //SEG-Y file trace head(for simple SEG-Y file)
  int rxOffset = 80; //SEG-Y file trace head(for simple SEG-Y file)

  // The interval is converted from microseconds to seconds. getSegyHeadShort returns -1 on error,
  // which would give -0.000001 here.
  float dt = getSegyHeadShort(3216, inputSegyFileName) / 1000000f;

  Resstat runner = new Resstat();
  runner.addIterationListener(this);
  int r = runner.start(inputSegyFileName, staticsFileName, layerFileName, sxOffst, rxOffset, dt);
  // A nonzero code from the runner means no statics file to read, and the method returns false.
  if(r != 0) return false;
  
  // read the statics file written by the runner
  String line;
  StringTokenizer stk;
  String tk1, tk2, tk3;
  // The summary file name replaces the part from ".dat" onward with ".sts". A name without ".dat"
  // makes indexOf return -1, and substring then throws.
  String stsFileName = staticsFileName.substring(0, staticsFileName.indexOf(".dat")) + ".sts";
  FileReader fr = new FileReader(staticsFileName);
  BufferedReader br = new BufferedReader(fr);
  FileOutputStream fos = null;
  try {
  // The first line holds two integers: the number of iteration blocks and the number of shots per
  // block.
  line = br.readLine();
  stk = new StringTokenizer(line);
  int nloop  = Integer.parseInt(stk.nextToken());
  int nshots = Integer.parseInt(stk.nextToken());
  
  fos = new FileOutputStream(stsFileName);
  PrintStream pw = new PrintStream(fos);
  pw.println("" + nshots + "  0");
  
  int j, ip;
  float [] stsTime = new float[nshots];
  for(j=0; j<nshots; j++) stsTime[j] = 0f;
  
  // The file repeats nshots lines for each of nloop iterations. The fourth token is summed per
  // shot across iterations, so 0.5, 0.2 and 0.1 give a total of 0.8. Only during the last block
  // are the first three tokens and that total written out.
  for(ip=0; ip<nloop; ip++){
	  for(j=0; j<nshots; j++){
		  line = br.readLine();
		  stk = new StringTokenizer(line);
		  tk1 = stk.nextToken();
		  tk2 = stk.nextToken();
		  tk3 = stk.nextToken();
		  stsTime[j] += Float.parseFloat(stk.nextToken());
		  
		  if(ip == nloop-1){
			  pw.println(tk1 + "  "  + tk2 + "  " + tk3 + "  " + stsTime[j]);
		  }
	  }
  }
  
  pw.close();
  } finally {
    Debug.closeQuietly(fos);
    Debug.closeQuietly(br);
  }
  return true;
}

/**
 * Reads one big-endian 16-bit value at pos. It returns -1 if opening, seeking or reading throws.
 */
private short getSegyHeadShort(long pos, String name){
	short v = -1;
	try {
		RandomAccessFile segyFile = new RandomAccessFile(name, "r");
		segyFile.seek(pos);
	    v = segyFile.readShort();
	    segyFile.close();
	} catch(Exception e){
		Debug.printStackTrace(e);
	}
	return v;
}

/**
 * Shifts each trace by the static keyed to its source X. Traces with no key within 0.001 are
 * written unchanged. Assumes 4-byte samples.
 */
private boolean apply_statics(String segyFileName, String outFileName, float [][] staticsData)
{
  float time = 0;  
  MemorySegy process = new MemorySegy(null, null);
  RandomAccessFile segyFile = null, outFile = null;
  try {
    segyFile = new RandomAccessFile(segyFileName, "r");
    outFile = new RandomAccessFile(outFileName, "rw");
    outFile.seek(0);

    // read trace length
    segyFile.seek(3216);
    float dt = (float) segyFile.readShort() / 1000f / 1000f;
    segyFile.seek(3220);
    int nSamples = segyFile.readUnsignedShort();

    int nSamplesByte = nSamples * 4;
    int traceLen = nSamplesByte + 240;
    // 3670 is byte 70 of the first trace header, the SEG-Y coordinate scalar. Zero means 1, and a
    // negative value divides: -10 gives 0.1. This one scalar is applied to every trace.
    segyFile.seek(3670);
    float locScaler = (float)segyFile.readShort();
    if(locScaler == 0){
      locScaler = 1;
    } else if(locScaler < 0){
      locScaler = -1f / locScaler;
    }
    
    byte [] buf = new byte[Math.max(3600, traceLen)];
    float [] trace = new float[nSamples];

    int ns = doc.getShotCount();
    int is;
    Shot shot;
    int startIndex, endIndex;
    int ir;
    int j, i;
    boolean ok;
    long byteStart;
    float x_id;
    float id;
    
    // copy headers
    segyFile.seek(0);
    segyFile.read(buf, 0, 3600);
    // The 3600-byte file header is copied unchanged.
    outFile.write(buf, 0, 3600);
    
    // Traces are written shot by shot over each shot's inclusive start..end range. The output
    // therefore holds only traces covered by a shot, in shot order.
    for(is=0; is<ns; is++){
      if(listener != null) listener.statusUpdate((float)(is+1) / (float)ns);
      shot = doc.getNthShot(is);
      startIndex = shot.start;
      endIndex   = shot.end;
      for(ir=startIndex; ir<=endIndex; ir++){
        byteStart  = 3600 + (long)ir * (long)traceLen;
        segyFile.seek(byteStart + 72);  // get shot x
        x_id = locScaler * segyFile.readInt();
        ok = false;
        // Linear search for the first table row whose source X is within 0.001 of the trace's
        // scaled X. That row's column 1 is the shift.
        for(i=0; i<staticsData.length; i++){
          id = staticsData[i][0];
          if(Math.abs(x_id - id) < 0.001f) {
            time = staticsData[i][1];
            ok = true;
            break;
          }
        }
        segyFile.seek(byteStart);
        segyFile.read(buf, 0, traceLen);
        if(ok){
          for(j=0; j<nSamples; j++){
            trace[j] = ByteUtil.getFloat(buf, 240+j*4);
          }
          trace = process.apply_statics(trace, time, dt);
          for(j=0; j<nSamples; j++){
            ByteUtil.putFloat(trace[j], buf, 240+j*4);
          }
        }
        outFile.write(buf, 0, traceLen);
      }
    }

    segyFile.close();
    outFile.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(outFile);
    Debug.closeQuietly(segyFile);
    Debug.printStackTrace(e);
    return false;
  }
}

private boolean apply_filter(String segyFileName, String outFileName, float f1, float f4)
{
  RandomAccessFile segyFile = null, outFile = null;
  try {
    segyFile = new RandomAccessFile(segyFileName, "r");
    outFile = new RandomAccessFile(outFileName, "rw");
    outFile.seek(0);

    // read trace length
    segyFile.seek(3216);
    float dt = (float) segyFile.readShort() / 1000f / 1000f;
    segyFile.seek(3220);
    int nSamples = segyFile.readUnsignedShort();
    int traceLen = nSamples * 4 + 240;
    // Counts whole traces only; bytes after the last full trace are ignored.
    int nTraces = (int)((segyFile.length() - 3600) / traceLen);

    // Builds a trapezoid band whose ramps are each a tenth of the band: f1 = 10 and f4 = 60 give
    // f2 = 15 and f3 = 55.
    float dh = (f4 - f1) / 10;
    float f2 = f1 + dh;
    float f3 = f4 - dh;
    TaperFilter filter = new TaperFilter(nSamples, dt, f1, f2, f3, f4);

    byte [] buf = new byte[Math.max(3600, traceLen)];
    float [] trace = new float[nSamples];

    int j, i;
    long fpos = 3600;

    int nskip = nTraces / 100 + 1;
    // Starting at 0 means the first progress report comes after nskip traces.
    int iskip = 0;
    
    // copy headers
    segyFile.seek(0);
    segyFile.read(buf, 0, 3600);
    outFile.write(buf, 0, 3600);

    for(i=0; i<nTraces; i++){
        if(listener != null && iskip == nskip) {
        	listener.statusUpdate((float)(1+i) / (float)nTraces);
        	iskip = 0;
        }
        iskip++;
    
        fpos = 3600 + (long)traceLen * i;
        segyFile.seek(fpos);
        segyFile.read(buf, 0, traceLen);
        
        for(j=0; j<nSamples; j++){
            trace[j] = ByteUtil.getFloat(buf, 240+j*4);
        }
        
        float [] data = filter.apply(trace, nSamples);
        
        for(j=0; j<nSamples; j++){
            ByteUtil.putFloat(data[j], buf, 240+j*4);
          }
        outFile.write(buf, 0, traceLen);
    }
    
    segyFile.close();
    outFile.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(outFile);
    Debug.closeQuietly(segyFile);
    Debug.printStackTrace(e);
    return false;
  }
}

private boolean apply_filter_depth(String segyFileName, String outFileName, float f1, float f4)
{
  RandomAccessFile segyFile = null, outFile = null;
  try {
    segyFile = new RandomAccessFile(segyFileName, "r");
    outFile = new RandomAccessFile(outFileName, "rw");

    // read trace length
    segyFile.seek(3216);
    float dt = (float) segyFile.readShort() / 1000f / 1000f;
    segyFile.seek(3220);
    int nSamples = segyFile.readUnsignedShort();
    int traceLen = nSamples * 4 + 240;
    int nTraces = (int)((segyFile.length() - 3600) / traceLen);

    TraceConversionTD traceConversion = new TraceConversionTD();
    int mnz = doc.modeldoc.getNz();
    float mdz = doc.modeldoc.getDz();
    float velmin = doc.modeldoc.getMinVelocity();
    float [] vmod = new float[mnz];

    float dtt = 0.004f;
    // Samples are treated as depth, with a step of dt*1000. The time axis is sized for the two-way
    // time to the deepest sample at the slowest velocity. With 1000 samples, dzz = 1 and velmin =
    // 2000, that is 2*1000/2000 = 1.0, or 250 samples at 0.004.
    int ntt = (int)(2f * (float)nSamples * dt * 1000f / velmin / dtt);
    float dzz = dt * 1000f;
    int nzz = nSamples;
    float [] tdata = new float[ntt];
    float [] zdata = new float[nzz];

    float dh = (f4 - f1) / 10;
    float f2 = f1 + dh;
    float f3 = f4 - dh;
    // The filter is built for the resampled 4 ms time axis, not for the depth samples.
    TaperFilter filter = new TaperFilter(ntt, dtt, f1, f2, f3, f4);


    RandomAccessFile traceFile = doc.traceFile;
    // Rewound so that record i pairs with trace i in the loop below.
    traceFile.seek(8);
    Trace t = new Trace();

    byte [] buf = new byte[Math.max(3600, traceLen)];
    float [] trace = new float[nSamples];

    long fpos = 3600;
    int i, j;

    int nskip = nTraces / 100 + 1;
    int iskip = 0;
    
    // copy headers
    segyFile.seek(0);
    segyFile.read(buf, 0, 3600);
    outFile.write(buf, 0, 3600);

    for(i=0; i<nTraces; i++){
        if(listener != null && iskip == nskip) {
        	listener.statusUpdate((float)(1+i) / (float)nTraces);
        	iskip = 0;
        }
        iskip++;
    
        fpos = 3600 + (long)traceLen * i;
        segyFile.seek(fpos);
        segyFile.read(buf, 0, traceLen);
        
        for(j=0; j<nSamples; j++){
          trace[j] = ByteUtil.getFloat(buf, 240+j*4);
        }
        t.read2(traceFile);
        // Fetches the model velocity profile at this trace's receiver X. It drives both the
        // depth-to-time and the time-to-depth conversions.
        doc.modeldoc.getVelModel(t.recX, vmod);
        
        traceConversion.z2tConversion(tdata, ntt, dtt, trace, nzz, dzz, vmod, mnz, mdz);
        
        float [] data = filter.apply(tdata, ntt);
        
        traceConversion.t2zConversion(data, ntt, dtt, zdata, nzz, dzz, vmod, mnz, mdz);

        for(j=0; j<nSamples; j++){
          ByteUtil.putFloat(zdata[j], buf, 240+j*4);
        }
        outFile.write(buf, 0, traceLen);
    }
    
    segyFile.close();
    outFile.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(outFile);
    Debug.closeQuietly(segyFile);
    Debug.printStackTrace(e);
    return false;
  }
}

// copy traces by shot num
private boolean stack(String inSegyFileName, String stackSegyFileName, int killTrace)
{
	// Row 1 holds receiver IDs when not null. A null list means every receiver in each shot is
	// stacked.
	int [][] shotList = getShotList();
	// The selection is logged next to the stack file before stacking.
	saveLogFile(doc.shotList, shotList, stackSegyFileName);
	int NS=0;
	if(shotList != null) NS = shotList[0].length;
	
  RandomAccessFile reader = null, writer = null;
  try {
    reader = new RandomAccessFile(inSegyFileName, "r");
    writer = new RandomAccessFile(stackSegyFileName, "rw");

    reader.seek(3220);
    int nSamples = reader.readUnsignedShort();
    int nSamplesByte = nSamples * 4;
    int traceLength = nSamplesByte + 240;

    int ns = doc.getShotCount();
    byte [] buf = new byte[Math.max(3600, traceLength)];
    float [] trace = new float[nSamples];
    float [] count = new float[nSamples];
    float [] data  = new float[nSamples];

    Trace t = new Trace();

    reader.seek(0);
    writer.seek(0);
    int m = 3600;
    int mm = reader.read(buf, 0, m);

    // Sets the output header's trace-count field at 3212 to the number of shots and declares
    // format code 1. Samples pass through Convertor.cvfis before they are written.
    ByteUtil.putShort((short)ns, buf, 3212);
    ByteUtil.putShort((short)1, buf, 3224);
    writer.write(buf, 0, m);

    int is;
    Shot shot;
    int j;
    int ir, startIndex, endIndex, nTrace;
    long byteStart;
    
    for(is=0; is<ns; is++){
      if(listener != null) listener.statusUpdate((float)(is+1) / (float)ns);
      
      shot = doc.getNthShot(is);
      startIndex = shot.start;
      endIndex   = shot.end;
      
      // The header of the shot's first trace becomes the header of the stacked trace.
      byteStart  = 3600 + (long)startIndex * (long)traceLength;
      reader.seek(byteStart);
      m = 240;
      mm = reader.read(buf, 0, m);
      
      // update Trace Head 
      ByteUtil.putInt(is + 1, buf, 0);
      ByteUtil.putInt(is + 1, buf, 4);
      ByteUtil.putInt(1, buf, 8);
      ByteUtil.putInt(is + 1, buf, 12);
      // X is stored times ten with scalar -10, which keeps one decimal: x = 123.45 is stored as
      // 1234 and reads back as 123.4.
      ByteUtil.putInt((int)(shot.x * 10), buf, 72);
      ByteUtil.putInt((int)(shot.x * 10), buf, 80);
      ByteUtil.putShort((short)-10, buf, 70); // coordinate scalar
      
      writer.write(buf, 0, m);

      for(j=0; j<nSamples; j++){
        trace[j] = 0;
      }
      for(j=0; j<nSamples; j++){
        count[j] = 0;
      }
      nTrace = 0;
      for(ir=startIndex; ir<=endIndex; ir++){
        byteStart  = 3600 + (long)ir * (long)traceLength;
        
        // The trace record is read only when the kill flag or the receiver ID is needed.
        if(killTrace == 1 || shotList != null){
          t.read2(doc.traceFile, ir);
        }
        if(killTrace == 1){
          int flag = t.kill;
          if(flag == 1) continue;
        }
        
        if(shotList != null){
          boolean ok = false;
          for(int i=0; i<NS; i++){
          	if(t.recID == shotList[1][i]){
          		ok = true;
          		break;
          	}
          }
          if(!ok) continue;
        }
        
        reader.seek(byteStart + 240);
        mm = reader.read(buf, 0, nSamplesByte);
        for(j=0; j<nSamples; j++){
          data[j] = ByteUtil.getFloat(buf, j*4);
        }
        // Traces failing MemorySegy's validity check are left out of the sum.
        if(MemorySegy.isValidTrace(data)){
          nTrace += 1;
          for(j=0; j<nSamples; j++){
            trace[j] += data[j];
            if(data[j] != 0) count[j] += 1f;
          }
        }
      }
      if(nTrace == 0) nTrace = 1;
      for(j=0; j<nSamples; j++){
        // The output sample is the sum of the accepted traces.
        ByteUtil.putFloat(Convertor.cvfis(trace[j]), buf, j*4);
      }
      writer.write(buf, 0, nSamplesByte);
    }

    reader.close();
    writer.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(writer);
    Debug.closeQuietly(reader);
    Debug.printStackTrace(e);
    return false;
  }
}

// copy traces by shot num
private boolean stack_csg(String inSegyFileName, String stackSegyFileName, int killTrace)
{
	int [][] shotList = getShotList();
	saveLogFile(doc.shotList, shotList, stackSegyFileName);
	int NS=0;
	if(shotList != null) NS = shotList[0].length;
	
  RandomAccessFile reader = null, writer = null;
  try {
    reader = new RandomAccessFile(inSegyFileName, "r");
    writer = new RandomAccessFile(stackSegyFileName, "rw");

    reader.seek(3220);
    int nSamples = reader.readUnsignedShort();
    int nSamplesByte = nSamples * 4;
    long traceLength = nSamplesByte + 240;

    int ns = doc.getShotCount();
    int nr = doc.getReceiverCount();
    byte [] buf = new byte[(int)Math.max(3600, traceLength)];
    float [] trace = new float[nSamples];

    Trace t = new Trace();

    reader.seek(0);
    int m = 3600;
    int mm = reader.read(buf, 0, m);

    // The output holds one trace per receiver, so the count field at 3212 becomes the receiver
    // count.
    ByteUtil.putShort((short)nr, buf, 3212); // number of stacked traces
    ByteUtil.putShort((short)1, buf, 3224);
    writer.write(buf, 0, m);

    int i, j, is, ir, nTrace;
    long byteStart;
    for(i=0; i<nr; i++){
      if(listener != null) listener.statusUpdate((float)(i+1) / (float)nr);
      // The header of receiver i in the first shot becomes the stacked trace's header.
      byteStart  = 3600 + i*(long)traceLength; 
      reader.seek(byteStart);
      m = 240;
      mm = reader.read(buf, 0, m);
      writer.write(buf, 0, m);
      
      nTrace = 0;
      for(j=0; j<nSamples; j++){
        trace[j] = 0;
      }
      for(is=0; is<ns; is++){
      	// When a list is given, a shot is used only if its shotID appears in row 1. getShotList
      	// fills row 1 with shot IDs in this gather type.
      	if(shotList != null){
      		Shot shot = doc.getNthShot(is);
      		boolean ok = false;
      		for(j=0; j<NS; j++){
      			if(shot.shotID == shotList[1][j]){
      				ok = true;
      				break;
      			}
      		}
      		if(!ok) continue;
      	}
      	
        // Assumes the file is shot-major, with exactly nr traces per shot: receiver 5 of shot 2
        // with nr = 100 is trace 205.
        ir = i +  is * nr;
        
        if(killTrace == 1){
          // The trace record is read by index only when killed traces must be skipped.
          t.read2(doc.traceFile, ir);
          if(t.kill == 1) continue;
        }
        
        byteStart  = 3600 + ir * traceLength; 
        reader.seek(byteStart + 240);
        mm = reader.read(buf, 0, nSamplesByte);
        for(j=0; j<nSamples; j++){
          trace[j] += ByteUtil.getFloat(buf, j*4);
        }
        nTrace += 1;
      }
      if(nTrace == 0) nTrace = 1;
      for(j=0; j<nSamples; j++){
        ByteUtil.putFloat(Convertor.cvfis(trace[j]), buf, j*4);
      }
      writer.write(buf, 0, nSamplesByte);
    }

    reader.close();
    writer.close();
    return true;
  } catch(Exception e){
    Debug.closeQuietly(writer);
    Debug.closeQuietly(reader);
    Debug.printStackTrace(e);
    return false;
  }
}

/**
 * Parses comma-separated 1-based numbers, ranges a-b and stepped ranges a-b/s into row 0
 * zero-based indices and row 1 receiver IDs (shot IDs for gather type 4). "1-10/3" gives 0, 3,
 * 6, 9. Single numbers outside 1..nr are skipped; a bad range or token makes the result null,
 * like no list. Duplicates are kept.
 */
private int [][] getShotList(){
	String data = doc.shotList;
	
	// null: all shots used
	if(data == null || data.length()==0) return null;

	// parse the source list string
	StringTokenizer tokenizer = new StringTokenizer(data, ",");
	// Any '-' or '/' marks a token as a range; tokens without them must parse as a single integer.
	Character cc1 = new Character('-');
	Character cc2 = new Character('/');
	String str;
	int n, i;
	char c;
	boolean isDigit;
	String s1, s2, s3;
	int is1, is2, is3;
	ArrayList shotList = new ArrayList(30);
	// Shot gathers (gather type 4) are stacked over the listed shots, the others over receivers.
	int nr = view.getProcessType().gatherType == 4 ? doc.getShotCount() : doc.getReceiverCount();
	
	while(tokenizer.hasMoreElements()){
          str = tokenizer.nextToken().trim();
          
          n = str.length();
          if(n == 0) continue;

          isDigit = true;
          // not continue, break below to save speed
          for(i=0; i<n; i++){
            c = str.charAt(i);
            if(c == cc1.charValue() || c == cc2.charValue()) {
              isDigit = false;
              break;
            }
          }
          if(isDigit){
            try {
              int is = Integer.parseInt(str);
              if(is>0 && is<=nr){
                shotList.add(Integer.valueOf(is-1)); // add source number (source point index)
              }
            } catch(Exception e){
              // A token with no dash or slash that is not an integer rejects the whole list.
              return null;
            }
            continue;
          }
          
          int start = 0;
          int dashIdx = str.indexOf("-");
          int slashIdx = str.indexOf("/");
          
          // Rejects tokens with no dash, a dash or slash at either end, or a slash before the
          // dash. For example, "5/2" and "-3" both return null.
          if(dashIdx == -1 || dashIdx==0 || dashIdx == n-1 
            || slashIdx==0 || slashIdx == n-1 
            || (slashIdx != -1 && dashIdx > slashIdx) ){
            return null;
          }
          
          s1 = str.substring(start, dashIdx);
          s2 = null;
          s3 = null;
          
          if(slashIdx == -1){
            s2 = str.substring(dashIdx+1, n);
          } else {
            s2 = str.substring(dashIdx+1, slashIdx);
            s3 = str.substring(slashIdx+1, n);
          }
          is1 = 0; is2 = 0; is3 = 1;
          
          try {
			is1 = Integer.parseInt(s1);
			is2 = Integer.parseInt(s2);
			if(s3 != null) is3 = Integer.parseInt(s3);
		
			// Requires 1 <= start <= end <= nr and a positive step. Unlike single numbers, an
			// out-of-range range rejects the whole list.
			if(is1<1 || is2>nr || is1>is2 || is3<=0)
			{
                  return null;
                }
		  } catch(Exception e){
                return null;
              }
			  
              for(int is=is1; is<=is2; is += is3){
				 shotList.add(Integer.valueOf(is-1));
              }
        }

        n = shotList.size();
        int [][] shots = new int[2][n];
        for(i=0; i<n; i++){
          Integer shotIndex = (Integer)shotList.get(i);
          int is = shotIndex.intValue();
          shots[0][i] = is;
          // Maps each zero-based index to the ID used for matching while stacking.
          shots[1][i] = view.getProcessType().gatherType == 4 ? doc.getNthShot(is).shotID : doc.getNthReceiver(is).id;
        }
    
        return shots;
}

/**
 * Writes name_shot.log beside the stack file, holding the raw input string and then 1-based index
 * and ID pairs, nine per line. A null list is logged as all shots. Any exception is swallowed.
 */
private void saveLogFile(String dataString, int [][] shotList, String stackSegyFileName){
	String name = FileNameManager.getFileName(stackSegyFileName, "_shot.log");
	try {
	  FileOutputStream stream = new FileOutputStream(name);
	  PrintWriter writer = new PrintWriter(stream);
	  int i, is, sid, k, m;
	  if(shotList == null){
		  writer.println("Input :   all shots");
 	      writer.flush();
		  writer.close();
		  stream.close();
		  return;
	  }
	  k = 0;
	  writer.println("Input :   " + dataString);
	  for(i=0; i<shotList[0].length; i++){
		  is = shotList[0][i];
		  sid = shotList[1][i];
		  m = is+1;
		  writer.print("" + m + "  " + sid + "    ");
		  k += 1;
		  if(k == 9) {writer.println(""); k = 0;}
	  }
 	  writer.flush();
	  writer.close();
	  stream.close();
	} catch(Exception e) {}
}
private void apply_statics3(String segyFileName, String outFileName)
	throws Exception
{
  int i, j;
  // Consecutive traces sharing the 4-byte value at header offset 80 form one gather.
  int sidOffset = 80;
  RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
  RandomAccessFile outFile = null;
  try {
  outFile = new RandomAccessFile(outFileName, "rw");

  // read trace length
  segyFile.seek(3216);
  float dt = (float) segyFile.readShort() / 1000f / 1000f;
  segyFile.seek(3220);
  int nSamples = segyFile.readUnsignedShort();
  int traceLen = nSamples * 4 + 240;
  int nTraces = (int)((segyFile.length() - 3600) / traceLen);

  byte [] buf = new byte[Math.max(traceLen, 3600)];
  float [] trace = new float[nSamples];
  float [] trace2 = new float[nSamples];
  float [] stack = new float[nSamples];
  int n;

  // Upsampling factor, so that the interpolated step is about 0.5 ms: 0.004 s gives 8, 0.002 s
  // gives 4 and 0.001 s gives 2. dt must be at least 0.000499 s for the factor to be nonzero.
  int intp_rate = (int)(dt / 0.000499f);
  float dt_intp = dt / (float)intp_rate;
  int nSamples_intp = nSamples * intp_rate;
  float [] trace_intp = new float[nSamples_intp];
  float [] trace2_intp = new float[nSamples_intp];

  int ns, ntra1, ntra2;
  long fpos;

  // copy headers
  segyFile.seek(0);
  n = segyFile.read(buf, 0, 3600);
  outFile.write(buf, 0, 3600);

  // count shots
  int [] shot1st = new int[20000]; // assume shot number < 20000

  int nShots=0;  int preShot = -1;
  int thisShotID;
  fpos = 3600 + sidOffset;
  for(i=0; i<nTraces; i++){
    segyFile.seek(fpos);
    fpos += traceLen;
    thisShotID = segyFile.readInt();
    if(thisShotID != preShot){
      shot1st[nShots++] = i;
      preShot = thisShotID;
    }
  }
  // The end marker lets gather ns span shot1st[ns] to shot1st[ns+1]-1.
  shot1st[nShots] = nTraces;

  //call residual statics for each shot
  float [][] mTraces = null;
  // The reference (model) traces are either the sum of the valid traces in each gather or are read
  // from rsStackFile. The file must hold exactly one trace per gather with the same sample count.
  if( view.getProcessType().rsStackFile == null){
    mTraces = buildTraces(segyFile, nShots, nSamples, shot1st);
  } else {
    mTraces = readStackTraces(nShots, nSamples);
  }
  
  // preprocess mTraces
  new ModelTraces(mTraces, nShots, nSamples, dt * 1000f, listener);

  float [][] shiftTime = null; //show statics pick
  int [] sid=null; float [] sx=null;
  int ntra = 0;
  for(ns=0; ns<nShots; ns++){
    if(listener != null) listener.statusUpdate((float)(ns+1) / (float)nShots);
    ntra1 = shot1st[ns];
    ntra2 = shot1st[ns+1];
    ntra = ntra2 - ntra1;
    // Sized from the first gather's trace count; only the first gather's source IDs and scaled X
    // values are recorded.
    if(ns ==0){
    	shiftTime = new float[nShots][ntra];
    	sid = new int[ntra];
    	sx = new float[ntra];
    }
    shiftTime[ns] = new float[ntra];
    
    // intp_rate = 8 if dt = 4 ms, intp_rate = 4 if dt = 2 ms
    trace_intp(mTraces[ns], trace2_intp, nSamples, nSamples_intp, dt * 1000f, dt_intp * 1000f);
    for(i=0; i<ntra; i++){
      fpos = 3600 + (long)(i + ntra1) * (long)traceLen;
      segyFile.seek(fpos);
      n = segyFile.read(buf, 0, traceLen);
      if(ns == 0){
    	  float xscale = (float)ByteUtil.getShort(buf, 70);
      	  if(xscale == 0){
      		  xscale = 1;
      	  }else if(xscale < 0){
      		  xscale = -1f / xscale;
      	  }
    	  sid[i] = ByteUtil.getInt(buf, 8);
    	  sx[i] = (float)ByteUtil.getInt(buf, 72) * xscale;
      }
      for(j=0; j<nSamples; j++){
        trace[j] = ByteUtil.getFloat(buf, 240+j*4);
        trace2[j] = mTraces[ns][j];
      }
      
      shiftTime[ns][i] = 0;
      
      // A valid trace is upsampled, warped against its gather's model trace, and decimated back by
      // taking every intp_rate-th sample. An invalid trace is written as zeros.
      if( isValidTrace(trace) ){
    	trace_intp(trace, trace_intp, nSamples, nSamples_intp, dt * 1000f, dt_intp * 1000f);
    	shiftTime[ns][i] = applyTraceShift(trace_intp, trace2_intp, nSamples_intp, dt_intp * 1000f);
    	
    	for(j=0; j<nSamples; j++){
    		trace[j] = trace_intp[j*intp_rate];
    	}
    } else {
        for(j=0; j<nSamples; j++){
            trace[j] = 0;
        }
    }
      
      ////////////////////////////////////////////////////////////////
      // save traces
      for(j=0; j<nSamples; j++){
    	ByteUtil.putFloat(trace[j], buf, 240+j*4);
      }
      outFile.write(buf, 0, traceLen);
      ////////////////////////////////////////////////////////////////
    }
  }
  // end shot loop
  
  segyFile.close();
  outFile.close();
  } finally {
    Debug.closeQuietly(outFile);
    Debug.closeQuietly(segyFile);
  }
}

/**
 * Checks about 100 samples at a stride of len/100. Any NaN, or an all-zero sample set, fails. The
 * check also fails when the first nonzero sample lies past the last sixth: with len 1000, a first
 * nonzero at 900 leaves izero at 890, which is above 834.
 */
private static boolean isValidTrace(float [] trace){
	int len = trace.length;
	int i;
	int izero = 0;
	int n = len / 100;
	if(n==0)n=1;
	float sum = 0f;
	for(i=0; i<len; i+=n){
		if(Float.isNaN(trace[i])) return false;
		sum += Math.abs(trace[i]);
		if(sum == 0) izero = i;
	}
	if(sum == 0) return false;
	if(izero > len - len/6) return false;
	return true;
}
/*
  : cross-correlation and application of indivisual statics
 */
private float applyTraceShift(float [] trace, float [] trace2, int nSamples, float dtms){
	float dt = dtms;
	// The maximum lag in samples: a 20 ms limit at 0.5 ms gives 40 lags either way.
	int ntpick = Math.round(view.getProcessType().rsMaxShift / dt);
	// A smoothing window of about 33.3 ms, forced odd: 0.5 ms gives 66, which becomes 67.
	int smooth = (int)(33.333332f / dt);
	smooth = (smooth/2) * 2 + 1;
	int smooth2 = smooth/2;
	float smooth_f = 1f / smooth;
	int NWINS = ResidualStaticsDialog.NWINS;
	
	int i, j, m1, m2, m, k;
	float a, shift;

	float [][] coef;
	float [] tmax;
	float [] sum, temp;

	// The windows are centred every wstep samples and extend wstep to each side, so neighbouring
	// windows overlap by half. For example, 8001 samples with NWINS = 10 give wstep = 400 and nwin
	// = 19. Fewer than 2*NWINS+1 samples make wstep 0, and the division below fails.
	int wstep = (nSamples - 1) / (2*NWINS);
	int wlen = wstep;
	if(wstep > (nSamples-1)/2) wstep = (nSamples-1)/2;
	int nwin = (nSamples-1)/wstep - 1;

	coef = new float[nwin][2*ntpick+1];
	tmax = new float[nwin];
	sum = new float[nSamples];
	temp = new float[nSamples];
	int n;

	// determine correlation coefficients
	for(k=-ntpick; k<=ntpick; k++){
	  sum[0] = 0;
	  for(j=1;j<ntpick;j++){
		if(j+k<0 || j+k >= nSamples){
		  sum[j] = sum[j-1];
		}else{
		  sum[j] = sum[j-1] + trace[j] * trace2[j+k];
		}
	  }
	  for(j=ntpick; j<nSamples-ntpick; j++){
		sum[j] = sum[j-1] + trace[j] * trace2[j+k];
	  }
	  for(j=nSamples-ntpick; j<nSamples; j++){
		if(j+k<0 || j+k >= nSamples){
		  sum[j] = sum[j-1];
		}else{
		  sum[j] = sum[j-1] + trace[j] * trace2[j+k];
		}
	  }

	  for(n=0; n<nwin; n++){
		m1 = (n+1)*wstep - wlen;
		m2 = (n+1)*wstep + wlen;

		if(m1 <0) m1=0;
		if(m2 > nSamples-1) m2 = nSamples-1;
		coef[n][k+ntpick] = sum[m2] - sum[m1];
	  }
	}

	// estimate each window's time shift
	m = 2*ntpick+1;
	float avgShift = 0;
	for(n=0; n<nwin; n++){
	  // maxlag turns each window's correlation curve into its best lag, in samples from zero. The
	  // average over the windows is returned as the trace's shift.
	  tmax[n] = maxlag(coef[n], m);
	  avgShift += tmax[n];
	}
	avgShift /= (float)nwin;
	
	// interpolate between window's time shift
	for(j=0; j<nSamples; j++){
	  // Window n is centred at (n+1)*wstep, so sample j blends the shifts of the windows to either
	  // side. With wstep 400, j = 1000 gives k = 2 and a = 0.5, which averages tmax[1] and
	  // tmax[2]. Samples before the first centre or past the last take the nearest window's value.
	  if(j< wstep){
		sum[j] = tmax[0];
	  }else if(j>=nwin*wstep){
		sum[j] = tmax[nwin-1];
	  }else{
		k = j/wstep;
		a = ((float)j - k*wstep) / (float)wstep;
		sum[j] = (1 - a) * tmax[k-1] + a * tmax[k];
	  }
	}

	// smooth
	temp[0] = sum[0];
	// Prefix sums give a moving average of width smooth. Samples within smooth/2+1 of either end
	// keep their interpolated shift.
	for(j=1; j<nSamples; j++) temp[j] = temp[j-1] + sum[j];
	for(j=smooth2+1; j<nSamples-smooth2; j++) sum[j] = (temp[j+smooth2] - temp[j-smooth2-1])*smooth_f;

	// apply static shift 
	for(j=0; j<nSamples; j++){
	  // Each output sample is read from the input at j minus its shift by linear interpolation.
	  // Positions outside 0..nSamples-2 become zero.
	  shift = (float)j - sum[j];
	  i = (int)shift;
	  if(i<0 || i > nSamples-2){
		sum[j] = 0;
	  }else{
		a = shift - (float)i;
		sum[j] = (1-a) * trace[i] + a * trace[i+1];
	  }
	}

	for(j=0; j<nSamples; j++) trace[j] = sum[j];
	return avgShift;
}
/**
 * Returns the index of the largest value minus the centre; a peak at 43 of 81 values gives +3.
 * Starting from the centre means zero lag wins unless some value is strictly larger. The array is
 * also divided in place by that maximum.
 */
private int maxlag(float [] trace, int nt){
  int i;
  float max = 0;
  int centr = nt / 2;
  max = trace[centr];
  int lag = centr;
  for(i=0; i<nt; i++){
    if(trace[i] > max) {
      max = trace[i];
      lag = i;
    }
  }

  for(i=0; i<nt; i++) trace[i] /= max;
  return lag - centr;
}

/**
 * Loads the model traces from the configured stack file. It throws if the trace or sample count
 * differs from the gathers found in the input.
 */
private float [][] readStackTraces(int nTraces, int nSamples)
	throws Exception
{
	String stackFileName = view.getProcessType().rsStackFile;
	RandomAccessFile stkFile = new RandomAccessFile(stackFileName, "r");
	stkFile.seek(3220);
	int samples = stkFile.readUnsignedShort();
	int traceLen = samples * 4 + 240;
	int traces = (int)((stkFile.length() - 3600) / traceLen); 
	if(nTraces!=traces || samples!=nSamples){
		stkFile.close();
		throw new Exception("The stack file does not match the CRP / CIP gather file!");
	}
	
	float [][] mtraces = new float[nTraces][nSamples];
	byte [] buf = new byte[traceLen];
	int i, j, m;
	for(i=0; i<nTraces; i++){
		stkFile.seek(3600 + (long)i * traceLen);
		m = stkFile.read(buf, 0, traceLen);
		for(j=0; j<nSamples; j++){
			mtraces[i][j] = ByteUtil.getFloat(buf, 240+j*4);
		}
	}
	stkFile.close();
	return mtraces;
}

/**
 * Sums every trace of each gather that passes MemorySegy's validity check into one model trace per
 * gather.
 */
private float [][] buildTraces(RandomAccessFile segyFile, int nShots, int nSamples, int [] shot1st)
	throws Exception
{
	float [][] mtraces = new float[nShots][nSamples];
	int ntra1, ntra2, j;
	long fpos;
	float [] trace = new float[nSamples];
	int n;
	int i, ns;
	int traceLen = 240 + nSamples*4;
	byte [] buf = new byte[traceLen];
	
	for(ns=0; ns<nShots; ns++){
	  if(listener != null) listener.statusUpdate((float)(ns+1) / (float)nShots);
	  ntra1 = shot1st[ns];
	  ntra2 = shot1st[ns+1];
	  for(j=0; j<nSamples; j++){
		mtraces[ns][j] = 0;
	  }
	  for(i=ntra1; i<ntra2; i++){
		fpos = 3600 + (long)i * (long)traceLen;
		segyFile.seek(fpos);
		n = segyFile.read(buf, 0, traceLen);
		for(j=0; j<nSamples; j++){
		  trace[j] = ByteUtil.getFloat(buf, 240+j*4);
		}
		if( MemorySegy.isValidTrace(trace) ){
		  for(j=0; j<nSamples; j++){
			mtraces[ns][j] += trace[j];
		  }
		}
	  }
	}
	return mtraces;
}

/**
 * An inner class because it reads slope and aperture settings from the outer view. It replaces
 * each gather's model trace with a weighted stack of its neighbours along the locally dominant
 * slope.
 */
class ModelTraces {
  private float dx, dt, pmin, pmax, dp;
  private int nt, m, np;
  private float [][] data;
  private float [][] s;
  private float [] p;
  
  private float [][] traces;
  private int nTraces, nSamples;
  private int mfWindow = 30000;
  
  private RandomAccessFile raf;
  private Listener listener;
  
  public ModelTraces(float [][] traces, int nTraces, int nSamples, float dtms, Listener listener){
    this.listener = listener;
	this.traces = traces;
    this.nTraces = nTraces;
    this.nt = nSamples;
    dx = 1;
    dt = 1;
    // Converts the configured slopes to samples per trace by dividing by the sample interval in
    // ms; dx and dt are both 1 here.
    pmin = view.getProcessType().rsMinSlow / dtms;
    pmax = view.getProcessType().rsMaxSlow / dtms;
    // The aperture is forced odd and gives the number of traces in the window. The number of trial
    // slopes is half the aperture plus one: aperture 10 gives m = 11 and np = 6.
    m = view.getProcessType().rsAperture / 2 * 2 + 1;
    np = view.getProcessType().rsAperture/2 + 1;
    
	// The bounds are swapped if given in reverse order, so dp is never negative.
	if(pmin > pmax) {
	  float ptmp = pmin; pmin = pmax; pmax = ptmp;
	}
	
    dp = (pmax - pmin)/(float)(np - 1);

    s = new float[np][nt];
    p = new float[nt];
    
    filterTraces();
  }
  private void copyTraceData(float [] dsc, float [] src){
	System.arraycopy(src, 0, dsc, 0, src.length);
  }
  /**
   * Slides a window of m trace rows, with the current trace always in row m/2. Rows are rotated
   * rather than copied, and only rows offset..offset+num-1 hold real traces. For m = 5 and 10
   * traces, index 1 uses rows 1 to 4, holding traces 0 to 3. The first step needs at least m/2+1
   * traces.
   */
  private void filterTraces(){
	float [][] data = new float[m][nt];
	float [] traceData = new float[nt];
	int i, idx, readTrace;
	
	int num=m/2+1, offset=m/2;
	for(idx=0; idx<nTraces; idx++){
	  if(listener != null) listener.statusUpdate((float)(idx+1) / (float)nTraces);
	  if(idx == 0){
		num = m/2+1;
		offset = m/2;
		for(i=0; i<m/2+1; i++){
		  copyTraceData(data[m/2+i], traces[i]);
		}
	  }else{
	    // num
	    readTrace = m/2 + idx;
	    // Near the end the last trace is read repeatedly, but num shrinks so those repeated rows
	    // are not used.
	    if(readTrace > nTraces - 1){
		  readTrace = nTraces - 1;
		}
	    num = m/2+1 + Math.min(idx, nTraces-1-idx);
	    if(num>m){
	  	  num = m;
		}

	    // offset
	    offset = m/2 - idx;
	    if(offset<0){
	  	  offset = 0;
		}

		float [] temp = data[0];
	    for(i=0; i<m-1; i++){
	  	  data[i] = data[i+1];
		}
		data[m-1] = temp;
		copyTraceData(data[m-1], traces[readTrace]);
	  }

	  apply(data, traceData, num, offset);
	  
	  // set forward start trace to 0
	  int nZero = nt-1;
	  for(i=0; i<nt; i++){
		if(data[m/2][i] != 0){
		  nZero = i;
		  break;
		}
	  }
	  Arrays.fill(traceData, 0, nZero, 0);
	  
	  // The write is in place, which is consistent because every trace still to be read has an
	  // index of at least idx and is therefore not yet overwritten.
	  copyTraceData(traces[idx], traceData);
	}
  }
  /**
   * The pipeline is semblance per trial slope, then the best smoothed slope per time, then the
   * weighted slant stack. With a single-trace window, the centre trace is copied through
   * unchanged.
   */
  private void apply(float [][] data, float [] outTrace, int num, int offset){
    this.data = data;
    semblance(num, offset);
    vel_estimation();
    prefered_stack(outTrace, num, offset);

    if(num == 1){
      for(int i=0; i<nt; i++) outTrace[i] = data[m/2][i];
    }
  }
  /**
   * For each slope, each trace is shifted by p times its distance from the centre trace. Semblance
   * is the squared mean over the traces divided by the summed squared deviation from that mean;
   * the small constant avoids dividing by zero.
   */
  private void semblance(int num, int offset){
    float [] stemp2 = new float[nt];
    float x2;
    int tr, id, idl, start, end, t;
    float delay, dfrac, tempf;

    for(int i=0; i<s.length; i++) Arrays.fill(s[i], 0);

    float p = pmin - dp;
    for(int ip=0; ip<np; ip++){
      p += dp;
      Arrays.fill(stemp2, 0);

      for(tr=offset, x2 = (offset-m/2)*dx - dx; tr < offset+num; tr++){
	x2 += dx;
	delay = p * x2 / dt;
	idl  = (int)Math.floor(delay);
	dfrac = delay - (float)idl;

	// Limits t so that both interpolation samples id and id+1 stay inside 0..nt-1.
	start = Math.max(0, -idl);
	end   = Math.min(nt-1-idl, nt-1);

	for(t=start; t<end; t++){
	  id = t + idl;
	  tempf = data[tr][id] + dfrac * (data[tr][id + 1] - data[tr][id]);
	  s[ip][t] += tempf / (float)num;
	}
      }
      for(tr=offset, x2 = (offset-m/2)*dx - dx; tr < offset+num; tr++){
	x2 += dx;
	delay = p * x2 / dt;
	idl = (int)Math.floor(delay);
	dfrac = delay - (float)idl;
	start = Math.max(0, -idl);
	end = Math.min(nt-1-idl, nt-1);

	for(t = start; t < end; t ++){
	  id = t + idl;
	  tempf = data[tr][id] + dfrac * (data[tr][id + 1] - data[tr][id]);
	  tempf -= s[ip][t];
	  stemp2[t] += tempf * tempf; /* sum of the square of difference */
	}
      }

      //*** calculate semblance value, num: number of traces;
      for (t = 0; t < nt; t ++)
        s[ip][t] = s[ip][t] * s[ip][t];

      for ( t = 0; t < nt; t ++)
        s[ip][t] = s[ip][t] / (stemp2[t] + 0.000000001f);
    }
  }
  /**
   * Takes, per time sample, the slope with the highest semblance. It then averages over a window
   * of 33 samples, since dt is 1 here, weighting each slope by its semblance.
   */
  private void vel_estimation(){
    int t, iP;

    float [] up = new float[nt];
    float [] low = new float[nt];
    float smax;

    int time_window = (int)(33.333332f / dt);
    time_window = time_window / 2 * 2 + 1;
    int time_window2 = time_window/2;
    for(t=0; t<nt; t ++){
        p[t] = pmin;
        smax = s[0][t];
        for(iP = 0; iP < np; iP ++){
          if(s[iP][t] > smax){
        	  smax = s[iP][t];
        	  p[t] = pmin + iP * dp;
          }
        }
        s[0][t] = smax;
      }

      up[0] = s[0][0];
      low[0]= p[0] * s[0][0];
      for(t=1;t<nt;t++) up [t] = up [t-1] + s[0][t];
      for(t=1;t<nt;t++) low[t] = low[t-1] + p[t] * s[0][t];

      for(t=time_window2+1; t<nt-time_window2; t++){
        s[0][t] = up[t+time_window2] - up[t-time_window2-1];
      }

      for(t=time_window2+1; t<nt-time_window2; t++){
        p[t] = low[t+time_window2] - low[t-time_window2-1];
      }

      for(t=0; t < nt; t ++){
          if(s[0][t] > 0) p[t] /= s[0][t];
      }
   }
  
  /**
   * Stacks along the chosen slope with triangular weights (m/2+1) minus the distance from the
   * centre: m = 5 gives 1, 2, 3, 2, 1. It divides by the weight of the traces that fell inside the
   * trace length.
   */
  private void prefered_stack(float [] trace, int num, int offset){
    int t, tr, id;
    float x2, weight, w_total, delay, dfrac;

    for(t=0; t < nt; t ++){ //calculate stack over rows
      trace[t] = 0;
      w_total = 0;
      
      for(tr=offset,x2=(offset-m/2)*dx - dx; tr<offset+num; tr++){
    	x2 += dx;
    	weight = Math.abs(x2);
    	weight = (m/2+1)*dx - weight;
    	
    	delay = p[t] * x2 / dt;
    	
    	id = (int)(t + delay);
    	if(id >=0 && id <= nt-2){
    	  w_total += weight;
    	  dfrac = t + delay - id;
          trace[t] += (data[tr][id]+dfrac*(data[tr][id+1]-data[tr][id])) * weight;
    	}
      }
      if(w_total > 0.00001f) trace[t] /= w_total;
    }
  }
  
  /**
   * Returns the largest absolute value in the window samples starting at t/dt, or 0 for a negative
   * start.
   */
  private float localMaximum(float [] data, float t, float dt, int window){
  	  int len = data.length;
  	  int nt = (int)(t / dt);
  	  int i;
  	  
  	  float maxValue = 0;
  	  if(nt<0) return maxValue;
  	  
  	  for(i=nt; i<Math.min(nt+window,len); i++){
  		  if( Math.abs(data[i]) > maxValue) maxValue = Math.abs(data[i]);
  	  }
  	  return maxValue;
    }
}

/**
 * Resamples one trace onto a finer or coarser grid. It uses four-point cubic Lagrange
 * interpolation around the bracketing input samples, and linear interpolation in the first input
 * interval and from nt_in-2 onward. With dt_in = 4 and dt_out = 0.5, output 9 is at t = 4.5,
 * giving it_in = 1 and tt = 0.125.
 */
private void trace_intp(float [] image_in, float [] image_out, int nt_in, int nt_out, float dt_in, float dt_out)
{
	int it, it_in;
	float t, tt;
	float y0, y1, y2, y3;
	float a0, a1, a2, a3;
    for(it=0; it<nt_out; it++){
      t = dt_out * (float)it;
      it_in = (int)(t / dt_in);
      tt = (t - it_in*dt_in) / dt_in;
      if(it_in == 0){ // linear interpolation
        y0 = image_in[0];
        y1 = image_in[1];
        a0 = 1 - tt;
        a1 = tt;
        image_out[it] = a0 * y0 + a1 * y1; 
      }else if(it_in >= 1 && it_in < nt_in - 2){
        y0 = image_in[it_in - 1];
        y1 = image_in[it_in];
        y2 = image_in[it_in + 1];
        y3 = image_in[it_in + 2];
        // Lagrange weights for nodes at -1, 0, 1 and 2 relative to it_in. At tt = 0 they reduce to
        // 0, 1, 0, 0.
        a0 = tt * (1 -tt) * (tt - 2) / 6f;
        a1 = (1 + tt) * (tt - 1) * (tt - 2) * 0.5f;
        a2 = tt * (1 + tt) * (2 - tt) * 0.5f;
        a3 = tt * (1 + tt) * (tt - 1) / 6f;
        image_out[it] = a0 * y0 + a1 * y1 + a2 * y2 + a3 * y3;
      }else if(it_in >= nt_in - 2){  // linear interpolation
        // Measures tt from sample nt_in-2, so the last two samples define a line. It is followed
        // past the final sample when the output grid runs longer.
        tt += it_in - (nt_in - 2);
        y0 = image_in[nt_in - 2];
        y1 = image_in[nt_in - 1];
        a0 = 1 - tt;
        a1 = tt;
        image_out[it] = a0 * y0 + a1 * y1; 
      }
    }

}
} // end class ProcessAllShotData
