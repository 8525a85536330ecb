/*
 * Plots the shot and receiver positions of a travel-time dataset on a depth section, optionally
 * over a velocity-grid image, and handles mouse picking and rectangle zooming on it. setPlotModel
 * and fit turn the document's coordinate extents into padded, rounded axis ranges.
 * drawingPlotModel fills _stackedLayer with receiver squares and _layer with shot stars, and the
 * two updatePlotModel methods recolour those stars by shape index. The mouse handlers turn pixel
 * positions into model coordinates with one linear mapping and hit-test within 5 device units.
 * buildLayer reads modelDoc, so addGridModel must run before it, and it creates the layerdoc that
 * smoothLayer and saveLayFile need.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.plot.CommonPlot;
import com.torvatec.gui.plot.RoundupUtility;
import com.torvatec.gui.util.SmoothPointDialog2;
import com.torvatec.tomoplus.gridmodel.GridModelDoc;
import com.torvatec.tomoplus.gridmodel.LayerDoc;
import com.torvatec.util.CreateImage2;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgPolyline;
import com.quavilio.jcarnac2d.model.shapes.cgSymbol;
import com.quavilio.jcarnac2d.util.SquareSymbolPainter;
import com.quavilio.jcarnac2d.util.StarSymbolPainter;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * Registers itself on _plotView as mouse and motion listener in the constructor, and takes
 * smoothing-point counts through SmoothPointDialog2.Listener.
 */
class ShotPlot extends CommonPlot implements MouseListener, MouseMotionListener, SmoothPointDialog2.Listener
{

	/**
	 * Supplies the shots, the receivers, the extents, the distance unit and the pick polygon for
	 * every drawing and hit test.
	 */
	private TravelTimeDoc doc;
	public ShotDialog view;
	public TravelTimeFrame frame;
	/**
	 * Set only by addGridModel; read by buildLayer and saveLayFile.
	 */
	private GridModelDoc modelDoc;
	/**
	 * Created by buildLayer; smoothLayer and saveLayFile return early while it is null.
	 */
	private LayerDoc layerdoc;
	/**
	 * Set only by a drag in RESIZE mode, so mouseReleased zooms only after such a drag.
	 */
	private boolean isDragged = false;
	/**
	 * Holds the white polyline of the active line drawn by createLine.
	 */
	private cgShapeListLayer _slayer = new cgShapeListLayer();

	/**
	 * Shot Symbol size unit is pixel
	 */
	public int shotSize = 3;
	public int pickType = 0;
	/**
	 * Copied into layerdoc.lineSmoothPoint by buildLayer and updateSmoothPoint.
	 */
	public int smoothPoints = 25;

	/**
	 * Constructor
	 */
	public ShotPlot(TravelTimeDoc doc, ShotDialog view)
	{
		this.doc = doc;
		this.view = view;
		_plotView.addMouseListener(this);
		_plotView.addMouseMotionListener(this);

		// The 250 by 250 default is used while the dialog has no real size yet.
		float w = 250.0f;
		float h = 250.0f;

		Dimension d = view.getSize();
		if (d.getWidth() > 1 && d.getHeight() > 1)
		{
			// Leaves 160 pixels of width and 220 of height for the dialog's other parts, so an
			// 800x600 dialog gives a 640x380 plot.
			w = (float) d.getWidth() - 160.0f;
			h = (float) d.getHeight() - 220.0f;
		}
		setViewSize(w, h);
		reverseModel(false);
		setPlotModel();
	}

	public void setPlotModel()
	{
		float xMin = Float.POSITIVE_INFINITY;
		float xMax = Float.NEGATIVE_INFINITY;
		float zMin = Float.POSITIVE_INFINITY;
		float zMax = Float.NEGATIVE_INFINITY;

		xMin = doc.getXMin();
		xMax = doc.getXMax();
		zMin = doc.getZMin();
		zMax = doc.getZMax();

		// Pads each axis by 10% of its span on both sides, so x 0..500 gets 50 units of padding.
		float xm = 0.1f * (xMax - xMin);
		float zm = 0.1f * (zMax - zMin);

		boolean doRound = true;

		// Calculate to make X range
		if (xm < 1.0f)
		{
			xm = 1.0f;
			doRound = false;
		}
		_xMin = xMin - xm;
		_xMax = xMax + xm;

		if (doRound)
		{
			// Min falls and max rises to the next multiple of 10: 0..500 padded to -50..550
			// becomes -50..560.
			_xMin = (int) Math.floor(_xMin / 10.0f) * 10;
			_xMax = ((int) (_xMax / 10.0f) + 1) * 10;

			// The grid line count is derived from the rounded integer X range.
			numGrid = RoundupUtility.getBestGrid((int) _xMin, (int) _xMax);
		}

		// Calculate to make Z range
		doRound = true;
		if (zm < 1.0f)
		{
			zm = 1.0f;
			doRound = false;
		}
		_zMin = zMin - zm;
		_zMax = zMax + zm;
		if (doRound)
		{
			// The int cast truncates toward zero after the minus one, so 25 gives 2.5-1=1.5, then
			// 1, then 10, and -5 gives -1.5, then -1, then -10.
			_zMin = (int) (_zMin / 10.0f - 1.0f) * 10;
			// The maximum is rounded by RoundupUtility relative to the already rounded minimum.
			_zMax = RoundupUtility.roundup(_zMax, _zMin);
		}

		DistanceUnit iunit = doc.getDistanceUnit();
		String unitName = iunit.getLabel();
		String vLabel = "Depth";
		String hLabel = "X Coordinate " + unitName;

		axisLabel = 40;
		topLabel = "Shots and Receivers in Depth";

		buildView(_xMin, _zMin, _xMax, _zMax, vLabel, hLabel,topLabel);
	}

	/**
	 * Uses the same 10% padding as setPlotModel but does not update _xMin and the other fields,
	 * which the mouse mapping reads. With set true, the narrower axis is widened to the other's
	 * width around its own centre. For example, x -50..550 and z -10..110 turn z into -250..350.
	 * With set false, both axes are rounded as in setPlotModel, except that the Z minimum uses
	 * floor.
	 */
	public void fit(boolean set)
	{
		float xMin = doc.getXMin();
		float xMax = doc.getXMax();
		float zMin = doc.getZMin();
		float zMax = doc.getZMax();

		float xm = 0.1f * (xMax - xMin);
		float zm = 0.1f * (zMax - zMin);

		if (xm < 1.0f)
		{
			xm = 1.0f;
		}
		if (zm < 1.0f)
		{
			zm = 1.0f;
		}

		xMin = xMin - xm;
		xMax = xMax + xm;
		zMin = zMin - zm;
		zMax = zMax + zm;

		float ct;
		float hf;
		if (set)
		{
			if (zm < xm)
			{
				ct = zMin + (zMax - zMin) / 2.0f;
				hf = (xMax - xMin) / 2.0f;
				zMin = ct - hf;
				zMax = ct + hf;
			}
			else if (zm > xm)
			{
				ct = xMin + (xMax - xMin) / 2.0f;
				hf = (zMax - zMin) / 2.0f;
				xMin = ct - hf;
				xMax = ct + hf;
			}
		}
		else
		{

			zMin = (int) Math.floor(zMin / 10.0f) * 10;
			zMax = RoundupUtility.roundup(zMax, zMin);
			xMin = (int) Math.floor(xMin / 10.0f) * 10;
			xMax = ((int) (xMax / 10.0f) + 1) * 10;

			numGrid = RoundupUtility.getBestGrid((int) xMin, (int) xMax);
		}

		axisLabel = 40;
		buildView(xMin, zMin, xMax, zMax);
		// The scaler is reset after buildView so that it works on the new ranges.
		initScaler();

		// Both scrollbars are disabled after fitting because the whole range is already shown.
		JScrollBar sb = getHorizontalScrollbar();
		if (sb != null)
		{
			sb.setEnabled(false);
		}
		sb = getVerticalScrollbar();
		if (sb != null)
		{
			sb.setEnabled(false);
		}
	}

	public void showShots(boolean show)
	{
		// _layer holds the shot stars.
		_layer.setVisible(show);
	}

	public void showReceivers(boolean show)
	{
		
		// _stackedLayer holds the receiver squares.
		_stackedLayer.setVisible(show);
	}

	public void dispose()
	{
		// Drops the document and dialog references before the superclass releases its own
		// resources.
		doc = null;
		view = null;
		super.dispose();
	}

	public void drawingPlotModel(shotdata[] shots, int currentShot, int size)
	{
		// Shots are always rebuilt, but receivers are cleared and redrawn only when doc.receivers
		// is non-null.
		_layer.removeAllShapes();
		shotSize = size;
		if (doc.receivers != null)
		{
			_stackedLayer.removeAllShapes();
			recdata[] receivers = doc.receivers;
			int nStation = receivers.length;
			int shape = 5;

			SquareSymbolPainter painter = new SquareSymbolPainter();
			cgGraphicAttribute attrShot = new cgGraphicAttribute();
			attrShot.setLineWidth(1.0f);
			attrShot.setLineColor(Color.orange);
			attrShot.setFillColor(Color.orange);

			for (int i = 0; i < nStation; i++)
			{
				recdata p = receivers[i];
				
				// Receivers share one orange attribute and use the same pixel size as ordinary
				// shots.
				cgSymbol symbol = new cgSymbol(p.recX, p.recZ ,  shotSize, shotSize, shape, painter,false,true);
				symbol.setAttribute(attrShot);
				_stackedLayer.addShape(symbol);
			}
		}
		
		// Draw Shots
		
		int nShots = shots.length;
		
		StarSymbolPainter painter = new StarSymbolPainter();
		cgGraphicAttribute attrShot1 = new cgGraphicAttribute();
		attrShot1.setLineColor(Color.blue);
		cgGraphicAttribute attrShot2 = new cgGraphicAttribute();
		attrShot2.setLineColor(Color.green.darker());
		cgGraphicAttribute attrShot3 = new cgGraphicAttribute();
		attrShot3.setLineColor(Color.red);

		cgGraphicAttribute attrShot = null;
		
		
		// Shape i in _layer is shot i, and both updatePlotModel methods rely on that order. The
		// current shot is blue at four times the size, shots with picked points are dark green,
		// and the rest are red.
		for (int i = 0; i < nShots; i++)
		{
			float x = shots[i].sx;
			float y = shots[i].sz;
			int m = shotSize;
			if (i == currentShot)
			{
				attrShot = attrShot1;
				m = shotSize * 4;
			}
			else if (shots[i].pointCount > 0)
			{
				attrShot = attrShot2;
			}
			else
			{
				attrShot = attrShot3;
			}

		
			cgSymbol symbol = new cgSymbol(x, y, m, m, 5, painter, false,true);
			symbol.setAttribute(attrShot);
			_layer.addShape(symbol);
		}
	}

	/**
	 * Resets every star to red at the base size, including the ones drawingPlotModel showed green,
	 * and then enlarges the chosen one in blue. currentShot must be a valid index into _layer.
	 */
	public void updatePlotModel(int currentShot)
	{
		int count = _layer.getTotalShapes();
		cgGraphicAttribute attrShot = new cgGraphicAttribute();
		attrShot.setLineColor(Color.red);
		cgGraphicAttribute attrShotSelected = new cgGraphicAttribute();
		attrShotSelected.setLineColor(Color.blue);
	

		int m = shotSize;
		for (int i = 0; i < count; i++)
		{
			cgSymbol symbol = (cgSymbol) _layer.getShape(i);
			symbol.setAttribute(attrShot);
			symbol.setSize(m,m);
		}

		cgSymbol symbol = (cgSymbol) _layer.getShape(currentShot);
		symbol.setAttribute(attrShotSelected);
		symbol.setSize(m * 4,m * 4);

	}

	/**
	 * Turns a shot green when at least one of its receivers' (offset, time) pairs lies inside the
	 * document's polygon. The inner loop stops at the first hit, and each shot is read again
	 * through readShot.
	 */
	public void updatePlotModel()
	{
		shotdata[] shots = doc.getShots();
		cgGraphicAttribute attrShot = new cgGraphicAttribute();
		attrShot.setLineColor(Color.red);
		cgGraphicAttribute attrShotSelected = new cgGraphicAttribute();
		attrShotSelected.setLineColor(Color.green);

		int ns = shots.length;
		for (int i = 0; i < ns; i++)
		{
			_layer.getShape(i).setAttribute(attrShot);
			shotdata shot = doc.readShot(i);
			int np = shot.recCount;
			for (int j = 0; j < np; j++)
			{
				float d = shot.receivers[j].d;
				float t = shot.receivers[j].recTime;
				if (doc.inPolygon(d, t))
				{
					_layer.getShape(i).setAttribute(attrShotSelected);
					break;
				}
			}
		}
	}

	public void addGridModel(GridModelDoc gdoc)
	{
		float xmin = gdoc.getXMin();
		float xmax = gdoc.getXMax();
		float zmin = gdoc.getZMin();
		float zmax = gdoc.getZMax();

		reverseModel(false);

		DistanceUnit iunit = gdoc.getDistanceUnit();

		ColorBarPlot colorMap = new ColorBarPlot(2, gdoc.getMinVelocity(), gdoc.getMaxVelocity());

		cgShapeListLayer gridLayer = new cgShapeListLayer();

		float[] grid = gdoc.getGrid();
		int i, j, r;
		int nz = gdoc.getRows();
		int nx = gdoc.getColumns();
		int p, n;

		// The grid is stored row-major with nx values per row, so cell (i, j) sits at nx*j+i and
		// is copied into a column-first array.
		float[][] data = new float[nx][nz];
		for (j = 0; j < nz; j++)
		{
			n = nx * j;
			for (i = 0; i < nx; i++)
			{
				p = n + i;
				data[i][j] = grid[p];
			}
		}

		// Copy the first velocity above air into the cell just above it
		for (i = 0; i < nx; i++)
		{

			// Finds the first cell in each column that is faster than air. A column of air, air,
			// 1500 becomes air, 1500, 1500. Nothing changes when that cell is in the top row or
			// when no cell in the column exceeds airVelocity.
			for (j = 0; j < nz; j++)
			{
				if (data[i][j] > gdoc.airVelocity)
				{
					r = j - 1;
					if (r >= 0)
					{
						data[i][r] = data[i][j];
					}
					break;
				}
			}
		}

		java.awt.Color[] colors = colorMap.getColors();

		numGrid = 5;
		CreateImage2 createImage = new CreateImage2(xmin,zmin,xmax,zmax);

		 createImage.drawGridImage(gridLayer,colors, data, colorMap.getMinV(), colorMap.getMaxV(),gdoc.airVelocity);

		 // The velocity image layer is added before buildView and before the shot layers.
		 addShotPlot(gridLayer);
		
		 String unitName = iunit.getLabel();
	
					 
		 String vLabel =  "Depth " + unitName;
		 String hLabel =  "Horizontal Distance " + unitName;
		buildView(xmin, zmin, xmax, zmax, vLabel, hLabel, "Initial Near-Surface Model");

		// Redraws the shots and receivers and then adds receivers before shots, so the stars sit
		// above the squares and both sit above the image.
		drawingPlotModel(doc.getShots(), doc.currentShot, shotSize);
		_model1.addLayer(_stackedLayer);
		_model1.addLayer(_layer);

		modelDoc = gdoc;
	}

	private int getID(float x, float y)
	{
		// Turns the hit index into the shot's own ID, which is what view.mouseMoved receives.
		int is = checkShot(x, y);
		if (is == -1)
		{
			return -1;
		}
		shotdata[] shots = doc.getShots();
		return shots[is].shotID;
	}

	private int checkShot(float x0, float y0)
	{
		double dist;
		cgTransformation tran = getTransformation();
		shotdata[] shots = doc.getShots();
		try
		{
			int size = shots.length;
			for (int i = 0; i < size; i++)
			{
				// Builds a rectangle from the cursor to the shot in model space and transforms it
				// to device space. Its diagonal is then the on-screen distance, and the first shot
				// closer than 5 wins.
				cgRect rect = new cgRect(x0, y0, shots[i].sx, shots[i].sz);
				cgRect devRect = tran.transformRect(rect);
				dist = Math.sqrt(devRect.width * devRect.width + devRect.height * devRect.height);
				if (dist < 5)
				{
					return i;
				}
			}
			return -1;
		}
		catch (Exception e)
		{
			Debug.printMessage("Exception occured in ShotPlot\n" + e.getMessage());
			Debug.printStackTrace(e);
			return -1;
		}
	}

	private int checkReceiverID(float x0, float y0)
	{
		double dist;
		cgTransformation tran = getTransformation();
		recdata[] reces = doc.receivers;
		if (reces == null)
		{
			return -1;
		}
		int nStation = reces.length;
		recdata data = null;

		for (int j = 0; j < nStation; j++)
		{
			data = reces[j];
			cgRect rect = new cgRect(x0, y0, data.recX, data.recZ);
			cgRect devRect = tran.transformRect(rect);
			dist = Math.sqrt(devRect.width * devRect.width + devRect.height * devRect.height);
			if (dist < 5)
			{
				// Returns the receiver's recID, not its array index.
				return data.recID;
			}
		}
		return -1;
	}

	public void mouseMoved(MouseEvent me)
	{
		// Adds the scroll offset and then maps linearly across _plotView's limits. With width 400
		// and x range -50..550, mx=100 gives -50+600*100/400=100.
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();

		float xV = (_xMin + (_xMax - _xMin) * mx / (float) d.getWidth());
		float zV = (_zMin + (_zMax - _zMin) * my / (float) d.getHeight());

		int sid = getID(xV, zV);
		int rid = checkReceiverID(xV, zV);

		// A visible shot under the cursor takes priority over a receiver, and codes 1 and 2 tell
		// the view which kind was hit.
		if (sid != -1 && view.isShotVisible)
		{
			view.mouseMoved(xV, zV, sid, 1);
		}
		else if (rid != -1 && view.isRecVisible)
		{
			view.mouseMoved(xV, zV, rid, 2);
		}
		else
		{
			view.mouseMoved(xV, zV);
		}
	}

	public void mousePressed(MouseEvent me)
	{
		// Only BUTTON3_MASK alone matches, so a plain right press refits the view
		// and does nothing else.
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			// Calls the superclass fit, not the override in this class.
			super.fit(true);
			return;
		}
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();

		float xV = (_xMin + (_xMax - _xMin) * mx / (float) d.getWidth());
		float zV = (_zMin + (_zMax - _zMin) * my / (float) d.getHeight());

		if (ViewType.type == ViewType.RESIZE)
		{
			initRectangle(xV, zV);
			return;
		}
		// Outside RESIZE mode, a press on a shot selects it by index; a press on empty space
		// starts a rectangle.
		int is = checkShot(xV, zV);
		if (is == -1)
		{
			initRectangle(xV, zV);
		}
		else
		{
			view.applyShot(is);
			view.plotContainer.updatePlotModel(is);
		}
	}

	public void mouseDragged(MouseEvent me)
	{
		if (me.getModifiers() == MouseEvent.BUTTON3_MASK)
		{
			return;
		}
		int mx = me.getX() + _plotView.getViewPosition().x;
		int my = me.getY() + _plotView.getViewPosition().y;

		Dimension d = _plotView.getLimits();

		float xV = (_xMin + (_xMax - _xMin) * mx / (float) d.getWidth());
		float zV = (_zMin + (_zMax - _zMin) * my / (float) d.getHeight());

		// Only RESIZE mode draws the rectangle and marks the drag; drags in other modes do
		// nothing.
		if (ViewType.type == ViewType.RESIZE)
		{
			drawRectangle(xV, zV);
			isDragged = true;
			return;
		}
		
	}

	public void mouseReleased(MouseEvent me)
	{
		// The right button alone never zooms, and a press without a RESIZE drag leaves isDragged
		// false, so nothing is scaled.
		if (isDragged && me.getModifiers() != MouseEvent.BUTTON3_MASK)
		{
			isDragged = false;

			int mx = me.getX() + _plotView.getViewPosition().x;
			int my = me.getY() + _plotView.getViewPosition().y;

			Dimension d = _plotView.getLimits();

			float xV = (_xMin + (_xMax - _xMin) * mx / (float) d.getWidth());
			float zV = (_zMin + (_zMax - _zMin) * my / (float) d.getHeight());
			scaleRectangle(xV, zV);
			return;
		}
	}

	public void mouseClicked(MouseEvent me)
	{ /* doNothing */
	}

	public void mouseEntered(MouseEvent me)
	{ /* doNothing */
	}

	public void mouseExited(MouseEvent me)
	{ /* doNothing */
	}

	public void saveLayFile(String fileName)
	{
		if (modelDoc == null || layerdoc == null)
		{
			return;
		}
		Line line = layerdoc.activeLine;
		int nx = modelDoc.getColumns();
		float dx = modelDoc.getCellWidth();
		float dz = modelDoc.getCellHeight();
		float xMin = modelDoc.getXMin();
		float zMin = modelDoc.getZMin();
		float[] grid = modelDoc.getGrid();
		Point p;
		int index, np = line.getViewPointCount();
		int i, j, ip;
		for (ip = 0; ip < np; ip++)
		{
			p = line.getViewPoint(ip);
			// Finds each view point's grid cell and stores that cell's velocity in p.z. With xMin
			// 0, dx 10, zMin 0, dz 5 and nx 50, the point (125, 37) gives i 12, j 7 and index 362.
			i = (int) ((p.x - xMin) / dx);
			j = (int) ((p.y - zMin) / dz);
			index = nx * j + i;

			// The flat index is clamped, not each axis, so points past the grid take the first or
			// last cell.
			if (index < 0)
			{
				index = 0;
			}
			else if (index >= grid.length)
			{
				index = grid.length - 1;
			}
			p.z = grid[index];
		}
		// The line is marked dirty before saveLines is called.
		layerdoc.lineDirty = true;
		layerdoc.saveLines(fileName, frame);

		Debug.printMessage("Floating Datum is saved " + fileName);
	}

	public void buildLayer()
	{
		// With no receivers, no line is built and layerdoc stays as it was.
		if (doc.receivers == null)
		{
			return;
		}
		layerdoc = new LayerDoc();

		// The layer takes the extents, velocity range, cell size and dimensions of the grid loaded
		// by addGridModel.
		layerdoc.setParameters(modelDoc.getXMin(), modelDoc.getXMax(), modelDoc.getZMin(), modelDoc.getZMax(), modelDoc
				.getMinVelocity(), modelDoc.getMaxVelocity(), modelDoc.getCellWidth(), modelDoc.getCellHeight(), modelDoc
				.getColumns(), modelDoc.getRows());

		Vector points = new Vector();

		layerdoc.lineSmoothPoint = smoothPoints;

		recdata[] receivers = doc.receivers;

		int nr = receivers.length;
		recdata p;
		for (int i = 0; i < nr; i++)
		{
			p = receivers[i];
			points.add(new Point(p.recX, p.recZ));
		}

		// Sort the points by x
		Point p1, p2;
		float x, y;
		int np = points.size();
		// Sorts by x by swapping coordinates inside the Point objects rather than reordering the
		// vector, in O(n²) comparisons.
		for (int i = 0; i < np; i++)
		{
			p1 = (Point) points.get(i);
			for (int j = i + 1; j < np; j++)
			{
				p2 = (Point) points.get(j);
				if (p1.x > p2.x)
				{
					x = p1.x;
					y = p1.y;
					p1.x = p2.x;
					p1.y = p2.y;
					p2.x = x;
					p2.y = y;
				}
			}
		}

		np = points.size();

		Line line = new Line();
		line.id = layerdoc.linedoc.getUniqueID();
		// The receiver points become master points of a new line, which gridLine and setViewPoint
		// turn into view points. The line is put first in lineSet, made active and drawn.
		line.lineType = 1;
		for (int i = 0; i < np; i++)
		{
			line.addMasterPoint((Point) points.get(i));
		}

		layerdoc.gridLine(line);

		layerdoc.linedoc.setViewPoint(line);
		layerdoc.lineSet.insertElementAt(line, 0);
		layerdoc.lineDirty = true;
		layerdoc.activeLine = line;
		points.clear();
		createLine(layerdoc.activeLine);
		addLayer(_slayer);
	}

	private void createLine(Line line)
	{
		cgGraphicAttribute attrLine = new cgGraphicAttribute();
		attrLine.setLineWidth(2.0f);
		attrLine.setLineColor(Color.white);
		// Copies the line's view points into double arrays for a white polyline 2 pixels wide.
		int size = line.getViewPointCount();
		double[] X = new double[size];
		double[] Y = new double[size];

		Point p;
		int i;
		for (i = 0; i < size; i++)
		{
			p = line.getViewPoint(i);
			X[i] = p.x;
			Y[i] = p.y;
		}
		cgPolyline pline = new cgPolyline(size, X, Y);
		pline.setAttribute(attrLine);
		_slayer.addShape(pline);
	}

	public void smoothLayer()
	{
		if (layerdoc == null)
		{
			return;
		}

		// Smooths the active line, refreshes its view points and then replaces the drawn polyline
		// with the new one.
		layerdoc.smoothLine(layerdoc.activeLine);
		layerdoc.linedoc.setViewPoint(layerdoc.activeLine);
		_slayer.removeAllShapes();
		createLine(layerdoc.activeLine);

	}

	public int getSmoothPoints()
	{
		return smoothPoints;
	}

	/**
	 * id is ignored; the count is stored and passed to layerdoc when it exists.
	 */
	public void updateSmoothPoint(int n, int id)
	{
		smoothPoints = n;
		if (layerdoc != null)
			layerdoc.lineSmoothPoint = smoothPoints;
	}

}
