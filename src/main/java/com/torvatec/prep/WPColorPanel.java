/*
 * Shows one prep data set as a colour raster next to an interactive colour bar, with a picking
 * layer drawn on top. The constructor takes the amplitude range from the reader and replaces it
 * with saved plot parameters when the project's "_prep_plot.parm" file exists. It then builds the
 * colour bar, and setWPImage builds the pipeline, view, pick layer and plot once; reset later
 * reuses them through updateImage. The scale, colour-limit and colour-height fields of the shared
 * plotParameters are both read and written here. A left-button drag zooms to a rubber band, a
 * right-button release resets the scale, and mouse moves report position and amplitude in the
 * status bar.
 */
package com.torvatec.prep;

import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jgeo.seismic.data.cgSeismicReader;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;
import com.quavilio.jgeo.seismic.pipeline.cgSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgTraceAGC;
import com.quavilio.jgeo.seismic.pipeline.cgTraceNormalization;
import com.quavilio.jgeo.seismic.pipeline.cgTraceRasterizer;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;
import com.quavilio.jgeo.seismic.view.cgSeismicTransformation;
import com.quavilio.jgeo.seismic.view.cgSeismicView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The panel is its own mouse, mouse-motion and colour-bar listener, but it registers the mouse
 * listeners on the seismic view rather than on itself, so picks arrive in view coordinates.
 */
public class WPColorPanel extends JPanel implements MouseListener,MouseMotionListener,ColorPlotListener
{
	private DynamicColorPlot colorBar=null;
	private cgSeismicPipeline  _pipeline = null;
	private cgSeismicPlot    _plot;
	private cgSeismicView    _view;
	private WPickingView         _pickView;
	private cgMemoryReader   _reader;
	
	/**
	 * Reused buffer that getAMP fills with one trace on every mouse move.
	 */
	private cgTraceData _data = new cgTraceData();
	private prepView _prepView;
	
	/**
	 * The real-axis range that mouseMoved maps trace numbers onto for the status bar.
	 */
	private double startX;
	private double endX; 	
	
	/**
	 * The constructor and reset limit these to two fraction digits for amplitudes and one for the
	 * trace axis.
	 */
	private DecimalFormat ampFormat = new DecimalFormat();
	private DecimalFormat feqFormat = new DecimalFormat();

    /**
     * Set by a left press and cleared after a completed zoom release; drags and releases are
     * ignored while it is false.
     */
    private boolean _mouseDragged=false;
	
	/**
	 * Pixels passed to the colour bar, and subtracted from the view height in updateColorBar when
	 * not zoomed in.
	 */
	private int marginColorBar = 50;
	
	/**
	 * By default the colour range runs from the minimum amplitude to 90% of the maximum. For
	 * amplitudes -4..10 that gives -4..9.
	 */
	WPColorPanel(cgMemoryReader reader, int index,double minx,double maxx,int w,int h, prepView prepViewInstance)
	{		
		float maxAMP=reader.getMetaData().getMaximumAmplitude();
		float minAMP=reader.getMetaData().getMinimumAmplitude();
		
		feqFormat.setMaximumFractionDigits(1);
		ampFormat.setMaximumFractionDigits(2);
		
		startX=minx;
    	endX=maxx;
    	
		_prepView=prepViewInstance;
		_reader = reader;
		
		String title=prepViewInstance.processType.getColorBarName(index);
		
		String plotFile=prepViewInstance.doc.getFileName(prepViewInstance.doc.mainProjectFileName,"_prep_plot.parm");	
		
		setLayout( new BorderLayout() );
		
		float mina=minAMP;
		float maxa=maxAMP*0.9f;
		int highColor=prepViewInstance.getHeight()-20;
		
		// Saved limits and colour height are used only when the plot parameter file exists on
		// disk.
		if(new File(plotFile).exists())
		{
			mina=prepViewInstance.plotParameters.getColorParameters().normalization_minLimit;
			maxa=prepViewInstance.plotParameters.getColorParameters().normalization_maxLimit;
			// A saved lower limit outside [min, max] falls back to min, and a saved upper limit
			// below the lower or above max falls back to 90% of max. With range -4..10, a saved
			// -20..12 becomes -4..9.
			if(mina<minAMP||mina>maxAMP) mina=minAMP;
		    if(maxa<mina||maxa>maxAMP) maxa=maxAMP*0.9f;
		    highColor=prepViewInstance.plotParameters.getColorParameters().colorHeight;
		}
		
		// The colour bar must exist before setWPImage runs, because setWPImage builds its colour
		// map from the bar's colours.
		colorBar=new DynamicColorPlot(title,prepViewInstance.plotParameters.getColorParameters().colorModel,minAMP,maxAMP,highColor,marginColorBar);
		colorBar.setSelectedRange(mina, maxa);
		// The image gets a width and height reduced by fixed margins; _plot and _view are created
		// inside this call and only then added.
		setWPImage(reader,w-160,h-20, index, mina,maxa);
		
		add(_plot);
		colorBar.addListener(this);
		add(colorBar, BorderLayout.WEST);
	}
	/**
	 * Repeats the constructor's range choice for a new reader and index, but reuses the existing
	 * colour bar, pipeline, view and plot. Unlike the constructor, it passes the full width and
	 * height on.
	 */
	public  void reset(cgMemoryReader reader, int w, int h, int index,double minx,double maxx)
	{
		float maxAMP=reader.getMetaData().getMaximumAmplitude();
		float minAMP=reader.getMetaData().getMinimumAmplitude();
		
		feqFormat.setMaximumFractionDigits(1);
		ampFormat.setMaximumFractionDigits(2);
		
		startX=minx;
    	endX=maxx;
    	
		_reader = reader;
		
		String title=_prepView.processType.getColorBarName(index);
		
		String plotFile=_prepView.doc.getFileName(_prepView.doc.mainProjectFileName,"_prep_plot.parm");	
		
		float mina=minAMP;
		float maxa=maxAMP*0.9f;
		int highColor=_prepView.getHeight()-20;
		
		if(new File(plotFile).exists())
		{
			mina=_prepView.plotParameters.getColorParameters().normalization_minLimit;
			maxa=_prepView.plotParameters.getColorParameters().normalization_maxLimit;
			if(mina<minAMP||mina>maxAMP) mina=minAMP;
		    if(maxa<mina||maxa>maxAMP) maxa=maxAMP*0.9f;
		    highColor=_prepView.plotParameters.getColorParameters().colorHeight;
		}
		
		colorBar.reset(title, minAMP,maxAMP,highColor,marginColorBar);
		colorBar.setSelectedRange(mina, maxa);		
		remove(_plot);
		
		// The listeners are removed first because updateImage adds this panel and a new pick layer
		// again, and they would otherwise be registered twice.
		_view.removeMouseMotionListener(this);
		_view.removeMouseListener(this);
		_view.removeSeismicViewListener(_pickView);
		
		updateImage(reader, w,h,index,mina, maxa);
		add(_plot,BorderLayout.CENTER);
		invalidate();
	}
	
	/**
	 * Rebinds the pipeline to the reader, reapplies the normalization and recomputes the scales.
	 * Traces per inch is traces / width * dpi: 200 traces on 400 px at 96 dpi gives 48. Here h and
	 * the screen resolution are both ints, so h/dpi is truncated: 500/96 gives 5, and with 1000
	 * samples at 0.004 (a range of 4) the result is 1.25 inches per unit.
	 */
	private void updateImage(cgMemoryReader reader, int w, int h, int index,float minAMP,float maxAMP)
	{
		_pipeline.setSeismicReader(reader);
		_pipeline.getTraceNormalization().setScale(2.0f);
		_pipeline.getTraceNormalization().setNormalizationMode(6);
		((cgTraceNormalization)_pipeline.getTraceNormalization()).setNormalizationLimits(minAMP,maxAMP);
		
		double tracePerInch=reader.getMetaData().getNumberOfTraces()/(float)w ;
		tracePerInch=tracePerInch*Toolkit.getDefaultToolkit().getScreenResolution();
		
		double sampleRange=reader.getMetaData().getSamplesPerTrace()*(reader.getMetaData().getSampleRate());
		
		double inchPerSec=(h/Toolkit.getDefaultToolkit().getScreenResolution())/sampleRange;
		
		String plotFile=_prepView.doc.getFileName(_prepView.doc.mainProjectFileName,"_prep_plot.parm");
		// Saved scales win when the parameter file exists. Otherwise the computed ones are written
		// into the shared plot parameters so that later saves keep them.
		if(new File(plotFile).exists())
		{
			tracePerInch=_prepView.plotParameters.getColorParameters().transformation_tracesPerInch;
			inchPerSec=_prepView.plotParameters.getColorParameters().transformation_inchesPerSecond;
		}
		else
		{
			_prepView.plotParameters.getColorParameters().transformation_tracesPerInch=tracePerInch;
			_prepView.plotParameters.getColorParameters().transformation_inchesPerSecond=inchPerSec;
		}
		cgSeismicTransformation trans=new cgSeismicTransformation(tracePerInch,0,_pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
				                                                  inchPerSec,2, 
				                                                  _pipeline.getSeismicReader().getMetaData().getSampleRate());
		
		trans.setTraceScaleRoundOff(false);
		
		int numTraces=_prepView.processType.getNR(index);
				
		float startY=_prepView.processType.getStartY(index);
		
		_view.setTransformation(trans);
		
		// The trace range shown is 1..getNR(index), not the reader's own trace count, which
		// setReader uses instead.
		_pipeline.getDataSelector().setStartSampleValue(0.0);
		_pipeline.getDataSelector().setEndSampleValue(sampleRange);
		_pipeline.getDataSelector().setPrimaryKeyStart(1.0);		
		_pipeline.getDataSelector().setPrimaryKeyEnd(numTraces);
		
		 Color line = Color.red;
		
		 // processes with their own mouse action draw in white and keep their listeners
		 String actionName=_prepView.processType.getActionName(index);
		 // Only processes without an action name get this panel as their mouse handler, so the
		 // rubber-band zoom works only for them.
		 if(actionName!=null&&actionName.length()>0) 
		 {
			 line = Color.white;
		 }
		 else
		 {
			 _view.addMouseMotionListener(this);
			 _view.addMouseListener(this);
		 }
			 
		 // The previous pick layer is taken off the view before a new one is built with the
		 // current transformation.
		 if(_pickView!=null) _view.remove(_pickView);				
		 _pickView = new WPickingView(line, _view.getTransformation());
		 
		 _pickView.setStartY(startY);
		 _pickView.setStartX(_prepView.processType.getStartX(index));
		 // The pick layer's x step spreads the process's x range over the shown traces: 0..100
		 // over 50 traces gives 2 per trace.
		 _pickView.setStepX((_prepView.processType.getEndX(index)-_prepView.processType.getStartX(index))/numTraces);
		 	
		
		_view.addSeismicViewListener(_pickView);
		_view.add(_pickView);
		_view.moveViewToTop(_pickView);
		
		// The bounding box is refreshed from the pipeline after the selector changes, so that axes
		// and scrolling cover the new trace range.
		_plot.getView().getMainView().getModel().setBoundingBox(_pipeline.getVirtualModelLimits());
		_plot.removeAllTraceAxes();
		_plot.addTraceAxis("   ", 10.0, true);
		_plot.setTraceAxesNumberFormat(feqFormat);
		
		_plot.updateSampleAxes();
		_plot.updateTraceAxes();
			
		_view.getMainView().repaint();
	}
	
	
	
	/**
	 * Builds the whole display chain once, from pipeline and rasterizer through the view and pick
	 * layer to the plot. Any exception is only printed, leaving the fields set up to that point.
	 */
	private void setWPImage(cgMemoryReader reader, int w, int h, int index,float minAMP,float maxAMP)
	{
		 try
		 {
			 _pipeline = new cgSeismicPipeline(reader);
			 cgTraceAGC agcProcess = new cgTraceAGC();      
			 // AGC is switched off, so amplitudes reach the normalization unchanged.
			 agcProcess.applyAGC(false);
			 _pipeline.setTraceAGC(agcProcess);
			 
			 cgTraceRasterizer rasterizer = new cgTraceRasterizer();
		     rasterizer.setPlotType(16);   
			 _pipeline.setTraceRasterizer(rasterizer);
			 
			 // The colour map gets one entry per colour-bar colour, so the raster uses the same
			 // palette as the bar.
			 Color[] colors=colorBar.getColors();
			 cgColorMap cgmap = new cgColorMap(colors.length, false, true);

			 for(int i=0; i< colors.length; i++)
			     cgmap.setColor(i,colors[i], false);
			 rasterizer.setColorMap(cgmap);
			
			 _pipeline.getTraceNormalization().setScale(2.0f);
			 _pipeline.getTraceNormalization().setNormalizationMode(6);
			 ((cgTraceNormalization)_pipeline.getTraceNormalization()).setNormalizationLimits(minAMP,maxAMP);
			 
			 _pipeline.getDataSelector().setStartSampleValue(0.0);

			 _view = new cgSeismicView(_pipeline);
			 	
			
			 
			 // Uses the same scale formulas as updateImage, including the truncated integer h/dpi
			 // quotient.
			 double tracePerInch=reader.getMetaData().getNumberOfTraces()/(float)w;
			 
			 
			 tracePerInch=tracePerInch*Toolkit.getDefaultToolkit().getScreenResolution();
             
			 double inchPerSec=reader.getMetaData().getSamplesPerTrace()*(reader.getMetaData().getSampleRate());
			 inchPerSec=(h/Toolkit.getDefaultToolkit().getScreenResolution())/inchPerSec;
			 
			 String plotFile=_prepView.doc.getFileName(_prepView.doc.mainProjectFileName,"_prep_plot.parm");
			 			 
			 if(new File(plotFile).exists())
			 {
				 tracePerInch=_prepView.plotParameters.getColorParameters().transformation_tracesPerInch;
			     inchPerSec=_prepView.plotParameters.getColorParameters().transformation_inchesPerSecond;
			 }
			 else
			 {
				_prepView.plotParameters.getColorParameters().transformation_tracesPerInch=tracePerInch;
				_prepView.plotParameters.getColorParameters().transformation_inchesPerSecond=inchPerSec;
			 }
				 
			
			 
			 cgSeismicTransformation trans=new cgSeismicTransformation(tracePerInch,0,_pipeline.getSeismicReader().getMetaData().getDeltaTrace(),
                                                    inchPerSec,
                                                     2, 
                                                     _pipeline.getSeismicReader().getMetaData().getSampleRate());
             
             trans.setTraceScaleRoundOff(false);			 
			 _view.setTransformation(trans);
			 
			 // Here this panel always registers as mouse handler, whatever the action name; only
			 // updateImage makes that depend on it.
			 _view.setPopupMenuEnabled ( false );
			 _view.addMouseMotionListener(this);
			 _view.addMouseListener(this);
			 
			 Color line = Color.red;
			 
			
			 String actionName=_prepView.processType.getActionName(index);
			 if(actionName!=null&&actionName.length()>0) 
			 {
				 line = Color.white;
			 }
			 if(_pickView!=null) _view.remove(_pickView);	
			 _pickView = new WPickingView(line, trans);
			 
			 _pickView.setStartY(_prepView.processType.getStartY(index));
			 _pickView.setStartX(_prepView.processType.getStartX(index));
			 _pickView.setStepX((_prepView.processType.getEndX(index)-_prepView.processType.getStartX(index))/_prepView.processType.getNR(index));

			 _view.addSeismicViewListener(_pickView);
			 _view.add(_pickView);
			 _view.moveViewToTop(_pickView);
			 
			 _plot = new cgSeismicPlot( _view, 7, 5 );

			 _pipeline.getTraceRasterizer().getColorMap().setBackground(Color.white);
			 
			 _plot.removeAllTraceAxes();

			 _plot.addTraceAxis("   ", 10.0, true);

			 _plot.setTraceAxesNumberFormat(feqFormat);
			 
			 _plot.updateSampleAxes();
		     _plot.updateTraceAxes();
			 
			 _plot.setTopLabel("Wavenumber (cycles/km)");
			 _plot.setLeftLabel("Frequency (Hz)");
			 
			 _plot.updateMiscAnnotation();
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }

	}
	
	public void setOverlayVisible(boolean vis)
	{
		
		_pickView.setOverlayVisible(vis);
	}

	public void setTopLeftLabel(String topLabel, String leftLabel)
	{
		_plot.setTopLabel(topLabel);
		_plot.setLeftLabel(leftLabel);
    	_plot.updateMiscAnnotation();
	}
	
	public void setScale(float scale)
	{
	}
	/**
	 * Swaps the data without touching normalization or scales; the shown trace range becomes
	 * 1..the new reader's trace count.
	 */
	public void setReader(cgMemoryReader reader)
	{
		if(reader!=null)
		{
			_pipeline.setSeismicReader(reader);
			int numTrace=reader.getMetaData().getNumberOfTraces();
			
			_pipeline.getDataSelector().setPrimaryKeyStart(1.0);		
			_pipeline.getDataSelector().setPrimaryKeyEnd(numTrace);
			
			_plot.getView().getMainView().getModel().setBoundingBox(_pipeline.getVirtualModelLimits());
			_plot.updateTraceAxes();
			_view.getMainView().repaint();
		}
	}
	
	/**
	 * Changes the view's existing transformation in place and then lays out and repaints. The
	 * shared plot parameters are not updated here.
	 */
	public void updateTransformation(double tracesPerInch, double inchesPerSecond)
	{
		cgSeismicTransformation trans=(cgSeismicTransformation)_view.getTransformation();
		trans.setTraceScale(tracesPerInch);
		trans.setSampleScale(inchesPerSecond);
		
		invalidate();
		validate();
		_view.getMainView().repaint();
	}
	
	public void updateInchesPerSecond(double inchesPerSecond)
	{
		cgSeismicTransformation trans=(cgSeismicTransformation)_view.getTransformation();
		trans.setSampleScale(inchesPerSecond);
		
		invalidate();
		validate();
		_view.getMainView().repaint();
	}
	
	public void updateTracesPerInch(double tracesPerInch)
	{
		cgSeismicTransformation trans=(cgSeismicTransformation)_view.getTransformation();		
		trans.setTraceScale(tracesPerInch);
		
		invalidate();
		validate();
		_view.getMainView().repaint();
	}
	
	/**
	 * The overlay is read against the current reader.
	 */
	public void addOverlayFile(String file)
	{
		_pickView.setOverlayFileName(file,_reader);
	}
	
	/**
	 * Trace numbers are 1-based, so one is subtracted before the read. The sample index is the
	 * time divided by the sample rate, truncated: 0.1 / 0.004 gives 25. Missing samples or an
	 * index outside the trace give 0.
	 */
	private float getAMP(float trace_num, float sample_time)
	{
        float dt = (float)_reader.getMetaData().getSampleRate();
        _reader.process((int)trace_num - 1,null,_data);
        float [] values = _data.getSamples();
        if(values == null) 
            return 0.0f;
        int index=(int)(sample_time/dt);
        if(index < 0 || index >= values.length)
            return 0.0f;
        float amp=values[index];
        return amp;
	}
	@Override
	public void colorBarChanged(float min, float max) {
		_prepView.plot.updateColor(min, max);
		
	}
	
	/**
	 * Moves the bar's selection, stores the limits in the shared parameters (without saving them)
	 * and renormalizes the raster with them.
	 */
	public void updateColor(float min, float max)
	{
		colorBar.setSelectedRange(min,max);
		_prepView.plotParameters.getColorParameters().normalization_minLimit=min;
		_prepView.plotParameters.getColorParameters().normalization_maxLimit=max;
		((cgTraceNormalization)_pipeline.getTraceNormalization()).setNormalizationLimits(min,max);
		
		invalidate();
	    validate();
	    repaint();
	}
	
	/**
	 * The stored scales are multiplied, so repeated calls compound: 0.5 twice leaves 0.25.
	 */
	public void scaleTo(double scale)
	{
		_prepView.plotParameters.getColorParameters().scaleX*=scale;
		_prepView.plotParameters.getColorParameters().scaleY*=scale;
		_plot.scaleTo(scale, scale);
	}
	
	public cgSeismicView getSeismicView()
	{
		return _view;
	}
	/**
	 * Rebuilds the existing colour map in place, sized to the new palette with a ramp five entries
	 * larger. Only the final setColor call passes true.
	 */
	public void updateColor(int colorModel)
	{
		  colorBar.updateColor(colorModel);
		  Color[] colors=colorBar.getColors();
		  cgColorMap cgmap=_pipeline.getTraceRasterizer().getColorMap();
		  cgmap.setRampSize(colors.length +5);
          cgmap.setSize(colors.length);
          
          for(int i=0; i<colors.length-1; i++)
              cgmap.setColor(i,colors[i],false);
          
          cgmap.setColor(colors.length-1,colors[colors.length-1],true);
		  _view.repaint();	
		  
	}
	
	/**
	 * Offers the current trace and sample scales plus the interpolation type for editing. The
	 * combo order Linear, Quadratic, Step is used directly as the interpolator's type index.
	 */
	public void showScaleDialog()
	{
		final JPanel panel = new JPanel( new GridLayout(3,2,5,5));
		
		// This local formatter shadows the ampFormat field within the dialog.
		final DecimalFormat ampFormat=TorvaTecFormatter.instance().getFormatter("Amplitude");
        
        panel.setBorder(BorderFactory.createTitledBorder("Interpolation"));
        panel.setMaximumSize(new Dimension(300,50)); 
        
        panel.add(new JLabel("Traces per inch "));
        
        cgSeismicTransformation trans=(cgSeismicTransformation)_view.getTransformation();
        
        final JTextField tperinch = new JTextField(ampFormat.format(trans.getTraceScale()));
    	panel.add(tperinch);
    	
    	panel.add(new JLabel("Inches per unit"));
    	final JTextField inchps = new JTextField(ampFormat.format(trans.getSampleScale()));
    	
    	panel.add(inchps);
    	
    	final JComboBox mode = new JComboBox();
    	mode.setEditable(false);
    	mode.addItem("Linear");
    	mode.addItem("Quadratic");
    	mode.addItem("Step");
    	mode.setSelectedIndex(_pipeline.getTraceInterpolator().getInterpolationType());
    	panel.add(new JLabel("Type"));
    	panel.add(mode);
    	
		final JDialog d = new JDialog(JOptionPane.getFrameForComponent(this),"Scaling");
				
		d.getContentPane().add(panel);
        
		JPanel control = new JPanel();
		
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener()
		{
          public void actionPerformed(ActionEvent arg0)
         {
	        // Apply stores the parsed scales in the shared parameters, applies them, saves the
	        // parameters to disk and then closes the dialog.
	        _pipeline.getTraceInterpolator().setInterpolationType(mode.getSelectedIndex());
	        _prepView.plotParameters.getColorParameters().transformation_tracesPerInch=Double.parseDouble(tperinch.getText());
	        _prepView.plotParameters.getColorParameters().transformation_inchesPerSecond=Double.parseDouble(inchps.getText());
	        updateTransformation(_prepView.plotParameters.getColorParameters().transformation_tracesPerInch,
	        		             _prepView.plotParameters.getColorParameters().transformation_inchesPerSecond);
	        _prepView.plotParameters.save(); 
	        d.setVisible(false);
			d.dispose();
        }
        });
		
		control.add(apply);
		
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{
          public void actionPerformed(ActionEvent arg0)
         {
	        d.setVisible(false);
			d.dispose();
        }
        });
		
		control.add(close);
    	
    	d.getContentPane().add(control,BorderLayout.SOUTH);
		
		d.pack();
		
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	@Override
	public void mouseClicked(MouseEvent arg0) {
		
	}
	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}
	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}
	/**
	 * Only a left press starts a rubber band.
	 */
	@Override
	public void mousePressed(MouseEvent me) 
	{
       if(!SwingUtilities.isLeftMouseButton(me))
	   {
		  return;
	   }
	
	   _mouseDragged=true;
	   _pickView.setRubberVisible(me);
		
	}

	/**
	 * Turns the rubber band into new scales. Traces per inch is the band width / (panel width - 2
	 * * bar width) * dpi: 40 / (600 - 200) * 96 = 9.6. Inches per unit is (height - 20) / dpi /
	 * band height: 480 / 96 / 2 = 2.5.
	 */
	@Override
	public void mouseReleased(MouseEvent me) 
	{
	   if(SwingUtilities.isLeftMouseButton(me)&&_mouseDragged)
	   {
		   int[] posInModel=_pickView.getStartPosition();
		   
		   Point2D.Double model=_view.screenToModel(posInModel[0], posInModel[1]);
		   
		   double [] factor= _pickView.getRubberSize();
		   
		   Debug.printMessage("Scale to : "+factor[0] +" ; "+factor[1]);
		   
		   // A band narrower than one unit is ignored.
		   if(factor[0]<1) return;
		    
		   Dimension size=getSize();
				
		   double tracePerInch=factor[0]/(size.getWidth()-2*colorBar.getWidth());
					
		   int screen = Toolkit.getDefaultToolkit().getScreenResolution();
			
		   tracePerInch = tracePerInch * (double) screen;
		   
		   double inchPerSec= factor[1];
		   inchPerSec = (size.getHeight()-20)/ (double) screen / inchPerSec;
				
		   updateTransformation(tracePerInch, inchPerSec);
		   
		   
		   // The model y is made relative to the data's start value before transforming, so that
		   // the scrollbars land on the band's top-left corner.
		   model.y=model.y-_reader.getMetaData().getStartValue();
		  
		   Point2D inview=_view.getTransformation().transform(model, null);
		    
		   JScrollBar jsb=_plot.getHorizontalScrollBar();
		   jsb.setValue((int)inview.getX());
		    
		   JScrollBar jsbV=_plot.getVerticalScrollbar();
		   jsbV.setValue((int)(inview.getY()));
		    
		   _mouseDragged=false;
		  
	   }
	   else if(SwingUtilities.isRightMouseButton(me))
	   {
		   // A right-button release always resets the scale, whether or not a drag took place.
		   scaleReset();
	   }
		
	}
	
	public void mouseDragged(MouseEvent me) 
	{
		if(!SwingUtilities.isLeftMouseButton(me)||!_mouseDragged) return;
		
		
		Rectangle view_bounds = SwingUtilities.getLocalBounds(_view);	
		
		// Drag points on or outside the view's edges are skipped, so the band stays inside the
		// view.
		if(me.getX() > 0&&me.getY()>0&&me.getX() < view_bounds.getWidth()&&me.getY() < view_bounds.getHeight())	
		{
			 _pickView.updateRubberVisible(me);
		}
	}
	@Override
	public void mouseMoved(MouseEvent me) 
	{
		
		// The model x is the trace number and y the sample time; null means the point lies outside
		// the model.
		Point2D.Double model_info = _view.screenToModel(me.getX(), me.getY());
		
	    if(model_info==null) return;
	    	
        double startY=_reader.getMetaData().getStartValue();
				
        // trace_number
        float trace_num=(float) model_info.getX();
        
        //sampleTime
        float sample_time = (float)model_info.getY();
             
        // Amplitude is looked up with the time made relative to the data's start value.
        float amp = getAMP(trace_num, (float)(sample_time-startY) );
          
        int total=_reader.getMetaData().getNumberOfTraces();
        
        // Maps the trace number linearly onto startX..endX: trace 50 of 100 with a range of 0..200
        // gives 100.
        double realValue=((double)trace_num)*(endX-startX)/(double)total+startX;          
        
        String aStr = _plot.getTopLabel() + " " + feqFormat.format(realValue) + ",   "+_plot.getLeftLabel() + " " + ampFormat.format(sample_time) + "    Amplitude " + ampFormat.format(amp);
          
        _prepView.getStatusBar().setText(aStr); 
	}
	
	/**
	 * Fits all traces and the full sample range into the panel using the same formulas as the zoom
	 * release. It scrolls to the origin before applying the new scales.
	 */
	private void scaleReset()
	{
		Dimension size=getSize();
		
		cgSeismicReader reader=_pipeline.getSeismicReader();
		
		double tracePerInch=reader.getMetaData().getNumberOfTraces()/(size.getWidth()-2*colorBar.getWidth());
				
		int screen = Toolkit.getDefaultToolkit().getScreenResolution();
		
		tracePerInch = tracePerInch * (double) screen;

		double inchPerSec= reader.getMetaData().getSamplesPerTrace() * reader.getMetaData().getSampleRate(); 
		inchPerSec = (size.getHeight()-20)/ (double) screen / inchPerSec;
		
		_view.setViewPosition(0, 0);
		updateTransformation(tracePerInch, inchPerSec);
	}
	/**
	 * An empty name strips every mouse and motion listener from the view, including those of
	 * earlier actions, and reinstates this panel. Otherwise the named class is loaded and needs a
	 * public constructor taking exactly this object's runtime class and a String.
	 */
	public void addProcessAction(String classname)
	{
		if(classname==null||classname.length()==0)
		{
			// no process action: restore this panel as the only mouse handler
			MouseListener[] allMListeners=_view.getMouseListeners();
		
		    int nl=allMListeners.length;
    	
		    for(int i=nl-1;i>=0;i--)
		    {
			   _view.removeMouseListener(allMListeners[i]);
		    }
		
		   MouseMotionListener[] allMMListeners=_view.getMouseMotionListeners();
		
		   nl=allMMListeners.length;
		   
		   for(int i=nl-1;i>=0;i--)
		   {  
				_view.removeMouseMotionListener(allMMListeners[i]);
		   }
		
		   allMListeners=null;
		   allMMListeners=null;
		
		   _view.addMouseMotionListener(this);
	       _view.addMouseListener(this);
	       return;
		}
		try
		{
			String fileName=_prepView.processType.getProcessDataParameter(_prepView.processType.processIndex);
		    // Without a process data file name no action is installed and the current handlers
		    // stay.
		    if(fileName==null||fileName.trim().length()==0) return;
			Class mouseAction = Class.forName(classname);  
			Constructor ct=mouseAction.getConstructor( new Class[] { this.getClass(), fileName.getClass()});
						
			Object retobj = ct.newInstance(new Object[] { this, fileName });
			
			// The new object replaces this panel only for the listener interfaces it implements.
			// The others stay with this panel.
			if(retobj instanceof java.awt.event.MouseMotionListener)
			{
				_view.removeMouseMotionListener(this);
				_view.addMouseMotionListener((java.awt.event.MouseMotionListener)retobj);
			}
			
			if(retobj instanceof java.awt.event.MouseListener)
			{
				_view.removeMouseListener(this);
				_view.addMouseListener((java.awt.event.MouseListener)retobj);
			}
			
		}
		catch(ClassNotFoundException e)
		{
			Debug.printMessage(classname+" not found");
		}
		catch(SecurityException e)
		{
			Debug.printMessage(classname+" SecurityException");
		}
		catch (NoSuchMethodException e) {
			Debug.printMessage(classname+" NoSuchMethodException");
			
		}catch(Exception e)
		{
			Debug.printMessage(classname+" "+e.getMessage());
		}		
	}
	
	public WPickingView getPrepPickingLayer()
	{
		return _pickView;
	}
	
	public prepDoc getPrepDoc()
	{
		return _prepView.doc;
	}
	
	public prepView getPrepView()
	{
		return _prepView;
	}
	
	/**
	 * When zoomed in the colour bar takes the full view height, otherwise the height minus the
	 * margin. The result is stored as colorHeight, which the constructor and reset read back when
	 * the parameter file exists.
	 */
	public void updateColorBar(boolean zoomin)
	{
		int high=_view.getLimits().height;
		if(zoomin)
		{
			colorBar.setHeight(_view.getLimits().height);
			high=_view.getLimits().height;
		}
		else
		{
			colorBar.setHeight(_view.getLimits().height-marginColorBar);
			high=_view.getLimits().height-marginColorBar;
		}
		
		_prepView.plotParameters.getColorParameters().colorHeight=high;
	}
}
