/*
 * Draws the model builder's plot and turns mouse input on it into model coordinates and edit
 * actions. The constructor prepares the plot for the document's segyType: type 0 gets the
 * pick-view layers and a padded frame around the reflection points, and type 3 gets a color image
 * of the velocity grid. Each mouse handler converts the pointer position with getX and getZ. It
 * then either routes the position to the view's layer, object and point editing calls, chosen by
 * layerDoc.pickType, or falls back to rectangle zooming. A press, its drags and the release form
 * one gesture, and isDragged carries state from mouseDragged to mouseReleased.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.CreateImage;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ModelBuilderGridPlot extends CommonPlot 
         implements MouseListener,MouseMotionListener {
	
    /**
     * Owning view, through which every handler reads the document, layer document, pick view,
     * color map and edit operations; dispose clears it.
     */
    private ModelBuilderView view;
    /**
     * Set on every drag and reset on each press; mouseReleased acts only when it is true, so a
     * press and release without movement never finishes a move, copy, box delete or zoom.
     */
    private boolean isDragged;
    
    /**
     * Create a ModelBuilderGridPlot object
     * @param view : owning view
     * @param w : width
     * @param h : height
     */
    public ModelBuilderGridPlot(ModelBuilderView view, int w, int h) {
    	
        // Stored before init because init and the plot-model setters read view.doc and
        // view.pickView.
        this.view = view;
        init(w,h);
        
        // Only segyType 0 and 3 set up a plot model; for any other value buildView is never called
        // here.
        if(view.doc.segyType==0) {
            setPlotModel0();
        } else if(view.doc.segyType==3) {
            setPlotModel3();
        }    
    }
    
    private void init(int w, int h) {
    	
    	axisLabel = 40;
        wordWidth = 25;
        setViewSize(w,h);
        reverseModel(false);

        // Listener
        _plotView.addMouseListener(this);
        _plotView.addMouseMotionListener(this);

        // add view layer
        if(view.doc.segyType==0) {
	        // Only picking mode (segyType 0) has these layers: the points layer is added as a
	        // stacked layer, then the line, polygon and temporary rubber-band layers as ordinary
	        // layers in that order.
	        addStackedLayer(view.pickView.pointsLayer);
	        addLayer(view.pickView.lineLayer);
	        addLayer(view.pickView.polygonLayer);        
	        addLayer(view.pickView.tempLayer);
        }
    }
    
    private void setPlotModel0() 
    {
    	// Reflection points are drawn into the pick view before the frame is built.
    	view.pickView.drawReflectionPoints(view.doc.reflectionPoints);

    	String vLabel="Coordinate Z";
        String hLabel="Coordinate X";

        float xMin = view.doc.xMin;
    	float xMax = view.doc.xMax;
    	float zMin = view.doc.zMin;
    	float zMax = view.doc.zMax;
    	
    	// Pads each axis by 10% of its range on both sides so points on the edge stay inside the
    	// frame; e.g. x from 0 to 100 gives dx 10 and a frame from -10 to 110. A zero range gets
    	// no padding.
    	float dx =  0.1f*(xMax-xMin);
        float dz =  0.1f*(zMax-zMin);

        xMin -= dx;
        xMax += dx;
        zMin -= dz;
        zMax += dz;

        buildView(xMin,zMin,xMax,zMax,vLabel,hLabel, null);        
    }
    
    private void setPlotModel3() 
    {
        String vLabel="Coordinate Z";
        String hLabel="Coordinate X";

        float xMin = view.doc.xMin;
    	float xMax = view.doc.xMax;
    	float zMin = view.doc.zMin;
    	float zMax = view.doc.zMax;
    	
        Color[] color = view.colorMap.getColors();
        // Renders the velocity grid into _layer, mapping values between the color map's min and
        // max onto its colors; this frame is not padded, so the image spans it exactly.
        new CreateImage(_layer,color,view.doc.grid,xMin,zMin,xMax,zMax,
        		view.colorMap.getMinV(),view.colorMap.getMaxV());
        buildView(xMin,zMin,xMax,zMax,vLabel,hLabel,null);
    }    
    
    public void dispose() {
    	// Drops the view reference before the base class releases its own resources.
    	view = null;
    	super.dispose();
    }
    
    private float getX(MouseEvent me) {
    	// Adds the viewport scroll offset to get the pixel within the whole plot, then maps it
    	// linearly onto _xMin.._xMax over the full plot width; e.g. range -10 to 110, width 600
    	// and pixel 300 give -10 + 120*300/600 = 50.
    	float mx = (float)(me.getX()+_plotView.getViewPosition().x);
        Dimension d = _plotView.getLimits();
        float xV = _xMin+(_xMax-_xMin)*mx/(float)d.getWidth();
        return xV;
    }
    
    private float getZ(MouseEvent me) {
    	// Same mapping vertically: pixel 0 maps to _zMin, so z grows downward on screen.
    	float my = (float)(me.getY()+_plotView.getViewPosition().y);
        Dimension d = _plotView.getLimits();
        float zV = _zMin+(_zMax-_zMin)*my/(float)d.getHeight();
        return zV;
    }
    
    public void mouseMoved(MouseEvent me) 
    {
    	// Events can arrive before the plot component exists, or in picking mode without a layer
    	// document; both cases are ignored.
    	if(_plotView==null) return;
        if(view.doc.segyType==0 && view.layerDoc==null) return;
    	
        float xV = getX(me);
        float zV = getZ(me);  
        
        if(view.doc.segyType==0) {
        	// While adding a layer or object, draws a rubber-band line from the last picked point
        	// to the pointer; nothing is drawn until one point exists.
        	if(view.layerDoc.pickType==view.layerDoc.ADDLAYER ||
        	   view.layerDoc.pickType==view.layerDoc.ADDOBJECT) 
	        {
	            if(view.layerDoc.points.size()>0) {
	                Point p = (Point)view.layerDoc.points.get(view.layerDoc.points.size()-1);
	                view.pickView.drawTempLine(p.x, p.y, xV, zV);
	            }
	        } 
	        view.statusUpdate(xV, zV, "");
        } else if(view.doc.segyType==3){
        	// In the tomo model view the velocity at the pointer is looked up and shown in the
        	// status bar.
        	float v = view.doc.getVelocity(xV, zV);
        	view.statusUpdate(xV, zV, "Velocity "+v);
        }
    }
    
    public void mouseClicked(MouseEvent me) {
    	
    	// segyType 3 is tested first, so layerDoc is read only in the other modes.
    	if(view.doc.segyType==3 || 
    	    (view.layerDoc.pickType==view.layerDoc.NONFUNCTION ||
         	view.layerDoc.pickType==view.layerDoc.MAGNIFY )) {
	        // The modifiers must equal META_MASK exactly; in AWT META_MASK has the same value as
	        // BUTTON3_MASK, so a plain right click also fits the plot, while holding any extra
	        // modifier key does not.
	        if(me.getModifiers()==InputEvent.META_MASK) {
	            fit(true);
	        }
    	}
    }
    
    public void mousePressed(MouseEvent me) {
    	
    	// Each gesture starts undragged; mouseDragged sets the flag once the pointer moves.
    	isDragged = false;
    	
        float xV = getX(me);
        float zV = getZ(me);     
        
        // Pick types 0 and 11 (and the tomo model view) fall through to the default handling
        if(view.doc.segyType!=3 && view.layerDoc.pickType!=view.layerDoc.NONFUNCTION 
        && view.layerDoc.pickType!=view.layerDoc.MAGNIFY )  {
            if(view.layerDoc.pickType==view.layerDoc.ADDLAYER) {
                // In each edit mode a meta (or right-button) press finishes the operation, and any
                // other press adds to it at the picked coordinates.
                if(me.getModifiers()==InputEvent.META_MASK) {
                    view.addLayerFinal();
                } else {
                    view.addLayer(xV, zV);
                }
                return;
            	
            } else if(view.layerDoc.pickType==view.layerDoc.ADDOBJECT) {
                if(me.getModifiers()==InputEvent.META_MASK) {
                    view.addObjectFinal();
                } else {
                    view.addObject(xV, zV);
                }
                return;
            	
            } else if(view.layerDoc.pickType==view.layerDoc.DELETELAYER) {
                view.deleteLayer(xV, zV);
                return;

            } else if(view.layerDoc.pickType==view.layerDoc.COPYLAYER) {
                if(me.getModifiers()==InputEvent.META_MASK) {
                    view.copyLayerDXDZ(xV, zV);
                } else {
                    view.copyLayer(xV, zV);
                }
                return;
                
            } else if(view.layerDoc.pickType==view.layerDoc.MOVELAYER) {
                if(me.getModifiers()==InputEvent.META_MASK) {
                    view.moveLayerDXDZ(xV, zV);
                } else {
                    view.moveLayerInit(xV, zV);
                }
                return;
                
            } else if(view.layerDoc.pickType==view.layerDoc.ADDPOINT) {
                if(me.getModifiers()==InputEvent.META_MASK) {
                    view.point_final();
                } else {
                    view.layerDoc.pointdoc.addPoint(xV, zV);
                }
                return;

            } else if(view.layerDoc.pickType==view.layerDoc.MOVEPOINT) {
            	if(me.getModifiers()==InputEvent.META_MASK) {
                    view.point_final();
                } else {
                    view.layerDoc.pointdoc.movePoint_init(xV, zV);
                    // Focus goes to the view while a point is being moved.
                    view.requestFocus();
                }
                return;
            	
            } else if(view.layerDoc.pickType==view.layerDoc.DELETEPOINT) {
                if(me.getModifiers()==InputEvent.META_MASK) {
                    view.point_final();
                } else {
                    view.layerDoc.pointdoc.deletePoint(xV, zV);
                    // After deleting the point at the press, the box delete starts: the rectangle
                    // is anchored here and the anchor is kept in layerDoc.X0/Y0 for mouseReleased.
                    initRectangle(xV, zV);
                    view.layerDoc.X0 = xV;
                    view.layerDoc.Y0 = zV;
                }
                return;
                
            } else if(view.layerDoc.pickType==view.layerDoc.SMOOTHLINE) {
            	view.smoothLayer(xV,zV);
            	return;
            }
            // Pick types not listed above consume the press without action, so no zoom rectangle
            // starts in edit modes.
            return;
        }
        
        // Default 
        if(me.getModifiers()==InputEvent.BUTTON1_MASK)  {
            initRectangle(xV, zV);
            return;
        }
    }
    
    public void mouseDragged(MouseEvent me) {

    	isDragged = true;
    	
    	float xV = getX(me);
        float zV = getZ(me);  
        // The status bar shows coordinates on every drag, in every mode.
        view.statusUpdate(xV, zV, "");

        if(view.doc.segyType!=3 && view.layerDoc.pickType!=view.layerDoc.NONFUNCTION
        && view.layerDoc.pickType!=view.layerDoc.MAGNIFY) {
            // Copy and move share the same drag handling; they differ only at press and release.
            if(view.layerDoc.pickType==view.layerDoc.MOVELAYER ||
            	view.layerDoc.pickType==view.layerDoc.COPYLAYER) {
                view.moveLayerMove(xV, zV);
                return;
                
            } else if(view.layerDoc.pickType==view.layerDoc.DELETEPOINT) {
                drawRectangle(xV, zV);
                return;
            	
            } else if(view.layerDoc.pickType==view.layerDoc.MOVEPOINT) {
                view.layerDoc.pointdoc.movePoint_moving(xV, zV);
                return;
            }
            return;
        }
        
        // Default
        if(me.getModifiers()==InputEvent.BUTTON1_MASK) {
            drawRectangle(xV, zV);
        }
    }
    
    public void mouseReleased(MouseEvent me) {
    	
    	// A release after a drag clears the flag here so the next gesture starts fresh.
    	if(!isDragged) return;
    	else isDragged = false;
    	
    	float xV = getX(me);
        float zV = getZ(me);
        
        if(view.doc.segyType!=3 && view.layerDoc.pickType!=view.layerDoc.NONFUNCTION 
        && view.layerDoc.pickType!=view.layerDoc.MAGNIFY ) {
            if(view.layerDoc.pickType==view.layerDoc.COPYLAYER) {
                view.copyLayer_final();
                return;
            	
            } else if(view.layerDoc.pickType==view.layerDoc.MOVELAYER) {
                view.moveLayerFinal();
                return;

            } else if(view.layerDoc.pickType==view.layerDoc.MOVEPOINT) {
                view.layerDoc.pointdoc.movePoint_final(xV,zV);
                return;
            	
            } else if(view.layerDoc.pickType==view.layerDoc.DELETEPOINT) {
                // The rectangle is erased, then every point in the box between the press anchor
                // (X0, Y0) and the release point is deleted.
                clearRectangle();
                view.layerDoc.pointdoc.deletePoint(view.layerDoc.X0, view.layerDoc.Y0, xV, zV);
                return;
            }
            return;
        }
        
        // Default
        if(me.getModifiers()==InputEvent.BUTTON1_MASK) {
            // A plain left-button drag ends by zooming to the rectangle from the press point to
            // here.
            scaleRectangle(xV,zV);
        }         
    }
    
    public void mouseExited(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}

}
