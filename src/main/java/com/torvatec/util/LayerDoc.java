/*
 * Holds the layers of a gridded x–z model as a Vector of Line objects, together with the grid
 * bounds, spacings and velocity range they live in. Interactive edits go through thin wrappers
 * that hand the work to the LayerDoc_Line and LayerDoc_Point helpers, which are given this object
 * when it is built; committed edits then call addUndoSet. Each Line is kept as master points, real
 * points resampled on the dx grid or along a closed outline, and view points. The hit tests,
 * gridding and smoothing here read and rewrite those lists. loadLines and saveLines share one text
 * format, and progress goes to a single optional Listener.
 */
package com.torvatec.util;

import java.awt.Color;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class LayerDoc {

	public LayerDoc_File filedoc;
	public LayerDoc_Line linedoc;
	public LayerDoc_Point pointdoc;

	/**
	 * Interaction mode codes stored in pickType; the value 2 is not assigned.
	 */
	public static final int NONFUNCTION = 0;
	public static final int ADDLAYER = 1;
	public static final int DELETELAYER = 3;
	public static final int MOVELAYER = 4;
	public static final int ADDPOINT = 5;
	public static final int MOVEPOINT = 6;
	public static final int DELETEPOINT = 7;
	public static final int MOVEPOINTOK = 8;
	public static final int SETPARAMETER = 9;
	public static final int SMOOTHLAYER = 10;
	public static final int FILLVELOCITY = 11;
	public static final int FIXZONE = 12;
	public static final int SMOOTHVELOCITY = 13;
	public static final int COPYLAYER = 14;
	public static final int SETWELLPARAMETER = 15;

	/**
	 * Static, so one mode is shared by every LayerDoc in the process rather than kept per
	 * document.
	 */
	public static int pickType = NONFUNCTION;

	/**
	 * getTopLine and getBottomLine treat this list as ordered by increasing z, scanning it
	 * backwards and forwards respectively.
	 */
	public Vector lineSet;
	/**
	 * Working points of a point edit; point_final empties it whether or not the edit is committed.
	 */
	public Vector points;
	private Vector undoLayerSet;
	private int undoSize;
	private int undoIndex;

	public float xMin;
	public float xMax;
	public float zMin;
	public float zMax;
	public float minVelocity;
	public float maxVelocity;
	public float dx;
	public float dz;
	public int nx;
	public int nz;
	public int iunit;

	public int lineThickness = 2;
	public int lineSmoothPoint = 5;
	public Color lineColor = Color.white;
	public boolean lineDirty;

	/**
	 * Only one listener is kept: AddDocListener replaces any earlier one, and while it is null the
	 * progress calls do nothing.
	 */
	private Listener listener;

	public void statusUpdate(float percent) {
		if (listener != null) listener.statusUpdate(percent);
	}
	public void statusUpdate(float percent, String label) {
		if (listener != null) listener.statusUpdate(percent, label);
	}
	public void AddDocListener(Listener listener) {
		this.listener = listener;
	}

	public boolean lineActive = false;
	public int layerIndex = -1;
	public int pointIndex = -1;

	public float X0;
	public float Y0;
	public float XX0;
	public float YY0;

	/**
	 * percent is a fraction: loadLines and saveLines send (i+1)/n, which reaches 1.0 on the last
	 * layer, and send 0 with a label at the start and finish.
	 */
	public interface Listener {
		public void statusUpdate(float percent);
		public void statusUpdate(float percent, String label);
	}

	public double[] xArray;
	public double[] yArray;
	public Line activeLine;

	/**
	 * setParameters must run before getTopLine, gridLine or the hit tests, since they divide by dx
	 * or use nx, and both start at zero.
	 */
	public LayerDoc() {
		filedoc = new LayerDoc_File(this);
		linedoc = new LayerDoc_Line(this);
		pointdoc = new LayerDoc_Point(this);
		lineSet = new Vector();
		undoSize = 5;
		undoIndex = 0;
		undoLayerSet = new Vector();
		points = new Vector();
	}

	/**
	 * Empties only the layers; unlike setParameters it keeps the working points and the undo list.
	 */
	public void clear() {
		if (lineSet != null) lineSet.removeAllElements();
	}

	/**
	 * After this, most methods dereference a null field and throw, so the object must not be used
	 * again.
	 */
	public void dispose() {
		filedoc = null;
		linedoc = null;
		pointdoc = null;
		listener = null;
		lineSet = null;
		undoLayerSet = null;
		xArray = null;
		yArray = null;
		points = null;
	}

	/**
	 * A new grid makes existing geometry meaningless, so the layers, working points and undo list
	 * are emptied too; iunit is left as it was.
	 */
	public void setParameters(
			float xMin, float xMax,
			float zMin, float zMax,
			float minVelocity, float maxVelocity,
			float dx, float dz,
			int nx, int nz) {

		this.xMin = xMin;
		this.xMax = xMax;
		this.zMin = zMin;
		this.zMax = zMax;
		this.minVelocity = minVelocity;
		this.maxVelocity = maxVelocity;
		this.dx = dx;
		this.dz = dz;
		this.nx = nx;
		this.nz = nz;

		lineSet.removeAllElements();
		points.removeAllElements();
		undoLayerSet.removeAllElements();
	}

	public int getUnit() {
		return iunit;
	}

	public float getMinX() {
		return xMin;
	}
	public float getMinZ() {
		return zMin;
	}
	public float getMaxX() {
		return xMax;
	}
	public float getMaxZ() {
		return zMax;
	}
	public float getMinVelocity() {
		return minVelocity;
	}
	public float getMaxVelocity() {
		return maxVelocity;
	}

	public void setMinVelocity(float minVelocity) {
		this.minVelocity = minVelocity;
	}
	public void setMaxVelocity(float maxVelocity) {
		this.maxVelocity = maxVelocity;
	}

	public float getDx() {
		return dx;
	}
	public float getDz() {
		return dz;
	}

	public Vector getLayer() {
		return lineSet;
	}

	/**
	 * Finds the layer at or above depth z at column x. ix turns x into a grid column, e.g. xMin 0,
	 * dx 10 and x 25 give ix 2, and view point ix is read as that column's depth, so each layer
	 * needs one view point per column. Scanning from the last layer backwards, the first with
	 * depth <= z wins.
	 */
	public Line getTopLine(float x, float z) {
		Line layer = null;

		int ix = (int) ((x - xMin) / dx);

		for (int il = lineSet.size() - 1; il >= 0; -- il) {
			Line line = getLayer(il);
			Point p = line.getViewPoint(ix);
			if (p.y <= z) {
				layer = line;
				break;
			}
		}

		// When no layer lies above, a temporary flat line at zMin is built, gridded and given view
		// points; it is not added to lineSet.
		if (layer == null) {
			layer = new Line();
			layer.addMasterPoint(xMin+dx, zMin);
			layer.addMasterPoint(xMax-dx, zMin);
			gridLine(layer);
			linedoc.setViewPoint(layer);
		}
		return layer;
	}

	/**
	 * Mirror of getTopLine: scans forward for the first layer with depth >= z at the column,
	 * falling back to a flat line at zMax that is likewise not stored.
	 */
	public Line getBottomLine(float x, float z) {
		Line layer = null;

		int ix = (int) ((x - xMin) / dx);

		for (int il = 0; il < lineSet.size(); ++ il) {
			Line line = getLayer(il);
			Point p = line.getViewPoint(ix);
			if (p.y >= z) {
				layer = line;
				break;
			}
		}

		if (layer == null) {
			layer = new Line();
			layer.addMasterPoint(xMin+dx, zMax);
			layer.addMasterPoint(xMax-dx, zMax);
			gridLine(layer);
			linedoc.setViewPoint(layer);
		}
		return layer;
	}

	/**
	 * Clamps the index, e.g. -3 gives layer 0 and 9 with four layers gives layer 3; with no layers
	 * it still throws, since elementAt gets 0 or -1.
	 */
	public Line getLayer(int ilayer) {
		if (ilayer < 0) ilayer = 0;
		else if (ilayer >= getLayerCount()) ilayer = getLayerCount() - 1;
		Line line = (Line) lineSet.elementAt(ilayer);
		return line;
	}

	public float getVelocity(int ilayer) {
		Line line = getLayer(ilayer);
		return line.velocity;
	}

	public void deleteLayer(int ilayer) {
		lineSet.removeElementAt(ilayer);
	}
	public void replaceLayer(Line layer, int ilayer) {
		lineSet.setElementAt(layer, ilayer);
	}
	public void insertLayer(Line layer, int ilayer) {
		lineSet.insertElementAt(layer, ilayer);
	}

	public int getLayerCount() {
		return lineSet.size();
	}

	/**
	 * One hundredth of the extent, e.g. 0 to 2000 gives 20; findLayer uses the z version as its
	 * snapping tolerance.
	 */
	public float getGridSizeX() {
		return (xMax - xMin) / 100;
	}

	public float getGridSizeZ() {
		return (zMax - zMin) / 100;
	}

	public void addLayer(float x, float z) {
		linedoc.addLayer(x, z);
	}

	/**
	 * The helper reports whether the layer was completed, and only then is addUndoSet called; the
	 * move and smooth wrappers below follow the same rule.
	 */
	public boolean addLayer_final(Frame frame) {
		boolean isFinished = linedoc.addLayer_final(frame);
		if (isFinished) addUndoSet();
		return isFinished;
	}

	public boolean moveLayer_init(float x, float z) {
		return linedoc.moveLayer_init(x, z);
	}

	public boolean moveLayer_moving(float x, float z) {
		return linedoc.moveLayer_moving(x, z);
	}

	public boolean moveLayer_final(float x, float z) {
		boolean ok = linedoc.moveLayer_final(x, z);
		if (ok) addUndoSet();
		return ok;
	}

	public boolean smoothLayer(float x, float z) {
		boolean ok = linedoc.smoothLayer(x, z);
		if (ok) addUndoSet();
		return ok;
	}

	/**
	 * A positive flag from the helper counts as a deletion and triggers addUndoSet; any other
	 * value is passed back without it.
	 */
	public int deleteLayer(float x, float z) {
		int flag = linedoc.deleteLayer(x, z);
		if (flag > 0) addUndoSet();
		return flag;
	}

	/**
	 * lineActive mirrors whether the helper activated a point, and point_final clears it again.
	 */
	public boolean activePoint(float x, float z) {
		if (pointdoc.activePoint(x, z)) lineActive = true;
		else lineActive = false;
		return lineActive;
	}

	public boolean addPoint(float x, float z) {
		return pointdoc.addPoint(x, z);
	}

	public boolean deletePoint(float x, float z) {
		return pointdoc.deletePoint(x, z);
	}

	public boolean movePoint_init(float x, float z) {
		return pointdoc.movePoint_init(x, z);
	}

	public boolean movePoint_moving(float x, float z) {
		return pointdoc.movePoint_moving(x, z);
	}
	public boolean movePoint_final(float x, float z) {
		return pointdoc.movePoint_final(x, z);
	}

	/**
	 * The pending point edit is committed only when isAdd is true; either way the working points
	 * are dropped and lineActive is reset.
	 */
	public void point_final(boolean isAdd) {
		if (isAdd) {
			pointdoc.point_final();
			addUndoSet();
		}
		points.clear();
		lineActive = false;
	}

	/**
	 * Runs the three view-line steps on aLine in a fixed order: build the view line, cut it at top
	 * and bottom, then reset the lines it crosses.
	 */
	public void point_final_setCrossLines(Line aLine) {
		linedoc.setViewLine(aLine);
		linedoc.cutViewLineTopBottom(aLine);
		linedoc.resetCrossedLines(aLine);
	}

	/**
	 * Returns the first layer in list order whose view line at x passes below z (larger z), or -1
	 * if none does. Depth comes from linear interpolation on the segment spanning x, e.g.
	 * (0,100)-(10,200) at x 5 gives 150, so z 120 returns that layer.
	 */
	public int inLayer(float x, float z) {
		int layer = -1;
		for (int il = 0; il < getLayerCount(); ++ il) {
			Line line = getLayer(il);
			boolean flag = false;

			Point p1 = null;
			Point p2 = null;
			for (int i = 0; i < line.getViewPointCount() - 1; ++ i) {
				p1 = line.getViewPoint(i);
				p2 = line.getViewPoint(i + 1);
				if (p1.x <= x && x <= p2.x) {
					float z0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(z0 > z) return il;
				}
			}
		}
		return layer;
	}

	/**
	 * Open lines (lineType not 0) match when their interpolated depth at x0 is within getGridSizeZ
	 * of z0, e.g. 20 for a 0 to 2000 extent; lineType 0 outlines match when the point lies inside
	 * them. The first match in list order wins.
	 */
	public int findLayer(float x0, float z0) {
		float ddx = getGridSizeX();
		float ddz = getGridSizeZ();
		for (int il = 0; il < getLayerCount(); ++ il) {
			Line line = getLayer(il);
			if (line.lineType != 0) {
				Point vp1 = null;
				Point vp2 = null;
				for (int i = 0; i < line.getViewPointCount() - 1; ++ i) {
					vp1 = line.getViewPoint(i);
					vp2 = line.getViewPoint(i + 1);
					if (vp1.x <= x0 && x0 <= vp2.x) break;
				}
				// After the loop, vp1 and vp2 hold the spanning segment, or the last one if none
				// spans x0, which the range check then rejects; vp1 stays null when the line has
				// fewer than two view points.
				if (vp1 == null || x0 < vp1.x || x0 > vp2.x) continue;
				float z = vp1.y + (x0 - vp1.x) * (vp2.y - vp1.y) / (vp2.x - vp1.x);
				if(Math.abs(z - z0) < ddz) return il;
			}
			else {
				if (inObject(x0, z0, line)) return il;
			}
		}
		return -1;
	}

	/**
	 * Even-odd test of (x0,z0) against the closed polygon of view points. Each edge runs from the
	 * previous vertex (wrapping from 0 to np-1) to the current one, and crossings of a ray toward
	 * larger x are counted. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only
	 * the edge at x 10 lies right of the point, so the count is 1 and the result is true.
	 */
	public boolean inObject(float x0, float z0, Line line) {
		int icount = 0;
		int ip;
		// Edges whose ends differ in z by less than dz/1000 count as horizontal, e.g. 0.01 for dz
		// 10.
		float gridsize= dz / 1000;
		int np = line.getViewPointCount();
		for (ip = 0; ip < np; ip++) {
			int ip0 = ip - 1;
			if (ip0 < 0) ip0 = np - 1;
			Point p0 = line.getViewPoint(ip0);
			Point p1 = line.getViewPoint(ip);
			float x1 = p0.x;
			float z1 = p0.y ;
			float x2 = p1.x;
			float z2 = p1.y;
			if (x0 == x2 && z0 == z2) { //点在顶点上
				return true;
			} else {
				if (Math.abs(z1 - z2) < gridsize) {
					//若该边为水平边
					if (Math.abs(z0 - z1) < gridsize || Math.abs(z0 - z2) < gridsize) {
						//若点在边上,返回true
						if ((x1 <= x0 && x0 <= x2) || (x2 <= x0 && x0 <= x1)) {
							return true;
						}
						// The start vertex is counted already; the edge adds one more only when its
						// neighbours lie on the same side (a touch), as a step crosses once.
						Point pa = line.getViewPoint(ip0 == 0 ? np - 1 : ip0 - 1);
						Point pb = line.getViewPoint(ip + 1 == np ? 0 : ip + 1);
						if (x0 < x1 && ((pa.y > z1 && pb.y > z2) || (pa.y < z1 && pb.y < z2))) {
							icount++;
						}
					}
				} else {
					// A vertex is only judged as an edge's end (z2), and the strict test below
					// excludes the start, so each vertex is considered once; it counts unless it
					// is a local top or bottom, where the ray only grazes.
					if (z0 == z2) {
						int ip3 = ip + 1;
						if (ip3 >= np) ip3 = 0;
						Point p3 = line.getViewPoint(ip3);
						float x3 = p3.x;
						float z3 = p3.y;
						if (!((z2 < z1 && z2 < z3) || (z2 > z1 && z2 > z3)) && x0 < x2) {
							//若相邻两点不在此顶点同侧
							icount++;
						}
					} else if (z0 > z1 && z0 < z2 || z0 < z1 && z0 > z2) {
						// Proper crossing strictly between the edge's ends: x20 is where the edge
						// meets z0, e.g. (0,0)-(10,20) at z0 10 gives 5, and it counts if the
						// point lies left of it.
						float x20 = x1 + (z0 - z1) * (x2 - x1) / (z2 - z1);
						if (x0 < x20) {
							icount++;
						}
					}
				}
			}
		}
		if (icount % 2 == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same even-odd test as inObject, with the same tolerances, run on the master points instead
	 * of the view points.
	 */
	public boolean inObject_master(float x0, float z0, Line line) {
		int icount = 0;
		int ip;
		float gridsize= dz / 1000;
		int np = line.getMasterPointCount();
		for (ip = 0; ip < np; ip++) {
			int ip0 = ip - 1;
			if (ip0 < 0) ip0 = np - 1;
			Point p0 = line.getMasterPoint(ip0);
			Point p1 = line.getMasterPoint(ip);
			float x1 = p0.x;
			float z1 = p0.y ;
			float x2 = p1.x;
			float z2 = p1.y;
			if (x0 == x2 && z0 == z2) { //点在顶点上
				return true;
			} else {
				if (Math.abs(z1 - z2) < gridsize) {
					//若该边为水平边
					if (Math.abs(z0 - z1) < gridsize || Math.abs(z0 - z2) < gridsize) {
						//若点在边上,返回true
						if ((x1 <= x0 && x0 <= x2) || (x2 <= x0 && x0 <= x1)) {
							return true;
						}
						// The start vertex is counted already; the edge adds one more only when its
						// neighbours lie on the same side (a touch), as a step crosses once.
						Point pa = line.getMasterPoint(ip0 == 0 ? np - 1 : ip0 - 1);
						Point pb = line.getMasterPoint(ip + 1 == np ? 0 : ip + 1);
						if (x0 < x1 && ((pa.y > z1 && pb.y > z2) || (pa.y < z1 && pb.y < z2))) {
							icount++;
						}
					}
				} else {
					if (z0 == z2) {
						int ip3 = ip + 1;
						if (ip3 >= np) ip3 = 0;
						Point p3 = line.getMasterPoint(ip3);
						float x3 = p3.x;
						float z3 = p3.y;
						if (!((z2 < z1 && z2 < z3) || (z2 > z1 && z2 > z3)) && x0 < x2) {
							//若相邻两点不在此顶点同侧
							icount++;
						}
					} else if (z0 > z1 && z0 < z2 || z0 < z1 && z0 > z2) {
						float x20 = x1 + (z0 - z1) * (x2 - x1) / (z2 - z1);
						if (x0 < x20) {
							icount++;
						}
					}
				}
			}
		}
		if (icount % 2 == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a copy of master extended to xMin at the start (flag1) and to xMax at the end
	 * (flag2) where it stops short. Vector.clone is shallow, so the original Vector gains no
	 * points but shares its Point objects. At least two points are needed.
	 */
	public Vector extendMasterLine(Vector master, boolean flag1, boolean flag2) {
		Vector line = (Vector) master.clone();

		Point p1 = null;
		Point p2 = null;
		float x = 0.0f;
		float y = 0.0f;

		if (flag1) {
			p1 = (Point) line.get(0);
			if (p1.x > xMin) {
				p2 = (Point) line.get(1);
				x = xMin;
				y = p1.y;
				// The new end stays flat at the end point's depth unless the end segment is longer
				// than dx, when it is extrapolated: ends (10,100) and (30,120) with xMin 0 and dx
				// 5 give y 90.
				if (p2.x - p1.x > dx) y = p2.y + (x - p2.x) * (p1.y - p2.y) / (p1.x - p2.x);
				line.insertElementAt(new Point(x, y), 0);
			}
		}
		if (flag2) {
			p1 = (Point) line.get(line.size() - 1);
			if (p1.x < xMax) {
				p2 = (Point) line.get(line.size() - 2);
				x = xMax;
				y = p1.y;
				if (p1.x - p2.x > dx) y = p2.y + (x - p2.x) * (p1.y - p2.y) / (p1.x - p2.x);
				line.add(new Point(x, y));
			}
		}
		return line;
	}

	/**
	 * Resamples the line onto the dx grid as real points at x = xMin + dx*ip for ip 0..nx, e.g.
	 * 101 samples from 0 to 1000 for dx 10 and nx 100. Depth is linearly interpolated on the first
	 * master segment spanning x, so master points must be sorted by x.
	 */
	public void gridLine(Line line) {
		Vector list = null;
		// lineType 1 is extended to both model edges and sampled on every column; other types keep
		// their own x range, bounded by the first and last master points.
		if (line.lineType == 1) {
			list = extendMasterLine(line.getMasterPoint(), true, true);
		} else {
			list = line.masterPoint;
		}
		int mp = list.size();
		line.clearRealPoint();

		Point pmin = (Point) list.get(0);
		Point pmax = (Point) list.get(mp - 1);
		for (int ip = 0; ip <= nx; ++ ip) {
			float x = xMin + dx * ip;
			if ((x >= pmin.x && x <= pmax.x) || line.lineType == 1) {
				for (int imp = 1; imp < mp; ++ imp) {
					Point p1 = (Point) list.get(imp - 1);
					Point p2 = (Point) list.get(imp);
					if (p1.x <= x && x <= p2.x) {
						float y = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
						line.addRealPoint(x, y);
						break;
					}
				}
			}
		}
	}

	/**
	 * Moving average of real-point depths with half-width step = min(10, size/20), shrunk near
	 * each end to the distance from it, so the end points keep their depth and the window stays
	 * centred. For 100 points step is 5 and index 2 averages indices 0 to 4; under 20 points step
	 * is 0 and nothing changes.
	 */
	public void smoothLine(Line line) {
		int size = line.getRealPointCount();
		// New values go to newY first so that every average uses unsmoothed neighbours.
		float[] newY = new float[size];

		int step = Math.min(10, size / 20);

		int n0 = 0;
		int n1 = size - 1;

		for (int i = n0; i <= n1; ++ i) {
			int N = 0;
			float sum = 0.0f;

			int k = 0;
			if (i - n0 < n1 - i) k = i - n0;
			else  k = n1 - i;

			k = Math.min(step, k);
			for (int j = i - k; j <= i + k; ++ j) {
				if (j >= n0 && j <= n1) {
					sum += line.getRealPoint(j).y;
					N ++;
				}
			}
			newY[i] = sum / N;
		}

		for (int i = 0; i < size; ++ i) {
			Point p = line.getRealPoint(i);
			p.y = newY[i];
		}

		// The master points are then moved onto the smoothed line so both point lists agree.
		fitMasterPointToLine(line);
	}

	/**
	 * Sets each master point's depth by interpolating the real points on the first segment
	 * spanning its x; a master point outside the real points' x range keeps its depth.
	 */
	private void fitMasterPointToLine(Line line) {
		int nmp = line.getMasterPointCount();
		int nvp = line.getRealPointCount();

		float y = 0.0f;
		for (int imp = 0; imp < nmp; ++ imp) {
			Point mp = line.getMasterPoint(imp);

			float dh = Float.POSITIVE_INFINITY;
			for (int ivp = 1; ivp < nvp; ++ ivp) {
				Point p1 = line.getRealPoint(ivp - 1);
				Point p2 = line.getRealPoint(ivp);
				if (p1.x <= mp.x && mp.x <= p2.x) {
					mp.y = p1.y + (mp.x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					break;
				}
			}
		}
	}

	public void gridObject(Line line) {
		gridObject(line, 0);
	}

	/**
	 * Resamples a closed outline. Each edge, including the closing one back to master point 0,
	 * gets points every grid = (dx+dz)/2 along its length plus its end vertex. The ring is then
	 * smoothed by an 11-point circular average into the real points. type 0 also adds the starting
	 * vertex first; other types have master point 0 only as the closing vertex.
	 */
	public void gridObject(Line line, int type) {
		float grid = (dx + dz) / 2;
		Vector list = new Vector(50);

		int count = line.getMasterPointCount();

		Point p = line.getMasterPoint(0);
		float x0 = p.x;
		float z0 = p.y;

		if (type == 0) list.addElement(new Point(x0, z0));

		line.clearRealPoint();
		for (int i = 1; i <= count; ++ i) {
			if (i == count) p = line.getMasterPoint(0);
			else            p = line.getMasterPoint(i);

			// Edge length; for a zero-length edge the first step already exceeds it, so only the
			// vertex is added and no division by zero happens.
			float dd0 = (float) Math.sqrt(
					(p.x - x0) * (p.x - x0) +
					(p.y - z0) * (p.y - z0));

			float dd = 0.0f;
			int ix = 0;
			while (true) {
				++ ix;
				dd = grid * ix;
				// With grid 10, an edge of length 25 gets points at 10 and 20 before its end
				// vertex; a length that is an exact multiple of grid yields the vertex twice, here
				// and below.
				if (dd <= dd0) {
					float x = x0 + (p.x - x0) * dd / dd0;
					float z = z0 + (p.y - z0) * dd / dd0;
					list.addElement(new Point(x, z));
				}
				else break;
			}
			x0 = p.x;
			z0 = p.y;
			list.addElement(new Point(x0, z0));
		}
		int size = list.size();

		int n = 5;
		for (int i = 0; i < size; ++i) {
			x0 = 0.0f;
			z0 = 0.0f;
			for (int j = -n; j <= n; ++ j) {
				int k = i - j;
				// Indices wrap around the ring in both directions, e.g. with 40 points, i 2 and j
				// 5 give k 37; on rings shorter than 11 points some points are counted more than
				// once.
				if (k < 0)          k = ((k % size) + size) % size;
				else if (k >= size) k %= size;

				p = (Point) list.elementAt(k);

				x0 += p.x;
				z0 += p.y;
			}

			x0 /= (2 * n + 1);
			z0 /= (2 * n + 1);

			line.addRealPoint(x0, z0);
		}
	}

	/**
	 * Circular moving average over the current real points, 21 wide, or 11 when there are fewer
	 * than 100. The points are copied into list first because clearRealPoint empties the source
	 * before the averages are written back.
	 */
	public void smoothObject(Line line) {
		Vector list = new Vector(50);

		int count = line.getRealPointCount();
		for (int i = 0; i < count; ++ i) {
			Point p = line.getRealPoint(i);
			list.addElement(new Point(p.x, p.y));
		}

		line.clearRealPoint();

		int size = list.size();
		int n = 10;
		if (size < 100) n = 5;

		for (int i = 0; i < size; ++i) {
			float x0 = 0.0f;
			float z0 = 0.0f;

			for (int j = -n; j <= n; ++ j) {
				int k = i - j;
				if (k < 0)          k = ((k % size) + size) % size;
				else if (k >= size) k %= size;

				Point p = (Point) list.elementAt(k);
				x0 += p.x;
				z0 += p.y;
			}

			x0 /= (2 * n + 1);
			z0 /= (2 * n + 1);

			line.addRealPoint(x0, z0);
		}
	}

	/**
	 * Closed outlines (lineType 0) get the first x repeated at the end, so 4 view points give 5
	 * values and a drawn polyline closes; getLineY does the same, so both arrays stay the same
	 * length.
	 */
	public double[] getLineX(int ilayer) {
		Line line = getLayer(ilayer);
		int size = line.getViewPointCount();

		int m = 0;
		if (line.lineType == 0) m = 1;
		double[] v = new double[size + m];

		for (int i = 0; i < size; ++ i) {
			Point p = line.getViewPoint(i);
			v[i] = p.x;
		}
		if (m == 1) v[size] = v[0];
		return v;
	}

	public double[] getLineY(int ilayer) {
		Line line = getLayer(ilayer);
		int size = line.getViewPointCount();

		int m = 0;
		if (line.lineType == 0) m = 1;
		double[] v = new double[size + m];

		for (int i = 0; i < size; ++ i) {
			Point p = line.getViewPoint(i);
			v[i] = p.y;
		}
		if (m == 1) v[size] = v[0];
		return v;
	}

	/**
	 * Real points are returned as stored, without a closing point.
	 */
	public double[] getRealLineX(int ilayer) {
		Line line = getLayer(ilayer);
		int size = line.getRealPointCount();
		double[] v = new double[size];

		for (int i = 0; i < size; ++ i) {
			Point p = line.getRealPoint(i);
			v[i] = p.x;
		}
		return v;
	}

	public double[] getRealLineY(int ilayer) {
		Line line = getLayer(ilayer);
		int size = line.getRealPointCount();
		double[] v = new double[size];

		for (int i = 0; i < size; ++ i) {
			Point p = line.getRealPoint(i);
			v[i] = p.y;
		}
		return v;
	}

	public synchronized void addUndoSet() {
	}

	public synchronized boolean getUndoSet() {
		return true;
	}

	public synchronized boolean getRedoSet() {
		return true;
	}

	/**
	 * Builds a new Vector holding line.copy() of each layer, in the same order.
	 */
	private Vector copyLayerSet(Vector list) {
		Vector new_list = new Vector();
		for (int il = 0; il < list.size(); ++ il) {
			Line line = (Line) list.get(il);
			Line new_line = line.copy();
			new_list.add(new_line);
		}
		return new_list;
	}

	/**
	 * A missing, unreadable or directory path returns at once and leaves the current layers
	 * intact; otherwise the layers are cleared before reading.
	 */
	public void loadLines(String fileName) {
		File file = new File(fileName);
		if (!file.exists() || !file.canRead() || file.isDirectory()) return;

		clear();

		statusUpdate(0, "Wait, Loading Data ...");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String string = null;
			StringTokenizer stoken = null;

			// The layout matches saveLines: a count line, then for each layer a header line, a
			// master count followed by x y lines, and a real count and a view count, each followed
			// by x y cut lines.
			string = reader.readLine();
			stoken = new StringTokenizer(string);
			int nLayer = Integer.parseInt(stoken.nextToken().trim());

			for (int i = 0; i < nLayer; ++ i) {

				statusUpdate((1 + i) / (float)nLayer);

				Line layer = new Line();

				string = reader.readLine();
				stoken = new StringTokenizer(string);

				//0:line id; 1:line type; 2:velocity
				//3:cuttop; 4:cutbottom; 5:fixzoneTop; 6:fixzoneBottom
				layer.id           = Integer.parseInt(stoken.nextToken().trim());
				layer.lineType     = Integer.parseInt(stoken.nextToken().trim());
				layer.velocity     = Float.parseFloat(stoken.nextToken().trim());
				layer.cutTop       = Integer.parseInt(stoken.nextToken().trim());
				layer.cutBottom    = Integer.parseInt(stoken.nextToken().trim());

				// fixzoneTop and fixzoneBottom are optional and are read as a pair when the header
				// has more tokens.
				if (stoken.hasMoreElements()) {
					layer.fixzoneTop    = Integer.parseInt(stoken.nextToken().trim());
					layer.fixzoneBottom = Integer.parseInt(stoken.nextToken().trim());
				}

				//load master line
				string = reader.readLine();
				stoken = new StringTokenizer(string);
				int np = Integer.parseInt(stoken.nextToken().trim());
				for (int j = 0; j < np; ++ j) {
					string = reader.readLine();
					stoken = new StringTokenizer(string);
					float x = Float.parseFloat(stoken.nextToken().trim());
					float y = Float.parseFloat(stoken.nextToken().trim());
					layer.addMasterPoint(x, y);
				}

				//load real line
				string = reader.readLine();
				stoken = new StringTokenizer(string);
				np = Integer.parseInt(stoken.nextToken().trim());
				for (int j = 0; j < np; ++ j) {
					string = reader.readLine();
					stoken = new StringTokenizer(string);
					float   x = Float.parseFloat(stoken.nextToken().trim());
					float   y = Float.parseFloat(stoken.nextToken().trim());
					float cut = Float.parseFloat(stoken.nextToken().trim());
					layer.addRealPoint(x, y, cut);
				}

				//load view line
				string = reader.readLine();
				stoken = new StringTokenizer(string);
				np = Integer.parseInt(stoken.nextToken().trim());
				for (int j = 0; j < np; ++ j) {
					string = reader.readLine();
					stoken = new StringTokenizer(string);
					float   x = Float.parseFloat(stoken.nextToken().trim());
					float   y = Float.parseFloat(stoken.nextToken().trim());
					float cut = Float.parseFloat(stoken.nextToken().trim());
					layer.addViewPoint(x, y, cut);
				}
				lineSet.add(layer);
			}
			reader.close();
		} catch (Exception exception) {
			lineSet.clear();
			com.torvatec.Debug.closeQuietly(reader);
			System.err.println("Read data error: " + exception);
		}
		// Reached after success and failure alike.
		addUndoSet();

		statusUpdate(0, " Finished");
	}

	/**
	 * Writes the format loadLines reads. The header always includes both fixzone fields, and the
	 * third column of real and view points is p.z, which loadLines passes back as cut.
	 */
	public void saveLines(String fileName, Frame frame) {
		int nLayer = getLayerCount();

		statusUpdate(0, "Wait, Saving Data ...");
		try {
			FileOutputStream outStream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(outStream);
			writer.println(nLayer);

			for (int i = 1; i <= nLayer; ++ i) {
				statusUpdate(i / (float)nLayer);
				Line layer = getLayer(i - 1);
				//0:line id; 1:line type; 2:velocity
				//3:cuttop; 4:cutbottom; 5:fixzoneTop; 6:fixzoneBottom
				writer.println(
						layer.id                         + "  " +
						layer.lineType             + "  " +
						layer.velocity             + "  " +
						layer.cutTop               + "  " +
						layer.cutBottom            + "  " +
						layer.fixzoneTop       + "  " +
						layer.fixzoneBottom
				);

				//save master line
				int nmp = layer.getMasterPointCount();
				writer.println(nmp);
				for (int j = 0; j < nmp; ++ j) {
					Point p = layer.getMasterPoint(j);
					writer.println(p.x + "  " + p.y);
				}

				//save real line
				int nrp = layer.getRealPointCount();
				writer.println(nrp);
				for (int j = 0; j < nrp; ++ j) {
					Point p = layer.getRealPoint(j);
					writer.println(p.x + "  " + p.y + "  " + p.z);
				}

				//save view line
				int nvp = layer.getViewPointCount();
				writer.println(nvp);
				for (int j = 0; j < nvp; ++ j) {
					Point p = layer.getViewPoint(j);
					writer.println(p.x + "  " + p.y + "  " + p.z);
				}
			}
			writer.flush();
			writer.close();
			outStream.close();
			// PrintWriter does not throw on write errors, so checkError is how a failed write
			// surfaces; it is turned into an IOException for the dialog below.
			if (writer.checkError())
				throw new IOException("Could not write " + fileName);
		} catch (Exception ex) {
			// Errors are printed and shown in a modal dialog over frame, and the finished status
			// is still sent.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(frame,
					"Error: To save lines \n" + ex,
					"Error",JOptionPane.ERROR_MESSAGE);
		}
		statusUpdate(0, " Finished");
	}

	/**
	 * Writes only layer 0's view points as x y lines with no header, skipping the first and last
	 * point. Any exception, including an empty lineSet or a file that cannot be opened, returns
	 * false.
	 */
	public boolean saveSRD(String fileName) {
		try {
			Line line = getLayer(0);
			FileOutputStream outStream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(outStream);

			//save view line without its end points
			int nvp = line.getViewPointCount();
			for (int j = 1; j < nvp - 1; ++ j) {
				Point p = line.getViewPoint(j);
				writer.println(p.x + "  " + p.y);
			}
			writer.flush();
			writer.close();
			outStream.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Marks the fixed zone around (x,z). The first loop, from the last layer backwards, finds the
	 * first layer whose depth at x is above z and sets its fixzoneBottom; the second, from the
	 * first layer forward, finds the first one below and sets its fixzoneTop. right gives 0,
	 * otherwise 1. With depths 100, 200 and 300 at x and z 250, layer 1 gets fixzoneBottom and
	 * layer 2 gets fixzoneTop.
	 */
	public void setFixLine(float x, float z, boolean right) {
		int nLayer = getLayerCount();

		boolean brk = false;
		for (int il = nLayer - 1; il >= 0; -- il) {
			Line line = getLayer(il);

			int np = line.getViewPointCount();
			for (int ip = 1; ip < np; ++ ip) {
				Point p1 = line.getViewPoint(ip - 1);
				Point p2 = line.getViewPoint(ip);
				if (p1.x <= x && x <= p2.x) {
					float z0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if (z0 < z) {
						if (right) line.fixzoneBottom = 0;
						else       line.fixzoneBottom = 1;
						brk = true;
					}
					// Each layer is judged only on its first segment spanning x, whether it
					// matched or not; layers that do not reach x are passed over.
					break;
				}
			}
			if (brk) break;
		}

		brk = false;
		for (int il = 0; il < nLayer; ++ il) {
			Line line = getLayer(il);

			int np = line.getViewPointCount();
			for (int ip = 1; ip < np; ++ ip) {
				Point p1 = line.getViewPoint(ip - 1);
				Point p2 = line.getViewPoint(ip);
				if (p1.x <= x && x <= p2.x) {
					float z0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if (z0 > z) {
						if (right) line.fixzoneTop = 0;
						else       line.fixzoneTop = 1;
						brk = true;
					}
					break;
				}
			}
			if (brk) break;
		}
	}

}
