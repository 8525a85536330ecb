/*
 * Builds a drawing layer of 2D shapes from a set of points: a polyline through them, a symbol at
 * each one, single lines and symbols, and a grid of values drawn as colour-coded rectangles. The
 * points array and the current graphic attribute are shared state, filled by _setPoints or a
 * constructor and by _setAttribute. _setPolyLine and _setSymbol read both, so points must be set
 * before either is called. symbolType picks the painter for each new symbol. After _vectorOn,
 * polylines from _setPolyLine and symbols from _setSymbol are also recorded in lineVector and
 * symbolVector.
 */
package com.torvatec.gui.plot;

import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.util.Vector;

public class CommonPlotModel extends cgShapeListLayer {

   public final static int dotSymbol = 0;
   public final static int starSymbol = 1;
   public final static int squareSymbol = 2;
   private cgSymbol symbol;
   private StarSymbolPainter starPainter;
   private SquareSymbolPainter squarePainter;
   private DotSymbolPainter dotPainter;
   private cgGraphicAttribute attr;
   private int symbolType;
   private int symbolSize;
   private Point[] points;
   private boolean showSymbol;
   private boolean showLine;
   private Color color;
   /**
    * Null unless _vectorOn has been called; when set, _setPolyLine appends every polyline it adds
    * to the layer.
    */
   public Vector lineVector;
   /**
    * Same role as lineVector for the symbols that _setSymbol adds; single symbols from setSymbol
    * are not recorded.
    */
   public Vector symbolVector;

   public CommonPlotModel () {
      init ();
   }

   public CommonPlotModel (Vector vPoints, boolean showSymbol, boolean showLine, Color color) {
      init (vPoints, showSymbol, showLine, color);
   }

   public CommonPlotModel (Point[] points, boolean showSymbol, boolean showLine, Color color) {
      init (points, showSymbol, showLine, color);
   }

   /**
    * Only the star painter exists after this, so the square and dot types need setSymbolType
    * before symbols are drawn. The showLine and showSymbol fields are set only here; the
    * constructors act on their own arguments instead.
    */
   private void init () {
      starPainter = new StarSymbolPainter ();
      symbolType = starSymbol;
      symbolSize = 10;      
      showLine = false;
      showSymbol = false;
      lineVector = null;
      symbolVector = null;
   }

   /**
    * The colour is applied first so the shapes built from these points share it; the points are
    * copied out of the Vector into new Point objects.
    */
   private void init (Vector vPoints, boolean showSymbol, boolean showLine, Color color) {
      init ();
      _setAttribute (color);
      _setPoints (vPoints);
      if (showLine) {
         _setPolyLine ();
      }
      if (showSymbol) {
         _setSymbol ();
      }
   }

   private void init (Point[] points, boolean showSymbol, boolean showLine, Color color) {
      init ();
      _setAttribute (color);
      // Unlike the Vector form, the caller's array is kept by reference rather than copied.
      this.points = points;
      if (showLine) {
         _setPolyLine ();
      }
      if (showSymbol) {
         _setSymbol ();
      }
   }

   /**
    * Only the painter for the chosen type is created here.
    */
   public void setSymbolType (int type) {
      if (type == starSymbol) {
         starPainter = new StarSymbolPainter ();
      } else {
         // Choosing any other type discards the star painter, so a later switch back to star
         // creates a fresh one.
         starPainter = null;
      }
      if (type == squareSymbol) {
         squarePainter = new SquareSymbolPainter ();
      }
      if (type == dotSymbol) {
         dotPainter = new DotSymbolPainter ();
      }
      symbolType  = type;
   }

   public void setSymbolType (int type, int size) {
      // Size is stored before the type.
      symbolSize = size;
      setSymbolType (type);
   }

   /**
    * Fresh empty vectors are created on each call, so shapes recorded before are dropped from the
    * lists, though they stay in the layer.
    */
   public void _vectorOn () {
      lineVector = new Vector ();
      symbolVector = new Vector ();
   }

   public void _vectorOff () {
      lineVector = null;
      symbolVector = null;
   }

   public void _setAttribute (Color color) {
      _setAttribute (color, (float)0.2);
   }

   public void _setAttribute (Color color, float w) {
      // The field keeps the argument as given, even null; the blue fallback below only changes the
      // colour used for the attribute.
      this.color = color;
      if (color == null) {
         color = Color.blue;
      }
      if (attr != null) {
         attr = null;
      }
      // A new attribute object is built each time rather than the old one changed, so shapes
      // already added keep their earlier colour and width.
      attr = new cgGraphicAttribute ();
      attr.setLineStyle(1);
      attr.setLineWidth(w);
      attr.setFillStyle (1);
      attr.setFillColor(color);
      attr.setLineColor(color);
   }

   public void _setPoints (Point[] points) {
      this.points = points;
   }

   /**
    * A Vector element that is not a Point throws a ClassCastException; an empty Vector gives an
    * empty array, so the drawing methods then add an empty polyline and no symbols.
    */
   public void _setPoints (Vector vPoints) {
      int count = vPoints.size ();
      if (points != null) {
         points = null;
      }
      points = new Point[count];
      Point tempPoint;
      for (int i = 0; i < count; i++) {
         tempPoint = (Point)vPoints.elementAt(i);
         points[i] = new Point (tempPoint.x, tempPoint.y);
      }
   }

   public void _setPolyLine (Color color) {
      _setAttribute (color);
      _setPolyLine ();
   }

   public void _setPolyLine (Vector vPoints) {
      _setPoints (vPoints);
      _setPolyLine ();
   }

   public void _setPolyLine (Point[] points) {
      _setPoints (points);
      _setPolyLine ();
   }

   /**
    * Each call adds one more polyline to the layer, so calling it twice with the same points draws
    * the line twice.
    */
   public void _setPolyLine () {
      int pointCount = points.length;
      double [] xArray = new double [pointCount];
      double [] yArray = new double [pointCount];
      for (int j = 0; j < pointCount; j++) {
         xArray[j] = points[j].x;
         yArray[j] = points[j].y;
      }
      cgPolyline polyline = new cgPolyline(pointCount, xArray, yArray);
      polyline.setAttribute(attr);
      addShape(polyline);
      if (lineVector != null) {
         lineVector.addElement (polyline);
      }
   }

   public void setLine (float x0, float y0, float x, float y, Color color) {
      // With a null colour the current attribute is reused; otherwise it is replaced, which also
      // sets the colour for every shape drawn after this.
      if (color != null) {
         _setAttribute (color);
      }
      cgLine line = new cgLine (x0, y0, x, y);
      line.setAttribute(attr);
      addShape (line);
   }

   public void _setSymbol (int size, int type) {
      setSymbolType (type, size);
      _setSymbol ();
   }

   public void _setSymbol (int size) {
      symbolSize = size;
      _setSymbol ();
   }

   public void _setSymbol (Vector vPoints) {
      _setPoints (vPoints);
      _setSymbol ();
   }

   public void _setSymbol (Point[] points) {
      _setPoints (points);
      _setSymbol ();
   }

   public void _setSymbol () {
      int pointCount = points.length;
      double x;
      double y;
      // One symbol per point, sized symbolSize in both directions, all sharing the current
      // attribute object.
      for (int j = 0; j < pointCount; j++) {
         x = points[j].x;
         y = points[j].y;
         if (symbolType == starSymbol) {
            symbol = new cgSymbol (x, y, symbolSize, symbolSize, 5, starPainter, false, true);
         } else if (symbolType == squareSymbol) {
            symbol = new cgSymbol (x, y, symbolSize, symbolSize, 5, squarePainter, false, true);
         } else if (symbolType == dotSymbol) {
            symbol = new cgSymbol (x, y, symbolSize, symbolSize, 5, dotPainter, false, true);
         }
         symbol.setAttribute(attr);
         this.addShape(symbol);
         if (symbolVector != null) {
            symbolVector.addElement (symbol);
         }
      }
   }

   public void setSymbol (float x, float y, Color color) {
      if (color != null) {
         _setAttribute (color);
      }
      if (symbolType == starSymbol) {
         symbol = new cgSymbol (x, y, symbolSize, symbolSize, 5, starPainter, false, true);
      } else if (symbolType == squareSymbol) {
         symbol = new cgSymbol (x, y, symbolSize, symbolSize, 5, squarePainter, false, true);
      } else if (symbolType == dotSymbol) {
         symbol = new cgSymbol (x, y, symbolSize, symbolSize, 5, dotPainter, false, true);
      }

      symbol.setAttribute(attr);
      this.addShape(symbol);
   }

   // Draws the grid as colored rectangles, merging neighbouring cells of the same color in a row.
   public void drawGraphic (float[] grid, ColorBarPlot colorMap, float velocityMin, float velocityMax,
      float dt, int nTraces, int traceLength, float x0, float z0) {

      // Unpacks the flat array row by row: element k lands at [k / traceLength][k % traceLength],
      // so with traceLength 3, grid[4] becomes newGrid[1][1].
      float[][] newGrid = new float[nTraces][traceLength];
      int k = 0;
      for (int i=0; i<nTraces; i++) {
         for (int j=0; j<traceLength; j++) {
            newGrid[i][j] = grid[k++];
         }
      }
      drawGraphic (newGrid, colorMap, velocityMin, velocityMax, dt, nTraces, traceLength, x0, z0);
   }

   public void drawGraphic (float[][] grid, ColorBarPlot colorMap, float velocityMin, float velocityMax,
         float dt, int nTraces, int traceLength, float x0, float z0) {

      // Each value maps to a colour index by rounding (v - velocityMin) * (colourCount - 1) /
      // vRange; with velocityMin 1000, velocityMax 3000 and 11 colours, v = 2000 gives index 5.
      // Row i sits at depth z0 + i*dt and column j at x0 + j*dt, so cells are squares of side dt.
      float vRange = velocityMax - velocityMin;
      int colorCount = colorMap.getColorSize ();
      int colorRange = colorCount - 1;
      float dx = dt,  dz = dt;
      float xstart=x0, w, x, z;
      int preIndex = -1,  index = -1;
      float v;
      float p;
      for (int i=0; i<nTraces; i++) {
         z = z0 + i*dz;
         xstart = x0;
         w = dx;
         v = grid[i][0];
         p = (v-velocityMin)*(colorRange)/vRange;
         preIndex = Math.round(p);
         for (int j=1; j<traceLength; j++) {
            v = grid[i][j];
            p = (v-velocityMin)*(colorRange)/vRange;
            index = Math.round(p);
            x = x0 + j*dx;
            // Adjacent cells with the same index widen the current run; a change emits the
            // finished run in its old colour and starts a one-cell run at x.
            if (index == preIndex) {
               w += dx;
            }
            else {
               cgRectangle shape = new cgRectangle (xstart, z, xstart+w, z+dz);
               Color color = colorMap.getColor (preIndex);
               cgGraphicAttribute attr = new cgGraphicAttribute ();
               attr.setFillColor (color);
               attr.setLineColor (color);
               shape.setAttribute (attr);
               this.addShape (shape);
               xstart = x;
               preIndex = index;
               w = dx;
            }
         }
         // The last run of each row is emitted after the loop; for row indices 2, 2, 5 the row
         // yields a 2*dt-wide rectangle in colour 2 at x0, then a dt-wide one in colour 5 at x0 +
         // 2*dt.
         cgRectangle shape = new cgRectangle (xstart, z, xstart+w, z+dz);
         Color color = colorMap.getColor (preIndex);
         cgGraphicAttribute attr = new cgGraphicAttribute ();
         attr.setFillColor (color);
         attr.setLineColor (color);
         shape.setAttribute (attr);
         this.addShape (shape);
      }
   }   

   /**
    * Only clears this object's references; shapes already added to the layer are left in it.
    */
   public void dispose () {
      symbol = null;
      starPainter = null;
      squarePainter = null;
      dotPainter = null;
      attr = null;
      points = null;
      color = null;
      lineVector = null;
      symbolVector = null;
      System.gc ();
   }
}
