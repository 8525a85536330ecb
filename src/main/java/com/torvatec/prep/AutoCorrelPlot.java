package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.plot.CommonPlot2;
import com.torvatec.gui.util.WindowUtil;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderEvent;
import com.quavilio.jgeo.seismic.editor.cgEditorBuilderListener;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgGenericSeismicImage;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

/**
 * Displays data into PlotView.
 */
public class AutoCorrelPlot extends CommonPlot2 implements MouseListener, MouseMotionListener, cgEditorBuilderListener
{
	prepView view;
	MemorySegy memorySegy;
	int traceNum;
	float maxTime;
	
	/** The associated reader */
	private cgMemoryReader _reader;
	/** The associated pipeline. */
	private cgSeismicPipeline _pipeline;
	/** The associated view. */
	private cgSeismicView _view;
	/** The Seismic Image associated to this document. */
	private cgGenericSeismicImage _image;	
	
	private double feetPT;
	private double msPS; 
	private int ntt;
	private float dtt;
	private static float CorrectionTime = 0.51f;
	boolean isDragged;
	
/**
 * Constructor.
 */
public AutoCorrelPlot(prepView view) 
{
	this.view = view;
	
	memorySegy = new MemorySegy(view);
	_reader = memorySegy.getMemorySegyData_AutoCorrelation(CorrectionTime, true);
	traceNum = _reader.getMetaData().getNumberOfTraces();
	int n = _reader.getMetaData().getSamplesPerTrace();
	float dt = (float)_reader.getMetaData().getSampleRate();
	maxTime = dt*n;  	
	// ntt and dtt record the sample count and rate the current image was built from; updatePlot
	// compares against them to decide on a rebuild.
	ntt = n;
 	dtt = dt;   
	init();
}      

private void init()
{
	int w, h;
	// The plot takes a third of the frame, less a margin that differs by platform.
	if(FileNameManager.osName.equalsIgnoreCase("window")) 
	{
		w = view.frameW/3-107;
		h = view.frameH/3-108;
	}
	else if(FileNameManager.osName.equalsIgnoreCase("linux")) 
	{
		w = view.frameW/3-97;	// linux style
		h = view.frameH/3-98;
	}
	else
	{
		w = view.frameW/3-102;	// mac style
		h = view.frameH/3-103;
	}
	setViewSize(w, h);
    reverseModel(false);	// Z == model y (down direction)
	// set attributes
	hasScrollbar=false;
	hasNAxis=false;
	axisLabel=22;
	hasGrid=true;
	hvGridLine=1;
	majorMinorGridLine=1;
	majorLineW=1.0f;
	minorLineW=1.0f;
	tickTextType=1;
	vLabelLocation=2;
	// add mousemotion and mouseclick listener
	_plotView.addMouseListener(this);
	_plotView.addMouseMotionListener(this);
	// loadImage sizes the image from _xMin.._zMax, so the model bounds must be built first.
	setPlotModel();
	
	loadImage();
	
	// draw line at top of plot (model space)
    cgLine line = new cgLine(_xMin,_zMin,_xMax,_zMin);
	line.setAttribute(new cgGraphicAttribute());
	_layer.addShape(line);
	setBorder(new EtchedBorder(Color.gray, Color.gray));
}

/**
 * Loads the seismic image.
 */
private void loadImage() {
	
	// Create the pipeline
	try 
	{
		_pipeline = new cgSeismicPipeline(_reader);
		// Set up the AGC process
		cgTraceAGC agcProcess = new cgTraceAGC();
		agcProcess.applyAGC(false);
		agcProcess.setUnits(view.plotParameters.getBWParameters().agc_units);
		agcProcess.setWindowLength(view.plotParameters.getBWParameters().agc_length);
	
		cgTraceRasterizer traceRasterizer = new cgTraceRasterizer();
		traceRasterizer.setPlotType(16);
		traceRasterizer.setClippingValue(1.0f);
		if(view.plotParameters.getBWParameters().colorMap != null) 
		{
			cgColorMap colorMap = (cgColorMap)view.plotParameters.getBWParameters().colorMap.clone();
			traceRasterizer.setColorMap(colorMap);
		}
		
		cgTraceNormalization normProcess = new cgTraceNormalization();
		//Assign them to the pipeline
		_pipeline.setTraceAGC(agcProcess);
		_pipeline.setTraceNormalization(normProcess);
		_pipeline.setTraceRasterizer(traceRasterizer);
		_pipeline.getTraceInterpolator().setInterpolationType(view.plotParameters.getBWParameters().interpolation_type);
		normProcess.setNormalizationMode(1);
		normProcess.setScale(5.0f);
		normProcess.setNormalizationLimits(view.plotParameters.getBWParameters().normalization_minLimit, view.plotParameters.getBWParameters().normalization_maxLimit);
		_view = new cgSeismicView(_pipeline);
		_view.setPopupMenuEnabled(false);
		
        setDisplayEditor(_view, _pipeline);
		
		int sampleNum = _reader.getMetaData().getSamplesPerTrace();
		// setPlotModel makes the x range 0..traceNum and the z range 0..maxTime, so this gives 1
		// unit per trace and msPS equals the sample rate, e.g. 1.0 s over 250 samples = 0.004.
		feetPT = (_xMax-_xMin)/traceNum;   //feet_per_trace
		msPS = (_zMax-_zMin)/sampleNum;		// ms_per_sample
        
		// Set the image
		_image = new cgGenericSeismicImage(_xMin,_zMin,feetPT,msPS,_pipeline);
		_image.setAttribute(new cgGraphicAttribute());

		// Index 0 places the image ahead of the top line that init adds afterwards.
		_layer.addShapeAtIndex(_image, 0);
		
		// Manually set trace and sample scales
		cgSeismicTransformation mainDataTransform = (cgSeismicTransformation)_view.getTransformation();
		mainDataTransform.setTraceScale(30.0);
		mainDataTransform.setSampleScale(2.0);
	} 
	catch(Exception ex) 
	{
		// Failures are only logged, so fields set before the failing call stay changed and the
		// image may be missing.
		Debug.printStackTrace(ex);
	}
}

/**
 * Creates and assigned a new Editor for Display properties over pipeline,view parmeters
 */
 private void setDisplayEditor(cgSeismicView theView, cgSeismicPipeline thePipeline)
{
	//First retrived current annotation editor to use its builder
	//in the creation of the new editor
	Frame frame = JOptionPane.getFrameForComponent(view);
	cgSeismicEditor currentAnnotationEditor 
		= theView.getAnnotationEditor();
	cgSeismicEditor editorAnnotation 
		= new cgSeismicEditor(frame, currentAnnotationEditor.getBuilder());
	theView.setAnnotationEditor(editorAnnotation);

	//Repeat the previous steps to create a new Editor for the pipeline
	cgSeismicEditor currentPipelineEditor 
		= theView.getPipelineEditor(thePipeline);
	
	cgSeismicEditor editorPipeline 
		= new cgSeismicEditor(frame, currentPipelineEditor.getBuilder());
	theView.setPipelineEditor(thePipeline, editorPipeline);
	cgSeismicEditor traceEditor = theView.getPipelineEditor(thePipeline);
	// Listening on the new pipeline editor lets closeEditor redraw the image with the edited
	// settings.
	traceEditor.getBuilder().addEditorBuilderListener(this);
}

/**
 * Trace Editor call 
 */
public void traceEditor()
{
	Frame frame = JOptionPane.getFrameForComponent(view);
	cgSeismicEditor editor = _view.getPipelineEditor(0);
	editor.setSize(300, 500);
	WindowUtil.show(frame, editor);
}

public void closeEditor(cgEditorBuilderEvent e)
{
	// updatePlot also calls this with a null event, so the event must not be used here.
	_image.setPipeline(_pipeline);
	_image.invalidateShape();
	repaint();
}

/**
 * Set the model bounds and resize the panel to the current 
 * model coordinates
 */
private void setPlotModel()
{
	String vLabel = "Time (s)";
	String hLabel = "Trace Sequence";
	String topLabel = "Autocorrelogram";
	float xMin = 0;
	float zMin = 0;
	float xMax = traceNum;  
	float zMax = maxTime;
	
	buildView(xMin,zMin,xMax,zMax,
			vLabel, // vertical axis label
			hLabel, // horizontal axis label
			topLabel); // title
}

public void updatePlot(int nt, boolean all)
{   
	_reader = memorySegy.getMemorySegyData_AutoCorrelation(CorrectionTime, all);
	if(_reader==null) return;

	int n = _reader.getMetaData().getSamplesPerTrace();
	float dt = (float)_reader.getMetaData().getSampleRate();
	
    // A changed trace count rebuilds the whole plot through init; nt comes from the caller, not
    // from the reader.
    if(traceNum != nt) 
    {	// number of traces changed
		traceNum = nt;
   	    maxTime = dt*n;
        ntt = n;
        dtt = dt;
        // The old image must leave the layer first, because loadImage inserts a new one and both
        // would otherwise stay.
        _layer.removeShape(_image);
        
		init();	// create new plotView
	    setNewBounds();
	    return;
    }
    
    float tempMaxTime = dt*n;
	// Sample rates are floats, so they are compared with a 0.0001 tolerance.
	if(ntt != n || (Math.abs(dt-dtt) > 0.0001f))
	{
        maxTime = tempMaxTime;
        ntt = n;
        dtt = dt;
        _layer.removeShape(_image);
        setPlotModel();	// rebuild model bounds before the image
        loadImage();
        setNewBounds();
    } 
	else 
	{
		// With the same trace count and sampling, only the reader is swapped; the image is
		// refreshed and put back at index 0.
		_pipeline.setSeismicReader(_reader);
		closeEditor(null);
		_layer.removeShape(_image);
		_layer.addShapeAtIndex(_image, 0);
	}
    
	invalidate();
	validate();
	repaint();
}

// show/hide grid lines
public void setGridLine(boolean bb) 
{
	if(bb) setGrid();
	else removeGrid();
}


/**
 * Gets coordinates from MouseMotionEvent (View to Model Coordinate Mapping)
 * assumes that view's upper left corner corresponds to mx=0,my=0 mouse location
 * maps mouse location to x and y model coordinates
 * @param me mouse event
 */
private float getX(MouseEvent me) {
	int mx=me.getX()+_plotView.getViewPosition().x;   // scrollbar
	Dimension d=_plotView.getLimits();                    // zooming
	// The mouse position is scaled by the full zoomed width, so mx 100 of 400 over 0..50 gives
	// 12.5.
	float xV=_xMin+(_xMax-_xMin)*mx/(float)d.getWidth();  // model
	return xV;
}

private float getY(MouseEvent me) {
	int my=me.getY()+_plotView.getViewPosition().y;      // scrollbar
	Dimension d=_plotView.getLimits();                    // zooming
	float zV=_zMin+(_zMax-_zMin)*my/(float)d.getHeight();
	return zV;
}

public void mouseMoved(MouseEvent me) 
{
	// display model coordinates (trace vs time)
	float xV = getX(me);
	float zV = getY(me);
	
	int trace_num = (int)(0.5f+xV);
	// The trace rounds to the nearest whole number; the time is truncated to two decimals, so
	// 0.4567 shows as 0.45.
	float time = (int)(zV*100.0f)/100.0f;
	view.statusUpdate(" Trace #"+trace_num+"    Time "+time);
}

public void mouseClicked(MouseEvent me) 
{
	isDragged = false;
    int mods=me.getModifiers();
    // right click fits the plot
    if(mods==4) fit(true);  // mouse right button
}

public void mousePressed(MouseEvent me) 
{
    // find view coordinates -  convert to model coordinates
	float xV = getX(me);
	float zV = getY(me);
	isDragged = false;
	initRectangle(xV,zV);
}

public void mouseDragged(MouseEvent me) 
{
	float xV = getX(me);
	float zV = getY(me);
	drawRectangle(xV,zV);
	isDragged = true;
}

public void mouseReleased(MouseEvent me) 
{
	float xV = getX(me);
	float zV = getY(me);
 	// A press and release without dragging does not zoom.
 	if(!isDragged) return;
 	isDragged = false;
 	scaleRectangle(xV,zV);
}

public void mouseEntered(MouseEvent me) {}
public void mouseExited(MouseEvent me) {}

}
