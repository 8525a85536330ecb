/*
 * Draws per-node job statistics as three stacked bar charts from a list of
 * MigrationStatisticsDATA, one bar per entry: finished shot count, average time per finished shot,
 * and elapsed time of the running shot. setMaxValue first derives shared axis tops, then three
 * GraphPlots charts are built from them and placed in one plot container under a zoom toolbar. On
 * each update a chart is rebuilt only when its axis range must change; otherwise its bars are
 * redrawn within the old range. Moving the mouse over a chart writes that node's figures to the
 * shared status bar.
 */
package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.CommonPlot2;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPlotBoxContainer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * <p>Title: GraphPlot </p>
 *
 * <p>Description: a peer class used to display node information graphically </p>
 */

public class GraphPlot extends JPanel {

  private cgPlotBoxContainer mainPanel;
  private StatusBar statusBar;
  private GraphPlots graphPlot1, graphPlot2, graphPlot3;
  private int maxNodes = 0;   //the maximum number of nodes
  /**
   * Rounded-up top of the shot axis; setMaxValue only ever raises it, so it never shrinks across
   * updates.
   */
  private int maxNS = 0;      //maximum finished number of shots
  /**
   * Rounded-up top of the time axes in minutes, taken from average times only; like maxNS it only
   * grows.
   */
  private float maxTime = 0.0f; //maximum used time for finished shot
  /**
   * Panel size from the constructor; each chart gets W - 100 in width and a third of H in height.
   */
  private int W, H;

  /**
   * GraphPlot init
   * @param allNodeInfoList ArrayList
   * @param statusBar StatusBar
   * @param W width
   * @param H height
   */
  public GraphPlot(ArrayList allNodeInfoList, StatusBar statusBar, int W,
                   int H) {
    this.statusBar = statusBar;
    this.W = W;
    this.H = H;
    // Must run before the charts are built, because each GraphPlots reads maxNS or maxTime to fix
    // its vertical range and colour bands.
    setMaxValue(allNodeInfoList);
    setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    this.add(panel, BorderLayout.NORTH);
    addButton(panel);

    graphPlot1 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 1);
    graphPlot2 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 2);
    graphPlot3 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 3);

    mainPanel = new cgPlotBoxContainer(1);
    // Charts go in by type, 1 to 3, and update re-inserts replacements at indices 0, 1 and 2 to
    // keep this order.
    mainPanel.add(graphPlot1);
    mainPanel.add(graphPlot2);
    mainPanel.add(graphPlot3);
    cgPlot plot = new cgPlot(mainPanel);
    // One scrollbar on the outer plot; each chart hides its own scrollbars in the GraphPlots
    // constructor.
    plot.addScrollbar(BorderLayout.SOUTH);
    add(plot, BorderLayout.CENTER);

  }

  /**
   * Add two zoom buttons to the panel.
   * @param panel JPanel
   */
  private void addButton(JPanel panel) {
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
    panel.setBackground(Color.white);
    Dimension dim = new Dimension(25, 25);
    ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
    JButton zoomInButton = new JButton(icon);
    zoomInButton.setToolTipText("Zoom In 2X");
    zoomInButton.setMinimumSize(dim);
    zoomInButton.setPreferredSize(dim);
    panel.add(zoomInButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
    JButton zoomOutButton = new JButton(icon);
    zoomOutButton.setToolTipText("Zoom Out By 1/2");
    zoomOutButton.setMinimumSize(dim);
    zoomOutButton.setPreferredSize(dim);
    panel.add(zoomOutButton);

    ActionListener l = new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        zoomIn();
      }
    };
    zoomInButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        zoomOut();
      }
    };
    zoomOutButton.addActionListener(l);
  }

  /**
   * re-create or update existing graphs
   * @param allNodeInfoList ArrayList
   */
  public void update(ArrayList allNodeInfoList) {
    // The old maxima are kept so they can be compared with the values that setMaxValue computes
    // next.
    int temp_maxNodes = maxNodes;
    int temp_maxNS = maxNS;
    float temp_maxTime = maxTime;
    this.setMaxValue(allNodeInfoList);
    // A different node count changes the horizontal range of all three charts, so all are rebuilt,
    // and the return skips the per-chart checks below.
    if (temp_maxNodes != maxNodes) { //re-create
      mainPanel.remove(graphPlot1);
      mainPanel.remove(graphPlot2);
      mainPanel.remove(graphPlot3);
      graphPlot1 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 1);
      graphPlot2 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 2);
      graphPlot3 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 3);
      mainPanel.add(graphPlot1, 0);
      mainPanel.add(graphPlot2, 1);
      mainPanel.add(graphPlot3, 2);
      this.invalidate();
      this.validate();
      this.repaint();
      return;
    }
    // maxNS never shrinks, so growth is the only change possible; otherwise the shot chart just
    // redraws its bars in the old range.
    if (maxNS > temp_maxNS) { //re-new
      mainPanel.remove(graphPlot1);
      graphPlot1 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 1);
      mainPanel.add(graphPlot1, 0);
      this.invalidate();
      this.validate();
      this.repaint();
    }
    else { //update
      graphPlot1.update(allNodeInfoList);
    }
    // The new raw maximum is tested against the stored rounded top, so an old top of 10 stays
    // while every average time is at or below 10 minutes; charts 2 and 3 share this top, so they
    // are rebuilt together.
    if (maxTime > temp_maxTime) { //re-new
      mainPanel.remove(graphPlot2);
      mainPanel.remove(graphPlot3);
      graphPlot2 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 2);
      graphPlot3 = new GraphPlots(allNodeInfoList, W - 100, H / 3, 3);
      mainPanel.add(graphPlot2, 1);
      mainPanel.add(graphPlot3, 2);
      this.invalidate();
      this.validate();
      this.repaint();
    }
    else { //update
      graphPlot2.update(allNodeInfoList);
      graphPlot3.update(allNodeInfoList);
    }
  }

  /**
   * set data range
   * @param allNodeInfoList ArrayList
   */
  private void setMaxValue(ArrayList allNodeInfoList) {
    // maxNodes is reset from the list size on every call, unlike the two maxima below.
    maxNodes = allNodeInfoList.size();
    for (int i = 0; i < maxNodes; i++) {
      MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)
          allNodeInfoList.get(i);
      // Average time is converted to minutes, the unit shown on the time axes.
      float time = mdata.ftime / 60.0f;

      if (maxNS < mdata.number)
        maxNS = mdata.number;
      if (maxTime < time)
        maxTime = time;
    }

    // With no finished time yet, a top of 1 keeps the time axis from having zero height.
    if (maxTime == 0)
      maxTime = 1.0f;

    // maxNS is rounded up to a multiple of 5 only when above 5: 12 gives n 2, ni 10, then 15; 10
    // stays 10; 3 gives n 1, ni 5 and stays 3.
    int n = maxNS / 5;
    if (n == 0)
      n = 1;
    int ni = n * 5;
    if (ni < maxNS)
      maxNS = ni + 5;

    // Time is rounded up to a whole minute and then to a multiple of 5 the same way: 7.3 becomes
    // 8, n 1, nf 5, then 10.
    maxTime = (float) Math.ceil(maxTime);

    n = (int) ( maxTime / 5.0f);
    if (n == 0)
      n = 1;
    float nf = n * 5.0f;
    if (nf < maxTime)
      maxTime = nf + 5.0f;
  }

  /**
   * zoomIn
   */
  private void zoomIn() {
    // All three charts zoom horizontally by the same step, so the bars for one node stay lined up
    // across charts.
    this.graphPlot1.zoomInH();
    this.graphPlot2.zoomInH();
    this.graphPlot3.zoomInH();
    updateScrollbar();
  }

  /**
   * zoomOut
   */
  private void zoomOut() {
    this.graphPlot1.zoomOutH();
    this.graphPlot2.zoomOutH();
    this.graphPlot3.zoomOutH();
    updateScrollbar();
  }

  /**
   * Update scrollbar
   */
  private void updateScrollbar() {
    this.invalidate();
    this.validate();
    this.repaint();
  }

  /**
   * One of the three charts, chosen by type: 1 finished shots, 2 average time per finished shot, 3
   * running shot elapsed time. It reads maxNS, maxTime and statusBar from the enclosing panel.
   */
  private class GraphPlots extends CommonPlot2
      implements MouseListener, MouseMotionListener {
    private ArrayList allNodeInfoList;
    private int type;
    private DecimalFormat _sample_format;
    private boolean isDragged;

    public GraphPlots(ArrayList allNodeInfoList, int W, int H, int type) {
      this.allNodeInfoList = allNodeInfoList;
      this.type = type;

      // init draws the bars and builds the view, so the preferred size and hidden scrollbars are
      // set on a complete chart.
      this.init(W, H);

      this.setPreferredSize(new Dimension(400, 200));
      JScrollBar scrollBarV = this.getVerticalScrollbar();
      JScrollBar scrollBarH = this.getHorizontalScrollbar();
      scrollBarV.setVisible(false);
      scrollBarH.setVisible(false);
    }

    /**
     * init
     */
    private void init(int W, int H) {
      this.setViewSize(W, H);
      this.reverseModel(true);
      this.hasGrid = true;
      this.hasMimTick = false;
      this.hasNAxis = false;
      this.hasSAxis = true;
      this.hasWAxis = true;
      this.hasEAxis = true;
      this.centered = true;

      // The listeners go on _plotView, so getModelX and getModelZ in mouseMoved convert positions
      // from that view.
      this.setEditAxis(0.0f, 1.0f, 0, 0.0f, 0.0f, 0);

      this.majorLineW = 0.5f;

      this._plotView.addMouseListener(this);
      this._plotView.addMouseMotionListener(this);

      // At most one decimal for minute values in the status text; for example, 125 seconds shows
      // as 2.1min.
      this._sample_format = new DecimalFormat("0.#"); // min

      this.setPlotModel();

      this.setNewBounds();
    }

    /**
     * setPlotModel
     */
    private void setPlotModel() {
      drawGraphic();

      // Only chart 3, the last one added, gets the Node label, so the shared horizontal axis is
      // labelled once.
      String hLabel = "Node";
      if (type == 1 || type == 2) {
        hLabel = null;
      }
      String vLabel = null;
      if (type == 1) {
        vLabel = "Shot";
      }
      else {
        vLabel = "Time(min)";
      }
      String topLabel = null;
      if (type == 1)
        topLabel = "Finished shots";
      else if (type == 2)
        topLabel = "Average used time per shot";
      else if (type == 3)
        topLabel = "Running shot elapsed time";

      // The horizontal range is 0 to the node count, one unit per node. The vertical top is maxNS
      // for chart 1 and maxTime otherwise, or 1 when it is zero; a maxNS of 15 gives 0 to 15.01.
      float xMin = 0;
      float zMin = 0;
      float xMax = allNodeInfoList.size();
      float zMax = 0;
      if (type == 1)
        zMax = maxNS;
      else
        zMax = maxTime;

      if (zMax == 0)
        zMax = 1;

      this.buildView(xMin, zMin, xMax, zMax + 0.01f, vLabel, hLabel, topLabel);
    }

    /**
     * draw nodes
     */
    private void drawGraphic() {
      cgGraphicAttribute attr = new cgGraphicAttribute();
      attr.setLineColor(Color.cyan);
      attr.setFillColor(Color.cyan);

      cgGraphicAttribute attr1 = new cgGraphicAttribute();
      attr1.setLineColor(Color.yellow);
      attr1.setFillColor(Color.yellow);

      cgGraphicAttribute attr2 = new cgGraphicAttribute();
      attr2.setLineColor(Color.red);
      attr2.setFillColor(Color.red);

      double y = 0.0;
      for (int i = 0; i < allNodeInfoList.size(); i++) {
        MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)
            allNodeInfoList.get(i);

        // The bar for node i spans i to i + 0.999, which leaves a thin gap between bars;
        // truncating a mouse x in checkVelocity maps it back to i.
        double x1 = 0.000 + i;
        double x2 = 0.999 + i;

        if (type == 1) {
          y = mdata.number;
        }
        else if (type == 2) {
          y = mdata.ftime / 60.0f;
        }
        else if (type == 3) {
          y = mdata.rtime / 60.0f;
        }

        cgRectangle rectangle = new cgRectangle(x1, y, x2, 0.0);
        // Running-time bars are coloured by the average-time top: cyan up to maxTime, yellow up to
        // twice that, red beyond. While no node has a finished shot (maxNS 0), all bars stay cyan.
        if (type == 3) {
          if (maxNS == 0)
            rectangle.setAttribute(attr);
          else {
            if (y <= maxTime)
              rectangle.setAttribute(attr);
            else if (y <= maxTime * 2.0f)
              rectangle.setAttribute(attr1);
            else {
              rectangle.setAttribute(attr2);
            }
          }
        }
        else
          rectangle.setAttribute(attr);
        _layer.addShape(rectangle);
      }
    }

    /**
     * show the information of the node under the mouse point in the status bar
     * @param x float
     * @param y float
     */
    private void checkVelocity(float x, float y) {
      // Truncation toward zero gives the node index, so x in (-1, 0) also maps to node 0. Other
      // positions outside the nodes return early and leave the status text unchanged.
      int inode = (int) x;
      if (inode < 0 || inode >= allNodeInfoList.size())
        return;

      MigrationStatisticsDATA mdata = (MigrationStatisticsDATA)
          allNodeInfoList.get(inode);
      String msg = mdata.name + ": ";
      if (type == 1) {
        if (mdata.number > 0)
          msg += "  Finished shots = " + mdata.number;
        else
          msg += "  No finished shot";
      }
      else if (type == 2) {
        // A positive average time is taken as having at least one finished shot.
        if (mdata.ftime > 0) {
          msg += "  Average used time = " +
              _sample_format.format(mdata.ftime / 60.0f) + "min";
        }
        else
          msg += "  No finished shot";
      }
      else if (type == 3) {
        // runID -1 marks a node with no running shot.
        if (mdata.runID != -1) {
          msg += "  Shot " + mdata.runID + ", elapsed time = " +
              _sample_format.format(mdata.rtime / 60.0f) + "min";
        }
        else
          msg += "  No running shot";
      }
      statusBar.setText(msg);
    }

    /**
     * update
     */
    private void update(ArrayList allNodeInfoList) {
      // The axis range is not recomputed here, which is why the outer update rebuilds a chart when
      // a maximum grows. The grid is added again after the bars are redrawn.
      this.allNodeInfoList = allNodeInfoList;
      this.clearShapes();
      this.drawGraphic();
      this.addGrid();
      this.repaint();
    }

    //--------------------------------------------

    public void mouseMoved(MouseEvent me) {
      // Only mouse motion is handled; the other mouse events are empty.
      float xV = getModelX(me);
      float zV = getModelZ(me);

      this.checkVelocity(xV, zV);
    }

    public void mouseClicked(MouseEvent de) {}

    public void mousePressed(MouseEvent me) {}

    public void mouseDragged(MouseEvent me) {}

    public void mouseReleased(MouseEvent me) {}

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}

  }

}
