/*
 * Turns a stroke, collected point by point in the document's point list, into a new line, and
 * keeps the stack of layer lines consistent when lines are added, moved, smoothed or deleted. A
 * stroke with an end lying strictly inside its own x range becomes an object, with a velocity
 * asked from the user. A stroke whose ends lie near both x bounds of the document becomes a layer,
 * and other strokes become segments. A new layer's view points are clamped between the
 * neighbouring layers, may cut through the layers it crosses, and the layer is inserted at the
 * index setViewPoint chooses. Cut relations are stored as line ids in cutTop and cutBottom, and
 * later edits use these ids to redo or undo the clipping.
 */
package com.torvatec.util;

import com.torvatec.gui.util.CutLineDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LayerDoc_Line{

  LayerDoc doc;
  /**
   * Insertion index for the layer being added, written by setViewPoint; -1 means append to the end
   * of lineSet.
   */
  int inLayer;

  public LayerDoc_Line(LayerDoc doc){
    this.doc = doc;
  }

  public void addLayer(float x,float y){
    doc.points.add(new Point(x,y));
  }

  /**
   * Returns false without clearing the points when fewer than two were collected. Otherwise the
   * point list is cleared on every path, including a cancelled dialog, and the result tells
   * whether a line was added.
   */
  public boolean addLayer_final(Frame frame){
    Vector points = doc.points;
    int np = points.size();
    Point p,p1,p2;
    if (np<2) return false;
    //object
    if (isObject(points)){
      return addObject_final(frame,points);
    //fault
    }else if (isFault(points)){
      addFault_final(frame,points);
      return true;
    }
    //layer
    Line line = new Line();
    line.id = getUniqueID();
    p1 = (Point)points.get(0);
    p2 = (Point)points.get(np-1);
    // Master points are stored in ascending x order, so a stroke drawn right to left is added in
    // reverse.
    if (p1.x>p2.x){
      for (int i = np-1; i>=0; i--){
	p = (Point)points.get(i);
	line.addMasterPoint(p);
      }
    }else{
      for (int i = 0; i<np; i++){
	p = (Point)points.get(i);
	line.addMasterPoint(p);
      }
    }
    //segment
    if (isSegment(line)){
      addSegment_final(line);
      points.clear();
      return true;
    }

    doc.gridLine(line);
    doc.smoothLine(line);
    //ask cutType
    int iLayer1,iLayer2,cutType=0;
    p1 = line.getFirstMasterPoint();
    iLayer1 = doc.inLayer(p1.x,p1.y);
    p2 = line.getLastMasterPoint();
    iLayer2 = doc.inLayer(p2.x,p2.y);
    if (line.lineType==1&&iLayer1!=iLayer2){
      CutLineDialog d = new CutLineDialog(frame);
      d.pack();
      WindowUtil.showUpperLeftCornered(d);
      cutType = d.type;
      boolean isOK = d.isOK;
      d.dispose();d = null;

      if (!isOK){
	points.clear();
	return false;
      }
    }
    //set viewpoint
    inLayer = -1;
    iLayer1 = doc.inLayer(p1.x,p1.y);
    iLayer2 = doc.inLayer(p2.x,p2.y);
    setViewPoint(iLayer1,iLayer2,cutType,line);

    //add to document
    if (inLayer==-1){
      doc.lineSet.add(line);
    }else{
      doc.lineSet.insertElementAt(line,inLayer);
    }
    points.clear();
    doc.activeLine = line;
    return true;
  }

  /**
   * Segments get type 3 and view points that copy the real points with no clamping or cutting.
   * They are always appended.
   */
  private void addSegment_final(Line line){
    Point p;
    line.lineType = 3;
    doc.gridLine(line);
    doc.smoothLine(line);
    line.clearViewPoint();
    for (int ip=0; ip<line.getRealPointCount(); ip++){
      p = line.getRealPoint(ip);
      line.addViewPoint(p.x,p.y,p.z);
    }
    doc.lineSet.add(line);
    doc.activeLine = line;
  }

  /**
   * Builds the view points from the real points with y clamped to [zMin, zMax], then clips them
   * against the surrounding layers, matching points by index, so every layer must have view points
   * at the same indices as this line. A larger y counts as lower, matching the names cutTop and
   * cutBottom. doc.inLayer gives the index of the layer just below a point, with -1 meaning below
   * the last layer; for example, 0 means above layer 0, so only layer 0 bounds the line from
   * below.
   */
  private void setViewPoint(int iLayer1,int iLayer2,int cutType,Line line){
    line.clearViewPoint();
    for (int ip=0; ip<line.getRealPointCount(); ip++){
      Point p = line.getRealPoint(ip);
      float y = p.y;
      if (y<doc.zMin){
	y = doc.zMin;
      }else if (y>doc.zMax){
	y = doc.zMax;
      }
      line.addViewPoint(p.x,y,p.z);
    }
    int nLayer = doc.getLayerCount();
    if (nLayer==0) return;

    //该line完全在某一层中
    if (iLayer1 == iLayer2){
      int iLayer = iLayer1;
      inLayer = iLayer;
      if (iLayer==0){
	Line line0 = doc.getLayer(0);
	boolean iscut = false;
	for (int ip=0; ip<line.getViewPointCount(); ip++){
	  Point p = line.getViewPoint(ip);
	  Point p0 = line0.getViewPoint(ip);
	  if (p.y>p0.y){
	    iscut = true;
	    p.y = p0.y;
	  }
	}
	if (iscut){
	  line.cutBottom = line0.id;
	}
      }else if (iLayer==-1){
	Line line0 = doc.getLayer(nLayer-1);
	boolean iscut = false;
	for (int ip=0; ip<line.getViewPointCount(); ip++){
	  Point p = line.getViewPoint(ip);
	  Point p0 = line0.getViewPoint(ip);
	  if (p.y<p0.y){
	    iscut = true;
	    p.y = p0.y;
	  }
	}
	if (iscut){
	  line.cutTop = line0.id;
	}
      }else{
	Line line1 = doc.getLayer(iLayer-1);
	Line line2 = doc.getLayer(iLayer);
	boolean iscutTop = false;
	boolean iscutBottom = false;
	for (int ip=0; ip<line.getViewPointCount(); ip++){
	  Point p = line.getViewPoint(ip);
	  Point p1 = line1.getViewPoint(ip);
	  Point p2 = line2.getViewPoint(ip);
	  if (p.y<p1.y){
	    iscutTop = true;
	    p.y = p1.y;
	  }
	  if (p.y>p2.y){
	    iscutBottom = true;
	    p.y = p2.y;
	  }
	}
	if (iscutTop){
	  line.cutTop = line1.id;
	}
	if (iscutBottom){
	  line.cutBottom = line2.id;
	}
      }
    //该line横跨几个层
    }else{
      boolean top_down = true;
      if ((iLayer1>iLayer2&&iLayer2!=-1)||iLayer1==-1){
	int temp = iLayer1;
	iLayer1 = iLayer2;
	iLayer2 = temp;
	top_down = false;
      }
      // Decrementing turns the upper gap into the index of the layer just above it, which bounds
      // the new line from above. line2, the layer below the lower end, is missing only when that
      // end lies below all layers.
      iLayer1--;
      Line line1=null,line2=null;
      if (iLayer1>=0){
	line1 = doc.getLayer(iLayer1);
      }
      if (iLayer2>0){
	line2 = doc.getLayer(iLayer2);
      }
      //切上顶下底
      if (line1!=null||line2!=null){
	if (line2 == null){
	  boolean iscut = false;
	  for (int ip=0; ip<line.getViewPointCount(); ip++){
	    Point p = line.getViewPoint(ip);
	    Point p1 = line1.getViewPoint(ip);
	    if (p.y<p1.y){
	      iscut = true;
	      p.y = p1.y;
	    }
	  }
	  if (iscut){
	    line.cutTop = line1.id;
	  }
	}else if (line1 == null){
	  boolean iscut = false;
	  for (int ip=0; ip<line.getViewPointCount(); ip++){
	    Point p = line.getViewPoint(ip);
	    Point p2 = line2.getViewPoint(ip);
	    if (p.y>p2.y){
	      iscut = true;
	      p.y = p2.y;
	    }
	  }
	  if (iscut){
	    line.cutBottom = line2.id;
	  }
	}else{
	  boolean iscutTop = false;
	  boolean iscutBottom = false;
	  for (int ip=0; ip<line.getViewPointCount(); ip++){
	    Point p = line.getViewPoint(ip);
	    Point p1 = line1.getViewPoint(ip);
	    Point p2 = line2.getViewPoint(ip);
	    if (p.y<p1.y){
	      iscutTop = true;
	      p.y = p1.y;
	    }
	    if (p.y>p2.y){
	      iscutBottom = true;
	      p.y = p2.y;
	    }
	  }
	  if (iscutTop){
	    line.cutTop = line1.id;
	  }
	  if (iscutBottom){
	    line.cutBottom = line2.id;
	  }
	}
      }
      // Example with three layers, left end above layer 0 and right end between layers 1 and 2:
      // iLayer1 becomes -1 and iLayer2 stays 2, so the loop visits layers 0 and 1. With cutType 1,
      // both layers are kept from going below the new line, their cutBottom is set to its id, and
      // the line is inserted at index 2.
      if (iLayer2==-1) iLayer2 = nLayer;
      for (int il=iLayer1+1; il<iLayer2; il++){
	Line crossLine = doc.getLayer(il);
	if (top_down){
	  if (cutType == 1){
	    inLayer = iLayer2;
	    for (int ip=0; ip<line.getViewPointCount(); ip++){
	      Point p = line.getViewPoint(ip);
	      Point p0 = crossLine.getViewPoint(ip);
	      if (p0.y>p.y) p0.y = p.y;
	    }
	    crossLine.cutBottom = line.id;
	  }else{
	    inLayer = iLayer1+1;
	    for (int ip=0; ip<line.getViewPointCount(); ip++){
	      Point p = line.getViewPoint(ip);
	      Point p0 = crossLine.getViewPoint(ip);
	      if (p0.y<p.y) p0.y = p.y;
	    }
	    crossLine.cutTop = line.id;
	  }
	}else{
	  // Drawn bottom-up, the roles of cutType swap: 1 inserts the line above the crossed layers
	  // and pushes them down.
	  if (cutType == 1){
	    inLayer = iLayer1+1;
	    for (int ip=0; ip<line.getViewPointCount(); ip++){
	      Point p = line.getViewPoint(ip);
	      Point p0 = crossLine.getViewPoint(ip);
	      if (p0.y<p.y) p0.y = p.y;
	    }
	    crossLine.cutTop = line.id;
	  }else{
	    inLayer = iLayer2;
	    for (int ip=0; ip<line.getViewPointCount(); ip++){
	      Point p = line.getViewPoint(ip);
	      Point p0 = crossLine.getViewPoint(ip);
	      if (p0.y>p.y) p0.y = p.y;
	    }
	    crossLine.cutBottom = line.id;
	  }
	}
      }
    }
  }

  private boolean isFault(Vector points){
    return false;
  }

  /**
   * Example: with x running from 0 to 1000 the tolerance is 100, so a line that starts at x 150,
   * or ends at x 880, is a segment and not a full-width layer.
   */
  private boolean isSegment(Line line){
    float minx = doc.xMin;
    float maxx = doc.xMax;
    float dx = (maxx-minx)/10.0f;
    Point p1 = line.getFirstMasterPoint();
    Point p2 = line.getLastMasterPoint();
    if (Math.abs(p1.x-minx)>dx||Math.abs(p2.x-maxx)>dx) return true;
    else return false;
  }

  /**
   * Faults get type 2, with view points copied from realPoint after doc.gridObject(line, 1), and
   * are appended without clipping.
   */
  private void addFault_final(Frame frame,Vector points){
    Line line = new Line();
    line.id = getUniqueID();
    line.lineType = 2;
    line.addMasterPoint(points);
    doc.gridObject(line,1);
    line.addViewPoint(line.realPoint);
    doc.lineSet.add(line);
    points.clear();
    doc.activeLine = line;
  }

  /**
   * Example: x values 5, 40, 10 give the range 5 to 40. The last point, 10, lies strictly inside
   * that range, so the stroke is an object.
   */
  private boolean isObject(Vector points){
    float minx = doc.xMax;
    float maxx = doc.xMin;
    for (int i=0; i<points.size(); i++){
      Point p = (Point)points.get(i);
      if (minx>p.x) minx = p.x;
      if (maxx<p.x) maxx = p.x;
    }
    Point p1 = (Point)points.firstElement();
    Point p2 = (Point)points.lastElement();
    if ((minx<p1.x&&p1.x<maxx)||(minx<p2.x&&p2.x<maxx)){
      return true;
    }else{
      return false;
    }
  }

  /**
   * The line is built before the dialog opens but is added only on OK; on cancel the stroke is
   * discarded and false is returned.
   */
  private boolean addObject_final(Frame frame,Vector points){
    Line line = new Line();
    line.id = getUniqueID();
    line.lineType = 0;
    line.addMasterPoint(points);
    doc.gridObject(line);
    line.addViewPoint(line.realPoint);
    //ask velocity
    InputVelocityDialog d = new InputVelocityDialog(frame);
    d.pack();
    WindowUtil.showCentered(d);
    float velocity = d.value;
    boolean isOK = d.isOK;
    d.dispose();
    if (!isOK){
      points.clear();
      return false;
    }

    line.velocity = velocity;
    doc.lineSet.add(line);
    points.clear();
    doc.activeLine = line;
    return true;
  }

  /**
   * Starts a drag. XX0/YY0 keep the press position for moveLayer_final, X0/Y0 the last position
   * for moveLayer_moving, xArray/yArray a preview of the layer's real coordinates, and activeLine
   * a copy of the layer.
   */
  public boolean moveLayer_init(float x,float y){
    doc.layerIndex = doc.findLayer(x,y);
    if (doc.layerIndex<0) return false;
    doc.XX0 = doc.X0 = x;
    doc.YY0 = doc.Y0 = y;
    doc.xArray = doc.getRealLineX(doc.layerIndex);
    doc.yArray = doc.getRealLineY(doc.layerIndex);
    doc.activeLine = doc.getLayer(doc.layerIndex).copy();
    return true;
  }

  /**
   * Shifts only the preview arrays, by the step since the previous event; the layer itself changes
   * in moveLayer_final.
   */
  public boolean moveLayer_moving(float x,float y){
    if (doc.layerIndex<0) return false;
    float dx = x - doc.X0;
    float dy = y - doc.Y0;
    doc.X0 = x;
    doc.Y0 = y;
    for (int i=0; i<doc.xArray.length; i++){
      doc.xArray[i] += dx;
      doc.yArray[i] += dy;
    }
    return true;
  }

  public boolean moveLayer_final(float x,float y){
    if (doc.layerIndex<0) return false;
    // The total x shift is truncated to a whole number, for example 12.7 becomes 12, while the y
    // shift keeps its fraction.
    int dx = (int) (x - doc.XX0);
    float dy = y - doc.YY0;
    Line line = doc.getLayer(doc.layerIndex);
    for (int i=0; i<line.getMasterPointCount(); i++){
      Point p = line.getMasterPoint(i);
      p.x += dx;
      p.y += dy;
    }
    for (int i=0; i<line.getRealPointCount(); i++){
      Point p = line.getRealPoint(i);
      p.x += dx;
      p.y += dy;
    }
    // Objects and lines of types 2 and 3 shift their view points along with the rest; only objects
    // also become the active line.
    if (line.lineType==0){
      for (int i=0; i<line.getViewPointCount(); i++){
	Point p = line.getViewPoint(i);
	p.x += dx;
	p.y += dy;
      }
      doc.activeLine = line;
    }else if (line.lineType==2||line.lineType==3){
      for (int i=0; i<line.getViewPointCount(); i++){
	Point p = line.getViewPoint(i);
	p.x += dx;
	p.y += dy;
      }
    }else{
      setRealLine(line);
      //cut view line
      setViewLine(line);
      cutViewLineTopBottom(line);
      resetCrossedLines(line);
    }

    return true;
  }

  /**
   * Extends the real points linearly to cover the document's x range, spaced doc.dx apart and
   * reusing the end point's z. This needs at least two real points, with different x within each
   * end pair. Example: a first point at x 20 with dx 10 and xMin 0 inserts points at 10 and then
   * 0, each at index 0, so the order stays ascending.
   */
  private void setRealLine(Line line){
    //左端补齐
    Point p1 = line.getFirstRealPoint();
    Point p2;
    float v = p1.z;
    float dy,x,y;
    float dx = doc.dx;
    if (p1.x>doc.xMin){
      p2 = line.getRealPoint(1);
      dy = (p1.y-p2.y)/(p1.x-p2.x);
      for (x=p1.x-dx; x>=doc.xMin; x-=dx){
	y = p1.y +(x-p1.x)*dy;
	Point p = new Point(x,y,v);
	line.insertPoint(p,0);
      }
    }
    //右端补齐
    p1 = line.getLastRealPoint();
    v = p1.z;
    if (p1.x<doc.xMax){
      p2 = line.getRealPoint(line.getRealPointCount()-2);
      dy = (p1.y-p2.y)/(p1.x-p2.x);
      // The right end goes one step past xMax, matching the xMax + dx limit in setViewLine.
      for (x=p1.x+dx; x<=doc.xMax+dx; x+=dx){
	y = p1.y +(x-p1.x)*dy;
	line.addRealPoint(x,y,v);
      }
    }
  }

  /**
   * Same clamping as the start of the private setViewPoint, without any cutting.
   */
  public void setViewPoint(Line line){
    line.clearViewPoint();
    for (int ip=0; ip<line.getRealPointCount(); ip++){
      Point p = line.getRealPoint(ip);
      float y = p.y;
      if (y<doc.zMin){
	y = doc.zMin;
      }else if (y>doc.zMax){
	y = doc.zMax;
      }
      line.addViewPoint(p.x,y,p.z);
    }
  }

  /**
   * Copies y and z of each real point within [xMin, xMax + dx] into consecutive view points,
   * keeping their x values; this drops any earlier clipping. The view points must line up
   * one-to-one with those real points.
   */
  public void setViewLine(Line line){
    int ii=0;
    for (int i=0; i<line.getRealPointCount(); i++){
      Point p = line.getRealPoint(i);
      if (doc.xMin<=p.x&&p.x<=doc.xMax+doc.dx){
	Point pview = line.getViewPoint(ii++);
	pview.y = p.y;
	pview.z = p.z;
      }
    }
  }

  /**
   * Relies on doc.layerIndex being this line's index. Layers next to it that it cut are skipped,
   * and the line is clipped between the nearest layer above and the nearest layer below that it
   * did not cut.
   */
  public void cutViewLineTopBottom(Line line){
    if (doc.getLayerCount()==1) return;
    int topIndex = -1;
    int bottomIndex = -1;
    for (int il=doc.layerIndex-1; il>=0; il--){
      Line line0 = doc.getLayer(il);
      if (line0.cutBottom != line.id){
	topIndex = il;
	break;
      }
    }
    for (int il=doc.layerIndex+1; il<doc.getLayerCount(); il++){
      Line line0 = doc.getLayer(il);
      if (line0.cutTop != line.id){
	bottomIndex = il;
	break;
      }
    }

    if (topIndex != -1){
      Line line0 = doc.getLayer(topIndex);
      for (int ip=0; ip<line.getViewPointCount(); ip++){
	Point p = line.getViewPoint(ip);
	Point p0 = line0.getViewPoint(ip);
	if (p.y<p0.y) p.y = p0.y;
      }
    }
    if (bottomIndex != -1){
      Line line0 = doc.getLayer(bottomIndex);
      for (int ip=0; ip<line.getViewPointCount(); ip++){
	Point p = line.getViewPoint(ip);
	Point p0 = line0.getViewPoint(ip);
	if (p.y>p0.y) p.y = p0.y;
      }
    }
  }

  /**
   * Returns 0 when no layer lies near (x, y) and 1 after a deletion. Layers that the deleted line
   * had cut are then released.
   */
  public int deleteLayer(float x,float y){
    doc.layerIndex = doc.findLayer(x,y);
    if (doc.layerIndex<0) return 0;
    int return_type = 1;
    Line line = doc.getLayer(doc.layerIndex);
    int id = line.id;

    doc.deleteLayer(doc.layerIndex);
    resetCrossedLines(id);

    return return_type;
  }

  /**
   * Type 0 lines are left unchanged but still report true.
   */
  public boolean smoothLayer(float x,float y){
    doc.layerIndex = doc.findLayer(x,y);
    if (doc.layerIndex<0) return false;
    Line line = doc.getLayer(doc.layerIndex);
    if (line.lineType==0) return true;
    doc.smoothLine(line);
    setViewLine(line);
    cutViewLineTopBottom(line);
    resetCrossedLines(line);
    return true;
  }

  /**
   * Re-clips the runs of layers directly above and below doc.layerIndex that this line cut. Each
   * run is walked away from the line, so every layer is restored from its real points and then
   * bounded by its neighbour, which is already fixed. Example: if layers 0 and 1 have cutBottom
   * equal to layer 2's id, layer 1 is clipped to layer 2, then layer 0 to layer 1.
   */
  public void resetCrossedLines(Line line){
    int topIndex = -1;
    int bottomIndex = -1;
    for (int il=doc.layerIndex-1; il>=0; il--){
      Line line0 = doc.getLayer(il);
      if (line0.cutBottom != line.id) break;
      topIndex = il;
    }
    for (int il=doc.layerIndex+1; il<doc.getLayerCount(); il++){
      Line line0 = doc.getLayer(il);
      if (line0.cutTop != line.id) break;
      bottomIndex = il;
    }
    if (topIndex != -1){
      for (int il=doc.layerIndex; il>topIndex; il--){
	Line line1 = doc.getLayer(il-1);
	Line line2 = doc.getLayer(il);
	setViewLine(line1);
	for (int ip=0; ip<line.getViewPointCount(); ip++){
	  Point p1 = line1.getViewPoint(ip);
	  Point p2 = line2.getViewPoint(ip);
	  if (p1.y>p2.y) p1.y = p2.y;
	}
      }
    }
    if (bottomIndex != -1){
      for (int il=doc.layerIndex; il<bottomIndex; il++){
	Line line1 = doc.getLayer(il);
	Line line2 = doc.getLayer(il+1);
	setViewLine(line2);
	for (int ip=0; ip<line.getViewPointCount(); ip++){
	  Point p1 = line1.getViewPoint(ip);
	  Point p2 = line2.getViewPoint(ip);
	  if (p2.y<p1.y) p2.y = p1.y;
	}
      }
    }
  }

  /**
   * Clears both marks even when only one matched, then restores the view points from the real
   * points.
   */
  private void resetCrossedLines(int id){
    for (int il=0; il<doc.getLayerCount(); il++){
      Line line = doc.getLayer(il);
      if (line.cutTop==id||line.cutBottom==id){
	line.cutTop = -1;
	line.cutBottom = -1;
	setViewLine(line);
      }
    }
  }

  /**
   * Returns the first real point whose x lies within 1 of i, since the cast truncates toward zero.
   * With no match it returns the last point, and null if the line has no real points.
   */
  private Point getRealPoint(Line line,int i){
    Point p=null;
    for (int ip=0; ip<line.getRealPointCount(); ip++){
      p = line.getRealPoint(ip);
      if ((int) (p.x-i)==0) break;
    }
    return p;
  }

  /**
   * Returns the smallest id from 1 to 999 that no layer uses, or 1000 when all are taken, scanning
   * every layer for each candidate.
   */
  int getUniqueID(){
    int size = doc.getLayerCount();
    int j;
    int id;
    for (id=1; id<1000; id++){
      boolean ok = true;
      for (j=0; j<size; j++){
	Line line = doc.getLayer(j);
	if (line.id==id){
	  ok = false;
	  break;
	}
      }
      if (ok){
	return id;
      }
    }
    return id;
  }

  /**
   * Modal dialog. The caller reads value and isOK after showing it; closing the window by its
   * frame leaves isOK false.
   */
  class InputVelocityDialog extends JDialog{

    private Frame frame;
    private JTextField inputText;
    public float value;
    public boolean isOK;

    public InputVelocityDialog(Frame frame){
      super(frame,true);
      this.frame = frame;
      setTitle("Input");
      init();
    }

    private void init(){
      Container contentPane = getContentPane();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout(layout);

      // Label and text field share row 0, since the post-increment still uses 0, and a 70-pixel
      // left inset moves the field beside the label. Both buttons share row 1, moved apart by left
      // insets of -70 and 70.
      int row=0;
      JLabel label = new JLabel("Velocity :");
      c.gridx       = 0;
      c.gridy       = row;
      c.weightx     = 0.0;
      c.weighty     = 0.0;
      c.fill        = GridBagConstraints.NONE;
      c.anchor      = GridBagConstraints.WEST;
      c.insets      = new Insets(10,10,0,10);
      layout.setConstraints(label,c);
      contentPane.add(label);

      inputText = new JTextField(8);
      c.gridx       = 0;
      c.gridy       = row++;
      c.weightx     = 0.0;
      c.weighty     = 0.0;
      c.fill        = GridBagConstraints.NONE;
      c.anchor      = GridBagConstraints.WEST;
      c.insets      = new Insets(10,70,0,10);
      layout.setConstraints(inputText,c);
      contentPane.add(inputText);

      JButton okButton = new JButton("Apply");
      c.gridx       = 0;
      c.gridy       = row;
      c.weightx     = 0.0;
      c.weighty     = 0.0;
      c.fill        = GridBagConstraints.NONE;
      c.anchor      = GridBagConstraints.CENTER;
      c.insets      = new Insets(20,-70,10,0);
      layout.setConstraints(okButton,c);
      contentPane.add(okButton);
      ActionListener l = new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  ok();
	}
      };
      okButton.addActionListener(l);

      JButton cancelButton = new JButton("Cancel");
      c.gridx       = 0;
      c.gridy       = row++;
      c.weightx     = 0.0;
      c.weighty     = 0.0;
      c.fill        = GridBagConstraints.NONE;
      c.anchor      = GridBagConstraints.CENTER;
      c.insets      = new Insets(20,70,10,0);
      layout.setConstraints(cancelButton,c);
      contentPane.add(cancelButton);
      l = new ActionListener(){
	public void actionPerformed(ActionEvent e){
	  cancel();
	}
      };
      cancelButton.addActionListener(l);
    }

    /**
     * Empty or non-numeric input yields 0.
     */
    private float getValue(){
      float value=0;
      try{
	String str = inputText.getText();
	value = Float.parseFloat(str);
      }catch(Exception e){
	value = 0.0f;
      }
      return value;
    }

    private void ok(){
      value = getValue();
      isOK = true;
      setVisible(false);
    }

    private void cancel(){
      isOK = false;
      setVisible(false);
    }
  }
}
