/*
 * Parses a text model file of geological objects into per-object properties and stacks of point
 * slices, thinning each slice to every Nth point. A constructor opens the file or URL and calls
 * load. load reads a three-value header, then each object's name, four scalar properties and slice
 * count, and calls readSlice for every slice. Once an object is read, its top and bottom centres
 * are computed and its slices are rotated so their starting points line up. I/O errors are printed
 * rather than thrown, and the objects completed before an error stay available through the indexed
 * getters.
 */
package com.torvatec.powerpick.viewer3D.model;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Arrays;

import javax.vecmath.Point3f;

public class Geot3ObjReader
implements GeotReader
{
  private String _filename=null;
  /**
   * Holds the count from the header at first, then the number of objects fully read.
   */
  private int _numObj=0;
  private float _gridSize=0.f;
  private int _unit=0;
  /**
   * Point-thinning step, kept between 1 and 10. The default of 2 stays when no step string is
   * given.
   */
  private int _step=2;
  private String _path=null;
  private Obj[] _obj=null;

  /**
   * Uses a step of 2.
   */
  public Geot3ObjReader(File file)
  {
    this(file,"SkipStep=2");
  }
  public Geot3ObjReader(URL url,String stepStr)
  {
    _path=url.toString();
    _filename=url.getFile();
    try
    {
      InputStreamReader rd=new InputStreamReader(url.openStream());
      try
      { load(rd,stepStr); }
      finally
      { rd.close(); }
    }
    catch(IOException e)
    { System.out.println(e); }
  }
  public Geot3ObjReader(File file,String stepStr)
  {
    _path=file.getPath();
    _filename=file.getName();
    try
    {
      FileReader rd=new FileReader(file);
      try
      { load(rd,stepStr); }
      finally
      { rd.close(); }
    }
    catch(IOException e)
    { System.out.println(e); }
  }
  
  private void load(Reader rd,String stepStr)
  {
    // The step string is read as name=value, e.g. SkipStep=3 gives 3. Out-of-range values are
    // clamped, so SkipStep=0 becomes 1 and SkipStep=25 becomes 10.
    if(stepStr!=null)
      _step=Integer.parseInt(stepStr.split("=")[1]);
    if(_step<1)
      _step=1;
    if(_step>10)
      _step=10;
    
    try
    {
      StreamTokenizer stnizer=new StreamTokenizer(rd);
      // Makes '_' a word character, so names containing underscores come back as a single word
      // token.
      stnizer.wordChars('_','_');

      // Each header value is preceded by one label token, which is read and ignored. The values
      // come in the order object count, grid size, unit.
      stnizer.nextToken();            
      stnizer.nextToken();
      _numObj=(int)stnizer.nval;

      stnizer.nextToken();
      stnizer.nextToken();
      _gridSize=(float)stnizer.nval;

      stnizer.nextToken();
      stnizer.nextToken();
      _unit=(int)stnizer.nval;


      // The header count is only an upper bound. Arrays start empty and grow as objects are
      // actually read, so an overstated count does not allocate space for objects that are not
      // there.
      int numObj=_numObj;
      _numObj=0;
      _obj=new Obj[0];

      // Stops at the header count or at end of input, whichever comes first.
      for(int i=0;i<numObj && stnizer.ttype!=StreamTokenizer.TT_EOF;i++)
      {
        if(i==_obj.length)
          _obj=Arrays.copyOf(_obj,grow(i,numObj));
        _obj[i]=new Obj();

        // Per object, the tokens are the name, vl, gradient, Vp_Vs_ratio and density, then a label
        // and the slice count.
        stnizer.nextToken();
        _obj[i].name=stnizer.sval;

        stnizer.nextToken();
        _obj[i].vl=(float)stnizer.nval;

        stnizer.nextToken();
        _obj[i].gradient=(float)stnizer.nval;

        stnizer.nextToken();
        _obj[i].Vp_Vs_ratio=(float)stnizer.nval;

        stnizer.nextToken();
        _obj[i].density=(float)stnizer.nval;

        stnizer.nextToken();
        stnizer.nextToken();
        _obj[i].numbSlic=(int)stnizer.nval;

        int numSlic=_obj[i].numbSlic;
        _obj[i].numbPoints=new int[0];
        _obj[i].data=new float[0][];

        int j=0;
        for(j=0;j<numSlic && stnizer.ttype!=StreamTokenizer.TT_EOF;j++)
        {
          if(j==_obj[i].data.length)
          {
            int n=grow(j,numSlic);
            _obj[i].numbPoints=Arrays.copyOf(_obj[i].numbPoints,n);
            _obj[i].data=Arrays.copyOf(_obj[i].data,n);
          }
          readSlice(j,_obj[i],stnizer);
          // readSlice catches its own IOException and leaves the entry null. Throwing here stops
          // the whole load, so a half-read slice is never kept.
          if(_obj[i].data[j]==null)
            throw new IOException("slice "+j+" of object "+i+" not read");
        }
        // Trims the arrays when end of input cut the slices short, so data.length and numbSlic
        // match what was read.
        if(j!=_obj[i].data.length)
        {
          _obj[i].numbPoints=Arrays.copyOf(_obj[i].numbPoints,j);
          _obj[i].data=Arrays.copyOf(_obj[i].data,j);
        }
        _obj[i].numbSlic=j;
        // An object with no slices ends loading and is not counted, because the top, bottom and
        // sorting steps all read slice 0.
        if(j==0)
          break;
        _obj[i].calculateTop();
        _obj[i].calculateBot();
        _obj[i].sortData1();
        // The object is counted only after every step succeeds, so the final trim drops an object
        // that failed partway.
        _numObj=i+1;
      }

    }
    catch(IOException io_exception)
    { System.out.println("IOException "); }

    // _obj is still null here if reading failed inside the header.
    if(_obj!=null && _obj.length!=_numObj)
      _obj=Arrays.copyOf(_obj,_numObj);
  }

  // next capacity when filling an array towards the count given in the file
  private static int grow(int size,int max)
  {
    // Doubles until doubling would pass max, then jumps to max. For max 5, the capacities run 1,
    // 2, 4, 5.
    return size==0?1:(size<=max-size?size*2:max);
  }

  // reads one slice, keeping only every _step-th point
  private void readSlice(int sliceNum,Obj obj,StreamTokenizer stnizer)
  {
    int np=0;
    try
    {
      // Skips the slice's label token, then reads its point count.
      stnizer.nextToken(); stnizer.nextToken();
      np=(int)stnizer.nval;
      
      // Kept points are those at indices 0, step, 2×step and so on, so their count rounds up. For
      // example, 10 points with step 3 keep indices 0, 3, 6 and 9, which is 4 points.
      int numbPoints=np/_step;
      if(np%_step!=0)
        numbPoints++;

      float[] verts=new float[0];
      int cont=0;
      for(int i=0;i<np && stnizer.ttype!=StreamTokenizer.TT_EOF;i++)
      {
        // Skipped points still consume their three tokens, which keeps the stream aligned.
        if(i%_step!=0)
        {
          stnizer.nextToken(); //x
          stnizer.nextToken(); //y
          stnizer.nextToken(); //z
        }
        else
        {
          if(cont*3==verts.length)
            verts=Arrays.copyOf(verts,grow(cont,numbPoints)*3);
          stnizer.nextToken();//x
          verts[cont*3]=(float)stnizer.nval;
          stnizer.nextToken();//y
          verts[cont*3+1]=(float)stnizer.nval;
          stnizer.nextToken();//z
          verts[cont*3+2]=(float)stnizer.nval;
          cont++;
        }
      }
      if(cont*3!=verts.length)
        verts=Arrays.copyOf(verts,cont*3);
      obj.numbPoints[sliceNum]=cont;
      obj.data[sliceNum]=verts;
    }
    catch(IOException io_exception)
    { System.out.println("IOException "); }
  }

  public int getNumOfObject()
  { return _numObj; }

  public String getFileName()
  { return _filename; }

  public float getGridSize()
  { return _gridSize; }

  public int getUnit()
  { return _unit; }

  public String toString()
  { return "SkipStep="+_step; }

  public String getObjectName(int i)
  { return _obj[i].name; }

  /**
   * Returns _obj.length when no name matches, so callers must check the index before using it.
   */
  public int getObjectIndex(String name)
  {
    int i=0;
    for(i=0;i<_obj.length;i++)
    {  if(_obj[i].name.equals(name))
          break;
    }
    return i;
  }

  public String getPath()
  { return _path; }
  
  public float getVpValue(int i)
  { return _obj[i].vl; }

  public float getGradentValue(int i)
  { return _obj[i].gradient; }

  public float geVpVsRatio(int i)
  { return _obj[i].Vp_Vs_ratio; }

  public float geDensityValue(int i)
  { return _obj[i].density; }

  public int geNumbSlic(int i)
  { return _obj[i].numbSlic; }

  public int[] getNubPoints(int i)
  { return _obj[i].numbPoints; }

  public float[][] getData(int i)
  { return _obj[i].data; }

  public Point3f getObjTop(int i)
  { return _obj[i].top; }

  public Point3f getObjBottom(int i)
  { return _obj[i].botm; }

  /**
   * One parsed object. data[s] holds the kept points of slice s as flat x,y,z triples, and
   * numbPoints[s] gives their count.
   */
  private class Obj
  {
    String name=null;
    float vl=0.f;
    float gradient=0.f;
    float Vp_Vs_ratio=0.f;
    float density=0.f;
    int numbSlic=0;
    int[] numbPoints=null;
    float[][] data=null;
    Point3f top=new Point3f(0.f,0.f,0.f);
    Point3f botm=new Point3f(0.f,0.f,0.f);

    // rotates each slice to start near the previous slice's start, working outward from the middle slice
    void sortData1()
    {
      Point3f start=new Point3f();
      Point3f temp=new Point3f();
      int largeSlice=0;
      int i=0;
      for(i=0;i<numbPoints.length;i++)
      {
        if(largeSlice<numbPoints[i])
          largeSlice=numbPoints[i];
      }
      // The middle slice is left as it is and anchors both passes. Each pass then uses the slice
      // it has just rotated as the next anchor.
      int mid=numbPoints.length/2;
      // buff is sized for the largest slice, so one buffer serves every rotation.
      float[] buff=new float[largeSlice*3];
      float[] slice=null;
      start.set(data[mid][0],data[mid][1],data[mid][2]);
      for(i=mid+1;i<numbSlic;i++)
      {
        slice=data[i];
        resort(slice,start,temp,buff);
        start.set(data[i][0],data[i][1],data[i][2]);
      }
      start.set(data[mid][0],data[mid][1],data[mid][2]);
      for(i=mid-1;i>=0;i--)
      {
        slice=data[i];
        resort(slice,start,temp,buff);
        start.set(data[i][0],data[i][1],data[i][2]);
      }
    }

    /**
     * Does the same alignment in a single pass anchored on slice 0.
     */
    void sortData2()
    {
      Point3f start=new Point3f();
      Point3f temp=new Point3f();
      int largeSlice=0;
      int i=0;
      for(i=0;i<numbPoints.length;i++)
      {
        if(largeSlice<numbPoints[i])
          largeSlice=numbPoints[i];
      }
      float[] buff=new float[largeSlice*3];
      float[] slice=null;
      start.set(data[0][0],data[0][1],data[0][2]);
      for(i=1;i<numbSlic;i++)
      {
        slice=data[i];
        resort(slice,start,temp,buff);
        start.set(data[i][0],data[i][1],data[i][2]);
      }
    }

    /**
     * Rotates slice in place so that the point nearest start comes first, while keeping the cyclic
     * order. For example, with 4 points and the nearest at index 2, the order becomes 2, 3, 0, 1.
     * Ties keep the earlier index because the comparison is strict.
     */
    private void resort(float[] slice,Point3f start,Point3f temp,float[] buff)
    {
      int ln=slice.length/3;
      int minIn=0;
      float distance=Float.MAX_VALUE;
      for(int i=0;i<ln;i++)
      {
        temp.set(slice[i*3],slice[i*3+1],slice[i*3+2]);
        float dvalue=start.distance(temp);
        if(distance>dvalue)
        {
          distance=dvalue;
          minIn=i;
        }
      }
      System.arraycopy(slice,minIn*3,buff,0,slice.length-minIn*3);
      System.arraycopy(slice,0,buff,slice.length-minIn*3,minIn*3);
      System.arraycopy(buff,0,slice,0,slice.length);
    }

    /**
     * Sets top to the mean x and y of the first slice; i equals the point count after the loop. z
     * is that slice's first z minus a fifth of the grid size, e.g. z 100 and grid size 10 give 98.
     */
    void calculateTop()
    {
      int i=0;
      float[] vert=data[0];
      int np=vert.length/3;
      for(i=0;i<np;i++)
      {
        top.x+=vert[i*3];
        top.y+=vert[i*3+1];
      }
      top.x=top.x/i;
      top.y=top.y/i;
      top.z=vert[2]-_gridSize/5f;
    }

    /**
     * Mirrors calculateTop on the last slice, but adds a fifth of the grid size to z, e.g. z 100
     * and grid size 10 give 102.
     */
    void calculateBot()
    {
      int i=0;
      float[] vert=data[numbSlic-1];
      int np=vert.length/3;
      for(i=0;i<np;i++)
      {
        botm.x+=vert[i*3];
        botm.y+=vert[i*3+1];
      }
      botm.x=botm.x/i;
      botm.y=botm.y/i;
      botm.z=vert[2]+_gridSize/5f;
    }
  }
}
