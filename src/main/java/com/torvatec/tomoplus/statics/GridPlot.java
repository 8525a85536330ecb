/*
 * Renders a grid velocity model as a plot and turns mouse input on it into zoom, cell-query and
 * line-editing actions. setPlotModel sets the plot bounds and draws a light-gray background.
 * drawGraphic then draws each row as colored rectangles, traces a surface line under the air
 * cells, and adds white model lines and black reflector lines. drawSRDLine keeps the SRD polyline
 * on its own layer. The constructor needs a non-null view, document and color map, because init
 * and setPlotModel read all three. Mouse handlers convert pixels to model coordinates and act
 * according to view.radioType.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.plot.CommonPlotModel;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.border.EtchedBorder;

  /** Plot class of the grid model view
  **/
class GridPlot extends CommonPlot
  implements MouseListener, MouseMotionListener {
  private GridModelView view;
  private boolean selectionListener;
  private GridModelDoc doc;
  private ColorBarPlot colorMap;
  /**
   * Holds only the SRD polyline. drawSRDLine replaces this layer on each call.
   */
  cgShapeListLayer srdLayer;
  /**
   * Created on first use by setLine or editPlot, with a white pen of width 2.
   */
  CommonPlotModel theLayer; // for editted curve
  
  /**
   * When true, the next edit click only sets the anchor point and draws no segment. setLine sets
   * it back to true, so the next click starts a new chain.
   */
  boolean firstClicked = true;
  /**
   * Set only by a zoom-mode drag, so that mouseReleased zooms after a drag and not after a plain
   * click.
   */
  boolean isDragged = false;
  /**
   * Anchor of the line being edited: the previous click's model coordinates. The local x0 in
   * drawGraphic is a separate variable.
   */
  private float x0, y0;
  /**
   * One entry per grid column, filled by drawGraphic and read by setSurfaceLine. It is rebuilt on
   * every redraw.
   */
  private Surface[] surfaceXY=null;

  
  public GridPlot() {
    setBorder(new EtchedBorder(Color.gray, Color.gray));
  }
  /** Constructor of GridPlot
  ** @param view              a view
  ** @param doc               a document
  ** @param colorMap          a colormap
  **/
  public GridPlot(GridModelView view, GridModelDoc doc, ColorBarPlot colorMap) {
    this.view = view;
    this.colorMap = colorMap;
    this.doc = doc;
    setBorder(new EtchedBorder(Color.gray, Color.gray));
    init();
    setPlotModel();
  }
  /**
   * The view size comes from the frame size minus fixed margins. The default is used when either
   * frame dimension is zero.
   */
  private void init() {
    float w, h;
    if (view.frameW != 0.0f && view.frameH != 0.0f) {
      w = view.frameW - 315.0f;
      h = view.frameH - 264.0f;
    }
    else {
      w = 425.0f; h = 264.0f;
    }

    setViewSize(w, h);
    reverseModel(false);
    // The mouse listeners go on the inner plot view, so event pixels are relative to that view and
    // must be offset by its scroll position.
    _plotView.addMouseListener(this);
    _plotView.addMouseMotionListener(this);
  }
  
  public void addSelectionListener(boolean sl) {
    selectionListener = sl;
  }
  
  /** Delete and dispose all the contents of this plot
  **/
  public void dispose() {
    doc = null;
    colorMap = null;
    if (theLayer != null) theLayer.dispose();
    theLayer = null;
    surfaceXY = null;
    super.dispose();
  }
  /** Set document.
  ** @param d                   a document
  **/
  public void setDocument(GridModelDoc d) {
    doc = d;
    if (doc == null) return;
    if (!doc.isOpen()) return;
    if (colorMap == null) return;
  }
  
  /**
   * Axis labels add the document's distance-unit label to fixed text.
   */
  private void setPlotModel() {
    DistanceUnit iunit = doc.getDistanceUnit();
    String unitName = iunit.getLabel();
    String vLabel = "Depth " + unitName;
    String hLabel = "Horizontal Distance " + unitName;
    float xMin = doc.getXMin();
    float zMin = doc.getZMin();
    float xMax = doc.getXMax();
    float zMax = doc.getZMax();
    // When the SRD lies outside the model, the bounds grow to enclose the SRD extents as well as
    // the grid.
    if (doc.srd != null && doc.outModel) {
      if (xMin > doc.srdXmin) xMin = doc.srdXmin;
      if (xMax < doc.srdXmax) xMax = doc.srdXmax;
      if (zMin > doc.srdZmin) zMin = doc.srdZmin;
      if (zMax < doc.srdZmax) zMax = doc.srdZmax;
    }
    buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
    // The gray rectangle covers the whole enlarged extent and is added before the cells, so it
    // shows only where no cell is drawn.
    if (doc.srd != null && doc.outModel) {
      cgRectangle shape = new cgRectangle(xMin, zMin, xMax, zMax);
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setFillColor(Color.lightGray); 
      attr.setLineColor(Color.lightGray); 
      shape.setAttribute(attr);
      _layer.addShape(shape);
    }
    drawGraphic();
    // Clears the progress bar after the row and line progress updates from drawGraphic.
    view.setProgressBar(0.0f, "");
  }
  
  /**
   * Cells are square: dz is taken equal to the cell width. The grid is row-major, so cell (i, j)
   * is grid[nx*j + i].
   */
  private void drawGraphic() {
    int nz = doc.getRows();
    int nx = doc.getColumns();
    surfaceXY = new Surface[nx];
    float dx = doc.getCellWidth();
    float dz = dx;
    float x0 = doc.getXMin();
    float z = doc.getZMin();
    float[] grid = doc.getGrid();
 
    float velocityMin = colorMap.getMinV();
    float velocityMax = colorMap.getMaxV();
    // The color index is the velocity's fraction of the color-map range scaled to 0..colorCount-1.
    // For example, min 1000, max 3000 and 256 colors give v=2000 the fraction 0.5 and
    // round(127.5)=128.
    float velocityRange = (velocityMax - velocityMin);
    int colorCount = colorMap.getColorSize();
    int colorRange = colorCount - 1;
    int preindex = 0;
    float prevV = 0.0f;
    // Each row is drawn as runs of adjacent cells. num counts the cells in the current run and x
    // is the run's left edge.
    for (int j=0 ; j < nz ; ++j) {
      float x = x0; 
      // h is the bottom edge of the current row, since z grows downward by dz per row.
      float h = z + dz;
      view.setProgressBar((float)j / (float)nz, "Drawing grids");
      int n = nx*j;
      int num = 1;
      int start = 0;
      for (int i=0 ; i < nx ; ++i) {
        int gridPosition = n + i;
        float v = grid[gridPosition];
        float p = (v - velocityMin) / velocityRange;
        int index = Math.round(p * colorRange);
      
        // set surface points ---------------------------------------- 
        if (j != 0) {
          int k = (j-1)*nx + i;
          if ((grid[k]) <= (doc.airVelocity))
            surfaceXY[i] = new Surface (x0+dx*i, z, colorMap.getColor(index));
        }
        else 
          surfaceXY[i] = new Surface(x0+dx*i, z, colorMap.getColor(index));
        // --------------------------------------------------------------

        if (start == 0) {
          preindex = index;
          prevV = v;
          start = 1;
        }
        else { 
          // A cell with the same color index extends the run, unless it crosses an air boundary.
          // The boundary test below then closes the run instead.
          if ((start == 1) && (index == preindex)) { 
            if (((prevV != (doc.airVelocity)) && v == (doc.airVelocity)) ||
                ((prevV == (doc.airVelocity)) && v != (doc.airVelocity)))
              // stop counting at the boundary of the air layer
              {}
            else 
              ++num;    
          }
          // Closes the run so far as one rectangle num cells wide and starts a new run at the
          // current cell. Example with indices 3,3,5,5: cells 0 and 1 form a run, cell 2 draws a
          // rectangle 2·dx wide in color 3, and the row end draws color 5.
          if ((start == 1) && ((index != preindex) || 
                               ((prevV == (doc.airVelocity)) && v != (doc.airVelocity)) ||
                               (prevV != (doc.airVelocity))  && v == (doc.airVelocity))) {
          // on a color change or at the boundary of the air layer,
          // draw a rectangle of the preindex color instead of adding counts
            cgRectangle shape = new cgRectangle(x, z, x+(dx*num), h);
            Color color = colorMap.getColor(preindex);
            // Runs whose velocity is at or below the air velocity are painted gray instead of
            // their color-map color.
            if (prevV <= (doc.airVelocity)) color = Color.lightGray;
            cgGraphicAttribute attr = new cgGraphicAttribute();
            attr.setFillColor(color);
            attr.setLineColor(color);
            shape.setAttribute(attr);
            _layer.addShape(shape);
            x += (dx*num);
            preindex = index;
            prevV = v;
            num = 1;
          }
          // The last column always flushes the open run. After a change at that column, this run
          // is the single cell just started.
          if (i == nx-1) {
            cgRectangle shape = new cgRectangle(x, z, x+(dx*num), h);
            Color color = colorMap.getColor(preindex);
            if (prevV <= (doc.airVelocity)) color = Color.lightGray;
            cgGraphicAttribute attr = new cgGraphicAttribute();
            attr.setFillColor(color); 
            attr.setLineColor(color); 
            shape.setAttribute(attr);
            _layer.addShape(shape);
            num = 1;
          }
        }
      }
      z += dz;
    }
    // Only the top row is checked for air. The surface line is built only when at least one
    // top-row cell is air.
    boolean hasAir = false;
    for (int i=0; i < nx; i++) {
      if (grid[i] <= (doc.airVelocity)) {
        hasAir=true;
        break;
      }
    }
    if (hasAir) setSurfaceLine();

    
    // Model lines use white and reflector lines use black, both at the document's line thickness.
    // Lines with null or empty point arrays are skipped.
    Linedata[] mLines = doc.getmLines();
    Linedata[] reflectorLines = doc.getReflectorLines();
    float lineThickness = doc.getLineThickness();
    if (mLines != null && mLines.length > 0) {
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(lineThickness);
      Color color = Color.white;
      attr.setLineColor(color);
      int np;
      for (int i=0; i < mLines.length; i++) {
        view.setProgressBar((float)i / (float)mLines.length, "Drawing lines");
        if (mLines[i].points == null) continue;
        np = mLines[i].points.length;
        if (np <= 0) continue;
        double[] xArray = new double[np];
        double[] yArray = new double[np];
        for (int j=0; j < np; j++) {
          xArray[j] = mLines[i].points[j].x;
          yArray[j] = mLines[i].points[j].y;
        }
        cgPolyline polyline = new cgPolyline(np, xArray, yArray);
        polyline.setAttribute(attr);
        _layer.addShape(polyline);
       
      }
    }
    if (reflectorLines != null && reflectorLines.length > 0) {
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(lineThickness);
      Color color = Color.black;
      attr.setFillColor(color); 
      attr.setLineColor(color); 
      int np;
      for (int i=0; i < reflectorLines.length; i++) {
        view.setProgressBar((float)i / (float)reflectorLines.length,
         "Drawing reflectorLines");
        if (reflectorLines[i].points == null) continue;
        np = reflectorLines[i].points.length;
        if (np <= 0) continue;
        double[] xArray = new double[np];
        double[] yArray = new double[np];
        for (int j=0; j < np; j++) {
          xArray[j] = reflectorLines[i].points[j].x;
          yArray[j] = reflectorLines[i].points[j].y;
        }
        cgPolyline polyline = new cgPolyline(np, xArray, yArray);
        polyline.setAttribute(attr);
        _layer.addShape(polyline);
      }
    }
  }  

  /**
   * Replaces the edit layer's polyline with the given points and resets click state. The next edit
   * click then starts a fresh segment chain.
   */
  public void setLine(Vector points) {
    if (theLayer == null) {
      theLayer = new CommonPlotModel();
      theLayer._setAttribute(Color.white, 2.0f);
      addLayer(theLayer);
    } 
    firstClicked = true;
    theLayer._setPolyLine(points);
  }
  /**
   * Called for each press in edit mode. From the second click on, a segment joins the previous
   * point to this one. Every click draws a symbol and reports the point to the view.
   */
  private void editPlot(float x, float y) {
    if (theLayer == null) {
      theLayer = new CommonPlotModel();
      theLayer._setAttribute(Color.white, 2.0f);
      addLayer(theLayer);
    } 
    if (firstClicked) {
      x0=x; y0=y;
      firstClicked = false;
    } else {  // after second click
      theLayer.setLine(x0, y0, x, y, null); 
      x0=x; y0=y;
    }
    theLayer.setSymbol(x, y, null);
    view.setPoint(x, y);
  }

  /**
   * Returns without drawing when there is no document or no SRD.
   */
  public void drawSRDLine() {
    if (doc == null || doc.srd == null) return;

    // With the SRD outside the model, the plot bounds depend on it, so the whole base plot is
    // cleared and rebuilt first.
    if (doc.outModel) {
      clearShapes();
      setPlotModel();
    }

    // Removing the previous layer keeps a single SRD line on the plot across repeated calls.
    if (srdLayer != null) {
      removeLayer(srdLayer);
      srdLayer = null;
    }
    srdLayer = new cgShapeListLayer();
    addLayer(srdLayer);
    Vector point = doc.srd;

    if (point != null && point.size() > 0) {
      int np = point.size();
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(2.0f);
      attr.setLineColor(Color.white);
      double[] xArray = new double[np];
      double[] yArray = new double[np];
      for (int j=0; j < np; j++) {
        // The SRD vector holds Point objects; each one's x and y are read as model coordinates.
        Point p = (Point)point.get(j);
        xArray[j] = p.x;
        yArray[j] = p.y;
      }
      cgPolyline polyline = new cgPolyline(np, xArray, yArray);
      polyline.setAttribute(attr);
      srdLayer.addShape(polyline);
    }
  }
  
  /**
   * Builds two lines of pointCount+1 vertices at the column left edges plus the right edge of the
   * last column. The xArray0/yArray0 line is the stepped surface. The xArray/yArray line is a
   * smoothed copy, drawn over the gap between the two lines.
   */
  private void setSurfaceLine() {
    float dx = doc.getCellWidth();
    int pointCount = surfaceXY.length; 
    double[] xArray0 = new double[pointCount + 1];
    double[] yArray0 = new double[pointCount + 1];
    double[] xArray = new double[pointCount + 1];
    double[] yArray = new double[pointCount + 1];
    int[] indexArray = new int[pointCount + 1];
    int n=0; // number of effective points in the array
    xArray0[0] = surfaceXY[0].x;
    yArray0[0] = surfaceXY[0].y;
    xArray[0] = surfaceXY[0].x;
    yArray[0] = surfaceXY[0].y;
    indexArray[0] = 0;
    float z = surfaceXY[0].y;
    for (int j=1; j < pointCount; j++) {
      n++;
      xArray0[n] = surfaceXY[j].x;
      xArray[n] = surfaceXY[j].x;
      indexArray[n] = j;
      // Each vertex takes the smaller y of the column to its left and its own column. Depths 10
      // then 20 give the vertex 10; 20 then 10 also give 10.
      if (z < surfaceXY[j].y) {
        yArray0[n] = surfaceXY[j-1].y;
        yArray[n] = surfaceXY[j-1].y;
      }
      else {
        yArray0[n] = surfaceXY[j].y;
        yArray[n] = surfaceXY[j].y;
      }
      z = surfaceXY[j].y;
    }
    n++;
    // The closing vertex lies one cell width past the last column, at the last column's depth.
    xArray0[n] = (double)surfaceXY[pointCount-1].x + dx;
    yArray0[n] = surfaceXY[pointCount -1].y;
    xArray[n] = (double)surfaceXY[pointCount-1].x + dx;
    yArray[n] = surfaceXY[pointCount -1].y;
    indexArray[n] = pointCount;
    
    // Smooths in place with weights 0.25, 0.5, 1, 0.5, 0.25 over their sum 2.5. Values already
    // smoothed feed later points, and the two vertices at each end stay unsmoothed. For example,
    // 10,10,10,20,20 gives the middle point 32.5/2.5=13.
    for (int i=2; i<pointCount-1; i++) 
      yArray[i] = (yArray[i-2]*0.25 + yArray[i-1]*0.5 + yArray[i] 
                  + yArray[i+1]*0.5 + yArray[i+2]*0.25)/(2.5);  // smooth
    double[] xx = new double[4];
    double[] yy = new double[4];
    // A segment with a step in the stepped line is filled with the left column's color down to the
    // deeper end. A flat segment above its column's own surface point is filled down to that
    // point.
    for (int i=0; i<pointCount; i++) {
      if (yArray0[i] != yArray0[i+1]) {
        double y;
        if (yArray0[i] > yArray0[i+1]) y = yArray0[i]; 
        else y = yArray0[i+1]; 
        fillPolygon (xArray[i], yArray[i], xArray[i+1], yArray[i+1], 
                     xArray0[i+1], y, xArray0[i], y, surfaceXY[i].color);
      }
      else {
        if (yArray0[i] != surfaceXY[i].y) 
          fillPolygon (xArray0[i], yArray0[i], xArray0[i+1], yArray0[i+1], 
                       surfaceXY[i+1].x, surfaceXY[i].y, 
                       surfaceXY[i].x, surfaceXY[i].y, surfaceXY[i].color);
      }
      // Where the smoothed line differs from the stepped one, the space between them is filled. It
      // is gray if the smoothed line lies at or beyond the stepped line at both ends, the column
      // color if it lies at or before it at both ends, and otherwise column color down to the
      // deeper stepped end.
      if (yArray[i] != yArray0[i] || yArray[i+1] != yArray0[i+1]) {
        if ((yArray[i] >= yArray0[i]) && (yArray[i+1] >= yArray0[i+1])) 
           fillPolygon(xArray[i], yArray[i], xArray[i+1], yArray[i+1], 
                       xArray0[i+1], yArray0[i+1], xArray0[i], yArray0[i], 
                       Color.lightGray);
        else {
          if ((yArray[i] <= yArray0[i]) && (yArray[i+1] <= yArray0[i+1])) 
             fillPolygon(xArray[i], yArray[i], xArray[i+1], yArray[i+1], 
                         xArray0[i+1], yArray0[i+1], xArray0[i], yArray0[i], 
                         surfaceXY[i].color);
          else { 
            double y;
            if (yArray0[i] > yArray0[i+1]) y = yArray0[i]; 
            else y = yArray0[i+1]; 
            fillPolygon (xArray[i], yArray[i], xArray[i+1], yArray[i+1], 
                         xArray0[i+1], y, xArray0[i], y, surfaceXY[i].color);
          }
        }
      }
    }
    // fill out the whole polygon under the surface
    for (int i=0; i<pointCount; i++) {
      // Fills, in gray, the sliver between each changed smoothed segment and the horizontal
      // through its smaller-y end.
      if (yArray[i] != yArray0[i] || yArray[i+1] != yArray0[i+1]) {
        double y;
        if (yArray[i] < yArray[i+1]) y = yArray[i]; 
        else y = yArray[i+1]; 
        fillPolygon (xArray[i], yArray[i], xArray[i+1], yArray[i+1], 
                     xArray[i+1], y, xArray[i], y, Color.lightGray);
      }

    }
 
    cgGraphicAttribute attr = new cgGraphicAttribute(); 
    attr.setLineWidth(3.0f);
    attr.setLineColor(Color.black);
    // The black surface line uses all pointCount+1 smoothed vertices, since n ends at pointCount.
    cgPolyline polyline = new cgPolyline(n+1, xArray, yArray);
    polyline.setAttribute(attr);
    _layer.addShape(polyline);
  }
  /**
   * Adds a filled quadrilateral with vertices in the given order and matching fill and outline
   * colors.
   */
  private void fillPolygon (double x0, double y0, double x1, double y1, 
                            double x2, double y2, double x3, double y3, 
                            Color color) {
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setFillColor(color);
    attr.setLineColor(color);
    double[] xx = new double[4];
    double[] yy = new double[4];

    xx[0] = x0;  yy[0] = y0;
    xx[1] = x1;  yy[1] = y1;
    xx[2] = x2;  yy[2] = y2;
    xx[3] = x3;  yy[3] = y3;

    cgPolygon polygon = new cgPolygon(4, xx, yy);
    polygon.setAttribute(attr);
    _layer.addShape(polygon);
  }

  /////////////////////  mouse listening  ///////////////////////
  public void mouseMoved(MouseEvent me) { 
    // Pixel positions are offset by the scroll position and scaled linearly to the model extent.
    // For example, with x from 0 to 1000 over a 500-pixel limit, pixel 250 maps to 500.
    int mx=me.getX() + _plotView.getViewPosition().x;
    int my=me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    float xV = _xMin + ((_xMax - _xMin)* mx) / (float)d.getWidth();
    float zV = _zMin + ((_zMax - _zMin)* my) / (float)d.getHeight();
    view.mouseMoved(xV, zV);
  }
  public void mousePressed(MouseEvent me) { 
    isDragged = false;
    // The modifier mask must equal the right-button mask exactly, so only a plain right press is
    // ignored here. The right click is handled in mouseClicked.
    if (me.getModifiers() == InputEvent.BUTTON3_MASK) return;
    int mx=me.getX() + _plotView.getViewPosition().x;
    int my=me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    float xV = _xMin + ((_xMax - _xMin) * mx) / (float)d.getWidth();
    float zV = _zMin + ((_zMax - _zMin) * my) / (float)d.getHeight();
    // Presses beyond the maximum model coordinates are ignored.
    if (xV > _xMax || zV > _zMax) return;
    if (view.radioType == 0) initRectangle(xV, zV); // zoom
    else if (view.radioType == 1) {  // velocity
      doc.getMinVelocity();
      doc.getMaxVelocity();
      doc.getRows();
      int nx = doc.getColumns();
      float dx = doc.getCellWidth();
      float dz = dx;
      float[] grid = doc.getGrid();
      // The cell is found by dividing the offset from the grid origin by the cell size and
      // truncating. Presses left of or above the grid, past the last column, or past the grid's
      // end are ignored.
      float gx = xV - doc.getXMin();
      float gz = zV - doc.getZMin();
      if (gx < 0.0f || gz < 0.0f) return;
      int i = (int)(gx/dx);
      int j = (int)(gz/dz);
      if (i >= nx) return;
      int index = nx*j + i;
      if (index >= grid.length) return;
      float velocity = grid[index];

      view.cellSelected(xV, zV, velocity);
    }
    else if (view.radioType == 2) editPlot(xV, zV);
  }
  /**
   * A right click fits the whole plot back into view.
   */
  public void mouseClicked(MouseEvent me) { 
    if (me.getModifiers() == InputEvent.BUTTON3_MASK) 
      fit(true); 
    isDragged = false;
  }
  /**
   * Only zoom mode reacts to drags, by stretching the rubber-band rectangle that mousePressed
   * started.
   */
  public void mouseDragged(MouseEvent me) {
    if (view.radioType != 0) return;
    int mx=me.getX() + _plotView.getViewPosition().x;
    int my=me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    float xV = _xMin + ((_xMax - _xMin) * mx) / (float)d.getWidth();
    float zV = _zMin + ((_zMax - _zMin) * my) / (float)d.getHeight();
    drawRectangle(xV, zV); // zoom
    isDragged = true;
  }
  public void mouseEntered(MouseEvent me) { }
  public void mouseExited(MouseEvent me) { }
  public void mouseReleased(MouseEvent me) { 
    if (view.radioType != 0) return;
    // The zoom is applied only after a drag, so a single zoom-mode click does not rescale the
    // view.
    if (isDragged) {
      int mx=me.getX() + _plotView.getViewPosition().x;
      int my=me.getY() + _plotView.getViewPosition().y;
      Dimension d = _plotView.getLimits();
      float xV = _xMin + ((_xMax - _xMin) * mx) / (float)d.getWidth();
      float zV = _zMin + ((_zMax - _zMin) * my) / (float)d.getHeight();
      scaleRectangle(xV, zV); // zoom
      isDragged = false;
    }
  }
}
