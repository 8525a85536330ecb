/*
 * Holds a model's picked lines on a regular x/z grid and coordinates the helper documents built in
 * the grid constructor. The lines are layers, segments, object layers, objects, faults and
 * phantoms, told apart by lineType. Each helper receives this object and works on the shared
 * lineSet, pick lists and drag fields. Editing entry points pass the geometry to a helper, then
 * record an undo snapshot and set lineDirty; undo and redo replace lineSet with copies of earlier
 * snapshots. Queries find the nearest line above or below a point, allowing for object layers that
 * enclose it, and interpolate a line's depth by assuming one view point per grid column.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Its package-private and public fields are the state shared with the helper documents. Most
 * methods address lines by their position in lineSet, so those positions change whenever a line is
 * inserted or removed.
 */
public class LayerDoc
{
  //pick type
  public final int NONFUNCTION=0;
  public final int ADDLAYER=1; //draw layer
  public final int ADDLAYER2=101; //draw layer 2
  public final int ADDOBJECT=2; //draw object
  public final int ADDFAULT=3; //draw fault
  public final int DELETELAYER=4; //delete layer
  public final int COPYLAYER=18; //copy layer
  public final int MOVELAYER=5; //move layer
  public final int ADDPOINT=6; //pick point
  public final int MOVEPOINT=7; //move point
  public final int DELETEPOINT=8; //delete point
  public final int SMOOTHLAYER=9; //smooth layer
  public final int SMOOTHMODEL_PHANTOM1=10;
  public final int SMOOTHMODEL_PHANTOM2=11;
  public final int CREATEPHANTOM=12;
  public final int DELETEPHANTOM=13;
  public final int MAGNIFY=14;
  public final int SELECTSTRAND=15;
  public final int MOVESLICE=16;
  public final int SETLINEVELOCITY=17;
  public final int VDCUBEON=19;
  public final int ADDVELOCITYPOINT=20;
  
  /**
   * Starts as NONFUNCTION and is set from outside this class to one of the codes above.
   */
  public int pickType=NONFUNCTION;

  /**
   * Helper documents, each built with a reference back to this object. All of them except filedoc
   * exist only after the grid constructor has run.
   */
  LayerDoc_Line linedoc;
  LayerDoc_Fault faultdoc;
  LayerDoc_Object objectdoc;
  LayerDoc_Point pointdoc;
  LayerDoc_Phantom phantomdoc;
  LayerDoc_File filedoc;
  /**
   * Ordered list of every line. The order matters because addNewLayer inserts next to layerIndex
   * and the nearest-layer searches return positions in this list.
   */
  public ArrayList<Line> lineSet;
  
  /**
   * Picked points for the manual pick (points) and the horizon pick (pointsH), held as raw lists
   * of Point. addLayerH consumes pointsH and clears it.
   */
  public ArrayList points;
  public ArrayList pointsH;
  /**
   * Snapshots of lineSet for undo and redo. undoIndex counts the snapshots up to and including the
   * current state, entries past it are redo states, and at most undoSize snapshots are kept.
   */
  private ArrayList undoLayerSet;
  private int undoSize;
  private int undoIndex;
  /**
   * Grid extent and spacing. gridLine places column i at xMin+dx*i for i from 0 to nx, and
   * leftRightOk places row i at zMin+dz*i for i below nz.
   */
  float xMin,xMax,zMin,zMax,dx,dz;
  int nx,nz;
  /**
   * Unsaved-change flag: edits set it, and a successful loadLines or saveLines clears it.
   */
  public boolean lineDirty;

  //drag variables
  public int layerIndex=-1;
  public int pointIndex=-1;
  public int layerIndexH=-1;
  public int pointIndexH=-1;
  public int velocityIndex=0;
  /**
   * Current pointer position. copyLayer_final takes X0-XX0 and Y0-YY0 as the drag offset.
   */
  public float X0;
  public float Y0;
  public float XX0; //start x for dragging, windows coordinates
  public float YY0; //start y for dragging, windows coordinates
  public double[] xArray;
  public double[] yArray;
  public int nPoint;

  //dragging a slice of shot gather
  public int shiftLayerID=-1; 
  
  public int vdcubeLayerID; //the id for vdcube slice
  public Line timeLayer; //last time layer removed from the set
  public Line vpointLayer;
  public Listener listener;
  
  /**
   * Index of the last line changed by moveLayer_final or point_final, or -1 when that step changed
   * nothing.
   */
  int modifiedLineIndex;

  /**
   * Callbacks to the display and the status bar. Only one listener is held at a time, and
   * AddListener replaces it.
   */
  public static interface Listener {
     public void drawPointLine(ArrayList points,int npoint,int status);
     public void drawPointLine2(ArrayList points,int status);
     public void updateGatherByPoints(ArrayList points);
     public void statusUpdate(float p);
     public void statusUpdate(float p,String msg);

  }
  /**
   * Forwards progress to the listener and does nothing when none is set, so callers need not
   * check.
   */
  public void statusUpdate(float p)
  {
     if(listener !=null) listener.statusUpdate(p);
  }
  public void statusUpdate(float p,String msg)
  {
     if(listener !=null) listener.statusUpdate(p,msg);
  }
  public void AddListener(Listener listener)
  {
      this.listener = listener;
  }
  
  /**
   * Builds only the file helper. lineSet, the pick lists, the undo list and the other helpers stay
   * null, because only the grid constructor creates them.
   */
  public LayerDoc()
  {
    filedoc=new LayerDoc_File(this);
  }
  /**
   * Stores the grid first and builds the helpers afterwards, so the helpers can read these fields
   * through this object. The line set starts empty and the undo depth is five snapshots.
   */
  public LayerDoc(float xMin,float xMax,float zMin,float zMax,float dx,float dz,int nx,int nz)
  {
    this.xMin=xMin;
    this.xMax=xMax;
    this.zMin=zMin;
    this.zMax=zMax;
    this.dx=dx;
    this.dz=dz;
    this.nx=nx;
    this.nz=nz;
    linedoc=new LayerDoc_Line(this);
    pointdoc=new LayerDoc_Point(this);
    faultdoc=new LayerDoc_Fault(this);
    phantomdoc=new LayerDoc_Phantom(this);
    objectdoc=new LayerDoc_Object(this);
    filedoc=new LayerDoc_File(this);
    lineSet=new ArrayList();
    undoSize=5;
    undoIndex=0;
    undoLayerSet=new ArrayList(); ; 
    points=new ArrayList();         //manual pick
    pointsH=new ArrayList();   //horizon pick
    lineDirty=false;
  }


  /**
   * Drops the references to the helpers, lists and listener. Any later call that reads lineSet
   * throws NullPointerException.
   */
  public void dispose()
  {
    linedoc=null;
    pointdoc=null;
    faultdoc=null;
    phantomdoc=null;
    listener=null;
    lineSet=null;
    undoLayerSet=null; ; 
    points = null;        
    pointsH = null;  

  }
  /**
   * Returns null for any out-of-range index, including the -1 that the search methods return for
   * "none".
   */
  public Line getLayer(int i)
  {
    if(i<0 || i >= getLayerCount()) return null;

    return lineSet.get(i);
  }
  /**
   * Linear search by id that returns the first match, or null when no line has that id.
   */
  public Line getLayerFromID(int id)
  {
    int nLayer=getLayerCount();
    Line line;
    for(int i=0;i<nLayer;i++)
    {
      line=getLayer(i);
      if(line.id==id) return line;
    }
    return null;
  }
  /**
   * Same search, but returns the position in lineSet, or -1.
   */
  public int getLayerIndexFromID(int id)
  {
    int nLayer=getLayerCount();
    Line line;
    for(int i=0;i<nLayer;i++)
    {
      line=getLayer(i);
      if(line.id==id) return i;
    }
    return -1;
  }

  /**
   * Finds the line nearest above (x,y): the candidate with y0 <= y at x and the smallest y-y0.
   * Only lineType 1 counts, or types 1 and 2 when segment is true. It first looks for an object
   * layer (lineType 3) that encloses the point and one that does not. It then limits candidates by
   * where each line's first view point lies relative to those object layers. Returns a lineSet
   * index or -1.
   */
  public int getTopLayerIndex(float x,float y,boolean segment)
  {
    int index=-1;
    // Distances within a tenth of a row of the best one count as a tie, and topBottomOk settles a
    // tie instead of distance.
    float dh=dz/10;
    float dd=Float.MAX_VALUE;
    Line line,objectLayer1,objectLayer2;
    Point p;
    int i;
    float y0,d;

    //1 Layer
    int nLayer=getLayerCount();

    //2 which salt-body 
    objectLayer1=getTopObjectLayer(x,y);
    objectLayer2=getBottomObjectLayer(x,y);
    // No object layer is involved here, so every candidate line competes.
    if(objectLayer1==null && objectLayer2==null)
    {
      for(i=0;i<nLayer;i++)
      {
        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        y0=getLineYFromX(line,x);
        // Skips lines that do not span x (getLineYFromX returns Float.MAX_VALUE) and lines below
        // the point.
        if(y0==Float.MAX_VALUE || y0 > y) continue;
        d=y-y0;
        // In a near tie the candidate replaces the best only if topBottomOk places the current
        // best above it. The lower of two close lines, which is nearer the point from above,
        // therefore wins. This branch cannot run before a first best exists, because dd starts at
        // Float.MAX_VALUE.
        if(Math.abs(dd-d)<dh)
        {
            if(topBottomOk(getLayer(index),line))
            {
              dd=d;
              index=i;
            }
        }else{
          if(dd > d)
          {
            dd=d;
            index=i;
          }
        }
      }
    }else if(objectLayer1!=null && objectLayer2!=null){
      for(i=0;i<nLayer;i++)
      {

        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        p=line.getFirstViewPoint();
        boolean ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer1); //within top objectLayer1 
        if(ok)
        {
            ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer2);   // but out of bottom objectLayer2 
             if(ok) continue;
             y0=getLineYFromX(line,x);
             if(y0==Float.MAX_VALUE || y0 > y) continue;
             d=y-y0;
             if(Math.abs(dd-d)<dh)
             {
               if(topBottomOk(getLayer(index),line) )
               {
                 dd=d;
                 index=i;
               }
             }else{
               if(dd > d)
               {
                 dd=d;
                 index=i;
               }
             }
        }
      }
      // Falls back to the enclosing object layer itself when no line qualifies.
      if(index==-1) index=getLayerIndexFromID(objectLayer1.id);
    }else if(objectLayer1!=null || objectLayer2==null){
      for(i=0;i<nLayer;i++)
      {

        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        p=line.getFirstViewPoint();
        // Only lines whose first view point lies inside the enclosing object layer compete.
        boolean ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer1); //within top objectLayer1 
        if(ok)
        {
             y0=getLineYFromX(line,x);
             if(y0==Float.MAX_VALUE || y0 > y) continue;
             d=y-y0;
             if(Math.abs(dd-d)<dh)
             {
               if(topBottomOk(getLayer(index),line) )
               {
                 dd=d;
                 index=i;
               }
             }else{
               if(dd > d)
               {
                 dd=d;
                 index=i;
               }
             }
        }
      }
      if(index==-1) index=getLayerIndexFromID(objectLayer1.id);
    }else if(objectLayer1==null || objectLayer2!=null){
      for(i=0;i<nLayer;i++)
      {

        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        p=line.getFirstViewPoint();
        boolean ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer2);   // but out of bottom objectLayer2 
        if(!ok)
        {
             y0=getLineYFromX(line,x);
             if(y0==Float.MAX_VALUE || y0 > y) continue;
             d=y-y0;
             if(Math.abs(dd-d)<dh)
             {
               if(topBottomOk(getLayer(index),line) )
               {
                 dd=d;
                 index=i;
               }
             }else{
               if(dd > d)
               {
                 dd=d;
                 index=i;
               }
             }
        }
      }
    }
    return index;
  }
  /**
   * Mirror of getTopLayerIndex for the nearest line at or below the point: it keeps the smallest
   * y0-y where y0 >= y. In a near tie the candidate wins when topBottomOk rejects the current best
   * as lying above it, so the higher of two close lines is taken. When nothing qualifies, the
   * fallback is objectLayer2 instead of objectLayer1.
   */
  public int getBottomLayerIndex(float x,float y,boolean segment)
  {
    int index=-1;
    float dh=dz/10;
    float dd=Float.MAX_VALUE;
    Line line,objectLayer1,objectLayer2;
    Point p;
    float y0,d;
    int i;

    //1 Layer
    int nLayer=getLayerCount();

    //2 which salt-body 
    objectLayer1=getTopObjectLayer(x,y);
    objectLayer2=getBottomObjectLayer(x,y);
    if(objectLayer1==null && objectLayer2==null)
    {
      for(i=0;i<nLayer;i++)
      {
        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        y0=getLineYFromX(line,x);
        // Skips lines that miss x or lie above the point.
        if(y0==Float.MAX_VALUE || y0 < y) continue;
        d=y0-y;
        if(Math.abs(dd-d)<dh)
        {
            if(!topBottomOk(getLayer(index),line) )
            {
              dd=d;
              index=i;
            }
        }else{
          if(dd > d)
          {
            dd=d;
            index=i;
          }
        }

      }
    }else if(objectLayer1!=null && objectLayer2!=null){
      for(i=0;i<nLayer;i++)
      {
        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        p=line.getFirstViewPoint();
        boolean ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer1); //within top objectLayer1 
        if(ok)
        {
          ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer2);   // but out of bottom objectLayer2 
          if(!ok)
          {
             y0=getLineYFromX(line,x);
             if(y0==Float.MAX_VALUE || y0 < y) continue;
             d=y0-y;
             if(Math.abs(dd-d)<dh)
             {
               if(!topBottomOk(getLayer(index),line) )
               {
                 dd=d;
                 index=i;
               }
             }else{
               if(dd > d)
               {
                 dd=d;
                 index=i;
               }
             }
          }
        }
      }
      // Falls back to the object layer that does not enclose the point.
      if(index==-1) index=getLayerIndexFromID(objectLayer2.id);
    }else if(objectLayer1!=null || objectLayer2==null){
      for(i=0;i<nLayer;i++)
      {
        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        p=line.getFirstViewPoint();
        boolean ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer1); //within top objectLayer1 
        if(ok)
        {
             y0=getLineYFromX(line,x);
             if(y0==Float.MAX_VALUE || y0 < y) continue;
             d=y0-y;
             if(Math.abs(dd-d)<dh)
             {
               if(!topBottomOk(getLayer(index),line) )
               {
                 dd=d;
                 index=i;
               }
             }else{
               if(dd > d)
               {
                 dd=d;
                 index=i;
               }
             }
        }
      }
     }else if(objectLayer1==null || objectLayer2!=null){
      for(i=0;i<nLayer;i++)
      {

        line=getLayer(i);
        if(segment){
          if(line.lineType!=1 && line.lineType!=2) continue;
        }else{
          if(line.lineType!=1) continue;
        }
        p=line.getFirstViewPoint();
        // Only lines that start outside objectLayer2 compete.
        boolean ok=objectdoc.inObjectLayer(p.x,p.y,objectLayer2); 
        if(!ok)
        {
             y0=getLineYFromX(line,x);
             if(y0==Float.MAX_VALUE || y0 < y) continue;
             d=y0-y;
             if(Math.abs(dd-d)<dh)
             {
               if(!topBottomOk(getLayer(index),line) )
               {
                 dd=d;
                 index=i;
               }
             }else{
               if(dd > d)
               {
                 dd=d;
                 index=i;
               }
             }
        }
      }
      if(index==-1) index=getLayerIndexFromID(objectLayer2.id);
    }
    return index;
  }
  /**
   * Among object layers (lineType 3) that contain (x,y), keeps the one whose first view point has
   * the largest y. Returns null when no object layer contains the point.
   */
  private Line getTopObjectLayer(float x,float y)
  {
        Line objectLayer=null;
        int n=getLayerCount();
        Line line;
        Point p1,p2;
        for(int i=0;i<n;i++)
        {
          line=getLayer(i);
          if(line.lineType!=3 ) continue;
          if(!objectdoc.inObjectLayer(x,y,line)) continue; //x0,y0 not within this layer
          if(objectLayer==null)
          {
             objectLayer=line;
          }else{ 
            //find the top one
            p1=objectLayer.getFirstViewPoint();
            p2=line.getFirstViewPoint();
            if(p1.y < p2.y) objectLayer=line;
          }
        }
        return objectLayer;
   }
   /**
    * Among object layers that do not contain (x,y), keeps the one whose first view point has the
    * smallest y. Returns null when every object layer contains the point or there are none.
    */
   private Line getBottomObjectLayer(float x,float y)
   {
     Line objectLayer=null;
     int n=getLayerCount();
     Line line;
     Point p1,p2;

     for(int i=0;i<n;i++)
     {
        line=getLayer(i);
        if(line.lineType!=3) continue;
        if(objectdoc.inObjectLayer(x,y,line)) continue; //the layer cover x,y that is not the bottom
        if(objectLayer==null)
        {
             objectLayer=line;
        }else{ 
            //find the bottom one
            p1=objectLayer.getFirstViewPoint();
            p2=line.getFirstViewPoint();
            if(p1.y > p2.y) objectLayer=line;
        }
     }
     return objectLayer;
   }
  
   /**
    * Picks the line of type 1, 2 or 3 whose first view point has the largest y, since d=zMax-p.y
    * is smallest there. A start past zMax gives a negative d and so beats any line inside the
    * model. Starts within dz of the best are ties, and topBottomOk settles them in favour of the
    * lower line.
    */
   public int getVdcubeLayerIndex()
   {
     int index=-1;
     float dd=Float.MAX_VALUE;
     int n=getLayerCount();
     Line line;
     Point p;
     float d;
     int i;
     
     for(i=0;i<n;i++)
     {
        line=getLayer(i);
        if(line.lineType!=1 && line.lineType!=2 && line.lineType!=3) continue;
        p=line.getFirstViewPoint();
        d=zMax-p.y;
        if(Math.abs(dd-d)<dz)
        {
           if(topBottomOk(getLayer(index),line))
           {
            dd=d;
            index=i;
           }
        }
        else if(dd>d)
        {
           dd=d;
           index=i;
        }
     }
     return index;
   }
   /**
    * Same choice, limited to type-2 lines whose first view point lies left of xMin+2*dx, that is,
    * within the first two columns.
    */
   public int getVdcubeLayerIndex2()
   {
    int index=-1;
    float xx=xMin+dx+dx;
    float dd=Float.MAX_VALUE;
    int n=getLayerCount();
    Line line;
    Point p;
    int i;
    float d;

    for(i=0;i<n;i++)
    {
      line=getLayer(i);
      if(line.lineType!=2) continue;
      p=line.getFirstViewPoint();
      if(p.x>=xx) continue;
      d=zMax-p.y;
      if(Math.abs(dd-d)<dz)
      {
        if(topBottomOk(getLayer(index),line))
        {
          dd=d;
          index=i;
        }
      }
      else if(dd>d)
      {
        dd=d;
        index=i;
      }
    }
    return index;
   }
   
   /**
    * Interpolates the line's y at x from its view points. It assumes the points are dx apart from
    * the first one, so it computes the segment index instead of searching for it. Returns
    * Float.MAX_VALUE when x lies outside the line's x range. Example: with the first point at
    * x=100, dx=10 and x=125, the index is 2, so y is interpolated between view points 2 and 3.
    */
   float getLineYFromX(Line line,float x)
   { 
     int np=line.getViewPointCount();
     Point p1=line.getViewPoint(0);
     Point p2=line.getViewPoint(np-1);
     if(x < p1.x || x > p2.x) return Float.MAX_VALUE;
     int index=(int)((x-p1.x)/dx);
     // The clamp keeps index+1 inside the list when x equals the last point's x.
     if(index<0) index=0;
     else if(index >=np-1) index=np-2;
     p1=line.getViewPoint(index);
     p2=line.getViewPoint(index+1);
     return p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
   }
   /**
    * Returns the x where the line first crosses depth y, scanning its segments in order. Returns
    * Float.MAX_VALUE when y is not between the first and last points' y, so a line that passes y
    * and then comes back is treated as not crossing it.
    */
   private float getLineXFromY(Line line,float y)
   { 
     int np=line.getViewPointCount();
     Point p1=line.getViewPoint(0);
     Point p2=line.getViewPoint(np-1);
     if(!(p1.y<=y && y <= p2.y || p2.y<=y && y<=p1.y)) return Float.MAX_VALUE;
     for(int ip=1;ip<np;ip++)
     {
       p1=line.getViewPoint(ip-1);
       p2=line.getViewPoint(ip);
       if(p1.y<=y && y <= p2.y || p2.y<=y && y<=p1.y)
       {
         return p1.x+(y-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
       }
     }
     return Float.MAX_VALUE;
   }

   /**
    * Tells whether topline stays above bottomline over the grid columns both cover. The first and
    * last view points are turned into column numbers counted from xMin. In each shared column, the
    * top line's y may exceed the bottom line's y by at most dz. View points are taken as one per
    * column, starting at the line's first column. Lines with no shared column count as ok.
    */
   public boolean topBottomOk(Line topline,Line bottomline)
   {
     int np1=topline.getViewPointCount();
     int np2=bottomline.getViewPointCount();
     Point p11=topline.getViewPoint(0);
     Point p12=topline.getViewPoint(np1-1);
     Point p21=bottomline.getViewPoint(0);
     Point p22=bottomline.getViewPoint(np2-1);
     int i,i1,i2,i11,i12,i21,i22;
     Point p1,p2;
     
     i11=(int)((p11.x-xMin)/dx);
     i12=(int)((p12.x-xMin)/dx);
     if(i11<0) i11=0;
     if(i12>=np1) i12=np1-1;
     
     i21=(int)((p21.x-xMin)/dx);
     i22=(int)((p22.x-xMin)/dx);
     if(i21<0) i21=0;
     if(i22>=np1) i22=np2-1;
     
     i1=Math.max(i11,i21);
     i2=Math.min(i12,i22);
     for(i=i1;i<=i2;i++)
     {
       // Column i maps to view point i-i11 of the top line and i-i21 of the bottom line. Example:
       // for lines starting in columns 3 and 5, column 7 compares points 4 and 2.
       p1=topline.getViewPoint(i-i11);
       p2=bottomline.getViewPoint(i-i21);
       if(p1.y > p2.y+dz) return false;
     }
     return true;
   }
   /**
    * Decides the order at the first grid row, from zMin down, where both lines have an x. If they
    * never share a row, it compares the x of their first view points.
    */
   public boolean leftRightOk(Line leftline,Line rightline)
   {
     int i;
     float y,x1,x2;
     Point p1,p2;

     for(i=0;i<nz;i++)
     {
       y=zMin+dz*i;
       x1=getLineXFromY(leftline,y);
       if(x1==Float.MAX_VALUE) continue;
       x2=getLineXFromY(rightline,y);
       if(x2==Float.MAX_VALUE) continue;
       return x1<x2;
     }

     p1=leftline.getViewPoint(0);
     p2=rightline.getViewPoint(0);
     return p1.x <= p2.x;
   }
  public int getLayerCount()
  {
    return lineSet.size();
  }
  /**
   * A fortieth of the model extent. findLayerIndex also uses the z value as its pick tolerance.
   */
  public float getGridSizeX()
  {
    return (xMax-xMin)/40;
  }
  public float getGridSizeZ()
  {
    return (zMax-zMin)/40;
  }

  /**
   * Each add method records an undo snapshot and marks the set dirty only when the helper reports
   * success.
   */
  public boolean addLayer(Frame frame)
  {
    boolean b=linedoc.addLayer(frame);
    if(b) addUndoSet();
    if(b) lineDirty=true;
    return b;
  }
  public boolean addObject(Frame frame) 
  {
    boolean b=false;
    // The picked points decide whether the new shape is an object or an object layer.
    if(objectdoc.isObject(points))
       b=objectdoc.addObject(frame);
    else  
       b=objectdoc.addObjectLayer(frame);
    if(b) addUndoSet();
    if(b) lineDirty=true;
    return b;
  }

  public boolean addFault(Frame frame)
  {
    boolean b=faultdoc.addFault(frame);
    if(b) addUndoSet();
    if(b) lineDirty=true;
    return b;
  }

  /**
   * Commits a drag move. modifiedLineIndex is read from layerIndex before layerIndex is cleared,
   * and layerIndex is cleared even when the move fails.
   */
  public boolean moveLayer_final()
  {
    boolean b=linedoc.moveLayer_final();
    if(b) addUndoSet();
    if(b) modifiedLineIndex=layerIndex;
    else modifiedLineIndex=-1;
    if(b) lineDirty=true;
    layerIndex=-1;
    return b;
  }
  /**
   * Smooths the line nearest (x0,y0) and rebuilds the geometry that depends on its shape. Returns
   * false when nothing is picked or the line is of another type.
   */
  public boolean smoothLayer(float x0,float y0,int step)
  {
    Line line=findLine(x0,y0);
    if(line==null) return false;
    if(!(line.lineType==1 || line.lineType==2 || line.lineType==3 || line.lineType==4)) return false;

    // For a layer: smooth the grid points, move the master points onto the result, rebuild the
    // view points from the real points, reset the view line and recut the fault segments.
    if (line.lineType==1) {
       smoothLine(line,step);
       fitMasterPointToLine(line);
       line.addViewPoint(line.realPoint);    
       linedoc.resetViewLine(line);
       faultdoc.cutSegments();    

   }else if (line.lineType==2) {
       smoothLine(line,step);
       fitMasterPointToLine(line);
       faultdoc.resetSegment(line);
       faultdoc.cutSegment(line);
       
   }else if (line.lineType==3) {
       smoothObjectLayer(line,step);
       objectdoc.setLineLength(line);
       line.addViewPoint(line.realPoint);    
       objectdoc.setLineMinMax(line);
       objectdoc.setForwardBackwardLine(line);
       objectdoc.fitMasterPointToLine(line);
       
   }else if (line.lineType==4) {
       objectdoc.smoothObject(line,step);
       objectdoc.setLineMinMax(line);
       objectdoc.setObjectForwardBackwardLine(line);
       objectdoc.fitMasterPointToLine(line);
   }
   // One snapshot covers the whole smoothing step, whatever the line type.
   addUndoSet();  
   lineDirty=true;
   return true;
  }
  
  /**
   * Asks for confirmation with a message chosen by lineType, then removes the line and updates the
   * geometry that depends on it.
   */
  public boolean deleteLayer(Frame app,Line line)
  {
       String msg="Delete layer ?";
       if(line.lineType==1 || line.lineType==2 ) msg="Delete layer ?";
       else if(line.lineType==3) msg="Delete object-layer ?";
       else if(line.lineType==4) msg="Delete object ?";
       else if(line.lineType==5)  msg="Delete fault ?";
       
       // Only YES proceeds. Closing the dialog counts as NO.
       int reply=JOptionPane.showConfirmDialog(app,msg,"Question",JOptionPane.YES_NO_OPTION);
       if(reply!=JOptionPane.YES_OPTION) return false;
       lineSet.remove(line);
       // After a layer is removed, every view line is reset and the segments are recut. For a
       // fault, setSegmentToLayer is called with its id.
       if(line.lineType==1 )
       {
           linedoc.resetViewLines();
           faultdoc.cutSegments();
       } else if(line.lineType==5) {
           faultdoc.setSegmentToLayer(line.id); 
       }
       addUndoSet();  
       lineDirty=true;
       return true;
  }

  /**
   * Ends a point edit: the helper commits it, a snapshot is taken, and then the edited line's
   * index is noted. The index must be read before pointdoc.line is cleared.
   */
  public void point_final()
  {
      pointdoc.point_final();
      addUndoSet();
      if(pointdoc.line!=null) modifiedLineIndex=getLayerIndexFromID(pointdoc.line.id);
      else modifiedLineIndex=-1;
      pointdoc.line=null;
      lineDirty=true;
      layerIndex=-1;
      pointIndex=-1;
      points.clear();
  }
  /**
   * Horizon counterpart of point_final. It leaves modifiedLineIndex unchanged.
   */
  public void point_finalH()
  {
    pointdoc.point_finalH();
    addUndoSet();
    pointdoc.lineH=null;
    lineDirty=true;
    layerIndexH=-1;
    pointIndexH=-1;
    pointsH.clear();
  }
  /**
   * Removes the last pick from a helper's master point list or from this object's pick lists. Each
   * of these does nothing on an empty list.
   */
  public void removeLastPoint1()
  {
     int size=pointdoc.mpoints.size();
     if(size==0) return;
     pointdoc.mpoints.remove(size-1);
  }
  public void removeLastPoint2()
  {
     int size=pointdoc.mpointsH.size();
     if(size==0) return;
     pointdoc.mpointsH.remove(size-1);
  }
  public void removeLastPoint()
  {
     int size=points.size();
     if(size==0) return;
     points.remove(size-1);
  }
  public void removeLastPointH()
  {
     int size=pointsH.size();
     if(size==0) return;
     pointsH.remove(size-1);
  }
  /**
   * Stores the horizon picks as the line's horizon master points in ascending x. It then sets v on
   * every real point and view point by linear interpolation between them, extending the end
   * segments beyond the picks. Object layers (lineType 3) use the point's distance d along the
   * line instead of x. Needs at least two picks, and empties pointsH.
   */
  public void addLayerH(Line line)
  {
       line.masterPointH.clear();
       int nmp=pointsH.size(),ip,i,imp;
       Point p,p1,p2,p11=null,p22=null;
       float x=0;
       p1=(Point)pointsH.get(0);
       p2=(Point)pointsH.get(nmp-1);
       // Picks made from right to left are stored reversed, so the first master point has the
       // smaller x, as the segment search below expects.
       if(p1.x > p2.x)
       {
          for (i=nmp-1;i>=0;i--)
          {
            p=(Point)pointsH.get(i);
            line.addMasterPointH(p);
          }
       }else{
          for (i=0;i<nmp;i++)
          {
            p=(Point)pointsH.get(i);
            line.addMasterPointH(p);
          }
       }
       pointsH.clear();

       p1=line.getMasterPointH(0);
       p2=line.getMasterPointH(nmp-1);

        int np=line.getRealPointCount();
        for(ip=0;ip<np;ip++)
        {
             p=line.getRealPoint(ip);
             if(line.lineType==3) x=p.d;
             else x=p.x;
             // Left of the first master point the first segment is extended; right of the last,
             // the last segment is extended. Example: masters (0,10) and (100,20) with x=150 give
             // v=10+150*10/100=25.
             if (x < p1.x) {
                 p11=line.getMasterPointH(0);
                 p22=line.getMasterPointH(1);
             }else if (x > p2.x){
                 p11=line.getMasterPointH(nmp-2);
                 p22=line.getMasterPointH(nmp-1);
             }else{
                for(imp=1;imp<nmp;imp++)
                {
                   p11=line.getMasterPointH(imp-1);
                   p22=line.getMasterPointH(imp);
                   if (p11.x <= x && x <= p22.x ) break;
                }
             }
            p.v=p11.y+(x-p11.x)*(p22.y-p11.y)/(p22.x-p11.x);
        }
        np=line.getViewPointCount();
        for(ip=0;ip<np;ip++)
        {
             p=line.getViewPoint(ip);
             if(line.lineType==3) x=p.d;
             else x=p.x;
             if (x < p1.x) {
                 p11=line.getMasterPointH(0);
                 p22=line.getMasterPointH(1);
             }else if (x > p2.x){
                 p11=line.getMasterPointH(nmp-2);
                 p22=line.getMasterPointH(nmp-1);
             }else{
                for(imp=1;imp<nmp;imp++)
                {
                   p11=line.getMasterPointH(imp-1);
                   p22=line.getMasterPointH(imp);
                   if (p11.x <= x && x <= p22.x ) break;
                }
             }
            p.v=p11.y+(x-p11.x)*(p22.y-p11.y)/(p22.x-p11.x);
        }
      lineDirty=true;
  }
  /**
   * Smooths the horizon values v only when the pick is close to the line. The view point at x0 (at
   * distance x0 for object layers) must have a v within limit of y0.
   */
  public boolean smoothLayerH(Line line,float x0,float y0,float limit,int step)
  {
    int index=0;
    if(line.lineType==3)
    {
       index=objectdoc.getLinePointIndexFromD(line,x0);
       if(index==-1) return false;
    }else{
       int np=line.getViewPointCount();
       Point p=line.getViewPoint(0);
       // Column offset from the line's first view point, assuming one view point per dx.
       index=(int)((x0-p.x)/dx);
       if(index<0 || index >= np) return false;
    }
    Point p=line.getViewPoint(index);
    if(Math.abs(p.v-y0) > limit) return false;
    smoothLineH(line,step);
    lineDirty=true;
    return true;
  }

  private Line findLine(float x0,float y0)
  {
    int index=findLineIndex(x0,y0);
    if(index!=-1) return getLayer(index);
    else return null;
  }
  /**
   * Searches by priority, not by overall distance: objects first, then object layers, faults, and
   * finally layers and segments. A hit by an earlier search is returned even if a later kind lies
   * closer.
   */
  public int findLineIndex(float x0,float y0)
  {
    int index=-1;
    if(index==-1) index=objectdoc.findObject(x0,y0);    //find closest salt

    if(index==-1) index=objectdoc.findObjectLayer(x0,y0); //find closest salt-layer

    if(index==-1) index=faultdoc.findFault(x0,y0);        //find closest fault

    if(index==-1) index=findLayerIndex(x0,y0);           //find closest layer
    return index;
  }
  /**
   * Same priority search, limited to object layers and then layers.
   */
  public int findLayerIndex123(float x0,float y0)
  {
    int index=-1;
    if(index==-1) index=objectdoc.findObjectLayer(x0,y0); //find closest salt-layer

    if(index==-1) index=findLayerIndex(x0,y0);           //find closest layer
    return index;
  }


  /**
   * Finds the layer or segment (lineType 1 or 2) whose view point at the column nearest x0 is
   * closest in y to y0. The tolerance is a fortieth of the z extent. A line qualifies only if its
   * real point at that column is also within the tolerance.
   */
  public int findLayerIndex(float x0,float y0)
  {
     int index=-1;
     int i,j,np;
     Line line;
     Point p;
    boolean ok;
     float dy,dy0,dh;
     dy=getGridSizeZ();
     dh=Float.POSITIVE_INFINITY;
     for(i=0;i<getLayerCount();i++)
     {
        line=getLayer(i);
        if(!(line.lineType==1 || line.lineType==2)) continue;

        ok=false;
        np=line.getRealPointCount();
        p=line.getRealPoint(0);
        // Rounded column offset from the line's first real point. Lines that do not cover x0 fail
        // the range test and are skipped.
        j=Math.round((x0-p.x)/dx);
        if(0<=j && j <np)
        {
          p=line.getRealPoint(j);
          dy0=Math.abs(y0 - p.y);
          if(dy0<dy) ok=true;
        }
        if(ok)
        {
            np=line.getViewPointCount();
            p=line.getViewPoint(0);
            j=Math.round((x0-p.x)/dx);
            if(0<=j && j <np)
            {
                p=line.getViewPoint(j);
                dy0=Math.abs(y0 - p.y);
                if(dy0<dy && dh>dy0)
                {
                   dh=dy0;
                   index=i;
                }
            }
        }
     }
     return index;
  }

  /**
   * Returns a shallow copy of the master points extended to xMin on the left and to xMax on the
   * right. A new end point follows the slope of the two end points when they are more than dx
   * apart; otherwise it keeps the end y. Example: (100,50) and (200,70) with xMin=0 add (0,30).
   * Extending needs at least two points.
   */
  public ArrayList extendMasterLine(ArrayList initVector,boolean left,boolean right)
  {
      ArrayList tempLine;
      tempLine=(ArrayList)initVector.clone();
     
      Point p1,p2;
      float x,y;
      if(left) 
        {
          p1=(Point)tempLine.get(0);
          if(p1.x>xMin)
          {
             p2=(Point)tempLine.get(1);
             x=xMin;
             y=p1.y;
             if(p2.x-p1.x>dx) y=p2.y+(x-p2.x)*(p1.y-p2.y)/(p1.x-p2.x);     
             tempLine.add(0,new Point(x,y));
          }
         }
        if(right) 
        {
          p1=(Point)tempLine.get(tempLine.size()-1);
          if(p1.x<xMax)
          {
             p2=(Point)tempLine.get(tempLine.size()-2);
             x=xMax;
             y=p1.y;
             if(p1.x-p2.x>dx) y=p2.y+(x-p2.x)*(p1.y-p2.y)/(p1.x-p2.x);     
             tempLine.add(new Point(x,y));
          }
        }
       return tempLine;
  }
  /**
   * Rebuilds the real points on the grid. For each of the nx+1 columns, y is interpolated in the
   * first extended master segment that contains that x. Master points are taken as sorted by x,
   * and a column that no segment covers gets no point.
   */
  public void gridLine(Line line)
  {
        int ip,imp,mp;
        float x,y;
        Point p1,p2;

        ArrayList masterLine=extendMasterLine(line.getMasterPoint(),true,true);
        line.clearRealPoint();
        mp=masterLine.size();
        for(ip=0;ip<=nx;ip++)
        {
           x=xMin+dx*ip;
           for(imp=1;imp<mp;imp++)
           {
             p1=(Point)masterLine.get(imp-1);
             p2=(Point)masterLine.get(imp);
             if (p1.x> x || x > p2.x) continue;
             y=p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
             line.addRealPoint(x,y);
             break;
          }
        }
  }
  /**
   * Smooths the y values of the real points with a centred moving average of half-width step; x is
   * left unchanged.
   */
  public void smoothLine(Line line,int step)  
  {
  //1. setup
      int size=line.getRealPointCount();
      
      // Caps the half-window so the 2*step+1 window fits the line, e.g. 7 or 8 points allow 3.
      if(step>(size-1)/2) step=(size-1)/2;
      float[] src=new float[size];
      float[] dst=new float[size];
      
      Point p;
      int i;

      for(i=0;i<size;i++)
      {
        p=line.getRealPoint(i);
        src[i]=p.y;
      }
      smoothData(src,dst,step);
      for(i=0;i<size;i++)
      {
        p=line.getRealPoint(i);
        p.y=dst[i];
      }
   }
   /**
    * Same smoothing, applied to the horizon value v of each view point.
    */
   public void smoothLineH(Line line,int step)  
   {
        int size=line.getViewPointCount();
        if(step>(size-1)/2) step=(size-1)/2;
        float[] src=new float[size];
        float[] dst=new float[size];
        
        Point p;
        int i;

        for(i=0;i<size;i++)
        {
          p=line.getViewPoint(i);
          src[i]=p.v;

        }
        smoothData(src,dst,step);
        for(i=0;i<size;i++)
        {
          p=line.getViewPoint(i);
          p.v=dst[i];
        }
    
   }
  /**
   * Smooths y and then x of the real points with the same window. src is refilled before the x
   * pass because smoothData overwrites it.
   */
  public void  smoothObjectLayer(Line line,int step)  
  {
 //1. setup
      int size=line.getRealPointCount();
      
      if(step>(size-1)/2) step=(size-1)/2;
      float[] src=new float[size];
      float[] dst=new float[size];
      
      Point p;
      int i;


  //2. z
      for(i=0;i<size;i++)
      {
        p=line.getRealPoint(i);
        src[i]=p.y;
      }
      smoothData(src,dst,step);
      for(i=0;i<size;i++)
      {
        p=line.getRealPoint(i);    
        p.y=dst[i];
      }

  //3. x
      for(i=0;i<size;i++)
      {
        p=line.getRealPoint(i);
        src[i]=p.x;
      }
      smoothData(src,dst,step);
      for(i=0;i<size;i++)
      {
        p=line.getRealPoint(i);      
        p.x=dst[i];
      }
  }

   /**
    * Moving average of half-width h computed from a running sum. src is replaced by its prefix
    * sums, so each window average costs one subtraction. Near both ends the window shrinks so it
    * stays centred. Example: src 1,2,3,4,5 with h=1 becomes 1,3,6,10,15, and dst is 1,2,3,4,5.
    * Callers must keep 2*h+1 <= src.length.
    */
   private void smoothData(float[] src,float[] dst,int h)
   {
      int np = src.length;
      int i, hh;

      for (i = 1; i < np; i ++) src [i] = src [i -1] + src [i];

      // Leading points: point i averages the first 2i+1 values, so point 0 keeps its own value.
      for(i=0;i<=h;i++)
      {
        dst[i]=src[i*2]/(i*2+1);
      }
      hh=h*2+1;
      for(i=h+1;i<np-h;i++)
      {
         dst[i]=(src[i+h]-src[i-h-1])/hh;
      }
      // Trailing points: hh is the distance to the end, and the window is the last 2*hh+1 values.
      for(i=np-h;i<np;i++)
      {
         hh=np-1-i;
         dst[i]=(src[np-1]-src[i-hh-1])/(hh*2+1);
      }
   }

  /**
   * Moves each master point's y onto the real point that lies within half a column in x and is
   * closest in y. This keeps the master points on the smoothed line.
   */
  public void  fitMasterPointToLine(Line line) 
  {
     int imp,ivp,nmp=line.getMasterPointCount();
     int nvp=line.getRealPointCount();
     Point pm,pv;
     float y=0;
     float dh;
     
     for(imp=0;imp<nmp;imp++)
     {
         pm=line.getMasterPoint(imp);
         dh=Float.POSITIVE_INFINITY;
         for(ivp=0;ivp<nvp;ivp++)
         {
               pv=line.getRealPoint(ivp);
               if(Math.abs(pv.x-pm.x) < dx/2 && dh > Math.abs(pv.y-pm.y))
               {
                  dh=Math.abs(pv.y-pm.y);
                  y=pv.y;
               }
         }
         pm.y=y;   
     }
         
  }

  /**
   * Clears the ip mark on every view point of layers and segments. The object helper then marks
   * where each of these lines crosses objects and object layers.
   */
  public void setLayerMarks()
  {
      int i,j,nLayer,nobject,nsalt,np;
      ArrayList objects,salts;
      Line line;
      Point p;
      
      salts=objectdoc.getAllObjectLayers();
      objects=objectdoc.getAllObjects();
      nsalt=salts.size();
      nobject=objects.size();
      nLayer=getLayerCount();
      for(i=0;i<nLayer;i++)
       {
           line=getLayer(i);  
           if(line.lineType!=1 && line.lineType!=2) continue;
           np=line.getViewPointCount();
           for(j=0;j<np;j++)
           {
             p=line.getViewPoint(j);
             p.ip=0;
           }
           objectdoc.setCrossObjectMark(line,objects,nobject);        
           objectdoc.setCrossObjectLayerMark(line,salts,nsalt);        
       }
  }
  
  /**
   * Pushes a copy of lineSet as the newest snapshot, first discarding any redo snapshots past
   * undoIndex. The oldest snapshot is dropped when undoSize would be exceeded, and nothing happens
   * when the set is empty. Example: with 5 snapshots and undoIndex 3, snapshots 4 and 5 are
   * removed, the new one becomes the 4th, and undoIndex becomes 4.
   */
  public synchronized void addUndoSet()
  {
     if(lineSet.size()==0) return;
     
     int i;
     for(i=undoLayerSet.size();i>undoIndex;i--) undoLayerSet.remove(i-1); //remove redo before
     undoLayerSet.add(copyLayerSet(lineSet));
     if(undoLayerSet.size()==undoSize+1) undoLayerSet.remove(0);
     undoIndex=undoLayerSet.size();
  }
  /**
   * The current state is snapshot undoIndex-1. Undo steps back one and loads a copy of the
   * previous snapshot. It fails when only one snapshot exists or the first is already current.
   * Example: undoIndex 3 becomes 2 and snapshot 1 is loaded.
   */
  public synchronized boolean getUndoSet()
  {
     int size=undoLayerSet.size();
     if(size==1) return false;
     if(undoIndex<=1) return false;
     undoIndex--;
     ArrayList setVector=(ArrayList)undoLayerSet.get(undoIndex-1);
     lineSet=copyLayerSet(setVector);
     return true;
  }
  /**
   * Steps forward to the next stored snapshot if one lies past the current one, and loads a copy
   * of it.
   */
  public synchronized boolean getRedoSet()
  {
     int size=undoLayerSet.size();
     if(size==1) return false;
     if(undoIndex>=size) return false;
     undoIndex++;
     ArrayList setVector=(ArrayList)undoLayerSet.get(undoIndex-1);
     lineSet=copyLayerSet(setVector);
     return true;
  }
  /**
   * Builds a new list holding copy() of each line. It serves both to store snapshots and to
   * restore them, so lineSet is never the stored list itself.
   */
  private ArrayList copyLayerSet(ArrayList layerSet)  
  {
     ArrayList new_layerSet=new ArrayList();
     Line line,new_line;
     int il;

     for(il=0;il<layerSet.size();il++)
     {
        line=(Line)layerSet.get(il);
        new_line=line.copy();
        new_layerSet.add(new_line);
     }
     return new_layerSet;
 }
  
  /**
   * Phantom lines are the ones with lineType 0.
   */
  public boolean hasPhantom()
  {
      int i,nLayer=getLayerCount();
      Line line;
      for(i=nLayer-1;i>=0;i--)
      {
          line   = getLayer(i);
          if(line.lineType==0) return true;
      }
      return false;
  }
  /**
   * Removes every lineType 0 line, iterating backwards so a removal does not shift indices not yet
   * visited. Takes a snapshot only if something was removed.
   */
  public boolean deleteAllPhantom()
  {
      boolean b=false;
      int i,nLayer=getLayerCount();
      Line line;
      for(i=nLayer-1;i>=0;i--)
      {
          line   = getLayer(i);
          if(line.lineType==0 )
          {
              lineSet.remove(i);
              b=true;
          }
      }
      if(b) {
        addUndoSet();
        lineDirty=true;
      }
      return b;
   }
   /**
    * Removes phantoms whose top and bottom line ids match the given lines. A null line stands for
    * id 0.
    */
   public boolean removePhantomLine(Line line1,Line line2)
   {
       int id1=0,id2=0;
       if(line1!=null) id1=line1.id;
       if(line2!=null) id2=line2.id;
       boolean b=false;
       int i,nLayer=getLayerCount();
       Line line;
       for(i=nLayer-1;i>=0;i--)
       {
           line   = getLayer(i);
           if(line.lineType==0 && line.topLineID==id1 && line.bottomLineID==id2)
           {
               lineSet.remove(i);
               b=true;
           }
       }
       if(b) {
         addUndoSet();
         lineDirty=true;
       }
       return b;
   }
  /**
   * True when x ever decreases from one point to the next. Lists of fewer than two points give
   * false.
   */
  public boolean  isLineOverlap(ArrayList data)
  {
     int np=data.size();
     int i;
     Point p1,p2;
     for(i=1;i<np;i++)
     {
        p1=(Point)data.get(i-1);
        p2=(Point)data.get(i);
        if(p1.x>p2.x) return true;
     }
     return false;
  }
  /**
   * Returns the smallest id from 1 to 9999 that no line uses, scanning lineSet for each candidate.
   * Example: ids 1, 2 and 4 give 3. If every id is taken, the loop ends with id at 10000 and
   * returns it.
   */
  public int getUniqueID()
  {
      int size=getLayerCount();
      int id=1;
      int il;
      Line line;
      boolean ok;

      for(id=1;id<10000;id++)
      {
         ok=true;
         for(il=0;il<size;il++)
         {
             line=getLayer(il);
             if(line.id==id)
             {
                ok=false;
                break;
             }
         }
         if(ok) return id;
      }
      return id;
  }

  /**
   * After a successful load the set starts clean and becomes the first undo snapshot. Extents are
   * then recomputed for types 3 to 5, and forward/backward lines for types 3 and 4.
   */
  public boolean loadLines(String fileName,Frame frame)
  {
         boolean b=filedoc.loadLines(fileName,frame,true);
         if(b)
         {
             lineDirty=false;
             addUndoSet();
             int n=getLayerCount(),i;
             Line line;
             for(i=0;i<n;i++)
             {
                line=getLayer(i);
                if(line.lineType==3 || line.lineType==4 || line.lineType==5) objectdoc.setLineMinMax(line);
                if(line.lineType==4) objectdoc.setObjectForwardBackwardLine(line);
                if(line.lineType==3) objectdoc.setForwardBackwardLine(line);
             }
         }
         return b;
  }
  /**
   * The file name is stored only when the save succeeds.
   */
  public boolean saveLines(String fileName,Frame frame)
  {
    boolean ok=filedoc.saveLines(fileName,frame);
    if(ok) 
    { 
        lineDirty=false;
        filedoc.fileName=fileName;
    } 
    return ok;
  }
  public void saveLine1(Line line,String fileName,Frame frame)
  {  
     filedoc.saveLine1(line,fileName,frame);
  }
  public void saveLines2(String fileName,Frame frame)
  {  
     filedoc.saveLines2(fileName,frame);
  }
  /**
   * Removes every line flagged as a time line, scanning backwards. timeLayer ends up holding the
   * removed line with the lowest index. Returns whether any line was removed.
   */
  public boolean removeTimeLines()
   {
        Line line;
        int i;
        boolean ok=false;
        int n=lineSet.size();
        for (i=n-1;i>=0;i--)
        {
            line=lineSet.get(i);
            if(line.timeLine==1) 
            {
               timeLayer=line;
               lineSet.remove(i);
               ok=true;
            }
        }
        return ok;
  }
  /**
   * Collects the time lines in lineSet order without removing them.
   */
  public ArrayList getTimeLines()
  {
        ArrayList list=new ArrayList();
        Line line;
        int i;
        int n=lineSet.size();
        for (i=0;i<n;i++)
        {
             line=lineSet.get(i);
             if(line.timeLine==1) { 
                list.add(line);
             }
        }
        return list;
  }
  //info for user if t->v not possible because there is no velocity information for time lines
  public String timeLineInfo(int type)
   {
        Line line;
        int i;
        // msg stays null until a time line is seen, which lets the end tell "no time lines" apart
        // from "all have velocity".
        String msg=null;
        String str=null;
        // type 0 or 2 reports missing velocity; any other type reports a missing gradient.
        if(type==0 || type==2) str="velocity."; else str="gradient.";
        
        int ii=0;
        int n=lineSet.size();
        for (i=0;i<n;i++)
        {
             line=lineSet.get(i);
             if(line.timeLine==1) 
             {
                 // Time lines are numbered from 1 in lineSet order, whether or not they have
                 // velocity.
                 ii++;
                 if(msg==null) msg=""; 

                 if(!linedoc.hasVelocity(line))
                    msg=msg+"Time-layer "+ii+" does not have "+str+"\n";
             }
        }
        // Returns a fixed message when there are no time lines. An empty message means every time
        // line had velocity, so null is returned.
        if(msg==null) msg="No picked time-layer";
        else if(msg.length()==0) msg=null;

        return msg;
  }
  /**
   * Copying starts like a move: it picks the source line and sets layerIndex.
   */
  public boolean copyLayer(float x0,float y0)
  {  
     return linedoc.moveLayer_init(x0,y0);
  }
  /**
   * Copies the picked line and gives it a fresh id while it is not yet in lineSet. It then offsets
   * the copy by the drag distance and inserts it next to the source. Faults are also handed to the
   * fault helper.
   */
  public boolean copyLayer_final(Frame frame)
  {
     if(layerIndex<0) return false;
     Line line=getLayer(layerIndex);
     line=line.copy();
     line.id=getUniqueID();
     float dx=X0-XX0;
     float dy=Y0-YY0;
     linedoc.moveLayer_final(line,dx,dy); 
     addNewLayer(line,dy);
     setNewLayer(line);
     if(line.lineType==5)  faultdoc.newFault(line);
     layerIndex=-1;
     return true;
  }
  public void addNewLayer(Line line,float dy) //insert below or above the current layer depending on dy
  {
     // Layers, segments and object layers go right after the source for a positive dy and right
     // before it otherwise. Example: with layerIndex 2 and dy 5, the copy lands at index 3.
     // Objects and faults are appended.
     if(line.lineType==1 || line.lineType==2 || line.lineType==3)
     {

        if(dy>0){
            if(layerIndex==getLayerCount()-1) lineSet.add(line);
            else lineSet.add(layerIndex+1,line);
        }else{
            lineSet.add(layerIndex,line);
        }

     }else if(line.lineType==4 || line.lineType==5) lineSet.add(line);
     setNewLayer(line);
     addUndoSet(); 
     lineDirty=true;
  }
  /**
   * Builds the derived geometry that a newly inserted line needs, chosen by lineType.
   */
  public void setNewLayer(Line line)
  {
         if(line.lineType==1)
         { 
             line.copyRealPointToViewPoint();
             linedoc.resetViewLine(line);
             faultdoc.cutSegments();
         }else if(line.lineType==2)
         { 
             faultdoc.resetSegment(line);
             faultdoc.cutSegment(line);
         }else if(line.lineType==3)
         { 
              objectdoc.setLineMinMax(line);
              objectdoc.setForwardBackwardLine(line);
         }else if(line.lineType==4)
         { 
              objectdoc.setLineMinMax(line);
              objectdoc.setObjectForwardBackwardLine(line);
         }else if(line.lineType==5)
         { 
              objectdoc.setLineMinMax(line);
         }
  }

  /**
   * Asks for a shift and applies it. Layers, segments and object layers move only vertically;
   * other kinds also move in x. The prompt says dt instead of dz when type is 1. Returns 0 on
   * cancel or a zero shift, -1 for dy<0, 1 for dy>0, and 2 for a move in x only.
   */
  public int shiftLayer(Line line,Frame frame,int type)
  {
       float dx=0,dy=0;
       String str="Move dz: ";
       if(type==1) str="Move dt: ";

       if(line.lineType==1 || line.lineType==2 || line.lineType==3)
       {
         InputDataDialog d=new InputDataDialog(frame,"Moving Line",str);
         d.pack();
         WindowUtil.show(frame,d);
         dy=d.v01;
         boolean ok=d.ok;
         d.close();
         if(!ok) return 0;
       }else{
         InputDataDialog d=new InputDataDialog(frame,"Moving Line","Move dx: ",str);
         d.pack();
         WindowUtil.show(frame,d);
         dx=d.v01;
         dy=d.v02;
         boolean ok=d.ok;
         d.close();
         if(!ok) return 0;
      }
      if(dx==0 && dy==0) return 0;
      linedoc.moveLayer_final(line,dx,dy); 
      if(dy<0) return -1;
      else if(dy>0) return 1;
      else return 2;

  }
 
  /**
   * Vertical shift of the horizon values. Returns false on cancel or a zero shift.
   */
  public boolean shiftLayerH(Line line,Frame frame)
  {
       float dy;
       InputDataDialog d=new InputDataDialog(frame,"Moving Line","Move : ");
       d.pack();
       WindowUtil.show(frame,d);
       dy=d.v01;
       boolean ok=d.ok;
       d.close();
       if(!ok) return false;
       if(dy==0 ) return false;
       linedoc.moveLayer_finalH(line,dy); 
       return true;
  }
  
  /**
   * Joins a segment with its neighbours across faults. Going left, it finds the segment whose
   * rightFaultID matches the current leftFaultID, then follows that segment's left fault, and so
   * on; the right side works the same way. When several segments touch the same fault, the one
   * whose first view point has the largest y is taken. With no neighbours the input line itself is
   * returned. Otherwise the result is a new type-2 line made of the segments' view points, joined
   * by the fault's view points between the two intersections.
   */
  public Line getSegmentAndFaultLine(Line line)
  {
       ArrayList<Line> list=new ArrayList<>();
       list.add(line);
       ArrayList segments=faultdoc.getTotalSegments();
       int iFault;
       Line fault,segment,temp,segment1;
       Point p1,p2;
       int i,nSegments=segments.size();
       iFault=line.leftFaultID;
       // Stops at a fault id of 0 or below, or when no segment ends at that fault.
       while (iFault>0)
       {
          segment=null;
          for(i=0;i<nSegments;i++)
          {
              temp=(Line)segments.get(i);
              if(temp.rightFaultID!=iFault) continue;
              if(segment==null) segment=temp;
              else {
                   p1=segment.getFirstViewPoint();
                   p2=temp.getFirstViewPoint();
                   if(p1.y < p2.y) segment=temp;
              }
          }
          if(segment==null) break;
          list.add(0,segment);
          iFault=segment.leftFaultID;
       }
       iFault=line.rightFaultID;
       while (iFault>0)
       {
          segment1=null;
          for(i=0;i<nSegments;i++)
          {
              temp=(Line)segments.get(i);
              if(temp.leftFaultID!=iFault) continue;
              if(segment1==null) segment1=temp;
              else {
                   p1=segment1.getFirstViewPoint();
                   p2=temp.getFirstViewPoint();
                   if(p1.y < p2.y) segment1=temp;
              }
          }
          if(segment1==null) break;
          list.add(segment1);
          iFault=segment1.rightFaultID;
       }
       int j, size =list.size();

       if(size==1) return list.get(0);
       // The new line collects the same Point objects as the source lines, not copies.
       Line newLine=new Line();
       newLine.lineType=2;
       for(j=1;j<size;j++)
       { 
           line=list.get(j-1);
           segment=list.get(j);
           fault=getLayerFromID(line.rightFaultID);
           p1=faultdoc.getIntersectoint(line,fault);
           p2=faultdoc.getIntersectoint(segment,fault);
           // The first segment's points are added once; each step then adds the fault part and the
           // next segment.
           if(j==1) setViewPoint(newLine,line);
           setViewPoint(newLine,fault,p1,p2);
           setViewPoint(newLine,segment);
       }
       return newLine;
    }
    private void setViewPoint(Line line1,Line line2)
    {
        int ivp,np2=line2.getViewPointCount();
        Point p;
        for(ivp=0;ivp<np2;ivp++)
        {
           p=line2.getViewPoint(ivp); 
           line1.viewPoint.add(p);
        }
    }
    /**
     * Adds only the fault's view points whose y lies between the two intersection points, taken in
     * either order.
     */
    private void setViewPoint(Line line1,Line line2,Point p1,Point p2)
    {
        int ivp,np2=line2.getViewPointCount();
        Point p;
        for(ivp=0;ivp<np2;ivp++)
        {
           p=line2.getViewPoint(ivp); 
           if ((p.y>=p1.y &&p.y<=p2.y)||(p.y>=p2.y &&p.y<=p1.y))
              line1.viewPoint.add(p);
        }
    }
}
