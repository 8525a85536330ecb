/*
 * Builds and removes phantom layers: extra horizon lines placed between two existing boundary
 * lines of a LayerDoc. They are either interpolated, stepped down from the upper boundary or
 * stepped up from the lower one, or the boundaries are only marked with constant or gradient
 * velocity settings. createPhantom(x, y, frame) classifies a click, reads the parameter dialog
 * into a Line used only as a parameter holder, and runs one of three generator families: plain
 * per-column boundaries, boundaries whose view points fold back in x, and fault or two-point
 * blocks that work on real points and then clip view points. Every generator inserts its lines
 * into doc through insertLayer and refills doc.phantomLine with the boundaries and new lines.
 * deletePhantomImage and resetPhantomImage undo or rebuild this work using the phantom type,
 * count, interval and velocity fields the generators wrote onto the boundary lines.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.util.Vector;

public class LayerDoc_Phantom {
	/**
	 * Document whose layer list, phantomLine list, fault document and grid extents every method
	 * reads and changes.
	 */
	LayerDoc doc;
	/**
	 * Upper and lower boundaries of the fault block found by the last deletePhantomImage call that
	 * took the fault path; both are reset to null on every deletePhantomImage(x, y) call.
	 */
	Line TopLine, BottomLine;
	
	public LayerDoc_Phantom(LayerDoc doc){
		this.doc = doc;
	}
	
	/**
	 * Returns false without changes when there are no layers, when the click is above the first
	 * boundary or when the clicked interval already holds phantom lines, and also when the dialog
	 * is cancelled. Once the dialog is accepted it returns true.
	 */
	public boolean createPhantom(float x, float y, Frame frame){
		if(doc.getLayerCount()==0){
			return false;
		}
		if(aboveSurface(x, y)){
			return false;
		}
		// checkInsideLineType treats index 0 as the interval at the first boundary and -1 as the
		// region below the last boundary.
		int iLayer = doc.inLayer(x, y);
		int type = checkInsideLineType(iLayer, x, y);
		
		if(type==1){     //inside phantom image
			return false;
		}

		// segyType stays 0 when no cube document is attached; it and the layer index are only
		// passed to the dialog.
		int segyType = 0;
		if(doc.vdcubedoc != null)
			segyType = doc.vdcubedoc.segyType;
		PhantomParameterDialog ppd = new PhantomParameterDialog(frame, segyType, iLayer);
		ppd.pack();
		WindowUtil.show(frame, ppd);
		if(!ppd.isOK){
			ppd.dispose();
			ppd = null;
			return false;
		}
		
		// A Line is reused as a parameter holder: nTopPhantom carries the line count, dhTop the
		// depth step and lineType the generator kind, which is how createPhantom and
		// resetPhantomImage receive their settings.
		Line parms = new Line();
		parms.nTopPhantom = ppd.nLine;
		parms.dhTop = ppd.depthInterval;
		parms.hGradient = ppd.hGradient;
		parms.vGradient = ppd.vGradient;
		parms.topVelocity = ppd.topVelocity;
		parms.bottomVelocity = ppd.bottomVelocity;
		parms.lineType = ppd.type;
		parms.applyLineVelocity = ppd.applyLineVelocity;
		
		ppd.dispose();
		ppd = null;
		
		// Type 16 takes precedence over two-point mode; with doc.nPoint equal to 2 the click is
		// combined with doc.X0, doc.Y0 by createTopBottomPhantom.
		if(type==0){     //above surface or below or outside phantom image
			if(parms.lineType == 16)
				createPhantom16(iLayer, parms);
			else if(doc.nPoint==2)
				createTopBottomPhantom(iLayer, x, y, parms);
			else 
				createPhantom(iLayer, parms);
		}else if(type==4){
			createFaultPhantom(iLayer, x, y, parms);
		}
		return true;
	}
	
	/**
	 * Finds the first segment of boundary 0's view points whose x span contains x and returns true
	 * only when y is smaller than both segment ends. A click whose x is outside every segment, or
	 * whose y lies between the two ends, gives false. Example: ends (0, 100) and (10, 120) with
	 * click (5, 90) give true; (5, 110) gives false.
	 */
	private boolean aboveSurface(float x, float y){
		Line line = doc.getLayer(0);
		int n = line.getViewPointCount();
		for(int i=1; i<n; i++){
			Point p1 = line.getViewPoint(i-1);
			Point p2 = line.getViewPoint(i);
			if(p1.x<=x && x<=p2.x){
				if(y<p1.y && y<p2.y)
					return true;
				else
					return false;
			}
		}
		return false;
	}
	
	/**
	 * Picks three consecutive boundaries around the clicked interval for the marking overload;
	 * when the interval is open at the top or bottom, a flat line of nx points at doc.zMin or
	 * doc.zMax with a new unique id is added to lineSet to close it.
	 */
	private void createPhantom16(int iLayer, Line parms){
		// Check if click at the surface
		int size = doc.getLayerCount();
		Line line1 = null;
		Line line2 = null;
		Line line3 = null;
		// Interval at the first boundary: that boundary, or a new flat line at doc.zMin when
		// getLayer(0) returns null, gets a fresh id and is inserted at the front of lineSet.
		if(iLayer==0){	
			line1 = doc.getLayer(0);
			if(line1==null){
				line1 = new Line();
				for(int i=0; i<doc.nx; i++){
					line1.addRealPoint(i, doc.zMin);
					line1.addViewPoint(i, doc.zMin);
				}
			}
			line1.id = doc.linedoc.getUniqueID();
			line2 = doc.getLayer(iLayer);
			doc.lineSet.insertElementAt(line1, 0);
			iLayer = 1;
		}else if(iLayer == -1){
			line1 = doc.getLayer(size-1);
			line2 = new Line();
			for(int i=0; i<doc.nx; i++){
				line2.addRealPoint(i, doc.zMax);
				line2.addViewPoint(i, doc.zMax);
			}
			line2.id = doc.linedoc.getUniqueID();
			doc.lineSet.add(line2);
			line3 = line2;
		}else {
			// Interior interval: line1 is the boundary above and line2 the clicked one; line3 is
			// the next line in the list, or a new flat line at doc.zMax appended when the clicked
			// boundary is the last.
			line1 = doc.getTopLayer(iLayer);
			line2 = doc.getLayer(iLayer);
			if(iLayer==size-1){
				line3 = new Line();
				for(int i=0; i<doc.nx; i++){
					line3.addRealPoint(i, doc.zMax);
					line3.addViewPoint(i, doc.zMax);
				}
				line3.id = doc.linedoc.getUniqueID();
				doc.lineSet.add(line3);
			}
			else line3 = doc.getLayer(iLayer+1);
		}
		
		createPhantom16(line1, line2, line3, parms.applyLineVelocity);
	}
	
	/**
	 * Type 16 creates no lines: it only marks the bottom of line1, both sides of line2 and the top
	 * of line3, and leaves exactly these three in phantomLine, top to bottom.
	 */
	private void createPhantom16(Line line1, Line line2, Line line3, boolean applyLineVelocity){
		doc.phantomLine.clear();
		
		line2.applyLineVelocity = applyLineVelocity;
		line1.bottomPhantomType = 16;
		line2.topPhantomType = 16;
		line2.bottomPhantomType = 16;
		line3.topPhantomType = 16;
		
		doc.phantomLine.add(line1);
		doc.phantomLine.add(line2);
		doc.phantomLine.add(line3);
	}
	
	/**
	 * Resolves the upper and lower boundary of the clicked interval and the list index at which
	 * generated lines are inserted, which is the lower boundary's index so that new lines land
	 * between the two. resetPhantomImage also calls it with an index just below a boundary.
	 */
	public void createPhantom(int iLayer, Line parms){
		// Check if click at the surface
		int size = doc.getLayerCount();
		Line line1 = null;
		Line line2 = null;
		
		if(iLayer==0){	
			line1 = doc.getLayer(0);
			if(line1==null){
				line1 = new Line();
				for(int i=0; i<doc.nx; i++){
					line1.addRealPoint(i, doc.zMin);
					line1.addViewPoint(i, doc.zMin);
				}
			}
			line1.id = doc.linedoc.getUniqueID();
			line2 = doc.getLayer(iLayer);
			doc.lineSet.insertElementAt(line1, 0);
			iLayer = 1;
		}else if(iLayer == -1){
			line1 = doc.getLayer(size-1);
			line2 = new Line();
			for(int i=0; i<doc.nx; i++){
				line2.addRealPoint(i, doc.zMax);
				line2.addViewPoint(i, doc.zMax);
			}
			line2.id = doc.linedoc.getUniqueID();
			doc.lineSet.add(line2);
			// The appended bottom line sits at index size, so inserting there places new lines
			// above it.
			iLayer = size;
		}else {
			line1 = doc.getTopLayer(iLayer);
			line2 = doc.getLayer(iLayer);
		}
		
		createPhantom(line1, line2, iLayer, parms);
	}
	
	/**
	 * phantomLine is rebuilt as upper boundary, generated lines, lower boundary. If either
	 * boundary's view points step backward in x anywhere, processOverlapLayers takes over. A
	 * lineType outside 1 to 5 leaves both boundaries unmarked but still listed.
	 */
	private void createPhantom(Line line1, Line line2, int iLayer, Line parms){
		doc.phantomLine.clear();
		boolean isOverlap1 = checkOverlap(line1);
		boolean isOverlap2 = checkOverlap(line2);
		if(!isOverlap1 && !isOverlap2){
			int nLine = parms.nTopPhantom;
			float depthInterval = parms.dhTop;
			float hGradient = parms.hGradient;
			float vGradient = parms.vGradient;
			float topVelocity = parms.topVelocity;
			float bottomVelocity = parms.bottomVelocity;
			int insertType = parms.lineType;
			boolean applyLineVelocity = parms.applyLineVelocity;
			line1.applyLineVelocity = applyLineVelocity;
			line2.applyLineVelocity = applyLineVelocity;
			
			doc.phantomLine.add(line1);
			if(insertType == 1){
				interpolaterLayers(line1, line2, iLayer, nLine, topVelocity, bottomVelocity); 	//interpolater assume vertical lines
			}else if(insertType == 2){
				// With line velocities applied, top-down and bottom-up only record types 6 and 7
				// on the boundaries and generate no lines.
				if(applyLineVelocity)
					topdownLayers(line1, line2); 
				else
					topdownLayers(line1, line2, iLayer, depthInterval);	
			}else if(insertType == 3){
				if(applyLineVelocity)
					bottomupLayers(line1, line2); 
				else
					bottomupLayers(line1, line2, iLayer, depthInterval);
			} else if (insertType == 4) {
				constantVelocity(line1, line2, topVelocity);
			} else if (insertType == 5) {
				gradientVelocity(line1, line2, topVelocity, bottomVelocity,
						vGradient, hGradient);
			}
			doc.phantomLine.add(line2);

		} else {
			processOverlapLayers(line1, line2, iLayer, isOverlap1, isOverlap2, parms);
		}
	}
	
	/**
	 * Inserts nLayer lines at fractions k = (il+1)/(nLayer+1) of the way from line1 to line2,
	 * giving each an equal slice of the velocity range. Example: nLayer 3 with velocities 2000 and
	 * 3200 gives dv 400, k 0.25, 0.5, 0.75 and slices 2000-2400, 2400-2800, 2800-3200. The
	 * post-increment keeps them in top-to-bottom order just above line2; nLayer 0 inserts nothing.
	 */
	private void interpolaterLayers(Line line1, Line line2, int iLayer, int nLayer, float topVelocity, float bottomVelocity){		
		line1.bottomPhantomType = 1;
		line2.topPhantomType = 1;
		
		line1.nBottomPhantom = nLayer;
		line2.nTopPhantom = nLayer;
		line1.bottomVelocity = topVelocity;
		line2.topVelocity = bottomVelocity;
		
		float dv = 0;
		if(nLayer>0)
			dv = (bottomVelocity-topVelocity)/nLayer;
		for(int il=0; il<nLayer; il++){
			Line line = new Line();
			line.lineType = 1;
			line.topVelocity = topVelocity+dv*il;
			line.bottomVelocity = topVelocity+dv*(1+il);
			float k = (1.0F+il)/(1.0F+nLayer);
			interpolater(line1, line2, line, k);
			doc.insertLayer(line, iLayer ++);
			doc.phantomLine.add(line);
		}
	}
	
	/**
	 * Adds lines dh*m below line1, clamped between the boundaries, for m = 1, 2 and so on. The
	 * counter mm ends the loop at the second line with no column strictly between the boundaries;
	 * the first such line is still inserted, so the stored count m-1 includes it. Example: dh 10
	 * and a widest gap of 25 give lines at +10, +20 and a third clamped onto line2, then the loop
	 * stops with count 3. A zero or negative dh is clamped onto line1 and stops after two passes.
	 */
	private void topdownLayers(Line line1, Line line2, int iLayer, float dh){
		line1.bottomPhantomType = 2;
		line1.dhBottom = dh;
		line2.topPhantomType = 2;
		line2.dhTop = dh;
		
		int m=1, mm = 0;
		while(true){
			Line line = new Line();
			line.lineType = 1;
			line.applyLineVelocity = line1.applyLineVelocity;
			topdown(line1, line2, line, dh, m);
			boolean ok = layerInsideLayers(line1, line2, line);
			if(!ok) mm ++;
			if(mm==2)		//two layers cross, stop create phantom layers
				break;
			doc.insertLayer(line, iLayer ++);
			doc.phantomLine.add(line);
			m ++;
		}
		line1.nBottomPhantom = m-1; 
		line2.nTopPhantom = m-1;
	}
	
	/**
	 * Mirror of topdownLayers measured up from line2, with the same stop rule. Every line goes
	 * into the same doc index, so each new, higher line ends up above the previous ones;
	 * phantomLine position 1, just after line1, is used for the same reason, keeping both lists
	 * ordered top to bottom.
	 */
	private void bottomupLayers(Line line1, Line line2, int iLayer, float dh){
		line1.bottomPhantomType = 3;
		line1.dhBottom = dh;
		line2.topPhantomType = 3;
		line2.dhTop = dh;
		
		int m=1, mm = 0;
		while(true){
			Line line = new Line();
			line.lineType = 1;
			line.applyLineVelocity = line1.applyLineVelocity;
			bottomup(line1, line2, line, dh, m);
			boolean ok = layerInsideLayers(line1, line2, line);
			if(!ok) mm ++;
			if(mm==2)			//two layers cross, stop create phantom layers
				break;
			doc.insertLayer(line, iLayer);
			doc.phantomLine.insertElementAt(line, 1);
			m ++;
		}
		line1.nBottomPhantom = m-1;
		line2.nTopPhantom = m-1;
	}
	
	/**
	 * Only records the velocity and type 4 on the facing sides; no lines are generated.
	 */
	private void constantVelocity(Line line1, Line line2, float velocity) {
		line1.bottomPhantomType = 4;
		line1.bottomVelocity = velocity;
		line2.topPhantomType = 4;
		line2.topVelocity = velocity;
	}

	/**
	 * Stores the velocity pair on the facing sides and both gradients on line1 only, with type 5;
	 * no lines are generated.
	 */
	private void gradientVelocity(Line line1, Line line2, float topVelocity,
			float bottomVelocity, float vGradient, float hGradient) {
		line1.bottomVelocity = topVelocity;
		line2.topVelocity = bottomVelocity;
		line1.vGradient = vGradient;
		line1.hGradient = hGradient;
		line1.bottomPhantomType = 5;
		line2.topPhantomType = 5;
	}

	private void topdownLayers(Line line1, Line line2) {
		line1.bottomPhantomType = 6;
		line2.topPhantomType = 6;
	}
	
	private void bottomupLayers(Line line1, Line line2) {
		line1.bottomPhantomType = 7;
		line2.topPhantomType = 7;
	}
	
	/**
	 * Index 0 and -1 from inLayer are rejected. When faults lie between the clicked boundary and
	 * the one above it, only the fault-block phantom under the click is removed; otherwise the
	 * whole interval is cleared.
	 */
	public boolean deletePhantomImage(float x, float y){//when user click phantom image, sign of delete phantom
		int iLayer = doc.inLayer(x, y);
		if(iLayer<=0) return false;
			
		int iLayer1 = doc.getTopLayerIndex(iLayer);
		Vector faults = doc.faultdoc.getFault(iLayer1, iLayer);
		TopLine = null;		BottomLine = null;
		if(faults.size()>0)
			return deletePhantomImage_fault(iLayer1, iLayer, x, y);
		else
			return deletePhantomImage(iLayer);
	}
	
	/**
	 * Clears the phantom type on both facing sides, then deletes every line of type -1, 1 or 5
	 * after the upper boundary until a line of type 0 or 2 is reached. Types 4 and 5 create no
	 * lines, so they return true at once, which still lets resetPhantomImage rebuild them.
	 * Otherwise the result tells whether any line was removed.
	 */
	private boolean deletePhantomImage(int iLayer2){
		int iLayer1 = doc.getTopLayerIndex(iLayer2);
		Line line1 = doc.getLayer(iLayer1);
		Line line2 = doc.getLayer(iLayer2);
		int type = line1.bottomPhantomType;
		line1.bottomPhantomType = 0;
		line2.topPhantomType = 0;
		
		if(type==4 || type==5)
			return true;
		boolean ok = false;
		int i = iLayer1+1;
		while(true){
			Line line = doc.getLayer(i);
			if(line.lineType == 0 || line.lineType == 2)
				return ok;
			if(line.lineType == -1 || line.lineType == 1 || line.lineType == 5){
				doc.deleteLayer(i);		//the next layer moves into index i
				ok = true;
				// The index is not advanced after a delete because the following line has shifted
				// into it.
				continue;
			}
			i ++;
			if(i>=doc.getLayerCount())
				break;
		}
		return ok;
	}
	
	/**
	 * Rebuilds the phantoms on both sides of boundary iLayer0 from settings stored on the
	 * boundaries: parms1 from the upper neighbour's bottom fields and this line's top fields,
	 * parms2 from this line's bottom fields and the lower neighbour's top fields. Returns false
	 * for line types 3 and 4 and for lines with no phantom on either side.
	 */
	public boolean resetPhantomImage(int iLayer0){
		Line line = doc.getLayer(iLayer0);
		if(line.lineType == 3 || line.lineType == 4)
			return false;
		if(line.topPhantomType == 0 && line.bottomPhantomType == 0)
			return false;
		
		// Neighbours are the nearest lines of type 0 or 2 above and below, or -1 when none exists;
		// a new empty Line is then read for the settings, and the index checks below skip that
		// side.
		int iLayer1 = getUpperIndex(iLayer0);
		int iLayer2 = getLowerIndex(iLayer0);
		Line line1 = (iLayer1 == -1) ? new Line() : doc.getLayer(iLayer1);
		Line line2 = (iLayer2 == -1) ? new Line() : doc.getLayer(iLayer2);
		
		Line parms1 = new Line();
		parms1.nTopPhantom = line1.nBottomPhantom;
		parms1.dhTop = line1.dhBottom;
		parms1.hGradient = line1.hGradient;
		parms1.vGradient = line1.vGradient;
		parms1.topVelocity = line1.bottomVelocity;
		parms1.bottomVelocity = line.topVelocity;
		parms1.lineType = line.topPhantomType;
		
		Line parms2 = new Line();
		parms2.nTopPhantom = line.nBottomPhantom;
		parms2.dhTop = line.dhBottom;
		parms2.hGradient = line.hGradient;
		parms2.vGradient = line.vGradient;
		parms2.topVelocity = line.bottomVelocity;
		parms2.bottomVelocity = line2.topVelocity;
		parms2.lineType = line.bottomPhantomType;
		
		// Insertions for the lower interval happen at index iLayer0+1 or later, so doing it first
		// leaves iLayer0 and iLayer1 pointing at the same lines for the upper rebuild.
		if(parms2.lineType>0 && iLayer2 != -1){
			if(deletePhantomImage(iLayer2)) 	//delete the bottom phantom layers
				createPhantom(iLayer0+1, parms2);				//create for the line below
		}
		
		if(parms1.lineType>0 && iLayer1 != -1){
			if(deletePhantomImage(iLayer0))		//delete the top phantom layers
				createPhantom(iLayer1+1, parms1);
		}
		return true;
	}
	
	/**
	 * Builds one view point per display column: real points from each boundary, offset by
	 * getStartIndex so column 0 matches the first real point at or after doc.xMin, are blended by
	 * k, and the result is clamped between the boundaries' view points in that column. Only view
	 * points are added. Velocity v2 is blended the same way when line1 applies line velocities.
	 * Example: real y 100 and 200 with k 0.25 give 125.
	 */
	private void interpolater(Line line1, Line line2, Line line, float k){
		int i1 = getStartIndex(line1, doc.xMin);
		int i2 = getStartIndex(line2, doc.xMin);
		for(int ip=0; ip<doc.nx; ip++){
			Point p1 = line1.getRealPoint(ip+i1);
			Point p2 = line2.getRealPoint(ip+i2);
			float y = p1.y + (p2.y-p1.y)*k;
			
			p1 = line1.getViewPoint(ip);
			p2 = line2.getViewPoint(ip);
			if(y<p1.y) y = p1.y;
			if(y>p2.y) y = p2.y;
			
			line.addViewPoint(ip, y);
			if(line1.applyLineVelocity){
				Point p = line.getLastPoint();
				p.v2 = p1.v2 + (p2.v2-p1.v2)*k;
			}
		}
	}
	
	/**
	 * Same column walk as interpolater, but each point sits dh*n below line1's real point, clamped
	 * between the boundaries, and takes line1's velocity.
	 */
	private void topdown(Line line1, Line line2, Line line, float dh, int n){
		int i1 = getStartIndex(line1, doc.xMin);
		int i2 = getStartIndex(line2, doc.xMin);
		for(int ip=0; ip<doc.nx; ip++){
			Point p1 = line1.getRealPoint(ip+i1);
			Point p2 = line2.getRealPoint(ip+i2);
			
			float y = p1.y + dh*n;
			
			p1 = line1.getViewPoint(ip);
			p2 = line2.getViewPoint(ip);
			if(y<p1.y) y = p1.y;
			if(y>p2.y) y = p2.y;
			
			line.addViewPoint(ip, y);
			if(line1.applyLineVelocity){
				Point p = line.getLastPoint();
				p.v2 = p1.v2;
			}
		}
	}
	
	/**
	 * Same column walk, with each point dh*n above line2's real point, clamped between the
	 * boundaries, taking line2's velocity.
	 */
	private void bottomup(Line line1, Line line2, Line line, float dh, int n){
		int i1 = getStartIndex(line1, doc.xMin);
		int i2 = getStartIndex(line2, doc.xMin);
		for(int ip=0; ip<doc.nx; ip++){
			Point p1 = line1.getRealPoint(ip+i1);
			Point p2 = line2.getRealPoint(ip+i2);
			
			float y = p2.y - dh*n;
			
			p1 = line1.getViewPoint(ip);
			p2 = line2.getViewPoint(ip);
			if(y<p1.y) y = p1.y;
			if(y>p2.y) y = p2.y;
			
			line.addViewPoint(ip, y);
			if(line1.applyLineVelocity){
				Point p = line.getLastPoint();
				p.v2 = p2.v2;
			}
		}
	}
	
	/**
	 * Nearest line above iLayer whose type is 0 or 2, the same types at which deletePhantomImage
	 * stops; -1 if there is none.
	 */
	private int getUpperIndex(int iLayer){
		for(int il=iLayer-1; il>=0; il--){
			Line line = doc.getLayer(il);
			if(line.lineType == 0 || line.lineType == 2)
				return il;
		}
		return -1;
	}
	
	private int getLowerIndex(int iLayer){
		for(int il=iLayer+1; il<doc.getLayerCount(); il++){
			Line line = doc.getLayer(il);
			if(line.lineType == 0 || line.lineType == 2){
				return il;
			}
		}
		return -1;
	}
	
	/**
	 * True when any view point lies left of its predecessor, meaning the boundary folds back in x
	 * and needs the run-based generators.
	 */
	private boolean checkOverlap(Line line){
		for(int ip=1; ip<line.getViewPointCount(); ip++){
			Point p1 = line.getViewPoint(ip-1);
			Point p2 = line.getViewPoint(ip);
			if(p1.x>p2.x) return true;
		}
		return false;
	}
	
	/**
	 * Splits the view points into runs of non-decreasing x, breaking at each backward step.
	 * Example: x 0,1,2,1,0,1,2 gives runs [0,1,2] and [0,1,2]. The last run is always added, so a
	 * line with fewer than two points yields one empty run.
	 */
	public Vector getForwardLine(Line line){
		Vector lines = new Vector();
		Line tempLine = new Line();
		for(int ip=1; ip<line.getViewPointCount(); ip++){
			Point p1 = line.getViewPoint(ip-1);
			Point p2 = line.getViewPoint(ip);
			if(p1.x > p2.x){
				if(tempLine.getViewPointCount()>0){
					lines.add(tempLine);
					tempLine = new Line();
				}
			}else{
				if(tempLine.getViewPointCount()==0)
					tempLine.addViewPoint(p1.x, p1.y);
				tempLine.addViewPoint(p2.x, p2.y);
			}
		}
		lines.add(tempLine);
		
		return lines;
	}
	
	/**
	 * Runs of non-increasing x; the same example gives the single run [2,1,0]. An empty last run
	 * is not added, so a line that never steps back yields an empty Vector. Steps with equal x
	 * belong to both kinds of run.
	 */
	public Vector getBackwardLine(Line line){
		Vector lines = new Vector();
		Line tempLine = new Line();
		for(int ip=1; ip<line.getViewPointCount(); ip++){
			Point p1 = line.getViewPoint(ip-1);
			Point p2 = line.getViewPoint(ip);
			if(p1.x < p2.x){
				if(tempLine.getViewPointCount()>0){
					lines.add(tempLine);
					tempLine = new Line();
				}
			}else{
				if(tempLine.getViewPointCount()==0)
					tempLine.addViewPoint(p1.x, p1.y);
				tempLine.addViewPoint(p2.x, p2.y);
			}
		}
		if(tempLine.getViewPointCount()>0)
			lines.add(tempLine);
		
		return lines;
	}

	/**
	 * Counts step lines for folded boundaries. For each integer column it compares the smallest y
	 * of line1 and the largest y of line2 among view points whose x equals that column, skips
	 * columns missing on either line, and divides the largest gap by dh, truncating. Example:
	 * largest gap 47 and dh 10 give 4.
	 */
	private int getNLine_overlap(Line line1, Line line2, float dh) {
		float dhMax = 0;
		for(int ip=0; ip<doc.nx; ip++){
			float y2 = Float.NEGATIVE_INFINITY;
			float y1 = Float.POSITIVE_INFINITY;
			for(int ip1=0; ip1<line1.getViewPointCount(); ip1++){
				Point p = line1.getViewPoint(ip1);
				if(ip==p.x){
					if(y1>p.y)
						y1 = p.y;
				}
			}
			for(int ip2=0; ip2<line2.getViewPointCount(); ip2++){
				Point p = line2.getViewPoint(ip2);
				if(ip==p.x){
					if(y2<p.y)
						y2 = p.y;
				}
			}
			if(Float.isInfinite(y1) || Float.isInfinite(y2))
				continue;
			if(dhMax<Math.abs(y1-y2))
				dhMax = Math.abs(y1-y2);
		}
		int n = (int)(dhMax/dh);
		return n;
	}

	/**
	 * Parity test against one boundary's runs: the count starts at 1 and gains one for each other
	 * forward run and each backward run that crosses the vertical at x0 at or above y0; the point
	 * is accepted only when the count stays odd. A forward run also rejects the point when its
	 * crossing lies between the source point p0 and y0 (downward when isDown, upward otherwise),
	 * unless x0 is that run's end. Example: with no other runs the count is 1 and the point is
	 * kept; one backward run crossing above makes 2 and rejects it.
	 */
	private boolean isValid(float x0, float y0, int i0, Point p0, Vector forwardLines, Vector backwardLines, boolean isDown){
		int nTopLine = 1;
		for(int i=0; i<forwardLines.size(); i++){
			// The run the source point came from is skipped so it cannot count against itself.
			if(i==i0) continue;
			Line line = (Line)forwardLines.get(i);
			Point p01 = line.getFirstPoint();
			Point p02 = line.getLastPoint();
			if(p01.x>x0 || x0>p02.x) continue;
			for(int j=1; j<line.getViewPointCount(); j++){
				Point p1 = line.getViewPoint(j-1);
				Point p2 = line.getViewPoint(j);
				if(p1.x<=x0 && x0<=p2.x){
					float y = p1.y + (x0-p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
					if(y<=y0) nTopLine ++;
					if(x0==p01.x || x0==p02.x){	//endpoint overlap
					}else{
						if(isDown){
							if(p0.y<=y && y<=y0) return false;
						}else{
							if(p0.y>=y && y>=y0) return false;
						}
					}
					break;
				}
			}
		}
		for(int i=0; i<backwardLines.size(); i++){
			Line line = (Line)backwardLines.get(i);
			Point p1 = line.getFirstPoint();
			Point p2 = line.getLastPoint();
			// A backward run may be stored in either x order, so x0 is checked against both
			// orientations.
			if((p1.x>x0 || x0>p2.x) && (p2.x>x0 || x0 > p1.x)) continue;
			for(int j=1; j<line.getViewPointCount(); j++){
				p1 = line.getViewPoint(j-1);
				p2 = line.getViewPoint(j);
				if((p1.x<=x0 && x0<=p2.x) || (p2.x<=x0 && x0 <= p1.x)){
					float y = p1.y + (x0-p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
					if(y<=y0) nTopLine ++;
					break;
				}
			}
		}
		if(nTopLine%2==0)
			return false;
		return true;
	}
	
	//boundaries whose view points run backward in x
	private void processOverlapLayers(Line line1, Line line2, int iLayer, boolean isOverlap1, boolean isOverlap2, Line parms){
		
		// Folded boundaries get lineType 2, which getUpperIndex, getLowerIndex and
		// deletePhantomImage treat as boundaries. The dispatch mirrors createPhantom, except that
		// top-down and bottom-up always generate lines here, whatever applyLineVelocity says.
		if(isOverlap1 && isOverlap2){
			line1.lineType = 2;
			line2.lineType = 2;
		}else if(isOverlap1)
			line1.lineType = 2;
		else if(isOverlap2)
			line2.lineType = 2;
		
		int nLine = parms.nTopPhantom;
		float depthInterval = parms.dhTop;
		float hGradient = parms.hGradient;
		float vGradient = parms.vGradient;
		float topVelocity = parms.topVelocity;
		float bottomVelocity = parms.bottomVelocity;
		float insertType = parms.lineType;
		boolean applyLineVelocity = parms.applyLineVelocity;
		line1.applyLineVelocity = applyLineVelocity;
		line2.applyLineVelocity = applyLineVelocity;
		
		doc.phantomLine.add(line1);
		if(insertType == 1.0F){
			interpolaterLayers_overlap(line1, line2, iLayer, nLine, topVelocity, bottomVelocity); 	//interpolater assume vertical lines
		}else if(insertType == 2.0F){
			topdownLayers_overlap(line1, line2, iLayer, depthInterval);	
		}else if(insertType == 3.0F){
			bottomupLayers_overlap(line1, line2, iLayer, depthInterval);
		} else if (insertType == 4.0F) {
			constantVelocity(line1, line2, topVelocity);
		} else if (insertType == 5.0F) {
			gradientVelocity(line1, line2, topVelocity, bottomVelocity,
					vGradient, hGradient);
		}
		doc.phantomLine.add(line2);
	}

	/**
	 * For each pairing of a forward run of line1 with a forward run of line2, builds nLayer lines
	 * of type -1 with the same k and velocity slices as interpolaterLayers. Each point of the
	 * line1 run is paired with the first point of the line2 run at the same x, and the blended
	 * point is kept only if isValid accepts it against both boundaries, so lines can have gaps or
	 * no points. Insertion indices keep rising across pairings, giving runs1 times runs2 times
	 * nLayer lines.
	 */
	private void interpolaterLayers_overlap(Line line1, Line line2, int iLayer, int nLayer, float topVelocity, float bottomVelocity){
		line1.bottomPhantomType = 1;
		line2.topPhantomType = 1;
	
		line1.nBottomPhantom = nLayer;
		line2.nTopPhantom = nLayer;
		line1.bottomVelocity = topVelocity;
		line2.topVelocity = bottomVelocity;
		
		Vector forwardLines1 = getForwardLine(line1);
		Vector backwardLines1 = getBackwardLine(line1);
		Vector forwardLines2 = getForwardLine(line2);
		Vector backwardLines2 = getBackwardLine(line2);
		
		float dv = 0;
		if(nLayer>0)
			dv = (bottomVelocity-topVelocity)/nLayer;
		
		for(int i1=0; i1<forwardLines1.size(); i1++){
			Line fline1 = (Line)forwardLines1.get(i1);
			for(int i2=0; i2<forwardLines2.size(); i2++){
				Line fline2 = (Line)forwardLines2.get(i2);
				for(int il=0; il<nLayer; il++){
					Line line = new Line();
					line.lineType = -1;
					line.topVelocity = topVelocity+dv*il;
					line.bottomVelocity = topVelocity+dv*(1+il);
					float k = (1.0F+il)/(1.0F+nLayer);
					for(int ip1=0; ip1<fline1.getViewPointCount(); ip1++){
						Point p1 = fline1.getViewPoint(ip1);
						Point p2 = null;
						boolean find = false;
						for(int ip2=0; ip2<fline2.getViewPointCount(); ip2++){
							p2 = fline2.getViewPoint(ip2);
							if(p1.x == p2.x){
								find = true; break;
							}
						}
						if(find){
							float y = p1.y + (p2.y-p1.y)*k;
							if(isValid(p1.x, y, i1, p1, forwardLines1, backwardLines1, true) && 
									isValid(p1.x, y, i2, p2, forwardLines2, backwardLines2, false)){
								line.addViewPoint(p1.x, y);
								if(line1.applyLineVelocity){
									Point p = line.getLastPoint();
									p.v2 = p1.v2 + (p2.v2-p1.v2)*k;
								}
							}
						}
					}
					doc.insertLayer(line, iLayer ++);
					doc.phantomLine.add(line);
				}
			}
		}
	}
	
	/**
	 * The line count comes from getNLine_overlap rather than a stop test. Line il sits dh*(il+1)
	 * below the line1 point, never below the matching line2 point, and keeps line1's velocity;
	 * pairing and validity follow interpolaterLayers_overlap.
	 */
	private void topdownLayers_overlap(Line line1, Line line2, int iLayer, float dh){
		line1.bottomPhantomType = 2;
		line1.dhBottom = dh;
		line2.topPhantomType = 2;
		line2.dhTop = dh;
		
		int nLayer = getNLine_overlap(line1, line2, dh);
		line1.nBottomPhantom = nLayer; 
		line2.nTopPhantom = nLayer;
		
		Vector forwardLines1 = getForwardLine(line1);
		Vector backwardLines1 = getBackwardLine(line1);
		Vector forwardLines2 = getForwardLine(line2);
		Vector backwardLines2 = getBackwardLine(line2);
		
		for(int i1=0; i1<forwardLines1.size(); i1++){
			Line fline1 = (Line)forwardLines1.get(i1);
			for(int i2=0; i2<forwardLines2.size(); i2++){
				Line fline2 = (Line)forwardLines2.get(i2);
				for(int il=0; il<nLayer; il++){
					Line line = new Line();
					line.lineType = -1;
					line.applyLineVelocity = line1.applyLineVelocity;
					for(int ip1=0; ip1<fline1.getViewPointCount(); ip1++){
						Point p1 = fline1.getViewPoint(ip1);
						Point p2 = null;
						boolean find = false;
						for(int ip2=0; ip2<fline2.getViewPointCount(); ip2++){
							p2 = fline2.getViewPoint(ip2);
							if(p1.x == p2.x){
								find = true; break;
							}
						}
						if(find){
							float y = p1.y + dh*(il+1);
							if(y>p2.y) y = p2.y;
							if(isValid(p1.x, y, i1, p1, forwardLines1, backwardLines1, true) && 
									isValid(p1.x, y, i2, p2, forwardLines2, backwardLines2, false)){
								line.addViewPoint(p1.x, y);
								if(line1.applyLineVelocity){
									Point p = line.getLastPoint();
									p.v2 = p1.v2;
								}
							}
						}
					}
					doc.insertLayer(line, iLayer ++);
					doc.phantomLine.add(line);
				}
			}
		}
	}
	
	/**
	 * Line il sits dh*(nLayer-il) above the line2 point, so the first line created is the highest
	 * and rising insertion indices keep top-to-bottom order. Example: nLayer 3 and dh 10 give
	 * offsets 30, 20, 10. Points are never above the matching line1 point and keep line2's
	 * velocity.
	 */
	private void bottomupLayers_overlap(Line line1, Line line2, int iLayer, float dh){
		line1.bottomPhantomType = 3;
		line1.dhBottom = dh;
		line2.topPhantomType = 3;
		line2.dhTop = dh;

		int nLayer = getNLine_overlap(line1, line2, dh);
		line1.nBottomPhantom = nLayer; 
		line2.nTopPhantom = nLayer;
		
		Vector forwardLines1 = getForwardLine(line1);
		Vector backwardLines1 = getBackwardLine(line1);
		Vector forwardLines2 = getForwardLine(line2);
		Vector backwardLines2 = getBackwardLine(line2);
		for(int i1=0; i1<forwardLines1.size(); i1++){
			Line fline1 = (Line)forwardLines1.get(i1);
			for(int i2=0; i2<forwardLines2.size(); i2++){
				Line fline2 = (Line)forwardLines2.get(i2);
				for(int il=0; il<nLayer; il++){
					Line line = new Line();
					line.lineType = -1;
					line.applyLineVelocity = line1.applyLineVelocity;
					for(int ip1=0; ip1<fline1.getViewPointCount(); ip1++){
						Point p1 = fline1.getViewPoint(ip1);
						Point p2 = null;
						boolean find = false;
						for(int ip2=0; ip2<fline2.getViewPointCount(); ip2++){
							p2 = fline2.getViewPoint(ip2);
							if(p1.x == p2.x){
								find = true; break;
							}
						}
						if(find){
							float y = p2.y - dh*(nLayer-il);
							if(y<p1.y) y = p1.y;
							if(isValid(p1.x, y, i1, p1, forwardLines1, backwardLines1, true) && 
									isValid(p1.x, y, i2, p2, forwardLines2, backwardLines2, false)){
								line.addViewPoint(p1.x, y);
								if(line1.applyLineVelocity){
									Point p = line.getLastPoint();
									p.v2 = p2.v2;
								}
							}
						}
					}
					doc.insertLayer(line, iLayer ++);
					doc.phantomLine.add(line);
				}
			}
		}
	}
	
	/**
	 * Returns 1 when the interval already has phantoms, 4 when it is crossed by faults and 0
	 * otherwise. For index 0 and -1 only the phantom type on the first boundary's top or the last
	 * boundary's bottom is checked. Interior intervals look for type -1 or 1 lines before faults,
	 * so an existing phantom takes priority over a fault.
	 */
	private int checkInsideLineType(int iLayer2, float x, float y){
		if(iLayer2==0){
			Line line = doc.getLayer(iLayer2);
			if(line.topPhantomType == 0)
				return 0;
			return 1;
		}
		if(iLayer2==-1){
			Line line = doc.getLayer(doc.getLayerCount()-1);
			if(line.bottomPhantomType == 0)
				return 0;
			return 1;
		}
		int iLayer1 = doc.getTopLayerIndex(iLayer2);
		Vector phantom = getPhantom(iLayer1, iLayer2);
		if(phantom.size()>0)
			return 1;
		Vector fault = doc.faultdoc.getFault(iLayer1, iLayer2);
		if(fault.size()>0)
			return 4;
		return 0;
	}

	/**
	 * Generates phantoms inside one fault block: faultdoc supplies the top and bottom boundaries
	 * of the block containing (x, y), and lines go in at the bottom boundary's current index so
	 * they land directly above it.
	 */
	private void createFaultPhantom(int iLayer2, float x, float y, Line parms) {
		int iLayer1 = doc.getTopLayerIndex(iLayer2);
		Line[] lines = doc.faultdoc.getTopBottomLayer(iLayer1, iLayer2, x, y);
		Line topLine = lines[0];
		Line bottomLine = lines[1];
		
		doc.phantomLine.clear();
		
		int nLine = parms.nTopPhantom;
		float depthInterval = parms.dhTop;
		float hGradient = parms.hGradient;
		float vGradient = parms.vGradient;
		float topVelocity = parms.topVelocity;
		float bottomVelocity = parms.bottomVelocity;
		float insertType = parms.lineType;
		boolean applyLineVelocity = parms.applyLineVelocity;
		topLine.applyLineVelocity = applyLineVelocity;
		bottomLine.applyLineVelocity = applyLineVelocity;
		
		// The index is looked up by id because faultdoc returns the boundary lines themselves, not
		// their positions.
		int iLayer = doc.getSequenceFromID(bottomLine.id);
		if(insertType == 1.0F){
			interpolaterLayers_faultLine(topLine, bottomLine, iLayer, nLine, topVelocity, bottomVelocity); 	//interpolater assume vertical lines
		}else if(insertType == 2.0F){
			topdownLayers_faultLine(topLine, bottomLine, iLayer, depthInterval);	
		}else if(insertType == 3.0F){
			bottomupLayers_faultLine(topLine, bottomLine, iLayer, depthInterval);
		}else if(insertType == 4.0F){
			constantVelocity_faultLine(topLine, bottomLine, iLayer, topVelocity);
		}else if(insertType == 5.0F){
			gradientVelocity_faultLine(topLine, bottomLine, iLayer, topVelocity, bottomVelocity, vGradient, hGradient);
		}
	}

	/**
	 * Fault-block version of interpolaterLayers. New lines get type 5, topLine's four fault ids
	 * and the ids of both boundaries, which deletePhantomImage_fault matches to remove them later.
	 * phantomLine is filled as top, new lines, bottom.
	 */
	private void interpolaterLayers_faultLine(Line topLine, Line bottomLine, int iLayer, int nLayer, float topVelocity, float bottomVelocity){
		topLine.bottomPhantomType = 1;
		bottomLine.topPhantomType = 1;
		
		topLine.nBottomPhantom = nLayer;
		bottomLine.nTopPhantom = nLayer;
		topLine.bottomVelocity = topVelocity;
		bottomLine.topVelocity = bottomVelocity;
		
		int i1 = getStartIndex(topLine, doc.xMin);
		int i2 = getStartIndex(bottomLine, doc.xMin);
		
		doc.phantomLine.add(topLine);
		
		float dv = 0;
		if(nLayer>0)
			dv = (bottomVelocity-topVelocity)/nLayer;
		for(int il=0; il<nLayer; il++){
			Line line = new Line();
			line.lineType = 5;
			line.faultID[0] = topLine.faultID[0];
			line.faultID[1] = topLine.faultID[1];
			line.faultID[2] = topLine.faultID[2];
			line.faultID[3] = topLine.faultID[3];
			line.topLineID = topLine.id;
			line.bottomLineID = bottomLine.id;
			line.topVelocity = topVelocity+dv*il;
			line.bottomVelocity = topVelocity+dv*(1+il);
			float k = (1.0F+il)/(1.0F+nLayer);
			interpolater_faultLine(topLine, bottomLine, line, k, i1, i2);
			doc.insertLayer(line, iLayer ++);
			doc.phantomLine.add(line);
		}
		doc.phantomLine.add(bottomLine);
	}
	
	/**
	 * Builds real points for each column, clamping the source indices to each boundary's last real
	 * point so a shorter boundary repeats its end value. View points are then derived from the
	 * real points, clipped by the side limits for type 6 boundaries or by the block's faults
	 * otherwise.
	 */
	private void interpolater_faultLine(Line topLine, Line bottomLine, Line line, float k, int i1, int i2){
		int n1 = topLine.getRealPointCount();
		int n2 = bottomLine.getRealPointCount();
		for(int ip=0; ip<doc.nx; ip++){
			int m1 = ip+i1;
			int m2 = ip+i2;
			if(m1>=n1) m1 = n1-1;
			if(m2>=n2) m2 = n2-1;
			Point p1 = topLine.getRealPoint(m1);
			Point p2 = bottomLine.getRealPoint(m2);
			float y = p1.y + (p2.y-p1.y)*k;
			
			line.addRealPoint(ip, y);
			if(topLine.applyLineVelocity){
				Point p = line.getLastRealPoint();
				p.v2 = p1.v2 + (p2.v2-p1.v2)*k;
			}
		}
		if(topLine.lineType == 6)
			setViewPoint_TopBottom(line, topLine);
		else
			setViewPoint(line);
	}
	
	/**
	 * Creates no step lines. A single empty type 5 line, marked type 4 on both sides and carrying
	 * the fault and boundary ids, is inserted above the bottom boundary, so
	 * deletePhantomImage_fault finds and removes it like the other lines of the block.
	 */
	private void constantVelocity_faultLine(Line topLine, Line bottomLine, int iLayer, float velocity) {
		topLine.bottomVelocity = velocity;
		bottomLine.topVelocity = velocity;
		topLine.bottomPhantomType = 4;
		bottomLine.topPhantomType = 4;
		
		Line line = new Line();
		line.lineType = 5;
		line.faultID[0] = topLine.faultID[0];
		line.faultID[1] = topLine.faultID[1];
		line.faultID[2] = topLine.faultID[2];
		line.faultID[3] = topLine.faultID[3];
		line.bottomPhantomType = 4;
		line.topPhantomType = 4;
		line.topLineID = topLine.id;
		line.bottomLineID = bottomLine.id;
		doc.insertLayer(line, iLayer);
		doc.phantomLine.add(topLine);
		doc.phantomLine.add(bottomLine);
	}
	
	/**
	 * Same as constantVelocity_faultLine with type 5; both velocities go on the boundaries and the
	 * gradients on topLine only.
	 */
	private void gradientVelocity_faultLine(Line topLine, Line bottomLine, int iLayer, float topVelocity, float bottomVelocity, float vGradient, float hGradient){
		topLine.bottomVelocity = topVelocity;
		bottomLine.topVelocity = bottomVelocity;
		topLine.vGradient = vGradient;
		topLine.hGradient = hGradient;
		topLine.bottomPhantomType = 5;
		bottomLine.topPhantomType = 5;
		
		Line line = new Line();
		line.lineType = 5;
		line.faultID[0] = topLine.faultID[0];
		line.faultID[1] = topLine.faultID[1];
		line.faultID[2] = topLine.faultID[2];
		line.faultID[3] = topLine.faultID[3];
		line.bottomPhantomType = 5;
		line.topPhantomType = 5;
		line.topLineID = topLine.id;
		line.bottomLineID = bottomLine.id;
		doc.insertLayer(line, iLayer);
		doc.phantomLine.add(topLine);
		doc.phantomLine.add(bottomLine);
	}
	
	/**
	 * Steps down from topLine by dh per line, using real points. The loop stops before inserting
	 * the first line with no column strictly between the boundaries, so the stored count m-1
	 * equals the number of lines inserted. Example: dh 10 and a widest gap of 25 insert two lines.
	 * phantomLine receives topLine and the new lines.
	 */
	private void topdownLayers_faultLine(Line topLine, Line bottomLine, int iLayer, float dh){
		topLine.bottomPhantomType = 2;
		topLine.dhBottom = dh;
		bottomLine.topPhantomType = 2;
		bottomLine.dhTop = dh;
		
		int i1 = getStartIndex(topLine, doc.xMin);
		int i2 = getStartIndex(bottomLine, doc.xMin);
		
		doc.phantomLine.add(topLine);
		int m=1;
		while(true){
			Line line = new Line();
			line.lineType = 5;
			line.applyLineVelocity = topLine.applyLineVelocity;
			line.faultID[0] = topLine.faultID[0];
			line.faultID[1] = topLine.faultID[1];
			line.faultID[2] = topLine.faultID[2];
			line.faultID[3] = topLine.faultID[3];
			line.topLineID = topLine.id;
			line.bottomLineID = bottomLine.id;
			topdown_faultLine(topLine, bottomLine, line, dh, m, i1, i2);
			boolean ok = layerInsideLayers_fault(topLine, bottomLine, line, i1, i2);
			if(!ok) break;
			doc.insertLayer(line, iLayer ++);
			doc.phantomLine.add(line);
			m ++;
		}
		topLine.nBottomPhantom = m-1;
		bottomLine.nTopPhantom = m-1;
	}

	/**
	 * Real point per column dh*n below topLine, never below bottomLine, with topLine's velocity;
	 * view points are derived as in interpolater_faultLine.
	 */
	private void topdown_faultLine(Line topLine, Line bottomLine, Line line, float dh, int n, int i1, int i2){
		int n1 = topLine.getRealPointCount();
		int n2 = bottomLine.getRealPointCount();
		for(int ip=0; ip<doc.nx; ip++){
			int m1 = ip+i1;
			int m2 = ip+i2;
			if(m1>=n1) m1 = n1-1;
			if(m2>=n2) m2 = n2-1;
			Point p1 = topLine.getRealPoint(m1);
			Point p2 = bottomLine.getRealPoint(m2);
			float y = p1.y + dh*n;
			if(y>p2.y) y = p2.y;
			line.addRealPoint(ip, y);
			if(topLine.applyLineVelocity){
				Point p = line.getLastRealPoint();
				p.v2 = p1.v2;
			}
		}
		if(topLine.lineType == 6)
			setViewPoint_TopBottom(line, topLine);
		else
			setViewPoint(line);
	}
	
	/**
	 * Steps up from bottomLine by dh per line with the same stop rule. All lines go into the same
	 * index, so each new, higher line lands above the previous ones; phantomLine receives them
	 * nearest-to-bottom first, followed by bottomLine.
	 */
	private void bottomupLayers_faultLine(Line topLine, Line bottomLine, int iLayer, float dh){
		topLine.bottomPhantomType = 3;
		topLine.dhBottom = dh;
		bottomLine.topPhantomType = 3;
		bottomLine.dhTop = dh;
		
		int i1 = getStartIndex(topLine, doc.xMin);
		int i2 = getStartIndex(bottomLine, doc.xMin);
		int m=1;
		while(true){
			Line line = new Line();
			line.lineType = 5;
			line.applyLineVelocity = topLine.applyLineVelocity;
			line.faultID[0] = topLine.faultID[0];
			line.faultID[1] = topLine.faultID[1];
			line.faultID[2] = topLine.faultID[2];
			line.faultID[3] = topLine.faultID[3];
			line.topLineID = topLine.id;
			line.bottomLineID = bottomLine.id;
			bottomup_faultLine(topLine, bottomLine, line, dh, m, i1, i2);
			boolean ok = layerInsideLayers_fault(topLine, bottomLine, line, i1, i2);
			if(!ok) break;
			doc.insertLayer(line, iLayer);
			doc.phantomLine.add(line);
			m ++;
		}
		topLine.nBottomPhantom = m-1;
		bottomLine.nTopPhantom = m-1;
		doc.phantomLine.add(bottomLine);
	}
	
	/**
	 * Real point per column dh*n above bottomLine, never above topLine, with bottomLine's
	 * velocity.
	 */
	private void bottomup_faultLine(Line topLine, Line bottomLine, Line line, float dh, int n, int i1, int i2){
		int n1 = topLine.getRealPointCount();
		int n2 = bottomLine.getRealPointCount();
		for(int ip=0; ip<doc.nx; ip++){
			int m1 = ip+i1;
			int m2 = ip+i2;
			if(m1>=n1) m1 = n1-1;
			if(m2>=n2) m2 = n2-1;
			Point p1 = topLine.getRealPoint(m1);
			Point p2 = bottomLine.getRealPoint(m2);
			float y = p2.y - dh*n;
			if(y<p1.y) y = p1.y;
			line.addRealPoint(ip, y);
			if(topLine.applyLineVelocity){
				Point p = line.getLastRealPoint();
				p.v2 = p2.v2;
			}
		}
		if(topLine.lineType == 6)
			setViewPoint_TopBottom(line, topLine);
		else
			setViewPoint(line);
	}
	
	/**
	 * Index of the first real point whose x is at or after xmin, used to align boundaries that
	 * start left of the display; 0 when no point qualifies.
	 */
	public int getStartIndex(Line line, float xmin){
		int n = line.getRealPointCount();
		for(int ip=0; ip<n; ip++){
			Point p = line.getRealPoint(ip);
			if(p.x>=xmin)
				return ip;
		}
		return 0;
	}
	
	/**
	 * Returns false when faultdoc finds no block at (x, y). Otherwise it keeps the block
	 * boundaries in TopLine and BottomLine and removes type 5 lines between the two indices whose
	 * boundary ids and first two fault ids match this block. The scan runs from the higher index
	 * down, so each delete only shifts lines already visited.
	 */
	private boolean deletePhantomImage_fault(int iLayer1, int iLayer2, float x, float y){
		Line[] lines = doc.faultdoc.getTopBottomLayer(iLayer1, iLayer2, x, y);
		if(lines == null) return false;
		
		TopLine = lines[0];		BottomLine = lines[1];
		boolean ok = false;
		for(int i=iLayer2-1; i>iLayer1; i--){
			Line layer = doc.getLayer(i);
			if(layer.lineType == 5){
				if(layer.topLineID == lines[0].id && layer.bottomLineID == lines[1].id){
					if(layer.faultID[0] == TopLine.faultID[0] && layer.faultID[1] == TopLine.faultID[1]){
						doc.deleteLayer(i);
						ok = true;
					}
				}
			}
		}
		return ok;
	}
	
	/**
	 * Collects lines of type -1 or 1 from iLayer1 to iLayer2 inclusive; fault-block lines of type
	 * 5 are not included.
	 */
	private Vector getPhantom(int iLayer1, int iLayer2){
		Vector phantom = new Vector();
		for(int i=iLayer1; i<=iLayer2; i++){
			Line layer = doc.getLayer(i);
			if(layer.lineType == -1 || layer.lineType == 1)
				phantom.add(layer);
		}
		return phantom;
	}
	
	private void setViewPoint(Line line){ //set view point and point line in fault block
		// Keeps only the real points between the block's faults. faultID[0] and [2] are looked up
		// as left faults and [1] and [3] as right faults, each extended and crossed with the line.
		// The left limit is the larger index found (0 if none), the right limit the smaller (last
		// index if none), and points outside doc.xMin to doc.xMax are dropped. Example: left
		// crossings 5 and 8 with right crossings 40 and 35 keep points 8 to 35.
		line.clearViewPoint();
		
		Line leftFault1 = doc.faultdoc.getFault(line.faultID[0]);
		Line leftFault2 = doc.faultdoc.getFault(line.faultID[2]);
		Line rightFault1 = doc.faultdoc.getFault(line.faultID[1]);
		Line rightFault2 = doc.faultdoc.getFault(line.faultID[3]);
		leftFault1 = doc.extendFault(leftFault1);
		leftFault2 = doc.extendFault(leftFault2);
		rightFault1 = doc.extendFault(rightFault1);
		rightFault2 = doc.extendFault(rightFault2);
		
		int leftIndex1 = -1;
		int leftIndex2 = -1; 
		int rightIndex1 = -1; 
		int rightIndex2 = -1;
		if(leftFault1!=null)
			leftIndex1 = doc.faultdoc.getLayerCrossFaultPoint_realPoint(line, leftFault1, false);
		if(leftFault2!=null)
			leftIndex2 = doc.faultdoc.getLayerCrossFaultPoint_realPoint(line, leftFault2, false);
		if(rightFault1!=null)
			rightIndex1 = doc.faultdoc.getLayerCrossFaultPoint_realPoint(line, rightFault1, false);
		if(rightFault2!=null)
			rightIndex2 = doc.faultdoc.getLayerCrossFaultPoint_realPoint(line, rightFault2, false);
		
		if(leftIndex1==-1 && leftIndex2==-1)
			leftIndex1 = 0;
		else if(leftIndex1==-1)
			leftIndex1 = leftIndex2;
		else if(leftIndex2!=-1)
			leftIndex1 = Math.max(leftIndex1, leftIndex2);
		
		if(rightIndex1==-1 && rightIndex2==-1)
			rightIndex1 = line.getRealPointCount()-1;
		else if(rightIndex1==-1)
			rightIndex1 = rightIndex2;
		else if(rightIndex2!=-1)
			rightIndex1 = Math.min(rightIndex1, rightIndex2);

		for(int j=leftIndex1;j<=rightIndex1;j++){
			Point p = line.getRealPoint(j);
			if(doc.xMin<=p.x && p.x<=doc.xMax)
				line.addViewPoint(p);
		}
	}

	/**
	 * True when the line lies strictly between the boundaries' view points in at least one column.
	 * All three lines are read by column index up to nx, so each needs at least nx view points.
	 */
	private boolean layerInsideLayers(Line line1, Line line2, Line line){
		for(int ip=0; ip<doc.nx; ip++){
			Point p1 = line1.getViewPoint(ip);
			Point p2 = line2.getViewPoint(ip);
			Point p = line.getViewPoint(ip);
			if(p.y>p1.y && p.y<p2.y)
				return true;
		}
		return false;
	}

	/**
	 * Same test on real points, with the boundaries offset by i1 and i2 and clamped to their last
	 * point, as in the generators.
	 */
	private boolean layerInsideLayers_fault(Line topLine, Line bottomLine, Line line, int i1, int i2) {
		int n1 = topLine.getRealPointCount();
		int n2 = bottomLine.getRealPointCount();
		for(int ip=0; ip<doc.nx; ip++){
			int m1 = ip+i1;
			int m2 = ip+i2;
			if(m1>=n1) m1 = n1-1;
			if(m2>=n2) m2 = n2-1;
			Point p1 = topLine.getRealPoint(m1);
			Point p2 = bottomLine.getRealPoint(m2);
			Point p = line.getRealPoint(ip);
			if(p.y > p1.y && p.y < p2.y)
				return true;
		}
		return false;
	}
	
	/**
	 * Two-point mode falls back to createPhantom when the click is within two grid cells of
	 * doc.X0, doc.Y0 in both directions, or when bottom-up was chosen. Otherwise the midpoint of
	 * the two points selects the block, and the ordinary path is also used when getTopLayerIndex
	 * and getTopLayerIndex2 agree there.
	 */
	private void createTopBottomPhantom(int iLayer2, float x, float y, Line parms) {
		if((Math.abs(x-doc.X0)<doc.getGridSizeX()*2 && Math.abs(y-doc.Y0)<doc.getGridSizeZ()*2) || parms.lineType==3){
			createPhantom(iLayer2, parms);
			return;
		}
		
		x = (x+doc.X0)/2;		y = (y+doc.Y0)/2;
		int iLayer0 = doc.getTopLayerIndex(x, y);
		int iLayer1 = doc.getTopLayerIndex2(x, y);
		if(iLayer0==iLayer1){
			createPhantom(iLayer2, parms);
			return;
		}
		
		// Copies of the two boundaries are marked type 6 and given side limits in index[0] and
		// index[1], which setViewPoint_TopBottom reads. The phantom types and counts the
		// fault-block generators write therefore land on these copies, while the new lines are
		// inserted into doc at iLayer2.
		Line topLine = doc.getLayer(iLayer1).copyLine();
		Line bottomLine = doc.getLayer(iLayer2).copyLine();
		topLine.lineType = 6;
		bottomLine.lineType = 6;
		topLine.index[0] = bottomLine.index[0] = doc.getLayer_left_right(iLayer1, iLayer2, x, y, 1);
		topLine.index[1] = bottomLine.index[1] = doc.getLayer_left_right(iLayer1, iLayer2, x, y, 2);
		
		doc.phantomLine.clear();

		int nLine = parms.nTopPhantom;
		float depthInterval = parms.dhTop;
		float hGradient = parms.hGradient;
		float vGradient = parms.vGradient;
		float topVelocity = parms.topVelocity;
		float bottomVelocity = parms.bottomVelocity;
		float insertType = parms.lineType;
		boolean applyLineVelocity = parms.applyLineVelocity;
		topLine.applyLineVelocity = applyLineVelocity;
		bottomLine.applyLineVelocity = applyLineVelocity;
		if(insertType == 1.0F){
			interpolaterLayers_faultLine(topLine, bottomLine, iLayer2, nLine, topVelocity, bottomVelocity); 	//interpolater assume vertical lines
		}else if(insertType == 2.0F){
			topdownLayers_faultLine(topLine, bottomLine, iLayer2, depthInterval);	
		}else if(insertType == 3.0F){
			bottomupLayers_faultLine(topLine, bottomLine, iLayer2, depthInterval);
		}else if(insertType == 4.0F){
			constantVelocity_faultLine(topLine, bottomLine, iLayer2, topVelocity);
		}else if(insertType == 5.0F){
			gradientVelocity_faultLine(topLine, bottomLine, iLayer2, topVelocity, bottomVelocity, vGradient, hGradient);
		}
	}
	
	private void setViewPoint_TopBottom(Line line, Line topLine){ //set view point and point line
		// Keeps the real points that lie right of the line at index[0] and left of the line at
		// index[1]; an index of -1 means no limit on that side.
		line.clearViewPoint();
		
		Line leftLine = null;		Line rightLine = null;
		if(topLine.index[0] != -1)
			leftLine = doc.getLayer(topLine.index[0]);
		if(topLine.index[1] != -1)
			rightLine = doc.getLayer(topLine.index[1]);
		
		for(int j=0; j<line.getRealPointCount(); j++){
			Point p = line.getRealPoint(j);
			if(layerOK(p.x, p.y, leftLine, 1) && layerOK(p.x, p.y, rightLine, 2))
				line.addViewPoint(p);
		}
	}
	
	/**
	 * Side test against a boundary: finds the first view segment whose y range contains y,
	 * interpolates its x there, and rejects points left of it for l1r2 1 or right of it for 2. A
	 * null line accepts every point; a y outside every segment is rejected. Example: segment (10,
	 * 0) to (20, 100) at y 50 gives x0 15, so x 12 fails a left test.
	 */
	private boolean layerOK(float x, float y, Line line, int l1r2){
		if(line==null)
			return true;
		for(int i=1;i<line.getViewPointCount();i++){
			Point p1 = line.getViewPoint(i-1);
			Point p2 = line.getViewPoint(i);
			if((p1.y<=y && y<=p2.y) || (p2.y<=y && y<=p1.y)){
				float x0 = p1.x + (y-p1.y)*(p2.x-p1.x)/(p2.y-p1.y);
				if(l1r2 == 1 && x < x0)
					return false;
				else if(l1r2 == 2 && x > x0)
					return false;
				else
					return true;
			}
		}
		return false;
	}

}
