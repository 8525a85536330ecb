/*
 * Holds the editable set of layer lines and polygon objects for a 2-D model section, along with
 * the grid extent, a scratch list of picked points and a bounded undo/redo history. Editing
 * requests arrive here and are passed to the line, point and file helpers, which reach back into
 * this object's public fields and methods. Completed edits such as adding, moving, deleting or
 * smoothing then call addUndoSet and set lineDirty. A drag is a three-call sequence: an init that
 * picks the layer and records the start, repeated moving calls that shift only the preview arrays,
 * and a final call that applies the total offset. Progress messages go out through the single
 * registered Listener.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.util.ArrayList;

public class LayerDoc {
	/**
	 * Editing modes for pickType to choose among, numbered 0 to 12; pickType starts as
	 * NONFUNCTION.
	 */
	public final int NONFUNCTION 	  = 0;
	public final int ADDLAYER     	  = 1;
	public final int COPYLAYER    	  = 2;
	public final int DELETELAYER  	  = 3;
	public final int MOVELAYER        = 4;
	public final int ADDPOINT         = 5;
	public final int MOVEPOINT        = 6;
	public final int DELETEPOINT      = 7;
	public final int SMOOTHLINE       = 8;
	public final int DELETEGROUPLINE  = 9;
	public final int ADDOBJECT        = 10;
	public final int MAGNIFY          = 11;
	public final int TRACKER          = 12;
	public int pickType = NONFUNCTION;
	
	/**
	 * Each helper keeps a reference back to this document and is created at the end of the
	 * constructor, after the lists it uses exist.
	 */
	LayerDoc_Line  linedoc;
	LayerDoc_Point pointdoc;
	LayerDoc_File  filedoc;

	//--------------------------------------------------------------
	public ArrayList lineSet;
	/**
	 * Points picked for a layer or object being drawn; they are cleared after each add, copy, move
	 * or point edit.
	 */
	public ArrayList points;
	/**
	 * Snapshots of lineSet, oldest first, with at most undoSize entries; undoIndex is one past the
	 * snapshot that matches the current state.
	 */
	private ArrayList undoLayerSet;
	private int undoSize;
	private int undoIndex;

	//--------------------------------------------------------------
	public int nx;
	public int nz;
	public float xMin;
	public float xMax;
	public float zMin;
	public float zMax;
	public float dx;
	public float dz;

	/**
	 * Set by recorded edits and cleared by loading or saving in LayerDoc_File.
	 */
	public boolean lineDirty = false;

	public int layerIndex = -1; // index for layers
	public int pointIndex = -1; // index for points
	/**
	 * Drag state: X0/Y0 is the latest pointer position and XX0/YY0 the position at the start, so
	 * their difference is the total offset applied when the drag ends; xArray/yArray hold the
	 * preview copy of the picked line's view points.
	 */
	public float X0;
	public float Y0;
	public float XX0;
	public float YY0;
	public double[] xArray;
	public double[] yArray;
	
	//--------------------------------------------------------------
	public interface Listener {
		public void statusUpdate(float value);
		public void statusUpdate(float value, String msg);
		
		public void drawPointLine(ArrayList points, ArrayList mpoints);
		public void drawPointLine4(ArrayList points);
	}
	/**
	 * Only one listener is kept, so AddListener replaces any earlier one; statusUpdate does
	 * nothing while it is null.
	 */
	public Listener listener;
	public void AddListener(Listener listener) {
		this.listener = listener;
	}

	//--------------------------------------------------------------

	public LayerDoc(float xMin, float zMin, float xMax, float zMax, float dx, float dz, int nx, int nz) {
		this.xMin = xMin;
		this.zMin = zMin;
		this.xMax = xMax;
		this.zMax = zMax;
		this.dx   = dx;
		this.dz   = dz;
		this.nx   = nx;
		this.nz   = nz;
		this.lineSet = new ArrayList();
		this.points  = new ArrayList();
		// The history keeps at most five snapshots and starts empty, so undo has nothing to
		// restore until addUndoSet has run, for example after a load.
		undoSize     = 5;
		undoIndex    = 0;
		undoLayerSet = new ArrayList();
		
		linedoc  = new LayerDoc_Line(this);
		pointdoc = new LayerDoc_Point(this);
		filedoc  = new LayerDoc_File(this);
	}
	/**
	 * After dispose the lists are null, so later calls that touch them throw NullPointerException.
	 */
	public void dispose() {
		listener = null;
		lineSet = null;
		points  = null;
		undoLayerSet = null;
	}
	
	// clear the temporary points
	public void clearTempPoints() {
		this.points.clear();
		layerIndex = -1;
		pointIndex = -1;		
	}

	//--------------------------------------------------------------

	public boolean addNewLayer(float offset) {
		// The scratch points are cleared whether or not the layer was added.
		boolean b = linedoc.addNewLayer(points, offset);
        if(b) addUndoSet();
        if(b) lineDirty = true;
		clearTempPoints();
		return b;
	}

	public boolean addNewObject() {
		boolean b = linedoc.addNewObject(points);
        if(b) addUndoSet();
        if(b) lineDirty = true;
		clearTempPoints();
		return b;
	}	

	//--------------------------------------------------------------
	public boolean copyLayer(float x, float y) {
		// Copying starts like a move: it picks the object or line under (x, y) and records the
		// start position.
		return linedoc.moveLayer_init(x, y);

	}
	public boolean copyLayer_final(Frame frame, float offset) {
		// Appends a copy of the picked layer with a free id and the given offset, shifted by X0 -
		// XX0; for example, a start of (10, 200) and an end of (15, 180) shift it by (5, -20). The
		// original layer stays where it was.
		if(layerIndex<0) return false;
		Line line = getLayer(layerIndex);
		line = line.copy();
		line.id     = getUniqueID();
		line.offset = offset;
		
		float dx = X0 - XX0;
		float dy = Y0 - YY0;
		linedoc.moveLayer_final(line, dx, dy);
		
		lineSet.add(line);
		layerIndex = -1;
		addUndoSet();
		lineDirty = true;
		clearTempPoints();
		return true;
	}

	//--------------------------------------------------------------
	public boolean shiftLayer(Line line, Frame frame) {

		// The offsets are read from the dialog after WindowUtil.show returns, and the line is
		// moved in place; the result is false when the dialog is cancelled or both offsets are
		// zero.
		InputDataDialog d = new InputDataDialog(frame,"Moving Line","Move dx: ","Move dz: ");		
		d.pack();
		WindowUtil.show(frame,d);
		
		float dx = d.v01;
		float dy = d.v02;
		boolean ok = d.ok;
		d.close();
		
		if(ok==false || (dx==0.0f && dy==0.0f)) return false;
		linedoc.moveLayer_final(line, dx, dy);
		return true;
	}

	//--------------------------------------------------------------
	public boolean moveLayer_init(float x, float y) {
		return linedoc.moveLayer_init(x, y);
	}

	public boolean moveLayer_moving(float x, float y) {
		return linedoc.moveLayer_moving(x, y);
	}

	public boolean moveLayer_final() {
		boolean b = linedoc.moveLayer_final();
        if(b) addUndoSet();
        if(b) lineDirty = true;
        // layerIndex is reset even when no layer was picked, so the next drag must begin with a
        // new init.
        layerIndex = -1;
        clearTempPoints();
		return b;
	}

	//--------------------------------------------------------------
	public boolean deleteLayer(int index) {
		// index must lie within lineSet; the removal is snapshotted so it can be undone.
		lineSet.remove(index);
		addUndoSet();
		lineDirty = true;
		return true;
	}

	//--------------------------------------------------------------
	public void point_final() {
		pointdoc.point_final();
		addUndoSet();
		// pointdoc.line is cleared after the snapshot so the next point edit starts without a
		// target line.
		pointdoc.line = null;
		lineDirty = true;
		clearTempPoints();
	}

	//--------------------------------------------------------------
	public void gridLine(Line line) {
		// Resamples the master points into view points at each integer x from the first master x
		// to the last (both truncated), interpolating linearly in the segment that holds x. For
		// example, masters (0, 10) and (4, 20) give y = 10, 12.5, 15, 17.5, 20 at x = 0 to 4. The
		// masters must be non-empty and are expected in increasing x; an x that falls in no
		// segment gets no view point.
		ArrayList masterLine = line.masterPoint;
		int mp  = masterLine.size();
		Point p1  = (Point) masterLine.get(0);
		Point p2  = (Point) masterLine.get(mp-1);
		int startX = (int) p1.x;
		int endX   = (int) p2.x;

		line.clearViewPoint();

		for (int ip = startX; ip <= endX; ip++) {
			float x = (float)ip;

			for (int imp = 1; imp < mp; imp++) {
				p1 = (Point) masterLine.get(imp - 1);
				p2 = (Point) masterLine.get(imp);
				if (p1.x <= x && x <= p2.x) {
					float y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					line.addViewPoint(x, y);
					break;
				}
			}
		}
	}

	//--------------------------------------------------------------
	public void smoothLine(Line line, int step) {
		int size = line.getViewPointCount();
		// Clamp so the window of 2*step+1 points fits the line, e.g. 7 or 8 points allow a step
		// of at most 3.
		if(step > (size-1)/2) step = (size-1)/2;

		// Only y values are smoothed; x stays on the grid, which lets fitMasterPointToLine match
		// master points to view points by x.
		float[] src = new float[size];
		float[] dst = new float[size];

		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			src[i]=p.y;
		}
		smoothData(src, dst, step);
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			p.y = dst[i];
		}
		// Copies the smoothed heights back onto the master points so those points stay on the view
		// line.
		fitMasterPointToLine(line);

		addUndoSet();
		lineDirty = true;
	}
	// moving average over a window of 2h+1 points, using cumulative sums
	private void smoothData(float[] src, float[] dst, int h) {
		// src is overwritten in place with running sums, so the caller's array no longer holds the
		// original values.
		int  np = src.length;

		for(int i=1; i<np; i++) {
			src[i] = src[i-1]+src[i];
		}

		// Near the start the window shrinks to stay centred: point i averages the first 2i+1
		// values.
		for(int i=0; i<=h; i++) {
			dst[i]=src[i*2]/(i*2+1);
		}

		int hh = h*2+1;
		for(int i=h+1; i<np-h; i++) {
			dst[i] = (src[i+h]-src[i-h-1])/hh;
		}

		// Near the end the half-width becomes np-1-i, again centred. For example, h = 1 and values
		// 1, 2, 3, 4 give sums 1, 3, 6, 10 and results 1, 6/3 = 2, (10-1)/3 = 3 and (10-6)/1 = 4.
		for(int i=np-h; i<np; i++) {
			hh = np-1-i;
			dst[i] = (src[np-1]-src[i-hh-1])/(hh*2+1);
		}

	}

	private void fitMasterPointToLine(Line line) {
		// For each master point, searches the view points from the last match onward for one
		// within 0.01 in x and copies its y. The forward-only search relies on both lists being
		// ordered by x, and a master point with no such view point keeps its y.
		int nmp = line.getMasterPointCount();
		int nvp = line.getViewPointCount();

		int ii=0;
		for(int imp=0; imp < nmp; imp++) {
			Point pm = line.getMasterPoint(imp);
			for(int ivp=ii; ivp < nvp; ivp++) {
				Point pv = line.getViewPoint(ivp);
				if(Math.abs(pv.x - pm.x) < 0.01f) {
					pm.y = pv.y;
					ii = ivp;
					break;
				}
			}
		}
	}
	//--------------------------------------------------------------
	public int findLineIndex(float x,float y) {
		// Picks the type 1 line whose interpolated y at x is nearest to y. Only lines whose view
		// points span x count, and the distance must be under getGridSizeZ; for example, with zMin
		// 0 and zMax 5000, a line must pass within 100 of y. Returns -1 when no line qualifies.
		int   index = -1;
		float dy    = getGridSizeZ();
		float dh    = Float.POSITIVE_INFINITY; 
		
		int n = getLayerCount();
		for(int i=0; i<n; i++) {
			Line line = getLayer(i);
			if(line.type==1) {
				int np = line.getViewPointCount();
				Point p1 = line.getViewPoint(0);
				Point p2 = line.getViewPoint(np-1);
				if(p1.x<=x && x <= p2.x) {
					for(int j=1; j<np; j++) {
						p1 = line.getViewPoint(j-1);
						p2 = line.getViewPoint(j);
						if (p1.x <= x && x <= p2.x) {
							float yy = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
							float dd = Math.abs(y - yy);
							if(dd<dy && dh>dd) {
								dh    = dd;
								index = i;
							}
							// For each line, only the first segment containing x is used.
							break;
						}
					}
				}
			}
		}
		return index;
	}

	//--------------------------------------------------------------
	public int findObjectIndex(float x,float y) {
		// Returns the first type 4 object that contains the point, so when objects overlap the one
		// earlier in lineSet wins.
		int n = getLayerCount();
		for(int i=0; i<n; i++) {
			Line line = getLayer(i);
			if(line.type==4 && inObject(x, y, line)) {
				return i;
			}
		}
		return -1;
	}

	//--------------------------------------------------------------
	public boolean inObject(float x, float y, Line line) {
		// Even-odd test: counts the edges crossed by a ray from (x, y) toward increasing x, taking
		// each edge from the previous vertex (wrapping at the start) to the current one. An odd
		// count means inside, and a point exactly on a vertex or on a near-flat edge returns true.
		int count = 0;
		
		// Edges whose ends differ in y by less than dz/1000 are treated as flat; for example, dz =
		// 10 gives a tolerance of 0.01.
		float gridSize = dz/1000.0f;
		int nPoint = line.getViewPointCount();

		for (int ip=0; ip<nPoint; ip++) {
			int ip0 = ip-1;
			if(ip0<0) ip0 = nPoint-1;
			Point p1 = line.getViewPoint(ip0);
			Point p2 = line.getViewPoint(ip);
			
			float x1 = p1.x;
			float y1 = p1.y;
			float x2 = p2.x;
			float y2 = p2.y;
			
			if(x==x2 && y==y2) return true;
			
			if(Math.abs(y1-y2) < gridSize) {
				if( Math.abs(y-y1) < gridSize ||
					Math.abs(y-y2) < gridSize	) {
					if( ( (x1 <= x && x <= x2) || (x2 <= x && x <= x1) ) ) {
						return true;
					} else if(x<x1) {
						// The vertex before this flat edge is counted already. The edge adds one
						// more only when its neighbours lie on the same side (a touch); a step
						// crosses once.
						int ipp = ip0-1;
						if(ipp<0) ipp = nPoint-1;
						int ipn = ip+1;
						if(ipn>=nPoint) ipn = 0;
						float ya = line.getViewPoint(ipp).y;
						float yb = line.getViewPoint(ipn).y;
						if((ya>y1 && yb>y2) || (ya<y1 && yb<y2)) count++;
					}
				}	
				continue;
			}
						
			// A ray through vertex p2 counts once when the boundary passes through it, and not at
			// all at a local top or bottom where both neighbours lie on the same side.
			if(y==y2) {
				int ip1 = ip+1;
				if(ip1>=nPoint) ip1 = 0;
				Point p3 = line.getViewPoint(ip1);
				float x3 = p3.x;
				float y3 = p3.y;
				
				if(   (y2 < y1 && y2 < y3)
				   || (y2 > y1 && y2 > y3) ) {
					continue;
				} else if(x<x2) {
					count ++;
				}
			} else if( (y>y1 && y<y2) || (y<y1 && y>y2) ) {
				// x0 is where the edge crosses height y; only crossings to the right of the point
				// count.
				float x0 = x1 + (y-y1)*(x2-x1)/(y2-y1);
				if(x<x0) {
					count++;
				}
			}
		}
		if( (count % 2) == 1) {
			return true;
		} else {
			return false;
		}
	}
	
		
	//--------------------------------------------------------------
	public Line getLayer(int i) {
		return (Line) lineSet.get(i);
	}

	//--------------------------------------------------------------
	public int getLayerCount() {
		return lineSet.size();
	}

	//--------------------------------------------------------------

	public float getGridSizeX() {
		// Pick tolerance of one fiftieth of the model width; for example, a width of 0 to 1000
		// gives 20.
		return (xMax - xMin) / 50.0f;
	}

	public float getGridSizeZ() {
		return (zMax - zMin) / 50.0f;
	}

	//--------------------------------------------------------------
	public synchronized void addUndoSet() {
		
		// Drops any redo entries past undoIndex before appending, so a new edit made after an undo
		// discards the undone states.
		for(int i=undoLayerSet.size(); i>undoIndex; i--) {
			undoLayerSet.remove(i-1);
		}
		// Stores a list of Line.copy() results, so later edits to lineSet do not reach the
		// snapshot.
		undoLayerSet.add(copyLayerSet(lineSet));
		// Keeps at most undoSize entries by dropping the oldest; a sixth snapshot pushes out the
		// first.
		if(undoLayerSet.size()==undoSize+1) {
			undoLayerSet.remove(0);
		}
		undoIndex = undoLayerSet.size();
	}

	public synchronized boolean getUndoSet() {
		// Steps back one snapshot and restores a copy of it; with three snapshots and undoIndex 3,
		// undo sets undoIndex to 2 and restores the second. It fails when there is a single
		// snapshot or undoIndex is already 1 or less.
		int size = undoLayerSet.size();
		if(size==1) return false;
		if(undoIndex<=1) return false;

		undoIndex --;
		ArrayList setVector = (ArrayList) undoLayerSet.get(undoIndex-1);
		lineSet = copyLayerSet(setVector);
		
		return true;
	}

	public synchronized boolean getRedoSet() {
		// Steps forward to the snapshot after the current one; it fails when the current one is
		// already the newest.
		int size = undoLayerSet.size();
		if(size==1) return false;		
		if(undoIndex==size) return false;
		
		undoIndex ++;
		ArrayList setVector = (ArrayList) undoLayerSet.get(undoIndex-1);
		lineSet = copyLayerSet(setVector);
		
		return true;
	}

	private ArrayList copyLayerSet(ArrayList layerSet) {
		ArrayList new_layerSet = new ArrayList();
		for(int il=0; il<layerSet.size(); il++) {
			Line line = (Line) layerSet.get(il);
			Line new_line = line.copy();
			new_layerSet.add(new_line);
		}
		return new_layerSet;
	}

	//--------------------------------------------------------------
	public int getUniqueID() {
		// Returns the smallest id from 1 upward that no layer uses; for example, ids 1, 2 and 4
		// give 3. If every id from 1 to 9999 is taken, the loop ends and 10000 is returned.
		int size = getLayerCount();
		int id = 1;

		for(id=1; id<10000; id++) {
			boolean ok = true;
			for(int il=0; il<size; il++) {
				Line line = getLayer(il);
				if(line.id==id) {
					ok = false;
					break;
				}
			}
			if(ok) return id;
		}
		return id;
	}

	//--------------------------------------------------------------
	public void removeLastPoint() {
		int size = points.size();
		if(size==0) return;
		points.remove(size-1);
	}

	public void removeLastPoint1() {
		int size = pointdoc.mpoints.size();
		if(size==0) return;
		pointdoc.mpoints.remove(size-1);
	}

	//-------------------------------------------------------------------------------------
	public boolean removeAllLayers(int type) {
		boolean ok = false;
		int n = lineSet.size();
		// Walks backwards so a removal does not shift the indexes still to be visited; a snapshot
		// is taken only when something was removed.
		for (int i=n-1; i>=0; i--) {
			Line line = getLayer(i);
			if(line.type == type) {
        		lineSet.remove(i);
    			ok = true;
        	}
    	}
    	if(ok) {
			addUndoSet();
			lineDirty = true;
    	}
		return ok;
	} 

	//-------------------------------------------------------------------------------------
	public void statusUpdate(float v) {
		if(listener!=null) listener.statusUpdate(v);
	}

	public void statusUpdate(float v, String msg) {
		if(listener!=null) listener.statusUpdate(v,msg);
	}

	
}
