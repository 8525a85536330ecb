/*
 * Builds and updates the display of pre-processed seismic data, either as a color panel or as a
 * black-and-white trace plot. The black-and-white plot comes from a chain that runs reader,
 * pipeline, view, transformation, then plot, and every setting is copied from the view's
 * black-and-white plot parameters. Whether colorPlane is null acts as the mode switch: most later
 * methods send the call to the color panel when it exists, and otherwise reconfigure the pipeline
 * or transformation and repaint. The constructor must run first, since the other methods use the
 * pipeline, view and plot it assigns.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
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
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;

/**
 * This class is for display pre-process data
 */
public class PreProcessPlot {

	/**
	 * Carries the trace-processing stages (AGC, normalization, interpolation, rasterizer) that the
	 * constructor attaches, and that reset, setScale, setReader and setPlotParameters later reach
	 * through its getters.
	 */
	private cgSeismicPipeline _prePipeline;
	private cgSeismicView     _preseisView;
	private cgSeismicPlot 	  _preseisPlot;
	/**
	 * Stays null in black-and-white mode; nothing in this class sets it back to null once a color
	 * panel has been created.
	 */
	private WPColorPanel      colorPlane = null;
	
	/**
	 * The color panel is built only when the current process has color, but the black-and-white
	 * chain below is built in every case.
	 */
	public PreProcessPlot(cgMemoryReader preReader, prepView view, int w, int h, double minx, double maxx){
		// The process index is one-based here, so processIndex 3 checks and uses entry 2.
		if(view.processType.hasColor(view.processType.processIndex-1)){
			int cindex = view.processType.processIndex -1;
			colorPlane = new WPColorPanel(preReader, cindex, minx, maxx, w, h, view);
			colorPlane.addProcessAction(view.processType.getActionName(cindex));
			colorPlane.setTopLeftLabel(view.processType.getProcessXLabel(cindex), view.processType.getProcessYLabel(cindex));		
		}
		
		//black and white plot
		try{
			// Everything in the try shares one handler, so a failure at any step leaves the fields
			// assigned after that step null, and the methods that use them later will fail.
			cgTraceAGC agcProcess  = new cgTraceAGC();
			agcProcess.applyAGC(view.plotParameters.getBWParameters().agc_apply);
			agcProcess.setUnits(view.plotParameters.getBWParameters().agc_units);
			agcProcess.setWindowLength(view.plotParameters.getBWParameters().agc_length);
		
			cgTraceRasterizer  rasterizer  = new cgTraceRasterizer();
			rasterizer.setPlotType(view.plotParameters.getBWParameters().rasterizer_plotType);
			rasterizer.setClippingValue(view.plotParameters.getBWParameters().rasterizer_clipping_factor);
			rasterizer.setDecimationThreshold(view.plotParameters.getBWParameters().rasterizer_decimation_spacing);

			if(view.plotParameters.getBWParameters().colorMap!=null){
				// The rasterizer gets a clone, so it does not hold the parameter object's own
				// color map.
				cgColorMap colorMap = (cgColorMap)view.plotParameters.getBWParameters().colorMap.clone();
				rasterizer.setColorMap(colorMap);
			}

			cgTraceNormalization normProcess = new cgTraceNormalization();
			_prePipeline = new cgSeismicPipeline(preReader);
			_prePipeline.setName("Control Panel");
			
			_prePipeline.setTraceAGC(agcProcess);
			_prePipeline.setTraceNormalization(normProcess);
			_prePipeline.setTraceRasterizer(rasterizer);
			_prePipeline.getTraceInterpolator().setInterpolationType(view.plotParameters.getBWParameters().interpolation_type);
			normProcess.setNormalizationMode(view.plotParameters.getBWParameters().normalization_type);
			normProcess.setScale(view.plotParameters.getBWParameters().normalization_scale);	
			normProcess.setNormalizationLimits(view.plotParameters.getBWParameters().normalization_minLimit, view.plotParameters.getBWParameters().normalization_maxLimit);		
			_preseisView = new cgSeismicView(_prePipeline);
			// Limits come from the view's frame size, not from the w and h arguments.
			_preseisView.setLimits(view.frameW, view.frameH);
			Frame frame = JOptionPane.getFrameForComponent(view);		
			// The default annotation and pipeline editors are swapped for editors owned by the
			// enclosing Frame, each reusing the builder of the editor it replaces.
			cgSeismicEditor editor 	= _preseisView.getAnnotationEditor();
			cgSeismicEditor editorAnnotation    = new cgSeismicEditor (frame, editor.getBuilder());
			_preseisView.setAnnotationEditor(editorAnnotation);

			editor = _preseisView.getPipelineEditor(_prePipeline);
			cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
			_preseisView.setPipelineEditor(_prePipeline, editorPipeline);

			editor.getBuilder();
		
			editor = null;
			

			// The trace scale pairs tracesPerInch with the reader's trace spacing, and the sample
			// scale pairs inchesPerSecond with its sample rate.
			cgSeismicTransformation transformation = new cgSeismicTransformation( 
						view.plotParameters.getBWParameters().transformation_tracesPerInch,  0,
 						preReader.getMetaData().getDeltaTrace(),
	                    view.plotParameters.getBWParameters().transformation_inchesPerSecond,  2,
	                    preReader.getMetaData().getSampleRate());
			transformation.setTraceScaleRoundOff(view.plotParameters.getBWParameters().transformation_constantTraceSpacing);			
			_preseisView.setTransformation(transformation);

			_preseisPlot = new cgSeismicPlot(_preseisView, 7, 5);
			_preseisPlot.removeAllTraceAxes();
			// Two trace axes with blank titles and a step of 10.0, the first with the flag set and
			// the second without.
			_preseisPlot.addTraceAxis("  ", 10.0, true);
			_preseisPlot.addTraceAxis(" ", 10.0, false);
			
			_preseisPlot.updateTraceAxes();
		
        	_preseisPlot.setTopLabel("Receiver Offset and Elevation");
        	_preseisPlot.setLeftLabel("Time (s)");
			_preseisPlot.setSampleGridLine(view.traceHasGridLine);
			_preseisPlot.updateSampleAxes();
			_preseisPlot.updateMiscAnnotation();	

			// Zoom is applied only when both factors differ from 1.0; scaleX 2.0 with scaleY 1.0
			// leaves the view unscaled.
			if(view.plotParameters.getBWParameters().scaleX!=1.0f && view.plotParameters.getBWParameters().scaleY!=1.0f){
				_preseisView.scaleTo(view.plotParameters.getBWParameters().scaleX, view.plotParameters.getBWParameters().scaleY);			
			}
			
			JScrollBar jsb  = _preseisPlot.getHorizontalScrollBar();
			JScrollBar jsbV = _preseisPlot.getVerticalScrollbar();

			// Saved scroll positions are restored only for scrollType 1, and other values keep the
			// plot's default position.
			if(view.scrollType == 1){
				jsb.setValue(view.plotParameters.getBWParameters().scrollValue);
				jsbV.setValue(view.plotParameters.getBWParameters().vscrollValue);
			}
		}catch(Exception e){
			// Errors are printed and not rethrown, so the object is still created even when its
			// plot is incomplete.
			Debug.printStackTrace(e);
		}
	}
	
	public void reset(cgMemoryReader preReader, prepView view, int w, int h, double minx, double maxx){

		int cindex = view.processType.processIndex -1;
		// Like the constructor, this requires cindex to be zero or above. Otherwise the existing
		// black-and-white pipeline is reconfigured, which requires the constructor to have built
		// it.
		if(cindex>=0 && view.processType.hasColor(cindex)){
			if(colorPlane == null){
				colorPlane = new WPColorPanel(preReader, cindex, minx, maxx, w, h, view);
			}else{
				colorPlane.reset(preReader,w, h, cindex, minx, maxx);
			}
			colorPlane.addProcessAction(view.processType.getActionName(cindex));
			colorPlane.setTopLeftLabel(view.processType.getProcessXLabel(cindex), view.processType.getProcessYLabel(cindex));
		}else{
			// Black-and-white branch: it reuses the pipeline from the constructor and points it at
			// the new reader, without building a new view or plot.
			_prePipeline.setSeismicReader(preReader);
			cgTraceAGC agcProcess  = _prePipeline.getTraceAGC();
			agcProcess.applyAGC(view.plotParameters.getBWParameters().agc_apply);
			agcProcess.setUnits(view.plotParameters.getBWParameters().agc_units);
			agcProcess.setWindowLength(view.plotParameters.getBWParameters().agc_length);
	
			cgTraceRasterizer  rasterizer  = (cgTraceRasterizer)_prePipeline.getTraceRasterizer();
			rasterizer.setPlotType(view.plotParameters.getBWParameters().rasterizer_plotType);
			rasterizer.setClippingValue(view.plotParameters.getBWParameters().rasterizer_clipping_factor);
			rasterizer.setDecimationThreshold(view.plotParameters.getBWParameters().rasterizer_decimation_spacing);
			// The trace count comes from the process type, not from the reader's metadata as in
			// setReader.
			int numTraces = view.processType.getNR(cindex);
			// The end time is the sample count times the sample rate; 1000 samples at 0.004 gives
			// 4.0.
			double sampleRange = preReader.getMetaData().getSamplesPerTrace()*preReader.getMetaData().getSampleRate();
			// The data window is reset to traces 1 through numTraces and to the full time range
			// starting at zero.
			_prePipeline.getDataSelector().setStartSampleValue(0d);
			_prePipeline.getDataSelector().setPrimaryKeyStart(1d);
			_prePipeline.getDataSelector().setPrimaryKeyEnd(numTraces);
			_prePipeline.getDataSelector().setEndSampleValue(sampleRange);
			cgTraceNormalization normProcess = (cgTraceNormalization)_prePipeline.getTraceNormalization();
			_prePipeline.getTraceInterpolator().setInterpolationType(view.plotParameters.getBWParameters().interpolation_type);
			normProcess.setNormalizationMode(view.plotParameters.getBWParameters().normalization_type);
			normProcess.setScale(view.plotParameters.getBWParameters().normalization_scale);	
			normProcess.setNormalizationLimits(view.plotParameters.getBWParameters().normalization_minLimit, view.plotParameters.getBWParameters().normalization_maxLimit);		
	
			// The axes are rebuilt the same way as in the constructor so they match the new data
			// window.
			_preseisPlot.removeAllTraceAxes();
			_preseisPlot.addTraceAxis("  ", 10.0, true);
			_preseisPlot.addTraceAxis(" ", 10.0, false);
			
			_preseisPlot.updateTraceAxes();

	    	_preseisPlot.setTopLabel("Receiver Offset and Elevation");
    		_preseisPlot.setLeftLabel("Time (s)");

			_preseisPlot.setSampleGridLine(view.traceHasGridLine);
			_preseisPlot.updateSampleAxes();
			_preseisPlot.updateMiscAnnotation();	
	
			if(view.plotParameters.getBWParameters().scaleX!=1.0f && view.plotParameters.getBWParameters().scaleY!=1.0f){
				_preseisView.scaleTo(view.plotParameters.getBWParameters().scaleX, view.plotParameters.getBWParameters().scaleY);			
			}
			
			JScrollBar jsb  = _preseisPlot.getHorizontalScrollBar();
			JScrollBar jsbV = _preseisPlot.getVerticalScrollbar();

			if(view.scrollType == 1){
				jsb.setValue(view.plotParameters.getBWParameters().scrollValue);
				jsbV.setValue(view.plotParameters.getBWParameters().vscrollValue);
			}
		}
	}


	

	/**
	 * In black-and-white mode the normalization stage is invalidated after its scale changes, so
	 * the pipeline recomputes from that stage before the repaint.
	 */
	public void setScale(float scale){
		if(colorPlane!=null){
			colorPlane.setScale(scale);
		}else if(_prePipeline != null){
			_prePipeline.getTraceNormalization().setScale(scale);
			_prePipeline.invalidate(_prePipeline.getTraceNormalization());
			_preseisView.getMainView().repaint();
		}
	}
	
	/**
	 * A null reader is ignored; in color mode the panel handles the change itself.
	 */
	public void setReader(cgMemoryReader reader){
		if(reader!=null){
			if(colorPlane!=null){
				colorPlane.setReader(reader);
			}else{
				_prePipeline.setSeismicReader(reader);
				int numTrace = reader.getMetaData().getNumberOfTraces();
		    	// The trace window runs from key 1 to the reader's trace count; 240 traces selects
		    	// keys 1 to 240.
		    	_prePipeline.getDataSelector().setPrimaryKeyStart(1d);  
		    	_prePipeline.getDataSelector().setPrimaryKeyEnd(numTrace);
		    	// The model bounding box is reset from the pipeline's new virtual limits so that
		    	// scrolling and axes cover the new trace count.
		    	_preseisPlot.getView().getMainView().getModel().setBoundingBox(_prePipeline.getVirtualModelLimits());
            	_preseisPlot.updateTraceAxes();
            	_preseisView.getMainView().repaint();
			}	
		}
	}

	/**
	 * Only the two scales change here; the trace-spacing round-off setting is kept.
	 */
	public void updateTransformation(double tracesPerInch, double inchesPerSecond){
		if(colorPlane!=null){
			colorPlane.updateTransformation(tracesPerInch, inchesPerSecond);
		}else{
			cgSeismicTransformation transformation = (cgSeismicTransformation)_preseisView.getTransformation();
			transformation.setTraceScale(tracesPerInch);
			transformation.setSampleScale(inchesPerSecond);
			_preseisView.getMainView().repaint();
		}
	}	
	
	/**
	 * Always acts on the black-and-white view, even when a color panel exists.
	 */
	public void updateTracesPerInch(double tracesPerInch){
		cgSeismicTransformation transformation = (cgSeismicTransformation)_preseisView.getTransformation();
		transformation.setTraceScale(tracesPerInch);
		_preseisView.getMainView().repaint();	
	}
	
	/**
	 * Like updateTracesPerInch, this always changes the black-and-white transformation.
	 */
	public void updateInchesPerSecond(double inchesPerSecond){
		cgSeismicTransformation transformation = (cgSeismicTransformation)_preseisView.getTransformation();
		transformation.setSampleScale(inchesPerSecond);
		_preseisView.getMainView().repaint();
	}

	/**
	 * The choice follows the flag passed in, not the current mode, so passing true while
	 * colorPlane is null returns null.
	 */
	public JComponent getPanel(boolean hasColor){
		if(hasColor){
			return colorPlane;
		}else{
			return _preseisPlot ;
		}
	}
	
	public boolean hasColor(){
		if(colorPlane!=null){
			return true;
		}else{
			return false;
		}			
	}
	
	
	/**
	 * Does nothing in black-and-white mode.
	 */
	public void updateColor(int mode){
		if(colorPlane!=null){
			colorPlane.updateColor(mode);
		}
	}
	
	/**
	 * Like updateColor(int), this does nothing when there is no color panel.
	 */
	public void updateColor(float min, float max){
		if(colorPlane!=null)
			colorPlane.updateColor(min, max);
	}



	/**
	 * Always acts on the black-and-white plot; keepCurrent restores the saved positions from par,
	 * otherwise both bars go back to 0.
	 */
	public void setScrollValue(boolean keepCurrent, PlotParameter par){
		JScrollBar jsb  = _preseisPlot.getHorizontalScrollBar();
		JScrollBar jsbV = _preseisPlot.getVerticalScrollbar();
		if(keepCurrent){
			jsb.setValue(par.scrollValue);
			jsbV.setValue(par.vscrollValue);
		}else{
			jsb.setValue(0);
			jsbV.setValue(0);
		}
	}
	
	public void setThickness(int thickness){
	}
	
    public void setColor(Color color){

	}

	/**
	 * Color mode takes only the two transformation scales from the color parameters;
	 * black-and-white mode reapplies every stage and the transformation, but leaves the data
	 * window and the axes as they were.
	 */
	public void setPlotParameters(PlotParameters parameter){

		if(this.hasColor()){
			colorPlane.updateTransformation(parameter.getColorParameters().transformation_tracesPerInch, parameter.getColorParameters().transformation_inchesPerSecond);
		}else{
			//update plotParameters
			cgTraceRasterizer  rasterizer  = (cgTraceRasterizer)_prePipeline.getTraceRasterizer();   
			
           	rasterizer.setPlotType(parameter.getBWParameters().rasterizer_plotType);
           	rasterizer.setClippingValue(parameter.getBWParameters().rasterizer_clipping_factor);                           
           	rasterizer.setDecimationThreshold(parameter.getBWParameters().rasterizer_decimation_spacing);

           	//AGC
           	cgTraceAGC agcProcess  = _prePipeline.getTraceAGC();
			agcProcess.applyAGC(parameter.getBWParameters().agc_apply);              
           	agcProcess.setUnits(parameter.getBWParameters().agc_units);
           	agcProcess.setWindowLength(parameter.getBWParameters().agc_length);

           	//normalization         
   	    	cgTraceNormalization normProcess = (cgTraceNormalization)_prePipeline.getTraceNormalization();

           	normProcess.setNormalizationMode(parameter.getBWParameters().normalization_type);                   
           	normProcess.setScale(parameter.getBWParameters().normalization_scale); 
           	normProcess.setNormalizationLimits(parameter.getBWParameters().normalization_minLimit, parameter.getBWParameters().normalization_maxLimit);

           	//interpolation
           	_prePipeline.getTraceInterpolator().setInterpolationType(parameter.getBWParameters().interpolation_type);                            

           	//transformation
           	cgSeismicTransformation transformation 		= (cgSeismicTransformation)_preseisView.getTransformation();          	 
           	transformation.setTraceScale(parameter.getBWParameters().transformation_tracesPerInch);                      
           	transformation.setSampleScale(parameter.getBWParameters().transformation_inchesPerSecond); 
           	transformation.setTraceScaleRoundOff(parameter.getBWParameters().transformation_constantTraceSpacing);            
           	
           	_preseisView.getMainView().repaint();
		}
	}	
}
