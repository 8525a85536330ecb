package com.torvatec.update;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class LayerPlot extends CommonPlot implements MouseListener, MouseMotionListener{
    // Interface for update callback usage  
    public interface Listener
    {
        /**
         * msg is always null when sent from checkVelocity.
         */
        public void statusUpdate(float dx, float dy, String msg);
	}
    public void AddListener(Listener r) {
		listener = r;
	}
	private LayerDoc doc;
    public ColorBarPlot colorMap;
    private boolean isDragged;

    private Listener listener;
    /**
     * Creates a layer plot with the given canvas area.
     */
    public LayerPlot(LayerDoc doc, ColorBarPlot colorMap, 
        int W, int H, Listener l, boolean isGridLine) {
        this.colorMap = colorMap;
        this.doc=doc;
        listener = l;
        // now initalize plot layout
        init(W, H, isGridLine);
        setNewBounds();
    }
    /**
     * Initializes the GUI variables.
     */
    private void init(int W, int H, boolean isGridLine) {
        W = W - 238;
        H = H - 230;

        setViewSize(W, H);
        reverseModel(false);
        hasGrid = isGridLine;
        // add mouse listener
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        // drawGraphic reads colorMap and doc, so the constructor must assign both before calling
        // init.
        setPlotModel();
    }

    /**
     * After this, mouse moves do nothing because checkVelocity returns on a null doc.
     */
    public void dispose(){
        doc=null;
        colorMap = null;
    }
    /*
     * plot the image and build the view
     */
    private void setPlotModel(){
        drawGraphic();

        String vLabel = "";
        String topLabel = "";
        String hLabel = "Horizontal Distance ";
        float xMin = doc.xMin;
        float zMin = doc.zMin; 
        float xMax = doc.xMax; 
        float zMax = doc.zMax;
        buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
    }
    /*
     * update color map to be used
     */
    public void updateColor(ColorBarPlot colorMap){
        this.colorMap = colorMap;
        _layer.removeAllShapes();
        drawGraphic();
    }
    /*
     * plot the image using given color
     */
    private void drawGraphic(){
        Color[] color = colorMap.getColors();
        float[][] data = null;
        float xMin = doc.xMin;
        float zMin = doc.zMin; 
        float xMax = doc.xMax; 
        float zMax = doc.zMax;
        new CreateImage(_layer, color, data, xMin, zMin, 
          xMax, zMax, colorMap.getMinV(), colorMap.getMaxV());
     }
    /**
     * update infomation for a given point
     */
    private void checkVelocity(float dx, float dy){
        if (doc==null) return;
        float velocity = 0;
        String msg = null;
        // x is rounded to whole units; y to whole units from 10 up, else to two decimals, e.g.
        // 3.14159 becomes 3.14 and 12.6 becomes 13.
        dx = Math.round(dx);
        if(dy>=10.0)
        	dy = Math.round(dy);
        else
        	dy = Math.round(dy*100)/100.0f;
        listener.statusUpdate(dx, dy, msg);
    }

    /**
     *  display gridding lines
     */
    public void setGridLine(boolean b) {
        if(b)
            setGrid();
        else
            removeGrid();
    }
    /**
     * Handles mouse moved event for displaying infomation.
     */
    public void mouseMoved(MouseEvent me) {
        float dx = getModelX(me);
        float dy = getModelZ(me);
        checkVelocity(dx, dy);
    }
    public void mouseClicked(MouseEvent me) {
        // An exact match, so a right click with Shift or another modifier held is ignored.
        if(me.getModifiers()!=MouseEvent.BUTTON3_MASK) return;
        // right mouse is clicked
        isDragged = false;
        fit(true);
    }


    public void mousePressed(MouseEvent me) {
        // Only a plain left press starts a selection rectangle.
        if(me.getModifiers()!=MouseEvent.BUTTON1_MASK) return;
        float dx = getModelX(me);
        float dy = getModelZ(me);
        // left mouse is pressed
        initRectangle(dx, dy);
    }
    /**
     * draws the rectangle being dragged
     */
    public void mouseDragged(MouseEvent me) {
        float dx = getModelX(me);
        float dy = getModelZ(me);
        drawRectangle(dx, dy);
        isDragged = true;
    }

    /**
     * Scales the plot model according to the selected rectangle 
     * when mouse is released after dragging
     */
    public void mouseReleased(MouseEvent me) {
        // Scaling needs at least one drag event since the press, so a plain click never zooms.
        if(!isDragged) return;
        float dx = getModelX(me);
        float dy = getModelZ(me);
        scaleRectangle(dx, dy);
        isDragged = false;
    }
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}

	boolean is11=false;
	/**
	 * Each call passes the opposite flag to the previous one, starting with false.
	 */
	public void fit(){
		super.fit(is11); 
		is11=!is11;
	}

}
