/*
 * Displays one in-memory seismic gather as an interactive panel: a black-and-white trace plot
 * built from an AGC, normalization and rasterizer pipeline, or a color panel when the current
 * process type has color, optionally split beside a second plot of the pre-processing data.
 * Display settings flow in from the view's plot parameters when the pipeline is built, and flow
 * back into them and to disk when the pipeline editor closes. Mouse events on the trace view drive
 * several modes chosen by the process name and the pick type: mute lines, linear-moveout velocity
 * lines, per-trace time picks (clicked, line-interpolated or automatically tracked) and QC
 * selection. The constructor runs init once. Later data changes go through updatePlot, which
 * reuses the pipeline when the trace count, samples per trace and sample rate are unchanged and
 * otherwise rebuilds it. Many public methods find the color panel as the last child component, or
 * as the right side of the split pane when two views are shown.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.TrackingPicker;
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
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Besides drawing, the panel is the listener for mouse, motion and wheel events on the trace view
 * and for the pipeline editor builder, whose closeEditor callback stores the settings.
 */
class prepPlot extends JPanel implements MouseListener, MouseMotionListener,
		MouseWheelListener, cgEditorBuilderListener {
	/**
	 * Memory-backed source of the displayed traces; checkReader replaces it and unlinks the old
	 * one from the pipeline first.
	 */
	public cgMemoryReader _reader = null;
	/**
	 * Processing chain fed by _reader; init rebuilds it whenever the trace geometry changes.
	 */
	public cgSeismicPipeline _pipeline = null;
	/**
	 * Trace view inside _plot; it carries the model-view transformation, the pick layer and the
	 * mouse listeners this panel registers.
	 */
	public cgSeismicView _view = null;
	/**
	 * Scrollable plot wrapping _view with axes and labels; it is the child swapped into this panel
	 * or the split pane in black-and-white mode.
	 */
	public cgSeismicPlot _plot = null;
	/**
	 * Cloned from the parameter set so the rasterizer does not hold the stored object;
	 * storePlotParameters clones back from the rasterizer.
	 */
	private cgColorMap colorMap;

	/**
	 * Owning view: source of plot parameters, the document of traces and shots, the process type,
	 * the pick type and the status bar.
	 */
	prepView view;
	/**
	 * Overlay layer on _view that draws pick marks, mute lines and velocity lines and holds the
	 * temporary mute points.
	 */
	PickView _pickView;

	private JScrollBar jsb = null; // horizontal
	private JScrollBar jsbV = null; // vertical
	/**
	 * Samples per trace, trace count and sample rate captured at the last init; updatePlot
	 * compares them with the new reader to choose between reuse and rebuild.
	 */
	private int traceSample;
	private int nTrace;
	private float traceRate;

	/**
	 * Cleared on each press and set only by a QC or velocity drag, so mouseReleased cleans up only
	 * after a real drag.
	 */
	private boolean isDragged;

	/**
	 * Chooses how setMuteTime fills mute times: true, the default, interpolates by absolute offset
	 * through setMuteTimeInterp, while false interpolates linearly between picks by trace number.
	 */
	public boolean isMute = true;

	/**
	 * Set to 1 when a press is routed to time picking.
	 */
	int mouseType;
	/**
	 * Anchor of the current drag or LMO segment: i0 is its trace number, t0 its time, and x0, y0,
	 * z0 the anchor trace's receiver coordinates; mouseDragged and findVelocity measure apparent
	 * velocity from it.
	 */
	private float x0, y0, z0, i0, t0;

	/**
	 * Builds the in-memory readers for the current and the pre-processing data.
	 */
	MemorySegy memorySegy;
	/**
	 * Raised whenever picks change here; nothing in this class lowers it.
	 */
	boolean rePicked;

	/**
	 * True while the split pane with the pre-processing plot is shown; updatePlot(boolean) then
	 * rebuilds both sides.
	 */
	boolean has2Views = false;
	/**
	 * Passed to MemorySegy each time a reader is built; showDiffPlot toggles it.
	 */
	boolean showDiff = false;
	private int startPickerI;// current index of trace
	/**
	 * Last trace and time picked by the modifier-click line tracker; a trackerTrace of -1 means no
	 * anchor, so the next modifier click marks a single trace.
	 */
	private int trackerTrace;
	/**
	 * Time of the previous click in line picking; together with startPickerI it is the start of
	 * the next interpolated segment.
	 */
	private float startPickerT;
	private float trackerTime;
	/**
	 * Per-trace picks sized to the current trace count; getPickTime counts a null entry as
	 * unpicked (-1000).
	 */
	PickMark[] pickMark;

	/**
	 * Length of pickMark; it stays 0 until setForPick runs in a picking mode, and until then the
	 * pick loops do nothing.
	 */
	private int nPickMark = 0;
	/**
	 * Clicks in the current line-picking chain; 0 means the next click starts a new segment.
	 */
	private int nClick = 0;
	/**
	 * Direction of the chain across traces, +1 rising or -1 falling, fixed by the second click.
	 */
	private int direction;

	/**
	 * Plot of the pre-processing data on the left of the split pane; null until addSecondPlot
	 * first runs. Most scale and color changes reach it only when its color mode matches the
	 * current one.
	 */
	protected PreProcessPlot _preseisPlot;
	/**
	 * Color panel reused across addSecondPlot and updatePlot(boolean) calls through reset.
	 */
	private WPColorPanel colorPlot;
	/**
	 * Created in the constructor but added as a child only by addSecondPlot; the left side holds
	 * the pre-processing plot and the right side the current plot.
	 */
	private JSplitPane _splitPane;
	/**
	 * Traces-per-inch and inches-per-second read from the parameters in init and reused by the
	 * constructor's deferred rescale.
	 */
	private double sizew, sizeh;

	//
	// Constructor
	//
	public prepPlot(prepView pview) {
		view = pview;

		// The reader must exist before init, which returns at once when it is null and leaves the
		// pipeline and views unbuilt.
		memorySegy = new MemorySegy(view);
		_reader = memorySegy.getMemorySegyData(showDiff);

		// One row with one column per child: either a single plot or the split pane.
		setLayout(new GridLayout(1, 0, 2, 2));

		_splitPane = new JSplitPane();
		init();
		// Runs after queued events. The scales are applied again at 1.05 times the parameter
		// values (10 traces per inch becomes 10.5), and the owning view is then laid out and
		// repainted.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				cgSeismicTransformation transformation = (cgSeismicTransformation) _view
						.getTransformation();
				transformation.setTraceScale(sizew * 1.05);
				transformation.setSampleScale(sizeh * 1.05);
				view.invalidate();
				view.validate();
				view.repaint();
			}
		});
	}

	//
	// build the pipeline, view chain and display the pipeline within a Seismic
	// plot
	//
	private void init() {
		// Without data nothing is built, so _pipeline, _view and _plot keep their previous values,
		// which are null on first use.
		if (_reader == null) {
			return;
		}
		try {
			////////////////////////
			// build the pipeline
			////////////////////////

			// apply AGC
			cgTraceAGC agcProcess = new cgTraceAGC();
			// Every setting below comes from the black-and-white parameter set, even when the
			// process later shows a color panel.
			agcProcess
					.applyAGC(view.plotParameters.getBWParameters().agc_apply);
			agcProcess.setUnits(view.plotParameters.getBWParameters().agc_units);
			agcProcess
					.setWindowLength(view.plotParameters.getBWParameters().agc_length);

			// initialize rasterizer
			cgTraceRasterizer rasterizer = new cgTraceRasterizer();
			rasterizer
					.setPlotType(view.plotParameters.getBWParameters().rasterizer_plotType);
			rasterizer
					.setClippingValue(view.plotParameters.getBWParameters().rasterizer_clipping_factor);
			rasterizer
					.setDecimationThreshold(view.plotParameters.getBWParameters().rasterizer_decimation_spacing);
			// A map is set only when the parameters carry one; otherwise the rasterizer keeps its
			// own.
			if (view.plotParameters.getBWParameters().colorMap != null) {
				colorMap = (cgColorMap) view.plotParameters.getBWParameters().colorMap
						.clone();
				rasterizer.setColorMap(colorMap);
			}

			// initialize trace normalizer
			cgTraceNormalization normProcess = new cgTraceNormalization();
			double totalTime = _reader.getMetaData().getSampleRate()
					* _reader.getMetaData().getSamplesPerTrace();

			// construct pipeline, give it a name, and add components to it
			_pipeline = new cgSeismicPipeline(_reader);
			_pipeline.setName("Control Panel");
			_pipeline.setTraceAGC(agcProcess);
			_pipeline.setTraceNormalization(normProcess);
			_pipeline.setTraceRasterizer(rasterizer);

			// set trace interpolation algorithm
			_pipeline
					.getTraceInterpolator()
					.setInterpolationType(
							view.plotParameters.getBWParameters().interpolation_type);

			normProcess.setNormalizationMode(view.plotParameters
					.getBWParameters().normalization_type);
			normProcess.setScale(view.plotParameters.getBWParameters().normalization_scale);
			normProcess.setNormalizationLimits(
					view.plotParameters.getBWParameters().normalization_minLimit,
					view.plotParameters.getBWParameters().normalization_maxLimit);

			//////////////////////////////////////////////
			// build the the view chain
			// a cgView is simply a wrapper for a viewable object that is
			// capable of drawing itself onto a graphics context when requested
			//////////////////////////////////////////////
			_view = new cgSeismicView(_pipeline);
			// The view's limits come from the owning frame's size.
			_view.setLimits(view.frameW, view.frameH);
			// This panel handles all mouse input on the trace area; updatePlot detaches these
			// listeners and attaches them again around its work.
			_view.addMouseListener(this);
			_view.addMouseMotionListener(this);
			_view.addMouseWheelListener(this);
			// Right presses and clicks are used by the mute and LMO handlers below, and the view's
			// own popup menu is turned off.
			_view.setPopupMenuEnabled(false);
			// initialize picking layer
			_pickView = new PickView(this, view.doc,
					view.plotParameters.getBWParameters().lineColor, view.plotParameters
							.getBWParameters().lineThickness);

			// The pick layer is registered both as a view listener and as a drawable child, then
			// raised so its marks draw above the traces.
			_view.addSeismicViewListener(_pickView);

			_view.add(_pickView);
			_view.moveViewToTop(_pickView);

			//////////////////////////////////////////////////
			// Editor settings
			//////////////////////////////////////////////////
			Frame frame = JOptionPane.getFrameForComponent(view);
			// Both editors are replaced by ones owned by the enclosing frame, each reusing the
			// builder of the editor it replaces.
			cgSeismicEditor editor = _view.getAnnotationEditor();
			cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame,
					editor.getBuilder());
			_view.setAnnotationEditor(editorAnnotation);

			editor = _view.getPipelineEditor(_pipeline);
			cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor
					.getBuilder());
			_view.setPipelineEditor(_pipeline, editorPipeline);

			// here we are registering our editor listener
			cgAbstractEditorBuilder traceBuilder = editor.getBuilder();
			// editor still holds the pipeline editor fetched before the replacement, and its
			// builder is the one the new editor was given, so this panel's closeEditor is tied to
			// the builder the new editor uses.
			traceBuilder.addEditorBuilderListener(this);

			editor = null;

			/////////////////////////////
			// configure model-view transformation
			//////////////////////////////
			int traceNum = _reader.getMetaData().getNumberOfTraces();
			// This geometry is cached for updatePlot's reuse check.
			int nt = _reader.getMetaData().getSamplesPerTrace();
			float dt = (float) _reader.getMetaData().getSampleRate();
			nTrace = traceNum;
			traceSample = nt;
			traceRate = dt;

			// Kept for the constructor's deferred rescale.
			sizew = view.plotParameters.getBWParameters().transformation_tracesPerInch;
			sizeh = view.plotParameters.getBWParameters().transformation_inchesPerSecond;
			// Trace spacing is scaled from the reader's delta-trace and vertical spacing from its
			// sample rate, using the two parameter values.
			cgSeismicTransformation transformation = new cgSeismicTransformation(
					view.plotParameters
							.getBWParameters().transformation_tracesPerInch, 0,
					_pipeline.getSeismicReader().getMetaData()
							.getDeltaTrace(),
					view.plotParameters
							.getBWParameters().transformation_inchesPerSecond, 2,
					_pipeline.getSeismicReader().getMetaData()
							.getSampleRate());

			transformation.setTraceScaleRoundOff(view.plotParameters
					.getBWParameters().transformation_constantTraceSpacing);

			_view.setTransformation(transformation);

			//////////////////////////////////////////////////
			// create the plot
			/////////////////////////////////////////////////

			// create a seismic plot of our view - show axis labels
			_plot = new cgSeismicPlot(_view, 7, 5);

			// configure the trace axes to show tic marks,labels and no braces
			// (enclosing lines). Also show sample axes.
			//
			_plot.removeAllTraceAxes();
			// Two axes with blank titles are added after the defaults are cleared; updatePlot
			// repeats the same sequence when it reuses the plot.
			_plot.addTraceAxis("  ", 10.0, true);
			_plot.addTraceAxis(" ", 10.0, false);
			_plot.updateTraceAxes();

			_plot.setTopLabel("Receiver Offset and Elevation");
			_plot.setLeftLabel("Time (s)");
			_plot.setSampleGridLine(view.traceHasGridLine);

			_plot.updateSampleAxes();
			_plot.updateMiscAnnotation();

			// The preferred size is two thirds of the frame width less 10 pixels by the frame
			// height less 170; a 1200 by 900 frame gives 790 by 730. setPlotSize(double, double)
			// uses the same rule.
			int W = view.frameW * 2 / 3 - 10;
			int H = view.frameH - 170;
			_plot.setPreferredSize(new Dimension(W, H));

			add(_plot);

			// Zoom is restored only when both stored factors differ from 1; a stored zoom on one
			// axis alone is not applied again.
			if (view.plotParameters.getBWParameters().scaleX != 1.0f
					&& view.plotParameters.getBWParameters().scaleY != 1.0f) {
				_view.scaleTo(view.plotParameters.getBWParameters().scaleX,
						view.plotParameters.getBWParameters().scaleY);
			}

			// The scroll bars are fetched once the plot exists, because updatePlot and
			// storePlotParameters read them.
			jsb = _plot.getHorizontalScrollBar();
			jsbV = _plot.getVerticalScrollbar();
			// setFlag and setForPick use _pipeline and _pickView, so they run only after both are
			// built.
			setFlag();
			setForPick();

			// restore scroll position
			if (view.scrollType == 1) {
				// In scrollType 1 the position survives rebuilds; updatePlot saves it into the
				// parameters before it calls init.
				jsb.setValue(view.plotParameters.getBWParameters().scrollValue);
				jsbV.setValue(view.plotParameters.getBWParameters().vscrollValue);
			}
		} catch (Exception e) {

			// A failure is only logged, and the fields set before the exception remain.
			Debug.printStackTrace(e);
		}
	}

	/**
	 * Applies an amplitude scale to whichever plot is showing. In color mode the color panel is
	 * the last child, or the right side of the split pane when two views are shown. In
	 * black-and-white mode the normalization stage's scale changes and that stage is invalidated
	 * in the pipeline. The pre-processing plot follows only when its color mode matches.
	 */
	public void setScale(float scale) {

		if (view.processType.hasColor(view.processType.processIndex)) {
			int i = this.getComponentCount();
			Component comp = this.getComponent(i - 1);
			WPColorPanel com1;
			if (comp instanceof WPColorPanel) {
				com1 = (WPColorPanel) comp;
				com1.setScale(scale);
			} else if (comp instanceof JSplitPane) {

				com1 = (WPColorPanel) (_splitPane.getRightComponent());
				com1.setScale(scale);

			}
			if (_preseisPlot != null && _preseisPlot.hasColor()) {
				_preseisPlot.setScale(scale);
			}
		} else {
			_pipeline.getTraceNormalization().setScale(scale);
			_pipeline.invalidate(_pipeline.getTraceNormalization());
			if (_preseisPlot != null && !_preseisPlot.hasColor()) {
				_preseisPlot.setScale(scale);
				_splitPane.revalidate();
				_splitPane.repaint();

			}
		}
	}

	/**
	 * Resets the pick layer. For the PLOTHDR process, or when shotReceiverOffset is 3, it then
	 * sizes pickMark to the current trace count and draws the stored picks again; in other modes
	 * nPickMark and pickMark keep their earlier values.
	 */
	private void setForPick() {
		_pickView.init();
		if (view.processType.getProcessName().equalsIgnoreCase("PLOTHDR")
				|| view.doc.shotReceiverOffset == 3) {
			nPickMark = view.doc.getCurrentTraceCount();
			pickMark = new PickMark[nPickMark];
			setPickedTrace();
		}
	}

	/**
	 * Draws a mark for each of the first nPickMark traces whose stored time is positive; a zero or
	 * negative time counts as unpicked. Mark indices are 0-based positions in the document's
	 * traces.
	 */
	private void setPickedTrace() {
		for (int i = 0; i < nPickMark; i++) {
			if (view.doc.traces[i].time > 0) {
				float time = view.doc.traces[i].time;
				_pickView.addMark(i, time);
			}
		}
	}

	/**
	 * Builds a new reader for the current showDiff setting. The old reader is first unlinked from
	 * the pipeline and its data manager, so the pipeline is left without a reader and callers must
	 * set the new one when this returns true. Returns false, with _reader null, when no data could
	 * be built.
	 */
	public boolean checkReader() {
		if (_reader != null) {
			_pipeline.setSeismicReader(null);
			_reader.setPipeline(null);
			_reader.setTraceDataManager(null);
		}
		_reader = memorySegy.getMemorySegyData(showDiff);
		if (_reader == null) {
			System.out.println("updatePlot() : could not load trace data");
			return false;
		}
		return true;
	}

	/**
	 * Refreshes the display after the document's data changes; the listeners stay detached while
	 * the update runs.
	 */
	public void updatePlot() {
		_view.removeMouseListener(this);
		_view.removeMouseMotionListener(this);
		_view.removeMouseWheelListener(this);

		if (_reader == null) {
			return;
		}

		int temp_nTrace = _reader.getMetaData().getNumberOfTraces();
		int nt = _reader.getMetaData().getSamplesPerTrace();
		float dt = (float) _reader.getMetaData().getSampleRate();

		// With the same trace count, samples per trace and sample rate, the pipeline and plot are
		// reused with the new reader. For example, 48 traces of 1000 samples at 0.002 s before and
		// after keep the plot; a change in any of the three falls through to a full rebuild.
		if (traceSample == nt && traceRate == dt && temp_nTrace == nTrace) {
			// scrollType 0 returns to the first traces for each new gather; 1 keeps the current
			// position.
			if (view.scrollType == 0) {
				jsb.setValue(0);
			}

			if (_preseisPlot != null) {
				cgMemoryReader preReader = memorySegy
						.getMemoryPreSegyData(showDiff);
				_preseisPlot.setReader(preReader);

				PlotParameter plotparam = view.plotParameters
						.getBWParameters();
				_preseisPlot.setScrollValue(view.scrollType == 1, plotparam);
				_preseisPlot.updateTransformation(
						plotparam.transformation_tracesPerInch,
						plotparam.transformation_inchesPerSecond);
			}
			// Attaching the reader again is needed after checkReader has unlinked it from the
			// pipeline.
			_pipeline.setSeismicReader(_reader);

			// Primary keys run from 1 to the trace count, matching the 1-based trace numbers that
			// the mouse handlers round to.
			_pipeline.getDataSelector().setPrimaryKeyStart(1);
			_pipeline.getDataSelector().setPrimaryKeyEnd(temp_nTrace);

			// The model bounding box is reset from the pipeline so the axes and scrolling match
			// the new data.
			_plot.getView().getMainView().getModel().setBoundingBox(
					_pipeline.getVirtualModelLimits());
			_plot.removeAllTraceAxes();
			_plot.addTraceAxis("  ", 10.0, true);
			_plot.addTraceAxis(" ", 10.0, false);

			_plot.setTopLabel("Receiver Offset and Elevation");
			_plot.setLeftLabel("Time (s)");
			_plot.updateTraceAxes();
			_plot.updateSampleAxes();
			_plot.updateMiscAnnotation();
			_view.getMainView().repaint();

			// Picks and mute or velocity overlays are drawn again for the new gather before the
			// layout refresh.
			setForPick();
			setFlag();
			view.invalidate();
			view.validate();
			view.repaint();
			_view.addMouseListener(this);
			_view.addMouseMotionListener(this);
			_view.addMouseWheelListener(this);
			return;
		}

		// update scrollbar information
		view.plotParameters.getBWParameters().scrollValue = jsb.getValue();
		// On the rebuild path the scroll position is stored first, because init discards _plot and
		// may restore the position from the parameters.
		view.plotParameters.getBWParameters().vscrollValue = jsbV.getValue();

		// The old plot must leave the panel before init adds the new one.
		remove(_plot);

		init();
	}

	/**
	 * Draws the overlay that suits the process: inside mute lines use type 2, outside mute lines
	 * type 1, and LMOVEL draws the shot's velocity line; other processes clear the layer. For the
	 * Original process, traces marked killed or reversed are highlighted, using 0-based indices
	 * over the cached trace count.
	 */
	private void setFlag() {
		_pipeline.removeAllHighlighting(); // remove bad trace highlighter

		if (view.processType.getProcessName().equalsIgnoreCase("MuteInside")) {
			_pickView.drawLine(2);
		} else if (view.processType.getProcessName().equalsIgnoreCase(
				"MuteOutside")) {
			_pickView.drawLine(1);
		} else if (view.processType.getProcessName().equalsIgnoreCase("LMOVEL")) {
			_pickView.drawVelocityLine(view.doc.getShot(), false);
		} else {
			_pickView.clearAll();
		}
		view.requestFocus();

		if (view.processType.getProcessName().equalsIgnoreCase("Original")) {
			Trace[] traces = view.doc.traces;
			for (int i = 0; i < nTrace; i++) {
				if (traces[i].kill == 1 || traces[i].reverse == 1) {
					_pipeline.highlightTrace(i, true);
				}
			}
		}
	}

	/**
	 * Called when the pipeline editor closes. It copies the live pipeline, transformation and
	 * scroll state into the color or black-and-white parameter set, whichever the process uses,
	 * saves all parameters and passes them to the pre-processing plot.
	 */
	public void closeEditor(cgEditorBuilderEvent e) {
		if (view.processType.hasColor(view.processType.processIndex)) {
			storePlotParameters(view.plotParameters.getColorParameters());
		} else {
			storePlotParameters(view.plotParameters.getBWParameters());
		}
		view.plotParameters.save();

		if (_preseisPlot != null) {
			_preseisPlot.setPlotParameters(view.plotParameters);
		}
	}

	/**
	 * Reads every setting back from the rasterizer, AGC, normalization, interpolator and
	 * transformation, the reverse of what init applies. The color map is cloned so later edits in
	 * the pipeline leave the stored copy unchanged. Scroll positions are stored only in scrollType
	 * 1, the mode in which init restores them.
	 */
	private void storePlotParameters(PlotParameter parameter) {
		cgTraceRasterizer rasterizer = (cgTraceRasterizer) _pipeline
				.getTraceRasterizer();

		parameter.rasterizer_plotType = rasterizer.getPlotType();
		parameter.rasterizer_clipping_factor = rasterizer.getClippingValue();
		parameter.rasterizer_decimation_spacing = rasterizer
				.getDecimationThreshold();

		// store agc parameters
		cgTraceAGC agcProcess = _pipeline.getTraceAGC();
		parameter.agc_apply = agcProcess.isApplied();
		parameter.agc_units = agcProcess.getUnits();
		parameter.agc_length = agcProcess.getWindowLength();

		// store the trace normalization parameters
		cgTraceNormalization normProcess = (cgTraceNormalization) _pipeline
				.getTraceNormalization();
		parameter.normalization_type = normProcess.getNormalizationMode();
		parameter.normalization_scale = normProcess.getScale();
		parameter.normalization_minLimit = normProcess.getNormLimitMin();
		parameter.normalization_maxLimit = normProcess.getNormLimitMax();

		parameter.interpolation_type = _pipeline.getTraceInterpolator()
				.getInterpolationType();

		// store the transformation parameters
		cgSeismicTransformation transformation = (cgSeismicTransformation) _view
				.getTransformation();

		parameter.transformation_tracesPerInch = transformation.getTraceScale();
		parameter.transformation_inchesPerSecond = transformation
				.getSampleScale();

		parameter.transformation_constantTraceSpacing = transformation
				.getTraceScaleRoundOff();
		parameter.colorMap = (cgColorMap) rasterizer.getColorMap().clone();

		// save scroll bar position
		if (view.scrollType == 1) {
			parameter.scrollValue = jsb.getValue();
			parameter.vscrollValue = jsbV.getValue();
		}
	}

	/**
	 * Sets both display scales on the visible plot. Color mode passes them to the color panel,
	 * found as in setScale; black-and-white mode changes _view's transformation directly. The
	 * pre-processing plot follows only when its color mode matches.
	 */
	public void updateTransformation(double tracesPerInch,
			double inchesPerSecond) {
		if (view.processType.hasColor(view.processType.processIndex)) {
			int i = this.getComponentCount();
			Component comp = this.getComponent(i - 1);
			WPColorPanel com1;
			if (comp instanceof WPColorPanel) {
				com1 = (WPColorPanel) comp;
				com1.updateTransformation(tracesPerInch, inchesPerSecond);
			} else if (comp instanceof JSplitPane) {

				com1 = (WPColorPanel) (_splitPane.getRightComponent());
				com1.updateTransformation(tracesPerInch, inchesPerSecond);

			}
			if (_preseisPlot != null && _preseisPlot.hasColor()) {
				_preseisPlot.updateTransformation(tracesPerInch,
						inchesPerSecond);
			}
		} else {
			cgSeismicTransformation transformation = (cgSeismicTransformation) _view
					.getTransformation();

			transformation.setTraceScale(tracesPerInch);
			transformation.setSampleScale(inchesPerSecond);

			if (_preseisPlot != null && !_preseisPlot.hasColor()) {
				_preseisPlot.updateTransformation(tracesPerInch,
						inchesPerSecond);
			}
		}
	}

	/**
	 * Same dispatch as updateTransformation, for the vertical scale only.
	 */
	public void updateInchesPerSecond(double inchesPerSecond) {
		if (view.processType.hasColor(view.processType.processIndex)) {
			int i = this.getComponentCount();
			Component comp = this.getComponent(i - 1);
			WPColorPanel com1;
			if (comp instanceof WPColorPanel) {
				com1 = (WPColorPanel) comp;
				com1.updateInchesPerSecond(inchesPerSecond);
			} else if (comp instanceof JSplitPane) {

				com1 = (WPColorPanel) (_splitPane.getRightComponent());
				com1.updateInchesPerSecond(inchesPerSecond);

			}
			if (_preseisPlot != null && _preseisPlot.hasColor()) {
				_preseisPlot.updateInchesPerSecond(inchesPerSecond);
			}
		} else {
			cgSeismicTransformation transformation = (cgSeismicTransformation) _view
					.getTransformation();

			transformation.setSampleScale(inchesPerSecond);

			if (_preseisPlot != null && !_preseisPlot.hasColor()) {
				_preseisPlot.updateInchesPerSecond(inchesPerSecond);
			}
		}
	}

	/**
	 * Same dispatch as updateTransformation, for the horizontal scale only.
	 */
	public void updateTracesPerInch(double tracesPerInch) {
		if (view.processType.hasColor(view.processType.processIndex)) {
			int i = this.getComponentCount();
			Component comp = this.getComponent(i - 1);
			WPColorPanel com1;
			if (comp instanceof WPColorPanel) {
				com1 = (WPColorPanel) comp;
				com1.updateTracesPerInch(tracesPerInch);
			} else if (comp instanceof JSplitPane) {

				com1 = (WPColorPanel) (_splitPane.getRightComponent());
				com1.updateTracesPerInch(tracesPerInch);

			}
			if (_preseisPlot != null && _preseisPlot.hasColor()) {
				_preseisPlot.updateTracesPerInch(tracesPerInch);
			}

		} else {
			cgSeismicTransformation transformation = (cgSeismicTransformation) _view
					.getTransformation();

			transformation.setTraceScale(tracesPerInch);

			if (_preseisPlot != null && !_preseisPlot.hasColor()) {
				_preseisPlot.updateTracesPerInch(tracesPerInch);
			}
		}
	}

	/**
	 * The sample axes are rebuilt after the toggle so the change shows, then the plot is laid out
	 * and repainted.
	 */
	public void setGridLine(boolean b) {
		_plot.setSampleGridLine(b);
		_plot.updateSampleAxes();
		_plot.invalidate();
		_plot.validate();
		_plot.repaint();
	}

	//
	// dispose of the object
	//
	public void dispose() {
		// The pipeline stages are detached before the fields are cleared; afterwards the mouse
		// handlers that check _view or _reader return at once.
		_pipeline.setSeismicReader(null);
		_pipeline.setTraceAGC(null);
		_pipeline.setTraceNormalization(null);

		_pipeline = null;
		_view = null;
		_plot = null;
		_reader = null;

		colorMap = null;
		view = null;
		jsb = null;
		jsbV = null;
		if (memorySegy != null) {
			memorySegy.dispose();
		}
		memorySegy = null;
		if (_pickView != null) {
			_pickView.dispose();
		}
		_pickView = null;
		pickMark = null;
	}

	/*
	 * pick and interpolate mute time from the picked points
	 */
	private void setMuteTime(Vector points, MuteData muteData) {
		// Turns the picked points into mute times for every trace, then empties the point list, so
		// each right press uses up the current picks. A point's x is a model trace number;
		// rounding and subtracting 1 gives a 0-based index, so x 7.4 becomes 6.
		int np = points.size();
		int[] ip = new int[np];
		float[] yp = new float[np];
		float[] offset = new float[muteData.nr];

		for (int i = 0; i < np; i++) {
			Point p = (Point) points.get(i);
			ip[i] = Math.round(p.x) - 1;
			yp[i] = p.y;
		}

		for (int i = 0; i < muteData.nr; i++) {
			offset[i] = muteData.offset[i];
		}

		// MuteOutside fills time1 and MuteInside fills time2; any other process leaves both
		// unchanged.
		if (isMute) {
			if (view.processType.getProcessName().equalsIgnoreCase(
					"MuteOutside")) {
				setMuteTimeInterp(ip, yp, np, offset, muteData.nr,
						muteData.time1);
			} else if (view.processType.getProcessName().equalsIgnoreCase(
					"MuteInside")) {
				setMuteTimeInterp(ip, yp, np, offset, muteData.nr,
						muteData.time2);
			}
		} else {
			// In linear mode consecutive points are joined by trace number, and trace j writes
			// index j-1. For points at traces 3 and 5 with times 0.1 and 0.3 the slope is 0.1 per
			// trace, so indices 2, 3 and 4 get 0.1, 0.2 and 0.3. Points on the same trace are
			// skipped, which avoids a zero divisor; traces outside the picked span keep their old
			// times.
			for (int i = 1; i < np; i++) {
				Point p1 = (Point) points.get(i - 1);
				int i1 = Math.round(p1.x);
				float t1 = p1.y;
				Point p2 = (Point) points.get(i);
				int i2 = Math.round(p2.x);
				float t2 = p2.y;
				if (i1 == i2) {
					continue;
				}
				float ratio = (t2 - t1) / (i2 - i1);
				for (int j = i1; j <= i2; j++) {
					if (view.processType.getProcessName().equalsIgnoreCase(
							"MuteOutside")) {
						muteData.time1[j - 1] = t1 + (j - i1) * ratio;
					} else if (view.processType.getProcessName()
							.equalsIgnoreCase("MuteInside")) {
						muteData.time2[j - 1] = t1 + (j - i1) * ratio;
					}
				}
			}
		}
		// The list passed in is _pickView.points, so clearing it also empties the temporary mute
		// line's points.
		points.clear();
	}

	/**
	 * Fills y, one mute time per trace, from np picks at 0-based trace indices ip with times yp.
	 * Between the first and last pick it interpolates by trace index; outside that span it
	 * extrapolates against absolute offset. Unset traces hold -1000. With no picks every trace
	 * gets -1000, and with one pick every trace gets that pick's time.
	 */
	private void setMuteTimeInterp(int[] ip, float[] yp, int np, float[] offset,
			int n, float[] y) {
		if (np <= 0) {
			for (int i = 0; i < n; i++)
				y[i] = -1000.0f;
			return;
		}
		if (np == 1) {
			for (int i = 0; i < n; i++)
				y[i] = yp[0];
			return;
		}

		int i;
		for (i = 0; i < n; i++) {
			y[i] = -1000.0f;
		}
		// Indices are clamped to 0..n-1, so a pick beyond either edge lands on the edge trace; a
		// later pick on the same trace overwrites an earlier one.
		for (i = 0; i < np; i++) {
			if (ip[i] < 0)
				ip[i] = 0;
			if (ip[i] >= n)
				ip[i] = n - 1;
			y[ip[i]] = yp[i];
		}
		// flag stays 1 when absolute offset changes in one direction across the picks, the
		// direction set by the first two, and becomes 2 otherwise; offsets 300, 100, 200 turn down
		// then up and give 2. The one-direction case then splits on whether offsets rise (x1 < x2)
		// or fall.
		int flag = 1;
		if (Math.abs(offset[ip[0]]) < Math.abs(offset[ip[1]])) {
			for (i = 1; i < np; i++) {
				if (Math.abs(offset[ip[i]]) < Math.abs(offset[ip[i - 1]])) {
					flag = 2;
					break;
				}
			}
		} else {
			for (i = 1; i < np; i++) {
				if (Math.abs(offset[ip[i]]) > Math.abs(offset[ip[i - 1]])) {
					flag = 2;
					break;
				}
			}
		}

		// axmin and ymin are the smallest absolute offset among the picks and its time; in the
		// flag 2 case, traces nearer than that offset take ymin.
		float axmin = Math.abs(offset[ip[0]]);
		float ymin = yp[0];
		for (i = 1; i < np; i++) {
			float ax = Math.abs(offset[ip[i]]);
			if (ax < axmin) {
				axmin = ax;
				ymin = yp[i];
			}
		}

		// setMuteTimeFill fills the span from the first pick to the last by trace index. This
		// needs the pick indices in ascending order; if the last pick lies left of the first, the
		// method returns here with only the picked traces set.
		i = ip[np - 1] - ip[0] + 1;
		if (i < 1)
			return;
		float[] z = new float[i];
		System.arraycopy(y, ip[0], z, 0, i);
		setMuteTimeFill(z, i, -1000.0f);
		System.arraycopy(z, 0, y, ip[0], i);

		// Starting pairs: i1 and i2 are the first two picks, i3 and i4 the last two, and each x is
		// that pick's absolute offset. With two picks both pairs are the same.
		int i1 = 0;
		float x1 = Math.abs(offset[ip[i1]]);
		float y1 = yp[i1];
		int i2 = 1;
		float x2 = Math.abs(offset[ip[i2]]);
		float y2 = yp[i2];
		int i3 = np - 2;
		float x3 = Math.abs(offset[ip[i3]]);
		float y3 = yp[i3];
		int i4 = np - 1;
		float x4 = Math.abs(offset[ip[i4]]);
		float y4 = yp[i4];

		// Flag 2, traces up to the first pick: those nearer than axmin take ymin, and those at or
		// beyond the first pick's offset extend the first pair's line. For the rest, the picks are
		// walked forward to the first whose offset is at or below the trace's; that pick and the
		// one before it give the line. If none qualifies, the last two picks are used.
		if (flag == 2) {
			int j;
			for (j = 0; j <= ip[i1]; j++) {
				float x = Math.abs(offset[j]);
				if (x < axmin) {
					y[j] = ymin;
				} else if (x >= x1) {
					// Equal offsets give slope 0, so the first pick's time is copied. For offsets
					// 100 and 200 with times 0.10 and 0.20 the slope is 0.001, and a trace at
					// offset 250 gets 0.25.
					float scl;
					if (x1 - x2 == 0) {
						scl = 0.0f;
					} else {
						scl = (y2 - y1) / (x2 - x1);
					}
					y[j] = y1 + (x - x1) * scl;
				} else {
					i3 = i1;
					x3 = x1;
					y3 = y1;
					for (i = 1; i < np; i++) {
						i4 = i;
						x4 = Math.abs(offset[ip[i4]]);
						y4 = yp[i4];
						if (x < x4) {
							x3 = x4;
							y3 = y4;
							i3 = i4;
						} else {
							break;
						}
					}
					if (i >= np) {
						i3 = np - 2;
						x3 = Math.abs(offset[ip[i3]]);
						y3 = yp[i3];
					}
					float scl;
					if (x3 - x4 == 0) {
						scl = 0.0f;
					} else {
						scl = (y3 - y4) / (x3 - x4);
					}
					y[j] = y4 + (x - x4) * scl;
				}
			}
			// From the last pick onward the roles mirror: traces nearer than axmin take ymin, and
			// those at or beyond the last offset extend the last pair's line. The rest walk
			// backward to the pair of picks that brackets their offset, and fall back to the first
			// two picks.
			i3 = np - 2;
			x3 = Math.abs(offset[ip[i3]]);
			y3 = yp[i3];
			i4 = np - 1;
			x4 = Math.abs(offset[ip[i4]]);
			y4 = yp[i4];
			for (j = ip[i4]; j < n; j++) {
				float x = Math.abs(offset[j]);
				if (x < axmin) { // min value
					y[j] = ymin;
				} else if (x >= x4) {
					float scl;
					if (x3 - x4 == 0) {
						scl = 0.0f;
					} else {
						scl = (y3 - y4) / (x3 - x4);
					}
					y[j] = y4 + (x - x4) * scl;
				} else {
					i2 = i4;
					x2 = x4;
					y2 = y4;
					for (i = np - 2; i >= 0; i--) {
						i1 = i;
						x1 = Math.abs(offset[ip[i1]]);
						y1 = yp[i1];
						if (x < x1) {
							x2 = x1;
							y2 = y1;
							i2 = i1;
						} else {
							break;
						}
					}
					if (i < 0) {
						i2 = 1;
						x2 = Math.abs(offset[ip[i2]]);
						y2 = yp[i2];
					}
					float scl;
					if (x1 - x2 == 0) {
						scl = 0.0f;
					} else {
						scl = (y2 - y1) / (x2 - x1);
					}
					y[j] = y1 + (x - x1) * scl;
				}
			}
		} else if (x1 < x2) {
			// Offsets rise across the picks. Traces before the first pick whose offset is at or
			// inside the first pick's offset extend the first pair's line; farther traces find the
			// consecutive picks whose offsets bracket theirs, or use the last two picks.
			int j;
			for (j = 0; j <= ip[0]; j++) {
				float x = Math.abs(offset[j]);
				if (x <= x1) {
					float scl;
					if (x1 - x2 == 0) {
						scl = 0.0f;
					} else {
						scl = (y2 - y1) / (x2 - x1);
					}
					y[j] = y1 + (x - x1) * scl;
				} else {
					i3 = i1;
					x3 = x1;
					y3 = y1;
					for (i = 1; i < np; i++) {
						i4 = i;
						x4 = Math.abs(offset[ip[i4]]);
						y4 = yp[i4];
						if (x > x4) {
							x3 = x4;
							y3 = y4;
							i3 = i4;
						} else {
							break;
						}
					}
					if (i >= np) {
						i3 = np - 2;
						x3 = Math.abs(offset[ip[i3]]);
						y3 = yp[i3];
					}
					float scl;
					if (x3 - x4 == 0) {
						scl = 0.0f;
					} else {
						scl = (y3 - y4) / (x3 - x4);
					}
					y[j] = y4 + (x - x4) * scl;
				}
			}
			// After the last pick, traces at or beyond its offset extend the last pair's line, and
			// nearer ones walk back to bracket their offset.
			i3 = np - 2;
			x3 = Math.abs(offset[ip[i3]]);
			y3 = yp[i3];
			i4 = np - 1;
			x4 = Math.abs(offset[ip[i4]]);
			y4 = yp[i4];
			for (j = ip[np - 1]; j < n; j++) {
				float x = Math.abs(offset[j]);
				if (x >= x4) {
					float scl;
					if (x3 - x4 == 0) {
						scl = 0.0f;
					} else {
						scl = (y3 - y4) / (x3 - x4);
					}
					y[j] = y4 + (x - x4) * scl;
				} else {
					i2 = i4;
					x2 = x4;
					y2 = y4;
					for (i = np - 2; i >= 0; i--) {
						i1 = i;
						x1 = Math.abs(offset[ip[i1]]);
						y1 = yp[i1];
						if (x < x1) {
							x2 = x1;
							y2 = y1;
							i2 = i1;
						} else {
							break;
						}
					}
					if (i < 0) {
						i2 = 1;
						x2 = Math.abs(offset[ip[i2]]);
						y2 = yp[i2];
					}
					float scl;
					if (x1 - x2 == 0) {
						scl = 0.0f;
					} else {
						scl = (y2 - y1) / (x2 - x1);
					}
					y[j] = y1 + (x - x1) * scl;
				}
			}
		} else {
			// Offsets fall across the picks: the same scheme applies with every offset comparison
			// reversed.
			int j;
			for (j = 0; j <= ip[0]; j++) {
				float x = Math.abs(offset[j]);
				if (x >= x1) {
					float scl;
					if (x1 - x2 == 0) {
						scl = 0.0f;
					} else {
						scl = (y2 - y1) / (x2 - x1);
					}
					y[j] = y1 + (x - x1) * scl;
				} else {
					i3 = i1;
					x3 = x1;
					y3 = y1;
					for (i = 1; i < np; i++) {
						i4 = i;
						x4 = Math.abs(offset[ip[i4]]);
						y4 = yp[i4];
						if (x < x4) {
							x3 = x4;
							y3 = y4;
							i3 = i4;
						} else {
							break;
						}
					}
					if (i >= np) {
						i3 = np - 2;
						x3 = Math.abs(offset[ip[i3]]);
						y3 = yp[i3];
					}
					float scl;
					if (x3 - x4 == 0) {
						scl = 0.0f;
					} else {
						scl = (y3 - y4) / (x3 - x4);
					}
					y[j] = y4 + (x - x4) * scl;
				}
			}
			i3 = np - 2;
			x3 = Math.abs(offset[ip[i3]]);
			y3 = yp[i3];
			i4 = np - 1;
			x4 = Math.abs(offset[ip[i4]]);
			y4 = yp[i4];
			for (j = ip[np - 1]; j < n; j++) {
				float x = Math.abs(offset[j]);
				if (x <= x4) {
					float scl;
					if (x3 - x4 == 0) {
						scl = 0.0f;
					} else {
						scl = (y3 - y4) / (x3 - x4);
					}
					y[j] = y4 + (x - x4) * scl;
				} else {
					i2 = i4;
					x2 = x4;
					y2 = y4;
					for (i = np - 2; i >= 0; i--) {
						i1 = i;
						x1 = Math.abs(offset[ip[i1]]);
						y1 = yp[i1];
						if (x > x1) {
							x2 = x1;
							y2 = y1;
							i2 = i1;
						} else {
							break;
						}
					}
					if (i < 0) {
						i2 = 1;
						x2 = Math.abs(offset[ip[i2]]);
						y2 = yp[i2];
					}
					float scl;
					if (x1 - x2 == 0) {
						scl = 0.0f;
					} else {
						scl = (y2 - y1) / (x2 - x1);
					}
					y[j] = y1 + (x - x1) * scl;
				}
			}
		}
	}

	/**
	 * Replaces background entries bg in func[0..npts-1] in place. Leading ones copy the first real
	 * value, gaps between real values are filled on a straight line by index, and trailing ones
	 * copy the last real value. Writing b for bg, [b, 2, b, b, 8, b] becomes [2, 2, 4, 6, 8, 8].
	 * An array that holds only background is left unchanged.
	 */
	private void setMuteTimeFill(float[] func, int npts, float bg) {
		int i, i1, i2;
		float f1, f2, a, b;

		// find first non-background
		for (i = 0; i < npts; i++) {
			if (func[i] != bg) {
				break;
			}
		}
		// if all background, return
		if (i >= npts) {
			return;
		}
		// use first non-background sample as first point, if any
		for (i2 = i, f2 = func[i2]; --i >= 0;) {
			func[i] = f2;
		}
		// interpolate internal values if any
		for (i = i2, f1 = f2; ++i < npts;) {
			if (func[i] != bg) {
				i1 = i2;
				f1 = f2;
				i2 = i;
				f2 = func[i2];
				// function is f=a*i+b, where i=i1,...,i2
				a = (f2 - f1) / (i2 - i1);
				b = f1 - a * i1;
				// Between 2 at index 1 and 8 at index 4, a is 2 and b is 0, so indices 2 and 3 get
				// 4 and 6.
				for (int j = i1 + 1; j < i2; j++) {
					func[j] = a * j + b;
				}
			}
		}
		// use last non-background sample, if any, as last point
		for (i = i2, f1 = f2; ++i < npts;) {
			func[i] = f1;
		}
	}

	// ********************** Mouse handlers ********************
	cgTraceData data = new cgTraceData();

	/**
	 * Created when first needed by initTrackerParameter or runTrackerPick; the tracker getters
	 * read it directly, so it must exist before they are called.
	 */
	public TrackingPicker trackingPicker;

	/**
	 * Invoked when the mouse cursor has been moved onto a component but no
	 * buttons have been pushed.
	 */
	public void mouseMoved(MouseEvent me) {
		// Hover readout: the model x is rounded to a 1-based trace number, that trace's samples
		// are fetched into the shared data buffer, and the amplitude at the cursor time is shown
		// with the trace's identifiers.
		if (_view == null || _reader == null) {
			return;
		}
		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null) {
			return;
		}
		int trace_num = (int) Math.round(model_info.getX());
		float sample_time = (float) model_info.getY();

		Trace trace = view.getTrace(trace_num - 1);
		if (trace == null) {
			return;
		}
		float dt = (float) _reader.getMetaData().getSampleRate();
		_reader.process(trace_num - 1, null, data);
		float[] src = data.getSamples();
		// The sample index truncates time divided by the interval, so 0.0125 s at 0.002 s gives 6;
		// an index outside the sample array leaves the status bar unchanged.
		int index = (int) (sample_time / dt);
		if (index < 0 || index >= src.length) {
			return;
		}
		float a = src[index];
		// The sequence number is shown 1-based.
		int seq = trace.seqNum + 1;
		int id = trace.recID;
		int sid;

		DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter(
				"Time");
		DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter(
				"Amplitude");
		if (view.processType.getProcessName().equalsIgnoreCase("LMOVEL")) {
			Shot s = view.doc.getShot();
			// A shot velocity of -1000 is shown without a velocity field.
			if (s.velocity == -1000) {
				view.getStatusBar().setText(
						" Trace " + trace_num + "    Time "
								+ timeFormat.format(sample_time) + "    ID "
								+ id + "    Sequence " + seq + "    Amplitude "
								+ ampFormat.format(a));
			} else {
				view.getStatusBar().setText(
						" Trace " + trace_num + "    Time "
								+ timeFormat.format(sample_time) + "    ID "
								+ id + "    Sequence " + seq + "    Amplitude "
								+ ampFormat.format(a) + "    Velocity "
								+ s.velocity);
			}
		} else {
			sid = trace.shotID;
			// shotReceiverOffset selects the identifiers: 3 shows shot and receiver IDs, 2 the
			// shot ID and 1 the receiver ID; any other value leaves the status bar as it was.
			if (view.doc.shotReceiverOffset == 3) {
				view.getStatusBar().setText(
						" Trace " + trace_num + "    Time "
								+ timeFormat.format(sample_time)
								+ "    shotID " + sid + "    receiverID " + id
								+ "    Sequence " + seq + "    Amplitude "
								+ ampFormat.format(a));
			} else if (view.doc.shotReceiverOffset == 2) {
				view.getStatusBar().setText(
						" Trace " + trace_num + "    Time "
								+ timeFormat.format(sample_time)
								+ "    shotID " + sid + "    Sequence " + seq
								+ "    Amplitude " + ampFormat.format(a));
			} else if (view.doc.shotReceiverOffset == 1) {
				view.getStatusBar().setText(
						" Trace " + trace_num + "    Time "
								+ timeFormat.format(sample_time)
								+ "    receiverID " + id + "    Sequence "
								+ seq + "    Amplitude " + ampFormat.format(a));
			}
		}
	}

	/**
	 * Invoked when a mouse button has been pushed on a component.
	 */
	public void mousePressed(MouseEvent me) {
		// Dispatch order: QC selection first, then time picking when shotReceiverOffset is 3, then
		// mute editing or, for a plain left press, the velocity-drag anchor. The time-picking
		// branch does not return, so the same press can also reach the later branches.
		if (_view == null || _reader == null) {
			return;
		}
		isDragged = false;
		// The flag passed to QC is true only for a right-button double click with no other
		// modifier, because the modifiers must equal BUTTON3_MASK exactly.
		if (view.pickType == prepView.Select_QC_Data) {

			Point2D.Double model_info = _view.screenToModel(me.getX(), me
					.getY());
			if (model_info == null) {
				return;
			}
			int trace_num = (int) Math.round(model_info.getX());
			float sample_time = (float) model_info.getY();
			view.traceDataQC.mousePressed(trace_num, sample_time,
					me.getModifiers() == MouseEvent.BUTTON3_MASK && me.getClickCount() == 2);
			return;
		}

		if (view.doc.shotReceiverOffset == 3) {
			view.requestFocus();
			mouseType = 1;
			_print_sample_val(me.getX(), me.getY(), me);
		}

		if (view.processType.getProcessName().equalsIgnoreCase("MuteInside")
				|| view.processType.getProcessName().equalsIgnoreCase(
						"MuteOutside")
				|| view.processType.getProcessName().equalsIgnoreCase(
						"MuteSpike")) {
			// A shift press, or a right press with no pending points, clears the mute. The check
			// uses type 2 for MuteInside and 1 otherwise, and the reset uses 2, 1 or 3 for inside,
			// outside and spike; the traces are updated only if a mute existed.
			if (me.isShiftDown()
					|| (me.getModifiers() == MouseEvent.BUTTON3_MASK && _pickView.points.size() == 0)) {
				int type = 1;
				if (view.processType.getProcessName()
						.equalsIgnoreCase("MuteInside")) {
					type = 2;
				}
				if (view.doc.hasMuteTime(type, view.processType)) {
					if (view.processType.getProcessName().equalsIgnoreCase(
							"MuteInside")) {
						view.doc.initMuteTime(2, view.processType);
					} else if (view.processType.getProcessName()
							.equalsIgnoreCase("MuteOutside")) {
						view.doc.initMuteTime(1, view.processType);
					} else if (view.processType.getProcessName()
							.equalsIgnoreCase("MuteSpike")) {
						view.doc.initMuteTime(3, view.processType);
					}
					view.updateTraceAfterMute(0);
				}
			} else if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
				// A right press with at least two points applies them. MuteSpike skips setMuteTime
				// but still calls updateTraceAfterMute(1); a single point is discarded.
				if (_pickView.points.size() > 1) {
					if (view.processType.getProcessName().equalsIgnoreCase(
							"MuteInside")) {
						setMuteTime(_pickView.points, view.doc.getMuteData(view.processType));
					} else if (view.processType.getProcessName()
							.equalsIgnoreCase("MuteOutside")) {
						setMuteTime(_pickView.points, view.doc.getMuteData(view.processType));
					}
					view.updateTraceAfterMute(1);
				} else {
					_pickView.clearTemp();
				}
			} else {
				//
				// Get screen location for cursor press and convert to model
				// space
				//
				Point2D.Double model_info = _view.screenToModel(me.getX(), me
						.getY());
				if (model_info == null) {
					return;
				}
				// Any other press adds a point to the temporary mute line at the unrounded model
				// position; for MuteSpike the point also becomes the i0, t0 anchor.
				float trace_num = (float) model_info.getX();
				float sample_time = (float) model_info.getY();
				if (view.processType.getProcessName().equalsIgnoreCase(
						"MuteInside")) {
					_pickView.drawLine(trace_num, sample_time, 2);
				} else if (view.processType.getProcessName().equalsIgnoreCase(
						"MuteOutside")) {
					_pickView.drawLine(trace_num, sample_time, 1);
				} else if (view.processType.getProcessName().equalsIgnoreCase(
						"MuteSpike")) {
					_pickView.drawLine(trace_num, sample_time, 3);
				}

				if (view.processType.getProcessName()
						.equalsIgnoreCase("MuteSpike")) {
					i0 = trace_num;
					t0 = sample_time;
				}

				view.requestFocus();
			}
		} else if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
			// A plain left press outside the mute modes records the anchor trace, time and
			// receiver coordinates that mouseDragged measures velocity from.
			Point2D.Double model_info = _view.screenToModel(me.getX(), me
					.getY());
			if (model_info == null) {
				return;
			}
			int trace_num = (int) Math.round(model_info.getX());
			float sample_time = (float) model_info.getY();

			Trace trace = view.getTrace(trace_num - 1);
			if (trace == null) {
				return;
			}
			i0 = trace_num;
			t0 = sample_time;
			x0 = trace.recX;
			y0 = trace.recY;
			z0 = trace.recZ;
			_pickView.clearTemp();
		}
		view.requestFocus();
	}

	/**
	 * Invoked when a mouse button has been pushed and released on a component.
	 */
	public void mouseClicked(MouseEvent me) {
		// Only the LMOVEL process acts on clicks. A left click adds a velocity pick at the rounded
		// trace and the time; when the document accepts it, the line is drawn again and the
		// apparent velocity reported. A right click saves the picks and draws the line again.
		if (_view == null || view == null) {
			return;
		}
		if (view.pickType == prepView.Select_QC_Data) {
			return;
		}

		if (me.getModifiers() == MouseEvent.BUTTON1_MASK) {
			if (view.processType.getProcessName().equalsIgnoreCase("LMOVEL")) {
				Point2D.Double model_info = _view.screenToModel(me.getX(), me
						.getY());
				if (model_info == null) {
					return;
				}
				int i = (int) Math.round(model_info.getX());
				float t = (float) model_info.getY();
				if (view.doc.setLmoVelocity(i, t)) {
					_pickView.drawVelocityLine(view.doc.getShot(), true);
					findVelocity(view.doc.getShot());
				}
			}
		} else if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			if (view.processType.getProcessName().equalsIgnoreCase("LMOVEL")) {
				view.doc.saveLmoVelocity();
				_pickView.drawVelocityLine(view.doc.getShot(), false);
			}
		}
		view.requestFocus();
	}

	/**
	 * Reports the apparent velocity of the last LMO segment. LMO holds (trace, time) pairs;
	 * scanning from the end finds the last pair with a positive trace, and the pair before it, or
	 * trace 1 at time 0 when there is none, becomes the i0, t0 anchor. Velocity is receiver
	 * distance over time difference, rounded to 4 decimals: 500 over 0.25 s gives 2000.0. Time
	 * differences up to 0.001 s are not reported.
	 */
	private void findVelocity(Shot sh) {
		if (sh.LMO == null) {
			return;
		}
		float t = 0, i = 1;
		for (int j = sh.LMO.length - 2; j >= 0; j -= 2) {
			if (sh.LMO[j] > 0) {
				i = sh.LMO[j];
				t = sh.LMO[j + 1];
				if (j - 2 >= 0) {
					i0 = sh.LMO[j - 2];
					t0 = sh.LMO[j - 1];
				} else {
					i0 = 1;
					t0 = 0;
				}
				break;
			}
		}
		Trace trace = view.getTrace((int) (i - 1));
		float x = trace.recX;
		float y = trace.recY;
		float z = trace.recZ;

		trace = view.getTrace((int) (i0 - 1));
		if (trace == null) {
			return;
		}
		x0 = trace.recX;
		y0 = trace.recY;
		z0 = trace.recZ;
		float s = (float) Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0)
				+ (z - z0) * (z - z0));
		float dt = Math.abs(t - t0);
		if (dt > 0.001f) {
			float velocity = s / dt;
			velocity = Math.round(velocity * 10000) / (float) 10000;

			view.getStatusBar()
					.setText(" Apparent Velocity: " + velocity + "");
		}
	}

	/**
	 * Invoked when a mouse button has been pushed and dragged on a component.
	 */
	public void mouseDragged(MouseEvent me) {
		// Right-button drags are ignored. During QC selection the drag is passed on, and in mute
		// modes it does nothing. Otherwise it reports the apparent velocity from the anchor set by
		// mousePressed to the trace under the cursor and draws the line between them.
		if (_view == null || _reader == null) {
			return;
		}
		// return if button_3 is pressed
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			return;
		}

		if (view.pickType == prepView.Select_QC_Data) {

			Point2D.Double model_info = _view.screenToModel(me.getX(), me
					.getY());
			if (model_info == null) {
				return;
			}
			int trace_num = (int) Math.round(model_info.getX());
			float sample_time = (float) model_info.getY();
			view.traceDataQC.mouseDragged(trace_num, sample_time);
			isDragged = true;
			return;
		}
		if (view.processType.getProcessName().equalsIgnoreCase("MuteInside")
				|| view.processType.getProcessName().equalsIgnoreCase(
						"MuteOutside")
				|| view.processType.getProcessName().equalsIgnoreCase(
						"MuteSpike")) {
			return;
		}
		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null) {
			return;
		}
		int i = (int) Math.round(model_info.getX());
		float t = (float) model_info.getY();

		// Trace numbers below 1 have no trace to measure to.
		if (i <= 0) {
			return;
		}

		Trace trace = view.getTrace(i - 1);
		if (trace == null) {
			return;
		}
		float x = trace.recX;
		float y = trace.recY;
		float z = trace.recZ;

		// Distance is the 3-D receiver separation: receivers 300 apart with times 0.10 and 0.25
		// give 300 / 0.15 = 2000.0.
		float s = (float) Math.sqrt((x - x0) * (x - x0) + (y - y0) * (y - y0)
				+ (z - z0) * (z - z0));
		float dt = Math.abs(t - t0);
		if (dt > 0.001f) {
			float velocity = s / dt;
			velocity = Math.round(velocity * 10000) / (float) 10000;
			view.getStatusBar()
					.setText(" Apparent Velocity: " + velocity + "");
		}
		_pickView.setLine(i0, t0, i, t);
		isDragged = true;
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 */
	public void mouseReleased(MouseEvent me) {
		// Only a drag needs cleanup: a QC drag ends on a left-button release, and any other drag
		// removes the temporary line.
		if (_view == null || _reader == null) {
			return;
		}
		if (isDragged) {
			if (view.pickType == prepView.Select_QC_Data) {
				if (me.getModifiers() != MouseEvent.BUTTON1_MASK) {
					return;
				}
				view.traceDataQC.mouseReleased();
				return;
			}
			_pickView.clearTemp();
		}
		view.requestFocus();
	}

	/**
	 * Invoked when the mouse enters a component.
	 */
	public void mouseEntered(MouseEvent me) {
		view.requestFocus();
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent me) {
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// The wheel matters only in QC selection, where the rotation count is passed on.
		if (view.pickType == prepView.Select_QC_Data) {
			float notches = e.getWheelRotation();
			view.traceDataQC.mouseWheelMoved(notches);
		}
	}

	public void setPlotSize(double w, double h) {
		// Same sizing rule as init, applied to a resized frame; the owning view is then laid out
		// again.
		if (_plot == null) {
			return;
		}

		int W = (int) (w * 2.0 / 3.0 - 10);
		int H = (int) h - 170;
		_plot.setPreferredSize(new Dimension(W, H));
		view.invalidate();
		view.validate();
		view.repaint();
	}

	public void setPlotSize() {
		if (_plot == null) {
			return;
		}

		// Only this panel is laid out again; the plot keeps its preferred size.
		invalidate();
		validate();
		repaint();
	}

	public void openControlPanel() {
		// Color mode opens the color panel's scale dialog; otherwise the first pipeline editor
		// opens at 300 by 500 over the enclosing frame.
		if (_view == null || view == null) {
			return;
		}

		Frame frame = JOptionPane.getFrameForComponent(view);
		if (view.processType.hasColor(view.processType.processIndex)) {
			Component com1 = this.getComponent(this.getComponentCount() - 1);
			if (com1 == _splitPane) {
				((WPColorPanel) (_splitPane.getRightComponent()))
						.showScaleDialog();
			} else {
				((WPColorPanel) com1).showScaleDialog();
			}
		} else {
			cgSeismicEditor editor = _view.getPipelineEditor(0);
			editor.setSize(300, 500);
			WindowUtil.show(frame, editor);
		}
	}

	public void setOverlayVisible(boolean vis) {
		if (view.processType.hasColor(view.processType.processIndex)) {
			Component com1 = this.getComponent(this.getComponentCount() - 1);
			if (com1 == _splitPane) {
				((WPColorPanel) (_splitPane.getRightComponent()))
						.setOverlayVisible(vis);
			} else {
				((WPColorPanel) com1).setOverlayVisible(vis);
			}
		}
	}

	public void zoomInOut(double scale) {
		// Color mode scales the color panel. Otherwise the stored factors are multiplied, so two
		// zooms of 1.25 leave scaleX and scaleY at 1.5625, which init applies on a rebuild; the
		// plot itself is scaled by this step's factor.
		if (view == null) {
			return;
		}
		if (view.processType.hasColor(view.processType.processIndex)) {

			Component com1 = this.getComponent(this.getComponentCount() - 1);
			if (com1 == _splitPane) {
				((WPColorPanel) (_splitPane.getRightComponent()))
						.scaleTo(scale);
			} else {
				((WPColorPanel) com1).scaleTo(scale);
			}

		} else {
			PlotParameter bwParameters;
			bwParameters = view.plotParameters.getBWParameters();
			bwParameters.scaleX *= scale;
			bwParameters = view.plotParameters.getBWParameters();
			bwParameters.scaleY *= scale;
			_plot.scaleTo(scale, scale);
		}
	}

	public void deleteLastPoint() {
		// Undo for the active tool: LMOVEL drops the last velocity pick and recomputes the
		// velocity; otherwise the last temporary mute point is removed and the line drawn again.
		if (view.processType.getProcessName().equalsIgnoreCase("LMOVEL")) {
			view.doc.removeLastLmoVelocity();
			_pickView.drawVelocityLine(view.doc.getShot(), true);
			findVelocity(view.doc.getShot());
			return;
		}
		if (_pickView.points.size() == 0) {
			return;
		}
		_pickView.points.removeElementAt(_pickView.points.size() - 1);
		_pickView.drawTempLine();
	}

	/**
	 * Model x is taken to the nearest 1-based trace number (trace k is centred on x = k); trace_num
	 * is 0-based from here on. Presses left of the first trace or above time zero are ignored.
	 */
	private void _print_sample_val(int xpixel, int ypixel, MouseEvent me) {
		Point2D.Double model_info = _view.screenToModel(xpixel, ypixel);
		if (model_info == null) {
			return;
		}
		int trace_num = (int) Math.round(model_info.getX()) - 1;
		float sample_time = (float) model_info.getY();

		if (trace_num < 0 || sample_time < 0) {
			return;
		}

		// Tracer picking with Alt, Shift or Meta draws a straight line from the previous modifier
		// pick, and without them runs the automatic tracker. A right press in line picking ends
		// the current chain.
		rePicked = true;
		if (view.pickType == prepView.Tracer_PICK) {
			boolean buttonOn = me.isAltDown() || me.isShiftDown()
					|| me.isMetaDown();
			runTrackerPick(trace_num, sample_time, buttonOn);
		} else if (view.pickType == prepView.LINE_PICK
				&& me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			nClick = 0;
		} else {
			setPickedMark(trace_num, sample_time);
		}

	}

	/*
	 * get parameters for tracker picking
	 */

	public float getTrackerStep() {
		// These getters read trackingPicker directly, so initTrackerParameter or a tracer pick
		// must have created it first.
		return trackingPicker.trackerStep;
	}

	public float getTrackerWindow() {
		return trackingPicker.trackerWindow;
	}

	public int getTrackerType() {
		return trackingPicker.trackerType;
	}

	public int getTrackerNumSmooth() {
		return trackingPicker.trackerTraces;
	}

	public float getTrackerLengthMS() {
		return trackingPicker.trackerTraceLen;
	}

	public void initTrackerParameter() {
		// Creates the picker if needed and resets the line-picking chain. A negative trace length
		// marks unset parameters, which get defaults: the length in ms is samples times interval,
		// so 1500 samples at 0.002 s give 3000, step 20, 15 traces, type 1 and window -1, which
		// the next check then fills.
		if (trackingPicker == null) {
			trackingPicker = new TrackingPicker();
		}
		nClick = 0; // trigger initialization
		if (trackingPicker.trackerTraceLen < 0) {
			int np = _reader.getMetaData().getSamplesPerTrace();
			float dt = (float) _reader.getMetaData().getSampleRate();
			trackingPicker.trackerTraceLen = (int) (dt * (float) np * 1000.0f);
			trackingPicker.trackerStep = 20.0f;
			trackingPicker.trackerWindow = -1.0f;
			trackingPicker.trackerTraces = 15;
			trackingPicker.trackerType = 1;
		}
		// A window of 0 or less is replaced by the document's maxOffset plus 1.
		if (trackingPicker.trackerWindow <= 0) {
			int[] offsets = view.doc.getReceiverOffset();
			float maxOffset = 0;
			if (offsets != null) {
				for (int i = 0; i < offsets.length; i++) {
					maxOffset = Math.max(maxOffset, Math.abs(offsets[i]));
				}
			}
			trackingPicker.trackerWindow = view.doc.maxOffset + 1;
		}
	}

	/*
	 * do trace by trace tracker or line tracker picking
	 */
	private void runTrackerPick(int it, float time, boolean isButtonOn) {
		if (trackingPicker == null) {
			initTrackerParameter();
		}
		// A window of 0 or less is replaced by the largest absolute receiver offset plus 1, so
		// offsets -300 and 450 give 451.
		if (trackingPicker.trackerWindow <= 0) {
			int[] offsets = view.doc.getReceiverOffset();
			float maxOffset = 0;
			if (offsets != null) {
				for (int i = 0; i < offsets.length; i++) {
					maxOffset = Math.max(maxOffset, Math.abs(offsets[i]));
				}
			}
			trackingPicker.trackerWindow = maxOffset + 1;
		}
		// With a modifier, a line runs from the last modifier pick, or a single mark is made when
		// there is none, and the click becomes the new anchor. A plain click runs the full tracker
		// and clears the anchor to -1 and -1000.
		if (isButtonOn) {
			if (trackerTrace == -1) {
				runLineTracker(it, time, it, time);
			} else {
				runLineTracker(trackerTrace, trackerTime, it, time);
			}
			trackerTrace = it;
			trackerTime = time;
		} else {
			runTracker(it, time);
			trackerTrace = -1;
			trackerTime = -1000;
		}
	}

	/*
	 * pick from trace i1 to i2 on a line as a line
	 */
	private void runLineTracker(int i1, float t1, int i2, float t2) {
		// Marks every trace from i1 to i2 with a time on the straight line between the two picks,
		// after ordering them by trace. From trace 10 at 0.20 s to trace 14 at 0.40 s the step is
		// 0.05, giving 0.20, 0.25, 0.30, 0.35 and 0.40.
		if (i1 > i2) {
			int itemp = i1;
			i1 = i2;
			i2 = itemp;
			float ftemp = t1;
			t1 = t2;
			t2 = ftemp;
		}
		if (i1 == i2) {
			_pickView.addMark(i2, t2);
		} else {
			float r = (t2 - t1) / (float) (i2 - i1);
			for (int i = i1; i <= i2; i++) {
				float t = t1 + r * (i - i1);
				_pickView.addMark(i, t);
			}
		}
		_pickView.repaint();
	}

	/*
	 * get all data
	 */
	private float[] getAllTraceData() {
		// Packs all traces into one array with trace it starting at index it * np; pipeline trace
		// numbers are 1-based, hence it + 1. Each source must hold at least np samples.
		int nt = view.doc.getCurrentTraceCount();
		int np = _reader.getMetaData().getSamplesPerTrace();
		float[] data = new float[nt * np];
		for (int it = 0; it < nt; it++) {
			float[] src = _pipeline.getTraceSamples(it + 1);
			for (int ip = 0; ip < np; ip++) {
				data[it * np + ip] = src[ip];
			}
		}
		return data;
	}

	/*
	 * get all trace positions
	 */
	private float[] getAllTraceXYZ() {
		// Receiver x, y and z for each trace as consecutive triples, in the same trace order as
		// getAllTraceData.
		int nt = view.doc.getCurrentTraceCount();
		float[] data = new float[nt * 3];
		for (int it = 0; it < nt; it++) {
			data[it * 3] = view.doc.traces[it].recX;
			data[it * 3 + 1] = view.doc.traces[it].recY;
			data[it * 3 + 2] = view.doc.traces[it].recZ;
		}
		return data;
	}

	/*
	 * get all shot position
	 */
	private float[] getShotXYZ() {
		// Position of the current shot as x, y, z.
		float[] data = new float[3];
		Shot s = view.doc.getCurrentShot();
		data[0] = s.x;
		data[1] = s.y;
		data[2] = s.z;
		return data;
	}

	/*
	 * get current pickMark
	 */
	private float[] getPickTime() {
		// Existing pick per trace, or -1000 where pickMark is empty; the array is sized by
		// nPickMark, so it is empty before setForPick runs in a picking mode.
		float[] temp = new float[this.nPickMark];
		for (int i = nPickMark - 1; i >= 0; i--) {
			if (this.pickMark[i] == null) {
				temp[i] = -1000;
			} else {
				temp[i] = pickMark[i].time;
			}
		}
		return temp;
	}

	/*
	 * automatically pick
	 */
	private void runTracker(int it, float time) {
		// Automatic picking seeded at trace it and the given time. The tracker gets all samples,
		// receiver and shot positions, the current picks and the stored parameters. picktime is
		// drawn afterwards only when run returns 0; otherwise a dialog asks to try again. The
		// cursor and progress bar are reset in either case.
		view.getStatusBar().setText("Wait, Tracking Picker ...");
		view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		int nt = view.doc.getCurrentTraceCount();
		int np = _reader.getMetaData().getSamplesPerTrace();
		float dt = (float) _reader.getMetaData().getSampleRate();

		float[] picktime = getPickTime();

		float[] data = getAllTraceData();
		float[] trace_xyz = getAllTraceXYZ();
		float[] shot_xyz = getShotXYZ();

		int ierr = trackingPicker.run(it, time, nt, np, dt, shot_xyz[0],
				shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz,
				trackingPicker.trackerTraceLen, trackingPicker.trackerStep,
				trackingPicker.trackerWindow, trackingPicker.trackerTraces,
				trackingPicker.trackerType);
		if (ierr == 0) {
			updateShotPick(picktime);
			rePicked = true;
			view.getStatusBar().setText(" Finished!");
		} else {
			JOptionPane.showMessageDialog(view,
					"Error in Tracking Picker. Please do again!");
		}
		view.setCursor(Cursor.getDefaultCursor());
		view.getStatusBar().setProgressValue(0);
	}

	/*
	 * update pick mark
	 */
	private void updateShotPick(float[] picktime) {
		// Every trace gets a mark, including those with a non-positive time.
		int m = 0;
		for (int i = 0; i < nPickMark; i++) {
			_pickView.addMark(i, picktime[i]);
			if (picktime[i] > 0) {
				m++;
			}
		}
		rePicked = true;

	}

	/*
	 * add picked marks to the pick view, interpolating between clicks
	 */
	private void setPickedMark(int I, float time) {
		// Click chaining for line picking. The second click sets the direction from the first, and
		// a later click that turns back resets the chain so it starts a new segment. Each click
		// adds a mark and fills the traces between it and the previous click linearly: from trace
		// 5 at 0.10 to trace 8 at 0.16 the slope is 0.02, so traces 6 and 7 get 0.12 and 0.14.
		// Other pick types only repaint.
		rePicked = true;
		if (nClick == 1) {
			if (I > startPickerI) {
				direction = 1;
			} else {
				direction = -1;
			}
		} else if (nClick > 1) {
			if ((direction == 1 && I < startPickerI)
					|| (direction == -1 && I > startPickerI)) {
				nClick = 0;
			}
		}
		if (view.pickType == prepView.LINE_PICK) {
			_pickView.addMark(I, time);
			_pickView.repaint();
			if (nClick == 0) {
				startPickerI = I;
				startPickerT = time;
				nClick++;
			} else if (nClick >= 1) {
				float k = (time - startPickerT) / (float) (I - startPickerI);
				if (I >= startPickerI) {
					for (int j = startPickerI + 1; j < I; j++) {
						float t = startPickerT - k * (startPickerI - j);
						_pickView.addMark(j, t);
					}
				} else {
					for (int j = I + 1; j < startPickerI; j++) {
						float t = startPickerT - k * (startPickerI - j);
						_pickView.addMark(j, t);
					}
				}
				startPickerI = I;
				startPickerT = time;
				nClick++;
			}

		}
		_pickView.repaint();
	}

	/**
	 * clear all pick points
	 */
	public void clearAllPickedPoints() {
		// Acts only in time picking, when shotReceiverOffset is 3. It replaces pickMark with an
		// empty array of the same size, removes every shape from the pick layer and has the view
		// drop its picks.
		if (view.doc.shotReceiverOffset != 3) {
			return;
		}
		if (this._pickView == null) {
			return;
		}
		pickMark = new PickMark[this.nPickMark];
		rePicked = true;
		_pickView.layer.removeAllShapes();
		_pickView.repaint();
		view.removePickingPoint();
	}

	public void addSecondPlot() {
		// Switches to the split layout. The left side shows the pre-processing data, or the
		// current data again when there is none, at half the panel width; the right side holds the
		// color panel or _plot with a green border. The left side is drawn in color only when
		// processIndex is at least 2 and the previous process has color.
		has2Views = true;
		cgMemoryReader preReader = memorySegy.getMemoryPreSegyData(false);
		if (preReader == null) {
			preReader = memorySegy.getMemorySegyData(false);
		}
		Dimension size = this.getSize();
		int divider = size.width / 2;
		if (_preseisPlot == null) {
			_preseisPlot = new PreProcessPlot(preReader, view, divider,
					size.height, memorySegy.getMinXValue(), memorySegy
							.getMaxXValue());
		} else {
			_preseisPlot.reset(preReader, view, divider, size.height, memorySegy
					.getMinXValue(), memorySegy.getMaxXValue());
		}

		// All children are removed before the split pane is added, so the grid holds only the
		// split pane.
		removeAll();
		boolean hasColor = false;
		if (view.processType.processIndex - 1 > 0
				&& view.processType.hasColor(view.processType.processIndex - 1)) {
			hasColor = true;
		}
		_splitPane.setLeftComponent(_preseisPlot.getPanel(hasColor));

		add(_splitPane);

		if (view.processType.hasColor(view.processType.processIndex)) {
			int cindex = view.processType.processIndex;

			if (colorPlot != null) {
				colorPlot.reset(_reader, this.getWidth(), this.getHeight(),
						cindex, memorySegy.getMinXValue(), memorySegy
								.getMaxXValue());
			} else {
				colorPlot = new WPColorPanel(_reader, cindex, memorySegy
						.getMinXValue(), memorySegy.getMaxXValue(),
						this.getWidth(), this.getHeight(), view);
			}

			colorPlot.addProcessAction(view.processType
					.getActionName(cindex));
			colorPlot.setTopLeftLabel(view.processType
					.getProcessXLabel(cindex), view.processType
					.getProcessYLabel(cindex));
			colorPlot.setBorder(BorderFactory.createLineBorder(Color.green, 2));
			_splitPane.setRightComponent(colorPlot);
			// The overlay lookup runs once the color panel sits in the split pane, which is where
			// checkOverlayPlot looks for it.
			checkOverlayPlot();
		} else {
			_plot.setBorder(BorderFactory.createLineBorder(Color.green, 2));
			_splitPane.setRightComponent(_plot);
		}
		_splitPane.setDividerLocation(0.5);
	}

	public void setDividerMiddle() {
		_splitPane.setDividerLocation(0.5);
	}

	public void removeSecondPlot() {
		// The color panel is taken from the split pane before removeAll and then added back alone;
		// in black-and-white mode _plot is added back instead.
		has2Views = false;

		WPColorPanel colorPlane = null;
		if (view.processType.hasColor(view.processType.processIndex)) {

			colorPlane = (WPColorPanel) _splitPane.getRightComponent();
		}
		removeAll();

		if (view.processType.hasColor(view.processType.processIndex)) {
			add(colorPlane);
		} else {
			add(_plot);

		}
	}

	public void updatePlot(boolean hasColor) {
		// With a single view, the child is rebuilt as the color panel (reused through reset or
		// created) or as _plot, and overlays are checked. With two views, addSecondPlot rebuilds
		// the whole split layout.
		if (!has2Views) {

			removeAll();
			if (hasColor) {

				int cindex = view.processType.processIndex;

				if (colorPlot != null) {
					colorPlot.reset(_reader, this.getWidth(), this.getHeight(),
							cindex, memorySegy.getMinXValue(), memorySegy
									.getMaxXValue());
				} else {
					colorPlot = new WPColorPanel(_reader, cindex, memorySegy
							.getMinXValue(), memorySegy.getMaxXValue(),
							this.getWidth(), this.getHeight(), view);
				}

				colorPlot.addProcessAction(view.processType
						.getActionName(cindex));
				colorPlot.setTopLeftLabel(view.processType
						.getProcessXLabel(cindex), view.processType
						.getProcessYLabel(cindex));
				add(colorPlot);
			} else {
				add(_plot);
				_view.repaint();
			}
			checkOverlayPlot();
		} else {
			addSecondPlot();
		}
	}

	private void checkOverlayPlot() {

		// Adds the process's overlay file to the visible color panel when overlays are enabled,
		// the process has an overlay and the file exists; while _plot is showing nothing is added.
		if (!view.isOverlayEnabled()) {
			return;
		}
		if (view.processType.hasOverlayData(view.processType.processIndex)) {
			String file = view.processType
					.getOverlayFileName(view.processType.processIndex);

			Debug.printMessage("Read Overlay File: " + file);
			if (new File(file).exists()) {
				Component last = getComponent(getComponentCount() - 1);

				if (last instanceof WPColorPanel) {
					((WPColorPanel) last).addOverlayFile(file);
				} else if (last instanceof JSplitPane) {
					last = _splitPane.getRightComponent();
					((WPColorPanel) last).addOverlayFile(file);
				}
			}
		}

	}

	public void updateColor(int colorModel) {
		// Finds the color panel as the last child or the split pane's right side and returns if it
		// is neither; the pre-processing plot is updated too when it shows color.
		Component last = getComponent(getComponentCount() - 1);
		WPColorPanel wpColorPanel;

		if (last instanceof WPColorPanel) {
			wpColorPanel = (WPColorPanel) last;
		} else if (last instanceof JSplitPane) {
			last = _splitPane.getRightComponent();
			wpColorPanel = (WPColorPanel) last;
		} else {
			return;
		}
		wpColorPanel.updateColor(colorModel);

		if (_preseisPlot != null && _preseisPlot.hasColor()) {
			_preseisPlot.updateColor(colorModel);
		}
	}

	public void updateColor(float min, float max) {
		// Same lookup as updateColor(int), for a new value range; the parameters are saved
		// afterwards.
		Component last = getComponent(getComponentCount() - 1);
		WPColorPanel wpColorPanel;

		if (last instanceof WPColorPanel) {
			wpColorPanel = (WPColorPanel) last;
		} else if (last instanceof JSplitPane) {
			last = _splitPane.getRightComponent();
			wpColorPanel = (WPColorPanel) last;
		} else {
			return;
		}
		wpColorPanel.updateColor(min, max);

		if (_preseisPlot != null && _preseisPlot.hasColor()) {
			_preseisPlot.updateColor(min, max);
		}
		view.plotParameters.save();

	}

	public void setThickness(int thickness) {
		// Line thickness and color reach the pre-processing plot whatever its color mode.
		_pickView.setThickness(thickness);
		if (_preseisPlot != null) {
			_preseisPlot.setThickness(thickness);
		}
	}

	public void setColor(Color color) {
		_pickView.setColor(color);
		if (_preseisPlot != null) {
			_preseisPlot.setColor(color);
		}
	}

	public void updateColorBar(boolean zoomin) {
		// Acts only when the color panel is a direct child, not when it sits inside the split
		// pane.
		Component last = getComponent(getComponentCount() - 1);
		if (last instanceof WPColorPanel) {
			((WPColorPanel) last).updateColorBar(zoomin);
		}
	}

	public void showDiffPlot(boolean diff) {
		// The flag must be set before checkReader, which builds the new reader from it; the reader
		// is attached again only when that succeeds, and the panel is then laid out again.
		showDiff = diff;
		if (checkReader()) {
			_pipeline.setSeismicReader(_reader);
		}
		this.invalidate();
		this.validate();
		this.repaint();
	}

}
