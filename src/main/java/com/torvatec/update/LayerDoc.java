/*
 * Holds the layer lines of one grid section, read from and written to a text file, plus the
 * in-progress point list used to draw a new line. The type field (1, 2 or 3) decides whether lines
 * are ordered along x or along y, and that choice steers hit-testing, point insertion, gridding
 * and smoothing. Layers are found by list index, by id or by their (ix, iy) keys. Master points
 * are resampled onto grid nodes by gridLine and smoothed by smoothLine, while the final-add and
 * move steps are handed to LayerDoc_Line. Snapshots of the whole line set back undo and redo, and
 * progress goes to an optional Listener.
 */
package com.torvatec.update;

import com.torvatec.Debug;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class LayerDoc {
	public int type; // 1: stack, 2: horizontal, 3: vertical
	/**
	 * Parent for the error dialogs shown when loading or saving fails.
	 */
	private Frame frame;
	private String fileName;
	/**
	 * Helper built with a back reference to this document; addLayer_final and the three moveLayer
	 * steps are forwarded to it.
	 */
	private LayerDoc_Line linedoc;

	/**
	 * getUndoSet and getRedoSet replace this list with a new copy, so a reference taken from
	 * getLayer() goes stale after either call.
	 */
	public ArrayList lineSet; // Arraylist of (line)

	/**
	 * Kept in ascending x (types 1, 2) or ascending y (type 3) by addLayerPoint and insertPoint.
	 */
	public ArrayList points; // Arraylist of points (to draw new line)

	public Point point;

	// for Undo operation
	private ArrayList undoLayerSet; // array of arraylist
	/**
	 * Trim limit: once more than this many snapshots exist, addUndoSet drops the oldest before
	 * adding, so up to undoSize + 1 are held.
	 */
	private int undoSize;
	/**
	 * 0 means the current state is the newest snapshot; otherwise it is the 1-based position in
	 * undoLayerSet of the snapshot currently restored.
	 */
	private int undoIndex;

	/**
	 * Grid extent and node spacing; selection tolerances are fiftieths of the extents, and grid
	 * columns are xMin + dx*i for i below nx.
	 */
	public float xMin, xMax, zMin, zMax, dx, dz;
	public int nx, nz, iunit;
	/**
	 * Cleared after a successful load or save.
	 */
	public boolean lineDirty;
	/**
	 * Set by moveLayer_init to the picked layer, or -1 when nothing was hit.
	 */
	public int layerIndex = -1;

	public float x0, y0;
	public double [] xArray, yArray;

	public Line curveLine;
	public Line tempLine;

	// for updating status in Frame
	private com.torvatec.update.LayerDoc.Listener listener;

	public void statusUpdate(float percent)
	{
		if (listener != null)
			listener.statusUpdate(percent);
	}

	public void statusUpdate(float percent, String message)
	{
		if (listener != null)
			listener.statusUpdate(percent, message);
	}

	/**
	 * Only one listener is kept, and a later call replaces it; the constructor's load runs before
	 * any listener can be set, so that load reports no progress.
	 */
	public void AddDocListener(com.torvatec.update.LayerDoc.Listener listener)
	{
		this.listener = listener;
	}

	public interface Listener
	{
		void statusUpdate(float percent);
		void statusUpdate(float percent, String message);
	}

	/**
	 * Loads lines from fileName at once; if the file is absent or unreadable the document starts
	 * empty and the undo list stays empty until initUndoSet or addUndoSet runs.
	 */
	public LayerDoc(int type, Frame frame, String fileName,
					float xMin, float xMax, float zMin, float zMax,
					float dx, float dz, int nx, int nz, int iunit)
	{
		this.type = type;
		this.frame = frame;
		this.fileName = fileName;
		this.xMin = xMin;
		this.xMax = xMax;
		this.zMin = zMin;
		this.zMax = zMax;
		this.dx = dx;
		this.dz = dz;
		this.nx = nx;
		this.nz = nz;
		this.iunit = iunit;

		linedoc = new LayerDoc_Line(this);

		lineSet = new ArrayList();

		undoLayerSet = new ArrayList();
		points = new ArrayList();

		undoSize = 5;
		undoIndex = 0;

		// Load data from file
		loadLines(fileName);
	}

	/**
	 * Drops the owned lists and helper; methods that touch the lists would fail afterwards, so the
	 * document must not be used again.
	 */
	public void dispose()
	{
		linedoc = null;
		listener = null;
		lineSet = null;
		undoLayerSet = null;
		points = null;
	}

	/**
	 * Returns the smallest positive id that no layer uses, scanning 1 to 99999; with ids 1, 2 and
	 * 4 in use it returns 3. If all are taken, the loop ends with id 100000.
	 */
	public int getUniqueID()
	{
		int size = getLayerCount();
		int id = 0;
		for (id = 1; id < 100000; id++) {
			boolean ok = true;
			for (int il = 0; il < size; il++) {
				Line line = getLayer(il);
				if (line.id == id) {
					ok = false;
					break;
				}
			}

			// To use this id for new layer
			if (ok)
				break;
		}

		return id;
	}

	public ArrayList getLayer()
	{
		return lineSet;
	}

	/**
	 * Clamps out-of-range indices to the first or last layer instead of throwing, so -3 gives
	 * layer 0; the list must not be empty, since the clamped index would then be -1.
	 */
	public Line getLayer(int i)
	{
		if (i < 0)
			i = 0;
		else if (i >= getLayerCount())
			i = getLayerCount() - 1;

		Line line = (Line) lineSet.get(i);
		return line;
	}

	public Line getFirstLayerY(int iy)
	{
		int nLayer = getLayerCount();
		for (int i = 0; i < nLayer; i++) {
			Line line = (Line) lineSet.get(i);
			if (line.iy == iy)
				return line;
		}

		return null;
	}

	/**
	 * Hit-tests (x, y) against layers picked by type: any layer in row iy for stacks, the layer
	 * with the given id for horizontal, the layer keyed (ix, iy) for vertical. Returns null on a
	 * miss or an unknown type.
	 */
	public Line getLayer(int ix, int iy, int id, float x, float y)
	{
		if (type == 1) {
			int index = findLayerStack(iy, x, y);
			if (index == -1)
				return null;

			return getLayer(index);
		}
		else if (type == 2) {
			int index = findLayerH(id, x, y);
			if (index == -1)
				return null;

			return getLayer(index);
		}
		else if (type == 3) {
			int index = findLayerV(ix, iy, x, y);
			if (index == -1)
				return null;

			return getLayer(index);
		}

		return null;
	}

	public Line getLayer(int ix, int iy)
	{
		int nLayer = getLayerCount();
		for (int i = 0; i < nLayer; i++) {
			Line line = (Line) lineSet.get(i);
			if (line.ix == ix && line.iy == iy)
				return line;
		}

		return null;
	}

	public Line getLayerByID(int id)
	{
		int nl = getLayerCount();
		for (int il = 0; il < nl; il++) {
			Line line = getLayer(il);
			if (line.id == id)
				return line;
		}

		return null;
	}

	/**
	 * Searches backward from just before ii for a layer in row iy; an ii above the count is capped
	 * so the search starts at the last layer. Returns -1 if none.
	 */
	public int getPreviousLayerIndex(int ii, int iy)
	{
		int nLayer = getLayerCount();
		if (ii > nLayer)
			ii = nLayer;

		for (int i = ii - 1; i >= 0; i--) {
			Line line = (Line) lineSet.get(i);
			if (line.iy == iy)
				return i;
		}

		return -1;
	}

	/**
	 * Forward counterpart of getPreviousLayerIndex, starting just after ii.
	 */
	public int getNextLayerIndex(int ii, int iy)
	{
		int nLayer = getLayerCount();
		for (int i = ii + 1; i < nLayer; i++) {
			Line line = (Line) lineSet.get(i);
			if (line.iy == iy)
				return i;
		}

		return -1;
	}

	/**
	 * Returns the smallest y among the view points of row iy that lie within 0.001 of x, and 0
	 * when no view point matches.
	 */
	public float getTop(float x, int iy)
	{
		float z = Float.MAX_VALUE;

		int nLayer = getLayerCount();
		for (int i = 0; i < nLayer; i++) {
			Line line = (Line) lineSet.get(i);
			if (line.iy != iy)
				continue;

			int np = line.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = line.getViewPoint(j);
				if (Math.abs(x - p.x) < 0.001f && z > p.y) {
					z = p.y;
				}
			}
		}

		if (z == Float.MAX_VALUE)
			z = 0;

		return z;
	}

	/**
	 * Checks whether the point last picked by findPoint may move to x (axis 1) or z (other axes)
	 * while staying more than one grid step from its neighbours. Example: with dx 1 and neighbours
	 * at x 2 and 6, x 3.5 passes but x 2.8 fails, as 2.8 - 1 <= 2. A lone point may always move.
	 */
	public boolean movePointOK(int axis, float x, float z)
	{
		if (pointIndex == -1 || points.size() == 0)
			return false;

		Point p = (Point) points.get(pointIndex);
		Point p1, p2;

		if (points.size() > 1) {
			if (pointIndex == 0) {
				p2 = (Point)points.get(1);
				if (axis == 1) {
					if (x + dx >= p2.x)
						return false;
				} else {
					if (z + dz >= p2.y)
						return false;
				}
			} else if (pointIndex == points.size() - 1) {
				p1 =(Point)points.get(points.size() - 2);
				if (axis == 1) {
					if (x - dx <= p1.x)
						return false;
				} else {
					if (z - dz <= p1.y)
						return false;
				}
			} else {
				p1 = (Point)points.get(pointIndex - 1);
				p2 = (Point)points.get(pointIndex + 1);
				
				if (axis == 1) {
					if (x - dx <= p1.x || x + dx >= p2.x)
						return false;
				} else {
					if (z - dz <= p1.y || z + dz >= p2.y)
						return false;
				}
			}
		}

		return true;
	}

	// To find a special points at (x, z)
	// tolerance to select point: (xMax - xMin)/50, (zMax - zMin)/50
	private int pointIndex;

	public Point findPoint(float x, float y)
	{
		pointIndex = findPointIndex(x, y);
		if (pointIndex == -1)
			return null;

		return (Point) points.get(pointIndex);
	}

	/**
	 * Returns the closest point inside a box of one fiftieth of each extent around (x, y), ranked
	 * by the mean of the two absolute offsets. With x from 0 to 100 the box half-width is 2, so a
	 * point 2.5 away in x is never picked. Returns -1 on no hit.
	 */
	private int findPointIndex(float x, float y)
	{
		float ddx = (xMax - xMin)/50;
		float ddz = (zMax - zMin)/50;

		float dd = Float.MAX_VALUE;
		int index = -1;
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			if (Math.abs(p.x - x) < ddx &&
					Math.abs(p.y - y) < ddz) {
				float d = (Math.abs(p.x - x) + Math.abs(p.y - y))/2;
				if (dd > d) {
					dd = d;
					index = i;
				}
			}
		}

		return index;
	}

	public boolean deletePoint(float x, float y)
	{
		int index = findPointIndex(x, y);

		if (index == -1)
			return false; // point not found

		points.remove(index);
		return true;
	}

	public void deleteLayer(int i)
	{
		lineSet.remove(i);
	}

	/**
	 * Scans from the end and removes only the last layer with that id.
	 */
	public boolean deleteLayerByID(int id)
	{
		int nl = getLayerCount();
		for (int il = nl - 1; il >= 0; il--) {
			Line line = getLayer(il);
			if (line.id == id) {
				deleteLayer(il);
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes every layer in row iy; scanning backward keeps the indices still to be visited valid
	 * as entries are removed.
	 */
	public boolean deleteLayerByIndexY(int iy)
	{
		boolean ok = false;
		int nl = getLayerCount();
		for (int il = nl - 1; il >= 0; il--) {
			Line line = getLayer(il);
			if (line.iy == iy) {
				deleteLayer(il);
				ok = true;
			}
		}

		return ok;
	}

	public boolean deleteLayerByIndexX(int ix)
	{
		boolean ok = false;
		int nl = getLayerCount();
		for (int il = nl - 1; il >= 0; il--) {
			Line line = getLayer(il);
			if (line.ix == ix) {
				deleteLayer(il);
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Removes only the last layer keyed (ix, iy).
	 */
	public boolean deleteLayerByIndex(int ix, int iy)
	{
		int nl = getLayerCount();
		for (int il = nl - 1; il >= 0; il--) {
			Line line = getLayer(il);
			if (line.ix == ix && line.iy == iy) {
				deleteLayer(il);
				return true;
			}
		}

		return false;
	}

	public void replaceLayer(Line line, int i)
	{
		lineSet.set(i, line);
	}

	public void insertLayer(Line line, int i)
	{
		lineSet.add(i, line);
	}

	public int getLayerCount()
	{
		return lineSet.size();
	}

	public boolean removeLastPoint()
	{
		if (points.size() > 0) {
			points.remove(points.size() - 1);
			return true;
		} else {
			return false;
		}
	}

	// Approach: add (x, y) to the Pointset
	// then create a point, and addLine if the curve is drawn end
	public void addLayerPoint(float x, float y)
	{
		int np = points.size();

		// Drops every point at or past the new coordinate (x for types 1 and 2, y for type 3), so
		// drawing back over the curve erases it; with x values 1, 3, 5 and a new x of 4 the list
		// becomes 1, 3, 4.
		for (int ip = np - 1; ip >= 0; ip--) {
			Point p = (Point)points.get(ip);
			if (type == 1 || type == 2) {
				if (p.x >= x)
					// if a line if drawn backward, remove that portion
					points.remove(ip);
			}
			else if (type == 3) {
				if (p.y >= y)
					// if a line if drawn backward, remove that portion
					points.remove(ip);
			}
		}

		points.add(new Point(x, y));
	}

	// to add a point into xzLine
	public void insertPoint(float x, float y)
	{
		int np = points.size();
		Point p1, p2;

		// Requires at least one point. A coordinate before the first point is prepended and one
		// after the last is appended; otherwise the point goes before the later point of the
		// bracketing pair, or before the earlier one when it equals that point's coordinate.
		p1 = (Point)points.get(0);
		p2 = (Point)points.get(np - 1);

		if (type == 1 || type == 2) {
			if (x < p1.x) {
				points.add(0, new Point(x, y));
				return;
			}
			else if (x > p2.x)
				points.add(new Point(x, y));
		}
		else if (type == 3) {
			if (y < p1.y) {
				points.add(0, new Point(x, y));
				return;
			}
			else if (y > p2.y)
				points.add(new Point(x, y));
		}

		for (int ip = 1; ip < np; ip++) {
			p1 = (Point)points.get(ip - 1);
			p2 = (Point)points.get(ip);

			if (type == 1 || type == 2) {
				if (p1.x <= x && x <= p2.x) {
					if (x == p1.x)
						points.add(ip - 1, new Point(x, y));
					else if (x == p2.x)
						points.add(ip, new Point(x, y));
					else
						points.add(ip, new Point(x, y));
					break;
				}
			}
			else if (type == 3) {
				if (p1.y <= y && y <= p2.y) {
					if (y == p1.y)
						points.add(ip - 1, new Point(x, y));
					else if (y == p2.y)
						points.add(ip, new Point(x, y));
					else
						points.add(ip, new Point(x, y));
					break;
				}
			}
		}
	}

	public boolean addLayer_final(int iy, int ix, int id)
	{
		boolean b = linedoc.addLayer_final(iy, ix, id);

		return b;
	}

	// Move a layer
	public boolean moveLayer_init(int ix, int iy, int id, float x, float y)
	{
		// Reset first so a miss leaves no stale selection from an earlier move.
		layerIndex = -1;
		if (type == 1)
			layerIndex = findLayerStack(iy, x, y);
		else if (type == 2)
			layerIndex = findLayerH(id, x, y);
		else if (type == 3)
			layerIndex = findLayerV(ix, iy, x, y);

		if (layerIndex < 0)
			return false;

		return linedoc.moveLayer_init(x, y);
	}

	public boolean moveLayer_moving(float x, float y)
	{
		return linedoc.moveLayer_moving(x, y);
	}

	public boolean  moveLayer_final(float x, float y)
	{
		boolean b = linedoc.moveLayer_final(x, y);
		return b;
	}

	/**
	 * np is the half-width of the moving average passed to smoothLine, and 0 lets smoothLine
	 * choose it. Returns false when no layer is hit at (x, y).
	 */
	public boolean smoothLayer(int ix, int iy, int id, float x, float y, int np)
	{
		int index = -1;
		if (type == 1)
			index = findLayerStack(iy, x, y);
		else if (type == 2)
			index = findLayerH(id, x, y);
		else if (type == 3)
			index = findLayerV(ix, iy, x, y);

		if (index < 0)
			return false;

		Line line = getLayer(index);
		smoothLine(line, np);

		return true;
	}

	public int getLineIndexFromXY(int ix, int iy)
	{
		for (int i = 0; i < getLayerCount(); i++) {
			Line line = getLayer(i);
			if (line.ix == ix && line.iy == iy)
				return i;
		}

		return -1;
	}

	public int getLineIndexFromID(int id)
	{
		for (int i = 0; i < getLayerCount(); i++) {
			Line line = getLayer(i);
			if (line.id == id)
				return i;
		}

		return -1;
	}

	public int getCurveLineIndex()
	{
		int index = -1;

		// Matches by id rather than by reference, so copies made by undo or redo are still found.
		if (curveLine != null) {
			for (int i = 0; i < getLayerCount(); i++) {
				Line line = getLayer(i);
				if (line.id == curveLine.id)
					return i;
			}
		}

		return index;
	}

	/**
	 * For each layer in row iy, uses only the first view segment whose x-span contains x,
	 * interpolates y there and keeps the layer with the smallest gap below one fiftieth of the
	 * z-extent. Example: segment (0,10)-(10,20) at x 4 gives y0 14; with extent 100 a click at y
	 * 15 (gap 1, under 2) selects it.
	 */
	public int findLayerStack(int iy, float x, float y)
	{
		float ddz = (zMax - zMin)/50;
		float dd = Float.POSITIVE_INFINITY;
		int index = -1;

		int nl = getLayerCount();
		for (int il = 0; il < nl; il++) {
			Line line = getLayer(il);
			if (line.iy != iy)
				continue;

			int np = line.getViewPointCount();
			for (int ip = 1; ip < np; ip++) {
				Point p1 = line.getViewPoint(ip - 1);
				Point p2 = line.getViewPoint(ip);

				if (p1.x <= x && x <= p2.x) {
					// to check y position
					float y0 = p1.y + (x - p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
					float d = Math.abs(y - y0);
					if (d < ddz && dd > d) {
						dd = d;
						index = il;
					}
					break;
				}
			}
		}

		return index;
	}

	/**
	 * Only the layer with the given id is tested; it counts as hit when some segment containing x
	 * passes within one fiftieth of the z-extent of y.
	 */
	private int findLayerH(int id, float x, float y)
	{
		int index = getLineIndexFromID(id);
		if (index == -1)
			return -1;

		Line line = getLayer(index);
		int np = line.getViewPointCount();

		for (int ip = 1; ip < np; ip++) {
			Point p1 = line.getViewPoint(ip - 1);
			Point p2 = line.getViewPoint(ip);

			if (p1.x <= x && x <= p2.x) {
				float y0 = p1.y + (x - p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
				float d = Math.abs(y - y0);
				if (d < (zMax - zMin)/50)
					return index;
			}
		}

		return -1;
	}

	/**
	 * Vertical lines are ordered by y, so this interpolates x on each segment containing y and
	 * compares it with one fiftieth of the x-extent.
	 */
	private int findLayerV(int ix, int iy, float x, float y)
	{
		int index = getLineIndexFromXY(ix, iy);
		if (index == -1)
			return -1;

		Line line = getLayer(index);
		int np = line.getViewPointCount();

		for (int ip = 1; ip < np; ip++) {
			Point p1 = line.getViewPoint(ip - 1);
			Point p2 = line.getViewPoint(ip);

			if (p1.y <= y && y <= p2.y) {
				float x0 = p1.x + (y - p1.y)*(p2.x - p1.x)/(p2.y - p1.y);
				if (Math.abs(x - x0) < (xMax - xMin)/50)
					return index;
			}
		}

		return -1;
	}
	
	// Extends a copy of the master line to xMin / xMax when its ends lie close to them.
	// initVector is the initial line, left and right select which ends are extended
	private ArrayList extendMasterLineX(ArrayList initVector, boolean left, boolean right)
	{
		// ArrayList.clone is shallow: new end points go only into the copy, while the existing
		// Point objects stay shared with the input list.
		ArrayList tempLine = (ArrayList)initVector.clone();
		// Snap distance is a twentieth of the x-extent, capped at 10 and floored at 1; with extent
		// 100, an end within 5 of the edge is extended.
		float ddx = Math.min(10f, (xMax - xMin)/20);
		
		if (ddx < 1)
    		ddx = 1;

		Point p1, p2;
		float x, y;
		
		// Extend to the left
		if (left) {
			p1 = (Point)tempLine.get(0);
			if (p1.x > xMin && p1.x - xMin <= ddx) {
				p2 = (Point)tempLine.get(1);
				x = xMin;
				y = p1.y;
				// The new end continues the first segment's slope when that segment is wider than
				// dx, and otherwise reuses the end y. At least two points are needed.
				if (Math.abs(p2.x - p1.x) > dx) y = p2.y + (x-p2.x)*(p1.y-p2.y)/(p1.x-p2.x);
				tempLine.add(0, new Point(x, y));
			}
		}
		
		// Extend to the right
		if (right) {
			p1 = (Point)tempLine.get(tempLine.size() - 1);
			if (p1.x < xMax && xMax - p1.x <= ddx) {
				p2 = (Point)tempLine.get(tempLine.size() - 2);
				x = xMax;
				y = p1.y;
				if (Math.abs(p1.x - p2.x) > dx) y = p2.y + (x-p2.x)*(p1.y-p2.y)/(p1.x-p2.x);
				tempLine.add(new Point(x, y));
			}
		}
		return tempLine;
	}

	// Same as extendMasterLineX, but extend in the y (depth) direction
	private ArrayList extendMasterLineY(ArrayList initVector, boolean left, boolean right)
	{
		ArrayList tempLine = (ArrayList)initVector.clone();
		// Depth is measured from 0 here, so the ends snap to 0 and to zMax - zMin rather than to
		// zMin and zMax.
		float zmax = zMax - zMin;
		// Snap distance is a twentieth of the depth range, capped at 0.1 and floored at 0.01.
		float ddz = Math.min(0.1f, zmax/20);
		
		if (ddz < 0.01)
    		ddz = 0.01f;

		Point p1, p2;
		float x, y;
		
		// Extend to the left
		if (left) {
			p1 = (Point)tempLine.get(0);
			if (p1.y > 0 && p1.y <= ddz) {
				p2 = (Point)tempLine.get(1);
				x = p1.x;
				y = 0;
				if (Math.abs(p2.y - p1.y) > dz) x = p2.x + (y-p2.y)*(p1.x-p2.x)/(p1.y-p2.y);
				tempLine.add(0, new Point(x, y));
			}
		}
		
		// Extend to the right
		if (right) {
			p1 = (Point)tempLine.get(tempLine.size() - 1);
			if (p1.y < zmax && zmax - p1.y <= ddz) {
				p2 = (Point)tempLine.get(tempLine.size() - 2);
				x = p1.x;
				y = zmax;
				if (Math.abs(p1.y - p2.y) > dz) x = p2.x + (y-p2.y)*(p1.x-p2.x)/(p1.y-p2.y);
				tempLine.add(new Point(x, y));
			}
		}
		return tempLine;
	}

	public void extendViewLine(Line line)
	{
		// When an end view point lies within a twentieth of the x-extent of xMin or xMax, fills
		// the remaining grid columns out to that edge by continuing the end slope. The slope
		// divides the y-step between the two end view points by dx, which is their real gradient
		// when they are adjacent grid nodes, as gridLine produces.
		boolean left = false;
		boolean right = false;
		Point p;
		
		p = line.getViewPoint(0);
		if (p.x - xMin < (xMax - xMin)/20)
			left = true;
		
		p = line.getViewPoint(line.getViewPointCount() - 1);
		if (xMax - p.x < (xMax - xMin)/20)
			right = true;
		
		if (left) {
			p = line.getViewPoint(0);
			// Column of the first view point; new points go at columns ix0 - 1 down to 0.
			int ix0 = (int)((p.x - xMin)/dx);
			
			Point p1 = line.getViewPoint(0);
			Point p2 = line.getViewPoint(1);
			
			float r = (p2.y - p1.y)/dx;
			
			for (int ix = ix0 - 1; ix >= 0; ix--) {
				float x = xMin + dx*ix;
				float y = p1.y + (x - p1.x)*r;
				
				line.addViewPoint(x, y, 0);
			}
		}
		
		if (right) {
			p = line.getViewPoint(line.getViewPointCount() - 1);
			// New points go at the columns after the last view point's column, up to nx - 1.
			int ix0 = (int)((p.x - xMin)/dx);
			
			Point p1 = line.getViewPoint(line.getViewPointCount() - 1);
			Point p2 = line.getViewPoint(line.getViewPointCount() - 2);
			
			float r = (p1.y - p2.y)/dx;
			
			for (int ix = ix0 + 1; ix < nx; ix++) {
				float x = xMin + dx*ix;
				float y = p1.y + (x - p1.x)*r;
				
				line.addViewPoint(x, y);
			}
		}
	}

	public void gridLine(Line line)
	{
		// Rebuilds the view points by sampling the edge-snapped master line at grid nodes: x =
		// xMin + dx*i for types 1 and 2, y = dz*i for type 3. Example: master segment (5,1)-(25,3)
		// with xMin 0 and dx 10 gives a view point at x 10 with y 1 + 5*2/20 = 1.5.
		ArrayList masterLine = null;
		if (type == 1 || type == 2) {
			masterLine = extendMasterLineX(line.masterPoint, true, true);
		} else if (type == 3) {
			masterLine = extendMasterLineY(line.masterPoint, true, true);
		}
		
		int mp = masterLine.size();

		line.clearViewPoint(); // Clear old view point again

		Point p1, p2;
		float x = 0, y = 0;

		// First and last master points
		Point pmin = (Point) masterLine.get(0);
		Point pmax = (Point) masterLine.get(mp - 1);

		if (type == 1 || type == 2) {
			y = 0; // default value to plot the curve line
			float dxx = dx/1000;

			for (int ip = 0; ip < nx; ip++) {
				x = xMin + dx * ip;
				if (x >= pmin.x && x <= pmax.x) {
					for (int imp = 1; imp < mp; imp++) {
						p1 = (Point) masterLine.get(imp - 1);
						p2 = (Point) masterLine.get(imp);

						if (p1.x <= x && x <= p2.x) {
							// A segment narrower than a thousandth of dx would divide by almost
							// zero, so its two end values are averaged instead.
							if (Math.abs(p2.x - p1.x) < dxx) {
								y = (p2.y + p1.y) / 2;
							} else {
								y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
							}
							line.addViewPoint(x, y);
							// A node on a shared endpoint matches two segments; the break keeps
							// one view point per node.
							break;
						}
					}
				}
			}
		} else if (type == 3) {

			float dzz = dz / 1000;

			for (int ip = 0; ip < nz; ip++) {
				y = dz * ip;
				if (y >= pmin.y && y <= pmax.y) {
					for (int imp = 1; imp < mp; imp++) {
						p1 = (Point) masterLine.get(imp - 1);
						p2 = (Point) masterLine.get(imp);

						if (p1.y <= y && y <= p2.y) {
							if (Math.abs(p2.y - p1.y) < dzz) {
								x = (p2.x + p1.x) / 2;
							} else {
								x = p1.x + (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
							}
							line.addViewPoint(x, y);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Smooth the view line with a moving average of np points on each side
	 * (np == 0 picks a step from the line length), then fit the master
	 * points onto the smoothed line.
	 */
	public void smoothLine(Line line, int np)
	{
		int size = line.getViewPointCount();

		float [] newY = new float[size];

		int step = np;
		// With np 0 the half-width is size/50 capped at 2, so lines under 50 points stay unchanged
		// and lines of 100 or more points use 2.
		if (np == 0)
			step = Math.min(2, size/50);

		// The averaging window shrinks near the ends
		int n0 = 0;
		int n1 = size -1;
		for (int i = n0; i <= n1; i++) {
			int count = 0;
			float sum = 0;

			int k = 0;
			// k is the distance to the nearer end, so the window stays symmetric and the end
			// points keep their values; with step 2 the second point averages points 0 to 2.
			if (i - n0 < n1 - i)
				k = i - n0;
			else
				k = n1 - i;

			k = Math.min(step, k);

			for (int j = i - k; j <= i + k; j++) {
				if (j < n0 || j > n1)
					continue;

				if (type == 1 || type == 2)
					sum += line.getViewPoint(j).y;
				else
					sum += line.getViewPoint(j).x;

				count++;
			}
			newY[i] = sum/count;
		}

		// Writing back only after all averages are done keeps every average on unsmoothed values;
		// type 3 smooths x instead of y.
		for (int i = 0; i < size; i++) {
			Point p = line.getViewPoint(i);
			if (type == 1 || type == 2)
				p.y = newY[i];
			else
				p.x = newY[i];
		}

		// Move the master points onto the smoothed line
		fitMasterPointToLine(line);
	}

	// Moves the master points onto the view line
	private void fitMasterPointToLine(Line line)
	{
		// Each master point takes the value interpolated on the first view segment bracketing its
		// x (types 1, 2) or its y (type 3); master points outside the view span keep their
		// position.
		int nmp = line.getMasterPointCount();
		int nvp = line.getViewPointCount();

		float y = 0;
		for (int imp = 0; imp < nmp; imp++) {
			Point mp = line.getMasterPoint(imp);

			float dh = Float.POSITIVE_INFINITY;
			for (int ivp = 1; ivp < nvp; ivp++) {
				Point p1 = line.getViewPoint(ivp - 1);
				Point p2 = line.getViewPoint(ivp);

				if	(type == 1 || type == 2) {
					if (p1.x <= mp.x && mp.x <= p2.x) {
						mp.y = p1.y + (mp.x - p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
						break;
					}
				} else if (type == 3) {
					if (p1.y <= mp.y && mp.y <= p2.y) {
						mp.x = p1.x + (mp.y - p1.y)*(p2.x - p1.x)/(p2.y - p1.y);
						break;
					}
				}
			}
		}
	}

	public double [] getViewLineX(int k)
	{
		// k is clamped by getLayer; coordinates are widened to double in view-point order.
		Line line = getLayer(k);
		int  size = line.getViewPointCount();

		double [] v = new double[size];

		for (int i = 0; i < size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.x;
		}
		
		return v;
	}
	
	public double [] getViewLineY(int k)
	{
		Line line = getLayer(k);
		int  size = line.getViewPointCount();

		double [] v = new double[size];

		for (int i = 0; i < size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.y;
		}
		
		return v;
	}


	// Init the undoSet
	public void initUndoSet()
	{
		// Seeds the list with one snapshot of the current state, the oldest state undo can return
		// to.
		undoLayerSet.clear();
		undoIndex = 0;

		addUndoSet();
	}

	public synchronized void addUndoSet()
	{
		// At the newest state the oldest snapshot is dropped once more than undoSize are held;
		// after an undo, snapshots newer than the restored one are discarded, so redo history ends
		// at this edit.
		if (undoIndex == 0) {
			if (undoLayerSet.size() > undoSize) {
				undoLayerSet.remove(0);
			}
		} else {
			// If undoIndex != 0, the current set is in previous undo
			// so delete all the old undo sets
			for (int i = undoLayerSet.size(); i > undoIndex; i--) {
				undoLayerSet.remove(i-1);
			}
			undoIndex = 0;
		}

		// Stores a new list built by copyLayerSet rather than lineSet itself.
		undoLayerSet.add(copyLayerSet(lineSet));
	}

	public synchronized boolean getUndoSet()
	{
		int size = 0;
		size = undoLayerSet.size();

		// A single snapshot is the current state, so there is nothing to undo.
		if (size == 1)
			return false;

		// Trace with snapshots S0, S1, S2 at the newest state: the first call sets undoIndex 2 and
		// restores S1, the next sets 1 and restores S0, and a third drops to 0, resets to 1 and
		// returns false.
		if (undoIndex == 0)
			undoIndex = size - 1;
		else
			undoIndex --;

		if (undoIndex < 1) {
			// must be a least 1 row
			undoIndex = 1;
			return false;
		}

		ArrayList temp = (ArrayList)undoLayerSet.get(undoIndex - 1);
		// lineSet is replaced by a copy rather than the stored list, so editing it leaves that
		// list in undoLayerSet.
		lineSet = copyLayerSet(temp);
		return true;
	}

	public synchronized boolean getRedoSet()
	{
		int size = 0;
		size = undoLayerSet.size();

		if (size == 1)
			return false;
		// At undoIndex 0 nothing has been undone, so there is nothing to redo.
		if (undoIndex == 0)
			return false;

		// Continuing the undo trace from undoIndex 1: redo moves to 2 and restores S1, then to 3
		// and S2; a further call passes the size, clamps back to 3 and returns false.
		undoIndex ++;
		if (undoIndex > size) {
			undoIndex = size;
			return false;
		}

		ArrayList temp = (ArrayList)undoLayerSet.get(undoIndex - 1);

		lineSet = copyLayerSet(temp);
		return true;
	}

	public int getCurveIndex(int iy, int ix, int iv)
	{
		// Matches all three keys and returns the first index, or -1.
		int nLayer = getLayerCount();
		for (int i = 0; i < nLayer; i++) {
			Line line = getLayer(i);
			if (line.iy == iy && line.ix == ix && line.iv == iv) {
				return i;
			}
		}

		return -1;
	}

	private ArrayList copyLayerSet(ArrayList layerSet)
	{
		// Builds a new list from Line.copy of each layer, so the stored list and lineSet are never
		// the same list object.
		ArrayList newLayerSet = new ArrayList();
		for (int il = 0; il < layerSet.size(); il++) {
			Line line = (Line) layerSet.get(il);
			Line newLine = line.copy();

			newLayerSet.add(newLine);
		}

		return newLayerSet;
	}

	public boolean loadLines(String fileName)
	{
		// Reads the format saveLines writes: a count line led by a label, then per layer a header
		// of a label followed by id, xy, iy, ix, iv and time, a master-point count with that many
		// "x y" lines, and a view-point count with its lines. Returns false without touching
		// lineSet when the file is missing or unreadable.
		if (fileName == null) {
			return false;
		}

		File file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory())
			return false;

		if (listener != null)
			listener.statusUpdate(0, "Wait, Loading Data ...");

		// Cleared before parsing, so a read or number error leaves only the layers completed so
		// far and returns before the undo list is reset.
		lineSet.clear();

		BufferedReader reader = null;
		try{
			reader = new BufferedReader( new FileReader(file) );

			String line = null;
			String str = null;
			StringTokenizer tokenizer = null;

			// An empty file or a short record ends in an exception caught below, which shows the
			// error dialog.
			line = reader.readLine();
			tokenizer = new StringTokenizer(line);

			tokenizer.nextToken();
			int nLayer = Integer.parseInt(tokenizer.nextToken());

			for (int i = 0; i < nLayer; i++) {
				if (listener != null)
					listener.statusUpdate((float)(1+i)/(float)nLayer);

				Line layer = new Line();

				// header: Line No  id  xy  iy  ix  iv  time
				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				tokenizer.nextToken();

				layer.id = Integer.parseInt(tokenizer.nextToken());
				layer.xy = Integer.parseInt(tokenizer.nextToken());
				layer.iy = Integer.parseInt(tokenizer.nextToken());
				layer.ix = Integer.parseInt(tokenizer.nextToken());
				layer.iv = Integer.parseInt(tokenizer.nextToken());
				layer.time = Float.parseFloat(tokenizer.nextToken());

				// Read masterPoint
				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				int np = Integer.parseInt(tokenizer.nextToken());

				for ( int j = 0; j < np; j++ ) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					layer.addMasterPoint(x, y);
				}

				// Read viewPoint
				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				np = Integer.parseInt(tokenizer.nextToken());
				for ( int j = 0; j < np; j++ ) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					layer.addViewPoint(x, y);
				}

				lineSet.add(layer);
			}
			reader.close();
		}catch(Exception e) {
			if (reader != null) try { reader.close(); } catch (Exception ex) {}
			Debug.printStackTrace(e);

			JOptionPane.showMessageDialog(frame, "Error: To read file \n" + fileName,
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Only a full read resets undo history to this state and marks the lines clean.
		initUndoSet();
		lineDirty = false;
		if (listener != null)
			listener.statusUpdate(0, " Finished");

		return true;
	}

	public void saveLines(String outName)
	{
		// Writes the format loadLines reads, naming each layer "Line" plus its 1-based position; a
		// null outName saves back to the file the document was opened from.
		if (listener != null)
			listener.statusUpdate(0, "Wait, Saving Data ...");

		if (outName == null)
			outName = fileName;

		int nLayer = getLayerCount();
		try {
			FileOutputStream stream = new FileOutputStream(outName);
			PrintWriter writer = new PrintWriter(stream);

			writer.println( "nLayer  " + nLayer );
			String name;
			for (int i = 1; i <= nLayer; i++) {
				if (listener != null)
					listener.statusUpdate((float)i/(float)nLayer);

				Line line = getLayer(i-1);
				name = "Line" + i;
				writer.println(name + "  " + line.id + "  " + line.xy + "  " + line.iy + "  " + line.ix + "  " + line.iv + "  " + line.time);

				// Master Points
				int nmp = line.getMasterPointCount();
				writer.println(nmp);
				for (int j = 0; j < nmp; j++) {
					Point p = line.getMasterPoint(j);
					writer.println(p.x + "  " + p.y);
				}

				// View Points
				int nvp = line.getViewPointCount();
				writer.println(nvp);
				for (int j = 0; j < nvp; j++) {
					Point p = line.getViewPoint(j);
					writer.println(p.x + "  " + p.y);
				}
			}
			writer.flush();
			writer.close();
			stream.close();
			// PrintWriter does not throw on write errors, so checkError is how a failed write
			// reaches the catch block and leaves lineDirty set.
			if (writer.checkError())
				throw new IOException("Could not write " + fileName);

			lineDirty = false;
		} catch(Exception e) {
			Debug.printStackTrace(e);

			JOptionPane.showMessageDialog(frame, "Error: To save lines \n" + e,
					"Error", JOptionPane.ERROR_MESSAGE );
		}
		if (listener != null)
			listener.statusUpdate(0, " Finished");
	}
}
