/*
 * Shows one seismic deliverable at a time in a single main panel and keeps a per-project text list
 * of which file was chosen for each kind: geometry, three velocity grids, statics, four SEG-Y
 * sections, plus an analysis history view. A menu item opens a file chooser, stores the path in
 * currentDeliverables, sets a force-reload flag and clicks the matching toolbar button, and the
 * button handler then rebuilds the document and plot. Grid and SEG-Y loads run on a ModelTask
 * thread, which swaps the result into the panel on the event thread only if that plot is still the
 * one on show. displayType is the shared selector: most toolbar and menu actions go only to the
 * plot of the current type. Saving copies the shown file into the DELIV directory, rewrites the
 * list and writes a JPEG screenshot.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarData;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.thrustLine.intvel.ColorRangeDialog;
import com.torvatec.tomoplus.statics.StaticsDoc;
import com.torvatec.tomoplus.statics.StaticsPlot;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Preferences;
import com.torvatec.util.PrinterAndCGM;
import com.torvatec.util.SaveJPEG;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Main frame of the ThrustLine delivery module. Each deliverable (geometry, velocity models,
 *  statics, migrated sections and the analysis history) is shown in the main panel, and the
 *  saved deliverables are recorded in the project's deliverable list.
 */


public class delivApp extends JFrame implements ComponentListener, GridPlot.Listener
                                              , GridDoc.Listener, History.Listener
                                              , RestoreCoordinateDialog.Listener {

  /**
   *  Module indices.
   */
  public static final int GEOM = 0;     
  /**
   * Module indices are the positions in currentDeliverables, the lines of the deliverable list
   * file and the toolbar buttons; GEOM is 0 and HISTORY the last one.
   */
  public static final int VIEWM  = 1;   
  public static final int STATS = 2;    
  public static final int RMSVEL = 3;   
  public static final int PSTM = 4;     
  public static final int DEMIG = 5;    
  public static final int INTVEL = 6;   
  public static final int POSTDM = 7;   
  public static final int PSDM = 8;  
  public static final int HISTORY = 9;  
  /**
   * Sizes currentDeliverables and the list file, so the file always has ten lines; the HISTORY
   * slot has no file of its own and stays NONE.
   */
  public static final int NUM_MODULES = 10;
  /**
   * Nine names for indices GEOM through PSDM only; saveIllustration rejects any
   * currentDisplayIndex outside that range, so HISTORY never indexes this array.
   */
  public static final String[] IMAGE_NAMES = {"geom.jpg","viewm.jpg","stats.jpg",
                                        "rmsvel.jpg", "pstm.jpg", "demig.jpg", "intvel.jpg", "postdm.jpg", "psdm.jpg"};
  /**
   * Fallback used when no project is open; the constructor replaces it with a DELIV folder beside
   * the project file.
   */
  private String DELIV_DIR = "/tmp/DELIV";

  /**
   * Marks an empty slot both in currentDeliverables and in the list file, where it is written and
   * read back as a literal line.
   */
  private static final String NONE = "NONE";
  /**
   * Passing null to setBorder removes the red SAVED_BORDER, so buttons lose their saved mark
   * whenever updateButtons runs.
   */
  private static final Border EMPTY_BORDER = null;
  private static final Border SAVED_BORDER = BorderFactory.createLineBorder(Color.red);
  /**
   * Suffix handed to FileNameManager.getFileName to form the project's deliverable list path, and
   * also the default save name "project_deliverable.txt".
   */
  private static final String DELIVERABLE = "_deliverable.txt";
  /**
   * One absolute path or NONE per module index, allocated in init; updateButtons resets every slot
   * from the list file, so each view handler saves its own slot before that call and restores it
   * afterwards.
   */
  private String[] currentDeliverables = null;
  /**
   * Starts at -1 so the first setDisplayType call always reports a change; it is set before the
   * matching load finishes and drives the dispatch in most actions.
   */
  private int displayType = -1;
  /**
   * Toggled by invertDirection; ModelTask checks it for every later load so a newly opened model
   * or section matches the direction already chosen.
   */
  private boolean invertPlot = false;

  /**
   * Each flag is set by a run_ method after a new file is picked and cleared by the matching
   * handler; it lets the handler reload even though run_ has already set displayType, which makes
   * the handler's own setDisplayType call return false.
   */
  private boolean statsForceReload = false;
  private boolean viewmForceReload = false;
  private boolean rmsvelForceReload = false;
  private boolean pstmForceReload = false;
  private boolean demigForceReload = false;
  private boolean intvelForceReload = false;
  private boolean postdmForceReload = false;
  private boolean psdmForceReload = false;

  private boolean geomForceReload = false;

  /**
   * Module whose view was last built by a handler or by runHistory; saveDeliv, saveIllustration
   * and saveAsHtmL look at this rather than displayType.
   */
  private int currentDisplayIndex = -1;

  /**
   * This is the main panel of delivApp. Whatever the application is GRID panel or TRACE panel,
   * the environment is one of the sub - panels of main panel.
   */
	protected JPanel mainPanel;

  /**
   * The objects of Document and Plot are defined here.
   */
  private GridDoc viewmdoc ; 	        //the document of the velocity model
  /**
   * Each handler disposes the previous document and plot before building new ones, while resetPlot
   * keeps the document and rebuilds only the plot from it.
   */
  private GridDoc rmsveldoc ; 	        //the document of the rms velocity model
  private GridDoc intveldoc ;           //the document of the interval velocity model
  private GridPlot viewmplot ; 		//the plot of the velocity model
  private GridPlot rmsvelplot ; 	//the plot of the rms velocity model
  private GridPlot intvelplot ; 	//the plot of the interval velocity model

  /**
   * Statics are loaded through TomoStatsTask rather than ModelTask.
   */
  private StaticsDoc statsDoc; 	                    //the document of the statics
  private StaticsPlot statsPlot; 	            //the plot of the statics
  /**
   * The four section plots share one TracePlot type; ModelTask tells them apart through its type
   * and paramIndex arguments.
   */
  private TracePlot tpstmplot; 	            //the prestack time migration section
  private TracePlot tpsdmplot; 	            //the prestack depth migration section
  private TracePlot tdemigplot; 	        //the demigration section
  private TracePlot tpostdmplot; 	        //the poststack depth migration section

  /**
   * Built synchronously by geom() and disposed each time geometry is reloaded.
   */
  private GeomPlot geomplot ; 

  /**
   * Replaced by each runHistory call; every view switch and exit calls saveData on it first so
   * nothing typed in the history view is lost.
   */
  private History history;
  /**
   * One entry per PlotParameters.PARAM_NAMES; ModelTask picks one by paramIndex: 0 for PSTM, 1 for
   * DEMIG, 2 for POSTDM and 3 for PSDM.
   */
  private PlotParameters[] plotParameters;

  private StatusBar statusBar;
  private delivMenu menu;
  private delivButton button;
  /**
   * Colour model index handed to every new ColorBarPlot; updateColor changes it and then rebuilds
   * the colour bars of the loaded grid views.
   */
  private int colorModel = 0;

  /**
   * Current frame width and height, refreshed by componentResized and passed to each new plot as
   * its size.
   */
  private int W = 850;
  private int H = 700;
  /**
   * Grid-line state passed to every plot built by ModelTask and flipped by onOffGrid.
   */
  private boolean hasGrid = false;

  /**
   * Only created when no geometry file exists at start-up; exit drops it and componentResized
   * skips it once null.
   */
  private BackgroundPanel bkpanel;
  /**
   * Null until a seismic colour item is chosen; setColors stores it and runSegy passes it to each
   * section loaded later.
   */
  private Color[] sgyColors;
    

  /**
   * Creates the delivery frame and the DELIV directory next to the project if needed.
   */
	public delivApp(String filename) {
    // The window title starts as "Delivery" and is later replaced by the shown file's path.
    super("Delivery");
    // The deliverable directory sits beside the project file: a project at a/b/line.prj gives
    // a/b/DELIV.
    if (FileNameManager.projectName != null) {
      File f = new File(FileNameManager.projectName);
      DELIV_DIR = f.getParent() + File.separator + "DELIV";
    }
    // mkdirs also creates missing parent folders; its result is not checked.
    if (!new File(DELIV_DIR).exists()) new File(DELIV_DIR).mkdirs();

    ImageIcon iconImage = Preferences.getResourceImageIcon("images/tomo.gif");
    setIconImage(iconImage.getImage());
    addComponentListener(this);
    setSize(W, H);
    // init needs the frame size set just above, because the background panel is sized from
    // getWidth and getHeight.
    init();
    
    // When setWindowParmeters returns false the frame is placed next to the main frame and shown
    // here; exit stores the window settings under the same "DELIVFrame" key.
    if (!FileNameManager.setWindowParmeters(this, "DELIVFrame")) {
      WindowUtil.showNext(FileNameManager.frame, this);
      setVisible(true);
    }

    // Closing the window goes through exit so history and window settings are saved before
    // disposal.
    WindowListener l = new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {exit();}
    };
    addWindowListener(l);
	}

  /**
   * constructs all the elements on the frame
  */
  private void init() {
    
    // Menu and toolbar must exist before updateButtons, which enables buttons and disables
    // menu.htmlItem and the slider.
    setMenu();
    setButton();

    // The array must be allocated before updateButtons fills every slot with NONE or a listed
    // path.
    currentDeliverables = new String[NUM_MODULES];
    button.saveBtn.setEnabled(true);
    updateButtons();
    // updateButtons stops below HISTORY, so the history button's border is cleared here instead.
    button.getDelivButton(HISTORY).setBorder(EMPTY_BORDER);

    //
    // setups the main panel
    //
    mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // One parameter set per name, each built with its own index, so paramIndex values 0 to 3 used
    // by ModelTask must stay within PARAM_NAMES.
    int n = PlotParameters.PARAM_NAMES.length;
    plotParameters = new PlotParameters[n];
    for (int i = 0; i < n; i++) plotParameters[i] = new PlotParameters(i);

    statusBar = new StatusBar();
		getContentPane().add(statusBar,BorderLayout.SOUTH);

    // With a project whose geometry .gdb file exists, geometry is shown at once; in every other
    // case the gray background panel fills the main panel.
    if (FileNameManager.projectName!=null && FileNameManager.getFileName(".gdb")!= null 
        && new File(FileNameManager.getFileName(".gdb")).exists()) {
      // Passing the name makes run_geom skip its file chooser.
      run_geom(FileNameManager.getFileName(".gdb"));
    }
    else {
      bkpanel = new BackgroundPanel(1026, 629);
      bkpanel.resizePaint(getWidth(), getHeight());
      mainPanel.add(bkpanel);
      mainPanel.setBackground(Color.GRAY);
    }
  }

  /**
   * Rebuilds slots and buttons from the list file: every slot becomes NONE, then line i names
   * module i's file relative to the list file's folder, so a third line "line_stats.sts" sets
   * STATS to <listdir>/line_stats.sts. Lines after the tenth are ignored, a short file leaves the
   * rest NONE, and a NONE line keeps its slot empty. Buttons are then enabled only for filled
   * slots, saved borders are cleared, and HTML export and the transparency slider are switched
   * off.
   */
  private void updateButtons() {
    for (int i = 0; i < NUM_MODULES; i++) currentDeliverables[i] = NONE;

    String fileName = FileNameManager.getFileName(DELIVERABLE);
    try {
      if (fileName != null) {
        File file = new File(fileName);
        if (file.exists()) {
          Scanner scanner = new Scanner(file);
          // The loop stops at whichever comes first, the end of the file or NUM_MODULES lines.
          for (int i = 0; scanner.hasNextLine() && i < NUM_MODULES; i++) {
            String fname = scanner.nextLine().trim();
            // Names are joined to the list file's folder, which matches saveDeliv writing base
            // names only.
            if (!fname.equals(NONE)) 
              currentDeliverables[i] = file.getParent() + File.separator + fname;
          }
          scanner.close();
        }
      }
    }
    catch (Exception e) {
      JOptionPane.showMessageDialog(this, fileName + e.getMessage(), 
                           "Warning", JOptionPane.WARNING_MESSAGE);
    }

    // HISTORY is excluded, so the history button stays enabled no matter what the list holds.
    for (int i = 0; i < HISTORY; i++) {
      button.getDelivButton(i).setEnabled(!currentDeliverables[i].equals(NONE));
      button.getDelivButton(i).setBorder(EMPTY_BORDER);
    }
    // HTML export belongs to the history view and runHistory re-enables it; displayOverlay
    // re-enables the slider.
    menu.htmlItem.setEnabled(false);
    button.slider.setEnabled(false);
  }

  /**
   * Menu items mostly open a file chooser through a run_ method, while the toolbar buttons set up
   * in setButton show the slot's current file.
   */
  private void setMenu() {
    //
    // setups the menu bar
    //
    menu = new delivMenu();
    setJMenuBar(menu.createMenu());

    //
    // set listeners for menu items
    //

    // set "Geometry" listener
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_geom(null);
      }
    };
    menu.geomItem.addActionListener(l);
     
    // set "Viewm" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_viewm();
      }
    };
    menu.viewmItem.addActionListener(l);

    // set "Statics" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_stats();
      }
    };
    menu.statsItem.addActionListener(l);

    // set "RmsVel" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_rmsvel(null);
      }
    };
    menu.rmsvelItem.addActionListener(l);
     
    // set "IntVel" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_intvel(null);
      }
    };
    menu.intvelItem.addActionListener(l);
     
    //
    // set "PSDM" listener 
    //
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_psdm(null);
      }
    };
    menu.psdmItem.addActionListener(l);

    // set "PSTM" listener 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_pstm(null);
      }
    };
    menu.pstmItem.addActionListener(l);

    // set "Demig" listener 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_demig(null);
      }
    };
    menu.demigItem.addActionListener(l);

    // set "PostDepth" listener 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run_postdm(null);
      }
    };
    menu.postdmItem.addActionListener(l);

    // overlayModel runs on its own thread under a wait cursor; displayOverlay hands the drawing
    // back to the event thread, and the cursor is reset when the thread ends.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        new Thread("OverLay") {
          public void run() {
            overlayModel();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
        }.start();
      }
    };
    menu.overlayModelItem.addActionListener(l);

    // set "Save History" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { saveHistory();}
    };
    menu.saveHistoryItem.addActionListener(l);

    //
    // set "Crooked Line" listener 
    //
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { restoreCrooked();}
    };
    menu.crookedItem.addActionListener(l);

    // set printer
    l = new ActionListener() { public void actionPerformed(ActionEvent e) { printer();} };
    menu.printItem.addActionListener(l);

    l = new ActionListener() { public void actionPerformed(ActionEvent e) { saveAsHtmL();} };
    menu.htmlItem.addActionListener(l);

    // set cgm
    l = new ActionListener() { public void actionPerformed(ActionEvent e) { cgm();} };
    menu.cgmItem.addActionListener(l);
     
    // set "Create JPEG"
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { jpeg();}
    };
    menu.jpegItem.addActionListener(l);
     
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {exit();}
    };
    menu.closeFile.addActionListener(l);

    // set for "Information" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { information();}
    };
    menu.informationItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {onOffGrid();}
    };
    menu.hasGridItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {panelLine();}
    };
    menu.panelLineItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { invertDirection();}
    };
    menu.directionItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {traceControl();}
    };
    menu.traceItem.addActionListener(l);

    // Each grid colour item sets the colour model index passed unchanged to ColorBarPlot;
    // updateColor then rebuilds the colour bars of all three grid views.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(2);}
    };
    menu.jcColorRainbow.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(3);}
    };
    menu.colorRainbowC.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(0);}
    };
    menu.colorRainbow.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(4);}
    };
    menu.colorFantasy.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(5);}
    };
    menu.colorSeismic.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(1);}
    };
    menu.colorNature.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { updateColor(7);}
    };
    menu.colorGray.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { colorbarRange();}
    };
    menu.colorbarRange.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { manual(); }
    };
    menu.aboutItem.addActionListener(l);

    // Unlike the grid items, these build ColorBarData palettes and send them through setColors to
    // the seismic sections only.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Color[] colors = new ColorBarData(5).getColorData();
        delivApp.this.setColors(colors);
      }
    };
    menu.colorRedBlue.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Color[] colors = new ColorBarData(7).getColorData();
        delivApp.this.setColors(colors);
      }
    };
    menu.colorBlackW.addActionListener(l);

    // Palette read from a colour map resource and applied to sections the same way.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setColors(Preferences.loadCMPColor("colormap/yellow_white.cmp"));
      }
    };
    menu.colorYellow.addActionListener(l);
  }

  /**
   * Recolours only the section on show, but always stores the palette in sgyColors so that
   * sections loaded later through runSegy start with it.
   */
  private void setColors(Color[] colors) {
    if (displayType == PSTM && tpstmplot != null) {
      tpstmplot.updateColors(colors);
    }
    else if (displayType == PSDM && tpsdmplot != null) {
      tpsdmplot.updateColors(colors);
    }
    else if (displayType == DEMIG && tdemigplot != null) {
      tdemigplot.updateColors(colors);
    }
    else if (displayType == POSTDM && tpostdmplot != null) {
      tpostdmplot.updateColors(colors);
    }
    sgyColors = colors;
  }

  /**
   * Toolbar buttons call the view handlers directly without a chooser; the run_ methods reach the
   * same handlers by clicking these buttons.
   */
  private void setButton() {
    button = new delivButton();
    getContentPane().add(button,BorderLayout.NORTH);
     
    // set "Geometry" listener
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {geom();}
    };
    button.getDelivButton(GEOM).addActionListener(l);
     
    // set "Viewm" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {viewm();}
    };
    button.getDelivButton(VIEWM).addActionListener(l);
     
    // set "Statics" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {stats();}
    };
    button.getDelivButton(STATS).addActionListener(l);
     
    // set "RmsVel" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {rmsvel();}
    };
    button.getDelivButton(RMSVEL).addActionListener(l);
     
    // set "PSTM" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {pstm();}
    };
    button.getDelivButton(PSTM).addActionListener(l);
     
    // set "Demig" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {demig();}
    };
    button.getDelivButton(DEMIG).addActionListener(l);
     
    // set "IntVel" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {intvel();}
    };
    button.getDelivButton(INTVEL).addActionListener(l);
     
    // set "PostDepth" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {postdm();}
    };
    button.getDelivButton(POSTDM).addActionListener(l);
     
    // set "PSDM" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {psdm();}
    };
    button.getDelivButton(PSDM).addActionListener(l);

    // set "History" listener
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {runHistory();}
    };
    button.getDelivButton(HISTORY).addActionListener(l);
     
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {fitIn();}
    };
    button.fitButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {zoomIn();}
    };
    button.zoomInButton.addActionListener(l);
 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {zoomOut();}
    };
    button.zoomOutButton.addActionListener(l);
     
    // Runs on the event thread under a wait cursor: the screenshot of the current view is written
    // first, then the deliverable is copied and the list rewritten.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        saveIllustration();
        saveDeliv();
        setCursor(Cursor.getDefaultCursor());
      }
    };
    button.saveBtn.addActionListener(l);
     
    // The horizontal zoom buttons pass factors to setTraceScale: zoom-in uses 0.5 via
    // reduceTracesPerInch, zoom-out 2.0 via increaseTracesPerInch.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { reduceTracesPerInch();}
    };
    button.zoomInhButton.addActionListener(l);
 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {increaseTracesPerInch();}
    };
    button.zoomOuthButton.addActionListener(l);

    // The vertical zoom buttons pass 2.0 (zoom-in, reduceSamplesPerInch) and 0.5 (zoom-out,
    // increaseSamplesPerInch) to setSampleScale.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { reduceSamplesPerInch();}
    };
    button.zoomInzButton.addActionListener(l);
 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {increaseSamplesPerInch();}
    };
    button.zoomOutzButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {setAmpUpDown(false);}
    };
    button.ampdownButton.addActionListener(l);
 
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {setAmpUpDown(true);}
    };
    button.ampupButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) { traceControl();}
    };
    button.controlButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {traceAGCControl();}
    };
    button.agcButton.addActionListener(l);

    // The phase text is parsed as a float and cut toward zero, so "45.7" gives 45 and "-30.2"
    // gives -30; blank text does nothing and non-numeric text shows a warning.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String angle = button.phaseButton.getText();
        try {
          if (angle.trim().length() > 0) phaseRotation((int) Float.parseFloat(angle.trim()));
        }
        catch (NumberFormatException ex) {
          JOptionPane.showMessageDialog(delivApp.this, angle + " is not a valid phase angle.",
                                        "Warning", JOptionPane.WARNING_MESSAGE);
        }
      }
    };
    button.phaseButton.addActionListener(l);

    // Every slider move goes straight to the shown section's transparency; other views ignore it.
    ChangeListener c = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        int v = button.slider.getValue();
        delivApp.this.updateTransparency(v);
      }
    };
    button.slider.addChangeListener(c);
  }

  /**
   * Sends the AGC button's text to the section on show; like the other section actions, it does
   * nothing when the current view is a grid, geometry, statics or history, or the plot is null.
   */
  private void traceAGCControl() {
    if (displayType == PSTM && tpstmplot != null) {
      tpstmplot.traceAGCControl(button.agcButton.getText());
    }
    else if (displayType == PSDM && tpsdmplot != null) {
      tpsdmplot.traceAGCControl(button.agcButton.getText());
    }
    else if (displayType == DEMIG && tdemigplot != null) {
      tdemigplot.traceAGCControl(button.agcButton.getText());
    }
    else if (displayType == POSTDM && tpostdmplot != null) {
      tpostdmplot.traceAGCControl(button.agcButton.getText());
    }
  }

  /**
   * True raises and false lowers amplitude on the shown section only.
   */
  private void setAmpUpDown(boolean up) {
    if (displayType == PSTM && tpstmplot != null) {
      tpstmplot.setAmpUpDown(up);
    }
    else if (displayType == PSDM && tpsdmplot != null) {
      tpsdmplot.setAmpUpDown(up);
    }
    else if (displayType == DEMIG && tdemigplot != null) {
      tdemigplot.setAmpUpDown(up);
    }
    else if(displayType == POSTDM && tpostdmplot != null) {
      tpostdmplot.setAmpUpDown(up);
    }
  }

  /**
   * Saves history and window settings, then fires a DELIV_Close property change with a null old
   * value so registered listeners are always notified before the frame is hidden and disposed.
   */
  private void exit() {
    if (history != null) history.saveData();
    FileNameManager.savedWindowParmeters(this, "DELIVFrame");
    firePropertyChange(true, "DELIV_Close");
    bkpanel = null;
    setVisible(false);
    dispose();
  }

  /**
   * A null or empty name opens a *.gdb chooser that returns only existing files. If geometry is
   * already shown with the same file nothing happens; otherwise the slot and reload flag are set
   * and the button is clicked so loading goes through geom(). displayType has already switched
   * here, which is why geom() relies on geomForceReload to proceed.
   */
  private void run_geom(String name) {
    if (history != null) history.saveData();
    if (name == null || name.length() < 1) {
      name = getFileName("*.gdb");
      if (name == null || name.length() < 1) return;
    }
    boolean viewTypeChanged = setDisplayType(GEOM);
    boolean fileChanged = !name.equals(currentDeliverables[GEOM]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[GEOM] = name;
    geomForceReload = true;
    button.getDelivButton(GEOM).setEnabled(true);
    button.getDelivButton(GEOM).doClick();
  }

  /**
   * Proceeds when geometry is newly selected or a reload was requested; unlike the other views it
   * loads synchronously on the event thread.
   */
  private void geom() {
    if (history != null) history.saveData();
    if (!setDisplayType(GEOM) && !geomForceReload) return;
    // updateButtons would overwrite the slot with the listed file, so the chosen path is saved and
    // restored around it.
    String nameToKeep = currentDeliverables[GEOM];
    updateButtons();
    currentDeliverables[GEOM] = nameToKeep;
    currentDisplayIndex = GEOM;
    geomForceReload = false;
    if (geomplot != null) geomplot.dispose();
    String fileName = nameToKeep;
    GeomGdbDoc geomdoc = new GeomGdbDoc(statusBar);
    // If opening fails only a debug message is printed, and the panel keeps what it showed.
    if (geomdoc.open(nameToKeep)) {
      // This PlotParameters is the geom package's class, built from the file name, not an entry of
      // the plotParameters field.
      geomplot=new GeomPlot(geomdoc, new com.torvatec.geom.PlotParameters(fileName), W, H);
      setTitle(currentDeliverables[GEOM]);
      // Zoom and trace controls are off for geometry; fit, zoom in and zoom out still reach
      // geomplot.
      button.setZoomButtonEnabled(false);
      button.setTraceEnabled(false);
      mainPanel.removeAll();
      mainPanel.add(geomplot, BorderLayout.CENTER);
      invalidate();
      validate();
      repaint();
    } else Debug.printMessage("Error when loading " + nameToKeep);
  }

  /**
   * Shows the tomography velocity model; the model is loaded in a background thread.
   */
  private void viewm() {
    // Same gate and slot restore as geom(); the model plot is inverted and the load runs on a
    // ModelTask with type 0 and paramIndex -1, which the grid path never reads.
    if (history != null) history.saveData();
    if (!setDisplayType(VIEWM) && !viewmForceReload) return;
    String nameToKeep = currentDeliverables[VIEWM];
    updateButtons();
    currentDeliverables[VIEWM] = nameToKeep;
    currentDisplayIndex = VIEWM;
    viewmForceReload = false;
    setTitle(currentDeliverables[VIEWM]);
    // Old document and plot are disposed before replacements exist, so the panel still shows the
    // old plot until the new load swaps it.
    if (viewmdoc != null) viewmdoc.dispose();
    if (viewmplot != null) viewmplot.dispose();
    viewmdoc = new GridDoc("Tomography Velocity", null);
    viewmplot = new GridPlot();
    viewmplot.invertPlot = true;
    button.setZoomButtonEnabled(false);
    button.setTraceEnabled(false);
    ModelTask task = new ModelTask(currentDeliverables[VIEWM], viewmdoc, viewmplot, null, 0, -1);
    task.start();
  }

  /**
   * Shows the statics; the statics are loaded in a background task.
   */
  private void stats() {
    // Same gate and slot restore as the other handlers; statics use StaticsDoc and StaticsPlot
    // loaded through TomoStatsTask.
    if (history != null) history.saveData();
    if (!setDisplayType(STATS) && !statsForceReload) return;
    String nameToKeep = currentDeliverables[STATS];
    updateButtons();
    currentDeliverables[STATS] = nameToKeep;
    currentDisplayIndex = STATS;
    statsForceReload = false;
    setTitle(currentDeliverables[STATS]);
    if (statsDoc != null) statsDoc.dispose();
    if (statsPlot != null) statsPlot.dispose();
    // If StaticsDoc cannot be built the stack trace is printed and the method returns, with the
    // previous statics document and plot already disposed.
    try { statsDoc = new StaticsDoc(nameToKeep); }
    catch (Exception e) { Debug.printStackTrace(e); return; }
    statsPlot = new StaticsPlot(W, H);
    statsPlot.setDocument(statsDoc);
    button.setZoomButtonEnabled(false);
    button.setTraceEnabled(false);
    TomoStatsTask task = new TomoStatsTask(currentDeliverables[STATS], statsDoc, statsPlot, this);
    task.start();
  }

  /**
   * Always opens a *.sts chooser; cancel or a missing file changes nothing, and an unchanged view
   * and file return early.
   */
  private void run_stats() {
    if (history != null) history.saveData();
    String name = getFileName("*.sts");
    if (name == null || name.length() < 1) return;
    boolean viewTypeChanged = setDisplayType(STATS);
    boolean fileChanged = !name.equals(currentDeliverables[STATS]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[STATS] = name;
    statsForceReload = true;
    button.getDelivButton(STATS).setEnabled(true);
    button.getDelivButton(STATS).doClick();
  }

  /**
   * Same flow as run_stats with a *.mdl chooser for the tomography model.
   */
  private void run_viewm() {
    if (history != null) history.saveData();
    String name = getFileName("*.mdl");
    if (name == null || name.length() < 1) return;
    boolean viewTypeChanged = setDisplayType(VIEWM);
    boolean fileChanged = !name.equals(currentDeliverables[VIEWM]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[VIEWM] = name;
    viewmForceReload = true;
    button.getDelivButton(VIEWM).setEnabled(true);
    button.getDelivButton(VIEWM).doClick();
  }

  /**
   * Loads the RMS slot asynchronously; unlike the tomography and interval views the plot is not
   * inverted.
   */
  private void rmsvel() {
    if (history != null) history.saveData();
    if (!setDisplayType(RMSVEL) && !rmsvelForceReload) return;
    String nameToKeep = currentDeliverables[RMSVEL];
    updateButtons();
    currentDeliverables[RMSVEL] = nameToKeep;
    currentDisplayIndex = RMSVEL;
    rmsvelForceReload = false;
    setTitle(currentDeliverables[RMSVEL]);
    if (rmsveldoc != null) rmsveldoc.dispose();
    if (rmsvelplot != null) rmsvelplot.dispose();

    String msg = "RMS Velocity";
    // A file ending in _int.mdl is labelled "Interval Velocity", e.g. line_rmsvel_int.mdl; any
    // other name keeps "RMS Velocity".
    if (currentDeliverables[RMSVEL].endsWith("_int.mdl")) msg = "Interval Velocity";
    rmsveldoc = new GridDoc(msg, "Time (s)");
    rmsvelplot = new GridPlot();
    button.setZoomButtonEnabled(false);
    button.setTraceEnabled(false);
    ModelTask task = new ModelTask(currentDeliverables[RMSVEL], rmsveldoc, rmsvelplot, null, 0, -1);
    task.start();
  }

  /**
   * The chooser filter is *_rmsvel*.mdl. A pick equal to fileName returns early; menu calls pass
   * null and String.equals(null) is false, so that check never stops them.
   */
  private void run_rmsvel(String fileName) {
    if (history != null) history.saveData();
    String name = getFileName("*_rmsvel*.mdl");
    if (name == null || name.length() < 1) return;
    if (name.equals(fileName)) return;
    boolean viewTypeChanged = setDisplayType(RMSVEL);
    boolean fileChanged = !name.equals(currentDeliverables[RMSVEL]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[RMSVEL] = name;
    rmsvelForceReload = true;
    button.getDelivButton(RMSVEL).setEnabled(true);
    button.getDelivButton(RMSVEL).doClick();
  }

  /**
   * Shows the prestack time migration section; the SEG-Y file is loaded in a background thread.
   */
  private void pstm() {
    // Loads the PSTM slot into a new section plot; ModelTask type 1 and paramIndex 0 select time
    // display and the first parameter set.
    if (history != null) history.saveData();
    if (!setDisplayType(PSTM) && !pstmForceReload) return;
    String nameToKeep = currentDeliverables[PSTM];
    updateButtons();
    currentDeliverables[PSTM] = nameToKeep;
    currentDisplayIndex = PSTM;
    pstmForceReload = false;
    setTitle(currentDeliverables[PSTM]);
    if (tpstmplot != null) tpstmplot.dispose();

    tpstmplot = new TracePlot("Prestack Time Migration");
    // The file name is handed to the plot before loading so getFileName and header analysis can
    // use it.
    tpstmplot.setSgeyInformation(currentDeliverables[PSTM]);
    // Zoom and trace controls apply to sections and are enabled here.
    button.setZoomButtonEnabled(true);
    button.setTraceEnabled(true);
    ModelTask task = new ModelTask(currentDeliverables[PSTM], null, null, tpstmplot, 1, 0);
    task.start();
  }

  /**
   * Same flow as run_rmsvel with a *_pstm*.sgy chooser.
   */
  private void run_pstm(String fileName) {
    if (history != null) history.saveData();
    String name = getFileName("*_pstm*.sgy");
    if (name == null || name.length() < 1) return;
    if (name.equals(fileName)) return;
    boolean viewTypeChanged = setDisplayType(PSTM);
    boolean fileChanged = !name.equals(currentDeliverables[PSTM]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[PSTM] = name;
    pstmForceReload = true;
    button.getDelivButton(PSTM).setEnabled(true);
    Debug.printMessage("Enable PSTM Button");
    button.getDelivButton(PSTM).doClick();
  }

  /**
   * Demigration section: ModelTask type 1 with paramIndex 1.
   */
  private void demig() {
    if (history != null) history.saveData();
    if (!setDisplayType(DEMIG) && !demigForceReload) return;
    String nameToKeep = currentDeliverables[DEMIG];
    updateButtons();
    currentDeliverables[DEMIG] = nameToKeep;
    currentDisplayIndex = DEMIG;
    demigForceReload = false;
    setTitle(currentDeliverables[DEMIG]);
    if (tdemigplot != null) tdemigplot.dispose();

    tdemigplot = new TracePlot("Demigration");
    tdemigplot.setSgeyInformation(currentDeliverables[DEMIG]);
    button.setZoomButtonEnabled(true);
    button.setTraceEnabled(true);
    ModelTask task = new ModelTask(currentDeliverables[DEMIG], null, null, tdemigplot, 1, 1);
    task.start();
  }

  /**
   * Same flow as run_pstm with a *_demig*.sgy chooser.
   */
  private void run_demig(String fileName) {
    if (history != null) history.saveData();
    String name = getFileName("*_demig*.sgy");
    if (name == null || name.length() < 1) return;
    if (name.equals(fileName)) return;
    boolean viewTypeChanged = setDisplayType(DEMIG);
    boolean fileChanged = !name.equals(currentDeliverables[DEMIG]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[DEMIG] = name;
    demigForceReload = true;
    button.getDelivButton(DEMIG).setEnabled(true);
    button.getDelivButton(DEMIG).doClick();
  }

  /**
   * Shows the interval velocity model; the model is loaded in a background thread.
   */
  private void intvel() {
    // Same gate and slot restore as the other handlers; the interval model plot is inverted like
    // the tomography model.
    if (history != null) history.saveData();
    if (!setDisplayType(INTVEL) && !intvelForceReload) return;
    String nameToKeep = currentDeliverables[INTVEL];
    updateButtons();
    currentDeliverables[INTVEL] = nameToKeep;
    currentDisplayIndex = INTVEL;
    intvelForceReload = false;
    setTitle(currentDeliverables[INTVEL]);
    if (intveldoc != null) intveldoc.dispose();
    if (intvelplot != null) intvelplot.dispose();
    intveldoc = new GridDoc("Interval Velocity", null);
    intvelplot = new GridPlot();
    intvelplot.invertPlot = true;
    button.setZoomButtonEnabled(false);
    button.setTraceEnabled(true);
    ModelTask task = new ModelTask(currentDeliverables[INTVEL], intveldoc, intvelplot, null, 0, -1);
    task.start();
  }

  /**
   * Interval models are chosen with a *_velmod*.mdl filter; unlike the other run_ methods the
   * fileName argument is not compared.
   */
  private void run_intvel(String fileName) {
    if (history != null) history.saveData();
    String name = getFileName("*_velmod*.mdl");
    if (name == null || name.length() < 1) return;
    boolean viewTypeChanged = setDisplayType(INTVEL);
    boolean fileChanged = !name.equals(currentDeliverables[INTVEL]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[INTVEL] = name;
    intvelForceReload = true;
    button.getDelivButton(INTVEL).setEnabled(true);
    button.getDelivButton(INTVEL).doClick();
  }

  /**
   * Poststack depth section: the plot's displayType is set to 1 and ModelTask gets type 2 with
   * paramIndex 2.
   */
  private void postdm() {
    if (history != null) history.saveData();
    if (!setDisplayType(POSTDM) && !postdmForceReload) return;
    String nameToKeep = currentDeliverables[POSTDM];
    updateButtons();
    currentDeliverables[POSTDM] = nameToKeep;
    currentDisplayIndex = POSTDM;
    postdmForceReload = false;
    setTitle(currentDeliverables[POSTDM]);
    if (tpostdmplot != null) tpostdmplot.dispose();
    tpostdmplot = new TracePlot("Poststack Depth Migration");
    tpostdmplot.setSgeyInformation(currentDeliverables[POSTDM]);
    tpostdmplot.displayType = 1;
    button.setZoomButtonEnabled(true);
    button.setTraceEnabled(true);
    ModelTask task = new ModelTask(currentDeliverables[POSTDM], null, null, tpostdmplot, 2, 2);
    task.start();
  }

  /**
   * Same flow as run_pstm with a *_postdm*.sgy chooser.
   */
  private void run_postdm(String fileName) {
    if (history != null) history.saveData();
    String name = getFileName("*_postdm*.sgy");
    if (name == null || name.length() < 1) return;
    if (name.equals(fileName)) return;
    boolean viewTypeChanged = setDisplayType(POSTDM);
    boolean fileChanged = !name.equals(currentDeliverables[POSTDM]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[POSTDM] = name;
    postdmForceReload = true;
    button.getDelivButton(POSTDM).setEnabled(true);
    button.getDelivButton(POSTDM).doClick();
  }

  /**
   * Prestack depth section: plot displayType 1, ModelTask type 2 with paramIndex 3.
   */
  private void psdm() {
    if (history != null) history.saveData();
    if (!setDisplayType(PSDM) && !psdmForceReload) return;
    String nameToKeep = currentDeliverables[PSDM];
    updateButtons();
    currentDeliverables[PSDM] = nameToKeep;
    currentDisplayIndex = PSDM;
    psdmForceReload = false;
    setTitle(currentDeliverables[PSDM]);
    if (tpsdmplot != null) tpsdmplot.dispose();
    tpsdmplot = new TracePlot("Prestack Depth Migration");
    tpsdmplot.setSgeyInformation(currentDeliverables[PSDM]);
    tpsdmplot.displayType = 1;
    button.setZoomButtonEnabled(true);
    button.setTraceEnabled(true);
    ModelTask task = new ModelTask(currentDeliverables[PSDM], null, null, tpsdmplot, 2, 3);
    task.start();
  }

  /**
   * Its filter *psdm*.sgy has no leading underscore, so names such as linepsdm.sgy also match.
   */
  private void run_psdm(String fileName) {
    if (history != null) history.saveData();
    String name = getFileName("*psdm*.sgy");
    if (name == null || name.length() < 1) return;
    if (name.equals(fileName)) return;
    boolean viewTypeChanged = setDisplayType(PSDM);
    boolean fileChanged = !name.equals(currentDeliverables[PSDM]);
    if (!viewTypeChanged && !fileChanged) return;
    currentDeliverables[PSDM] = name;
    psdmForceReload = true;
    button.getDelivButton(PSDM).setEnabled(true);
    button.getDelivButton(PSDM).doClick();
  }

  /**
   * Does nothing when the history is already shown; otherwise builds a new History from the
   * current slots, the previous display type and the frame width less 100 pixels.
   */
  private void runHistory() {
    if (displayType == HISTORY) return;
    // Setting HISTORY here makes saveDeliv refuse to save and lets saveAsHtmL write the page.
    currentDisplayIndex = HISTORY;
    // setDisplayType runs only after this, so History receives the type shown before the switch.
    history = new History(this, currentDeliverables, displayType, getWidth()-100);
    mainPanel.removeAll();
    mainPanel.add(history, BorderLayout.CENTER);
    setDisplayType(HISTORY);
    setTitle("Analysis History");
    button.setTraceEnabled(false);
    invalidate();
    validate();
    repaint();
    menu.htmlItem.setEnabled(true);
  }

  /**
   * Lets the listener objects that receive this frame change its title.
   */
  public void updateTitle(String title) {
    setTitle(title);
  }

  /**
   * Compares by identity, so only the exact plot object held for the current type counts; if PSTM
   * is clicked and then VIEWM before the section finishes loading, displayType is VIEWM and the
   * section result is dropped.
   */
  private boolean isShown(Object plot) {
    return (displayType == VIEWM && plot == viewmplot) || (displayType == RMSVEL && plot == rmsvelplot)
        || (displayType == INTVEL && plot == intvelplot) || (displayType == PSTM && plot == tpstmplot)
        || (displayType == PSDM && plot == tpsdmplot) || (displayType == DEMIG && plot == tdemigplot)
        || (displayType == POSTDM && plot == tpostdmplot);
  }

  /**
   * Returns true only when the type changes; the overlay menu item is enabled just for the four
   * section types.
   */
  private boolean setDisplayType(int type) {
    if (displayType == type) return false;
    displayType = type;
    menu.overlayModelItem.setEnabled(type == PSDM || type==PSTM 
                                  || type == DEMIG || type==POSTDM);
    return true;
  }

  /**
   * Grid views print with their colour bar, sections print their seismic plot, and history prints
   * itself; geometry and statics print nothing.
   */
  private void printer() {
    if (displayType == VIEWM && viewmplot != null) printGraph(viewmplot, viewmplot.colorMap);
    else if (displayType == RMSVEL && rmsvelplot != null) printGraph(rmsvelplot, rmsvelplot.colorMap);
    else if (displayType == INTVEL && intvelplot != null) printGraph(intvelplot, intvelplot.colorMap);
    else if (displayType == PSTM && tpstmplot != null) printTrace(tpstmplot._plot);
    else if (displayType == PSDM && tpsdmplot != null) printTrace(tpsdmplot._plot);
    else if (displayType == DEMIG && tdemigplot != null) printTrace(tdemigplot._plot);
    else if (displayType == POSTDM && tpostdmplot != null) printTrace(tpostdmplot._plot);
    else if (displayType == HISTORY && history != null) history.print();
  }
     
  private void printGraph(cgPlot plot, ColorBarPlot colorMap) {
    PrinterAndCGM printer = new PrinterAndCGM();
    // The colour bar is whitened for output, and resetPlot afterwards rebuilds the grid plot with
    // a fresh light-gray colour bar from getColorBar.
    colorMap.setBackgroundColor(Color.white);
    printer.printer(colorMap._colorBar, plot);
    resetPlot();
  }

  private void printTrace(cgSeismicPlot plot) {
    PrinterAndCGM printer = new PrinterAndCGM();
    // The current export bounds are set back on the plot before it is handed to the printer.
    plot.setExportBounds(plot.getExportBounds());
    printer.printer(plot);
  }
     
  /**
   * Same dispatch as printer but with CGM output; the history view has no CGM export.
   */
  private void cgm() {
    if (displayType == VIEWM && viewmplot != null) cgmGraph(viewmplot, viewmplot.colorMap);
    else if (displayType == RMSVEL && rmsvelplot != null) cgmGraph(rmsvelplot, rmsvelplot.colorMap);
    else if (displayType == INTVEL && intvelplot != null) cgmGraph(intvelplot, intvelplot.colorMap);
    else if (displayType == PSTM && tpstmplot != null) cgmTrace(tpstmplot._plot);
    else if (displayType == PSDM && tpsdmplot != null) cgmTrace(tpsdmplot._plot);
    else if (displayType == DEMIG && tdemigplot != null) cgmTrace(tdemigplot._plot);
    else if (displayType == POSTDM && tpostdmplot != null) cgmTrace(tpostdmplot._plot);
  }

   private void cgmGraph(cgPlot plot, ColorBarPlot colorMap) {
    PrinterAndCGM cgm = new PrinterAndCGM();
    colorMap.setBackgroundColor(Color.white);
    cgm.cgm(colorMap._colorBar, plot);
    resetPlot();
  }

  private void cgmTrace(cgSeismicPlot plot) {
    PrinterAndCGM cgm = new PrinterAndCGM();
    plot.setExportBounds(plot.getExportBounds());
    cgm.cgm(plot);
  }
     
  /**
   * Rebuilds only the grid plot on show from its loaded document: the plot is disposed and
   * replaced, and ModelTask gets a null file name so nothing is read from disk. The tomography and
   * interval plots are inverted again; the RMS plot is not.
   */
  private void resetPlot() {
    if (displayType == VIEWM && viewmplot != null && viewmdoc != null) {

      if (viewmplot != null) viewmplot.dispose();
      viewmplot = null;
      viewmplot = new GridPlot();
      viewmplot.invertPlot = true;

      ModelTask task = new ModelTask(null, viewmdoc, viewmplot, null, 0, -1);
      task.start();
    }
    else if (displayType == RMSVEL && rmsvelplot != null && rmsveldoc != null) {

      if (rmsvelplot != null) rmsvelplot.dispose();
      rmsvelplot = null;
      rmsvelplot = new GridPlot();

      ModelTask task = new ModelTask(null, rmsveldoc, rmsvelplot, null, 0, -1);
      task.start();
    }
    else if (displayType == INTVEL && intvelplot != null && intveldoc != null) {

      if (intvelplot != null) intvelplot.dispose();
      intvelplot = null;
      intvelplot = new GridPlot();
      intvelplot.invertPlot = true;

      ModelTask task = new ModelTask(null, intveldoc, intvelplot, null, 0, -1);
      task.start();
    }
  }

  /**
   * Any name from the save chooser is accepted without an existence check; the capture runs on its
   * own thread.
   */
  private void jpeg() {
    String name = getFileName("*.jpg", "Save File ", FileDialog.SAVE);
    if (name == null) return;
    new Thread(new SavingJPEG(name)).start();
  }

  /**
   * Captures the main panel from the screen: bounds give its width and height, and its origin is
   * converted to screen coordinates, so a panel at screen point 200,150 sized 800 by 600 captures
   * exactly that rectangle.
   */
  class SavingJPEG implements Runnable {
    String output;
    SavingJPEG(String name) { output = name; }
    public void run() {
      try {
        Robot r = new Robot();
        // Waits 100 ms before capturing.
        r.delay(100);
        Point p = new Point();
        SwingUtilities.convertPointToScreen(p, mainPanel);
        Rectangle rect = mainPanel.getBounds();
        rect.x = p.x;
        rect.y = p.y;

        BufferedImage image = r.createScreenCapture(rect);
        OutputStream out = new FileOutputStream(output);
        // Writes the JPEG at quality 100 to the open stream; any failure only prints a stack
        // trace.
        new SaveJPEG(image, 100, out);
        out.close();
      } catch (Exception e) { Debug.printStackTrace(e); }
    }
  }

  /**
   * Only acts while the history view is shown; cancel leaves no file.
   */
  private void saveHistory() {
    if (displayType != HISTORY || history == null) return;
    String name = getFileName("*.txt", "Save File ", FileDialog.SAVE);
    if (name == null) return;
    history.saveFile(name);
  }
     

  /**
   * Reaches all nine plot kinds, including geometry and statics, unlike the section-only actions.
   */
  private void fitIn() {
    if (displayType == VIEWM && viewmplot != null) viewmplot.fit();
    else if (displayType == INTVEL && intvelplot != null) intvelplot.fit();
    else if (displayType == RMSVEL && rmsvelplot != null) rmsvelplot.fit();
    else if (displayType == PSTM && tpstmplot != null) tpstmplot.fit();
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.fit();
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.fit();
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.fit();

    else if (displayType == GEOM && geomplot != null) geomplot.fit();
    else if (displayType == STATS && statsPlot != null) statsPlot.fit();
  }

  /**
   * Zoom in and zoom out dispatch to the same nine kinds in their own order.
   */
  private void zoomIn() {
    if (displayType == VIEWM && viewmplot != null) viewmplot.zoomIn();
    else if (displayType == GEOM && geomplot != null) geomplot.zoomIn();
    else if (displayType == STATS && statsPlot != null) statsPlot.zoomIn();
    else if (displayType == RMSVEL && rmsvelplot != null) rmsvelplot.zoomIn();
    else if (displayType == INTVEL && intvelplot != null) intvelplot.zoomIn();
    else if (displayType == PSTM && tpstmplot != null) tpstmplot.zoomIn();
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.zoomIn();
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.zoomIn();
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.zoomIn();
  }

  private void zoomOut() {
    if (displayType == VIEWM && viewmplot != null) viewmplot.zoomOut();
    else if (displayType == GEOM && geomplot != null) geomplot.zoomOut();
    else if (displayType == STATS && statsPlot != null) statsPlot.zoomOut();
    else if (displayType == RMSVEL && rmsvelplot != null) rmsvelplot.zoomOut();
    else if (displayType == INTVEL && intvelplot != null) intvelplot.zoomOut();
    else if (displayType == PSTM && tpstmplot != null) tpstmplot.zoomOut();
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.zoomOut();
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.zoomOut();
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.zoomOut();
  }

  /**
   * Saves the shown deliverable. It refuses when no module 0 to 8 is current, which includes the
   * history view and start-up. The list path comes from FileNameManager; when that is null a
   * chooser opens at the current file with "project_deliverable.txt" preselected.
   */
  private void saveDeliv() {
    if (history != null) history.saveData();
    if (currentDisplayIndex < GEOM || currentDisplayIndex > PSDM) {
        JOptionPane.showMessageDialog(this, "No tab is selected to be saved");
      return;
    }
    
    String filename = FileNameManager.getFileName(DELIVERABLE);
    if (filename == null) {
      JFileChooser cf = new JFileChooser(currentDeliverables[currentDisplayIndex]);
      cf.setSelectedFile(new File("project" + DELIVERABLE));
      int reply = cf.showSaveDialog(mainPanel);
      if (reply != JFileChooser.APPROVE_OPTION) return;
      filename = cf.getSelectedFile().getAbsolutePath();
    }

    try {
      String copyname = currentDeliverables[currentDisplayIndex];
      // The copy keeps the base name, e.g. /work/line3_pstm.sgy becomes DELIV_DIR/line3_pstm.sgy.
      copyname = DELIV_DIR + File.separator + new File(copyname).getName();

      File file = new File(copyname);
      // Any old copy with the same name in DELIV_DIR is removed before copying, so the saved file
      // always mirrors the current selection. A deliverable already in DELIV_DIR is kept as it is.
      if (!file.getCanonicalFile().equals(
          new File(currentDeliverables[currentDisplayIndex]).getCanonicalFile())) {
        if (file.exists()) file.delete();
        HTML2Utility.copyFile(currentDeliverables[currentDisplayIndex], copyname);
      }

      // The whole list is rewritten every time; each line is the base name after the last
      // separator, so /a/b/x.mdl gives x.mdl and NONE stays NONE because lastIndexOf returns -1.
      FileOutputStream stream = new FileOutputStream(filename);
      PrintWriter writer = new PrintWriter(stream);
      for (int i = 0; i < NUM_MODULES; i++) {
        int index = currentDeliverables[i].lastIndexOf(File.separatorChar);
        writer.println(currentDeliverables[i].substring(index+1));
      }
      writer.flush();
      writer.close(); 
      stream.close();
      // The red border marks this module as saved until the next updateButtons clears it.
      button.getDelivButton(currentDisplayIndex).setBorder(SAVED_BORDER);
      button.getDelivButton(currentDisplayIndex).setEnabled(true);
      JOptionPane.showMessageDialog(this, "Current selection is saved to " + copyname);
    }
    catch (Exception e) {
      Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(this, "Error: Saving to " + filename,
                      "Error", JOptionPane.ERROR_MESSAGE);
    } 
  }


  /**
   * Writes a JPEG of the whole frame for the current module. A name from FileNameManager keeps
   * only its base name and is placed in DELIV_DIR; otherwise a chooser opens in DELIV_DIR with,
   * for example, project_pstm.jpg preselected and the chosen path is used as is.
   */
  private void saveIllustration() {
    if (currentDisplayIndex < GEOM || currentDisplayIndex > PSDM) return;

    String filename = FileNameManager.getFileName("_" + IMAGE_NAMES[currentDisplayIndex]);
    if (filename == null) {
      JFileChooser cf = new JFileChooser(DELIV_DIR);
      cf.setSelectedFile(new File(DELIV_DIR + File.separator 
                                  + "project_" + IMAGE_NAMES[currentDisplayIndex]));
      int reply = cf.showSaveDialog(mainPanel);
      if (reply != JFileChooser.APPROVE_OPTION) return;
      filename = cf.getSelectedFile().getAbsolutePath();
    }
    else filename = DELIV_DIR + File.separator +  new File(filename).getName();

    try {
      BufferedImage image = null;
      Point p = new Point(0, 0);
      // The capture region is the frame's size at its on-screen origin.
      SwingUtilities.convertPointToScreen(p, this);
      Rectangle region = getBounds();
      region.x = p.x;
      region.y = p.y;
      try {
        image = new Robot().createScreenCapture(region);
      }
      catch (Exception e) {
        image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
        paint(image.createGraphics());
      }
      // ImageIO's jpg writer stores the image; errors only print a stack trace.
      ImageIO.write(image, "jpg", new File(filename));
    }
    catch (Exception e) {
      Debug.printStackTrace(e);
    }
  }


  /**
   * Opens the shown section's trace control panel; grid, geometry, statics and history ignore it.
   */
  private void traceControl() {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.openTraceControlPanel();
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.openTraceControlPanel();
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.openTraceControlPanel();
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.openTraceControlPanel();
  }

  /**
   * Updates every loaded grid view, not only the shown one, but lays out the main panel only for
   * the view on show.
   */
  private void updateColor(int type) {
    colorModel = type;
    if (viewmdoc != null && viewmplot != null) 
      updatePlotColor(viewmdoc, viewmplot, displayType == VIEWM);
    if (rmsveldoc != null && rmsvelplot != null) 
      updatePlotColor(rmsveldoc, rmsvelplot, displayType == RMSVEL);
    if (intveldoc != null && intvelplot != null) 
      updatePlotColor(intveldoc, intvelplot, displayType == INTVEL);
  }

  /**
   * The bar spans the document's colour range fields rather than its model velocity range, with a
   * light-gray background.
   */
  public ColorBarPlot getColorBar(GridDoc doc) {
    float minv = doc.minColorVelocity;
    float maxv = doc.maxColorVelocity;
    ColorBarPlot colorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
    return colorBar;
  }

  /**
   * isDisplay true replaces the main panel contents with the new colour bar on the left and the
   * plot in the centre.
   */
  private void updatePlotColor(GridDoc doc, GridPlot plot, boolean isDisplay) {
    ColorBarPlot colorBar = getColorBar(doc);
    plot.updateColor(colorBar);
    if (isDisplay) {
      mainPanel.removeAll();
      mainPanel.add(colorBar, BorderLayout.WEST);
      mainPanel.add(plot, BorderLayout.CENTER);
      invalidate();
      validate();
      repaint();
     }
  }


  /**
   *  Loads a grid model or a SEG-Y file in the background and then shows it in the main panel.
   */
  class ModelTask extends Thread {
    /**
     * Null for a reload from an already loaded document, which only the grid path allows.
     */
    String fileName;
    GridDoc doc;
    GridPlot plot;
    TracePlot tracePlot;
    /**
     * Passed to TracePlot.run for sections (1 for the time sections, 2 for the depth ones); the
     * grid path ignores it.
     */
    int type;
    /**
     * Index into plotParameters for sections; -1 for grids, where it is never used.
     */
    int paramIndex;

    public ModelTask(String fileName, GridDoc doc, GridPlot plot, TracePlot tracePlot, int type, int paramIndex) {
      this.fileName = fileName;
      this.doc = doc;
      this.plot = plot;
      this.tracePlot = tracePlot;
      this.type = type;
      this.paramIndex = paramIndex;
    }

    public void run() {
      // Waits 100 ms before loading; an interrupted sleep is ignored.
      try { Thread.sleep(100); } catch (Exception e) {}
      // A task given both a grid document and plot takes the grid path; otherwise a section plot,
      // if any, is loaded; with neither, the task ends.
      if (doc != null && plot != null) runGridModel(); 
      else if (tracePlot != null) runSegy(paramIndex);
    }
      
    private void runGridModel() {
      try {
        // A nonexistent file ends the task without any message, and the main panel keeps what it
        // showed. A null file name rebuilds the plot from the document already loaded.
        if (fileName != null) {
          if (!new File(fileName).exists()) return;
          // Reads the model with this frame as listener for status and progress updates.
          doc.run(fileName, delivApp.this);
          // Flipping the document here keeps a new load consistent with the invertDirection
          // setting.
          if (invertPlot) doc.invertPlot();
        }

        final ColorBarPlot colorBar = getColorBar(doc);
        // The plot is built off the event thread; only the panel swap below runs on it.
        plot.run(doc, colorBar, W, H, delivApp.this, hasGrid);

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // A load whose plot is no longer the one on show leaves the panel alone.
            if (!isShown(plot)) return;
            mainPanel.removeAll();
            mainPanel.add(colorBar, BorderLayout.WEST);
            mainPanel.add(plot, BorderLayout.CENTER);
            invalidate();
            validate();
            repaint();
          }
        });
      }
      catch (Exception e) {
        com.torvatec.Debug.printStackTrace(e);
        // With a null file name the message reads "Error to open: null".
        String msg = "Error to open: " + fileName;
        JOptionPane.showMessageDialog(delivApp.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }

    private void runSegy(int paramIndex) {
      try {
        // A null or nonexistent file ends the task silently and the panel keeps what it showed.
        if (fileName == null || !new File(fileName).exists()) return;
        // The shared parameter set, frame size, grid state and current seismic palette go into the
        // section load; false means it could not be opened.
        boolean ok = tracePlot.run(delivApp.this, plotParameters[paramIndex], fileName, statusBar, 
                                   type, W, H, hasGrid, sgyColors);
        if (!ok) {
          String msg = "Error to open: " + fileName;
          JOptionPane.showMessageDialog(delivApp.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Clicks the same fourth popup item that invertDirection clicks, so a new section matches
        // the current direction.
        if (invertPlot) {
          JMenu menu = tracePlot._view.getMenu();
          JPopupMenu popuMenu = menu.getPopupMenu();
          JMenuItem menuItem = (JMenuItem)popuMenu.getComponent(3);
          menuItem.doClick();
        }

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // A load whose plot is no longer the one on show leaves the panel alone.
            if (!isShown(tracePlot)) return;
            mainPanel.removeAll();
            mainPanel.add(tracePlot, BorderLayout.CENTER);
            invalidate();
            validate();
            repaint();
          }
        });
      }
      catch (Exception e) {
        com.torvatec.Debug.printStackTrace(e);
        String msg = "Error to open: " + fileName;
        JOptionPane.showMessageDialog(delivApp.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
     }
    }

  /**
   * Grid views show a summary dialog, sections open the SEG-Y header analysis window for their
   * file; geometry, statics and history do nothing.
   */
  private void information() {
    if (displayType == VIEWM && viewmdoc != null) dataInformation(viewmdoc);
    else if (displayType == RMSVEL && rmsveldoc != null) dataInformation(rmsveldoc);
    else if (displayType == INTVEL && intveldoc != null) dataInformation(intveldoc);
    else if (displayType == PSTM && tpstmplot != null) openSEGYAnalysis(tpstmplot.getFileName());
    else if (displayType == PSDM && tpsdmplot != null) openSEGYAnalysis(tpsdmplot.getFileName());
    else if (displayType == DEMIG && tdemigplot != null) openSEGYAnalysis(tdemigplot.getFileName());
    else if (displayType == POSTDM && tpostdmplot != null) openSEGYAnalysis(tpostdmplot.getFileName());
  }
     
  private void openSEGYAnalysis(String name) { SEGYHeaderAnalysisFrame.createApp(name); }
     
  private void dataInformation(GridDoc thedoc) {
    Frame frame = JOptionPane.getFrameForComponent(this);
    String unit = "meter";
    // A distance unit value of 2 is reported as feet; any other value as meter.
    if (thedoc.getDistanceUnit().getValue() == 2) unit = "feet";
    String msg = 
      "nx  : " + thedoc.getNx() + "\n" +
      "nz : " + thedoc.getNz() + "\n" +
      "dx : " + thedoc.traceInterval + "\n" +
      "dz : " + thedoc.getDz() + "\n" +
      "x0 : " + thedoc.traceMinX + "\n" +
      "z0 : " + thedoc.getZMin() + "\n" +
      "min Velocity  : " + thedoc.getMinVelocity() + "\n" +
      "max Velocity  : " + thedoc.getMaxVelocity() + "\n" +
      "Measurement System  : " + unit + "\n " ;
    JOptionPane.showMessageDialog(frame, msg, "Information", 
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Flips the grid setting and applies it to the RMS and interval grids and the four sections that
   * exist; ModelTask passes hasGrid to every plot built afterwards.
   */
  private void onOffGrid() {
    hasGrid = !hasGrid;
    if (rmsvelplot != null) rmsvelplot.setGridLine(hasGrid);
    if (intvelplot != null) intvelplot.setGridLine(hasGrid);
    if (tpstmplot != null) tpstmplot.setGridLine(hasGrid);
    if (tpsdmplot != null) tpsdmplot.setGridLine(hasGrid);
    if (tdemigplot != null) tdemigplot.setGridLine(hasGrid);
    if (tpostdmplot != null) tpostdmplot.setGridLine(hasGrid);
  }

  /**
   * Only the PSTM and PSDM sections with a pick view can have their panel line restyled.
   */
  private void panelLine() {
    if (displayType == PSTM && tpstmplot != null && tpstmplot.pickView != null) 
      setPanelLine(tpstmplot.pickView);
    if (displayType == PSDM && tpsdmplot != null && tpsdmplot.pickView != null) 
      setPanelLine(tpsdmplot.pickView);
  }

  /**
   * Flips the flag and inverts every existing view, not just the shown one: grid documents are
   * inverted and their plots rebuilt with their current colour map, and each section clicks its
   * fourth popup menu item. Later loads read the same flag, so all views stay in one direction.
   */
  private void invertDirection() {
    invertPlot =! invertPlot;
    if (viewmplot != null) {
      viewmdoc.invertPlot();
      viewmplot.run(viewmdoc, viewmplot.colorMap, W, H, this, hasGrid);
      viewmplot.repaint();
    }

    if (rmsvelplot != null) {
      rmsveldoc.invertPlot();
      rmsvelplot.run(rmsveldoc, rmsvelplot.colorMap, W, H, this, hasGrid);
      rmsvelplot.repaint();
    }

    if (intvelplot != null) {
      intveldoc.invertPlot();
      intvelplot.run(intveldoc, intvelplot.colorMap, W, H, this, hasGrid);
      intvelplot.repaint();
    }
    if (tpstmplot != null) {
      JMenu menu = tpstmplot._view.getMenu();
      JPopupMenu popuMenu = menu.getPopupMenu();
      JMenuItem menuItem = (JMenuItem)popuMenu.getComponent(3);
      menuItem.doClick();
    }
    if (tpsdmplot != null) {
      JMenu menu = tpsdmplot._view.getMenu();
      JPopupMenu popuMenu = menu.getPopupMenu();
      JMenuItem menuItem = (JMenuItem)popuMenu.getComponent(3);
      menuItem.doClick();
    }
    if (tdemigplot != null) {
      JMenu menu = tdemigplot._view.getMenu();
      JPopupMenu popuMenu = menu.getPopupMenu();
      JMenuItem menuItem = (JMenuItem)popuMenu.getComponent(3);
      menuItem.doClick();
    }
    if (tpostdmplot != null) {
      JMenu menu = tpostdmplot._view.getMenu();
      JPopupMenu popuMenu = menu.getPopupMenu();
      JMenuItem menuItem = (JMenuItem)popuMenu.getComponent(3);
      menuItem.doClick();
    }
    repaint();
  }

  /**
   * Builds the manual path from the parent of Preferences.dirName: a dirName of /opt/tl/prefs
   * gives /opt/tl/doc/ThrustLine_DELIV.pdf. On Windows the file is started through cmd.exe;
   * elsewhere TorvaTecConfiguration supplies the reader command. Only a failure to start the
   * process shows a warning.
   */
  private void manual() {
    String osname = System.getProperty("os.name").toLowerCase();
    int fp = Preferences.dirName.lastIndexOf(File.separator);
    String file = Preferences.dirName.substring(0, fp) + System.getProperty("file.separator") +
                      "doc/" + "ThrustLine_" + "DELIV.pdf";

    if (osname.indexOf("windows") >= 0) {  
      String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
      try {
        Runtime rt = Runtime.getRuntime();
        rt.exec(comm);
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(this, file + " can not be opened.", 
                         "Warning", JOptionPane.WARNING_MESSAGE);
      }
    }
    else {
      TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
      String[] command = config.getPDFReaderCommand(file);
      try {
        Runtime rt = Runtime.getRuntime();
        rt.exec(command);
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(this, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
      }
    }
  }


/**
 * Refreshes W and H from the frame size; RMS and interval grids recompute their bounds, sections
 * take the new size, and the background panel is resized 60 pixels shorter than the frame.
 */
public void componentResized(ComponentEvent e) {
   Dimension d = this.getSize();
   W = (int)d.getWidth();
   H = (int)d.getHeight();
   if (rmsvelplot != null) rmsvelplot.setNewBounds();
   if (intvelplot != null) intvelplot.setNewBounds();

   if (tpstmplot != null) tpstmplot.setPlotSize(W, H);
   if (tpsdmplot != null) tpsdmplot.setPlotSize(W, H);
   if (tdemigplot != null) tdemigplot.setPlotSize(W, H);
   if (tpostdmplot != null) tpostdmplot.setPlotSize(W, H);
   if (bkpanel != null) bkpanel.resizePaint(getWidth(), getHeight() - 60);
  }

  public void componentHidden(ComponentEvent e) {}
  public void componentMoved(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}

  /**
   * Progress and message callbacks from the documents, plots and tasks that received this frame as
   * listener.
   */
  public void statusUpdate(float v) {
    statusBar.setProgressValue(v);
  }

  public void statusUpdate(String msg) {
    statusBar.setText(msg);
  }

  public void statusUpdate(float v, String msg) {
    statusBar.setProgressValue(v);
    statusBar.setText(msg);
  }

  /**
   * Pointer coordinates are formatted with the shared "Distance" formatter and put in front of the
   * message.
   */
  public void statusUpdate(float x, float y, String msg) {
    DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
    msg = " Mouse Pointer At ( " + format.format(x) + " , " + format.format(y) + " ) " + msg;
    statusBar.setText(msg);
  }

  /**
   * Lets callers place images in the same DELIV folder used for copies.
   */
  public String getImageDir() {
    return DELIV_DIR;
  }

  /**
   * Load variant: returns a path only when the chosen file exists, otherwise null, so run_ methods
   * can treat cancel and a missing file alike.
   */
  private String getFileName(String filter) {
    String name = getFileName(filter, "Load File ", FileDialog.LOAD);
    if (name != null && new File(name).exists()) return name;
    return null;
  }

  /**
   * Save and load variant: a null or empty dialog result becomes null; no existence check.
   */
  private String getFileName(String filter, String title, int type) {
    TomoFileDialog fileDialog = new TomoFileDialog(this, title, type, filter);
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1) return null;
    return fileName;
  }

  /**
   * The old value is null and PropertyChangeSupport only suppresses events whose old and new
   * values are equal and non-null, so every call reaches listeners.
   */
  public void firePropertyChange(boolean value, String name) {
    Object old_val = null;
    Object new_val = new Boolean(value);
    firePropertyChange(name, old_val, new_val);
  }

  /**
   * Returns the newest of the _rmsvel_XT, _rmsvel_VX and _rmsvel_VT files by modification time, or
   * the plain _rmsvel name when none of the three is known. Comparisons are strict, so ties keep
   * the earlier name: xt 100, vx 100, vt 50 returns the XT file.
   */
  private String getRmsFileName() {
    String nameXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT", ".mdl");
    String nameVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX", ".mdl");
    String nameVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT", ".mdl");
    if (nameXT == null && nameVX == null && nameVT == null) 
      return FileNameManager.getLastProcessBaseFileName("_rmsvel", ".mdl");

    long xt = 0, vx = 0, vt = 0;
    if (nameXT != null) {
      File file = new File(nameXT);
      xt = file.lastModified();
    }
    if (nameVX != null) {
      File file = new File(nameVX);
      vx = file.lastModified();
    }
    if (nameVT != null) {
      File file = new File(nameVT);
      vt = file.lastModified();
    }

    String name = nameXT;
    long time = xt;
    if (vx > time) { name = nameVX; time = vx; }
    if (vt > time) { name = nameVT; time = vt; }
    return name;
  }

  /**
   * Dialog values are read once WindowUtil.show returns and applied to the pick view only when the
   * dialog reports OK.
   */
  private void setPanelLine(PickView pickView) {
    LineThicknessColorDialog d = new LineThicknessColorDialog(this, pickView.lineThickness, 
                                      pickView.lineType, pickView.lineColor);
    d.pack();
    WindowUtil.show(this, d, 0, 0.5f);
    int lineThickness = d.lineThickness;
    int lineType = d.lineType;
    Color lineColor = d.lineColor;
    boolean isok = d.isOK;
    d.dispose();
    d = null;

    if (isok) {
      pickView.setColor(lineColor);
      pickView.setThickness(lineThickness);
      pickView.setLineType(lineType);
      pickView.drawLine();
     }
  }

  /**
   * Works only for the three grid views. The dialog is seeded with the document's colour range and
   * its model velocity range; on OK the new range is stored in the document so later colour bars
   * use it, the colour bar label and plot colours are updated, and the panel is rebuilt. Cancel
   * changes nothing.
   */
  private void colorbarRange() {
		if (displayType != VIEWM && displayType != RMSVEL && displayType != INTVEL) return;
		float vmin = 0, vmax = 0;
    float vminModel = 0, vmaxModel = 0;
    if (displayType == VIEWM) {
      vmin = viewmdoc.minColorVelocity;
      vmax = viewmdoc.maxColorVelocity;
      vminModel = viewmdoc.getMinVelocity();
      vmaxModel = viewmdoc.getMaxVelocity();
    }
    else if (displayType == RMSVEL) {
      vmin = rmsveldoc.minColorVelocity;
      vmax = rmsveldoc.maxColorVelocity;
      vminModel = rmsveldoc.getMinVelocity();
      vmaxModel = rmsveldoc.getMaxVelocity();
    }
    else if (displayType == INTVEL) {
      vmin = intveldoc.minColorVelocity;
      vmax = intveldoc.maxColorVelocity;
      vminModel = intveldoc.getMinVelocity();
      vmaxModel = intveldoc.getMaxVelocity();
    }
    ColorRangeDialog d = new ColorRangeDialog(this, vmin, vmax, vminModel, vmaxModel, 0, 0);
		d.pack();
		WindowUtil.show(this, d, 0, 0.5f);
		boolean OK = d.isOK;
		vmin = d.vmin;
		vmax = d.vmax;
		d.dispose();
    d = null;
    if (!OK) return;

    if (displayType == VIEWM) {
      viewmdoc.minColorVelocity = vmin;
      viewmdoc.maxColorVelocity = vmax;
      viewmplot.colorMap.updateLabel(vmin, vmax);
      viewmplot.updateColor(viewmplot.colorMap);
      mainPanel.removeAll();
      mainPanel.add(viewmplot.colorMap, BorderLayout.WEST);
      mainPanel.add(viewmplot, BorderLayout.CENTER);
      invalidate();
      validate();
      repaint();
    }
    else if (displayType == RMSVEL) {
      rmsveldoc.minColorVelocity = vmin;
      rmsveldoc.maxColorVelocity = vmax;
      rmsvelplot.colorMap.updateLabel(vmin, vmax);
      rmsvelplot.updateColor(rmsvelplot.colorMap);
      mainPanel.removeAll();
      mainPanel.add(rmsvelplot.colorMap, BorderLayout.WEST);
      mainPanel.add(rmsvelplot, BorderLayout.CENTER);
      invalidate();
      validate();
      repaint();
    }
    else if (displayType == INTVEL) {
      intveldoc.minColorVelocity = vmin;
      intveldoc.maxColorVelocity = vmax;
      intvelplot.colorMap.updateLabel(vmin, vmax);
      intvelplot.updateColor(intvelplot.colorMap);
      mainPanel.removeAll();
      mainPanel.add(intvelplot.colorMap, BorderLayout.WEST);
      mainPanel.add(intvelplot, BorderLayout.CENTER);
      invalidate();
      validate();
      repaint();
    }
  }

  /**
   * Opens the coordinate dialog with this frame as both parent and listener.
   */
  private void restoreCoordinate() {
     RestoreCoordinateDialog d = new RestoreCoordinateDialog(this, this);
     d.pack();
     WindowUtil.show(this, d, 0, 0.5f);
  }

  /**
   * Opens the crooked line dialog centred on this frame.
   */
  private void restoreCrooked() {
    CrookedLineDialog d = new CrookedLineDialog(this);
    d.pack();
    WindowUtil.show(this, d, 0, 0.5f);
  }

  /**
   * Halves the trace scale of the shown section; increaseTracesPerInch doubles it.
   */
  private void reduceTracesPerInch() {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.setTraceScale(0.5f);
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.setTraceScale(0.5f);
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.setTraceScale(0.5f);
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.setTraceScale(0.5f);
  }

  private void increaseTracesPerInch() {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.setTraceScale(2.0f);
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.setTraceScale(2.0f);
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.setTraceScale(2.0f);
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.setTraceScale(2.0f);
  }

  /**
   * Passes 0.5 to setSampleScale on the shown section; reduceSamplesPerInch passes 2.0.
   */
  private void increaseSamplesPerInch() {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.setSampleScale(0.5f);
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.setSampleScale(0.5f);
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.setSampleScale(0.5f);
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.setSampleScale(0.5f);
  }

  private void reduceSamplesPerInch() {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.setSampleScale(2.0f);
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.setSampleScale(2.0f);
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.setSampleScale(2.0f);
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.setSampleScale(2.0f);
  }

  /**
   * Time sections (PSTM and DEMIG) are overlaid with the RMS model and depth sections (PSDM and
   * POSTDM) with the interval model, sampled over the section's X and Z range. The model must have
   * been loaded in its own view first, or a message asks for it; other views only get a message.
   */
  private void overlayModel() {
    if (displayType == PSTM || displayType == DEMIG) {
      if (rmsveldoc == null) {
        JOptionPane.showMessageDialog(statusBar, "Load Model in RMSVEL in order to overlay it.");
        return;
      }
      if (displayType == PSTM) {
        float[][] data = rmsveldoc.getGrid(tpstmplot.getXRange(), tpstmplot.getZRange());
        displayOverlay(data);
      }
      else {
        float[][] data = rmsveldoc.getGrid(tdemigplot.getXRange(), tdemigplot.getZRange());
        displayOverlay(data);
      }
    }
    else if (displayType == PSDM || displayType == POSTDM) {
      if (intveldoc == null) {
        JOptionPane.showMessageDialog(statusBar, "Load Model in INTVEL in order to overlay it.");
        return;
      }
      if (displayType == PSDM) {
        float[][] data = intveldoc.getGrid(tpsdmplot.getXRange(), tpsdmplot.getZRange());
        displayOverlay(data);
      }
      else {
        float[][] data = intveldoc.getGrid(tpostdmplot.getXRange(), tpostdmplot.getZRange());
        displayOverlay(data);
      }
    }
    else {
      JOptionPane.showMessageDialog(statusBar, "This feature cannot be used for current display mode.");
      return;
    }
  }

  /**
   * Drawing happens on the event thread: colours come from the model plot's colour map and the
   * slider's current value sets the starting transparency. The slider is then enabled until the
   * next updateButtons disables it.
   */
  private void displayOverlay(final float[][] data) {
    SwingUtilities.invokeLater(new Runnable() {
    public void run() {
      if (displayType == PSTM || displayType == DEMIG) {
        Color[] colors = rmsvelplot.colorMap.getColors();
        if (displayType == PSTM) 
          tpstmplot.addOverlaySegy(colors, button.slider.getValue(), data);
        else tdemigplot.addOverlaySegy(colors, button.slider.getValue(), data);
      }
      else if (displayType == PSDM || displayType == POSTDM) {
        Color[] colors = intvelplot.colorMap.getColors();
        if (displayType == PSDM)
          tpsdmplot.addOverlaySegy(colors, button.slider.getValue(), data);
        else tpostdmplot.addOverlaySegy(colors, button.slider.getValue(), data);
      }
      button.slider.setEnabled(true);
    }});
  }

  /**
   * Only from the history view. The project name is cut at its first dot, so line7.v2.prj gives
   * DELIV_DIR/line7_deliv.html; with no project, or a name starting with a dot, the name is kept
   * as it is.
   */
  private void saveAsHtmL() {
    if (currentDisplayIndex != HISTORY) return;
    String project = "project";
    if (FileNameManager.projectName != null)
      project = new File(FileNameManager.projectName).getName();
    int index = project.indexOf('.');
    if (index > 0) project = project.substring(0, index);
    String fileName = DELIV_DIR + File.separator + project + "_deliv.html";
    history.saveAsHTML(fileName);
  }

  /**
   * Forwards the slider value to the shown section with no extra colours.
   */
  private void updateTransparency(int v) {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.updateTransparency(v, null);
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.updateTransparency(v, null);
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.updateTransparency(v, null);
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.updateTransparency(v, null);
  }

  /**
   * Sends a whole-degree angle to the shown section's phase rotation.
   */
  private void phaseRotation(int phase) {
    if (displayType == PSTM && tpstmplot != null) tpstmplot.phase(phase);
    else if (displayType == PSDM && tpsdmplot != null) tpsdmplot.phase(phase);
    else if (displayType == DEMIG && tdemigplot != null) tdemigplot.phase(phase);
    else if (displayType == POSTDM && tpostdmplot != null) tpostdmplot.phase(phase);
  }

  /**
   * Takes the event ID itself as the phase angle.
   */
  class PhaseAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
       int phase = e.getID();
       phaseRotation(phase);
     }
  }
    
}
