/*
 * Draws a GridDoc as a colour image over its x/z extent and handles mouse input on it. Moving the
 * mouse reports the model position and grid value to the Listener. Dragging draws a rectangle that
 * release passes to scaleRectangle, and a right click calls fit(true). During construction, init
 * draws the image and builds the view from the document's bounds, then setNewBounds runs.
 */
package com.torvatec.update;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class GridPlot extends CommonPlot implements MouseListener, MouseMotionListener
{
  private GridDoc doc;
  /**
   * Replaced by updateColor; its minimum and maximum set the value range mapped onto its colours.
   */
  public ColorBarPlot colorMap;
  /**
   * Set by any drag and cleared on right click or release, so a plain click never calls
   * scaleRectangle.
   */
  private boolean isDragged;
  private Listener listener;

  public interface Listener
  {
    public void statusUpdate(float x, float y, String msg);
  }

  public GridPlot(GridDoc doc, ColorBarPlot colorMap, Listener listener)
  {
    this.colorMap = colorMap;
    this.doc = doc;
    this.listener = listener;
    init();
    setNewBounds();
  }

  private void init()
  {
    setViewSize(300.0f, 300.0f);
    reverseModel(false);
    _plotView.addMouseListener(this);
    _plotView.addMouseMotionListener(this);
    setPlotModel();
  }

  public void dispose()
  {
    doc = null;
    colorMap = null;
  }

  private void setPlotModel()
  {
    // The image is drawn before buildView sets the view to the document's x and z limits.
    drawGraphic();
    float xMin = doc.getXMin();
    float zMin = doc.getZMin();
    float xMax = doc.getXMax();
    float zMax = doc.getZMax();
    buildView(xMin, zMin, xMax, zMax, null, null);
  }

  public void updateColor(ColorBarPlot colorMap)
  {
    this.colorMap = colorMap;
    // Old shapes are cleared first so the new image does not stack on the previous one.
    _layer.removeAllShapes();
    drawGraphic();
  }

  private void drawGraphic()
  {
    Color[] color = colorMap.getColors();
    float[][] data = doc.getGrid();
    float xMin = doc.getXMin();
    float zMin = doc.getZMin();
    float xMax = doc.getXMax();
    float zMax = doc.getZMax();
    // The image is built for its effect on _layer, with values mapped between the colour map's
    // minimum and maximum.
    new CreateImage(_layer, color, data, xMin,
      zMin, xMax, zMax, colorMap.getMinV(), colorMap.getMaxV());
  }

  private void checkVelocity(float x, float y)
  {
    float velocity = doc.getVelocity(x, y);
    // Rounds to two decimals: 12.3456 becomes 1234.56, then 1235, then 12.35.
    velocity = Math.round(velocity * 100.0f) / 100.0f;
    x = Math.round(x * 100.0f) / 100.0f;
    y = Math.round(y * 100.0f) / 100.0f;
    listener.statusUpdate(x, y, "" + velocity);
  }

  public void setGridLine(boolean b)
  {
    if (b == true)
      this.setGrid();
    else
      this.removeGrid();
  }

  // Implementation of MouseListener and MouseMotionListener
  public void mouseMoved(MouseEvent me)
  {
    float xV = getModelX(me);
    float zV = getModelZ(me);
    checkVelocity(xV, zV);
  }

  public void mouseClicked(MouseEvent me)
  {
    // The modifiers must equal the right-button mask exactly, so a right click with Shift or Ctrl
    // held is ignored.
    if (me.getModifiers() == MouseEvent.BUTTON3_MASK)
    {
      isDragged = false;
      fit(true);
    }
  }

  public void mouseEntered(MouseEvent me)
  {

  }

  public void mouseExited(MouseEvent me)
  {

  }

  public void mousePressed(MouseEvent me)
  {
    // Only an unmodified left press starts a rectangle.
    if (me.getModifiers() == MouseEvent.BUTTON1_MASK)
    {
      float xV = getModelX(me);
      float zV = getModelZ(me);
      initRectangle(xV, zV);
    }
  }

  public void mouseDragged(MouseEvent me)
  {
    // There is no button check here, so a drag with any button draws the rectangle and arms the
    // release.
    float xV = getModelX(me);
    float zV = getModelZ(me);
    drawRectangle(xV, zV);
    isDragged = true;
  }

  public void mouseReleased(MouseEvent me)
  {
    if (!isDragged) return;
    float xV = getModelX(me);
    float zV = getModelZ(me);
    scaleRectangle(xV, zV);
    isDragged = false;
  }

}
