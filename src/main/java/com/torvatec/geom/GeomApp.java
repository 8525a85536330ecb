/*
 * Main window of a seismic geometry editor. The constructors call init, which builds a frame with
 * menus, a status bar and a placeholder background. Opening or building a project then runs
 * initSplitPane, which swaps the placeholder for three panes: a data table on the left, a map or
 * chart area in the middle, and a seismic trace view on the right. The class is the single
 * listener for button, menu, plot, key and dialog callbacks, and routes named property-change
 * events in propertyChange. The views share the open GeomDoc and the PlotParameters, whose changed
 * settings are saved after each edit. The middle pane always keeps its button bar at child index 0
 * and its active plot at index 1, and most handlers depend on that layout.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.geom.build.BuildProjectFromDatabaseDialog;
import com.torvatec.geom.build.BuildUniqueIDFromXYDialog;
import com.torvatec.geom.build.ColorbarRangeDialog;
import com.torvatec.geom.build.EditDatabaseDialog;
import com.torvatec.geom.build.EditTableColumnDialog;
import com.torvatec.geom.build.EditTableColumnDialog2D;
import com.torvatec.geom.build.ExportToSegy;
import com.torvatec.geom.build.ImportTraveltimeDialog;
import com.torvatec.geom.build.ImportUkooaData;
import com.torvatec.geom.build.ProjectToLineTraverse2D;
import com.torvatec.geom.build.ProjectToLineTraverseAscii;
import com.torvatec.geom.build.RepairRepeatShotIDDialog;
import com.torvatec.geom.build.SaveTableData;
import com.torvatec.geom.build.ShiftRotateGeometryDialog;
import com.torvatec.geom.build.SortDatabaseSegyDialog;
import com.torvatec.geom.build.XpsSpsBuildFrame;
import com.torvatec.geom.build.XpsSpsRpsImportDialog;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.tomoplus.timepicker.NewProject;
import com.torvatec.tomoplus.timepicker.NewProjectDialog;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;

/**
 * Implements every listener interface the window's parts call back into, so one instance receives
 * all UI events and decides which view to rebuild.
 */
public class GeomApp implements PropertyChangeListener, ComponentListener, KeyListener, GeomButtons.Listener,
        GeomMenus.Listener, GeomSegyPlot.Listener {
    /**
     * Created in init and released by dispose; the frame is the parent for every dialog this class
     * opens.
     */
    private JFrame frame;
    private GeomMenus geomMenus;
    private GeomButtons geomButtons;
    private StatusBar statusBar;

    /**
     * panel1 holds the table button bar and then the GeomTable at index 1. panel2 holds a button
     * bar at index 0, the active plot at index 1 and an optional colour bar at index 2. panel3
     * holds the SEG-Y buttons and the trace plot.
     */
    private JPanel panel1, panel2, panel3;
    /**
     * Non-null only until the first project layout. initSplitPane uses a non-null value to tell
     * the first layout from a later reopen, and sets it to null once the split panes replace it.
     */
    private BackgroundPanel bkpanel;

    /**
     * Recreated on each runOpenProject. Its displayType records which view sits in panel2: 1 map,
     * 2 stacking chart, 3 table chart, 4 3D geometry, 5 3D stacking.
     */
    private GeomDoc doc;
    /**
     * Loaded per project file in runOpenProject; colour, graph-type and colour-index changes are
     * written back with save().
     */
    private PlotParameters plotParameters;

    /**
     * The table currently in panel1. Its flag selects which data set it shows: shot edits touch
     * flag 3, receiver edits flag 4, and trace reloads refresh flag 5.
     */
    private GeomTable table;
    private GeomMapPlot geomPlot;

    private GeomSegyPlot segyPlot;
    private GeomTableChartPlot tableChartPlot;
    private GeomStackingPlot stackingPlot;
    private Display3dGeometry geom3dPlot;
    private Display3dLayer stacking3dPlot;

    /**
     * Gates shot relocation. setShotSegyTrace sets it true only after a matching FFID is found,
     * and clearShotTime clears it. While it is false, updateShotCoordinate and updateSegyVelocity
     * do nothing.
     */
    private boolean relocateShotOK;
    /**
     * Forwarded to each GeomDoc this window creates.
     */
    private int is2d3d = 0;
    /**
     * Combined by OR with the value stored in each opened project's parameters and written back.
     * Once it is true, it stays true and is saved into every later project this instance opens.
     */
    public boolean withoutGEOM = false;

    /**
     * Opens an existing project. init runs first so the frame exists. The project is then loaded
     * on a new thread, so the constructor returns before loading ends. The debug message prints
     * FileNameManager.projectName, not the argument.
     */
    public GeomApp(String projectName, int is2d3d) {
        this.is2d3d = is2d3d;

        init();
        if (projectName != null) {
            Debug.printMessage("Open " + is2d3d + "DGEOM " + FileNameManager.projectName);

            new Thread() {
                public void run() {
                    runOpenProject(projectName);
                }
            }.start();
        }
    }

    /**
     * Builds a new project through NewProjectApp from the values in the given dialog. The 2D/3D
     * choice passed to NewProjectApp comes from FileNameManager.is3D rather than from the is2d3d
     * argument.
     */
    public GeomApp(NewProjectDialog dialogParent, int is2d3d) {
        this.is2d3d = is2d3d;

        init();
        NewProjectApp app = new NewProjectApp(this, frame, FileNameManager.is3D);
        app.buildProject(dialogParent);
    }

    /**
     * Builds a project straight from a SEG-Y file. The FFID and channel header offsets and byte
     * sizes, and the copy choice, are handed to NewProjectApp.buildProject2 unchanged.
     */
    public GeomApp(String projectName, String segyName, int ffid_offse, int ffid_byte, int channel_offse,
            int channel_byte, boolean copySegy, int is2d3d) {
        this.is2d3d = is2d3d;

        init();

        NewProjectApp app = new NewProjectApp(this, frame, FileNameManager.is3D);
        app.buildProject2(projectName, segyName, ffid_offse, ffid_byte, channel_offse, channel_byte, copySegy);
    }

    /**
     * Checks the licence and then assembles the empty frame. The icon is set only when the
     * resource image loads.
     */
    private void init() {
        // Validate license
        LicenseMgr.validateLicense();

        frame = new JFrame();
        ImageIcon iconImage = Preferences.getResourceImageIcon("images/logo32n.gif");
        if (iconImage != null)
            frame.setIconImage(iconImage.getImage());
        frame.setTitle(" Geom");

        frame.addComponentListener(this);

        geomMenus = new GeomMenus(this);
        frame.setJMenuBar(geomMenus);

        bkpanel = new BackgroundPanel(400, 400);
        frame.add(bkpanel, BorderLayout.CENTER);

        statusBar = new StatusBar();
        frame.add(statusBar, BorderLayout.SOUTH);

        // When no saved window geometry exists under the key "GeomFrame", the frame fills the
        // screen less a margin and is shown at (100,10). For example, a 1920x1080 screen gives a
        // 1810x1060 frame. exit saves the geometry under the same key.
        if (!FileNameManager.setWindowParmeters(frame, "GeomFrame")) {
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            double w = size.getWidth() - 110;
            double h = size.getHeight() - 20;
            frame.setSize((int) w, (int) h);
            frame.setLocation(100, 10);
            frame.setVisible(true);
        }

        // Popups are switched to heavyweight for the whole JVM, so menus and tooltips are not
        // painted underneath any heavyweight component placed in the window.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.setLightWeightPopupEnabled(false);

        // Closing the window goes through exit so the stop flags and the window geometry are
        // handled before disposal.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        };
        frame.addWindowListener(l);
    }

    /**
     * Sets the static stop flags of the two project-building classes so running builds can end. It
     * saves the window geometry before dispose, because dispose nulls the frame.
     */
    public void exit() {
        NewNoGeometryProject.stop = true;
        NewProject.stop = true;

        FileNameManager.savedWindowParmeters(frame, "GeomFrame");
        dispose();
    }

    /**
     * Releases every owned view and the document, closes any open shift/rotate dialog, and clears
     * all references, with the frame disposed last. After this, the null checks in
     * componentResized and statusUpdate make late callbacks do nothing.
     */
    public void dispose() {
        frame.setVisible(false);
        panel1 = panel2 = panel3 = null;
        bkpanel = null;
        geomMenus = null;
        geomButtons = null;
        if (doc != null)
            doc.dispose();
        doc = null;
        if (table != null)
            table.dispose();
        table = null;
        if (geomPlot != null)
            geomPlot.dispose();
        geomPlot = null;
        if (geom3dPlot != null)
            geom3dPlot.dispose();
        geom3dPlot = null;
        if (tableChartPlot != null)
            tableChartPlot.dispose();
        tableChartPlot = null;
        if (segyPlot != null)
            segyPlot.dispose();
        segyPlot = null;
        if (stackingPlot != null)
            stackingPlot.dispose();
        stackingPlot = null;
        if (statusBar != null)
            statusBar.dispose();
        statusBar = null;
        if (plotParameters != null && plotParameters.srGeometryDialog != null) {
            plotParameters.srGeometryDialog.setVisible(false);
            plotParameters.srGeometryDialog.dispose();
            plotParameters.srGeometryDialog = null;
        }
        plotParameters = null;
        propertyChangeSupport = null;

        frame.dispose();
        frame = null;
    }

    // implement ComponentListener
    public void componentResized(ComponentEvent e) {
        if (bkpanel != null) {
            Dimension d = frame.getSize();
            bkpanel.setPreferredSize((int) d.getWidth(), (int) d.getHeight());
        }

        if (segyPlot != null) {
            int w = panel3.getWidth();
            int h = panel3.getHeight();
            segyPlot.setPlotSize(w, h);
        }
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    /**
     * On the first call, bkpanel is still set, so it enables the menus, creates the buttons and
     * builds the nested split panes. On later calls it only empties the three panels and restores
     * their button bars. Both paths end in clearPlot, so the old document and views are disposed
     * before a project is reopened.
     */
    private void initSplitPane() {
        if (bkpanel != null) {
            geomMenus.onAllMenus();
            // create GeomButtons
            geomButtons = new GeomButtons(this);

            frame.add(geomButtons.getMainButtons(), BorderLayout.NORTH);

            Dimension d = frame.getSize();

            panel1 = new JPanel();
            panel2 = new JPanel();
            panel3 = new JPanel();

            panel1.setLayout(new BorderLayout());
            panel2.setLayout(new BorderLayout());
            panel3.setLayout(new BorderLayout());

            panel1.setMinimumSize(new Dimension(10, 10));
            panel2.setMinimumSize(new Dimension(10, 10));
            panel3.setMinimumSize(new Dimension(10, 10));

            panel1.add(geomButtons.getTableButtons(), BorderLayout.NORTH);
            panel2.add(geomButtons.getGeomMapButton(plotParameters, 1), BorderLayout.NORTH, 0);
            panel3.add(geomButtons.getSegyButtons(), BorderLayout.NORTH);

            // splitPane1 puts the table on the left and splitPane2 on the right; splitPane2 splits
            // the map area from the trace view.
            JSplitPane splitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            JSplitPane splitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            // The split panes are given explicit sizes because a proportional divider location is
            // computed from the pane's current width. For example, a 1500-pixel frame puts the
            // table divider near 495 and makes the inner pane about 1005 wide, split near its
            // middle.
            splitPane1.setSize((int) d.getWidth(), (int) d.getHeight());
            splitPane2.setSize((int) (d.getWidth() * 0.67), (int) d.getHeight());

            splitPane1.setDividerLocation(0.33);
            splitPane2.setDividerLocation(0.5);

            splitPane1.setLeftComponent(panel1);
            splitPane1.setRightComponent(splitPane2);

            splitPane2.setLeftComponent(panel2);
            splitPane2.setRightComponent(panel3);

            // Lets componentResized resize the trace plot when the user drags a divider, not only
            // when the frame changes.
            panel3.addComponentListener(this);

            // The background panel is removed and dropped, so later calls take the else branch.
            frame.remove(bkpanel);
            frame.add(splitPane1, BorderLayout.CENTER);

            bkpanel = null;
        } else {
            panel1.removeAll();
            panel2.removeAll();
            panel3.removeAll();

            panel1.add(geomButtons.getTableButtons(), BorderLayout.NORTH);

            // Keeps the map button bar in step with the table that was showing. It falls back to 1
            // when no table exists yet.
            int flag = 1;
            if (table != null)
                flag = table.flag;
            panel2.add(geomButtons.getGeomMapButton(plotParameters, flag), BorderLayout.NORTH, 0);
            panel3.add(geomButtons.getSegyButtons(), BorderLayout.NORTH);
        }
        clearPlot();
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    // implement GeomButton.Listener
    public void open() {
        LicenseMgr.validateLicense();
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open Project File", FileDialog.LOAD, "*.prj");
        final String fileName = fileDialog.getFileName();
        if (fileName == null)
            return;

        new Thread() {
            public void run() {
                runOpenProject(fileName);
            }
        }.start();
    }

    /**
     * Loads a project into freshly reset panes. It resets the layout, waits one second, then opens
     * the document; on an open error it shows the message and leaves the panes empty. Otherwise it
     * loads the plot parameters, merges withoutGEOM, and builds the table, line traverse, map and
     * trace view in that order. It also runs for the "UpdateDatabaseAndSegy" event.
     */
    public void runOpenProject(String fileName) {
        // initiation
        initSplitPane();
        try {
            Thread.sleep(1000);
        } catch (Exception exception) {
        }
        // A null status bar means the window was disposed during the pause, so loading stops.
        if (statusBar == null)
            return;

        // A new document is created for every open; clearPlot in initSplitPane has already
        // disposed the previous one.
        doc = new GeomDoc(frame, statusBar, is2d3d);
        String err = doc.open(fileName);
        if (err != null) {
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        frame.setTitle(" " + doc.databaseFileName);
        // Parameters are keyed by the project file name, so each project keeps its own plot
        // settings.
        plotParameters = new PlotParameters(fileName);
        withoutGEOM = plotParameters.withoutGEOM || withoutGEOM;
        plotParameters.withoutGEOM = withoutGEOM;
        plotParameters.save();

        // check panels
        if (panel1 == null || panel2 == null || panel2 == null)
            return;

        setTable();
        // Creates doc.lineTraverseDoc, which every line-traverse action and keyPressed
        // dereference.
        setLineTraverse();
        setGeometry();
        setSegy();
        // Runs after the map is placed because it inspects panel2's child at index 1.
        activeTableButtons();

        if (geomButtons == null)
            return;
        // The sequence box is 1-based: fieldIndex 0 is shown as 1.
        geomButtons.setSequence(doc.fieldIndex + 1);
        geomButtons.setID(doc.getFieldIDfromSequence(doc.fieldIndex));

        if (geomPlot == null)
            return;
        // Key presses on the map drive point deletion in keyPressed.
        geomPlot.addKeyListener(this);
        if (statusBar == null)
            return;
        statusBar.setText("");
        statusBar.setProgressValue(0);

        // Each later null check stops the update if the window was closed while this thread was
        // still running.
        if (frame == null)
            return;
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Disposes the document and all views and closes the shift/rotate dialog. Unlike dispose, it
     * keeps the frame, panels, buttons, status bar and parameter object, so the window can be
     * refilled.
     */
    private void clearPlot() {
        if (doc != null)
            doc.dispose();
        doc = null;
        if (table != null)
            table.dispose();
        table = null;
        if (geomPlot != null)
            geomPlot.dispose();
        geomPlot = null;
        if (geom3dPlot != null)
            geom3dPlot.dispose();
        geom3dPlot = null;
        if (tableChartPlot != null)
            tableChartPlot.dispose();
        tableChartPlot = null;
        if (segyPlot != null)
            segyPlot.dispose();
        segyPlot = null;
        if (stackingPlot != null)
            stackingPlot.dispose();
        stackingPlot = null;
        if (plotParameters != null && plotParameters.srGeometryDialog != null) {
            plotParameters.srGeometryDialog.setVisible(false);
            plotParameters.srGeometryDialog.dispose();
            plotParameters.srGeometryDialog = null;
        }
    }

    /**
     * Starts with table flag 1. It is added after the button bar, so it becomes panel1's index 1,
     * which updateTable replaces.
     */
    private void setTable() {
        if (panel1 == null)
            return;
        table = new GeomTable(doc, geomButtons, 1);
        // Table events such as "TableRowUpdate" and "HighLightTableRow" come back to
        // propertyChange.
        table.addPropertyChangeListener(this);

        panel1.add(table, BorderLayout.CENTER);
        panel1.invalidate();
        panel1.validate();
        panel1.repaint();
    }

    /**
     * The map is inserted explicitly at index 1, below the button bar at index 0, and its size is
     * taken from the pane it fills.
     */
    private void setGeometry() {
        if (panel2 == null)
            return;
        int w = panel2.getWidth();
        int h = panel2.getHeight();
        geomPlot = new GeomMapPlot(doc, geomButtons, plotParameters, statusBar, w, h);
        geomPlot.addPropertyChangeListener(this);

        panel2.add(geomPlot, BorderLayout.CENTER, 1);
        doc.displayType = 1;
        panel2.invalidate();
        panel2.validate();
        panel2.repaint();
    }

    /**
     * Builds the trace view. When either stored scale (traces per inch or inches per second) is
     * zero or negative, a window size is first derived from the trace count, sample count, sample
     * rate and pane size.
     */
    private void setSegy() {
        if (panel3 == null)
            return;

        int w = panel3.getWidth();
        int h = panel3.getHeight();

        if (plotParameters.transformation_tracesPerInch <= 0 || plotParameters.transformation_inchesPerSecond <= 0) {
            int nr = doc.getTraceCount();
            int nt = doc.getNumberSamples();
            float dt = doc.getSampleRate();

            plotParameters.seTraceWindowSize(nr, nt, dt, w, h);
        }

        // Without a SEG-Y file, no trace plot is created and segyPlot stays null. The amplitude,
        // time and trace zoom handlers check for null for this reason.
        if (doc.segyFileName != null) {
            segyPlot = new GeomSegyPlot(frame, doc, statusBar, geomButtons, plotParameters, w, h);
            segyPlot.addListener(this);
            panel3.add(segyPlot, BorderLayout.CENTER);
        } else {
            JOptionPane.showMessageDialog(frame, "Seismic data does not exist.\nView GDB only");
        }

        panel3.invalidate();
        panel3.validate();
        panel3.repaint();
    }

    /**
     * Attaches a fresh line-traverse document to the project and loads any line stored with it.
     */
    private void setLineTraverse() {
        if (doc == null)
            return;

        doc.lineTraverseDoc = new GeomLineTraverseDoc(frame, doc);
        doc.lineTraverseDoc.loadProjectLine();
    }

    // implement GeomMenu.Listener
    public void helpManual() {
        String osname = System.getProperty("os.name").toLowerCase();

        String path = "Thrust3D_";
        if (!FileNameManager.is3D)
            path = "ThrustLine_";
        String file = System.getProperty("user.dir") + "/doc/" + path + "GEOM.pdf";

        String[] command;
        if (osname.indexOf("window") >= 0) {
            command = new String[] {"cmd.exe", "/c", "start", "acrord32", file};
        } else {
            TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
            command = config.getPDFReaderCommand(file);
        }

        try {
            Runtime rt = Runtime.getRuntime();
            rt.exec(command);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(frame, " Check the PDFReader, please.", "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * A child count of 1 means panel2 holds only its button bar, as with the 3D views, which are
     * added alone. Zoom applies only when the view at index 1 is a CommonPlot; zoomOut and fitII
     * follow the same pattern.
     */
    public void zoomIn() {
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component instanceof CommonPlot) {
            CommonPlot commonPlot = (CommonPlot) component;
            commonPlot.zoomIn();
        }
    }

    public void zoomOut() {
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component instanceof CommonPlot) {
            CommonPlot commonPlot = (CommonPlot) component;
            commonPlot.zoomOut();
        }
    }

    /**
     * Resets the plot to a one-to-one scale.
     */
    public void fitII() {
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component instanceof CommonPlot) {
            CommonPlot commonPlot = (CommonPlot) component;
            commonPlot.oneToOne();
        }
    }

    /**
     * When a shift dialog is attached to the stacking chart, its mouseOff is called before the
     * magnifier is used.
     */
    public void magnify() {
        if (stackingPlot != null && stackingPlot.chartShift != null)
            stackingPlot.chartShift.mouseOff();
    }

    /**
     * Lets a plot clear the magnify toggle from outside.
     */
    public void offMagnify() {
        this.geomButtons.magnifyButton.setSelected(false);
    }

    /**
     * If the map is already showing, only the button states are refreshed. Otherwise, after
     * confirmation, the table chart is disposed and the existing geomPlot is put back at index 1
     * with its own button bar, without rebuilding it.
     */
    public void displayGeometryMap() {
        LicenseMgr.validateLicense();

        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component != geomPlot) {
            int reply = JOptionPane.showConfirmDialog(panel2, "Are you sure you want to display geometry map ?", "Confirm",
                    JOptionPane.YES_NO_OPTION);
            if (reply != JOptionPane.YES_OPTION)
                return;

            if (tableChartPlot != null)
                tableChartPlot.dispose();
            tableChartPlot = null;

            panel2.removeAll();
            panel2.add(geomButtons.getGeomMapButton(plotParameters, table.flag), BorderLayout.NORTH, 0);
            panel2.add(geomPlot, BorderLayout.CENTER, 1);
            doc.displayType = 1;
            panel2.invalidate();
            panel2.validate();
            panel2.repaint();
        }
        activeTableButtons();
    }

    /**
     * Does nothing if the stacking chart is already showing. After confirmation, any table chart
     * is disposed and the chart is built on a separate thread.
     */
    public void displayStackingChart() {
        LicenseMgr.validateLicense();

        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (stackingPlot != null && component == stackingPlot)
            return;

        int reply = JOptionPane.showConfirmDialog(panel2, "Are you sure you want to display stacking chart ?", "Confirm",
                JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION)
            return;

        if (tableChartPlot != null)
            tableChartPlot.dispose();
        tableChartPlot = null;

        // build the stacking chart in the background
        new Thread() {
            public void run() {
                updataStackingChartPlotModel1();
            }
        }.start();
    }

    /**
     * Creates the stacking plot only on first use and reuses it on later switches. It resets the
     * status bar afterwards because the plot reports its build progress there.
     */
    private void updataStackingChartPlotModel1() {
        if (stackingPlot == null) {
            int w = panel2.getWidth();
            int h = panel2.getHeight();

            stackingPlot = new GeomStackingPlot(doc, geomButtons, plotParameters, statusBar, w, h);
            stackingPlot.addPropertyChangeListener(this);
        }

        panel2.removeAll();
        panel2.add(geomButtons.getStackingChartButton(plotParameters.colorbarType, table.flag), BorderLayout.NORTH, 0);
        panel2.add(stackingPlot, BorderLayout.CENTER, 1);
        doc.displayType = 2;

        activeTableButtons();

        statusBar.setText("");
        statusBar.setProgressValue(0);

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Always rebuilds the stacking plot from the reloaded database and replaces only index 1,
     * keeping the button bar. runUpdateDatabase calls it only when the stacking chart is the
     * active view, so stackingPlot is non-null here.
     */
    private void updataStackingChartPlotModel2() {
        int w = panel2.getWidth();
        int h = panel2.getHeight();

        stackingPlot.dispose();
        stackingPlot = new GeomStackingPlot(doc, geomButtons, plotParameters, statusBar, w, h);
        stackingPlot.addPropertyChangeListener(this);
        panel2.remove(1);
        panel2.add(stackingPlot, BorderLayout.CENTER, 1);
        doc.displayType = 2;

        statusBar.setText("");
        statusBar.setProgressValue(0);

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Saves the new colour-bar type only when it changes, and redraws the stacking chart image if
     * one exists. The map is not redrawn here.
     */
    public void colorType(int type) {
        if (plotParameters.colorbarType != type) {
            plotParameters.colorbarType = type;
            plotParameters.save();
            // update staking chart
            if (stackingPlot != null)
                stackingPlot.drawGridImage();
        }
    }

    /**
     * Colours the active view by the column selected in the table. For the map, the column becomes
     * the shot or receiver colour index depending on whether the shot (3) or receiver (4) table is
     * shown. Both apply-colour flags are reset to 0. An index of -1 means that kind has no column,
     * so its plot model is left alone.
     */
    public void setColorMapZ() {
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        // shot or receiver color map
        if (component == geomPlot) {
            if (table.getSelectedDataForColor(panel1, 1)) {
                if (table.flag == 3)
                    plotParameters.shotColorIndex = table.icolumnm;
                else if (table.flag == 4)
                    plotParameters.receiverColorIndex = table.icolumnm;

                plotParameters.applyShotColor = 0;
                plotParameters.applyReceiverColor = 0;
                plotParameters.save();

                geomPlot.setColorBar();
                if (plotParameters.shotColorIndex != -1)
                    geomPlot.setShotPlotModel();
                if (plotParameters.receiverColorIndex != -1)
                    geomPlot.setReceiverPlotModel();
                geomPlot.updateTitle();
            }
        }
        // staking chart color map
        else if (stackingPlot != null && component == stackingPlot) {
            // Stacking charts take selection mode 2 and are rebuilt on a separate thread.
            if (table.getSelectedDataForColor(panel1, 2)) {
                plotParameters.stackingChartColorIndex = table.icolumnm;
                plotParameters.save();

                new Thread() {
                    public void run() {
                        stackingPlot.setPlotModel();
                        stackingPlot.updateTitle();
                        stackingPlot.repaint();
                    }
                }.start();
            }
        }
    }

    /**
     * Pressing the button of the table already shown only clears its selection. Switching away
     * from a table with unsaved edits asks first. On No, the old button is reselected; the array
     * is 0-based and the flag 1-based, so flag 3 maps to tableButtons[2].
     */
    public void updateTable(int flag) {
        if (table != null && table.flag == flag) {
            table.clearSelection();
            return;
        }

        // check changed data
        if (table.dirty) {
            int reply = JOptionPane.showConfirmDialog(panel1, "Are you sure you want to abandon changed data ?",
                    "Confirm", JOptionPane.YES_NO_OPTION);
            if (reply != JOptionPane.YES_OPTION) {
                geomButtons.tableButtons[table.flag - 1].setSelected(true);
                return;
            }
        }

        if (table != null)
            table.dispose();
        table = new GeomTable(doc, geomButtons, flag);
        table.addPropertyChangeListener(this);
        // The table always sits at panel1 index 1, behind the button bar.
        panel1.remove(1);
        panel1.add(table, 1);

        activeTableButtons();
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Plots the selected table columns in panel2. On the first chart, the index-0 button bar is
     * swapped for the table-chart bar; later calls keep it.
     */
    public void displayTableData() {
        if (table.getSelectedData(panel1, 0, 0)) {
            if (tableChartPlot == null) {
                panel2.remove(0);
                panel2.add(geomButtons.getTableChartButton(plotParameters), BorderLayout.NORTH, 0);
            }

            updateTableGraph();
        }
    }

    /**
     * Disables the next button before stepping when the last field is already current.
     * updateAllPanel enables both buttons again only after a successful move.
     */
    public void next(int step) {
        if (doc.fieldIndex == doc.headerData.nFields - 1)
            geomButtons.nextButton.setEnabled(false);

        if (!doc.next(step))
            return;
        updateAllPanel();
    }

    /**
     * The mirror of next: the previous button is disabled at field 0.
     */
    public void previous(int step) {
        if (doc.fieldIndex == 0)
            geomButtons.prevButton.setEnabled(false);

        if (!doc.previous(step))
            return;
        updateAllPanel();
    }

    /**
     * Both jumps refresh the panes only when the document accepts the new sequence or shot ID.
     */
    public void sequence(int seq) {
        if (!doc.sequence(seq))
            return;
        updateAllPanel();
    }

    public void shotID(int id) {
        if (!doc.shotID(id))
            return;
        updateAllPanel();
    }

    /**
     * Brings every pane to the document's current field. It refreshes the trace table (flag 5) and
     * a flag-5 table chart, moves the current shot and receiver markers on the map (using the 2D
     * receiver variant when not in 3D), redraws the trace plot and updates the sequence and ID
     * boxes. It returns early when panel2 has only one child.
     */
    private void updateAllPanel() {
        if (table.flag == 5)
            table.updata();

        if (this.panel2.getComponentCount() == 1)
            return;
        Component component = this.panel2.getComponent(1);
        if (tableChartPlot != null && component == tableChartPlot) {
            if (tableChartPlot.flag == 5) {
                tableChartPlot.updateModel(doc.getColumnData(5));
            }
        }
        geomPlot.setCurrentShotPlotModel();
        if (FileNameManager.is3D)
            geomPlot.setCurrentReceiverPlotModel();
        else
            geomPlot.setCurrentReceiverPlotModel2D();
        // set segy trace
        segyPlot.updatePlot();
        geomButtons.setSequence(doc.fieldIndex + 1);
        geomButtons.setID(doc.getFieldIDfromSequence(doc.fieldIndex));
        geomButtons.prevButton.setEnabled(true);
        geomButtons.nextButton.setEnabled(true);
        statusBar.setText("");
        statusBar.setProgressValue(0);
    }

    /**
     * Trace-view zoom codes used by these handlers: 1 trace in, 2 trace out, 3 time in, 4 time
     * out, 5 amplitude up, 6 amplitude down.
     */
    public void ampDown() {
        if (segyPlot != null)
            segyPlot.segyZoomInOut(6);
    }

    public void ampUp() {
        if (segyPlot != null)
            segyPlot.segyZoomInOut(5);
    }

    public void timeIn() {
        if (segyPlot != null)
            segyPlot.segyZoomInOut(3);
    }

    public void timeOut() {
        if (segyPlot != null)
            segyPlot.segyZoomInOut(4);
    }

    public void traceControl() {
        if (segyPlot != null)
            segyPlot.OpenControlPanel();
    }

    public void traceIn() {
        if (segyPlot != null)
            segyPlot.segyZoomInOut(1);
    }

    public void traceOut() {
        if (segyPlot != null)
            segyPlot.segyZoomInOut(2);
    }

    /**
     * The factors are reciprocal (1.25 × 0.8 = 1), so one widen followed by one narrow restores
     * the column width.
     */
    public void columnIn() {
        table.setColumnWidth(1.25F);
    }

    public void columnOut() {
        table.setColumnWidth(0.8F);
    }

    // set color
    public void symbolColor() {
        SymbolColorDialog d = new SymbolColorDialog(frame, plotParameters);
        d.pack();
        WindowUtil.show(frame, d);
        d.addPropertyChangeListener(this);
    }

    /**
     * Toggles a colour bar at the WEST of panel2 for the map (displayType 1) or the stacking chart
     * (2); other views are left unchanged. Any ColorBarPlot child counts as "on", and removal
     * takes index 2, the slot where it was added.
     */
    public void onoffColorBar() {
        if (doc.displayType == 1) {
            boolean ok = false;
            Component[] cs = panel2.getComponents();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] instanceof ColorBarPlot) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                panel2.add(geomPlot.colorBar, BorderLayout.WEST, 2);
            } else {
                panel2.remove(2);
            }
        } else if (doc.displayType == 2) {
            boolean ok = false;
            Component[] cs = panel2.getComponents();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] instanceof ColorBarPlot) {
                    ok = true;
                    break;
                }
            }

            if (!ok) {
                panel2.add(stackingPlot.colorMap, BorderLayout.WEST, 2);
            } else {
                panel2.remove(2);
            }
        } else
            return;

        panel2.invalidate();
        panel2.validate();
        panel2.repaint();
    }

    /**
     * Used only for the map: removes the colour bar at index 2 if one is present.
     */
    private void offColorBar() {
        if (doc.displayType == 1) {
            Component[] cs = panel2.getComponents();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] instanceof ColorBarPlot) {
                    panel2.remove(2);

                    // update
                    panel2.invalidate();
                    panel2.validate();
                    panel2.repaint();
                    return;
                }
            }
        }
    }

    // set symbol size
    public void symbolSize() {
        SymbolThicknessDialog d = new SymbolThicknessDialog(frame, plotParameters);
        d.pack();
        WindowUtil.show(frame, d);
        d.addPropertyChangeListener(this);
    }

    /**
     * When both the shot and receiver apply-colour flags are 1, the colour bar is removed before
     * the map symbols are recoloured, and the parameters are saved.
     */
    private void SymbolColorUpdate() {
        if (geomPlot != null) {
            if (plotParameters.applyShotColor == 1 && plotParameters.applyReceiverColor == 1)
                offColorBar();

            geomPlot.symbolColorUpdate();
            plotParameters.save();
        }
    }

    private void SymbolSizeUpdate() {
        if (geomPlot != null)
            geomPlot.symbolSizeUpdate();
    }

    /**
     * The type is passed through so one dialog class serves several line kinds. Its
     * "LineAttributeUpdate", "LineTraverseAttributeUpdate" or "TableRowLineAttributeUpdate" events
     * are sent to the table chart, the map or the stacking chart respectively.
     */
    public void lineColor(int type) {
        LineColorDialog d = new LineColorDialog(frame, plotParameters, type);
        d.pack();
        WindowUtil.show(frame, d);
        d.addPropertyChangeListener(this);
    }

    public void lineThickness(int type) {
        LineThicknessDialog d = new LineThicknessDialog(frame, plotParameters, type);
        d.pack();
        WindowUtil.show(frame, d);
        d.addPropertyChangeListener(this);
    }

    private void lineAttributeUpdate() {
        if (tableChartPlot != null)
            tableChartPlot.lineAttributeUpdate();
    }

    private void lineTraverseAttributeUpdate() {
        if (geomPlot != null)
            geomPlot.lineAttributeUpdate();
    }

    private void tableRowLineAttributeUpdate() {
        if (stackingPlot != null)
            stackingPlot.lineColorThicknessUpdate();
    }

    // implement GeomButtons.Listener
    public void graphType(int type) {
        if (plotParameters.tableGraphType != type) {
            plotParameters.tableGraphType = type;
            plotParameters.save();

            tableChartPlot.updateModel();
        }
    }

    public void xyGraphType(int type) {
        if (plotParameters.xyColumnType != type) {
            plotParameters.xyColumnType = type;
            plotParameters.save();

            tableChartPlot.updateModel();
        }
    }

    /**
     * Creates a new table chart from the table's current selection (flag, column data, names and
     * types), places it at index 1, and marks the view as type 3.
     */
    private void updateTableGraph() {
        if (tableChartPlot != null)
            tableChartPlot.dispose();

        int w = panel2.getWidth();
        int h = panel2.getHeight();

        tableChartPlot = new GeomTableChartPlot(doc, geomButtons, plotParameters, statusBar, table.flag, table.columnData,
                table.columnName, table.columnType, w, h);
        panel2.remove(1);
        panel2.add(tableChartPlot, BorderLayout.CENTER, 1);
        doc.displayType = 3;
        activeTableButtons();

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Tells the buttons which view is active so table buttons can be enabled to match: 1 for the
     * map, 2 for the stacking chart, 0 for any other view.
     */
    private void activeTableButtons() {
        if (panel2 == null || geomButtons == null)
            return;

        int g1s2 = 0;
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component == geomPlot)
            g1s2 = 1;
        else if (stackingPlot != null && component == stackingPlot)
            g1s2 = 2;
        geomButtons.activeTableButtons(g1s2, table.flag);
    }

    /**
     * Redraws only when the load reports success, so a cancelled or failed load keeps the current
     * line on screen.
     */
    public void loadLineTraverse() {
        if (doc.lineTraverseDoc.loadLine())
            geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
    }

    public void saveLineTraverse() {
        doc.lineTraverseDoc.saveLine();
    }

    public void setSmoothLineTraversePoints() {
        doc.lineTraverseDoc.setSmoothPoints(plotParameters);
    }

    public void smoothLineTraverse() {
        doc.lineTraverseDoc.smoothLineTraverse(plotParameters.smoothLinePoints);
        geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
    }

    public void undoSmoothLineTraverse() {
        doc.lineTraverseDoc.undoSmoothLine();
        geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
    }

    /**
     * Builds the traverse from the shot positions and saves it as the project line straight away;
     * receiverLineTraverse does the same from the receiver positions.
     */
    public void shotLineTraverse() {
        doc.lineTraverseDoc.buildLine(doc.shotData);
        geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
        doc.lineTraverseDoc.saveProjectLine(true);
    }

    public void receiverLineTraverse() {
        doc.lineTraverseDoc.buildLine(doc.receiverData);
        geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
        doc.lineTraverseDoc.saveProjectLine(true);
    }

    /**
     * A null point list means no traverse is stored with the database, so there is nothing to
     * restore.
     */
    public void restoreLineTraverse() {
        if (doc.lineTraverseDoc.linetraversePoints == null) {
            String err = "Warning:  No line-traverse in the database.";
            JOptionPane.showMessageDialog(frame, err, "Info", JOptionPane.WARNING_MESSAGE);
            return;
        }

        doc.lineTraverseDoc.restoreLine();
        geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
    }

    public void reverseLineTraverse() {
        if (doc.lineTraverseDoc.projectLine == null)
            return;

        doc.lineTraverseDoc.reverseLine();
        geomPlot.drawLineTraverse(doc.lineTraverseDoc.projectLine);
    }

    /**
     * Disposes the 3D geometry view and puts the map and its button bar back into panel2.
     */
    public void view2D() {
        // Validate license
        LicenseMgr.validateLicense();

        if (geom3dPlot != null)
            geom3dPlot.dispose();
        geom3dPlot = null;

        panel2.removeAll();
        panel2.add(geomButtons.getGeomMapButton(plotParameters, table.flag), BorderLayout.NORTH, 0);
        panel2.add(geomPlot, BorderLayout.CENTER, 1);
        doc.displayType = 1;
        panel2.invalidate();
        panel2.validate();
        panel2.repaint();

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Needs at least one shot and one receiver. A new 3D view is built on each call and added
     * alone at CENTER with no button bar. While it shows, panel2 has one child, so the zoom,
     * colour and field-refresh handlers return early.
     */
    public void view3D() {
        // Validate license
        LicenseMgr.validateLicense();

        if (doc == null || doc.headerData == null)
            return;

        if (doc.headerData.nShots == 0 || doc.headerData.nReceivers == 0) {
            String err = "Warning:  No shot / receiver.";
            JOptionPane.showMessageDialog(frame, err, "Info", JOptionPane.WARNING_MESSAGE);
            return;
        }

        geom3dPlot = new Display3dGeometry(doc, plotParameters, frame);
        geom3dPlot.addPropertyChangeListener(this);
        panel2.removeAll();
        panel2.add(geom3dPlot, BorderLayout.CENTER);
        doc.displayType = 4;

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Turns the current stacking chart into a 3D surface; stackingPlot must already exist. Columns
     * of the data grid run along receivers and rows along shots, so a 120 × 48 grid gives nx 48
     * and ny 120. The z range is the chart's current colour range, and the grid spacing is 1.
     */
    public void viewStacking3D() {
        // Validate license
        LicenseMgr.validateLicense();

        String xName = "Receiver";
        String yName = "Shot";
        String zName = stackingPlot.getStackingChartName(plotParameters.stackingChartColorIndex);

        int nx = stackingPlot.data[0].length;
        int ny = stackingPlot.data.length;
        float xmin = 0, ymin = 0, zmin = stackingPlot.minV;

        float xmax = stackingPlot.nx;
        float ymax = stackingPlot.ny;
        float zmax = stackingPlot.maxV;
        float gridSize = 1;

        stacking3dPlot = new Display3dLayer(xName, yName, zName, stackingPlot.colorMap, stackingPlot.data, stackingPlot.oks,
                nx, ny, xmin, ymin, zmin, xmax, ymax, zmax, gridSize);
        stacking3dPlot.addPropertyChangeListener(this);
        panel2.removeAll();
        panel2.add(stacking3dPlot, BorderLayout.CENTER);
        doc.displayType = 5;

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Disposes the 3D surface and restores the kept 2D stacking chart with its button bar.
     */
    public void viewStacking2D() {
        if (stacking3dPlot != null) {
            stacking3dPlot.dispose();
            stacking3dPlot = null;
        }

        panel2.removeAll();
        panel2.add(geomButtons.getStackingChartButton(plotParameters.colorbarType, table.flag), BorderLayout.NORTH, 0);
        panel2.add(stackingPlot, BorderLayout.CENTER, 1);
        doc.displayType = 2;

        frame.invalidate();
        frame.validate();
        frame.repaint();

    }

    public void pickLineTraverse() {
        geomPlot.clearTempLine();
    }

    /**
     * Switches the map between original (1) and transformed (2) coordinates. If transformed
     * geometry is missing, the original radio item is reselected and a warning is shown. Otherwise
     * the map is rebuilt with the last highlighted row. Line-traverse buttons stay enabled only in
     * original coordinates.
     */
    public void displayCoordinate(int type) {
        // Validate license
        LicenseMgr.validateLicense();

        if (plotParameters.isOriginalCoordinate == type)
            return;

        // rotation coordinate ?
        if (type == 2 && !doc.getTransformedGeometryOK()) {
            this.geomButtons.originalItem.setSelected(true);
            this.geomButtons.lineTraverseMenu.setEnabled(true);

            String err = "Warning:  No transformed coordinate.";
            JOptionPane.showMessageDialog(frame, err, "Info", JOptionPane.WARNING_MESSAGE);
            return;
        }
        plotParameters.isOriginalCoordinate = type;

        int w = panel2.getWidth();
        int h = panel2.getHeight();

        geomPlot = new GeomMapPlot(doc, geomButtons, plotParameters, statusBar, w, h);
        geomPlot.addPropertyChangeListener(this);
        geomPlot.setHighLightRowPlotModel(plotParameters.srSeq, plotParameters.sr34);
        panel2.remove(1);
        panel2.add(geomPlot, BorderLayout.CENTER, 1);
        doc.displayType = 1;
        geomButtons.onoffLinetraverseButtons(plotParameters.isOriginalCoordinate == 1);

        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    // event handling: PropertyChangeListener
    private PropertyChangeSupport propertyChangeSupport;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport == null) propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    private void firePropertyChange(String name, Object prev_val, Object new_val) {
        propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
    }

    // implement PropertyChangeListener
    public void propertyChange(PropertyChangeEvent evt) {
        String prop_name = evt.getPropertyName();
        Object new_val = evt.getNewValue();

        if (prop_name.equals("SymbolColorUpdate")) {
            SymbolColorUpdate();
        } else if (prop_name.equals("SymbolSizeUpdate")) {
            SymbolSizeUpdate();
        } else if (prop_name.equals("LineAttributeUpdate")) {
            lineAttributeUpdate();
        } else if (prop_name.equals("LineTraverseAttributeUpdate")) {
            lineTraverseAttributeUpdate();
        } else if (prop_name.equals("TableRowLineAttributeUpdate")) {
            tableRowLineAttributeUpdate();
        } else if (prop_name.equals("View 2D")) {
            view2D();
        } else if (prop_name.equals("UpdateDatabase")) {
            updateDatabase();
        } else if (prop_name.equals("UpdateDatabaseTable")) {
            updateTable();
        } else if (prop_name.equals("UpdateRotationCoordinate")) {
            updateRotationCoordinate();
        } else if (prop_name.equals("ShiftRotateGeometryDialogClosed")) {
            plotParameters.srGeometryDialog = null;
        } else if (prop_name.equals("UpdateDatabaseAndSegy")) {
            // The new value is the project file path; the whole project is reopened from it.
            runOpenProject((String) new_val);
        } else if (prop_name.equals("TableRowUpdate")) {
            // The new value is an int array laid out as sequence, ID, shot ID and table kind (3
            // shot, 4 receiver).
            tableRowUpdate((int[]) new_val);
        } else if (prop_name.equals("HighLightTableRow")) {
            highLightTableRow((int[]) new_val);
        } else if (prop_name.equals("BuildProjectIndexFile")) {
            // Passes the project file name on to this window's own listeners under the name
            // "Geometry".
            firePropertyChange("Geometry", null, doc.projectFileName);
        } else if (prop_name.equals("UpdateSegyFlag")) {
            segyPlot.setFlag();
        } else if (prop_name.equals("UpdateTraveltime")) {
            Integer traveltime = (Integer) new_val;
            updateTraceTableAndSegy(traveltime.intValue());
        } else if (prop_name.equals("UpdateColorRange")) {
            // The new value is a two-element array holding the minimum and maximum.
            float[] data = (float[]) new_val;
            updateColorRange(data[0], data[1]);
        } else if (prop_name.equals("UpdateShotReceiverSequence")) {
            updateShotReceiverSequence();
        } else if (prop_name.equals("UpdateShotCoordinate")) {
            if (new_val instanceof RelocateShot)
                updateShotCoordinate((RelocateShot) new_val);
        } else if (prop_name.equals("SaveShotCoordinate")) {
            if (new_val instanceof RelocateShot)
                saveShotCoordinate((RelocateShot) new_val);
        } else if (prop_name.equals("SetShotSegyTrace")) {
            if (new_val instanceof RelocateShot)
                setShotSegyTrace((RelocateShot) new_val);
        } else if (prop_name.equals("ClearShotTime")) {
            clearShotTime();
        } else if (prop_name.equals("SegyLineSizeUpdate")) {
            segyPlot.setThickness();
        } else if (prop_name.equals("SegyLineColorUpdate")) {
            segyPlot.setColor();
        } else if (prop_name.equals("RepairShotID")) {
            table.updata();
        } else if (prop_name.equals("ViewStacking2D")) {
            viewStacking2D();
        } else if (prop_name.equals("KillShotReceiverUpdate")) {
            // Kill type 1 is shots, 2 receivers, 3 both; see updateKillFlag.
            Integer killType = (Integer) new_val;
            int type = killType.intValue();
            updateKillFlag(type);
        } else if (prop_name.equals("UpdateGeometryRange")) {
            runUpdateGeometryRange();
        } else if (prop_name.equals("UpdateAllTraceGeometry")) {
            new Thread() {
                public void run() {
                    runSetTraceGeometry();
                }
            }.start();
        }
    }

    /**
     * Progress callbacks for background tasks. Updates reach the status bar only while the window
     * has not been disposed.
     */
    public void statusBegin() {
    }

    public void statusComplete() {
    }

    public void statusUpdate(float percentComplete, String msg) {
        if (statusBar != null) {
            statusBar.setProgressValue(percentComplete);
            statusBar.setText(msg);
        }
    }

    public void statusUpdate(float percentComplete) {
        if (statusBar != null) {
            statusBar.setProgressValue(percentComplete);
        }
    }

    // implements KeyListener
    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE || ke.getKeyCode() == KeyEvent.VK_DELETE) {
            doc.lineTraverseDoc.removeLastPoint();
            geomPlot.drawPoints(doc.lineTraverseDoc.points);
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    /**
     * Implements GeomBottons.Listener
     * */
    public void segyHeaderAnalysis() {
        // Validate license
        LicenseMgr.validateLicense();

        // Opens header analysis on the project's SEG-Y file.
        SEGYHeaderAnalysisFrame.createApp2(frame, doc.segyFileName);
    }

    /**
     * These three information actions share one helper built with mode 1; only the report
     * requested differs.
     */
    public void segyDataInformation() {
        // Validate license
        LicenseMgr.validateLicense();

        InformationApp app = new InformationApp(frame, doc, 1, statusBar);
        app.segyDataInformation();
    }

    public void shotUnique() {
        // Validate license
        LicenseMgr.validateLicense();

        InformationApp app = new InformationApp(frame, doc, 1, statusBar);
        app.shotUnique();
    }

    public void receiverUnique() {
        // Validate license
        LicenseMgr.validateLicense();

        InformationApp app = new InformationApp(frame, doc, 1, statusBar);
        app.receiverUnique();
    }

    /**
     * Shows the FFID/ShotID table, then runs the document's consistency check. A null result means
     * the channel counts agree; any other text is appended to a mismatch warning.
     */
    public void ffidUnique() {
        // Validate license
        LicenseMgr.validateLicense();

        FfidShotidTable d = new FfidShotidTable(frame, doc);
        d.setSize(new Dimension(600, 400));
        WindowUtil.show(frame, d);

        String err = doc.checkFFID();
        if (err == null) {
            err = "The channel number for FFIDs and ShotIDs match.";
            JOptionPane.showMessageDialog(frame, err, "Info", JOptionPane.INFORMATION_MESSAGE);
        } else {
            err = "The channel number for FFIDs and ShotIDs does not match.\n" + err;
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The dialog receives this window itself. Its "BuildProjectIndexFile" event is passed on as
     * "Geometry".
     */
    public void buildGeometryIndex() {
        // Validate license
        LicenseMgr.validateLicense();

        BuildProjectFromDatabaseDialog d = new BuildProjectFromDatabaseDialog(this, statusBar);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    public void editDatabase() {
        // Validate license
        LicenseMgr.validateLicense();

        EditDatabaseDialog d = new EditDatabaseDialog(frame, doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    public void buildGeometry() {
        // Validate license
        LicenseMgr.validateLicense();

        XpsSpsBuildFrame d = new XpsSpsBuildFrame();
        WindowUtil.show(frame, d);
    }

    public void importGeometry() {
        // Validate license
        LicenseMgr.validateLicense();

        XpsSpsRpsImportDialog d = new XpsSpsRpsImportDialog(frame, doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    /**
     * Allowed only for 2D projects that have a defined traverse. After confirmation, the
     * projection runs on its own thread, and its events come back to propertyChange.
     */
    public void applyLineTraverse() {
        // Validate license
        LicenseMgr.validateLicense();

        if (FileNameManager.is3D) {
            JOptionPane.showMessageDialog(panel2, "There is no line-traverse in GeoThrust-3D.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (doc.lineTraverseDoc.projectLine == null) {
            JOptionPane.showMessageDialog(panel2, "No line-traverse defined.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        int reply = JOptionPane.showConfirmDialog(panel2, "Are you sure you want to apply line-traverse ?", "Confirm",
                JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {
            ProjectToLineTraverse2D lineTraverse = new ProjectToLineTraverse2D(doc, doc.statusBar);
            lineTraverse.addPropertyChangeListener(this);
            lineTraverse.runWithThread();
        }
    }

    public void applyShiftRotation() {
        // Validate license
        LicenseMgr.validateLicense();

        // The magnify and pick-traverse tools are switched off so map clicks go to the
        // shift/rotate dialog.
        geomButtons.magnifyButton.setSelected(false);
        geomButtons.pickLineTraverseButton.setSelected(false);

        // The dialog is kept in the plot parameters so dispose and clearPlot can close it.
        // "ShiftRotateGeometryDialogClosed" clears the reference, and "UpdateRotationCoordinate"
        // reports that geometry was applied.
        plotParameters.srGeometryDialog = new ShiftRotateGeometryDialog(frame, doc);
        plotParameters.srGeometryDialog.addPropertyChangeListener(this);
        plotParameters.srGeometryDialog.pack();
        WindowUtil.show(frame, plotParameters.srGeometryDialog, 0.2F, 0.5F);
    }

    /**
     * After confirmation, the export of the given type runs on its own thread.
     */
    public void exportToSegy(final int type) {
        // Validate license
        LicenseMgr.validateLicense();

        int reply = JOptionPane.showConfirmDialog(panel1, "Are you sure you want to export database to SEGY ?",
                "Confirm", JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {
            new Thread() {
                public void run() {
                    ExportToSegy export = new ExportToSegy(doc, type);
                    export.run();
                }
            }.start();
        }
    }

    /**
     * Restores the backup stored beside the database, whose name replaces ".gdb" with "_copy.gdb"
     * (for example "line1.gdb" becomes "line1_copy.gdb"). It copies the backup over the database
     * and reloads all views. Copy errors are reported and leave the views unchanged.
     */
    public void undoGeometry() {
        // Validate license
        LicenseMgr.validateLicense();

        String copyName = doc.databaseFileName.replace(".gdb", "_copy.gdb");
        File file = new File(copyName);

        if (file.exists()) {
            int reply = JOptionPane.showConfirmDialog(panel1, "Are you sure you want to restore previous database ?",
                    "Confirm", JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.YES_OPTION) {
                try {
                    doc.copyFile(copyName, doc.databaseFileName);
                    updateDatabase();

                    String msg = "Undo Edit/Import has been completed.";
                    JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception e) {
                    String err = "Error to restore previous database.\n" + e.getMessage();
                    JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        } else {
            String err = "Warning:  No backup database.";
            JOptionPane.showMessageDialog(frame, err, "Info", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Reloads the database from disk. On a load error the current views stay as they were;
     * otherwise the table and the active panel2 view are refreshed.
     */
    public void updateDatabase() {
        // Validate license
        LicenseMgr.validateLicense();

        Debug.printMessage("update database");

        String err = doc.loadDatabase();
        if (err != null) {
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        table.updata();
        runUpdateDatabase();
    }

    /**
     * Refreshes whichever view is at index 1. The map is rebuilt at the same size, and a table
     * chart is reloaded for its own flag. The stacking chart is rebuilt on a separate thread; that
     * branch returns early because updataStackingChartPlotModel2 resets the status bar itself.
     */
    private void runUpdateDatabase() {
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component == geomPlot) {
            int w = panel2.getWidth();
            int h = panel2.getHeight();

            geomPlot.dispose();
            geomPlot = new GeomMapPlot(doc, geomButtons, plotParameters, statusBar, w, h);
            geomPlot.addPropertyChangeListener(this);

            panel2.remove(1);
            panel2.add(geomPlot, BorderLayout.CENTER, 1);
            doc.displayType = 1;
            panel2.invalidate();
            panel2.validate();
            panel2.repaint();
        } else if (stackingPlot != null && component == stackingPlot) {
            // rebuild the stacking chart in the background
            new Thread() {
                public void run() {
                    updataStackingChartPlotModel2();
                }
            }.start();
            return;
        } else if (geom3dPlot != null && component == geom3dPlot) {
            this.view3D();
        } else if (tableChartPlot != null && component == tableChartPlot) {
            tableChartPlot.updateModel(doc.getColumnData(tableChartPlot.flag));
        }

        statusBar.setText("");
        statusBar.setProgressValue(0);
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * After a range change, refreshes the flag-1 table and the map's view range.
     */
    private void runUpdateGeometryRange() {
        if (table.flag == 1)
            table.updata();

        geomPlot.updateViewRange();
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    /**
     * Runs after a shift/rotate has been applied. It switches the display to transformed
     * coordinates (2), selects the matching menu item, refreshes tables 1, 3 and 4, and rebuilds
     * the active map or 3D view. Line-traverse buttons are disabled because traverses are used
     * only in original coordinates.
     */
    private void updateRotationCoordinate() {
        // Validate license
        LicenseMgr.validateLicense();

        if (table.flag == 1 || table.flag == 3 || table.flag == 4)
            table.updata();

        plotParameters.isOriginalCoordinate = 2;
        geomButtons.newItem.setSelected(true);
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (geom3dPlot != null && component == geom3dPlot) {
            this.view3D();
        } else {
            int w = panel2.getWidth();
            int h = panel2.getHeight();

            geomPlot.dispose();
            geomPlot = new GeomMapPlot(doc, geomButtons, plotParameters, statusBar, w, h);
            geomPlot.addPropertyChangeListener(this);
            panel2.removeAll();
            panel2.add(geomButtons.getGeomMapButton(plotParameters, table.flag), BorderLayout.NORTH, 0);
            panel2.add(geomPlot, BorderLayout.CENTER, 1);
            doc.displayType = 1;
            panel2.invalidate();
            panel2.validate();
            panel2.repaint();

            activeTableButtons();
        }

        geomButtons.onoffLinetraverseButtons(false);
        frame.invalidate();
        frame.validate();
        frame.repaint();
    }

    public void saveTableData() {
        int reply = JOptionPane.showConfirmDialog(panel1, "Are you sure you want to save table data ?", "Confirm",
                JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {
            new Thread() {
                public void run() {
                    // SaveTableData does its work while being constructed, on this separate
                    // thread, and receives this window as a callback target.
                    new SaveTableData(doc, table, geomButtons, panel1, GeomApp.this);
                }
            }.start();
        }
    }

    /**
     * A 3D project and a 2D project each use their own column-edit dialog.
     */
    public void editColumn() {
        if (FileNameManager.is3D) {
            EditTableColumnDialog d = new EditTableColumnDialog(frame, table, geomButtons);
            d.pack();
            WindowUtil.show(frame, d);
        } else {
            EditTableColumnDialog2D d = new EditTableColumnDialog2D(frame, table, geomButtons);
            d.pack();
            WindowUtil.show(frame, d);
        }

    }

    // notify changed data
    private void tableRowUpdate(int[] data) {
        int seq = data[0], id = data[1], sid = data[2], sr34 = data[3];

        if (plotParameters.srSeq == seq && plotParameters.sr34 == sr34)
            return;

        if (this.panel2.getComponentCount() == 1)
            return;
        Component component = this.panel2.getComponent(1);

        // notify geometry map
        if (component == geomPlot) {
            if (sr34 == 3 || sr34 == 4) {
                plotParameters.srSeq = seq;
                plotParameters.sr34 = sr34;

                geomPlot.setHighLightRowPlotModel(seq, sr34);
            }
        }
        // notify stacking chart
        else if (stackingPlot != null && component == stackingPlot) {
            if (sr34 == 3 || sr34 == 4) {
                plotParameters.srSeq = seq;
                plotParameters.sr34 = sr34;

                stackingPlot.setHighLightRowPlotModel(seq, sr34);
            }
        }
        // notify table chart
        else if (tableChartPlot != null && component == tableChartPlot) {
            if (tableChartPlot.flag == sr34) {
                plotParameters.srSeq = seq;
                plotParameters.sr34 = sr34;

                tableChartPlot.setHighLightRowPlotModel(seq, sr34);
            }
        }

        // notify segy view
        updateSegyShotTrace(sr34, seq, id);
    }

    // notify changed data
    private void highLightTableRow(int[] data) {
        table.highLightRow(data[0], data[1]);

        int ffid = doc.getFFIDFromShotID(data[0]);
        if (ffid == Integer.MAX_VALUE)
            return;
        // notify segy view
        updateSegyShotTrace(table.flag, -1, ffid);
    }

    // update segy
    private void updateSegyShotTrace(int shotTable, int seq, int id) {
        if (!(shotTable == 2 || shotTable == 3))
            return;

        // get matched fid
        if (id <= -1) {
            String err = "FFID is not valid.";
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        geomButtons.setID(id);

        if (seq == -1) {
            // update segy window
            shotID(id);
        } else {
            // update segy window
            if (!doc.sequence(seq))
                return;
            updateAllPanel();
        }
    }

    /**
     * The dialog reports the imported column index as "UpdateTraveltime".
     */
    public void importTraveltime() {
        ImportTraveltimeDialog d = new ImportTraveltimeDialog(frame, doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    /**
     * Reloads the traces after a travel-time import. A failed load is only printed, and no view is
     * refreshed. The stacking chart is redrawn only when it is coloured by the imported column,
     * and the trace plot only when that column is "First Break Time".
     */
    private void updateTraceTableAndSegy(int index) {
        try {
            doc.loadTraces();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (table.flag == 5)
            table.updata();

        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (stackingPlot != null && component == stackingPlot) {
            if (this.plotParameters.stackingChartColorIndex == index) {
                new Thread() {
                    public void run() {
                        stackingPlot.setPlotModel();
                    }
                }.start();
            }
        }

        if (doc.elementName.traceNames[index].compareTo("First Break Time") == 0) {
            segyPlot.updatePlot();
        }
    }

    /**
     * The dialog starts from the stacking chart's current range and returns its result as
     * "UpdateColorRange".
     */
    public void colorRange() {
        ColorbarRangeDialog d = new ColorbarRangeDialog(frame, stackingPlot.minV, stackingPlot.maxV);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    /**
     * Sets the new limits and redraws only the image; the chart's data are not rebuilt.
     */
    private void updateColorRange(float min, float max) {
        this.stackingPlot.minV = min;
        this.stackingPlot.maxV = max;
        this.stackingPlot.drawGridImage();
    }

    /**
     * Refreshes the active view after shot/receiver sequence numbers change. It follows the same
     * branches as runUpdateDatabase, except that the stacking chart recomputes its model instead
     * of being rebuilt.
     */
    private void updateShotReceiverSequence() {
        if (this.panel2.getComponentCount() == 1)
            return;

        Component component = this.panel2.getComponent(1);
        if (component == geomPlot) {
            int w = panel2.getWidth();
            int h = panel2.getHeight();

            geomPlot.dispose();
            geomPlot = new GeomMapPlot(doc, geomButtons, plotParameters, statusBar, w, h);
            geomPlot.addPropertyChangeListener(this);

            panel2.remove(1);
            panel2.add(geomPlot, BorderLayout.CENTER, 1);
            doc.displayType = 1;
            panel2.invalidate();
            panel2.validate();
            panel2.repaint();
        } else if (stackingPlot != null && component == stackingPlot) {
            new Thread() {
                public void run() {
                    stackingPlot.setPlotModel();
                }
            }.start();
        } else if (geom3dPlot != null && component == geom3dPlot) {
            this.view3D();
        } else if (tableChartPlot != null && component == tableChartPlot) {
            tableChartPlot.updateModel(doc.getColumnData(tableChartPlot.flag));
        }
    }

    // updata table
    private void saveShotCoordinate(RelocateShot shot) {
        if (table.flag == 3)
            table.setValueAt(shot.sid, shot.shotx, shot.shoty);

        doc.saveUniqueShot();
    }

    /**
     * Used while a shot is being dragged. It converts the shot's x and y and the velocity into a
     * time from the document, then updates the trace plot's shot marker and offset times and the
     * map's time-difference colours. Unparsable velocity text falls back to 2000, which is also
     * written back to the field.
     */
    private void updateShotCoordinate(RelocateShot shot) {
        if (!relocateShotOK)
            return;

        float x = shot.shotx;
        float y = shot.shoty;
        float v = 0;
        try {
            v = Float.parseFloat(geomButtons.velocityField.getText());
        } catch (Exception e) {
            v = 2000;
            geomButtons.velocityField.setText("2000.0");
        }

        float sx = doc.getShotLocationTime(x, y, v, plotParameters.isOriginalCoordinate);
        geomPlot.drawTimeDiffColors();
        segyPlot.setShotLocation(sx);
        segyPlot.setShotOffsetTime();
    }

    /**
     * Starts relocation for a shot. The flag is cleared first, so a failed FFID lookup leaves
     * relocation off. If the shown field is a different FFID, the trace view jumps to it. doClick
     * is used rather than setSelected so the velocity button's listeners also run.
     */
    private void setShotSegyTrace(RelocateShot shot) {
        relocateShotOK = false;
        int sid = shot.sid;
        int id = doc.getFFIDFromShotID(sid);
        if (id == Integer.MAX_VALUE) {
            String err = "Error: Can't find matching FFID.";
            JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        GeomFieldData ffid = doc.getField(doc.fieldIndex);
        if (ffid.id != id) {
            // set segy window
            shotID(id);
        }

        relocateShotOK = true;
        updateShotCoordinate(shot);
        if (!geomButtons.velocityButton.isSelected())
            geomButtons.velocityButton.doClick();
    }

    /**
     * Ends relocation and clears the shot time drawn on the trace view.
     */
    public void clearShotTime() {
        relocateShotOK = false;
        if (segyPlot != null)
            segyPlot.clearShotRelocationTime();
    }

    /**
     * Always shows the velocity in the field, e.g. 1500.0. Times are recomputed only while a
     * relocation is active and the map has a shot being moved.
     */
    public void updateSegyVelocity(float v) {
        geomButtons.velocityField.setText("" + v);

        // update segy

        if (!relocateShotOK || geomPlot.getRelocateShot() == null)
            return;

        float x = geomPlot.getRelocateShot().shotx;
        float y = geomPlot.getRelocateShot().shoty;
        float sx = doc.getShotLocationTime(x, y, v, plotParameters.isOriginalCoordinate);
        segyPlot.setShotLocation(sx);
        segyPlot.setShotOffsetTime();
        geomPlot.drawTimeDiffColors();
    }

    /**
     * The dialogs report "SegyLineColorUpdate" and "SegyLineSizeUpdate", which restyle the trace
     * plot.
     */
    public void segyLineColor() {
        SegyLineColorDialog d = new SegyLineColorDialog(frame, plotParameters);
        d.pack();
        WindowUtil.show(frame, d);
        d.addPropertyChangeListener(this);
    }

    public void segyLineSize() {
        SegyLineThicknessDialog d = new SegyLineThicknessDialog(frame, plotParameters);
        d.pack();
        WindowUtil.show(frame, d);
        d.addPropertyChangeListener(this);
    }

    // ImportUkooaGeometry
    public void importUkooaGeometry() {
        // Accepts .uko files in either case. The import runs on the calling thread, and its events
        // come back to propertyChange.
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open UKOOA File", FileDialog.LOAD, "*.uko;*.UKO");

        final String fileName = fileDialog.getFileName();
        if (fileName == null)
            return;

        ImportUkooaData task = new ImportUkooaData(doc);
        task.addPropertyChangeListener(this);
        task.run(fileName);
    }

    // import P190 geometry
    public void importP190Geometry() {
        ImportP190Dialog d = new ImportP190Dialog(frame, doc, this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    /**
     * Refreshes the trace table if it is showing, then saves the traces; any save failure is
     * ignored.
     */
    public void updateTraceIdentification() {
        if (table.flag == 5)
            table.updata();

        try {
            doc.saveTraces();
        } catch (Exception e) {
        }
    }

    /**
     * The repair dialog's "RepairShotID" event refreshes the table.
     */
    public void repairShotID() {
        RepairRepeatShotIDDialog d = new RepairRepeatShotIDDialog(doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    public void setUniqueShotID() {
        BuildUniqueIDFromXYDialog d = new BuildUniqueIDFromXYDialog(doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    /**
     * Kill type 1 refreshes the shot table and saves shots, type 2 does the same for receivers,
     * and type 3 does both. Only the combined save reports its errors to the user.
     */
    private void updateKillFlag(int type) {
        if (type == 1) {
            if (table.flag == 3)
                table.updata();
            doc.saveUniqueShot();
        } else if (type == 2) {
            if (table.flag == 4)
                table.updata();
            doc.saveUniqueReceiver();
        } else if (type == 3) {
            if (table.flag == 3 || table.flag == 4)
                table.updata();

            try {
                doc.saveUniqueShotReceiver();
            } catch (Exception e) {
                String err = "Error to save data.\n" + e.getMessage();
                JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void editSegyTraces() {
        // Validate license
        LicenseMgr.validateLicense();

        SortDatabaseSegyDialog d = new SortDatabaseSegyDialog(frame, doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d);
    }

    /**
     * No action is taken for any type.
     */
    public void importAsciiFile(int type) {
    }

    public void importStatics() {
        ImportStaticsDialog d = new ImportStaticsDialog(frame, this, doc);
        d.pack();
        WindowUtil.show(frame, d);
    }

    public void exportStatics() {
        ExportStaticsDialog d = new ExportStaticsDialog(frame, doc);
        d.pack();
        WindowUtil.show(frame, d);
        // Made non-resizable only after it has been shown.
        d.setResizable(false);
    }

    /**
     * Exposes the status bar as a progress listener for background tasks.
     */
    public StatusListener getStatusListener() {
        return statusBar;
    }

    public Frame getFrame() {
        return frame;
    }

    public GeomDoc getDoc() {
        return doc;
    }

    /**
     * Reloads the current table's data in place; updateTable(int) instead replaces the table with
     * another kind.
     */
    public void updateTable() {
        this.table.updata();
    }

    /**
     * Requires the stacking chart to exist; the order dialog works on that chart directly.
     */
    public void sortStackingChart() {
        StackingChartOrderDialog d = new StackingChartOrderDialog(frame, stackingPlot);
        d.pack();
        WindowUtil.show(frame, d, 0.3F, 0.5F);
    }

    public void shiftStackingChart() {
        // Stored on the chart so magnify can reach it through chartShift.
        stackingPlot.chartShift = new StackingChartShiftDialog(frame, this, doc, stackingPlot, statusBar);
        stackingPlot.chartShift.pack();
        WindowUtil.show(frame, stackingPlot.chartShift, 0.3F, 0.5F);
    }

    /**
     * The dialog reports "UpdateGeometryRange" and "UpdateAllTraceGeometry"; the latter runs the
     * trace update on a new thread without asking.
     */
    public void setGeometryRange() {
        SetGeometryRangeDialog d = new SetGeometryRangeDialog(frame, doc);
        d.addPropertyChangeListener(this);
        d.pack();
        WindowUtil.show(frame, d, 0.3F, 0.5F);
    }

    /**
     * Asks first, then runs the same trace-geometry update as the "UpdateAllTraceGeometry" event,
     * on its own thread.
     */
    public void setTraceGeometry() {
        int reply = JOptionPane.showConfirmDialog(frame, "Update all trace geometry from shot/receiver table?", "Confirm",
                JOptionPane.YES_NO_OPTION);
        if (reply == JOptionPane.YES_OPTION) {
            new Thread() {
                public void run() {
                    runSetTraceGeometry();
                }
            }.start();
        }
    }

    /**
     * The no-argument dialog is created only to call its update routine. Traces are then reloaded
     * and a visible trace table refreshed. Any failure is shown with its message.
     */
    private void runSetTraceGeometry() {
        try {
            SetGeometryRangeDialog stg = new SetGeometryRangeDialog();
            stg.updateTraceGeometry(doc, this.statusBar);
            doc.loadTraces();
            if (table.flag == 5)
                table.updata();

            String msg = "Update All Trace Geometry has been completed.";
            JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, "Error to update all trace geometry.\n" + e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Needs a defined traverse; its line is passed to the export dialog, which is shown over the
     * document's frame.
     */
    public void projectToLineTraverse() {
        if (doc.lineTraverseDoc.projectLine == null) {
            JOptionPane.showMessageDialog(frame, "Warning: No Line Traverse.", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        ProjectToLineTraverseAscii d = new ProjectToLineTraverseAscii(frame, doc.lineTraverseDoc.projectLine);
        d.pack();
        WindowUtil.show(doc.frame, d);
    }

    /**
     * The object is constructed, and events it fires come back to propertyChange; this method does
     * nothing else.
     */
    public void killNonuniqueTraces() {
        NonUniqueTableDataUpdate d = new NonUniqueTableDataUpdate(frame, doc);
        d.addPropertyChangeListener(this);
    }

    /**
     * Passes the current table's string grid, headers and header and sample counts on for saving.
     */
    public void exportTableData() {
        String[][] tableData = table.tableData;
        String[] headers = table.headers;
        int nHeader = table.nHeader;
        int nSample = table.nSample;
        new NonUniqueTableDataSave(frame, tableData, headers, nHeader, nSample);
    }
}
