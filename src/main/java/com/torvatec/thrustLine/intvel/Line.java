/*
 * Holds one interval-velocity line on top of the inherited master and view point lists. It adds a
 * list of real points and fields for neighbor cuts, phantoms, fault and neighbor line ids,
 * velocities and gradients. Callers fill the real points one at a time or replace the whole list,
 * and read them back by clamped index. copyLine duplicates a line, copying every field declared
 * here and giving the copy its own index and faultID arrays.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.util.Point;

import java.util.Vector;

public class Line extends com.torvatec.thrustLine.rmsvel.Line
{
	public Vector realPoint 	= new Vector();
	public int id				= -1;
	public int cutTop			= -1;	// cut neighbor lines
	public int cutBottom		= -1;
	public int lineType			= 0;	// edge(10,20,41,42),valid(1,2,3),invalid(9),internal(4)
	public int topPhantomType	= 0;	// 1: phantom, 2: last real points (rms)
	public int bottomPhantomType= 0;	// 1: phantom, 2: first real points (rms) 
	public int nTopPhantom		= 0;
	public int nBottomPhantom	= 0;
	public float dhTop			= 0;	// thickness to the horizon
	public float dhBottom		= 0;
	public float topVelocity	= 0;
	public float bottomVelocity = 0;
	/**
	 * Both slots start at -1; copyLine copies them entry by entry, so the copy does not share this
	 * array.
	 */
	public int[] index		= new int[2];
	/**
	 * Always four entries after the constructor, all -1; copyLine copies exactly these four slots.
	 */
	public int[] faultID;
	public int topLineID;
	public int bottomLineID;
	public float vGradient;
	public float hGradient;    // horizontal gradient
	public boolean applyLineVelocity;
	
	public Line()
	{		
		index[0] = -1;
		index[1] = -1;
		faultID = new int[] {-1,-1,-1,-1};
		topLineID = -1;
		bottomLineID = -1;
		vGradient = 0;
		hGradient = 0;
		applyLineVelocity = false;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	public void addMasterPoint(float x,float y,float z,int id)
	{ masterPoint.add(new Point(x,y,z,id)); }
	
	//////////////////////////////////////////////////////////////////////////////////////////
	public void clearRealPoint()
	{ realPoint.clear(); }
	public void addRealPoint(float x, float y)
	{ realPoint.add(new Point(x, y)); }
	public void addRealPoint(float x, float y,float z)
	{ realPoint.add(new Point(x, y, z)); }
	public void addRealPoint(float x,float y,float z,int id)
	{ realPoint.add(new Point(x, y,z,id)); }
	/**
	 * Stores a new Point built from x, y, z and id, so later edits to the caller's object do not
	 * reach this list.
	 */
	public void addRealPoint(Point point)
	{ realPoint.add(new Point(point.x, point.y,point.z,point.id));	}
	/**
	 * Replaces rather than appends: the current real points are cleared first, then each element
	 * is copied in order, so an empty array leaves the line with no real points.
	 */
	public void addRealPoint(Point[] points)
	{
		clearRealPoint();
		int n = points.length;
		for(int i=0;i<n;i++)
			addRealPoint(points[i]);
	}
	public void addRealPoint(Vector points)
	{
		clearRealPoint();
		int n = points.size();
		for(int i=0;i<n;i++)
		{
			Point point = (Point)points.get(i);
			addRealPoint(point);
		}
	}
	/**
	 * Unlike addRealPoint, this stores the given object itself at position i and shifts later
	 * points up; i must lie between 0 and the current count.
	 */
	public void insertPoint(Point p,int i)
	{ realPoint.insertElementAt(p,i); }
	public Point getRealPoint(int i)
	{  if(i<0)i=0; else if(i>=realPoint.size())i=realPoint.size()-1; return (Point)realPoint.get(i); }
	public int getRealPointCount()
	{ return realPoint.size(); }
	public Point getFirstRealPoint()
	{ return getRealPoint(0); }
	public Point getLastRealPoint()
	{ return getRealPoint(getRealPointCount()-1); }
	//////////////////////////////////////////////////////////////////////////////////////////
	public void addViewPoint(float x,float y, float z, int id)
	{ viewPoint.add(new Point(x, y,z,id));	}
	public void insertViewPoint(float x,float y,int i)
	{ viewPoint.insertElementAt(new Point(x,y),i); }

	//////////////////////////////////////////////////////////////////////////////////////////
	public Vector getViewPoint()
	{
		// Builds fresh Points from only the x and y of each view point.
		Vector v = new Vector();
		for (int ip = 0; ip < getViewPointCount(); ip++)
		{
			Point p = getViewPoint(ip);
			v.add(new Point(p.x, p.y));
		}
		return v;
	}
	public Vector getRealPoint()
	{
		// The Vector is new, but its elements are the line's own Point objects, so editing them
		// changes this line.
		Vector v = new Vector();
		for (int ip = 0; ip < getRealPointCount(); ip++)
		{ v.add(getRealPoint(ip)); }
		return v;
	}
	public Vector getMasterPoint()
	{
		Vector v = new Vector();
		for (int ip = 0; ip < getMasterPointCount(); ip++)
		{ v.add(getMasterPoint(ip)); }
		return v;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	public Line copyLine()
	{
		Line line		= new Line();
		line.addMasterPoint(masterPoint);
		// The real points are copied as new Point objects through addRealPoint(Vector).
		line.addRealPoint(realPoint);
		line.addViewPoint(viewPoint);
		line.velocity = velocity;
		line.id 		= id;
		line.cutTop	 	= cutTop;
		line.cutBottom 	= cutBottom;
		line.lineType 	= lineType;
		line.topPhantomType = topPhantomType;
		line.bottomPhantomType = bottomPhantomType;
		line.nTopPhantom= nTopPhantom;
		line.nBottomPhantom = nBottomPhantom;
		line.dhTop 		= dhTop;
		line.dhBottom 	= dhBottom;
		line.topVelocity 	= topVelocity;
		line.bottomVelocity = bottomVelocity;
		line.index[0] = index[0];
		line.index[1] = index[1];
		line.faultID[0] = faultID[0];
		line.faultID[1] = faultID[1];
		line.faultID[2] = faultID[2];
		line.faultID[3] = faultID[3];
		line.topLineID = topLineID;
		line.bottomLineID = bottomLineID;
		line.vGradient = vGradient;
		line.hGradient = hGradient;
		line.applyLineVelocity =applyLineVelocity;
		return line;
	}
	
}
