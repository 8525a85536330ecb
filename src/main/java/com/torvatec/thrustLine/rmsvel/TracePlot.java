/*
 * Opens a SEG-Y file with cgSegyReader, builds a seismic pipeline (AGC, normalization, rasterizer,
 * interpolation) and a view from a shared PlotParameters object, and adds the resulting
 * cgSeismicPlot to this panel. Mouse motion over the view is turned into trace, time and amplitude
 * text sent to the Listener. When the pipeline editor closes, and after amplitude or scale
 * changes, the current settings are written back into PlotParameters and saved. If the reader
 * cannot open, init builds nothing and _pipeline, _view and _plot stay null, so later callers must
 * check them.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Create trace plot
 */
class TracePlot extends JPanel implements MouseListener,
        MouseMotionListener, cgEditorBuilderListener {
    public String fileName;
    private cgSegyReader _reader = null;
    public cgSeismicPipeline _pipeline = null;
    public cgSeismicView _view = null;
    public cgSeismicPlot _plot = null;
    private DecimalFormat _sample_format;
    /**
     * Shared with the caller; this class both reads it to build the pipeline and writes and saves
     * it when settings change.
     */
    private PlotParameters plotParameters;
    private Frame frame;
    public TracePlot.Listener listener;

    /**
     * Status is set to the loading message first and cleared after init; if opening the reader
     * throws, the stack trace is printed and the constructor returns with the loading message
     * still shown and no plot.
     */
    public TracePlot(Frame frame, PlotParameters plotParameters, String segyName, TracePlot.Listener listener, int W, int H) {
        listener.statusUpdate(" Wait, Loading Data ...");
        this.frame = frame;

        this.plotParameters = plotParameters;
        fileName = segyName;
        this.listener = listener;
        try {
            _reader = new cgSegyReader(segyName);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return;
        }
        init(W,H);
        if (_plot != null) _plot.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        listener.statusUpdate(" ");
    }

    /**
     * W and H are the panel size; the plot gets W-20 by H-150, for example 780 by 450 for 800 by
     * 600.
     */
    private void init(int W, int H) {
        if (_reader == null) return;

        try {
            cgTraceAGC agcProcess = new cgTraceAGC();
            agcProcess.applyAGC(plotParameters.agc_apply);
            agcProcess.setUnits(plotParameters.agc_units);
            agcProcess.setWindowLength(plotParameters.agc_length);
            cgTraceRasterizer rasterizer = new cgTraceRasterizer();
            rasterizer.setPlotType(plotParameters.rasterizer_plotType);
            rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
            rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
            // The rasterizer gets a clone, not the instance held by plotParameters;
            // storePlotParameters later clones the map back.
            if (plotParameters.colorMap != null) {
                cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
                rasterizer.setColorMap(colorMap);
            }
            cgTraceNormalization normProcess = new cgTraceNormalization();
            _pipeline = new cgSeismicPipeline(_reader);
            _pipeline.setName("Control Panel");
            _pipeline.setTraceAGC(agcProcess);
            _pipeline.setTraceNormalization(normProcess);
            _pipeline.setTraceRasterizer(rasterizer);
            _pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
            // normProcess is the same object already set into the pipeline, so these settings take
            // effect there.
            normProcess.setNormalizationMode(plotParameters.normalization_type);
            normProcess.setScale(plotParameters.normalization_scale);
            normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, plotParameters.normalization_maxLimit);
            _sample_format = new DecimalFormat("0.000");
            _view = new cgSeismicView(_pipeline);
            _view.addMouseListener(this);
            _view.addMouseMotionListener(this);
            _view.setPopupMenuEnabled(true);
            // The default annotation and pipeline editors are replaced by new ones owned by frame,
            // reusing the existing builders.
            cgSeismicEditor editor = _view.getAnnotationEditor();
            cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());
            _view.setAnnotationEditor(editorAnnotation);
            editor = _view.getPipelineEditor(_pipeline);
            cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
            _view.setPipelineEditor(_pipeline, editorPipeline);
            // Registers for closeEditor so that settings edited through pipeline editor 0 are
            // stored when it closes.
            cgAbstractEditorBuilder builder = _view.getPipelineEditor(0).getBuilder();
            builder.addEditorBuilderListener(this);
            editor = null;

            // Trace and sample scales come from plotParameters; trace spacing and sample rate come
            // from the file's metadata.
            cgSeismicTransformation transformation = new cgSeismicTransformation(
                    plotParameters.transformation_tracesPerInch, 0, _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                    plotParameters.transformation_inchesPerSecond, 2, _pipeline.getSeismicReader().getMetaData().getSampleRate());
            transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
            _view.setTransformation(transformation);
            _plot = new cgSeismicPlot(_view, 15, 5);
            _plot.setPreferredSize(new Dimension(W-20,H-150));
            this.add(_plot);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    public void closeEditor(cgEditorBuilderEvent e) {
        this.storePlotParameters();
    }


    /**
     * Reads the live settings back from the pipeline stages and the view transformation, then
     * saves; it needs init to have built _pipeline and _view.
     */
    private void storePlotParameters() {
        cgTraceAGC agcProcess = _pipeline.getTraceAGC();
        cgTraceRasterizer rasterizer = (cgTraceRasterizer) _pipeline.getTraceRasterizer();
        cgTraceNormalization normProcess = (cgTraceNormalization)_pipeline.getTraceNormalization();
        cgTraceInterpolator interpolator = (cgTraceInterpolator) _pipeline.getTraceInterpolator();
        cgSeismicTransformation transformation = (cgSeismicTransformation) _view.getTransformation();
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
        plotParameters.interpolation_type = interpolator.getInterpolationType();
        plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
        plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
        plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();
        plotParameters.colorMap = (cgColorMap) rasterizer.getColorMap().clone();
        plotParameters.save();
    }

    private void updateTransformation(cgSeismicView theView, double tracesPerInch, double inchesPerSecond) {
        cgSeismicTransformation transformation = (cgSeismicTransformation) theView.getTransformation();
        transformation.setTraceScale(tracesPerInch);
        transformation.setSampleScale(inchesPerSecond);
    }

    /**
     * Multiplies the current normalization scale by r, for example 2.0 times 1.5 gives 3.0, then
     * refreshes the view and plot and saves.
     */
    public void updateAmplitude(float r) {
        cgTraceNormalization normProcess1 = (cgTraceNormalization) _pipeline.getTraceNormalization();
        plotParameters.normalization_scale = normProcess1.getScale() * r;
        normProcess1.setScale(plotParameters.normalization_scale);
        this._view.getMainView().notifyViewListeners();
        this._plot.repaint();
        this.plotParameters.save();
    }

    /**
     * Scales the stored trace and sample scales, for example 10 traces per inch with rw 2 becomes
     * 20, applies them to the view transformation and saves.
     */
    public void updateViewSize(float rw, float rh) {
        this.plotParameters.transformation_tracesPerInch *= rw;
        this.plotParameters.transformation_inchesPerSecond *= rh;
        updateTransformation(this._view, this.plotParameters.transformation_tracesPerInch, this.plotParameters.transformation_inchesPerSecond);
        this._view.getMainView().notifyViewListeners();
        this.plotParameters.save();
    }

    public void dispose() {
        _reader = null;
        _pipeline = null;
        _view = null;
        _plot = null;
        _sample_format = null;
        plotParameters = null;
        listener = null;
        System.gc();
    }

    /**
     * One buffer reused for each mouse move rather than a new one per event.
     */
    private cgTraceData data = new cgTraceData();
    private DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
    /**
     * The model point gives the trace number and time; the sample index is time divided by the
     * sample rate and truncated, for example 1.2 / 0.004 gives 300. A point outside the samples
     * leaves the status text unchanged.
     */
    public void mouseMoved(MouseEvent me) {
        if (_view == null || me == null) return;
        Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
        if (model_info == null) return;
        int trace_num = (int) model_info.getX();
        float sample_time = (float) model_info.getY();
        float dt = (float) _reader.getMetaData().getSampleRate();
        // trace_num - 1 is passed, so the reader's trace index is one below the trace number shown
        // in the status line.
        _reader.process(trace_num-1, null, data);
        float[] src = data.getSamples();
        int index = (int)(sample_time/dt);
        if (index < 0 || index >= src.length) return;
        float a = src[index];
        listener.statusUpdate( " Trace "+trace_num+"    Time "+this._sample_format.format(sample_time) +"    Amplitude "+ampFormat.format(a));
    }
    public void mousePressed(MouseEvent me) {}
    public void mouseDragged(MouseEvent me) {}
    public void mouseReleased(MouseEvent me) {}
    public void mouseClicked(MouseEvent me) {}

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
        // Clears the status text once the pointer leaves the panel.
        listener.statusUpdate("  " );
    }

    //Resize segy figure
    public void setPlotSize(int w,int h){
        // Does nothing when init did not build a plot.
        if (this._plot == null)
            return;
        // Removing and re-adding the plot, then invalidating and validating, makes the layout use
        // the new preferred size.
        this.remove(this._plot);
        this._plot.setPreferredSize(new Dimension(w-20,h-150));
        this.add(this._plot);
        this.invalidate();
        this.validate();
        this.repaint();
    }

    //Open up the segyview parameters panel
    public void OpenControlPanel() {
        // Needs a fully built pipeline, view and plot.
        if (this._pipeline == null || this._view == null || this._plot == null )  return;

        JMenu menu = this._view.getMenu();
        JPopupMenu popuMenu = menu.getPopupMenu();
        this._plot.getSize();
        int x = 10;
        int y = 0;
        // Opens the view's own popup menu at a fixed offset over the plot's top-left corner.
        popuMenu.show(this._plot,x,y);
    }

    /**
     * Receives status text; statusUpdate(String) is the only overload this class calls.
     */
    public interface Listener {
        void statusUpdate(String message);
        void statusUpdate(float time);
    }

}
