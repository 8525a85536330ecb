/*
 * Loads a range of SEG-Y traces into memory through MemorySegy and runs them through a seismic
 * pipeline (AGC, normalization, rasterizer, transformation) configured from the owning PostpView's
 * plotParameters. The result is shown in a scrollable seismic plot with a PickView overlay on top.
 * Mouse events are converted to model coordinates (trace number, time) and, depending on the
 * process type, drive mute picking, layer picking or trace killing. These write into view.doc and
 * then trigger reprocessing through updateTrace. updatePlot swaps the reader in place when the new
 * data matches the current geometry, otherwise it rebuilds everything with init. Closing the
 * pipeline editor copies the live settings back into plotParameters.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.gui.util.WindowUtil;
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
 * Registers itself as mouse listener on the seismic view in init, and as listener on the builder
 * of pipeline editor 0, so that closeEditor runs after the user edits pipeline settings.
 */
class PostpPlot extends JPanel
   implements MouseListener, MouseMotionListener,cgEditorBuilderListener
{

	/**
	 * Current in-memory trace source, replaced by updatePlot; when it is null, init returns at
	 * once and _pipeline, _view and _plot stay null.
	 */
	public cgMemoryReader _reader = null;

	public cgSeismicPipeline _pipeline = null;

	public cgSeismicView     _view = null;

	public cgSeismicPlot     _plot = null;

  /**
   * Kept as fields so storePlotParameters can read back whatever the pipeline editor changed; init
   * creates new instances each time it runs.
   */
  private cgTraceRasterizer rasterizer;
  private cgTraceAGC agcProcess;
  private cgTraceNormalization normProcess;
  private cgSeismicTransformation transformation;
  private cgColorMap colorMap;

  /**
   * Owning view; supplies plotParameters, the process type, doc, the frame size and the status
   * bar.
   */
  private PostpView view;

  public PickView _pickView;

  /**
   * Horizontal and vertical scrollbars of _plot; the update methods reset the horizontal one to 0
   * when scrollType is 0, and storePlotParameters saves both positions when scrollType is 1.
   */
  private JScrollBar jsb = null;
  private JScrollBar jsbV = null;
  /**
   * Set by mouseDragged and cleared by mouseReleased, so a press and release without dragging
   * never runs updateKillTrace.
   */
  private boolean isDragged;
  /**
   * Geometry of the displayed data; updatePlot compares new data against traceSample, traceRate
   * and nTrace to choose between an in-place reader swap and a full rebuild.
   */
  private int traceSample;
  private int nTrace;

  /**
   * Trace number and time where a type 14 drag started, recorded in mousePressed.
   */
  private int itrace0;
  private float traceRate;
  private float time0;
  public MemorySegy menorySegy;

  /**
   * Loads the inclusive range with processIndex 1, so indices 5 to 14 give nTrace 10; the display
   * scale is computed only when plotParameters.ok is false.
   */
  public PostpPlot(PostpView view,cgSegyReader segyData,int firstTraceIndex,int lastTraceIndex)
  {
    super();
    this.view = view;
    menorySegy = new MemorySegy(segyData,view);
    menorySegy.addMemorySegyListener(view);
    _reader = menorySegy.getMemorySegyData(segyData,view.getProcessType().type,1,firstTraceIndex,lastTraceIndex);
    nTrace =  lastTraceIndex-firstTraceIndex+1;
    init( !view.plotParameters.ok );
  }

  /**
   * Builds the whole display chain in order: AGC, rasterizer and normalization stages, then the
   * pipeline, the view with its pick overlay and editors, the transformation, and finally the plot
   * added to this panel.
   */
  private void init(boolean computeScale)
  {
    if( _reader == null )
    {
      return;
    }
	  try
		{
		  agcProcess = new cgTraceAGC();
      agcProcess.applyAGC(view.plotParameters.agc_apply);
      agcProcess.setUnits(view.plotParameters.agc_units);
      agcProcess.setWindowLength(view.plotParameters.agc_length);

      rasterizer = new cgTraceRasterizer();
      rasterizer.setPlotType(view.plotParameters.rasterizer_plotType);
      rasterizer.setClippingValue(view.plotParameters.rasterizer_clipping_factor );
      rasterizer.setDecimationThreshold(view.plotParameters.rasterizer_decimation_spacing);
			// The rasterizer gets a clone rather than the stored map; storePlotParameters clones
			// it back when saving.
			if( view.plotParameters.colorMap != null )
			{
				colorMap = (cgColorMap)view.plotParameters.colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}

      normProcess = new cgTraceNormalization();

		  // The pipeline takes its stages here, and normalization limits are set on normProcess
		  // after it is attached.
		  _pipeline = new cgSeismicPipeline( _reader );
		  _pipeline.setName("Control Panel");
		  _pipeline.setTraceAGC( agcProcess );
		  _pipeline.setTraceNormalization( normProcess );
		  _pipeline.setTraceRasterizer( rasterizer );
      _pipeline.getTraceInterpolator().setInterpolationType(
		  view.plotParameters.interpolation_type );

		  normProcess.setNormalizationMode(view.plotParameters.normalization_type);
		  normProcess.setScale( view.plotParameters.normalization_scale );
		  normProcess.setNormalizationLimits( view.plotParameters.normalization_minLimit,
		  view.plotParameters.normalization_maxLimit );


		  _view = new cgSeismicView( _pipeline );
			_view.addMouseListener( this );
			_view.addMouseMotionListener(this);
	  	_view.setPopupMenuEnabled(false);


    _pickView = new PickView(view);
    _view.addSeismicViewListener(_pickView);
		_view.add(_pickView);
		_view.moveViewToTop(_pickView); // keep the pick overlay above the seismic view

    // Both editors are replaced by new cgSeismicEditor instances built from the existing builders
    // and parented to this panel's frame.
    Frame frame = JOptionPane.getFrameForComponent( view );
    cgSeismicEditor editor = _view.getAnnotationEditor();
    cgSeismicEditor editorAnnotation =
    new cgSeismicEditor(
           frame,
           editor.getBuilder()
       );
   _view.setAnnotationEditor(editorAnnotation);
   editor =  _view.getPipelineEditor(_pipeline);
   cgSeismicEditor editorPipeline =
           new cgSeismicEditor(frame, editor.getBuilder()
       );
   _view.setPipelineEditor(_pipeline, editorPipeline);

   // Index 0 is the pipeline editor for _pipeline, the only pipeline on this view.
   cgAbstractEditorBuilder builder =  _view.getPipelineEditor(0).getBuilder();
   builder.addEditorBuilderListener(this);

   editor =null;

	  // initial scale is derived from the trace count and the frame size
		  int traceNum = _reader.getMetaData().getNumberOfTraces();

			// For gather types 2, 3 and 4, unless the type is 17, the trace count comes from
			// doc.getMaxNumberTrace instead of the reader.
			if((view.getProcessType().gatherType== 2
					||view.getProcessType().gatherType== 3
					|| view.getProcessType().gatherType == 4)
					&& view.getProcessType().type != 17 )
				traceNum = view.doc.getMaxNumberTrace();

	  int nt = _reader.getMetaData().getSamplesPerTrace();
      float dt = (float)_reader.getMetaData().getSampleRate();
      traceSample = nt;
      traceRate  =dt;

      // tracesPerInch spreads the traces over 55% of the frame width in inches, and
      // inchesPerSecond fits the record length dt*nt into frameH-140 pixels. At 96 dpi, frameW
      // 1000 and 264 traces: 550/96 ≈ 5.73 in, about 46.1 traces per inch. With frameH 1100, dt
      // 0.004 and nt 1000: 10 in / 4 s = 2.5. The values are then saved as the stack settings.
      if(computeScale &&
			(view.getProcessType().gatherType!= 2
					&&view.getProcessType().gatherType != 3
					&&view.getProcessType().gatherType != 4))
      {
    	  int dot_inch =  Toolkit.getDefaultToolkit().getScreenResolution();
    	  double tracesPerInch = traceNum / (view.frameW*0.55/dot_inch);
    	  double inchesPerSecond = (view.frameH-140.0)/dot_inch/(dt*nt);
    	  view.plotParameters.transformation_tracesPerInch = tracesPerInch;
    	  view.plotParameters.transformation_inchesPerSecond = inchesPerSecond;
        view.plotParameters.saveStack();
      }

      // The trace axis uses the reader's trace spacing and the sample axis uses its sample rate;
      // the scales come from plotParameters, either just computed or stored earlier.
      transformation = new cgSeismicTransformation(view.plotParameters.transformation_tracesPerInch,
       0,
       _pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
       view.plotParameters.transformation_inchesPerSecond,
       2,
       _pipeline.getSeismicReader().getMetaData().getSampleRate()
      );

  transformation.setTraceScaleRoundOff(view.plotParameters.transformation_constantTraceSpacing);

  _view.setTransformation(transformation);
	  _plot = new cgSeismicPlot(_view, 7, 5);

	  // fileType 1 and 2 are labelled in time. For fileType 3 and 4, types 4 to 8 are labelled in
	  // time and all others in depth, with a unit suffix from doc.getUnit: 1 gives km, 2 gives kf,
	  // anything else none. Other file types keep the plot's default label.
	  if (view.getProcessType().fileType == 1 ||
	  view.getProcessType().fileType == 2 )
	  {
	  _plot.setLeftLabel("Time (s)");
	  }
	  else if (view.getProcessType().fileType == 3 ||
	  view.getProcessType().fileType == 4 )
	  {
      if( (view.getProcessType().type == 4) ||
           (view.getProcessType().type == 5) ||
           (view.getProcessType().type == 6) ||
           (view.getProcessType().type == 7) ||
           (view.getProcessType().type == 8))
       {
            _plot.setLeftLabel("Time (s)");
       } else{
         String name = "";
         int iunit = view.doc.getUnit();
         if (iunit == 1) name = "(km)";
         else if (iunit == 2) name = "(kf)";
         _plot.setLeftLabel("Depth " + name);
       }
	  }

    _plot.setSampleGridLine(view.traceHasGridLine);
		_plot.updateSampleAxes();
    _plot.updateMiscAnnotation();

	// The pick overlay gets the sample count, the sample rate and a fixed 0.1 time step.
	float dTime = 0.1f;

    _pickView.setTime(nt,dt,dTime);

    // A saved zoom is reapplied only when both factors differ from 1; if only one does, nothing is
    // applied.
    if(view.plotParameters.scaleX!=1.0f &&
        view.plotParameters.scaleY!=1.0f  )
    {
        _view.scaleTo(view.plotParameters.scaleX,view.plotParameters.scaleY);
    }

		jsb = _plot.getHorizontalScrollBar();
		jsbV = _plot.getVerticalScrollbar();

      // The same sizing rule as setPlotSize: two thirds of the frame width minus 10, and the frame
      // height minus 150.
      int W = view.frameW*2/3-10;
      int H = view.frameH-150;
      _plot.setPreferredSize(new Dimension(W,H));
		add(_plot);

		}catch(Exception e)
    {
			// Any failure is only printed; fields built before it stay set, and invalidate and
			// repaint still run.
			Debug.printStackTrace(e);
    }
		invalidate();
		repaint();
  }

  /**
   * Saves every live setting first; for gathers other than type 17 it also copies plot type and
   * trace scale into the temp fields that updatePlot restores from.
   */
  public void closeEditor(cgEditorBuilderEvent e)
  {
     storePlotParameters();
    if( (view.getProcessType().gatherType== 2
     ||view.getProcessType().gatherType== 3
    || view.getProcessType().gatherType== 4)
    && view.getProcessType().type!= 17 )
    {
      // Edits made while showing a gather (not type 17) are copied into the temp fields so the
      // next restore in updatePlot picks them up.
      view.plotParameters.temp_rasterizer_plotType = view.plotParameters.rasterizer_plotType;
      view.plotParameters.temp_transformation_tracesPerInch=view.plotParameters.transformation_tracesPerInch;
    }
  }

  /**
   * Loads an inclusive trace range for the current processIndex; a null reader leaves the display
   * unchanged.
   */
  public void updatePlot(cgSegyReader segyData, int fileindex1, int fileindex2)
  {
		cgMemoryReader reader = menorySegy.getMemorySegyData(segyData, view.getProcessType().type,view.getProcessType().processIndex,fileindex1, fileindex2);
  		if( reader == null )
  		{
  			return;
  		}
  		_reader = reader;

  		int nt = _reader.getMetaData().getSamplesPerTrace();
  		float dt = (float)_reader.getMetaData().getSampleRate();
  		int temp_nTrace = fileindex2-fileindex1+1;
  		// Same trace count, sample count and sample rate: only the reader and the data selector's
  		// primary key range 1..count change, and the existing pipeline, transformation and plot
  		// are kept.
  		if( nTrace == temp_nTrace &&
  			traceSample == nt && traceRate == dt )
  		{
  			_pipeline.setSeismicReader( _reader );
  			_pipeline.getDataSelector().setPrimaryKeyStart(1.0);
  			_pipeline.getDataSelector().setPrimaryKeyEnd(fileindex2-fileindex1+1);
  			_plot.getView().getMainView().getModel().setBoundingBox( _pipeline.getVirtualModelLimits() );
  			if( temp_nTrace != nTrace )
  			{
  				_plot.setSampleGridLine(view.traceHasGridLine);
  				_plot.updateSampleAxes();
  				nTrace = temp_nTrace;
  			}
  			_plot.updateTraceAxes();
  			_view.getMainView().repaint();
  			// Re-applies pick lines and kill highlighting, because the new reader may have
  			// different kill flags.
  			setKillFlag();

  			if(view.scrollType == 0)
  				jsb.setValue(0);

  			invalidate();
  			repaint();
  		} else
  		{
  			// Different geometry: the old plot is removed and init(false) builds a new one from
  			// the stored scales instead of recomputing them.
  			traceSample = nt;
  			traceRate = dt;

        remove(_plot);
       nTrace = fileindex2-fileindex1+1;
      if( view.getProcessType().gatherType== 2
        || view.getProcessType().gatherType== 3
      || view.getProcessType().gatherType== 4 )
      {
        // Switching into type 17 saves the gather plot type and trace scale to the temp fields and
        // loads the stack settings; other gather types restore those temp values.
        if( view.getProcessType().type== 17 )
        {
           view.plotParameters.temp_rasterizer_plotType = view.plotParameters.rasterizer_plotType;
           view.plotParameters.temp_transformation_tracesPerInch = view.plotParameters.transformation_tracesPerInch;
           view.plotParameters.setForStack();
        } else
        {
           view.plotParameters.rasterizer_plotType = view.plotParameters.temp_rasterizer_plotType;
           view.plotParameters.transformation_tracesPerInch = view.plotParameters.temp_transformation_tracesPerInch;

        }
      }
       init(false);
       if(!view.hasQCPanel)
      {
          // Without a QC panel the plot is resized for a width of 1.5 × frameW − 40.
          setPlotSize(view.frameW+view.frameW/2-40,view.frameH);
       }

      }
}


    /**
     * Station-based reload; the trace count is the number of stations, and the existing pipeline
     * is always reused, even if the geometry changed.
     */
    public void updatePlot(cgSegyReader segyData, stationData[] stations)
    {
        cgMemoryReader reader = menorySegy.getMemorySegyData(segyData,stations, view.getProcessType().type,view.getProcessType().processIndex);
		if( reader == null )
		{
			return;
		}
		_reader = reader;

        int temp_nTrace = stations.length;
		_pipeline.setSeismicReader( _reader );
		_pipeline.getDataSelector().setPrimaryKeyStart(1.0);
		_pipeline.getDataSelector().setPrimaryKeyEnd(temp_nTrace);
        // For gathers the temp plot type and trace scale are restored and pushed into the live
        // rasterizer and transformation, which are then re-set on the pipeline and view.
        if( view.getProcessType().gatherType== 2
        || view.getProcessType().gatherType== 3
        || view.getProcessType().gatherType== 4 )
        {
           view.plotParameters.rasterizer_plotType=view.plotParameters.temp_rasterizer_plotType;
           view.plotParameters.transformation_tracesPerInch = view.plotParameters.temp_transformation_tracesPerInch;
           rasterizer.setPlotType(view.plotParameters.rasterizer_plotType);
           transformation.setTraceScale(view.plotParameters.transformation_tracesPerInch);
           _pipeline.setTraceRasterizer( rasterizer );

           _view.setTransformation(transformation);
         }

        _plot.getView().getMainView().getModel().setBoundingBox( _pipeline.getVirtualModelLimits() );
		if( temp_nTrace != nTrace )
		{
			_plot.setSampleGridLine(view.traceHasGridLine);
			_plot.updateSampleAxes();
  			nTrace = temp_nTrace;
        }
  			   _plot.updateTraceAxes();
   		_view.getMainView().repaint();

  			setKillFlag();

  			if(view.scrollType == 0)
  				jsb.setValue(0);

  			invalidate();
  			repaint();
  	}

  // Redraws mute picks or highlights killed traces
  private void setKillFlag(){
       _pipeline.removeAllHighlighting();
		if(view.getProcessType().type!= 3
         	 && view.getProcessType().type!= 12
         	 && view.getProcessType().type!= 13)
		 {
        	 _pickView.clearAll();
		}else{
			_pickView.drawLine();
		}

  		if(view.getProcessType().type== 14){
  			for( int i=0; i<nTrace; i++)
  			{
   	  			int k = view.doc.getKillFlag(i);
   	  			if( k==1 )
   	  				_pipeline.highlightTrace(i,true);
  			}
		}
  }

    // Reprocesses the data and refreshes all plots
  private void updateTrace(int newIndex){
  		int index1,index2;
		view.clearData( newIndex,true );
		if(view.doc.commonType == 1){

			index1 = view.doc.startIndex;
			index2 = view.doc.endIndex;
			updatePlot(null,index1,index2);

		}else if(view.doc.commonType == 2){
			updatePlot(null, view.doc.getStation());
		}
        view.updateAllPlot();
  }

  /**
   * Copies all live pipeline and transformation settings into plotParameters, then saves them into
   * the CRP slot for gathers other than type 17 and into the stack slot otherwise.
   */
  private void storePlotParameters()
  {
    PlotParameters plotParameters = (PlotParameters)view.plotParameters;
    plotParameters.rasterizer_plotType = rasterizer.getPlotType();
    plotParameters.rasterizer_clipping_factor = rasterizer.getClippingValue();
    plotParameters.rasterizer_decimation_spacing =
    rasterizer.getDecimationThreshold();

    plotParameters.agc_apply = ((cgTraceAGC)agcProcess).isApplied();
    plotParameters.agc_units = ((cgTraceAGC)agcProcess).getUnits();
    plotParameters.agc_length = ((cgTraceAGC)agcProcess).getWindowLength();

    plotParameters.normalization_type =
    ((cgTraceNormalization)normProcess).getNormalizationMode();
    plotParameters.normalization_scale =
    ((cgTraceNormalization)normProcess).getScale();
    plotParameters.normalization_minLimit =
    ((cgTraceNormalization)normProcess).getNormLimitMin();
    plotParameters.normalization_maxLimit =
    ((cgTraceNormalization)normProcess).getNormLimitMax();

    plotParameters.interpolation_type =
    (_pipeline.getTraceInterpolator()).getInterpolationType();

   plotParameters.transformation_tracesPerInch =
   ((cgSeismicTransformation)transformation).getTraceScale();
   plotParameters.transformation_inchesPerSecond =
   ((cgSeismicTransformation)transformation).getSampleScale();
   view.plotParameters.transformation_constantTraceSpacing =
   ((cgSeismicTransformation)transformation).getTraceScaleRoundOff();
   plotParameters.colorMap =
   (cgColorMap)rasterizer.getColorMap().clone();

   // Scroll positions are recorded only in scrollType 1, the mode where the update methods do not
   // reset the scrollbar.
   if(view.scrollType == 1)
   {
        plotParameters.scrollValue = jsb.getValue();
        plotParameters.vscrollValue = jsbV.getValue();
   }

	if( (view.getProcessType().gatherType== 2
					||view.getProcessType().gatherType== 3
					|| view.getProcessType().gatherType== 4)
					&& view.getProcessType().type!= 17)
		plotParameters.saveCRP();
	else
  		plotParameters.saveStack();
  }

  /**
   * Trace numbers are one-based here, hence i-1 for the pipeline. Each trace from the first to the
   * second index inclusive is flagged killed (1) or restored (0), and its highlight changes only
   * when saveKillFlag returns true. Reprocessing runs once at the end, even when the start index
   * is above the end and the loop does nothing.
   */
  private void updateKillTrace(int itreace1, int itrace2, boolean isLeft)
  {
  		int i;
  	for(i = itreace1; i<=itrace2; i++ )
  	{
  		if(isLeft)
		{
		  	if(view.doc.saveKillFlag(i,1))
		  	{
				_pipeline.highlightTrace( i-1,true);
		  	}
		}
		else
		{
	   		if(view.doc.saveKillFlag(i,0))
	   		{
				_pipeline.highlightTrace( i-1,false);
	   		}
		}
  	}
	updateTrace(view.getProcessType().processIndex);

  }

  /**
   * Extends a pick line linearly to trace 1 and trace nTrace when its ends fall short by less than
   * a tenth of the traces. With nTrace 100, a last point (95, 0.8) and the one before it (90,
   * 0.7), the end gap is 5, below 10, so (100, 0.9) is appended. A first point at x 4 with y 0.4,
   * followed by (8, 0.5), gives (1, 0.325) at the front. Gaps use truncated x values.
   */
  private void extendPoint(Vector points){

	int size = points.size();
	if (size < 2) return;
	Point p1 = (Point)points.get(0);
	Point p2 = (Point)points.get(size-1);
    float t;
    int dn = nTrace / 10;
    int startGap = (int) p1.x;
    int endGap = (int)(nTrace - p2.x);
	if (endGap != 0 && endGap < dn) {
	  //correct end trace
		Point p22 = (Point)points.get(size - 2);
	  t = p22.y + (nTrace - p22.x)*
		(p2.y - p22.y)/(float) (p2.x - p22.x);
	  points.add(new Point(nTrace, t));
	}
	if (startGap != 1 && startGap < dn) {
	  //correct begining trace
	  Point p11 = (Point)points.get(1);
	  t = p11.y + (1 - p11.x)*
		(p1.y - p11.y)/(float) (p1.x - p11.x);
	  points.insertElementAt(new Point(1, t), 0);
	}
  }

  /**
   * Toggles sample grid lines, rebuilds the sample axis and forces a relayout.
   */
  public void setGridLine(boolean show)
  {
		_plot.setSampleGridLine(show);
  		_plot.updateSampleAxes();
  		_plot.invalidate();
		_plot.validate();
  		_plot.repaint();

  }

  /**
   * Drops every reference, releases the MemorySegy data and requests a garbage collection.
   */
  public void dispose()
  {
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
	if( menorySegy != null )
	{
		menorySegy.dispose();
	}
	menorySegy = null;
	System.gc();
  }

	/**
	 * Shows the trace, time or depth, and amplitude under the cursor in the status bar. The trace
	 * is read as trace_num-1, and the sample index is time/dt truncated and clamped to the last
	 * sample. For example, time 0.503 with dt 0.004 gives index 125.
	 */
	public void mouseMoved (MouseEvent me)
	{
		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null || _reader == null)
		{
			return;
		}

		int trace_num = (int) model_info.getX();
		float sample_time = (float) model_info.getY();
		cgTraceData data = new cgTraceData();
		float dt = (float) _reader.getMetaData().getSampleRate();
		_reader.process(trace_num - 1, null, data);
		float[] src = data.getSamples();
		int index = (int) (sample_time / dt);
		if (index >= src.length)
		{
			index = src.length - 1;
		}
		float amplitude = src[index];
		String str = "Time";
		// Labels the value as depth under the same rule init uses for the left axis label.
		if ( (view.getProcessType().fileType == 3 ||
		view.getProcessType().fileType == 4)
			 && view.getProcessType().type != 4
			 && view.getProcessType().type != 5
			 && view.getProcessType().type != 6
			 && view.getProcessType().type != 7
			 && view.getProcessType().type != 8)
		{
			str = "Depth";
		}

		DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter(
			"Time");
		DecimalFormat ampFormat = TorvaTecFormatter.instance().getFormatter(
			"Amplitude");
		// For gathers the trace number is clamped to doc.traces and the status bar adds the record
		// ID and the sequence number plus one.
		if (view.getProcessType().gatherType == 2
			|| view.getProcessType().gatherType == 3
			|| view.getProcessType().gatherType == 4)
		{
			if (trace_num > view.doc.traces.length)
			{
				trace_num = view.doc.traces.length;
			}
			int id = view.doc.traces[trace_num - 1].recID;
			int seq = view.doc.traces[trace_num - 1].seqNum + 1;
			view.getStatusBar().setText(
				" Trace " + trace_num + "    " + str + " " +
				timeFormat.format(sample_time) + "    ID " + id +
				"    Sequence " + seq + "    Amplitude " +
				ampFormat.format(amplitude));
		}
		else
		{
			view.getStatusBar().setText(
				" Trace " + trace_num + "    " + str + " " +
				timeFormat.format(sample_time) + "    Amplitude " +
				ampFormat.format(amplitude));
		}

	}
  //mouseListener
   public void mousePressed(MouseEvent me)
   {
   		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
		{
			return;
		}

		int trace_num = (int) model_info.getX();
		float sample_time = (float) model_info.getY();
		// mute picking types
		if ( view.getProcessType().type == 3
			 || view.getProcessType().type == 12
			 || view.getProcessType().type == 13)
		{
			// A right click with at least one point extends the pick line to the section edges,
			// stores it as mute mode 1 for type 13, 2 for type 12 and 0 for type 3, then
			// reprocesses. With no points it only clears the temporary line.
			if (me.getModifiers() == MouseEvent.BUTTON3_MASK)
			{ // Right click
				if (_pickView.points.size() >= 1)
				{
					extendPoint(_pickView.points);
					_pickView.drawLine();
					if (view.getProcessType().type == 13)
					{
						view.doc.updateMuteData(1);
					}
					else if (view.getProcessType().type == 12)
					{
						view.doc.updateMuteData(2);
					}
					else if (view.getProcessType().type == 3)
					{
						view.doc.updateMuteData(0);
					}
					updateTrace(view.getProcessType().processIndex);
				}
				else
				{
					_pickView.clearTemp();
				}
			}
			else
			{
				// A left click adds a pick point and gives focus to the view.
				_pickView.drawLine(trace_num, sample_time);
				view.requestFocus();

			}
		}
		else if (view.getProcessType().type == 14)
		{
			// Type 14 only records the drag start; killing happens on release or click.
			itrace0 = trace_num;
			time0 = sample_time;
			isDragged = false;
		}else if((view.getProcessType().fileType == 1
			|| view.getProcessType().fileType == 4)
		&& view.getProcessType().gatherType == 1)
		{
			if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
			{
				if(_pickView.points.size()>1){
					view.doc.updateLayer(_pickView.points,
					view.getProcessType());
					_pickView.drawLine(view.doc.layers);
				}
				_pickView.clearTemp();

			}
		}
   }

   /**
    * For mute types a double click removes the trace's highlight. A double left click discards the
    * temporary line; any other double click resets the mute times, reprocesses and then stores
    * mute data with the same mode mapping as mousePressed.
    */
   public void mouseClicked(MouseEvent me)
   {
   		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
		{
			return;
		}

		int trace_num = (int) model_info.getX();
		float sample_time = (float) model_info.getY();
		if (view.getProcessType().type == 3
			 || view.getProcessType().type == 12
			 || view.getProcessType().type == 13)
		{
   			if (me.getClickCount() == 2)
		   	{
		  		_pipeline.highlightTrace(trace_num - 1, false);
		  		if (me.getModifiers() == MouseEvent.BUTTON1_MASK)
				{ //left mouse button
					_pickView.clearTemp();
				}
				else
				{
			 		if (view.getProcessType().type == 13)
					{
						view.doc.initMuteTime(1);
					}
					else if (view.getProcessType().type == 12)
					{
						view.doc.initMuteTime(2);
					}
					else if (view.getProcessType().type == 3)
					{
						view.doc.initMuteTime(0);
					}
					updateTrace(view.getProcessType().processIndex);
					if (view.getProcessType().type == 13)
					{
						view.doc.updateMuteData(1);
					}
					else if (view.getProcessType().type == 12)
					{
						view.doc.updateMuteData(2);
					}
					else if (view.getProcessType().type == 3)
					{
						view.doc.updateMuteData(0);
					}
				}
			}
		}
		else if (view.getProcessType().type == 14)
		{
			// Type 14 single trace: a left click kills the trace and any other button restores it;
			// reprocessing follows either way.
			if (me.getModifiers() == MouseEvent.BUTTON1_MASK)
			{ //left mouse button
				if (view.doc.saveKillFlag(trace_num, 1))
				{
					_pipeline.highlightTrace(trace_num - 1, true);
				}
			}
			else
			{
				if (view.doc.saveKillFlag(trace_num, 0))
				{
					_pipeline.highlightTrace(trace_num - 1, false);
				}
			}
			updateTrace(view.getProcessType().processIndex);
		}
   }

   /**
    * Draws a temporary line from the drag start to the cursor while killing traces by dragging.
    */
   public void mouseDragged(MouseEvent me)
   {
    if(view.getProcessType().type == 14)
    {
       	Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
		{
			return;
		}

		int trace_num = (int) model_info.getX();
		float sample_time = (float) model_info.getY();

		_pickView.drawLine(itrace0,time0, trace_num,sample_time);
        isDragged = true;
    }
   }
   /**
    * Applies the dragged trace range: a left button kills and other buttons restore; a release
    * outside the model keeps isDragged set.
    */
   public void mouseReleased(MouseEvent me)
   {
      if(isDragged &&  view.getProcessType().type == 14)
      {
       	 Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		if (model_info == null)
		{
			return;
		}

		int trace_num = (int) model_info.getX();
		_pickView.clearTemp();
   		updateKillTrace(itrace0,trace_num, (me.getModifiers() == MouseEvent.BUTTON1_MASK) );
        isDragged = false;
      }
   }

   public void mouseEntered(MouseEvent me){}

   public void mouseExited(MouseEvent me){}

   /**
    * Keeps init's ratios; l 1200 and h 900 give 790 by 750. The remove and add force a new layout.
    */
   public void setPlotSize(double l, double h)
  {
		if(_plot == null) return;
        int w  = (int)(l*2/3 - 10);
        int h1 = (int)h -150;
    	remove(_plot);
        _plot.setPreferredSize(new Dimension(w,h1));
        add(_plot);
    	invalidate();
    	repaint();
  }

  public void setPlotSize()
  {
		if(_plot == null) return;
    	invalidate();
    	repaint();
  }

  /**
   * Shows the view's menu as a popup at (10, 10) inside the plot.
   */
  public void OpenControlPanel(){
    if( _pipeline == null ||  _view == null )
    {
      return;
    }
    JMenu menu = _view.getMenu();
    JPopupMenu popuMenu = menu.getPopupMenu();
    _plot.getSize();
    int x = 10;
    int y = 10;
    popuMenu.show(_plot,x,y);
  }

  /**
   * Stored factors multiply up, so two zoom-ins store 4, which init reapplies after a rebuild.
   */
  public void ZoomIn()
  {
      if(_view != null){
         view.plotParameters.scaleX*=2.0f;
          view.plotParameters.scaleY*=2.0f;
 	     	_plot.scaleTo(2.0,2.0);
      }
  }
  public void ZoomOut()
  {
      if(_view != null){
          view.plotParameters.scaleX*=0.5f;
          view.plotParameters.scaleY*=0.5f;
          _plot.scaleTo(0.5,0.5);
      }
  }

  public void deleteLastPoint()
  {
    if(_pickView.points.size() == 0) return;
    _pickView.points.removeElementAt(_pickView.points.size()-1);
    _pickView.drawTempLine();
  }

  /**
   * Invalidating the normalization stage makes the pipeline recompute from that stage with the new
   * scale.
   */
  public void setScale(float scale)
  {
    _pipeline.getTraceNormalization().setScale(scale);
    _pipeline.invalidate( _pipeline.getTraceNormalization() );
  }

  /**
   * Round-off is switched off so the given scales are used exactly, and only the main view is
   * repainted.
   */
  public void updateTransformation(double tracesPerInch, double inchesPerSecond)
  {
		cgSeismicTransformation transformation =
			(cgSeismicTransformation) _view.getTransformation();
		transformation.setTraceScale(tracesPerInch);
		transformation.setSampleScale(inchesPerSecond);
		transformation.setTraceScaleRoundOff(false);
  _view.getMainView().repaint();
  }

  /**
   * Shows the pipeline editor for _pipeline at 300 by 500 over the enclosing frame.
   */
  public void openControlPanel()
  {
		Frame frame = JOptionPane.getFrameForComponent(view);
		cgSeismicEditor editor = _view.getPipelineEditor(0);
		editor.setSize(300,500);
		WindowUtil.show(frame, editor);
  }
}
