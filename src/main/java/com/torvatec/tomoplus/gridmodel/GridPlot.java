package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.CreateImage2;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CrossSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgGenericSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

/** Plot Velocity Grid. */
public class GridPlot extends CommonPlot implements MouseListener, MouseMotionListener,
                                                    cgEditorBuilderListener, cgTabEditorBuilder.Listener
{
  /// the view.
  private GridModelView view;

  /// the doc.
  private GridModelDoc doc;

  /// colorMap.
  private ColorBarPlot colorMap;

  /// image pipline.
  private cgSeismicPipeline _pipeline;

  /// image pipline add view.
  private cgSeismicView _view;

  /// image.
  private cgGenericSeismicImage _image;

  /// feet per trace.
  private double feetPT;

  /// milliseconds per sample.
  private double msPS;

  /** Declare a shape list layer to host the seismic image. */
  protected cgShapeListLayer imageLayer;

  /** Declare a shape list layer for the SRD line. */
  protected cgShapeListLayer srdLayer;

  /** Declare a shape list layer for the velocity grid image. */
  protected cgShapeListLayer gridLayer;

  /** Declare a shape list layer for image, for a line under the surface. */
  protected cgShapeListLayer gridLayer2;

  /** Declare a shape list layer for wells and marks. */
  protected cgShapeListLayer wellLayer;

  /** Declare a shape list layer for ray path lines. */
  protected cgShapeListLayer rayLayer;

  /** Declare a shape list layer for reflector lines. */
  protected cgShapeListLayer reflectorLayer;

  /** Declare a shape list layer for geometry. */
  protected cgShapeListLayer geometryLayer;

  /// is Dragged.
  private boolean isDragged;

  /// the points on the top layer.
  public Point[] surfaceXY = null;

  /// the LayerPlot.
  private LayerPlot layerplot;

  /// Transparency
  public int alpha = 255;

  /// Create Image
  CreateImage2 createImage;

  /// the surface Polygon
  private cgPolygon surfacePolygon;

  /// the surface Polyline
  private cgPolyline surfacePolyline;

  /** Constructs an empty GridPlot. */
  public GridPlot() {}

  /**
   * Builds only the grid layers, with no view: the layers are not added to a plot and no progress
   * bar is shown.
   */
  public GridPlot(GridModelDoc doc, ColorBarPlot colorMap) {
    this.colorMap = colorMap;
    this.doc = doc;
    gridLayer = new cgShapeListLayer();
    gridLayer2 = new cgShapeListLayer();
    createImage = null;
    drawGraphic();
  }

  public GridPlot(GridModelView view, GridModelDoc doc, ColorBarPlot colorMap, LayerPlot plot) {
    this.view = view;
    this.colorMap = colorMap;
    this.doc = doc;
    layerplot = plot;
    createImage = null;
    // The plot size is the view frame size minus fixed margins.
    init(view.frameW - 270, view.frameH - 268);
    this.setBorder(new EtchedBorder(Color.gray, Color.gray));
  }

  /**
   * Initializes this plot, sets the plotModel.
   */
  private void init(float w, float h) {
    setViewSize(w, h);
    reverseModel(false);
    _plotView.addMouseListener(this);
    _plotView.addMouseMotionListener(this);
    setPlotModel();
  }

  /**Called when this olot is no longer needed.*/
  @Override
  public void dispose() {
    doc = null;
    colorMap = null;
  }

  /**
   * Sets the properties of the plot default model and builds the layers for grid.
   */
  private void setPlotModel() {
    if(view != null) view.setProgressBar(0, " Drawing Grid");
    imageLayer = new cgShapeListLayer();
    addStackedLayer(imageLayer);
    gridLayer = new cgShapeListLayer();
    gridLayer2 = new cgShapeListLayer();
    addStackedLayer(gridLayer);
    addStackedLayer(gridLayer2);
    drawGraphic();

    // distance unit.
    DistanceUnit iunit = doc.getDistanceUnit();
    String unitName = iunit.getLabel();

    String vLabel = "Depth " + unitName;
    String hLabel = "Horizontal Distance " + unitName;

    float xMin = doc.getXMin();
    float zMin = doc.getZMin();
    float xMax = doc.getXMax();
    float zMax = doc.getZMax();

    // When the SRD comes from a model, the view bounds are widened to include the SRD extents.
    if(doc.srd != null && doc.outModel) {
      if(xMin > doc.srdXmin) xMin = doc.srdXmin;
      if(xMax < doc.srdXmax) xMax = doc.srdXmax;
      if(zMin > doc.srdZmin) zMin = doc.srdZmin;
      if(zMax < doc.srdZmax) zMax = doc.srdZmax;
    }
    buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);

    // for the SRD calculated from spatially varied velocity model.
    if(doc.srd != null && doc.outModel) {
      // A light grey rectangle over the full widened bounds shows the area outside the velocity
      // grid.
      cgRectangle shape = new cgRectangle(xMin, zMin, xMax, zMax);
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setFillColor(Color.lightGray);
      attr.setLineColor(Color.lightGray);
      shape.setAttribute(attr);
      // draw it, under the velocity grid image, which the shape layers are drawn over.
      _stackedLayer.addShape(shape);

      drawRayLines();
      drawReflectorLines();
    }
    if(view != null) view.setProgressBar(0, " Finished");
  }

  public cgShapeListLayer getGridLayer() {return gridLayer;}

  public void drawGraphic() {
    if(view != null) view.setProgressBar(0.2f);
    float[] grid = doc.getGrid();
    int nz = doc.getRows();
    int nx = doc.getColumns();

    // copy the row-ordered grid into a [column][row] array
    float[][] data = new float[nx][nz];
    for(int j = 0; j < nz; j++) {
      int n = nx * j;
      for(int i = 0; i < nx; i++) {
        int p = n + i;
        data[i][j] = grid[p];
      }
    }

    if(view != null) view.setProgressBar(0.4f);
    boolean hasSurface = false;
    // find the whether have surface points.
    for(int i = 0; i < nx; i++) {
      // Only the top row (grid[0..nx-1]) is tested for air, so air that appears only in lower rows
      // never produces a surface line.
      if(grid[i] <= doc.airVelocity) {
        // This must run before the air translation below. That step writes ground values into the
        // cell above each surface, which would move every surface point up one cell.
        setSurfaceLine(data, nx, nz);
        hasSurface = true;
        break;
      }
    }
    if(view != null) view.setProgressBar(0.6f);
    // translate for air cells
    for(int i = 0; i < nx; i++) {
      // For each column, the first non-air cell from the top is copied into the cell just above
      // it, so the cell the surface passes through takes the ground colour. Only one cell per
      // column is changed. Nothing changes when the top cell is already ground (k = -1) or when
      // the whole column is air.
      for(int j = 0; j < nz; j++) {
        // translate for AIR cells
        if(data[i][j] > doc.airVelocity) {
          int k = j - 1;
          if(k >= 0)
            data[i][k] = data[i][j];
          break;
        }
      }
    }

    float xMin = doc.getXMin();
    float zMin = doc.getZMin();
    float xMax = doc.getXMax();
    float zMax = doc.getZMax();

    if(view != null) view.setProgressBar(0.8f);
    Color[] colors = colorMap.getColors();
    // Colours are rebuilt with the alpha value only when it is not fully opaque (255).
    if(alpha != 255) {
      for(int i = 0; i < colors.length; i++) {
        colors[i] = new Color(colors[i].getRed(),
                            colors[i].getGreen(),
                            colors[i].getBlue(),
                            alpha);
      }
    }
    // The image builder is created once with the model bounds from the first call, and later calls
    // reuse it.
    if(createImage == null) {
      createImage = new CreateImage2(xMin, zMin, xMax, zMax);
    }
    createImage.drawGridImage(gridLayer, colors, data, colorMap.getMinV(),
            colorMap.getMaxV(), doc.airVelocity);
    // add line under the surface.
    gridLayer2.removeAllShapes();
    if(hasSurface) {
      if(drawSurfaceLine()) {
        gridLayer2.addShape(surfacePolygon);
        gridLayer2.addShape(surfacePolyline);
      }
      // clear the previous surface line points.
    } else surfaceXY = null;

    repaint();

    if(view != null) view.setProgressBar(0);
  }

  public void drawGraphic_update(Vector data, float velocity) {
    Color color = colorMap.getColor(velocity);
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(color);
    attr.setFillColor(color);

    int np = data.size();
    double[] xArray = new double[np];
    double[] yArray = new double[np];
    for(int i = 0; i < np; i++) {
      Point p = (Point)data.get(i);
      xArray[i] = p.x;
      yArray[i] = p.y;
    }
    // declare polygon
    cgPolygon polyline = new cgPolygon(np, xArray, yArray);
    polyline.setAttribute(attr);
    // draw it
    gridLayer.addShape(polyline);
  }

  /**
   * get the points on the surface line.
   */
  private void setSurfaceLine(float[][] data, int nx, int nz) {
    // A column with no cell above airVelocity leaves a null entry. Each point is the top-left
    // corner of the first ground cell, e.g. x0 + dx*i, z0 + dz*j.
    surfaceXY = new Point[nx];
    float dx = doc.getCellWidth();
    float dz = doc.getCellHeight();
    float x0 = doc.getXMin();
    float z0 = doc.getZMin();
    for(int i = 0; i < nx; i++) {
      for(int j = 0; j < nz; j++) {
        if(data[i][j] > doc.airVelocity) {
          surfaceXY[i] = new Point(x0 + dx * i, z0 + dz * j);
          break;
        }
      }
    }
  }

  public void drawMarks(ArrayList points) {
    // add to global marks, for new mark while existing marks.
    view.markPoints = points;
    if(points == null) return;
    float width = 1;
    // Colour and width are declared outside the loop. A mark that is not on a well keeps the
    // colour and width of the last well mark drawn before it, or black and 1 for the first.
    Color color = Color.black;
    CrossSymbolPainter painter = new CrossSymbolPainter();
    for(int i = 0; i < points.size(); i++) {
      Point p = (Point)points.get(i);
      int iw = view.getWell(p.x, p.y);
      // set the color and width of this well.
      if(iw != -1) {
        WellData well = view.wells[iw];
        color = well.color;
        width = well.width;
        if(width <= 0) width = 1;
      }
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(1.0F);
      attr.setLineColor(color);
      attr.setFillColor(color);
      // declare symbol.
      cgSymbol symbol = new cgSymbol(p.x, p.y, width, width, 5, painter, false, true);
      symbol.setAttribute(attr);
      wellLayer.addShape(symbol);
    }
  }

  public void removeWell() {
    removeLayer(wellLayer);
    wellLayer = null;
    repaint();
  }

  public void drawWells(WellData[] wells) {
    if(wellLayer == null) {
      wellLayer = new cgShapeListLayer();
      addLayer(wellLayer);
    }
    else wellLayer.removeAllShapes();
    drawWell(wells, wellLayer);
    drawMarks(view.markPoints);
    repaint();
  }

  private void drawWell(WellData[] wells, cgShapeListLayer layer) {
    for(int i = 0; i < wells.length; i++) {
      WellData well = wells[i];
      if(well.width == 0) continue; // do no draw this well.
      cgGraphicAttribute attr = new cgGraphicAttribute();
      // draw line.
      attr.setLineWidth(well.width + 2);
      attr.setLineColor(well.color);
      attr.setFillColor(well.color);

      double[] xx = new double[well.numVel];
      double[] zz = new double[well.numVel];
      for(int j = 0; j < well.numVel; j++) {
        Point p = well.vels[j];
        xx[j] = p.x;
        zz[j] = p.y;
      }

      cgPolyline pline = new cgPolyline(well.numVel, xx, zz);
      pline.setAttribute(attr);
      layer.addShape(pline);

      // draw vertical velocity lines.
      for(int j = 1; j < well.numVel; j++) {
        Point p1 = well.vels[j - 1];
        Point p2 = well.vels[j];
        // the same line, it is a point, do not draw.
        if(!((Math.abs(p1.x - p2.x) < 0.01f) && (Math.abs(p1.y - p2.y) < 0.01f))) {
          // The segment colour comes from the mean of the two end values held in z.
          Color c = view.colorBar.getColor((p1.z + p2.z) / 2);
          attr = new cgGraphicAttribute();
          attr.setLineWidth(well.width);
          attr.setLineColor(c);
          attr.setFillColor(c);
          cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
          line.setAttribute(attr);
          layer.addShape(line);
        }
      }
    }
  }

  /**
   * Linear interpolation by depth (y) between bracketing well points. x gives the interpolated
   * position and y the interpolated z value. For example, points at y = 100 and y = 200 with z =
   * 150 give the midpoint. When z falls in no interval, (-1, -1, -1) is returned; when intervals
   * overlap, the last match wins.
   */
  private Point getWellValue(float z, Point[] vels) {
    Point p = new Point(-1, -1, -1);
    for(int i = 0; i < vels.length - 1; i++) {
      if(z >= vels[i].y && z <= vels[i + 1].y) {
        p.x = vels[i].x + (vels[i + 1].x - vels[i].x) * (z - vels[i].y) /
              (vels[i + 1].y - vels[i].y);

        p.y = vels[i].z + (vels[i + 1].z - vels[i].z) * (z - vels[i].y) /
              (vels[i + 1].y - vels[i].y);
      }
    }

    return p;
  }

  public void drawRayLines() {
    if(rayLayer != null) {
      removeLayer(rayLayer);
      rayLayer = null;
    }
    // The layer is replaced before the empty check, so old ray lines are cleared even when there
    // are no new ones.
    rayLayer = new cgShapeListLayer();
    addLayer(rayLayer);

    Linedata[] rayLines = doc.getRayLines();
    float lineThickness = doc.getLineThickness();
    if(rayLines == null || rayLines.length <= 0) return;

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(lineThickness);
    attr.setLineColor(Color.white);

    for(int i = 0; i < rayLines.length; i++) {
      if(rayLines[i].points == null) continue;
      int np = rayLines[i].points.length;
      if(np <= 0) continue;
      double[] xArray = new double[np];
      double[] yArray = new double[np];
      for(int j = 0; j < np; j++) {
        xArray[j] = (double)rayLines[i].points[j].x;
        yArray[j] = (double)rayLines[i].points[j].y;
      }
      // declare line
      cgPolyline polyline = new cgPolyline(np, xArray, yArray);
      polyline.setAttribute(attr);
      rayLayer.addShape(polyline);
    }
  }

  public void drawReflectorLines() {
    if(reflectorLayer != null) {
      removeLayer(reflectorLayer);
      reflectorLayer = null;
    }
    // The layer is replaced before the empty check, so old reflector lines are cleared even when
    // there are no new ones.
    reflectorLayer = new cgShapeListLayer();
    addLayer(reflectorLayer);

    Linedata[] reflectorLines = doc.getReflectorLines();
    float lineThickness = doc.getLineThickness();
    if(reflectorLines == null || reflectorLines.length <= 0) return;

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(lineThickness);
    attr.setLineColor(Color.black);

    for(int i = 0; i < reflectorLines.length; i++) {
      if(reflectorLines[i].points == null) continue;
      int np = reflectorLines[i].points.length;
      if(np <= 0) continue;
      double[] xArray = new double[np];
      double[] yArray = new double[np];
      for(int j = 0; j < np; j++) {
        xArray[j] = (double)reflectorLines[i].points[j].x;
        yArray[j] = (double)reflectorLines[i].points[j].y;
      }
      // declare line
      cgPolyline polyline = new cgPolyline(np, xArray, yArray);
      polyline.setAttribute(attr);
      reflectorLayer.addShape(polyline);
    }
  }

  public void drawSRDLine() {
    // if there are no srd data return.
    if(doc == null || doc.srd == null) return;
    // With an SRD from a model, the whole plot model is rebuilt so the view bounds include the SRD
    // extents.
    if(doc.outModel) {
      removeLayer(gridLayer); // remove velocity grid layer.
      clearShapes(); // remove all shapes to draw rect before lines to avoid layers error.
      setPlotModel(); // build new layers for the new viewer's size.
    }
    if(srdLayer != null) {
      removeLayer(srdLayer);
      srdLayer = null;
    }
    // The SRD layer is replaced even when there are no points. An empty SRD leaves an empty layer
    // and removes the previous line.
    srdLayer = new cgShapeListLayer();
    addLayer(srdLayer);

    Vector point = doc.srd;
    if(point == null || point.size() <= 0) return;
    int np = point.size();
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(doc.getLineThickness());
    attr.setLineColor(Color.white);

    double[] xArray = new double[np];
    double[] yArray = new double[np];
    for(int j = 0; j < np; j++) {
      Point p = (Point)point.get(j);
      xArray[j] = (double)p.x;
      yArray[j] = (double)p.y;
    }
    // declare line
    cgPolyline polyline = new cgPolyline(np, xArray, yArray);
    polyline.setAttribute(attr);
    srdLayer.addShape(polyline);
  }

  public void disableRaypath() {
    if(rayLayer != null) {
      removeLayer(rayLayer);
      rayLayer = null;
    }
    if(reflectorLayer != null) {
      removeLayer(reflectorLayer);
      reflectorLayer = null;
    }
  }

  public void onGeometry() {
    if(geometryLayer == null) {
      geometryLayer = new cgShapeListLayer();
      // Inserted at index 1 so geometry sits at a fixed position among the layers. Symbols are
      // added on every call.
      insertLayer(geometryLayer, 1);
    }
    SquareSymbolPainter painter2 = new SquareSymbolPainter();
    cgGraphicAttribute attrShot = new cgGraphicAttribute();
    // draw geophones on the surface.
    attrShot.setLineWidth(1.0F);
    attrShot.setLineColor(Color.orange);
    attrShot.setFillColor(Color.orange);

    ArrayList receivers = doc.receivers;
    for(int i = 0; i < receivers.size(); i++) {
      Point p = (Point)receivers.get(i);
      // Receivers are drawn as orange 4-unit squares, and shots below as red 10-unit stars.
      cgSymbol symbol = new cgSymbol(p.x, p.y, 4, 4, 5, painter2, false, true);
      symbol.setAttribute(attrShot);
      geometryLayer.addShape(symbol);
    }
    // draw shots on the surface.
    StarSymbolPainter painter = new StarSymbolPainter();
    attrShot = new cgGraphicAttribute();
    attrShot.setLineWidth(1.0F);
    attrShot.setLineColor(Color.red);
    ArrayList shots = doc.shots;
    for(int i = 0; i < shots.size(); i++) {
      Point p = (Point)shots.get(i);
      cgSymbol symbol = new cgSymbol(p.x, p.y, 10, 10, 5, painter, false, true);
      symbol.setAttribute(attrShot);
      geometryLayer.addShape(symbol);
    }

    invalidate();
    validate();
    repaint();
  }

  public void offGeometry() {
    // The layer is kept and only emptied, so onGeometry can refill it.
    if(geometryLayer != null) {
      geometryLayer.removeAllShapes();
      invalidate();
      validate();
      repaint();
    }
  }

  private void showVelocity(float x, float y) {
    int nx = doc.getColumns();
    float dx = doc.getCellWidth();
    float dz = doc.getCellHeight();
    // Converts the model position to a cell index from the grid's origin with truncation. For
    // example, x = doc.getXMin() + 2.5*dx gives column 2. Positions outside the grid are ignored.
    int i = (int)((x - doc.getXMin()) / dx);
    int j = (int)((y - doc.getZMin()) / dz);
    int index = nx * j + i;
    float[] grid = doc.getGrid();
    if(grid == null || x < doc.getXMin() || y < doc.getZMin() || i >= nx || index >= grid.length) return;
    cellVelocity(x, y, grid[index]);
  }

  private void setVelocity(float x, float y) {
    int nx = doc.getColumns();
    float dx = doc.getCellWidth();
    float dz = doc.getCellHeight();
    int i = (int)((x - doc.getXMin()) / dx);
    int j = (int)((y - doc.getZMin()) / dz);
    int index = nx * j + i;
    float[] grid = doc.getGrid();
    if(grid == null || index >= grid.length) return;
    // Only ground cells pass their velocity on; clicks in air leave the current velocity
    // unchanged.
    if(grid[index] > doc.airVelocity)
      view.buildLayerFromVelocity.setVelocity(grid[index]);
  }

  public void addLineLayer(cgShapeListLayer layer) {
    addLayer(layer);
  }

  private void cellVelocity(float x, float z, float velocity) {

    String strX = TorvaTecFormatter.instance().getFormatter("Distance").format(x);
    String strZ = TorvaTecFormatter.instance().getFormatter("Distance").format(z);

    String s = "";
    if(velocity <= doc.airVelocity) s = ",  in air space.";
    // display values in view window status bar.
    if(view != null) {
      // In ray density mode the grid holds ray counts rather than velocities.
      if(view.app != null && view.app.isRayDensity)
        view.setProgressBar(0, "Ray Count " + (int)velocity + " at (" + strX +
                                ", " + strZ + ")" + s);
      else {
        // Units below 10 show the value as an integer velocity; other units show the full float as
        // "Value".
        if(doc.iunit < 10) // distance and time unit.
          view.setProgressBar(0, "Velocity " + (int)velocity + " at (" + strX +
                                  ", " + strZ + ")" + s);
        else view.setProgressBar(0, "Value " + velocity + " at (" + strX +
                                  ", " + strZ + ")" + s);
      }
    }
  }

  public void updateImage(String filename) {
    if(filename == null) {
      imageLayer.removeAllShapes(); // remove the previos one.
      drawGraphic();
    } else {
      // The ".sgy" suffix check is case-sensitive. Other files go to the image dialog, and a null
      // name clears the image.
      if(filename.endsWith(".sgy")) { // segy file
        setSegyImage(filename);
        drawGraphic();
      } else setImage(filename);
    }
  }

  private void setSegyImage(String filename) {
    try {
      cgSegyReader reader = new cgSegyReader(filename);
      // set the pipeline.
      _pipeline = new cgSeismicPipeline(reader);
      // AGC process, not applied.
      cgTraceAGC agcProcess=new cgTraceAGC();
      agcProcess.applyAGC(false);
      _pipeline.setTraceAGC(agcProcess);

      //Set the scale for the image pipeline.
      _pipeline.getTraceNormalization().setScale(2.0f);
      _pipeline.getTraceNormalization().setNormalizationMode(0);
      _view = new cgSeismicView(_pipeline);
      _view.setPopupMenuEnabled(false);
      setDisplayEditor(_view, _pipeline); // remove some from the editor.
      // Create the image.
      int traceNum = reader.getMetaData().getNumberOfTraces();
      int sampleNum = reader.getMetaData().getSamplesPerTrace();
      float xMin = doc.getXMin();
      float xMax = doc.getXMax();
      float zMin = doc.getZMin();
      float zMax = doc.getZMax();
      // Traces and samples are spread evenly over the model. For example, a width of 10000 with
      // 500 traces gives 20 per trace.
      feetPT = (xMax - xMin) / traceNum;
      msPS = (zMax - zMin) / sampleNum;
      _image = new cgGenericSeismicImage(xMin, zMin, feetPT, msPS, _pipeline);
      // Set graphic attributes to the image.
      _image.setAttribute(new cgGraphicAttribute());
      imageLayer.removeAllShapes(); // remove the previos one.
      imageLayer.addShape(_image);
      reader = null;
    } catch(Exception e) {
      // On any failure the image layer is emptied, so no image is shown.
      imageLayer.removeAllShapes();
      Debug.printStackTrace(e);
    }
  }

  /** New the seismic editor, add some listers to the
   *  pipeline editor deliver the editor builder events
   */
  private void setDisplayEditor(cgSeismicView theView, cgSeismicPipeline thePipeline) {
    Frame frame = JOptionPane.getFrameForComponent(view);
    cgSeismicEditor editor = theView.getPipelineEditor(thePipeline); // default
    // The default editor is replaced by one owned by the window's frame, reusing the same builder.
    cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
    theView.setPipelineEditor(thePipeline, editorPipeline);

    // this delivers pipeline changes from those code and the editor to the code.
    cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
    cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder)traceEditor.getBuilder();
    // The data selector and interpolator are removed from the editor. This plot is registered for
    // both pipeline changes and editor close, and each of those reapplies the pipeline to the
    // image.
    eb.removeDataSelector();
    eb.removeInterpolator();
    eb.addListener(this);
    eb.addEditorBuilderListener(this);
  }

  public void traceEditor() {
    // Needs a SEG-Y image loaded by setSegyImage; before that _view is null.
    cgSeismicEditor editor = _view.getPipelineEditor(0);
    editor.setSize(300, 500);
    WindowUtil.showCentered(editor);
  }

  /** This function will update the image */
  public void updateEditorBuilder() {
    _image.setPipeline(_pipeline);
    _image.invalidateShape();
    repaint();
  }

  /**
   * Called when the interactive java editor cgPipelineEditor is closed.
   */
  public void closeEditor(cgEditorBuilderEvent e) {
    _image.setPipeline(_pipeline);
    _image.invalidateShape();
    repaint();
  }

  public void setImage(String filename) {
    Frame frame = JOptionPane.getFrameForComponent(this);
    new LoadImageDialog(frame, this, filename,
                      imageLayer, doc.getXMin(), doc.getXMax(),
                      doc.getZMin(), doc.getZMax());
  }

  public float getViewDX() {
    return _plotView.getWidth();
  }

  public float getViewDZ() {
    return _plotView.getHeight();
  }

  /**
   * Called when the mouse is dragged.
   */
  @Override
  public void mouseDragged(MouseEvent me) {
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    // convert the mouse position to model coordinates.
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
    // Pick type 0 drags a zoom rectangle; other pick types are passed to the layer plot.
    if(layerplot.doc.pickType == LayerDoc.NONFUNCTION) {
      drawRectangle(xV, zV);
    } else layerplot.mouseDragged(xV, zV);
    // set the draged flag.
    isDragged = true;
  }

  /**
   * Shows the velocity under the mouse.
   */
  @Override
  public void mouseMoved(MouseEvent me) {
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    // convert the mouse position to model coordinates.
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
    showVelocity(xV, zV);
  }

/**
   * Called when the mouse is clicked.
   */
  @Override
  public void mouseClicked(MouseEvent me) {
    // called when click right mouse button.
    if(me.getModifiers() == MouseEvent.BUTTON3_MASK) {
      // better fit into the view.
      fitViewm(true);
      addSouth();
      view.toolBar.getFitButton().setEnabled(true);
    }
  }

  /**
   * Called when the mouse is pressed.
   */
  @Override
  public void mousePressed(MouseEvent me) {
    isDragged = false;
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    // convert the mouse position to model coordinates.
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
    // if out of the view do nothing.
    if(xV > _xMax || zV > _zMax) return;
    if(view.buildLayerFromVelocity != null) setVelocity(xV, zV);
    if(layerplot.doc.pickType == LayerDoc.NONFUNCTION)
      initRectangle(xV, zV);
    else layerplot.mousePressed(xV, zV, me.getModifiers() == MouseEvent.BUTTON3_MASK);
  }

  /**
   * Called when the mouse is released.
   */
  @Override
  public void mouseReleased(MouseEvent me) {
    // A release with no drag since the last press does nothing. mousePressed resets the flag.
    if(isDragged == false) return;
    isDragged = false;
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    // convert the mouse position to model coordinates.
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
    if(layerplot.doc.pickType == LayerDoc.NONFUNCTION)
      scaleRectangle(xV, zV);
    else layerplot.mouseReleased(xV, zV, me.getModifiers() == MouseEvent.BUTTON1_MASK);
  }

  @Override
  public void mouseEntered(MouseEvent me) {
    /** Do nothing.*/
  }

  @Override
  public void mouseExited(MouseEvent me) {
    /** Do nothing.*/
  }

  /**local method. */
  private boolean drawSurfaceLine() {
    // Returns false when the first column has no surface point; the caller then adds no surface
    // shapes.
    if(surfaceXY == null || surfaceXY.length == 0 || surfaceXY[0] == null) return false;
    float dx = doc.getCellWidth();
    int pointCount = surfaceXY.length;
    double[] xArray = new double[pointCount + 3];
    double[] yArray = new double[pointCount + 3];
    int n = 0;
    xArray[0] = surfaceXY[0].x;
    yArray[0] = surfaceXY[0].y;
    float z = surfaceXY[0].y;
    // The steps are kept one-sided: where the next column's surface is deeper (larger z), that
    // point keeps the previous column's depth. The polygon edge therefore steps down only after
    // the deeper column starts.
    for(int j = 1; j < pointCount; j++) {
      if(surfaceXY[j] == null)
        surfaceXY[j] = new Point(surfaceXY[0].x + dx * j, doc.getZMax());
      n++;
      xArray[n] = surfaceXY[j].x;
      if(z < surfaceXY[j].y) yArray[n] = surfaceXY[j - 1].y;
      else yArray[n] = surfaceXY[j].y;
      z = surfaceXY[j].y;
    }
    n++;
    // One extra point, one cell width past the last column's x, closes the final cell.
    xArray[n] = (double)surfaceXY[pointCount - 1].x + dx;
    yArray[n] = surfaceXY[pointCount - 1].y;

    // interpolate the points data for smoother line.
    for(int i = 2; i < pointCount - 1; i++) {
      yArray[i] = (yArray[i - 2] * 0.25+
                  yArray[i - 1] * 0.5+ yArray[i] +
                  yArray[i + 1] * 0.5+ yArray[i + 2] * 0.25) / 2.5;
    }

    // The polygon is closed along the model top (zMin), from xMax back to xMin, so it covers the
    // air above the surface.
    xArray[pointCount + 1] = doc.getXMax();
    yArray[pointCount + 1] = doc.getZMin();
    xArray[pointCount + 2] = doc.getXMin();
    yArray[pointCount + 2] = doc.getZMin();

    surfacePolygon = new cgPolygon(xArray.length, xArray, yArray);
    Color color = Color.lightGray;
    if(alpha != 255) {
      color = new Color(color.getRed(),
                        color.getGreen(),
                        color.getBlue(),
                        alpha);
    }
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setFillColor(color);
    attr.setLineColor(color);
    surfacePolygon.setAttribute(attr);

    // draw line on the top of the image under the surface
    attr = new cgGraphicAttribute();
    attr.setLineWidth(1.0F);
    attr.setLineColor(Color.black);
    // Only the first pointCount + 1 points are used, so the outline follows the surface and leaves
    // out the two closing corners.
    surfacePolyline = new cgPolyline(pointCount + 1, xArray, yArray);
    surfacePolyline.setAttribute(attr);

    return true;
  }
}  // GridPlot
