/*
 * Keeps an editable set of picked lines (strands) over a trace-by-time section, plus a list of
 * picked points and file I/O for an RMS velocity grid held in model. Each Line has sparse master
 * points that the user edits and dense view points rebuilt from them: edits go through gridLine,
 * then smoothLine, which fits the masters back onto the smoothed view points. New lines enter
 * through addNewLayer, which orders and extends the points, grids them and places the line by
 * velocity, by id or by vertical stacking. curveIndex marks the current line and is updated by
 * every insertion and deletion. Undo keeps copies of lineSet only when addUndoSet is called, and a
 * set Listener receives progress.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.Debug;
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

public class LayerModelDoc
{
	/**
	 * Supplies parms.lineSmoothPoints, the rmsVelocity grid with nx, nz, dz and zMin, and
	 * hLayerDoc, tracedoc and layerdoc. The constructors leave it null, so smoothing and the RMS
	 * file methods need it assigned first.
	 */
	public LayerFieldModel   model;
    public String            modelFileName;

    /**
     * Holds Line objects whose order depends on how they were added. Undo and redo replace this
     * Vector with a new one, so callers should not keep a reference to it across those calls.
     */
    public Vector            lineSet;         //Vector to store view strands
    public Vector            pointSet;        //Vector to store picked points

    /**
     * Each element is a Vector of Line copies taken from lineSet by addUndoSet; the oldest sits at
     * index 0.
     */
    private Vector           undoLayerSet;
    /**
     * undoIndex 0 means no undo is in progress. Otherwise it is the 1-based position in
     * undoLayerSet of the snapshot now restored into lineSet.
     */
    private int              undoSize,undoIndex;

    public float             dxSize,dtSize;   //grid size of  x and t (z)
    public int               iunit;           //=0, feet , =1 meter
    /**
     * nTrace sets the right edge for line extension and the horizontal pick tolerance; ngather
     * replaces it in that tolerance when lineType is 3.
     */
    public int               ngather,nTrace;
    /**
     * xMin and dxSize are written to the strands header and compared on load to remap saved trace
     * positions.
     */
    public float             xMin,xMax;          //xmin,xmax value Horizon data



    public float             zMin,zMax;
    /**
     * Vertical lines are extended to tMin and tMax, and 1% of this range is the vertical pick
     * tolerance.
     */
    public float             tMin,tMax;          //vertical range
    /**
     * Set by the constructor and overwritten by loadRMSVelocity with the range of the loaded grid.
     */
    public float             minVelocity,maxVelocity;
    /**
     * Copied from minVelocity/maxVelocity only when a listener of type -1 is attached.
     */
    public float             minV=0;
    //used velocity limit of Horizon data
    public float             maxV=0;


    /**
     * Colour scale range; reset to the velocity range by the constructor and by loadRMSVelocity.
     */
    public float             minColorVelocity_rms,maxColorVelocity_rms;


    public boolean           isLineActive;    //Is line under creating?
    /**
     * Set by clear, clear(m) and loadStrands2; cleared only after a full loadStrands or a
     * successful saveStrands.
     */
    public boolean           dirty_strand=false;                        //weather or not need save strands
	/**
	 * Cleared when the RMS grid is saved or loaded.
	 */
	public boolean           dirty_buildRMS=false;
	

    /**
     * pointIndex is an output: addNewPoint leaves the insertion position in it and
     * deleteExistPoint the removed position, or -1.
     */
    public int               layerIndex,pointIndex;
    public int               nClick;           //count the number of left click to make a new line

    /**
     * Index of the current line in lineSet, -1 when none; the add and delete methods keep it
     * pointing at the line they just changed.
     */
    public int               curveIndex=-1;

    /**
     * The code branches on 1, 2, 3 and 4: type 3 lines give x as a function of y and are extended,
     * gridded and smoothed along y, while all other types give y as a function of x.
     */
    public int               lineType=0;      //=0, general case: defined in vertical x-z planar
                                              // =1, Twt horizons =3, vertical function
											  //=2 Depth Horizons =3, vertical function
											  //=4 DatAlinkROI
			//for pick gridded stacking fast layer
            private Line topLine;


 /////////////////////////////////////////////////////////////////////////////////
    private Listener         listener;
    /**
     * Only one listener is kept; a new call replaces the old one. A listener reporting type -1
     * also gets the current velocity range copied into minV/maxV.
     */
    public void AddDocListener(Listener listener)
    {
        this.listener=listener;
		
		if(listener!=null && listener.getType()==-1)
		{
			minV=minVelocity;
            maxV=maxVelocity;
		}
    }
	

///////////////////////////////////////////////////////////////////////////////////
    public LayerModelDoc()
    {
        // Only lineSet is created, so pointSet and undoLayerSet stay null and the point and undo
        // methods cannot be used on an instance built this way.
        lineSet=new Vector();
    }

    /**
     * nShot is stored in ngather. Undo depth starts at 5, and the colour range starts equal to the
     * velocity bounds.
     */
    public LayerModelDoc (float xMin,float tMin,
                          float xMax,float tMax,
                          float dx,float dt,int iunit,
                         float minVelocity,float maxVelocity,
                         int nShot, int nTrace, int lineType)
    {
        if(model!=null) model.dispose();
        model=null;

	    lineSet=new Vector();
		pointSet=new Vector();

        this.xMin=xMin;
        this.tMin=tMin;
        this.xMax=xMax;
        this.tMax=tMax;

        dxSize=dx;dtSize=dt;
        this.iunit=iunit;

		this.minVelocity=minVelocity;
		this.maxVelocity=maxVelocity;
        minColorVelocity_rms=minVelocity;
        maxColorVelocity_rms=maxVelocity;
		
        this.ngather=nShot;
		this.nTrace=nTrace;
        this.lineType=lineType;
        undoSize=5;
        undoIndex=0;
        undoLayerSet=new Vector();
    }

    public void clear()
    {
        // curveIndex is left as is; getLayer() still returns null afterwards because it also
        // checks that the set is non-empty.
        if(lineSet!=null)
        { lineSet.removeAllElements();
          dirty_strand=true;
        }
    }


//from MaxLineIndex to end
    public void clear(int m)
    {
        // Removes indices m to the end, working from the top down so that lower indices do not
        // shift while removing. m <= 0 empties the set; m >= size removes nothing but still marks
        // the strands dirty.
        if(lineSet!=null)
        {
           int size=lineSet.size();
           for(int i=size-1;i>=m;i--)
           lineSet.removeElementAt(i);
		   dirty_strand=true;
        }
    }




    public void dispose()
    {
		// Drops the model, listener, lines and undo history; most methods throw on the null
		// lineSet afterwards. pointSet is kept.
		if(model!=null) model.dispose();
        model=null;


        listener=null;


        lineSet=null;

        undoLayerSet=null;
     }

    public boolean addNewLayer(Vector points,float velocity, boolean isCurve, int id,boolean hasSmooth)
    {
        // Builds a Line from at least two picked points (returns false otherwise). The masters are
        // added so the first has the smaller x (y for type 3). The line is then extended to the
        // section edges by type, gridded into view points and smoothed unless vertical. Finally it
        // is placed by stacking (type 4), by id (isCurve) or by velocity.
        int np=points.size();
        if(np<2) return false;

        Line line=new Line(id);

        line.velocity=velocity;

        Point p1=(Point)points.get(0);
        Point p2=(Point)points.get(np-1);
        // Reversing here means the first master point is the top one for vertical lines and the
        // leftmost one for all other types.
        if(lineType==3)//reverse ?
        {
            if(p1.y>p2.y)
                for(int i=np-1;i>=0;i--)
                {
                    Point p=(Point)points.get(i);
                    line.addMasterPoint(p.x,p.y);
                }
            else
                for(int i=0;i<np;i++)
                {
                    Point p=(Point)points.get(i);
                    line.addMasterPoint(p.x,p.y);
                }
        }
        else //reverse ?
        {
            if(p1.x>p2.x)
                for(int i=np-1;i>=0;i--)
                {
                    Point p=(Point)points.get(i);
                    line.addMasterPoint(p);
                }
             else
                  for(int i=0;i<np;i++)
                  {
                      Point p=(Point)points.get(i);
                      line.addMasterPoint(p);
                  }
        }


        // Types 1, 2 and 4 are stretched to trace 1 or nTrace only when an end point lies near
        // that edge; other non-vertical types keep their picked extent.
        if(lineType==1||lineType==2||lineType==4)
            extendMasterLine(line);  //Defined for Twt and depth or ROI
        else if(lineType==3) //Vertical
        {
            // A vertical line gets a point at y=0 under its first x and a point at y=tMax under
            // its last x, so it spans the whole time range before gridLine_V reshapes its ends.
            Point p0=line.masterPoint.get(0);
            line.addMasterPoint(new Point(p0.x,0),0);
             p0=line.masterPoint.get(line.masterPoint.size()-1);
             line.addMasterPoint(new Point(p0.x,tMax));
             Debug.printMessage("LayerModelDoc.Line Extend To="+tMax);
			
        }

        // For ROI lines the id argument is replaced by the smallest free id, so insertLine can
        // find this line by id.
        if(lineType==4) line.id=getUniqueID(); //for ROI we need unique
        gridLine(line);

		if(hasSmooth&&lineType!=3) smoothLine(line);

		// ROI lines are placed by vertical stacking, curve lines replace the line with the same
		// id, and all others are inserted in velocity order.
		if(lineType==4)
		{
            insertLine(line);
		}
        else if(isCurve)//for Horizon data do not use sort
          addLayer(line,id);
        else
		  addLayer(line);
	    return true;
    }


    public void addNewLayer2(Line line,float velocity, boolean isCurve,int id)
    {
        // The line is placed as given, with no gridding or smoothing, so its view points must
        // already be built.
        line.velocity=velocity;
        if(isCurve)
          addLayer(line,id);
        else
          addLayer(line);
    }
///////////////////////////////////////////////////////////////////
////   ROI insert line by visual set
    private void insertLine(Line line0)
    {
        // Orders all lines plus line0 from top to bottom, then inserts line0 into lineSet just
        // before the line that follows it in that order. Each pass takes, among lines with no
        // other line above them, the one whose first view point has the smallest x. Example: A at
        // y=10, B at y=50 and new C at y=30, all overlapping: the order is A, C, B, so C goes in
        // at B's index. If line0 comes last, or its successor is not found by id, it is appended.
        Vector baseLines=new Vector();
        for(int i=0;i<getLayerCount();i++)
        {
          Line line=getLayer(i);
          baseLines.add(line);
        }
        baseLines.add(line0);

        Vector sortLines=new Vector();
        while(true)
        {
		  int n=baseLines.size();
		  if(n==0) break;
          Vector topLines=new Vector();


          for(int i=0;i<n;i++)
          {
            Line line1=(Line)baseLines.get(i);
            boolean hasTop=false;
            for(int j=0;j<n;j++)
            {
              if(i==j) continue;
              Line line2=(Line)baseLines.get(j);
              float h=getMinDistance(line1,line2); 
              // A positive signed gap means line2 has the smaller y where the two lines come
              // closest, so line1 has a line above it. Lines with no x overlap (MAX_VALUE) or that
              // touch (0) do not count.
              if(h!=Float.MAX_VALUE&&h>0)      //has top line
              {
                hasTop=true;
                break;
              }
            }
            if(!hasTop) topLines.add(line1);
          }

          if(topLines.size()>0)//sort same level from left to right
          {
            Line line1=(Line)topLines.get(0);
            Point p1=line1.getViewPoint(0);
            for(int i=1;i<topLines.size();i++)
            {
                Line line2=(Line)topLines.get(i);
                Point p2=line2.getViewPoint(0);
                if(p1.x>p2.x)
                {
                    line1=line2;
                    p1=p2;
                 }
             }
             sortLines.add(line1);
             baseLines.remove(line1);
          }
          else //could not finded top, just add
          {
              Line line1=(Line)baseLines.get(0);
              sortLines.add(line1);
              baseLines.remove(line1);
          }
        }
 //just insert line before than its parents :insert line before free space line
            for(int i=0;i<sortLines.size();i++)
            {
               Line line=(Line)sortLines.get(i);
               if(line.id==line0.id)
               {
                   int j=i+1;
                    if(j<sortLines.size())//next line
                        line=(Line)sortLines.get(j);
                    else break;
                  for(int k=0;k<getLayerCount();k++)
                   {
                       Line line1=getLayer(k);
                       if(line1.id==line.id)
                       {
                           lineSet.insertElementAt(line0,k);
                           curveIndex=k;
                           return;
                       }
                   }
                  break;
               }

             }
           lineSet.add(line0);
           curveIndex=lineSet.size()-1;
    }
///////////////////////////////////////////////////////////
    private float getMinDistance(Line line1,Line line2)
    {
        // Returns the signed y gap (line1 minus line2) at the overlapping x where the lines are
        // closest, or Float.MAX_VALUE when their x ranges do not overlap. It assumes view points
        // lie one per integer x from the first view point, so the index is x minus the first x.
        // Example: line1 starts at x=3 and line2 at x=5; at x=7 it compares view points 4 and 2.
        Point p11=line1.getViewPoint(0);
        Point p12=line1.getViewPoint(line1.getViewPointCount()-1);

        Point p21=line2.getViewPoint(0);
        Point p22=line2.getViewPoint(line2.getViewPointCount()-1);

        int i01=(int)p11.x;
        int i02=(int)p21.x;
        int i1=(int)Math.max(p11.x,p21.x);
        int i2=(int)Math.min(p12.x,p22.x);
        float dd=Float.MAX_VALUE;
        float dmin=Float.MAX_VALUE;
        for(int ix=i1;ix<=i2;ix++)
        {
            int i11=ix-i01;
            int i22=ix-i02;
            Point p1=line1.getViewPoint(i11);
            Point p2=line2.getViewPoint(i22);
            float d=Math.abs(p1.y-p2.y);
            if(dd>d)
            {
                dd=d;
                dmin=p1.y-p2.y;  // distance of line1 to line2
            }
         }
        return dmin; //<0 //line1 lower line2
    }
//////////////////////////////////////////////////////////////////////////
    public void addLayer(Line line)//general order add to horizon layer: velocity from low to high
    {
       // A line whose velocity is within 0.0001 of an existing one replaces it. Otherwise the line
       // goes before the first line with a larger velocity, which keeps an ascending set
       // ascending. curveIndex follows the placed line.
       int n=getLayerCount();

        for(int i=0;i<n;i++)   //velocuty unique,we only just replace it
        {
            Line line0=(Line)lineSet.elementAt(i);
            if(Math.abs(line.velocity-line0.velocity)<0.0001f) //Magic number
            {
                lineSet.setElementAt(line,i);
                curveIndex=i;
                return;
            }
         }

         for(int i=0;i<n;i++)
         {
             Line line0=(Line)lineSet.elementAt(i);
             if(line.velocity<line0.velocity)
             {
                lineSet.insertElementAt(line,i);
                curveIndex=i;
                return;
             }
           }
           lineSet.add(line);
           curveIndex=lineSet.size()-1;
    }


//////////////////////////////////////////////////////////
    private void addLayer(Line line,int id)//add layers state Horizon state whitout insert
    {
        // Matches on the id argument, not on line.id; the matching line is replaced in place,
        // otherwise the new line is appended. curveIndex follows it.
        for(int i=0;i<getLayerCount();i++)
        {
            Line line0=(Line)lineSet.elementAt(i);
            if(line0.id==id)
            {
                lineSet.setElementAt(line,i);
                curveIndex=i;
                return;
            }
        }
         lineSet.add(line);
         curveIndex=lineSet.size()-1;
    }

//////////////////////////////////////////////////////////////////////////////
/////using for datum shift
    public float getFirstTop(float x)
    {
      // Returns the smallest y among topLine view points whose x is within 0.001 of x. Example:
      // view points (12,40) and (12,35) give 35 for x=12. It returns 0 when no top line is set or
      // no point matches.
      float z=Float.MAX_VALUE;
      if(topLine==null) return 0.0f;
      int np=topLine.getViewPointCount();
      for(int j=0;j<np;j++)
      {
        Point p=topLine.getViewPoint(j);
        if(Math.abs(x-p.x)<0.001f&&z>p.y)
            z=p.y;
      }
      if(z==Float.MAX_VALUE) z=0.0f;
      return z;
    }

///////////////////////////////////////////////////////////////////////////
//            Primary member functions Of Layers Manage

    public Line getLayer()
    {
      if(curveIndex!=-1&&lineSet.size()!=0)
      {
        Line line=(Line)lineSet.elementAt(curveIndex);
        return line;
       }
    else return null;
  }

  public Line getLayer(int i)
  {
   // Clamps the index into range rather than failing: -3 gives 0, and 10 with four lines gives 3.
   // An empty set gives null.
   if(i<0) i=0;
   else if(i>=getLayerCount())
       i=getLayerCount()-1;
       if(i<0) return null;

   Line line= (Line) lineSet.elementAt(i);
   return line;
  }

  public Line getLayer(int ix,int iy)
  {
      // Returns the first line whose velocity, truncated to int, equals ix; for example velocity
      // 12.7 matches ix 12. iy takes no part.
      int nLayer=getLayerCount();
      for(int i=0;i<nLayer;i++)
      {
          Line line=(Line)lineSet.get(i);
          if((int)line.velocity==ix)
          {
              return line;
          }
      }
      return null;
  }

  public float getVelocity(int i)//real layer index, probe continue
{
    // Uses the clamping getLayer, so any index gives some line when the set is not empty; an empty
    // set leaves nothing to read.
    Line line=getLayer(i);
    return line.velocity;
}

  public void deleteLayer(int i)
  {
      // Out-of-range indices are ignored. Afterwards curveIndex is clamped to the last line (-1
      // when empty), or decremented when the removed line sat before it. Example: current 3,
      // delete 1, and current becomes 2, the same line.
      if(getLayerCount()==0||i<0||i>=getLayerCount()) return;
      lineSet.removeElementAt(i);
      if(curveIndex>=lineSet.size())
            curveIndex=lineSet.size()-1;
      else if(i<curveIndex)
           curveIndex--;

  }


  public void setMoviedLayer(int il,float x,float y)
  {
        // Shifts every master and view point of the line by (x, y) without regridding, so the two
        // point sets stay matched.
        Line line=getLayer(il);               
        int np=line.getMasterPointCount();
        for(int i=0;i<np;i++)
        {
            Point point=line.getMasterPoint(i);
            point.x+=x;point.y+=y;
		}
		
        np=line.getViewPointCount();
        for(int i=0;i<np;i++)
        {
            Point point=line.getViewPoint(i);
            point.x+=x;point.y+=y;
        }
	}

//////////////////////////////////////////////////
  public int findLayer(float x0,float y0,float data)
  {
    // Types 2 and 3 delegate to searches filtered by data. For all other types the y at x0 is
    // interpolated on every view segment spanning x0, and the line with the smallest gap below the
    // tolerance wins. Example: range 0 to 4000 gives a tolerance of 40. A vertical segment at x0
    // yields NaN here, so it never matches.
    if(lineType==2) return  findLayerH(x0,y0,data);
    else if(lineType==3)   return findLayerV(x0,y0,data);


    float dyMin=Float.POSITIVE_INFINITY;
    float ddy=getScreenGridSizeZ();
	int index=-1;
    for(int i=0;i<getLayerCount();i++)
    {
        Line line=getLayer(i);
        for(int j=0;j<line.getViewPointCount()-1;j++)
        {
            Point p1=line.getViewPoint(j);
            Point p2=line.getViewPoint(j+1);
            if((p1.x<=x0&&x0<=p2.x)||(p2.x<=x0&&x0<=p1.x))
            {
               float y=p1.y+(x0-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
               float dy=Math.abs(y-y0);
               if(dy<ddy && dyMin>dy)
               {
					dyMin=dy;
                   index=i;
			   }
			}
		}
	}

    return index;
	}
///////////////////////////////////////////////////////////////////////////  
 private int findLayerH(float x0,float y0,float data)
  {
    // Only lines whose velocity is within dtSize/100 of data are tested. The first line within the
    // vertical tolerance is returned, not the closest one.
    float ddt=dtSize/100.0f;
    float ddy=getScreenGridSizeZ();
    for(int i=0;i<getLayerCount();i++)
    {
        Line line=getLayer(i);
          if(Math.abs(line.velocity-data)>ddt) continue;
          for(int j=0;j<line.getViewPointCount()-1;j++)
          {
            Point p1=line.getViewPoint(j);
            Point p2=line.getViewPoint(j+1);
            if((p1.x<=x0&&x0<=p2.x)||(p2.x<=x0&&x0<=p1.x))
            {
               float y=p1.y+(x0-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
               float dy=Math.abs(y-y0);
               if(dy<ddy )
                   return i;
			   }
         }
     }

        return -1;
    }


//////////////////////////////////////////////////////////////////////////
    public int findLayerH(float x0,float y0, int id)
    {
       // Tests only lines with the given id and returns the index of the first one whose
       // interpolated y at x0 is within the vertical tolerance, or -1.
       float ddy=getScreenGridSizeZ();
	   for(int i=0;i<getLayerCount();i++)
       {
           Line line=getLayer(i);
           if(line.id==id)
           {
           for(int j=0;j<line.getViewPointCount()-1;j++)
           {
            Point p1=line.getViewPoint(j);
            Point p2=line.getViewPoint(j+1);
            if((p1.x<=x0&&x0<=p2.x)||(p2.x<=x0&&x0<=p1.x))
            {
               float y=p1.y+(x0-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
               float dy=Math.abs(y-y0);
               if(dy<ddy )
                   return i;
			   }
          }
          }

     }

        return -1;
    }

///////////////////////////////////////////////////////////////////
    private int findLayerV(float x0,float y0,float data)
   {
    // For vertical lines: keeps lines whose velocity is within 0.1 of data, interpolates x at y0
    // on segments spanning y0, and returns the first one within the horizontal screen tolerance.
    float ddx=getScreenGridSizeX();
    for(int i=0;i<getLayerCount();i++)
    {
        Line line=getLayer(i);
        if(Math.abs(line.velocity-data)>0.1f) continue;
        for(int j=0;j<line.getViewPointCount()-1;j++)
        {
          Point p1=line.getViewPoint(j);
          Point p2=line.getViewPoint(j+1);
          if((p1.y<=y0&&y0<=p2.y)||(p2.y<=y0&&y0<=p1.y))
          {
             float x=p1.x+(y0-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
             float dx=Math.abs(x-x0);
             if(dx<ddx )
                   return i;
	    }
      }
     }

     return -1;
    }

///////////////////////////////////////////////////////////////////////////
////extend master line to range
    private void extendMasterLine(Line line)
    {
        boolean left=false;
        boolean right=false;
        Point p1=line.getMasterPoint(0);
		Point p2=line.getMasterPoint(line.getMasterPointCount()-1);
		// nTrace/40 is integer division: nTrace=400 gives 10, so a line starting at x=6 is
		// extended left. Below 40 traces it gives 0, and only ends at x<0 or beyond nTrace
		// qualify.
		float dx=nTrace/40;
        if(p1.x<dx)  left=true;  //could be extened left
        if(nTrace-p2.x<dx)  right=true; //could be extened right

        extendMasterLine(line,left,right);
	}

///////////////////////////////////////////////////////////////////////////
    private void extendMasterLine(Line line,boolean left,boolean right)
{
	// Extrapolates the end segment linearly to x=1 or x=nTrace and adds that point, so at least
	// two master points are needed. Example: first points (5,100) and (10,110) give slope 2, so
	// the new first point is (1,92).
	float xmin=1,xmax=nTrace;
    Point p1=null,p2=null;
	float x=0,y=0;

     if(left)
      {
          p1=line.getMasterPoint(0);
          if(p1.x>xmin)
          {
            p2=line.getMasterPoint(1);
            x=xmin;
            y=p2.y+(x-p2.x)*(p1.y-p2.y)/(p1.x-p2.x);
            line.addMasterPoint(new Point(x,y),0);
           }
      }

     if(right)
     {
         p1=line.getMasterPoint(line.getMasterPointCount()-1);
         if(p1.x<xmax)
         {
             p2=line.getMasterPoint(line.getMasterPointCount()-2);
             x=xmax;
             y=p2.y+(x-p2.x)*(p1.y-p2.y)/(p1.x-p2.x);
             line.addMasterPoint(new Point(x,y));
         }
    }
  }

  public int getLayerCount()
  {
     return lineSet.size();
  }
////////////////////////////////////////////////////////////////////////
//   Get sampled view point(rms velivity) data when you move mouse
    public void gridLine(Line line)
      {
      // With fewer than two master points the view points are left untouched.
      int mp=line.getMasterPointCount();
      if(mp<2) return;

      if(lineType==3)
      {
          gridLine_V(line);
          return;
      }
      Point p1=line.getMasterPoint(0);
      Point p2=line.getMasterPoint(mp-1);
      // Reverses the master list in place by swapping the fields of mirrored Point objects; an odd
      // middle point stays where it is.
      if(p1.x>p2.x)//reverse
      {
          int n=mp/2;
          for(int i=0;i<n;i++)
          {
              p1=line.getMasterPoint(i);
              p2=line.getMasterPoint(mp-1-i);
              float x=p1.x;
              float y=p1.y;
              int viewID=p1.viewID;
              p1.x=p2.x;p1.y=p2.y;p1.viewID=p2.viewID;
              p2.x=x;p2.y=y;p2.viewID=viewID;
          }
      }



   // For depth horizons and ROI lines, only masters strictly right of the last kept one are kept,
   // so the line is single-valued in x. Other types keep folds, which the loop below samples
   // backwards.
   if(lineType==2||lineType==4) //Depth Horizons and ROI splices
   {

     mp=line.getMasterPointCount();
     Vector masterPoint=line.masterPoint;

     Point p0=(Point)masterPoint.get(0);
     line.masterPoint= new Vector();
     (line.masterPoint).add(p0);

     for(int i=1;i<mp;i++)
     {
        p1=(Point)masterPoint.get(i);
        if(p0.x<p1.x)
        {
            (line.masterPoint).add(p1);
            p0=p1;
        }
      }
      masterPoint=null;
  }
//grid master Vector
      line.clearViewPoint();
      mp=line.getMasterPointCount();
      p1=line.getMasterPoint(0);
      line.addViewPoint(new Point(p1.x,p1.y));
      for(int i=0;i<mp-1;i++)
      {
          p1=line.getMasterPoint(i);
          p2=line.getMasterPoint(i+1);

          int k1=(int)p1.x;
          int k2=(int)p2.x;
          float k0=(p2.y-p1.y)/(p2.x-p1.x);
          if(k1!=k2)
          {
              if(k1<k2)
                  for(int j=k1+1;j<k2;j++)
                  {
                      float y=p1.y+(j-p1.x)*k0;
                      line.addViewPoint(j,y);
                  }
              else
                  for(int j=k1-1;j>k2;j--)
                  {
                      float y=p1.y+(j-p1.x)*k0;
                      line.addViewPoint(j,y);
                  }
          }
        line.addViewPoint(p2.x,p2.y);
    }
}

    
 

   private void gridLine_V(Line line)
    {
   //1 reverse
      int mp=line.getMasterPointCount();
      Point p1=line.getMasterPoint(0);
      Point p2=line.getMasterPoint(mp-1);

      // Orders masters top to bottom, swapping fields of mirrored points as in gridLine.
      if(p1.y>p2.y)//reverse
      {
          int n=mp/2;
          for(int i=0;i<n;i++)
          {
              p1=line.getMasterPoint(i);
              p2=line.getMasterPoint(mp-1-i);
              float x=p1.x;
              float y=p1.y;
              int viewID=p1.viewID;
              p1.x=p2.x;p1.y=p2.y;p1.viewID=p2.viewID;
              p2.x=x;p2.y=y;p2.viewID=viewID;
          }
      }

//      extend by two points
        p1=line.getMasterPoint(mp-1);
        p2=line.getMasterPoint(mp-2);
        if(p1.y<tMax)
        {
            float x=p1.x+(tMax-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
            if(Math.abs(p1.y-tMax)>(tMax-tMin)/20.0f)
                line.addMasterPoint(new Point(x,tMax));
            else
            {   p1.x=x;p1.y=tMax;  }
        }

        p1=line.getMasterPoint(0);
        p2=line.getMasterPoint(1);
        if(p1.y>tMin)
        {
            float x=p1.x+(tMin-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
            if(Math.abs(p1.y-tMin)>(tMax-tMin)/20.0f)
                line.addMasterPoint(new Point(x,tMin),0);
            else
            {   p1.x=x;p1.y=tMin;  }

        }
       //check
       mp=line.getMasterPointCount();
       // Keeps only masters with strictly increasing y, so every later step can treat x as a
       // function of y.
       Vector masterPoint=line.masterPoint;

       Point p0=(Point)masterPoint.get(0);
       line.masterPoint= new Vector();
       (line.masterPoint).add(p0);

       for(int i=1;i<mp;i++)
       {
           p1=(Point)masterPoint.get(i);
           if(p0.y<p1.y)
           {
            (line.masterPoint).add(p1);
            p0=p1;
           }
        }
     masterPoint=null;

    //grid
     float dy=(tMax-tMin)/200.0f;
      line.clearViewPoint();
	  p1=line.getMasterPoint(0);
      line.addViewPoint(new Point(p1.x,p1.y)); 
      mp=line.getMasterPointCount();
      for(int i=0;i<mp-1;i++)
      {
          p1=line.getMasterPoint(i);
          p2=line.getMasterPoint(i+1);
          for(int iy=1;;iy++)
          {
              float y=p1.y+dy*iy;
              if(y>p2.y) break;
              float x=p1.x+(y-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
              line.addViewPoint(x,y);
          }
      }
	}


/////////////////////////////////////////////////////////////////////
// Polish the view points for master points
	public void smoothLine(Line line)
    {
       // Requires model. A setting of 0 or 1 leaves the line unchanged, and vertical lines use the
       // x-averaging variant.
       int nSmooth=model.parms.lineSmoothPoints;
       if(nSmooth==0||nSmooth==1) return;

      if(lineType==3) //velocity
       {
           smoothLine_V(line,nSmooth);
           return;
       }

       int size=line.getViewPointCount();
       float[]newY=new float[size];

       // Splits the view points into runs that start at index 0, at each fold where the x step
       // changes sign or is zero, and at each point whose viewID is 1. Each run is then smoothed
       // on its own, so folds are not averaged across. At least two view points are needed.
       Vector overlapPoint=new Vector();
       Point p1=line.getViewPoint(0);
       Point p2=line.getViewPoint(1);
       int xd=(int)(p2.x-p1.x);
       overlapPoint.add(new Integer(0));

       for(int i=2;i<size;i++)
       {
          p1=line.getViewPoint(i-1);
          p2=line.getViewPoint(i);
          if(p1.viewID==1)
              overlapPoint.add(new Integer(i-1));
          else
          {
              int xxd=(int)(p2.x-p1.x);
              if(xd*xxd<=0)
              {
                  overlapPoint.add(new Integer(i-1));
                  xd=xxd;
               }
           }
       }
      overlapPoint.add(new Integer(size));
      int nOverlap=overlapPoint.size();
      for(int m=1;m<nOverlap;m++)
      {
          int n1=((Integer)overlapPoint.get(m-1)).intValue();
          int n2=((Integer)overlapPoint.get(m)).intValue();
          // The half-width is the smaller of the setting and a tenth of the run length, then
          // shrunk near the run ends to keep the window symmetric. Example: a 50-point run with
          // setting 8 gives 5, and the point two in from the start averages five points. Runs
          // under 10 points keep their y.
          int n=Math.min(nSmooth,(n2-n1)/10);
          for( int i=n1;i<n2;i++)
          {
              p1=line.getViewPoint(i);
              int N=0;
              float sum=0;
              int k=0;
              int end=Math.min(n2,size-1);
              if(i-n1<end-i) k=i-n1;
              else k=end-i;
              k=Math.min(n,k);

              for(int j=i-k;j<=i+k;j++)
              {
                if(j>=n1&&j<=n2){
                  p2=line.getViewPoint(j);
                  sum=sum+p2.y;
                  N++;
                }
              }
              newY[i]=sum/N;
          }
      }

      for(int i=0;i<size;i++)
      {
          p1=line.getViewPoint(i);
          p1.y=newY[i];
      }

     // Masters are then moved onto the smoothed curve so that later regridding does not undo the
     // smoothing.
     fitMasterPointToLine(line);
	}


///////////////////////////////////////////////////////////
//// smooth vertical line
    private void smoothLine_V(Line line,int nSmooth)
    {
        // Moving average of x along the whole line. The half-width is limited by the distance to
        // the nearer end, so both end points keep their x.
        int size=line.getViewPointCount();
        float[]newX=new float[size];
        int n0=0,n1=size-1;
        for( int i=n0;i<=n1;i++)
        {
            int N=0;
            float sum=0;
            int k=0;
            if(i-n0<n1-i) k=i-n0;
            else k=n1-i;
            k=Math.min(nSmooth,k);

            for(int j=i-k;j<=i+k;j++)
            {
                if(j>=n0&&j<=n1)
                {
                    sum+=line.getViewPoint(j).x;
                    N++;
                }
            }

            if(N>0) newX[i]=sum/N;
        }

        for(int i=0;i<size;i++)
        {
            Point p=line.getViewPoint(i);
            p.x=newX[i];
        }
        fitMasterPointToLine_V(line);
    }
////////////////////////////////////////////////////////////////////////
///   make master points to y (tWt) for view points
   private void fitMasterPointToLine(Line line)
   {
       // Each master takes the y of the view point at its x (within 0.01) that is closest to its
       // current y; that choice picks the right branch at a fold. When nothing matches, the y
       // found for the previous master is reused, or 0 for the first.
       int nmp=line.getMasterPointCount();
       int nvp=line.getViewPointCount();
       float y=0.0f;
       for(int imp=0;imp<nmp;imp++)
       {
           Point pm=line.getMasterPoint(imp);
           float dh=Float.POSITIVE_INFINITY;
           for(int ivp=0;ivp<nvp;ivp++)
           {
               Point pv=line.getViewPoint(ivp);
               if(Math.abs(pv.x-pm.x)<0.01f)
                  if(dh>Math.abs(pv.y-pm.y))
                  {
                     dh=Math.abs(pv.y-pm.y);
                     y=pv.y;
                  }
            }
            pm.y=y;
      }
   }
//////////////////////////////////////////////////
private void fitMasterPointToLine_V(Line line)//make master point to view
{
       // Each master takes the x interpolated on the first view segment whose y range holds its y;
       // a flat segment gives the midpoint. Masters outside the view y range are unchanged.
       int nmp=line.getMasterPointCount();
       int nvp=line.getViewPointCount();

       for(int imp=0;imp<nmp;imp++)
       {
           Point pm=line.getMasterPoint(imp);
           for(int ivp=1;ivp<nvp;ivp++)
           {
               Point p1=line.getViewPoint(ivp-1);
               Point p2=line.getViewPoint(ivp);
               if(p1.y<=pm.y&&pm.y<=p2.y)
               {
                   float x=0.0f;
                   if(p2.y==p1.y) x=(p1.x+p2.x)/2.0f;
                   else x=p1.x+(pm.y-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
                   pm.x=x;
                   break;
               }
           }

        }
}
////////////////////////////////////////////////////////////////////
////for Probe
public double[] getLineX(int k)
{
	  // Returns the view point x values of the clamped line index as doubles; getLineY returns the
	  // matching y values.
	  Line line=getLayer(k);
	  int size=line.getViewPointCount();
      double[] v=new double[size];
      for(int i=0;i<size;i++)
      {
          Point p=line.getViewPoint(i);
          v[i]=p.x;
      }
	  return v;
}
 public double[] getLineY(int k)
 {
	  Line line=getLayer(k);
	  int size=line.getViewPointCount();
      double[] v=new double[size];
       for(int i=0;i<size;i++)
       {
           Point p=line.getViewPoint(i);
           v[i]=p.y;
       }
	   return v;
}
/////////////////////////////////////////////////////////////////////////////////
//   Called by Viewer while ADD a point to a source line
    public void addNewPoint(float x,float y, int index)
    {
      // Inserts the new master before the first master with a larger x (larger y for type 3), or
      // appends it, and leaves that position in pointIndex. Example: masters at x 10, 20 and 30
      // with x=25 give pointIndex 2. The line is then regridded and smoothed.
      Line line=getLayer(index);
	  int np=line.getMasterPointCount();
	  pointIndex=0;
	  while(pointIndex<np)
	  {
	    Point p=line.getMasterPoint(pointIndex);
             if((lineType==3)?p.y>y:p.x>x) break;
            pointIndex++;
	  }
       if(pointIndex==np)
			 line.addMasterPoint(new Point(x,y));
	    else
			 line.masterPoint.insertElementAt(new Point(x,y),pointIndex);

       gridLine(line);
       smoothLine(line);
    }
       
      
     

///////////////////////////////////////////////////////////////////
///// deleting a master point  from a overlap area
  public void deleteExistPoint(float x,float y, int index)
    {
      // Lines with fewer than three masters are left alone, so a line never drops below two. The
      // first master inside the screen tolerance box is removed, not the nearest one.
      Line line=getLayer(index);
      int np=line.getMasterPointCount();
      if(np<3) return;
	  pointIndex=-1;
	  Point p=null;

      float dx=getScreenGridSizeX();
      float dz=getScreenGridSizeZ();
      for(int i=0;i<np;i++)
      {
          p=line.getMasterPoint(i);
          if(Math.abs(p.x-x)<dx&&Math.abs(p.y-y)<dz)
          {
				line.masterPoint.removeElementAt(i);
				pointIndex=i;
				break;
		  }
	  }

      if(pointIndex!=-1)//redraw line
	  {
        gridLine(line);
        smoothLine(line);
      }
    }

//////////////////////////////////////////////////////////////////////////////
    public int findMasterPoint(float x,float y, int index)
    {
       // Among masters inside the screen tolerance box, returns the index of the one at the
       // smallest Euclidean distance in data units, or -1.
       Line line=getLayer(index);
		int np=line.getMasterPointCount();
        float d=Float.POSITIVE_INFINITY;
		int ip=-1;

		float dx=getScreenGridSizeX();
	    float dz=getScreenGridSizeZ();
        for(int i=0;i<np;i++)
        {
            Point p=line.getMasterPoint(i);
            if(Math.abs(p.x-x)<dx&&Math.abs(p.y-y)<dz)
            {
                float dd=(float)Math.sqrt((p.x-x)*(p.x-x)+(p.y-y)*(p.y-y));
                if(d>dd)
		        {
			       d=dd;
				   ip=i;
		        }
	         }
	   }

      return ip;
   }

////////////////////////////////////////////////////////////////////////
////   move a master point(moving point)
   public void setMoviedPoint(float x,float y,int layerIndex,int pointIndex)
  {
      // After the move, gridLine may reverse the masters or, for types 2 and 4, drop points that
      // no longer increase in x. pointIndex may then refer to a different point.
      Line line=getLayer(layerIndex);
      Point p=line.getMasterPoint(pointIndex);
      p.x=x;
      p.y=y;

      gridLine(line);
     smoothLine(line);
  }

///////////////////////////////////////////////////////////////////////////
    public float getScreenGridSizeX()
    {
      
       // nTrace/100 and ngather/20 are integer divisions: 250 traces give 2.0, and 50 traces give
       // 0, which is raised to 1.
       float dx=nTrace/100;
	
	   if(lineType==3)
		   dx=ngather/20;
       
       if(dx<1.0f) dx=1.0f;
       return dx;
	}

    public float getScreenGridSizeZ()
    {
        // One percent of the vertical range; it serves as the pick tolerance in z.
        float dz=(tMax-tMin)/100.0f;
        return dz;
    }
//////////////////////////////////////////////////////
//   real grid size
    public float getGridSizeX()
    {
       return dxSize;
    }


    public float getGridSizeT()
    {
        return dtSize;
    }
//////////////////////////////////////////////////////////////////////
//        UNDO System defined
    public synchronized void addUndoSet()
    {
        // With no undo in progress the oldest snapshot is dropped once the list exceeds undoSize,
        // so at most undoSize+1 are kept. After undos, snapshots beyond the restored one are
        // discarded before appending. Example: six snapshots and undoIndex 4 leave four, and the
        // new one makes five.
        if(undoIndex==0)
        {
          if(undoLayerSet.size()>undoSize)
                undoLayerSet.removeElementAt(0);
        }
        else
        {
          for(int i=undoLayerSet.size();i>undoIndex;i--)
                undoLayerSet.removeElementAt(i-1);
                undoIndex=0;
        }
        undoLayerSet.addElement(copyLayerSet(lineSet));
  }

  public synchronized boolean getUndoSet()
   {
       // The first undo restores the snapshot before the newest (undoIndex becomes size-1). Each
       // later undo steps back one, down to the oldest; then it returns false. A copy is restored
       // so the stored snapshot stays unchanged, and curveIndex is not adjusted.
       int size=undoLayerSet.size();
	   if(size==1) return false;
	   
      if(undoIndex==0) undoIndex=size-1;
       else undoIndex--;
		if(undoIndex<1)
		{
			undoIndex=1;
			 return false;
		}
	
       Vector temp=(Vector)undoLayerSet.elementAt(undoIndex-1);
       lineSet=copyLayerSet(temp);
       return true;
   }

    public synchronized boolean getRedoSet()
    {
	   
	    // Works only after an undo. It steps forward one snapshot and restores a copy of it; past
	    // the newest it clamps and returns false. Example: six snapshots and undoIndex 4 restore
	    // the fifth.
	    int size=undoLayerSet.size();
		if(size==1) return false;
	   if(undoIndex==0) return false;
	   undoIndex++;
	   if(undoIndex>size)
	   {
		    undoIndex=size;
			 return false;
		}

	   Vector temp=(Vector)undoLayerSet.elementAt(undoIndex-1);
	   lineSet=copyLayerSet(temp);
	   return true;
	}

    private Vector copyLayerSet(Vector layerSet)
    {
        // Each Line is replaced by its copy() so that snapshots and the live set do not share Line
        // objects.
        Vector  new_layerSet=new Vector();
        for(int il=0;il<layerSet.size();il++)
        {
            Line line=(Line)layerSet.get(il);
            Line new_line=line.copy();
            new_layerSet.add(new_line);
        }
        return new_layerSet;
     }

///////////////////////////////////////////////////////////////////////////
// Finished Levels Manage
	public void loadStrands(rmsvelDoc doc,String fileName)
    {
       // File format, as written by saveStrands: a header "nLines N" optionally followed by "Xmin
       // v dx v". Each line then has a label, velocity and optional id, a "Master_Points n" line
       // with n "x y" lines, and a "View_Points n" block. View points are taken as saved, not
       // regridded.
       if(fileName==null) return;
        // Runs before the file checks, so an unreadable name still empties the set.
        clear();
        File file=new File(fileName);
        if(!file.exists()||!file.canRead()||file.isDirectory())
			return;
       
		if(listener!=null) listener.statusUpdate(0.0f,"Loading Velocity Strands");

		float xmin=0.0f;
		float dx=-1.0f;
        try(BufferedReader reader=new BufferedReader(new FileReader(file)))
        {

           String line=null;
		   String str=null;
           StringTokenizer tokenizer=null;

          line=reader.readLine();
          tokenizer = new StringTokenizer(line);
          str=tokenizer.nextToken();
          int nLayer=Integer.parseInt(tokenizer.nextToken());
		  if(tokenizer.hasMoreTokens())
		  {
			  str=tokenizer.nextToken();
			  xmin=Float.parseFloat(tokenizer.nextToken());
			  str=tokenizer.nextToken();
			  dx=Float.parseFloat(tokenizer.nextToken());
		   }

            for(int i=0;i<nLayer;i++)
            {
                if(listener!=null) listener.statusUpdate((1.0f+i)/nLayer);
              line=reader.readLine();
              tokenizer = new StringTokenizer(line);
              str=tokenizer.nextToken();
              float velocity=Float.parseFloat(tokenizer.nextToken());

              Line layer=new Line();

              layer.velocity=velocity;
              if(tokenizer.hasMoreElements())
               layer.id=Integer.parseInt(tokenizer.nextToken());

              line=reader.readLine();
              tokenizer = new StringTokenizer(line);
              str=tokenizer.nextToken();
              int np=Integer.parseInt(tokenizer.nextToken());
              for(int j=0;j<np;j++)
              {
                line=reader.readLine();
                tokenizer = new StringTokenizer(line);
                float x=Float.parseFloat(tokenizer.nextToken());
                float y=Float.parseFloat(tokenizer.nextToken());
                layer.addMasterPoint(x,y);
              }

              line=reader.readLine();
              tokenizer = new StringTokenizer(line);
              str=tokenizer.nextToken();
              np=Integer.parseInt(tokenizer.nextToken());
              for(int j=0;j<np;j++)
              {
                line=reader.readLine();
                tokenizer = new StringTokenizer(line);
                 float x=Float.parseFloat(tokenizer.nextToken());
                 float y=Float.parseFloat(tokenizer.nextToken());
                 layer.addViewPoint(x,y);
              }
			  lineSet.add(layer); 
        }
        }
        catch(Exception e)
        {
           lineSet.clear();
        com.torvatec.Debug.printStackTrace(e);
           return; 
        }
		
     


		// When the file's grid origin or spacing differs from the current one by more than 0.01,
		// saved trace positions are remapped.
		if(dx>0.0f&&(Math.abs(xmin-xMin)>0.01f||Math.abs(dx-dxSize)>0.01f))
		{
			resetLine(lineSet,xmin,xMin,dx,dxSize);
		}
		 // Records the loaded set as an undo snapshot, selects the first line and marks the
		 // strands saved.
		 if(undoLayerSet!=null) addUndoSet();
	if(listener!=null) listener.statusUpdate(0.0f," Finished");
	if(lineSet.size()>0)
		curveIndex=0;
	dirty_strand=false;
	}

   public void loadStrands2(rmsvelDoc doc,String fileName,int m)
    {
       // Appends the lines from a strands file to the current set instead of replacing it. Lines
       // read before a failure stay in the set. The header grid values are parsed but no
       // remapping, undo snapshot or curveIndex change follows.
       if(fileName==null) return;
        File file=new File(fileName);
        if(!file.exists()||!file.canRead()||file.isDirectory())
			return;
       
		if(listener!=null) listener.statusUpdate(0.0f,"Loading Velocity Strands");
        
		
		
		float xmin=0.0f;
		float dx=-1.0f;
        try(BufferedReader reader=new BufferedReader(new FileReader(file)))
        {

           String line=null;
		   String str=null;
           StringTokenizer tokenizer=null;
           line=reader.readLine();
          tokenizer = new StringTokenizer(line);
          str=tokenizer.nextToken();
          int nLayer=Integer.parseInt(tokenizer.nextToken());
		  if(tokenizer.hasMoreTokens())
		  {
			  str=tokenizer.nextToken();
			  xmin=Float.parseFloat(tokenizer.nextToken());
			  str=tokenizer.nextToken();
			  dx=Float.parseFloat(tokenizer.nextToken());
		   }

            for(int i=0;i<nLayer;i++)
            {
                if(listener!=null) listener.statusUpdate((1.0f+i)/nLayer);
              line=reader.readLine();
              tokenizer = new StringTokenizer(line);
              str=tokenizer.nextToken();
              float velocity=Float.parseFloat(tokenizer.nextToken());

              Line layer=new Line();

              layer.velocity=velocity;
              if(tokenizer.hasMoreElements())
              {
				  layer.id=Integer.parseInt(tokenizer.nextToken());
                 
                  // Positive ids are shifted by m so appended horizon lines do not collide with
                  // ids already present; id 0 and negative ids stay as saved.
                  if(layer.id>0) layer.id+=m;//for horizon
				  
			  }
              

              line=reader.readLine();
              tokenizer = new StringTokenizer(line);
              str=tokenizer.nextToken();
              int np=Integer.parseInt(tokenizer.nextToken());
              for(int j=0;j<np;j++)
              {
                line=reader.readLine();
                tokenizer = new StringTokenizer(line);
                float x=Float.parseFloat(tokenizer.nextToken());
                float y=Float.parseFloat(tokenizer.nextToken());
                layer.addMasterPoint(x,y);
              }

              line=reader.readLine();
              tokenizer = new StringTokenizer(line);
              str=tokenizer.nextToken();
              np=Integer.parseInt(tokenizer.nextToken());
              for(int j=0;j<np;j++)
              {
                line=reader.readLine();
                tokenizer = new StringTokenizer(line);
                 float x=Float.parseFloat(tokenizer.nextToken());
                 float y=Float.parseFloat(tokenizer.nextToken());
                 layer.addViewPoint(x,y);
              }
			  lineSet.add(layer); 
        }
        }
        catch(Exception e)
        {
           
        com.torvatec.Debug.printStackTrace(e);
           return; 
        }
		
        if(listener!=null) listener.statusUpdate(0.0f," Finished");
		dirty_strand=true;

       	
	}

///////////////////////////////////////////////////////////////////////////
////   interface
     public int getUniqueID()
     {
         // Returns the smallest id from 1 to 999 that no line uses, or 1000 when all are taken.
         int size=getLayerCount();
		 int id=1;
         for(id=1;id<1000;id++)
         {
             boolean ok=true;
             for(int il=0;il<size;il++)
             {
                 Line line=getLayer(il);
                 if(line.id==id)
                 {
                     ok=false;
                     break;
                  }
              }
              if(ok)
             break;
          }
          return id;
	
    }
	
	public void setLayerByID(int id)
    {
		// Makes the first line with this id current; an unknown id leaves curveIndex unchanged.
		for(int i=0;i<getLayerCount();i++)
        {
            Line line=(Line)lineSet.elementAt(i);
            if(line.id==id)
               { curveIndex=i;return;}
		}
		
		
	}
	 
   public Line getLayerByID(int id)
    {
        for(int i=0;i<getLayerCount();i++)
        {
            Line line=(Line)lineSet.elementAt(i);
            if(line.id==id)
               return  line;
		}   
		
	   return null;
	}   
	   
	   
	public int getLayerIndexByID(int id)
	{
		 for(int i=0;i<getLayerCount();i++)
        {
            Line line=(Line)lineSet.elementAt(i);
            if(line.id==id)
               return  i;
		}   
		 return -1;   
	}

     public boolean deletePoints(float x, float y)
     {
		 boolean ok=false;
		 // Removes every picked point within 1 in x and half the vertical screen tolerance in y.
		 // The loop runs backwards so removals do not skip elements.
		 float dt=getScreenGridSizeZ()/2.0f;
		 for(int i=pointSet.size()-1;i>=0;i--)
		 {
		    Point  p=(Point)pointSet.get(i);
			float dx=Math.abs(p.x-x);
			float dy= Math.abs(p.y-y);
			if(dx<1.0f&&dy<=dt)
			{
				pointSet.removeElementAt(i);
				ok= true;
				
			}
		 }
		 return ok;
	 }

     public boolean deletePoints(float x1, float y1, float x2, float y2)
     {
		  boolean ok=false;
          // The corners are sorted first, so the box may be dragged in any direction; its edges
          // count as inside.
          if(x1>x2) { float temp=x1;x1=x2;x2=temp; }
          if(y1>y2) { float temp=y1;y1=y2;y2=temp; }


		 for(int i=pointSet.size()-1;i>=0;i--)
		 {
		    Point  p=(Point)pointSet.get(i);
			if(x1<=p.x&&p.x<=x2&&y1<=p.y&&p.y<=y2)
			{
				pointSet.removeElementAt(i);
				ok= true;
				
			}
		 }
		 return ok;
	 }

    public void loadPoints(String fileName)
    {
		if(fileName==null) return;
        File file=new File(fileName);
        if(!file.exists()||!file.canRead()||file.isDirectory())
			return;
       
		// Each text line holds an index (skipped), trace, time and velocity, as written by
		// savePoints. A malformed or blank line raises an exception and clears all points read so
		// far.
		pointSet.clear();
        try(BufferedReader reader=new BufferedReader(new FileReader(file)))
        {

           String line=null;
		   StringTokenizer tokenizer=null;
          
		   while((line=reader.readLine()) != null)
		  {
            tokenizer = new StringTokenizer(line);
			tokenizer.nextToken();
			float trace=Float.parseFloat(tokenizer.nextToken());
			float time=Float.parseFloat(tokenizer.nextToken());
			float velocity=Float.parseFloat(tokenizer.nextToken());
			Point p=new Point(trace,time);p.v=velocity;
			pointSet.add(p);
		  }
        }
        catch(Exception e)
        {
			 pointSet.clear();
            com.torvatec.Debug.printStackTrace(e);
        }
    }                         
   

  public void savePoints(String fileName,Frame frame)
  {
	try
	{
		PrintWriter writer=new PrintWriter(new FileOutputStream(fileName));
	    // Writes a 1-based index before x, y and v, matching the token that loadPoints skips.
	    for(int i=1;i<=pointSet.size();i++)
		{
            Point p=(Point)pointSet.get(i-1);
            writer.println(i+"    "+p.x+"    "+p.y+"    "+p.v);

       } 
	   writer.flush();
	   writer.close();
    }
  	catch(Exception e)
	{
		JOptionPane.showMessageDialog(frame,"Error: To save points \n"+e,"Error",JOptionPane.ERROR_MESSAGE);
	}
  }
     
  public void saveStrands(Frame frame,rmsvelDoc doc,String fileName)
   {
        int nLayer=getLayerCount();
		if(listener!=null) listener.statusUpdate(0.0f,"Wait, Saving Data ...");
		try{
	        FileOutputStream stream=new FileOutputStream(fileName);
	        PrintWriter writer=new PrintWriter(stream);
		    // The header keeps the current grid origin and spacing so that loadStrands can remap
		    // positions if the grid later differs.
		    writer.println("nLines  "+nLayer+"    Xmin "+xMin+"    dx "+dxSize);
     
           for(int i=1;i<=nLayer;i++)
           {
			   if(listener!=null) listener.statusUpdate((float)i/nLayer);

             Line line=getLayer(i-1);
             writer.println("Line"+i+ "    "+line.velocity+"    "+line.id);
             int nmp=line.getMasterPointCount();
             writer.println("Master_Points  "+nmp);
             for(int j=0;j<nmp;j++)
             {
               Point p=line.getMasterPoint(j);
               writer.println(p.x +"  "+ p.y);
             }
           int nvp=line.getViewPointCount();
           writer.println("View_Points  "+nvp);
           for(int j=0;j<nvp;j++)
           {
             Point p=line.getViewPoint(j);
             writer.println(p.x +"  "+ p.y);
           } 
        }
       writer.flush();
       writer.close();
       stream.close();
       // PrintWriter does not throw on write failures, so checkError is consulted; dirty_strand is
       // cleared only if nothing failed.
       if(writer.checkError()) throw new IOException("Could not write "+fileName);
       dirty_strand=false;

      }
    catch(Exception e)
      {
	   JOptionPane.showMessageDialog(frame,"Error: To save lines \n"+e,"Error",JOptionPane.ERROR_MESSAGE);
      }
	
	if(listener!=null) listener.statusUpdate(0.0f," Finished");
  }

/////////////////////////////////////////////////////////////////////////////////
///// best same size
   public void saveRMSVelocity(String fileName, Frame frame)
    {
       // Sizes come from the rmsVelocity array itself. Each sample row is written across all
       // traces, six values per text line, and always ends with its own newline. Example: 14
       // traces give lines of 6, 6 and 2 values.
       float[][]data=model.rmsVelocity;
       int nTrace=data.length;
       int nSamples=data[0].length;

       int nx=nTrace;
       int nz=nSamples;
       float dx=dxSize;
       float dz=model.dz;//out sample rate


	  if(listener!=null) listener.statusUpdate(0.0f,"Wait, Saving Data ...");
        try
        {
          PrintWriter writer=new PrintWriter(new FileOutputStream(fileName));
          //write dimension
          writer.println(nx+"  "+nz+"  "+dx+"  "+dz+"  "+xMin+"  "+model.zMin+"  "+iunit);

	      for(int iz=0;iz<nSamples;iz++)
		  {
		     if(listener!=null)
				 listener.statusUpdate((1.0f+iz)/nSamples);

	         int k=0;
		     for(int ix=0;ix<nTrace;ix++)
		      {
		    	writer.print("  "+data[ix][iz]);
		         k++;
		        if(k==6) { k=0;writer.println(" "); }
		      }
	         if(k>0) writer.println(" ");
		  }
	    
		writer.flush();
        writer.close();
		modelFileName=fileName;
		dirty_buildRMS=false;
      }

        catch(Exception e)
        {
            JOptionPane.showMessageDialog(frame, "Error: To save RMS Field \n" + e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        }
		
		if(listener!=null) listener.statusUpdate(0.0f," Finished");
	}

    
	public boolean loadRMSVelocity(String fileName, Frame frame)
	{
		return loadRMSVelocity(fileName,frame,true);
	}
	
	/**
	 * Reads a grid written by saveRMSVelocity into model.rmsVelocity and resets the velocity and
	 * colour ranges to the values read. msg=false suppresses the dialogs. modelFileName is set
	 * before reading, so it changes even when the load fails.
	 */
	public boolean loadRMSVelocity(String fileName, Frame frame,boolean msg)
    {
       if(fileName==null) return false;

       File file=new File(fileName);
       if(!file.exists()||!file.canRead()||file.isDirectory())
		   return false;

	    modelFileName=fileName;
		if(listener!=null) listener.statusUpdate(0.0f," Wait, Loading Data");
		
	   
        try(BufferedReader reader=new BufferedReader(new FileReader(fileName)))
        {
          String line=null;
          String str=null;
          StringTokenizer tokenizer=null;
          line=reader.readLine();
          tokenizer = new StringTokenizer(line);
          int nx0=Integer.parseInt(tokenizer.nextToken());
          int nz0=Integer.parseInt(tokenizer.nextToken());
          int nx=model.nx;
          int nz=model.nz;
          
		    // A file whose nx or nz differs from the model's is refused.
		    if(nx!=nx0||nz!=nz0)
		    {
				if(msg) JOptionPane.showMessageDialog(frame, "Error: Model has diffrent size\n" + fileName, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

          float vMin=Float.POSITIVE_INFINITY;
          float vMax=Float.NEGATIVE_INFINITY;
          float[][] rms=new float[nx][nz];

          for(int iz=0;iz<nz;iz++)//z
          {
            if(listener!=null) listener.statusUpdate((1.0f+iz)/nz);

            int ix=0;
            // Text lines are read until nx values fill the row, so rows must not share a text
            // line. A line with extra values overruns the array and ends in the catch.
            while(ix<nx)//x, one text line holds several values
          {
            line=reader.readLine();
            tokenizer = new StringTokenizer(line);
            while(tokenizer.hasMoreTokens())
			{
				float v=Float.parseFloat(tokenizer.nextToken());
				rms[ix++][iz]=v;
				if(vMin>v) vMin=v;
				if(vMax<v) vMax=v;
		    }
		  }
         }
		 // The whole grid is read into a temporary array first, so a failed read leaves
		 // model.rmsVelocity unchanged.
		 if(model.rmsVelocity==null)
			model.rmsVelocity=new float[nx][nz];
		 for(int ix=0;ix<nx;ix++)
			System.arraycopy(rms[ix],0,model.rmsVelocity[ix],0,nz);
		 minVelocity=vMin;
		 maxVelocity=vMax;
        }
        catch(Exception e)
        {
         
	    
		if(msg)
		    {
			com.torvatec.Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame, "Error: To Load Velocity\n" + e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
          
		 return false;
        }
		model.layerdoc.minVelocity=minVelocity;
		model.layerdoc.maxVelocity=maxVelocity;

		minColorVelocity_rms=minVelocity;
        maxColorVelocity_rms=maxVelocity;
		dirty_buildRMS=false;
		
		if(listener!=null) listener.statusUpdate(0.0f," Finished");
        return true;
     }

/////////////////////////////////////////////////////////////////////////////
    public boolean deleteCurveLayer(int id)
    {
        // Deletes the first line with this id through deleteLayer, so curveIndex stays consistent.
        for(int i=0;i<getLayerCount();i++)
        {
            Line line=(Line)lineSet.elementAt(i);
            if(line.id==id)
            {
              deleteLayer(i);
              return true;
            }
         }
         return false;
	
	}

////////////////////////////////////////////////////////////////////
// make  left(down) velocity firstly

   public Color getCurveColor(Line line, int ip, ColorBarPlot colorBar)
   {
    float velocity=getCurveVelocity(line,ip);
    return colorBar.getColor(velocity);
   }

   public int getCurveColorIndex(Line line,int ip,ColorBarPlot colorBar)
   {
       float velocity=getCurveVelocity(line,ip);
       return colorBar.getIndex(velocity);
   }

   public float getCurveVelocity(Line line, int ip)
   {
       // If hLayerDoc holds a line with the same nonzero id, the velocity comes from tracedoc at
       // that line's time instead of line.velocity. This line's view point ip is clamped to the
       // horizon's ends or snapped to the start of the horizon segment containing its x. Its y is
       // then turned into a sample index.
       Line hline=null;
       for(int i=0;i<model.hLayerDoc.getLayerCount();i++)
       {
           Line line0=model.hLayerDoc.getLayer(i);
           if(line0.id!=0&&line0.id==line.id)
           {
               hline=line0;
               break;
           }
       }

       float velocity=line.velocity;
       if(hline!=null)
       {
           Point p=line.getViewPoint(ip);
           int count=hline.getViewPointCount()-1;
           Point p1=hline.getViewPoint(0);
           Point p2=hline.getViewPoint(count);

           if(p.x<p1.x) p=p1;
           else if(p.x>p2.x) p=p2;
           else
           {
               for(int i=0;i<count;i++)
               {
                   Point p0=hline.getViewPoint(i);
                   Point p01=hline.getViewPoint(i+1);
                   if(p.x>=p0.x&&p.x<p01.x)
                   {
                       p=p0;
                       break;
                   }
               }
           }

           // Samples are treated as centred, hence the half-sample shift, and the velocity is
           // interpolated between neighbours. Example: dt=10 with y=105 gives 10.0 and sample 10
           // exactly, while y=110 gives 10.5, halfway between samples 10 and 11.
           float index0=p.y/model.tracedoc.getDT()-0.5f;
           int index1=(int)index0;
           int index2=(int)Math.ceil(index0);
           if(index1==index2) velocity=model.tracedoc.getVelocity(index1);
           else
           {
               float velocity1=model.tracedoc.getVelocity(index1);
               float velocity2=model.tracedoc.getVelocity(index2);
               velocity=velocity1+(index0-index1)*(velocity2-velocity1);
           }
       }
       return velocity;
   }

   private void resetLine(Vector lineSet,float xmin, float xMin,float dx, float dxSize)
   {
	   // Always shows a warning first. Saved positions are converted to distance with the file's
	   // origin and spacing, then back to 1-based positions on the current grid. Example: file
	   // xmin 1000 and dx 25, current 1050 and 25: position 10 gives 1250, then round(200/25)+1 =
	   // 9.
	   if(lineSet==null) return;

	   JOptionPane.showMessageDialog(null, "Warning: The strands do not match the VTCUBE SEGY.", "Warning", JOptionPane.WARNING_MESSAGE);
       int nLayer=lineSet.size();
       if(lineType==3)
       {
		   for(int i=0;i<nLayer;i++)
		   {
			    Line line=(Line) lineSet.get(i);
				// Vertical lines keep their trace position in velocity, so that value is remapped
				// instead of the master points.
				float x=xmin+dx*line.velocity;
				line.velocity=Math.round((x-xMin)/dxSize)+1;
           }  
	   }
	   else
	   {
            for(int i=0;i<nLayer;i++)
			{
			   Line line=(Line) lineSet.get(i);
               int np=line.getMasterPointCount();
             for(int j=0;j<np;j++)
             {
                Point p=line.getMasterPoint(j);
                float x=xmin+dx*p.x;
				p.x=Math.round((x-xMin)/dxSize)+1;
             }
             // The view points were built on the old grid, so they are rebuilt from the remapped
             // masters.
             gridLine(line);
             smoothLine(line);

           }
	   }   
	   
   }

   public void setTopLine(Line top)
   {
       // getFirstTop reads this line; until it is set, getFirstTop returns 0.
       topLine=top;
   }

	/**
	 * statusUpdate(float) gets fractions such as (i+1)/n during a load or save; the titled form is
	 * called with 0 at start and finish. getType() returning -1 makes AddDocListener copy the
	 * velocity range.
	 */
	public interface Listener
    {
      void statusUpdate(float progess);
	  void statusUpdate(float progess,String title);
	  int getType();
	}	
}
