/*
 * Splits layer lines in doc.lineSet where type 5 lines cross them, and builds the regions between
 * lines. addFault turns the picked points into a type 5 line, then newFault finds the crossed type
 * 1 and 2 lines and hands them to the split methods. Those methods cut type 1 lines into type 2
 * pieces, or split one piece in two. Each piece records its bounding type 5 lines by id in
 * leftFaultID and rightFaultID. Its view points are clipped at the crossings, then clamped between
 * neighbouring type 1 lines by cutSegment. getSegmentPolygon stores its outline in shap;
 * setShapRange must run after it and before contains or the phantom-line methods.
 */
package com.torvatec.velmod;

import com.quavilio.jcarnac2d.model.shapes.cgPolygon;

import java.awt.Frame;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class LayerDoc_Fault 
{
 /**
  * Shared document: every method reads or edits its lineSet, and lines are looked up both by list
  * index and by id.
  */
 private LayerDoc doc;
 
 /**
  * Outline of the last polygon built by getSegmentPolygon; setShapRange and contains read it, so
  * they throw a NullPointerException before any polygon is built.
  */
 private GeneralPath shap;
 private int oIndex1,oIndex2;
 /**
  * Bounds of shap widened by doc.dx in x and doc.dz in z; setShapRange sets them and the
  * phantom-line methods filter by them.
  */
 public float xmin,xmax,zmin,zmax;
	
  public LayerDoc_Fault(LayerDoc doc)
  {
   this.doc = doc;	  
  }
  
  /**
   * Builds a type 5 line from the points collected in doc.points, stores it and splits the lines
   * it crosses. An empty point list makes get(0) throw. The method always returns true.
   */
  public boolean addFault(Frame frame)
  {
   ArrayList points = doc.points;
   int np   = points.size();
   Line line = new Line();
	   
   line.id = doc.getUniqueID();
   line.lineType = 5;
	   
   Point p1 = (Point)points.get(0);
   Point p2 = (Point)points.get(np-1);
	   
   // master points are stored from top to bottom
   if(p1.y > p2.y)
   {	   
    // Example: the first picked y is 900 and the last is 100, so the points are added in reverse
    // and master point 0 gets the smaller y.
    for(int i=np-1; i>=0; i--)
    {
     Point p = (Point)points.get(i);
     line.addMasterPoint(p);	    
	}
   }
   else
   {
    for(int i=0; i<np; i++)
    {
     Point p = (Point)points.get(i);
     line.addMasterPoint(p);
	}  
   }
	   
   // Real and view points both start from the master points. The split methods later rebuild only
   // view points, from the real ones, so crossings are still searched on the full line.
   line.addRealPoint(line.masterPoint);
   line.addViewPoint(line.masterPoint);
   doc.objectdoc.setLineMinMax(line);
   doc.lineSet.add(line);
   // Clearing the picked points lets the next line start from an empty list.
   points.clear();
	   
   newFault(line);
	   
   return true;  
  }
 
  public void newFault(Line line)
  {
   // With no type 1 or 2 line crossed, the new line stays in lineSet and nothing is split.
   if(isFaultCrossLayers(line))
   {
    addBrokenLineByFault(line);
   }   
  }
  
  /**
   * Returns the lineSet index of the type 5 line whose view polyline passes horizontally closest
   * to (x, y), or -1 when none does. For each line only the first segment spanning y is tested
   * (the break). Its x at height y comes from linear interpolation, and a hit counts only when it
   * lies less than one grid cell from x.
   */
  public int findFault(float x, float y)
  {
   int index = -1;	  
   float dh  = doc.getGridSizeX();
   float dd  = Float.POSITIVE_INFINITY;

   int n = doc.lineSet.size();
   for(int i=0; i<n; i++)
   {
	Line line = doc.getLayer(i);
    if(line.lineType != 5)continue;
    
    int np = line.getViewPointCount();
    for(int j=1; j<np; j++)
    {
	 Point p1 = line.getViewPoint(j-1);
	 Point p2 = line.getViewPoint(  j  );
	 // A horizontal segment lying exactly at y gives 0/0, so x0 and dx are NaN and fail the test
	 // below, but the break still ends the search on that line.
	 if(p1.y <= y && y <= p2.y || p2.y <= y && y <= p1.y)
	 {
      // Example: segment (10,0)-(30,20) with y=5 gives x0 = 10 + 5*20/20 = 15, so a click at x=17
      // has dx=2.
      float x0 = p1.x + (y - p1.y) * (p2.x - p1.x)/(p2.y - p1.y);
      float dx = Math.abs(x - x0);
      if(dx < dh && dd > dx)
      {
       dd = dx;
       index = i;
      }
	  break;
	 }
	}
   }	  
   return index;
  }
  
  /**
   * Returns true as soon as any type 1 or 2 line's view polyline meets the given line.
   */
  private boolean isFaultCrossLayers(Line fault)
  {
   int nLayer = doc.getLayerCount(); 
   for(int i=0; i<nLayer; i++)
   {
	Line line = doc.getLayer(i);
	
	// These two nested ifs skip every line whose type is neither 1 nor 2.
	if(line.lineType !=1)
	if(line.lineType !=2)
	continue;
	   
	boolean ok = isIntersect(line,fault);
	if(ok)return true;		
   }
   return false; 	 	  
  }
  
  /**
   * Returns true if the line's view polyline meets any type 5 line in lineSet.
   */
  public boolean isLayerCrossFaults(Line line)
  {
   int nLayer = doc.getLayerCount(); 
   for(int i=0; i<nLayer; i++)
   {
	Line fault = doc.getLayer(i);
	if(fault.lineType != 5)continue; 

	boolean ok = isIntersect(line,fault);
	if(ok)return true;		
   }	  
   return false;  
  }

  /**
   * Collects the crossed type 1 and 2 lines in lineSet order and writes each one's index at
   * collection time into indexLayer.
   */
  private ArrayList getLayersCrossFault(Line fault)
  {
   Line line;	  
   ArrayList data = new ArrayList();
   int n = doc.getLayerCount(); 
   for(int i=0; i<n; i++)
   {
	line = doc.getLayer(i);
	if(line.lineType !=1)
	  if(line.lineType !=2)
	    continue;
	   
	boolean ok = isIntersect(line,fault);
	if(ok)
	{
     line.indexLayer = i;
     data.add(line);
	}  
   }
	   
   return data;	  
  }
  
  /**
   * Collects the type 5 lines crossing the given line, then orders them so that addBrokenLine can
   * cut one piece between each neighbouring pair.
   */
  private ArrayList getFaultsCrossLayer(Line line)
  {
   Line fault;	  
   ArrayList data = new ArrayList();
   int n = doc.getLayerCount(); 
   for(int i=0; i<n; i++)
   {
	fault = doc.getLayer(i);
	if(fault.lineType !=5)continue;
		  
	boolean ok = isIntersect(line,fault);
	if(ok)
	{
	 fault.indexLayer = i;
     data.add(fault);
	}
   }   
   sortLeftToRight(data);   
	  
   return data; 	  
  }
  
  /**
   * In-place exchange sort: for each position i, any later line that doc.leftRightOk rejects
   * against line1 trades places with it. line1 then becomes the swapped-in line, so later
   * comparisons at i use the new occupant.
   */
  private void sortLeftToRight(ArrayList data)
  {
   Line line1,line2;	
   int n = data.size();  
   for(int i=0; i<n; i++)
   {
    line1 = (Line)data.get(i);	  
	for(int j=i+1; j<n; j++)
	{
     line2 = (Line)data.get(j);
	 boolean ok = doc.leftRightOk(line1,line2);
	 if(!ok)
	 {
      // Removing j before i keeps index i valid because j > i. Reinserting at i, then at j, leaves
      // both lines in each other's former slot.
      data.remove(j);
      data.remove(i);	
      
      data.add(i,line2);
      data.add(j,line1);
      line1 = line2;
	 }   
	 
	}	  
   }	  
  }  
    
  /**
   * Tests every segment pair of the two view polylines with Line2D.linesIntersect, which also
   * counts touching and collinear overlap. Cost is the product of the segment counts, and a line
   * with fewer than two view points never intersects.
   */
  private boolean isIntersect(Line line1, Line line2)
  {
   int ip1,ip2,np1,np2;  
   np1 = line1.getViewPointCount();
   np2 = line2.getViewPointCount();
   for(ip1=1; ip1<np1; ip1++)
   {
    Point p11 = line1.getViewPoint(ip1-1);
    Point p12 = line1.getViewPoint(ip1);
    double x1 = p11.x;
    double y1 = p11.y;
    double x2 = p12.x;
    double y2 = p12.y;
    
	for(ip2=1; ip2<np2; ip2++)
	{
	 Point p21 = line2.getViewPoint(ip2-1);
     Point p22 = line2.getViewPoint(ip2);
     double x3 = p21.x;
     double y3 = p21.y;
     double x4 = p22.x;
     double y4 = p22.y;
     
     if(Line2D.linesIntersect(x1,y1,x2,y2,x3,y3,x4,y4))
     {
      return true; 
     }
	}    
   }   	  
   return false;
  }
	  
  /**
   * Same pairwise search, but on real points. Returns the crossing of the first intersecting pair
   * in line's order, or null when there is none. ip is set to the index of that segment's end
   * point on line, which tells the setViewPoint methods which real points lie on each side.
   * Example: a crossing inside real segment 2-3 gives ip 3.
   */
  public Point getIntersectoint(Line line, Line fault)
  {
   int ip1,ip2,np1,np2;  
   np1 = line.getRealPointCount();
   np2 = fault.getRealPointCount();
   for(ip1=1; ip1<np1; ip1++)
   {
    Point p11 = line.getRealPoint(ip1-1);
    Point p12 = line.getRealPoint(ip1);
    double x1 = p11.x;
    double y1 = p11.y;
    double x2 = p12.x;
    double y2 = p12.y;
    
	for(ip2=1; ip2<np2; ip2++)
	{
	 Point p21 = fault.getRealPoint(ip2-1);
     Point p22 = fault.getRealPoint(ip2);
     double x3 = p21.x;
     double y3 = p21.y;
     double x4 = p22.x;
     double y4 = p22.y;
     
     if(Line2D.linesIntersect(x1,y1,x2,y2,x3,y3,x4,y4))
     {
      Point p = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
      p.ip = ip1;
      return p;
     }
	}    
   }
      
   return null;  
  }
  
  // solves the two line equations a*x + b*y = c by Cramer's rule
  private Point getIntersectPoint(double x1, double y1, double x2, double y2,
		                          double x3, double y3, double x4, double y4)
  {
   double a1,b1,c1,a2,b2,c2;
   a1 = b1 = c1 = a2 = b2 = c2 = 0.0;
   // A segment wider than tall is written as slope*x - y = c, and a taller one as x - (dx/dy)*y =
   // c. The division is therefore always by the longer extent; only a zero-length segment still
   // divides by zero.
   if(Math.abs(x1-x2) > Math.abs(y1-y2))
   {
	a1 = (y2 - y1)/(x2-x1);
	b1 = -1.0;
	c1 = x1*(y2-y1)/(x2-x1) - y1;
   } 
   else
   {
	a1 = 1.0;
	b1 = -1.0*(x2-x1)/(y2-y1);
	c1 = x1 - y1*(x2-x1)/(y2-y1);   
   }  
   
   if(Math.abs(x3-x4) > Math.abs(y3-y4))
   {
	a2 = (y4 - y3)/(x4-x3);
	b2 = -1.0;
	c2 = x3*(y4-y3)/(x4-x3) - y3;
   } 
   else
   {
	a2 = 1.0;
	b2 = -1.0*(x4-x3)/(y4-y3);
	c2 = x3 - y3*(x4-x3)/(y4-y3);   
   }    
   
   double d,dx,dy;
   // Example: (0,0)-(4,4) gives a1=1, b1=-1, c1=0, and (0,4)-(4,0) gives a2=1, b2=1, c2=4. So d=2,
   // x=4/2=2 and y=4/2=2. Parallel segments give d=0 and infinite or NaN coordinates.
   d  = a1*b2 - a2*b1;
   dx = c1*b2 - c2*b1;
   dy = a1*c2 - a2*c1;
   
   float x = (float)(dx/d);
   float y = (float)(dy/d);
   Point p = new Point(x,y);
   return p;
  }
  
  /**
   * Each crossed type 1 line is replaced by pieces cut at this line. Each crossed type 2 piece is
   * split in two at it.
   */
  private void addBrokenLineByFault(Line fault)
  {
   ArrayList lines = getLayersCrossFault(fault);	
   int nLayer = lines.size();
   for(int i=0; i<nLayer; i++)
   {
    Line line = (Line)lines.get(i);
    if(line.lineType == 1)
    {
     addBrokenLineOneFault(line, fault);	
    }
    else if(line.lineType == 2)
    {
     addBrokenLineMoreFaults(line, fault);		
    }
   }	  
  }
	  
  /**
   * Removing the whole line first leaves iLayer as the slot where addBrokenLine inserts the
   * pieces. The line itself is not added back.
   */
  private void addBrokenLineOneFault(Line layer, Line fault)
  {
   int iLayer = doc.getLayerIndexFromID(layer.id);
   doc.lineSet.remove(iLayer); 
    
   ArrayList faults = new ArrayList();
   faults.add(fault);
   addBrokenLine(layer, iLayer, faults);
  }
  
  /**
   * Splits one piece at a new type 5 line. The original keeps its left bound and takes the new
   * line as its right bound. A copy with a new id takes the new line as its left bound and keeps
   * the old right bound. A bound id of 0, or one not found, leaves that side open.
   */
  private void addBrokenLineMoreFaults(Line segment, Line fault)
  {
   int iLayer = doc.getLayerIndexFromID(segment.id);
   
   // The copy is taken before the original's bounds and view points change, so both start from the
   // same real points.
   Line segment2 = segment.copy();
   segment2.id   = doc.getUniqueID();
   segment2.lineType = 2;
   
   Line fault1 = doc.getLayerFromID(segment.leftFaultID);
   Line fault2 = doc.getLayerFromID(segment.rightFaultID);
   
   if(fault1 != null && fault2 != null)
   {
    segment.leftFaultID  = fault1.id;
	segment.rightFaultID = fault.id;
	
	segment2.leftFaultID  = fault.id;
	segment2.rightFaultID = fault2.id;

	Point p1 = getIntersectoint(segment,fault1);
	Point p2 = getIntersectoint(segment,fault);
	setViewPointCenter(segment,p1,p2);
	cutSegment(segment);

	p1 = getIntersectoint(segment2,fault);
	p2 = getIntersectoint(segment2,fault2);
	setViewPointCenter(segment2,p1,p2);
	cutSegment(segment2);
	
	// The copy goes right after the original in lineSet, or at the end when the original is last
	// or its id was not found.
	if(iLayer == -1 || iLayer == doc.getLayerCount()-1)
	{	
     doc.lineSet.add(segment2);	  
	}
	else
	{
     doc.lineSet.add(iLayer+1,segment2);		
	}
   }
   else if(fault1 != null)
   {
	// Only the left bound exists, so the copy is open to the right and keeps everything from the
	// new crossing onward.
	segment.leftFaultID  = fault1.id;
	segment.rightFaultID = fault.id;
	
	segment2.leftFaultID  = fault.id;
	segment2.rightFaultID = 0;

	Point p1 = getIntersectoint(segment,fault1);
	Point p2 = getIntersectoint(segment,fault);
	setViewPointCenter(segment,p1,p2);
	cutSegment(segment);
	
	Point p = getIntersectoint(segment2, fault);
	setViewPointRight(segment2,p);
	cutSegment(segment2);
	
	if(iLayer == -1  || iLayer == doc.getLayerCount()-1)
	{	
     doc.lineSet.add(segment2);
	}
	else
	{
     doc.lineSet.add(iLayer+1,segment2);
	} 
   }
   else if(fault2 != null)
   {
    // Only the right bound exists, so the original is open to the left and ends at the new
    // crossing.
    segment.leftFaultID  = 0;
	segment.rightFaultID = fault.id;
	
	segment2.leftFaultID  = fault.id;
	segment2.rightFaultID = fault2.id;
		  
	Point p = getIntersectoint(segment,fault);
	setViewPointLeft(segment,p);
	cutSegment(segment);

	Point p1 = getIntersectoint(segment2, fault);
	Point p2 = getIntersectoint(segment2, fault2);
	setViewPointCenter(segment2,p1,p2);
	cutSegment(segment2);
	
	if(iLayer == -1  || iLayer == doc.getLayerCount()-1)
	{	
     doc.lineSet.add(segment2);
	}
	else
	{
     doc.lineSet.add(iLayer+1,segment2);
	}
   }
   else
   {
	// With no bound found, the piece is handled like a whole line: it is removed, then re-cut at
	// this line alone.
	addBrokenLineOneFault(segment, fault);
   }
  }
  
  /**
   * Re-cuts a line at every type 5 line it crosses. The caller removes the line from lineSet first
   * and passes its former index.
   */
  public void addBrokenLine(Line layer, int iLayer)
  {
   ArrayList faults = getFaultsCrossLayer(layer);
   addBrokenLine(layer, iLayer, faults);   
  }
   
  /**
   * Adds up to faults.size()+1 type 2 copies of the line, each with a new id: a left piece ending
   * at the first crossing, one piece between each neighbouring pair, and a right piece starting at
   * the last crossing. Each copy is clamped with cutSegment. An empty fault list makes get(0)
   * throw.
   */
  private void addBrokenLine(Line layer, int iLayer, ArrayList faults)
  {
   Point mp,mp1,mp2; 
   Line fault = (Line)faults.get(0);
   
   Line line0 = layer.copy();
   line0.id = doc.getUniqueID();
   line0.lineType = 2;
	  
   line0.rightFaultID = fault.id;
	  
   Point p = getIntersectoint(line0,fault);
   mp = line0.getFirstMasterPoint();	  
   // The left piece is kept only when the line starts left of the first crossing.
   if(mp.x < p.x)
   {
	setViewPointLeft(line0,p);
	if(iLayer == -1  || iLayer == doc.getLayerCount()-1)
	{
     doc.lineSet.add(line0);
	}
	else
	{
     // iLayer++ inserts at the current slot and then moves on, so the pieces land in left-to-right
     // order in lineSet.
     doc.lineSet.add(iLayer++,line0);
	}
	cutSegment(line0);
   } 
    
   int nFault = faults.size();    
   for(int i=1; i<nFault; i++)
   {
    Line fault1 = (Line)faults.get(i-1);
    Line fault2 = (Line)faults.get(  i  );
 
    Line line = layer.copy();
    line.id = doc.getUniqueID();
    line.lineType = 2;
 
    line.leftFaultID  = fault1.id;
    line.rightFaultID = fault2.id;
 
    Point p1 = getIntersectoint(line,fault1);
    Point p2 = getIntersectoint(line,fault2);

    mp1 = line.getFirstMasterPoint();
    mp2 = line.getLastMasterPoint();
    
  	// A middle piece is kept only when the line reaches past both crossings. Example: master x
  	// running 0..100 with crossings at 30 and 60 passes, because 0 < 60 and 100 > 30.
  	if(mp1.x < p2.x && mp2.x > p1.x)
  	{
     setViewPointCenter(line,p1,p2);
	 if(iLayer == -1  || iLayer == doc.getLayerCount()-1)
	 {
      doc.lineSet.add(line);
	 }
	 else
	 {
      doc.lineSet.add(iLayer++,line);
	 }
	 cutSegment(line);
  	}   
   }
   
   fault = (Line)faults.get(nFault-1);
   
   line0 = layer.copy();
   line0.id = doc.getUniqueID();
   line0.lineType = 2;
	
   line0.leftFaultID = fault.id;
	
   p = getIntersectoint(line0,fault);
   mp = line0.getLastMasterPoint();	  
   // The right piece is kept only when the line ends right of the last crossing.
   if(mp.x > p.x)
   {
	setViewPointRight(line0,p);
	if(iLayer == -1  || iLayer == doc.getLayerCount()-1)
	{
     doc.lineSet.add(line0);
	}
	else
	{
     doc.lineSet.add(iLayer++,line0);
	}
    cutSegment(line0);
   }   	  
  }
  
  /**
   * Keeps real points 0..ip-1, then ends at the crossing. A null crossing leaves the view points
   * untouched. Example: ip 3 keeps real points 0, 1 and 2, then the crossing.
   */
  private void setViewPointLeft(Line line, Point crossPoint)
  {
   if(crossPoint == null)return; 
		  
   line.clearViewPoint();
   int n = crossPoint.ip;
   for(int i=0; i<n; i++)
   {
    Point p =  line.getRealPoint(i);
    line.addViewPoint(p);	   
   }
   line.addViewPoint(crossPoint);
  }
  
  /**
   * Starts the view at the crossing, then keeps real points from ip onward.
   */
  private void setViewPointRight(Line line, Point crossPoint)
  {
   // A null crossing leaves the current view points untouched.
   if(crossPoint == null)return;
			
   line.clearViewPoint();
   line.addViewPoint(crossPoint);
	  
   int n = crossPoint.ip;
   int m = line.getRealPointCount();
   for(int i=n; i<m; i++)
   {
    Point p =  line.getRealPoint(i);
    line.addViewPoint(p);	   
   } 
  }
  
  /**
   * View runs p1, real points p1.ip .. p2.ip-1, then p2. Example: ip values 2 and 5 keep real
   * points 2, 3 and 4.
   */
  private void setViewPointCenter(Line line, Point p1, Point p2)
  {
   // If either crossing is null, the old view points stay. When p1.ip exceeds p2.ip-1, only the
   // two crossings are kept.
   if(p1 == null || p2 == null)return;		  
		  
   line.clearViewPoint();
   line.addViewPoint(p1);
   
   int n1 = p1.ip;
   int n2 = p2.ip-1;
   for(int i=n1; i<=n2; i++)
   {
    Point p =  line.getRealPoint(i);
    line.addViewPoint(p);	   
   }
   line.addViewPoint(p2);
  }
  
  // type 1 keeps the points below cutLine, type 2 keeps them above
  private void cutTopBotttom(Line cutLine, Line line, int type)
  {
   int n = cutLine.getViewPointCount();
   int m = line.getViewPointCount();
  
   // ii carries the matching cut segment from one point to the next, so the scan expects both
   // lines to run in increasing x. A point outside the cut line's x-range is not changed.
   int ii=1;
   for(int i=0; i<m; i++)
   {
    Point p = line.getViewPoint(i);
	for(int j=ii; j<n; j++)
	{
	 Point p1 = cutLine.getViewPoint(j-1);
	 Point p2 = cutLine.getViewPoint(  j  ); 
	 if(p1.x <= p.x && p.x <= p2.x)
	 {
	  // Linear interpolation of the cut line at p.x, and the point's y is changed in place.
	  // Example: cut segment (0,10)-(10,20) at p.x=4 gives y=14, so in mode 1 a point with y=12
	  // becomes 14.
	  float y = p1.y + (p.x - p1.x) * (p2.y - p1.y)/(p2.x - p1.x); 	 
	  if(type == 1)
  	  {
	   if(p.y < y){p.y=y;}
	  } 
	  else if(type == 2)
	  {
	   if(p.y > y){p.y=y;}
	  }
	  ii = j;
	  break;
	 }
	}    
   }
  }
    
  /**
   * Returns the type 2 lines in lineSet order, in a new list that holds the same Line objects.
   */
  public ArrayList getTotalSegments()
  {
   ArrayList data = new ArrayList();
   int n = doc.lineSet.size();
   for(int i=0; i<n; i++)
   {
    Line line = doc.lineSet.get(i);
    if(line.lineType == 2)
    {
     data.add(line);	
    }	   
   }	  
   return data;  
  }
  
  /**
   * Rebuilds view points from real points, clipped at whichever bound ids still resolve in doc.
   * With a left bound only, the piece keeps everything right of that crossing. With a right bound
   * only, it keeps everything left of it. With neither, the real points are added to the view
   * without clearing first. Unlike resetSegmentByFault, it does not call cutSegment.
   */
  public void resetSegment(Line line)
  {
   boolean ok = false;	  
   Line fault1 = doc.getLayerFromID(line.leftFaultID);
   Line fault2 = doc.getLayerFromID(line.rightFaultID);
   if(fault1 != null && fault2 != null)
   {
    Point p1 = getIntersectoint(line,fault1);
    Point p2 = getIntersectoint(line,fault2);
    setViewPointCenter(line,p1,p2); 
    ok = true;
   }
   else if(fault1 != null)
   {
	Point p = getIntersectoint(line,fault1);
    setViewPointRight(line, p);
    ok = true;
   }
   else if(fault2 != null)
   {
	Point p = getIntersectoint(line,fault2);
	setViewPointLeft(line, p);
	ok = true;    
   }
   if(!ok)
   {
    line.addViewPoint(line.realPoint);	   
   }
  }
  
  /**
   * After a type 5 line changes, recomputes every piece bounded by it, pairing it with the piece's
   * other bound when that id is above 0, and then clamps with cutSegment. Pieces not bounded by
   * this line are untouched.
   */
  public void resetSegmentByFault(Line fault)
  {
   ArrayList segments = getTotalSegments();
   int n = segments.size();
   for(int i=0; i<n; i++)
   {
	boolean ok = false;	  
	Line segment = (Line)segments.get(i);
	if(segment.leftFaultID == fault.id)
	{
	 if(segment.rightFaultID > 0)
	 {
      Line fault2 = doc.getLayerFromID(segment.rightFaultID);
      Point p1 = getIntersectoint(segment,fault);
      Point p2 = getIntersectoint(segment,fault2);
      setViewPointCenter(segment,p1,p2);	 
	 }
	 else
	 {
      Point p = getIntersectoint(segment,fault);
      setViewPointRight(segment,p); 
	 }
	 ok = true;
	}
	else if(segment.rightFaultID == fault.id)
	{
	 if(segment.leftFaultID > 0)
	 {
      Line fault1 = doc.getLayerFromID(segment.leftFaultID);
	  Point p1 = getIntersectoint(segment,fault1);
      Point p2 = getIntersectoint(segment,fault);
      setViewPointCenter(segment,p1,p2);	 
	 }
	 else
	 {
      Point p = getIntersectoint(segment,fault);
	  setViewPointLeft(segment,p);  
	 }
	 ok = true;
	}	
	if(ok)cutSegment(segment);
   }	  
  }
  
  /**
   * Restores every piece's view points from its real points, then clamps them again between the
   * neighbouring type 1 lines.
   */
  public void cutSegments()
  {
   ArrayList segments = getTotalSegments();
   int n = segments.size();
   for(int i=0; i<n; i++)
   {
    Line segment = (Line)segments.get(i);
    segment.copyRealPointToViewPoint();
    cutSegment(segment);
   }  
  }
  
  /**
   * Picks a probe point inside the piece. The first and last view points of a bounded piece are
   * the crossings themselves, so the probe is the second view point with a left bound, the second
   * to last with a right bound (this wins when both exist), or otherwise the middle master point.
   * doc's top and bottom lookups at the probe give the neighbours. Only type 1 neighbours clamp:
   * the top one in mode 1 and the bottom one in mode 2.
   */
  public void cutSegment(Line segment)
  { 
   Point p=null; 
   if(segment.leftFaultID > 0)
   {
    p = segment.getViewPoint(1);
   } 
   if(segment.rightFaultID > 0)
   {
	p = segment.getViewPoint(segment.getViewPointCount()-2);  	 
   }
   if(p == null)
   {
    p = segment.getMasterPoint(segment.getMasterPointCount()/2);
   }
 
   int index1 = doc.getTopLayerIndex(p.x, p.y, false);
   int index2 = doc.getBottomLayerIndex(p.x, p.y, false);

   Line topLine    = doc.getLayer(index1);
   Line bottomLine = doc.getLayer(index2);

   if(topLine != null && (topLine.lineType == 1))
   {
    cutTopBotttom(topLine,segment,1);
   }

   if(bottomLine != null && (bottomLine.lineType == 1))
   {
    cutTopBotttom(bottomLine,segment,2);
   } 
  }
  
  /**
   * Detaches pieces from the type 5 line with id faultID by zeroing that bound. A piece that still
   * crosses a type 5 line is removed and re-cut through doc.faultdoc; otherwise it is clamped
   * again. A piece left with both ids at 0 turns back into type 1.
   */
  public void setSegmentToLayer(int faultID)
  {
   ArrayList segments = getTotalSegments();
   int n = segments.size();
   for(int i=0; i<n; i++)
   {
	Line segment = (Line)segments.get(i);
	if(segment.leftFaultID == faultID || segment.rightFaultID == faultID)
	{
	 if(segment.leftFaultID == faultID)
	 {
	  segment.leftFaultID = 0;    
	 }
	 if(segment.rightFaultID == faultID)
	 {
	  segment.rightFaultID = 0;    
	 }

	 segment.addViewPoint(segment.realPoint);
	 
	 if(isLayerCrossFaults(segment))
	 {
	  int iLayer = doc.getLayerIndexFromID(segment.id);
	  doc.lineSet.remove(iLayer);
	  doc.faultdoc.addBrokenLine(segment,iLayer);	   
	 }
	 else
	 {
	  cutSegment(segment);
	 }
	 
	 if(segment.leftFaultID == 0 && segment.rightFaultID == 0)
	 {
	  segment.lineType = 1;
	 }
	}	   
   }	  
  }
  
  /**
   * Widens shap's bounds by one doc.dx and one doc.dz step on each side. Example: bounds x
   * 100..300 with dx 10 give xmin 90 and xmax 310.
   */
  public void setShapRange()
  { 
   Rectangle2D rec = shap.getBounds2D();
   xmin = (float)rec.getMinX() - doc.dx;
   xmax = (float)rec.getMaxX() + doc.dx;
   zmin = (float)rec.getMinY() - doc.dz;
   zmax = (float)rec.getMaxY() + doc.dz;   
  }
  
  /**
   * Point test against the outline of the last polygon built.
   */
  public boolean contains(float x, float y)
  {
   return shap.contains(x, y);   
  }
  
  /**
   * Builds the region between lines i1 and i2 and stores its outline in shap. An i1 of -1 closes
   * the region along doc.zMin, and an i2 of -1 closes it along doc.zMax. Otherwise the pair of
   * line types selects a builder. Any other pair leaves polygon null, and the getPolyShape call
   * then throws.
   */
  public cgPolygon getSegmentPolygon(int i1, int i2)
  {
   cgPolygon polygon = null;	  
   if(i1==-1)
   {
    polygon = getSegmentPolygon2(i2);	   
   }
   else if(i2==-1)
   {
    polygon = getSegmentPolygon1(i1);	   
   }
   else
   {
    Line line1 = doc.getLayer(i1);
    Line line2 = doc.getLayer(i2);
    if(line1.lineType == 2 && 
       line2.lineType == 2)
    {	
	 polygon = getSegmentPolygon22(i1,i2);
    }
    else if(line1.lineType == 2 &&
            line2.lineType == 1)
    {
     polygon = getSegmentPolygon21(i1,i2,1);
    }
    else if(line1.lineType == 2 &&
            line2.lineType == 3)
    {
     polygon = getSegmentPolygon21(i1,i2,3);		
    }
    else if(line1.lineType == 1 &&
            line2.lineType == 2)
    {
     polygon = getSegmentPolygon12(i1,i2,1);		
    }
    else if(line1.lineType == 3 &&
            line2.lineType == 2)
    {
     polygon = getSegmentPolygon12(i1,i2,3);
    }
   }	  
   shap = (GeneralPath)polygon.getPolyShape();	  
   return polygon;
  }
  
  /**
   * i1 is a piece and i2 a type 1 or 3 line. Each bound's last view segment is extended to
   * doc.zMax to find where it meets line i2. In mode 1 the first hit is taken; in mode 3 it is the
   * hit whose segment end has the smallest y, because zz starts at zMax and only shrinks.
   */
  private cgPolygon getSegmentPolygon21(int i1, int i2, int type)
  {
   Point p011,p022;	  
   p011 = p022 = null;
   
   Line line1 = doc.getLayer(i1);
   Line line2 = doc.getLayer(i2);
   int n2 = line2.getViewPointCount();
   
   int ii1 = 0;
   int ii2 = n2-1;
   
   if(line1.leftFaultID > 0)
   {
    Line fault = doc.getLayerFromID(line1.leftFaultID);   
    int n = fault.getViewPointCount();
    Point p1 = fault.getViewPoint(n-1);
    Point p2 = fault.getViewPoint(n-2);
    
    // Example: last points (50,400) and (40,300) with zMax 500 give x1 = 50 + (-10)*100/(-100) =
    // 60. The test segment then runs from (60,500) back to (40,300).
    float x1 = p1.x + (p2.x - p1.x) * (doc.zMax - p1.y)/(p2.y - p1.y); 
    float y1 = doc.zMax;
    
    float x2 = p2.x;
    float y2 = p2.y;
   
    float zz = doc.zMax;
    
    for(int ip=1; ip<n2; ip++)
    {
     Point p21 = line2.getViewPoint(ip-1);	
	 Point p22 = line2.getViewPoint(  ip  );
	 
	 double x3 = p21.x;
	 double y3 = p21.y;
	 double x4 = p22.x;
	 double y4 = p22.y;
	 if(Line2D.linesIntersect(x1,y1,x2,y2,x3,y3,x4,y4))
	 {
	  if(type==1)
	  {		 
	   p011 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
	   // ii1 = ip here and ii2 = ip-1 below keep exactly line i2's points that lie between the two
	   // crossings.
	   ii1  = ip;
	   break;  
	  }
	  else if(type==3)
	  {
	   if(zz > p22.y)	  
	   {
	    p011 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
	    zz  = p22.y;
	    ii1 = ip;
	   }   
	  }
	 }
    }
   }
   
   if(line1.rightFaultID > 0)
   {
    Line fault = doc.getLayerFromID(line1.rightFaultID);   
    int n = fault.getViewPointCount();
    Point p1 = fault.getViewPoint(n-1);
    Point p2 = fault.getViewPoint(n-2);
    
    float x1 = p1.x + (p2.x - p1.x) * (doc.zMax - p1.y)/(p2.y - p1.y); 
    float y1 = doc.zMax;
    
    float x2 = p2.x;
    float y2 = p2.y;
    
    float zz = doc.zMax; 
    
    for(int ip=1; ip<n2; ip++)
    {
     Point p21 = line2.getViewPoint(ip-1);	
 	 Point p22 = line2.getViewPoint(  ip  );
	 
	 double x3 = p21.x;
	 double y3 = p21.y;
	 double x4 = p22.x;
	 double y4 = p22.y;
	 if(Line2D.linesIntersect(x1,y1,x2,y2,x3,y3,x4,y4))
	 {
	  if(type==1)
	  {   
	   p022 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
	   ii2  = ip-1;
	   break;	  
	  }
	  else if(type==3)
	  {
	   if(zz > p22.y)
	   {
	    zz = p22.y;
        p022 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
        ii2  = ip-1;
	   }	  
	  }
	 }
    }
   }
   
   if(type==3)
   {
    oIndex1 = ii1-1;
    oIndex2 = ii2+1;
    if(oIndex1<0)oIndex1=0;
    if(oIndex2>=n2)oIndex2 = n2-1;	   
   }
   
   double[] X = doc.linedoc.getLineX(i1);
   double[] Y = doc.linedoc.getLineY(i1);
   
   cgPolygon polygon = new cgPolygon(X.length,X,Y);
   
   if(line1.leftFaultID > 0)
   {
    Point p0 = line1.getFirstViewPoint();
    Line fault1 = doc.getLayerFromID(line1.leftFaultID);
    int n = fault1.getViewPointCount();
    for(int i=0; i<n; i++)
    {
     Point p = fault1.getViewPoint(i);
     if(p.y > p0.y)
     {
      // Every insert prepends. The finished outline therefore runs through the right bound's
      // points in index order, p022, line i2 from ii2 back to ii1, p011, the left bound in reverse
      // index order, and then piece i1's own coordinates. Only bound points with y greater than
      // the piece's end point are used.
      polygon.insert(0, p.x, p.y);
     }	 
    }
   }
   
   if(p011 != null)
   {
    polygon.insert(0, p011.x, p011.y);
   }
   
   for(int i=ii1; i<=ii2; i++)
   {
	Point p = line2.getViewPoint(i);
	polygon.insert(0,p.x,p.y); 	 
   }
 
   if(p022 != null)
   {
    polygon.insert(0, p022.x, p022.y);
   }
   
   if(line1.rightFaultID > 0)
   {
	Point p0 = line1.getLastViewPoint();
    Line fault2 = doc.getLayerFromID(line1.rightFaultID);
    int n = fault2.getViewPointCount();
    for(int i=n-1; i>=0; i--)
    {
     Point p = fault2.getViewPoint(i);
     if(p.y > p0.y)
     {
      polygon.insert(0, p.x, p.y);
     }	 
    }
   }      
   return polygon;
  }
  
  /**
   * Mirror of getSegmentPolygon21 with piece i2 and a type 1 or 3 line i1. Each bound's first view
   * segment is extended to doc.zMin. In mode 3 the hit kept is the one whose segment end has the
   * largest y, and only bound points with y less than the piece's end point are used.
   */
  private cgPolygon getSegmentPolygon12(int i1, int i2, int type)
  {
   Point p011,p022;	  
   p011 = p022 = null;
   
   Line line1 = doc.getLayer(i1);
   Line line2 = doc.getLayer(i2);
   int n1     = line1.getViewPointCount();
   
   int ii1 = 0;
   int ii2 = n1-1;
   
   if(line2.leftFaultID > 0)
   {
	Line fault = doc.getLayerFromID(line2.leftFaultID);   
    Point p1 = fault.getViewPoint(0);
    Point p2 = fault.getViewPoint(1);
       
    float x1 = p1.x + (p2.x - p1.x) * (doc.zMin - p1.y)/(p2.y - p1.y); 
    float y1 = doc.zMin;

    float x2 = p2.x;
    float y2 = p2.y;
       
    float zz = doc.zMin;
       
    for(int ip=1; ip<n1; ip++)
    {
     Point p21 = line1.getViewPoint(ip-1);	
 	 Point p22 = line1.getViewPoint(  ip  );
	 
 	 double x3 = p21.x;
	 double y3 = p21.y;
	 double x4 = p22.x;
	 double y4 = p22.y;
	 if(Line2D.linesIntersect(x1,y1,x2,y2,x3,y3,x4,y4))
	 {
	  if(type == 1)
	  {
	   p011 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
       ii1  = ip;
       break;		  
	  }
	  else if(type == 3)
	  {
	   if(zz < p22.y)
	   {
		zz   = p22.y;  
	    p011 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
        ii1  = ip;		  
	   }	  
	  }
	 }
    }
   }
   
   if(line2.rightFaultID > 0)
   {
	Line fault = doc.getLayerFromID(line2.rightFaultID);   
    Point p1 = fault.getViewPoint(0);
    Point p2 = fault.getViewPoint(1);
       
    float x1 = p1.x + (p2.x - p1.x) * (doc.zMin - p1.y)/(p2.y - p1.y); 
    float y1 = doc.zMin;

    float x2 = p2.x;
    float y2 = p2.y; 
       
    float zz = doc.zMin;
       
    for(int ip=1; ip<n1; ip++)
    {
     Point p21 = line1.getViewPoint(ip-1);	
 	 Point p22 = line1.getViewPoint(  ip  );
	 
 	 double x3 = p21.x;
	 double y3 = p21.y;
	 double x4 = p22.x;
	 double y4 = p22.y;
	 if(Line2D.linesIntersect(x1,y1,x2,y2,x3,y3,x4,y4))
	 {
	  if(type == 1)
	  {
	   p022 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);
	   ii2  = ip-1; 
	   break;
	  }
	  else if(type==3)
	  {
	   if(zz < p22.y)
	   {
		zz   = p22.y;  
	    p022 = getIntersectPoint(x1,y1,x2,y2,x3,y3,x4,y4);	
	    ii2  = ip-1;
	   }	  
	  }
	 } 	 
    }
   }
   
   if(type == 3)
   {
    oIndex1 = ii1-1;
    oIndex2 = ii2+1;
    if(oIndex1<0)oIndex1=0;
    if(oIndex2>=n1)oIndex2 = n1-1;	   
   }
   
   double[] X = doc.linedoc.getLineX(i2);
   double[] Y = doc.linedoc.getLineY(i2);

   cgPolygon polygon = new cgPolygon(X.length,X,Y);
   
   if(line2.leftFaultID > 0)
   {
	Point p0 = line2.getFirstViewPoint();
    Line fault1 = doc.getLayerFromID(line2.leftFaultID);
    int n = fault1.getViewPointCount();
    for(int i=n-1; i>=0; i--)
    {
     Point p = fault1.getViewPoint(i);
     if(p.y < p0.y)
     {
       polygon.insert(0, p.x, p.y);
     }	 
    }
   }
   
   if(p011 != null)
   {
    polygon.insert(0, p011.x, p011.y);
   }
   
   for(int i=ii1; i<=ii2; i++)
   {
    Point p = line1.getViewPoint(i);
    polygon.insert(0,p.x,p.y); 	 
   }
      
   if(p022 != null)
   {
    polygon.insert(0, p022.x, p022.y);
   }
 
   if(line2.rightFaultID > 0)
   {
	Point p0 = line2.getLastViewPoint();
    Line fault2 = doc.getLayerFromID(line2.rightFaultID);
    int n = fault2.getViewPointCount();
    for(int i=0; i<n; i++)
    {
     Point p = fault2.getViewPoint(i);
     if(p.y < p0.y)
     {
       polygon.insert(0, p.x, p.y);
     }	 
    }
   }      
   return polygon;
  }
  
  /**
   * Both lines are pieces, and the bounds come from i1's ids. A bound point is added only when its
   * y lies strictly between the two pieces' end points on that side. Prepending puts the right
   * bound first, then line i2 in reverse, the left bound, and then piece i1.
   */
  private cgPolygon getSegmentPolygon22(int i1, int i2)
  {
   double[] X1 = doc.linedoc.getLineX(i1);
   double[] Y1 = doc.linedoc.getLineY(i1);
   int n1      = X1.length;
   
   cgPolygon polygon = new cgPolygon(n1,X1,Y1);

   Line line1 = doc.getLayer(i1);
   Line line2 = doc.getLayer(i2);
   
   if(line1.leftFaultID > 0)
   {
	Point p1 = line1.getFirstViewPoint();
	Point p2 = line2.getFirstViewPoint();
	Line fault1 = doc.getLayerFromID(line1.leftFaultID);
    int n = fault1.getViewPointCount();
    for(int i=0; i<n; i++)
    {
     Point p = fault1.getViewPoint(i);
     if(p.y > p1.y && p.y < p2.y)
     {
      polygon.insert(0, p.x, p.y);
     }	 
    }
   }
   
   double[] X2 = doc.linedoc.getLineX(i2);
   double[] Y2 = doc.linedoc.getLineY(i2);
   int n2 = X2.length;
   for(int i=0; i<n2; i++)
   {
    polygon.insert(0,X2[i],Y2[i]);
   } 

   if(line1.rightFaultID > 0)
   {
	Point p1 = line1.getLastViewPoint();
	Point p2 = line2.getLastViewPoint();
	Line fault2 = doc.getLayerFromID(line1.rightFaultID);
    int n = fault2.getViewPointCount();
    for(int i=n-1; i>=0; i--)
    {
     Point p = fault2.getViewPoint(i);
     if(p.y > p1.y && p.y < p2.y)
     {
      polygon.insert(0, p.x, p.y);
     }	 
    }
   }
   
   return polygon;
  }
  
  /**
   * Closes line i2 along doc.zMin. With a bound, it walks that bound's points above the line's end
   * point and extends its first segment to zMin. Without one, it uses the corner at doc.xMin or
   * doc.xMax.
   */
  private cgPolygon getSegmentPolygon2(int i2)
  {
   double[] X = doc.linedoc.getLineX(i2);
   double[] Y = doc.linedoc.getLineY(i2);
   cgPolygon polygon = new cgPolygon(X.length,X,Y);
   Line line2 = doc.getLayer(i2);
   if(line2.leftFaultID > 0)
   {
	Point p0 = line2.getFirstViewPoint();
    Line fault1 = doc.getLayerFromID(line2.leftFaultID);
    int n = fault1.getViewPointCount();
    for(int i=n-1; i>=0; i--)
    {
     Point p = fault1.getViewPoint(i);
     if(p.y < p0.y)
     {
      polygon.insert(0, p.x, p.y);
     }	 
    }
    Point p1 = fault1.getViewPoint(0);
    Point p2 = fault1.getViewPoint(1);
    float x1 = p1.x + (p2.x - p1.x) * (doc.zMin - p1.y)/(p2.y - p1.y); 
    polygon.insert(0,x1,doc.zMin);
   }
   else
   {
	polygon.insert(0,doc.xMin,doc.zMin);  
   }
   if(line2.rightFaultID > 0)
   {
	Point p0 = line2.getLastViewPoint();
    Line fault2 = doc.getLayerFromID(line2.rightFaultID);
    Point p1 = fault2.getViewPoint(0);
    Point p2 = fault2.getViewPoint(1);
    float x2 = p1.x + (p2.x - p1.x) * (doc.zMin - p1.y)/(p2.y - p1.y); 
    polygon.insert(0,x2,doc.zMin);    
    int n = fault2.getViewPointCount();
    for(int i=0; i<n; i++)
    {
     Point p = fault2.getViewPoint(i);
     if(p.y < p0.y)
     {
       polygon.insert(0, p.x, p.y);
     }	 
    }
   }
   else
   {
	polygon.insert(0,doc.xMax,doc.zMin);   
   }
   return polygon;
  }
  
  /**
   * Mirror of getSegmentPolygon2 along doc.zMax. A bound's last segment is extended to zMax, and
   * only bound points with y greater than the line's end point are used.
   */
  private cgPolygon getSegmentPolygon1(int i1)
  {
   double[] X = doc.linedoc.getLineX(i1);
   double[] Y = doc.linedoc.getLineY(i1);
   cgPolygon polygon = new cgPolygon(X.length,X,Y);
   Line line1 = doc.getLayer(i1);
   if(line1.leftFaultID > 0)
   {
	Point p0 = line1.getFirstViewPoint();
    Line fault1 = doc.getLayerFromID(line1.leftFaultID);
    int n = fault1.getViewPointCount();
    for(int i=0; i<n; i++)
    {
     Point p = fault1.getViewPoint(i);
     if(p.y > p0.y)
     {
      polygon.insert(0, p.x, p.y);
     }	 
    }
    Point p1 = fault1.getViewPoint(n-1);
    Point p2 = fault1.getViewPoint(n-2);
    float x1 = p1.x + (p2.x - p1.x) * (doc.zMax - p1.y)/(p2.y - p1.y); 
    polygon.insert(0,x1,doc.zMax);
   }
   else
   {
	polygon.insert(0,doc.xMin,doc.zMax);  
   }
   if(line1.rightFaultID > 0)
   {
	Point p0 = line1.getLastViewPoint();
    Line fault2 = doc.getLayerFromID(line1.rightFaultID);
    int n = fault2.getViewPointCount();
    Point p1 = fault2.getViewPoint(n-1);
    Point p2 = fault2.getViewPoint(n-2);
    float x2 = p1.x + (p2.x - p1.x) * (doc.zMax - p1.y)/(p2.y - p1.y); 
    polygon.insert(0,x2,doc.zMax);    
    for(int i=n-1; i>=0; i--)
    {
     Point p = fault2.getViewPoint(i);
     if(p.y > p0.y)
     {
      polygon.insert(0, p.x, p.y);
     }	 
    }
   }
   else
   {
	polygon.insert(0,doc.xMax,doc.zMax);   
   }
   return polygon;
  }

  /**
   * Returns a line with the same id and type, holding the same view Point objects whose x lies in
   * [xmin, xmax]. It needs setShapRange to have run first.
   */
  public Line getPhantomLine1(Line layer)
  {
   Line line = new Line();
   line.id = layer.id;
   line.lineType = layer.lineType;
   int np = layer.getViewPointCount();
   for(int i=0; i<np; i++)
   {
    Point p = layer.getViewPoint(i);
    if(p.x >= xmin && p.x <= xmax)
    {
     line.viewPoint.add(p);
    }	   
   }
   return line;
  }
	  
  public Line getPhantomLine2(Line segment)
  {
   Line line = new Line();
   line.id = segment.id;
   line.lineType = segment.lineType;
   int np = segment.getViewPointCount();
	  
   for(int i=0; i<np; i++)
   {
	Point p = segment.getViewPoint(i);
	if(p.x >= xmin && p.x <= xmax)
	{   
	 line.viewPoint.add(p);
	}  
   }
	  
   // Drops the end points that lie on bound lines. The right end is removed first so that the
   // later remove(0) does not shift the index it uses.
   if(segment.rightFaultID > 0)line.viewPoint.remove(np-1);
   if(segment.leftFaultID > 0)line.viewPoint.remove(0);

   // extrapolate the line in steps of dx out to the shape range
   Point p1 = line.getViewPoint(0);
   if(p1.x > xmin)
   {
    int i = 1;	   
    Point p2 = line.getViewPoint(1);
    while(true)
    {
     // Steps left one doc.dx at a time, carrying the first two points' slope for both y and v, and
     // prepends each new point until x falls below xmin. Example: first x 95, dx 10 and xmin 70
     // add points at 85 and 75.
     float x = p1.x - doc.dx * i++;
     if(x < xmin)break;
     float y = p1.y + (x - p1.x) * (p2.y - p1.y)/(p2.x-p1.x);
     float v = p1.v + (x - p1.x) * (p2.v - p1.v)/(p2.x-p1.x);
     Point p = new Point(x,y);
     p.v = v;
     line.viewPoint.add(0,p);
    }	   
   }
	  
   np = line.getViewPointCount();
   p1 = line.getViewPoint(np-1);
	  
   if(p1.x < xmax)
   {
    int i = 1;	   
    Point p2 = line.getViewPoint(np-2);
    while(true)
    {
     // Same extrapolation to the right, using the slope of the last two points, until x passes
     // xmax.
     float x = p1.x + doc.dx * i++;
     if(x > xmax)break;
     float y = p1.y + (x - p1.x) * (p2.y - p1.y)/(p2.x-p1.x);
     float v = p1.v + (x - p1.x) * (p2.v - p1.v)/(p2.x-p1.x);
     Point p = new Point(x,y);
     p.v = v;
     line.viewPoint.add(p);
    }	   
   }
	  
   return line;
  }
	  
}
