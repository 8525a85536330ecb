/*
 * Plotting view for drawing a picked line, with three layers added to the model in this order: a
 * model layer, a layer for finished lines and a temporary layer for the pick in progress. Every
 * temporary shape shares one attribute, tempAttr, built from the constructor's color. The point
 * and polyline methods rebuild the temporary layer from a caller-owned Vector of Point, and
 * drawLine replaces both the temporary and the finished layers with the final line.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.util.Vector;

public class PickView extends CommonView {
   cgShapeListLayer lineLayer, tempLayer, modelLayer;
   cgGraphicAttribute tempAttr;
   public PickView (Color color) {
      cgContainerModel	model		= new cgContainerModel ();
      lineLayer = new cgShapeListLayer();
      tempLayer = new cgShapeListLayer();
      modelLayer = new cgShapeListLayer();
      this.setModel(model);
      this.setTransformation(new cgTransformation());
      model.addLayer(modelLayer);
      model.addLayer (lineLayer);
      model.addLayer (tempLayer);
      tempAttr = new cgGraphicAttribute(model);
      tempAttr.setLineWidth((float)2);
      tempAttr.setLineColor(color);
      tempAttr.setFillColor(color);
      tempAttr.setLineStyle(4);
   }
   
   /**
    * A null color is ignored and the current one kept; temporary shapes hold tempAttr itself, not
    * a copy made here.
    */
   public void setTempColor(Color color){
      if(color != null) {
         tempAttr.setLineColor(color);
         tempAttr.setFillColor(color);
      }
   }
   
   /**
    * Clears the temporary layer first, so only one marker shows at a time, and any temporary line
    * is erased as well.
    */
   public void drawTempPoint(int x, float y) {
      tempLayer.removeAllShapes();
      cgSymbol symb = new cgSymbol(x, y, 2, 2, 5,
                                   new CircleSymbolPainter(), false, true);
      symb.setAttribute(tempAttr);
      tempLayer.addShape(symb);
      this.repaint();
   }
   
   /**
    * Appends one segment without clearing, so repeated calls build up a polyline.
    */
   public void drawTempLine(float x1, float y1, float x2, float y2) {
      cgLine line = new cgLine(x1, y1, x2, y2);
      line.setAttribute(tempAttr);
      tempLayer.addShape(line);
      this.repaint();      
   }
   
   /**
    * Redraws the whole temporary polyline, with n points giving n-1 segments; with fewer than two
    * points the layer is left empty. Each element must be a Point.
    */
   public void drawTempLine(Vector v) {
      tempLayer.removeAllShapes();
      int len = v.size();
      for(int i=1; i<len; i++) {
         Point p1 = (Point)v.get(i-1);
         Point p2 = (Point)v.get(i);
         drawTempLine(p1.x, p1.y, p2.x, p2.y);
      }
      this.repaint();
   }
   
   /**
    * Removes the last point from the caller's Vector itself, then redraws the remaining polyline;
    * an empty Vector is left unchanged.
    */
   public void removeLastPoint(Vector v) {
      int len = v.size();
      if(len == 0) return;
      v.removeElementAt(len-1);
      this.tempLayer.removeAllShapes();
      len = v.size();
      if(len > 0) {
         for(int i=1; i<len; i++) {
            Point p1 = (Point)v.get(i-1);
            Point p2 = (Point)v.get(i);
            drawTempLine(p1.x, p1.y, p2.x, p2.y);
         }         
      }
      this.repaint();      
   }
   
   /**
    * Clears both layers and draws the final polyline. With a fixed color every segment shares one
    * attribute; with a null color, colorBarPlot must be non-null and each segment gets its own
    * attribute.
    */
   public void drawLine(Vector v, ColorBarPlot colorBarPlot, Color color) {
      tempLayer.removeAllShapes();
      lineLayer.removeAllShapes();
      cgGraphicAttribute attr = null;
      if(color != null) {
         attr = new cgGraphicAttribute();
         attr.setLineWidth((float)1);
         attr.setLineColor(color);
         attr.setFillColor(color);
      }
      for(int i=1; i<v.size(); i++) {
         Point p1= (Point)v.get(i-1);
         Point p2= (Point)v.get(i);
         // without a fixed color, each segment takes the color bar's color for its mean z
         if(color == null) {
            // Example: endpoints with z of 10 and 20 give 15.
            float value = (p1.z + p2.z)/2;
            Color col = colorBarPlot.getColor(value);
            attr = new cgGraphicAttribute();
            attr.setLineWidth((float)1);
            attr.setLineColor(col);
            attr.setFillColor(col);
         }
         cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
         line.setAttribute(attr);
         lineLayer.addShape(line);
      }
      this.repaint();
   }
   /**
    * Drops the temporary and line layers and the temporary attribute, after which the draw methods
    * must not be called.
    */
   public void dispose() {
      tempLayer = null;
      lineLayer = null;
      tempAttr = null;
      System.gc();
   }
}
