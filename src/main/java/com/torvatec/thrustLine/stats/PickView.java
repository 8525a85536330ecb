/*
 * Draws pick lines, their projections, width envelopes, link arrows and temporary editing shapes
 * on a 2D model view built from five shape layers. Each layer has its own graphic attribute whose
 * width and color come from PlotParameters. changeThickness and changeColor re-read those values,
 * and a thickness of zero hides its layer. drawLine rebuilds the permanent layers from Line
 * objects, sorted by masterID, while the drawTemp methods, drawPoint and drawMark manage the
 * temporary layer. The coordinate buffers xArray and zArray are shared by every drawing method and
 * only grow.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgArrow;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.util.List;

public class PickView extends CommonView {

	private cgShapeListLayer lineLayer;
	private cgShapeListLayer plineLayer;
	private cgShapeListLayer phantomLayer;
	private cgShapeListLayer linkLayer;
	private cgShapeListLayer tempLayer;
	private cgGraphicAttribute lineAttr;
	/**
	 * Attribute for lines with a nonzero masterID in drawLine, and for every line after the first
	 * in drawLine2.
	 */
	private cgGraphicAttribute lineAttr2;
	private cgGraphicAttribute phantomAttr;
	private cgGraphicAttribute linkAttr;
	private cgGraphicAttribute tempAttr;
	private cgGraphicAttribute markAttr;
	private cgLine tempLine;
	private cgRectangle tempRectangle;
	private SquareSymbolPainter painter;
	private PlotParameters params;
	/**
	 * Scratch coordinate buffers reused across calls. They are reallocated only when a call needs
	 * more room, so they can be longer than the point count passed along with them.
	 */
	private double[] xArray;
	private double[] zArray;
	
	public PickView(PlotParameters params){
		this.params = params;
		cgContainerModel model = new cgContainerModel();
		lineLayer = new cgShapeListLayer();
		plineLayer = new cgShapeListLayer();
		phantomLayer = new cgShapeListLayer();
		linkLayer = new cgShapeListLayer();
		tempLayer = new cgShapeListLayer();
		setModel(model);
		setTransformation( new cgTransformation() );
		model.addLayer( phantomLayer );
		model.addLayer( lineLayer );
		model.addLayer( plineLayer );
		model.addLayer( linkLayer );
		model.addLayer( tempLayer );
		lineAttr = new cgGraphicAttribute(model);
		lineAttr.setLineWidth(params.lineThickness);
		lineAttr.setLineColor(params.lineColor);
		lineAttr.setFillColor(params.lineColor);
		lineAttr2 = new cgGraphicAttribute(model);
		lineAttr2.setLineWidth(params.projectionThickness);
		lineAttr2.setLineColor(params.projectionColor);
		lineAttr2.setFillColor(params.projectionColor);
		phantomAttr = new cgGraphicAttribute(model);
		phantomAttr.setLineWidth(params.phantomThickness);
		phantomAttr.setLineColor(params.phantomColor);
		phantomAttr.setFillColor(params.phantomColor);
		linkAttr = new cgGraphicAttribute(model);
		linkAttr.setLineWidth(params.linkLineThickness);
		linkAttr.setLineColor(params.linkLineColor);
		linkAttr.setFillColor(params.linkLineColor);
		tempAttr = new cgGraphicAttribute(model);
		tempAttr.setLineWidth(params.tempLineThickness);
		tempAttr.setLineColor(params.tempLineColor);
		tempAttr.setFillColor(params.tempLineColor);
		tempAttr.setLineStyle(4);
		tempAttr.setFillStyle(2);
		markAttr = new cgGraphicAttribute(model);
		markAttr.setLineWidth(params.tempLineThickness);
		markAttr.setLineColor(params.tempLineColor);
		markAttr.setFillColor(params.tempLineColor);
		painter = new SquareSymbolPainter();
		// Applies the zero-thickness visibility rule once at construction.
		changeThickness();
	}
	
	/**
	 * Switches all five layers on or off together, overriding the zero-thickness hiding until
	 * changeThickness runs again.
	 */
	public void onOffLayers(boolean b){
		lineLayer.setVisible(b);
		plineLayer.setVisible(b);
		phantomLayer.setVisible(b);
		linkLayer.setVisible(b);
		tempLayer.setVisible(b);
		repaint();
	}
	
	/**
	 * Only line colors are refreshed; fill colors keep the values set in the constructor.
	 */
	public void changeColor(){
		lineAttr.setLineColor(params.lineColor);
		lineAttr2.setLineColor(params.projectionColor);
		phantomAttr.setLineColor(params.phantomColor);
		linkAttr.setLineColor(params.linkLineColor);
		tempAttr.setLineColor(params.tempLineColor);
		markAttr.setLineColor(params.tempLineColor);
		repaint();
	}
	
	/**
	 * Re-reads all widths, and the marker attribute follows the temp thickness. A layer whose
	 * thickness is 0 is hidden rather than drawn with zero width.
	 */
	public void changeThickness(){
		lineAttr.setLineWidth(params.lineThickness);
		lineAttr2.setLineWidth(params.projectionThickness);
		phantomAttr.setLineWidth(params.phantomThickness);
		linkAttr.setLineWidth(params.linkLineThickness);
		tempAttr.setLineWidth(params.tempLineThickness);
		markAttr.setLineWidth(params.tempLineThickness);
		lineLayer.setVisible(params.lineThickness!=0);
		plineLayer.setVisible(params.projectionThickness!=0);
		phantomLayer.setVisible(params.phantomThickness!=0);
		linkLayer.setVisible(params.linkLineThickness!=0);
		tempLayer.setVisible(params.tempLineThickness!=0);
		repaint();
	}
	
	public void clearTempLine(){
		tempLayer.removeAllShapes();
		repaint();
	}
	
	/**
	 * Clears the other temp shapes first. The rectangle object is created once; later calls only
	 * replace its bounds.
	 */
	public void drawTempRectangle(float x1, float z1, float x2, float z2){
		tempLayer.removeAllShapes();
		if(tempRectangle==null){
			tempRectangle = new cgRectangle(new cgRect(x1, z1, x2, z2));
			tempRectangle.setAttribute(tempAttr);
		}else{
			tempRectangle.setRectangle(new cgRect(x1, z1, x2, z2));
		}
		tempLayer.addShape(tempRectangle);
		repaint();
	}
	
	/**
	 * Unlike the rectangle, this does not clear the temp layer, so the line joins whatever shapes
	 * are already there. It is added back if an earlier clear removed it.
	 */
	public void drawTempLine(float x1, float z1, float x2, float z2){
		if(tempLine==null){
			tempLine = new cgLine(x1, z1, x2, z2);
			tempLine.setAttribute(tempAttr);
			tempLayer.addShape(tempLine);
		}else{
			if(!tempLayer.containsShape(tempLine)) tempLayer.addShape(tempLine);
			tempLine.setLine(x1, z1, x2, z2);
		}
		repaint();
	}
	
	/**
	 * Copies the points into the shared buffers and draws the polyline, which clears the temp
	 * layer. It then adds a marker at each point on top of the polyline. With an empty list, the
	 * only effect is the repaint in drawMark.
	 */
	public void drawTempPolyLine(List<Point> points){
		int np = points.size();
		if(xArray==null || xArray.length<np) {
			xArray = new double[np];
			zArray = new double[np];			
		}
		for(int i=0; i<np; i++){
			Point p = points.get(i);
			xArray[i] = p.x;
			zArray[i] = p.z;
		}
		drawTempPolyLine(xArray, zArray, np);
		drawMark(points);
	}
	
	/**
	 * Only the first np entries of the arrays form the polyline. With np of 0 the layer is still
	 * cleared but nothing is repainted here.
	 */
	public void drawTempPolyLine(double[] xArray, double[] zArray, int np){
		tempLayer.removeAllShapes();
		if(np==0) return;
		cgPolyline polyline;	
		polyline = new cgPolyline(np, xArray, zArray);
		polyline.setAttribute(tempAttr);			
		tempLayer.addShape(polyline);
		repaint();
	}
	
	/**
	 * Appends markers without clearing the layer, so callers clear it first when needed. Marker
	 * width and height both equal the temp line thickness; a thickness of 3 gives 3 by 3 markers.
	 */
	public void drawMark(List<Point> points){
		cgSymbol symbol;
		int markSize = params.tempLineThickness;
		int np = points.size();
		for(int j=0; j<np; j++) {
			Point p = points.get(j);
			symbol = new cgSymbol(p.x, p.z, markSize, markSize, 5, painter, false, true);
			symbol.setAttribute(markAttr);
			tempLayer.addShape(symbol);
		}
		repaint();
	}

	/**
	 * Replaces all temp shapes with a single marker at (x, y).
	 */
	public void drawPoint(float x, float y) {
		tempLayer.removeAllShapes();
		cgSymbol symbol;
		int markSize = params.tempLineThickness;
		symbol = new cgSymbol(x, y, markSize, markSize, 5, painter, false, true);
		symbol.setAttribute(markAttr);
		tempLayer.addShape(symbol);
		repaint();
	}

	/**
	 * Clears all five layers and rebuilds them. A line with masterID 0 goes on the line layer, and
	 * any other line goes on the projection layer. A master line with positive width also gets a
	 * closed envelope on the phantom layer. Link arrows from projections to their masters are
	 * added last.
	 */
	public void drawLine(List<Line> lineSet){
		tempLayer.removeAllShapes();
		phantomLayer.removeAllShapes();
		linkLayer.removeAllShapes();
		lineLayer.removeAllShapes();
		plineLayer.removeAllShapes();
		
		int nLayer = lineSet.size();
		Line line;
		Point p;
		for(int il=0; il<nLayer; il++) {
			line = lineSet.get(il);
			int np = line.getViewPointCount();
			// Room for np*2+1 points is reserved here because the envelope below reuses the same
			// buffers.
			if(xArray==null || xArray.length<np*2+1) {
				xArray = new double[np*2+1];
				zArray = new double[np*2+1];			
			}
			for(int i=0; i<np; i++){
				p = line.getViewPoint(i);
				xArray[i] = p.x;
				zArray[i] = p.z;
			}

			cgPolyline polyline = new cgPolyline(np, xArray, zArray);
			if(line.masterID==0){
				polyline.setAttribute(lineAttr);			
				lineLayer.addShape(polyline);
			}else{
				polyline.setAttribute(lineAttr2);			
				plineLayer.addShape(polyline);
			}

			// The envelope half-height is width/2000, so width 500 gives h = 0.25. For np = 3,
			// indices 0 to 2 hold the points shifted by -h. Indices 5, 4 and 3 hold the same
			// points shifted by +h, in reverse order. Index 6 repeats index 0 to close the
			// outline.
			if(line.masterID==0 && line.width>0){
				float h = line.width/2000f;
				for(int i=0; i<np; i++){
					p = line.getViewPoint(i);
					xArray[i] = p.x;
					zArray[i] = p.z-h;
					xArray[np*2-1-i] = p.x;
					zArray[np*2-1-i] = p.z+h;
				}
				xArray[np*2] = xArray[0];
				zArray[np*2] = zArray[0];
				polyline = new cgPolyline(np*2+1, xArray, zArray);
				polyline.setAttribute(phantomAttr);			
				phantomLayer.addShape(polyline);
			}
		}
		drawProjectLinkLine(lineSet);		
		repaint();
	}
	
	/**
	 * Lighter redraw that touches only the temp, line and projection layers. The first line in the
	 * list goes on the line layer and every other line on the projection layer, whatever its
	 * masterID. The phantom and link layers keep their shapes.
	 */
	public void drawLine2(List<Line> lineSet){
		tempLayer.removeAllShapes();
		lineLayer.removeAllShapes();
		plineLayer.removeAllShapes();

		int nLine = lineSet.size();
		if(nLine==0) return;
		Line line;
		Point p;
		for(int il=0; il<nLine; il++) {
			line = lineSet.get(il);
			int np = line.getViewPointCount();
			if(xArray==null || xArray.length<np*2+1) {
				xArray = new double[np*2+1];
				zArray = new double[np*2+1];			
			}
			for(int i=0; i<np; i++){
				p = line.getViewPoint(i);
				xArray[i] = p.x;
				zArray[i] = p.z;
			}

			cgPolyline polyline = new cgPolyline(np, xArray, zArray);
			if(il==0){
				polyline.setAttribute(lineAttr);			
				lineLayer.addShape(polyline);
			}else{
				polyline.setAttribute(lineAttr2);			
				plineLayer.addShape(polyline);
			}
		}
		repaint();
	}
	
	/**
	 * For each projection line, takes its middle view point at index np/2 and looks among the
	 * other lines for one whose id equals the projection's masterID. It links to the first master
	 * point within 0.1 in x. If none matches, it retries at the midpoint between the projection's
	 * last point and the master's first point, and draws nothing if that also misses.
	 */
	private void drawProjectLinkLine(List<Line> lineSet){	
		int nLayer = lineSet.size();
		for(int il=0; il<nLayer; il++){
			Line line = lineSet.get(il);
			if(line.masterID==0) continue;
			int np = line.getViewPointCount();
			Point p1 = line.getViewPoint(np/2);
			for(int il2=0; il2<nLayer; il2++){
				if(il2==il) continue;
				Line line2 = lineSet.get(il2);
				if(line2.id!=line.masterID) continue;
				boolean ok = false;
				int np2 = line2.getViewPointCount();
				for(int ip=0; ip<np2; ip++){
					Point p2 = line2.getViewPoint(ip);
					if(Math.abs(p1.x - p2.x)<0.1f){
						drawProjectLinkLine(p1, p2);
						ok = true;
						break;
					}
				}
				if(!ok){
					Point p01 = line.getViewPoint(line.getViewPointCount()-1);
					Point p02 = line2.getViewPoint(0);
					// The cast drops the fraction: a last x of 12.0 and a first x of 15.0 give
					// 13.5, which is searched as 13.
					float x = (int)((p01.x+p02.x)/2f);
					for(int ip=0; ip<np2; ip++){
						Point p2 = line2.getViewPoint(ip);
						if(Math.abs(x - p2.x)<0.1f){
							drawProjectLinkLine(p1, p2);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Draws the connecting segment plus an arrow that runs from the point one tenth of the way
	 * toward p2 back to p1, both in the link style.
	 */
	private void drawProjectLinkLine(Point p1, Point p2){	
		cgLine polyline = new cgLine(p1.x, p1.z, p2.x, p2.z);			
		polyline.setAttribute(linkAttr);			
		linkLayer.addShape(polyline);
		float x = p1.x + (p2.x-p1.x)*0.1f;
		float z = p1.z + (p2.z-p1.z)*0.1f;
		cgArrow arrow = new cgArrow(x, z, p1.x, p1.z, 
				10, 90, 40, 103, 202);			
		arrow.setAttribute(linkAttr);			
		linkLayer.addShape(arrow);
	}

	/**
	 * Drops references to layers, attributes, shapes and buffers; the view must not be drawn into
	 * afterwards.
	 */
	public void dispose() {
    	lineLayer = null;
    	plineLayer = null;
    	phantomLayer = null;
    	linkLayer = null;
    	tempLayer = null;
		lineAttr = null;
		phantomAttr = null;
		linkAttr = null;
		tempAttr = null;
		markAttr = null;
		tempLine = null;
		tempRectangle = null;
		painter = null;
		params = null;
		xArray = null;
		zArray = null;
		System.gc();
	}
}
