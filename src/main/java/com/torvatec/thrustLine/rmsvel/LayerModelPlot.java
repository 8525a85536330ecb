/*
 * Shows a layer model in a scrollable plot and turns mouse actions into queries and zooms in model
 * space. Each mouse handler adds the scroll offset to the pixel under the cursor, then maps it
 * into model x and z using the current _xMin.._xMax and _zMin.._zMax ranges and the full plot
 * size. Moving the mouse reports the velocity at that point to the owning view's status line.
 * Press, drag and release draw and apply a zoom rectangle, and a plain right click fits the plot
 * back. The isDragged flag links these handlers so that a release only zooms after a drag.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.DistanceUnit;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Display layer model 
 *
 */
public class LayerModelPlot extends CommonPlot 
									implements MouseListener, MouseMotionListener {
		
	/**
	 * Owning view; it supplies the frame size used for sizing and receives the status messages.
	 */
	private rmsvelView view;
	LayerModelDoc layerdoc;
		
	private boolean isDragged;


	/*
	 * Constructor
	 */
	public LayerModelPlot( rmsvelView view, rmsvelDoc tracedoc,
							LayerModelDoc layerdoc, ColorBarPlot colorMap ) {
		super();
	
		this.view = view;
		this.layerdoc = layerdoc;
		
		init();	
	}
	
	/**
	 * Must run after view and layerdoc are set, because sizing reads view and setPlotModel reads
	 * layerdoc.
	 */
	private void init() {
		
		// Size of the view
		int W = view.frameW - 240;
		// For example, a 1000 x 800 frame gives a 760 x 550 plot.
		int H = view.frameH - 250;
		setViewSize( W, H );
		reverseModel( false );
		
		// Add a listener for the mouse
		_plotView.addMouseListener( this );
		_plotView.addMouseMotionListener( this );
		
		setPlotModel();	
	}
	
	public void dispose() {
		view = null;
		layerdoc = null;

		super.dispose();
	}
	
	/*
	 * Set plot model (data to be plotted)
	 */
	private void setPlotModel() {
		
		setLayerModel( layerdoc.model.layer );
		
		DistanceUnit dunit = new DistanceUnit( layerdoc.iunit );
		String hLabel = dunit.getLabel();
		String vLabel = "Time (sec)";
		hLabel = "Trace Sequence";
		float xMin = layerdoc.model.xMin;
		float zMin = layerdoc.model.zMin;
		float xMax = layerdoc.model.xMax;
		float zMax = layerdoc.model.zMax;
		buildView( xMin, zMin, xMax, zMax, vLabel, hLabel );
		
	}
	
	/**
	 * Replaces the shown layers with those of the new document and redraws; the axis ranges set by
	 * setPlotModel are not rebuilt here.
	 */
	public void addLayerModel( LayerModelDoc doc ) {

		layerdoc = doc;

		removeAllLayer();
		addLayer( layerdoc.model.layer );
			
		invalidate();
		validate();	
		repaint();
	}
	
	/*
	 *  Check velocity at a position
	 */
	private void checkVelocity( float x, float y ) {
		float velocity = layerdoc.model.getVelocity( x, y );
		
		String msg = null;
		// Sentinel values from getVelocity: -1 is shown as air space and -2 as unknown; any other
		// value is rounded, so 1523.6 shows " Velocity 1524".
		if( velocity == -1 ) msg = " Air Space";
		else if( velocity == -2 ) msg = " Velocity Unknown";
		else msg = " Velocity " + Math.round( velocity );
		
		view.statusUpdate( x, y, msg );		
	}
	
	/*
	 * Update color map
	 */
	public void updateColor( ColorBarPlot colorMap ) {
		
		layerdoc.model.drawLayer( colorMap );
		repaint();
		
	}
	
	/*
	 * Listener interface implementation
	 */
	public void mouseMoved( MouseEvent me ) {
		// The scroll offset makes the position relative to the whole plot rather than the visible
		// part; with _xMin 0, _xMax 100, a plot width of 500 and mx 250, xV is 50.
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + ( _xMax - _xMin ) * mx / (float)d.getWidth();
		float zV = _zMin + ( _zMax - _zMin ) * my / (float)d.getHeight();
		checkVelocity( xV, zV );		
	}
	
	public void mouseEntered( MouseEvent me ) {}
	
	public void mouseExited( MouseEvent me ) {
		view.statusUpdate();
	}
	
	public void mouseClicked( MouseEvent me ) {
		// The modifiers must equal the right-button mask exactly, so a right click with a modifier
		// key held is ignored.
		if( me.getModifiers() != MouseEvent.BUTTON3_MASK ) return;
		
		// Clears any pending drag before fitting the whole model back into view.
		isDragged = false;
		
		fit( true );	
	}
	
	public void mousePressed( MouseEvent me ) {
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + ( _xMax - _xMin ) * mx / (float)d.getWidth();
		float zV = _zMin + ( _zMax - _zMin ) * my / (float)d.getHeight();
		// Anchors the zoom rectangle at the press point in model coordinates.
		initRectangle( xV, zV );		
	}
	
	public void mouseDragged( MouseEvent me ) {
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + ( _xMax - _xMin ) * mx / (float)d.getWidth();
		float zV = _zMin + ( _zMax - _zMin ) * my / (float)d.getHeight();
		drawRectangle( xV, zV );
		// Marks that a rectangle exists so that mouseReleased will apply it.
		isDragged = true;
	}
	
	public void mouseReleased( MouseEvent me ) {
		// A press and release with no motion leaves isDragged false, so no zoom happens.
		if( isDragged == false ) return;
		
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + ( _xMax - _xMin ) * mx / (float)d.getWidth();
		float zV = _zMin + ( _zMax - _zMin ) * my / (float)d.getHeight();
		scaleRectangle( xV, zV );
		// Reset so that the next click does not reuse this rectangle.
		isDragged = false;
	}
	
}
