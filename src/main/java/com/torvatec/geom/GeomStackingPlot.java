/*
 * Draws a stacking chart: a grid with one row per shot and one column per receiver, where each
 * cell that has a trace is colored by one trace attribute and empty cells are white. Construction
 * sizes the view, then `initPlotModel` allocates the grids and loads them. `setSortType` chooses
 * the shot and receiver order and the receiver-to-column map. `setPlotModel` fills the grids from
 * traces and finds the value range, and `drawGridImage` turns values into colorbar colors plus an
 * optional highlight line. Mouse handlers show the cell under the pointer, zoom by rectangle, send
 * shot and receiver ids as a "HighLightTableRow" property change, or pass 1-based sequence numbers
 * to the chart shift dialog.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgImage;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public class GeomStackingPlot extends CommonPlot implements MouseListener, MouseMotionListener {

  private GeomDoc doc;
  private GeomButtons geomButtons;
  private PlotParameters plotParameters;
  private StatusBar statusBar;

  private cgLine highLightLine;
  private cgGraphicAttribute highLightAttr;
  
  /**
   * Holds only the selection rectangle from `drawSelectRange`, so clearing `_layer` when the image
   * is rebuilt leaves the rectangle in place.
   */
  private cgShapeListLayer tempLayer;
  private cgGraphicAttribute tempAttr;
  
  ColorBarPlot colorMap;

  /**
   * Values are indexed [shot row][receiver column]; `data0` and `oks0` are filled alongside `data`
   * and `oks` in `setPlotModel`.
   */
  float[][] data, data0;
  /**
   * A cell is -1 when no trace landed there; otherwise it holds its own column index, which
   * `mouseMoved` uses to index `receiverData` and `data`.
   */
  int[][] oks, oks0;
  /**
   * `nx` is the receiver count and `ny` the shot count; both stay zero, and the arrays stay null,
   * when either count is zero.
   */
  int nx, ny;
  float minV, maxV;

  /**
   * Sort codes: 0 keeps doc order, 1 and 4 sort by id, 2 and 5 by x, 3 and 6 by y; codes 4 to 6
   * reverse the ascending result into descending order.
   */
  int sType = 0;
  int rType = 0;

  /**
   * These point either at the doc's own arrays and map or at sorted copies made by `setSortType`.
   */
  GeomUniqueData[] shotData;
  GeomUniqueData[] receiverData;
  HashMap<Integer, Integer> receiverMap;

  StackingChartShiftDialog chartShift;

  public GeomStackingPlot(GeomDoc doc, GeomButtons geomButtons, PlotParameters plotParameters,
      StatusBar statusBar, int w, int h) {
    this.doc = doc;
    this.geomButtons = geomButtons;
    this.plotParameters = plotParameters;
    this.statusBar = statusBar;

    highLightAttr = new cgGraphicAttribute();
    highLightAttr.setLineColor(plotParameters.highLightColor);
    highLightAttr.setFillColor(plotParameters.highLightColor);
    highLightAttr.setLineWidth(plotParameters.highLightThickness);
    highLightLine = new cgLine(0, 0, 0, 0);
    highLightLine.setAttribute(highLightAttr);
    highLightLine.setVisible(plotParameters.highLightThickness != 0);

    tempLayer = new cgShapeListLayer();
    addLayer(tempLayer);
    tempAttr = new cgGraphicAttribute();
    tempAttr.setLineColor(Color.lightGray);
    tempAttr.setFillStyle(2);
    tempAttr.setLineWidth(1);
    
    // Must come after the highlight line is built, because `init` loads and draws the grid, and
    // `drawGridImage` ends by positioning `highLightLine`.
    init(w, h);
  }

  @Override
  public void dispose() {
    doc = null;
    geomButtons = null;
    plotParameters = null;
    statusBar = null;
    data = null;
    data0 = null;
    oks = null;
    oks0 = null;

    shotData = null;
    receiverData = null;
    receiverMap = null;
    super.dispose();
  }

  private void init(int w, int h) {
    axisLabel = 40;
    // Takes the axis label and word width off both sides of each dimension, plus a fixed pad, to
    // get the plot area.
    w = w - (axisLabel + wordWidth) * 2 - 36;
    h = h - (axisLabel + wordWidth) * 2 - 40;
    setViewSize(w, h);
    vLabelLocation = 2;

    _plotView.addMouseListener((MouseListener) this);
    _plotView.addMouseMotionListener((MouseMotionListener) this);

    float xMin = 0;
    // One model unit per cell, so column c spans c to c+1 and row r spans r to r+1.
    float xMax = doc.headerData.nReceivers;

    float yMin = 0;
    float yMax = doc.headerData.nShots;

    String vLabel = "Shot Sequence";
    String hLabel = "Receiver Sequence";

    initPlotModel();
    buildView(xMin, yMin, xMax, yMax, vLabel, hLabel, getStackingChartName(plotParameters.stackingChartColorIndex));
  }

  private void initPlotModel() {
    int nShots = doc.getShotCount();
    int nReceivers = doc.getReceiverCount();

    if (nShots == 0 || nReceivers == 0)
      return;

    nx = nReceivers;
    ny = nShots;

    data = new float[ny][nx];
    data0 = new float[ny][nx];
    oks = new int[ny][nx];
    oks0 = new int[ny][nx];

    // The initial order is doc order for both shots and receivers.
    setSortType(0, 0);
    setPlotModel();
  }
  
  public void updateTitle() {
    updateTitle(getStackingChartName(plotParameters.stackingChartColorIndex));
  }
  
  String getStackingChartName(int index) {
    // Returns the attribute name used for coloring, or a single space when the index is out of
    // range, such as -1.
    String[] theTeaders = doc.elementName.traceNames;
    if (index >= 0 && index < theTeaders.length)
      return theTeaders[index];
    else
      return " ";
  }
  
  public void updateSortType(int s, int r) {
    setSortType(s, r);
    setPlotModel();
  }

  private void setSortType(int s, int r) {
    sType = s;
    rType = r;

    shotData = doc.shotData;
    receiverData = doc.receiverData;
    receiverMap = doc.receiverMap;

    // Sorting works on a new array, so `doc.shotData` keeps its order whichever sort is shown.
    if (sType != 0) {
      int nShots = doc.getShotCount();
      shotData = new GeomUniqueData[nShots];
      for (int is = 0; is < nShots; is++) {
        GeomUniqueData shot = doc.shotData[is];
        shotData[is] = shot.copy();
      }
      quicksortData(shotData, 0, nShots - 1, sType);
      // For example, ids 3,1,2 sort to 1,2,3 and are then reversed to 3,2,1.
      if (sType == 4 || sType == 5 || sType == 6)
        swapData(shotData, nShots);
    }

    if (rType != 0) {
      int nReceivers = doc.getReceiverCount();
      receiverData = new GeomUniqueData[nReceivers];
      for (int ir = 0; ir < nReceivers; ir++) {
        GeomUniqueData rec = doc.receiverData[ir];
        receiverData[ir] = rec.copy();
      }
      quicksortData(receiverData, 0, nReceivers - 1, rType);
      if (rType == 4 || rType == 5 || rType == 6)
        swapData(receiverData, nReceivers);

      // Rebuilt so a receiver id maps to its column in the sorted order; with `rType` 0 the doc's
      // map is used unchanged.
      receiverMap = new HashMap<Integer, Integer>(100);
      for (int ir = 0; ir < nReceivers; ir++) {
        receiverMap.put(receiverData[ir].id, ir);
      }
    }
  }

  /**
   * Partitions around the middle element's key, comparing only the id, x or y picked by `type`,
   * then recurses on each side; equal keys may end up in any order.
   */
  private void quicksortData(GeomUniqueData[] data, int lo, int hi, int type) {
    int i = lo;
    int j = hi;
    int id = data[(lo + hi) / 2].id;
    float x = data[(lo + hi) / 2].x;
    float y = data[(lo + hi) / 2].y;
    do {
      switch (type) {
      case 1:
      case 4:
        while (data[i].id < id)
          i++;
        while (data[j].id > id)
          j--;
        break;
      case 2:
      case 5:
        while (data[i].x < x)
          i++;
        while (data[j].x > x)
          j--;
        break;
      case 3:
      case 6:
        while (data[i].y < y)
          i++;
        while (data[j].y > y)
          j--;
        break;
      default:
        break;
      }
      if (i <= j) {
        GeomUniqueData temp = data[i];
        data[i] = data[j];
        data[j] = temp;
        i++;
        j--;
      }
    } while (i <= j);

    if (lo < j)
      quicksortData(data, lo, j, type);
    if (i < hi)
      quicksortData(data, i, hi, type);
  }

  /**
   * Reverses in place; with an odd count the middle stays, e.g. n=5 swaps 0↔4 and 1↔3.
   */
  private void swapData(GeomUniqueData[] data, int n) {
    int p = n / 2;
    for (int i = 0; i < p; i++) {
      GeomUniqueData d1 = data[i];
      GeomUniqueData d2 = data[n - 1 - i];
      data[i] = d2;
      data[n - 1 - i] = d1;
    }
  }

  public void setPlotModel() {
    
    statusBar.setText("Loading Data ...");
    
    // Every cell is reset first, so a re-sort leaves no values from the previous order.
    for (int iy = 0; iy < ny; iy++)
      for (int ix = 0; ix < nx; ix++) {
        oks[iy][ix] = -1;
        oks0[iy][ix] = -1;
        data[iy][ix] = 0;
        data0[iy][ix] = 0;
      }

    int nShots = shotData.length;
    // With 250 shots, `nstep` is 3 and the status is refreshed at is = 3, 6, 9…, showing 4, 7, 10…
    // of 250.
    int nstep = (nShots / 100) + 1;
    int istep = 0;
    try {
      // Declared outside the loop, so when the color index is -1 it is never assigned and cells
      // get 0.
      float v = 0;
      for (int is = 0; is < nShots; is++) {

        if (istep == nstep) {
          statusBar.setText("Loading Data :    " + (is + 1) + " / " + nShots);
          statusBar.setProgressValue((1.0f + is) / nShots);
          istep = 0;
        }
        istep++;

        GeomUniqueData shot = shotData[is];
        int start = shot.start;
        int end = shot.end;
        // Row `is` follows the current shot order, so each shot's traces fill the row at its
        // sorted position.
        GeomTraceData[] traces = doc.loadTracesWithoutProgress(start, end);

        int nt = traces.length;
        for (int it = 0; it < nt; it++) {
          // A receiver id missing from receiverMap makes the unboxing throw. The catch then
          // clears the range, the image and the status bar, and returns.
          int ir = receiverMap.get(traces[it].receiverID);
          // Only the first trace for a shot and receiver pair is stored; later duplicates are
          // skipped.
          if (oks[is][ir] == -1) {
            if (plotParameters.stackingChartColorIndex == -1)
              ;
            else {
              v = traces[it].getFloatValue(plotParameters.stackingChartColorIndex, it);
            }
            data[is][ir] = v;
            data0[is][ir] = v;
            oks[is][ir] = ir;
            oks0[is][ir] = ir;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Infinite bounds mark that there is no value range, and the image layer is emptied so no
      // partial grid is shown.
      minV = Float.POSITIVE_INFINITY;
      maxV = Float.NEGATIVE_INFINITY;
      _layer.removeAllShapes();
      repaint();
      statusBar.setText("");
      statusBar.setProgressValue(0);
      return;
    }
    // The range covers only filled cells; if none exist, `minV` stays positive infinity and `maxV`
    // negative infinity.
    minV = Float.POSITIVE_INFINITY;
    maxV = Float.NEGATIVE_INFINITY;

    for (int iy = 0; iy < ny; iy++) {
      for (int ix = 0; ix < nx; ix++) {
        if (oks[iy][ix] != -1) {
          if (minV > data[iy][ix]) {
            minV = data[iy][ix];
          }
          if (maxV < data[iy][ix]) {
            maxV = data[iy][ix];
          }
        }
      }
    }

    drawGridImage();
    
    statusBar.setText("");
    statusBar.setProgressValue(0);
  }

  public void drawGridImage() {

    int nShots = shotData.length;
    int nReceivers = receiverData.length;

    // The colorbar is created once, then relabeled and recolored on later redraws.
    if (colorMap == null) {
      colorMap = new ColorBarPlot(plotParameters.colorbarType, minV, maxV);
    } else {
      colorMap.updateLabel(minV, maxV);
      colorMap.updateColor(plotParameters.colorbarType);
    }

    Color[] colors = colorMap.getColors();
    drawGridImage(nShots, nReceivers, colors);
  }

  private void drawGridImage(int nShots, int nReceivers, Color[] color) {

    int height = data.length;
    int width = data[0].length;

    BufferedImage image = new BufferedImage(width, height,
        BufferedImage.TYPE_3BYTE_BGR);

    // Scales a value to a color index: with 256 colors, `minV` 0 and `maxV` 10, r is 25.5 and a
    // value of 4 maps to index 102; out-of-range results are clamped.
    float r = (color.length - 1) / (maxV - minV);
    int index = 0;
    for (int i = 0; i < height; i++)
      for (int j = 0; j < width; j++) {
        // Image row 0 is the top, so it takes the last data row; shot row 0 is drawn at the
        // bottom, matching the model's y axis.
        if (oks[height - i - 1][j] == -1) {
          image.setRGB(j, i, Color.white.getRGB());
        } else {
          index = Math.round((data[height - i - 1][j] - minV) * r);
          if (index < 0)
            index = 0;
          else if (index >= color.length)
            index = color.length - 1;
          image.setRGB(j, i, color[index].getRGB());
        }
      }

    cgImage _image = new cgImage(0, nShots, nReceivers, nShots, image, false, false);
    _image.setAttribute(new cgGraphicAttribute());
    _layer.removeAllShapes();
    _layer.addShape(_image);
    // The highlight line is put back because `removeAllShapes` just dropped it.
    setHighLightRowPlotModel(plotParameters.srSeq, plotParameters.sr34);
  }

  public void setHighLightRowPlotModel(int seq, int sr34) {
    // A -1 in either argument means no highlight.
    if (seq == -1 || sr34 == -1) {
      _layer.removeShape(highLightLine);
    } else {
      float x1 = 0;
      float y1 = 0;
      float x2 = 0;
      float y2 = 0;
      if (sr34 == 3) {
        x1 = _xMin;
        x2 = _xMax;
        // `seq` is 1-based, so sequence 5 is row index 4, spanning 4 to 5, and the line runs
        // through its middle at 4.5.
        y1 = y2 = seq - 0.5f;
      } else {
        y1 = _zMin;
        y2 = _zMax;
        x1 = x2 = seq - 0.5f;
      }
      if (!_layer.containsShape(highLightLine))
        _layer.addShape(highLightLine);
      highLightLine.setLine(x1, y1, x2, y2);
    }
    repaint();
  }

  public void lineColorThicknessUpdate() {
    highLightAttr.setLineColor(plotParameters.highLightColor);
    highLightAttr.setFillColor(plotParameters.highLightColor);
    highLightAttr.setLineWidth(plotParameters.highLightThickness);
    highLightLine.setVisible(plotParameters.highLightThickness != 0);
    _plotView.setVisible(false);
    _plotView.setVisible(true);
    repaint();
  }

  private void findShotReceiver(int sid, int rid) {
    int[] data = new int[2];
    data[0] = sid;
    data[1] = rid;
    // The payload is a two-element array of shot id then receiver id.
    firePropertyChange("HighLightTableRow", null, data);
  }
  
  public void drawSelectRange(int x1, int x2, int y1, int y2) {
    // Clearing comes first, so a reversed or negative range just erases the previous rectangle.
    tempLayer.removeAllShapes();
    if(x1 > x2 || y1 > y2 || x1 < 0 || x2 < 0 || y1 < 0 || y2 < 0)
      return;

    cgRectangle tempRectangle = new cgRectangle(x1, y1, x2, y2);
    tempRectangle.setAttribute(tempAttr);
    tempLayer.addShape(tempRectangle);
  }

  // MouseListener, MouseMotionListener interface ===========================

  public void mouseMoved(MouseEvent me) {
    // Casting truncates toward zero, so -0.5 becomes 0; the indices are clamped to the grid, while
    // the displayed coordinates are not clamped and are shown 1-based.
    int xV = (int) getModelX(me);
    int yV = (int) getModelZ(me);

    int ix = xV;
    int iy = yV;
    if (ix < 0)
      ix = 0;
    else if (ix >= nx)
      ix = nx - 1;
    if (iy < 0)
      iy = 0;
    else if (iy >= ny)
      iy = ny - 1;

    xV += 1;
    yV += 1;
    
    String msg = "Mouse pointer at (" + xV + " , " + yV + ")";
    // `oks[iy][ix]` equals `ix` for a filled cell, so it picks both the receiver and the stored
    // value.
    if(oks[iy][ix] != -1 && shotData != null && receiverData != null) {
      msg += "    ShotID " + shotData[iy].id;
      msg += "    ReceiverID " + receiverData[oks[iy][ix]].id;
      msg += "    Value " + data[iy][oks[iy][ix]];
    }
    
    statusBar.setText(msg);
  }
  
  public void mouseClicked(MouseEvent me) {
    
    // While the shift dialog is open, type 1 picks shot sequences and type 2 receiver sequences,
    // and the click does nothing else.
    if (chartShift != null) {
      if(chartShift.getSelectedType() == 1){
        int iy = (int) getModelZ(me);
        if (iy < 0)
          iy = 0;
        else if (iy >= ny)
          iy = ny - 1;
        iy += 1;
        
        // Modifiers are compared for equality, so a click with a key such as Shift held sets
        // neither shot.
        if(me.getModifiers() == InputEvent.BUTTON1_MASK){
          chartShift.setShot1(iy);
        }
        else if(me.getModifiers() == InputEvent.BUTTON3_MASK){
          chartShift.setShot2(iy);
        }
        return;
      }
      else if(chartShift.getSelectedType() == 2){
        int ix = (int) getModelX(me);
        if (ix < 0)
          ix = 0;
        else if (ix >= nx)
          ix = nx - 1;
        ix += 1;
        
        if(me.getModifiers() == InputEvent.BUTTON1_MASK){
          chartShift.setReceiver1(ix);
        }
        else if(me.getModifiers() == InputEvent.BUTTON3_MASK){
          chartShift.setReceiver2(ix);
        }
        return;
      }
    }
    
    // In rectangle-zoom mode, a right click fits the whole chart back into view.
    if(geomButtons.getToggleButtonType() == 1 && me.getModifiers() == InputEvent.BUTTON3_MASK){
      fitViewm(true);
    }
  }

  public void mousePressed(MouseEvent me) {
    
    // Mode 1 zooms by rectangle: press starts it, drag draws it, and release scales the view to
    // it.
    if(geomButtons.getToggleButtonType() == 1){
      float xV = getModelX(me);
      float yV = getModelZ(me);

      initRectangle(xV, yV);
    }
    else if(geomButtons.getToggleButtonType() == 2){
      int ix = (int) getModelX(me);
      int iy = (int) getModelZ(me);
      if (ix < 0)
        ix = 0;
      else if (ix >= nx)
        ix = nx - 1;
      if (iy < 0)
        iy = 0;
      else if (iy >= ny)
        iy = ny - 1;
      int sid = shotData[iy].id;
      int rid = receiverData[ix].id;
      
      findShotReceiver(sid,rid);
    }
    
  }
  
  public void mouseDragged(MouseEvent me) {
    if(geomButtons.getToggleButtonType() == 1){
      float xV = getModelX(me);
      float yV = getModelZ(me);

      drawRectangle(xV, yV);
    }
  }

  public void mouseReleased(MouseEvent me) {
    if(geomButtons.getToggleButtonType() == 1){
      float xV = getModelX(me);
      float yV = getModelZ(me);

      scaleRectangle(xV, yV);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
    // Clears the pointer readout once the mouse leaves the plot.
    statusBar.setText("");
  }

}
