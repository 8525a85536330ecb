/*
 * Shows a range of traces from the document's SEG-Y data in a seismic plot and turns mouse
 * gestures on it into layer, object and point picking calls on the owning view. The constructor
 * builds the display chain in order: a memory reader over the start and end indices, a pipeline
 * whose processing units are set from view.parms, a seismic view that holds the pipeline with the
 * pick overlay on top, and a plot that wraps the view. Editor closes, builder updates and view
 * invalidations all go through updateView, which copies the live pipeline and scale settings back
 * into view.parms and saves them. The mouse handlers convert screen positions to model coordinates
 * (trace, vertical value) and branch on layerDoc.pickType. Some gestures run across press, drag
 * and release, with state kept in layerDoc and pointdoc.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.Debug;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.editor.cgAbstractEditorBuilder;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.editor.cgTabEditorBuilder;
import com.quavilio.jgeo.seismic.editor.viewimage.cgPipelineEditorBuilder;
import com.quavilio.jgeo.seismic.math.editor.cgTaperFilterPanel;
import com.quavilio.jgeo.seismic.math.filters.cgTaperFilterProcess;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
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
import com.quavilio.jgeo.seismic.view.cgSeismicViewEvent;
import com.quavilio.jgeo.seismic.view.cgSeismicViewListener;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * One instance is both the Swing container and the listener for its own view's mouse events,
 * editor builder events and view events; the listeners are registered in setViewListener and
 * setMouseListener.
 */
class ModelBuilderSegyPlot 
	extends JPanel 
	implements MouseListener, MouseMotionListener, cgEditorBuilderListener, cgSeismicViewListener, cgTabEditorBuilder.Listener
{
	
	
	/**
	 * Wraps doc.segyData and supplies the trace range as a reader; updatePlot resyncs it with the
	 * current indices and dispose releases it.
	 */
	MemorySegy  menorySegy;
	cgMemoryReader _reader;
    /**
     * Pipeline, view and plot stay null if the constructor's try block fails, and dispose sets
     * them to null; setPlotSize and OpenControlPanel check for this and return early.
     */
    cgSeismicPipeline   _pipeline;
    cgSeismicView       _view; 
    cgSeismicPlot       _plot;
    
    /**
     * Owning view, which supplies doc (data and index range), parms (saved display settings),
     * layerDoc (pick mode and state) and pickView (overlay drawing).
     */
    ModelBuilderView view;
          
    public ModelBuilderSegyPlot( ModelBuilderView view )
	{
    	super();
    	
		 this.view = view;
		      
		 // The reader covers only startIndex..endIndex, and the data selector below is limited to
		 // the same primary key range.
		 menorySegy = new MemorySegy(view.doc.segyData);
		 _reader = menorySegy.getMemorySegyData(view.doc.startIndex, view.doc.endIndex);
	

		try
		 {
	        // The processing units must be on the pipeline before the editors are built below,
	        // because those editors are created from this pipeline.
	        _pipeline = new cgSeismicPipeline(_reader);
	        _pipeline.setName("SEGY Panel");
	        
	        
	        setProcessParameters(_pipeline) ;
	        
	        //-- Use the pipeline process "cgSeismicDataSelector"
	        //-- to select the subset of traces for processing
	        //-------------------------------------------------------------------
	        cgSeismicDataSelector dataSelector = (cgSeismicDataSelector)_pipeline.getDataSelector();
	        dataSelector.setPrimaryKeyStart(view.doc.startIndex);
	        dataSelector.setPrimaryKeyEnd(view.doc.endIndex);
	        
	        
	        
	        
	        _view = new cgSeismicView();
	        _view.addPipeline(_pipeline);
	        
	        // pickView gets view events, is added as a child and is moved to the top, so its
	        // temporary lines and rectangles draw over the seismic image.
	        _view.addSeismicViewListener(view.pickView);
	        
	        _view.add(view.pickView);
	        
	        _view.moveViewToTop( view.pickView );
	        
	        // Scales come from the saved parms; the trace spacing and sample rate come from the
	        // SEG-Y metadata inside setTransformation.
	        setTransformation( _view, view.doc.segyData, view.parms.transformation_tracesPerInch, view.parms.transformation_inchesPerSecond );
	        
	        

	        _plot = new cgSeismicPlot(_view,7,5);
	        
	        // Order matters: setFiletrEditor installs the pipeline editor, setDisplayEditor
	        // rebuilds it around the same builder with the frame as parent, and setViewListener
	        // then reads that editor's builder, so it must run after both.
	        setFiletrEditor(_view, _pipeline);
	        setDisplayEditor(_view, _pipeline);
	        setViewListener(_view, _pipeline);
	        setMouseListener(_view);

		}catch(Exception e)
		 	{
				// On failure the panel stays empty, because the return skips adding the plot.
				Debug.printStackTrace(e);
				return; 
			}

		 
         Frame frame = JOptionPane.getFrameForComponent(view);
   
         // The plot fills the frame less 20 pixels of width and 120 of height; for example, a
         // 1000x800 frame gives 980x680. setPlotSize uses the same offsets.
         int w = frame.getWidth() -20;
 		 int h = frame.getHeight() -120;
 		 
 		_plot.setPreferredSize(new Dimension(w,h));
         add(_plot);

	}
    
    
    /**
     * Adds a taper filter process to the pipeline, builds a tabbed editor for the pipeline and
     * view with an extra "Filter" tab for it, and installs that editor as the pipeline's editor.
     */
    private void setFiletrEditor( cgSeismicView theView, cgSeismicPipeline thePipeline )
    {
    	Frame frame = JOptionPane.getFrameForComponent(view);
    	
    	cgTaperFilterProcess       taperFilter;
        cgTaperFilterPanel         filterPanel;         // editor for the filter
        cgTabEditorBuilder     builder;        // builder for the editor
        cgSeismicEditor        editorFilter;        // editor (tabbed panels)
        
        taperFilter = new cgTaperFilterProcess();
        // The taper starts switched off, so it does not change the traces until the user enables
        // it in the Filter panel.
        taperFilter.applyTaper(false);
        thePipeline.addProcess(taperFilter);
        
        
        filterPanel = new cgTaperFilterPanel(taperFilter);
        
        builder = new cgPipelineEditorBuilder( thePipeline, theView );
        editorFilter = new cgSeismicEditor(frame,"Taper Filter", (cgAbstractEditorBuilder)builder);
        
        builder.getPanels().add("Filter", filterPanel);
        
        theView.setPipelineEditor( thePipeline, editorFilter );
        
    }
    
    
    /**
     * Replaces the annotation and pipeline editors with new editors parented to the owning frame.
     * Each reuses the builder of the editor it replaces, so the Filter tab and any listeners on
     * the builders carry over.
     */
    private void setDisplayEditor( cgSeismicView theView, cgSeismicPipeline thePipeline )
    {
    	Frame frame = JOptionPane.getFrameForComponent(view);
    	
    	// Annotation Editor
        cgSeismicEditor ed1 = theView.getAnnotationEditor();
        cgSeismicEditor editor1 = new cgSeismicEditor(frame,ed1.getBuilder());
        theView.setAnnotationEditor( editor1 );

        // Pipeline Editor
        cgSeismicEditor ed2 = theView.getPipelineEditor(thePipeline);
        cgSeismicEditor	editor2 = new cgSeismicEditor(frame,ed2.getBuilder());            
        theView.setPipelineEditor( thePipeline, editor2 );
        
    }
    
    /**
     * Copies the saved parms into new AGC, rasterizer and normalization units and into the
     * pipeline's own interpolator; storePlotParameters does the reverse.
     */
    private void setProcessParameters( cgSeismicPipeline thePipeline )
    {
        cgTraceNormalization   normProcess;
        
        //-------------------------------------------------------------------
        //-- Create the pipeline processing units
        //-------------------------------------------------------------------
        
        cgTraceAGC agcProcess = new cgTraceAGC();
        agcProcess.applyAGC(view.parms.agc_apply);
        agcProcess.setUnits(view.parms.agc_units);
        agcProcess.setWindowLength(view.parms.agc_length);
        
        cgTraceRasterizer rasterizer = new cgTraceRasterizer();
        rasterizer.setPlotType(view.parms.rasterizer_plotType);
        rasterizer.setClippingValue(view.parms.rasterizer_clipping_factor);
        rasterizer.setDecimationThreshold(view.parms.rasterizer_decimation_spacing);
        
        // The rasterizer gets a clone, so the saved map and the displayed map are separate objects
        // until storePlotParameters clones the rasterizer's map back; when no map is saved, the
        // rasterizer keeps its own.
        if(view.parms.colorMap != null){
        	cgColorMap  colorMap = (cgColorMap)view.parms.colorMap.clone();
        	rasterizer.setColorMap(colorMap);
        }
        
        normProcess = new cgTraceNormalization();
        
        
        //-------------------------------------------------------------------
        //-- Add the process units to the pipeline
        //-------------------------------------------------------------------
        thePipeline.setTraceAGC( agcProcess );
        thePipeline.setTraceRasterizer(rasterizer);
        thePipeline.setTraceNormalization(normProcess);
        
        normProcess.setNormalizationMode(view.parms.normalization_type);
        normProcess.setScale(view.parms.normalization_scale);
        
        normProcess.setNormalizationLimits(view.parms.normalization_minLimit,view.parms.normalization_maxLimit);
        
        // The interpolator is not created here; the one the pipeline already holds is configured.
        thePipeline.getTraceInterpolator().setInterpolationType(view.parms.interpolation_type);
        
    }


    /**
     * Builds the view transformation from the trace scale (traces per inch) and the trace spacing
     * in the metadata, plus the sample scale (inches per second) and the sample rate.
     */
    private void setTransformation( cgSeismicView theView, cgSegyReader theReader, double tracesPerInch, double inchesPerSecond )
    {
        // Plotter default units are in inches or inches-per-second
     	cgSeismicTransformation transformation = new cgSeismicTransformation(tracesPerInch,0,theReader.getMetaData().getDeltaTrace(),inchesPerSecond,2, theReader.getMetaData().getSampleRate() );

        // The following variable can be set to true to
        // force the view to only scale by integer variations.
        //---------------------------------------------------------
        transformation.setTraceScaleRoundOff( false );
        
        theView.setTransformation( transformation );
        
    }
    
    
    /**
     * Registers this panel for builder events from the annotation and pipeline editors, for view
     * invalidation and for tab builder events, so every editor change ends in updateView.
     */
    private void setViewListener( cgSeismicView theView, cgSeismicPipeline thePipeline )
    {
    	
    	cgSeismicEditor annotationEditor = theView.getAnnotationEditor();
        
    	cgAbstractEditorBuilder annotationBuilder = annotationEditor.getBuilder();
        
    	annotationBuilder.addEditorBuilderListener(this);
    	
    	
        cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
        cgAbstractEditorBuilder traceBuilder = traceEditor.getBuilder();
        traceBuilder.addEditorBuilderListener( this );
        
        theView.addSeismicViewListener(this);
        
        // The cast holds because setFiletrEditor created this builder as a cgPipelineEditorBuilder
        // and setDisplayEditor kept it.
        cgPipelineEditorBuilder eb = (cgPipelineEditorBuilder)traceEditor.getBuilder();
        eb.addListener(this);

        eb.addEditorBuilderListener(this);


    }
    
    
    /**
     * With the view's popup menu disabled, right clicks reach mousePressed, where the tracker mode
     * uses them to finish.
     */
    private void setMouseListener( cgSeismicView theView )
    {
    	theView.addMouseListener(this);
    	theView.addMouseMotionListener(this);
        
        // Disable the default popup menu for seismic views
		theView.setPopupMenuEnabled( false );
    }
    

	/**
	 * The memory data is updated before the pipeline is invalidated, so the re-read picks up
	 * traces for the new indices; the listeners are notified and the plot is repainted last.
	 */
	public void updatePlot()
	{
		// If start or end index has changed then must update MemorySegyData
		menorySegy.updateSegyData(view.doc.startIndex, view.doc.endIndex);
		
    	_pipeline.invalidate( _pipeline.getSeismicReader() );
        _view.getMainView().notifyViewListeners();
        _plot.repaint();   
	}

	/**
	 * Snapshots the current state of every pipeline unit and of the view transformation into
	 * view.parms; it does not save, which updateView does afterwards.
	 */
	private void storePlotParameters(cgSeismicView theView, cgSeismicPipeline thePipeline )
    {

        cgTraceAGC             agcProcess;
        cgTraceRasterizer      rasterizer;
        cgTraceNormalization   normProcess;
        cgTraceInterpolator    interpolator;
        cgSeismicTransformation transformation;
        
        agcProcess     = thePipeline.getTraceAGC();
        rasterizer     = thePipeline.getTraceRasterizer();
        normProcess    = thePipeline.getTraceNormalization();
        interpolator   = thePipeline.getTraceInterpolator();
        transformation = (cgSeismicTransformation)theView.getTransformation();
   
        view.parms.rasterizer_plotType = rasterizer.getPlotType();
        view.parms.rasterizer_clipping_factor = rasterizer.getClippingValue();
        view.parms.rasterizer_decimation_spacing = rasterizer.getDecimationThreshold();

         view.parms.agc_apply           = agcProcess.isApplied();
         view.parms.agc_units           = agcProcess.getUnits();
         view.parms.agc_length          = agcProcess.getWindowLength();
        
         view.parms.normalization_type          = normProcess.getNormalizationMode();
         view.parms.normalization_scale         = normProcess.getScale();
         view.parms.normalization_minLimit      = normProcess.getNormLimitMin();
         view.parms.normalization_maxLimit      = normProcess.getNormLimitMax();

         view.parms.interpolation_type = interpolator.getInterpolationType();
       	 view.parms.transformation_tracesPerInch=  transformation.getTraceScale();
       	 view.parms.transformation_inchesPerSecond=  transformation.getSampleScale();
       	 // The trace scale round-off flag is stored as constantTraceSpacing.
       	 view.parms.transformation_constantTraceSpacing=  transformation.getTraceScaleRoundOff();
        
        // The map is cloned back, so later edits in the editor do not change the saved copy until
        // the next snapshot.
        view.parms.colorMap = (cgColorMap)rasterizer.getColorMap().clone();
        
    }
    
    
    /**
     * Scales the amplitude by a factor. The current scale is multiplied by r; for example, a scale
     * of 2.0 and an r of 1.5 give 3.0, and repeated calls compound. The result is stored in parms
     * and on the unit, then redrawn and saved.
     */
    public void updateAmplitude(float r)
    {
        cgTraceNormalization   normProcess;
        
        normProcess    = _pipeline.getTraceNormalization();


        view.parms.normalization_scale = normProcess.getScale()*r;
        normProcess.setScale(view.parms.normalization_scale);
        
        _view.getMainView().notifyViewListeners();
        _plot.repaint();
        
        view.parms.save();
        
        return;
     
    }
    
    /**
     * Changes both scales on the live transformation in place, then hides and shows the panel so
     * Swing lays it out and repaints it at the new scale before the parms are saved.
     */
    public void updateTransformation(double tracesPerInch,double inchesPerSecond)
    {
        cgSeismicTransformation transformation = (cgSeismicTransformation)_view.getTransformation();
        
        transformation.setTraceScale(tracesPerInch);
        transformation.setSampleScale(inchesPerSecond);
        
       
        this.setVisible(false);
        this.setVisible(true);
        
        
        view.parms.save(); 	
    }
	
	/**
	 * Releases the memory data and drops every reference; afterwards, the methods that check _view
	 * or _plot for null return at once.
	 */
	public void dispose(){
		
		menorySegy.dispose();
		menorySegy = null;
		
		_reader = null;
    	_pipeline =null;   
        _view    =  null;
        _plot = null;
        
    	view  = null;
       
	}
	
	
	/**
	 * Tab builder, editor close and view invalidation callbacks all persist the current settings
	 * in the same way.
	 */
	public void updateEditorBuilder()
	{
		updateView();
	}

	public void closeEditor( cgEditorBuilderEvent e )
	{
        updateView();
	}
	
    public void seismicViewInvalidated( cgSeismicViewEvent e )
    {
        updateView();
    }
    
    /**
     * Snapshot first, then save, so the saved file matches what is on screen.
     */
    private void updateView()
    {
        storePlotParameters( _view, _pipeline);
        
        view.parms.save(); 
    }
    
	/**
	 * Opens the editor of pipeline 0, which is the only pipeline the constructor adds, at 300x500,
	 * next to the owning frame.
	 */
	public void OpenControlPanel(){
		
  
		if((_pipeline == null )||(_view == null)||(_plot == null)) return;
		
		 Frame frame = JOptionPane.getFrameForComponent(view);
		 
         cgSeismicEditor editor = _view.getPipelineEditor(0); 
         
         editor.setSize(300,500);
          
         com.torvatec.gui.util.WindowUtil.show(frame,editor);
         
  
         
	}


	

	/**
	 * Uses the same offsets as the constructor; for example, 1200x900 gives a plot of 1180x780.
	 * The plot is removed and added again and the panel is revalidated so the layout takes the new
	 * preferred size.
	 */
	public void setPlotSize(int w, int h)
	{
		
		if(_plot == null ) return;
		w -= 20;
		h -= 120;
		remove(_plot);
		_plot.setPreferredSize(new Dimension(w,h));		
		add(_plot);
		
		invalidate();
		validate();
		repaint(); 
	}

	
	
    /**
     * While a layer or object is being added and has at least one point, draws a rubber-band line
     * from the last point to the cursor, then writes trace, vertical value and amplitude to the
     * status bar.
     */
    public void mouseMoved(MouseEvent me) {
    	
    	if (_view == null || view.layerDoc == null) return;
    	
    	Point2D.Double model_info = _view.screenToModel(me.getX(),me.getY());
    	if (model_info == null) return;
    	
        // Model x is the trace coordinate and y is the vertical coordinate, which the status text
        // shows as depth.
        float trace_num = (float)model_info.getX();
        float sample_time = (float)model_info.getY();  //time
        
        
        if( view.layerDoc.pickType == view.layerDoc.ADDLAYER || view.layerDoc.pickType == view.layerDoc.ADDOBJECT) {
	        if(view.layerDoc.points.size() > 0){
	        	// The last entry in points is the most recent pick, so the line always starts
	        	// there.
	        	Point pt_old = (Point)view.layerDoc.points.get(view.layerDoc.points.size()-1);
	        	
	        	view.pickView.drawTempLine(  pt_old.x, pt_old.y, trace_num, sample_time);
	        }
        }
        
		DecimalFormat f = TorvaTecFormatter.instance().getFormatter("Distance");
		
		// The y value is shown as depth, formatted with the "Distance" formatter; the trace number
		// is the nearest trace's.
		String msg = " Trace# "+Math.round(trace_num)+ "    Depth " +f.format(sample_time)+ "    Amplitude " + view.doc.getAmplitude(trace_num,sample_time);
             
        view.statusUpdate(msg);
       
  
    }
	
    /**
     * Dispatches on the pick mode, and each branch returns, so a press does exactly one action.
     * The equality test on META_MASK matches only when that is the sole modifier; AWT also reports
     * it for a plain right-button press.
     */
    public void mousePressed(MouseEvent me) {
        
    	if(_view == null || view.layerDoc == null) return;
    	
        Point2D.Double model_info = _view.screenToModel(me.getX(),me.getY());
        if (model_info == null) return;
        
        float trace_num = (float)model_info.getX();
        float sample_time = (float)model_info.getY();  //time
        if(view.layerDoc.pickType == view.layerDoc.ADDLAYER) {
            // A right (meta) press ends the layer; any other press adds a vertex at the clicked
            // trace and value.
            if (me.getModifiers() == Event.META_MASK ) {
                view.addLayerFinal();
            } else {
            	view.addLayer(trace_num, sample_time);
            }
            
            return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.ADDOBJECT) {
            if (me.getModifiers() == Event.META_MASK ) {
                view.addObjectFinal();
            } else {
            	view.addObject(trace_num, sample_time);
            }
            
            return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.DELETELAYER) {
        	view.deleteLayer(trace_num, sample_time);
        	return;
        }	
        
	    if(view.layerDoc.pickType == view.layerDoc.COPYLAYER) {
            // With meta, the copy is placed by offset; otherwise the copy starts here, follows the
            // drag in mouseDragged and is placed in mouseReleased.
            if (me.getModifiers() == Event.META_MASK ) {
            	//dx dz for copying
            	view.copyLayerDXDZ(trace_num, sample_time);
            } else {
            	view.copyLayer(trace_num, sample_time);
            }
            return;
        }
        
	    if(view.layerDoc.pickType == view.layerDoc.MOVELAYER) {
            // moveLayerInit starts a drag that moveLayerMove continues and moveLayerFinal
            // completes on release.
            if (me.getModifiers() == Event.META_MASK ) {
            	//dx dz for moving
            	view.moveLayerDXDZ(trace_num, sample_time);
            } else {
            	view.moveLayerInit(trace_num, sample_time);
            }
            return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.ADDPOINT) {
            if (me.getModifiers() == Event.META_MASK ) {
            	view.point_final();
            } else {
            	view.layerDoc.pointdoc.addPoint(trace_num, sample_time);
            	
            }
            return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.MOVEPOINT) {
            if (me.getModifiers() == Event.META_MASK ) {
            	view.point_final();
            } else {
            	// Starts a point move that continues in movePoint_moving while dragging and ends
            	// in movePoint_final on release.
            	view.layerDoc.pointdoc.movePoint_init(trace_num, sample_time);
            	view.requestFocus();
            }
            return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.DELETEPOINT) {
            if (me.getModifiers() == Event.META_MASK ) {
            	view.point_final();
            } else {
            	// Deletes at the press point, then anchors a selection rectangle at X0/Y0; the
            	// drag stretches it and the release deletes the points inside it.
            	view.layerDoc.pointdoc.deletePoint(trace_num, sample_time);
            	view.pickView.initRectangle(trace_num, sample_time);
            	view.layerDoc.X0 = trace_num;
            	view.layerDoc.Y0 = sample_time;
            }
            return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.SMOOTHLINE) {
            
            	view.smoothLayer(trace_num, sample_time);
            
            return;
        }
        
	    if(view.layerDoc.pickType == view.layerDoc.TRACKER) {
            
            	if(SwingUtilities.isRightMouseButton(me))
        		{
            		view.trackerFinished();
        		}
            	else
            	{
                	// Any modifier key held while pressing is passed to the tracker as a single
                	// flag.
                	boolean buttonOn = me.isAltDown() || me.isControlDown() || me.isShiftDown() || me.isMetaDown();
                	
                	// The nearest trace, as the plot centres trace k on x = k; the tracker counts traces from 0.
                	view.tracker(Math.round(trace_num) - 1, sample_time, buttonOn);
            	}

            
            return;
        }

    } 
    
	/**
	 * Continues the gestures started in mousePressed; modes without a drag step ignore it.
	 */
	public void mouseDragged(MouseEvent me)
	{
        
    	if(_view == null || view.layerDoc == null) return;
    	
        Point2D.Double model_info = _view.screenToModel(me.getX(),me.getY());
        if (model_info == null) return;
        
        float trace_num = (float)model_info.getX();
        float sample_time = (float)model_info.getY();  //time
        
        // Copy drags use the same drag preview as moves; only the release step differs.
        if(view.layerDoc.pickType == view.layerDoc.MOVELAYER ||
		view.layerDoc.pickType == view.layerDoc.COPYLAYER ) {
        	view.moveLayerMove(trace_num, sample_time);
        	return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.DELETEPOINT) {
        	
	        	 // Redraws the rectangle from the press anchor to the cursor.
	        	 view.pickView.drawRectangle(view.layerDoc.X0, view.layerDoc.Y0, trace_num, sample_time);
	          
	          return;
        }
        
        if(view.layerDoc.pickType == view.layerDoc.MOVEPOINT) {
        	
	          	view.layerDoc.pointdoc.movePoint_moving(trace_num, sample_time);
        		
	          return;
        }

    }  
    /**
     * Layer copy and move finish without the release position, so they are handled before the
     * coordinate conversion.
     */
    public void mouseReleased(MouseEvent me)
    {
	    if (view.layerDoc == null) return;
	    if(view.layerDoc.pickType == view.layerDoc.COPYLAYER) {
	    	
	    	view.copyLayer_final();
	    	return;
	    }
	    
	    if(view.layerDoc.pickType == view.layerDoc.MOVELAYER) {
	    	
	    	view.moveLayerFinal();
	    	return;
	    }	    	    	

        Point2D.Double model_info = _view.screenToModel(me.getX(),me.getY());
        if (model_info == null) return;
        
        float trace_num = (float)model_info.getX();
        float sample_time = (float)model_info.getY();  //time


        // Drops the moved point at the release position.
        if(view.layerDoc.pickType == view.layerDoc.MOVEPOINT) {  
          view.layerDoc.pointdoc.movePoint_final(trace_num, sample_time);	        
          return;
        }
        
       
        if(view.layerDoc.pickType == view.layerDoc.DELETEPOINT) {
          // Clears the drawn rectangle, then deletes the points inside the box spanned by the
          // press anchor and the release position.
          view.pickView.clearRectangle();
          view.layerDoc.pointdoc.deletePoint(view.layerDoc.X0, view.layerDoc.Y0, trace_num, sample_time);	        
          return;
        }
        
        
        
    }  
    
    /**
     * MouseListener needs these; picks act on press, drag and release, so click, enter and exit do
     * nothing.
     */
    public void mouseClicked(MouseEvent me)
    {
    }   
    public void mouseEntered(MouseEvent me)
    {
    }   
    public void mouseExited(MouseEvent me)
    {
    }  

}
