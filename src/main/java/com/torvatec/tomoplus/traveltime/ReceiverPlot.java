/*
 * Plots one shot's source and receivers as star symbols in model coordinates, x across and z
 * vertically, using the extent fields and models held by CommonPlot. displayView derives the
 * extent from the shot and its receivers, pads it, snaps it to multiples of 10 and rebuilds the
 * whole view with labels. switchToView pads without snapping and updates the existing model boxes
 * in place. Mouse handlers turn pixel positions plus the scroll offset into model coordinates:
 * moves go to the owning ReceiverDialog, a left drag zooms to the dragged rectangle, and a right
 * press fits the view.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.plot.RoundupUtility;
import com.torvatec.util.DistanceUnit;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class ReceiverPlot extends CommonPlot implements MouseListener, MouseMotionListener
{
	
	/** Holds value of property doc. */
	private TravelTimeDoc doc;
	private ReceiverDialog dialog;
	/**
	 * Set by a left drag and cleared on release, so a press and release without movement does not
	 * zoom.
	 */
	private boolean  isDragged = false;

	public ReceiverPlot(ReceiverDialog dialog, TravelTimeDoc doc)
	{
		super();
		this.doc = doc;
		this.dialog = dialog;
		init();
	}

	public void dispose()
	{
		doc = null;
		dialog = null;
		super.dispose();
	}


	private void init()
	{
		setViewSize(250.f,250.f);
		reverseModel(false);

		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		displayView(doc.getDisplayID());
	}
	public void displayView(int shotIndex)
	{
		shotdata shot = doc.readShot(shotIndex);
		// An unreadable shot leaves the previous view untouched.
		if(shot == null) return;

		int    nr    = shot.recCount;
		// The extent starts at the shot position, so the source symbol always lies inside the box,
		// even with no receivers.
		float xMin = shot.sx;
		float xMax = shot.sx;
		float zMin = shot.sz;
		float zMax = shot.sz;

		for(int i = 0; i<nr; i++)
		{
			if(xMin > shot.receivers[i].recX)	xMin = shot.receivers[i].recX;
			if(xMax < shot.receivers[i].recX)	xMax = shot.receivers[i].recX;
			if(zMin > shot.receivers[i].recZ)	zMin = shot.receivers[i].recZ;
			if(zMax < shot.receivers[i].recZ)	zMax = shot.receivers[i].recZ;
		}

		float xm = 0.1f*(xMax-xMin);
		float ym = 0.1f*(zMax-zMin);
		// The margin is 10% of the span but at least 1, so a single point or a row of receivers at
		// one depth still gets a nonzero range.
		if(xm < 1) xm = 1;
		if(ym < 1) ym = 1;
		 _xMin = xMin - xm;
		 _xMax = xMax + xm;
		 _zMin = zMin - ym;
		 _zMax = zMax + ym;

		 // Flooring snaps the minima down to a multiple of 10, for example 47 becomes 40. The x
		 // maximum always moves up to the next multiple, for example 650 becomes 660.
		 _zMin = ((int)Math.floor((_zMin)/10))*10;
		 _zMax = RoundupUtility.roundup(_zMax, _zMin);
		 _xMin = ((int)Math.floor((_xMin)/10))*10;
		 _xMax = ((int)((_xMax)/10)+1)*10;

		 numGrid = RoundupUtility.getBestGrid((int)_xMin, (int)_xMax);

		 DistanceUnit iunit = doc.getDistanceUnit();
		 String unitName = iunit.getLabel();
		 String vLabel = "Receiver Z Coordinate " + unitName; 
		 String hLabel = "Receiver X Coordinate " + unitName;
		 String tital = "Shot ID " + shot.shotID;
		 
		 drawingPlotModel(shot);

		 buildView(_xMin,_zMin,_xMax, _zMax, vLabel, hLabel, tital);
		 invalidate();
		 validate();
		 repaint();
	}
	/***************************************************************
	 * Switches an existing view to another shot.
	 * 
	 * @param shotIndex
	 */
	public synchronized void switchToView(int shotIndex)
	{
		shotdata shot = doc.readShot(shotIndex);
		if(shot == null) return;

		int    nr    = shot.recCount;
		float xMin = shot.sx;
		float xMax = shot.sx;
		float zMin = shot.sz;
		float zMax = shot.sz;

		for(int i = 0; i<nr; i++)
		{
			if(xMin > shot.receivers[i].recX) xMin = shot.receivers[i].recX;
			if(xMax < shot.receivers[i].recX) xMax = shot.receivers[i].recX;	
			if(zMin > shot.receivers[i].recZ) zMin = shot.receivers[i].recZ;
			if(zMax < shot.receivers[i].recZ) zMax = shot.receivers[i].recZ;
		}

		float xm = 0.1f*(xMax-xMin);
		float ym = 0.1f*(zMax-zMin);
		if(xm < 1) xm = 1;
		if(ym < 1) ym = 1;
		 
		// Unlike displayView, the padded extent is not snapped to multiples of 10 and the axis
		// labels are left as they are; only the title changes.
		updateTitle("Shot ID " + shot.shotID);
		 
		 _xMin = xMin - xm;
		 _xMax = xMax + xm;
		 _zMin = zMin - ym;
		 _zMax = zMax + ym;
	
		 // Both models get the same bounding box so they stay aligned with the new extent.
		 _modelSpace.setRect(new cgRect(_xMin, _zMin, _xMax, _zMax));
		 _model1.setBoundingBox(_modelSpace);
		 _model2.setBoundingBox(_modelSpace);

		 drawingPlotModel(shot);
		 updateView();
		
  	}
    /*************************************************************
     *  Draws the receivers and the shot as symbols.
     * @param shot
     */
    private void drawingPlotModel(shotdata shot )
    {
	 // Previous shapes are cleared first, otherwise symbols from the last shot would remain.
	 _layer.removeAllShapes();
				
	 int nReceivers = shot.recCount;
	 float shotX = shot.sx ;	 
	 float shotY = shot.sz ;			
	 StarSymbolPainter painter = new StarSymbolPainter();
				 
	 // Make symbol
	 cgGraphicAttribute attrShot = new cgGraphicAttribute();
	 attrShot.setLineColor(Color.blue);
				
	 cgGraphicAttribute attrRec = new cgGraphicAttribute();
	 attrRec.setLineColor(Color.orange);
				
	 // Reads the first recCount entries, so receivers must hold at least that many.
	 for(int i=0; i < nReceivers; i++)
	 {	 		
	 	recdata aRec = shot.receivers[i];
	 	float x = aRec.recX ;
	 	float y = aRec.recZ ;
	 	cgSymbol symbol = new cgSymbol(x, y, 4, 4, 5, painter, false, true);
	 	symbol.setAttribute(attrRec);
	 	_layer.addShape(symbol); 	 			
	 }
				
	int symbolSize = 5;
	// The shot symbol is added after all receivers and uses the same star painter, told apart only
	// by its blue line colour.
	cgSymbol symbol = new cgSymbol(shotX, shotY, 4, 4, symbolSize, painter, false, true);
	symbol.setAttribute(attrShot);
	_layer.addShape(symbol);		
				
    }
/*
 *******************************************************************************
 *    Implements the MouseListener interface.                                    *
 *******************************************************************************
 */    
  	public void mouseClicked(MouseEvent me)
	{

	}

	public void mouseEntered(MouseEvent me)
	{
		
	}
	public void mouseExited(MouseEvent me)
	{
		
	}
	public void mouseMoved(MouseEvent me)
	{
		// The scroll offset is added so the position is relative to the whole plot, not just the
		// visible part.
		int mx = me.getX()+_plotView.getViewPosition().x;
		int my = me.getY()+_plotView.getViewPosition().y;
	
		Dimension d = _plotView.getLimits();
	
		// Linear pixel-to-model mapping: with _xMin 0, _xMax 660 and a width of 330, pixel 165
		// gives x 330; pixel y 0 maps to _zMin.
		float xV = _xMin + ((_xMax - _xMin)*mx)/(float)d.getWidth();
		float zV = _zMin + ((_zMax - _zMin)*my)/(float)d.getHeight();
		
		dialog.mouseMoved(xV, zV);
	}

	public void mousePressed(MouseEvent me)
	{
		// The test is an exact match, so a right press with Shift or Ctrl held starts a rectangle
		// instead of fitting.
		if(me.getModifiers() == InputEvent.BUTTON3_MASK)
		{
 			fit(true);
 			return;
 		}

		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
	
		Dimension d = _plotView.getLimits();
	
		float xV = _xMin + ((_xMax - _xMin)*mx)/(float)d.getWidth();
		float zV = _zMin + ((_zMax - _zMin)*my)/(float)d.getHeight();
		initRectangle(xV, zV);
	}
	
	public void mouseDragged(MouseEvent me)
	{
		// Right drags are ignored, so they never set isDragged.
		if(me.getModifiers() == InputEvent.BUTTON3_MASK) return;

		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();

		float xV = _xMin + ((_xMax - _xMin)*mx)/(float)d.getWidth();
		float zV = _zMin + ((_zMax - _zMin)*my)/(float)d.getHeight();

		drawRectangle(xV, zV);
		isDragged = true;
	}

	public void mouseReleased(MouseEvent me)
	{
		if(isDragged == false)return;
		int mx = me.getX()+_plotView.getViewPosition().x;
		int my = me.getY()+_plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();

		float xV = _xMin + ((_xMax - _xMin)*mx)/(float)d.getWidth();
		float zV = _zMin + ((_zMax - _zMin)*my)/(float)d.getHeight();

		// Zooms to the rectangle from the pressed point to this one, then clears the flag for the
		// next gesture.
		scaleRectangle(xV,zV);
		isDragged = false;
	}

}
