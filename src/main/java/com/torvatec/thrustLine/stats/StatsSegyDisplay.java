/*
 * Shows one or two SEG-Y seismic sections and lets the user pick, edit and save horizon lines on
 * them. The six-argument constructor sets flag 1 and stacks two plots in a vertical split; the
 * other constructor sets flag 2 and shows one plot, leaving every second-plot field null. getPlot
 * builds each plot as a reader feeding a pipeline (AGC, normalization, interpolation, rasterizer)
 * with a PickView overlay, configured from PlotParameters. Menu and toolbar callbacks choose a
 * pick mode in doc.pickType, and the mouse handlers route each event through viewType to the
 * matching LayerDoc and PickView pair. apply() either asks doc to turn both line sets into a
 * statics file, or saves the single horizon.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SmoothPointDialog2;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Serves as the single callback target for its menu bar, toolbar, StatsDoc2, the line dialogs, the
 * seismic editor builders and the mouse events of the plot views, so most public methods here are
 * invoked from those collaborators rather than from application code.
 */
public class StatsSegyDisplay extends JPanel
        implements PropertyChangeListener,
        MouseListener, MouseMotionListener, KeyListener,
        cgEditorBuilderListener, cgTabEditorBuilder.Listener,
        StatsMenuBar2.Listener, StatsToolBar2.Listener,
        StatsDoc2.Listener, LineColorDialog.Listener,
        LineThicknessDialog.Listener, SmoothPointDialog2.Listener {

    /**
     * Parent window for every dialog, file chooser and seismic editor opened from this panel.
     */
    private Frame frame;

    /**
     * Receives progress values from doc and the trace, time, ID and amplitude readout built in
     * mouseMoved.
     */
    private StatusBar statusBar;
    private String segyFileName1;
    private String segyFileName2;
    /**
     * Output target of apply(): the statics file in two-plot mode, the horizon file in one-plot
     * mode, where null makes apply() fall back to a save-as dialog.
     */
    private String stsFileName;

    /**
     * Null when getPlot could not open the file; most handlers test for this before touching the
     * view.
     */
    private cgSeismicPlot plot1;
    private cgSeismicPlot plot2;

    /**
     * Read again on each mouse move to sample the amplitude under the cursor; updatePlot1 and
     * updatePlot2 replace these.
     */
    private cgSegyReader reader1;
    private cgSegyReader reader2;

    /**
     * parms1 is loaded under the "csgplot" key and parms2 under "crgplot"; after any editor change
     * parms2 is overwritten with a copy of parms1, so both plots share one look.
     */
    public PlotParameters parms1;
    public PlotParameters parms2;

    /**
     * Overlays drawn on top of each seismic view; they render committed lines, temporary
     * rubber-band lines and tracker points.
     */
    private PickView pickView1;
    private PickView pickView2;

    /**
     * Holds the loaded trace IDs and ranges, the current pick mode constants and the tracker click
     * state shared by all pick handlers.
     */
    private StatsDoc2 doc;

    /**
     * Editable line sets with undo history and a dirty flag, one per plot; layerDoc2 stays null in
     * one-plot mode.
     */
    private LayerDoc  layerDoc1;
    private LayerDoc  layerDoc2;

    /**
     * Sample interval from each reader's metadata, used in mouseMoved to turn a time into a sample
     * index.
     */
    private float dt1;
    private float dt2;

    /**
     * Scratch trace buffer that mouseMoved refills on every cursor move instead of allocating a
     * new one.
     */
    private cgTraceData data;

    public StatsToolBar2 toolBar;
    public StatsMenuBar2 menuBar;

    /**
     * Set by mousePressed and reset to 0 by cancelFunction; mouseDragged, mouseReleased,
     * removeLastPoint and the point commands all read it to know which plot the current gesture
     * belongs to.
     */
    private int viewType = 0;      //0: none, 1: view1, 2: view2
    /**
     * Cleared on press and set on drag, so mouseReleased commits a layer move only after a real
     * drag.
     */
    private boolean  isDragged = false;

    private int  flag; // 1: statics (two plots), 2: horizon picking (one plot)

    /**
     * Two-plot mode: both SEG-Y files are shown and apply() writes statics computed from both line
     * sets.
     */
    public StatsSegyDisplay(Frame frame, StatusBar statusBar,
                            String segyFileName1, String segyFileName2,String stsFileName, int w, int h) {

        super();

        this.frame = frame;
        this.statusBar = statusBar;
        this.segyFileName1 = segyFileName1;
        this.segyFileName2 = segyFileName2;
        this.stsFileName = stsFileName;
        flag = 1;

        // The bars must exist before init and before the tooltip below, which reads
        // toolBar.applyBtn.
        menuBar = new StatsMenuBar2(this, 1);
        toolBar = new StatsToolBar2(this, 1);
        menuBar.onMenus();
        toolBar.onOffButtons(true);

        init(w, h);

        toolBar.applyBtn.setToolTipText("Calculate Statics and Save To: " + stsFileName);

    }



    /**
     * One-plot mode: segyFileName2, parms2, plot2, pickView2 and layerDoc2 stay null, and the null
     * checks throughout the class rely on that.
     */
    public StatsSegyDisplay(Frame frame, StatusBar statusBar,
                            String segyFileName1, String stsFileName, int w, int h) {

        super();

        this.frame = frame;
        this.statusBar = statusBar;
        this.segyFileName1 = segyFileName1;
        this.stsFileName = stsFileName;
        flag = 2;

        menuBar = new StatsMenuBar2(this, 2);
        toolBar = new StatsToolBar2(this, 2);
        menuBar.onMenus();
        toolBar.onOffButtons(true);

        init2(w, h);

        toolBar.applyBtn.setToolTipText("Save Horizon To: " + stsFileName);
    }




    /**
     * Order matters here: parameters are loaded first, doc then loads both files so that doc.ns,
     * szMax, nr and rzMax are known, and only then are plots and line documents built from those
     * counts.
     */
    private void init(int w, int h) {

        setLayout(new BorderLayout());

        parms1 = new PlotParameters();
        parms2 = new PlotParameters();

        // Only the first load result is checked; when it fails, defaults are derived from the
        // first file's trace count and maximum time, and parms2 is overwritten with a copy of
        // parms1, discarding whatever its own load produced.
        boolean ok1 = parms1.load2(segyFileName1, "csgplot");
        parms2.load2(segyFileName2, "crgplot");

        pickView1 = new PickView(parms1);
        pickView2 = new PickView(parms2);

        doc = new StatsDoc2(frame, this);
        doc.loadSegyData(segyFileName1, 1);
        doc.loadSegyData(segyFileName2, 2);

        if (!ok1) {
            parms1.initTraceParameters2(doc.ns, doc.szMax, w, h);
            parms2.copy(parms1);
        }

        // getPlot also fills reader1/dt1 or reader2/dt2 as a side effect and returns null after an
        // error dialog if a file cannot be opened.
        plot1 = getPlot(segyFileName1, parms1, 1);
        plot2 = getPlot(segyFileName2, parms2, 2);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setSize(w, h);
        splitPane.setTopComponent(plot1);
        splitPane.setBottomComponent(plot2);
        // The proportional divider gives each plot half the height.
        splitPane.setDividerLocation(0.5);

        add(splitPane, BorderLayout.CENTER);

        data = new cgTraceData();

        // The x range runs from trace 1 to the trace count with a step of 1, so lines in two-plot
        // mode are stored in 1-based trace numbers; the second document uses the nr and rzMax
        // values of the second file.
        layerDoc1 = new LayerDoc(frame, null, segyFileName1, null, parms1, 1, doc.ns,
                0f, doc.szMax, (float)1.0, (float)1.0, doc.ns, 1, 1);
        layerDoc2 = new LayerDoc(frame, null, segyFileName2, null, parms2, 1, doc.nr,
                0f, doc.rzMax, (float)1.0, (float)1.0, doc.nr, 1, 2);

        // Draws whatever lines the LayerDoc constructors already hold so they appear as soon as
        // the plots do.
        pickView1.drawLine2(layerDoc1.lineSet);
        pickView2.drawLine2(layerDoc2.lineSet);
    }


    /**
     * Unlike init, the line document here gets stsFileName and real coordinates: x runs from
     * sXs[0] to sXs[ns-1] with a step of |sXs[0] - sXs[1]|, which needs at least two traces, and z
     * uses doc.sdz.
     */
    private void init2(int w, int h) {

        setLayout(new BorderLayout());

        parms1 = new PlotParameters();
        boolean ok1 = parms1.load2(segyFileName1, "csgplot");
        pickView1 = new PickView(parms1);
        doc = new StatsDoc2(frame, this);
        doc.loadSegyData(segyFileName1, 1);

        if (!ok1) {
            parms1.initTraceParameters2(doc.ns, doc.szMax, w, h);
        }
        plot1 = getPlot(segyFileName1, parms1, 1);

        // Only a plot that opened is added to the panel; a failed file leaves the panel empty.
        if (plot1 != null) {
            add(plot1, BorderLayout.CENTER);
        }

        data = new cgTraceData();

        layerDoc1 = new LayerDoc(frame, null, segyFileName1, stsFileName, parms1, doc.sXs[0], doc.sXs[doc.ns - 1],
                0f, doc.szMax, Math.abs(doc.sXs[0] - doc.sXs[1]), doc.sdz, doc.ns, 1, 1);

        pickView1.drawLine2(layerDoc1.lineSet);
    }


    /**
     * Builds a reader, a processing pipeline, a view with the pick overlay, a transformation and
     * finally the plot. type 1 stores reader1/dt1, uses pickView1 and hooks the editors; any other
     * type stores into the second-plot fields only for type 2 but always uses pickView2. Any
     * exception shows an error and yields null, possibly after the reader field has already been
     * set.
     */
    private cgSeismicPlot getPlot(String segyFileName, PlotParameters plotParameters, int type) {

        try {

            cgSegyReader reader = new cgSegyReader(segyFileName);
            if (type == 1) {
                reader1 = reader;
                // The sample interval comes from the file's metadata and is narrowed to float for
                // the per-move index arithmetic.
                dt1 = (float)reader.getMetaData().getSampleRate();

            }else if (type == 2) {
                reader2 = reader;
                dt2 = (float)reader.getMetaData().getSampleRate();
            }

            cgTraceAGC agcProcess = new cgTraceAGC();
            agcProcess.applyAGC(plotParameters.agc_apply);
            agcProcess.setUnits(plotParameters.agc_units);
            agcProcess.setWindowLength(plotParameters.agc_length);

            cgTraceRasterizer rasterizer = new cgTraceRasterizer();
            rasterizer.setPlotType(plotParameters.rasterizer_plotType);
            rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
            rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
            if (plotParameters.colorMap != null) {
                rasterizer.setColorMap(plotParameters.colorMap);
            }

            cgTraceNormalization normProcess = new cgTraceNormalization();

            // The AGC, normalization and rasterizer stages are plugged into the pipeline, while
            // the interpolator is fetched from it and only configured.
            cgSeismicPipeline pipeline = new cgSeismicPipeline(reader);
            pipeline.setName("Control Panel");

            pipeline.setTraceAGC(agcProcess);
            pipeline.setTraceNormalization(normProcess);
            pipeline.setTraceRasterizer(rasterizer);
            pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);

            normProcess.setNormalizationMode(plotParameters.normalization_type);
            normProcess.setScale(plotParameters.normalization_scale);
            normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
                    plotParameters.normalization_maxLimit);

            cgSeismicView view = new cgSeismicView(pipeline);
            // Adding the PickView both as a view listener and as a child lets it follow zoom and
            // scroll changes while drawing over the traces.
            if (type == 1) {
                view.addSeismicViewListener(pickView1);
                view.add(pickView1);
                // Moving the overlay to the top keeps picked lines visible above the seismic
                // image.
                view.moveViewToTop(pickView1);
            }else {
                view.addSeismicViewListener(pickView2);
                view.add(pickView2);
                view.moveViewToTop(pickView2);
            }

            // The panel listens on the view itself, which is why the mouse handlers compare event
            // sources against plot.getView().
            view.addMouseListener(this);
            view.addMouseMotionListener(this);

            // Without the built-in popup, right-clicks reach mousePressed, where they finish
            // picking operations.
            view.setPopupMenuEnabled(false);

            // Only plot1's editor builders report back to this panel, so closeEditor and
            // updateEditorBuilder react to plot1's editor and then push the result to plot2.
            if (type == 1) {
                setViewListener(view, pipeline);
            }

            // Trace spacing comes from the file's delta-trace metadata and sample spacing from its
            // sample rate, so the scales in inches map onto the file's own units.
            cgSeismicTransformation transformation = new cgSeismicTransformation(
                    plotParameters.transformation_tracesPerInch,
                    0,
                    pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                    plotParameters.transformation_inchesPerSecond,
                    2,
                    pipeline.getSeismicReader().getMetaData().getSampleRate());

            transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);

            view.setTransformation(transformation);
            cgSeismicPlot plot = new cgSeismicPlot(view, 15, 1);

            return plot;

        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame, "Cannot open SEG-Y file: " + segyFileName,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }


    /**
     * Replaces the view's annotation and pipeline editors with new ones owned by frame that reuse
     * the existing builders, then fetches the installed editors again and registers this panel on
     * their builders, so closeEditor and updateEditorBuilder fire for the editors that the control
     * panel actually shows.
     */
    private void setViewListener(cgSeismicView theView, cgSeismicPipeline thePipeline) {

        cgSeismicEditor editor = theView.getAnnotationEditor();
        cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());


        theView.setAnnotationEditor(editorAnnotation);

        editor = theView.getPipelineEditor(thePipeline);
        cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
        theView.setPipelineEditor(thePipeline, editorPipeline);

        cgSeismicEditor annotationEditor = theView.getAnnotationEditor();
        cgAbstractEditorBuilder annotationBuilder = annotationEditor.getBuilder();
        annotationBuilder.addEditorBuilderListener(this);

        cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
        cgAbstractEditorBuilder traceBuilder = traceEditor.getBuilder();

        traceBuilder.addEditorBuilderListener(this);

        // The pipeline editor's builder is cast to its concrete type to register the
        // cgTabEditorBuilder.Listener callbacks, which plain cgAbstractEditorBuilder does not
        // expose.
        cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder) traceEditor.getBuilder();
        eb.addListener(this);
        eb.addEditorBuilderListener(this);

    }


    /**
     * Drops references so the panel can be collected; handlers such as mousePressed and zoomIn
     * dereference these fields, so nothing should call into the panel afterwards.
     */
    public void dispose() {

        frame = null;
        statusBar = null;
        segyFileName1 = null;
        segyFileName2 = null;

        plot1 = null;
        plot2 = null;

        reader1 = null;
        reader2 = null;

        parms1 = null;
        parms2 = null;

        pickView1 = null;
        pickView2 = null;
        data = null;

        toolBar = null;
        menuBar = null;
    }


    /**
     * When the control panel closes, plot1's current pipeline settings are read back into parms1
     * and saved; in two-plot mode the same settings are copied to parms2, saved, applied to plot2
     * and plot2 is refreshed.
     */
    public void closeEditor(cgEditorBuilderEvent e) {

        storePlotParameters(plot1, parms1);
        parms1.save();

        if (parms2 != null && plot2 != null) {
            parms2.copy(parms1);
            parms2.save();
            setPlotParameters(plot2, parms2);
            updateView();
        }
    }


    /**
     * Same synchronisation as closeEditor while the editor is still open, but without saving, so
     * live edits reach plot2 immediately.
     */
    public void updateEditorBuilder() {

        storePlotParameters(plot1, parms1);
        if (parms2 != null && plot2 != null) {
            parms2.copy(parms1);
            setPlotParameters(plot2, parms2);
            updateView();
        }
    }


    /**
     * updateView
     */
    public void updateView() {

        // Assumes plot2 exists; the callers in this class check for it first. Listeners are
        // notified so the pipeline redraws, then the axes and annotation are rebuilt for the new
        // scales.
        plot2.getView().getMainView().notifyViewListeners();
        plot2.updateMiscAnnotation();
        plot2.updateTraceAxes();
        plot2.updateSampleAxes();
        // Hiding and showing the plot makes Swing lay it out again before the final repaint.
        plot2.setVisible(false);
        plot2.setVisible(true);
        plot2.repaint();
    }


    /**
     * setPlotParameters
     * @param plot
     * @param plotParameters
     */
    private void setPlotParameters(cgSeismicPlot plot, PlotParameters plotParameters) {

        // Returns quietly in one-plot mode, where the second plot and its parameters are null.
        if (plotParameters == null || plot == null) {
            return;
        }

        // Pushes every stored setting into the existing pipeline stages and transformation instead
        // of building new ones, so the view keeps its reader and listeners; storePlotParameters is
        // its inverse.
        cgSeismicView view = (cgSeismicView) plot.getView();
        cgSeismicPipeline pipeline = (cgSeismicPipeline) view.getPipeline();
        cgTraceRasterizer rasterizer = (cgTraceRasterizer) pipeline.getTraceRasterizer();
        cgTraceAGC agcProcess = pipeline.getTraceAGC();
        cgTraceNormalization normProcess = (cgTraceNormalization) pipeline.getTraceNormalization();
        cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) pipeline.getDataSelector();
        cgSeismicTransformation transformation = (cgSeismicTransformation) view.getTransformation();

        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);

        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        if (plotParameters.colorMap != null) {
            rasterizer.setColorMap(plotParameters.colorMap);
        }

        pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);

        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
                plotParameters.normalization_maxLimit);

        // The scales are set on the current transformation, so a plot whose parameters were copied
        // from plot1 gets plot1's zoom too.
        transformation.setTraceScale(plotParameters.transformation_tracesPerInch);
        transformation.setSampleScale(plotParameters.transformation_inchesPerSecond);
        transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
    }


    /**
     * storePlotParameters
     * @param plot
     * @param plotParameters
     */
    private void storePlotParameters(cgSeismicPlot plot, PlotParameters plotParameters) {

        // Reads the live values from the pipeline stages and transformation, so whatever the user
        // changed in the editor becomes the parameter state that is saved and copied.
        if (plotParameters == null || plot == null) {
            return;
        }

        cgSeismicView view = (cgSeismicView) plot.getView();
        cgSeismicPipeline pipeline = (cgSeismicPipeline) view.getPipeline();
        cgTraceRasterizer rasterizer = (cgTraceRasterizer) pipeline.getTraceRasterizer();
        cgTraceAGC agcProcess = pipeline.getTraceAGC();
        cgTraceNormalization normProcess = (cgTraceNormalization) pipeline.getTraceNormalization();
        cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) pipeline.getDataSelector();
        cgSeismicTransformation transformation = (cgSeismicTransformation) view.getTransformation();

        plotParameters.rasterizer_plotType = rasterizer.getPlotType();
        plotParameters.rasterizer_clipping_factor = rasterizer.getClippingValue();
        plotParameters.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold();
        plotParameters.agc_apply = agcProcess.isApplied();
        plotParameters.agc_units = agcProcess.getUnits();
        plotParameters.agc_length = agcProcess.getWindowLength();

        plotParameters.normalization_type = normProcess.getNormalizationMode();
        plotParameters.normalization_scale = normProcess.getScale();
        plotParameters.normalization_minLimit = normProcess.getNormLimitMin();
        plotParameters.normalization_maxLimit = normProcess.getNormLimitMax();

        plotParameters.interpolation_type = pipeline.getTraceInterpolator().getInterpolationType();

        plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
        plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
        plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();
        // The color map is stored as the rasterizer currently holds it, which may be null if none
        // was ever set.
        plotParameters.colorMap = rasterizer.getColorMap();
    }


    /**
     * zoomin/zoomout
     * @param parms
     * @param plot
     * @param traceFactor
     * @param sampleFactor
     */
    public void zoom(PlotParameters parms, cgSeismicPlot plot, double traceFactor, double sampleFactor) {

        // In one-plot mode the calls for the second plot end here.
        if (parms == null || plot == null) {
            return;
        }

        // traceFactor scales traces per inch and sampleFactor scales inches per second: zoomIn
        // turns 10 traces per inch into 8 (wider traces) and 5 inches per second into 6.25 (taller
        // section); zoomOut multiplies by the inverse factors, so one of each restores the scales
        // up to float rounding.
        parms.transformation_tracesPerInch *= traceFactor;
        parms.transformation_inchesPerSecond *= sampleFactor;

        cgSeismicView view = (cgSeismicView) plot.getView();
        cgSeismicTransformation transformation = (cgSeismicTransformation) view.getTransformation();

        transformation.setTraceScale(parms.transformation_tracesPerInch);
        transformation.setSampleScale(parms.transformation_inchesPerSecond);
        // The visibility toggle makes the plot lay itself out again for the new scales.
        plot.setVisible(false);
        plot.setVisible(true);

        // Each zoom step is saved at once, so the next session opens at the same scale.
        parms.save();
    }


    /**
     * updateAmplitude
     * @param parms
     * @param plot
     * @param factor
     */
    public void updateAmplitude(PlotParameters parms, cgSeismicPlot plot, float factor) {

        if (parms == null || plot == null) {
            return;
        }

        // Multiplies the normalization scale: ampUp then ampDown gives 1.25 * 0.8 = 1, restoring
        // the amplitude up to float rounding.
        parms.normalization_scale *= factor;

        cgSeismicView view = (cgSeismicView) plot.getView();
        cgSeismicPipeline pipeline = (cgSeismicPipeline) view.getPipeline();
        cgTraceNormalization normProcess = (cgTraceNormalization) pipeline.getTraceNormalization();
        normProcess.setScale(parms.normalization_scale);

        // Notifying the main view's listeners makes the pipeline reprocess the traces with the new
        // scale before the repaint.
        view.getMainView().notifyViewListeners();
        plot.repaint();

        parms.save();
    }


    /**
     * Replaces the data of plot 1 with the given SEG-Y file.
     * @param segyFileName
     */
    public void updatePlot1(String segyFileName) {

        // Swaps only the reader of the existing pipeline, so processing settings, scales and the
        // pick overlay stay as they are; if the reader cannot be opened, reader1 and the plot keep
        // their old data.
        try {
            reader1 = new cgSegyReader(segyFileName);

            cgSeismicView view = (cgSeismicView) plot1.getView();
            cgSeismicPipeline pipeline = (cgSeismicPipeline) view.getPipeline();
            pipeline.setSeismicReader(reader1);
            view.getMainView().notifyViewListeners();
            plot1.repaint();

        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame, "Cannot read SEG-Y file: " + segyFileName,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Replaces the data of plot 2 with the given SEG-Y file.
     * @param segyFileName
     */
    public void updatePlot2(String segyFileName) {

        try {
            reader2 = new cgSegyReader(segyFileName);
            cgSeismicView view = (cgSeismicView) plot2.getView();
            cgSeismicPipeline pipeline = (cgSeismicPipeline) view.getPipeline();
            pipeline.setSeismicReader(reader2);
            view.getMainView().notifyViewListeners();
            plot2.repaint();

        } catch (Exception e) {
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(frame, "Cannot read SEG-Y file: " + segyFileName,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

//======================Listener=======================
    public void statusUpdate(float progress) {

        // Progress and message callbacks from StatsDoc2, forwarded to the shared status bar.
        statusBar.setProgressValue(progress);
    }

    public void statusUpdate(String msg) {

        statusBar.setText(msg);
    }

    public void open1() {
        // Requests to open other files are fired as property changes; listeners registered on this
        // panel decide what to do.
        firePropertyChange("OpenStaticsFile", null, "OpenStaticsFile");
    }

    public void open2() {
        firePropertyChange("OpenResidualPlot", null, "OpenResidualPlot");
    }

    public void openProject1() {
    }

    public void openProject2() {
    }

    public void loadSTS() {
    }

    /**
     * Opens a line file into plot 1 for type 1 and into plot 2 for any other type; a cancelled or
     * empty choice changes nothing. After loading, the lines are redrawn and an undo snapshot is
     * taken so the loaded state can be returned to.
     */
    public void loadLayer(int type) {

        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Line File", 0, "*_stats*.line");

        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() < 1) {
            return;
        } else {
            if (type == 1) {
                layerDoc1.loadLines(fileName);
                pickView1.drawLine2(layerDoc1.lineSet);
                layerDoc1.addUndoSet();
            } else {
                layerDoc2.loadLines(fileName);
                pickView2.drawLine2(layerDoc2.lineSet);
                layerDoc2.addUndoSet();
            }
        }
    }


    /**
     * saveLayer
     */
    public void saveLayer() {

        // Each document saves to its own fileName; the second one is skipped in one-plot mode.
        layerDoc1.saveLines(layerDoc1.fileName);
        if (layerDoc2 != null) {
            layerDoc2.saveLines(layerDoc2.fileName);
        }
    }


    /**
     * Saves one plot's lines under a name chosen in a save dialog; cancelling writes nothing.
     */
    public void saveAsLayer(int type) {

        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Line File", 1, "*_stats*.line");

        String fileName = fileDialog.getFileName();
        if (fileName == null || fileName.length() < 1) {
            return;
        } else {
            if (type == 1) {
                layerDoc1.saveLines(fileName);
            } else {
                layerDoc2.saveLines(fileName);
            }
        }

    }


    /**
     * exit
     */
    public void exit() {

        // IsSaveFile returns false, so the "Exit" event is always fired here.
        if (IsSaveFile(1)) {
            return;
        }
        firePropertyChange("Exit", null, new Boolean(true));
    }


    /**
     * Both entries open the pipeline editor of the named plot through OpenControlPanel.
     */
    public void traceControl1() {
        OpenControlPanel(1);
    }

    public void traceControl2() {
        OpenControlPanel(2);
    }


    /**
     * line color
     */
    public void lineColor() {

        // The dialog receives both parameter sets, parms2 being null in one-plot mode, and reports
        // back through updateLineColor.
        LineColorDialog d = new LineColorDialog(frame, parms1, parms2, this);
        d.pack();
        WindowUtil.show(frame, d, .2f, .2f);
    }


    public void lineThickness() {

        LineThicknessDialog d = new LineThicknessDialog(frame, parms1, parms2, this);
        d.pack();
        WindowUtil.show(frame, d, .2f, .2f);
    }


    public void lineSmoothPoint() {

        // The dialog starts from parms1's current count and calls updateSmoothPoint with the
        // chosen value.
        SmoothPointDialog2 d = new SmoothPointDialog2(frame, this, "Line Smooth Points", parms1.lineSmoothPoints, 1);
        d.pack();
        WindowUtil.show(frame, d, .5f, .5f);
    }


    /**
     * deleteAllLayer
     */
    public void deleteAllLayer() {

        // Nothing is asked when both plots already have no lines; the second plot counts as empty
        // in one-plot mode.
        if (layerDoc1.lineSet.size() == 0 && (layerDoc2 == null || layerDoc2.lineSet.size() == 0)) {
            return;
        }

        String msg = "Are you sure you want to delete all lines?";
        int reply = JOptionPane.showConfirmDialog(frame, msg, "Question", JOptionPane.YES_NO_OPTION);
        if (reply != JOptionPane.YES_OPTION) {
            return;
        }

        // After clearing, each plot is redrawn, gets an undo snapshot so the deletion can be
        // undone, and is marked dirty.
        layerDoc1.lineSet.clear();
        pickView1.drawLine2(layerDoc1.lineSet);
        layerDoc1.addUndoSet();
        layerDoc1.lineDirty = true;

        if (layerDoc2 != null) {
            layerDoc2.lineSet.clear();
            pickView2.drawLine2(layerDoc2.lineSet);
            layerDoc2.addUndoSet();
            layerDoc2.lineDirty = true;
        }
    }


    /**
     * Called back by LineColorDialog after it changed the colors in the shared parameters; the
     * overlays only need to re-read them.
     */
    public void updateLineColor() {
        pickView1.changeColor();
        if (pickView2 != null) {
            pickView2.changeColor();
        }
    }


    public void updateLineThickness() {

        pickView1.changeThickness();
        if (pickView2 != null) {
            pickView2.changeThickness();
        }
    }


    /**
     * One smoothing count is used for both plots and saved at once; the id argument is not used.
     */
    public void updateSmoothPoint(int smoothPoints, int id) {

        parms1.lineSmoothPoints = smoothPoints;
        if (parms2 != null) {
            parms2.lineSmoothPoints = smoothPoints;
        }

        parms1.save();
        if (parms2 != null) {
            parms2.save();
        }
    }


    /**
     * helpManual
     */
    public void helpManual() {
        firePropertyChange("HelpManual", null, new Boolean(true));
    }


    /**
     * IsSaveFile
     * @param type
     * @return
     */
    private boolean IsSaveFile(int type) {

        // Reports that no save is pending, which lets exit() proceed every time.
        return false;
    }


    // ---------------------edit-----------------------
    /**
     * zoomIn
     */
    public void zoomIn() {
        // Both plots zoom together; in one-plot mode the second call does nothing.
        zoom(parms1, plot1, 0.8, 1.25);
        zoom(parms2, plot2, 0.8, 1.25);
    }


    /**
     * zoomOut
     */
    public void zoomOut() {
        zoom(parms1, plot1, 1.25, 0.8);
        zoom(parms2, plot2, 1.25, 0.8);
    }


    /**
     * ampUp
     */
    public void ampUp() {
        // Both plots change gain together; in one-plot mode the second call does nothing.
        updateAmplitude(parms1, plot1, 1.25f);
        updateAmplitude(parms2, plot2, 1.25f);
    }


    /**
     * ampDown
     */
    public void ampDown() {
        updateAmplitude(parms1, plot1, 0.8f);
        updateAmplitude(parms2, plot2, 0.8f);
    }


    /**
     * trackerParameters
     */
    public void trackerParameters() {
        // The chosen tracker settings come back through propertyChange as a
        // "TrackerParametersUpdate" event.
        doc.trackerParameters(this);
    }


    /**
     * tracker
     */
    public void tracker() {

        // Cancelling first clears any temporary line and selection left by the previous mode
        // before tracking starts.
        cancelFunction();
        doc.pickType = doc.TRACKER;  // tracker

        doc.setTracker(this);
    }


    // Handles a tracker click: the first click sets the start point, later clicks track from the previous one
    private void tracker(int type, int trace, float time, boolean isPressBtn) {

        // Click state lives in doc so it survives between mouse events. A second click on the same
        // trace as the first is treated as a new first click that moves the start time; clicking
        // trace 10 and then trace 25 instead sets direction to 15 and tracks from trace 10 to
        // trace 25.
        doc.nClick++;

        if (doc.nClick == 1 || (doc.nClick == 2 && doc.trace == trace)) {
            doc.nClick = 1;
            doc.trace = trace;
            doc.time = time;

            if (type == 1) {
                // The trace here is 0-based, so 1 is added back to draw the point at the plot's
                // 1-based trace.
                pickView1.drawPoint(trace + 1, time);
            } else if (type == 2) {
                pickView2.drawPoint(trace + 1, time);
            }
            return;
        }

        if (doc.nClick == 2) {
            // The sign of the step from the first to the second click is kept once per start
            // point, before any tracking runs.
            doc.direction = trace - doc.trace;
        }

        if (isPressBtn) {
            doc.lineRun(type, doc.trace, doc.time, trace, time);
        } else {
            doc.trackerRun(type, doc.trace, doc.time, trace, time);
        }

        // The end of this segment becomes the start of the next, so successive clicks extend one
        // chain.
        doc.trace = trace;
        doc.time = time;
    }


    /**
     * A right-click ends tracking: doc turns the tracked picks into a line of the given plot's
     * document, and the overlay is redrawn only when that succeeds.
     */
    private void trackerFinished(int type) {

        if (type == 1) {
            boolean ok = doc.buildLayer(type, layerDoc1);
            if (ok) {
                pickView1.drawLine2(layerDoc1.lineSet);
            }
        } else if (type == 2) {
            boolean ok = doc.buildLayer(type, layerDoc2);
            if (ok) {
                pickView2.drawLine2(layerDoc2.lineSet);
            }
        }
    }


    /**
     * Draws the first np entries of the arrays as a temporary line while doc is tracking.
     */
    public void trackerUpdate(int type, double[] xArray, double[] zArray, int np) {

        if (type == 1) {
            pickView1.drawTempPolyLine(xArray, zArray, np);
        } else if (type == 2) {
            pickView2.drawTempPolyLine(xArray, zArray, np);
        }
    }


    /**
     * Clears the temporary tracker line once doc no longer needs it.
     */
    public void trackerUpdate(int type) {

        if (type == 1) {
            pickView1.clearTempLine();
        } else if (type == 2) {
            pickView2.clearTempLine();
        }
    }


    /**
     * addLayer
     */
    public void addLayer() {

        // Each layer-level command first cancels the current mode, dropping temporary lines and
        // selections, then sets its own pick mode for mousePressed to dispatch on.
        cancelFunction();
        doc.pickType = doc.ADDLAYER;   // add layer
    }


    /**
     * copyLayer
     */
    public void copyLayer() {

        cancelFunction();
        doc.pickType = doc.COPYLAYER;  // copy layer
    }


    /**
     * moveLayer
     */
    public void moveLayer() {

        cancelFunction();
        doc.pickType = doc.MOVELAYER;   // move layer
    }


    /**
     * deleteLayer
     */
    public void deleteLayer() {

        cancelFunction();
        doc.pickType = doc.DELETELAYER;   // delete layer
    }


    /**
     * addPoint
     */
    public void addPoint() {
        // The selection is kept only when the plot last pressed already has a selected line, so
        // the user can switch between adding, moving and deleting points on that line; with
        // viewType 0 nothing is cancelled either.
        if ((viewType == 1 && layerDoc1.selectedLineID == -1) || (viewType == 2 && layerDoc2.selectedLineID == -1)) {
            cancelFunction();
        }

        doc.pickType = doc.ADDPOINT;   // add point
    }


    /**
     * movePoint
     */
    public void movePoint() {
        if ((viewType == 1 && layerDoc1.selectedLineID == -1) || (viewType == 2 && layerDoc2.selectedLineID == -1)) {
            cancelFunction();
        }

        doc.pickType = doc.MOVEPOINT;   // move point
    }


    /**
     * deletePoint
     */
    public void deletePoint() {
        if ((viewType == 1 && layerDoc1.selectedLineID == -1) || (viewType == 2 && layerDoc2.selectedLineID == -1)) {
            cancelFunction();
        }

        doc.pickType = doc.DELETEPOINT;   // delete point
    }


    /**
     * smoothLine
     */
    public void smoothLine() {

        cancelFunction();
        doc.pickType = doc.SMOOTHLINE;   // smooth line
    }


    /**
     * cancelFunction
     */
    public void cancelFunction() {

        // Resets the gesture to no plot and no mode, and clears temporary lines and selections on
        // every plot that exists.
        viewType = 0;
        doc.pickType = doc.NONFUNCTION;   // no pick function
        pickView1.clearTempLine();
        if (pickView2 != null) {
            pickView2.clearTempLine();
        }
        layerDoc1.clearSelect();
        if (layerDoc2 != null) {
            layerDoc2.clearSelect();
        }
    }


    /**
     * Selects the snap mode: 0 zero, 1 trough, 2 peak
     * @param type
     */
    public void snapPeak(int type) {

        // Any type other than 0, 1 or 2 leaves the mode at NONFUNCTION after the cancel.
        cancelFunction();
        if (type == 0) {
            doc.pickType = doc.SNAPPEAK0;  // snap to zero
        } else if (type == 1) {
            doc.pickType = doc.SNAPPEAK1;  // snap to trough
        } else if (type == 2) {
            doc.pickType = doc.SNAPPEAK2;  // snap to peak
        }
    }


    /**
     * Shows or hides the committed lines on every existing overlay.
     */
    public void onOffStrand(boolean visible) {
        pickView1.onOffLayers(visible);
        if (pickView2 != null) {
            pickView2.onOffLayers(visible);
        }
    }


    private void undo1() {

        // getUndoSet reports whether a snapshot was restored; the overlay is redrawn only then.
        if (layerDoc1.getUndoSet()) {
            pickView1.drawLine2(layerDoc1.lineSet);
        }
    }

    private void undo2() {

        if (layerDoc2.getUndoSet()) {
            pickView2.drawLine2(layerDoc2.lineSet);
        }
    }


    private void redo1() {

        if (layerDoc1.getRedoSet()) {
            pickView1.drawLine2(layerDoc1.lineSet);
        }
    }

    private void redo2() {

        if (layerDoc2.getRedoSet()) {
            pickView2.drawLine2(layerDoc2.lineSet);
        }
    }


    /**
     * undo
     */
    public void undo() {

        // In two-plot mode a popup asks which plot to undo; it is built on first use and reused
        // afterwards, shown at the undo button's top-left corner.
        if (flag == 1) {
            if (undoPopupMenu == null) {
                undoPopupMenu = new JPopupMenu();

                JMenuItem menuItem1 = new JMenuItem("Undo CSG Horizon");

                JMenuItem menuItem2 = new JMenuItem("Undo CRG Horizon");

                undoPopupMenu.add(menuItem1);
                undoPopupMenu.add(menuItem2);

                ActionListener l = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        undo1();
                    }
                };
                menuItem1.addActionListener(l);

                l = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        undo2();
                    }
                };
                menuItem2.addActionListener(l);
            }

            undoPopupMenu.show(toolBar.undoBtn, 0, 0);
        } else {
            // In one-plot mode there is only the first plot's history to undo.
            undo1();
        }
    }


    /**
     * redo
     */
    public void redo() {

        // Mirrors undo(): a lazily built popup chooses the plot in two-plot mode, otherwise the
        // first plot is redone directly.
        if (flag == 1) {
            if (redoPopupMenu == null) {
                redoPopupMenu = new JPopupMenu();

                JMenuItem menuItem1 = new JMenuItem("Redo CSG Horizon");

                JMenuItem menuItem2 = new JMenuItem("Redo CRG Horizon");

                redoPopupMenu.add(menuItem1);
                redoPopupMenu.add(menuItem2);

                ActionListener l = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        redo1();
                    }
                };
                menuItem1.addActionListener(l);

                l = new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        redo2();
                    }
                };
                menuItem2.addActionListener(l);
            }

            redoPopupMenu.show(toolBar.redoBtn, 0, 0);
        } else {
            redo1();
        }
    }

//======================ADD  Procedure============================
    /**
     * addNewLayerMove
     * @param trace
     * @param time
     */
    private void addNewLayerMove(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Draws a rubber-band segment from the last picked point to the cursor; nothing is drawn
        // before the first point exists.
        if (layerDoc.points.size() > 0) {
            Point p = (Point) layerDoc.points.get(layerDoc.points.size() - 1);
            pickView.drawTempLine(p.x,p.z,trace,time);
        }
    }


    /**
     * addNewLayer
     * @param trace
     * @param time
     */
    private void addNewLayer(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Each left-click appends a point with y = 0 and time as z, then redraws the whole
        // unfinished line as a temporary polyline.
        layerDoc.addLayerPoint(trace, (float) 0.0, time);
        pickView.drawTempPolyLine(layerDoc.points);
    }


    /**
     * addNewLayerFinished
     */
    private void addNewLayerFinished(LayerDoc layerDoc, PickView pickView) {

        // A right-click finishes the line. With no points the user types one time and a flat line
        // from trace 1 to nx is made; with one point, e.g. (40, 0.8) and nx = 120, the line
        // becomes (1, 0.8), (40, 0.8), (120, 0.8); two or more points are used as picked.
        int np = layerDoc.points.size();
        if (np == 0) {
            String str = JOptionPane.showInputDialog(frame, "New Horizon Time(sec): ");
            if (str == null || str.length() == 0) {
                return;
            }

            float z = 0f;
            try {
                z = Float.parseFloat(str);
            } catch (Exception e) {
                String msg = "Input is invalid";
                JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The typed time must lie in [0, zMax]: with zMax 2.0, an input of 2.5 or -0.1 is
            // rejected and nothing is added.
            if (z < 0 || z > layerDoc.zMax) {
                String msg = "Time is out of range";
                JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }


            layerDoc.points.add(new Point(1f, 0, z));
            layerDoc.points.add(new Point(layerDoc.nx, 0, z));

        } else if (np == 1) {
            Point p = (Point) layerDoc.points.get(0);

            // Inserting at index 0 keeps the list in trace order: start, picked point, end.
            layerDoc.points.add(0, new Point(1f, p.y, p.z));
            layerDoc.points.add(new Point(layerDoc.nx, p.y, p.z));
        }

        // addLayer_final commits the points to the line set before the overlay is redrawn from it.
        layerDoc.addLayer_final();
        pickView.drawLine2(layerDoc.lineSet);

    }


//===============================COPY Procudure====================================
    /**
     * copyLayer
     * @param trace
     * @param time
     */
    private void copyLayer(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // The document decides which line the click hits; the overlay is redrawn only when a copy
        // was made.
        boolean ok = layerDoc.copyLayer(trace, time);
        if (ok) {
            pickView.drawLine2(layerDoc.lineSet);
        }
    }


//=======================MOVE Procedure==========================
    /**
     * moveLayer
     * @param trace
     * @param time
     */
    private void moveLayer(LayerDoc layerDoc, PickView pickView, float trace, float time, int type) {

        // type 1 is the mouse press that grabs a line, type 2 each drag step; the moved copy is
        // shown as a temporary polyline until moveLayerFinished commits it on release.
        boolean ok = false;
        if (type == 1) {             //Start
            ok = layerDoc.moveLayer_init(trace, time);

        } else if (type == 2) {     //Moving
            ok = layerDoc.moveLayer_moving(trace, time);
        }

        if (ok) {
            pickView.drawTempPolyLine(layerDoc.xArray, layerDoc.yArray, layerDoc.arraySize);
        }
    }


    /**
     * moveLayerFinished
     * @param trace
     * @param time
     */
    private void moveLayerFinished(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Called from mouseReleased after a drag; the document applies the final offset and the
        // committed lines are redrawn.
        boolean ok = layerDoc.moveLayer_final(trace, time);
        if (ok) {
            pickView.drawLine2(layerDoc.lineSet);
        }
    }


//============================DELETE Procedure=======================
    /**
     * deleteLayer
     * @param trace
     * @param time
     */
    private void deleteLayer(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Deletes the line at the clicked position; the overlay is redrawn only if one was
        // removed.
        boolean ok = layerDoc.deleteLayer(trace, time);
        if (ok) {
            pickView.drawLine2(layerDoc.lineSet);
        }
    }


//===========================ADD Point Procudure=======================
    /**
     * addNewPoint
     * @param trace
     * @param time
     */
    private void addNewPoint(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Without a selected line the click first selects one and shows its points; later clicks
        // insert points into that line until a right-click commits it.
        if (layerDoc.selectedLineID == -1) {
            boolean ok = layerDoc.setActiveLine(trace, time);
            if (ok) {
                pickView.drawTempPolyLine(layerDoc.points);
            }

        } else {
            boolean ok = layerDoc.insertPoint(trace, time);
            if (ok) {
                pickView.drawTempPolyLine(layerDoc.points);
            }
        }
    }


//=======================DELETE POINT Procedure======================
    /**
     * deletePoint
     * @param trace
     * @param time
     */
    private void deletePoint(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Same two-step pattern as adding: the first click selects a line, later clicks remove
        // points from it.
        if (layerDoc.selectedLineID == -1) {
            boolean ok = layerDoc.setActiveLine(trace, time);
            if (ok) {
                pickView.drawTempPolyLine(layerDoc.points);
            }

        } else {
            boolean ok = layerDoc.deletePoint(trace, time);
            if (ok) {
                pickView.drawTempPolyLine(layerDoc.points);
            }
        }
    }


//============================MOVE POINT Procudure=======================
    /**
     * movePoint
     * @param trace
     * @param time
     */
    private void movePoint(LayerDoc layerDoc, PickView pickView, float trace, float time, int type) {

        // After a line is selected, a press (type 1) grabs a point and drags (type 2) move it; the
        // change is committed by a right-click through pointFinished.
        if (layerDoc.selectedLineID == -1) {
            boolean ok = layerDoc.setActiveLine(trace, time);
            if (ok) {
                pickView.drawTempPolyLine(layerDoc.points);
            }

        } else {
            boolean ok = false;
            if (type == 1) {             //Start
                ok = layerDoc.setActivePoint(trace, time);

            } else if (type == 2) {     //Moving
                ok = layerDoc.movePoint(trace, time);
            }

            if (ok) {
                pickView.drawTempPolyLine(layerDoc.points);
            }
        }
    }


    /**
     * pointFinished
     */
    private void pointFinished(LayerDoc layerDoc, PickView pickView) {

        // Commits the edits to the selected line and redraws the committed set when the document
        // accepts them.
        boolean ok = layerDoc.pointFinished();
        if (ok) {
            pickView.drawLine2(layerDoc.lineSet);
        }
    }


//======================SMOOTH Procudure=======================
    /**
     * smoothLine
     * @param trace
     * @param time
     */
    private void smoothLine(LayerDoc layerDoc, PickView pickView, float trace, float time) {

        // Smooths the line at the clicked position; the overlay is redrawn only when smoothing
        // happened.
        if (layerDoc.smoothLayer(trace, time)) {
            pickView.drawLine2(layerDoc.lineSet);
        }
    }


    /**
     * removeLastPoint
     */
    private void removeLastPoint() {

        // Uses the plot of the last mouse press; with viewType 0 nothing happens.
        if (viewType == 1) {
            if (layerDoc1.removeLastPoint()) {
                pickView1.drawTempPolyLine(layerDoc1.points);
            }

        } else if (viewType == 2) {
            if (layerDoc2.removeLastPoint()) {
                pickView2.drawTempPolyLine(layerDoc2.points);
            }
        }
    }


//=============== Interface KeyListener ===================
    public void keyPressed(KeyEvent ke) {
        // Backspace or Delete undoes the most recent point of the line being picked.
        if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE || ke.getKeyCode() == KeyEvent.VK_DELETE) {
            removeLastPoint();
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    public void keyTyped(KeyEvent ke) {
    }

//=============== Interface MouseMotionListener ===================
    public void mouseMoved(MouseEvent me) {
        // The readout needs the first plot and its reader; in two-plot mode the second plot and
        // reader must exist as well.
        if (plot1 == null || plot1.getView() == null || reader1 == null) {
            return;
        }

        if (flag == 1 && (plot2 == null || plot2.getView() == null || reader2 == null)) {
            return;
        }

        int trace = 0;
        float time = 0f;
        int id = 0;
        float a = 0f;

        if (me.getSource().equals(plot1.getView())) {
            Point2D.Double model_info = plot1.getView().screenToModel(me.getX(), me.getY());
            if (model_info == null) {
                return;
            }

            // The trace is truncated to a 1-based integer and the time rounded to 0.01: 0.4567
            // becomes 45.67, rounds to 46, and 46 / 100 gives 0.46.
            trace = (int) model_info.getX();
            time = (float) Math.round((float) model_info.getY() * 100) / 100;

            // One ID exists per trace, so the ID array length bounds the valid trace numbers.
            if (trace < 1 || trace > doc.sIDs.length) {
                return;
            }
            // The reader counts traces from 0, so the plot's 1-based number is reduced by one
            // before the trace is read into the shared buffer.
            reader1.process(trace - 1, null, data);
            float[] src = data.getSamples();
            // The quotient is truncated toward zero: time 0.5 with dt1 0.004 lands near sample
            // 125, and a float result a hair below 125 gives 124. Times beyond the trace's samples
            // end the readout.
            int k = (int) (time / dt1);
            if (k < 0 || k >= src.length) {
                return;
            }
            a = src[k];

            // The ID shown is the one doc loaded for this trace of the first file.
            id = doc.sIDs[trace - 1];

        } else if (me.getSource().equals(plot2.getView())) {
            Point2D.Double model_info = plot2.getView().screenToModel(me.getX(), me.getY());
            if (model_info == null) {
                return;
            }

            trace = (int) model_info.getX();
            time = (float) Math.round((float) model_info.getY() * 100) / 100;

            if (trace < 1 || trace > doc.rIDs.length) {
                return;
            }
            reader2.process(trace - 1, null, data);
            float[] src = data.getSamples();
            int k = (int) (time / dt2);
            if (k < 0 || k >= src.length) {
                return;
            }
            a = src[k];

            id = doc.rIDs[trace - 1];
        } else {
            return;
        }

        // Shared formatters keep the readout's number style consistent with the rest of the
        // application.
        DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");
        DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
        String msg = " Trace# " + trace + "    Time " + timeFormat.format(time) + " (sec)"
                + "    ID " + id + "    Amplitude " + ampFormat.format(a);
        statusBar.setText(msg);
    }

//=============== Interface MouseListener ========================
    public void mousePressed(MouseEvent me) {
        // A press always starts a new gesture: the drag flag is cleared and viewType records which
        // plot was hit, so later drag and release events go to the same plot.
        isDragged = false;

        if (plot1 != null && me.getSource().equals(plot1.getView())) {
            viewType = 1;
        } else if (plot2 != null && me.getSource().equals(plot2.getView())) {
            viewType = 2;
        } else {
            return;
        }

        Point2D.Double model_info = null;
        if (viewType == 1) {
            model_info = plot1.getView().screenToModel(me.getX(), me.getY());
        } else if (viewType == 2) {
            model_info = plot2.getView().screenToModel(me.getX(), me.getY());
        }
        if (model_info == null) {
            return;
        }

        // Coordinates stay as floats here, unlike the rounded readout, so line edits keep
        // sub-trace precision.
        float trace = (float) model_info.getX();
        float time = (float) model_info.getY();

        PickView pickView = null;
        LayerDoc layerDoc = null;

        if (viewType == 1) {

            pickView = pickView1;
            layerDoc = layerDoc1;

        } else if (viewType == 2) {

            pickView = pickView2;
            layerDoc = layerDoc2;
        }


        //for add new layer------------------------------------
        if (doc.pickType == doc.ADDLAYER) {

            // In add-layer mode a right-click commits the line and a left-click adds a point.
            if (SwingUtilities.isRightMouseButton(me)) {
                addNewLayerFinished(layerDoc, pickView);

            } else {
                addNewLayer(layerDoc, pickView, trace, time);
            }

            //for move layerDoc-------------------------------------------
        } else if (doc.pickType == doc.MOVELAYER) {

            moveLayer(layerDoc, pickView, trace, time, 1);

            //for copy layerDoc-------------------------------------------
        } else if (doc.pickType == doc.COPYLAYER) {

            copyLayer(layerDoc, pickView, trace, time);

            //for delete layerDoc-------------------------------------------
        } else if (doc.pickType == doc.DELETELAYER) {

            deleteLayer(layerDoc, pickView, trace, time);

            //for add point-------------------------------------
        } else if (doc.pickType == doc.ADDPOINT) {

            // In all three point modes a right-click commits the edits to the selected line.
            if (SwingUtilities.isRightMouseButton(me)) {
                pointFinished(layerDoc, pickView);

            } else {
                addNewPoint(layerDoc, pickView, trace, time);
            }

            //for move point-----------------------------------------
        } else if (doc.pickType == doc.MOVEPOINT) {

            if (SwingUtilities.isRightMouseButton(me)) {
                pointFinished(layerDoc, pickView);

            } else {
                movePoint(layerDoc, pickView, trace, time, 1);
            }

            //for delete point-----------------------------------------
        } else if (doc.pickType == doc.DELETEPOINT) {

            if (SwingUtilities.isRightMouseButton(me)) {
                pointFinished(layerDoc, pickView);

            } else {
                deletePoint(layerDoc, pickView, trace, time);
            }

            //for smooth line-----------------------------------------
        } else if (doc.pickType == doc.SMOOTHLINE) {

            smoothLine(layerDoc, pickView, trace, time);

            //for snap to zero, trough or peak--------------------------
        } else if (doc.pickType == doc.SNAPPEAK0 || doc.pickType == doc.SNAPPEAK1 ||
                doc.pickType == doc.SNAPPEAK2) {

            // Snapping acts on the line under the click, using the snap kind stored in
            // doc.pickType.
            snapPeak(trace, time);

            //for tracker---------------------------------------------
        } else if (doc.pickType == doc.TRACKER) {

            if (SwingUtilities.isRightMouseButton(me)) {
                trackerFinished(viewType);

            } else {
                // Any modifier key switches the tracker to lineRun for this segment. The tracker
                // takes the nearest trace, counted from 0.
                boolean buttonOn = me.isAltDown() || me.isControlDown() || me.isShiftDown() || me.isMetaDown();
                tracker(viewType, Math.round(trace) - 1, time, buttonOn);
            }

        } else {
            // With no pick mode the press only records viewType.
            return;
        }
    }


    public void mouseDragged(MouseEvent me) {

        // The plot comes from viewType set at press time; with viewType 0, model_info stays null
        // and the drag is ignored.
        Point2D.Double model_info = null;
        if (viewType == 1) {
            model_info = plot1.getView().screenToModel(me.getX(), me.getY());
        } else if (viewType == 2) {
            model_info = plot2.getView().screenToModel(me.getX(), me.getY());
        }
        if (model_info == null) {
            return;
        }

        float trace = (float) model_info.getX();
        float time = (float) model_info.getY();


        PickView pickView = null;
        LayerDoc layerDoc = null;
        if (viewType == 1) {

            pickView = pickView1;
            layerDoc = layerDoc1;

        } else if (viewType == 2) {

            pickView = pickView2;
            layerDoc = layerDoc2;
        }

        //for move layerDoc-------------------------------------------
        if (doc.pickType == doc.MOVELAYER) {
            moveLayer(layerDoc, pickView, trace, time, 2);

            //for move point-----------------------------------------
        } else if (doc.pickType == doc.MOVEPOINT) {
            movePoint(layerDoc, pickView, trace, time, 2);
        }

        // Marks the gesture as a drag so the following release may commit a layer move.
        isDragged = true;
    }


    public void mouseReleased(MouseEvent me) {

        // A click without drag needs no release handling.
        if (!isDragged) {
            return;
        }

        Point2D.Double model_info = null;
        if (viewType == 1) {
            model_info = plot1.getView().screenToModel(me.getX(), me.getY());
        } else if (viewType == 2) {
            model_info = plot2.getView().screenToModel(me.getX(), me.getY());
        }
        if (model_info == null) {
            return;
        }

        float trace = (float) model_info.getX();
        float time = (float) model_info.getY();

        PickView pickView = null;
        LayerDoc layerDoc = null;
        if (viewType == 1) {

            pickView = pickView1;
            layerDoc = layerDoc1;

        } else if (viewType == 2) {

            pickView = pickView2;
            layerDoc = layerDoc2;
        }

        //for move layerDoc-------------------------------------------
        if (doc.pickType == doc.MOVELAYER) {

            moveLayerFinished(layerDoc, pickView, trace, time);
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

//=======================bulid segyPlot dialog=====================
    public void OpenControlPanel(int type) {

        // Shows the first pipeline editor of the chosen plot; nothing opens if that plot does not
        // exist.
        cgSeismicView view = null;
        if (type == 1 && plot1 != null) {
            view = plot1.getView();
        } else if (type == 2 && plot2 != null) {
            view = plot2.getView();
        }
        if (view == null) {
            return;
        }
        cgSeismicEditor editor = view.getPipelineEditor(0);
        editor.setSize(300, 500);
        WindowUtil.show(frame, editor);
    }


    /**
     * Snaps the picked line to zero, trough or peak, depending on the pick mode
     * @param trace
     * @param time
     */
    private void snapPeak(float trace, float time) {

        // The snapped line is redrawn, gets an undo snapshot and marks the document dirty, as in
        // deleteAllLayer; a click that hits no line changes nothing.
        if (viewType == 1) {
            Line line = layerDoc1.getLayer(trace, time);
            if (line == null) {
                return;
            }

            if (doc.pickType == doc.SNAPPEAK0) {
                doc.snapZero(line, viewType);

            } else if (doc.pickType == doc.SNAPPEAK1) {
                doc.snapTrough(line, viewType);

            } else if (doc.pickType == doc.SNAPPEAK2) {
                doc.snapPeak(line, viewType);
            }

            pickView1.drawLine2(layerDoc1.lineSet);
            layerDoc1.addUndoSet();
            layerDoc1.lineDirty = true;

        } else if (viewType == 2) {

            Line line = layerDoc2.getLayer(trace, time);
            if (line == null) {
                return;
            }

            if (doc.pickType == doc.SNAPPEAK0) {
                doc.snapZero(line, viewType);

            } else if (doc.pickType == doc.SNAPPEAK1) {
                doc.snapTrough(line, viewType);

            } else if (doc.pickType == doc.SNAPPEAK2) {
                doc.snapPeak(line, viewType);
            }

            pickView2.drawLine2(layerDoc2.lineSet);
            layerDoc2.addUndoSet();
            layerDoc2.lineDirty = true;
        }
    }


//==================================================================
    public void apply() {

        // In two-plot mode doc writes statics computed from both line sets to stsFileName, and
        // only on success are the lines saved and the user told; in one-plot mode the horizon
        // lines are written, with a save dialog when no file name was given.
        if (flag == 1) {
            boolean ok = doc.saveLayerToStatics(layerDoc1, layerDoc2, stsFileName);
            if (ok) {
                saveLayer();
                JOptionPane.showMessageDialog(frame, "Save Statics has been completed.\n" + "File Name : " + stsFileName,
                        "Info", JOptionPane.INFORMATION_MESSAGE);
            }

        } else if (flag == 2) {        //save horizon
            if (stsFileName != null) {
                layerDoc1.saveLines(stsFileName);
            } else {
                saveAsLayer(1);
            }
        }
    }


    /**
     * Only the "TrackerParametersUpdate" event is acted on; it copies doc's tracker settings into
     * every existing parameter set.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        String prop_name = evt.getPropertyName();
        Object old_value = evt.getOldValue();
        Object new_value = evt.getNewValue();
        if (prop_name == null) {
            return;
        }

        if (prop_name.equals("TrackerParametersUpdate")) {
            saveTracekerParameters(parms1);
            if (parms2 != null) {
                saveTracekerParameters(parms2);
            }
        }
    }


    /**
     * Copies the five tracker settings from doc's tracking picker and saves them so they persist
     * with the plot parameters.
     */
    private void saveTracekerParameters(PlotParameters parms) {

        parms.trackerTraceLen = doc.trackingPicker.trackerTraceLen;
        parms.trackerStep = doc.trackingPicker.trackerStep;
        parms.trackerWindow = doc.trackingPicker.trackerWindow;
        parms.trackerTraces = doc.trackingPicker.trackerTraces;
        parms.trackerType = doc.trackingPicker.trackerType;

        parms.save();
    }


    /**
     * Created on the first undo or redo in two-plot mode and reused afterwards.
     */
    private JPopupMenu undoPopupMenu;
    private JPopupMenu redoPopupMenu;

}
