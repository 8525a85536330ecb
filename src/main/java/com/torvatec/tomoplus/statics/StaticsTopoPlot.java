package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.util.StatusListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * The statics topography plot.
 */
class StaticsTopoPlot extends CommonPlot 
	implements Document.Listener, MouseListener, MouseMotionListener
{
	/** The statics topography doc. */
	private StaticsTopoDoc doc;
	
	/** The statics topography plot model. */
	private StaticsTopoModel plotModel;
	
	/** The statics topography overlay plot model. */
	private StaticsTopoModel overlayModel;
	    
	/** The status listener. */
    private StatusListener statusListener;
    
	/** The mouse move listener. */
	private MouseMoveListener mouseMoveListener;
	
	/** The parent frame. */
    private Frame frame;
    
	/** Smooth mouse drag flag.   */    
    private boolean isDragged = false;
    
	/** X0 used for smoothing.   */
	private float X0;
	
	/** Y0 used for smoothing.   */
	private float Y0;

    /** The statics view. */
    private StaticsTopoView view;

	/**
	 * Parameterised constructor.
	 * @param view the statics view
	 */
	public StaticsTopoPlot(StaticsTopoView view) 
	{
	    // This constructor leaves doc null until setDocument() is called.
	    this.view = view;
		// initialize
		init();
	}
	
	/**
	 * Parameterised constructor.
	 * @param doc the statics topography doc
	 */
	public StaticsTopoPlot(StaticsTopoDoc doc) 
	{
		this.doc = doc;

		// initialize
		init();

		// set document
		setDocument(doc);
	}
	
	public void addStatusListener(StatusListener l)
	{
	    statusListener = l;
	}

    /**
     * Add a mouse move listener
     * @param m the mouse move listener
     */
    public void addMouseMoveListener(MouseMoveListener m)
	{
		mouseMoveListener = m;
	}

	/**
     * Create a plot model for the new document
     */
    private void createNewModel()
    {
        try 
        {
    	    // This local shadows the field; setPlotModel() stores it.
    	    StaticsTopoModel plotModel = new StaticsTopoModel(doc.getFile(), statusListener);
			setPlotModel(plotModel);
		} 
		catch (Exception e) 
		{
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error",
										  JOptionPane.ERROR_MESSAGE);
		}
	}    
    
	/** Releases any system resources associated with this plot. */
	public void dispose() 
	{
		// dispose objects
		overlayModel    = null;
		doc             = null;
		statusListener  = null;
		mouseMoveListener = null;
	
		// super method
		super.dispose();
	}
	
	/** documentChanged method  */
	public void documentChanged()
	{
	}
	
	/** documentClosed method  */
	public void documentClosed()
	{
	}

	/** 
	 * documentOpened method
	 * @param name the file name
	 */
	public void documentOpened(String name)
	{
		// delete the shapes in models
	   	if (_layer != null) 
    	{
			// Only the shapes are cleared; the layer itself stays until setPlotModel() replaces
			// _layer.
			_layer.removeAllShapes();	
		}
		
    	if (overlayModel != null) 
    	{
			overlayModel.removeAllShapes();	
			removeLayer(overlayModel);
			overlayModel = null;
		}
		
	    // The model is built and the file read on a separate thread, so documentOpened returns
	    // before the data is loaded.
	    DocOpenedTask t = new DocOpenedTask();
	    t.start();
	}

	class DocOpenedTask extends Thread
	{
		public void run()
		{
			// create a plot model
			createNewModel();
		}
	}

	/**
	 * Mouse move listener interface
	 */
	public interface MouseMoveListener
	{
		/**
		 * Notification of mouse move     
		 * @param xValue the X value
		 * @param zValue the Z value
		 */
		public void mouseMoved(float xValue, float zValue);
	}

	/**
	 * Initialization method
	 */
    private void init()
    {
   	    // get parent frame
   	    frame = JOptionPane.getFrameForComponent(this);

		// set view size
		float w, h;
		// The 456 x 350 default is used without a view or when either frame size is zero.
		if(view != null && view.frameW != 0 && view.frameH != 0)
		{
			w = view.frameW - 315;
			h = view.frameH - 264;
		}
		else
		{
			w = 456;
			h = 350;	
		}
		setViewSize(w, h);
		reverseModel(false);
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
    }
    
    /**
	 * Overlay a model from a file
	 * @param file the input file
	 * @exception Exception exception
	 */
	public void overlay(File file) throws Exception 
	{
		// no file?
		if (file == null) 
		{
			return;
		}
		
		// if already overlay data, remove it
		if (overlayModel != null)
		{
			// The old overlay is removed before the new file is checked, so if that fails no
			// overlay is left.
			removeLayer(overlayModel);
			overlayModel = null;
		}
		
		// create the input file object
		StaticsTopoFile f = new StaticsTopoFile(file);
		
		// create the overlay model
		overlayModel = new StaticsTopoModel(f, statusListener, Color.blue);

		// add this layer to the view
		addLayer(overlayModel);
	}	

    /** 
     * Set the statics doc 
     * @param doc the statics doc.
     */
	public void setDocument(StaticsTopoDoc doc) 
	{
		if (doc == null) 
		{
			return;
		}

		// save doc
		this.doc = doc; 

		// add this object as Document listener 
		doc.addListener(this);

		// if a new file is open, remove overlay model
		if (doc.isOpen() && overlayModel != null)
		{
			// An overlay from an earlier document is dropped when the new document is already
			// open.
			removeLayer(overlayModel);
			overlayModel = null;
		}
	}

	/**
	 * Set the statics plot model
	 * @param plotModel the statics plot model
	 */
	private void setPlotModel(StaticsTopoModel plotModel)
	{
		if (plotModel == null) 
		{
			return;
		}

		this.plotModel = plotModel;
		_layer = plotModel;
		
		// update status
		if (statusListener != null) 
		{
			statusListener.statusBegin();
		}
		
		String updateMsg = "Creating statics view ...";

		// add a 10% margin around the data range
		float xm = 0.10f * (doc.getXMax() - doc.getXMin());
		float tm = 0.10f * (doc.getTimeMax() - doc.getTimeMin());

		if (tm < 0.001f) 
		{
			tm = 1.0f;
		}

		if (xm < 0.001f) 
		{
			xm = 1.0f;
		}

		_xMin = doc.getXMin() - xm;
		_xMax = doc.getXMax() + xm;
		_zMin = doc.getTimeMin() - tm;
		_zMax = doc.getTimeMax() + tm;

		String vLabel = "Z Coordinate";
		String hLabel = "X Coordinate";

		// build the plot view
		buildView(_xMin, _zMin, _xMax, _zMax, vLabel, hLabel);

		// refresh
		invalidate();
		validate();
		repaint();
	}

    /**	 
	 * Interface method updating the model shapes  
	 */ 
    public void updateDocument()
    {
    }

	/**
	 * Change the current plot model
	 * @param newModel the new plot model
	 */
	public void changePlotModel(StaticsTopoModel newModel)
	{
		// delete old model
		removeLayer(plotModel);
		
		// set as new model
		plotModel = newModel;
		
		// add to the view
		insertLayer(plotModel, 0);
	}
	
	/**
	 * Smooth a curve
	 * @param x1 start x coordinate
	 * @param x2 end x coordinate
	 */
	private void smoothLine(float x1, float x2)
	{
	   view.smoothLine(x1, x2);
	}
	
	/**
	 * Notification of mouse move	
	 * @param me the mouse event
	 */ 
	public void mouseMoved(MouseEvent me) 
	{
		// get X & Y coordinates
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		// Linear pixel-to-model mapping. With _xMin = 0, _xMax = 1000 and a width of 500, mx = 250
		// gives 500; z grows downward with mouse y.
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
		
		if (mouseMoveListener != null) 
		{
			mouseMoveListener.mouseMoved(xV,zV);
		}
	}
	
	public void mouseClicked(MouseEvent me) 
	{
		// Equality means only a plain right-click refits; a right-click with Shift or Ctrl held
		// does not.
		if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			fit(true);
		}
	}

	public void mousePressed(MouseEvent me) 
	{
		// get X & Y coordinates
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();

		// With no view or smoothType 0 presses are ignored; 1 smooths at once without a drag, 2
		// records the start x for interval smoothing, and 3 or higher starts a zoom rectangle.
		if(view == null || view.smoothType == 0)
		{
			return;
		}
		else if(view.smoothType == 1)
		{
			smoothLine(0, 0);
			return;
		}
		else if(view.smoothType == 2)
		{
		   	X0 = xV;
		   	Y0 = zV;
		}
		initRectangle(xV,zV);
	}

	public void mouseDragged(MouseEvent me) 
	{
		// Right-button drags never start a rectangle.
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK) 
		{
			return;
		}
		
		// get X & Y coordinates
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();

		if(view == null || view.smoothType <= 1)
		{
			return;
		}
		
		// Set only for types 2 and above, so a release without a drag does nothing.
		isDragged = true;
		drawRectangle(xV,zV);
	}

	public void mouseReleased(MouseEvent me) 
	{
	    // is mouse dragged?
		if (!isDragged) 
		{
			return;
		}
		
		// get X & Y coordinates
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
		
   		// Cleared before the type check so the flag does not carry over to the next click.
   		isDragged = false;

		if(view.smoothType <= 1)
		{
			return;
		}

		// smooth the dragged x interval
		if(view.smoothType == 2)
		{
			clearRectangle();
	       	// Only the x extent of the drag is used; X0 may be larger than xV.
	       	smoothLine(X0, xV);
			return;
		}
		// zoom to the dragged rectangle
		else if(view.smoothType == 3)
		{
			scaleRectangle(xV,zV);
			return;
		}
	}

	public void mouseEntered(MouseEvent me) 
	{
	}

	public void mouseExited(MouseEvent me) 
	{
	}
}
