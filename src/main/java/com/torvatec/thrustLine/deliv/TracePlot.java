/*
 * Shows a SEG-Y file as a seismic image in a Swing panel built on the jgeo pipeline. run reads
 * header scalars and a unit code straight from the file, opens a SEG-Y reader and copies the
 * traces into an in-memory data source, with a separate path for names ending in crp.sgy. init
 * then builds the AGC, normalization, rasterizer and transformation stages on a pipeline fed by
 * that memory, wraps it in a view and a plot, and adjusts the popup menu. Display settings live in
 * the shared PlotParameters: init and updateTrace push them into the stages, and
 * storePlotParameters reads them back and saves them after each editor close or scale, amplitude,
 * AGC or colour change. Trace-header attributes, phase rotation and overlays add panels or replace
 * trace data, and run must succeed before other methods are used.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.AnnotationDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ByteUtil;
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
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Holds either the plot alone or a vertical split pane with attribute plots above the seismic
 * plot. It listens to mouse motion to report trace and time in the status bar, and to the pipeline
 * editor's builder so that closing the control panel saves the settings.
 */
class TracePlot extends JPanel implements MouseMotionListener, cgEditorBuilderListener {
	private String topname;
	private String fileName;
	private String unitName;

	/**
	 * Memory-backed reader that the main pipeline reads from; phase replaces it after rewriting
	 * the samples in mdsource.
	 */
	private cgMemoryReader _mreader = null;
	/**
	 * File-backed reader; phase always re-reads from it, so each rotation starts from the file's
	 * samples and angles do not accumulate.
	 */
	private cgSegyReader _reader = null;
	/**
	 * The overlay pipeline is null while no overlay has been added or after removeOverlaySegy.
	 */
	public cgSeismicPipeline _pipeline = null, _pipeline_overlay;
	public cgSeismicView _view = null;
	public cgSeismicPlot _plot = null;
	private DecimalFormat _sample_format;

	private cgTraceRasterizer rasterizer;

	private cgTraceAGC agcProcess;
	private cgTraceNormalization normProcess;
	private cgSeismicTransformation transformation;
	private cgColorMap colorMap;

	/**
	 * Set only by setSgeyInformation and null when that failed or was never called; mouseMoved
	 * then omits the x position, fit does nothing, and getXRange and getZRange dereference it.
	 */
	private SegyInformation sgyInfo;

	private PlotParameters plotParameters;
	private double inchesPerSecond;
	private double sampleRate = 1D;

	public PickView pickView;

	private Frame frame;
	public StatusBar listener;
	private cgMemoryDataSource mdsource;

	/**
	 * Public state; nothing shown here reads or writes it.
	 */
	public int displayType = 0;
	/**
	 * First trace and trace count last drawn in the attribute panel; repaintAttributePlot compares
	 * them against the new range to skip redundant redraws.
	 */
	public int startTrace, endTrace;

	/**
	 * Last angle applied by phase; starting at 0 means phase(0) does nothing until another angle
	 * has been applied.
	 */
	private int phaseAngle = 0;

	private int samplesPerTrace;
	/**
	 * Replaced by the reader's metadata in initParameters and, for CRP files, by the memory data
	 * source's trace count.
	 */
	private int traceNum = 1;

	/**
	 * Non-null only while the attribute panel is shown.
	 */
	private JSplitPane _splitPane;
	/**
	 * Selected header descriptors, each parsed by addAttributes as name[offset,bytes]; kept
	 * between dialog openings so the dialog can preselect them.
	 */
	private ArrayList _selectAttributes;

	/**
	 * BorderLayout makes whichever single component is added, plot or split pane, fill the panel.
	 */
	public TracePlot(String topname) {
		this.topname = topname;
		setLayout(new BorderLayout());
	}

	/**
	 * Returns false when the file cannot be opened or read, or when init produced no plot. W and H
	 * size the plot, with 110 pixels of height kept for other components.
	 */
	public boolean run(Frame frame, PlotParameters plotParameters, String segyName, StatusBar listener, int type,
			int W, int H, boolean hasGrid, Color[] colors) {
		listener.statusUpdate(0, " Wait, Loading Data ...");
		this.frame = frame;
		this.plotParameters = plotParameters;
		this.fileName = segyName;
		this.listener = listener;
		short elevScalar = 1, coodScalar = 1;
		int unit = 1;
		try {
			// Byte 3668 is 68 bytes past the 3600-byte start that addAttributes uses for the first
			// trace header; the two shorts there scale coordinates and elevations, and the short
			// at 3254 becomes the unit code passed to setVerticalLabel.
			RandomAccessFile segy = new RandomAccessFile(segyName, "r");
			try {
				segy.seek(3668);
				elevScalar = segy.readShort();
				coodScalar = segy.readShort();

				segy.seek(3254);
				unit = segy.readShort();
			} finally {
				segy.close();
			}
			// Any failure here, including the raw header reads, returns false before any pipeline
			// is built.
			_reader = new cgSegyReader(segyName, new TomoSegyFormat());

		} catch (Exception e) {
			Debug.printStackTrace(e);
			return false;
		}
		if (_reader == null)
			return false;

		// Needs _reader and plotParameters, both assigned above.
		initParameters();

		// CRP path: MemorySegy supplies the data source, the reader and a pick overlay, the trace
		// count comes from that data source, and the title gains the range and interval it
		// reports.
		if (segyName.endsWith("crp.sgy")) {
			MemorySegy memorySegy = new MemorySegy(frame, _reader, segyName, this);
			mdsource = memorySegy.getMemoryDataSource(samplesPerTrace, 15);
			_mreader = memorySegy.getCRPSegyData(mdsource);
			traceNum = mdsource.getNumberOfTraces();
			pickView = new PickView(memorySegy.traceIndex, 0, memorySegy.tMax);
			topname += " CRP (Range: " + memorySegy.start + "-" + memorySegy.end + "  Interval=" + memorySegy.skip
					+ ")";
			memorySegy.close();

		} else {
			// Other files get a data source sized from the reader's metadata, filled by
			// getMemoryReader with the two header scalars.
			mdsource = new cgMemoryDataSource(traceNum, samplesPerTrace, 15);

			_mreader = MemorySegy.getMemoryReader(_reader, elevScalar, coodScalar, mdsource);
		}

		// Without a project, settings are loaded per SEG-Y file here and saved per file in
		// storePlotParameters; loading before init lets the new stages use them.
		if (FileNameManager.projectName == null)
			plotParameters.getSegyParameters(segyName);

		init(type, W, H, hasGrid, colors, unit);
		// init logs and swallows its own exceptions, so a missing plot is the only sign it failed.
		if (_plot == null)
			return false;

		_plot.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		listener.statusUpdate(0, " Finished");
		return true;
	}

	/**
	 * Builds the stages from plotParameters, then the pipeline, view, editor, transformation and
	 * plot, in that order, because each step uses objects made by the earlier ones.
	 */
	private void init(int type, int W, int H, boolean hasGrid, Color[] colors, int iunit) {
		try {

			agcProcess = new cgTraceAGC();
			agcProcess.applyAGC(plotParameters.agc_apply);
			agcProcess.setUnits(plotParameters.agc_units);
			agcProcess.setWindowLength(plotParameters.agc_length);

			rasterizer = new cgTraceRasterizer();
			rasterizer.setPlotType(plotParameters.rasterizer_plotType);
			rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
			rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
			// Works on a clone of the stored map; when colors is also given, the map built from it
			// below replaces this one.
			if (plotParameters.colorMap != null) {
				colorMap = (cgColorMap) plotParameters.colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}

			if (colors != null) {
				colorMap = new cgColorMap(colors.length, false, true);
				for (int i = 0; i < colors.length; i++) {
					colorMap.setColor(i, colors[i], false);
				}
				colorMap.setBackground(Color.white);
				rasterizer.setColorMap(colorMap);
			}

			normProcess = new cgTraceNormalization();

			// Both branches of run set _mreader, so the file reader is only a fallback.
			if (_mreader != null)
				_pipeline = new cgSeismicPipeline(_mreader);
			else
				_pipeline = new cgSeismicPipeline(_reader);
			_pipeline.setName("Control Panel");
			_pipeline.setTraceAGC(agcProcess);
			_pipeline.setTraceNormalization(normProcess);
			_pipeline.setTraceRasterizer(rasterizer);
			_pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
			normProcess.setNormalizationMode(plotParameters.normalization_type);
			normProcess.setScale(plotParameters.normalization_scale);
			normProcess.setNormalizationLimits(plotParameters.normalization_minLimit,
					plotParameters.normalization_maxLimit);
			_sample_format = new DecimalFormat("0.000");
			_view = new cgSeismicView(_pipeline);
			_view.addMouseMotionListener(this);
			_view.setPopupMenuEnabled(true);
			// Only the CRP path creates pickView; it is registered for view events and moved to
			// the top so picks draw above the traces.
			if (pickView != null) {
				_view.addSeismicViewListener(pickView);
				_view.add(pickView);
				_view.moveViewToTop(pickView);
			}

			// The view's default editor is swapped for one parented to this frame that reuses the
			// same builder; listening on that builder makes closeEditor fire when the user closes
			// the control panel.
			cgSeismicEditor editor = _view.getPipelineEditor(_pipeline);
			cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
			_view.setPipelineEditor(_pipeline, editorPipeline);
			cgAbstractEditorBuilder builder = _view.getPipelineEditor(0).getBuilder();
			builder.addEditorBuilderListener(this);
			editor = null;

			// Traces per inch come from the parameters, trace spacing and sample rate from the
			// reader metadata, and inches per second from initParameters rather than the stored
			// transformation_inchesPerSecond.
			transformation = new cgSeismicTransformation(plotParameters.transformation_tracesPerInch,
					0, _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
					inchesPerSecond, 2, _pipeline.getSeismicReader().getMetaData().getSampleRate());
			transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
			_view.setTransformation(transformation);
			_plot = new cgSeismicPlot(_view, 7, 5);
			JScrollBar hjScrollBar = _plot.getHorizontalScrollBar();
			// Every horizontal scroll lets the attribute panel follow the visible trace range.
			hjScrollBar.addAdjustmentListener(new AttributeListener());
			_plot.getLeftAnnotationContainer().setPreferredSize(new Dimension(80, H - 110));
			_plot.getRightAnnotationContainer().setPreferredSize(new Dimension(80, H - 110));
			_plot.setPreferredSize(new Dimension(W, H - 110));
			_plot.setTopLabel(topname);
			setVerticalLabel(type, iunit);
			_plot.setSampleGridLine(hasGrid);
			_plot.updateSampleAxes();
			_plot.updateMiscAnnotation();

			add(_plot);

			// The menu edits rely on the default item order: index 3 is relabelled first, then the
			// insert at 2 shifts later items down one, so the two removals at index 5 take out the
			// items originally at 4 and 5.
			JPopupMenu menu = _view.getPopupMenu();
			JMenuItem menuItem = (JMenuItem) menu.getComponent(3);
			menuItem.setText("Invert Plot Direction...");

			JMenuItem attriItem = new JMenuItem("Attribute Plot...");
			attriItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					try {
						openAttributePanel();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			menu.insert(attriItem, 2);

			menu.remove(5);
			menu.remove(5);

		} catch (Exception e) {
			com.torvatec.util.Debug.printStackTrace(e);
		}
	}

	/**
	 * Type 1 labels the axis as time; any other type labels it as depth, using the unit code from
	 * the first line of the project's _all.tt file when present, else the header value passed in.
	 */
	private void setVerticalLabel(int type, int iunit) {
		if (type == 1) {
			unitName = " (sec) ";
			_plot.setLeftLabel("Time (s)");
		} else {
			String name = FileNameManager.getFileName("_all.tt");
			if (name != null && new File(name).exists()) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(name));
					try {
						String line = null, str = null;
						StringTokenizer tokenizer = null;
						line = reader.readLine();
						tokenizer = new StringTokenizer(line);
						// The first token is parsed and discarded; if it or the second token is
						// missing or not an integer, the exception is ignored and the header unit
						// stays.
						Integer.parseInt(tokenizer.nextToken().trim());
						iunit = Integer.parseInt(tokenizer.nextToken().trim());
					} finally {
						reader.close();
					}
				} catch (Exception ex) {
				}
			}
			// Codes 0 and 1 mean kilometres and 2 means thousands of feet, so a first line of "3
			// 2" gives "Depth (ft x 1000)"; any other code leaves both the label and unitName
			// unset.
			if (iunit == 0 || iunit == 1) {
				unitName = " (km) ";
				_plot.setLeftLabel("Depth (km)");
			} else if (iunit == 2) {
				unitName = " (kf) ";
				_plot.setLeftLabel("Depth (ft x 1000)");
			}

		}
	}

	/**
	 * Reads trace count, samples per trace and sample rate from metadata and derives screen scales
	 * from the display resolution.
	 */
	private void initParameters() {
		traceNum = _reader.getMetaData().getNumberOfTraces();
		int nt = _reader.getMetaData().getSamplesPerTrace();
		this.sampleRate = (float) _reader.getMetaData().getSampleRate();
		this.samplesPerTrace = nt;

		double dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
		// Runs only the first time a PlotParameters instance is used, sizing all traces to 660
		// pixels: 1320 traces at 96 dpi span 6.875 inches, giving 192 traces per inch.
		if (plotParameters.first) {
			plotParameters.first = false;
			plotParameters.transformation_tracesPerInch = traceNum / (660 / dot_inch);
		}
		// Makes the whole trace length span 500 pixels: at 96 dpi with a 0.004 s rate and 1000
		// samples, 5.208 inches over 4 seconds gives about 1.302 inches per second.
		inchesPerSecond = (500 / dot_inch) / (sampleRate * nt);
	}

	public void closeEditor(cgEditorBuilderEvent e) {
		storePlotParameters();
	}

	/**
	 * Reads the live stages from the pipeline and view rather than the cached fields, so changes
	 * made in the editor are captured; saves per file without a project, else to the project.
	 */
	private void storePlotParameters() {
		cgTraceAGC agcProcess = _pipeline.getTraceAGC();
		cgTraceRasterizer rasterizer = (cgTraceRasterizer) _pipeline.getTraceRasterizer();
		cgTraceNormalization normProcess = (cgTraceNormalization) _pipeline.getTraceNormalization();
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

		if (FileNameManager.projectName == null)
			plotParameters.saveSegyParameters(fileName);
		else
			plotParameters.save();
	}

	/**
	 * Pushes plotParameters into the existing stages, the reverse of storePlotParameters; it
	 * neither invalidates the pipeline nor repaints, and leaves the sample scale alone.
	 */
	public void updateTrace() {
		agcProcess.applyAGC(plotParameters.agc_apply);
		agcProcess.setUnits(plotParameters.agc_units);
		agcProcess.setWindowLength(plotParameters.agc_length);

		rasterizer.setPlotType(plotParameters.rasterizer_plotType);
		rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
		rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
		if (plotParameters.colorMap != null) {
			colorMap = (cgColorMap) plotParameters.colorMap.clone();
			rasterizer.setColorMap(colorMap);
		}

		_pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
		normProcess.setNormalizationMode(plotParameters.normalization_type);
		normProcess.setScale(plotParameters.normalization_scale);
		normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, plotParameters.normalization_maxLimit);

		transformation.setTraceScale(plotParameters.transformation_tracesPerInch);
		transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
	}

	/**
	 * Drops references to the readers, pipeline, view and stages; methods that use those fields
	 * cannot run afterwards.
	 */
	public void dispose() {
		_mreader = null;
		_reader = null;
		_pipeline = null;
		_view = null;
		_plot = null;
		rasterizer = null;
		agcProcess = null;
		normProcess = null;
		colorMap = null;
		_sample_format = null;
		plotParameters = null;

		plotParameters = null;
		listener = null;

	}

	public String getFileName() {
		return fileName;
	}

	public void mouseMoved(MouseEvent me) {
		if ((_view != null) && (me != null)) {
			// Model x is the trace number, truncated to an int, and model y the sample time, shown
			// with three decimals.
			Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
			if (model_info == null)
				return;
			int trace_num = (int) model_info.getX();
			float sample_time = (float) model_info.getY();
			// Trace numbers are 1-based, so the x position is xMin + dx * (trace - 1). For
			// example, with xMin 100 and dx 12.5, trace 5 is at 150. The position needs
			// setSgeyInformation to have succeeded first; otherwise only the time is shown.
			if (sgyInfo == null) {
				listener.statusUpdate(0,
						" Trace #" + trace_num + " at (" + _sample_format.format(sample_time) + ")");
				return;
			}
			listener.statusUpdate(0,
					" Trace #" + trace_num + " at (" + Integer.toString((int) (sgyInfo.xMin + sgyInfo.dx
							* (trace_num - 1))) + ";" + _sample_format.format(sample_time) + ")");
		}
	}

	public void mouseDragged(MouseEvent me) {
	}

	/**
	 * Removing and re-adding the plot forces a layout with the new size, keeping 20 pixels of
	 * width and 110 of height for other components.
	 */
	public void setPlotSize(int w, int h) {
		if (_plot == null)
			return;

		remove(_plot);
		_plot.setPreferredSize(new Dimension(w - 20, h - 110));
		add(_plot);
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Re-lays out and repaints after a scale or panel change, including the split pane when the
	 * attribute panel is open.
	 */
	private void setPlotSize() {
		if (_plot == null)
			return;
		invalidate();
		validate();
		repaint();
		if (_splitPane != null) {
			_splitPane.invalidate();
			_splitPane.repaint();
		}

	}

	public void setGridLine(boolean hasGrid) {
		_plot.setSampleGridLine(hasGrid);
		_plot.updateSampleAxes();
	}

	/**
	 * The factors in plotParameters track net zoom even when there is no plot: two zoomIn calls
	 * then one zoomOut leave them at 2 times their starting values.
	 */
	public void zoomIn() {
		plotParameters.scaleX *= 2;
		plotParameters.scaleY *= 2;
		if (_plot == null)
			return;
		_plot.scaleTo(2, 2);

	}

	public void zoomOut() {
		plotParameters.scaleX *= .5;
		plotParameters.scaleY *= .5;
		if (_plot == null)
			return;

		_plot.scaleTo(.5, .5);
	}

	public void setSgeyInformation(String segyFileName) {
		try {
			sgyInfo = new SegyInformation(segyFileName);
		} catch (Exception ex) {
			sgyInfo = null;
		}
	}

	boolean is11 = false;
	float zScaler = 1;

	/**
	 * Toggles: the first call scales depth so the full x and z extents match the panel's aspect,
	 * and the next applies the reciprocal. With xMax 5000, zMax 2000 and a 1000 by 500 panel,
	 * zScaler is 0.8, then 1.25 on the next call.
	 */
	public void fit() {
		if (sgyInfo == null)
			return;

		if (is11) {
			zScaler = 1 / zScaler;
		} else {
			float xMin = 0, xMax = sgyInfo.xMax, zMin = 0, zMax = sgyInfo.zMax;
			float w = getWidth(), h = getHeight();
			zScaler = (zMax - zMin) / (xMax - xMin) * w / h;
		}

		_plot.scaleTo(1, zScaler);

		is11 = !is11;
	}

	/**
	 * Multiplies the stored scale, turns round-off off so the exact value applies, and saves, so
	 * storePlotParameters records round-off as false.
	 */
	public void setTraceScale(float scale) {
		plotParameters.transformation_tracesPerInch *= scale;
		transformation.setTraceScale(plotParameters.transformation_tracesPerInch);
		transformation.setTraceScaleRoundOff(false);
		setPlotSize();
		storePlotParameters();
	}

	public void setSampleScale(float scale) {
		plotParameters.transformation_inchesPerSecond *= scale;
		transformation.setSampleScale(plotParameters.transformation_inchesPerSecond);
		setPlotSize();
		storePlotParameters();
	}

	/**
	 * The factors 1.25 and 0.8 are reciprocals, so one step up then one down returns to the
	 * starting scale; invalidating the normalization stage makes the pipeline recompute from it.
	 */
	public void setAmpUpDown(boolean upscale) {
		if (upscale)
			plotParameters.normalization_scale *= 1.25f;
		else
			plotParameters.normalization_scale *= 0.8f;

		normProcess.setScale(plotParameters.normalization_scale);
		_pipeline.invalidate(normProcess);
		setPlotSize();
		storePlotParameters();
	}

	/**
	 * Opens the editor init installed at index 0, the one whose builder reports closeEditor.
	 */
	public void openTraceControlPanel() {
		if (_pipeline == null || _view == null)
			return;

		Frame frame = JOptionPane.getFrameForComponent(_view);
		cgSeismicEditor editor = _view.getPipelineEditor(0);
		editor.setSize(300, 500);

		WindowUtil.show(frame, editor);
	}

	/**
	 * getSelectedHeaders is read as soon as setVisible returns. An empty or null selection puts
	 * the plain plot back and clears the saved choice; otherwise the attribute plots are rebuilt
	 * for the visible traces.
	 */
	private void openAttributePanel() throws IOException {
		if (_pipeline == null || _view == null)
			return;

		Frame frame = JOptionPane.getFrameForComponent(_view);
		AnnotationDialog editor = new AnnotationDialog(frame);

		if (_selectAttributes != null)
			editor.setSelected(_selectAttributes);

		editor.setLocationRelativeTo(frame);
		editor.setVisible(true);

		Vector v = editor.getSelectedHeaders();
		if (v == null || v.size() == 0) {
			if (_splitPane != null) {
				remove(_splitPane);
				_splitPane.removeAll();
				add(_plot);
				_splitPane = null;
			}
			if (_selectAttributes != null)
				_selectAttributes.clear();
		} else {

			if (_selectAttributes == null)
				_selectAttributes = new ArrayList();
			else
				_selectAttributes.clear();

			for (int i = 0; i < v.size(); i++)
				_selectAttributes.add(v.get(i));
			// Converts the scroll position from pixels to traces: with 1000 traces over 5000
			// pixels, x 1000 and a visible width of 1250, trace_start is 201 and trace_num 250; a
			// range running past the end is cut to total minus trace_start.
			double total = _view.getViewModelLimits().getWidth();
			double vwidth = _view.getVisibleAmount().getWidth();
			double totalpanel = _view.getLimits().width;
			int trace_start = (int) (1 + _view.getViewPosition().x * total / totalpanel);
			if (trace_start > total)
				trace_start = 1;
			double trace_num = vwidth * total / totalpanel;
			if (trace_num + trace_start > total)
				trace_num = total - trace_start;

			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			startTrace = trace_start;
			// Despite its name, endTrace holds the trace count here, matching what
			// repaintAttributePlot compares.
			endTrace = (int) trace_num;
			try {
				if (_splitPane == null) {
					JPanel container = new JPanel(new GridLayout(v.size(), 1));
					addAttributes(container, trace_start, endTrace, (int) vwidth);
					remove(_plot);
					_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
					// Leaves 200 pixels for the attribute area above the divider placed at 200.
					_plot.setPreferredSize(new Dimension(getSize().width, getSize().height - 200));
					_splitPane.setBottomComponent(_plot);
					JScrollPane scrollPane = new JScrollPane(container, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					_splitPane.setTopComponent(scrollPane);

					_splitPane.setOneTouchExpandable(true);
					_splitPane.setDividerLocation(200);
					_splitPane.setPreferredSize(getSize());
					add(_splitPane);

				} else {
					JPanel container = new JPanel(new GridLayout(v.size(), 1));
					addAttributes(container, trace_start, endTrace, (int) vwidth);

					JScrollPane scrollPane = new JScrollPane(container, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					_splitPane.setTopComponent(scrollPane);
				}
			} finally {
				// Restores the cursor even when addAttributes throws; the IOException then reaches
				// the menu handler.
				frame.setCursor(Cursor.getDefaultCursor());
			}

		}

		v = null;
		editor = null;
		setPlotSize();
	}

	/**
	 * Reads each attribute straight from the trace headers in the file. A header starts at 3600 +
	 * (240 + samplesPerTrace * 4) * (trace - 1): with 1000 samples, trace 5 starts at 20560.
	 */
	private void addAttributes(JPanel container, int trace_start, int trace_num, int vwidth) throws IOException {
		RandomAccessFile sgy = new RandomAccessFile(fileName, "r");
		try {
		sgy.seek(3668);
		int scalarElev = sgy.readShort();
		int scalarCood = sgy.readShort();
		// A zero scalar means no scaling.
		if (scalarElev == 0) scalarElev = 1;
		if (scalarCood == 0) scalarCood = 1;

		byte byte240[] = new byte[240];
		for (int t = 0; t < _selectAttributes.size(); t++) {
			String attribute = _selectAttributes.get(t).toString();
			// A descriptor such as Name X[21,2] gives name "Name X", offset 21 read from index 20,
			// and a 2-byte short; only a size of 4 reads an int.
			String name = attribute.substring(0, attribute.indexOf('['));
			String offset = attribute.substring(attribute.indexOf('[') + 1, attribute.indexOf(','));
			String bytes = attribute.substring(attribute.indexOf(',') + 1, attribute.indexOf(']'));
			double y[] = new double[trace_num];
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < trace_num; i++) {
				sgy.seek(3600L + (240L + samplesPerTrace * 4L) * (i + trace_start - 1L));
				sgy.read(byte240);
				if (Integer.parseInt(bytes) == 4)
					y[i] = ByteUtil.getInt(byte240, Integer.parseInt(offset) - 1);
				else
					y[i] = ByteUtil.getShort(byte240, Integer.parseInt(offset) - 1);

				// Names containing ID stay unscaled; names containing an upper-case X or Y use the
				// coordinate scalar, others the elevation scalar. A negative scalar divides, so
				// -100 turns 123456 into 1234.56.
				if (attribute.indexOf("ID") < 0) {
					if (attribute.indexOf("X") >= 0 || attribute.indexOf("Y") >= 0) {
						if (scalarCood < 0)
							y[i] /= -scalarCood;
						else
							y[i] *= scalarCood;
					} else {
						if (scalarElev < 0)
							y[i] /= -scalarElev;
						else
							y[i] *= scalarElev;
					}

				}

				if (min > y[i])
					min = y[i];
				if (max < y[i])
					max = y[i];

			}
			// A flat series is widened by 10 percent of each end, so 50 to 50 becomes 45 to 55; an
			// all-zero series stays flat.
			if (max - min < 0.01) {
				min -= Math.abs(0.1 * min);
				max += Math.abs(0.1 * max);
			}
			// Only the first plot gets ntitle and only the last gets stitle; max is rounded to an
			// int for the plot.
			boolean ntitle = true;
			if (t > 0)
				ntitle = false;
			boolean stitle = true;
			if (t != _selectAttributes.size() - 1)
				stitle = false;
			container.add(new TraceHeaderPlot(trace_start, trace_num, y, vwidth, 200, min, (int) (max + 0.5), name,
					60, ntitle, stitle));
		}
		} finally {
			sgy.close();
		}
		// 200 pixels per attribute, matching one GridLayout row each.
		container.setPreferredSize(new Dimension(getWidth(), 200 * _selectAttributes.size()));
	}

	/**
	 * Blank text switches AGC off; otherwise units are set to 1 and the window length parsed, and
	 * text that is not a number throws after AGC has already been switched on.
	 */
	public void traceAGCControl(String agcLength) {
		if (agcLength.trim().length() == 0)
			agcProcess.applyAGC(false);
		else {
			agcProcess.applyAGC(true);
			agcProcess.setUnits(1);
			agcProcess.setWindowLength(Float.parseFloat((agcLength.trim())));
		}

		_pipeline.invalidate(agcProcess);
		_view.getMainView().repaint();
		plotParameters.agc_apply = agcProcess.isApplied();
		invalidate();
		validate();
		repaint();
		storePlotParameters();
	}

	/**
	 * The ramp is 5 entries longer than the colour list, with a white background at index colours
	 * plus 3; storePlotParameters then replaces the map stored here with a clone of the
	 * rasterizer's map.
	 */
	public void updateColors(Color[] colors) {
		cgColorMap cgmap = new cgColorMap(colors.length, false, true);
		cgmap.setRampSize(colors.length + 5);
		cgmap.setSize(colors.length);
		for (int i = 0; i < colors.length; i++)
			cgmap.setColor(i, colors[i], false);
		cgmap.setBackgroundIndex(colors.length + 3);
		cgmap.setBackground(Color.white);
		rasterizer.setColorMap(cgmap);

		_view.getMainView().repaint();

		plotParameters.colorMap = cgmap;
		invalidate();
		validate();
		repaint();
		storePlotParameters();
	}

	/**
	 * Reads every trace from the file reader into one array, rotates it in a single
	 * PhaseProcessing call, and writes each trace back into mdsource: with 500 samples per trace,
	 * trace 2 starts at offset 1000.
	 */
	public void phase(int angle) {
		if (phaseAngle == angle)
			return;
		phaseAngle = angle;
		PhaseProcessing pp = new PhaseProcessing(angle, (float) sampleRate, samplesPerTrace);

		cgTraceData data = new cgTraceData();
		_reader.process(0, null, data);
		float src[] = data.getSamples();
		float all[] = new float[src.length * traceNum];
		System.arraycopy(src, 0, all, 0, samplesPerTrace);
		for (int i = 1; i < traceNum; i++) {
			_reader.process(i, null, data);
			src = data.getSamples();
			System.arraycopy(src, 0, all, i * src.length, samplesPerTrace);
		}

		float dst[] = new float[all.length];
		pp.process(all, dst);

		for (int i = 0; i < traceNum; i++) {
			src = new float[samplesPerTrace];
			System.arraycopy(dst, i * src.length, src, 0, samplesPerTrace);
			mdsource.getTraceData(i).setSamples(src);
		}
		// A new memory reader over the rewritten source is invalidated so the pipeline redraws
		// from the new samples.
		_mreader = new cgMemoryReader(mdsource);

		_pipeline.invalidate(_mreader);

		_view.setDirtyMark(true);
		_view.getMainView().repaint();
		setPlotSize();
	}

	/**
	 * Uses the same pixel-to-trace conversion as openAttributePanel and returns early when the
	 * range is unchanged, so scroll events that do not move the view do not re-read the file.
	 */
	private void repaintAttributePlot() {
		if (_splitPane == null)
			return;

		double total = _view.getViewModelLimits().getWidth();
		double vwidth = _view.getVisibleAmount().getWidth();
		double totalpanel = _view.getLimits().width;
		int trace_start = (int) (1 + _view.getViewPosition().x * total / totalpanel);
		if (trace_start > total)
			trace_start = 1;
		double trace_num = vwidth * total / totalpanel;
		if (trace_num + trace_start > total)
			trace_num = total - trace_start;

		if (startTrace == trace_start && endTrace == (int) trace_num)
			return;

		JPanel container = new JPanel(new GridLayout(_selectAttributes.size(), 1));
		try {
			addAttributes(container, trace_start, (int) trace_num, (int) vwidth);

			JScrollPane scrollPane = new JScrollPane(container, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			_splitPane.setTopComponent(scrollPane);
			_splitPane.setDividerLocation(200);
			startTrace = trace_start;
			endTrace = (int) trace_num;
		} catch (IOException ie) {
			com.torvatec.util.Debug.printStackTrace(ie);
		}
	}

	/**
	 * Any earlier overlay is taken off the view first; the new pipeline is added to the view only
	 * by updateTransparency.
	 */
	public void addOverlaySegy(Color[] colors, int transparency, float data[][]) {
		if (_pipeline_overlay != null)
			_view.removePipeline(_pipeline_overlay);

		cgMemoryReader mreader = createOverlay(data);
		if (mreader == null) {
			JOptionPane.showMessageDialog(frame, "Fail to create overlay.");
			return;
		}

		_pipeline_overlay = new cgSeismicPipeline(mreader);
		_pipeline_overlay.setName("Overlay SEGY Panel");
		setProcessParameters(_pipeline_overlay);
		updateTransparency(transparency, colors);
	}

	/**
	 * Copies each row into the data source, using the main reader's sample rate so the overlay
	 * lines up in time; an empty array fails at data[0], which is logged and returns null.
	 */
	private cgMemoryReader createOverlay(float[][] data) {
		try {
			int numTrace = data.length;
			int sampleNum = data[0].length;
			float dt = (float) _reader.getMetaData().getSampleRate();
			cgMemoryDataSource overlay = new cgMemoryDataSource(numTrace, sampleNum, 0);
			overlay.setSampleRate(dt);

			for (int i = 0; i < data.length; i++) {
				float dst[] = new float[data[i].length];
				System.arraycopy(data[i], 0, dst, 0, data[i].length);
				overlay.getTraceData(i).setSamples(dst);
			}
			cgMemoryReader mreader = new cgMemoryReader(overlay);
			return mreader;

		} catch (Exception e) {
			Debug.printStackTrace(e);
			return null;
		}

	}

	public void removeOverlaySegy() {
		if (_pipeline_overlay != null)
			_view.removePipeline(_pipeline_overlay);
		_pipeline_overlay = null;

	}

	/**
	 * Always removes the overlay first and re-adds it only when alpha exceeds 10, so low alpha
	 * hides it while keeping the pipeline for a later call.
	 */
	public void updateTransparency(int alpha, Color[] colors) {
		if (_pipeline_overlay == null)
			return;
		_view.removePipeline(_pipeline_overlay);

		if (alpha <= 10)
			return;

		cgColorMap colormap = _pipeline_overlay.getTraceRasterizer().getColorMap();
		// Given colours get the new alpha and a fully transparent background; otherwise the alpha
		// is applied to every entry of the current ramp.
		if (colors != null) {
			colormap = new cgColorMap(colors.length, false, true);
			for (int i = 0; i < colors.length; i++) {
				colormap.setColor(i, new Color(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(), alpha),
						false);

			}
			colormap.setBackground(new Color(0, 0, 0, 0));
			_pipeline_overlay.getTraceRasterizer().setColorMap(colormap);
		} else {
			int size = colormap.getRampSize();
			for (int i = 0; i < size; i++) {
				Color color = colormap.getColor(i);
				color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
				if (i == size - 1)
					colormap.setColor(i, color, true);
				else
					colormap.setColor(i, color, false);
			}
		}

		_view.addPipeline(_pipeline_overlay);
	}

	/**
	 * The overlay gets its own stage objects with the main settings, except the plot type, fixed
	 * at 16; separate objects keep edits to one pipeline from changing the other.
	 */
	private void setProcessParameters(cgSeismicPipeline thePipeline) {
		cgTraceAGC agcProcess = new cgTraceAGC();
		agcProcess.applyAGC(plotParameters.agc_apply);
		agcProcess.setUnits(plotParameters.agc_units);
		agcProcess.setWindowLength(plotParameters.agc_length);

		cgTraceRasterizer rasterizer = new cgTraceRasterizer();
		rasterizer.setPlotType(16);
		rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
		rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
		if (plotParameters.colorMap != null) {
			cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
			rasterizer.setColorMap(colorMap);
		}

		cgTraceNormalization normProcess = new cgTraceNormalization();
		thePipeline.setTraceAGC(agcProcess);
		thePipeline.setTraceRasterizer(rasterizer);
		thePipeline.setTraceNormalization(normProcess);
		normProcess.setNormalizationMode(plotParameters.normalization_type);
		normProcess.setScale(plotParameters.normalization_scale);
		normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, plotParameters.normalization_maxLimit);

		thePipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);

	}

	/**
	 * Minimum, step and count as floats; needs sgyInfo to be set.
	 */
	public float[] getXRange() {
		return new float[] { sgyInfo.xMin, sgyInfo.dx, sgyInfo.nx };
	}

	public float[] getZRange() {
		return new float[] { sgyInfo.zMin, sgyInfo.dz, sgyInfo.nz };
	}

	/**
	 * Each adjustment, including those during a drag, calls repaintAttributePlot, which returns at
	 * once when no panel is shown or the range is unchanged.
	 */
	class AttributeListener implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent event) {
			repaintAttributePlot();
		}
	}

}
