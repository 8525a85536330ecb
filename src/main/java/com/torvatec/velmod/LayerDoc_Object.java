/*
 * Builds closed outlines (lineType 4) and open layer lines (lineType 3) from the points the user
 * picked in doc.points, and answers geometric questions about them. An add call resamples the
 * picked points at a spacing taken from doc.dx and doc.dz, smooths them, copies them to view
 * points, stores a bounding box and splits the view points into runs whose x only rises (forward)
 * or never rises (backward). Those runs are what inObject, inObjectLayer and the per-x queries
 * read, mostly through the binary search quickSearch, which needs runs sorted by ascending x. The
 * steps must run in that order, because the tests read the bounding box and runs set from the view
 * points. Two buffers, xpoint/npoint and plist, are rewritten by the calls that fill them, so
 * callers must copy their contents before the next such call.
 */
package com.torvatec.velmod;

import java.awt.Frame;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Works on the line list held by the document. It keeps only the two reusable result buffers as
 * state of its own.
 */
public class LayerDoc_Object {
    private LayerDoc doc;
    /**
     * Number of valid entries at the start of xpoint after the latest getLineDFromX call. It
     * ranges from 0 to 10.
     */
    public int npoint;
    /**
     * Allocated lazily with room for 10 values. getLineDFromX overwrites it from index 0 on every
     * call.
     */
    public float[] xpoint; // line distances at x

    /**
     * The same list instance is returned by getObjectLayerPointFromX and
     * getAllObjectLayerPointFromX. Each call clears and refills it, so a result held from an
     * earlier call changes too.
     */
    ArrayList<Point> plist;  // point array for x

    /**
     * Every method dereferences doc, so a null document fails at the first call rather than here.
     */
    public LayerDoc_Object(LayerDoc doc) {
        this.doc = doc;
    }

////////////////////////////////////////////////////////////////////////////////

    public boolean addObject(Frame frame) {
        // This is doc's own list, not a copy. Clearing it at the end leaves the next pick starting
        // empty.
        ArrayList points = doc.points;

        Line line = new Line();
        // lineType 4 is the value that findObject, getObject, getObjectCount and getAllObjects
        // filter on, so this line is counted as an object.
        line.id = doc.getUniqueID();
        line.lineType = 4;

        // The whole picked list becomes the master outline in one call.
        line.addMasterPoint(points);  // set from doc.points
        
        // The outline is resampled as a closed ring, because gridObject pairs the last master
        // point with the first.
        gridObject(line, line.masterPoint);
        // With step 1 each real point becomes the mean of itself and its two ring neighbours.
        smoothLine(line, 1);
        // View points are made only after smoothing, so what is drawn and tested is the smoothed
        // ring.
        line.addViewPoint(line.realPoint);
        // The bounding box must exist before inObject is used, because inObject rejects points
        // outside it first.
        setLineMinMax(line);

        // set forward and backward lines
        setObjectForwardBackwardLine(line);

        // add to lineSet
        doc.lineSet.add(line);

        // Returns true on every path, so a caller cannot tell from the result whether anything was
        // skipped.
        points.clear();
        return true;

    }

    /**
     * Adds an open layer line whose two ends must lie in the same layer band. It rejects the pick
     * with a warning dialog and returns false otherwise, leaving doc.points untouched in that
     * case.
     */
    public boolean addObjectLayer(Frame frame) {
        ArrayList points = doc.points;

        // The picked list must not be empty: points.get(0) on an empty ArrayList throws
        // IndexOutOfBoundsException.
        int np = points.size();
        // A value of -1 means append at the end of lineSet, not insert at an index.
        int iLayer = -1;  // add to anywhere
        
        Point p1 = (Point) points.get(0);
        Point p2 = (Point) points.get(np - 1);
        // With no layers yet there is nothing to cross, so the line is appended.
        if (doc.getLayerCount() > 0) {
          int iLayer1 = doc.getTopLayerIndex(p1.x, p1.y, false);
          int iLayer2 = doc.getTopLayerIndex(p2.x, p2.y, false);
          // Example: if both ends have top layer index 2, the new line is inserted at index 3. If
          // 3 equals the layer count, the line is appended instead.
          if (iLayer1 == iLayer2) {
            // both inside a linelayer, add a new layer under the line layer
            iLayer = iLayer1 + 1;
            if (iLayer == doc.getLayerCount()) { // the last layer
                iLayer = -1;
            }
          } else {
            // both outside a linelayer, add a new layer it is directly above the lower line layer
            iLayer1 = doc.getBottomLayerIndex(p1.x, p1.y, false);
            // Only this branch can leave the two indices unequal, so only an end pair that falls
            // under different bottom layers reaches the rejection below.
            iLayer2 = doc.getBottomLayerIndex(p2.x, p2.y, false);
            iLayer = iLayer1; // bottom line layer
          }
          
          // Compares whichever index pair was computed last. In the first branch the pair is
          // equal, so the check cannot fail there.
          if (iLayer1 != iLayer2) {
            String msg =
                "Line is not valid,\n The first and last points cross a layer.";
            JOptionPane.showMessageDialog(frame, msg,
                                          "Warning",
                                          JOptionPane.WARNING_MESSAGE);
            return false;
          }
      
        }
            
        Line line = new Line();
        line.id = doc.getUniqueID();
        line.lineType = 3;

        // Stores the master points left to right. Example: a pick drawn from x=500 to x=100 is
        // stored from 100 to 500, so the first master point holds the smaller end x. Later x-based
        // runs and searches expect this order.
        if (p1.x > p2.x) {
            for (int i = np - 1; i >= 0; i--) {
                Point p = (Point) points.get(i);
                line.addMasterPoint(p);
            }
        } else {  // p1.x <= p2.x
            for (int i = 0; i < np; i++) {
                Point p = (Point) points.get(i);
                line.addMasterPoint(p);
            }
        }

        // Stored as 1 or 0 from the document's overlap test on the master points.
        line.overlap = doc.isLineOverlap(line.masterPoint) ? 1 : 0;

        // view points
        ArrayList masterLine = doc.extendMasterLine(line.getMasterPoint(),
          true, true);

        // Resamples the extended master line returned by the document, not the raw master points.
        gridObjectLayer(line, masterLine);

        // Smoothing here is the document's own routine for layer lines, not the ring average in
        // smoothLine, which would join the two open ends.
        doc.smoothObjectLayer(line, 1); // line->line

        // after smooth
        setLineLength(line);

        // setLineLength has already set each real point's d before the view points are made from
        // the real points.
        line.addViewPoint(line.realPoint);
        // The bounding box is taken from the final view points.
        setLineMinMax(line);

        // set forward and backward lines
        setForwardBackwardLine(line);

        // add to lineSet
        if (iLayer == -1) {
          // Lands after every existing line.
          doc.lineSet.add(line);
        } else {
          // ArrayList.add(index, ...) shifts the line at iLayer and all later ones one place up.
          doc.lineSet.add(iLayer, line);
        }
        
        points.clear();
        return true;
    }

    /**
     * Resamples a closed ring of master points at a fixed spacing, replacing all current real
     * points.
     */
    public  void gridObject(Line line, ArrayList masterPoint) {

        // The spacing is the mean of doc.dx and doc.dz truncated to an integer. Example: dx=10 and
        // dz=25 give 17.5, stored as 17.0.
        float grid = (int) ((doc.dx + doc.dz) / 2.);
        int np = masterPoint.size();
        line.clearRealPoint();

        Point p1 = null;
        Point p2 = null;

        for (int j = 0; j < np; j++) {
            if (j == 0) {
                // For j=0 the segment runs from the last master point back to the first, which
                // closes the ring.
                p1 = (Point) masterPoint.get(np - 1);
            } else {
                p1 = (Point) masterPoint.get(j - 1);
            }

            p2 = (Point) masterPoint.get(j);

            float x;
            float y;
            float dd;
            float dd0;
            // This is the segment length, used both as the loop bound and as the divisor for
            // interpolation.
            dd0 = (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) +
                                    (p1.y - p2.y) * (p1.y - p2.y));
            // Emits points at 0, grid, 2·grid… strictly below the length, so a segment's end point
            // is left for the next segment to emit as its start. Example: a length of 40 with grid
            // 17 gives offsets 0, 17 and 34. A zero-length segment emits nothing, so the division
            // below never sees 0.
            for (int i = 0; (dd = grid * i) < dd0; i++) {
                x = p1.x + (p2.x - p1.x) * dd / dd0;
                y = p1.y + (p2.y - p1.y) * dd / dd0;
                line.addRealPoint(x, y);
            }
        }

    }

    /**
     * Resamples an open polyline so that consecutive real points stay about grid apart even across
     * vertices. It does this by intersecting a circle of radius grid, centred on the last emitted
     * point, with each later segment.
     */
    public void gridObjectLayer(Line line, ArrayList masterPoint) {
      float grid = (int) ((doc.dx + doc.dz) / 2.);
      line.clearRealPoint();

      Point p, p1, p2;
      float x, y;
      float dd, dd0;

      int nmaster = masterPoint.size();

      // start point
      p = (Point) masterPoint.get(0);
      // x and y always hold the last emitted point, which is the centre for the circle test.
      x = p.x;
      y = p.y;
      line.addRealPoint(x, y);

      for (int im = 0; im < nmaster - 1; im++) {
        p1 = (Point) masterPoint.get(im);
        p2 = (Point) masterPoint.get(im + 1);
        dd0 = (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) +
                                (p1.y - p2.y) * (p1.y - p2.y));

        // On the first segment points are stepped from its start at grid, 2·grid… up to and
        // including its length. Example: a length of 40 with grid 17 gives points at 17 and 34.
        // With only two master points this is the only segment, and no extra end point is added.
        if (im == 0) {
          for (dd = grid; dd <= dd0; dd += grid) {
            x = p1.x + (p2.x - p1.x) * dd / dd0;
            y = p1.y + (p2.y - p1.y) * dd / dd0;
            line.addRealPoint(x, y);
          }
        } else {

          // get crossing points
          p = getLineCirclePoint(grid, p1.x - x, p1.y - y, p2.x - x, p2.y - y);

          // If no crossing is found the segment emits nothing and x and y stay put. The next
          // segment is then measured from the same last point.
          if (p != null) {

            x = x + p.x;
            y = y + p.y;
            line.addRealPoint(x, y);

            // This is the distance from the segment start to the crossing point. Stepping on from
            // it keeps the grid spacing along the segment.
            dd = (float) Math.sqrt( (p1.x - x) * (p1.x - x) +
                                   (p1.y - y) * (p1.y - y));
            dd += grid;

            for (; dd <= dd0; dd += grid) {
              x = p1.x + (p2.x - p1.x) * dd / dd0;
              y = p1.y + (p2.y - p1.y) * dd / dd0;
              line.addRealPoint(x, y);
            }

            // make sure the last point on the line
            if (im == nmaster - 2) {
              // After the loop dd has passed dd0, so this point lies on the segment's extension
              // beyond p2, less than one grid step past it.
              x = p1.x + (p2.x - p1.x) * dd / dd0;
              y = p1.y + (p2.y - p1.y) * dd / dd0;
              line.addRealPoint(x, y);

            }

          }

        }

      }

    }

    /**
     * Finds where the segment from (x1,y1) to (x2,y2) meets the circle of radius r centred at the
     * origin. It returns the crossing as a Point or null.
     */
    private Point getLineCirclePoint(float r, float x1, float y1, float x2,
                                     float y2) {
      // line from (x1, y1) to (x2, y2)
      float dd1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
      float dd2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
      // Only a segment with one end inside and one end outside the circle is solved. A segment
      // with both ends inside or both ends outside returns null, even if it passes through the
      // circle.
      if ( (dd1 < r && dd2 < r) || (dd1 > r && dd2 > r)) {
        return null;
      }

      float dx = x2 - x1;
      float dy = y2 - y1;
      // a*x + b*y + c = 0
      float a = dy;
      float b = -dx;
      // The line through the two points is a·x + b·y + c = 0 with a = dy, b = -dx and c = y1·dx -
      // x1·dy.
      float c = y1 * dx - x1 * dy;

      // circle x*x+y*y=r*r
      // cross point (x, y)
      Point p = null;

      // Divides by the larger coefficient to avoid a near-zero divisor. Putting x = -(b·y + c)/a
      // into x² + y² = r² gives d·y² + e·y + f = 0. Example: r=5 and the segment (3,0)-(3,10) give
      // a=10, b=0, c=-30, so d=1, e=0, f=-16. The roots are y=±4, and y=4 lies between 0 and 10,
      // giving (3,4).
      if (Math.abs(dx) < Math.abs(dy)) { // x = -(b*y+c)/a
        float d = 1 + b * b / a / a;
        float e = 2 * b * c / a / a;
        float f = c * c / a / a - r * r;

        float yy1 = (-e + (float) Math.sqrt(e * e - 4 * d * f)) /
            (2 * d);
        float yy2 = (-e - (float) Math.sqrt(e * e - 4 * d * f)) /
            (2 * d);

        // The root must lie strictly between the endpoint y values. The "+" root is tried first
        // and wins if both roots qualify.
        if ( (y1 < yy1 && yy1 < y2) || (y2 < yy1 && yy1 < y1)) {
          float x = -(b * yy1 + c) / a;
          p = new Point(x, yy1);
        } else if ( (y1 < yy2 && yy2 < y2) || (y2 < yy2 && yy2 < y1)) {
          float x = -(b * yy2 + c) / a;
          p = new Point(x, yy2);
        }

      } else { // y = -(a*x+c)/b
        // This is the same quadratic solved for x, using y = -(a·x + c)/b, when the segment is
        // wider than it is tall.
        float d = 1 + a * a / b / b;
        float e = 2 * a * c / b / b;
        float f = c * c / b / b - r * r;

        float xx1 = (-e + (float) Math.sqrt(e * e - 4 * d * f)) /
            (2 * d);
        float xx2 = (-e - (float) Math.sqrt(e * e - 4 * d * f)) /
            (2 * d);

        if ( (x1 < xx1 && xx1 < x2) || (x2 < xx1 && xx1 < x1)) {
          float y = -(a * xx1 + c) / b;
          p = new Point(xx1, y);
        } else if ( (x1 < xx2 && xx2 < x2) || (x2 < xx2 && xx2 < x1)) {
          float y = -(a * xx2 + c) / b;
          p = new Point(xx2, y);
        }

      }

      // The result is null when neither root falls strictly inside the segment's span.
      return p;
    }

    /**
     * Replaces the real points with a moving average over 2·step+1 neighbours. Indices wrap
     * around, so the line is treated as a closed ring. Example: with size 10, i=0 and step=1,
     * indices 1, 0 and 9 are averaged. Out-of-range indices are wrapped once only, so step must
     * not exceed size.
     */
    public void smoothLine(Line line, int step) {
        ArrayList points = line.getRealPoint();
        line.clearRealPoint();

        int size = points.size();
        for (int i = 0; i < size; i++) {
            float x0 = 0;
            float y0 = 0;
            for (int j = -step; j <= step; j++) {
                int k = i - j;
                if (k < 0) {
                    k = size - Math.abs(k);
                } else if (k >= size) {
                    k = k - size;
                }
                Point p = (Point) points.get(k);
                x0 += p.x;
                y0 += p.y;
            }
            // Every window has exactly 2·step+1 points because of the wrap, so the divisor is
            // fixed.
            x0 = x0 / (2 * step + 1);
            y0 = y0 / (2 * step + 1);
            // real point and view point are the same
            line.addRealPoint(x0, y0);
        }

    }

    /**
     * Sets each real point's d to grid·i, the distance along the line assuming uniform spacing.
     * Example: grid 17 gives 0, 17, 34… The values rise steadily, which quickSearchD needs.
     */
    public void setLineLength(Line line) {
      float grid = (int) ( (doc.dx + doc.dz) / 2.);
      
      int np = line.getRealPointCount();
      Point p;
      for (int i = 0; i < np; i++) {
        p = line.getRealPoint(i);
        p.d = grid * i;
      }
    }

///////////////////////////////////////////////////////////////////////////////

    // all object within one line
    public int findObject(float x, float y) {
        // Returns the first index whose line is an object containing the point, or -1. The index
        // is the position passed to doc.getLayer, not the 1-based object number used by getObject.
        int n = doc.lineSet.size();
        for (int i = 0; i < n; i++) {
            Line line = doc.getLayer(i);
            if (line.lineType == 4 && inObject(x, y, line)) {
                return i;
            }
        }
        return -1;
    }

    // within the line layer
    public int findObjectLayer(float x, float y) {
      // Picks the layer line (type 3) whose view segment lies nearest the point. It returns that
      // line's index, or -1 when no segment is close.
      int index = -1;
      float dx = doc.getGridSizeX();
      float dz = doc.getGridSizeZ();
      float dd = Float.POSITIVE_INFINITY;
      
      int nLayer = doc.lineSet.size();

      // choose the one closest to mouse
      // for each line segment
      for (int i = 0; i < nLayer; i++) {
        Line line = doc.getLayer(i);
        if (line.lineType == 3) {

          int np = line.getViewPointCount();
          for (int j = 1; j < np; j++) {
            Point p1 = line.getViewPoint(j - 1);
            Point p2 = line.getViewPoint(j);

            // quick select
            float xmin = Math.min(p1.x, p2.x) - dx;
            float xmax = Math.max(p1.x, p2.x) + dx;
            float zmin = Math.min(p1.y, p2.y) - dz;
            float zmax = Math.max(p1.y, p2.y) + dz;
            if (xmin < x && x < xmax && zmin < y && y < zmax) {
              // Line2D.ptLineDistSq measures to the infinite line through the segment, squared.
              // Squares compare in the same order as distances, so no square root is needed.
              float d = (float) Line2D.ptLineDistSq(p1.x, p1.y, p2.x, p2.y, x, y);
              if (dd > d) {
                dd = d;
                index = i;
              }

            }

          }

        }
      }

      return index;
    }

    /**
     * A point is inside an object when the top-chain test says it lies inside and the bottom-chain
     * test says it does not. Both chains come from setObjectForwardBackwardLine.
     */
    public boolean inObject(float x, float y, Line line) {

        // minmax filter
        if (x < line.xmin || x > line.xmax || y < line.zmin || y > line.zmax) {
            return false;
        }

        boolean ok1 = inObjectLayer(x, y, line.topForwardLines,
                                    line.topBackwardLines);
        boolean ok2 = inObjectLayer(x, y, line.bottomForwardLines,
                                    line.bottomBackwardLines);

        return (ok1 && !ok2);
    }

    public boolean inObjectLayer(float x, float y, Line line) {
      // A layer line has only top runs, so only they take part.
      return inObjectLayer(x, y, line.topForwardLines, line.topBackwardLines);
    }

    /**
     * At x, finds the nearest forward run at or above the point (y0 ≤ y) as gap h1 and the nearest
     * such backward run as gap h2. The point counts as inside when the forward run is the closer
     * one. Example: a forward run at y0=100, a backward run at y0=40 and y=120 give h1=20 and
     * h2=80, so the result is true.
     */
    private boolean inObjectLayer(float x, float y,
                                  ArrayList forwardLines, ArrayList backwardLines) {
        // point is below the top line
        float h1 = Float.POSITIVE_INFINITY;
        int nLine1 = forwardLines.size();
        for (int i = 0; i < nLine1; i++) {
            ArrayList line = (ArrayList) forwardLines.get(i);

            // find point p1 (x1, y1)
            int index = quickSearch(x, line);

            // Negative indices mean x lies outside this run's x range, so the run is skipped.
            if (index >= 0) {

                Point p1 = (Point) line.get(index);
                Point p2 = (Point) line.get(index+1);

                // A vertical segment whose y span contains the point decides the result at once.
                if (p1.x == p2.x) { // veritcal line
                  if ((p1.y <= y && y <= p2.y) ||
                      (p2.y <= y && y <= p1.y)    ) {
                    return true;
                  }
                } else {
                  float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);

                  if (y >= y0 && h1 > y - y0) {
                    h1 = y - y0;
                  }
                }

            }
        }

        // point is above the bottom line
        float h2 = Float.POSITIVE_INFINITY;
        int nLine2 = backwardLines.size();
        for (int i = 0; i < nLine2; i++) {
            ArrayList line = (ArrayList) backwardLines.get(i);

            // find point p1 (x1, y1)
            int index = quickSearch(x, line);

            if (index >= 0) {

               Point p1 = (Point) line.get(index);
               Point p2 = (Point) line.get(index+1);
               
               if (p1.x == p2.x) { // vertical line
                   if ((p1.y <= y && y <= p2.y) ||
                       (p2.y <= y && y <= p1.y)    ) {
                      return true;
                   }
                } else {
                   float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);

                   if (y >= y0 && h2 > y - y0) {
                      h2 = y - y0;
                   }
                }

            }
        }

        // If no forward run lies at or above the point, h1 stays infinite and the result is false.
        // This includes the case with no runs at all.
        return (h1 < h2);

    }

    /**
     * Decides whether a pick should become a closed object. The doc must be in ADDOBJECT mode and
     * the pick must have more than 4 points. Then an end x must lie strictly inside the pick's x
     * range, or the two ends must be closer in x than a tenth of its width.
     */
    public boolean isObject(ArrayList points) {
        if (doc.pickType != doc.ADDOBJECT) {
            return false;
        }

        if (points.size() <= 4) {
            return false;
        }

        float minx = Float.POSITIVE_INFINITY;
        float maxx = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < points.size(); i++) {
            Point p = (Point) points.get(i);
            if (minx > p.x) {
                minx = p.x;
            }
            if (maxx < p.x) {
                maxx = p.x;
            }
        }
        Point p1 = (Point) points.get(0);
        Point p2 = (Point) points.get(points.size() - 1);

        // Example: x values spanning 0 to 100 with ends at 0 and 5 pass, because 5 is strictly
        // inside. Ends at 0 and 100 fail both tests, since 100 is not below 10.
        if ( (minx < p1.x && p1.x < maxx) || (minx < p2.x && p2.x < maxx) ||
             Math.abs(p1.x - p2.x) < (maxx - minx) / 10) {

            return true;
        }

        return false;
    }

    public void smoothObject(Line object, int step) {
        // Only the points are refreshed: the bounding box and the forward/backward runs are not
        // recomputed here.
        smoothLine(object, step);
        object.addViewPoint(object.realPoint);
    }

    // Operation ////////////////////////////////////////////////

    public  int getObjectCount() {
        // Counts lines of type 4 in lineSet.
        int no = 0;

        int n = doc.lineSet.size();
        for (int i = 0; i < n; i++) {
            Line line = doc.getLayer(i);
            if (line.lineType == 4) {
                no++;
            }
        }

        return no;
    }

    public int getObjectLayerCount() {
        // Counts lines of type 3 in lineSet.
        int no = 0;

        int n = doc.lineSet.size();
        for (int i = 0; i < n; i++) {
            Line line = doc.getLayer(i);
            if (line.lineType == 3) {
                no++;
            }
        }

        return no;
    }

    /**
     * k is 1-based: k=1 returns the first object in lineSet order. If k is 0 or less, or larger
     * than the object count, null is returned.
     */
    public  Line getObject(int k) {
        int no = 0;

        int n = doc.lineSet.size();
        for (int i = 0; i < n; i++) {
            Line line = doc.getLayer(i);
            if (line.lineType == 4) {
                // no is incremented before the compare, which is what makes the numbering start at
                // 1.
                if (k == ++no) {
                    return line;
                }
            }
        }

        return null;
    }

    /**
     * Same 1-based numbering as getObject, applied to lines of type 3.
     */
    public Line getObjectLayer(int k) {
        int no = 0;

        int n = doc.lineSet.size();
        for (int i = 0; i < n; i++) {
            Line line = doc.getLayer(i);

            if (line.lineType == 3) {
                if (k == ++no) {
                    return line;
                }
            }
        }

        return null;
    }

    /**
     * Returns size+1 values, with the first x repeated at the end to close the polygon. k must
     * name an existing object.
     */
    public double[] getObjectX(int k) {
        Line line = getObject(k); //k is from 1
        int size = line.getViewPointCount();
        double[] v = new double[size + 1];
        for (int i = 0; i < size; i++) {
            Point p = line.getViewPoint(i);
            v[i] = p.x;
        }
        v[size] = v[0];

        return v;
    }

    /**
     * Closed the same way as getObjectX, so the two arrays pair up index by index.
     */
    public double[] getObjectY(int k) {
        Line line = getObject(k); //k is from 1
        int size = line.getViewPointCount();
        double[] v = new double[size + 1];
        for (int i = 0; i < size; i++) {
            Point p = line.getViewPoint(i);
            v[i] = p.y;
        }
        v[size] = v[0];

        return v;
    }

    /**
     * Collects type 4 lines in lineSet order. It loops up to doc.getLayerCount, not lineSet.size.
     */
    public  ArrayList getAllObjects() {
        ArrayList data = new ArrayList();

        int nLayer = doc.getLayerCount();
        for (int i = 0; i < nLayer; i++) {
            Line line = doc.getLayer(i);

            if (line.lineType == 4) {
                data.add(line);
            }
        }
        return data;
    }

    /**
     * Collects type 3 lines in lineSet order.
     */
    public ArrayList getAllObjectLayers() {
        ArrayList data = new ArrayList();

        int nLayer = doc.getLayerCount();
        for (int i = 0; i < nLayer; i++) {
            Line line = doc.getLayer(i);

            if (line.lineType == 3) {
                data.add(line);
            }
        }
        return data;
    }


///////////////////////////////////objectLayer////////////////////////////////

    // mark points to IP_OBJECT if they are crossing the object regardless of other lines
    // but mark points above and below first point as well, speed:
    //   total_points * nobject
    public  void setCrossObjectMark(Line line, ArrayList objects, int nobject) {

        if (nobject == 0) {
            return;
        }

        int np = line.getViewPointCount();
        // p1 and p2 both start as the first view point. The index window below assumes view points
        // step doc.dx apart in x from p1.x.
        Point p1 = line.getFirstViewPoint(); // set to equal to doc.pick(x1, y1)
        Point p2 = line.getFirstViewPoint(); // set to equal to doc.pick(x2, y2)

        int index1 = 0;
        int index2 = 0;
        for (int i = 0; i < nobject; i++) {
            Line object = (Line) objects.get(i);

            // start index and end index
            boolean ok1 = inObject(p1.x, p1.y, object);
            boolean ok2 = inObject(p2.x, p2.y, object);
            if (ok1) { // p1 is inside one of objects
                index1 = 0;
            } else { // p1 is outside
                // Example: p1.x=0, dx=10 and object.xmin=55 give 5-1=4, so the scan starts at
                // index 4.
                index1 = (int) ( (object.xmin - p1.x) / doc.dx) - 1;
                if (index1 < 0) {
                  index1 = 0;
                }
            }
            if (ok2) { // p2 is inside one of objects
                index2 = np - 1;
            } else { // p2 is outside
                // Example: xmax=95 gives 9+1=10, clamped to np-1. If index2 ends below index1
                // nothing is scanned.
                index2 = (int) ( (object.xmax - p1.x) / doc.dx) + 1;
                if (index2 >= np) {
                  index2 = np-1;
                }
            }

            // find and mark
            for (int j = index1; j <= index2; j++) {
                Point p = line.getViewPoint(j);
                boolean ok = inObject(p.x, p.y, object);
                if (ok) {
                    p.ip = 2;
                    p.id = object.id;
                }
            }

        }

    }

    // mark points to IP_OBJECT_LAYER if they are crossing the object regardless of other lines
    // but mark points above and below first point as well, speed: total_points * nobject
    public void setCrossObjectLayerMark(Line line, ArrayList objects,
                                        int nobject) {

        if (nobject == 0) {
            return;
        }

        int np = line.getViewPointCount();
        Point p0 = line.getFirstViewPoint(); // set to equal to doc.pick(x1, y1)
        for (int i = 0; i < nobject; i++) {
            Line object = (Line) objects.get(i);

            // mark IP_OBJECT_LAYER
            boolean ok0 = inObjectLayer(p0.x, p0.y, object);
            for (int j = 0; j < np; j++) {
                Point p = line.getViewPoint(j);
                boolean ok = inObjectLayer(p.x, p.y, object);
                if ( (ok && !ok0) || (!ok && ok0)) { //cross the object layer
                    p.ip = 1;
                    p.id = object.id;
                }
            }
        }
    }


    /**
     * Returns the crossing of segment p01-p02 with the first object edge it intersects, in edge
     * order, or null if there is none. Layer lines (type 3) are treated as open, so the closing
     * edge from the last point to the first is skipped.
     */
    public Point getCrossObjectPoint(Point p01, Point p02,
                                                Line object) {
        // line (x1, y1) - (x2, y2)
        double x1 = p01.x;
        double y1 = p01.y;
        double x2 = p02.x;
        double y2 = p02.y;

        int ii = 0;
        if (object.lineType == 3) {
            ii = 1; // except first point
        }

        int np = object.getViewPointCount();

        Point p1 = null; // (x3, y3)
        Point p2 = null; // (x4, y4)
        for (int ip = ii; ip < np; ip++) {
            if (ip == 0) { // process last one and current one
                p1 = object.getViewPoint(np - 1);
            } else {
                p1 = object.getViewPoint(ip - 1);
            }
            p2 = object.getViewPoint(ip);

            double x3 = p1.x;
            double y3 = p1.y;
            double x4 = p2.x;
            double y4 = p2.y;

            if (Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4)) {

                double a1 = 0;
                double b1 = 0;
                double c1 = 0; // a1 * x + b1 * y + c1 = 0
                double a2 = 0;
                double b2 = 0;
                double c2 = 0; // a2 * x + b2 * y + c2 = 0

                // Each segment is written as a·x + b·y = c, normalised on its longer axis so the
                // division is by the larger difference: either b = -1 or a = 1.
                if (Math.abs(x1 - x2) > Math.abs(y1 - y2)) {
                    a1 = (y2 - y1) / (x2 - x1);
                    b1 = -1;
                    c1 = x1 * (y2 - y1) / (x2 - x1) - y1;
                } else {
                    a1 = 1;
                    b1 = -1 * (x2 - x1) / (y2 - y1);
                    c1 = x1 - y1 * (x2 - x1) / (y2 - y1);
                }

                if (Math.abs(x3 - x4) > Math.abs(y3 - y4)) {
                    a2 = (y4 - y3) / (x4 - x3);
                    b2 = -1;
                    c2 = x3 * (y4 - y3) / (x4 - x3) - y3;
                } else {
                    a2 = 1;
                    b2 = -1 * (x4 - x3) / (y4 - y3);
                    c2 = x3 - y3 * (x4 - x3) / (y4 - y3);
                }

                // Solves the two equations by Cramer's rule. Example: (0,0)-(10,10) gives 1, -1,
                // 0, and (0,10)-(10,0) gives 1, 1, 10. Then d=2, dx=10 and dy=10, so the crossing
                // is (5,5).
                double d = a1 * b2 - a2 * b1;
                double dx = c1 * b2 - c2 * b1;
                double dy = a1 * c2 - a2 * c1;

                // x on the object
                float x = (float) (dx / d);
                float y = (float) (dy / d);
                Point p = new Point(x, y);
                return p;
            }
        }

        return null;
    }


/////////////////////////////////////////////////////////////////////////

    // object ////////////////////////////////////////

    // set minmax for move
    public  void setLineMinMax(Line line) {
        float minx = Float.POSITIVE_INFINITY;
        float maxx = Float.NEGATIVE_INFINITY;
        float minz = Float.POSITIVE_INFINITY;
        float maxz = Float.NEGATIVE_INFINITY;
        int np = line.getViewPointCount();
        for (int i = 0; i < np; i++) {
            Point p = line.getViewPoint(i);
            if (minx > p.x) {
                minx = p.x;
            }
            if (maxx < p.x) {
                maxx = p.x;
            }
            if (minz > p.y) {
                minz = p.y;
            }
            if (maxz < p.y) {
                maxz = p.y;
            }
        }
        line.xmin = minx;
        line.xmax = maxx;
        line.zmin = minz;
        line.zmax = maxz;
    }

    /**
     * Splits a closed outline at the first leftmost and first rightmost view points into two
     * chains. It orders each chain left to right, names the one lying higher at its middle
     * (smaller y) the top chain, and stores the forward and backward runs of both chains.
     */
    public void setObjectForwardBackwardLine(Line line) {
      int imin = 0;
      int imax = 0;
      float minx = Float.POSITIVE_INFINITY;
      float maxx = Float.NEGATIVE_INFINITY;
      int np = line.getViewPointCount();
      Point p;
      for (int i = 0; i < np; i++) {
        p = line.getViewPoint(i);
        if (minx > p.x) {
          minx = p.x;
          imin = i;
        }
        if (maxx < p.x) {
          maxx = p.x;
          imax = i;
        }
      }

      if (imin > imax) {
        int temp = imin;
        imin = imax;
        imax = temp;
      }

      ArrayList topLine = new ArrayList();
      ArrayList bottomLine = new ArrayList();

      // The top chain runs from imin to imax. The bottom chain wraps: imin down to 0, then np-1
      // down to imax. Example: np=8, imin=2, imax=6 give top 2..6 and bottom 2,1,0,7,6.
      for (int i = imin; i <= imax; i++) {
        p = line.getViewPoint(i);
        topLine.add(p);
      }

      for (int i = imin; i >= 0; i--) {
        p = line.getViewPoint(i);
        bottomLine.add(p);
      }

      for (int i = np - 1; i >= imax; i--) {
        p = line.getViewPoint(i);
        bottomLine.add(p);
      }


      // sort to ascending order
      Point p1 = (Point) topLine.get(0);
      Point p2 = (Point) topLine.get(topLine.size() - 1);
      if (p1.x > p2.x) {
        swap(topLine);
      }

      p1 = (Point) bottomLine.get(0);
      p2 = (Point) bottomLine.get(bottomLine.size() - 1);
      if (p1.x > p2.x) {
        swap(bottomLine);
      }

      // make sure that top is top
      p1 = (Point) topLine.get(topLine.size()/2);
      p2 = (Point) bottomLine.get(bottomLine.size()/2);
      if (p1.y > p2.y) {
        ArrayList temp = topLine;
        topLine = bottomLine;
        bottomLine = temp;
      }

      line.topForwardLines    = getForwardLine(topLine);
      line.topBackwardLines   = getBackwardLine(topLine);
      line.bottomForwardLines = getForwardLine(bottomLine);
      line.bottomBackwardLines = getBackwardLine(bottomLine);

      // sort line
      for (int i = 0, n = line.topBackwardLines.size(); i < n; i++) {
        ArrayList temp = (ArrayList) line.topBackwardLines.get(i);
        sortLine(temp);
      }

      for (int i = 0, n = line.bottomBackwardLines.size(); i < n; i++) {
        ArrayList temp = (ArrayList) line.bottomBackwardLines.get(i);
        sortLine(temp);
      }      
    }

    /**
     * Reverses the list in place by swapping mirror pairs. A middle element, if any, stays put.
     */
    private void swap(ArrayList line) { // reverse
      int np = line.size();
      int np2 = np/2;
      for (int i = 0; i < np2; i++) {
        Point p1 = (Point) line.get(i);
        Point p2 = (Point) line.get(np-1-i);
        line.set(i, p2);
        line.set(np-1-i, p1);
      }

    }

    // line has only top line
    public void setForwardBackwardLine(Line line) {
        // A layer line is one open chain, so the whole view line supplies the top runs. No bottom
        // runs are set.
        line.topForwardLines    = getForwardLine(line.viewPoint);
        line.topBackwardLines   = getBackwardLine(line.viewPoint);

        for (int i = 0, n = line.topBackwardLines.size(); i < n; i++) {
          ArrayList temp = (ArrayList) line.topBackwardLines.get(i);
          sortLine(temp);
        }
    }

    /**
     * Splits a chain into maximal runs where x strictly rises. A run starts with the point before
     * its first rising step, so neighbouring runs share endpoints. Example: x values
     * 0,10,20,15,5,30 give [0,10,20] and [5,30]. Steps of equal x break a forward run.
     */
    private ArrayList getForwardLine(ArrayList layer) {
      ArrayList lines = new ArrayList();
      ArrayList tempLine = new ArrayList();

      int np = layer.size();
      Point p1, p2;
      for (int ip = 1; ip < np; ip++) {
        p1 = (Point) layer.get(ip - 1);
        p2 = (Point) layer.get(ip);

        if (p1.x >= p2.x) { //backward or vertical segment
          if (tempLine.size() > 0) { // break
            lines.add(tempLine);
            tempLine = new ArrayList();
          }
        } else {
          if (tempLine.size() == 0) {
             tempLine.add(p1);
          }

          tempLine.add(p2);
        }
      }

      if (tempLine.size() > 0) {
          lines.add(tempLine);
      }

      return lines;
    }

    /**
     * This is the complement of getForwardLine: runs where x falls or stays equal. In the example
     * above it gives [20,15,5].
     */
    private ArrayList getBackwardLine(ArrayList layer) {
      ArrayList lines = new ArrayList();
      ArrayList tempLine = new ArrayList();

      int np = layer.size();
      Point p1, p2;
      for (int ip = 1; ip < np; ip++) {
          p1 = (Point) layer.get(ip - 1);
          p2 = (Point) layer.get(ip);

          if (p1.x < p2.x) { //forward segment
            if (tempLine.size() > 0) { // break
              lines.add(tempLine);
              tempLine = new ArrayList();
            }
          } else {
            if (tempLine.size() == 0) {
              tempLine.add(p1);
            }

            tempLine.add(p2);
          }
      }

      if (tempLine.size() > 0) {
        lines.add(tempLine);
      }

      return lines;
    }

    /**
     * Sorts in place by ascending x, exchanging whenever a later point has a smaller x than the
     * current one.
     */
    private void sortLine(ArrayList line) { // bubble sorting
      int np = line.size();
      Point p1, p2;
      for (int ip1 = 0; ip1 < np; ip1++) {

        p1 = (Point) line.get(ip1);

        for (int ip2 = ip1 + 1; ip2 < np; ip2++) {
          p2 = (Point) line.get(ip2);
          if (p1.x > p2.x) { //exchange
            line.set(ip1, p2);
            line.set(ip2, p1);
            p1 = p2;
          }
        }
      }

    }

    // binary search, faster ////////////////////////////////////////////////////
    // Find 'key' in 'pArray'.
    // Return: index position of found element
    // Return -1 if key <x minimum value, and-2 if key >x maximum value.
    // Works only for points sorted by x.
    public int quickSearch(float key, ArrayList pArray) {
      int left = 0;
      int right = pArray.size() - 1; //index of right end

      // if key is < than the smallest x value in array
      if (key < ( (Point) pArray.get(left)).x) {
        return -1;
      }

      // if key is > than the biggest x value in array
      if ( key > ( (Point) pArray.get(right)).x) {
        return -2;
      }

      // move left and right pointers toward one another
      int dMid;
      while (right >= left) {
        dMid = (right + left) / 2; //set mid position

        // if key is found return index of found item
        if (key >= ( (Point) pArray.get(dMid)).x  && key <= ( (Point) pArray.get(dMid+1)).x) {
          return dMid;
        }
        // if key is < than midpoint move right pointer down
        else if (key < ( (Point) pArray.get(dMid)).x) {
          right = dMid - 1;
        }
        // if key is > than midpoint move left pointer up
        else {
          left = dMid + 1;
        }

      }

      return -1; // not found
    }

    /**
     * Searches on d instead of x. A key outside the range returns -1 on either side, unlike
     * quickSearch.
     */
    private int quickSearchD(float key, ArrayList pArray) {
      int left = 0;
      int right = pArray.size() - 1; //index of right end

      // if key is < than the smallest d value in array
      if (key < ((Point) pArray.get(left)).d) {
        return -1;
      }

      // if key is > than the biggest d value in array
      if (key >((Point) pArray.get(right)).d) {
        return -1;
      }

      // move left and right pointers toward one another
      int dMid;
      while (right >= left) {
        dMid = (right + left) / 2; //set mid position

        // if key is found return index of found item
        if (key >= ( (Point) pArray.get(dMid)).d  && key <= ( (Point) pArray.get(dMid+1)).d) {
          return dMid;
        }
        // if key is < than midpoint move right pointer down
        else if (key < ( (Point) pArray.get(dMid)).d) {
          right = dMid - 1;
        }
        // if key is > than midpoint move left pointer up
        else {
          left = dMid + 1;
        }

      }

      return -1;
    }
    ///////////////////////////////////////////////////////////////////

    // move each master point to the closest real point
    public void fitMasterPointToLine(Line line) {
      int nmp = line.getMasterPointCount();
      int nvp = line.getRealPointCount();

      float x = 0;
      float y = 0;
      for (int imp = 0; imp < nmp; imp++) {
        Point pm = line.getMasterPoint(imp);

        float dd = Float.POSITIVE_INFINITY;
        for (int ivp = 0; ivp < nvp; ivp++) {
          Point pv = line.getRealPoint(ivp);
            float d = (float) Math.sqrt((pm.x - pv.x)* (pm.x - pv.x) +
                (pm.y - pv.y) * (pm.y - pv.y));
            if (dd > d) {
              dd = d;
              x = pv.x;
              y = pv.y;
            }
        }

        pm.x = x;
        pm.y = y;
      }
    }

    /**
     * Shifts the stored box by the same amounts the line was moved, instead of rescanning all
     * points. The shift must match the one applied to the points.
     */
    public void setMovedLineMinMax(Line line, float dx, float dz) {
        line.xmin += dx;
        line.xmax += dx;
        line.zmin += dz;
        line.zmax += dz;
    }

    // layer //////////////////////////////////////////////////////////////////////

    // identical x along the up or down points of the line
    public void getLineDFromX(Line line, float x) {
      if (xpoint == null) {
        xpoint = new float[10];
      }
      npoint = 0;

      int np = line.getViewPointCount();
      for (int i = 1; i < np; i++) {
        Point p1 = line.getViewPoint(i-1);
        Point p2 = line.getViewPoint(i);

        if ((p1.x <= x && x <= p2.x) ||
            (p2.x <= x && x <= p1.x)   ) {
          xpoint[npoint++] = (p1.d + p2.d)/2;
          if (npoint == 10) {
            return;
          }

        }

      }

    }

    public int getLinePointIndexFromD(Line line, float d) {
      // Gives the view segment index whose d span holds d, or -1 outside it. It relies on d having
      // been set by setLineLength.
      return quickSearchD(d, line.viewPoint);
    }

    // check whether a crossing point can be changed to a given y-value
    public boolean isPointToPointOk(Line line, int iL, float x, float y1, float y2) {
      ArrayList pArray;
      int index;

      int nLayer = line.topForwardLines.size();
      for (int i = 0; i < nLayer; i++) {
        if (i != iL) {
          pArray = (ArrayList) line.topForwardLines.get(i);
          index = quickSearch(x, pArray);

          if (index >= 0) {

            Point p1 = (Point) pArray.get(index);
            Point p2 = (Point) pArray.get(index+1);

            // For a vertical segment both end y values are checked, since neither interpolates.
            if (p1.x == p2.x) { // vertical line
                 float y0 = p1.y;
                 if ((y1 <= y0 && y0 <= y2) ||
                     (y2 <= y0 && y0 <= y1)) {
                   return false;
                 }
                 y0 = p2.y;
                 if ((y1 <= y0 && y0 <= y2) ||
                     (y2 <= y0 && y0 <= y1)) {
                   return false;
                 }

            } else {
                 float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);

                 if ((y1 <= y0 && y0 <= y2) ||
                     (y2 <= y0 && y0 <= y1)) {
                   return false;
                 }
            }

          }
        }
      }


      nLayer = line.topBackwardLines.size();
      for (int i = 0; i < nLayer; i++) {
        pArray = (ArrayList) line.topBackwardLines.get(i);
        index = quickSearch(x, pArray);

        if (index >= 0) {

            Point p1 = (Point) pArray.get(index);
            Point p2 = (Point) pArray.get(index+1);

            if (p1.x == p2.x) { // vertical line
                 float y0 = p1.y;
                 if ((y1 <= y0 && y0 <= y2) ||
                     (y2 <= y0 && y0 <= y1)) {
                   return false;
                 }
                 y0 = p2.y;
                 if ((y1 <= y0 && y0 <= y2) ||
                     (y2 <= y0 && y0 <= y1)) {
                   return false;
                 }

            } else {
                 float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);

                 if ((y1 <= y0 && y0 <= y2) ||
                     (y2 <= y0 && y0 <= y1)) {
                   return false;
                 }
            }

        }
      }

      return true;
    }

    /**
     * Builds a new type 0 line sampled on the doc grid columns ix1..ix2, where x = doc.xMin +
     * doc.dx·ix. Example: xMin=0, dx=10 and ix 2..5 give x 20, 30, 40, 50. Left of p01 and right
     * of p02 the y and v of that end are used. Between them, pArray must cover x so the search
     * index is valid.
     */
    public Line getLayerFromForwardLine(ArrayList pArray,
                                                int id1, int id2,
                                                int ix1, int ix2, Point p01,
                                                Point p02, int type) {
      Line line = new Line();
      line.lineType = 0;
      line.topLineID    = id1;
      line.bottomLineID = id2;

      float y = 0;
      float v = 0;
      float x;
      for (int ix = ix1; ix <= ix2; ix++) {
        x = doc.xMin + doc.dx * ix;

        if (x <= p01.x) {
          y = p01.y;
          v = p01.v;
        } else if (x >= p02.x) {
          y = p02.y;
          v = p02.v;
        } else { // in the middle of objects
          int index = quickSearch(x, pArray);
          Point p1 = (Point) pArray.get(index);
          Point p2 = (Point) pArray.get(index + 1);
          if (p1.x == p2.x) { // vertical line

            // which one is the higher point
            if (type == 1) {
              if (p1.y < p2.y) {
                y = p2.y;
                v = p2.v;
              } else {
                y = p1.y;
                v = p1.v;
              }
            } else {
              if (p1.y > p2.y) {
                y = p2.y;
                v = p2.v;
              } else {
                y = p1.y;
                v = p1.v;
              }
            }

          } else {
              y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
              v = p1.v + (x - p1.x) * (p2.v - p1.v) / (p2.x - p1.x);
          }
        }

        line.addViewPoint(x, y, p01.z, v, 0.0F, 0);
      }

      return line;
    }

//////////////////////// object layer point ///////////////////////////////////////////////

    public float getObjectLayerYFromX_highest(Line line, float x) {
      float y = Float.NEGATIVE_INFINITY;

      ArrayList pArray;
      int index;

      int nLayer = line.topForwardLines.size();
      for (int i = 0; i < nLayer; i++) {
        pArray = (ArrayList) line.topForwardLines.get(i);
        index = quickSearch(x, pArray);

        if (index >= 0) {

          Point p1 = (Point) pArray.get(index);
          Point p2 = (Point) pArray.get(index + 1);

          if (p1.x == p2.x) { // vertical line

            if (p1.y < p2.y) {
              if (y < p2.y) {
                y = p2.y;
              }
            } else {
              if (y < p1.y)
                y = p1.y;
            }

          } else {
            float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
            if (y < y0) {
              y = y0;
            }
          }

        }
      }

      return y;
    }

    /**
     * Returns the smallest y among the top forward runs at x, or POSITIVE_INFINITY if none of them
     * covers x.
     */
    public float getObjectLayerYFromX_lowest(Line line, float x) {
      float y = Float.POSITIVE_INFINITY;

      ArrayList pArray;
      int index;

      int nLayer = line.topForwardLines.size();
      for (int i = 0; i < nLayer; i++) {
        pArray = (ArrayList) line.topForwardLines.get(i);
        index = quickSearch(x, pArray);

        if (index >= 0) {
          Point p1 = (Point) pArray.get(index);
          Point p2 = (Point) pArray.get(index + 1);

          if (p1.x == p2.x) { // vertical line
            if (p1.y > p2.y) {
              if (y > p2.y) {
                y = p2.y;
              }
            } else {
              if (y > p1.y)
                y = p1.y;
            }
          } else {
             float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
             if (y > y0) {
               y = y0;
             }
          }

        }
      }
      return y;
    }

    /**
     * Gives one point per top forward run covering x, with y and v interpolated, sorted by
     * ascending y. A vertical segment contributes its midpoint.
     */
    public ArrayList<Point> getObjectLayerPointFromX(Line line, float x) {
      if (plist == null) {
        plist = new ArrayList<Point>();
      } else {
        plist.clear();
      }

      float y = 0;
      float v = 0;

      ArrayList<Point> pArray;
      int index;

      int nLayer = line.topForwardLines.size();
      for (int i = 0; i < nLayer; i++) {
        pArray = (ArrayList<Point>) line.topForwardLines.get(i);
        index = quickSearch(x, pArray);

        if (index >= 0) {

          Point p1 = pArray.get(index);
          Point p2 = pArray.get(index + 1);

          if (p1.x == p2.x) { // vertical line
            y = (p1.y + p2.y)/2;
            v = (p1.v + p2.v)/2;
          } else {
             y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
             v = p1.v + (x - p1.x) * (p2.v - p1.v) / (p2.x - p1.x);
          }

          Point p = new Point(x, y);
          p.v = v;
          plist.add(p);
        }
      }

      sortPoints(plist);

      return plist;
    }

    //////////////// picked point within two line ////////////////

    public ArrayList<Point> getAllObjectLayerPointFromX(Line line, float x) {
      if (plist == null) {
        plist = new ArrayList<Point>();
      } else {
        plist.clear();
      }

      int np = line.getViewPointCount();
      Point p1, p2;
      float y;

      for (int i = 1; i < np; i++) {
        p1 = line.getViewPoint(i-1);
        p2 = line.getViewPoint(i);

        if (p1.x == p2.x) {
          if (x == p1.x) {
            y = (p1.y + p2.y)/2;
            Point p = new Point(x, y);
            plist.add(p);
          }
        } else if ((p1.x <= x && x < p2.x) ||
                   (p2.x < x && x <= p1.x)   ) {
            y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
            Point p = new Point(x, y);
            plist.add(p);
        }

      }

      sortPoints(plist);

      return plist;
    }
////////////////////////////////////////////////////////////////////////////////

    private void sortPoints(ArrayList data) {
      int n = data.size();
      for (int i = 0; i < n; i++) {
        Point p1 = (Point) data.get(i);
        for (int j = i + 1; j < n; j++) {
          Point p2 = (Point) data.get(j);

          if (p1.y > p2.y) {
            data.remove(j);
            data.remove(i);
            data.add(i, p2);
            data.add(j, p1);

            p1 = p2;
          }
        }
      }

    }

}
