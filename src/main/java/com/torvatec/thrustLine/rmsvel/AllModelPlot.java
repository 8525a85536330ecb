/*
 * Shows a velocity grid, indexed by trace and then time sample, as a coloured image after
 * smoothing the grid in place with a moving average along each axis. Mouse motion converts pixel
 * positions to plot coordinates and reports the grid value under the cursor to the view's status
 * bar. Press, drag and release draw and apply a zoom rectangle, and a plain right click calls fit.
 * The array given to the constructor is smoothed and kept by reference, so the caller sees the
 * same changes. The smooth method runs another pass on a worker thread and rebuilds the image
 * layer on the event thread.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AllModelPlot extends CommonPlot implements MouseListener,
												  MouseMotionListener
{
	private rmsvelView view;
    private rmsvelDoc layerdoc;
    private boolean isDragged;
    private float[][] velocities;
    private float minV, maxV;
    
	/**
	 * Constructor
	*/
	public AllModelPlot(rmsvelView view, rmsvelDoc tracedoc,  
		float[][] velocity, ColorBarPlot colorMap)
	{
		// The view must be assigned before smoothData runs, because smoothData reads the smoothing
		// widths from view.plotParameters.
		this.view = view;
		layerdoc = tracedoc;

		// The plot area is the frame size less fixed margins.
		int W = view.frameW-240;
		int H = view.frameH-250;
        
        // smooth Stack data
		smoothData(velocity);
        
        // The array is kept by reference, so later smoothing passes and getVelocity share it with
        // the caller.
        velocities = velocity;
        setViewSize(W, H);
        reverseModel(false);
        
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);
        
        // These limits are read once here, so getMinVelocity and getMaxVelocity do not follow
        // later smoothing.
        minV = colorMap.getMinV();
        maxV = colorMap.getMaxV();
        setPlotModel(colorMap);
    }
    
    public void dispose()
    {
    	view = null;
    	layerdoc = null;
        super.dispose();
    }

    /**
     * The x axis runs from 0 to the receiver count, one unit per trace, and the z axis runs from
     * the document's minimum time to its maximum time.
     */
    private void setPlotModel(ColorBarPlot colorMap)
	{ 
		float xMin  = 0.0f;    
		float zMin  = layerdoc.getMinT(); 
		float xMax = (float)(layerdoc.getReceiverCount());
		float zMax = layerdoc.getMaxT();
		
	    cgShapeListLayer layer = new cgShapeListLayer();
	    Color[] color = colorMap.getColors();
	    
	    CreateImage model = new CreateImage(layer, color, velocities, 
	                xMin, zMin, xMax, zMax, colorMap.getMinV(), colorMap.getMaxV());
	    setLayerModel(layer);
	    String vLabel = "Time (sec)";
	    String hLabel = "Trace Sequence";
	    topLabel = "Velocity Field for All Picks";
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
	}
	
	/**
	 * Converts plot coordinates to grid indices using a step of 1 in x and getDT in time,
	 * truncating toward zero; for example, with minT 0 and dt 0.004, y = 0.5 gives sample 125. The
	 * values -1 and -2 are reported as text instead of as numbers.
	 */
	private void checkVelocity(float x, float y)
	{ 
		float xMin  = 0.0f;     
		float zMin  = layerdoc.getMinT(); 
				
		float dx = 1.0f;
		float dt = layerdoc.getDT();
		
		float velocity = velocities[(int)((x-xMin)/dx)][(int)((y-zMin)/dt)];
		String msg = null;
		if(velocity == -1.0f)
		{
			msg = " Air Space";
		}
		else if(velocity == -2.0f)
		{
			msg = " Velocity Unknown";
		}
		else
		{
			msg = " Velocity " + Math.round(velocity);
		}
		
		view.statusUpdate(x, y, msg);
		
	}
	
// Implement MouseMotionListener
    /** Invoked when the mouse is moved.
    */
	public void mouseMoved(MouseEvent me)
	{
		// Adding the view position makes the coordinates relative to the whole plot rather than
		// the visible part; for example, if the width is 800, xMin is 0, xMax is 400 and mx is
		// 200, then xV is 100.
		int mx  = me.getX()+_plotView.getViewPosition().x;
		int my  = me.getY()+_plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		
		final float xV = _xMin + (_xMax-_xMin)*mx / ((float)d.getWidth());
		final float zV = _zMin + (_zMax-_zMin)*my / ((float)d.getHeight());	
		
		checkVelocity(xV, zV);
	}
	
	public void mouseClicked(MouseEvent me)
	{
		// The equality test matches a right click only when no modifier key is held.
		if(me.getModifiers()== InputEvent.BUTTON3_MASK)
        {	
            isDragged = false;
        	fit(true);
            return;
        }
	}
	
	public void mousePressed (MouseEvent me) 
	{
		int mx  = me.getX()+_plotView.getViewPosition().x;
		int my  = me.getY()+_plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		
		final float xV = _xMin + (_xMax-_xMin)*mx / ((float)d.getWidth());
		final float zV = _zMin + (_zMax-_zMin)*my / ((float)d.getHeight());
		
		// Starts the rubber band; mouseDragged extends it and mouseReleased applies it.
		initRectangle(xV, zV);
	}
	
	public void mouseDragged(MouseEvent me)
	{
		int mx  = me.getX()+_plotView.getViewPosition().x;
		int my  = me.getY()+_plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		
		final float xV = _xMin + (_xMax-_xMin)*mx / ((float)d.getWidth());
		final float zV = _zMin + (_zMax-_zMin)*my / ((float)d.getHeight());
		
		drawRectangle(xV, zV);
		isDragged = true;
	}
	
	public void mouseEntered(MouseEvent me)
	{
	}

	public void mouseExited(MouseEvent me)
	{
		// Clears the status bar once the cursor leaves the plot.
		view.statusUpdate();
	}

	public void mouseReleased (MouseEvent me) 
	{
        // A press followed by a release with no drag between them does not zoom.
        if(!isDragged) return;
		int mx  = me.getX()+_plotView.getViewPosition().x;
		int my  = me.getY()+_plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		
		final float xV = _xMin + (_xMax-_xMin)*mx / ((float)d.getWidth());
		final float zV = _zMin + (_zMax-_zMin)*my / ((float)d.getHeight());
		
		scaleRectangle(xV, zV);
		isDragged = false;
	}
	
	public float getMinVelocity()
	{
		return minV;
	}
	
	public float getMaxVelocity()
	{
		return maxV;
	}
	
    /**
     * Applies a separable box filter, first along x for each time sample and then along time for
     * each trace. Each half width is clamped to [0, n/2-1] so that a window of 2h+1 samples fits
     * inside the array; for example, nx = 10 with a request of 8 gives h = 4, a window of 9.
     */
    private void smoothData(float[][] data)
    {
		int nx = data.length; 
		int ny = data[0].length;
		
		int nxx = view.plotParameters.modelSmoothPointsX;
		int nyy = view.plotParameters.modelSmoothPointsZ;
		
		if(nxx > nx/2 - 1) nxx = nx/2 - 1;
		if(nyy > ny/2 - 1) nyy = ny/2 - 1;
		if(nxx < 0) nxx = 0;
		if(nyy < 0) nyy = 0;
		
		float[] inX = new float[nx];
		float[] outX = new float[nx];
		float[] inY = new float[ny];
		float[] outY = new float[ny];
		
		for(int iy = 0; iy < ny; iy++)
		{
			for(int ix = 0; ix < nx; ix++)
				inX[ix] = data[ix][iy];
			
			smoothData(inX, outX, nxx);
			
			for(int ix = 0; ix < nx; ix++)
				data[ix][iy] = outX[ix];
		}
		
		for(int ix = 0; ix < nx; ix++)
		{
			for(int iy = 0; iy < ny; iy++)
				inY[iy] = data[ix][iy];
			
			smoothData(inY, outY, nyy);
			
			for(int iy = 0; iy < ny; iy++)
				data[ix][iy] = outY[iy];
		}
    }
    
    
    /**
     * Replaces src with its running sums, so each window sum is the difference of two entries.
     * Near the ends the window shrinks but stays centred: dst[i] at the start averages elements
     * 0..2i, and at the end it uses the hh = np-1-i elements on each side. With h = 0, every
     * dst[i] equals the original src[i].
     */
    private void smoothData(float[] src, float[] dst, int h)
    {
    	int np = src.length;
    	
        for(int i=1; i<np; i++) 
            src[i] = src[i-1]+src[i];
        
        for (int i=0; i<=h; i++) 
            dst[i] = src[i*2]/(i*2+1);
        
        int hh = h*2+1;
        for (int i=h+1; i<np-h; i++) 
            dst[i] = (src[i+h]-src[i-h-1])/hh;
        
        for (int i=np-h; i<np; i++) {
            hh = np-1-i;
            dst[i] = (src[np-1]-src[i-hh-1])/(hh*2+1);
        }
    }
    
    /**
     * Writes a header of nx, nz, dx, dz, minx, minz and iunit, then the values for each time
     * sample across all traces, six to a line. Progress is reported as (iz+1)/nSamples.
     */
    public void saveRMSVelocity(String fileName, rmsvelDoc.Listener listener,
    		float dx, float dz, float minx, float minz, int iunit)
    {
		float[][] data = velocities;
		
		int nTrace = data.length; 
		int nSamples = data[0].length;
		
    	if(listener != null)
			listener.statusUpdate(0, "Wait, Saving Data ...");
    	
	    int nx = nTrace; 
		int nz = nSamples;
		try
		{
		    PrintWriter writer = new PrintWriter(new FileOutputStream(fileName));
		    writer.println(nx+"  "+nz+"  "+dx+"  "+dz+"  "+minx+"  "+minz+"  "+iunit);
		    for(int iz = 0; iz < nSamples; iz++)
		    {
		    	if(listener != null)
		    		listener.statusUpdate((1.0f+iz)/(nSamples));
	       		
	       		int k = 0;
				for(int ix = 0; ix < nTrace; ix++)
				{
					writer.print("  "+data[ix][iz]);
					
		    		k++;
		    		if(k==6)
		    		{
		    			k=0;
		    			writer.println(" ");
		    		}
				}
				if(k>0)
		    		writer.println(" ");
			}
			writer.flush();
			writer.close();
		   
	    }catch(Exception e){
		// Write errors are shown in a dialog, and the Finished status is still sent afterwards.
		JOptionPane.showMessageDialog(null, "Error: To save RMS Field \n" + e.toString(), "Error",
		              JOptionPane.ERROR_MESSAGE);
	    }
	    
	    if(listener != null)
			listener.statusUpdate(0, " Finished");
	}

	/**
	 * Returns the shared live array rather than a copy.
	 */
	public float[][] getVelocity()
	{
		return velocities;
	}
	
	/**
	 * Smoothing runs off the calling thread. The toolbar button is disabled here, on the event
	 * thread, and stays so until the image is rebuilt, so a second press starts no second task.
	 */
	public void smooth(ViewToolBar tbar, ColorBarPlot colorMap)
	{
		tbar.getSmoothModelButton().setEnabled(false);
		new SmoothModelTask(tbar, colorMap).start();
	}
	//////////methods for background worker threads////////////////////////////////////////////////
	class SmoothModelTask extends Thread
	{
		ViewToolBar toolBar;
		ColorBarPlot colorMap;
		
		public SmoothModelTask(ViewToolBar tbar, ColorBarPlot cmap)
		{
			this.toolBar = tbar;
			this.colorMap = cmap;
		}
		
		/**
		 * Each press smooths the already smoothed grid again, so the effect builds up.
		 */
		public void run()
		{
			try
			{
				smoothData(velocities);
			}
			finally
			{
				// The image is rebuilt, and the button given back, on the event thread, which
				// paints the layer's shapes.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						float xMin  = 0.0f;     
						float zMin  = layerdoc.getMinT();
						float xMax = (float)(layerdoc.getReceiverCount());
						float zMax = layerdoc.getMaxT();
							
						// The old shapes are removed so that the new image replaces the previous
						// one instead of being drawn over it.
						_layer.removeAllShapes();
					    Color[] color = colorMap.getColors();
					    
					    CreateImage model = new CreateImage(_layer, color, velocities, 
					                        xMin, zMin, xMax, zMax, colorMap.getMinV(), colorMap.getMaxV());
					    
					    toolBar.getSmoothModelButton().setSelected(false);
						toolBar.getSmoothModelButton().setEnabled(true);
					    
					    repaint();
					}
				});
			}
 		}
	}
}
