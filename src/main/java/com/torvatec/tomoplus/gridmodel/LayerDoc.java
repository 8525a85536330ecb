/*
 * Keeps a velocity model's layer lines and closed objects (Line objects in lineSet) on a regular
 * grid, and supports editing, picking, resampling, smoothing, loading and saving them.
 * setParameters fixes the grid extent and spacing; gridLine, gridObject, getTopLine and
 * reGridLayers sample on that grid, so it must run before them. Interactive edits are forwarded to
 * the linedoc and pointdoc helpers, which receive this document. The wrappers around their final
 * steps set lineDirty, and on success call addUndoSet. lineDirty decides whether saveLines writes,
 * and loadLines and saveLines report progress through the optional Listener.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.util.Line;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/*
   Layer file structure:
   N  (Total number of Line objects - layers)
   Layer 1
   Layer 2
   ...
   Layer N
   Each layer:
       id  lineType  velocity  cutTop cutBottom  [fixzoneTop fixzoneBottom]
       number_of_master_points
       x1 y1
       x2 y2
       .......
       xm ym
       number_of_real_points
       x1 y1 z1
       x2 y2 z2
       ........
       xn yn zn
       number_of_view_points
       x1 y1 z1
       x2 y2 z2
       ........
       xn yn zn
*/

public class LayerDoc
{
   public LayerDoc_File filedoc;
   /**
    * Created in the constructor with a back reference to this document; layer-level edits, unique
    * ids and view-point computation are forwarded to it.
    */
   public LayerDoc_Line linedoc;
   public LayerDoc_Point pointdoc;

   //-----------------------------------------------------------------------
   //       static variables
   //-----------------------------------------------------------------------

   public static final int NONFUNCTION = 0;
   /**
    * Edit-mode codes. They are distinct but not in declaration order (COPYLAYER is 14,
    * SMOOTHVELOCITY 16), and no code uses 2, so nothing should rely on their order or on their
    * being consecutive.
    */
   public static final int ADDLAYER = 1;
   public static final int COPYLAYER = 14;
   public static final int DELETELAYER = 3;
   public static final int MOVELAYER = 4;
   public static final int ADDPOINT = 5;
   public static final int MOVEPOINT = 6;
   public static final int DELETEPOINT = 7;
   public static final int MOVEPOINTOK = 8;
   public static final int SETPARAMETER = 9;
   public static final int SMOOTHLAYER = 10;
   public static final int SMOOTHVELOCITY = 16;
   public static final int SETWELLPARAMETER = 15;
   public static final int FINDLAYER = 11;
   public static final int FIXZONE = 12;
   public static final int FILLVELOCITY = 13;

   //--------------------------------------------------------------------------
   //                 data definations
   //--------------------------------------------------------------------------
   public int pickType;
   /**
    * Vector of Line. A lineType 1 entry is a layer line across the model and a lineType 0 entry is
    * a closed object. Index order matters: findLayer scans from the end, inLayer and getObject
    * from the start, and sortLayer reorders the list.
    */
   public Vector lineSet;
   /**
    * Points collected while drawing. removeLastPoint drops the newest one and point_final empties
    * the list.
    */
   public Vector points;               // draw temp
   private Vector undoLayerSet;        // undo

   /**
    * Model extent. The tops and bottoms of the fallback lines in getTopLine and getBottomLine use
    * zMin and zMax, and extendMasterLine stretches layers to xMin and xMax.
    */
   public float xMin;
   public float xMax;
   public float zMin;
   public float zMax;
   public float minVelocity;
   public float maxVelocity;
   /**
    * Grid spacing and column count. gridLine samples x = xMin + dx*i for i = 0..nx, so with xMin
    * 0, dx 10 and nx 100 there are 101 columns from 0 to 1000.
    */
   public float dx;
   public float dz;
   public int nx;
   public int nz;
   public int iunit;

   /**
    * lineSmoothPoint is the half-width of the moving average in smoothLine and smoothObject, so
    * the default of 25 averages up to 51 points.
    */
   public int lineThickness = 2;
   public int lineSmoothPoint = 25;
   public Color lineColor = Color.white;
   /**
    * saveLines writes nothing while this is false. Edits set it, while a load, a successful save
    * and setParameters clear it.
    */
   public boolean lineDirty;
   public boolean is3dLayer = false;

   private Listener listener;

   public boolean lineActive = false;    //---- prepare to delete or move  a line by point

   /**
    * -1 means no layer or point is selected, and setParameters resets both to it.
    */
   public int layerIndex = -1;
   public int pointIndex = -1;
   public float X0; //-- previous position for moving layer or point
   public float Y0;
   public float XX0;
   public float YY0;

   public double[] xArray;
   public double[] yArray;

   public Line activeLine;

   // false when getTopLine found no layer above the point
   boolean hasTopLine;

   //-------------------------- Status -----------------------------------------
   public void statusUpdate(float percent)
   {
      // The listener stays null until AddDocListener is called, so progress reports before then
      // are dropped without error.
      if(listener!=null)
         listener.statusUpdate(percent);
   }

   public void statusUpdate(float percent,String label)
   {
      if(listener!=null)
         listener.statusUpdate(percent, label);
   }

   //-------------------------- Listener ---------------------------------------
   public void AddDocListener(Listener listener)
   {
      // Only one listener is held, and a later call replaces the earlier one.
      this.listener = listener;
   }
   //--------------------------------------------------------------------------
   //                 Constructors
   //--------------------------------------------------------------------------
   public LayerDoc()
   {
      linedoc = new LayerDoc_Line(this);
      pointdoc = new LayerDoc_Point(this);
      lineSet = new Vector();
      undoLayerSet = new Vector();
      points = new Vector();
   }
   //-------------------------- Clear -------------------------------------------
   public void clear()
   {
      // Empties the list but keeps the same Vector, so callers holding it see it empty. Drawn
      // points and the undo list are left as they are. The null check covers calls made after
      // dispose.
      if (lineSet != null)
      {
         lineSet.removeAllElements();
      }
   }
   //-------------------------- dispose ----------------------------------------
   public void dispose()
   {
      // After this, lineSet and points are null, so later calls to most methods, such as
      // getLayerCount or setParameters, would throw NullPointerException. Only clear checks for
      // null.
      linedoc = null;
      pointdoc = null;
      listener = null;
      lineSet = null;
      undoLayerSet = null;
	  xArray = null;
	  yArray = null;
	  points = null;
   }
   //-------------------------- SetParameters ----------------------------------
   public void setParameters(float xMin, float xMax, float zMin, float zMax,
                             float minVelocity, float maxVelocity,
                             float dx, float dz, int nx, int nz)
   {
      // Passes null for the layer list, so the existing lines are removed rather than replaced.
      setParameters(xMin, xMax, zMin, zMax, minVelocity, maxVelocity, dx,
                    dz, nx, nz, null);
      is3dLayer = true;
   }

   /**
    * With a non-null layers argument the caller's Vector itself becomes lineSet, so later edits
    * here change the caller's list. With null the current lines are removed.
    */
   public void setParameters(float xMin, float xMax, float zMin, float zMax,
                             float minVelocity, float maxVelocity,
                             float dx, float dz, int nx, int nz, Vector layers)
   {
      this.xMin = xMin;
      this.xMax = xMax;
      this.zMin = zMin;
      this.zMax = zMax;
      this.minVelocity = minVelocity;
      this.maxVelocity = maxVelocity;
      this.dx = dx;
      this.dz = dz;
      this.nx = nx;
      this.nz = nz;
      if (layers == null)
      {
         lineSet.removeAllElements();
      }
      else
      {
         lineSet = layers;
      }

      // Clears drawing, undo and selection state so that no index from the previous model stays in
      // use.
      points.removeAllElements();
      undoLayerSet.removeAllElements();
      lineDirty = false;
      lineActive = false;
      layerIndex = -1;
      pointIndex = -1;
      is3dLayer = true;
   }


//////--------------------------------------------------------------------------
//////                 Properties
//////--------------------------------------------------------------------------
      public  int getUnit()
      {
         return iunit;
      }
      public  float getMinX()
      {
         return xMin;
      }
      public  float getMinZ()
      {
         return zMin;
      }
      public  float getMaxX()
      {
         return xMax;
      }
      public  float getMaxZ()
      {
         return zMax;
      }
      public  float getMinVelocity()
      {
         return minVelocity;
      }
      public  float getMaxVelocity()
      {
         return maxVelocity;
      }
      public  void setMinVelocity(float min)
      {
         minVelocity = min;
      }
      public  void setMaxVelocity(float max)
      {
         maxVelocity = max;
      }
      public  float getDx()
      {
         return dx;
      }
      public  float getDz()
      {
         return dz;
      }
      public  Vector getLayer()
      {
         return lineSet;
      }
      /**
       * Clamps the index into range: -3 gives 0, and 10 with four layers gives 3. On an empty list
       * the clamp yields -1, and elementAt then throws.
       */
      public Line getLayer(int index)
      {
         if(index<0)
            index=0;
         else if(index>=getLayerCount())
               index = getLayerCount()-1;
         Line line = (Line) lineSet.elementAt(index);
         return line;
      }
      /**
       * Considers only layers whose first-to-last x range contains x. It takes the view point at
       * column ix = (int)((x - first.x)/dx), for example first.x 100, dx 10 and x 137 give column
       * 3. Among layers whose point there has y <= y it keeps the nearest one.
       */
      public Line getTopLine(float x, float y)
      {
         Line line = null;
         float dd = Float.POSITIVE_INFINITY;
         for(int i=0; i<lineSet.size(); i++)
         {
            Line tempLine = getLayer(i);
            Point p1 = tempLine.getFirstPoint();
            Point p2 = tempLine.getLastPoint();
            if(x<p1.x || x>p2.x)
               continue;
            int ix = (int)((x-p1.x)/dx);
            Point p = tempLine.getViewPoint(ix);
            if(p.y<=y)
            {
               float d = Math.abs(y-p.y);
               if(dd > d)
               {
                  dd = d;
                  line = tempLine;
               }
            }

         }
         // Set true first and cleared only when the synthetic fallback line is returned, so
         // callers can tell a real layer from the model top.
         hasTopLine=true;
         if(line==null)
         {
            // Fallback when no layer lies at or above the point: a flat line at zMin from xMin+dx
            // to xMax-dx, gridded and given view points so that it can be used like a real layer.
            line = new Line();
            line.addMasterPoint(xMin+dx, zMin);
            line.addMasterPoint(xMax-dx, zMin);
            gridLine(line);
            linedoc.setViewPoint(line);
            hasTopLine = false;
         }
         return line;
      }
      /**
       * Mirror of getTopLine that keeps the nearest layer with y >= y, and falls back to a flat
       * line at zMax. It does not change hasTopLine.
       */
      public Line getBottomLine(float x, float y)
      {
         Line line = null;
         float dd = Float.POSITIVE_INFINITY;
         for(int i=0; i<lineSet.size(); i++)
         {
            Line tempLine = getLayer(i);
            Point p1 = tempLine.getFirstPoint();
            Point p2 = tempLine.getLastPoint();
            if(x<p1.x || x>p2.x)
               continue;
            int ix = (int)((x-p1.x)/dx);
            Point p = tempLine.getViewPoint(ix);
            if(p.y>=y)
            {
               float d = Math.abs(y-p.y);
               if(dd > d)
               {
                  dd = d;
                  line = tempLine;
               }
            }

         }
         if(line==null)
         {
            line = new Line();
            line.addMasterPoint(xMin+dx, zMax);
            line.addMasterPoint(xMax-dx, zMax);
            gridLine(line);
            linedoc.setViewPoint(line);
         }
         return line;
      }


      public  float getVelocity(int index)
      {
         Line line = getLayer(index);
         return line.velocity;
      }

      /**
       * Removes by index without calling addUndoSet. deleteLayer(float, float) is the picking
       * variant and records undo when it succeeds.
       */
      public  void deleteLayer(int k)
      {
         lineSet.removeElementAt(k);
         lineDirty = true;
      }
      public void replaceLayer(Line line, int k)
      {
         lineSet.setElementAt(line, k);
         lineDirty = true;
      }
      public void insertLayer(Line line, int k)
      {
         lineSet.insertElementAt(line, k);
         lineDirty = true;
      }
      public int getLayerCount()
      {
         return lineSet.size();
      }

      /**
       * One fiftieth of the extent. With zMin 0 and zMax 500 this gives 10, which findLayer uses
       * as its vertical pick tolerance.
       */
      public  float getGridSizeX()
      {
         return (xMax - xMin) / 50.0F;
      }
      public  float getGridSizeZ()
      {
         return (zMax - zMin) / 50.0F;
      }


  ////-------------------------LayerDoc_Line----------------------------------
  public  boolean removeLastPoint()
  {     
     // Returns false, and changes nothing, when no point has been drawn.
     if(points.size()>0) {
        points.removeElementAt(points.size()-1);
        return true;
     }
     return false;  
  }
  public void addLayer(float x,float y)
  {
     linedoc.addLayer(x,y);
  }
  public boolean addLayer_final(Frame f1)
  {
     // lineDirty is set even when the helper reports failure, so a failed add still enables
     // saving.
     boolean b = linedoc.addLayer_final(f1);
	 if(b)
	    addUndoSet();
	 lineDirty = true;
     return b;
  }
  /**
   * The copy is inserted at the picked index, so the original moves to k+1. The copy gets a fresh
   * id and lies exactly on the original.
   */
  public boolean copyLayer(float x, float y)
  {
     int k = findLayer(x, y);
     if (k < 0)
        return false;

     Line line = getLayer(k);
     line = line.copy();
     line.id = linedoc.getUniqueID();
     lineSet.insertElementAt(line, k);
     lineDirty = true;
     return true;

  }

  /**
   * Returns false with nothing changed when nothing is picked, the dialog is cancelled or left
   * empty, or the text is not a number. An input of 25 adds 25 to every y of the copy before it is
   * inserted.
   */
  public boolean copyLayer2(float x, float y, Frame f1)
  {
     int k = findLayer(x, y);
     if (k < 0)
        return false;

     String s = JOptionPane.showInputDialog(f1, "Copy and Move Layer DZ: ");

     if (s == null || s.length() == 0)
        return false;

     float dy = 0.0F;
     try
     {
        dy = Float.parseFloat(s);
     }
     catch (Exception ex)
     {
        return false;
     }

     Line line = getLayer(k);
     line = line.copy();
     line.id = linedoc.getUniqueID();
     shiftLayer(line,dy);
     lineSet.insertElementAt(line, k);
     lineDirty = true;
     return true;
  }
  
  /**
   * Same dialog handling as copyLayer2, but it shifts the picked layer itself and calls no undo.
   */
  public boolean moveLayer2(float x, float y, Frame f1) {
     int k = findLayer(x, y);
     if (k < 0)
        return false;

     String s = JOptionPane.showInputDialog(f1, "Move DZ: ");

     if (s == null || s.length() == 0)
        return false;

     float dy = 0.0F;
     try
     {
        dy = Float.parseFloat(s);
     }
     catch (Exception ex)
     {
        return false;
     }

     Line line = getLayer(k);
     shiftLayer(line,dy);
     lineDirty = true;
     return true;            
  }
  
  /**
   * Adds dy to the master, real and view points together, so the three stay consistent without
   * regridding or recomputing view points.
   */
  private void shiftLayer(Line line, float dy) {
     for (int i = 0; i < line.getMasterPointCount(); i++)
     {
        Point p = line.getMasterPoint(i);
        p.y += dy;
     }
     for (int i = 0; i < line.getRealPointCount(); i++)
     {
        Point p = line.getRealPoint(i);
        p.y += dy;
     }
     for (int i = 0; i < line.getViewPointCount(); i++)
     {
        Point p = line.getViewPoint(i);
        p.y += dy;
     }
  }  

 public boolean moveLayer_init(float x,float y)
 {
    return linedoc.moveLayer_init(x,y);
 }
 public boolean moveLayer_moving(float x,float y)
 {
    return linedoc.moveLayer_moving(x, y);
 }
 public boolean moveLayer_final(float x,float y)
 {
    boolean b = linedoc.moveLayer_final(x,y);
	if(b)
	   addUndoSet();
	lineDirty = true;
	return b;
 }

 public boolean smoothLayer(float x, float y)
 {
    boolean b = linedoc.smoothLayer(x, y);
	if(b)
	   addUndoSet();
	lineDirty = true;
	return b;
 }
 /**
  * addUndoSet runs only for a positive result, while lineDirty is set whatever the outcome.
  */
 public int deleteLayer(float x, float y)
 {
    int r = linedoc.deleteLayer(x, y);
	if(r>0)
	   addUndoSet();
	lineDirty = true;
	return r;
 }

 /**
  * lineActive mirrors whether the point helper activated a point, and point_final clears it.
  */
 public boolean activePoint(float x, float y)
 {
    if(pointdoc.activePoint(x, y))
       lineActive = true;
    else
       lineActive = false;
    return lineActive;
 }

 //-------- Edit two point, two segments before and afterer point_final--------
 public boolean addPoint(float x, float y) {
    return pointdoc.addPoint(x,y);
 }
 public boolean deletePoint(float x, float y) {
    return pointdoc.deletePoint(x, y);
 }
 public  boolean movePoint_init(float x, float y)
 {
    return pointdoc.movePoint_init(x,y);
 }
 public  boolean movePoint_moving(float x, float y)
 {
    return pointdoc.movePoint_moving(x,y);
 }
 public  boolean movePoint_final(float x, float y)
 {
    return pointdoc.movePoint_final(x,y);
 }
 /**
  * The point edit is committed and recorded for undo only when bb is true. Either way the drawn
  * points are discarded, the active state ends and the document is marked dirty.
  */
 public  void point_final(boolean bb)
 {
    if(bb){
        pointdoc.point_final();
        addUndoSet();
    }
    points.clear();
    lineActive = false;
    lineDirty =true;
 }
 public void point_final_setCrossLines(Line line) {

    // The three helper steps run in this order on the edited line.
    linedoc.setViewLine(line);
    linedoc.cutViewLineTopBottom(line);
	linedoc.resetCrossedLines(line);
 }
 
 //--------------------------------------------------------------------------
 //                 Layer
 //--------------------------------------------------------------------------
 public int inLayer(float x,float y)
 {
       // Returns the first lineType 1 layer, in list order, whose view polyline at x lies at a
       // greater y than the point, or -1 when there is none. For example, the segment
       // (0,100)-(10,120) at x 5 gives zi 110, so the point y 105 matches.
       for (int i = 0; i < getLayerCount(); i++)
       {
          Line line = getLayer(i);
          if(line.lineType !=1)
             continue;
           int k = line.getViewPointCount() - 1;
           for (int j = 0; j < k; j++) // view points
           {
              Point p1 = line.getViewPoint(j);
              Point p2 = line.getViewPoint(j + 1);
              if ( !(p1.x<=x && x<=p2.x))
                continue;
              float zi = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
              if(zi>y)
                return i;
           }
       }
       return -1;
 }

 /**
  * Layers are scanned from last to first. A lineType 0 object containing the point wins at once.
  * Any other layer is picked by the smallest vertical distance, provided that distance is under
  * getGridSizeZ(), at an x within the layer's view points.
  */
 public int findLayer(float x0, float y0)
       {
          int index = -1;
          // These locals shadow the grid fields: the pick tolerance is one fiftieth of the model
          // extent, not one grid cell.
          float dx = getGridSizeX();
          float dz = getGridSizeZ();
          float dd = Float.POSITIVE_INFINITY;

          for (int i = getLayerCount() - 1; i >= 0; i--)
          {
             Line line = getLayer(i);
             if(line.lineType == 0)
             {
                if(inObject(x0,y0, line))
                   return i;
                continue;
             }
             Point p1 = null;
             Point p2 = null;
             // Stops at the first segment spanning x0. If none spans it, p1 and p2 are left on the
             // last segment and the range test below rejects the layer. A layer with fewer than
             // two view points leaves p1 null and is skipped.
             for (int j = 0; j < line.getViewPointCount() - 1; j++) // view points
             {
                p1 = line.getViewPoint(j);
                p2 = line.getViewPoint(j + 1);
                if (p1.x<=x0 &&  x0<=p2.x)
                   break;
             }
             if (p1 == null || x0 < p1.x || x0 > p2.x)
                continue;
             float zi = p1.y+(x0-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
             float h = Math.abs(zi-y0);
             // The distance must be strictly under the tolerance. The strict dd > h means that on
             // a tie the layer met first, which has the higher index, is kept.
             if((h < dz) && (dd > h))
             {
                dd = h;
                index = i;
             }
       }
       return index;
 }
 /**
  * Returns the first containing object in list order. findLayer scans in reverse order, so for
  * overlapping objects the two can return different ones.
  */
 public Line getObject(float x0, float y0)
 {
       for (int i = 0; i < getLayerCount(); i++)
       {
          Line line = getLayer(i);
          if(line.lineType != 0)
             continue;
          if(inObject(x0,y0,line))
             return line;
       }
       return null;
 }
 //--------------------------------------------------------------------------
 //      point-in-polygon test by counting boundary crossings
 //--------------------------------------------------------------------------
 public  boolean inObject(float x,float y,Line line)
 {
       // Casts a ray from the point toward increasing x and counts boundary crossings in bs,
       // treating the view points as a closed ring in which the last point joins the first.
       int bs = 0;
       float zsiz = dz/1000F;
       int nPoint = line.getViewPointCount();
       for(int i=0;i<nPoint;i++)
       {
          int i2 = i - 1;
          if(i2<0) i2 = nPoint-1;
          Point p1 = line.getViewPoint(i2);
          Point p2 = line.getViewPoint(i);
          float x1 = p1.x;
          float y1 = p1.y;
          float x2 = p2.x;
          float y2 = p2.y;
          // A point exactly on a vertex counts as inside.
          if (x == x2 && y == y2)
             return true;

          // An edge whose ends differ in depth by less than dz/1000 is treated as horizontal. With
          // dz = 5 the tolerance is 0.005. A point on such an edge counts as inside. Its start
          // vertex, right of the point, is counted already; the edge adds one more only when its
          // neighbours lie on the same side (a touch), as a step crosses once.
          if(Math.abs(y1-y2) < zsiz)
          {
             if(Math.abs(y-y1)<zsiz || Math.abs(y-y2)<zsiz)
             {
                if ( (x1 <=x && x <=x2) || (x2 <=x && x <=x1))
                   return true;
                float ya = line.getViewPoint(i2==0 ? nPoint-1 : i2-1).y;
                float yb = line.getViewPoint(i+1==nPoint ? 0 : i+1).y;
                if(x<x1 && ((ya>y1 && yb>y2) || (ya<y1 && yb<y2)))
                   bs++;
             }
             continue;
          }

          else if(y==y2)
             {
                int i1 = i + 1;
                if(i1>=nPoint) i1 = 0;
                Point p3 = line.getViewPoint(i1);
                float x3 = p3.x;
                float y3 = p3.y;
                 if(y2<y1 && y2<y3)
                    continue;
                 if(y2>y1 && y2>y3)
                    continue;
                 if(x<x2)
                    bs++;
             }
                else if( (y>y1 && y<y2) || (y<y1 && y>y2) )
                   {
                      float xi = x1+(y-y1)*(x2-x1)/(y2-y1);
                      if(x<xi)
                      bs++;
                   }

       }
       // An odd count means inside. For the square (0,0),(10,0),(10,10),(0,10) and the point
       // (5,5), only the edge at x 10 crosses, so bs is 1.
       if(bs%2==1)
          return true;
       else
          return false;
 }
 //--------------------------------------------------------------------------
 //      extend master points to xMin / xMax
 //--------------------------------------------------------------------------
 public  Vector extendMasterLine(Vector vector,  boolean left, boolean right)
  {
          float x,y;
          Point p1,p2;
          // The clone is shallow: points are added to the copy, not to the caller's Vector, but
          // the Point objects are shared. At least two points are needed.
          Vector temp = (Vector)vector.clone();
          if(left)
          {
            p1 = (Point)temp.get(0);
            if(p1.x>xMin)
            {
                p2 = (Point)temp.get(1);
                x = xMin;
                y = p1.y;
                // The first segment is extrapolated only when it is wider than one grid cell, and
                // otherwise the end depth is copied. With (100,50), (300,70) and xMin 0 the slope
                // is 0.1, so the new point is (0,40).
                if (p2.x - p1.x > dx)
                   y = p2.y + (x - p2.x) * (p1.y - p2.y) / (p1.x - p2.x);
                temp.insertElementAt(new Point(x, y), 0);
             }
          }
          if(right){
             p1 = (Point) temp.get(temp.size() - 1);
             if (p1.x < xMax)
             {
                p2 = (Point) temp.get(temp.size() - 2);
                x = xMax;
                y = p1.y;
                if (p1.x - p2.x > dx)
                   y = p2.y + (x - p2.x) * (p1.y - p2.y) / (p1.x - p2.x);
                temp.add(new Point(x, y));
             }      
          }
          return temp;
      }

     /**
      * Centred moving average over the real points. The half-width is min(lineSmoothPoint,
      * distance to the nearer end), so the ends stay fixed and a point 3 from the start averages
      * points 0 to 6. Results go into y[] first so that every average uses unsmoothed values.
      */
     public void smoothLine(Line line)
     {
        Point p1;
        Point p2;
        int nPoint = line.getRealPointCount();
        float[] y = new float[nPoint];
        int step = lineSmoothPoint;
        int n0 = 0;
        int n1 = nPoint - 1;
        for (int i = n0; i <= n1; i++)
        {
           int n = 0;
           float yy = 0;
              int k = 0;
           if( (i-n0)< (n1-i))
                 k = i-n0;
           else
                 k = n1-i;
              k = Math.min(step, k);
           for (int j = i - k; j <= i + k; j++)
           {
              if (j < n0 || j > n1)
                 continue;
              p2 = line.getRealPoint(j);
              yy += p2.y;
              n++;
           }
           y[i] = yy / n;
        }

        for (int i = 0; i < nPoint; i++)
        {
              p1 = line.getRealPoint(i);
           p1.y = y[i];
        }


        //------ Fit MasterPoint
        fitMasterPointToLine(line);
     }

     /**
      * Each master point gets its y from the first real segment spanning its x. Master points
      * outside the real range keep their y.
      */
     private void fitMasterPointToLine(Line line)
     {
        int nMaster = line.getMasterPointCount();
        int nPoint = line.getRealPointCount();
        Point p1,p2,p;
        float y = 0.0F;
        for(int i=0;i<nMaster;i++)
        {
           p = line.getMasterPoint(i);
           float dh = Float.POSITIVE_INFINITY;
           for(int j=1;j<nPoint;j++)
           {
              p1 = line.getRealPoint(j-1);
              p2 = line.getRealPoint(j);
              if(!(p1.x<=p.x && p.x<=p2.x))
                 continue;
              p.y = p1.y+(p.x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
              break;
           }
        }
     }
     /**
      * Rebuilds only the real points, leaving view points to the caller. Layer lines are first
      * extended to xMin and xMax so that they cover every column, while objects keep their master
      * points and skip columns outside their first and last x.
      */
     public void gridLine(Line line)
     {
        Vector masterLine = null;
        int nMaster;
        Point p1;
        Point p2;
        if(line.lineType==1)
           masterLine = extendMasterLine(line.getMasterPoint(),true,true);
        else
           masterLine = line.masterPoint;

        nMaster = masterLine.size();

        line.clearRealPoint();
        Point pmin = (Point) masterLine.get(0);
        Point pmax = (Point) masterLine.get(nMaster - 1);
        for (int i = 0; i <= nx; i++)
        {
           float x = xMin + dx * i;
           if ( (x < pmin.x || x > pmax.x) && line.lineType != 1)
              continue;
           // Uses the first master segment spanning x. A column that no segment spans gets no real
           // point.
           for (int j = 1; j < nMaster; j++)
           {
              p1 = (Point) masterLine.get(j - 1);
              p2 = (Point) masterLine.get(j);
              if (!(p1.x <= x && x <= p2.x))
                 continue;
              float y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
              line.addRealPoint(x, y);
              break;
           }
        }
     }

     /**
      * Smooths the object as a ring: each window of 2*step+1 points wraps around the ends, because
      * the outline is closed.
      */
     public void smoothObject(Line line)
     {
        Vector tmpVector = new Vector(50);
        Point p;
        int nPoint = line.getRealPointCount();
        for (int i = 0; i < nPoint; i++)
        {
           p = line.getRealPoint(i);
           tmpVector.addElement(new Point(p.x, p.y));
        }
        line.clearRealPoint();

        int n = tmpVector.size();
        int step = lineSmoothPoint;
        for (int i = 0; i < n; i++)
        {
           float x = 0;
           float y = 0;
           for (int j = -step; j <= step; j++)
           {
              // The wrap adds or subtracts n only once, so the ring needs at least lineSmoothPoint
              // points (25 by default) for every index to stay in range.
              int i1 = i - j;
              if (i1 < 0)
                 i1 = n - Math.abs(i1);
              else
                 i1 = i1 >= n ? i1 - n : i1;
              p = (Point) tmpVector.elementAt(i1);
              x += p.x;
              y += p.y;
           }
           x = x / (2 * step + 1);
           y = y / (2 * step + 1);
           line.addRealPoint(x, y);
        }
     }

  public void gridObject(Line line)
  {
     gridObject(line, 0);
  }

  /**
   * Walks each edge, including the closing edge back to the first master point, and adds a point
   * every dd = (dx+dz)/2. With dx 10 and dz 20, dd is 15, so an edge 40 long gets points at 15 and
   * 30 plus its end. A fixed 11-point ring average follows.
   */
  public void gridObject(Line line, int smooth)
  {
        float dd = (dx + dz) / 2;
        Vector tmpVector = new Vector(50);
        int nPoint = line.getMasterPointCount();
        Point p = line.getMasterPoint(0);
        float x0 = p.x;
        float y0 = p.y;
        // When smooth is 0 the first master point is added at the start. The closing edge also
        // adds it at the end, so it appears twice in the ring before averaging.
        if (smooth == 0)
           tmpVector.addElement(new Point(x0, y0));
        line.clearRealPoint();
        for (int j = 1; j <= nPoint; j++)
        {
           if (j == nPoint)
              p = line.getMasterPoint(0);
           else
              p = line.getMasterPoint(j);
           float dd0 = (float) Math.sqrt( (p.x - x0) * (p.x - x0) +
                                         (p.y - y0) * (p.y - y0));
           int i = 0;
           float d = 0F;
           while ( (d = (++i) * dd) <= dd0)
           {
              float x = x0 + (p.x - x0) * d / dd0;
              float y = y0 + (p.y - y0) * d / dd0;
              tmpVector.addElement(new Point(x, y));
           }
           x0 = p.x;
           y0 = p.y;
           tmpVector.addElement(new Point(x0, y0));
        }

        int n = tmpVector.size();
        // The half-width is fixed at 5 here, regardless of lineSmoothPoint, so the resampled ring
        // needs at least 5 points.
        int step = 5;
        for (int i = 0; i < n; i++)
        {
           float x = 0;
           float y = 0;
           for (int j = -step; j <= step; j++)
           {
              int i1 = i - j;
              if (i1 < 0)
                 i1 = n - Math.abs(i1);
              else
                 i1 = i1 >= n ? i1 - n : i1;
              p = (Point) tmpVector.elementAt(i1);
              x += p.x;
              y += p.y;
           }
           x = x / (2 * step + 1);
           y = y / (2 * step + 1);
           line.addRealPoint(x, y);
        }
  }
  
  //--------------------------------------------------------------------------
  public double[] getLineX(int index)
  {
     // For an object (lineType 0) the array gets one extra entry that repeats the first, so a
     // drawn outline closes: 4 view points give 5 values.
     Line line = getLayer(index);
     int nPoint = line.getViewPointCount();
     int k = 0;
     if(line.lineType == 0) k=1;
     double[] g = new double[nPoint+k];
     for (int i = 0; i < nPoint; i++)
     {
        Point p3 = line.getViewPoint(i);
        g[i] = p3.x;
     }
     if(k==1)
        g[nPoint] = g[0];
     return g;
  }
  public double[] getLineY(int index)
  {
     Line line = getLayer(index);
     int nPoint = line.getViewPointCount();
     int k = 0;
     if(line.lineType == 0) k=1;
     double[] g = new double[nPoint+k];
     for (int i = 0; i < nPoint; i++)
     {
        Point p3 = line.getViewPoint(i);
        g[i] = p3.y;
     }
     if(k==1)
        g[nPoint] = g[0];
     return g;
  }
  /**
   * Real points are returned as stored, with no closing entry even for objects.
   */
  public double[] getRealLineX(int index)
  {
     Line line = getLayer(index);
     int nPoint = line.getRealPointCount();
     double[] g = new double[nPoint];
     for (int i = 0; i < nPoint; i++)
     {
        Point p3 = line.getRealPoint(i);
        g[i] = p3.x;
     }
     return g;
  }
  public double[] getRealLineY(int index)
  {
     Line line = getLayer(index);
     int nPoint = line.getRealPointCount();
     double[] g = new double[nPoint];
     for (int i = 0; i < nPoint; i++)
     {
        Point p3 = line.getRealPoint(i);
        g[i] = p3.y;
     }
     return g;
  }

        //--------------------For undo redo------------------------------------
        public synchronized void addUndoSet()
        {
        }
        public synchronized boolean getUndoSet()
        {
           return true;
        }
        public synchronized boolean getRedoSet()
        {
           return true;
        }

        private Vector copyLayerSet(Vector oldSet)
        {
           Vector newSet = new Vector();
           for (int i = 0; i < oldSet.size(); i++)
           {
              Line oldline = (Line) oldSet.get(i);
              Line newline = oldline.copy();
              newSet.add(newline);
           }
           return newSet;
        }

        /**
         * A missing, unreadable or directory path returns at once and keeps the current lines.
         * Otherwise the file is parsed in the layout described at the top of the file.
         */
        public void loadLines(String rstFile)
        {
           File file = new File(rstFile);
           if (!file.exists() || file.canRead() == false ||
               file.isDirectory() == true)
              return;

           if (listener != null)
              listener.statusUpdate(0F, "Wait, Loading Data ...");

           // Existing lines are cleared before parsing, and any exception, including an empty
           // file, where readLine gives null and StringTokenizer throws, discards everything read
           // so far. After a failed load the list is empty.
           clear();
           BufferedReader reader = null;
           try
           {
              reader = new BufferedReader(new FileReader(file));
              String line = null;
              String v = null;
              StringTokenizer tokenizer = null;

              line = reader.readLine();
              tokenizer = new StringTokenizer(line);
              int nLayer = Integer.parseInt( (tokenizer.nextToken()).trim());
              for (int i = 0; i < nLayer; i++)
              {
                 if (listener != null)
                    listener.statusUpdate( (1F + i) / nLayer);
                 Line layer = new Line();

                 line = reader.readLine();
                 tokenizer = new StringTokenizer(line);
                 layer.id = Integer.parseInt( (tokenizer.nextToken()).trim());
                 layer.lineType = Integer.parseInt( (tokenizer.nextToken()).
                                                   trim());
                 layer.velocity = Float.parseFloat( (tokenizer.nextToken()).
                                                   trim());
                 layer.cutTop = Integer.parseInt( (tokenizer.nextToken()).trim());
                 layer.cutBottom = Integer.parseInt( (tokenizer.nextToken()).trim());
                 // Fix zone columns are optional, and without them the Line defaults remain. If
                 // only one extra token is present, the second nextToken throws and the whole load
                 // fails.
                 if(tokenizer.hasMoreElements()){
                    layer.fixzoneTop = Integer.parseInt( (tokenizer.nextToken()).trim());
                    layer.fixzoneBottom = Integer.parseInt( (tokenizer.nextToken()).trim());
                 }
                 line = reader.readLine();
                 tokenizer = new StringTokenizer(line);
                 int np = Integer.parseInt( (tokenizer.nextToken()).trim());
                 for (int j = 0; j < np; j++)   //masterPoint
                 {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    float x = Float.parseFloat( (tokenizer.nextToken()).trim());
                    float y = Float.parseFloat( (tokenizer.nextToken()).
                                               trim());
                    layer.addMasterPoint(x, y);
                 }

                 line = reader.readLine();
                 tokenizer = new StringTokenizer(line);
                 np = Integer.parseInt( (tokenizer.nextToken()).trim());
                 for (int j = 0; j < np; j++)  //realPoint
                 {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    float x = Float.parseFloat( (tokenizer.nextToken()).trim());
                    float y = Float.parseFloat( (tokenizer.nextToken()).
                                               trim());
                    float z = Float.parseFloat( (tokenizer.nextToken()).
                                               trim());
                    layer.addRealPoint(x, y, z);
                 }

                 line = reader.readLine();
                 tokenizer = new StringTokenizer(line);
                 np = Integer.parseInt( (tokenizer.nextToken()).trim());
                 for (int j = 0; j < np; j++)  //veiwPoint
                 {
                    line = reader.readLine();
                    tokenizer = new StringTokenizer(line);
                    float x = Float.parseFloat( (tokenizer.nextToken()).trim());
                    float y = Float.parseFloat( (tokenizer.nextToken()).
                                               trim());
                    float z = Float.parseFloat( (tokenizer.nextToken()).
                                               trim());
                    layer.addViewPoint(x, y, z);
                 }

                 lineSet.add(layer);
              }
           }
           catch (Exception ex)
           {
              lineSet.clear();
              Debug.printStackTrace(ex);
           }
           finally
           {
              Debug.closeQuietly(reader);
           }
           // lineDirty is cleared even after a failed load, so an empty result is not saved until
           // it is edited.
           addUndoSet();

           lineDirty = false;
           if (listener != null)
              listener.statusUpdate(0F, " Finished");
        }

        public void saveLines(String path, Frame f1)
        {
           // Nothing is written, and no progress is reported, unless an edit has set lineDirty.
           if (lineDirty == false)
              return;

           int nLayer = getLayerCount();

           if (listener != null)
              listener.statusUpdate(0F, "Wait, Saving Data ...");

           try
           {
              FileOutputStream fileStream = new FileOutputStream(path);
              PrintWriter writer = new PrintWriter(fileStream);
              writer.println(nLayer);
              for (int i = 1; i <= nLayer; i++)
              {
                 if (listener != null)
                    listener.statusUpdate( (float) i / nLayer);
                 Line line = getLayer(i-1);

                 // All seven header fields are always written, so files saved here carry the
                 // optional fix zone columns that loadLines accepts.
                 writer.println(line.id + "  " +
                                line.lineType + "  " +
                                line.velocity + "  " +
                                line.cutTop + "  " +
                                line.cutBottom + "  " +
          		    line.fixzoneTop + "  " +
                                line.fixzoneBottom);

                 int np = line.getMasterPointCount();   // masterPoint
                 writer.println(np);
                 for (int j = 0; j < np; j++)
                 {
                    Point p = line.getMasterPoint(j);
                    writer.println(p.x + "  " + p.y);
                 }

                 np = line.getRealPointCount();      //realPoint
                 writer.println(np);
                 for (int j = 0; j < np; j++)
                 {
                    Point p = line.getRealPoint(j);
                    writer.println(p.x + "  " + p.y + "  " + p.z);
                 }

                 np = line.getViewPointCount();
                 writer.println(np);
                 for (int j = 0; j < np; j++)
                 {
                    Point p = line.getViewPoint(j);
                    writer.println(p.x + "  " + p.y + "  " + p.z);
                 }
              }
              writer.flush();
              writer.close();
              fileStream.close();
              // PrintWriter hides write errors, so checkError after close is the only sign of a
              // failed write. The exception reaches the error dialog, and lineDirty stays set.
              if (writer.checkError())
                 throw new IOException("Could not write " + path);

              lineDirty = false;
           }
           catch (Exception ex)
           {
              Debug.printStackTrace(ex);
              JOptionPane.showMessageDialog(f1,
                                            "Error: To save lines \n" + ex,
                                            "Error",
                                            JOptionPane.ERROR_MESSAGE);
           }
           if (listener != null)
              listener.statusUpdate(0F, " Finished");
        }

		/**
		 * Writes the first layer's view points as "x  y" lines, leaving out its first and last
		 * point. Any exception, such as an empty layer list, returns false. The layer is fetched
		 * before the file is opened, so then no file is created.
		 */
		public boolean saveSRD(String path) {

           try
           {
              Line line = getLayer(0);
              FileOutputStream fileStream = new FileOutputStream(path);
              PrintWriter writer = new PrintWriter(fileStream);

              int nvp = line.getViewPointCount();
              for (int j = 1; j < nvp-1; j++)
              {
                 Point p = line.getViewPoint(j);
                 writer.println(p.x + "  " + p.y);
               }
              writer.flush();
              writer.close();
              fileStream.close();
           }
           catch (Exception ee)
           {
		return false;
	   }
		return true;
        }

		/**
		 * A left click (rightMouse false) sets the fix flags to 1 and a right click sets them to
		 * 0. The document is marked dirty even if no layer spans x.
		 */
		public void setFixLine(float x, float y, boolean rightMouse)
        {
                lineDirty = true;
				Point p1,p2;
				float dy;
				int nLayer = getLayerCount();
				boolean done = false;
                // nearest layer above the point gets its bottom fix zone
                for (int i = nLayer-1; i >= 0 ; i--)
                {
                  Line line = getLayer(i);
				  int np = line.getViewPointCount();
				  for(int j=1;j<np;j++)
				  {
					p1 = line.getViewPoint(j-1);
					p2 = line.getViewPoint(j);
					// Only the first segment spanning x is used. If that layer is not above the
					// point, the search breaks out of the segments and moves on to the next layer.
					if(!(p1.x<=x && x<=p2.x))
					  continue;
				    dy = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                    if (dy < y)
				    {
                       if(rightMouse)
						  line.fixzoneBottom = 0;
					   else
						  line.fixzoneBottom = 1;
				  	   done=true;
				    }
				    break;
				  }
				  if(done)
				     break;
				}

                done = false;
                // nearest layer below the point gets its top fix zone
                for (int i = 0; i < nLayer ; i++)
                {
                  Line line = getLayer(i);
				  int np = line.getViewPointCount();
				  for(int j=1;j<np;j++)
				  {
					p1 = line.getViewPoint(j-1);
					p2 = line.getViewPoint(j);
					if(!(p1.x<=x && x<=p2.x))
					   continue;
				    dy = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
                    if (dy > y)
				    {
                       if (rightMouse)
						  line.fixzoneTop = 0;
					   else
						  line.fixzoneTop = 1;
				  	   done=true;
				    }
				    break;
				  }
				  if(done)
				   	return;
				}

        }
        /**
         * Swaps so that lineType 1 layers come before all others, and among them ascending y of
         * the first view point. For example, type-1 layers with first y 30 and 10 end up in the
         * order 10, 30. Other entries may change their relative order.
         */
        public void sortLayer()
        {
        Point p1,p2;
        Line line1, line2;
        int nLayer = lineSet.size();
        for(int i=0;i<nLayer;i++)
        {
           line1 = (Line)lineSet.get(i);
           p1 = line1.getViewPoint(0);
           for(int j=i+1;j<nLayer;j++)
           {
              line2 = (Line)lineSet.get(j);
              p2 = line2.getViewPoint(0);
              if(!((line1.lineType!=1 && line2.lineType==1)||(line1.lineType==1 && line2.lineType==1 && p1.y>p2.y))) continue;
              Line iLayer = (Line)lineSet.get(i);
              Line jLayer = (Line)lineSet.get(j);
              // j is always greater than i, so removing j first leaves index i valid. Reinserting
              // swaps the two entries.
              lineSet.removeElementAt(j);
              lineSet.removeElementAt(i);
              lineSet.insertElementAt(jLayer,i);
              lineSet.insertElementAt(iLayer,j);
              // Index i now holds the former line2, so later comparisons use it.
              line1 = line2;
              p1 = p2;
           }
        }

        }

        /**
         * Interpolates the view polyline at x and returns Float.MAX_VALUE when no segment spans x,
         * so callers must test for that value.
         */
        public float getLineY(Line line, float x) {
           int nPoint = line.getViewPointCount();
           for (int j = 1; j < nPoint; j++)
           {
              Point p1 = line.getViewPoint(j-1);
              Point p2 = line.getViewPoint(j);
              if(!(p1.x<=x && x<=p2.x))
                   continue;
              return p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
           }
           return Float.MAX_VALUE;
        }
        /**
         * Resamples the real and view points of lineType 1 layers onto columns x = xMin + dx*i for
         * i = 0..nx. The arguments shadow the fields, which are not changed. Master points and
         * objects are left as they are.
         */
        public void reGridLayers(float xMin,float dx, float nx)
        {
           int nLayer = getLayerCount();
           for (int i1 = 0; i1 < nLayer; i1++)
           {
              Line line = this.getLayer(i1);
              if(line.lineType != 1) continue;
              Vector realPoint = new Vector();
              Vector viewPoin = new Vector();

              // Segment cursors: the columns increase, so the search for each new x resumes at the
              // last matching segment instead of at the start.
              int jr = 1;
              int jv = 1;

              int nrp = line.getRealPointCount();
              int nvp = line.getViewPointCount();
              Point p1,p2,pr1,pr2,pv1,pv2;
              pr1 = line.getRealPoint(0);
              pr2 = line.getRealPoint(nrp - 1);
              pv1 = line.getViewPoint(0);
              pv2 = line.getViewPoint(nvp - 1);

              for (int i = 0; i <= nx; i++)
              {
                 float x = xMin + dx * i;

                 // Columns beyond either end of the old points copy the nearest end depth, so
                 // every column gets a point.
                 if(x<pr1.x) {
                    p1 = line.getRealPoint(0);
                    realPoint.add(new Point(x,p1.y));
                 }
                 else if(x>pr2.x)
                 {
                    p2 = line.getRealPoint(nrp - 1);
                    realPoint.add(new Point(x,p2.y));
                 }
                 else {
                    for (int j = jr; j < nrp; j++)
                    {
                       p1 = line.getRealPoint(j - 1);
                       p2 = line.getRealPoint(j);
                       if (!(p1.x <= x && x <= p2.x))
                          continue;
                       jr = j;
                       float y = p1.y + (x - p1.x) * (p2.y - p1.y) /
                           (p2.x - p1.x);
                       realPoint.add(new Point(x,y));
                       break;
                    }
                 }

                 if(x<pv1.x) {
                    p1 = line.getViewPoint(0);
                    viewPoin.add(new Point(x,p1.y));
                 }
                 else if(x>pv2.x)
                 {
                    p2 = line.getViewPoint(nvp - 1);
                    viewPoin.add(new Point(x,p2.y));
                 }
                 else {
                    for (int j = jv; j < nvp; j++)
                    {
                       p1 = line.getViewPoint(j - 1);
                       p2 = line.getViewPoint(j);
                       if (!(p1.x <= x && x <= p2.x))
                          continue;
                       jv = j;
                       float y = p1.y + (x - p1.x) * (p2.y - p1.y) /
                           (p2.x - p1.x);
                       viewPoin.add(new Point(x,y));
                       break;
                    }
                 }
              }
              // The point lists are replaced by new Vectors rather than edited in place.
              line.realPoint = realPoint;
              line.viewPoint = viewPoin;
           }
        }

        //-----------------------Inner Interface-------------------------------
        public static interface Listener
        {
           /**
            * Load and save report a fraction of layers done, i/nLayer, reaching 1 at the end. The
            * labelled form is sent with 0 at the start and end.
            */
           public void statusUpdate(float percent) ;
           public void statusUpdate(float percent, String label) ;
        }
}
