/*
 * Plot model that loads a statics file as soon as it is built and draws what the file reports
 * through its read callbacks. Receiver points are blue and source points red, or in overlay mode
 * the doc's colours at doc.index; the static isOverlay flag on Statics2DFile overrides both with
 * one fixed colour. Points are joined by a line when the doc's linedotType is 1, and always get a
 * symbol.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.format.Statics2DFile;
import com.torvatec.gui.plot.CommonPlotModel;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.util.Point;

import java.awt.Color;

public class StaticsModel 
	extends CommonPlotModel 
	implements Statics2DFile.ReadListener {

private StaticsDoc doc;
private Statics2DFile file;
private StatusListener statusListener;
private boolean overlay = false;
private boolean subtract = false;
private float shiftAmount;

/**
 * The flags and doc are set before init because init's read fires the callbacks that use them.
 */
public StaticsModel(StaticsDoc doc, Statics2DFile file, StatusListener statusListener) 
	throws Exception 
{
	overlay = false;
	subtract = false;
	
	this.doc = doc;
	init(file, statusListener);
}

public StaticsModel(Statics2DFile file, 
		StatusListener statusListener, 
		boolean overlay,
		StaticsDoc doc) throws Exception 
{

	this.overlay = overlay;
	this.doc = doc;
	subtract = false;
	
	init(file, statusListener);
}

public StaticsModel(Statics2DFile file, 
		StatusListener statusListener,
		boolean overlay,
		boolean subtract,
		float shiftAmount,
		StaticsDoc doc) 
	throws Exception {
	
	this.overlay = overlay;
	this.subtract = subtract;
	this.shiftAmount = shiftAmount;	
	this.doc = doc;
	
	init(file, statusListener);
}

public void dispose()
{
	file = null;
	statusListener = null;
	
	super.dispose();
}

private void init(Statics2DFile file, StatusListener statusListener) 
	throws Exception 
{
	this.file = file;
	this.statusListener = statusListener;

	file.addReadListener(this);
	
	// With subtract set, the file is read with shiftAmount instead of plainly.
	if (subtract == false) {
		file.read();
	}
	else {
		file.read(shiftAmount);
	}
}

public void readEnd() 
{
}

public void receiverPointsRead(int pointCount, Point[] points)
{
	if (overlay == false) {
		_setAttribute(Color.blue);
	}
	else {
		// doc.index must be a valid position in colorVector2, which holds seven entries after
		// close, or elementAt throws.
		Color c = (Color)doc.colorVector2.elementAt(doc.index);
		_setAttribute(c);
	}
	
	if (Statics2DFile.isOverlay) {
		_setAttribute(new Color(44, 187 , 187));
	}
	
	_setPoints(points);
	
	if (doc.linedotType == 1) _setPolyLine();
		
	_setSymbol(2, 0);
}

public void sourcePointsRead(int pointCount, Point[] points)
{
	if (overlay == false) {
		_setAttribute(Color.red);
	}
	else {
		Color c = (Color)doc.colorVector.elementAt(doc.index);
		_setAttribute(c);
	}
	
	if (Statics2DFile.isOverlay) {
		_setAttribute(new Color(44, 187 , 187));
	}
	
	_setPoints(points);
	
	if (doc.linedotType == 1) _setPolyLine();

	_setSymbol(2, 0);
}

}
