/*
 * Drives an interactive picking screen over three linked panels: a trace stack, a horizon panel
 * picked in RMO values, and a semblance panel. Picked lines live in three LayerDoc instances, are
 * drawn by four PickView instances and shown in an RmovelPlot; initPlot creates all of these and
 * must run before any menu, toolbar or mouse action that uses them. Pick events arrive through the
 * int-typed mousePressed, mouseDragged and mouseReleased overloads and are routed by the current
 * pickType and window type. Each committed edit redraws lines, refreshes the gather correction and
 * cross marks, and records an undo set. LayerFieldModel builds RMO maps and velocity models, which
 * are painted as an image layer over the stack.
 */
package com.torvatec.update;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.CreateImage;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Acts as listener for its document, the field model, the line color and thickness dialogs and the
 * file name dialog. It also receives key presses (Backspace and Delete remove the last pending
 * point) and mouse releases from the transparency slider.
 */
public class RmovelView extends DocumentView implements KeyListener,
        MouseListener, RmovelDoc.Listener, LayerFieldModel.Listener, RmoLineColorDialog.Listener, RmoLineThicknessDialog.Listener, FileNameDialog.Listener {
    /**
     * Pick modes stored in pickType; the mouse handlers compare against them to choose an action.
     * The values are not contiguous, so code must test the constants rather than ranges.
     */
    public final int NONFUNCTION = 0;
    public final int ADDLAYER = 1;
    public final int DELETELAYER = 3;
    public final int MOVELAYER = 4;
    public final int ADDPOINT = 11;
    public final int MOVEPOINT = 12;
    public final int DELETEPOINT = 13;
    public final int SMOOTHLINE = 15;
    public final int SELECTHORIZON = 21;
    public final int CUBESLICE = 22;
    /**
     * Current pick mode; set by the toolbar buttons and reset to NONFUNCTION by nonFunction.
     */
    public int pickType = NONFUNCTION;
    public RmovelDoc doc;
    public RmovelPlot plot;
    public PickView pickView;    // stack
    public PickView hPickView;   // horizon
    public PickView vPickView;   // semblance
    /**
     * Fourth pick view, bound to semblanceLayerDoc like vPickView; it receives the same color,
     * thickness and visibility changes as the others.
     */
    public PickView v2PickView;
    /**
     * Picked lines per panel: stack strands, horizons (each tied to a stack strand by a shared
     * id), and semblance lines looked up by ix and iy. initPlot replaces all three.
     */
    public LayerDoc stackLayerDoc;
    public LayerDoc hstackLayerDoc;
    public LayerDoc semblanceLayerDoc;
    private JLabel tracesLabel;
    JPanel tracesPanel;
    JPanel tracesLabelPanel;
    JPanel xyPanel;
    /**
     * Loaded from the per-project plot parameter file in initPlot; menu and slider actions write
     * changes back through save().
     */
    public PlotParameters plotParameters;
    /**
     * Color model currently used by colorBar; updateColorBar skips all work when asked for the
     * same value.
     */
    public int colorModel = 0;

    public ColorBarPlot colorBar;
    public ViewToolBar viewToolBar;
    private JButton nextButton;
    private JButton prevButton;
    private JTextField shotIntervalText;
    private JTextField shotSequenceText;
    /**
     * One button per data line, stored at the zero-based line index; filled by setListXY and
     * recolored by nextPanel and updateListButton.
     */
    private ArrayList buttonList;
    public Line curveLine;
    private DecimalFormat dataFormat;
    /**
     * What the main area shows: 0 for SEGY traces, 10 for the RMO map, 11 for the velocity model,
     * matching the three Build/Display radio items.
     */
    int displayType = 0;
    private int pickWindowType; // 1 - stack, 2 - horizon, 3 - semblance
    /**
     * Last size passed to setPlotSize; it is recorded even while a model display is active.
     */
    int frameW = 600;
    int frameH = 400;
    public BackgroundPanel bkpanel;
    private JRadioButtonMenuItem lScrollMenuItem;
    private JRadioButtonMenuItem dScrollMenuItem;
    private JRadioButtonMenuItem vxmodelItem;
    private JRadioButtonMenuItem vtmodelItem;
    private JRadioButtonMenuItem onlyitem;
    private JRadioButtonMenuItem traceItem;
    private JRadioButtonMenuItem displayMenuItem0;
    private JRadioButtonMenuItem displayMenuItem10;
    private JRadioButtonMenuItem displayMenuItem11;
    private JRadioButtonMenuItem displayMenuItem20;
    private JRadioButtonMenuItem displayMenuItem21;
    private JPopupMenu undoPopupMenu;
    private JPopupMenu redoPopupMenu;

    /**
     * The plot, pick views and layer documents are not created here; initPlot must be called once
     * the document's data is ready.
     */
    public RmovelView(RmovelDoc doc, StatusBar statusBar) {
        super(null, statusBar);
        this.doc = doc;
        init();
        addKeyListener(this);

        // Two-decimal format for the y value in the cursor status text.
        dataFormat = new DecimalFormat("0.00");
    }

    /**
     * The trace panel is built first so the color bar added to the west sits beside it; the bar
     * starts hidden, and initPlot shows it if the saved parameters say so.
     */
    private void init() {
        setLayout(new BorderLayout());
        createTracesPanel();
        createMenus();
        createToolBars();

        colorBar = new ColorBarPlot(colorModel, 0, 100, Color.lightGray);
        add(colorBar, BorderLayout.WEST);
        colorBar.setVisible(false);
    }

    /**
     * Builds the View and Build/Display menus. Most handlers use plot and plotParameters, which
     * stay null until initPlot has run, so the menus depend on initPlot having been called.
     */
    private void createMenus() {
        JMenu[] menus = new JMenu[2];
        setMenus(menus);

        JMenu viewMenu = new JMenu("View");
        menus[0] = viewMenu;

        lScrollMenuItem = new JRadioButtonMenuItem("Display the Start");
        ActionListener l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                plotParameters.scrollType = 0;
            }
        };
        lScrollMenuItem.addActionListener(l);
        viewMenu.add(lScrollMenuItem);

        dScrollMenuItem = new JRadioButtonMenuItem("Display the Current");
        l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                plotParameters.scrollType = 1;
            }
        };
        dScrollMenuItem.addActionListener(l);
        viewMenu.add(dScrollMenuItem);

        // Only one scroll option can be selected; initPlot selects the one stored in
        // plotParameters.scrollType.
        ButtonGroup group = new ButtonGroup();
        group.add(lScrollMenuItem);
        group.add(dScrollMenuItem);

        viewMenu.addSeparator();

        JMenuItem traceControlMenuItem = new JMenuItem("Trace Control");
        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                traceControl();
            }
        };
        traceControlMenuItem.addActionListener(l);
        viewMenu.add(traceControlMenuItem);

        viewMenu.addSeparator();

        JMenuItem vxColorItem = new JMenuItem("VX View Amplitude");
        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.colorRange(1, "VX View Amplitude");
            }
        };
        vxColorItem.addActionListener(l);
        viewMenu.add(vxColorItem);

        JMenuItem vtColorItem = new JMenuItem("VT View Amplitude");
        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.colorRange(2, "VT View Amplitude");
            }
        };
        vtColorItem.addActionListener(l);
        viewMenu.add(vtColorItem);

        viewMenu.addSeparator();

        // plot.sliceWidth takes a panel code: 1 for the horizon view height, 3 for the gather view
        // width and 2 for the semblance view width.
        JMenuItem hSizeItem = new JMenuItem("Horizon View Height");
        viewMenu.add(hSizeItem);

        l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.sliceWidth(1);
            }
        };
        hSizeItem.addActionListener(l);

        JMenuItem vSizeItem2 = new JMenuItem("Gather View Width");
        viewMenu.add(vSizeItem2);

        l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.sliceWidth(3);
            }
        };
        vSizeItem2.addActionListener(l);

        JMenuItem vSizeItem = new JMenuItem("Semblance View Width");
        viewMenu.add(vSizeItem);

        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.sliceWidth(2);
            }
        };
        vSizeItem.addActionListener(l);

        viewMenu.addSeparator();

        JMenuItem windowItem = new JMenuItem("Slide Window Length");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.slideWindow();
            }
        };
        windowItem.addActionListener(l);
        viewMenu.add(windowItem);

        // setMmaximum stores 0 or 1 in traceMaximumVXVT. The two items are grouped so only one is
        // selected, and initPlot selects traceItem when the stored value is 1.
        onlyitem = new JRadioButtonMenuItem("Maximum in VX and VT");
        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                setMmaximum(0);
            }
        };
        onlyitem.addActionListener(l);
        viewMenu.add(onlyitem);

        traceItem = new JRadioButtonMenuItem("Trace Maximum in VX and VT");
        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                setMmaximum(1);
            }
        };
        traceItem.addActionListener(l);
        viewMenu.add(traceItem);

        ButtonGroup bg = new ButtonGroup();
        bg.add(onlyitem);
        bg.add(traceItem);

        // created for their selection state only, not added to the menu
        vxmodelItem = new JRadioButtonMenuItem("On/Off Horizon Model");
        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.onOffModel_vx();
            }
        };
        vxmodelItem.addActionListener(l);

        vtmodelItem = new JRadioButtonMenuItem("On/Off Semblance Model");
        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                plot.onOffModel_vt();
            }
        };
        vtmodelItem.addActionListener(l);

        viewMenu.addSeparator();

        JMenuItem strandmarkColorMenuItem = new JMenuItem("Line Colors");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                changeLineColor();
            }
        };
        strandmarkColorMenuItem.addActionListener(l);
        viewMenu.add(strandmarkColorMenuItem);

        JMenuItem lineThicknessMenuItem = new JMenuItem("Line Thickness");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                changeThickness();
            }
        };
        lineThicknessMenuItem.addActionListener(l);
        viewMenu.add(lineThicknessMenuItem);

        viewMenu.addSeparator();

        JMenuItem colorbarMenuItem = new JMenuItem("On / Off ColorBar");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                onoffColorBar();
            }
        };
        colorbarMenuItem.addActionListener(l);
        viewMenu.add(colorbarMenuItem);

        // Second menu: rebuilding the stack, the velocity cube, RMO maps and velocity models,
        // smoothing, and choosing what the main area shows.
        JMenu fieldMenu = new JMenu("Build/Display");
        menus[1] = fieldMenu;

        // stack segy file
        JMenuItem stackMenuItem = new JMenuItem("Update Stack");
        fieldMenu.add(stackMenuItem);

        l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                stackSegy();
            }
        };
        stackMenuItem.addActionListener(l);
        fieldMenu.add(stackMenuItem);

        // build velocity cube
        JMenuItem cubeMenuItem = new JMenuItem("Build Velocity Cube");
        l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                buildCube();
            }
        };
        cubeMenuItem.addActionListener(l);
        // The cube entry is offered only when doc.is2d3d is 3.
        if (doc.is2d3d == 3) {
            fieldMenu.add(cubeMenuItem);
        }

        fieldMenu.addSeparator();

        // build XT model
        JMenuItem xtMenuItem = new JMenuItem("Build RMO Map and Velocity Model from Image Panels");
        fieldMenu.add(xtMenuItem);

        l = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                buildXT();
            }
        };
        xtMenuItem.addActionListener(l);
        fieldMenu.add(xtMenuItem);

        JMenuItem vxMenuItem = new JMenuItem("Build RMO Map and Velocity Model from Semblance");
        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                buildVX(3);
            }
        };
        vxMenuItem.addActionListener(l);
        fieldMenu.add(vxMenuItem);

        JMenuItem vxMenuItem2 = new JMenuItem("Build RMO Map and Velocity Model from Semblance Strands of RMO and Velocity");
        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                buildVX(4);
            }
        };
        vxMenuItem2.addActionListener(l);
        fieldMenu.add(vxMenuItem2);

        fieldMenu.addSeparator();

        JMenuItem updateVelocityMenuItem2 = new JMenuItem("Build Velocity Model from RMO Map and Horizons");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                buildVelocityModel2();
            }
        };
        updateVelocityMenuItem2.addActionListener(l);
        fieldMenu.add(updateVelocityMenuItem2);

        JMenuItem updateVelocityMenuItem = new JMenuItem("Build Velocity Model from RMO Map");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                buildVelocityModel();
            }
        };
        updateVelocityMenuItem.addActionListener(l);
        fieldMenu.add(updateVelocityMenuItem);

        fieldMenu.addSeparator();

        JMenuItem smoothModelMenuItem = new JMenuItem("Smooth Model");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                smoothModel();
            }
        };
        smoothModelMenuItem.addActionListener(l);
        fieldMenu.add(smoothModelMenuItem);

        fieldMenu.addSeparator();

        // The three display radio items map to displayType 0, 10 and 11 through
        // displayVelocityModel; other code reselects them when a display fails or changes.
        displayMenuItem0 = new JRadioButtonMenuItem("Display SEGY Traces", true);
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                displayVelocityModel(0);
            }
        };
        displayMenuItem0.addActionListener(l);
        fieldMenu.add(displayMenuItem0);

        displayMenuItem10 = new JRadioButtonMenuItem("Display RMO Map");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                displayVelocityModel(10);
            }
        };
        displayMenuItem10.addActionListener(l);
        fieldMenu.add(displayMenuItem10);

        displayMenuItem11 = new JRadioButtonMenuItem("Display Velocity Model");
        l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                displayVelocityModel(11);
            }
        };
        displayMenuItem11.addActionListener(l);
        fieldMenu.add(displayMenuItem11);

        ButtonGroup g = new ButtonGroup();
        g.add(displayMenuItem0);
        g.add(displayMenuItem10);
        g.add(displayMenuItem11);
    }

    /**
     * Recolors the model through plot.updateModelColor and saves the choice at once so it persists
     * with the plot parameters.
     */
    public void setMmaximum(int i) {
        plot.plotParameters.traceMaximumVXVT = i;
        plot.updateModelColor();
        plot.plotParameters.save();
    }

    /**
     * Wires every toolbar control to a handler. The slider reports through this view's
     * mouseReleased, so transparency changes apply when the knob is released, not while dragging.
     */
    private void createToolBars() {
        viewToolBar = new ViewToolBar();
        ToolBar[] tbs = new ToolBar[1];
        tbs[0] = viewToolBar;
        setToolBars(tbs);

        nextButton = viewToolBar.getNextButton();
        prevButton = viewToolBar.getPrevButton();

        ActionListener l = new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent event) {
                previousTraces();
            }
        };

        prevButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                nextTraces();
            }
        };

        nextButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                zoomInZ();
            }
        };
        viewToolBar.zoomInzButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                zoomOutZ();
            }
        };
        viewToolBar.zoomOutzButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                zoomInH();
            }
        };
        viewToolBar.zoomInhButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                zoomOutH();
            }
        };
        viewToolBar.zoomOuthButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                selectHorizon();
            }
        };
        viewToolBar.getSelectButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                cubeSlice();
            }
        };
        viewToolBar.getSliceButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                onOffStrand();
            }
        };
        viewToolBar.getOnOffStrandButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                amplitudeDown();
            }
        };
        viewToolBar.getAmpDownButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                amplitudeUp();
            }
        };
        viewToolBar.getAmpUpButton().addActionListener(l);

        // Both fields are kept so getShotInterval and shotSequence can read them later on demand.
        shotIntervalText = viewToolBar.getShotIntervalText();
        shotSequenceText = viewToolBar.getShotSequenceText();

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                shotSequence();
            }
        };
        // Pressing Enter in the sequence field jumps straight to the typed value.
        shotSequenceText.addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                addLayer();
            }
        };
        viewToolBar.getAddLayerButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                moveLayer();
            }
        };
        viewToolBar.getMoveLayerButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                deleteLayer();
            }
        };
        viewToolBar.getDeleteLayerButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                addPoint();
            }
        };
        viewToolBar.getAddPointButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                movePoint();
            }
        };
        viewToolBar.getDragPointButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                deletePoint();
            }
        };
        viewToolBar.getDeletePointButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                nonFunction();
            }
        };
        viewToolBar.getClearButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                undo();
            }
        };
        viewToolBar.getUndoButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                redo();
            }
        };
        viewToolBar.getRedoButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                smoothLine();
            }
        };
        viewToolBar.getSmoothButton().addActionListener(l);

        l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent event) {
                smoothModel();
            }
        };
        viewToolBar.getSmoothModelButton().addActionListener(l);

        viewToolBar.getSliderButton().addMouseListener(this);
    }

    /**
     * The BackgroundPanel fills the center until initPlot removes everything from tracesPanel and
     * puts the label, line list and plot there.
     */
    private void createTracesPanel() {
        tracesLabel = new JLabel(" ");
        tracesPanel = new JPanel();
        tracesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        tracesPanel.setLayout(new BorderLayout());

        add(tracesPanel, BorderLayout.CENTER);

        bkpanel = new BackgroundPanel(1026, 598);
        tracesPanel.add(bkpanel, BorderLayout.CENTER);
        tracesPanel.setBackground(Color.gray);
    }

    /**
     * Releases the plot and the pick views and drops references; removeAll detaches the child
     * components before DocumentView's own dispose runs.
     */
    public void dispose() {
        doc = null;
        if (plot != null) {
            plot.dispose();
        }
        plot = null;
        if (pickView != null) {
            pickView.dispose();
        }
        if (hPickView != null) {
            hPickView.dispose();
        }
        if (vPickView != null) {
            vPickView.dispose();
        }
        if (v2PickView != null) {
            v2PickView.dispose();
        }
        
        pickView = null;
        hPickView = null;
        vPickView = null;
        v2PickView = null;
        plotParameters = null;

        tracesLabel = null;
        tracesPanel = null;
        viewToolBar = null;
        removeAll();
        super.dispose();
    }

    /**
     * Parses the field as a float, asks doc for the matching index and plots it; a value that maps
     * to the current index does nothing. Non-numeric text, or any exception from getIndexOfRMO,
     * shows an error dialog instead.
     */
    private void shotSequence() {
        int index = -1;
        try {
            float vel = Float.parseFloat(shotSequenceText.getText());
            index = doc.getIndexOfRMO(vel);
            if (index == doc.indexV) {
                return;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), "Input is not valid." + "\n" + e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        runShot(index);
    }

    /**
     * Creates or recreates everything needed for picking, in dependency order: layer documents,
     * gather correction, plot parameters, pick views, the line list, then the plot. Previous
     * LayerDocs and the previous plot are disposed first, and the display is reset to SEGY traces
     * with no field model.
     */
    public void initPlot() {
        tracesPanel.removeAll();
        Frame frame = JOptionPane.getFrameForComponent(this);
        displayType = 0;
        model = null;
        displayMenuItem0.setSelected(true);

        // The three strand files use the tags _update_xt, _update_vx and _update_vt, the same tags
        // loadStrands uses to route a file to its document.
        String name1 = doc.getFileNameLast("_update_xt", ".3line");
        String name2 = doc.getFileNameLast("_update_vx", ".3line");
        String name3 = doc.getFileNameLast("_update_vt", ".3line");

        if (stackLayerDoc != null) {
            stackLayerDoc.dispose();
        }
        // Stack strands: x runs over traces 1 to numTrace and z over the stack time range with nt
        // samples.
        stackLayerDoc = new LayerDoc(1, frame, name1, 1,
                doc.getNumTrace(), doc.stackInfo.minT, doc.stackInfo.maxT,
                1, doc.stackInfo.dt, doc.getNumTrace(), doc.stackInfo.nt, doc.stackInfo.iunit);

        if (hstackLayerDoc != null) {
            hstackLayerDoc.dispose();
        }
        // Horizon strands share the trace axis but use the semblance minV to maxV range
        // vertically, with nv samples.
        hstackLayerDoc = new LayerDoc(2, frame, name2, 1,
                doc.getNumTrace(), doc.semblanceInfo.minV, doc.semblanceInfo.maxV,
                1, doc.semblanceInfo.dv, doc.getNumTrace(), doc.semblanceInfo.nv, doc.semblanceInfo.iunit);

        if (semblanceLayerDoc != null) {
            semblanceLayerDoc.dispose();
        }

        // Semblance lines use the semblance minV to maxV range horizontally and the semblance time
        // range vertically.
        semblanceLayerDoc = new LayerDoc(3, frame, name3,
                doc.semblanceInfo.minV,
                doc.semblanceInfo.maxV,
                doc.semblanceInfo.minT,
                doc.semblanceInfo.maxT,
                doc.semblanceInfo.dv,
                doc.semblanceInfo.dt,
                doc.semblanceInfo.nv,
                doc.semblanceInfo.nt, doc.semblanceInfo.iunit);

        // Must exist before updateLines runs, because the gather correction methods call
        // gather.update.
        gather = new GatherCorrection(this);

        plotParameters = new PlotParameters(doc.getFileName("_update_plot.parm"));
        // When no saved parameters were read, sizes come from the panel's current width and
        // height; before the panel has been laid out, Swing reports 0 for both.
        if(!plotParameters.ok){
            float w=tracesPanel.getWidth();
            float h=tracesPanel.getHeight();
            plotParameters.setParameters(w, h, doc.getNumTrace(), doc.stackInfo.maxT-doc.stackInfo.minT, 
                    doc.stackInfo.dt * doc.semblanceInfo.nv, doc.semblanceInfo.nv);
        }
        
        // All four pick views share one PlotParameters instance, so color, thickness and
        // visibility settings stay in step.
        pickView = new PickView(plotParameters);
        hPickView = new PickView(plotParameters);
        vPickView = new PickView(plotParameters);
        v2PickView = new PickView(plotParameters);

        if (plotParameters.scrollType == 0) {
            lScrollMenuItem.setSelected(true);
        } else {
            dScrollMenuItem.setSelected(true);
        }

        vtmodelItem.setSelected(plotParameters.vtOnOffModel == 1);
        vxmodelItem.setSelected(plotParameters.vxOnOffModel == 1);
        traceItem.setSelected(plotParameters.traceMaximumVXVT == 1);

        // vPickView and v2PickView are both bound to semblanceLayerDoc.
        pickView.setDoc(doc, stackLayerDoc);
        hPickView.setDoc(doc, hstackLayerDoc);
        vPickView.setDoc(doc, semblanceLayerDoc);
        v2PickView.setDoc(doc, semblanceLayerDoc);
        // Built after the layer docs exist, because each button's color depends on hasStrands for
        // its line.
        setListXY();

        tracesPanel.add(tracesLabel, BorderLayout.NORTH);

        // The line list is added only for 3D data, although setListXY builds it in every case.
        if (doc.is2d3d == 3) {
            tracesPanel.add(xyPanel, BorderLayout.WEST);
        }

        if (plot != null) {
            plot.dispose();
        }
        // Created only after the pick views, parameters and layer docs exist; updateLines right
        // after uses it to draw the pick line and the gather.
        plot = new RmovelPlot(this);
        tracesPanel.add(plot, BorderLayout.CENTER);
        setTextLabel();

        updateLines();

        plot.updateText();

        JSlider slider = viewToolBar.getSliderButton();
        slider.setValue(plotParameters.transparency);

        colorBar.updateLabel(doc.modelVmin, doc.modelVmax);
        colorBar.setColorBarName("Velocity");
        colorBar.setVisible(plotParameters.colorbarOnOff == 1);

        statusUpdate(0, "");

        invalidate();
        validate();
        repaint();
    }

    /**
     * Seeds a surface strand if needed, draws stack and semblance picks and the vertical pick
     * line, then recomputes the gather and cross marks. setFirstStrands runs first because the
     * gather and cross marks read the strands it adds.
     */
    private void updateLines() {
        setFirstStrands();
        pickView.drawLineStack();
        vPickView.drawLineSemblance(doc.indexX, doc.indexY);
        plot.drawVerticalPickLine();
        gatherCorrection();
        setCrossMarkSemblance();
        plot.onoffText(true);
        plot.vxCurveBtn.setEnabled(true);
    }

    /**
     * Updates the label at once, then does the heavier plotting on a separate thread so the
     * calling button handler returns immediately.
     */
    private void runPlot(int type) {
        setTextLabel();
        RunTask task = new RunTask(type);
        task.start();
    }

    /**
     * Thread wrapper that runs buildPlot: type 1 replots the current RMO index, type 2 reloads the
     * velocity model and replots everything.
     */
    private class RunTask extends Thread {

        int type;

        public RunTask(int type) {
            this.type = type;
        }

        public void run() {
            buildPlot(type);
        }
    }

    /**
     * Any model display is dropped first so the traces come back. Type 1 re-enables the navigation
     * buttons that nextTraces and previousTraces disabled; type 2 reopens the velocity model file,
     * takes its value range and redraws all pick lines.
     */
    private void buildPlot(int type) {
        if (displayType != 0) {
            displayVelocityModel(0);
        }

        if (type == 2) {
            doc.modelInfo.openModel(doc.velocityModelFileName);
            doc.modelVmin = doc.modelInfo.vmin;
            doc.modelVmax = doc.modelInfo.vmax;
        }

        if (type == 1) {
            plot.updatePlot();
        } else if (type == 2) {
            plot.updatePlotAll();
        }

        if (type == 1) {
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
        }

        if (type == 2) {
            updateLines();
            colorBar.updateLabel(doc.modelVmin, doc.modelVmax);
            colorBar.setColorBarName("Velocity");
        }

        statusUpdate(0, "");

        invalidate();
        validate();
        repaint();
    }

    /**
     * Shows a one-based RMO position and copies it into the sequence field. The RMO value is
     * truncated by the int cast, so 12.7 shows as 12. For 3D data the label also gives the line's
     * Y coordinate.
     */
    private void setTextLabel() {
        int vv = doc.indexV + 1;
        int v = (int) doc.getRMO(doc.indexV);
        if (doc.is2d3d == 3) {
            String y = TorvaTecFormatter.instance().getFormatter("Distance").format(doc.getY(doc.indexY));
            tracesLabel.setText("  Y = " + y + "    RMO " + vv + " of " + doc.stackInfo.nv + "    Total Traces " + doc.stackInfo.nx + "    RMO Value = " + v);
        } else {
            tracesLabel.setText("    RMO " + vv + " of " + doc.stackInfo.nv + "    Total Traces " + doc.stackInfo.nx + "    RMO Value = " + v);
        }

        shotSequenceText.setText(Integer.toString(vv));
    }

    /**
     * Buttons carry four-digit one-based line numbers, so line index 6 shows "0007". Green marks
     * lines with stack or semblance strands; blue, set afterwards, marks the current line and
     * overrides green.
     */
    private void setListXY() {
        xyPanel = new JPanel();
        xyPanel.setLayout(new BorderLayout());
        xyPanel.setBorder(new BevelBorder(BevelBorder.RAISED));

        buttonList = new ArrayList();

        Insets insets = new Insets(0, 0, 0, 0);
        DecimalFormat format = new DecimalFormat("0000");
        XYButtonAction buttonAction = new XYButtonAction();
        JLabel label = new JLabel("Lines");

        JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        labelPanel.add(label);
        xyPanel.add(labelPanel, BorderLayout.NORTH);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        for (int i = 1; i <= doc.stackInfo.ny; i++) {
            JButton b = new JButton(format.format(i));
            b.setMargin(insets);
            b.setToolTipText("Y = " + TorvaTecFormatter.instance().getFormatter("Distance").format(doc.getY(i - 1)));
            if (hasStrands(semblanceLayerDoc, i - 1) || hasStrands(stackLayerDoc, i - 1)) {
                b.setBackground(Color.green);
            }
            if (i == (doc.indexY + 1)) {
                b.setBackground(Color.blue);
            }
            panel.add(b);
            b.addActionListener(buttonAction);
            buttonList.add(b);
        }
        JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        xyPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Returns true as soon as one layer in layerdoc belongs to line iy; an empty document gives
     * false.
     */
    private boolean hasStrands(LayerDoc layerdoc, int iy) {
        int m = 0;
        int nLayer = layerdoc.getLayerCount();
        for (int il = 0; il < nLayer; il++) {
            Line line = layerdoc.getLayer(il);
            if (line.iy == iy) {
                m++;
            }
            if (m >= 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * When the current line has no stack strand, seeds one from doc.getSurfaceLine plus a
     * two-point horizon at the screen position of RMO 0, spanning the strand's first to last x.
     * Both share an id, which is how later code pairs a strand with its horizon. A null surface
     * line adds nothing.
     */
    public void setFirstStrands() {
        if (!hasStrands(stackLayerDoc, doc.indexY)) {
            Line line = doc.getSurfaceLine();
            if (line != null) {
                line.id = stackLayerDoc.getUniqueID();
                line.iy = doc.indexY;
                stackLayerDoc.lineSet.add(line);
                stackLayerDoc.lineDirty = true;

                hstackLayerDoc.points.clear();
                float y = doc.getRMOH_ModelToScreen(0);
                Point p1= line.getFirstViewPoint();
                Point p2= line.getLastViewPoint();
                hstackLayerDoc.points.add(new Point(p1.x, y));
                hstackLayerDoc.points.add(new Point(p2.x, y));
                hstackLayerDoc.addLayer_final(doc.indexY, doc.indexX, line.id);
                hstackLayerDoc.lineDirty = true;
            }
        }
    }

    private void Controller() {
        if (plot != null) {
            plot.OpenControlPanel();
        }
    }

    /**
     * Disables Next until the new plot finishes, when buildPlot type 1 re-enables both buttons. If
     * nextV reports no further step, no plot runs and Next stays disabled.
     */
    private void nextTraces() {
        nextButton.setEnabled(false);
        prevButton.setEnabled(true);

        if (doc.nextV(getShotInterval())) {
            runPlot(1);
        }
    }

    /**
     * Mirror of nextTraces: Previous stays disabled until the plot finishes, or for good when
     * previousV reports no further step.
     */
    private void previousTraces() {
        prevButton.setEnabled(false);
        nextButton.setEnabled(true);

        if (doc.previousV(getShotInterval())) {
            runPlot(1);
        }
    }

    /**
     * Plots only when doc.setIndexV accepts the index.
     */
    public void runShot(int id) {
        if (doc.setIndexV(id)) {
            runPlot(1);
        }
    }

    /**
     * Layer modes first drop pending points and temporary lines through nonFunction, so a
     * half-drawn pick does not carry into the new mode.
     */
    private void addLayer() {
        nonFunction();
        pickType = ADDLAYER;
    }

    private void moveLayer() {
        nonFunction();
        pickType = MOVELAYER;
    }

    private void deleteLayer() {
        nonFunction();
        pickType = DELETELAYER;
    }

    /**
     * Point modes keep pending points, so switching among add, move and delete point goes on
     * editing the same points until a right-click commits them.
     */
    private void addPoint() {
        pickType = ADDPOINT;
    }

    private void movePoint() {
        pickType = MOVEPOINT;
    }

    private void deletePoint() {
        pickType = DELETEPOINT;
    }

    private void smoothLine() {
        pickType = SMOOTHLINE;
    }

    /**
     * Clears temporary lines on the stack, horizon and semblance pick views and resets the pending
     * state of all three layer docs.
     */
    private void nonFunction() {
        pickView.clearTempLine();
        hPickView.clearTempLine();
        vPickView.clearTempLine();
        pickType = NONFUNCTION;
        clearParameters(0); // stack & horizon & semblance
    }

    public void statusUpdate(float v, String msg) {
        StatusBar sb = getStatusBar();
        sb.setText(msg);
        sb.setProgressValue(v);
    }

    public void statusUpdate(String msg) {
        StatusBar sb = getStatusBar();
        sb.setText(msg);
    }

    public void statusUpdate(float v) {
        StatusBar sb = getStatusBar();
        sb.setProgressValue(v);
    }

    public void statusUpdate(float x, float y) {
        statusUpdate(x, y, "");
    }

    /**
     * x is rounded to a whole number but stored back in a float, and y gets two decimals; x = 12.6
     * and y = 1.2345 give " Mouse Cursor At  ( 13.0 , 1.23 )".
     */
    public void statusUpdate(float x, float y, String msg) {
        x = Math.round(x);
        msg = " Mouse Cursor At  ( " + x + " , " + dataFormat.format(y) + " )     " + msg;
        StatusBar sb = getStatusBar();
        sb.setText(msg);
    }

    public void updateDocument() {
    }

    /**
     * The size is always recorded, but the plot is resized only while traces are displayed and the
     * plot exists.
     */
    public void setPlotSize(double w, double h) {
        frameW = (int) w;
        frameH = (int) h;
        if (displayType == 0) {
            if(plot!=null)
                plot.setPlotSize(w, h);
        }
    }

    /**
     * Step for next and previous moves. Empty, non-numeric or non-positive text yields 1 and
     * resets the field through the toolbar: "3" gives 3, "0" or "abc" gives 1.
     */
    public int getShotInterval() {
        String text = shotIntervalText.getText();
        int val = 1;
        try {
            val = Integer.valueOf(text).intValue();
            if (val <= 0) {
                val = 1;
                viewToolBar.setShotIntervalText();
            }
        } catch (NumberFormatException nfe) {
            val = 1;
            viewToolBar.setShotIntervalText();
        }
        return val;
    }

    /**
     * Recolors the bar and plot for a new color model. When a model image is showing, it is
     * redrawn from the in-memory RMO map (displayType 10) or velocity model (11).
     */
    public void updateColorBar(int c) {
        if (colorModel == c) {
            return;
        }

        colorModel = c;
        colorBar.updateColor(colorModel);
        plot.updateModelColor();

        // model pickview
        if (pickView.modelLayer.getTotalShapes() != 0 && pickView.modelLayer.isVisible()) {
            if (displayType == 10) {
                updateModel(model.rmsVelocity);
            } else if (displayType == 11) {
                updateModel(model.vVelocity);
            }
            pickView.repaint();
        }
    }

    /**
     * Clears the pending points, the picked point and the layer index: 0 clears all three docs, 1
     * the stack, 2 the horizon, 3 the semblance, matching pickWindowType.
     */
    private void clearParameters(int i) {
        if (i == 0 || i == 1) {
            stackLayerDoc.layerIndex = -1;
            stackLayerDoc.points.clear();
            stackLayerDoc.point = null;
        }
        if (i == 0 || i == 2) {
            hstackLayerDoc.layerIndex = -1;
            hstackLayerDoc.points.clear();
            hstackLayerDoc.point = null;
        }
        if (i == 0 || i == 3) {
            semblanceLayerDoc.layerIndex = -1;
            semblanceLayerDoc.points.clear();
            semblanceLayerDoc.point = null;
        }
    }

    /**
     * Commits the pending ADDLAYER pick in the window last pressed. With no points the user types
     * a level and a flat line is generated; with one point a flat line is generated at its level;
     * two or more points are used as picked. Cancel, empty or non-numeric input returns without
     * change.
     */
    private void addNewLayerFinal() {
        Frame frame = JOptionPane.getFrameForComponent(this);
        if (pickWindowType == 1) {
            int np = stackLayerDoc.points.size();

            // add a horizontal line across the traces
            if (np == 0) {
                String msg = "Time (sec): ";
                // The prompt text depends on time_depth_type and the stack unit.
                if (doc.time_depth_type == 2) {
                    if (doc.stackInfo.iunit == 2) {
                        msg = "Depth(kf)";
                    } else {
                        msg = "Depth (km): ";
                    }
                }
                String str = JOptionPane.showInputDialog(frame, msg);
                if (str == null || str.length() == 0) {
                    return;
                }
                float y = 0;
                try {
                    y = Float.parseFloat(str);
                } catch (Exception e) {
                    return;
                }

                // A flat stack line gets a point every tenth of the trace count, plus both ends.
                // With nx = 45 the step is 4, giving traces 1, 4, 8, ..., 44 and 45; nx below 20
                // gives step 1 or less, clamped to 1.
                int step = Math.max(1, stackLayerDoc.nx / 10);
                stackLayerDoc.points.add(new Point(1, y));
                for (int i = step; i < stackLayerDoc.nx; i += step) {
                    stackLayerDoc.points.add(new Point(i, y));
                }
                stackLayerDoc.points.add(new Point(stackLayerDoc.nx, y));
            } else if (np == 1) {
                Point p = (Point) stackLayerDoc.points.get(0);
                stackLayerDoc.points.clear();

                int step = Math.max(1, stackLayerDoc.nx / 10);
                stackLayerDoc.points.add(new Point(1, p.y));
                for (int i = step; i < stackLayerDoc.nx; i += step) {
                    stackLayerDoc.points.add(new Point(i, p.y));
                }
                stackLayerDoc.points.add(new Point(stackLayerDoc.nx, p.y));

            }

            // Id 0 is passed for a new stack strand; the selected curve is redrawn only when the
            // VX curve button is on.
            if (stackLayerDoc.addLayer_final(doc.indexY, doc.indexX, 0)) {
                pickView.drawLineStack();
                if (plot.vxCurveBtn.isSelected()) {
                    plot.updateCurvePlot(stackLayerDoc.curveLine.id);
                }
            }

            gatherCorrectionStack();

            setCrossMarkSemblance();
            stackLayerDoc.lineDirty = true;
            // Every committed edit in this class marks its doc dirty and then calls addUndoSet.
            stackLayerDoc.addUndoSet();
        } else if (pickWindowType == 2 && stackLayerDoc.curveLine != null) {
            // add a horizontal line along the selected horizon
            float y = 0;
            int np = hstackLayerDoc.points.size();
            // A horizon is added only when a stack strand is selected as curveLine, and it spans
            // that strand's first to last x. A typed RMO is converted to screen y, while a single
            // picked point's y is already in screen units.
            if (np == 0 || np == 1) {
                if (np == 0) {
                    String str = JOptionPane.showInputDialog(frame, "RMO: ");
                    if (str == null || str.length() == 0) {
                        return;
                    }
                    try {
                        y = Float.parseFloat(str);
                    } catch (Exception e) {
                        return;
                    }
                    y = doc.getRMOH_ModelToScreen(y);
                } else if (np == 1) {
                    Point p = (Point) hstackLayerDoc.points.get(0);
                    y = p.y;
                    hstackLayerDoc.points.clear();
                }
                Point p1 = stackLayerDoc.curveLine.getFirstViewPoint();
                Point p2 = stackLayerDoc.curveLine.getLastViewPoint();
                int x1 = (int) p1.x;
                int x2 = (int) p2.x;
                // Points are spaced a tenth of the strand's span but at least 10 traces apart. For
                // x1 = 1 and x2 = 200 the step is 20, giving 1, 21, 41, ..., 181, 200; for x2 = 50
                // the step becomes 10.
                int step = (x2 - x1 + 1) / 10;
                step = Math.max(10, step);
                hstackLayerDoc.points.add(0, new Point(p1.x, y));
                for (int i = x1 + step; i < x2; i += step) {
                    hstackLayerDoc.points.add(new Point(i, y));
                }
                hstackLayerDoc.points.add(new Point(p2.x, y));
            }
            // The horizon takes the selected strand's id, forming the pair that
            // getStackVerticalPoints looks up.
            int id = stackLayerDoc.curveLine.id;
            if (hstackLayerDoc.addLayer_final(doc.indexY, doc.indexX, id)) {
                hPickView.drawLineStackH(id);
            }
            gatherCorrectionStack();
            setCrossMarkSemblance();
            hstackLayerDoc.lineDirty = true;
            hstackLayerDoc.addUndoSet();

        } else if (pickWindowType == 3) {
            float x;
            float max;
            float dmax;

            int np = semblanceLayerDoc.points.size();
            // add a vertical line over the whole time range
            if (np == 0) {
                String str = JOptionPane.showInputDialog(frame, "RMO: ");
                if (str == null || str.length() == 0) {
                    return;
                }
                try {
                    x = Float.parseFloat(str);
                } catch (Exception e) {
                    return;
                }
                // The typed RMO becomes a screen x. The line then gets eleven points from t = 0 to
                // zMax - zMin in tenths, for example 0, 0.4, ..., 4.0 when the range is 4.
                x = doc.getScreenFromRMO_semblance(x);

                max = semblanceLayerDoc.zMax - semblanceLayerDoc.zMin;
                dmax = max / 10;
                for (int i = 0; i <= 10; i++) {
                    float t = dmax * i;
                    semblanceLayerDoc.points.add(new Point(x, t));
                }
            } else if (np == 1) {
                Point p = (Point) semblanceLayerDoc.points.get(0);
                semblanceLayerDoc.points.clear();
                max = semblanceLayerDoc.zMax - semblanceLayerDoc.zMin;
                dmax = max / 10;
                for (int i = 0; i <= 10; i++) {
                    float t = dmax * i;
                    semblanceLayerDoc.points.add(new Point(p.x, t));
                }
            }
            if (semblanceLayerDoc.addLayer_final(doc.indexY, doc.indexX, 0)) {
                vPickView.drawLineSemblance(doc.indexX, doc.indexY);
            }
            gatherCorrection(semblanceLayerDoc.curveLine.masterPoint);
            semblanceLayerDoc.lineDirty = true;
            semblanceLayerDoc.addUndoSet();
        }
        // Resets only the doc of the window used, so the other windows keep their pending points.
        clearParameters(pickWindowType);
    }

    /**
     * Adds a pending point for ADDLAYER. Horizon points outside the selected strand's x range are
     * ignored, and without a selected strand the horizon window adds nothing.
     */
    private void addNewLayerPoint(float trace, float time, float rx) {
        if (pickWindowType == 1) {
            stackLayerDoc.addLayerPoint(trace, time);
            pickView.drawTempLine();
        } else if (pickWindowType == 2 && stackLayerDoc.curveLine != null) {
            Point p1 = stackLayerDoc.curveLine.getFirstViewPoint();
            Point p2 = stackLayerDoc.curveLine.getLastViewPoint();
            if (p1.x <= trace && trace <= p2.x) {
                hstackLayerDoc.addLayerPoint(trace, time);
                hPickView.drawTempLine();
            }
        } else if (pickWindowType == 3) {
            // With the VT model shown, x comes from rx scaled by nv, so rx = 0.25 and nv = 40 give
            // 10.5. Semblance points also update the model info live through rvCorrection.
            if (plotParameters.vtOnOffModel == 1) {
                trace = rx * doc.semblanceInfo.nv + 0.5f;
            }
            semblanceLayerDoc.addLayerPoint(trace, time);
            vPickView.drawTempLine();
            rvCorrection(semblanceLayerDoc.points);
        }
    }

    /**
     * Drops the most recent pending point in the active window; called from keyPressed on
     * Backspace or Delete.
     */
    private void removeLastPoint() {
        if (pickWindowType == 1) {
            if (stackLayerDoc.removeLastPoint()) {
                pickView.drawTempLine();
            }
        } else if (pickWindowType == 2) {
            if (hstackLayerDoc.removeLastPoint()) {
                hPickView.drawTempLine();
            }
        } else if (pickWindowType == 3) {
            if (semblanceLayerDoc.removeLastPoint()) {
                vPickView.drawTempLine();
                rvCorrection(semblanceLayerDoc.points);
            }
        }
    }

    /**
     * Deletes the stack strand under the cursor together with the horizon that has the same id. If
     * it was the displayed curve, plot.gotoCurve is tried with the same index; when that fails the
     * curve and horizon displays are cleared and the gather refreshed. The horizon undo set is
     * recorded only if a horizon was removed.
     */
    private void deleteExistLayer(float x, float y) {
        if (pickWindowType == 1) {
            int index = stackLayerDoc.findLayerStack(doc.indexY, x, y);
            if (index >= 0) {
                Line layer = stackLayerDoc.getLayer(index);
                stackLayerDoc.deleteLayer(index);
                boolean ok = hstackLayerDoc.deleteLayerByID(layer.id);
                pickView.drawLineStack();

                if (plot.vxCurveBtn.isSelected() && stackLayerDoc.curveLine.id == layer.id) {
                    if (!plot.gotoCurve(index)) {
                        pickView.drawCurveLineStack(-1);
                        hPickView.drawLineStackH(-1);
                        gatherCorrectionStack();
                        setCrossMarkSemblance();
                    }
                }

                stackLayerDoc.lineDirty = true;
                stackLayerDoc.addUndoSet();
                if (ok) {
                    hstackLayerDoc.lineDirty = true;
                    hstackLayerDoc.addUndoSet();
                }

            }
        } else if (pickWindowType == 2) {
            // In the horizon window only the horizon of the selected strand is deleted, wherever
            // the click falls.
            if (stackLayerDoc.curveLine != null) {
                boolean ok = hstackLayerDoc.deleteLayerByID(stackLayerDoc.curveLine.id);
                if (ok) {
                    hPickView.drawLineStackH(-1);
                    gatherCorrectionStack();
                    setCrossMarkSemblance();
                    hstackLayerDoc.lineDirty = true;
                    hstackLayerDoc.addUndoSet();
                }
            }
        } else if (pickWindowType == 3) {
            // Removes the semblance line at the current ix and iy and restores the uncorrected
            // gather.
            boolean ok = semblanceLayerDoc.deleteLayerByIndex(doc.indexX, doc.indexY);
            if (ok) {
                vPickView.drawLineSemblance(doc.indexX, doc.indexY);
                vPickView.rv2LineLayer.removeAllShapes();
                plot.restoreGatherData();
                plot.drawVerticalPickLine();

                semblanceLayerDoc.lineDirty = true;
                semblanceLayerDoc.addUndoSet();
            }
        }
    }

    private void moveExistLayer(float x, float y, boolean isMove) {
        if (pickWindowType == 1) {
            moveExistLayer(stackLayerDoc, pickView, x, y, isMove);

        } else if (pickWindowType == 2) {
            moveExistLayer(hstackLayerDoc, hPickView, x, y, isMove);

        } else if (pickWindowType == 3) {
            moveExistLayer(semblanceLayerDoc, vPickView, x, y, isMove);
        }
    }

    /**
     * On press (isMove false) moveLayer_init picks the layer, given the selected strand's id or
     * -1. On drag, moveLayer_moving shifts it and the temporary line and gather follow;
     * setMoviedLayer commits on release.
     */
    private void moveExistLayer(LayerDoc layerdoc, PickView pickview, float x, float y, boolean isMove) {
        if (!isMove) {
            int id = -1;
            if (stackLayerDoc.curveLine != null) {
                id = stackLayerDoc.curveLine.id;
            }
            if (layerdoc.moveLayer_init(doc.indexX, doc.indexY, id, x, y)) {
                pickview.drawTempLine(layerdoc.xArray, layerdoc.yArray);
            }
        } else {
            if (layerdoc.moveLayer_moving(x, y)) {
                pickview.drawTempLine(layerdoc.xArray, layerdoc.yArray);

                // update stack gather
                if (pickWindowType == 1 || pickWindowType == 2) {
                    gatherCorrectionStack();
                } else if (pickWindowType == 3) {
                    // The semblance gather correction uses the moving layer's master points.
                    Line line = layerdoc.getLayer(layerdoc.layerIndex);
                    gatherCorrection(line.masterPoint);
                }
            }
        }

    }

    /**
     * Commits a dragged layer, redraws its window, refreshes gather and cross marks, and records
     * undo; the horizon branch redraws with the selected strand's id.
     */
    private void setMoviedLayer(float x, float y) {
        if (pickWindowType == 1) {
            boolean ok = stackLayerDoc.moveLayer_final(x, y);
            if (ok) {
                pickView.drawLineStack();
                if (stackLayerDoc.curveLine != null) {
                    pickView.drawCurveLineStack(stackLayerDoc.curveLine.id);
                }

                gatherCorrectionStack();
                setCrossMarkSemblance();

                stackLayerDoc.lineDirty = true;
                stackLayerDoc.addUndoSet();
            }
        } else if (pickWindowType == 2) {
            boolean ok = hstackLayerDoc.moveLayer_final(x, y);
            if (ok) {
                hPickView.drawLineStackH(stackLayerDoc.curveLine.id);
                gatherCorrectionStack();
                setCrossMarkSemblance();
                hstackLayerDoc.lineDirty = true;
                hstackLayerDoc.addUndoSet();
            }
        } else if (pickWindowType == 3) {
            boolean ok = semblanceLayerDoc.moveLayer_final(x, y);
            if (ok) {
                vPickView.drawLineSemblance(doc.indexX, doc.indexY);
                // The semblance line is fetched again from the doc so the gather uses its
                // committed master points.
                semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                gatherCorrection(semblanceLayerDoc.tempLine.masterPoint);

                semblanceLayerDoc.lineDirty = true;
                semblanceLayerDoc.addUndoSet();
            }
        }
    }

    /**
     * With no pending points, the first click loads the line under the cursor and copies its
     * master points for editing; later clicks insert a point and update the gather from the edited
     * points. The stack lookup passes -1 for ix, where moveExistPoint and deleteExistPoint pass
     * indexX.
     */
    private void addNewPoint(float x, float y, float rx) {
        if (pickWindowType == 1) {
            if (stackLayerDoc.points.size() == 0) {
                stackLayerDoc.tempLine = stackLayerDoc.getLayer(-1, doc.indexY, -1, x, y);
                if (stackLayerDoc.tempLine != null && stackLayerDoc.tempLine.masterPoint != null) {
                    stackLayerDoc.points = stackLayerDoc.tempLine.copyMasterPoint();
                }
            } else {
                stackLayerDoc.insertPoint(x, y);

                // update gatherCorrectionStack
                gatherCorrectionStack2(1);
            }
            pickView.drawTempLine();
        } else if (pickWindowType == 2) {
            if (hstackLayerDoc.points.size() == 0) {
                hstackLayerDoc.tempLine = hstackLayerDoc.getLayer(doc.indexY, doc.indexY, stackLayerDoc.curveLine.id, x, y);
                if (hstackLayerDoc.tempLine != null && hstackLayerDoc.tempLine.masterPoint != null) {
                    hstackLayerDoc.points = hstackLayerDoc.tempLine.copyMasterPoint();
                }
            } else {
                hstackLayerDoc.insertPoint(x, y);
                gatherCorrectionStack2(2);
            }
            hPickView.drawTempLine();
        } else if (pickWindowType == 3) {
            if (semblanceLayerDoc.points.size() == 0) {
                semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                if (semblanceLayerDoc.tempLine != null && semblanceLayerDoc.tempLine.masterPoint != null) {
                    semblanceLayerDoc.points = semblanceLayerDoc.tempLine.copyMasterPoint();
                }
            } else {
                if (plotParameters.vtOnOffModel == 1) {
                    x = rx * doc.semblanceInfo.nv + 0.5f;
                }
                semblanceLayerDoc.insertPoint(x, y);
                gatherCorrection(semblanceLayerDoc.points);
            }
            vPickView.drawTempLine();
        }
    }

    /**
     * Builds gather correction points for trace ix. Each stack strand on line iy with a same-id
     * horizon contributes the strand's time and the horizon's RMO at that trace, the RMO converted
     * to a semblance screen x. Both lines need a view point within 0.001 of ix. The result is
     * ordered by ascending y.
     */
    private ArrayList getStackVerticalPoints(int ix, int iy) {
        ArrayList list = new ArrayList();
        for (int il = 0; il < stackLayerDoc.getLayerCount(); il++) {
            Line line1 = stackLayerDoc.getLayer(il);
            if (line1.iy == iy) {
                Line line2 = hstackLayerDoc.getLayerByID(line1.id);
                if (line2 != null) {
                    int np1 = line1.getViewPointCount();
                    int np2 = line2.getViewPointCount();
                    Point p1 = null;
                    Point p2 = null;
                    for (int i = 0; i < np1; i++) {
                        Point p = line1.getViewPoint(i);
                        if (Math.abs(p.x - ix) < 0.001f) {
                            p1 = p;
                            break;
                        }
                    }
                    for (int i = 0; i < np2; i++) {
                        Point p = line2.getViewPoint(i);
                        if (Math.abs(p.x - ix) < 0.001f) {
                            p2 = p;
                            break;
                        }
                    }
                    if (p1 != null && p2 != null) {
                        float rmo = doc.getRMOH_ScreenToModel(p2.y);
                        float fitrace = doc.getScreenFromRMO_semblance(rmo);
                        list.add(new Point(fitrace, p1.y, rmo));
                    }
                }
            }
        }
        // Exchange sort: each pass moves the smallest remaining y to position i, so y values 0.8,
        // 0.2, 0.5 end as 0.2, 0.5, 0.8.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Point p1 = (Point) list.get(i);
            for (int j = i + 1; j < size; j++) {
                Point p2 = (Point) list.get(j);
                if (p1.y > p2.y) {// swap 
                    list.remove(j);
                    list.add(j, p1);
                    list.remove(i);
                    list.add(i, p2);
                    p1 = p2;
                }
            }
        }
        return list;
    }

    /**
     * Like getStackVerticalPoints on the current line, but the line being edited (matched by id)
     * is read from the pending points. Type 1 replaces the strand time, type 2 the horizon RMO,
     * each by linear interpolation in the segment bracketing x.
     */
    private ArrayList getStackVerticalPoints2(float x, int id, ArrayList points, int type) {
        ArrayList list = new ArrayList();

        for (int il = 0; il < stackLayerDoc.getLayerCount(); il++) {
            Line line1 = stackLayerDoc.getLayer(il);
            if (line1.iy == doc.indexY) {
                Line line2 = hstackLayerDoc.getLayerByID(line1.id);
                if (line2 != null) {
                    int np1 = line1.getViewPointCount();
                    int np2 = line2.getViewPointCount();
                    Point p1 = null;
                    Point p2 = null;
                    for (int i = 0; i < np1; i++) {
                        Point p = line1.getViewPoint(i);
                        if (Math.abs(p.x - x) < 0.001f) {
                            p1 = p;
                            break;
                        }
                    }
                    for (int i = 0; i < np2; i++) {
                        Point p = line2.getViewPoint(i);
                        if (Math.abs(p.x - x) < 0.001f) {
                            p2 = p;
                            break;
                        }
                    }
                    if (p1 != null && p2 != null) {
                        if (type == 1) { // stack line being edited
                            float rmo = doc.getRMOH_ScreenToModel(p2.y);
                            float fitrace = doc.getScreenFromRMO_semblance(rmo);
                            if (line1.id == id) {
                                for (int i = 1; i < points.size(); i++) {
                                    Point p01 = (Point) points.get(i - 1);
                                    Point p02 = (Point) points.get(i);
                                    if (p01.x <= x && x <= p02.x) {
                                        // Linear interpolation: points (10, 1.0) and (20, 2.0) at
                                        // x = 15 give 1.5. When no pending segment brackets x,
                                        // that strand adds nothing.
                                        float y = p01.y + (x - p01.x) * (p02.y - p01.y) / (p02.x - p01.x);
                                        list.add(new Point(fitrace, y, rmo));
                                        break;
                                    }
                                }
                            } else {
                                list.add(new Point(fitrace, p1.y, rmo));
                            }
                        } else if (type == 2) { // horizon line being edited
                            if (line2.id == id) {
                                for (int i = 1; i < points.size(); i++) {
                                    Point p01 = (Point) points.get(i - 1);
                                    Point p02 = (Point) points.get(i);
                                    if (p01.x <= x && x <= p02.x) {
                                        float y = p01.y + (x - p01.x) * (p02.y - p01.y) / (p02.x - p01.x);
                                        float rmo = doc.getRMOH_ScreenToModel(y);
                                        float fitrace = doc.getScreenFromRMO_semblance(rmo);
                                        list.add(new Point(fitrace, p1.y, rmo));
                                        break;
                                    }
                                }
                            } else {
                                float rmo = doc.getRMOH_ScreenToModel(p2.y);
                                float fitrace = doc.getScreenFromRMO_semblance(rmo);
                                list.add(new Point(fitrace, p1.y, rmo));
                            }
                        }
                    }
                }
            }
        }
        // Same ascending-y ordering as getStackVerticalPoints.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Point p1 = (Point) list.get(i);
            for (int j = i + 1; j < size; j++) {
                Point p2 = (Point) list.get(j);
                if (p1.y > p2.y) {// swap 
                    list.remove(j);
                    list.add(j, p1);
                    list.remove(i);
                    list.add(i, p2);
                    p1 = p2;
                }
            }
        }
        return list;
    }

    /**
     * Type 1 is the press: it loads the line under the cursor into points or, once loaded, finds
     * the point to drag. Type 2 is the drag: the found point takes the new coordinates when
     * movePointOK accepts them, mode 1 for stack and horizon, mode 2 for semblance.
     */
    private void moveExistPoint(float x, float y, float rx, int type) {
        if (pickWindowType == 1) {
            if (type == 1) {
                if (stackLayerDoc.points.size() == 0) {
                    stackLayerDoc.tempLine = stackLayerDoc.getLayer(doc.indexX, doc.indexY, -1, x, y);
                    if (stackLayerDoc.tempLine != null && stackLayerDoc.tempLine.masterPoint != null) {
                        stackLayerDoc.points = stackLayerDoc.tempLine.copyMasterPoint();
                    }
                } else {
                    stackLayerDoc.point = stackLayerDoc.findPoint(x, y);
                }
                pickView.drawTempLine();

            } else if (type == 2) {
                if (stackLayerDoc.point != null) {
                    if (stackLayerDoc.movePointOK(1, x, y)) {
                        stackLayerDoc.point.x = x;
                        stackLayerDoc.point.y = y;
                        pickView.drawTempLine();
                        gatherCorrectionStack2(1);
                    }
                }
            }
        } else if (pickWindowType == 2) {
            if (type == 1) {
                if (hstackLayerDoc.points.size() == 0) {
                    hstackLayerDoc.tempLine = hstackLayerDoc.getLayer(doc.indexY, doc.indexY, stackLayerDoc.curveLine.id, x, y);
                    if (hstackLayerDoc.tempLine != null && hstackLayerDoc.tempLine.masterPoint != null) {
                        hstackLayerDoc.points = hstackLayerDoc.tempLine.copyMasterPoint();
                    }
                } else {
                    hstackLayerDoc.point = hstackLayerDoc.findPoint(x, y);
                }
                hPickView.drawTempLine();

            } else if (type == 2) {
                if (hstackLayerDoc.point != null) {
                    if (hstackLayerDoc.movePointOK(1, x, y)) {
                        hstackLayerDoc.point.x = x;
                        hstackLayerDoc.point.y = y;
                        hPickView.drawTempLine();
                        gatherCorrectionStack2(2);
                    }
                }
            }

        } else if (pickWindowType == 3) {
            if (type == 1) {
                if (semblanceLayerDoc.points.size() == 0) {
                    semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                    if (semblanceLayerDoc.tempLine != null && semblanceLayerDoc.tempLine.masterPoint != null) {
                        semblanceLayerDoc.points = semblanceLayerDoc.tempLine.copyMasterPoint();
                    }
                } else {
                    if (plotParameters.vtOnOffModel == 1) {
                        x = rx * doc.semblanceInfo.nv + 0.5f;
                    }
                    semblanceLayerDoc.point = semblanceLayerDoc.findPoint(x, y);
                }
                vPickView.drawTempLine();

            } else if (type == 2) {
                if (semblanceLayerDoc.point != null) {
                    if (plotParameters.vtOnOffModel == 1) {
                        x = rx * doc.semblanceInfo.nv + 0.5f;
                    }
                    if (semblanceLayerDoc.movePointOK(2, x, y)) {
                        semblanceLayerDoc.point.x = x;
                        semblanceLayerDoc.point.y = y;
                        gatherCorrection(semblanceLayerDoc.points);
                        vPickView.drawTempLine();
                    }
                }
            }
        }
    }

    /**
     * The first click loads the line into points as addNewPoint does; later clicks delete the
     * point at the cursor, and the gather is updated only when a point was removed.
     */
    private void deleteExistPoint(float x, float y, float rx) {
        if (pickWindowType == 1) {
            if (stackLayerDoc.points.size() == 0) {
                stackLayerDoc.tempLine = stackLayerDoc.getLayer(doc.indexX, doc.indexY, -1, x, y);
                if (stackLayerDoc.tempLine != null && stackLayerDoc.tempLine.masterPoint != null) {
                    stackLayerDoc.points = stackLayerDoc.tempLine.copyMasterPoint();
                }
            } else if (stackLayerDoc.deletePoint(x, y)) {
                gatherCorrectionStack2(1);
            }
            pickView.drawTempLine();

        } else if (pickWindowType == 2) {
            if (hstackLayerDoc.points.size() == 0) {
                hstackLayerDoc.tempLine = hstackLayerDoc.getLayer(doc.indexY, doc.indexY, stackLayerDoc.curveLine.id, x, y);
                if (hstackLayerDoc.tempLine != null && hstackLayerDoc.tempLine.masterPoint != null) {
                    hstackLayerDoc.points = hstackLayerDoc.tempLine.copyMasterPoint();
                }
            } else if (hstackLayerDoc.deletePoint(x, y)) {
                gatherCorrectionStack2(2);
            }
            hPickView.drawTempLine();

        } else if (pickWindowType == 3) {
            if (semblanceLayerDoc.points.size() == 0) {
                semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                if (semblanceLayerDoc.tempLine != null && semblanceLayerDoc.tempLine.masterPoint != null) {
                    semblanceLayerDoc.points = semblanceLayerDoc.tempLine.copyMasterPoint();
                }
            } else {
                if (plotParameters.vtOnOffModel == 1) {
                    x = rx * doc.semblanceInfo.nv + 0.5f;
                }
                if (semblanceLayerDoc.deletePoint(x, y)) {
                    gatherCorrection(semblanceLayerDoc.points);
                }
            }
            vPickView.drawTempLine();

        }
    }

    /**
     * Right-click in a point mode writes the pending points back as the edited line's master
     * points, regrids and smooths the line, then redraws, refreshes gather and cross marks and
     * records undo. With no pending points only the window's pending state is cleared.
     */
    private void pointFinished() {
        if (pickWindowType == 1) {
            if (stackLayerDoc.points.size() > 0) {
                stackLayerDoc.tempLine.addMasterPoint(stackLayerDoc.points);
                stackLayerDoc.gridLine(stackLayerDoc.tempLine);
                stackLayerDoc.smoothLine(stackLayerDoc.tempLine, 0);

                stackLayerDoc.points.clear();
                stackLayerDoc.point = null;

                pickView.drawLineStack();
                if (stackLayerDoc.curveLine != null) {
                    pickView.drawCurveLineStack(stackLayerDoc.curveLine.id);
                }

                gatherCorrectionStack();
                setCrossMarkSemblance();

                stackLayerDoc.lineDirty = true;
                stackLayerDoc.addUndoSet();
            }
        } else if (pickWindowType == 2) {
            if (hstackLayerDoc.points.size() > 0) {
                hstackLayerDoc.tempLine.addMasterPoint(hstackLayerDoc.points);
                hstackLayerDoc.gridLine(hstackLayerDoc.tempLine);
                hstackLayerDoc.smoothLine(hstackLayerDoc.tempLine, 0);

                hstackLayerDoc.points.clear();
                hstackLayerDoc.point = null;

                hPickView.drawLineStackH(stackLayerDoc.curveLine.id);
                gatherCorrectionStack();
                setCrossMarkSemblance();

                hstackLayerDoc.lineDirty = true;
                hstackLayerDoc.addUndoSet();
            }
        } else if (pickWindowType == 3) {
            if (semblanceLayerDoc.points.size() > 0) {
                semblanceLayerDoc.tempLine.addMasterPoint(semblanceLayerDoc.points);
                semblanceLayerDoc.gridLine(semblanceLayerDoc.tempLine);
                semblanceLayerDoc.smoothLine(semblanceLayerDoc.tempLine, 0);

                semblanceLayerDoc.points.clear();
                semblanceLayerDoc.point = null;

                vPickView.drawLineSemblance(doc.indexX, doc.indexY);
                gatherCorrection(semblanceLayerDoc.tempLine.masterPoint);
                semblanceLayerDoc.lineDirty = true;
                semblanceLayerDoc.addUndoSet();
            }
        }
        clearParameters(pickWindowType);
    }

    // smooth line from screen
    private void smoothLine(float x, float y) {
        // Smooths the layer under the cursor over plotParameters.lineSmoothPoints; the horizon
        // window passes the selected strand's id.
        if (pickWindowType == 1) {
            boolean ok = stackLayerDoc.smoothLayer(doc.indexX, doc.indexY, -1, x, y, plotParameters.lineSmoothPoints);
            if (ok) {
                pickView.drawLineStack();
                gatherCorrectionStack();
                setCrossMarkSemblance();
                stackLayerDoc.lineDirty = true;
                stackLayerDoc.addUndoSet();
            }
        } else if (pickWindowType == 2) {
            boolean ok = hstackLayerDoc.smoothLayer(doc.indexX, doc.indexY, stackLayerDoc.curveLine.id, x, y, plotParameters.lineSmoothPoints);
            if (ok) {
                hPickView.drawLineStackH(stackLayerDoc.curveLine.id);
                gatherCorrectionStack();
                setCrossMarkSemblance();
                hstackLayerDoc.lineDirty = true;
                hstackLayerDoc.addUndoSet();
            }
        } else if (pickWindowType == 3) {
            boolean ok = semblanceLayerDoc.smoothLayer(doc.indexX, doc.indexY, -1, x, y, plotParameters.lineSmoothPoints);
            if (ok) {
                vPickView.drawLineSemblance(doc.indexX, doc.indexY);
                semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                gatherCorrection(semblanceLayerDoc.tempLine.masterPoint);
                semblanceLayerDoc.lineDirty = true;
                semblanceLayerDoc.addUndoSet();

            }
        }

    }

    /**
     * Routes a strand file to its document by the tag in its name, in lower or upper case; names
     * without a tag are ignored. After a successful load the line buttons are recolored.
     */
    public void loadStrands(String fileName) {
        boolean ok = false;

        if (fileName.contains("_update_xt") || fileName.contains("_update_XT")) {
            ok = stackLayerDoc.loadLines(fileName);
            if (ok) {
                pickView.drawLineStack();
                gatherCorrectionStack();
                setCrossMarkSemblance();
            }
        } else if (fileName.contains("_update_vx") || fileName.contains("_update_VX")) {
            ok = hstackLayerDoc.loadLines(fileName);
            if (ok) {
                if (stackLayerDoc.curveLine == null) {
                    hPickView.drawLineStackH(-1);
                } else {
                    hPickView.drawLineStackH(stackLayerDoc.curveLine.id);
                }
                gatherCorrectionStack();
                setCrossMarkSemblance();
            }
        } else if (fileName.contains("_update_vt") || fileName.contains("_update_VT")) {
            ok = semblanceLayerDoc.loadLines(fileName);
            if (ok) {
                plot.drawVerticalPickLine();
                vPickView.drawLineSemblance(doc.indexX, doc.indexY);
                semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                if (semblanceLayerDoc.tempLine != null) {
                    gatherCorrection(semblanceLayerDoc.tempLine.masterPoint);
                }
            }
        }

        if (ok) {
            updateListButton();
        }
    }

    /**
     * Opens the thickness dialog on plotParameters with this view as listener; updateLineThickness
     * applies changes to all four pick views.
     */
    private void changeThickness() {
        Frame frame = JOptionPane.getFrameForComponent(this);
        RmoLineThicknessDialog d = new RmoLineThicknessDialog(frame, plotParameters, this);
        d.pack();
        WindowUtil.show(frame, d, 0.1f, 0.1f);
    }

    public void updateLineThickness() {
        pickView.changeThickness();
        hPickView.changeThickness();
        vPickView.changeThickness();
        v2PickView.changeThickness();
    }

    /**
     * Opens the color dialog the same way; updateLineColor recolors all four pick views.
     */
    private void changeLineColor() {
        Frame frame = JOptionPane.getFrameForComponent(this);
        RmoLineColorDialog d = new RmoLineColorDialog(frame, plotParameters, this);
        d.pack();
        WindowUtil.show(frame, d, 0.1f, 0.1f);
    }

    public void updateLineColor() {
        pickView.changeColors();
        hPickView.changeColors();
        vPickView.changeColors();
        v2PickView.changeColors();
    }

    /**
     * Toggles the bar and stores 1 or 0 in colorbarOnOff, which initPlot reads to restore it.
     */
    private void onoffColorBar() {
        boolean onoff = !colorBar.isVisible();
        colorBar.setVisible(onoff);
        if (onoff) // on
        {
            plotParameters.colorbarOnOff = 1;
        } else// off
        {
            plotParameters.colorbarOnOff = 0;
        }
        plotParameters.save();
    }

    private void cubeSlice() {

        pickType = CUBESLICE;
    }

    /**
     * Slice picking acts only in the stack window; doc.findSliceLine is given the pressed trace
     * and time.
     */
    private void cubeSlice_init(int trace, float time) {
        if (pickWindowType != 1) {
            return;
        }

        doc.findSliceLine(trace, time);
    }

    /**
     * doc.findSlice decides what the drag moves: 1 sets indexX to the one-based trace minus one, 2
     * sets indexT to the time, and any other value ignores the drag.
     */
    private void cubeSlice_move(int trace, float time) {
        if (pickWindowType != 1) {
            return;
        }

        if (doc.findSlice == 1) {
            doc.indexX = trace - 1;
        } else if (doc.findSlice == 2) {
            doc.indexT = time;
        } else {
            return;
        }

        plot.drawSliceLine();
    }

    /**
     * On release, a moved trace replots with updatePlotTask(3) and refreshes the pick line and
     * cross marks; a moved time deselects the curve, redraws horizons with -1 and replots with
     * updatePlotTask(2).
     */
    private void cubeSlice_final(int trace, float time) {
        if (pickWindowType != 1) {
            return;
        }

        if (doc.findSlice == 1) {
            plot.updatePlotTask(3);
            plot.drawVerticalPickLine();
            setCrossMarkSemblance();
        } else if (doc.findSlice == 2) {
            plot.vxCurveBtn.setSelected(false);
            plot.onOffVX(true);
            plot.onoffText(true);
            hPickView.drawLineStackH(-1);
            plot.updatePlotTask(2);
        } else {
            return;
        }
        plot.updateText();
    }
    
    private void selectHorizon(){
        pickType = SELECTHORIZON;
    }
    
    /**
     * Stack window only. A click on a stack strand selects it as curveLine and shows its curve; a
     * click elsewhere, or any click while the curve button is disabled, tries a nearby semblance
     * line instead.
     */
    private void selectHorizon(int trace, float time) {
        if (pickWindowType != 1) {
            return;
        }

        if (!plot.vxCurveBtn.isEnabled()) {
            selectVerticalLine(trace, time);
            return;
        }

        int index = stackLayerDoc.findLayerStack(doc.indexY, trace, time);
        if (index >= 0) {
            plot.vxCurveBtn.setSelected(true);
            plot.onOffVX(false);
            plot.onoffText(false);

            stackLayerDoc.curveLine = stackLayerDoc.getLayer(index);
            plot.updateCurvePlot(stackLayerDoc.curveLine.id);
        } else {
            selectVerticalLine(trace, time);
        }
    }

    private void selectVerticalLine(int trace, float time) {
        // The tolerance is one percent of the trace count, at least 1. Example: nx = 450 gives dn
        // = 4, so a click on trace 120 matches a semblance line with ix from 116 to 122.
        int dn = doc.stackInfo.nx / 100;
        if (dn == 0) {
            dn = 1;
        }

        int nl = semblanceLayerDoc.getLayerCount();
        for (int i = 0; i < nl; i++) {
            Line line = semblanceLayerDoc.getLayer(i);
            // line.ix is zero-based and trace one-based, hence the +1. The first match is passed
            // on as a one-based trace, so cubeSlice_move sets indexX to line.ix.
            if (line.iy == doc.indexY && Math.abs(line.ix - trace + 1) < dn) {

                doc.findSlice = 1;
                cubeSlice_move(line.ix + 1, time);
                cubeSlice_final(line.ix + 1, time);
                return;
            }
        }
    }

    /**
     * The popup is built once and reused; each item undoes one of the three docs.
     */
    private void undo() {
        if (undoPopupMenu == null) {
            undoPopupMenu = new JPopupMenu();
            JMenuItem menuItem1 = new JMenuItem("Undo Stack");
            JMenuItem menuItem2 = new JMenuItem("Undo Horizon");
            JMenuItem menuItem3 = new JMenuItem("Undo Semblance");
            undoPopupMenu.add(menuItem1);
            undoPopupMenu.add(menuItem2);
            undoPopupMenu.add(menuItem3);

            ActionListener l = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                    undo1();
                }
            };
            menuItem1.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                    undo2();
                }
            };
            menuItem2.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                    undo3();
                }
            };
            menuItem3.addActionListener(l);
        }
        undoPopupMenu.show(viewToolBar.getUndoButton(), 0, 0);
    }

    /**
     * Built once like the undo popup; each item redoes one of the three docs.
     */
    private void redo() {
        if (redoPopupMenu == null) {
            redoPopupMenu = new JPopupMenu();
            JMenuItem menuItem1 = new JMenuItem("Redo Stack");
            JMenuItem menuItem2 = new JMenuItem("Redo Horizon");
            JMenuItem menuItem3 = new JMenuItem("Redo Semblance");
            redoPopupMenu.add(menuItem1);
            redoPopupMenu.add(menuItem2);
            redoPopupMenu.add(menuItem3);

            ActionListener l = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                    redo1();
                }
            };
            menuItem1.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                    redo2();
                }
            };
            menuItem2.addActionListener(l);

            l = new ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent event) {
                    redo3();
                }
            };
            menuItem3.addActionListener(l);
        }
        redoPopupMenu.show(viewToolBar.getRedoButton(), 0, 0);
    }

    private void undo1() {
        undo_redo_updateStack(stackLayerDoc.getUndoSet());
    }

    private void undo2() {
        undo_redo_updateHorizon(hstackLayerDoc.getUndoSet());
    }

    private void undo3() {
        undo_redo_updateSemblance(semblanceLayerDoc.getUndoSet());

    }

    private void redo1() {
        undo_redo_updateStack(stackLayerDoc.getRedoSet());
    }

    private void redo2() {
        undo_redo_updateHorizon(hstackLayerDoc.getRedoSet());

    }

    private void redo3() {
        undo_redo_updateSemblance(semblanceLayerDoc.getRedoSet());

    }

    /**
     * getUndoSet and getRedoSet report whether anything changed, and the views refresh only then;
     * no new undo set is recorded here.
     */
    private void undo_redo_updateStack(boolean b) {
        if (b) {

            pickView.drawLineStack();
            gatherCorrectionStack();
            setCrossMarkSemblance();

            stackLayerDoc.lineDirty = true;
        }
    }

    /**
     * Horizons are redrawn only while a strand is selected and the curve button is on.
     */
    private void undo_redo_updateHorizon(boolean b) {
        if (b && stackLayerDoc.curveLine != null && plot.vxCurveBtn.isSelected()) {
            hPickView.drawLineStackH(stackLayerDoc.curveLine.id);
            gatherCorrectionStack();
            setCrossMarkSemblance();

            hstackLayerDoc.lineDirty = true;
        }
    }

    /**
     * The semblance gather is recomputed only when gatherCorrectionPriority is 2 and a line exists
     * at the current position.
     */
    private void undo_redo_updateSemblance(boolean b) {
        if (b) {
            vPickView.drawLineSemblance(doc.indexX, doc.indexY);
            if (plotParameters.gatherCorrectionPriority == 2) {
                semblanceLayerDoc.tempLine = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
                if (semblanceLayerDoc.tempLine != null) {
                    gatherCorrection(semblanceLayerDoc.tempLine.masterPoint);
                }
            }
            semblanceLayerDoc.lineDirty = true;
        }
    }
    /**
     * Set by any handled drag; mouseReleased acts only when a drag happened since the last press.
     */
    private boolean isDragged;

    /**
     * Records the window for the handlers below, then acts by pickType. In ADDLAYER and the point
     * modes a right-click finishes the pick; the other modes ignore rightClick.
     */
    public void mousePressed(int type, int trace, float time, float rx, boolean rightClick) {
        pickWindowType = type;
        if (pickType == ADDLAYER) {
            if (rightClick) {
                addNewLayerFinal();
            } else {
                // Focus lets keyPressed receive Backspace or Delete to drop the last point.
                requestFocus(); // set request focus
                addNewLayerPoint(trace, time, rx);
            }
        } else if (pickType == DELETELAYER) {
            deleteExistLayer(trace, time);
        } else if (pickType == MOVELAYER) {
            moveExistLayer(trace, time, false);
        } else if (pickType == ADDPOINT) {
            if (rightClick) {
                pointFinished();
            } else {
                addNewPoint(trace, time, rx);
            }
        } else if (pickType == MOVEPOINT) {
            if (rightClick) {
                pointFinished();
            } else {
                moveExistPoint(trace, time, rx, 1);
            }
        } else if (pickType == DELETEPOINT) {
            if (rightClick) {
                pointFinished();
            } else {
                deleteExistPoint(trace, time, rx);
            }
        } else if (pickType == SELECTHORIZON) {
            selectHorizon(trace, time);
        } else if (pickType == SMOOTHLINE) {
            smoothLine(trace, time);
        } else if (pickType == CUBESLICE) {
            cubeSlice_init(trace, time);
        }
        isDragged = false;
    }

    /**
     * Only MOVELAYER, MOVEPOINT and CUBESLICE respond to drags; the other modes return without
     * setting isDragged.
     */
    public void mouseDragged(int type, int trace, float time, float rx) {
        pickWindowType = type;
        if (pickType == MOVELAYER) {
            moveExistLayer(trace, time, true);
        } else if (pickType == MOVEPOINT) {
            moveExistPoint(trace, time, rx, 2);
        } else if (pickType == CUBESLICE) {
            cubeSlice_move(trace, time);
        } else {
            return;
        }
        isDragged = true;
    }

    /**
     * MOVEPOINT needs no release step because each drag already moved the point; a right-click
     * commits it.
     */
    public void mouseReleased(int type, int trace, float time, float rx) {
        pickWindowType = type;
        if (!isDragged) {
            return;
        }
        if (pickType == MOVELAYER) {
            setMoviedLayer(trace, time);
        } else if (pickType == CUBESLICE) {
            cubeSlice_final(trace, time);
        }
    }

    /**
     * 1.25 and 0.8 are reciprocals, so one step up followed by one down restores the amplitude.
     */
    private void amplitudeUp() {
        plot.updateAmplitude(1.25f);
    }

    private void amplitudeDown() {
        plot.updateAmplitude(0.8f);
    }

    private void zoomInZ() {
        plot.updateViewSize(1, 1.25f);
    }

    private void zoomOutZ() {
        plot.updateViewSize(1, 0.8f);
    }

    /**
     * Horizontal zoom applies the inverse factor to the first argument: zooming in passes 0.8.
     */
    private void zoomInH() {
        plot.updateViewSize(0.8f, 1f);
    }

    private void zoomOutH() {
        plot.updateViewSize(1.25f, 1f);
    }
    /**
     * Shared visibility of picked lines on all four pick views.
     */
    private boolean showStrands = true;

    private void onOffStrand() {
        showStrands = !showStrands;
        pickView.onOffLayers(showStrands);
        hPickView.onOffLayers(showStrands);
        vPickView.onOffLayers(showStrands);
        v2PickView.onOffLayers(showStrands);
    }

    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE || ke.getKeyCode() == KeyEvent.VK_DELETE) {
            removeLastPoint();
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

    private void traceControl() {
        plot.OpenControlPanel();
    }

    /**
     * Field model from createModel, buildVX or buildXT; null until one is requested, and disposed
     * whenever it is replaced or the line changes.
     */
    LayerFieldModel model;
    /**
     * Created in initPlot and fed correction points by the gather correction methods.
     */
    private GatherCorrection gather;

    // XY line buttons
    class XYButtonAction implements ActionListener {

        /**
         * The button text is the four-digit line number, so "0007" selects line index 6.
         */
        public void actionPerformed(ActionEvent event) {
            String msg = event.getActionCommand();

            int ipanel = Integer.parseInt(msg) - 1;

            setPlotXY(ipanel);
        }
    }

    /**
     * Clicking the current line does nothing. When IsSaveFile returns true, after the user agreed
     * to save and saveAllModel got the target line, the switch is not made here.
     */
    private void setPlotXY(int ipanel) {
        if (ipanel == doc.indexY) {
            return;
        }

        if (IsSaveFile(ipanel)) {
            return;
        }

        nextPanel(ipanel);
    }

    /**
     * Recolors the old button (green with strands, else the panel color) and the new one blue. It
     * then clears the selection, field model and lines, and replots with runPlot(2), which also
     * reloads the velocity model.
     */
    public void nextPanel(int ipanel) {
        JButton b = (JButton) buttonList.get(doc.indexY);
        if (!hasStrands(semblanceLayerDoc, doc.indexY) && !hasStrands(stackLayerDoc, doc.indexY)) {
            b.setBackground(xyPanel.getBackground());
        } else {
            b.setBackground(Color.green);
        }

        b = (JButton) buttonList.get(ipanel);
        b.setBackground(Color.blue);

        doc.indexY = ipanel;

        plot.vxCurveBtn.setSelected(false);
        stackLayerDoc.curveLine = null;
        if (model != null) {
            model.dispose();
        }
        model = null;
        pickView.clearLines();
        hPickView.clearLines();
        vPickView.clearLines();
        runPlot(2);
    }

    /**
     * Recolors every line button from hasStrands and keeps the current line blue.
     */
    public void updateListButton() {
        for (int i = 0; i < buttonList.size(); i++) {
            JButton b = (JButton) buttonList.get(i);
            if (!hasStrands(semblanceLayerDoc, i) && !hasStrands(stackLayerDoc, i)) {
                b.setBackground(xyPanel.getBackground());
            } else {
                b.setBackground(Color.green);
            }
            b = (JButton) buttonList.get(doc.indexY);
            b.setBackground(Color.blue);
        }
    }

    /**
     * Builds a type 1 field model from stack strands and horizons on the stack grid;
     * displayVelocityModel calls this before loading a model file when no model exists.
     */
    public void createModel() {
        model = new LayerFieldModel(JOptionPane.getFrameForComponent(this), this,
                stackLayerDoc, hstackLayerDoc, 1, doc.indexY,
                doc.stackInfo.minV, doc.stackInfo.maxV, doc.stackInfo.nv,
                doc.stackInfo.minX, doc.stackInfo.minT,
                doc.stackInfo.maxX, doc.stackInfo.maxT,
                doc.stackInfo.dx, doc.stackInfo.dt, doc.stackInfo.nx, doc.stackInfo.nt, doc.stackInfo.iunit);
        model.addListener(this);
    }

    /**
     * Replaces the field model with one built from semblance lines, using the semblance velocity
     * range over the stack grid; types 3 and 4 build, any other type loads.
     */
    private void buildVX(final int type) {
        if (model != null) {
            model.dispose();
        }

        model = new LayerFieldModel(JOptionPane.getFrameForComponent(this), this,
                semblanceLayerDoc, null, type, doc.indexY,
                doc.semblanceInfo.minV, doc.semblanceInfo.maxV, doc.semblanceInfo.nv,
                doc.stackInfo.minX, doc.stackInfo.minT,
                doc.stackInfo.maxX, doc.stackInfo.maxT,
                doc.stackInfo.dx, doc.stackInfo.dt, doc.stackInfo.nx, doc.stackInfo.nt, doc.stackInfo.iunit);
        model.addListener(this);
        if (type != 3 && type != 4) {
            model.load(type);
        } else {
            model.build();
        }
    }

    /**
     * Replaces the field model with one built from stack strands and horizons, as createModel
     * does, and builds it at once.
     */
    private void buildXT() {
        if (model != null) {
            model.dispose();
        }
        model = new LayerFieldModel(JOptionPane.getFrameForComponent(this), this,
                stackLayerDoc, hstackLayerDoc, 1, doc.indexY,
                doc.stackInfo.minV, doc.stackInfo.maxV, doc.stackInfo.nv,
                doc.stackInfo.minX, doc.stackInfo.minT,
                doc.stackInfo.maxX, doc.stackInfo.maxT,
                doc.stackInfo.dx, doc.stackInfo.dt, doc.stackInfo.nx, doc.stackInfo.nt, doc.stackInfo.iunit);
        model.addListener(this);
        model.build();
    }

    /**
     * Renders a map as an image on pickView.modelLayer and sets the title, radio item and color
     * bar for displayType (10 RMO map, otherwise velocity). null restores the project title and
     * selects SEGY traces without touching the image.
     */
    public void updateModel(float[][] data) {
        Frame frame = JOptionPane.getFrameForComponent(this);
        if (data == null) {
            frame.setTitle("UPDATE - " + doc.projectFileName);
            displayMenuItem0.setSelected(true);
            return;
        } else if (displayType == 10) {
            displayMenuItem10.setSelected(true);
        } else if (displayType == 11) {
            displayMenuItem11.setSelected(true);
        }
        if (displayType == 10) {
            frame.setTitle("UPDATE - " + model.rmoFileName);
        } else {
            frame.setTitle("UPDATE - " + model.velocityFileName);
        }

        if (displayType == 10) {
            colorBar.updateLabel(model.rmsVelocityMin, model.rmsVelocityMax);
            colorBar.setColorBarName("RMO");
        } else {
            colorBar.updateLabel(model.vVelocityMin, model.vVelocityMax);
            colorBar.setColorBarName("Velocity");
        }
        Color[] color = colorBar.getColors();

        // The image spans x from 0 to numTrace + 0.5 and z from 0 to the stack time range; 300
        // traces give xMax 300.5.
        float xMin = 0;
        float zMin = 0;
        float xMax = doc.getNumTrace() + 0.5f;
        float zMax = doc.stackInfo.maxT - doc.stackInfo.minT;


        pickView.modelLayer.removeAllShapes();
        pickView.modelLayer.setVisible(true);

        new CreateImage(pickView.modelLayer, color, data, xMin, zMin, xMax, zMax);
    }

    /**
     * Type 0 hides the model image and shows traces. For 10 or 11 a map already in memory is shown
     * directly; otherwise a model is created if needed and the file from getFileName2 is loaded
     * with mode 1 for RMO or 2 for velocity. A missing file shows an error and reselects SEGY
     * traces.
     */
    private void displayVelocityModel(int type) {
        if (type == 0) {
            Frame frame = JOptionPane.getFrameForComponent(this);
            frame.setTitle("UPDATE - " + doc.projectFileName);

            pickView.modelLayer.setVisible(false);
            displayType = type;
            displayMenuItem0.setSelected(true);
            pickView.repaint();

            colorBar.updateLabel(doc.modelVmin, doc.modelVmax);
            colorBar.setColorBarName("Velocity");

            return;
        }

        if (model != null) {
            if (type == 10 && model.rmsVelocity == null) {
            } else if (type == 11 && model.vVelocity == null) {
            } else {
                displayType = type;
                if (type == 10) {
                    updateModel(model.rmsVelocity);
                } else if (type == 11) {
                    updateModel(model.vVelocity);
                }
                pickView.repaint();
                return;
            }
        }
        if (model == null) {
            createModel();
        }

        if (type == 10) {
            String fileName = doc.getFileName2("_update_rmo", ".mdl");
            if (fileName == null) {
                Frame frame = JOptionPane.getFrameForComponent(this);
                String msg = "No RMO Map file : ";
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);

                displayMenuItem0.setSelected(true);
                return;
            }
            model.loadAllModel(fileName, 1);
        } else if (type == 11) {
            String fileName = doc.getFileName2("_update_velocity", ".mdl");
            if (fileName == null) {
                Frame frame = JOptionPane.getFrameForComponent(this);
                String msg = "No Velocity Model file : ";
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);

                displayMenuItem0.setSelected(true);
                return;
            }
            model.loadAllModel(fileName, 2);
        }
    }

    /**
     * Recomputes the gather for the current trace: priority 2 uses the semblance line at indexX
     * and indexY, skipped if none; otherwise the stack path, which acts only at priority 1.
     */
    public void gatherCorrection() {
        vPickView.rv2LineLayer.removeAllShapes();

        if (plotParameters.gatherCorrectionPriority == 2) { // rmo line
            Line line = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
            if (line != null) {
                gatherCorrection(line.masterPoint);
            }
        } else {
            gatherCorrectionStack();
        }
    }

    /**
     * Like gatherCorrection, but restores the uncorrected gather when priority 2 finds no
     * semblance line or when priority is 0.
     */
    public void gatherCorrection2() {
        vPickView.rv2LineLayer.removeAllShapes();

        if (plotParameters.gatherCorrectionPriority == 2) { // rmo line
            Line line = semblanceLayerDoc.getLayer(doc.indexX, doc.indexY);
            if (line != null) {
                gatherCorrection(line.masterPoint);
            } else {
                plot.restoreGatherData();
            }
        } else if (plotParameters.gatherCorrectionPriority == 1) {
            gatherCorrectionStack();
        } else if (plotParameters.gatherCorrectionPriority == 0) {
            plot.restoreGatherData();
        }
    }

    /**
     * Priority 1 only. Uses strand and horizon pairs at the current one-based trace, restoring the
     * original gather when there are none. The start sample is getTop divided by stackInfo.dt and
     * truncated, for example 0.5 / 0.004 = 125.
     */
    private void gatherCorrectionStack() {
        if (plotParameters.gatherCorrectionPriority != 1) {
            return;
        }
        ArrayList masterPoint = this.getStackVerticalPoints(doc.indexX + 1, doc.indexY);
        if (masterPoint.size() == 0) {
            plot.restoreGatherData();
        } else {
            float z = stackLayerDoc.getTop(doc.indexX, doc.indexY);
            z /= doc.stackInfo.dt;

            gather.update(masterPoint, (int) z);
        }
    }

    /**
     * Live variant while editing points: returns early when the current trace lies outside the
     * edited line, or when the segment bracketing it matches the stored line within 0.001, so
     * edits elsewhere on the line leave the gather alone.
     */
    private void gatherCorrectionStack2(int type) {
        if (plotParameters.gatherCorrectionPriority != 1) {
            return;
        }
        Line line = null;
        ArrayList points = null;
        if (type == 1) {
            line = stackLayerDoc.tempLine;
            points = stackLayerDoc.points;
        } else if (type == 2) {
            line = hstackLayerDoc.tempLine;
            points = hstackLayerDoc.points;
        }
        if (line != null && points != null) {
            Point p1 = line.getFirstMasterPoint();
            Point p2 = line.getLastMasterPoint();
            float x = doc.indexX + 1.0f;
            if (x < p1.x || x > p2.x) {
                return;
            }

            Point p11 = null;
            Point p12 = null;
            Point p21 = null;
            Point p22 = null;

            for (int i = 1; i < line.getMasterPointCount(); i++) {
                p11 = line.getMasterPoint(i - 1);
                p12 = line.getMasterPoint(i);
                if (p11.x <= x && x <= p12.x) {
                    break;
                }
            }

            for (int i = 1; i < points.size(); i++) {
                p21 = (Point) points.get(i - 1);
                p22 = (Point) points.get(i);
                if (p21.x <= x && x <= p22.x) {
                    break;
                }
            }

            // the segment around the current trace is unchanged
            if (p11 != null && p12 != null && p21 != null && p22 != null
                    && (Math.abs(p11.x - p21.x) < 0.001f && Math.abs(p11.y - p21.y) < 0.001f) && (Math.abs(p12.x - p22.x) < 0.001f && Math.abs(p12.y - p22.y) < 0.001f)) {
                return;
            }

            ArrayList masterPoint = this.getStackVerticalPoints2(x, line.id, points, type);
            if (masterPoint.size() == 0) {
                plot.restoreGatherData();
            } else {
                float z = stackLayerDoc.getTop(doc.indexX, doc.indexY);
                z /= doc.stackInfo.dt;

                gather.update(masterPoint, (int) z);
            }
        }
    }

    /**
     * Priority 2 only: applies the semblance master points to both the gather and doc.modelInfo,
     * from the same start sample as the stack path.
     */
    private void gatherCorrection(ArrayList masterPoint) {
        if (plotParameters.gatherCorrectionPriority != 2) {
            return;
        }
        float z = stackLayerDoc.getTop(doc.indexX, doc.indexY);
        z /= doc.stackInfo.dt;
        gather.update(masterPoint, (int) z);
        doc.modelInfo.update(masterPoint, (int) z);
    }

    /**
     * Updates only doc.modelInfo, not the gather, while semblance points are added or removed;
     * skipped at priority 1.
     */
    private void rvCorrection(ArrayList masterPoint) {
        if (plotParameters.gatherCorrectionPriority == 1) {
            return;
        }
        float z = stackLayerDoc.getTop(doc.indexX, doc.indexY);
        z /= doc.stackInfo.dt;

        doc.modelInfo.update(masterPoint, (int) z);
    }

    /**
     * Passes new gather samples to the plot with np and nt unchanged.
     */
    public void updateGather(float[] gth, int np, int nt) {
        plot.changeGatherData(gth, np, nt);
    }

    public void updateSemblanceVelicity(double[] x, double[] z, int n) {
        vPickView.drawRVFunctionLine(n, x, z, doc.time_depth_type, 2);
    }

    /**
     * Marks where the current trace's strand and horizon pairs fall on the semblance panel.
     */
    public void setCrossMarkSemblance() {
        ArrayList masterPoint = this.getStackVerticalPoints(doc.indexX + 1, doc.indexY);
        vPickView.setCrossMarkSemblance(masterPoint);
    }

    /**
     * Smooths the map currently displayed and marks it dirty so IsSaveFile and stackSegy save it;
     * with traces displayed nothing happens.
     */
    private void smoothModel() {
        if (displayType == 10) {
            smoothModel(model.rmsVelocity);
            model.rmsDirty = true;
        } else if (displayType == 11) {
            smoothModel(model.vVelocity);
            model.vDirty = true;
        } else {
            return;
        }
        pickView.repaint();
    }

    /**
     * Smooths data through model.smoothLayer and repaints the image with the same extent as
     * updateModel, leaving the title and color bar labels as they were.
     */
    public void smoothModel(float[][] data) {
        model.smoothLayer(data, 0, 0);
        Color[] color = colorBar.getColors();

        float xMin = 0;
        float zMin = 0;
        float xMax = doc.getNumTrace() + 0.5f;
        float zMax = doc.stackInfo.maxT - doc.stackInfo.minT;


        pickView.modelLayer.removeAllShapes();
        pickView.modelLayer.setVisible(true);

        new CreateImage(pickView.modelLayer, color, data, xMin, zMin, xMax, zMax);
    }

    /**
     * Needs an RMO map in memory; builds the velocity model from it and shows it as displayType
     * 11.
     */
    private void buildVelocityModel() {
        if (model == null || model.rmsVelocity == null) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
                    "No RMO Map", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        model.buildVelocity(0);

        displayType = 11;
        this.updateModel(model.vVelocity);
    }

    /**
     * Needs an RMO map and at least one stack strand on the current line; the strands of that line
     * are handed to the model.
     */
    private void buildVelocityModel2() {
        if (model == null || model.rmsVelocity == null) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
                    "No RMO Map", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        ArrayList lineVector = new ArrayList();
        for (int il = 0; il < stackLayerDoc.getLayerCount(); il++) {
            Line line = stackLayerDoc.getLayer(il);
            if (line.iy == doc.indexY) {
                lineVector.add(line);
            }
        }

        if (lineVector.size() == 0) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this),
                    "Warning: No Picked Strands", "Warning", JOptionPane.WARNING_MESSAGE);
            return;
        }

        model.buildVelocityFromRMOMapAndHorizon(lineVector);
    }

    /**
     * Collects per-line velocity model files and their Y positions, proposes a new output name,
     * and opens FileNameDialog with this view as listener; the two-argument buildCube takes the
     * same lists and output name.
     */
    private void buildCube() {
        ArrayList[] mapFileNames = getMapFileName();
        if (mapFileNames == null) {
            return;
        }

        String outfile = doc.getFileNameNew("_update_rmovel", ".mdlx");
        Frame frame = JOptionPane.getFrameForComponent(this);
        FileNameDialog d = new FileNameDialog(frame, mapFileNames, outfile, this);

        d.pack();
        WindowUtil.show(frame, d, 0.5f, 0.5f);
    }

    /**
     * Builds the cube on the stack grid, with the z step and origin multiplied by 1000, so dt
     * 0.004 gives dz 4. Progress and messages go to the status bar; dataUpdate is ignored.
     */
    public void buildCube(ArrayList[] mapFileNames, String outfile) {
        Frame frame = JOptionPane.getFrameForComponent(this);
        int nx = doc.stackInfo.nx;
        int ny = doc.stackInfo.ny;
        int nz = doc.stackInfo.nt;
        float dx = doc.stackInfo.dx;
        float dy = doc.stackInfo.dy;
        float dz = doc.stackInfo.dt * 1000;
        float x0 = doc.stackInfo.minX;
        float y0 = doc.stackInfo.minY;
        float z0 = doc.stackInfo.minT * 1000;
        int unit = doc.stackInfo.iunit;
        MdlxBuilder builder = new MdlxBuilder(frame, nx, ny, nz, dx, dy, dz, x0, y0, z0, unit, mapFileNames, outfile);
        MdlxBuilder.Listener listener = new MdlxBuilder.Listener() {

            public void messageUpdate(float v) {
                statusUpdate(v);
            }

            public void messageUpdate(String msg) {
                statusUpdate(msg);
            }

            public void dataUpdate(String filename) {
            }
        };

        builder.AddListener(listener);
        builder.start();
    }

    private ArrayList[] getMapFileName() {
        Frame frame = JOptionPane.getFrameForComponent(this);
        ArrayList[] list = new ArrayList[2];
        list[0] = new ArrayList();
        list[1] = new ArrayList();

        String err = "";

        for (int i = 1; i <= doc.stackInfo.ny; i++) {
            if (hasStrands(semblanceLayerDoc, i - 1) || hasStrands(stackLayerDoc, i - 1)) {
                String name = doc.getFileName3(i, "_update_velocity", ".mdl");
                if (name != null) {
                    float y = doc.stackInfo.minY + doc.stackInfo.dy * (i - 1);
                    list[0].add(name);
                    list[1].add(new Float(y));
                } else {
                    err += "Line" + i + " does not have velocity model.\n";
                }
            }
        }

        if (list[0].size() == 0) {
            String msg = "Warning: No Velocity Model";
            JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);

            return null;
        } else if (err.length() > 2) {
            err += "Continue ?";
            int reply = JOptionPane.showConfirmDialog(frame, err, "Warning", JOptionPane.YES_NO_OPTION);
            if (reply != JOptionPane.YES_OPTION) {
                return null;
            }
        }

        return list;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    /**
     * Registered on the toolbar slider, so transparency is applied once the knob is released.
     */
    public void mouseReleased(MouseEvent e) {
        int i = viewToolBar.getSliderButton().getValue();
        updateSlider(i);
    }

    /**
     * Changes of 5 or less are ignored: with 50 stored, 54 is skipped while 56 is saved and
     * redrawn.
     */
    private void updateSlider(int i) {
        if (Math.abs(plotParameters.transparency - i) <= 5) {
            return;
        }
        plotParameters.transparency = i;
        plotParameters.save();
        plot.drawModelXT(pickView.imageLayer);
    }

    /**
     * Asks whether to save the dirty RMO map, velocity model or both. On yes, saveAllModel gets
     * type 0 for both, 1 for RMO, 2 for velocity, plus the target line, and true is returned so
     * the caller stops; no model, nothing dirty or a no answer gives false.
     */
    public boolean IsSaveFile(int ipanel) {
        if (model == null) {
            return false;
        }

        if (model.rmsDirty || model.vDirty) {
            int type = 0; // both
            String msg = "Save RMO Map and Velocity Model ?";
            if (!model.rmsDirty || !model.vDirty) {
                if (model.rmsDirty) {
                    type = 1; // RMO
                    msg = "Save RMO Map ?";
                } else if (model.vDirty) {
                    type = 2; // velocity
                    msg = "Save Velocity Model ?";
                }
            }
            Frame frame = JOptionPane.getFrameForComponent(this);
            int s = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (s == JOptionPane.OK_OPTION) {
                model.saveAllModel(type, ipanel);
                return true;
            }
        }
        return false;
    }

    /**
     * volatile so a stop requested from another thread is seen by the running OpenAutoPlotTask.
     */
    private volatile boolean isStop = false;

    /**
     * Right arrow steps forward and left arrow backward; other keys, or no plot yet, do nothing.
     * isStop is cleared before the new task starts.
     */
    public void startAutoPlotRun(int type) {
        if (plot == null) {
            return;
        }
        int flag = 0;
        if (type == KeyEvent.VK_RIGHT) {
            flag = 1;
        } else if (type == KeyEvent.VK_LEFT) {
            flag = -1;
        } else {
            return;
        }
        isStop = false;

        OpenAutoPlotTask task = new OpenAutoPlotTask(this, flag);
        task.start();
    }

    public void stopAutoPlotRun() {
        isStop = true;
    }

    private class OpenAutoPlotTask extends Thread {

        int flag;
        RmovelView view;

        public OpenAutoPlotTask(RmovelView view, int flag) {
            this.view = view;
            this.flag = flag;
        }

        /**
         * Reads the interval once, then steps and replots every 200 ms until the end is reached,
         * stopAutoPlotRun is called, or replotting throws.
         */
        public void run() {
            int skip = getShotInterval();

            while (!isStop) {
                if (flag == 1) {
                    boolean hasMore = doc.nextV(skip);
                    if (!hasMore) {
                        stopAutoPlotRun();
                        break;
                    }
                } else if (flag == -1) {
                    boolean hasMore = doc.previousV(skip);
                    if (!hasMore) {
                        stopAutoPlotRun();
                        break;
                    }
                }
                try {
                    setTextLabel();
                    plot.updatePlot2();
                    Thread.sleep(200);
                } catch (Exception e) {
                    isStop = true;
                }
            }
        }
    }

    /**
     * If the field model has unsaved changes they are saved with target -3 and nothing else
     * happens. Otherwise the parameter dialog opens with the project file, its _rmo3d.par
     * counterpart and an RMO map name.
     */
    public void stackSegy() {
        Frame frame = JOptionPane.getFrameForComponent(this);

        if (model != null && (model.rmsDirty || model.vDirty)) {
            int type = 0; // both, 1 RMO, 2 velocity
            if (!model.rmsDirty || !model.vDirty) {
                if (model.rmsDirty) {
                    type = 1; // RMO
                } else if (model.vDirty) {
                    type = 2; // velocity
                }
            }
            model.saveAllModel(type, -3);
            return;
        }

        if (displayType == 10) {
            frame.setTitle("UPDATE - " + model.rmoFileName);
        } else if (displayType == 11) {
            frame.setTitle("UPDATE - " + model.velocityFileName);
        }

        String projectFileName = doc.projectFileName;
        String parFileName = projectFileName;
        // A name ending in _rmo3d.par yields the project name with that suffix replaced by .par,
        // so a_rmo3d.par pairs with a.par; otherwise the par name is derived from the project
        // name.
        if (parFileName.endsWith("_rmo3d.par")) {
            projectFileName = projectFileName.replace("_rmo3d.par", ".par");
        } else {
            parFileName = FileNameManager.getFileName(projectFileName, "_rmo3d.par");
        }

        String rmoName = null;
        if (model != null) {
            rmoName = model.rmoFileName;
            if (rmoName == "[*]") {
                rmoName = null;
            }

        }
        // Without a name from the model, the name doc.getFileName2 gives for _update_rmo and .mdl
        // is used.
        if (rmoName == null) {
            rmoName = doc.getFileName2("_update_rmo", ".mdl");
        }
        new RmovelPar(frame, projectFileName, parFileName, rmoName);
    }
}
