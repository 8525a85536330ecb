/*
 * Turns the temporary points gathered in the shared LayerDoc into a finished layer line, and moves
 * an existing layer by mouse drags. addLayer_final orders the points, grids and smooths the line,
 * places it in doc.lineSet, clears doc.points and stores the result in doc.curveLine. doc.type
 * chooses the mode: types 1 and 2 order points by x and drag only vertically, type 3 orders by y
 * and drags only horizontally. Dragging runs moveLayer_init once, then moveLayer_moving for each
 * step; both use doc.x0/doc.y0 as the last cursor position.
 */
package com.torvatec.update;

import com.torvatec.util.Point;

import java.util.ArrayList;

public class LayerDoc_Line {
	/**
	 * Shared document holding the temporary points, layer list, mode, selected layer index and
	 * drag state.
	 */
	private LayerDoc doc;


	public LayerDoc_Line(LayerDoc doc){
		this.doc = doc;
	}
	/**
	 * add a new layer line shape
	 */
	public boolean addLayer_final(int iy, int ix, int id) {
	    // Needs at least one point, since the first and last points are read without a size check.
	    ArrayList points = doc.points;
		int np = points.size();
		Line line = new Line();
		line.iy = iy;
		line.ix = ix;
		line.id = id;
		// Types 1 and 3 replace the caller's id with a fresh unique id, so the id argument only
		// survives for type 2.
		if(doc.type==1 || doc.type==3)
			line.id = doc.getUniqueID();
		// Comparing only the end points decides the direction: if the first point lies right of
		// (or below) the last, the points are read in reverse, so master points always run in
		// increasing x (or y).
		Point p1 = (Point)points.get(0);
		Point p2 = (Point)points.get(np-1);
		if(doc.type==1 || doc.type==2){ // points ordered by increasing x
			if(p1.x>p2.x){
				for (int i=np-1; i>=0; i--){
					Point p = (Point)points.get(i);
					line.addMasterPoint(p.x, p.y);
				}
			}else{
				for (int i=0; i<np; i++){
					Point p = (Point)points.get(i);
					line.addMasterPoint(p.x, p.y);
				}
			}
		}else
		if(doc.type==3) // points ordered by increasing y
		{
			if(p1.y>p2.y){
				for (int i=np-1; i>=0; i--){
					Point p = (Point)points.get(i);
					line.addMasterPoint(p.x, p.y);
				}
			}else{
				for (int i=0; i<np; i++){
					Point p = (Point)points.get(i);
					line.addMasterPoint(p.x, p.y);
				}
			}
		}
		// Gridding and smoothing run after all master points are in place and before the line is
		// inserted, so insertLine sees the final view points.
		doc.gridLine(line);
		doc.smoothLine(line, 0);
		if(doc.type==1)
			insertLine(line, iy);
		else if(doc.type==2){
			// Type 2 first removes the layer with the same id, so the new line replaces it.
			doc.deleteLayerByID(id);
			insertLine2(line, iy);
		}
		else if(doc.type==3){
			// Type 3 removes the layer found at (ix, iy) before inserting the replacement.
			doc.deleteLayerByIndex(ix, iy);
			insertLine2(line, iy);
		}
		// delete temp points
		points.clear();
		// Clearing doc.points above leaves no pending points; the new line becomes the current
		// curve.
		doc.curveLine = line;
		return true;
	}

	/**
	 * initial for dragging layer position
	 */
	public boolean moveLayer_init(float dx, float dy) {
		doc.x0 = dx;
		doc.y0 = dy;
		// Captures the selected layer's view coordinates as arrays that moveLayer_moving shifts
		// step by step.
		doc.xArray = doc.getViewLineX(doc.layerIndex);
		doc.yArray = doc.getViewLineY(doc.layerIndex);
		return true;
	}
	/**
	 * draw dragging layer position
	 */
	public boolean moveLayer_moving(float dx, float dy) {
		if(doc.layerIndex<0)
			return false;
		// The offset is taken from the last cursor position, not the starting one, so each call
		// moves the layer only by the latest step. Example: x0=5, y0=10, cursor now at (7,13),
		// type 1 gives dxx=0, dyy=3.
		float dxx = dx - doc.x0;
		float dyy = dy - doc.y0;
		if(doc.type==1 || doc.type==2)
			dxx = 0.0f;
		else
		if(doc.type==3)
			dyy = 0.0f;

		// xArray and yArray are expected to have the same length, because one index walks both.
		for (int i=0; i<doc.xArray.length; i++){
			doc.xArray[i] = doc.xArray[i]+dxx;
			doc.yArray[i] = doc.yArray[i]+dyy;
		}
		// update
		moveLayer_final(dx, dy);

		// Updated only after moveLayer_final has run; updating first would make moveLayer_final
		// compute a zero offset and the layer would not move.
		doc.x0 = dx;
		doc.y0 = dy;
		return true;
	}

	public boolean moveLayer_final(float dx, float dy) {
		if(doc.layerIndex<0)
			return false;
		// Uses the same axis lock as moveLayer_moving, so the stored layer and the view arrays
		// shift by the same amount.
		float dxx = dx - doc.x0;
		float dyy = dy - doc.y0;
		if(doc.type==1 || doc.type==2)
			dxx = 0.0f;
		else
		if(doc.type==3)
			dyy = 0.0f;

		// Both master and view points are shifted, so the control points and the displayed curve
		// stay aligned without smoothing again.
		Line line = doc.getLayer(doc.layerIndex);
		for(int i=0; i<line.getMasterPointCount(); i++){
			Point p = line.getMasterPoint(i);
			p.x = p.x+dxx;
			p.y = p.y+dyy;
		}
		for (int i=0; i<line.getViewPointCount(); i++){
			Point p = line.getViewPoint(i);
			p.x = p.x+dxx;
			p.y = p.y+dyy;
		}
		return true;
	}

	/**
	 * adjust line order for horizontal section
	 */
	private void insertLine(Line newLine, int iy) {
		// Only layers on the same iy level take part in the ordering, together with the new line.
		ArrayList baseLines = new ArrayList();
		for(int i=0; i<doc.getLayerCount(); i++){
			Line line = doc.getLayer(i);
			if(line.iy==iy)
				baseLines.add(line);
		}
		baseLines.add(newLine);
		// sort above lines
		ArrayList sortLines = new ArrayList();
		// Each pass picks one line, so lines come out top first; a line counts as "top" when no
		// other line lies above it where the two overlap in x.
		while(true){
			int n = baseLines.size();
			if(n==0)
				break;
			ArrayList topLines = new ArrayList();
			for(int i=0; i<n;i++){
				Line line1 = (Line)baseLines.get(i);
				boolean hasTop = false;
				for(int j=0; j<n;j++){
					if(i==j)
						continue;
					Line line2 = (Line)baseLines.get(j);
					float h = getMinDistance(line1, line2);
					// A positive signed distance means line1 has the larger y at their closest
					// overlapping x, so another line lies above it; MAX_VALUE means the lines do
					// not overlap in x.
					if(h!=Float.MAX_VALUE && h>0){
						hasTop = true;
						break;
					}
				}
				if(!hasTop){
					topLines.add(line1);
				}
			}
			// find the left of above
			Line leftLine = (Line)topLines.get(0);
			// Among the top lines, the one whose first view point has the smallest x is taken, so
			// lines with no overlap are ordered left to right.
			Point leftPoint = leftLine.getViewPoint(0);
			for(int i=1; i<topLines.size(); i++){
				Line nextLine = (Line)topLines.get(i);
				Point nextPoint = nextLine.getViewPoint(0);
				if(leftPoint.x>nextPoint.x){
					leftLine = nextLine;
					leftPoint = nextPoint;
				}
			}
			sortLines.add(leftLine);
			baseLines.remove(leftLine);
		}
		// insert
		int i=0;
		// The new line is found by its id; it goes into lineSet just before the layer that matches
		// the next sorted line by both iy and id.
		for(; i<sortLines.size(); i++){
			Line line = (Line)sortLines.get(i);
			if(line.id==newLine.id){
				int j = i+1;
				if(j<sortLines.size()){
					line = (Line)sortLines.get(j);
					for(int k=0; k<doc.getLayerCount(); k++){
						Line layer = doc.getLayer(k);
						if(layer.iy==line.iy && layer.id==line.id){
							doc.lineSet.add(k, newLine);
							return;
						}
					}
				}
				break;
			}
		}
		// Reached when the new line sorts last or its successor is not found in lineSet.
		doc.lineSet.add(newLine); //last layer
	}
	// get the min distance of two line
	private float getMinDistance(Line line1, Line line2) {
		// View points are assumed to lie one per integer x, starting at the first point's x, so an
		// x value maps to index x - first.
		Point p11 = line1.getFirstViewPoint();
		Point p12 = line1.getLastViewPoint();
		Point p21 = line2.getFirstViewPoint();
		Point p22 = line2.getLastViewPoint();
		int first1 = (int)p11.x;
		int first2 = (int)p21.x;
		// Only the x range shared by both lines is scanned. Example: line1 spans 10..30 and line2
		// spans 5..20, so ix runs 10..20, and ix=12 reads index 2 of line1 and index 7 of line2.
		int iStart = (int)Math.max(p11.x, p21.x);
		int iEnd = (int)Math.min(p12.x, p22.x);
		float dd = Float.MAX_VALUE;
		float dmin = Float.MAX_VALUE;
		for(int ix=iStart; ix<=iEnd; ix++){
			int index1 = ix-first1;
			int index2 = ix-first2;
			Point p1 = line1.getViewPoint(index1);
			Point p2 = line2.getViewPoint(index2);
			float d = Math.abs(p1.y - p2.y);
			if(dd>d){
				dd = d;
				// Keeps the signed y difference at the x where the absolute gap is smallest; the
				// sign tells which line lies above.
				dmin = p1.y -p2.y;
			}
		}
		return dmin;
	}
	/**
	 * insert the line before the first layer with a greater iy
	 */
	private void insertLine2(Line newLine, int iy) {
		// Inserts before the first layer with a greater iy, so lineSet stays grouped by ascending
		// iy if it already was. Example: layers with iy 1, 1, 3 and iy=2 give index 2.
		for(int i=0; i<doc.getLayerCount(); i++){
			Line line = doc.getLayer(i);
			if(iy < line.iy){
				doc.lineSet.add(i, newLine);
				return;
			}
		}
		doc.lineSet.add(newLine); //last layer		
	}


}
