/*
 * Shows in-memory seismic traces as a trace-sequence versus time (or depth) image titled
 * "Autocorrelogram", inside a CommonPlot2 axis frame. The constructor caches the trace count,
 * samples per trace and sample rate. It wraps the reader in a MemorySegy that reports to the
 * postpView and builds the reader for traces 0 through traceNum - 1. init then sizes the panel,
 * builds the axes in setPlotModel and adds the image in loadImage. updatePlot either swaps the
 * reader into the existing pipeline or clears the layer and reruns init when the data's shape
 * changes. Mouse handlers turn pixel positions into axis values for the status bar, rectangle zoom
 * and right-click fit.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgGenericSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

public class AutoCorrelPlot
        extends CommonPlot2 implements MouseListener, MouseMotionListener, cgEditorBuilderListener {
    /**
     * Owning view; supplies frame size, plot parameters, the document and the status bar.
     */
    postpView view;
    /**
     * Created once in the constructor and reused by updatePlot to build each new reader.
     */
    MemorySegy menorySegy;
    int traceNum;
    /**
     * Trace length in seconds, dt * n; for example 1000 samples at 0.002 s give 2.0 s.
     */
    float maxTime;

    /**
     * Reader currently feeding the pipeline; updatePlot replaces it.
     */
    private cgMemoryReader _reader;
    private cgSeismicPipeline _pipeline;
    private cgSeismicView _view;
    private cgGenericSeismicImage _image;
    private double feetPT;
    private double msPS;
    /**
     * traceSample and traceRate hold the current geometry so updatePlot can tell whether a full
     * rebuild is needed.
     */
    private int traceSample;
    private float traceRate;

    /**
     * Set only by mouseDragged; a release without a drag does not zoom.
     */
    boolean isDragged;


    public AutoCorrelPlot(postpView view, cgMemoryReader MemorySegyData) {
        this.view = view;
        this.traceNum = MemorySegyData.getMetaData().getNumberOfTraces();
        int n = MemorySegyData.getMetaData().getSamplesPerTrace();
        float dt = (float) MemorySegyData.getMetaData().getSampleRate();
        this.maxTime = dt * n;
        this.traceSample = n;
        this.traceRate = dt;
        cgSeismicReader segyData = MemorySegyData;
        this.menorySegy = new MemorySegy(segyData, null);
        menorySegy.addMemorySegyListener(view);
        this._reader = menorySegy.getMemorySegyData(segyData, 100, 0, traceNum - 1);
        // init must run last, because setPlotModel reads traceNum and maxTime and loadImage reads
        // _reader.
        init();
    }

    /**
     * Also rerun by updatePlot after the layer's shapes are removed, which rebuilds axes, image
     * and top line from the current fields.
     */
    private void init() {
        int w, h;
        // The panel gets a third of the parent frame minus an OS-dependent margin; for example
        // frameW 1200 on "window" gives 400 - 107 = 293.
        if (FileNameManager.osName.equalsIgnoreCase("window")) {
            w = view.frameW / 3 - 107;
            h = view.frameH / 3 - 108;
        } else if (FileNameManager.osName.equalsIgnoreCase("linux")) {
            w = view.frameW / 3 - 97;
            h = view.frameH / 3 - 98;
        } else {
            w = view.frameW / 3 - 102;
            h = view.frameH / 3 - 103;
        }
        setViewSize(w, h);

        reverseModel(false);
        hasScrollbar = false;
        hasNAxis = false;
        axisLabel = 22;
        hasGrid = true;
        hvGridLine = 1;
        majorMinorGridLine = 1;
        majorLineW = 1;
        minorLineW = 1;
        tickTextType = 1;
        vLabelLocation = 2;

        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        // Axes come before the image, which takes its placement and per-trace width from _xMin,
        // _xMax and _zMin.
        setPlotModel();

        loadImage();

        // top line
        final cgLine line = new cgLine(_xMin, _zMin, _xMax, _zMin);
        line.setAttribute(new cgGraphicAttribute());
        _layer.addShape(line);

        setBorder(new EtchedBorder(Color.gray, Color.gray));
    }


    /**
     * Exceptions are only printed, so a failure leaves the plot with whatever parts were built
     * before it.
     */
    private void loadImage() {
        try {
            // 1. Create data pipeline
            this._pipeline = new cgSeismicPipeline(this._reader);

            // 2. AGC settings (AGC itself disabled)
            final cgTraceAGC agcProcess = new cgTraceAGC();
            agcProcess.applyAGC(false);
            agcProcess.setUnits(view.plotParameters.agc_units);
            agcProcess.setWindowLength(view.plotParameters.agc_length);

            // 3. Apply color mapping
            final cgTraceRasterizer rasterizer = new cgTraceRasterizer();
            rasterizer.setPlotType(16);
            rasterizer.setClippingValue(1.0f);
            // color map
            if (view.plotParameters.colorMap != null) {
                // The rasterizer gets a clone rather than the map held in the shared plot
                // parameters.
                cgColorMap colorMap = (cgColorMap) view.plotParameters.colorMap.clone();
                rasterizer.setColorMap(colorMap);
            }
            this.updateColor(rasterizer);

            // 4. Apply normalization
            final cgTraceNormalization normProcess = new cgTraceNormalization();

            // Assign process in interactive2d
            this._pipeline.setTraceAGC(agcProcess);
            this._pipeline.setTraceNormalization(normProcess);
            this._pipeline.setTraceRasterizer(rasterizer);
            this._pipeline.getTraceInterpolator().setInterpolationType(view.plotParameters.interpolation_type);

            normProcess.setNormalizationMode(1);
            normProcess.setScale(5.0f);
            normProcess.setNormalizationLimits(view.plotParameters.normalization_minLimit, view.plotParameters.normalization_maxLimit);

            // Create the view:
            this._view = new cgSeismicView(this._pipeline);
            this._view.setPopupMenuEnabled(false);
            this.setDisplayEditor(_view, _pipeline);

            // Define image visual bounds
            // Each trace gets an equal share of the x range, e.g. xMax 50 over 50 traces gives 1.0
            // per trace. Every sample spans its real sample rate, e.g. 0.002 s per sample, so
            // samples beyond the z range fall outside the axis.
            feetPT = (this._xMax - this._xMin) / (double) traceNum;
            msPS = _reader.getMetaData().getSampleRate();

            // Create image
            this._image = new cgGenericSeismicImage(this._xMin, this._zMin, this.feetPT, this.msPS, this._pipeline);
            this._image.setAttribute(new cgGraphicAttribute());
            this._layer.addShapeAtIndex(this._image, 0);

            // Update seismic transformation for new data
            final cgSeismicTransformation transformation = (cgSeismicTransformation) this._view.getTransformation();
            transformation.setTraceScale(30.0);
            transformation.setSampleScale(2.0);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Replaces the view's annotation and pipeline editors with editors parented to the frame that
     * holds the postpView, keeping the existing builders. This plot is then registered as a
     * builder listener so its closeEditor is notified.
     */
    private void setDisplayEditor(cgSeismicView theView, cgSeismicPipeline thePipeline) {

        Frame frame = JOptionPane.getFrameForComponent(view);

        // Assign annotation editor
        cgSeismicEditor oldAnnotationEditor = theView.getAnnotationEditor();
        cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, oldAnnotationEditor.getBuilder());
        theView.setAnnotationEditor(editorAnnotation);
        // Assign insert pipeline editor
        cgSeismicEditor oldPipelineEditor = theView.getPipelineEditor(thePipeline);
        cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, oldPipelineEditor.getBuilder());
        theView.setPipelineEditor(thePipeline, editorPipeline);

        final cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
        traceEditor.getBuilder().addEditorBuilderListener(this);
    }

    /**
     * Opens pipeline editor 0 at 300 by 500 pixels over the enclosing frame.
     */
    public void traceEditor() {
        final cgSeismicEditor editor = this._view.getPipelineEditor(0);
        editor.setSize(300, 500);
        WindowUtil.show(JOptionPane.getFrameForComponent(view), editor);
    }

    /**
     * Rebinds the image to the pipeline and invalidates it so the next paint uses the changed
     * settings. updatePlot calls this with null, so the event must not be read here.
     */
    public void closeEditor(cgEditorBuilderEvent e) {
        this._image.setPipeline(this._pipeline);
        this._image.invalidateShape();
        repaint();
    }

    /**
     * The x axis runs from 0 to traceNum and z from 0 to 0.501. For file types 3 and 4 the listed
     * process types get a depth label. Other process types cap z at maxTime; for example 200
     * samples at 0.002 s give zMax 0.4. Other file types keep 0.501 whatever the trace length.
     */
    private void setPlotModel() {
        String vLabel = "Time (s)";
        String hLabel = "Trace Sequence";
        String topLabel = "Autocorrelogram";
        float xMin = 0;
        float zMin = 0;
        float xMax = traceNum;
        float zMax = 0.5f + 0.001f;

        if (ProcessType.fileType == 3 || ProcessType.fileType == 4) {

            if (ProcessType.type == ProcessType.normal || ProcessType.type == ProcessType.t2dconversion ||
                    ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 ||
                    ProcessType.fileType2 == 4) {
                String name = "";
                // Unit 1 labels km and unit 2 labels kf; any other unit leaves the bare "Depth "
                // label.
                int iunit = view.doc.getUnit();
                if (iunit == 1) {
                    name = "(km)";
                } else if (iunit == 2) {
                    name = "(kf)";
                }
                vLabel = "Depth " + name;
            } else {
                zMax = Math.min(zMax, maxTime);
            }
        }
        buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
    }

    public void updatePlot(cgMemoryReader memorySegyData, int nt) {
        cgSeismicReader segyData = memorySegyData;
        // A null reader leaves the current plot untouched.
        this._reader = this.menorySegy.getMemorySegyData(segyData, nt - 1);
        if (_reader == null) {
            return;
        }
        int n = _reader.getMetaData().getSamplesPerTrace();
        float dt = (float) _reader.getMetaData().getSampleRate();          //s
        // A new trace count changes the x range and per-trace width, so everything is rebuilt.
        if (this.traceNum != nt) {
            this.maxTime = dt * n;
            this.traceSample = n;
            this.traceRate = dt;
            this.traceNum = nt;

            _layer.removeAllShapes();
            init();
            return;
        }

        // The geometry is unchanged, so only the reader is swapped and pipeline settings and
        // editors are kept. The float sample rates must match exactly.
        if (this.traceSample == n && this.traceRate == dt) {
            this._pipeline.setSeismicReader(_reader);
            this.closeEditor(null);
        } else {
            this.traceSample = n;
            this.traceRate = dt;
            this.maxTime = dt * n;

            _layer.removeAllShapes();
            init();
            return;
        }

    }

    public void updateColor() {
    }

    private void updateColor(cgTraceRasterizer rasterizer) {
    }


    public void setGridLine(boolean visible) {
        if (visible) {
            setGrid();
        } else
            removeGrid();
    }


    /**
     * Adds the scroll offset, then maps linearly; for example x range 0..50 over 300 pixels puts
     * pixel 150 at 25.
     */
    private float getX(MouseEvent me) {
        int mx = me.getX() + _plotView.getViewPosition().x;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        return xV;
    }

    /**
     * Time grows downward, with the top edge at _zMin.
     */
    private float getY(MouseEvent me) {
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
        return zV;
    }


    public void mouseMoved(MouseEvent me) {
        float xV = getX(me);
        float zV = getY(me);

        // Rounds to the nearest trace; xV 12.6 shows trace 13.
        int trace_num = (int) (0.5f + xV);
        String time = TorvaTecFormatter.instance().getFormatter("Time").format(zV);
        view.statusUpdate(" Trace #" + trace_num + "    Time " + time);
    }

    public void mouseClicked(MouseEvent me) {
        this.isDragged = false;
        // Fits only when the modifiers equal BUTTON3_MASK exactly, meaning the right button with
        // no other modifiers.
        if (me.getModifiers() == me.BUTTON3_MASK)
            this.fit(true);
    }

    /**
     * Anchors the zoom rectangle and clears the drag flag from any earlier gesture.
     */
    public void mousePressed(MouseEvent me) {
        float xV = getX(me);
        float zV = getY(me);
        this.isDragged = false;
        this.initRectangle(xV, zV);
    }

    public void mouseDragged(MouseEvent me) {
        float xV = getX(me);
        float zV = getY(me);
        this.drawRectangle(xV, zV);
        this.isDragged = true;
    }

    public void mouseReleased(MouseEvent me) {
        float xV = getX(me);
        float zV = getY(me);
        // A plain click ends here, so only a real drag zooms to the rectangle.
        if (!isDragged)
            return;
        this.isDragged = false;
        this.scaleRectangle(xV, zV);
    }


    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {

    }
}
