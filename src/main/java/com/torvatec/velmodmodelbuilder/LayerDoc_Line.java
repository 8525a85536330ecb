/*
 * Builds new layers and objects from picked points and carries out layer drags for the document it
 * was given. Drags run in order: moveLayer_init picks a layer and records the start,
 * moveLayer_moving shifts only the preview coordinate arrays, and moveLayer_final applies the
 * total offset to the layer's points.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.util.Point;

import java.util.ArrayList;

public class LayerDoc_Line {
	private LayerDoc doc;
	int lineType;

public LayerDoc_Line(LayerDoc doc) {
	this.doc = doc;
}

/**
 * points needs at least one entry. They are stored left to right, added in reverse when the first
 * point lies right of the last, and gridLine then fills in the view points.
 */
public boolean addNewLayer(ArrayList points, float offset) {

	int np  = points.size();
	Point p1  =  (Point) points.get(0);
	Point p2  =  (Point) points.get(np-1);

    Line line = new Line();
    line.id       = doc.getUniqueID();
    line.offset   = offset;
	if(p1.x>p2.x) {
		for(int i=np-1; i>=0; i--) {
			Point p = (Point) points.get(i);
			line.addMasterPoint(p);
		}
	} else {
		for(int i=0; i<np; i++) {
			Point p = (Point) points.get(i);
			line.addMasterPoint(p);
		}
	}
	doc.gridLine(line);
	doc.lineSet.add(line);

	return true;
}

/**
 * An object keeps its picked points as both master and view points, and inObject treats them as a
 * closed outline; it is marked type 4.
 */
public boolean addNewObject(ArrayList points) {
	Line line = new Line();
	line.id   = doc.getUniqueID();
	line.type = 4;
	
	int np    = points.size();
	for(int i=0; i<np; i++) {
		Point p = (Point) points.get(i);
		line.addMasterPoint(p);
		line.addViewPoint(p);
	}
	doc.lineSet.add(line);
	
	return true;
}
//-------------------------------------------------------------------------------------
public boolean moveLayer_init(float x, float y) {
	// find object, otherwise line
	doc.layerIndex = doc.findObjectIndex(x,y);
	if(doc.layerIndex==-1) doc.layerIndex = doc.findLineIndex(x,y);			
	if(doc.layerIndex==-1) return false;
	// X0/Y0 will follow the pointer while XX0/YY0 keep the start position.
	doc.XX0 = doc.X0 = x;
	doc.YY0 = doc.Y0 = y;

	doc.xArray = getLineX(doc.layerIndex);
	doc.yArray = getLineY(doc.layerIndex);
	
	Line line = doc.getLayer(doc.layerIndex);
	lineType  = line.type;
	
	return true;
}

public boolean moveLayer_moving(float x, float y) {
	if(doc.layerIndex<0) return false;

	// Offsets are taken from the previous pointer position, so each call adds only the change
	// since the last call; moving from x 100 to 103 to 105 adds 3 and then 2, and the final offset
	// is 105 - 100 = 5.
	float dx = x-doc.X0;
	float dy = y-doc.Y0;
	doc.X0 = x;
	doc.Y0 = y;

	int np = doc.xArray.length;
	for(int i=0; i<np; i++) {
		doc.xArray[i] += dx;
		doc.yArray[i] += dy;
	}
	return true;
}

public boolean moveLayer_final() {
	if(doc.layerIndex<0) return false;
    Line line = doc.getLayer(doc.layerIndex);

	float dx = doc.X0 - doc.XX0;
	float dy = doc.Y0 - doc.YY0;
	moveLayer_final(line, dx, dy);

	return true;
}

/**
 * Master and view points are shifted alike so the two stay aligned.
 */
public void moveLayer_final(Line line, float dx, float dy) {
	int np = line.getMasterPointCount();
	for(int i=0; i<np; i++) {
		Point p = line.getMasterPoint(i);
		p.x += dx;
		p.y += dy;
	}
	np = line.getViewPointCount();
	for(int i=0; i<np; i++) {
		Point p = line.getViewPoint(i);
		p.x += dx;
		p.y += dy;
	}
}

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
		v[i] = (double)p.x;
	}
	return v;
}

public double[] getLineY(Line line) {
	int size = line.getViewPointCount();
	double[] v = new double[size];
	for(int i=0; i<size; i++) {
		Point p = line.getViewPoint(i);
		v[i] = (double)p.y;
	}
	return v;
}
}
