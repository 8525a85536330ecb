/*
 * Draws travel-time data on a time-versus-distance plot and turns mouse and key input into picks
 * on it. setPlotModel and addLayModel size the axes from data ranges and build the view, while
 * updatePlotModel keeps the axes and only refreshes the data layer and title. Left presses feed
 * addLinePoint, which draws on lineLayer and appends to view.points; other presses close the line
 * into view.doc.removeLineSet or call view.createVelocityModel. Backspace and Delete undo picks,
 * and mouse motion reports nearby shots through the view. Every branch depends on the static
 * ViewType.type, so the same gesture acts differently per mode.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.plot.RoundupUtility;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.interfaces.cgLayer;
import com.quavilio.jcarnac2d.model.interfaces.cgShape;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.selection.cgDeviceSelection;
import com.quavilio.jcarnac2d.selection.cgSelectorCallback;
import com.quavilio.jcarnac2d.util.CircleSymbolPainter;
import com.quavilio.jcarnac2d.util.DotSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.border.EtchedBorder;

public class TravelTimePlot extends CommonPlot implements MouseListener, MouseMotionListener, KeyListener {
	private cgShapeListLayer preLineLayer; // 已拾取点的折线层
	/**
	 * Count of picks in the open line; 0 means no line is open. In the ALL_OFFSET branch the first
	 * pick sets it to 2, counting the origin star as a point.
	 */
	private int clickCount = 0;
	protected TravelTimeView view;
	protected TravelTimeModel layerModel;
	private cgShapeListLayer lineLayer;
	/**
	 * Holds the green drag line and the error-shot star marks; tempLine or checkErrorID creates it
	 * on first use.
	 */
	private cgShapeListLayer tempLayer;
	private TravelTimeModel overModel;
	private cgGraphicAttribute lineAttr;
	private cgGraphicAttribute tempAttr;
	public int m; // 用于updatePlotModel里，显示当前第几个炮
	public int seqNumber; // displayErrorID里记录的当前炮序号
	/**
	 * End of the last segment drawn, where the next segment or drag line starts. It follows each
	 * pick, falls back to the previous point on undo and is set on press in view type 7.
	 */
	private float startX, startY;
	/**
	 * Lets mouseReleased finish a rectangle or clear the drag line only after a real drag in
	 * RESIZE or DISPLAY_VELOCITY mode.
	 */
	private boolean isDragged;
	/**
	 * Once set, mouseMoved only runs shape selection on layerModel and skips every other hover
	 * branch.
	 */
	private MoveListener moveListener;
	private cgLine line;
	private cgSymbol starSymbol;

	/**
	 * Sets only the default 560 by 288 size; view stays null.
	 */
	public TravelTimePlot() {
		viewW = 560;
		viewH = 288;
	}

	/**
	 * view stays null here as well; axisLabel and both scroll-bar flags come from the arguments.
	 */
	public TravelTimePlot(int size, boolean hasScrollBar) {
		viewW = 560;
		viewH = 288;
		axisLabel = size;
		hasScrollbarH = hasScrollBar;
		hasScrollbar = hasScrollBar;
	}

	/**
	 * Only this constructor sets view and runs init, which sizes the plot from the view frame and
	 * registers the listeners.
	 */
	public TravelTimePlot(TravelTimeView view) {
		this.view = view;
		init();
		setBorder(new EtchedBorder(Color.gray, Color.gray));
	}

	public void addMoveListener(MoveListener listener) {
		moveListener = listener;

		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
	}

	@Override
	public void dispose() {
		view = null;
		super.dispose();
	}

	private void init() {
		// Both frame sizes at zero means no size is known yet, so the default is used; otherwise
		// fixed margins are taken off, e.g. a 900 by 700 frame gives 722 by 422.
		if (view.frameW == 0 && view.frameH == 0) {// 首次激活视图窗口时
			viewW = 560;
			viewH = 288;
		} else {
			viewW = view.frameW - 178;
			viewH = view.frameH - 278;
		}

		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);
		addKeyListener(this);
	}

	public void setPlotModel(TravelTimeModel plotModel, int displayType) {
		reverseModel(true);

		if (plotModel != null)
			addLayerModel(plotModel);

		TravelTimeDoc doc = view.doc;
		String hLabel = null, vLabel = null, topLabel = " ";

		vLabel = "Travel Time (ms)";
		hasScrollbarH = true;
		hasScrollbar = true;

		// 让显示分布区间 大于 原始数据的分布区域
		float tm = 0.05f * (doc.getTMax() - doc.getTMin()); // 时间最大最小范围
		// Pads the time range by 5% on each side; e.g. times 0 to 200 give tm 10, so -10 to 210
		// before rounding.
		_zMin = doc.getTMin() - tm;
		_zMax = doc.getTMax() + tm;

		// The cast truncates toward zero to a multiple of 10, and the -10 floor keeps zero time in
		// view: 35 becomes 30 and is then lowered to -10, while -23 becomes -20 and stays.
		_zMin = (int) (_zMin / 10) * 10;
		if (_zMin > -10)
			_zMin = -10;
		_zMax = RoundupUtility.roundup(_zMax, _zMin);

		// Shot views span the shot x range; offset views start the axis at zero offset instead of
		// the minimum, with the same -10 floor as the time axis.
		if (displayType == ViewType.ALL_SHOT || displayType == ViewType.SINGLE_SHOT) {
			hLabel = "Horizontal Distance ";
			float xm = 0.05f * (doc.getXMax() - doc.getXMin());
			_xMin = doc.getXMin() - xm; // 道头最大最小范围
			_xMax = doc.getXMax() + xm;

			// 一行显示插入symbol
			CircleSymbolPainter circle = new CircleSymbolPainter();
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setFillColor(Color.white);
			attr.setLineColor(Color.white);
			attr.setLineWidth(2);
			// Marks the origin with a circle on the stacked layer: white outline in shot views,
			// black in offset views.
			cgSymbol symbolCircle = new cgSymbol(0, 0, 8, 8, 5, circle, false, true);
			symbolCircle.setAttribute(attr);
			_stackedLayer.addShape(symbolCircle);
		} else if (displayType == ViewType.ALL_OFFSET || displayType == ViewType.SINGLE_OFFSET || displayType == ViewType.REMOVE_POOR) {
			hLabel = "Shot-Offset Distance ";
			float dm = 0.05f * (doc.getDMax() - doc.getDMin());
			_xMin = 0 - dm;// 炮集最大最小范围
			_xMax = doc.getDMax() + dm;
			if (_xMin > -10)
				_xMin = -10;

			CircleSymbolPainter circle = new CircleSymbolPainter();
			cgGraphicAttribute attr = new cgGraphicAttribute();
			attr.setFillColor(Color.white);
			attr.setLineColor(Color.black);
			attr.setLineWidth(2);
			cgSymbol symbolCircle = new cgSymbol(0, 0, 8, 8, 5, circle, false, true);
			symbolCircle.setAttribute(attr);
			_stackedLayer.addShape(symbolCircle);
		}

		// 让显示分布区间> 原始数据的分布区域 end

		_xMin = (int) Math.floor(_xMin / 10) * 10; // 以10为最小间隔取整
		_xMax = RoundupUtility.roundup(_xMax, _xMin);

		DistanceUnit iunit = doc.getDistanceUnit();
		String unitName = iunit.getLabel();
		hLabel = hLabel + unitName;

		// Only single-shot and single-offset views get a title with the 1-based shot number and x,
		// z truncated to two decimals, e.g. sx 123.456 shows as 123.45.
		if (displayType == ViewType.SINGLE_SHOT || displayType == ViewType.SINGLE_OFFSET) {
			shotdata shot = doc.getShots(doc.currentShot);
			int shotNum = doc.currentShot + 1;
			float x = ((int) (shot.sx * 100)) / 100.0f;
			float z = ((int) (shot.sz * 100)) / 100.0f;
			topLabel = "Shot " + shotNum + " of " + doc.getNumOfShots() + "  (ID:" + shot.shotID + "  X:" + x + "  Z:" + z + ")";
		}

		// Fixes axisLabel at 40, replacing the size the two-argument constructor stored.
		axisLabel = 40;
		buildView(true, _xMin, _zMin, _xMax, _zMax, vLabel, hLabel, topLabel);

		// 炮集数据改变时,清除未保存的拾取的曲线
		if (preLineLayer != null)
			preLineLayer.removeAllShapes();
	}

	/**
	 * Axes stay as the last buildView left them; only the data layer, the shot title and m change,
	 * and the unsaved preview polyline is cleared as in setPlotModel.
	 */
	public void updatePlotModel(TravelTimeModel plotModel, int displayType) { // 避免buildView的调用
		String topLabel = " ";
		if (displayType == ViewType.SINGLE_SHOT || displayType == ViewType.SINGLE_OFFSET) {
			shotdata shot = view.doc.getShots(view.doc.currentShot);
			m = view.doc.currentShot + 1;
			float x = ((int) (shot.sx * 100)) / 100.0f;
			float z = ((int) (shot.sz * 100)) / 100.0f;
			topLabel = "Shot " + m + " of " + view.doc.getNumOfShots() + "  (ID:" + shot.shotID + "  X:" + x + "  Z:" + z + ")";
		}

		if (plotModel != null)
			addLayerModel(plotModel);
		updateTitle(topLabel);
		// 如果炮集数据改变时,清除未保存的拾取的曲线
		if (preLineLayer != null)
			preLineLayer.removeAllShapes();
	}

	public void removeOverlay() {
		// Does nothing without an overlay; clearing overModel lets drawPrePickedPoints choose
		// index 1 again for a new preview layer.
		if (overModel != null) {
			removeLayer(overModel);
			overModel = null;
		}
	}

	public void addOverLayModel(TravelTimeModel pModel) {
		removeOverlay();
		overModel = pModel;
		// The overlay goes in at index 1, so drawPrePickedPoints puts its layer at 2 when an
		// overlay exists, right after it.
		insertLayer(overModel, 1);
	}

	public void addLayModel(TravelTimeModel plotModel, float xmin, float xmax, float zmin, float zmax, int unit,
			String tLabel) {
		// Builds a fresh plot from explicit ranges and a unit code, after clearing every pick
		// layer, the overlay and the error marks.
		layerModel = plotModel;
		reverseModel(true);

		clearAll();

		if (plotModel != null)
			addLayerModel(plotModel); // 仅添加一个三角网层
		String hLabel = null;
		String vLabel = null;
		// An empty tLabel picks the default title and also keeps the x range exactly as passed;
		// tLabel must be non-null because its length is read below.
		if ("".equals(tLabel))
			topLabel = "RMS Misfit per Shot ";
		else
			topLabel = tLabel;
		vLabel = "Travel Time (ms)";

		minorHMimTick = 0;
		minorVMimTick = 0;

		// 让显示分布区间 大于 原始数据的分布区域
		float tm = 0.05f * (zmax - zmin); // 时间最大最小范围
		// A flat time range would give no padding, so 1 ms is used; e.g. zmin = zmax = 0.2 gives
		// -0.8 to 1.2, and the cast then makes the lower bound 0, with no -10 floor here.
		if (tm < 0.001)
			tm = 1;
		_zMin = zmin - tm;
		_zMax = zmax + tm;

		// 优化0.0002-0.4右边标尺显示间隔(分割数)问题
		// 直接当作整数来定最小、最大显示范围，用优化后的numGrid显示
		_zMin = (int) (_zMin / 10) * 10;
		_zMax = RoundupUtility.roundup(_zMax, _zMin);

		hLabel = "Horizontal Distance ";
		if (tLabel.length() == 0) {
			_xMin = xmin;
			_xMax = xmax;
		} else {
			float xm = (float) 0.05 * (xmax - xmin);
			if (xm < 0.001)
				xm = 1;
			_xMin = xmin - xm; // 道头最大最小范围
			_xMax = xmax + xm;
			_xMin = (int) Math.floor(_xMin / 10) * 10;
			// Moves to the next multiple of 10 even when already on one: 40 becomes 50, 43 becomes
			// 50.
			_xMax = ((int) (_xMax / 10) + 1) * 10;
		}
		// numGrid is chosen from the x bounds truncated to integers.
		numGrid = RoundupUtility.getBestGrid((int) _xMin, (int) _xMax);

		// The unit label comes from the code passed in, not from the document as in setPlotModel.
		DistanceUnit iunit = new DistanceUnit(unit);
		String unitName = iunit.getLabel();
		hLabel = hLabel + unitName;

		axisLabel = 40;
		buildView(true, _xMin, _zMin, _xMax, _zMax, vLabel, hLabel, topLabel);
	}

	public void OnGridLine() {
		setGrid();
	}

	public void OffGridLine() {
		removeGrid();
	}

	// 增加拾取点的层
	public void addLinePoint(float x, float y) {
		// Created on the first pick; addLine and drawSingleShotPicks reuse this layer and its blue
		// attribute, so they need a pick to have happened first.
		if (lineLayer == null) {
			lineLayer = new cgShapeListLayer();
			addLayer(lineLayer);
			lineAttr = new cgGraphicAttribute();
			lineAttr.setLineStyle(1);
			lineAttr.setLineWidth(1);
			lineAttr.setLineColor(Color.blue);
		}
		clickCount++;

		// In these modes the first click draws only a dot and later clicks add segments from the
		// previous pick; ALL_OFFSET instead starts from a star at the origin.
		if (ViewType.type == ViewType.REMOVE_POOR || ViewType.type == ViewType.SINGLE_SHOT || ViewType.type == ViewType.SINGLE_OFFSET || ViewType.type == ViewType.SHOTRMS
				|| (view.fr.update == 1 && ViewType.type != ViewType.ALL_OFFSET)) {
			if (clickCount == 1) {
				DotSymbolPainter dot = new DotSymbolPainter();
				cgSymbol symbolDot = new cgSymbol(x, y, 2, 2, 5, dot, false, true);
				symbolDot.setAttribute(lineAttr);
				lineLayer.addShape(symbolDot);
			}
		} else if (ViewType.type == ViewType.ALL_OFFSET) {
			if (clickCount == 1) {
				starSymbol = new cgSymbol(0, 0, 10, 10, 5, new StarSymbolPainter(), false, true);
				starSymbol.setAttribute(lineAttr);
				lineLayer.addShape(starSymbol);
				startX = 0;
				startY = 0;
				// Counting the origin as a pick and zeroing the start makes the segment below run
				// from (0,0) to the first click.
				clickCount = 2;
			}

			starSymbol = new cgSymbol(x, y, 10, 10, 5, new StarSymbolPainter(), false, true);
			starSymbol.setAttribute(lineAttr);
			lineLayer.addShape(starSymbol);
		}

		// A segment from the previous point is drawn on every ALL_OFFSET click and from the second
		// click on in the other listed modes.
		if (ViewType.type == ViewType.ALL_OFFSET
				|| (clickCount > 1 && (ViewType.type == ViewType.SINGLE_OFFSET || ViewType.type == ViewType.REMOVE_POOR || ViewType.type == ViewType.SINGLE_SHOT
						|| view.fr.update == 1 || ViewType.type == ViewType.SHOTRMS))) {
			line = new cgLine(startX, startY, x, y);
			line.setAttribute(lineAttr);
			lineLayer.addShape(line);
		}

		// The new pick becomes the start of the next segment and of the velocity drag line.
		startX = x;
		startY = y;

		// store the point
		view.points.add(new Point(x, y));

		// Focus lets the plot receive the Backspace and Delete keys that undo picks.
		requestFocus();
	}

	/**
	 * Draws a star at the first point and a segment to the second on the pick layer; lineLayer
	 * must already exist, which needs one addLinePoint call first.
	 */
	public void addLine(float x1, float y1, float x2, float y2) {
		cgSymbol starSymbol = new cgSymbol(x1, y1, 10, 10, 5, new StarSymbolPainter(), false, true);
		starSymbol.setAttribute(lineAttr);
		lineLayer.addShape(starSymbol);

		cgLine line = new cgLine(x1, y1, x2, y2);
		line.setAttribute(lineAttr);
		lineLayer.addShape(line);
	}

	/**
	 * Drops the last pick and rebuilds the whole type 3 line from the origin. Before the first
	 * pick (no lineLayer from addLinePoint yet) it does nothing.
	 */
	private void drawTempLine() { // 就是在绘制曲线的过程中，然后删除向前恢复的过程
		if (lineLayer == null)
			return;
		lineLayer.removeAllShapes(); // 先清空所有的点
		int size = view.points.size();
		if (size == 0)
			return;
		// Only the last pick is dropped from view.points; everything else on the layer is redrawn
		// from what remains.
		view.points.removeElementAt(size - 1); // 删除最后点
		view.points.trimToSize();

		// 先创建Line属性
		cgGraphicAttribute rlineAttr = new cgGraphicAttribute();
		rlineAttr.setLineStyle(1);
		rlineAttr.setLineWidth(1);
		rlineAttr.setLineColor(Color.blue);

		double[] X = null, Y = null;
		int n = view.points.size();
		// One extra slot holds the origin at index 0, so pick i sits at i+1; e.g. two remaining
		// picks give arrays of 3 and two segments, origin to first and first to second.
		X = new double[n + 1];
		Y = new double[n + 1];
		X[0] = 0;
		Y[0] = 0;
		// The origin star shows only while picks remain, so undoing the last pick leaves the layer
		// empty.
		if (n > 0) {
			cgSymbol rstarSymbol = new cgSymbol(0, 0, 10, 10, 5, new StarSymbolPainter(), false, true);
			rstarSymbol.setAttribute(rlineAttr);
			lineLayer.addShape(rstarSymbol);
		}

		// display the points
		for (int i = 0; i < n; i++) {
			Point p = (Point) view.points.get(i);
			X[i + 1] = p.x;
			Y[i + 1] = p.y;
		}
		for (int i = 1; i < n + 1; i++) {
			// 显示标点
			cgSymbol rstarSymbol = new cgSymbol(X[i], Y[i], 10, 10, 5, new StarSymbolPainter(), false, true);
			rstarSymbol.setAttribute(rlineAttr);
			lineLayer.addShape(rstarSymbol);

			// 显示线
			cgLine rline = new cgLine(X[i - 1], Y[i - 1], X[i], Y[i]);
			rline.setAttribute(rlineAttr);
			lineLayer.addShape(rline);
		}

		// With no picks left, the counter and the start return to the origin so the next click
		// begins a fresh line.
		int vSize = view.points.size();
		if (vSize >= 1) {
			Point p = (Point) view.points.get(vSize - 1);
			startX = p.x;
			startY = p.y;
		} else {
			clickCount = 0;
			startX = 0;
			startY = 0;
		}
	}

	private void clearLine() { // 清除拾取状态
		// Unlike clearPickedPoints this also empties view.points; neither touches removeLineSet.
		if (lineLayer != null)
			lineLayer.removeAllShapes();
		clickCount = 0;
		view.points.clear();
	}

	private void addLine() { // 画上闭合线,连接最后的点和首点
		// With no open line a non-left press does nothing.
		if (clickCount == 0)
			return;
		clickCount = 0;
		Point p = (Point) view.points.get(0);
		p.ishot = view.doc.currentShot; // record picked line of Active Shot ID
		// The closing segment joins the last pick at startX, startY to the first, and
		// deletePickedLine counts on it being the layer's last shape.
		cgLine line = new cgLine(startX, startY, p.x, p.y);
		line.setAttribute(lineAttr);
		lineLayer.addShape(line);

		// The finished vector is stored as is and view.points gets a new one, so later picks do
		// not change the saved line; the shot tag lives on its first point only.
		view.doc.removeLineSet.add(view.points);
		view.points = new Vector<Point>();
		view.fr.update = 0;
	}

	private void removeCurrentLines() { // 删除当前选择的拾取炮点
		Point pp;
		Vector points;
		int nLine = view.doc.removeLineSet.size();
		if (nLine == 0)
			return;
		// Walks backward so a removal does not shift indices still to be visited; empty lines are
		// skipped because the shot tag sits on the first point.
		for (int i = nLine - 1; i >= 0; i--) {
			points = (Vector) view.doc.removeLineSet.get(i);
			if (points.size() == 0)
				continue;
			pp = (Point) points.get(0);
			if (view.doc.currentShot == pp.ishot) {
				view.doc.removeLineSet.removeElementAt(i);
			}
		}
	}

	// 增加显示拖动速度线
	private void tempLine(float x, float y) {
		// Created on the first drag; later drags replace the single line, so only the latest drag
		// segment shows.
		if (tempLayer == null) {
			tempLayer = new cgShapeListLayer();
			addLayer(tempLayer);
			tempAttr = new cgGraphicAttribute();
			tempAttr.setLineStyle(1);
			tempAttr.setLineWidth(2);
			tempAttr.setLineColor(Color.green);
		} else {
			tempLayer.removeAllShapes();
		}
		cgLine line = new cgLine(startX, startY, x, y);
		line.setAttribute(tempAttr);
		tempLayer.addShape(line);

		view.apparentVelocity(startX, startY, x, y);
	}

	/**
	 * Clears shapes and the counter but keeps view.points and startX, startY, unlike clearLine.
	 */
	public void clearPickedPoints() {
		clickCount = 0;
		if (lineLayer != null)
			lineLayer.removeAllShapes();
		if (tempLayer != null)
			tempLayer.removeAllShapes();
	}

	// 创建显示已拾取点形成的折线
	public void drawPrePickedPoints(Vector prePoints) {
		// Created once, at index 1 or at 2 when an overlay takes 1; an overlay added later does
		// not move it.
		if (preLineLayer == null) {
			preLineLayer = new cgShapeListLayer();
			int k = 1;
			if (overModel != null)
				k = 2;
			insertLayer(preLineLayer, k);
		} else {
			preLineLayer.removeAllShapes(); // 移动时候，先每次先清空
		}

		// 适用为星号显示的折线
		cgGraphicAttribute attr = new cgGraphicAttribute();
		attr.setLineStyle(1);
		attr.setLineWidth(1);
		attr.setLineColor(Color.green.darker());
		StarSymbolPainter painter = new StarSymbolPainter();

		// Like drawTempLine the polyline starts at the origin, so an empty vector still draws the
		// origin star and a one-vertex polyline.
		int pointCount = prePoints.size();
		double[] xArray = new double[pointCount + 1];
		double[] yArray = new double[pointCount + 1];
		xArray[0] = 0;
		yArray[0] = 0;
		cgSymbol symbol = new cgSymbol(xArray[0], yArray[0], 10, 10, 5, painter, false, true);
		symbol.setAttribute(attr);
		preLineLayer.addShape(symbol);

		// 创建显示已拾取星号
		for (int j = 0; j < pointCount; j++) {
			Point p = (Point) prePoints.get(j);
			xArray[j + 1] = p.x;
			yArray[j + 1] = p.y;

			symbol = new cgSymbol(xArray[j + 1], yArray[j + 1], 10, 10, 5, painter, false, true);
			symbol.setAttribute(attr);
			preLineLayer.addShape(symbol);
		}
		// 创建显示已拾取线
		cgPolyline polyline = new cgPolyline(pointCount + 1, xArray, yArray);
		polyline.setAttribute(attr);
		preLineLayer.addShape(polyline);
	}

	// 单炮集显示已拾取点形成的折线
	public void drawSingleShotPicks() {
		Vector points;
		Point p;
		int nLine = view.doc.removeLineSet.size();
		for (int i = 0; i < nLine; i++) {
			points = (Vector) view.doc.removeLineSet.get(i);
			// Lines are matched to the current shot by the tag on their first point, so each
			// stored vector needs at least one point here.
			p = (Point) points.get(0);
			if (view.doc.currentShot == p.ishot) {
				int pointCount = points.size();
				double[] xArray = new double[pointCount + 1];
				double[] yArray = new double[pointCount + 1];
				for (int j = 0; j < pointCount; j++) {
					p = (Point) points.get(j);
					xArray[j + 1] = p.x;
					yArray[j + 1] = p.y;
				}
				// Slot 0 copies the last point, closing the ring: picks A, B, C give the polyline
				// C, A, B, C.
				xArray[0] = xArray[pointCount];
				yArray[0] = yArray[pointCount];
				cgPolyline polyline = new cgPolyline(pointCount + 1, xArray, yArray);
				polyline.setAttribute(lineAttr);
				lineLayer.addShape(polyline);
			}
		}
	}

	private void clearAll() {
		if (lineLayer != null)
			lineLayer.removeAllShapes();
		if (preLineLayer != null)
			preLineLayer.removeAllShapes();
		if (tempLayer != null)
			tempLayer.removeAllShapes();
		// The overlay goes too, and mark is dropped along with the tempLayer shapes it refers to.
		removeOverlay();
		mark = null;
	}

	// 检查在曲线附近是否有错误炮ID点
	Vector mark = null;

	/**
	 * Toggles a star on the first error shot near the cursor; mark and view.shotIDs stay aligned
	 * index for index, so a second hit on the same ID removes the star the first hit added.
	 */
	private void checkErrorID(float x0, float t0) {
		int i;
		if (mark == null)
			mark = new Vector();
		shotdata[] tError = view.doc.tError;
		int size = tError.length;
		float dx = (_xMax - _xMin) / 100;
		float dt = (_zMax - _zMin) / 100.0f;
		float x = 0, t = 0;
		for (i = 0; i < size; i++) {
			x = tError[i].sx;
			t = tError[i].rt;
			if (Math.abs(x - x0) < dx && Math.abs(t - t0) < dt)
				break;
		}
		// i reaches size only when no entry matched.
		if (i < size) {
			view.mouseMoved(tError[i].shotID, x0, t0);
			Integer ID = new Integer(tError[i].shotID);
			if (view.shotIDs.size() > 0 && view.shotIDs.contains(ID)) {
				int index = view.shotIDs.indexOf(ID);
				cgSymbol sym = (cgSymbol) mark.get(index);
				tempLayer.removeShape(sym);
				mark.remove(index);
				view.shotIDs.remove(ID);
			} else {
				StarSymbolPainter painter = new StarSymbolPainter();
				cgSymbol symbol = new cgSymbol(x, t, 10, 10, 5, painter, false, true);
				symbol.setAttribute(tempAttr);
				if (tempLayer == null) {
					tempLayer = new cgShapeListLayer();
					addLayer(tempLayer);
					tempAttr = new cgGraphicAttribute();
					tempAttr.setLineStyle(1);
					tempAttr.setLineWidth(2);
					tempAttr.setLineColor(Color.green);
				}
				tempLayer.addShape(symbol);
				mark.add(symbol);
				view.shotIDs.add(ID);
			}
		}
	}

	/**
	 * Chooses the error table by mode: the document when view.fr.update is 1, also storing the
	 * current shot in seqNumber; the overlay document in SHOTRMS; otherwise it returns -1 at once.
	 */
	public int displayErrorID(float x0, float t0) {
		int i = 0;
		shotdata[] tError = null;
		if (view.fr.update == 1) {
			tError = view.doc.tError;
			seqNumber = view.doc.currentShot;
		} else if (ViewType.type == ViewType.SHOTRMS) {
			tError = view.overlayDoc.tError;
		}
		if (tError == null)
			return -1;
		int size = tError.length;
		// The hit box is a hundredth of each axis span; e.g. x from -10 to 490 gives dx 5, so a
		// shot at x 102 matches a cursor at 100.
		float dx = (_xMax - _xMin) / 100;
		float dt = (_zMax - _zMin) / 100.0f;
		float x, t;
		// Each miss before the hit sends a plain position update, then the hit sends its shot ID;
		// the result is that ID, or -1 after a full miss.
		for (i = 0; i < size; i++) {
			x = tError[i].sx;
			t = tError[i].rt;
			if (Math.abs(x - x0) < dx && Math.abs(t - t0) < dt) {
				view.mouseMoved(tError[i].shotID, x0, t0);
				break;
			} else {
				view.mouseMoved(x0, t0);
			}
		}
		if (i < size) {
			return tError[i].shotID;
		} else {
			return -1;
		}
	}

	public void checkShotID(float x0, float t0) {
		float x, t;
		shotdata[] shots = view.doc.getShots();
		int size = shots.length;
		float dx0 = (_xMax - _xMin) / 100.0f;
		float dt0 = (_zMax - _zMin) / 100.0f;
		float dx, dt, minx = Float.MAX_VALUE;
		int sID = -1;
		// Among shots inside the box it keeps the one nearest in x, ignoring time distance, and
		// the first one wins a tie; with no shot inside, the view is not called.
		for (int i = 0; i < size; i++) {
			x = shots[i].sx;
			t = shots[i].rt;
			dx = Math.abs(x - x0);
			dt = Math.abs(t - t0);
			if (dx < dx0 && dt < dt0) {
				if (minx > dx) { // 取x方向最近的shot
					minx = dx;
					sID = shots[i].shotID;
				}
			}
		}
		if (sID != -1) {
			view.mouseMoved(sID, x0, t0);
		}
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		// Scroll position is added and the pixel mapped linearly onto the axis range; e.g. x from
		// 0 to 500 over 1000 px puts pixel 200 at 100.
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		// Time normally runs down from _zMax at the top; when not reversed, pixel 0 maps to _zMin
		// instead.
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();

		if (!isReverse)
			zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();

		// Order matters: a move listener blocks every later branch, and only the final fallback
		// resets view.fr.update to 0.
		if (moveListener != null) {
			cgDeviceSelection.selectByPoint(layerModel, getTransformation(), mx, my, 1, 1, movingSelector, null);
			return;
		}
		if (view.fr.update == 1) {
			displayErrorID(xV, zV);
			return;
		}
		if (ViewType.type == ViewType.SHOTRMS) {
			displayErrorID(xV, zV);
			return;
		}
		if (ViewType.type == ViewType.GRIDMODEL) {
			view.modelVelocity(xV, zV);
			return;
		}
		view.mouseMoved(xV, zV);
		view.fr.update = 0;
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		// The modifiers must equal the right-button mask exactly, so a right click with Shift or
		// Ctrl held does not refit.
		if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
			fit(true);
			return;
		}
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// for adding points

		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
		if (!isReverse) {
			zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
		}
		// Types 2, 4, 6 and 9 close the line on any non-left press, 3 and 10 call
		// view.createVelocityModel(0) instead, 7 records the start used by tempLine, and 8 starts
		// a rectangle.
		switch (ViewType.type) {
		case 2:
		case 4:
		case 6:
		case 9:
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) { // 鼠标左button按下
				addLinePoint(xV, zV);
			} else {
				addLine();
			}
			break;
		case 3:
		case 10:
			if (me.getModifiers() == InputEvent.BUTTON1_MASK) { // 鼠标左button按下
				addLinePoint(xV, zV);
			} else
				view.createVelocityModel(0);
			break;
		case 7:
			startX = xV;
			startY = zV;
			break;
		case 8:
			initRectangle(xV, zV);
			break;
		default:
			break;
		}
		requestFocus();
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		// Right drags are ignored, and drags in other modes leave isDragged false.
		if (me.getModifiers() == InputEvent.BUTTON3_MASK)
			return;
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();

		if (!isReverse) {
			zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
		}

		if (ViewType.type == ViewType.RESIZE) {
			drawRectangle(xV, zV);
			isDragged = true; // avoid ghost drawing for bad click
		} else if (ViewType.type == ViewType.DISPLAY_VELOCITY) { // time, distance
			tempLine(xV, zV);
			isDragged = true; // avoid ghost drawing for bad click
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// A release without a qualifying drag stops here, so a plain click never scales the view
		// or clears the drag line.
		if (!isDragged)
			return;
		if (me.getModifiers() == InputEvent.BUTTON3_MASK)
			return;
		isDragged = false;
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		float xV = _xMin + (_xMax - _xMin) * mx / (float) d.getWidth();
		float zV = _zMax - (_zMax - _zMin) * my / (float) d.getHeight();
		if (!isReverse) {
			zV = _zMin + (_zMax - _zMin) * my / (float) d.getHeight();
		}
		if (ViewType.type == ViewType.RESIZE) {
			scaleRectangle(xV, zV);
		} else if (ViewType.type == ViewType.DISPLAY_VELOCITY) { // time, distance
			tempLayer.removeAllShapes();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// Backspace and Delete act alike: types 1, 2, 4 and 6 undo through deletePickedLine, type
		// 3 rebuilds through drawTempLine.
		if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE || ke.getKeyCode() == KeyEvent.VK_DELETE) {
			switch (ViewType.type) {
			case 1:
			case 2:
			case 4:
			case 6:
				deletePickedLine();
				break;
			case 3: // only show previous points
				drawTempLine();
				break;
			default:
				break;
			}
		}
	}

	private void deletePickedLine() {// 前一点回车恢复上一点
		if (clickCount < 0)
			return;
		// With nothing being picked, a saved line of the current shot is reopened for editing.
		// Its closing segment is the last shape of the layer, as lines are drawn in the order
		// they are closed: dot, then one segment per later click, then the closing one.
		if (clickCount == 0) {// restore the pointed line of the shot
			Vector points;
			Point pp;
			int nLine = view.doc.removeLineSet.size();
			for (int i = nLine - 1; i >= 0; i--) { // reverse order, keep i for deletenote
				points = (Vector) view.doc.removeLineSet.get(i);
				pp = (Point) points.get(0); // get first point ID as line ID
				if (view.doc.currentShot == pp.ishot) {// this shot
					// The counter takes the line's length and view.points becomes the stored
					// vector itself, so further undo edits it in place.
					clickCount = points.size();
					view.points = points;
					lineLayer.removeShape(lineLayer.getShape(lineLayer.getTotalShapes() - 1));
					Point p = (Point) points.get((clickCount - 1));
					startX = p.x;
					startY = p.y;
					view.doc.removeLineSet.removeElementAt(i);// del this note
					break;
				}
			}
		} else { // delete current line and restore the last point
			// The layer's last shape is the last one added for the current line, after the shapes
			// of lines closed before it; the dot when only one point remains.
			lineLayer.removeShape(lineLayer.getShape(lineLayer.getTotalShapes() - 1));
			// Removes the pick at clickCount - 1, the last one whenever the counter matches the
			// size of view.points.
			view.points.removeElementAt(clickCount - 1);
			clickCount--;
			// At zero the next pick starts a new line with a dot; the start point is left as it
			// was.
			if (clickCount > 0) {
				Point p = (Point) view.points.get(clickCount - 1);
				startX = p.x;
				startY = p.y;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	protected void addLayerModel(cgShapeListLayer layer) {
		super.addLayerModel(layer);
	}

	/**
	 * Used by selectByPoint in mouseMoved; the layer and AWT shape overloads return true, while a
	 * null or non-shot shape blanks the listener's text.
	 */
	private cgSelectorCallback movingSelector = new cgSelectorCallback() {
		public boolean shapeSelected(cgLayer shape) {
			return true;
		}

		public boolean shapeSelected(Shape shape) {
			return true;
		}

		public boolean shapeSelected(cgShape shape) {
			if (shape == null) {
				moveListener.showID("");
				return false;
			}
			if (!(shape instanceof TravelTimeModel.ShotSymbol)) {
				moveListener.showID("");
				return true;
			}

			TravelTimeModel.ShotSymbol sym = (TravelTimeModel.ShotSymbol) shape;
			// x is truncated to two decimals and y to one, e.g. anchor 12.345, 67.89 shows as
			// (12.34, 67.8).
			float xv = ((int) (sym.getAnchorX() * 100)) / 100.0f;
			float zv = ((int) (sym.getAnchorY() * 10)) / 10.0f;
			String text = " Misfit Shot ID " + sym.shotID + " at Position" + "(" + xv + ", " + zv + ")";
			moveListener.showID(text);
			return false;
		}
	};
}
