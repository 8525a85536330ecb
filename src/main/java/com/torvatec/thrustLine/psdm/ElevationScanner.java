/*
 * Runs on its own thread to find the lowest and highest source elevation in a SEG-Y file. run
 * calls readSegy, which walks every trace header and starts a new Shot each time the source ID
 * changes from the previous trace. getShotCoordinate reads the scaled x, y, elevation and depth of
 * each shot from the first trace header of its group. run then folds the shot z values into
 * elevMin and elevMax. Callers start the thread, poll isReady until it turns true, and then read
 * getMinElev and getMaxElev.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ElevationScanner extends Thread{

  /**
   * Starting at +infinity and -infinity lets the first shot set both bounds. They also stay at
   * these values when the file holds no traces. The fields are volatile so a polling thread sees
   * what run wrote.
   */
  private volatile float elevMin =  Float.POSITIVE_INFINITY;
  private volatile float elevMax =  Float.NEGATIVE_INFINITY;
  private String segyFileName, segyMapName;
  private StatusBar statusBar;
  /**
   * Set only after a scan finishes without an exception, and after both bounds are written.
   * Because the flag is volatile, a thread that sees true also sees the final bounds. If reading
   * fails, it stays false for good.
   */
  private volatile boolean ready=false;

  public ElevationScanner(String segyFileName, String segyMapName, StatusBar statusBar){
    super("ScanTraceHeader");
    this.segyFileName= segyFileName;
    this.segyMapName= segyMapName;
    this.statusBar=statusBar;
  }

  public void run(){
	  try {
		  ArrayList shotList = readSegy(segyFileName, segyMapName,
				  statusBar);
		  int ns = shotList.size();
		  for (int i = 0; i < ns; i++) {
			  Shot s = (Shot) shotList.get(i);
			  if (elevMin > s.z)
				  elevMin = s.z;
			  if (elevMax < s.z)
				  elevMax = s.z;
		  }
		  // Written last so that a thread which sees ready also sees the finished min and max.
		  // With an empty trace list this still turns true while the bounds are still infinite.
		  ready=true;
	  } catch (Exception e) {
		  e.printStackTrace();
	  }
  }
  
  /**
   * Returns one Shot per run of consecutive traces that share a source ID, with start/end trace
   * indices filled in. A source ID that comes back after a different one starts a separate Shot. A
   * null map file name selects the default header layout.
   */
  private ArrayList readSegy(String segyFileName, String segyMapFileName, StatusBar statusBar) throws Exception{
	// read SEGY map
	SEGYHeaderMap segyMap=null;
	if (segyMapFileName==null)
	  segyMap = new SEGYHeaderMap();  // default
	else
	  segyMap = new SEGYHeaderMap(segyMapFileName);

    // open SEGY file
    RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
    try {

    // scan trace headers grouped by shot
    ArrayList shotsV = new ArrayList(100);
    // Zero traces returns the empty list at once, before any trace header is read.
    int traceCount = getTraceCount(segyFile);
    if (traceCount==0)
      return shotsV;

    // read first trace; trace length = 240-byte header + 4-byte samples
    byte[] buff = new byte[240];
    // Holds the byte length of one trace, not a sample count. Offset 3714 is byte 114 of the first
    // trace header, which SEG-Y uses for samples per trace. Samples are taken as 4 bytes each.
    // Example: 500 samples give 240 + 2000 = 2240 bytes per trace.
    long nSamples = 240+ 4*getSegyHeadShort(segyFile, 3714L);
    int sid0=0, sid=0, rid=0;
    long traceStart = 3600L;
    segyFile.seek(traceStart);
    segyFile.read(buff,0,240);
    // Only 2- and 4-byte source IDs are decoded. With any other width, sid0 and sid both stay 0,
    // so every trace falls into a single shot.
    if (segyMap.sourceID_byte==2) sid0= ByteUtil.getShort(buff, segyMap.sourceID);
    else if (segyMap.sourceID_byte==4) sid0 = ByteUtil.getInt(buff, segyMap.sourceID);

    Shot s = getShotCoordinate(buff, segyMap);
    s.start=0;
    s.shotID=sid0;
    s.traceOffset=0;
    shotsV.add(s);

    // scan all traces
    int nstep=traceCount/100+1, istep=0;
    for (int it=0; it<traceCount; ++it){
      if (statusBar!=null){
        if (istep==nstep){
          statusBar.setProgressValue((1f+it)/traceCount);
          istep=0;
        }
        ++istep;
      }
      // Each trace header is reached by direct seek, since every trace has the same length. Trace
      // 0 is read again here, but its ID equals sid0, so it adds no shot.
      traceStart = 3600L + nSamples*it;
      segyFile.seek(traceStart);
      segyFile.read(buff,0,240);
      if (segyMap.sourceID_byte==2) sid= ByteUtil.getShort(buff, segyMap.sourceID);
      else if (segyMap.sourceID_byte==4) sid = ByteUtil.getInt(buff, segyMap.sourceID);

      // A change of ID closes the previous shot at the prior trace. It then opens a new shot whose
      // coordinates come from this trace's header.
      if (sid!=sid0){
        s = (Shot)shotsV.get(shotsV.size()-1);
        s.end=it-1;

        s = getShotCoordinate(buff, segyMap);
        s.start=it;
        s.shotID=sid;
        s.traceOffset=28L*it;
        shotsV.add(s);
        sid0=sid;
      }
    }
    // The last shot never sees an ID change, so its end is set to the final trace here.
    s = (Shot)shotsV.get(shotsV.size()-1);
    s.end=traceCount-1;
    
    return shotsV;
    } finally {
      segyFile.close();
    }
  }

  /**
   * The file length minus the 3600-byte file header, divided by the trace byte length and
   * truncated. Example: 3600 + 22400 bytes with 2240-byte traces gives 10. A trailing partial
   * trace is dropped.
   */
  private int getTraceCount(RandomAccessFile segyFile) throws Exception{
    long length = segyFile.length();
    long nSamples = 240+ 4*getSegyHeadShort(segyFile, 3714L);
    int nTraces = (int)((length-3600L)/nSamples);
    return nTraces;
  }

  /**
   * Seeks to an absolute file offset and reads a big-endian unsigned 16-bit value. This moves the
   * file pointer, so callers seek again before reading trace data.
   */
  private int getSegyHeadShort(RandomAccessFile segyFile, long offset) throws Exception{
    segyFile.seek(offset);
    return segyFile.readUnsignedShort();
  }

  /**
   * The map gives each field's offset and width in bytes: 2 is a short, 4 is an int, 5 is a float.
   * A field with any other width stays 0. Integer coordinates and elevations are multiplied by
   * their scaler. Float values are used as stored.
   */
  private Shot getShotCoordinate(byte[] buff, SEGYHeaderMap segyMap){
    float sx=0, sy=0, sz=0, sd=0;
    float eleScaler=0, locScaler=0;

    // get elevation/depth scaler
    if      (segyMap.elevationScaler_byte==2) eleScaler = ByteUtil.getShort(buff, segyMap.elevationScaler);
    else if (segyMap.elevationScaler_byte==4) eleScaler = ByteUtil.getInt(buff, segyMap.elevationScaler);
    else if (segyMap.elevationScaler_byte==5) eleScaler = ByteUtil.getFloat(buff, segyMap.elevationScaler);

    // get coordinate scaler
    if      (segyMap.coordinateScaler_byte==2) locScaler = ByteUtil.getShort(buff, segyMap.coordinateScaler);
    else if (segyMap.coordinateScaler_byte==4) locScaler = ByteUtil.getInt(buff, segyMap.coordinateScaler);
    else if (segyMap.coordinateScaler_byte==5) locScaler = ByteUtil.getFloat(buff, segyMap.coordinateScaler);

    // explain scaler values
    if (eleScaler==0) eleScaler=1f;
    // SEG-Y scaler rule: 0 means 1, and a negative value divides. Example: -100 becomes 0.01, so a
    // stored 123456 becomes 1234.56, while +10 multiplies by 10.
    if (locScaler==0) locScaler=1f;
    if (eleScaler<0) eleScaler=-1f/eleScaler;
    if (locScaler<0) locScaler=-1f/locScaler;

    // source coordinate
    if      (segyMap.sourceX_Coordinate_byte==2) sx = locScaler*ByteUtil.getShort(buff, segyMap.sourceX_Coordinate);
    else if (segyMap.sourceX_Coordinate_byte==4) sx = locScaler*ByteUtil.getInt(buff, segyMap.sourceX_Coordinate);
    else if (segyMap.sourceX_Coordinate_byte==5) sx = ByteUtil.getFloat(buff, segyMap.sourceX_Coordinate);

    if      (segyMap.sourceY_Coordinate_byte==2) sy = locScaler*ByteUtil.getShort(buff, segyMap.sourceY_Coordinate);
    else if (segyMap.sourceY_Coordinate_byte==4) sy = locScaler*ByteUtil.getInt(buff, segyMap.sourceY_Coordinate);
    else if (segyMap.sourceY_Coordinate_byte==5) sy = ByteUtil.getFloat(buff, segyMap.sourceY_Coordinate);

    // Elevation becomes the Shot's z, the value run uses for the min/max bounds.
    if      (segyMap.sourceElevation_byte==2) sz = eleScaler*ByteUtil.getShort(buff, segyMap.sourceElevation);
    else if (segyMap.sourceElevation_byte==4) sz = eleScaler*ByteUtil.getInt(buff, segyMap.sourceElevation);
    else if (segyMap.sourceElevation_byte==5) sz = ByteUtil.getFloat(buff, segyMap.sourceElevation);

    // Source depth is read only when the map gives it a positive offset. Otherwise depth stays 0.
    if (segyMap.sourceDepth>0){
      if      (segyMap.sourceDepth_byte==2) sd = eleScaler*ByteUtil.getShort(buff, segyMap.sourceDepth);
      else if (segyMap.sourceDepth_byte==4) sd = eleScaler*ByteUtil.getInt(buff, segyMap.sourceDepth);
      else if (segyMap.sourceDepth_byte==5) sd = ByteUtil.getFloat(buff, segyMap.sourceDepth);
    }

    Shot s = new Shot();
    s.x=sx;
    s.y=sy;
    s.z=sz;
    s.depth = sd;
    return s;
  }
  
  public float getMaxElev(){
	    return elevMax;
  }
  
  public float getMinElev(){
	  return elevMin;
  }

/**
 * False until run has finished without error. Read the elevation bounds only after this returns
 * true.
 */
public boolean isReady() {
	return ready;
}
}
