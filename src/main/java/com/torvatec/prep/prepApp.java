/*
 * Builds and drives the PREP desktop window: it creates a prepDoc and a prepView, wires menus,
 * toolbars and status updates to them, and opens project or SEGY files. Opening starts from a menu
 * or toolbar action and runs through open and open2, which resolve the SEGY, map, shot and trace
 * file names and hand them to a background OpenDocTask; that task loads the document, sets up the
 * plots and re-enables the menus. A list of projects in multiProjects, indexed by projectIndex,
 * lets the toolbar step between SEGY projects. The volatile loading, closing and openOutputSgy
 * flags are shared between the Swing thread and the loader thread, and dispose sets closing so a
 * running load stops at its next check.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.prep.geometry.GeometryMapApp;
import com.torvatec.prep.geometry.InformationDialog;
import com.torvatec.prep.script.BuildScriptDialog;
import com.torvatec.prep.script.TemplateParBuilder;
import com.torvatec.segd.FreeCableRotationApp;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LogViewer;
import com.torvatec.util.Preferences;
import com.torvatec.util.PrinterAndCGM;
import com.quavilio.jcarnac2d.view.cgPlot;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/**
 * Graphical user interface for the PREP.
 */
public class prepApp extends DocumentApp implements StatusListener, prepView.ViewListener {
  /**
   * Replaced on each load through open2 and nulled by dispose; most actions assume it is set.
   */
  prepDoc doc;
  prepView view;
  Frame theFrame;
  /**
   * Set by OpenDocTask after each load; the two log menu items warn instead of opening when it is
   * null or empty.
   */
  String logFile = null;
  private JCheckBoxMenuItem muteRBItem;
  private JCheckBoxMenuItem muteInterItem;
  private MenuItem crgMenuItem;
  private MenuItem cogMenuItem;
  private MenuItem crgMenuItem2;
  private MenuItem cogMenuItem2;
  /**
   * True from open2 until a load finishes; isBusy reports it.
   */
  private volatile boolean loading = false;
  /**
   * Set once by dispose; OpenDocTask checks it between steps and returns early.
   */
  private volatile boolean closing = false;
  /**
   * Set by updatePrepSegy before opening and read by OpenDocTask to take the after-output path;
   * cleared only by resetOutputSegyFlag.
   */
  private volatile boolean openOutputSgy = false;
  /**
   * The two File submenus built in createFileMenuItems, kept so onOffMenu can toggle them
   * together.
   */
  private ArrayList<JMenu> fileMenuItemList;
  private MenuItem saveMuteItem;
  /**
   * Remembered by open(String, ArrayList) so open2 can use a .txt list as the main project name;
   * cleared when a single name or a .mline project is opened.
   */
  private String segyListFileName;
  /**
   * Project or SEGY names for multi-SEGY work, or null for a single project; projectIndex points
   * at the one currently loaded.
   */
  public ArrayList<String> multiProjects;
  public int projectIndex;
  /**
   * All top-level menus in the order createAppMenus builds them; onOffMenu relies on these
   * positions.
   */
  private JMenu[] menuList;

  /**
   * Creates a new application that will contain PREP application.
   */
  public prepApp(String projectName, boolean withBackPanel) {
    super("PREP");
    init(withBackPanel);
  }

  /**
   * Initializes the application.
   */
  private void init(boolean withBackPanel) {
    // The document is created and given this object as status listener first, because the view is
    // built around it and the shared StatusBar.
    doc = new prepDoc();
    doc.addStatusListener(this);

    // Create application view.
    StatusBar statusBar = new StatusBar();
    setStatusBar(statusBar);

    view = new prepView(doc, statusBar);
    view.addViewListener(this);
    setAppView(view);
    // Menus and file items must exist before onOffMenu runs, since it walks menuList,
    // fileMenuItemList and saveMuteItem.
    createAppMenus();
    createFileMenuItems();
    createToolBars();
    // Starts with the menus disabled until a load finishes; OpenDocTask later calls
    // onOffMenu(true, ...).
    onOffMenu(false, true);
  }

  /**
   * Builds the fixed File menu entries and two submenus. A null slot in the array becomes a
   * separator, and all seven slots are filled in order: two open items, a separator, two script
   * tools, a separator and the mute export item.
   */
  private void createFileMenuItems() {
    MenuItem[] fileMenuItems = null;
    // Set up file menu items.
    fileMenuItems = new MenuItem[7];

    int i = 0;

    MenuItem segyMenuItem = new MenuItem("Open File");
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSegyFile();
      }
    };
    segyMenuItem.addActionListener(l);
    fileMenuItems[i++] = segyMenuItem;
    MenuItem segyMenuItem2 = new MenuItem("Import SEGY File");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openNewSegyFile();
      }
    };
    segyMenuItem2.addActionListener(l);
    fileMenuItems[i++] = segyMenuItem2;
    fileMenuItems[i++] = null; // separator

    MenuItem scriptItem = new MenuItem("Build Standalone Script");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The project name is read when the item is clicked, so the dialog gets whatever project
        // the last load set.
        String project = doc.mainProjectFileName;
        new BuildScriptDialog(theFrame, project);
      }
    };
    scriptItem.addActionListener(l);
    fileMenuItems[i++] = scriptItem;

    scriptItem = new MenuItem("Template Par Builder");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        new TemplateParBuilder(theFrame);
      }
    };
    scriptItem.addActionListener(l);
    fileMenuItems[i++] = scriptItem;

    fileMenuItems[i++] = null; // separator
    saveMuteItem = new MenuItem("Export Mute Time to ASCII");
    // Stays disabled until onOffMenu enables it after a document has loaded.
    saveMuteItem.setEnabled(false);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportMuteTimeASCII();
      }
    };
    saveMuteItem.addActionListener(l);
    fileMenuItems[i++] = saveMuteItem;

    setFileMenuItems(fileMenuItems);

    // ------ user file menu begin
    fileMenuItemList = new ArrayList<JMenu>();
    // Each submenu is kept in fileMenuItemList so it can be enabled as a unit. Its items call the
    // cgm and print helpers, which skip a plot the view has not created.
    JMenu cgmMenu = new JMenu("Export to CGM File");
    setUserFileMenu(cgmMenu);
    fileMenuItemList.add(cgmMenu);
    JMenuItem menuItem = new MenuItem("Seismogram");
    cgmMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cgmTrace();
      }
    };
    menuItem.addActionListener(l);

    menuItem = new MenuItem("Average Amplitude Spectrum");
    cgmMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cgmAmplitude();
      }
    };
    menuItem.addActionListener(l);

    menuItem = new MenuItem("T-Variant Spectrum");
    cgmMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cgmTVariant();
      }
    };
    menuItem.addActionListener(l);

    menuItem = new MenuItem("Auto Correlogram");
    cgmMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cgmCorrelogram();
      }
    };
    menuItem.addActionListener(l);

    JMenu printMenu = new JMenu("Print");
    setUserFileMenu(printMenu);
    fileMenuItemList.add(printMenu);
    menuItem = new MenuItem("Seismogram");
    printMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printTrace();
      }
    };
    menuItem.addActionListener(l);

    menuItem = new MenuItem("Average Amplitude Spectrum");
    printMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printAmplitude();
      }
    };
    menuItem.addActionListener(l);

    menuItem = new MenuItem("T-Variant Spectrum");
    printMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printTVariant();
      }
    };
    menuItem.addActionListener(l);

    menuItem = new MenuItem("Auto Correlogram");
    printMenu.add(menuItem);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printCorrelogram();
      }
    };
    menuItem.addActionListener(l);
    // ------ user file menu end
  }

  /**
   * Creates the application menus.
   */
  private void createAppMenus() {
    // Set up app menus.
    JMenu[] viewMenus = view.getMenus();
    // Five slots after the view's own menus hold Options, Information, Colors, Utility and Help in
    // that order; onOffMenu finds Colors as the third from the end.
    JMenu[] menus = new JMenu[viewMenus.length + 5];
    menuList = menus;
    int i;
    int menuIndex = 0;
    for (i = 0; i < viewMenus.length; i++) {
      menus[menuIndex++] = viewMenus[i];
    }
    JMenu optionsMenu = new JMenu("Options");
    menus[menuIndex] = optionsMenu;

    JMenu infoMenu = new JMenu("Information");
    menus[++menuIndex] = infoMenu;

    menus[++menuIndex] = createColorMenu();

    JMenu utilMenu = new JMenu("Utility");
    menus[++menuIndex] = utilMenu;

    JMenu helpMenu = new JMenu("Help");
    menus[++menuIndex] = helpMenu;  // followed by Help menu

    MenuItem helpManualMenuItem = new MenuItem("PREP Manual");
    helpMenu.add(helpManualMenuItem);

    MenuItem keyMenuItem = new MenuItem("Hot Keys");
    helpMenu.add(keyMenuItem);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // The manual file name prefix depends on FileNameManager.is3D, so the 2D and 3D setups
        // open different PDFs under Preferences.dirName/doc.
        String path = "Thrust3D_";
        if (!FileNameManager.is3D) {
          path = "ThrustLine_";
        }
        String osname = System.getProperty("os.name").toLowerCase();
        String file = Preferences.dirName + "/doc/" + path + "PREP.pdf";

        // On Windows the file is passed to a command shell start command; elsewhere the configured
        // PDF reader command line is used. An exception from exec only produces a warning dialog.
        if (osname.indexOf("window") >= 0) {
          String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
          try {
            Runtime rt = Runtime.getRuntime();
            rt.exec(comm);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(theFrame, file + " can not be opened.",
                                          "Warning", JOptionPane.WARNING_MESSAGE);
          }
        } else {
          TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
          String[] command = config.getPDFReaderCommand(file);
          try {
            Runtime rt = Runtime.getRuntime();
            rt.exec(command);
          } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, file + " can not be opened.",
                                          "Warning", JOptionPane.WARNING_MESSAGE);
          }
        }
      }
    };
    helpManualMenuItem.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // The key list is static text; keep it in step with the view's key handling if that
        // changes.
        String message[] = {"Click and release any following hot key, the action will function as:",
            "    ",
            "    Arrow Up - Move to the next shot",
            "    Arrow Down - Move to the previous shot",
            "    Arrow Right - Move to the next process",
            "    Arrow Left - Move to the previous process",
            "    Page Up - Set the previous parameter defined in (QC Parameters)",
            "    Page Down - Set the next parameter defined in (QC Parameters)",
            "    Backspace - Remove picking point during process"};
        JOptionPane.showMessageDialog(frame, message, "Hot Keys",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    };
    keyMenuItem.addActionListener(l);

    MenuItem segyMenuItem = new MenuItem("View SEGY Header");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openSEGYAnalysis();
      }
    };
    segyMenuItem.addActionListener(l);
    infoMenu.add(segyMenuItem);

    MenuItem mMenuItem = new MenuItem("Mute Information");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        muteInformation();
      }
    };
    mMenuItem.addActionListener(l);
    infoMenu.add(mMenuItem);

    MenuItem lmoMenuItem = new MenuItem("LMOVEL Information");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        lmovelInformation();
      }
    };
    lmoMenuItem.addActionListener(l);
    infoMenu.add(lmoMenuItem);

    MenuItem cmpMenuItem = new MenuItem("Gather Geometry Information");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cmpInformation();
      }
    };
    cmpMenuItem.addActionListener(l);
    infoMenu.add(cmpMenuItem);

    infoMenu.addSeparator();

    MenuItem tailLogMenuItem = new MenuItem("Tail Log File");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (logFile == null || logFile.length() == 0) {
          JOptionPane.showMessageDialog(theFrame, "No Log to Show",
                                        "Warning", JOptionPane.WARNING_MESSAGE);
        } else {
          LogViewer.viewLog(logFile, true);
        }
      }
    };
    tailLogMenuItem.addActionListener(l);
    infoMenu.add(tailLogMenuItem);

    MenuItem viewLogMenuItem = new MenuItem("More Log File");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (logFile == null || logFile.length() == 0) {
          JOptionPane.showMessageDialog(theFrame, "No Log to Show",
                                        "Warning", JOptionPane.WARNING_MESSAGE);
        } else {
          LogViewer.viewLog(logFile, false);
        }
      }
    };
    viewLogMenuItem.addActionListener(l);
    infoMenu.add(viewLogMenuItem);

    MenuItem geometryItem = new MenuItem("Geometry Map / Gather Index Files");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        geometry();
      }
    };
    geometryItem.addActionListener(l);
    optionsMenu.add(geometryItem);

    optionsMenu.addSeparator();

    MenuItem cubeItem = new MenuItem("Interpolate Velocity Cube from Velocity Picks");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        interpolate_cube();
      }
    };
    cubeItem.addActionListener(l);
    optionsMenu.add(cubeItem);

    optionsMenu.addSeparator();

    // The removeMute type codes are 0 for all mute data, 1 for outside mute (time1) and 2 for
    // inside mute (time2).
    MenuItem dmMenuItem = new MenuItem("Remove All Mute");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeMute(0, "all mute");
      }
    };

    dmMenuItem.addActionListener(l);
    optionsMenu.add(dmMenuItem);

    MenuItem dmMenuItem1 = new MenuItem("Remove Inside Mute");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeMute(2, "inside mute");
      }
    };

    dmMenuItem1.addActionListener(l);
    optionsMenu.add(dmMenuItem1);

    MenuItem dmMenuItem2 = new MenuItem("Remove Outside Mute");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeMute(1, "outside mute");
      }
    };

    dmMenuItem2.addActionListener(l);
    optionsMenu.add(dmMenuItem2);

    optionsMenu.addSeparator();

    MenuItem dmMenuItem3 = new MenuItem("Remove All LMO Velocity");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        view.removeLMOVEL();
      }
    };
    dmMenuItem3.addActionListener(l);
    optionsMenu.add(dmMenuItem3);

    optionsMenu.addSeparator();

    // For CRG and COG, type 0 creates the gather SEGY and then its index, and type 1 creates only
    // the index. checkCRGCOG enables these four items only for .prj projects.
    crgMenuItem = new MenuItem("Create CRG SEGY");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String msg = "Creating common receiver SEGY file?";
        createCRG(msg, 0);
      }
    };
    crgMenuItem.addActionListener(l);

    cogMenuItem = new MenuItem("Create COG SEGY");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String msg = "Creating common offset SEGY file?";
        createCOG(msg, 0);
      }
    };
    cogMenuItem.addActionListener(l);

    crgMenuItem2 = new MenuItem("Create CRG Index");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String msg = "Creating common receiver index file?";
        createCRG(msg, 1);
      }
    };
    crgMenuItem2.addActionListener(l);

    cogMenuItem2 = new MenuItem("Create COG Index");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String msg = "Creating common offset index file?";
        createCOG(msg, 1);
      }
    };
    cogMenuItem2.addActionListener(l);

    MenuItem stsMenuItem = new MenuItem("Create Statics Time File");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        createStaticsTime();
      }
    };
    stsMenuItem.addActionListener(l);
    optionsMenu.add(stsMenuItem);

    optionsMenu.addSeparator();
    // Its state mirrors the BW mutePrediction value: OpenDocTask sets it from the loaded
    // parameters and mutePrediction writes it back.
    muteRBItem = new JCheckBoxMenuItem("On / Off Mute Prediction");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mutePrediction();
      }
    };
    muteRBItem.addActionListener(l);
    optionsMenu.add(muteRBItem);

    muteInterItem = new JCheckBoxMenuItem("Mute Interpolation Based On Offsets");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        muteTranslformation();
      }
    };
    muteInterItem.addActionListener(l);
    // Starts selected; muteTranslformation copies its state into view.plot.isMute only when the
    // user toggles it.
    muteInterItem.setSelected(true);
    optionsMenu.add(muteInterItem);

    // Declared final so the listener can read its state, which goes straight to the view's QC
    // flag.
    final JCheckBoxMenuItem qcItem = new JCheckBoxMenuItem("QC Current Function Flow");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        view.setQCFunctionFlow(qcItem.isSelected());
      }
    };
    qcItem.addActionListener(l);
    qcItem.setSelected(false);
    optionsMenu.add(qcItem);
    optionsMenu.addSeparator();

    MenuItem trackerMenuItem = new MenuItem("Tracker Parameters");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        trackerparameters();
      }
    };
    trackerMenuItem.addActionListener(l);
    optionsMenu.add(trackerMenuItem);

    MenuItem freeCableMutilpMenuItem = new MenuItem("FreeCable 3C Rotation");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        freeCableRotation();
      }
    };
    freeCableMutilpMenuItem.addActionListener(l);
    utilMenu.add(freeCableMutilpMenuItem);

    MenuItem removeMutilpMenuItem = new MenuItem("Surface Multiple Suppression");
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        traceMultipleSuppression();
      }
    };
    removeMutilpMenuItem.addActionListener(l);
    // Hidden and disabled when FileNameManager.is3D is set at the time the menus are built.
    removeMutilpMenuItem.setEnabled(!FileNameManager.is3D);
    removeMutilpMenuItem.setVisible(!FileNameManager.is3D);
    utilMenu.add(removeMutilpMenuItem);

    setMenus(menus);
  }

  /**
   * Each radio item passes a color model number to view.updateColor. The order items are added
   * matters, because onOffMenu selects them by position: model 2 is position 0, 3 is 1, 6 is 2, 4
   * is 3, 5 is 4, 1 is 5 and 7 is 6.
   */
  private JMenu createColorMenu() {
    JMenu colorMenu = new JMenu("Colors");
    colorMenu.setMnemonic('C');
    JRadioButtonMenuItem jcColorRainbow = new JRadioButtonMenuItem("Rainbow BP", true);
    colorMenu.add(jcColorRainbow);
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(2); }
    };
    jcColorRainbow.addActionListener(l);

    JRadioButtonMenuItem colorRainbowC = new JRadioButtonMenuItem("Rainbow BR");
    colorMenu.add(colorRainbowC);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(3); }
    };
    colorRainbowC.addActionListener(l);

    JRadioButtonMenuItem colorRainbow = new JRadioButtonMenuItem("Rainbow BB");
    colorMenu.add(colorRainbow);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(6); }
    };
    colorRainbow.addActionListener(l);

    JRadioButtonMenuItem colorFantasy = new JRadioButtonMenuItem("Fantasy");
    colorMenu.add(colorFantasy);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(4); }
    };
    colorFantasy.addActionListener(l);

    JRadioButtonMenuItem colorSeismic = new JRadioButtonMenuItem("Seismic");
    colorMenu.add(colorSeismic);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(5); }
    };
    colorSeismic.addActionListener(l);

    JRadioButtonMenuItem colorNature = new JRadioButtonMenuItem("Nature");
    colorMenu.add(colorNature);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(1); }
    };
    colorNature.addActionListener(l);

    JRadioButtonMenuItem colorGray = new JRadioButtonMenuItem("Gray Scale");
    colorMenu.add(colorGray);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {view.updateColor(7); }
    };
    colorGray.addActionListener(l);

    // The group keeps at most one color selected, so selecting one in onOffMenu clears the others.
    ButtonGroup g = new ButtonGroup();
    g.add(jcColorRainbow);
    g.add(colorRainbowC);
    g.add(colorRainbow);
    g.add(colorFantasy);
    g.add(colorSeismic);
    g.add(colorNature);
    g.add(colorGray);
    return colorMenu;
  }

  /**
   * Uses the view's toolbars and hooks the project navigation buttons and the SEGY name combo box
   * to the multi-project stepping methods.
   */
  private void createToolBars() {
    // Set up toolbar.
    setToolBars(view.getToolBars());

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        prevProject();
      }
    };
    view.toolBar.prevProjectButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        nextProject();
      }
    };
    view.toolBar.nextProjectButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newSegyFile();
      }
    };
    // Fires on selection changes, including those made by prevProject, nextProject and while
    // filling the box; newSegyFile ignores a selection equal to projectIndex.
    view.toolBar.segyNameBox.addActionListener(l);
  }

  /**
   * Enables or disables the top-level menus, the File submenus and mute export together, then
   * resets view state to match a fresh load. b is the enabled state; isAutoLoaded forces the shot
   * list back to its first entry.
   */
  private void onOffMenu(boolean b, boolean isAutoLoaded) {
    for (int i = 0; i < menuList.length; i++) {menuList[i].setEnabled(b);}

    for (int i = 0; i < fileMenuItemList.size(); i++) {
      JMenu menu = fileMenuItemList.get(i);
      menu.setEnabled(b);
    }

    saveMuteItem.setEnabled(b);

    JMenu[] viewmenu = view.getMenus();
    // In the view's first menu, the check items labelled Display Overlay and Split in 2 (matched
    // ignoring case) are forced on and off respectively; other items are left as they are.
    for (int j = 0; j < viewmenu[0].getMenuComponentCount(); j++) {
      if (!(viewmenu[0].getMenuComponent(j) instanceof JCheckBoxMenuItem)) {
        continue;
      }
      JCheckBoxMenuItem cm = (JCheckBoxMenuItem) viewmenu[0].getMenuComponent(j);
      if (cm.getText().equalsIgnoreCase("Display Overlay")) {
        cm.setSelected(true);
        continue;
      } else if (cm.getText().equalsIgnoreCase("Split in 2")) {
        cm.setSelected(false);
        continue;
      }
    }

    if (view.plotParameters != null && doc != null) {
      // Chooses the shot list entry: 1 when the plotted range is not the default full range, else
      // 0. Because && binds before ||, toShot is only tested as (toShot != 0 && toAll). Example:
      // fromShot 1, incShot 1 and toShot equal to the shot count give toAll false, so index 0 is
      // chosen. With a project list, the count is the total over all listed .shot files.
      boolean toAll = (view.plotParameters.toShot != doc.getShotCount());
      if (multiProjects != null) {
        toAll = (view.plotParameters.toShot != getAllMultiSegyShots());
      }
      if ((view.plotParameters.fromShot != 1) || (view.plotParameters.incShot != 1) ||
          (view.plotParameters.toShot != 0) && toAll) {
        view.toolBar.getShotList().setSelectedIndex(1);
      } else {
        view.toolBar.getShotList().setSelectedIndex(0);
      }
    }

    if (isAutoLoaded) {
      view.toolBar.getShotList().setSelectedIndex(0);
    }

    // Select the color menu item matching the current color model
    Component[] menus = menuList[menuList.length - 3].getMenuComponents();
    // A colorModel outside 1 to 7 leaves the current selection unchanged.
    switch (view.colorModel) {
      case 1:
        ((JRadioButtonMenuItem) menus[5]).setSelected(true);
        break;
      case 2:
        ((JRadioButtonMenuItem) menus[0]).setSelected(true);
        break;
      case 3:
        ((JRadioButtonMenuItem) menus[1]).setSelected(true);
        break;
      case 4:
        ((JRadioButtonMenuItem) menus[3]).setSelected(true);
        break;
      case 5:
        ((JRadioButtonMenuItem) menus[4]).setSelected(true);
        break;
      case 6:
        ((JRadioButtonMenuItem) menus[2]).setSelected(true);
        break;
      case 7:
        ((JRadioButtonMenuItem) menus[6]).setSelected(true);
        break;
    }
    // These two fixed positions are re-enabled whatever b is, so they stay usable even while the
    // other menus are disabled.
    menuList[4].setEnabled(true);
    menuList[5].setEnabled(true);
  }

  /**
   * Sets closing first so an OpenDocTask already running returns at its next check; the view and
   * document are disposed and nulled before the framework's own dispose.
   */
  public void dispose() {
    closing = true;
    loading = false;
    if (view != null) {
      view.dispose();
      view = null;
    }
    if (doc != null) {
      doc.dispose();
      doc = null;
    }
    if (fileMenuItemList != null) {
      fileMenuItemList.clear();
    }
    fileMenuItemList = null;
    if (multiProjects != null) {
      multiProjects.clear();
    }
    multiProjects = null;

    theFrame = null;
    super.dispose();
  }

  public void documentClosed() {
  }

  public void documentOpened(final String name) {
  }

  /**
   * Opens application views.
   */
  public void open(String segyListFileName, ArrayList<String> segyList) {
    // Precondition: segyList has at least one entry, since the first one is read at once. The list
    // file name is kept so open2 can pass it on as the main project.
    this.segyListFileName = segyListFileName;
    multiProjects = segyList;
    projectIndex = 0;
    String projectName = multiProjects.get(projectIndex);

    view.toolBar.visibleProjectButton(multiProjects != null);
    if (multiProjects != null) {
      setSegyFileNameToBox();
    }

    open2(projectName);
  }

  /**
   * Resets the multi-project state. A .prj that isMultiProjects accepts has its list loaded, and
   * the first entry is opened; any other name is opened directly. A null name does nothing.
   */
  public void open(String projectName) {
    if (projectName == null) {
      return;
    }

    segyListFileName = null;
    multiProjects = null;
    projectIndex = 0;

    if (projectName.endsWith(".prj")) {// project file
      if (isMultiProjects(projectName)) { // the multi project
        // A failed read has already shown an error, and multiProjects stays null.
        if (!openMutilSegyFile(projectName)) {
          return;
        }
        projectName = multiProjects.get(projectIndex);
      }
    }

    // The project navigation buttons are shown only while a list is active, and the combo box is
    // then filled from that list.
    view.toolBar.visibleProjectButton(multiProjects != null);
    if (multiProjects != null) {
      setSegyFileNameToBox();
    }

    open2(projectName);
  }

  /**
   * Resolves the file names for one project and starts OpenDocTask. It returns without loading for
   * a null name, an extension other than .prj, .sgy or .segy, or a project file that cannot be
   * read.
   */
  private void open2(String projectName) {
    if (projectName == null) {
      return;
    }
    String segyFileName = null;
    String mapFileName = null;
    if (projectName.endsWith(".prj")) {   // project file
      try {
        BufferedReader reader = new BufferedReader(new FileReader(projectName));
        // The first two lines of a .prj are the SEGY name and the map name.
        segyFileName = reader.readLine();
        mapFileName = reader.readLine();
        // an optional third line "TransformedSEGY = <file>" overrides the SEGY file
        String newName = reader.readLine();
        reader.close();
        if (newName != null && newName.startsWith("TransformedSEGY")) {
          // Takes the second '='-separated token, trimmed: "TransformedSEGY = out.sgy" yields
          // "out.sgy".
          StringTokenizer token = new StringTokenizer(newName, "=");
          token.nextToken();
          segyFileName = token.nextToken().trim();
        }
        Debug.printMessage("Read SEGY From Project File : " + segyFileName);
        // getRightFileName resolves the name against the project file; a null result stops the
        // load with an error dialog.
        segyFileName = doc.getRightFileName(projectName, segyFileName);
        if (segyFileName == null) {
          String msg = "No SEGY file name in the project.";
          JOptionPane.showMessageDialog(theFrame, msg, "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        // The literal text null means no map is recorded. In that case, or when resolving the map
        // name fails, a map name is derived from the SEGY name and a default SEGYHeaderMap is
        // written there, ignoring any write error.
        if ("null".equals(mapFileName)) {
          mapFileName = null;
        } else {
          mapFileName = doc.getRightFileName(projectName, mapFileName);
        }
        if (mapFileName == null) {
          mapFileName = doc.getFileName(segyFileName, ".map");
          try {
            SEGYHeaderMap segyMap = new SEGYHeaderMap();
            segyMap.saveHeaderMap(mapFileName);
          } catch (Exception e) {
          }
        }
      } catch (Exception e) {
        com.torvatec.Debug.printStackTrace(e);
        String msg = "Error: To read file\n" + projectName;
        JOptionPane.showMessageDialog(theFrame, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    } else if (projectName.endsWith(".sgy") || projectName.endsWith(".segy")) {
      // A bare SEGY file uses the map file derived from its name, which is written with defaults
      // only if it does not exist yet.
      segyFileName = projectName;
      mapFileName = doc.getFileName(segyFileName, ".map");
      File file = new File(mapFileName);
      if (!file.exists()) {
        try {
          SEGYHeaderMap segyMap = new SEGYHeaderMap();
          segyMap.saveHeaderMap(mapFileName);
        } catch (Exception e) {
        }
      }
    } else {
      return;
    }

    // The shot and trace names are derived from projectName, not from segyFileName.
    String shotFileName = doc.getFileName(projectName, ".shot");
    String traceFileName = doc.getFileName(projectName, ".trace");

    // Set before the task starts so isBusy reports true for the whole load.
    loading = true;
    String mainProjectFileName = FileNameManager.projectName;
    // A .txt SEGY list given to open(String, ArrayList) is used as the main project name instead
    // of FileNameManager.projectName.
    if (segyListFileName != null && segyListFileName.endsWith(".txt")) {
      mainProjectFileName = segyListFileName;
    }
    OpenDocTask t = new OpenDocTask(mainProjectFileName, projectName, segyFileName, mapFileName, shotFileName, traceFileName);
    t.start();
  }

  /**
   * Loads one project off the Swing thread. A closing check between the main steps stops the
   * remaining view and menu updates after dispose.
   */
  private class OpenDocTask extends Thread {
    public String mainProject, projectName, segyFileName, mapFileName, shotFileName, traceFileName;

    public OpenDocTask(String mainProject, String projectName, String segyFileName, String mapFileName, String shotFileName, String traceFileName) {
      this.mainProject = mainProject;
      this.projectName = projectName;
      this.segyFileName = segyFileName;
      this.mapFileName = mapFileName;
      this.shotFileName = shotFileName;
      this.traceFileName = traceFileName;
    }

    public void run() {
      try {
        // Waits briefly before any work; the closing check right after lets a dispose that arrives
        // in that time cancel the load.
        Thread.sleep(100);
        if (closing) {
          return;
        }
        doc.open(mainProject, projectName, segyFileName, mapFileName, shotFileName, traceFileName, openOutputSgy);
        // The log that ProcessAllShots writes for this project.
        logFile = ProcessAllShots.logFileName(doc.mainProjectFileName);

        if (closing) {
          return;
        }
        view.initPLot();

        view.loadPar();

        if (closing) {
          return;
        }

        // Set after loadPar so the plotted range ends at the last shot of this file, or of all
        // listed files when a project list is active.
        if (multiProjects == null) {
          view.plotParameters.toShot = doc.getShotCount();
        } else {
          view.plotParameters.toShot = getAllMultiSegyShots();
        }

        theFrame.setTitle("PREP - " + segyFileName);
        doc.setName(segyFileName);

        // Copied before onOffMenu, which selects the Colors radio item from view.colorModel.
        view.colorModel = view.plotParameters.getColorParameters().colorModel;
        // After an updatePrepSegy open, clearing the process list is queued on the Swing thread
        // and the output SEGY name is dropped; openOutputSgy stays set until resetOutputSegyFlag.
        if (openOutputSgy) {
          afterOpen();
          view.processType.outSegyFileName = null;
        }

        view.runPlot();
        if (closing) {
          return;
        }

        // Passing openOutputSgy as isAutoLoaded resets the shot list to its first entry after such
        // an open.
        onOffMenu(true, openOutputSgy); // change menu to operation normal run

        muteRBItem.setSelected(view.plotParameters.getBWParameters().mutePrediction == 1);
        if (closing) {
          return;
        }
        checkCRGCOG();

        // Only a load that reaches this point clears loading and sets the view's firstTime flag.
        loading = false;
        view.firstTime = true;
      } catch (Exception e) {
        // Any exception shows its stack trace text in a dialog and resets the status bar.
        String error = com.torvatec.Debug.printStackTrace(e);
        String msg = "Error: \n" + error;
        JOptionPane.showMessageDialog(theFrame, msg, "Error", JOptionPane.ERROR_MESSAGE);
        statusUpdate((float) 0.0, " ");
      }
    }
  }

  private void openSEGYAnalysis() {
    SEGYHeaderAnalysisFrame.createApp2(theFrame, doc.segyFileName);
  }

  /**
   * Asks for confirmation, then works on a new thread and reports progress through the document's
   * status listener. Type 0 runs creatCRG and then creatCRG_traceshot; type 1 runs only the
   * second. An exception from either shows a failure dialog instead of the completion message.
   */
  private void createCRG(String msg, final int type) {
    int reply = JOptionPane.showConfirmDialog(theFrame, msg, "Question",
                                              JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.NO_OPTION) {
      return;
    }
    new Thread() {
      public void run() {
        NewReceiverOffsetSegy segy = new NewReceiverOffsetSegy(doc);
        segy.setStatusListener(doc.getStatusListener());
        try {
          if (type == 0) {
            segy.creatCRG();
          }
          segy.creatCRG_traceshot();
        } catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(theFrame, "Creating CRG fails",
                  "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        JOptionPane.showMessageDialog(theFrame, "Creating CRG has been completed",
                "Info", JOptionPane.INFORMATION_MESSAGE);
      }
    }.start();
  }

  /**
   * Same flow as createCRG, using the COG methods.
   */
  private void createCOG(String msg, final int type) {
    int reply = JOptionPane.showConfirmDialog(theFrame, msg, "Question",
                                              JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.NO_OPTION) {
      return;
    }
    new Thread() {
      public void run() {
        NewReceiverOffsetSegy segy = new NewReceiverOffsetSegy(doc);
        segy.setStatusListener(doc.getStatusListener());
        try {
          if (type == 0) {
            segy.creatCOG();
          }
          segy.creatCOG_traceshot();
        } catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(theFrame, "Creating COG fails",
                  "Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        JOptionPane.showMessageDialog(theFrame, "Creating COG has been completed",
                "Info", JOptionPane.INFORMATION_MESSAGE);
      }
    }.start();
  }

  public void setDocument(Document doc) {
  }

  public void statusBegin() {
  }

  public void statusComplete() {
  }

  /**
   * Receives progress from the document as its StatusListener; v goes to the progress bar and msg
   * replaces the status text.
   */
  public void statusUpdate(float v, String msg) {
    StatusBar sb = getStatusBar();
    sb.setText(msg);
    sb.setProgressValue(v);
  }

  public void statusUpdate(float v) {
    StatusBar sb = getStatusBar();
    sb.setProgressValue(v);
  }

  public void updateDocument() {
  }

  private void muteInformation() {
    InformationDoc idoc = new InformationDoc(theFrame);
    idoc.muteInformation(this.doc.muteData);
  }

  /**
   * Shows a table with one row per shot holding its shot ID and LMO velocity; nothing is shown
   * when the document has no shots.
   */
  private void lmovelInformation() {
    Shot[] shots = doc.getShots();
    int nShots = shots.length;
    if (nShots == 0) {
      return;
    }

    String[] headers = {"Sqr#", "Shot ID", "LMO Velocity"};
    String[] type = {"Integer", "Float"};
    double[][] data = new double[nShots][2];
    for (int i = 0; i < nShots; i++) {
      Shot shot = shots[i];
      data[i][0] = shot.shotID;
      data[i][1] = shot.velocity;
    }
    DataTable table = new DataTable(theFrame, "LMOVEL Information", headers, type, data, nShots);
    table.setSize(400, 400);
    WindowUtil.show(theFrame, table);
  }

  private void printTrace() {
    if (view != null && view.plot != null) {
      printer(view.plot._plot);
    }
  }

  private void printAmplitude() {
    if (view != null && view._asPlot != null) {
      printer(view._asPlot);
    }
  }

  private void printTVariant() {
    if (view != null && view._tvsPlot != null) {
      printer(view._tvsPlot);
    }
  }

  private void printCorrelogram() {
    if (view != null && view._acPlot != null) {
      printer(view._acPlot);
    }
  }

  /**
   * Each print helper passes one of the view's plots here; a null plot is ignored, as in saveCGM.
   */
  public void printer(cgPlot plot) {
    if (plot != null) {
      PrinterAndCGM exporter = new PrinterAndCGM();
      exporter.printer(plot);
    }
  }

  private void cgmTrace() {
    if (view != null && view.plot != null) {
      saveCGM(view.plot._plot);
    }
  }

  private void cgmAmplitude() {
    if (view != null && view._asPlot != null) {
      saveCGM(view._asPlot);
    }
  }

  private void cgmTVariant() {
    if (view != null && view._tvsPlot != null) {
      saveCGM(view._tvsPlot);
    }
  }

  private void cgmCorrelogram() {
    if (view != null && view._acPlot != null) {
      saveCGM(view._acPlot);
    }
  }

  private void saveCGM(cgPlot plot) {
    if (plot != null) {
      PrinterAndCGM exporter = new PrinterAndCGM();
      exporter.cgm(plot);
    }
  }

  /**
   * Acts on the chosen file's extension. A multi-SEGY .prj is refused with a hint to use the
   * Project menu, and a single .prj is opened directly.
   */
  private void openSegyFile() {
    TomoFileDialog fileDialog = new TomoFileDialog(theFrame, "Input Project / SEGY File", 0, " *.prj;*.sgy;*.segy;*.txt");
    String name = fileDialog.getFileName();
    if (name == null) {
      return;
    }

    if (name.endsWith(".prj")) {
      if (isMultiProjects(name)) { // the multi project
        Frame frame = JOptionPane.getFrameForComponent(this.getAppView());
        String msg = "It is the multi-SEGY project.\nOpen from Project menu.";
        JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      open(name);
    } else if (name.endsWith(".sgy") || name.endsWith(".segy")) {
      String shotFileName = doc.getFileName(name, ".shot");
      String traceFileName = doc.getFileName(name, ".trace");
      File file1 = new File(shotFileName);
      File file2 = new File(traceFileName);
      // A SEGY file opens directly only when both its .shot and .trace files exist; otherwise
      // NewProjectDialog is shown to set up the project.
      if (file1.exists() && file2.exists()) {
        open(name);
      } else {
        new NewProjectDialog(theFrame, this, name);
      }
    } else if (name.endsWith(".txt")) {
      // A .txt SEGY list is read and checked through NewProjectDialog. A valid list opens as a
      // project list, an invalid one goes to the dialog, and a read error shows an error and
      // stops.
      boolean ok = false;
      ArrayList<String> segyList = null;
      try {
        NewProjectDialog d = new NewProjectDialog(theFrame);
        segyList = d.getFileList(name);
        ok = d.segyListOK(segyList);
      } catch (Exception e) {
        e.printStackTrace();
        String msg = "Error to read SEGY list file.\n" + e.getMessage();
        JOptionPane.showMessageDialog(theFrame, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (ok) {
        open(name, segyList);
      } else {
        new NewProjectDialog(theFrame, this, name);
      }
    }
  }

  private void openNewSegyFile() {
    new NewProjectDialog(theFrame, this, null);
  }

  /**
   * Reopens a written SEGY file through open with openOutputSgy set, so OpenDocTask clears the
   * process list afterwards. When its map file exists, the map is loaded and an unsigned short at
   * byte offset 3224 is read into isIBM; errors there are only logged.
   */
  public void updatePrepSegy(String segyName) {
    String mapFileName = doc.getFileName(segyName, ".map");
    boolean isIBM = false;
    File file = new File(mapFileName);
    if (file.exists()) {
      try {
        SEGYHeaderMap map = new SEGYHeaderMap(mapFileName);
        RandomAccessFile outSegyFile = new RandomAccessFile(segyName, "rw");
        outSegyFile.seek(3224L);
        isIBM = (outSegyFile.readUnsignedShort() == 1);
        outSegyFile.close();
      } catch (Exception e) {
        Debug.printStackTrace(e);
      }
      Debug.printMessage("Write EBCDIC Header into " + segyName);
    }

    // Must be set before open, since OpenDocTask reads it during the load.
    openOutputSgy = true;
    open(segyName);
  }

  private void afterOpen() {
    // invokeLater runs the clearing on the Swing thread, after the loader thread has moved on.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        view.processType.clearProcess();
      }
    });
  }

  public void exit() {
    // Saves state through IsSaveFile before the framework exits.
    IsSaveFile();
    super.exit();
  }

  /**
   * If another gather mode is active, resets shotReceiverOffset to 1 and refreshes the process
   * panel. It then saves LMO velocities, closes any open process-all window and saves the mute
   * data, in that order.
   */
  public void IsSaveFile() {
    if (doc.shotReceiverOffset != 1) {
      doc.shotReceiverOffset = 1;
      view.processTypePanel(true);
    }

    view.doc.saveLmoVelocity();

    if (view.processAll != null) {
      view.processAll.closeWindow();
    }

    doc.saveMute();
  }

  /**
   * Sends b as a Boolean with a null old value. PropertyChangeSupport only skips an event when the
   * old and new values are equal and non-null, so this always fires.
   */
  public void firePropertyChange(final boolean b, final String name) {
    final Object old_val = null;
    final Object new_val = Boolean.valueOf(b);
    this.firePropertyChange(name, old_val, new_val);
  }

  /**
   * Listeners have to register on this object to receive events from the two firePropertyChange
   * methods here.
   */
  public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  public void firePropertyChange(final String name, final Object prev_val, final Object new_val) {
    propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
  }

  /**
   * Only an explicit Yes proceeds. After the removal, startProcessFromMute(type) decides whether
   * the plot has to be redrawn.
   */
  private void removeMute(int type, String msg0) {
    if (doc == null || doc.muteData == null) {
      return;
    }

    String msg = "Are you sure you want to delete " + msg0 + "?";
    int reply = JOptionPane.showConfirmDialog(theFrame, msg, "Question",
                                              JOptionPane.YES_NO_OPTION);
    if (reply != JOptionPane.YES_OPTION) {
      return;
    }

    if (type == 0) {
      removeAllMute();
    } else {
      removeMute(type);
    }
    if (view.processType.startProcessFromMute(type)) {
      view.runPlot();
    }
  }

  /**
   * Deletes the saved mute file and empties the in-memory mute map.
   */
  private void removeAllMute() {
    File file = new File(doc.muteFileName);
    file.delete();
    doc.muteData.clear();
  }

  /**
   * For every mute entry, sets time1 (type 1) or time2 (type 2) to -1000f for each of its first nr
   * positions, then saves. The loop count is the map size taken before iterating, so it matches
   * the number of values the iterator returns.
   */
  private void removeMute(int type) {
    int m = doc.muteData.size();
    Iterator<MuteData> iterator = doc.muteData.values().iterator();
    for (int i = 0; i < m; i++) {
      MuteData data = iterator.next();
      for (int j = 0; j < data.nr; j++) {
        if (type == 1) {
          data.time1[j] = -1000f;
        } else if (type == 2) {
          data.time2[j] = -1000f;
        }
      }
    }
    doc.saveMute();
  }

  /**
   * Stores the check state as 1 or 0 and saves the plot parameters, so the choice carries into the
   * next load.
   */
  private void mutePrediction() {
    if (muteRBItem.isSelected()) {
      view.plotParameters.getBWParameters().mutePrediction = 1;
    } else {
      view.plotParameters.getBWParameters().mutePrediction = 0;
    }
    view.plotParameters.save();
  }

  private void muteTranslformation() {
    view.plot.isMute = muteInterItem.isSelected();
  }

  private void trackerparameters() {
    // The tracker picker is created on first use.
    if (view.plot.trackingPicker == null) {
      view.plot.initTrackerParameter();
    }
    TrackerParameterDialog d = new TrackerParameterDialog(theFrame, view.plot.trackingPicker, view.doc.mUnit);
    d.pack();
    WindowUtil.show(theFrame, d);
  }

  private void createStaticsTime() {
    // Only available when shotReceiverOffset is 3; otherwise the menu item silently does nothing.
    if (doc.shotReceiverOffset != 3) {
      return;
    }
    ExportStaticsFileDialog d = new ExportStaticsFileDialog(theFrame, this);
    d.pack();
    WindowUtil.show(theFrame, d, (float) 0.1, (float) 0.1);
  }

  /**
   * The common receiver and common offset actions need a .prj project. For any other file they and
   * their toolbar buttons are disabled; for a .prj they are enabled and shotButton is selected.
   */
  private void checkCRGCOG() {
    if (!doc.projectFileName.endsWith(".prj")) {
      view.toolBar.offsetButton.setEnabled(false);
      view.toolBar.receiverButton.setEnabled(false);
      crgMenuItem.setEnabled(false);
      cogMenuItem.setEnabled(false);
      crgMenuItem2.setEnabled(false);
      cogMenuItem2.setEnabled(false);
      return;
    }
    view.toolBar.offsetButton.setEnabled(true);
    view.toolBar.receiverButton.setEnabled(true);
    crgMenuItem.setEnabled(true);
    cogMenuItem.setEnabled(true);
    crgMenuItem2.setEnabled(true);
    cogMenuItem2.setEnabled(true);
    view.toolBar.shotButton.setSelected(true);
  }

  public boolean isBusy() {
    return loading;
  }

  /**
   * Treats the file as a multi-SEGY project when either of its first two lines is missing or the
   * first ends with .mline; any read error counts as a single project. Example: a first line of
   * lines.mline returns true.
   */
  private boolean isMultiProjects(String projectFileName) {
    try {
      BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
      String name1 = stream.readLine();
      String name2 = stream.readLine();
      stream.close();
      if (name1 == null || name2 == null) {
        return true;
      }
      if (!name1.endsWith(".mline")) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * The project's first line names a list file, which starts with a count n followed by n names. A
   * line starting with a digit has everything up to its first space removed, so "3 lineA.prj"
   * becomes "lineA.prj". On any error, such as a bad count, an empty line or fewer than n lines, a
   * dialog is shown and false is returned, leaving the current list untouched.
   */
  private boolean openMutilSegyFile(String projectFileName) {
    ArrayList<String> tempInput = new ArrayList<String>();
    try {
      BufferedReader reader = new BufferedReader(new FileReader(projectFileName));
      String name1 = reader.readLine();
      reader.readLine();
      reader.close();
      name1 = FileNameManager.getRightFileName(name1);

      reader = new BufferedReader(new FileReader(name1));
      String line = reader.readLine();
      int n = Integer.parseInt(line);
      for (int i = 0; i < n; i++) {
        line = reader.readLine().trim();
        char ch = line.charAt(0);
        if (Character.isDigit(ch)) {
          int p = line.indexOf(" ");
          line = line.substring(p + 1, line.length());
          line = line.trim();
        }
        line = FileNameManager.getRightFileName_MultiSegy(line);
        tempInput.add(line);
      }
      reader.close();
    } catch (Exception e) {
      Frame frame = JOptionPane.getFrameForComponent(this.getAppView());
      String msg = "Error to read file.\n" + e.getMessage();
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Cleared so open2 uses FileNameManager.projectName as the main project.
    segyListFileName = null;
    multiProjects = tempInput;
    projectIndex = 0;
    return true;
  }

  /**
   * Both buttons are re-enabled first; at index 0 only Prev is disabled and nothing opens.
   * projectIndex changes before the combo selection so the resulting newSegyFile call sees no
   * change and does not open the project a second time.
   */
  private void prevProject() {
    view.toolBar.prevProjectButton.setEnabled(true);
    view.toolBar.nextProjectButton.setEnabled(true);
    if (projectIndex == 0) {
      view.toolBar.prevProjectButton.setEnabled(false);
      return;
    }
    projectIndex--;
    String projectName = multiProjects.get(projectIndex);

    view.toolBar.segyNameBox.setSelectedIndex(projectIndex);

    open2(projectName);
  }

  /**
   * Mirrors prevProject: at the last index only Next is disabled, otherwise the index moves
   * forward before the combo box is updated and the project opens.
   */
  private void nextProject() {
    view.toolBar.prevProjectButton.setEnabled(true);
    view.toolBar.nextProjectButton.setEnabled(true);
    if (projectIndex == multiProjects.size() - 1) {
      view.toolBar.nextProjectButton.setEnabled(false);
      return;
    }
    projectIndex++;
    String projectName = multiProjects.get(projectIndex);

    view.toolBar.segyNameBox.setSelectedIndex(projectIndex);

    open2(projectName);
  }

  /**
   * Falls back to an empty string when there is no document or it has no name.
   */
  public String getName() {
    if (doc != null) {
      if (doc.getName() != null) {
        return doc.getName();
      }
    }
    return "";
  }

  private void geometry() {
    new GeometryMapApp(theFrame, doc.mainProjectFileName,
                       doc.projectFileName, multiProjects);
  }

  /**
   * Sums the first int, read big-endian, of each listed project's .shot file. Example: files
   * holding 120 and 80 give 200. A failure on any file makes the whole result 0.
   */
  public int getAllMultiSegyShots() {
    int ns = 0;
    try {
      int nf = multiProjects.size();
      for (int i = 0; i < nf; i++) {
        String name = multiProjects.get(i);
        String shotFileName = FileNameManager.getFileName(name, ".shot");
        RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
        ns += shotFile.readInt();
        shotFile.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      ns = 0;
    }
    return ns;
  }

  /**
   * True while the loaded file came from updatePrepSegy, until resetOutputSegyFlag is called.
   */
  public boolean isApplied() {
    return openOutputSgy;
  }

  public void resetOutputSegyFlag() {
    openOutputSgy = false;
  }

  /**
   * Uses the first value of the READCMP process's CMP Index File element when there is one;
   * otherwise the dialog gets null.
   */
  private void cmpInformation() {
    String[] elements = view.processType.getProcessElements("READCMP", "CMP Index File");
    String fileName = null;
    if (elements != null) {
      fileName = elements[0];
    }
    new InformationDialog(theFrame, fileName);
  }

  private void interpolate_cube() {
    InterpolateCubeDialog d = new InterpolateCubeDialog(theFrame);
    d.pack();
    WindowUtil.show(theFrame, d);
  }

  /**
   * Opens the project picked in the combo box. A selection equal to projectIndex is ignored, which
   * also absorbs the events caused by prevProject, nextProject and filling the box; no selection
   * shows an error.
   */
  private void newSegyFile() {
    int i = view.toolBar.segyNameBox.getSelectedIndex();
    if (i < 0) {
      JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this.getAppView()), "No This SEGY Project", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (projectIndex == i) {
      return;
    }

    view.toolBar.prevProjectButton.setEnabled(true);
    view.toolBar.nextProjectButton.setEnabled(true);

    projectIndex = i;
    String projectName = multiProjects.get(projectIndex);
    open2(projectName);
  }

  /**
   * Fills the combo box with the SEGY file name of each listed project and keeps the tooltip on
   * the selected name. Any exception stops the filling without a message.
   */
  private void setSegyFileNameToBox() {
    try {
      view.toolBar.segyNameBox.removeAllItems();
      int n = multiProjects.size();
      for (int i = 0; i < n; i++) {
        String projectFileName = multiProjects.get(i);
        String name = getSegyFileNameFromProject(projectFileName);
        view.toolBar.segyNameBox.addItem(name);
        if (i == 0) {
          view.toolBar.segyNameBox.setToolTipText(name);
        }
      }
      view.toolBar.segyNameBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent arg0) {
          view.toolBar.segyNameBox.setToolTipText(view.toolBar.segyNameBox.getSelectedItem().toString());
        }
      });
    } catch (Exception e) {
    }
  }

  /**
   * For a .prj the SEGY name is its first line; otherwise the entry itself is the SEGY file. Only
   * the last path component is returned.
   */
  private String getSegyFileNameFromProject(String projectFileName) throws Exception {
    String name = null;
    if (projectFileName.endsWith(".prj")) {
      BufferedReader stream = new BufferedReader(new FileReader(projectFileName));
      name = stream.readLine();
      stream.close();
    } else {
      name = projectFileName;
    }

    File file = new File(name);
    return file.getName();
  }

  private void traceMultipleSuppression() {
  }

  private void freeCableRotation() {
    new FreeCableRotationApp(theFrame);
  }

  /**
   * Does nothing when there is no mute data or the user cancels the file dialog. saveAsciiMuteFile
   * returns null on success or an error text, which picks the dialog shown.
   */
  private void exportMuteTimeASCII() {
    if (doc.muteData == null || doc.muteData.size() == 0) {
      return;
    }
    TomoFileDialog fileDialog = new TomoFileDialog(theFrame, "Output ASCII File", 1, " *.txt");
    String name = fileDialog.getFileName();
    if (name == null) {
      return;
    }
    String err = doc.saveAsciiMuteFile(name);
    if (err != null) {
      JOptionPane.showMessageDialog(theFrame, "Error to Export Mute Time to ASCII: " + err,
                                    "Error", JOptionPane.ERROR_MESSAGE);
    } else {
      JOptionPane.showMessageDialog(theFrame, "Export Mute Time to ASCII has been completed",
                                    "Info", JOptionPane.INFORMATION_MESSAGE);
    }
  }
}
