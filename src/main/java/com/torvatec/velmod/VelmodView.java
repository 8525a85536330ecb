/*
 * A Swing panel that edits a gridded velocity model together with the seismic images that go with
 * it: a toolbar on top, a colour bar, and split panes holding the main model plot, a horizon plot
 * and an optional gather plot. openVelocityModel loads a VelmodDoc, releases the previous
 * documents and builds the plots, SegyDoc and LayerDoc through seModelPanel, setMainPanel and
 * initPlot, so it has to run before nearly every other method; menuBar must also be assigned by
 * then. Tool methods without coordinates only set layerdoc.pickType, and their coordinate
 * overloads then change layerdoc or segydoc and redraw the plots that share that state. SEGY
 * loading, depth-time shifting, phantom removal and smoothing, and horizon semblance run on new
 * threads, which call back into the same fields.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.ModelRangeDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.dsp3d.Viewer;
import com.torvatec.thrustLine.psdm.psdmFrame;
import com.torvatec.thrustLine.rmsvel.sgyToxyz;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.TorvaTecFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This main display panel of VELMOD.
 *
 */

public class VelmodView extends DocumentView implements PropertyChangeListener,
   KeyListener, 
   DixDoc.Listener,
   VelmodDoc.Listener,
   LayerDoc.Listener,
   SegyDoc.Listener,
   SegyGatherDoc.Listener,
   ViewToolBar.Listener,
   ImportAsciiLayerDialog.Listener {
	
	/**
	 * Instance constants compared with the type passed to openVelocityModel; the matching one is
	 * copied into displayType, and 0 means no model has been opened yet.
	 */
	public final int RMSVELOCITY = 1;
	public final int INTVELOCITY = 2;
	
	/** Velocity display type, Interval or RMS Velocity.  */
	public int displayType = 0;
	/**
	 * Panel that received the latest picked point: 1 main view, 2 horizon view, 3 velocity-point
	 * picking, 0 after a reset; removeLastPoint reads it to know which point list to shorten.
	 */
	public int windowType = 0;
	
	/**
	 * Per-model plot settings loaded in openVelocityModel. They hold the divider fractions
	 * windowHeight and windowWidth, the colour model, the colour-bar switch and the transparency,
	 * and they are saved again after divider drags and slider moves.
	 */
	public PlotParameters parms;
	/**
	 * Created for each model from the document's colour velocity range and placed WEST of the
	 * split panes in initPlot; a double click on it opens the range dialog.
	 */
	public ColorBarPlot colorBar;
	public ViewToolBar toolBar;
	public VelmodMenuBar menuBar;
	
	/** Splits the top and the bottom panels.  */
	public JSplitPane mainSplitPane;
	/** Left is the model panel, right is the gather panel.  */
	public JSplitPane topSplitPane; 
	/** Left is the horizon panel, right is the gather control panel.  */
	public JSplitPane bottomSplitPane; 

	/**
	 * Model, seismic and layer documents; all are created in openVelocityModel or seModelPanel,
	 * and clearDocs disposes them and sets them to null before a new model replaces them.
	 */
	public VelmodDoc doc;
	public SegyDoc segydoc; 
	public LayerDoc layerdoc;
	/**
	 * plot is the main view (type 1) and plotH the horizon view (type 2); plotV, the gather view
	 * (type 3), exists only while a _cip.sgy file sits next to the loaded SEGY file.
	 */
	public VelmodPlot plot;
	public VelmodPlot plotH;
	public VelmodPlot plotV;
	
	/**
	 * segyplot draws seismic traces into plot.imageLayer, and segyplotV draws gather traces into
	 * plotV.imageLayer.
	 */
	public SegyPlot segyplot; 
	public SegyPlot segyplotV; 
	public SegyGatherDoc segydocV;
	
	/**
	 * Dialog opened by extractLine(); later clicks in ADDLAYER2 mode pass the velocity under the
	 * pointer into it.
	 */
	public BuildLayerFromVelocityDialog buildLayerFromVelocity;
	
	/**
	 * Placeholder shown before any model is open; initPlot removes it with mainPanel.removeAll.
	 */
	public BackgroundPanel bkpanel = null;
	private JPanel mainPanel;
	/**
	 * vTextLabel heads the main plot with the image-panel text from setImagePanelText, and
	 * xTextLabel heads the gather plot with segydocV's message.
	 */
	private JLabel vTextLabel;
	private JLabel xTextLabel;
	/** Velocity model file name. */
	private String fName = null;
	/** SEGY file name extracted from the velocity model.  */
	private String extractSegyName;
	
	/**
	 * Constructor.
	 * 
	 * @param statusBar the main statusbar object.
	 */
	public VelmodView(StatusBar statusBar) {
		// The layout is built before the key listener is registered; the panel only gets key
		// events while it has focus, which is why the picking methods call requestFocus.
		super(null, statusBar);
		init();		
		// enable the key event to check onKeyPress event
	    addKeyListener(this);
	}
	
	private void init() {
		// Places the toolbar NORTH and an inner BorderLayout panel CENTER; everything the model
		// needs is later swapped into that inner panel, so the toolbar stays put across model
		// loads.
		super.setLayout(new BorderLayout());
		
		toolBar = new ViewToolBar(this);
		super.add(toolBar, BorderLayout.NORTH);
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		super.add(mainPanel, BorderLayout.CENTER);
		
		bkpanel = new BackgroundPanel(1026,598);
		mainPanel.add(bkpanel, BorderLayout.CENTER);
		
		super.setBackground(Color.gray);
	}
	
	/**
	 * disposes all resources.
	 */
	public void dispose () {
		
		// Documents and plots are released first, and the split-pane references are dropped before
		// the superclass disposes the component itself.
		clearDocs();
		
		toolBar = null;
		menuBar = null;
		mainSplitPane = null;
		topSplitPane = null;
		bottomSplitPane = null;
		
		super.dispose();
	}
	
	/**
	 * Releases every document and plot and resets the values derived from them; openVelocityModel
	 * and updateDix call it before installing a new model, so nothing from the old model stays
	 * reachable. It sets parms to null too, which is why updateDix keeps its own reference to
	 * parms across this call.
	 */
	private void clearDocs() {

		if(doc != null) doc.dispose();
		if(segydoc != null) segydoc.dispose();
		if(segydocV != null) segydocV.dispose();
		if(layerdoc != null) layerdoc.dispose();
		
		if(plot != null) plot.dispose();
		if(plotH != null) plotH.dispose();
		if(plotV != null) plotV.dispose();
		if(segyplotV != null) segyplotV.dispose();
		
		segydoc = null;
		segydocV = null;
		layerdoc = null;
		doc = null;
		plot = null;
		plotH = null;
		plotV = null;
		segyplotV = null;
		
		parms = null;
		colorBar = null;
		
		extractSegyName = null;

		vTextLabel = null;
		xTextLabel = null;
	}
	
    /**
     * Builds the three split panes. With a frame of 0x0 the fallback size 1000x700 becomes W=992
     * and H=580; with the colour bar switched off W becomes 912, and windowHeight 0.6 gives a top
     * height of 348 and a bottom height of 232.
     */
    private void setMainPanel(Frame frame) {

    	int W = frame.getWidth();
    	int H = frame.getHeight();
    	if(W == 0) W = 1000;
    	if(H == 0) H = 700;
		W = W - 8;
		H = H - 120;
		
		if(parms.colorbarOnOff == 0) W -= 80; 

		int h1 = (int)(parms.windowHeight * H);
		int h2 = H - h1;
		
		// The explicit sizes give the panes a size before the proportional divider locations are
		// set below, since JSplitPane turns a fraction into pixels from its current size.
		mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mainSplitPane.setSize(W, H);
		topSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		topSplitPane.setSize(W, h1);
		bottomSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		bottomSplitPane.setSize(W, h2);

		// Each horizontal pane's UI gets the other horizontal pane as its partner, so dragging one
		// divider moves the other as well; the vertical pane has no partner.
		mainSplitPane.setUI(new SplitPaneInfo(null));
		topSplitPane.setUI(new SplitPaneInfo(bottomSplitPane));
		bottomSplitPane.setUI(new SplitPaneInfo(topSplitPane));
	
		// setDividerLocation(double) takes a fraction from 0 to 1 of the pane size, so the saved
		// fractions carry over to any window size.
		mainSplitPane.setDividerLocation(parms.windowHeight);
		topSplitPane.setDividerLocation(parms.windowWidth);
		bottomSplitPane.setDividerLocation(parms.windowWidth);

		mainSplitPane.setTopComponent(topSplitPane);
		mainSplitPane.setBottomComponent(bottomSplitPane);
		// The bottom row stays hidden until a horizon is selected or velocity points are picked.
		bottomSplitPane.setVisible(false);
	}
	
	/**
	 * Turns the current divider positions back into fractions, for example a divider at 360 in a
	 * 600-pixel pane gives 0.6. The height is stored only while the bottom row is visible, because
	 * when hidden the divider sits at the 0.99 collapse position; the width is stored only when
	 * the gather plot exists.
	 */
	private void saveSplitPaneParameters() {
    	
		if(bottomSplitPane.isVisible()) {
			double h = mainSplitPane.getHeight();
			double d = mainSplitPane.getDividerLocation();
			parms.windowHeight = d / h;
		}
    	if(plotV != null) {
			double w = topSplitPane.getWidth();
			double d = topSplitPane.getDividerLocation();
			parms.windowWidth = d / w;
    	}
		parms.save();
	}
	
	
	
	/**
	 * Opens a new velocity model.
	 * 
	 * @param fileName the velocity model file name.
	 * @param type the velocity type, RMS Velocity or Interval Velocity.
	 * @return true if OK. 
	 */
	public boolean openVelocityModel(String fileName, int type) {
		
		// The model is loaded into a temporary document first, so a failed load leaves the current
		// model and its plots untouched.
		Frame frame = JOptionPane.getFrameForComponent(this); 
		VelmodDoc tempdoc = new VelmodDoc();
		tempdoc.AddListener(this);
		
		if( !tempdoc.loadModel(fileName, type) ) {
			String err = "Error: To load model file.\n";
			
			JOptionPane.showMessageDialog(this, err, "Error",
									JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// Old documents are released only after the new model has loaded successfully.
		clearDocs();

		// A type that matches neither constant leaves displayType at its previous value.
		if(type == RMSVELOCITY) displayType = RMSVELOCITY;
		else if(type == INTVELOCITY) displayType = INTVELOCITY;
		doc = tempdoc;
		fName = fileName;

		// Whether a project is open decides where the parameter file lives: a project-level
		// "_velmod.parm" name, or "velmod_parameters.parm" derived by FileNameManager from the
		// model file's location.
		if(FileNameManager.projectName == null) doc.hasMainProject = false;
		else doc.hasMainProject = true;
		
		String parmFileName = null;
		if(doc.hasMainProject) {
			parmFileName = FileNameManager.getFileName("_velmod.parm");
		} else {
			parmFileName = FileNameManager.getFileName(fileName, File.separator, "velmod_parameters.parm");
		}
		parms = new PlotParameters(parmFileName);
		
		colorBar = new ColorBarPlot(parms.colorModel, doc.minColorVelocity, 
								doc.maxColorVelocity, frame.getBackground());
		// menuBar is dereferenced here, so it has to be set on the view before the first model is
		// opened.
		menuBar.setColorIndex(parms.colorModel);

		// Switches the menu and toolbar into the mode that matches the velocity type just loaded.
		if(type == RMSVELOCITY) {
			menuBar.onMenuRMSVEL();
			toolBar.onButtonRMSVEL();
		} else if(type == INTVELOCITY) {
			menuBar.onMenuVELMOD();
			toolBar.onButtonVELMOD();
		}

		seModelPanel(frame);
		
		return true;
	}
	
	/**
	 * Creates the plots and documents for the freshly loaded model. With the fallback 1000x700
	 * frame, W=759 and H=460 (839 when the colour bar is off); windowWidth 0.7 then gives
	 * w1=(int)(0.7*679)=475, and windowHeight 0.6 gives h1=228, so the horizon plot is 475 wide
	 * and 232 high.
	 */
	private void seModelPanel(Frame frame) {
		
		int W = frame.getWidth();
		int H = frame.getHeight();
		if(W == 0) W = 1000;
		if(H == 0) H = 700;
		W = W - 241;
		H = H - 240;
		
		if(parms.colorbarOnOff == 0) W += 80; 
		
		int w1 = (int)(parms.windowWidth * (W - 80));
		int h1 = (int)(parms.windowHeight * (H - 80));
		
		// plot type 1: main view
		plot = new VelmodPlot(this, 1, W, H);
			
		// The SEGY document starts with nShot 0, so the shot-stepping methods return at once until
		// a file is loaded, and its velocity range starts as the model's range.
		segydoc = new SegyDoc(frame, parms, doc.zMin);
		segydoc.nShot = 0;
		segydoc.vMin = doc.minVelocity;
		segydoc.vMax = doc.maxVelocity;
		segydoc.AddListener(this);
		// The seismic image shares the main plot's imageLayer, so the model and the seismic data
		// are layered in one view, and updateSlider chooses between the two.
		segyplot = new SegyPlot(this, plot.imageLayer);

		// plot type 2: horizon view
		plotH = new VelmodPlot(this, 2, w1, H - h1);
			
		// The layer document takes the model grid, so picked lines use the same x and z ranges and
		// spacing as the velocity model.
		layerdoc = new LayerDoc(doc.xMin, doc.xMax, doc.zMin, doc.zMax,
						doc.dx, doc.dz, doc.nx, doc.nz);
		layerdoc.AddListener(this);
		
		// The model document shares the same PlotParameters object rather than loading its own.
		doc.parms = parms;
		
		// setMainPanel has to run first, because initPlot puts the plots into the split panes it
		// creates.
		setMainPanel(frame);
		initPlot(frame);
	}

	
	/**
	 * Fills the split panes and swaps them into mainPanel. An exception there is reported, but the
	 * title, slider, clear button and relayout below still run.
	 */
	private void initPlot(Frame frame) {
		
		try {
			
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			vTextLabel = new JLabel("  ");
			panel.add(vTextLabel, BorderLayout.NORTH);
			panel.add(plot, BorderLayout.CENTER);
			
			topSplitPane.setLeftComponent(panel);
			bottomSplitPane.setLeftComponent(plotH);
			
			// The colour bar is added in every case and only hidden when colorbarOnOff is not 1.
			colorBar.setVisible(parms.colorbarOnOff == 1);
			plot.drawModel();
			addListenerToComp(colorBar);
			
			// removeAll drops the placeholder or the previous model's components before the new
			// ones go in.
			mainPanel.removeAll();
			mainPanel.add(colorBar, BorderLayout.WEST);			
			mainPanel.add(mainSplitPane, BorderLayout.CENTER);			

		} catch(Exception e) {
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(frame,
					e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
		
		setFrameTitle();
		toolBar.setSlide(parms.transparency);
		// Presses the toolbar's clear button in code, so its action listener runs as if the user
		// had clicked it.
		toolBar.clearBtn.doClick();
		
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Sets the frame title.
	 */
	public void setFrameTitle() {
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		String title = "VELMOD - ";
		if(doc.fileName == null) title += "[*]";
		else title += doc.fileName;

		if(segydoc != null && segydoc.segyFileName != null) {
			File file = new File(segydoc.segyFileName);
			title += "  |  " + file.getName();
		}

		if(layerdoc != null && layerdoc.filedoc.fileName != null) {
			File file = new File(layerdoc.filedoc.fileName);
			title += "  |  " + file.getName();
		}
		frame.setTitle(title);
	}
	
//*****************Layer Horizon Parts*****************************************
/**
 * sets line velocity function.
 */
public void setLineVelocity() {
	
	layerdoc.pickType = layerdoc.SETLINEVELOCITY;
}

/**
 * sets line velocity at the poind to be clicked.
 * @param x x coordinate of the poind to be clicked.
 * @param y z coordinate of the poind to be clicked.
 */
public void setLineVelocity(float x, float y) {
	
	// A click that hits no layer line falls back to the object layers; -1 from both lookups means
	// nothing was hit and the call does nothing.
	int index;
	index = layerdoc.findLayerIndex(x, y);
	if(index == -1) {
		index = layerdoc.objectdoc.findObjectLayer(x, y);
		if(index == -1) return;
	}
	
	// The line is highlighted while the dialog is up, and the call with -1 after the dialog clears
	// the highlight again.
	plot.drawSelectedLine(index, 2, 0);
	
	Line line = layerdoc.getLayer(index);
	// Starts a fresh horizon-velocity point list for the line being set.
	layerdoc.pointsH.clear();
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	String title = "Velocity";
	float min = 0;
	float max = Float.MAX_VALUE;
	
	// segy type 1: gradient
	if(segydoc.segyType == 1 && 
				line.timeLine == 1) {
		title = "Gradient";
		min = segydoc.vMin;
		max = segydoc.vMax;
	}
	
	InputVelocityDataDialog d = new InputVelocityDataDialog(
			frame, title, min, max);
	d.pack();
	WindowUtil.show(frame, d);
	boolean ok = d.ok;
	int type = d.type;
	float velocity = d.velocity;
	d.dispose();
	
	plot.drawSelectedLine(-1, 0, 0);
	if(!ok) return;
	
	// Dialog type 0 gives a constant velocity, written as two horizon points at xMin and xMax that
	// are then smoothed onto the line; any other type samples the line's velocity from the model.
	if(type == 0) {
		layerdoc.pointsH.add(new Point(doc.xMin, velocity));
		layerdoc.pointsH.add(new Point(doc.xMax, velocity));
		
		layerdoc.addLayerH(line);
		layerdoc.smoothLineH(line, 1);
	} else {
		doc.setLineVelocityFromModel(line);
	}
	
	layerdoc.lineDirty = true;

	// The horizon and gather panels are refreshed only when the edited line is the one shown
	// there, matched by id.
	if(segydoc.line != null && segydoc.line.id == line.id) {
		plotH.drawLineH(segydoc.line);
		gatherImageUpdate(3);
	}

	// The main view's lines are redrawn only when lineColorType is 1.
	if(parms.lineColorType == 1) plot.drawLines();	
}

/**
 * creates a phantom image functin.
 */
public void createPhantom() {
	
	if(layerdoc.pickType == layerdoc.ADDVELOCITYPOINT) {
		layerdoc.pickType = layerdoc.CREATEPHANTOM;
		createPhantomFromVelocityPoints();
		return;
	}
	layerdoc.pickType = layerdoc.CREATEPHANTOM;
	
	if(toolBar.getShiftSegyButton().isSelected()) {
		createPhantomFromTime();
	}
}

/**
 * Needs at least two velocity points. The line built from them becomes the bottom, and the top is
 * the depth-time shift layer when one is set, otherwise the layer chosen for vdcube.
 */
private void createPhantomFromVelocityPoints() {
	
	if(layerdoc.points.size() <= 1) return;
	
	Frame frame = JOptionPane.getFrameForComponent(this);

	String msg = "Create phantom image from velocity points?";
	int reply = JOptionPane.showConfirmDialog(frame, msg, "Question",
			   JOptionPane.YES_NO_OPTION);
	if(reply != JOptionPane.YES_OPTION) return;
	
	
	Line line = layerdoc.linedoc.buildLayer();
	Line topLine = null;
	if(layerdoc.shiftLayerID != -1) {
		topLine = layerdoc.getLayerFromID(layerdoc.shiftLayerID);
	} else {
		int iLayer = layerdoc.getVdcubeLayerIndex();
		topLine = layerdoc.getLayer(iLayer);
	}
	layerdoc.phantomdoc.runBottomupdownPhantom(this, topLine, line);
}

/**
 * Works from the layer the SEGY was shifted on. A dialog type other than 2 cancels and clears the
 * highlight; otherwise the time lines are checked and the build goes ahead only when no warning is
 * produced.
 */
private void createPhantomFromTime() {
	
	int iLayer = layerdoc.getLayerIndexFromID(layerdoc.shiftLayerID);
	plot.drawSelectedArea(iLayer, -1);
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	SelectBuildingPhantomDialog d = new SelectBuildingPhantomDialog(frame);
	d.pack();
	WindowUtil.show(frame, d);
	
	int type = d.type;
	d.dispose();
	if(type != 2) {
		plot.clearTempLine();
		return;
	}
	
	Line topLine = layerdoc.getLayer(iLayer);
	boolean ok = true;

	// A gradient SEGY needs the top layer to carry velocity; the missing-velocity text is put in
	// front of any text from timeLineInfo, so both problems show in one warning.
	if(segydoc.segyType == 1) {
		ok = layerdoc.linedoc.hasVelocity(topLine);
	}
	
	String msg = layerdoc.timeLineInfo(segydoc.segyType);
	if(!ok) {
		if(msg == null) {
			msg = "Time domain top-layer does not " +
					"have velocity."; 
		} else {
			msg = "Time domain top-layer does not " +
					"have velocity.\n" + msg; 
		}
	}

	if(msg != null) {
		JOptionPane.showMessageDialog(frame,
				msg, "Warning",
				JOptionPane.WARNING_MESSAGE);
		return;
	}

	ArrayList timeLayers = layerdoc.getTimeLines();
	Phantom_bottomupdown phantom = 
		new Phantom_bottomupdown(layerdoc);
	phantom.buildVelocity(this, topLine, timeLayers);
}

/**
 * creates a complex phantom image.
 * @param x1 x coordinate of the first point.
 * @param y1 z coordinate of the first point.
 * @param x2 x coordinate of the second point.
 * @param y2 z coordinate of the second point.
 */
public void createComplexPhantom(float x1, float y1, 
			float x2, float y2) {
	// Each of the two clicks must land on a layer; if either lookup gives -1, nothing happens.
	int index1 = layerdoc.findLayerIndex123(x1, y1);
	int index2 = layerdoc.findLayerIndex123(x2, y2);
	if(index1 == -1 || index2 == -1) return;
	
	createPhantom(index1, index2);
}

/**
 * creates a phantom image.
 * @param x x coordinate of the poind to be clicked.
 * @param y z coordinate of the poind to be clicked.
 */
public void createPhantom(float x, float y) {

	// check if object
	int index;
	// A click inside an object opens the object dialog and returns; otherwise the layers just
	// above and below the click bound the region.
	index = layerdoc.objectdoc.findObject(x, y);
	if(index != -1) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		Line object = layerdoc.getLayer(index);
		ObjectPhantomDialog d = 
			new ObjectPhantomDialog(frame, this, object);
		d.pack();
		WindowUtil.show(frame, d, 0.1f, 0.1f);		
		
		plot.drawSelectedArea(index);		
		return;
	}
	
	int index1 = layerdoc.getTopLayerIndex(x, y, true);
	int index2 = layerdoc.getBottomLayerIndex(x, y, true);
	createPhantom(index1, index2);
}

/**
 * Opens the layer phantom dialog, then highlights the region. While the shift button is selected,
 * the highlight is drawn with the lower bound replaced by -1.
 */
private void createPhantom(int index1, int index2) {
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	LayerPhantomDialog d = new LayerPhantomDialog(frame, this,
									index1, index2);
	d.pack();
	WindowUtil.show(frame, d, 0.1f, 0.1f);
	
	if(toolBar.getShiftSegyButton().isSelected()) {
		plot.drawSelectedArea(index1, -1);
	} else {
		plot.drawSelectedArea(index1, index2);
	}
}

/**
 * set pick function as DELETE PHANTOM.
 */
public void deletePhantom() {
	
	layerdoc.pickType = layerdoc.DELETEPHANTOM;
}

/**
 * deletes a complex phantom image.
 * @param x1 x coordinate of the first point.
 * @param y1 z coordinate of the first point.
 * @param x2 x coordinate of the second point.
 * @param y2 z coordinate of the second point.
 */
public void deleteComplexPhantom(float x1, float y1, 
			float x2, float y2) {
	int index1 = layerdoc.findLayerIndex123(x1, y1);
	int index2 = layerdoc.findLayerIndex123(x2, y2);
	if(index1 == -1 || index2 == -1) return;
	
	deletePhantom(index1, index2);
}

/**
 * deletes a phantom image.
 * @param x x coordinate of the poind to be clicked.
 * @param y z coordinate of the poind to be clicked.
 */
public void deletePhantom(float x, float y) {
	
	// check if object
	int index;
	// Objects are confirmed and handed straight to an ObjectPhantomDialog built with the view and
	// the object; layers go through the shared index-pair path below.
	index = layerdoc.objectdoc.findObject(x, y);
	if(index != -1) {
		plot.drawSelectedArea(index);
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		String msg = "Remove object phantom image ?";
		int reply = JOptionPane.showConfirmDialog(
		   frame, msg, "Question", JOptionPane.YES_NO_OPTION);
		if(reply != JOptionPane.YES_OPTION) {
			plot.clearTempLine();
			return;
		}
		
		Line object = layerdoc.getLayer(index);
		new ObjectPhantomDialog(this, object);
		
		return;
	}
	
	int index1 = layerdoc.getTopLayerIndex(x, y, true);
	int index2 = layerdoc.getBottomLayerIndex(x, y, true);
	deletePhantom(index1, index2);
}

/**
 * Either index may be -1 and is then passed on as a missing line, but when both are -1 nothing
 * happens. After a yes, the removal runs on its own thread.
 */
private void deletePhantom(int index1, int index2) {
	
	if(index1 == -1 && index2 == -1) return;
	plot.drawSelectedArea(index1, index2);

	Frame frame = JOptionPane.getFrameForComponent(this);
	String msg = "Remove phantom image ?";
	int reply = JOptionPane.showConfirmDialog(
	   frame, msg, "Question", JOptionPane.YES_NO_OPTION);
	if(reply != JOptionPane.YES_OPTION) {
		plot.clearTempLine();
		return;
	}

	RemovePhantomTask task = new RemovePhantomTask(index1, index2);
	task.start();
}

/**
 * Worker thread for phantom removal. It resolves the indices to lines on that thread and passes
 * null for a missing bound. Mode 1 is given to deleteSmoothPhantom (SmoothPhantomTask uses 2). The
 * model is marked dirty whatever removePhantomLine returns, but the lines are redrawn only when it
 * succeeded.
 */
private class RemovePhantomTask extends Thread {
	
	int index1;
	int index2;
	public RemovePhantomTask(int index1, int index2) {
		this.index1 = index1;
		this.index2 = index2;
	}
	public void run() {
		Line line1 = null;
		Line line2 = null;
		if(index1 != -1) line1 = layerdoc.getLayer(index1);
		if(index2 != -1) line2 = layerdoc.getLayer(index2);
		boolean ok = layerdoc.removePhantomLine(line1, line2);
		
		layerdoc.phantomdoc.deleteSmoothPhantom(doc, line1, line2, 1);
		doc.modelDirty = true;

		plot.clearTempLine();
		if(ok) plot.drawLines();
		plot.drawModel();
		reDrawMainView();
	}
}

/**
 * sets pick function to add a horizon.
 */	
public void addLayer() {
	layerdoc.pickType = layerdoc.ADDLAYER;
}

/**
 * adds one control point to create a new line.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void addLayer(float x, float y, int type) {
	
	// Main-view points go to layerdoc.points and horizon-view points to layerdoc.pointsH; both
	// must keep moving in one x direction. The focus request lets Backspace or Delete remove the
	// last point.
	windowType = type;
	if(type == 1) {
		if(addLayerOK(layerdoc.points, x)) {
			layerdoc.points.add(new Point(x, y));
			plot.drawTempLine();
		}
	} else if(type == 2) {
		if(addLayerOK(layerdoc.pointsH, x)) {
			layerdoc.pointsH.add(new Point(x, y));
			plotH.drawTempLine();			
		}
	}
	requestFocus();
}

/**
 * checks if the added point is acceptable.
 * @param points an array of points to be added.
 */
private boolean addLayerOK(ArrayList points, float x) {

	if(points.size() <= 1) return true;
	Point p1 = (Point) points.get(0);
	Point p2 = (Point) points.get(1);
	Point p3 = (Point) points.get(points.size() - 1);
	String err = null;
	
	if((p1.x < p2.x && x <= p3.x) || 
			(p1.x > p2.x && x >= p3.x)) {
		err = "Layer point can't backward.";
	}

	if(err != null) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame,
				err, "Warning",
				JOptionPane.WARNING_MESSAGE);
		return false;
	}
	
	return true;
}

/**
 * adds a new Ascii points to create a new line.
 * @param points points to be added.
 */
public void addAsciiLayer(ArrayList points) {
	
	// The imported list replaces layerdoc.points directly before the layer is built from it.
	Frame frame = JOptionPane.getFrameForComponent(this);
	
	layerdoc.points = points;
	boolean ok = layerdoc.addLayer(frame);
	if(ok) {
		plot.drawLines();
	}
}

/**
 * finishes to add a line.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void addLayer(int type) {

	// Ends line picking. With no points it asks for a flat time or depth, depending on
	// displayType, and lays a line across the whole model; with one point it adds a second one two
	// grid cells to the right, for example x 100 with dx 12.5 gives 125.
	Frame frame = JOptionPane.getFrameForComponent(this);
		
	if(type == 1) {
		int np = layerdoc.points.size();
		if(np == 0) {
			String msg = null;
			if(displayType == RMSVELOCITY) msg = "Flat Layer Time:";
			else msg = "Flat Layer Depth:";
			
			String input = JOptionPane.showInputDialog(frame, msg); 
			if(input == null || input.length() == 0) return;
			float y = 0;
			try {
				// Both a non-numeric entry and a value outside zMin..zMax land in the catch block,
				// and the exception message is shown.
				y = Float.parseFloat(input);
				if(y < doc.zMin || y > doc.zMax) {
					throw new Exception("Out of Model Range.");
				}
			} catch(Exception e) {
				JOptionPane.showMessageDialog(frame,
					e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			layerdoc.points.add(new Point(doc.xMin, y));
			layerdoc.points.add(new Point(doc.xMax, y));		
		} else if(np == 1) {
			Point p = (Point) layerdoc.points.get(0);
			layerdoc.points.add(new Point(p.x + doc.dx+doc.dx, p.y));
		}
		
		boolean ok = layerdoc.addLayer(frame);
		if(ok) {
			plot.drawLines();
		}
	} else if(type == 2) {
		setLineVelocityH();
	}
}

/**
 * Horizon-panel version that works on the line shown there (segydoc.line). With no points the
 * dialog decides: a model-derived velocity updates the line and returns at once, and a constant
 * value becomes two points across the model. A single point is doubled two grid cells to the right
 * before the line is rebuilt and smoothed.
 */
private void setLineVelocityH() {
	
	int np = layerdoc.pointsH.size();
	if(np == 0) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		String title = "Velocity";
		float min = 0;
		float max = Float.MAX_VALUE;
		
		if(segydoc.segyType == 1) {
			title = "Gradient";
			min = segydoc.vMin;
			max = segydoc.vMax;
		}
		
		InputVelocityDataDialog d = new InputVelocityDataDialog(frame, title, min, max);
		d.pack();
		WindowUtil.show(frame, d);
		boolean ok = d.ok;
		int type = d.type;
		float velocity = d.velocity;
		d.dispose();
		
		if(!ok) return;
		
		if(type != 0) {
			doc.setLineVelocityFromModel(segydoc.line);

			layerdoc.lineDirty = true;
			plotH.drawLineH(segydoc.line);
			gatherImageUpdate(3);
			if(parms.lineColorType == 1) plot.drawLines();	

			return;
		}
		
		layerdoc.pointsH.add(new Point(doc.xMin, velocity));
		layerdoc.pointsH.add(new Point(doc.xMax, velocity));
	} else if(np == 1) {
		Point p = (Point) layerdoc.pointsH.get(0);
		layerdoc.pointsH.add(new Point(p.x + doc.dx + doc.dx, p.y));
	}
	
	layerdoc.addLayerH(segydoc.line);
	layerdoc.smoothLineH(segydoc.line, 1);
	
	plotH.drawLineH(segydoc.line);
	gatherImageUpdate(3);
	if(parms.lineColorType == 1) plot.drawLines();	
}

/**
 * sets pick function to add an object.
 */	
public void addObject() {
	layerdoc.pickType = layerdoc.ADDOBJECT;
}

/**
 * adds one control point to create an object.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void addObject(float x, float y, int type) {
	
	// Object points are only collected in the main view and have no ordering check, since an
	// object outline may turn back on itself.
	windowType = type;
	if(type == 1) {
		layerdoc.points.add(new Point(x, y));
		plot.drawTempLine();
		requestFocus();
	}
}

/**
 * add an object.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void addObject(int type) {
	// An empty list ends quietly; one or two points give a warning, because an object needs at
	// least three.
	if(type == 1) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		int np = layerdoc.points.size();
		
		if(np == 0) return;
		
		if(np < 3) {
			String msg = "Number of points must be more than 2.";
			JOptionPane.showMessageDialog(frame, msg, "Warning",
									JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		boolean ok = layerdoc.addObject(frame); 

		if(ok) {
			plot.drawLines();
		}
	}
}

/**
 * sets pick function to add a fault.
 */	
public void addFault() {
	layerdoc.pickType = layerdoc.ADDFAULT;
}

	
/**
 * extracts a horizon from a velocity contour.
 */	
public void extractLine() {
	
	// Arms ADDLAYER2 and opens the dialog; clicks then go to extractLine(x, y).
	layerdoc.pickType = layerdoc.ADDLAYER2;
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	buildLayerFromVelocity = new BuildLayerFromVelocityDialog(frame, this);
	buildLayerFromVelocity.pack();
	WindowUtil.show(frame, buildLayerFromVelocity, 0.1f, 0.15f);
}

/**
 * extracts a horizon at the poind to be clicked.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void extractLine(float x, float y) {

	// Only velocities above the model's minimum are passed on, so clicks where the model is at or
	// below that value are ignored.
	if(buildLayerFromVelocity == null) return;

	float velocity = doc.getVelocity(x, y);
	if(velocity > doc.minVelocity) {
		buildLayerFromVelocity.setVelocity(velocity);
	}
}
	
/**
 * adds one control point to create a fault.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void addFault(float x, float y, int type) {
	
	// Fault points must keep moving in one depth direction, the y version of the layer rule.
	windowType = type;
	if(type == 1) {
		if(addFaultOK(layerdoc.points, y)) {
			layerdoc.points.add(new Point(x, y));
			plot.drawTempLine();
			requestFocus();
		}
	}
}

/**
 * adds a fault.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void addFault(int type) {
	
	// Needs at least two points; an empty list ends quietly.
	if(type == 1) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		int np = layerdoc.points.size();
		
		if(np == 0) return;
		
		if(np < 2) {
			String msg = "Number of points must be more than 1.";
			JOptionPane.showMessageDialog(frame, msg, "Warning",
									JOptionPane.WARNING_MESSAGE);
			return;
		}

		boolean ok = layerdoc.addFault(frame); 
		if(ok) {
			plot.drawLines();
		}
	}
}

/**
 * checks if the added point is acceptable.
 * @param points an array of points to be added.
 */
private boolean addFaultOK(ArrayList points, float y) {

	// Same rule as addLayerOK applied to depth: with y 100 and then 200 the fault goes downward,
	// so a new point at 150 is rejected.
	if(points.size() <= 1) return true;
	Point p1 = (Point) points.get(0);
	Point p2 = (Point) points.get(1);
	Point p3 = (Point) points.get(points.size() - 1);
	String err = null;
	
	if((p1.y < p2.y && y <= p3.y) || 
			(p1.y > p2.y && y >= p3.y)) {
		err = "Fault point can't backward.";
	}

	if(err != null) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame,
				err, "Warning",
				JOptionPane.WARNING_MESSAGE);
		return false;
	}
	
	return true;
}


/**
 * sets pick function as copy layer.
 */	
public void copyLayer() {
	
	layerdoc.pickType = layerdoc.COPYLAYER;
}	

/**
 * copies a line at the point to be clicked. The original is same as it is.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void copyLayerDXDZ(float x, float y) {

	// Copies the line under the click and gives the copy a fresh id from getUniqueID so it stays
	// distinct from the source. shiftLayer returning 0 cancels; any other value is passed to
	// addNewLayer. layerIndex points at the source only while the copy is added and is reset to -1
	// afterwards. Type 5 lines are also registered with the fault document.
	int index = layerdoc.findLineIndex(x, y);
	if(index == -1) return;
	
	plot.drawSelectedLine(index, 2, 0);
	
	Line line = layerdoc.getLayer(index);
	line = line.copy();
	line.id = layerdoc.getUniqueID();
	Frame frame = JOptionPane.getFrameForComponent(this); 
	int ok = layerdoc.shiftLayer(line, frame, displayType);
	plot.drawSelectedLine(-1, 0, 0);
	plot.clearTempLine();
	if(ok == 0) return;
	
	layerdoc.layerIndex = index;
	layerdoc.addNewLayer(line, ok);
	
	layerdoc.setNewLayer(line);
	if(line.lineType == 5) {
		layerdoc.faultdoc.newFault(line);
	}
	
	layerdoc.layerIndex = -1;
	plot.drawLines();
}

/**
 * copies a line to new locattion.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void copyLayer(float x, float y) {
	
	// Called while dragging a copy; the moving outline is redrawn only when layerdoc accepted the
	// position.
	boolean ok = layerdoc.copyLayer(x, y);
	if(ok) plot.drawMovingTempLine();
}

/**
 * copies a line function finished.
 */
public void copyLayer_final() {
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	if(layerdoc.copyLayer_final(frame)) {
		plot.drawLines();
	}
}

/**
 * sets pick function as move layer.
 */	
public void moveLayer() {
	
	layerdoc.pickType = layerdoc.MOVELAYER;
}	

/**
 * start to move a layer.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void moveLayerInit(float x, float y, int type) {

	// In the main view this starts a drag of the line under the click. In the horizon view
	// velocityIndex works as a flag, set to 1 only when the shown line has velocity, and YY0 keeps
	// the last y, so each later move applies only the change since the previous one.
	if(type == 1) {
		boolean ok = layerdoc.linedoc.moveLayer_init(x, y);
		if(ok) plot.drawMovingTempLine();
	} else if(type == 2) {
		layerdoc.velocityIndex = 0;
		layerdoc.YY0 = y;
		
		if(!layerdoc.linedoc.hasVelocity(segydoc.line)) return;
		layerdoc.velocityIndex = 1;
	}
}

/**
 * moving the line.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void moveLayerMove(float x, float y, int type) {
	
	if(type == 1) {
		boolean ok = layerdoc.linedoc.moveLayer_moving(x, y);
		if(ok) plot.drawMovingTempLine();
	} else if(type == 2) {
		if(layerdoc.velocityIndex != 1) return;

		// Incremental drag: with YY0 at 2000 and a move to 2050, the line shifts by 50 and YY0
		// becomes 2050.
		float dy = y - layerdoc.YY0;
		layerdoc.YY0 = y;

		layerdoc.linedoc.moveLayer_finalH(segydoc.line, dy);

		plotH.drawLineH(segydoc.line);
		if(plotV != null) plotV.drawSelecteAndLocationLineV();
		gatherImageUpdate(3);
		if(parms.lineColorType == 1) plot.drawLines();	
	}
}

/**
 * finish for moving a layer.
 * @param type window type (1 = main view, 2= horizon view).
 */
public void moveLayerFinal(int type) {
	// Committing a main-view move also recomputes the horizon panel when the moved line is the one
	// shown there; in the horizon view it only ends the drag.
	if(type == 1) {
		layerdoc.moveLayer_final();
		plot.drawLines();
		updateSegyH(layerdoc.modifiedLineIndex);
	} else if(type == 2) {
		layerdoc.velocityIndex = 0;
	}
}

public void moveLayerDXDZH(float x, float y) {

	// Needs a shown line with velocity; the shift amounts come from the dialog inside shiftLayerH,
	// not from the click position.
	if(!layerdoc.linedoc.hasVelocity(segydoc.line)) return;
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	if(layerdoc.shiftLayerH(segydoc.line, frame)) {
		plotH.drawLineH(segydoc.line);
		if(plotV != null) plotV.drawSelecteAndLocationLineV();
		gatherImageUpdate(3);
		if(parms.lineColorType == 1) plot.drawLines();	
	}
}

/**
 * moves a line to the point to be clicked.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void moveLayerDXDZ(float x, float y) {
	
	// Moves the line under the click in place, using the amounts returned by the shift dialog; 0
	// from shiftLayer means cancel. After a move an undo snapshot is taken and the lines are
	// marked dirty.
	int index = layerdoc.findLineIndex(x, y);
	if(index == -1) return;
	
	plot.drawSelectedLine(index, 2, 0);
	
	Line line = layerdoc.getLayer(index);
	Frame frame = JOptionPane.getFrameForComponent(this); 
	int ok = layerdoc.shiftLayer(line, frame, displayType);
	plot.drawSelectedLine(-1, 0, 0);
	plot.clearTempLine();
	
	if(ok == 0) return;
	
	layerdoc.setNewLayer(line);
	layerdoc.addUndoSet();
	layerdoc.layerIndex = -1;
	layerdoc.lineDirty = true;
	
	plot.drawLines();
	updateSegyH(index);
}

/**
 * sets pick fucntion as delete a layer.
 */
public void deleteLayer() {
	layerdoc.pickType = layerdoc.DELETELAYER;
}

/**
 * deletes a layer.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 * @param type window type.
 */
public void deleteLayer(float x, float y, int type) {
	
	// Only the main view deletes lines. When the deleted line is the one shown in the horizon
	// panel, that panel is closed so it never shows a line that has been removed.
	if(type == 1) {
		int index = layerdoc.findLineIndex(x, y);
		if(index == -1) return;
		Line line = layerdoc.getLayer(index);
		
		plot.drawSelectedLine(index, 2, 0);
		
		Frame frame = JOptionPane.getFrameForComponent(this); 
		boolean ok = layerdoc.deleteLayer(frame, line);
		plot.drawSelectedLine(-1, 0, 0);
		
		if(ok) {
			plot.drawLines();
			if(segydoc.line != null && segydoc.line.id == line.id) {
				removeHorizonPanel();
				if(plotV != null) plotV.drawSelecteAndLocationLineV();				
			}
		}
	}
}

//---------------------------------------------------------------------------
//*****************Velocity Point Parts*****************************************
/**
 * adds a new velocity point.
 */	
public void addVelocityPoint() {
	
	// Besides arming the mode, this opens the horizon row, lines its divider up with the gather
	// divider, clears the horizon plot with a null line, and copies the main view's x zoom window
	// to the horizon plot.
	layerdoc.pickType = layerdoc.ADDVELOCITYPOINT;
	
	menuBar.horizonPanelMenuItem.setEnabled(true);
	menuBar.onOffHorizonPanelMenuItem.setEnabled(true);
	if(!bottomSplitPane.isVisible()) {
		bottomSplitPane.setVisible(true);
		mainSplitPane.setDividerLocation(parms.windowHeight);

		if(plotV != null) {
			int d = topSplitPane.getDividerLocation();
			bottomSplitPane.setDividerLocation(d);
		}
	}

	segydoc.setHorizonSemblance(null, doc);
	plotH.setPlotModel();
	plotH.clearAll();
	plotH.drawScrollLineH();
	plot.removeVelocityPanelLine();
	
	// set velocity panel window scale
	float scaleX = plot.getScaleX();
	if(scaleX != 1) {
		float scaleX1 = plot.getScaleX1();
		float scaleX2 = plot.getScaleX2();
		plotH.scaleRectangleX2(scaleX1, scaleX2);
	}
	
	requestFocus();
}	

/**
 * adds one control point to create a velocity line.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void addVelocityPoint(float x, float y) {

	// Called while picking velocity points; the click x is replaced by the gather slice's x and
	// the velocity comes from the gather, so only the depth comes from the click.
	windowType = 3;
	requestFocus();

	x = segydocV.getX();
	float v = segydocV.getVelocity();
	
	// layerdoc.points (x, depth, with v stored on each point) and layerdoc.pointsH (x, velocity)
	// are kept parallel and sorted by x.
	int np = layerdoc.points.size();
	if(np == 0) {
		Point p = new Point(x, y);
		p.v = v;
		p.id = 1;
		layerdoc.points.add(p);
		plot.drawVelocityPoint(p);
		
		layerdoc.pointsH.add(new Point(x, v));
		plotH.drawAllTempLine();		
		return;
	}
	
	// A pick within 0.001 of an existing x replaces that point's depth and velocity instead of
	// adding a second point at the same position.
	for(int i = 0; i < np; i++) {
		Point p = (Point) layerdoc.points.get(i);
		if(Math.abs(x - p.x) < 0.001f) {
			p.y = y;
			p.v = v;
			plot.drawVelocityPoint();
			
			p = (Point) layerdoc.pointsH.get(i);
			p.y = v;
			plotH.drawAllTempLine();		
			return;
		}
	}

	// Otherwise the point goes in front of the first point with a larger x; with points at 100 and
	// 300, a pick at 200 becomes index 1 in both lists.
	for(int i = 0; i < np; i++) {
		Point p = (Point) layerdoc.points.get(i);
		if(p.x > x) {
			p = new Point(x, y);
			p.v = v;
			p.id = 1;
			layerdoc.points.add(i, p);
			plot.drawVelocityPoint(p);

			layerdoc.pointsH.add(i, new Point(x, v));
			plotH.drawAllTempLine();		
			return;
		}
	}

	Point p = new Point(x, y);
	p.v = v;
	p.id = 1;
	layerdoc.points.add(p);
	plot.drawVelocityPoint(p);

	layerdoc.pointsH.add(new Point(x, v));
	plotH.drawTempLine();			
}

/**
 * finishes to add a velocity point line.
 */
public void addVelocityPointFinished() {

	// Needs at least two points. On a yes, the line built from the points (layerdoc.vpointLayer)
	// is marked in the main view and its semblance is computed on a new thread; the point lists
	// are cleared only after a yes, so answering no keeps them for further picking.
	if(layerdoc.points.size() <= 1) return;
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	String msg = "Build layer from velocity points?";
	int reply = JOptionPane.showConfirmDialog( frame, msg, "Question",
									JOptionPane.YES_NO_OPTION);
	if(reply != JOptionPane.YES_OPTION) return;
	
	boolean ok = layerdoc.addLayer(frame);
	if(ok) {
		plot.drawLines();
		Line line = layerdoc.vpointLayer; 
		plot.drawVelocityPanelLine(line);

		HorizonSegyTask task = new HorizonSegyTask(line);
		task.start();
		
		layerdoc.vpointLayer = null;
	}
	
	layerdoc.pointsH.clear();
	plot.clearPointLayer();
}

/**
 * close the horizon window.
 */	
public void removeHorizonPanel() {

	// segydoc.line set to null is how the rest of the view knows that no horizon is shown, and the
	// 0.99 divider collapses the bottom row.
	menuBar.horizonPanelMenuItem.setEnabled(false);
	menuBar.onOffHorizonPanelMenuItem.setEnabled(false);
	plot.removeVelocityPanelLine();
	segydoc.line = null;
	
	bottomSplitPane.setVisible(false);
	mainSplitPane.setDividerLocation(0.99);
}


//------------------------------------------------------------------------------

	
	
//*****************Master Point Parts***************************************
/**
 * sets pick function as add master point.
 */
public void addPoint() {
	layerdoc.pickType = layerdoc.ADDPOINT;
}


/**
 * sets pick function as delete a master point.
 */
public void deletePoint() {
	layerdoc.pickType = layerdoc.DELETEPOINT;
}

/**
 * sets pick function as move a master point.
 */
public void movePoint() {
	layerdoc.pickType = layerdoc.MOVEPOINT;
	layerdoc.pointdoc.mpoints.clear();
}

/**
 * adding a master point function finished.
 */
public void point_final() {
	
	// When moving points, two or more moved master points are lined up and the method returns
	// without committing.
	if(layerdoc.pickType == layerdoc.MOVEPOINT &&
			layerdoc.pointdoc.mpoints.size() >= 2) {
		layerdoc.pointdoc.lineUpPoint();
		return;
	}
	
	String msg = null;
	
	// With no points it returns quietly unless a layer is selected. An object (lineType 4) needs
	// at least three master points, and any other line at least two.
	if(layerdoc.points.size() == 0) {
		if(layerdoc.layerIndex == -1) return;			
		msg = "No master point";
	} else if(layerdoc.pointdoc.line.lineType == 4) {
		if(layerdoc.points.size() < 3) {
			msg = "Number of an object master points must be " +
				"more than 3.";
		}
	} else if(layerdoc.points.size() < 2) {
		msg = "Number of master points must be more than 2.";
	}
	
	if(msg != null) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame, msg, "Warning",
								JOptionPane.WARNING_MESSAGE);
		return;
	}
	
	layerdoc.point_final();
	plot.drawLines();
	updateSegyH(layerdoc.modifiedLineIndex); 
}

/**
 * adding a master point function finished.
 */
public void point_finalH() {
	
	// Horizon-panel counterpart: it works on pointsH and mpointsH and ends by resetting windowType
	// to 0.
	if(layerdoc.pickType == layerdoc.MOVEPOINT &&
			layerdoc.pointdoc.mpointsH.size() >= 2) {
		layerdoc.pointdoc.lineUpPointH();
		return;
	}
	
	String msg = null;
	
	if(layerdoc.pointsH.size() == 0) {
		if(layerdoc.layerIndexH == -1) return;
		msg = "No master point";
	} else if(layerdoc.pointsH.size() < 2) {
		msg = "Number of master points must be more than 2.";
	}
	
	if(msg != null) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame, msg, "Warning",
								JOptionPane.WARNING_MESSAGE);
		return;
	}
	
	layerdoc.point_finalH();
	plotH.drawLineH(segydoc.line);
	if(plotV != null) plotV.drawSelecteAndLocationLineV();
	gatherImageUpdate(3);
	if(parms.lineColorType == 1) plot.drawLines();	
	windowType = 0;
}

/**
 * draw a tem line between control points.
 * @param points an array of points to be drawn.
 * @param type line type.
 * @param inwindow window type (1 = main view, 2= horizon view).
 */
public void drawPointLine(ArrayList points, int type, int inwindow) {
	
	// Window 1 keeps the caller's line type, while the horizon window always draws with type 1.
	if(inwindow == 1) {
		plot.drawPointLine(points, type);
	} else if(inwindow == 2) {
		plotH.drawPointLine(points, 1);
	}
}

/**
 * draws the points to indicathe the master points.
 * @param points an array of points to be drawn.
 * @param inwindow window type (1 = main view, 2= horizon view).
 */
public void drawPointLine2(ArrayList points, int inwindow) {
	
	if(inwindow == 1) {
		plot.drawPointLine2(points);
	} else if(inwindow == 2) {
		plotH.drawPointLine2(points);
	}
}
	

/*
 * set pick type as non.
 */
public void nonFunction() {
	
	// Leaving velocity-point mode also closes the horizon panel that mode opened.
	if(layerdoc.pickType == layerdoc.ADDVELOCITYPOINT) {
		removeHorizonPanel();
	}
	
	layerdoc.pickType = layerdoc.NONFUNCTION;
	windowType = 0;
	clearAllTemps();
}

/**
 * Drops all picked points, selected indices and the master-point line, and clears the temporary
 * drawings; it is used when a tool ends and after undo or redo.
 */
private void clearAllTemps() {
	
	layerdoc.points.clear();
	layerdoc.pointsH.clear();
	layerdoc.layerIndex = -1;
	layerdoc.pointIndex = -1;
	layerdoc.layerIndexH = -1;
	layerdoc.pointIndexH = -1;
	
	layerdoc.velocityIndex = 0;
	layerdoc.modifiedLineIndex = -1; 
	layerdoc.pointdoc.line = null;
	
	plot.clearTempLine();
	plot.clearPointLayer();
	if(plotH != null) plotH.clearTempLine();
}

/**
 * Removes and re-adds the main panel on the event thread to force a full relayout after background
 * work; exceptions are logged.
 */
public void reDrawMainView() {
	Runnable relayout = new Runnable() {
		public void run() {
			try {
				remove(mainPanel);
				add(mainPanel, BorderLayout.CENTER);
				invalidate();
				validate();
				repaint();
			} catch(Exception e) {
				Debug.printStackTrace(e);
			}
		}
	};
	// invokeLater lets the worker threads that end in this call (phantom removal, smoothing and
	// model smoothing) queue the relayout, which then runs on the event dispatch thread.
	SwingUtilities.invokeLater(relayout);
}
//---------------------------------------------------------------------------

	
//--------------------------------------------------------------------------
/**
 * sets pick function as mooth a layer.
 */	
public void smoothLayer() {
	
	layerdoc.pickType = layerdoc.SMOOTHLAYER;
}	

/**
 * smoothes a layer.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 * @param type window type.
 */
public void smoothLayer(float x, float y, int type) {

	// lineSmoothPoints / 2 is integer division, so 11 gives a half-window of 5.
	if(type == 1) {
		boolean ok = layerdoc.smoothLayer(x, y, parms.lineSmoothPoints / 2);
		if(ok) plot.drawLines();
	} else if(type == 2) {
		// In the horizon view the smoothing limit is a tenth of the SEGY velocity range; 1500 to
		// 4500 gives 300.
		float dv = (segydoc.vMax - segydoc.vMin) / 10.0f;
		boolean ok = layerdoc.smoothLayerH(segydoc.line, x, y, dv,
										parms.lineSmoothPoints / 2);
		if(ok) {
			plotH.drawLineH(segydoc.line);
			if(plotV != null) plotV.drawSelecteAndLocationLineV();
			gatherImageUpdate(3);
			if(parms.lineColorType == 1) plot.drawLines();	
		}		
	}
}

/**
 * sets pick function as smooth a phantom image.
 */
public void smoothModel_main_phantom() {

	layerdoc.pickType = layerdoc.SMOOTHMODEL_PHANTOM2;
}

/**
 * smoothes a complex phantom image.
 */
public void smoothComplexPhantom(float x1, float y1, float x2, float y2) {
	// Both clicks must hit a layer, as in createComplexPhantom.
	int index1 = layerdoc.findLayerIndex123(x1, y1);
	int index2 = layerdoc.findLayerIndex123(x2, y2);
	if(index1 == -1 || index2 == -1) return;
	
	smoothPhantom(index1, index2);			
}

/**
 * smoothes a phantom image.
 * @param x x coordinate of the poind to be clicked.
 * @param y z coordinate of the poind to be clicked.
 */
public void smoothModel_main_phantom(float x, float y) {

	// check if object
	int index;
	// Objects are confirmed and handled by an ObjectPhantomDialog; layers bound the region through
	// getTopLayerIndex and getBottomLayerIndex.
	index = layerdoc.objectdoc.findObject(x, y);
	if(index != -1) {
		plot.drawSelectedArea(index);
		
		Frame frame = JOptionPane.getFrameForComponent(this);
		String msg = "Smooth object phantom image ?";
		int reply = JOptionPane.showConfirmDialog(
		   frame, msg, "Question", JOptionPane.YES_NO_OPTION);
		if(reply != JOptionPane.YES_OPTION) {
			plot.clearTempLine();
			return;
		}
		
		Line object = layerdoc.getLayer(index);
		new ObjectPhantomDialog(this, object);
		
		return;
	}
	
	
	int index1 = layerdoc.getTopLayerIndex(x, y, true);
	int index2 = layerdoc.getBottomLayerIndex(x, y, true);
	smoothPhantom(index1, index2);			
}

private void smoothPhantom(int index1, int index2) {

	// Same checks and confirmation as deletePhantom(int, int), then a SmoothPhantomTask does the
	// work.
	if(index1 == -1 && index2 == -1) return;
	plot.drawSelectedArea(index1, index2);
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	String msg = "Smooth phantom image ?";
	int reply = JOptionPane.showConfirmDialog(
	   frame, msg, "Question", JOptionPane.YES_NO_OPTION);
	if(reply != JOptionPane.YES_OPTION) {
		plot.clearTempLine();
		return;
	}
	
	SmoothPhantomTask task = new SmoothPhantomTask(index1, index2);
	task.start();
}

/**
 * Worker thread: it smooths the whole model data first and then runs deleteSmoothPhantom in mode 2
 * for the bounded region, marks the model dirty and queues a relayout.
 */
private class SmoothPhantomTask extends Thread {
	
	int index1;
	int index2;
	public SmoothPhantomTask(int index1, int index2) {
		this.index1 = index1;
		this.index2 = index2;
	}
	public void run() {
		Line line1 = null;
		Line line2 = null;
		if(index1 != -1) line1 = layerdoc.getLayer(index1);
		if(index2 != -1) line2 = layerdoc.getLayer(index2);

		doc.smoothData();
		layerdoc.phantomdoc.deleteSmoothPhantom(doc, line1, line2, 2);
		doc.modelDirty = true;
	
		plot.clearTempLine();
		plot.drawModel();
		reDrawMainView();
	}
}

//--------------------------------------------------------------------------
//*****************before this is velocity model editing methods****************


/**
 * sets pick function as smooth a phantom image.
 */
public void smoothModel_minor_phantom() {

	layerdoc.pickType = layerdoc.SMOOTHMODEL_PHANTOM1;
}

//-----------set SEGY parts-------------------------------------------------
/**
 * runs the amplitude down function.
 */
public void ampDown () {
	
	// 0.8 and 1.25 are reciprocal, so one step down and one step up return to the original gain.
	segyplot.updateAmplitude(0.8f);
	if(segyplotV != null) segyplotV.updateAmplitude(0.8f);
}

/**
 * runs the amplitude up function.
 */
public void ampUp () {
	
	segyplot.updateAmplitude(1.25f);
	if(segyplotV != null) segyplotV.updateAmplitude(1.25f);
}

/**
 * zooms in vertically.
 */
public void zoomInZ () { 
	
	// The main and gather views share the depth axis, so vertical zoom also scales plotV;
	// horizontal zoom scales plotH, which shares the x axis.
	plot.scaleTo(1, 1.25f);
	if(plotV != null) plotV.scaleTo(1, 1.25f);
	invalidate();
	validate();
	repaint();
}

/**
 * zooms out vertically.
 */
public void zoomOutZ() {
	
	plot.scaleTo(1, 0.8f);
	if(plotV != null) plotV.scaleTo(1, 0.8f);
	invalidate();
	validate();
	repaint();
}

/**
 * zooms in horizontally.
 */
public void zoomInH () { 
	
	plot.scaleTo(1.25f, 1);
	if(plotH != null) plotH.scaleTo(1.25f, 1);
	invalidate();
	validate();
	repaint();
}

/**
 * zooms out horizontally.
 */
public void zoomOutH() {
	
	plot.scaleTo(0.8f, 1);
	if(plotH != null) plotH.scaleTo(0.8f, 1);
	invalidate();
	validate();
	repaint();
}

/**
 * extracts segy data.
 */
public void extractSegy() {
	Frame frame = JOptionPane.getFrameForComponent(this); 
	ExtractSegyDialog d = new ExtractSegyDialog(frame, this);
	d.pack();
	WindowUtil.show(frame, d);
}

/**
 * opens a new SEGY file that extracted from this velocity model. 
 * 
 * @param segyName extracted segy file name.
 * @param loadSegy if true, open the extracted segy. Otherwise, store the
 * extracted segy file name only.
 */
public void displayExtractedSegy(String segyName, boolean loadSegy) {
	// The name is kept in every case, because showView3D passes it to the 3D viewer even when the
	// file was not loaded here.
	extractSegyName = segyName;
	if(loadSegy) loadSegy(segyName, true);
}


	/**
	 * Shared between the fast-step threads and fastStop: each thread sets it to true and loops
	 * until fastStop clears it or the SEGY document cannot step any further.
	 */
	private boolean isRunning = false;	
/**
 * to go to next shot function.
 */
public void fastnext() {

	// Steps one shot at a time on a new thread. invokeAndWait blocks that thread until each shot
	// has been drawn on the event thread, so stepping never runs ahead of the display. At the last
	// shot the fast-next button is disabled.
	if(segydoc.nShot <= 1) return;

	Thread appThread = new Thread() {
		public void run() {
			try {
				isRunning = true;
				PlotRenderer plotRenderer = new PlotRenderer();

				while (isRunning) {
					if( !segydoc.nextShot(1) ) {
						toolBar.getFastNextButton().setEnabled(false);
						return;
					}
					SwingUtilities.invokeAndWait(plotRenderer);
				}			
			} catch(Exception e) {
			}
		}
	};
	appThread.start();
}

/**
 * to go to previous shot function.
 */
public void fastprev() {

	if(segydoc.nShot <= 1) return;

	Thread appThread = new Thread() {
		public void run() {
			try {
				isRunning = true;
				PlotRenderer plotRenderer = new PlotRenderer();

				while (isRunning) {
					if( !segydoc.previousShot(1) ) {
						toolBar.getFastPreviousButton().setEnabled(false);
						return;
					}
					SwingUtilities.invokeAndWait(plotRenderer);
				}
			} catch(Exception e) {
			}
		}
	};
	appThread.start();
}

/**
 * to stop to go to next / previous shot.
 */
public void fastStop() {
	// Re-enables both fast buttons, which a playback may have disabled on reaching the end.
	if(segydoc == null || segydoc.nShot <= 1) return;
	isRunning = false;
	toolBar.getFastNextButton().setEnabled(true);
	toolBar.getFastPreviousButton().setEnabled(true);
}
	
/**
 * Redraws the shot image, its label and the gather, then the horizon scroll line and gather
 * markers, for the current shot.
 */
private class PlotRenderer implements Runnable {
	
	public void run() {
		segyplot.updateTrace(segydoc.start, segydoc.end);	
		setImagePanelText();
		gatherImageUpdate(1);

		plotH.drawScrollLineH();
		if(plotV != null) plotV.drawSelecteAndLocationLineV();

	}
}

/**
 * go to the shot sequence function.
 */
public void goShotSequence() {

	try {
		// The toolbar number is 1-based and is clamped to 1..nShot before the 0-based setShot; 0
		// becomes shot index 0, and 500 with 120 shots becomes index 119.
		int n = toolBar.getSequence();
		if(n < 1) n = 1;
		else if(n > segydoc.nShot) n = segydoc.nShot;
		segydoc.setShot(n - 1);
		updateSegyImage();
	} catch(Exception e) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame,
			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		toolBar.getPreviousButton().setEnabled(true);
	}
}

/**
 * go to the shot ID function.
 */
public void goShotID() {

	try {
		// The toolbar value is mapped to a 1-based sequence by the SEGY document, then turned into
		// a 0-based shot index.
		float v = toolBar.getVelocity();
		int n = segydoc.getSequence(v);
		segydoc.setShot(n - 1);
		updateSegyImage();
	} catch(Exception e) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame,
			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		toolBar.getPreviousButton().setEnabled(true);
	}
}

/**
 * magnificates a vertical slice.
 */
public void magnify() {
	
	layerdoc.pickType = layerdoc.MAGNIFY;
}	

/**
 * moving a vertical slice line select functin.
 */	
public void moveSlice() {

	layerdoc.pickType = layerdoc.MOVESLICE;
	requestFocus();
}	

/**
 * moving a vertical slice line to the clicked point.
 * @param x x coordinate of the mouse pointer.
 * @param y y coordinate of the mouse pointer.
 * @param type key pressing type of the mouse.
 */
public void moveSlice(float x, float y, int type) {

	if(segydocV == null) return;

	boolean ok = false;
	// Type 1 passes the layer grid size along with x, while other types pass only x; keyPressed
	// uses type 2 with the model's left or right edge as x.
	if(type == 1) {
		ok = segydocV.moveSlice(x, layerdoc.getGridSizeX());
	} else {
		ok = segydocV.moveSlice(x);
	}
	
	if(ok) {
		plot.drawSliceLine();
		if(plotV != null) plotV.drawSelecteAndLocationLineV();
		gatherImageUpdate(2);
	}
	requestFocus();
}

/**
 * on/off the lines in all panels.
 */
public void onOffLine() {

	// A selected toggle button means lines are hidden, hence the negation.
	boolean ok = !toolBar.onOffLineButton.isSelected();
	if(plot != null) plot.onOffLayers(ok);
	if(plotH != null) plotH.onOffLayers(ok);
	if(plotV != null) plotV.onOffLayers(ok);
}	



//--------------PSDM Methods-----------------------------------------------
/**
 * calls PSDM plug-in.
 */
public void postdm() {

	Frame frame = JOptionPane.getFrameForComponent(this); 
	// Starts the plug-in frame with mode 3 and this view, whose propertyChange method handles the
	// events the plug-in sends back.
	psdmFrame.createApp(frame, 3, this);
}
//------------------------------------------------------------------------------


	
	
//---------------------------------------------------------------------------


/**
 * sets pick function as select a layer function for vdcube.
 */
public void selectLayer() {
	layerdoc.pickType = layerdoc.SELECTSTRAND;
}

/**
 * selects a layer at the point to be clicked.
 * @param x x coordinate of the point to be clicked.
 * @param y z coordinate of the point to be clicked.
 */
public void selectLayer(float x, float y) {
	
	int index;
	// A click that misses the layers falls back to the object layers. The chosen line is marked in
	// the main view, the bottom row is opened if it was hidden, and the semblance is computed on a
	// new thread.
	index = layerdoc.findLayerIndex(x, y);
	
	if(index == -1) {
		index = layerdoc.objectdoc.findObjectLayer(x, y);
		if(index == -1) return;
	}

	menuBar.horizonPanelMenuItem.setEnabled(true);
	menuBar.onOffHorizonPanelMenuItem.setEnabled(true);
	Line line = layerdoc.getLayer(index);
	plot.drawVelocityPanelLine(line);
	
	if(!bottomSplitPane.isVisible()) {
		bottomSplitPane.setVisible(true);

		if(plotV != null) {
			int d = topSplitPane.getDividerLocation();
			bottomSplitPane.setDividerLocation(d);
		}
		
		mainSplitPane.setDividerLocation(parms.windowHeight);
	}
	
	HorizonSegyTask task = new HorizonSegyTask(line);
	task.start();
	
}

public void updataHorizonSegy() {
	// Recomputes the horizon panel for the line it already shows; nothing happens when no line is
	// shown.
	if(segydoc.line == null) return;
	HorizonSegyTask task = new HorizonSegyTask(segydoc.line);
	task.start();
}
/**
 * Runs on whatever thread calls it, either a HorizonSegyTask or the SEGY loading thread. The
 * horizon and gather plots are redrawn only when setHorizonSemblance succeeds, and the main view's
 * x zoom is then copied to the horizon plot.
 */
private void runHorizonSegyTask(Line line) {

	boolean ok = segydoc.setHorizonSemblance(line, doc);
	if(ok) {
		plotH.setPlotModel();
		plotH.drawLineH(line);
		plotH.drawModelH();
		plotH.drawScrollLineH();
		if(plotV != null) plotV.drawSelecteAndLocationLineV();
		gatherImageUpdate(3);

		// set velocity panel window scale
		float scaleX = plot.getScaleX();
		if(scaleX != 1) {
			float scaleX1 = plot.getScaleX1();
			float scaleX2 = plot.getScaleX2();
			plotH.scaleRectangleX2(scaleX1, scaleX2);
		}
	}		
}
private class HorizonSegyTask extends Thread {
	Line line;
	public HorizonSegyTask(Line line) {
		this.line = line;
	}
	public void run() {
		runHorizonSegyTask(line);
	}
}
//--------------Shift Methods------------------------------------------------
/**
 * runs the depth-time shift function.
 */
public void depthtimeShift(boolean recompute) {
	
	// Toggles with the shift button. Deselected: time lines are removed, a time line shown in the
	// horizon panel is kept in timeLayer before the panel closes, and the original SEGY is
	// reloaded at the current shot. Selected: the vdcube layer becomes the shift layer.
	layerdoc.shiftLayerID = -1;
	layerdoc.timeLayer = null;
	
	if(!toolBar.getShiftSegyButton().isSelected()) {
		toolBar.getShiftSegyButton().setToolTipText("SEGY Depth / Time Conversion");
		if(layerdoc.removeTimeLines()) {
			plot.drawLines();
		}
		
		if(segydoc.line != null && segydoc.line.timeLine == 1) {
			layerdoc.timeLayer = segydoc.line;
			removeHorizonPanel();
		}
			
		plot.clearShiftLine();
		loadSegy2(segydoc.originalSegyFileName, segydoc.ishot);
	} else {
		Frame frame = JOptionPane.getFrameForComponent(this);
		
		int iLayer = layerdoc.getVdcubeLayerIndex();
		// Without a layer, or with a type 2 line, the button is deselected again so its state
		// matches the SEGY actually shown.
		if(iLayer == -1) {
			toolBar.getShiftSegyButton().setSelected(false);
			String msg = "No horizon for depth-time shift";
			JOptionPane.showMessageDialog(
				frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		Line line = layerdoc.getLayer(iLayer);
		
		if(line.lineType == 2) {
			toolBar.getShiftSegyButton().setSelected(false);
			String msg = "Segment and Fault can not to do depth-time shift";
			JOptionPane.showMessageDialog(
				frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;			
		}
		
		plot.drawShiftLine(line);
		toolBar.getShiftSegyButton().setToolTipText("Restore Original SEGY");
		layerdoc.shiftLayerID = line.id;
		
		// The unshifted file name is saved before switching, so turning the shift off can reload
		// it later.
		segydoc.originalSegyFileName = segydoc.segyFileName;
		String shiftSegyFileName = 
			FileNameManager.getFileName(segydoc.segyFileName, "_shift.sgy");
		
		// A cached shift file is reused unless recompute is set or shiftSegyOk rejects it. The
		// button stays disabled while ShiftSegyTask runs and is enabled again at the end of
		// shiftSegy.
		if(recompute || !shiftSegyOk(shiftSegyFileName, line.id)) {
			toolBar.getShiftSegyButton().setEnabled(false);
			ShiftSegyTask task = 
				new ShiftSegyTask(shiftSegyFileName, line);
			task.start();
		} else {
			loadSegy2(shiftSegyFileName, segydoc.ishot);
		}
	}
}

/**
 * A cached shift is valid only when the shifted file exists and the layer id stored in it equals
 * id. When the original has a _cip.sgy gather, the shifted gather must exist too; if it is missing
 * the result is false and everything is recomputed.
 */
private boolean shiftSegyOk(String shiftSegyFileName, int id) {
	
	File file = new File(shiftSegyFileName);
	if(file.exists()) {
		String gatherFileName = 
			FileNameManager.getFileName(segydoc.segyFileName, "_cip.sgy");
		file = new File(gatherFileName);
		if(!file.exists()) {
			int id0 = segydoc.getShiftSegyLayerID(shiftSegyFileName);
			return (id0 == id);
		} else {
			String shiftGatherFileName = 
				FileNameManager.getFileName(shiftSegyFileName, "_cip.sgy");
			file = new File(shiftGatherFileName);
			if(file.exists()) {
				int id0 = segydoc.getShiftSegyLayerID(shiftSegyFileName);
				return (id0 == id);				
			}
		}
	}
	return false;
}

private class ShiftSegyTask extends Thread {
	
	String fileName;
	Line line;
	public ShiftSegyTask(String fileName, Line line) {
		this.fileName = fileName;
		this.line = line;
	}
	public void run() {
		shiftSegy(fileName, line);
	}
}	


/**
 * runs SEGY shift.
 */	
private void shiftSegy(String fileName, Line line) {
	
	statusUpdate(0, "Wait, Shifting SEGY data...");
	
	boolean ok = false;
	boolean okv = false;
	
	// segy type 0: velocity, 2: percent, 1: gradient
	if(segydoc.segyType == 0 ||
			segydoc.segyType == 2) {
		if(line.lineType == 1) {
			ok = segydoc.createSegyTime2(fileName, line, layerdoc.dx, 
				doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			if(segydocV != null) {
				okv = segydocV.createSegyTime2(fileName, segydoc.velocity, line, layerdoc.dx,
					doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			}
		} else if(line.lineType == 3) {
			ok = segydoc.createSegyTime2_objectlayer
				(fileName, line, layerdoc, 
				doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			if(segydocV != null) {
				okv = segydocV.createSegyTime2_objectlayer(fileName, segydoc.velocity, line, layerdoc,
					doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			}
		}
	} else if(segydoc.segyType == 1) {
		if(line.lineType == 1) {
			ok = segydoc.createSegyTime3(fileName, line, layerdoc.dx, 
				doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			if(segydocV != null) {
				okv = segydocV.createSegyTime3(fileName, segydoc.velocity, line, layerdoc.dx,
					doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			}
		} else if(line.lineType == 3) {
			ok = segydoc.createSegyTime3_objectlayer
				(fileName, line, layerdoc, 
				doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			if(segydocV != null) {
				okv = segydocV.createSegyTime3_objectlayer(fileName, segydoc.velocity, line, layerdoc,
					doc.phantomVelocity, doc.xMin, doc.zMin, doc.dx, doc.dz);
			}
		}
	}
	
	statusUpdate(0, "");
	// Index -1 is passed to loadSegy2 here, while the cached-file path passes the current shot
	// index.
	if(ok)  loadSegy2(fileName, -1);
	else  toolBar.getShiftSegyButton().setSelected(false);
	toolBar.getShiftSegyButton().setEnabled(true);
}

//------------------------------------------------------------------------------	
	
	
//--------------PSTM Methods-----------------------------------------------
/**
 * calls PSTM plug-in.
 */
public void psdm() {

	Frame frame = JOptionPane.getFrameForComponent(this); 
	psdmFrame  pFrame  = psdmFrame.createApp(frame, 2, this);
	pFrame.app.velmod = 1;
}
//------------------------------------------------------------------------------	


//------------------------------------------------------------------------------
/**
 * sets pick function as select a line for vdcube.
 */	
public void selectVdcubeLine(float x, float y) {
		
	// A click that hits no line falls back to getVdcubeLayerIndex2. A type 2 line is replaced by
	// its combined segment-and-fault line, and vdcubeLayerID is set to -1 because that combined
	// line is not stored under a single id.
	int iLayer = layerdoc.findLayerIndex123(x, y);
	if(iLayer == -1) 
		iLayer = layerdoc.getVdcubeLayerIndex2();
	if(iLayer == -1) return;
		
	Line line = layerdoc.getLayer(iLayer);
	if(line.lineType == 2) {
		line = layerdoc.getSegmentAndFaultLine(line);
		if(line == null) return;
		plot.drawSelectedLine(line);
		layerdoc.vdcubeLayerID = -1;
	} else {
		plot.drawSelectedLine(iLayer, 2, 0);
		layerdoc.vdcubeLayerID = line.id;
	}
	
	Frame frame = JOptionPane.getFrameForComponent(this); 
	// The chosen line is written to a fixed file name, "velmod_vdcube_line.lay", derived from the
	// parameter file's location.
	String layerFileName = FileNameManager.getFileName(parms.fileName, 
			File.separator, "velmod_vdcube_line.lay");
	layerdoc.saveLine1(line, layerFileName, frame);
}	

/**
 * goes to VDCUBE plug-in.
 */	
public void vdcube() {
	com.torvatec.util.Debug.printMessage("Open VDCUBE from VELMOD");
	
	Frame frame = 
		JOptionPane.getFrameForComponent(this); 
	
	int iLayer = layerdoc.getVdcubeLayerIndex();
	if(iLayer == -1) iLayer = layerdoc.getVdcubeLayerIndex2();
	if(iLayer == -1) {
		String msg = "No horizon for vdcube";
		JOptionPane.showMessageDialog(
			frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
		return;
	}
	
	// Temporary picks are cleared before the line is chosen, and VDCUBEON stays as the pick mode
	// until a VDCUBE_close or VDCUBE_update event resets it.
	nonFunction();
	Line line = layerdoc.getLayer(iLayer);
	
	if(line.lineType == 2) {
		line = layerdoc.getSegmentAndFaultLine(line);
		if(line == null) {
			String msg = "No horizon for vdcube";
			JOptionPane.showMessageDialog(
				frame, msg, "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		plot.drawSelectedLine(line);
		layerdoc.vdcubeLayerID = -1;
	} else {
		plot.drawSelectedLine(iLayer, 2, 0);
		layerdoc.vdcubeLayerID = line.id;
	}
	
	layerdoc.pickType = layerdoc.VDCUBEON;
	
	String layerFileName = FileNameManager.getFileName(parms.fileName, 
			File.separator, "velmod_vdcube_line.lay");
	layerdoc.saveLine1(line, layerFileName, frame);

	psdmFrame.createApp(frame, layerFileName, 1, 5, this); 		
}

/*
 *  velmod.doc save Velocity model method to update segy file.
 * @param modelName the file name to save model.
 */
private void vdcubeSaveModel(String modelName) { 
	Frame frame = JOptionPane.getFrameForComponent(this);
	
	// Saves the phantom velocity model under the given name with the current displayType and then
	// refreshes the title to show the new file name.
	doc.savePhantomVelocity(frame, modelName, 0, displayType);
	setFrameTitle();

	// run updateVdcubeSegy() by vdcube control panel's updateButton
    firePropertyChange("SaveIntvelModel", null, new Boolean(true));
    
	layerdoc.pickType = layerdoc.NONFUNCTION; 
}
//--------3D VIEW PLUG-IN--------------------------------------------------

public void view3d() {

	// create file 1
	String fname1 = segydoc.segyFileName;
	// The .vx cube is rebuilt only when it is missing or older than the SEGY file; otherwise the
	// viewer opens at once.
	String fname2 = FileNameManager.getFileName(fname1, "_segy.vx");
	
	File f1 = new File(fname1);
	File f2 = new File(fname2);
	if(f2.exists() && f2.lastModified() >= f1.lastModified()) {
		showView3D();
		return;
	}
	
	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String cm = e.getActionCommand();
			if(cm.equals("Progress")) {
				// Progress events carry a percentage in their ID, so 45 shows as 0.45 on the
				// status bar with the source string as text; the "end" event opens the viewer.
				statusUpdate(e.getID() / 100.0f, (String) e.getSource());
			} else if(cm.equals("end")) {
				showView3D();
			}
		}
	};

	new sgyToxyz(fname1, fname2, true, l);
}

/**
 * Flattens the model into one array with x varying fastest, so index = iz*nx + ix; with nx 3, cell
 * ix 1, iz 2 lands at 7. Velocity and percent SEGY use the phantom velocity, and gradient SEGY
 * uses the gradient model from ExtractSegyDialog.
 */
private void showView3D() {

	int nx = doc.nx;
	int nz = doc.nz;

	// create file 2
	float[] data = new float[ nx * nz];
	int ip = 0;
	float[][] traces = null;
	
	if(segydoc.segyType == 0 ||
				segydoc.segyType == 2) {
		for(int iz = 0; iz < nz; iz++) {
			for(int ix = 0; ix < nx; ix++) {
				data[ip++] = doc.phantomVelocity[ix][iz];
			}
		}
	} else {
		ExtractSegyDialog extract = new ExtractSegyDialog(this);
		traces = extract.getGradientModel();
		extract.dispose();
		
		for(int iz = 0; iz < nz; iz++) {
			for(int ix = 0; ix < nx; ix++) {
				data[ip++] = traces[ix][iz];
			}
		}
	}

	String fname1 = segydoc.segyFileName;
	String fname2 = FileNameManager.getFileName(fname1, "_segy.vx");
	String modelname = doc.fileName;
	
	String[] viewerArgs = {
		"xt=" + modelname,
		"vx=null",
		"vt=null",
		"cubeName=" + fname2,
		"SegyName=" + fname1
	};
	
	// call viewer
	if(extractSegyName == null) {
		// If nothing has been extracted yet, a default output name is chosen: a project-based name
		// when a project is open, otherwise a name next to the model file.
		if(doc.hasMainProject) {
			extractSegyName = FileNameManager.getLastProcessBaseFileName(
					"_velmod_extract", ".sgy");
		} else {
			extractSegyName = FileNameManager.getFileName(
					doc.fileName, "_velmod_extract.sgy");
		}
	}

	// The viewer flag combines the two modes: RMS with velocity or percent gives 1, RMS with
	// gradient 3, interval with velocity or percent 2, interval with gradient 4.
	int flag = 0;
	if(displayType == RMSVELOCITY) {
		if(segydoc.segyType == 0 ||
			segydoc.segyType == 2) {
			flag = 1;
		} else {
			flag = 3;
		}
	} else {
		if(segydoc.segyType == 0 ||
			segydoc.segyType == 2) {
			flag = 2;
		} else {
			flag = 4;
		}
	}
	new Viewer(viewerArgs, extractSegyName,
			doc.nx, doc.nz, doc.xMin, doc.zMin, doc.dx, doc.dz,
			data, segydoc.xMin, segydoc.zMin, segydoc.dx, segydoc.vMin, segydoc.dv, flag);
}

//---------------------------------------------------------------------------	


//---------LAYOUT------------------------------------------------------------

/**
 * runs the zoom in function.
 */
public void zoomIn() {
	// Zoom is applied to every plot that exists; plot itself is assumed to exist.
	plot.zoomIn();
	if(plotH != null) plotH.zoomIn();
	if(plotV != null) plotV.zoomIn();
}

/**
 * runs the zoom out function.
 */
public void zoomOut() {
	plot.zoomOut();
	if(plotH != null) plotH.zoomOut();
	if(plotV != null) plotV.zoomOut();
}
//-----------------------------------------------------------------------------


//-----------------Common--------------------------------------------------
public void statusUpdate(String msg) {
	
	// Status-bar helpers: text only, progress value only, or both.
	StatusBar sb = getStatusBar();
	sb.setText(msg);
}
public void statusUpdate(float v) {
	
	StatusBar sb = getStatusBar();
	sb.setProgressValue(v);
}
public void statusUpdate(float v, String msg) {
	
	StatusBar sb = getStatusBar();
	sb.setText(msg);
	sb.setProgressValue(v);
}
public void statusUpdate(float x, float y) {
	statusUpdate(x, y, "");
}
/**
 * Shows the pointer position formatted with the shared "Distance" formatter, followed by any extra
 * text.
 */
public void statusUpdate(float x, float y, String msg) {

	 DecimalFormat format =
		 TorvaTecFormatter.instance().getFormatter("Distance");
	 msg = " Mouse Pointer At  ( "
			 + format.format(x) +" , "+ format.format(y) + " )    " +
			 msg;
	StatusBar sb = getStatusBar();
	sb.setText(msg);
}


/**
 * restores the divider locations of the split panes.
 */
public void setPlotSize(double w, double h) {
	
	// Reapplies the saved divider fractions; it does nothing until a model has loaded its
	// parameters.
	if(parms == null) return;
	
    if(mainSplitPane != null) 
		mainSplitPane.setDividerLocation(parms.windowHeight);
    if(bottomSplitPane != null) 
		topSplitPane.setDividerLocation(parms.windowWidth);
    if(bottomSplitPane != null) 
		bottomSplitPane.setDividerLocation(parms.windowWidth);
}

public void printer() {
	
}
public void cgm() {
	
}


/**
 * Full colour refresh after a colour-model change: the colour bar, the lines when they are
 * velocity-coloured, both models and any well velocity.
 */
public void updateColor1() {
	
	colorBar.updateColor(parms.colorModel);
	if(parms.lineColorType == 1) plot.drawLines();
	plot.drawModel();
	if(plotH != null) plotH.drawModelH();
	if(doc.wellVelocity != null) plot.drawWellVelocity(doc.wellVelocity);	
}

public void updateColor2() {

	// Used after a range change: the colour-bar labels are rounded to the model's colour range
	// before the plots are redrawn.
	colorBar.updateLabel_Round(doc.minColorVelocity, 
				doc.maxColorVelocity);
	
	if(parms.lineColorType == 1) plot.drawLines();
	plot.drawModel();
	if(plotH != null) plotH.drawModelH();
	if(doc.wellVelocity != null) plot.drawWellVelocity(doc.wellVelocity);	
}

public void updateColor3() {

	// Updates only the colour-bar labels and the well velocities, without redrawing the model.
	colorBar.updateLabel_Round(doc.minColorVelocity, 
						doc.maxColorVelocity);	
	if(doc.wellVelocity != null) plot.drawWellVelocity(doc.wellVelocity);	
}

/**
 * loads a new SEGY file.
 * @param fileName segy file name.
 */
public void loadSegy(String fileName, boolean isNew) {
	
	// Loads on a new thread, so the caller returns before the file is read.
	LoadSegyTask task = new LoadSegyTask(fileName, isNew);
	task.start();
}

private class LoadSegyTask extends Thread {
	
	String fileName;
	boolean isNew;
	public LoadSegyTask(String fileName, boolean isNew) {
		this.fileName = fileName;
		this.isNew = isNew;
	}
	public void run() {
		runLoadSegy(fileName, isNew);
	}
}

/**
 * Loads a SEGY file and updates everything that depends on it; when loadSEGY fails it returns
 * false without touching the display. A single-panel file takes the model's velocity range, a
 * shown horizon is recomputed, and the shift button is disabled for RMS models.
 */
public boolean runLoadSegy(String fileName, boolean isNew) {
	
	boolean ok = segydoc.loadSEGY(fileName, -1);
	if(!ok) return false;
	
	parms.velocityPanelScale = 1;
	if(segydoc.nShot == 1) {
		segydoc.vMin = doc.minVelocity;
		segydoc.vMax = doc.maxVelocity;
	}
	
	segyplot.loadImage(segydoc.reader);
	
	// The saved transparency is applied only while the main plot has none yet.
	if( !plot.hasTransparency ) updateSlider(parms.transparency);

	if(segydoc.line != null) {
		runHorizonSegyTask(segydoc.line);
	}
	
	if(segydoc.nShot > 1) setImagePanelText();
	else vTextLabel.setText("  ");

	menuBar.onMenuSegy(segydoc.nShot);
	toolBar.onButtonSEGY(segydoc.nShot);
	
	if(segydoc.segyType == 0) {
		toolBar.setSegyType("  Velocity");
	} else if(segydoc.segyType == 2) {
		toolBar.setSegyType("  Percent");
	} else if(segydoc.segyType == 1) {
		toolBar.setSegyType("  Gradient");
	}

	if(displayType == RMSVELOCITY) {
		toolBar.getShiftSegyButton().setEnabled(false);
	}
	
	if(toolBar.getShiftSegyButton().isSelected()) {
		toolBar.getExtractButton().setEnabled(false);
	}
	
	toolBar.addPointLineBtn.setEnabled(false);	
	
	// Only new files rebuild the gather panel; loadSegy2, used when switching shifted SEGY on or
	// off, reloads the gather itself.
	if(isNew) loadGatherSegy(fileName);
	
	plot.notifyChangeListeners();
	setFrameTitle();
	invalidate();
	validate();
	repaint();
	
	return true;
}

/**
 * Rebuilds the gather panel from the _cip.sgy file next to fileName. Old right-hand components are
 * removed first; without the file both right panes collapse to 0.99 and the gather controls stay
 * disabled, and segydocV, plotV and segyplotV are dropped. Otherwise they are reused once created.
 */
private void loadGatherSegy(String fileName) {
		
	menuBar.gatherinfoMenuItem.setEnabled(false);
	menuBar.gatherPanelMenuItem.setEnabled(false);
	toolBar.getSliceButton().setEnabled(false);
	plot.clearSliceLine();

	Component panel1 = topSplitPane.getRightComponent();
	Component panel2 = bottomSplitPane.getRightComponent() ;
	if(panel1 != null) topSplitPane.remove(panel1);
	if(panel2 != null) bottomSplitPane.remove(panel2);
	
	String gatherFileName = 
			FileNameManager.getFileName(fileName, "_cip.sgy");
	File file = new File(gatherFileName);
	
	if(!file.exists()) {
		System.err.println("No cip SEGY file: " + gatherFileName);
		if(segydocV != null) segydocV.dispose();
		if(plotV != null) plotV.dispose();
		if(segyplotV != null) segyplotV.dispose();
		segydocV = null;
		plotV = null;
		segyplotV = null;
		topSplitPane.setDividerLocation(0.99);
		bottomSplitPane.setDividerLocation(0.99);
		return;
	}
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	int w = plot.getViewW();
	int h = plot.getViewH();

	
	if(segydocV == null) segydocV = new SegyGatherDoc(frame, doc.zMin);
	// If the gather file does not load, the method returns here with the right panes already
	// emptied and the gather controls disabled.
	if(!segydocV.loadSEGY(gatherFileName)) return;

	
	// plot type 3: gather view
	if(plotV == null) plotV = new VelmodPlot(this, 
			3, (int)((1 - parms.windowWidth) * w) + 100, h);
	if(segyplotV == null) segyplotV = new SegyPlot(this, plotV.imageLayer);
	segyplotV.loadImageV(segydocV.reader);

	
	plotV.setPlotModel();

	plot.drawLocationLine();
	plot.drawSliceLine();
	
	// When the main view is zoomed vertically by more than 10 percent, the gather plot gets the
	// same depth window.
	if(Math.abs(plot.getScaleY() - 1) > 0.1f) {
		float scaleY1 = plot.getScaleY1();
		float scaleY2 = plot.getScaleY2();
		plotV.scaleRectangleY(scaleY1, scaleY2);
	}
		
	segydocV.AddListener(this);
	segydocV.buildControlPanel();			
	
	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	xTextLabel = new JLabel(segydocV.getMessage());
    panel.add(xTextLabel, BorderLayout.NORTH);
	panel.add(plotV, BorderLayout.CENTER);

	topSplitPane.setRightComponent(panel);
	topSplitPane.setDividerLocation(parms.windowWidth);

	bottomSplitPane.setRightComponent(segydocV.controlPanel);
	bottomSplitPane.setDividerLocation(parms.windowWidth);

	menuBar.gatherinfoMenuItem.setEnabled(true);
	menuBar.gatherPanelMenuItem.setEnabled(true);
	toolBar.getSliceButton().setEnabled(true);
	toolBar.addPointLineBtn.setEnabled(true);	
}

/**
 * Reloads the shot panel at the given index (-1 is passed after a new shift) and, when a gather is
 * loaded, reloads the matching _cip.sgy and returns it to the previous slice position ix.
 */
private void loadSegy2(String fileName, int index) {
	
	segydoc.loadSEGY(fileName, index);
	segyplot.loadImage(segydoc.reader);
	setImagePanelText();

	if(segydocV != null && segyplotV != null) {

		int ix = segydocV.ix;
		
		String gatherFileName = 
			FileNameManager.getFileName(fileName, "_cip.sgy");
		segydocV.loadSEGY(gatherFileName);
		segydocV.setShot_X(ix);
		segyplotV.loadImageV(segydocV.reader);
		plot.drawSliceLine();
		xTextLabel.setText(segydocV.getMessage());
	}
	
	setFrameTitle();
}

public void gatherPriority(int priority) {
	
	// Priority 1 refreshes only when the gather's iv differs from the current shot index, priority
	// 2 always refreshes, and priority 3 redraws the current gather traces and text.
	if(priority == 1) {
		if(segydoc.ishot != segydocV.iv) {
			gatherImageUpdate(1);
		}
	} else if(priority == 2) {
		gatherImageUpdate(2);			
	} else if(priority == 3) {
		xTextLabel.setText(segydocV.getMessage());
		segyplotV.updateTrace(segydocV.start, segydocV.end);
	}
}

/**
 * The callers pass 1 after a shot change, 2 after a slice move and 3 after an edit of the shown
 * horizon line. A gather in display type 1 follows the shot on 1 or 2. Display type 2 follows the
 * shown line on 2 or 3, always redrawing for 2 and for 3 only when setVelocity reports a change.
 */
private void gatherImageUpdate(int type) {
	
	if(segydocV == null) return;
	
	// gather display type 1: gather, 2: velocity
	if(segydocV.displayType == 1) {
		if(type == 1 || type == 2) {
			segydocV.setShot_V(segydoc.ishot);
			xTextLabel.setText(segydocV.getMessage());
			segyplotV.updateTrace(segydocV.start, segydocV.end);
		}
	} else if(segydocV.displayType == 2) {
		if(segydoc.line != null) {
			if(type == 2 || type == 3) {
				boolean ok = segydocV.setVelocity(segydoc.line,
										layerdoc.xMin, layerdoc.dx);
				if(type == 2 || ok) {
					xTextLabel.setText(segydocV.getMessage());
					segyplotV.updateTrace(segydocV.start, segydocV.end);
				}
			}
		}
	}
}

public void updateGatherByPoints(ArrayList points) {

	// Does nothing without a gather or its label; the traces are redrawn only when setVelocity
	// accepts the points.
	if(segydocV == null || xTextLabel == null) return;
	
	boolean ok = segydocV.setVelocity(points);
	if(ok) {
		xTextLabel.setText(segydocV.getMessage());
		segyplotV.updateTrace(segydocV.start, segydocV.end);
	}
}

//----------DIX-Conversion--------------------------------------------------
public void dix() {
	
	if(doc.modelDirty) {
		String msg = "Do you want to save current model?\n" +	
				"This utility will load output model automatically.";
		int reply = JOptionPane.showConfirmDialog(this, msg, "Question",
								JOptionPane.YES_NO_OPTION);
		if(reply == JOptionPane.YES_OPTION) return;
	}
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	// The dialog gets the model file name recorded by openVelocityModel.
	DixConversionDialog d = new DixConversionDialog(frame, this, fName);
	d.pack();
	WindowUtil.show(frame, d, 0.1f, 0.1f);
}

/**
 * update a new interval velocity model 
 * converted using DIX conversion.
 */
public void updateDix(float[][] intVel, int nx, int nz, 
		float x0, float z0, float dx, float dz, int iunit) {
	
	Frame frame = JOptionPane.getFrameForComponent(this); 
	VelmodDoc tempdoc = new VelmodDoc(intVel, nx, nz, x0, z0, dx, dz,
						iunit); 
	tempdoc.AddListener(this);
	
	// The current parameters are kept across clearDocs, which sets parms to null, so the converted
	// model keeps the same parameter file and colour settings; fName is not changed.
	PlotParameters temparms = parms;
	clearDocs();
	displayType = INTVELOCITY;
	doc = tempdoc;
	parms = temparms;
	if(FileNameManager.projectName == null) doc.hasMainProject = false;
	else doc.hasMainProject = true;
	
	colorBar = new ColorBarPlot(parms.colorModel, doc.minColorVelocity, 
						doc.maxColorVelocity, frame.getBackground());
	
	menuBar.onMenuVELMOD();
	toolBar.onButtonVELMOD();

	seModelPanel(frame);	
}

//------undo/redo----------------------------------------------------------
public void undo() {
	// In-progress picks and selection indices are dropped before the restored lines are drawn.
	if( layerdoc.getUndoSet() ) { 
		clearAllTemps();
		plot.drawLines();
	}
}

public void redo() {
	if( layerdoc.getRedoSet() ) { 
		clearAllTemps();
		plot.drawLines();
	}
}

/**
 * this method is implemented for vdcube of PSDM PlugIn. 
 *   , update load segy file from the VDCUBE. 
 * @param evt the property change event.
 */
public void propertyChange(PropertyChangeEvent evt) {
	
	// Handles events from the plug-in frames: a new SEGY from DEPTHM or PSDM, vdcube close and
	// update (both clear the selected line and the VDCUBEON mode), model save requests, and
	// requests for the model grid.
	String prop_name = evt.getPropertyName();
	Object new_val = evt.getNewValue();
	if(prop_name == null) return;

	if(prop_name.equals("DEPTHM_sgy")) {
		loadSegy((String)new_val, true);
	} else if(prop_name.equals("PSDM_sgy")) {
		loadSegy((String)new_val, true);
	} else if(prop_name.equals("VDCUBE_close")) {
		plot.drawSelectedLine(-1, 2, 0);
		if(layerdoc.pickType == layerdoc.VDCUBEON) 
			layerdoc.pickType = layerdoc.NONFUNCTION;
	} else if(prop_name.equals("VDCUBE_update")) {
		plot.drawSelectedLine(-1, 2, 0);
		if(layerdoc.pickType == layerdoc.VDCUBEON) 
			layerdoc.pickType = layerdoc.NONFUNCTION;
		updateVdcubeSegy((String)new_val);
	} else if(prop_name.equals("VDCUBE_saveModel")) {
		vdcubeSaveModel((String)new_val);
	} else if(prop_name.equals("VDCUBE_Model_Info")) {
		sendModelParameters(new_val);
	}
	
}

private void sendModelParameters(Object object) {
	
	// Fills the caller's Properties object with the model's extent, spacing, counts and unit, and
	// sets "loaded" to "ok" to mark it filled; any other object is ignored.
	if(object instanceof Properties) {
		Properties data = (Properties) object;
		data.setProperty("minX", Float.toString(doc.xMin));
		data.setProperty("maxX", Float.toString(doc.xMax));
		data.setProperty("dx", Float.toString(doc.dx));
		data.setProperty("nx", Integer.toString(doc.nx));
		data.setProperty("minZ", Float.toString(doc.zMin));
		data.setProperty("maxZ", Float.toString(doc.zMax));
		data.setProperty("dz", Float.toString(doc.dz));
		data.setProperty("nz", Integer.toString(doc.nz));
		data.setProperty("unit", Integer.toString(doc.iunit));
		data.setProperty("loaded", "ok");
	}
}

private void addListenerToComp(JComponent comp) {
	comp.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			// A double click opens the range dialog; single clicks are ignored.
			if(e.getClickCount() == 2) {
				elevationRangeOpen();
			}
		}
	});
}

public void elevationRangeOpen() {

	if(doc == null) return;
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	
	float min = 0;
	float max = 0;
	float vmin = 0;
	float vmax = 0;
	
	vmin = doc.minColorVelocity;
	vmax = doc.maxColorVelocity;
	
	// Status 1 resets the colour range to the model's own colour range, while any other status
	// takes the entered values; a minimum above the maximum, such as 4000 and 2000, is rejected
	// before any redraw.
	try {
		ModelRangeDialog d = ModelRangeDialog.createDialog(
				colorBar.getMinV(), colorBar.getMaxV(), frame);
		if(d.getCanceled()) return;
		
		if(d.getStatus() == 1) {
			min = vmin;
			max = vmax;
		} else {
			min = d.getMinVelocity();
			max = d.getMaxVelocity();
		}

		if(min > max) {
			JOptionPane.showMessageDialog(
				JOptionPane.getFrameForComponent(d),
				"The minimum value can't bigger than the maximum value.\n",
				"Error", JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			colorBar.updateLabel(min, max);
			updateColor1();
			repaint();
		}
	
	}  catch(Exception e) {
		JOptionPane.showMessageDialog(
			JOptionPane.getFrameForComponent(this),
			"Error during Elevation range viewing.\n" + e,
			"Error", JOptionPane.ERROR_MESSAGE);
	}
}

//------------------------------------------------------------------------------
//---------------Remove last point methods----------------------------------
private void removeLastPoint() {
	
	// When moving points, the last moved master point is taken back in the panel it was picked in.
	// Otherwise windowType decides whether the main or horizon point list loses its last point.
	if(layerdoc.pickType == layerdoc.MOVEPOINT) {
		if(windowType == 1) {
			if(layerdoc.pointdoc.mpoints.size() > 0) {
				layerdoc.removeLastPoint1();
				drawPointLine(layerdoc.points, 
						layerdoc.pointdoc.line.lineType, 1);
				drawPointLine2(layerdoc.pointdoc.mpoints, 1);
			}
		} else if(windowType == 2) {
			if(layerdoc.pointdoc.mpointsH.size() > 0) {
				layerdoc.removeLastPoint2();
				drawPointLine(layerdoc.pointsH, 1, 2);
				drawPointLine2(layerdoc.pointdoc.mpointsH, 2);
			}			
		}
		return;
	}

	if(windowType == 1) {
		layerdoc.removeLastPoint();
		plot.drawAllTempLine();
	} else if(windowType == 2) {
		layerdoc.removeLastPointH();
		plotH.drawAllTempLine();			
	}
}

//-----seismic shot move methods--------------------------------------------
public void keyPressed(KeyEvent ke) {

	// Backspace or Delete removes the last picked point. Left and Right move the gather slice
	// toward the model's left or right edge, only in velocity-point or move-slice mode. Up and
	// Down step to the next or previous shot, only in velocity-point mode.
	if(ke.getKeyCode() == KeyEvent.VK_BACK_SPACE
	   || ke.getKeyCode() == KeyEvent.VK_DELETE) {
		removeLastPoint();
	} else if(ke.getKeyCode() == KeyEvent.VK_LEFT
	|| ke.getKeyCode() == KeyEvent.VK_RIGHT) {
		if(layerdoc.pickType != layerdoc.ADDVELOCITYPOINT
			&& layerdoc.pickType != layerdoc.MOVESLICE) {
			return;
		}
		
		if(ke.getKeyCode() == KeyEvent.VK_LEFT) {
			moveSlice(doc.xMin, 0, 2);
		} else if(ke.getKeyCode() == KeyEvent.VK_RIGHT) {
			moveSlice(doc.xMax, 0, 2);
		}
	} else if(ke.getKeyCode() == KeyEvent.VK_UP
		|| ke.getKeyCode() == KeyEvent.VK_DOWN) {
		if(layerdoc.pickType != layerdoc.ADDVELOCITYPOINT) {
			return;
		}
		if(ke.getKeyCode() == KeyEvent.VK_DOWN) {
			previousShot();
		} else if(ke.getKeyCode() == KeyEvent.VK_UP) {
			nextShot();
		}
	}
}

public void keyReleased(KeyEvent ke) {}
public void keyTyped(KeyEvent ke) {}

/**
 * runs the smooth velocity function.
 */
public void smoothModel() {
	
	Frame frame = JOptionPane.getFrameForComponent(this);
	String msg = "Smooth velocity model ?";
	int reply = JOptionPane.showConfirmDialog(
	   frame, msg, "Question", JOptionPane.YES_NO_OPTION);
	if(reply != JOptionPane.YES_OPTION) return;
	
	// Smoothing runs on its own thread after the confirmation, and the relayout is queued back
	// onto the event thread.
	Thread appThread = new Thread() {
		public void run() {
			doc.smoothModel();
			plot.drawModel();
			reDrawMainView();
		}
	};
	appThread.start();	
}	

/**
 * runs the delete all phantom image function.
 */
public void deleteAllPhantom() {
	
	// An undo snapshot and the dirty flag are set only when phantoms were actually removed.
	if(layerdoc.deleteAllPhantom()) {
		layerdoc.addUndoSet();
		layerdoc.lineDirty = true;
		plot.drawLines();
	}
}	

/**
 * runs the delete all layer function.
 */
public void deleteAllLayer() {
	
	// The snapshot is taken after the list is cleared. If a horizon is shown, the horizon panel is
	// emptied and closed as well.
	layerdoc.lineSet.clear();
	layerdoc.addUndoSet();
	layerdoc.lineDirty = true;
	
	if(segydoc.line != null) {
		plotH.clearAllLine();
		plotH.clearTempLine();
		removeHorizonPanel();
	}
	
	plot.clearAllLine();
	plot.clearTempLine();
}	

public void updateSlider(int transparency) {

	// The value is saved at once. Below 10 only the seismic image shows, above 240 only the model
	// shows, and anything in between, such as 128, shows both layers.
	if(parms == null || plot == null) return; 

	parms.transparency = transparency;
	parms.save();
	
	plot.drawModel();

	if(parms.transparency < 10) {
		plot.imageLayer.setVisible(true);
		plot.modelLayer.setVisible(false);
	} else if(parms.transparency > 240) {
		plot.imageLayer.setVisible(false);
		plot.modelLayer.setVisible(true);			
	} else {
		if(!plot.imageLayer.isVisible()) {
			plot.imageLayer.setVisible(true);
		}
		if(!plot.modelLayer.isVisible()) {
			plot.modelLayer.setVisible(true);
		}
	}
}


//-----Common Methods------------------------------------------------------

/**
 * goes to the previous shot panel.
 */
public void previousShot () {
	
	try {
		// The button stays disabled while stepping and updateSegyImage enables it again; on an
		// exception it is enabled again directly. The step size comes from the toolbar interval.
		toolBar.getPreviousButton().setEnabled(false);

		int n = toolBar.getInterval();
		boolean ok = segydoc.previousShot(n);
		if(ok) {
			updateSegyImage();
			plotH.drawScrollLineH();
		}
	} catch(Exception e) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame,
			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		toolBar.getPreviousButton().setEnabled(true);
	}
}

/**
 * goes to the next shot panel.
 */
public void nextShot () {
	
	try {
		toolBar.getNextButton().setEnabled(false);

		int n = toolBar.getInterval();
		boolean ok = segydoc.nextShot(n);
		if(ok) {
			updateSegyImage();
			plotH.drawScrollLineH();
		}
	} catch(Exception e) {
		Frame frame = JOptionPane.getFrameForComponent(this);
		JOptionPane.showMessageDialog(frame,
			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		toolBar.getNextButton().setEnabled(true);
	}
}

/**
 * updates seismic data.
 */
private void updateSegyImage() {
	// Common refresh after a shot change: the traces, the panel label and the gather; both step
	// buttons are enabled again and focus returns so the arrow keys keep working.
	segyplot.updateTrace(segydoc.start, segydoc.end);
	setImagePanelText();
	gatherImageUpdate(1);
	toolBar.getPreviousButton().setEnabled(true);
	toolBar.getNextButton().setEnabled(true);
	requestFocus();
}

private void setImagePanelText() {
	// The label is 1-based; shot index 4 of 120 reads "Image panel  5 of 120", followed by the
	// kind of SEGY, its value and a note while the time-converted SEGY is shown.
	int m = segydoc.ishot + 1;
	String msg = "  Image panel  " + m + " of " + segydoc.nShot;

	if(segydoc.segyType == 0) {
		msg += "    Velocity " + segydoc.getVelocity();
	} else if(segydoc.segyType == 2) {
		msg += "    Percent " + segydoc.getVelocity();
	} else {
		msg += "    Gradient " + segydoc.getVelocity();
	}
	
	if(toolBar.getShiftSegyButton().isSelected()) {
		msg += "    Time Converted SEGY";
	}
	vTextLabel.setText(msg);
}

/**
 * After a user drag, the partner pane is moved to the same pixel location and the fractions are
 * saved. A location set in code does not go through finishDraggingTo, so moving the partner does
 * not trigger another round.
 */
private class SplitPaneInfo extends BasicSplitPaneUI {
	
	private JSplitPane splitPane;

	public SplitPaneInfo(JSplitPane splitPane) {
		this.splitPane = splitPane;
	}
	
    protected void finishDraggingTo(int location)  {
        super.finishDraggingTo(location);
        
        if(splitPane != null) {
            splitPane.setDividerLocation(location);
        }
        saveSplitPaneParameters();
    }
}

//---------------------------------------------------------------------
public void drawMouseLine(float x, float y, int type) {
	
	// Nothing is drawn unless the horizon row or the gather plot is present.
	if(! bottomSplitPane.isVisible() && plotV == null) return;
	
	if(type == 1) {
		plot.drawMouseLine(x, y);
		
		if(bottomSplitPane.isVisible()) {
			// For an object layer the horizon axis follows the object's outline, so one main-view
			// x can match several horizon positions; all of them are marked, or the single one
			// when there are fewer than two.
			if(segydoc.line != null && 
					segydoc.line.lineType == 3) {
				layerdoc.objectdoc.getLineDFromX(segydoc.line, x);
				int npoint = layerdoc.objectdoc.npoint;
				float[] xpoint = layerdoc.objectdoc.xpoint;
					
				if(npoint > 1) {
					plotH.drawMouseLine(npoint, xpoint);
				} else {
					plotH.drawMouseLineX(xpoint[0]);
				}
			} else {
				plotH.drawMouseLineX(x);
			}
		}
		
		if(plotV != null) plotV.drawMouseLineY(y);
	} else if(type == 2) {
		plotH.drawMouseLine(x, y);
		
		if(segydoc.line != null && 
				segydoc.line.lineType == 3) {
			// In the other direction, a horizon position on an object layer is mapped to the
			// segment under it, and the main view marks that segment's midpoint; ends at x 100 and
			// 140 give 120.
			int index = 
				layerdoc.objectdoc.getLinePointIndexFromD(
						segydoc.line, x);
			Point p1 = segydoc.line.getViewPoint(index);
			Point p2 = segydoc.line.getViewPoint(index + 1);
			x = (p1.x + p2.x) / 2.0f;
		}
		plot.drawMouseLineX(x);
	} else if(type == 3) {
		plotV.drawMouseLine(x, y);
		plot.drawMouseLineY(y);		
	}
}


/**
 * clears the mouse moving line. 
 */
public void clearMouseLine() {

	// Each plot is checked for null, because the horizon and gather plots may not exist.
	if(plot != null) plot.clearMouseLine();
	if(plotH != null) plotH.clearMouseLine();
	if(plotV != null) plotV.clearMouseLine();
}

//-----------------------------------------------------------------
private void updateVdcubeSegy(String fileName) {
	//runs updateVdcubeSegyTask thread, thus need not wait here.

	updateVdcubeSegyTask task = new updateVdcubeSegyTask(this, fileName);
	task.start();
}

/**
 * Worker for VDCUBE_update. It deletes any cached shifted SEGY and shifted gather so the next
 * shift is recomputed, writes the selected vdcube line into the file when it is a type 1 layer,
 * saves the model and line files next to the file, and then loads it as a new SEGY on this same
 * thread.
 */
private class updateVdcubeSegyTask extends Thread {
	
	VelmodView view;
	String fileName;
	public updateVdcubeSegyTask(VelmodView parentView, String fileName) {
		view = parentView;
		this.fileName = fileName;
	}
	public void run() {
		String shiftSegyFileName = 
			FileNameManager.getFileName(fileName, "_shift.sgy");
		File file = new File(shiftSegyFileName);
		if(file.exists()) {
			file.delete();
		}
		
		shiftSegyFileName = 
			FileNameManager.getFileName(shiftSegyFileName, "_cip.sgy");
		file = new File(shiftSegyFileName);
		if(file.exists()) {
			file.delete();
		}

		if(layerdoc.vdcubeLayerID != -1) {
			Line vdcubeLine = 
				layerdoc.getLayerFromID(layerdoc.vdcubeLayerID);
			if(vdcubeLine.lineType == 1) {
				Frame frame = JOptionPane.getFrameForComponent(view); 
				SegyDoc tempdoc = new SegyDoc(frame);
				tempdoc.setLayerIntoSegy(view.doc, vdcubeLine, fileName);
				tempdoc.dispose();
				statusUpdate(0, "");
			}			
		}
		
		// velmod's model and layer files should be updated
		saveVdcubeRelativeFiles(fileName);
		runLoadSegy(fileName, true); 
	}		
}

/**
 * The model and line files take the SEGY file name with .mdl and .line endings, so they stay
 * paired with that file.
 */
private void saveVdcubeRelativeFiles(String fileName) {
	Frame frame = JOptionPane.getFrameForComponent(this);
	String modelFileName = FileNameManager.getFileName(fileName, ".mdl");
	String layerFileName = FileNameManager.getFileName(fileName, ".line");
	doc.runSaveModelTask(frame, modelFileName, 2);
	layerdoc.filedoc.saveLines(layerFileName, frame);
}

//---------------------------------------------------------------------
private void updateSegyH(int lineIndex) {

	// Recomputes the horizon panel only when the changed line is the one shown there; -1 means no
	// line was changed.
	if(segydoc.line == null || lineIndex == -1) return;
	
	Line line = layerdoc.getLayer(lineIndex);
	if(line.id == segydoc.line.id) updataHorizonSegy();
}



public String getFielName () {
	// Returns the model file name recorded by openVelocityModel.
	return fName;
}

public void control () {
	// Forwards to the seismic plot's trace editor, so a SEGY plot must already exist.
	segyplot.traceEditor();
}

}
