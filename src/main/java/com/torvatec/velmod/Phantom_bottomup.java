/*
 * Builds phantom lines upward from a bottom line toward a top line or object layer. It then cuts
 * them into shown segments and paints velocities from them into a model grid, with separate
 * methods for the 1-1, 3-1, 2-2 and 3-2 cases. Each bottomupPhantom method fills
 * doc.phantomdoc.phantomLines by shifting the bottom line up by depthInterval per step and
 * lowering its velocity by velInterval, inserting at the front so the list runs from the
 * shallowest line down to the unshifted bottom copy. The setPhantomViewLine methods split every
 * stored line into runs in phantomdoc.phantomLine_show. The phantomVelocity methods write
 * modeldoc.phantomVelocity, averaging adjacent phantom lines over each band or, in the _v
 * variants, copying the bottom line's velocity down each column.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

/**
 * The view and velocity methods read phantomdoc.phantomLines, topLine and bottomLine, so these
 * must already be filled, for example by the bottomupPhantom method of the same case.
 */
public class Phantom_bottomup {
	/**
	 * Shared document; every input and output goes through its phantomdoc, objectdoc and faultdoc
	 * parts or its statusUpdate call.
	 */
	private LayerDoc doc;

	public Phantom_bottomup(LayerDoc doc) {
		this.doc = doc;
	}

	// *****************************************************************************************
	// bottomup phantom line
	// 1-1 case
	public void bottomupPhantom11(Line line1, Line line2, float depthInterval,
			float velInterval) {
		// Builds up to 100 lines, step i moving each real point of line2 up by depthInterval*i and
		// lowering its v by velInterval*i, paired by index with line1's real points, so line1
		// needs at least np real points. Example: depthInterval 10, bottom y 500, top y 470 gives
		// y 500, 490, 480, 470; at 470 no point is still below the top, so that line is stored and
		// the loop stops with four lines.
		float y = 0, v = 0;
		int np = line2.getRealPointCount();
		boolean tag = true; // to tell when phantom line ends

		for (int i = 0; i < 100; i++) {
			// The value passed is (1 + i) / 10, e.g. 0.3 at i = 2 and 1.0 at i = 9.
			doc.statusUpdate((1.0F + i) / 10);
		
			Line line = new Line(); // phantom line
			// lineType 0 and the two ids tie each phantom line to the lines it was built from; the
			// view step copies these fields onto every segment.
			line.lineType = 0;
			line.topLineID = line1.id;
			line.bottomLineID = line2.id;
			// Both offsets are zero at i = 0, so the first line built repeats line2 exactly and
			// ends up last in phantomLines.
			float dy = depthInterval * i;
			float dv = velInterval * i;
			// Cleared before each line's points are tested; any point strictly below line1 at the
			// same index sets it again, so a point level with the top counts as passed.
			tag = false;
			for (int j = 0; j < np; j++) {
				Point p1 = line1.getRealPoint(j);
				Point p2 = line2.getRealPoint(j);
				y = p2.y - dy;
				v = p2.v - dv;
				// Only y and v change; x and z come from the bottom point, so every phantom line
				// keeps line2's horizontal sampling.
				line.addViewPoint(p2.x, y, p2.z, v, 0, 0);
				if (y > p1.y) { // still below the top line
					tag = true;
				}
			}
			// Inserting at index 0 reverses build order, so the list runs shallow to deep; the
			// line that failed the test is still stored before the break.
			doc.phantomdoc.phantomLines.add(0, line);
			// If depthInterval is zero or negative while some bottom point lies below the top, the
			// flag never clears and all 100 steps run.
			if(tag==false){
				break; // phantom line has passed the top line
			}
		}
	}

	// 3-1 case
	public void bottomupPhantom31(Line line1, Line line2, float depthInterval,
			float velInterval) {
		// Same upward sweep as the 1-1 case, but it keeps going only while objectdoc places at
		// least one shifted point inside line1's object layer. The count comes from line1's view
		// points while the points are read from line2, so line2 needs at least that many view
		// points.
		float y = 0, v = 0;
		int np = line1.getViewPointCount();
		boolean tag = true; // to tell when phantom line ends
		for (int i = 0; i < 100; i++) {
			doc.statusUpdate((1.0F + i) / 10);
			
			Line line = new Line(); // phantom line
			line.lineType = 0;
			line.topLineID = line1.id;
			line.bottomLineID = line2.id;
			float dy = depthInterval * i;
			float dv = velInterval * i;
			tag = false;
			for (int j = 0; j < np; j++) {
				Point p = line2.getViewPoint(j);
				y = p.y - dy;
				v = p.v - dv;
				line.addViewPoint(p.x, y, p.z, v, 0, 0);
				// Tested at the shifted depth y, so the check follows the new line rather than the
				// bottom point.
				if (doc.objectdoc.inObjectLayer(p.x, y, line1)) { // belong to object layer
					tag = true;
				}
			}
			doc.phantomdoc.phantomLines.add(0, line);
			if(tag==false){
				break; // phantom line has left the object layer
			}
		}
	}
	

	// 2-2 case
	public void bottomupPhantom22(Line line1, Line line2, float depthInterval,
			float velInterval) {
		// Each boundary line of lineType 1 or 2 is swapped for faultdoc's phantom version from
		// getPhantomLine1 or getPhantomLine2; other types are used as given. setShapRange runs
		// first, ahead of these lookups, and the swapped lines are stored as phantomdoc.topLine
		// and bottomLine for the later 2-2 steps.
		doc.faultdoc.setShapRange();
				
		if (line1.lineType == 1) {
			line1 = doc.faultdoc.getPhantomLine1(line1);
		} else if (line1.lineType == 2) {
			line1 = doc.faultdoc.getPhantomLine2(line1);
		}
		if (line2.lineType == 1) {
			line2 = doc.faultdoc.getPhantomLine1(line2);
		} else if (line2.lineType == 2) {
			line2 = doc.faultdoc.getPhantomLine2(line2);
		} 
		doc.phantomdoc.topLine = line1;
		doc.phantomdoc.bottomLine = line2;
		
		float y = 0, v = 0;
		// Each index j reads both swapped lines, so line2 needs at least as many view points as
		// line1.
		int np = line1.getViewPointCount();
		boolean tag = true; // to tell when phantom line ends
		for (int i = 0; i < 100; i++) {
			doc.statusUpdate((1.0F + i) / 10);
			
			Line line = new Line(); // phantom line
			line.lineType = 0;
			line.topLineID = line1.id;
			line.bottomLineID = line2.id;
			float dy = depthInterval * i;
			float dv = velInterval * i;
			tag = false;
			for (int j = 0; j < np; j++) {
				Point p1 = line1.getViewPoint(j);
				Point p2 = line2.getViewPoint(j);

				y = p2.y - dy;
				v = p2.v - dv;
				// Unlike the 1-1 case, x and z come from the top line's point and only y and v
				// from the bottom, so the phantom lines follow line1's sampling.
				line.addViewPoint(p1.x, y, p1.z, v, 0, 0);
				if (y > p1.y) { // still below the top line
					tag = true;
				}
			}
			doc.phantomdoc.phantomLines.add(0, line);
			if(tag==false){
				break; // phantom line has passed the top line
			}
		}
	}

	// 3-2 case
	public void bottomupPhantom32(Line line1, Line line2, float depthInterval,
			float velInterval) {
		// Only the bottom line is swapped, for faultdoc's second phantom line, and stored as
		// phantomdoc.bottomLine; topLine is not set here, so the later 3-2 steps use whatever it
		// already holds. The sweep matches the 3-1 case, stopping after the first line with no
		// point in line1's object layer, with its count taken from the swapped line2.
		doc.faultdoc.setShapRange();

		line2 = doc.faultdoc.getPhantomLine2(line2);
		doc.phantomdoc.bottomLine = line2;

		float y = 0, v = 0;
		int np = line2.getViewPointCount();
		boolean tag = true; // to tell when phantom line ends
		for (int i = 0; i < 100; i++) {
			doc.statusUpdate((1.0F + i) / 10);
			
			Line line = new Line(); // phantom line
			line.lineType = 0;
			// topLineID comes from the unswapped line1 and bottomLineID from the swapped line2.
			line.topLineID = line1.id;
			line.bottomLineID = line2.id;
			float dy = depthInterval * i;
			float dv = velInterval * i;
			tag = false;
			for (int j = 0; j < np; j++) {
				Point p = line2.getViewPoint(j);
				y = p.y - dy;
				v = p.v - dv;
				line.addViewPoint(p.x, y, p.z, v, 0, 0);
				if (doc.objectdoc.inObjectLayer(p.x, y, line1)) {
					tag = true;
				}
			}
			doc.phantomdoc.phantomLines.add(0, line);
			if(tag==false){
				break; // phantom line has left the object layer
			}
		}
	}
	

	// *****************************************************************************************
	// set view points for phantom lines
	// 1-1 case
	public void setPhantomViewLine11() {
		// Each stored line is cut into runs of consecutive accepted points, and each run goes to
		// phantomLine_show as a new Line with the phantom line's ids. A point is rejected when it
		// lies above the top line at the same index or fails isPointValid, and a rejection closes
		// the current run if it has points. Example: accepted, accepted, rejected, accepted gives
		// two shown lines of two and one points.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		// The reference point is the midpoint of the boundary lines' first view points, e.g. (100,
		// 500) and (100, 900) give (100, 700), set once before any isPointValid call.
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);
		int m = doc.phantomdoc.phantomLines.size();
		// The loop ends at m - 2, so the last entry, the unshifted bottom copy built at step 0, is
		// never shown; with fewer than two entries nothing is added.
		for (int i = 0; i < m - 1; i++) {
			Line phantomLine = (Line) doc.phantomdoc.phantomLines.get(i);
			Line line = new Line();
			line.id = phantomLine.id;
			line.lineType = 0;
			line.topLineID = phantomLine.topLineID;
			line.bottomLineID = phantomLine.bottomLineID;
			int np = phantomLine.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = phantomLine.getViewPoint(j);
				// Index j is matched against line1's view points, so a phantom line may not have
				// more view points than line1.
				Point pmin = line1.getViewPoint(j);
				if (p.y < pmin.y) {
					if (line.getViewPointCount() > 0) {
						doc.phantomdoc.phantomLine_show.add(line);
						line = new Line();
						line.id = phantomLine.id;
						line.lineType = 0;
						line.topLineID = phantomLine.topLineID;
						line.bottomLineID = phantomLine.bottomLineID;
					}
				} else {
					if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers,
							objects)) {
						line.viewPoint.add(p);

					} else {
						if (line.getViewPointCount() > 0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line = new Line();
							line.id = phantomLine.id;
							line.lineType = 0;
							line.topLineID = phantomLine.topLineID;
							line.bottomLineID = phantomLine.bottomLineID;
						}
					}
				}
			}

			// Flushes the run that reaches the end of the line; without it the last segment would
			// be dropped.
			if (line.getViewPointCount() > 0) {	    
				doc.phantomdoc.phantomLine_show.add(line);
			}
		}
	}

	// 3-1 case
	public void setPhantomViewLine31() {
		// Same run-splitting as the 1-1 case, but a point is kept only when objectdoc places it
		// inside line1's object layer and isPointValid accepts it, and any other point closes the
		// run. The last entry, the bottom copy, is skipped here too.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);

		int m = doc.phantomdoc.phantomLines.size();
		for (int i = 0; i < m - 1; i++) {
			Line phantomLine = (Line) doc.phantomdoc.phantomLines.get(i);
			// viewpoint line
			Line line = new Line();
			line.id = phantomLine.id;
			line.lineType = 0;
			line.topLineID = phantomLine.topLineID;
			line.bottomLineID = phantomLine.bottomLineID;

			int np = phantomLine.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = phantomLine.getViewPoint(j);

				if (doc.objectdoc.inObjectLayer(p.x, p.y, line1)) {
					if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers,
							objects)) {
						line.viewPoint.add(p);

					} else {
						if (line.getViewPointCount() > 0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line = new Line();
							line.id = phantomLine.id;
							line.lineType = 0;
							line.topLineID = phantomLine.topLineID;
							line.bottomLineID = phantomLine.bottomLineID;
						}
					}
				} else {
					if (line.getViewPointCount() > 0) {
						doc.phantomdoc.phantomLine_show.add(line);
						line = new Line();
						line.id = phantomLine.id;
						line.lineType = 0;
						line.topLineID = phantomLine.topLineID;
						line.bottomLineID = phantomLine.bottomLineID;
					}
				}
			}
			if (line.getViewPointCount() > 0) {
				doc.phantomdoc.phantomLine_show.add(line);
			}

		}
	}


	// 3-2 case
	public void setPhantomViewLine32() {
		// The reference point is the bottom line's first view point alone. Points outside
		// faultdoc.contains neither join nor close a run, so a run bridges them: inside-valid,
		// outside, inside-valid form one two-point segment. Inside the fault region, a point
		// outside line1's object layer or failing isPointValid closes the run.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag(p1.x, p1.y, objectLayers);

		int m = doc.phantomdoc.phantomLines.size();
		// Starts at 1, skipping index 0, the shallowest line, which the sweep stored after it had
		// already left the object layer.
		for (int i = 1; i < m; i++) {
			Line phantomLine = (Line) doc.phantomdoc.phantomLines.get(i);
			// viewpoint line
			Line line = new Line();
			line.id = phantomLine.id;
			line.lineType = 0;
			line.topLineID = phantomLine.topLineID;
			line.bottomLineID = phantomLine.bottomLineID;

			int np = phantomLine.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = phantomLine.getViewPoint(j);

				if (doc.faultdoc.contains(p.x, p.y)) {
					if (doc.objectdoc.inObjectLayer(p.x, p.y, line1)) {
						if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers,
								objects)) {
							line.viewPoint.add(p);

						} else {
							if (line.getViewPointCount() > 0) {
								doc.phantomdoc.phantomLine_show.add(line);
								line = new Line();
								line.id = phantomLine.id;
								line.lineType = 0;
								line.topLineID = phantomLine.topLineID;
								line.bottomLineID = phantomLine.bottomLineID;
							}
						}
					} else {
						if (line.getViewPointCount() > 0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line = new Line();
							line.id = phantomLine.id;
							line.lineType = 0;
							line.topLineID = phantomLine.topLineID;
							line.bottomLineID = phantomLine.bottomLineID;
						}
					}
				}
			}
			if (line.getViewPointCount() > 0) {
				doc.phantomdoc.phantomLine_show.add(line);
			}

		}
	}

	// 2-2 case
	public void setPhantomViewLine22() {
		// Run-splitting for the 2-2 case on the swapped topLine from bottomupPhantom22. As in 3-2,
		// points outside faultdoc.contains are passed over without closing the run; inside, a
		// point above the top line at the same index or failing isPointValid closes it.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2,
				(p1.y + p2.y) / 2, objectLayers);

		int m = doc.phantomdoc.phantomLines.size();
		// Index 0 is skipped: it holds the line that had passed the top line when the sweep
		// stopped.
		for (int i = 1; i < m; i++) {
			Line phantomLine = (Line) doc.phantomdoc.phantomLines.get(i);
			Line line = new Line();
			line.id = phantomLine.id;
			line.lineType = 0;
			line.topLineID = phantomLine.topLineID;
			line.bottomLineID = phantomLine.bottomLineID;

			int np = phantomLine.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = phantomLine.getViewPoint(j);
				if (doc.faultdoc.contains(p.x, p.y)) {
					// The top-line point is looked up only for points inside the fault region, at
					// the same index j.
					Point pmax = line1.getViewPoint(j);
					if (p.y < pmax.y) {
						if (line.getViewPointCount() > 0) {
							doc.phantomdoc.phantomLine_show.add(line);
							line = new Line();
							line.id = phantomLine.id;
							line.lineType = 0;
							line.topLineID = phantomLine.topLineID;
							line.bottomLineID = phantomLine.bottomLineID;
						}
					} else {

						if (doc.phantomdoc.isPointValid(p.x, p.y, objectLayers,
								objects)) {
							line.viewPoint.add(p);

						} else {
							if (line.getViewPointCount() > 0) {
								doc.phantomdoc.phantomLine_show.add(line);
								line = new Line();
								line.id = phantomLine.id;
								line.lineType = 0;
								line.topLineID = phantomLine.topLineID;
								line.bottomLineID = phantomLine.bottomLineID;
							}
						}
					}
				}
			}
			if (line.getViewPointCount() > 0) {
				doc.phantomdoc.phantomLine_show.add(line);
			}

		}
	}

	// *****************************************************************************************
	// calculate phantom velocity
	// 1-1 case
	public void phantomVelocity11(VelmodDoc modeldoc) {
		// For each grid column this finds the top and bottom boundary depths, then walks the
		// adjacent pairs of phantom lines as bands. Each row in a band that lies between the
		// boundaries and passes isPointValid gets the mean of the pair's velocities at that
		// column. Cells outside every band keep their previous values.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);

		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y01, y02, y1, y2;
		int ix, iz, iz1, iz2;

		int m = doc.phantomdoc.phantomLines.size();
		Line phantomLine1;
		Line phantomLine2;

		// Progress is reported every nstep columns; nx = 450 gives nstep 5 and updates at ix 5,
		// 10, 15, with value (1 + ix) / nx.
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;

			x = xMin + dx * ix;
			y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
			y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			// Columns whose boundaries are less than half a cell apart are skipped, e.g. dz 10
			// with y01 496 and y02 500.
			if (Math.abs(y01 - y02) < dz / 2) {
				continue;
			}

			// Because phantomLines runs shallow to deep, pair (j - 1, j) gives one band's upper
			// depth y1 and lower depth y2.
			for (int j = 1; j < m; j++) {
				phantomLine1 = (Line) doc.phantomdoc.phantomLines.get(j - 1);
				phantomLine2 = (Line) doc.phantomdoc.phantomLines.get(j);

				y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
				y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);

				// The cast truncates toward zero, then both rows are clamped to 0..nz-1. Example:
				// zMin 0, dz 10, y1 23, y2 47 give rows 2 to 4 (z 20, 30, 40); with y01 25, z 20
				// fails the boundary test. A row on the edge of two bands is written by both, the
				// deeper pair last.
				iz1 = (int) ((y1 - zMin) / dz);
				iz2 = (int) ((y2 - zMin) / dz);
				if (iz1 < 0) {
					iz1 = 0;
				} else if (iz1 >= nz) {
					iz1 = nz - 1;
				}
				if (iz2 < 0) {
					iz2 = 0;
				} else if (iz2 >= nz) {
					iz2 = nz - 1;
				}
				for (iz = iz1; iz <= iz2; iz++) {
					z = zMin + dz * iz;
					if (y01 <= z && z <= y02) { // lie between top and bottom lines
						if (doc.phantomdoc.isPointValid(x, z, objectLayers,
								objects)) {
							// Velocities are read at index ix, so each phantom line needs a view
							// point for every grid column up to this one; v 2000 and 2200 store
							// 2100.
							p1 = phantomLine1.getViewPoint(ix);
							p2 = phantomLine2.getViewPoint(ix);

							modeldoc.phantomVelocity[ix][iz] = (p1.v + p2.v) / 2;
						}
					}
				}
			}
		}
	}
	
	// 3-1 case
	public void phantomVelocity31(VelmodDoc modeldoc) {
		// Same band fill as the 1-1 case, but the upper boundary at each column is objectdoc's
		// lowest y of line1's object layer at x.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);

		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y01, y02, y1, y2;
		int ix, iz, iz1, iz2;

		int m = doc.phantomdoc.phantomLines.size();
		Line phantomLine1;
		Line phantomLine2;

		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;

			x = xMin + dx * ix;
			y01 = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			if (Math.abs(y01 - y02) < dz / 2) {
				continue;
			}

			for (int j = 1; j < m; j++) {
				phantomLine1 = (Line) doc.phantomdoc.phantomLines.get(j - 1);
				phantomLine2 = (Line) doc.phantomdoc.phantomLines.get(j);

				y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
				y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);
				
				iz1 = (int) ((y1 - zMin) / dz);
				iz2 = (int) ((y2 - zMin) / dz);
				if (iz1 < 0) {
					iz1 = 0;
				} else if (iz1 >= nz) {
					iz1 = nz - 1;
				}
				if (iz2 < 0) {
					iz2 = 0;
				} else if (iz2 >= nz) {
					iz2 = nz - 1;
				}
				for (iz = iz1; iz <= iz2; iz++) {
					z = zMin + dz * iz;
					if (y01 <= z && z <= y02) { // lie between top and bottom lines
						if (doc.phantomdoc.isPointValid(x, z, objectLayers,
								objects)) {
							p1 = phantomLine1.getViewPoint(ix);
							p2 = phantomLine2.getViewPoint(ix);

							modeldoc.phantomVelocity[ix][iz] = (p1.v + p2.v) / 2;
						}
					}
				}
			}
		}
	}
	
	// 3-2 case
	public void phantomVelocity32(VelmodDoc modeldoc) {
		// Band fill for the 3-2 case, limited to the columns spanned by the bottom line and to
		// cells that faultdoc.contains. ix1 is the bottom line's first x rounded onto the layer
		// document's grid, e.g. x 1250, xMin 1000, dx 50 give 5, and phantom points are read at ix
		// - ix1.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;		
		Point p1 = null;
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag(p2.x,p2.y,objectLayers);
		
		int ix1 = Math.round( (p2.x-doc.xMin)/doc.dx);
		if(ix1 < 0)
			ix1 = 0;
		// ix2 is inclusive and clamped to the last grid column.
		int ix2 = ix1 + line2.getViewPointCount();
		if(ix2 >= modeldoc.nx)
			ix2 = modeldoc.nx - 1;
		
		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y01, y02, y1, y2;
		int ix, iz, iz1, iz2;
		
		int m = doc.phantomdoc.phantomLines.size();
		Line phantomLine1;
		Line phantomLine2;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = ix1; ix <= ix2; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;
			
			x = xMin + dx * ix;
			// faultdoc's x and z bounds are read as they stand; this method does not call
			// setShapRange itself.
			if(x < doc.faultdoc.xmin || x > doc.faultdoc.xmax)
				continue;
			y01 = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);
			
			if (Math.abs(y01 - y02) < dz / 2) {
				continue;
			}
			
			for (int j = 1; j < m; j++) {
				phantomLine1 = (Line) doc.phantomdoc.phantomLines.get(j - 1);
				phantomLine2 = (Line) doc.phantomdoc.phantomLines.get(j);

				y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
				y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);
				
				iz1 = (int) ((y1 - zMin) / dz);
				iz2 = (int) ((y2 - zMin) / dz);
				if (iz1 < 0) {
					iz1 = 0;
				} else if (iz1 >= nz) {
					iz1 = nz - 1;
				}
				if (iz2 < 0) {
					iz2 = 0;
				} else if (iz2 >= nz) {
					iz2 = nz - 1;
				}
				for (iz = iz1; iz <= iz2; iz++) {
					z = zMin + dz * iz;
					// The bounding-range test comes before contains, and cells failing either are
					// left unchanged.
					if(z < doc.faultdoc.zmin || z > doc.faultdoc.zmax)
						continue;
					if(!doc.faultdoc.contains(x, z))      //only the faulted P line
						continue;
					if (y01 <= z && z <= y02) { // lie between top and bottom lines
						if (doc.phantomdoc.isPointValid(x, z, objectLayers,
								objects)) {
							p1 = phantomLine1.getViewPoint(ix - ix1);
							p2 = phantomLine2.getViewPoint(ix - ix1);
							
							modeldoc.phantomVelocity[ix][iz] = (p1.v + p2.v) / 2;
						}
					}
				}
			}
		}
	}
	
	// 2-2 case
	public void phantomVelocity22(VelmodDoc modeldoc) {
		// Band fill for the 2-2 case over the columns spanned by the top line, from its first x
		// mapped to column ix1, with the same fault-range and contains filters as the 3-2 case.
		// Boundaries are the stored topLine and bottomLine, used without another faultdoc swap.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2,
				(p1.y + p2.y) / 2, objectLayers);

		int ix1 = Math.round( (p1.x-doc.xMin)/doc.dx);
		if(ix1 < 0)
			ix1 = 0;
		int ix2 = ix1 + line1.getViewPointCount();
		if(ix2 >= modeldoc.nx)
			ix2 = modeldoc.nx - 1;
		
		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y01, y02, y1, y2;
		int ix, iz, iz1, iz2;

		int m = doc.phantomdoc.phantomLines.size();
		Line phantomLine1;
		Line phantomLine2;

		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = ix1; ix <= ix2; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;

			x = xMin + dx * ix;
			if(x < doc.faultdoc.xmin || x > doc.faultdoc.xmax)
				continue;
			
			y01 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
			y02 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			if (Math.abs(y01 - y02) < dz / 2) {
				continue;
			}

			for (int j = 1; j < m; j++) {
				phantomLine1 = (Line) doc.phantomdoc.phantomLines.get(j - 1);
				phantomLine2 = (Line) doc.phantomdoc.phantomLines.get(j);

				y1 = doc.phantomdoc.getLineYFromX(x, phantomLine1.viewPoint);
				y2 = doc.phantomdoc.getLineYFromX(x, phantomLine2.viewPoint);

				iz1 = (int) ((y1 - zMin) / dz);
				iz2 = (int) ((y2 - zMin) / dz);
				if (iz1 < 0) {
					iz1 = 0;
				} else if (iz1 >= nz) {
					iz1 = nz - 1;
				}
				if (iz2 < 0) {
					iz2 = 0;
				} else if (iz2 >= nz) {
					iz2 = nz - 1;
				}
				for (iz = iz1; iz <= iz2; iz++) {
					z = zMin + dz * iz;
					if(z < doc.faultdoc.zmin || z > doc.faultdoc.zmax)
						continue;
					if(!doc.faultdoc.contains(x, z))
						continue;
					if (y01 <= z && z <= y02) { // lie between top and bottom lines
						if (doc.phantomdoc.isPointValid(x, z, objectLayers,
								objects)) {
							// Offset ix - ix1 matches because bottomupPhantom22 took every phantom
							// x from the top line, so the phantom lines start at the top line's
							// first column.
							p1 = phantomLine1.getViewPoint(ix - ix1);
							p2 = phantomLine2.getViewPoint(ix - ix1);

							modeldoc.phantomVelocity[ix][iz] = (p1.v + p2.v) / 2;
						}
					}
				}
			}
		}
	}
	
	
	// ************************************************************************************
	// phantom velocity of internal lines
	// 1-1 case
	public void phantomVelocity11_v(VelmodDoc modeldoc) {
		// Fills each column between the top and bottom lines with one constant velocity, the
		// bottom line's v at that column's index, writing only rows that pass isPointValid. Unlike
		// phantomVelocity11 it reads no phantom lines.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);

		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y1, y2;
		int ix, iz, iz1, iz2;

		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;

			x = xMin + dx * ix;
			y1 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
			y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			iz1 = (int) ((y1 - zMin) / dz);
			iz2 = (int) ((y2 - zMin) / dz);
			if (iz1 < 0) {
				iz1 = 0;
			} else if (iz1 >= nz) {
				iz1 = nz - 1;
			}
			if (iz2 < 0) {
				iz2 = 0;
			} else if (iz2 >= nz) {
				iz2 = nz - 1;
			}

			// When both depths fall in one row the column is left unchanged, e.g. zMin 0, dz 10,
			// y1 501 and y2 509 both map to row 50.
			if (iz1 == iz2) { // no need to fill
				continue;
			}

			// The bottom line's view point index must match the grid column, so it needs a point
			// for every column reached.
			p1 = line2.getViewPoint(ix);
			for (iz = iz1; iz <= iz2; iz++) {
				z = zMin + dz * iz;
				
				// only fill the valid region
				if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {

					modeldoc.phantomVelocity[ix][iz] = p1.v;
				}
			}
		}

	}

	// 3-1 case
	public void phantomVelocity31_v(VelmodDoc modeldoc) {
		// As in the 1-1 fill, but the upper depth is the lowest y of line1's object layer at x,
		// from objectdoc.
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);

		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y1, y2;
		int ix, iz, iz1, iz2;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = 0; ix < nx; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;
			
			x = xMin + dx * ix;
			y1 = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			iz1 = (int) ((y1 - zMin) / dz);
			iz2 = (int) ((y2 - zMin) / dz);
			if (iz1 < 0) {
				iz1 = 0;
			} else if (iz1 >= nz) {
				iz1 = nz - 1;
			}
			if (iz2 < 0) {
				iz2 = 0;
			} else if (iz2 >= nz) {
				iz2 = nz - 1;
			}

			if (iz1 == iz2) { // no need to fill
				continue;
			}

			p1 = line2.getViewPoint(ix);
			for (iz = iz1; iz <= iz2; iz++) {
				z = zMin + dz * iz;
				
				// only fill the valid region
				if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {

					modeldoc.phantomVelocity[ix][iz] = p1.v;
				}
			}
		}
	}

	
	// 3-2 case, fault layer S line
	public void phantomVelocity32_v(VelmodDoc modeldoc) {
		
		// Recomputes faultdoc's shape range, then swaps the bottom line for faultdoc's second
		// phantom line before any lookup, so the reference point, column span and velocities all
		// come from the swapped line. Columns run from ix1, the swapped line's first x on the
		// layer document's grid, to ix1 plus line1's view point count, clamped to the last column.
		doc.faultdoc.setShapRange();
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		line2 = doc.faultdoc.getPhantomLine2(line2);
		Point p2 = line2.getFirstViewPoint();
		
		doc.phantomdoc.setLinePositionFlag(p2.x, p2.y, objectLayers);
		int ix1 = Math.round( (p2.x - doc.xMin)/doc.dx);
		if(ix1 < 0)
			ix1 = 0;
		int ix2 = ix1 + line1.getViewPointCount();
		if(ix2 >= modeldoc.nx)
			ix2 = modeldoc.nx - 1;
		
		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y1, y2;
		int ix, iz, iz1, iz2;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = ix1; ix <= ix2; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;
			
			x = xMin + dx * ix;
			
			if(x < doc.faultdoc.xmin || x > doc.faultdoc.xmax)
				continue;
			
			// Upper depth is the object layer's lowest y at x; lower depth is the swapped line's
			// y.
			y1 = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			iz1 = (int) ((y1 - zMin) / dz);
			iz2 = (int) ((y2 - zMin) / dz);
			if (iz1 < 0) {
				iz1 = 0;
			} else if (iz1 >= nz) {
				iz1 = nz - 1;
			}
			if (iz2 < 0) {
				iz2 = 0;
			} else if (iz2 >= nz) {
				iz2 = nz - 1;
			}

			if (iz1 == iz2) { // no need to fill
				continue;
			}

			// Velocity comes from the swapped line at offset ix - ix1 and is the same for every
			// row filled in the column.
			p2 = line2.getViewPoint(ix-ix1);
			for (iz = iz1; iz <= iz2; iz++) {
				z = zMin + dz * iz;
				
				// Rows outside faultdoc's z range, or not inside it per contains, are skipped, so
				// only the faulted part of the column is filled.
				if(z < doc.faultdoc.zmin || z > doc.faultdoc.zmax)
					continue;		
				if(!doc.faultdoc.contains(x, z))         //ignore the unfaulted P line
					continue;
				
				// only fill the valid region
				if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					modeldoc.phantomVelocity[ix][iz] = p2.v;  //constant along the column
				}
			}
		}
	}
	
	// 2-2 case, fault layer S line
	public void phantomVelocity22_v(VelmodDoc modeldoc) {
		
		// Applies the lineType 1/2 swap from bottomupPhantom22 to the stored topLine and
		// bottomLine. It then fills each column in the top line's span with the bottom line's
		// velocity at offset ix - ix1, limited by faultdoc's ranges, contains and isPointValid.
		// The reference point is the midpoint of the two swapped lines' first points.
		doc.faultdoc.setShapRange();
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers();
		ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = doc.phantomdoc.topLine;
		Line line2 = doc.phantomdoc.bottomLine;
		
		if (line1.lineType == 1)
			line1 = doc.faultdoc.getPhantomLine1(line1);
		else if (line1.lineType == 2)
			line1 = doc.faultdoc.getPhantomLine2(line1);
		if (line2.lineType == 1)
			line2 = doc.faultdoc.getPhantomLine1(line2);
		else if (line2.lineType == 2)
			line2 = doc.faultdoc.getPhantomLine2(line2);
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x + p2.x) / 2, (p1.y + p2.y) / 2,
				objectLayers);
		
		
		int ix1 = Math.round( (p1.x - doc.xMin)/doc.dx);
		if(ix1 < 0)
			ix1 = 0;
		int ix2 = ix1 + line1.getViewPointCount();
		if(ix2 >= modeldoc.nx)
			ix2 = modeldoc.nx - 1;
		
		int nx = modeldoc.nx;
		int nz = modeldoc.nz;
		float xMin = modeldoc.xMin;
		float zMin = modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		float x, z, y1, y2;
		int ix, iz, iz1, iz2;
		
		int nstep = nx / 100 + 1;
		int istep = 0;
		for (ix = ix1; ix <= ix2; ix++) {
			if (istep == nstep) {
			    doc.statusUpdate((1 + ix) / (float) nx);
			    istep = 0;
		    }
			istep++;
			
			x = xMin + dx * ix;
			
			if(x < doc.faultdoc.xmin || x > doc.faultdoc.xmax)
				continue;
			
			y1 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
			y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);

			iz1 = (int) ((y1 - zMin) / dz);
			iz2 = (int) ((y2 - zMin) / dz);
			if (iz1 < 0) {
				iz1 = 0;
			} else if (iz1 >= nz) {
				iz1 = nz - 1;
			}
			if (iz2 < 0) {
				iz2 = 0;
			} else if (iz2 >= nz) {
				iz2 = nz - 1;
			}

			// Skipped when both depths land in the same row, as in the other constant fills.
			if (iz1 == iz2) { // no need to fill
				continue;
			}

			p2 = line2.getViewPoint(ix-ix1);
			for (iz = iz1; iz <= iz2; iz++) {
				z = zMin + dz * iz;
				
				if(z < doc.faultdoc.zmin || z > doc.faultdoc.zmax)
					continue;		
				if(!doc.faultdoc.contains(x, z))         //ignore the unfaulted P line
					continue;
				
				// only fill the valid region
				if (doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					modeldoc.phantomVelocity[ix][iz] = p2.v;  //constant along the column
				}
			}
		}
	}
}
