/*
 * Draws survey geometry in map view and in depth view, and lets the user zoom or pick a shot with
 * the mouse. Each shot is a star coloured by its z value through the colour bar and goes into the
 * inherited _stackedLayer. The shots of one file are drawn as grey stars in _layer. The selected
 * shot's receivers, vibration and survey points go into layer. attrMap is shared by every
 * colouring path and holds one attribute per colour-bar index. setColorBar must run before any
 * shapes are added, and setToolBar must run before mouse events arrive.
 */
package com.torvatec.segd;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgSymbolPainter;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.PlusSymbolPainter;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

public class P190DataPlot extends CommonPlot implements MouseListener,
		MouseMotionListener {
	private P190DataGeometryMap app;
	private P190DataToolBar toolBar;
	private ColorBarPlot colorBar;
	private final StarSymbolPainter STAR = new StarSymbolPainter();
	private final SquareSymbolPainter SQUARE = new SquareSymbolPainter();
	private final PlusSymbolPainter PLUS = new PlusSymbolPainter();
	private final CircleSymbolPainter CIRCLE = new CircleSymbolPainter();

	// layers
	private cgShapeListLayer layer;
	private cgShapeListLayer tmpLayer;
	// attributes
	private cgGraphicAttribute shotAttr;
	private cgGraphicAttribute fshotAttr;
	private cgGraphicAttribute cshotAttr;
	private cgGraphicAttribute receiverAttr;
	private cgGraphicAttribute vAttr;
	private cgGraphicAttribute tAttr;
	/**
	 * Cache keyed by colour-bar index, so every symbol whose z falls in the same colour bin shares
	 * one attribute object; the updateSymbolColor methods clear it so each bin's colour is read
	 * again from the colour bar.
	 */
	private HashMap<Integer,cgGraphicAttribute> attrMap;
	/**
	 * Set true only by a left-button drag; it is reset on press and click so that a plain click
	 * never zooms to an empty rectangle on release.
	 */
	private boolean isDragged;

	public P190DataPlot(int W, int H, P190DataGeometryMap app) {
		this.app = app;
		setViewSize(W, H);
		addViewFilter(1.0F, 1.0F, 10000);

		// event PlotView
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);

		layer = new cgShapeListLayer();
		addLayer(layer);

		tmpLayer = new cgShapeListLayer();
		addLayer(tmpLayer);

		// cgAttribute
		shotAttr = new cgGraphicAttribute();
		shotAttr.setLineColor(Color.red);
		shotAttr.setFillColor(Color.red);
		fshotAttr = new cgGraphicAttribute();
		fshotAttr.setLineColor(Color.gray);
		fshotAttr.setFillColor(Color.gray);
		cshotAttr = new cgGraphicAttribute();
		cshotAttr.setLineColor(Color.black);
		cshotAttr.setFillColor(Color.black);
		cshotAttr.setLineWidth(2.0f);
		receiverAttr = new cgGraphicAttribute();
		receiverAttr.setLineColor(Color.gray);
		receiverAttr.setFillColor(Color.gray);
		vAttr = new cgGraphicAttribute();
		vAttr.setLineColor(Color.black);
		vAttr.setFillColor(Color.black);
		vAttr.setLineWidth(2.0f);
		vAttr.setFillStyle(2);
		tAttr = new cgGraphicAttribute();
		tAttr.setLineColor(Color.black);
		tAttr.setFillColor(Color.black);
		tAttr.setLineWidth(1.0f);
		tAttr.setFillStyle(2);
		attrMap = new HashMap<Integer,cgGraphicAttribute>();
	}

	void setToolBar(P190DataToolBar toolBar) {
		this.toolBar = toolBar;
	}

	void setColorBar(ColorBarPlot colorBar) {
		this.colorBar = colorBar;
	}

	/**
	 * Appends to _stackedLayer without clearing it, so each call adds to the shots already
	 * plotted. For example, two shots whose z values map to the same colour index get the same
	 * cached attribute.
	 */
	void addShotShapes(ArrayList<P190DataDoc.SHOT> fileShotList) {
		for (int i = 0; i < fileShotList.size(); i++) {
			P190DataDoc.SHOT shot = fileShotList.get(i);
			mySymbol symbol = new mySymbol(shot.x, shot.y, shot.z,(float) 5.0,
					(float) 5.0, STAR);
			int index = colorBar.getIndex(shot.z);
            if (attrMap.containsKey(index)){
				symbol.setAttribute(attrMap.get(index));
			} else {
				Color c = colorBar.getColor(shot.z);
				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(c);
				attr.setFillColor(c);
				symbol.setAttribute(attr);
				attrMap.put(index,attr);
			}
			_stackedLayer.addShape(symbol);
		}
	}

	/**
	 * Replaces the contents of _layer with grey stars for this file's shots, then rebuilds the
	 * current-shot overlay; shotIndex must be a valid index into fileShotList.
	 */
	void updateFile(ArrayList<P190DataDoc.SHOT> fileShotList, int shotIndex) {
		_layer.removeAllShapes();
		for (int i = 0; i < fileShotList.size(); i++) {
			P190DataDoc.SHOT shot = fileShotList.get(i);
			cgSymbol symbol = new cgSymbol(shot.x, shot.y,
					5.0, 5.0, 5, STAR, false, true);
			symbol.setAttribute(fshotAttr);
			_layer.addShape(symbol);
		}
		_layer.invalidateLayer();
		// current shot
		updateReceiver(fileShotList, shotIndex);
	}

	/**
	 * Clears layer and rebuilds it for one shot. Only the first vibration point is drawn, as a
	 * circle overlaid with a cross. Among the survey points, the first uses the thicker vAttr and
	 * the rest use tAttr. Receivers are squares coloured by depth. The shot star is added last.
	 */
	void updateReceiver(ArrayList<P190DataDoc.SHOT> fileShotList, int shotIndex) {
		layer.removeAllShapes();
		// vibration and tsurvey
		P190DataDoc.SHOT shot = fileShotList.get(shotIndex);
		if (shot.vn>0){
		    cgSymbol symbol = new cgSymbol(shot.vx[0], shot.vy[0],
				    20.0, 20.0, 5,CIRCLE, false, true);
			symbol.setAttribute(vAttr);
			layer.addShape(symbol);

			symbol = new cgSymbol(shot.vx[0], shot.vy[0],
				    20.0, 20.0, 5,PLUS, false, true);
			symbol.setAttribute(vAttr);
			layer.addShape(symbol);
		}
		
		if (shot.tn > 0) {
			for (int k = 0; k < shot.tn; k++) {
				cgSymbol symbol = new cgSymbol(shot.tx[k], shot.ty[k],
						15.0, 15.0, 5,PLUS, false, true);
			    if (k==0){
			    	symbol.setAttribute(vAttr);
			    } else {
			    	symbol.setAttribute(tAttr);
			    }
				layer.addShape(symbol);
			}
		}

		// receivers
		for (int j = 0; j < shot.nr; j++) {
			mySymbol symbol=new mySymbol(shot.receivers[j].x,shot.receivers[j].y,shot.receivers[j].z,(float) 5.0,(float) 5.0, SQUARE);
			int index = colorBar.getIndex(shot.receivers[j].z);
			if (attrMap.containsKey(index)) {
				symbol.setAttribute(attrMap.get(index));
			} else {
				Color c = colorBar.getColor(shot.receivers[j].z);
				cgGraphicAttribute attr = new cgGraphicAttribute();
				attr.setLineColor(c);
				attr.setFillColor(c);
				symbol.setAttribute(attr);
				attrMap.put(index, attr);
			}
			layer.addShape(symbol);
		}
		// shot
		cgSymbol symbol = new cgSymbol(shot.x, shot.y,
				15.0, 15.0, 5,STAR, false, true);
		symbol.setAttribute(cshotAttr);
		layer.addShape(symbol);

		layer.invalidateLayer();
	}

	/**
	 * Joins the usable receivers in list order with grey lines. x0 and y0 change only for
	 * receivers with ok set, so a bad receiver is bridged: with ok at 0, not ok at 1 and ok at 2,
	 * you get a star at 0 and a line from 0 to 2. If list[0] is not ok there is no star, and the
	 * first usable receiver starts the chain without a line because hasPrev is still false.
	 */
	void updateCommonChannel(P190DataDoc.RECEIVER[] list) {
		layer.removeAllShapes();
		int nr = list.length;
		float x0 = 0f, y0 = 0f;
		boolean hasPrev = false;
		for (int j = 0; j < nr; j++) {
			P190DataDoc.RECEIVER r = list[j];
			if (r.ok) {
				if (j==0){
					cgSymbol symbol = new cgSymbol(r.x, r.y,
							15.0, 15.0, 5,STAR, false, true);
					symbol.setAttribute(receiverAttr);
				    layer.addShape(symbol);
				} else if (hasPrev) {
					cgLine line=new cgLine(x0,y0,r.x,r.y);
					line.setAttribute(receiverAttr);
					layer.addShape(line);
				}
				x0 = r.x;
				y0 = r.y;
				hasPrev = true;

				mySymbol symbol=new mySymbol(r.x,r.y,r.z,(float) 5.0,(float) 5.0, SQUARE);
				int index = colorBar.getIndex(r.z);
				if (attrMap.containsKey(index)) {
					symbol.setAttribute(attrMap.get(index));
				} else {
					Color c = colorBar.getColor(r.z);
					cgGraphicAttribute attr = new cgGraphicAttribute();
					attr.setLineColor(c);
					attr.setFillColor(c);
					symbol.setAttribute(attr);
					attrMap.put(index, attr);
				}
				layer.addShape(symbol);
			}
		}
		layer.invalidateLayer();
	}

	/**
	 * Plots depth against the 1-based position in the list, so skipped receivers leave gaps in the
	 * sequence axis. These are plain cgSymbols with a fixed grey attribute, so recolouring does
	 * not touch them.
	 */
	void updateCommonChannelZ(P190DataDoc.RECEIVER[] list) {
		layer.removeAllShapes();
		int nr = list.length;
		for (int j = 0; j < nr; j++) {
			P190DataDoc.RECEIVER r = list[j];
			if (r.ok) {
				cgSymbol symbol=new cgSymbol(j+1, r.z, 5.0,5.0, 5, SQUARE, false, true);
				symbol.setAttribute(receiverAttr);
				layer.addShape(symbol);
			}
		}
		layer.invalidateLayer();
	}

	/**
	 * Reapplies colours after a colour-bar change to every mySymbol in _stackedLayer and layer;
	 * symbols without a stored z keep their fixed attributes. The method does not invalidate or
	 * repaint; invalidatePlotLayer does that.
	 */
	public void updateSymbolColor() {
		attrMap.clear();
		int m = _stackedLayer.getTotalShapes();
		for (int i = 0; i < m; i++) {
			Object object = _stackedLayer.getShape(i);
			if (object instanceof mySymbol) {
				mySymbol my = (mySymbol) object;
				int index = colorBar.getIndex(my.z);
				if (attrMap.containsKey(index)) {
					my.setAttribute(attrMap.get(index));
				} else {
					Color c = colorBar.getColor(my.z);
					cgGraphicAttribute attr = new cgGraphicAttribute();
					attr.setLineColor(c);
					attr.setFillColor(c);
					my.setAttribute(attr);
					attrMap.put(index, attr);
				}
			}
		}
		m = layer.getTotalShapes();
		for (int i = 0; i < m; i++) {
			Object object = layer.getShape(i);
			if (object instanceof mySymbol) {
				mySymbol my = (mySymbol) object;
				int index = colorBar.getIndex(my.z);
				if (attrMap.containsKey(index)) {
					my.setAttribute(attrMap.get(index));
				} else {
					Color c = colorBar.getColor(my.z);
					cgGraphicAttribute attr = new cgGraphicAttribute();
					attr.setLineColor(c);
					attr.setFillColor(c);
					my.setAttribute(attr);
					attrMap.put(index, attr);
				}
			}
		}
	}

	/**
	 * Same recolouring as updateSymbolColor, but only for layer; because it also empties attrMap,
	 * shots in _stackedLayer keep their old attribute objects.
	 */
	public void updateSymbolColor2() {
		attrMap.clear();
		int m = layer.getTotalShapes();
		for (int i = 0; i < m; i++) {
			Object object = layer.getShape(i);
			if (object instanceof mySymbol) {
				mySymbol my = (mySymbol) object;
				int index = colorBar.getIndex(my.z);
				if (attrMap.containsKey(index)) {
					my.setAttribute(attrMap.get(index));
				} else {
					Color c = colorBar.getColor(my.z);
					cgGraphicAttribute attr = new cgGraphicAttribute();
					attr.setLineColor(c);
					attr.setFillColor(c);
					my.setAttribute(attr);
					attrMap.put(index, attr);
				}
			}
		}
	}

	/**
	 * A symbol that remembers the z value used to pick its colour, so it can be recoloured later
	 * without the source data.
	 */
	private class mySymbol extends cgSymbol {
		float z;

		mySymbol(float x, float y, float z, float w, float h,
				cgSymbolPainter symbol) {
			super(x, y, w, h, 5, symbol, false, true);
			this.z = z;
		}
	}

	/**
	 * Pads the view by one twentieth of each range on every side; for x from 0 to 1000, dx is 50,
	 * so the view spans -50 to 1050. A zero range gets no padding.
	 */
	void setPlotModel(float xmin, float xmax, float ymin, float ymax,
			String unit, String title) {
		reverseModel(true);
		String hLabel = "X Coordinate (" + unit + ")";
		String vLabel = "Y Coordinate (" + unit + ")";
		String topLabel = title;
		float dx = (xmax - xmin) / 20.0f;
		float dy = (ymax - ymin) / 20.0f;
		buildView(xmin - dx, ymin - dy, xmax + dx, ymax + dy, vLabel, hLabel,
				topLabel);
	}

	/**
	 * The horizontal axis counts receivers, so it is padded by a fixed 10 positions, while depth
	 * gets the same five percent padding as the map view.
	 */
	void setPlotModelZ(float xmin, float xmax, float ymin, float ymax,
			String unit, String title) {
		reverseModel(false);
		String hLabel = "Sequence";
		String vLabel = "Depth (" + unit + ")";
		String topLabel = title;
		float dx = 10;
		float dy = (ymax - ymin) / 20.0f;
		buildView(xmin - dx, ymin - dy, xmax + dx, ymax + dy, vLabel, hLabel,
				topLabel);
	}

	/**
	 * Marks all three drawing layers for redraw, then revalidates and repaints the component so
	 * the changes appear.
	 */
	void invalidatePlotLayer() {
		_stackedLayer.invalidateLayer();
		_layer.invalidateLayer();
		layer.invalidateLayer();
		invalidate();
		validate();
		repaint();
	}

	private void selectShot(float x, float y) {
		app.gotoSelectedShot(x, y);
	}

	// MouseMotionListener
	public void mouseMoved(MouseEvent me) {
		// Converts the pointer position to model coordinates; getModelZ supplies the vertical
		// value shown as the second number.
		float xV = getModelX(me);
		float zV = getModelZ(me);
		String msg = "Position ( " + xV + " , " + zV + " ) ";
		// show the position in the status bar
		app.statusBar.setText(msg);
	}

	// MouseListener
	public void mouseClicked(MouseEvent me) {
		// Mode 1 is zoom: a right click restores the full view, but only when no other modifier is
		// held and the view is zoomed. Mode 2 passes the clicked model position to the application
		// to pick a shot.
		isDragged = false;
		if (toolBar.getSelectType() == 1) {
			if ((me.getModifiers() == InputEvent.BUTTON3_MASK) && 
					(xScale != 1.0f || yScale != 1.0f)) {
				fit(true);
			}
		} else if (toolBar.getSelectType() == 2) {
			// select shot
			float xV = getModelX(me);
			float zV = getModelZ(me);
			selectShot(xV, zV);
		}
	}

	public void mousePressed(MouseEvent me) {
		// for rect
		isDragged = false;
		if (toolBar.getSelectType() == 1) {
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
				float xV = getModelX(me);
				float zV = getModelZ(me);
				initRectangle(xV, zV);
			}
		}
	}

	public void mouseDragged(MouseEvent me) {
		if (toolBar.getSelectType() == 1) {
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
				float xV = getModelX(me);
				float zV = getModelZ(me);
				drawRectangle(xV, zV);
				// Records that the rectangle has real extent, which mouseReleased needs before it
				// zooms.
				isDragged = true;
			}
		}
	}

	public void mouseReleased(MouseEvent me) {
		if (toolBar.getSelectType() == 1) {
			// Zooms to the rectangle only after a left-button drag, so a press and release with no
			// movement leaves the view unchanged.
			if (me.getModifiers() == InputEvent.BUTTON1_MASK && isDragged) {
				float xV = getModelX(me);
				float zV = getModelZ(me);
				scaleRectangle(xV, zV);
			}
		}
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
		// Writes a single space rather than nothing to clear the position text when the pointer
		// leaves the plot.
		app.statusBar.setText(" ");
	}
}
