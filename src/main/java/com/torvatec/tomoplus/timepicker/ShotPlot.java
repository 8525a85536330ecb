/*
 * Draws a map of shot, receiver and midpoint positions for a time-picking document, and handles
 * the mouse for picking shots, zooming, measuring, digitizing lines and polygons, and dragging
 * shot relocations. Geometry is read from TimePickerDoc and from the owning ShotDialog, whose
 * display toggles and mouseType field decide what is drawn and what each mouse event does.
 * shotMarkList holds the marks of whichever kind is current, shots when shotReceiverOffset is 1
 * and receivers when it is 2, in document order. That lets currentIndex index both the list and
 * the doc arrays. Relocations are kept in two maps keyed by shot id, one read from the project's
 * relocation file and one filled by dragging, and exportShotGeometry writes both back to that
 * file.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.MathUtil;
import com.torvatec.util.Point;
import com.torvatec.util.StringFormater;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgArrow;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolysymbol;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.selection.cgDeviceSelection;
import com.quavilio.jcarnac2d.selection.cgSelectorCallback;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The plot is its own mouse listener, registered on _plotView in the constructor, so every handler
 * below reads shotDialog.mouseType to choose its behaviour.
 */
class ShotPlot extends CommonPlot implements MouseListener, MouseMotionListener {

  /**
   * Separates shot marks, including origin markers, from receiver marks; relocateSelector uses it
   * so that receivers never start a relocation drag.
   */
  private enum SymbolType {
    shot,
    receiver
  };

  private final StarSymbolPainter STAR = new StarSymbolPainter();
  private final SquareSymbolPainter SQUARE = new SquareSymbolPainter();
  private final CircleSymbolPainter CIRCLE = new CircleSymbolPainter();

  /**
   * originAttr styles origin markers and their connecting lines, relocationAttr styles arrows and
   * targets read from the relocation file, and editingAttr styles arrows made by dragging.
   */
  private cgGraphicAttribute originAttr = new cgGraphicAttribute();
  private cgGraphicAttribute relocationAttr = new cgGraphicAttribute();
  private cgGraphicAttribute editingAttr = new cgGraphicAttribute();
  private TimePickerDoc doc;
  private ShotDialog shotDialog;
  private cgShapeListLayer lineLayer;
  private cgShapeListLayer traverseLayer;
  private cgShapeListLayer pointLayer;
  /**
   * Holds the file-based arrows and targets plus the origin markers and connections of committed
   * relocations; the layer below holds only arrows from mouse editing.
   */
  private cgShapeListLayer relocationLayerFromSolution;
  private cgShapeListLayer relocationLayerFromEditing;
  public cgShapeListLayer upholeLayer;
  public cgShapeListLayer geometryLayer;
  public cgShapeListLayer multiSegyGeometryLayer;
  /**
   * Filled only with marks of the current mode, in doc array order, so positions match doc.shots
   * or doc.receivers indices.
   */
  ArrayList<ShotMark> shotMarkList;

  /**
   * currentIndex is the zero-based position of the highlighted shot or receiver, and currentID is
   * its id.
   */
  int currentIndex = 0;
  int currentID;
  /**
   * These sizes feed ShotMark and the midpoint symbols and are changed through SymbolSizeUpdate.
   */
  int shotSize = 5;
  int recSize = 3;
  int midSize = 1;

  private cgSymbol symbol;
  private cgLine tempLine;
  /**
   * isDragged lets mouseReleased act only after mouseDragged ran; gotCurrentShot is set by
   * relocateSelector when a press lands on the current shot's mark.
   */
  private boolean isDragged = false;
  private boolean zoom = false;
  private boolean gotCurrentShot = false;

  /**
   * True once a digitized polyline has been finished or saved; the next addPoint then clears it
   * and starts a new one, and in EXPORT mode it stops the rubber band.
   */
  private boolean saveClicked = false;
  /**
   * Digitized click positions in model coordinates, shared by the line, polygon and uphole tools.
   */
  Vector<Point> points;

  /**
   * Set when a right-click finishes a ruler polyline; the next left-click clears that polyline and
   * starts a new measurement.
   */
  private boolean measureStarted = false;

  private boolean displayRelocation = true;
  private HashMap<Integer, RelocationMark> relocationMarksFromSolution;
  private HashMap<Integer, RelocationMark> relocationMarksFromEditing;
  /**
   * For each committed relocation, a circle at the position before relocation and a line from it
   * to the new position, both keyed by shot id.
   */
  private HashMap<Integer, ShotMark> originalShotMarks;
  private HashMap<Integer, cgLine> originalShotConnections;

  /**
   * selectedID is the id of the shot or receiver highlighted first. The constructor returns before
   * building anything when doc is null or the list for the current mode is empty, which leaves
   * every layer null.
   */
  public ShotPlot(ShotDialog shotDialog, TimePickerDoc doc, int selectedID) {
    this.shotDialog = shotDialog;
    this.doc = doc;
    this.currentID = selectedID;

    if ((doc == null) || ((doc.shotReceiverOffset == 1) && (doc.shots.length == 0))
        || ((doc.shotReceiverOffset == 2) && (doc.receivers.length == 0))) {
      return;
    }

    setViewSize(600, 400);

    reverseModel(true);

    relocationAttr.setLineColor(java.awt.Color.lightGray);
    relocationAttr.setFillStyle(2);

    originAttr.setLineColor(java.awt.Color.CYAN);
    originAttr.setLineStyle(4);
    originAttr.setFillColor(java.awt.Color.CYAN);
    originAttr.setFillStyle(1);

    editingAttr.setLineColor(java.awt.Color.red.brighter());

    _plotView.addMouseListener(this);
    _plotView.addMouseMotionListener(this);

    shotMarkList = new ArrayList<ShotMark>(20);
    originalShotMarks = new HashMap<Integer, ShotMark>();
    originalShotConnections = new HashMap<Integer, cgLine>();
    relocationMarksFromSolution = new HashMap<Integer, RelocationMark>();
    relocationMarksFromEditing = new HashMap<Integer, RelocationMark>();

    // The geometry layers must exist before setModel, which fills them; the layers added after it
    // start empty.
    multiSegyGeometryLayer = new cgShapeListLayer();
    addStackedLayer(multiSegyGeometryLayer);

    geometryLayer = new cgShapeListLayer();
    addStackedLayer(geometryLayer);

    setModel();

    lineLayer = new cgShapeListLayer();
    addLayer(lineLayer);

    upholeLayer = new cgShapeListLayer();
    addLayer(upholeLayer);

    traverseLayer = new cgShapeListLayer();
    addLayer(traverseLayer);

    pointLayer = new cgShapeListLayer();
    addLayer(pointLayer);

    relocationLayerFromSolution = new cgShapeListLayer();
    addLayer(relocationLayerFromSolution);

    relocationLayerFromEditing = new cgShapeListLayer();
    addLayer(relocationLayerFromEditing);

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineStyle(4);
    attr.setLineWidth(1f);
    attr.setLineColor(java.awt.Color.blue);

    // One rubber-band segment, reused by drawTempLine and removed by clearTempPoint.
    tempLine = new cgLine(0.0, 0.0, 0.0, 0.0);
    tempLine.setAttribute(attr);

    points = new Vector<Point>();

    // Only in shot mode with a project open is an existing relocation file loaded; a read or parse
    // error is printed and the plot carries on without relocations.
    if ((doc.shotReceiverOffset == 1) && (FileNameManager.projectName != null)) {
      try {
        String relocFile = FileNameManager.getFileName("_relocation.loc");
        File f = new File(relocFile);
        if (f.exists()) {
          loadShotGeometry(relocFile);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void fit(boolean set) {
    super.fit(true);
    float xMin = doc.getMinX();
    float xMax = doc.getMaxX();
    float zMin = doc.getMinY();
    float zMax = doc.getMaxY();

    // When multi-SEG-Y geometry is loaded, its bounds from the dialog widen the document bounds.
    if (shotDialog.shotList != null) {
      xMin = Math.min(xMin, shotDialog.xMin);
      xMax = Math.max(xMax, shotDialog.xMax);

      zMin = Math.min(zMin, shotDialog.yMin);
      zMax = Math.max(zMax, shotDialog.yMax);
    }

    // Each extent is padded by a tenth of its span, at least 1, and then truncated to int.
    // Example: x 100..600 gives xm 50 and 50..650; y 0..5 gives zm 0.5, raised to 1, so the range
    // becomes -1..6.
    float xm = 0.1f * (xMax - xMin);
    float zm = 0.1f * (zMax - zMin);

    if (xm < 1.0f) {
      xm = 1.0f;
    }

    if (zm < 1.0f) {
      zm = 1.0f;
    }

    xMin = (int) (xMin - xm);
    xMax = (int) (xMax + xm);
    zMin = (int) (zMin - zm);
    zMax = (int) (zMax + zm);
    
    // With set true, the axis with the smaller margin is widened around its own centre to the
    // other axis's span. Continuing the example, zm 1 is below xm 50, so y becomes 2.5 ± 300, that
    // is -297.5..302.5.
    if (set) {
      if (zm < xm) {
        float ct = zMin + (zMax - zMin) / 2f;
        float hf = (xMax - xMin) / 2f;
        zMin = ct - hf;
        zMax = ct + hf;
      }
      else if (zm > xm) {
        float ct = xMin + (xMax - xMin) / 2f;
        float hf = (zMax - zMin) / 2f;
        xMin = ct - hf;
        xMax = ct + hf;
      }
    }
    
    buildView(xMin, zMin, xMax, zMax);
  }

  @Override
  public void dispose() {
    doc = null;
    shotDialog = null;
    shotMarkList = null;
    symbol = null;

    super.dispose();
  }

  /**
   * Computes the same padded extent as fit, without the aspect step, fills the geometry layers,
   * and builds the view with axis labels that carry the unit.
   */
  public void setModel() {
    float xMin = doc.getMinX();
    float xMax = doc.getMaxX();
    float zMin = doc.getMinY();
    float zMax = doc.getMaxY();

    if (shotDialog.shotList != null) {
      xMin = Math.min(xMin, shotDialog.xMin);
      xMax = Math.max(xMax, shotDialog.xMax);

      zMin = Math.min(zMin, shotDialog.yMin);
      zMax = Math.max(zMax, shotDialog.yMax);
    }

    float xm = 0.1f * (xMax - xMin);
    float zm = 0.1f * (zMax - zMin);
    if (xm < 1.0f) {
      xm = 1.0f;
    }
    if (zm < 1.0f) {
      zm = 1.0f;
    }

    xMin = (int) (xMin - xm);
    xMax = (int) (xMax + xm);
    zMin = (int) (zMin - zm);
    zMax = (int) (zMax + zm);

    DistanceUnit iunit = new DistanceUnit(doc.mUnit);
    String Unitname = iunit.getLabel();
    String vLabel = "Y Coordinate" + Unitname;
    String hLabel = "X Coordinate" + Unitname;

    // The multi-SEG-Y layer is filled first, then midpoints, receivers and shots are appended to
    // geometryLayer in that order.
    getMultiSegyPlotModel();
    getMidpointPlotModel();
    getReceiverPlotModel();
    getShotPlotModel();

    buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
  }

  /**
   * display midpoint, shot, receiver geometry
   */
  public void updatePlot() {
    // geometryLayer and shotMarkList are cleared; the multi SEG-Y geometry stays.
    geometryLayer.removeAllShapes();
    shotMarkList.clear();

     getMidpointPlotModel();
     getReceiverPlotModel();
     getShotPlotModel();

    _plotView.setVisible(false);
    _plotView.setVisible(true);
    _plotView.repaint();
  }

  /**
   * display shot
   */
  private void getShotPlotModel() {
    // Nothing is drawn while shots are hidden, so in shot mode shotMarkList stays empty;
    // switchShot checks for that.
    if (!shotDialog.onshot) {
      return;
    }

    int nShots = doc.shots.length;
    if (nShots == 0) {
      return;
    }

    for (int i = 0; i < nShots; i++) {
      Shot shot = doc.shots[i];
      int id = shot.shotID;

      cgGraphicAttribute attrShot = new cgGraphicAttribute();
      attrShot.setLineWidth(1.0f);
      // Shots that have picks are dark green and shots without picks are red.
      if (shot.pickCount > 0) {
        attrShot.setLineColor(java.awt.Color.green.darker());
      }
      else {
        attrShot.setLineColor(java.awt.Color.red);
      }
      // Only in shot mode does a matching id turn the mark blue and set currentIndex; if no id
      // matches, currentIndex keeps its earlier value.
      if ((id == currentID) && (doc.shotReceiverOffset == 1)) {
        attrShot.setLineColor(Color.blue);
        currentIndex = i;
      }

      ShotMark mark = new ShotMark(shot, i);
      mark.setAttribute(attrShot);
      geometryLayer.addShape(mark);
      // Marks are listed only in shot mode, so list positions equal doc.shots indices.
      if (doc.shotReceiverOffset == 1) {
        shotMarkList.add(mark);
      }
    }

    // The current shot's mark is enlarged to 15 and passed to moveShapeFront.
    if (doc.shotReceiverOffset == 1) {
      ShotMark mark = shotMarkList.get(currentIndex);
      mark.setSize(15, 15);

      geometryLayer.moveShapeFront(mark);
    }
  }

  /**
   * display receivers
   */
  private void getReceiverPlotModel() {
    if (!shotDialog.onreceiver) {
      return;
    }

    if ((doc.receivers == null) || (doc.receivers.length == 0)) {
      return;
    }

    int nr = doc.receivers.length;
    int mr = doc.receivers.length;
    for (int i = 0; i < nr; i++) {
      int id = i;
      if (id >= mr) {
        id = mr - 1;
      }

      // Receivers are listed in doc.receivers order, so i is also the list position, while the id
      // compared with currentID comes from the receiver itself.
      Receiver rcv = doc.receivers[id];
      id = rcv.id;

      cgGraphicAttribute attr = new cgGraphicAttribute();
      if ((id == currentID) && (doc.shotReceiverOffset == 2)) {
        attr.setFillColor(java.awt.Color.blue);
        attr.setLineColor(Color.blue);
        currentIndex = i;
      } else {
        attr.setFillColor(java.awt.Color.orange);
        attr.setLineColor(java.awt.Color.orange);
      }

      ShotMark mark = new ShotMark(rcv, i);
      mark.setAttribute(attr);
      geometryLayer.addShape(mark);
      // Only in receiver mode are receiver marks listed, which mirrors the shot case above.
      if (doc.shotReceiverOffset == 2) {
        shotMarkList.add(mark);
      }
    }

    if (doc.shotReceiverOffset == 2) {
      ShotMark mark = shotMarkList.get(currentIndex);
      mark.setSize(12, 12);

      geometryLayer.moveShapeFront(mark);
    }

  }

  /**
   * display midpoints
   */
  private void getMidpointPlotModel() {
    if (!shotDialog.onmidpoint) {
      return;
    }

    int nShots = doc.shots.length;
    if (nShots == 0) {
      return;
    }

    // Every shot-receiver midpoint is binned into a 400 by 400 grid over the document extent, and
    // one circle is drawn per occupied cell, at the last midpoint that fell in it. Example: x from
    // 0 to 800 gives dx 2, so a midpoint at x 401 lands in column 200, while x 800 gives 400,
    // which is clamped to 399.
    final int m = 400;
    boolean[][] midpoint = new boolean[m][m];
    float[][] midx = new float[m][m];
    float[][] midy = new float[m][m];

    float xMin, xMax, zMin, zMax;
    float dx, dy;

    xMin = doc.getMinX();
    xMax = doc.getMaxX();
    zMin = doc.getMinY();
    zMax = doc.getMaxY();

    dx = (xMax - xMin) / m;
    dy = (zMax - zMin) / m;
    // A zero span, with all points on one line, uses a cell size of 1 so the binning division
    // stays finite.
    if (dx == 0) {
      dx = 1;
    }
    if (dy == 0) {
      dy = 1f;
    }

    try {
      for (int is = 0; is < nShots; is++) {
        Shot shot = doc.shots[is];
        float sx = shot.x;
        float sy = shot.y;

        int traceCount = shot.getTraceCount();
        // Trace headers come as one buffer of 28-byte records; receiver x and y are read as floats
        // at offsets 12 and 16 of each record.
        byte[] traceBuff = doc.getTrace_CommonShot(shot);

        for (int j = 0; j < traceCount; j++) {
          int p = j * 28;
          float recX = ByteUtil.getFloat(traceBuff, p + 12);
          float recY = ByteUtil.getFloat(traceBuff, p + 16);

          float x = (sx + recX) / 2;
          float y = (sy + recY) / 2;

          int ix = Math.min(m - 1, (int) ((x - xMin) / dx));
          int iy = Math.min(m - 1, (int) ((y - zMin) / dy));
          midpoint[ix][iy] = true;

          midx[ix][iy] = x;
          midy[ix][iy] = y;
        }
      }
    }
    catch (Exception e) {
      return;
    }

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setFillColor(java.awt.Color.magenta);
    attr.setLineColor(java.awt.Color.magenta);
    for (int i = 0; i < m; i++) {
      for (int j = 0; j < m; j++) {
        if (midpoint[i][j]) {
          float x = midx[i][j];
          float y = midy[i][j];

          // Each occupied cell gets a circle of size midSize; the symbol field is overwritten for
          // every cell.
          symbol = new cgSymbol(x, y, (float) midSize, (float) midSize, 5, CIRCLE, false, true);
          symbol.setAttribute(attr);
          geometryLayer.addShape(symbol);
        }
      }
    }
  }

  /**
   * display shot and receiver geometry of multiple SEG-Y files
   */
  private void getMultiSegyPlotModel() {
    // The layer is rebuilt only when both the dialog's shot list and its receiver map exist;
    // otherwise its earlier shapes remain.
    if ((shotDialog.shotList != null) && (shotDialog.receivers != null)) {
      multiSegyGeometryLayer.removeAllShapes();

      cgGraphicAttribute attr;
      // get receiver locations
      attr = new cgGraphicAttribute();
      attr.setLineWidth(2.f);
      attr.setLineColor(java.awt.Color.lightGray);
      attr.setFillColor(java.awt.Color.lightGray);

      cgGraphicAttribute attr2 = new cgGraphicAttribute();
      attr2.setLineWidth(1.f);
      attr2.setLineColor(java.awt.Color.gray);
      attr2.setFillColor(java.awt.Color.gray);

      // All receivers become one polysymbol of light grey squares, and each file's shots become
      // one polysymbol of grey stars, both sized by shotSize.
      int n = shotDialog.receivers.size();
      double[] xx = new double[n];
      double[] yy = new double[n];

      Iterator<GeometryReceiverData> iterator = shotDialog.receivers.values().iterator();
      int index = 0;
      while (iterator.hasNext()) {
        GeometryReceiverData receiver = iterator.next();
        xx[index] = receiver.x;
        yy[index] = receiver.y;
        index++;
      }

      cgPolysymbol symbols = new cgPolysymbol(xx, yy, n, (float) shotSize, (float) shotSize, 5,
          SQUARE, false, true);
      symbols.setAttribute(attr);
      multiSegyGeometryLayer.addShape(symbols);

      n = shotDialog.shotList.size();
      for (int i = 0; i < n; i++) {
        GeometryShotData data = shotDialog.shotList.get(i);

        int ns = data.id.length;
        xx = new double[ns];
        yy = new double[ns];
        for (int j = 0; j < ns; j++) {
          xx[j] = data.x[j];
          yy[j] = data.y[j];
        }

        symbols = new cgPolysymbol(xx, yy, ns, shotSize, shotSize, 5, STAR, false, true);
        symbols.setAttribute(attr2);
        multiSegyGeometryLayer.addShape(symbols);
      }
    }
  }

  /**
   * update relocation of current shot
   *
   * @param x float x
   * @param y float y
   * @param numRecs number of receivers used
   */
  public void relocateCurrentShot(float x, float y, int numRecs) {
    // Performs the same editing-map update as the release step of settleArrow, for coordinates
    // supplied by a caller. A positive numRecs creates or moves the current shot's editing mark,
    // and zero or less drops it along with its shapes.
    Shot currentShot = doc.getCurrentShot();
    int id = currentShot.shotID;

    RelocationMark mark = relocationMarksFromEditing.get(id);
    if (numRecs > 0) {
      // update if previously manual relocated
      if (mark != null) {
        mark.x1 = x;
        mark.y1 = y;

        mark.arrow.setArrowBaseLine(mark.x0, mark.y0, x     , y     );
        mark.location.setAnchor(x,  y);
        mark.numUsedRecs=numRecs;

        // Removing the arrow from both layers before adding it back to the editing layer leaves
        // one copy, in the editing layer only.
        relocationLayerFromSolution.removeShape(mark.arrow);
        relocationLayerFromEditing.removeShape(mark.arrow);
        relocationLayerFromEditing.addShape(mark.arrow);
      }
      // set a new temp relocation mark
      else {
        mark = new RelocationMark(currentShot, x, y);
        ShotMark origShot = originalShotMarks.get(id);
        // If the shot already has an origin marker from a committed relocation, the origin is
        // taken from that marker; otherwise it is the shot's current position.
        if (origShot != null) { //relocated from solution
          mark.xOrig = (float) origShot.getAnchorX();
          mark.yOrig = (float) origShot.getAnchorY();
        }
        else {
          mark.xOrig = mark.x0;
          mark.yOrig = mark.y0;
        }

        mark.zOrig = mark.z0;
        mark.numUsedRecs=numRecs;

        relocationMarksFromEditing.put(id, mark);
        mark.arrow.setAttribute(editingAttr);
        relocationLayerFromEditing.addShape(mark.arrow);
      }
    }
    else {
      if (mark != null) {
        relocationMarksFromEditing.remove(id);
        relocationLayerFromEditing.removeShape(mark.arrow);
        relocationLayerFromEditing.removeShape(mark.location);
      }
    }
  }

  /**
   * load shot geometry from editing file
   *
   * @param fileName String
   * @throws Exception
   */
  void loadShotGeometry(String fileName) throws Exception {
    // The reader is opened before the try block, so a missing file throws before any map or layer
    // is cleared.
    FileReader fr = new FileReader(fileName);
    BufferedReader br = new BufferedReader(fr);
    try {

    // Clears the solution map and both relocation layers, but not the editing map or the
    // origin-marker maps.
    relocationMarksFromSolution.clear();
    relocationLayerFromSolution.removeAllShapes();
    relocationLayerFromEditing.removeAllShapes();

    String line = null;
    while ((line = br.readLine()) != null) {
      RelocationMark mark = new RelocationMark();

      // Each line holds ten whitespace-separated fields: id, old x y z, new x y z, relocated flag,
      // trace count and used count. A line with fewer fields throws, which stops the load and
      // leaves the earlier lines applied.
      String[] numbers = line.trim().split("\\s+");
      mark.id = Integer.parseInt(numbers[0]);
      mark.x0 = Float.parseFloat(numbers[1]);
      mark.y0 = Float.parseFloat(numbers[2]);
      mark.z0 = Float.parseFloat(numbers[3]);
      mark.x1 = Float.parseFloat(numbers[4]);
      mark.y1 = Float.parseFloat(numbers[5]);
      mark.z1 = Float.parseFloat(numbers[6]);
      mark.xOrig = mark.x0;
      mark.yOrig = mark.y0;
      mark.zOrig = mark.z0;
      mark.relocated = Integer.parseInt(numbers[7]);
      // The counts are parsed as floats and then truncated because exportShotGeometry writes them
      // with two decimals, such as 24.00.
      mark.numRecs = (int) Float.parseFloat(numbers[8]);
      mark.numUsedRecs = (int) Float.parseFloat(numbers[9]);

      mark.createArrow();

      relocationMarksFromSolution.put(mark.id, mark);
      // Flag 1 marks a committed relocation, as relocate sets it; such entries get an origin
      // circle and a connecting line instead of an arrow and a target.
      if (mark.relocated == 1) {
        ShotMark origShot = new ShotMark(mark.xOrig, mark.yOrig, mark.id);
        origShot.setAttribute(originAttr);

        cgLine indicator = new cgLine(mark.xOrig, mark.yOrig, mark.x1, mark.y1);
        indicator.setAttribute(originAttr);

        originalShotMarks.put(mark.id, origShot);
        originalShotConnections.put(mark.id, indicator);

        relocationLayerFromSolution.addShape(origShot);
        relocationLayerFromSolution.addShape(indicator);
      }
      else {
        relocationLayerFromSolution.addShape(mark.arrow);
        relocationLayerFromSolution.addShape(mark.location);
      }

      // Every entry, committed or not, is passed to the document with its new coordinates.
      doc.addRelocation(mark.id, mark.x1, mark.y1, mark.z1);
    }
    }
    finally {
      fr.close();
    }

    repaint();
  }

  /**
   * save shot geometry into editing file
   *
   * @param fileName String
   * @throws Exception
   */
  void exportShotGeometry(String fileName) throws Exception {

    // Coordinates and counts are written with exactly two decimals and no grouping separators.
    DecimalFormat dfxyz = new DecimalFormat();
    dfxyz.setGroupingUsed(false);
    dfxyz.setMaximumFractionDigits(2);
    dfxyz.setMinimumFractionDigits(2);

    FileWriter fw = new FileWriter(fileName);
    PrintWriter pw = new PrintWriter(fw);

    // Editing marks are written first. Solution marks are written only for ids that have no
    // editing mark, so the file holds one line per id, with editing taking precedence. HashMap
    // iteration leaves the line order unsorted.
    Iterator<Integer> it = relocationMarksFromEditing.keySet().iterator();
    while (it.hasNext()) {
      int id = it.next();

      RelocationMark mark = relocationMarksFromEditing.get(id);

      // The fields go to column positions 10, 22 and so on up to 106. The xOrig columns, not x0,
      // are written, and loadShotGeometry reads them back as x0.
      StringBuffer sb = StringFormater.createBuffer(10, String.valueOf(id), true);
      StringFormater.addString(sb, 22, dfxyz.format(mark.xOrig), true);
      StringFormater.addString(sb, 34, dfxyz.format(mark.yOrig), true);
      StringFormater.addString(sb, 46, dfxyz.format(mark.zOrig), true);

      StringFormater.addString(sb, 58, dfxyz.format(mark.x1), true);
      StringFormater.addString(sb, 70, dfxyz.format(mark.y1), true);
      StringFormater.addString(sb, 82, dfxyz.format(mark.z1), true);
      StringFormater.addString(sb, 90, String.valueOf(mark.relocated), true);
      StringFormater.addString(sb, 98, dfxyz.format(mark.numRecs), true);
      StringFormater.addString(sb, 106, dfxyz.format(mark.numUsedRecs), true);
      pw.println(sb.toString());
    }

    it = relocationMarksFromSolution.keySet().iterator();
    while (it.hasNext()) {
      int id = it.next();

      if (relocationMarksFromEditing.containsKey(id)) {
        continue;
      }

      RelocationMark mark = relocationMarksFromSolution.get(id);
      StringBuffer sb = StringFormater.createBuffer(10, String.valueOf(id), true);
      StringFormater.addString(sb, 22, dfxyz.format(mark.xOrig), true);
      StringFormater.addString(sb, 34, dfxyz.format(mark.yOrig), true);
      StringFormater.addString(sb, 46, dfxyz.format(mark.zOrig), true);

      StringFormater.addString(sb, 58, dfxyz.format(mark.x1), true);
      StringFormater.addString(sb, 70, dfxyz.format(mark.y1), true);
      StringFormater.addString(sb, 82, dfxyz.format(mark.z1), true);
      StringFormater.addString(sb, 90, String.valueOf(mark.relocated), true);
      StringFormater.addString(sb, 98, dfxyz.format(mark.numRecs), true);
      StringFormater.addString(sb, 106, dfxyz.format(mark.numUsedRecs), true);
      pw.println(sb.toString());
    }

    pw.close();
    fw.close();
  }

  /**
   * Moves the highlight from preIndex to shotIndex, both zero-based doc.shots positions; in
   * receiver mode the call is handed to switchReceiver.
   */
  public void switchShot(int shotIndex, int preIndex) {
    if (doc.shotReceiverOffset == 2) {
      switchReceiver(shotIndex, preIndex);
      return;
    }
    // With the shots hidden no marks are listed; only the current shot changes.
    if (shotMarkList.isEmpty()) {
      currentID = doc.shots[shotIndex].shotID;
      currentIndex = shotIndex;
      setReferenceLine();
      return;
    }

    // The previous mark goes back to its pick colour at size 10, and the new one turns blue at
    // size 15; each is removed and added again with its new attribute.
    ShotMark mark = shotMarkList.get(preIndex);
    geometryLayer.removeShape(mark);

    cgGraphicAttribute attrShot = new cgGraphicAttribute();
    if (doc.shots[preIndex].pickCount > 0) {
      attrShot.setLineColor(java.awt.Color.green.darker());
    }
    else {
      attrShot.setLineColor(java.awt.Color.red);
    }
    mark.setAttribute(attrShot);
    mark.setSize(10, 10);

    geometryLayer.addShape(mark);

    mark = shotMarkList.get(shotIndex);
    geometryLayer.removeShape(mark);

    attrShot = new cgGraphicAttribute();
    attrShot.setLineColor(java.awt.Color.blue);
    attrShot.setLineWidth(1.0f);
    mark.setAttribute(attrShot);
    mark.setSize(15, 15);

    geometryLayer.addShape(mark);

    // The current shot is updated before setReferenceLine, which reads currentIndex to reload that
    // shot's traces.
    currentID = doc.shots[shotIndex].shotID;
    currentIndex = shotIndex;
    setReferenceLine();
  }

  /**
   * The indices arrive one-based and are shifted first, so receiverIndex 1 selects
   * doc.receivers[0] and shotMarkList.get(0).
   */
  public void switchReceiver(int receiverIndex, int preIndex) {
    receiverIndex--;
    preIndex--;
    // With the receivers hidden no marks are listed; only the current receiver changes.
    if (shotMarkList.isEmpty()) {
      currentID = doc.receivers[receiverIndex].id;
      currentIndex = receiverIndex;
      setReferenceLine();
      return;
    }
    ShotMark mark = shotMarkList.get(preIndex);
    geometryLayer.removeShape(mark);

    cgGraphicAttribute attrShot = new cgGraphicAttribute();
    attrShot.setLineColor(java.awt.Color.orange);
    attrShot.setFillColor(java.awt.Color.orange);

    mark.setAttribute(attrShot);
    mark.setSize(8, 8);

    geometryLayer.addShape(mark);

    mark = shotMarkList.get(receiverIndex);
    geometryLayer.removeShape(mark);

    attrShot = new cgGraphicAttribute();
    attrShot.setLineColor(java.awt.Color.blue);
    attrShot.setFillColor(java.awt.Color.blue);
    mark.setAttribute(attrShot);
    mark.setSize(12, 12);

    geometryLayer.addShape(mark);

    currentID = doc.receivers[receiverIndex].id;
    currentIndex = receiverIndex;

    setReferenceLine();
  }

  /**
   * calculate azimuth angle
   *
   * @param x1 float
   * @param y1 float
   * @param x2 float
   * @param y2 float
   * @return float
   */
  private float calculateAngle(float x1, float y1, float x2, float y2) {
    float angle = 0;
    // A near-vertical direction, with |dx| below 0.0001, gives 180 when pointing down and 0
    // otherwise, including for coincident points.
    if (Math.abs(x2 - x1) < 0.0001) {
      if (y2 < y1) {
        angle = 180f;
      }
      else {
        angle = 0f;
      }
    }
    else {
      // Otherwise atan(dx/dy) in degrees, truncated to two decimals, is shifted by quadrant and
      // then folded into 0..90. For that reason (0,0) to (1,1), (-1,1), (1,-1) or (-1,-1) each
      // gives 45.
      float r = (x2 - x1) / (y2 - y1);
      float a = (float) Math.atan(r) * 180f / 3.141592f;
      a = (int) (a * 100f) / 100f;

      if ( (y2 > y1) && (x2 < x1)) {
        a = 360f + a;
      }
      else if ( (y2 < y1) && (x2 > x1)) {
        a = 180f + a;
      }
      else if ( (y2 < y1) && (x2 < x1)) {
        a = 180f + a;
      }

      float a0 = a;
      if ( (a > 90f) && (a <= 180f)) {
        a0 = 180f - a;
      }
      else if ( (a > 180f) && (a <= 270f)) {
        a0 = a - 180f;
      }
      else if ( (a > 270f) && (a <= 360f)) {
        a0 = 360f - a;
      }

      // A purely westward step has dy 0, so r is -Infinity and a is -90, which no branch changes;
      // this negative value becomes 270. An eastward step gives +90, which stays 90.
      if (a0 < 0) {
        a0 = 270f;
      }

      a0 = (int) (a0 * 100f) / 100f;
      angle = a0;
    }

    return angle;
  }

  /**
   * Clears the reference lines and redraws them only when the shot, receiver and reference-line
   * toggles are all on.
   */
  public void setReferenceLine() {
    lineLayer.removeAllShapes();

    if ( (!shotDialog.onsrline) || (!shotDialog.onshot) || (!shotDialog.onreceiver)) {
      return;
    }

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineStyle(1);
    attr.setLineWidth(1.0f);
    attr.setLineColor(java.awt.Color.blue);

    if (doc.shotReceiverOffset == 2) {

      // In receiver mode a line runs from every station's shot to the common receiver.
      Receiver[] xyz = doc.receivers;
      float x0 = xyz[doc.commonReceiverIndex].x;
      float y0 = xyz[doc.commonReceiverIndex].y;

      stationData[] data = doc.getStation();
      int nt = data.length;
      for (int i = 0; i < nt; i++) {
        int sid = data[i].seqShot;
        Shot shot = doc.getNthShot(sid);

        cgLine line = new cgLine(shot.x, shot.y, x0, y0);
        line.setAttribute(attr);
        lineLayer.addShape(line);
      }
    }
    else {
      Shot shot = doc.getNthShot(currentIndex);

      // Shot mode: the current shot's traces are reloaded. On an error no lines are drawn;
      // otherwise lines run from the shot to each trace's receiver.
      doc.thShot = currentIndex;
      try {
        doc.setTrace();
      }
      catch (Exception ex) {
        return;
      }

      Trace[] trace = doc.traces;
      int nt = trace.length;
      for (int i = 0; i < nt; i++) {
        cgLine line = new cgLine(shot.x, shot.y, trace[i].recX, trace[i].recY);
        line.setAttribute(attr);
        lineLayer.addShape(line);
      }
    }
  }

  /**
   * Clears the digitized points, the drawn shapes, the rubber-band rectangle and the ruler
   * polyline, and resets saveClicked so the next click starts fresh.
   */
  public void clearPoint() {
    points.clear();

    pointLayer.removeAllShapes();
    rectangleLayer.removeAllShapes();
    polylinePoints.clear();

    saveClicked = false;
    shotDialog.setMessage(" ");
  }

  public void clearTempPoint() {
    if (pointLayer.containsShape(tempLine)) {
      pointLayer.removeShape(tempLine);
    }
  }

  private void saveLine() {
    int np = points.size();

    // With no points, the user is asked for a Y value and the line spans the document's X extent
    // at that Y; with one point, a horizontal line runs through it. Input that is not a number or
    // lies outside the view's Y range ends the method.
    if (np == 0) {
      String str = JOptionPane.showInputDialog(shotDialog, "Y Coordinate: ");
      if ( (str == null) || (str.length() == 0)) {
        return;
      }

      float z = 0;
      try {
        z = Float.parseFloat(str);
      }
      catch (Exception e) {
        String msg = "Input is invalid";
        JOptionPane.showMessageDialog(shotDialog, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }

      if ( (z < _zMin) || (z > _zMax)) {
        String msg = "Y is out of range";
        JOptionPane.showMessageDialog(shotDialog, msg, "Warning", JOptionPane.WARNING_MESSAGE);
        return;
      }

      float xMin = doc.getMinX();
      float xMax = doc.getMaxX();
      points.add(new Point(xMin, z));
      points.add(new Point(xMax, z));
    }
    else if (np == 1) {
      Point p = points.get(0);

      float xMin = doc.getMinX();
      float xMax = doc.getMaxX();
      points.add(0, new Point(xMin, p.y));
      points.add(new Point(xMax, p.y));
    }

    np = points.size();

    // Each segment is sampled at a step of one two-hundredth of the straight distance from first
    // to last point and ends exactly on its end point. Example: (0,0) to (100,0) gives a step of
    // 0.5 and 201 points: the start, 0.5 through 99.5, and the end.
    final int m = 200;
    Point p1 = points.get(0);
    Point p2 = points.get(np - 1);

    float dd = (float) Math.sqrt( (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)) / m;

    ArrayList list = new ArrayList();
    list.add(new Point(p1.x, p1.y));

    for (int i = 1; i < np; ) {
      p1 = points.get(i - 1);
      p2 = points.get(i);

      float d = 0f;
      float ddd = (float) Math.sqrt( (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));

      for (int j = 1; ; ) {
        d = dd * j++;
        // dd is zero when the first and last points coincide; each segment then contributes only
        // its end point, which also ends the inner loop.
        if (dd <= 0 || d >= ddd) {
          list.add(new Point(p2.x, p2.y));
          i++;
          break;
        }

        float x = p1.x + (p2.x - p1.x) * d / ddd;
        float y = p1.y + (p2.y - p1.y) * d / ddd;
        list.add(new Point(x, y));
      }
    }

    // [np][0]=x, [np][1]=y
    np = list.size();
    doc.projectLine = new float[np][2];
    for (int i = 0; i < np; i++) {
      Point p = (Point) list.get(i);
      doc.projectLine[i][0] = p.x;
      doc.projectLine[i][1] = p.y;
    }
    // originalProjectLine refers to the same array as projectLine.
    doc.originalProjectLine = doc.projectLine;
    clearPoint();
    addLineTraverse();

    doc.saveProjectLine(shotDialog, true);

    // When the document reports failure after saving, with isOK false, the drawn line is discarded
    // and projectLine is cleared.
    if (!doc.isOK) {
      pointLayer.removeAllShapes();
      traverseLayer.removeAllShapes();

      doc.projectLine = null;
      clearPoint();
    }
    saveClicked = true;
  }

  /**
   * Each point is replaced by the mean of a window of half-width k, where k is the smaller of
   * smoothPoints/2 and the distance to the nearer end, so the end points never move. Example: with
   * 5 points and smoothPoints 4, point 0 stays, point 1 averages points 0..2, and point 2 averages
   * points 0..4.
   */
  public float[][] smoothLine(float[][] projectLine) {
    int np = projectLine.length;
    float[][] line = new float[np][2];

    int m = shotDialog.smoothPoints / 2;
    for (int i = 0; i < np; i++) {
      int N = 0;
      float sumx = 0f;
      float sumy = 0f;

      int k = 0;
      if (i < np - 1 - i) {
        k = i;
      }
      else {
        k = np - 1 - i;
      }
      k = Math.min(m, k);

      for (int j = i - k; j <= i + k; j++) {
        if ( (j < 0) || (j > np - 1)) {
          continue;
        }

        N++;
        sumx += projectLine[j][0];
        sumy += projectLine[j][1];
      }

      line[i][0] = sumx / N;
      line[i][1] = sumy / N;
    }

    return line;
  }

  private void saveSegy() {
    // saveClicked is set first so the next click starts a new polygon whether or not the save
    // runs.
    saveClicked = true;
    // At least three points are needed for a polygon; it is closed with a line from the last point
    // to the first, and fewer points are just cleared.
    if (points.size() >= 3) {
      Point p0 = points.get(0);
      Point p1 = points.lastElement();

      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(2f);
      attr.setLineColor(java.awt.Color.black);

      cgLine line = new cgLine(p1.x, p1.y, p0.x, p0.y);
      line.setAttribute(attr);

      pointLayer.addShape(line);
      // save SEG-Y
      shotDialog.saveSegy(points);
    }
    else {
      clearPoint();
    }
  }

  private void removeUphole() {
    if (points.size() >= 3) {
      Point p0 = points.get(0);
      Point p1 = points.lastElement();

      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineWidth(2f);
      attr.setLineColor(java.awt.Color.black);

      cgLine line = new cgLine(p1.x, p1.y, p0.x, p0.y);
      line.setAttribute(attr);

      pointLayer.addShape(line);
      // remove uphole time
      shotDialog.removeUphole(points);
    }

    // Unlike saveSegy, the points are always cleared afterwards, whether or not the uphole removal
    // ran.
    clearPoint();
  }

  private void addPoint(float x, float y) {
    // A click after a finished polyline starts a new one.
    if (saveClicked) {
      clearPoint();
    }

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(2f);
    attr.setLineColor(java.awt.Color.black);

    // project line mode draws a styled line
    if (shotDialog.mouseType == shotDialog.PROJECT) {
      attr.setLineStyle(4);
    }

    // The first point is drawn as a dot, and each later point as a segment from the previous
    // point.
    if (points.size() == 0) {
      com.quavilio.jcarnac2d.util.DotSymbolPainter painter = new DotSymbolPainter();

      cgSymbol symbol = new cgSymbol(x, y, 1.0f, 1.0f, 5, painter, false, true);
      symbol.setAttribute(attr);
      pointLayer.addShape(symbol);
    }
    else {
      Point p = points.lastElement();

      cgLine line = new cgLine(p.x, p.y, x, y);
      line.setAttribute(attr);
      pointLayer.addShape(line);
    }

    points.add(new Point(x, y));
    shotDialog.requestFocus();
  }

  /**
   * Called by cgDeviceSelection for shapes under a RELOCATE press. Only the current shot's
   * ShotMark sets gotCurrentShot, and it returns false; receivers, other shots and origin markers,
   * whose index is -1, return true. rectangleLayer is created here if needed because drawArrow
   * draws into it.
   */
  private cgSelectorCallback relocateSelector = new cgSelectorCallback() {

    public boolean shapeSelected(cgLayer shape) {
      return true;
    }

    public boolean shapeSelected(Shape shape) {
      return true;
    }

    public boolean shapeSelected(cgShape shape) {
      if (shape == null) {
        return false;
      }

      if (! (shape instanceof ShotMark)) {
        return false;
      }
      ShotMark sym = (ShotMark) shape;

      if (sym.type != SymbolType.shot) {
        return true; // == Receiver
      }

      if (sym.index != currentIndex) {
        return true;
      }

      if (rectangleLayer == null) {
        setRectangleModel();
      }
      gotCurrentShot = true;
      return false;
    }
  };

  /**
   * Redraws the digitized points as a connected black polyline, with no dot for a single point.
   */
  public void drawPointLine() {
    pointLayer.removeAllShapes();

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(java.awt.Color.black);

    int np = points.size();

    for (int i = 1; i < np; i++) {
      Point p1 = points.get(i - 1);
      Point p2 = points.get(i);

      cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
      line.setAttribute(attr);
      pointLayer.addShape(line);
    }

    repaint();
  }

  public void addLineTraverse() {
    addLineTraverse(0);
  }

  /**
   * type 1 also draws the shaded corridor around the line before the line itself.
   */
  public void addLineTraverse(int type) {
    pointLayer.removeAllShapes();
    traverseLayer.removeAllShapes();

    String datfileName = doc.buildProjectFileName("_picker_projectline.dat");

    File file = new File(datfileName);

    // Nothing is drawn when there is no saved line file and no usable in-memory line. A saved file
    // is loaded when the in-memory line is missing or the line width is 0.
    if (!file.exists() && ( (doc.projectLine == null) || (shotDialog.lineWidth == 0))) {
      return;
    }

    if (file.exists() && ( (doc.projectLine == null) || (shotDialog.lineWidth == 0))) {
      doc.loadProjectLine(datfileName);
    }

    // Marks the line as finished so the next digitizing click starts a new one.
    saveClicked = true;

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(shotDialog.lineWidth);
    attr.setLineColor(shotDialog.lineColor);

    int np = doc.projectLine.length;

    if (type == 1) {
      drawLineTraverseArea(doc.projectLine, np);
    }

    for (int i = 1; i < np; i++) {
      float x1 = doc.projectLine[i - 1][0];
      float y1 = doc.projectLine[i - 1][1];
      float x2 = doc.projectLine[i][0];
      float y2 = doc.projectLine[i][1];

      cgLine line = new cgLine(x1, y1, x2, y2);
      line.setAttribute(attr);
      traverseLayer.addShape(line);
    }

    // The arrow is built from the last two points, so the project line needs at least two points
    // here.
    cgArrow arrow = new cgArrow(doc.projectLine[np - 1][0], doc.projectLine[np - 1][1], doc.projectLine[np - 2][
                                0], doc.projectLine[np - 2][1], 5, 60, 30, 0x68, 0xCA);
    arrow.setAttribute(attr);
    traverseLayer.addShape(arrow);
  }

  private void drawLineTraverseArea(float[][] projectLine, int np) {
    // An offset of 0 draws no corridor; otherwise each segment gets a light grey rectangle widened
    // by the offset.
    float d = shotDialog.offset;
    if (d == 0f) {
      return;
    }

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(java.awt.Color.lightGray);
    attr.setFillColor(java.awt.Color.lightGray);

    double[] xx = new double[4];
    double[] yy = new double[4];
    for (int i = 1; i < np; i++) {
      float x1 = projectLine[i - 1][0];
      float y1 = projectLine[i - 1][1];
      float x2 = projectLine[i][0];
      float y2 = projectLine[i][1];

      setLineArea(xx, yy, x1, y1, x2, y2, d);
      cgPolygon area = new cgPolygon(xx, yy, 4);
      area.setAttribute(attr);

      traverseLayer.addShape(area);
    }
  }

  /**
   * Fills xx and yy with the corners of a rectangle around the segment, extended by d past each
   * end and to each side. The corners are built in the segment's own frame and then rotated by its
   * direction, after the ends are swapped so that x1 <= x2. Example: (0,0) to (10,0) with d 2
   * gives (-2,2), (-2,-2), (12,-2) and (12,2).
   */
  public void setLineArea(double[] xx, double[] yy, float x1, float y1, float x2, float y2, float d) {
    if (x1 > x2) {
      float temp = x1; x1 = x2; x2 = temp;
      temp = y1; y1 = y2; y2 = temp;
    }

    float length = (float) Math.sqrt( (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    float sin = (y2 - y1) / length;
    float cos = (x2 - x1) / length;

    float xx1 = -d;
    float yy1 = d;

    float xx2 = -d;
    float yy2 = -d;

    float xx3 = length + d;
    float yy3 = -d;

    float xx4 = length + d;
    float yy4 = d;

    xx[0] = x1 + xx1 * cos - yy1 * sin;
    yy[0] = y1 + xx1 * sin + yy1 * cos;

    xx[1] = x1 + xx2 * cos - yy2 * sin;
    yy[1] = y1 + xx2 * sin + yy2 * cos;

    xx[2] = x1 + xx3 * cos - yy3 * sin;
    yy[2] = y1 + xx3 * sin + yy3 * cos;

    xx[3] = x1 + xx4 * cos - yy4 * sin;
    yy[3] = y1 + xx4 * sin + yy4 * cos;
  }

  /**
   * Moves the rubber band from the last digitized point to the cursor and adds it to the layer on
   * first use.
   */
  private void drawTempLine(float x, float y) {
    if (points.size() == 0) {
      return;
    }

    Point p = points.get(points.size() - 1);

    if (!pointLayer.containsShape(tempLine)) {
      pointLayer.addShape(tempLine);
    }

    tempLine.setLine(p.x, p.y, x, y);
    repaint();
  }

  /**
   * find shot
   */
  private void gotoShot(float x, float y) {
    Shot s = doc.getShot(x, y);
    if (s != null) {
      // getShotSequence is treated as one-based here, so 1 is subtracted to get the doc.shots
      // index.
      int is = doc.getShotSequence(s.shotID) - 1;
      switchShot(is, currentIndex);

      shotDialog.applyShot(is);
    }
    else {
      // When no document shot is near the click, the nearest shot in the loaded multi-SEG-Y files
      // is tried instead.
      GeometryShotData data = selectShot(x, y);
      if (data != null) {
        shotDialog.applyFileAndShot(data.ifile, data.ishot);
      }
    }
  }

  /**
   * find shot and display its id
   */
  private void findShot(float x, float y) {
    // Reports the id of the shot under the cursor to the dialog, or -1 when none is near.
    Shot s = doc.getShot(x, y);
    if (s != null) {
      shotDialog.mouseMoved(x, y, s.shotID);
    }
    else {
      GeometryShotData data = selectShot(x, y);
      if (data == null) {
        shotDialog.mouseMoved(x, y, -1);
      }
      else {
        shotDialog.mouseMoved(x, y, data.id[data.ishot]);
      }
    }
  }

  /**
   * select shot from cursor position
   */
  private GeometryShotData selectShot(float x, float y) {
    if (shotDialog.shotList == null) {
      return null;
    }

    // The tolerance is one fiftieth of the current view span, so a view of 0..1000 accepts shots
    // within 20 units on each axis.
    float dx = (_xMax - _xMin) / 50;
    float dy = (_zMax - _zMin) / 50;

    int n = shotDialog.shotList.size();
    for (int i = 0; i < n; i++) {
      GeometryShotData data = shotDialog.shotList.get(i);
      if ( (x < data.xmin - dx) || (x > data.xmax + dx) || (y < data.ymin - dy) || (y > data.ymax + dy)) {
        continue;
      }

      // data.ishot is overwritten on the shared GeometryShotData. The first file in list order
      // with a hit is returned, even if another file has a closer shot.
      data.ishot = -1;
      float dd = Float.POSITIVE_INFINITY;
      int ns = data.id.length;
      for (int j = 0; j < ns; j++) {
        if ( (Math.abs(data.x[j] - x) < dx) && (Math.abs(data.y[j] - y) < dy)) {
          float d = Math.abs( (data.x[j] - x) * (data.x[j] - x) + (data.y[j] - y) * (data.y[j] - y));
          if (dd > d) {
            data.ishot = j;
            dd = d;
          }
        }
      }

      if (data.ishot != -1) {
        return data;
      }
    }

    return null;
  }

  //================================
  // Mouse Listener Interface
  // mouse types: 0 zoom, 1 shot, 2 SEG-Y polygon, 3 project line,
  // 4 ruler, 5 uphole removal, 6 relocation
  //================================

  /**
   * Mouse moved
   *
   * @param me MouseEvent
   */
  public void mouseMoved(MouseEvent me) {
    if (_plotView == null) {
      return;
    }

    float xV = getModelX(me);
    float zV = getModelZ(me);

    // In MEASURE mode, moving the cursor previews the next polyline vertex and shows the distance
    // and azimuth from the last vertex until the polyline is finished.
    if (shotDialog.mouseType == shotDialog.MEASURE) {

      if (!measureStarted) {
        tryPolyline(xV, zV);
        Vector<Point> v = getPolyline();
        int size = v.size();
        if (size == 0) {
          return;
        }

        Point p = v.get(size - 1);
        float lastDis = (float) Math.sqrt( (p.x - xV) * (p.x - xV) + (p.y - zV) * (p.y - zV));
        lastDis = MathUtil.formatDecimal(lastDis);

        float lastAng = calculateAngle(p.x, p.y, xV, zV);
        shotDialog.setMessage("Distance =  " + lastDis + "    Azimuth = " + lastAng);
      }

      return;
    }

    shotDialog.mouseMoved(xV, zV, -1);
    // The EXPORT rubber band stops once the polygon is saved; in PROJECT and REMOVE_UPHOLE modes
    // it always follows the cursor.
    if ( (shotDialog.mouseType == shotDialog.EXPORT) && (!saveClicked)) {
      drawTempLine(xV, zV);
    }
    else if ( (shotDialog.mouseType == shotDialog.PROJECT) || (shotDialog.mouseType == shotDialog.REMOVE_UPHOLE)) {
      drawTempLine(xV, zV);
    }
    else if (shotDialog.mouseType == shotDialog.SELECT) {
      findShot(xV, zV);
    }
  }

  /**
   * Mouse Clicked event
   *
   * @param me MouseEvent
   */
  public void mouseClicked(MouseEvent me) {
    if (shotDialog.mouseType == shotDialog.SELECT) {
      float xV = getModelX(me);
      float zV = getModelZ(me);

      gotoShot(xV, zV);
      return;
    }
    else if (shotDialog.mouseType == shotDialog.MAGNIFY) {
      // Modifiers are compared for equality, so a right-click with any extra key held does not
      // match.
      if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
        super.fit(true);
      }
      return;
    }

    // Only while relocations are displayed: a right-click commits the current shot's relocation,
    // and a Ctrl+right-click restores it.
    if ( (shotDialog.mouseType == shotDialog.RELOCATE) && displayRelocation) {
      if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
        relocate();
      }
      else if (me.getModifiers() == (InputEvent.BUTTON3_MASK | InputEvent.CTRL_MASK)) {
        restore();
      }
      return;
    }
  }

  /**
   * restore current shot from temp setting if any, otherwise from relocation
   */
  private void restore() {
    Shot currentShot = doc.getCurrentShot();
    int id = currentShot.shotID;

    RelocationMark mark = relocationMarksFromEditing.get(id);
    RelocationMark oldMark = relocationMarksFromSolution.get(id);

    boolean relocated = false;
    float xOrig = -1, yOrig = -1, zOrig = -1;
    // The editing mark's origin is preferred when that mark is committed; otherwise the origin
    // comes from a committed solution mark.
    if ((mark != null) && (mark.relocated == 1)) {
      relocated = true;
      xOrig = mark.xOrig;
      yOrig = mark.yOrig;
      zOrig = mark.zOrig;
    }
    else if ((oldMark != null) && (oldMark.relocated == 1)) {
      relocated = true;
      xOrig = oldMark.xOrig;
      yOrig = oldMark.yOrig;
      zOrig = oldMark.zOrig;
    }

    if (!relocated) {
      String msg = "No new relocation set for current shot.";
      JOptionPane.showMessageDialog(this, msg, "Message", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int answer = JOptionPane.showConfirmDialog(this, "Restore current shot coordintate?", "Confirmation",
                                               JOptionPane.YES_NO_OPTION);
    if (answer != JOptionPane.YES_OPTION) {
      return;
    }

    // If the document refuses the restore, the marks, layers and file are left unchanged.
    if (!doc.restoreRelocation(xOrig, yOrig, zOrig)) {
      return;
    }

    if (mark != null) {
      relocationMarksFromEditing.remove(id);
      relocationLayerFromEditing.removeShape(mark.arrow);
      mark = null;
    }
    if (oldMark != null) {
      relocationMarksFromSolution.remove(id);
      relocationLayerFromSolution.removeShape(oldMark.arrow);
      relocationLayerFromSolution.removeShape(oldMark.location);
      oldMark = null;
    }

    // The origin marker and its connecting line are removed together because both maps share the
    // shot id.
    ShotMark origShot = originalShotMarks.get(id);
    cgShape origIndicator = originalShotConnections.get(id);
    if (origShot != null) {
      originalShotMarks.remove(id);
      originalShotConnections.remove(id);
      relocationLayerFromSolution.removeShape(origShot);
      relocationLayerFromSolution.removeShape(origIndicator);
    }

    // reset the shot marker
    ShotMark theShot = shotMarkList.get(currentIndex);
    theShot.setAnchor(xOrig, yOrig);

    //save
    String locFile = FileNameManager.getFileName("_relocation.loc");
    try {
      exportShotGeometry(locFile);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(this, locFile + " could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
    }

    shotDialog.updateShotInfo();
  }

  /**
   * relocate current shot from temp setting if any, otherwise from solution
   */
  private void relocate() {
    Shot currentShot = doc.getCurrentShot();
    int id = currentShot.shotID;

    RelocationMark mark = relocationMarksFromEditing.get(id);
    RelocationMark oldMark = relocationMarksFromSolution.get(id);

    if ((mark == null) && (oldMark == null)) {
      String msg = "No new relocation set for current shot.";
      JOptionPane.showMessageDialog(this, msg, "Message", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int answer = JOptionPane.showConfirmDialog(this, "Update current shot coordintate?", "Confirmation",
        JOptionPane.YES_NO_OPTION);
    if (answer != JOptionPane.YES_OPTION) {
      return;
    }

    float newX, newY, newZ;
    // The editing target takes precedence over the solution target for the new coordinates.
    newX = mark != null ? mark.x1 : oldMark.x1;
    newY = mark != null ? mark.y1 : oldMark.y1;
    newZ = mark != null ? mark.z1 : oldMark.z1;

    boolean relocated = doc.setRelocation(newX, newY, newZ);
    if (!relocated) {
      return;
    }

    // update relocation history
    if ((mark != null) && (oldMark == null)) {
      // A committed mark has relocated set to 1 and its x0..z0 set to the new position, and its
      // arrow is removed from view.
      mark.relocated = 1;
      mark.x0 = newX;
      mark.y0 = newY;
      mark.z0 = newZ;
      relocationLayerFromEditing.removeShape(mark.arrow);
    }
    else if ((mark == null) && (oldMark != null)) {
      oldMark.relocated = 1;
      oldMark.x0 = newX;
      oldMark.y0 = newY;
      oldMark.z0 = newZ;
      relocationLayerFromSolution.removeShape(oldMark.arrow);
      relocationLayerFromSolution.removeShape(oldMark.location);
    }
    else { // overlap, take temp
      mark.relocated = 1;
      mark.x0 = newX;
      mark.y0 = newY;
      mark.z0 = newZ;
      relocationLayerFromEditing.removeShape(mark.arrow);

      relocationMarksFromSolution.remove(id);
      relocationLayerFromSolution.removeShape(oldMark.arrow);
      relocationLayerFromSolution.removeShape(oldMark.location);
    }
    // add/update the origin marker
    ShotMark origShot = originalShotMarks.get(id);
    cgLine origIndicator = originalShotConnections.get(id);
    RelocationMark mm = mark != null ? mark : oldMark;
    if (origShot == null) {
      origShot = new ShotMark(mm.xOrig, mm.yOrig, id);
      origShot.setAttribute(originAttr);
      origIndicator = new cgLine(mm.xOrig, mm.yOrig, newX, newY);
      origIndicator.setAttribute(originAttr);
      originalShotMarks.put(id, origShot);
      originalShotConnections.put(id, origIndicator);
      relocationLayerFromSolution.addShape(origShot);
      relocationLayerFromSolution.addShape(origIndicator);
    }
    else {
      origIndicator.setLine(mm.xOrig, mm.yOrig,  newX, newY);
    }

    //save
    String locFile = FileNameManager.getFileName("_relocation.loc");
    try {
      exportShotGeometry(locFile);
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(this, locFile + " could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
    }

    //update marker
    ShotMark m = shotMarkList.get(currentIndex);
    m.setAnchor(newX, newY);

    shotDialog.updateShotInfo();
  }

  /**
   * Mouse entered
   */
  public void mouseEntered(MouseEvent me) {
  }

  /**
   * Mouse exited
   */
  public void mouseExited(MouseEvent me) {
  }

  /**
   * Mouse Pressed
   *
   * @param me MouseEvent
   */
  public void mousePressed(MouseEvent me) {
    // Each press resets the drag and hit flags so that a later release acts only on this gesture.
    isDragged = false;
    gotCurrentShot = false;

    if (shotDialog.mouseType == shotDialog.MEASURE) {
      // A left-click adds a vertex and shows the total length; for example, (0,0), (3,4), (3,10)
      // gives 5 + 6 = 11.
      if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
        if (measureStarted) {
          measureStarted = false;
          clearPolyline();
        }

        float xV = getModelX(me);
        float zV = getModelZ(me);
        addToPolyline(xV, zV);
        Vector<Point> v = getPolyline();

        int size = v.size();
        if (size == 1) {
          return;
        }

        float distance = 0;
        for (int i = 1; i < size; i++) {
          Point p1 = v.get(i - 1);
          Point p2 = v.get(i);

          distance += Math.sqrt( (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
        }

        distance = MathUtil.formatDecimal(distance);
        shotDialog.setMessage("Total Distance  =  " + distance);
      }
      else if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
        // A right-click finishes the measurement and shows the length and azimuth of the last
        // segment.
        measureStarted = true;
        showPolyline();

        Vector<Point> v = getPolyline();
        if (v.size() < 2) {
          shotDialog.setMessage(" ");
        }
        else {
          Point p = v.get(v.size() - 2);
          Point p2 = v.get(v.size() - 1);

          float lastDis = (float) Math.sqrt( (p.x - p2.x) * (p.x - p2.x) + (p.y - p2.y) * (p.y - p2.y));
          lastDis = MathUtil.formatDecimal(lastDis);

          float lastAng = calculateAngle(p.x, p.y, p2.x, p2.y);
          shotDialog.setMessage("Distance =  " + lastDis + "    Azimuth = " + lastAng);
        }
      }

      return;
    }

    if ( (shotDialog.mouseType == shotDialog.EXPORT) || (shotDialog.mouseType == shotDialog.PROJECT) ||
        (shotDialog.mouseType == shotDialog.REMOVE_UPHOLE)) {
      // A right-click finishes the current tool's polyline, and any other click adds a point.
      if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
        if (shotDialog.mouseType == shotDialog.EXPORT) {
          saveSegy();
        }
        else if (shotDialog.mouseType == shotDialog.PROJECT) {
          saveLine();
        }
        else if (shotDialog.mouseType == shotDialog.REMOVE_UPHOLE) {
          removeUphole();
        }
      }
      else {
        float xV = getModelX(me);
        float zV = getModelZ(me);
        addPoint(xV, zV);
      }
      return;
    }

    zoom = false;
    if (shotDialog.mouseType == shotDialog.MAGNIFY) {
      float xV = getModelX(me);
      float zV = getModelZ(me);

      initRectangle(xV, zV);
      zoom = true;
    }
    else if (shotDialog.mouseType == shotDialog.RELOCATE) {
      if (displayRelocation) {
        // The selection works in view pixels, so the viewport offset is added to the event
        // position.
        java.awt.Point p = _plotView.getViewPosition();
        int mx = me.getX() + p.x;
        int my = me.getY() + p.y;
        cgDeviceSelection.selectByPoint(_model2, getTransformation(), mx, my, 1.0, 1.0, relocateSelector, null);
      }
    }
  }

  /**
   * Mouse dragged
   *
   * @param me MouseEvent
   */
  public void mouseDragged(MouseEvent me) {
    if (shotDialog.mouseType == shotDialog.MAGNIFY) {
      float xV = getModelX(me);
      float zV = getModelZ(me);

      drawRectangle(xV, zV);
      isDragged = true;
    }
    else if ( (shotDialog.mouseType == shotDialog.RELOCATE) && gotCurrentShot) {
      float xV = getModelX(me);
      float zV = getModelZ(me);

      // While dragging, the arrow is redrawn and settleArrow with duringDrag true updates only the
      // document and the dialog.
      drawArrow(xV, zV);
      settleArrow(xV, zV, true);

      isDragged = true;
    }
  }

  /**
   * Mouse Released
   *
   * @param me MouseEvent
   */
  public void mouseReleased(MouseEvent me) {
    if (!isDragged) {
      return;
    }
    isDragged = false;

    if (shotDialog.mouseType == shotDialog.MAGNIFY) {
      float xV = getModelX(me);
      float zV = getModelZ(me);

      scaleRectangle(xV, zV);
    }
    else if ( (shotDialog.mouseType == shotDialog.RELOCATE) && gotCurrentShot) {
      float xV = getModelX(me);
      float zV = getModelZ(me);

      // The release records the final target in the editing map and clears the drag arrow.
      settleArrow(xV, zV, false);
    }
  }

  public void setDisplayRelocation(boolean display) {
    if (displayRelocation == display) {
      return;
    }

    displayRelocation = display;

    // Hiding discards the editing arrows but keeps their map entries, which exportShotGeometry
    // still writes.
    relocationLayerFromSolution.setVisible(display);
    if (!display) {
      relocationLayerFromEditing.removeAllShapes();
    }
  }

  //=========================
  // Relocation helper
  //=========================
  private void drawArrow(float x, float y) {
    x = getModelX(x);

    Shot currentShot = doc.getCurrentShot();
    float x0 = currentShot.x;
    float y0 = currentShot.y;

    if ( (x - x0 == 0) && (y - y0 == 0)) {
      return;
    }

    rectangleLayer.removeAllShapes();

    cgArrow arrow = new cgArrow(x0, y0, x, y);
    int tipLength = arrow.getArrowheadLength();
    arrow.setArrowShape(tipLength, 20, 10);
    arrow.setAttribute(rectangleAttr);
    rectangleLayer.addShape(arrow);

    double d = Math.sqrt( (currentShot.x - x) * (currentShot.x - x) + (currentShot.y - y) * (currentShot.y - y));
    if (d < 0.01) {
      shotDialog.setMessage("Cursor is at the position of the current shot.");
      return;
    }

    DistanceUnit iunit = new DistanceUnit(doc.mUnit);
    String Unitname = iunit.getLabel();
    double angle = 0;
    double deltaY = y - currentShot.y;
    double deltaX = x - currentShot.x;
    // The angle is counterclockwise from +x over 0..360. Example: dx -3, dy 4 gives d 5 and
    // asin(0.8) = 53.13, which becomes 126.87 and is shown as 126.
    angle = Math.asin(Math.abs(deltaY / d)) / Math.PI * 180;

    if ( (deltaX < 0) && (deltaY > 0)) {
      angle = 180 - angle;
    }

    else if ( (deltaX < 0) && (deltaY < 0)) {
      angle = angle + 180;
    }

    else if ( (deltaX > 0) && (deltaY < 0)) {
      angle = 360 - angle;
    }

    // The distance is truncated, not rounded, to two decimals.
    d = (double) ( (int) (d * 100)) / 100;
    shotDialog.setMessage("Cursor is " + d + Unitname + " from the current shot at " + (int) angle + " degrees");
  }

  protected void settleArrow(float x, float y, boolean duringDrag) {
    if (!duringDrag) {
      rectangleLayer.removeAllShapes();
    }

    x = getModelX(x);

    // The document receives z 0, and the dialog returns how many receivers the relocation uses.
    doc.addRelocation(x, y, 0);
    int numRecs = shotDialog.relocateCurrentShot(x, y);

    if (duringDrag) {
      return;
    }

    //add to editing list
    Shot currentShot = doc.getCurrentShot();
    int id = currentShot.shotID;
    RelocationMark mark = relocationMarksFromEditing.get(id);
    // A positive count creates or moves the current shot's editing mark; otherwise any existing
    // editing mark is dropped.
    if (numRecs > 0) {
      // update if previously manual relocated
      if (mark != null) {
        mark.x1 = x;
        mark.y1 = y;
        mark.arrow.setArrowBaseLine(mark.x0, mark.y0, mark.x1, mark.y1);
        mark.location.setAnchor(x, y);
        relocationLayerFromEditing.removeShape(mark.arrow);
        relocationLayerFromEditing.addShape(mark.arrow);
        mark.numUsedRecs = numRecs;
      }
      // add to the editing relocation list
      else {
        mark = new RelocationMark(currentShot, x, y);
        ShotMark origShot = originalShotMarks.get(id);
        if (origShot != null) { //relocated from solution
          mark.xOrig = (float) origShot.getAnchorX();
          mark.yOrig = (float) origShot.getAnchorY();
        }
        else {
          mark.xOrig = mark.x0;
          mark.yOrig = mark.y0;
        }

        mark.zOrig = mark.z0;
        mark.numUsedRecs = numRecs;

        relocationMarksFromEditing.put(id, mark);
        mark.arrow.setAttribute(editingAttr);
        relocationLayerFromEditing.addShape(mark.arrow);
      }
    }
    else {
      if (mark != null) {
        relocationMarksFromEditing.remove(id);
        relocationLayerFromEditing.removeShape(mark.arrow);
      }
    }
  }

  /**
   * New sizes apply to the marks rebuilt by updatePlot; the multi-SEG-Y layer is not rebuilt here.
   */
  public void SymbolSizeUpdate(int shotSize, int receiverSize, int midPtrSize) {
    this.shotSize = shotSize;
    this.recSize = receiverSize;
    this.midSize = midPtrSize;

    updatePlot();
  }

  //=================
  // Shot/receiver marker
  //===================
  class ShotMark extends cgSymbol {

    SymbolType type;
    int id;
    int index;

    public ShotMark(Shot shot, int index) {
      super(shot.x, shot.y, (float) shotSize, (float) shotSize, 5, STAR, false, true);
      type = SymbolType.shot;
      id = shot.shotID;
      this.index = index;
    }

    /**
     * Origin-marker form: a circle whose index is -1, so it never matches currentIndex in
     * relocateSelector.
     */
    public ShotMark(float x, float y, int id) {
      super(x, y, (float) shotSize, (float) shotSize, 5, CIRCLE, false, true);
      type = SymbolType.shot;
      this.id = id;
      index = -1;
    }

    public ShotMark(Receiver receiver, int index) {
      super(receiver.x, receiver.y, (float) recSize, (float) recSize, 5, SQUARE, false, true);
      type = SymbolType.receiver;
      id = receiver.id;
      this.index = index;
    }
  }

  //=================
  // RelocationMark Inner Class
  //===================
  class RelocationMark {
    int id;

    /**
     * xOrig..zOrig are the position before any relocation, x0..z0 the arrow start, and x1..z1 the
     * target.
     */
    float xOrig, yOrig, zOrig;
    float x0, y0, z0;
    float x1, y1, z1;
    int numRecs;

    int numUsedRecs;

    cgArrow arrow;
    cgSymbol location;

    /**
     * Set to 1 when the relocation is committed, and written to and read from the relocation file.
     */
    int relocated = 0;

    RelocationMark() {
    }

    /**
     * A new mark starts at the shot's current position with depth unchanged; numRecs is the shot's
     * trace count.
     */
    RelocationMark(Shot shot, float xx, float yy) {
      id = shot.shotID;

      x0 = shot.x;
      x1 = xx;
      y0 = shot.y;
      y1 = yy;
      z0 = shot.z;
      z1 = z0;
      numRecs = shot.getTraceCount();

      createArrow();
    }

    /**
     * The arrow and the target circle are hidden when the 3D move is shorter than the dialog's
     * minimum correction distance; for example, a move of (3,4,0) has length 5, which is hidden
     * when the minimum is 10.
     */
    void createArrow() {
      arrow = new cgArrow(x0, y0, x1, y1);
      int tipLength = arrow.getArrowheadLength();
      arrow.setArrowShape(tipLength, 20, 10);
      arrow.setAttribute(relocationAttr);

      location = new cgSymbol(x1, y1, 5.f, 5.f, 5, CIRCLE, false, true);
      location.setAttribute(relocationAttr);

      double distance = Math.sqrt( (x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0) + (z1 - z0) * (z1 - z0));
      Frame f = JOptionPane.getFrameForComponent(shotDialog);
      double minDist = ShotRelocationParametersDialog.getInstance(f).getMinimumCorrectionDistance();
      arrow.setVisible(distance >= minDist);
      location.setVisible(distance >= minDist);
    }
  }
}
