/*
 * Draws picking overlays on a seismic display: dot marks at trace positions and times, vertical
 * trace lines, one replaceable line and one temporary line. Shapes go into three layers of a
 * single container model, each styled by its own graphic attribute. Trace indices are stored as
 * index plus one, so callers moving marks must pass that shifted position. Some mutators repaint
 * at once, others only invalidate a layer or need a later refresh call.
 */
package com.torvatec.tomoplus.StackEditPicks;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CrossSymbolPainter;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.PlusSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;

public class PickView extends CommonView
{
	private cgContainerModel model = new cgContainerModel();
	public cgShapeListLayer
			layer = new cgShapeListLayer(),
			lineLayer = new cgShapeListLayer(),
			tempLayer = new cgShapeListLayer();
	private cgGraphicAttribute attr, lineAttr, tempAttr;
	private cgGraphicAttribute attrLine;
	private cgLine line;
	private StarSymbolPainter spainter;
	private CrossSymbolPainter cpainter;
	private PlusSymbolPainter ppainter;
	private DotSymbolPainter dpainter;
                    
	public PickView()
	{
		setModel( model );
		setTransformation( new cgTransformation() );
		// Trace lines go in lineLayer, marks and the set line in layer, and the temporary line in
		// tempLayer. They are added to the model in that order.
		model.addLayer( lineLayer );
		model.addLayer( layer );
		model.addLayer( tempLayer );

		spainter = new StarSymbolPainter();
		cpainter = new CrossSymbolPainter();
		ppainter = new PlusSymbolPainter();
		dpainter = new DotSymbolPainter();

		attr = new cgGraphicAttribute(model);
		attr.setLineWidth(1.0f);
		attr.setLineColor(Color.red);
		
		lineAttr = new cgGraphicAttribute(model);
		lineAttr.setLineWidth(4.0f);
		lineAttr.setLineColor(Color.yellow.darker());
				
		attrLine = new cgGraphicAttribute(model);
		attrLine.setLineWidth(1.0f);
		attrLine.setLineColor(Color.green.darker());
		
		tempAttr = new cgGraphicAttribute(model);
		tempAttr.setLineWidth(1.0f);
		tempAttr.setLineColor(Color.cyan);
		tempAttr.setFillColor(Color.cyan);

	}

	public void clear()
	{
		layer.removeAllShapes();
		repaint();
	}
	
	void removeLine(cgLine line)
	{
		layer.removeShape(line);
	}	
	
        public void addMark(int i, float t)
        {
            // Trace index i is placed at x = i + 1, so index 4 sits at x 5. Nothing is invalidated
            // or repainted here.
            cgSymbol symbol = new cgSymbol(i+1, t, 2.0, 2.0, 5, dpainter, false, true);
            symbol.setAttribute(attr);
            layer.addShape(symbol);
        }
        
        public void moveMark(float it, float t)
        {
            // Linear scan that moves only the first symbol whose x lies within 0.1 of it to time
            // t, keeping its x. Non-symbol shapes such as the set line are skipped, and the layer
            // is invalidated even when nothing matches.
            int n = layer.getTotalShapes();
            for(int i=0; i<n; i++)
            {
                cgShape shape = layer.getShape(i);
                if(shape instanceof cgSymbol)
                {
                    cgSymbol symbol = (cgSymbol)shape;
                    float it0 = (float)symbol.getAnchorX();
                    if(Math.abs(it-it0) < 0.1f)
                    {
                        symbol.setAnchor(it0, t);
                        break;
                    }
                }
            }
            layer.invalidateLayer();
        }        
           
        public void clearTraceLine()
        {
            lineLayer.removeAllShapes();
        }
	
		public void addTraceLine(int i, float t)
	{
		// Vertical bar from time 0 to t at the same i + 1 position addMark uses.
		cgLine line = new cgLine(i + 1, 0., i + 1, t);
		line.setAttribute(lineAttr);
		lineLayer.addShape(line);
	}
	
		/**
		 * Refresh step for trace lines: the other addTraceLine and clearTraceLine do not repaint,
		 * so call this after a batch of them.
		 */
		public void addTraceLine()
	{
		lineLayer.invalidateLayer();
		repaint();
	}

	/**
	 * After this, layer and attr are null, so the mark and line methods cannot be used. lineLayer
	 * and tempLayer stay set.
	 */
	public void dispose(){
		model = null;
		layer = null;
		spainter = null;
		cpainter = null;
		ppainter = null;
		dpainter = null;
		attr = null;
		this.line = null;
		
	}


    void setLine(float o1, float t1, float o2, float t2)
    {
        // Only one such line is kept: any previous one is removed before the new one is added to
        // the marks layer.
        removeLine();
        line = new cgLine(o1, t1, o2, t2);
        line.setAttribute(attrLine);
        layer.addShape(line);
        layer.invalidateLayer();        
    }
    
    public void removeLine()
    {
        if(line != null)
        {
                layer.removeShape(line);
                line = null;        
        }
    }
    
    public void clearTempPolygon()
    {
        tempLayer.removeAllShapes();
        repaint();
    }
	
		public void drawTempLine(float x1, float y1, float x2, float y2)
    {
        // The temp layer holds at most this one line, which is replaced on every call.
        tempLayer.removeAllShapes();
			 cgLine lne = new cgLine(x1, y1, x2, y2);
        lne.setAttribute(tempAttr);
        tempLayer.addShape(lne);
        repaint();
    }
}
