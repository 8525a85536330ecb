/*
 * Turns the layer boundaries held in a LayerDoc into drawable shapes on three shape-list layers,
 * and routes mouse events from the view to the document's editing calls. lineLayer holds one
 * polyline per layer, fixzoneLayer holds translucent grey polygons for fixed zones, and tempLayer
 * holds in-progress edits such as picked points, a layer preview or a rubber-band segment.
 * mousePressed dispatches on doc.pickType to the matching document call and then redraws. Drag and
 * release act only in the move-layer, copy-layer and move-point modes. updatePlot clears all three
 * layers and redraws the committed lines and fixed zones.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;

import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LayerPlot {

private GridModelView view;
protected LayerDoc	doc;
private ColorBarPlot colorMap;

/**
 * Public layers; lineLayer's visibility is reset from view.isLayerOn() on every updatePlot.
 */
public cgShapeListLayer lineLayer;
/**
 * Holds only transient shapes: updatePlot and clearLine empty it, and the drawTempLine overloads
 * replace its contents.
 */
public cgShapeListLayer tempLayer;
public cgShapeListLayer fixzoneLayer;

private cgGraphicAttribute attrLine;
private cgGraphicAttribute attrFixzone;

/**
 * One reused segment for the rubber band drawn during a point move; it is removed and re-added on
 * each drag so tempLayer keeps a single copy.
 */
private cgLine line;

/**
 * Cleared on each press and set by a drag in a move mode; mouseReleased returns at once unless it
 * is set, so a click without a drag never commits a move.
 */
private boolean isDragged;

//---------------------------------------------------
public interface Listener {
    public abstract void statusUpdate(String msg);
}


/**
 * doc must be assigned before init, because init reads doc.lineThickness and its updatePlot call
 * reads the layer list and view.isLayerOn().
 */
public LayerPlot(GridModelView view,LayerDoc doc)
{
    this.view = view;
    this.doc = doc;

    init();
}


public void setColorBar(ColorBarPlot colorMap)
{
    this.colorMap = colorMap;
}

private void init()
{
   lineLayer = new cgShapeListLayer();
   tempLayer = new cgShapeListLayer();
   fixzoneLayer = new cgShapeListLayer();

   attrLine = new cgGraphicAttribute();
   attrLine.setLineWidth(doc.lineThickness);
   attrLine.setLineStyle(4);
   attrLine.setLineColor(Color.black);


   // Alpha 180 of 255 is used for both outline and fill, so fixed zones are shaded while the model
   // beneath stays partly visible.
   Color color = new Color(150, 150, 150, 180);
   attrFixzone = new cgGraphicAttribute();
   attrFixzone.setLineColor(color);
   attrFixzone.setFillColor(color);

   line = new cgLine();
   line.setAttribute(attrLine);

   updatePlot();
}


public void updatePlot()
{
    // Clearing first matters because drawGraph and drawFixzone only add shapes; without it every
    // redraw would stack duplicates.
    lineLayer.removeAllShapes();
    tempLayer.removeAllShapes();
    fixzoneLayer.removeAllShapes();

    drawGraph();
    drawFixzone();

    lineLayer.setVisible(view.isLayerOn());
}

public void updateColor(ColorBarPlot colorMap)
{
    this.colorMap = colorMap;
    updatePlot();
}

public void clearLine()
{
   tempLayer.removeAllShapes();
}

/**
 * A line thickness of zero hides all layer lines. Otherwise layer i becomes a polyline from
 * doc.getLineX(i) and getLineY(i), and only X.length is passed, so the Y array must be at least as
 * long. All polylines share one attribute built per call, so a new doc.lineColor shows only after
 * a redraw.
 */
private void drawGraph()
{

    if(doc.lineThickness == 0)
        return;


    int nLayer = doc.getLayerCount();
    if(nLayer == 0) return;

    cgPolyline line;
    cgGraphicAttribute attrLine = new cgGraphicAttribute();
    attrLine.setLineWidth(doc.lineThickness);
    attrLine.setLineColor(doc.lineColor);

 
    for(int i=0;i<nLayer;i++)
    {
        double[] X = doc.getLineX(i);
        double[] Y = doc.getLineY(i);
        line = new cgPolyline(X.length,X,Y);
        line.setAttribute(attrLine);
        lineLayer.addShape(line);
    }


}

/**
 * Type 1 draws doc.points, the points picked so far for a new layer, with Point.y as depth. Any
 * other type draws doc.xArray and doc.yArray; callers use type 2, which gets line style 4, for a
 * move or copy preview and type 3 for the line under point edit.
 */
public void drawTempLine(int type)
{

    tempLayer.removeAllShapes();

    cgGraphicAttribute attrLine = new cgGraphicAttribute();
    attrLine.setLineWidth(doc.lineThickness);
    attrLine.setLineColor(Color.black);


    double[] X = null;
    double[] Z = null;

    if(type == 1) {
        int n = doc.points.size();
        X = new double[n];
        Z = new double[n];
        for(int i=0;i<n;i++)
        {
           Point p = (Point)doc.points.get(i);
           X[i] = p.x;
           Z[i] = p.y;
        }
    }
    else { 
        X = doc.xArray;
        Z = doc.yArray;
          if(type == 2)
            attrLine.setLineStyle(4);
    }

    cgPolyline line = new cgPolyline(X.length,X,Z);
    line.setAttribute(attrLine);
    tempLayer.addShape(line);
}


/**
 * Runs the shared segment from the stored anchor (doc.X0, doc.Y0) to the cursor. Unlike the int
 * overload it does not clear tempLayer, so the active line and point symbols drawn earlier stay
 * visible.
 */
public void drawTempLine(float x2,float y2)
{
   tempLayer.removeShape(line);
   float x1 = doc.X0;
   float y1 = doc.Y0;
   line.setLine(x1,y1,x2,y2);
   tempLayer.addShape(line);
}


/**
 * Adds a 5 by 5 dot symbol at each entry of doc.points without clearing tempLayer, so callers run
 * it right after drawTempLine(3), which clears the layer and draws the line.
 */
private void drawMasterPoint()
{
    DotSymbolPainter spx = new DotSymbolPainter();
    cgGraphicAttribute attrLine = new cgGraphicAttribute();
    attrLine.setLineWidth(doc.lineThickness);
    attrLine .setLineColor(Color.black);


    Vector points = doc.points;

    for(int j=0;j<points.size();j++)
    {
         Point p = (Point)points.get(j);
         cgSymbol symbol= new cgSymbol(p.x,p.y,5.0,5.0,5 ,spx,false,true);
         symbol.setAttribute(attrLine);
         tempLayer.addShape(symbol);
    }

}

/**
 * Passes the click and button to doc.setFixLine, then rebuilds only fixzoneLayer; layer lines and
 * temporary shapes are left untouched.
 */
private void fixzone(float x,float y,boolean rightMouse)
{
   doc.setFixLine(x,y,rightMouse);

   fixzoneLayer.removeAllShapes();
   drawFixzone();
}


/**
 * Builds closed polygons above the first layer when its fixzoneTop is 1, below the last layer when
 * its fixzoneBottom is 1, and between each neighbouring pair when the upper's fixzoneBottom or the
 * lower's fixzoneTop is 1. With no layers nothing is drawn.
 */
private void drawFixzone()
{
   int nLayer = doc.getLayerCount();
   if(nLayer == 0) return;

   Line line = doc.getLayer(0);

   if(line.fixzoneTop == 1)
   {
      int np = line.getViewPointCount();
      double[] X = new double[np+2];
      double[] Y = new double[np+2];

      // Starts at the right then the left corner of the zMin edge and follows the layer's view
      // points. For example, 3 view points give 5 vertices, closing from the last view point back
      // to (xMax, zMin). The outline is a simple shape when the view points run from xMin to xMax.
      X[0] = doc.xMax;
      Y[0] = doc.zMin;

      X[1] = doc.xMin;
      Y[1] = doc.zMin;


      for(int i=0;i<np;i++)
      {
           Point p = line.getViewPoint(i);
           X[i+2] = p.x;
           Y[i+2] = p.y;
       }

       cgPolygon polygon = new cgPolygon(np+2,X,Y);
       polygon.setAttribute(attrFixzone);
       fixzoneLayer.addShape(polygon);

   }

    line = doc.getLayer(nLayer-1);

   if(line.fixzoneBottom == 1)
   {
      int np = line.getViewPointCount();
      double[] X = new double[np+2];
      double[] Y = new double[np+2];

      // Same layout as the top zone but anchored on the zMax edge, so it shades from the last
      // layer down to the bottom of the model.
      X[0] = doc.xMax;
      Y[0] = doc.zMax;

      X[1] = doc.xMin;
      Y[1] = doc.zMax;

      for(int i=0;i<np;i++)
      {
           Point p = line.getViewPoint(i);
           X[i+2] = p.x;
           Y[i+2] = p.y;
      }

      cgPolygon polygon = new cgPolygon(np+2,X,Y);
      polygon.setAttribute(attrFixzone);
      fixzoneLayer.addShape(polygon);

   }

   for(int i=0;i<nLayer-1;i++) {
        Line line1 = doc.getLayer(i);
        Line line2 = doc.getLayer(i+1);

        if( line1.fixzoneBottom == 1  ||
                line2.fixzoneTop == 1
          )
        {
           int np1 = line1.getViewPointCount();
           int np2 = line2.getViewPointCount();

           // Takes line1's points in order, then line2's in reverse, so the outline runs along one
           // boundary and back along the other. For example, 4 and 3 points give 7 vertices, with
           // line2 read at indices 2, 1, 0.
           double[] X = new double[np1+np2];
           double[] Y = new double[np1+np2];

           for(int ip=0;ip<np1;ip++)
           {
                Point p = line1.getViewPoint(ip);
                X[ip] = p.x;
                Y[ip] = p.y;
           }

           for(int ip=0;ip<np2;ip++)
           {
                Point p = line2.getViewPoint(np2-1-ip);
                X[np1+ip] = p.x;
                Y[np1+ip] = p.y;
           }

           cgPolygon polygon = new cgPolygon(np1+np2,X,Y);
           polygon.setAttribute(attrFixzone);
           fixzoneLayer.addShape(polygon);
      }

   }
}


private void updateGridModel()
{
}

private void updateGridModel_object()
{
    view.updateGridModel_object();
}


/**
 * Dispatches on doc.pickType, and each handled mode returns after its own work, so one mode acts
 * per press. In move and copy modes the left button starts a drag preview, and the right button
 * calls the dialog variant with the view's owning frame.
 */
public void mousePressed(float xV,float zV,boolean rightMouse)
{
   isDragged = false;

   if(doc.pickType == LayerDoc.DELETELAYER) {
      int r = doc.deleteLayer(xV,zV);
      // Redraws only when deleteLayer reports 1; any other result leaves the plot as it was.
      if(r == 1) updatePlot();
      return;
   }
   else if(doc.pickType == LayerDoc.MOVELAYER) {
        if(rightMouse)
        {
              Frame frame = JOptionPane.getFrameForComponent(view);
              if(doc.moveLayer2(xV,zV,frame))
                   updatePlot();
        }
        else {
           if(doc.moveLayer_init(xV,zV)) drawTempLine(2);
         }
         return;
   }
   else if(doc.pickType == LayerDoc.COPYLAYER) {
        if(rightMouse)
        {
                Frame frame = JOptionPane.getFrameForComponent(view);
                if(doc.copyLayer2(xV,zV,frame))
                    updatePlot();
        }
        else {
              // The drag starts only when doc.copyLayer succeeds. It then reuses the MOVELAYER
              // drag and release path, so mouseReleased commits it through moveLayer_final.
              if(doc.copyLayer(xV,zV))
              {
                    if(doc.moveLayer_init(xV,zV))  drawTempLine(2);
              }
        }
        return;
        }

   if(doc.pickType == LayerDoc.MOVEPOINT
       || doc.pickType == LayerDoc.ADDPOINT
       || doc.pickType == LayerDoc.DELETEPOINT  ) {

        // The first click picks the line to edit. Later clicks edit it until a right click ends
        // the edit with point_final(true); that path refreshes the grid model through the view
        // when lineType is 0.
        if(!doc.lineActive)
        {
           //select active line
           if(doc.activePoint(xV,zV))
           {
              drawTempLine(3);
              drawMasterPoint();
            }
        }
        else {

           if(rightMouse)
           {
              doc.point_final(true);
              updatePlot();
              if(doc.activeLine.lineType == 0)
                    updateGridModel_object();
              else
                    updateGridModel();
           }
           else
           {


              if(doc.pickType == LayerDoc.MOVEPOINT ) {
                  // Nothing is drawn here; the rubber band appears only once mouseDragged reports
                  // movement.
                  doc.movePoint_init(xV,zV);
              }
              else if(doc.pickType == LayerDoc.ADDPOINT) {
                  if(doc.addPoint(xV,zV))
                  {
                     drawTempLine(3);
                     drawMasterPoint();
                  }
              }
              else if(doc.pickType == LayerDoc.DELETEPOINT) {
                  if(doc.deletePoint(xV,zV))
                  {
                     drawTempLine(3);
                     drawMasterPoint();
                  }
             }

           }
      }
      return;
     }
   else if(doc.pickType == LayerDoc.SMOOTHLAYER) {
        if(doc.smoothLayer(xV,zV))
             updatePlot();

       return;
   }
   else if(doc.pickType == LayerDoc.ADDLAYER) {
     if(rightMouse)
     {
        Frame frame = JOptionPane.getFrameForComponent(view);

        // A right click finishes a new layer. With no picked points a flat layer is built at a
        // depth typed into a dialog, and with one point the layer is flat at that point's depth.
        // The ends sit one dx inside the model edges: for xMin 0, xMax 100 and dx 5 they are at x
        // 5 and 95.
        int np = doc.points.size();

        //-----------------------------------------
        if(np == 0) {
            String str = JOptionPane.showInputDialog(frame,"Flat Layer Depth: ");

            // A cancelled or blank entry, or text that does not parse as a float, returns before
            // any point is added.
            if(str == null || str.length() == 0) return;

            float y = 0.0f;
            try {
             y = Float.parseFloat(str);
            }
            catch(Exception e) {  return;};

            doc.points.add(new Point(doc.xMin+doc.dx,y));
            doc.points.add(new Point(doc.xMax-doc.dx,y));
        }
        else if(np == 1) {
            Point p = (Point)doc.points.get(0);
            doc.points.insertElementAt(new Point(doc.xMin+doc.dx,p.y),0);
            doc.points.add(new Point(doc.xMax-doc.dx,p.y));
        };
        //------------------------------------------

        boolean  result = doc.addLayer_final(frame);
        // On success a lineType 0 layer refreshes the grid model and colours, and other types go
        // to setVelocityToLayer; on failure clearLine removes the preview.
        if(result)
        {
          updatePlot();


          if(doc.activeLine.lineType == 0)
             {
             updateGridModel_object();
             view.updateColor();

            }
            else {
              view.setVelocityToLayer();
         }

        }
        else clearLine();
        }
        else {
             // Each left click hands the point to doc.addLayer and redraws the points picked so
             // far.
             doc.addLayer(xV,zV);
             drawTempLine(1);
             view.mousePressed();
         }
       return;
   }
   else if(doc.pickType == LayerDoc.FIXZONE) {
       fixzone(xV,zV,rightMouse);
       return;
   }
   else if(doc.pickType == LayerDoc.FILLVELOCITY) {
       view.fillVelocity(xV,zV);
       return;
   }
   else if(doc.pickType == LayerDoc.SMOOTHVELOCITY) {
       view.smoothVelocity(xV,zV);
       return;
   }
   else if(doc.pickType == LayerDoc.SETWELLPARAMETER) {
       view.setWellParameter(xV,zV);
   }

 }




/**
 * Only the layer move/copy and point move modes react to drags. Setting isDragged is what lets the
 * following release commit.
 */
public void mouseDragged(float xV,float zV)
{
   if(doc.pickType == LayerDoc.MOVELAYER
      || doc.pickType == LayerDoc.COPYLAYER) {
      isDragged = true;
      if(doc.moveLayer_moving(xV,zV))
          drawTempLine(2);
      return;
   }


   if(doc.pickType == LayerDoc.MOVEPOINT) {

      isDragged = true;
      if(doc.movePoint_moving(xV,zV))
          drawTempLine(xV,zV);
      return;
   }

}

/**
 * leftMouse gates only the point move; a layer move or copy commits on release of any button.
 */
public void mouseReleased(float xV,float zV,boolean leftMouse)
{
   if(!isDragged) return;

    if(doc.pickType == LayerDoc.MOVELAYER
      || doc.pickType == LayerDoc.COPYLAYER) {
        if(doc.moveLayer_final(xV,zV))
        {
            updatePlot();
            if(doc.activeLine.lineType == 0)
             updateGridModel_object();
            else
             updateGridModel();
        }
        return;
    }




    if(doc.pickType == LayerDoc.MOVEPOINT && leftMouse) {

        // A committed point move redraws only the active line and its points; the layer plot
        // itself is rebuilt when the right click ends the edit.
        if(doc.movePoint_final(xV,zV))
        {
           drawTempLine(3);
           drawMasterPoint();
        }
        return;
    }
}

}
