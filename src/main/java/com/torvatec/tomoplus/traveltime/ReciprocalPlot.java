package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.tomoplus.timepicker.TimePickerFrame;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.border.EtchedBorder;

/**
 * Plot of reciprocal errors; shots can be picked and removed with a polygon.
 */
public class ReciprocalPlot extends TravelTimePlot 
	                        implements MouseListener,MouseMotionListener {
	/**
	 * Vector to store the picked points for making an error polygon.
	 */
	private Vector <Point> errorPoints = new Vector<Point>();
	/**
	 * The layer for holding a polygon as a line.
	 */
	private cgShapeListLayer lineLayer;
	/**
	 * Red color attribute for drawing shot symbols.
	 */
	private cgGraphicAttribute redColor;
	/**
	 * Blue color attribute for drawing the current shot symbol.
	 */
	private cgGraphicAttribute blueColor;
	/**
	 * line attribute.
	 */
	private cgGraphicAttribute lineAttr;
	/**
	 * Number of polygon points.
	 */								
	private int clickCount = 0;
	/**
	 * Starting X coordinate when making a new line for a polygon.
	 */
	private float startX;
	/**
	 * Starting Y coordinate when making a new line for a polygon.
	 */
	private float startY;
	/**
	 * True if mouse dragging.
	 */
	private boolean isDragged = false;
	/**
	 * Size of dots for shot points.
	 */
	int symbSize;	
	/**
	 * Constructor
	 * @param view:  Travel time view
	 */		
	
	public ReciprocalPlot(TravelTimeView view) {
		
		super.view = view;

		// Both sizes zero means the frame size is unset, so a fixed default is used. Otherwise an
		// 800 by 600 frame gives a 622 by 322 plot.
		if (view.frameW == 0. && view.frameH == 0.) {
			
			viewW = 560;
			viewH = 288;

		} else {
			
			viewW = view.frameW -178;
			viewH = view.frameH - 278;
		}
						
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);		
		addKeyListener(this);	
		this.setBorder(new EtchedBorder(Color.gray,Color.gray));
	}	
	/**
	 * Display the source receiver index.
	 * The receiver distance and travel time is
	 * displayed at the mouse status line.
	 * @param x0: X Coordinate in user's units
	 * @param t0: Travel time in seconds
	 * @return ID of shot ID
	 */		
	@Override
	public int displayErrorID(float x0,float t0) {
		
		shotdata tError[] = null;
			
		if (view.fr.update == 1) {
			
			tError = view.doc.tError;
			// seqNumber is refreshed only in this mode; mouseClicked passes it on to the picker.
			seqNumber = view.doc.currentShot;
		} 
		else if (ViewType.type == ViewType.SHOTRMS) {
						
			tError = view.overlayDoc.tError;
		}
			
		if (tError == null) return -1;
			
		int size  = tError.length;
		int i = 0;	
		// Match tolerance is 1% of each axis range; e.g. an x range of 0..500 gives dx = 5.
		float dx  = (_xMax-_xMin)/100f;
		float dt  = (_zMax-_zMin)/100f;
			
		for (i=0; i<size; i++) {
								
			float x = tError[i].sx;
			float t = tError[i].rt;
				
			// The first shot within tolerance wins, not the nearest. Each shot tested before it
			// sends the plain position to the status line.
			if (Math.abs(x - x0) < dx && Math.abs(t - t0) < dt) {
										
				view.mouseMoved(tError[i].shotID,x0,t0);
				break;
					
			} else {
					
				view.mouseMoved(x0,t0);
			}
		}	
		
		// i reaches size only when no shot matched.
		if (i < size)
			return tError[i].shotID;
		else
			return -1;			
	}
	
	/**
	 * Check the shot id near the given point and show it at the status line.
	 */	
	@Override
	public void checkShotID(float x0,float t0) {
						
		shotdata shots[] = view.doc.getShots();		
		int size = shots.length;
		float dx0 = (_xMax - _xMin)/100.0f;
		float dt0 = (_zMax - _zMin)/100.0f;
				
		int sID = -1;
		float minx = Float.MAX_VALUE;
		
		for (int i = 0; i < size; i++) {
				
			float dx = Math.abs(shots[i].sx - x0);
			float dt = Math.abs(shots[i].rt - t0);				
					
			// Among shots inside the 1% box, keeps the one with the smallest horizontal distance;
			// time distance only filters.
			if (dx < dx0 && dt < dt0 && minx > dx) {
				
				  sID  = shots[i].shotID;
				  minx = dx;
			}				
		}
				
		if (sID != -1) {
			
			view.mouseMoved(sID,x0,t0);
		}		
	}	
				
	/**
	 * Check if Picker Window is open.
	 */
	public boolean isPickerWindowOpen() {
    	
    	Vector clist = FileNameManager.getComponentList();
    	TimePickerFrame pickFrame = null;
		        	
    	for (int i=0;i<clist.size();i++) {
       		if (clist.get(i) instanceof TimePickerFrame) {
       			pickFrame = (TimePickerFrame) clist.get(i);
       		}
    	}   
    	
    	if (pickFrame == null) 
    		return false;
    	else
    		return true;
    }		

	/**
	 * Adds the scroll offset so the mouse position is in full plot pixels, then scales linearly.
	 * Example: an x range of 0..100 over a 500 pixel wide plot with mx = 250 gives x = 50.
	 */
	private float[] convertMouse2Model(MouseEvent me) {
		
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		
		Dimension d = _plotView.getLimits();
		
		float xV = _xMin + (_xMax - _xMin)*mx/(float)d.getWidth();
		float zV = _zMax - (_zMax - _zMin)*my/(float)d.getHeight();
		
		// Without isReverse, time grows downward from _zMin at the top; with it, _zMax sits at the
		// top.
		if (!isReverse)
			zV = _zMin + (_zMax - _zMin)*my/(float)d.getHeight();
		
		return new float[]{xV, zV};
	}
	
	/**
	 * Display the source receiver coordinates.
	 * The receiver distance and travel time is
	 * displayed at the mouse status line.
	 * @param me: Mouse event
	 */
	@Override
	public void mouseMoved(MouseEvent me) {
		
		float[] xz = convertMouse2Model(me);
		
		if (view.fr.update == 1 || ViewType.type == ViewType.SHOTRMS)  
			displayErrorID(xz[0], xz[1]);
		
		else {
		
			view.mouseMoved(xz[0], xz[1]);
			view.fr.update = 0;
		} 
	}
	
	/**
	 * @param me: Mouse event
	 */
	@Override
	public void mouseClicked(MouseEvent me) {
			
		// Exact equality: only meta with no other modifier triggers fit.
		if (ViewType.type == ViewType.RESIZE 
				&& me.getModifiers() == InputEvent.META_MASK) {			
						
			fit(true);			
							
		} else if (ViewType.type == ViewType.REMOVE_POOR) {
			// ignore mouse click					
		} else { 		
			
			float[] xz = convertMouse2Model(me);
			checkShotID(xz[0], xz[1]);
			// Runs after checkShotID, so its status text is the last one shown and seqNumber is
			// current for the picker update.
			int sid = displayErrorID(xz[0], xz[1]);
							
			Debug.printMessage("Synchronize the shot " + sid +" with picker window");
			
			if (isPickerWindowOpen())
				updateCurrentClicked(seqNumber, sid);	
		}
	}

	/**
	 * Process mouse press event.
	 * @param me: Mouse event
	 */		
	@Override
	public void mousePressed(MouseEvent me) {
			
		if (ViewType.type == ViewType.RESIZE) {
			
			float[] xz = convertMouse2Model(me);			
			initRectangle(xz[0], xz[1]);
			
		} else if (ViewType.type == ViewType.REMOVE_POOR) {
						
			float[] xz = convertMouse2Model(me);
			
			// Only button 1 alone adds a point. Any other button, or an added modifier, closes the
			// polygon.
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
				
				addErrorPoint(xz[0], xz[1]);
				
			} else {
				
				closeErrorPolygon();
			}
		} 	else {
			// ignore mouse press			
		}
	}
	
	/**
	 * @param me: Mouse event
	 */		
	@Override
	public void mouseDragged(MouseEvent me) {
					
		if (me.getModifiers() == InputEvent.META_MASK) return;
				
		if (ViewType.type == ViewType.RESIZE) {
						
			float[] xz = convertMouse2Model(me);
			drawRectangle(xz[0], xz[1]);
			isDragged = true;			
		} 
	}
	
	/**
	 * Process mouse release event
	 * @param me: Mouse event
	 */		
	@Override
	public void mouseReleased(MouseEvent me) {
				
		// Only mouseDragged sets isDragged, so a click without motion applies no rectangle.
		if (isDragged && me.getModifiers() != InputEvent.META_MASK)  {
			
			isDragged = false;
			
			if (ViewType.type == ViewType.RESIZE) {
								
				float[] xz = convertMouse2Model(me);				
				scaleRectangle(xz[0], xz[1]);
			}
		}	
	}
	
	/**
	 * Empty mouse entered event.
	 */		
	@Override
	public void mouseEntered(MouseEvent me) {

	}
	 
	/**
	 * Empty mouse exited event.
	 */		
	@Override
	public void mouseExited(MouseEvent me) {

	}

	/**
	 * Key pressed event.
	 * @param ke: Key event
	 */		
	@Override
	public void keyPressed(KeyEvent ke) {
		
		if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
			ke.getKeyCode() == KeyEvent.VK_DELETE) {
			
			deletePickedLine();			
		}
	}
	
	/**
	 * Delete a picked line.
	 */		
	private void deletePickedLine() {
				    
	    if (clickCount < 0) return;
	    
	    // No open polygon, or a closed one whose closing line is still drawn: everything is
	    // cleared.
	    if (clickCount == 0) {
	    	
	    	errorPoints.clear();	    	
	    	lineLayer.removeAllShapes();
	    	
	    } else {
	    	
	    	// n points are drawn as one dot plus n - 1 lines, so the last point's shape is at
	    	// index n - 1.
	    	lineLayer.removeShape(lineLayer.getShape(clickCount-1));
	    	errorPoints.removeElementAt(clickCount-1);
	    	clickCount--; 	    
	    	
	    	// The next line starts from the new last point. With none left, the next click draws a
	    	// fresh dot.
	    	if (clickCount >0) {
	    		
	    		Point p = errorPoints.get(clickCount-1);
	    		startX = p.x;
	    		startY = p.y;
	    	}
	    }
	}
	
	/**
	 * Key released event.
	 * @param ke: Key event
	 */		
	@Override
	public void keyReleased(KeyEvent ke) {
		
	}
	/**
	 * Key typed event.
	 * @param ke: Key event
	 */		
	@Override
	public void keyTyped(KeyEvent ke) {
	
	}	
	
	/**
	 * Remove shots within polygon.
	 */
	private void removeShotsWithID(Vector points) {
				
		// Cleared first so only shots inside this polygon reach removeShot.
		view.shotIDs.clear();

		shotdata tError[] = view.doc.tError;
		
		if (ViewType.type == ViewType.SHOTRMS) 
            tError = view.overlayDoc.tError;
						
		if (tError == null) {
			Debug.printMessage("NO shots to be removed");
			return;
		}	
		
		int size  = tError.length;		
		
		for (int i=0; i<size; i++) {
						
			float x = tError[i].sx;
			float t = tError[i].rt;
			
			if (inPolygon(x, t, points)) {
				                     
				Integer ID = new Integer(tError[i].shotID);
				view.shotIDs.add(ID);
			}
		}
		
		if (view.shotIDs.size() > 0) view.removeShot(true); 
	}	
	
	/**
	 * Close the error polygon and remove the shots inside it.
	 * Clears the drawn shapes when no point has been picked.
	 */
	private void closeErrorPolygon() {
		
		if (clickCount == 0) {
													
			if (lineLayer != null) lineLayer.removeAllShapes();			
			return;
		}
				
		// Reset first so the next button 1 press starts a new polygon.
		clickCount = 0;
		
		Point p = errorPoints.get(0);
		p.ishot = view.doc.currentShot;
				
		cgLine line = new cgLine(startX, startY, p.x, p.y);			
		line.setAttribute(lineAttr);		
		lineLayer.addShape(line);
							
		Debug.printMessage("Remove selected shots with polygon");
		removeShotsWithID(errorPoints);				
		// Cleared only after removeShotsWithID has used the points.
		errorPoints.clear();
	}
	
	/**
	 * Process picked point for error polygon.
	 */
	private void addErrorPoint(float x, float y) {
        
        // Create the polygon layer on first use
		
		if (lineLayer == null) {
			
			lineLayer = new cgShapeListLayer();
			addLayer(lineLayer);
			
			lineAttr = new cgGraphicAttribute();
			lineAttr.setLineStyle(1);
			lineAttr.setLineWidth((float)1.0);
			lineAttr.setLineColor(Color.blue);
		}
		
		clickCount++;

		// The first point has no predecessor, so it is shown as a dot.
		if (clickCount == 1) {
			
			cgSymbol symbol = new cgSymbol(x, y, 2.0, 2.0,
                    5,
                    new DotSymbolPainter(),
                    false,
                    true);
	            
			symbol.setAttribute(lineAttr);						
			lineLayer.addShape(symbol);
		}
		
		if (clickCount > 1) {
			
			cgLine line = new cgLine(startX, startY, x, y);			
			line.setAttribute(lineAttr);		
			lineLayer.addShape(line);
		}
							
		startX = x;
		startY = y;
				
		errorPoints.add(new Point(x, y));		
		// Focus lets Backspace or Delete undo the last point.
		requestFocus();
	}	
	
	/**
	 * Determine if point (x, y) is inside polygon. 
	 */	
	private boolean inPolygon(float x,float y,Vector line) {
		
		int pointCount = line.size();
		int count = 0;
		
		for (int j = 0; j<pointCount; j++) {

			int k  = j+1;
			int k0 = j-1;
			
			if (k == pointCount)
				k = 0;
			if (k0 < 0)
				k0 = pointCount - 1;
			
			Point aPoint0 = (Point)line.get(k0);
			Point aPoint1 = (Point)line.get(j);
			Point aPoint2 = (Point)line.get(k);
			float y0 = aPoint0.y;
			float x1 = aPoint1.x;
			float y1 = aPoint1.y;
			float x2 = aPoint2.x;
			float y2 = aPoint2.y;
			
			// A ray through vertex j counts once only when its neighbours lie on opposite sides. A
			// vertex at a local top or bottom counts zero, which keeps the parity right.
			if (y == y1 && x < x1) {
				
				if ((y1 > y2 && y1 < y0) || (y1 < y2 && y1 > y0)) {
					
					count++;
				}
			}
			
			// Strict comparisons skip horizontal edges and edge ends, which the vertex rule
			// handles. Example: square (0,0),(2,0),(2,2),(0,2) and point (1,1). Only the edge at x
			// = 2 lies to the right, so count is 1 and the point is inside.
			if ((y > y1 && y < y2) || (y < y1 && y > y2)) {
				
				float x0 = x1 + (x2-x1)*(y-y1)/(y2-y1);
				
				if (x < x0) {
					
					count++;
				}
			}							
		}

		// Integer division rounds an odd count down, so e differs from count only when count is
		// odd.
		int e = (count/2)*2;
		
		if (e != count)
			return true;
		else
			return false;
	}	
	

	/**
	 * Highlight the symbol of the current shot and reset the others.
	 */
	public void updateCurrentReciprocal(int currentShot) {
		
		 if (redColor == null) {
	            redColor  = new cgGraphicAttribute();
	            blueColor = new cgGraphicAttribute();
	            blueColor.setLineColor(Color.blue);
	            redColor.setLineColor(Color.red);
	        }

	        for (int i=0;i< layerModel.getTotalShapes();i++) {
	            if (layerModel.getShape(i) instanceof cgSymbol) {
	                cgSymbol symbol = (cgSymbol) layerModel.getShape(i);
	                
	                // Shot n's symbol sits at shape index n + 1. It is drawn blue at four times
	                // the size of the others.
	                if (i == currentShot + 1) {

	                    symbol.setAttribute(blueColor);
	                    symbol.setSize(symbSize*4,symbSize*4);

	                } else {

	                    symbol.setAttribute(redColor);
	                    symbol.setSize(symbSize,symbSize);
	                }
	            }
	        }
	        
	        layerModel.invalidateLayer();
	}

	/**
	 * If time picker view is open, update synchronize the change with it.
	 */
	private void updateCurrentClicked(int seqNumber, int indexId) {
		
		// Any exception here is only logged; the click itself never fails.
		try {
		    
			// A negative id means no shot was under the mouse.
			if (indexId < 0) return;
			
		    Vector clist = FileNameManager.getComponentList();
	    	TimePickerFrame pickFrame = null;
			        	
	    	for (int i=0;i<clist.size();i++) {
	       		if (clist.get(i) instanceof TimePickerFrame) {
	       			
	       			pickFrame = (TimePickerFrame) clist.get(i);
	       			break;
	       		}
	    	}   
		    
	    	updateCurrentReciprocal(seqNumber);
	    	
		    pickFrame.requestFocus();		    
		    pickFrame.app.getPickerView().updateShot(indexId);
		    
		    pickFrame.requestFocus();
		    pickFrame.toFront();
		    
		}
		catch (Exception e) {
			Debug.printMessage("error in updateCurrentClicked");
			Debug.printStackTrace(e);
		}			
	}	
}
