/*
 * Shows one gather of traces from a SEG-Y file in a dialog and keeps the display settings between
 * uses. The constructor opens the reader and reads the traces-per-gather count. init then builds a
 * processing pipeline (AGC, normalization, interpolation, rasterizer) from PlotParameters, limits
 * the data selector to the requested gather, and wraps it in a view, editors and a plot. When the
 * pipeline editor closes, the live settings are copied back into PlotParameters and saved.
 * updateTrace moves the selection to another gather, and closing notifies the listener before
 * dispose clears every field.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;

import javax.swing.JDialog;

class TraceDisplayDialog extends JDialog implements cgEditorBuilderListener {

	/**
	 * The reader is created in the constructor and the pipeline is built on it, so initParameters
	 * and init need it to be non-null.
	 */
	private cgSegyReader _reader = null;
	public cgSeismicPipeline _pipeline = null;
	public cgSeismicView _view = null;
	public cgSeismicPlot _plot = null;
	private PlotParameters plotParameters;

	/**
	 * nr is the number of traces per gather; itrace is the 0-based index of the gather now shown.
	 */
	private int nr, itrace;

	private Frame frame;
	private Listener listener;
    
    /**
     * Called from close before the dialog is hidden and disposed, while its fields are still set.
     */
    public static interface Listener {
    	public void TraceDisplayDialogClosed();
    }

	/**
	 * If the SEG-Y file cannot be opened, this returns before the parameters and plot are set,
	 * so the dialog stays empty and is not shown.
	 */
	public TraceDisplayDialog(Frame frame, Listener listener, String segyName, int itrace) {

		this.frame = frame;
		this.listener = listener;

		WindowListener l = new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);

		try {

			_reader = new cgSegyReader(segyName);

			// Traces per gather: the binary header's traces-per-ensemble field (file bytes 3212 and
			// 3213), where vdcubeDoc reads its receiver count.
			RandomAccessFile raf = new RandomAccessFile(segyName, "r");
			raf.seek(3212);
			// readShort reads a big-endian signed 16-bit value, so a count above 32767 comes back
			// negative.
			nr = raf.readShort();
			raf.close();

		} catch (Exception e) {
			Debug.printStackTrace(e);
			return;
		}

		plotParameters = new PlotParameters(3);

		this.itrace = itrace;

		init();
		pack();
		WindowUtil.show(frame, this);
	}

	private void init() {

		// This runs first because it overwrites the traces-per-inch and inches-per-second values
		// that the transformation below reads, replacing any values loaded into plotParameters.
		initParameters();

		try {

			// Create processing steps.

			cgTraceAGC agcProcess = new cgTraceAGC();
			agcProcess.applyAGC(plotParameters.agc_apply);
			agcProcess.setUnits(plotParameters.agc_units);
			agcProcess.setWindowLength(plotParameters.agc_length);

			cgTraceRasterizer rasterizer = new cgTraceRasterizer();
			rasterizer.setPlotType(plotParameters.rasterizer_plotType);
			rasterizer.setClippingValue(plotParameters.rasterizer_clipping_factor);
			rasterizer.setDecimationThreshold(plotParameters.rasterizer_decimation_spacing);
			if (plotParameters.colorMap != null) {
				// The rasterizer gets a clone, and storePlotParameters clones the map back, so the
				// stored map and the live map are never the same object.
				cgColorMap colorMap = (cgColorMap) plotParameters.colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}

			cgTraceNormalization normProcess = new cgTraceNormalization();

			_pipeline = new cgSeismicPipeline(_reader);
			_pipeline.setName("Control Panel");
			_pipeline.setTraceAGC(agcProcess);
			_pipeline.setTraceNormalization(normProcess);
			_pipeline.setTraceRasterizer(rasterizer);
			// The interpolator comes from the pipeline rather than being created here, so only its
			// type is set.
			_pipeline.getTraceInterpolator().setInterpolationType(plotParameters.interpolation_type);
			normProcess.setNormalizationMode(plotParameters.normalization_type);
			normProcess.setScale(plotParameters.normalization_scale);
			normProcess.setNormalizationLimits(plotParameters.normalization_minLimit, plotParameters.normalization_maxLimit);

			// Primary keys are 1-based and the end is inclusive: with itrace 2 and nr 10, start is 21
			// and end is 30.
			int start = itrace * nr + 1;
			int end = start + nr - 1;
			cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline.getDataSelector ();
			dataSelector.setPrimaryKeyStart (start);
			dataSelector.setPrimaryKeyEnd (end);

			// Create view

			_view = new cgSeismicView(_pipeline);
			_view.setPopupMenuEnabled(true);

			// Create annotation editor.
			cgSeismicEditor editor = _view.getAnnotationEditor();
			// The default annotation editor is replaced by one owned by the parent frame that
			// reuses the default builder; the pipeline editor below is replaced the same way.
			cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());
			_view.setAnnotationEditor(editorAnnotation);
			
			// Create pipeline editor.
			editor = _view.getPipelineEditor(_pipeline);
			cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
			_view.setPipelineEditor(_pipeline, editorPipeline);

			// Define listener for the pipeline editor (to know when Cancel or
			// Apply button is pressed).
			cgAbstractEditorBuilder builder = _view.getPipelineEditor(0).getBuilder();
			builder.addEditorBuilderListener(this);

			editor = null;

			/*
			 * Transformation: traces per inch, trace start, trace delta,
			 * inches per second, orientation, sample rate
			 */
			cgSeismicTransformation transformation = new cgSeismicTransformation(plotParameters.transformation_tracesPerInch, 0, _pipeline
					.getSeismicReader().getMetaData().getDeltaTrace(), plotParameters.transformation_inchesPerSecond, 2,
					_pipeline.getSeismicReader().getMetaData().getSampleRate());
			// The transformation is built from the values computed in initParameters, not from
			// saved ones.
			transformation.setTraceScaleRoundOff(plotParameters.transformation_constantTraceSpacing);
			_view.setTransformation(transformation);

			_plot = new cgSeismicPlot(_view, 15, 5);
			_plot.setPreferredSize(new Dimension(400, 400));

			add(_plot);

		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Scales the whole data set to a fixed pixel budget: 660 pixels across for all traces and 500
	 * pixels down for the full trace length.
	 */
	private void initParameters() {

		int traceNum = _reader.getMetaData().getNumberOfTraces();
		int nt = _reader.getMetaData().getSamplesPerTrace();
		float dt = (float) _reader.getMetaData().getSampleRate();

		double dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
		// With 1320 traces at 96 dots per inch, 660/96 is 6.875 inches, giving 192 traces per
		// inch.
		plotParameters.transformation_tracesPerInch = traceNum / (660 / dot_inch);
		// For example, at 96 dots per inch with dt*nt equal to 4, this gives 500/96/4, about 1.30.
		plotParameters.transformation_inchesPerSecond = 500 / dot_inch / (dt * nt);
	}

	@Override
	public void closeEditor(cgEditorBuilderEvent e) {
		if (_pipeline == null) {
			return;
		}
		storePlotParameters();
	}

	/**
	 * Reads back every setting that init applied, plus the current scales, so that the next dialog
	 * starts from the edited state.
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
		plotParameters.colorMap= (cgColorMap) rasterizer.getColorMap().clone();

		plotParameters.save();
	}

	@Override
	public void dispose() {

		// After this, updateTrace and closeEditor find _pipeline null and return at once.
		_reader = null;
		_pipeline = null;
		_view = null;
		_plot = null;
		plotParameters = null;
		frame = null;
		listener = null;

		super.dispose();
	}

	/**
	 * The listener is notified first, then the window is hidden, then dispose clears the listener
	 * and the other fields.
	 */
	private void close() {
		if (listener != null) {
			listener.TraceDisplayDialogClosed();
		}
		setVisible(false);
		dispose();
	}

	public void updateTrace(int it) {

		// Asking for the gather already shown does nothing, and neither does a call after dispose
		// or after construction failed.
		if(itrace == it || _pipeline == null) {
			return;
		}
		
		itrace = it;
		
		// This uses the same 1-based, inclusive range as init: gather 0 with nr 10 selects keys 1
		// to 10.
		int start = itrace * nr + 1;
		int end = start + nr - 1;
		cgSeismicDataSelector dataSelector = (cgSeismicDataSelector) _pipeline.getDataSelector ();
		dataSelector.setPrimaryKeyStart (start);
		dataSelector.setPrimaryKeyEnd (end);

		// Changing the selector alone does not redraw, so the main view is repainted to show the
		// new gather.
		_view.getMainView().repaint();
	}
}
