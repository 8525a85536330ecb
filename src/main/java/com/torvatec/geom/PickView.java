/*
 * Overlays one trace display with five shape layers in a single container model. Vertical lines
 * mark dead and reversed traces, and square symbols mark travel-time picks and shot times; both
 * use x = trace index + 1. A vertical arrow marks the shot flag, and a reused line shows velocity.
 * Colors, widths and sizes come from the shared PlotParameters object. After those values change,
 * setColor and setThickness apply them again, and a zero width or size hides the layer. Each
 * setter clears its layer before adding shapes and then repaints.
 */
package com.torvatec.geom;

import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgArrow;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.cgTransformation;

/**
 * Overlay layers for a trace display
 * deadLineLayer: show dead and reversed traces
 * pickerLayer: show pick
 * shotTimeLayer: show shot relocated time
 * shotFlagLayer: show shot flag
 * tempLayer: show velocity line
 */

public class PickView extends CommonView {
    private PlotParameters plotParameters;
	cgContainerModel model;
	cgShapeListLayer deadLineLayer, pickerLayer, shotTimeLayer, shotFlagLayer, tempLayer;
	cgGraphicAttribute deadLineAttr, reverseLineAttr, pickerAttr, shotTimeAttr, shotFlagAttr;
	/**
	 * A single instance is moved by drawVelocityLine and added to tempLayer only when it is not
	 * already there.
	 */
	cgLine velocityLine;
	
	public PickView(PlotParameters plotParameters){
		this.plotParameters = plotParameters;
		model=new cgContainerModel();
		setModel(model);
		setTransformation(new cgTransformation());
		
		deadLineLayer=new cgShapeListLayer();
		pickerLayer=new cgShapeListLayer();
		shotTimeLayer=new cgShapeListLayer();
		shotFlagLayer=new cgShapeListLayer();
		tempLayer=new cgShapeListLayer();
		
		model.addLayer(deadLineLayer);
		model.addLayer(pickerLayer);
		model.addLayer(shotTimeLayer);
		model.addLayer(shotFlagLayer);
		model.addLayer(tempLayer);
		
		deadLineAttr=new cgGraphicAttribute(model);
		deadLineAttr.setLineWidth(plotParameters.deadTraceThickness);
		deadLineAttr.setLineColor(plotParameters.deadTraceColor);

		reverseLineAttr=new cgGraphicAttribute(model);
		reverseLineAttr.setLineWidth(plotParameters.deadTraceThickness);
		reverseLineAttr.setLineColor(plotParameters.reverseTraceColor);

		
		pickerAttr=new cgGraphicAttribute(model);
		pickerAttr.setLineWidth(1);
		pickerAttr.setLineColor(plotParameters.travelTimeColor);
		pickerAttr.setFillColor(plotParameters.travelTimeColor);

		shotTimeAttr=new cgGraphicAttribute(model);
		shotTimeAttr.setLineWidth(1);
		shotTimeAttr.setLineColor(plotParameters.shotTimeColor);
		shotTimeAttr.setFillColor(plotParameters.shotTimeColor);

		shotFlagAttr=new cgGraphicAttribute(model);
		shotFlagAttr.setLineWidth(plotParameters.shotFlagThickness);
		shotFlagAttr.setLineColor(plotParameters.shotFlagColor);

		cgGraphicAttribute attrTemp=new cgGraphicAttribute(model);
		attrTemp.setLineWidth(plotParameters.velocityThickness);
		attrTemp.setLineColor(plotParameters.velocityColor);
		velocityLine=new cgLine(0,0,0,0);		
		velocityLine.setAttribute(attrTemp);
		
		// tempLayer never has its visibility changed here, so the velocity line shows whenever it
		// is present.
		deadLineLayer.setVisible(plotParameters.deadTraceThickness!=0);
		pickerLayer.setVisible(plotParameters.travelTimeSize!=0);
		shotTimeLayer.setVisible(plotParameters.shotTimeSize!=0);
		shotFlagLayer.setVisible(plotParameters.shotFlagThickness!=0);
	}
	/**
	 * The velocity line keeps the color it was given at construction.
	 */
	public void setColor(){
		deadLineAttr.setLineColor(plotParameters.deadTraceColor);
		reverseLineAttr.setLineColor(plotParameters.reverseTraceColor);
		pickerAttr.setLineColor(plotParameters.travelTimeColor);
		pickerAttr.setFillColor(plotParameters.travelTimeColor);
		shotTimeAttr.setLineColor(plotParameters.shotTimeColor);
		shotTimeAttr.setFillColor(plotParameters.shotTimeColor);
		shotFlagAttr.setLineColor(plotParameters.shotFlagColor);
		repaint();
	}
	/**
	 * Symbols that already exist are resized in place, so there is no need to rebuild the pick and
	 * shot-time layers.
	 */
	public void setThickness(){
		deadLineAttr.setLineWidth(plotParameters.deadTraceThickness);
		reverseLineAttr.setLineWidth(plotParameters.deadTraceThickness);
		shotFlagAttr.setLineWidth(plotParameters.shotFlagThickness);
		symbolSizeUpdate(pickerLayer, plotParameters.travelTimeSize);
		symbolSizeUpdate(shotTimeLayer, plotParameters.shotTimeSize);
		
		deadLineLayer.setVisible(plotParameters.deadTraceThickness!=0);
		pickerLayer.setVisible(plotParameters.travelTimeSize!=0);
		shotTimeLayer.setVisible(plotParameters.shotTimeSize!=0);
		shotFlagLayer.setVisible(plotParameters.shotFlagThickness!=0);
		repaint();
	}
	/**
	 * For trace i, draws a line from t1 to t2 at x = i+1, so the first trace sits at x = 1. Code 2
	 * uses the dead style, code 9 uses the reverse style, and any other code draws nothing.
	 */
	public void setDeadLine(GeomTraceData[] traceData, float t1, float t2){
		deadLineLayer.removeAllShapes();
		int n=traceData.length;
        GeomTraceData data;
        cgLine line;
        for (int i=0; i<n; i++){
            data=traceData[i];
            if(data.identificationCode == 2){
                line =  new cgLine(i+1, t1, i+1, t2);
                line.setAttribute(deadLineAttr);
                deadLineLayer.addShape(line);                
            }
            else if(data.identificationCode == 9){
                line =  new cgLine(i+1, t1, i+1, t2);
                line.setAttribute(reverseLineAttr);
                deadLineLayer.addShape(line);                
            }
        }
        repaint();
    }
    public void drawVelocityLine(float x1, float y1, float x2, float y2){
	    velocityLine.setLine(x1, y1, x2, y2);
		if(!tempLayer.containsShape(velocityLine)) 
			tempLayer.addShape(velocityLine);
		repaint();
    }
	public void clearVelocityLine(){
		tempLayer.removeAllShapes();
		repaint();
	}
	public void clearAll(){
		deadLineLayer.removeAllShapes();
		pickerLayer.removeAllShapes();
		shotTimeLayer.removeAllShapes();
		shotFlagLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		repaint();
	}
	public void clearShotRelocationTime(){
		shotTimeLayer.removeAllShapes();
		shotFlagLayer.removeAllShapes();
		tempLayer.removeAllShapes();
		repaint();
	}
	public void setTraveltime(GeomTraceData[] traceData){
		pickerLayer.removeAllShapes();
		int size = plotParameters.travelTimeSize;
		SquareSymbolPainter painter=new SquareSymbolPainter();
        int n=traceData.length;
        GeomTraceData data;
        cgSymbol symbol;
        for (int i=0; i<n; i++){
            data=traceData[i];
            // The negated comparison also skips NaN, not only negative times.
            if(!(data.traveltime>=0))continue;
			symbol = new cgSymbol(i+1, data.traveltime, size, size, 5, painter, false, true); 
			symbol.setAttribute(pickerAttr);
			pickerLayer.addShape(symbol);            
        }
        repaint();
    }
    public void setShotTime(GeomTraceData[] traceData){
		shotTimeLayer.removeAllShapes();
		// A null array only clears the layer. Unlike travel times, every shot time gets a symbol,
		// including negative ones.
		if(traceData==null)return;
		int size = plotParameters.shotTimeSize;
		SquareSymbolPainter painter=new SquareSymbolPainter();
        int n=traceData.length;
        GeomTraceData data;
		cgSymbol symbol;
        for (int i=0; i<n; i++){
            data=traceData[i];
			symbol = new cgSymbol(i+1, data.shottime, size, size, 5, painter, false, true); 
			symbol.setAttribute(shotTimeAttr);
			shotTimeLayer.addShape(symbol);            
        }
        repaint();
    }
    public void setShotFlag(float x, float dt){
			shotFlagLayer.removeAllShapes();
            // The arrow runs vertically from time dt to time 0 at x.
            cgArrow arrow =  new cgArrow(x, dt, x, 0, 10, 90, 30, 103, 202);
            arrow.setAttribute(shotFlagAttr);
            shotFlagLayer.addShape(arrow);                
            repaint();
    }
	/**
	 * The layer must hold only cgSymbol shapes. Only the first shape's size is checked; if it
	 * already matches, the others are assumed to match as well and are left unchanged.
	 */
	private void symbolSizeUpdate(cgShapeListLayer layer, int size){
		int n=layer.getTotalShapes();
		if(n>0){
			cgSymbol symbol=(cgSymbol)layer.getShape(0);
			if(size!=(int)symbol.getWidth() || size!=(int)symbol.getHeight()){
				for(int i=0;i<n;i++){
					 symbol=(cgSymbol)layer.getShape(i);
					 symbol.setSize(size, size);
				}
			}
		}
	}
	/**
	 * Drops every reference, so calling any other method of this view afterwards throws
	 * NullPointerException.
	 */
	public void dispose(){
		model=null;
		deadLineLayer=null;
		pickerLayer=null;
		shotTimeLayer=null;
		shotFlagLayer=null;
		tempLayer=null;
		deadLineAttr=null;
		reverseLineAttr=null;
		pickerAttr=null;
		shotTimeAttr=null;
		shotFlagAttr=null;
		velocityLine=null;
		System.gc();		
	}
}
