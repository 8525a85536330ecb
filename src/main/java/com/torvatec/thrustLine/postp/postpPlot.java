/*
 * Shows a range of SEG-Y traces as an interactive seismic plot and turns mouse actions into mute
 * picks, kill flags and layer picks stored in the shared document. The constructor gets an
 * in-memory reader from MemorySegy, and init builds an AGC, normalization and rasterizer pipeline,
 * a view and a plot from view.plotParameters. updatePlot swaps in new data: it reuses the pipeline
 * when the trace count, samples per trace and sample rate are unchanged, and otherwise rebuilds
 * through init. Behaviour branches throughout on the static ProcessType fields type, fileType and
 * fileType2. When the pipeline editor closes, its settings are written back into plotParameters so
 * that the next rebuild keeps them.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.tomoplus.timepicker.stationData;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

/**
 * Mouse handlers get model coordinates from the view, where x is a trace number and y a time or
 * depth; the reader and highlighting are called with trace_num - 1.
 */
class postpPlot extends JPanel implements MouseListener, MouseMotionListener, cgEditorBuilderListener {
    public cgMemoryReader _reader = null;
    public cgSeismicPipeline _pipeline = null;
    public cgSeismicView _view = null;
    public cgSeismicPlot _plot = null;
    /**
     * rasterizer is the display used normally; rasterizer1 is built only when fileType2 is 2, 3 or
     * 4, and updatePlot switches to it for the stack process type.
     */
    private cgTraceRasterizer rasterizer;
    private cgTraceRasterizer rasterizer1;
    private cgTraceAGC agcProcess;
    private cgTraceNormalization normProcess;
    private cgSeismicTransformation transformation;
    private cgSeismicTransformation transformation1;
    private cgColorMap colorMap;
    postpView view;
    PickView _pickView;
    private JScrollBar jsb = null;
    private JScrollBar jsbV = null;
    /**
     * Set in mouseDragged in kill mode; mouseReleased applies a range kill only when it is true.
     */
    private boolean isDragged;
    int mouseType;
    /**
     * nTrace, traceSample and traceRate record the shape of the loaded data; updatePlot compares
     * against them to choose between reusing the pipeline and rebuilding it.
     */
    private int traceSample, nTrace;
    private float traceRate;
    /**
     * Trace number and time where a kill-mode press started, used as the anchor of the drag line
     * and the start of the kill range.
     */
    private int itrace0;
    private float time0;

    /**
     * Supplies the in-memory readers; the owning view is registered as its listener.
     */
    MemorySegy menorySegy;

    public postpPlot(postpView view, cgSegyReader segyData,
                     int StartIdx, int EndIdx) {
        this.view = view;

        menorySegy = new MemorySegy(segyData, this);
        menorySegy.addMemorySegyListener(view);
        _reader = menorySegy.getMemorySegyData(segyData,
                ProcessType.type,
                StartIdx, EndIdx);

        // The index range is inclusive, so StartIdx 5 and EndIdx 14 give 10 traces.
        nTrace = EndIdx - StartIdx + 1;

        // While the parameters are not yet confirmed, init refits the default scales to the window
        // size.
        init(!view.plotParameters.ok);
    }

    private void init(boolean newPlotParameters) {
        // Without a reader nothing is built, so _pipeline, _view and _plot keep their previous
        // values, which are null on the first call.
        if (_reader == null) return;
        try {
            //
            // --------  Build the seismic processing pipeline. ---------------
            //

            // Create the amplitude gain transform.
            agcProcess = new cgTraceAGC();
            agcProcess.applyAGC(view.plotParameters.agc_apply);
            agcProcess.setUnits(view.plotParameters.agc_units);
            agcProcess.setWindowLength(view.plotParameters.agc_length);

            // Create the trace rasterizer process.
            rasterizer = new cgTraceRasterizer();
            rasterizer.setPlotType(view.plotParameters.rasterizer_plotType);
            rasterizer.setClippingValue(view.plotParameters.rasterizer_clipping_factor);
            rasterizer.setDecimationThreshold(view.plotParameters.rasterizer_decimation_spacing);
            // Clone the input color map for this seismic pipeline.

            if (view.plotParameters.colorMap != null) {
                // The color map from plotParameters is cloned rather than handed to the rasterizer
                // directly.
                colorMap = (cgColorMap) view.plotParameters.colorMap.clone();
                rasterizer.setColorMap(colorMap);
            }

            // Create the trace normalization process.
            normProcess = new cgTraceNormalization();

            // Create a new seismic processing pipeline for the data.
            _pipeline = new cgSeismicPipeline(_reader);
            _pipeline.setName("Control Panel");

            _pipeline.setTraceAGC(agcProcess);
            _pipeline.setTraceNormalization(normProcess);
            _pipeline.setTraceRasterizer(rasterizer);
            // The interpolator belongs to the pipeline, so it can only be configured after the
            // pipeline exists.
            _pipeline.getTraceInterpolator().setInterpolationType(view.plotParameters.interpolation_type);
            normProcess.setNormalizationMode(view.plotParameters.normalization_type);
            normProcess.setScale(view.plotParameters.normalization_scale);


            normProcess.setNormalizationLimits(
                    view.plotParameters.normalization_minLimit,
                    view.plotParameters.normalization_maxLimit);

            //
            // --------------  Build a view for the data. ---------------------
            //

            // Create a new view of the pipeline.

            _view = new cgSeismicView(_pipeline);
            _view.addMouseListener(this);
            _view.addMouseMotionListener(this);

            _view.setPopupMenuEnabled(false);
            // PickView draws picks over the traces; registering it as a listener and moving it to
            // the top keeps it drawn above the seismic image as the view changes.
            _pickView = new PickView(view.doc.traces);
            _view.addSeismicViewListener(_pickView);

            _view.add(_pickView);

            _view.moveViewToTop(_pickView);

            Frame frame = JOptionPane.getFrameForComponent(view);

            // Replace the default annotation editor with one owned by the parent frame.
            cgSeismicEditor editor = _view.getAnnotationEditor();

            // The default editor is rebuilt around its own builder, with the parent frame as
            // owner.
            cgSeismicEditor editorAnnotation =
                    new cgSeismicEditor(frame, editor.getBuilder());
            _view.setAnnotationEditor(editorAnnotation);

            // Replace the default pipeline editor with one owned by the parent frame.
            editor = _view.getPipelineEditor(_pipeline);

            cgSeismicEditor editorPipeline =
                    new cgSeismicEditor(frame, editor.getBuilder());
            _view.setPipelineEditor(_pipeline, editorPipeline);

            // Listening on this builder is what makes closeEditor run, which copies the edited
            // settings back into plotParameters.
            cgAbstractEditorBuilder builder =
                    _view.getPipelineEditor(0).getBuilder();
            builder.addEditorBuilderListener(this);

            editor = null;
            int traceNum = _reader.getMetaData().getNumberOfTraces();
            if ((ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) && ProcessType.type != ProcessType.stack) {
                traceNum = view.doc.getMaxNumberTrace();
            }
            int nt = _reader.getMetaData().getSamplesPerTrace();
            float dt = (float) _reader.getMetaData().getSampleRate();
            // Remembered so that updatePlot can tell whether new data has the same shape.
            traceSample = nt;
            traceRate = dt;

            //
            // ------------- Place the view inside of a plot. ----------------
            //

            // Fit the default scales to the window size.
            if (newPlotParameters && ProcessType.fileType2 != 2 && ProcessType.fileType2 != 3 && ProcessType.fileType2 != 4) {


                // Example: at 96 dpi, frameW 1000 gives 550 pixels, about 5.73 inches, so 200
                // traces give about 34.9 traces per inch; frameH 800 gives 660 pixels, 6.875
                // inches, and with dt 0.004 and 1000 samples the record length is 4, so about 1.72
                // inches per second.
                int dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();

                double tracesPerInch = traceNum / ((view.frameW * 0.55) / dot_inch);
                double inchesPerSecond = (view.frameH - 140.0) / dot_inch / (dt * nt);
                view.plotParameters.transformation_tracesPerInch = tracesPerInch;
                view.plotParameters.transformation_inchesPerSecond = inchesPerSecond;
                // Saves the fitted scales under the stack settings.
                view.plotParameters.saveStack();
            }


            // Trace and sample scales come from plotParameters; the spacings come from the
            // reader's metadata.
            transformation = new cgSeismicTransformation(
                    view.plotParameters.transformation_tracesPerInch, 0,
                    _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                    view.plotParameters.transformation_inchesPerSecond, 2,
                    _pipeline.getSeismicReader().getMetaData().getSampleRate());

            transformation.setTraceScaleRoundOff(view.plotParameters.transformation_constantTraceSpacing);

            _view.setTransformation(transformation);


            // Create a new plot for the view.
            _plot = new cgSeismicPlot(_view, 7, 5);

            // fileType 1 and 2 always use a time axis; for 3 and 4 the listed process types also
            // get time, and every other type gets depth with a unit taken from the document.
            if (ProcessType.fileType == 1 || ProcessType.fileType == 2) {
                _plot.setLeftLabel("Time (s)");

            } else if (ProcessType.fileType == 3 || ProcessType.fileType == 4) {
                if (ProcessType.type == ProcessType.d2tconversion || ProcessType.type == ProcessType.deconvolution || ProcessType.type == ProcessType.tvsw || ProcessType.type == ProcessType.wbpf || ProcessType.type == ProcessType.fxdecon || ProcessType.type == ProcessType.d2tconversion2 || ProcessType.type == ProcessType.wbpf2) {
                    _plot.setLeftLabel("Time (s)");
                } else {
                    String name = "";
                    int iunit = view.doc.getUnit();
                    // A unit code other than 1 or 2 leaves the label as "Depth " with no unit.
                    if (iunit == 1) name = "(km)";
                    else if (iunit == 2) name = "(kf)";
                    _plot.setLeftLabel("Depth " + name);
                }
            }
            _plot.setSampleGridLine(view.traceHasGridLine);
            _plot.updateSampleAxes();
            _plot.updateMiscAnnotation();
            float dTime = .1f;
            _pickView.setTime(nt, dt, dTime);
            // A stored zoom is restored only when both factors differ from 1; ZoomIn and ZoomOut
            // always change both together.
            if (view.plotParameters.scaleX != 1.0f && view.plotParameters.scaleY != 1.0f) {
                _view.scaleTo(view.plotParameters.scaleX, view.plotParameters.scaleY);
            }

            // Kept so that updatePlot can reset the horizontal position and storePlotParameters
            // can save both positions.
            jsb = _plot.getHorizontalScrollBar();
            jsbV = _plot.getVerticalScrollbar();
            // Example: frameW 1200 and frameH 900 give a preferred size of 790 by 750; setPlotSize
            // uses the same formula.
            int W = view.frameW * 2 / 3 - 10;
            int H = view.frameH - 150;
            _plot.setPreferredSize(new Dimension(W, H));
            add(_plot);

            // A second rasterizer with plot type 16 and the same clipping and color map, together
            // with a matching transformation, is prepared for the stack display.
            if (ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) {
                rasterizer1 = new cgTraceRasterizer();
                rasterizer1.setPlotType(16);
                rasterizer1.setClippingValue(view.plotParameters.rasterizer_clipping_factor);
                // Clone the input color map for this seismic pipeline.
                if (view.plotParameters.colorMap != null) {
                    colorMap = (cgColorMap) view.plotParameters.colorMap.clone();
                    rasterizer1.setColorMap(colorMap);
                }
                view.doc.getShotCount();
                transformation1 = new cgSeismicTransformation(
                        view.plotParameters.transformation_tracesPerInch, 0,
                        _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                        view.plotParameters.transformation_inchesPerSecond, 2,
                        _pipeline.getSeismicReader().getMetaData().getSampleRate());

                transformation1.setTraceScaleRoundOff(view.plotParameters.transformation_constantTraceSpacing);
            }
        }
        catch (Exception e) {
            Debug.printStackTrace(e);
        }
        // Marks the panel for layout so the newly added plot is sized and drawn.
        invalidate();
        repaint();
    }


    /**
     * Runs when the pipeline editor closes; outside the stack type in modes 2 to 4, it also copies
     * the plot type and trace scale into the temp fields that updatePlot restores after a stack
     * display.
     */
    public void closeEditor(cgEditorBuilderEvent e) {
        storePlotParameters();
        if ((ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) && ProcessType.type != ProcessType.stack) {
            view.plotParameters.temp_rasterizer_plotType = view.plotParameters.rasterizer_plotType;
            view.plotParameters.temp_transformation_tracesPerInch = view.plotParameters.transformation_tracesPerInch;
        }

    }

    /**
     * Loads traces startIdx to endIdx inclusive, either into the existing pipeline or into a
     * rebuilt one.
     */
    public void updatePlot(cgSegyReader segyData, int startIdx, int endIdx) {

        cgMemoryReader reader = menorySegy.getMemorySegyData(segyData, ProcessType.type, startIdx, endIdx);

        // With no reader the current display is left unchanged.
        if (reader == null)
            return;
        _reader = reader;

        int nt = _reader.getMetaData().getSamplesPerTrace();
        float dt = (float) _reader.getMetaData().getSampleRate();
        int temp_nTrace = endIdx - startIdx + 1;

        // Fast path: same trace count, sample count and rate, so only the reader is swapped and
        // the data selector is set to primary keys 1 to N; for example, range 21 to 40 selects
        // keys 1 to 20.
        if (nTrace == temp_nTrace && traceSample == nt && traceRate == dt) {
            _pipeline.setSeismicReader(_reader);
            _pipeline.getDataSelector().setPrimaryKeyStart(1);
            _pipeline.getDataSelector().setPrimaryKeyEnd(endIdx - startIdx + 1);

            if (ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) {
                if (ProcessType.type == ProcessType.stack) {
                    // rasterizer1 exists here because init creates it under the same fileType2
                    // condition.
                    _pipeline.setTraceRasterizer(rasterizer1);
                } else {
                    _pipeline.setTraceRasterizer(rasterizer);
                }

            }
            // The model bounds are refreshed from the pipeline so that scrolling and axes cover
            // the new data.
            _plot.getView().getMainView().getModel().setBoundingBox(_pipeline.getVirtualModelLimits());


            if (temp_nTrace != nTrace) { //  trace number is changed...
                _plot.setSampleGridLine(view.traceHasGridLine);
                _plot.updateSampleAxes();
                nTrace = temp_nTrace;
            }
            _plot.updateTraceAxes();
            _view.getMainView().repaint();
            // Redraws mute picks or kill highlights for the newly loaded traces.
            setKillFlag();

            // With scrollType 0 each reload starts at the left edge.
            if (view.scrollType == 0) jsb.setValue(0);
            invalidate();
            repaint();
            return;
        }
        // Slow path: the shape changed, so the new values are recorded, the old plot is removed
        // and init builds a new pipeline, view and plot.
        traceSample = nt;
        traceRate = dt;

        remove(_plot);
        nTrace = endIdx - startIdx + 1;
        if (ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) {

            // Entering stack mode keeps the current plot type and trace scale in the temp fields
            // before applying the stack settings; leaving it restores them.
            if (ProcessType.type == ProcessType.stack) { //crooked stack
                view.plotParameters.temp_rasterizer_plotType = view.plotParameters.rasterizer_plotType;
                view.plotParameters.temp_transformation_tracesPerInch = view.plotParameters.transformation_tracesPerInch;
                view.plotParameters.setForStack();
            } else {
                view.plotParameters.rasterizer_plotType = view.plotParameters.temp_rasterizer_plotType;
                view.plotParameters.transformation_tracesPerInch = view.plotParameters.temp_transformation_tracesPerInch;
            }
        }
        // false means the scales in plotParameters are used as they are, not refitted.
        init(false);
        if (!view.hasQCPanel) {
            // Example: frameW 1200 passes 1760, and setPlotSize turns that into a width of 1163.
            this.setPlotSize(view.frameW + view.frameW / 2 - 40, view.frameH);
        }

    }

    /**
     * Loads the traces of the given stations into the existing pipeline; unlike the range version,
     * this one never rebuilds, so the pipeline must already exist.
     */
    public void updatePlot(cgSegyReader segyData, stationData[] stations) {
        cgMemoryReader reader = menorySegy.getMemorySegyData(segyData, stations, ProcessType.type);

        if (reader == null)
            return;
        _reader = reader;

        int temp_nTrace = stations.length;
        _pipeline.setSeismicReader(_reader);
        _pipeline.getDataSelector().setPrimaryKeyStart(1);
        _pipeline.getDataSelector().setPrimaryKeyEnd(temp_nTrace);

        if (ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) {
            // In modes 2 to 4 the non-stack plot type and trace scale are restored from the temp
            // fields and applied to the primary rasterizer and transformation.
            view.plotParameters.rasterizer_plotType = view.plotParameters.temp_rasterizer_plotType;
            view.plotParameters.transformation_tracesPerInch = view.plotParameters.temp_transformation_tracesPerInch;
            rasterizer.setPlotType(view.plotParameters.rasterizer_plotType);
            transformation.setTraceScale(view.plotParameters.transformation_tracesPerInch);
            _pipeline.setTraceRasterizer(rasterizer);
            _view.setTransformation(transformation);

        }

        _plot.getView().getMainView().getModel().setBoundingBox(_pipeline.getVirtualModelLimits());

        // Here the count can change, since the pipeline is reused whatever the number of stations;
        // the sample axes are then rebuilt.
        if (temp_nTrace != nTrace) { //  trace number is changed...
            _plot.setSampleGridLine(view.traceHasGridLine);
            _plot.updateSampleAxes();
            nTrace = temp_nTrace;
        }
        _plot.updateTraceAxes();
        _view.getMainView().repaint();
        setKillFlag();

        if (view.scrollType == 0) jsb.setValue(0);

        invalidate();
        repaint();

    }

    /**
     * Clears all highlighting, then either redraws the mute line or clears the picks; in kill mode
     * each trace index 0 to nTrace - 1 whose document flag is 1 is highlighted again.
     */
    private void setKillFlag() {

        _pipeline.removeAllHighlighting();
        if (ProcessType.type == ProcessType.mute || ProcessType.type == ProcessType.inside_mute || ProcessType.type == ProcessType.outside_mute) {
            _pickView.drawLine();
        } else _pickView.clearAll();
        if (ProcessType.type == ProcessType.kill) {
            for (int i = 0; i < nTrace; i++) {
                int k = view.doc.getKillFlag(i);
                if (k == 1) _pipeline.highlightTrace(i, true);
            }
        }
    }


    /**
     * Clears the view's data for the given type, reloads the current selection (commonType 1 is an
     * index range, 2 is a station list, any other value reloads nothing), then refreshes every
     * plot of the view.
     */
    private void updateTrace(int type) {
        view.clearData(type, true);
        if (view.doc.commonType == 1) {
            int startTraceIndex = view.doc.startIndex;
            int endTraceIndex = view.doc.endIndex;
            updatePlot(null, startTraceIndex, endTraceIndex);
        } else if (view.doc.commonType == 2)
            updatePlot(null, view.doc.getStation());
        view.updateAllPlot();
    }


    /**
     * Copies the current AGC, normalization, rasterizer, interpolation and scale settings back
     * into plotParameters.
     */
    private void storePlotParameters() {
        PlotParameters plotParameters = view.plotParameters;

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
        plotParameters.interpolation_type = _pipeline.getTraceInterpolator().getInterpolationType();
        plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
        plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
        view.plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();
        // The color map is stored as a clone taken from the rasterizer.
        plotParameters.colorMap=(cgColorMap)rasterizer.getColorMap().clone();
        // Scroll positions are saved only when scrollType is 1.
        if (view.scrollType == 1) {
            plotParameters.scrollValue = jsb.getValue();
            plotParameters.vscrollValue = jsbV.getValue();
        }
        // Outside stack mode, modes 2 to 4 save into the CRP slot; everything else saves into the
        // stack slot.
        if ((ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) && ProcessType.type != ProcessType.stack) {
            plotParameters.saveCRP();
        } else plotParameters.saveStack();

    }

    /**
     * Flags the inclusive trace range from itreace1 to itrace2 (1 if isLeft, else 0), highlighting
     * index i - 1 only when saveKillFlag returns true; a range dragged right to left, such as 12
     * to 8, runs no iterations.
     */
    private void updateKillTrace(int itreace1, int itrace2, boolean isLeft) {
        for (int i = itreace1; i <= itrace2; i++) {
            if (isLeft) {
                if (view.doc.saveKillFlag(i, 1))
                    _pipeline.highlightTrace(i - 1, true);

            } else {
                if (view.doc.saveKillFlag(i, 0))
                    _pipeline.highlightTrace(i - 1, false);
            }

        }
        // Reloading makes the plotted traces reflect the new flags.
        updateTrace(ProcessType.type);

    }

    /**
     * Linearly extends a pick line to trace nTrace and to trace 1 when its end lies within a tenth
     * of the trace count of that edge but not on it. Example: nTrace 100 gives dn 10; last points
     * (90, 1.0) and (95, 1.2) add (100, 1.4).
     */
    private void extendPoint(Vector points) {
        int size = points.size();
        if (size < 2) return;
        Point p1 = (Point) points.get(0);
        Point p2 = (Point) points.get(size - 1);
        int dn = nTrace / 10;
        int i1 = (int) p1.x;
        int i2 = (int) (nTrace - p2.x);
        if (i2 != 0 && i2 < dn) {
            Point p22 = (Point) points.get(size - 2);
            float t = p22.y + (nTrace - p22.x) * (p2.y - p22.y) / (p2.x - p22.x);
            points.add(new Point(nTrace, t));
        }
        // The front is handled after the end, but a point added at the end leaves indexes 0 and 1
        // unchanged, so the first two points are still the original ones.
        if (i1 != 1 && i1 < dn) {
            Point p11 = (Point) points.get(1);
            float t = p11.y + (1 - p11.x) * (p1.y - p11.y) / (p1.x - p11.x);


            points.insertElementAt(new Point(1, t), 0);
        }
    }


    /**
     * Rebuilds the sample axes and revalidates the plot so the grid change shows immediately.
     */
    public void setGridLine(boolean isGrid) {
        _plot.setSampleGridLine(isGrid);
        _plot.updateSampleAxes();
        _plot.invalidate();
        _plot.validate();
        _plot.repaint();
    }

    /**
     * Drops references to the pipeline objects, disposes the MemorySegy and asks for garbage
     * collection; the panel cannot be used afterwards.
     */
    public void dispose() {

        _reader = null;
        _pipeline = null;
        _view = null;
        _plot = null;

        rasterizer = null;

        agcProcess = null;
        normProcess = null;
        colorMap = null;
        view = null;

        jsb = null;
        jsbV = null;
        if (menorySegy != null)
            menorySegy.dispose();

        menorySegy = null;
        System.gc();

    }

    /**
     * Reused by mouseMoved for each trace read, so no new buffer is made on every mouse move.
     */
    cgTraceData data = new cgTraceData();

    /**
     * Reads the trace under the cursor and shows its amplitude in the status bar.
     */
    public void mouseMoved(MouseEvent evt) {
        Point2D.Double model_info = _view.screenToModel(evt.getX(), evt.getY());
        if (model_info == null) return;

        int trace_num = (int) model_info.getX();
        float sample_time = (float) model_info.getY();
        float dt = (float) _reader.getMetaData().getSampleRate();
        _reader.process(trace_num - 1, null, data);
        float[] src = data.getSamples();
        // The sample index is truncated and clamped at the last sample; time 0.5 with dt 0.004
        // gives index 125.
        int index = (int) (sample_time / dt);
        if (index >= src.length) index = src.length - 1;
        float a = src[index];
        // The label follows the same time or depth rule as the vertical axis.
        String str = "Time";
        if ((ProcessType.fileType == 3 || ProcessType.fileType == 4) &&
                !(ProcessType.type == ProcessType.d2tconversion || ProcessType.type == ProcessType.deconvolution || ProcessType.type == ProcessType.tvsw || ProcessType.type == ProcessType.wbpf || ProcessType.type == ProcessType.fxdecon || ProcessType.type == ProcessType.d2tconversion2 || ProcessType.type == ProcessType.wbpf2)) {
            str = "Depth";
        }
        DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");
        DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
        if (ProcessType.fileType2 != 2 && ProcessType.fileType2 != 3 && ProcessType.fileType2 != 4)
            view.getStatusBar().setText(" Trace " + trace_num + "    " + str + " " +
                    timeFormat.format(sample_time) + "    Amplitude " + ampFormat.format(a));
        else {
            // In modes 2 to 4 the status bar also shows the record ID and the 1-based sequence
            // number, with the trace number clamped to the document's trace count.
            if (trace_num > view.doc.traces.length) trace_num = view.doc.traces.length;
            int id = view.doc.traces[trace_num - 1].recID;
            int seq = view.doc.traces[trace_num - 1].seqNum + 1;
            view.getStatusBar().setText(" Trace " + trace_num + "    " + str + " " +
                    timeFormat.format(sample_time) + "    ID " + id + "    Sequence " + seq + "    Amplitude " + ampFormat.format(a));
        }
    }

    /**
     * Handles presses according to the mode. In mute mode, a right press finishes the pick: the
     * line is extended to the edges, the mute data is updated with code 1 for outside, 2 for
     * inside and 0 for plain mute, and the traces are reloaded. Other presses add a point. In kill
     * mode only the start is recorded.
     */
    public void mousePressed(MouseEvent evt) {
        Point2D.Double model_info = _view.screenToModel(evt.getX(), evt.getY());
        if (model_info == null) return;
        int trace_num = (int) model_info.getX();
        float sample_time = (float) model_info.getY();

        if (ProcessType.type == ProcessType.mute || ProcessType.type == ProcessType.inside_mute || ProcessType.type == ProcessType.outside_mute) { //mute
            // getModifiers must equal BUTTON3_MASK exactly, so a right press with a modifier key
            // held counts as an ordinary press.
            if (evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
                if (_pickView.points.size() >= 1) {
                    extendPoint(_pickView.points);
                    _pickView.drawLine();
                    if (ProcessType.type == ProcessType.outside_mute)
                        view.doc.updateMuteData(1);
                    else if (ProcessType.type == ProcessType.inside_mute)
                        view.doc.updateMuteData(2);
                    else if (ProcessType.type == ProcessType.mute)
                        view.doc.updateMuteData(0);
                    updateTrace(ProcessType.type);
                } else _pickView.clearTemp();
                return;
            }
            view.requestFocus();
        } else if (ProcessType.type == ProcessType.kill) {
            itrace0 = trace_num;
            time0 = sample_time;
            isDragged = false;
            return;
        } else if (ProcessType.fileType == 1 || ProcessType.fileType == 4) {
            if (ProcessType.fileType2 != 1) return;
            if (evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
                if (_pickView.points.size() > 1) {
                    view.doc.updateLayer(_pickView.points);
                    _pickView.drawLine(view.doc.layers);

                }
                _pickView.clearTemp();
                return;
            }
        } else {
            return;
        }
        // Adds the pressed point to the current pick line for the mute and layer modes.
        _pickView.drawLine(trace_num, sample_time);
    }

    /**
     * Handles clicks in the mute and kill modes.
     */
    public void mouseClicked(MouseEvent evt) {
        Point2D.Double model_info = _view.screenToModel(evt.getX(), evt.getY());
        if (model_info == null) return;

        int trace_num = (int) model_info.getX();
        float sample_time = (float) model_info.getY();
        if (ProcessType.type == ProcessType.mute || ProcessType.type == ProcessType.inside_mute || ProcessType.type == ProcessType.outside_mute) {//mute


            // A double click unhighlights the trace under the cursor; with the left button it
            // discards the temporary picks, and with another button it resets the mute times,
            // reloads and then updates the mute data.
            if (evt.getClickCount() == 2) {
                _pipeline.highlightTrace(trace_num - 1, false);
                if (evt.getModifiers() == MouseEvent.BUTTON1_MASK)
                    _pickView.clearTemp();
                else {
                    if (ProcessType.type == ProcessType.outside_mute)
                        view.doc.initMuteTime(1);
                    else if (ProcessType.type == ProcessType.inside_mute)
                        view.doc.initMuteTime(2);
                    else if (ProcessType.type == ProcessType.mute)
                        view.doc.initMuteTime(0);
                    updateTrace(ProcessType.type);
                    if (ProcessType.type == ProcessType.outside_mute)
                        view.doc.updateMuteData(1);
                    else if (ProcessType.type == ProcessType.inside_mute)
                        view.doc.updateMuteData(2);
                    else if (ProcessType.type == ProcessType.mute)
                        view.doc.updateMuteData(0);
                }
            }
            return;
        } else if (ProcessType.type == ProcessType.kill) { //kill trace flag, side=1 for left side
            boolean isLeft = false;


            // The left button sets the kill flag to 1; any other button clears it to 0.
            if (evt.getModifiers() == MouseEvent.BUTTON1_MASK) {
                isLeft = true;
            }
            if (isLeft) {
                if (view.doc.saveKillFlag(trace_num, 1))
                    _pipeline.highlightTrace(trace_num - 1, true);
            } else {
                if (view.doc.saveKillFlag(trace_num, 0))
                    _pipeline.highlightTrace(trace_num - 1, false);
            }

            updateTrace(ProcessType.type);
            return;
        }
    }

    /**
     * In kill mode, draws a rubber line from the press point to the cursor and marks the gesture
     * as a drag.
     */
    public void mouseDragged(MouseEvent evt) {
        if (ProcessType.type == ProcessType.kill) { //kill trace flag, side=1 for left side
            Point2D.Double model_info = _view.screenToModel(evt.getX(), evt.getY());
            if (model_info == null) return;
            int trace_num = (int) model_info.getX();
            float sample_time = (float) model_info.getY();
            _pickView.drawLine(itrace0, time0, trace_num, sample_time);
            isDragged = true;
        }
    }

    /**
     * Ends a kill drag by clearing the rubber line and flagging the traces from the start to the
     * release trace, setting flags with the left button and clearing them otherwise.
     */
    public void mouseReleased(MouseEvent evt) {
        if (isDragged && ProcessType.type == ProcessType.kill) {
            Point2D.Double model_info = _view.screenToModel(evt.getX(), evt.getY());
            if (model_info == null) return;
            int trace_num = (int) model_info.getX();
            float sample_time = (float) model_info.getY();
            _pickView.clearTemp();
            updateKillTrace(itrace0, trace_num, evt.getModifiers() == MouseEvent.BUTTON1_MASK);
            isDragged = false;
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    /**
     * Uses the same size formula as init; removing and re-adding the plot makes the layout pick up
     * the new preferred size.
     */
    public void setPlotSize(double w, double h) {

        if (_plot == null)
            return;
        int W = (int) (w * 2 / 3 - 10);
        int H = (int) h - 150;

        remove(_plot);

        _plot.setPreferredSize(new Dimension(W, H));
        add(_plot);
        invalidate();
        repaint();

    }

    /**
     * Only revalidates and repaints at the current size.
     */
    public void setPlotSize() {

        if (_plot == null)
            return;

        invalidate();
        repaint();
    }

    /**
     * Opens the view's own menu as a popup at a fixed offset of 10, 10 inside the plot.
     */
    public void OpenControlPanel() {

        if (_pipeline == null || _view == null) {
            return;
        }

        JMenu menu = _view.getMenu();
        JPopupMenu popuMenu = menu.getPopupMenu();
        _plot.getSize();
        int x = 10;
        int y = 10;
        popuMenu.show(_plot, x, y);
    }

    /**
     * The stored scales are multiplied along with the plot, so a rebuild in init restores the
     * zoom; zooming in then out returns both to 1, and init then applies no scaling.
     */
    public void ZoomIn() {
        if (_view == null)
            return;
        view.plotParameters.scaleX *= 2.0f;
        view.plotParameters.scaleY *= 2.0f;
        _plot.scaleTo(2.0, 2.0);
    }

    public void ZoomOut() {
        if (_view == null)
            return;
        view.plotParameters.scaleX *= 0.5;
        view.plotParameters.scaleY *= 0.5;
        _plot.scaleTo(0.5, 0.5);
    }

    /**
     * Removes the most recent pick point and redraws the temporary line; an empty list is left
     * unchanged.
     */
    public void deleteLastPoint() {
        if (_pickView.points.size() == 0) return;
        _pickView.points.removeElementAt(_pickView.points.size() - 1);
        _pickView.drawTempLine();


    }
}
