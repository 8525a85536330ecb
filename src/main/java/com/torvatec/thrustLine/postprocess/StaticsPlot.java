/*
 * Shows a statics curve in a plot panel and lets the user reshape it by dragging with the mouse.
 * readFile loads several rows of points from a binary file, replaces the last row's values with
 * the per-point sum over all rows, and derives padded plot bounds and pick tolerances. init then
 * sizes the view, attaches the mouse listeners and draws the last row. A press records a start
 * point, a drag draws a preview segment, and the release moves every point under the segment and
 * notifies the Listener; saveFile writes the edited last row as text.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.Debug;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.StreamReader;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * 显示并用鼠标对静校正进行编辑
 * 
 */
public class StaticsPlot extends CommonPlot implements MouseListener, MouseMotionListener {

	private Listener listener;

	/**
	 * 图形界限 最小横坐标
	 */
	private float xMin;
	/**
	 * 图形界限 最小纵坐标
	 */
	private float zMin;
	/**
	 * 图形界限 最大横坐标
	 */
	private float xMax;
	/**
	 * 图形界限 最大纵坐标
	 */
	private float zMax;
	/**
	 * 编辑线段起始点横坐标
	 */
	private float startX;
	/**
	 * 编辑线段起始点纵坐标
	 */
	private float startY;
	/**
	 * 鼠标拾取数据点时的横向容差
	 */
	private float dx;
	/**
	 * 鼠标拾取数据点时的纵向容差
	 */
	private float dz;
	/**
	 * 所要显示与操作编辑的数据
	 * 形状为 data[noise+1][].length x 3
	 * 第一维: x , 第二维 y, 第三维 ShotID
	 * data[nLine - 1][][]为静校正数据，其它行是噪点文件数据
	 */
	public float[][][] data;
	
	/**
	 * Half of the drawn line width, because drawLine doubles it.
	 */
	private int lineThickness;

	public void AddListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 读取输入文件
	 * 以空为构造
	 */
	public StaticsPlot(String fileName) {
		// Only loads the data; no view is built and no mouse listeners are attached.
		this.readFile(fileName);
	}

	/**
	 * 读取输入文件,并按指定输入长宽构造
	 * 
	 */
	public StaticsPlot(String fileName, int W, int H, Listener listener, int lineThickness) {
		this.listener = listener;
		this.readFile(fileName);
		this.init(W, H, lineThickness);
	}
	
	private void init(int W, int H, int lineThickness){
		// init must run after readFile, because drawing and buildView need data and the padded
		// bounds that readFile sets. The view is made 150 by 235 pixels smaller than the size
		// passed in.
		W -= 150;
		H -= 235;
		
		this.setViewSize(W, H);
		reverseModel(false);
		
		this._plotView.addMouseListener(this);
		this._plotView.addMouseMotionListener(this);
		this.lineThickness = lineThickness;
		this.drawLine(lineThickness);
		
		String vLabel = "Time (s)";
		String hLabel = "Horizontal Distance";
		this.buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}
	
	public void drawLine(){
		// Clears the layer first so that a redraw does not stack a second copy of the curve.
		_layer.removeAllShapes();
		this.drawLine(lineThickness);
	}
	
	/**
	 * 画出静校正线
	 */
	private void drawLine(int lineThickness){
		int nLine = data.length;
		// The point count is read from row 0; readFile allocates every row with the same length.
		int nPoint = data[0].length;
		double X[] = new double[nPoint];
		double Y[] = new double[nPoint];
		cgGraphicAttribute attrLine = new cgGraphicAttribute();
		attrLine.setLineWidth(lineThickness * 2);
		attrLine.setLineColor(Color.red);
		StarSymbolPainter starPainter = new StarSymbolPainter();
		for(int ip=0; ip<nPoint; ip++){
			X[ip] =  data[nLine-1][ip][0];
			Y[ip] =  data[nLine-1][ip][1];
			// Each point gets a star marker that shares the red attribute with the polyline.
			cgSymbol symbol = new cgSymbol( X[ip], Y[ip], 10.0, 10.0, 5, starPainter, false, true );
			symbol.setAttribute(attrLine);
			_layer.addShape(symbol);
		}
		cgPolyline line=new cgPolyline(nPoint, X, Y);
		line.setAttribute(attrLine);
		_layer.addShape(line);
	}
	
	/**
	 * Returns the index of the first point in the last row whose x and y both lie strictly within
	 * the dx and dz tolerances of the position, or -1 if none does; with dx 10, a point at x 500
	 * matches x values from 491 to 509.
	 */
	private int findPoint(float x, float y){
		int nLine = data.length;
		int nPoint = data[0].length;
		for(int ip=0; ip<nPoint; ip++){
			float x0 =  data[nLine-1][ip][0];
			float y0 =  data[nLine-1][ip][1];
			if(Math.abs(x0-x)<dx && Math.abs(y0-y)<dz){
				return ip;
			}
		}
		return -1;
	}
	
	private cgLine tempLine = null;
	private cgGraphicAttribute attr = null;
	/**
	 * One black cgLine is created on first use and then reused. It is removed and re-added on
	 * every drag, so the layer holds only the latest preview.
	 */
	private void drawTempLine(float endX, float endY){
		if(tempLine == null){
			attr = new cgGraphicAttribute();
			attr.setLineStyle(4);
			attr.setLineWidth(2.0f);
			attr.setLineColor(Color.black);
			tempLine = new cgLine();
			tempLine.setAttribute(attr);
		}else{
			_layer.removeShape(tempLine);
		}
		
		tempLine.setLine(startX, startY, endX, endY);
		_layer.addShape(tempLine);
	}

	private void updateLine(float endX, float endY){
		int nLine = data.length-1;
		int nPoint = data[0].length;
		// Slope of the edit segment. Points with x between startX and endX get the y on the
		// straight line between the two ends: start (100, 0.2) and end (200, 0.4) set a point at x
		// 150 to 0.3. When endX is left of startX the range is empty and nothing changes.
		float r = (endY-startY)/(endX-startX);
		for(int ip=0; ip<nPoint; ip++){
			float x =  data[nLine][ip][0];
			if(startX<=x && x<=endX){
				float y = startY + (x-startX)*r;
				data[nLine][ip][1] = y;
			}
		}
		
		//更新静校正线
		_layer.removeAllShapes();
		this.drawLine(lineThickness);
		
		// Tells the owner that the statics values changed, after the curve has been redrawn.
		if(listener!=null){
			listener.staticsUpdate();
		}
	}

	
	/*
	 * 处理鼠标事件
	 */
	public void mouseMoved(MouseEvent me) {
		// Converts the pixel, shifted by the scroll position, linearly into model coordinates; on
		// a 1000-pixel-wide view of 0 to 2000, pixel 250 maps to 500.
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV= _xMin+(_xMax-_xMin)*mx/(float)d.getWidth();
		float zV= _zMin+(_zMax-_zMin)*my/(float)d.getHeight();
		
		int ip = findPoint(xV, zV);
		DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
		if(ip==-1){
			if (listener != null) {
				listener.statusUpdate(" Mouse at ( " + format.format(xV) + " , " + format.format(zV) + " ) ");
			}
		}else{
			if (listener != null) {
				// The ShotID shown is the id stored in row 0 at the index of the point matched in
				// the last row.
				listener.statusUpdate(" Mouse at ( " + format.format(xV) + " , " + format.format(zV) + " )" + "    ShotID" + " " + (int)data[0][ip][2]);
			}
		}
	}
	
	/**
	 * Set by any drag and cleared on release or on a right click, so a press and release with no
	 * drag edits nothing.
	 */
	boolean isDragged = false;
	public void mouseClicked(MouseEvent me) {

		// Exact comparison, so the right button with any modifier key held does not match.
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK) {
			isDragged = false;
		}
	}

	public void mousePressed(MouseEvent me) {

		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV= _xMin+(_xMax-_xMin)*mx/(float)d.getWidth();
		float zV= _zMin+(_zMax-_zMin)*my/(float)d.getHeight();
		// Presses beyond the upper bounds are ignored and leave the previous start point in place.
		if (xV > _xMax || zV > _zMax ) return;
		
		startX = xV;
		startY = zV;
	}

	public void mouseDragged(MouseEvent me) {

		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV= _xMin+(_xMax-_xMin)*mx/(float)d.getWidth();
		float zV= _zMin+(_zMax-_zMin)*my/(float)d.getHeight();

		//记录编辑线段的终点, 并重画
		drawTempLine(xV, zV);
		isDragged = true;
	}

	public void mouseReleased(MouseEvent me) {

		// Only a press followed by a drag applies an edit.
		if(!isDragged) return;
		
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV= _xMin+(_xMax-_xMin)*mx/(float)d.getWidth();
		float zV= _zMin+(_zMax-_zMin)*my/(float)d.getHeight();
		updateLine(xV, zV);
		isDragged = false;
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	
	/*
	 * 从文件读取数据
	 */
	public boolean readFile(String fileName){
		FileInputStream stream = null;
		try{
			stream = new FileInputStream(fileName);
			
			xMin = Float.POSITIVE_INFINITY;
			xMax = Float.NEGATIVE_INFINITY;
			zMin = Float.POSITIVE_INFINITY;
			zMax = Float.NEGATIVE_INFINITY;
			int nLine = StreamReader.readInt(stream);
			int nPoint = StreamReader.readInt(stream);
			long remaining = stream.getChannel().size() - stream.getChannel().position();
			// Each record takes 16 bytes (an int and three floats). The header counts are rejected
			// when either is negative or when they ask for more records than the rest of the file
			// holds.
			if(nLine < 0 || nPoint < 0 || (long)nLine * nPoint > remaining / 16){
				stream.close();
				return false;
			}
			data = new float[nLine][nPoint][3];
			for(int il=0; il<nLine; il++){
				for(int ip=0; ip<nPoint; ip++){
					int id = StreamReader.readInt(stream);
					float x = StreamReader.readFloat(stream);
					// The second float of each record is read and discarded.
					StreamReader.readFloat(stream);
					float z = StreamReader.readFloat(stream);
					data[il][ip][0] = x;
					data[il][ip][1] = z;
					data[il][ip][2] = id;
					// The x bounds cover every row; the z bounds are taken below from the summed
					// values only.
					if(xMin>x) xMin = x;
					if(xMax<x) xMax = x;
				}
			}
				
			//静校正值为所有噪点文件行的值总和
			for(int ip=0; ip<nPoint; ip++){
				float m = 0;
				for(int il=0; il<nLine; il++){
					m += data[il][ip][1];
				}
				// Overwrites the last row in place, and its own earlier value is part of the sum:
				// rows holding 0.1, 0.2 and 0.3 give 0.6.
				data[nLine-1][ip][1] = m;
				if(zMin>m) zMin = m;
				if(zMax<m) zMax = m;
			}
			stream.close();
		}catch(Exception e){
			// Any read failure returns false; data may already be allocated and partly filled at
			// that point.
			Debug.printStackTrace(e);
			try{ if(stream != null) stream.close(); }catch(Exception ex){}
			return false;
		}
		
		// Pads each range by 10% (or by 1 when the range is zero), then keeps one tenth of the pad
		// as the pick tolerance. For example, x from 0 to 1000 becomes -100 to 1100 with a
		// tolerance of 10.
		dx = (xMax-xMin)*0.1f;
		dz = (zMax-zMin)*0.1f;
		if(dx==0) dx =1;
		if(dz==0) dz =1;
		xMin -= dx;
		xMax += dx;
		zMin -= dz;
		zMax += dz;
		
		dx /= 10.0f;
		dz /= 10.0f;
		
		return true;
	}
	
	/**
	 * 将静校正数据存盘
	 * Returns false when the file cannot be written.
	 */
	public boolean saveFile(String fileName){
		// With nothing loaded there is nothing to write, and it reports success.
		if(data==null) return true;
		try{
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			
			int nLine = data.length;
			int nPoint = data[0].length;
			// Writes only the edited last row, as text: a header of 1 and the point count, then
			// one line per point with id, x, 0 and the value.
			writer.println("" + 1 + "  " + nPoint);
			for(int ip=0; ip<nPoint; ip++){
				int id = (int)data[nLine-1][ip][2];
				float x =  data[nLine-1][ip][0];
				float y = 0;
				float z =  data[nLine-1][ip][1];
				writer.println(id + "  " + x + "  " + y + "  " + z );
			}
			
			writer.flush();
			writer.close();
			stream.close();
		}catch(Exception e){
			Debug.printStackTrace(e);
			return false;
		}
		return true;
	}
	/**
	 * defines the required methods for listeners of information on the progress
	 * of the run.
	 */
	public interface Listener {
		/**
		 * Receives the mouse position text, with a ShotID added when the cursor is over a point.
		 */
		public void statusUpdate(String status);
		/**
		 * Called after each drag edit has changed values in data.
		 */
		public void staticsUpdate();
	}
}
