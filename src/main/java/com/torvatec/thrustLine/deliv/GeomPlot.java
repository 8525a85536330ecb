/*
 * Draws a map of shot and receiver positions, read from a GeomGdbDoc, as star and square symbols
 * on separate stacked layers, plus an optional project-line traverse drawn as a polyline with an
 * arrow. The constructor stores the document and parameters, then init sizes the view, creates the
 * layers and their attributes, computes padded bounds, fills the layers and finally calls
 * buildView. A single setting, isOriginalCoordinate, decides both the bounds and the symbol
 * positions: value 2 uses the xx/yy and XX/YY fields instead of x/y and X/Y. Both symbol methods
 * are public and clear their layer first, so calling them again replaces the symbols rather than
 * adding to them.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.plot.CommonPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgArrow;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

public class GeomPlot extends CommonPlot

{
    // plot
    private cgShapeListLayer lineTraverseLayer;
    private cgShapeListLayer highLightLayer; ;
    private cgShapeListLayer shotLayer;
    private cgShapeListLayer receiverLayer;
    /**
     * One attribute object per layer is shared by every shape placed on that layer, so a colour
     * change applies to the whole group.
     */
    private cgGraphicAttribute shotAttr, receiverAttr, highLightAttr, lineTraverseAttr;
    private GeomGdbDoc doc;
    
    private com.torvatec.geom.PlotParameters plotParameters;


    // symbol 
    private StarSymbolPainter spainter;
    private SquareSymbolPainter rpainter;

    public GeomPlot(GeomGdbDoc doc, com.torvatec.geom.PlotParameters plotParameters, int w, int h)
    {
        this.doc = doc;
        this.plotParameters = plotParameters;
        init(w, h);
    }

    private void init(int w, int h)
    {
        axisLabel = 56;
        // The label band plus the word width is removed from both sides of each dimension, along
        // with a fixed margin, so the requested outer size becomes the size of the drawing area.
        w = w - (axisLabel + wordWidth) * 2 - 36;
        h = h - (axisLabel + wordWidth) * 2 - 40;


        setViewSize(w, h);
        vLabelLocation = 2;

        receiverLayer = new cgShapeListLayer();
        shotLayer = new cgShapeListLayer();
        lineTraverseLayer = new cgShapeListLayer();
        highLightLayer = new cgShapeListLayer();

        // Layers are created and stacked before any shapes are added, because the plot-model
        // methods below fill these same instances.
        addStackedLayer(receiverLayer);
        addStackedLayer(shotLayer);
        addStackedLayer(highLightLayer);
        addStackedLayer(lineTraverseLayer);;


        shotAttr = new cgGraphicAttribute();
        shotAttr.setLineColor(plotParameters.shotColor);
        shotAttr.setFillColor(plotParameters.shotColor);

        receiverAttr = new cgGraphicAttribute();
        receiverAttr.setLineColor(plotParameters.receiverColor);
        receiverAttr.setFillColor(plotParameters.receiverColor);

        lineTraverseAttr = new cgGraphicAttribute();
        lineTraverseAttr.setLineColor(plotParameters.lineTraverseColor);
        lineTraverseAttr.setFillColor(plotParameters.lineTraverseColor);
        lineTraverseAttr.setLineWidth(plotParameters.lineTraverseThickness);

        highLightAttr = new cgGraphicAttribute();
        highLightAttr.setLineColor(plotParameters.highLightColor);
        highLightAttr.setFillColor(plotParameters.highLightColor);
        highLightAttr.setLineWidth(1f);

        spainter = new StarSymbolPainter();
        rpainter = new SquareSymbolPainter();

        /* set size of the plot area */
        float xMin = doc.headerData.minimumX; 
        float xMax = doc.headerData.maximumX;
        float yMin = doc.headerData.minimumY;
        float yMax = doc.headerData.maximumY;
        
        // 2 = plot in original coordinates
        if( plotParameters.isOriginalCoordinate==2)
        {
        	xMin = doc.headerData.minimumXX; 
            xMax = doc.headerData.maximumXX;
            yMin = doc.headerData.minimumYY;
            yMax = doc.headerData.maximumYY;
        }
        /* make the plot area slightly larger, so that the points on the
         edge of the border can be visible */  
        float xm = 0.05f * (xMax - xMin);
        float ym = 0.05f * (yMax - yMin);

        // For a narrow range such as 10, 5% is 0.5, so the margin is raised to 1. This also gives
        // a zero-width range, as with a single point, a span of 2.
        if (xm < 1.f)
            xm = 1.f;
        if (ym < 1.f)
            ym = 1.f;

        xMin -= xm;
        xMax += xm;
        yMin -= ym;
        yMax += ym;

        String vLabel = "Y Coordinate ";
        String hLabel = "X Coordinate ";
        // Unit code 1 adds metres and 2 adds feet; any other code leaves both labels without a
        // unit.
        if (doc.headerData.iunit == 1) {
            vLabel += "(m)";
            hLabel += "(m)";
        }
        else if (doc.headerData.iunit == 2) {
            vLabel += "(ft)";
            hLabel += "(ft)";
        }
        String title = "";
        setShotPlotModel();
        setReceiverPlotModel();
        
        // line traverse 
    	if(doc.loadProjectLine())
    		drawLineTraverse(doc.projectLine);
        buildView(xMin, yMin, xMax, yMax, vLabel, hLabel, title);
    }

    /*++++++++++++++++++++++++++++++ plotting ++++++++++++++++++++++++++++++++*/
    public void setShotPlotModel()
    {
        shotLayer.removeAllShapes();
        int nShots = doc.getShotCount();
        if( nShots==0)
        	return;
        
        int size = plotParameters.shotSize;
        for (int i = 0; i < nShots; i++) {
            GeomUniqueData shot = doc.getShot(i);
            float x = shot.x;
            float y = shot.y;
            
            if(plotParameters.isOriginalCoordinate == 2)
        	{
        		x = shot.xx; 
                y = shot.yy;
        	}

            // Each symbol is a square of size by size in plot units, taken from plotParameters,
            // and is drawn with the shared star painter.
            cgSymbol s = new cgSymbol(x, y, size, size,  5, spainter, false, true);
            s.setAttribute(shotAttr);
            shotLayer.addShape(s);
        }
    }

    public void setReceiverPlotModel()
    {
        receiverLayer.removeAllShapes();
      
        int nReceiver =  doc.getReceiverCount();
        if( nReceiver==0)
        	return;
        
    	int size = plotParameters.receiverSize;
        for (int i = 0; i < nReceiver; i++) {
            GeomUniqueData receiver = doc.getReceiver(i);
            float x = receiver.x;
            float y = receiver.y;
            
            if(plotParameters.isOriginalCoordinate == 2)
        	{
        		x = receiver.xx; 
                y = receiver.yy;
        	}
           // Receivers use the square painter so that they can be told apart from shot stars.
           cgSymbol r = new cgSymbol(x, y, size, size,  5, rpainter, false, true);
            r.setAttribute(receiverAttr);
            receiverLayer.addShape(r);
        }
    	
    }
    public void drawLineTraverse(float [][] projectLine)
    {
    	lineTraverseLayer.removeAllShapes();
    	// The traverse is given in plot coordinates and is not drawn in original-coordinate mode.
    	// The layer has already been cleared, so any earlier traverse disappears.
    	if(plotParameters.isOriginalCoordinate == 2)
    		return;
    	
    	if( projectLine==null)
    		return;
    	// Each row of projectLine is read as an [x, y] pair and copied into the separate double
    	// arrays that cgPolyline takes.
    	int np = projectLine.length;
    	double [] xx = new double[np];
    	double [] yy = new double[np];
    	for( int i=0; i<np; i++)
    	{
    		xx[i] = projectLine[i][0];;
    		yy[i] = projectLine[i][1];
    	}
    	
    	 cgPolyline line = new cgPolyline(np, xx, yy);
    	 line.setAttribute(lineTraverseAttr);
    	 lineTraverseLayer.addShape(line);
    	 
    	 // The arrow is built from the last point and the one before it, so it follows the
    	 // direction of the final segment. This relies on the line having at least two points.
    	 cgArrow arrow = new cgArrow(projectLine[np-1][0],projectLine[np-1][1],  projectLine[np-2][0],projectLine[np-2][1],   5,
                 60, 30, 104, 202);
    	 arrow.setAttribute(lineTraverseAttr);
    	 lineTraverseLayer.addShape(arrow);
    	 // A repaint is needed when this is called after the view already exists, so the new
    	 // traverse shows at once.
    	 repaint();
    }
    boolean is11 = false;
    /**
     * Each call alternates the flag passed to super.fit, starting with false, so repeated calls
     * switch between the two fit modes.
     */
    public void fit()
    {
    	super.fit(is11);
    	is11 = !is11; 	
    }
}
