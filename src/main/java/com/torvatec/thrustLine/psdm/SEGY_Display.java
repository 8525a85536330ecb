/*
 * Shows one SEG-Y file as a zoomable seismic plot inside a bordered panel. The constructor opens a
 * reader and builds a processing pipeline from the AGC, normalization and rasterizer objects held
 * in the TraceParameter. It wraps the pipeline in a view and a scrolling plot, and listens for
 * mouse events on the view. A left-button drag zooms to a box, a right press undoes the zoom
 * gathered so far, and updateTrace swaps in a freshly read file. dispose writes the current scales
 * back to the TraceParameter, so the next display built from it starts from them.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.Debug;
import com.quavilio.jgeo.seismic.editor.cgSeismicEditor;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

class SEGY_Display extends JPanel 
			       implements MouseListener, 
					  MouseMotionListener
   {
   private String segyName;
   private TraceParameter parameter;
   private Frame frame;
   private cgSegyReader _reader = null;
   public cgSeismicPipeline _pipeline = null;
   public cgSeismicView _view = null;
   public cgSeismicPlot _plot = null;
   private psdmApp app;
   
/**
*  Constructor
*/
public SEGY_Display(psdmApp _app, String fname, TraceParameter par, Frame frm)
   {
   app = _app;
   segyName = fname;
   parameter = par;
   frame = frm;
   
   try{
   _reader = new cgSegyReader(segyName);
   }catch (Exception ex) { Debug.printStackTrace(ex); return; };
   if(_reader == null)  return;
     
   // A flag of 0 marks a TraceParameter that has never been shown; initParameters fills its scales
   // from the data and sets the flag to 1, so later displays keep the stored or saved values.
   if(par.flag == 0)
     {
     initParameters();
     }
       
   try{   
   
   _pipeline = new cgSeismicPipeline(_reader);
   _pipeline.setTraceAGC( par.agcProcess );
   _pipeline.setTraceNormalization( par.normProcess );
   _pipeline.setTraceRasterizer( par.rasterizer );
   _pipeline.getTraceInterpolator().setInterpolationType(par.interpolation_type);
   par.normProcess.setNormalizationMode( par.normalization_type);
   par.normProcess.setScale( par.normalization_scale );
   par.normProcess.setNormalizationLimits(par.normalization_minLimit, par.normalization_maxLimit);
   
   _view = new cgSeismicView( _pipeline );
   _view.setPopupMenuEnabled( true );
   // Both the annotation editor and the pipeline editor are replaced by new editors tied to the
   // application frame, each built from the builder of the editor the view created.
   cgSeismicEditor editor = (cgSeismicEditor)_view.getAnnotationEditor();
   cgSeismicEditor editorAnnotation = new cgSeismicEditor(frame, editor.getBuilder());
   _view.setAnnotationEditor( editorAnnotation );
   
   editor = (cgSeismicEditor)_view.getPipelineEditor(_pipeline);
   cgSeismicEditor editorPipeline = new cgSeismicEditor(frame, editor.getBuilder());
   _view.setPipelineEditor(_pipeline, editorPipeline);
   
   editor = null;
   // scrollbar locations used when the zoom is limited
   int sx = 0;
   // Horizontal zoom is capped at 25 traces per inch; for example, a stored 40 becomes 25 and sx
   // becomes 8. These local sx and sy are separate from the zoom-factor fields of the same names
   // used by the mouse handlers.
   double zoomH = par.transformation_tracesPerInch;
   if(zoomH > 25) { zoomH = 25; sx=8; }
   
   int sy = 0;
   double zoomV = par.transformation_inchesPerSecond;
   if(zoomV > 3.0) { zoomV = 3; sy = 2; }
   
   par.transformation = new cgSeismicTransformation(zoomH, 0,
		_pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
		zoomV, 2,
		_pipeline.getSeismicReader().getMetaData().getSampleRate());
   _view.setTransformation(par.transformation);

   _plot = new cgSeismicPlot( _view, 0, 0, 0, 0, sx, sy, 0 );
   
   // These sizes match the 950 by 460 or 490 pixel areas used by initParameters, so the default
   // scales fit the whole section into the plot.
   if(par.autodisplay == 0) _plot.setPreferredSize(new Dimension(950, 460));
   else _plot.setPreferredSize(new Dimension(950, 490));
   
   _view.addMouseListener(this);
   _view.addMouseMotionListener(this);
   
   add( _plot);
   setBorder( new EtchedBorder( Color.gray, Color.gray ) );
   } catch(Exception ex) {Debug.printStackTrace(ex);};
   
   }
   



/*
* update segy data after modified
*/ 
public void updateTrace()
   {
   // Rereads the same file, gives the new reader to the existing pipeline and notifies the view
   // listeners so the plot redraws. It needs the pipeline and view built by the constructor.
   try{
   _reader = new cgSegyReader(segyName);
   } catch (Exception ex) { Debug.printStackTrace(ex); return; };
   if(_reader == null) return;
   
   _pipeline.setSeismicReader(_reader);
   _view.getMainView().notifyViewListeners();
   }  
   
   
/**
 * Fits the whole section into the plot area. Traces per inch is the trace count over the plot
 * width in inches, and inches per second is the plot height in inches over dt*nt. At 96 dpi, 300
 * traces give 300/(950/96) ≈ 30.3, and dt*nt of 4 gives 460/96/4 ≈ 1.2.
 */
private void initParameters()
   {
   parameter.flag = 1;
   
   int traceNum = _reader.getMetaData().getNumberOfTraces();
   int nt    = _reader.getMetaData().getSamplesPerTrace();
   float dt    = (float)_reader.getMetaData().getSampleRate();
   
   double dot_inch = Toolkit.getDefaultToolkit().getScreenResolution();
   double tracesPerInch = traceNum / (950/dot_inch);
   double inchesPerSecond = 0.0;
   
   if(parameter.autodisplay == 0) inchesPerSecond = 460/dot_inch/(dt*nt);
   else  inchesPerSecond = 490/dot_inch/(dt*nt);
      
  // migration types 2 and 3 keep at least one inch per second
  if(app.MIG_TYPE == app.PSDM
	|| app.MIG_TYPE == app.DEPTHM) 
    {
    if(inchesPerSecond<1) inchesPerSecond = 1;
    parameter.transformation_tracesPerInch = tracesPerInch;
    parameter.transformation_inchesPerSecond = inchesPerSecond;
    }
 else  
   {
   parameter.transformation_tracesPerInch = tracesPerInch;
   parameter.transformation_inchesPerSecond = inchesPerSecond;
   }
  
   }  
   
   
/**
 * Copies the normalization settings and the trace and sample scales now in use into the
 * TraceParameter, so a later display with flag 1 reuses them.
 */
private void storePlotParameters()
   {
   cgTraceNormalization normProcess = (cgTraceNormalization )
                                      _pipeline.getTraceNormalization();
   cgSeismicTransformation transformation =
                           (cgSeismicTransformation)_view.getTransformation();
   parameter.normalization_type = normProcess.getNormalizationMode();
   parameter.normalization_scale = normProcess.getScale();
   parameter.normalization_minLimit = normProcess.getNormLimitMin();
   parameter.normalization_maxLimit = normProcess.getNormLimitMax();
   parameter.transformation_tracesPerInch =
                  transformation.getTraceScale();
   parameter.transformation_inchesPerSecond =
                  transformation.getSampleScale();
   }
   
   
 /*
 * Implementation of the interface MouseMotionListener.
 */
 boolean isDragged = false;
 public void mouseDragged( MouseEvent  me)
   {
   // Only a pure left-button drag counts. Dragging above or to the left of the press point draws
   // nothing, because the box is only drawn toward the lower right.
   if( me.getModifiers() != InputEvent.BUTTON1_MASK )
      return;
      
   int mx = me.getX();
   int my  =   me.getY();
    if(mx<pt.x || my<pt.y) return;
   
   _plot.repaint();
   Graphics2D g = (Graphics2D)_view.getGraphics();
   g.setColor(Color.PINK);
   g.drawRect(pt.x, pt.y,  
        	 mx-pt.x, my-pt.y);
   g.dispose();
   
   isDragged =true;
   }
   
   
/*
 * Implementation of the interface MouseMotionListener.
 */
public void mouseMoved( MouseEvent me )
   {
   }
   
   
/*
 * Implementation of the interface MouseListener.
 */
public void mouseClicked( MouseEvent me )
   {}
   
   Point pt = null;
/*
 * Implementation of the interface MouseListener.
 */
public void mousePressed( MouseEvent me )
   {
   // Middle-button presses are ignored. A right press does not move pt, so the restore below
   // centres on the last left press.
   if( me.getModifiers() == InputEvent.BUTTON1_MASK)
	{}
   else if( me.getModifiers() == InputEvent.BUTTON2_MASK)
	return;
   
   if( me.getModifiers() == InputEvent.BUTTON1_MASK )
	{
	int mx = me.getX();
	int my = me.getY();
	pt = new Point(mx, my);
	}
   
   // the right button restores the scale before zooming
   if( pt != null && _plot != null && me.getModifiers() == InputEvent.BUTTON3_MASK && reset )
	{
	reset = false;
	// Pixels are converted to trace and time units as (view offset + pixel) times the data extent
	// over the full view size. For example, offset 500 plus 100 pixels in a 2000 pixel view of 300
	// traces gives trace 90. Scaling by 1/sx and 1/sy undoes all box zooms since the last restore.
	int traceNum = _reader.getMetaData().getNumberOfTraces();
	float maxT = (float)_reader.getMetaData().getSampleRate()*_reader.getMetaData().getSamplesPerTrace();
	Dimension d = _view.getLimits();
	_plot.scaleTo( (_plot.getViewPosition().x + pt.x)*traceNum/d.getWidth(),
		 (_plot.getViewPosition().y + pt.y)*maxT/d.getHeight(),
		 1.0/sx, 1.0/sy );
	sx = 1.0;
	sy = 1.0;
	}
   }

/**
 * reset is true once a box zoom has happened since the last restore; sx and sy hold the product of
 * those zoom factors.
 */
boolean reset = true;
double sx = 1.0, sy = 1.0;
/*
 * Implementation of the interface MouseListener.
 */
public void mouseReleased( MouseEvent me )
   {
   if( me.getModifiers() != InputEvent.BUTTON1_MASK)
      return;

   // A release without a drag, or with a box of zero width or height, changes nothing. The size
   // check also avoids dividing by zero below.
   if(!isDragged) return;
   isDragged = false;
   int mx = me.getX()-pt.x;
   int my = me.getY()-pt.y;
   if(mx<=0 || my<=0) return;
   
   Dimension b = getSize();
   // Each factor is the panel size over the box size; for example, a 95 pixel wide box in a 950
   // pixel panel multiplies sx by 10.
   sx *= b.getWidth()/mx;
   sy *= b.getHeight()/my;
   
   int traceNum = _reader.getMetaData().getNumberOfTraces();
   int nt    = _reader.getMetaData().getSamplesPerTrace();
   float dt    = (float)_reader.getMetaData().getSampleRate();
   float maxT = dt*nt;
    
   Dimension  d = _view.getLimits();
   // Rejects zooms that would leave fewer than 10 traces or less than 10 samples of time in view.
   // It undoes the factor just applied, so sx and sy stay in step with the plot.
   if( (b.getWidth()*traceNum/(sx*d.getWidth())) < 10 ||
	(b.getHeight()*maxT/(sy*d.getHeight())) < 10*dt)
	{
	sx /= b.getWidth()/mx;
	sy /= b.getHeight()/my;
	
	return;
	}
	
   // Centres on the middle of the box, converted as in mousePressed, and passes this box's factor
   // rather than the running totals in sx and sy.
   _plot.scaleTo( (_plot.getViewPosition().x + pt.x + mx*0.5)*traceNum/d.getWidth(),
		 (_plot.getViewPosition().y + pt.y + my*0.5)*maxT/d.getHeight(),
		 b.getWidth()/mx, b.getHeight()/my );
   
   reset = true;
   }
   
/*
 * Implementation of the interface MouseListener.
 */
public void mouseEntered(MouseEvent me )
   {}

/*
 * Implementation of the interface MouseListener.
 */
public void mouseExited( MouseEvent me )
   {}   
   
public void dispose()
    {
    // Scales are saved only when the pipeline and view were built; afterwards the references are
    // dropped.
    if(_pipeline != null && _view != null) storePlotParameters();
    
    _reader = null;
    _pipeline = null;
    _view = null;
    _plot = null;
    parameter = null;
    System.gc();
    }
}
