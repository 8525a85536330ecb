package com.torvatec.thrustLine.intvel;

import com.torvatec.util.Point;

//
// Master Point Function:
//
public class LayerDoc_Point
{
	LayerDoc doc 	= null;
	boolean pointDirty;
	public LayerDoc_Point(LayerDoc doc)
	{
		this.doc = doc;
	}
	/**
	 * Selects the layer under (X,Y) and copies its master points into doc.points as a working
	 * copy. Edits change only this copy until point_final writes it back. Returns false when no
	 * layer is hit or the line type is 9.
	 */
	public boolean activePoint(float X,float Y)
	{
		doc.layerIndex = doc.findLayer(X,Y);
		if(doc.layerIndex<0) return false;
		// Reset so a later move cannot use a point index left over from a previous layer.
		doc.pointIndex = -1;
		Line line = doc.getLayer(doc.layerIndex);
		if(line.lineType==9) // invalid line
		{
			doc.layerIndex = -1;
			return false;
		}
		doc.xArray = doc.getRealLineX(doc.layerIndex);
		doc.yArray = doc.getRealLineY(doc.layerIndex);
		// get all master points
		doc.points.clear();
		for(int j=0;j<line.getMasterPointCount();j++)
		{
			Point p = line.getMasterPoint(j);
			doc.points.add(new Point(p.x,p.y));
		}
		pointDirty = false;
		return true;
	}
	public boolean addPoint(float X,float Y)
	{
		if(doc.layerIndex<0) return false;
		// Only x is rounded to a whole number, matching movePoint_final, so inserted and moved
		// points both sit on integer x.
		X 			= Math.round(X);
		// insert point
		doc.points.insertElementAt(new Point(X,Y),getInsertIndex(X));
		pointDirty = true;
		return true;
	}
	/**
	 * Keeps doc.points in ascending x by inserting before the first larger x. Equal x goes after
	 * the existing point. For x = 0,10,20 and X = 10, the point is inserted at index 2; with no
	 * larger x it goes at the end.
	 */
	private int getInsertIndex(float X)
	{
		int np = doc.points.size();
		for(int i=0;i<np;i++)
		{
			if(((Point)doc.points.get(i)).x>X) return i;
		}
		return np;
	}
	public boolean deletePoint(float X,float Y)
	{
		if(doc.layerIndex<0) return false;
		int ip = findMasterPoint(X,Y);
		if(ip<0) return false;
		doc.points.removeElementAt(ip);
		pointDirty = true;
		return true;
	}
	public boolean movePoint_init(float X,float Y)
	{
		if(doc.layerIndex<0) return false;
		doc.pointIndex = findMasterPoint(X,Y);
		if(doc.pointIndex<0) return false;
		doc.X0 = X;
		doc.Y0 = Y;
		return true;
	}
	public boolean movePoint_moving(float X,float Y)
	{
		if(doc.layerIndex<0 || doc.pointIndex<0) return false;
		return true;
	}
	public boolean movePoint_final(float X,float Y)
	{
		if(doc.layerIndex<0 || doc.pointIndex<0) return false;
		Point p = (Point)doc.points.get(doc.pointIndex);
		p.x = Math.round(X);// snap x to integer
		p.y = Y;
		// keep doc.points in ascending x, placed as addPoint would place it; a folded line (type 2)
		// or a fault (type 3) keeps its picked order
		int lineType = doc.getLayer(doc.layerIndex).lineType;
		if(lineType!=2 && lineType!=3)
		{
			doc.points.removeElementAt(doc.pointIndex);
			int index = getInsertIndex(p.x);
			doc.points.insertElementAt(p,index);
			doc.pointIndex = index;
		}
		pointDirty = true;
		return true;
	}
	public void point_final()
	{   
		// The flag is cleared before the line is rebuilt. If nothing was edited, the line is left
		// untouched.
		if(!pointDirty) return;
		pointDirty = false;
		Line line = doc.getLayer(doc.layerIndex);
		line.clearMasterPoint();
		line.addMasterPoint(doc.points);
		// snap line to grid
		doc.gridLine(line);
		// generate real points
		doc.smoothLine(line,1);
		if(line.lineType==3)
			doc.faultdoc.movedFault(line);
		if(line.lineType==4)
			doc.faultdoc.setFaultIndex(line);
		doc.linedoc.setViewLine(line);
		doc.point_final_setCrossLines(line);	
	}
 	////////////////////////////////////////////////////////////////////////////////
	// master points
	private int findMasterPoint(float X,float Y)
	{
		// A point matches only if it lies strictly within one grid cell of (X,Y) in both x and z.
		// The smallest mean offset wins, and ties keep the earlier index. Returns -1 if nothing
		// matches.
		float ddx 	= doc.getGridSizeX();
		float ddz 	= doc.getGridSizeZ();
		float dd = Float.MAX_VALUE;
		int index = -1;
		for(int i=0;i<doc.points.size();i++)
		{
			Point p = (Point)doc.points.get(i);
			if(Math.abs(p.x-X)<ddx && Math.abs(p.y-Y)<ddz)
			{
				float d = (Math.abs(p.x-X)+Math.abs(p.y-Y))/2;
				if(dd>d)
				{
					dd 		= d;
					index 	= i;
				}
			}
		} 
		return index;
	}
}
