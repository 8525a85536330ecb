/*
 * Hosts three interchangeable displays in one Swing panel: a grid plot of a points model, a
 * tomography grid with a velocity color bar, and a SEG-Y gather image with layer picking. Each
 * set*() method first calls dispose() to release the previous mode's plots and LayerDoc, then
 * rebuilds tracePanel and switches toolbar and menu state. Mouse, toolbar, tracker and key
 * callbacks turn picks into LayerDoc edits and redraw them through pickView. The mode stored in
 * layerDoc.pickType decides which edit the next mouse callback performs. Fast shot stepping runs
 * on a worker thread, which redraws on the event thread and stops when isRunning is cleared.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Acts as the listener for the document, the layers, the toolbar, the tracker, keys and property
 * changes, so all of their callbacks arrive here.
 */
public class ModelBuilderView extends DocumentView
				 	implements ModelBuilderDoc.Listener,
				 		LayerDoc.Listener,
				 		KeyListener,
				 		ModelBuilderToolBar.Listener,
				 		TrackerDoc.Listener,
				 		PropertyChangeListener
{
	// Parent
	public ModelBuilderApp app;
	/**
	 * Supplies file names, model extents and SEG-Y info; segyType picks the mode, with 0 for a
	 * points model, 1 for common offset, 2 for common shot, and 3 using the points file name in
	 * the title.
	 */
	public ModelBuilderDoc doc;
	public StatusBar statusBar;
	/**
	 * Center container whose contents are replaced on every mode switch.
	 */
	private JPanel tracePanel;

	// Frames
	private ModelBuilderToolBar toolBar;
	/**
	 * Not assigned by the constructor, yet every set*() method calls it, so it must be set before
	 * a mode is chosen.
	 */
	public ModelBuilderMenuBar menuBar;

	// Plot, View Objects
	public ModelBuilderGridPlot mplot;
	/**
	 * Created only by setPlot(); ampUp() and ampDown() check it for null, while the zoom and
	 * update methods use it directly.
	 */
	public ModelBuilderSegyPlot splot;
	public PickView pickView;

	/**
	 * Rebuilt on each mode switch by setPointsModel() and setPlot(), and left null by
	 * setTomoModel(); its pickType routes the mouse callbacks below.
	 */
	public LayerDoc layerDoc;
	/**
	 * Created lazily by trackerParameters() or tracker() and kept across mode switches, since
	 * dispose() does not clear it.
	 */
	public TrackerDoc trackerDoc;
	/**
	 * Loaded from a parameter file named after the data file; tracker settings are written back
	 * into it and saved.
	 */
	public PlotParameters parms;
	private JLabel traceLabel;
	/**
	 * Set only in tomography mode, and not cleared by dispose().
	 */
	public ColorBarPlot colorMap;
			
	// Constructor
	public ModelBuilderView(ModelBuilderApp app, ModelBuilderDoc doc, StatusBar statusBar)
	{
		this.app = app;
		this.doc = doc;
		this.statusBar = statusBar;
		
		setLayout(new BorderLayout());
		
		// The toolbar receives this view as its listener, so its buttons call the public methods
		// below.
		toolBar = new ModelBuilderToolBar(this);
		add(toolBar, BorderLayout.NORTH);
		
		tracePanel = new JPanel();
		tracePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		tracePanel.setLayout(new BorderLayout());
		add(tracePanel, BorderLayout.CENTER);

		// Fills the center until a set*() method replaces the contents of tracePanel.
		BackgroundPanel background = new BackgroundPanel(1000, 700);
		tracePanel.add(background);
		
		// Registers for keys so Backspace and Delete can remove the last pick; addLayer and
		// addObject call requestFocus so the key events reach this panel.
		addKeyListener(this);
	}
	
	/**
	 * Releases the plot, pick view and layer objects and nulls them, so a later set*() starts
	 * clean. It leaves trackerDoc, colorMap and the listeners on doc untouched.
	 */
	public void dispose()
	{
		if (splot != null) splot.dispose();
		splot = null;
		
		if (mplot != null) mplot.dispose();
		mplot = null;
		
		if (pickView != null) pickView.dispose();
		pickView = null;
		
		if (layerDoc != null) layerDoc.dispose();
		layerDoc = null;
		
		parms = null;

		traceLabel = null;
	}
	
	// Set Points Model View
	public void setPointsModel()
	{
		dispose();
		
		// The parameter file sits beside the points file, with the suffix added by
		// FileNameManager.
		String parmFileName = FileNameManager.getFileName(doc.pointsFileName, "_model_plot.parm");
		parms = new PlotParameters(parmFileName);
		
		// The grid step is 1/100 of each span; for example, with xMin 0 and xMax 500 the x step is
		// 5.
		layerDoc = new LayerDoc(doc.xMin, doc.zMin, doc.xMax, doc.zMax, (doc.xMax - doc.xMin)/100, (doc.zMax - doc.zMin)/100, 1, 1);	// min/max of display area
		layerDoc.AddListener(this);
		pickView = new PickView(parms);
		
		tracePanel.removeAll();
		
		// The plot size is the frame size less fixed pixel margins for the surrounding controls.
		Frame frame = JOptionPane.getFrameForComponent(this);
		int W = frame.getWidth() - 40;
		int H = frame.getHeight() - 100;
		
		mplot = new ModelBuilderGridPlot(this, W, H);		
		tracePanel.add(mplot, BorderLayout.CENTER);
		
		toolBar.onoffButtonPoints(false);
		menuBar.onoffMenusPoints(true);
		setFrameTitle();
		
		// Revalidates after removeAll and add so the new plot is laid out and painted.
		invalidate();
		validate();
		repaint();
	}
	
	// Set Tomo Model View
	public void setTomoModel()
	{
		dispose();
		tracePanel.removeAll();
		
		float minv = doc.minVelocity;
		float maxv = doc.maxVelocity;
		// The color bar is scaled to the document's velocity range, from minv to maxv.
		colorMap = new ColorBarPlot(0, minv, maxv, Color.lightGray);
		tracePanel.add(colorMap, BorderLayout.WEST);
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		int W = frame.getWidth() - 40;
		// Uses a larger vertical margin than the points view; layerDoc and pickView stay null in
		// this mode after dispose().
		int H = frame.getHeight() - 180;
		
		mplot = new ModelBuilderGridPlot(this, W, H);
		
		tracePanel.add(mplot, BorderLayout.CENTER);
		
		toolBar.onoffButtonTomo(true);
		menuBar.onoffMenusTomo();
		setFrameTitle();
		
		invalidate();
		validate();
		repaint();		
	}
	 
	// Set Segy Plot View
	public void setPlot()
	{
		dispose();
		
		//----------------------
		// Plot Parameters
		//----------------------
		String parmFileName = FileNameManager.getFileName(doc.segyFileName, "_segy_plot.parm");
		parms = new PlotParameters(parmFileName);
		
		// When the parameter file is missing or unreadable, defaults are built from the SEG-Y
		// dimensions and the current frame size.
		if( !parms.ok)
		{
			Frame frame = JOptionPane.getFrameForComponent(this);
			int w = frame.getWidth() - 20;
			int h = frame.getHeight() - 120;
			
			int ns = doc.sgyInfo.nShot;
			int nr = doc.sgyInfo.nReceiver;
			int nt = doc.sgyInfo.nSamples;
			float dt = doc.sgyInfo.dt;
			parms.setParameters(ns, nr, nt, dt, w, h);
		}
				
		//------------------------------------------
		// Set Line Document (shotDoc, PointDoc, LineDoc)
		//------------------------------------------
		layerDoc = new LayerDoc(1, doc.sgyInfo.minT, doc.sgyInfo.nReceiver, doc.sgyInfo.maxT, 1, doc.sgyInfo.dt,  doc.sgyInfo.nReceiver, doc.sgyInfo.nSamples);
		layerDoc.AddListener(this);
		
		// Set Pick View
		pickView = new PickView(parms);

		//------------------------
		// Offset Label
		//-----------------------
		int ioffset = doc.thShot + 1;
		String msg = null;
		if (doc.segyType == 1)	// common offset gather
			msg = "  Common Offset " + ioffset + " of " + doc.sgyInfo.nShot + "   Offset " + doc.getCurrentOffset() + "   Total " + doc.sgyInfo.nReceiver + " traces";
		else if (doc.segyType == 2)	// common shot gather
			msg = "  Common Shot " + ioffset + " of " + doc.sgyInfo.nShot + "   Total " + doc.sgyInfo.nReceiver + " traces";

		// Clears tracePanel only after parms and layerDoc are ready, then adds the label above the
		// image.
		tracePanel.removeAll();
		traceLabel = new JLabel(msg);
		tracePanel.add(traceLabel, BorderLayout.NORTH);	
		
		//--------------------
		// Segy Image
		//--------------------
		splot = new ModelBuilderSegyPlot(this);
		tracePanel.add(splot, BorderLayout.CENTER);
		
		//-------------------
		// Control Buttons
		//-------------------
		if (doc.segyType == 1)
		{
			toolBar.onoffButton(true); 
			menuBar.onoffMenus(true);
			toolBar.idLabel.setEnabled(true);
			toolBar.offsetField.setEnabled(true);
		}
		else if (doc.segyType == 2)
		{
			toolBar.onoffButtonCSG(true);
			menuBar.onoffMenusCSG(true);
			toolBar.idLabel.setEnabled(false);
			toolBar.offsetField.setEnabled(false);
		}
		
		//-----------------------------
		// Reset
		//-----------------------------
		setFrameTitle();
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Refreshes the label and image for the current shot without rebuilding the view, so setPlot()
	 * must have created traceLabel and splot first. It also re-enables prev and next, which
	 * nextShot() and previousShot() disable while they step.
	 */
	public void updateSegyImage()
	{
		//------------------------
		// Offset Label
		//-----------------------
		int ioffset = doc.thShot + 1;
		String msg = null;
		if (doc.segyType == 1)	// common offset gather
			msg = "  Common Offset " + ioffset + " of " + doc.sgyInfo.nShot + "   Offset " + doc.getCurrentOffset() + "   Total " + doc.sgyInfo.nReceiver + " traces";
		else if (doc.segyType == 2)	// common shot gather
			msg = "  Common Shot " + ioffset + " of " + doc.sgyInfo.nShot + "   Total " + doc.sgyInfo.nReceiver + " traces";
		
		traceLabel.setText(msg);
		
		//---------------------
		// Segy Image
		//----------------------
		splot.updatePlot();
		
		toolBar.prevButton.setEnabled(true);
		toolBar.nextButton.setEnabled(true);
	}
	
	//-------------------------------------------------------
	// Implement LayerDoc.Listener
	//-------------------------------------------------------
	public void addLayer() // add layer - according to record type
	{
		// In a points model (segyType 0) a new layer is drawn as a closed object, and otherwise as
		// a layer line.
		if (doc.segyType == 0)
			layerDoc.pickType = layerDoc.ADDOBJECT;
		else
			layerDoc.pickType = layerDoc.ADDLAYER;
	}
	
	/**
	 * Keeps the picked points monotonic in x. The direction comes from the first two points, and
	 * every point at or beyond the new x in that direction is dropped before the click is added.
	 * For example, with points at 10, 20 and 30, a click at 25 removes 30 and leaves 10, 20, 25.
	 */
	public void addLayer(float x, float y) // for layer
	{
		int np = layerDoc.points.size();
		if (np >= 2)
		{			
			Point p1 = (Point) layerDoc.points.get(0);
			Point p2 = (Point) layerDoc.points.get(1);
			if (p1.x < p2.x)
			{
				// Iterates from the end so that removing an element does not shift indices not yet
				// visited.
				for (int ip = np-1; ip >= 0; ip--)
				{
					Point p = (Point) layerDoc.points.get(ip);
					if (p.x >= x)
						layerDoc.points.remove(ip);
				}
			}
			else
			{
				for (int ip = np-1; ip >= 0; ip--)
				{
					Point p = (Point) layerDoc.points.get(ip);
					if (p.x <= x)
						layerDoc.points.remove(ip);
				}
			}				
		}
		
		// Draw Temp Point
		layerDoc.points.add(new Point(x, y));	
		pickView.drawLineMark(layerDoc.points);
		requestFocus();
	}
	
	/**
	 * With zero picks it asks for a flat depth, and with one pick it draws a horizontal line
	 * through that pick; both span trace 1 to nReceiver. Two or more picks are used as they are.
	 */
	public void addLayerFinal()
	{		
		Frame frame = JOptionPane.getFrameForComponent(this);
		int np = layerDoc.points.size();
		
		// flat layer
		if (np == 0)
		{
			String msg = "Flat Layer Depth:";
			String input = JOptionPane.showInputDialog(frame, msg);
			// A cancelled or empty input ends the method without a message; a non-numeric value or
			// one outside minT..maxT is reported as an error.
			if (input == null || input.length() == 0) return;
						
			float y = 0;
			try {
				y = Float.parseFloat(input);
				if (y < doc.sgyInfo.minT || y > doc.sgyInfo.maxT)
					throw new Exception("Out of Model Range.");	
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			layerDoc.points.add(new Point(1, y));
			layerDoc.points.add(new Point(doc.sgyInfo.nReceiver, y));
		}
		else if (np == 1)
		{
			Point p = (Point) layerDoc.points.get(0);
			// Inserts at the front and appends at the end so the points stay ordered from trace 1
			// to nReceiver.
			layerDoc.points.add(0, new Point(1, p.y));
			layerDoc.points.add(new Point(doc.sgyInfo.nReceiver, p.y));
		}
		
		// Add New Layer
		boolean ok = layerDoc.addNewLayer(doc.getCurrentOffset());
		if (ok) pickView.drawLines(layerDoc.lineSet);
	}
	
	// Copy Layer
	public void copyLayer()
	{
		layerDoc.pickType = layerDoc.COPYLAYER;
	}
	
	/**
	 * Duplicates the object or line under the cursor and lets shiftLayer ask for a shift. Objects
	 * are checked before lines, and an index of -1 means nothing was hit.
	 */
	public void copyLayerDXDZ(float x, float y)
	{
		//---------------
		// Check Point
		//--------------
		int index = layerDoc.findObjectIndex(x, y);
		if (index == -1) 
			index = layerDoc.findLineIndex(x, y);
		if (index == -1) return;
		
		// Erase
		Line line = layerDoc.getLayer(index);
		if (line.type == 1)	// polyline
		{
			pickView.drawTempPolyLine(line);
		}
		else if (line.type == 4)	// polygon
		{
			pickView.drawTempPolygon(line);
		}
		
		// Shift
		line = line.copy();
		line.id = layerDoc.getUniqueID();
		line.offset = doc.getCurrentOffset();
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		boolean ok = layerDoc.shiftLayer(line, frame);
		if (ok)
		{
			layerDoc.lineSet.add(line);
			// Records an undo step and marks the lines dirty, since the copy is added here and not
			// inside LayerDoc.
			layerDoc.addUndoSet();
			layerDoc.lineDirty = true;
			layerDoc.clearTempPoints();
			
			pickView.drawLines(layerDoc.lineSet);
		}
	}
	
	/**
	 * Drag update: redraws the outline from the coordinates that layerDoc.copyLayer placed in
	 * xArray and yArray.
	 */
	public void copyLayer(float x, float y) // get dragged
	{			
		//--------------------
		// Copy Layer
		//---------------------
		// Drag Layer
		boolean ok = layerDoc.copyLayer(x, y);
		if (ok)
		{
			// Mark Layer
			if (layerDoc.linedoc.lineType == 4)
			{
				pickView.drawTempPolygon(layerDoc.xArray, layerDoc.yArray);
			}
			else if (layerDoc.linedoc.lineType == 1)
			{
				pickView.drawTempPolyLine(layerDoc.xArray, layerDoc.yArray, layerDoc.xArray.length);
			}
		}
	}
	
	public void copyLayer_final()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		boolean ok = layerDoc.copyLayer_final(frame, doc.getCurrentOffset());
		if (ok)
		{
			pickView.drawLines(layerDoc.lineSet);
		}		
	}
	
	// Move Layer
	public void moveLayer()
	{
		layerDoc.pickType = layerDoc.MOVELAYER;
	}
	
	/**
	 * The press, drag and release of a move arrive as moveLayerInit, then repeated moveLayerMove
	 * calls, then moveLayerFinal.
	 */
	public void moveLayerInit(float x, float y) // get press
	{		
		//--------------------
		// Move Layer
		//---------------------
		boolean ok = layerDoc.moveLayer_init(x, y);
		if (ok)
		{
			// Mark Layer
			if (layerDoc.linedoc.lineType == 1)
			{
				pickView.drawTempPolyLine(layerDoc.xArray, layerDoc.yArray, layerDoc.xArray.length);
			}
			else if (layerDoc.linedoc.lineType == 4)
			{
				pickView.drawTempPolygon(layerDoc.xArray, layerDoc.yArray);
			}
		}
	}
	
	public void moveLayerMove(float x, float y) // get dragged
	{			
		//--------------------
		// Move Layer
		//---------------------
		// Drag Layer
		boolean ok = layerDoc.moveLayer_moving(x, y);
		if (ok)
		{
			// Mark Layer
			if (layerDoc.linedoc.lineType == 1)
			{
				pickView.drawTempPolyLine(layerDoc.xArray, layerDoc.yArray, layerDoc.xArray.length);
			}
			else if (layerDoc.linedoc.lineType == 4)
			{
				pickView.drawTempPolygon(layerDoc.xArray, layerDoc.yArray);
			}
		}
	}
	
	public void moveLayerFinal()
	{		
		// Do Move Layer
		layerDoc.moveLayer_final();
		pickView.drawLines(layerDoc.lineSet);
	}
	
	/**
	 * Unlike copyLayerDXDZ it shifts the found line itself, and the temporary marking is cleared
	 * when shiftLayer returns false.
	 */
	public void moveLayerDXDZ(float x, float y)
	{
		//---------------
		// Check Point
		//--------------
		int index = layerDoc.findObjectIndex(x, y);
		if (index == -1) 
			index = layerDoc.findLineIndex(x, y);
		if (index == -1) return;
		
		// Erase
		Line line = layerDoc.getLayer(index);
		if (line.type == 1)	// polyline
		{
			pickView.drawTempPolyLine(line);
		}
		else if (line.type == 4)	// polygon
		{
			pickView.drawTempPolygon(line);
		}
		
		// Shift
		Frame frame = JOptionPane.getFrameForComponent(this);
		boolean ok = layerDoc.shiftLayer(line, frame);
		if (ok)
		{
			pickView.drawLines(layerDoc.lineSet);			
		}
		else
		{
			pickView.clearTempLine();
		}
	}
	
	// Delete Layer
	public void deleteLayer()
	{
		layerDoc.pickType = layerDoc.DELETELAYER;
	}
	
	public void deleteLayer(float x, float y) // get mouse press
	{			
		//--------------
		// Delete Layer
		//--------------
		// Check Point
		int index = layerDoc.findObjectIndex(x, y);
		if (index == -1) 
			index = layerDoc.findLineIndex(x, y);
		// An index of -1 means neither an object nor a line is under the cursor, so nothing is
		// deleted.
		if (index == -1) return;
		
		// Delete Layer
		layerDoc.deleteLayer(index);
		pickView.drawLines(layerDoc.lineSet);
	}
	
	// Add Point
	public void addPoint()
	{
		layerDoc.pickType = layerDoc.ADDPOINT;
	}
	
	// Delete Point
	public void deletePoint()
	{
		layerDoc.pickType = layerDoc.DELETEPOINT;
	}
	
	// Move Multiple Point------------------------
	public void movePoint()
	{
		layerDoc.pickType = layerDoc.MOVEPOINT;
		// Clears any earlier selection so that a new group of points to move is collected.
		layerDoc.pointdoc.mpoints.clear();
	}
	
	// Add Point Final
	public void point_final()
	{
		// In move-point mode with at least two points selected, the points are lined up and
		// committed. Otherwise the method needs at least two master points.
		if (layerDoc.pickType == layerDoc.MOVEPOINT &&	// move point
			layerDoc.pointdoc.mpoints.size() >= 2)
		{
			// Do Lineup
			layerDoc.pointdoc.lineUpPoint();
			
			layerDoc.point_final();
			
			// View
			pickView.drawLines(layerDoc.lineSet);	
			return;
		}
		
		String msg = null;
		if (layerDoc.points.size() == 0) 
		{
			// With no picks and no layer selected it returns silently; with no picks but a layer
			// selected it warns.
			if (layerDoc.layerIndex == -1) return;
			msg = "No master point";
		}
		else if (layerDoc.points.size() < 2)	msg = "Number of master points must be more than 2.";
		if (msg != null) {
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Add Point
		layerDoc.point_final();
		
		// View
		pickView.drawLines(layerDoc.lineSet);	
	}
	
	//---------------------------------------
	// Add Group Line (polyline, polygon)
	//---------------------------------------
	public void addGroupLine()
	{
		layerDoc.pickType = layerDoc.ADDOBJECT;
	}
	
	public void addObject(float x, float y)
	{
		// Draw Temp Point
		layerDoc.points.add(new Point(x, y));	
		pickView.drawLineMark(layerDoc.points);
		requestFocus();
	}
	
	public void addObjectFinal()
	{		
		Frame frame = JOptionPane.getFrameForComponent(this);
		int np = layerDoc.points.size();

		// An object needs at least three points.
		if (np < 3)
		{
			String msg = "Number of master points must be more than 2.";
			JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Add Object
		boolean ok = layerDoc.addNewObject();
		if (ok) pickView.drawLines(layerDoc.lineSet);
	}

	//-------------------------------
	// Runs tracker
	//-------------------------------
	public void trackerParameters()
	{
		// Both tracker entry points share this lazy creation, so either one can be used first.
		if (trackerDoc == null)
		{
			Frame frame = JOptionPane.getFrameForComponent(this);
			trackerDoc = new TrackerDoc(frame, this);
		}

		trackerDoc.trackerParameters(this);
	}
	
	public void tracker() 
	{
		if (trackerDoc == null)
		{
			Frame frame = JOptionPane.getFrameForComponent(this);
			trackerDoc = new TrackerDoc(frame, this);
		}
		
		// Switches to tracker mode so that later clicks arrive at tracker(trace, time,
		// isRightBtn).
		layerDoc.pickType = layerDoc.TRACKER;

		// tracker
		trackerDoc.setTracker(this);
	}

	public void tracker(int trace, float time, boolean isRightBtn)
	{
		trackerDoc.tracker(trace, time, isRightBtn);
	
		// After the first click of a tracking run, the tracker checks the offset against this
		// view.
		if (trackerDoc.nClick == 1)
			trackerDoc.checkOffset(this);
	}
	
	public void trackerFinished()
	{
		// build layer
		boolean ok = trackerDoc.buildLayer(layerDoc);
		
		// draw lines
		if (ok) pickView.drawLines(layerDoc.lineSet);
	}

	// from trackerDoc
	public void trackerUpdate(double[] xArray, double[] zArray, int np)
	{
		// The tracker's three updates draw a temporary path, draw one temporary point, or clear
		// the temporary drawing.
		pickView.drawTempPolyLine(xArray, zArray, np);
	}

	public void trackerUpdate(int trace, float time)
	{
		pickView.drawTempPoint(trace, time);
	}

	public void trackerUpdate()
	{
		pickView.clearTempLine();
	}

	// ---------------------------------------
	// Smooth Layer
	// ---------------------------------------
	public void smoothLayer()
	{		
		layerDoc.pickType = layerDoc.SMOOTHLINE;		
	}
	
	public void smoothLayer(float x, float y) // get mouse press
	{			
		//--------------
		// Smooth Layer
		//--------------
		// Check Point
		int index = layerDoc.findLineIndex(x, y);
		if (index == -1) return;
		
		Line line = layerDoc.getLayer(index);
		// The smoothing half-width uses integer division; for example, 7 points gives 3.
		layerDoc.smoothLine(line, parms.lineSmoothPoints/2);
		
		// Draw
		pickView.drawLines(layerDoc.lineSet);
	}
	
	// on/off layers
	public void onOffLine()
	{
		// Layers are shown while the toggle is not selected.
		pickView.onOffLayers(!toolBar.onOffStrandButton.isSelected());
	}
		
	//=======================
	// Non Function State
	//=======================
	
	public void nonFunction()
	{
		// Remove Temp Line
		pickView.clearTempLine();
		
		// Clear Picks if needed
		layerDoc.clearTempPoints();
		
		// Non-function
		layerDoc.pickType = layerDoc.NONFUNCTION;		
	}
	
	// Draw Point Line
	public void drawPointLine(ArrayList points, ArrayList mpoints)
	{
		pickView.drawLineMark(points, mpoints);
	}
	
	// Draw Point Line4 Picking
	public void drawPointLine4(ArrayList points)
	{
		pickView.drawLineMark4(points);
	}
	
	// Undo
	public void undo()
	{
		// getUndoSet reports whether a state was restored; temporary picks are cleared so they do
		// not attach to the restored lines.
		if (layerDoc.getUndoSet())
		{
			layerDoc.clearTempPoints();
			pickView.drawLines(layerDoc.lineSet);	
		}
	}
	
	// Redo
	public void redo()
	{
		if (layerDoc.getRedoSet())
		{
			layerDoc.clearTempPoints();
			pickView.drawLines(layerDoc.lineSet);	
		}
	}
	
	//==============================================
	// Transformation
	//===============================================	
	private boolean isRunning = false;
	
	/**
	 * Steps forward one shot at a time on a worker thread. invokeAndWait makes each image finish
	 * drawing on the event thread before the next step. At the last shot the fast-next button is
	 * disabled until fastStop runs.
	 */
	public void fastnext()
	{
		Thread appThread = new Thread() {
			public void run()
			{
				try {
					isRunning = true;
					PlotRenderer plotRenderer = new PlotRenderer();
					// The loop ends when fastStop clears isRunning, when the last shot is reached,
					// or when an exception is thrown. An exception ends the loop and is reported.
					while (isRunning)
					{
						if (!doc.nextShot(1))
						{
							toolBar.fnextButton.setEnabled(false);
							break;
						}
						SwingUtilities.invokeAndWait(plotRenderer);
					}
				}
				catch (Exception e) {
					reportStepError(e);
				}
			}
		};
		appThread.start();
	}
	
	/**
	 * Clears the flag at once on the worker thread, then on the event thread restores the buttons
	 * through fastStop and shows the error.
	 */
	private void reportStepError(Exception e)
	{
		isRunning = false;
		// invokeAndWait wraps what the redraw throws, so the message is its cause's.
		final Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				fastStop();
				Frame frame = JOptionPane.getFrameForComponent(ModelBuilderView.this);
				JOptionPane.showMessageDialog(frame, t.getMessage(),  "Error", JOptionPane.ERROR_MESSAGE);
			}
		});
	}
	
	/**
	 * One instance is reused for every step of a fast run.
	 */
	private class PlotRenderer implements Runnable {
		public void run()
		{
			updateSegyImage();
		}
	}
	
	/**
	 * Mirror of fastnext, stepping backward and disabling the fast-previous button at the first
	 * shot.
	 */
	public void fastprev()
	{
		Thread appThread = new Thread() {
			public void run()
			{
				try {
					isRunning = true;
					PlotRenderer plotRenderer = new PlotRenderer();
					while (isRunning)
					{
						if (!doc.prevShot(1))
						{
							toolBar.fprevButton.setEnabled(false);
							break;
						}
						SwingUtilities.invokeAndWait(plotRenderer);
					}
				}
				catch (Exception e) {
					reportStepError(e);
				}
			}
		};
		appThread.start();
	}
		
	/**
	 * Re-enables both fast buttons, including one that was disabled when a run reached the end.
	 */
	public void fastStop()
	{
		isRunning = false;
		toolBar.fprevButton.setEnabled(true);
		toolBar.fnextButton.setEnabled(true);
	}
	
	public void nextShot()
	{
		try {
			// Disabled during the step to block repeated clicks; updateSegyImage re-enables it on
			// success and the catch re-enables it on error, so when nextShot returns false it
			// stays disabled.
			toolBar.nextButton.setEnabled(false);
			
			// The step size comes from the toolbar interval field.
			int n = toolBar.getInterval();
			boolean ok = doc.nextShot(n);

			if (ok)	updateSegyImage();			
		}
		catch (Exception e)
		{
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame, e.getMessage(),  "Error", JOptionPane.ERROR_MESSAGE);
			toolBar.nextButton.setEnabled(true);
		}
	}
	
	public void previousShot()
	{
		try {
			toolBar.prevButton.setEnabled(false);
			
			int n = toolBar.getInterval();
			boolean ok = doc.prevShot(n);

			if (ok) updateSegyImage();
		}
		catch (Exception e)
		{
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame, e.getMessage(),  "Error", JOptionPane.ERROR_MESSAGE);
			
			toolBar.prevButton.setEnabled(true);
		}
	}

	public void ampUp()
	{
		if (splot != null)
			splot.updateAmplitude((float)1.25);
	}
	
	public void ampDown()
	{
		if (splot != null)
			splot.updateAmplitude((float)0.8);
	}

	public void zoomInz()
	{
		if (doc.segyType == 0)
		{
			mplot.zoomInV();
		}
		else
		{
			// In a gather, zooming in vertically scales inches per second by 5/4, while zooming in
			// horizontally scales traces per inch by 0.8; for example, 10 traces per inch becomes
			// 8. In a points model the grid plot zooms instead.
			parms.transformation_inchesPerSecond *= 5.0/4.0;
			splot.updateTransformation(parms.transformation_tracesPerInch, parms.transformation_inchesPerSecond);
		}
	}
	
	public void zoomOutz()
	{
		if (doc.segyType == 0)
		{
			mplot.zoomOutV();
		}
		else
		{
			parms.transformation_inchesPerSecond *= 0.8F;
			splot.updateTransformation(parms.transformation_tracesPerInch, parms.transformation_inchesPerSecond);
		}
	}
	
	public void zoomInh()
	{
		if (doc.segyType == 0)
		{
			mplot.zoomInH();
		}
		else
		{
			parms.transformation_tracesPerInch *= 0.8F;
			splot.updateTransformation(parms.transformation_tracesPerInch, parms.transformation_inchesPerSecond);
		}
	}
	
	public void zoomOuth()
	{
		if (doc.segyType == 0)
		{
			mplot.zoomOutH();
		}
		else
		{
			parms.transformation_tracesPerInch *= 5.0/4.0;
			splot.updateTransformation(parms.transformation_tracesPerInch, parms.transformation_inchesPerSecond);
		}
	}
	
	public void goSequence()
	{
		try
		{
			int n = toolBar.getSequence();
			// The sequence is one-based and is checked against nShot before being converted; for
			// example, 1 becomes gotoShot(0).
			if (n < 1 || n > doc.sgyInfo.nShot)
				throw new Exception("Sequence is out of range");

			doc.gotoShot(n-1);
			updateSegyImage();
		}
		catch (Exception e)
		{
			
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame, e.getMessage(),  "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void goOffset()
	{
		try
		{
			// Uses the float overload of gotoShot, which navigates by offset value instead of by
			// index.
			float f = toolBar.getOffset();
			doc.gotoShot(f);
			updateSegyImage();
		}
		catch (Exception e)
		{
			
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame, e.getMessage(),  "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// Implement LayerDoc.Listener---------------------------------	
	public void statusUpdate(String msg)
	{
		statusBar.setText(msg);
	}
	
	public void statusUpdate(float v)
	{
		statusBar.setProgressValue(v);
	}
	
	public void statusUpdate(float v, String msg)
	{
		statusBar.setText(msg);
		statusBar.setProgressValue(v);
	}
	
	public void statusUpdate(float x, float y, String msg)
	{
		// Prefixes the message with the pointer coordinates, formatted by the shared "Distance"
		// formatter.
		DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
		msg = " Mouse Pointer At  ( " + format.format(x) + " , " + format.format(y) + " )    " + msg;
		
		statusBar.setText(msg);
	}
	
	// KeyListener Interface Methods =============================================
	public void keyPressed(KeyEvent ke)
	{
		if(ke.getKeyCode()== KeyEvent.VK_BACK_SPACE || ke.getKeyCode()== KeyEvent.VK_DELETE)
		{
			removeLastPoint();
		}
	}
	
	public void keyReleased(KeyEvent ke){}	
	public void keyTyped(KeyEvent ke){}
	
	// Remove Last Points from points / picks array
	private void removeLastPoint()
	{	
		// In move-point mode the last selected point is removed and both lists are redrawn; in any
		// other mode the last master point is removed.
		if (layerDoc.pickType == layerDoc.MOVEPOINT)	// move point
		{
			if (layerDoc.pointdoc.mpoints.size() > 0)
			{
				layerDoc.removeLastPoint1();
				drawPointLine(layerDoc.points, layerDoc.pointdoc.mpoints);
			}
		}
		else
		{
			layerDoc.removeLastPoint();
			pickView.drawLineMark(layerDoc.points);
		}
	}
	
	public void setFrameTitle()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		
		// File Name
		String title = "ModelBuilder - ";
		// Types 0 and 3 show the points file, other types the SEG-Y file, and the name of a loaded
		// layer file is appended.
		if (doc.segyType == 0 || doc.segyType == 3)
			title += doc.pointsFileName;
		else
			title += doc.segyFileName;
		
		if (layerDoc != null && layerDoc.filedoc.fileName != null)
		{
			File file = new File(layerDoc.filedoc.fileName);
			title += "  |  " + file.getName();
		}
		frame.setTitle(title);
	}
	
	// Pre-migration
	public void preMig()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		
		// Migration needs at least one picked layer.
		if (layerDoc.getLayerCount() == 0)
		{
			String msg = "No Picked Line";
			JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
						
		PreMigDialog d = new PreMigDialog(frame, this);
		d.pack();
		WindowUtil.show(frame, d);
	}
	
	// tomo
	public void tomo()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		
		if (layerDoc.getLayerCount() == 0)
		{
			String msg = "No Picked Group Line";
			JOptionPane.showMessageDialog(frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Information
		String msg = doc.getGroupPointsInformation(layerDoc);
		// After the user confirms, tomography runs synchronously on the calling thread through a
		// PreMigDialog that is never shown, and the dialog is disposed afterward.
		int reply = JOptionPane.showConfirmDialog(frame, msg, "Tomography", JOptionPane.OK_CANCEL_OPTION);
		if (reply != JOptionPane.OK_OPTION) return;
		
		// Run Tomography
		PreMigDialog d = new PreMigDialog(this);
		d.runTomo();
		
		d.dispose();
		d = null;
	}

	// from trackerDoc
	public void propertyChange(PropertyChangeEvent evt)
	{
		String prop_name = evt.getPropertyName();

		Object oldValue = evt.getOldValue();
		Object newValue = evt.getNewValue();

		// Events with a null name are ignored, and only "TrackerParametersUpdate" is acted on.
		if( prop_name == null)
			return;

		if( prop_name.equals("TrackerParametersUpdate"))
		{
			saveTracekerParameters(parms);
		}
	}

	/**
	 * Copies the tracker settings from trackingPicker into parms and saves them, so the next load
	 * of this parameter file restores them.
	 */
	private void saveTracekerParameters(PlotParameters parms)
	{
		parms.trackerTraceLen = trackerDoc.trackingPicker.trackerTraceLen;
		parms.trackerStep = trackerDoc.trackingPicker.trackerStep;
		parms.trackerWindow = trackerDoc.trackingPicker.trackerWindow;
		parms.trackerTraces = trackerDoc.trackingPicker.trackerTraces;
		parms.trackerType = trackerDoc.trackingPicker.trackerType;
		parms.save();
	}
}
