/*
 * Draws the interactive picking overlays for a velocity view: it builds one container model that
 * holds a stack of shape layers, and each draw method clears and rebuilds its own layer, then
 * repaints. Picking runs through initPoint, then addPoint and removeLastPoint, which edit the
 * point vector and redraw it as temporary segments, while drawTempLine draws a rubber-band segment
 * from the newest point to the cursor. The other methods build marks, slice and pick lines,
 * colour-coded curves and velocity function lines from the document objects passed in. Many of
 * them clear their layer and stop early when the matching thickness or mark size in params is
 * zero, so a zero setting hides that overlay. tempLayer is shared: picking, drawMark and
 * drawTempPolyLine write to it, and the curve and line drawing methods also clear it.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

public class PickView extends CommonView
{
  /**
   * Holds every layer below; the constructor installs it as this view's model.
   */
  cgContainerModel model;
  cgShapeListLayer lineLayer;
  cgShapeListLayer sliceLineLayer;
  cgShapeListLayer curveLayer;
  cgShapeListLayer crossMarkLayer;
  /**
   * Scratch layer shared by in-progress picks, the rubber band, drawTempPolyLine and drawMark;
   * drawLineCurveMain and drawLineHV also clear it.
   */
  cgShapeListLayer tempLayer;

  cgShapeListLayer modelLayer;
  cgShapeListLayer pickLineLayer; // show the final picks
  cgShapeListLayer mouseLineLayer;

  cgShapeListLayer velocityLayer; //slice velocity terms
  cgShapeListLayer velocityHorLayer; // horizontal velocity terms

  /**
   * Attribute object given to every temporary shape; setTempColor and changeThickness change it in
   * place.
   */
  cgGraphicAttribute tempAttr;
  cgGraphicAttribute mouseAttr;
  /**
   * Current rubber-band segment, kept so the next drawTempLine call can remove it before adding a
   * new one.
   */
  cgLine tempLine;

  /**
   * Picked vertices in pick order; entry 0 is the anchor, and entries 0 and 1 fix the direction
   * that addPoint enforces.
   */
  Vector<com.torvatec.util.Point> point;

  /**
   * Selects the pick rules: 1 and 2 order picks by x, 3 by y; drawLineHV also filters lines by 2
   * and 3.
   */
  int viewType;
  /**
   * Origin of the rubber band, moved to the newest point by initPoint, addPoint and
   * drawTempPoints.
   */
  float startX, startZ;
  float currentX, currentZ;

  double[] xArray;
  double[] yArray;
  StarSymbolPainter painter_star;
  CircleSymbolPainter painter_circle;

  /**
   * Plot settings read at draw time, so colour or thickness changes show on the next draw call.
   */
  PlotParameters params;

  /**
   * tempAttr takes params.lineThickness and strandColor only here; later changes to those fields
   * reach it only through changeThickness or setTempColor.
   */
  public PickView(int type, PlotParameters params)
  {
    viewType = type;
    this.params = params;
    model = new cgContainerModel();
    lineLayer = new cgShapeListLayer();
    curveLayer = new cgShapeListLayer();
    sliceLineLayer = new cgShapeListLayer();
    pickLineLayer = new cgShapeListLayer();
    crossMarkLayer = new cgShapeListLayer();
    tempLayer = new cgShapeListLayer();
    modelLayer = new cgShapeListLayer();
    velocityLayer = new cgShapeListLayer();
    mouseLineLayer = new cgShapeListLayer();
    velocityHorLayer = new cgShapeListLayer();

    this.setModel(model);
    this.setTransformation(new cgTransformation());

    model.addLayer(modelLayer);
    model.addLayer(pickLineLayer);
    model.addLayer(curveLayer);
    model.addLayer(sliceLineLayer);
    model.addLayer(crossMarkLayer);
    model.addLayer(lineLayer);
    model.addLayer(tempLayer);
    model.addLayer(velocityLayer);
    model.addLayer(velocityHorLayer);
    model.addLayer(mouseLineLayer);

    point = new Vector<Point>();

    tempAttr = new cgGraphicAttribute(model);
    tempAttr.setLineWidth(params.lineThickness);
    tempAttr.setLineStyle(4);
    tempAttr.setFillStyle(2);
    tempAttr.setLineColor(params.strandColor);

    painter_star = new StarSymbolPainter();
    painter_circle = new CircleSymbolPainter();
  }

  /**
   * Toggles every overlay layer; modelLayer is left as it is.
   */
  public void onOffLayers( boolean on )
  {
    lineLayer.setVisible(on);
    curveLayer.setVisible(on);
    sliceLineLayer.setVisible(on);
    pickLineLayer.setVisible(on);
    crossMarkLayer.setVisible(on);
    tempLayer.setVisible(on);
    mouseLineLayer.setVisible(on);
    if(velocityLayer != null) {
      velocityLayer.setVisible(on);
    }
    if(velocityHorLayer != null) {
      velocityHorLayer.setVisible(on);
    }
    
    this.repaint();
  }

  public void setTempColor( Color color)
  {
    tempAttr.setLineColor(color);
  }
  
  public void changeThickness(int lineThickness)
  {
      if (tempAttr != null)
      {
          tempAttr.setLineWidth(lineThickness);
      }
  }

  public void clearTempLine()
  {
    tempLayer.removeAllShapes();
    this.repaint();
  }

  /**
   * Starts a fresh pick at (x, z), dropping earlier points; nothing is redrawn, so old temporary
   * segments stay until the next drawTempPoints or clearTempLine.
   */
  public void initPoint(float x, float z)
  {
    point.clear();
    startX = x;
    startZ = z;
    point.add( new Point(x, z) );
  }

  /**
   * Appends a pick while keeping the picks monotonic in the direction set by the first two points.
   * For viewType 1 or 2 with points at x = 0, 10, 20 and a new x of 15, dx is 10, so the point at
   * 20 is removed and 15 is appended, giving 0, 10, 15. A new x of -5 removes every point, leaving
   * just the new one. With fewer than two points, dx == 0 or another viewType, nothing is removed.
   */
  public void addPoint(float x, float z)
  {
    int size = point.size();
    if(size >= 2)
    {
      Point p1 = point.get(0);
      Point p2 = point.get(1);
      if(viewType == 1 ||
         viewType == 2 )
      {
       float dx = p2.x - p1.x;
      // Walks backwards so removing an entry does not shift indices still to be visited.
      for(int i = size-1; i >= 0; i--)
        {
          Point p = point.get(i);
          if( (p.x >= x && dx > 0) ||
              (p.x <= x && dx < 0) )
            point.remove(i);
        }
      }
      else if(viewType == 3)
      {
        float dy = p2.y - p1.y;
        for(int i = size-1; i >= 0; i--)
        {
          Point p = point.get(i);
          if( (p.y >= z && dy > 0) ||
              (p.y <= z && dy < 0) )
            point.remove(i);
        }
      }
    }
    startX = x;
    startZ = z;
    point.add( new Point(x, z) );

    this.drawTempPoints();
  }

  /**
   * Undoes the newest pick and redraws; an empty list returns without a repaint.
   */
  public void removeLastPoint()
  {
    int size = point.size();
    if( size == 0 ) return;

    point.removeElementAt(size-1);
    this.drawTempPoints();
  }

  /**
   * Rebuilds the pick as one segment per consecutive pair and leaves startX/startZ at the last
   * point, so the rubber band continues from there; removeAllShapes also drops any rubber-band
   * segment.
   */
  private void drawTempPoints()
  {
    tempLayer.removeAllShapes();
    int size = point.size();
    if( size > 0 )
    {
      Point p = point.get(0);
      startX = p.x;
      startZ = p.y;
      for(int i = 1; i < size; i++)
      {
        p = point.get(i);
        cgLine tempLine = new cgLine(startX, startZ, p.x, p.y);
        tempLine.setAttribute(tempAttr);
        tempLayer.addShape(tempLine);
        startX = p.x;
        startZ = p.y;
      }
    }

    this.repaint();
  }

  public void drawTempLine(float x, float z)
  {
    drawTempLine(x, z, true);
  }

  /**
   * Replaces the previous rubber band with a segment from startX/startZ to (x, z).
   */
  public void drawTempLine(float x, float z, boolean isLine)
  {
    if( tempLine != null )
    {
      tempLayer.removeShape( tempLine );
    }
    tempLine = new cgLine( startX, startZ, x, z);
    tempLine.setAttribute(tempAttr);
    tempLayer.addShape(tempLine);
    this.repaint();
  }

  public void drawTempPolyLine()
  {
    // Draws nothing while xArray is null; otherwise the polyline replaces everything in tempLayer.
    if( xArray == null ) return;
    tempLayer.removeAllShapes();
    cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
    polyline.setAttribute(tempAttr);
    tempLayer.addShape( polyline );
    this.repaint();
  }

  /**
   * Marks each master point of curve index with a circle symbol in tempLayer. The gate is
   * lineThickness, not markSize.
   */
  public void drawMark(LayerModelDoc doc, int index)
  {
    tempLayer.removeAllShapes();
    if(params.lineThickness == 0)
    {
      this.repaint();
      return;
    }
    Line line = doc.getLayer(index);

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(params.markColor);
    attr.setFillColor(params.markColor);
    
    int np = line.getMasterPointCount();
    for(int j = 0; j < np; j++)
    {
      Point p = line.getMasterPoint(j);
      cgSymbol symbol = 
          new cgSymbol(p.x, p.y, params.markSize, params.markSize, 
          5, painter_circle, false, true);
      symbol.setAttribute(attr);
      tempLayer.addShape(symbol);
    }
    
    this.repaint();
  }
  // for curve mark
  public void drawCrossMark_h(rmsvelDoc doc, LayerModelDoc layerdoc, float time)
  {
    crossMarkLayer.removeAllShapes();

    if (layerdoc.getLayerCount() == 0 ||
        layerdoc.getLayerCount() == 0)
    {
      this.repaint();
      return;
    }
    
    if(params.markSize == 0)
    {
      this.repaint();
      return;
    }
    
    float vmin = doc.getMinVelocity();
    float vmax = doc.getMaxVelocity();
    int nshot = doc.getShotCount();
    float dt = doc.getDT();
    float ratio = (nshot-1)/(vmax - vmin);
    
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(params.markColor);
    attr.setFillColor(params.markColor);
    
    for (int i = 0; i < layerdoc.getLayerCount(); i++)
    {
      Line line = layerdoc.getLayer(i);
      for(int j = 1; j < line.getViewPointCount(); j++)
      {
        Point p1 = line.getViewPoint(j-1);
        Point p2 = line.getViewPoint(j);

        // A curve that crosses time several times gets several marks, and a vertex lying exactly
        // at time matches both of its segments.
        if((p1.y <= time && time <= p2.y) || 
           (p2.y <= time && time <= p1.y) )
        {
          float velocity1 = layerdoc.getCurveVelocity( line, j-1 );
          float velocity2 = layerdoc.getCurveVelocity( line, j );
          float velocity = velocity1;
          // On a flat segment (p1.y == p2.y) the first velocity and the midpoint x are used, which
          // avoids dividing by zero.
          if( p1.y != p2.y )
            velocity = velocity1 + (time - p1.y)*(velocity2 - velocity1)/(p2.y - p1.y);
          float y = dt*( (velocity - vmin)*ratio );
          float x = (p1.x + p2.x)/2;
          if( p1.y != p2.y )
          {
            x = p1.x + (time - p1.y)*(p2.x - p1.x)/(p2.y - p1.y);
          }
          cgSymbol symbol = 
            new cgSymbol(x, y, params.markSize, params.markSize, 
            5, painter_circle, false, true);
          symbol.setAttribute(attr);
          crossMarkLayer.addShape(symbol);
        }
      }
    }

    this.repaint();
  }

  // for curve mark
  public void drawCrossMark_v(rmsvelDoc doc, LayerModelDoc layerdoc, int itrace)
  {
    crossMarkLayer.removeAllShapes();

    if (layerdoc.getLayerCount() == 0)
    {
      this.repaint();
      return;
    }
    
    if(params.markSize == 0)
    {
      this.repaint();
      return;
    }
    
    int nshot = doc.getShotCount();
    float vmin = doc.getMinVelocity();
    float vmax = doc.getMaxVelocity();
    float ratio = (nshot-1)/(vmax - vmin);
    
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(params.markColor);
    attr.setFillColor(params.markColor);

    for (int i = 0; i < layerdoc.getLayerCount(); i++)
    {
      Line line = layerdoc.getLayer(i);
      for(int j = 0; j < line.getViewPointCount(); j++)
      {
        Point p = line.getViewPoint(j);
        if( Math.abs(p.x-itrace) < 0.01f )
        {
          float velocity = layerdoc.getCurveVelocity( line, j );
          // Maps velocity onto 1..nshot on the x axis; with the numbers above, 2500 gives 1 +
          // 1000*0.01 = 11.
          float x = 1 + (velocity - vmin)*ratio;
          cgSymbol symbol = 
            new cgSymbol(x, p.y, params.markSize, params.markSize, 
            5, painter_circle, false, true);
          symbol.setAttribute(attr);
          crossMarkLayer.addShape(symbol);
          break;
        }
      }
    }

    this.repaint();
  }

  /**
   * Draws the current trace as a vertical line from minTime to maxTime and the current time as a
   * horizontal line from 0 to nTrace; a negative itrace or time leaves that line out.
   */
  public void drawSliceLine(float itrace, int nTrace, float time, 
      float minTime, float maxTime)
  {
    sliceLineLayer.removeAllShapes();
    
    if (params.sliceLineThickness == 0)
    {
      this.repaint();
      return;
    }
    
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(params.sliceLineThickness);
    attr.setLineColor(params.sliceLineColor);
    attr.setFillColor(params.sliceLineColor);

    if (itrace >= 0)
    {
      cgLine vline = new cgLine(itrace, minTime, itrace, maxTime);
      vline.setAttribute(attr);
      sliceLineLayer.addShape(vline);
    }
    if (time >= 0)
    {
      cgLine hline = new cgLine(0.0, time, nTrace, time);
      hline.setAttribute(attr);
      sliceLineLayer.addShape(hline);
    }
    
    this.repaint();
  }

  public void clearMouseLine()
  {
    mouseLineLayer.removeAllShapes();
    this.repaint();
  }

  /**
   * Adds a segment without clearing, so segments build up until clearMouseLine; mouseAttr is
   * created once and refreshed from params on each call.
   */
  public void drawMouseLine(float x1, float y1, float x2, float y2)
  {
    if (params.mouseLineThickness == 0)
    {
      this.repaint();
      return;
    }
    if( mouseAttr == null )
    {
      mouseAttr = new cgGraphicAttribute();
    }
    mouseAttr.setLineWidth(params.mouseLineThickness);
    mouseAttr.setLineColor(params.mouseLineColor);
    mouseAttr.setFillColor(params.mouseLineColor);
    
    cgLine line = new cgLine( x1, y1, x2, y2 );
    line.setAttribute(mouseAttr);
    mouseLineLayer.addShape(line);

    this.repaint();
  }

  // draws the curves split into segments coloured by the colour bar
  public void drawLineCurveMain(LayerModelDoc doc, boolean vxCurveOn, ColorBarPlot colorBar)
  {
    tempLayer.removeAllShapes();
    curveLayer.removeAllShapes();

    if(params.lineThickness == 0)
    {
      this.repaint();
      return;
    }

    // xArray and yArray below are locals that hide the fields of the same name.
    int nLayer = doc.getLayerCount();
    for (int iLayer = 0; iLayer < nLayer; iLayer++)
    {
      Line line = doc.getLayer(iLayer);
      int np = line.getViewPointCount();

      double[] xArray = new double[np];
      double[] yArray = new double[np];
      int index0 = doc.getCurveColorIndex(line, 0, colorBar);
      int count = 0;
      // Point 0 seeds index0 and starts the first run. A run is flushed in the colour of its first
      // index when the index changes or the last point is reached. The run's last point then
      // starts the next run, so the pieces join. With indices a,a,b,b this gives p0-p1-p2 in a,
      // then p2-p3 in b. count never exceeds np, so arrays of size np suffice. With np <= 1 no
      // line is drawn for that curve.
      for(int iPoint = 0; iPoint < np; iPoint++ )
      {
        Point p = line.getViewPoint(iPoint);
        xArray[count] = p.x;
        yArray[count] = p.y;
        count++;
        
        int index = doc.getCurveColorIndex(line, iPoint, colorBar);
        if (index != index0 || iPoint == np - 1)
        {
          Color color = colorBar.getColor(index0);
          cgGraphicAttribute attr = new cgGraphicAttribute();
          attr.setLineWidth(params.lineThickness);
          attr.setLineColor(color);
          attr.setFillColor(color);
          
          cgPolyline polyline = new cgPolyline(count, xArray, yArray);
          polyline.setAttribute(attr);
          curveLayer.addShape(polyline);
          
          xArray[0] = xArray[count - 1];
          yArray[0] = yArray[count - 1];
          count = 1;
          index0 = index;
        }
      }
    }
    
    // Overlays the master points of the selected curve as circles when vxCurveOn is set and
    // curveIndex is not negative.
    if( vxCurveOn && doc.curveIndex >= 0 )
    {
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineColor(params.markColor);
      attr.setFillColor(params.markColor);
      
      Line line = doc.getLayer(doc.curveIndex);
      if( line != null )
      {
        int np = line.getMasterPointCount();
        for(int j = 0; j < np; j++)
        {
          Point p = line.getMasterPoint(j);
          cgSymbol symbol = 
              new cgSymbol(p.x, p.y, params.markSize, params.markSize, 
              5, painter_circle, false, true);
          symbol.setAttribute(attr);
          curveLayer.addShape(symbol);
        }
      }
    }
    
    this.repaint();
  }

  public void drawLineHV(rmsvelDoc doc, LayerModelDoc layerdoc, 
      boolean isCurveOn, LayerModelDoc cLayerdoc)
  {
    tempLayer.removeAllShapes();
    lineLayer.removeAllShapes();
    if(params.lineThickness == 0)
    {
      this.repaint();
      return;
    }

    int nLayer = layerdoc.getLayerCount();
    int cid = -1000; // no line was picked
    // cid stays -1000 unless this is viewType 2 with curves on and a curve selected in cLayerdoc.
    if( viewType == 2 && isCurveOn && cLayerdoc.curveIndex >= 0 )
    {
      Line line = cLayerdoc.getLayer();
      cid = line.id;
    }
    float dt = doc.getDT();
    
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineWidth(params.lineThickness);
    attr.setLineColor(params.strandColor);
    for(int i = 0; i < nLayer; i++ )
    {
      Line line = layerdoc.getLayer(i);
      if( viewType == 2 )
      {
        if( cid != -1000 )
        {
          if( line.id != cid ) continue;
        }
        else if( Math.abs(line.velocity - doc.theTime) > dt ) continue;
      }
      else if( viewType == 3 )
      {
        if( Math.abs(line.velocity - doc.theTrace) > 0.1f ) continue;
      }

      double[] xArray = layerdoc.getLineX(i);
      double[] yArray = layerdoc.getLineY(i);
      cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
      polyline.setAttribute(attr);
      lineLayer.addShape(polyline);
      break;
    }

    // finally set up the view block around the picked curve
    if( cid != -1000 )
    {
      Line line = cLayerdoc.getLayer();
      int nshot = doc.getShotCount();
      int nreceiver = doc.getReceiverCount();
      this.drawCurverBlock( line, nshot, nreceiver, dt );
    }

    this.repaint();
  }

  /**
   * Shades the trace range outside the curve: one rectangle from 0 to the first x minus 1, one
   * from the last x to nReceiver + 0.5, each as tall as dt*nShot. Example: with nReceiver 100, a
   * curve from x = 1 to 100 gives ix1 = 0 and ix2 = 100, both within 1 of the full range, so
   * nothing is drawn.
   */
  private void drawCurverBlock( Line line, int nShot, int nReceiver, 
      float dt )
  {
    float ix1 = line.getViewPoint(0).x - 1;
    float ix2 = line.getViewPoint(line.getViewPointCount()-1).x;

    if(Math.abs(ix1) <= 1f && Math.abs(ix2-nReceiver) <= 1f)
      return;

    float xMin = 0f;
    float zMin = 0.0f;
    float xMax = nReceiver + 0.5f;
    float zMax = dt*nShot;

    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineColor(params.strandColor);
    attr.setFillColor(params.strandColor);
    cgRectangle rectangle1 = new cgRectangle(xMin, zMin, ix1, zMax);
    rectangle1.setAttribute(attr);

    cgRectangle rectangle2 = new cgRectangle(ix2, zMin, xMax, zMax);
    rectangle2.setAttribute(attr);

    lineLayer.addShape(rectangle1);
    lineLayer.addShape(rectangle2);
  }

  /**
   * Draws one horizontal line for each doch curve, using its velocity field as the time, and one
   * vertical line for each docv curve, using it as the trace.
   */
  public void drawPickLine(LayerModelDoc doch, LayerModelDoc docv,
      int nTrace, float minTime, float maxTime)
  {
    pickLineLayer.removeAllShapes();
    
    if (params.pickLineThickness == 0)
    {
      this.repaint();
      return;
    }
    
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineStyle(4);
    attr.setLineWidth(params.pickLineThickness);
    attr.setLineColor(params.pickLineColor);

    int size = doch.getLayerCount();
    for(int iLayer = 0; iLayer < size; iLayer++)
    {
      Line line = doch.getLayer(iLayer);
      float time = line.velocity;
      cgLine hline = new cgLine(0.0, time, nTrace, time);
      hline.setAttribute(attr);
      pickLineLayer.addShape(hline);
    }

    size = docv.getLayerCount();
    for(int iLayer = 0; iLayer < size; iLayer++)
    {
      Line line =  docv.getLayer(iLayer);
      // The int cast truncates toward zero, so 12.7 becomes trace 12.
      int itrace = (int)(line.velocity);
      cgLine vline = new cgLine(itrace, minTime, itrace, maxTime);
      vline.setAttribute(attr);
      pickLineLayer.addShape(vline);
    }

    this.repaint();
  }

  /**
   * Creates velocityHorLayer if it is null, otherwise empties it, then draws the function polyline
   * only when onoff is true; false just clears it.
   */
  public void drawRVFunctionLine(boolean onoff, 
      double[] xArray, double[] yArray)
  {
    if (velocityHorLayer == null)
    {
      velocityHorLayer = new cgShapeListLayer();
      model.addLayer(velocityHorLayer);
    }
    else
    {
      velocityHorLayer.removeAllShapes();
    }

    if (onoff)
    {
      cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
      cgGraphicAttribute rv1Attr = new cgGraphicAttribute(model);
      rv1Attr.setLineWidth(params.lineThickness);
      rv1Attr.setLineStyle(1);
      rv1Attr.setFillStyle(2);
      rv1Attr.setLineColor(params.velocityHorLineColor);
      polyline.setAttribute(rv1Attr);
      velocityHorLayer.addShape(polyline);
    }
    this.repaint();
  }

  /**
   * Recolours the first shape in velocityHorLayer, the polyline from drawRVFunctionLine, to the
   * current params colour; it does not repaint, so the caller must.
   */
  public void redrawRVFunctionLine()
  {
    if( velocityHorLayer == null ||
        velocityHorLayer.getTotalShapes() == 0 )
    {
      return;
    }
    velocityHorLayer.getShape(0).getAttribute().
        setLineColor(params.velocityHorLineColor);
  }

  public void redrawSVFunctionLine()
  {
    if( velocityLayer == null ||
        velocityLayer.getTotalShapes() == 0 )
    {
      return;
    }
    velocityLayer.getShape(0).getAttribute().
        setLineColor(params.velocityLineColor);
  }

  /**
   * Returns the anchor of every cross mark as a Point; the cast holds because drawCrossMark_h and
   * drawCrossMark_v only add cgSymbol shapes to this layer.
   */
  public ArrayList getMarkLayer()
  {
    ArrayList alist = new ArrayList();
    if( crossMarkLayer.getTotalShapes() == 0 )
      return alist;
    
    for(int i = 0; i < crossMarkLayer.getTotalShapes(); i++ )
    {
      cgSymbol s = (cgSymbol)crossMarkLayer.getShape(i);
      alist.add( new com.torvatec.util.Point(
          (float)(s.getAnchorX( ) ),
          (float)(s.getAnchorY( ) ) ));
    }
    return alist;
  }

  /**
   * Returns the vertices of the first shape in lineLayer, which after drawLineHV is the chosen
   * polyline, since the block rectangles are added after it. The list is empty when lineThickness
   * is 0 or no line matched.
   */
  public ArrayList getFirstPickLayer()
  {
    ArrayList alist = new ArrayList();
    if( this.lineLayer.getTotalShapes() == 0 )
      return alist;
    cgPolyline pl = (cgPolyline)lineLayer.getShape(0);
    for(int i = 0; i < pl.getSize(); i++)
    {
      alist.add( new com.torvatec.util.Point(
          (float)(pl.getXAt(i) ),
          (float)(pl.getYAt(i) ) ));
    }
    return alist;
  }

  /**
   * Same as drawRVFunctionLine for velocityLayer, with velocityLineColor, and it also invalidates
   * the model before repainting.
   */
  public void drawSVFunctionLine(boolean onoff,
      double[] xArray, double[] yArray)
  {
    if (velocityLayer == null)
    {
      velocityLayer = new cgShapeListLayer();
      model.addLayer(velocityLayer);
    }
    else
    {
      velocityLayer.removeAllShapes();
    }

    if (onoff)
    {
      cgPolyline polyline = new cgPolyline(xArray.length, xArray, yArray);
      cgGraphicAttribute rv1Attr = new cgGraphicAttribute(model);
      rv1Attr.setLineWidth(params.lineThickness);
      rv1Attr.setLineStyle(1);
      rv1Attr.setFillStyle(2);
      rv1Attr.setLineColor(params.velocityLineColor);
      polyline.setAttribute(rv1Attr);
      velocityLayer.addShape(polyline);
    }
    model.invalidate();
    this.repaint(); 
  }

  /**
   * Empties the pick list, then releases model, lineLayer and point.
   */
  public void dispose()
  {
    model = null;
    lineLayer = null;
    
    if( point != null )
      point.clear();
    point = null;
  }
}
