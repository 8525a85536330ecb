/*
 * Shows a document's two statics series as a plot (data1 in red, data2 in blue) with overlay
 * layers, and lets the mouse zoom or edit the points. When a document opens, the shapes and
 * overlays are cleared and a background thread builds a StaticsModel; setPlotModel then pads the
 * data range, records its time range in the document and builds the view on the Swing thread.
 * overlay and subtract add or replace layers, and newBound widens the axes to cover every time
 * range recorded in doc.zMinVector and doc.zMaxVector. Mouse handlers convert pixels to data
 * coordinates and branch on doc.mouseType: 1 drags a zoom rectangle, 2 moves one point's time, and
 * 3 puts a run of points onto a drawn line.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.format.Statics2DFile;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.plot.CommonPlotModel;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class StaticsPlot  extends CommonPlot
                                 implements Document.Listener,
                                            MouseListener, MouseMotionListener {
  /**
   * Source of data1/data2, whose Point objects are edited in place. This class also maintains its
   * layer, zMinVector and zMaxVector lists.
   */
  private StaticsDoc   doc;
  /**
   * Latest overlay added or replaced; doc.layer holds the whole list.
   */
  private StaticsModel overlayModel;
  private StatusListener statusListener;
  private MouseMoveListener mouseMoveListener;

  /**
   * Fraction of each data range added as padding on both sides of an axis; an x range of 0..500
   * gets 50 on each side.
   */
  private float xMargin = (float)0.10;
  private float tMargin = (float)0.10;
  /**
   * Set by mouseDragged; mouseReleased acts only after a drag and then clears it.
   */
  private boolean isDragged;

  /**
   * True after a press picks a point (mode 2) or always in mode 3; movePoint and updatePlot(x, y)
   * do nothing while it is false.
   */
  private boolean isGrabPoint;
  /**
   * Flipped on every fit() call, so successive fits alternate the argument passed to the
   * superclass.
   */
  private boolean is11 = false;

  /**
   * Index in the selected data array of the grabbed point; valid only while isGrabPoint is set.
   */
  private int pIndex;
  /**
   * Data coordinates of the press, used as the start of the rubber-band line and of the mode 3
   * segment.
   */
  private float x0, y0;
  private cgLine tempLine;
  private cgSymbol tempSymbol;
  private String vLabel;
  private String hLabel;

  public interface MouseMoveListener {
    public void mouseMoved( float xV, float zV);
  }

  public StaticsPlot(float frameW,float frameH) {
    init( frameW, frameH);
  }

  public void addStatusListener(StatusListener statusListener) {
    this.statusListener = statusListener;
  }

  public void addMouseMoveListener(MouseMoveListener m) {
     mouseMoveListener = m;
  }

  /**
   * Runs on DocOpenedTask's thread so the file loads off the event thread; only setPlotModel is
   * handed to invokeLater, so the view is built on the Swing thread. If loading fails, no model is
   * set and an error dialog names the file.
   */
  private void createNewModel() {
    try {
      StaticsModel plotModel =  new StaticsModel(doc, doc.getFile(),statusListener);
      SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
            setPlotModel(plotModel);
          }
        }
      );
    }catch (Exception e) {     
      Debug.printStackTrace(e );  
      JOptionPane.showMessageDialog(this, "Error: Opening statics file \n" +
                              doc.getFile().getName(),
                             "Error",JOptionPane.ERROR_MESSAGE);
    }

  }

  public void dispose() {
    overlayModel = null;
    doc = null;
    statusListener = null;
    super.dispose();
  }

  /**
   * Removes each overlay layer listed in doc.layer, then starts a fresh list so the next overlay
   * goes in at index 0. The recorded time ranges are not cleared.
   */
  public void closeOverlay() {
    int size = doc.layer.size();
    for (int i=0; i< size; i++) {
      StaticsModel overlayModel = (StaticsModel)doc.layer.elementAt(i);
      removeLayer(overlayModel);
    }
    doc.layer = new Vector();

  }
             
  public void documentChanged() {
  }

  public void documentClosed() {
  }

  /**
   * Clearing shapes and overlays happens here, synchronously, before the reload thread starts;
   * without a document nothing is done.
   */
  public void documentOpened(String name) {
    if (doc == null) return;
    if (_layer != null )
      _layer.removeAllShapes();
    closeOverlay();

    DocOpenedTask t = new DocOpenedTask();
    t.start();

  }

  class DocOpenedTask extends Thread {
    public void run() {
      createNewModel();
    }
  }

  /**
   * The view is the frame size less 280 in width and 400 in height.
   */
  private void init(float frameW, float frameH) {
    setViewSize(frameW-280, frameH-400 );
    _plotView.addMouseListener(this);
    _plotView.addMouseMotionListener(this);

  }

  public void setPlotSize(float w, float h) {
    setViewSize(w,h);
  }

  /**
   * The layer's position in doc.layer is the index that subtract later uses to replace it.
   * newBound records the file's time range before the layer is added.
   */
  public void overlay(File file)  throws Exception{
    if (file==null) return;
    Statics2DFile f = new Statics2DFile(file, doc.getStaticsFileType());
    overlayModel =  new StaticsModel(f,statusListener,true, doc);
    newBound(f,true);

    addLayer(overlayModel);
    doc.layer.add(overlayModel);

  }

  /**
   * Swaps the overlay at doc.index for one built with the subtract flag and shift. Its time range
   * is overwritten at doc.index + 1 because setPlotModel appends the main plot's range before any
   * overlay appends its own.
   */
  public void subtract(File file,float shift)  throws Exception {
    if (file==null) return;
    overlayModel  = (StaticsModel)doc.layer.elementAt(doc.index);
    removeLayer(overlayModel);

    Statics2DFile f = new Statics2DFile(file, doc.getStaticsFileType());
    overlayModel =  new StaticsModel(f,statusListener,true,true,shift,doc);
    newBound(f,false);
    addLayer(overlayModel);
    doc.layer.setElementAt(overlayModel,doc.index);

  }


  public void setDocument(StaticsDoc doc) {
    this.doc = doc;
    if ( doc == null ) return;
    doc.addListener( this );
  }

  /**
   * Bounds depend on the file type. For type 1, float margins are used and the x axis is a
   * distance in the document's unit; if that unit is null, nothing is built. Otherwise the x axis
   * holds sequence numbers with an integer margin, clamped at 0 and extended by 1 on the right.
   * Example: x 1..200 gives margin int(19.9) = 19, xMin -18 clamped to 0, xMax 220; time 0..40
   * gives zMin -4 and zMax 44.
   */
  private void setPlotModel(StaticsModel plotModel) {
    if (plotModel == null) return;
    if (statusListener != null)
      statusListener.statusBegin();

    float xMin, zMin, xMax, zMax;
    if (doc.getStaticsFileType().getValue()==1) {
      float xm = xMargin*(doc.getXMax() - doc.getXMin());
      float tm = tMargin*(doc.getTimeMax() - doc.getTimeMin());
      // A zero range would give zero padding and a zero-width axis, so the margin becomes 1
      // instead.
      if ( xm == 0) xm = 1.0f; if ( tm == 0) tm = 1.0f;
        xMin = doc.getXMin() - xm;     zMin= doc.getTimeMin() - tm;
        xMax = doc.getXMax() + xm;     zMax= doc.getTimeMax() + tm;

        DistanceUnit iunit = doc.getDistanceUnit();
        if (iunit == null) return;
        String unitName = iunit.getLabel();
        vLabel = "Time (ms)";
        hLabel = "Horizontal Distance "+unitName;

    }else {
      int xm = (int)(xMargin*(doc.getXMax() - doc.getXMin()));
      float tm = tMargin*(doc.getTimeMax() - doc.getTimeMin());
      if ( xm == 0) xm = 1;     if ( tm == 0) tm = 1.0f;
      xMin = doc.getXMin() - xm;
      if (xMin < 0 ) xMin = 0;
      zMin= doc.getTimeMin() - tm;
      xMax = doc.getXMax() + xm + 1;   zMax = doc.getTimeMax() + tm;   
      vLabel = "Time (ms)"; hLabel = "Sequence Number";
    }

    setLayerModel(plotModel);
    // Recorded so that newBound can take the union with later overlays.
    doc.zMinVector.add(new Float(zMin));
    doc.zMaxVector.add(new Float(zMax));

    String topLabel = "Shot(red) and Receiver(blue) Statics";
    buildView( xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);

  }

  public void updateDocument() {
  }

  /**
   * Pads the file's range like setPlotModel, then appends its time range (isAdd) or overwrites it
   * at doc.index + 1. The time axis spans all recorded ranges, and the x axis joins the file's
   * range to the current _xMin.._xMax. Example: recorded ranges [-4, 44] and [10, 60] give a time
   * axis of -4..60.
   */
  private void newBound(Statics2DFile sf, boolean isAdd) {
    float xm = xMargin*(sf.getXMax() - sf.getXMin());
    float tm = tMargin*(sf.getTimeMax() - sf.getTimeMin());
    if ( xm == 0) xm = 1.0f; if ( tm == 0) tm = 1.0f;

    float xMin = sf.getXMin() - xm;
    float zMin= sf.getTimeMin() - tm;
    float xMax = sf.getXMax() + xm;
    float zMax= sf.getTimeMax() + tm;

    if (isAdd) {
      doc.zMinVector.add(new Float(zMin));
      doc.zMaxVector.add(new Float(zMax));
    }else {
      doc.zMinVector.setElementAt(new Float(zMin),doc.index+1);
      doc.zMaxVector.setElementAt(new Float(zMax),doc.index+1);
    }

    // Starting from the infinities lets the first recorded entry always replace them.
    float newzMax = Float.NEGATIVE_INFINITY;
    float newzMin = Float.POSITIVE_INFINITY;
    float f;
    int size = doc.zMinVector.size();
    for (int i = 0; i < size; i++) {
      f = ((Float) doc.zMinVector.elementAt(i)).floatValue();
      if (f < newzMin)  newzMin = f;
      f = ((Float) doc.zMaxVector.elementAt(i)).floatValue();
      if (f > newzMax)  newzMax = f;
    }

    if (xMin > _xMin) xMin = _xMin;
    if (xMax < _xMax) xMax = _xMax;
    removeLayer(_layer);
    buildView(xMin,  newzMin, xMax,  newzMax);

  }


  /**
   * Applies an edit on release. Mode 2 sets only the time of the grabbed point. In mode 3, each
   * point of the selected line whose x lies between the press and the release is moved onto the
   * straight line between them. Example: a line from (0, 10) to (100, 30) moves the point at x =
   * 25 to y = 15.
   */
  private void updatePlot(float x, float y) {
    if (!isGrabPoint) return;
    if (doc.mouseType ==2) {
      Point p=null;
      if (doc.lineType == 1) {
        p=doc.getData1(pIndex);
      }else if (doc.lineType ==2) {
        p=doc.getData2(pIndex);
      }
      p.y = y;
    } else if (doc.mouseType ==3) {
      // Swapping makes x0 the left end, so the range test works whichever way the drag went.
      if (x0 > x) {
        float temp = x0; x0 = x; x = temp;
        temp = y0; y0 = y; y = temp;
      }
        
      Point[] points=null;
      if (doc.lineType == 1)  points=doc.getData1();
      else if (doc.lineType ==2) points=doc.getData2();
      int n = points.length;
      for (int i = 0; i<n; i ++) {
          if (points[i].x >=x0 && points[i].x<=x) {
            points[i].y = y0+(points[i].x-x0)*(y-y0)/(x-x0);
          }
      }
    }
    updatePlot();
    // updatePlot() has already cleared all shapes, so the line reference is only dropped here.
    tempLine=null;
  }

  /**
   * Redraws from the document arrays: red data1, then blue data2, each with symbols, and joined by
   * lines only when linedotType is 1.
   */
  public void updatePlot() {
      clearShapes();
      CommonPlotModel plotModel = new CommonPlotModel();
      plotModel._setAttribute(Color.red);
      plotModel._setPoints(doc.getData1());

      if (doc.linedotType ==1) {
          plotModel._setPolyLine();
      }
      plotModel._setSymbol(2,0);
      plotModel._setAttribute(Color.blue);
      plotModel._setPoints(doc.getData2());
      if (doc.linedotType ==1) {
          plotModel._setPolyLine();
      }
      plotModel._setSymbol(2,0);

      addLayerModel(plotModel);
      invalidate();
      validate();
      repaint();

  }

  /**
   * Mode 3 always grabs and only records the start. Otherwise it picks the first point of the
   * selected line within 1% of the axis span in both x and time, and marks it with a black star.
   * Example: an x axis of 0..500 gives a tolerance of 5. Mouse moves in mode 2 also call this, so
   * the highlight follows the cursor.
   */
  private void grabPoint(float x, float y) {
    isGrabPoint = false;
    x0 = x; y0 = y;

    if (doc.mouseType ==3) {
      isGrabPoint = true;
      return;
    }

    if (tempSymbol != null ) {
      _layer.removeShape(tempSymbol);
    }
    Point[] point=null;
    if (doc.lineType == 1)  point=doc.getData1();
    else if (doc.lineType ==2) point=doc.getData2();
    float dx = (_xMax - _xMin)/100.0f;
    float dy = (_zMax - _zMin)/100.0f;

    int n = point.length;
    for (int i = 0; i < n; i ++) {
      if ( ( Math.abs(point[i].x -x) < dx)
          &&( Math.abs(point[i].y -y) < dy) ) {
        pIndex = i;
        isGrabPoint = true;
        cgGraphicAttribute attr = new cgGraphicAttribute();
        attr.setLineColor(Color.black);
        tempSymbol = new cgSymbol((double)point[i].x,
                                  (double)point[i].y,
                                  8.0, 8.0, 5,
                                  new StarSymbolPainter(),
                                  false,true);
        tempSymbol.setAttribute(attr);
        _layer.addShape(tempSymbol);
        break;
      }
    }
  }

  /**
   * Each drag event replaces the previous rubber-band line from the press point to the cursor.
   */
  private void movePoint(float x, float y) {
    if (!isGrabPoint) return;
    if(tempLine != null) {
      _layer.removeShape(tempLine);
    }
    cgGraphicAttribute attr = new cgGraphicAttribute();
    attr.setLineStyle(4);
    attr.setLineWidth(2.0f);
    attr.setLineColor(Color.black);

    tempLine = new cgLine((double)x0, (double)y0, (double)x, (double)y);
    tempLine.setAttribute(attr);
    _layer.addShape(tempLine);
    invalidate();
    validate();
    repaint();
  }

  /**
   * Shot data (data1) uses doc.smoothPoints and receiver data (data2) uses doc.smoothPointr. A
   * missing series is passed to setDataOnly as null, and the plot is redrawn if either series was
   * smoothed.
   */
  public void smoothStatics() {
     int h = doc.smoothPoints;
     Point[] data1 = doc.getData1();
     Point[] data11 = null;
     Point[] data22 = null;
     if (data1 != null) {
        data11 = staticsSmooth(data1,data1.length,h);
     }

     Point[] data2 = doc.getData2();
     h = doc.smoothPointr;
     if (data2 != null) {
        data22 = staticsSmooth(data2,data2.length,h);
     }
     if (data11 != null || data22 != null) {
        doc.file.setDataOnly(data11,data22);
        updateDataModel();
     }

  }

  /**
   * Each point is copied into a new Point, so the input array is left as it was. Only y is
   * replaced by its smoothed value.
   */
  private Point[] staticsSmooth(Point[] data, int n, int h) {
      Point p;
      Point[] new_data = new Point[n];
      for (int i=0; i<n; i++) {
         p=new Point();
         p.x = data[i].x;
         p.y = data[i].y;
         p.z = data[i].z;
         p.id = data[i].id;
         p.d1 =data[i].d1;
         p.d2 =data[i].d2;
         new_data[i] = p;
      }

      float[] src=new float[n];
      float[] dst=new float[n];
      for (int i=0; i<n; i++) {
        src[i] =new_data[i].y;
      }
      smoothData(src,dst,h);
      for (int i=0; i<n; i++) {
        new_data[i].y =dst[i];
      }
      return new_data;
   }

   /**
    * Centred moving average whose half-width is step, cut down to the distance to the nearer end
    * so the window stays symmetric. As a result, the first and last values are unchanged. Example:
    * with step 2 and 10 values, index 1 averages src[0..2] and index 5 averages src[3..7]; step 0
    * copies the input.
    */
   private void smoothData(float[] src, float[] newY, int step) {

    int N;
    float sum;
    int size=src.length;
    int n0=0, n1=size-1;
    for (int i = n0; i <= n1; i++) {

      N=0; sum =0;
      int k = 0;
      if (i - n0 < n1 - i) {
        k = i - n0;
      } else {
        k = n1 - i;
      }
      k = Math.min(step, k);
      for (int j = i - k; j <= i + k; j++) {
        if (j >= n0 && j <= n1) {
          sum += src[j];
          N++;
        }
      }
      newY[i] = sum / N;
    }
  }


  /**
   * The viewport's scroll offset is added, then the pixel is mapped linearly over the full view
   * limits. y is inverted so that the top row maps to _zMax. Example: a view 1000 pixels wide over
   * x 0..500 maps mx = 200 to xV = 100.
   */
  public void mouseMoved(MouseEvent me) {
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;

    Dimension d = _plotView.getLimits();
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
    if (mouseMoveListener != null)
      mouseMoveListener.mouseMoved(xV, zV);

    if (doc.mouseType == 2) grabPoint(xV,zV);
  }

  /**
   * Only a mode 1 click with exactly the META modifier refits the view.
   */
  public void mouseClicked(MouseEvent me) {
    if (doc.mouseType ==1 && me.getModifiers()==InputEvent.META_MASK)
       fit(true);
  }

  public void mousePressed(MouseEvent me) {
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
    if (doc.mouseType == 1) {
      initRectangle(xV,zV);
    } else if (doc.mouseType ==2 || doc.mouseType ==3) {
      grabPoint(xV,zV);
    }

  }

  public void mouseDragged(MouseEvent me) {
    // A META-only drag is ignored and does not set isDragged, so its release does nothing.
    if (me.getModifiers()== InputEvent.META_MASK)  return;
    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
    if (doc.mouseType ==1) {
      drawRectangle(xV,zV);
    } else if (doc.mouseType ==2 || doc.mouseType ==3) {
      movePoint(xV,zV);
    }
    isDragged = true;
  }

  /**
   * Presses that were not dragged end here, so a plain click never edits or zooms.
   */
  public void mouseReleased(MouseEvent me) {
    if (!isDragged)  return;

    int mx = me.getX() + _plotView.getViewPosition().x;
    int my = me.getY() + _plotView.getViewPosition().y;
    Dimension d = _plotView.getLimits();
    float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
    float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
    if (doc.mouseType == 1) {
      scaleRectangle(xV,zV);
    } else if (doc.mouseType ==2 || doc.mouseType ==3) {
      updatePlot(xV,zV);
    }
   isDragged = false;
  }

  public void mouseEntered(MouseEvent me) {

  }

  public void mouseExited(MouseEvent me) {

  }
  public void fit() {
    super.fit(is11);
    is11 = !is11;
  }

 /**
  * Unlike updatePlot(), it always draws lines and skips null series. The view is rebuilt later on
  * the Swing thread.
  */
 protected void updateDataModel() {
   clearShapes();
   CommonPlotModel plotModel = new CommonPlotModel();
   if (doc.getData1()!=null) {
      plotModel._setAttribute(Color.red);
      plotModel._setPoints(doc.getData1());
      plotModel._setPolyLine();
      plotModel._setSymbol(2,0);
   }
   if (doc.getData2()!=null) {
      plotModel._setAttribute(Color.blue);
      plotModel._setPoints(doc.getData2());
      plotModel._setPolyLine();
      plotModel._setSymbol(2,0);
   }
   addLayerModel(plotModel);
   SwingUtilities.invokeLater(new ShowDataModel());

 }

/**
 * Keeps the current x span but sets the time axis to the document's time range with no margin.
 */
class ShowDataModel implements Runnable {
    public void run () {
      buildView(_xMin,  doc.getTimeMin() , _xMax, doc.getTimeMax() ,
                vLabel, hLabel);
    }
}

}
