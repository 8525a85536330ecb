/*
 * Builds a 3D scene of shot and receiver positions from the fields of the P190DataGeometryMap it
 * is given, inside a panel with a toolbar. The constructor first pads the bounds and computes
 * per-axis scales, then adds the toolbar, then builds the view. The view draws all shots in red,
 * the current file's shots in blue, the current shot in yellow, its receivers in green and a white
 * vessel shape. Depths are mirrored to zMin + zMax - z before drawing. updateFile and
 * updateReceiver rebuild the affected nodes after the app's file shots or shot index change.
 */
package com.torvatec.segd;

import com.torvatec.util.Preferences;
import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;
import com.quavilio.v3d.internal.axes.AxisSet;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dPointSet;
import com.quavilio.v3d.model.v3dSingleColor;
import com.quavilio.v3d.tool.v3dMouseEventDispatcher;
import com.quavilio.v3d.tool.v3dRotationTool;
import com.quavilio.v3d.tool.v3dTranslationTool;
import com.quavilio.v3d.tool.v3dZoomTool;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Display 3D geometry.
 */
@SuppressWarnings("serial")
public class Display3dGeometry extends JPanel
{
  /**
   * Supplies the bounds, the per-file shot lists, the current file's shots, the current shot index
   * and the status bar.
   */
  private P190DataGeometryMap app;

  // button for fit in proportion.
  private JToggleButton fitButton;
  // button for display shot.
  private JCheckBox shotBtn;
  // button for display receiver.
  private JCheckBox receiverBtn;

  private v3dView view;
  /**
   * The container is the root added to the view. shotContainer holds every shot, shotContainer1
   * holds the current file's shots, and receiverContainer holds the current shot, its receivers
   * and the vessel, so each checkbox can hide one branch.
   */
  private v3dContainer container, shotContainer, shotContainer1, receiverContainer;
  /**
   * Kept so that the updates can remove the exact node before adding its replacement.
   */
  private v3dPointSet shotPoints, shotPoints1, shotPoints2, receiverPoints;
  private v3dShape vessel;
  private v3dRotationTool rotation;
  private v3dZoomTool zoom;
  private v3dTranslationTool translation;
  private AxisSet axis;

  /**
   * Padded bounds and fitted per-axis scales, set once by setScaler and reused for axis labels,
   * depth mirroring, vessel size and the fit toggle.
   */
  private float xScale, yScale, zScale, xMin, yMin, zMin, xMax, yMax, zMax;

  private ActionListener listener;

  /**
   * Construction method.
   */
  public Display3dGeometry(P190DataGeometryMap app, Window window, 
                           ActionListener listener)
  {
    this.app = app;
    this.listener = listener;

    setLayout(new BorderLayout());        
    // setScaler must run first, because addView reads the bounds and scales it computes.
    setScaler();
    addButton();
    addView(window);
  }
  /*
   * set scaler according to boundary.
   */
  private void setScaler()
  {
    xMin = app.xmin;
    yMin = app.ymin;
    // The depth range always includes zero, so the surface where the vessel is drawn lies inside
    // the box.
    zMin = Math.min(0.0f, app.zmin);
    xMax = app.xmax;
    yMax = app.ymax;
    zMax = app.zmax;

    float dx = xMax - xMin;
    float dy = yMax - yMin;
    float dz = zMax - zMin;
    // A span under one unit is widened by one unit on each side, which also keeps the scale
    // divisions below from dividing by zero. For example, all shots at x = 500 give xMin 499, xMax
    // 501 and dx 2.
    if (dx < 1.0f)
    {
      xMin -= 1.0f;
      xMax += 1.0f;
      dx = xMax - xMin;
    }
    if (dy < 1.0f)
    {
      yMin -= 1.0f;
      yMax += 1.0f;
      dy = yMax - yMin;
    }
    if (dz < 1.0f)
    {
      zMin -= 1.0f;
      zMax += 1.0f;
      dz = zMax - zMin;
    }
    // appropriate the coordinate scalers.
    float dMax = Math.max(dx, dy);
    dMax = Math.max(dMax, dz);
    // Each axis is stretched to the largest span, and depth to half of it. For example, spans of
    // 1000, 500 and 50 give dMax 1000 and scales of 1, 2 and 10.
    xScale = dMax / dx;
    yScale = dMax / dy;
    zScale = (dMax / dz) / 2.0f;
  }
  /*
   * add v3dView.
   */
  private void addView(Window window)
  {
    // add to v3d view.
    view = new v3dView(window);
    view.enableBoundarySetting(true);
    Point3f minp = new Point3f(xMin, yMin, zMin);
    Point3f maxp = new Point3f(xMax, yMax, zMax);
    view.setBoundary(minp, maxp);
    Vector3f scale = new Vector3f(xScale, yScale, zScale);
    view.setScale(scale);

    container = new v3dContainer();
    shotContainer = new v3dContainer();
    shotContainer1 = new v3dContainer();
    receiverContainer = new v3dContainer();

    // set shots.
    setAllShot();
    setShotOfFile();
    setReceiver();
    setShot();

    // ship.
    setVessel();

    view.addContainer(container);
    // The axis labels come from the padded bounds, not from the raw data range.
    setAxis();
    // container --> shotContainer(all shots)
    //           --> shotContainer1(file shots)
    //           --> receiverContainer(current shot)
          
    container.addChild(shotContainer);
    container.addChild(shotContainer1);
    container.addChild(receiverContainer);
    // select shapes.
    createDispatcher();

    // render.
    view.render();
    // add to panel.
    add(view.getCanvas3D());

    // Clears the status text and progress set by setAllShot.
    app.statusBar.setText(" ");
    app.statusBar.setProgressValue(0);
  }
  /*
   * set axis of the view. Just display 5 marks.
   */
  private void setAxis()
  {
    // The labels are five values starting at the minimum, in steps of one fifth of the span.
    // Fraction digits depend on the size of the maximum: none from 100 up, one from 1 up, and
    // otherwise up to four. For example, x from 0 to 1000 gives 0, 200, 400, 600 and 800.
    float  space = (xMax - xMin)/5.0f;
    DecimalFormat format = new DecimalFormat();
    format.setMinimumFractionDigits(0);
    if (Math.abs(xMax) >= 100.0f)
    { format.setMaximumFractionDigits(0); }
    else if (Math.abs(xMax) >= 1.0f)
    { format.setMaximumFractionDigits(1); }
    else
    { format.setMaximumFractionDigits(4); }
            
    String[] xAxis =
    {
      format.format(xMin),
      format.format(xMin + space),
      format.format(xMin + 2.0f*space),
      format.format(xMin + 3.0f*space),
      format.format(xMin + 4.0f*space)
    };
    space = (yMax - yMin)/5.0f;
    if (Math.abs(yMax) >= 100.0f)
    { format.setMaximumFractionDigits(0); }
    else if (Math.abs(yMax) >= 1.0f)
    { format.setMaximumFractionDigits(1); }
    else
    { format.setMaximumFractionDigits(4); }
    String[] yAxis =
    {
      format.format(yMin),
      format.format(yMin + space),
      format.format(yMin + 2.0f*space),
      format.format(yMin + 3.0f*space),
      format.format(yMin + 4.0f*space)
    };
    space = (zMax - zMin)/5.0f;
    if (Math.abs(zMax) >= 100.0f)
    { format.setMaximumFractionDigits(0); }
    else if (Math.abs(zMax) >= 1.0f)
    { format.setMaximumFractionDigits(1); }
    else
    { format.setMaximumFractionDigits(4); }
    // Depth labels run down from zMax to zMin + space, the reverse of the other axes, which
    // matches the mirrored depth given to every point.
    String[] zAxis =
    {
      format.format(zMin + 5*space),
      format.format(zMin + 4*space),
      format.format(zMin + 3*space),
      format.format(zMin + 2*space),
      format.format(zMin + space)
    };

    axis = new AxisSet();
    axis.getXSetting().setUserAnnotation(true);
    axis.getXSetting().setUserAnnotation(xAxis);
    axis.getYSetting().setUserAnnotation(true);
    axis.getYSetting().setUserAnnotation(yAxis);
    axis.getZSetting().setUserAnnotation(true);
    axis.getZSetting().setUserAnnotation(zAxis);  
    axis.attachView(view);      
  }

  /*
   * set shot positions of all files, showing progress in the status bar.
   */
  private void setAllShot()
  {
    // position is sized from app.totalShots, which must be at least the sum of all per-file list
    // sizes. ns is then reused for each file's own count.
    int ns = app.totalShots;
    int nfile = app.nfile;
    int is = 0;
    
    float position[] = new float[3*ns];
    // Progress is posted about once per hundredth of the files. With 250 files nstep is 3, and the
    // bar is set at files 3, 6, 9 and so on, to (ifile+1)/nfile.
    int nstep = nfile / 100 + 1;
    int istep = 0;

    app.statusBar.setText("Wait, drawing geometry ...");
    ArrayList<P190DataDoc.SHOT> shots;
    P190DataDoc.SHOT s;

    for (int ifile = 0; ifile < nfile; ifile++)
    {
      if (istep >= nstep)
      {
        app.statusBar.setProgressValue((float)(ifile+1)/(float)nfile);
        istep = 0;
      }
      istep++;

      shots = app.fileShotList.get(ifile);
      ns = shots.size();
      for (int i = 0; i < ns; i++)
      {
        s = shots.get(i);
        position[is*3] = s.x;
        position[is*3+1] = s.y;
        // Depth is mirrored within the box: with zMin 0 and zMax 50, z = 10 is placed at 40.
        position[is*3+2] = zMin + zMax - s.z;    
        is++;
      }
    }

    v3dSingleColor attribute = new v3dSingleColor(new Color4f(1.0f, 0.0f, 0.0f, 1.0f));
    shotPoints = new v3dPointSet(position, 2.0f);
    shotPoints.setAttribute(attribute);
    shotContainer.addChild(shotPoints);
  }
  /*
   * set shot positions for the file.
   */
  private void setShotOfFile()
  {
    // Larger blue points for the current file; updateFile replaces shotPoints1.
    ArrayList<P190DataDoc.SHOT> shots = app.fileShots;
    int  ns = shots.size();
    float position[] = new float[3*ns];
    P190DataDoc.SHOT s;

    for (int i = 0; i < ns; i++)
    {
      s = shots.get(i);
      position[i*3] = s.x;
      position[i*3+1] = s.y;
      position[i*3+2] = zMin + zMax - s.z;
    }

    v3dSingleColor attribute = new v3dSingleColor(new Color4f(0.0f, 0.0f, 1.0f, 1.0f));
    shotPoints1 = new v3dPointSet(position, 5.0f);
    shotPoints1.setAttribute(attribute);
    shotContainer1.addChild(shotPoints1);
  }
  /*
   * set shot position of current shot.
   */
  private void setShot()
  {
    // The current shot is drawn largest and yellow, inside receiverContainer, so it hides together
    // with the receivers.
    P190DataDoc.SHOT shot = app.fileShots.get(app.shotIndex);
    float position[] = new float[3];
  
    position[0] = shot.x;
    position[1] = shot.y;
    position[2] = zMin + zMax - shot.z;

    v3dSingleColor attribute = new v3dSingleColor(new Color4f(1.0f, 1.0f, 0.0f, 1.0f));
    shotPoints2 = new v3dPointSet(position, 10.0f);
    shotPoints2.setAttribute(attribute);
    receiverContainer.addChild(shotPoints2);
  }
  /*
   * set receiver positions of the current shot.
   */
  private void setReceiver()
  {
    P190DataDoc.SHOT shot = app.fileShots.get(app.shotIndex);

    // Only the first nr receiver entries are drawn, so the array must hold at least that many.
    int  nr = shot.nr;
    float   position[] = new float[3*nr];

    for (int i = 0; i < nr; i++)
    {
      position[i*3] = shot.receivers[i].x;
      position[i*3+1] = shot.receivers[i].y;
      position[i*3+2] = zMin + zMax - shot.receivers[i].z;
    }

    v3dSingleColor attribute = new v3dSingleColor(new Color4f(0.0f, 1.0f, 0.0f, 1.0f));
    receiverPoints= new v3dPointSet(position, 3.0f);
    receiverPoints.setAttribute(attribute);

    receiverContainer.addChild(receiverPoints);
  }
  /*
   * set Vessel position.
   */
  private void setVessel()
  {
    P190DataDoc.SHOT shot = app.fileShots.get(app.shotIndex);
    // A vessel is drawn only when the shot has vessel positions, using the first one. It is placed
    // at the mirrored depth of zero.
    if (shot.vn > 0)
    {
      Point3f p = new Point3f(shot.vx[0], shot.vy[0], zMin + zMax);
      vessel = createVesselShape(p);
      receiverContainer.addChild(vessel);
    }
  }
  /**
   * Builds a closed elliptic cylinder from quads. Vertices 0 to 7 form the ring at +dz, 8 to 15
   * the ring at -dz, and 16 and 17 are the centres of those two faces, all offset by p. The radii
   * are a sixtieth of the x span and a twentieth of the y span, so spans of 1000 and 500 give a
   * vessel about 33 by 50 units across.
   */
  private v3dShape createVesselShape(Point3f p)
  {
    // boat size.
    float  dx = (xMax-xMin)/60.0f;
    float  dy = (yMax-yMin)/20.0f;
    float  dz = (zMax-zMin)/100.0f;

    // create the index of vertices.
    int _detail = 8;
    // base of the barrel.
    float d_angle = 360.0f/_detail;
    // Eight ring points at 45-degree steps on each ring, plus two centres, give 18 vertices or 54
    // floats. The fill leaves the centres at x = y = 0.
    float boxverts[] = new float[(_detail*2+2)*3];
    Arrays.fill(boxverts, 0.0f);
    int i;
    // a ellipse.
    for (i = 0; i < _detail; i++)
    {
      boxverts[i*3] = dx*(float)Math.cos(i*d_angle*(float)Math.PI/180.0f);
      boxverts[i*3+1] = dy*(float)Math.sin(i*d_angle*(float)Math.PI/180.0f);
      boxverts[i*3+2] = -dz;
    }
    // copy the ellipse to the second ring.
    System.arraycopy(boxverts, 0, boxverts, _detail*3, _detail*3);
    // bottom.
    for (i = 0; i < _detail; i++)
    { boxverts[i*3+2] = dz; }
    // face.
    boxverts[_detail*6+2] = dz;
    // Offsets 48 and 51 are the z values of centre vertices 16 and 17.
    boxverts[_detail*6+5] = -dz;

    // m is the number of copies of the shape; with 1, verts is boxverts shifted by p.
    int m = 1;

    float verts[] = new float[boxverts.length*m];
    // create vertices.
    int numpInbox = boxverts.length/3;
    int cont,j;
    for (i = 0; i < m; i++)
    {
      cont = i*boxverts.length;
      System.arraycopy(boxverts, 0, verts, cont, boxverts.length);
      for (j = 0; j < numpInbox; j++)
      {
        verts[cont+j*3] += p.x;
        verts[cont+j*3+1] += p.y;
        verts[cont+j*3+2] += p.z;
      }
    }

    // create index.
    int boxInd[] = new int[_detail*2*4];
    // side.
    for (i = 0; i < _detail; i++)
    {
      // Side quad i joins ring points i and i+1 on one face with the matching points on the other
      // face, wrapping from 7 back to 0.
      boxInd[i*4] = i;
      if (i == _detail-1)
      {
        boxInd[i*4+1] = 0;
        boxInd[i*4+2] = _detail;
      }
      else
      {
        boxInd[i*4+1] = i+1;
        boxInd[i*4+2] = _detail+i+1;
      }
      boxInd[i*4+3] = _detail+i;
    }

    // Each end face is a fan of four quads, each spanning two ring edges and the centre. For
    // example, top quad 0 is 2, 1, 0, 16, and the last quad wraps back to point 0.
    cont = _detail/2;
    // top.
    i = _detail*4;
    for (j = 0; j < cont; j++)
    {
      boxInd[i+j*4+3] = _detail*2;
      boxInd[i+j*4+2] = j*2;
      boxInd[i+j*4+1] = j*2+1;
      if (j == cont-1)
      { boxInd[i+j*4] = 0; }
      else
      { boxInd[i+j*4] = j*2+2; }
    }
    // bottom.
    i = _detail*4+4*_detail/2;
    for (j = 0; j < cont; j++)
    {
      boxInd[i+j*4] = _detail*2+1;
      boxInd[i+j*4+1] = _detail+j*2;
      boxInd[i+j*4+2] = _detail+j*2+1;
      if (j == cont-1)
      { boxInd[i+j*4+3] = _detail; }
      else
      { boxInd[i+j*4+3] = _detail+j*2+2; }
    }
    // create indices of the all boats.
    int index[] = new int[boxInd.length*m];
    int cont2 = 0;
    i = 0;
    cont = 0;
    for (; i < m; i++)
    {
      cont = i*boxInd.length;
      System.arraycopy(boxInd, 0, index, cont, boxInd.length);
      // Each copy's indices are shifted by 18, its vertex count; for the single copy the shift is
      // zero.
      cont2 = i*(_detail+1)*2;
      for (j = 0; j < boxInd.length; j++)
      { index[cont+j] = index[cont+j]+cont2; }
    }

    // create shapes of the all boats.
    v3dQuadMesh shapes = new v3dQuadMesh(verts, null, index);
    v3dSingleColor att = new v3dSingleColor(new Color4f(new Color(1.0f, 1.0f, 1.0f, 1.0f)));
    shapes.setAttribute(att);
    att.getMaterial().setSpecularColor(new Color3f(1.0f, 1.0f, 1.0f));
    att.getMaterial().setShininess(30.0f);
    return shapes;
  }
  /*
   * rotation, zoom and translation of the view.
   */
  private void createDispatcher()
  {
    // The left button rotates and the right button translates, while zoom keeps its default
    // trigger. All three tools reach the view through one dispatcher.
    v3dMouseEventDispatcher dispatcher = new v3dMouseEventDispatcher();
    rotation = new v3dRotationTool(view);
    rotation.setModifier(v3dRotationTool.BUTTON1_MASK);
    rotation.setRotationMode(v3dView.DRAW_SOLID);
    zoom = new v3dZoomTool(view);
    zoom.setZoomMode(v3dView.DRAW_SOLID);
    translation = new v3dTranslationTool(view);
    translation.setTranslationMode(v3dView.DRAW_SOLID);
    translation.setModifier(v3dTranslationTool.BUTTON3_MASK);

    translation.addToolListener(new v3dToolListener()
    {
      public void toolUpdated(v3dToolEvent tl)
      {
        if( tl.getTool() instanceof v3dTranslationTool )
        {
          v3dTranslationTool tool = (v3dTranslationTool)tl.getTool();
          v3dMouseEvent event = (v3dMouseEvent)tool.getCurrentEvent();
          if( event.getClickCount() == 2 && tl.getID() == v3dToolEvent.MOUSE_PRESS)
          {
          }
        }
      }
    });

    dispatcher.addEventTool(rotation);
    dispatcher.addEventTool(zoom);
    dispatcher.addEventTool(translation);
    dispatcher.attachView(view);
  }
  /**
   * if file is changed, update shots.
   */
  public void updateFile()
  {
    // Each old node is removed before its setter builds and adds a new one and overwrites the
    // field, so the scene holds one copy of each node.
    shotContainer1.removeChild(shotPoints1);
    setShotOfFile();
    
    receiverContainer.removeChild(vessel);
    receiverContainer.removeChild(shotPoints2);
    receiverContainer.removeChild(receiverPoints);
    setReceiver();
    setShot();
    setVessel();
  }
  /**
   * if current shot is changed, update receivers of current shot.
   */
  public void updateReceiver()
  {
    // Only the current-shot branch is rebuilt; the all-shot and file-shot points stay as they are.
    receiverContainer.removeChild(vessel);
    receiverContainer.removeChild(shotPoints2);
    receiverContainer.removeChild(receiverPoints);
    setReceiver();
    setShot();
    setVessel();
  }

  /*
   * add buttons to panel.
   */
  private void addButton()
  {
    JPanel panel = new JPanel();
    panel.setBorder(new BevelBorder(BevelBorder.RAISED));
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    add(panel, BorderLayout.NORTH);

    // 1:1
    ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
    // Falls back to a text label when the icon resource is not found.
    if (icon == null)
    { fitButton = new JToggleButton("Fit1:1"); }
    else
    { fitButton = new JToggleButton(icon); }
    fitButton.setToolTipText("Fit in proportion");
    fitButton.setMultiClickThreshhold(500);
    fitButton.setMinimumSize(new Dimension(20, 20));
    fitButton.setPreferredSize(new Dimension(20, 20));
    panel.add(fitButton);
    ActionListener l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      { oneByOne(); }
    };
    fitButton.addActionListener(l);

    // shot.
    shotBtn = new JCheckBox("Shot", true);
    shotBtn.setToolTipText("Display shots");
    shotBtn.setMultiClickThreshhold(500);
    panel.add(shotBtn);
    l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      { displayShot(shotBtn.isSelected()); }
    };
    shotBtn.addActionListener(l);

    // receiver.
    receiverBtn = new JCheckBox("Receiver", true);
    receiverBtn.setToolTipText("Display receivers");
    receiverBtn.setMultiClickThreshhold(500);
    panel.add(receiverBtn);
    l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      { displayReceiver(receiverBtn.isSelected()); }
    };
    receiverBtn.addActionListener(l);

    // scale2D.
    JButton view2dBtn = new JButton("View 2D");
    view2dBtn.setToolTipText("Display 2D geometry");
    view2dBtn.setMultiClickThreshhold(1000);
    view2dBtn.setMargin(new Insets(0, 0, 0, 0));    // no pad
    panel.add(view2dBtn);
    // The View 2D button is handled by the listener passed to the constructor, which can recognise
    // it by this action command.
    view2dBtn.setActionCommand("view2dButton");
    view2dBtn.addActionListener(listener);
  }

  /**
   * Dispose process.
   */
  public void dispose()
  {
    // Drops references to the app, the scene nodes and the tools.
    app = null;

    shotBtn = null;
    receiverBtn = null;

    view = null;
    container = null;
    shotContainer = null;
    receiverContainer = null;
    shotPoints = null;
    shotPoints1 = null;
    shotPoints2 = null;
    receiverPoints = null;
    
    rotation = null;
    zoom = null;
    translation = null;
    
    axis = null;
  }
  /*
   * display shot.
   */
  private void displayShot(boolean b)
  {
    // The Shot checkbox hides both the all-shot and file-shot branches, while the current shot
    // stays with the receivers.
    shotContainer.setVisible(b);
    shotContainer1.setVisible(b);
  }
  /*
   * display receiver.
   */
  private void displayReceiver(boolean b)
  { receiverContainer.setVisible(b); }
  /*
   * toggle between 1:1 scale and the fitted scale.
   */
  private void oneByOne()
  {
    // When selected, the view uses true 1:1 scale and hides the ticks and grid. When deselected,
    // it restores the ticks, the grid and the fitted scales from setScaler.
    if (fitButton.isSelected())
    {
      axis.getXSetting().setTickVisible(false);
      axis.getYSetting().setTickVisible(false);
      axis.getZSetting().setTickVisible(false);
      axis.getGridSetting().setVisible(false);

      Vector3f scale = new Vector3f(1.0f, 1.0f, 1.0f);
      view.setScale(scale);
    }
    else
    {
      axis.getXSetting().setTickVisible(true);
      axis.getYSetting().setTickVisible(true);
      axis.getZSetting().setTickVisible(true);
      axis.getGridSetting().setVisible(true);

      Vector3f scale = new Vector3f(xScale, yScale, zScale);
      view.setScale(scale);
    }

    repaint();
  }
  /*
   * 0 : zoom increase.
   * 1 : zoom decrease.
   */
  private void zoomZ(int type)
  {
    // Type 1 halves the vertical scale and any other value doubles it; the other axes keep their
    // current scale.
    Vector3f scale = view.getScale();
    if (type == 1)
    { scale.z /= 2.0f; }
    else
    { scale.z *= 2.0f; }
    
    view.setScale(scale);
    
    repaint();
  }

}
