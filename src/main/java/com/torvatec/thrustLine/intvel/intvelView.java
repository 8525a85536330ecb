/*
 * Edits seismic velocity models in one panel that switches between four views chosen by
 * displayType: an RMS velocity grid, the interval grid made from it by Dix conversion, and two
 * layered views. The layered views draw picked lines over the phantom velocity grid, one with a
 * migrated image and one with a VDCUBE SEGY cube. runPlot builds a view from scratch, while the
 * display methods reuse plots already built. Toolbar buttons mostly store a pick mode on the
 * active LayerDoc, and public methods taking picked x and y, such as smoothModel and initModel, do
 * the edits. Long jobs run on Thread subclasses that share intdoc, the layer documents and the
 * plots, and the dirty flags decide whether migration needs a save first.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.LineThicknessDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.deliv.GridDoc;
import com.torvatec.thrustLine.psdm.psdmFrame;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.PrinterAndCGM;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Listens for its own toolbar actions, key presses on itself, mouse releases on the toolbar slider
 * and property changes from the migration frames it opens. The nested Listener interfaces are
 * implemented so the velocity documents, plots and trace dialog that receive this view can call
 * back into it.
 */
public class intvelView extends DocumentView implements PropertyChangeListener,
        KeyListener, MouseListener,
        rmsVelocityDoc.Listener,
        rmsModelPlot.Listener,
        intVelocityDoc.Listener,
        intModelPlot.Listener,
        TraceDisplayDialog.Listener
{

//---- Data
    public rmsVelocityDoc rmsdoc;
    /**
     * RMS velocity document and its plot; rmsdoc is loaded by openRMS or loadRMSVelocity, and
     * rmsplot stays null until runPlot first shows the RMS view.
     */
    public rmsModelPlot rmsplot;

    /**
     * Interval velocity document shared by the DIX view and both layered views; it holds the Dix
     * grid (intVelocity) and the edited phantom grid (phantomVelocity), and DixConversionTask and
     * the load methods replace or refill it.
     */
    public intVelocityDoc intdoc;
    /**
     * Plot of intdoc; in the layered views it is not added to the panel but is asked to redraw
     * phantom colours into layerplot.modelLayer.
     */
    public intModelPlot intplot;

    /**
     * Lines for the migrated-image view; openLayerDoc copies intdoc's grid values into it at
     * creation time, so it has to be rebuilt whenever intdoc's grid changes.
     */
    public LayerDoc layerdoc;
    /**
     * Separate lines for the VDCUBE view, linked to vdcubedoc and written to their own _vdcube
     * files by saveLines.
     */
    public LayerDoc layerdoc_vdcube;
    
    /**
     * One LayerPlot serves both layered views: displayPhantom and displayVDCUBE swap its doc
     * field, while runPlot disposes it and builds a new one.
     */
    public LayerPlot layerplot;
    /**
     * Holds the VDCUBE SEGY reader, the current shot window and the depth-to-time shift state;
     * openVDCUBE replaces it.
     */
    public vdcubeDoc vdcubedoc;
    

//----  Color
    int colorModel = 0;
    /**
     * Colour bar of the current view. runPlot replaces it with a light-grey one, the display
     * methods relabel it with the new view's range, and printer and cgm turn it white before
     * calling runPlot.
     */
    ColorBarPlot colorBar;
//------ View Type
    public final int RMSVELOCITY = 1;
    /**
     * Values for displayType. Some code assigns the literals 2 and 4 instead, which equal
     * DIXVELOCITY and VDCUBESEGY.
     */
    public final int DIXVELOCITY = 2;
    public final int INTVELOCITY = 3;
    public final int VDCUBESEGY = 4;

//----
    ViewToolBar toolBar;
    /**
     * Never assigned in this class; runPlot and the display methods call setEnabled on it, so it
     * must be set before the first view is drawn, and only the image view enables it.
     */
    public JMenu postdmMenu;

    /**
     * Plot settings for the two layered views; changeThickness writes the same thickness to both
     * and saves both, while onOffLine changes only the first.
     */
    public PlotParameters plotParameters;
    public PlotParameters plotParameters_vdcube;

    /**
     * Current view as one of the constants above; 0 means no view has been chosen yet.
     */
    public int displayType = 0;

    /**
     * Set when the Dix grid changes in memory and cleared by saveInitVelocity.
     */
    boolean intvel_dirty=false;
    /**
     * Set by phantom edits, smoothing, conversion and model loads; savePhantomVelocity reads it to
     * choose between writing a new _velmod model and launching depth migration, and clears it
     * after writing.
     */
    boolean phantomvel_dirty=false;
    //---
    int frameW = 600, frameH = 400;


    /**
     * Shown inside tracesPanel only until the first removeAll in runPlot or a display method,
     * which takes tracesPanel out of the view.
     */
    public BackgroundPanel bkpanel;
    public JPanel tracesPanel;

    /**
     * Builds the panel, toolbar and plot settings, and registers for its own key events so
     * Backspace and Delete can remove the last picked point.
     */
    public intvelView(StatusBar statusBar)
    {
        super(null, statusBar);
        init();

        addKeyListener(this);
    }

    /**
     * Both plot parameter sets are created here, with arguments 1 and 2, so changeThickness and
     * onOffLine can use them before any model is loaded.
     */
    private void init()
    {
        super.setLayout(new BorderLayout());
//----
        createTracesPanel();
        createToolBars();
//----
        layerdoc = null;
        colorBar = null;
        plotParameters = new PlotParameters(1);
        plotParameters_vdcube = new PlotParameters(2);
    }

    /**
     * Puts a bevelled, grey-backed holder in the centre with a fixed-size background panel inside
     * it.
     */
    private void createTracesPanel()
    {
        tracesPanel = new JPanel();
        tracesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        tracesPanel.setLayout(new BorderLayout());
        super.add(tracesPanel, BorderLayout.CENTER);
//------
        bkpanel = new BackgroundPanel(1026, 598);
        tracesPanel.add(bkpanel, BorderLayout.CENTER);
        tracesPanel.setBackground(Color.gray);
    }

    /**
     * Installs the single view toolbar and wires each button to one private handler. Many handlers
     * only store a pick mode number on the active layer document, so no model data changes at the
     * moment of the click.
     */
    private void createToolBars()
    {
        toolBar = new ViewToolBar();
        ToolBar[] tbs = new ToolBar[1];
        tbs[0] = toolBar;
        super.setToolBars(tbs);

//----
        ActionListener l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        zoomIn();
                    }
                };
        toolBar.getZoomInButton().addActionListener(l);
//--
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        zoomOut();
                    }
                };
        toolBar.getZoomOutButton().addActionListener(l);
//--
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        displayRMS();
                    }
                };
        toolBar.getRMSButton().addActionListener(l);
//--
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        displayDIX();
                    }
                };
        toolBar.getINTButton().addActionListener(l);
//--
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        postDepthMigration();
                    }
                };
        // The slider that follows gets a mouse listener rather than an action listener, so
        // mouseReleased reads its value once a drag ends.
        toolBar.getPostMigButton().addActionListener(l);
//--
        toolBar.getSliderButton().addMouseListener(this);

//------------ 2D VELMOD
// PreviousVDCUBE
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        previousShot();
                    }
                };
        // Previous and Next step the VDCUBE shot window; on_offLayerButton_vdcube turns them on
        // and on_offLayerButton turns them off.
        toolBar.getPreviousButton().addActionListener(l);
//--------------- NextVDCUBE
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        nextShot();
                    }
                };
        toolBar.getNextButton().addActionListener(l);
//----------------- displayVDCUBE
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        displayVDCUBE();
                    }
                };
        toolBar.getVDCUBEButton().addActionListener(l);
//----------------- displayPhantom
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        displayPhantom();
                    }
                };
        toolBar.getVelButton().addActionListener(l);
//--------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        createPhantom();
                    }
                };
        toolBar.getCreatePhantomButton().addActionListener(l);
//----------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        deletePhantom();
                    }
                };
        toolBar.getDeletePhantomButton().addActionListener(l);
//--------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        addLayer();
                    }
                };
        toolBar.getAddLayerButton().addActionListener(l);
//-------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        addFault();
                    }
                };
        toolBar.getAddFaultButton().addActionListener(l);
//--------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        moveLayer();
                    }
                };
        toolBar.getMoveLayerButton().addActionListener(l);
//----------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        deleteLayer();
                    }
                };
        toolBar.getDeleteLayerButton().addActionListener(l);
//----------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        addPoint();
                    }
                };
        toolBar.getAddPointButton().addActionListener(l);
//---------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        deletePoint();
                    }
                };
        toolBar.getDeletePointButton().addActionListener(l);
//-------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        movePoint();
                    }
                };
        toolBar.getMovePointButton().addActionListener(l);
//-------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        nonFunction();
                    }
                };
        // Clear runs nonFunction; displayPhantom and displayVDCUBE also press it through doClick
        // to reset the pick state of the layer document they switch to.
        toolBar.getClearButton().addActionListener(l);
//--------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        smoothLayer();
                    }
                };
        toolBar.getSmoothButton().addActionListener(l);
//--------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        smoothModel_main_phantom();
                    }
                };
        // SmoothVelocity and SmoothPhantom only set pick modes 11 and 12, whereas the SmoothModel
        // button below starts SmoothModelTask, which smooths the whole grid of the current view at
        // once.
        toolBar.getSmoothVelocityButton().addActionListener(l);
//--------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        smoothModel_phantom();
                    }
                };
        toolBar.getSmoothPhantomButton().addActionListener(l);
//-----------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        smoothVelocityModel();
                    }
                };
        toolBar.getSmoothModelButton().addActionListener(l);
//-----
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        onOffLine();
                    }
                };
        toolBar.getOnOffLineButton().addActionListener(l);
//-------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        undo();
                    }
                };
        toolBar.getUndoButton().addActionListener(l);
//---------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        redo();
                    }
                };
        toolBar.getRedoButton().addActionListener(l);
//---------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        displaySEGY();
                    }
                };
        // The SEGY, SegyLine and RunVDcube buttons set pick modes 16, 17 and 18 and have an effect
        // only in the VDCUBE view.
        toolBar.getSegyButton().addActionListener(l);
//--------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        setSegyVelocity();
                    }
                };
        toolBar.getSegyLineButton().addActionListener(l);
//-------------
        l =
                new ActionListener()
                {

                    public void actionPerformed(ActionEvent e)
                    {
                        runVDcube();
                    }
                };
        toolBar.getRunVDcubeButton().addActionListener(l);

//-- shift trace
        l = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                shiftVdcube();
            }
        };
        // Toggle button: shiftVdcube reads its selected state to pick the direction of the
        // conversion.
        toolBar.getShiftVdcubeButton().addActionListener(l);
    }

    /**
     * Called when this Window is being closed. Disposes of any created frames
     * and gc's.
     */
    public void dispose()
    {
        // Each dispose is guarded by a null check and every reference is nulled, so closing works
        // even when nothing was ever loaded.
        if (layerdoc != null)
        {
            layerdoc.dispose();
        }
        layerdoc = null;
        //---
        if (layerdoc_vdcube != null)
        {
            layerdoc_vdcube.dispose();
        }
        layerdoc_vdcube = null;
        //---
        if (layerplot != null)
        {
            layerplot.dispose();
        }
        layerplot = null;
        //---
        if (rmsdoc != null)
        {
            rmsdoc.dispose();
        }
        rmsdoc = null;

        if (rmsplot != null)
        {
            rmsplot.dispose();
        }
        rmsplot = null;
        //---
        if (intdoc != null)
        {
            intdoc.dispose();
        }
        intdoc = null;

        if (intplot != null)
        {
            intplot.dispose();
        }
        intplot = null;
        //---
        if (vdcubedoc != null)
        {
            vdcubedoc.dispose();
        }
        vdcubedoc = null;
        //---
        if (traceDialog != null)
        {
            traceDialog.dispose();
        }
        traceDialog = null;
        //---
        colorBar = null;
        toolBar = null;


        // Child components are removed before the superclass dispose runs.
        removeAll();
        super.dispose();
    }

    /**
     * Loads the most recent RMS velocity model of the project.
     */
    private boolean openRMS()
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        rmsdoc = new rmsVelocityDoc();
        rmsdoc.AddListener(this);

        // getRmsFileName picks the newest of several RMS model variants. rmsdoc is replaced before
        // loading, so a failed load still leaves the new document in rmsdoc while the method
        // returns false.
        String name = getRmsFileName();
        boolean b = rmsdoc.loadRMS(name, frame);
        return b;
    }

    /**
     * Loads the Dix grid, checks the newest phantom model file, then loads it, and returns true
     * only when both loads succeed. A failed Dix load or a failed check returns before the phantom
     * load runs.
     */
    private boolean openINT()
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        intdoc = new intVelocityDoc();
        intdoc.AddListener(this);
//---------------
        boolean b2;
        boolean b1;
        String fileName;

        // Prefers the newest _velmod_dix.mdl from the process history and falls back to the
        // project-level name when there is none.
        fileName = FileNameManager.getLastProcessBaseFileName("_velmod_dix", ".mdl");
        if (fileName == null)
        {
            fileName = FileNameManager.getFileName("_velmod_dix.mdl");
        }
//--------------
        b1 = intdoc.loadInitVelocity(fileName, frame);
        if (b1 == false)
        {
            return false;
        }

//--------------------
        fileName = FileNameManager.getLastProcessBaseFileName("_velmod", ".mdl");

//-----
        if (intdoc.checkModel(fileName, frame) == false)
        {
            // A model that fails checkModel stops here, leaving intdoc with only the Dix grid
            // loaded.
            return false;
        }
//--------------
        b2 = intdoc.loadPhantomVelocity(fileName, frame);
//-----------------
        if ((b1 == true) && (b2 == true))
        {
            // Topography is read only after both grids load; setSurfaceLine and initSurfaceUp
            // later index intdoc.topoLine with the grid's nx.
            intdoc.loadTopoLine();
        }
//----
        return ((b1 == true) && (b2 == true));
    }

    /**
     * Rebuilds layerdoc from scratch with intdoc's grid geometry, the newest post-migration SEGY
     * name and the newest saved phantom lines. intdoc must already hold its final grid, because
     * the values are copied at this moment.
     */
    private void openLayerDoc()
    {
        if (layerdoc != null)
        {
            layerdoc.dispose();
        }
        layerdoc = new LayerDoc();

        layerdoc.dx = intdoc.dx;
        layerdoc.dz = intdoc.dz;
        layerdoc.zMin = intdoc.zMin;
        layerdoc.zMax = intdoc.zMax;
        layerdoc.xMin = intdoc.xMin;
        layerdoc.xMax = intdoc.xMax;
        layerdoc.nx = intdoc.nx;
        layerdoc.nz = intdoc.nz;
        layerdoc.iunit = intdoc.iunit;
        layerdoc.traceInterval = intdoc.traceInterval;
        layerdoc.traceMinX = intdoc.traceMinX;
        //------
        layerdoc.segyFileName = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");

//--------------
        String name = FileNameManager.getLastProcessBaseFileName("_velmod_phantom", ".line");
        // Lines come from the newest _velmod_phantom.line; if none load and topography exists,
        // setSurfaceLine seeds a surface line.
        setSurfaceLine(name, layerdoc);
    }

    /**
     * Recreates vdcubedoc and layerdoc_vdcube with intdoc's grid geometry, loads the VDCUBE lines
     * and the newest _vdcube.sgy, then resets the shift state. The toolbar must already exist,
     * since the shift toggle is cleared at the end.
     */
    private void openVDCUBE()
    {
        Frame frame = JOptionPane.getFrameForComponent(this);

        if (vdcubedoc != null)
        {
            vdcubedoc.dispose();
        }
        vdcubedoc = new vdcubeDoc(frame);
        // Passes the model's depth sample count nz on to the cube document.
        vdcubedoc.max_nz = intdoc.nz;
//---
        if (layerdoc_vdcube != null)
        {
            layerdoc_vdcube.dispose();
        }
        layerdoc_vdcube = new LayerDoc();
        layerdoc_vdcube.vdcubedoc = vdcubedoc;

        layerdoc_vdcube.dx = intdoc.dx;
        layerdoc_vdcube.dz = intdoc.dz;
        layerdoc_vdcube.zMin = intdoc.zMin;
        layerdoc_vdcube.zMax = intdoc.zMax;
        layerdoc_vdcube.xMin = intdoc.xMin;
        layerdoc_vdcube.xMax = intdoc.xMax;
        layerdoc_vdcube.nx = intdoc.nx;
        layerdoc_vdcube.nz = intdoc.nz;
        layerdoc_vdcube.iunit = intdoc.iunit;
        layerdoc_vdcube.traceInterval = intdoc.traceInterval;
        layerdoc_vdcube.traceMinX = intdoc.traceMinX;



//--------------
        String name = FileNameManager.getFileName("_vdcube.line");
        // VDCUBE lines come from the fixed project file _vdcube.line rather than the process
        // history, the same name saveLines writes in the cube view.
        setSurfaceLine(name, layerdoc_vdcube);

//--- load vdcube
        String segyFileName = FileNameManager.getLastProcessBaseFileName("_vdcube", ".sgy");
        // The SEGY name is stored on the layer document only when the load succeeds, so the title
        // falls back to the model name alone otherwise.
        boolean ok = vdcubedoc.loadSEGY(segyFileName);
        if (ok == true)
        {
            layerdoc_vdcube.segyFileName = segyFileName;

//----- vdcube Line Index
            String vdcubeShiftFileName = FileNameManager.getFileName(segyFileName, "_shift.sgy");
            // A companion file with the _shift.sgy suffix means a depth-to-time conversion already
            // exists; its name is kept and the shift layer index recovered from the current lines,
            // so shiftVdcube can load it instead of starting a conversion.
            File file = new File(vdcubeShiftFileName);
            if (file.exists() == true)
            {
                vdcubedoc.vdcubeShiftFileName = vdcubeShiftFileName;
                vdcubeLayerIndex = vdcubedoc.getShiftLineIndex(layerdoc_vdcube.lineSet);
            } else
            {
                vdcubedoc.vdcubeShiftFileName = null;
            }
        }

//-----
        shiftLine = null;
        // Every reopen starts unshifted with the toggle released, and any line removed by an
        // earlier shift is forgotten.
        vdcubedoc.shiftVelocity = false;
        toolBar.getShiftVdcubeButton().setSelected(false);
    }

    /**
     * Loads the named line file into theLayerDoc; if that leaves it with no layers and topography
     * exists, a surface line with id 1 is inserted at index 0.
     */
    private void setSurfaceLine(String name, LayerDoc theLayerDoc)
    {
//--- load lines        
        theLayerDoc.loadLines(name);

//--------------        
        if ((theLayerDoc.getLayerCount() == 0) && (intdoc.topoLine != null))
        {
            Line surface = new Line();
            surface.id = 1;
            surface.lineType = 0;

            for (int i = 0; i < intdoc.nx; i++)
            {
                // Converts the topography x to a trace index, truncated toward zero: x 1262 with
                // traceMinX 1000 and traceInterval 25 gives 10.48 and then 10. The depth is used
                // unchanged, and the same point goes into real and view coordinates.
                float x = (int) (((float) intdoc.topoLine[0][i] - intdoc.traceMinX) / intdoc.traceInterval);
                surface.addRealPoint(x, (float) intdoc.topoLine[1][i]);
                surface.addViewPoint(x, (float) intdoc.topoLine[1][i]);
            }
            theLayerDoc.insertLayer(surface, 0);
        }
    }

    /**
     * Loads the RMS model and the interval models, builds the layer and cube documents only when
     * the interval load succeeded, then picks the first view.
     */
    public void openFile()
    {
        boolean rms = openRMS();
        boolean vel = openINT();

        if (vel == true)
        {
            openLayerDoc();
            openVDCUBE();
        }

        if (vel == true)
        {
            // With interval data the VDCUBE view (4) comes first, otherwise the RMS view (1); with
            // neither it returns before any button is enabled or plot is built.
            displayType = 4;
            toolBar.getVDCUBEButton().setSelected(true);
        } else if (rms == true)
        {
            displayType = 1;
            toolBar.getRMSButton().setSelected(true);
        } else
        {
            return;
        }
//--enable RMS and INT
        if (rms == true)
        {
            toolBar.getRMSButton().setEnabled(true);
        }

        if (vel == true)
        {
            // Enables the INT, Vel and VDCUBE buttons now that an interval model exists.
            onConvertButton();
        }

//----------------
        if ((rms == true) || (vel == true))
        {
            runPlot();
        }
    }

    /**
     * Builds the view for displayType from scratch: removes all children, makes a colour bar with
     * that view's velocity range, disposes and recreates the matching plot, sets the title and
     * postdm menu, then sets the editing buttons. Each branch catches and logs its own exception,
     * so a failure can leave the panel partly built while the zoom and smooth buttons are still
     * enabled.
     */
    private void runPlot()
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        // This also removes tracesPanel and with it the startup background.
        removeAll();
        
        if(displayType == RMSVELOCITY)
        {
             try
            {
                float minv = rmsdoc.minColorVelocity;
                float maxv = rmsdoc.maxColorVelocity;
                colorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
                add(colorBar, BorderLayout.WEST);


                //------- RMS model plot 
                if (rmsplot != null)
                {
                    rmsplot.dispose();
                }
                // New plots get the current frameW and frameH, which setPlotSize keeps in step
                // with the window.
                rmsplot = new rmsModelPlot(frame, rmsdoc, colorBar, frameW, frameH, this);

                add(rmsplot, BorderLayout.CENTER);
                //------
                frame.setTitle(rmsdoc.rmsName);
            }catch(Exception e)
            {
                Debug.printStackTrace(e);
            }
            
            postdmMenu.setEnabled(false);
        }
        else if(displayType == DIXVELOCITY)
        {
            try
            {
                float minv = intdoc.minColorVelocity_int;
                float maxv = intdoc.maxColorVelocity_int;
                colorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
                add(colorBar, BorderLayout.WEST);

                if (intplot != null)
                {
                    intplot.dispose();
                }
                intplot = new intModelPlot(frame, intdoc, colorBar, frameW, frameH, this);
                add(intplot, BorderLayout.CENTER);
                //------
                frame.setTitle(intdoc.intName);
            }catch(Exception e)
            {
                Debug.printStackTrace(e);
            }
            
            postdmMenu.setEnabled(false);
        }
        else if(displayType == INTVELOCITY)
        {
            try
            {
                //----------------
                float minv = intdoc.minColorVelocity_phantom;
                float maxv = intdoc.maxColorVelocity_phantom;
                colorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
                add(colorBar, BorderLayout.WEST);
                //----------
                if (intplot == null)
                {
                    // In the layered views intplot only supplies phantom colours drawn into
                    // layerplot.modelLayer, so an existing one is kept and a new one made only
                    // when missing.
                    intplot = new intModelPlot(frame, intdoc, colorBar, frameW, frameH, this);
                }
                //---------
                if (layerplot != null)
                {
                    layerplot.dispose();
                }
                // layerplot is rebuilt here on every call; displayPhantom instead reuses an
                // existing plot by swapping its doc.
                layerplot = new LayerPlot(this, layerdoc, colorBar, frameW, frameH);
                intplot.updatePhantomColor(colorBar, layerplot.modelLayer);
        //---------------
                layerplot.updateTrace(layerdoc.segyFileName, 0);


//---------------
//-------- intdoc to get access to layer
                intdoc.layerdoc = layerdoc;
//----------
                add(layerplot, BorderLayout.CENTER);
                //---
                String name0 = null;
                // Title is the phantom model name, followed by " and " and the SEGY file's base
                // name when one is set.
                if (layerdoc.segyFileName != null)
                {
                    File file = new File(layerdoc.segyFileName);
                    name0 = intdoc.phantomName + " and " + file.getName();
                } else
                {
                    name0 = intdoc.phantomName;
                }
                frame.setTitle(name0);
            }catch(Exception e)
            {
                Debug.printStackTrace(e);
            }
            
            // Of the four views, only the image view enables the postdm menu.
            postdmMenu.setEnabled(true);
        }
        else if(displayType == VDCUBESEGY)
        {
            try
            {
                //----------------
                float minv = intdoc.minColorVelocity_phantom;
                float maxv = intdoc.maxColorVelocity_phantom;
                colorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
                add(colorBar, BorderLayout.WEST);
                //----------
                if (intplot == null)
                {
                    intplot = new intModelPlot(frame, intdoc, colorBar, frameW, frameH, this);
                }
                //---------
                if (layerplot != null)
                {
                    layerplot.dispose();
                }
                // Same steps as the image view, but with layerdoc_vdcube and the cube's open
                // reader in place of a SEGY file name.
                layerplot = new LayerPlot(this, layerdoc_vdcube, colorBar, frameW, frameH);
                intplot.updatePhantomColor(colorBar, layerplot.modelLayer);
//---------------
                layerplot.updateTrace(vdcubedoc.reader, 0);

//---------------
//-------- intdoc to get access to layer
                intdoc.layerdoc = layerdoc_vdcube;
//----------
                add(layerplot, BorderLayout.CENTER);
                //---
                String name0 = null;
                if (layerdoc_vdcube.segyFileName != null)
                {
                    File file = new File(layerdoc_vdcube.segyFileName);
                    name0 = intdoc.phantomName + " and " + file.getName();
                } else
                {
                    name0 = intdoc.phantomName;
                }
                frame.setTitle(name0);
            }catch(Exception e)
            {
                Debug.printStackTrace(e);
            }
            
            postdmMenu.setEnabled(false);
        }
        
        if (displayType == RMSVELOCITY)
        {
            // Editing buttons follow the view: off for the two grid views, on for the image view,
            // and the larger cube set for the VDCUBE view.
            on_offLayerButton(false);
        } 
        else if(displayType == DIXVELOCITY)
        {
            on_offLayerButton(false);
        }
        else if(displayType == INTVELOCITY)
        {
            on_offLayerButton(true);
        }
        else if(displayType == VDCUBESEGY)
        {
            on_offLayerButton_vdcube();
        }

        
            
        // Zoom and model smoothing are enabled for every view, including when displayType is 0 and
        // no branch above ran.
        toolBar.getZoomInButton().setEnabled(true);
        toolBar.getZoomOutButton().setEnabled(true);
        toolBar.getSmoothModelButton().setEnabled(true);

            
        invalidate();
        validate();
        repaint();
    }

    /**
     * Like the other pick-mode handlers below, it only stores a mode number, 13 here, on the layer
     * document of the current layered view; in the RMS and DIX views nothing changes.
     */
    private void createPhantom()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 13;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 13;
        }
    }

    /**
     * Stores pick mode 14 on the active layer document.
     */
    private void deletePhantom()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 14;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 14;
        }
    }

    /**
     * Starts a new line: stores mode 1, drops the points picked so far and clears the cursor line.
     * layerplot must exist, because clearLine runs in every view.
     */
    private void addLayer()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 1;
            layerdoc.points.clear();
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 1;
            layerdoc_vdcube.points.clear();
        }
        
        layerplot.clearLine();
    }

    /**
     * Same as addLayer, with mode 15.
     */
    private void addFault()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 15;
            layerdoc.points.clear();
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 15;
            layerdoc_vdcube.points.clear();
        }
        
        layerplot.clearLine();
    }

    /**
     * moveLayer, deleteLayer, addPoint, deletePoint and movePoint store modes 4, 3, 5, 7 and 6 and
     * keep any points already picked.
     */
    private void moveLayer()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 4;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 4;
        }
        
    }

    private void deleteLayer()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 3;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 3;
        }
    
    }

    private void addPoint()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 5;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 5;
        }
    
    }

    private void deletePoint()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 7;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 7;
        }

    }

    private void movePoint()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 6;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 6;
        }

    }

    /**
     * Returns to idle: mode 0, no active line, layer and point indices set to -1, and the cursor
     * line cleared. The display methods reach this through the Clear button's doClick.
     */
    private void nonFunction()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 0;
            layerdoc.lineActive = false;
            layerdoc.layerIndex = -1;
            layerdoc.pointIndex = -1;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 0;
            layerdoc_vdcube.lineActive = false;
            layerdoc_vdcube.layerIndex = -1;
            layerdoc_vdcube.pointIndex = -1;
        }


        layerplot.clearLine();
    }

    /**
     * Stores pick mode 10 on the active layer document.
     */
    private void smoothLayer()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 10;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 10;
        }

    }


    /**
     * The two handlers below store modes 11 and 12 for the phantom smoothing buttons.
     */
    private void smoothModel_main_phantom()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 11;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 11;
        }
    }

    private void smoothModel_phantom()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.pickType = 12;
        }
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 12;
        }
    }

    /**
     * Writes the text to the host's status bar.
     */
    public void statusUpdate(String msg)
    {
        StatusBar sb = getStatusBar();
        sb.setText(msg);
    }

    /**
     * Sets the progress value; smooth passes fractions between 0 and 1, and the tasks reset it
     * with 0.
     */
    public void statusUpdate(float v)
    {
        StatusBar sb = getStatusBar();
        sb.setProgressValue(v);
    }

    public void statusUpdate(float v, String msg)
    {
        StatusBar sb = getStatusBar();
        sb.setText(msg);
        sb.setProgressValue(v);
    }

    /**
     * Cursor report with no extra message.
     */
    public void statusUpdate(float x, float y)
    {
        statusUpdate(x, y, "");
    }

    /**
     * Reports cursor x and y plus the depth below layerdoc's minimum z; layerdoc must be set even
     * in the cube view, since it supplies getMinZ.
     */
    public void statusUpdate(float x, float y, String msg)
    {

        DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
        // Truncates depth to two decimals: y 123.456 with minimum z -100 gives 22345.6, cast to
        // 22345, then 223.45.
        float depth = (int) (100 * (y - layerdoc.getMinZ())) / 100.0f;


        msg = " Mouse Pointer At  ( " + format.format(x) + " , " + format.format(y) + " )     Depth = " + format.format(depth) + "    " + msg;

        StatusBar sb = getStatusBar();
        sb.setText(msg);
        sb.repaint();
    }

    /**
     * Stores the size for plots built later and asks each existing plot to recompute its bounds.
     */
    public void setPlotSize(double w, double h)
    {
        frameW = (int) w;
        frameH = (int) h;

        if (rmsplot != null)
        {
            rmsplot.setNewBounds();
        }
        //--
        if (intplot != null)
        {
            intplot.setNewBounds();
        }
        //--
        if (intplot != null)
        {
            intplot.setNewBounds();
        }
        //----
        if (layerplot != null)
        {
            layerplot.setNewBounds();
        }
    }

    /**
     * Stores the colour model, relabels the current bar with the active view's range, then gives
     * each existing plot its own new bar built from that plot's range. When layerplot exists the
     * phantom colours in intplot are redrawn too, so intplot must exist alongside it, as runPlot
     * ensures.
     */
    public void updateColor(int model)
    {
        colorModel = model;
        float minv=0;
        float maxv=0;
//-------------        
        if(displayType==RMSVELOCITY)
        {
            minv = rmsdoc.minColorVelocity;
            maxv = rmsdoc.maxColorVelocity;
        }
        else if(displayType==DIXVELOCITY)
        {
            minv = intdoc.minColorVelocity_int;
            maxv = intdoc.maxColorVelocity_int;
        }
        else if((displayType==INTVELOCITY)||(displayType==VDCUBESEGY))
        {
            minv = intdoc.minColorVelocity_phantom;
            maxv = intdoc.maxColorVelocity_phantom;
        }

        //--------------
        colorBar.updateLabel(minv, maxv);
        //--------------
        colorBar.updateColor(colorModel);

        //----------------
        if (rmsplot != null)
        {
            // Each plot gets a separate bar so its colours follow its own velocity range, not the
            // range of the bar on screen.
            minv = rmsdoc.minColorVelocity;
            maxv = rmsdoc.maxColorVelocity;
            ColorBarPlot theColorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
            rmsplot.updateColor(theColorBar);
        }

        //----------------
        if (intplot != null)
        {
            minv = intdoc.minColorVelocity_int;
            maxv = intdoc.maxColorVelocity_int;
            ColorBarPlot theColorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
            intplot.updateColor(theColorBar);
        }

        //----------------
        if (layerplot != null)
        {
            minv = intdoc.minColorVelocity_phantom;
            maxv = intdoc.maxColorVelocity_phantom;
            ColorBarPlot theColorBar = new ColorBarPlot(colorModel, minv, maxv, Color.lightGray);
            intplot.updatePhantomColor(theColorBar, layerplot.modelLayer);
            layerplot.updateColor(theColorBar);
        }
        //----------------
        repaint();
    }

    /**
     * Sends zoom to the plot of the current view; with displayType 0 or a missing plot nothing
     * happens.
     */
    private void zoomIn()
    {
        if (displayType == RMSVELOCITY)
        {
            if (rmsplot != null)
            {
                rmsplot.zoomIn();
            }
        } 
        else if (displayType == DIXVELOCITY)
        {
            if (intplot != null)
            {
                intplot.zoomIn();
            }
        }
        else if ((displayType == INTVELOCITY) || (displayType == VDCUBESEGY))
        {
            if (layerplot != null)
            {
                layerplot.zoomIn();
            }
        }
    }

    /**
     * Mirror of zoomIn.
     */
    private void zoomOut()
    {
        if (displayType == RMSVELOCITY)
        {
            if (rmsplot != null)
            {
                rmsplot.zoomOut();
            }
        } 
        else if (displayType == DIXVELOCITY)
        {
            if (intplot != null)
            {
                intplot.zoomOut();
            }
        } 
        else if ((displayType == INTVELOCITY) || (displayType == VDCUBESEGY))
        {
            if (layerplot != null)
            {
                layerplot.zoomOut();
            }
        }
    }

//-------------- report
    public void printer()
    {
        // Prints the colour bar and current plot on a white background, then calls runPlot to
        // rebuild the view with a new light-grey bar. The rebuild also replaces the plot objects
        // that were printed.
        PrinterAndCGM printer = new PrinterAndCGM();
        colorBar.setBackgroundColor(Color.white);

        if (displayType == RMSVELOCITY)
        {
            printer.printer(colorBar._colorBar, rmsplot);
        } 
        else if (displayType == DIXVELOCITY)
        {
            printer.printer(colorBar._colorBar, intplot);
        }
        else if ((displayType == INTVELOCITY) || (displayType == VDCUBESEGY))
        {
            printer.printer(colorBar._colorBar, layerplot);
        }

        //--- rebuild the plot to reset the background color
        runPlot();
    }

    public void cgm()
    {
        // Same as printer, but goes through PrinterAndCGM.cgm.
        PrinterAndCGM cgm = new PrinterAndCGM();
        colorBar.setBackgroundColor(Color.white);

        if (displayType == RMSVELOCITY)
        {
            cgm.cgm(colorBar._colorBar, rmsplot);
        } 
        else if (displayType == DIXVELOCITY)
        {
            cgm.cgm(colorBar._colorBar, intplot);
        } 
        else if ((displayType == INTVELOCITY) || (displayType == VDCUBESEGY))
        {
            cgm.cgm(colorBar._colorBar, layerplot);
        }

//--- rebuild the plot to reset the background color
        runPlot();
    }

    /**
     * Does nothing until a layered plot exists. On OK it writes the chosen thickness to both
     * parameter sets, saves both and redraws; on cancel it only disposes the dialog.
     */
    public void changeThickness()
    {
        if (layerplot == null)
        {
            return;
        }

        Frame frame = JOptionPane.getFrameForComponent(this);
        LineThicknessDialog d = new LineThicknessDialog(frame,
                plotParameters.lineThickness);
        d.pack();
        WindowUtil.show(frame, d, 0, 0.5f);
        if (d.isOK == false)
        {
            d.dispose();
            d = null;
            return;
        }

//--------
        plotParameters.lineThickness = d.lineThickness;
        plotParameters_vdcube.lineThickness = d.lineThickness;


        d.dispose();
        d = null;

//---------
        plotParameters.save();
        plotParameters_vdcube.save();
//---------        

        layerplot.updatePlot();
    }

//------ Velocity Conversion +
    public boolean dixConversion()
    {

        // Asks for Dix conversion settings and starts DixConversionTask, returning false only if
        // the dialog is cancelled. Without waiting for the thread, it enables the interval
        // buttons, turns off layer editing and marks the phantom model dirty.
        Frame frame = JOptionPane.getFrameForComponent(this);

        float dz = -1;
        float zmax = -1;
        float vmin = -1;
        float vmax = -1;
        int waveType = 0;
        float datum;
        float subDatum;
        float reVelocity;
        String velocityModelName;
//----
        DixParameterDialog d = new DixParameterDialog(frame);
        d.pack();
        WindowUtil.show(frame, d);
        if (d.isOK == false)
        {
            d.dispose();
            d = null;
            return false;
        }
        dz = d.dz;
        zmax = d.zmax;
        vmin = d.vmin;
        vmax = d.vmax;
        waveType = d.waveType;
//----------
        datum = d.datum;
        subDatum = d.subDatum;
        reVelocity = d.reVelocity;
        velocityModelName = d.velocityModelName;
//----------
        DixConversionTask task =
                new DixConversionTask(this,
                dz, zmax,
                vmin, vmax,
                waveType,
                datum, subDatum,
                reVelocity,
                velocityModelName,
                d.useStrands, d.strandFileName);
        d.dispose();
        d = null;
//------        
        task.start();
        onConvertButton();
        on_offLayerButton(false);
        phantomvel_dirty=true;
//-------        
        return true;
    }

    /**
     * Thread that turns the RMS model into a new interval document, saves it, rebuilds the layer
     * documents and switches to the DIX view. The dialog values are copied into fields before the
     * dialog is disposed.
     */
    class DixConversionTask extends Thread
    {

        intvelView view;
        float dz;
        float zmax;
        float vmin;
        float vmax;
        int waveType = 0;
        float datum;
        float subDatum;
        float reVelocity;
        String velocityModelName;
        boolean useStrand;
        String strandFileName;

        /**
         * Constructs a new Convert rms File task.
         */
        public DixConversionTask(intvelView view,
                float dz,
                float zmax,
                float vmin,
                float vmax,
                int waveType,
                float datum,
                float subDatum,
                float reVelocity,
                String velocityModelName,
                boolean useStrand,
                String strandFileName)
        {
            this.view = view;
            this.dz = dz;
            this.zmax = zmax;
            this.vmin = vmin;
            this.vmax = vmax;
            this.waveType = waveType;
            this.datum = datum;
            this.subDatum = subDatum;
            this.reVelocity = reVelocity;
            this.velocityModelName = velocityModelName;
            this.useStrand = useStrand;
            this.strandFileName = strandFileName;
        }

        /**
         * Waits 100 ms, then builds the new intdoc. On a conversion exception the new document is
         * disposed, the old one restored and an error shown, and the current plots are left as
         * they were.
         */
        public void run()
        {
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
            }

            //------------------------- Dix/Interval Conversion
            intVelocityDoc oldIntdoc = intdoc;
            // The old intdoc is kept until the conversion succeeds. The layer documents copy grid
            // values from intdoc, so they are rebuilt at the end of this run.
            intdoc = new intVelocityDoc();
            intdoc.AddListener(view);

            intdoc.dx = rmsdoc.dx;
            intdoc.dz = dz;
            intdoc.xMin = rmsdoc.xMin;
            intdoc.xMax = rmsdoc.xMax;


            // Depth starts at minus the datum and spans zmax: datum 100, zmax 3000 and dz 10 give
            // zMin -100, zMax 2900 and nz = ceil(3000 / 10) = 300.
            intdoc.zMin = -datum;
            intdoc.zMax = zmax + intdoc.zMin;
            intdoc.nx = rmsdoc.nx;
            intdoc.nz = (int) Math.ceil((intdoc.zMax - intdoc.zMin) / intdoc.dz);
            intdoc.iunit = rmsdoc.iunit;
            intdoc.traceInterval = rmsdoc.traceInterval;
            intdoc.traceMinX = rmsdoc.traceMinX;

//--- rms domain model
            intdoc.dx = 1;
            // x is counted in trace indices from 0, overriding the RMS values copied above;
            // resizeModel follows the same rule.
            intdoc.xMin = 0;


            float tao = 0.0f;

            // For waveType 1, tao is twice the datum gap over the replacement velocity: datum 100,
            // subDatum 400 and reVelocity 1500 give 300 / 1500 * 2 = 0.4. Other wave types keep 0.
            if (waveType == 1)
            {
                tao = (Math.abs(datum - subDatum) / reVelocity) * 2.0f;
            }
//----
            try
            {
                // With strands, getINT2 reads the strand file and gets no velocity limits;
                // otherwise getINT receives vmin and vmax.
                if (useStrand == true)
                {
                    intdoc.intVelocity = rmsdoc.getINT2(intdoc.dz, intdoc.nz,
                            tao, reVelocity, strandFileName);
                } else
                {
                    intdoc.intVelocity = rmsdoc.getINT(intdoc.dz, intdoc.nz,
                            tao, reVelocity, vmin, vmax);
                }
            } catch (Exception ex)
            {
                Debug.printStackTrace(ex);
                intdoc.dispose();
                intdoc = oldIntdoc;
//---------
                Frame frame = JOptionPane.getFrameForComponent(view);
                JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
//----------------
            smooth(intdoc.intVelocity);
//----------------
            if (waveType == 1)
            {
                // After smoothing, waveType 1 overwrites the rows spanning the datum gap with
                // velocities from the named grid model.
                mergeVelocityModel(intdoc,
                        velocityModelName,
                        datum,
                        subDatum,
                        reVelocity);
            }

            // The range is applied to the final grid, after smoothing and merging.
            intdoc.setVelocityRange(vmin, vmax);
            intdoc.initPhantomImage();                    // create initial phantoms  

//----------------
            saveInitVelocity();


//-------
            Frame frame = JOptionPane.getFrameForComponent(view);
//-------------
            String name = FileNameManager.getNewProcessBaseFileName("_velmod", ".mdl");
            // Both grids are saved under new process names: saveInitVelocity writes _velmod_dix,
            // and this call writes _velmod, which becomes the phantom name shown in titles.
            intdoc.savePhantomVelocity(frame, name);
            intdoc.phantomName = name;

//--------------------- Interface
            clearAll();

            // The old layer documents were discarded just above and are rebuilt from the new grid
            // before runPlot draws the DIX view.
            openLayerDoc();
            openVDCUBE();

            toolBar.getINTButton().setSelected(true);
            displayType = 2;
            runPlot();

            // The previous document is disposed last, once the view no longer refers to it.
            if (oldIntdoc != null)
            {
                oldIntdoc.dispose();
            }
        }
    }

    /**
     * Replaces the top rows of each trace with velocities sampled from a grid model. Rows 0 to
     * imz-1 cover the datum gap, so a gap of 300 with dz 10 gives 30 rows. Sampled values above
     * 350 are kept and others become reVel; a failure is logged and leaves the rows written so far
     * in place.
     */
    private void mergeVelocityModel(intVelocityDoc intdoc,
            String velocityModelName,
            float datum,
            float subDatum,
            float reVel)
    {

        float[][] intVel = intdoc.intVelocity;
        int nx = intdoc.nx;
        int nz = intdoc.nz;
        float dx = intdoc.traceInterval;
        float dz = intdoc.dz;
        float x0 = intdoc.traceMinX;
        float z0 = intdoc.zMin;
//----
        try
        {
            GridDoc gridDoc = new GridDoc(null, null);

            gridDoc.run(velocityModelName, null);
//----------
            int imz = Math.round(Math.abs(subDatum - datum) / dz);
            for (int i = 0; i < nx; i++)
            {
                for (int j = 0; j < imz; j++)
                {
                    // x is rebuilt from traceMinX and traceInterval rather than intdoc's
                    // trace-index dx, and z from zMin and dz.
                    float x = x0 + i * dx;
                    float z = z0 + j * dz;
//---------------                    
                    float vel0 = gridDoc.getVelocity(x, z);
                    if (vel0 > 350.0f)
                    {
                        intVel[i][j] = vel0;
                    } else
                    {
                        intVel[i][j] = reVel;
                    }
                }
            }
//----------------            
        } catch (Exception ex)
        {
            Debug.printStackTrace(ex);
        }

    }

    /**
     * Disposes and nulls both layer documents and the shared layer plot; callers reopen the
     * documents right after, and runPlot builds a new plot.
     */
    private void clearAll()
    {
        if (layerdoc != null)
        {
            layerdoc.dispose();
        }
        layerdoc = null;
//----
        if (layerdoc_vdcube != null)
        {
            layerdoc_vdcube.dispose();
        }
        layerdoc_vdcube = null;
//----
        if (layerplot != null)
        {
            layerplot.dispose();
        }
        layerplot = null;
    }


//-----------
    private void displayRMS()
    {
        // Returns at once when the RMS view is already shown or there is no RMS document. If
        // rmsplot was never built it falls back to runPlot; otherwise it re-adds the existing plot
        // and relabels the existing colour bar.
        if (displayType == RMSVELOCITY)
        {
            return;
        }
//-------
        if (rmsdoc == null)
        {
            return;
        }

//-----        
        displayType = RMSVELOCITY;

        // rmsplot stays null until runPlot has shown the RMS view once.
        if (rmsplot == null)
        {
            runPlot();
            return;
        }
//----------
        removeAll();
        float minv = rmsdoc.minColorVelocity;
        float maxv = rmsdoc.maxColorVelocity;
        colorBar.updateLabel(minv, maxv);
        add(colorBar, BorderLayout.WEST);
//----
        add(rmsplot, BorderLayout.CENTER);
        Frame frame = JOptionPane.getFrameForComponent(this);
        frame.setTitle(rmsdoc.rmsName);

//---
        on_offLayerButton(false);
        postdmMenu.setEnabled(false);

        invalidate();
        validate();
        repaint();
    }

//---
    private void displayDIX()
    {
        // DIX counterpart of displayRMS, keyed on intdoc and intplot.
        if (displayType == DIXVELOCITY)
        {
            return;
        }
//--------------
        if (intdoc == null)
        {
            return;
        }
//-------        
        displayType = DIXVELOCITY;

        if (intplot == null)
        {
            runPlot();
            return;
        }
//----------
        removeAll();
        float minv = intdoc.minColorVelocity_int;
        float maxv = intdoc.maxColorVelocity_int;
        colorBar.updateLabel(minv, maxv);
        add(colorBar, BorderLayout.WEST);
//----
        add(intplot, BorderLayout.CENTER);
        Frame frame = JOptionPane.getFrameForComponent(this);
        frame.setTitle(intdoc.intName);

//---
        on_offLayerButton(false);
        postdmMenu.setEnabled(false);

        invalidate();
        validate();
        repaint();
    }

//----
    private void displayPhantom()
    {
        // Switches to the image view. With an existing layerplot, it points the plot and intdoc at
        // layerdoc and clicks Clear after displayType has changed, so nonFunction resets the
        // incoming document and not the outgoing one. Then it sets the trace source from
        // layerdoc's SEGY name and redraws.
        if (displayType == INTVELOCITY)
        {
            return;
        }

        if (intdoc == null)
        {
            return;
        }
        if (layerdoc == null)
        {
            return;
        }

//-------
        displayType = INTVELOCITY;

        if (layerplot == null)
        {
            runPlot();
            return;
        }
//----------
        removeAll();

//---        
        float minv = intdoc.minColorVelocity_phantom;
        float maxv = intdoc.maxColorVelocity_phantom;

        colorBar.updateLabel(minv, maxv);
        add(colorBar, BorderLayout.WEST);
//----
        layerplot.doc = layerdoc;
//---------
        intdoc.layerdoc = layerdoc;
//----- delete cursor line
        toolBar.getClearButton().doClick();
//-----
        layerplot.updateTrace(layerdoc.segyFileName, 1);

//----- update plotting trace
        layerplot.updatePlot();

//----------
        add(layerplot, BorderLayout.CENTER);
//----
        Frame frame = JOptionPane.getFrameForComponent(this);
//----
        if (layerdoc.segyFileName == null)
        {
            frame.setTitle(intdoc.phantomName);
        } else
        {
            File file = new File(layerdoc.segyFileName);
            String name = intdoc.phantomName + " and " + file.getName();
            frame.setTitle(name);
        }

//---
        on_offLayerButton(true);
        postdmMenu.setEnabled(true);

        invalidate();
        validate();
        repaint();
    }


//------------------ displayVDCUBEButton
    private void displayVDCUBE()
    {
        // VDCUBE counterpart of displayPhantom, using layerdoc_vdcube and the cube reader; it
        // needs intdoc, the cube layer document and vdcubedoc, and titles with vdcubedoc's SEGY
        // name.
        if (displayType == VDCUBESEGY)
        {
            return;
        }

        if (intdoc == null)
        {
            return;
        }
        if (layerdoc_vdcube == null)
        {
            return;
        }
        if (vdcubedoc == null)
        {
            return;
        }

//-------
        displayType = VDCUBESEGY;

        if (layerplot == null)
        {
            runPlot();
            return;
        }
//----------
        removeAll();
        float minv = intdoc.minColorVelocity_phantom;
        float maxv = intdoc.maxColorVelocity_phantom;
        colorBar.updateLabel(minv, maxv);
        add(colorBar, BorderLayout.WEST);
//----

        layerplot.doc = layerdoc_vdcube;
//-----
        intdoc.layerdoc = layerdoc_vdcube;
//----- delete cursor line
        toolBar.getClearButton().doClick();
//-----
        layerplot.updateTrace(vdcubedoc.reader, 1);
//----- update plotting trace
        layerplot.updatePlot();

//----------
        add(layerplot, BorderLayout.CENTER);
//----
        Frame frame = JOptionPane.getFrameForComponent(this);
//---
        if (vdcubedoc.segyFileName != null)
        {
            File file = new File(vdcubedoc.segyFileName);
            String name = intdoc.phantomName + " and " + file.getName();
            frame.setTitle(name);
        } else
        {
            frame.setTitle(intdoc.phantomName);
        }

//---
        on_offLayerButton_vdcube();
        postdmMenu.setEnabled(false);

        invalidate();
        validate();
        repaint();
    }

    /**
     * Handles the DEPTHM_sgy notice, and only in the image view: takes the newest _velmod_postdm
     * SEGY as layerdoc's image, selects the Vel button, redraws and retitles.
     */
    private void displayPostdm()
    {
        if (displayType != INTVELOCITY)
        {
            return;
        }


        toolBar.getVelButton().setSelected(true);

        layerdoc.segyFileName = FileNameManager.getLastProcessBaseFileName("_velmod_postdm", ".sgy");


//--- update plotting trace
        layerplot.updateTrace(layerdoc.segyFileName, 0);

//-----------
        layerplot.updatePlot();


//----------        
        File file = new File(layerdoc.segyFileName);
        String name0 = intdoc.phantomName + " and " + file.getName();
        Frame frame = JOptionPane.getFrameForComponent(this);
        frame.setTitle(name0);


        invalidate();
        validate();
        repaint();
    }

//------ Save Phantom File
    public void saveLines()
    {
        // In the cube view it keeps one backup of each output, renaming _vdcube.line and
        // _vdcube_line.lay to _0 names after deleting older backups, then writes both files, the
        // .lay one with traceMinX and traceInterval. Otherwise, if layerdoc exists, its lines go
        // to a new _velmod_phantom.line process file.
        Frame frame = JOptionPane.getFrameForComponent(this);
        String name1;
        String name2;
//----
        if ((displayType == VDCUBESEGY) && (layerdoc_vdcube != null))
        {
            name1 = FileNameManager.getFileName("_vdcube.line");
            name2 = FileNameManager.getFileName("_vdcube_line.lay");
//            
            File file = new File(name1);
            if (file.exists() == true)
            {
                String name0 = FileNameManager.getFileName("_vdcube_0.line");
                File file0 = new File(name0);
                if (file0.exists() == true)
                {
                    file0.delete();
                }
                file.renameTo(file0);
            }

            file = new File(name2);
            if (file.exists() == true)
            {
                String name0 = FileNameManager.getFileName("_vdcube_line_0.lay");
                File file0 = new File(name0);
                if (file0.exists() == true)
                {
                    file0.delete();
                }
                file.renameTo(file0);
            }

//            
            layerdoc_vdcube.saveLines(name1, frame);
            layerdoc_vdcube.saveLines2(name2, frame, intdoc.traceMinX, intdoc.traceInterval);
        } else if (layerdoc != null)
        {
            name1 = FileNameManager.getNewProcessBaseFileName("_velmod_phantom", ".line");
            layerdoc.saveLines(name1, frame);
        }
    }


//---------------  Load Phantom
    public void loadLayers()
    {
        if (intdoc == null)
        {
            return;
        }

        if (intplot == null)
        {
            return;
        }
        if (layerplot == null)
        {
            return;
        }
//--       
        if ((displayType == RMSVELOCITY) || (displayType == DIXVELOCITY))
        {
            return;
        }

        Frame frame = JOptionPane.getFrameForComponent(this);
        // Offers velmod and VDCUBE line files; it needs intdoc, intplot and layerplot, and one of
        // the layered views.
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Velmod/VDCUBE Line File", 0, "*_velmod*.line; *_vdcube*.line");
        String fileName = fileDialog.getFileName();
        if (fileName == null)
        {
            return;
        }
        if (fileName.length() < 1)
        {
            return;
        }
//--
        if (fileName.indexOf("rmsvel_strand") > 0)
        {
            // A name containing rmsvel_strand after its first character is refused.
            JOptionPane.showMessageDialog(frame, "Error: Wrong File Type",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);


            return;
        }
//-----------------
        if (displayType == INTVELOCITY)
        {
            // Lines go into the current view's document and the plot is redrawn; no phantom
            // rebuild is started here.
            layerdoc.loadLines(fileName);
        } else if (displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.loadLines(fileName);
        }


        layerplot.updatePlot();
    }


    /**
     * Three entry points for one thread class, with task types 1, 2 and 0.
     */
    public void buildPhantomImage()
    {
        buildPhantomImageTask task = new buildPhantomImageTask(1);
        task.start();
    }

    /**
     * iLayer is not passed on; type 2 makes the task read the active document's layerIndex
     * instead.
     */
    public void buildPhantomImage(int iLayer)
    {
        buildPhantomImageTask task = new buildPhantomImageTask(2);
        task.start();
    }

    public void rebuildAllPhantomImage()
    {
        buildPhantomImageTask task = new buildPhantomImageTask(0);
        task.start();
    }

    /**
     * Builds phantom velocities on its own thread, then redraws the phantom colours and the layer
     * plot and clears progress. The phantom model is marked dirty when the task is created, before
     * it runs.
     */
    class buildPhantomImageTask extends Thread
    {
        int type;

        public buildPhantomImageTask(int taskType)
        {
            type = taskType;
            phantomvel_dirty=true;
        }

        public void run()
        {
            try
            {
                Thread.sleep(100);
            } catch (Exception e)
            {
            }

            // The target document is chosen when the thread runs, from displayType at that moment.
            LayerDoc doc = null;
            if (displayType == INTVELOCITY)
            {
                doc = layerdoc;
            }
            else if(displayType == VDCUBESEGY)
            {
                doc = layerdoc_vdcube;
            }
            
//---------------
            if (type == 0) //rebuild all phantom
            {
                // Type 0 rebuilds from all layers, type 1 from the document's phantom line, type 2
                // from its selected layer index.
                intdoc.buildAllPhantomImage(doc.getLayer());
            } 
            else if (type == 1)
            {
                intdoc.buildPhantomImage(doc.phantomLine);
            }
            else  if(type==2)
            {
                intdoc.buildPhantomImage(doc.layerIndex);
            }
            
//----------
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            layerplot.updatePlot();
//---
            statusUpdate(0.0f);
            repaint();
        }
    }

    /**
     * Smooths velocities at a picked point. An object under the point is smoothed on its own and
     * nothing else happens. Otherwise the point must be inside a layer other than 0 or -1, the
     * fault document supplies the lines above and below it, and SmoothTask smooths between them on
     * a background thread.
     */
    public void smoothModel(float x, float y)
    {
        LayerDoc doc = null;
        if (displayType == INTVELOCITY)
        {
            doc = layerdoc;
        } 
        else if(displayType == VDCUBESEGY)
        {
            doc = layerdoc_vdcube;
        }
 
//--- check are we pickup objects        
        int iobject = doc.findObject(x, y);
        if (iobject != -1)
        {
            smoothObjectModel(doc.getObject(iobject));
            return;
        }
//------------------------------
        
        int iLayer2 = doc.inLayer(x, y);
        if ((iLayer2 == 0) || (iLayer2 == -1))
        {
            return;
        }

        int iLayer1 = doc.getTopLayerIndex(iLayer2);

        Line[] lines = doc.faultdoc.getTopBottomLayer(iLayer1, iLayer2, x, y);
        Line line1 = lines[0];
        Line line2 = lines[1];

        // Either bounding line missing means no task is started.
        if ((line1 == null) || (line2 == null))
        {
            return;
        }
        SmoothTask task = new SmoothTask(line1, line2);
        task.start();

    }


    /**
     * Phantom counterpart of smoothModel: finds the phantom line at the point and chooses the
     * lookup for the bounding lines from its lineType, where -1, 1 and 5 use the overlap, plain
     * and fault lookups; no line or any other type starts nothing.
     */
    public void smoothModel_phantom(float x, float y)
    {
        LayerDoc doc = null;
        if (displayType == INTVELOCITY)
        {
            doc = layerdoc;
        } 
        else if(displayType == VDCUBESEGY)
        {
            doc = layerdoc_vdcube;
        }
        
//----
        Line line = doc.getPhantomLine(x, y);

        Line[] lines = null;

        if (line != null)
        {
            int iLayer2 = doc.inLayer(x, y);
            // Unlike smoothModel, layer index 0 is accepted here; only -1 returns.
            if (iLayer2 == -1)
            {
                return;
            }
            int iLayer1 = doc.getTopLayerIndex(iLayer2);

            if (line.lineType == -1)
            {
                lines = doc.getTopBottomPhantomLayer_overlap(x, y, iLayer1, iLayer2);
            } else if (line.lineType == 1)
            {
                lines = doc.getTopBottomPhantomLayer(x, y, iLayer1, iLayer2);
            } else if (line.lineType == 5)
            {
                lines = doc.getTopBottomPhantomLayer_fault(x, y, iLayer1, iLayer2, line.topLineID, line.bottomLineID);
            }
//-----------------
            if (lines != null)
            {
                SmoothTask task = new SmoothTask(lines[0], lines[1]);
                task.start();
            }
        }
    }

    /**
     * Smooths intdoc between two lines on its own thread and redraws the phantom colours.
     */
    class SmoothTask extends Thread
    {

        Line line1;
        Line line2;

        public SmoothTask(Line line1, Line line2)
        {
            this.line1 = line1;
            this.line2 = line2;
        }

        public void run()
        {
            intdoc.smoothModel(line1, line2);
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            repaint();
        }
    }

//----------------
    public void initModel(float x, float y)
    {
        // Re-initialises the model between the lines around a picked point on a background thread.
        // With at most one layer the phantom image is reset first. Index -1 pairs getTopLayer(-1)
        // with a flat line at zMax, index 0 pairs a flat line at zMin with layer 0, any other
        // index pairs the layer above with the picked one, and a missing line aborts.
        LayerDoc doc = null;
        if (displayType == INTVELOCITY)
        {
            doc = layerdoc;
        } 
        else if(displayType == VDCUBESEGY)
        {
            doc = layerdoc_vdcube;
        }
        
//---- at most the surface line - initialize image
        if (doc.getLayerCount() <= 1)
        {
            intdoc.initPhantomImage();
        }

//------- 
        int iLayer = doc.inLayer(x, y);


        Line line1 = null;
        Line line2 = null;

        if (iLayer == -1) // outside bottom
        {
            line1 = doc.getTopLayer(iLayer);
            line2 = getFlatLayer(intdoc.zMax);
        } else if (iLayer == 0) //outside top
        {
            line1 = getFlatLayer(intdoc.zMin);
            line2 = doc.getLayer(iLayer);
        } else
        {
            line1 = doc.getTopLayer(iLayer);
            line2 = doc.getLayer(iLayer);
        }
        //-----
        if ((line1 == null) || (line2 == null))
        {
            return;
        }

        InitModelTask task = new InitModelTask(line1, line2);
        task.start();
    }

    //-----------
    private void smoothObjectModel(Line line)
    {
        // Runs object smoothing on a new thread.
        SmoothObjectModelTask task = new SmoothObjectModelTask(line);
        task.start();
    }

    class SmoothObjectModelTask extends Thread
    {

        Line line;

        public SmoothObjectModelTask(Line line)
        {
            this.line = line;
        }

        public void run()
        {
            intdoc.smoothModel_object(line);
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            repaint();
        }
    }

    //-----
    class PhantomObjectModelTask extends Thread
    {

        /**
         * Line whose velocities and gradients, stored by buildObjectPhantomImage, drive the build;
         * type comes from the object dialog.
         */
        Line line;
        int type;

        public PhantomObjectModelTask(Line line, int type)
        {
            this.line = line;
            this.type = type;
        }

        public void run()
        {
            intdoc.buildPhantomImage_object(line, type);
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            repaint();
        }
    }

    //---
    class DeletePhantomObjectModelTask extends Thread
    {

        /**
         * Object whose phantom deletePhantom_object removes.
         */
        Line line;
 
        public DeletePhantomObjectModelTask(Line line)
        {
            this.line = line;
        }

        public void run()
        {
            intdoc.deletePhantom_object(line);
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            repaint();
        }
    }

    /**
     * Flat line at the given depth, made by intdoc.
     */
    private Line getFlatLayer(float depth)
    {
        return intdoc.getFlatLayer(depth);
    }

    class InitModelTask extends Thread
    {

        Line line1;
        Line line2;

        public InitModelTask(Line line1, Line line2)
        {
            this.line1 = line1;
            this.line2 = line2;
        }

        /**
         * Initialises the model, then redraws the phantom colours and the layer plot.
         */
        public void run()
        {
            intdoc.initModel(line1, line2);
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            layerplot.updatePlot();
            repaint();
        }
    }

//----------
    private void undo()
    {
        // In the image view a successful undo starts a full phantom rebuild on a background
        // thread; in the cube view the lines are restored and redrawn whatever getUndoSet returns.
        if (displayType == INTVELOCITY)
        {
            if (layerdoc.getUndoSet() == true)
            {
                rebuildAllPhantomImage();
            }
        } 
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.getUndoSet();
            layerplot.updatePlot();
        }
    }

    /**
     * Mirror of undo, using the redo set.
     */
    private void redo()
    {
        if (displayType == INTVELOCITY)
        {
            if (layerdoc.getRedoSet() == true)
            {
                rebuildAllPhantomImage();
            }
        } 
        else if(displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.getRedoSet();
            layerplot.updatePlot();
        }
    }

//--- Save the phantom velocity model if changed, otherwise run depth migration
    public void postDepthMigration()
    {
        // Image view only. A dirty model is saved rather than migrated, so it takes a second press
        // to launch migration.
        if (displayType != INTVELOCITY)
        {
            return;
        }

//--        
        savePhantomVelocity(false, 0);
    }

    /**
     * With save false and a clean model it starts depth migration. Otherwise it writes the phantom
     * grid with the given type to a new _velmod process file, makes that the phantom name,
     * retitles and clears the dirty flag; save true forces the write even when nothing changed.
     */
    public void savePhantomVelocity(boolean save, int type)
    {
        if (phantomvel_dirty == false && save==false)
        {
            runPostDepthMigration();
        } else
        {
            Frame frame = JOptionPane.getFrameForComponent(this);
            String name = FileNameManager.getNewProcessBaseFileName("_velmod", ".mdl");

            intdoc.savePhantomVelocity(frame, name, type);
            intdoc.phantomName = name;
            String name0=null;
//----
            if(displayType==INTVELOCITY)
            {
                if (layerdoc.segyFileName != null)
                {
                    File file = new File(layerdoc.segyFileName);
                    name0 = intdoc.phantomName + " and " + file.getName();
                } else
                {
                    name0 = intdoc.phantomName;
                }
            }
            else if(displayType==VDCUBESEGY)
            {
                if (vdcubedoc.segyFileName != null)
                {
                    File file = new File(vdcubedoc.segyFileName);
                    name0 = intdoc.phantomName + " and " + file.getName();
                } 
                else
                {
                    name0 = intdoc.phantomName;
                }
            }
//----
            frame.setTitle(name0);

            phantomvel_dirty = false;
        }
    }
   
    /**
     * Writes the Dix grid to a new _velmod_dix process file, records that name and clears the Dix
     * dirty flag.
     */
    public void saveInitVelocity()
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        String name = FileNameManager.getNewProcessBaseFileName("_velmod_dix", ".mdl");

//--
        intdoc.saveInitVelocity(frame, name);
        intdoc.intName = name;
        
        intvel_dirty=false;
    }

    /**
     * Opens the migration frame with argument 3 and listens to its property changes, which carry
     * DEPTHM_sgy.
     */
    public void runPostDepthMigration()
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        psdmFrame f = psdmFrame.createApp(frame,
                3);
        f.app.propertyChangeSupport.addPropertyChangeListener(this);
    }

    /**
     * Dispatches notices from the migration frames: DEPTHM_sgy shows the new image, the VDCUBE_
     * names close, reload or save for the cube run, and SMOOTH_POINTS sets the smoothing
     * half-widths. A null name or any other name is ignored.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop_name = evt.getPropertyName();
        evt.getOldValue();
        Object new_val = evt.getNewValue();


        if (prop_name == null)
        {
            return;
        } 
        
        
        else if (prop_name.equals("DEPTHM_sgy"))
        {
            displayPostdm();
        } 
        else if (prop_name.equals("VDCUBE_close"))
        {
            vdcube_close();
        } 
        else if (prop_name.equals("VDCUBE_update"))
        {
            vdcube_update((String) new_val);
        }
        else if(prop_name.equals("VDCUBE_saveModel"))
        {
            savePhantomVelocity_VDCUBE((String) new_val);
        }
        else if (prop_name.equals("SMOOTH_POINTS"))
        {
            // The value is an int array of x and y half-widths; smooth caps them against the grid
            // size before use.
            int[] np = (int[]) new_val;
            intdoc.stepX = np[0];
            intdoc.stepY = np[1];
        } 
        
    }

    /**
     * Turns the shared editing buttons on or off together; the cube-only buttons (Previous, Next,
     * RunVDcube, SEGY, SegyLine, Shift) are turned off on every call.
     */
    private void on_offLayerButton(boolean b)
    {
        toolBar.getAddLayerButton().setEnabled(b);
        toolBar.getAddFaultButton().setEnabled(b);
        toolBar.getMoveLayerButton().setEnabled(b);
        toolBar.getDeleteLayerButton().setEnabled(b);
//---        
        toolBar.getAddPointButton().setEnabled(b);
        toolBar.getMovePointButton().setEnabled(b);
        toolBar.getDeletePointButton().setEnabled(b);
//---
        toolBar.getClearButton().setEnabled(b);
        toolBar.getSmoothButton().setEnabled(b);
        toolBar.getSmoothVelocityButton().setEnabled(b);
        toolBar.getSmoothPhantomButton().setEnabled(b);
        toolBar.getOnOffLineButton().setEnabled(b);
        toolBar.getRedoButton().setEnabled(b);
        toolBar.getUndoButton().setEnabled(b);
//---        
        toolBar.getCreatePhantomButton().setEnabled(b);
        toolBar.getDeletePhantomButton().setEnabled(b);
        toolBar.getSliderButton().setEnabled(b);
//-----
        toolBar.getPreviousButton().setEnabled(false);
        toolBar.getNextButton().setEnabled(false);
        toolBar.getRunVDcubeButton().setEnabled(false);
        toolBar.getSegyButton().setEnabled(false);
        toolBar.getSegyLineButton().setEnabled(false);
        toolBar.getShiftVdcubeButton().setEnabled(false);
    }

    /**
     * Enables every editing and cube button except Add Fault.
     */
    private void on_offLayerButton_vdcube()
    {
        boolean b = true;
        
        toolBar.getAddLayerButton().setEnabled(b);
        toolBar.getAddFaultButton().setEnabled(false);
        toolBar.getMoveLayerButton().setEnabled(b);
        toolBar.getDeleteLayerButton().setEnabled(b);
//---        
        toolBar.getAddPointButton().setEnabled(b);
        toolBar.getMovePointButton().setEnabled(b);
        toolBar.getDeletePointButton().setEnabled(b);
//---
        toolBar.getClearButton().setEnabled(b);
        toolBar.getSmoothButton().setEnabled(b);
        toolBar.getSmoothVelocityButton().setEnabled(b);
        toolBar.getSmoothPhantomButton().setEnabled(b);
        toolBar.getOnOffLineButton().setEnabled(b);
        toolBar.getRedoButton().setEnabled(b);
        toolBar.getUndoButton().setEnabled(b);
//---        
        toolBar.getCreatePhantomButton().setEnabled(b);
        toolBar.getDeletePhantomButton().setEnabled(b);
        toolBar.getSliderButton().setEnabled(b);
//-----
        toolBar.getPreviousButton().setEnabled(b);
        toolBar.getNextButton().setEnabled(b);
        toolBar.getRunVDcubeButton().setEnabled(b);
        toolBar.getSegyButton().setEnabled(b);
        toolBar.getSegyLineButton().setEnabled(b);
        toolBar.getShiftVdcubeButton().setEnabled(b);
    }
    
    
    private void onConvertButton()
    {
        toolBar.getINTButton().setEnabled(true);
        toolBar.getVelButton().setEnabled(true);
        toolBar.getVDCUBEButton().setEnabled(true);
    }

//-------------
    public void traceEditor()
    {
        // Forwards to the layer plot's trace editor when a layered plot exists.
        if (layerplot == null)
        {
            return;
        }
        layerplot.traceEditor();
    }

    /**
     * Installs a resampled phantom grid: takes size, spacing and origin from the arguments, counts
     * x in trace indices, recomputes zMax and calls initIntVelocity. Plots and layer documents are
     * rebuilt with no lines, topography, image or cube reader, and both grids are marked dirty.
     */
    public void resizeModel(float[][] data,
            int nx,
            int nz,
            float xMin,
            float xMax,
            float zMin,
            float zMax,
            float dx,
            float dz)
    {
//-------
        intdoc.phantomVelocity = data;

        intdoc.nx = nx;
        intdoc.nz = nz;

        intdoc.traceInterval = dx;
        intdoc.dz = dz;

        intdoc.traceMinX = xMin;
        intdoc.zMin = zMin;

//-------
        intdoc.dx = 1;
        intdoc.xMin = 0;
        intdoc.xMax = nx;

        // zMax follows from the sample count: zMin -100, dz 10 and nz 300 give 2900.
        intdoc.zMax = zMin + dz * nz;

        intdoc.initIntVelocity();


        if (intplot != null)
        {
            intplot.dispose();
        }
        intplot = null;
//------
        clearAll();
        // The documents are reopened from the new grid and then emptied, so lines loaded by
        // openLayerDoc and openVDCUBE are dropped.
        openLayerDoc();
        openVDCUBE();
//        
        layerdoc.clear();
        layerdoc_vdcube.clear();

        intdoc.topoLine = null;
        layerdoc.segyFileName = null;
        vdcubedoc.reader = null;

        onConvertButton();
//---        
        runPlot();

        intvel_dirty=true;
        phantomvel_dirty=true;
    }
//--------------------

    public void restoreVelocity()
    {
        // Resets the phantom grid through initPhantomImage, relabels the colour bar with the new
        // phantom range, redraws, marks the model dirty and clears progress; it needs intdoc,
        // intplot and layerplot.
        if (intdoc == null)
        {
            return;
        }
        if (intplot == null)
        {
            return;
        }
        if (layerplot == null)
        {
            return;
        }

//--
        intdoc.initPhantomImage();

//--
        float minv = intdoc.minColorVelocity_phantom;
        float maxv = intdoc.maxColorVelocity_phantom;
        colorBar.updateLabel(minv, maxv);
//-----        
        intplot.drawPhantomGraphic(layerplot.modelLayer);
        layerplot.updatePlot();
//--        
        phantomvel_dirty=true;

        statusUpdate(0.0f);
    }


    /**
     * Loads a phantom model file as a new base. From the RMS view or no view it switches to DIX;
     * after loading it calls initIntVelocity, records the file as the Dix name and rebuilds plots
     * and documents the same way resizeModel does.
     */
    public void loadVELMODVelocity(String fileName)
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
//----
        if ((displayType != DIXVELOCITY) &&
                (displayType != INTVELOCITY) &&
                (displayType != VDCUBESEGY))
        {
            displayType = DIXVELOCITY;
            toolBar.getINTButton().setSelected(true);
        }

//----------------      
        boolean b = intdoc.loadPhantomVelocity(fileName, frame);
        if (b == false)
        {
            return;
        }
        intdoc.initIntVelocity();

//---------
        intdoc.intName = fileName;

//--
        if (intplot != null)
        {
            intplot.dispose();
        }
        intplot = null;

//---------
        clearAll();
        openLayerDoc();
        openVDCUBE();
 
//        
        layerdoc.clear();
        layerdoc_vdcube.clear();

        intdoc.topoLine = null;
        layerdoc.segyFileName = null;
        vdcubedoc.reader = null;

        onConvertButton();
//---        
        runPlot();

        intvel_dirty=true;
        phantomvel_dirty=true;
       
    }


    /**
     * Loads a model file into the grid the current view shows, after checkModel accepts it: the
     * Dix grid in the DIX view, the phantom grid in either layered view. Other views switch to DIX
     * first. Unlike loadVELMODVelocity, plots and lines are kept.
     */
    public void loadVelocity(String fileName)
    {
        Frame frame = JOptionPane.getFrameForComponent(this);

        if (intdoc.checkModel(fileName, frame) == false)
        {
            return;
        }
//--------------        
        if ((displayType != DIXVELOCITY) &&
                (displayType != INTVELOCITY) && 
                (displayType != VDCUBESEGY))
        {
            displayType = DIXVELOCITY;
            toolBar.getINTButton().setSelected(true);
        }

//----------------      
        if (displayType == DIXVELOCITY)
        {
            boolean b = intdoc.loadInitVelocity(fileName, frame);
            if (b == false)
            {
                return;
            }

            intplot.updateIntModel();
            intvel_dirty=true;
        } 

        else if ((displayType == INTVELOCITY) ||
                (displayType == VDCUBESEGY))
        {
            boolean b = intdoc.loadPhantomVelocity(fileName, frame);
            if (b == false)
            {
                return;
            }
//--- 
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            phantomvel_dirty=true;
            
//---- update Title
            LayerDoc titleDoc = (displayType == INTVELOCITY) ? layerdoc : layerdoc_vdcube;
            // The title uses the layer document of whichever layered view is current.
            if (titleDoc.segyFileName == null)
            {
                frame.setTitle(intdoc.phantomName);
            } else
            {
                File file = new File(titleDoc.segyFileName);
                String name = intdoc.phantomName + " and " + file.getName();
                frame.setTitle(name);
            }
//-----
            shiftLine = null;

        }
    }


//-----------
    private int previousThickness;

    /**
     * Hides lines by setting thickness 0 and restores the stored value on the next press, so 3
     * becomes 0 with 3 stored, then 3 again. previousThickness starts at 0, so a thickness that
     * starts at 0 stays 0.
     */
    private void onOffLine()
    {
        if (plotParameters.lineThickness == 0)
        {
            plotParameters.lineThickness = previousThickness;
        } else
        {
            previousThickness = plotParameters.lineThickness;
            plotParameters.lineThickness = 0;
        }
        layerplot.updatePlot();
    }

    /**
     * Removes the last picked point of the active document and redraws the cursor line; in the
     * cube view, pick mode 17 is left alone.
     */
    private void removeLastPoint()
    {
        if (displayType == INTVELOCITY)
        {
            layerdoc.removeLastPoint();
        } 
        else if(displayType == VDCUBESEGY)
        {
            if (layerdoc_vdcube.pickType != 17)
            {
                layerdoc_vdcube.removeLastPoint();
            }
        }
        if (layerplot != null)
        {
            layerplot.drawLine(true);
        }
    }

//---
    public void keyPressed(KeyEvent ke)
    {
        // Backspace and Delete both remove the last picked point.
        if ((ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) || (ke.getKeyCode() == KeyEvent.VK_DELETE))
        {
            removeLastPoint();
        }
    }

    public void keyReleased(KeyEvent ke)
    {
    }

    public void keyTyped(KeyEvent ke)
    {
    }

    /**
     * Smooths the whole grid of the current view on a new thread.
     */
    private void smoothVelocityModel()
    {
        SmoothModelTask task = new SmoothModelTask();
        task.start();
    }

    class SmoothModelTask extends Thread
    {

        public void run()
        {
            smooth();
            repaint();
        }
    }


    /**
     * Smooths the grid the current view shows. For the Dix and phantom grids it then resets each
     * sample at or above the topography to one velocity: rmsdoc's topoLineVelocity, or the grid's
     * first sample when that is 0. Those two branches redraw and mark their grid dirty; the RMS
     * branch only redraws.
     */
    private void smooth()
    {
//------        
        if (displayType == RMSVELOCITY)
        {
            smooth(rmsdoc.velocity);

//----
            rmsplot.drawGraphic();
        } 
        else if(displayType == DIXVELOCITY)
        {
            smooth(intdoc.intVelocity);

//----------   
            float topoLineVelocity = rmsdoc.topoLineVelocity;
            if (topoLineVelocity == 0.0f)
            {
                topoLineVelocity = intdoc.intVelocity[0][0];
            }

            initSurfaceUp(intdoc.intVelocity,
                    intdoc.topoLine,
                    topoLineVelocity,
                    intdoc.dz);
//----        
            intplot.updateIntModel();
//----
            intvel_dirty=true;
        } 
        else if((displayType == INTVELOCITY)||(displayType == VDCUBESEGY))
        {
            smooth(intdoc.phantomVelocity);
//----------   
            float topoLineVelocity = rmsdoc.topoLineVelocity;
            if (topoLineVelocity == 0.0f)
            {
                topoLineVelocity = intdoc.phantomVelocity[0][0];
            }
            initSurfaceUp(intdoc.phantomVelocity,
                    intdoc.topoLine,
                    topoLineVelocity,
                    intdoc.dz);

          intplot.drawPhantomGraphic(layerplot.modelLayer);
//----
            phantomvel_dirty=true;
        }
    }


    /**
     * Separable box smoothing done in place: each depth row is smoothed along x with half-width
     * stepX, then each trace along depth with stepY. Each half-width is capped at half its axis
     * length minus one, then floored at 0, so a 5-sample axis allows at most 1, and 0 leaves the
     * data unchanged.
     */
    private void smooth(float[][] data)
    {
        statusUpdate(0, " Wait, Smoothing Velocity Field");

        // data is indexed [x][z], and every column must have the length of data[0].
        int nx = data.length;
        int ny = data[0].length;
        int nxx = intdoc.stepX;
        int nyy = intdoc.stepY;
//---
        if (nxx > nx / 2 - 1)
        {
            nxx = nx / 2 - 1;
        }
        if (nyy > ny / 2 - 1)
        {
            nyy = ny / 2 - 1;
        }
//        
        if (nxx < 0)
        {
            nxx = 0;
        }
        if (nyy < 0)
        {
            nyy = 0;
        }
//----
        float[] inX = new float[nx];
        // Buffers are reused for every row and column; smoothData turns its input into running
        // sums, so the input is refilled from data each time.
        float[] outX = new float[nx];
        float[] inY = new float[ny];
        float[] outY = new float[ny];
//----
        for (int iy = 0; iy < ny; iy++)
        {
            // Progress spans both passes: nx 100 and ny 50 give 1/150 up to 50/150 in the first
            // pass and 51/150 up to 150/150 in the second.
            statusUpdate((1 + iy) / (float) (nx + ny));
//--- copy 
            for (int ix = 0; ix < nx; ix++)
            {
                inX[ix] = data[ix][iy];
            }

            smoothData(inX, outX, nxx);
//---
            for (int ix = 0; ix < nx; ix++)
            {
                data[ix][iy] = outX[ix];
            }
        }

//------
        for (int ix = 0; ix < nx; ix++)
        {
            statusUpdate((1 + ix + ny) / (float) (nx + ny));

//--- copy 
            for (int iy = 0; iy < ny; iy++)
            {
                inY[iy] = data[ix][iy];
            }

            smoothData(inY, outY, nyy);
//---
            for (int iy = 0; iy < ny; iy++)
            {
                data[ix][iy] = outY[iy];
            }
        }
//-----
        statusUpdate((float) 0.0, " ");
    }


    /**
     * Moving average of half-width h using running sums, which replace src. Near the ends the
     * window shrinks symmetrically to stay inside. For src 1,2,3,4,5 and h 1 the sums are
     * 1,3,6,10,15 and dst is 1, 6/3=2, (10-1)/3=3, (15-3)/3=4 and (15-10)/1=5. It needs 2h < np,
     * which smooth's caps provide.
     */
    private void smoothData(float[] src, float[] dst, int h)
    {
        int np = src.length;
        for (int i = 1; i < np; i++)
        {
            src[i] += src[i - 1];
        }

        // Leading edge: sample i averages samples 0 to 2i, a window of 2i+1 centred on i.
        for (int i = 0; i <= h; i++)
        {
            dst[i] = src[2 * i] / (2 * i + 1);
        }

        // Interior: full windows of 2h+1, each taken from the difference of two running sums.
        int hh = h * 2 + 1;
        for (int i = h + 1; i < np - h; i++)
        {
            dst[i] = (src[i + h] - src[i - h - 1]) / hh;
        }

        // Trailing edge: hh is the distance to the end, so sample i averages samples i-hh to np-1,
        // and the last sample keeps its own value.
        for (int i = np - h; i < np; i++)
        {
            hh = np - 1 - i;
            dst[i] = (src[np - 1] - src[i - hh - 1]) / (2 * hh + 1);
        }
    }


    /**
     * Sets each trace from the top sample down to the topography row to one velocity; with no
     * topography it does nothing.
     */
    private void initSurfaceUp(float[][] data,
            double[][] topoLine,
            float velocity,
            float dz)
    {
        if (topoLine == null)
        {
            return;
        }

        int nx = data.length;
        int ny = data[0].length;
        for (int i = 0; i < nx; i++)
        {
            // Row of the topography depth, truncated toward zero: depth 50, zMin -100 and dz 10
            // give 15, so rows 0 to 15 are set. The index has to stay below the depth sample
            // count.
            int index = (int) ((topoLine[1][i] - intdoc.zMin) / dz);
            for (int j = 0; j <= index; j++)
            {
                data[i][j] = velocity;
            }
        }
    }

//------------
    public void loadSegy()
    {
        // Asks for a SEGY file for the current layered view. In the cube view it loads the file
        // into vdcubedoc, updates plot and title and looks for a _shift.sgy companion as
        // openVDCUBE does; on failure it clears the file name and reader and reports it. In the
        // image view it sets only the trace source and title. Any line removed by a shift is then
        // forgotten.
        String segyFileName;

//------- VDCUBE LOAD
        if ((displayType == VDCUBESEGY) && (vdcubedoc != null))
        {
            Frame frame = JOptionPane.getFrameForComponent(this);
            TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load VDCUBE SEGY File", 0, "*_vdcube*.sgy;*_velmod_postdm_*.sgy;*_psdm_*.sgy");
            segyFileName = fileDialog.getFileName();
            if (segyFileName == null)
            {
                return;
            }
            if (segyFileName.length() < 1)
            {
                return;
            }

            boolean ok = vdcubedoc.loadSEGY(segyFileName);
            if (ok)
            {
                layerdoc_vdcube.segyFileName = segyFileName;
//-----
                layerplot.updateTrace(vdcubedoc.reader, 0);
//------
                File file = new File(segyFileName);
                String name = intdoc.phantomName + " and " + file.getName();
                frame.setTitle(name);
//--
                String vdcubeShiftFileName = FileNameManager.getFileName(segyFileName, "_shift.sgy");
                file = new File(vdcubeShiftFileName);
                if (file.exists() == true)
                {
                    vdcubedoc.vdcubeShiftFileName = vdcubeShiftFileName;
                    vdcubeLayerIndex = vdcubedoc.getShiftLineIndex(layerdoc_vdcube.lineSet);
                } else
                {
                    vdcubedoc.vdcubeShiftFileName = null;
                }

            } 
            else
            {
                // A failed load leaves no cube file or reader, so the shift toggle resets itself
                // when pressed.
                layerdoc_vdcube.segyFileName = null;
                vdcubedoc.reader = null;
                frame.setTitle(intdoc.phantomName);
//---
                String msg =  "Error: To open segy file \n" + segyFileName;
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            }
//---------        
        } 
        else if ((displayType == INTVELOCITY) && (layerplot != null))
        {
//---------------
            Frame frame = JOptionPane.getFrameForComponent(this);
            TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Migration Image File", 0, "*_velmod_postdm_*.sgy;*_psdm_*.sgy");
            segyFileName = fileDialog.getFileName();
            if (segyFileName == null)
            {
                return;
            }
            if (segyFileName.length() < 1)
            {
                return;
            }
//----
            layerplot.updateTrace(segyFileName, 0);
//--
            layerdoc.segyFileName = segyFileName;
//------
            File file = new File(segyFileName);
            String name = intdoc.phantomName + " and " + file.getName();
            frame.setTitle(name);
        }
        
//---
        shiftLine=null;
//---
    }


    /**
     * Reloads the RMS model into the existing document and, on success, shows the RMS view; the
     * doClick that follows finds the RMS view already current, so displayRMS returns at once.
     */
    public void loadRMSVelocity(String fileName)
    {
        Frame frame = JOptionPane.getFrameForComponent(this);
        boolean b = rmsdoc.loadRMS(fileName, frame);
        if (b == true)
        {
            displayType = RMSVELOCITY;
            runPlot();
//---
            toolBar.getRMSButton().setEnabled(true);
            toolBar.getRMSButton().doClick();
        }
    }

//---------------
    public void loadTopo(int type) //type = 1 layer, type = 2 strands
    {
        // Loads topography for a layered view. Type 1 reads a .lay file, whose result becomes a
        // surface line with id 2; type 2 reads strands into intdoc.topoLine. If either gives data
        // the active document is cleared, and a non-null intdoc.topoLine, possibly left from an
        // earlier load, becomes a surface line with id 1.
        if ((displayType == RMSVELOCITY) || (displayType == DIXVELOCITY))
        {
            return;
        }
//---
        Frame frame = JOptionPane.getFrameForComponent(this);
        String str = null;
        if (type == 1)
        {
            str = "*.lay";
        } else if (type == 2)
        {
            str = "*_rmsvel_*_s.line";
        }
//---        
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load File", 0, str);
        String fileName = fileDialog.getFileName();
        if (fileName == null)
        {
            return;
        }
        if (fileName.length() < 1)
        {
            return;
        }
//---------
        float[][] downLine = null;

        if (type == 1)
        {
            downLine = intdoc.loadTopoLineFromLayer(fileName);
        } else if (type == 2)
        {
            intdoc.loadTopoLineFromStrands(fileName);
        }
//--------------------
        if ((downLine != null) || (intdoc.topoLine != null))
        {
            if (displayType == INTVELOCITY)
            {
                layerdoc.clear();
            }
            if (displayType == VDCUBESEGY)
            {
                layerdoc_vdcube.clear();
            }
        }

        if (downLine != null)
        {
//------ DOWNLine is surfaceline0 of layer
            Line surface = new Line();
            surface.id = 2;
            surface.lineType = 0;

            for (int i = 0; i < intdoc.nx; i++)
            {
                // Same trace-index conversion as setSurfaceLine, truncated toward zero.
                float x = (int) ((downLine[0][i] - intdoc.traceMinX) / intdoc.traceInterval);
                surface.addRealPoint(x, downLine[1][i]);
                surface.addViewPoint(x, downLine[1][i]);
            }
//------            
            if (displayType == INTVELOCITY)
            {
                layerdoc.setSurfaceLine(surface);
            }
            if (displayType == VDCUBESEGY)
            {
                // The cube document gets a copy of the line rather than the same object.
                layerdoc_vdcube.setSurfaceLine(surface.copyLine());
            }
        }
//---------------
//---UPLine for all Layers
        if (intdoc.topoLine != null)
        {
            Line surface = new Line();
            surface.id = 1;
            surface.lineType = 0;

            for (int i = 0; i < intdoc.nx; i++)
            {
                float x = (int) (((float) intdoc.topoLine[0][i] - intdoc.traceMinX) / intdoc.traceInterval);
                surface.addRealPoint(x, (float) intdoc.topoLine[1][i]);
                surface.addViewPoint(x, (float) intdoc.topoLine[1][i]);
            }
//----
            if (displayType == INTVELOCITY)
            {
                layerdoc.setSurfaceLine(surface);
            }
            if (displayType == VDCUBESEGY)
            {
                layerdoc_vdcube.setSurfaceLine(surface.copyLine());
            }
//-----
            if (intplot != null)
            {
                // Both surface updates on intplot run before the layer plot is redrawn.
                intplot.updateSurfaceLine();
            }
            if ((layerplot != null) && (intplot != null))
            {
                intplot.updateSurfaceLine(layerplot.modelLayer);
                layerplot.updatePlot();
            }
        }
    }
//--------------------

    //---------------
    public void deleteAllPhantom()
    {
        // If the active layered document has phantoms, clears them, resets the phantom grid,
        // redraws and marks both the lines and the model dirty; without phantoms it returns and
        // the grid is untouched.
        if (displayType == VDCUBESEGY)
        {
            boolean hasPhantom = layerdoc_vdcube.hasPhantom();
            if (hasPhantom == false)
            {
                return;
            }
//--------
            layerdoc_vdcube.deleteAllPhantom();
//----
            intdoc.initPhantomImage();
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            layerplot.updatePlot();
            repaint();
//----
            layerdoc_vdcube.lineDirty = true;
            phantomvel_dirty=true;
        }

//----------------        
        if (displayType == INTVELOCITY)
        {
            boolean hasPhantom = layerdoc.hasPhantom();
            if (hasPhantom == false)
            {
                return;
            }
//--------
            layerdoc.deleteAllPhantom();
//----
            intdoc.initPhantomImage();
            intplot.drawPhantomGraphic(layerplot.modelLayer);
            layerplot.updatePlot();
            repaint();
//----
            layerdoc.lineDirty = true;
//----            
            phantomvel_dirty=true;
        }
    }


//--------------------
    public void deleteAllLayer()
    {
        // Clears every line of the active layered document, marks the lines dirty and redraws;
        // velocities are not changed.
        if (displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.clear();
//----
            layerdoc_vdcube.lineDirty = true;
        }

//----------------        
        if (displayType == INTVELOCITY)
        {
            layerdoc.clear();
//----
            layerdoc.lineDirty = true;
        }

//---
        if ((displayType == VDCUBESEGY) || (displayType == INTVELOCITY))
        {
            layerplot.updatePlot();
        }
    }

//----------------    
    private void updateSlider(int value)
    {

        // Applies the slider to the phantom transparency in the layered views. Changes of 2 or
        // less are ignored: at 100, a release at 102 does nothing and one at 103 redraws. Below 5
        // only the image layer shows, above 250 only the model layer, and in between both are made
        // visible.
        if ((displayType != INTVELOCITY) && (displayType != VDCUBESEGY))
        {
            return;
        }
//--
        if (Math.abs(intdoc.transparency - value) <= 2)
        {
            return;
        }

        intdoc.transparency = value;
        intplot.drawPhantomGraphic(layerplot.modelLayer);

//--
        if (intdoc.transparency < 5)
        {
            if (layerplot.imageLayer != null)
            {
                layerplot.imageLayer.setVisible(true);
            }
            layerplot.modelLayer.setVisible(false);
        } 
        else if (intdoc.transparency > 250)
        {
            if (layerplot.imageLayer != null)
            {
                layerplot.imageLayer.setVisible(false);
            }
            layerplot.modelLayer.setVisible(true);
        } 
        else
        {
//--
            if (layerplot.imageLayer != null)
            {
                if (layerplot.imageLayer.isVisible() == false)
                {
                    layerplot.imageLayer.setVisible(true);
                }
            }
//--
            if (layerplot.modelLayer.isVisible() == false)
            {
                layerplot.modelLayer.setVisible(true);
            }
        }
    }
//------------ runVDCUBE 


    private psdmFrame vdcubePsdmFrame = null;
    /**
     * Shift layer index: runVDCUBE stores it one above the picked layer, the shift code uses it to
     * choose which lines to remove, and the shifted title shows it.
     */
    private int vdcubeLayerIndex;

    /**
     * Opens the cube run frame for a layer, or passes the new index to the frame already open; the
     * frame is forgotten when it sends VDCUBE_close. Picked index 0 becomes 1.
     */
    public void runVDCUBE(int iLayer)
    {
        iLayer = iLayer + 1; // 1 is the surface line
        vdcubeLayerIndex = iLayer;

//--
        if (vdcubePsdmFrame != null)
        {
            vdcubePsdmFrame.app.setLayerIndex(iLayer);
            return;
        }
//-----
        Frame frame = JOptionPane.getFrameForComponent(this);
        FileNameManager.getNewProcessBaseFileName("_velmod", ".mdl");
        String layerFileName = FileNameManager.getFileName("_vdcube_line.lay");

        // The frame reads the cube layer file that saveLines writes in the cube view, and gets
        // argument 5.
        vdcubePsdmFrame = psdmFrame.createApp(frame,
                layerFileName,
                iLayer,
                5);

        vdcubePsdmFrame.app.propertyChangeSupport.addPropertyChangeListener(this);
        
//-------        
        shiftLine = null;
    }


    /**
     * Handles VDCUBE_saveModel: writes the current lines through saveLines, then saves the phantom
     * grid under the name from the run frame and makes that the phantom name; the dirty flag is
     * left as it was.
     */
    private void savePhantomVelocity_VDCUBE(String modelFileName)
    {
        Frame frame = JOptionPane.getFrameForComponent(this);

//-----
        saveLines();

        intdoc.savePhantomVelocity(frame, modelFileName);
        intdoc.phantomName = modelFileName;
    }


//---
    private void previousShot()
    {
        // Both step buttons are re-enabled first, then the direction that cannot move is disabled,
        // so reaching the first shot greys Previous while Next stays usable.
        toolBar.getPreviousButton().setEnabled(true);
        toolBar.getNextButton().setEnabled(true);

        boolean ok = vdcubedoc.previousShot(1);
        if (ok == true)
        {
            layerplot.updateTrace(vdcubedoc.start, vdcubedoc.end);
            layerplot.updatePlot();
            requestFocus();
        } 
        else
        {
            toolBar.getPreviousButton().setEnabled(false);
        }
    }

    /**
     * Mirror of previousShot.
     */
    private void nextShot()
    {
        toolBar.getPreviousButton().setEnabled(true);
        toolBar.getNextButton().setEnabled(true);

        boolean ok = vdcubedoc.nextShot(1);
        if (ok == true)
        {
            layerplot.updateTrace(vdcubedoc.start, vdcubedoc.end);
            layerplot.updatePlot();
            requestFocus();
        } else
        {
            toolBar.getNextButton().setEnabled(false);
        }
    }

//-----------
    private void vdcube_close()
    {
        // Hides the run frame and drops the reference so the next runVDCUBE opens a new one.
        if (vdcubePsdmFrame != null)
        {
            vdcubePsdmFrame.setVisible(false);
        }
        vdcubePsdmFrame = null;
    }


    /**
     * Handles VDCUBE_update: loads the new cube, points the plot and layer document at it and
     * retitles. The shift companion is dropped, so a later shift converts the new cube; a failed
     * load only shows an error.
     */
    private void vdcube_update(String segyFileName)
    {
        boolean ok = vdcubedoc.loadSEGY(segyFileName);
        Frame frame = JOptionPane.getFrameForComponent(this);

        if (ok == true)
        {
            layerplot.updateTrace(vdcubedoc.reader, 0);
            layerdoc_vdcube.segyFileName = segyFileName;

            vdcubedoc.vdcubeShiftFileName = null;

//------
            String name0 = null;
            if (layerdoc_vdcube.segyFileName != null)
            {
                File file = new File(layerdoc_vdcube.segyFileName);
                name0 = intdoc.phantomName + " and " + file.getName();
            } else
            {
                name0 = intdoc.phantomName;
            }
            frame.setTitle(name0);
        } 
        else
        {
            String msg =  "Error: To load SEGY file." + "\n" + segyFileName;
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    /**
     * The slider value is applied once the mouse is released on it.
     */
    public void mouseReleased(MouseEvent e)
    {
        int i = toolBar.getSliderButton().getValue();
        updateSlider(i);
    }


    /**
     * Picks the RMS model to open from the newest _rmsvel_XT, _VX, _VT, _XT_VX and _XT_VT process
     * files, choosing the latest modification time. When none of the five exists, the newest plain
     * _rmsvel model is used instead.
     */
    private String getRmsFileName()
    {
        String name = null;
        if (name != null)
        {
            return name;
        }
//---------

        String nameXT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT", ".mdl");
        String nameVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_VX", ".mdl");
        String nameVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_VT", ".mdl");
        String nameXTVX = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT_VX", ".mdl");
        String nameXTVT = FileNameManager.getLastProcessBaseFileName("_rmsvel_XT_VT", ".mdl");
//----
        if (nameXT == null && nameVX == null && nameVT == null && nameXTVX == null && nameXTVT == null)
        {
            return FileNameManager.getLastProcessBaseFileName("_rmsvel", ".mdl");
        }
//----

        long xt = 0, vx = 0, vt = 0, xtvx = 0, xtvt = 0;

        if (nameXT != null)
        {
            File file = new File(nameXT);
            xt = file.lastModified();
        }
        if (nameVX != null)
        {
            File file = new File(nameVX);
            vx = file.lastModified();
        }
        if (nameVT != null)
        {
            File file = new File(nameVT);
            vt = file.lastModified();
        }
        if (nameXTVX != null)
        {
            File file = new File(nameXTVX);
            xtvx = file.lastModified();
        }
        if (nameXTVT != null)
        {
            File file = new File(nameXTVT);
            xtvt = file.lastModified();
        }
//------
        name = nameXT;
        // Starts from XT and switches only on a strictly later time, so times XT 5, VX 9 and VT 9
        // pick VX.
        long time = xt;

        if (vx > time)
        {
            name = nameVX;
            time = vx;
        }
        if (vt > time)
        {
            name = nameVT;
            time = vt;
        }
        if (xtvx > time)
        {
            name = nameXTVX;
            time = xtvx;
        }
        if (xtvt > time)
        {
            name = nameXTVT;
            time = xtvt;
        }
        return name;
    }

//--- get RMS name from PSTMLog file
    private String getRmsFileNameFromPSTMLog()
    {

        // Finds the RMS model named in the log beside the newest _pstm SEGY, reading "tag: value"
        // lines up to the Input RMS Velocity Field File tag. A path that does not exist has its
        // file name joined to the project's folder. The last 8 characters are then replaced with
        // .mdl, so a 20-character name keeps its first 12. Any exception, including no usable
        // entry, gives null.
        String segyName = FileNameManager.getLastProcessBaseFileName("_pstm", ".sgy");
        String fileName = FileNameManager.getFileName(segyName, "_pstm.log");

        if (fileName == null)
        {
            return null;
        }

//---        

        File file = new File(fileName);
        if (file.exists() == false)
        {
            return null;
        }
//----

        String rmsName = null;
        int l, p, p1, p2;
        String line = null;
        String tag = null;
        String data = null;
        try
        {

            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            while ((line = reader.readLine()) != null)
            {
                l = line.length();

                // Lines with no colon, or with one in first position, are skipped.
                p = line.indexOf(':');
                if (l == 0 || p <= 0)
                {
                    continue;
                }
//-----
                tag = line.substring(0, p).trim();
                data = line.substring(p + 1, l).trim();
//--
                if (tag.compareToIgnoreCase("Input RMS Velocity Field File") == 0)
                {
                    // A value of null, in any letter case, leaves rmsName unset; the scan stops at
                    // this tag either way.
                    if (data.compareToIgnoreCase("null") != 0)
                    {
                        file = new File(data);
                        if (file.exists() == false)
                        {
//---- Add rmsvel.mdl to Path and Project name 
                            File pathFile = new File(FileNameManager.projectName);
                            String path = pathFile.getParent();
//-------
                            p1 = data.lastIndexOf('\\');
                            if (p1 == -1)
                            {
                                p1 = data.lastIndexOf('/');
                            }
                            // Only a separator after the first character yields a name; a bare
                            // file name leaves rmsName null.
                            if (p1 > 0)
                            {
                                p2 = data.length();
                                rmsName = path + File.separator + data.substring(p1 + 1, p2);
                            }
//------
                        } else //--using existing name
                        {
                            rmsName = data;
                        }
                    }
                    break;
                }                 // if (tag....)
            }                // while loop
//----------            
            reader.close();
            rmsName = rmsName.substring(0, rmsName.length() - 8) + ".mdl";
        } catch (Exception e)
        {
            Debug.printStackTrace(e);
            rmsName = null;
        }

        return rmsName;
    }

//--------------- display SEGY
    TraceDisplayDialog traceDialog = null;

    /**
     * Stores pick mode 16, in the cube view only.
     */
    private void displaySEGY()
    {
//--       
        if (displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 16;
        }
    }

    /**
     * Opens or updates the trace dialog for the trace nearest x; 0 becomes 1, so x 0.4 shows trace
     * 1 and x 7.6 shows trace 8. The dialog reads the _CRG.sgy companion of the cube file and is
     * created only if that file exists; later picks reuse it until it reports closing.
     */
    public void displaySEGY(float x, float y)
    {
//----
        int itrace = Math.round(x);
        if (itrace == 0)
        {
            itrace = 1;
        }
//------

        if (traceDialog == null)
        {
            Frame frame = JOptionPane.getFrameForComponent(this);
            String segyFileName = FileNameManager.getFileName(vdcubedoc.segyFileName,
                    "_CRG.sgy");
            File file = new File(segyFileName);
            if (file.exists() == false)
            {
                return;
            }
            traceDialog = new TraceDisplayDialog(frame, this, segyFileName, itrace);
        } else
        {
            traceDialog.updateTrace(itrace);
        }
    }

    /**
     * Called by the dialog on close, so the next pick creates a new one.
     */
    public void TraceDisplayDialogClosed()
    {
        traceDialog = null;
    }


    /**
     * Stores pick mode 17, in the cube view only.
     */
    private void setSegyVelocity()
    {
//----
        if (displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 17;
        }
    }

    /**
     * Stores pick mode 18, in the cube view only.
     */
    private void runVDcube()
    {
//----
        if (displayType == VDCUBESEGY)
        {
            layerdoc_vdcube.pickType = 18;
        }
    }

    /**
     * Opens a trace plot for the cube line under the point, passing the cube reader, shot and
     * receiver counts, cube velocities, grid origin and the current colour bar. It does nothing
     * when no line is found, and warns and stops when no cube is loaded.
     */
    public void setSegyVelocity(float x, float y)
    {
//----
        int iLayer = layerdoc_vdcube.findLayer(x, y);
        if (iLayer == -1)
        {
            return;
        }
        Frame frame = JOptionPane.getFrameForComponent(this);

//----
        if (vdcubedoc.reader == null)
        {
            JOptionPane.showMessageDialog(frame,
                    "Warning: No VDCUBE SEGY File", "Warning",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
//-----
        Line line = layerdoc_vdcube.getLayer(iLayer);
        cgSegyReader reader = vdcubedoc.reader;
        int ns = vdcubedoc.nShot;
        int nr = vdcubedoc.nReceiver;
        float[] velocity = vdcubedoc.velocity;

        TracePlotDialog d = new TracePlotDialog(frame, reader, ns, nr,
                line, colorBar, velocity, intdoc.zMin, intdoc.traceMinX, intdoc.traceInterval,
                rmsdoc.iunit, vdcubedoc.segyType);
        d.pack();

        WindowUtil.show(frame, d, 0.5f, 0.8f);
    }


//-----------
    public boolean buildObjectPhantomImage(float x, float y)
    {
        // Edits the object under the point: false when there is none, true otherwise, even if the
        // dialog is cancelled. On OK it stores the dialog's top and bottom velocities and
        // gradients on the object and builds its phantom on a background thread with the chosen
        // type.
        LayerDoc doc = null;
        if (displayType == INTVELOCITY)
        {
            doc = layerdoc;
        } 
        else if(displayType == VDCUBESEGY)
        {
            doc = layerdoc_vdcube;
        }
//----
        int iobject = doc.findObject(x, y);
        if (iobject == -1)
        {
            return false;
        }
//----------    
        Frame frame = JOptionPane.getFrameForComponent(this);
        ObjectParameterDialog opd = new ObjectParameterDialog(frame);
        opd.setSize(280, 300);

        WindowUtil.show(frame, opd);
//----
        boolean isOK = opd.isOK;
        int type = opd.type;

        float velocity = opd.velocity;
        float maxVelocity = opd.maxVelocity;
        float vGradient = opd.vGradient;
        float hGradient = opd.hGradient;

        opd.dispose();
        opd = null;
//------------
        if (isOK == false)
        {
            return true;
        }
//---------------
        Line object = doc.getObject(iobject);
        object.topVelocity = velocity;
        object.bottomVelocity = maxVelocity;
        object.vGradient = vGradient;
        object.hGradient = hGradient;

//==---------
        PhantomObjectModelTask task = new PhantomObjectModelTask(object, type);
        task.start();
        return true;
    }


    /**
     * Starts removing the phantom of the object under the point on a background thread; false when
     * no object is there.
     */
    public boolean deleteObjectPhantomImage(float x, float y)
    {
        LayerDoc doc = null;
        if (displayType == INTVELOCITY)
        {
            doc = layerdoc;
        } 
        else if(displayType == VDCUBESEGY)
        {
            doc = layerdoc_vdcube;
        }

//----
        int iobject = doc.findObject(x, y);
        if (iobject == -1)
        {
            return false;
        }
//----------
        Line object = doc.getObject(iobject);
//----
        DeletePhantomObjectModelTask task = new DeletePhantomObjectModelTask(object);
        task.start();
        return true;
    }

//----------------
    private Line shiftLine = null;
    /**
     * Toggles the cube between depth and time; with no cube file it just resets the toggle.
     * Turning on loads the known _shift.sgy companion, or else starts ShiftSegyTask, which calls
     * back here on success. Turning off reloads the original cube and, when the shift layer index
     * is above 1, deletes the lines from the last one down to that index.
     */
    private void shiftVdcube()
    {
        if(vdcubedoc.segyFileName==null)
        {
            vdcubedoc.shiftVelocity=false;
            toolBar.getShiftVdcubeButton().setSelected(false);
            toolBar.getShiftVdcubeButton().setToolTipText("VDCUBE Depth To Time Conversion");
            return;
        }

//---        
        vdcubedoc.shiftVelocity = toolBar.getShiftVdcubeButton().isSelected();
//---
        if(vdcubedoc.shiftVelocity==true)
        {
            Frame frame = JOptionPane.getFrameForComponent(this);
            boolean ok;

//---            
            if(vdcubedoc.vdcubeShiftFileName==null)
            {
                // Flag 1 makes the task call shiftVdcube again once the conversion succeeds.
                ShiftSegyTask task = new ShiftSegyTask(vdcubedoc.segyFileName,1); //convert flag
                task.start();
                return;
            }
            else
            {                           
//---------
              ok = vdcubedoc.loadSEGY(vdcubedoc.vdcubeShiftFileName);
              
              if (ok == false)
              {
                  vdcubedoc.vdcubeShiftFileName = null;
                  String msg = "Error: To shift trace";
                  JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                  return;
              }

              layerplot.updateTrace(vdcubedoc.reader, 0);
              
              File file = new File(vdcubedoc.vdcubeShiftFileName);
              // The title also shows the shift layer index in brackets.
              String name = intdoc.phantomName + " and " + file.getName() + "    ("+vdcubeLayerIndex+")";
              frame.setTitle(name);
            
//--- restore the removed line            
              if(shiftLine!=null)
              {
                // Only the last line deleted when shifting off is held in shiftLine, so only that
                // one is added back.
                layerdoc_vdcube.lineSet.add(shiftLine);
              }
              
              layerplot.updatePlot();
            
             toolBar.getShiftVdcubeButton().setToolTipText("VDCUBE Time To Depth Conversion");
            } 
        }       
        else
        {
            Frame frame = JOptionPane.getFrameForComponent(this);
            vdcubedoc.loadSEGY(layerdoc_vdcube.segyFileName);

            layerplot.updateTrace(vdcubedoc.reader, 0);


//---
            File file = new File(layerdoc_vdcube.segyFileName);
            String name = intdoc.phantomName + " and " + file.getName();
            frame.setTitle(name);
//---
            shiftLine=null;
            if(vdcubeLayerIndex>1)
            {
//----- remove the lines below the shift layer, only used for shifted vdcube
            int i =layerdoc_vdcube.getLayerCount()-1;
            // Walks down from the last layer: with 6 layers and index 3 it deletes layers 5, 4 and
            // 3, and shiftLine ends as the one that was at index 3.
            for(;i>=vdcubeLayerIndex;i--)
              {
                shiftLine =layerdoc_vdcube.getLayer(i);
                layerdoc_vdcube.deleteLayer(shiftLine);
              }  
            }
//---            
             layerplot.updatePlot();
             
            toolBar.getShiftVdcubeButton().setToolTipText("VDCUBE Depth To Time Conversion");
        }
    }


//-----------------
    class ShiftSegyTask extends Thread
    {
        /**
         * Cube file to convert; flag 1 asks for a follow-up call to shiftVdcube.
         */
        String segyFileName;
        int flag;
        
        public ShiftSegyTask(String segyFileName,int flag)
        {
            this.segyFileName = segyFileName;
            this.flag= flag;
        }
        
        public void run()
        {
            boolean ok=false;
            
            statusUpdate( " Depth To Time Conversion");
            
//--
            vdcubeLayerIndex = vdcubedoc.getVdcubeLayerIndex();
            if(vdcubeLayerIndex==-1)
            {
                vdcubeLayerIndex = layerdoc_vdcube.getLayerCount();
            }
            Line line = layerdoc_vdcube.getLayer(vdcubeLayerIndex-1);
            
//---            
            if(vdcubedoc.segyType==0)
            {
               ok = vdcubedoc.createVDCubeTime2(segyFileName,
                                               line,
                                               intdoc.zMin,
                                               getStatusBar());
            }
            else if(vdcubedoc.segyType==1)
            {
               ok = vdcubedoc.createVDCubeTime3(segyFileName,
                                               line,
                                               intdoc.zMin,
                                               getStatusBar(),                
                                               intdoc.phantomVelocity,
                                               intdoc.dz,
                                               intdoc.zMin);
            }
            
            statusUpdate(0.0f);
            statusUpdate( " ");
            
            if(ok==true)
            {
                if(flag==1)
                {
                    shiftVdcube();
                }
            }
        }
    }

    
}
