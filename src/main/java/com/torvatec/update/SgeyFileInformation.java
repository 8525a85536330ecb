/*
 * Reads a binary file's header at fixed byte offsets into public fields describing a regular grid
 * of Y lines, X lines, a third axis V, and time or depth samples. The constructor reads every
 * value, closes the file, derives each axis's end value, and for type 1 swaps the X and V axes.
 * Callers then read the fields directly, map grid positions to trace numbers with the two index
 * methods, or get a text summary from getModelinfo.
 */
package com.torvatec.update;

import java.io.RandomAccessFile;

public class SgeyFileInformation
{
   /**
    * Unit code read as a short; the value 2 makes getModelinfo report feet.
    */
   public int iunit;
   public int nt;
   public int ny;
   public int nx;
   public int nv;
   public float dt;
   public float dx;
   public float dy;
   public float dv;
   public float minT;
   public float maxT;
   public float minX;
   public float maxX;
   public float minY;
   public float maxY;
   public float minV;
   public float maxV;
   /**
    * Read from offsets 3348 and 3352 and kept as stored.
    */
   public float amin;
   public float amax;
   public int format;

   /**
    * Any IO error propagates to the caller, and the finally block closes the file in that case
    * too.
    */
   public SgeyFileInformation(String filename,int type) throws Exception
   {
      RandomAccessFile segyFile = new RandomAccessFile(filename,"r");
      try {
      // Values are read big-endian; readShort sign-extends, so a stored short above 32767 comes
      // back negative.
      iunit = getSegyHeadShort(segyFile,3254);
      format = getSegyHeadShort(segyFile,3224);
      ny = getSegyHeadInt(segyFile,3300);
      nx = getSegyHeadInt(segyFile,3308);
      nv = getSegyHeadInt(segyFile,3304);
      nt = getSegyHeadInt(segyFile,3312);
           
      dy = getSegyHeadFloat(segyFile,3344);
      dx = getSegyHeadFloat(segyFile,3332);
      dv = getSegyHeadFloat(segyFile,3328);
      // dt and minT are stored scaled by 1000 and divided here, so a stored 4.0 gives 0.004.
      dt = getSegyHeadFloat(segyFile,3336)/1000.0f;
      
      minY = getSegyHeadFloat(segyFile,3340);
      minX = getSegyHeadFloat(segyFile,3320);
      minV = getSegyHeadFloat(segyFile,3316);
      minT = getSegyHeadFloat(segyFile,3324)/1000.0f;
      
      amin = getSegyHeadFloat(segyFile,3348);
      amax = getSegyHeadFloat(segyFile,3352);
      } finally {
      segyFile.close();   
      }
      
      // Range ends are computed before the swap, so maxV uses the stored nv. When nv is 1, maxV
      // equals minV.
      maxY = minY+dy*(ny-1);
      maxX = minX+dx*(nx-1);
      maxV = minV+dv*(nv-1);
      maxT = minT+dt*(nt-1);
      // Rounds maxT to three decimals to remove float error: minT 0, dt 0.004 and nt 1001 give
      // about 4.0, which becomes exactly 4.0 after rounding.
      maxT = Math.round(maxT*1000.0f)/1000.0f;
      
      // Type 1 exchanges the X and V axes (count, interval, start and end) so later code can treat
      // V as X; ny, the Y values and the time axis are left alone.
      if(type == 1)
      {
         int i = nx;
         nx = nv;
         nv = i;
         
         float f = dx;
         dx = dv;
         dv = f;
         
         f = minX;
         minX = minV;
         minV = f;
         
         f = maxX;
         maxX = maxV;
         maxV = f;
      }
   }
   
   /**
    * Each helper seeks to an absolute offset before reading, so the reads can come in any order.
    */
   private int getSegyHeadShort(RandomAccessFile segyFile,long offset) throws Exception
   {
      segyFile.seek(offset);
      return segyFile.readShort();
   }
   
   private int getSegyHeadInt(RandomAccessFile segyFile,long offset) throws Exception
   {
      segyFile.seek(offset);
      return segyFile.readInt();
   }

   private float getSegyHeadFloat(RandomAccessFile segyFile,long offset) throws Exception
   {
      segyFile.seek(offset);
      return segyFile.readFloat();
   }
   
   /**
    * Linear trace index with V varying fastest, then X, then Y. With nx 3 and nv 4, (iy 0, ix 1,
    * iv 2) gives 1*4+2 = 6.
    */
   public int getSegyIndex(int iy, int ix, int iv)
   {
      int index = iy * nx * nv + ix * nv + iv;
      return index;
   }
   
   /**
    * Same grid with X varying fastest inside each Y line: the same nx 3, nv 4 and (0, 1, 2) give
    * 2*3+1 = 7. Both methods use nx and nv after any type 1 swap.
    */
   public int getSegyIndex2(int iy, int ix, int iv)
   {
      int index = iy * nx * nv + iv * nx + ix;
      return index;
   }
   
   /**
    * Builds a multi-line summary. is2d3d 3 adds the Y count, range and interval, and any other
    * value leaves them out. time_depth_type 2 switches the labels to depth, and iunit 2 switches
    * the unit to feet and, for depth, the range label to kf. rmo supplies the name of the third
    * axis in its labels.
    */
   public String getModelinfo(int is2d3d, int time_depth_type, String name, String title, String rmo)
   {
      String tdType = "Time(sec)";
      if(time_depth_type == 2) tdType = "Depth(km)";
      
      String tdType2 = "Time";
      if (time_depth_type == 2) tdType2 = "Depth";

      String unit = "meter";
      if (this.iunit == 2)
      {
         unit = "feet";
         if (time_depth_type == 2)
            tdType = "Depth(kf)";
      }

      String msg = null;
      if (is2d3d == 3)             
         msg = name
              + "\n" + "Y Lines  : " + this.ny
              + "\n" + "X Lines  : " + this.nx
              + "\n" + "Number of " + rmo + "s  : " + this.nv
              + "\n" + "Y Range From  " + this.minY + "  To  " + this.maxY
              + "\n" + "X Range From  " + this.minX + "  To  " + this.maxX
              + "\n" + rmo + " Range From  " + this.minV + "  To  " + this.maxV
              + "\n" + "Y Interval  : " + this.dy 
              + "\n" + "X Interval  : " + this.dx
              + "\n" + rmo + " Interval  : " + this.dv
              + "\n" + "Number of Samples  : " + this.nt
              + "\n" + "Sample Interval (sec)  : " + this.dt
              + "\n" + tdType + " Range From  " + this.minT + "  To  " + this.maxT              
              + "\n" + "Measurement System  : " + unit
              + "\n" + "Time / Depth  : " + tdType2
              + "\n" + " ";
      else              
         msg = name 
              + "\n" + "Number of X : " + this.nx
              + "\n" + "Number of " + rmo + "s  : " + this.nv
              + "\n" + "X Range From  " + this.minX + "  To  " + this.maxX
              + "\n" + rmo + " Range From  " + this.minV + "  To  " + this.maxV
              + "\n" + "X Interval  : " + this.dx
              + "\n" + rmo + " Interval  : " + this.dv
              + "\n" + "Number of Samples  : " + this.nt
              + "\n" + "Sample Interval (sec)  : " + this.dt
              + "\n" + tdType + " Range From  " + this.minT + "  To  " + this.maxT
              + "\n" + "Measurement System  : " + unit              
              + "\n" + "Time / Depth  : " + tdType2
              + "\n" + " ";         
      
      return msg;
   }

}
