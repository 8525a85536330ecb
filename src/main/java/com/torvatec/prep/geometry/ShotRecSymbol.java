/*
 * Draws one symbol per shot, per receiver, or per shot-receiver midpoint of a GeometryDoc, chosen
 * by which of the two collections the constructor keeps. render walks the chosen points and places
 * the symbol box at each one under the renderer's current transformation. It then hands a fitted
 * transformation to the painter. getBoundingBox reports the document's overall coordinate extent,
 * grown by the symbol size. The first-shot-only and shot-interval setters change only the midpoint
 * drawing and take effect on the next render.
 */
package com.torvatec.prep.geometry;

import com.quavilio.jcarnac2d.model.interfaces.cgModelRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgShapeRenderer;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ShotRecSymbol extends cgSymbol
{
	/**
	 * These point to the document's own collections rather than copies, and whichever one is left
	 * null decides the branch render takes.
	 */
	private ArrayList<GeometryShotData> shotList;
	private HashMap<Integer,GeometryReceiverData> receiverMap;
	
	private GeometryDoc gdoc;
	/**
	 * When true, midpoint drawing stops after the first shot drawn.
	 */
	private boolean firstShot =false;
	/**
	 * Step between shots used for midpoints; 1 draws every shot.
	 */
	private int iterForMidPtr=1;	

	public ShotRecSymbol(GeometryDoc doc, int srType, double w, double h, int alignment, cgSymbolPainter painter)
	{
		// The symbol is built at the origin because each point's position is supplied at render
		// time instead.
		super(0,0,w,h,alignment,painter,false,true);
		
		// 1 = shots only, 2 = receivers only, otherwise both (midpoints)
		if(srType==1)
			shotList = doc.shotList;
		else if(srType==2)
			receiverMap = doc.receiverMap;
		else
		{
			shotList = doc.shotList;
			receiverMap = doc.receiverMap;
		}
		// Kept for geomType and the coordinate extents read in render and getBoundingBox.
		gdoc = doc;
	}
        
        public ShotRecSymbol(GeometryDoc doc, int srType, double w, double h, int alignment, cgSymbolPainter painter,int shotInterval)
        {
                this(doc,srType,w,h,alignment,painter);
                // Replaces the default step of 1 left by the delegated constructor.
                iterForMidPtr = shotInterval;
        }

	/**
	 * @see cgSymbol#render
	 * 
	 */
	public void render(cgShapeRenderer renderer, cgRect rect) 
	{
		if (!isVisible() || getAttribute() == null || _painter == null) return;

		// Points are placed with this saved transformation. A model renderer is switched to
		// identity so the fitted transformations, already carried into device space, are not
		// transformed twice, and it gets the saved one back at the end.
		cgTransformation oldtr = renderer.getTransformation();

		if(renderer instanceof cgModelRenderer)
		{		
			((cgModelRenderer)renderer).setTransformation(new cgTransformation());
		}		
	
		// Source rectangle of the symbol's own drawing space, which is mapped onto each point's
		// box.
		cgRect rr = new cgRect(0,0,_width,_height);
		cgTransformation fittr;
		cgRect box;

		renderer.setAttribute(getAttribute());

		if(shotList!=null && receiverMap==null)
		{
		       //show shot only   
				int npts = shotList.size();
		        float xpts=0;
		        float ypts=0;
		        
		        for(int i=0;i<npts;i++)
		        {
		        	// geomType 0 selects the x/y pair and any other value the xx/yy pair; the same
		        	// choice is made in every branch and in getBoundingBox.
		        	if(gdoc.geomType==0)
		        	{
			        	xpts = shotList.get(i).x;
			        	ypts = shotList.get(i).y;
		        	}
		        	else
		        	{
		        		xpts = shotList.get(i).xx;
			        	ypts = shotList.get(i).yy;		        		
		        	}
		        	
		        	_recalculate();
		        	// Box of the symbol placed at the point, then carried into device space by
		        	// oldtr; fittr maps rr onto it so the painter draws at that spot and size.
		        	box = getBoundingBoxWithoutRotation(xpts,ypts,_width,_height,oldtr,null);
		        	box = oldtr.transformRect(box);
		        	fittr = new cgTransformation(rr, box, false, false);
					_painter.draw(renderer, fittr, this);		        	
		        }
		}
		else if(shotList!=null && receiverMap!=null)
		{
		       //show midpoint   
				int npts = shotList.size();
		        float xpts=0;
		        float ypts=0;
		        
		        int interval=1;
		        
		        // Every receiver is paired with each drawn shot, so the number of symbols is the
		        // drawn shots times the receivers.
		        for(int i=0;i<npts;i+=interval)
		        {
					GeometryShotData s=shotList.get(i);
					Iterator it=receiverMap.values().iterator();
					while(it.hasNext())
					{
						GeometryReceiverData r=(GeometryReceiverData)it.next();
						
			        	if(gdoc.geomType==0)
			        	{
			        		// The midpoint is the plain average of shot and receiver coordinates,
			        		// e.g. shot (100, 40) and receiver (300, 60) give (200, 50).
			        		xpts = (s.x+r.x)/2.0f;
				        	ypts = (s.y+r.y)/2.0f;
			        	}
			        	else
			        	{
			        		xpts = (s.xx+r.xx)/2.0f;
				        	ypts = (s.yy+r.yy)/2.0f;		        		
			        	}
			        	
			        	_recalculate();
			        	box = getBoundingBoxWithoutRotation(xpts,ypts,_width,_height,oldtr,null);
			        	box = oldtr.transformRect(box);
			        	fittr = new cgTransformation(rr, box, false, false);
						_painter.draw(renderer, fittr, this);						
					}
					
					//if showing only first midpoint
					if(firstShot)
						break;
					
					// Together with the loop's i+=1 this steps i by iterForMidPtr: with 10 shots
					// and an interval of 3, shots 0, 3, 6 and 9 are drawn.
					i=i+(iterForMidPtr-1);
		        }				
		}
		else if(shotList==null && receiverMap!=null)
		{
			// Receivers are drawn in the HashMap's iteration order, not key order.
			Iterator it=receiverMap.values().iterator();
			float xpts=0;
			float ypts=0;
			while(it.hasNext())
			{
				GeometryReceiverData r=(GeometryReceiverData)it.next();
	        	if(gdoc.geomType==0)
	        	{
	        		xpts=r.x;
	        		ypts=r.y;
	        	}
	        	else
	        	{
	        		xpts=r.xx;
	        		ypts=r.yy;
	        	}
	        	
	        	_recalculate();
	        	box = getBoundingBoxWithoutRotation(xpts,ypts,_width,_height,oldtr,null);
	        	box = oldtr.transformRect(box);
	        	fittr = new cgTransformation(rr, box, false, false);
				_painter.draw(renderer, fittr, this);					
			}
		}
		
		// Puts back the transformation saved before identity was set.
		if(renderer instanceof cgModelRenderer)
			((cgModelRenderer)renderer).setTransformation(oldtr);
	}

	//-------------------------------------------------------------
	/**
	 * @see cgModelObject#getBoundingBox
	 * 
	 * The bounding box is calculated using the coordinates provided
	 * and taken shape size into account.
	 */
	public cgRect getBoundingBox(cgTransformation tr) 
	{
		// The box comes from the document's stored extent rather than the individual points, so it
		// is the same whatever subset render draws.
		float left=gdoc.xMin;
		float top=gdoc.yMin;
		float right=gdoc.xMax;
		float bottom=gdoc.yMax;
		
		if(gdoc.geomType!=0)
		{
			left=gdoc.xxMin;
			top=gdoc.yyMin;
			right=gdoc.xxMax;
			bottom=gdoc.yyMax;
		}
		
		cgRect bb = new cgRect(left,top,right,bottom);	
		if (tr == null) return bb;

		// When the origin is in device space, the extent is mapped back through the inverse of tr;
		// a transformation that cannot be inverted ends in UnsupportedOperationException.
		if(isOrgInDeviceSpace())
		{
			try
			{
				double[] matrix = new double[6];
				tr.createInverse().getMatrix(matrix);
				bb = new cgTransformation(matrix).transformRect(bb);
			}
			catch (NoninvertibleTransformException e) 
			{
				throw new UnsupportedOperationException("NoninvertibleTransformException" + e.getMessage());
			}
		}	

		// Symbol offsets around a point at the origin, used to grow the extent on each side.
		cgRect sb = calcBox(0,0,_width,_height,tr,null);

		if(isSizeInDeviceSpace())
		{
			// Device-sized symbols are scaled by the inverse of tr's length ratios so the offsets
			// are in the same units as the extent.
			double sx = tr.getLengthToXRatioAt(null);
			double sy = tr.getLengthToYRatioAt(null);

			cgTransformation t = new cgTransformation();
			t.setToScale(1 / sx, 1 / sy);
			sb = t.transformRect(sb);
		}

		double dx = sb.getLeft();
		double dy = sb.getTop();
		double dw = sb.getRight();
		double dh = sb.getBottom();

		// The swap keeps dy as the smaller vertical offset whichever way tr's y axis points, so dy
		// widens the top edge and dh the bottom.
		if (dy > dh)
		{
			dh = sb.getTop();
			dy = sb.getBottom();
		}

		// E.g. an extent from 0 to 1000 with offsets dx -5 and dw 5 gives a box from -5 to 1005.
		return new cgRect(
			bb.getX() + dx,
			bb.getY() + dy,
			bb.getX() + bb.getWidth() + dw,
			bb.getY() + bb.getHeight() + dh);
	}
	
	/**
	 * Affects only midpoint drawing.
	 */
	public void showFirstShotMidpointOnly(boolean yes)
	{
		firstShot=yes;
	}
	
	/**
	 * Sets the same step as the seven-argument constructor.
	 */
	public void showMidpointByIntrval(int interval)
	{
		this.iterForMidPtr=interval;
	}	

}
