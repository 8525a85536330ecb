/*
 * Builds and hosts a seismic trace display for a stats document: an in-memory reader feeds a
 * processing pipeline (AGC, rasterizer, normalization, interpolation) configured from doc.parms,
 * and a view with a pick overlay renders that pipeline inside a plot. Mouse and key events on the
 * view are converted from screen to model coordinates (trace number, time) and forwarded to a
 * Listener supplied by the owner, which also receives status text. Display settings flow both
 * ways: they are read from doc.parms at creation, and written back and saved when an editor
 * reports a change or closes, or when zoom or amplitude change. The reader must exist before the
 * pipeline, transformation and editors are set up; if it is null the panel stays empty and the
 * mouse handlers and OpenControlPanel return early.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceInterpolator;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * Acts as its own mouse, key and editor-builder listener, so it registers itself on the view and
 * editors instead of using separate handler objects.
 */
class StatsPlot extends JPanel 
	implements MouseListener, 
	MouseMotionListener,
	KeyListener,
	cgEditorBuilderListener, 
	cgTabEditorBuilder.Listener 
{
	/**
	 * These four stay null when the document yields no traces, which is why the mouse handlers and
	 * OpenControlPanel check them before use.
	 */
	private cgMemoryReader _reader = null;
	private cgSeismicPipeline _pipeline = null;
	private cgSeismicView _view = null;
	private cgSeismicPlot _plot = null;
	private StatsDoc doc;
	PickView pickView;
	private MemorySegy memorySegy;
	private Frame frame;
	private Listener listener;
/**
 * Cleared on every press and set on every drag, so mouseReleased forwards only releases that end a
 * drag; a plain click produces mousePressed but no mouseReleased.
 */
boolean isDragged;

	/**
	 * The w and h values become the plot's preferred size; the key listener only receives events
	 * once the panel has focus, which mousePressed requests in layer-picking modes.
	 */
	public StatsPlot(Frame frame, StatsDoc doc, Listener listener, int w, int h) {
		this.doc = doc;
		this.frame = frame;
		this.listener = listener;
		setLayout(new BorderLayout());

		// The pick view must exist before createPlot, which adds it to the view.
		pickView = new PickView(doc.parms);
		memorySegy = new MemorySegy(doc);
		createPlot(frame, w, h);
		
		addKeyListener(this);
	}

	private void createPlot(Frame frame, int w, int h) {
		try {
			_reader = memorySegy.getMemorySegyData();
			// Returning here leaves reader, pipeline, view and plot all null and adds nothing to
			// the panel.
			if (_reader == null) {
				// may be there are no traces
				return;
			}
			_pipeline = new cgSeismicPipeline(_reader);
			_pipeline.setName("Main SEGY Panel");
			setProcessParameters(_pipeline);

			_view = new cgSeismicView();
			_view.addPipeline(_pipeline);// adding pipeline

			//picks
			_view.addSeismicViewListener(pickView);
			// The pick view is registered both as a view listener and as a child view, then moved
			// to the top of the view stack so picks draw over the traces.
			_view.add(pickView);
			_view.moveViewToTop(pickView);

			// Uses the scales saved in doc.parms, so zoom levels from the last session are
			// restored.
			setTransformation(_view, _reader, doc.parms.transformation_tracesPerInch, doc.parms.transformation_inchesPerSecond);
			_plot = new cgSeismicPlot(_view, 15);// this will create plot

			// to control display parameters of views like AGC etc, we need
			// editor
			setDisplayEditor(frame, _view, _pipeline);

			// This section adds listener to the created view
			setViewListener(_view, _pipeline);
			setMouseListener(_view);

			_plot.setPreferredSize(new Dimension(w, h));
			_plot.setBorder(new MatteBorder(1, 1, 1, 1, Color.black));
			add(_plot);

			
		} catch (Exception e) {
			// Any failure during setup is printed and swallowed, leaving the fields assigned
			// before the failure set and the plot possibly not added.
			Debug.printStackTrace(e);

		}
	}

	/**
	 * Replaces the view's default annotation and pipeline editors with new ones built from the
	 * same builders but owned by the given frame.
	 */
	private void setDisplayEditor(Frame frame, cgSeismicView theView, cgSeismicPipeline thePipeline) {

		// annotation editor owned by the frame
		cgSeismicEditor editor1 = theView.getAnnotationEditor();
		cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor1.getBuilder());
		theView.setAnnotationEditor(editorAnnotation);

		// pipeline editor owned by the frame
		cgSeismicEditor editor2 = theView.getPipelineEditor(thePipeline);
		cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor2.getBuilder());
		theView.setPipelineEditor(thePipeline, editorPipeline);
	}

	private void setProcessParameters(cgSeismicPipeline thePipeline) {
		// AGC setting
		cgTraceAGC agcProcess = new cgTraceAGC();
		agcProcess.applyAGC(doc.parms.agc_apply);
		agcProcess.setUnits(doc.parms.agc_units);
		agcProcess.setWindowLength(doc.parms.agc_length);

		// Rasterizer Settings
		cgTraceRasterizer rasterizer = new cgTraceRasterizer();
		rasterizer.setPlotType(doc.parms.rasterizer_plotType);
		rasterizer.setClippingValue(doc.parms.rasterizer_clipping_factor);
		rasterizer.setDecimationThreshold(doc.parms.rasterizer_decimation_spacing);
		// When no color map is stored, the rasterizer keeps whatever color map it starts with.
		if (doc.parms.colorMap != null) {
			cgColorMap colorMap = (cgColorMap) doc.parms.colorMap.clone();// we clone the color map model for each rasterizer we add.
			rasterizer.setColorMap(colorMap);
		}

		// normalization process
		cgTraceNormalization normProcess = new cgTraceNormalization();
		// applying custom processes
		thePipeline.setTraceAGC(agcProcess);
										
		thePipeline.setTraceRasterizer(rasterizer);
		thePipeline.setTraceNormalization(normProcess);

		// setting the parameters for the process
		normProcess.setNormalizationMode(doc.parms.normalization_type);
		normProcess.setScale(doc.parms.normalization_scale);
		normProcess.setNormalizationLimits(doc.parms.normalization_minLimit,
				doc.parms.normalization_maxLimit);
		// The interpolator is not replaced; the pipeline's existing one is only configured.
		thePipeline.getTraceInterpolator().setInterpolationType(doc.parms.interpolation_type);

	}

	private void setTransformation(cgSeismicView theView, cgMemoryReader theReader, double tracesPerInch, double inchesPerSecond) {

		// Trace spacing and sample rate come from the reader's metadata, while the two scales come
		// from the caller.
		cgSeismicTransformation transformation = new cgSeismicTransformation(tracesPerInch, //
				0, //
				theReader.getMetaData().getDeltaTrace(), //
				inchesPerSecond, //
				2,//
				theReader.getMetaData().getSampleRate()//
		);

		transformation.setTraceScaleRoundOff(doc.parms.transformation_constantTraceSpacing);
		theView.setTransformation(transformation);
	}

	// EditorBuilder Events are needed to catch events fired by open editor.
	private void setViewListener(cgSeismicView theView, cgSeismicPipeline thePipeline) {
		// Registering on both builders makes editor changes and closing call updateEditorBuilder
		// or closeEditor, which save the settings.
		cgSeismicEditor annotationEditor = theView.getAnnotationEditor();
		cgAbstractEditorBuilder annotationBuilder = annotationEditor.getBuilder();
		annotationBuilder.addEditorBuilderListener(this);

		cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
		cgAbstractEditorBuilder traceBuilder = traceEditor.getBuilder();
		traceBuilder.addEditorBuilderListener(this);

		// The cast requires the pipeline editor's builder to be a cgPipelineEditorBuilder; this
		// registers the tab-builder Listener side of this class.
		cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder) traceEditor.getBuilder();
		eb.addListener(this);

		eb.addEditorBuilderListener(this);
	}

	private void setMouseListener(cgSeismicView theView) {
		// mouse listener
		theView.addMouseListener(this);
		theView.addMouseMotionListener(this);
		// With the popup disabled, right-button presses reach mousePressed only as picking input.
		theView.setPopupMenuEnabled(false);
	}

	// application saves old parameters and restores when start the time.
	private void storePlotParameters(cgSeismicView theView, cgSeismicPipeline thePipeline) {
		cgTraceAGC agcProcess = thePipeline.getTraceAGC();
		cgTraceRasterizer rasterizer = (cgTraceRasterizer) thePipeline.getTraceRasterizer();
		cgTraceNormalization normProcess = (cgTraceNormalization) thePipeline.getTraceNormalization();
		cgTraceInterpolator interpolator = (cgTraceInterpolator) thePipeline.getTraceInterpolator();
		cgSeismicTransformation transformation = (cgSeismicTransformation) theView.getTransformation();

		doc.parms.rasterizer_plotType = rasterizer.getPlotType();
		doc.parms.rasterizer_clipping_factor = rasterizer.getClippingValue();
		doc.parms.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold();

		doc.parms.agc_apply = agcProcess.isApplied();
		doc.parms.agc_units = agcProcess.getUnits();
		doc.parms.agc_length = agcProcess.getWindowLength();

		doc.parms.normalization_type = normProcess.getNormalizationMode();
		doc.parms.normalization_scale = normProcess.getScale();
		doc.parms.normalization_minLimit = normProcess.getNormLimitMin();
		doc.parms.normalization_maxLimit = normProcess.getNormLimitMax();

		doc.parms.interpolation_type = interpolator.getInterpolationType();

		doc.parms.transformation_tracesPerInch = transformation.getTraceScale();
		doc.parms.transformation_inchesPerSecond = transformation.getSampleScale();
		doc.parms.transformation_constantTraceSpacing = transformation.getTraceScaleRoundOff();
		doc.parms.colorMap = (cgColorMap) rasterizer.getColorMap().clone();
	}

	/**
	 * Scales multiply: with 10 traces per inch and traceZoom 2, the new value is 20. The
	 * transformation is updated in place, view listeners such as the pick view are notified, and
	 * the plot is revalidated because its size can change before the settings are saved.
	 */
	public void zoom(double traceZoom, double sampleZoom) {
		doc.parms.transformation_tracesPerInch *= traceZoom;
		doc.parms.transformation_inchesPerSecond *= sampleZoom;
  		cgSeismicTransformation transformation = (cgSeismicTransformation) _view.getTransformation();
  		transformation.setTraceScale(doc.parms.transformation_tracesPerInch);
  		transformation.setSampleScale(doc.parms.transformation_inchesPerSecond);
		_view.getMainView().notifyViewListeners();

		_plot.invalidate();
		_plot.validate();
		_plot.repaint();

		doc.parms.save();
	}

	public void updateAmplitude(float factor) {
		cgTraceNormalization normProcess = (cgTraceNormalization) _pipeline.getTraceNormalization();
		// Reading the scale back first keeps any change made in the editor: a scale of 1.5 with
		// factor 2 becomes 3.0.
		doc.parms.normalization_scale = normProcess.getScale();
		doc.parms.normalization_scale *= factor;
		normProcess.setScale(doc.parms.normalization_scale);
		_view.getMainView().notifyViewListeners();
		_plot.repaint();
		doc.parms.save();
	}

	/**
	 * Drops every reference and disposes the segy data and pick view; afterwards the mouse
	 * handlers return early because view and plot are null.
	 */
	public void dispose() {
		_reader = null;
		_pipeline = null;
		_view = null;
		_plot = null;
		doc = null;
		listener = null;
		if (memorySegy != null)
			memorySegy.dispose();
		memorySegy = null;
		if (pickView != null)
			pickView.dispose();
		pickView = null;
		
		System.gc();
	}

	/**
	 * Editor builder changes and editor closing both end in updateView, so each edit is saved at
	 * once.
	 */
	public void updateEditorBuilder() {

		updateView();

	}// updateEditorBuilder

	public void closeEditor(cgEditorBuilderEvent e) {

		updateView();
	}// closeEditor

	/**
	 * Copies the current settings into doc.parms and persists them.
	 */
	private void updateView() {
		storePlotParameters(_view, _pipeline);
		doc.parms.save();
	} // updateView

	/**
	 * After the trace range is rewritten, the pipeline is invalidated for its reader so the
	 * changed traces are processed again, and view listeners are told before the repaint.
	 */
	public void updateTrace(final int firstTrace, final int lastTrace) {
		memorySegy.updateTrace(_pipeline, _plot, firstTrace, lastTrace);

		_pipeline.invalidate(_pipeline.getSeismicReader());
		_view.getMainView().notifyViewListeners();

		_plot.repaint();
	}

	private void setStatus(float trace, float time)
	 {
		DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");
		DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
		float amplitude = doc.getData(trace, time);
		// The trace is truncated, so model trace 12.7 is shown as Trace# 12; time and amplitude
		// use the shared "Time" and "Amplitude" formats.
		String msg = " Trace# " + (int)trace + "    Time " + timeFormat.format(time) + " (sec)    Amplitude " + ampFormat.format(amplitude);
		listener.statusUpdate(msg);
	 }

	// listener
	public void keyPressed(KeyEvent ke) {
		// Backspace and Delete both remove the last picked point.
		if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE || ke.getKeyCode() == KeyEvent.VK_DELETE) {
			listener.removeLastPoint();

		}
	}
	public void keyReleased(KeyEvent ke) { }
	public void keyTyped(KeyEvent ke) { }

	public void mouseMoved(MouseEvent me) {
		if (_view == null || _pipeline == null || _plot == null)
			return;

		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		// A null result means the pointer position has no model coordinate, so nothing is
		// reported.
		if (model_info == null)
			return;

		float trace_num = (float) model_info.getX();
		float sample_time = (float) model_info.getY();
		setStatus(trace_num, sample_time);
		listener.mouseMoved(trace_num, sample_time);
	} // end::mouseMoved()

	public void mousePressed(MouseEvent me) {
		if (_view == null || _pipeline == null || _plot == null)
			return;
	
// The flag is cleared before the coordinate check, so even a press that maps to no model point
// resets it.
isDragged=false;

		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
			return;
		float trace_num = (float) model_info.getX();
		float sample_time = (float) model_info.getY();
		listener.mousePressed(trace_num, sample_time, SwingUtilities.isRightMouseButton(me));
		// pick types 1 and 11 take keyboard input for removing points
		if (		doc.pickType==doc.ADDLAYER || 
				doc.pickType==doc.ADDLAYER2) {
			// Focus is needed so the Backspace and Delete keys reach keyPressed.
			requestFocus();
			
		} // if selected picking mode
	}

	public void mouseDragged(MouseEvent me) {
		if (_view == null || _pipeline == null || _plot == null)
			return;

		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
			return;

		float trace_num = (float) model_info.getX();
		float sample_time = (float) model_info.getY();
		setStatus(trace_num, sample_time);
		listener.mouseDragged(trace_num, sample_time);
		// Set only after a drag maps to a model point and is forwarded.
		isDragged=true;
	}

	public void mouseReleased(MouseEvent me) {
		if (_view == null || _pipeline == null || _plot == null)
			return;

		// A release without a preceding drag is ignored.
		if (!isDragged) return;
		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
			return;

		float trace_num = (float) model_info.getX();
		float sample_time = (float) model_info.getY();

		listener.mouseReleased(trace_num, sample_time);
	}

	public void mouseClicked(MouseEvent me) { 
		
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void OpenControlPanel() {
		if (_pipeline == null || _view == null || _plot == null)
			return;

		// Index 0 is the only pipeline added to the view in createPlot.
		cgSeismicEditor editor = _view.getPipelineEditor(0);

		editor.setSize(300, 500);

		WindowUtil.show(frame, editor);
	}// OpenControlPanel
	
	
	/**
	 * Receives model coordinates (trace number and time in seconds) for every forwarded mouse
	 * event, plus key-driven point removal and formatted status text.
	 */
	public interface Listener {
		public void mouseMoved(float trace_num, float sample_time);
		public void mousePressed(float trace_num, float sample_time, boolean isRightMouseButton);
		public void mouseDragged(float trace_num, float sample_time);
		public void mouseReleased(float trace_num, float sample_time);
		public void removeLastPoint();
		public void statusUpdate(String msg);
	}


}
