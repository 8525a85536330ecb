package com.torvatec.util;

import java.util.Vector;

/**
 * This class alters an existing polygon point
 * by adding, moving, and deleting points.
 */
public class LayerDoc_Point {
	/**
	 * Shared editing state. Every method here reads and writes layerIndex, pointIndex, points,
	 * xArray and yArray on this object.
	 */
	LayerDoc doc;

	public LayerDoc_Point(LayerDoc d) {
		doc = d;
	}

	/**
	 * activate an active point on the polygon
	 */
	public boolean activePoint(float x, float y) {
		// A miss leaves layerIndex negative, and every later edit call then returns false.
		doc.layerIndex = doc.findLayer(x,y);
		if(doc.layerIndex < 0) return false;
		doc.pointIndex = -1;

		doc.xArray = doc.getRealLineX(doc.layerIndex);
		doc.yArray = doc.getRealLineY(doc.layerIndex);

    //initialize points
    Line line = doc.getLayer(doc.layerIndex);
    // Edits work on fresh Point copies, so the layer's own master points stay unchanged until
    // point_final writes them back.
    doc.points.clear();
    for(int i=0; i<line.getMasterPointCount(); i++) {
      Point p = line.getMasterPoint(i);
      doc.points.add(new Point(p.x,p.y));
    }
	doc.activeLine = line.copy();

    return true;
	}

  /**
   * add point
   */
  public boolean addPoint(float x, float y) {
    if(doc.layerIndex < 0) return false;
    //for grid based object
    if(doc.activeLine.lineType==0) {
      addMasterPoint(x,y);
      return true;
    }

    //for time grid line
    if(doc.activeLine.lineType==3) {
      // Type 3 lines keep their end points fixed, so a new point must lie strictly between the
      // first and last x.
      Point p1 = doc.activeLine.getFirstMasterPoint();
      Point p2 = doc.activeLine.getLastMasterPoint();
      if(x<= p1.x || x>=p2.x) return false;
    }

    //add a point to the correct location
    int j=0, np=doc.points.size();
    for(j=0; j<np; j++) {
      Point p = (Point) doc.points.get(j);
      if(p.x>x) break;
    }
    if(j==np) {
      doc.points.add(new Point(x,y));
    }
    else doc.points.insertElementAt(new Point(x,y),j);

    setLine();
    return true;
  }//end addPoint

	/**
	 * delete point
	 */
	public boolean deletePoint(float x, float y) {
		if(doc.layerIndex < 0) return false;
		int ip = findMasterPoint(x,y);

    //For time grid line, checking start and end point
    if(doc.activeLine.lineType==3) {
      // The end points of a type 3 line cannot be deleted.
      if(ip==0 || ip==doc.points.size()-1) return false;
    }

    //delete a point
    if(ip<0) return false;
    doc.points.removeElementAt(ip);
    setLine();
    return true;
  }
  /**
   * initialize moving, reference point coordinates
   */
  public boolean movePoint_init(float x, float y) {
    if(doc.layerIndex < 0) return false;
		doc.pointIndex = findMasterPoint(x,y);

    //For time grid line, checking start and end point
    if(doc.activeLine.lineType==3) {
      // Picking an end point of a type 3 line clears pointIndex, so movePoint_final then does
      // nothing.
      if(doc.pointIndex==0 || doc.pointIndex==doc.points.size()-1) {
        doc.pointIndex = -1;
        return false;
      }
    }

    if(doc.pointIndex < 0) return false;
		doc.X0 = x;
		doc.Y0 = y;
		return true;
  }

  /**
   * move point
   */
  public boolean movePoint_moving(float x, float y) {
    // Only reports whether a drag is active. The point itself changes in movePoint_final.
    if(doc.layerIndex < 0) return false;
    if(doc.pointIndex < 0) return false;
return true;
  }

	/**
	 * move point
	 */
	public boolean movePoint_final(float x, float y) {
		if(doc.layerIndex < 0) return false;
		if(doc.pointIndex < 0) return false;

		//move point
		Point p = (Point) doc.points.get(doc.pointIndex);
		p.x = x;
    p.y = y;
    setLine();
    return true;
	}

	/**
	 * final point
	 */
	public void point_final() {
	  // Writes the edited points back into the layer's line.
	  Line line =  doc.getLayer(doc.layerIndex);

    line.clearMasterPoint();
    line.addMasterPoint(doc.points);

	  //for grid based object
	  if(line.lineType==0) {
  		//create the original line points
  		doc.gridObject(line);

      line.addViewPoint(line.realPoint);

      //free memory
      doc.points.clear();
      doc.activeLine = line;

    } else {
      //create the original line points
      int size = line.getRealPointCount();
      // Relies on getRealPoint returning the stored Point, so setting p.y changes the line. yArray
      // must hold at least as many values as the line has real points.
      for(int i=0; i<size; i++) {
        Point p = line.getRealPoint(i);
        p.y = (float) doc.yArray[i];
      }

  		//smooth the line
  		doc.smoothLine(line);

  		//maintain features on grid lines
  		doc.point_final_setCrossLines(line);
    }
	}

	private void setLine() {
    if(doc.activeLine.lineType==0) {
      setObjectLine();
      return;
    }
    Vector tempPoints = null;
    if(doc.activeLine.lineType==1) tempPoints = doc.extendMasterLine(doc.points,true,true);
    else if(doc.activeLine.lineType==3) tempPoints = doc.extendMasterLine(doc.points,false,false);
    // Samples the curve at x = p0.x + dx*ip. Left of point 1 it extrapolates the first two points,
    // and right of point size-2 the last two. Otherwise it interpolates the enclosing segment,
    // e.g. (0,0)-(10,20) at x=4 gives y=8.
    Point p0=(Point)tempPoints.get(0);
    for(int ip=0; ip<doc.xArray.length; ip++) {
      float x = p0.x+doc.dx*ip;

      Point p1 = (Point) tempPoints.get(1);
      int k = tempPoints.size()-2;
      if(k<0) k=0;
      Point p2 = (Point) tempPoints.get(k);
      if(x<p1.x) {
        p2 = (Point) tempPoints.get(0);
        float y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
        doc.xArray[ip] = x;
        doc.yArray[ip] = y;
      } else if(x>p2.x) {
        p1 = (Point) tempPoints.get(tempPoints.size()-1);
        float y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
        doc.xArray[ip] = x;
        doc.yArray[ip] = y;
      } else for(int i=2; i<tempPoints.size()-1; i++) {
        p1 = (Point) tempPoints.get(i-1);
        p2 = (Point) tempPoints.get(i);
        if(p1.x<=x && x<=p2.x) {
          float y = p1.y+(x-p1.x)*(p2.y-p1.y)/(p2.x-p1.x);
          doc.xArray[ip] = x;
          doc.yArray[ip] = y;
          break;
        }
      }
    }
  }

  /**
   * Rebuilds xArray and yArray from scratch, so their length follows the grid object's real point
   * count.
   */
  private void setObjectLine() {
    Line line = new Line();
    line.addMasterPoint(doc.points);

		doc.gridObject(line);
		int size = line.getRealPointCount();
		doc.xArray = new double[size];
		doc.yArray = new double[size];
    for(int i=0; i<size; i++) {
      Point p = line.getRealPoint(i);
			doc.xArray[i] = p.x;
			doc.yArray[i] = p.y;
		}

	}
	/**
	 * Only points within one grid cell of (x,y) in both directions qualify. Among them the
	 * smallest mean absolute offset wins, and the first wins a tie. The result is -1 when none
	 * qualify.
	 */
	private int findMasterPoint(float x, float y) {
		float ddx = doc.getGridSizeX();
		float ddz = doc.getGridSizeZ();
		int index=-1;

		float dd = Float.MAX_VALUE;
		for(int i=0; i<doc.points.size(); i++) {
			Point p = (Point) doc.points.get(i);
			if(Math.abs(p.x-x)<ddx && Math.abs(p.y-y)<ddz) {
				float d = (Math.abs(p.x-x)+Math.abs(p.y-y))/2;
				if(dd>d) {
					dd = d;
					index = i;
				}
			}
		}
		return index;
	}


  /**
   * Add new point.
   * This method finds an appropriate position i to insert a new point.
   * The coordinates of the point is unchanged.
   */
  public void addMasterPoint(float x, float y) {
    Vector masterPoints = doc.points;
    int pointCount = masterPoints.size();

    // initial data
    int index1 = pointCount-1;
    // Starts with the closing edge from the last point to the first. Inserting at index 0 places
    // the point on that edge.
    int index2 = 0;
    Point p1 = (Point) masterPoints.elementAt(index1);
    Point p2 = (Point) masterPoints.elementAt(index2);
    // Line through p1 and p2 as a*x+b*y+c=0 with b=1; (x0,y0) is the foot of the perpendicular.
    // E.g. p1=(0,0), p2=(4,4) and point (0,2) give distance about 1.414 and foot (1,1).
    float k = (p2.y-p1.y)/(p2.x-p1.x);
  	float a = -k;
    float b = 1;
    float c = k*p1.x-p1.y;
    double dd = Math.abs(a*x+b*y+c)/ Math.sqrt(a*a+b*b); //distance
   	float x0 = (b*b*x-a*b*y-a*c)/(a*a+b*b);
    float y0 = (a*a*y-a*b*x-b*c)/(a*a+b*b);
    if (p2.x == p1.x) { // vertical edge x = p1.x: the slope is infinite
      dd = Math.abs(x - p1.x);
      x0 = p1.x;
      y0 = y;
    }
    // An edge counts only if the foot falls strictly inside its x or y range. Otherwise its
    // distance is made infinite.
    if((p2.x<x0 && x0<p1.x) || (p1.x<x0 && x0<p2.x) || (p2.y<y0 && y0<p1.y) || (p1.y<y0 && y0<p2.y)) {
    } else{
      dd = Double.POSITIVE_INFINITY;
    }

    // other cases
    for(int i=0; i<pointCount-1; i++) {
    	p1 = (Point) masterPoints.elementAt(i);
    	p2 = (Point) masterPoints.elementAt(i+1);
      k = (p2.y-p1.y)/(p2.x-p1.x);
    	a = -k;
    	b = 1;
    	c = k*p1.x-p1.y;

    	double d = Math.abs(a*x+b*y+c)/ Math.sqrt(a*a+b*b); //distance
    	x0 = (b*b*x-a*b*y-a*c)/(a*a+b*b);
    	y0 = (a*a*y-a*b*x-b*c)/(a*a+b*b);
    	if (p2.x == p1.x) { // vertical edge x = p1.x
    		d = Math.abs(x - p1.x);
    		x0 = p1.x;
    		y0 = y;
    	}

    	if((p2.x<x0 && x0<p1.x) || (p1.x<x0 && x0<p2.x) || (p2.y<y0 && y0<p1.y) || (p1.y<y0 && y0<p2.y)) {
				if(d<dd) {
					dd = d;
					index2 = i+1;
				}
    	}
    }//end i for-loop

    // If no edge qualifies, index2 stays 0 and the point goes to the front.
    masterPoints.insertElementAt(new Point(x,y),index2);
    setObjectLine();
  }

} //end LayerDoc_Point class
