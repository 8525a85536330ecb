/*
 * Turns freehand points into boundary lines of a LayerDoc, keeps layer lines from crossing one
 * another, moves lines, and exports their coordinates for drawing. addLayer reads the drawn points
 * in doc.points, orders them by endpoint x, checks them against existing layers, overlap and
 * object lines, grids and smooths them, then inserts the line into doc.lineSet. Layer lines
 * (lineType 1) draw from view points: copies of their real points, clipped in y against the
 * nearest layer above and below, with cutByTopLine and cutByBottomLine recording which clip
 * applied. Dragging is a three-call sequence, moveLayer_init, then moveLayer_moving per event,
 * then moveLayer_final, with state held in doc fields (layerIndex, X0/Y0, XX0/YY0, xArray/yArray)
 * and movingLineType. The remaining methods copy point fields into arrays and build polygons and
 * colour-coded shapes.
 */
package com.torvatec.velmod;

import com.torvatec.gui.plot.ColorBarPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolygon;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class LayerDoc_Line {
	private LayerDoc doc;
	
	int inLayer;
	/**
	 * lineType of the line picked by moveLayer_init; moveLayer_moving reads it to decide whether
	 * the preview also shifts in x (types 4 and 5).
	 */
	private int movingLineType;

	public LayerDoc_Line(LayerDoc doc) {
		this.doc = doc;
	}

	// --------------------------------------------------------------
	// Build Layer
	public boolean addLayer(Frame frame) {
		// Precondition: doc.points must hold at least one drawn point, or get(0) throws. The list
		// is cleared once the line passes the endpoint, overlap and object checks.
		ArrayList points = doc.points;
		int np = points.size();
		int iLayer = 0;
		// Endpoints are taken from the drawn order, before any reversal, and decide the insertion
		// index iLayer.
		Point p, p1 = (Point)points.get(0);
		Point p2 = (Point)points.get(np-1);
		if(doc.getLayerCount()>0) {
			int iLayer1 = doc.getTopLayerIndex(p1.x,p1.y,false);
			int iLayer2 = doc.getTopLayerIndex(p2.x,p2.y,false);
			// If both ends lie under the same top layer the new line goes just after it, e.g. top
			// index 2 at both ends gives iLayer 3. The check below then compares equal values and
			// passes. Otherwise both ends must share the same bottom layer.
			if(iLayer1 == iLayer2) {
				iLayer = iLayer1+1;
			} else {
				iLayer1 = doc.getBottomLayerIndex(p1.x,p1.y,false);
				iLayer2 = doc.getBottomLayerIndex(p2.x,p2.y,false);
				iLayer = iLayer1;
			}
			if(iLayer1 != iLayer2) {
				String msg = "Line is not valid,\n The first and last points cross a layer.";
				JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		Line line = new Line();
		line.id = doc.getUniqueID();
		if(doc.shiftLayerID != -1) {
			line.timeLine = 1;
		}
		// Drawn right to left (e.g. from x=500 to x=100), the points are added in reverse, so the
		// master points start at x=100.
		if(p1.x > p2.x) {
			for(int i=np-1; i>=0; i--) {
				p = (Point)points.get(i);
				line.addMasterPoint(p);
			}
		} else {
			for(int i=0; i<np; i++) {
				p = (Point)points.get(i);
				line.addMasterPoint(p);
			}
		}
		// A rejected line returns before keepLine, so doc.points is not cleared and the drawing
		// stays.
		if(doc.isLineOverlap(line.masterPoint) ) {
			String msg = "Line is not valid, Multi-Value.";
			JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// layer line
		doc.gridLine(line);
		// View points start as the gridded, smoothed real points; cutViewPoint may then clip them.
		doc.smoothLine(line, 1);
		line.addViewPoint(line.realPoint);
		// Still the first drawn point here, since p1 is only reassigned after clipping.
		boolean layerH = p1.id == 1;
		// The first line is appended as is, with no clipping or fault and object checks.
		if(doc.getLayerCount() == 0) {
			keepLine(points, line, layerH);
			doc.lineSet.add(line);
			return true;
		}
		// A line crossing faults is handed to faultdoc with iLayer instead of entering lineSet
		// here, and is not clipped.
		if(doc.faultdoc.isLayerCrossFaults(line)) {
			keepLine(points, line, layerH);
			doc.faultdoc.addBrokenLine(line, iLayer);
			return true;
		}
		// check first and last point crossing salt dome
		cutViewPoint(line, iLayer);
		ArrayList salts = doc.objectdoc.getAllObjectLayers();
		if(salts.size()>0) {
			// Endpoints are read after clipping, so the clipped positions are tested against each
			// object.
			p1 = line.getFirstViewPoint();
			p2 = line.getLastViewPoint();
			for(int i=0; i<salts.size(); i++) {
				Line salt = (Line)salts.get(i);
				boolean ok1 = doc.objectdoc.inObjectLayer(p1.x,p1.y,salt);
				boolean ok2 = doc.objectdoc.inObjectLayer(p2.x,p2.y,salt);
				// Rejects when exactly one endpoint is inside an object line; both inside or both
				// outside pass.
				if( (ok1 && !ok2) || (!ok1 && ok2) ) {
					String msg = "Line is not valid,\n The first and last points cross a object line.";
					JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		
		keepLine(points, line, layerH);
		// Both -1 and an index equal to the layer count append to the end of lineSet.
		if(iLayer != -1 && iLayer != doc.getLayerCount()) {
			doc.lineSet.add(iLayer, line);
		} else {
			doc.lineSet.add(line);
		}
		doc.faultdoc.cutSegments();
		return true;
	}

	/**
	 * Runs on each success path of addLayer: clears the drawn points and, when the first point had
	 * id 1, registers the line with addLayerH and makes it vpointLayer.
	 */
	private void keepLine(ArrayList points, Line line, boolean layerH) {
		points.clear();
		if(layerH) {
			doc.addLayerH(line);
			doc.vpointLayer = line;
		}
	}

	/**
	 * Builds a layer line from doc.points like addLayer, but skips validation, clipping and
	 * insertion and does not set vpointLayer; the caller stores the returned line.
	 */
	public Line buildLayer() {
		ArrayList points = doc.points;
		int np = points.size();
		Point p, p1 = (Point)points.get(0);
		Point p2 = (Point)points.get(np-1);
		
		Line line = new Line();
		line.id = doc.getUniqueID();
		line.lineType = 1;
		if(p1.x > p2.x) {
			for(int i=np-1; i>=0; i--) {
				p = (Point)points.get(i);
				line.addMasterPoint(p);
			}
		} else {
			for(int i=0; i<np; i++) {
				p = (Point)points.get(i);
				line.addMasterPoint(p);
			}
		}
		
		points.clear();
		doc.gridLine(line);
		doc.smoothLine(line, 1);
		line.addViewPoint(line.realPoint);
		if(p1.id == 1) {
			doc.addLayerH(line);
		}
		return line;
	}
	
	/**
	 * iLayer is the slot the new line will take. The upper neighbour is searched from iLayer-1
	 * downward (from the end when iLayer is -1). The lower neighbour is searched from iLayer
	 * upward, i.e. the line now in that slot, which ends up below the new line.
	 */
	private void cutViewPoint(Line line, int iLayer) {
		if(getTotalLayerCount() == 0) return;
		Line topLine = getTopLayer(iLayer);
		Line bottomLine = null;
		if(iLayer > -1 && iLayer < doc.getLayerCount()) {
			bottomLine = getBottomLayer(iLayer-1);
		}
		if(topLine != null) {
			cutViewPoint(topLine, line, 1);
		}
		if(bottomLine != null) {
			cutViewPoint(bottomLine, line, 2);
		}
	}
	
	/**
	 * Changes only line2's view points, pairing points by index rather than by x; line2 needs at
	 * least as many view points as line1. Type 1 raises each y of line2 to at least line1's y,
	 * type 2 lowers it to at most line1's y, and each sets the matching cut flag.
	 */
	private void cutViewPoint(Line line1, Line line2, int type) {
		int np = line1.getViewPointCount();
		for(int i=0; i<np; i++) {
			Point p1 = line1.getViewPoint(i);
			Point p2 = line2.getViewPoint(i);
			if(type == 1) {
				if(p1.y > p2.y) {
					p2.y = p1.y;
					line2.cutByTopLine = 1;
				}
			} else {
				if(p1.y < p2.y) {
					p2.y = p1.y;
					line2.cutByBottomLine = 1;
				}
			}
		}
	}
	
	private int getTotalLayerCount() {
		int m=0;
		int n = doc.lineSet.size();
		for(int i=0; i<n; i++) {
			Line line = doc.lineSet.get(i);
			if(line.lineType == 1) m++;
		}
		return m;
	}
	public ArrayList getTotalLayers() {
		ArrayList data = new ArrayList();
		int n = doc.lineSet.size();
		for(int i=0; i<n; i++) {
			Line line = doc.lineSet.get(i);
			if(line.lineType == 1) {
				data.add(line);
			}
		}
		return data;
	}
	/**
	 * Returns the nearest layer line (type 1) before index ii, or null; ii of -1 searches the
	 * whole list from its end.
	 */
	private Line getTopLayer(int ii) {
		if(ii == -1) {
			ii = doc.lineSet.size();
		}
		for(int i=ii-1; i>=0; i--) {
			Line line = doc.lineSet.get(i);
			if(line.lineType == 1) {
				return line;
			}
		}
		return null;
	}
	/**
	 * Returns the nearest layer line after index ii, or null.
	 */
	private Line getBottomLayer(int ii) {
		int n = doc.lineSet.size();
		for(int i=ii+1; i<n; i++) {
			Line line = doc.lineSet.get(i);
			if(line.lineType == 1) {
				return line;
			}
		}
		return null;
	}
	public void resetViewLine(Line line) {
		// With one layer there is nothing to clip against.
		if(getTotalLayerCount() == 1) 
			return;
		// When both flags are set, only this line is re-clipped in place. The lower neighbour is
		// searched from iLayer because the line already holds that slot, unlike in addLayer. Any
		// other flag state rebuilds every layer.
		if(line.cutByTopLine==1 && line.cutByBottomLine==1) {
			int iLayer = doc.getLayerIndexFromID(line.id);
			if(line.cutByTopLine == 1) {
				Line topLine = getTopLayer(iLayer);
				if(topLine != null) {
					cutViewPoint(topLine, line, 1);
				}
			}
			if(line.cutByBottomLine == 1) {
				Line bottomLine = getBottomLayer(iLayer);
				if(bottomLine != null) {
					cutViewPoint(bottomLine, line, 2);
				}
			}
		} else {
			resetViewLines();
		}
	}
	/**
	 * Cut flags are only read here; cutViewPoint only sets them, so once set they stay set unless
	 * a single layer remains.
	 */
	public void resetViewLines() {
		ArrayList layers = getTotalLayers();
		int nLayer = layers.size();
		if(nLayer == 0) return;
		if(nLayer == 1) {
			Line line = (Line)layers.get(0);
			line.copyRealPointToViewPoint();
			line.cutByTopLine = 0;
			line.cutByBottomLine = 0;
			return;
		}

		// restore the view points from the real points
		for(int i=0; i<nLayer; i++) {
			Line line = (Line)layers.get(i);
			line.copyRealPointToViewPoint();
		}
		// cut upper layer by lower layer
		for(int i=nLayer-1; i>0; i--) {
			Line topLine = (Line)layers.get(i-1);
			Line bottomLine = (Line)layers.get(i);
			if(topLine.cutByBottomLine == 1) {
				cutViewPoint(bottomLine, topLine, 2);
			}
		}
		// cut lower layer by upper layer
		for(int i=1; i<nLayer; i++) {
			Line topLine = (Line)layers.get(i-1);
			Line bottomLine = (Line)layers.get(i);
			if(bottomLine.cutByTopLine == 1) {
				cutViewPoint(topLine, bottomLine, 1);
			}
		}
	}
	
	// -------------------------------------------------------
	// Move line
	public boolean moveLayer_init(float x, float y) {
		// Returns false when no line is hit; moveLayer_moving and moveLayer_final then do nothing
		// while layerIndex stays negative.
		doc.layerIndex = doc.findLineIndex(x,y);
		if(doc.layerIndex == -1) {
			return false;
		}
		Line line = doc.getLayer(doc.layerIndex);
		movingLineType = line.lineType;
		// X0/Y0 track the last pointer position, XX0/YY0 keep the start position for the total
		// shift.
		doc.XX0 = doc.X0 = x;
		doc.YY0 = doc.Y0 = y;
		doc.xArray = getRealLineX(doc.layerIndex);
		doc.yArray = getRealLineY(doc.layerIndex);
		return true;
	}

	public boolean moveLayer_moving(float x, float y) {
		if(doc.layerIndex < 0) return false;
		// Deltas are per event and move only the preview arrays, not the line; for example y 100
		// to 105 to 112 gives dy 5 then 7, and moveLayer_final recovers the total 12 as Y0-YY0.
		float dx = x - doc.X0, dy = y - doc.Y0;
		doc.X0 = x;
		doc.Y0 = y;
		int np = doc.xArray.length;
		for(int i=0; i<np; i++) {
			if(movingLineType == 4 || movingLineType == 5) {
				doc.xArray[i] += dx;
			}
			doc.yArray[i] += dy;
		}
		return true;
	}

	public boolean moveLayer_final() {
		if(doc.layerIndex < 0) return false;
		Line line = doc.getLayer(doc.layerIndex);
		// Total displacement since moveLayer_init.
		float dx = doc.X0 - doc.XX0, dy = doc.Y0 - doc.YY0;
		moveLayer_final(line, dx, dy);
		if(line.lineType == 1) {
			// Layer view points are rebuilt from the moved real points before being clipped again.
			line.copyRealPointToViewPoint();
			resetViewLine(line);
			doc.faultdoc.cutSegments();
		} else if(line.lineType == 2) {
			doc.faultdoc.resetSegment(line);
			doc.faultdoc.cutSegment(line);
		} else if(line.lineType==3 || line.lineType==4) {
			doc.objectdoc.setMovedLineMinMax(line,dx,dy);
		} else if(line.lineType == 5) {
			doc.objectdoc.setMovedLineMinMax(line,dx,dy);
			doc.faultdoc.resetSegmentByFault(line);
		}
		
		return true;
	}
	
	
	/**
	 * Shifts master, real and view points alike. Only types 4 and 5 move in x; other types move
	 * only vertically.
	 */
	public void moveLayer_final(Line line, float dx, float dy) {
		int np = line.getMasterPointCount();
		for(int i=0; i<np; i++) {
			Point p = line.getMasterPoint(i);
			if(line.lineType==4 || line.lineType==5) {
				p.x += dx;
			}
			p.y += dy;
		}
		np = line.getRealPointCount();
		for(int i=0; i<np; i++) {
			Point p = line.getRealPoint(i);
			if(line.lineType==4 || line.lineType==5) {
				p.x += dx;
			}
			p.y += dy;
		}
		np = line.getViewPointCount();
		for(int i=0; i<np; i++) {
			Point p = line.getViewPoint(i);
			if(line.lineType==4 || line.lineType==5) {
				p.x += dx;
			}
			p.y += dy;
		}
	}
	/**
	 * Adds dv to the y of the H master points but to the v field of the real and view points.
	 */
	public void moveLayer_finalH(Line line, float dv) {
		int np = line.getMasterPointHCount();
		for(int i=0; i<np; i++) {
			Point p = line.getMasterPointH(i);
			p.y += dv;
		}
		np = line.getRealPointCount();
		for(int i=0; i<np; i++) {
			Point p = line.getRealPoint(i);
			p.v += dv;
		}
		np = line.getViewPointCount();
		for(int i=0; i<np; i++) {
			Point p = line.getViewPoint(i);
			p.v += dv;
		}
	}

	/**
	 * Returns master x with view endpoints at both ends, so the array is two longer. Three master
	 * points give [firstView.x, m0, m1, m2, lastView.x].
	 */
	public double[] getLineXm(int k) {
		Line line = doc.getLayer(k);
		int size = line.getMasterPointCount();
		double[] v = new double[size+2];
		for(int i=0; i<size; i++) {
			Point p = line.getMasterPoint(i);
			v[i+1] = p.x;
		}
		Point p1 = line.getFirstViewPoint();
		Point p2 = line.getLastViewPoint();
		v[0] = p1.x;
		v[size+1] = p2.x;
		return v;
	}
	public double[] getLineYm(int k) {
		Line line = doc.getLayer(k);
		int size = line.getMasterPointCount();
		double[] v = new double[size+2];
		for(int i=0; i<size; i++) {
			Point p = line.getMasterPoint(i);
			v[i+1] = p.y;
		}
		Point p1 = line.getFirstViewPoint();
		Point p2 = line.getLastViewPoint();
		v[0] = p1.y;
		v[size+1] = p2.y;
		return v;
	}
	
	// view point coordinates of a line
	public double[] getLineX(int k) {
		Line line = doc.getLayer(k);
		return getLineX(line);
	}
	public double[] getLineY(int k) {
		Line line = doc.getLayer(k);
		return getLineY(line);
	}
	public double[] getLineX(Line line) {
		int size = line.getViewPointCount();
		double[] v = new double[size];
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.x;
		}
		return v;
	}
	public double[] getLineY(Line line) {
		int size = line.getViewPointCount();
		double[] v = new double[size];
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.y;
		}
		return v;
	}
	
	
	public double[] getLineD(Line line) {
		int size = line.getViewPointCount();
		double[] v = new double[size];
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.d;
		}
		return v;
	}
	public float[] getLineVV(Line line) {
		int size = line.getViewPointCount();
		float[] v = new float[size];
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.v;
		}
		return v;
	}
	public double[] getLineV(Line line) {
		int size = line.getViewPointCount();
		double[] v = new double[size];
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			v[i] = p.v;
		}
		return v;
	}
	
	// real point coordinates of a line
	public double[] getRealLineX(int k) {
		// The preview arrays used while dragging come from these real point copies.
		Line line = doc.getLayer(k);
		int size = line.getRealPointCount();
		double[] v = new double[size];
		for(int i=0; i<size; i++) {
			Point p = line.getRealPoint(i);
			v[i] = p.x;
		}
		return v;
	}
	public double[] getRealLineY(int k) {
		Line line = doc.getLayer(k);
		int size = line.getRealPointCount();
		double[] v = new double[size];
		for(int i=0; i<size; i++) {
			Point p = line.getRealPoint(i);
			v[i] = p.y;
		}
		return v;
	}
	
	// for view, need to check if intersect with object layer
	public ArrayList getViewLineXY(Line line) {
		// Splits the view points into runs with ip 0. Each run adds three arrays to data, X, Y and
		// V, so data holds three entries per run.
		ArrayList data = new ArrayList();
		ArrayList subdata = new ArrayList();
		int np = 0;
		int size = line.getViewPointCount();
		for(int i=0; i<size; i++) {
			Point p = line.getViewPoint(i);
			if(p.ip == 0) {
				// A run that starts after index 0 begins with the crossing point between the
				// previous point and this one. The object comes from the previous point's id, and
				// a null crossing is skipped.
				if(np == 0 && i > 0) {	// add cross point
					Point p0 = line.getViewPoint(i-1);
					Line object = doc.getLayerFromID(p0.id);
					p0 = doc.objectdoc.getCrossObjectPoint(p0,p,object);
					if(p0 != null) {
						subdata.add(p0);
						np++;
					}
				}
				subdata.add(p);
				np++;
			} else if(np != 0) {
				// Closes the run with the crossing point between this point and the run's last
				// point, except at the final index. For ip 0,0,1,1,0 the runs are [p0, p1,
				// cross(p2,p1)] and [cross(p3,p4), p4].
				if(i < size-1) {  // add cross point
					Point p0 = line.getViewPoint(i-1);
					Line object = doc.getLayerFromID(p.id);
					p0 = doc.objectdoc.getCrossObjectPoint(p,p0,object);
					if(p0 != null) {
						subdata.add(p0);
						np++;
					}
				}
				addSubdata(data,subdata,np);
				subdata.clear();
				np = 0;
			}
		}
		// A run still open at the end is emitted without a closing crossing point.
		if(np != 0) {
			addSubdata(data,subdata,np);
		}
		return data;
	}
	
	private void addSubdata(ArrayList data, ArrayList subdata, int np) {
		double[] X = new double[np];
		double[] Y = new double[np];
		float[] V = new float[np];
		for(int j=0; j<np; j++) {
			Point p = (Point)subdata.get(j);
			X[j] = p.x;
			Y[j] = p.y;
			V[j] = p.v;
		}
		data.add(X);
		data.add(Y);
		data.add(V);
	}
	public boolean hasVelocity(Line line) {
		int np = line.getViewPointCount();
		for(int i=0; i<np; i++) {
			Point p = line.getViewPoint(i);
			if(p.v != 0) return true;
		}
		return false;
	}
	/**
	 * Within 0.1 of the first value counts as equal; an empty or one-element array returns true.
	 */
	private boolean hasConstantVelocity(float[] velocities) {
		int np = velocities.length;
		for(int i=1; i<np; i++) {
			if(Math.abs(velocities[i]-velocities[0]) > 0.1F) return false;
		}
		return true;
	}
	
	// polygon between two layers; -1 stands for the model top or bottom edge
	public cgPolygon getLayerPolygon(int i1, int i2) {
		// With i1 of -1 the corners (xMax,zMin) and (xMin,zMin) go in front of line i2; with i2 of
		// -1 the zMax corners go in front of line i1.
		cgPolygon polyline = null;
		if(i1 == -1) {
			double[] X = getLineX(i2);
			double[] Y = getLineY(i2);
			polyline = new cgPolygon(X.length,X,Y);
			polyline.insert(0,doc.xMin,doc.zMin);
			polyline.insert(0,doc.xMax,doc.zMin);			
		} else if(i2 == -1) {
			double[] X = getLineX(i1);
			double[] Y = getLineY(i1);
			polyline = new cgPolygon(X.length,X,Y);
			polyline.insert(0,doc.xMin,doc.zMax);
			polyline.insert(0,doc.xMax,doc.zMax);			
		} else {
			double[] X1 = getLineX(i1);
			double[] Y1 = getLineY(i1);
			double[] X2 = getLineX(i2);
			double[] Y2 = getLineY(i2);
			int n1 = X1.length;
			int n2 = X2.length;
			// check salt dome
			Line line1 = doc.getLayer(i1);
			Line line2 = doc.getLayer(i2);
			// An object line (type 3) under a layer line is raised so it never lies above the
			// layer in this polygon. The x is mapped to the layer's column as (x-xMin)/dx, clamped
			// to the layer's points; xMin 0 and dx 25 put x=130 in column 5. Only the copied
			// arrays change.
			if(line1.lineType==1 && line2.lineType==3) {
				for(int i=0; i<n2; i++) {
					int ip = (int)((X2[i]-doc.xMin) / doc.dx);
					if(ip < 0) ip = 0;
					else if(ip >= n1) ip = n1 - 1;
					if(Y2[i] < Y1[ip]) {
						Y2[i] = Y1[ip];
					}
				}
			} else if(line1.lineType==3 && line2.lineType==1) {
				for(int i=0; i<n1; i++) {
					int ip = (int)((X1[i]-doc.xMin) / doc.dx);
					if(ip < 0) ip = 0;
					else if(ip >= n2) ip = n2 - 1;
					if(Y1[i] > Y2[ip]) {
						Y1[i] = Y2[ip];
					}
				}
			}
			
			polyline = new cgPolygon(n1,X1,Y1);
			for(int i=0; i<n2; i++) {
				polyline.insert(0,X2[i],Y2[i]);
			}
		}
		return polyline;
	}
	// draw velocity color line
	public void drawColorLine(ColorBarPlot colorBar, int lineThickness, cgShapeListLayer lineLayer, 
			Hashtable colorLineAttrMap, double[] X, double[] Y, float[] V) {
		// V must hold at least one value, since V[0] is read. A constant line becomes one
		// polyline; otherwise each segment takes its start point's colour, so n points give n-1
		// lines and the last V is not used.
		if(hasConstantVelocity(V)) {
			cgPolyline polyline = new cgPolyline(X.length,X,Y);
			polyline.setAttribute(getAttribute(colorLineAttrMap,colorBar,lineThickness,V[0]));
			lineLayer.addShape(polyline);
		} else {
			int nnn = X.length-1;		
			for(int k=0; k<nnn; k++) {
				cgLine polyline = new cgLine(X[k],Y[k],X[k+1],Y[k+1]);
				polyline.setAttribute(getAttribute(colorLineAttrMap,colorBar,lineThickness,V[k]));
				lineLayer.addShape(polyline);
			}
		}
	}
	private cgGraphicAttribute getAttribute(Hashtable colorLineAttrMap, ColorBarPlot colorBar, 
			int lineThickness, float v) {
		cgGraphicAttribute attr = null;
		// Attributes are cached per colour index. A cached entry keeps the width it was created
		// with, even if later calls pass another lineThickness.
		int index = colorBar.getIndex(v);
		Integer key = new Integer(index);
		if(colorLineAttrMap.containsKey(key)) {
			attr = (cgGraphicAttribute)colorLineAttrMap.get(key);
		} else {
			Color color = colorBar.getColor(index);
			attr = new cgGraphicAttribute();
			attr.setLineWidth(lineThickness);
			attr.setLineCap(0);
			attr.setLineColor(color);
			attr.setFillColor(color);
			colorLineAttrMap.put(new Integer(index), attr);
		}
		return attr;
	}

}
