/*
 * Shows an RMS velocity grid as a colored image on the layer inherited from CommonPlot, and turns
 * mouse actions on the plot view into status messages and zooming. The constructor stores the
 * document, color map and listener, then init sizes the view, registers the mouse listeners and
 * calls setPlotModel, which draws the image before building axes from the document's extent.
 * updateColor reuses drawGraphic, so it needs doc and colorMap set and cannot work after dispose
 * has cleared them. The mouse handlers share isDragged so that a release rescales the view only
 * after a drag.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

/** Model display panel. */
public class rmsModelPlot extends CommonPlot implements MouseListener, MouseMotionListener {
    private Frame frame;                    // parent frame
    private rmsVelocityDoc doc;               // document object
    private ColorBarPlot colorMap;          // a color map object
    /**
     * Set to true by mouseDragged and reset by mouseReleased or a right click; mousePressed leaves
     * it unchanged.
     */
    private boolean isDragged;
    private Listener listener;

    /**
     * add listener
     * 
     * @param listener
     */
    public void AddListener(final Listener listener) {
        this.listener = listener;
    }

    /**
     * constructor
     * 
     * @param frame -- parent frame
     * @param doc -- document object
     * @param colorMap -- color map object
     * @param frameW -- parent frame width
     * @param frameH -- parent frame height
     * @param listener -- listener which this model panel talk to
     */
    public rmsModelPlot(Frame frame, rmsVelocityDoc doc,
            ColorBarPlot colorMap, int frameW, int frameH, Listener listener) {
        this.frame = frame;
        this.doc = doc;
        this.colorMap = colorMap;
        this.listener = listener;
        init(frameW, frameH);
    }

    private void init(int frameW, int frameH) {
        // calculate canvas size based on window size
        int W = frameW - 235;
        int H = frameH - 250;

        // create a default plot view
        setViewSize(W, H);
        reverseModel(false);

        // register to receive mouse actions on canvas
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        // display model in default plot view
        setPlotModel();

    }

    public void dispose() {
        doc = null;
        listener = null;
        frame = null;
        colorMap = null;
        super.dispose();
    }

    private void setPlotModel() {
        // set model display
        drawGraphic();

        // display ticker, axis label and title
        String vLabel = "Time (sec)";
        String hLabel = "Horizontal Distance ";
        // Only unit codes 1 and 2 add a unit; any other value leaves the label without one.
        if(doc.iunit==1) 
            hLabel = hLabel + "(m)";
        else if(doc.iunit==2)
            hLabel = hLabel + "(ft)"; 
        String topLabel = "RMS Velocity Field";
        float xMin = doc.xMin;
        float zMin = doc.zMin;
        float xMax = doc.xMax;
        float zMax = doc.zMax;
        // create plot view based on model area
        buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
    }

    /**
     * display model on a layer
     */
    public void drawGraphic() {
        // Colors are used as the map returns them, with no transparency applied.
        Color[] color = colorMap.getColors();
        float[][] data = doc.velocity;
        float xMin = doc.xMin;
        float zMin = doc.zMin;
        float xMax = doc.xMax;
        float zMax = doc.zMax;
        // The shape count is taken before drawing so that the loop below removes exactly that many
        // shapes; it always removes index 0, so the earliest shapes go and whatever was added
        // after them stays.
        int n = _layer.getTotalShapes();
        new CreateImage(_layer, color, data, xMin, zMin, xMax, zMax,
                colorMap.getMinV(), colorMap.getMaxV());
        drawSurfaceLine(_layer);

        // remove the shapes that were on the layer before
        for(int i=0; i<n; i++){
            cgShape temp = _layer.getShape(0);
            _layer.removeShape(temp);
        }
    }

    private void drawSurfaceLine(final cgShapeListLayer layer) {
        
    }

    private void checkVelocity(final float x, final float y) {
        // Math.round yields a whole number held as a float; the int cast in the message only drops
        // the trailing fraction.
        float velocity = Math.round(doc.getVelocity(x, y));
        // write out message
        DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
        String msg = " Mouse Pointer At ( " + format.format(x) + " , "
                + format.format(y) + " )      Velocity " + (int) velocity;
        listener.statusUpdate(msg);
    }
    

    public void updateColor(final ColorBarPlot colorMap) {
        this.colorMap = colorMap;
        drawGraphic();
    }

    public void mouseMoved(final MouseEvent me) {
        // Adding the view position accounts for scrolling, then the pixel is mapped linearly over
        // the view limits: with xMin 0, xMax 10000 and a width of 1000 pixels, mx 250 gives 2500.
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
        checkVelocity(xV, zV);
    }

    public void mouseClicked(final MouseEvent me) {
        // The equality test means only a right click with no modifier keys held fits the view back
        // to the full model.
        if(me.getModifiers()==InputEvent.BUTTON3_MASK){
            isDragged = false;
            fit(true);
        }
            
    }
    public void mousePressed(final MouseEvent me) {
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
        initRectangle(xV, zV);
    }
    public void mouseDragged(final MouseEvent me) {
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
        drawRectangle(xV, zV);
        isDragged = true;
    }
    public void mouseReleased(final MouseEvent me) {
        // A press and release without any drag is a plain click and leaves the view scale
        // unchanged.
        if(!isDragged) return;
        int mx = me.getX() + _plotView.getViewPosition().x;
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
        scaleRectangle(xV,zV);
        isDragged = false;
    }

    public void mouseEntered(final MouseEvent me) {
    }

    public void mouseExited(final MouseEvent me) {
    }

    /**
     * listener interface
     */
    public interface Listener {
        public void statusUpdate(String s);
    }

}
