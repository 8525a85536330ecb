/*
 * Holds the model's ordered list of lines and a separate list of closed objects, and answers
 * geometric questions about them in view coordinates: which line lies above, below, left or right
 * of a point, whether a point falls inside a closed outline, and which line is near a click.
 * Editing requests are passed to the line, point, fault and phantom helper documents, which are
 * built with a reference back to this one. After a successful edit, the wrapper method copies both
 * lists onto a bounded undo stack and marks the model dirty. Lines are read from and written to a
 * token-per-field text file, objects to a companion file whose name is derived from it, and
 * progress goes to one optional listener. Grid helpers resample master points to one point per
 * integer x column and smooth them with moving averages.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Document of thrust line model. It stores all line information.
 */
public class LayerDoc {
	
	/**
	 * Helper documents that carry out the interactive edits. The constructor creates them, each
	 * with a reference to this document, and the public wrapper methods below forward to them.
	 */
	public LayerDoc_Line linedoc;
	public LayerDoc_Fault faultdoc;
	public LayerDoc_Point pointdoc;
	public LayerDoc_Phantom phantomdoc;

	/**
	 * Pick-mode codes stored in pickType. Inside this class only ADDFAULT changes behaviour: it
	 * affects how gridLine extends lines, how the get*LineX/Y arrays are padded, and it makes
	 * isObject return false.
	 */
	public final int NONFUNCTION = 0;
	public final int ADDLAYER = 1;
	public final int DELETELAYER = 3;
	public final int MOVELAYER = 4;
	public final int ADDPOINT = 5;
	public final int MOVEPOINT = 6;
	public final int DELETEPOINT = 7;
	public final int MOVEPOINTOK = 8;
	public final int SETPARAMETER = 9;
	public final int SMOOTHLAYER = 10;
	public final int SMOOTHMODEL = 11;
	public final int SMOOTHMODEL_PHANTOM = 12;
	public final int CREATEPHANTOM = 13;
	public final int DELETEPHANTOM = 14;
	public final int ADDFAULT = 15;
	public final int DISPLAYSEGY = 16;
	public final int SEGYVELOCITY = 17;
	public final int RUNVDCUBE = 18;

	/**
	 * The current interaction mode, one of the codes above.
	 */
	public int pickType = NONFUNCTION;
	
	/**
	 * There is at most one listener, and AddDocListener replaces it. Both statusUpdate methods do
	 * nothing while it is null.
	 */
	private Listener listener;
	public String segyFileName;

	/**
	 * Vectore that stores model lines.
	 */
	public Vector lineSet;
	
	/**
	 * Vector that stores object layers.
	 */
	public Vector objectSet;
	
	/**
	 * Set by activePoint to the result of the point hit test, and cleared again by point_final.
	 */
	public boolean lineActive = false;
	public int layerIndex = -1;
	public int pointIndex = -1;
	public float X0, Y0;
	public float XX0, YY0;

	/**
	 * Scratch list of picked points. removeLastPoint drops the last one, point_final clears it,
	 * and addObject turns it into an object and then clears it.
	 */
	public Vector points;
	
	/**
	 * Each undo entry is a Vector[2] holding copies of lineSet and objectSet. undoIndex counts the
	 * entries up to and including the current state, and undoSize caps the stack at five entries.
	 */
	private Vector undoLayerSet;
	private int undoSize, undoIndex;
	
	/**
	 * Model bounds and grid steps. nx is the column count used by getHighLowerLines. dx and dz
	 * also serve as distance tolerances in inObject, isPhantomCutByLayer, extendMasterLine and
	 * gridObject.
	 */
	public float xMin, xMax, zMin, zMax;
	public float dx, dz;
	public int nx, nz;
	public int iunit;
	/**
	 * A view x is a column index. traceMinX + traceInterval * x turns it into a real x in
	 * getLineX, getRealLineX and getObjectX.
	 */
	public float traceInterval;
	public float traceMinX;

	public Vector phantomLine;
	public int nPoint;
	/**
	 * Sign the model has been changed.
	 */
	public boolean lineDirty;
	/**
	 * Each successful edit wrapper sets this to true, and loadLines, saveLines and saveLines2 set
	 * it back to false.
	 */
	public vdcubeDoc vdcubedoc;
	
	public void statusUpdate(float percent) {
		if(listener != null) listener.statusUpdate(percent);
	}

	public void statusUpdate(float percent, String statusString) {
		if(listener != null) listener.statusUpdate(percent, statusString);
	}

	public void AddDocListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * The helper documents are created first. The undo stack starts empty with undoIndex 0, so the
	 * first snapshot becomes entry 1.
	 */
	public LayerDoc() {
		linedoc = new LayerDoc_Line(this);
		pointdoc = new LayerDoc_Point(this);
		faultdoc = new LayerDoc_Fault(this);
		phantomdoc = new LayerDoc_Phantom(this);
		
		lineSet = new Vector();
		objectSet = new Vector();

		undoSize = 5;
		undoIndex = 0;
		undoLayerSet = new Vector();
		
		points = new Vector();
		phantomLine = new Vector();
		lineDirty = false;
	}

	/**
	 * Empties the line and object lists only. The undo history, the picked points and lineDirty
	 * are left as they are.
	 */
	public void clear() {
		if(lineSet != null)
			lineSet.removeAllElements();
		if(objectSet != null)
			objectSet.removeAllElements();
	}
	
	/**
	 * After this call lineSet is null, so any method that counts or reads lines throws a
	 * NullPointerException.
	 */
	public void dispose() {
		linedoc = null;
		pointdoc = null;
		faultdoc = null;
		phantomdoc = null;
		
		listener = null;
		lineSet = null;
		undoLayerSet = null;		

		xArray = null;
		yArray = null;
		points = null;
		phantomLine = null;
	}

	public int getUnit() {return iunit;}
	public float getMinX() {return xMin;}
	public float getMinZ() {return zMin;}
	public float getMaxX() {return xMax;}
	public float getMaxZ() {return zMax;}
	public float getDx() {return dx;}
	public float getDz() {return dz;}
	public Vector getLayer() {return lineSet;}
	
	/**
	 * Get a line in the model according to its sequence in the lines' vector.
	 * @param i The sequence in the lines' vector. i = 0 is the top layer.
	 * @return The line found.
	 */
	public Line getLayer(int i) {
		if(i < 0) i = 0;
		else if(i >= getLayerCount()) i = getLayerCount() - 1;
		Line line = (Line)lineSet.elementAt(i);
		return line;
	}

	/**
	 * 	Get a line in the model according to its ID.
	 * @param id The ID of the line
	 * @return The line found
	 */
	public Line getLayerFromID(int id) {
		// Linear search that returns the first line with the matching id, or null when there is
		// none.
		for(int i=0; i<getLayerCount(); i++) {
			Line line = getLayer(i);
			if(line.id == id) return line;
		}
		return null;
	}

	/**
	 * Get the lines between fromIndex and toIndex, fromIndex < toIndex
	 * @param fromIndex
	 * @param toIndex
	 * @return
	 */
	public Vector getLayer(int fromIndex, int toIndex) {
		Vector data = new Vector();

		for(int i=fromIndex+1; i<toIndex; i++) {
			Line line = getLayer(i);
			if(line.lineType == 3) continue;
			data.add(line);
		}
		return data;
	}

	/**
	 * Get the top layer that located at the  m-1 line
	 * @param m Line sequence
	 * @return The found layer.
	 */
	public Line getTopLayer(int m) {
		// Returns null when getTopLayerIndex finds no line of type 0 or 2 above position m.
		int index = getTopLayerIndex(m);
		if(index == -1) { return null; }
		return getLayer(index);
	}

	/**
	 * An m of -1 means "below the last line", so the search starts from the bottom of the list.
	 * Otherwise the search walks upward from m-1 and returns the first index whose type is 0 or 2,
	 * or -1.
	 */
	public int getTopLayerIndex(int m) {
		if(m == -1) m = getLayerCount();
		for(int i=m-1; i>=0; i--) { 
			Line temp = getLayer(i);
			if(temp.lineType == 0 || temp.lineType == 2) { return i; }
		}
		return-1;
	}

	/**
	 * Walks the lines from the last to the first. For each line it takes the first view segment
	 * whose x range holds x and interpolates that line's y there. It returns the line as soon as
	 * it lies above the point (smaller y); otherwise it moves on to the next line up. This assumes
	 * view points are ordered by increasing x.
	 */
	public int getTopLayerIndex(float x, float y) {
		int m = getLayerCount();
		for(int i=m-1; i>=0; i--) {
			Line temp = getLayer(i);
			int np = temp.getViewPointCount();
			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<= p2.x) {
					// Linear interpolation along the segment. With p1=(0,10), p2=(10,20) and x=5
					// this gives y0=15, so a point at y=18 is below the line and its index is
					// returned.
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y0 < y) return i;
					else break;
				}
			}
		}
		return -1;
	}

	/**
	 * Unlike getTopLayerIndex, this checks every line and keeps the one with the smallest vertical
	 * gap among those lying above the point. It returns -1 when no line covers x above it.
	 */
	public int getTopLayerIndex2(float x, float y) {	
		int index = -1;
		float dd = Float.MAX_VALUE;

		for(int i=0; i<getLayerCount(); i++) {
			Line temp = getLayer(i);
			for(int ip=1; ip<temp.getViewPointCount(); ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<= p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y0 < y) {
						float d = Math.abs(y - y0);
						if(dd > d) {
							dd = d;
							index = i;
						}
					}
					// Only the first segment that spans x is used for each line, whether or not it
					// lies above the point.
					break;
					}
			}
		}
		return index;
	}

	public Line getBottomLayer(int m) {
		int index = getBottomLayerIndex(m);
		if(index == -1) { return null; }
		return getLayer(index);
	}

	/**
	 * Mirror of getTopLayerIndex: walks downward from m+1 to the first line of type 0 or 2. An m
	 * of -1 returns -1 straight away.
	 */
	public int getBottomLayerIndex(int m) {
		if(m == -1) return-1;
		for(int i=m+1; i<getLayerCount(); i++) {
			Line temp = getLayer(i);
			if(temp.lineType == 0 || temp.lineType == 2) { return i; }
		}
		return-1;
	}

	/**
	 * Horizontal counterpart of getTopLayerIndex2. Among the lines strictly between the two
	 * indexes, whose order does not matter, it finds where each line crosses height y. It returns
	 * the nearest line lying left of x (l1r2 1) or right of x (l1r2 2), or -1 if there is none.
	 */
	public int getLayer_left_right(int fromIndex, int toIndex, float x, float y, int l1r2) {
		if(fromIndex > toIndex) {
			int temp = fromIndex;
			fromIndex = toIndex;
			toIndex = temp;
		}

		int index = -1;
		float dd = Float.MAX_VALUE;

		for(int i=fromIndex+1; i<toIndex; i++) {
			Line temp = getLayer(i);
			for(int ip=1; ip<temp.getViewPointCount(); ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				// Both orderings are tested because a line's y may rise or fall along its points.
				if((p1.y <= y && y<= p2.y) || (p1.y >= y && y>= p2.y)) {
					// Solves the segment for x at height y. For example, p1=(4,0), p2=(8,8) and
					// y=2 give x0=5.
					float x0 = p1.x + (y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
					if((l1r2 == 1 && x0 < x) || (l1r2 ==2 && x0 > x)) {
						float d = Math.abs(x - x0);
						if(dd > d) {
							dd = d;
							index = i;
						}
					}
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Get the velocity of ith line.
	 * @param i Line sequence
	 * @return Velocity of the line found
	 */
	public float getVelocity(int i) {
		Line line = getLayer(i);
		return line.velocity;
	}

	/**
	 * Delete ith line.
	 * @param i Sequence of the line to be deleted
	 */
	public void deleteLayer(int i) {
		// Unlike insertLayer and replaceLayer, this neither records an undo entry nor marks the
		// model dirty.
		lineSet.removeElementAt(i);
	}

	/**
	 * Delete a line
	 * @param line0 The line to be deleted.
	 */
	public void deleteLayer(Line line0) {
		// Matches by id rather than by identity, and removes only the first match. An id that is
		// not found leaves the list unchanged.
		for(int i=0; i<lineSet.size(); i++) {
			Line line = (Line)lineSet.get(i);
			if(line.id == line0.id) {
				lineSet.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Replcate ith line with a new line.
	 * @param line The replacing line.
	 * @param i Sequence of the line to be replaced.
	 */
	public void replaceLayer(Line line, int i) {
		lineSet.setElementAt(line, i);
		// The snapshot is taken after the change, so the newest undo entry is the state that
		// includes the new line.
		addUndoSet();
		lineDirty = true;
	}

	/**
	 * Insert a new line at ith position.
	 * @param line New line to be inserted.
	 * @param i The inserting position/sequence.
	 */
	public void insertLayer(Line line, int i) {
		lineSet.insertElementAt(line, i);
		addUndoSet();
		lineDirty = true;
	}

	/**
	 * Get numbers of line in the model.
	 * @return Number of lines.
	 */
	public int getLayerCount() {
		return lineSet.size();
	}

	/**
	 * Get grid distance along x-axe.
	 * @return Receaving float value
	 */
	public float getGridSizeX() {
		// One hundredth of the x range; for example, xMin 0 and xMax 500 give 5. findLayer and
		// findAllLine use it as a hit-test half-width.
		return (xMax - xMin) / 100f;
	}

	/**
	 * Get grid distance along z-axe.
	 * @return Receaving float value
	 */
	public float getGridSizeZ() {
		return (zMax - zMin) / 100f;
	}
	
	/**
	 * Get line sequence according to its ID.
	 * @param id Line ID.
	 * @return Return sequence index, -1 if not found.
	 */
	public int getSequenceFromID(int id) {
		for(int i=0; i<getLayerCount(); i++) {
			Line line = getLayer(i);
			if(line.id == id) return i;
		}
		return-1;
	}
	
	/////////////////////////////////
	//////////////////////////////////
	////////////////interface functions
	/**
	 * Add a line at top and below of points(x, y) respectively.
	 * @param x Displayed X-ccordinate.
	 * @param y Displayed Y-ccordinate.
	 */
	public void addLayer(float x, float y) {
		// First step of adding a line; nothing is recorded here. addLayer_final commits the
		// addition and takes the undo snapshot.
		linedoc.addLayer(x, y);
	}

	/**
	 * The undo snapshot and the dirty flag are applied only when the helper reports success.
	 */
	public boolean addLayer_final(Frame frame) {
		boolean b = linedoc.addLayer_final(frame);
		if(b) addUndoSet();
		if(b) lineDirty = true;
		return b;
	}

	/**
	 * A move runs in three steps: moveLayer_init, any number of moveLayer_moving calls, then
	 * moveLayer_final. Only the final step records undo.
	 */
	public boolean moveLayer_init(float x, float y) {
		return linedoc.moveLayer_init(x, y);
	}

	public boolean moveLayer_moving(float x, float y)  {
		return linedoc.moveLayer_moving(x, y);
	}

	public boolean moveLayer_final(float x, float y)  {
		boolean b = linedoc.moveLayer_final(x, y);
		if(b) addUndoSet();
		if(b) lineDirty = true;
		return b;
	}

	public boolean smoothLayer(float x, float y) {
		boolean b = linedoc.smoothLayer(x, y);
		if(b) addUndoSet();
		if(b) lineDirty = true;
		return b;
	}

	/**
	 * 
	 * @param x
	 * @param y
	 * @return 1 object is deleted;
	 * 			2 layer is deleted;
	 * 			0 none is deleted.
	 */
	public int deleteLayer(float x, float y) {
		// 先尝试删除对象
		if(deleteObject(x, y)) return 1;

		// Objects take priority: a click inside an object deletes the object, which records its
		// own undo entry but does not set lineDirty. Only otherwise is a line deletion attempted.
		int r = linedoc.deleteLayer(x, y);

		if(r > 0) addUndoSet();
		if(r > 0) lineDirty = true;

		return r;
	}

	/**
	 * 幻像图像操作接口函数
	 */
	public boolean createPhantom(float x, float y, Frame frame) {
		boolean b = phantomdoc.createPhantom(x, y, frame);

		if(b) addUndoSet();
		if(b) lineDirty = true;
		return b;
	}
	
	/**
	 * 删除幻像图像
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean deletePhantom(float x, float y) {
		boolean b = phantomdoc.deletePhantomImage(x, y);

		if(b) addUndoSet();
		if(b) lineDirty = true;
		return b;
	}

	/**
	 * The same deletion as deletePhantom, but with no undo entry and no dirty flag.
	 */
	public boolean deletePhantomOnly(float x, float y) {
		return phantomdoc.deletePhantomImage(x, y);
	}

	public boolean resetPhantomImage(int i) {
		boolean b = phantomdoc.resetPhantomImage(i);
		if(b) addUndoSet();
		if(b) lineDirty = true;
		return b;
	}
	/////////////////////////////////////////////////
	/////////////////////////////////////////////////
	/////////////////////////////////////////////////
	/**
	 * 把一个点激活
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean activePoint(float x, float y) {
		// Keeps lineActive in step with the point hit test.
		if(pointdoc.activePoint(x, y)) lineActive = true;
		else lineActive = false;
		return lineActive;
	}
	
	/**
	 * The point edits below only forward to the point helper. Nothing is recorded until
	 * point_final is called.
	 */
	public boolean addPoint(float x, float y) {
		return pointdoc.addPoint(x, y);
	}

	public boolean deletePoint(float x, float y) {
		return pointdoc.deletePoint(x, y);
	}
	
	public boolean movePoint_init(float x, float y) {
		return pointdoc.movePoint_init(x, y);
	}

	public boolean movePoint_moving(float x, float y) {
		return pointdoc.movePoint_moving(x, y);
	}

	public boolean movePoint_final(float x, float y) {
		return pointdoc.movePoint_final(x, y);
	}
	
	/**
	 * 设置线的显示点，裁剪它的上下部分，并重新设置与它交叉的线。
	 * @param line 要设置的线。
	 */
	public void point_final_setCrossLines(Line line) {
		// Rebuilds the line's view points, cuts them at the top and bottom, and only then re-fits
		// the lines that cross it, so the crossing lines see the already cut result.
		linedoc.setViewLine(line);
		linedoc.cutViewLineTopBottom(line);
		linedoc.resetCrossedLines(line);
	}

	/**
	 * Passing doing=false abandons the edit without committing or recording undo. Even so, the
	 * picked points are cleared, lineActive is reset and the model is still marked dirty.
	 */
	public void point_final(boolean doing) {
		if(doing) {
			pointdoc.point_final();
			addUndoSet();
		}
		points.clear();
		lineActive = false;	
		lineDirty = true;
	}

	/**
	 * 删除一个线的上一个点。
	 */
	public void removeLastPoint() {
		// Does nothing when the list is empty.
		int size = points.size();
		if(size == 0) return;
		points.removeElementAt(size-1);
	}
	
	////////////////////////////////////////////////////
	///////////////////////////////////////////////////
	///////////////////////////////////////////////////
	/**
	 * 计算一个点是否在一个线之之内或之上。
	 * @param x	点的横坐标
	 * @param y	点的纵坐标
	 * @param line	线
	 * @return	如果在内部或之上，返回true，否则返回false
	 */
	public boolean inObject(float x, float y, Line line) {
		// Even-odd ray test. Each edge runs from the previous view point (wrapping around) to the
		// current one, and a horizontal ray is cast toward +x. Crossings to the right of the point
		// are counted, and an odd count means inside. For the square (0,0),(10,0),(10,10),(0,10)
		// and the point (5,5), only the edge at x=10 lies to the right of the point, so the count
		// is 1 and the point is inside.
		int count = 0;
		// The horizontal-edge tolerance is one thousandth of dz.
		float gridSize = dz / 1000f;
		int nPoint = line.getViewPointCount();

		for(int ip=0; ip<nPoint; ip++) {
			int ip0 = ip - 1;
			// Wrapping to the last point makes edge 0 close the outline.
			if(ip0 < 0) ip0 = nPoint - 1;

			Point p1 = line.getViewPoint(ip0);
			Point p2 = line.getViewPoint(ip);

			float x1 = p1.x, y1 = p1.y;
			float x2 = p2.x, y2 = p2.y;

			// A point that exactly equals a vertex counts as inside.
			if(x == x2 && y == y2)
				return true;

			// Edges whose ends differ in y by less than dz/1000 are treated as horizontal. A point
			// lying on such an edge is inside. Its start vertex, right of the point, is counted
			// already; the edge adds one more only when its neighbours lie on the same side (a
			// touch), as a step crosses once.
			if(Math.abs(y1 - y2) < gridSize) {
				if(Math.abs(y - y1) < gridSize || Math.abs(y - y2) < gridSize) {
					if((x1 <= x && x <= x2) || (x2 <= x && x <= x1))
						return true;

					float ya = line.getViewPoint(ip0 == 0 ? nPoint - 1 : ip0 - 1).y;
					float yb = line.getViewPoint(ip + 1 == nPoint ? 0 : ip + 1).y;
					if(x < x1 && (ya > y1 && yb > y2 || ya < y1 && yb < y2)) count++;
				}
			} else if(y == y2) {
				int ip1 = ip + 1;
				if(ip1 >= nPoint) ip1 = 0;

				Point p3 = line.getViewPoint(ip1);
				float x3 = p3.x;
				float y3 = p3.y;

				if((y2 < y1 && y2 < y3) || (y2 > y1 && y2 > y3)) continue;
				if(x < x2) count++;
			} else if(y > y1 && y < y2 || y < y1 && y > y2) {
				float x0 = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
				if(x < x0) count++;
			}
		}

		if(count % 2 == 1)
			return true;
		else
			return false;
	}

	/**
	 * 
	 * @param x0
	 * @param y0
	 * @param line0
	 * @param up1down2
	 * @return
	 */
	private boolean isValid(float x0, float y0, Line line0, int up1down2) {
		// Builds the column-wise upper and lower envelopes of line0 and its forward and backward
		// lines, then delegates to the public isValid overload.
		Vector forwardLines = phantomdoc.getForwardLine(line0);
		Vector backwardLines = phantomdoc.getBackwardLine(line0);
		float[][] y = getHighLowerLines(line0);
		return isValid(x0, y0, y[0], y[1], forwardLines, backwardLines, up1down2);
	}

	/**
	 * 
	 * @param x0
	 * @param y0
	 * @param highLine
	 * @param lowerLine
	 * @param forwardLines
	 * @param backwardLines
	 * @param up1down2
	 * @return
	 */
	public boolean isValid(float x0, float y0, float[] highLine, float[] lowerLine, Vector forwardLines, Vector backwardLines, int up1down2) {
		// For up1down2 1: a point above the high envelope is accepted, and a point below the low
		// envelope is rejected. For 2 the outcomes are swapped. A point lying between the
		// envelopes, or outside their column range, is decided by the crossing-line parity test.
		if(up1down2 == 1) {
			if(relationPointLine(x0, y0, highLine, 1))
				return true;
			if(relationPointLine(x0, y0, lowerLine, 2))
				return false;
		} else {
			if(relationPointLine(x0, y0, highLine, 1))
				return false;
			if(relationPointLine(x0, y0, lowerLine, 2))
				return true;
		}

		return isValid(x0, y0, forwardLines, backwardLines, up1down2);
	}

	/**
	 * Counts how many forward and backward lines pass above x0, each tested on the first of its
	 * segments that spans x0. Forward lines must run with increasing x from first to last point,
	 * while backward lines may run either way.
	 */
	private boolean isValid(float x0, float y0, Vector forwardLines, Vector backwardLines, int up1down2) {
		// 检测破裂线
		int nTopLine = 0;
		for(int i=0; i<forwardLines.size(); i++) {
			Line line = (Line)forwardLines.get(i);

			Point p1 = line.getFirstPoint();
			Point p2 = line.getLastPoint();

			if(p1.x <= x0 && x0 <= p2.x) {
				for(int j=1; j<line.getViewPointCount(); j++) {
					p1 = line.getViewPoint(j-1);
					p2 = line.getViewPoint(j);

					if(p1.x <= x0 && x0 <= p2.x) {
						float y = p1.y + (x0 - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
						if(y < y0) nTopLine++;
						break;
					}
				}
			}
		}

		for(int i=0; i<backwardLines.size(); i++) {
			Line line = (Line)backwardLines.get(i);
			Point p1 = line.getFirstPoint();
			Point p2 = line.getLastPoint();

			if((p1.x <= x0 && x0 <= p2.x) || (p2.x <= x0 && x0 <= p1.x)) {
				for(int j=1; j<line.getViewPointCount(); j++) {
					p1 = line.getViewPoint(j-1);
					p2 = line.getViewPoint(j);

					if((p1.x <= x0 && x0 <= p2.x) || (p2.x <= x0 && x0 <= p1.x)) {
						float y = p1.y + (x0 - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
						if(y < y0) nTopLine++;
						break;
					}
				}
			}
		}


		// Up (1) needs an even number of lines above the point, and down (2) needs an odd number.
		if(up1down2 == 2) {
			if(nTopLine % 2 == 0) return false;
		} else {
			if(nTopLine % 2 == 1) return false;
		}

		return true;
	}

	/**
	 * Here the array index is the x value: line[i] is the y at column i. Between columns, y is
	 * interpolated. For line={10,20} and x0=0.5, y is 15, so y0=12 counts as above. An x0 outside
	 * 0..length-1 returns false.
	 */
	private boolean relationPointLine(float x0, float y0, float[] line, int up1down2) {
		int np = line.length;
		for(int i=1; i<np; i++) {
			float x1 = (float)(i-1);
			float x2 = (float)(i);
			if(x1 <= x0 && x0 <= x2) {
				float y1 = line[i-1];
				float y2 = line[i];
				float y = y1 + (x0 - x1) * (y2 - y1) / (x2 - x1);
				if(up1down2 == 1) {
					if(y0 < y) return true;
					else		return false;
				} else {
					if(y0 > y) return true;
					else		return false;
				}
			}
		}
		return false;
	}

	/**
	 * Builds two nx-long arrays: the smallest and the largest view y found in each integer column.
	 * Columns with no view point keep +infinity and -infinity.
	 */
	public float[][] getHighLowerLines(Line line) {
		float[][] y = new float[2][nx];

		for(int i=0; i<nx; i++) {
			y[0][i] = Float.POSITIVE_INFINITY;
			y[1][i] = Float.NEGATIVE_INFINITY;
		}

		for(int j=0; j<line.getViewPointCount(); j++) {
			Point p = line.getViewPoint(j);
			// Truncation puts x 3.7 in column 3. Points whose column is nx or more are ignored.
			int index = (int)(p.x);
			if(index < nx) {
				if(y[0][index] > p.y) y[0][index] = p.y;
				if(y[1][index] < p.y) y[1][index] = p.y;	
			}
		}
		return y;
	}


	/**
	 * 返回line0的前向线
	 * @param line0
	 * @return
	 */
	public Vector getForwardLine(Line line0) {
		return phantomdoc.getForwardLine(line0);
	}

	/**
	 * 返回line0的后向线
	 * @param line0
	 * @return
	 */
	public Vector getBackwardLine(Line line0) {
		return phantomdoc.getBackwardLine(line0);
	}

	////////////////////////////////////
	//////////////////////////////////////
	//////////////////////////////////////
	//////交互时，用来判断一个点的上，下层，上下相间的幻像内部线并返回它们
	
	public int inLayer(float x, float y) {
		// Returns the first line from the top, of type 0 or 2, that the point is judged to lie
		// above by isValid with up1down2 1. Returns -1 when there is none.
		int index = -1;
		for(int i=0; i<getLayerCount(); i++) {
			Line line = getLayer(i);
			if(line.lineType == 0 || line.lineType == 2) {
				if(isValid(x, y, line, 1)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}
	
	/**
	 * Scans lines iLayer1+1 through iLayer2. It returns the line just above the first line that
	 * passes below the point at x, together with that line. Returns null when none does.
	 */
	public Line[] getTopBottomPhantomLayer(float x, float y, int iLayer1, int iLayer2) {
		for(int i=iLayer1+1; i<=iLayer2; i++) {
			Line temp = getLayer(i);
			int np = temp.getViewPointCount();
			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<=p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y < y0) {
						Line line1 = getLayer(i-1);
						Line line2 = getLayer(i);
						Line[] lines = {line1, line2};
						return lines;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Among lines of type -1, 1 or 5, returns the one whose interpolated y at x is nearest the
	 * point, above or below. Returns null if none of them spans x.
	 */
	public Line getPhantomLine(float x, float y) {
		Line line = null;
		float dh = Float.POSITIVE_INFINITY;
		for(int i=0; i<getLayerCount(); i++) {
			Line temp = getLayer(i);
			if(temp.lineType == -1 || temp.lineType == 1 || temp.lineType == 5) {
				int np = temp.getViewPointCount();
				for(int ip=1; ip<np; ip++) {
					Point p1 = temp.getViewPoint(ip-1);
					Point p2 = temp.getViewPoint(ip);
					if(p1.x <= x && x<=p2.x) {
						float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
						float d = Math.abs(y - y0);
						if(d < dh) {
							dh = d;
							line = temp;
						}
						break;
					}
				}
				
			}
		}
		return line;
	}

	/**
	 * 返回点(x,y)上面和下面最近的两条线，跳过幻像类型为4的线
	 */
	public Line[] getTopBottomPhantomLayer_fault(float x, float y, int iLayer1, int iLayer2, int id1, int id2) {
		// The top candidates are lines iLayer1 to iLayer2-1 that lie above the point and whose
		// bottomPhantomType is not 4. The bottom candidates are lines iLayer1+1 to iLayer2 that
		// lie below it and whose topPhantomType is not 4. The nearest of each is returned, or null
		// unless both exist.
		Line topLine = null, bottomLine = null;
		float dh = Float.POSITIVE_INFINITY;

		for(int i=iLayer1; i<iLayer2; i++) {
			Line temp = getLayer(i);
			if(temp.bottomPhantomType == 4) continue;

			int np = temp.getViewPointCount();

			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<=p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y0 < y) {
						float d = Math.abs(y - y0);
						if(d < dh) {
							dh = d;
							topLine = temp;	
						}						
					}
					break;
				}
			}
		}

		dh = Float.POSITIVE_INFINITY;
		for(int i=iLayer1+1; i<=iLayer2; i++) {
			Line temp = getLayer(i);
			if(temp.topPhantomType == 4) continue;

			int np = temp.getViewPointCount();
			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<=p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y0 > y) {
						float d = Math.abs(y - y0);
						if(d < dh) {
							dh = d;
							bottomLine = temp;	
						}
					}
				}
			}			
		}

		if(topLine != null && bottomLine != null) {
			Line[] lines = {topLine, bottomLine};
			return lines;
		} else {
			return null;
		}
	}

	/**
	 * 返回两个重叠的幻像线
	 * 所有的线都已经生成。
	 */
	public Line[] getTopBottomPhantomLayer_overlap(float x, float y, int iLayer1, int iLayer2) {
		// Finds the nearest line above and the nearest line below over the same index ranges as
		// the fault variant, with no type filter. It then copies both and lines up their x extents
		// according to their types.
		Line line1 = null, line2 = null;
		float dh = Float.POSITIVE_INFINITY;

		for(int i=iLayer1; i<iLayer2; i++) {
			Line temp = getLayer(i);
			int np = temp.getViewPointCount();

			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<=p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y0 < y) {
						float d = Math.abs(y - y0);
						if(d < dh) {
							dh = d;
							line1 = temp;	
						}						
					}
				}
			}
		}

		dh = Float.POSITIVE_INFINITY;
		for(int i=iLayer1+1; i<=iLayer2; i++) {
			Line temp = getLayer(i);
			int np = temp.getViewPointCount();

			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if(p1.x <= x && x<=p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					if(y0 > y) {
						float d = Math.abs(y - y0);
						if(d < dh) {
							dh = d;
							line2 = temp;	
						}
					}
				}
			}			
		}

		if(line1 != null && line2 != null) {
			// The lines are copied so that the trimming and stretching below never change the
			// lines held in lineSet.
			line1 = line1.copyLine();
			line2 = line2.copyLine();

			// Type 0 on the upper line means both ends are trimmed. For type 2, the nearest
			// forward line above the point replaces the upper line if there is one. Then, at each
			// end, the two lines are stretched together where a backward line of that layer meets
			// the lower line's end, and trimmed otherwise. The branch for a type 1 upper line does
			// the same with the roles swapped, and two type 1 lines are stretched at both ends.
			if(line1.lineType != 1) {
				if(line1.lineType == 0) {
					trimLine(line1, line2, 0);
				} else if(line1.lineType == 2) {
					boolean left = isPhantomCutByLayer(line2, line1, 1);
					boolean right = isPhantomCutByLayer(line2, line1, 2);

					Line forward = getLineWithPhantom(x, y, line1, 1);
					if(forward != null) line1 = forward;
					if(left) stretchLine(line1, line2, 1);
					else trimLine(line1, line2, 1);
					if(right) stretchLine(line1, line2, 2);
					else trimLine(line1, line2, 2);

				}
			} else {
				if(line2.lineType != 1) {
					if(line2.lineType == 0) {
						trimLine(line1, line2, 0);
					} else if(line2.lineType == 2) {
						boolean left = isPhantomCutByLayer(line1, line2, 1);
						boolean right = isPhantomCutByLayer(line1, line2, 2);

						Line forward = getLineWithPhantom(x, y, line2, 2);
						if(forward != null) line2 = forward;
						if(left) stretchLine(line1, line2, 1);
						else trimLine(line1, line2, 1);
						if(right) stretchLine(line1, line2, 2);
						else trimLine(line1, line2, 2);
					}
				} else {
					stretchLine(line1, line2, 0);
				}
			}

			// The returned copies are marked type -1. The stored lines keep their own types.
			line1.lineType = -1;
			line2.lineType = -1;
	
			Line[] lines = {line1, line2};
			return lines;
		} else {
			return null;
		}
	}

	/**
	 * 判断幻像线的end1 = 1, start, or end2 = 2 点是否在一个断层的上盘。
	 */
	private boolean isPhantomCutByLayer(Line phantom, Line layer, int left1_right2) {

		// Takes the phantom's first point (1) or last point (2). It reports true when any backward
		// line of the layer crosses that point's height within 2*dx horizontally. For example,
		// with dx=1, a crossing at x=10.5 against p.x=12 is 1.5 away, which is within 2, so the
		// result is true.
		Point p = null;
		if(left1_right2 == 1) p = phantom.getFirstPoint();
		else if(left1_right2 == 2) p = phantom.getLastPoint();

		Vector lines = phantomdoc.getBackwardLine(layer);

		int size = lines.size();
		for(int i=0; i<size; i++) {
			Line temp = (Line)lines.get(i);
			int np = temp.getViewPointCount();

			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);
				if((p1.y <= p.y && p.y<=p2.y) || 
						(p2.y <= p.y && p.y <= p1.y)	) {
					float x = p1.x + (p.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
					if(Math.abs(x - p.x) <= (dx + dx))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Among the forward lines of line0, returns the one nearest the point at x, lying above it (1)
	 * or below it (2), or null.
	 */
	private Line getLineWithPhantom(float x, float y, Line line0, int top1bottom2) {
		Line returnLine = null;

		Vector lines = phantomdoc.getForwardLine(line0);

		int size = lines.size();
		float dh = Float.POSITIVE_INFINITY;
		for(int i=0; i<size; i++) {
			Line temp = (Line)lines.get(i);
			int np = temp.getViewPointCount();
			for(int ip=1; ip<np; ip++) {
				Point p1 = temp.getViewPoint(ip-1);
				Point p2 = temp.getViewPoint(ip);

				if(p1.x <= x && x <= p2.x) {
					float y0 = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
					float d = Math.abs(y0 - y);
					if(top1bottom2 == 1) {
						if(y > y0 && d < dh) {
							dh = d;
							returnLine = temp;
						}
					} else if(y < y0 && d < dh) {
						dh = d;
						returnLine = temp;
					}
				}
			}
		}
		
		return returnLine;
	}

	/*
	 *  把line1和line2的左右两边插值拉长。
	 */
	private void stretchLine(Line line1, Line line2, int type) {
		// Extends whichever line is shorter at the chosen end (type 0 both ends, 1 left, 2 right).
		// A point is added at each integer column, with y taken along the straight chord joining
		// the two lines' end points. For example, line1 starting at (5,10) and line2 at (2,16)
		// prepend (4,12), (3,14), (2,16) to line1.
		Point p11 = line1.getFirstPoint();
		Point p12 = line1.getLastPoint();
		Point p21 = line2.getFirstPoint();
		Point p22 = line2.getLastPoint();

		int ix11 = (int)p11.x;
		int ix12 = (int)p12.x;
		int ix21 = (int)p21.x;
		int ix22 = (int)p22.x;

		if((type == 0 || type == 1) && ix11 != ix21) {
			//stretching left;
			if(ix11 > ix21) {
				for(int i=ix11-1; i>=ix21; i--) {
					float x = (float)i;
					float y = p11.y + (x - p11.x) * (p21.y - p11.y) / (p21.x - p11.x);
					// Inserting at index 0 while counting down keeps the view points in ascending
					// x.
					line1.insertViewPoint(x, y, 0);
				}
			} else {
				for(int i=ix21-1; i>=ix11; i--) {
					float x = (float)i;
					float y = p11.y + (x - p11.x) * (p21.y - p11.y) / (p21.x - p11.x);
					line2.insertViewPoint(x, y, 0);
				}
			}
		}

		if((type == 0 || type == 2) && ix12 != ix22) {
			//stretching right;
			if(ix12 < ix22) {
				for(int i=ix12+1; i<=ix22; i++) {
					float x = (float)i;
					float y = p12.y + (x - p12.x) * (p22.y - p12.y) / (p22.x - p12.x);
					line1.addViewPoint(x, y);
				}
			} else {
				for(int i=ix22+1; i<=ix12; i++) {
					float x = (float)i;
					float y = p12.y + (x - p12.x) * (p22.y - p12.y) / (p22.x - p12.x);
					line2.addViewPoint(x, y);
				}
			}
		}
	}

	/**
	 * 裁剪line1和line2的重叠部分
	 */
	private void trimLine(Line line1, Line line2, int type) {
		// Removes view points from the longer line's end, one per integer column of difference.
		// For example, last columns 20 and 23 drop three points from the end of line2. This relies
		// on view points being one per column.
		Point p11 = line1.getFirstPoint();
		Point p12 = line1.getLastPoint();
		Point p21 = line2.getFirstPoint();
		Point p22 = line2.getLastPoint();

		int ix11 = (int)p11.x;
		int ix12 = (int)p12.x;
		int ix21 = (int)p21.x;
		int ix22 = (int)p22.x;

		if((type == 0 || type == 2) && ix12 != ix22) {
			//trimming right;
			if(ix12 < ix22) {
				for(int i=ix22; i>ix12; i--) {
					line2.viewPoint.removeElementAt(line2.viewPoint.size() -1);
				}
			} else {
				for(int i=ix12; i>ix22; i--) {
					line1.viewPoint.removeElementAt(line1.viewPoint.size() -1);
				}
			}
		}

		if((type == 0 || type == 1) && ix11 != ix21) {
			//trimming left;
			if(ix11 < ix21) {
				for(int i=ix11; i<ix21; i++) {
					line1.viewPoint.removeElementAt(0);
				}
			} else {
				for(int i=ix21; i<ix11; i++) {
					line2.viewPoint.removeElementAt(0);
				}
			}
		}
	}
	
	/////////////////////////////////////////
	//////////////////////////////////////
	//////////在(x0, y0)周围查找线，
	///////////并且把它的序号返回。
	
	public int findLayer(float x0, float y0) {
		// The local dx and dy hide the fields and are one hundredth of each range. Phantom types
		// are skipped. A type 3 line is hit when one of its real segments crosses y0 within dx of
		// x0. Any other line needs both a view point and a real point inside the dx by dy box.
		float dx = getGridSizeX();
		float dy = getGridSizeZ();
		for(int i=0; i<getLayerCount(); i++) {
			Line line = getLayer(i);

			if(line.lineType == -1 || line.lineType == 1|| line.lineType == 5)
				continue;
			
			boolean findViewPoint = false;

			// 查看断层附近的点
			if(line.lineType == 3) {
				for(int j=1; j<line.getRealPointCount(); j++) {
					Point p1 = line.getRealPoint(j-1);
					Point p2 = line.getRealPoint(j);

					if((p1.y <= y0 && y0 <= p2.y) || (p2.y <= y0 && y0 <= p1.y)) {
						float x = p1.x + (y0 - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
						if(Math.abs(x - x0) < dx)
							return i;
					}
				}
			}

			for(int j=0; j<line.getViewPointCount(); j++) {
				Point p = line.getViewPoint(j);
				if(Math.abs(x0 - p.x) < dx && Math.abs(y0 - p.y) < dy) {
					findViewPoint = true;
					break;
				}
			}

			if(!findViewPoint) continue;

			boolean findRealPoint = false;
			for(int j=0; j<line.getRealPointCount(); j++) {
				Point p = line.getRealPoint(j);
				if(Math.abs(x0 - p.x) < dx && Math.abs(y0 - p.y) < dy) {
					findRealPoint = true;
					break;
				}
			}

			if(findViewPoint && findRealPoint)
				return i;
		}
		return -1;
	}

	/**
	 * 查看某一点是否在一个线中，如果是，返回该线的序号。不寻找幻像线。
	 * @param x0
	 * @param y0
	 * @return
	 */
	public int findAllLine(float x0, float y0) {
		// Runs the same hit test as findLayer.
		float dx = getGridSizeX();
		float dy = getGridSizeZ();
		for(int i=0; i<getLayerCount(); i++) {
			Line line = getLayer(i);

			if(line.lineType == -1 || line.lineType == 1|| line.lineType == 5)
				continue;
			
			boolean findViewPoint = false;

			// 查看断层附近的点
			if(line.lineType == 3) {
				for(int j=1; j<line.getRealPointCount(); j++) {
					Point p1 = line.getRealPoint(j-1);
					Point p2 = line.getRealPoint(j);

					if((p1.y <= y0 && y0 <= p2.y) || (p2.y <= y0 && y0 <= p1.y)) {
						float x = p1.x + (y0 - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
						if(Math.abs(x - x0) < dx)
							return i;
					}
				}
			}

			for(int j=0; j<line.getViewPointCount(); j++) {
				Point p = line.getViewPoint(j);
				if(Math.abs(x0 - p.x) < dx && Math.abs(y0 - p.y) < dy) {
					findViewPoint = true;
					break;
				}
			}

			if(!findViewPoint) continue;

			boolean findRealPoint = false;
			for(int j=0; j<line.getRealPointCount(); j++) {
				Point p = line.getRealPoint(j);
				if(Math.abs(x0 - p.x) < dx && Math.abs(y0 - p.y) < dy) {
					findRealPoint = true;
					break;
				}
			}

			if(findViewPoint && findRealPoint)
				return i;
		}
		return -1;
	}

	/**
	 *使线在屏幕两端延伸到xMin,xMax 
	 */
	public Vector extendMasterLine(Vector initVector, boolean left, boolean right) {
		// The clone copies the list but shares its Point objects, so only added points are new.
		// When extension applies, the line needs at least two points.
		Vector tempLine = (Vector)initVector.clone();
		Point p1 = null, p2 = null;
		float x = 0f, y = 0f;
		
		if(left) {
			p1 = (Point)tempLine.get(0);
			if(p1.x > xMin) {
				p2 = (Point)tempLine.get(1);
				x = xMin;
				y = p1.y;
				// The end is extended flat, at the end point's y, unless the neighbouring point is
				// more than dx away; then it is extrapolated along the end segment. For example,
				// (10,5) and (20,15) with xMin 0 give (0,-5).
				if(p2.x - p1.x > dx) {
					y = p2.y + (x - p2.x) * (p1.y - p2.y) / (p1.x - p2.x);
				}
				tempLine.insertElementAt(new Point(x, y), 0);
			}
		}

		if(right) {
			p1 = (Point)tempLine.get(tempLine.size()-1);
			if(p1.x < xMax) {
				p2 = (Point)tempLine.get(tempLine.size()-2);
				x = xMax;
				y = p1.y;
				if(p1.x - p2.x > dx) {
					y = p2.y + (x - p2.x) * (p1.y - p2.y) / (p1.x - p2.x);
				}
				tempLine.add(new Point(x, y));
			}
		}
		return tempLine;
	}

	/**
	 * 主线转换为等值线
	 * @param line 
	 */
	public void gridLine(Line line) {
		Vector masterLine = null;
		// Fault-adding mode and type 3 lines are not extended to the model edges. Other lines are
		// extended to xMin and xMax first.
		if(pickType != ADDFAULT && line.lineType != 3) {
			// 正常
			masterLine = extendMasterLine(line.getMasterPoint(), true, true);
		} else {
			// 对断层线和已经存在的等值进行处理
			masterLine = extendMasterLine(line.getMasterPoint(), false, false);
		}

		// Real points are rebuilt from scratch: the first master point, then for each master
		// segment the integer columns strictly between its truncated ends, then the segment's end
		// point. For example, (2.5,10) to (5.5,16) adds (3,11), (4,13) and (5.5,16).
		int mp = masterLine.size();
		line.clearRealPoint();

		Point p1 = null, p2 = null;
		p1 = (Point)masterLine.get(0);
		line.addRealPoint(new Point(p1.x, p1.y));

		for(int i=0; i<mp-1; i++) {
			p1 = (Point)masterLine.get(i);
			p2 = (Point)masterLine.get(i+1);

			int k1 = (int)p1.x;
			int k2 = (int)p2.x;
			float x, y;
			// The slope is used only when the truncated columns differ, so a vertical segment
			// inside one column never uses its infinite slope.
			float k0 = (p2.y - p1.y) / (p2.x - p1.x);

			if(k1 != k2) {
				if(k1 < k2) {
					for(int j=k1+1; j<k2; j++) {
						x = j;
						y = p1.y + (x - p1.x) * k0;
						line.addRealPoint(x, y);
					}
				} else {
					for(int j=k1-1; j>k2; j--) {
						x = j;
						y = p1.y + (x - p1.x) * k0;
						line.addRealPoint(x, y);
					}
				}
			}

			line.addRealPoint(p2.x, p2.y);
		}
	}

	/**
	 * 等值线光滑函数
	 * @param line
	 */
	public void smoothLine(Line line) {
		smoothLine(line, 5);
	}
	
	/**
	 * Splits the real points into runs wherever the x direction reverses or stalls. Each run is
	 * smoothed with a moving average of y whose half-width is min(n0, run length / 20), at least
	 * 1, and narrowed near the ends. The line must have at least two real points.
	 */
	public void smoothLine(Line line, int n0) {
		int i, j, k;
		Point p1, p2;

		int size = line.getRealPointCount();
		float[] newY = new float[size];

		Vector overlapPoint = new Vector();
		p1 = line.getRealPoint(0);
		p2 = line.getRealPoint(1);
		int xd = (int)(p2.x - p1.x);
		overlapPoint.add(new Integer(0));

		for(i=2; i<size; i++) {
			p1 = line.getRealPoint(i-1);
			p2 = line.getRealPoint(i);
			int xxd = (int)(p2.x - p1.x);
			// A step of zero or a step against the previous direction starts a new run at the
			// previous point. With xs 0,1,2,2,1, the boundaries fall at 2 and 3, so the runs are
			// [0,2), [2,3) and [3,5).
			if(xd * xxd <= 0) {
				overlapPoint.add(new Integer(i-1));
				xd = xxd;
			}
		}
		// The point count is the end marker of the last run.
		overlapPoint.add(new Integer(size));

		int nOverlap = overlapPoint.size();

		for(int m=1; m<nOverlap; m++) {
			int n1 = (Integer)overlapPoint.get(m-1);
			int n2 = (Integer)overlapPoint.get(m);
			// For example, a 100-point run uses a half-width of 5, while a 30-point run uses 1.
			int n = Math.min(n0, (n2 - n1) / 20);
			if(n <= 0) n = 1;

			for(i=n1; i<n2; i++) {
				p1 = line.getRealPoint(i);
				int N = 0;
				float sum = 0f;

				// 不能在线端进行光滑
				k = 0;
				// The window shrinks to the distance from the nearer run end (the fold point n2, or
				// the line's last point). The first point of a run and the last point of the line
				// therefore keep their y, and points near the ends use small windows.
				int end = Math.min(n2, size - 1);
				if((i-n1) < (end-i))
					k = i - n1;
				else
					k = end - i;

				k = Math.min(n, k);

				for(j = (i-k); j<=(i+k); j++) {
					// Index n2 is allowed, so the window may reach the first point of the next
					// run, which is the shared fold point.
					if(j>=n1 && j<=n2) {
						p2 = line.getRealPoint(j);
						sum += p2.y;
						N++;
					}
				}
				// N is at least 1, because index i itself is always inside the window.
				newY[i] = sum / N;
			}
		}

		// New y values are written only after every average has been computed, so each average
		// uses the unsmoothed neighbours.
		for(i=0; i<size; i++) {
			p1 = line.getRealPoint(i);
			p1.y = newY[i];
		}
		
		// 使主地震点匹配线
		fitMasterPointToLine(line);
	}

	/*
	 * 光滑等值线以后，把主地震点恢复到主地震点的等值线上去
	 */
	private void fitMasterPointToLine(Line line) {
		// Moves each master point onto the smoothed line: of the real points in the same column (x
		// within 0.01), it takes the y of the one nearest the master point's old y.
		int nmp = line.getMasterPointCount();
		int nvp = line.getRealPointCount();
		float y = 0f;
		for(int imp=0; imp<nmp; imp++) {
			Point pm = line.getMasterPoint(imp);
			float dh = Float.POSITIVE_INFINITY;
			for(int ivp=0; ivp<nvp; ivp++) {
				Point pv = line.getRealPoint(ivp);
				if(Math.abs(pv.x - pm.x) < 0.01f) {
					if(dh > Math.abs(pv.y - pm.y)) {
						dh = Math.abs(pv.y - pm.y);
						y = pv.y;	
					}
				}
			}
			pm.y = y;
		}
	}

	/**
	 * 返回一条线的x坐标数组
	 */
	public double[] getLineX(int k) {
		// Real x for each view point, plus one trailing element. In fault mode that element
		// repeats the last x; otherwise it is the last x plus traceInterval. For example,
		// traceMinX 100, traceInterval 12.5 and column 4 give 150.
		Line line = getLayer(k);
		int size = line.getViewPointCount();
		double[] v = new double[size+1];

		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = traceMinX + traceInterval * p.x;
		}
		if(pickType == ADDFAULT)
			v[size] = v[size-1];
		else
			v[size] = v[size-1] + traceInterval;
		return v;
	}

	/**
	 * 返回一条线的z坐标数组
	 */
	public double[] getLineY(int k) {
		// The trailing element follows the same rule as getLineX, so outside fault mode the extra
		// y is the last y plus traceInterval.
		Line line = getLayer(k);
		int size = line.getViewPointCount();
		double[] v = new double[size+1];

		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.y;
		}
		if(pickType == ADDFAULT)
			v[size] = v[size-1];
		else
			v[size] = v[size-1] + traceInterval;
		return v;
	}

	/**
	 * 返回一条线的真实x坐标数组
	 */
	public double[] getRealLineX(int k) {
		// Same as getLineX but over the real points.
		Line line = getLayer(k);
		int size = line.getRealPointCount();
		double[] v = new double[size+1];

		for(int i=0; i<size; i++) {
			Point p = line.getRealPoint(i);
			v[i] = traceMinX + traceInterval * p.x;
		}
		if(pickType == ADDFAULT)
			v[size] = v[size-1];
		else
			v[size] = v[size-1] + traceInterval;
		return v;
	}

	/**
	 * 返回一条线的真实z坐标数组
	 */
	public double[] getRealLineY(int k) {
		// Same as getLineY but over the real points.
		Line line = getLayer(k);
		int size = line.getRealPointCount();
		double[] v = new double[size+1];

		for(int i=0; i<size; i++) {
			Point p = line.getRealPoint(i);
			v[i] = p.y;
		}
		if(pickType == ADDFAULT)
			v[size] = v[size-1];
		else
			v[size] = v[size-1] + traceInterval;
		return v;
	}

	/**
	 * Two arrays for storing points of all lines.
	 */
	public double[] xArray, yArray;
	public void setSurfaceLine(Line surface) {
		lineSet.add(0, surface);
		addUndoSet();

		lineDirty = true;

		int nLayer = getLayerCount();
		for(int il=1; il<nLayer; il++) {
			Line line = getLayer(il);
			int np = line.getViewPointCount();
			for(int ip=0; ip<np; ip++) {
				Point p = line.getViewPoint(ip);
				Point p0 = surface.getViewPoint(ip);
				if(p.y < p0.y) p.y = p0.y;
			}
		}
	}


	/**
	 * 把当前的线和对象保存到撤销列表中
	 */
	private synchronized void addUndoSet() {
		// Nothing is recorded while both lists are empty. Any redo entries above undoIndex are
		// discarded. A copy of both lists is pushed, the oldest entry is dropped once there are
		// more than undoSize, and undoIndex then points at the new top. For example, five entries
		// plus one push gives six, then five again.
		if(lineSet.size() == 0 && objectSet.size() == 0) return;

		for(int i=undoLayerSet.size(); i>undoIndex; i--) {
			 undoLayerSet.removeElementAt(i-1);
		}

		Vector[] setVector = new Vector[2];
		setVector[0] = copyLayerSet(lineSet);
		setVector[1] = copyLayerSet(objectSet);
		undoLayerSet.addElement(setVector);

		if(undoLayerSet.size() == undoSize+1)
			undoLayerSet.removeElementAt(0);
		undoIndex = undoLayerSet.size();
	}

	/**
	 * The entry at undoIndex-1 is the current state. Undo steps back one and restores copies of
	 * the earlier entry, so later edits cannot change the stored snapshot. With entries [A,B,C]
	 * and index 3, undo sets the index to 2 and restores B. At least two entries are needed.
	 */
	public synchronized boolean getUndoSet() {
		int size = undoLayerSet.size();
		if(size == 1) return false;
		if(undoIndex <= 1) return false;

		undoIndex--;
		Vector[] setVector = (Vector[])undoLayerSet.elementAt(undoIndex -1);

		lineSet = copyLayerSet(setVector[0]);
		objectSet = copyLayerSet(setVector[1]);
		return true;
	}

	/**
	 * Moves forward one entry, restoring copies. Fails when the index is already at the top, or
	 * when the stack holds a single entry.
	 */
	public synchronized boolean getRedoSet() {
		int size = undoLayerSet.size();
		if(size == 1) return false;
		if(undoIndex == size) return false;

		undoIndex++;
		Vector[] setVector = (Vector[])undoLayerSet.elementAt(undoIndex -1);
		lineSet = copyLayerSet(setVector[0]);
		objectSet = copyLayerSet(setVector[1]);
		return true;
	}

	/**
	 * Builds a new vector holding copyLine of every line, so the snapshot and the live list do not
	 * share Line objects.
	 */
	private Vector copyLayerSet(Vector layerSet) {
		Vector new_layerSet;
		new_layerSet = new Vector();

		for(int il=0; il<layerSet.size(); il++) {
			Line line = (Line)layerSet.get(il);
			Line new_line = line.copyLine();
			new_layerSet.add(new_line);
		}

		return new_layerSet;
	}

	/**
	 * Reads a header "keyword count". Each line then has a 22- or 23-token header (hGradient is
	 * optional), followed by master, real and view sections. Each section is "keyword n" followed
	 * by n rows of "x y z id", and view rows may add v1 and v2. Keywords are read but not checked.
	 * A missing, unreadable or directory path returns without changing the model.
	 */
	public void loadLines(String fileName) {
		if(fileName == null) return;
		File file = new File(fileName);
		if(!file.exists() || !file.canRead() || file.isDirectory()) return;

		if(listener != null) listener.statusUpdate(0.0f, "Wait, Loading Data ...");
		// The old lines and objects are removed before reading, so a failed read leaves an empty
		// line list, not the previous model.
		clear();

		Line layer;
		BufferedReader reader = null;
		StringTokenizer tokenizer = null;
		String line = null;
		String keyword = null;
		int i, nLayer;

		try {

			reader = new BufferedReader(new FileReader(file));
			line = reader.readLine();
			tokenizer = new StringTokenizer(line);
			keyword = tokenizer.nextToken();
			nLayer = Integer.parseInt(tokenizer.nextToken());
			int np;
			for(i=0; i<nLayer; i++) {
				if(listener != null) listener.statusUpdate((float)(1+i) / (float)nLayer);
				layer = new Line();
				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				tokenizer.countTokens();
				keyword = tokenizer.nextToken();
				layer.id = Integer.parseInt(tokenizer.nextToken());
				layer.cutTop = Integer.parseInt(tokenizer.nextToken());
				layer.cutBottom= Integer.parseInt(tokenizer.nextToken());
				layer.lineType = Integer.parseInt(tokenizer.nextToken());
				layer.topPhantomType = Integer.parseInt(tokenizer.nextToken());
				layer.bottomPhantomType = Integer.parseInt(tokenizer.nextToken());
				layer.nTopPhantom = Integer.parseInt(tokenizer.nextToken());
				layer.nBottomPhantom = Integer.parseInt(tokenizer.nextToken());
				layer.dhTop = Float.parseFloat(tokenizer.nextToken());
				layer.dhBottom = Float.parseFloat(tokenizer.nextToken());
				layer.topVelocity = Float.parseFloat(tokenizer.nextToken());
				layer.bottomVelocity = Float.parseFloat(tokenizer.nextToken());
				layer.index[0] = Integer.parseInt(tokenizer.nextToken());
				layer.index[1] = Integer.parseInt(tokenizer.nextToken());
				layer.faultID[0] = Integer.parseInt(tokenizer.nextToken());
				layer.faultID[1] = Integer.parseInt(tokenizer.nextToken());
				layer.faultID[2] = Integer.parseInt(tokenizer.nextToken());
				layer.faultID[3] = Integer.parseInt(tokenizer.nextToken());
				layer.topLineID = Integer.parseInt(tokenizer.nextToken());
				layer.bottomLineID = Integer.parseInt(tokenizer.nextToken());
				layer.vGradient = Float.parseFloat(tokenizer.nextToken());
				if(tokenizer.hasMoreElements())
				layer.hGradient = Float.parseFloat(tokenizer.nextToken());

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				keyword = tokenizer.nextToken();
				np = Integer.parseInt(tokenizer.nextToken());
				for(int j=0; j<np; j++) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					float z = Float.parseFloat(tokenizer.nextToken());
					int id = Integer.parseInt(tokenizer.nextToken());
					layer.addMasterPoint(x, y, z, id);
				}

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				keyword = tokenizer.nextToken();
				np = Integer.parseInt(tokenizer.nextToken());
				for(int j=0; j<np; j++) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					float z = Float.parseFloat(tokenizer.nextToken());
					int id = Integer.parseInt(tokenizer.nextToken());
					layer.addRealPoint(x, y, z, id);
				}

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				keyword = tokenizer.nextToken();
				np = Integer.parseInt(tokenizer.nextToken());
				for(int j=0; j<np; j++) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					float z = Float.parseFloat(tokenizer.nextToken());
					int id = Integer.parseInt(tokenizer.nextToken());
					layer.addViewPoint(x, y, z, id);

					if(tokenizer.hasMoreElements()) {
						float v1 = Float.parseFloat(tokenizer.nextToken());
						float v2 = Float.parseFloat(tokenizer.nextToken());
						// Extra v1 and v2 values go onto the point returned by getLastPoint, right
						// after that point is added.
						Point p = layer.getLastPoint();
						p.v1 = v1;
						p.v2 = v2;	
					}
				}
				lineSet.add(layer);
			}

		} catch(Exception e) {
			// Any parse error ends the read and discards every line read so far. An early end of
			// file also ends up here, because StringTokenizer throws on the null line.
			Debug.printStackTrace(e);
			lineSet.clear();
		} finally {
			try {
				if(reader != null) reader.close();
			} catch(Exception ex) {
				Debug.printStackTrace(ex);
			}
		}
		// Cleared even after a failed read. The objects are then loaded, and a single undo entry
		// covers both lists.
		lineDirty = false;

		loadObjects(fileName);

		addUndoSet();

		if(listener != null) listener.statusUpdate(0.0f, " Finished");

	}

	public void loadObjects(String fileName) {

		// The object file name is derived from the lines file name with FileNameManager. Each
		// object is "keyword id velocity", followed by master, real and view sections of "x y"
		// rows. Loaded objects are appended without clearing objectSet; loadLines has already
		// cleared it.
		fileName = FileNameManager.getFileName(fileName, ".object");
		if(fileName == null) return;
		File file = new File(fileName);
		if(!file.exists() || !file.canRead() || file.isDirectory()) return;

		Line layer;
		BufferedReader reader = null;
		StringTokenizer tokenizer = null;
		String line = null;
		String keyword = null;
		int i, nObject;

		try {

			reader = new BufferedReader(new FileReader(file));
			line = reader.readLine();
			tokenizer = new StringTokenizer(line);
			keyword = tokenizer.nextToken();
			nObject = Integer.parseInt(tokenizer.nextToken());
			int np;
			for(i=0; i<nObject; i++) {
				if(listener != null) listener.statusUpdate((float)(1+i) / (float)nObject);
				layer = new Line();
				// Objects are marked with type 100, as in addObject.
				layer.lineType = 100;

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				tokenizer.countTokens();
				keyword = tokenizer.nextToken();
				layer.id = Integer.parseInt(tokenizer.nextToken());
				layer.topVelocity = Float.parseFloat(tokenizer.nextToken());

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				keyword = tokenizer.nextToken();
				np = Integer.parseInt(tokenizer.nextToken());
				for(int j=0; j<np; j++) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					layer.addMasterPoint(x, y);
				}

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				keyword = tokenizer.nextToken();
				np = Integer.parseInt(tokenizer.nextToken());
				for(int j=0; j<np; j++) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					layer.addRealPoint(x, y);
				}

				line = reader.readLine();
				tokenizer = new StringTokenizer(line);
				keyword = tokenizer.nextToken();
				np = Integer.parseInt(tokenizer.nextToken());
				for(int j=0; j<np; j++) {
					line = reader.readLine();
					tokenizer = new StringTokenizer(line);
					float x = Float.parseFloat(tokenizer.nextToken());
					float y = Float.parseFloat(tokenizer.nextToken());
					layer.addViewPoint(x, y);
				}
				objectSet.add(layer);
			}

		} catch(Exception e) {
			Debug.printStackTrace(e);
			objectSet.clear();
		} finally {
			try {
				if(reader != null) reader.close();
			} catch(Exception ex) {
				Debug.printStackTrace(ex);
			}
		}
	}
	

	/**
	 * Writes the format that loadLines reads. Keyword text is ignored on reading, and v1 and v2
	 * are written only when v2 is positive. A write error is shown in a dialog, but the dirty flag
	 * is still cleared and the objects are still saved.
	 */
	public void saveLines(String fileName, Frame frame) {
		int nLayer = getLayerCount();

		if(listener != null) listener.statusUpdate(0.0f, "Wait, Saving Data ...");

		FileOutputStream stream = null;
		PrintWriter writer = null;

		try {
			stream = new FileOutputStream(fileName);
			writer = new PrintWriter(stream);

			writer.println("nLines  " + nLayer);
			for(int i=1; i<=nLayer; i++) {
				if(listener != null) listener.statusUpdate((float)(1+i) / (float)nLayer);

				Line line = getLayer(i-1);

				writer.println("Line"+i+"    "+
						line.id+"    "+
						line.cutTop+"    "+
						line.cutBottom+"    "+
						line.lineType+"    "+
						line.topPhantomType+"    "+
						line.bottomPhantomType+"    "+
						line.nTopPhantom+"    "+
						line.nBottomPhantom+"    "+
						line.dhTop+"    "+
						line.dhBottom+"    "+
						line.topVelocity+"    "+
						line.bottomVelocity+"    "+
						line.index[0]+"    "+
						line.index[1]+"    "+
						line.faultID[0]+"    "+
						line.faultID[1]+"    "+
						line.faultID[2]+"    "+
						line.faultID[3]+"    "+
						line.topLineID+"    "+
						line.bottomLineID+"    "+
						line.vGradient+"     "+
						line.hGradient);

				int nmp = line.getMasterPointCount();
				writer.println("Master_Points  "+nmp);
				for(int j=0; j<nmp; j++) {
					Point p = line.getMasterPoint(j);
					writer.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id);
				}

				int nrp = line.getRealPointCount();
				writer.println("Real_Points  "+nrp);
				for(int j=0; j<nrp; j++) {
					Point p = line.getRealPoint(j);
					writer.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id);
				}

				int nvp = line.getViewPointCount();
				writer.println("View_Points  "+nvp);
				for(int j=0; j<nvp; j++) {
					Point p = line.getViewPoint(j);
					if(p.v2 > 0) 
						writer.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id+"  "+p.v1+"  "+p.v2);
					else
						writer.println(p.x+"  "+p.y+"  "+p.z+"  "+p.id);
				}
			}
			writer.flush();

		} catch(Exception e) {
			JOptionPane.showMessageDialog(frame, "Error: To save lines \n"+e, "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Closing the writer closes the stream it wraps.
			if(writer != null) writer.close();
		}
		lineDirty = false;

		saveObjects(fileName, frame);

		if(listener != null) listener.statusUpdate(0.0f, " Finished");
	}
	
	/**
	 * When there are no objects the companion file is deleted, so a later loadLines does not bring
	 * back earlier objects.
	 */
	private void saveObjects(String fileName, Frame frame) {
		fileName = FileNameManager.getFileName(fileName, ".object");

		int nObject = getObjectCount();
		if(nObject == 0) {
			File file = new File(fileName);
			if(file.exists()) file.delete();
			return;
		}

		FileOutputStream stream = null;
		PrintWriter writer = null;

		try {
			stream = new FileOutputStream(fileName);
			writer = new PrintWriter(stream);

			writer.println("nObjects  " + nObject);
			for(int i=1; i<=nObject; i++) {
				if(listener != null) listener.statusUpdate((float)(1+i) / (float)nObject);

				Line line = getObject(i-1);

				writer.println("Object"+i+"    "+
						line.id+"    "+ 
						line.topVelocity);

				int nmp = line.getMasterPointCount();
				writer.println("Master_Points  "+nmp);
				for(int j=0; j<nmp; j++) {
					Point p = line.getMasterPoint(j);
					writer.println(p.x+"  "+p.y);
				}

				int nrp = line.getRealPointCount();
				writer.println("Real_Points  "+nrp);
				for(int j=0; j<nrp; j++) {
					Point p = line.getRealPoint(j);
					writer.println(p.x+"  "+p.y);
				}

				int nvp = line.getViewPointCount();
				writer.println("View_Points  "+nvp);
				for(int j=0; j<nvp; j++) {
					Point p = line.getViewPoint(j);
					writer.println(p.x+"  "+p.y);
				}
			}
			writer.flush();
			writer.close();
			stream.close();

		} catch(Exception e) {
			JOptionPane.showMessageDialog(frame, "Error: To save object\n"+e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes a second, keyword-free layout: the count, then a header "id 1 velocity cutTop
	 * cutBottom -1 -1" for each line, then counts and point rows. x is converted with xmin + dx0 *
	 * x, and view rows never carry v1 and v2. An empty model deletes the file instead.
	 */
	public void saveLines2(String fileName, Frame frame, float xmin, float dx0) {
		int nLayer = getLayerCount();

		if(nLayer == 0) {
			File file = new File(fileName);
			if(file.exists()) file.delete();
			return;
		}
		if(listener != null) listener.statusUpdate(0.0f, "Wait, Saving Data ...");

		FileOutputStream stream = null;
		PrintWriter writer = null;

		try {
			stream = new FileOutputStream(fileName);
			writer = new PrintWriter(stream);
			writer.println(nLayer);

			for(int i=1; i<=nLayer; i++) {
				if(listener != null) listener.statusUpdate((float)(1+i) / (float)nLayer);

				Line line = getLayer(i-1);

				writer.println(line.id+"  "+1+"  "+line.velocity +"  "+
						line.cutTop+"  " + line.cutBottom+"  -1  -1");

				int nmp = line.getMasterPointCount();
				writer.println(nmp);
				for(int j=0; j<nmp; j++) {
					Point p = line.getMasterPoint(j);
					float x = xmin + dx0 * p.x;
					writer.println(x+"  "+p.y+"  "+p.z+"  "+p.id);
				}

				int nrp = line.getRealPointCount();
				writer.println(nrp);
				for(int j=0; j<nrp; j++) {
					Point p = line.getRealPoint(j);
					float x = xmin + dx0 * p.x;
					writer.println(x+"  "+p.y+"  "+p.z+"  "+p.id);
				}

				int nvp = line.getViewPointCount();
				writer.println(nvp);
				for(int j=0; j<nvp; j++) {
					Point p = line.getViewPoint(j);
					float x = xmin + dx0 * p.x;
					writer.println(x+"  "+p.y+"  "+p.z+"  "+p.id);
				}
			}
			
			writer.flush();

		} catch(Exception e) {
			JOptionPane.showMessageDialog(frame, "Error: To save lines \n"+e, "Error", JOptionPane.ERROR_MESSAGE);
		} finally {
			// Closing the writer closes the stream it wraps.
			if(writer != null) writer.close();
		}

		lineDirty = false;
		
		if(listener != null) listener.statusUpdate(0.0f, " Finished");
	}

	/**
	 * True if any line has a phantom type (-1, 1 or 5) or a non-zero top or bottom phantom marker.
	 */
	public boolean hasPhantom() {
		for(int i=0; i<getLayerCount(); i++) {
			Line line = getLayer(i);
			if(line.lineType == -1 || line.lineType == 1 || line.lineType == 5
					|| line.bottomPhantomType > 0 || line.topPhantomType > 0) return true;
		}
		return false;
	}

	public void deleteAllPhantom() {
		// Walks backward so that removing line i does not shift the lines still to be visited.
		// Lines that remain get their phantom markers reset. No undo entry is taken.
		for(int i=getLayerCount()-1; i>=0; i--) {
			Line line = getLayer(i);
			if((line.lineType == -1 || line.lineType == 1 || line.lineType == 5)) {
				deleteLayer(i);
			} else {
				line.topPhantomType = 0;
				line.bottomPhantomType = 0;
			}
		}
	}

	/**
	 * Works on a copy. The first and last master segments are extended to zMin and zMax, choosing
	 * which end reaches zMin by comparing the first and last y. For example, first points (10,50)
	 * and (12,60) with zMin 0 prepend (0,0). At least two master points are needed.
	 */
	public Line extendFault(Line fault) {
		if(fault == null) return null;

		Line newFault = fault.copyLine();

		Point p01 = newFault.getFirstMasterPoint();
		Point p02 = newFault.getLastMasterPoint();
		if(p01.y < p02.y) {
			Point p1 = newFault.getMasterPoint(0);
			Point p2 = newFault.getMasterPoint(1);
			float x = p1.x + (zMin - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
			newFault.addMasterPoint(new Point(x, zMin), 0);

			int n = newFault.getMasterPointCount();
			p1 = newFault.getMasterPoint(n-1);
			p2 = newFault.getMasterPoint(n-2);
			x = p1.x + (zMax - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
			newFault.addMasterPoint(new Point(x, zMax));
		} else {
			Point p1 = newFault.getMasterPoint(0);
			Point p2 = newFault.getMasterPoint(1);
			float x = p1.x + (zMax - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
			newFault.addMasterPoint(new Point(x, zMax), 0);

			int n = newFault.getMasterPointCount();
			p1 = newFault.getMasterPoint(n-1);
			p2 = newFault.getMasterPoint(n-2);
			x = p1.x + (zMin - p1.y) * (p2.x - p1.x) / (p2.y - p1.y);
			newFault.addMasterPoint(new Point(x, zMin));
		}

		return newFault;
	}

	/**
	 * The picked points become master points. gridObject resamples and smooths them into real
	 * points, and the view points are taken from the real points. The picked list is then cleared
	 * and an undo entry taken. lineDirty is not set, and the result is always true.
	 */
	public boolean addObject(Vector points) {
		Line line = new Line();
		line.lineType = 100;
		line.addMasterPoint(points);
		gridObject(line, 0);
		line.addViewPoint(line.realPoint);
		objectSet.add(line);
		points.clear();
		addUndoSet();
		return true;
	}

	public boolean deleteObject(float x, float y) {
		int i = findObject(x, y);
		if(i == -1) return false;
		objectSet.removeElementAt(i);
		addUndoSet();
		return true;
	}

	public int getObjectCount() {
		return objectSet.size();
	}

	public Line getObject(int i) {
		Line line = (Line)objectSet.elementAt(i);
		return line;
	}

	public double[] getObjectX(int k) {
		Line line = getObject(k);
		int size = line.getViewPointCount();
		double[] v = new double[size+1];

		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = traceMinX + traceInterval * p.x;
		}
		// Repeats the first point so the outline is drawn closed.
		v[size] = v[0];
		return v;
	}

	public double[] getObjectY(int k) {
		Line line = getObject(k);
		int size = line.getViewPointCount();
		double[] v = new double[size+1];

		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.y;
		}
		v[size] = v[0];
		return v;
	}
	
	private void gridObject(Line line, int type) {
		// Resamples the closed outline, including the closing edge back to the first vertex, at a
		// spacing of (dx+dz)/2 along each edge. It then applies a circular moving average over
		// eleven points. For example, dx 2 and dz 4 give a spacing of 3, so a 10-long edge adds
		// points at 3, 6 and 9 and then its end vertex.
		float grid = (dx + dz) / 2f;

		Vector masterPoints = new Vector(50);
		int pointCount = line.getMasterPointCount();

		Point p = line.getMasterPoint(0);
		float x0 = p.x;
		float y0 = p.y;
		// Only type 0 starts with the first vertex; the closing edge adds that vertex again at the
		// end.
		if(type == 0)
			masterPoints.addElement(new Point(x0, y0));

		line.clearRealPoint();
		for(int j=1; j<=pointCount; j++) {
			if(j == pointCount) {
				p = line.getMasterPoint(0);
			} else {
				p = line.getMasterPoint(j);
			}

			float dd0 = (float)Math.sqrt((p.x-x0)*(p.x-x0) + (p.y-y0)*(p.y-y0));
			float dd = 0f;
			float x, y;
			int ix = 0;
			while(true) {
				ix++;
				dd = grid*ix;
				// Stops once the next step would pass the edge's end vertex, which is then added
				// explicitly.
				if(!(dd <= dd0)) break;
				x = x0 + (p.x - x0) * dd / dd0;
				y = y0 + (p.y - y0) * dd / dd0;
				masterPoints.addElement(new Point(x, y));
			}

			x0 = p.x;
			y0 = p.y;
			masterPoints.addElement(new Point(x0, y0));
		}

		int size = masterPoints.size();
		int i, j, k;
		int n = 5;
		for(i=0; i<size; i++) {
			x0 = 0f;
			y0 = 0f;
			for(j = -n; j<=n; j++) {
				k = i - j;
				// Wraps indexes around the ring. With 20 points, k=-3 becomes 17.
				if(k < 0) k = ((k % size) + size) % size;
				else if(k >= size) k = k % size;
				p = (Point)masterPoints.elementAt(k);
				x0 += p.x;
				y0 += p.y;
			}
			x0 = x0 / (float)(2*n+1);
			y0 = y0 / (float)(2*n+1);
			line.addRealPoint(x0, y0);
		}
	}

	/**
	 * Circular moving average over the real points, with a half-width of min(size/100 + 1, 5); for
	 * example, 250 points give 3. The wrap adds or subtracts size only once, so it needs more
	 * points than the half-width.
	 */
	private void smoothObject(Line line) {
		Vector masterPoints = new Vector(50);
		int i, j, k;
		int pointCount = line.getRealPointCount();

		for(j=0; j<pointCount; j++) {
			Point p = line.getRealPoint(j);
			masterPoints.addElement(new Point(p.x, p.y));
		}
		line.clearRealPoint();

		int size = masterPoints.size();
		int n = Math.min(size/100 + 1, 5);

		for(i=0; i<size; i++) {
			float x0 = 0f;
			float y0 = 0f;
			for(j = -n; j<=n; j++) {
				k = i - j;
				if(k < 0) k = size - Math.abs(k);
				else if(k >= size) k = k - size;
				Point p = (Point)masterPoints.elementAt(k);
				x0 += p.x;
				y0 += p.y;
			}
			x0 = x0 / (float)(2*n+1);
			y0 = y0 / (float)(2*n+1);
			line.addRealPoint(x0, y0);
		}
	}
	
	/**
	 * Returns the first object whose outline contains the point, or -1.
	 */
	public int findObject(float x, float y) {
		for(int i=0; i<objectSet.size(); i++) {
			if(inObject(x, y, getObject(i))) return i;
		}
		return -1;
	}

	/**
	 * A stroke counts as an object unless its first and last points are its x extremes, in either
	 * order. Strokes with fewer than three points, and any stroke in fault mode, are never
	 * objects. For example, x values 0,5,10 form an open line, while 0,10,3 form an object.
	 */
	public boolean isObject(Vector points) {
		if(pickType == ADDFAULT) return false;
		if(points.size() <= 2) return false;

		float minx = Float.POSITIVE_INFINITY;
		float maxx = Float.NEGATIVE_INFINITY;
		for(int i=0; i<points.size(); i++) {
			Point p = (Point)points.get(i);
			if(minx > p.x) minx = p.x;
			if(maxx < p.x) maxx = p.x;
		}

		Point p1 = (Point)points.firstElement();
		Point p2 = (Point)points.lastElement();
		if((p1.x <= minx && p2.x >= maxx) || (p2.x <= minx && p1.x >= maxx))
			return false;
		return true;
	}

	/**
	 * Smooths the real points of the object under the point and refreshes its view points from
	 * them. No undo entry is taken and the dirty flag is not changed.
	 */
	public boolean smoothObject(float x, float y) {
		int io = findObject(x, y);
		if(io == -1) return false;
		Line object = getObject(io);
		smoothObject(object);
		object.addViewPoint(object.realPoint);
		return true;
	}
	
	/**
	 * Progress receiver. The load and save methods pass a fraction per line or object and a status
	 * text at the start and end.
	 */
	public interface Listener {
		public abstract void statusUpdate(float percent);
		public abstract void statusUpdate(float percent, String statusString);
	}

}
