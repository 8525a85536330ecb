/*
 * Displays a SEG-Y file as a seismic section in a non-modal dialog and lets the user zoom, scale
 * amplitudes, open another file and read trace values under the mouse. run() opens the reader,
 * rejects a file whose sample count or sample rate is zero, then builds a pipeline of AGC,
 * normalization, interpolation and rasterizing stages, wraps it in a view with a scale
 * transformation, and places the resulting plot in the dialog. The toolbar buttons change the
 * scales held in PlotParameters and push them into the live transformation or normalization stage.
 * When the pipeline editor closes, the current pipeline settings are copied back into
 * PlotParameters and written to per-user files, so the next display starts from them.
 */
package com.torvatec.segy;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * Segy seismic data viewer (SEGY_Display)
 */

public class SEGY_Display extends JDialog implements Runnable, MouseMotionListener, cgEditorBuilderListener
{
    /**
     * Owner frame, also used as the parent of the replacement editors created in run() and of the
     * control panel window.
     */
    private Frame frame;    // frame window
    private String segyFileName;

    /**
     * Open SEG-Y reader for the current file; it is closed and cleared before another file is
     * opened and closed again in exit().
     */
    private cgSegyReader _reader = null;
    /**
     * Plot component placed in the centre of the dialog; zoom() and ampupdown() return early while
     * it is null, which is the case until run() has finished building it.
     */
    private cgSeismicPlot _plot = null;
    private cgSeismicPipeline _pipeline = null;
    private cgSeismicView _view = null;
    /**
     * Trace buffer reused by mouseMoved() each time the reader fills it with one trace.
     */
    private cgTraceData data;

    private PlotParameters plotParameters; // plot parameters

    private JLabel label1;
    /**
     * Sample rate taken from the file metadata, used in mouseMoved() to turn a time under the
     * cursor into a sample index.
     */
    private float dt;

    /**
     * The dialog is non-modal; the file is not read here, so run() must be called afterwards to
     * load and show the data.
     */
    public SEGY_Display(Frame frame, String segyFileName) {
        super(frame, false);
        this.frame = frame;
        this.segyFileName = segyFileName;
        // Loads saved display settings from the user's files before any control reads them, so the
        // toolbar and run() see the stored values.
        plotParameters = new PlotParameters();

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The menu bar, toolbar and status panel are built in this order; setPanel() packs the
        // dialog, so it comes last, after everything it sizes.
        setMenu();
        setButton();
        setPanel();
    }

    private void setPanel() {
        // Status label shown at the bottom while the file loads; run() blanks it and mouseMoved()
        // later reuses it for trace readouts.
        label1 = new JLabel(" Wait, loading data ...");
        getContentPane().add("South", label1);

        pack();
        // Restores the saved size and position under the key that exit() saves to; when nothing is
        // restored the dialog falls back to 800 by 800 and is shown here.
        if (!FileNameManager.setWindowParmeters(this, "SEGYDisplayDialog")) {
            setSize(800, 800);
            setVisible(true);
        }

        // Closing the window through its frame goes through exit(), so the window geometry is
        // saved and the reader closed just as with the Close menu item.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        };
        addWindowListener(l);
    }

    private void setMenu() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);

        JMenu file = new JMenu("File");
        mb.add(file);

        JMenuItem openMI = new JMenuItem("Open File");
        file.add(openMI);
        ActionListener ml = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        };
        openMI.addActionListener(ml);

        file.addSeparator();
        JMenuItem exitFile = new JMenuItem("Close");
        file.add(exitFile);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        };
        exitFile.addActionListener(l);
    }

    /**
     * Replaces the displayed file: the old plot is removed and the old reader closed before run()
     * builds a new reader, pipeline, view and plot for the chosen name.
     */
    private void openFile() {
        TomoFileDialog fileDialog = new TomoFileDialog(this, "Open SEGY file", FileDialog.LOAD, "*.sgy;*.segy");
        String fileName = fileDialog.getFileName();
        // A cancelled or empty selection keeps the current file and display unchanged.
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        segyFileName = fileName;

        // The old plot must go before run() adds the new one to the centre, or both would sit in
        // the content pane.
        if (_plot != null) {
            getContentPane().remove(_plot);
        }
        if (_reader != null) {
            _reader.close();
            _reader = null;
        }
        run();
    }

    /**
     * Builds a toolbar button of fixed size, showing the named resource icon or an empty button
     * when the icon cannot be found; the five zoom and amplitude buttons below repeat the same
     * steps inline.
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

    /**
     * Builds the toolbar; each button changes one display scale by a fixed step, with the trace
     * and time pairs calling zoom() with modes 1 to 4 and the amplitude pair calling ampupdown()
     * with 1 or 2.
     */
    private void setButton() {
        // Put the buttons in a panel
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // button for control panel
        Dimension dimension = new Dimension(25, 25);
        JButton controlPanelButton = getButton("tomoplus.icon.segydp", "Trace Control", dimension);
        panel.add(controlPanelButton);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The editor only exists once run() has built the pipeline and view, so the button
                // does nothing before a file has loaded.
                if (_pipeline != null && _view != null) {
                    // Uses the pipeline editor that run() installed, so closing it fires
                    // closeEditor() and stores the settings.
                    cgSeismicEditor editor = _view.getPipelineEditor(0);
                    editor.setSize(300, 500);
                    WindowUtil.show(frame, editor);
                }
            }
        };
        controlPanelButton.addActionListener(l);

        // button for trace interval increase
        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
        JButton zoomInhButton;
        if (icon == null) {
            zoomInhButton = new JButton();
        } else {
            zoomInhButton = new JButton(icon);
        }
        zoomInhButton.setToolTipText("Trace Interval Increase");
        zoomInhButton.setMinimumSize(dimension);
        zoomInhButton.setPreferredSize(dimension);
        panel.add(zoomInhButton);
        // Mode 1 lowers traces per inch, which widens the space between traces on screen.
        zoomInhButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoom(1);
            }
        });

        // button for trace interval decrease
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
            public void actionPerformed(ActionEvent e) {
                zoom(2);
            }
        });

        // button for time interval increase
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
            public void actionPerformed(ActionEvent e) {
                zoom(3);
            }
        });

        // button for time interval decrease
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
            public void actionPerformed(ActionEvent e) {
                zoom(4);
            }
        });

        // button for amplitude increase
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
            public void actionPerformed(ActionEvent e) {
                ampupdown(1);
            }
        });

        // button for amplitude decrease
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
            public void actionPerformed(ActionEvent e) {
                ampupdown(2);
            }
        });

        this.add(panel, BorderLayout.NORTH);
    }

    /**
     * Scales the trace or time axis by a factor of 1.25 or 0.8 and pushes both stored scales into
     * the view's transformation, so the two axes stay in step with PlotParameters. For example, 10
     * traces per inch becomes 8 after mode 1 and 12.5 after mode 2; 2 inches per second becomes
     * 2.5 after mode 3 and 1.6 after mode 4. Any other mode leaves the scales unchanged but still
     * reapplies and repaints.
     */
    private void zoom(int mode) {
        if (_plot == null) {
            return;
        }

        if (mode == 1) {
            plotParameters.transformation_tracesPerInch *= 0.8f;
        } else if (mode == 2) {
            plotParameters.transformation_tracesPerInch *= 1.25f;
        } else if (mode == 3) {
            plotParameters.transformation_inchesPerSecond *= 1.25f;
        } else if (mode == 4) {
            plotParameters.transformation_inchesPerSecond *= 0.8f;
        }

        // _view is set in the same run() call as _plot, so it is not null once the check above has
        // passed.
        cgSeismicTransformation transformation = (cgSeismicTransformation) _view.getTransformation();
        transformation.setTraceScale(plotParameters.transformation_tracesPerInch);
        transformation.setSampleScale(plotParameters.transformation_inchesPerSecond);
        // Invalidating and validating before the repaint lets the plot lay itself out again for
        // the new scale.
        _plot.invalidate();
        _plot.validate();
        _plot.repaint();
    }

    /**
     * Multiplies the normalization scale by 1.25 for direction 1 or 0.8 for direction 2 and sets
     * it on the live normalization stage; for example, the default 2.0 becomes 2.5 or 1.6. The two
     * factors are reciprocal, so one step up followed by one step down returns to the starting
     * value.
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

        cgTraceNormalization normProcess = (cgTraceNormalization) _pipeline.getTraceNormalization();
        normProcess.setScale(plotParameters.normalization_scale);
        _plot.invalidate();
        _plot.validate();
        _plot.repaint();
    }

    /**
     * Loads the current file and builds the display; it runs both on first show and from
     * openFile(), and every stage is configured from the values currently in PlotParameters.
     */
    public void run() {
        setTitle(segyFileName);

        // check file
        try {
            _reader = new cgSegyReader(segyFileName);

            // check sample number and sample rate
            int sampleNum = _reader.getMetaData().getSamplesPerTrace();
            float sampleRate = (float) _reader.getMetaData().getSampleRate();

            String msg = null;
            if (sampleNum == 0 && sampleRate == 0) {
                msg = "Sample number (offset=3221) and rate (offset=3217) are zero";
            } else if (sampleNum == 0) {
                msg = "Sample number (offset=3221) is zero";
            } else if (sampleRate == 0) {
                msg = "Sample rate (offset=3217) is zero";
            }

            if (msg != null) {
                throw new Exception(msg);
            }
        } catch (Exception e) {
            String err = "Error to read SEGY file: " + segyFileName + "\n" + e.getMessage();
            JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
            exit();
            return;
        }

        // Each pipeline stage is created and configured from the stored parameters before being
        // attached to the pipeline.
        cgTraceAGC agcProcess = new cgTraceAGC();
        agcProcess.applyAGC(plotParameters.agc_apply);
        agcProcess.setUnits(plotParameters.agc_units);
        agcProcess.setWindowLength(plotParameters.agc_length);

        cgTraceRasterizer rasterizer = new cgTraceRasterizer();
        rasterizer.setPlotType(plotParameters.rasterizer_plotType);
        rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
        // Keeps the rasterizer's own colour map unless one was loaded from the colour file.
        if (plotParameters.colorMap != null) {
            rasterizer.setColorMap(plotParameters.colorMap);
        }

        cgTraceNormalization normProcess = new cgTraceNormalization();

        _pipeline = new cgSeismicPipeline(_reader);
        _pipeline.setName("Control Panel");
        _pipeline.setTraceAGC(agcProcess);
        _pipeline.setTraceNormalization(normProcess);
        _pipeline.setTraceRasterizer(rasterizer);
        _pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
        // The normalization settings are applied after the stage is attached, using the same
        // instance that ampupdown() later looks up from the pipeline.
        normProcess.setNormalizationMode(plotParameters.normalization_type);
        normProcess.setScale(plotParameters.normalization_scale);
        normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, plotParameters.normalization_maxLimit);

        _view = new cgSeismicView(_pipeline);
        _view.addMouseMotionListener(this);
        _view.setPopupMenuEnabled(true);

        // Swaps the view's default annotation and pipeline editors for new ones owned by the
        // frame, reusing the builders of the defaults so they edit the same objects.
        cgSeismicEditor editor = _view.getAnnotationEditor();
        cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());
        _view.setAnnotationEditor(editorAnnotation);

        editor = _view.getPipelineEditor(_pipeline);
        cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
        _view.setPipelineEditor(_pipeline, editorPipeline);
        // Listening on the trace builder is what makes closing the pipeline editor call
        // closeEditor(), which saves the settings.
        final cgAbstractEditorBuilder traceBuilder = editor.getBuilder();
        traceBuilder.addEditorBuilderListener(this);
        editor = null;

        // The trace and sample scales come from PlotParameters and the trace spacing and sample
        // rate come from the file metadata, so zoom() can later change only the two scales.
        cgSeismicTransformation transformation =
                new cgSeismicTransformation(plotParameters.transformation_tracesPerInch, 0,
                        _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                        plotParameters.transformation_inchesPerSecond, 2, _pipeline.getSeismicReader().getMetaData().getSampleRate());
        transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
        _view.setTransformation(transformation);

        // The plot wraps the view and is added to the centre, where openFile() later removes it.
        _plot = new cgSeismicPlot(_view, 15, 5);
        getContentPane().add("Center", _plot);

        // Cached here because mouseMoved() needs it on every event and only reads it after this
        // point.
        dt = (float) _reader.getMetaData().getSampleRate();
        data = new cgTraceData();

        label1.setText(" ");
        invalidate();
        validate();
        repaint();
    }

    /**
     * Saves the window geometry under the same key setPanel() restores from, closes any open
     * reader, then hides and disposes the dialog; it runs from the menu, the window close and load
     * errors.
     */
    private void exit() {
        FileNameManager.savedWindowParmeters(this, "SEGYDisplayDialog");
        if (_reader != null) {
            _reader.close();
        }
        setVisible(false);
        dispose();
    }

    /**
     * Called when the pipeline editor closes; copies the settings the user may have changed there
     * into PlotParameters and writes them out at once.
     */
    public void closeEditor(cgEditorBuilderEvent e) {
        storePlotParameters();
        plotParameters.save();
    }

    /**
     * Reads every configurable value back from the live pipeline, transformation and data
     * selector, so the saved file matches what is on screen, including scales changed with the
     * toolbar.
     */
    private void storePlotParameters() {
        cgTraceRasterizer rasterizer = (cgTraceRasterizer) _pipeline.getTraceRasterizer();
        cgTraceAGC agcProcess = _pipeline.getTraceAGC();
        cgTraceNormalization normProcess = (cgTraceNormalization) _pipeline.getTraceNormalization();
        cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline.getDataSelector();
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

        plotParameters.interpolation_type = _pipeline.getTraceInterpolator().getInterpolationType();

        plotParameters.transformation_tracesPerInch = transformation.getTraceScale();
        plotParameters.transformation_inchesPerSecond = transformation.getSampleScale();
        plotParameters.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();

        plotParameters.colorMap = rasterizer.getColorMap();

        plotParameters.traceStart = dataSelector.getPrimaryKeyStart();
        plotParameters.traceEnd = dataSelector.getPrimaryKeyEnd();
        plotParameters.traceStep = dataSelector.getPrimaryKeyStep();

        // An end trace at or past the trace count of this file is stored as 0; for example, with
        // 500 traces an end of 500 is saved as 0.
        int nTrace = _reader.getMetaData().getNumberOfTraces();
        if (plotParameters.traceEnd >= nTrace) {
            plotParameters.traceEnd = 0;
        }
    }

    /**
     * Shows trace number, time and amplitude under the cursor: the view maps the mouse to model
     * coordinates, where X is the 1-based trace number and Y the time.
     */
    public void mouseMoved(MouseEvent me) {
        Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
        if (model_info == null) {
            return;
        }

        int trace_num = (int) model_info.getX();
        float sample_time = (float) model_info.getY();
        // Rounds the time to three decimals; for example, 0.12347 becomes 0.123.
        sample_time = Math.round(sample_time * 1000) / 1000.0f;

        // Positions off the traces are ignored, and the 1-based trace number is turned into the
        // 0-based index the reader expects.
        if (trace_num < 1 || trace_num > _reader.getMetaData().getNumberOfTraces()) {
            return;
        }
        _reader.process(trace_num - 1, null, data);
        float[] src = data.getSamples();
        // The sample index is time divided by the sample rate, truncated; for example, time 0.123
        // with a rate of 0.004 gives 30.75, which becomes index 30. Indexes outside the trace
        // leave the label unchanged.
        int index = (int) (sample_time / dt);
        if (index < 0 || index >= src.length) return;
        float amplitude = src[index];
        label1.setText(" Trace " + trace_num + "    time " + sample_time + "    Amplitude " + amplitude);
    }

    public void mouseDragged(MouseEvent me) {
    }

    /**
     * Display settings shared by run(), the toolbar actions and storePlotParameters(), with
     * defaults that apply when no saved file is read; values are loaded once in the constructor
     * and written by save().
     */
    private class PlotParameters {

        public int rasterizer_plotType = 3;
        public float rasterizer_clipping_factor = 1.0f;
        public double rasterizer_decimation_spacing = 1.0;
        public int agc_units = 1;
        public double agc_length = 250;
        public boolean agc_apply = false;
        public float normalization_scale = 2.0f;
        public int normalization_type = 0;
        public float normalization_minLimit = -442.0f;
        public float normalization_maxLimit = 412.75f;
        public int interpolation_type = 0;
        public double transformation_tracesPerInch = 0.0;
        public double transformation_inchesPerSecond = 0.0;
        public boolean transformation_constantTraceSpacing = true;
        public cgColorMap colorMap = null;
        /**
         * The trace range is read back from the data selector and saved, but run() does not apply
         * it to the pipeline.
         */
        public double traceStart = 0; // first trace
        public double traceEnd = 0; // last trace
        public double traceStep = 0; // trace step
        /**
         * Full paths of the parameter and colour files, set in the constructor before anything is
         * loaded or saved.
         */
        private String fileName;
        private String colorName;

        /**
         * Chooses a per-user settings directory that depends on FileNameManager.is3D, creating it
         * if needed, then loads both files.
         */
        public PlotParameters() {
            // get parameters from cfg file: tracedisplay.parm

            // construct filename
            String path = System.getProperty("user.home");
            path += (FileNameManager.is3D) ? "/.torvatec/thrust3d" : "/.torvatec/thrustline";
            File file = new File(path);
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }

            fileName = path + File.separatorChar + "tracedisplay.parm";
            colorName = path + File.separatorChar + "tracedisplay.color";
            try {
                load_parm();
                load_color();
            } catch (Exception e) {
                file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
                file = new File(colorName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        /**
         * Reads lines of the form name and value separated by whitespace, matching names without
         * regard to case and ignoring names it does not know; a missing or unreadable file leaves
         * the defaults untouched.
         */
        private void load_parm() throws IOException {
            if (fileName == null) {
                return;
            }

            // check parameter file
            File file = new File(fileName);
            if (!file.exists() || !file.canRead()) {
                return;
            }

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    StringTokenizer tokenizer = new StringTokenizer(line);
                    // A line with fewer than two tokens makes nextToken throw, which ends the loop
                    // in the catch below.
                    String name = tokenizer.nextToken().trim();
                    String data = tokenizer.nextToken().trim();
                    if (name.compareToIgnoreCase("Rasterizer_plotType") == 0) {
                        rasterizer_plotType = Integer.parseInt(data);
                    } else if (name.compareToIgnoreCase("Rasterizer_clipping_factor") == 0) {
                        rasterizer_clipping_factor = Float.parseFloat(data);
                    } else if (name.compareToIgnoreCase("Rasterizer_decimation_spacing") == 0) {
                        rasterizer_decimation_spacing = Double.parseDouble(data);
                    } else if (name.compareToIgnoreCase("AGC_units") == 0) {
                        agc_units = Integer.parseInt(data);
                    } else if (name.compareToIgnoreCase("AGC_length") == 0) {
                        agc_length = Double.parseDouble(data);
                    } else if (name.compareToIgnoreCase("AGC_apply") == 0) {
                        // Flags are stored as integers: 0 means false and any other number means
                        // true.
                        int flag = Integer.parseInt(data);
                        if (flag == 0) {
                            agc_apply = false;
                        } else {
                            agc_apply = true;
                        }
                    } else if (name.compareToIgnoreCase("Normalization_scale") == 0) {
                        normalization_scale = Float.parseFloat(data);
                    } else if (name.compareToIgnoreCase("Normalization_type") == 0) {
                        normalization_type = Integer.parseInt(data);
                    } else if (name.compareToIgnoreCase("Normalization_minLimit") == 0) {
                        normalization_minLimit = Float.parseFloat(data);
                    } else if (name.compareToIgnoreCase("Normalization_maxLimit") == 0) {
                        normalization_maxLimit = Float.parseFloat(data);
                    } else if (name.compareToIgnoreCase("Interpolation_type") == 0) {
                        interpolation_type = Integer.parseInt(data);
                    } else if (name.compareToIgnoreCase("Transformation_tracesPerInch") == 0) {
                        transformation_tracesPerInch = Double.parseDouble(data);
                    } else if (name.compareToIgnoreCase("Transformation_inchesPerSecond") == 0) {
                        transformation_inchesPerSecond = Double.parseDouble(data);
                    } else if (name.compareToIgnoreCase("Transformation_constantTraceSpacing") == 0) {
                        int flag = Integer.parseInt(data);
                        if (flag == 0) {
                            transformation_constantTraceSpacing = false;
                        } else {
                            transformation_constantTraceSpacing = true;
                        }
                    } else if (name.compareToIgnoreCase("Trace_Start") == 0) {
                        traceStart = Double.parseDouble(data);
                    } else if (name.compareToIgnoreCase("Trace_End") == 0) {
                        traceEnd = Double.parseDouble(data);
                    } else if (name.compareToIgnoreCase("Trace_Step") == 0) {
                        traceStep = Double.parseDouble(data);
                    }
                }
                reader.close();
                reader = null;
            } catch (Exception e) {
                if (reader != null) {
                    reader.close();
                }
                file.delete();
            }
        }

        /**
         * Loads a colour map only when the colour file exists and can be read; otherwise colorMap
         * stays null and the rasterizer keeps its own.
         */
        private void load_color() {
            if (colorName == null) {
                return;
            }

            // check color file
            File file = new File(colorName);
            if (!file.exists() || !file.canRead()) {
                return;
            }

            colorMap = new cgColorMap(file);
        }

        /**
         * Writes each value as its name, two spaces and the value, using the names load_parm()
         * accepts so the file reads back the same; booleans are written as 1 or 0.
         */
        public void save() {
            if (fileName == null) {
                return;
            }

            try {
                FileOutputStream stream = new FileOutputStream(fileName);
                PrintWriter writer = new PrintWriter(stream);
                writer.println("Rasterizer_plotType  " + rasterizer_plotType);
                writer.println("Rasterizer_clipping_factor  " + rasterizer_clipping_factor);
                writer.println("Rasterizer_decimation_spacing  " + rasterizer_decimation_spacing);

                writer.println("AGC_units  " + agc_units);
                writer.println("AGC_length  " + agc_length);

                if (agc_apply) {
                    writer.println("AGC_apply  1");
                } else {
                    writer.println("AGC_apply  0");
                }

                writer.println("Normalization_scale  " + normalization_scale);
                writer.println("Normalization_type  " + normalization_type);
                writer.println("Normalization_minLimit  " + normalization_minLimit);
                writer.println("Normalization_maxLimit  " + normalization_maxLimit);

                writer.println("Interpolation_type  " + interpolation_type);

                writer.println("Transformation_tracesPerInch  " + transformation_tracesPerInch);
                writer.println("Transformation_inchesPerSecond  " + transformation_inchesPerSecond);

                if (transformation_constantTraceSpacing) {
                    writer.println("Transformation_constantTraceSpacing  1");
                } else {
                    writer.println("Transformation_constantTraceSpacing  0");
                }

                writer.println("Trace_Start  " + traceStart);
                writer.println("Trace_End  " + traceEnd);
                writer.println("Trace_Step  " + traceStep);

                writer.flush();
                writer.close();
                stream.close();
            } catch (Exception e) {
            }

            // The colour map is written to its own file and only when one is set, so without one
            // any existing colour file is left as it is.
            if (colorMap != null) {
                colorMap.save(new File(colorName));
            }
        }
    }
}
