package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;

/** Model display panel. */
public class intModelPlot extends CommonPlot implements MouseListener, MouseMotionListener {
    private Frame frame;                    // parent frame
    private intVelocityDoc doc;               // document object
    private ColorBarPlot colorMap;          // a color map object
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
    public intModelPlot(Frame frame, intVelocityDoc doc,
            ColorBarPlot colorMap, int frameW, int frameH, Listener listener) {
        this.frame = frame;
        this.doc = doc;
        this.colorMap = colorMap;
        this.listener = listener;
        init(frameW, frameH);
    }

    /**
     * Canvas is the frame size less 235 pixels across and 250 down; a 1000 x 700 frame gives a 765
     * x 450 canvas.
     */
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

    /**
     * Clears this panel's references before the superclass disposes; no drawing or mouse call may
     * follow.
     */
    public void dispose() {
        doc = null;
        listener = null;
        frame = null;
        colorMap = null;
        super.dispose();
    }

    private void setPlotModel() {
        // set model display
        drawGraphic(doc.intVelocity, _layer, 0);

        // display ticker, axis label and title
        DistanceUnit iunit = new DistanceUnit(doc.iunit);
        String unitName = iunit.getLabel();
        String vLabel = "Depth " + unitName;
        String hLabel = "Horizontal Distance " + unitName;
        String topLabel = "Interval Velocity Field";
        float xMin = doc.traceMinX;
        // The x range spans nx trace intervals from the first trace; traceMinX 100, traceInterval
        // 25 and nx 200 give 100 to 5100.
        float xMax = doc.traceMinX + doc.traceInterval * doc.nx;
        float zMin = doc.zMin;
        float zMax = doc.zMax;
        // create plot view based on model area
        buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
    }

    /**
     * create phantom image on showing layer, using the document's transparency
     * @param layer -- shown layer
     */
    public void drawPhantomGraphic(final cgShapeListLayer layer) {
        // display model on specified layer
        drawGraphic(doc.phantomVelocity, layer, doc.transparency);

    }

    /**
     * display model on a layer
     * 
     * @param layer -- layer on which fields are painted
     */
    public void drawGraphic(final float[][] data, final cgShapeListLayer layer,
            final int alpha) {
        Color[] color = null;
        // An alpha of 0 or 1 keeps the color map's own colors; larger values rebuild each color
        // with that alpha, which java.awt.Color accepts only up to 255.
        if(alpha<=1){
            color = colorMap.getColors();
        }else{
            color = new Color[colorMap.getColorSize()];
            for(int i=0; i<color.length; i++){
                Color c = colorMap.getColor(i);
                color[i] = new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
            }
        }
        float xMin = doc.traceMinX;
        float xMax = doc.traceMinX + doc.traceInterval * doc.nx;
        float zMin = doc.zMin;
        float zMax = doc.zMax;
        // Shapes already on the layer are counted before the new image and topo line are added, so
        // exactly those old ones can be removed afterwards.
        int n = layer.getTotalShapes();
        new CreateImage(layer, color, data, xMin, zMin, xMax, zMax,
                colorMap.getMinV(), colorMap.getMaxV());
        // add topo line
        drawSurfaceLine(layer);

        // remove the shapes that were on the layer before
        for(int i=0; i<n; i++){
            // Removing index 0 n times relies on the new shapes sitting after the old ones; the
            // old picture stays on the layer until the new one is there.
            cgShape temp = layer.getShape(0);
            layer.removeShape(temp);
        }
    }

    private void drawSurfaceLine(final cgShapeListLayer layer) {
        if(doc.topoLine==null) return;
        cgGraphicAttribute attrLine = new cgGraphicAttribute();
        attrLine.setLineWidth((float) 1.0);
        attrLine.setLineColor(Color.black);
        cgPolyline polyLine = new cgPolyline(doc.topoLine[0].length, doc.topoLine[0], doc.topoLine[1]);
        polyLine.setAttribute(attrLine);
        layer.addShape(polyLine);

    }

    public void updateSurfaceLine(final cgShapeListLayer layer) {
        // Without a topo line the existing shapes are left untouched.
        if(doc.topoLine==null) return;
        // remove topoLine
        int n = layer.getTotalShapes();
        // The topo line is taken to be the last shape; with fewer than two shapes the layer is
        // taken to hold only the image, so nothing is removed before the new line is added.
        if(n>=2){
            cgShape temp = layer.getShape(n-1);
            layer.removeShape(temp);
        }
        // update topoLine
        cgGraphicAttribute attrLine = new cgGraphicAttribute();
        attrLine.setLineWidth((float) 1.0);
        attrLine.setLineColor(Color.black);
        cgPolyline polyLine = new cgPolyline(doc.topoLine[0].length, doc.topoLine[0], doc.topoLine[1]);
        polyLine.setAttribute(attrLine);
        layer.addShape(polyLine);

    }

    public void updateSurfaceLine() {
        updateSurfaceLine(_layer);

    }

    private void checkVelocity(final float x, final float y) {

        // With no velocity field no status message is sent.
        if(doc.intVelocity==null) return;
        // X position as trace index
        float xx = (int)((x-doc.traceMinX)/doc.traceInterval);
        // Depth y is passed unchanged; only x is converted.
        float velocity = Math.round(doc.getIntVelocity(xx, y));
        // write out message
        DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
        String msg = " Mouse Pointer At ( " + format.format(x) + " , "
                + format.format(y) + " )      Velocity " + (int) velocity;
        listener.statusUpdate(msg);
    }

    public void updateColor(final ColorBarPlot colorMap) {
        this.colorMap = colorMap;
        drawGraphic(doc.intVelocity, _layer, 0);
    }

    /**
     * update intervel velocity model on current plot view
     */
    public void updateIntModel() {
        drawGraphic(doc.intVelocity, _layer, 0);
    }

    /**
     * set new color map and draw shapes on a showing layer
     * 
     * @param colorMap -- color map object
     * @param layer -- shown layer
     */
    public void updatePhantomColor(final ColorBarPlot colorMap, final cgShapeListLayer layer) {
        this.colorMap = colorMap;

        drawGraphic(doc.phantomVelocity, layer, doc.transparency);
    }

    // get x, y value to some precision from mouse event
    private float getX(final MouseEvent me) {
        // Adds the scroll offset so the pixel is measured from the origin of the full plot, then
        // scales linearly; _xMin 0, _xMax 5000, a 1000-pixel width and mx 250 give 1250.
        int mx = me.getX() + _plotView.getViewPosition().x;
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
        return xV;
    }

    private float getZ(final MouseEvent me) {
        int my = me.getY() + _plotView.getViewPosition().y;
        Dimension d = _plotView.getLimits();
        float zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
        return zV;
    }

    public void mouseMoved(final MouseEvent me) {
        float xV = getX(me);
        float zV = getZ(me);
        checkVelocity(xV, zV);
    }

    public void mouseClicked(final MouseEvent me) {
        // Exact equality means only the right button with no modifier keys held fits the view.
        if(me.getModifiers()==InputEvent.BUTTON3_MASK){
            fit(true);
        }
    }
    public void mousePressed(final MouseEvent me) {
        float xV = getX(me);
        float zV = getZ(me);
        initRectangle(xV, zV);
        // Each press starts a fresh rectangle and clears the drag flag, so a click without
        // dragging does not rescale on release.
        isDragged = false;
    }
    public void mouseDragged(final MouseEvent me) {
        float xV = getX(me);
        float zV = getZ(me);
        drawRectangle(xV, zV);
        isDragged = true;
    }
    public void mouseReleased(final MouseEvent me) {
        if(!isDragged) return;
        float xV = getX(me);
        float zV = getZ(me);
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

        public void statusUpdate(float d);
    }

}
