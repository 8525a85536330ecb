/*
 * Fills cells of the VelmodDoc grid array phantomVelocity between two boundaries. For each column,
 * a cell is written with a constant velocity (type 0), the matching initVelocity cell (type 1) or
 * the matching smoothData cell (type 2), and only where phantomdoc.isPointValid accepts the point.
 * The numbered methods take their boundaries from the first two entries of
 * phantomdoc.phantomLines, reading each depth either from the phantom line or from an object-layer
 * lookup. phantomVelocity22 instead tests cells against the fault shape in faultdoc. Each method
 * first passes the midpoint of the two lines' first view points to setLinePositionFlag, then
 * reports progress through statusUpdate while sweeping the columns.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

public class Phantom_velocity {
	/**
	 * The LayerDoc through which every method reaches objectdoc, phantomdoc, faultdoc,
	 * getLayerFromID and statusUpdate; only the constructor sets it.
	 */
	private LayerDoc doc = null;
	
	public Phantom_velocity(LayerDoc d) {
		this.doc = d;
	}
	
	/**
	 * Both bounds come from getLineYFromX on each phantom line's viewPoint list: line1 gives the
	 * top row index and line2 the bottom one.
	 */
	public void phantomVelocity11(VelmodDoc modeldoc, float velocity, int type) {
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers(); 
    	ArrayList objects = doc.objectdoc.getAllObjects();
		// Needs at least two entries in phantomLines, or get(1) throws IndexOutOfBoundsException;
		// each entry must also be a Line, or the cast fails.
		Line line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		Line line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		// The midpoint is the plain average of the two first view points: p1 (10,4) and p2 (30,8)
		// give (20,6).
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
		
    	int nx=modeldoc.nx;
    	int nz=modeldoc.nz;
    	float xMin=modeldoc.xMin;
    	float zMin=modeldoc.zMin;
    	float dx = modeldoc.dx;
    	float dz = modeldoc.dz;
    	// Progress goes out every nstep columns, starting at ix=nstep. With nx=250, nstep is 3, so
    	// updates fire at ix=3, 6 and so on, and ix=3 reports 4/250=0.016. With nx below 100,
    	// nstep is 1 and every column from ix=1 reports.
    	int nstep = nx / 100 + 1;
		int istep = 0;
		float x, y1, y2, z;
		int iz1, iz2;
		for(int ix=0; ix<nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((1f+ix)/nx);
				istep = 0;
			}
			istep++;
			x = xMin + ix * dx;
			y1 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
			y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);
			// The int cast truncates toward zero. With zMin=0 and dz=10, a depth of 25 maps to row
			// 2, and a depth of -5 maps to row 0. The clamps below keep both indices within
			// 0..nz-1.
			iz1 = (int)((y1-zMin)/dz);
			iz2 = (int)((y2-zMin)/dz);
			if(iz1<0) iz1=0;
			else if(iz1>=nz) iz1=nz-1;
			if(iz2<0) iz2=0;
			else if(iz2>=nz) iz2=nz-1;
			
			// A column whose bounds land on the same row is skipped entirely. If iz1 is greater
			// than iz2, the inner loop runs zero times, so only columns where the top bound maps
			// above the bottom one are filled.
			if(iz1==iz2) continue;
			
			for(int iz=iz1; iz<=iz2; iz++) {
				z = zMin + iz * dz;
				if(doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					// Any type other than 0, 1 or 2 leaves the cell unchanged. Types 1 and 2 read
					// [ix][iz] from their source array, so that array must be at least nx by nz.
					if(type==0) modeldoc.phantomVelocity[ix][iz] = velocity;
					else if(type==1) modeldoc.phantomVelocity[ix][iz] = modeldoc.initVelocity[ix][iz];
					else if(type==2) modeldoc.phantomVelocity[ix][iz] = modeldoc.smoothData[ix][iz];
				}
			}
		}
	}
	
	/**
	 * The bottom bound comes from getObjectLayerYFromX_highest on line2. For type 0, line2 is
	 * first replaced by the layer whose ID is line2.bottomLineID, which then also supplies the
	 * midpoint's second point.
	 */
	public void phantomVelocity13(VelmodDoc modeldoc, float velocity, int type) {
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers(); 
    	ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		Line line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		if(type==0) line2 = doc.getLayerFromID(line2.bottomLineID);
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
    	
		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		int nstep = nx / 100 + 1;
		int istep = 0;
		float x, y1, y2, z;
		int iz1, iz2;
		for(int ix=0; ix<nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((1f+ix)/nx);
				istep = 0;
			}
			istep++;
			x = xMin + ix * dx;
			y1 = doc.phantomdoc.getLineYFromX(x, line1.viewPoint);
			y2 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);
			iz1 = (int)((y1-zMin)/dz);
			iz2 = (int)((y2-zMin)/dz);
			if(iz1<0) iz1=0;
			else if(iz1>=nz) iz1=nz-1;
			if(iz2<0) iz2=0;
			else if(iz2>=nz) iz2=nz-1;

			if(iz1==iz2) continue;
			
			for(int iz=iz1; iz<=iz2; iz++) {
				z = zMin + iz * dz;
				if(doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					if(type==0) modeldoc.phantomVelocity[ix][iz] = velocity;
					else if(type==1) modeldoc.phantomVelocity[ix][iz] = modeldoc.initVelocity[ix][iz];
					else if(type==2) modeldoc.phantomVelocity[ix][iz] = modeldoc.smoothData[ix][iz];
				}
			}
		}
	}

	/**
	 * Mirrors phantomVelocity13. The top bound comes from getObjectLayerYFromX_lowest on line1,
	 * and for type 0 line1 is replaced by the layer with ID line1.topLineID.
	 */
	public void phantomVelocity31(VelmodDoc modeldoc, float velocity, int type) {
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers(); 
    	ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		Line line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		if(type==0) line1 = doc.getLayerFromID(line1.topLineID);
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
		
		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		int nstep = nx / 100 + 1;
		int istep = 0;
		float x, y1, y2, z;
		int iz1, iz2;
		for(int ix=0; ix<nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((1f+ix)/nx);
				istep = 0;
			}
			istep++;
			x = xMin + ix * dx;
			y1 = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			y2 = doc.phantomdoc.getLineYFromX(x, line2.viewPoint);
			iz1 = (int)((y1-zMin)/dz);
			iz2 = (int)((y2-zMin)/dz);
			if(iz1<0) iz1=0;
			else if(iz1>=nz) iz1=nz-1;
			if(iz2<0) iz2=0;
			else if(iz2>=nz) iz2=nz-1;
			
			if(iz1==iz2) continue;
			
			for(int iz=iz1; iz<=iz2; iz++) {
				z = zMin + iz * dz;
				if(doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					if(type==0) modeldoc.phantomVelocity[ix][iz] = velocity;
					else if(type==1) modeldoc.phantomVelocity[ix][iz] = modeldoc.initVelocity[ix][iz];
					else if(type==2) modeldoc.phantomVelocity[ix][iz] = modeldoc.smoothData[ix][iz];
				}
			}
		}
	}

	/**
	 * Both bounds come from object-layer lookups. For type 0, line1 becomes the topLineID layer
	 * and line2 the bottomLineID layer before the midpoint is taken.
	 */
	public void phantomVelocity33(VelmodDoc modeldoc, float velocity, int type) {
		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers(); 
    	ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		Line line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		if(type==0) line1 = doc.getLayerFromID(line1.topLineID);
		if(type==0) line2 = doc.getLayerFromID(line2.bottomLineID);
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
		
		int nx=modeldoc.nx;
		int nz=modeldoc.nz;
		float xMin=modeldoc.xMin;
		float zMin=modeldoc.zMin;
		float dx = modeldoc.dx;
		float dz = modeldoc.dz;
		int nstep = nx / 100 + 1;
		int istep = 0;
		float x, y1, y2, z;
		int iz1, iz2;
		for(int ix=0; ix<nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((1f+ix)/nx);
				istep = 0;
			}
			istep++;
			x = xMin + ix * dx;
			y1 = doc.objectdoc.getObjectLayerYFromX_lowest(line1, x);
			y2 = doc.objectdoc.getObjectLayerYFromX_highest(line2, x);
			iz1 = (int)((y1-zMin)/dz);
			iz2 = (int)((y2-zMin)/dz);
			if(iz1<0) iz1=0;
			else if(iz1>=nz) iz1=nz-1;
			if(iz2<0) iz2=0;
			else if(iz2>=nz) iz2=nz-1;
			
			if(iz1==iz2) continue;
			
			for(int iz=iz1; iz<=iz2; iz++) {
				z = zMin + iz * dz;
				if(doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					if(type==0) modeldoc.phantomVelocity[ix][iz] = velocity;
					else if(type==1) modeldoc.phantomVelocity[ix][iz] = modeldoc.initVelocity[ix][iz];
					else if(type==2) modeldoc.phantomVelocity[ix][iz] = modeldoc.smoothData[ix][iz]; 
				}
			}
		}
	}

	/**
	 * No line bounds here: setShapRange runs first, and afterwards xmin, xmax, zmin and zmax of
	 * faultdoc serve as the range limiting the sweep. The phantom lines still supply the midpoint
	 * passed to setLinePositionFlag.
	 */
	public void phantomVelocity22(VelmodDoc modeldoc, float velocity, int type) {
		doc.faultdoc.setShapRange();

		ArrayList objectLayers = doc.objectdoc.getAllObjectLayers(); 
    	ArrayList objects = doc.objectdoc.getAllObjects();
		Line line1 = (Line)doc.phantomdoc.phantomLines.get(0);
		Line line2 = (Line)doc.phantomdoc.phantomLines.get(1);
		Point p1 = line1.getFirstViewPoint();
		Point p2 = line2.getFirstViewPoint();
		doc.phantomdoc.setLinePositionFlag((p1.x+p2.x)/2f, (p1.y+p2.y)/2f, objectLayers);
		
    	int nx=modeldoc.nx;
    	int nz=modeldoc.nz;
    	float xMin=modeldoc.xMin;
    	float zMin=modeldoc.zMin;
    	float dx = modeldoc.dx;
    	float dz = modeldoc.dz;
    	int nstep = nx / 100 + 1;
		int istep = 0;
		float x, z;
		for(int ix=0; ix<nx; ix++) {
			if(istep == nstep) {
				doc.statusUpdate((1f+ix)/nx);
				istep = 0;
			}
			istep++;
			x = xMin + ix * dx;
			// skip columns outside the fault shape's bounding range
			if(x<doc.faultdoc.xmin || x>doc.faultdoc.xmax) continue;
			for(int iz=0; iz<nz; iz++) {
				z = zMin + iz * dz;
				// Rows outside the range are skipped, so contains is only tried on cells inside
				// the box.
				if(z<doc.faultdoc.zmin || z>doc.faultdoc.zmax) continue;
				// && short-circuits, so isPointValid is only called for cells that contains
				// accepts.
				if(doc.faultdoc.contains(x,z) && doc.phantomdoc.isPointValid(x, z, objectLayers, objects)) {
					if(type==0) modeldoc.phantomVelocity[ix][iz] = velocity;
					else if(type==1) modeldoc.phantomVelocity[ix][iz] = modeldoc.initVelocity[ix][iz];
					else if(type==2) modeldoc.phantomVelocity[ix][iz] = modeldoc.smoothData[ix][iz];
				}
			}
		}
	}

}
