/*
 * Swing view for seismic travel-time data: it wires toolbar buttons and menu items to actions,
 * draws the current document through a TravelTimePlot, and builds a 1D velocity model from picked
 * points. The display mode lives in the static ViewType.type, shared by every view. The field
 * viewType records the mode last drawn, and preViewType holds the mode to return to after the
 * magnify, velocity or grid-model toggles. Slow work runs on plain Threads or a Swing Timer; each
 * builds a TravelTimeModel from the document and passes it to the plot. A second document can be
 * overlaid in blue. doc and plotContainer are null until documentOpened runs, and most actions
 * return early or fail until then.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.SmoothPointDialog2;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.gridmodel.GridModelDoc;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;
import com.torvatec.util.PrinterAndCGM;
import com.torvatec.util.SleepButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Receives callbacks from the shot dialog, from the document, from the tool dialogs (property
 * changes) and from the offset color bar. It reacts to them by redrawing or reopening data.
 */
public class TravelTimeView
  extends DocumentView
  implements ShotDialog.ShotMapListener, TravelTimeDoc.DocListener,
   java.beans.PropertyChangeListener, ColorBarPlot.Listener {

  /**
   * Dereferenced without a null check by dispose, singleShot, the shot-step methods and others, so
   * it must be assigned before any of them runs.
   */
  TravelTimeFrame fr;
  TravelTimeApp app;
  TravelTimeDoc doc;                //display two different model to overlay
  /**
   * Second document drawn in blue over the main one. While null, every *_overlay method returns at
   * once and shotRMS refuses to run.
   */
  TravelTimeDoc overlayDoc=null;
  public TravelTimePlot plotContainer;
  public GridModelDoc gdoc = null;
  /**
   * Model from the last single-shot or all-offset drawing. removeColorBar and colorBarChanged act
   * on this field, so the tasks that use a local model of the same name leave it untouched.
   */
  private TravelTimeModel model;
  private JButton   magnifierButton;
  private JButton shotButton;
  private JButton allButton;
  private JButton singleButton;
  private JButton buildButton;
  private JButton previousButton;
  private JButton nextButton;
  private JButton saveButton;
  private JButton clearButton;
  private JButton recipButton;
  private JButton poorPickButton;
  private JButton autoButton;
  private JButton pauseButton;
  private JButton autoBackButton;
  public AppPlotMenu  plotMenu;
  private JMenu menus[];
  public ViewToolBar    mtoolBar;
  public Vector points; // current shot picked points
  public Vector prePoints;  //previous shot picked points
  /**
   * Plot size in pixels as last passed to setPlotSize, stored as floats.
   */
  float frameW = 0, frameH = 0;
  private BackgroundPanel bkpanel;
  /**
   * Whether grid lines are shown. It starts true, and applyGrid flips it on each call.
   */
  private boolean hasGrid = true;
  /**
   * Mode of the plot last drawn, or -1 before any drawing. Each draw method checks it to choose
   * between updatePlotModel, which keeps the current mode, and setPlotModel, which switches mode.
   */
  private int viewType;
  /**
   * Mode saved when entering RESIZE, DISPLAY_VELOCITY or GRIDMODEL, so that the toggle can restore
   * it; -1 means nothing is saved. shotId, sequence, updatePlot and addOverLayModel also read it
   * to treat those temporary modes as their parent mode.
   */
  public int preViewType = -1;
  /**
   * True while a Timer is stepping through shots. It is volatile because the Timer callback and
   * the button handlers both read it. While it is set, singleShot and singleShotOffset leave the
   * toolbar buttons as autoShot left them.
   */
  private volatile boolean autoRun = false;
  /**
   * Delay in milliseconds between automatic shot steps. It is read only when a new Timer is built,
   * so a change made by readAutoInterval takes effect on the next auto run.
   */
  private volatile int sleepTime = 10;

  /**
   * The "3" items of the three size submenus, kept as fields so that defaultSelectSize can select
   * them again.
   */
  JRadioButtonMenuItem three, rthree, ithree;

  public TravelTimeView() { init(); }

/**
 * Method for init
 */

  private void init() {
    // Toolbars are built first because later handlers look up buttons from mtoolBar. bkpanel is a
    // placeholder that documentOpened removes.
    BorderLayout layout = new BorderLayout();
    setLayout(layout);
    createToolBars();
    bkpanel = new  BackgroundPanel( 800, 500 );
    points = new Vector();

    prePoints = new Vector();
    viewType = -1;
    // Setting the static mode to ALL_SHOT makes setPlotModel draw every shot when the first
    // document opens.
    ViewType.type=ViewType.ALL_SHOT;
  }

  public java.awt.Insets getInsets() {
    // Fixed margin around the view: 10 pixels at the top, left and right, and 2 at the bottom.
    return new java.awt.Insets(10, 10, 2, 10);
  }

/**
 * Method for build menubar
 */

  private void createToolBars() {
    // Builds the plot menu and the single toolbar, and attaches one anonymous listener per action.
    // Many listeners set ViewType.type before calling the draw method, because the draw methods
    // and the plot read the static mode.
    plotMenu = new AppPlotMenu();
    mtoolBar = new ViewToolBar();
    // Toggles magnify mode. Entering it saves the current mode in preViewType; leaving it restores
    // that mode and resets preViewType to -1. The button icon is then updated to match.
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(ViewType.type==ViewType.RESIZE) {
          ViewType.type=preViewType;preViewType=-1;
        } else {
          preViewType=ViewType.type;ViewType.type=ViewType.RESIZE;
        }
        switchPloygonBetweenMagnify();
      }
    };
    magnifierButton = mtoolBar.getMagnifyButton();
    magnifierButton.addActionListener(l);

    // Both size listeners read the pixel size from the action command; for example, the item "4"
    // carries the command "4" and passes 4. Geometry items call setGeometrySize, and the
    // reciprocal and initial-model items call setSymbolSize.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int size=Integer.parseInt(e.getActionCommand());
        app.setGeometrySize(size);
      }
    };
    ActionListener m = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int size=Integer.parseInt(e.getActionCommand());
        app.setSymbolSize(size);
      }
    };
    JMenu gSymSize=new JMenu("Geometry Display Size");
    gSymSize.setToolTipText("Select symbol size in pixel");
    plotMenu.viewMenu.add(gSymSize);
    ButtonGroup group1=new ButtonGroup();
    JMenu rSymSize=new JMenu("Reciprocal Error Display Size");
    rSymSize.setToolTipText("Select symbol size in pixel");
    plotMenu.viewMenu.add(rSymSize);
    ButtonGroup group2=new ButtonGroup();
    JMenu iSymSize=new JMenu("Initial model Display Size");
    iSymSize.setToolTipText("Select symbol size in pixel");
    ButtonGroup group3=new ButtonGroup();

    // Each size from 1 to 5 gets three radio items, one for each submenu. Each ButtonGroup holds
    // the items of a single submenu, so a selection in one submenu does not clear the others.
    JRadioButtonMenuItem one=new JRadioButtonMenuItem("1");
    one.setActionCommand("1");
    one.setSelected(false);
    one.addActionListener(l);
    JRadioButtonMenuItem rOne=new JRadioButtonMenuItem("1");
    rOne.setActionCommand("1");
    rOne.setSelected(false);
    rOne.addActionListener(m);
    JRadioButtonMenuItem iOne=new JRadioButtonMenuItem("1");
    iOne.setActionCommand("1");
    iOne.setSelected(false);
    iOne.addActionListener(m);

    group1.add(rOne);
    group2.add(one);
    group3.add(iOne);
    rSymSize.add(rOne);
    gSymSize.add(one);
    iSymSize.add(iOne);

    JRadioButtonMenuItem two=new JRadioButtonMenuItem("2");
    two.setActionCommand("2");
    two.setSelected(false);
    two.addActionListener(l);
    JRadioButtonMenuItem rtwo=new JRadioButtonMenuItem("2");
    rtwo.setActionCommand("2");
    rtwo.setSelected(false);
    rtwo.addActionListener(m);
    JRadioButtonMenuItem itwo=new JRadioButtonMenuItem("2");
    itwo.setActionCommand("2");
    itwo.setSelected(false);
    itwo.addActionListener(m);
    group1.add(rtwo);
    group2.add(two);
    group3.add(itwo);
    rSymSize.add(rtwo);
    gSymSize.add(two);
    iSymSize.add(itwo);

    // Size 3 starts selected in all three submenus, which matches what defaultSelectSize restores.
    three=new JRadioButtonMenuItem("3");
    three.setActionCommand("3");
    three.setSelected(true);
    three.addActionListener(l);
    rthree=new JRadioButtonMenuItem("3");
    rthree.setActionCommand("3");
    rthree.setSelected(true);
    rthree.addActionListener(m);
    ithree=new JRadioButtonMenuItem("3");
    ithree.setActionCommand("3");
    ithree.setSelected(true);
    ithree.addActionListener(m);
    group1.add(rthree);
    group2.add(three);
    group3.add(ithree);
    rSymSize.add(rthree);
    gSymSize.add(three);
    iSymSize.add(ithree);

    JRadioButtonMenuItem four=new JRadioButtonMenuItem("4");
    four.setActionCommand("4");
    four.setSelected(false);
    four.addActionListener(l);
    JRadioButtonMenuItem rfour=new JRadioButtonMenuItem("4");
    rfour.setActionCommand("4");
    rfour.setSelected(false);
    rfour.addActionListener(m);
    JRadioButtonMenuItem ifour=new JRadioButtonMenuItem("4");
    ifour.setActionCommand("4");
    ifour.setSelected(false);
    ifour.addActionListener(m);
    group1.add(rfour);
    group2.add(four);
    group3.add(ifour);
    rSymSize.add(rfour);
    gSymSize.add(four);
    iSymSize.add(ifour);

    JRadioButtonMenuItem five=new JRadioButtonMenuItem("5");
    five.setActionCommand("5");
    five.setSelected(false);
    five.addActionListener(l);
    JRadioButtonMenuItem rfive=new JRadioButtonMenuItem("5");
    rfive.setActionCommand("5");
    rfive.setSelected(false);
    rfive.addActionListener(m);
    JRadioButtonMenuItem ifive=new JRadioButtonMenuItem("5");
    ifive.setActionCommand("5");
    ifive.setSelected(false);
    ifive.addActionListener(m);
    group1.add(rfive);
    group2.add(five);
    group3.add(ifive);
    rSymSize.add(rfive);
    gSymSize.add(five);
    iSymSize.add(ifive);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dataInfo();
      }
    };
    plotMenu.datainfoItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sortDataSequence();
      }
    };
    plotMenu.sortdataItem.addActionListener(l);

    // Shared by the menu item and the toolbar velocity button. Pressing it once saves the mode and
    // enters DISPLAY_VELOCITY; pressing it again restores the saved mode.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(ViewType.type==ViewType.DISPLAY_VELOCITY) {
          ViewType.type=preViewType;preViewType=-1;
        } else {
          preViewType=ViewType.type;ViewType.type=ViewType.DISPLAY_VELOCITY;
        }
    }};
    plotMenu.measuremoveoutvelocityItem.addActionListener(l);
    mtoolBar.getVelocityButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SleepButton.sleep(shotButton, 1000);
      }
    };

    shotButton = mtoolBar.getShotButton();
    shotButton.addActionListener(l);
    // allButton is disabled before the background task starts. allShotTask enables it again when
    // it finishes or when a shot read fails, so two all-shot runs cannot overlap.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        allButton.setEnabled(false);
        ViewType.type = ViewType.ALL_SHOT;
        removeColorBar();
        allShot();
      }
    };

    allButton = mtoolBar.getAllButton();
    allButton.addActionListener(l);
    // Clearing doc.removeLineSet drops lines picked in another mode before the single-shot view is
    // drawn.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SleepButton.sleep(singleButton, 1000);
        ViewType.type=ViewType.SINGLE_SHOT;
        doc.removeLineSet.clear();
        removeColorBar();
        singleShot();
      }
    };
    singleButton = mtoolBar.getSingleButton();
    singleButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        autoShot();
      }
    };
    autoButton = mtoolBar.getAutoButton();
    autoButton.addActionListener(l);
    // The auto button stays disabled until documentOpened enables it, because the timer needs a
    // document to step through.
    mtoolBar.getAutoButton().setEnabled(false);    
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        autoBackShot();
      }
    };
    autoBackButton = mtoolBar.getAutoBackButton();
    autoBackButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pause();
      }
    };
    pauseButton = mtoolBar.getPauseButton();
    pauseButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        overlay();
      }
    };
    plotMenu.overlaytraveltimeItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        shotRMS();
      }
    };
    plotMenu.shotRMSmisfitItem.addActionListener(l);
    // Shared by the menu item and the toolbar offset button. Lines already picked are cleared so
    // that offset picks start from an empty set.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ViewType.type=ViewType.SINGLE_OFFSET;
        doc.removeLineSet.clear();
        removeColorBar();
        singleShotOffset();
      }
    };
    plotMenu.pickrefractionItem.addActionListener(l);
    mtoolBar.getOffsetButton().addActionListener(l);

    // buildButton stays disabled while the offset task runs. allOffsetTask enables it again, both
    // after drawing and when the cell grid cannot be read.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buildButton.setEnabled(false);
        ViewType.type =ViewType.ALL_OFFSET;
        doc.removeLineSet.clear();
        allShotOffset();
      }
    };
    buildButton = mtoolBar.getBuildButton();
    buildButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(points != null)  autoBuild();
      }
    };
    plotMenu.autopickingItem.addActionListener(l);

    // previousShot and nextShot do not enable their own button again. singleShot and
    // singleShotOffset do when autoRun is false.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        previousButton.setEnabled(false);
        previousShot();
      }
    };
    previousButton = mtoolBar.getPrevButton();
    previousButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nextButton.setEnabled(false);
        nextShot();
      }
    };
    nextButton = mtoolBar.getNextButton();
    nextButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SleepButton.sleep(clearButton, 1000);
        deletePickedPoints();
      }
    };
    clearButton = mtoolBar.getClearButton();
    clearButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SleepButton.sleep(saveButton, 1000);
        savePickedData();
      }
    };
    saveButton = mtoolBar.getSaveButton();
    saveButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SleepButton.sleep(mtoolBar.getBuildModelButton(), 1000);
        savePickedData2();
      }
    };
    mtoolBar.getBuildModelButton().addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        minSpacing();
      }
    };
    plotMenu.minSRspacingItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        geomRange();
      }
    };
    plotMenu.geometryrangeItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_reciprocity();
      }
    };
    recipButton = mtoolBar.getRecipButton();
    recipButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
    };
    plotMenu.reciprocalerrorItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reciprocity2();
      }
    };
    plotMenu.createreciprocaltimeItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        reduceTT2FD();
      }
    };
    plotMenu.reduceTT2FDItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        shiftTrigger();
      }
    };
    plotMenu.shifttriggertimeItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        merge();
      }
    };
    plotMenu.mergetimefileItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        interpolate();
      }
    };
    plotMenu.interpolatetimeItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeTime();
      }
    };
    plotMenu.cuttimeItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeShot(false);
      }
    };
    plotMenu.removeshotItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        partialData();
      }
    };
    plotMenu.selectpartialcoordinateItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        partialOffset();
      }
    };
    plotMenu.selectpartialoffsetItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ViewType.type=ViewType.REMOVE_POOR;
        removePoorPicks();
      }
    };
    poorPickButton = mtoolBar.getPoorPickButton();
    poorPickButton.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        decimating();
      }
    };
    plotMenu.decimateSRItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sourceToReciever();
      }
    };
    plotMenu.createreceivergatherItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyGrid();
      }
    };
    plotMenu.gridLineItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        viewModel(true);
      }
    };
    plotMenu.viewModelItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        runAddStatics();
      }
    };
    plotMenu.applystaticsItem.addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        readAutoInterval();
      }
    };
    plotMenu.autoIntervalItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        smoothPoints();
      }
    };
    plotMenu.smoothPoints.addActionListener(l);

    // Zoom is ignored until a document and its plot exist.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(plotContainer==null) return;
         if(doc==null) return;
         plotContainer.zoomIn(true);
      }
    };
    mtoolBar.getZoomInButton().addActionListener(l);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(plotContainer==null) return;
         if(doc==null) return;
         plotContainer.zoomOut();
      }
    };
    mtoolBar.getZoomOutButton().addActionListener(l);

    // A JTextField fires its action on Enter, so typing a shot ID or a sequence number and
    // pressing Enter jumps to that shot.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        shotId();
      }
    };
    mtoolBar.getShotIdTextField().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        sequence();
      }
    };
    mtoolBar.getSequenceTextField().addActionListener(l);

    // A single toolbar, mtoolBar, is registered with the DocumentView.
    ToolBar toolBars[];
	toolBars = new ToolBar[1];
	toolBars[0] = mtoolBar;
    setToolBars(toolBars);
  }

  /**
   * The icon shows the action the next click will take: the polygon icon while magnify mode is on,
   * and the magnify icon otherwise.
   */
  protected void switchPloygonBetweenMagnify() {
    if(ViewType.type== ViewType.RESIZE) {
      magnifierButton.setIcon(ViewToolBar.POLYGONICON);
      magnifierButton.setToolTipText("Disable Magnify Mode");
    } else {
      magnifierButton.setIcon(ViewToolBar.MAGNIFYICON);
      magnifierButton.setToolTipText("Enable Magnify Mode");
     }
  }

  /**
   * Maps the size choice to the number of offset cells per axis: 1→200, 2→100, 3→50, 4→20, and any
   * other value →10. For example, size 3 with dMin 0 and dMax 500 gives 50 cells, so allOffsetTask
   * uses a bin width of 10. The offset view is then rebuilt, and any failure is only logged.
   */
  public void setCellSize(int size) {
    if(size == 1) doc.numCell = 200;
    else if(size == 2) doc.numCell = 100;
    else if(size == 3) doc.numCell = 50;
    else if(size == 4) doc.numCell = 20;
    else doc.numCell = 10;
    try {
      // allShotOffset only starts a thread, so the redraw that follows shows the layout before the
      // new cells arrive.
      allShotOffset();
      this.invalidate();
      this.validate();
      this.repaint();
    } catch (Exception e) {
        Debug.printStackTrace(e);
    }
  }

  public void defaultSelectSize() {
    three.setSelected(true);
    rthree.setSelected(true);
    ithree.setSelected(true);
  }

/**
 * Menus.
 */
  public JMenu[] getViewMenus() {
    return menus;
  }

  /**
   * Closes the shot map and releases both documents and the plot. The picked point vectors are set
   * to null, so clearPickedPoints and storePick must not be called on this view afterwards. fr
   * must be non-null here.
   */
  public void dispose() {
    if (fr.shotMap != null) fr.shotMap.close();
    fr.shotMap = null;
    if (doc != null) doc.dispose();
    doc = null;
    if (overlayDoc != null) overlayDoc.dispose();
    overlayDoc = null;
    if (plotContainer != null) plotContainer.dispose();
    plotContainer = null;
    points = null;
    prePoints = null;
    System.gc();
  }

  public void documentClosed() {}

  /**
   * Resets all per-document state: current shot 0, no overlay, no picks, no saved mode. It then
   * enables the toolbar and puts a new plot in place of the placeholder or the old plot. The
   * static mode is forced to ALL_SHOT, so setPlotModel starts an all-shot drawing.
   */
  public void documentOpened(TravelTimeDoc d) {
    doc = d;
    doc.currentShot = 0;
    if(overlayDoc != null) overlayDoc.dispose();
    overlayDoc = null;
    if(points != null) points.clear();
    if(prePoints != null) prePoints.clear();
    preViewType = -1;
    viewType = - 1;
    ViewType.type=ViewType.ALL_SHOT;
    mtoolBar.getZoomInButton().setEnabled(true);
    mtoolBar.getZoomOutButton().setEnabled(true);
    mtoolBar.getMagnifyButton().setEnabled(true);
    mtoolBar.getAllButton().setEnabled(true);
    mtoolBar.getShotButton().setEnabled(true);
    mtoolBar.getPrevButton().setEnabled(true);
    mtoolBar.getNextButton().setEnabled(true);
    mtoolBar.getRecipButton().setEnabled(true);
    mtoolBar.getClearButton().setEnabled(true);
    mtoolBar.getSaveButton().setEnabled(true);
    mtoolBar.getAutoButton().setEnabled(true);
    mtoolBar.getIntervalTextField().setEnabled(true);
    mtoolBar.getSequenceTextField().setEnabled(true);
    mtoolBar.getShotIdTextField().setEnabled(true);
    // The build-model button starts disabled; only singleShotOffset enables it, and only while
    // autoRun is false.
    mtoolBar.getBuildModelButton().setEnabled(false);
    plotMenu.onMenuItem();
    try {
        if (bkpanel != null) {
            remove(bkpanel);
            bkpanel = null;
        }
        if (plotContainer != null) {
            remove(plotContainer);
            plotContainer = null;
        }
        // The new plot must be in place before setPlotModel, because allShot returns without
        // drawing when plotContainer is null.
        plotContainer = new TravelTimePlot(this);
        setPlotModel();
        add(plotContainer, java.awt.BorderLayout.CENTER);
    } catch (Exception e)  {
        // Any failure while building the plot is shown to the user, and the view then continues
        // without a plot.
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
                                      plotContainer), e, "Error", JOptionPane.ERROR_MESSAGE);
    }
    // A color bar left from an earlier offset view would otherwise stay in the WEST region.
    if(model != null && model.colorBar != null) remove(model.colorBar);
    this.invalidate();
    this.validate();
    this.repaint();
  }

  public Vector getPickedPoints() { return points; }

  /**
   * Created empty by shotRMS and run_reciprocity. removeShot(true) passes it to the shot-cutting
   * dialog only when it has at least one entry.
   */
  Vector shotIDs=null;
  /**
   * Plots the RMS time difference per shot between the main and overlay documents. Without an
   * overlay it shows an error and returns. A result cached in overlayDoc.tError is drawn at once;
   * otherwise a thread computes it and stores it there.
   */
  private void shotRMS() {
    if (doc == null) return;
    if (overlayDoc == null) {
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
                                          this), "No overlay traveltime file", "Error", JOptionPane.ERROR_MESSAGE);
        return;
    }
    shotIDs=new Vector();
    doc.removeLineSet.clear();
    ViewType.type=ViewType.SHOTRMS;viewType = ViewType.SHOTRMS;
    if(overlayDoc.tError != null ) {
      reciprocityError(overlayDoc.tError);
      return;
    }
    upDateProgressBar(" Wait, Calculating Shot RMS ...");

    shotRMSTask runTask = new shotRMSTask(this);
    runTask.start();
    mtoolBar.getClearButton().setEnabled(true);
    mtoolBar.getBuildModelButton().setEnabled(false);
  }

  /**
   * For each shot index it reads the same index from both documents and pairs receivers by
   * position, so both files must list shots and receivers in the same order. A difference in the
   * shot count or in a shot's receiver count shows an error and stops the task.
   */
  class shotRMSTask extends Thread {
    TravelTimeView view;
    public shotRMSTask(TravelTimeView v) {
      view = v;
    }
    public void run() {
        int ns = doc.getNumOfShots();
        int ns0 = overlayDoc.getNumOfShots();
        if (ns != ns0) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
                                              view), "Two files have different number of shot", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        float xmin = Float.POSITIVE_INFINITY, xmax = Float.NEGATIVE_INFINITY, zmin = Float.POSITIVE_INFINITY, zmax = Float.NEGATIVE_INFINITY;
        try {
          shotdata points[];
          shotdata shot, shot0;
          float rms;
          int pStep, nr, nr0;
          DistanceUnit distanceUnit = doc.getDistanceUnit();
          points = new shotdata[ns];
          // The progress bar is updated about 100 times at most. For example, 250 shots give pStep
          // 3, so updates happen at shots 0, 3, 6 and so on.
          pStep = ns / 100 + 1;
          upDateProgressBar(0.01f);
          for (int is = 0; is < ns; is++) {
            if (is % pStep == 0) upDateProgressBar((float) (is + 1) / ns);
            shot = doc.readShot(is);
            shot0 = overlayDoc.readShot(is);
            nr = shot.recCount;
            nr0 = shot0.recCount;
            if (nr != nr0) {
              JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
                  view), "The shots have different number of receiver", "Error", JOptionPane.ERROR_MESSAGE);
              return;
            }
            // RMS over the receivers: with time differences 3 and 4, (9 + 16) / 2 = 12.5, and its
            // square root is about 3.54. A shot with no receivers gives 0 / 0, which is NaN.
            rms = 0;
            for (int i = 0; i < nr; i++) {
              rms += (shot.receivers[i].recTime - shot0.receivers[i].recTime) *
                  (shot.receivers[i].recTime - shot0.receivers[i].recTime);
            }

            rms = (float) Math.sqrt(rms / nr);

            points[is] = new shotdata();
            points[is].sx = shot.sx;
            points[is].rt = rms;
            points[is].shotID = shot.shotID;
            if (xmin > shot.sx) xmin = shot.sx;
            if (xmax < shot.sx) xmax = shot.sx;
            if (zmin > rms) zmin = rms;
            if (zmax < rms) zmax = rms;
          }
          // The plot range and the distance unit are stored only in element 0, which is where
          // reciprocityError(shotdata[]) reads them.
          points[0].iunit = distanceUnit.getValue();
          points[0].minRecX = xmin;
          points[0].maxRecX = xmax;
          points[0].minRecZ = zmin;
          points[0].maxRecZ = zmax;
          reciprocityError(points);
          // Cached on the overlay document, so the next shotRMS call redraws it without
          // recomputing.
          overlayDoc.tError = points;
          points=null;
          System.gc();
        } catch (Exception e) {
          JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
              view), e, "Error", JOptionPane.ERROR_MESSAGE);
        };
        upDateProgressBar(0);
    }
  }

/**
 * Method for create all shot picking model
 */

  private void allShot() {
    if (doc == null || plotContainer == null) return;
    mtoolBar.getPrevButton().setEnabled(false);
    mtoolBar.getNextButton().setEnabled(false);
    mtoolBar.getClearButton().setEnabled(false);
    mtoolBar.getSaveButton().setEnabled(false);
    mtoolBar.getAutoButton().setEnabled(false);
    mtoolBar.getAutoBackButton().setEnabled(false);
    mtoolBar.getPoorPickSingleButton().setEnabled(false);
    mtoolBar.getBuildModelButton().setEnabled(false);
    clearPickedPoints();
    allShotTask task = new allShotTask();
    task.start();
    return;
  }
  /**
   * Reads every shot in turn and adds its receiver times to one red model. For a shot with exactly
   * one receiver, that time is also copied into the document's shot table as rt.
   */
  class allShotTask extends Thread {
    public void run() {
        TravelTimeModel model;
        shotdata shot;
        // A local model, so the field model keeps the last offset model for removeColorBar.
        model = new TravelTimeModel(Color.red, false, true);
        int ns = doc.getNumOfShots();
        final int nStep = ns / 100 + 1;
        int iStep = 0;
        for (int i = 0; i < ns; i++) {
          // Progress is reported after every nStep shots; with 250 shots nStep is 3.
          if (iStep == nStep) {
            upDateProgressBar((float) (i + 1) / ns);
            upDateProgressBar("Displaying Data ...");
            iStep = 0;
          }
          iStep++;
          shot = doc.readShot(i);
          // When a shot cannot be read, the task stops without changing the plot. Progress is
          // reset and the All button enabled again.
          if (shot == null) {
            upDateProgressBar(0);
            allButton.setEnabled(true);
            return;
          }
          model.drawPoint(shot.receivers, shot.sx);
          if (shot.recCount == 1) doc.getShots(i).rt = shot.receivers[0].
            recTime;
          // The receiver array is dropped after each shot is drawn so that only one shot's
          // receivers are held at a time.
          shot.receivers = null;
          shot = null;
        }
        // Plot changes go through the Swing event thread. The overlay is started only after the
        // new plot model is in place. allButton was disabled by its listener and is re-enabled
        // only here or when a shot read fails, so two all-shot runs cannot overlap.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // If the plot already shows all shots or a single shot, the model replaces it under the
          // current mode; otherwise the plot is switched to ALL_SHOT.
          if(viewType==ViewType.ALL_SHOT||viewType==ViewType.SINGLE_SHOT)
            plotContainer.updatePlotModel(model,viewType);
          else plotContainer.setPlotModel(model,ViewType.ALL_SHOT);
          upDateProgressBar(0);
          upDateProgressBar(" ");
          allShot_overlay();
          viewType=ViewType.ALL_SHOT;allButton.setEnabled(true);
        }
      });
    }
  }

/**
 * Method for create one shot a time picking model
 */

  private void singleShot() {
    shotdata shot;
    if (doc == null || plotContainer == null) return;
    if (!autoRun) {
      mtoolBar.getPrevButton().setEnabled(true);
      mtoolBar.getNextButton().setEnabled(true);
      mtoolBar.getClearButton().setEnabled(true);
      mtoolBar.getSaveButton().setEnabled(false);
      mtoolBar.getAutoButton().setEnabled(true);
      mtoolBar.getAutoBackButton().setEnabled(true);
      mtoolBar.getSaveButton().setEnabled(true);
    }
    clearPickedPoints();
    // doc.readShot() with no argument reads the shot at doc.currentShot, which the step methods
    // set beforehand.
    shot = doc.readShot();
    if (shot == null) return;
    model = new TravelTimeModel(shot.receivers, shot.sx, Color.red, true, true);

    if(viewType==ViewType.ALL_SHOT||viewType==ViewType.SINGLE_SHOT)
      plotContainer.updatePlotModel(model,viewType);
    else plotContainer.setPlotModel(model,ViewType.SINGLE_SHOT);

    // Recorded after drawing, so the next single-shot or all-shot draw updates this plot instead
    // of resetting it.
    viewType=ViewType.SINGLE_SHOT;
    drawSingleShotPicks();
    shot = null;
    if (fr.shotMap != null) fr.shotMap.applyShot(doc.currentShot);
    singleShot_overlay();
    mtoolBar.getBuildModelButton().setEnabled(false);
    return;
  }

  private void drawSingleShotPicks() {
      plotContainer.drawSingleShotPicks();
  }

/**
 * Method for create all shot picking model for offset
 */

  private void allShotOffset() {
    if (doc == null || plotContainer == null) return;
    mtoolBar.getPrevButton().setEnabled(false);
    mtoolBar.getNextButton().setEnabled(false);
    mtoolBar.getClearButton().setEnabled(true);
    mtoolBar.getAutoButton().setEnabled(false);
    mtoolBar.getAutoBackButton().setEnabled(false);
    if(ViewType.type==ViewType.REMOVE_POOR) mtoolBar.getSaveButton().setEnabled(true);
    else mtoolBar.getSaveButton().setEnabled(false);
    mtoolBar.getBuildModelButton().setEnabled(false);
    allOffsetTask task = new allOffsetTask();
    task.start();
    return;
  }
  /**
   * Reads the offset/time cell grid of all shots. If the grid is null, it only enables the build
   * button again. Otherwise plot changes are posted to the Swing event thread.
   */
  class allOffsetTask extends Thread {
  public void run() {
    clearPickedPoints();
    final float cell[][][] = doc.readAllShotOffset();
    if (cell == null) {
      buildButton.setEnabled(true);
      return;
    }
    removeColorBar();
    javax.swing.SwingUtilities.invokeLater(new Runnable() {   
      public void run() {
      // The plot is first set with the model the field still holds. The new cell model is then
      // built from plotContainer's _xMin to _zMax bounds and added as a layer.
      if(viewType==ViewType.ALL_OFFSET||viewType==ViewType.SINGLE_OFFSET) {
        plotContainer.updatePlotModel(model,viewType);
      } else {
        plotContainer.setPlotModel(model, ViewType.ALL_OFFSET);
      }
      viewType=ViewType.ALL_OFFSET;
      // Bin widths are the range divided by numCell; for example, times from 0 to 200 with 50
      // cells give dt = 4.
      float dx = (doc.dMax - doc.dMin) / doc.numCell;
      float dt = (doc.tMax - doc.tMin) / doc.numCell;
      model = new TravelTimeModel(cell, doc.dMin, doc.tMin, dx, dt, Color.red, true, false,
                 plotContainer._xMin, plotContainer._xMax, plotContainer._zMin, plotContainer._zMax);
      // The color bar sits in the WEST region and reports changes to app.view, which calls
      // colorBarChanged.
      add(model.colorBar, java.awt.BorderLayout.WEST);
      model.colorBar.addListener(app.view);
      plotContainer.addLayerModel(model);
      allShotOffset_overlay();
      buildButton.setEnabled(true);
      poorPickButton.setEnabled(true);
      invalidate();
      validate();
      repaint();
      }
    });
  }
  }

  public void colorBarCutMessage(float value) {}
  /**
   * Recomputes the color range of the offset model from the document's distance and time bounds.
   * The grid is added again because the layers below it change.
   */
  public void colorBarChanged() {
    model.UpdateColorBarRange(doc.dMin, doc.tMin, doc.dMax, doc.tMax);
    plotContainer.addGrid();
    plotContainer.repaint();
  }

/**
 * Method for create one shot a time picking model for offset
 */
  private void singleShotOffset() {
    if (doc == null || plotContainer == null) return;
    if (!autoRun) {
      mtoolBar.getPrevButton().setEnabled(true);
      mtoolBar.getNextButton().setEnabled(true);
      mtoolBar.getAutoButton().setEnabled(true);
      mtoolBar.getAutoBackButton().setEnabled(true);
      mtoolBar.getClearButton().setEnabled(true);
      mtoolBar.getSaveButton().setEnabled(true);
      mtoolBar.getBuildModelButton().setEnabled(true);
    }
    clearPickedPoints();
    Point points[] = doc.readShotOffset();
    if(points==null) return;
    TravelTimeModel model;
    model = new TravelTimeModel(points, Color.red, true, true);
    if(viewType==ViewType.ALL_OFFSET||viewType==ViewType.SINGLE_OFFSET) {
      plotContainer.updatePlotModel(model,viewType);
    } else {
      plotContainer.setPlotModel(model, ViewType.SINGLE_OFFSET);
    }
    viewType=ViewType.SINGLE_OFFSET;
    // Stored offset picks are drawn before the shot picks. drawSingleOffsetPicks returns at once
    // unless the static mode is SINGLE_OFFSET.
    drawSingleOffsetPicks();
    drawSingleShotPicks();
    points = null;
    if (fr.shotMap != null) fr.shotMap.applyShot(doc.currentShot);
    singleShotOffset_overlay();
    return;
  }

  /**
   * Steps back by the toolbar interval and clamps at the first shot. For example, shot 3 with
   * interval 5 gives −2, which is clamped to 0. At shot 0 it only disables Prev.
   */
  private void previousShot() {
    if(doc.currentShot==0) {
      mtoolBar.getPrevButton().setEnabled(false);
      return;
    }
    doc.previousShot = doc.currentShot;
    doc.currentShot -= getInterval();
    if (doc.currentShot < 0) doc.currentShot = 0;
    mtoolBar.getNextButton().setEnabled(true);
    mtoolBar.getPoorPickSingleButton().setEnabled(false);
    clearPickedPoints();
    updatePlot();
    if (fr.shotMap != null) fr.shotMap.plotContainer.updatePlotModel(doc.currentShot);
    if(fr.plot != null) fr.plot.updateCurrentReciprocal(doc.currentShot);    
    return;
  }

  /**
   * Steps forward by the interval and clamps at the last shot. For example, with 10 shots, shot 7
   * plus 5 gives 12, which is clamped to 9. At the last shot it only disables Next.
   */
  private void nextShot() {
    if(doc.currentShot==doc.getNumOfShots()-1) {
      mtoolBar.getNextButton().setEnabled(false);
      return;
    }
    doc.previousShot = doc.currentShot;
    doc.currentShot += getInterval();
    if (doc.currentShot > doc.getNumOfShots()-1)
        doc.currentShot = doc.getNumOfShots()-1;
    mtoolBar.getPrevButton().setEnabled(true);
    mtoolBar.getPoorPickSingleButton().setEnabled(false);
    clearPickedPoints();
    updatePlot();
    if (fr.shotMap != null) fr.shotMap.plotContainer.updatePlotModel(doc.currentShot);
    if(fr.plot != null) fr.plot.updateCurrentReciprocal(doc.currentShot);
    return;
  }

  /**
   * The Swing Timer of the current auto run. pause stops it, so pause must not run before autoShot
   * or autoBackShot has created it.
   */
  Timer timer = null;
  /**
   * Starts stepping forward one shot per tick, every sleepTime milliseconds. The Timer fires on
   * the Swing event thread, and the manual step buttons stay disabled until pause.
   */
  private void autoShot() {
    autoRun = true;
    mtoolBar.getPauseButton().setEnabled(true);
    mtoolBar.getAutoButton().setEnabled(false);
    mtoolBar.getAutoBackButton().setEnabled(false);
    mtoolBar.getPrevButton().setEnabled(false);
    mtoolBar.getNextButton().setEnabled(false);
    clearPickedPoints();
     timer = new Timer(sleepTime, new AutoShotListener(1));
     timer.start();
  }
  /**
   * Same as autoShot but steps backward, with −1 per tick.
   */
  private void autoBackShot() {
    autoRun = true;
    mtoolBar.getPauseButton().setEnabled(true);
    mtoolBar.getAutoButton().setEnabled(false);
    mtoolBar.getAutoBackButton().setEnabled(false);
    mtoolBar.getPrevButton().setEnabled(false);
    mtoolBar.getNextButton().setEnabled(false);
    clearPickedPoints();
     timer = new Timer(sleepTime, new AutoShotListener(-1));
     timer.start();
  }
  /**
   * type is the step per tick: +1 forward or −1 backward. The grid is removed before the redraw
   * and restored after it, even on a tick where autoRun is already false.
   */
  private class AutoShotListener implements ActionListener {
    int type;
    public AutoShotListener(int i) { type=i; }
    public void actionPerformed(java.awt.event.ActionEvent ev) {
      plotContainer.removeGrid();
      int ns = doc.getNumOfShots();
      if(autoRun) {
        doc.previousShot = doc.currentShot;
        // The shot index moves before the range check. When it leaves the range it is clamped back
        // and the run pauses; for example, with 10 shots, 9 + 1 = 10 is clamped to 9.
        doc.currentShot += type;
        if(doc.currentShot<ns&&doc.currentShot>=0) {
          updatePlot();
          if (fr.shotMap != null) fr.shotMap.plotContainer.updatePlotModel(doc.currentShot);
          if(fr.plot != null) fr.plot.updateCurrentReciprocal(doc.currentShot);
        } else {
          if(doc.currentShot>=ns) doc.currentShot = ns-1;
          if(doc.currentShot<0) doc.currentShot = 0;
          pause();
        }
      }
      plotContainer.setGrid();
    }
  }

  /**
   * Stops the timer and enables the manual controls again. It requires timer to be non-null; the
   * Pause button is enabled only by the auto methods.
   */
  public void pause() {
    autoRun = false;
    timer.stop();
    mtoolBar.getPauseButton().setEnabled(false);
    mtoolBar.getAutoButton().setEnabled(true);
    mtoolBar.getAutoBackButton().setEnabled(true);
    mtoolBar.getPrevButton().setEnabled(true);
    mtoolBar.getNextButton().setEnabled(true);
  }

  /**
   * Text that is not an integer gives a step of 1, for example "abc" → 1. Any integer that parses
   * is used as it is.
   */
  private int getInterval() {
    int interval = 0;
    JTextField textField = mtoolBar.getIntervalTextField();
    String str = textField.getText();
    try { interval = Integer.parseInt(str); }
    catch (Exception e) { interval=1; }
    return interval;
  }

  /**
   * Acts only in a single-shot or single-offset view, or in velocity mode entered from one of
   * them. It searches the shot table for the first shot whose shotID matches and jumps to its
   * index. An unknown ID shows a warning.
   */
  private void shotId() {
    if(ViewType.type!=ViewType.SINGLE_SHOT&&ViewType.type!=ViewType.SINGLE_OFFSET&&!((preViewType==ViewType.SINGLE_SHOT||preViewType==ViewType.SINGLE_OFFSET)&&ViewType.type==ViewType.DISPLAY_VELOCITY)) return;
    int shotID=-1;
    JTextField textField = mtoolBar.getShotIdTextField();
    String str = textField.getText();
    try { shotID = Integer.parseInt(str); }
    catch (java.lang.Exception e) {
      JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
        this), "Error: SID is invalid. \n"+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    shotdata shots[] = doc.getShots();
    for(int i=0;i<shots.length;i++) {
      if(shots[i].shotID==shotID) {
        applyShot(i);
        return;
      }
    }
    JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
      this), "Shot (ID="+shotID+") not exist.", "Warning", JOptionPane.WARNING_MESSAGE);
    return;
  }

  /**
   * The sequence number is 1-based: "1" selects index 0. Values outside 1 to the shot count show a
   * warning.
   */
  private void sequence() {
    if(ViewType.type!=ViewType.SINGLE_SHOT&&ViewType.type!=ViewType.SINGLE_OFFSET&&!((preViewType==ViewType.SINGLE_SHOT||preViewType==ViewType.SINGLE_OFFSET)&&ViewType.type==ViewType.DISPLAY_VELOCITY)) return;
    int is=-1;
    JTextField textField = mtoolBar.getSequenceTextField();
    String str = textField.getText();
    try { is = Integer.parseInt(str); }
    catch (java.lang.Exception e) {
      JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(
      this), "Error: SSEQ is invalid. \n"+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if(is<=0||is>doc.getShots().length) {
      java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
      JOptionPane.showMessageDialog(frame, "Shot "+is+" not exist.", "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    applyShot(is-1);
    return;
  }

  /**
   * In single-offset mode, copies the picked points (x as distance, y as time) into the current
   * shot's arrays. With no points, the shot's arrays are cleared and the count is set to 0.
   */
  public void storePick() {
    if(viewType!=ViewType.SINGLE_OFFSET) return;
    int pointCount, currentShot;
    currentShot = doc.currentShot;
    if (points == null || points.size() == 0) {
      doc.getShots(currentShot).pointCount = 0;
      doc.getShots(currentShot).distance = null;
      doc.getShots(currentShot).time = null;
      return;
    }

    pointCount = points.size();
    doc.getShots(currentShot).pointCount = pointCount;

    doc.getShots(currentShot).distance = new float[pointCount];
    doc.getShots(currentShot).time = new float[pointCount];
    for (int i = 0; i < pointCount; i++) {
      Point p = (Point) points.get(i);
      doc.getShots(currentShot).distance[i] = p.x;
      doc.getShots(currentShot).time[i] = p.y;
    }
    // The vector is handed to removeLineSet and replaced with a new one, so later picks do not
    // change the stored line. prePoints is a shallow copy that serves as the reference for the
    // next shot.
    prePoints = (Vector)points.clone();
    doc.removeLineSet.add(points);
    points = new Vector();
  }

  /**
   * Jumps to the shot at index id and records the old index. Nothing happens if id is already
   * current. updatePlot redraws only in single-shot or single-offset modes.
   */
  public void applyShot(int id) {
    if(doc.currentShot==id) return;
    doc.previousShot = doc.currentShot;
    doc.currentShot = id;
    updatePlot();
  }

  /**
   * Called when the shot dialog closes. The methods that sync the shot map check fr.shotMap for
   * null and skip it afterwards.
   */
  public void shotDialogClosed() {
    fr.shotMap = null;
  }

  /**
   * Opens the auto-picking dialog with a pick file named after the time file with its extension
   * replaced. For example, "line1.tt" becomes "line1.pck". A name without a dot makes substring
   * throw.
   */
  private void autoBuild() {
    String geometryFileName = app.timeFileName;
    int lastIndex = geometryFileName.lastIndexOf(".");
    String pickFileName = geometryFileName.substring(0,lastIndex)+".pck";

    java.awt.Frame frame = javax.swing.JOptionPane.getFrameForComponent(this);
    AutoDialog d = new AutoDialog(frame, geometryFileName, pickFileName);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * Uses the open time file, or asks for one if none is open. The minimum shot and receiver
   * spacings are shown; a nonzero status shows the tool's error message.
   */
  private void minSpacing() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    if (timeFileName == null) {
        TomoFileDialog fileDialog = new TomoFileDialog(frame,
            "Travel Time File", FileDialog.LOAD, "*.tt");
        timeFileName = fileDialog.getFileName();
    }
    if(timeFileName == null) return;
    try
    {
      int status = MinSRSpacing.run(timeFileName);
      if (status != 0)
      {
        String msg = "Minimum S/R spacing calculation has been terminated.\n";
        msg = msg + MinSRSpacing.getErrorMessage();
        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        float minReceiver = MinSRSpacing.getMinReceiverSpacing();
        float minShot = MinSRSpacing.getMinShotSpacing();

        String msg = "Minimum shot spacing is " + minShot + "\n";
        msg = msg + "Minimum receiver spacing is " + minReceiver + "\n";

        JOptionPane.showMessageDialog(frame, msg, "Minimum S/R Spacing", JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (Exception e)
    {
      JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    return;
  }

  /**
   * Returns the minimum receiver spacing of the open time file. It returns 0 when the calculation
   * reports a nonzero status or throws, and exceptions are discarded.
   */
  public float getMinSpacing() {
    float minReceiver = 0;
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    try
    {
      int status = MinSRSpacing.run(timeFileName);
      if (status == 0)
      {
        minReceiver = MinSRSpacing.getMinReceiverSpacing();
        float minShot = MinSRSpacing.getMinShotSpacing();
      }
    }
    catch (Exception e)
    {
    }
    return minReceiver;    
  }

  /**
   * Reports the shot count, the maximum receivers per shot and the source and receiver X/Z ranges.
   * Results are read through GeomRange's static getters after run returns 0.
   */
  private void geomRange() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    if (timeFileName == null) {
        TomoFileDialog fileDialog = new TomoFileDialog(frame,
            "Travel Time File", FileDialog.LOAD, "*.tt");
        timeFileName = fileDialog.getFileName();
    }
    if(timeFileName == null) return;
    try
    {
      int status;
      status = new GeomRange().run(timeFileName);
      if (status != 0)
      {
        String msg = "Geometry range calculation has been terminated.\n";
        javax.swing.JOptionPane.showMessageDialog(frame, msg, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
      else
      {
        float Xmins = GeomRange.getSourceXmin();
        float Xmaxs = GeomRange.getSourceXmax();
        float Zmins = GeomRange.getSourceZmin();
        float Zmaxs = GeomRange.getSourceZmax();
        float Xminr = GeomRange.getReceiverXmin();
        float Xmaxr = GeomRange.getReceiverXmax();
        float Zminr = GeomRange.getReceiverZmin();
        float Zmaxr = GeomRange.getReceiverZmax();
        int NumberShot = GeomRange.getNs();
        int MaxReceivers = GeomRange.getMr();

        String msg = "Number of Shots:    " + NumberShot + "\n";
        msg = msg + "Max Receivers/Shot: " + MaxReceivers + "\n";
        msg = msg + "Source range: \n";
        msg = msg + "    X (" + Xmins + ", " + Xmaxs + ")\n";
        msg = msg + "    Z (" + Zmins + ", " + Zmaxs + ")\n";
        msg = msg + "Receiver range: \n";
        msg = msg + "    X (" + Xminr + ", " + Xmaxr + ")\n";
        msg = msg + "    Z (" + Zminr + ", " + Zmaxr + ")\n";

        javax.swing.JOptionPane.showMessageDialog(frame, msg, "Geometry Range", javax.swing.JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (Exception e)
    {
      javax.swing.JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    return;
  }

/**
 * Method for reciprocity test of travel time data
 */

  private void reciprocity() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    SelectRecipDialog d = new SelectRecipDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }
  private void reciprocity1() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    ReciprocityDialog d = new ReciprocityDialog(this, frame, timeFileName, 1);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }
  /**
   * The dialog launchers here register this view as a PropertyChangeListener. A dialog that fires
   * "New_TravelTime" then makes propertyChange open the new file.
   */
  private void reciprocity2() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    ReciprocityDialog d = new ReciprocityDialog(this, frame, timeFileName, 2);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  private void sortDataSequence() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    SortDataSequenceDialog d = new SortDataSequenceDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  private void shiftTrigger() {
    String timeFileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    ShiftTimeDialog d = new ShiftTimeDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  private void merge() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    MergeFileDialog d = new MergeFileDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  private void removeTime() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    CutTimeDialog d = new CutTimeDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * With bool true and a non-empty shotIDs, the dialog is given those shot IDs before it is shown.
   */
  public void removeShot(boolean bool) {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    CutShotDialog d = new CutShotDialog(frame, timeFileName);
    if (bool) {
      if(shotIDs != null && shotIDs.size()>0) d.setShotID(shotIDs);
    }
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  private void partialOffset() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    SelectOffsetDialog d = new SelectOffsetDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * Without an open file the dialog gets zero bounds; otherwise it gets the document's extent in
   * the order X max, X min, Z max, Z min.
   */
  private void partialData() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    SelectDataDialog d = null;
    if (timeFileName == null) {
        d = new SelectDataDialog(frame, timeFileName, 0, 0, 0, 0);
    } else {
      d = new SelectDataDialog(frame, timeFileName, doc.getXMax(), doc.getXMin(),
                             doc.getZMax(), doc.getZMin());
    }
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * Runs Decimating on the open file before the dialog opens. A failure is shown, but the dialog
   * still opens.
   */
  private void decimating() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    if(timeFileName != null) {
      try
      {
        Decimating dec = new Decimating();
        dec.run(timeFileName);
      } catch (Exception e ) {
        JOptionPane.showMessageDialog(frame,e.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    DecimatingDialog d = new DecimatingDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * Asks for a time file if none is open. The resulting name is passed to the dialog, including
   * null when the file chooser returns none.
   */
  private void sourceToReciever() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    if (timeFileName == null)  {
        TomoFileDialog fileDialog = new TomoFileDialog(frame,
            "Travel Time File", FileDialog.LOAD, "*.tt");
        timeFileName = fileDialog.getFileName();
    }
    GatherDialog d = new GatherDialog(frame, timeFileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * Refuses when the removed-line set is empty. Otherwise saving runs on a thread, and the mode
   * decides what is saved; modes other than REMOVE_POOR, SINGLE_SHOT and SINGLE_OFFSET save
   * nothing.
   */
  private void savePickedData() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    if (doc.removeLineSet != null && doc.removeLineSet.size() == 0) {
      String msg = "No picked lines";
      javax.swing.JOptionPane.showMessageDialog(frame, msg, "Info", javax.swing.JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    savePickedDataTask task = new savePickedDataTask(frame);
    task.start();
  }

  /**
   * Draws a line from the origin to the first picked point, then builds the model by direct slopes
   * (type 1). It requires at least one pick.
   */
  private void savePickedData2() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    if (points.size() == 0) {
      String msg = "No picked lines";
      JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    Point p = (Point) points.get(0);
    plotContainer.addLine(0, 0, p.x, p.y);
    createVelocityModel(1);
  }

  class savePickedDataTask extends Thread {
    java.awt.Frame frame;
    public savePickedDataTask(java.awt.Frame frame1) {
      frame = frame1;
    }
    public void run() {
      if(ViewType.type==ViewType.REMOVE_POOR) app.saveRemovedPoorTravelTime();
      else if(ViewType.type==ViewType.SINGLE_SHOT||ViewType.type==ViewType.SINGLE_OFFSET) app.saveRemovedSinglePoorTravelTime();
    }
  }

  /**
   * Apparent velocity is distance over time, multiplied by 1000 because time is in milliseconds,
   * and shown as a positive value. For example, dx 100 and dt 50 give 2000. When dt is 0 and dx is
   * not, it shows "Undefined"; when both are 0, the status bar is left unchanged.
   */
  public void apparentVelocity(float xx1, float yy1, float xx2, float yy2) {
    float dx = xx2 - xx1;
    float dt = yy2 - yy1;
    if (dx == 0 && dt == 0) return;
    String s = "Undefined";
    if (dt != 0) {
      float v = dx / dt;
      v *= 1000;
      if (v < 0) v *= -1;
      s = Float.toString(v);
    }
    getStatusBar().setText(" Apparent Velocity: " + s);
  }

  /**
   * Shows the cursor position in the view's status bar and in the frame's status bar fr.sb.
   */
  public void mouseMoved(float x, float y) {
    DecimalFormat distanceFormat = TorvaTecFormatter.instance().getFormatter("Distance");
    getStatusBar().setText("Position (" + distanceFormat.format(x) + ", " +
           distanceFormat.format(y) + ")");
    fr.sb.setText("Position ("+ distanceFormat.format(x)+", "+distanceFormat.format(y)+")");
  }
  public void mouseMoved(int shotID, float x, float y) {
    DecimalFormat distanceFormat = TorvaTecFormatter.instance().getFormatter("Distance");
    getStatusBar().setText("Position (" + distanceFormat.format(x) + ", " +
           distanceFormat.format(y) + ")  Shot ID: " + shotID);
    fr.sb.setText("Position (" + distanceFormat.format(x) + ", " +
           distanceFormat.format(y) + ")  Shot ID: " + shotID);
  }

  /**
   * Writes a text message to the view's status bar.
   */
  public void upDateProgressBar(String msg) { getStatusBar().setText(msg); }

/**
 * Method for update the viewer process bar
 */

  public void upDateProgressBar(float value) {
    getStatusBar().setProgressValue(value);
		getStatusBar().repaint();
  }

  /**
   * Sets progress to i/n in float arithmetic; n = 0 gives Infinity or NaN.
   */
  public void setProcessBar(int i, int n) {
        getStatusBar().setProgressValue((float)i / n);
  }

/**
 * Method for create one dimension velocity model
 */

  public void createVelocityModel(int type) {
    if (points == null) return;
    int pointCount = points.size();
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    if (pointCount == 0) {
        javax.swing.JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
            "No Point", "Error", JOptionPane.ERROR_MESSAGE);
        return;
    }
    String err;
    float time[] = new float[pointCount];
    float distance[] = new float[pointCount];
    float vel[] = new float[pointCount];
    // a single picked point still needs one thickness entry
    float h[] = new float[Math.max(pointCount - 1, 1)];
    Point p;
    for (int i = 0; i < pointCount; i++) {
        p = (Point)points.elementAt(i);
        time[i] = p.y / 1000; //millisecond convert to second
        distance[i] = p.x;
    }
    if (type == 0) {
      // Any nonzero status from Model1D ends the build and clears the picks.
      int status = Model1D.run(pointCount, time, distance);
      if (status != 0) {
        JOptionPane.showMessageDialog(frame,
              "1D model is terminated. \n" + Model1D.getErrorMessage(),
              "Error", JOptionPane.ERROR_MESSAGE);
        clearPickedPoints();
        return;
      }
      vel = Model1D.getVelocity();
      // The first layer velocity is replaced by the slope of a line from the origin to the first
      // pick.
      vel[0] = distance[0]/time[0];
      h = Model1D.getThickness();
    } else {
      // The direct layer uses the first pick: velocity is d0/t0 and thickness is d0. For example,
      // picks (100, 0.2 s) and (300, 0.3 s) give vel[1] = 200 / 0.1 = 2000. Each h[i] below the
      // last layer is the distance gap to the previous pick.
      vel[0] = distance[0]/time[0];
      h[0] = distance[0];
      for(int i=1;i<pointCount;i++) {
        // Two picks with times within 1e-6 s of each other would divide by almost zero, so the
        // build is stopped and the picks are cleared.
        if(Math.abs(time[i]-time[i-1])<0.000001f) {
          err = "infinite high velocity, pick points with different times!";          
          JOptionPane.showMessageDialog(frame,
              "1D model is terminated. \n" + err, "Error", JOptionPane.ERROR_MESSAGE);
          clearPickedPoints();
          return;
        }
        vel[i]=(distance[i]-distance[i-1])/(time[i]-time[i-1]);
        if(i<pointCount-1) h[i]=distance[i]-distance[i-1];
      }
    }
    String msg;
    int response;

    // A single pick makes a one-layer half-space; the depth passed on is 1.4 times h[0].
    if(pointCount==1) {
        msg = "1D velocity model: " + pointCount + " Layers\n";
        msg = msg + "Layer 1 : Velocity = " + (int)vel[0] + ", Thickness = infinity\n";
        response = javax.swing.JOptionPane.showConfirmDialog(frame, msg, "Information",
                 javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.INFORMATION_MESSAGE);
        if (response == JOptionPane.OK_OPTION) {
          gdoc = null;
          app.createVelocityModel(2, type, time, distance, vel, h, h[0]*1.4f);
        }
        return;
    }

    // Type 0 gets the first thickness from the intercept time. It uses xn = t0 − d0/v1, sinα =
    // v0/v1 and h0 = xn·v0 / (2 cos α). Example: v0 500, v1 1000, pick (100, 0.2 s) gives xn 0.1,
    // cos α ≈ 0.866 and h0 ≈ 28.9. When v1 ≤ v0, cos α is set to 0, and the velocity check below
    // then rejects the model.
    if (type == 0) {
      float xn = time[0] - distance[0] / vel[1];
      float sinalpha = vel[0] / vel[1];
      float coef = 1 - sinalpha * sinalpha;
      float cosalpha;
      if (coef > 0)
        cosalpha = (float) Math.sqrt(coef);
      else
        cosalpha = 0;
      h[0] = xn * vel[0] / (2 * cosalpha);
    }
    float v0 = 340;
    // The lower limit is the 340 value in metres, scaled to about 1115.5 when the distance unit
    // value is 2.
    int iunit = doc.getDistanceUnit().getValue();
    if (iunit == 2) { // foot
      v0 = v0 * 3.281f;
    }
    for (int i = 0; i < pointCount; i++) {
        if (vel[i] <= v0) {
            JOptionPane.showMessageDialog(frame, "Velocity must be larger than " + //Velocity of sound
                                          v0, "Error", JOptionPane.ERROR_MESSAGE);
            clearPickedPoints();
            return;
        }
    }
    if (type == 0) {
      for (int i = 1; i < pointCount; i++) {
        if (vel[i] <= vel[i - 1]) {
          JOptionPane.showMessageDialog(frame, "Velocity must increase", "Error",
                                        JOptionPane.ERROR_MESSAGE);
          clearPickedPoints();
          return;
        }
      }
    }
    // Depth passed to the app: the summed thickness of every layer except the last, times 1.4. For
    // example, 30 + 50 gives 112.
    float retValue = 0f;
    for (int i = 0; i < pointCount - 1; i++) {
        retValue += h[i];
    }

    retValue *= 1.4f;
    msg = "1D velocity model: " + pointCount + " Layers\n";
    // Every layer except the last is listed with its thickness; the loop leaves i at the last
    // layer, which is listed as infinite.
    int i=0;
    for (i = 0; i < pointCount - 1; i++)
        msg = msg + "Layer " + (i + 1) + ": Velocity = " + (int) vel[i] + ", Thickness = " + (int)h[i] + "\n";
    msg = msg + "Layer " + (i + 1) + ": Velocity = " + (int) vel[i] + ", Thickness = infinity\n";
    response = javax.swing.JOptionPane.showConfirmDialog(frame, msg, "Information",
                 javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.INFORMATION_MESSAGE);
    if (response == JOptionPane.OK_OPTION) {
      // gdoc is cleared so that a later viewModel(false) loads the initial model from file again.
      gdoc = null;
      app.createVelocityModel(2, type, time, distance, vel, h, retValue);
    }
  }

  /**
   * Stores the new size and asks the plot to recompute its bounds.
   */
  public void setPlotSize(double w, double h) {
    frameW = (float) w;
    frameH = (float) h;
    if (plotContainer != null) plotContainer.setNewBounds();
    return;
  }

  /**
   * Turns grid lines on or off by calling OnGridLine or OffGridLine, with hasGrid recording which
   * call ran last.
   */
  private void applyGrid() {
     if(plotContainer == null) return;
     if (hasGrid == true) {
        plotContainer.OffGridLine();
        hasGrid = false;
     } else {
        plotContainer.OnGridLine();
        hasGrid = true;
     }
  }

  /**
   * The dialog gets the open time file name, or null when no document is open.
   */
  private void runAddStatics() {
    String fileName = null;
    if (doc != null) fileName = app.timeFileName;
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    AddStaticsDialog d = new AddStaticsDialog(frame, fileName);
    d.addPropertyChangeListener(this);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * After the interval dialog is shown, its sleepTime is read back, and -1 leaves the current
   * delay unchanged. Only timers created later use the new delay.
   */
  private void readAutoInterval() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    IntervalDialog d = new IntervalDialog(frame, sleepTime);
    d.setSize(300, 150);
    d.setResizable(false);
    WindowUtil.showCentered(d);
    int temp;
    temp = d.sleepTime;
    if(temp != -1) sleepTime = temp;
  }

  private void dataInfo() {
    java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
    String timeFileName = app.timeFileName;
    DataInfoDialog d = new DataInfoDialog(frame, timeFileName);
    d.pack();
    WindowUtil.showCentered(d);
  }

  /**
   * Draws the previous shot's picks as a reference, then replays the current shot's stored picks
   * through addLinePoint. prePoints then becomes a copy of points. A shot with no stored picks
   * sets it to null, so the next shot draws no reference.
   */
  private void drawSingleOffsetPicks() {
    if(ViewType.type != ViewType.SINGLE_OFFSET) return;
    if(prePoints != null && prePoints.size()> 0) plotContainer.drawPrePickedPoints(prePoints);
    shotdata s = doc.getShots(doc.currentShot);
    if (s.pointCount > 0) {
      points.clear();
      for (int i = 0; i < s.pointCount; i++)
        plotContainer.addLinePoint(s.distance[i], s.time[i]);
      prePoints = (Vector)points.clone();
    } else prePoints = null;
  }

  /**
   * Drops all removed lines and redraws the full offset view, where poor picks can then be marked.
   */
  private void removePoorPicks() {
    doc.removeLineSet.clear();
    allShotOffset();
  }

  /**
   * Plots reciprocal errors. A result cached in doc.tError is drawn at once and the toolbar set
   * for this view; otherwise the calculation runs on a thread.
   */
  public void run_reciprocity() {
    shotIDs = new Vector();
    doc.removeLineSet.clear();
    clearPickedPoints();
    if(doc.tError != null ) {
      reciprocityError(doc.tError);
      recipButton.setEnabled(true);
      mtoolBar.getPrevButton().setEnabled(false);
      mtoolBar.getNextButton().setEnabled(false);
      mtoolBar.getClearButton().setEnabled(true);
      mtoolBar.getAutoButton().setEnabled(false);
      mtoolBar.getAutoBackButton().setEnabled(false);
      mtoolBar.getPoorPickSingleButton().setEnabled(false);
      mtoolBar.getSaveButton().setEnabled(false);
      mtoolBar.getBuildModelButton().setEnabled(false);
      return;
    }
    upDateProgressBar(" Wait, Calculating Reciprocity ...");

    reciprocityTask runTask = new reciprocityTask(this);
    runTask.start();
  }

  /**
   * Runs Reciprocity on the open time file and writes the result next to it; for example,
   * "line1.tt" gives "line1_recip.tt". The result is then read back and plotted. A nonzero status
   * or an exception shows an error and leaves the plot unchanged.
   */
  class reciprocityTask extends Thread implements Reciprocity.IterationListener {
    TravelTimeView view;
    public reciprocityTask(TravelTimeView v) {
      view = v;
    }
    public void run() {
      java.awt.Frame frame = JOptionPane.getFrameForComponent(view);
      String inname = app.timeFileName;
      int p = inname.lastIndexOf('.');
      String outname = inname.substring(0,p) + "_recip.tt";
      try
      {
        int type = 1;
        if (type == 1) {
          Reciprocity runner = new Reciprocity();
          runner.addIterationListener(this);
          int status = runner.run(inname, outname);
          if (status != 0) {
            String msg = "Error: Calculating reciprocity has been terminated.\n";
            msg = msg + runner.getErrorMessage().trim() + " !";
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        } else {
          Recipdat recipdat = new Recipdat(getStatusBar());
          int status = recipdat.run(inname, outname);
          if (status != 0) {
            String msg = "Error: Create Reciprocal Times has been terminated.";
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
          }
        }
      }
      catch (Exception e)
      {
        javax.swing.JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      reciprocityError(outname);

      recipButton.setEnabled(true);
      mtoolBar.getPrevButton().setEnabled(false);
      mtoolBar.getNextButton().setEnabled(false);
      mtoolBar.getClearButton().setEnabled(true);
      mtoolBar.getAutoButton().setEnabled(false);
      mtoolBar.getAutoBackButton().setEnabled(false);
      mtoolBar.getPoorPickSingleButton().setEnabled(false);
      mtoolBar.getSaveButton().setEnabled(false);
      mtoolBar.getBuildModelButton().setEnabled(false);
      return;
    }
    /**
     * Progress equals iteration/sum; for example, 3 of 12 gives 0.25.
     */
    public void iterationComplete(int iteration, int sum) {
      float v = (float)iteration / sum;
      view.upDateProgressBar(v);
    }
  }

  /**
   * Reads the one-point-per-shot result file and plots it. When nothing can be read, a warning
   * goes to the status bar.
   */
  public void reciprocityError(String filename) {
    shotdata points[];
    points = doc.readOnePointShot(filename);
    if(points != null) {
      reciprocityError(points);
    } else {
      upDateProgressBar(" Warning: There is no reciprocal data");
    }
  }

  /**
   * Plots each shot's source x against its error value as a layer titled "Reciprocal Errors". The
   * range and unit come from element 0, so the array must hold at least one element.
   */
  public void reciprocityError(shotdata points[]) {
    int iunit, size = points.length;
    float xmin, xmax, zmin, zmax;
    iunit=points[0].iunit;
    xmin=points[0].minRecX;xmax=points[0].maxRecX;
    zmin=points[0].minRecZ;zmax=points[0].maxRecZ;
    Point temp[] = new Point[size];
    for (int i = 0; i < size; i++) {
      temp[i] = new Point(points[i].sx, points[i].rt);
    }
    TravelTimeModel model = new TravelTimeModel(temp, Color.red, true, false);
    plotContainer.addLayModel(model, xmin, xmax, zmin, zmax, iunit, "Reciprocal Errors");
  }

  /**
   * Disables the offset-picking and saving buttons together.
   */
  public void offButton() {
    mtoolBar.getPoorPickButton().setEnabled(false);
    mtoolBar.getBuildButton().setEnabled(false);
    mtoolBar.getClearButton().setEnabled(false);
    mtoolBar.getSaveButton().setEnabled(false);
    mtoolBar.getBuildModelButton().setEnabled(false);
  }

  /**
   * Starts drawing for the current static mode. The offset modes draw nothing here; they are drawn
   * by their listeners.
   */
  private void setPlotModel() {
    if (ViewType.type == ViewType.ALL_SHOT) allShot();
    else if (ViewType.type == ViewType.SINGLE_SHOT) singleShot();
    else if (ViewType.type == ViewType.ALL_OFFSET) {}
    else if (ViewType.type == ViewType.SINGLE_OFFSET) {}
    else if (ViewType.type == ViewType.REMOVE_POOR) removePoorPicks();
  }

  /**
   * Redraws after a shot change. Velocity mode is left first, restoring the saved mode. A magnify
   * mode entered from a single view still redraws that view.
   */
  private void updatePlot() { // for one shot a time
    if(ViewType.type==ViewType.DISPLAY_VELOCITY&&preViewType!=-1) {
      ViewType.type=preViewType;
      preViewType=-1;
    }
    if (ViewType.type == ViewType.SINGLE_SHOT||(ViewType.type==ViewType.RESIZE&&preViewType==ViewType.SINGLE_SHOT)) singleShot();
    else if (ViewType.type == ViewType.SINGLE_OFFSET||(ViewType.type==ViewType.RESIZE&&preViewType==ViewType.SINGLE_OFFSET)) singleShotOffset();
  }

  /**
   * Empties the picked points and the plot's picks. Both points and plotContainer must be
   * non-null, which holds from documentOpened until dispose.
   */
  public void clearPickedPoints() {
    points.removeAllElements();
    plotContainer.clearPickedPoints();
  }

  /**
   * Outside single views, every removed line is dropped. In a single view, only lines whose first
   * point belongs to the current shot are dropped; the loop runs backwards so that removals do not
   * shift entries not yet checked.
   */
  public void deletePickedPoints() {
    if(ViewType.type!=ViewType.SINGLE_SHOT&&ViewType.type!=ViewType.SINGLE_OFFSET)
      doc.removeLineSet.clear();
    else {
      int nLine = doc.removeLineSet.size();
      for (int i = nLine - 1; i >= 0; i--) {
        Vector points = (Vector) doc.removeLineSet.get(i);
        Point pp = (Point) points.get(0);
        if(doc.currentShot==pp.ishot) doc.removeLineSet.removeElementAt(i);
      }
    }
    points.removeAllElements();
    plotContainer.clearPickedPoints();
  }

  /**
   * Toggles the overlay. With none loaded, the app is asked for one; otherwise the overlay
   * document is released and its layer removed.
   */
  private void overlay() {
    if (overlayDoc==null) app.overlay();
    else {
      overlayDoc.dispose();
      overlayDoc=null;
      plotContainer.removeOverlay();
    }
  }

  /**
   * Draws the overlay for the current mode. Magnify and grid-model modes entered from the all-shot
   * view count as all-shot, and grid-model mode entered from the all-offset view counts as
   * all-offset.
   */
  public void addOverLayModel(TravelTimeDoc d) {
      overlayDoc = d;
      if (overlayDoc == null) return;
      if (ViewType.type == ViewType.ALL_SHOT || (ViewType.type==ViewType.RESIZE&&preViewType==ViewType.ALL_SHOT) || (ViewType.type==ViewType.GRIDMODEL&&preViewType==ViewType.ALL_SHOT)) allShot_overlay();
      else if (ViewType.type == ViewType.SINGLE_SHOT) singleShot_overlay();
      else if (ViewType.type == ViewType.ALL_OFFSET ||(ViewType.type==ViewType.GRIDMODEL&&preViewType==ViewType.ALL_OFFSET)) allShotOffset_overlay();
      else if (ViewType.type == ViewType.SINGLE_OFFSET) singleShotOffset_overlay();
  }

  private void allShot_overlay() {
    if (overlayDoc==null) return;
    upDateProgressBar(" Loading overlay...");
    allShotTask_overlay task = new allShotTask_overlay();
    task.start();
  }

  /**
   * Builds one blue model from every overlay shot and adds it as the overlay. If a shot cannot be
   * read, the task stops without adding anything.
   */
  class allShotTask_overlay extends Thread {
    public void run() {
      TravelTimeModel model;
      shotdata shot;
      model=new TravelTimeModel(Color.blue, false, true);
      int ns = overlayDoc.getNumOfShots();
      int i, pStep;
      pStep = ns / 100 + 1;
      upDateProgressBar(0.01f);
      for (i = 0; i < ns; i++) {
        if (i % pStep == 0) upDateProgressBar((float) (i + 1) / ns);
        shot = overlayDoc.readShot(i);
        if (shot == null) return;
        model.drawPoint(shot.receivers, shot.sx);
        shot.receivers = null;
        shot = null;
      }
      plotContainer.addOverLayModel(model);
      upDateProgressBar(" Overlay Finished");
      upDateProgressBar(0);
    }
  }

  private void singleShot_overlay() {
    if (overlayDoc == null) return;
    // The overlay shot is read at the main document's current index, so both files must order
    // their shots the same way.
    shotdata shot = overlayDoc.readShot(doc.currentShot);
    if (shot == null) return;
    TravelTimeModel model = new TravelTimeModel(shot.receivers, shot.sx, Color.blue, true, true);
    shot = null;
    plotContainer.addOverLayModel(model);
    upDateProgressBar(" Overlay Finished");
    upDateProgressBar(0);
  }

  private void allShotOffset_overlay() {
    if(overlayDoc == null) return;
     allOffsetTask_overlay task = new allOffsetTask_overlay();
     task.start();
  }

  class allOffsetTask_overlay extends Thread {
    public void run() {
      float cell[][][] = overlayDoc.readAllShotOffset();
      if (cell == null) return;
      // The main document's bounds and cell count are used, so the overlay cells line up with the
      // main grid.
      float dx = (doc.dMax - doc.dMin) / doc.numCell;
      float dt = (doc.tMax - doc.tMin) / doc.numCell;
      TravelTimeModel model = new TravelTimeModel(cell, doc.dMin, doc.tMin, dx, dt,
            Color.blue, true, false, plotContainer._xMin, plotContainer._xMax,
            plotContainer._zMin, plotContainer._zMax);
      cell = null;
      plotContainer.addOverLayModel(model);
      upDateProgressBar(" Overlay Finished");
      upDateProgressBar(0);
    }
  }

  private void singleShotOffset_overlay() {
    if(overlayDoc == null) return;
    Point points[] = overlayDoc.readShotOffset(doc.currentShot);
    if(points==null) return;
    TravelTimeModel model = new TravelTimeModel(points, Color.blue, true, true);
    points = null;
    plotContainer.addOverLayModel(model);
    upDateProgressBar(" Overlay Finished");
    upDateProgressBar(0);
  }

  /**
   * With bool true, the user always picks a model file, and a load failure leaves gdoc null and
   * returns. With bool false, an existing gdoc is reused; otherwise the project's last "_init.mdl"
   * file is loaded when a project name is set, and the user is asked when it is not. The mode is
   * then saved and set to GRIDMODEL.
   */
  public void viewModel(boolean bool) {
    String fileName=null;
    if(bool) {
      gdoc = null;
      java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
      TomoFileDialog fileDialog = new TomoFileDialog(frame, "Input Initial Model File", FileDialog.LOAD, "*.mdl");
      fileName = fileDialog.getFileName();
      try    {
        gdoc = new GridModelDoc(fileName);
      } catch (Exception e)    {
        gdoc = null;
        return;
      }
    }
    if (gdoc == null) {
      if(FileNameManager.projectName != null&& !bool)
        fileName = FileNameManager.getLastFileName("_init.mdl");
      else {
        java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Input Initial Model File", FileDialog.LOAD, "*.mdl");
        fileName = fileDialog.getFileName();
      }
      if (fileName == null) return;
      try    {
        gdoc = new GridModelDoc(fileName);
      } catch (Exception e)    {
        gdoc = null;
        return;
      }
    }
    preViewType=ViewType.type;ViewType.type=ViewType.GRIDMODEL;viewType=ViewType.GRIDMODEL;
    buildModelPlot(gdoc);
  }

  /**
   * Draws the model on the shot map, which must be open, and enables its layer button.
   */
  private void buildModelPlot(GridModelDoc doc) {
    fr.shotMap.plotContainer.addGridModel(doc);
    fr.shotMap.enableLayerButton(true);
    this.getStatusBar().setText(" ");
  }

  /**
   * Shows the model velocity under the cursor. The grid is read row by row with nx columns, and
   * the cell width is used for both axes. For example, with xmin = zmin = 0, dx = 5 and nx = 100,
   * the point (12, 7) gives i = 2, j = 1 and index 102. Coordinates are cut to two decimals for
   * display.
   */
  public void modelVelocity(float x, float z) {
    if(gdoc==null) return;
    float xmin = gdoc.getXMin();
    float zmin = gdoc.getZMin();
    int nx = gdoc.getColumns();
    float dx = gdoc.getCellWidth();
    float[] grid = gdoc.getGrid();
    int i = (int)((x-xmin)/dx);
    int j = (int)((z-zmin)/dx);
    if(x<xmin||i>=nx) return;
    int index = nx*j+i;
    if(0<=index&&index<grid.length) {
      float velocity = grid[index];
      x = (int)(x*100)/100f;
      z = (int)(z*100)/100f;
      this.getStatusBar().setText(" Velocity "+velocity+" at ("+x+" , "+z+")");
    }
    return;
  }

  /**
   * Only "New_TravelTime" is handled: the mode is reset to ALL_SHOT and the file named in the new
   * value is opened.
   */
  public void propertyChange(java.beans.PropertyChangeEvent evt) {
    String prop_name = evt.getPropertyName();
    Object old_val = evt.getOldValue();
    Object new_val = evt.getNewValue();
    if(prop_name.equals("New_TravelTime")) {
      String name = (String)new_val;

      ViewType.type=ViewType.ALL_SHOT;
      app.autoOpen(name);
    }
  }

  /**
   * Sends the plot to the printer.
   */
  public void print() {
      PrinterAndCGM printer = new PrinterAndCGM();
      printer.printer(plotContainer);
      return;
  }

  /**
   * Exports the plot as CGM.
   */
  public void exportCGM() {
      PrinterAndCGM cgm = new PrinterAndCGM();
      cgm.cgm(plotContainer);
      return;
  }

  /**
   * Tells the app, through a "TravelTime_ModelSize" property change, that the model size has
   * changed.
   */
  public void upDateModelSize() {
      app.firePropertyChange(false, "TravelTime_ModelSize");
  }

  /**
   * Opens the interpolation dialog for the open time file.
   */
  private void interpolate() {
      java.awt.Frame frame = JOptionPane.getFrameForComponent(this);
      Interpolate dlg = new Interpolate(frame,app.timeFileName);
      dlg.pack();
      WindowUtil.showCentered(dlg);
  }

  /**
   * Loads a model from the given file name and switches to grid-model mode. A null name or a load
   * failure leaves the view unchanged, except that a failure clears gdoc.
   */
  public void viewModel(String fileName) {
    if(fileName == null) return;
    try    {
      gdoc = new GridModelDoc(fileName);
    } catch (Exception e)    {
      gdoc = null;
      return;
    }
    preViewType=ViewType.type;ViewType.type=ViewType.GRIDMODEL;viewType=ViewType.GRIDMODEL;
    buildModelPlot(gdoc);
  }

  /**
   * Removes only the color bar of the field model and lays the view out again.
   */
  private void removeColorBar() {
    if(model != null && model.colorBar != null) {
      remove(model.colorBar);
      this.invalidate();
      this.validate();
      this.repaint();
    }
  }

  /**
   * Needs an open shot map with a plot. The dialog starts from the plot's current number of
   * smoothing points.
   */
  private void smoothPoints() {
    if(fr.shotMap == null || fr.shotMap.plotContainer == null) return;
    int npx = fr.shotMap.plotContainer.getSmoothPoints();
    SmoothPointDialog2 d = new SmoothPointDialog2(fr, fr.shotMap.plotContainer, "Line Smooth Points", npx, 1);
    d.setSize(300, 150);
    WindowUtil.show(fr, d);
  }

  /**
   * Requires an open document with a current file. The shot map must also be open, because its
   * last layer file is passed to the dialog.
   */
  private void reduceTT2FD() {
    if(doc == null || doc.getCurrentFile() == null) {
      JOptionPane.showMessageDialog(this,"This function could not be used without displaying initial model");
      return;
    }
    String ttname = doc.getCurrentFile();
    ReduceTT2FDDialog d = new ReduceTT2FDDialog(fr, ttname, fr.shotMap.lastLayFile, app);
    WindowUtil.show(fr, d);
  }

  /**
   * Returns the shot ID stored for the current shot index.
   */
  public int getShotViewID() {
    return doc.getShots(doc.currentShot).shotID;
  }
}
