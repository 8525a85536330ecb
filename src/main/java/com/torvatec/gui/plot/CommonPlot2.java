/*
 * Draws a two-dimensional plot of a shape layer (horizontal x, vertical z) with axes on up to four
 * sides, a title and axis labels, an optional grid, scrollbars and zoom tools. The buildView
 * overloads store flags and then pass to the seven-argument buildView. That method fixes the model
 * range, builds the model-to-device transformation and calls updateView, which rebuilds every
 * axis, label, grid and annotation. Zoom methods share xScale, yScale, wSize and hSize to track
 * magnification, and a resize listener rescales by the ratio of new to old size. buildView must
 * run before updateView, updateTitle or any zoom, because _tr, _deviceSpace and northplot are
 * created there.
 */
package com.torvatec.gui.plot;

import com.torvatec.FileNameManager;
import com.quavilio.jcarnac2d.axes.cgAxisView;
import com.quavilio.jcarnac2d.axes.cgGridShape;
import com.quavilio.jcarnac2d.axes.renderers.cgAxisRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgGridRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgMajorMinorAxisRenderer;
import com.quavilio.jcarnac2d.axes.renderers.cgMajorMinorGridRenderer;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.models.cgContainerModel;
import com.quavilio.jcarnac2d.model.shapes.cgLine;
import com.quavilio.jcarnac2d.model.shapes.cgRectangle;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jcarnac2d.util.cgTransformation;
import com.quavilio.jcarnac2d.view.cgLabelView;
import com.quavilio.jcarnac2d.view.cgPlot;
import com.quavilio.jcarnac2d.view.cgPlotView;
import com.quavilio.util.axes.CyclicMajorMinorTickGenerator;
import com.quavilio.util.axes.TickGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Subclasses add data by supplying a cgShapeListLayer to buildView or addLayerModel and drive zoom
 * through the protected rectangle and T-line methods.
 */
public class CommonPlot2 extends cgPlot
{
	
	// plot view
	protected cgPlotView _plotView;
	
	// model used by the view
	protected cgContainerModel _model;
	
	// shape layer used by the model
	protected cgShapeListLayer _layer;
	
	/**
	 * Starts as the unit rectangle from initPlot; buildView and oneByone overwrite it in place
	 * with the current x/z range.
	 */
	private cgRect _modelSpace;
	/**
	 * Rebuilt from viewW and viewH on every updateView.
	 */
	private cgRect _deviceSpace;
	/**
	 * The same object is handed to the plot view and to all four axis views, and updateView resets
	 * it rather than replacing it.
	 */
	private cgTransformation _tr;

	// annotations for the plot
	private cgAxisView haxisN; // axe x in north
	private cgAxisView haxisS; // axe x in south
	private cgAxisView vaxisE; // axe z in east
	private cgAxisView vaxisW; // axe z in west
	
	/**
	 * Device size in pixels; setNewBounds replaces it with the view's real size and scales by the
	 * ratio.
	 */
	public float viewW = 500f;
	public float viewH = 500f;

	/**
	 * x may run backwards (_xMin greater than _xMax); tick generation, getModelX and
	 * scaleRectangle each branch on that case.
	 */
	protected float _xMax;
	protected float _xMin;
	protected float _zMax; 
	protected float _zMin; 
	
	// scaling Z factor
	protected float xScale= 1f; 
	/**
	 * Reciprocal of the accumulated magnification: each zoomIn halves it and each zoomOut doubles
	 * it, so two zoomIns leave 0.25, and fit scales by that value to undo them.
	 */
	protected float yScale= 1f;		
	
	/**
	 * Title font size in points, used by updateView for the title and label font.
	 */
	protected int labelSize = 8;
	/**
	 * Pixel thickness of the horizontal axis strips; it is also added twice to the axis width.
	 */
	protected int axisLabel = 40;
	/**
	 * Extra pixels added to the width of both vertical axis strips.
	 */
	protected int wordWidth = 15;
	
	protected boolean hasGrid = false;
	protected boolean hasScrollbar= true;
	protected boolean hasScrollbarH= true;
	
	// data display from the top to the bottom
	protected boolean isReverse= true; 

	/**
	 * Rebuilt on each updateView; it stays in _layer only while hasGrid is true.
	 */
	private cgGridShape grid;
	
	private cgGraphicAttribute rectangleAttr;
	//zoom rectangle
	protected cgShapeListLayer rectangleLayer;
	private cgRectangle tempRectangle; //zoom rectangle
	/**
	 * Both non-zero means a rectangle zoom is active; the fixed-factor zoom methods then do
	 * nothing until fitRectangle clears them.
	 */
	private float wSize=0, hSize=0; //save view size before scale
	/**
	 * Drag anchor in model coordinates; scaleRectangle may swap these with the current point so
	 * the anchor is the lower corner.
	 */
	private float recX0, recY0; 
	/**
	 * TLine0 marks the anchor, TLine1 joins anchor to pointer, TLine2 marks the pointer; the marks
	 * are vertical segments 2*dz tall.
	 */
	private cgLine TLine0, TLine1, TLine2;
	
	/**
	 * Cleared by setEditAxis, after which updateView uses the stored start and step for any axis
	 * whose step is positive.
	 */
	protected boolean autoAxis = true;
	
	// = true, south axis uses fixed centered ticks
	protected boolean centered = false;
	
	// setEditAxis
	private float hStart, hStep, vStart, vStep;
	/**
	 * Minor tick counts for the manual axes; setEditAxis turns zero into 4.
	 */
	private int nhMimTick, nvMimTick;
	
	//minor tick
	public boolean hasMimTick= true;
	
	// axis and title labels
	private String vLabel, hLabel, topLabel;
	
	/**
	 * Each false flag puts an empty cgPlot on that side instead of an axis.
	 */
	public boolean hasNAxis= true, hasSAxis= true, hasWAxis= true, hasEAxis= true;
	public int vLabelLocation = 1; //1 East, 2 West
	
	//grid
	public int hvGridLine= 0; //0-h and v, 1-vertical, 2-horizontal 
	/**
	 * Any value other than 1 or 2 gives both major and minor grid lines.
	 */
	public int majorMinorGridLine= 0; //0-major and minor, 1-major, 2-minor
	public float majorLineW= 1.5f, minorLineW= 1.0f;
	
	/**
	 * Only the vertical axes switch to the one-decimal format; horizontal axes always use the
	 * number format.
	 */
	public int tickTextType = 0;		//0-number format, otherwise one decimal
	
	
	/**
	 * Kept so updateTitle can swap the North annotation; it is null until buildView runs, so
	 * updateTitle before then throws a NullPointerException.
	 */
	private cgPlot northplot = null;
	/**
	 * Title and label font attribute from the last updateView, reused by updateTitle.
	 */
	private cgGraphicAttribute attr = null;
	
	
	public CommonPlot2()
	{
		initPlot();
	}
	
	/**
	 * Drops the references; any later call that uses _model, _layer or the transformation throws a
	 * NullPointerException.
	 */
	public void dispose()
	{
		_plotView = null;
		_model = null;
		_layer = null;
		_modelSpace = null;
		_deviceSpace = null;
		_tr = null;	

		haxisN = null;
		haxisS = null;
		vaxisE = null;
		vaxisW = null;
		
		grid = null;
		rectangleLayer = null;
		rectangleAttr = null;
		tempRectangle = null;
		
		TLine0 = TLine1 = TLine2 = null;
		vLabel = null;
		hLabel = null;
		topLabel = null;
	}
	
	/**
	 * The resize listener on the plot view is what keeps the drawing scaled to its window.
	 */
	private void initPlot()
	{
		_plotView = new cgPlotView();
		_model = new cgContainerModel();
		_layer = new cgShapeListLayer();
		_modelSpace = new cgRect(0, 0, 1, 1);
		
		_plotView.addComponentListener(new UpdateViewPlot());
	}
	
	protected void setViewSize(float width, float height)
	{
		viewW = width;
		viewH = height;
	}
	
	/**
	 * Only swaps the field; the model keeps whatever layer it already had until buildView removes
	 * and reinserts _layer.
	 */
	protected void setLayerModel(cgShapeListLayer layer)
	{
		_layer = layer;
	}
	
	/**
	 * Detaches and empties the old layer first, so the previous layer loses its shapes; the grid
	 * is moved into the new layer only when enabled.
	 */
	protected void addLayerModel(cgShapeListLayer layer)
	{
		removeLayerModel();
		_layer = layer;
		if(hasGrid && grid != null)
			_layer.addShape(grid);
		_model.insertLayer(_layer, 0);
	}
	
	/**
	 * Besides detaching the layer, this removes every shape from it.
	 */
	protected void removeLayerModel()
	{
		if(_layer != null)
		{
			_model.removeLayer(_layer);
			clearShapes();
		}
	}
	protected void clearShapes()
	{
		_layer.removeAllShapes();
	}
	
	public void addLayer(cgShapeListLayer layer)
	{
		if(_model == null) return;
		_model.addLayer(layer);
	}
	public void insertLayer(cgShapeListLayer layer, int i)
	{
		_model.insertLayer(layer, i);
	}
	public void removeLayer(cgShapeListLayer layer)
	{
		if(_model == null) return;
		_model.removeLayer(layer);
	}
	/**
	 * Walks from the top index down to 1 so indices stay valid while removing; index 0, where
	 * buildView and addLayerModel insert the data layer, is kept. With three layers, indices 2 and
	 * 1 go. The rectangle layer is dropped, so initRectangle or initTLine recreates it.
	 */
	public void removeAllLayer()
	{
		if(_model == null) return;
		int n = _model.getLayerNumber();
		for(int i = n-1; i > 0; i--)
		{
			cgShapeListLayer layer = (cgShapeListLayer)_model.getLayer(i);
			_model.removeLayer(layer);
		}
		rectangleLayer = null;
	}
	
	protected void reverseModel(boolean reverse)
	{
		isReverse = reverse;
	}
	
	protected void setParameters(boolean grid, boolean scroollbar, int labelSize, int axisLabel)
	{
		hasGrid = grid;
		hasScrollbar = scroollbar;
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
	}

	/**
	 * Every overload sets some of the flags or the layer and ends in the seven-argument buildView.
	 */
	protected void buildView(cgShapeListLayer layer,
			boolean grid, boolean scroollbar, int labelSize, int axisLabel,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		_layer = layer;
		hasGrid = grid;
		hasScrollbar = scroollbar;
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}
		
	protected void buildView(
			boolean grid, boolean scroollbar, int labelSize, int axisLabel,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		hasGrid = grid;
		hasScrollbar = scroollbar;
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(
			int labelSize, int axisLabel,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		this.labelSize = labelSize;
		this.axisLabel = axisLabel;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}
	
	protected void buildView(
			boolean grid, boolean scroollbar,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		hasGrid = grid;
		hasScrollbar = scroollbar;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}

	protected void buildView(cgShapeListLayer layer,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		_layer = layer;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}	

	/**
	 * Uses a single space as the title.
	 */
	protected void buildView(
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, " ");
	}

	protected void buildView(boolean grid,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel) 
	{
		hasGrid = grid;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel);
	}
	
	protected void buildView(boolean grid,
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel, String topLabel) 
	{
		hasGrid = grid;
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);
	}
	
	/**
	 * Reuses the labels stored by the last labelled build; before one, they are null.
	 */
	protected void buildView(
			float xMin, float zMin, float xMax, float zMax) 
	{
		buildView(xMin, zMin, xMax, zMax, vLabel, hLabel, topLabel);		
	}

	protected void buildView(
			float xMin, float zMin, float xMax, float zMax,
			String vLabel, String hLabel, String topLabel) 
	{
		// Only x is rounded to whole numbers, and rounding happens before the equality test: 2.2
		// and 2.4 both become 2 and are then widened to 1..3.
		_xMin = Math.round(xMin);
		_xMax = Math.round(xMax);
		_zMin = zMin;
		_zMax = zMax;
		
		if(_xMin == _xMax)
		{
			_xMin = _xMin - 1;
			_xMax = _xMax + 1;
		}
		// A flat z range is widened by one each side, so 5..5 becomes 4..6, keeping tick steps and
		// scale ratios free of division by zero.
		if(_zMin == _zMax)
		{
			_zMin = _zMin - 1;
			_zMax = _zMax + 1;
		}

		this.vLabel = vLabel;
		this.hLabel = hLabel;
		this.topLabel = topLabel;
		
		_deviceSpace = new cgRect(0, 0, viewW, viewH);
		// cgRect is built from the two corners (min x, min z, max x, max z), not from a width and
		// height.
		_modelSpace.setRect(new cgRect(_xMin, _zMin, _xMax, _zMax));
		_tr = new cgTransformation(_modelSpace, _deviceSpace, isReverse, false);
		
		_model.setBoundingBox(_modelSpace);
		// Removing before inserting keeps the layer from appearing twice when buildView is called
		// again.
		_model.removeLayer(_layer);
		_model.insertLayer(_layer, 0);
		_plotView.setModel(_model);
		_plotView.setTransformation(_tr);
		
		setRectangleModel();
		
		updateView();
	}
	
	/**
	 * Rebuilds all axes, labels, grid and annotations from the current range and flags; it needs
	 * the _tr created in buildView.
	 */
	protected void updateView()
	{
		_deviceSpace = new cgRect(0, 0, viewW, viewH);
		_tr.setTransformation(_modelSpace, _deviceSpace, isReverse, false);

		int axisW, axisH;
		// For x from 0 to 100 and axisLabel 40 this gives 180 pixels; axisH is the truncated z
		// range, with zero raised to 1.
		axisW = (int)Math.abs((_xMax - _xMin)) + axisLabel + axisLabel;
		axisH = (int) (_zMax - _zMin);
		if(axisH == 0) axisH = 1;
			
		double startHTick, startVTick;
		startHTick = (int)_xMin;
		startVTick = (int)_zMin;
		// Default major step is a fifth of the range truncated: 0..100 gives 20, while 0..3 gives
		// 0, which the check below turns into 1.
		double majorHTick = (int)(Math.abs(_xMax - _xMin)/5.0f);
		double majorVTick = (int)((_zMax - _zMin)/5.0f);
		
		//minor tick
		int minorHMimTick = 4;
		int minorVMimTick = 4;
		if(!autoAxis)
		{
			if(hStep > 0)
			{
				startHTick = (double)hStart;
				majorHTick = (double)hStep;
				minorHMimTick = nhMimTick;
			}
			if(vStep > 0)
			{
				startVTick = (double)vStart;
				majorVTick = (double)vStep;
				minorVMimTick = nvMimTick;
			}
		}
		else
		{
			// ranges within (-1, 1) use fractional ticks
			if(Math.abs(_xMax) < 1 && Math.abs(_xMin) < 1)
			{
				startHTick = (double)_xMin;
				majorHTick = (double)(Math.abs(_xMax - _xMin)/5.0f);
			}
			if(Math.abs(_zMax) < 1 && Math.abs(_zMin) < 1)
			{
				startVTick = (double)_zMin;
				majorVTick = (double)((_zMax - _zMin)/5.0f);
			}
		}
		// Steps under 0.0001 fall back to 1.
		if(majorHTick < 0.0001) majorHTick = 1;
		if(majorVTick < 0.0001) majorVTick = 1;
		
		if(!hasMimTick)
		{
			minorHMimTick = 0;
			minorVMimTick = 0;
		}
		
		NumberFormat nf = NumberFormat.getInstance();
		DecimalFormat df = new DecimalFormat("0.0");
		
		cgGraphicAttribute majorAttr = new cgGraphicAttribute();
       	majorAttr.setLineWidth(1.5f);
       	cgGraphicAttribute minorAttr = new cgGraphicAttribute();
       	minorAttr.setLineWidth(1.0f);

     // major minor axis
		cgAxisRenderer ar = null, arD = null;

		// "window" has its own renderer settings; any other osName uses the linux ones.
		if(FileNameManager.osName.equalsIgnoreCase("window"))
		{
			ar = new cgMajorMinorAxisRenderer(10, 15, 3, 4, 12, 3, 0, false, 
						majorAttr, minorAttr, minorAttr, nf, nf);
		
			arD = new cgMajorMinorAxisRenderer(10, 15, 3, 4, 12, 3, 0, false, 
					majorAttr, minorAttr, minorAttr, df, df);
		}
		else
		{
			ar = new cgMajorMinorAxisRenderer(10, 11, 3, 4, 12, 3, 0, false, 
					majorAttr, minorAttr, minorAttr, nf, nf);
	
			arD = new cgMajorMinorAxisRenderer(10, 11, 3, 4, 12, 3, 0, false, 
				majorAttr, minorAttr, minorAttr, df, df);
		}

		// For forward x the generator starts at _xMin; startHTick, and so a manual hStart, is
		// passed only when x runs backwards, with a negated step.
		TickGenerator htgN = null;
		if(_xMin < _xMax)
			htgN = new CyclicMajorMinorTickGenerator(_xMin, majorHTick, minorHMimTick);
		else
			htgN = new CyclicMajorMinorTickGenerator(_xMax, majorHTick, startHTick,
						-majorHTick, minorHMimTick);

        haxisN = new cgAxisView(1, _xMin, _xMax, htgN, ar);        
        haxisN.setPreferredSize(new Dimension(axisW, axisLabel));
		haxisN.setTransformation(_tr);
		
		TickGenerator htgS = null;
		if(_xMin < _xMax)
			htgS = new CyclicMajorMinorTickGenerator(_xMin, majorHTick, minorHMimTick);
		else
			htgS = new CyclicMajorMinorTickGenerator(_xMax, majorHTick, startHTick,
						-majorHTick, minorHMimTick);
	    
		// Centred mode replaces the south tick generator and renderer with fixed ones, ignoring
		// the range-based ticks built above.
		if(centered)
		{
			htgS = new CyclicMajorMinorTickGenerator(0.5d, 1.0d, 1.0d, 1.0d, 0, 0.0d, 0.0d);
			cgMajorMinorAxisRenderer ar0 = new cgMajorMinorAxisRenderer(
					0, 0, 0, 0, 0, 0, 0, false, nf, nf);
			haxisS = new cgAxisView(2, _xMin, _xMax, htgS, ar0);
		}
		else
		{
			haxisS = new cgAxisView(2, _xMin, _xMax, htgS, ar);
		}
       
        // With axisLabel 40 the south strip is 30 pixels tall; with 20 it is 24.
        if(axisLabel > 30)
        {
        	haxisS.setPreferredSize(new Dimension(axisW, axisLabel-10));
        }
        else 
        	haxisS.setPreferredSize(new Dimension(axisW, axisLabel+4));
	 
        haxisS.setTransformation(_tr);
								
		TickGenerator vtgW = new CyclicMajorMinorTickGenerator(startVTick, majorVTick, minorVMimTick);
		if(tickTextType == 0)
			vaxisW = new cgAxisView(3, _zMin, _zMax, vtgW, ar);
		else
			vaxisW = new cgAxisView(3, _zMin, _zMax, vtgW, arD);
		// With axisLabel 40 and wordWidth 15 each vertical axis strip is 55 pixels wide.
		vaxisW.setPreferredSize(new Dimension(axisLabel+wordWidth, axisH));
		vaxisW.setTransformation(_tr);
		
		TickGenerator vtgE = new CyclicMajorMinorTickGenerator(startVTick, majorVTick, minorVMimTick);
		if(tickTextType == 0)
			vaxisE = new cgAxisView(4, _zMin, _zMax, vtgE, ar);
		else
			vaxisE = new cgAxisView(4, _zMin, _zMax, vtgE, arD);
		
		vaxisE.setPreferredSize(new Dimension(axisLabel+wordWidth, axisH));
		vaxisE.setTransformation(_tr);
		
		// NORTH title
		attr = new cgGraphicAttribute();
		attr.setFont(new Font("Times New Roman", Font.PLAIN, labelSize));
        cgLabelView titleLabel = new cgLabelView(topLabel, cgLabelView.NORTH);
        if(FileNameManager.osName.equalsIgnoreCase("window"))
        	titleLabel.setPreferredSize(new Dimension(axisW, 20));
        else if(FileNameManager.osName.equalsIgnoreCase("linux"))
        	titleLabel.setPreferredSize(new Dimension(axisW, 14));
        else
        	titleLabel.setPreferredSize(new Dimension(axisW, 16));
        
		titleLabel.setLabelAttribute(attr);        
        // SOUTH horizontal title
        cgLabelView hlabel = new cgLabelView(hLabel, cgLabelView.SOUTH);
        // A null horizontal label gets a one-pixel strip and no font attribute.
        if(hLabel == null)
        {
        	hlabel.setPreferredSize(new Dimension(axisW, 1));
        }
        else
        {
        	if(FileNameManager.osName.equalsIgnoreCase("window"))
        		hlabel.setPreferredSize(new Dimension(axisW, 20));
        	else if(FileNameManager.osName.equalsIgnoreCase("linux"))
        		hlabel.setPreferredSize(new Dimension(axisW, 14));
        	else
        		hlabel.setPreferredSize(new Dimension(axisW, 16));
        	hlabel.setLabelAttribute(attr);
        }
        // WEST vertical title
        cgLabelView vlabel = new cgLabelView(vLabel, cgLabelView.WEST);
        if(FileNameManager.osName.equalsIgnoreCase("window"))
        	vlabel.setPreferredSize(new Dimension(20, axisH));
        else if(FileNameManager.osName.equalsIgnoreCase("linux"))
        	vlabel.setPreferredSize(new Dimension(14, axisH));
        else
        	vlabel.setPreferredSize(new Dimension(16, axisH));

		vlabel.setLabelAttribute(attr);  
				
		// annotation plots for each side
		cgPlot southplot=null, westplot=null, eastplot=null;
		
		// Without a north axis the title becomes the north plot itself; with one, it is added as
		// an annotation of the axis plot.
		if(hasNAxis) northplot = new cgPlot(haxisN); 
		else northplot = new cgPlot(titleLabel); 
				
		if(hasSAxis) southplot = new cgPlot(haxisS); 
		else southplot = new cgPlot();
		 
		if(hasWAxis) westplot = new cgPlot(vaxisW); 
		else westplot = new cgPlot();
		
		if(hasEAxis) eastplot = new cgPlot(vaxisE); 
		else eastplot = new cgPlot();
		
		// plot annoate
		if(hasNAxis) northplot.addAnnotation("North", titleLabel);
		southplot.addAnnotation("South", hlabel);
		// Any value other than 1 puts the vertical label on the west.
		if(vLabelLocation == 1) eastplot.addAnnotation("East", vlabel);
		else westplot.addAnnotation("West", vlabel);
		
		//*****************************************************************
		//GRID
		//*****************************************************************
		cgGraphicAttribute aMajor = new cgGraphicAttribute();
		cgGraphicAttribute aMinor = new cgGraphicAttribute();
		aMajor.setLineColor(Color.gray);
		aMinor.setLineColor(Color.gray);
		aMinor.setLineWidth(minorLineW);
		aMajor.setLineWidth(majorLineW);
		
		cgGridRenderer gr = null;
		cgMajorMinorGridRenderer renderer;
		if(majorMinorGridLine == 1)
		{
			renderer = new cgMajorMinorGridRenderer(aMajor, null);
		}
		else if(majorMinorGridLine == 2)
		{
			renderer = new cgMajorMinorGridRenderer(null, aMinor);
		}
		else
		{
			renderer = new cgMajorMinorGridRenderer(aMajor, aMinor);
		}
		
		// The old grid leaves the layer before its replacement is built, so repeated updates do
		// not stack grids.
		if(grid != null) _layer.removeShape(grid);
		if(hvGridLine == 1)
		{
			grid = new cgGridShape(_modelSpace, vtgW, null, (cgGridRenderer)renderer);
		}
		else if(hvGridLine == 2)
		{
			grid = new cgGridShape(_modelSpace, null, htgN, (cgGridRenderer)renderer);
		}
		else
			grid = new cgGridShape(_modelSpace, vtgW, htgN, (cgGridRenderer)renderer);
		
		if(hasGrid) _layer.addShape(grid);

		// Clears the previous view and annotation plots so each rebuild starts from an empty
		// panel.
		removeAll();
		setView(_plotView);

		// adding annotation or decoration plots to the drawing area (north=top)
		addAnnotation("North", northplot, true);
		addAnnotation("South", southplot, true);
		addAnnotation("West", westplot, true);
		addAnnotation("East", eastplot, true);

		// The east scrollbar depends only on hasScrollbar; the south one also needs hasScrollbarH.
		if(hasScrollbar)
    	{
			if(hasScrollbarH) addScrollbar("South");
			addScrollbar("East");
    	}
				
		invalidate();
		validate();
	}
	
	/** update only title **/
	public void updateTitle(String title)
	{
		topLabel = title;
		int axisW;
			
		axisW = (int)Math.abs((_xMax - _xMin)) + axisLabel + axisLabel;
        cgLabelView titleLabel = new cgLabelView(topLabel, cgLabelView.NORTH);
        
        titleLabel.setPreferredSize(new Dimension(axisW, 20));
        
		titleLabel.setLabelAttribute(attr);
		
		northplot.removeAnnotation("North");
		northplot.addAnnotation("North", titleLabel);
		
		invalidate();
		validate();
	}

	/**
	 * Adds the current grid without changing hasGrid.
	 */
	public void addGrid()
	{
		if(hasGrid) _layer.addShape(grid);
	}
	/**
	 * Only stores the title; it appears on the next buildView, updateView or updateTitle.
	 */
	public void setTitle(String title)
	{
		topLabel = title;
	}
	/**
	 * Keeps hasGrid and the grid's presence in _layer in step; both methods do nothing before the
	 * first updateView builds a grid.
	 */
	public void setGrid()
	{
		if(grid == null) return;
		if(!hasGrid)
		{
			hasGrid = true;
			_layer.addShape(grid);
		}
	}
	public void removeGrid()
	{
		if(grid == null) return;
		if(hasGrid)
		{
			hasGrid = false;
			_layer.removeShape(grid);
		}
	}
	
	private void initScaler()
	{
		xScale= 1f; 
		yScale= 1f;
		wSize=0; hSize=0; //save view size before scale
	}
	
	// scale in middle view
	public void zoomIn()
	{
		zoomIn(false);
	}

	/**
	 * scaleTo(2, 2) doubles the drawing while xScale and yScale halve, keeping their product with
	 * the magnification at 1.
	 */
	public void zoomIn(boolean init)
	{
		if(wSize != 0 && hSize != 0) return;
		float x = 2, y = 2;
		xScale /= x;
		yScale /= y;
		scaleTo(x, y);
		
	}
	public void zoomOut()
	{
		if(wSize != 0 && hSize != 0) return;
		float x = 0.5f, y = 0.5f;
		xScale /= x;
		yScale /= y;
		scaleTo(x, y);
	}
	/**
	 * Same as zoomIn but horizontal only; zoomOutH is its inverse.
	 */
	public void zoomInH()
	{
		if(wSize != 0 && hSize != 0) return;
		float x = 2;
		xScale /= x;
		scaleTo(x, 1);
	}
	public void zoomOutH()
	{
		if(wSize != 0 && hSize != 0) return;
		float x = 0.5f;
		xScale /= x;
		scaleTo(x, 1);
	}
	
	
	/**
	 * With init true and no zoom it returns at once. Otherwise a rectangle zoom is undone by
	 * fitRectangle; a factor zoom is undone by scaling by the old xScale and yScale. When init is
	 * false one axis is also rescaled by the range ratio: x 0..200, z 0..100 on a 500 by 500 view
	 * gives yScale 2, so the call is scaleTo(1, 0.5).
	 */
	public void fit(boolean init)
	{
		if(init && xScale == 1 && yScale == 1)
			return;
		
		if(wSize != 0 && hSize != 0)
		{
			fitRectangle();
			return;
		}
		
		float x = xScale, y = yScale;
		xScale = 1;
		yScale = 1;
		if(!init)
		{
			if(Math.abs(_xMax-_xMin) > Math.abs(_zMax-_zMin))
			{
				yScale = ((Math.abs(_xMax-_xMin))/(_zMax-_zMin)*viewH/viewW);
				y = y/yScale;
			}
			else
			{
				xScale = (_zMax-_zMin)/Math.abs(_xMax-_xMin)*viewW/viewH;
				x = x/xScale;
			}
		}
		scaleTo(x, y);
	}
	
	// for resize
	public void setNewBounds()
	{
		// Runs on every resize; zero sizes before layout are skipped. Growing from 500 to 750
		// pixels gives factor 1.5, and viewW is updated before scaling so the next resize is
		// relative to it.
		int w=_plotView.getWidth(); //used to get width of plot. 
		int h=_plotView.getHeight();
		if(w<1 || h<1) return;
		float x = (float)w/viewW;
		float y = (float)h/viewH;

		viewW = w;
		viewH = h;
		
		scaleTo(x, y);
	}
	
	//*****************************************************************
	//ZOOM/SCALING RECTANGLE
	//*****************************************************************
	/** set model for zoom rectangle **/
	protected void setRectangleModel()
	{
		// Each call appends a new layer to the model and sets the dashed outline attribute used by
		// the rectangle and T lines.
		rectangleLayer = new cgShapeListLayer();
		_model.addLayer(rectangleLayer);
		
		rectangleAttr = new cgGraphicAttribute();
		rectangleAttr.setLineStyle(4);
		rectangleAttr.setFillStyle(2);
		rectangleAttr.setLineWidth(2);
		rectangleAttr.setLineColor(Color.black);
	}

	protected cgRect getRectangle()
	{
		if(tempRectangle==null) return null;
		return tempRectangle.getRectangle();
	}

	/**
	 * Only x is mapped through getModelX; y is stored as given.
	 */
	protected void initRectangle(float x, float y) //initial rectangle
	{
		x = getModelX(x);
		if(rectangleLayer == null)
			setRectangleModel();
		
		recX0 = x;
		recY0 = y;
	}
	
	protected void drawRectangle(float x, float y) // draw rectangle
	{
		x = getModelX(x);
		// A zero-size drag leaves the previous rectangle in place.
		if(x-recX0 == 0 && y-recY0 == 0) return;
		if(tempRectangle != null)
			rectangleLayer.removeShape(tempRectangle);
		
		tempRectangle = new cgRectangle(recX0, recY0, x, y);		
		tempRectangle.setAttribute(rectangleAttr);
		rectangleLayer.addShape(tempRectangle);
	}
	
	protected void clearRectangle() // clear rectangle
	{
		if(tempRectangle != null)
			rectangleLayer.removeShape(tempRectangle);
		tempRectangle = null;
	}
	
	protected void initTLine(float x, float y) //initial T line
	{
		x = getModelX(x);
		if(rectangleLayer == null)
			setRectangleModel();
		
		recX0 = x;
		recY0 = y;
		
		// One twentieth of the z range: 0..100 gives 5, so the mark spans 10 units.
		float dz = (_zMax-_zMin)/20;
		
		TLine0 = new cgLine(x, y+dz, x, y-dz);	
		TLine0.setAttribute(rectangleAttr);
		rectangleLayer.addShape(TLine0);
	}
	
	protected void drawTLine(float x, float y) // draw T line
	{
		x = getModelX(x);
		if(x-recX0 == 0 && y-recY0 == 0) return;
		if(TLine1 != null)
			rectangleLayer.removeShape(TLine1);
		
		TLine1 = new cgLine(recX0, recY0, x, y);
		TLine1.setAttribute(rectangleAttr);
		rectangleLayer.addShape(TLine1);
		
		if(TLine2 != null)
			rectangleLayer.removeShape(TLine2);
		
		float dz = (_zMax-_zMin)/20;
		
		TLine2 = new cgLine(x, y+dz, x, y-dz);	
		TLine2.setAttribute(rectangleAttr);
		rectangleLayer.addShape(TLine2);
	}
	
	protected void clearTLine() // clear T lines
	{
		if(TLine0 != null)
			rectangleLayer.removeShape(TLine0);
		TLine0 = null;
		
		if(TLine1 != null)
			rectangleLayer.removeShape(TLine1);
		TLine1 = null;
		
		if(TLine2 != null)
			rectangleLayer.removeShape(TLine2);
		TLine2 = null;
	}
	
	//get model X value for zoom
	protected float getModelX(MouseEvent me)
	{
		// Adds the scroll offset, then maps linearly across the full view width: x 0..100, width
		// 1000, pixel 250 gives 25. For reversed x the same formula yields decreasing values.
		int mx = me.getX() + _plotView.getViewPosition().x;
		Dimension d = _plotView.getLimits();

		float xV = 0.0f;
			xV = _xMin + (_xMax - _xMin)*mx/(float)d.getWidth();
		return xV;
	}
	
	/**
	 * For reversed x both branches return _xMin + _xMax - x, mirroring the point within the range:
	 * with _xMin 100 and _xMax 0, 30 becomes 70 and 80 becomes 20.
	 */
	protected float getModelX(float x)
	{
		if(_xMin < _xMax) return x;

		// reverse x
		float dx1, dx2;
		dx1 = x - _xMax;
		dx2 = _xMin - x; // rev +
		
		if(dx1 < dx2) x = _xMin - dx1;
		else x = _xMax + dx2;
		
		return x;
	}
	
	//get model Y value for zoom
	protected float getModelZ(MouseEvent me)
	{
		int my = me.getY() + _plotView.getViewPosition().y;
		Dimension d = _plotView.getLimits();
		
		float zV = 0.0f;
		// When reversed, the top row maps to _zMax.
		if(isReverse)
		{
			zV = _zMax - (_zMax - _zMin)*my/(float)d.getHeight();
		}
		else
		{
			zV = _zMin + (_zMax - _zMin)*my/(float)d.getHeight();
		}
		
		return zV;
	}

	/**
	 * Ignores drags under 0.0001 on either side, orders the corners and refuses zooms beyond 100
	 * times the full range before clamping. The first zoom records wSize as range times xScale:
	 * range 100 and selection 20..45 give xScale 4 and wSize 25. A second selection 5 wide then
	 * gives xScale 5, relative to the last one, and the view is centred on the selection's
	 * midpoint.
	 */
	protected void scaleRectangle(float x, float y) 
	{
		x = getModelX(x);

		if(Math.abs(x-recX0)<0.0001 || Math.abs(y-recY0)<0.0001) return;
		
		if(x < recX0)
		{
			float temp = x;
			x = recX0;
			recX0 = temp;
		}
		if(y < recY0)
		{
			float temp = y;
			y = recY0;
			recY0 = temp;
		}
		
		if(Math.abs(_xMax - _xMin)/Math.abs(x-recX0) > 100) return;
		if((_zMax - _zMin)/(y-recY0) > 100) return;
		
		if(_xMin < _xMax)
		{
			if(recX0 < _xMin) recX0 = _xMin;
			if(x > _xMax) x = _xMax;
		}
		else
		{
			if(recX0 < _xMax) recX0 = _xMax;
			if(x > _xMin) x = _xMin;
		}

		if(recY0 < _zMin) recY0 = _zMin;
		if(y > _zMax) y = _zMax;
		
		if(tempRectangle != null)
			rectangleLayer.removeShape(tempRectangle);
		tempRectangle = null;

		if(wSize==0) wSize = Math.abs(_xMax - _xMin)*xScale;
		if(hSize==0) hSize = (_zMax - _zMin)*yScale;

		xScale = wSize/(x-recX0);
		yScale = hSize/(y-recY0);

		wSize = x-recX0;
		hSize = y-recY0;
		
		float xo = (x-recX0)/2 + recX0;
		float yo = (y-recY0)/2 + recY0;
        // This four-argument scaleTo is the inherited one, which is why repaint follows.
        scaleTo(xo, yo, xScale, yScale);
		repaint();
		
	}

	/** fit for rectangle **/
	public void fitRectangle()
	{
		// Scales by the last selection over the full range: after zooms of 4 and then 5, wSize 5
		// over range 100 gives 0.05, undoing the total of 20.
		if(wSize == 0 || hSize == 0) return;
		float x = wSize/Math.abs(_xMax - _xMin);
		float y = hSize/(_zMax - _zMin);
		xScale = 1f; yScale = 1f;
		wSize = 0; hSize = 0;
		scaleTo(x, y);
	}

	public void scaleTo(float x, float y)
	{
		super.scaleTo(x, y);
		repaint();
	}
	
	//*****************************************************************
	// NEW PARAMETERS
	//*****************************************************************
	
	protected void setEditAxis(float hStart, float hStep, int nhMimTick,
			float vStart, float vStep, int nvMimTick)
	{
		// A call with both steps zero leaves automatic ticks untouched. Otherwise an axis whose
		// step is zero or negative falls back to whole-number default ticks, not the fractional
		// ones.
		if(hStep == 0 && vStep == 0)
			return;
		autoAxis = false;
		this.hStart = hStart;
		this.hStep = hStep; 
		this.nhMimTick = nhMimTick;

		this.vStart = vStart;
		this.vStep = vStep; 
		this.nvMimTick = nvMimTick;
		
		if(nhMimTick == 0) this.nhMimTick = 4;
		if(nvMimTick == 0) this.nvMimTick = 4;
	}
	
//////////////////////////////////////////////////////////////////////////////
	private boolean oneone =false;
	private float tempMinX, tempMaxX, tempMinZ, tempMaxZ; 
	/** toggles a 1:1 aspect of the model space **/
	public void oneByone()
	{
		oneone = !oneone;
		
		if(oneone)
		{
			tempMinX = _xMin;
			tempMaxX = _xMax;
			tempMinZ = _zMin;
			tempMaxZ = _zMax;
			
			float dx = Math.abs(_xMax - _xMin);
			float dz = Math.abs(_zMax - _zMin);
			if(dx == dz)
			{
				oneone = false;
				return;
			}
			if(dx > dz)
			{
				float dd = (dx-dz)/2;
				_zMax += dd;
				_zMin -= dd;
			}
			else
			{
				float dd = (dz-dx)/2;
				if(_xMin > _xMax) dd = -dd;
				_xMax += dd;
				_xMin -= dd;
			}
		}
		else
		{
			_xMin = tempMinX;
			_xMax = tempMaxX;
			_zMin = tempMinZ;
			_zMax = tempMaxZ;
		}
		
		_modelSpace.setRect(new cgRect(_xMin, _zMin, _xMax, _zMax));
		_model.setBoundingBox(_modelSpace);

		updateView();
	}
	
	//****************************************
	class UpdateViewPlot implements ComponentListener
	{
		/**
		 * Only resizing matters; the other events are ignored.
		 */
		public void componentHidden(ComponentEvent e) {     
		}
		public void componentMoved(ComponentEvent e) {}

		@Override
		public void componentResized(ComponentEvent e) 
		{
			setNewBounds();
		}
		public void componentShown(ComponentEvent e) {}
		

	}
}
