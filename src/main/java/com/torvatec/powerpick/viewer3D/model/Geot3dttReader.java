/*
 * Parses a line-based text file of receivers, and the shots recorded at each, into receiver
 * records and a map of shot positions. The first line gives the receiver count and unit. Each
 * receiver line (ID, shot count, x, y, z) is followed by one line per shot (shot ID, x, y, z,
 * time). Shot positions are shared across receivers and keyed by shot ID, while each receiver
 * keeps its own shot IDs and times in matching order. I/O errors are printed rather than thrown.
 */
package com.torvatec.powerpick.viewer3D.model;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.vecmath.Point3f;

public class Geot3dttReader
implements GeotReader
{
  private String _filename=null;
  private int _numReceiver=1;
  private int _unit=2;
  private HashMap _shotList=null;
  private Receiver[] _RecvList=null;
  private String _path=null;

  /**
   * Leaves the receiver array and shot map null.
   */
  protected Geot3dttReader() {}

  public Geot3dttReader(File file)
  {
    _path=file.getPath();
    _filename=file.getName();
    try
    {
      FileReader fr=new FileReader(file);
      try
      { load(fr); }
      finally
      { fr.close(); }
    }
    catch(IOException e)
    { System.out.println(e); }
  }

  public Geot3dttReader(URL url)
  {
    _path=url.toString();
    _filename=url.getFile();
    try
    {
      InputStreamReader rd=new InputStreamReader(url.openStream());
      try
      { load(rd); }
      finally
      { rd.close(); }
    }
    catch(IOException e)
    { System.out.println(e); }
  }

  private void load(Reader rd)
  {
    StringTokenizer stnizer=null;
    try
    {
      LineNumberReader lreader=new LineNumberReader(rd);

      String line=lreader.readLine();
      stnizer=new StringTokenizer(line);
      // _numReceiver is the declared count; the loop below reads fewer receivers if the input ends
      // first.
      _numReceiver=Integer.parseInt(stnizer.nextToken());
      _unit=Integer.parseInt(stnizer.nextToken());
      _RecvList=new Receiver[0];
      Integer shotKey=null;
      _shotList=new HashMap();

      int i=0;
      for(i=0;i<_numReceiver && (line=lreader.readLine())!=null;i++)
      {
        stnizer=new StringTokenizer(line);

        int recID=Integer.parseInt(stnizer.nextToken());
        int numShot=Integer.parseInt(stnizer.nextToken());
        float x=Float.parseFloat(stnizer.nextToken());
        float y=Float.parseFloat(stnizer.nextToken());
        float z=Float.parseFloat(stnizer.nextToken());
        Point3f recPosition=new Point3f(x,y,z);
        int[] shotIDs=new int[0];
        float[] times=new float[0];

        int j=0;
        // Reads at most numShot lines and stops early at end of input. j then holds how many shot
        // lines were actually read.
        for(j=0;j<numShot && (line=lreader.readLine())!=null;j++)
        {
          if(j==times.length)
          {
            int n=grow(j,numShot);
            shotIDs=Arrays.copyOf(shotIDs,n);
            times=Arrays.copyOf(times,n);
          }
          stnizer=new StringTokenizer(line);

          int shotID=Integer.parseInt(stnizer.nextToken());
          x=Float.parseFloat(stnizer.nextToken());
          y=Float.parseFloat(stnizer.nextToken());
          z=Float.parseFloat(stnizer.nextToken());
          times[j]=Float.parseFloat(stnizer.nextToken());

          shotKey=new Integer(shotID);
          shotIDs[j]=shotID;
          // Only the first position seen for a shot ID is kept. A later line with the same ID and
          // a different position does not replace it.
          if(!_shotList.containsKey(shotKey))
          {
            _shotList.put(shotKey,new Point3f(x,y,z));
          }
        }
        if(i==_RecvList.length)
          _RecvList=Arrays.copyOf(_RecvList,grow(i,_numReceiver));
        // The receiver gets arrays sized to j, the shots actually read, and the grown working
        // arrays are copied into them.
        _RecvList[i]=new Receiver(recID,recPosition,j);
        System.arraycopy(shotIDs,0,_RecvList[i].shotIDlist,0,j);
        System.arraycopy(times,0,_RecvList[i].time,0,j);
      }
      // Trims the array so that _RecvList.length is the number of receivers read, which the
      // getters rely on.
      if(i!=_RecvList.length)
        _RecvList=Arrays.copyOf(_RecvList,i);

    }
    catch(IOException e)
    { System.out.println(e); }
  }

  // next capacity when filling an array towards the count given in the file
  private static int grow(int size,int max)
  {
    return size==0?1:(size<=max-size?size*2:max);
  }

  /**
   * Holds one receiver: its position plus parallel arrays, where time[k] belongs to shot
   * shotIDlist[k].
   */
  private class Receiver
  {
    int ID=0;
    Point3f ReceiverVerts=null;
    int numShot=0;
    int[] shotIDlist=null;
    float[] time=null;

    public Receiver(int id,Point3f posit,int nShot)
    {
      ID=id;
      numShot=nShot;
      ReceiverVerts=posit;
      shotIDlist=new int[nShot];
      time=new float[nShot];
    }
  }

  /**
   * Both overloads return false and change nothing.
   */
  public boolean addShotOrRcv(File f)
  { return false; }

  public boolean addShotOrRcv(URL url)
  { return false; }

  public void setActionListener(ActionListener al)
  { ; }

  public String getFileName()
  { return _filename; }

  public String getPath()
  { return _path; }

  public String getPath2()
  { return null; }

  /**
   * Returns the IDs in the order the receivers were read.
   */
  public int[] getReceiverIDList()
  {
    int[] idList=new int[_RecvList.length];
    for(int i=0;i<idList.length;i++)
      idList[i]=_RecvList[i].ID;
    return idList;
  }

  /**
   * Searches linearly and returns the first receiver with that ID, or null when none matches.
   */
  public Point3f getReceiverPoint(int recID)
  {
    for(int i=0;i<_RecvList.length;i++)
    {
      if(_RecvList[i].ID==recID)
        return _RecvList[i].ReceiverVerts;
    }
    return null;
  }

  /**
   * Returns null when the shot ID never appeared.
   */
  public Point3f getShotPoint(int shotID)
  {
    return (Point3f)_shotList.get(new Integer(shotID));
  }
  
  /**
   * The order follows the HashMap's iteration, not the order in the file.
   */
  public int[] getAllShotIDList()
  {
    Object[] obj=_shotList.keySet().toArray();
    int[] list=new int[obj.length];
    for(int i=0;i<list.length;i++)
      list[i]=((Integer)obj[i]).intValue();

    return list;
  }
}
