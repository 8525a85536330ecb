/*
 * Shows in-memory SEG-Y traces for a GeomDoc as a scrolling seismic plot, and lets the user mark
 * trace identification codes or measure an apparent velocity by dragging across it. The
 * constructor gets a reader from MemorySegy. init builds an AGC, normalization and rasterizer
 * pipeline from PlotParameters, wraps it in a view and plot, and lays a PickView overlay on top
 * for flags and lines. A press stores the start trace and time, a drag draws a line and may report
 * a velocity, and a release applies a code over the traces. PlotParameters supplies the initial
 * settings and receives later changes, which zooming and closing the pipeline editor write back
 * and save.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecFormatter;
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
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

class GeomSegyPlot extends JPanel implements MouseListener, MouseMotionListener, cgEditorBuilderListener    {

    /**
     * Callbacks to the owner: the velocity measured while dragging in velocity mode, and a notice
     * after identification codes in doc.traceData change. Both are called without a null check, so
     * a listener must be set before those modes are used.
     */
    interface Listener	{
        void updateSegyVelocity(float velocity);
        void updateTraceIdentification();
    }

    private cgMemoryReader			  _reader;
    private cgSeismicPipeline       _pipeline;
    private cgSeismicView			      _view;
    private cgSeismicPlot			      _plot;
    private cgTraceRasterizer	  	rasterizer;
    private cgTraceAGC				    agcProcess;
    private cgTraceNormalization	normProcess;
    private cgSeismicTransformation transformation;
    private cgColorMap				    colorMap;
    private JScrollBar 			        	jsb;
    private JScrollBar 			        	jsbV;
    private MemorySegy              memorySegy;
    private Frame					          frame;
    private GeomDoc					        doc;
    private StatusBar				        statusBar;
    private PlotParameters			    plotParameters;
    private GeomButtons             geomButtons;
    private PickView 				        pickView;
    private Listener                listener;
    /**
     * Start point of a drag, set in mousePressed: x0, y0, z0 are the receiver position (z0 is
     * elevation plus depth, velocity mode only); i0 is the one-based trace number and t0 the model
     * time.
     */
    private float					          x0;
    private float					          y0;
    private float					          z0;
    private float					          i0;
    private float					          t0;

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void addListener (Listener listener)    {
        this.listener = listener;
    }

    /**
     * If the document yields no reader, init returns early and leaves pipeline, view, plot and
     * pickView null; setFlag then returns at once, and the public methods that check _view,
     * _pipeline or _plot do nothing.
     */
    public GeomSegyPlot(Frame frame, GeomDoc doc, StatusBar statusBar, GeomButtons geomButtons, PlotParameters plotParameters, int w, int h)    {
        this.frame = frame;
        this.doc = doc;
        this.statusBar = statusBar;
        this.geomButtons = geomButtons;
        this.plotParameters = plotParameters;
        memorySegy = new MemorySegy(doc);
        _reader = memorySegy.getMemorySegyData();
        init(w, h);
        setFlag();
    }

    /**
     * Settings flow one way here, from plotParameters into the processes; storePlotParameters
     * mirrors this mapping in reverse, so a setting added here needs a matching line there.
     */
    private void init(int w, int h)	{
        if (_reader == null)	    {
            return;
        }

        agcProcess = new cgTraceAGC();
        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);
        rasterizer = new cgTraceRasterizer();
        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        // The rasterizer gets the clone, not plotParameters.colorMap itself; with no stored map
        // the rasterizer keeps its own default.
        if (plotParameters.colorMap != null)    {
            colorMap = (cgColorMap) plotParameters.colorMap.clone();
            rasterizer.setColorMap(colorMap);
        }

        normProcess = new cgTraceNormalization();
        _pipeline = new cgSeismicPipeline(_reader);
        _pipeline.setName("Control Panel");
        _pipeline.setTraceAGC(agcProcess);
        _pipeline.setTraceNormalization(normProcess);
        _pipeline.setTraceRasterizer(rasterizer);
        _pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, plotParameters.normalization_maxLimit);
        _view = new cgSeismicView(_pipeline);
        _view.addMouseListener (this);
        _view.addMouseMotionListener (this);
        _view.setPopupMenuEnabled(true);

        // Replaces the view's annotation editor with one parented to the application frame, built
        // from the same builder.
        cgSeismicEditor editor = _view.getAnnotationEditor ();
        cgSeismicEditor editorAnnotation = new cgSeismicEditor (frame, editor.getBuilder ());
        _view.setAnnotationEditor (editorAnnotation);

        // Same swap for the pipeline editor. The listener goes on that builder so closeEditor runs
        // when the control panel closes.
        editor = _view.getPipelineEditor (_pipeline);
        cgSeismicEditor editorPipeline = new cgSeismicEditor (frame, editor.getBuilder ());
        _view.setPipelineEditor (_pipeline, editorPipeline);
        cgAbstractEditorBuilder traceBuilder = editor.getBuilder ();
        traceBuilder.addEditorBuilderListener (this);
        editor = null;
        // Added to the view, registered for its view events and raised to the top, so flags and
        // lines draw over the traces.
        pickView = new PickView(plotParameters);
        _view.addSeismicViewListener(pickView);
        _view.add(pickView);
        _view.moveViewToTop(pickView);

        int traceCount = _reader.getMetaData().getNumberOfTraces();
        int sampleCount =_reader.getMetaData().getSamplesPerTrace();
        float dt = (float) _reader.getMetaData().getSampleRate();

        transformation = new cgSeismicTransformation(plotParameters.transformation_tracesPerInch, 0,
                _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                plotParameters.transformation_inchesPerSecond, 2,
                _pipeline.getSeismicReader().getMetaData().getSampleRate());

        transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
        _view.setTransformation (transformation);
        _plot = new cgSeismicPlot(_view, 7, 5);
        _plot.setLeftLabel ("Time(S)");
        _plot.setSampleGridLine (true);
        _plot.updateSampleAxes ();
        _plot.updateMiscAnnotation ();
        jsb = _plot.getHorizontalScrollBar();
        jsbV = _plot.getVerticalScrollbar();
        // The plot is 28 pixels shorter than the requested height, the same allowance setPlotSize
        // uses.
        _plot.setPreferredSize(new Dimension (w, h - 28));
        add(_plot);
        // Restores the scroll positions held in plotParameters.
        jsb.setValue(plotParameters.scrollValue);
        jsbV.setValue(plotParameters.vscrollValue);
    }

    /**
     * Fetches the reader again, so traces changed in the document show up. It then selects primary
     * keys 1 to the document's trace count and resets the model bounding box from the pipeline, so
     * the axes span the new data. setFlag then redraws the overlay.
     */
    public void updatePlot()    {
        _reader = memorySegy.getMemorySegyData ();
        if (_reader == null)	{
            return;
        }

        _pipeline.setSeismicReader(_reader);
        int n = doc.getTraceCount();
        _pipeline.getDataSelector().setPrimaryKeyStart(1.0);
        _pipeline.getDataSelector().setPrimaryKeyEnd(n);
        _plot.getView().getMainView ().getModel ().setBoundingBox (_pipeline.getVirtualModelLimits ());

        _view.getMainView ().repaint ();
        _plot.updateTraceAxes ();
        _plot.setSampleGridLine (true);
        _plot.updateSampleAxes ();
        setFlag();
        repaint();
    }

    /**
     * Runs when the editor built from the pipeline builder closes: copies the live pipeline
     * settings back and saves them, so they are used the next time init runs.
     */
    public void closeEditor (cgEditorBuilderEvent e)	{
        storePlotParameters ();
        plotParameters.save();
    }

    /**
     * The reverse of the assignments in init, read from the live processes the user may have
     * changed in the editor.
     */
    private void storePlotParameters ()	{
        plotParameters.rasterizer_plotType = rasterizer.getPlotType ();
        plotParameters.rasterizer_clipping_factor = rasterizer.getClippingValue();
        plotParameters.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold();
        plotParameters.agc_apply = agcProcess.isApplied ();
        plotParameters.agc_units = agcProcess.getUnits ();
        plotParameters.agc_length = agcProcess.getWindowLength ();
        plotParameters.normalization_type = normProcess.getNormalizationMode ();
        plotParameters.normalization_scale = normProcess.getScale ();
        plotParameters.normalization_minLimit = normProcess.getNormLimitMin ();
        plotParameters.normalization_maxLimit = normProcess.getNormLimitMax ();
        plotParameters.interpolation_type = _pipeline.getTraceInterpolator().getInterpolationType ();
        plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
        plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
        plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();
        plotParameters.colorMap = (cgColorMap) rasterizer.getColorMap().clone();
    }

    /**
     * Only sets the scales; callers repaint afterwards, as segyZoomInOut does.
     */
    public void updateTransformation(double tracesPerInch, double inchesPerSecond)	{
        transformation.setTraceScale(tracesPerInch);
        transformation.setSampleScale(inchesPerSecond);
    }

    /**
     * Types 1 and 2 scale traces per inch by 0.8 or 1.25. For example, 10 becomes 8 or 12.5, and
     * since 0.8 × 1.25 = 1 one step undoes the other. Types 3 and 4 scale inches per second the
     * same way, with 3 enlarging. Types 5 and 6 scale the normalization factor. Any other type
     * changes nothing but still saves and repaints.
     */
    public void segyZoomInOut(int type)	{
        if (_view == null)	{
            return;
        }

        if ((type == 1) || (type == 2) || (type == 3) || (type == 4))	{
            if (type == 1)	{
                plotParameters.transformation_tracesPerInch *= .8f;
            }
            else if (type == 2)	{
                plotParameters.transformation_tracesPerInch *= 1.25f;
            }
            else if (type == 3)	{
                plotParameters.transformation_inchesPerSecond *= 1.25f;
            }
            else if (type == 4)	{
                plotParameters.transformation_inchesPerSecond *= .8f;
            }
            updateTransformation (plotParameters.transformation_tracesPerInch, plotParameters.transformation_inchesPerSecond);
        }
        else if ((type == 5) || (type == 6))	{
            if (type == 5)	{
                plotParameters.normalization_scale *= 1.25f;
            }
            else if (type == 6)	{
                plotParameters.normalization_scale *= .8f;
            }
            normProcess.setScale(plotParameters.normalization_scale);
        }
        plotParameters.save();
        _view.getMainView ().repaint ();
        invalidate ();
        validate ();
        repaint ();
    }

    /**
     * Takes zero-based trace indices and sorts them, so dragging left or right marks the same
     * inclusive range. Arguments 7 and 3, for example, set the code on traces 3 to 7.
     */
    private void setTraceIdentification(int i1, int i2, int type)   {
        int temp;
        if (i1 > i2)	{
            temp = i1;
            i1 = i2;
            i2 = temp;
        }
        GeomTraceData[] traceData = doc.traceData;
        for (int i = i1; i <= i2; i++)	{
            traceData[i].identificationCode = type;
        }
        float t1 = 0.0f;
        // The dead-line flags span the whole record: sample rate times sample count, e.g. 0.002 ×
        // 1500 = 3.0.
        float t2 = doc.getSampleRate() * doc.getNumberSamples();
        pickView.setDeadLine(traceData, t1, t2);
        listener.updateTraceIdentification();
    }

    /**
     * Drops references to the pipeline objects and the document so they can be collected, then
     * disposes the overlay and asks for a garbage collection.
     */
    public void dispose()	{
        _reader = null;
        _pipeline = null;
        _view = null;
        _plot = null;
        rasterizer = null;
        agcProcess = null;
        normProcess = null;
        transformation = null;
        colorMap = null;
        jsb = null;
        jsbV = null;
        memorySegy = null;
        frame = null;
        doc = null;
        statusBar = null;
        plotParameters = null;
        pickView.dispose();
        pickView = null;
        System.gc();
    }

    /**
     * One buffer reused by every mouseMoved call; _reader.process refills it with the trace under
     * the cursor.
     */
    private cgTraceData data = new cgTraceData ();

    /**
     * Shows details of the trace and sample under the cursor in the status bar. A cursor off the
     * data, past the trace range or beyond the samples returns early and leaves the previous text.
     */
    public void mouseMoved (MouseEvent me) {
        if ((_view == null) || (_reader == null))	{
            return;
        }
        Point2D.Double model_info = _view.screenToModel (me.getX(), me.getY());
        if (model_info == null)	{
            return;
        }
        // Model x rounds to the nearest one-based trace number (trace k is centred on x = k) and the
        // document's traces are zero-based, hence the -1 below.
        int trace_num = (int)Math.round(model_info.getX ());
        float sample_time = (float)model_info.getY ();

        GeomTraceData trace = doc.getTrace(trace_num - 1);
        if (trace == null)	{
            return;
        }
        String msg = "";
        // Code 1 and any code not listed add no suffix to the message.
        if (trace.identificationCode == 2)	{
            msg = "    Kill";
        }
        else if (trace.identificationCode == 3)	{
            msg = "    Dummy";
        }
        else if (trace.identificationCode == 4)	{
            msg = "    Time break";
        }
        else if (trace.identificationCode == 5)	{
            msg = "    Uphole";
        }
        else if (trace.identificationCode == 6)	{
            msg = "    Sweep";
        }
        else if (trace.identificationCode == 7)	{
            msg = "    Timing";
        }
        else if (trace.identificationCode == 8)	{
            msg = "    Water break";
        }
        else if (trace.identificationCode == 9)	{
            msg = "    Reverse";
        }

        float dt = (float) _reader.getMetaData().getSampleRate();
        _reader.process(trace_num - 1, null, data);
        float[] src = data.getSamples();
        // Truncation picks the sample at or before the cursor: time 0.0151 with dt 0.002 gives
        // 7.55, so index 7.
        int sampleIndex = (int) (sample_time / dt);
        if ((sampleIndex < 0) || (sampleIndex >= src.length))	{
            return;
        }
        float a = src[sampleIndex];

        // The stored sequence is zero-based; the status bar shows it one-based.
        int seq = trace.sequence + 1;
        DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");
        DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
        statusBar.setText( " Trace " + trace_num +
                "    Time " + timeFormat.format(sample_time) +
                "    FFID " + trace.fieldFileID +
                "    ShotID " + trace.shotID +
                "    ReceiverID " + trace.receiverID +
                "    Sequence " + seq +
                "    Amplitude " + ampFormat.format(a)
                + msg  );
    }

    /**
     * Does nothing in button type 0. In the other modes it records the start trace and time, which
     * the drag and release use.
     */
    public void mousePressed (MouseEvent me) {
        if ((_view == null) || (_reader == null) || (geomButtons.getSegyButtonType() == 0) )	{
            return;
        }
        Point2D.Double model_info = _view.screenToModel (me.getX(), me.getY());
        if (model_info == null)	{
            return;
        }
        int trace_num = (int)Math.round(model_info.getX ());
        float sample_time = (float)model_info.getY ();

        i0 = trace_num;
        t0 = sample_time;
        // velocity mode: remember the receiver position of the start point
        if (geomButtons.getSegyButtonType() == 2)	{
            GeomTraceData trace = doc.getTrace(trace_num - 1);
            if ((trace == null) || (doc.receiverMap == null))	{
                return;
            }
            // The receiver position is looked up through the receiver map from the trace's
            // receiver ID. If the trace or the map is missing, i0 and t0 are still set but x0, y0
            // and z0 keep their earlier values.
            int ir = doc.receiverMap.get(trace.receiverID);
            x0 = doc.receiverData[ir].x;
            y0 = doc.receiverData[ir].y;
            z0 = doc.receiverData[ir].z + doc.receiverData[ir].depth;
        }
    }

    public void mouseClicked (MouseEvent me) {
        return;
    }

    /**
     * Draws a line from the press point to the cursor and, in velocity mode, reports distance over
     * time. Cursors outside traces 1 to the trace count are ignored, so the line stops at the last
     * valid point.
     */
    public void mouseDragged (MouseEvent me) {
        if ((_view == null) || (_reader == null) || (geomButtons.getSegyButtonType() == 0) )	{
            return;
        }
        Point2D.Double model_info = _view.screenToModel (me.getX(), me.getY());
        if (model_info == null)	{
            return;
        }
        int trace_num = (int)Math.round(model_info.getX ());
        float sample_time = (float)model_info.getY ();
        if ((trace_num < 1) || (trace_num > doc.getTraceCount()))	{
            return;
        }
        pickView.drawVelocityLine(i0, t0, trace_num, sample_time);
        if (geomButtons.getSegyButtonType() == 2)   {
            // Picks closer than 0.0001 apart in time are skipped, so the division below never uses
            // a near-zero time.
            float dt = Math.abs(t0 - sample_time);
            if (dt < 0.0001f) {return;}
            GeomTraceData trace = doc.getTrace(trace_num - 1);
            if ((trace == null) || (doc.receiverMap == null))	{
                return;
            }
            int ir = doc.receiverMap.get(trace.receiverID);
            float x = doc.receiverData[ir].x;
            float y = doc.receiverData[ir].y;
            float z = doc.receiverData[ir].z + doc.receiverData[ir].depth;
            float d = (float)Math.sqrt((x0 - x)*(x0 - x) + (y0 - y)*(y0 - y) + (z0 - z)*(z0 - z));
            float v = Math.round (d / dt);
            listener.updateSegyVelocity(v);
        }
        // Also refreshes the status bar, since drag events do not arrive as moves.
        mouseMoved(me);
    }

    /**
     * Removes the drag line in any active mode. In identification mode the start and end traces
     * must both lie in 1 to the trace count before any code is applied.
     */
    public void mouseReleased (MouseEvent me) {
        if (geomButtons.getSegyButtonType() == 0)	{
            return;
        }
        pickView.clearVelocityLine ();

        // identification mode: the mouse button selects the code applied to the dragged trace range
        if (geomButtons.getSegyButtonType() == 1)   {
            Point2D.Double model_info = _view.screenToModel (me.getX(), me.getY());
            if (model_info == null)	{
                return;
            }
            int trace_num = (int)Math.round(model_info.getX ());
            if ((trace_num < 1) || (trace_num > doc.getTraceCount()) || (i0 < 1) || (i0 > doc.getTraceCount()))	{
                return;
            }
            // The exact modifier value picks the code: 16 (left button) sets 2, shown as Kill; 8
            // (middle) sets 9, Reverse; 4 (right) sets 1, which shows no suffix. A held key such
            // as Shift changes the value, so no branch matches and nothing is applied.
            if (me.getModifiers () == 16)	{
                setTraceIdentification((int) i0 - 1, trace_num - 1, 2);
            }
            else if (me.getModifiers () == 8)	{
                setTraceIdentification((int) i0 - 1, trace_num - 1, 9);
            }
            else if (me.getModifiers () == 4)	{
                setTraceIdentification((int) i0 - 1, trace_num - 1, 1);
            }
        }
    }

    public void mouseEntered (MouseEvent me) {
        return;
    }

    /**
     * Clears the trace readout once the cursor leaves the panel.
     */
    public void mouseExited (MouseEvent me) {
        statusBar.setText("");
    }

    /**
     * Hiding and showing the plot, then validating, lays it out again at the new preferred size,
     * with the same 28-pixel allowance as init.
     */
    public void setPlotSize(int w, int h)	{
        if (_plot == null)	{
            return;
        }
        _plot.setPreferredSize(new Dimension (w, h - 28));
        _plot.setVisible(false);
        _plot.setVisible(true);
        _view.getMainView ().repaint ();
        invalidate ();
        validate ();
        repaint ();
    }

    /**
     * Opens the pipeline control panel at 300 × 500 over the frame. Settings changed there reach
     * plotParameters only through storePlotParameters in closeEditor.
     */
    public void OpenControlPanel()	{
        if ((_pipeline == null) || (_view == null))	{
            return;
        }
        cgSeismicEditor editor = _view.getPipelineEditor (0);
        editor.setSize (300, 500);
        WindowUtil.show(frame, editor);
    }

    /**
     * Rebuilds the whole overlay from doc.traceData: clears it, then draws the dead-trace flags
     * over the full record length and the traveltime picks. The guard covers a plot whose init
     * returned early.
     */
    public void setFlag()	{
        if (pickView == null)	{
            return;
        }
        pickView.clearAll();
        float t1 = 0.0f;
        float t2 = doc.getSampleRate() * doc.getNumberSamples();
        pickView.setDeadLine(doc.traceData, t1, t2);
        pickView.setTraveltime(doc.traceData);
    }

    /**
     * The shot flag is one twentieth of the record length tall; a 3.0 record gives 0.15.
     */
    public void setShotLocation(float x)    {
        float dt = doc.getSampleRate() * doc.getNumberSamples() / 20;
        pickView.setShotFlag(x, dt);
    }

    /**
     * Draws the overlay's shot times from the current doc.traceData.
     */
    public void setShotOffsetTime() {
        pickView.setShotTime(doc.traceData);
    }

    public void clearShotRelocationTime() {
        pickView.clearShotRelocationTime();
    }

    /**
     * setColor and setThickness pass no values to the overlay and do not repaint this panel
     * themselves.
     */
    public void setColor()    {
        pickView.setColor();
    }

    public void setThickness()  {
        pickView.setThickness();
    }
}
