package com.torvatec.tomoplus.statics;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;

import java.awt.Color;

/**
 * The statics topography model.
 */
public class StaticsTopoModel extends cgShapeListLayer 
    implements StaticsTopoFile.ReadListener 
{  
    /** The symbol used to draw points. */
    private cgSymbol symbol;

    /** The symbol painter .*/
    private DotSymbolPainter painter;

    /** The user attribute of this layer. */
    private cgGraphicAttribute attr;

    /** The statics input file. */
    private StaticsTopoFile file;

    /** The status listener. */
    private StatusListener statusListener;
   
    /** Draw as overlay (set when an overlay color is given). */
    private boolean overlay = false;
    
    /** create the layer directly from the given points */
	public StaticsTopoModel(Point[] sourcePoints) 
	{
		// This constructor reads no file, has no status listener and always draws in red.
		Color color = Color.red;
		painter = new DotSymbolPainter();
		attr = new cgGraphicAttribute();
		attr.setLineStyle(1);
		attr.setLineWidth(0.2f);
		attr.setFillStyle(1);
		attr.setFillColor(color);
		attr.setLineColor(color);
		
		int np = sourcePoints.length;
		
		// ids may be null because sourcePointsRead does not use them.
		sourcePointsRead(np,null,sourcePoints);
	}
	
	/**
	 * Parameterised constructor.
	 * @param file the statics input file 
	 * @param statusListener the status listener
	 * @exception Exception exception
	 */
	public StaticsTopoModel(StaticsTopoFile file,
			 		    StatusListener statusListener) throws Exception 
	{
    	// initialize
    	init(file, statusListener, null);
    }
    
	/**
	 * Parameterised constructor (with overlay color).
	 * @param file the statics input file 
	 * @param statusListener the status listener
	 * @param color the overlay color
	 * @exception Exception exception
	 */
	public StaticsTopoModel(StaticsTopoFile file, StatusListener statusListener, Color color) throws Exception 
	{
    	// initialize
    	init(file, statusListener, color);
    }	

	/** 
	 * Releases resource before object is reclaimed
	 */	  
	public void dispose() 
	{
	    file = null;
	    statusListener = null;
	}

	/**
	 * Initialization method
	 * @param file the statics input file 
	 * @param statusListener the status listener
	 * @param color the overlay color
	 * @exception Exception exception
	 */
    private void init(StaticsTopoFile file, StatusListener statusListener, Color color) throws Exception 
    {
        this.file = file;
        this.statusListener = statusListener;

		Color sourceColor = Color.red;
		
		// model overlay only?
		if (color != null)
		{
			overlay = true;
			sourceColor = color;
		}
		
        // Registered before file.read() below, since the read delivers its points through this
        // listener.
        file.addReadListener(this);
        
		// attr must be set before file.read(), because sourcePointsRead applies it to the new
		// polyline.
		painter  = new DotSymbolPainter();
		attr = new cgGraphicAttribute();
		attr.setLineStyle(1);
		attr.setLineWidth(0.2f);
		attr.setFillStyle(1);
		attr.setFillColor(sourceColor);
		attr.setLineColor(sourceColor);
		
		// read the input file
	    file.read();
    }

	public void readEnd()
	{
		  
	}

	/**
	 * Model source points read method     
	 * @param np number of source points
	 * @param ids source ids
	 * @param sp the source points
	 */
    public void sourcePointsRead(int np, int[] ids, Point[] sp)
    {
		// Point.y is drawn on the vertical (z) axis.
		double[] x = new double[np];
		double[] z = new double[np];

		for (int j = 0; j < np; j++) 
		{
		    x[j] = sp[j].x;
		    z[j] = sp[j].y;
		}
			
		cgPolyline shape = new cgPolyline(np, x, z);
	    shape.setAttribute(attr);
	    // Each call adds another polyline; earlier shapes are not removed.
	    addShape(shape);	
    }
    
}
