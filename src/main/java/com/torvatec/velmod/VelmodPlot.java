/*
 * Draws one of three linked plot panels and turns mouse gestures on it into edits of a layered
 * velocity model. The type value picks the panel: 1 plots the model grid over x and depth or time,
 * 2 a gridded panel over horizontal position and velocity or gradient, and 3 a panel over offset
 * and the model's z range. Draw methods rebuild shapes in the panel's layers from the view's
 * documents, styled by attributes that changeThickness and changeColors refresh from view.parms.
 * Press, drag and release form one gesture linked by isDragged and stored anchors, and zooms and
 * scroll positions pass to the sibling panels plot, plotH and plotV.
 */
package com.torvatec.velmod;

import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage2;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.TorvaTecFormatter;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgPolysymbol;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JScrollBar;

/**
 * CommonPlot supplies the canvas _plotView, the plotted range _xMin.._zMax and the zoom rectangle
 * helpers used below; this class listens to its own canvas for mouse input, and the constructor's
 * type argument selects which of the three panel behaviours each method follows.
 */
public class VelmodPlot extends CommonPlot implements MouseListener, MouseMotionListener
{
    /**
     * Shared owner of the documents (doc, segydoc, segydocV, layerdoc), the settings in parms, the
     * color bar and the sibling plots; methods below read all their data through it, and dispose
     * sets it to null.
     */
    private VelmodView view;
    //layers
    private cgShapeListLayer lineLayer;
    private cgShapeListLayer selectLayer;
    private cgShapeListLayer sliceLineLayer;
    private cgShapeListLayer shiftLineLayer;
    private cgShapeListLayer velocityPointLayer;
    private cgShapeListLayer xLocationLineLayer;
    /**
     * Scratch layer for rubber-band lines, picked points, RMS strands and the shaded selection
     * area; some methods replace its contents and others append to it, so clearTempLine is the way
     * to empty it.
     */
    private cgShapeListLayer tempLayer;
    /**
     * Holds the crosshair lines mouseLineX and mouseLineY, or the several vertical lines from
     * drawMouseLine(int, float[]).
     */
    private cgShapeListLayer mouseLineLayer;
    /**
     * Holds the reused scrollLine, or fresh per-point lines for a lineType 3 line in
     * drawSelecteAndLocationLineV.
     */
    private cgShapeListLayer scrollLineLayer;

    /**
     * These four data layers are registered with addStackedLayer, the editing layers with
     * addLayer; modelLayer receives the color image and cross marks, wellVelocityLayer the well
     * logs and segyVelocityLayer the wiggle traces drawn in this class.
     */
    public cgShapeListLayer imageLayer;
    public cgShapeListLayer modelLayer;
    public cgShapeListLayer wellVelocityLayer;
    public cgShapeListLayer segyVelocityLayer;

    //attributes
    public cgGraphicAttribute lineAttr;
    private cgGraphicAttribute phantomAttr;
    private cgGraphicAttribute objectAttr;
    private cgGraphicAttribute faultAttr;
    /**
     * Shared by the selected strand, its master-point markers, and the velocity panel line with
     * its markers.
     */
    private cgGraphicAttribute selectedLineAttr;
    private cgGraphicAttribute scrollLineAttr;
    /**
     * Translucent fill for the area shaded by DrawSelectedAreaTask.
     */
    private cgGraphicAttribute selectedareaAttr;
    private cgGraphicAttribute sliceAttr;
    /**
     * Used by picked-point outlines and their markers, the phantom drag lines and the well
     * crossing marks.
     */
    private cgGraphicAttribute markAttr;
    private cgGraphicAttribute tempAttr;
    private cgGraphicAttribute mouseLineAttr;
    private cgGraphicAttribute xLocationAttr;
    private cgGraphicAttribute shiftAttr;
    private cgGraphicAttribute velocityPointAttr;

    //shapes
    private cgLine tempLine, mouseLineX, mouseLineY;
    private cgLine sliceLine;
    private cgLine scrollLine;
    /**
     * One square symbol painter shared by every cgSymbol and cgPolysymbol created in this class.
     */
    private SquareSymbolPainter painter_star;
    /**
     * Attributes for colored strand pieces; drawLines clears it before redrawing, drawColorLine
     * passes it to linedoc, and changeThickness walks its values to resize the pieces.
     */
    private Hashtable colorLineAttrMap;
    /**
     * Set by setPlotModel and null until then; the siblings' MyAdjustmentListener instances write
     * scroll values into them.
     */
    public JScrollBar vScrollBar, hScrollBar;

    /**
     * Shared formatter named "Amplitude", used for amplitude readouts in the status line.
     */
    private DecimalFormat ampFormat;
    private int type; //1: depth, 2: horizontal, 3: velocity panel
    /**
     * Reset on press, set on drag; mouseReleased acts only when it is true.
     */
    private boolean isDragged;
    public boolean hasTransparency; //true if model has transparency for showing segy image
    private int mx1, my1, mx2, my2; //mouse screen positions at press and release

    /**
     * Only a type 1 panel builds its axes and scroll bars here; types 2 and 3 leave vScrollBar and
     * hScrollBar null until setPlotModel is called, which reads segydoc for type 2 and segydocV
     * for type 3.
     */
    public VelmodPlot(VelmodView view, int type, int w, int h)
    {
        this.view = view;
        this.type = type;

        init(w, h);

        if(type == 1) setPlotModel();
    }

    private void init(int w, int h)
    {
        axisLabel = 30;
        wordWidth = 25;
        // Type 2 takes all four axis label switches from parms, type 3 hides the west and east
        // labels, and type 1 keeps whatever CommonPlot set.
        if(type == 2)
        {
            hasNAxisLabel = view.parms.axisOnOffN == 1;
            hasSAxisLabel = view.parms.axisOnOffS == 1;
            hasWAxisLabel = view.parms.axisOnOffW == 1;
            hasEAxisLabel = view.parms.axisOnOffE == 1;
        }
        else if(type == 3)
        {
            hasWAxisLabel = false;
            hasEAxisLabel = false;
        }
        setViewSize(w, h);
        reverseModel(false);

        // Events come from the canvas, so MouseEvent coordinates are canvas pixels that getX and
        // getZ shift by the scroll offset.
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        // Must run before the mouse, slice and scroll lines below get their attributes, since it
        // creates mouseLineAttr, sliceAttr and scrollLineAttr; in the other order those lines
        // would receive null attributes.
        setLayerAndGraphicAttribute();
        mouseLineX = new cgLine();
        mouseLineY = new cgLine();
        mouseLineX.setAttribute(mouseLineAttr);
        mouseLineY.setAttribute(mouseLineAttr);
        sliceLine = new cgLine();
        sliceLine.setAttribute(sliceAttr);
        scrollLine = new cgLine();
        scrollLine.setAttribute(scrollLineAttr);

        ampFormat = TorvaTecFormatter.instance().getFormatter("Amplitude");
        colorLineAttrMap = new Hashtable();
    }

    /**
     * Creates every layer and attribute, then applies the visibility rule of onOffLayers;
     * attribute widths and colors come from view.parms, so parms must be loaded before
     * construction.
     */
    private void setLayerAndGraphicAttribute()
    {
        lineLayer = new cgShapeListLayer();
        velocityPointLayer = new cgShapeListLayer();
        selectLayer = new cgShapeListLayer();
        sliceLineLayer = new cgShapeListLayer();
        xLocationLineLayer = new cgShapeListLayer();
        shiftLineLayer = new cgShapeListLayer();
        tempLayer = new cgShapeListLayer();
        mouseLineLayer = new cgShapeListLayer();
        scrollLineLayer = new cgShapeListLayer();

        imageLayer = new cgShapeListLayer();
        modelLayer = new cgShapeListLayer();
        wellVelocityLayer = new cgShapeListLayer();
        segyVelocityLayer = new cgShapeListLayer();
        addStackedLayer(imageLayer);
        addStackedLayer(modelLayer);
        addStackedLayer(wellVelocityLayer);
        addStackedLayer(segyVelocityLayer);
        addLayer(lineLayer);
        addLayer(velocityPointLayer);
        addLayer(shiftLineLayer);
        addLayer(selectLayer);
        addLayer(xLocationLineLayer);
        addLayer(scrollLineLayer);
        addLayer(sliceLineLayer);
        addLayer(tempLayer);
        addLayer(mouseLineLayer);

        lineAttr = new cgGraphicAttribute();
        // With lineThickness 2 and lineColorType 1 the base strand is 4 wide, while drawColorLine
        // overlays the colored pieces at lineThickness 2, so the overlay is narrower than the
        // strand beneath it.
        lineAttr.setLineWidth(view.parms.lineThickness + 2*view.parms.lineColorType); //change line thickness when using colorline
        lineAttr.setLineColor(view.parms.strandColor);
        lineAttr.setFillColor(view.parms.strandColor);

        velocityPointAttr = new cgGraphicAttribute();
        velocityPointAttr.setLineWidth(view.parms.velocityPointThickness);
        velocityPointAttr.setLineColor(view.parms.velocityPointColor);
        velocityPointAttr.setFillColor(view.parms.velocityPointColor);

        selectedLineAttr = new cgGraphicAttribute();
        selectedLineAttr.setLineWidth(view.parms.selectedLineThickness);
        selectedLineAttr.setLineColor(view.parms.selectedLineColor);
        selectedLineAttr.setFillColor(view.parms.selectedLineColor);

        faultAttr = new cgGraphicAttribute();
        faultAttr.setLineWidth(view.parms.faultThickness);
        faultAttr.setLineColor(view.parms.faultColor);
        faultAttr.setFillColor(view.parms.faultColor);

        objectAttr = new cgGraphicAttribute();
        objectAttr.setLineWidth(view.parms.objectThickness);
        objectAttr.setLineColor(view.parms.objectColor);
        objectAttr.setFillColor(view.parms.objectColor);
        objectAttr.setFillStyle(2);

        phantomAttr = new cgGraphicAttribute();
        phantomAttr.setLineWidth(view.parms.phantomThickness);
        phantomAttr.setLineColor(view.parms.phantomColor);
        phantomAttr.setFillColor(view.parms.phantomColor);
        phantomAttr.setLineStyle(4);

        sliceAttr = new cgGraphicAttribute();
        sliceAttr.setLineWidth(view.parms.sliceLineThickness);
        sliceAttr.setLineColor(view.parms.sliceLineColor);
        sliceAttr.setFillColor(view.parms.sliceLineColor);

        markAttr = new cgGraphicAttribute();
        markAttr.setLineWidth(view.parms.markThickness);
        markAttr.setLineColor(view.parms.markColor);
        markAttr.setFillColor(view.parms.markColor);

        tempAttr = new cgGraphicAttribute();
        tempAttr.setLineWidth(view.parms.tempLineThickness);
        tempAttr.setLineColor(view.parms.tempLineColor);
        tempAttr.setFillColor(view.parms.tempLineColor);

        mouseLineAttr = new cgGraphicAttribute();
        mouseLineAttr.setLineWidth(view.parms.mouseLineThickness);
        mouseLineAttr.setLineColor(view.parms.mouseLineColor);
        mouseLineAttr.setFillColor(view.parms.mouseLineColor);

        shiftAttr = new cgGraphicAttribute();
        shiftAttr.setLineWidth(view.parms.shiftLineThickness);
        shiftAttr.setLineColor(view.parms.shiftLineColor);
        shiftAttr.setFillColor(view.parms.shiftLineColor);

        xLocationAttr = new cgGraphicAttribute();
        xLocationAttr.setLineWidth(view.parms.xLocationLineThickness);
        xLocationAttr.setLineColor(view.parms.xLocationLineColor);
        xLocationAttr.setFillColor(view.parms.xLocationLineColor);
        xLocationAttr.setLineStyle(4);

        scrollLineAttr = new cgGraphicAttribute();
        scrollLineAttr.setLineWidth(view.parms.scrollLineThickness);
        scrollLineAttr.setLineColor(view.parms.scrollLineColor);
        scrollLineAttr.setFillColor(view.parms.scrollLineColor);

        selectedareaAttr = new cgGraphicAttribute();
        selectedareaAttr.setLineWidth(8);
        // RGBA color with alpha 188 of 255, so the shaded area tints what lies beneath rather than
        // hiding it.
        Color color = new Color(188, 188, 188, 188);
        selectedareaAttr.setLineColor(color);
        selectedareaAttr.setFillColor(color);
        selectedareaAttr.setFillStyle(2);

        // Created here so the rubber bands in drawPointLine and drawMovingTempPoint reuse one line
        // object.
        tempLine = new cgLine();
        tempLine.setAttribute(tempAttr);
        painter_star = new SquareSymbolPainter();

        // Also hides at once any editing layer whose configured thickness is zero.
        onOffLayers(true);
    }

    /**
     * Shows or hides the nine editing layers together; the four stacked data layers are not
     * touched. When showing, a zero thickness in parms overrides the request, so for example
     * mouseLineThickness 0 keeps the crosshair layer hidden and the drawMouseLine methods then
     * return early.
     */
    public void onOffLayers(boolean visible)
    {
        lineLayer.setVisible(visible);
        velocityPointLayer.setVisible(visible);
        selectLayer.setVisible(visible);
        shiftLineLayer.setVisible(visible);
        xLocationLineLayer.setVisible(visible);
        sliceLineLayer.setVisible(visible);
        tempLayer.setVisible(visible);
        mouseLineLayer.setVisible(visible);
        scrollLineLayer.setVisible(visible);
        
        if(visible)
        {
            if(view.parms.lineThickness == 0)
                lineLayer.setVisible(false);
            if(view.parms.sliceLineThickness == 0)
                sliceLineLayer.setVisible(false);
            if(view.parms.selectedLineThickness == 0)
                selectLayer.setVisible(false);
            if(view.parms.tempLineThickness == 0)
                tempLayer.setVisible(false);
            if(view.parms.mouseLineThickness == 0)
                mouseLineLayer.setVisible(false);
            if(view.parms.shiftLineThickness == 0)
                shiftLineLayer.setVisible(false);
            if(view.parms.xLocationLineThickness == 0)
                xLocationLineLayer.setVisible(false);
            if(view.parms.scrollLineThickness == 0)
                scrollLineLayer.setVisible(false);
            if(view.parms.velocityPointThickness == 0)
                velocityPointLayer.setVisible(false);
        }

        repaint();
    }

    /**
     * Rewrites the widths of the shared attribute objects from parms, resizes the velocity point
     * symbols, and then refreshes visibility, because a width changed to or from zero switches its
     * layer off or on.
     */
    public void changeThickness()
    {
        lineAttr.setLineWidth(view.parms.lineThickness + 2*view.parms.lineColorType);
        objectAttr.setLineWidth(view.parms.objectThickness);
        sliceAttr.setLineWidth(view.parms.sliceLineThickness);
        faultAttr.setLineWidth(view.parms.faultThickness);
        phantomAttr.setLineWidth(view.parms.phantomThickness);
        selectedLineAttr.setLineWidth(view.parms.selectedLineThickness);
        markAttr.setLineWidth(view.parms.markThickness);
        tempAttr.setLineWidth(view.parms.tempLineThickness);
        mouseLineAttr.setLineWidth(view.parms.mouseLineThickness);
        shiftAttr.setLineWidth(view.parms.shiftLineThickness);
        xLocationAttr.setLineWidth(view.parms.xLocationLineThickness);
        scrollLineAttr.setLineWidth(view.parms.scrollLineThickness);
        velocityPointAttr.setLineWidth(view.parms.velocityPointThickness);

        updatevelocityPoint();

        // Colored strand pieces follow lineThickness without the 2*lineColorType extra that
        // lineAttr gets, which keeps the overlay narrower than the base strand.
        if(view.parms.lineColorType == 1)
        {
            if(!colorLineAttrMap.isEmpty())
            {
                Enumeration e = colorLineAttrMap.elements();
                while(e.hasMoreElements())
                {
                    cgGraphicAttribute attr = (cgGraphicAttribute)e.nextElement();
                    attr.setLineWidth(view.parms.lineThickness);
                }
            }
        }
        onOffLayers(true);
    }

    /**
     * Counterpart of changeThickness for colors. Per-shape attributes made in drawVelocityPoint,
     * drawWellVelocity and the colored strand pieces take their colors from the color bar and are
     * not touched here; they change on the next redraw.
     */
    public void changeColors()
    {
        lineAttr.setLineColor(view.parms.strandColor);
        lineAttr.setFillColor(view.parms.strandColor);
        objectAttr.setLineColor(view.parms.objectColor);
        objectAttr.setFillColor(view.parms.objectColor);
        faultAttr.setLineColor(view.parms.faultColor);
        faultAttr.setFillColor(view.parms.faultColor);
        phantomAttr.setLineColor(view.parms.phantomColor);
        phantomAttr.setFillColor(view.parms.phantomColor);
        sliceAttr.setLineColor(view.parms.sliceLineColor);
        sliceAttr.setFillColor(view.parms.sliceLineColor);
        selectedLineAttr.setLineColor(view.parms.selectedLineColor);
        selectedLineAttr.setFillColor(view.parms.selectedLineColor);
        markAttr.setLineColor(view.parms.markColor);
        markAttr.setFillColor(view.parms.markColor);
        tempAttr.setLineColor(view.parms.tempLineColor);
        tempAttr.setFillColor(view.parms.tempLineColor);
        mouseLineAttr.setLineColor(view.parms.mouseLineColor);
        mouseLineAttr.setFillColor(view.parms.mouseLineColor);
        shiftAttr.setLineColor(view.parms.shiftLineColor);
        shiftAttr.setFillColor(view.parms.shiftLineColor);
        xLocationAttr.setLineColor(view.parms.xLocationLineColor);
        xLocationAttr.setFillColor(view.parms.xLocationLineColor);
        scrollLineAttr.setLineColor(view.parms.scrollLineColor);
        scrollLineAttr.setFillColor(view.parms.scrollLineColor);
        velocityPointAttr.setLineColor(view.parms.velocityPointColor);
        velocityPointAttr.setFillColor(view.parms.velocityPointColor);

        onOffLayers(true);
    }

    /**
     * Builds axes, labels and data range for this panel type, then hooks the scroll bars of the
     * axes shared with the other panels so MyAdjustmentListener can keep them in step.
     */
    public void setPlotModel()
    {
        DistanceUnit dunit = new DistanceUnit(view.doc.iunit);
        String unitName = dunit.getLabel();
        String vLabel = null;
        // Vertical label: in RMS velocity display types 1 and 3 show time in ms, otherwise depth
        // in the document's unit; type 2 shows Velocity for segyType 0 or 2 and Gradient for 1,
        // and stays null for any other segyType.
        if(view.displayType == view.RMSVELOCITY)
        {
            if(type == 1 || type == 3)
                vLabel = "Time (ms)";
            else if(type == 2)
            {
                if(view.segydoc.segyType == 0 || view.segydoc.segyType == 2)
                    vLabel = "Velocity";
                else if(view.segydoc.segyType == 1)
                    vLabel = "Gradient";
            }
        }
        else
        {
            if(type == 1 || type == 3)
                vLabel = "Depth " + unitName;
            else if(type == 2)
            {
                if(view.segydoc.segyType == 0 || view.segydoc.segyType == 2)
                    vLabel = "Velocity";
                else if(view.segydoc.segyType == 1)
                    vLabel = "Gradient";
            }
        }

        String hLabel = null;
        // A type 2 panel for a lineType 3 line is measured by length along the line, matching the
        // distance coordinates used by drawLineH and scaleRectangleX.
        if(type == 1)
            hLabel = "Coordinate X " + unitName;
        else if(type == 2)
        {
            if(view.segydoc.line != null && view.segydoc.line.lineType == 3)
                hLabel = "Line Length " + unitName;
            else
                hLabel = "Coordinate X " + unitName;
        }
        else if(type == 3)
            hLabel = "Offset";

        // Type 1 uses the model extent; type 2 swaps in the panel's horizontal and velocity
        // ranges; type 3 takes its horizontal range from segydocV but keeps the model's z range,
        // so its vertical axis lines up with the type 1 panel.
        float xMin = view.doc.xMin; float xMax = view.doc.xMax;
        float zMin = view.doc.zMin; float zMax = view.doc.zMax;
        if(type == 2)
        {
            xMin = view.segydoc.xhMin;
            xMax = view.segydoc.xhMax;
            zMin = view.segydoc.vMin;
            zMax = view.segydoc.vMax;
            fit(true);
        }
        else if(type == 3)
        {
            xMin = view.segydocV.rMin;
            xMax = view.segydocV.rMax;
            fit(true);
        }

        buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, null);

        // Bars are hooked only along a shared axis: type 1 both, type 2 the horizontal one shared
        // with type 1's x, type 3 the vertical one shared with type 1's z.
        if(type == 1)
        {
            vScrollBar = getVerticalScrollbar();
            vScrollBar.addAdjustmentListener(new MyAdjustmentListener());
            hScrollBar = getHorizontalScrollbar();
            hScrollBar.addAdjustmentListener(new MyAdjustmentListener());
        }
        else if(type == 2)
        {
            hScrollBar = getHorizontalScrollbar();
            hScrollBar.addAdjustmentListener(new MyAdjustmentListener());
        }
        else if(type == 3)
        {
            vScrollBar = getVerticalScrollbar();
            vScrollBar.addAdjustmentListener(new MyAdjustmentListener());
        }
    }

    /**
     * Rereads all four axis switches from parms for any panel type, unlike init, which does so
     * only for type 2, then rebuilds the view.
     */
    public void onoffAxis()
    {
        hasNAxisLabel = view.parms.axisOnOffN == 1;
        hasSAxisLabel = view.parms.axisOnOffS == 1;
        hasWAxisLabel = view.parms.axisOnOffW == 1;
        hasEAxisLabel = view.parms.axisOnOffE == 1;
        updateView();
    }

    /**
     * After this call view is null; mouseExited checks for that, while the other handlers and draw
     * methods read through view and must not run afterwards.
     */
    public void dispose()
    {
        view = null;
        modelLayer = null;
        lineLayer = null;
        tempLayer = null;
        super.dispose();
    }

    /**
     * Empties every layer except tempLayer and velocityPointLayer, which keep their shapes until
     * clearTempLine or clearPointLayer.
     */
    public void clearAll()
    {
        lineLayer.removeAllShapes();
        selectLayer.removeAllShapes();
        sliceLineLayer.removeAllShapes();
        mouseLineLayer.removeAllShapes();
        imageLayer.removeAllShapes();
        modelLayer.removeAllShapes();
        wellVelocityLayer.removeAllShapes();
        segyVelocityLayer.removeAllShapes();
        shiftLineLayer.removeAllShapes();
        xLocationLineLayer.removeAllShapes();
        scrollLineLayer.removeAllShapes();
    }

    public void clearTempLine()
    {
        tempLayer.removeAllShapes();
    }

    public void clearAllLine()
    {
        lineLayer.removeAllShapes();
    }

    public void clearPointLayer()
    {
        velocityPointLayer.removeAllShapes();
    }

    /**
     * Status text for the type 1 panel at plot point (x, y). A hit on a drawn well segment wins
     * and ends the method; otherwise doc.getVelocity supplies the value, with -1 and -2 handled as
     * flags rather than velocities, and 1849.6 for example shows as " Velocity 1850".
     */
    private void checkVelocity1(float x, float y)
    {
        //check well velocity first
        if(checkWellVelocity(x, y)) return;

        float velocity = view.doc.getVelocity(x, y);

        String msg = null;
        if(velocity == -1)
            msg = " Air Space";
        else if(velocity == -2)
            msg = " Velocity Unknown";
        else
            msg = " Velocity " + Math.round(velocity);
        // The trace amplitude is appended only while segydoc has a reader open.
        if(view.segydoc.reader != null)
        {
            float amplitude = view.segydoc.getTraceAmplitude(x, y);
            msg = msg + "    Amplitude " + ampFormat.format(amplitude);
        }
        view.statusUpdate(x, y, msg);
    }

    /**
     * Status text for the type 2 panel: with one shot or none only the coordinates are shown;
     * otherwise the panel value at (x, y) is reported rounded to a whole number.
     */
    private void checkVelocity2(float x, float y)
    {
        if(view.segydoc.nShot <= 1)
        {
            view.statusUpdate(x, y, "");
            return;
        }
        float velocity = view.segydoc.getAmplitude(x, y);
        String msg = " Amplitude " + Math.round(velocity);
        view.statusUpdate(x, y, msg);
    }

    /**
     * Status text for the type 3 panel, formatted with ampFormat rather than rounded as in
     * checkVelocity2.
     */
    private void checkVelocity3(float x, float y)
    {
        float amplitude = view.segydocV.getTraceAmplitude(x, y);
        String msg = "    Amplitude " + ampFormat.format(amplitude);
        view.statusUpdate(x, y, msg);
    }

    /**
     * Renders doc.phantomVelocity into modelLayer as a color image over the model extent, mapping
     * values through the color bar's min to max range. hasTransparency is reset first and set only
     * when the colors get alpha, so it describes the image from the latest drawModel call.
     */
    public void drawModel()
    {
        hasTransparency = false;
        Color[] colors = view.colorBar.getColors();
        float[][] data = view.doc.phantomVelocity;
        float xMin = view.doc.xMin; float xMax = view.doc.xMax;
        float zMin = view.doc.zMin; float zMax = view.doc.zMax;

        //change model color transparency
        if((view.segydoc.reader != null) && (view.parms.transparency > 1))
        {
            hasTransparency = true;
            int n = colors.length;
            Color[] newColors = new Color[n];
            for(int i = 0; i < n; i++)
            {
                Color c = colors[i];
                newColors[i] = new Color(c.getRed(),c.getGreen(),c.getBlue(), view.parms.transparency);
            }
            colors = newColors;
        }

        new CreateImage2(modelLayer, colors, data, xMin, zMin, xMax, zMax, view.colorBar.getMinV(), view.colorBar.getMaxV());
        _plotView.notifyViewListeners();
    }

    /**
     * Fills modelLayer for the type 2 panel: the semblance grid as an image mapped on a fixed 0 to
     * 100 color range, unlike the color bar's range used by drawModel, or a plain rectangle in
     * velocityPanelColor while there is no semblance.
     */
    public void drawModelH()
    {
        float[][] data = view.segydoc.semblance;
        float xMin = view.segydoc.xhMin; float xMax = view.segydoc.xhMax;
        float zMin = view.segydoc.vMin; float zMax = view.segydoc.vMax;
        if(data != null)
        {
            Color[] color = view.colorBar.getColors();
            new CreateImage2(modelLayer, color, data, xMin, zMin, xMax, zMax, 0, 100);
            _plotView.notifyViewListeners();
        }
        else
        {
            cgGraphicAttribute whiteAttr = new cgGraphicAttribute();
            whiteAttr.setLineColor(view.parms.velocityPanelColor);
            whiteAttr.setFillColor(view.parms.velocityPanelColor);
            cgRectangle rectangle = new cgRectangle(xMin, zMin, xMax, zMax);
            rectangle.setAttribute(whiteAttr);
            modelLayer.removeAllShapes();
            modelLayer.addShape(rectangle);
        }
        // For a lineType 2 line, white rectangles cover the panel before the line's first view
        // point and after its last, each only when the gap exceeds one model cell dx; for example
        // xMin 0, first point x 250 and dx 25 give a mask from 0 to 250, while a first point at 20
        // gives none.
        if(view.segydoc.line != null && view.segydoc.line.lineType == 2)
        {
            cgGraphicAttribute whiteAttr = new cgGraphicAttribute();
            whiteAttr.setLineColor(Color.white);
            whiteAttr.setFillColor(Color.white);

            Point p1 = view.segydoc.line.getFirstViewPoint();
            Point p2 = view.segydoc.line.getLastViewPoint();

            if(Math.abs(xMin - p1.x) > view.doc.dx)
            {
                cgRectangle rectangle = new cgRectangle(xMin, zMin, p1.x, zMax);
                rectangle.setAttribute(whiteAttr);
                modelLayer.addShape(rectangle);
            }

            if(Math.abs(xMax - p2.x) > view.doc.dx)
            {
                cgRectangle rectangle = new cgRectangle(xMax, zMin, p2.x, zMax);
                rectangle.setAttribute(whiteAttr);
                modelLayer.addShape(rectangle);
            }
        }

        drawWellLayerCrossMark();
    }

    /**
     * Marks in modelLayer where the panel's line crosses a well log. Each line segment is tested
     * only against wells whose bounding box, padded by one cell dx and dz, holds both segment
     * ends; then each well segment in (x, z) is tested with Line2D.linesIntersect against the line
     * segment in (x, y). The mark sits at the well segment's mean velocity vertically, and
     * horizontally at its mean x for lineType 1 or 2, or at the line segment's mean distance d for
     * other line types.
     */
    public void drawWellLayerCrossMark()
    {
        if(view.segydoc.line == null || view.doc.wellVelocity == null) return;

        Line line = view.segydoc.line;
        ArrayList wList = view.doc.wellVelocity;
        int np = line.getViewPointCount();
        int nw = view.doc.wellVelocity.size();
        float dx = view.doc.dx;
        float dz = view.doc.dz;
        for(int ip = 1; ip < np; ip++)
        {
            Point p1 = line.getViewPoint(ip-1);
            Point p2 = line.getViewPoint(ip);
            for(int i = 0; i < nw; i++)
            {
                WellVelocityData well = (WellVelocityData)wList.get(i);
                if(p1.x < well.xmin - dx || p1.x > well.xmax + dx || p1.y < well.zmin - dz || p1.y > well.zmax + dz ||
                        p2.x < well.xmin - dx || p2.x > well.xmax + dx || p2.y < well.zmin - dz || p2.y > well.zmax + dz)
                    continue;

                int n = well.points.size();
                for(int j = 1; j < n; j++)
                {
                    Point pw1 = (Point)well.points.get(j-1);
                    Point pw2 = (Point)well.points.get(j);
                    if(Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, pw1.x, pw1.z, pw2.x, pw2.z))
                    {
                        //Draw symbol here
                        if(line.lineType == 1 || line.lineType == 2)
                        {
                            float x = (pw1.x + pw2.x)/2;
                            float v = (pw1.v + pw2.v)/2;
                            cgSymbol symbol = new cgSymbol(x, v, 5, 5, 5,
                                    painter_star, false, true);
                            symbol.setAttribute(markAttr);
                            modelLayer.addShape(symbol);
                            break;
                        }
                        else
                        {
                            float x = (p1.d + p2.d)/2;
                            float v = (pw1.v + pw2.v)/2;
                            cgSymbol symbol = new cgSymbol(x, v, 5, 5, 5,
                                    painter_star, false, true);
                            symbol.setAttribute(markAttr);
                            modelLayer.addShape(symbol);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the strand on the type 2 panel with one line in lineAttr, using along-line distance
     * for lineType 3 and x otherwise, against velocity vertically; tempLayer is cleared too so any
     * pending pick line disappears.
     */
    public void drawLineH(Line line)
    {
        double[] X = null;
        double[] Y = view.layerdoc.linedoc.getLineV(line);
        if(line.lineType == 3)
            X = view.layerdoc.linedoc.getLineD(line);
        else
            X = view.layerdoc.linedoc.getLineX(line);

        cgPolyline polyline = new cgPolyline(X.length, X, Y);
        polyline.setAttribute(lineAttr);
        tempLayer.removeAllShapes();
        lineLayer.removeAllShapes();
        lineLayer.addShape(polyline);
    }

    /**
     * Rebuilds every strand in lineLayer from layerdoc, replacing its contents and the temporary
     * lines. The color attribute map is cleared first because drawColorLine fills it again, and
     * setLayerMarks runs before any layer is read. Layers of lineType 1 and 2 arrive as view
     * segments; others arrive as full point lists styled by type: 4 a filled polygon in
     * objectAttr, 3 lineAttr, 5 faultAttr and 0 phantomAttr.
     */
    public void drawLines()
    {
        colorLineAttrMap.clear();
        view.layerdoc.setLayerMarks();

        tempLayer.removeAllShapes();
        lineLayer.removeAllShapes();

        int nLayer = view.layerdoc.getLayerCount();

        for(int i = nLayer - 1; i >= 0; i--)      // layers are drawn in reverse order
        {
            Line layer = view.layerdoc.getLayer(i);
            if(layer.lineType == 1 || layer.lineType == 2)
            {
                // Entries come in threes per segment, X, Y and V arrays in that order, hence the
                // step of 3; V is read only when colored lines are on.
                ArrayList XY = view.layerdoc.linedoc.getViewLineXY(layer);
                int nn = XY.size();
                for(int j = 0; j < nn; j+=3)
                {
                    double[] X = (double[])XY.get(j);
                    double[] Y = (double[])XY.get(j+1);
                    cgPolyline polyline = new cgPolyline(X.length, X, Y);
                    polyline.setAttribute(lineAttr);
                    lineLayer.addShape(polyline);

                    //draw colored lines
                    if(view.parms.lineColorType == 1 && view.layerdoc.linedoc.hasVelocity(layer))
                    {
                        // Colored pieces are added after this segment's base polyline, with
                        // colorLineAttrMap passed along for changeThickness to resize later.
                        float[] V = (float[])XY.get(j+2);
                        drawColorLine(X, Y, V);
                    }
                }
            }
            else
            {
                double[] X = view.layerdoc.linedoc.getLineX(layer);
                double[] Y = view.layerdoc.linedoc.getLineY(layer);

                if(layer.lineType == 4)
                {
                    cgPolygon polyline = new cgPolygon(X.length, X, Y);
                    polyline.setAttribute(objectAttr);
                    lineLayer.addShape(polyline);
                }
                else
                {
                    cgPolyline polyline = new cgPolyline(X.length, X, Y);
                    if(layer.lineType == 3)
                        polyline.setAttribute(lineAttr);
                    else if(layer.lineType == 5)
                        polyline.setAttribute(faultAttr);
                    if(layer.lineType == 0)
                        polyline.setAttribute(phantomAttr);

                    lineLayer.addShape(polyline);

                    //draw colored lines
                    if(view.parms.lineColorType == 1  && layer.lineType == 3 && view.layerdoc.linedoc.hasVelocity(layer))
                    {
                        // Types other than 1 and 2 get their colors from the whole line's V
                        // values, and only lineType 3 strands are colored.
                        float[] V = view.layerdoc.linedoc.getLineVV(layer);
                        drawColorLine(X, Y, V);
                    }
                }
            }

            //velocity panel line
            if(view.segydoc.line != null)
                drawVelocityPanelLine(view.segydoc.line);
        }
    }

    /**
     * Redraws every picked point in layerdoc.points as a square colored by its velocity; the layer
     * is emptied first, so an empty list just clears it.
     */
    public void drawVelocityPoint()
    {
        velocityPointLayer.removeAllShapes();
        int np = view.layerdoc.points.size();
        if(np == 0) return;
        for(int i = 0; i < np; i++)
        {
            Point p = (Point)view.layerdoc.points.get(i);
            drawVelocityPoint(p);
        }
    }

    /**
     * Each symbol gets its own attribute colored from the color bar at p.v, so changeColors does
     * not recolor it; its size follows velocityPointThickness.
     */
    public void drawVelocityPoint(Point p)
    {
        Color color = view.colorBar.getColor(p.v);
        cgGraphicAttribute attr = new cgGraphicAttribute();
        attr.setLineWidth(1);
        attr.setLineColor(color);
        attr.setFillColor(color);

        cgSymbol symbol = new cgSymbol(p.x, p.y, view.parms.velocityPointThickness, view.parms.velocityPointThickness,
                5, painter_star, false, true);
        symbol.setAttribute(attr);
        velocityPointLayer.addShape(symbol);
    }

    /**
     * Casts each shape to cgSymbol, relying on drawVelocityPoint being what fills
     * velocityPointLayer.
     */
    private void updatevelocityPoint()
    {
        int n = velocityPointLayer.getTotalShapes();
        for(int i = 0; i < n; i++)
        {
            cgSymbol symbol = (cgSymbol)velocityPointLayer.getShape(i);
            symbol.setSize(view.parms.velocityPointThickness, view.parms.velocityPointThickness);
        }
    }

    /**
     * Horizontal marker across the type 2 panel at segydoc.getVelocity(); the one scrollLine
     * object is moved and re-added only if a layer clear removed it. Nothing is drawn while
     * segydoc has no shots.
     */
    public void drawScrollLineH()
    {
        if(view.segydoc.nShot == 0) return;

        float v = view.segydoc.getVelocity();
        scrollLine.setLine(view.segydoc.xhMin, v, view.segydoc.xhMax, v);
        if(!scrollLineLayer.containsShape(scrollLine))
            scrollLineLayer.addShape(scrollLine);
    }

    /**
     * Marks on the type 3 panel the depth of the selected line at the current slice column x =
     * segydocV.xMin + dx*ix; for example xMin 1000, dx 25 and ix 4 give x 1100.
     */
    public void drawSelecteAndLocationLineV()
    {
        scrollLineLayer.removeAllShapes();

        if(view.segydocV == null || view.segydoc.line == null) return;

        float x = view.segydocV.xMin + view.segydocV.dx * view.segydocV.ix;
        if(view.segydoc.line.lineType == 1 || view.segydoc.line.lineType == 2)
        {
            float z = view.layerdoc.getLineYFromX(view.segydoc.line, x);
            // A Float.MAX_VALUE result is treated as no depth at x, and the marker is then put one
            // unit above segydocV.zMin.
            if(z == Float.MAX_VALUE)
                z = view.segydocV.zMin - 1;

            scrollLine.setLine(view.segydocV.rMin, z, view.segydocV.rMax, z);
            if(!scrollLineLayer.containsShape(scrollLine))
                scrollLineLayer.addShape(scrollLine);
        }
        else if(view.segydoc.line.lineType == 3)
        {
            scrollLineLayer.removeAllShapes();
            ArrayList<Point> points = view.layerdoc.objectdoc.getAllObjectLayerPointFromX(view.segydoc.line, x);
            int n = points.size();
            for(int i = 0; i < n; i++)
            {
                Point p = points.get(i);
                cgLine line = new cgLine(view.segydocV.rMin, p.y, view.segydocV.rMax, p.y);
                line.setAttribute(scrollLineAttr);
                scrollLineLayer.addShape(line);
            }
        }
    }

    /**
     * Hands lineLayer, the color bar, lineThickness and colorLineAttrMap to linedoc.drawColorLine,
     * which does the drawing.
     */
    private void drawColorLine(double[] X, double[] Y, float[] V)
    {
        view.layerdoc.linedoc.drawColorLine(view.colorBar, view.parms.lineThickness,
                lineLayer, colorLineAttrMap, X, Y, V);
    }

    /**
     * Draws nLayer strands into tempLayer, replacing its contents. x holds grid positions and t
     * times scaled by 1000 for the ms axis; for example xMin 0, dx 12.5, x 8 and t 0.35 plot at
     * (100, 350). Rows i of x and t must be the same length, and zero strands just clears the
     * layer.
     */
    public void drawRmsvelStrands(int nLayer, float[][] x, float[][] t)
    {
        tempLayer.removeAllShapes();
        if(nLayer == 0) return;

        for(int i = 0; i < nLayer; i++)
        {
            int np = x[i].length;
            double[] X = new double[np];
            double[] Y = new double[np];
            for(int j = 0; j < np; j++)
            {
                X[j] = view.doc.xMin + x[i][j]*view.doc.dx;
                Y[j] = t[i][j]*1000;
            }
            cgPolyline polyline = new cgPolyline(np, X, Y);
            polyline.setAttribute(tempAttr);
            tempLayer.addShape(polyline);
        }
    }

    /**
     * Kept so removeVelocityPanelLine can take just these two shapes out of lineLayer, leaving the
     * strands.
     */
    private cgPolyline velocityPanelLine;
    private cgPolysymbol velocityPanelSymbol;

    public void removeVelocityPanelLine()
    {
        if(velocityPanelLine != null)
        {
            lineLayer.removeShape(velocityPanelLine);
            velocityPanelLine = null;
        }
        if(velocityPanelSymbol != null)
        {
            lineLayer.removeShape(velocityPanelSymbol);
            velocityPanelSymbol = null;
        }
    }

    /**
     * Outlines the given line in lineAttr's layer and adds 11 markers over its view points. Marker
     * i uses index (int)(np/10*i), with the ends pinned to 0 and np-1; np 25 gives 0, 2, 5, 7, 10,
     * 12, 15, 17, 20, 22, 24. With fewer than 11 points indices repeat (np 5 gives 0, 0, 1, 1, 2,
     * 2, 3, 3, 4, 4, 4), and the line needs at least one view point.
     */
    public void drawVelocityPanelLine(Line line)
    {
        removeVelocityPanelLine();

        double[] X = view.layerdoc.linedoc.getLineX(line);
        double[] Y = view.layerdoc.linedoc.getLineY(line);
        velocityPanelLine = new cgPolyline(X.length, X, Y);
        velocityPanelLine.setAttribute(selectedLineAttr);
        lineLayer.addShape(velocityPanelLine);

        //symbol
        int np = line.getViewPointCount();
        X = new double[11];
        Y = new double[11];
        float m = (float)np/10.f;
        int k = 0;
        for(int i = 0; i <= 10; i++)
        {
            if(i == 0)
                k = 0;
            else if(i == 10)
                k = np - 1;
            else
                k = (int)(m*i);
            Point p = line.getViewPoint(k);
            X[i] = p.x;
            Y[i] = p.y;
        }

        velocityPanelSymbol = new cgPolysymbol(X, Y, X.length,
                5, 5, 5,
                painter_star, false, true);
        velocityPanelSymbol.setAttribute(selectedLineAttr);
        lineLayer.addShape(velocityPanelSymbol);
    }

    /**
     * Shows the points being picked as a polyline plus a marker at each point, both in markAttr,
     * replacing tempLayer. The parameter type shadows the field; type 4 prepends the last point so
     * the outline closes, for example A, B, C draw C, A, B, C. An empty list clears the layer.
     */
    public void drawPointLine(ArrayList points, int type)
    {
        int np = points.size();
        if(np == 0)
        {
            tempLayer.removeAllShapes();
            return;
        }
        double[] X = new double[np];
        double[] Y = new double[np];
        for(int i = 0; i < np; i++)
        {
            Point p = (Point)points.get(i);
            X[i] = p.x;
            Y[i] = p.y;
        }
        cgPolyline polyline = new cgPolyline(np, X, Y);

        if(type == 4)
            polyline.insert(0, X[np-1], Y[np-1]); //close it

        polyline.setAttribute(markAttr);

        cgPolysymbol symbol = new cgPolysymbol(X, Y, X.length,
                5, 5, 5,
                painter_star, false, true);
        symbol.setAttribute(markAttr);

        tempLayer.removeAllShapes();
        tempLayer.addShape(polyline);
        tempLayer.addShape(symbol);
    }

    /**
     * Appends to tempLayer without clearing, unlike drawPointLine, so repeated calls accumulate;
     * an empty list adds nothing.
     */
    public void drawPointLine2(ArrayList points)
    {
        int np = points.size();
        if(np == 0) return;
        double[] X = new double[np];
        double[] Y = new double[np];
        for(int i = 0; i < np; i++)
        {
            Point p = (Point)points.get(i);
            X[i] = p.x;
            Y[i] = p.y;
        }
        cgPolyline polyline = new cgPolyline(np, X, Y);
        polyline.setAttribute(markAttr);
        tempLayer.addShape(polyline);
    }

    /**
     * Moves the shared tempLine to the given ends; removeAllShapes on tempLayer detaches it, so it
     * is re-added when missing rather than recreated.
     */
    private void drawPointLine(float x1, float y1, float x2, float y2)
    {
        if(tempLine == null)
        {
            tempLine = new cgLine(x1, y1, x2, y2);
            tempLine.setAttribute(tempAttr);
            tempLayer.addShape(tempLine);
        }
        else
        {
            tempLine.setLine(x1, y1, x2, y2);
            if(!tempLayer.containsShape(tempLine))
                tempLayer.addShape(tempLine);
        }
    }

    /**
     * Highlights strand iLine in selectLayer, and -1 clears it. rvType 0 draws the real
     * coordinates as a closed polygon, 1 the same coordinates as a polyline, and 2 the
     * getLineX/getLineY coordinates as a polyline; with master 1, markers are added at the line's
     * master points.
     */
    public void drawSelectedLine(int iLine, int rvType, int master)
    {
        if(iLine == -1)
        {
            selectLayer.removeAllShapes();
            return;
        }

        double[] X = null;
        double[] Y = null;
        if(rvType == 0 || rvType == 1)
        {
            X = view.layerdoc.linedoc.getRealLineX(iLine);
            Y = view.layerdoc.linedoc.getRealLineY(iLine);
        }
        else if(rvType == 2)
        {
            X = view.layerdoc.linedoc.getLineX(iLine);
            Y = view.layerdoc.linedoc.getLineY(iLine);
        }

        if(rvType == 0)
        {
            cgPolygon polyline = new cgPolygon(X.length, X, Y);
            polyline.setAttribute(selectedLineAttr);
            selectLayer.removeAllShapes();
            selectLayer.addShape(polyline);
        }
        else
        {
            cgPolyline polyline = new cgPolyline(X.length, X, Y);
            polyline.setAttribute(selectedLineAttr);

            selectLayer.removeAllShapes();
            selectLayer.addShape(polyline);

            if(master == 1)
            {
                Line line = view.layerdoc.getLayer(iLine);
                int np = line.getMasterPointCount();
                X = new double[np];
                Y = new double[np];
                for(int i = 0; i < np; i++)
                {
                    Point p = line.getMasterPoint(i);
                    X[i] = p.x;
                    Y[i] = p.y;
                }

                cgPolysymbol symbol = new cgPolysymbol(X, Y, X.length,
                        5, 5, 5,
                        painter_star, false, true);
                symbol.setAttribute(selectedLineAttr);
                selectLayer.addShape(symbol);
            }
        }
    }

    /**
     * Highlights a line by its view points, replacing any earlier highlight; null clears the
     * selection layer.
     */
    public void drawSelectedLine(Line line)
    {
        if(line == null)
        {
            selectLayer.removeAllShapes();
            return;
        }

        int np = line.getViewPointCount();
        double[] X = new double[np];
        double[] Y = new double[np];
        for(int i = 0; i < np; i++)
        {
            Point p = line.getViewPoint(i);
            X[i] = p.x;
            Y[i] = p.y;
        }
        cgPolyline polyline = new cgPolyline(X.length, X, Y);
        polyline.setAttribute(selectedLineAttr);
        selectLayer.removeAllShapes();
        selectLayer.addShape(polyline);
    }

    /**
     * Both overloads shade the area on a new background thread that waits 100 ms before building
     * the polygon, so the call returns before the shape exists.
     */
    public void drawSelectedArea(int i1, int i2)
    {
        DrawSelectedAreaTask task = new DrawSelectedAreaTask(i1, i2);
        task.start();
    }

    public void drawSelectedArea(int i)
    {
        DrawSelectedAreaTask task = new DrawSelectedAreaTask(i);
        task.start();
    }

    /**
     * Adds one translucent polygon to tempLayer in selectedareaAttr without clearing it, so it
     * stays until the next clear. Its own type field shadows the panel's: 1 covers the band
     * between layers i1 and i2, or the whole model when both are -1; 2 covers the outline of line
     * i1.
     */
    private class DrawSelectedAreaTask extends Thread
    {
        int type;
        int i1, i2;

        public DrawSelectedAreaTask(int i1, int i2)
        {
            this.i1 = i1; this.i2 = i2;
            type = 1;
        }

        public DrawSelectedAreaTask(int i)
        {
            i1 = i;
            type = 2;
        }

        public void run()
        {
            // An interrupt during the wait is ignored and the polygon is still built.
            try{ sleep(100); } catch(Exception e){}

            cgPolygon polyline = null;
            if(type == 1)
            {
                if(i1 == -1 && i2 == -1)
                {
                    double[] X = new double[4];
                    double[] Y = new double[4];

                    X[0] = view.doc.xMin;
                    Y[0] = view.doc.zMin;
                    X[1] = view.doc.xMax;
                    Y[1] = view.doc.zMin;
                    X[2] = view.doc.xMax;
                    Y[2] = view.doc.zMax;
                    X[3] = view.doc.xMin;
                    Y[3] = view.doc.zMax;
                    polyline = new cgPolygon(X.length, X, Y);
                }
                else
                {
                    polyline = null;
                    Line line1 = view.layerdoc.getLayer(i1);
                    Line line2 = view.layerdoc.getLayer(i2);
                    // Either bounding layer may be null; if a non-null one is lineType 2 faultdoc
                    // builds the segment polygon, otherwise linedoc builds the band between the
                    // two layers.
                    if((line1 != null && line1.lineType == 2) || (line2 != null && line2.lineType == 2))
                        polyline = view.layerdoc.faultdoc.getSegmentPolygon(i1, i2);
                    else
                        polyline = view.layerdoc.linedoc.getLayerPolygon(i1, i2);
                }
            }
            else
            {
                double[] X = view.layerdoc.linedoc.getLineXm(i1);
                double[] Y = view.layerdoc.linedoc.getLineYm(i1);
                polyline = new cgPolygon(X.length, X, Y);
            }
            polyline.setAttribute(selectedareaAttr);
            tempLayer.addShape(polyline);
        }
    }

    /**
     * Replaces tempLayer with one polyline through all picked points: layerdoc.points on the type
     * 1 panel and pointsH on type 2; the type 3 panel has no picked points and returns.
     */
    public void drawAllTempLine()
    {
        ArrayList points = null;
        if(type == 1)
            points = view.layerdoc.points;
        else if(type == 2)
            points = view.layerdoc.pointsH;
        else if(type == 3)
            return;

        int np = points.size();
        double[] X = new double[np];
        double[] Z = new double[np];

        for(int i = 0; i < np; i++)
        {
            Point p = (Point)points.get(i);
            X[i] = p.x;
            Z[i] = p.y;
        }

        cgPolyline line = new cgPolyline(np, X, Z);
        line.setAttribute(tempAttr);
        tempLayer.removeAllShapes();
        tempLayer.addShape(line);
    }

    /**
     * Appends only the newest segment, between the last two picked points, so earlier segments
     * stay; with fewer than two points nothing is drawn.
     */
    public void drawTempLine()
    {
        ArrayList points = null;
        if(type == 1)
            points = view.layerdoc.points;
        else if(type == 2)
            points = view.layerdoc.pointsH;
        else if(type == 3)
            return;

        if(points.size() == 0 || points.size() == 1) return;

        Point p1 = (Point)points.get(points.size() - 1);
        Point p2 = (Point)points.get(points.size() - 2);
        cgLine line = new cgLine(p1.x, p1.y, p2.x, p2.y);
        line.setAttribute(tempAttr);
        tempLayer.addShape(line);
    }

    /**
     * Rubber band from the last picked point to the cursor, reusing tempLine as drawPointLine
     * does; with no picked points no band is drawn.
     */
    private void drawMovingTempPoint(float x, float y)
    {
        ArrayList points = null;
        if(type == 1)
            points = view.layerdoc.points;
        else if(type == 2)
            points = view.layerdoc.pointsH;
        else if(type == 3)
            return;

        if(points.size() == 0) return;
        Point p = (Point)points.get(points.size() - 1);

        if(tempLine == null)
        {
            tempLine = new cgLine(p.x, p.y, x, y);
            tempLine.setAttribute(tempAttr);
            tempLayer.addShape(tempLine);
        }
        else
        {
            tempLine.setLine(p.x, p.y, x, y);
            if(!tempLayer.containsShape(tempLine))
                tempLayer.addShape(tempLine);
        }
    }

    /**
     * Replaces tempLayer with the polyline from layerdoc.xArray and yArray; X.length sets the
     * point count, so yArray must be at least as long.
     */
    public void drawMovingTempLine()
    {
        double[] X = view.layerdoc.xArray;
        double[] Y = view.layerdoc.yArray;
        cgPolyline polyline = new cgPolyline(X.length, X, Y);
        polyline.setAttribute(tempAttr);
        tempLayer.removeAllShapes();
        tempLayer.addShape(polyline);
    }

    public void onOffWellVelocity(boolean visible)
    {
        wellVelocityLayer.setVisible(visible);
    }

    /**
     * Draws each well log as separate segments in wellVelocityLayer, colored by the color bar at
     * the segment's mean velocity, so ends at 2000 and 2400 take the color of 2200. A zero
     * wellVelocityWidth or a null list leaves the layer empty.
     */
    public void drawWellVelocity(ArrayList wList)
    {
        wellVelocityLayer.removeAllShapes();

        if(view.parms.wellVelocityWidth == 0 || wList == null) return; //0, no display well velocity

        int n = wList.size();
        for(int i = 0; i < n; i++)
        {
            WellVelocityData well = (WellVelocityData)wList.get(i);
            int np = well.points.size();
            for(int j = 1; j < np; j++)
            {
                Point p1 = (Point)well.points.get(j-1);
                Point p2 = (Point)well.points.get(j);
                Color color = view.colorBar.getColor((p1.v + p2.v)/2);

                cgGraphicAttribute attr = new cgGraphicAttribute();
                attr.setLineWidth(view.parms.wellVelocityWidth);
                attr.setLineColor(color);
                attr.setFillColor(color);
                cgLine line = new cgLine(p1.x, p1.z, p2.x, p2.z);
                line.setAttribute(attr);
                wellVelocityLayer.addShape(line);
            }
        }
    }

    /**
     * Lets checkVelocity1 report a well velocity when the cursor lies near a drawn well segment.
     * It returns false at once when there are no wells, the layer is hidden or the width is 0, the
     * cases in which no well is on screen.
     */
    private boolean checkWellVelocity(float x, float z)
    {
        if(view.doc.wellVelocity == null) return false;
        if(!wellVelocityLayer.isVisible()) return false;
        if(view.parms.wellVelocityWidth == 0) return false;

        // Horizontal hit tolerance grows with the plot's x range and the well line width: range
        // 10000 and width 3 give 10000/100*3/10 = 30 units. Vertical padding of the bounding box
        // is one cell dz.
        float dx = (_xMax - this._xMin)/100*view.parms.wellVelocityWidth/10;
        float dz = view.doc.dz;

        int nw = view.doc.wellVelocity.size();

        for(int i = 0; i < nw; i++)
        {
            WellVelocityData well = (WellVelocityData)view.doc.wellVelocity.get(i);
            if(x < well.xmin - dx || x > well.xmax + dx || z < well.zmin - dz || z > well.zmax + dz)
                continue;

            int np = well.points.size();
            for(int j = 1; j < np; j++)
            {
                Point p1 = (Point)well.points.get(j-1);
                Point p2 = (Point)well.points.get(j);
                // Only a segment with p1.z <= z <= p2.z can match, and x0 interpolates the well's
                // x at the cursor depth; p1 (100, 500), p2 (140, 700) and z 600 give x0 120. The
                // first spanning segment ends the search in that well, hit or not, and a flat
                // segment at exactly z yields NaN, which fails the test.
                if((p1.z <= z) && (z <= p2.z))
                {
                    float x0 = p1.x + (z - p1.z)*(p2.x - p1.x)/(p2.z - p1.z);
                    if(Math.abs(x - x0) < dx)
                    {
                        String msg = " Well Velocity " + Math.round((p1.v + p2.v)/2);
                        view.statusUpdate(x, z, msg);
                        return true;
                    }

                    break;
                }
            }
        }

        return false;
    }

    public void onOffSegyVelocity(boolean visible)
    {
        segyVelocityLayer.setVisible(visible);
    }

    /**
     * Draws wiggle traces for each gather in vList into segyVelocityLayer, replacing its contents.
     * Trace it sits at x = p.x + it*dx and sample ip at depth p.z + ip*dz; amplitudes are scaled
     * by r = dx*segyTraceScale/v/2, so dx 25, scale 2 and v 50 give r 0.5 and amplitude 10 swings
     * 5 units off the trace line.
     */
    public void drawSegyVelocity(ArrayList[] vList)
    {
        segyVelocityLayer.removeAllShapes();

        if(vList == null) return;

        //draw segy traces
        cgGraphicAttribute attr = new cgGraphicAttribute();
        attr.setLineWidth(1);
        attr.setLineColor(view.parms.segyTraceColor);
        attr.setFillColor(view.parms.segyTraceColor);

        int n = vList.length;
        for(int i = 0; i < n; i++)
        {
            ArrayList data = vList[i];

            // Each entry must hold the Point first and the float[][] traces second; every trace
            // needs at least as many samples as traces[0].
            Point p = (Point)data.get(0);
            float r = p.dx*view.parms.segyTraceScale/p.v/2;
            float[][] traces = (float[][])data.get(1);
            int nt = traces.length; int np = traces[0].length;
            for(int it = 0; it < nt; it++)
            {
                float x = p.x + p.dx*it;
                double[] X = new double[np]; double[] Y = new double[np];
                for(int ip = 0; ip < np; ip++)
                {
                    X[ip] = x + traces[it][ip]*r;
                    Y[ip] = p.z + p.dz*ip;
                }

                cgPolyline polyline = new cgPolyline(np, X, Y);
                polyline.setAttribute(attr);
                segyVelocityLayer.addShape(polyline);

                // segyTraceType 1 draws the wiggle line only. Otherwise runs of samples are
                // filled, type 2 where the wiggle lies at or right of x and type 3 where it lies
                // at or left of x; a run is flushed to addPolygon when a sample falls on the other
                // side or the trace ends.
                if(view.parms.segyTraceType != 1)
                {
                    int n2 = 0;
                    // room for the two closing points added by addPolygon
                    double[] X2 = new double[np + 2];
                    double[] Y2 = new double[np + 2];

                    for(int ip = 0; ip < np; ip++)
                    {
                        // && binds tighter than ||, so this reads as type 2 with the sample left
                        // of x, or type 3 with the sample right of x.
                        if(view.parms.segyTraceType == 2 && X[ip] < x ||
                                view.parms.segyTraceType == 3 && X[ip] > x)
                        {
                            if(n2 > 0)
                            {
                                addPolygon(n2, X2, Y2, x, attr);
                                n2 = 0;
                            }
                        }
                        else
                        {
                            // Run samples start at index 1, leaving index 0 for the closing point
                            // that addPolygon writes.
                            X2[n2+1] = X[ip];
                            Y2[n2+1] = Y[ip]; n2++;
                        }
                    }
                    if(n2 > 0) addPolygon(n2, X2, Y2, x, attr);
                }
            }
        }
    }

    /**
     * Closes a run of n2 samples against the trace line: index 0 gets (x, first sample's y) and
     * index n2+1 gets (x, last sample's y), giving n2 + 2 points. Samples (x+2, 10) and (x+3, 14)
     * become (x, 10), (x+2, 10), (x+3, 14), (x, 14); the arrays are reused for the next run of the
     * same trace.
     */
    private void addPolygon(int n2, double[] X2, double[] Y2, float x, cgGraphicAttribute attr)
    {
        X2[0] = x; Y2[0] = Y2[1];
        X2[n2+1] = x; Y2[n2+1] = Y2[n2];
        n2 += 2; //need to add n2 by 2
        cgPolygon polygon = new cgPolygon(n2, X2, Y2);
        polygon.setAttribute(attr);
        segyVelocityLayer.addShape(polygon);
    }

    /**
     * Crosshair through (x, y) over the panel's full extent: the model range on type 1, segydoc's
     * horizontal and velocity range on type 2, segydocV's offset range on type 3. The two shared
     * lines are moved in place and re-added after any clear.
     */
    public void drawMouseLine(float x, float y)
    {
        if(!mouseLineLayer.isVisible()) return;
        
        if(type == 1)
        {
            mouseLineX.setLine(view.doc.xMin, y, view.doc.xMax, y);
            mouseLineY.setLine(x, view.doc.zMin, x, view.doc.zMax);
        }
        else if(type == 2)
        {
            mouseLineX.setLine(view.segydoc.xhMin, y, view.segydoc.xhMax, y);
            mouseLineY.setLine(x, view.segydoc.vMin, x, view.segydoc.vMax);
        }
        else if(type == 3)
        {
            mouseLineX.setLine(view.segydocV.rMin, y, view.segydocV.rMax, y);
            mouseLineY.setLine(x, view.segydoc.zMin, x, view.segydoc.zMax);
        }

        if(!mouseLineLayer.containsShape(mouseLineX))
            mouseLineLayer.addShape(mouseLineX);
        if(!mouseLineLayer.containsShape(mouseLineY))
            mouseLineLayer.addShape(mouseLineY);
    }

    /**
     * Moves only the vertical crosshair line; on type 2 it first drops the extra lines left by
     * drawMouseLine(int, float[]), found by the layer holding more than one shape. Type 3 leaves
     * the line where it was but still makes sure it is in the layer.
     */
    public void drawMouseLineX(float x)
    {
        if(!mouseLineLayer.isVisible()) return;

        if(type == 1)
            mouseLineY.setLine(x, view.doc.zMin, x, view.doc.zMax);
        else if(type == 2)
        {
            if(mouseLineLayer.getTotalShapes() > 1)
                mouseLineLayer.removeAllShapes();
            mouseLineY.setLine(x, view.segydoc.vMin, x, view.segydoc.vMax);
        }
        if(!mouseLineLayer.containsShape(mouseLineY))
            mouseLineLayer.addShape(mouseLineY);
    }

    /**
     * Moves only the horizontal crosshair line on types 1 and 3; type 2 leaves its position
     * unchanged.
     */
    public void drawMouseLineY(float y)
    {
        if(!mouseLineLayer.isVisible()) return;

        if(type == 1)
            mouseLineX.setLine(view.doc.xMin, y, view.doc.xMax, y);
        else if(type == 3)
            mouseLineX.setLine(view.segydocV.rMin, y, view.segydocV.rMax, y);
        if(!mouseLineLayer.containsShape(mouseLineX))
            mouseLineLayer.addShape(mouseLineX);
    }

    /**
     * Replaces the crosshair with n vertical lines at x[0] to x[n-1] over segydoc's velocity
     * range, so x needs at least n entries; nothing happens while windowHeight exceeds 0.9.
     */
    public void drawMouseLine(int n, float[] x)
    {
        if(!mouseLineLayer.isVisible()) return;

        if(view.parms.windowHeight > 0.9) return;

        mouseLineLayer.removeAllShapes();
        for(int i = 0; i < n; i++)
        {
            cgLine line = new cgLine(x[i], view.segydoc.vMin, x[i], view.segydoc.vMax);
            line.setAttribute(mouseLineAttr);
            mouseLineLayer.addShape(line);
        }
    }

    public void clearMouseLine()
    {
        mouseLineLayer.removeAllShapes();
    }

    /**
     * Removes the location lines as well, since both mark segydocV columns on the model panel.
     */
    public void clearSliceLine()
    {
        sliceLineLayer.removeAllShapes();
        xLocationLineLayer.removeAllShapes();
    }

    /**
     * Vertical line over the model's z range at the current column x = segydocV.xMin + dx*ix, the
     * same x used by drawSelecteAndLocationLineV.
     */
    public void drawSliceLine()
    {
        float x = view.segydocV.xMin + view.segydocV.dx * view.segydocV.ix;
        sliceLine.setLine(x, view.doc.zMin, x, view.doc.zMax);
        if(!sliceLineLayer.containsShape(sliceLine))
            sliceLineLayer.addShape(sliceLine);
    }

    /**
     * One line per segydocV column, nx in all, at xMin + dx*i; xMin 0, dx 50 and nx 3 give lines
     * at 0, 50 and 100.
     */
    public void drawLocationLine()
    {
        xLocationLineLayer.removeAllShapes();
        for(int i = 0; i < view.segydocV.nx; i++)
        {
            float x = view.segydocV.xMin + view.segydocV.dx * i;
            cgLine line = new cgLine(x, view.doc.zMin, x, view.doc.zMax);
            line.setAttribute(xLocationAttr);
            xLocationLineLayer.addShape(line);
        }
    }

    public void clearShiftLine()
    {
        shiftLineLayer.removeAllShapes();
    }

    /**
     * Shows one line in shiftAttr, replacing any earlier one.
     */
    public void drawShiftLine(Line line)
    {
        shiftLineLayer.removeAllShapes();
        double[] X = view.layerdoc.linedoc.getLineX(line);
        double[] Y = view.layerdoc.linedoc.getLineY(line);
        cgPolyline polyline = new cgPolyline(X.length, X, Y);
        polyline.setAttribute(shiftAttr);
        shiftLineLayer.addShape(polyline);
    }

    public int getViewW()
    {
        return _plotView.getWidth();
    }

    public int getViewH()
    {
        return _plotView.getHeight();
    }

    /**
     * Angle of the segment from the x axis in degrees, 0 to 90, truncated to two decimals.
     * Vertical segments return 90 and horizontal ones 0 before any division; for dx 30 and dy 4,
     * atan(0.1333) is 7.5946 degrees, kept as 7.59.
     */
    private float calculateAngle(float x1, float y1, float x2, float y2)
    {
        float angle = 0.f;
        if(x2 == x1)
        {
            angle = 90.f;
        }
        else if(y2 == y1)
        {
            angle = 0.f;
        }
        else
        {
            angle = Math.abs(y2 - y1)/Math.abs(x2 - x1);
            angle =  ((int)(Math.atan(angle) * 180 / Math.PI * 100))/100.f;
        }
        return angle;
    }

    /**
     * Picks the zoom for a right-button drag from its pixel ends mx1, my1 to mx2, my2: under 10
     * degrees zooms only x from recX0 to x, over 80 only y from recY0 to y, and anything between
     * does nothing. A drag of 30 by 4 pixels (7.59) is an x zoom and 3 by 40 (85.71) a y zoom; the
     * same axis zoom then goes to the sibling panels.
     */
    private void scaleLine(float x, float y)
    {
        float xx = Math.abs(mx1 - mx2);
        float yy = Math.abs(my1 - my2);

        boolean xok = true;
        boolean yok = true;

        float angle = calculateAngle(0, 0, xx, yy);

        if(angle < 10)
        {
            xok = true; yok = false;
        }
        else if(angle > 80)
        {
            xok = false; yok = true;
        }
        else
            return;

        if(xok && yok)
            scaleRectangle(x, y);
        else if(xok)
            scaleRectangleX2(recX0, x);
        else if(yok)
            scaleRectangleY(recY0, y);

        scaleRectangleOther(x, y, xok, yok);
    }

    /**
     * Passes a zoom to sibling panels along shared axes only: type 1 sends its x range to plotH
     * and its y range to plotV, type 2 sends x to plot, type 3 sends y to plot. Each range starts
     * at recX0 or recY0.
     */
    private void scaleRectangleOther(float x, float y, boolean xok, boolean yok)
    {
        if(type == 1)
        {
            if(view.plotH != null && xok)
                view.plotH.scaleRectangleX(recX0, x);
            if(view.plotV != null && yok)
                view.plotV.scaleRectangleY(recY0, y);
        }
        else if(type == 2)
        {
            if(xok)
                view.plot.scaleRectangleX(recX0, x);
        }
        else if(type == 3)
        {
            if(yok)
                view.plot.scaleRectangleY(recY0, y);
        }
    }

    /**
     * Zooms this panel's x axis to x1..x2 sent by a sibling, keeping its visible y range; nothing
     * happens without a selected line. For a lineType 3 line the panels measure x differently, so
     * a type 1 panel turns along-line distances into view point x through the point index, and a
     * type 2 panel takes the first and last entries objectdoc leaves in xpoint.
     */
    public void scaleRectangleX(float x1, float x2)
    {
        if(view.segydoc.line == null) return;
        
        if(view.segydoc.line.lineType == 3)
        {
            if(type == 1)
            {
                int i1 = view.layerdoc.objectdoc.getLinePointIndexFromD(view.segydoc.line, x1);
                int i2 = view.layerdoc.objectdoc.getLinePointIndexFromD(view.segydoc.line, x2);
                Point p1 = view.segydoc.line.getViewPoint(i1);
                Point p2 = view.segydoc.line.getViewPoint(i2);
                x1 = p1.x;
                x2 = p2.x;
            }
            else if(type == 2)
            {
                view.layerdoc.objectdoc.getLineDFromX(view.segydoc.line, x1);
                x1 = view.layerdoc.objectdoc.xpoint[0];
                view.layerdoc.objectdoc.getLineDFromX(view.segydoc.line, x2);
                x2 = view.layerdoc.objectdoc.xpoint[view.layerdoc.objectdoc.npoint - 1];
            }
        }

        scaleRectangleX2(x1, x2);
    }

    /**
     * Zooms x to x1..x2 while keeping the visible y range, read back from the scroll position as y
     * = zMin + (zMax - zMin)*pixel/h. For zMin 0, zMax 4000, h 800, y0 200 and a visible height of
     * 400 this gives 1000..3000; if the two ends come out equal the full z range is used.
     */
    public void scaleRectangleX2(float x1, float x2)
    {
        Dimension amount = _plotView.getVisibleAmount();
        Dimension size = _plotView.getLimits();
        float y0 = (float)_plotView.getViewPosition().y;
        float dy = (float)amount.getHeight();
        float h = (float)size.getHeight();
        float y1 = _zMin + (_zMax - _zMin)*y0/h;
        float y2 = _zMin + (_zMax - _zMin)*(y0+dy)/h;

        if(y1 == y2)
        {
            y1 = _zMin;
            y2 = _zMax;
        }

        // The rectangle's first corner is set directly, and scaleRectangle takes x2, y2 as the
        // opposite corner.
        recX0 = x1; recY0 = y1;
        scaleRectangle(x2, y2);
    }

    /**
     * Mirror of scaleRectangleX2 for y: keeps the visible x range, or the full x range if it
     * computes as empty, and zooms y to y1..y2.
     */
    public void scaleRectangleY(float y1, float y2)
    {
        Dimension amount = _plotView.getVisibleAmount();
        Dimension size = _plotView.getLimits();
        float x0 = (float)_plotView.getViewPosition().x;
        float dx = (float)amount.getWidth();
        float w = (float)size.getWidth();
        float x1 = _xMin + (_xMax - _xMin)*x0/w;
        float x2 = _xMin + (_xMax - _xMin)*(x0+dx)/w;

        if(x1 == x2)
        {
            x1 = _xMin;
            x2 = _xMax;
        }

        recX0 = x1; recY0 = y1;
        scaleRectangle(x2, y2);
    }

    /**
     * Top of the visible range in plot units, by the same pixel mapping as scaleRectangleX2.
     */
    public float getScaleY1()
    {
        Dimension size = _plotView.getLimits();
        float y0 = (float)_plotView.getViewPosition().y;
        float h = (float)size.getHeight();
        float y1 = _zMin + (_zMax - _zMin)*y0/h;
        return y1;
    }

    /**
     * Bottom of the visible range: the scroll position plus the visible height, mapped to plot
     * units.
     */
    public float getScaleY2()
    {
        Dimension amount = _plotView.getVisibleAmount();
        Dimension size = _plotView.getLimits();
        float y0 = (float)_plotView.getViewPosition().y;
        float dy = (float)amount.getHeight();
        float h = (float)size.getHeight();
        float y2 = _zMin + (_zMax - _zMin)*(y0 + dy)/h;
        return y2;
    }

    public float getScaleY()
    {
        return yScale;
    }

    /**
     * Left edge of the visible range in plot units.
     */
    public float getScaleX1()
    {
        Dimension size = _plotView.getLimits();
        float x0 = (float)_plotView.getViewPosition().x;
        float w = (float)size.getWidth();
        float x1 = _xMin + (_xMax - _xMin)*x0/w;
        return x1;
    }

    /**
     * Right edge of the visible range: scroll position plus visible width, mapped to plot units.
     */
    public float getScaleX2()
    {
        Dimension amount = _plotView.getVisibleAmount();
        Dimension size = _plotView.getLimits();
        float x0 = (float)_plotView.getViewPosition().x;
        float dx = (float)amount.getWidth();
        float w = (float)size.getWidth();
        float x2 = _xMin + (_xMax - _xMin)*(x0+dx)/w;
        return x2;
    }

    public float getScaleX()
    {
        return xScale;
    }

    /**
     * Converts the event's pixel x to plot x by adding the scroll offset and scaling over the full
     * canvas width; for xMin 0, xMax 1000, width 2000, offset 500 and event x 100, pixel 600 maps
     * to 300.
     */
    private float getX(MouseEvent me)
    {
        float mx = (float)(me.getX() + _plotView.getViewPosition().x);
        Dimension d = _plotView.getLimits();
        float xV = _xMin + (_xMax - _xMin)*mx/(float)d.getWidth();
        return xV;
    }

    /**
     * Same mapping for z; the top of the canvas maps to _zMin and z grows with the pixel y.
     */
    private float getZ(MouseEvent me)
    {
        float my = (float)(me.getY() + _plotView.getViewPosition().y);
        Dimension d = _plotView.getLimits();
        float zV = _zMin + (_zMax - _zMin)*my/(float)d.getHeight();
        return zV;
    }

    /**
     * Hands the position to view.drawMouseLine, updates the status line for this panel's type, and
     * draws the rubber band to the cursor while picking a layer on any panel, or an object or
     * fault on type 1.
     */
    public void mouseMoved(MouseEvent me)
    {
        if(_plotView == null) return;

        float xV = getX(me);
        float zV = getZ(me);

        view.drawMouseLine(xV, zV, type);
        if(type == 1)
            checkVelocity1(xV, zV);
        else if(type == 2)
            checkVelocity2(xV, zV);
        else if(type == 3)
            checkVelocity3(xV, zV);

        if(view.layerdoc.pickType != view.layerdoc.ADDLAYER && !(view.layerdoc.pickType == view.layerdoc.ADDOBJECT && type == 1) &&
                !(view.layerdoc.pickType == view.layerdoc.ADDFAULT && type == 1))
            return;

        //draw a line when moving
        drawMovingTempPoint(xV, zV);
    }

    public void mouseClicked(MouseEvent me)
    {
        if(view.layerdoc.pickType != view.layerdoc.NONFUNCTION &&
                view.layerdoc.pickType != view.layerdoc.MAGNIFY) return;

        // A modifier mask of exactly BUTTON3_MASK (a plain right click) refits all three linked
        // plots. Clicks are ignored unless pickType is 0 or 14.
        if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
        {
            if(view.plot != null)
                view.plot.fit(true);
            if(view.plotH != null)
                view.plotH.fit(true);
            if(view.plotV != null)
                view.plotV.fit(true);
        }
    }

    /**
     * Starts a gesture: resets isDragged, converts the press to plot units, then dispatches on
     * pickType. Modes that need a drag store their anchor here (recX0 and recY0, layerdoc.X0 and
     * Y0, or initRectangle) for mouseDragged and mouseReleased, and many modes act only on the
     * type 1 panel.
     */
    public void mousePressed(MouseEvent me)
    {
        isDragged = false;

        // doClick runs the button's action listeners before returning, so the dispatch below
        // follows the pickType that the add-layer button leaves.
        if(type == 2 && view.layerdoc.pickType == view.layerdoc.SELECTSTRAND)
            view.toolBar.addLayerBtn.doClick();

        float xV = getX(me);
        float zV = getZ(me);
        
        if(view.layerdoc.pickType == view.layerdoc.ADDLAYER)
        {
            // Throughout these handlers, BUTTON3_MASK alone (right button, no keys) finishes or
            // switches the current operation. Any other press adds a point at the cursor. Because
            // the comparison is exact, holding a key changes the branch.
            if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                view.addLayer(type);
            else
                view.addLayer(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.ADDLAYER2)
        {
            view.extractLine(xV, zV);
        }
        else if(view.layerdoc.pickType == view.layerdoc.ADDOBJECT && type == 1)
        {
            if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                view.addObject(type);
            else
                view.addObject(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.ADDFAULT && type == 1)
        {
            if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                view.addFault(type);
            else
                view.addFault(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.DELETELAYER)
        {
            view.deleteLayer(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.COPYLAYER)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                    view.copyLayerDXDZ(xV, zV);
                else
                    view.copyLayer(xV, zV);
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.MOVELAYER)
        {
            if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
            {
                if(type == 1)
                    view.moveLayerDXDZ(xV, zV);
                else if(type == 2)
                    view.moveLayerDXDZH(xV, zV);
            }
            else
                view.moveLayerInit(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.ADDPOINT)
        {
            if(type == 1 || type == 2)
            {
                // windowType records which panel the point edit came from before pointdoc acts on
                // it.
                view.windowType = type;

                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                {
                    if(type == 1)
                        view.point_final();
                    else if(type == 2)
                        view.point_finalH();
                }
                else
                {
                    if(type == 1)
                        view.layerdoc.pointdoc.addPoint(xV, zV);
                    else if(type == 2)
                        view.layerdoc.pointdoc.addPointH(xV, zV, view.segydoc.line, view.segydoc.getGridSizeV());
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.MOVEPOINT)
        {
            if(type == 1 || type == 2)
            {
                view.windowType = type;

                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                {
                    if(type == 1)
                        view.point_final();
                    else if(type == 2)
                        view.point_finalH();
                }
                else
                {
                    if(type == 1)
                        view.layerdoc.pointdoc.movePoint_init(xV, zV);
                    else if(type == 2)
                        view.layerdoc.pointdoc.movePoint_initH(xV, zV, view.segydoc.line, view.segydoc.getGridSizeV());

                    view.requestFocus();
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.DELETEPOINT)
        {
            if(type == 1 || type == 2)
            {
                view.windowType = type;

                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                {
                    if(type == 1)
                        view.point_final();
                    else if(type == 2)
                        view.point_finalH();
                }
                else
                {
                    if(type == 1)
                        view.layerdoc.pointdoc.deletePoint(xV, zV);
                    else if(type == 2)
                        view.layerdoc.pointdoc.deletePointH(xV, zV, view.segydoc.line, view.segydoc.getGridSizeV());

                    // After deleting a single point a rectangle is started and its corner stored
                    // in layerdoc.X0 and Y0; a drag then ends in mouseReleased, which passes both
                    // corners to pointdoc.deletePoint.
                    initRectangle(xV, zV);
                    view.layerdoc.X0 = xV;
                    view.layerdoc.Y0 = zV;
                }

            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.SMOOTHLAYER)
        {
            view.smoothLayer(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.SELECTSTRAND)
        {
            if(type == 1)
                view.selectLayer(xV, zV);
        }
        else if(view.layerdoc.pickType == view.layerdoc.MOVESLICE)
        {
            if(type == 1)
            {
                // BUTTON1_MASK alone is a plain left press.
                if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                    view.moveSlice(xV, zV, 1);
                else
                    view.moveSlice(xV, zV, 2);
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.CREATEPHANTOM)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                    view.createPhantom(xV, zV);
                else
                {
                    view.layerdoc.X0 = xV;
                    view.layerdoc.Y0 = zV;
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.DELETEPHANTOM)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                    view.deletePhantom(xV, zV);
                else
                {
                    view.layerdoc.X0 = xV;
                    view.layerdoc.Y0 = zV;
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.SMOOTHMODEL_PHANTOM2)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                    view.smoothModel_main_phantom(xV, zV);
                else
                {
                    view.layerdoc.X0 = xV;
                    view.layerdoc.Y0 = zV;
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.SETLINEVELOCITY)
        {
            if(type == 1)
                view.setLineVelocity(xV, zV);
        }
        else if(view.layerdoc.pickType == view.layerdoc.VDCUBEON)
        {
            if(type == 1)
                view.selectVdcubeLine(xV, zV);
        }
        else if(view.layerdoc.pickType == view.layerdoc.ADDVELOCITYPOINT)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                    view.moveSlice(xV, zV, 1);
                else
                    view.moveSlice(xV, zV, 2);
            }
            else if(type == 3)
            {
                if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                    view.addVelocityPoint(xV, zV);
                else
                    view.addVelocityPointFinished();
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.NONFUNCTION || view.layerdoc.pickType == view.layerdoc.MAGNIFY)
        {
            // A plain left press starts a zoom rectangle; any other press anchors a zoom line at
            // recX0 and recY0 and keeps its pixel start in mx1 and my1 for scaleLine.
            if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
            {
                initRectangle(xV, zV);
            }
            else
            {
                recX0 = xV; recY0 = zV;
                mx1 = me.getX();
                my1 = me.getY();
                // The line starts with zero length at the press point.
                drawPointLine(recX0, recY0, xV, zV);
            }
        }
    }

    /**
     * Continues the gesture begun in mousePressed and sets isDragged so mouseReleased acts; unlike
     * mouseMoved, the type 3 panel gets no status text here.
     */
    public void mouseDragged(MouseEvent me)
    {
        isDragged = true;
        float xV = getX(me);
        float zV = getZ(me);

        view.drawMouseLine(xV, zV, type);
        if(type == 1)
            checkVelocity1(xV, zV);
        else if(type == 2)
            checkVelocity2(xV, zV);

        // COPYLAYER moves the copy with the same call as MOVELAYER, on the type 1 panel only.
        if(view.layerdoc.pickType == view.layerdoc.MOVELAYER || (view.layerdoc.pickType == view.layerdoc.COPYLAYER && type == 1))
        {
            view.moveLayerMove(xV, zV, type);
        }
        else if(view.layerdoc.pickType == view.layerdoc.DELETEPOINT)
        {
            if(type == 1 || type == 2 )
            {
                drawRectangle(xV, zV);
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.MOVEPOINT)
        {
            if(type == 1)
                view.layerdoc.pointdoc.movePoint_moving(xV, zV);
            else if(type == 2)
                view.layerdoc.pointdoc.movePoint_movingH(xV, zV);
        }
        else if(view.layerdoc.pickType == view.layerdoc.CREATEPHANTOM ||
                view.layerdoc.pickType == view.layerdoc.DELETEPHANTOM ||
                view.layerdoc.pickType == view.layerdoc.SMOOTHMODEL_PHANTOM2)
        {
            if(type == 1)
            {
                // Only right-button drags draw the rubber band from the stored anchor; during a
                // drag getModifiers reports the held button.
                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                    drawPointLine(view.layerdoc.X0, view.layerdoc.Y0, xV, zV);
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.NONFUNCTION || view.layerdoc.pickType == view.layerdoc.MAGNIFY)
        {
            // A left drag grows the zoom rectangle, any other drag the zoom line from recX0,
            // recY0.
            if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
                drawRectangle(xV, zV);
            else
                drawPointLine(recX0, recY0, xV, zV);
        }
    }

    /**
     * Finishes a drag gesture; a press and release without movement leaves isDragged false and
     * returns at once, so plain clicks never reach these branches.
     */
    public void mouseReleased(MouseEvent me)
    {
        if(!isDragged) return;
        isDragged = false;

        float xV = getX(me);
        float zV = getZ(me);

        if(view.layerdoc.pickType == view.layerdoc.COPYLAYER)
        {
            if(type == 1)
                view.copyLayer_final();
        }
        else if(view.layerdoc.pickType == view.layerdoc.MOVELAYER)
            view.moveLayerFinal(type);
        else if(view.layerdoc.pickType == view.layerdoc.MOVEPOINT)
        {
            if(type == 1)
                view.layerdoc.pointdoc.movePoint_final(xV, zV);
            else if(type == 2)
                view.layerdoc.pointdoc.movePoint_finalH(xV, zV);
        }
        else if(view.layerdoc.pickType == view.layerdoc.DELETEPOINT)
        {
            if(type == 1 || type == 2)
            {
                clearRectangle();
                // Deletes by box, from the corner stored at press to the release point.
                view.layerdoc.pointdoc.deletePoint(view.layerdoc.X0, view.layerdoc.Y0, xV, zV, type);
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.CREATEPHANTOM)
        {
            if(type == 1)
            {
                // The phantom operations run only when the right button was dragged, matching the
                // rubber band drawn in mouseDragged.
                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                {
                    clearTempLine();
                    view.createComplexPhantom(view.layerdoc.X0, view.layerdoc.Y0, xV, zV);
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.DELETEPHANTOM)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                {
                    clearTempLine();
                    view.deleteComplexPhantom(view.layerdoc.X0, view.layerdoc.Y0, xV, zV);
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.SMOOTHMODEL_PHANTOM2)
        {
            if(type == 1)
            {
                if(me.getModifiers() == MouseEvent.BUTTON3_MASK)
                {
                    clearTempLine();
                    view.smoothComplexPhantom(view.layerdoc.X0, view.layerdoc.Y0, xV, zV);
                }
            }
        }
        else if(view.layerdoc.pickType == view.layerdoc.NONFUNCTION || view.layerdoc.pickType == view.layerdoc.MAGNIFY)
        {
            // Left drag: zoom both axes to the rectangle, then pass both ranges to the sibling
            // panels.
            if(me.getModifiers() == MouseEvent.BUTTON1_MASK)
            {
                scaleRectangle(xV, zV);
                scaleRectangleOther(xV, zV, true, true);
            }
            else
            {
                // Right drag: remove the rubber band, record the pixel end and let scaleLine
                // choose the axis.
                clearTempLine();
                mx2 = me.getX();
                my2 = me.getY();
                scaleLine(xV, zV);
            }
        }
    }

    /**
     * Clears the crosshairs through the view; the null checks let it run after dispose.
     */
    public void mouseExited(MouseEvent me)
    {
        if(_plotView == null) return;

        if(view != null)
        {
            view.clearMouseLine();
        }
    }

    public void mouseEntered(MouseEvent me)
    {

    }

    /**
     * Mirrors scroll positions between panels on shared axes: type 1's vertical bar drives plotV's
     * and type 3's drives plot's, and type 1's horizontal bar drives plotH's and type 2's drives
     * plot's. The sibling's listener then sets this bar to the value it already has, and
     * DefaultBoundedRangeModel fires no event for an unchanged value, so the exchange stops there.
     */
    private class MyAdjustmentListener implements AdjustmentListener
    {
        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            if (e.getSource().equals(vScrollBar))
            {
                // The raw bar value is copied, so the panels line up only when both canvases have
                // the same size along that axis.
                int scrollValue = vScrollBar.getValue();
                if(type == 1 && view.plotV != null && view.plotV.vScrollBar != null)
                    view.plotV.vScrollBar.setValue(scrollValue);
                else if(type == 3)
                    view.plot.vScrollBar.setValue(scrollValue);
            }
            else if (e.getSource().equals(hScrollBar))
            {
                int scrollValue = hScrollBar.getValue();
                if(type == 1 && view.plotH != null && view.plotH.hScrollBar != null)
                    view.plotH.hScrollBar.setValue(scrollValue);
                else if(type == 2)
                    view.plot.hScrollBar.setValue(scrollValue);
            }
        }
    }
}
