package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.powerpick.FileUtility;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CrossSymbolPainter;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.PlusSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.math.editor.cgTaperFilterPanel;
import com.quavilio.jgeo.seismic.math.filters.cgTaperFilter;
import com.quavilio.jgeo.seismic.math.filters.cgTaperFilterProcess;
import com.quavilio.jgeo.seismic.math.filters.cgTaperFrequencyBoundary;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgDataSelector;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.util.cgRangeInt;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Listens to its own seismic view for mouse input, to the pipeline editor builder so that closing
 * the editor saves the display settings, and to the tracking picker so that its iterations drive
 * the status-bar progress.
 */
public class TimePickerPlot extends JPanel implements MouseListener, MouseMotionListener,
		cgEditorBuilderListener, TrackingPicker.IterationListener {

	public cgMemoryReader _reader = null;
	public cgSeismicPipeline _pipeline = null;
	public cgSeismicView _view = null;
	public cgSeismicPlot _plot = null;
	
	/**
	 * Red overlay whose main layer mirrors pickMark; every add, move and removal of a pick goes
	 * through its addMark and removeMark.
	 */
	PickView _pickView;// red
	/**
	 * Blue overlay; this class only clears its location layer and restyles its relocation symbols
	 * when the mark style changes.
	 */
	PickView _layerPick;// blue
	PickView _previousPick;
	
	/**
	 * Hidden until showTurningPoint(true); its symbols are tracked in turningpointMark, not in
	 * pickMark.
	 */
	PickView _tpPick; // turning point picks in cyan
	// color properties
	private cgTraceRasterizer rasterizer;
	private cgTraceAGC agcProcess;
	cgTraceNormalization normProcess;
	private cgSeismicTransformation transformation;
	private cgColorMap colorMap;
	
	// for taper filter
	private cgTaperFilterProcess taperFilter;
	
	// parent view
	TimePickerView view;

	// handle mouse position
	private JScrollBar jsb = null;
	private JScrollBar jsbV = null;

	/**
	 * mouseReleased and mouseExited do nothing unless this is set, so a plain click never finishes
	 * a range, delete or move gesture.
	 */
	private boolean isDragged = false; // set once the mouse moves while pressed
	/**
	 * 0-based trace index and time of the last anchor used by line, semi-automatic, delete and
	 * move picking; endPickerI closes the range on release.
	 */
	private int startPickerI;
	private int endPickerI;
	private float startPickerT;

	/**
	 * Stage of the current gesture: 1 on press, 2 while dragging, 3 when a delete range is being
	 * finished; _print_sample_val and setPickedMark branch on it.
	 */
	int mouseType;

	/**
	 * Number of points in the current line-pick chain; 0 means the next pick starts a new chain.
	 * Scrolling, a right click in line mode and each press in point mode reset it.
	 */
	int nClick = 0;
	/**
	 * Set to +1 or -1 on the second point of a chain; a later point that goes back past
	 * startPickerI resets nClick, so no line is drawn across the reversal.
	 */
	int direction;
	
	// -----------------------------------------
	// pick value
	int nPickMark; // number of pick points
	/**
	 * One slot per displayed trace, indexed from 0 while the plot's trace axis starts at 1; null
	 * means never picked, and time -1000 means the pick was removed but its symbol kept.
	 */
	PickMark[] pickMark;
	boolean rePicked; // after pick

	/**
	 * Four rows of pick-time snapshots, each as wide as the largest gather, filled by
	 * addPickTimeToVector and replayed by undoPicks and redoPicks.
	 */
	private float[][] undoList;
	/**
	 * undoIndex is the row currently shown and nIndex the newest valid row; both are -1 when
	 * empty, and redo is possible only while undoIndex is below nIndex.
	 */
	private int undoIndex;
	private int nIndex;

	// -----------------------------------------
	ArrayList turningpointMark;
	/**
	 * Vertices (1-based trace, time) of the polygon drawn in delete mode; removePicksPolygon
	 * deletes the picks inside it.
	 */
	private Vector points;

	/**
	 * Supplies every reader shown here, holds the flagged trace list read by setFlag and performs
	 * the lineup adjustment for lineupPicker.
	 */
	MemorySegy menorySegy;
	
	/**
	 * For shotReceiverOffset 2 or 3 loads the gather of view.doc.station, from the document's
	 * dedicated gather data when it exists and otherwise through menorySegy's wrapped reader.
	 * initTrackerParameter may read _reader's metadata, so it runs after init.
	 */
	public TimePickerPlot(TimePickerView view, cgSegyReader segyData) {
		this.view = view;
		menorySegy  = new MemorySegy( segyData,  this);

		// 1. get segy data
		if(view.doc.shotReceiverOffset==2) { // CRG
			if(view.doc.segy_crg_Data ==null)
				_reader = menorySegy.getMemorySegyData( view.doc.station, view.doc.moveoutType);
			else
				_reader = menorySegy.getMemorySegyData( view.doc.segy_crg_Data, view.doc.station, view.doc.moveoutType);
		}else if(view.doc.shotReceiverOffset==3) { // COG
			if(view.doc.segy_cog_Data ==null)
				_reader = menorySegy.getMemorySegyData( view.doc.station, view.doc.moveoutType);
			else
				_reader = menorySegy.getMemorySegyData(view.doc.segy_cog_Data, view.doc.station, view.doc.moveoutType);
		}

		init();
		initTrackerParameter();
	}

	/**
	 * Builds the display for traces n1 through n2 of the document; updatePlot(int, int, boolean)
	 * shows how that range becomes the data selector.
	 */
	public TimePickerPlot(TimePickerView view, cgSegyReader segyData, int n1, int n2) {
		this.view = view;
		menorySegy  = new MemorySegy( segyData,  this);

		// 1. get segy data
		_reader = menorySegy.getMemorySegyData( view.doc.moveoutType, n1, n2);
		init();
		initTrackerParameter();
	}
	
	
	/**
	 * Counts picks whose time lies in [0, 20); removed picks at -1000 and null slots are skipped,
	 * so 0 means the gather has no usable pick.
	 */
	public int hasAnyTracePicked()
	{
		int np=0;
		for (int i = 0; i < nPickMark; i++) {
			if(pickMark[i] == null) continue;
			if(pickMark[i].time >=0 && pickMark[i].time<20) np++;
		}		
		return np;
	}

	/**
	 * Returns at once without a reader. Otherwise builds the pipeline from view.plotParameters,
	 * wraps it in the view with the four PickView overlays, rebuilds the editors on the
	 * application frame, sets scale, axes and size, and finally resets the pick state; any
	 * exception is only logged, leaving a partly built panel.
	 */
	private void init() {

		if (_reader == null) {
			return;
		}

		try {

			// 2. define the trace AGC process.
			agcProcess = new cgTraceAGC();

			agcProcess.applyAGC( view.plotParameters.agc_apply);
			agcProcess.setUnits( view.plotParameters.agc_units);
			agcProcess.setWindowLength( view.plotParameters.agc_length);

			// 3. define the trace rasterizer to produce an image.
			rasterizer = new cgTraceRasterizer();

			rasterizer.setPlotType( view.plotParameters.rasterizer_plotType);
			rasterizer.setClippingValue( view.plotParameters.rasterizer_clipping_factor);
			// The rasterizer gets a clone, so edits made in the pipeline editor reach
			// view.plotParameters only when storePlotParameters copies the map back.
			if ( view.plotParameters.colorMap != null) {
				colorMap = (cgColorMap)  view.plotParameters.colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}
			
			// normalize traces
			normProcess = new cgTraceNormalization();

			// AGC, normalization and rasterizer are attached through their dedicated setters; the
			// taper filter is added later as an extra process, after the normalization settings
			// are applied.
			_pipeline = new cgSeismicPipeline( _reader);
			_pipeline.setName("Control Panel");

			// add process to pipeline.
			_pipeline.setTraceAGC( agcProcess);
			_pipeline.setTraceNormalization(normProcess);
			_pipeline.setTraceRasterizer( rasterizer);

			// set the data selector
			if ( view.plotParameters.data_selector_start > 0 &&  view.plotParameters.data_selector_end > 0)
			{
				// The selector is narrowed only when both stored keys are positive;
				// storePlotParameters stores -1 for a full range, which leaves the selector
				// untouched here.
				cgDataSelector dataSelector = _pipeline.getDataSelector();
				dataSelector.setPrimaryKeyStart( view.plotParameters.data_selector_start);
				dataSelector.setPrimaryKeyEnd( view.plotParameters.data_selector_end);
			}

			_pipeline.getTraceInterpolator().setInterpolationType( view.plotParameters.interpolation_type);

			// set the normalize mode
			normProcess.setNormalizationMode( view.plotParameters.normalization_type);
			normProcess.setScale( view.plotParameters.normalization_scale);
			normProcess.setNormalizationLimits( view.plotParameters.normalization_minLimit,  view.plotParameters.normalization_maxLimit);

			// add filter at the end of the pipeline
			taperFilter = new cgTaperFilterProcess();
			taperFilter.applyTaper( view.plotParameters.filter_apply);

			// filter options
			cgTaperFilter temp1 = taperFilter.getTaperFilter();

			// The four corner frequencies are written straight into the filter's boundary object,
			// the same fields storePlotParameters reads back.
			cgTaperFrequencyBoundary temp2 = temp1.getFrequencyBoundary();
			temp2._f1 =  view.plotParameters.f1;
			temp2._f2 =  view.plotParameters.f2;
			temp2._f3 =  view.plotParameters.f3;
			temp2._f4 =  view.plotParameters.f4;

			_pipeline.addProcess(taperFilter);

			_view = new cgSeismicView(_pipeline);
			_view.getMainView().setCacheMode(2);

			_view.addMouseListener(this);
			_view.addMouseMotionListener(this);
			_view.setPopupMenuEnabled(false);


	        // Each overlay is added both as a child and as a listener of the seismic view, so
	        // CommonView.seismicViewInvalidated keeps its transformation in step with the seismic
	        // one.
	        _pickView = new PickView();
	        _pickView.setColor(Color.red);
	        _view.addSeismicViewListener(_pickView);
	        _view.add(_pickView);
	        
	        _layerPick = new PickView();
	        _layerPick.setColor(Color.blue);
	        _view.addSeismicViewListener(_layerPick);
	        
	        _view.add(_layerPick);
	        
	        _previousPick = new PickView();
	        _previousPick.setColor(Color.green.darker());
	        
	        _view.addSeismicViewListener(_previousPick);
	        
	        _view.add(_previousPick);

	        
	        _tpPick = new PickView();
	        _tpPick.setColor(Color.cyan.darker());
	        
	        _tpPick.layer.setVisible(false);

	        
	        _view.addSeismicViewListener(_tpPick);
	        _view.add(_tpPick);
	        
	     
	        // The last call leaves the red pick overlay above the turning-point overlay raised
	        // just before it.
	        _view.moveViewToTop(_pickView);
	        _view.moveViewToTop(_tpPick);
	        _view.moveViewToTop(_pickView);
	        
			Frame frame = JOptionPane.getFrameForComponent(view);
			

			// The replacement pipeline editor carries an extra Filter tab bound to taperFilter.
			cgTaperFilterPanel filterPanel = new cgTaperFilterPanel(taperFilter);
			cgTabEditorBuilder builder = new cgPipelineEditorBuilder(_pipeline, _view);
			cgSeismicEditor editorFilter = new cgSeismicEditor(frame, "Taper Filter", (cgAbstractEditorBuilder) builder);
			builder.getPanels().add("Filter", filterPanel);
			_view.setPipelineEditor(_pipeline, editorFilter);			

			
			// The annotation and pipeline editors are rebuilt around their existing builders so
			// that both are owned by the application frame found above.
			cgSeismicEditor editor = _view.getAnnotationEditor();
			cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());
			_view.setAnnotationEditor(editorAnnotation);
			
			editor = _view.getPipelineEditor(_pipeline);
			cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
			_view.setPipelineEditor(_pipeline, editorPipeline);

			// get notified when the editor is closed
			cgAbstractEditorBuilder traceBuilder = editor.getBuilder();
			// Attached to the builder of the pipeline editor fetched just before it was replaced;
			// this makes closeEditor fire and store the settings.
			traceBuilder.addEditorBuilderListener(this);
			
			editor = null;

			// The trace axis scale comes from traces per inch and the reader's trace spacing, the
			// sample axis from inches per second and the sample rate; storePlotParameters reads
			// both scales back.
			transformation = new cgSeismicTransformation(
					view.plotParameters.transformation_tracesPerInch,
					0, _pipeline
							.getSeismicReader().getMetaData()
							.getDeltaTrace(),
					view.plotParameters.transformation_inchesPerSecond,
					2, _pipeline
							.getSeismicReader().getMetaData()
							.getSampleRate());

			_view.setTransformation(transformation);

			// create the seismic plot.
			_plot = new cgSeismicPlot(_view, 7, 5);

			// set the scaling
			if ( view.plotParameters.scaleX != 1 &&  view.plotParameters.scaleY != 1)
				_view.scaleTo( view.plotParameters.scaleX,  view.plotParameters.scaleY);

			// access to the scroll bar
			jsb = _plot.getHorizontalScrollBar();
			// Both scroll bars reset nClick on every change, so a line pick never joins points
			// across a scroll.
			jsb.addAdjustmentListener(new JScrollBarHandler());
			
			jsbV = _plot.getVerticalScrollbar();
			jsbV.addAdjustmentListener(new JScrollBarHandler());


			// scrollType 1 restores the positions saved by updateScrollBar.
			if (view.scrollType == 1) {
				jsb.setValue( view.plotParameters.scrollValue);
				jsbV.setValue(view.plotParameters.vscrollValue);
		    }

			// Two blank-labelled trace axes replace the defaults before the axes are rebuilt.
			_plot.removeAllTraceAxes();
			_plot.addTraceAxis("  ", 10.0, true);
			_plot.addTraceAxis(" ", 10.0, false);
			_plot.updateTraceAxes();

			_plot.setSampleGridLine(true);
			_plot.updateSampleAxes();

			_plot.setTopLabel("Receiver Offset and Elevation");
			_plot.updateMiscAnnotation();

			// Plot size is the frame size less fixed margins: a 1200 x 900 frame gives 1180 x 740
			// on Windows and 1180 x 710 elsewhere.
			int W = view.frameW - 20;
			int H = view.frameH - 160;
			
			String osname = System.getProperty("os.name");
			if (!osname.toLowerCase().startsWith("windows")) {
				H = view.frameH - 190;
			}

			_plot.setPreferredSize(new Dimension(W, H));
			
			this.setLayout(new BorderLayout());
			this.add(_plot);

			// for pick
			setUndoList();
			
			// setForPick needs _pickView and view.doc ready and setFlag needs the pipeline, so
			// both run only after the view is built.
			setForPick();
			setFlag();
			
			message();
			
		} catch (Exception e) {
				Debug.printStackTrace(e);
		}
		

	}

	/**
	 * Clears the pick overlays, allocates an empty pickMark sized to the current trace count, then
	 * reloads stored picks; the array must exist before setPickedTrace because addMark indexes it.
	 */
	private void setForPick() {
		_pickView.init();
		
		_layerPick.init();
		_previousPick.init();
		
		nPickMark = view.doc.getCurrentTraceCount();
		
		pickMark = new PickMark[nPickMark];

		rePicked = false;

		setPickedTrace();

		int initPickType = view.pickType;
		if( initPickType == 13)	{ // turning point pick
			setTurningpointPick();
		}
		
		// -1 and -1000 mean the manual line tracker has no previous point.
		trackerTrace = -1; trackerTime = -1000;
		
		// A half-drawn delete polygon from the previous gather is discarded.
		if(points!=null) clearTempPolygon();
	}

	/**
	 * Saves both scroll positions into plotParameters for the next scrollType 1 restore.
	 */
	public void updateScrollBar() {
		view.plotParameters.scrollValue = jsb.getValue();
		view.plotParameters.vscrollValue = jsbV.getValue();		
	}

	
	/**
	 * Type 1 scrolls back and type 2 forward by one block increment; other values do nothing.
	 */
	public void setScrollBar(int type) {

		int current = jsb.getValue();
		int step = jsb.getBlockIncrement();
		if (type == 1) {
			jsb.setValue(current - step);
		} else if (type == 2) {
			jsb.setValue(current + step);
		}

	}

	/**
	 * Vertical counterpart: type 1 decreases and type 2 increases the bar value by one block
	 * increment.
	 */
	public void setScrollBarV(int type) {

		int current = jsbV.getValue();
		int step = jsbV.getBlockIncrement();
		if (type == 1) {
			jsbV.setValue(current - step);
		} else if (type == 2) {
			jsbV.setValue(current + step);
		}

	}

	/**
	 * For shotReceiverOffset 2 or 3 fetches the gather of view.doc.station again, swaps it into
	 * the pipeline, then resets the model extent, the picks, the highlighted traces, the scroll
	 * position and the axes.
	 */
	public void updatePlot() {
		
		if(view.doc.shotReceiverOffset==2) {
			// set common receiver trace
			if(view.doc.segy_crg_Data ==null) _reader = menorySegy.getMemorySegyData( view.doc.station, view.doc.moveoutType);
			else _reader = menorySegy.getMemorySegyData( view.doc.segy_crg_Data, view.doc.station, view.doc.moveoutType);
		}else if(view.doc.shotReceiverOffset==3) {
			
			// set common offset trace
			if(view.doc.segy_cog_Data ==null) _reader = menorySegy.getMemorySegyData( view.doc.station, view.doc.moveoutType);
			else _reader = menorySegy.getMemorySegyData( view.doc.segy_cog_Data, view.doc.station, view.doc.moveoutType);
		}
		
		_pipeline.setSeismicReader(_reader);

		int n = view.doc.getCurrentTraceCount();
		// A negative stored end means full range, so the selector is reset to keys 1 through n for
		// the new trace count.
		if ( view.plotParameters.data_selector_end < 0)
		{
			_pipeline.getDataSelector().setPrimaryKeyStart(1);
			_pipeline.getDataSelector().setPrimaryKeyEnd(n);
		}

		// The model bounding box follows the new reader's limits, and setDirtyMark marks the
		// cached image stale before the repaint.
		_plot.getView().getMainView().getModel().setBoundingBox(_pipeline.getVirtualModelLimits());
		
		_view.getMainView().setDirtyMark(true);
		_view.getMainView().repaint();
		
		// Picks and highlights are reloaded for the new gather, since pickMark is sized to the
		// trace count.
		setForPick();
		setFlag();
		
		// Without scrollType 1 the horizontal bar returns to the start while the vertical one
		// keeps its position.
		if (view.scrollType == 1) {
			jsb.setValue(view.plotParameters.scrollValue);
			jsbV.setValue(view.plotParameters.vscrollValue);
		} else {
			jsb.setValue(0);
		}

		_plot.updateTraceAxes();
		_plot.setSampleGridLine(true);
		_plot.updateSampleAxes();

	}

	
	
	public void updatePlot(int n1, int n2) {
		updatePlot(n1, n2, true);
	}
	
	/**
	 * moveScrollBar false keeps the current scroll position; updateTrace uses it after kill or
	 * reverse edits.
	 */
	private void updatePlot(int n1, int n2, boolean moveScrollBar) {
		
		_reader = menorySegy.getMemorySegyData(view.doc.moveoutType, n1, n2);
		_pipeline.setSeismicReader(_reader);

		if ( view.plotParameters.data_selector_end < 0) {
			_pipeline.getDataSelector().setPrimaryKeyStart(1);
			// The range is inclusive: n1 = 41 and n2 = 88 select keys 1 through 48.
			_pipeline.getDataSelector().setPrimaryKeyEnd(n2-n1+1);
		}
		
		_plot.getView().getMainView().getModel().setBoundingBox(_pipeline.getVirtualModelLimits());
		
		_view.getMainView().setDirtyMark(true);
		_view.getMainView().repaint();
		
		setForPick();
		setFlag();
		
		if(moveScrollBar) {
			if (view.scrollType == 1) {
				jsb.setValue(view.plotParameters.scrollValue);
				jsbV.setValue(view.plotParameters.vscrollValue);
			} else {
				jsb.setValue(0);
			}
			
		}
		
		_plot.updateTraceAxes();
		_plot.setSampleGridLine(true);
		_plot.updateSampleAxes();
		
	}
	
	//
	// -----------------------------------------
	// Kill Reverse
	// -----------------------------------------
	
	private void updateTrace() {

		// Reloads after kill or reverse flags change so the edited traces are redrawn. Modes 2 and
		// 3 refetch the station gather, first saving scroll positions when they will be restored;
		// other modes refetch the current shot's trace range without moving the scroll bars.
		if(view.doc.shotReceiverOffset==2 || view.doc.shotReceiverOffset==3) {
			
			if (view.scrollType == 1) {
				updateScrollBar();
			} 
			updatePlot();
		} else {
			
			int startTraceIndex = view.doc.shots[view.doc.thShot].start;
			int endTraceIndex = view.doc.shots[view.doc.thShot].end;
			
			updatePlot(startTraceIndex, endTraceIndex, false);
		}
		
	}
	
	// -----------------------------------------
	// -----------------------------------------
	
	private void setFlag() {
		// Clears all highlighting, then highlights each trace index listed in menorySegy.vFlag;
		// without a list nothing stays highlighted.
		_pipeline.removeAllHighlighting();
		
		ArrayList vFlag = menorySegy.vFlag;
		if(vFlag==null) return;
		
		for(int i=0; i<vFlag.size(); i++) {
			Integer I = (Integer) vFlag.get(i);
			int k = I.intValue();
			_pipeline.highlightTrace(k, true);
		}

	}
	
	
	/**
	 * Turning points are rebuilt from view.turningPoint each time they are shown.
	 */
	public void showTurningPoint(boolean b)
	{
		_tpPick.layer.setVisible(b);
		if(b) setTurningpointPick();
		this.repaint();
	}
	
	
	/**
	 * Each entry of view.turningPoint is a list of points; only entries whose first point's viewID
	 * equals the current shot's ID are drawn, each point on the trace found from its receiver ID.
	 */
	private void setTurningpointPick()	
	{
		_tpPick.init();
		
		if(turningpointMark == null) turningpointMark = new ArrayList();
		else turningpointMark.clear();
		
		Shot s = view.doc.getCurrentShot();
		int shotID = s.shotID;
		
		ArrayList turningPoint = view.turningPoint;
		int size = turningPoint.size();
		
		
		for (int i = 0; i < size; i++) {
			ArrayList points = (ArrayList) turningPoint.get(i);
			Point p = (Point) points.get(0);
			int sid = p.viewID;
			if (shotID != sid) continue;
			
			float t = 0;
			int np = points.size();
			for (int j = 0; j < np; j++) {
				p = (Point) points.get(j);
				int index = view.doc.getReceiverSequencefromID(p.id);
				// Stored times get the trace's moveOutTime added to match displayed times unless
				// neither moveout nor elevation correction is active.
				if(view.doc.moveoutType == TimePickerDoc.NO_MOVEOUT && view.doc.applyElevation == 0) t = p.t;
				else t = p.t + view.doc.traces[index].moveOutTime;
				
				_tpPick.addTurningpoingMark(index, t);
			}
			
		}
		
	}
	
	/**
	 * lr true adds a mark on trace it; false removes the mark on that trace whatever t is.
	 */
	private void turningpoint(int it, float t, boolean lr)
	{
		if(lr) _tpPick.addTurningpoingMark(it, t);
		else _tpPick.removeTurningpointMark(it, t);
	}
	
	
	
	// ----------------------------
	// event hook from seismic editor.
	//
	public void closeEditor(cgEditorBuilderEvent e) {
		storePlotParameters();
	}

	/**
	 * Copies the settings back from the live pipeline objects into view.plotParameters and saves
	 * them, so the next panel built by init starts with the same display.
	 */
	private void storePlotParameters() {

		view.plotParameters.rasterizer_plotType = rasterizer.getPlotType();
		view.plotParameters.rasterizer_clipping_factor = rasterizer
				.getClippingValue();

		view.plotParameters.agc_apply = agcProcess.isApplied();
		view.plotParameters.agc_units = agcProcess.getUnits();
		view.plotParameters.agc_length = agcProcess.getWindowLength();

		view.plotParameters.normalization_type = normProcess
				.getNormalizationMode();
		view.plotParameters.normalization_scale = normProcess.getScale();
		view.plotParameters.normalization_minLimit = normProcess
				.getNormLimitMin();
		view.plotParameters.normalization_maxLimit = normProcess
				.getNormLimitMax();

		view.plotParameters.interpolation_type = _pipeline
				.getTraceInterpolator().getInterpolationType();

		view.plotParameters.transformation_tracesPerInch = transformation
				.getTraceScale();
		view.plotParameters.transformation_inchesPerSecond = transformation
				.getSampleScale();

		view.plotParameters.colorMap = (cgColorMap) rasterizer.getColorMap()
				.clone();

		// filter options
		cgTaperFilter temp1 = taperFilter.getTaperFilter();
		cgTaperFrequencyBoundary temp2 = temp1.getFrequencyBoundary();
		view.plotParameters.filter_apply = taperFilter.isApplied();
		view.plotParameters.f1 = temp2._f1;
		view.plotParameters.f2 = temp2._f2;
		view.plotParameters.f3 = temp2._f3;
		view.plotParameters.f4 = temp2._f4;

		// Only a start key above 1 counts as a selection; otherwise -1 is stored, which makes init
		// skip the selector and updatePlot reset it to the full range.
		if (_pipeline.getDataSelector().getPrimaryKeyStart() > 1) {
			view.plotParameters.data_selector_start = _pipeline
					.getDataSelector().getPrimaryKeyStart();
			view.plotParameters.data_selector_end = _pipeline.getDataSelector()
					.getPrimaryKeyEnd();
		} else {
			view.plotParameters.data_selector_start = -1;
			view.plotParameters.data_selector_end = -1;
		}

		updateScrollBar();
		view.plotParameters.savePlotParms();
	}

	//
	// -----------------------------------------
	// Transformation
	// -----------------------------------------
	//

	public void updateTransformation(double tracesPerInch,
			double inchesPerSecond) {
		transformation.setTraceScale(tracesPerInch);
		transformation.setSampleScale(inchesPerSecond);
	}

	

	//
	// -----------------------------------------
	// message
	// -----------------------------------------
	//
	public void message(String str, int index, int number) {
		// Progress is (index + 1) / number while the text shows index itself: index 4 of 10 shows
		// "4 / 10" with progress 0.5.
		float v = (float) (index + 1) / number;
		view.getStatusBar().setText(str + index + " / " + number);
		view.getStatusBar().setProgressValue(v);
	}

	public void message() {
		view.getStatusBar().setText(" ");
		view.getStatusBar().setProgressValue(0);
	}

	//
	// -----------------------------------------
	// dispose
	// -----------------------------------------
	//
	public void dispose() {

		// Drops references so the panel's data can be collected; menorySegy and three of the
		// overlays get their own dispose call.
		_reader = null;
		_pipeline = null;
		_view = null;
		_plot = null;

		rasterizer = null;
		agcProcess = null;
		normProcess = null;

		colorMap = null;

		if (_pickView != null) _pickView.dispose();
		_pickView = null;

		if (_layerPick != null) _layerPick.dispose();
		_layerPick = null;

		if (_previousPick != null) _previousPick.dispose();
		_previousPick = null;

		pickMark = null;

		view = null;

		jsb = null;
		jsbV = null;
		
		if( menorySegy != null) menorySegy.dispose();
		menorySegy = null;
		
		System.gc();
	}
	
	
	//
	// ---------------------------------------------------------
	// This class is for Trace Picking
	// ---------------------------------------------------------
	//
	public class PickView extends CommonView {
		/**
		 * PickView draws in model coordinates of (1-based trace, time) on three layers: layer for
		 * picks, turning points and the velocity line, locLayer for relocation times, tempLayer
		 * for delete polygons and selections.
		 */
		public static final int FROM_PICKER = 0;
		public static final int FROM_SHOTMAP = 1;
		cgContainerModel model;
		cgShapeListLayer layer;
		cgShapeListLayer locLayer;
		cgShapeListLayer tempLayer;
		cgGraphicAttribute attr;
		cgGraphicAttribute tempAttr;
		cgGraphicAttribute attrLine;
		cgGraphicAttribute locAttr;
		cgLine line;

		StarSymbolPainter spainter;
		CrossSymbolPainter cpainter;
		PlusSymbolPainter ppainter;
		DotSymbolPainter dpainter;

		// range of picks selected for moving
		int startIndex = -1;
		/**
		 * Inclusive range chosen by colorTempPicker, -1 when none; hasMove records whether
		 * moveTempPicker shifted it since.
		 */
		int endIndex = -1;
		boolean hasMove = false;

		
		// for  Velocity measurement
		float velocityX, velocityY, velocityZ, velocityT, startN;
		
		
		
		/**
		 * All four graphic attributes share the one model; attr's colour is set later by setColor,
		 * the others keep fixed colours.
		 */
		public PickView() {
			super();
			model = new cgContainerModel();

			layer = new cgShapeListLayer();
			locLayer = new cgShapeListLayer();
			tempLayer = new cgShapeListLayer();

			setModel(model);
			setTransformation(new cgTransformation());

			model.addLayer(layer);
			model.addLayer(locLayer);
			model.addLayer(tempLayer);

			spainter = new StarSymbolPainter();
			cpainter = new CrossSymbolPainter();
			ppainter = new PlusSymbolPainter();
			dpainter = new DotSymbolPainter();

			attr = new cgGraphicAttribute(model);
			attr.setLineWidth(1f);

			attrLine = new cgGraphicAttribute(model);
			attrLine.setLineWidth(2f);
			attrLine.setLineColor(Color.green.darker());

			tempAttr = new cgGraphicAttribute(model);
			tempAttr.setLineWidth(2f);
			tempAttr.setLineColor(Color.cyan);
			tempAttr.setFillColor(Color.cyan);

			locAttr = new cgGraphicAttribute(model);
			locAttr.setLineWidth(2f);
			locAttr.setLineColor(Color.blue);
			locAttr.setFillColor(Color.blue);

		}

		/**
		 * tempLayer is left as is; callers clear polygons separately.
		 */
		public void init() {
			layer.removeAllShapes();
			locLayer.removeAllShapes();
			this.repaint();
		}

		public void setColor(Color color) {
			if (color == null)
				color = Color.red;
			attr.setLineColor(color);
			attr.setFillColor(color);
		}

		/**
		 * Builds relocation data for a shot gather (shotReceiverOffset 1 only) from the current
		 * picks and ShotRelocationParametersDialog. Only traces whose traces[i].d is at most
		 * maxOffset and whose pick is positive take part; times holds a predicted time for those
		 * and -1000 elsewhere.
		 */
		private RelocationInfo getRelocateTTime()
		{
			if (view.doc.shotReceiverOffset != 1) return null;
			if( pickMark == null) return null;
			
			int numTraces = pickMark.length;
			float [] times = new float [numTraces];
			for (int i = 0; i < numTraces; i++)
			{
				times[i] = -1000;
			}
			ShotRelocationParametersDialog instance = ShotRelocationParametersDialog.getInstance(JOptionPane.getFrameForComponent(this));
			// The dialog misfit is divided by 1000 to compare with the RMS in pick-time units: 5
			// becomes 0.005.
			float maxMisfit = instance.getMaxMisfit() / 1000.0f;
			float maxOffset = instance.getMaxOffset();
			float nearSurfaceVelocity = instance.getNearSurfaceVelocity();
			
			int numVel = 0;
			// A negative dialog velocity means derive one: the mean of traces[i].d over the
			// moveout-corrected pick time, so 300 / 0.2 and 600 / 0.3 average to 1750.
			if (nearSurfaceVelocity < 0) {
				float totalVel = 0;
				for (int i = 0; i < numTraces; i++) {
					if (view.doc.traces[i].d > maxOffset) continue;
					if (pickMark[i] == null || pickMark[i].time <= 0) continue;
	
					numVel++;
					float time = pickMark[i].time;
					if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
						time -= view.doc.traces[i].moveOutTime;
					}
					totalVel += view.doc.traces[i].d / time;
				}
				if (numVel == 0) {
					String msg = "No picked time to calculate the near surface velocity";
					view.getStatusBar().setText(msg);
					return null;
				}
				nearSurfaceVelocity = totalVel / numVel;
			} 	
			
			view.getStatusBar().setText("");		
			float rms = 0.0f;
			numVel = 0;
			ArrayList<Float> xs = new ArrayList<Float>();
			ArrayList<Float> ys = new ArrayList<Float>();
			ArrayList<Float> zs = new ArrayList<Float>();
			ArrayList<Float> ts = new ArrayList<Float>();
			// Second pass: predicted time from getTimeWithVelocityReduction, squared residual
			// against the corrected pick, and the receiver coordinates and times later handed to
			// Relocation.geom1.
			for (int i = 0; i < numTraces; i++) {
				if (view.doc.traces[i].d > maxOffset) continue;
				if (pickMark[i] == null || pickMark[i].time <= 0) continue;
	
				times[i] = this.getTimeWithVelocityReduction(i, view.doc.traces[i].d, nearSurfaceVelocity);
				float time = pickMark[i].time;
				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					time -= view.doc.traces[i].moveOutTime;
				}
				numVel++;
				rms += (times[i] - time) * (times[i] - time);
				xs.add(view.doc.traces[i].recX);
				ys.add(view.doc.traces[i].recY);
				zs.add(view.doc.traces[i].recZ);
				ts.add(time);
			}
			// When no trace qualifies numVel is 0 here; numReceivers 0 then makes
			// drawRelocationTTime treat the result as a failure.
			rms = (float) Math.sqrt(rms / numVel);
			RelocationInfo info = new RelocationInfo();
			info.times = times;
			info.numReceivers = numVel;
			info.nearSurfaceVelocity = nearSurfaceVelocity;
			info.x = view.doc.getCurrentShot().x;
			info.y = view.doc.getCurrentShot().y;
			info.z = view.doc.getCurrentShot().z;
			info.xs = new float[numVel];
			info.ys = new float[numVel];
			info.zs = new float[numVel];
			info.ttimes = new float[numVel];
			for (int i = 0; i < numVel; i++) {
				info.xs[i] = xs.get(i);
				info.ys[i] = ys.get(i);
				info.zs[i] = zs.get(i);
				info.ttimes[i] = ts.get(i);
			}
			
			// Display rounding: rms 0.012345 gives 1234 and then 12.34, shown in the message as
			// ms.
			if (rms < maxMisfit) {
				int intRMS = (int)(rms * 100000);
				rms = intRMS / 100.0f;
				String msg = "Traveltime RMS misfit, " + rms + " ms, is within the allowed range. No relocation is needed.";
				view.getStatusBar().setText(msg);
				// NaN in x tells drawRelocationTTime to draw the predicted times but skip the
				// relocation solve.
				info.x = Float.NaN;
				
			}
			return info;
		}

		/**
		 * Shot-map variant: offsets are 3D distances from the point in view.doc.getRelocation()
		 * (with the current shot's z) to each receiver, messages go to the shot dialog, and a
		 * misfit within range returns null instead of a flagged result.
		 */
		private RelocationInfo getShotMapRelocateTTime()
		{
			if (view.doc.shotReceiverOffset != 1) return null;
			if( pickMark == null) return null;
			
			float [] coords = view.doc.getRelocation();
			if( coords == null) return null;
			float x = coords[0];
			float y = coords[1];
			int numTraces = pickMark.length;
			float [] times = new float [numTraces];
			float [] offsets = new float [numTraces];
			for (int i = 0; i < numTraces; i++)
			{
				times[i] = -1000;
				// Compute distance
				float z = view.doc.getCurrentShot().z;
				double d = (view.doc.traces[i].recX - x) * (view.doc.traces[i].recX - x) +
				           (view.doc.traces[i].recY - y) * (view.doc.traces[i].recY - y) +
				           (view.doc.traces[i].recZ - z) * (view.doc.traces[i].recZ - z);
				offsets[i] = (float)Math.sqrt(d);
			}
			ShotRelocationParametersDialog instance = ShotRelocationParametersDialog.getInstance(JOptionPane.getFrameForComponent(this));
			float maxMisfit = instance.getMaxMisfit() / 1000.0f;
			float maxOffset = instance.getMaxOffset();
			float nearSurfaceVelocity = instance.getNearSurfaceVelocity();
			
			
			int numVel = 0;
			if (nearSurfaceVelocity < 0) {
				float totalVel = 0;
				for (int i = 0; i < numTraces; i++) {
					if (offsets[i] > maxOffset) continue;
					if (pickMark[i] == null || pickMark[i].time <= 0) continue;
	
					numVel++;
					float time = pickMark[i].time;
					if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
						time -= view.doc.traces[i].moveOutTime;
					}
					totalVel += offsets[i] / time;
				}
				if (numVel == 0) {
					String msg = "No picked time to calculate the near surface velocity";
					view.updateShotDialogMessage(msg);
					return null;
				}
				nearSurfaceVelocity = totalVel / numVel;
			} 			
			
			float rms = 0.0f;
			numVel = 0;
			for (int i = 0; i < numTraces; i++) {
				if (offsets[i] > maxOffset) continue;
				if (pickMark[i] == null || pickMark[i].time <= 0) continue;
	
				numVel++;
				times[i] = this.getTimeWithVelocityReduction(i, offsets[i], nearSurfaceVelocity);
				float time = pickMark[i].time;
				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					time -= view.doc.traces[i].moveOutTime;
				}
				rms += (times[i] - time) * (times[i] - time);
			}
			rms = (float) Math.sqrt(rms / numVel);
			if (rms < maxMisfit) {
				int intRMS = (int)(rms * 100000);
				rms = intRMS / 100.0f;
				String msg = "Traveltime RMS misfit, " + rms + " ms, is within the allowed range. No relocation is needed.";
				view.updateShotDialogMessage(msg);
				return null;
			}
			RelocationInfo info = new RelocationInfo();
			info.times = times;
			info.numReceivers = numVel;
			return info;
		}
		/**
		 * where 0 is the picker and 1 the shot map. Replaces locLayer with one symbol per trace
		 * having both a pick and a non-negative predicted time, then for the picker solves the
		 * relocation unless flagged; returns the receiver count used, or -1 when no info was
		 * built.
		 */
		private int drawRelocationTTime(int where)  // 0 picker, 1 shot map
		{
			RelocationInfo info = null;
			float [] times = null;
			if(where == 0) {
				info = getRelocateTTime();
				if(info != null) times = info.times;
			}
			else if(where == 1) {
				info = getShotMapRelocateTTime();
				if(info != null) times = info.times;
			}
			boolean success = true;
			if (info == null || times == null || info.numReceivers == 0) {
				success = false;
			}
			
			cgSymbol symbol = null;
			
			locLayer.removeAllShapes();
			if (success) {
				for (int i = 0; i < times.length; i++) {
					if (pickMark[i] == null || pickMark[i].time < 0 || times[i] < 0) continue;
					
					float time = times[i];
					
					// markType 1 to 5 selects star, cross, plus, thin plus or small dot, the same
					// styles addMark uses.
					switch (view.markType) {
					case 1:
						symbol = new cgSymbol(i + 1, time, 10.0, 10.0, 5, spainter, false, true);
						break;
					case 2:
						symbol = new cgSymbol(i + 1, time, 10.0, 10.0, 5, cpainter, false, true);
						break;
					case 3:
						symbol = new cgSymbol(i + 1, time, 10.0, 10.0, 5, ppainter, false, true);
						break;
					case 4:
						symbol = new cgSymbol(i + 1, time, 10.0, 1.0, 5, ppainter, false, true);
						break;
					case 5:
						symbol = new cgSymbol(i + 1, time, 2.0, 2.0, 5, dpainter, false, true);
						break;
					}
					symbol.setAttribute(locAttr);
					locLayer.addShape(symbol);
				}
				
				if (where == 0) {
					if (!Float.isNaN(info.x)) {					
						Relocation relocation = new Relocation();
						ShotRelocationParametersDialog instance = ShotRelocationParametersDialog.getInstance(JOptionPane.getFrameForComponent(this));
						float nearSurfaceVelocity = instance.getNearSurfaceVelocity();
						if (nearSurfaceVelocity < 0) { // No near surface velocity, use the average velocity
							nearSurfaceVelocity = info.nearSurfaceVelocity;
						}
						// geom1 receives the corrected pick times and receiver coordinates
						// collected by getRelocateTTime; the solved x and y go to the view with
						// the receiver count.
						relocation.geom1(info.numReceivers, info.x, info.y, info.z, info.xs, info.ys, info.zs, info.ttimes, nearSurfaceVelocity);
						view.updateShotRelocation(relocation.getXCoord(), relocation.getYCoord(), info.numReceivers);
					}
				}
			}
			else {
				if (where == 0){
					// -1 values report a failed relocation to the view.
					view.updateShotRelocation(-1, -1, -1);
				}
			}
			if (info != null) {
				return info.numReceivers;
			}
			return -1;
		}		

		public int relocateCurrentShot() {
			return this.drawRelocationTTime(1);
		}

		public void relocateCurrentShotFromPicker() {
			this.drawRelocationTTime(0);			
		}

		/**
		 * Straight-ray time offset / velocity, plus moveOutTime when moveout or elevation
		 * correction is on: 450 / 1500 gives 0.3, and a moveout of 0.02 makes it 0.32.
		 */
		private float getTimeWithVelocityReduction(int index, float offset, float nearSurfaceVelocity) {
			Trace trace = view.doc.traces[index];
			float time = offset / nearSurfaceVelocity;
			if(view.doc.moveoutType > 0 || view.doc.applyElevation != 0)
			{
				time += trace.moveOutTime;
			}
			return time;
		}
		
		/**
		 * Redraws the existing relocation symbols at their anchors in the current markType style;
		 * returns early when locLayer is empty.
		 */
		public void updateRelocationTTime()
		{
			cgSymbol symbol = null;
			int numSymbols = locLayer.getTotalShapes();
			if( numSymbols == 0) return ;
			cgSymbol [] newSymbols = new cgSymbol[numSymbols];
			for(int i = 0; i < numSymbols; i++)
			{
				symbol = (cgSymbol) locLayer.getShape(i);
				double x = symbol.getAnchorX();
				double y = symbol.getAnchorY();
				
				switch (view.markType) {
				case 1:
					symbol = new cgSymbol(x, y, 10.0, 10.0, 5, spainter, false, true);
					break;
				case 2:
					symbol = new cgSymbol(x, y, 10.0, 10.0, 5, cpainter, false, true);
					break;
				case 3:
					symbol = new cgSymbol(x, y, 10.0, 10.0, 5, ppainter, false, true);
					break;
				case 4:
					symbol = new cgSymbol(x, y, 10.0, 1.0, 5, ppainter, false, true);
					break;
				case 5:
					symbol = new cgSymbol(x, y, 2.0, 2.0, 5, dpainter, false, true);
					break;
				}
				symbol.setAttribute(locAttr);
				newSymbols[i] = symbol;
			}
			locLayer.removeAllShapes();
			for (int i = 0; i < numSymbols; i++) {
				locLayer.addShape(newSymbols[i]);
			}
			this.repaint();
		}
		
		
		/**
		 * Adds a display-only symbol for a time given without moveout: the trace's moveOutTime is
		 * added when moveout or elevation correction is on, and pickMark is not touched.
		 */
		public void addOverLayMark(int i, float t) {
			cgSymbol symbol = null;

			if(view.doc.moveoutType != TimePickerDoc.NO_MOVEOUT || view.doc.applyElevation != 0)
			{
				t += view.doc.traces[i].moveOutTime;
			}
				
			switch (view.markType) {
			case 1:
				symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, spainter, false, true);
				break;
			case 2:
				symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, cpainter, false, true);
				break;
			case 3:
				symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, ppainter, false, true);
				break;
			case 4:
				symbol = new cgSymbol(i + 1, t, 10.0, 1.0, 5, ppainter, false, true);

				break;
			case 5:
				symbol = new cgSymbol(i + 1, t, 2.0, 2.0, 5, dpainter, false, true);
				
				break;
			}

			symbol.setAttribute(attr);
			layer.addShape(symbol);
		}

		/**
		 * Creates the symbol on a trace's first pick and afterwards only moves it, so each trace
		 * has one pick symbol; its style is fixed at creation, and updatePickMark recreates
		 * symbols to restyle.
		 */
		public void addMark(int i, float t) {
			if (pickMark[i] == null) {

				cgSymbol symbol = null;
				switch (view.markType) {
				case 1:
					symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, spainter, false, true);
					break;
				case 2:
					symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, cpainter, false, true);
					break;
				case 3:
					symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, ppainter, false, true);
					break;
				case 4:
					symbol = new cgSymbol(i + 1, t, 10.0, 1.0, 5, ppainter, false, true);
					break;
				case 5:
					symbol = new cgSymbol(i + 1, t, 2.0, 2.0, 5, dpainter, false, true);
					break;
				}

				symbol.setAttribute(attr);
				pickMark[i] = new PickMark(i, t, symbol);
				layer.addShape(symbol);

			} else {
				pickMark[i].time = t;
				pickMark[i].symbol.setAnchor(1 + i, t);
			}
		}

		
		/**
		 * Keeps the symbol but parks it at -1000, outside the plotted times; indexes past the
		 * array and never-picked traces are ignored.
		 */
		private void removeMark(int i, float t) {
			if ( i < pickMark.length && pickMark[i] != null) {
				pickMark[i].time = -1000;
				pickMark[i].symbol.setAnchor(1 + i, -1000);
			} else {
				return;
			}
		}

		
		
		/**
		 * Replaces any turning point already on trace i, so each trace holds at most one, always
		 * drawn as a star.
		 */
		public void addTurningpoingMark(int i, float t) {
			cgSymbol symbol = null;
			
			symbol = new cgSymbol(i + 1, t, 10.0, 10.0, 5, spainter, false, true);
			
			removeTurningpointMark(i, t);
			
			symbol.setAttribute(attr);
			layer.addShape(symbol);
			turningpointMark.add(new PickMark(i, t, symbol));
		}
		
		
		/**
		 * Matches on trace index only and removes the first match.
		 */
		public void removeTurningpointMark(int id, float t) {
			int n  = turningpointMark.size();
			for (int i = 0; i < n; i++) {
				PickMark mark = (PickMark) turningpointMark.get(i);
				if(mark.id == id)
				{
					layer.removeShape(mark.symbol);
					turningpointMark.remove(i);
					return ;
				}
			}
		}
		
		
		
		
		public void dispose() {
			model = null;
			layer = null;
			spainter = null;
			cpainter = null;
			ppainter = null;
			dpainter = null;

			attr = null;
			line = null;
		}
		
		// draw line for Apparent velocity -- start point
		public void setInitValue(float x, float y, float z, float t, int n) {
			// startN is the 1-based trace number callers pass (trace_num + 1).
			velocityX = x;
			velocityY = y;
			velocityZ = z;
			velocityT = t;
			startN = n;
		}

		/**
		 * Redraws the velocity line from the start point to (n, t) and returns the apparent
		 * velocity: the 3D distance between the two positions over the moveout-corrected time
		 * difference.
		 */
		public float setLine(float x, float y, float z, float t, int n) {
			removeLine();
			line = new cgLine(startN, velocityT, n, t);
			line.setAttribute(attrLine);
			layer.addShape(line);

			float s = (float) Math.sqrt((x - velocityX) * (x - velocityX) + (y - velocityY) * (y - velocityY) + (z - velocityZ) * (z - velocityZ));
			float t0 = 0;
			float t1 = 0;
			if(view.doc.moveoutType != TimePickerDoc.NO_MOVEOUT || view.doc.applyElevation != 0)
			{
				t0 = view.doc.traces[(int) startN - 1].moveOutTime;
				t1 = view.doc.traces[n - 1].moveOutTime;
			}
			// Example: start at trace 10, time 0.10, moveout 0.01; end at trace 20, time 0.30,
			// moveout 0.02; dt = |0.30 - 0.02 - 0.10 + 0.01| = 0.19, so s = 380 gives 2000.
			float dt = Math.abs(t - t1 - velocityT + t0);
			float velocity = s / dt;
			// The sign is positive when trace number and time grow together and negative
			// otherwise; _print_sample_val shows the absolute value.
			float sign = (n - startN) * (t - velocityT) / Math.abs((n - startN)* (t - velocityT));
			return velocity * sign;
		}

		public void removeLine() {
			if (line != null) {
				layer.removeShape(line);
				line = null;
			}
		}
		
		/**
		 * Picks in i1..i2 turn cyan and all others revert to attr; i1 > i2 clears the selection,
		 * as mouseClicked does with (0, -1). i2 must be below nPickMark.
		 */
		public void colorTempPicker(int i1, int i2) { // mark color
			if (pickMark == null)
				return;

			startIndex = -1;
			endIndex = -1;
			hasMove = false;
			if (i1 <= i2) {
				startIndex = i1;
				endIndex = i2;
			}
			
			for (int i = 0; i < i1; i++) {
				if (pickMark[i] == null)
					continue;
				pickMark[i].symbol.setAttribute(attr);
			}
			
			for (int i = i1; i <= i2; i++) {
				if (pickMark[i] == null)
					continue;
				pickMark[i].symbol.setAttribute(tempAttr);
			}
			
			for (int i = i2 + 1; i < nPickMark; i++) {
				if (pickMark[i] == null)
					continue;
				pickMark[i].symbol.setAttribute(attr);
			}

			this.repaint();
		}

		/**
		 * Shifts every pick in the selection by dt; hasMove lets mouseReleased decide whether to
		 * store an undo snapshot.
		 */
		public void moveTempPicker(float dt) {
			if (pickMark == null)
				return;

			if (startIndex < 0 || startIndex > endIndex)
				return;

			for (int i = startIndex; i <= endIndex; i++) {
				if (pickMark[i] == null)
					continue;

				pickMark[i].time += dt;
				
				pickMark[i].symbol.setAnchor(1 + i, pickMark[i].time);

			}
			hasMove = true;
			this.repaint();
		}
		
		
		public void clearTempPolygon() {
			tempLayer.removeAllShapes();
			this.repaint();
		}

		/**
		 * Draws the open polyline through the points so far; fewer than two points leave the layer
		 * empty.
		 */
		public void drawTempPolygon(Vector points) {
			tempLayer.removeAllShapes();			
			if(points==null) return;
			int np = points.size();
			if(np<2) return;

			for(int i=1; i<np; i++) {
				Point p1 = (Point) points.get(i-1);
				Point p2 = (Point) points.get(i);
				cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
				line.setAttribute(tempAttr);
				tempLayer.addShape(line);
			}
			this.repaint();
		}
		
		/**
		 * Adds only the closing segment from the last point to the first on top of the existing
		 * polyline.
		 */
		public void drawTempPolygon2(Vector points)
		{
			if(points==null) return;
			int np = points.size();
			if(np<2) return;
			
			Point p1 = (Point) points.get(0);
			Point p2 = (Point) points.get(np-1);
			cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
			line.setAttribute(tempAttr);
			tempLayer.addShape(line);
			
			this.repaint();
		}

	}

	
	 /**
	  * Removing and re-adding the plot makes the layout honour the new preferred size; the margins
	  * match init's Windows values.
	  */
	 public void setPlotSize(double w, double h) {
	 
		if(_plot==null) return;
		
		int W = (int) w - 20;
		int H = (int) h - 160;

		this.remove(_plot);

		_plot.setPreferredSize(new Dimension(W, H));
	
		this.add(_plot);

		this.invalidate();
		this.validate();
		this.repaint();
	 }
	 
	 
	 
	 public void setPlotSize() {
		 
			if(_plot==null) return;
			
			this.invalidate();
			this.validate();
			this.repaint();
	 }
	 

	/**
	 * Shows the first pipeline editor at 300 x 500 over the application frame.
	 */
	public void OpenControlPanel() {
		if (_pipeline == null || _view == null)
			return;

		Frame frame = JOptionPane.getFrameForComponent(this.view);
		cgSeismicEditor editor = _view.getPipelineEditor(0);
		editor.setSize(300, 500);

		WindowUtil.show(frame, editor);

	}

	/**
	 * Any scroll, by the user or by code such as updatePlot, resets nClick.
	 */
	class JScrollBarHandler implements AdjustmentListener {
		@Override
		public void adjustmentValueChanged(AdjustmentEvent e) {
			nClick= 0;
		}
	}

	
	/**
	 * In turning-point mode only the turning points are cleared. Otherwise all picks and the blue
	 * overlay's relocation symbols are dropped, and the empty state is stored as an undo snapshot
	 * and reported through afterPickAction.
	 */
	public void clearAllPickedPoints()
	{
		int initPickType = view.pickType;
		
		if( initPickType == 13)	{ // turning point pick
			_tpPick.init();
			if(turningpointMark != null) turningpointMark.clear();
			return;
		}
		
		if(_pickView==null) return;
		pickMark = new PickMark[nPickMark];
		rePicked = true;
		
		_layerPick.locLayer.removeAllShapes();
		_pickView.layer.removeAllShapes();
		
		addPickTimeToVector();
		
		_pickView.repaint();
		
	}
	
	
	
	
	/**
	 * Each undo row must fit any gather: 120 shots, 96 receivers per shot and nOffsetMax 150 give
	 * rows of 150 values.
	 */
	private void setUndoList() {
		
		int ns = view.doc.getShotCount();
		int nr = view.doc.getMaxReceiverOfShot();
		int no = view.doc.nOffsetMax;
		
		int m = Math.max( ns, nr);
		m = Math.max( m, no);
		
		undoList = new float[4][m];

		clearUndoList();

	}

	/**
	 * -1000 marks empty entries, the same value used for removed picks.
	 */
	public void clearUndoList() {
		undoIndex = -1;
		nIndex = -1;

		int ns = undoList.length;
		int np = undoList[0].length;

		for(int i=0; i<ns; i++) {
			for(int ip=0; ip<np; ip++) {
				undoList[i][ip] = -1000;
			}

		}


	}

	/**
	 * In this class the .copy is made by autorunTracker and deleted by addPickTimeToVector, so
	 * while it exists undo restores the whole trace file and reloads; otherwise it steps back one
	 * snapshot, never below the oldest stored row.
	 */
	public boolean undoPicks() {

		String traceFName = view.doc.buildProjectFileName(".trace");
		
		// restore the trace file saved before picking all shots
		if (new File(traceFName+".copy").exists()) {
			if (FileUtility.write(traceFName+".copy", traceFName)) {
				new File(traceFName+".copy").delete();
			}

			view.nextTraces();
			return true;
		}
		
		
		if (undoIndex <= 0) return false;
		undoIndex--;
	
		setPickTime();

		return true;

	}

	/**
	 * Steps forward only up to the newest row written; a new pick resets nIndex and so discards
	 * redo.
	 */
	public boolean redoPicks() {
		if (undoIndex >= nIndex)
			return false;
		undoIndex++;
		setPickTime();

		return true;
	}

	/**
	 * Replays the current undo row into the overlay and reports it; addMark creates symbols even
	 * for -1000 entries, parked out of view.
	 */
	private void setPickTime() {

		float[] times = new float[nPickMark];

		for (int i = nPickMark - 1; i >= 0; i--) {
			_pickView.addMark(i, undoList[undoIndex][i]);
			times[i] = undoList[undoIndex][i];
		}

		view.afterPickAction(times);

		times = null;
	}

	/**
	 * Pushes the current picks as a new row. When all four rows are used the oldest is dropped:
	 * with undoIndex 3, the next push shifts rows 1 to 3 down to 0 to 2 and writes row 3.
	 */
	public void addPickTimeToVector() {
		undoIndex++;
		if (undoIndex == undoList.length) {
			undoIndex = undoList.length - 1;
			for (int i = 1; i <= undoIndex; i++) {
				for (int ip = nPickMark - 1; ip >= 0; ip--)
					undoList[i - 1][ip] = undoList[i][ip];
			}
		}

		float[] times = getPickTime();
		for (int i = nPickMark - 1; i >= 0; i--)
			undoList[undoIndex][i] = times[i];

		nIndex = undoIndex;
		
		// Any new pick invalidates the whole-file undo of pickAllShots, so its backup is deleted.
		String traceFName = view.doc.buildProjectFileName(".trace");
		
		if (new File(traceFName+".copy").exists()) {
			new File(traceFName+".copy").delete();
		}

		view.afterPickAction(times);
	}

	/**
	 * Snapshot of all pick times with -1000 for traces never picked.
	 */
	private float[] getPickTime() {
		float[] temp = new float[nPickMark];

		for (int i = nPickMark - 1; i >= 0; i--) {
			if (pickMark[i] == null)
				temp[i] = (float) -1000;
			else
				temp[i] = pickMark[i].time;
		}
		return temp;
	}
	
	/**
	 * times is indexed by trace; xs, ys, zs and ttimes hold only the numReceivers traces used, in
	 * trace order; getRelocateTTime sets x to NaN when no relocation is needed.
	 */
	class RelocationInfo
	{
		float [] times;
		int numReceivers;
		float x, y, z;
		float [] xs;
		float [] ys;
		float [] zs;
		float [] ttimes;
		float nearSurfaceVelocity;
	}
	
	/**
	 * Auto-picks the whole gather from the current seed picks: TrackingPickerShot runs on
	 * processed samples, spikes are removed with the velocity limits, a second pass from the seeds
	 * follows when asked, then seeds are restored, every pick goes through TrackingPicker.snap,
	 * and the result is shown and stored as one undo step. One picktime array is edited in place,
	 * with moveOutTime removed around the spike checks.
	 */
	public void applyTracker() {
		
		view.getStatusBar().setText("Wait, Tracking Picker ...");
		view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));		
		view.app.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR)); // MainFrame

		int nt = view.doc.getCurrentTraceCount();
		int np = _reader.getMetaData().getSamplesPerTrace();
		float dt = (float) _reader.getMetaData().getSampleRate();
		float[] picktime = getPickTime();
		
		// Seeds keep the user's picks so later passes can restore them over the tracker's output.
		float [] seedtime = new float[picktime.length];
		System.arraycopy(picktime, 0, seedtime, 0, seedtime.length);
		
		// Samples match the display after AGC and taper filter, laid out trace after trace.
		float[] data = getAllTraceData();
		float[] trace_xyz = getAllTraceXYZ();
		float[] shot_xyz = getShotXYZ();
		float maxTime = 0;
		for (int i = 0; i < picktime.length; i++) {
			if (picktime[i] > 0 && maxTime < picktime[i]) {
				maxTime = picktime[i];
			}
		}
		
		// Tracking length is 1.5 times the latest pick in ms, capped at the trace length: a 0.4 s
		// pick gives 600 ms, limited to 500 ms for 500 samples at 0.001 s.
		trackingPicker.trackerTraceLen = (int) (maxTime * 1500);
		int maxTimeInMS = getMaxTraceLength();
		
		if (trackingPicker.trackerTraceLen > maxTimeInMS) trackingPicker.trackerTraceLen = maxTimeInMS;

		int ierr = new TrackingPickerShot().run(nt, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);

		if (ierr == 0) {
			float [] offset = new float[picktime.length];
			float [] distan = new float[picktime.length];
			// Modes 1 and 2 use horizontal offsets from the reference position and the spacing to
			// the previous trace; other modes take the document's offsets.
			if (view.doc.shotReceiverOffset == 1 || view.doc.shotReceiverOffset == 2) {
				for (int i = 0; i < picktime.length; i++) {
					offset[i] = (float) Math.sqrt((shot_xyz[0] - trace_xyz[3*i]) * (shot_xyz[0] - trace_xyz[3*i]) + (shot_xyz[1] - trace_xyz[3*i + 1]) * (shot_xyz[1] - trace_xyz[3*i + 1]));
					if (i == 0) distan[i] = 0;
					else distan[i] = (float) Math.sqrt((trace_xyz[3*i] - trace_xyz[3*(i-1)]) * (trace_xyz[3*i] - trace_xyz[3*(i-1)]) + (trace_xyz[3*i+1] - trace_xyz[3*(i-1) + 1]) * (trace_xyz[3*i+1] - trace_xyz[3*(i-1) + 1]));
				}
				
			} else {
				offset = view.doc.getOffset();
			}
			// Spike checks work on moveout-free times.
			if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
				for (int i = 0; i < picktime.length; i++) {
					if (picktime[i] > 0) {
						picktime[i] -= view.doc.traces[i].moveOutTime;
					}
				}
			}
			// A true return asks for a second tracking pass from the seeds; moveout is added back
			// first because the tracker works on displayed times.
			boolean callAgain = false;
			if (view.doc.shotReceiverOffset == 1 || view.doc.shotReceiverOffset == 2) {
				callAgain = TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, view.doc.mUnit == 1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, 0, picktime.length - 1, true);
			} else {
				callAgain = TrackingPicker.delSpikeCOG(picktime, picktime.length, view.doc.mUnit == 1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, trackingPicker.trackerStep, 0, picktime.length - 1, true);
			}
			
			if (callAgain) {
				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					for (int i = 0; i < picktime.length; i++) {
						if (picktime[i] > 0) {
							picktime[i] += view.doc.traces[i].moveOutTime;
						}
					}
				}
				
				// keep the seed picks
				for (int i = 0; i < picktime.length; i++) {
					if (seedtime[i] > 0) picktime[i] = seedtime[i];
				}
				
				new TrackingPickerShot().run(nt, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);
				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					for (int i = 0; i < picktime.length; i++) {
						if (picktime[i] > 0) {
							picktime[i] -= view.doc.traces[i].moveOutTime;
						}
					}	
				}
				if (view.doc.shotReceiverOffset == 1 || view.doc.shotReceiverOffset == 2) {
					TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, view.doc.mUnit == 1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, 0, picktime.length - 1);
				} else {
					TrackingPicker.delSpikeCOG(picktime, picktime.length, view.doc.mUnit == 1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, trackingPicker.trackerStep, 0, picktime.length - 1, false);
				}			
				
			}

			// Final pass over each positive pick: restore moveout, put seeds back, and snap with
			// trackingPicker.peakOrTrough on that trace's samples.
			for (int i = 0; i < picktime.length; i++) {
				if (picktime[i] <= 0)
					continue;

				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					picktime[i] += view.doc.traces[i].moveOutTime;
				}
				float[] samples = new float[np];
				System.arraycopy(data, i * np, samples, 0, np);
				if (seedtime[i] > 0) picktime[i] = seedtime[i];
				picktime[i] = (float) TrackingPicker.snap(samples, dt, picktime[i], trackingPicker.peakOrTrough);
			}

			// updateShotPick shows the times, and the snapshot makes the whole run one undo step.
			updateShotPick(picktime);
			rePicked = true;
			addPickTimeToVector();
			view.getStatusBar().setText(" ");
		} else {
			view.getStatusBar().setText("Error in Tracking Picker. Please do again!");
		}

		view.app.frame.setCursor(Cursor.getDefaultCursor());
		view.setCursor(Cursor.getDefaultCursor());
		view.getStatusBar().setProgressValue(0);
	}
	
	/**
	 * Progress fraction i / n reported by the tracking picker.
	 */
	@Override
	public void iterationComplete(int i, int n)
	{
		view.getStatusBar().setProgressValue((float) i / n);
	}

	
	/**
	 * Returns every trace as the tracker sees it: AGC output when AGC is on, otherwise the
	 * pipeline samples for 1-based key it + 1, then the taper filter if applied; the result is nt
	 * * np floats with trace it starting at it * np.
	 */
	private float[] getAllTraceData() {
		
		int nt = view.doc.getCurrentTraceCount();
		int np = _reader.getMetaData().getSamplesPerTrace();
		float[] data = new float[nt * np];
		
		boolean agcok = agcProcess.isApplied();
		boolean filterok = taperFilter.isApplied();

		float[] src = null;
		cgTraceData traceData = null;
		
		// -- work arrays
		if (agcok || filterok) src = new float[np];
		if (agcok) {
			traceData = new cgTraceData();
			traceData.setSamples(src);
		}

		for (int it = 0; it < nt; it++) {

			if (agcok) {
				agcProcess.process(it, null, traceData);
				src = traceData.getSamples();
			} else
				src = _pipeline.getTraceSamples(it+1);

			// The filter takes np samples, and its output is copied whole into the trace's slot.
			if (filterok) src = taperFilter.getTaperFilter().apply(src, np);

			// update the data samples.
			for (int ip = 0; ip < np; ip++)
				data[it * np + ip] = src[ip];
		}
		return data;
	}
	
	/**
	 * Per-trace x, y, z triples: receiver coordinates in mode 1, the shot of each station in mode
	 * 2, zeros otherwise.
	 */
	private float[] getAllTraceXYZ() {
		int nt = view.doc.getCurrentTraceCount();
		float[] data = new float[nt*3];
		if (view.doc.shotReceiverOffset == 1) {
			for (int it = 0; it < nt; it++) {
				data[it*3] = view.doc.traces[it].recX;
				data[it*3+1] = view.doc.traces[it].recY;
				data[it*3+2] = view.doc.traces[it].recZ; 
			}	
		} else if (view.doc.shotReceiverOffset == 2) {
			stationData[] traces = view.doc.getStation();
			for (int it = 0; it < nt; it++) {
				int ishot = traces[it].seqShot;
				Shot shot = view.doc.getNthShot(ishot);
				data[it*3] = shot.x;
				data[it*3+1] = shot.y;
				data[it*3+2] = shot.z;
			}
		} 
		return data;	
	}
	
	/**
	 * Reference position of the gather: the current shot in mode 1, the current common receiver in
	 * mode 2, zeros otherwise.
	 */
	private float[] getShotXYZ() {
		float[] data = new float[3];
		if (view.doc.shotReceiverOffset == 1) {
			Shot s = view.doc.getCurrentShot();
			data[0] = s.x;
			data[1] = s.y;
			data[2] = s.z;
		} else if (view.doc.shotReceiverOffset == 2) {
			Receiver r = view.doc.getCurrentCommonReceiver();
			data[0] = r.x;
			data[1] = r.y;
			data[2] = r.z;
		}
		
		return data;
	}
	
	
	public float getTrackerStep()
	{
		return trackingPicker.trackerStep;
	}
	
	public float getTrackerWindow()
	{
		return trackingPicker.trackerWindow;
	}
	
	public int getTrackerType()
	{
		return trackingPicker.trackerType;
	}
	
	public int getTrackerNumSmooth()
	{
		return trackingPicker.trackerTraces;
	}
	
	/**
	 * Length in ms.
	 */
	public float getTrackerLengthMS()
	{
		return trackingPicker.trackerTraceLen;
	}
	
	/*
	 * Tracking
	 */
	public TrackingPicker trackingPicker;
	/**
	 * Previous point of a modifier-key line in tracer mode; -1 and -1000 when none.
	 */
	int trackerTrace;
	float trackerTime;

	/**
	 * Creates the picker once, fills defaults only while no length is set, and recomputes the
	 * window whenever it is not positive.
	 */
	public void initTrackerParameter() {
		if (trackingPicker == null) {
			trackingPicker = new TrackingPicker();
			trackingPicker.addIterationListener(this);
		}
		
		
		// Default length is the full trace in ms: 0.001 s x 1000 samples gives 1000.
		if (trackingPicker.trackerTraceLen < 0) {
			int np = _reader.getMetaData().getSamplesPerTrace();
			float dt = (float) _reader.getMetaData().getSampleRate();
			trackingPicker.trackerTraceLen = (int) (dt * np * 1000); // in ms
			trackingPicker.trackerStep = 20;
			trackingPicker.trackerWindow = -1.0f; // computed from the receiver offsets below
			trackingPicker.trackerTraces = 15;
			trackingPicker.trackerType = 1;
		}
		// Window is the largest absolute receiver offset plus 1: offsets from -350 to 420 give
		// 421.
		if (trackingPicker.trackerWindow <= 0) {
			int[] offsets = view.doc.getReceiverOffset();
			float maxOffset = 0.0f;
			if (offsets != null) {
				for (int i = 0; i < offsets.length; i++) {
					maxOffset = Math.max(maxOffset, Math.abs(offsets[i]));
				}
			}
			trackingPicker.trackerWindow = maxOffset + 1.0f;
		}
	}

	/*
	 * Manual Correlation
	 */
	private void runTrackerPick(int it, float time, boolean isButtonOn) {
		// isButtonOn true draws a straight line of picks from the previous modifier click (a
		// single pick on the first) and remembers this point; false runs the tracker from this
		// click and forgets the line start.
		if (trackingPicker == null) {
			initTrackerParameter();
		}
		if (trackingPicker.trackerWindow <= 0) {
			int[] offsets = view.doc.getReceiverOffset();
			float maxOffset = 0.0f;
			if (offsets != null) {
				for (int i = 0; i < offsets.length; i++) {
					maxOffset = Math.max(maxOffset, Math.abs(offsets[i]));
				}
			}
			trackingPicker.trackerWindow = maxOffset + 1.0f;
		}
		if(isButtonOn) {
			// key pressed
			if(trackerTrace == -1) {
				// init
				runLineTracker(it, time, it, time);
			} else {
				runLineTracker(trackerTrace, trackerTime, it, time);
			}
			trackerTrace = it;
			trackerTime = time;
		} else {
			// no key pressed
			runTracker(it, time);
			trackerTrace = -1; trackerTime = -1000;
		}
		
	}

	/**
	 * Orders the endpoints and interpolates linearly: (10, 0.1) to (14, 0.3) gives r = 0.05 and
	 * picks 0.15, 0.2, 0.25 on traces 11 to 13 plus both ends.
	 */
	private void runLineTracker(int i1, float t1, int i2, float t2) {
		if ( i1 > i2) {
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
			float r = (t2-t1) / (i2-i1);
			for (int i = i1; i <= i2; i++) {
				float t = t1 + r*(i-i1);
				_pickView.addMark(i, t);
			}
		}
		_pickView.repaint();	
	}
	
	/**
	 * Tracks from one click at trace it: finds the nearest picked trace on each side, snaps those
	 * two, runs TrackingPicker from the click, and limits moveout handling and final snapping to
	 * the traces between them.
	 */
	private void runTracker(int it, float time) {
		float[] picktime = getPickTime();
		float dt = (float) _reader.getMetaData().getSampleRate();
		int np = _reader.getMetaData().getSamplesPerTrace();
		
		float maxTime = time;
		boolean foundOne = false;
		int last = -1;
		int first = -1;
		boolean at_L = false;
		boolean at_R = false;
		int i = it+1;
		for (; i < picktime.length; i++) {
			if (picktime[i] > 0) {
				last = i;
				foundOne = true;
				at_L = true;
				if ( maxTime < picktime[i]) maxTime = picktime[i];
				break;
			}
		}
		i = it-1;
		for (; i >= 0; i--) {
			if (picktime[i] > 0) {
				first = i;
				foundOne = true;
				at_R = true;
				if (maxTime < picktime[i]) maxTime = picktime[i];
				break;
			}
		}
		// With no pick anywhere the click just becomes the first pick.
		if (!foundOne) { // There is no pick yet. Set pick only
			_pickView.addMark(it, time);
			lineupPicker(it, time);
			rePicked = true;
			addPickTimeToVector();
			return;
		}
		// A pick only on the higher-index side is stored at once and tracking then continues.
		if (at_L && !at_R) {
			_pickView.addMark(it, time);
			lineupPicker(it, time);
			rePicked = true;
			addPickTimeToVector();
		}
		// Absent neighbours fall back to the clicked trace, so the range ends there on that side.
		if (last < 0) last = it;
		if (first < 0) first = it;
		float[] data = getAllTraceData();
		
		// Snap on Neighbor
		picktime[it] = time;
		
		// The two bounding picks are snapped first; time is then reread from picktime[it], which
		// holds the click and is snapped too when a neighbour fell back to the clicked trace.
		float[] samples = new float[np];
		System.arraycopy(data, first*np, samples, 0, np);
		picktime[first] = (float) TrackingPicker.snap(samples, dt, picktime[first], trackingPicker.peakOrTrough);
		
		System.arraycopy(data, last*np, samples, 0, np);
		picktime[last] = (float) TrackingPicker.snap(samples, dt, picktime[last], trackingPicker.peakOrTrough);
		
		time = picktime[it];
		
		// Same 1.5-times rule as applyTracker, using the latest of the click and the two
		// neighbouring picks.
		trackingPicker.trackerTraceLen = (int) (maxTime * 1500);
		int maxTimeInMS = getMaxTraceLength();
		if(trackingPicker.trackerTraceLen > maxTimeInMS) trackingPicker.trackerTraceLen =  maxTimeInMS;
		view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int nt = view.doc.getCurrentTraceCount();
		float[] trace_xyz = getAllTraceXYZ();
		float[] shot_xyz = getShotXYZ();
		int ierr = trackingPicker.run(it, time, nt, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);
		if(ierr == 0) {
			float [] offset =  new float[picktime.length];
			float [] distan = new float[picktime.length];
			if (view.doc.shotReceiverOffset == 1 || view.doc.shotReceiverOffset == 2) {
				for (i = 0; i < picktime.length; i++) {
					offset[i] = (float) Math.sqrt((shot_xyz[0] - trace_xyz[3*i]) * (shot_xyz[0] - trace_xyz[3*i]) + (shot_xyz[1] - trace_xyz[3*i + 1] )* (shot_xyz[1] - trace_xyz[3*i + 1]));
					if (i == 0) {
						distan[i] = 0;
					} else {
						distan[i] = (float) Math.sqrt((trace_xyz[3*i] - trace_xyz[3*(i - 1)]) *(trace_xyz[3*i] - trace_xyz[3*(i-1)]) + (trace_xyz[3*i + 1] - trace_xyz[3*(i - 1) + 1]) * (trace_xyz[3*i + 1] - trace_xyz[3*(i - 1) + 1]));
					}
					
				}
			} else {
				offset = view.doc.getOffset();
			}
			
			// These loops cover only first..last, so times outside that range keep their moveout
			// throughout.
			if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
				for (i = first; i <= last; i++) {
					if (picktime[i] > 0) {
						picktime[i] -= view.doc.traces[i].moveOutTime;
					}
				}
			}
			boolean callAgain = true;
			if (view.doc.shotReceiverOffset == 1 || view.doc.shotReceiverOffset == 2) {
				callAgain = TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, view.doc.mUnit==1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, first, last, true);
			} else {
				callAgain = TrackingPicker.delSpikeCOG(picktime, picktime.length, view.doc.mUnit==1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, trackingPicker.trackerStep, first, last, true);
			}
			
			if (callAgain) {
				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					for (i = first; i <= last; i++) {
						if (picktime[i] > 0) {
							picktime[i] += view.doc.traces[i].moveOutTime;
						}
					}
				}
			
				new TrackingPickerShot().run(picktime.length, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);
				if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
					for (i = first; i <= last; i++) {
						if (picktime[i] > 0) {
							picktime[i] -= view.doc.traces[i].moveOutTime;
						}
					}
				}
				if (view.doc.shotReceiverOffset == 1 || view.doc.shotReceiverOffset == 2) {
					TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, view.doc.mUnit==1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, first, last);
				} else {
					TrackingPicker.delSpikeCOG(picktime, picktime.length, view.doc.mUnit==1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, trackingPicker.trackerStep, first, last, false);
				}
			}
			
			if (view.doc.moveoutType > 0 || view.doc.applyElevation != 0) {
				for (i = first; i <= last; i++) {
					if (picktime[i] > 0) {
						picktime[i] += view.doc.traces[i].moveOutTime;
					}
				}
			}
			// Each positive pick in range is snapped on its processed trace with
			// trackingPicker.peakOrTrough.
			for (i = first; i <= last; i++) {
				if (picktime[i] > 0) {
					float[] samples1 = new float[np];
					System.arraycopy(data, i*np, samples1, 0, np);
					picktime[i] = (float) TrackingPicker.snap(samples1, dt, picktime[i], trackingPicker.peakOrTrough);
				}
			}
			updateShotPick(picktime);
			rePicked = true;
			addPickTimeToVector();
		} else {
			view.getStatusBar().setText("Error in Tracking Picker. Please do again!");
		}
		view.setCursor(Cursor.getDefaultCursor());
		view.getStatusBar().setProgressValue(0);	
		data = null;
	}
	
	/**
	 * Only in lineup mode: menorySegy.lineupPicker adjusts the data for this pick, the pipeline is
	 * invalidated so it rereads, and the mark is placed at view.doc.moveoutTime.
	 */
	private void lineupPicker(int i, float time) {
		if(view.doc.moveoutType != TimePickerDoc.PICKER_LINEUP) return;
		menorySegy.lineupPicker(i, time);
		_pipeline.invalidate(_reader);
		_pickView.addMark(i, view.doc.moveoutTime);
		_plot.repaint();
	}
	
	/**
	 * Range form: the ends are ordered, pickMark is passed along, and every trace in i1..i2 is
	 * marked at view.doc.moveoutTime.
	 */
	private void lineupPicker(int i1, int i2) {
		if(view.doc.moveoutType != TimePickerDoc.PICKER_LINEUP) return;
		if ( i1 > i2) {
			int itemp = i1;
			i1 = i2;
			i2 = itemp;
		}
		menorySegy.lineupPicker(i1, i2, pickMark);
		_pipeline.invalidate(_pipeline.getSeismicReader());		
		for (int i = i1; i <= i2; i++) {
			_pickView.addMark(i, view.doc.moveoutTime);
		}
		_plot.repaint();
	}
	
	/**
	 * Writes every time into the overlay, non-positive ones included, then refreshes the tracker
	 * view; in lineup mode more than two positive picks trigger a full replot.
	 */
	private void updateShotPick(float []picktime)
	{
		int m = 0;
		for (int i = 0; i < nPickMark; i++)
		{
			_pickView.addMark(i, picktime[i]);
			if (picktime[i] > 0) m++;
		}
		rePicked = true;
		view.updateTrackerView();
		if (view.doc.moveoutType == TimePickerDoc.PICKER_LINEUP && m > 2) {
			view.runPlot();
		}		
	}
	
	 
	/**
	 * Hides or shows only the main layer of the three overlays; relocation and temporary layers
	 * are unaffected.
	 */
	public void onoffPick(boolean b)
	{
		_pickView.layer.setVisible(b);	
		_layerPick.layer.setVisible(b);
		_previousPick.layer.setVisible(b);
		
		_pickView.repaint();
		_layerPick.repaint();
		_previousPick.repaint();
	}

    /**
     * 1-based trace and time where a delete, kill, reverse or move gesture started.
     */
    int startX = 0;
    float startY = 0;
    
    /**
     * Model point of the last press, used to ignore tiny drags.
     */
    private float xx0, yy0;
    
    @Override
    public void mouseMoved(MouseEvent me) {
    	
        // Updates the status readout and takes keyboard focus when the main frame is active but
        // the view lacks focus.
        if(_view==null || view==null) return;    
        
        _print_mouse_loc(me.getX(),me.getY());               
    
        if(view.app.frame.isFocused() && !view.isFocusOwner()) {
        	view.requestFocus();
        }  
    }
    
    @Override
    public void mousePressed(MouseEvent me) {
    	
        // Starts a gesture. In turning-point mode a pure left press adds and any other button
        // state removes, then it returns; otherwise it records stage 1 and lets _print_sample_val
        // act for the current pick type.
        if(_view==null || view==null) return;        
        view.requestFocus();
        
        Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
        
        if (model_info==null) return;

        isDragged = false;
        
        xx0 = Math.round(model_info.getX());
        yy0 = (float) model_info.getY();
        
		// turning point pick
		if(view.pickType == view.TURNINGPOINT) {
			 int trace_num = (int) Math.round(model_info.getX()) - 1;
			 float sample_time = (float) model_info.getY();
			 boolean lr = me.getModifiers() == MouseEvent.BUTTON1_MASK;
			 
			 turningpoint(trace_num, sample_time, lr);
			return;
		}

		mouseType = 1;
		_print_sample_val(me.getX(), me.getY(), me);

		// Each press in point mode starts a new drag chain.
		if (view.pickType == view.POINT_PICK) {
			nClick = 0;
		}
    }

    /**
     * 1 while mouseDragged borrows LINE_PICK to fill a gap, so setPickedMark stores no undo
     * snapshot for that fill.
     */
    private int tempLinePick = 0;

    @Override
    public void mouseDragged(MouseEvent me) {
        // Velocity, delete, kill or reverse and left-button move drags fall through to stage 2 in
        // _print_sample_val; right-button move shifts the selection; point, correlate and
        // predicted picking mark each trace crossed; anything else is ignored.
        if( _view==null || this.view==null ) return;

        Point2D.Double model_info = _view.screenToModel(me.getX(),me.getY());

        if (model_info == null) return;

        float xx = Math.round(model_info.getX());
        float yy = (float) model_info.getY();
        
        // ignore tiny motions
        if( Math.abs(xx0 - xx) <= 1 && Math.abs(yy0 - yy) <= 0.01f )  return;
        // Moves within one trace and 0.01 in time of the press do not count as a drag.
        isDragged = true;
        
        _print_mouse_loc(me.getX(),me.getY());

		if (view.pickType == view.VELOCITY || view.moveOut!=null) {
			// velocity measurement
		} else if ( view.pickType == view.DELETE_PICK) {
			// polygon
		} else if ( view.pickType == view.KILL || view.pickType == view.REVERSE) {
			// kill / reverse range
		} else if ( view.pickType == view.Move_PICK && me.getModifiers() == MouseEvent.BUTTON1_MASK) {
			// range selection
		} else	if(view.pickType == view.Move_PICK && me.getModifiers() == MouseEvent.BUTTON3_MASK) {
				// move the selected picks
				float sample_time = (float) model_info.getY();
				// startPickerT advances on each event, so the selection moves by the increment:
				// dragging from 0.20 to 0.23 shifts every selected pick by 0.03.
				float dt = sample_time - startPickerT;
				startPickerT = sample_time;				
				_pickView.moveTempPicker(dt);
				return;
		} else if	( view.pickType == view.POINT_PICK || view.pickType == view.Correlate_PICK || view.pickType == view.PREDICTED_PICK) {
				
			 int trace_num = (int) Math.round(model_info.getX())-1;
			 float sample_time = (float) model_info.getY();
			 setPickedMark( trace_num,  sample_time);

			 // fill skipped traces by a straight line
			 if (nClick !=0 && trace_num != startPickerI
				 &&  startPickerI + 1 != trace_num 
				 && startPickerI - 1 != trace_num
				 )
			 {
					 // When the drag skipped traces, e.g. from trace 5 straight to 9, the call in
					 // LINE_PICK mode fills 6 to 8 with a straight line; the saved type is
					 // restored afterwards.
					 int savedPickType = view.pickType;
					 tempLinePick = 1;
					 view.pickType = view.LINE_PICK;
					 setPickedMark( trace_num,  sample_time);
					 view.pickType = savedPickType;
					 tempLinePick = 0;
			 }
			
			 startPickerI = trace_num;
			 startPickerT = sample_time;
			 nClick++;
			 
			 // A predicted pick is a single action, so the tool switches back to point picking.
			 if ( view.pickType == view.PREDICTED_PICK)
				 view.toolBar.pointPickButton.doClick();
			return;
		} else {
			return;
		}
		mouseType = 2;

		_print_sample_val(me.getX(), me.getY(), me);
    }

	@Override
	public void mouseReleased(MouseEvent me) {
		
        if(_view==null || view==null) return;
    		
        // Finishes drag gestures only. Delete mode removes picks across the dragged range unless
        // the right button is used; kill and reverse set or clear flags over the range; move mode
        // either commits a shifted selection (right button) or selects the range.
        if(!this.isDragged) return;
    	
        this.isDragged = false;
        
         rePicked = true;
         Point2D.Double model_info = _view.screenToModel(me.getX(),me.getY());
         if (model_info == null) return;
         // Kept 1-based here; the delete and move branches subtract 1.
         int trace_num = (int) Math.round(model_info.getX());
         float sample_time = (float) model_info.getY();

         _pickView.removeLine();
        _pickView.repaint();
		if (view.pickType == view.VELOCITY || view.moveOut!=null) {
			return;
		} else if ( view.pickType == view.DELETE_PICK) {
			if(me.getModifiers() == MouseEvent.BUTTON3_MASK) return;
			mouseType = 3;
			clearTempPolygon();
			setPickedMark(trace_num - 1, sample_time);
		} else if ( view.pickType == view.KILL || view.pickType == view.REVERSE) {
			// Orders the range so it runs from the lower trace number.
			if(startX > trace_num) {
				int temp = startX;
				startX = trace_num;
				trace_num = temp;
			}				
			// Left button sets the flag (1 for kill, 3 for reverse); other buttons clear it (0 and
			// 2), the same codes mouseClicked uses.
			int type = 0;
			if( view.pickType == view.REVERSE) type = 2;
			if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
			{
				if(view.pickType == view.KILL) type = 1;
				else type = 3;
			}
			
			for(int i=startX; i<=trace_num; i++) {
				view.doc.setKillReverseFlag(i, type);
			}

			updateTrace();
		} else if ( view.pickType == view.Move_PICK) {
			// Only a shifted selection becomes an undo step; the shot check and, in lineup mode, a
			// replot follow it.
			if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
				if(_pickView.hasMove) {
					rePicked = true;
					addPickTimeToVector();
					
					view.checkPickShot();
					
					if(view.doc.moveoutType == TimePickerDoc.PICKER_LINEUP) view.runPlot();
				}
				return;
			}
			
			// A one-trace drag selects nothing.
			endPickerI = trace_num-1;
			if(startPickerI != endPickerI) {
				if(startPickerI > endPickerI) {
					int temp = startPickerI;
					startPickerI = endPickerI;
					endPickerI = temp;
				}
		 
				 _pickView.colorTempPicker(startPickerI, endPickerI);
			}
		}
	}

    @Override
    public void mouseClicked(MouseEvent me) {
        
        if(_view==null || view==null) return;
    
		// A double click outside kill and reverse modes un-highlights that trace and, in move
		// mode, clears the selection, then returns before the single-click actions.
		if (me.getClickCount() == 2 && view.pickType != view.KILL && view.pickType != view.REVERSE) {
			Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
			if (model_info==null) return;
			int itrace = (int) Math.round(model_info.getX());
			
			_pipeline.highlightTrace(itrace - 1, false);
			
			// clear the selected range
			if( view.pickType == view.Move_PICK) {
				_pickView.colorTempPicker(0, -1);
			}
			return;
		}
    
    	
    	// FFT mode passes the clicked 1-based trace to view.tracePlot.FFT_Panel.
    	if( view.pickType == view.FFT) { // FFT
    		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
    		
	    	if (model_info==null) return;
	    	int itrace = (int) Math.round(model_info.getX());
			view.tracePlot.FFT_Panel(_reader, itrace);
    	} else if( view.pickType == view.KILL) { // kill
    		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
	    	if (model_info==null) return;    		
			int itrace = (int) Math.round(model_info.getX());
			
			// Left click sets the flag and highlights, other buttons clear it; highlighting
			// changes only when setKillReverseFlag returns true, but the trace is reloaded either
			// way.
			if(me.getModifiers() == MouseEvent.BUTTON1_MASK) {
				if(view.doc.setKillReverseFlag(itrace, 1)) 				_pipeline.highlightTrace(itrace - 1, true);				
			} else {
				if(view.doc.setKillReverseFlag(itrace, 0)) _pipeline.highlightTrace(itrace - 1, false);				
			}
			updateTrace();
    	} else if( view.pickType == view.REVERSE) { // reverse
    		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
	    	if (model_info==null) return;    		
			int itrace = (int) Math.round(model_info.getX());
			
			if(me.getModifiers() == MouseEvent.BUTTON1_MASK) {
				if(view.doc.setKillReverseFlag(itrace, 3)) 	_pipeline.highlightTrace(itrace - 1, true);				
			} else {
				if(view.doc.setKillReverseFlag(itrace, 2)) _pipeline.highlightTrace(itrace - 1, false);				
			}
			updateTrace();
    	}
        return;
    }
    
    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
   		// In delete mode, leaving the view mid-drag finishes the deletion up to the last dragged
   		// trace, as a release would.
   		if(view.pickType == view.DELETE_PICK) { 
            
   	        if(!this.isDragged) return;
        	this.isDragged = false;
    	
			_pickView.removeLine();
			_pickView.repaint();
	
			mouseType = 3;
			clearTempPolygon();
			setPickedMark(endPickerI, (float)0.0);
		}
   		
        view.getStatusBar().setText("    ");
    }
    
    
    /**
     * Dispatcher shared by press and drag. Velocity mode measures apparent velocity from the press
     * to the current point; delete, kill, reverse and move modes record starts and draw the guide
     * line; correlate and tracer modes run their own actions; all else goes to setPickedMark.
     * Positions before trace 1 or at negative time are ignored.
     */
    private void _print_sample_val(int xpixel, int ypixel, MouseEvent me) {
    	
    	Point2D.Double model_info = _view.screenToModel(xpixel, ypixel);    	
        if( model_info==null) return;

        int trace_num = (int) Math.round(model_info.getX()) - 1;
        float sample_time = (float) model_info.getY();

        if( trace_num < 0 || sample_time < 0 ) return;
        rePicked = true;

        if ( view.pickType == view.VELOCITY || view.moveOut!=null) {

			// absolute coordinates of the clicked position
			float x=0, y=0, z=0;
			// Velocity needs 3D positions: receiver coordinates in mode 1, the shot of each
			// station in mode 2; mode 3 has none and returns.
			if(view.doc.shotReceiverOffset == 1) {
	            x = view.doc.traces[trace_num].recX;
	            y = view.doc.traces[trace_num].recY;
	            z = view.doc.traces[trace_num].recZ;
			} else if(view.doc.shotReceiverOffset == 2) {
				stationData[] traces =  view.doc.getStation();
	            int ishot = traces[trace_num].seqShot;
	            Shot shot = view.doc.getNthShot(ishot);
	            x = shot.x;
	            y = shot.y;
	            z = shot.z;
			} else if(view.doc.shotReceiverOffset == 3) {
				return;
			}
			
			if(mouseType == 1) {
	        	
				_pickView.setInitValue(x, y, z, sample_time, trace_num+1);				
	        	view.getStatusBar().setText(" Measuring Velocity ");

	        } else if (mouseType == 2){
				float v = _pickView.setLine(x, y, z, sample_time, trace_num+1);
	            v = Math.abs(v);
	            view.getStatusBar().setText(" Apparent Velocity: " + v);
	            _pickView.repaint();

				if(view.moveOut != null) view.setApparentVelocity(v);
	        }
			return ;
    	} else if ( view.pickType == view.DELETE_PICK || view.pickType == view.KILL || view.pickType == view.REVERSE || view.pickType == view.Move_PICK) {
			if(mouseType == 1) {
				// startX is 1-based while trace_num is 0-based.
				startX = trace_num + 1;
				startY = sample_time;
				_pickView.setInitValue(0, 0, 0, sample_time, trace_num+1);
				if(view.pickType == view.DELETE_PICK) {
					setPickedMark( trace_num,  sample_time);
					if(points == null) points = new Vector<>();
					// A left press adds a polygon vertex; any other button closes the polygon and
					// removes the picks inside it.
					if(me.getModifiers() == MouseEvent.BUTTON1_MASK) {
						points.add(new Point(startX, startY));
						_pickView.drawTempPolygon(points);
					} else {
						_pickView.drawTempPolygon2(points);
						removePicksPolygon();
					}
				} else if(view.pickType == view.Move_PICK) {
					endPickerI = trace_num;
					startPickerI = trace_num;
					startPickerT = sample_time;
				}
			} else if (mouseType == 2) {
				if(view.pickType == view.DELETE_PICK) endPickerI = trace_num;
				_pickView.setLine(0, 0, 0, sample_time, trace_num+1);
				_pickView.repaint();
			}
			return;
		} else if	( view.pickType == view.Correlate_PICK) {
			// Right button passes the point to view.setPickMoveout, a single click picks, and a
			// double click resets the chain and runs view.runPickMoveOut.
			if(me.getModifiers() == MouseEvent.BUTTON3_MASK) {
				view.setPickMoveout(sample_time, trace_num);
			} else if(me.getClickCount() == 1) {
				setPickedMark( trace_num,  sample_time);
			} else if(me.getClickCount() == 2) {
				nClick = 0;
				view.runPickMoveOut();						
			}
			return;

		} else if	( view.pickType == view.Tracer_PICK) {
			
			// right button sets a single pick
			if(me.getModifiers() == MouseEvent.BUTTON3_MASK) {
				_pickView.addMark(trace_num, sample_time);
				lineupPicker(trace_num, sample_time);
				return;
			}
			
			// with a modifier key: straight line of picks, otherwise tracker
			boolean runTracker = (me.isAltDown() || me.isControlDown() || me.isShiftDown() || me.isMetaDown());
			// Any modifier key draws a straight line from the previous modifier click; a plain
			// click runs the tracker.
			runTrackerPick(trace_num, sample_time, runTracker);
			return;
    	} else if ( view.pickType == view.LINE_PICK && me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			// A right click in line mode ends the current line chain without picking.
			nClick = 0;
			return;
    	}
        
		setPickedMark( trace_num,  sample_time);
	} // end : _print_sample_val
    
    
    /**
     * Removes every pick whose (1-based trace, time) lies inside the polygon as judged by
     * view.doc.inObject with tolerance 0.01, then clears the polygon and stores one undo snapshot.
     */
    private void removePicksPolygon() {
    	if(points == null) return;
    	int nPoint = points.size();
    	float dy = 0.01f;
    	for (int i = 0; i < nPickMark; i++) {
    		if(pickMark[i] == null) continue;
    		float time = pickMark[i].time;
    		if(view.doc.inObject(i + 1, time, points, nPoint, dy)) {
    			_pickView.removeMark(i, time);
    		}
    	}
    	clearTempPolygon();
    	addPickTimeToVector();
    }
    
    public void clearTempPolygon() {
    	_pickView.clearTempPolygon();
    	if(points != null) points.clear();
    }
    
    
    private void setPickedMark(int I, float time ) {
		rePicked = true;
		
		// The second point fixes the direction; a later point on the other side of startPickerI
		// restarts the chain, so it becomes only an anchor.
		if(nClick==1) {
			if (I > startPickerI)
				direction = 1;
			else
				direction = -1;
		} else if (nClick > 1) {
				if ((direction == 1 && I < startPickerI)
						|| (direction == -1 && I > startPickerI))
				nClick = 0;
		}
		
		if (view.pickType == view.POINT_PICK || view.pickType == view.Correlate_PICK) {		
			_pickView.addMark(I, time);
			lineupPicker(I,time);
		} else if (view.pickType == view.LINE_PICK) {
			_pickView.addMark(I, time);
			if (nClick == 0) {
				startPickerI = I;
				startPickerT = time;
				nClick++;
			} else if (nClick >= 1) {
				// Line mode fills traces strictly between the two points: from (10, 0.1) to (14,
				// 0.3), k = 0.05 gives 0.15, 0.2 and 0.25 on traces 11 to 13.
				float k = (time - startPickerT) / (I - startPickerI);

				if (I >= startPickerI) {
					for (int j = startPickerI + 1; j < I; j++) {
						float t = startPickerT - k
								* (startPickerI - j);
						_pickView.addMark(j, t);
					}
				} else {
					for (int j = I + 1; j < startPickerI; j++) {
						float t = startPickerT - k
								* (startPickerI - j);
						_pickView.addMark(j, t);
					}
				}

				lineupPicker(startPickerI, I);

				startPickerI = I;
				startPickerT = time;
				nClick++;
				
				// Each linked point is one undo step, except during mouseDragged's gap fill.
				if(tempLinePick==0) 	addPickTimeToVector();
			}
		} else if (view.pickType == view.SEMI_PICK) {
			_pickView.addMark(I, time);
			if (nClick == 0) {
				startPickerI = I;
				startPickerT = time;
				nClick++;
			} else if (nClick >= 1) {
				// ddt is the step from the anchor to the first interpolated trace and goes to
				// every semiAutoPick call of this segment, which refines each straight-line guess.
				float ddt = 0;
				float k = (time - startPickerT) / (I - startPickerI);
				float t = startPickerT;
				
				if (I >= startPickerI) {
					for (int j = startPickerI + 1; j < I; j++) {
						t = startPickerT - k
								* (startPickerI - j);
						if(j==startPickerI+1) ddt = t - startPickerT;
						t = (float) view.tracePlot.semiAutoPick(_reader, j, t, startPickerT, ddt);
						_pickView.addMark(j, t);
					}
				} else {
					for (int j = I + 1; j < startPickerI; j++) {
						t = startPickerT - k
								* (startPickerI - j);
						if(j==I+1) ddt = t - startPickerT;
						t = (float) view.tracePlot.semiAutoPick(_reader, j, t, startPickerT, ddt);
						_pickView.addMark(j, t);
					}
				}
				
				startPickerI = I;
				startPickerT = time;
				nClick++;
				
				addPickTimeToVector();
			}
			
		} else if (view.pickType == view.PREDICTED_PICK) {
			_pickView.addMark(I, time);
			lineupPicker(I, time);
			view.tracePlot.setPredictedData(_reader);
		} else if (view.pickType == view.DELETE_PICK) {
			if (mouseType == 1) {
				startPickerI = I;
				startPickerT = time;

			} else if (mouseType == 3) {
				// Range ends within m traces of the edge snap to the edge, m = min(4, nPickMark /
				// 200): 600 traces give 3, so ending at trace 597 clears through 599; below 200
				// traces m is 0.
				int m = Math.min(4, nPickMark / 200);
				if (I >= startPickerI) {
					if (nPickMark - 1 - I <= m)
						I = nPickMark - 1;

					for (int j = startPickerI; j <= I; j++) {
						_pickView.removeMark(j, time);
					}
				} else {
					if (I <= m)
						I = 0;
					for (int j = I; j <= startPickerI; j++) {
						_pickView.removeMark(j, time);
					}
				}
				addPickTimeToVector();

			}
		}

		_pickView.repaint();
	}
    
	
	
    
    /**
     * Re-anchors every pick with time in [0, 20) at its current time.
     */
    public void updatePickTime() {
    	for (int i = 0; i < nPickMark; i++) {
			if(pickMark[i] == null || pickMark[i].time < 0 || pickMark[i].time >=20) continue;
			
			_pickView.addMark(i, pickMark[i].time);
		}
    	
		_pickView.repaint();
    }
    
    /**
     * Restyles all picks: the overlay is emptied and each slot nulled so addMark builds a new
     * symbol in the current markType; relocation symbols are restyled too.
     */
    public void updatePickMark() {
    	
    	_layerPick.updateRelocationTTime();  // symbol change
    	
    	_pickView.init();

    	for (int i = 0; i < nPickMark; i++) {
			if(pickMark[i] == null) continue;
			float time =pickMark[i].time;
			pickMark[i] = null;
			_pickView.addMark(i, time);
		}
    	
    	_pickView.repaint();
    	
    }

    
    /**
     * Loads times stored in view.doc.traces, skipping those outside [0, 20), and adds each trace's
     * moveOutTime when moveout or elevation correction is on, so marks sit at display times.
     */
    public void setPickedTrace(){
    	
    	if(view.doc.moveoutType == TimePickerDoc.NO_MOVEOUT && view.doc.applyElevation == 0)
    	{
    		for(int i=0; i<nPickMark; i++) {
				if(0 > view.doc.traces[i].time || view.doc.traces[i].time >= 20) continue;
				_pickView.addMark(i,  view.doc.traces[i].time);
			}
    	} else {
    		
    		for(int i=0; i<nPickMark; i++)
    		{ 	
				if(0 > view.doc.traces[i].time || view.doc.traces[i].time >= 20) continue;
    			float time =  view.doc.traces[i].time +  view.doc.traces[i].moveOutTime;
    			_pickView.addMark(i, time);
    		}
    	}
    }

	
	public void getPredictedData()
		{
			rePicked = true;
			if(view!=null && view.tracePlot!=null)
				view.tracePlot.getPredictedData(_reader);
		}
	
	/**
	 * After the trace plot sets its predicted data, runs TrackingPickerShot over all traces from
	 * the current picks and snaps each positive result with mode argument 2 rather than
	 * trackingPicker.peakOrTrough, then shows the times and stores an undo snapshot; no spike
	 * removal or seed restore happens here.
	 */
	public void setPredictedData()
		{
			rePicked = true;
			if(view!=null && view.tracePlot!=null)
				view.tracePlot.setPredictedData(_reader);
			int nt = view.doc.getCurrentTraceCount();
			int np = _reader.getMetaData().getSamplesPerTrace();
			float dt = (float) _reader.getMetaData().getSampleRate();
			float[] picktime = getPickTime();
			
			float [] seedtime = new float[picktime.length];
			System.arraycopy(picktime, 0, seedtime, 0, seedtime.length);
			
			float[] data = getAllTraceData();
			float[] trace_xyz = getAllTraceXYZ();
			float[] shot_xyz = getShotXYZ();
			float maxTime = 0;
			for (int i = 0; i < picktime.length; i++) {
				if (picktime[i] > 0 && maxTime < picktime[i]) {
					maxTime = picktime[i];
				}
			}
			
			trackingPicker.trackerTraceLen = (int) (maxTime * 1500);
			int maxTimeInMS = getMaxTraceLength();
			
			if (trackingPicker.trackerTraceLen > maxTimeInMS) trackingPicker.trackerTraceLen = maxTimeInMS;

			new TrackingPickerShot().run(nt, np, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);

			// pick proper maxima
			float[] samples = new float[np];
			for (int i = 0; i < picktime.length; i++) {
				if (picktime[i] <= 0) continue;
				
				System.arraycopy(data, i*np, samples, 0, np);
				picktime[i] = (float) TrackingPicker.snap(samples,  dt, picktime[i], 2);
			}
			samples = null;
			updateShotPick(picktime);			
			rePicked = true;
			addPickTimeToVector();			
		}
	
	/**
	 * Reused buffer for the status-bar amplitude readout.
	 */
	cgTraceData data = new cgTraceData();
	
    private void _print_mouse_loc( int xpixel, int ypixel ) {
		if( _view == null ) return;
		Point2D.Double model_info = _view.screenToModel( xpixel, ypixel );
		if( model_info != null ) {
			int trace_num = (int) Math.round(model_info.getX());
			float sample_time = (float) model_info.getY();			
			
			if( view.doc.traces == null || trace_num <= 0 || sample_time < 0) return;
				
		    if( _reader == null ) return;
		    
			float dt = (float) _reader.getMetaData().getSampleRate();
			
			_reader.process(trace_num - 1, null, data);
			float[] src = data.getSamples();
			
			// Sample index is time / dt truncated: 0.0255 with dt 0.001 gives 25; an index past
			// the end shows nothing.
			int index = (int)(sample_time/dt);
			if (index >= src.length) return;
			float a = src[index];
			
			int offset = view.doc.getOffset(trace_num - 1);
			int sid =  view.doc.traces[trace_num - 1].shotID;
			int rid =  view.doc.traces[trace_num - 1].recID;
			int seq =  view.doc.traces[trace_num - 1].seqNum + 1;

			float x =  view.doc.traces[trace_num - 1].recX;
			float y =  view.doc.traces[trace_num - 1].recY;
			float z =  view.doc.traces[trace_num - 1].recZ;
			
			DecimalFormat distanceFormat = TorvaTecFormatter.instance().getFormatter("Distance");
			DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");
			DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
			
			// Mode 3 shows shot and receiver IDs with receiver position, mode 2 the shot ID and
			// offset, mode 1 the receiver ID, offset and position.
			if(view.doc.shotReceiverOffset == 3) {
				
				view.getStatusBar().setText(   " Trace " + trace_num +
				   	"    Time " + timeFormat.format(sample_time) +
					"    shotID " + sid +
					"    receiverID " + rid + 
					"    Sequence " + seq +
					"    X " + distanceFormat.format(x) +
					"    Y " + distanceFormat.format(y) +
					"    Z " + distanceFormat.format(z) +
					"    Amplitude " + ampFormat.format(a) );
			} else if(view.doc.shotReceiverOffset == 2) {
				view.getStatusBar().setText(   " Trace " + trace_num +
				   	"    Time " + timeFormat.format(sample_time) +
					"    shotID " + sid +
					"    Sequence " + seq +
					"    Offset " + offset +
					"    Amplitude " + ampFormat.format(a) );
			} else if(view.doc.shotReceiverOffset == 1) {
				view.getStatusBar().setText(" Trace " +  trace_num +
				   	"    Time " + timeFormat.format(sample_time)  +
					"    receiverID " + rid + 
					"    Sequence " + seq +
					"    Offset " + offset +
					"    X " + distanceFormat.format(x) +
					"    Y " + distanceFormat.format(y) +
					"    Z " + distanceFormat.format(z) +
					"    Amplitude " + ampFormat.format(a)
					);
			}
				
		} else {
			view.getStatusBar().setText( " " );
		}
	}
    
    
    /**
     * Base overlay that keeps its own transformation aligned with the seismic view it listens to.
     */
    public class CommonView extends cgPlotView implements cgSeismicViewListener {
    	  // define the standard scaling procedure just as the event handler
    	  // for this event.
    	  public void seismicViewInvalidated(cgSeismicViewEvent e) {

    		    // Only events 100 and 101 rebuild the transformation, from the visible box
    		    // converted to real trace and sample values with edges shifted half a trace.
    		    cgSeismicView view = (cgSeismicView)e.getSource();

    		    switch(e.getID()) {

    		      case 100 : 
    		      case 101 : {

    		        // get the visible bounding box in model coordinates.
    		        cgRect mvBbox = view.getMainView().getModel().getBoundingBox();

    		        // transform to real coordinates.
    		        cgRect tvBbox = new cgRect(
    		          view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getLeft()) + 0.5,
    		          view.getPipeline().getDataSelector().getStartSampleValue(),
    		          view.getPipeline().getDataSelector().virtualToReal((int)mvBbox.getRight()) + 0.5,
    		          view.getPipeline().getDataSelector().getEndSampleValue()
    		          );

    		        // get the scaling factors.
    		        double step = view.getPipeline().getDataSelector().getPrimaryKeyStep();
    		        // X scale is divided by the selector step and both axes are offset by the box
    		        // start: scale 50 with step 2 gives 25, and a left edge of 10.5 gives an
    		        // offset of -262.5.
    		        cgTransformation tr = view.getTransformation();

    		        // define a new transformation.
    		        cgTransformation trn = new cgTransformation(
    		          tr.getScaleX()/step,
    		          tr.getScaleY(),
    		          -tvBbox.x*tr.getScaleX()/step,
    		          -tvBbox.y*tr.getScaleY()
    		          );

    		        // update the transformation.
    		        setTransformation(trn);
    		        break;
    		      }
    		      default:
    		        break;
    		    }
    	  }
    	  
    	
    }

	/**
	 * Modal dialog that runs autorunTracker on a background thread, which then closes the dialog
	 * and reloads traces. Close before Apply just closes (autorunTracker resets the flag when it
	 * starts); during a run it asks first, and the flag stops the loop before the next shot.
	 */
	public void pickAllShots() {
		JDialog picking = new JDialog(view.app.frame, true);
		picking.setTitle("Picking All Shots");
		
		JPanel message = new JPanel();
		message.add(new JLabel("This function shall pick all traces between"));
		message.add(new JLabel("seed picks in CSG over all shots."));
		message.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
		picking.getContentPane().add(message);
		
		ActionPanel action = new ActionPanel("Apply", "Close", true);
		picking.getContentPane().add(action, BorderLayout.SOUTH);
		
		action.getOkButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread("Tracking") {
					@Override
					public void run() {
						// Disabling Apply also tells the Close handler that a run is in progress.
						action.getOkButton().setEnabled(false);
						autorunTracker();
						picking.dispose();
						view.nextTraces();
					}
				}.start();
			}
		});
		
		action.getCancelButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (action.getOkButton().isEnabled()) {
					pickingCancelled = true;
					picking.dispose();
				} else {
					// picking is running
					int reply = JOptionPane.showConfirmDialog(picking,
							"Are you sure you want to stop the picking task?", "Confirm",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (reply == JOptionPane.YES_OPTION) {
						pickingCancelled = true;
						picking.dispose();
					}
				}
			}
		});
		
		picking.setSize(280, 120);
		picking.setLocationRelativeTo(view.app.frame);
		picking.setVisible(true);
	}
	
	private boolean pickingCancelled = false;
	
	/**
	 * Batch form of applyTracker on the project files rather than the display. After backing up
	 * the trace file it walks every shot record, reads that shot's 28-byte trace records, loads
	 * the needed samples through segyData, tracks, removes spikes, restores seeds, snaps, and
	 * writes times and pick counts back in place.
	 */
	private void autorunTracker() {
		RandomAccessFile shotFile = null;
		RandomAccessFile traceFile = null;
		String traceFName = view.doc.buildProjectFileName(".trace");
		boolean tracesWritten = false;
		try {
			// Steps below 20 are raised to 20 for the batch run, and the change stays on
			// trackingPicker.
			if (trackingPicker.trackerStep < 20) trackingPicker.trackerStep = 20;
			pickingCancelled = false;
			
			// keep a copy of the trace file for undo
			if (!FileUtility.copy(traceFName, traceFName + ".copy")) {
				JOptionPane.showMessageDialog(this, "There is no permission to write");
				return;
			}
			
			// Reached only after the backup copy was written, which undoPicks later restores.
			File file = new File(traceFName);
			traceFile = new RandomAccessFile(file, "rw");
			
			view.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			view.app.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			// 28 bytes per trace record
			byte[] traceBuff = new byte[view.doc.getMaxReceiverOfShot() * 28];
			int np = _reader.getMetaData().getSamplesPerTrace();
			float dt = (float) _reader.getMetaData().getSampleRate();
			cgTraceData tdata = new cgTraceData();
			cgSegyReader myreader = view.doc.segyData;
			
			file = new File(view.doc.buildProjectFileName(".shot"));
			shotFile = new RandomAccessFile(file, "rw");
			// The shot file starts with the shot count; records begin at byte 20 and are read one
			// after another by the Shot constructor.
			int numShots = shotFile.readInt();
			shotFile.seek(20L);
			
			for (int i = 0; i < numShots; i++) {
				view.statusUpdate((i + 1.0f) / numShots);
				// Cancellation is checked once per shot, so a shot in progress always finishes and
				// is written.
				if (pickingCancelled) break;
				
				float[] shot_xyz = new float[3];
				Shot oneshot = new Shot(shotFile);
				shot_xyz[0] = oneshot.x;
				shot_xyz[1] = oneshot.y;
				shot_xyz[2] = oneshot.z;
				
				int traceCount = oneshot.getTraceCount();
				// A shot's traces are contiguous: the first record sits at byte oneshot.start *
				// 28.
				traceFile.seek(oneshot.start * 28L);
				traceFile.read(traceBuff, 0, traceCount * 28);
				
				float[] trace_xyz = new float[traceCount * 3];
				float[] picktime = new float[traceCount];
				float maxTime = 0.1f;
				int[] traceIds = new int[traceCount];
				// Within each record the code reads the trace id from byte 0, x, y and z from
				// bytes 12, 16 and 20, and the pick time from byte 24.
				for (int j = 0; j < traceCount; j++) {
					int p = j * 28;
					picktime[j] = ByteUtil.getFloat(traceBuff, p + 24);
					trace_xyz[3*j] = ByteUtil.getFloat(traceBuff, p + 12);
					trace_xyz[3*j + 1] = ByteUtil.getFloat(traceBuff, p + 16);
					trace_xyz[3*j + 2] = ByteUtil.getFloat(traceBuff, p + 20);
					traceIds[j] = ByteUtil.getInt(traceBuff, p);
					if (picktime[j] > 0 && maxTime < picktime[j]) maxTime = picktime[j];
				}
				
				// Same 1.5-times rule as applyTracker, but maxTime starts at 0.1 so the length is
				// at least 150 ms unless the trace is shorter, and it is capped one below the full
				// trace length.
				trackingPicker.trackerTraceLen = (int) (maxTime * 1500);
				if (trackingPicker.trackerTraceLen > dt * np * 1000) {
					trackingPicker.trackerTraceLen = (int) (dt * np * 1000) - 1;
				}
				// Number of samples loaded: 300 ms at dt 0.0005 gives 600; only these first
				// samples of each trace are read and tracked.
				int realTraces = Math.round(trackingPicker.trackerTraceLen / (dt * 1000));
				cgRangeInt range = new cgRangeInt(0, realTraces);
				
				float[] seedtime = new float[picktime.length];
				System.arraycopy(picktime, 0, seedtime, 0, seedtime.length);
				for (int j = 0; j < picktime.length; j++) {
					if (picktime[j] > 0) seedtime[j] = picktime[j];
				}
				
				// Samples are laid out trace after trace; traces shorter than the range are padded
				// with zeros.
				float[] data = new float[traceCount * realTraces];
				for (int j = 0; j < traceCount; j++) {
					myreader.process(traceIds[j], range, tdata);
					float[] values = tdata.getSamples();
					for (int k = 0; k < realTraces; k++) {
						if (k < values.length) data[j * realTraces + k] = values[k];
						else data[j * realTraces + k] = 0;
					}
				}
				traceIds = null;
				
				new TrackingPickerShot().run(traceCount, realTraces, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);
				
				float [] offset = new float[picktime.length];
				float [] distan = new float[picktime.length];
				for (int j = 0; j < picktime.length; j++) {
					offset[j] = (float) Math.sqrt((shot_xyz[0] - trace_xyz[3*j]) * (shot_xyz[0] - trace_xyz[3*j]) + (shot_xyz[1] - trace_xyz[3*j + 1]) * (shot_xyz[1] - trace_xyz[3*j + 1]));
					if (j == 0) distan[j] = 0;
					else distan[j] = (float) Math.sqrt((trace_xyz[3*j] - trace_xyz[3*(j-1)]) * (trace_xyz[3*j] - trace_xyz[3*(j-1)]) + (trace_xyz[3*j+1] - trace_xyz[3*(j-1) + 1]) * (trace_xyz[3*j+1] - trace_xyz[3*(j-1) + 1]));
				}
				
				// Only the shot-gather spike rule is used here; a true return triggers a second
				// pass from the seeds.
				if (TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, view.doc.mUnit == 1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, 0, picktime.length - 1, true)) {
					// keep the seed picks
					for (int j = 0; j < picktime.length; j++) {
						if (seedtime[j] > 0) picktime[j] = seedtime[j];
					}
					new TrackingPickerShot().run(traceCount, realTraces, dt, shot_xyz[0], shot_xyz[1], shot_xyz[2], picktime, data, trace_xyz, trackingPicker.trackerTraceLen, trackingPicker.trackerStep, trackingPicker.trackerWindow, trackingPicker.trackerTraces, trackingPicker.trackerType);
					TrackingPicker.delSpikeCSGWithOffset(picktime, picktime.length, view.doc.mUnit == 1, trackingPicker.minVelocity, trackingPicker.maxVelocity, offset, distan, 0, picktime.length - 1);
				}
				
				for (int j = 0; j < picktime.length; j++) {
					if (picktime[j] <= 0) continue;
					float[] samples = new float[realTraces];
					System.arraycopy(data, j * realTraces, samples, 0, realTraces);
					if (seedtime[j] > 0) picktime[j] = seedtime[j];
					picktime[j] = (float) TrackingPicker.snap(samples, dt, picktime[j], trackingPicker.peakOrTrough);
				}
				
				// Picks at 0 or above are counted, and the count is saved in the shot record at
				// its own offset.
				int pickCount = 0;
				for (int j = 0; j < traceCount; j++) {
					ByteUtil.putFloat(picktime[j], traceBuff, j * 28 + 24);
					if (picktime[j] >= 0) pickCount++;
				}
				oneshot.pickCount = pickCount;
				oneshot.save(shotFile, oneshot.shotOffset);
				
				tracesWritten = true;
				// The whole block for this shot is written back over the records it was read from.
				traceFile.seek(oneshot.start * 28L);
				traceFile.write(traceBuff, 0, traceCount * 28);
			}
			
			shotFile.close();
			traceFile.close();
			traceFile = null;
			shotFile = null;
			view.statusUpdate(0.0f, " ");
		} catch (Exception e) {
			view.statusUpdate(0.0f, "Error:" + e.getMessage());
			// On failure before any shot is written, the backup is removed, so undoPicks will not restore it.
			File file = new File(traceFName + ".copy");
			if (!tracesWritten && file.exists()) file.delete();
			com.torvatec.Debug.printStackTrace(e);
		} finally {
			// Files are closed on every path, and close errors are ignored.
			try {
				if (shotFile != null) shotFile.close();
				if (traceFile != null) traceFile.close();
			} catch (Exception e) {
			}
			view.app.frame.setCursor(Cursor.getDefaultCursor());
			view.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * Full trace length in ms: 0.001 s x 1500 samples gives 1500.
	 */
	private int getMaxTraceLength() {
		int np = _reader.getMetaData().getSamplesPerTrace();
		float dt = (float) _reader.getMetaData().getSampleRate();
		return (int) (dt * np * 1000);
	}
	
}
