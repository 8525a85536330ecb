/*
 * Draws a two-column table of floats either as one polyline or as a run of bars, marks one
 * selected row with a symbol, and reports the pointer position in the status bar. The constructor
 * stores its inputs, then init sizes the view, builds two stacked layers and calls updateModel.
 * updateModel rebuilds the line layer, computes the data extents and passes them to buildView,
 * then redraws the highlight. The xyColumnType setting decides everywhere whether column 0 or
 * column 1 is horizontal, so the shapes, extents, labels, marker and pointer formats all swap
 * together. Press, drag and release in toggle mode 1 drive the inherited rectangle routines in
 * model coordinates.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.CommonPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
* Geometry table chart plot
*/
public class GeomTableChartPlot extends CommonPlot implements
                                    MouseListener, MouseMotionListener {

    private GeomDoc doc;
    private GeomButtons geomButtons;
    private PlotParameters plotParameters;
    private StatusBar statusBar;
    private cgShapeListLayer lineLayer;
    private cgShapeListLayer highLightLayer;
    private cgGraphicAttribute lineAttr;
    private cgGraphicAttribute highLightAttr;
    private StarSymbolPainter spainter;
    /**
     * Picks the title (1 to 5) and must equal the sr34 argument for a row to be highlighted;
     * package-visible, unlike the other fields.
     */
    int flag;
    /**
     * Each row holds at least two values, column 0 and column 1; the row count n drives every loop
     * below.
     */
    private float[][] data;         // x-y datas
    private String[] name;   // axis labels
    /**
     * Type names for columns 0 and 1; only "Integer" and "Float" change xType and yType.
     */
    private String[] type;
    /**
     * A value of 1 prints that pointer coordinate as a truncated int, and 2 prints it as a float;
     * both are set in updateModel after any axis swap, so they follow the displayed axis.
     */
    private int xType;
    private int yType;

    public GeomTableChartPlot(GeomDoc doc,
                           GeomButtons geomButtons,
                           PlotParameters plotParameters,
                           StatusBar statusBar,
                           int flag,
                           float[][] data,
                           String[] name,
                           String[] type,
                           int w,
                           int h) {
        // Fields must be stored before init, because initLayers reads plotParameters and
        // updateModel reads data, name, type and flag.
        this.doc = doc;
        this.geomButtons = geomButtons;
        this.plotParameters = plotParameters;
        this.statusBar = statusBar;
        this.flag = flag;
        this.data = data;
        this.name = name;
        this.type = type;

        init(w, h);
    }

    /**
    * Releases references when this plot is disposed
    */
    public void dispose() {
        // Clears every reference, then lets CommonPlot release its own state; updateModel and most
        // listener methods dereference these fields, so they must not run afterwards.
        doc = null;
        geomButtons = null;
        plotParameters = null;
        statusBar = null;
        lineLayer = null;
        lineAttr = null;
        highLightLayer = null;
        highLightAttr = null;
        spainter = null;
        data = null;
        name = null;
        type = null;
        super.dispose();
    }

    /**
    * Initializes plot
    */
    private void init(int w, int h) {

        // Sets view size
        axisLabel = 40;
        // axisLabel must be set first because both sizes use it; each size loses the label and
        // word margins on both sides plus a fixed pad, e.g. with a wordWidth of 10 and w 600 the
        // width becomes 600 - 100 - 36 = 464.
        w = w - (axisLabel + wordWidth) * 2 - 36;
        h = h - (axisLabel + wordWidth) * 2 - 40;

        setViewSize(w, h);

        vLabelLocation = 2;

        // Initializes layers
        initLayers();

        // Adds mouse listener/motion listener
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        // Runs last, after the layers exist, since it fills lineLayer and highLightLayer.
        updateModel();
    }

    /**
    * Updates model with current data and model parameter settings
    */
    public void updateModel(float[][] data) {
        // A null array is ignored and the old rows kept; otherwise the model, view and highlight
        // are rebuilt from the new rows.
        if (data == null) return;
        this.data = data;
        updateModel();
    }

    public void updateModel() {

       // Obtains plotParameters and updates data model
       float xMin = Float.POSITIVE_INFINITY;
       float xMax = Float.NEGATIVE_INFINITY;
       float yMin = Float.POSITIVE_INFINITY;
       float yMax = Float.NEGATIVE_INFINITY;

       int n = data.length;

       for (int i=0; i<n; i++) {
           if (xMin > data[i][0]) xMin = data[i][0];
           if (xMax < data[i][0]) xMax = data[i][0];
           if (yMin > data[i][1]) yMin = data[i][1];
           if (yMax < data[i][1]) yMax = data[i][1];
       }

       // Any flag outside 1 to 5 leaves the title null.
       String title = null;
       if     (flag == 1) title = "Header";
       else if(flag == 2) title = "FFID";
       else if(flag == 3) title = "Shot";
       else if(flag == 4) title = "Receiver";
       else if(flag == 5) title = "Trace";


       String hLabel = name[0];
       String vLabel = name[1];

       // Graph type 1 draws a polyline; any other value draws bars.
       if (plotParameters.tableGraphType == 1) {
           setCurvePlotModel();
       }
       else {
        setChartPlotModel();
       }

        // With xyColumnType 1 column 0 is horizontal; otherwise extents, labels and number types
        // are all swapped so column 1 runs horizontally. A type name that is neither "Integer" nor
        // "Float" keeps the previous xType or yType.
        if (plotParameters.xyColumnType == 1) {
            if      (type[0].compareTo("Integer") == 0) xType = 1;
            else if (type[0].compareTo("Float")   == 0) xType = 2;
            if      (type[1].compareTo("Integer") == 0) yType = 1;
            else if (type[1].compareTo("Float")   == 0) yType = 2;

            buildView(xMin, yMin, xMax, yMax, vLabel, hLabel, title);
        }
        else {
            if      (type[0].compareTo("Integer") == 0) yType = 1;
            else if (type[0].compareTo("Float")   == 0) yType = 2;
            if      (type[1].compareTo("Integer") == 0) xType = 1;
            else if (type[1].compareTo("Float")   == 0) xType = 2;

            buildView(yMin, xMin, yMax, xMax, hLabel, vLabel, title);
        }

        // Redrawn last so the marker matches the current rows and selection.
        setHighLightRowPlotModel(plotParameters.srSeq, plotParameters.sr34);
    }

    // Initializes layers
    private void initLayers() {

        lineLayer = new cgShapeListLayer();
        highLightLayer = new cgShapeListLayer();

        // highLightLayer is stacked after lineLayer.
        addStackedLayer(lineLayer);
        addStackedLayer(highLightLayer);

        lineAttr = new cgGraphicAttribute();
        lineAttr.setLineColor(plotParameters.lineColor);
        lineAttr.setFillColor(plotParameters.lineColor);
        lineAttr.setLineWidth(plotParameters.lineThickness);

        highLightAttr = new cgGraphicAttribute();
        highLightAttr.setLineColor(plotParameters.highLightColor);
        highLightAttr.setFillColor(plotParameters.highLightColor);
        // The highlight width stays fixed at 1; highLightThickness only toggles the layer's
        // visibility.
        highLightAttr.setLineWidth(1.0f);

        // A thickness of 0 hides the layer instead of drawing it.
        lineLayer.setVisible(plotParameters.lineThickness != 0);
        highLightLayer.setVisible(plotParameters.highLightThickness != 0);

        spainter = new StarSymbolPainter();
    }

    /**
     * Reapplies colours, line width and visibility from plotParameters to the existing attribute
     * objects; the line shapes are not rebuilt here, only the highlight symbol is.
     */
    public void lineAttributeUpdate() {
        lineAttr.setLineColor(plotParameters.lineColor);
        lineAttr.setFillColor(plotParameters.lineColor);
        lineAttr.setLineWidth(plotParameters.lineThickness);

        highLightAttr.setLineColor(plotParameters.highLightColor);
        highLightAttr.setFillColor(plotParameters.highLightColor);

        lineLayer.setVisible(plotParameters.lineThickness != 0);
        highLightLayer.setVisible(plotParameters.highLightThickness != 0);

        setHighLightRowPlotModel(plotParameters.srSeq, plotParameters.sr34);

        // Hides and reshows the view, then repaints, so the updated layers are drawn again.
        _plotView.setVisible(false);
		_plotView.setVisible(true);
		repaint();
    }

    // Sets model for curve plot in lineLayer
    private void setCurvePlotModel() {

        // Clears old shapes first so each call leaves exactly one polyline for the current rows.
        lineLayer.removeAllShapes();

        int n = data.length;


        double[] xArray = new double[n];
        double[] yArray = new double[n];

        for (int i=0; i<n; i++) {
            xArray[i] = data[i][0];
            yArray[i] = data[i][1];
        }

        cgPolyline polyline = null;

        // The argument order decides which column is horizontal, matching the extents passed to
        // buildView.
        if(plotParameters.xyColumnType == 1) polyline = new cgPolyline(n, xArray, yArray);
        else                                 polyline = new cgPolyline(n, yArray, xArray);

        polyline.setAttribute(lineAttr);

        lineLayer.addShape(polyline);
    }

    // Sets model for bar chart plot in lineLayer
    private void setChartPlotModel() {

        // Builds n - 1 step bars: bar i spans from row i-1 to row i along the horizontal column,
        // with the height of row i-1 down to _zMin. E.g. rows (0,5), (2,7), (3,1) give bars 0 to 2
        // at 5 and 2 to 3 at 7; the last row's value gets no bar, and fewer than two rows give
        // none.
        lineLayer.removeAllShapes();

        int n = data.length;

        if(plotParameters.xyColumnType == 1) {
            for (int i=1; i<n; i++) {
                double x1 = data[i-1][0];
                double x2 = data[i  ][0];
                double y  = data[i-1][1];
                cgRectangle rec = new cgRectangle(x1, y, x2, _zMin);
                rec.setAttribute(lineAttr);
                lineLayer.addShape(rec);
            }
        }
        else {
            // Same bars with the columns swapped: column 1 gives the edges and column 0 the
            // height.
            for (int i=1; i<n; i++) {
                double x1 = data[i-1][1];
                double x2 = data[i  ][1];
                double y  = data[i-1][0];
                cgRectangle rec = new cgRectangle(x1, y, x2, _zMin);
                rec.setAttribute(lineAttr);
                lineLayer.addShape(rec);
            }
        }
    }

    /**
     * seq is a 1-based row number, and -1 means no selection; sr34 must match this plot's flag,
     * otherwise the marker is only cleared.
     */
    public void setHighLightRowPlotModel(int seq, int sr34) {

        highLightLayer.removeAllShapes();

        if (seq == -1 || sr34 != flag) return;

        // A row past the end clears the marker without drawing; seq equal to data.length selects
        // the last row.
        if (seq > data.length) return;


        float x = 0.0f;
        float y = 0.0f;

        // Uses the same column swap as the line model so the marker lands on its point.
        if(plotParameters.xyColumnType == 1) {
            x = data[seq-1][0];
            y = data[seq-1][1];
        }
        else {
            x = data[seq-1][1];
            y = data[seq-1][0];
        }

        int size = plotParameters.highLightSize;

        // Symbol width and height both come from highLightSize.
        cgSymbol symbol = new cgSymbol(x, y, size, size, 5, spainter, false, true);
           symbol.setAttribute(highLightAttr);
           highLightLayer.addShape(symbol);
    }

    /**
    * Shows mouse pointer value at status bar
    */
    public void mouseMoved(MouseEvent me) {
        float xV = getModelX(me);
        // getModelZ supplies the vertical model coordinate.
        float yV = getModelZ(me);

        String msg = "Mouse pointer at ( ";
        // Integer columns show a truncated value, e.g. 12.7 shows as 12; any other xType prints
        // the float.
        if (xType == 1) msg = msg + (int)xV;
        else            msg = msg + xV;

        msg += " , ";

        if (yType == 1) msg = msg + (int)yV;
        else            msg = msg + yV;

        msg += " )";

        statusBar.setText(msg);
    }

    /**
    * Sets view parameters using window buttons
    */
    public void mouseClicked(MouseEvent me) {
        // Acts only when getModifiers equals BUTTON3_MASK exactly, so the right button with extra
        // modifier bits is ignored.
        if (geomButtons.getToggleButtonType() == 1 && me.getModifiers() == InputEvent.BUTTON3_MASK) {
            fitViewm(true);
        }
    }

    /**
    * Sets rectangle
    */
    public void mousePressed(MouseEvent me) {
        // Press, drag and release in toggle mode 1 call initRectangle, drawRectangle and
        // scaleRectangle in that order, each with model coordinates.
        if (geomButtons.getToggleButtonType() == 1 ) {
            float xV = getModelX(me);
            float yV = getModelZ(me);
            initRectangle(xV, yV);
        }
    }

    /**
    * Draws rectangle
    */
    public void mouseDragged(MouseEvent me) {
        if (geomButtons.getToggleButtonType() == 1 ) {
            float xV = getModelX(me);
            float yV = getModelZ(me);
            drawRectangle(xV, yV);
        }
    }

    /**
    * Scales rectangle
    */
    public void mouseReleased(MouseEvent me) {
        if (geomButtons.getToggleButtonType() == 1 ) {
            float xV = getModelX(me);
            float yV = getModelZ(me);
            scaleRectangle(xV, yV);
        }
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
        // Clears the pointer readout so no stale coordinates stay once the pointer leaves.
        statusBar.setText("");
    }
}
