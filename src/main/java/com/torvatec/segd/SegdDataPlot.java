/*
 * Shows an in-memory set of seismic traces as a jGeo plot, with a toolbar above it, and writes the
 * trace, time and amplitude under the mouse to a status bar. The constructor stores the trace
 * array and dt divided by 1000, then builds the toolbar and then the plot. The inner reader copies
 * each trace into a memory data source, which feeds a pipeline of AGC, normalization and
 * rasterizer that is drawn through a view, transformation and plot. Toolbar buttons scale values
 * held in plotParameters, push them into the shared transformation and normalization objects, and
 * then lay out and repaint the plot again.
 */
package com.torvatec.segd;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SegyPlotParameter;
import com.torvatec.util.Preferences;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Registers itself on the view for mouse movement and on the pipeline editor's builder for
 * editor-close events.
 */
public class SegdDataPlot extends JPanel implements MouseListener, MouseMotionListener, cgEditorBuilderListener {
    private JDialog parent;

    /**
     * Indexed as [trace][sample], so it needs at least numTrace rows of at least sampleNum samples
     * each. Both the copy into the data source and mouseMoved index it this way.
     */
    private float[][] traces;
    private int numTrace;
    private int sampleNum;
    /**
     * Holds the constructor argument divided by 1000. It is both the data source's sample rate and
     * the divisor that turns a model time into a sample index in mouseMoved.
     */
    private float dt;

    /* SegY Data Plotting Variables */
    private cgMemoryReader _mreader = null;

    private cgSeismicPlot _plot = null;

    private cgSeismicPipeline _pipeline = null;

    private cgSeismicView _view = null;

    /**
     * Kept so zoom can change trace and sample scales on the live view without rebuilding it.
     */
    private cgSeismicTransformation _transformation;

    /**
     * Kept so ampupdown can change the scale on the pipeline's live normalization step.
     */
    private cgTraceNormalization _normProcess;

    /**
     * Working copy of display settings; zoom and ampupdown change its scales in place, so each
     * press compounds on the last.
     */
    private SegyPlotParameter plotParameters;

    private StatusBar statusBar;

    /**
     * Set to true when setSegy throws, so the caller can check it after construction; the panel
     * then has its toolbar but may have no plot.
     */
    public boolean err = false;

    /**
     * The toolbar goes in NORTH before the plot goes in CENTER. The layout is validated and
     * repainted once, after both are added.
     */
    public SegdDataPlot(JDialog parent, float[][] traces, int numTrace, int sampleNum, float dt, StatusBar statusBar) {
        this.parent = parent;
        this.traces = traces;
        this.numTrace = numTrace;
        this.sampleNum = sampleNum;
        this.dt = dt / 1000;
        this.statusBar = statusBar;

        setLayout(new BorderLayout());
        setButton();
        setSegy();

        invalidate();
        validate();
        repaint();
    }

    // jGeo Segy Plotting from in-memory traces
    private void setSegy() {
        // Any exception while building the plot is caught here and reported in a dialog instead of
        // being thrown from the constructor.
        try {
            // Set Default Segy Plot Parameters
            plotParameters = new SegyPlotParameter();
            // Get Memory Segy Data
            MemorySegy menorySegy = new MemorySegy();
            // The reader serves copies of the trace rows, not the caller's arrays.
            cgMemoryReader _reader = menorySegy.getMemorySegyData();
            // SetUp Seismic Pipeline
            // Set AGC Process
            cgTraceAGC agcProcess = new cgTraceAGC();
            agcProcess.applyAGC(plotParameters.agc_apply);
            agcProcess.setUnits(plotParameters.agc_units);
            agcProcess.setWindowLength(plotParameters.agc_length);

            // Setup Display Process
            cgTraceRasterizer rasterizer = new cgTraceRasterizer();
            rasterizer.setPlotType(plotParameters.rasterizer_plotType);
            rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
            rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);

            // Set Color Map
            if (plotParameters.colorMap != null) {
                // The colour map is cloned rather than shared, so the rasterizer does not hold
                // plotParameters' own instance.
                cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
                rasterizer.setColorMap(colorMap);
            }

            // Setup Normalization Process
            _normProcess = new cgTraceNormalization();

            // Pipeline Trace AGC Process
            _pipeline = new cgSeismicPipeline(_reader);
            _pipeline.setName("Control Panel");
            _pipeline.setTraceAGC(agcProcess);
            // Trace Normalization Process
            _pipeline.setTraceNormalization(_normProcess);
            // Trace Rasterizer Process
            _pipeline.setTraceRasterizer(rasterizer);
            // The interpolator already exists inside the pipeline; only its type is set from the
            // parameters.
            _pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);

            // Irrespective of the Normalization Mode, assign the scale value
            _normProcess.setNormalizationMode(plotParameters.normalization_type);
            // The scale is set whatever the normalization mode, so ampupdown has a starting value
            // to multiply.
            _normProcess.setScale(plotParameters.normalization_scale);
            _normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
                    plotParameters.normalization_maxLimit);

            _view = new cgSeismicView(_pipeline);

            _view.getMainView().setCacheMode(3);

            // Listeners sit on the view, so the event coordinates are in the view's space, which
            // is what screenToModel expects.
            _view.addMouseListener(this);
            _view.addMouseMotionListener(this);
            _view.setPopupMenuEnabled(true);
            // Give the view its own annotation editor, built from the existing editor's builder.
            Frame frame = JOptionPane.getFrameForComponent(parent);
            cgSeismicEditor editor = _view.getAnnotationEditor();
            // Replaces the view's annotation editor with one owned by the dialog's frame, reusing
            // the same builder.
            cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());
            _view.setAnnotationEditor(editorAnnotation);

            // creates a new editor from an existing editors builder
            editor = _view.getPipelineEditor(_pipeline);
            cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
            _view.setPipelineEditor(_pipeline, editorPipeline);

            // we want to know when this editor closes.
            cgAbstractEditorBuilder traceBuilder = editor.getBuilder();
            // This builder is the same object passed to the new pipeline editor, so closing that
            // editor reaches closeEditor.
            traceBuilder.addEditorBuilderListener(this);
            editor = null;

            // Trace spacing comes from the reader's metadata, and the sample rate is the dt value
            // set on the memory data source.
            _transformation = new cgSeismicTransformation(plotParameters.transformation_tracesPerInch,
                    0,
                    _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                    plotParameters.transformation_inchesPerSecond, 2, _pipeline
                            .getSeismicReader().getMetaData().getSampleRate());

            _transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
            _view.setTransformation(_transformation);

            _plot = new cgSeismicPlot(_view, 7, 5);
            _plot.removeAllTraceAxes();
            // Leaves a single trace axis labelled TRACE#; mouseMoved also treats model X as a
            // 1-based trace number.
            _plot.addTraceAxis("TRACE#", 4, true);
            _plot.setSampleGridLine(false);
            _plot.updateSampleAxes();
            _plot.updateTraceAxes();
            _plot.updateMiscAnnotation();

            int W = 600;
            int H = 800;
            // Preferred size of the plot area only; the toolbar adds its own height above it.
            _plot.setPreferredSize(new Dimension(W, H));

            add(_plot, BorderLayout.CENTER);

            err = false;
        } catch (Exception e) {
            err = true;
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, "Error: To Create Seismic Plot\n" + e, "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Uses the resource icon when it is found and otherwise falls back to an empty button.
     * Preferred and minimum sizes are both set so the flow layout keeps toolbar buttons square.
     */
    private JButton getButton(String iconName, String toolTip, Dimension dimension) {
        JButton button = null;
        ImageIcon iconFileName = Preferences.getResourceImageIcon(iconName);
        if (iconFileName == null) {
            button = new JButton();
        } else {
            button = new JButton(iconFileName);
        }
        button.setToolTipText(toolTip);
        button.setPreferredSize(dimension);
        button.setMinimumSize(dimension);

        return button;
    }

    private void setButton() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));

        Dimension dimension = new Dimension(25, 25);

        JButton controlPanelButton = getButton("tomoplus.icon.segydp", "Trace Control", dimension);
        panel.add(controlPanelButton);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Guards against a failed setSegy, where the pipeline or view was never created.
                // The editor shown is the one at pipeline index 0, the only pipeline here.
                if ((_pipeline != null) && (_view != null)) {
                    cgSeismicEditor editor = _view.getPipelineEditor(0);
                    editor.setSize(300, 500);
                    WindowUtil.show(parent, editor);
                }
            }
        };
        controlPanelButton.addActionListener(l);

        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
        JButton zoomInhButton;
        if (icon == null) {
            zoomInhButton = new JButton();
        } else {
            zoomInhButton = new JButton(icon);
        }
        zoomInhButton.setToolTipText("Trace Interval Increase");
        zoomInhButton.setMinimumSize(dimension);
        // Each button below maps to a numeric code, 1 to 4 for zoom and 1 or 2 for ampupdown; the
        // codes must match the branches in those methods.
        zoomInhButton.setPreferredSize(dimension);
        panel.add(zoomInhButton);
        zoomInhButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                zoom(1);
            }
        });

        icon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
        JButton zoomOuthButton;
        if (icon == null) {
            zoomOuthButton = new JButton();
        } else {
            zoomOuthButton = new JButton(icon);
        }
        zoomOuthButton.setToolTipText("Trace Interval Decrease");
        zoomOuthButton.setMinimumSize(dimension);
        zoomOuthButton.setPreferredSize(dimension);
        panel.add(zoomOuthButton);
        zoomOuthButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                zoom(2);
            }
        });

        icon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
        JButton zoomInzButton;
        if (icon == null) {
            zoomInzButton = new JButton();
        } else {
            zoomInzButton = new JButton(icon);
        }
        zoomInzButton.setToolTipText("Time Interval Increase");
        zoomInzButton.setMinimumSize(dimension);
        zoomInzButton.setPreferredSize(dimension);
        panel.add(zoomInzButton);
        zoomInzButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                zoom(3);
            }
        });

        icon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
        JButton zoomOutzButton;
        if (icon == null) {
            zoomOutzButton = new JButton();
        } else {
            zoomOutzButton = new JButton(icon);
        }
        zoomOutzButton.setToolTipText("Time Interval Decrease");
        zoomOutzButton.setMinimumSize(dimension);
        zoomOutzButton.setPreferredSize(dimension);
        panel.add(zoomOutzButton);
        zoomOutzButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                zoom(4);
            }
        });

        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
        JButton ampupButton;
        if (icon == null) {
            ampupButton = new JButton();
        } else {
            ampupButton = new JButton(icon);
        }
        ampupButton.setToolTipText("Trace Amplitude Increase");
        ampupButton.setMinimumSize(dimension);
        ampupButton.setPreferredSize(dimension);
        panel.add(ampupButton);
        ampupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                ampupdown(1);
            }
        });

        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
        JButton ampdownButton;
        if (icon == null) {
            ampdownButton = new JButton();
        } else {
            ampdownButton = new JButton(icon);
        }
        ampdownButton.setToolTipText("Trace Amplitude Decrease");
        ampdownButton.setMinimumSize(dimension);
        ampdownButton.setPreferredSize(dimension);
        panel.add(ampdownButton);
        ampdownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                ampupdown(2);
            }
        });

        add(panel, BorderLayout.NORTH);
    }

    /**
     * Codes 1 and 2 change traces per inch, and codes 3 and 4 change inches per second. The
     * factors 0.8 and 1.25 are reciprocal, so one increase followed by one decrease returns near
     * the start value. For example, 20 traces per inch becomes 16 and then 20 again. An unknown
     * code changes nothing but still reapplies both scales.
     */
    private void zoom(int zoomType) {
        if (_plot == null) {
            return;
        }
        if (zoomType == 1) {
            // Fewer traces per inch means wider trace spacing; this is the "Trace Interval
            // Increase" button.
            plotParameters.transformation_tracesPerInch *= 0.8f;
        } else if (zoomType == 2) {
            plotParameters.transformation_tracesPerInch *= 1.25f;
        } else if (zoomType == 3) {
            plotParameters.transformation_inchesPerSecond *= 1.25f;
        } else if (zoomType == 4) {
            plotParameters.transformation_inchesPerSecond *= 0.8f;
        }

        // Both scales are pushed on every call, whichever one changed.
        _transformation.setTraceScale(plotParameters.transformation_tracesPerInch);
        _transformation.setSampleScale(plotParameters.transformation_inchesPerSecond);

        _plot.invalidate();
        _plot.validate();
        _plot.repaint();
    }

    /**
     * Direction 1 multiplies the normalization scale by 1.25 and direction 2 multiplies it by 0.8.
     * For example, starting from 1.0, two increases give 1.25 and then 1.5625.
     */
    private void ampupdown(int direction) {
        if (_plot == null) {
            return;
        }
        if (direction == 1) {
            plotParameters.normalization_scale *= 1.25f;
        } else if (direction == 2) {
            plotParameters.normalization_scale *= 0.8f;
        }

        _normProcess.setScale(plotParameters.normalization_scale);

        _plot.invalidate();
        _plot.validate();
        _plot.repaint();
    }

    /**
     * Clears the fields so the plot, pipeline and trace data can be released. mouseMoved and
     * mouseExited use the view and status bar, so no mouse events should reach this panel
     * afterwards.
     */
    public void dispose() {
        _mreader = null;
        _plot = null;
        _pipeline = null;
        _view = null;
        _transformation = null;
        _normProcess = null;
        plotParameters = null;
        parent = null;
        traces = null;
        statusBar = null;
    }

    // Setup Memory Segy Data
    private class MemorySegy {
        private cgMemoryDataSource ds;

        public MemorySegy() {
            super();
        }

        public void dispose() {
            ds = null;
        }

        /**
         * Builds a numTrace by sampleNum memory source and copies the first sampleNum samples of
         * each trace into fresh arrays. A trace shorter than sampleNum makes arraycopy throw;
         * setSegy catches this and sets err.
         */
        public cgMemoryReader getMemorySegyData() {
            ds = new cgMemoryDataSource(numTrace, sampleNum, 0);
            ds.setSampleRate(dt);

            float[] src, dst;
            for (int i = 0; i < numTrace; i++) {
                src = traces[i];
                // A new array for each trace keeps pipeline processing from writing into the
                // caller's traces.
                dst = new float[sampleNum];
                System.arraycopy(src, 0, dst, 0, sampleNum);
                ds.getTraceData(i).setSamples(dst);
            }

            cgMemoryReader mreader = new cgMemoryReader(ds);

            return mreader;
        }

    }

    /* ===================================================================== interface cgEditorBuilderListener */
    public void closeEditor(cgEditorBuilderEvent e) {
        storePlotParameters();
    }

    private void storePlotParameters() {
    }

    public void mouseDragged(MouseEvent e) {
    }

    private cgTraceData data = new cgTraceData();

    /**
     * Turns the cursor position into a trace and sample and shows the raw amplitude. For example,
     * model (3.7, 0.12345) with dt 0.004 rounds the time to 0.123, gives sample index 30, and
     * reads traces[2][30].
     */
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // A null result means the point does not map into the model, so the status bar is left
        // unchanged.
        Point2D.Double model_info = _view.screenToModel(x, y);
        if (model_info == null) {
            return;
        }

        float sample_time = (float) model_info.getY();
        // Rounds the time to three decimals before it is used for both the index and the displayed
        // text.
        sample_time = (float) Math.round(sample_time * 1000) / 1000;
        // The cast truncates toward zero, so a time anywhere inside a sample interval selects that
        // interval's first sample.
        int ip = (int) (sample_time / dt);

        if (ip < 0 || ip >= sampleNum) {
            return;
        }

        // The cast truncates the fractional trace position, so anywhere from 3.0 up to 4.0 reads
        // trace 3.
        int trace_num = (int) model_info.getX();
        // Trace numbers are 1-based; ignore positions outside the plotted traces.
        if (trace_num < 1 || trace_num > numTrace) {
            return;
        }
        float[] src = traces[trace_num - 1];
        // Reads the amplitude from the original array, so it is the input value, not one changed
        // by AGC or normalization.
        float amplitude = src[ip];

        String info = " Trace=" + trace_num + "    Time=" + sample_time + "    Amplitude=" + amplitude;

        statusBar.setText(info);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        // Blanks the status bar when the cursor leaves the view, so stale values are not left
        // showing.
        statusBar.setText("  ");
    }

} // end class SegdDataPlot
