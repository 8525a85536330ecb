/*
 * Shows post-processing of seismic trace gathers in a Swing view: a strip of step names, a trace
 * plot, and a QC panel of spectrum and autocorrelation plots, with menus and a toolbar wired to
 * handlers in this class. Navigation handlers (next, previous, by ID, common shot or receiver)
 * move the document's current gather, clear the cached processed data through clearData, give the
 * pick view the new traces and then call runPlot. runPlot refreshes the step names, saves mute
 * picks when needed and starts an OpenPostpTask. The current step lives in postpType.type and the
 * chosen sequence in static ProcessType fields, so the process buttons, the sequence dialog
 * callback, the mute reset and the key handler all read the same shared state. Toolbar text fields
 * supply the numeric parameters, which the getters at the end parse on demand. Saving,
 * sequence-wide reprocessing and mute removal each run on their own thread.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Trace;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.CurrentTime;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * postpView is the View of POSTP data
 *
 */

public class postpView extends DocumentView
        implements StatusListener, MemorySegy.MemorySegyListener,
        ProcessOneShotData.Listener, ProcessAllShotData.Listener, StaticsPlot.Listener,
        ProcessingTypeDialog.Listener, KeyListener {

    // Model/Document
    public postpDoc doc;

    // Plot panels
    public postpPlot plot;
    /**
     * Statics plot. Its data array's last row supplies the statics value pairs when a processed
     * SEGY is saved. Whether it exists also decides if step 15 is skipped while the statics line
     * is hidden.
     */
    public StaticsPlot staticsPlot;
    /**
     * south is an empty label placed in the display panel at build time; runNewPlot removes it
     * together with the two background panels.
     */
    public JLabel tracesLabel, south;
    public JPanel mainPanel, tracesPanel;
    public JPanel displayPanel;
    public JPanel processNamePanel;
    /**
     * Each QC plot may be null, so every use in this class checks first. onOffQCpanel creates any
     * that are missing, and clearPlot removes, disposes and nulls them.
     */
    public AverageSpecPlot _asPlot;
    public TVariantSpecPlot _tvsPlot;
    public AutoCorrelPlot _acPlot;
    public PlotParameters plotParameters;
    public ColorBarPlot colorBar;
    public float maxf;

    // ToolBar
    public ViewToolBar toolBar;
    /**
     * nextTraces and previousTraces disable these buttons before moving; within this class only
     * documentOpened enables them.
     */
    public JButton nextButton, prevButton;

    // Parameters
    public boolean traceHasGridLine = true;
    /**
     * Per-plot gridline states. Each is flipped only when its plot exists, so the flag stays in
     * step with what that plot was last told.
     */
    public boolean asHasGridLine = true;
    public boolean tvsHasGridLine = true;
    public boolean acHasGridLine = true;
    /**
     * Plot area size in pixels. createTracesPanel first reduces frameH by 4 * HH, so 400 becomes
     * 300; setPlotSize later sets it to the given height minus 2 * HH.
     */
    public int frameW = 600, frameH = 400;
    /**
     * Height unit subtracted from frameH: four times at build time and twice in setPlotSize.
     */
    public int HH = 25;
    /**
     * Set by the View menu radio items: 0 for Display the Start, 1 for Display the Current.
     * createMenus leaves it at 1.
     */
    public int scrollType = 0;
    /**
     * Passed to the two spectrum plots by updateColor.
     */
    public int colorModel = 2;
    /**
     * Whether the display panel is inside mainPanel. setPlotSize and onOffQCpanel use it to choose
     * the trace plot width; with frameW 600 a hidden panel gives 600 + 300 - 40 = 860.
     */
    boolean hasQCPanel = true;
    /** The task runPlot started last. */
    OpenPostpTask plotTask;

    /**
     * Flipped by the display-statics button. While false, previousProcess and nextProcess step
     * past step 15 once reader slot 14 and staticsPlot both exist.
     */
    private boolean isShowStaticsLine = true;
    /**
     * type is a static field of ProcessType, because setProcessName reads it through the class
     * name. A write through postpType therefore changes the step seen by every ProcessType
     * reference.
     */
    public ProcessType postpType;
    /**
     * Holds a single listener; addViewListener replaces any earlier one.
     */
    private ViewListener listener;
    /**
     * Placeholder panels shown before the first plot; runNewPlot removes and nulls them.
     */
    public BackgroundPanel bkpanel, bkpanelR;
    /**
     * Appended to "_postp" to form the suggested output base name in getOutputFile.
     */
    String typeName = null;
    /**
     * Set by getOutputFile; it is null after the file dialog returns no name.
     */
    String outputFileName = null;
    /**
     * Dialog opened by processTypePanel and read back in ProcessingTypeDialog_OK. Each click of
     * the process-sequence button replaces it with a new instance.
     */
    private ProcessingTypeDialog typeDialog;

    /**
     * Set the view listener
     *
     * @param listener
     */
    public void addViewListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Passes a null first argument to DocumentView, keeps the document and builds the UI. The
     * panels must exist before the first runPlot, because runPlot refills processNamePanel.
     */
    public postpView(postpDoc doc, StatusBar statusBar) {
        super(null, statusBar);
        this.doc = doc;
        postpType = new ProcessType();
        init();
    }

    /**
     * createTracesPanel must run before the menus and toolbar, because it calls setProcessName,
     * which needs processNamePanel. The view registers itself as its own key listener so
     * keyPressed can delete picked points.
     */
    private void init() {
        setLayout(new BorderLayout());
        createTracesPanel();
        createMenus();
        createToolBars();
        plotParameters = new PlotParameters();
        addKeyListener(this);
    }

    /**
     * Builds the View and Options menus and hands them to DocumentView through setMenus. Each item
     * calls one handler of this class.
     */
    private void createMenus() {
        JMenu[] menus = new JMenu[2];
        setMenus(menus);

        JMenu menu = null;
        JRadioButtonMenuItem menuItem;
        JMenuItem menuItem2;

        // View Menu
        JMenu viewMenu = new JMenu("View");
        menus[0] = viewMenu;

        menuItem = new JRadioButtonMenuItem("Display the Start");
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollType = 0;
            }
        };
        menuItem.addActionListener(l);
        viewMenu.add(menuItem);

        menuItem = new JRadioButtonMenuItem("Display the Current");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollType = 1;
            }
        };
        menuItem.addActionListener(l);
        viewMenu.add(menuItem);

        // The two radio items share one group, so only one stays selected. Item 1 is then selected
        // and scrollType set to 1 by hand, because setSelected does not fire the items' action
        // listeners.
        ButtonGroup group = new ButtonGroup();
        group.add(viewMenu.getItem(0));
        group.add(viewMenu.getItem(1));
        scrollType = 1;
        viewMenu.getItem(1).setSelected(true);

        viewMenu.addSeparator();
        menu = new JMenu("Trace Control");
        viewMenu.add(menu);

        menuItem2 = new JMenuItem("Seismogram");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                seismogramTrace();
            }
        };
        menuItem2.addActionListener(l);
        menu.add(menuItem2);

        menuItem2 = new JMenuItem("Autocorrelogram");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                autocorrelogramTrace();
            }
        };
        menuItem2.addActionListener(l);
        menu.add(menuItem2);

        viewMenu.addSeparator();

        menuItem2 = new JMenuItem("On / Off QC Panel");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOffQCpanel();
            }
        };
        menuItem2.addActionListener(l);
        viewMenu.add(menuItem2);

        menu = new JMenu("On / Off GridLine");
        viewMenu.add(menu);

        menuItem2 = new JMenuItem("Seismogram");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tracesGridLine();
            }
        };
        menuItem2.addActionListener(l);
        menu.add(menuItem2);

        menuItem2 = new JMenuItem("Average Amplitude Spectrum");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                asGridLine();
            }
        };
        menuItem2.addActionListener(l);
        menu.add(menuItem2);

        menuItem2 = new JMenuItem("T-Variant Spectrum");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tvsGridLine();
            }
        };
        menuItem2.addActionListener(l);
        menu.add(menuItem2);

        menuItem2 = new JMenuItem("Autocorrelogram");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                acGridLine();
            }
        };
        menuItem2.addActionListener(l);
        menu.add(menuItem2);

        // Option Menu
        JMenu optionMenu = new JMenu("Options");
        menus[1] = optionMenu;

        // Remove All Mute passes 0, which removeMuteTask handles in its else branch by resetting
        // both mute times.
        menuItem2 = new JMenuItem("Remove All Mute");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeMute(0);
            }
        };
        menuItem2.addActionListener(l);
        optionMenu.add(menuItem2);

        // Inside passes 2, which resets muteTime2 and file offset 34. Outside passes 1, which
        // resets muteTime1 and file offset 30.
        menuItem2 = new JMenuItem("Remove Inside Mute");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeMute(2);
            }
        };
        menuItem2.addActionListener(l);
        optionMenu.add(menuItem2);

        menuItem2 = new JMenuItem("Remove Outside Mute");
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeMute(1);
            }
        };
        menuItem2.addActionListener(l);
        optionMenu.add(menuItem2);

    }

    /**
     * Installs the single ViewToolBar and connects its buttons and shot-ID field. The prev and
     * next buttons are also kept in fields so nextTraces and previousTraces can disable them.
     */
    private void createToolBars() {
        toolBar = new ViewToolBar();
        ToolBar[] tbs = new ToolBar[1];
        tbs[0] = toolBar;
        setToolBars(tbs);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousTraces();
            }
        };
        prevButton = toolBar.getPrevButton();
        prevButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextTraces();
            }
        };
        nextButton = toolBar.getNextButton();
        nextButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runsID();
            }
        };
        // The shot-ID field's action runs runsID, which jumps to the typed shot or receiver.
        toolBar.getShotIDText().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        };
        toolBar.getZoomInButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        };
        toolBar.getZoomOutButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processTypePanel();
            }
        };
        toolBar.getProcessSequenceButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previousProcess();
            }
        };
        toolBar.getPrevProcessButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                nextProcess();
            }
        };
        toolBar.getNextProcessButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        toolBar.getApplyButton().addActionListener(l);

        // Only flips the flag and does not redraw. The flag takes effect at the next
        // previousProcess or nextProcess.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                isShowStaticsLine = !isShowStaticsLine;
            }
        };
        toolBar.getDisplayStaticsButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commonShotReceiver();
            }
        };
        toolBar.getCommonButton().addActionListener(l);
    }

    /**
     * Puts the step-name strip at the top. Inside mainPanel, the traces panel (grid column 0,
     * weight 2) sits beside the display panel (column 1, weight 1), so extra width is shared two
     * to one.
     */
    private void createTracesPanel() {

        processNamePanel = new JPanel();
        processNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        JPanel processPanel = new JPanel(new GridLayout(1, 1));
        processPanel.add(processNamePanel);

        this.add(processPanel, BorderLayout.NORTH);

        setProcessName();

        // With the defaults frameH becomes 400 - 4 * 25 = 300, so the preferred sizes below are
        // 400 by 300 for traces and 200 by 300 for the display panel.
        frameH -= 4 * HH;

        mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.add(mainPanel, BorderLayout.CENTER);
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        mainPanel.setLayout(layout);

        tracesPanel = new JPanel();
        tracesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        tracesPanel.setLayout(new BorderLayout());
        tracesPanel.setPreferredSize(new Dimension(frameW * 2 / 3, frameH));
        bkpanel = new BackgroundPanel(307, 179);
        tracesPanel.add(bkpanel, BorderLayout.CENTER);
        tracesPanel.setBackground(Color.gray);
        tracesLabel = new JLabel(" ");
        tracesPanel.add(tracesLabel, BorderLayout.NORTH);

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 2.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);

        layout.setConstraints(tracesPanel, c);
        mainPanel.add(tracesPanel);

        // display panel
        displayPanel = new JPanel();
        displayPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // The display panel is a three-row grid. GridLayout ignores the BorderLayout names passed
        // to add, so the label and background panel just take the first two cells, and the QC
        // plots later fill the rows in the order they are added.
        displayPanel.setLayout(new GridLayout(3, 1, 0, 0));
        displayPanel.setPreferredSize(new Dimension(frameW / 3, frameH));
        south = new JLabel("");
        displayPanel.add(south, BorderLayout.SOUTH);
        bkpanelR = new BackgroundPanel(205, 120);
        displayPanel.add(bkpanelR, BorderLayout.CENTER);
        displayPanel.setBackground(Color.gray);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 0, 0);

        layout.setConstraints(displayPanel, c);
        mainPanel.add(displayPanel);

        if (plot != null) {
            plot.dispose();
            plot = null;
        }

    }

    /**
     * Disposes the trace plot and drops references to the document, parameters and main
     * components, then removes all children and lets DocumentView dispose.
     */
    public void dispose() {
        doc = null;
        if (plot != null) {
            plot.dispose();
            plot = null;
        }
        plotParameters = null;
        tracesLabel = null;
        tracesPanel = null;
        toolBar = null;
        this.removeAll();
        super.dispose();
    }

    /**
     * Resets the step to 1, then removes and disposes the trace plot and all three QC plots,
     * leaving each field null.
     */
    public void clearPlot() {
        postpType.type = 1;
        if (plot != null) {
            tracesPanel.remove(plot);
            plot.dispose();
            plot = null;
        }
        if (_asPlot != null) {
            displayPanel.remove(_asPlot);
            _asPlot.dispose();
            _asPlot = null;
        }
        if (_tvsPlot != null) {
            displayPanel.remove(_tvsPlot);
            _tvsPlot.dispose();
            _tvsPlot = null;
        }
        if (_acPlot != null) {
            displayPanel.remove(_acPlot);
            _acPlot.dispose();
            _acPlot = null;
        }
    }

    /**
     * Enables the zoom and navigation buttons once a document is opened.
     */
    public void documentOpened(String filename) {
        colorBar = null;
        toolBar.getZoomOutButton().setEnabled(true);
        toolBar.getZoomInButton().setEnabled(true);
        toolBar.getPrevButton().setEnabled(true);
        toolBar.getNextButton().setEnabled(true);
    }

    /**
     * Starts plotting a newly opened file. Each placeholder is removed once and nulled so later
     * calls skip it; the old plots are cleared, a plot task starts and the document's statics are
     * marked dirty.
     */
    public void runNewPlot() {
        if (bkpanel != null) {
            tracesPanel.remove(bkpanel);
            bkpanel = null;
        }
        if (bkpanelR != null) {
            displayPanel.remove(bkpanelR);
            bkpanelR = null;
        }
        if (south != null) {
            this.displayPanel.remove(south);
            south = null;
        }
        clearPlot();
        runPlot();
        doc.staticsDirty = true;
    }

    /**
     * Refreshes the step names and saves mute picks when the step is 12 or 13 (see checkMute). It
     * then starts a new OpenPostpTask and keeps it in plotTask.
     */
    public void runPlot() {
        setProcessName();
        checkMute();
        plotTask = new OpenPostpTask(this);
        plotTask.start();
    }



    /**
     * Moves forward by the shot interval: by shot when commonType is 1, by receiver when it is 2.
     * A false return from the document ends the move with the next button still disabled. Any
     * other commonType skips the move but still replots.
     */
    private void nextTraces() {
        // Gathers are not stepped through when ProcessType.fileType2 is 1; the button stays
        // enabled in that case.
        if (ProcessType.fileType2 == 1)
            return;
        nextButton.setEnabled(false);
        String msg = "Error displaying next traces.";
        try {
            if (doc.commonType == 1) {
                if (!doc.nextShot(getShotInterval())) {
                    return;
                }
            } else if (doc.commonType == 2) {
                if (!doc.nextReceiver(getShotInterval())) {
                    return;
                }
            }
            // Caches are cleared and the pick view gets the new traces before the replot. If plot
            // is still null, the resulting NullPointerException is caught and shown in the error
            // dialog.
            clearData();
            plot._pickView.setTrace(doc.traces);
            runPlot();
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            JOptionPane.showMessageDialog(this.getParent(), msg + "\n" + ex,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Works like nextTraces in the backward direction, using prevShot or prevReceiver.
     */
    private void previousTraces() {
        if (ProcessType.fileType2 == 1)
            return;
        prevButton.setEnabled(false);
        String msg = "Error displaying previous traces.";
        try {
            if (doc.commonType == 1) {
                if (!doc.prevShot(getShotInterval())) {
                    return;
                }
            } else if (doc.commonType == 2) {
                if (!doc.prevReceiver(getShotInterval())) {
                    return;
                }
            }
            clearData();
            plot._pickView.setTrace(doc.traces);

            runPlot();
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            JOptionPane.showMessageDialog(this.getParent(), msg + "\n" + ex,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Parses the interval field. A non-number or a value of 0 or less gives 1 and resets the field
     * through setShotIntervalText; for example "-3" and "abc" both give 1, while "4" gives 4.
     */
    public int getShotInterval() {
        String text = toolBar.getShotIntervalText().getText();
        int val = 1;
        try {
            val = Integer.valueOf(text).intValue();
            if (val <= 0) {
                val = 1;
                toolBar.setShotIntervalText();
            }
        } catch (NumberFormatException nfe) {
            val = 1;
            toolBar.setShotIntervalText();
        }
        return val;
    }

    /**
     * Jumps to the shot or receiver number typed in the ID field. It does nothing before a plot
     * exists or when fileType2 is 1. A non-integer shows an error, and an ID the document rejects
     * is reported with no replot.
     */
    public void runsID() {
        if (plot == null)
            return;

        if (ProcessType.fileType2 == 1)
            return;

        int id = -1;
        try {
            String text = toolBar.getShotIDText().getText();
            id = Integer.valueOf(text).intValue();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this.getParent(), "SEQ is invalid. \n" + e,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // msg stays null when commonType is neither 1 nor 2, and the replot below still runs.
        String msg = null;

        if (doc.commonType == 1) {
            if (!doc.setShot(id)) {
                JOptionPane.showMessageDialog(this.getParent(), "No this shot",
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            msg = "Error displaying traces of shot " + id;
        } else if (doc.commonType == 2) {
            if (!doc.setReceiver(id)) {
                JOptionPane.showMessageDialog(this.getParent(), "No this receiver",
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            msg = "Error displaying traces of receiver " + id;
        }

        try {
            clearData();
            plot._pickView.setTrace(doc.traces);
            runPlot();
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            JOptionPane.showMessageDialog(this.getParent(), msg + "\n" + ex,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Resets the step to 1, then clears every existing cache with m = 1.
     */
    private void clearData() {
        postpType.type = 1;
        clearData(postpType.type, true);
    }

    /**
     * Passes m to each cache that exists: the memory SEGY of the trace plot and of the
     * autocorrelation plot, and the two spectrum plots.
     */
    public void clearData(int m, boolean setText) {
        if (plot != null)
            plot.menorySegy.clear(m);
        if (_acPlot != null)
            _acPlot.menorySegy.clear(m);
        if (_asPlot != null)
            _asPlot.clear(m);
        if (_tvsPlot != null)
            _tvsPlot.clear(m);
    }

    /**
     * statusBegin and statusComplete are empty; only the update methods reach the status bar.
     */
    public void statusBegin() {
    }

    public void statusComplete() {
    }

    public void statusUpdate(float v, String s) {
        getStatusBar().setText(s);
        getStatusBar().setProgressValue(v);
    }

    public void statusUpdate(String msg) {
        getStatusBar().setText(msg);
    }

    public void statusUpdate(float v) {
        getStatusBar().setProgressValue(v);
    }

    public void updateDocument() {
    }

    /**
     * Stores the new size, keeping 2 * HH off the height, so h 500 gives frameH 450. The trace
     * plot gets the full frameW with the QC panel, or frameW + frameW / 2 - 40 without it (800
     * gives 1160). Each existing QC and statics plot then recomputes its own bounds.
     */
    public void setPlotSize(double w, double h) {
        frameW = (int) w;
        frameH = (int) h - 2 * HH;
        if (plot != null) {
            if (!hasQCPanel) {
                plot.setPlotSize(frameW + frameW / 2 - 40, frameH);
            } else {
                plot.setPlotSize(frameW, frameH);
            }
        }
        if (_asPlot != null)
            _asPlot.setNewBounds();
        if (_tvsPlot != null)
            _tvsPlot.setNewBounds();
        if (_acPlot != null)
            _acPlot.setNewBounds();
        if (staticsPlot != null)
            staticsPlot.setNewBounds();
    }

    private void zoomIn() {
        if (plot != null)
            plot.ZoomIn();
    }

    private void zoomOut() {
        if (plot != null)
            plot.ZoomOut();
    }

    /**
     * Only the spectrum plots receive colorModel; the autocorrelation plot's updateColor takes no
     * argument.
     */
    public void updateColor() {
        if (_asPlot != null)
            _asPlot.updateColor(this.colorModel);
        if (_tvsPlot != null)
            _tvsPlot.updateColor(this.colorModel);
        if (_acPlot != null)
            _acPlot.updateColor();
    }

    /**
     * Steps the sequence back one step and replots. The prev button is disabled and next enabled
     * first. If setPreviousType reports no earlier step, the method stops. If the new step fails
     * checkParameters, prev is re-enabled and setNextType moves forward again.
     */
    private void previousProcess() {
        toolBar.getPrevProcessButton().setEnabled(false);
        toolBar.getNextProcessButton().setEnabled(true);

        if (!postpType.setPreviousType()) {
            return;
        }
        // Skip the statics step when the statics line is hidden
        if (!isShowStaticsLine) {
            if (postpType.type == 15) {
                // Step 15 is skipped only when reader slot 14 and staticsPlot both exist.
                // Otherwise step 15 is shown even while the statics line is hidden.
                if (plot.menorySegy.mreader[14] != null && staticsPlot != null) {
                    if (!postpType.setPreviousType()) {
                        return;
                    }
                }
            }
        }
        try {
            checkParameters(postpType.type);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            toolBar.getPrevProcessButton().setEnabled(true);
            postpType.setNextType();
            return;
        }
        runPlot();
    }

    /**
     * Works like previousProcess in the forward direction. When the new step's parameters fail,
     * setPreviousType steps back and the next button is re-enabled.
     */
    private void nextProcess() {
        toolBar.getNextProcessButton().setEnabled(false);
        toolBar.getPrevProcessButton().setEnabled(true);
        if (!postpType.setNextType()) {
            return;
        }
        // Skip the statics step when the statics line is hidden
        if (!isShowStaticsLine) {
            if (postpType.type == 15) {
                if (plot.menorySegy.mreader[14] != null && staticsPlot != null) {
                    if (!postpType.setNextType())
                        return;
                }
            }
        }

        try {
            checkParameters(postpType.type);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            toolBar.getNextProcessButton().setEnabled(true);
            postpType.setPreviousType();
            return;
        }
        runPlot();
    }

    /**
     * Validates the deconvolution fields and pulls the step back to 5 if it is past it. It then
     * clears caches with m = 5 and replots only when the step is now 5; at an earlier step only
     * the caches are cleared.
     */
    private void deconvolution() {
        try {
            checkParameters(5);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return;
        }
        if (this.postpType.type > 5)
            this.postpType.type = 5;
        clearData(5, true);

        if (postpType.type == 5)
            runPlot();
    }

    /**
     * Validates the filter fields. Only when the current step is 6 or 7 does it clear caches for
     * that step and replot; any other step leaves everything unchanged.
     */
    private void processingFilter() {
        try {
            checkParameters(6);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return;
        }
        if (postpType.type == 6) {
            clearData(postpType.type, true);
        } else if (postpType.type == 7) {
            clearData(postpType.type, true);
        } else
            return;

        runPlot();
    }

    /**
     * Parses the toolbar fields the given step needs: cut frequencies for 6, 7 and 8, and operator
     * length and prediction lag for 5; other steps check nothing. msg is updated before each parse
     * so the dialog names the field that failed. The error is rethrown so callers can undo a step
     * change.
     */
    private void checkParameters(int type) throws Exception {
        String msg = "";
        try {
            switch (type) {
                case 6:
                    msg = "Lower Cut Frequency (LC) is invalid.";
                    getLowestFrequency();
                    msg = "High Cut Frequency (HC) is invalid.";
                    getHighestFrequency();
                    break;
                case 8:
                    msg = "Lower Cut Frequency (LC) is invalid.";
                    getLowestFrequency();
                    msg = "High Cut Frequency (HC) is invalid.";
                    getHighestFrequency();
                    break;
                case 5:
                    msg = "Operator Length (OL) is invalid.";
                    getOperatorLength();
                    msg = "Prediction Lag (PL) is invalid.";
                    getPredictionLag();
                    break;
                case 7:
                    msg = "Lower Cut Frequency (LC) is invalid.";
                    getLowestFrequency();
                    msg = "High Cut Frequency (HC) is invalid.";
                    getHighestFrequency();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this.getParent(), msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            throw new Exception(msg);
        }
    }

    /**
     * Flips the flag only when the plot exists, so a toggle made before plotting is dropped rather
     * than applied later.
     */
    private void tracesGridLine() {
        if (plot != null) {
            traceHasGridLine = !traceHasGridLine;
            plot.setGridLine(traceHasGridLine);
        }
    }

    private void asGridLine() {
        if (_asPlot != null) {
            asHasGridLine = !asHasGridLine;
            _asPlot.setGridLine(asHasGridLine);
        }
    }

    private void tvsGridLine() {
        if (_tvsPlot != null) {
            tvsHasGridLine = !tvsHasGridLine;
            _tvsPlot.setGridLine(tvsHasGridLine);
        }
    }

    private void acGridLine() {
        if (_acPlot != null) {
            acHasGridLine = !acHasGridLine;
            _acPlot.setGridLine(acHasGridLine);
        }
    }

    /**
     * Opens the trace control panel only once the plot and its inner view both exist.
     */
    private void seismogramTrace() {
        if (this.plot == null || this.plot._view == null)
            return;

        plot.OpenControlPanel();
    }

    private void autocorrelogramTrace() {
        if (this._acPlot == null)
            return;
        _acPlot.traceEditor();
    }

    /**
     * Progress callback: iteration 3 of 12 shows 0.25 on the status bar. Float division means a
     * sum of 0 yields NaN or infinity instead of an exception.
     */
    public void iterationComplete(int iteration, int sum) {
        statusUpdate((float) iteration / (float) sum);
    }

    /**
     * Opens a new sequence dialog over the owning frame and registers this view for
     * ProcessingTypeDialog_OK. The instance is kept in typeDialog so that callback can read its
     * choices.
     */
    private void processTypePanel() {
        Frame frame = JOptionPane.getFrameForComponent(this);
        typeDialog = new ProcessingTypeDialog(frame);
        typeDialog.addListener(this);
        typeDialog.pack();
        WindowUtil.show(frame, typeDialog);
    }

    /**
     * The steps chosen in the dialog (only those the file type allows) become the sequence and are
     * saved; the caches are cleared before the sequence restarts at step 1 and replots.
     */
    public void ProcessingTypeDialog_OK() {
        ProcessingTypeDialog d = typeDialog;
        // flags[i - 1] goes to sequence[i], so the balance flag lands in sequence[1] and
        // sequence[0] is never written here.
        int[] flags = {d.getBalance1(), d.getMute0(), d.getD2T(), d.getDecon(), d.getTVSW(),
                d.getWBPF(), d.getFXDecon(), d.getT2D(), d.getBalance2(), d.getAGC(), d.getMute1(),
                d.getMute2(), d.getKill(), d.getCalculate_statics(), d.getApply_statics(),
                d.getD2T2(), d.getWBPF2(), d.getT2D2(), d.getStack()};
        // A step that dialogFlag does not mark as 1 is stored as 0, whatever the dialog shows for
        // it.
        for (int i = 1; i < ProcessType.size; i++)
            ProcessType.sequence[i] = ProcessType.dialogFlag[i] == 1 ? flags[i - 1] : 0;
        ProcessType.saveParameters();
        d.close();
        // Caches are cleared with m = 1 before the names are redrawn, the step is reset to 1 and
        // the plot restarts.
        clearData(1, false);
        setProcessName();
        toolBar.onOffText();
        postpType.type = 1;
        runPlot();
        doc.staticsDirty = true;
    }

    /**
     * Rebuilds the strip of step labels: a nonzero sequence entry i - 1 adds the name of step i,
     * and the label whose number equals the current step is red. For example, with sequence[0] and
     * sequence[4] set and step 5 current, labels for steps 1 and 5 appear and the second is red.
     */
    private void setProcessName() {
        processNamePanel.removeAll();
        for (int i = 1; i <= ProcessType.size; i++) {
            if (ProcessType.sequence[i - 1] == 0)
                continue;
            JLabel label = new JLabel("  " + ProcessType.getName(i).trim());
            if (i == ProcessType.type)
                label.setForeground(Color.red);
            processNamePanel.add(label);
        }
        // The panel is revalidated and repainted because its children changed after layout.
        processNamePanel.invalidate();
        processNamePanel.validate();
        processNamePanel.repaint();
    }

    /**
     * For fileType2 2, 3 or 4, the whole file is reprocessed on a SaveProcessedSegy thread.
     * Otherwise the user picks an output name, a .hst history is written beside it on this thread,
     * and a SaveTask writes the processed traces in the background.
     */
    private void apply() {

        if (ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 ||
                ProcessType.fileType2 == 4) {
            SaveProcessedSegy save = new SaveProcessedSegy();
            save.start();
        } else {
            if (getOutputFile(true)) {
                saveHisFile(outputFileName, doc.getSEGYFileName());
                SaveTask task = new SaveTask(outputFileName);
                task.start();
            }
        }

    }

    private boolean getOutputFile(boolean apply) {
        // While typeName is null the suggested base name is "_postpnull". When not applying, the
        // default is stored without asking.
        String name = "_postp" + typeName;
        String outSegyFileName = FileNameManager.getNewProcessBaseFileName(name, ".sgy");

        if (!apply) {
            outputFileName = outSegyFileName;
            return true;
        }

        // With apply true the dialog offers the suggested name. A null result returns false, and
        // apply then saves nothing.
        Frame frame = JOptionPane.getFrameForComponent(this);
        TomoFileDialog d = new TomoFileDialog(frame,
                "Output POSTP SEGY File",
                outSegyFileName, FileDialog.SAVE, "*.sgy");
        outputFileName = d.getFileName();
        if (outputFileName == null)
            return false;
        return true;
    }

    /**
     * Writes an XML history beside the output, replacing its extension with .hst; out.sgy gives
     * out.hst, while a name whose only dot is the first character, such as .sgy, becomes .sgy.hst.
     * The root holds project, module, parent, input and output elements, each with a Name text
     * node. Any error is only printed, so the save continues.
     */
    private void saveHisFile(String output, String input) {
        try {
            int dotIndex = output.lastIndexOf('.');
            String xmlFile = null;
            if (dotIndex > 0)
                xmlFile = output.substring(0, dotIndex) + ".hst";
            else xmlFile = output + ".hst";

            File f = new File(xmlFile);
            // An existing history file is deleted first so the new document replaces it.
            if (f.exists()) {
                f.delete();
            }

            // Create an organized XML Document
            Document xdoc = XmlUtility.createXMLDocument();
            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);

            String value = FileNameManager.projectName;
            // A missing project name is written as the text "null".
            if (value == null) value = "null";
            Element fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", "POSTP", xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("parent");
            XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(input, ".hst"), xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle, "Name", input, xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", output, xdoc);
            rootEle.appendChild(fieldEle);

            XmlUtility.saveXMLDocument(xdoc, xmlFile);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Carries the chosen output name into save on a separate thread.
     */
    class SaveTask extends Thread {
        String outSegyFileName;

        public SaveTask(String outSegyFileName) {
            this.outSegyFileName = outSegyFileName;
        }

        public void run() {
            save(outSegyFileName);
        }
    }

    /**
     * Writes the traces from startIndex to endIndex of the input SEGY through ProcessOneShotData,
     * using the plot's reader and reporting progress to iterationComplete. On success the log is
     * written and a finished message is shown. Either way the progress bar returns to 0 at the
     * end.
     */
    private void save(String outSegyFileName) {
        String insegyFileName = doc.getSEGYFileName();
        cgMemoryReader reader = plot._reader;
        int startTrace = doc.startIndex;
        int endTrace = doc.endIndex;
        ProcessOneShotData save = new ProcessOneShotData();
        save.addListener(this);
        boolean b = save.saveProcessedTrace(insegyFileName, outSegyFileName, reader, startTrace, endTrace);
        if (b) {
            saveLogFile();
            JOptionPane.showMessageDialog(this.getParent(),
                    "Saving Processed Traces Finished",
                    "Info", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this.getParent(),
                    "Error to Save Processed Traces",
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
        this.statusUpdate(0.0f);
    }

    /**
     * Notify listeners that a property has changed.
     *
     * @param name Property name
     */
    public void firePropertyChange(String name) {
        if (listener != null) {
            listener.firePropertyChange(true, name);
        }
    }

    /**
     * Runs saveProcessedSegy on its own thread. Any exception, including a non-numeric frequency
     * field, is only printed.
     */
    class SaveProcessedSegy extends Thread {
        public void run() {
            try {
                saveProcessedSegy();
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        }
    }

    /**
     * Reprocesses the whole input SEGY with the mute, kill and statics flags from sequence slots
     * 11, 12, 13 and 15, writing to a file the user names. The suggested name depends on fileType
     * (1 or 4) and fileType2 (2, 3 or 4); other combinations give the dialog a null suggestion. A
     * log is written only when processing succeeds.
     */
    private void saveProcessedSegy() throws Exception {
        int muteTrace1 = ProcessType.sequence[11];
        int muteTrace2 = ProcessType.sequence[12];
        int killTrace = ProcessType.sequence[13];
        int apply_statice = ProcessType.sequence[15];
        int wbpf2 = 0;
        int d2tconversion2 = 0;
        int t2dconversion2 = 0;
        // The save stops when nothing would change the traces. wbpf2 is fixed at 0 here, so the
        // check rests on the two mute flags and the statics flag. killTrace is not counted.
        if (wbpf2 == 0 && muteTrace1 == 0 && muteTrace2 == 0
                && apply_statice == 0) {
            Frame frame = JOptionPane.getFrameForComponent(this);
            String msg = "Warning : No process";
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String originalSegyFile = doc.getSEGYFileName();
        String tempSegyFile = null;
        String staticsTimeFileName = FileNameManager.getFileName("_postp_pstm_statics.dat");
        if (postpType.fileType == 1) {
            if (ProcessType.fileType2 == 2) {
                tempSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_pstm_crp", ".sgy");
            } else if (ProcessType.fileType2 == 3) {
                tempSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_pstm_cip", ".sgy");
            } else if (ProcessType.fileType2 == 4) {
                tempSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_pstm_csg", ".sgy");
            }
        } else if (postpType.fileType == 4) {
            if (ProcessType.fileType2 == 2) {
                tempSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_psdm_crp", ".sgy");
            } else if (ProcessType.fileType2 == 3) {
                tempSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_psdm_cip", ".sgy");
            } else if (ProcessType.fileType2 == 4) {
                tempSegyFile = FileNameManager.getNewProcessBaseFileName("_postp_psdm_csg", ".sgy");
            }
        }
        Frame frame2 = JOptionPane.getFrameForComponent(this);
        TomoFileDialog d = new TomoFileDialog(frame2, "Save SGY File",
                tempSegyFile, FileDialog.SAVE, "*.sgy");
        tempSegyFile = d.getFileName();
        if (tempSegyFile == null)
            return;
        // The chosen file and any .shot, .rec and .trace files with its base name are deleted
        // before processing starts.
        File file = new File(tempSegyFile);
        if (file.exists()) {
            file.delete();
        }
        // The side-file names reuse the output path up to its last dot, so a.sgy gives a.shot,
        // a.rec and a.trace. A chosen name with no dot makes substring throw, and the thread only
        // prints the exception.
        int dotIndex = tempSegyFile.lastIndexOf(".");
        String shotFileName = tempSegyFile.substring(0, dotIndex) + ".shot";
        String receiverFileName = tempSegyFile.substring(0, dotIndex) + ".rec";
        String traceFileName = tempSegyFile.substring(0, dotIndex) + ".trace";
        File file1 = new File(shotFileName);
        File file2 = new File(receiverFileName);
        File file3 = new File(traceFileName);
        if (file1.exists()) {
            file1.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }
        if (file3.exists()) {
            file3.delete();
        }
        ProcessAllShotData process = new ProcessAllShotData(this.doc);
        process.addListener(this);
        // Both cut frequencies are parsed even though wbpf2 is 0. A non-numeric field throws here
        // and ends the save before processing.
        float lowF1 = getLowestFrequency();
        float highF4 = getHighestFrequency();
        float[][] staticsData = null;
        // Statics come from the last row of staticsPlot.data, copying two values per entry for as
        // many entries as the first row has; data shaped [3][N][2] gives an N by 2 array from
        // data[2]. Without a statics plot, null is passed even when statics are on.
        if (apply_statice == 1 && staticsPlot != null) {
            int size1 = staticsPlot.data.length - 1;
            int size2 = staticsPlot.data[0].length;
            staticsData = new float[size2][2];
            for (int i = 0; i < size2; i++) {
                staticsData[i][0] = staticsPlot.data[size1][i][0];
                staticsData[i][1] = staticsPlot.data[size1][i][1];
            }
        }
        boolean b = process.processSegyTrace(originalSegyFile, tempSegyFile,
                staticsTimeFileName, null, null,
                0, muteTrace1, muteTrace2, killTrace, 0, apply_statice,
                1, 0, wbpf2, lowF1, highF4, d2tconversion2,
                t2dconversion2, staticsData);
        if (b) {
            saveLogFile2(tempSegyFile, originalSegyFile, staticsTimeFileName,
                    muteTrace1, muteTrace2, apply_statice, wbpf2,
                    lowF1, highF4);
            Frame frame = JOptionPane.getFrameForComponent(this);
            String msg = "Saving processed SEGY has been completed";
            JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Statics callback: clears the caches with m = 16 and does not replot.
     */
    public void staticsUpdate() {
        clearData(16, false);
    }

    /**
     * Reads the deconvolution, filter and AGC fields, leaving 0 for values that fail to parse, and
     * builds a SaveLogFile only when a project name is set. Fields are parsed in pairs, so OL "20"
     * with a bad PL gives opLen 20 and predLen 0.
     */
    public void saveLogFile() {
        int opLen = 0, predLen = 0;
        float lowF1 = 0, highF4 = 0;
        int agcMs = 0;
        try {
            opLen = getOperatorLength();
            predLen = getPredictionLag();
        } catch (Exception e) {
        }
        try {
            lowF1 = getLowestFrequency();
            highF4 = getHighestFrequency();
        } catch (Exception e) {
        }
        try {
            agcMs = getAGCMs();
        } catch (Exception e) {
        }
        if (FileNameManager.projectName != null) {
            new SaveLogFile(doc.getSEGYFileName(),
                    opLen, predLen, lowF1, highF4, agcMs);
        }
    }

    /**
     * Recomputes both spectra from the plot's reader and memory data. The autocorrelation is sized
     * by trace count for shot gathers and by station count for receiver gathers. plot must exist.
     */
    public void updateAllPlot() {
        if (_asPlot != null)
            _asPlot.FFT_Process(plot._reader, plot.menorySegy);
        if (_tvsPlot != null)
            _tvsPlot.FFT_Process(plot._reader, plot.menorySegy);
        if (_acPlot != null) {
            if (doc.commonType == 1) {
                _acPlot.updatePlot(plot._reader, doc.getTraceCount());
            } else if (doc.commonType == 2) {
                _acPlot.updatePlot(plot._reader, doc.getStationCount());
            }
        }
    }

    /**
     * Before each plot, step 12 checks mute time 2 and step 13 checks mute time 1 in the document.
     * When that check returns true, the traces are saved back.
     */
    private void checkMute() {
        if (postpType.type == 12) {
            if (doc.checkMuteTime(2)) {
                doc.saveTarce();
            }
        } else if (postpType.type == 13) {
            if (doc.checkMuteTime(1)) {
                doc.saveTarce();
            }
        }
    }

    /**
     * Toggles between shot (1) and receiver (2) gathers; only the switch to receivers calls
     * setStation first. The document then rebuilds its traces, and the view clears caches, hands
     * the traces to the pick view and replots. Any other commonType is left as it is but still
     * replots.
     */
    private void commonShotReceiver() {
        if (doc.commonType == 1) {
            doc.commonType = 2;
            doc.setStation();
        } else if (doc.commonType == 2) {
            doc.commonType = 1;
        }
        doc.setTrace();
        clearData();
        plot._pickView.setTrace(doc.traces);
        runPlot();
    }

    /**
     * Does nothing before a plot exists. Hiding widens the trace plot to frameW + frameW / 2 - 40.
     * Showing restores frameW, re-adds the display panel with the same column-1 constraints used
     * at build time, and refreshes all three QC plots.
     */
    private void onOffQCpanel() {
        if (plot == null)
            return;
        hasQCPanel = !hasQCPanel;
        if (!hasQCPanel) {
            mainPanel.remove(displayPanel);
            plot.setPlotSize(frameW + frameW / 2 - 40, frameH);
        } else {
            // getConstraints returns a copy, so the values are filled in and set back explicitly.
            GridBagLayout layout = (GridBagLayout) mainPanel.getLayout();
            GridBagConstraints c = layout.getConstraints(displayPanel);
            c.gridx = 1;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);

            layout.setConstraints(displayPanel, c);
            mainPanel.add(displayPanel);
            plot.setPlotSize(frameW, frameH);

            statusUpdate(" Process Average Amplitude Spectrum");
            // The QC plots are created the first time the panel is shown and recomputed each time
            // it is shown again. On step 20 the autocorrelation is sized by shot count instead of
            // trace or station count.
            if (_asPlot == null) {
                _asPlot = new AverageSpecPlot(this);
                displayPanel.add(_asPlot);
            }
            _asPlot.FFT_Process(plot._reader, plot.menorySegy);

            statusUpdate(" Process T-Variant Spectrum");
            if (_tvsPlot == null) {
                _tvsPlot = new TVariantSpecPlot(this);
                displayPanel.add(_tvsPlot);
            }
            _tvsPlot.FFT_Process(plot._reader, plot.menorySegy);

            statusUpdate(" Process Auto Correlation");
            if (_acPlot == null) {
                // A new AutoCorrelPlot takes the reader in its constructor, so updatePlot runs
                // only for one that already exists.
                _acPlot = new AutoCorrelPlot(this, plot._reader);
                displayPanel.add(_acPlot);
            } else {
                if (postpType.type == 20) {
                    _acPlot.updatePlot(plot._reader, doc.getShotCount());
                } else if (doc.commonType == 1) {
                    _acPlot.updatePlot(plot._reader, doc.getTraceCount());
                } else if (doc.commonType == 2) {
                    _acPlot.updatePlot(plot._reader, doc.getStationCount());
                }
            }
        }
        // The view is revalidated because a child was added or removed.
        this.invalidate();
        this.validate();
        this.repaint();
    }

    /**
     * Runs the mute reset on a new thread: type 1 resets the first mute time, 2 the second, and
     * anything else both.
     */
    private void removeMute(int type) {
        RemoveMuteTask task = new RemoveMuteTask(type);
        task.start();
    }

    class RemoveMuteTask extends Thread {
        int type;

        public RemoveMuteTask(int type) {
            this.type = type;
        }

        public void run() {
            removeMuteTask(type);
        }
    }

    /**
     * Acts only for fileType2 2, 3 or 4 with an open trace file. It sets the chosen mute times of
     * the in-memory traces to -1000, writes the same value into each record of the trace file,
     * then replots if the step is 3, 12 or 13.
     */
    private void removeMuteTask(int type) {
        if (ProcessType.fileType2 == 2 ||
                ProcessType.fileType2 == 3 ||
                ProcessType.fileType2 == 4) {
            if (doc == null || doc.traceFile == null)
                return;
            Trace[] traces = doc.traces;
            if (type == 1) {
                for (int i = 0; i < traces.length; i++)
                    traces[i].muteTime1 = -1000.0f;
            } else if (type == 2) {
                for (int i = 0; i < traces.length; i++)
                    traces[i].muteTime2 = -1000.0f;
            } else {
                for (int i = 0; i < traces.length; i++) {
                    traces[i].muteTime1 = -1000.0f;
                    traces[i].muteTime2 = -1000.0f;
                }
            }
            try {
                // Records are walked from byte 8 in 46-byte steps. The first mute float sits at
                // offset 30 and the second at 34, so resetting both writes two consecutive floats
                // over bytes 30 to 37; the second record starts at 54, with its first mute at 84.
                RandomAccessFile traceFile = doc.traceFile;
                int size = (int) traceFile.length();
                // nstep is about a hundredth of the file size, and istep grows by 48 per record
                // until it reaches nstep. A 46000-byte file gives nstep 461, so the bar updates
                // about every tenth record.
                int nstep = size / 100 + 1;
                int istep = 0;
                for (int pos = 8; pos < size; pos += 46) {
                    if (istep >= nstep) {
                        StatusBar sb = getStatusBar();
                        sb.setText("Wait, Remove Mute ...");
                        sb.setProgressValue((float) pos / (float) size);
                        istep = 0;
                    }
                    istep += 48;
                    if (type == 1) {
                        traceFile.seek(pos + 30);
                        traceFile.writeFloat(-1000.0f);
                    } else if (type == 2) {
                        traceFile.seek(pos + 34);
                        traceFile.writeFloat(-1000.0f);
                    } else {
                        traceFile.seek(pos + 30);
                        traceFile.writeFloat(-1000.0f);
                        traceFile.writeFloat(-1000.0f);
                    }
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(this.getParent(), "Error removing mute in trace file.\n" + e,
                        "Error", JOptionPane.ERROR_MESSAGE);
            }

            // This is reached even when the file rewrite failed, after the error has been
            // shown. By then the mute times in memory have already been changed.
            StatusBar sb = getStatusBar();
            sb.setText("");
            sb.setProgressValue(0);

            // Only steps 3, 12 and 13 redraw after the reset; other steps keep showing the old
            // mutes until their next replot.
            if (postpType.type == 3 ||
                    postpType.type == 12 ||
                    postpType.type == 13) {
                clearData();
                runPlot();
            }
        }
    }

    /**
     * On steps 3, 12 and 13, Backspace or Delete removes the last picked point from the plot, so
     * plot must exist on those steps. Other keys and steps are ignored.
     */
    public void keyPressed(KeyEvent ke) {
        if (postpType.type == 3 ||
                postpType.type == 12 ||
                postpType.type == 13) {
            if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
                    ke.getKeyCode() == KeyEvent.VK_DELETE) {
                plot.deleteLastPoint();
            }
        }

    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    /**
     * events that needed by post-process.
     */
    public interface ViewListener {
        /**
         * Called when a properties change.
         *
         * @param modified Sent by the sender to update the view or
         *                 not change its status.
         * @param name     The name of the property that changes.
         */
        public void firePropertyChange(boolean modified, String name);
    }

    /**
     * Writes a plain-text log named through FileNameManager.getFileName with .log, listing the
     * inputs and flags between <<Start>> and <<End>>. The cut frequencies are written only when
     * wbpf2 is 1. Any write error is ignored.
     */
    private void saveLogFile2(String segyFile, String inSegyFile, String staticsTimeFileName,
                              int muteTrace1, int muteTrace2, int apply_statice,
                              int wbpf2, float lowF1, float highF4) {
        String logFileName = FileNameManager.getFileName(segyFile, ".log");
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        try {
            FileOutputStream stream = new FileOutputStream(logFileName);
            PrintWriter writer = new PrintWriter(stream);
            writer.println("ThrustLine POSTP Processing Log File");
            writer.println(date);
            writer.println("<<Start>>");
            writer.println("Input SEGY File for Processing : " + inSegyFile);
            writer.println("Statics Time File : " + staticsTimeFileName);
            writer.println("Inside Mute : " + muteTrace1);
            writer.println("Outside Mute : " + muteTrace2);
            writer.println("Apply Statice : " + apply_statice);
            writer.println("Bandpass Filter : " + wbpf2);
            if (wbpf2 == 1) {
                writer.println("Bandpass Filter Low-cut (Hz) : " + lowF1);
                writer.println("Bandpass Filter High-Cut (Hz) : " + highF4);
            }
            writer.println("<<End>>");
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    public ProcessType getProcessType() {
        return this.postpType;
    }

    /**
     * The parameter getters trim the toolbar text before parsing, and a non-numeric value throws
     * NumberFormatException. Callers either catch it or let checkParameters report it.
     */
    public int getOperatorLength() throws Exception {
        return Integer.parseInt(toolBar.getOplenText().getText().trim());
    }

    /**
     * Accepts a decimal and truncates toward zero, so "12.7" gives 12 and "-0.5" gives 0.
     */
    public int getPredictionLag() throws Exception {
        return (int) Float.parseFloat(toolBar.getPredlagText().getText().trim());
    }

    public float getLowestFrequency() throws Exception {
        return Float.parseFloat(toolBar.getLowestfreqText().getText().trim());
    }

    public float getHighestFrequency() throws Exception {
        return Float.parseFloat(toolBar.getHighestfreqText().getText().trim());
    }

    public int getFD() throws Exception {
        int val = 0;
        return val;
    }

    public int getID() throws Exception {
        int val = 0;
        return val;
    }

    public int getAGCMs() throws Exception {
        return Integer.parseInt(toolBar.getAGCText().getText().trim());
    }
}
