/*
 * Builds and runs the Swing desktop shell for the PICKER tool, which opens seismic picking
 * projects and routes menu actions to the view, the document and many helper dialogs. Construction
 * creates the document, builds the view, menus and toolbar, and keeps every project-dependent menu
 * disabled until a project loads. Projects open on an OpenDocTask thread, and new projects are
 * created first on a NewDocTask or NewDocTask2 thread. The shared flag taskRunning and the field
 * currentThread keep loads from overlapping and let dispose stop a running one. A project whose
 * list file names several SEGY sub-projects switches to multi-file mode, with cumulative shot and
 * trace counts that map global sequence numbers to a file and its local index.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.PicksToSegyHeaderDialog;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.actions.ProjectBuilder;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.segyheaderviewer.SEGY3dExtractFrame;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.segyheaderviewer.SEGYHeaderEditFrame;
import com.torvatec.segyheaderviewer.SEGYHeaderExtractFrame;
import com.torvatec.tomoplus.StackEditPicks.StackEditPicksDialog;
import com.torvatec.util.BuilderDialog;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.PrinterAndCGM;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class TimePickerApp extends DocumentApp implements StatusListener, NewProjectListener,BuildGeometryFromTraveltime.Listener {

  
  /**
   * Fixed once when the class loads, as the inverse of FileNameManager.is3D; it picks 2D or 3D
   * labels, SEGY type 2 or 3, and whether 2D export and 2D picking can be enabled.
   */
  public static final boolean  is2DPick        = !FileNameManager.is3D;
  public static String CLIENT = "Common";
  /**
   * The most recently started background task, whether a project build or an open; dispose sets
   * the matching stop flag and interrupts it.
   */
  private Thread          currentThread;

  public Frame            frame;
  
  public TimePickerDoc              doc;
  public TimePickerView             view;
  /**
   * True while a project open is in progress; open and the file-switch handlers refuse to start
   * another while it is set, OpenDocTask clears it when it finishes, and dispose clears it early
   * so a running open returns at its next check.
   */
  private boolean          taskRunning = false;
  private MenuItem         openMenuItem, openTimeOverlayMenuItem, closeTimeOverlayMenuItem;
  protected MenuItem         exportMenuItem;
  private MenuItem         export3dMenuItem;
  private MenuItem         printMenuItem;
  private MenuItem         cgmMenuItem;
  private MenuItem         dataInformationItem;
  
  /**
   * Holds the view's menus followed by the five menus built here; onOffMenu walks it to enable or
   * disable them as a group.
   */
  private JMenu[]          menus;
  

  //multiple SEGY files
  public String mainProjectName;
  /**
   * Index into multiProjects of the sub-project now loaded; it stays 0 in single-file mode.
   */
  public int projectIndex;
  /**
   * Sub-project file names read from the list file; null means single-file mode, and multiFileOk
   * and the global shot lookups test it.
   */
  public ArrayList<String> multiProjects;
  /**
   * Totals across all sub-projects, summed by loadMultiShots.
   */
  public int numberShot,numberReceiver;
  /**
   * Largest per-shot receiver count across all sub-projects.
   */
  public int maxTraceOfShot;
  
  /**
   * One shot array per sub-project, in multiProjects order.
   */
  public ArrayList<Shot[]> multiShots;
  /**
   * One receiver array per sub-project; getReceiverFromSequence walks them in order.
   */
  public ArrayList<Receiver[]> multiReceivers;
  /**
   * Per sub-project map from shot ID to local shot index, taken from each file's shotIndexMap.
   */
  private ArrayList<HashMap<Integer,Integer>> multiShotMap;
  
  /**
   * Running totals after each file: for files of 10, 15 and 8 shots, multiShotNumber holds 10, 25
   * and 33, so file 1 spans global shots 10 to 24.
   */
  private ArrayList<Integer> multiShotNumber,multiTraceNumber;
  // The multi-file layout of the toolbar makes new file buttons, which then need their listeners.
  private JButton multiListenersBtn = null;
  
  /**
   * Builds the frame first and then passes the dialog's choices on to newProject, which may start
   * a background build.
   */
  public TimePickerApp(NewProjectDialog dialogParent, Frame parent) {
    this(parent);
    newProject(dialogParent);
  }

  /**
   * Names of one character or less are ignored, so the window opens empty; otherwise the project
   * loads on a background thread (type 1).
   */
  public TimePickerApp(String projectName, Frame parent) {
    this(parent);
    if (projectName != null && projectName.length() > 1)
      open(projectName, 1);
  }

  /**
   * Registers this object as a status listener on the document before handing the document to the
   * base class, so progress from the document reaches statusUpdate.
   */
  protected TimePickerApp(Frame parent) {
    super("PICKER");
    this.frame = parent;
    doc = new TimePickerDoc();
    doc.addStatusListener(this);
    super.setDocument(doc);

    // With no parent frame the window is sized from the screen: on 1920 by 1080 it gets 1920 - 140
    // = 1780 by 1080 * 0.9 = 972 pixels.
    if (parent == null) {
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      int widthTLFrame = 140;/*whatever amount of padding that you want*/
      double w = size.getWidth() - widthTLFrame;
      double h = size.getHeight() * 0.9;
      init(new Dimension((int) w, (int) h));
    } else {
      init(parent.getSize());
    }
  }

  /**
   * The view must exist before createAppMenus, which reads the view's menus and its power-pick
   * item; the final onOffMenu(false) leaves the window inert until a project opens.
   */
  private void init(Dimension size) {
    StatusBar statusBar = new StatusBar();
    super.setStatusBar(statusBar);
    view = new TimePickerView(doc, statusBar);
    view.app = this;
    super.setAppView(view);
    view.setStatusBar(statusBar);
    
    createAppMenus();
    createFileMenuItems();
    super.setToolBars(new JPanel[] {view.toolBar});
    
    onOffMenu(false);
  }
  
  /**
   * The loop stops before the last menu, Help, and skips Options, so both stay usable with no
   * project loaded.
   */
  private void onOffMenu(boolean on) {
    for(int i=0; i < menus.length-1; i++) {
      if(!menus[i].getText().equalsIgnoreCase("Options"))
        menus[i].setEnabled(on);
    }
    
    openTimeOverlayMenuItem.setEnabled(on);
    closeTimeOverlayMenuItem.setEnabled(on);
        
    // Export 2D Picks and the 2D pick button are enabled only in 2D mode, and only when on is
    // true.
    exportMenuItem.setEnabled(is2DPick && on);
    view.toolBar.pick2DButton.setEnabled(is2DPick && on);    

    export3dMenuItem.setEnabled(on);
    
    printMenuItem.setEnabled(on);
    cgmMenuItem.setEnabled(on);
  }
    
  /**
   * View menus fill the array from index 0, and n then places Options, Parameter, Auto Picker,
   * Information and Help in the next slots, in that order.
   */
  private void createAppMenus() {
    JMenu[] viewMenus = view.getMenus();
    this.menus = new JMenu[6];
    setMenus(menus);
    int n = 0;
    for (int i = 0; i < viewMenus.length; i++) menus[n++] = viewMenus[i];
    
    JMenu optionsMenu = new JMenu("Options");
    this.menus[n] = optionsMenu;

    JMenu processMenu = new JMenu("Parameter");
    this.menus[++n] = processMenu;
    
    JMenu autopickMenu = new JMenu("Auto Picker");
    this.menus[++n] = autopickMenu;
    
    JMenu informationMenu = new JMenu("Information");
    this.menus[++n] = informationMenu;
    
    
    JMenu helpMenu = new JMenu("Help");
    menus[++n] = helpMenu;

    MenuItem helpManualMenuItem = new MenuItem((is2DPick ? "2D" : "3D") + "PICKER Manual");
    helpMenu.add(helpManualMenuItem);
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The manual is a PDF under doc/ in the working directory, with a prefix that depends on
        // the 2D or 3D mode; on Windows it is opened through cmd start, and elsewhere through the
        // command that the configuration builds.
        String osname = System.getProperty("os.name").toLowerCase();
        String path = "Thrust3D_";
        if(!FileNameManager.is3D)
          path = "ThrustLine_";
        String file = System.getProperty("user.dir")+System.getProperty("file.separator")+"doc/"+path+"PICKER.pdf";
        if (osname.indexOf("windows") >= 0) {
          String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
          try {
            Runtime rt = Runtime.getRuntime();
            rt.exec(comm);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
          }
        } else {
          TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
          String[] command = config.getPDFReaderCommand(file);
          try {
            Runtime rt = Runtime.getRuntime();
            rt.exec(command);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, file + " can not be opened.", "Warning", JOptionPane.WARNING_MESSAGE);
          }
        }
      }
    };
    helpManualMenuItem.addActionListener(l);

    MenuItem segyMenuItem = new MenuItem("View SEGY Header", false, KeyEvent.VK_S, true);
    optionsMenu.add(segyMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSEGYAnalysis();
      }
    };
    segyMenuItem.addActionListener(l);

    MenuItem segyMapMenuItem = new MenuItem("View SEGY Map", false, KeyEvent.VK_S, true);
    optionsMenu.add(segyMapMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSEGYMap();
      }
    };
    segyMapMenuItem.addActionListener(l);

    MenuItem segyEditingMenuItem = new MenuItem("Edit SEGY Header", false, KeyEvent.VK_S, true);
    optionsMenu.add(segyEditingMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSEGYEditing();
      }
    };
    segyEditingMenuItem.addActionListener(l);
    
    optionsMenu.add(new JSeparator());
    
    MenuItem seg2segyMenuItem = new MenuItem("SEG2 To SEGY", true, KeyEvent.VK_S, true);
    optionsMenu.add(seg2segyMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        seg2Segy();
      }
    };
    seg2segyMenuItem.addActionListener(l);

    optionsMenu.add(new JSeparator());
    
    MenuItem geoBuildMenuItem = new MenuItem("Build Geometry", true, KeyEvent.VK_B, true);
    optionsMenu.add(geoBuildMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buildGeometry();
      }
    };
    geoBuildMenuItem.addActionListener(l);

    optionsMenu.add(new JSeparator());
    
    MenuItem editPicksMenuItem = new MenuItem("Edit Picks from Stacking Traces");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stackEditPicks();
      }
    };
    editPicksMenuItem.addActionListener(l);
    optionsMenu.add(editPicksMenuItem);

    optionsMenu.add(new JSeparator());

    MenuItem segyExtractMenuItem = new MenuItem("Extract 2D Picks from SEGY", false, KeyEvent.VK_S, true);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSEGYExtract();
      }
    };
    segyExtractMenuItem.addActionListener(l);
    MenuItem segy3dMenuItem = new MenuItem("Extract Picks from SEGY", false, KeyEvent.VK_S, true);
    optionsMenu.add(segy3dMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        open3dExtract();
      }
    };
    segy3dMenuItem.addActionListener(l);
    
    MenuItem timeToSegyMenuItem = new MenuItem("Create SEGY from 3D Picks", false, KeyEvent.VK_T, true);
    optionsMenu.add(timeToSegyMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        timeToSegy();
      }
    };
    timeToSegyMenuItem.addActionListener(l);
    
    MenuItem segy3d2dMenuItem = new MenuItem("Project 3D Picks to 2D", true, KeyEvent.VK_3, true);
    optionsMenu.add(segy3d2dMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        project3dto2d();
      }
    };
    segy3d2dMenuItem.addActionListener(l);
    
    optionsMenu.add(new JSeparator());

    MenuItem pickerInSegyHeaderMenuItem = new MenuItem("Export Picks to SEGY", false, KeyEvent.VK_E, true);
    optionsMenu.add(pickerInSegyHeaderMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pickerInSegyHeader();
      }
    };
    pickerInSegyHeaderMenuItem.addActionListener(l);

    MenuItem pickerInSegyMenuItem = new MenuItem("Import Picks to SEGY", false, KeyEvent.VK_P, true);
    optionsMenu.add(pickerInSegyMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pickerInSegy();
      }
    };
    pickerInSegyMenuItem.addActionListener(l);
   
    MenuItem loadPickMenuItem = new MenuItem("Import Picks to Project");
    optionsMenu.add(loadPickMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        view.convertTP();
      }
    };
    loadPickMenuItem.addActionListener(l);
    
    
    MenuItem staticsIntoSegyMenuItem = new MenuItem("Import Statics to SEGY", false, KeyEvent.VK_I, true);
    optionsMenu.add(staticsIntoSegyMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        staticsIntoSegy();
      }
    };
    staticsIntoSegyMenuItem.addActionListener(l);
    MenuItem statics3dIntoSegyMenuItem = new MenuItem("Import 3D Statics to SEGY", false, KeyEvent.VK_3, true);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        statics3dIntoSegy();
      }
    };
    statics3dIntoSegyMenuItem.addActionListener(l);
    
    optionsMenu.add(new JSeparator());
    
    final MenuItem editInfoMenuItem = new MenuItem("Trace Edit Info", false, KeyEvent.VK_T, true);
    optionsMenu.add(editInfoMenuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editinfo_action();
      }
    };
    editInfoMenuItem.addActionListener(l);
    
    optionsMenu.add(new JSeparator());
    
    MenuItem removePickMenuItem = new MenuItem("Remove All Picks");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The confirmation runs on the event thread and the removal runs on a new thread, so the
        // wait cursor that removeAllPicks sets can appear while it works.
        int reply = JOptionPane.showConfirmDialog(frame,"Are you sure you want to delete all picks?","Confirm",JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION)  return;
        new Thread() {
          public void run() {
            removeAllPicks();
          }
        }.start();
      }
    };
    removePickMenuItem.addActionListener(l);
    optionsMenu.add(removePickMenuItem);

    MenuItem shiftPickMenuItem = new MenuItem("Shift All Picks");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Argument 1 shifts every pick; argument 2 shifts the current picks and also saves them.
        shiftPick(1);
      }
    };
    shiftPickMenuItem.addActionListener(l);   
    optionsMenu.add(shiftPickMenuItem);
    
    MenuItem shiftPick2MenuItem = new MenuItem("Shift Current Picks");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        shiftPick(2);
      }
    };
    shiftPick2MenuItem.addActionListener(l);
    optionsMenu.add(shiftPick2MenuItem);
    
    MenuItem removeKillReverseMenuItem = new MenuItem("Undo All Kill & Reverse");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeKillReverse();
      }
    };
    removeKillReverseMenuItem.addActionListener(l);
    optionsMenu.add(removeKillReverseMenuItem);
    
    optionsMenu.add(new JSeparator());
    
    MenuItem setShotIDMenuItem = new MenuItem("Set Unique ShotID");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setShotID();
      }
    };
    setShotIDMenuItem.addActionListener(l);
    optionsMenu.add(setShotIDMenuItem);
    
    MenuItem trackMenuItem = new MenuItem("Full Automatic Tracker");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Full tracking needs a plot, which exists only after a project has opened and been
        // plotted.
        if(view != null && view.plot != null)
          view.plot.pickAllShots();
        else
          JOptionPane.showMessageDialog(view.app.frame, "Open a project first");
      }
    };
    trackMenuItem.addActionListener(l);
    autopickMenu.add(trackMenuItem);
    
   
    autopickMenu.add(view.powerpick);    
    
    MenuItem trackerMenuItem = new MenuItem("Tracker Parameters");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        trackerparameters();
      }
    };
    
    trackerMenuItem.addActionListener(l);
    processMenu.add(trackerMenuItem);

    MenuItem autopickMenuItem = new MenuItem("Predictive Picker Parameters");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The dialog gets the sample rate of the open seismic reader narrowed to float; this
        // throws if no plot has been created yet.
        double sampleRate = view.plot._pipeline.getSeismicReader().getMetaData().getSampleRate();
        new AutopickDialog(JOptionPane.getFrameForComponent(view), (float)sampleRate);
      }
    };
    
    autopickMenuItem.addActionListener(l);
    processMenu.add(autopickMenuItem);
    
    MenuItem relocateMenuItem = new MenuItem("Shot Relocation Parameters");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        shotRelocationParameters();
      }
    };
    
    relocateMenuItem.addActionListener(l);
    processMenu.add(relocateMenuItem);
    
    
    dataInformationItem = new MenuItem("SEGY Information");
    informationMenu.add(dataInformationItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dataInformation();
      }
    };
    dataInformationItem.addActionListener(l);
    informationMenu.addSeparator();
    
    JMenuItem displayShotItem = new JMenuItem("Shot Information");
    informationMenu.add(displayShotItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        displayShotXYZ();
      }
    };
    displayShotItem.addActionListener(l);
    
    JMenuItem displayReceiverItem = new JMenuItem("Receiver Information");
    informationMenu.add(displayReceiverItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        displayReceiverXYZ();
      }
    };
    displayReceiverItem.addActionListener(l);

    JMenuItem displayTraceItem = new JMenuItem("Trace Information");
    informationMenu.add(displayTraceItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        displayTraceXYZ();
      }
    };
    displayTraceItem.addActionListener(l);
    
    JMenuItem editInfoMenuItem2 = new JMenuItem("Editing Information");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Kill and reverse flags are written out first, then the dialog is given the document.
        doc.saveKillReverseFlag();
        new EditInfoDialog2(frame,doc);
      }
    };
    
    editInfoMenuItem2.addActionListener(l);
    informationMenu.add(editInfoMenuItem2);
    
    informationMenu.addSeparator();
    MenuItem printShotIDMenuItem = new MenuItem("Shot Unique Information");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printShotID();
      }
    };
    printShotIDMenuItem.addActionListener(l);
    informationMenu.add(printShotIDMenuItem);

    MenuItem printReceiverIDMenuItem = new MenuItem("Receiver Unique Information");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printReceiverID();
      }
    };
    printReceiverIDMenuItem.addActionListener(l);
    informationMenu.add(printReceiverIDMenuItem);
    
  }

  private void createFileMenuItems() {
    // Ten slots are filled exactly: open, null, overlay, remove overlay, null, two exports, null,
    // CGM and print.
    MenuItem[] fileMenuItems = new MenuItem[10];
    int i = 0;

    openMenuItem = new MenuItem("Open Project");
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openProject();
      }
    };
    openMenuItem.addActionListener(l);
    fileMenuItems[i++] = openMenuItem;
    fileMenuItems[i++] = null;
    
    openTimeOverlayMenuItem = new MenuItem("Overlay Traveltime", true);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openTimeOverlay();
      }
    };
    openTimeOverlayMenuItem.addActionListener(l);
    fileMenuItems[i++] = openTimeOverlayMenuItem;
    closeTimeOverlayMenuItem = new MenuItem("Remove Overlay", false, 108, false);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The item disables itself before the overlay is removed, so it stays off until another
        // overlay loads.
        closeTimeOverlayMenuItem.setEnabled(false);
        closeTimeOverlay();
      }
    };
    closeTimeOverlayMenuItem.addActionListener(l);
    fileMenuItems[i++] = closeTimeOverlayMenuItem;
    fileMenuItems[i++] = null;

    exportMenuItem = new MenuItem("Export 2D Picks", true, KeyEvent.VK_E, false);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        export();
      }
    };
    exportMenuItem.addActionListener(l);
    fileMenuItems[i++] = exportMenuItem;
    
    export3dMenuItem = new MenuItem("Export 3D Picks");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        export3d();
      }
    };
    export3dMenuItem.addActionListener(l);
    fileMenuItems[i++] = export3dMenuItem;
    
    fileMenuItems[i++] = null;
    
    cgmMenuItem = new MenuItem("Export to CGM File", true, KeyEvent.VK_G, true);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportCGM();
      }
    };
    cgmMenuItem.addActionListener(l);
    fileMenuItems[i++] = cgmMenuItem;
        
    printMenuItem = new MenuItem("Print", false, KeyEvent.VK_SPACE, true);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        print();
      }
    };
    printMenuItem.addActionListener(l);
    fileMenuItems[i++] = printMenuItem;
    
    
    super.setFileMenuItems(fileMenuItems);
  }

  /**
   * Kill and reverse flags and picks are saved while doc and view still exist; the task stop flag
   * is set before the interrupt so the build code can notice it, and nulling the menu items makes
   * a late open call return at once.
   */
  public void dispose() {
    if (doc != null)
      doc.saveKillReverseFlag();
    if (view != null)
      view.checkPickShot();
    taskRunning = false;    
    if (currentThread != null) {
      // Each task type has its own static stop flag in the code it runs; an OpenDocTask is only
      // interrupted, and it sees taskRunning set to false.
      if (currentThread instanceof NewDocTask)
        NewProject.stop = true;
      else if (currentThread instanceof NewDocTask2)
        BuildProjectFromTraveltime.stop = true;
      currentThread.interrupt();
    }
    if (doc != null) {
      doc.close();
      doc.dispose();
    }
    doc = null;
    if (view != null)
      view.dispose();
    view = null;
    exportMenuItem = null;
    openMenuItem = null;
    closeTimeOverlayMenuItem = null;
    openTimeOverlayMenuItem = null;
    super.dispose();
  }

  public void documentClosed() {
    view.documentClosed();
  }

  /**
   * The title prefers the project file name and falls back to the SEGY file name.
   */
  public void documentOpened(String name) {
    openTimeOverlayMenuItem.setEnabled(true);
    exportMenuItem.setEnabled(is2DPick);
    
    String title = doc.getSEGYFileName();
    String tname = "PICKER";
    if (doc.projectFileName != null)
      frame.setTitle(tname + " - " + doc.projectFileName);   
    else if (title != null)
      frame.setTitle(tname + " - " + title);
    else
      frame.setTitle(tname + " - " + doc.projectFileName+" | No SEGY file");
    view.documentOpened(name);
  }

  private void export() {
    view.export2D();
  }

  private void export3d() {
    view.export3D();
  }
  
  public void exit() {
    closeFrame();
    super.exit();
  }
  
  public void exitFrame() {
    closeFrame();
    frame.setVisible(false);
    frame.dispose();  
  }
  
  /**
   * Window size and position are stored under the key TimePickerFrame, and pending flags and picks
   * are saved; exit and exitFrame both call this first.
   */
  public void closeFrame() {
    FileNameManager.savedWindowParmeters(frame,"TimePickerFrame");
    if (doc != null)
      doc.saveKillReverseFlag();
    if (view != null)
      view.checkPickShot();
  }

  /**
   * Creates a project from a SEGY file on a background thread and then opens it on that same
   * thread; progress goes to the view.
   */
  private class NewDocTask extends Thread {

    private String projectFileName, segyFileName, segyMapFileName;
    private int crogType, segyType ,copyType;

    public NewDocTask(String projectFileName, String segyFileName, String segyMapFileName, int crogType, int segyType,int copyType) {
      this.projectFileName = projectFileName;
      this.segyFileName = segyFileName;
      this.segyMapFileName = segyMapFileName;
      this.crogType = crogType;
      this.segyType = segyType;
      this.copyType = copyType;
    }

    public void run() {
      try {
        // The short pause gives the starting code time to return before the heavy work begins; an
        // interrupt here is ignored.
        Thread.sleep(100);
      } catch (Exception e) {}
      try {
        NewProject np = new NewProject();
        np.addStatusListener(view);
        np.createNewProject(frame,projectFileName, segyFileName, segyMapFileName, crogType, segyType,copyType);
        // Opening with type 0 runs OpenDocTask's body on this thread; it is skipped if another
        // open is already running.
        if (!taskRunning)
          open(projectFileName, 0);
      } catch (Exception e) {
        // Any failure in building or opening is shown in an error dialog; the open menu item is
        // not re-enabled on this path.
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), "Failed to create time picker project after creating new project.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  /**
   * Like NewDocTask, but the project is built from a traveltime file by
   * BuildProjectFromTraveltime, whose run is called directly on this thread.
   */
  private class NewDocTask2 extends Thread {

    private String projectFileName, ttFileName;

    public NewDocTask2(String projectFileName, String ttFileName) {
      this.projectFileName = projectFileName;
      this.ttFileName = ttFileName;
    }

    public void run() {
      try {
        Thread.sleep(100);
      } catch (Exception e) {}
      try {
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        BuildProjectFromTraveltime p = new BuildProjectFromTraveltime(frame, projectFileName, ttFileName);
        p.addStatusListener(view);
        p.run();
        if (!taskRunning)
          open(projectFileName, 0);
      } catch (Exception e) {
        Debug.printStackTrace(e);
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), "Failed to create time picker project after creating travetime project.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  public void seg2Segy() {
    Seg2SegyDialog d = new Seg2SegyDialog(frame);
    d.pack();
    WindowUtil.show(frame, d);
  }
  /**
   * projectFlag 0 builds from a SEGY file and returns silently if the dialog was canceled or lacks
   * a project or SEGY name; projectFlag 1 builds from a traveltime file; other values do nothing.
   */
  public void newProject(NewProjectDialog d) {
    if (d.projectFlag == 0) {
      if (d.getCanceled()) return;
      String projectFileName = d.getProjectFileName();
      if(projectFileName == null) return;
      String segyFileName = null, segyMapFileName = null;
      int crogType = 0;
      int copyType = 0;
      segyFileName = d.getSEGYFileName();
      if (segyFileName == null) return;
      segyMapFileName = d.getSEGYMapFileName();      
      crogType = d.getCROG();      
      copyType = d.getCopy();
    
      // SEGY type is 2 in 2D mode and 3 in 3D mode, as in runDataInformation.
      int segyType = is2DPick ? 2 : 3;
      
      d.close();
      // Open stays disabled until the OpenDocTask that the build ends with re-enables it.
      openMenuItem.setEnabled(false);
      currentThread = new NewDocTask(projectFileName, segyFileName, segyMapFileName, crogType, segyType,copyType);
      currentThread.start();
    } else if (d.projectFlag == 1) {
      String projectName = d.getProjectFileName();
      String ttFileName = d.getSEGYFileName();
      d.cancel();
      openMenuItem.setEnabled(false);
      currentThread = new NewDocTask2(projectName, ttFileName);
      currentThread.start();
    } 
  }
  public void openSurveyMap(String fileName) {
  }

  public void openMultiSegy(String fileName) {
  }
  /**
   * A multi-SEGY project is refused here with an info message and left for the Project menu.
   */
  private void openProject() {
    String name = queryProject(0);
    if (name == null || name.length() == 0) return;
    
    if (isMultiProjects(name)) {
      Frame frame = JOptionPane.getFrameForComponent(getAppView());
      String msg = "It is the multi-SEGY project.\nOpen from Project menu.";
      JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    open(name, 1);
  }
  
  /**
   * Reads only the first two lines: if either is missing, or the first ends in .mline, the file
   * counts as multi-SEGY; any read error, including a missing file, counts as single-file.
   */
  private boolean isMultiProjects(String projectFileName) {
    try {

      BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
      String name1 = stream.readLine();
      String name2 = stream.readLine();
      stream.close();
      if (name1 == null || name2 == null) return true;

      if (name1.endsWith(".mline")) return true;
      return false;

    } catch (Exception e) {
      return false;
    }
  }
  
  /**
   * Opens a project; type 1 loads it on a background thread, any other type loads it on the calling thread.
   */
  public void open(String projectFileName, int type) {
    // A null openMenuItem means dispose has run, and the method returns without touching the
    // document.
    if (openMenuItem == null || projectFileName == null) return;
    
    File f = new File(projectFileName);
    if(!f.exists()) return;

    Debug.printMessage("Opening project in Picker : "+projectFileName);    
    // The view drops the old document first, and multi-file state is reset so a single-file
    // project does not keep a previous list.
    documentClosed();

    multiProjects = null;
    projectIndex = 0;
    
    dataInformationItem.setText("SEGY Information");
    // In multi-file mode the list is read, the first sub-project replaces the name to load, and
    // all shot and receiver tables are read up front; a failure in either step aborts the open.
    if (isMultiProjects(projectFileName)) {
      if(!openMutilSegyFile(projectFileName)) return;
      
      mainProjectName = projectFileName;
      projectFileName = multiProjects.get(projectIndex);
      if(!loadMultiShots()) return;
    }
    // Called for single-file projects too, so the toolbar hides the file controls when
    // multiProjects is null.
    setMultiProjectButton();
    
    
    openMenuItem.setEnabled(false);
    // The menu item is disabled before this check; when another open is running, the method
    // returns and that task re-enables the item.
    if (taskRunning) {
      Debug.printMessage("It is running with "+projectFileName);
      return;
    }
    taskRunning = true;
    currentThread = new OpenDocTask(projectFileName, 0);
    // Type 1 loads on a new thread; any other type calls run directly, so the caller blocks until
    // the load ends.
    if (type == 1)
      currentThread.start();
    else
      currentThread.run();
  }
  
  /**
   * The project's first line names a list file whose first line holds the count n, followed by n
   * sub-project names; a name that starts with a digit carries an index, so "3 line3.prj" becomes
   * "line3.prj".
   */
  private boolean openMutilSegyFile(String projectFileName) {
    ArrayList<String> tempInput = new ArrayList<String>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(projectFileName));
      //line#1
      String name1 = reader.readLine();
      reader.readLine();
      
      reader.close();
      
      name1 = FileNameManager.getRightFileName(name1);

      reader = new BufferedReader(new FileReader(name1));
      
      String line = reader.readLine();
      int n = Integer.parseInt(line);
      for (int i = 0; i < n; i++) {
        // Fewer than n lines, an empty line or a bad count throws, and the catch shows the error
        // and returns false with multiProjects unchanged.
        line = reader.readLine().trim();

        char ch = line.charAt(0);
        if (Character.isDigit(ch)) {
          int p = line.indexOf(" ");//Multi-SEGY File index
          line = line.substring(p+1, line.length());
          line = line.trim();
        }
        
        line = FileNameManager.getRightFileName_MultiSegy(line);
        
        tempInput.add(line);
      }
      reader.close();

    } catch (Exception e) {
        com.torvatec.Debug.closeQuietly(reader);
        String msg = "Error to read file.\n" + e.getMessage();
        JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return false;
    }
    
    // multiProjects is set only after the whole list was read, so a failed read leaves the earlier
    // state intact.
    multiProjects = tempInput;
    projectIndex = 0;
    
    dataInformationItem.setText("SEGY Info of All Files");
    
    return true;
  }

  /**
   * Loads one project into the shared document and replots it; ishot, when not 0, selects that
   * shot after loading.
   */
  class OpenDocTask extends Thread {

    String fileName;
    int ishot;

    public OpenDocTask(String fileName, int ishot) {
      this.fileName = fileName;
      this.ishot = ishot;
    }

    public void run() {
      try {
        Thread.sleep(100);
        // taskRunning is checked again after each slow step, so a dispose during the load stops it
        // before more of the view is touched.
        if (!taskRunning) return;
      } catch (Exception e) { }
      try {
        if (!taskRunning) return;
        doc.open(fileName);
        if (ishot != 0)
          doc.newShot(ishot);
        
        // Plot parameters are rebuilt from the newly opened document and its saved settings.
        view.plotParameters = new PlotParameters(doc);
        view.plotParameters.loadPlotParms();
        
        if (!taskRunning) return;
        
        // A project without SEGY data is shown with plot type 1 at one inch per second, since
        // there are no traces to draw.
        if (doc.segyFileName == null) {
          view.plotParameters.rasterizer_plotType = 1;
          view.plotParameters.transformation_inchesPerSecond = 1;
        }
       
        // The old plot is disposed before runPlot creates a new one for this document.
        if (view.plot != null) {
          view.plot.dispose();
          view.plot = null;
        }
        if(taskRunning) onOffMenu(true);
        
        view.toolBar.shotButton.setSelected(true);

        view.toolBar.onOffSegyButtons(doc.segyFileName != null);
        view.powerpick.setEnabled(doc.segyFileName != null);
        view.runPlot();
  
        // For a SEGY project, a missing _pp.pick file next to the project is created from the
        // trace file; an I/O error there is only logged, and loading goes on.
        if (doc.segyFileName != null) {
          File volumePick = new File(ProjectBuilder.getFileName(fileName, "_pp.pick"));
          if (!volumePick.exists()) {
            try {
              PickRegister.createAndSavePickInfo(doc, doc.traceFileName);
            } catch (IOException ioe) {
              Debug.printStackTrace(ioe);
            }
          }
        }
        // An open shot-pick dialog is moved to the requested shot; with ishot 0 it points at the
        // first shot.
        if (view.shotPickDialog != null) {
          view.shotPickDialog.plotContainer.currentIndex = ishot;
          view.shotPickDialog.plotContainer.currentID = doc.shots[ishot].shotID;
          view.shotPickDialog.plotContainer.updatePlot();
        }
      } catch (Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), "Failed to open time picker project.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }     
      // This runs on success and on failure, freeing the open guard and the open menu item for the
      // next project.
      taskRunning = false;
      if (openMenuItem != null)
        openMenuItem.setEnabled(true);
    }
  }

  private void openSEGYAnalysis() {
    SEGYHeaderAnalysisFrame.createApp2(frame, doc.getSEGYFileName());
  }
  private void openSEGYExtract() {
    SEGYHeaderExtractFrame.createApp(doc.getSEGYFileName());
  }
  private void open3dExtract() {
    SEGY3dExtractFrame.createApp(doc.getSEGYFileName());
  }
  private void openSEGYMap() {
    SelectSEGYMapDialog d = new SelectSEGYMapDialog(frame, doc.segyMapFileName);
    d.pack();
    WindowUtil.show(frame, d);
  }
  private void openSEGYEditing() {
    SEGYHeaderEditFrame.createApp(doc.getSEGYFileName(), view.getStatusBar());
  }
  private void timeToSegy() {
    TraverTimeToSegyDialog d = new TraverTimeToSegyDialog(frame, null);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  private void project3dto2d() {
    Project3dPickto2dDialog.createDialog(doc,view,frame);
  }
  
  private void staticsIntoSegy() {
    StaticsToSegyHeaderDialog d = new StaticsToSegyHeaderDialog(frame, this, doc.getSEGYFileName());
    d.pack();
    WindowUtil.show(frame, d);
  }
  private void statics3dIntoSegy() {
    Statics3dToSegyHeaderDialog d = new Statics3dToSegyHeaderDialog(frame, this, doc.getSEGYFileName());
    d.pack();
    WindowUtil.show(frame, d);
  }
  /**
   * Remove Overlay is enabled before the overlay loads and disabled again if loading throws; a
   * canceled file dialog changes nothing.
   */
  private void openTimeOverlay() {
    String title = "Load Traveltime File";
    String defaultExt = "*.tt;*.3dttb";
    String fileName = queryFile(title, 0, defaultExt);
    if (fileName == null) return;
    closeTimeOverlayMenuItem.setEnabled(true);
    try {
      view.openTimeOverlay(fileName);
    } catch (Exception e) {
      closeTimeOverlayMenuItem.setEnabled(false);
    }
  }
  private void closeTimeOverlay() {
    view.closeTimeOverlay();
  }

  private void save() {
    view.save();
  }

  public void setDocument(Document doc) {
    super.setDocument(doc);
  }

  public void statusBegin() {
  }

  public void statusComplete() {
  }

  /**
   * Both overloads write to the app's status bar; begin and complete do nothing.
   */
  public void statusUpdate(float progress, String msg) {
    StatusBar sb = getStatusBar();
    sb.setText(msg);
    sb.setProgressValue(progress);
  }
  public void statusUpdate(float progress) {
    StatusBar sb = getStatusBar();
    sb.setProgressValue(progress);
  }
  /**
   * Mode 1 only changes the title to New Project; both modes filter on *.prj.
   */
  private String queryProject(int mode) {
    String title = "Open Project";
    if (mode == 1)
      title = "New Project";
    return queryFile(title, mode, "*.prj");
  }

  /**
   * Returns the directory joined with the chosen name, or null when the dialog was canceled; with
   * no directory the result is the path of an empty File.
   */
  private String queryFile(String title, int mode, String defaultExt) {
    TomoFileDialog fileDialog = new TomoFileDialog(frame, title, mode, defaultExt);
    String fileName = fileDialog.getFile();
    if (fileName == null) return null;
    String dir = fileDialog.getDirectory();
    File file = null;
    if (dir != null)
      file = new File(dir, fileName);
    else
      file = new File("");
    return file.getPath();
  }

  /**
   * With unsaved picks, Yes saves, No discards and Cancel or closing the dialog returns false,
   * leaving the document open; otherwise an open document is closed and true is returned.
   */
  public boolean querySave() {
    if (doc.isOpen) {
      if (view.plot != null && view.plot.rePicked) {
        int result = JOptionPane.showConfirmDialog(frame, "Save picks?", "Question", JOptionPane.YES_NO_CANCEL_OPTION);
        if (result != JOptionPane.NO_OPTION) {
          if (result == JOptionPane.YES_OPTION)
            save();
          else
            return false;
        }
      }
      doc.close();
    }
    return true;
  }

  public void updateDocument() {
  }
  private void buildGeometry() {
    BuilderDialog bd = new BuilderDialog(frame);
    bd.pack();
    WindowUtil.show(frame, bd);
  }

  private void editinfo_action() {
    EditInfoDialog editDialog = new EditInfoDialog(frame, doc.getSEGYFileName());
    editDialog.pack();
    WindowUtil.show(frame, editDialog);
  }
  
  /**
   * Elevation is the negated z value, and trace numbers are 1-based: a shot with start 0 and end
   * 47 shows Trace# 1 and 48 Channels, since end is inclusive.
   */
  private void displayShotXYZ() {
    int nShots = doc.shots.length;
    if (nShots == 0) return;
    String[] headers = new String[]{"Sqr#", "ID", "X", "Y", "Elevation", "Depth", "Trace#",  "Channels", "Picks"};
    String[] type = new String[]{"Integer", "Float", "Float", "Float", "Float", "Integer","Integer", "Integer"};
    double[][] data = new double[nShots][8];
    for (int i = 0; i < nShots; i++) {
      Shot shot = doc.shots[i];
      data[i][0] = shot.shotID;
      data[i][1] = shot.x;
      data[i][2] = shot.y;
      data[i][3] = -shot.z;
      data[i][4] = shot.depth;
      data[i][5] = shot.start + 1;
      data[i][6] = shot.end-shot.start + 1;
      
      data[i][7] = shot.pickCount;
    }
    DataTable table = new DataTable(frame, "Shot Information", headers, type, data, -nShots);
    table.setSize(700, 400);
    WindowUtil.show(frame, table);
  }

  /**
   * Returns without a table when there are no receivers; the elevation column again shows -z.
   */
  private void displayReceiverXYZ() {
    int nr = doc.receivers.length;
    if (nr == 0) return;
    String[] headers = new String[]{"Sqr#", "ID", "X", "Y", "Elevation"};
    String[] type = new String[]{"Integer", "Float", "Float", "Float"};
    double[][] data = new double[nr][4];
    for (int i = 0; i < nr; i++) {
      Receiver r = doc.receivers[i];
      data[i][0] = r.id;
      data[i][1] = r.x;
      data[i][2] = r.y;
      data[i][3] = -r.z;
    }
    DataTable table = new DataTable(frame, "Receiver Information", headers, type, data, nr);
    table.setSize(500, 400);
    WindowUtil.show(frame, table);
  }

  /**
   * Offsets come from one call for all traces, measured from the current shot, and offset[i]
   * matches trace i; sequence numbers are shown 1-based.
   */
  private void displayTraceXYZ() {
    int nTrace= doc.traces.length;
    if (nTrace== 0) return;
    String[] headers = new String[]{"Sqr#", "Trace#", "ShotID", "ReceiverID", "X", "Y", "Elevation", "Offset", "Time"};
    String[] type = new String[]{"Integer", "Integer", "Integer", "Float", "Float", "Float", "Float", "Float"};
    float[] offset= doc.getReceiverOffset(doc.getCurrentShot(),doc.traces);
    double[][] data = new double [nTrace][8];
    for (int i= 0; i < nTrace; i++) {
      Trace t = doc.traces[i];
      data[i][0] = t.seqNum + 1;
      data[i][1] = t.shotID;
      data[i][2] = t.recID;
      data[i][3] = t.recX;
      data[i][4] = t.recY;
      data[i][5] = -t.recZ;
      data[i][6] = offset[i];
      data[i][7] = t.time;
    }
    
    DataTable table = new DataTable(frame, doc,"Trace Information", headers, type, data, nTrace);
    table.setSize(800,400);
    WindowUtil.show(frame, table);
  }

  private void trackerparameters() {
    // Needs an open plot, since it passes the plot's tracking picker and the document's unit code.
    TrackerParameterDialog d = new TrackerParameterDialog(frame, view.plot.trackingPicker , view.doc.mUnit);
    d.pack();
    WindowUtil.show(frame,d);
  }

  private void shotRelocationParameters() {
    ShotRelocationParametersDialog d = ShotRelocationParametersDialog.getInstance(frame);
    d.pack();
    WindowUtil.show(frame,d);
  }

  
  private void turningpoingPick() {
    if(doc == null || !doc.isOpen || view == null) return;
    
    view.setTurningPointParameters();
  }
  private void delaytime() {
    
    if(doc == null || !doc.isOpen || view == null) return;

    if(view.turningPoint == null) {
      String fileName = view.doc.buildProjectFileName(".dpck");
      File file = new File(fileName);
      if (!file.exists() || !file.canRead() || file.isDirectory()) {
        String msg = "No Time-Picker Turningpoing file.\n" + fileName;
        JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
        return ;
      }
      view.loadTurningPoint();
    } else if(view.pickType == view.TURNINGPOINT) view.checkTurningPoint();
    
    int size = view.turningPoint.size();
    if(size == 0) {
      JOptionPane.showMessageDialog(frame, "No turningpoint has been picked.", "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    
    String msg = view.checkTurningpointOK();
    if(msg != null) {
      JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
      return;
    }
    
    
    ExportTurningpointDialog d = new ExportTurningpointDialog(frame, getStatusBar(), view.turningPoint);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  /**
   * Input is in milliseconds and is converted to seconds: "25" becomes 0.025; an empty, canceled
   * or unparseable entry returns with nothing shifted.
   */
  private void shiftPick(int type) {
    String msg = null;
    if(type == 1) msg = "Shift All Picks";
    else msg = "Shift Current Picks";
    String str = JOptionPane.showInputDialog(frame, "Shift Time (ms): ",msg, JOptionPane.PLAIN_MESSAGE);
    if(str == null || str.length() == 0) return;
    
    float t = 0f;
    try {
      t = Float.parseFloat(str);
      t = t/1000.0f;
    }
    catch(Exception e) {
      return;
    }
    
    // Both modes refresh the plot's picked traces; only the current-pick shift saves the picks
    // right away.
    if (type == 1) {
      doc.shiftPicks(t,1);
      view.plot.setPickedTrace();
    }else {
      doc.shiftPicks(t,2);
      view.plot.setPickedTrace();
      doc.savePicks();
    }
    JOptionPane.showMessageDialog(frame,"Shift Picks has been completed.","Info",JOptionPane.INFORMATION_MESSAGE);
  }
  private void pickerInSegy() {
    PicksToSegyHeaderDialog d = new PicksToSegyHeaderDialog(frame, this, doc.getSEGYFileName());
    d.pack();
    WindowUtil.show(frame, d);
  }
  private void pickerInSegyHeader() {
    PicksToSegyHeaderDialog2 d = new PicksToSegyHeaderDialog2(frame, view.doc);
    d.pack();
    WindowUtil.show(frame, d);
  }
  private void exportCGM() {
    if(view == null || view.plot == null)  return;    
    
    PrinterAndCGM cgm = new PrinterAndCGM();
    cgm.cgm(view.plot._plot);
  }
  private void print() {
    if(view == null || view.plot == null) return;
    
    PrinterAndCGM printer = new PrinterAndCGM();
    printer.printer(view.plot._plot);
  }
  /**
   * The old value is always null, so PropertyChangeSupport fires even when the new value repeats;
   * any name containing Close resets the frame title.
   */
  public void firePropertyChange(boolean newValue, String name) {
    Object old_val=null;
    Object new_val=new Boolean(newValue);
    firePropertyChange(name, old_val, new_val);
    if(name.contains("Close"))
      frame.setTitle("PICKER");
  }

  
  
  /**
   * Listeners registered here receive the events sent by both firePropertyChange overloads.
   */
  public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  static {
    // CLIENT comes from the app.client system property, with Common as the default.
    CLIENT = System.getProperty("app.client", "Common");
  }
  
  public void firePropertyChange(String name, Object prev_val, Object new_val) {
    propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
  }

  public static native String getErrorMessage();
  public static native int seg2segy(String inFileName, int segyType, String outFileName);
  

  /**
   * Gets time Picker view.
   */
  public TimePickerView getPickerView() {
    return view;
  }

  private void setShotID() {
    // Needs an open view and document with a SEGY file; otherwise it does nothing.
    if (view == null || doc == null || doc.segyFileName == null) return;
    StatusBar sb = getStatusBar();
    
    SetUniqueShotIDDialog d = new SetUniqueShotIDDialog(frame,doc.segyFileName ,doc.segyMap, doc.shots, sb);
    d.pack();
    WindowUtil.show(frame, d);
  }
  
  private void printShotID() {
    if (view == null || doc == null) return;
    
    // Search radius is a tenth of the receiver interval, capped at 2 for unit code 1 and 6 for
    // unit code 2: an interval of 25 gives 2.5, which becomes 2 under code 1.
    float dr = doc.getReceiverInterval();
    
    dr /= 10.0f;
    
    if(doc.mUnit == 1) {
      if(dr > 2.0f) dr = 2.0f;
    } else if(doc.mUnit == 2) {
      if(dr > 6.0f) dr = 6.0f;
    }
    
    PrintNonuniqueShotIDDialog d = new PrintNonuniqueShotIDDialog(frame,doc.shots,dr);
    
    d.pack();
    WindowUtil.show(frame, d);
  }

  private void printReceiverID() {
    if (view == null || doc == null ) return;
    

    // Uses the same tenth-of-interval radius and caps as printShotID.
    float dr = doc.getReceiverInterval();

    dr /= 10.0f;
    
    if(doc.mUnit == 1) {
      if(dr > 2.0f) dr = 2.0f;
    } else if(doc.mUnit == 2) {
      if(dr > 6.0f) dr = 6.0f;
    }
    
    PrintNonuniqueReceiverIDDialog d = new PrintNonuniqueReceiverIDDialog(frame,doc.shots,doc.receivers,dr,doc.traceFileName,doc.getMaxReceiverOfShot());

    d.pack();
    WindowUtil.show(frame, d);    
  }
  
  public void resize(Dimension d) {
    view.setPlotSize(d.getWidth(), d.getHeight());
  }
  /**
   * Runs off the event thread and clears picks in the plot, the document and the project's pick
   * register, then stops any power picker; cursors are restored on both the success and the
   * failure path.
   */
  private void removeAllPicks() {
    
    try{
      frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      view.plot.clearAllPickedPoints();
      doc.removeAllPicks();
      PickRegister.cleanPickInfo(doc.projectFileName);
      
      if(view.getPowerPicker() != null)
        view.getPowerPicker().exit();
      view.updateShotOffset(1,0);
      view.setCursor(Cursor.getDefaultCursor());
      frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(frame, "Removing All Picks has been completed.");
    }catch(Exception e) {
      view.setCursor(Cursor.getDefaultCursor());
      frame.setCursor(Cursor.getDefaultCursor());
      JOptionPane.showMessageDialog(frame, "Fail to remove all picks\n" + e.getMessage());
    }
  }
  
  /**
   * The dialog is built on a new thread; multi-file projects get a summary of every sub-project,
   * single files a per-trace report.
   */
  private void dataInformation() {
    new Thread() {
      public void run() {
        if (multiProjects != null)
          runDataInformation2();
        else
          runDataInformation();
      }
      }.start();
  }

  private void runDataInformation2() {
    new MultiSegyInformationDialog(frame,this, multiProjects);
  }

  /**
   * Gathers geometry and offset statistics from the document and passes them, with the open trace
   * file, to the report dialog; a project without SEGY data uses the shorter constructor without
   * offsets.
   */
  private void runDataInformation()  {
    int mUnit     = doc.mUnit;
    float receiverSpacing = doc.getReceiverInterval();
    float dr = 2.0f;
    int segy2d3dType = is2DPick ? 2 : 3;
    int totalNumberOfTraces = doc.getTraceCount();
    int numberOfTracesPerBatch = doc.getMaxReceiverOfShot();
    int nOffset = doc.numOffset; /* total number of offset from min to max offset*/
    int nOffsetMin = doc.nOffsetMin;
    int nOffsetMax = doc.nOffsetMax;

    float dOffset = doc.dOffset;
    float minOffset = doc.minOffset;
    float maxOffset = doc.maxOffset;
    
    ArrayList<Shot> shotsV = new ArrayList<Shot>(100);
    ArrayList<Receiver> receiverV = new ArrayList<Receiver>(100);
    
    int ns = doc.getShotCount();
    for(int i=0; i < ns; i++)  shotsV.add(doc.shots[i]);
    
    int nr = doc.getReceiverCount();
    for(int i=0; i < nr; i++)  receiverV.add(doc.receivers[i]);
    

    // 28 bytes per trace record
    byte[] traceBuffer= new byte[numberOfTracesPerBatch*28];

    
    try {
      // Opened read-only and closed once the dialog has been built. An I/O error is reported
      // in a dialog.
      RandomAccessFile traceFile = new RandomAccessFile(doc.traceFileName, "r");
      
      if(doc.segyFileName != null) {
        new SegyInformationDialog(frame, segy2d3dType,shotsV, receiverV, traceBuffer,
                                  traceFile, totalNumberOfTraces, numberOfTracesPerBatch,
                                  receiverSpacing, dr, nOffset, nOffsetMin, nOffsetMax,dOffset,minOffset,maxOffset,doc.mUnit,view);
      }else {
        
        new SegyInformationDialog(frame,shotsV, receiverV, traceBuffer,
                traceFile, totalNumberOfTraces, numberOfTracesPerBatch,
                receiverSpacing, dr, doc.mUnit,view);
      }
      traceFile.close();
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(frame, "Failed to read trace file.\n" + ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    traceBuffer =null;
    shotsV = null;
    receiverV= null;
  }
  /**
   * After confirmation all kill and reverse edits are cleared and the plot is redrawn.
   */
  private void removeKillReverse() {
    int reply = JOptionPane.showConfirmDialog(frame,"Are you sure you want to undo all Kill & Reverse?","Confirm",JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.YES_OPTION){
      doc.removeAllKillReverse();
      view.runPlot();
    }
  }
  
  public boolean isBusy() {
    return taskRunning;
  }
  
  public Frame getFrame() {return frame;}
  
  
  //multi segy files
  
  private void setMultiProjectButton() {
    // multiListenersBtn remembers which previous-file button already has listeners: if it is still
    // the current one, only the names are refreshed, and if the toolbar has made new buttons,
    // listeners are added once to the new ones.
    view.toolBar.viewToolBar_multiProject(multiProjects != null);
    if (multiProjects != null) {
      if (multiListenersBtn == view.toolBar.previousFileBtn) {
        setSegyFileNameToBox();
        return;
      }
      multiListenersBtn = view.toolBar.previousFileBtn;
      ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          previousFile();
        }
      };
      view.toolBar.previousFileBtn.addActionListener(l);

      l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          nextFile();
        }
      };
      view.toolBar.nextFileBtn.addActionListener(l);

      l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          newSegyFile();
        }
      };
      view.toolBar.segyNameBox.addActionListener(l);
      setSegyFileNameToBox();
    }
  }

  /**
   * Both buttons are re-enabled first, then the one at the list's start is disabled; flags and
   * picks are saved before projectIndex moves and the new sub-project loads in the background.
   */
  private void previousFile() {
    if (taskRunning) return;
    view.toolBar.previousFileBtn.setEnabled(true);
    view.toolBar.nextFileBtn.setEnabled(true);

    if (projectIndex == 0) {
      view.toolBar.previousFileBtn.setEnabled(false);
      return;
    }
    doc.saveKillReverseFlag();
    view.checkPickShot();
    taskRunning = true;
    projectIndex--;
    String projectFileName = multiProjects.get(projectIndex);
    
    // projectIndex is updated before the selection changes, so the combo box action this raises
    // reaches newSegyFile with an equal index and returns.
    view.toolBar.segyNameBox.setSelectedIndex(projectIndex);
    
    currentThread = new OpenDocTask(projectFileName, 0);
    currentThread.start();
  }
  /**
   * Mirrors previousFile, stopping at the last sub-project.
   */
  private void nextFile() {
    if (taskRunning) return;
    view.toolBar.previousFileBtn.setEnabled(true);
    view.toolBar.nextFileBtn.setEnabled(true);
    if (projectIndex == multiProjects.size()-1) {
      view.toolBar.nextFileBtn.setEnabled(false);
      return;
    }
    doc.saveKillReverseFlag();
    view.checkPickShot();
    taskRunning = true;
    projectIndex++;
    String projectFileName = multiProjects.get(projectIndex);
    view.toolBar.segyNameBox.setSelectedIndex(projectIndex);
    
    currentThread = new OpenDocTask(projectFileName, 0);
    currentThread.start();
  }
  /**
   * Jumps straight to a file and shot, for example from a global shot lookup; unlike previousFile
   * and nextFile it does not check taskRunning before starting the load.
   */
  public void applyFileAndShot(int ifile,int ishot) {
    view.toolBar.previousFileBtn.setEnabled(true);
    view.toolBar.nextFileBtn.setEnabled(true);
    
    doc.saveKillReverseFlag();
    view.checkPickShot();
    taskRunning = true;
    projectIndex = ifile;
    
    String projectFileName = multiProjects.get(projectIndex);
    
    view.toolBar.segyNameBox.setSelectedIndex(projectIndex);
    
    currentThread = new OpenDocTask(projectFileName, ishot);
    currentThread.start();
  }
  /**
   * A negative index means nothing is selected; an unchanged index returns, which also absorbs the
   * action events caused by this class's own setSelectedIndex calls.
   */
  private void newSegyFile() {
    int i = view.toolBar.segyNameBox.getSelectedIndex();
    if (i < 0) {
      JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), "No This SEGY Project", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (projectIndex == i) {
      return;
    }
    view.toolBar.previousFileBtn.setEnabled(true);
    view.toolBar.nextFileBtn.setEnabled(true);
    
    doc.saveKillReverseFlag();
    view.checkPickShot();
    taskRunning = true;
    
    projectIndex = i;
    
    String projectFileName = multiProjects.get(projectIndex);

    currentThread = new OpenDocTask(projectFileName, 0);
    currentThread.start();
  }
  /**
   * Fills the box with the SEGY file name of each sub-project; any read error stops filling and is
   * ignored, so the box can end up shorter than the list.
   */
  private void setSegyFileNameToBox() {
    try {
      view.toolBar.segyNameBox.removeAllItems();
      int n = multiProjects.size();
      for (int i = 0; i < n; i++) {
        String projectFileName = multiProjects.get(i);
        String name = getSegyFileNameFromProject(projectFileName);
        view.toolBar.segyNameBox.addItem(name);
      }
    } catch (Exception e) {}
  }
  /**
   * The first line of a project file is taken as its SEGY path, and only its last name part is
   * returned.
   */
  private String getSegyFileNameFromProject(String projectFileName) throws Exception {

    BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
    String name = stream.readLine();
    stream.close();
    
    File file = new File(name);
    return file.getName();
  }
  
  public boolean multiFileOk() { return multiProjects != null; }
  
  //all shots
  
  private boolean loadMultiShots() {
    // A temporary document reads each sub-project's shot and receiver tables without disturbing
    // the shown document; counts are summed as running totals, for example traces 100 and 250 give
    // 100 and 350.
    int nfile = multiProjects.size();
    numberShot = 0;
    multiShots = new ArrayList<Shot[]>();
    multiShotMap = new ArrayList<HashMap<Integer,Integer>>();
    multiShotNumber = new ArrayList<Integer>();
    multiTraceNumber = new ArrayList<Integer>();
    
    numberReceiver = 0;
    multiReceivers = new ArrayList<Receiver[]>();
    
    maxTraceOfShot = 0;
    int numberTrace = 0;
    
    TimePickerDoc doc = new TimePickerDoc();
    try {
      for (int ifile = 0; ifile < nfile; ifile++) {
        doc.projectFileName = multiProjects.get(ifile);

        doc.setShots();
        doc.setReceivers();

        numberShot += doc.shots.length;
        multiShots.add(doc.shots);
        multiShotMap.add(doc.shotIndexMap);
        multiShotNumber.add(Integer.valueOf(numberShot));
        
        numberReceiver += doc.receivers.length;
        multiReceivers.add(doc.receivers);
        
        
        
        int max = doc.getMaxReceiverOfShot(); 
        if (maxTraceOfShot < max) maxTraceOfShot = max;
        
        numberTrace += doc.getTraceCount();
        multiTraceNumber.add(Integer.valueOf(numberTrace));
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()), "Failed to load shot file.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
    return false;
  }
  
  /**
   * thShot is the document's local shot index; in multi-file mode the current file's start is
   * added to make it global.
   */
  public int getShotNumber() {
    if (!multiFileOk()) return doc.thShot;
    return getShotNumberLocalToGlobal(doc.thShot);
  }
  public int getShotNumberTotal() {
    if (!multiFileOk()) return doc.getShotCount();
    return numberShot;
  }
  /**
   * Local index plus the current file's first global number: shot 2 of file 1, after a file of 10
   * shots, is global 12.
   */
  public int getShotNumberLocalToGlobal(int is) {
    return is + getShotStartNumber();
  }
  public int getShotNumberLocalToGlobal(int ifile,int is){
    return is + getShotStartNumber(ifile);
  }
  /**
   * Finds the file that holds global shot is, then subtracts that file's start: with totals 10, 25
   * and 33, shot 12 is local 2 of file 1.
   */
  public int getShotNumberGlobalToLocal(int is) {
    int ifile = getFileFromShotSequence(is);
    return is - getShotStartNumber(ifile);
  }
  public int getShotNumberGlobalToLocal(int ifile,int is){
    return is - getShotStartNumber(ifile);
  }
  public int getShotNumberLocalByID(int ifile, int sid) {
    HashMap<Integer,Integer> map = multiShotMap.get(ifile);
    return map.get(sid);
  }
  /**
   * Returns -1 when no file holds the ID; otherwise the file's start plus the local index from its
   * ID map.
   */
  public int getShotNumberGlobalByID(int sid) {
    int ifile = getFileFromShotID(sid);
    if(ifile == -1) return -1;
    HashMap<Integer,Integer> map = multiShotMap.get(ifile);
    return getShotStartNumber(ifile) + map.get(sid);
  }
  /**
   * Returns null for a sequence at or past the total shot count.
   */
  public Shot getShotBySequence(int is) {
    int ifile = getFileFromShotSequence(is);
    if(ifile == -1) return null;
    Shot[] shots = multiShots.get(ifile);
    is = getShotNumberGlobalToLocal(is);
    return shots[is];
  }
  /**
   * The shot comes from the first file whose ID map holds sid.
   */
  public Shot getShotByID(int sid) {
    int ifile = getFileFromShotID(sid);
    if(ifile == -1) return null;
    Shot[] shots = multiShots.get(ifile);
    HashMap<Integer,Integer> map = multiShotMap.get(ifile);
    return shots[map.get(sid)]; // local shot
  }
  /**
   * Start and end numbers come from the cumulative counts: with totals 10, 25 and 33 the current
   * file 1 spans 10 to 24 inclusive.
   */
  public int getShotStartNumber() {
    if (projectIndex == 0) return 0;
    return multiShotNumber.get(projectIndex - 1);    
  }
  public int getShotEndNumber() {
    return multiShotNumber.get(projectIndex) - 1;    
  }
  public int getShotStartNumber(int ifile) {
    if (ifile == 0) return 0;
    return multiShotNumber.get(ifile - 1);    
  }
  public int getShotEndNumber(int ifile) {
    return multiShotNumber.get(ifile) - 1;    
  }
  
  /**
   * The trace versions use the cumulative trace totals the same way, with the current projectIndex
   * or a given file.
   */
  public int getTraceStartNumber() {
    if (projectIndex == 0) return 0;
    return multiTraceNumber.get(projectIndex - 1);    
  }
  public int getTraceEndNumber() {
    return multiTraceNumber.get(projectIndex) - 1;    
  }
  public int getTraceStartNumber(int ifile) {
    if (ifile == 0) return 0;
    return multiTraceNumber.get(ifile - 1);    
  }
  public int getTraceEndtNumber(int ifile) {
    return multiTraceNumber.get(ifile) - 1;    
  }
  

  /**
   * get file index of current shot ID
   */
  public int getFileFromShotID(int id) {
    // Files are searched in list order, so an ID present in several files resolves to the first of
    // them; -1 means none holds it.
    int nfile = multiProjects.size();
    for (int ifile = 0; ifile < nfile; ifile++) {
      HashMap<Integer,Integer> map = multiShotMap.get(ifile);
      if (map.containsKey(id)) return ifile;
    }
    return -1;
  }
  /**
   * Returns the first file whose cumulative total exceeds is, or -1 once is reaches the grand
   * total.
   */
  public int getFileFromShotSequence(int is) {
    int nfile = multiProjects.size();
    for (int ifile = 0; ifile < nfile; ifile++) {
      int m = multiShotNumber.get(ifile);
      if (is < m) return ifile;
    }
    return -1;
  }
  
  /**
   * Subtracts each file's receiver count until the index fits: with files of 4 and 6 receivers,
   * index 7 becomes 3 and returns receiver 3 of file 1; an index past every file gives null.
   */
  public Receiver getReceiverFromSequence(int ir) {
    int m = multiReceivers.size();
    for (int i = 0; i < m; i++) {
      Receiver[] receivers = multiReceivers.get(i);
      int n = receivers.length;
      if (ir < n) return receivers[ir];
      
      ir -= n;
    }
    return null;
  }
  /**
   * Linear search by receiver ID within one file; when no receiver carries the ID, 0 is returned.
   */
  public int getReceiverSequenceFromID(int ifile, int id) {
    Receiver[] receivers = multiReceivers.get(ifile);
    int n = receivers.length;
    for (int i = 0; i < n; i++) {
      Receiver r = receivers[i];
      if (r.id == id) return i;
    }
    return 0;
  }

  
  
  
  /**
   * Needs a project file name in the document; otherwise an info message is shown and nothing
   * opens.
   */
  private void stackEditPicks() {
    if(doc.projectFileName == null) {
      JOptionPane.showMessageDialog(frame, "Open Project to use this feature.", "Info", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    
    StackEditPicksDialog d = new StackEditPicksDialog(frame,this);
    d.pack();
    WindowUtil.show(frame, d);
  }
}
