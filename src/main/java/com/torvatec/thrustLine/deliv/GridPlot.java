/*
 * Shows a GridDoc grid as a colour image between its x and z bounds, coloured by a ColorBarPlot,
 * and reports the velocity under the mouse through its Listener. run stores the document, colour
 * bar and listener and registers for colour-bar changes. init then sizes the view, attaches the
 * mouse handlers, builds the axes and draws. Any colour-bar change redraws the image. A
 * left-button drag selects a rectangle to zoom into, and a right click fits the view.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.DistanceUnit;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class GridPlot extends CommonPlot implements MouseListener, MouseMotionListener , ColorBarPlot.Listener
{
	private GridDoc doc;
	public ColorBarPlot colorMap;
	public boolean invertPlot = false;
	
	private boolean isDragged;
	
	private Listener listener;
     
     public GridPlot()
    {

	 }
     public GridPlot( int axisSize)
    {	
   	  axisLabel = axisSize;
	 }
     public void run( GridDoc doc, ColorBarPlot colorMap, int W, int H, Listener listener, boolean hasGrid)
     {
    	 run(doc, colorMap, W, H, listener, hasGrid, true, true);
     }
    	
    public void run( GridDoc doc, ColorBarPlot colorMap, int W, int H, Listener listener, boolean hasGrid, boolean hasHname, boolean hasScroolbar)
    {
    	this.colorMap = colorMap; 
  	    this.doc = doc;
  	    this.listener = listener;
  	    this.colorMap.addListener(this);
  	    	  	    		  	    
  	    init(W, H, hasGrid, hasHname, hasScroolbar);
  	  
	 	setNewBounds();
  	}

    public void AddListener ( Listener listener)
    {
    	this.listener = listener;
    }
    
     /*       +++++++++++++++++++++++++++++++   initialization ++++++++++++++++++++++++++++++++++++++++++++       */ 
    private void init(int W, int H,  boolean hasGrid, boolean hasHname, boolean hasScroolbar)
    {  
	  // Fixed margins are removed from the requested size, leaving the drawing area for
	  // setViewSize.
	  W = W-186-52;
	  H = H-206-24;
	
      setViewSize(W, H);

	  // The z axis is set to reverseModel(false) before the view is built.
	  reverseModel(false);
	  
	  this.hasGrid = hasGrid;
	 hasScrollbarH = hasScroolbar;
    hasScrollbar = hasScroolbar;
    
	  //mouse listener
	  _plotView.addMouseListener(this);
	  _plotView.addMouseMotionListener(this);

      
     
      setPlotModel(hasHname);  //draw grid 
      
    } 
   
    public void dispose()
    {
    	doc = null;
    	colorMap = null;
    }

    public void setPlotModel( boolean hasHname)
     {
    	 String vLabel = doc.vname;
    	 String topLabel = doc.name;
    	 String hLabel = null;
    	 if( hasHname)
    	   hLabel = "Horizontal Distance " +  doc.getDistanceUnit().getLabel();
    	 else hLabel = null;
        
         // When the document has no vertical name, the label falls back to "Depth" plus the grid's
         // unit label.
         if( vLabel==null)
         {
        	 DistanceUnit iunit = doc.getDistanceUnit();
        	 String unitName = iunit.getLabel();
             vLabel="Depth "+unitName;
         }
         float xMin = doc.getXMin();
         float zMin = doc.getZMin();
         float xMax = doc.getXMax();
         float zMax = doc.getZMax();
         
         
         
         
         buildView( xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);

         drawGraphic();
     }    
    
	public void updateColor(ColorBarPlot colorMap)
	{
		this.colorMap = colorMap;
		this.colorMap.addListener(this);
		_layer.removeAllShapes();
		drawGraphic();
	}
	 /**
	  * Clears the layer and rebuilds the whole image, because every colour-bar change or swap of
	  * the map can change each cell's colour. Colours are spread between the colour bar's min and
	  * max values, not the grid's own range. The view is rebuilt with null axis labels and the
	  * inherited topLabel.
	  */
	 public void drawGraphic ( )
     {
		 _layer.removeAllShapes();
		 
		 Color [] color = colorMap.getColors();
		 float [][] data = doc.getGrid();
		  
		 float xMin = doc.getXMin();
         float zMin = doc.getZMin();
         float xMax = doc.getXMax();
         float zMax = doc.getZMax();
		 
         /* Color grid */
         new CreateImage( _layer,color,   data,  xMin , zMin, xMax , zMax , colorMap.getMinV(), colorMap.getMaxV() );
         
         buildView(xMin, zMin, xMax, zMax, null, null, topLabel);
     }//end drawGraphic	
     
     private void checkVelocity(float x, float y)
     {
    	if( doc==null)
    	 return;
    	 float velocity = doc.getVelocity( x, y);
    	 
    	 String msg =null;
    	 // The values -1 and -2 are treated as special codes for air and unknown velocity; any
    	 // other value is shown rounded to an integer.
    	 if( velocity==-1)
    		 msg = " Air Space";
    	 else if( velocity==-2)
    		 msg = " Velocity Unknown";
    	 else msg  = " Velocity " + Math.round( velocity);
    	 
    	 // x is rounded to an integer. Values of y above 10 are also rounded to integers; smaller
    	 // ones keep two decimals, so 3.14159 becomes 314 / 100 = 3.14.
    	 x = Math.round(x);
    	 if( y > 10)
    		y = Math.round(y);
    	 else y = Math.round(y*100)/100f;
    	 if( listener != null)
     		 listener.statusUpdate( x, y, msg);
     }
     public void setGridLine(boolean show)
     {
    	 if( show)
    		 setGrid();
    	 else removeGrid();    	 
     }
     public void colorBarCutMessage(float cutValue)
     {
    	 if( listener != null)
    	 	listener.statusUpdate(0, " " + cutValue);    	 
     }

	@Override
	public void colorBarChanged() {	
		drawGraphic();
	}
	  /* ++++++++++++++++++++++++++mouse Event ++++++++++++++++++++++++++++++++++++++++++*/
	public void mouseMoved(MouseEvent me)
     {
    	 float xV = getModelX(me);
    	 float zV = getModelZ(me);
    	 checkVelocity(xV, zV);
     }//end mouseMoved
     
     public void mouseClicked(MouseEvent me)
     {
    	 
    	 // Exact equality means the fit happens only for a right click with no modifier key held.
    	 // isDragged is cleared so that a later release does not zoom.
    	 if(me.getModifiers()==MouseEvent.BUTTON3_MASK)
    	 {
    		 isDragged = false;
    		  fit(true);
    	 }  
     }	 
     public void mousePressed(MouseEvent me)
     {
    	 if(me.getModifiers()==MouseEvent.BUTTON1_MASK)
    	 {
	    	 float xV = getModelX(me);
	    	 float zV = getModelZ(me);
	    	 initRectangle(xV, zV);
    	 }
     }

     public void mouseDragged(MouseEvent me)
     {
    	 float xV = getModelX(me);
    	 float zV = getModelZ(me);
    	 drawRectangle(xV, zV);
    	 isDragged = true;
     }
     public void mouseReleased(MouseEvent me)
     {
    	 // A press and release without any drag between them does not rescale; only a completed
    	 // drag zooms to the rectangle.
    	 if(!isDragged)
    		 return;
    	 float xV = getModelX(me);
    	 float zV = getModelZ(me);
    	 scaleRectangle(xV, zV);
    	 isDragged = false;
    	
     }
     public void mouseEntered(MouseEvent me){}
     public void mouseExited(MouseEvent me){}
     boolean is11 = false;
 	/**
 	 * Each call alternates the flag passed to super.fit, starting with false.
 	 */
 	public void fit()
 	{
 		super.fit(is11);
 		is11 = !is11;
 	}
     /**  狀態回報：訊息，或滑鼠所在座標與訊息 */
	public  interface Listener
    {
    public void statusUpdate(float progress, String msg);
    public void statusUpdate(float x, float y, String msg);
    }
}
