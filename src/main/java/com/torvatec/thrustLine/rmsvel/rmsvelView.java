/*
 * Interactive velocity-picking view. It shows a trace plot with a color bar, turns mouse, key and
 * tool bar events into strand edits, and swaps the center of tracesPanel between the trace
 * display, model plots, an extracted SEGY plot and an all-picks model. Three PickView overlays
 * draw the strands of cLayerDoc (main pane), hLayerDoc (horizontal pane) and vLayerDoc (vertical
 * pane). A tool bar button sets pickType; each plot mouse callback sets viewType, edits the
 * matching document, then redraws through updateAllLines and refreshes gathers through
 * updateGather. setLayerDoc must run before runPlot or any picking.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.delaunaytriangulation.BuildLayerFromPoints;
import com.torvatec.gui.framework.DocumentView;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.LineThicknessDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.dsp3d.Viewer;
import com.torvatec.util.BackgroundPanel;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Point;
import com.torvatec.util.PrinterAndCGM;
import com.torvatec.util.SleepButton;
import com.quavilio.jgeo.seismic.view.cgSeismicPlot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 *The View class contains all the features for the interactive window
 *Inherits DocumentView, and implements MouseListener and KeyListener
 */

public class rmsvelView extends DocumentView implements MouseListener,
	KeyListener,
	LayerFieldModel.Listener,
	rmsvelDoc.Listener,
	LayerModelDoc.Listener,
	StrandsDialog.Listener,
	TracePlot.Listener,
	ColorBarPlot.Listener
	{

	/**
	 * Pick modes stored in pickType by the tool bar handlers and tested by the mouse callbacks: 1
	 * to 4 act on whole strands, 11 to 16 on points of a selected strand, 21 to 26 on navigation
	 * and slices. They are instance constants, so they are reached through a view object.
	 */
	public final int NONFUNCTION   = 0;
	public final int ADDLAYER      = 1;
	public final int COPYLAYER     = 2;
	public final int DELETELAYER   = 3;
	public final int MOVELAYER     = 4;
	public final int ADDPOINT      = 11;
	public final int MOVEPOINT     = 12;
	public final int DELETEPOINT   = 13;
	public final int SETPARAMETER  = 14;
	public final int SMOOTHLINE    = 15;
	public final int INFORMATION   = 16;
	public final int SELECTPANEL   = 21;
	public final int CUBESLICE     = 22;
	public final int STATICS       = 23;
	public final int STATICLINE    = 24;
	public final int ZOOMIN        = 25;
	public final int ZOOMOUT       = 26;

	/**
	 * Direction flags for autoPlot and OpenAutoPlotTask, kept apart from the pick modes so the two
	 * sets cannot be confused.
	 */
	public final int PREVIOUSSHOT = 101;
	public final int NEXTSHOT     = 102;

	/**
	 * Current pick mode; nonFunction resets it to NONFUNCTION and clears any half-finished pick
	 * first.
	 */
	public int pickType = NONFUNCTION;

	private rmsvelApp app;
	public rmsvelDoc doc;

	public rmsvelPlot plot;

	/**
	 * Overlays created in createTracesPanel with ids 1, 2 and 3: pickView draws cLayerDoc on the
	 * main pane, hPickView draws hLayerDoc and vPickView draws vLayerDoc, and each also holds the
	 * in-progress pick points in its point vector.
	 */
	public PickView pickView;
	public PickView hPickView;
	public PickView vPickView;

	/**
	 * Built by setLayerDoc with line types 1 to 4. viewType 2, 3 and 4 select hLayerDoc, vLayerDoc
	 * and cLayerDoc; the case 1 branches do nothing, and layerDoc is read for getFirstTop in
	 * gather correction.
	 */
	public LayerModelDoc layerDoc;
	public LayerModelDoc hLayerDoc;
	public LayerModelDoc vLayerDoc;
	public LayerModelDoc cLayerDoc;

	public LayerModelPlot layerplot;
	/**
	 * Pane of the last mouse event, set by every mouse callback: 1 or 4 for the main pane, 2 for
	 * the horizontal pane, 3 for the vertical pane. Key handlers reuse it, so Backspace acts on
	 * the pane last touched.
	 */
	private int viewType = NONFUNCTION;

	private JLabel  tracesLabel;
	JPanel tracesPanel;
	JPanel tracesLabelPanel;

	public PlotParameters plotParameters;

	/**
	 * Index handed to ColorBarPlot; colorBar itself stays null until runPlot creates it and is set
	 * back to null by clearView.
	 */
	public int colorModel = 0;
	public ColorBarPlot colorBar;

	private JTextField shotIntervalText;
	private JTextField velocityVField;

	public ViewToolBar toolBar;

	private JButton nextButton;
	private JButton prevButton;
	private JButton fnextButton;
	private JButton fprevButton;

	JRadioButtonMenuItem maximumItem;
	JRadioButtonMenuItem maximumItem2;

	/**
	 * velcitySemb and velcity switch the semblance and horizon interval velocity lines; overlayRMS
	 * and overlayINT are kept mutually exclusive by their listeners in createMenus.
	 */
	private JCheckBoxMenuItem velcitySemb;
	private JCheckBoxMenuItem velcity;
	private JCheckBoxMenuItem overlayRMS;
	private JCheckBoxMenuItem overlayINT;

	/**
	 * Overlay transparency, 50 to 255, applied only when the mouse is released on it.
	 */
	private JSlider slider;

	/**
	 * isStop ends the OpenAutoPlotTask loop; stopRun sets it, and a one-step run sets it after its
	 * step.
	 */
	private boolean isStop;
	/**
	 * Set by mouseDragged only in a drag-aware mode, so mouseReleased ignores plain clicks.
	 */
	private boolean isDragged;

	/**
	 * Prefix for model (.mdl), extracted SEGY (.sgy) and extract parameter file names, followed by
	 * _XT, _VX or _VT.
	 */
	String typeString;
	/**
	 * Content of the center of tracesPanel: 0 trace display, 2, 3 and 4 the VX, VT and XT model
	 * plots, 5 the extracted SEGY TracePlot, 6 the all-picks model. displayType2 is 1 while an
	 * extracted SEGY is drawn on the image panel; runPlot resets it to 0.
	 */
	int displayType = 0;
	int displayType2 = 0;
	/**
	 * Last size passed to setPlotSize, used as the initial size of a new TracePlot.
	 */
	int frameW = 600;
	int frameH = 400;
	public BackgroundPanel bkpanel;

	AllModelPlot allplot;

	/**
	 * Both are created on first use in gatherCorrection and gatherCorrectionStack and then reused
	 * for later updates.
	 */
	Rmo2DVelocityFunction rvFunction;
	Gather2DCorrection gather;

	/**
	 * Model files handed to the 3D Viewer by showView3D; a null name is concatenated as the text
	 * "null" in its key=value arguments.
	 */
	private String fileNameXT;
	private String fileNameVX;
	private String fileNameVT;

	/**
	 * The view shares app.doc rather than building its own document, and registers itself for key
	 * events so Backspace and Delete remove the last pick.
	 */
	public rmsvelView(rmsvelApp app,StatusBar statusBar){
		super(null, statusBar);
		this.app = app;
		this.doc = app.doc;
		init();
		addKeyListener(this);
	}

	/**
	 * Order matters: plotParameters must exist before createTracesPanel, whose PickViews take it,
	 * and before createMenus, which reads its saved settings; createToolBars must run before the
	 * fast buttons are fetched from toolBar.
	 */
	private void init(){
		setLayout(new BorderLayout());

		plotParameters = new PlotParameters();

		createTracesPanel();

		add(tracesPanel, BorderLayout.CENTER);

		createMenus();
		createToolBars();
		// Left null so the first runPlot builds a color bar matching the loaded data's range and
		// type.
		colorBar  = null;

		fnextButton = toolBar.getFastNextButton();
		fprevButton = toolBar.getFastPrevButton();
		// The fast buttons use a mouse listener instead of an action listener: pressing starts
		// auto-play and releasing stops it.
		fnextButton.addMouseListener(this);
		fprevButton.addMouseListener(this);
	}

	/**
	 * Builds the View menu (display options, colors, thicknesses, transparency) and the
	 * Build/Display menu (field building and model or SEGY display); each item only forwards to a
	 * private method.
	 */
	private void createMenus() {
		JMenu[] menus = new JMenu[2];
		setMenus(menus);

		JMenu viewMenu = new JMenu("View");
		menus[0] = viewMenu;

		JRadioButtonMenuItem lScrollMenuItem = new JRadioButtonMenuItem("Display the Start");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only stores the scroll choice in plotParameters; the button group keeps exactly
				// one of the two items selected.
				plotParameters.scrollType = 0;
				}
			};
		lScrollMenuItem.addActionListener(l);
		viewMenu.add(lScrollMenuItem);
		JRadioButtonMenuItem dScrollMenuItem = new JRadioButtonMenuItem("Display the Current");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plotParameters.scrollType = 1;
				}
			};
		dScrollMenuItem.addActionListener(l);
		viewMenu.add(dScrollMenuItem);

		ButtonGroup group = new ButtonGroup();
		group.add(lScrollMenuItem);
		group.add(dScrollMenuItem);

		// Starts the radio items in the state saved in plotParameters.
		if(plotParameters.scrollType==0)
		lScrollMenuItem.setSelected(true);
		else
		dScrollMenuItem.setSelected(true);

		JMenu velOver = new JMenu("On/Off Velocity Overlay");
		viewMenu.add(velOver);

		overlayRMS = new JCheckBoxMenuItem("RMS",false);
		overlayINT = new JCheckBoxMenuItem("Interval",false);
		velOver.add(overlayRMS);
		velOver.add(overlayINT);

		// Selecting RMS clears Interval so only one overlay is shown; clearing the box removes the
		// overlay from the plot.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(overlayRMS.isSelected()){
					overlayINT.setSelected(false);
					showOverlay(true);
				}
				else{
					plot.removeOverlaySegy();
				}
				}
			};
		overlayRMS.addActionListener(l);

		// Mirror of the RMS listener: selecting Interval clears RMS and builds the interval
		// overlay on a worker thread.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(overlayINT.isSelected()){
					overlayRMS.setSelected(false);
					showOverlay(false);
				}
				else{
					plot.removeOverlaySegy();
				}
				}
			};
		overlayINT.addActionListener(l);

		JMenu velocity = new JMenu("On/Off Interval Velocity");
		viewMenu.add(velocity);

		velcitySemb = new JCheckBoxMenuItem("Semblance",false);
		// updateINTVelocity draws the semblance interval line for the strand at the current trace,
		// or clears it when the box is cleared.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateINTVelocity();
				}
			};
		velcitySemb.addActionListener(l);

		velcity = new JCheckBoxMenuItem("Horizon",false);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Collects stacked horizon points at the current trace; with no points nothing is
				// drawn, otherwise IntVelocityFunction computes the line with its semblance flag
				// false.
				if(velcity.isSelected()){
					ArrayList<Point> masterPoint = getStackVerticalPoints(doc.theTrace);
					if(masterPoint==null || masterPoint.size()==0) return;
					IntVelocityFunction rvFunction = new IntVelocityFunction(rmsvelView.this);
					rvFunction.updateVelocity(masterPoint,0,false);
				}
				else{
					vPickView.drawRVFunctionLine(false,null,null);
				}
				}
			};
		velcity.addActionListener(l);

		velocity.add(velcity);
		velocity.add(velcitySemb);

		viewMenu.addSeparator();
		JMenuItem traceControlMenuItem1 = new JMenuItem("Trace Control...");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				traceControl();
				}
			};
		traceControlMenuItem1.addActionListener(l);
		viewMenu.add(traceControlMenuItem1);

		viewMenu.addSeparator();
		JMenuItem pcMenu = new JMenuItem("Parameters Control...");
		viewMenu.add(pcMenu);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the parameters editor on the frame that holds this view, for the current
				// plot.
				new ParametersEditor(JOptionPane.getFrameForComponent(rmsvelView.this), plot);
				}
			};
		pcMenu.addActionListener(l);

		viewMenu.addSeparator();
		JMenuItem windowItem = new JMenuItem("Time Slide Window Length");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plot.slideWindow();
				}
			};
		windowItem.addActionListener(l);
		viewMenu.add(windowItem);

		viewMenu.addSeparator();
		JRadioButtonMenuItem vxmodelItem = new JRadioButtonMenuItem("On/Off VX Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plot.onOffModel_vx();
				}
			};
		vxmodelItem.addActionListener(l);

		JRadioButtonMenuItem vtmodelItem = new JRadioButtonMenuItem("On/Off VT Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				plot.onOffModel_vt();
				}
			};
		vtmodelItem.addActionListener(l);

		// Start states follow the saved on/off flags, where 1 means on.
		vtmodelItem.setSelected((plotParameters.vtOnOffModel==1));
		vxmodelItem.setSelected((plotParameters.vxOnOffModel==1));

		// Two exclusive options write 0 or 1 to traceMaximumVXVT through setMmaximum, which then
		// asks the plot to redraw its VX and VT panes.
		maximumItem = new JRadioButtonMenuItem("Maximum in VX and VT");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMmaximum(0);
				}
			};
		maximumItem.addActionListener(l);
		viewMenu.add(maximumItem);
		 
		maximumItem2 = new JRadioButtonMenuItem("Trace Maximum in VX and VT");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setMmaximum(1);
				}
			};
		maximumItem2.addActionListener(l);
		viewMenu.add(maximumItem2);

		ButtonGroup g = new ButtonGroup();
		g.add(maximumItem);
		g.add(maximumItem2);
		maximumItem.setSelected((plotParameters.traceMaximumVXVT==0));
		maximumItem2.setSelected((plotParameters.traceMaximumVXVT==1));

		viewMenu.addSeparator();
		// Thickness items pass codes 1, 4, 3, 5 and 6 to changeThickness; code 4 is handled
		// through the mark size table there.
		JMenuItem lineThicknessMenuItem1 = new JMenuItem("Strands Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeThickness(1);
				}
			};
		lineThicknessMenuItem1.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem1);

		JMenuItem lineThicknessMenuItem4 = new JMenuItem("Symbol Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeThickness(4);
				}
			};
		lineThicknessMenuItem4.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem4);

		JMenuItem lineThicknessMenuItem3 = new JMenuItem("Scroll Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeThickness(3);
				}
			};
		lineThicknessMenuItem3.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem3);

		JMenuItem lineThicknessMenuItem5 = new JMenuItem("Picked Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeThickness(5);
				}
			};
		lineThicknessMenuItem5.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem5);

		JMenuItem lineThicknessMenuItem6 = new JMenuItem("Mouse Line Thickness");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				changeThickness(6);
				}
			};
		lineThicknessMenuItem6.addActionListener(l);
		viewMenu.add(lineThicknessMenuItem6);

		// Strand and symbol colors go through strandmarkColor with 1 and 2; slice, picked, mouse
		// and both interval velocity line colors go through sliceLineColor with 1 to 5.
		JMenuItem strandColorMenuItem = new JMenuItem("Strands Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				strandmarkColor(1);
				}
			};
		strandColorMenuItem.addActionListener(l);
		viewMenu.add(strandColorMenuItem);

		JMenuItem markColorMenuItem = new JMenuItem("Symbol Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				strandmarkColor(2);
				}
			};
		markColorMenuItem.addActionListener(l);
		viewMenu.add(markColorMenuItem);

		JMenuItem lineColorMenuItem = new JMenuItem("Scroll Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sliceLineColor(1);
				}
			};
		lineColorMenuItem.addActionListener(l);
		viewMenu.add(lineColorMenuItem);

		JMenuItem lineColorMenuItem2 = new JMenuItem("Picked Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sliceLineColor(2);
				}
			};
		lineColorMenuItem2.addActionListener(l);
		viewMenu.add(lineColorMenuItem2);

		JMenuItem lineColorMenuItem3 = new JMenuItem("Mouse Line Color");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sliceLineColor(3);
				}
			};
		lineColorMenuItem3.addActionListener(l);
		viewMenu.add(lineColorMenuItem3);

		JMenu velocityColor = new JMenu("Interval Velocity Line Color");
		viewMenu.add(velocityColor);

		JMenuItem lineColorMenuItem4 = new JMenuItem("Semblance");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sliceLineColor(4);
				}
			};
		lineColorMenuItem4.addActionListener(l);
		
		JMenuItem lineColorMenuItem5 = new JMenuItem("Horizon");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sliceLineColor(5);
				}
			};
		lineColorMenuItem5.addActionListener(l);

		velocityColor.add(lineColorMenuItem5);
		velocityColor.add(lineColorMenuItem4);

		viewMenu.addSeparator();
		JMenu transparencyMenu = new JMenu("Overlay Transparency");
		viewMenu.add(transparencyMenu);
		transparencyMenu.setToolTipText("Adjust Overlay Transparency");

		// Range 50 to 255 with 100 as the start value.
		slider = new JSlider(50,255,100);
		transparencyMenu.add(slider);

		// Transparency is applied on mouse release, so moving the knob does not update the overlay
		// at every step.
		MouseMoveSlider ms = new MouseMoveSlider();
        slider.addMouseListener(ms);

		JMenu fieldMenu = new JMenu("Build/Display");
		menus[1] = fieldMenu;

		// Build items: buildVX_curve builds type 4 from the horizons, buildVX type 2, buildVT type
		// 3, and buildVTX triangulates picks from all three windows.
		JMenuItem vxCurveMenuItem = new JMenuItem("Build Velocity Field from Image Panels");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildVX_curve();
				}
			};
		vxCurveMenuItem.addActionListener(l);
		fieldMenu.add(vxCurveMenuItem);

		JMenuItem vxMenuItem = new JMenuItem("Build Velocity Field from Time Slices");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildVX();
				}
			};
		vxMenuItem.addActionListener(l);
		fieldMenu.add(vxMenuItem);

		JMenuItem vtMenuItem = new JMenuItem("Build Velocity Field from Semblance Spectra");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildVT();
				}
			};
		vtMenuItem.addActionListener(l);
		fieldMenu.add(vtMenuItem);

		JMenuItem vtxMenuItem = new JMenuItem("Build Velocity Field from All Picks");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildVTX();
				}
			};
		vtxMenuItem.addActionListener(l);
		fieldMenu.add(vtxMenuItem);

		fieldMenu.addSeparator();
		// Display items only show fields that were built before; displayRmsVelocityModel warns
		// when the field is missing.
		JMenuItem vxtMenuItem = new JMenuItem("Display Velocity Field from Image Panels");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_main();
				}
			};
		vxtMenuItem.addActionListener(l);
		fieldMenu.add(vxtMenuItem);

		JMenuItem vvxMenuItem = new JMenuItem("Display Velocity Field from Time Slices");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_h();
				}
			};
		vvxMenuItem.addActionListener(l);
		fieldMenu.add(vvxMenuItem);

		JMenuItem vvtMenuItem = new JMenuItem("Display Velocity Field from Semblance Spectra");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_v();
				}
			};
		vvtMenuItem.addActionListener(l);
		fieldMenu.add(vvtMenuItem);

		vtxMenuItem = new JMenuItem("Display Velocity Field from All Picks");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_all();
				}
			};
		vtxMenuItem.addActionListener(l);
		fieldMenu.add(vtxMenuItem);

		fieldMenu.addSeparator();
		// Types 1, 2 and 3 choose the _XT, _VX and _VT extracted SEGY file.
		JMenuItem vxtMenuItem2 = new JMenuItem("Display Extracted SEGY Image from Image Panels");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayExtractedSegy(1);
				}
			};
		vxtMenuItem2.addActionListener(l);
		fieldMenu.add(vxtMenuItem2);

		JMenuItem vvxMenuItem2 = new JMenuItem("Display Extracted SEGY Image from Time Slices");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayExtractedSegy(2);
				}
			};
		vvxMenuItem2.addActionListener(l);
		fieldMenu.add(vvxMenuItem2);

		JMenuItem vvtMenuItem2 = new JMenuItem("Display Extracted SEGY Image from Semblance Spectra");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayExtractedSegy(3);
				}
			};
		vvtMenuItem2.addActionListener(l);
		fieldMenu.add(vvtMenuItem2);

		fieldMenu.addSeparator();
		JMenuItem segyMenuItem = new JMenuItem("Display VTCUBE SEGY Image");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displaySegyTrace();
				}
			};
		segyMenuItem.addActionListener(l);
		fieldMenu.add(segyMenuItem);

		JMenuItem strandMenuItem = new JMenuItem("Display Extracted SEGY Image On Image Panel");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayExtractedSegy2();
				}
			};
		strandMenuItem.addActionListener(l);
		fieldMenu.add(strandMenuItem);

		fieldMenu.addSeparator();
		JMenuItem segy3dMenuItem = new JMenuItem("Display 3D SEGY Image and Velocity Model");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				display3D();
				}
			};
		segy3dMenuItem.addActionListener(l);
		fieldMenu.add(segy3dMenuItem);
	}

	/**
	 * One ViewToolBar holds all buttons; each listener forwards to a private method, and the mode
	 * buttons only set pickType for the next mouse click.
	 */
	private void createToolBars() {
		toolBar = new ViewToolBar();
		ToolBar[] tbs = new ToolBar[1];
		tbs[0] = toolBar;
		setToolBars(tbs);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				previousTraces();
				}
			};
		prevButton = toolBar.getPrevButton();
		prevButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextTraces();
				}
			};
		nextButton = toolBar.getNextButton();
		nextButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectPanel();
				}
			};
		toolBar.getSelectButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cubeSlice();
				}
			};
		toolBar.getSliceButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOffStrand();
				}
			};
		toolBar.getOnOffStrandButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			amplitudeDown();
				}
			};
		toolBar.getAmpDownButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			amplitudeUp();
				}
			};
		toolBar.getAmpUpButton().addActionListener(l);

		// shotIntervalText gives the step used by next, previous and auto-play; velocityVField
		// holds the current panel's velocity, and Enter in it jumps to the panel with that
		// velocity.
		shotIntervalText = toolBar.getShotIntervalText();
		velocityVField = toolBar.getShotSequenceText();

		l = new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
			shotSequence();
			}
		};
		velocityVField.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomIn();
				}
			};
		toolBar.getZoomInButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomOut();
				}
			};
		toolBar.getZoomOutButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				traceControl();
				}
			};
		toolBar.controlPanelButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomInZ();
				}
			};
		toolBar.zoomInzButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomOutZ();
				}
			};
		toolBar.zoomOutzButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomInH();
				}
			};
		toolBar.zoomInhButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				zoomOutH();
				}
			};
		toolBar.zoomOuthButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addLayer();
				}
			};
		toolBar.getAddLayerButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyLayer();
				}
			};
		toolBar.getCopyLayerButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveLayer();
				}
			};
		toolBar.getMoveLayerButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteLayer();
				}
			};
		toolBar.getDeleteLayerButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addPoint();
				}
			};
		toolBar.getAddPointButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				movePoint();
				}
			};
		toolBar.getDragPointButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deletePoint();
				}
			};
		toolBar.getDeletePointButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nonFunction();
				}
			};
		toolBar.getClearButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undo();
				// Undo and redo act on the horizons only, and mark them dirty even when there was
				// nothing to undo.
				cLayerDoc.dirty_strand = true;
				}
			};
		toolBar.getUndoButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				redo();
				cLayerDoc.dirty_strand = true;
				}
			};
		toolBar.getRedoButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displaySegyTrace();
				}
			};
		toolBar.getTraceButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_main();
				}
			};
		toolBar.getBuildButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_h();
				}
			};
		toolBar.getHBuildButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				displayVelocityModel_v();
				}
			};
		toolBar.getVBuildButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setParameter();
				}
			};
		toolBar.getParameterButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				smoothLine();
				}
			};
		toolBar.getSmoothButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				information();
				}
			};
		toolBar.getInformationButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				smoothModel();
				}
			};
		toolBar.getSmoothModelButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				view3D();
				}
			};
		toolBar.get3DButton().addActionListener(l);
	}

	/**
	 * Takes the model names from the last processed base names, then replaces all three with names
	 * derived from doc.projectFileName when FileNameManager has no project name.
	 */
	private void view3D(){
		fileNameXT = FileNameManager.getLastProcessBaseFileName(typeString+"_XT",".mdl");
		fileNameVX = FileNameManager.getLastProcessBaseFileName(typeString+"_VX",".mdl");
		fileNameVT = FileNameManager.getLastProcessBaseFileName(typeString+"_VT",".mdl");

		if(FileNameManager.projectName==null){
			fileNameXT = FileNameManager.getFileName(doc.projectFileName,typeString+"_XT",".mdl");
			fileNameVX = FileNameManager.getFileName(doc.projectFileName,typeString+"_VX",".mdl");
			fileNameVT = FileNameManager.getFileName(doc.projectFileName,typeString+"_VT",".mdl");
		}

		runView3D();
	}

	/**
	 * The user picks one model file; its name fills one of the three slots and leaves the others
	 * null. A marker found at index 0, or not at all, ends the call, since indexOf must return
	 * more than 0.
	 */
	private void display3D(){
		Frame frame = JOptionPane.getFrameForComponent(rmsvelView.this);
		TomoFileDialog fileDialog=new TomoFileDialog(frame, "Open Model Files",
			FileDialog.LOAD, "*"+typeString+"_*.mdl");
		String fileName = fileDialog.getFileName();
		if(fileName==null || fileName.length()<1) return;

		fileNameXT = null;
		fileNameVX = null;
		fileNameVT = null;
		if(fileName.indexOf(typeString+"_XT_") > 0){
			fileNameXT = fileName;
		}
		else if(fileName.indexOf(typeString+"_VX_") > 0){
			fileNameVX = fileName;
		}
		else if(fileName.indexOf(typeString+"_VT_") > 0){
			fileNameVT = fileName;
		}
		else{
			return;
		}

		runView3D();
	}

	/**
	 * Reuses the cube file when it is at least as new as the SEGY file; otherwise sgyToxyz writes
	 * it and reports through the listener.
	 */
	private void runView3D(){
		String fname = doc.getSEGYFileName();
		File f1 = new File(fname);

		// The cube name is everything before the first dot in the file name, plus "_vtcube.vx".
		// For example, "line.sgy" gives "line_vtcube.vx".
		File f2 = new File(cubeFileName(fname));
		// lastModified returns 0 for a missing file, so exists() is tested first to avoid opening
		// the viewer without a cube.
		if(f2.exists() && f2.lastModified() >= f1.lastModified()){
			showView3D();
		}
		else{
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String cm = e.getActionCommand();
					// Progress events carry the percent in getID and the text in getSource; for
					// example an id of 45 shows 0.45 on the progress bar.
					if(cm.equals("Progress")){
						statusUpdate(e.getID()/100.0f,(String)e.getSource());
					}
					else if(cm.equals("end")){
						showView3D();
					}
					}
				};

			// The viewer opens only when the listener receives the "end" command.
			sgyToxyz gt = new sgyToxyz(fname, cubeFileName(fname), true, l);
		}
	}

	private void showView3D(){
		String fname = doc.getSEGYFileName();
		// Arguments reach the Viewer as key=value strings for the three models, the cube and the
		// SEGY file.
		final String[] st = {"xt="+fileNameXT,"vx="+fileNameVX,"vt="+fileNameVT,
				"cubeName="+cubeFileName(fname),
				"SegyName="+fname,
			};
		Viewer gt = new Viewer(st);
	}

	/**
	 * Starting the dot search after the last separator keeps dots in directory names out of it:
	 * "/data/v1.2/shot" has no dot after the separator, so it becomes "/data/v1.2/shot_vtcube.vx".
	 */
	private String cubeFileName(String fname){
		int sep = Math.max(fname.lastIndexOf('/'), fname.lastIndexOf('\\'));
		int dot = fname.indexOf('.', sep+1);
		return (dot<0 ? fname : fname.substring(0,dot))+"_vtcube"+".vx";
	}

	/**
	 * The panel is built once and emptied on later calls. A 1026 by 598 background panel fills it
	 * until runPlot removes it, any old plot is disposed, and fresh PickViews with ids 1, 2 and 3
	 * replace the old ones.
	 */
	private void createTracesPanel() {
		if(tracesPanel == null ){
			tracesPanel = new JPanel();
			tracesPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			tracesPanel.setLayout(new BorderLayout());
		}
		else{
			tracesPanel.removeAll();
		}

		bkpanel = new BackgroundPanel(1026,598);
		tracesPanel.add(bkpanel, BorderLayout.CENTER);
		tracesPanel.setBackground(Color.white);

		tracesLabel = new JLabel(" ");
		tracesPanel.add(tracesLabel, BorderLayout.NORTH);

		if(plot != null){
			plot.dispose();
			plot = null;
		}

		pickView = new PickView(1,plotParameters);
		hPickView = new PickView(2,plotParameters);
		vPickView = new PickView(3,plotParameters);
	}

	/**
	 * Drops references and disposes child plots before super.dispose so nothing keeps drawing into
	 * a disposed view.
	 */
	public void dispose() {
		doc = null;

		if(plot != null){plot.dispose(); plot = null;}
		pickView.dispose();
		hPickView.dispose();
		vPickView.dispose();
		pickView = null;
		hPickView = null;
		vPickView = null;

		plotParameters = null;

		tracesLabel = null;
		tracesPanel = null;
		toolBar = null;

		removeAll();
		super.dispose();
	}

	/**
	 * Parses a velocity, finds its panel and rewrites the field with that panel's exact velocity,
	 * so 2507 may show as 2500. Any parse or lookup exception ends the call without moving, and
	 * index+1 matches the one-based ids other callers give runShot.
	 */
	private void shotSequence() {
		int index = -1;
		try{
			float vel = Float.parseFloat(velocityVField.getText());
			index = doc.getShotOfVelocity(vel);
			float vel0 = doc.getVelocity(index);
			if(vel0 != vel) velocityVField.setText(""+vel0);
		}
		catch(Exception nfe){
			return;
		}
		runShot(index+1);
	}

	/**
	 * Redraws the current panel. The placeholder is removed, the color bar is built once, and the
	 * plot is created or given new trace bounds. Strands, slice lines and the label are then
	 * refreshed, and the arrows are disabled at the velocity limits. Exceptions while plotting are
	 * logged, and the button and field updates still run.
	 */
	public void runPlot(){

		if(bkpanel != null){
			tracesPanel.remove(bkpanel);
			bkpanel = null;
		}

		statusUpdate(0.0f," Loading Traces...");

		setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// One-based panel number shown in the label.
		int m = doc.thShot +1;
		try {
			tracesLabel.setText("  Loading Data...");

			// The color bar label follows the data: "Percentage" for segyType 3, "Eta*1000" when
			// sgyInfo.type is -1, otherwise the ColorBarPlot default.
			if(colorBar == null){
				float minv = doc.getMinVelocity();
				float maxv = doc.getMaxVelocity();
				if(plotParameters.segyType==3)
				colorBar = new ColorBarPlot("Percentage",colorModel,minv,maxv, Color.lightGray);
				else if(doc.sgyInfo.type==-1)
				colorBar = new ColorBarPlot("Eta*1000",colorModel,minv,maxv, Color.lightGray);
				else
				colorBar = new ColorBarPlot(colorModel, minv,maxv, Color.lightGray);

				colorBar.addListener(this);
				tracesPanel.add(colorBar, BorderLayout.WEST);
			}

			int startTraceIndex = doc.startIndex;
			int endTraceIndex   = doc.endIndex;

			if(plot  == null) {
				plot  = new rmsvelPlot(this,doc.segyData, startTraceIndex, endTraceIndex);
				tracesPanel.add(plot, BorderLayout.CENTER);
			}
			else{
				plot.updatePlot(startTraceIndex, endTraceIndex);
			}

			// The surface line is added as a horizon before drawing, so a fresh project already
			// has one strand on the main pane.
			setSurfaceLine();
			updateAllLines();

			plot.updateText();

			String vel = null;
			if(plotParameters.segyType==3)
			vel = "    Percentage "+doc.getVelocity();
			else{
				vel = "    Velocity "+(int)doc.getVelocity();
				if(doc.sgyInfo.type==-1){
					vel = "    Eta(*1000) "+(int)doc.getVelocity();
				}
			}

			tracesLabel.setText("  Panel "+m+" of "+doc.getShotCount()
				+"    Total Traces "+doc.getReceiverCount()+vel);
		}
		catch(Exception e){
			Debug.printStackTrace(e);
		}

		// Limits are compared after int truncation, so a velocity of 2999.6 with a maximum of
		// 2999.2 disables next.
		if((int)doc.getVelocity() == (int)doc.getMaxVelocity()){
			nextButton.setEnabled(false);
			prevButton.setEnabled(true);
		}
		else if((int)doc.getVelocity() == (int)doc.getMinVelocity()){
			nextButton.setEnabled(true);
			prevButton.setEnabled(false);
		}
		else{
			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
		}

		if(plotParameters.segyType==3)
		velocityVField.setText(Float.toString(doc.getVelocity()));
		else
		velocityVField.setText(Integer.toString((int)doc.getVelocity()));

		displayType2 = 0;
		statusUpdate(0.0f,"Finished");
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		// initPlot is queued to run after the events already waiting on the event thread, so the
		// plot gets its location after this change has been processed.
		SwingUtilities.invokeLater(new Runnable() {
		public void run() {
			initPlot();
		}});

	}

	public void initPlot(){
		plot.initLocation(plotParameters.windowWidth2);
	}

	/**
	 * Next is disabled at once so repeated clicks cannot step twice; nextShot returns false at the
	 * end of the data, and then nothing is redrawn. runPlot later sets both buttons from the new
	 * velocity.
	 */
	private void nextTraces() {
		nextButton.setEnabled(false);
		prevButton.setEnabled(true);
		String msg = "Error displaying next traces.";

		try {
			if (doc.nextShot(getShotInterval())) {
				SleepButton.sleep(nextButton);
				runPlot();
			}
		} catch (Exception ex) {
			Debug.printMessage(msg);
			Debug.printStackTrace(ex);
		}
	}

	/**
	 * Same pattern as nextTraces in the other direction, with previous disabled while the step
	 * runs.
	 */
	private void previousTraces() {
		prevButton.setEnabled(false);
		nextButton.setEnabled(true);

		String msg = "Error displaying previous traces.";

		try {
			if (doc.prevShot(getShotInterval())) {
				SleepButton.sleep(prevButton);
				runPlot();
			}
		} catch (Exception ex) {
			Debug.printMessage(msg);
			Debug.printStackTrace(ex);
		}
	}

	/**
	 * Redraws only when the document accepts the id, so an id out of range leaves the display
	 * unchanged.
	 */
	public void runShot(int id) {
		if(doc.runShotID(id)){
			runPlot();
		}
	}

	/**
	 * Layer-level modes call nonFunction first, which discards half-finished picks and deselects
	 * strands in every pane.
	 */
	private void addLayer() {
		nonFunction();
		pickType = ADDLAYER;
	}

	private void copyLayer() {
		nonFunction();
		pickType = COPYLAYER;
	}

	private void moveLayer() {
		nonFunction();
		pickType = MOVELAYER;
	}

	private void deleteLayer() {
		nonFunction();
		pickType = DELETELAYER;
	}

	/**
	 * Point-level modes keep the selection state, so switching between add, move and delete point
	 * keeps working on the strand already selected.
	 */
	private void addPoint() {
		pickType = ADDPOINT;
	}

	private void movePoint(){
		pickType = MOVEPOINT;
	}

	private void deletePoint() {
		pickType = DELETEPOINT;
	}

	private void setParameter() {
		pickType = SETPARAMETER;
	}

	private void smoothLine(){
		pickType = SMOOTHLINE;
	}

	private void information(){
		pickType = INFORMATION;
	}

	/**
	 * Arms STATICS: the next press on the main pane looks for the horizons above and below it and
	 * opens the statics dialog.
	 */
	public void calculateStatics(){
		nonFunction();
		pickType = STATICS;
	}

	public void pickStaticsLine(){
		nonFunction();
		pickType = STATICLINE;
	}

	/**
	 * Clears temporary lines in all three overlays and resets the click count, selection and pick
	 * points of the h, v and c documents.
	 */
	private void nonFunction() {
		pickView.clearTempLine();
		hPickView.clearTempLine();
		vPickView.clearTempLine();
		pickType = NONFUNCTION;
		clearParameters(0);
	}

	public void statusUpdate(float v,String msg){
		StatusBar sb = getStatusBar();
		sb.setText(msg);
		sb.setProgressValue(v);
	}

	public void statusUpdate(String msg){
		StatusBar sb = getStatusBar();
		sb.setText(msg);
	}

	public void statusUpdate(float v){
		StatusBar sb = getStatusBar();
		sb.setProgressValue(v);
	}

	public void statusUpdate(float x, float y) {
		statusUpdate(x,y,"");
	}

	/**
	 * Shows the pointer's trace coordinate with the Distance format and its time with the Time
	 * format, followed by any extra message.
	 */
	public void statusUpdate(float x, float y,String msg) {
		DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");
		DecimalFormat distFormat = TorvaTecFormatter.instance().getFormatter("Distance");

		msg = " Mouse Pointer At  ( " + distFormat.format(x) + " , "
				+ timeFormat.format(y) + " )     "+msg;

		StatusBar sb = getStatusBar();
		sb.setText(msg);
	}

	public void statusUpdate(){
		StatusBar sb = getStatusBar();
		sb.setText("  ");
	}

	public void updateDocument() {
	}

	/**
	 * Stores the new size, then lets the active display re-layout; displays 5 and 6 only record
	 * the size.
	 */
	public void setPlotSize(double w,double h){
		frameW = (int)w;
		frameH = (int)h;

		if(displayType==0){
			if(plot != null){
				plot.setSplitPane();
			}
		}
		else if(displayType<=4){
			if(layerplot != null){
			layerplot.setNewBounds();
			}
		}
	}

	/**
	 * Returns a step of at least 1. Empty or non-numeric text, or a value of 0 or less, yields 1
	 * and resets the field: "0" and "abc" give 1, "3" gives 3.
	 */
	public int getShotInterval() {
		String text = shotIntervalText.getText();
		int val = 1;
		try {
			val = Integer.valueOf(text);
			if (val <= 0) {
				val = 1;
				toolBar.setShotIntervalText();
			}
		} catch (NumberFormatException nfe) {
			val = 1;
			toolBar.setShotIntervalText();
		}
		return val;
	}

	public void colorBarCutMessage(float f){
		statusUpdate(""+f);
	}

	/**
	 * Color bar callback. The extracted SEGY display has no strands to recolor; otherwise horizons
	 * and the VT and VX model panes are recolored, and a model plot too when one is shown.
	 */
	public void colorBarChanged(){
	
		if(displayType==5) return;

		pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
		plot.updateModelColorVT();
		plot.updateModelColorVX();

		if(displayType>0 && displayType<=4){
			layerplot.updateColor(colorBar);
		}
	}

	/**
	 * Switches the color model, then recolors as colorBarChanged does.
	 */
	public void updateColorBar(int c){
	
		if(displayType==5) return;

		colorModel = c;
		colorBar.updateColor(colorModel);

		pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
		plot.updateModelColorVT();
		plot.updateModelColorVX();

		if(displayType>0 && displayType<=4){
			layerplot.updateColor(colorBar);
		}
	}

	/**
	 * Relabels the color bar with the color range of the shown model's document. For displayType
	 * 1, and any type outside 2 to 4, the labels are set to 0 and 0.
	 */
	public void updateModel(){
	
		if(displayType==5) return;

		float minv=0;
		float maxv=0;
		if(displayType==1){
		}
		else if(displayType==2){
			minv = hLayerDoc.minColorVelocity_rms;
			maxv = hLayerDoc.maxColorVelocity_rms;
		}
		else if(displayType==3){
			minv = vLayerDoc.minColorVelocity_rms;
			maxv = vLayerDoc.maxColorVelocity_rms;
		}
		else if(displayType==4){
			minv = cLayerDoc.minColorVelocity_rms;
			maxv = cLayerDoc.maxColorVelocity_rms;
		}

		colorBar.updateLabel(minv,maxv);
		layerplot.updateColor(colorBar);
	}

	/**
	 * On the trace display this only arms ZOOMIN, and the next click zooms the pane it lands in.
	 * On a model display (types 1 to 4) the temp button is clicked, the mode is cleared and the
	 * model zooms at once. Types 5 and 6 are left alone.
	 */
	private void zoomIn() {
		if(displayType==0){
			pickType = ZOOMIN;
		}
		else if(displayType<=4){
			toolBar.getTempButton().doClick();
			pickType = NONFUNCTION;
			if(layerplot != null){
				layerplot.zoomIn();
			}
		}
	}

	private void zoomOut() {
		if(displayType==0){
			pickType = ZOOMOUT;
		}
		else if(displayType<=4){
			toolBar.getTempButton().doClick();
			pickType = NONFUNCTION;
			if(layerplot != null){
				layerplot.zoomOut();
			}
		}
	}

	/**
	 * The factors pair up: 1.25 and 0.8 multiply to 1, so zooming in and then out returns to the
	 * same vertical scale. Z scales the vertical axis only.
	 */
	private void zoomInZ() {
		if(displayType==0){
			plot.updateViewSize(1.0f, 1.25f);
		}
		else if(displayType<=4){
			if(layerplot != null){
			layerplot.zoomInV();
			}
		}
		else if(displayType==5){
			tracePlot.updateViewSize(1.0f, 1.25f);

			invalidate();
			validate();
			repaint();
		}
	}

	private void zoomOutZ() {
		if(displayType==0){
			plot.updateViewSize(1.0f, 0.8f);
		}
		else if(displayType<=4){
			if(layerplot != null){
			layerplot.zoomOutV();
			}
		}
		else if(displayType==5){
			tracePlot.updateViewSize(1.0f, 0.8f);

			invalidate();
			validate();
			repaint();
		}
	}

	/**
	 * A horizontal factor of 0.8 zooms in and 1.25 zooms out, the reverse of the vertical factors
	 * passed to updateViewSize.
	 */
	private void zoomInH() {
		if(displayType==0){
			plot.updateViewSize(0.8f, 1.0f);
		}
		else if(displayType<=4){
			if(layerplot != null){
			layerplot.zoomInH();
			}
		}
		else if(displayType==5){
			tracePlot.updateViewSize(0.8f, 1.0f);

			invalidate();
			validate();
			repaint();
		}
	}

	private void zoomOutH() {
		if(displayType==0){
			plot.updateViewSize(1.25f, 1.0f);
		}
		else if(displayType<=4){
			if(layerplot != null){
			layerplot.zoomOutH();
			}
		}
		else if(displayType==5){
			tracePlot.updateViewSize(1.25f, 1.0f);

			invalidate();
			validate();
			repaint();
		}
	}

	/**
	 * Builds the four documents on the same extent, units, velocity range and counts, each with
	 * its own LayerFieldModel. Only the first three take the surface line as their top; the
	 * horizons get it as a strand through setSurfaceLine. The horizon model is given hLayerDoc so
	 * it can read the linked horizontal strands.
	 */
	public void setLayerDoc(){
		float xMin = doc.getMinX();
		float xMax = doc.getMaxX();
		float tMin = doc.getMinT();
		float tMax = doc.getMaxT();
		float dx   = doc.getDX();
		float dt   = doc.getDT();
		int iunit  = doc.getUnit();
		float minv = doc.getMinVelocity();
		float maxv = doc.getMaxVelocity();
		int nShot  = doc.getShotCount();
		int nReceiver = doc.getReceiverCount();
		Frame frame = JOptionPane.getFrameForComponent(this);

		layerDoc  = new LayerModelDoc(xMin,tMin,xMax,tMax,dx,dt,iunit,minv,maxv,nShot,nReceiver,1);
		layerDoc.AddDocListener(this);
		layerDoc.model = new LayerFieldModel(frame, layerDoc,doc,this,1,plotParameters);
		Line top = doc.getSurfaceLine();
		if(top != null){
			layerDoc.setTopLine(top);
		}

		hLayerDoc = new LayerModelDoc(xMin,tMin,xMax,tMax,dx,dt,iunit,minv,maxv,nShot,nReceiver,2);
		hLayerDoc.AddDocListener(this);
		hLayerDoc.model = new LayerFieldModel(frame,hLayerDoc,doc,this,2,plotParameters);
		if(top != null){
			hLayerDoc.setTopLine(top);
		}

		vLayerDoc = new LayerModelDoc(xMin,tMin,xMax,tMax,dx,dt,iunit,minv,maxv,nShot,nReceiver,3);
		vLayerDoc.AddDocListener(this);
		vLayerDoc.model = new LayerFieldModel(frame,vLayerDoc,doc,this,3,plotParameters);
		if(top != null){
			vLayerDoc.setTopLine(top);
		}

		cLayerDoc = new LayerModelDoc(xMin,tMin,xMax,tMax,dx,dt,iunit,minv,maxv,nShot,nReceiver,4);
		cLayerDoc.AddDocListener(this);
		cLayerDoc.model = new LayerFieldModel(frame,cLayerDoc,doc,this,4,plotParameters);

		cLayerDoc.model.hLayerDoc = hLayerDoc;
	}

	/**
	 * Code 0 resets all three editable documents, and 2, 3 or 4 reset one. The horizons' pick
	 * points live in pickView and are cleared by addNewLine4, not here.
	 */
	private void clearParameters(int i){
		if(i==0 || i==2){
			hLayerDoc.isLineActive = false;
			hLayerDoc.layerIndex = -1;
			hLayerDoc.pointIndex = -1;
			hLayerDoc.nClick = 0;
			hPickView.point.clear();
		}

		if(i==0 || i==3){
			vLayerDoc.isLineActive = false;
			vLayerDoc.layerIndex = -1;
			vLayerDoc.pointIndex = -1;
			vLayerDoc.nClick = 0;
			vPickView.point.clear();
		}

		if(i==0 || i==4){
			cLayerDoc.isLineActive = false;
			cLayerDoc.layerIndex = -1;
			cLayerDoc.pointIndex = -1;
			cLayerDoc.nClick = 0;
		}
	}

	/**
	 * Right-click end of a new strand in the current pane. Case 1 adds nothing, but the selection
	 * is still cleared and lines are redrawn; an unknown pane returns at once.
	 */
	private void addNewLayer(){
		System.err.println("viewType = " + viewType);
		switch(viewType){
		case 1:
			break;
		case 2:
			addNewLine2();
			break;
		case 3:
			addNewLine3();
			break;
		case 4:
			addNewLine4();
			break;
		default:
			return;
		}
		
		clearParameters(viewType);
		updateAllLines();
	}

	/**
	 * Finishes a horizontal-pane strand. With the horizon curve shown, it takes the current
	 * horizon's id and needs at least one horizon. No clicks opens a dialog to type a value or
	 * copy a strand; one click becomes a flat line across all traces; two or more clicks are
	 * stretched to trace 1 and the last trace.
	 */
	private void addNewLine2(){
		int id=0;
		if(plot.vxCurveOn){
			if(cLayerDoc.getLayerCount()==0) {
				return;
			}
			Line line = cLayerDoc.getLayer();
			id = line.id;
		}

		boolean copyVelocityLine = false;

		// The number of clicks placed so far decides which of the three cases below builds the
		// strand.
		int np = hPickView.point.size();

		if(np==0){
			String str = null;
			if(plotParameters.segyType==3)
			str = "Percentage";
			else
			str = (doc.sgyInfo.type==-1)?"Eta*1000":"Velocity";
			JTextField vField = new JTextField();
			JComboBox comb = checkCurveVelocityIndex(id,str);
			Object[] message = { comb , vField, new JLabel(" ")  };
			int reply = JOptionPane.showConfirmDialog(rmsvelView.this, message, "Strand "+str, JOptionPane.OK_CANCEL_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;

			int index = comb.getSelectedIndex();
			// Item 0 is always the "Input ..." entry added first by checkCurveVelocityIndex; later
			// items are copy choices.
			if(index==0){
				str = vField.getText();
				if(str==null || str.length()==0){
					String msg = "Input is empty.";
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				float y = 0.0f;
				try{
					y = Float.parseFloat(str);
				}
				catch(Exception e){
					String msg = "Input is invalid: "+str+"\n"+e.getMessage();
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				float minv = doc.getMinVelocity();
				float maxv = doc.getMaxVelocity();
				// Typed values must lie within the document's velocity range before they are
				// turned into a time with getTimeFromVelocityH.
				if(y<minv||y>maxv){
					String msg = "It is out of range";
					JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}

				y = doc.getTimeFromVelocityH(y);
				// A typed value becomes a level strand from trace 1 to the last trace at that
				// time.
				hPickView.point.add(new Point(1,y));
				hPickView.point.add(new Point(doc.getReceiverCount(),y));
			}
			else{
				copyVelocityLine = true;
				str = (String) comb.getSelectedItem();
				// The item text is "Copy Strand N", so the third word is the one-based horizon
				// number N.
				String[] strs = str.split(" ");
				str = strs[2];
				index = Integer.parseInt(str)-1;
				// A horizon is listed only when it has a linked horizontal strand, so the copy is
				// found. It is retagged with the current horizon's id and added directly, which
				// skips addNewLayer below.
				Line line = copyCurveVelocity(index);
				line.id = id;

				hLayerDoc.addNewLayer2(line,doc.theTime,plot.vxCurveOn,id);
			}
		}
		else if(np==1){
			// A single click becomes a level strand through the clicked time at both end traces.
			Point p = hPickView.point.get(0);
			hPickView.point.insertElementAt(new Point(1,p.y), 0);
			hPickView.point.add(new Point(doc.getReceiverCount(),p.y));
		}
		else {
			Point p1 = hPickView.point.get(0);
			Point p2 = hPickView.point.get(hPickView.point.size()-1);
			// Ends are extended from whichever pick lies further out. With 200 traces and picks at
			// traces 10 then 40, (1, time at 10) goes in front and (200, time at 40) is appended;
			// reversed picks take the times from the opposite ends.
			if(p1.x<p2.x){
				if(p1.x>1){
					hPickView.point.insertElementAt(new Point(1,p1.y), 0);
				}

				if(p2.x<doc.getReceiverCount()){
					hPickView.point.add(new Point(doc.getReceiverCount(),p2.y));
				}
			}
			else{
				if(p2.x>1){
					hPickView.point.insertElementAt(new Point(1,p2.y), 0);
				}

				if(p1.x<doc.getReceiverCount()){
					hPickView.point.add(new Point(doc.getReceiverCount(),p1.y));
				}
			}
		}

		// The copy branch has already added its strand, so addNewLayer runs only for clicked or
		// typed points.
		boolean ok = copyVelocityLine;
		if(!ok){
			ok = hLayerDoc.addNewLayer(hPickView.point,doc.theTime, plot.vxCurveOn,id,true);
		}

		if(ok){
			hLayerDoc.addUndoSet();

			// In curve mode the new strand takes the current horizon's id, which links it to that
			// horizon for later lookups by id.
			if(plot.vxCurveOn && cLayerDoc.curveIndex>=0){
				Line line0 = cLayerDoc.getLayer();
				Line line  = hLayerDoc.getLayer();
				line.id = line0.id;
			}
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);
		}
	}

	/**
	 * Vertical-pane counterpart of addNewLine2. A typed value is turned into a trace column and
	 * becomes a vertical strand from minT to maxT; one click becomes a vertical line through that
	 * column; two or more clicks are used as picked, without extension.
	 */
	private void addNewLine3(){
		boolean copyVelocityLine = false;

		int np = vPickView.point.size();

		if(np==0){
			String str = null;
			if(plotParameters.segyType==3)
			str = "Percentage";
			else
			str = (doc.sgyInfo.type==-1)?"Eta*1000":"Velocity";
			JTextField vField = new JTextField();
			JComboBox comb = checkCurveVelocityIndexV(doc.theTrace,str);
			Object[] message = { comb , vField, new JLabel(" ")  };
			int reply = JOptionPane.showConfirmDialog(rmsvelView.this, message, "Strand "+str, JOptionPane.OK_CANCEL_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;

			int index = comb.getSelectedIndex();
			if(index==0){
				str = vField.getText();
				if(str==null || str.length()==0){
					String msg = "Input is empty.";
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				float y = 0.0f;
				try{
					y = Float.parseFloat(str);
				}
				catch(Exception e){
					String msg = "Input is invalid: "+str+"\n"+e.getMessage();
					JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				float minv = doc.getMinVelocity();
				float maxv = doc.getMaxVelocity();
				if(y<minv||y>maxv){
					String msg = "It is out of range";
					JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}

				// getTraceIndexFromVelocityV gives a zero-based column, and the added 1 matches
				// the one-based trace axis the picks use.
				y = doc.getTraceIndexFromVelocityV(y)+1;
				vPickView.point.add(new Point(y,doc.getMinT()));
				vPickView.point.add(new Point(y,doc.getMaxT()));
			}
			else{
				copyVelocityLine = true;

				str = (String) comb.getSelectedItem();
				String[] strs = str.split(" ");
				// The item text is "Copy Strand N From Trace T", so the third word is the
				// one-based strand number N.
				str = strs[2];
				index = Integer.parseInt(str)-1;

				Line line = copyCurveVelocityV(index);

				// The copy is stored for the current trace, so the same velocity curve is reused
				// at a new location.
				vLayerDoc.addNewLayer2(line, doc.theTrace, false, doc.theTrace);
			}
		}
		else if(np==1){
			Point p = vPickView.point.get(0);
			vPickView.point.insertElementAt(new Point(p.x,doc.getMinT()), 0);
			vPickView.point.add(new Point(p.x,doc.getMaxT()));
		}

		boolean ok = copyVelocityLine;
		if(!ok){
			ok = vLayerDoc.addNewLayer(vPickView.point, doc.theTrace, false,doc.theTrace,true);
		}

		if(ok){
			vLayerDoc.addUndoSet();

			vPickView.drawLineHV(doc, vLayerDoc, false,null);
		}
	}

	/**
	 * Finishes a horizon on the main pane. No clicks asks for a time in milliseconds, so 1500
	 * becomes 1.5 s and must lie within minT to maxT; one click becomes a level horizon. Pick
	 * points are cleared afterwards whether or not the horizon was added.
	 */
	private void addNewLine4(){
		Frame frame = JOptionPane.getFrameForComponent(this);

		int np = pickView.point.size();
		if(np==0){
			String str = JOptionPane.showInputDialog(frame,"Time (ms): ");
			if(str==null || str.length()==0) return;
			float y = 0.0f;
			try{
				y = Float.parseFloat(str);
				y = y/1000.0f;
			}
			catch(Exception e){
				String msg = "Input is invalid";
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			float minv = doc.getMinT();
			float maxv = doc.getMaxT();
			if(y<minv||y>maxv){
				String msg = "Time is out of range";
				JOptionPane.showMessageDialog(this, msg, "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
			pickView.point.add(new Point(1,y));
			pickView.point.add(new Point(doc.getReceiverCount(),y));
		}
		else if(np==1){
			Point p = pickView.point.get(0);
			pickView.point.insertElementAt(new Point(1,p.y), 0);
			pickView.point.add(new Point(doc.getReceiverCount(),p.y));
		}

		// The new horizon takes the current panel's velocity. The last argument is false in
		// STATICLINE mode, so statics lines are added through the same path with a different flag.
		if(cLayerDoc.addNewLayer(pickView.point,doc.getVelocity(), false,0, pickType==ADDLAYER)){
			cLayerDoc.addUndoSet();

			pickView.drawLineCurveMain(cLayerDoc, plot.vxCurveOn,colorBar);

			if(plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				plot.updatePlotHorizontal(line);

			}
		}
		pickView.point.clear();
	}

	/**
	 * Left-click during picking. The first click in a pane starts the pick and later clicks extend
	 * it; nClick counts clicks for the rubber-band line and for removeLastPoint.
	 */
	private void addNewLayer(float trace,float time){
		switch(viewType){
		case 1:
			break;
		case 2:
			hLayerDoc.nClick ++;
			if(hLayerDoc.nClick==1){
				hPickView.initPoint(trace, time);
			}
			else {
				hPickView.addPoint(trace,time);
			}
			break;
		case 3:
			vLayerDoc.nClick ++;
			if(vLayerDoc.nClick==1){
				vPickView.initPoint(trace, time);
			}
			else{
				vPickView.addPoint(trace,time);
			}
			break;
		case 4:
			cLayerDoc.nClick ++;
			if(cLayerDoc.nClick==1){
				pickView.initPoint(trace, time);
			}
			else{
				pickView.addPoint(trace,time);
			}
			break;
		}
	}

	/**
	 * Undoes one click; with no clicks counted it does nothing, so repeated Backspace presses stop
	 * at an empty pick.
	 */
	private void removeLastPoint() {
		switch(viewType){
		case 1:
			break;
		case 2:
			if(hLayerDoc.nClick==0) return;
			hLayerDoc.nClick --;
			hPickView.removeLastPoint();
			break;
		case 3:
			if(vLayerDoc.nClick==0) return;
			vLayerDoc.nClick --;
			vPickView.removeLastPoint();
			break;
		case 4:
			if(cLayerDoc.nClick==0) return;
			cLayerDoc.nClick --;
			pickView.removeLastPoint();
			break;
		}
	}

	/**
	 * Deletes the strand under the pointer. In curve mode the horizontal pane searches only
	 * strands linked to the current horizon. Deleting a horizon also deletes its linked horizontal
	 * strands, then the horizontal slice moves to the new current horizon, or to the plain time
	 * slice when none is left.
	 */
	private void deleteExistLayer(float x, float y) {
		switch(viewType){
		case 1:
			break;
		case 2:
			int iLayer = -1;
			if(plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				if(line==null) return;
				iLayer = hLayerDoc.findLayerH(x, y,line.id);
			}
			else{
				iLayer = hLayerDoc.findLayer(x, y,doc.theTime);
			}

			if(iLayer==-1) return;

			hLayerDoc.deleteLayer(iLayer);
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);

			hLayerDoc.addUndoSet();
			break;
		case 3:
			iLayer = vLayerDoc.findLayer(x, y,doc.theTrace);

			if(iLayer==-1) return;

			vLayerDoc.deleteLayer(iLayer);
			vPickView.drawLineHV(doc, vLayerDoc, false,null);

			vLayerDoc.addUndoSet();
			break;
		case 4:
			iLayer = cLayerDoc.findLayer(x, y,0);

			if(iLayer==-1) return;

			Line line = cLayerDoc.getLayer(iLayer);
			int id = line.id;
			cLayerDoc.deleteLayer(iLayer);
			cLayerDoc.addUndoSet();

			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			hLayerDoc.deleteCurveLayer(id);
			if(plot.vxCurveOn){
				line = cLayerDoc.getLayer();
				if(line != null){
					plot.updatePlotHorizontal(line);
				}
				else{
					plot.updatePlotHorizontal(doc.theTime);
				}
			}

			break;
		default:
			return;
		}

		updateAllLines();
		gatherCorrectionPriority();
	}

	/**
	 * Walks from the last horizon to the first so deleting one does not shift the indexes still to
	 * visit. Each removal records an undo step, and curve mode is switched off at the end.
	 */
	public void deleteAllCurve() {
		boolean ok   = false; 

		int nLayer = cLayerDoc.getLayerCount();
		for(int iLayer=nLayer-1;iLayer>=0;iLayer--){
			Line line = cLayerDoc.getLayer(iLayer);
			int id = line.id;
			cLayerDoc.deleteLayer(iLayer);
			cLayerDoc.addUndoSet();

			if(hLayerDoc.deleteCurveLayer(id)){
				ok = true;
			}
		}

		if(plot.vxCurveOn){
			plot.vxCurveBtn.setSelected(false);
			plot.vxCurveOn = false;
			plot.onoffText();

			plot.updatePlotHorizontal(doc.theTime);
		}

		updateAllLines();
		if(ok) hLayerDoc.addUndoSet();
	}

	/**
	 * Dispatches a layer move to the document and overlay of the pane; the last argument is the
	 * slice the strand must belong to (time, trace, or 0 for horizons).
	 */
	private void moveExistLayer(float x, float y,boolean isMove){
		switch(viewType){
		case 1:
			break;
		case 2:
			moveExistLayer(x, y, isMove,hLayerDoc,hPickView,doc.theTime);
			break;
		case 3:
			moveExistLayer(x, y, isMove,vLayerDoc,vPickView,doc.theTrace);
			break;
		case 4:
			moveExistLayer(x, y, isMove,cLayerDoc,pickView,0);
			break;
		}
	}

	/**
	 * A press (isMove false) selects a strand and copies its coordinates into the overlay as a
	 * temporary line; drags then shift that copy. Deltas are taken from the previous drag
	 * position, so they add up: dragging from (50, 1.0) to (55, 1.2) on a type 4 line moves it by
	 * 0.2 in time only.
	 */
	private void moveExistLayer(float x, float y,boolean isMove,
								LayerModelDoc theLayerDoc,
								PickView thePickView,
								float data){
		if(isMove){
			if(theLayerDoc.isLineActive == false) return;

			int n = thePickView.xArray.length;

			float dx = x-thePickView.currentX;
			float dy = y-thePickView.currentZ;

			// Types 2 and 4 move only vertically and type 3 only horizontally, so strands keep the
			// axis their document ties them to.
			if(theLayerDoc.lineType==2 || theLayerDoc.lineType==4) dx = 0;
			else if(theLayerDoc.lineType==3) dy = 0;

			thePickView.currentX = x;
			thePickView.currentZ = y;
			for(int i=0;i<n;i++){
				thePickView.xArray[i] += dx;
				thePickView.yArray[i] += dy;
			}

			thePickView.drawTempPolyLine();
		}
		else{
			theLayerDoc.isLineActive = false;

			int iLayer = -1;
			// In curve mode the horizontal pane's strand is taken by the current horizon's id
			// instead of by position.
			if(viewType==2 && plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				iLayer = theLayerDoc.getLayerIndexByID(line.id);
			}
			else{
				iLayer = theLayerDoc.findLayer(x, y,data);
			}

			if(iLayer == -1) return;

			theLayerDoc.layerIndex = iLayer;

			thePickView.startX = x;
			thePickView.startZ = y;
			thePickView.currentX = x;
			thePickView.currentZ = y;

			thePickView.xArray = theLayerDoc.getLineX(iLayer);
			thePickView.yArray = theLayerDoc.getLineY(iLayer);

			theLayerDoc.isLineActive = true;
		}
	}


	/**
	 * On release the move is committed as the total offset from the press point, with the same
	 * axis limits as the drag, and an undo step is recorded.
	 */
	private void setMoviedLayer(float x, float y) {
		switch(viewType){
		case 1:
			break;
		case 2:
			if(hLayerDoc.isLineActive==false) return;
			float dx = 0;
			float dy = y-hPickView.startZ;
			hLayerDoc.setMoviedLayer(hLayerDoc.layerIndex,dx,dy);
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);
			hLayerDoc.addUndoSet();
			break;
		case 3:
			if(vLayerDoc.isLineActive==false) return;
			dx = x-vPickView.startX;
			dy = 0;
			vLayerDoc.setMoviedLayer(vLayerDoc.layerIndex,dx,dy);
			vPickView.drawLineHV(doc, vLayerDoc, false,null);
			vLayerDoc.addUndoSet();
			break;
		case 4:
			if(cLayerDoc.isLineActive==false) return;
			dx = 0;
			dy = y-pickView.startZ;
			cLayerDoc.setMoviedLayer(cLayerDoc.layerIndex,dx,dy);

			cLayerDoc.addUndoSet();
			pickView.drawLineCurveMain(cLayerDoc, plot.vxCurveOn,colorBar);

			// The horizontal slice is redrawn only when the moved horizon is the current curve.
			if(plot.vxCurveOn && cLayerDoc.layerIndex==cLayerDoc.curveIndex){
			Line line = cLayerDoc.getLayer();
			plot.updatePlotHorizontal(line);
			}
			break;
		default:
			return;
		}

		clearParameters(viewType);
		updateAllLines();
	}

	private void addNewPoint(float x, float y){
		switch(viewType){
		case 1:
			break;
		case 2:
			addNewPoint(x, y,  hLayerDoc,hPickView,doc.theTime);
			break;
		case 3:
			addNewPoint(x, y,  vLayerDoc,vPickView,doc.theTrace);
			break;
		case 4:
			addNewPoint(x, y,  cLayerDoc,pickView,0);
			break;
		}
	}

	/**
	 * The first click selects the strand under the pointer and marks its points. Each later click
	 * inserts a point into it until a right-click calls pointFinished.
	 */
	private void addNewPoint(float x, float y,LayerModelDoc theLayerDoc, PickView thePickView,float data){
		if(theLayerDoc.isLineActive == false){
			int iLayer = -1;
			if(viewType==2 && plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				iLayer = theLayerDoc.getLayerIndexByID(line.id);
			}
			else{
				iLayer = theLayerDoc.findLayer(x, y,data);
			}

			theLayerDoc.layerIndex = iLayer;

			if(theLayerDoc.layerIndex == -1) return;

			thePickView.drawMark(theLayerDoc, theLayerDoc.layerIndex);

			theLayerDoc.isLineActive = true;
		}
		else{
			theLayerDoc.addNewPoint(x, y, theLayerDoc.layerIndex);
			if(viewType==4){
				thePickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			}
			else{
				thePickView.drawLineHV(doc, theLayerDoc, plot.vxCurveOn,cLayerDoc);
			}
			thePickView.drawMark(theLayerDoc, theLayerDoc.layerIndex);
		}
	}

	private void moveExistPoint(float x, float y,boolean isMove){
		switch(viewType){
		case 1:
			break;
		case 2:
			moveExistPoint(x, y,  isMove,hLayerDoc,hPickView,doc.theTime);
			break;
		case 3:
			moveExistPoint(x, y,  isMove,vLayerDoc,vPickView,doc.theTrace);
			break;
		case 4:
			moveExistPoint(x, y,  isMove,cLayerDoc,pickView,0);
			break;
		}
	}

	/**
	 * With no strand selected, a press selects one. With a strand selected, a press picks its
	 * nearest master point and records its position as the start of the temporary line. Drags
	 * redraw that line only after a point has been picked.
	 */
	private void moveExistPoint(final float x, final float y,final boolean isMove,
								LayerModelDoc theLayerDoc, PickView thePickView,float data){
		if(isMove==false){
			if(theLayerDoc.isLineActive==false) {
				int iLayer = -1;
				if(viewType==2 && plot.vxCurveOn){
					Line line = cLayerDoc.getLayer();
					iLayer = theLayerDoc.getLayerIndexByID(line.id);
				}
				else{
					iLayer = theLayerDoc.findLayer(x, y,data);
				}

				theLayerDoc.layerIndex = iLayer;

				if(theLayerDoc.layerIndex == -1) return;

				thePickView.drawMark(theLayerDoc, theLayerDoc.layerIndex);

				theLayerDoc.isLineActive = true;
			}
			else{
				theLayerDoc.pointIndex = theLayerDoc.findMasterPoint(x, y,theLayerDoc.layerIndex);
				if(theLayerDoc.pointIndex == -1) return;

				Line line = theLayerDoc.getLayer(theLayerDoc.layerIndex);
				Point p = line.getMasterPoint(theLayerDoc.pointIndex);
				thePickView.startX = p.x;
				thePickView.startZ = p.y;
			}
		}
		else{
			if(theLayerDoc.isLineActive && theLayerDoc.pointIndex != -1){
				thePickView.drawTempLine(x, y,false);
			}
		}
	}

	/**
	 * Writes the dragged point into its strand and redraws. The undo step is recorded later by
	 * pointFinished.
	 */
	private void setMoviedPoint(float x, float y) {
		switch(viewType){
		case 1:
			break;
		case 2:
			if(hLayerDoc.pointIndex == -1) return;
			hLayerDoc.setMoviedPoint(x, y, hLayerDoc.layerIndex, hLayerDoc.pointIndex);
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);
			hPickView.drawMark(hLayerDoc, hLayerDoc.layerIndex);
			break;
		case 3:
			if(vLayerDoc.pointIndex == -1) return;
			vLayerDoc.setMoviedPoint(x, y, vLayerDoc.layerIndex, vLayerDoc.pointIndex);
			vPickView.drawLineHV(doc, vLayerDoc, false,null);
			vPickView.drawMark(vLayerDoc, vLayerDoc.layerIndex);
			break;
		case 4:
			if(cLayerDoc.pointIndex == -1) return;
			cLayerDoc.setMoviedPoint(x, y, cLayerDoc.layerIndex, cLayerDoc.pointIndex);
			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			pickView.drawMark(cLayerDoc, cLayerDoc.layerIndex);
			break;
		}
	}

	private void deleteExistPoint(float x, float y){
		switch(viewType){
		case 1:
			break;
		case 2:
			deleteExistPoint(x, y,  hLayerDoc,hPickView,doc.theTime);
			break;
		case 3:
			deleteExistPoint(x, y,  vLayerDoc,vPickView,doc.theTrace);
			break;
		case 4:
			deleteExistPoint(x, y,  cLayerDoc,pickView,0);
			break;
		}
	}

	/**
	 * The first click selects a strand; later clicks remove the point nearest the click from it
	 * and redraw.
	 */
	private void deleteExistPoint(float x, float y,LayerModelDoc theLayerDoc, PickView thePickView,float data){
		if(theLayerDoc.isLineActive==false) {
			int iLayer = -1;
			if(viewType==2 && plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				iLayer = theLayerDoc.getLayerIndexByID(line.id);
			}
			else{
				iLayer = theLayerDoc.findLayer(x, y,data);
			}

			if(iLayer == -1) return;
			theLayerDoc.layerIndex = iLayer;

			thePickView.drawMark(theLayerDoc, theLayerDoc.layerIndex);

			theLayerDoc.isLineActive = true;
		}
		else{
			theLayerDoc.deleteExistPoint(x, y, theLayerDoc.layerIndex);
			if(viewType==4){
				thePickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			}
			else{
				thePickView.drawLineHV(doc, theLayerDoc, plot.vxCurveOn,cLayerDoc);
			}
			thePickView.drawMark(theLayerDoc, theLayerDoc.layerIndex);
		}
	}

	/**
	 * Right-click end of point editing. While pointIndex is -1 the call returns and the strand
	 * stays selected. Otherwise the temporary shapes are cleared, the strand is redrawn, an undo
	 * step is recorded and the selection is reset.
	 */
	private void pointFinished() {
		switch(viewType){
		case 1:
			break;
		case 2:
			if(hLayerDoc.pointIndex==-1) return;
			hLayerDoc.isLineActive = false;
			hPickView.tempLayer.removeAllShapes();
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);

			hLayerDoc.addUndoSet();
			break;
		case 3:
			if(vLayerDoc.pointIndex==-1) return;
			vLayerDoc.isLineActive = false;
			vPickView.tempLayer.removeAllShapes();
			vPickView.drawLineHV(doc, vLayerDoc, false,null);

			vLayerDoc.addUndoSet();
			break;
		case 4:
			if(cLayerDoc.pointIndex==-1) return;
			cLayerDoc.isLineActive = false;
			pickView.tempLayer.removeAllShapes();
			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			cLayerDoc.addUndoSet();
			if(plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				plot.updatePlotHorizontal(line);
			}
			break;
		default:
			return;
		}

		clearParameters(viewType);
		updateAllLines();
	}

	/**
	 * Smooths the strand under the pointer; in curve mode the horizontal pane uses the current
	 * horizon's strand instead.
	 */
	private void smoothLine(float x, float y){
		switch(viewType){
		case 1:
			break;
		case 2:
		int iLayer = -1;
			if(plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				iLayer = hLayerDoc.getLayerIndexByID(line.id);
			}
			else{
				iLayer = hLayerDoc.findLayer(x, y,doc.theTime);
			}
			
			if(iLayer==-1) return;

			Line line =  hLayerDoc.getLayer(iLayer);
			hLayerDoc.smoothLine(line);
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);

			hLayerDoc.addUndoSet();
			break;
		case 3:
			iLayer = vLayerDoc.findLayer(x, y,doc.theTrace);
			if(iLayer==-1) return;

			line =  vLayerDoc.getLayer(iLayer);
			vLayerDoc.smoothLine(line);
			vPickView.drawLineHV(doc, vLayerDoc, false,null);
			vLayerDoc.addUndoSet();
			break;
		case 4:
			iLayer = cLayerDoc.findLayer(x, y,0);
			if(iLayer==-1) return;

			line =  cLayerDoc.getLayer(iLayer);
			cLayerDoc.smoothLine(line);
			cLayerDoc.addUndoSet();
			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			break;
		default:
			return;
		}

		updateAllLines();
	}

	/**
	 * Writes a summary of the strand under the pointer to the status bar; the fields differ
	 * because each document keeps a different meaning in line.velocity.
	 */
	private void information(float x, float y){
		DecimalFormat timeFormat = TorvaTecFormatter.instance().getFormatter("Time");

		if(viewType==4){
			int iLayer = cLayerDoc.findLayer(x, y,0);
			if(iLayer==-1) return;

			Line line =  cLayerDoc.getLayer(iLayer);
			int k = iLayer+1;

			// Horizon: one-based number, its velocity, its trace span from first to last point,
			// and its time span over every view point.
			int k1 = (int)line.getFirstPoint().x;
			int k2 = (int)line.getLastPoint().x;
			float t1 = line.getFirstPoint().y;
			float t2 = line.getLastPoint().y;
			float t;
			for(int i=0;i<line.getViewPointCount();i++){
				t = line.getViewPoint(i).y;
			if(t1 > t) t1 = t;
			if(t2 < t) t2 = t;
			}

			getStatusBar().setText(" Line "+k+"    Velocity "+(int)line.velocity
			+"    Trace "+k1+" -- "+k2
			+"    Time "+timeFormat.format(t1)+" -- "+timeFormat.format(t2));
		}
		else if(viewType==2){

			int iLayer = -1;
			if(plot.vxCurveOn){
				Line line = cLayerDoc.getLayer();
				iLayer = hLayerDoc.getLayerIndexByID(line.id);
			}
			else{
				iLayer = hLayerDoc.findLayer(x, y,doc.theTime);
			}

			if(iLayer==-1) return;

			Line line =  hLayerDoc.getLayer(iLayer);
			int k = iLayer+1;
			int t1 = (int)line.getFirstPoint().x;
			int t2 = (int)line.getLastPoint().x;
			int v1;
			int v2;
			float dt = doc.getDT();

			// Horizontal strand: line.velocity holds its time, and each point's time divided by dt
			// is a panel index turned into a velocity. With dt 0.004, a time of 0.8 gives index
			// 200 and the velocity of panel 200.
			v1 = (int)(line.getFirstPoint().y/dt);
			v2 = (int)(line.getLastPoint().y/dt);
			int v;
			for(int i=0;i<line.getViewPointCount();i++){
				v = (int)(line.getViewPoint(i).y/dt);
			if(v1 > v) v1 = v;
			if(v2 < v) v2 = v;
			}
			v1 = (int)doc.getVelocity(v1);
			v2 = (int)doc.getVelocity(v2);

			getStatusBar().setText(" Line "+k+"    Time "+timeFormat.format(line.velocity)
			+"    Trace "+t1+" -- "+t2
			+"    Velocity "+v1+" -- "+v2);
		}
		else if(viewType==3){
			int iLayer = vLayerDoc.findLayer(x, y,doc.theTrace);
			if(iLayer==-1) return;

			Line line =  vLayerDoc.getLayer(iLayer);
			int k = iLayer+1;
			String t1 = null;
			String t2 = null;
			// Vertical strand: line.velocity holds its trace, times are ordered low to high, and
			// the x columns are turned into velocities.
			if(line.getFirstPoint().y<line.getLastPoint().y){
				t1 = timeFormat.format(line.getFirstPoint().y);
				t2 = timeFormat.format(line.getLastPoint().y);
			}
			else{
				t1 = timeFormat.format(line.getLastPoint().y);
				t2 = timeFormat.format(line.getFirstPoint().y);
			}
			int v1 = (int)line.getFirstPoint().x;
			int v2 = (int)line.getLastPoint().x;
			int v;
			for(int i=0;i<line.getViewPointCount();i++){
				v = (int)line.getViewPoint(i).x;
			if(v1 > v) v1 = v;
			if(v2 < v) v2 = v;
			}

			v1 = (int)doc.getVelocity(v1);
			v2 = (int)doc.getVelocity(v2);

			getStatusBar().setText(" Line "+k+"    Trace "+(int)line.velocity
			+"    Time "+t1+" -- "+t2
			+"    Velocity "+v1+" -- "+v2);
		}
	}

	public void xtInformation(){
	}

	public void vxInformation(){
		if(hLayerDoc==null) return;
		InformationDialog(hLayerDoc, 2);
	}

	public void vtInformation(){
		if(vLayerDoc==null) return;
		InformationDialog(vLayerDoc, 3);
	}

	public void curveInformation(){
		if(cLayerDoc==null) return;
		InformationDialog(cLayerDoc,4);
	}

	/**
	 * Opens the strand list for one document; StrandsDialog reports choices back through
	 * updateStrand.
	 */
	private void InformationDialog(LayerModelDoc thedoc,int type){
		Frame frame = JOptionPane.getFrameForComponent(this);
		StrandsDialog d =new StrandsDialog(frame,doc,thedoc,type,this);
		d.pack();
		WindowUtil.show(frame, d);
	}

	/**
	 * StrandsDialog callback. Type 2 with id 0 moves the plain time slice to value, and any other
	 * id selects that horizon; type 3 moves the trace slice; type 4 selects a horizon; type 1 only
	 * refreshes. Other types return without redrawing.
	 */
	public void updateStrand(int type,float value,int id){
		if(type==2){
			if(id==0){
				if(plot.vxCurveOn){
					plot.vxCurveBtn.setSelected(false);
					plot.vxCurveOn = false;
					plot.onoffText();
				}

				doc.theTime = value;
				plot.updatePlotHorizontal(value);
			}
			else{
				if(!plot.vxCurveOn){
					plot.vxCurveBtn.setSelected(true);
					plot.vxCurveOn = true;
					plot.onoffText();
				}

				cLayerDoc.setLayerByID(id);
				setCurve();
			}
		}
		else if(type==3){
			doc.theTrace = (int)value;
			plot.updatePlotVertical((int)value);
		}
		else if(type==4){
			if(!plot.vxCurveOn){
				plot.vxCurveBtn.setSelected(true);
				plot.vxCurveOn = true;
				plot.onoffText();
			}

			cLayerDoc.setLayerByID(id);
			setCurve();
		}
		else if(type!=1){
			return;
		}

		plot.updateText();

		updateAllLines();
	}

	/**
	 * On the trace display the chosen plot is printed, after its export bounds are copied to the
	 * main plot. Model displays (1 to 4) print the color bar and model plot on white, then
	 * resetPlot restores them. Displays 5 and 6 print nothing.
	 */
	private void printer(cgSeismicPlot _plot){
		PrinterAndCGM printer = new PrinterAndCGM();
		if(displayType==0){
			plot._plot.setExportBounds(_plot.getExportBounds());
			printer.printer(_plot);
		}
		else if(displayType<=4){
			colorBar.setBackgroundColor(Color.white);
			printer.printer(colorBar._colorBar,layerplot);
			resetPlot();
		} 
	}

	public void printMain(){
	printer(plot._plot);
	}

	public void printH(){
	printer(plot._plotH);
	}
	
	public void printV(){
	printer(plot._plotV);
	}

	private void cgm(cgSeismicPlot _plot){
		PrinterAndCGM cgm = new PrinterAndCGM();
		if(displayType==0){
			cgm.cgm(_plot);
		}
		else if(displayType<=4){
			colorBar.setBackgroundColor(Color.white);
			cgm.cgm(colorBar._colorBar,layerplot);
			resetPlot();
		} 
	}

	public void cgmMain(){
	cgm(plot._plot);
	}

	public void cgmH(){
	cgm(plot._plotH);
	}
	
	public void cgmV(){
	cgm(plot._plotV);
	}

	/**
	 * Sets the value of the horizon under the pointer. A cancelled dialog returns null, which new
	 * Float rejects, so cancel and bad text both leave the horizon unchanged.
	 */
	private void resetParameter(float trace, float time){
		int index = cLayerDoc.findLayer(trace, time,0);
		if(index == -1) return;

		String str = null;
		if(plotParameters.segyType==3)
		str = "Percentage";
		else
		str = (doc.sgyInfo.type==-1)?"Eta*1000":"Velocity";

		String selectedValue = JOptionPane.showInputDialog(this,
			"Strand "+str,
			"Input",
			JOptionPane.INFORMATION_MESSAGE);
		float velocity = 0;
		try{
			Float f = new Float(selectedValue);
			velocity = f.floatValue();
		}
		catch(Exception e){
			return;
		}

		Line line = cLayerDoc.getLayer(index);
		line.velocity = velocity;
		cLayerDoc.dirty_strand = true;

		updateAllLines();
	}

	/**
	 * Replaces the color bar, whose background was set to white for printing, with a new one over
	 * the document's velocity range, then rebuilds the model plot for the current display type.
	 */
	private void resetPlot(){
		tracesPanel.remove(colorBar);

		if(doc.sgyInfo.type==-1){
			colorBar = new ColorBarPlot("Eta*1000",colorModel,doc.getMinVelocity(),doc.getMaxVelocity(), Color.lightGray);
		}
		else
		colorBar = new ColorBarPlot(colorModel,doc.getMinVelocity(),doc.getMaxVelocity(), Color.lightGray);
		colorBar.addListener(this);
		tracesPanel.add(colorBar, BorderLayout.WEST);

		LayerModelDoc tempdoc = null;
		if(displayType==1)
		tempdoc = layerDoc;
		else if(displayType==2)
		tempdoc = hLayerDoc;
		else if(displayType==3)
		tempdoc = vLayerDoc;
		else if(displayType==4)
		tempdoc = cLayerDoc;

		tracesPanel.remove(layerplot);
		layerplot = new LayerModelPlot(this,doc,tempdoc,colorBar);
		updateTitle(tempdoc.lineType,"RMS");
		tracesPanel.add(layerplot, BorderLayout.CENTER);

		invalidate();
		validate();
		repaint();
	}

	/**
	 * Edits one line width and saves it. For symbols the stored markSize 4, 6, 8 or 12 is shown as
	 * 1, 2, 4 or 6 and turned back after the dialog: markSize 8 shows 4, and choosing 6 stores 12.
	 * Nothing changes unless the dialog ends with OK.
	 */
	public void changeThickness(int type){
		Frame frame = JOptionPane.getFrameForComponent(this);
		int lineThickness = 0;
		if(type==1){
			lineThickness = plotParameters.lineThickness;
		}
		else if(type==3){
			lineThickness = plotParameters.sliceLineThickness;
		}
		else if(type==4){
			if(plotParameters.markSize==4) lineThickness = 1;
			else if(plotParameters.markSize==6) lineThickness =2;
			else if(plotParameters.markSize==8) lineThickness =4;
			else if(plotParameters.markSize==12) lineThickness =6;
		}
		else if(type==5){
			lineThickness = plotParameters.pickLineThickness;
		}
		else if(type==6){
			lineThickness = plotParameters.mouseLineThickness;
		}
		else {
		return;
		}

		LineThicknessDialog d =new LineThicknessDialog(frame,lineThickness);
		d.pack();
		WindowUtil.show(frame, d,0.1f,0.1f);

		lineThickness = d.lineThickness;
		boolean isok = d.isOK;
		d.dispose();
		d = null;

		if(!isok) return;

		if(type == 1){
			plotParameters.lineThickness = lineThickness;
			pickView.changeThickness(lineThickness);
			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
			hPickView.changeThickness(lineThickness);
			hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);
			vPickView.changeThickness(lineThickness);
			vPickView.drawLineHV(doc, vLayerDoc, false,null);
			if(displayType!=0 && layerplot!=null){
				layerplot.layerdoc.model.drawLine(colorBar);
			}
		}
		else if(type == 3){
			plotParameters.sliceLineThickness = lineThickness;
			pickView.drawSliceLine(doc.theTrace,doc.getReceiverCount(),doc.theTime,doc.getMinT(),doc.getMaxT());
			// The horizontal pane's slice sits at the middle of the current panel's row: dt times
			// thShot plus half of dt, so with dt 0.004 and thShot 10 it is drawn at 0.042.
			hPickView.drawSliceLine(-1.0f,doc.getReceiverCount(),doc.getDT()*doc.thShot+doc.getDT()/2,-1.0f, -1.0f);
			vPickView.drawSliceLine((doc.thShot+1),-1,-1.0f,doc.getMinT(),doc.getMaxT());
		}
		else if(type==4){
			if(lineThickness==1) lineThickness=4;
			else if(lineThickness==2) lineThickness=6;
			else if(lineThickness==4) lineThickness=8;
			else if(lineThickness==6) lineThickness=12;
			plotParameters.markSize = lineThickness;
			hPickView.drawCrossMark_h(doc,cLayerDoc,doc.theTime);
			vPickView.drawCrossMark_v(doc,cLayerDoc,doc.theTrace);
		}
		else if(type == 5){
			plotParameters.pickLineThickness = lineThickness;
			pickView.drawPickLine(hLayerDoc,vLayerDoc,doc.getReceiverCount(),doc.getMinT(),doc.getMaxT());
		}
		else if(type == 6){
			plotParameters.mouseLineThickness = lineThickness;
		}

		plotParameters.save();
	}

	/**
	 * A cancelled chooser returns null and changes nothing. The interval velocity lines are
	 * redrawn only when their boxes are selected.
	 */
	public void sliceLineColor(int type){
		Frame frame = JOptionPane.getFrameForComponent(this);
		Color color0 = null;
		if(type==1){
			color0 = plotParameters.sliceLineColor;
		}
		else if(type==2){
			color0 = plotParameters.pickLineColor;
		}
		else if(type==3){
			color0 = plotParameters.mouseLineColor;
		}
		else if(type==4){
			color0 = plotParameters.velocityLineColor;
		}
		else if(type==5){
			color0 = plotParameters.velocityHorLineColor;
		}

		Color color = JColorChooser.showDialog(frame,"Choose Color",color0);

		if (color != null){
			if(type == 1){
				plotParameters.sliceLineColor = color;
				pickView.drawSliceLine(doc.theTrace,doc.getReceiverCount(),doc.theTime,doc.getMinT(),doc.getMaxT());
				hPickView.drawSliceLine(-1.0f,doc.getReceiverCount(),doc.getDT()*doc.thShot+doc.getDT()/2,-1.0f,-1.0f);
				vPickView.drawSliceLine((doc.thShot+1),-1,-1.0f,doc.getMinT(),doc.getMaxT());
			}
			else if(type == 2){
				plotParameters.pickLineColor = color;
				pickView.drawPickLine(hLayerDoc,vLayerDoc,doc.getReceiverCount(),doc.getMinT(),doc.getMaxT());
			}
			else if(type == 3){
				plotParameters.mouseLineColor = color;
			}
			else if(type == 4){
				plotParameters.velocityLineColor = color;
				if(velcitySemb.isSelected()){
				vPickView.redrawSVFunctionLine();
				}
			}
			else if(type == 5){
				plotParameters.velocityHorLineColor = color;
				if(velcity.isSelected()){
				vPickView.redrawRVFunctionLine();
				}
			}
			plotParameters.save();
		}
	}

	/**
	 * Applies a new strand or symbol color to every overlay, to the temporary pick lines, and to
	 * the model lines when a model is shown.
	 */
	private void strandmarkColor(int type){
		Color temp = null;
		if(type==1)
		temp = plotParameters.strandColor;
		else if(type==2)
		temp = plotParameters.markColor;

		Frame frame = JOptionPane.getFrameForComponent(this);
		Color color = JColorChooser.showDialog(frame,"Choose Color",temp);
		if(color == null) return;

		if(type==1)
		plotParameters.strandColor = color;
		else if(type==2)
		plotParameters.markColor = color;

		pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
		hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);
		vPickView.drawLineHV(doc, vLayerDoc, false,null);
		hPickView.drawCrossMark_h(doc,cLayerDoc,doc.theTime);
		vPickView.drawCrossMark_v(doc,cLayerDoc,doc.theTrace);

		pickView.setTempColor(color);
		hPickView.setTempColor(color);
		vPickView.setTempColor(color);

		if(displayType!=0 && layerplot!=null){
			layerplot.layerdoc.model.drawLine(colorBar);
		}

		plotParameters.save();
	}

	/**
	 * On the trace display this only leaves extracted-SEGY mode: navigation is re-enabled and the
	 * panel is replotted. From any other display it restores the color bar, label and trace plot.
	 */
	private void displaySegyTrace(){
		if(displayType==0){
			if(displayType2==1){
			displayType2 = 0;

			nextButton.setEnabled(true);
			prevButton.setEnabled(true);
			fnextButton.setEnabled(true);
			fprevButton.setEnabled(true);

			runPlot();
			}
			return;
		}

		displayType = 0;

		Frame frame = JOptionPane.getFrameForComponent(this);
		frame.setTitle(doc.getSEGYFileName());

		tracesPanel.remove(colorBar);
		float minv = doc.getMinVelocity();
		float maxv = doc.getMaxVelocity();
		colorBar.updateLabel(minv,maxv);

		tracesPanel.removeAll();
		tracesPanel.add(colorBar, BorderLayout.WEST);
		tracesPanel.add(tracesLabel, BorderLayout.NORTH);
		tracesPanel.add(plot, BorderLayout.CENTER);

		setButtonStatus(false);

		invalidate();
		validate();
		repaint();
	}

	/**
	 * Does nothing if already shown, and sets the display type only when the field exists.
	 */
	private void displayVelocityModel_main() {
		if(displayType==4) return;

		if(displayRmsVelocityModel(cLayerDoc)){
			displayType = 4;
			setButtonStatus(true);
		}
	}

	private void displayVelocityModel_h() {
		if(displayType==2) return;

		if(displayRmsVelocityModel(hLayerDoc)){
			displayType = 2;
			setButtonStatus(true);
		}
	}

	private void displayVelocityModel_v() {
		if(displayType==3) return;

		if(displayRmsVelocityModel(vLayerDoc)){
			displayType = 3;
			setButtonStatus(true);
		}
	}

	/**
	 * Refuses fields that have not been built, shown by a null rmsVelocity. It relabels the color
	 * bar with the field's color range, adds the field to the shared model plot, and puts that
	 * plot in the center.
	 */
	private boolean displayRmsVelocityModel(LayerModelDoc theLayerDoc) {
		if(theLayerDoc.model==null || theLayerDoc.model.rmsVelocity==null){
			JOptionPane.showMessageDialog(
				JOptionPane.getFrameForComponent(rmsvelView.this),
				"Build Velocity Field First.",
				"Warning",
				JOptionPane.WARNING_MESSAGE);

				return false;
		}

		float minv = theLayerDoc.minColorVelocity_rms;
		float maxv = theLayerDoc.maxColorVelocity_rms;
		colorBar.updateLabel(minv,maxv);

		Frame frame = JOptionPane.getFrameForComponent(this);
		if(theLayerDoc.modelFileName!=null)
		frame.setTitle(theLayerDoc.modelFileName);
		else
		frame.setTitle("Velocity Model in memory");

		if(layerplot==null)
		layerplot = new LayerModelPlot(this,doc,theLayerDoc,colorBar);
		layerplot.addLayerModel(theLayerDoc);
		updateTitle(theLayerDoc.lineType,"RMS");

		tracesPanel.removeAll();
		tracesPanel.add(colorBar, BorderLayout.WEST);
		tracesPanel.add(layerplot, BorderLayout.CENTER);

		invalidate();
		validate();
		repaint();

		return true;
	}

	/**
	 * displayType is set before the thread starts, and the thread reads it to pick the document.
	 * The build runs on a thread named "VelocityModel", off the event thread.
	 */
	private void buildVelocityField(final int type){
		displayType = type;

		new Thread("VelocityModel") {
			public void run() {
				if(displayType==1){
					buildAndDisplayVelocity(layerDoc,1);
				}
				else if(displayType==2){
					buildAndDisplayVelocity(hLayerDoc,2);
				}
				else if(displayType==3){
					buildAndDisplayVelocity(vLayerDoc,3);
				}
				else if(displayType==4){
					buildAndDisplayVelocity(cLayerDoc,4);
				}
				
				updateTitle(displayType,"RMS");

				setButtonStatus(true);
			}
		}.start();
	}

	/**
	 * Computes the field, clears modelFileName to mark it as not yet saved, and shows it in a new
	 * model plot.
	 */
	private void buildAndDisplayVelocity(
		LayerModelDoc theLayerDoc,
		int type){
		theLayerDoc.model.update(type);
		theLayerDoc.modelFileName = null;

		float minv = theLayerDoc.minColorVelocity_rms;
		float maxv = theLayerDoc.maxColorVelocity_rms;
		colorBar.updateLabel(minv,maxv);

		Frame frame = JOptionPane.getFrameForComponent(this);
		frame.setTitle("Model in memory");

		theLayerDoc.model.drawLayer(colorBar);
		layerplot = new LayerModelPlot(this,doc,theLayerDoc,colorBar);

		tracesPanel.removeAll();
		tracesPanel.add(colorBar, BorderLayout.WEST);
		tracesPanel.add(layerplot, BorderLayout.CENTER);

		invalidate();
		validate();
		repaint();
	}

	/**
	 * The RMS overlay is computed on the calling thread; the interval overlay is handed to
	 * buildINT on a new thread.
	 */
	private void buildAndDisplayOverlay(
		LayerModelDoc theLayerDoc,
		int type,
		boolean rms){

		if(rms){
			theLayerDoc.model.update(type);
			theLayerDoc.modelFileName = null;

			float minv = theLayerDoc.minColorVelocity_rms;
			float maxv = theLayerDoc.maxColorVelocity_rms;
			colorBar.updateLabel(minv,maxv);

			plot.createOverlay(theLayerDoc.model.rmsVelocity, colorBar.getColor());
		}
		else{
			new Thread() {
			public void run() {
					buildINT();
				}
			}.start();
		}
	}

	/**
	 * Priority 2 builds interval velocity from semblance picks, any other value from horizons. Any
	 * Throwable restores the cursor and is reported in a dialog.
	 */
	private void buildINT(){
	try{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		IntVelocityFunction intVF = new IntVelocityFunction(this);
		float[][] v=null;
		if(plotParameters.gatherCorrectionPriority!=2)
		v=intVF.buildINTHorizonVelocity();
		else
		v=intVF.buildINTSembVelocity();
		plot.createOverlay(v, colorBar.getColor());

		invalidate();
		validate();
		repaint();

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	catch(Throwable t){
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		t.printStackTrace();
		JOptionPane.showMessageDialog(this, "Interval velocity overlay could not be built.\n"+t.getMessage(),
			"Error", JOptionPane.ERROR_MESSAGE);
	}
	}

	/**
	 * Strands not linked to a horizon (id 0) keep their slice time in line.velocity; copying it
	 * into each view point's z gives the VX build a time per point.
	 */
	public void setLineTimeH(){

		for(int il=0;il<hLayerDoc.getLayerCount();il++){
			Line line = hLayerDoc.getLayer(il);
			if(line.id==0){
				for(int ip=0;ip<line.getViewPointCount();ip++){
					Point p = line.getViewPoint(ip);
					p.z = line.velocity;
				}
			}
		}
	}

	/**
	 * Builds a warning naming every horizon with no linked horizontal strand and the default value
	 * it will use; returns null when every horizon has one.
	 */
	private String checkCurveVelocity(){
	String msg = "";
	String vstr = "velocity";
	if(plotParameters.segyType==3)
	vstr = "percentage";

	Line cline,line;
	boolean ok;
	int nLine = hLayerDoc.getLayerCount();
		for(int il=0;il<cLayerDoc.getLayerCount();il++){
			cline = cLayerDoc.getLayer(il);
			ok = false;
			for(int i=0;i<nLine;i++)	{
				line = hLayerDoc.getLayer(i);
				if(line.id==0) continue;
				if(cline.id == line.id){
					ok = true;
					break;
				}
			}
			if(!ok){
				int index = il+1;
				msg += "Time Horizon "+index+" has no "+vstr+" strand, default "+vstr+" is "+cline.velocity+"\n";
			}
		}
		if(msg.length()==0) msg = null;
		return msg;
	}

	/**
	 * First item "Input " plus the unit, then "Copy Strand N" for each one-based horizon that has
	 * a linked strand and whose id differs from id, so a horizon is never offered a copy of
	 * itself.
	 */
	private JComboBox checkCurveVelocityIndex(int id, String str){
	JComboBox cbox = new JComboBox();

	cbox.addItem("Input "+str);

	Line cline,line;
	int nLine = hLayerDoc.getLayerCount();
	boolean hasVX = false;
		for(int il=0;il<cLayerDoc.getLayerCount();il++){
			cline = cLayerDoc.getLayer(il);
			hasVX = false;
			for(int i=0;i<nLine;i++)	{
				line = hLayerDoc.getLayer(i);
				if(line.id==0) continue;
				if(cline.id == line.id){
					hasVX = true;
					break;
				}
			}

			if(hasVX && cline.id != id){
			cbox.addItem("Copy Strand "+String.valueOf(il+1));
			}
		}
	return cbox;
	}

	/**
	 * Vertical strands keep their trace in line.velocity; strands at trace id are left out, so
	 * only other locations can be copied.
	 */
	private JComboBox checkCurveVelocityIndexV(int id, String str){
	JComboBox cbox = new JComboBox();

	cbox.addItem("Input "+str);

	Line line;
	int nLine = vLayerDoc.getLayerCount();
	int lineID;
		for(int i=0; i < nLine; i++)	{
			line = vLayerDoc.getLayer(i);
			lineID = (int)line.velocity;
			if(lineID != id){
			cbox.addItem("Copy Strand "+String.valueOf(i+1)+" From Trace "+(int)line.velocity);
			}
		}
	return cbox;
	}

	/**
	 * Returns a copy of the first horizontal strand linked to the horizon at index il, or null
	 * when there is none.
	 */
	private Line copyCurveVelocity(int il){
	Line cline,line;
	cline = cLayerDoc.getLayer(il);
	int nLine = hLayerDoc.getLayerCount();
		for(int i=0; i < nLine; i ++)	{
			line = hLayerDoc.getLayer(i);
			if(line.id == 0) continue;
			if(cline.id == line.id){
				return line.copy();
			}
		}
		return null;
	}

	/**
	 * Returns a copy, so later edits to the new strand leave the source strand unchanged.
	 */
	private Line copyCurveVelocityV(int il){
	Line line;
	line = vLayerDoc.getLayer(il);
	return line.copy();
	}

	/**
	 * Gives every horizon point a time in z for the XT build. With no linked strand it uses the
	 * time of the horizon's velocity. Inside the strand's trace span it reads the strand point at
	 * ix-ix0, which needs one view point per trace from p1.x on. Outside the span it extrapolates
	 * from the end pair: p1 (10, 1.0) and p2 (11, 1.02) give 0.9 at trace 5.
	 */
	public void setCurveTime(){
	int nhLine = hLayerDoc.getLayerCount();

	Line cline,hline,line;
		for(int il=0;il<cLayerDoc.getLayerCount() ;il++){
			cline = cLayerDoc.getLayer(il);

			hline = null;
			for(int i=0;i<nhLine;i++)	{
				line = hLayerDoc.getLayer(i);
				if(cline.id == line.id){
					hline = line;
					break;
				}
			}
			if(hline==null){
				for(int ip=0;ip<cline.getViewPointCount();ip++){
					Point p = cline.getViewPoint(ip);
					p.z = doc.getTimeFromVelocityH(cline.velocity); 
				}
			}
			else{
				Point p1 = hline.getViewPoint(0);
				Point p2 = hline.getViewPoint(1);
				Point p3 = hline.getViewPoint(hline.getViewPointCount()-2);
				Point p4 = hline.getViewPoint(hline.getViewPointCount()-1);
				int ix0 = (int)p1.x;
				for(int ip=0;ip<cline.getViewPointCount();ip++){
					Point p = cline.getViewPoint(ip);
					if(p.x < p1.x){
						p.z = p1.y + (p.x - p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
					}
					else if(p.x > p4.x){
						p.z = p3.y + (p.x - p3.x)*(p4.y - p3.y)/(p4.x - p3.x);
					}
					else{
						int ix = (int)p.x;
						Point ph = hline.getViewPoint(ix-ix0);
						p.z = ph.y;
					}
				}
			}

		}
	}

	private void cubeSlice() {
		nonFunction();
		pickType = CUBESLICE;
	}

	/**
	 * doc.findSliceLine records which slice line the press grabbed in findSlice: 1 trace, 2 time,
	 * -1 none. With none, the press may snap to a nearby pick line; grabbing the time line leaves
	 * curve mode.
	 */
	private void cubeSlice_init(float trace, float time){
		doc.findSliceLine(viewType, trace,time);
		if(doc.findSlice == -1){
			findPickLine(trace,time);
		}
		else if(doc.findSlice == 2){
			if(plot.vxCurveOn){
				plot.vxCurveBtn.setSelected(false);
				plot.vxCurveOn = false;
				plot.onoffText();

				plot.updatePlotHorizontal(doc.theTime);
				updateAllLines();
			}
		}
	}

	/**
	 * While dragging, only the grabbed line follows the pointer.
	 */
	private void cubeSlice_move(float trace,float time){
		if(doc.findSlice == -1){
			return;
		}
		if(viewType == 4 || viewType == 1){
			if(doc.findSlice == 1)
			pickView.drawSliceLine(trace, doc.getReceiverCount(),doc.theTime,doc.getMinT(),doc.getMaxT());
			else
			pickView.drawSliceLine(doc.theTrace, doc.getReceiverCount(),time,doc.getMinT(),doc.getMaxT());
		}
		else if(viewType == 2){
			hPickView.drawSliceLine(-1.0f, doc.getReceiverCount(),time, -1.0f, -1.0f);
		}
		else if(viewType == 3){
			vPickView.drawSliceLine(trace, -1, -1.0f,doc.getMinT(),doc.getMaxT());
		}
	}

	/**
	 * Release commits the slice. The main pane sets the rounded trace or the time. The horizontal
	 * pane turns time into the panel id time/dt+1: 0.042 with dt 0.004 gives panel 11. The
	 * vertical pane uses the trace as the panel id.
	 */
	private void cubeSlice_final(float trace0, float time){
		if(doc.findSlice == -1){
			return;
		}

		int trace = Math.round(trace0);
		if(viewType == 4 || viewType == 1){
			if(doc.findSlice == 1){
				doc.theTrace = trace;
				plot.updatePlotVertical(trace);
				plot.updatePlotVerticalGather(trace);
			}
			else{
				doc.theTime = time;
				plot.updatePlotHorizontal(time);
			}
		}
		else if(viewType == 2){
			int id = (int)(time/doc.getDT()) +1;
			runShot(id);
		}
		else if(viewType == 3){
			runShot(trace);
		}

		plot.updateText();
		updateAllLines();
	}

	/**
	 * Tries the horizontal strands first, within a fiftieth of the time range (0.08 s for 0 to 4
	 * s); the chosen strand's time must exceed 0. If none fits, it tries the vertical strands
	 * within a fiftieth of the trace count, at least 1 (2 for 120 traces).
	 */
	private void findPickLine(float trace, float time){
		float dt = (doc.getMaxT()-doc.getMinT())/50;
		float time0 = -1.0f;
		float dd = Float.POSITIVE_INFINITY;
		int size = hLayerDoc.getLayerCount();
		for(int iLayer = 0; iLayer < size; iLayer ++){
			Line line = hLayerDoc.getLayer(iLayer);
			float t = line.velocity;
			float d = Math.abs(t-time);
			if(d<dt && dd>d){
				dd = d;
				time0 = t;
			}
		}

		if(time0>0){
			doc.findSlice = 2;

			doc.theTime = time0;
			plot.vxCurveOn = false;
			plot.vxCurveBtn.setSelected(false);
			plot.onoffText();

			plot.updatePlotHorizontal(time0);

			plot.updateText();
			updateAllLines();
			return;
		}	

		int dx = doc.getReceiverCount()/50; 
		if(dx == 0) dx = 1;
		int trace0 = -1;
		dd = Float.POSITIVE_INFINITY;
		size = vLayerDoc.getLayerCount();
		for(int iLayer = 0; iLayer < size; iLayer ++){
			Line line = vLayerDoc.getLayer(iLayer);
			float itrace = line.velocity;
			float d = Math.abs(itrace-trace);
			if(d<dx && dd>d){
				dd = d;
				trace0 = (int)itrace;
			}
		}

		if(trace0!=-1){
			doc.findSlice = 1;

			doc.theTrace = trace0;
			plot.updatePlotVertical(trace0);

			plot.updateText();
			updateAllLines();
			return;
		}	
	}

	private void selectPanel() {
		nonFunction();
		pickType = SELECTPANEL;
	}

	/**
	 * Only horizons on the main pane can be selected; a hit makes the horizon current and switches
	 * curve mode on.
	 */
	private void selectPanel(float trace, float time){
		if(viewType == 4){
			int index = cLayerDoc.findLayer(trace, time,0);
			if(index == -1) return;

			Line line = cLayerDoc.getLayer(index);
			if(!plot.vxCurveOn){
				plot.vxCurveBtn.setSelected(true);
				plot.vxCurveOn = true;
				plot.onoffText();
			}

			cLayerDoc.setLayerByID(line.id);
			setCurve();
		}
	}

	/**
	 * Works only on the trace display, and refreshes the horizontal slice when a step was undone
	 * in curve mode.
	 */
	private void undo(){
		if(displayType!=0) return;
		if(cLayerDoc.getUndoSet()){
			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);

			if(plot.vxCurveOn){
			Line line = cLayerDoc.getLayer();
			plot.updatePlotHorizontal(line);
			updateAllLines();
			}
		}
	}

	private void redo(){
		if(displayType!=0) return;
		if(cLayerDoc.getRedoSet()){
			pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);

			if(plot.vxCurveOn){
			Line line = cLayerDoc.getLayer();
			plot.updatePlotHorizontal(line);
			updateAllLines();
			}
		}
	}

	/**
	 * Draws the crosshair in the pointer's pane and the matching lines in the linked panes. In add
	 * modes it also draws the rubber-band line from the last click, once a click exists.
	 */
	public void mouseMoved(int type,float trace, float time) {
		viewType = type;
		pickView.clearMouseLine();
		hPickView.clearMouseLine();
		vPickView.clearMouseLine();

		if(viewType == 1 || viewType == 4){
			pickView.drawMouseLine(trace, doc.getMinT(),trace, doc.getMaxT());
			pickView.drawMouseLine(0,time,doc.getReceiverCount()+1,time);
			
			hPickView.drawMouseLine(trace, 0,trace, doc.getHMaxT());
			
			vPickView.drawMouseLine(0,time,doc.getVMaxX(),time);
		}
		else if(viewType == 2){
			hPickView.drawMouseLine(trace, 0,trace, doc.getHMaxT());
			hPickView.drawMouseLine(0,time, doc.getReceiverCount()+1, time);
			pickView.drawMouseLine(trace, doc.getMinT(), trace, doc.getMaxT());
		}
		else if(viewType == 3){
			vPickView.drawMouseLine(trace, doc.getMinT(),trace, doc.getMaxT());
			vPickView.drawMouseLine(0,time,doc.getMaxX(),time);
			pickView.drawMouseLine(0,time, doc.getReceiverCount()+1, time);
		}
		
		if(pickType==ADDLAYER ||
			(pickType==STATICLINE && viewType==4)
			){
			// Focus is requested so Backspace and Delete reach keyPressed while picking.
			requestFocus();
			if(viewType==1){
			}
			else if(viewType==2){
				if(hLayerDoc.nClick>0){
					hPickView.drawTempLine(trace,time);
				}
			}
			else if(viewType==3){
				if(vLayerDoc.nClick>0){
					vPickView.drawTempLine(trace,time);
				}
			}
			else if(viewType==4){
				if(cLayerDoc.nClick>0){
					pickView.drawTempLine(trace,time);
				}
			}
		}
	}

	/**
	 * Dispatches a press on pickType. Zoom presses scale the pane hit, and on the main pane
	 * right-click zooms horizontally. After an edit mode, the pane's document is marked dirty and
	 * updateGather runs with mode 1 for moves, 2 for adds, and 0 for any other mode or a
	 * right-click.
	 */
	public void mousePressed(int type,float trace, float time, boolean rightClick) {
		viewType = type;
		if(pickType==ZOOMIN){
			if(type==2){
				plot.updateViewSizeH(1.25f);
			}
			else if(type==3){
				plot.updateViewSizeV(0.8f);
			}
			else if(type==4){
				if(rightClick)
				plot.updateViewSize(0.8f,1.0f);
				else
				plot.updateViewSize(1.0f,1.25f);
			}
		}
		else if(pickType==ZOOMOUT){
			if(type==2){
				plot.updateViewSizeH(0.8f);
			}
			else if(type==3){
				plot.updateViewSizeV(1.25f);
			}
			else if(type==4){
				if(rightClick)
				plot.updateViewSize(1.25f,1.0f);
				else
				plot.updateViewSize(1.0f,0.8f);
			}
		}
		else if(pickType == ADDLAYER ||
			(pickType==STATICLINE && type==4)
			){
			if(rightClick){
				addNewLayer();
			}
			else{
				requestFocus();
				addNewLayer(trace,time);
			}
		}
		else if(pickType == MOVELAYER){
			moveExistLayer(trace, time,false);
		}
		else if(pickType == DELETELAYER){
			deleteExistLayer(trace, time);
		}
		else if(pickType == ADDPOINT){
			if(rightClick){
				pointFinished();
			}
			else{
				addNewPoint(trace,time);
			}
		}
		else if(pickType == MOVEPOINT){
			if(rightClick){
				pointFinished();
			}
			else{
				moveExistPoint(trace,time,false);
			}
		}
		else if(pickType == DELETEPOINT){
			if(rightClick){
				pointFinished();
			}
			else{
				deleteExistPoint(trace, time);
			}
		}
		else if(pickType == SELECTPANEL){
				selectPanel(trace, time);
		}
		else if(pickType == SETPARAMETER && type==4){
			resetParameter(trace, time);
		}
		else if(pickType == SMOOTHLINE){
			smoothLine(trace, time);
		}
		else if(pickType == INFORMATION){
			information(trace, time);
		}
		else if(pickType == CUBESLICE){
			cubeSlice_init(trace, time);
		}
		else if(pickType == STATICS){
			calculateStatics(trace, time);
		}

		if(pickType == ADDLAYER ||
			(pickType==STATICLINE && type==4) ||
			pickType == MOVELAYER || pickType == DELETELAYER ||
			pickType == ADDPOINT || pickType == MOVEPOINT||
			pickType == DELETEPOINT || (pickType == SETPARAMETER && type==1)||
			pickType == SMOOTHLINE
			){

			if(type==2){
				hLayerDoc.dirty_strand = true;
			}
			else if(type==3){
				vLayerDoc.dirty_strand = true;
			}
			else if(type==4){
				cLayerDoc.dirty_strand = true;
			}

			// The mode tells updateGather which points to use: the strand being moved, the pick in
			// progress, or the strand at the current trace.
			int mode = 0;
			if(pickType==MOVELAYER||pickType==MOVEPOINT) mode = 1;
			else if(pickType==ADDLAYER||pickType==ADDPOINT) mode = 2;
			if(rightClick) mode = 0;
			updateGather(viewType,mode);
		}
	}

	/**
	 * Refreshes gathers and velocity lines after an edit. The horizontal and main panes go through
	 * updateHorizon. The vertical pane picks points by mode, applies semblance correction under
	 * priority 2 or the general rule otherwise, then redraws the semblance line and any overlay.
	 */
	private void updateGather(int type,int mode){
		if(type==2){
			updateHorizon();
		}
		else if(type==3){
			if(plotParameters.gatherCorrectionPriority==2){
				Vector<Point> v = vPickView.point;
				// The strand being moved is read from the document; with mode 2, the in-progress
				// points in vPickView are used as they stand.
				if(mode==1){
					Line aline = vLayerDoc.getLayer(vLayerDoc.layerIndex);
					if(aline == null) v = null;
					else v = aline.masterPoint;
				}
				else if(mode==0){
					Line aline = vLayerDoc.getLayer(doc.theTrace,0);
					if(aline == null) v = null;
					else v = aline.masterPoint;
				}
	
				// With no points there is nothing to correct, so the gather is left as it is.
				if(v == null || v.size()==0){
					Debug.printMessage("NO POINTS IN MODE"+mode);
					return;
				}
	
				gatherCorrection(v);
			}
			else{
				gatherCorrectionPriority();
			}

			if(velcitySemb.isSelected()){
				Vector<Point> v = vPickView.point;
				if(mode==1){
					Line aline = vLayerDoc.getLayer(vLayerDoc.layerIndex);
					if(aline == null) v = null;
					else v = aline.masterPoint;
				}
				else if(mode==0){
					Line aline = vLayerDoc.getLayer(doc.theTrace,0);
					if(aline == null) v = null;
					else v = aline.masterPoint;
				}

				if(v == null || v.size()==0){
					vPickView.drawSVFunctionLine(false,null,null);
					return;
				}
				IntVelocityFunction rvFunction = new IntVelocityFunction(this);
				rvFunction.updateVelocity(v,0,true);
			}
			else{
				vPickView.drawSVFunctionLine(false,null,null);
			}

			if(overlayINT.isSelected()){
				buildAndDisplayOverlay(vLayerDoc,3,false);
			}
			else if(overlayRMS.isSelected()){
				buildAndDisplayOverlay(vLayerDoc,3,true);
			}
		}
		else if(type==4){
			updateHorizon();
		}
	}

	/**
	 * Applies stack correction and the horizon interval line unless semblance has priority (2),
	 * then refreshes whichever overlay is on, built from the horizons.
	 */
	private void updateHorizon(){
			if(plotParameters.gatherCorrectionPriority!=2)
			gatherCorrectionStack();
			if(velcity.isSelected() &&
			plotParameters.gatherCorrectionPriority!=2){
				ArrayList<Point> masterPoint = getStackVerticalPoints(doc.theTrace);
				if(masterPoint==null || masterPoint.size()==0) return;
				IntVelocityFunction rvFunction = new IntVelocityFunction(this);
				rvFunction.updateVelocity(masterPoint,0,false);
			}

			if(overlayRMS.isSelected()){
				buildAndDisplayOverlay(cLayerDoc,4,true);
			}
			else if(overlayINT.isSelected()){
				buildAndDisplayOverlay(cLayerDoc,4,false);
			}
	}

	/**
	 * Only move layer, move point and cube slice react to drags, and only they set isDragged.
	 */
	public void mouseDragged(int type,float trace, float time) {
		viewType = type;
		if(pickType == MOVELAYER){
			moveExistLayer(trace, time,true);
		}
		else if(pickType == MOVEPOINT){
			moveExistPoint(trace,time,true);
		}
		else if(pickType == CUBESLICE){
			cubeSlice_move(trace,time);
		}
		else{
			return;
		}

		isDragged = true;
	}

	/**
	 * A release without a drag returns, so a plain click never commits a move. Cube-slice releases
	 * refresh the vertical gather, the others the pane released in.
	 */
	public void mouseReleased(int type,float trace, float time) {
		viewType = type;
		if(!isDragged) return;
		isDragged = false;

		if(pickType == MOVELAYER){
			setMoviedLayer(trace, time);
		}
		else if(pickType == MOVEPOINT){
			setMoviedPoint(trace,time);
		}
		else if(pickType == CUBESLICE){
			cubeSlice_final(trace,time);
		}
		
		updateGather(pickType==CUBESLICE?3:viewType,0);
	}

	/**
	 * Arrow keys step one interval; onetime makes the auto-play loop stop after a single step.
	 */
	public void keyPressed(int type) {
	
		if(plot==null || colorBar==null || pickView==null) {
			return;
		}

		int flag = 0;
		if(type==KeyEvent.VK_RIGHT)
		flag = NEXTSHOT;
		else if(type==KeyEvent.VK_LEFT) 
		flag = PREVIOUSSHOT;
		else
		return;

		isStop = false;
		autoPlot(flag,true);
	}

	/**
	 * Only the two fast buttons register this listener, in init. Pressing an enabled one starts
	 * continuous stepping, and releasing it calls stopRun.
	 */
	public void mousePressed(MouseEvent me) {
		if(plot==null || colorBar==null || pickView==null) {
			return;
		}

		int flag = 0;
		if(me.getComponent()==fnextButton){
			if(!fnextButton.isEnabled())
			return;
			else
			flag = NEXTSHOT;
		}
		else if(me.getComponent()==fprevButton){
			if(!fprevButton.isEnabled())
			return;
			else
			flag = PREVIOUSSHOT;
		}

		isStop = false;
		autoPlot(flag,false);
	}

	public void mouseReleased(MouseEvent me) {
		if(plot==null || colorBar==null || pickView==null) {
			return;
		}

		stopRun();
	}

	/**
	 * Ends auto-play and restores the text and slice lines that autoPlot hid.
	 */
	private void stopRun(){
		isStop = true;
		plot.updateText();

		hPickView.drawSliceLine(-1.0f,doc.getReceiverCount(),doc.getDT()*doc.thShot+doc.getDT()/2,-1.0f,-1.0f);
		vPickView.drawSliceLine((doc.thShot+1),-1,-1.0f,doc.getMinT(),doc.getMaxT());
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	/**
	 * Hides the horizontal and vertical slice lines during the run, since -1 arguments draw none,
	 * then starts the stepping thread.
	 */
	public void autoPlot(int flag,boolean onetime){
		hPickView.drawSliceLine(-1.0f,-1,-1.0f, -1.0f, -1.0f);
		vPickView.drawSliceLine(-1.0f,-1,-1.0f,-1.0f,-1.0f);

		OpenAutoPlotTask task = new OpenAutoPlotTask(flag,onetime);
		task.start();
	}

	/**
	 * Worker loop. It steps the document off the event thread, then draws the panel through
	 * invokeAndWait, so the next step waits until the previous panel is painted. It ends on
	 * isStop, at the end of the data, or on any exception.
	 */
	class OpenAutoPlotTask extends Thread{
		int flag;
		boolean onetime;
		public OpenAutoPlotTask(int flag,boolean onetime){
		this.flag = flag;
		this.onetime = onetime;
		}

		public void run(){
		// The interval is read once, so edits to the field during a run take effect on the next
		// run.
		int skip = getShotInterval();
		PlotRenderer plotRenderer = new PlotRenderer();
		try{
			while(!isStop) {
				if(flag == NEXTSHOT){
					boolean hasMore = doc.nextShot(skip);
					if(!hasMore) {
						stopRun();
						break;
					}
				}
				else if(flag == PREVIOUSSHOT){
					boolean hasMore = doc.prevShot(skip);
					if(!hasMore) {
						stopRun();
						break;
					}
				}
				SwingUtilities.invokeAndWait(plotRenderer);
				if(onetime) isStop = true;
			}
		}
		catch(Exception e){
			isStop = true;
		}
		}

		class PlotRenderer implements Runnable {
			public void run(){
				autoRunPlot();
			}
		}
	}

	/**
	 * Lighter redraw than runPlot: it updates traces, slice lines, the velocity field and the
	 * label, without rebuilding strands or buttons, to keep auto-play fast.
	 */
	private void autoRunPlot(){
		int m = doc.thShot +1;
		int startTraceIndex = doc.startIndex;
		int endTraceIndex   = doc.endIndex;

		hPickView.drawSliceLine(-1.0f,doc.getReceiverCount(),doc.getDT()*doc.thShot+doc.getDT()/2,-1.0f,-1.0f);
		vPickView.drawSliceLine((doc.thShot+1),-1,-1.0f,doc.getMinT(),doc.getMaxT());

		plot.updatePlot2(startTraceIndex, endTraceIndex);
		String vel = null;

		if(plotParameters.segyType==3){
			vel = "    Percentage : "+doc.getVelocity();
			velocityVField.setText(Float.toString(doc.getVelocity()));
		}
		else{
			vel = "    Velocity : "+(int)doc.getVelocity();
			if(doc.sgyInfo.type==-1){
				vel = "    Eta(*1000) : "+(int)doc.getVelocity();
			}
			velocityVField.setText(Integer.toString((int)doc.getVelocity()));
		}

		tracesLabel.setText("  Panel "+m+" of "+doc.getShotCount()
			+"    Total Traces "+doc.getReceiverCount()+vel);

	}

	/**
	 * Removes the color bar and plot from the panel and clears picks; the next runPlot rebuilds
	 * both.
	 */
	public void clearView(){
	if(plot != null  && colorBar != null){
		tracesPanel.remove(colorBar);
		tracesPanel.remove(plot);
		nonFunction();

		if(plot != null){plot.dispose(); plot = null;}

		colorBar  = null;

		tracesPanel.invalidate();
		tracesPanel.validate();
	}
	}

	/**
	 * Amplitude scales by 1.25 up and 0.8 down, so one step each way cancels out.
	 */
	private void amplitudeUp(){
	if(displayType==0 && plot != null){
		plot.updateAmplitude(1.25f);
	}
	else if(displayType==5 && tracePlot != null){
		tracePlot.updateAmplitude(1.25f);
	}
	}

	private void amplitudeDown(){
	if(displayType==0){
		plot.updateAmplitude(0.8f);
	}
	else if(displayType==5){
		tracePlot.updateAmplitude(0.8f);
	}
	}

	/**
	 * Visibility flags toggled by onOffStrand; tracePlot holds the extracted SEGY display created
	 * by displayExtractedSegy.
	 */
	private boolean showPickerStrands = true;
	private boolean showModelStrands  = true;
	private TracePlot tracePlot;

	/**
	 * On the trace display it toggles all pick overlays; on model displays 1 to 4 it toggles the
	 * model's lines. Displays 5 and 6 are left alone.
	 */
	private void onOffStrand(){
		if(displayType==0){
			showPickerStrands = !showPickerStrands;
			pickView.onOffLayers(showPickerStrands);
			hPickView.onOffLayers(showPickerStrands);
			vPickView.onOffLayers(showPickerStrands);
		}
		else if(displayType<=4){
			showModelStrands = !showModelStrands;
			layerplot.layerdoc.model.onOffLine(showModelStrands);
			layerplot.repaint();
		}
	}

	/**
	 * Redraws each built field with its own new color bar over the document's minVelocity to
	 * maxVelocity, not the color range used on screen.
	 */
	public void drawAllModel(){
		ColorBarPlot colorBar1=null;
		if(hLayerDoc.model!=null && hLayerDoc.model.rmsVelocity!=null){
			float minv = hLayerDoc.minVelocity;
			float maxv = hLayerDoc.maxVelocity;
		if(doc.sgyInfo.type==-1){
			colorBar1 = new ColorBarPlot("Eta*1000",colorModel,minv,maxv, Color.lightGray);
		}
		else
			colorBar1 = new ColorBarPlot(colorModel,minv,maxv, Color.lightGray);
			hLayerDoc.model.drawLayer(colorBar1);
		}

		if(vLayerDoc.model!=null && vLayerDoc.model.rmsVelocity!=null){
			float minv = vLayerDoc.minVelocity;
			float maxv = vLayerDoc.maxVelocity;
		if(doc.sgyInfo.type==-1){
			colorBar1 = new ColorBarPlot("Eta*1000",colorModel,minv,maxv, Color.lightGray);
		}
		else
			colorBar1 = new ColorBarPlot(colorModel,minv,maxv, Color.lightGray);
			vLayerDoc.model.drawLayer(colorBar1);
		}

		if(cLayerDoc.model!=null && cLayerDoc.model.rmsVelocity!=null){
			float minv = cLayerDoc.minVelocity;
			float maxv = cLayerDoc.maxVelocity;
		if(doc.sgyInfo.type==-1){
			colorBar1 = new ColorBarPlot("Eta*1000",colorModel,minv,maxv, Color.lightGray);
		}
		else
			colorBar1 = new ColorBarPlot(colorModel,minv,maxv, Color.lightGray);
			cLayerDoc.model.drawLayer(colorBar1);
		}
	}

	/**
	 * Backspace and Delete remove the last click in the last pane used, then refresh gathers for
	 * that pane with mode 0.
	 */
	public void keyPressed(KeyEvent ke) {

	if(ke.getKeyCode()==KeyEvent.VK_BACK_SPACE ||
	ke.getKeyCode()==KeyEvent.VK_DELETE){
		removeLastPoint();
		updateGather(viewType,0);
	}
	}

	public void keyReleased(KeyEvent ke){
	}

	public void keyTyped(KeyEvent ke){
	}

	/**
	 * Adds the surface line as the first horizon only when there are no horizons, giving it a
	 * unique id and marking the document dirty without an undo step.
	 */
	private void setSurfaceLine(){
		if(cLayerDoc.getLayerCount()==0){
			Line line = doc.getSurfaceLine();
			if(line!=null){
				line.id = cLayerDoc.getUniqueID();
				cLayerDoc.lineSet.add(line);
				cLayerDoc.dirty_strand = true;
			}
		}
	}

	public void updateAllLines(int type){
		updateAllLines();
		updateGather(type,0);
	}

	/**
	 * Full redraw of strands, cross marks, the three slice lines and the pick lines; the
	 * horizontal slice sits at the middle of the current panel's row.
	 */
	public void updateAllLines(){
		pickView.drawLineCurveMain(cLayerDoc,plot.vxCurveOn,colorBar);
		hPickView.drawLineHV(doc, hLayerDoc, plot.vxCurveOn,cLayerDoc);
		vPickView.drawLineHV(doc, vLayerDoc, false,null);
		hPickView.drawCrossMark_h(doc,cLayerDoc,doc.theTime);
		vPickView.drawCrossMark_v(doc,cLayerDoc,doc.theTrace);

		pickView.drawSliceLine(doc.theTrace,doc.getReceiverCount(),doc.theTime,doc.getMinT(),doc.getMaxT());
		hPickView.drawSliceLine(-1.0f,doc.getReceiverCount(),doc.getDT()*doc.thShot+doc.getDT()/2,-1.0f,-1.0f);
		vPickView.drawSliceLine((doc.thShot+1),-1,-1.0f,doc.getMinT(),doc.getMaxT());

		pickView.drawPickLine(hLayerDoc,vLayerDoc,doc.getReceiverCount(),doc.getMinT(),doc.getMaxT());
	}

	/**
	 * Passes the slider value to the plot's overlay transparency.
	 */
	private void updateSlider(){
		if(plot != null){
			plot.updateTransparency(slider.getValue(),null);
		}
	}

	class MouseMoveSlider extends MouseAdapter {
		public void mouseReleased(MouseEvent e){
			updateSlider();
		}
	}

	/**
	 * Smoothing of the all-picks model (6) is delegated to allplot on the calling thread. Models 2
	 * to 4 are smoothed on a worker thread with the button disabled; the other display types are
	 * ignored.
	 */
	private void smoothModel(){
		if(displayType==0) return;

		LayerModelDoc tempdoc = null;
		if(displayType==6){
			if(allplot!=null){
				allplot.smooth(toolBar,colorBar);
			}
			return;
		}
		else if(displayType==2){
			tempdoc = hLayerDoc;
		}
		else if(displayType==3){
			tempdoc = vLayerDoc;
		}
		else if(displayType==4){
			tempdoc = cLayerDoc;
		}
		else{
		return;
		}

		toolBar.getSmoothModelButton().setEnabled(false);
		SmoothModelTask task = new SmoothModelTask(tempdoc);
		task.start();
	}

	/**
	 * Holds the document whose model is smoothed by run.
	 */
	class SmoothModelTask extends Thread{
		LayerModelDoc tempdoc;
		public SmoothModelTask(LayerModelDoc tempdoc){
		this.tempdoc = tempdoc;
		}
		/**
		 * The button is disabled (by smoothModel, on the event thread) while smoothing, so it
		 * cannot start a second task. The model is flagged so the RMS build is redone, and is
		 * redrawn on the event thread.
		 */
		public void run(){
			try{
				tempdoc.model.smoothModel();
				tempdoc.dirty_buildRMS = true;
			}
			finally{
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						layerplot.updateColor(colorBar);
						toolBar.getSmoothModelButton().setSelected(false);
						toolBar.getSmoothModelButton().setEnabled(true);
					}
				});
			}
		}
	}

	/**
	 * Opens the trace control panel of whichever trace display is shown; model displays have none.
	 */
	private void traceControl(){
	if(displayType==0){
	plot.OpenControlPanel();
	}
	else if(displayType==5){
	tracePlot.OpenControlPanel();
	}
	}

	/**
	 * Save is disabled on the trace and extracted SEGY displays and enabled otherwise; onoff is
	 * passed to the application's velocity menus.
	 */
	private void setButtonStatus(boolean onoff){
	boolean enable = (displayType == 0 || displayType == 5);
	toolBar.getSaveButton().setEnabled(!enable);
	app.onOff_VelocityMenus(onoff);
	}

	/**
	 * Moves the horizontal slice to the current horizon when there is one, then clears horizon
	 * selection state and redraws.
	 */
	public void setCurve(){
	if(cLayerDoc.curveIndex>=0){
		Line line = cLayerDoc.getLayer();
		plot.updatePlotHorizontal(line);
	}

	clearParameters(4);
	updateAllLines();
	}

	/**
	 * Needs at least one horizontal strand; setLineTimeH stamps times into them before the type 2
	 * build.
	 */
	private void buildVX(){
		if(hLayerDoc.getLayerCount()==0){
			String msg = "No Strands in VX Window";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}

		setLineTimeH();
		buildVelocityField(2);
	}

	private void buildVT(){
		if(vLayerDoc.getLayerCount()==0){
			String msg = "No Strands in VT Window";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}

		buildVelocityField(3);
	}

	/**
	 * Needs a pick in at least one of the three windows; the build runs on a "VelocityModel"
	 * thread and clears the status text when done.
	 */
	private void buildVTX(){
		if(vLayerDoc.getLayerCount()==0 && cLayerDoc.getLayerCount()==0 &&
			hLayerDoc.getLayerCount()==0){
			String msg = "No Picks in 3 Windows";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}

		new Thread("VelocityModel") {
			public void run() {
				buildAllModel();
				setButtonStatus(true);
				statusUpdate(0.0f,"");
			}
		}.start();
	}

	/**
	 * Gathers (trace, time, value) samples from all picks and grids them by triangulation.
	 * Vertical strands give their trace, each point's time and the velocity of the point's column.
	 * Horizontal strands give each point's trace, their own time and the velocity of the row
	 * time/dt. Percentage data (segyType 3) is not built.
	 */
	private void buildAllModel(){
		if(plotParameters.segyType==3) return;

		ArrayList<Point> xtv = new ArrayList<Point>();

		float x;
		Line line;
		x = 0.0f;
		for(int i=0;i<vLayerDoc.getLayerCount();i++){
			line = vLayerDoc.getLayer(i);
			for(int j=0;j<line.getMasterPointCount();j++){
				x = doc.getVelocity((int)line.getMasterPoint(j).x);
			if(doc.sgyInfo.type==1)
				xtv.add(new Point(line.velocity,line.getMasterPoint(j).y,x));
			else
				xtv.add(new Point(line.velocity,line.getMasterPoint(j).y,x));
			}
		}

		for(int i=0;i<hLayerDoc.getLayerCount();i++){
		line = hLayerDoc.getLayer(i);
			for(int j=0;j<hLayerDoc.getLayer(i).getMasterPointCount();j++){
				x =  doc.getVelocity((int)(line.getMasterPoint(j).y/doc.getDT()));
			if(doc.sgyInfo.type==1)
				xtv.add(new Point(line.getMasterPoint(j).x,line.velocity,x));
			else
				xtv.add(new Point(line.getMasterPoint(j).x,line.velocity,x));
			}
		}

		for(int i=0;i<cLayerDoc.getLayerCount();i++){
		line = cLayerDoc.getLayer(i);
		// Horizons with a value within 0.1 of zero are skipped.
		if(Math.abs(line.velocity) < 0.1f)
				continue;
			for(int j=0;j<cLayerDoc.getLayer(i).getMasterPointCount();j++){
				x =  line.getMasterPoint(j).x;
			if(doc.sgyInfo.type==1)
				xtv.add(new Point(x,line.getMasterPoint(j).y,line.velocity));
			else
				xtv.add(new Point(x,line.getMasterPoint(j).y,line.velocity));
			}
		}

		// With no samples there is nothing to grid, and the display stays as it is.
		if(xtv.size()==0) return;

		statusUpdate(0.1f," Starting...");

		float x0=0.0f;
		float y0=0.0f;
		float dx=1;
		float dy=1;

		BuildLayerFromPoints build = new BuildLayerFromPoints (null);
		float[][] gridData = new float[xtv.size()][3];

		int i = 0;
		int nx = doc.getReceiverCount();
		int ny = doc.getNumSamples();

		for( int ip=0;ip<xtv.size();ip++){
			 gridData[i][1] = xtv.get(ip).x;
			 // Column 0 is the time less minT, divided by the sample interval. Column 1 is the
			 // trace, and column 2 is the value.
			 gridData[i][0] = (xtv.get(ip).y-doc.getMinT())/doc.getDT();
			 gridData[i][2] = xtv.get(ip).z;
	         i ++;
		}

		build.buildTriangulation(gridData,gridData.length);

		statusUpdate(0.3f," Doing Triangulation...");

		// Origin 0 and unit steps make grid rows sample numbers and columns trace numbers; the
		// loops below read it as vvv[trace][sample], nx by ny.
		float vvv[][] = null;
		vvv = build.getSurface(ny,nx,y0,x0,dy,dx);

		statusUpdate(0.5f," Drawing...");

		Frame frame = JOptionPane.getFrameForComponent(this);
		frame.setTitle("Velocity Model in memory");

		// The grid's value range becomes the color bar labels for the new plot.
		float minv = Float.MAX_VALUE;
		float maxv = Float.MIN_VALUE;
		for(i=0;i<nx;i++){
		for(int j=0;j<ny;j++){
			if(minv>vvv[i][j]) minv = vvv[i][j];
			if(maxv<vvv[i][j]) maxv = vvv[i][j];
		}
		}
		colorBar.updateLabel(minv,maxv);

		statusUpdate(0.8f);
		allplot = new AllModelPlot(this,doc,vvv,colorBar);

		displayType = 6;
		tracesPanel.removeAll();
		tracesPanel.add(colorBar, BorderLayout.WEST);
		tracesPanel.add(allplot,  BorderLayout.CENTER);

		statusUpdate(1.0f,"");
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Re-shows the last all-picks model with its own range; it refuses if none was built.
	 */
	private void displayVelocityModel_all() {
		if(displayType==6) return;
		if(allplot==null){
			JOptionPane.showMessageDialog(this,"Please build model first.");
			return;
		}
		colorBar.updateLabel(allplot.getMinVelocity(),allplot.getMaxVelocity());

		tracesPanel.removeAll();
		tracesPanel.add(colorBar, BorderLayout.WEST);
		tracesPanel.add(allplot,  BorderLayout.CENTER);

		invalidate();
		validate();
		repaint();

		displayType = 6;
		setButtonStatus(true);
	}

	/**
	 * Needs at least one horizon. Horizons without a linked strand are listed for confirmation,
	 * and a reply other than Yes cancels; setCurveTime then fills point times before the type 4
	 * build.
	 */
	private void buildVX_curve(){
		if(cLayerDoc.getLayerCount()==0){
			String msg = "No Curve in XT Window";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}
		String msg = checkCurveVelocity();
		if(msg!=null){
			Frame frame = JOptionPane.getFrameForComponent(this);
			int reply = JOptionPane.showConfirmDialog(frame,msg, "Continue?", JOptionPane.YES_NO_OPTION);
			if(reply!=JOptionPane.YES_OPTION)
			return;
		}

		setCurveTime();
		buildVelocityField(4);
	}

	/**
	 * Adds the field name for types 4, 2 and 3 (XT, VX, VT); any other type keeps msg as given.
	 */
	private void updateTitle(int type, String msg){
	if(type==4)
	msg = msg+" Velocity : XT Field";
	else if(type==2)
	msg = msg+" Velocity : VX Field";
	else if(type==3)
	msg = msg+" Velocity : VT Field";

	if(layerplot!=null)
	layerplot.updateTitle(msg);
	}

	private void setMmaximum(int i){
		plotParameters.traceMaximumVXVT = i;
		plot.updateVXVT();
	}

	/**
	 * For each horizon, only its first point on the clicked trace (within 0.01) is tested. The
	 * nearest horizon at or above the time becomes index1 and the nearest at or below becomes
	 * index2. A click exactly on a horizon can set both to the same one, and the dialog opens only
	 * when both exist.
	 */
	private void calculateStatics(float trace, float time){
		int index1 = -1;
		int index2 = -1;
		float dd1 = Float.POSITIVE_INFINITY;
		float dd2 = Float.POSITIVE_INFINITY;

		for(int il=0;il<cLayerDoc.getLayerCount();il++){
		Line line = cLayerDoc.getLayer(il);
			for(int ip=0;ip<line.getViewPointCount();ip++){
				Point p = line.getViewPoint(ip);
				if(Math.abs(p.x-trace)<0.01f){
					if(p.y <= time){
						float dd = Math.abs(p.y-time);
						if(dd<dd1){
							dd1 = dd;
							index1 = il;
						}
					}

					if(p.y >= time){
						float dd = Math.abs(p.y-time);
						if(dd<dd2){
							dd2 = dd;
							index2 = il;
						}
					}
					break;
				}
			}
		}

		if(index1>=0 && index2>= 0){
			Frame frame = JOptionPane.getFrameForComponent(this);
			StaticsCalculate d =new StaticsCalculate(frame,this,index1,index2);
			d.pack();
			WindowUtil.show(frame, d);
		}
	}

	/**
	 * Looks for the last processed file first, then the name derived from the project; a missing
	 * name or file gives a warning.
	 */
	private void displayExtractedSegy(int type){
		String segyName = null;
		if(type==1)
		segyName = FileNameManager.getLastProcessBaseFileName(typeString+"_XT",".sgy");
		else if(type==2)
		segyName = FileNameManager.getLastProcessBaseFileName(typeString+"_VX",".sgy");
		else if(type==3)
		segyName = FileNameManager.getLastProcessBaseFileName(typeString+"_VT",".sgy");

		if(segyName==null){
			if(type==1)
			segyName = FileNameManager.getFileName(doc.projectFileName,typeString+"_XT.sgy");
			else if(type==2)
			segyName = FileNameManager.getFileName(doc.projectFileName,typeString+"_VX.sgy");
			else if(type==3)
			segyName = FileNameManager.getFileName(doc.projectFileName,typeString+"_VT.sgy");
		}

		if(segyName==null){
			String msg = "No extracted SEGY.";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}

		File file = new File(segyName);
		if(!file.exists()){
			String msg = "No extracted SEGY.";
			Frame frame = JOptionPane.getFrameForComponent(this);
			JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
			return;
		}

		displayExtractedSegy(segyName);
	}

	/**
	 * Shows an extracted SEGY file on the image panel of the trace display. It returns if that
	 * mode is already on, after the file dialog, and disables panel navigation until
	 * displaySegyTrace ends the mode.
	 */
	private void displayExtractedSegy2() {
		Frame frame = JOptionPane.getFrameForComponent(this);
		TomoFileDialog fileDialog=new TomoFileDialog(frame, "Open Extracted Segy File",
			FileDialog.LOAD, "*.sgy");
		String fileName = fileDialog.getFileName();
		if(fileName==null || fileName.length()<1) return;

		if(displayType2 == 1) return;

		if(displayType!=0){
			displaySegyTrace();
		}
		displayType2 = 1;

		plot.updatePlot3(fileName);
		tracesLabel.setText(" Extracted SEGY Image");

		nextButton.setEnabled(false);
		prevButton.setEnabled(false);
		fnextButton.setEnabled(false);
		fprevButton.setEnabled(false);
	}

	/**
	 * Loads display settings from the extract parameter file, falling back to a project-relative
	 * name, disposes any earlier TracePlot and makes the new one display 5.
	 */
	public void displayExtractedSegy(String segyName){
		String parmName = FileNameManager.getFileName(typeString+"_extractSegy.parm");

		if(parmName==null)
		parmName = FileNameManager.getFileName(doc.projectFileName,typeString+"_extractSegy.parm");

		PlotParameters parameters = new PlotParameters();
		parameters.load(parmName);

		Frame frame = JOptionPane.getFrameForComponent(this);
		frame.setTitle(segyName);

		if(tracePlot != null){tracePlot.dispose();}
		tracePlot = new TracePlot(frame,parameters,segyName,this,frameW,frameH);

		tracesPanel.removeAll();
		tracesPanel.add(tracePlot, BorderLayout.CENTER);

		displayType = 5;
		setButtonStatus(false);
		invalidate();
		validate();
		repaint();
	}

	/**
	 * Callbacks from the velocity function classes, drawing their results on the vertical pane.
	 */
	public void updateSemblanceVelocity(double[] x,double[] z){
		vPickView.drawSVFunctionLine(true,x,z);
	}

	public void updateHorizontalVelocity(double[] x,double[] z){
		vPickView.drawRVFunctionLine(true,x,z);
	}

	/**
	 * Replaces the gather data shown by the plot with np by nt corrected samples.
	 */
	public void updateGather(float[] gth, int np, int nt){
		plot.changeGatherData(gth,np,nt);
	}

	public void saveRMSVelocity(String fileName){
		if(allplot!=null){
			allplot.saveRMSVelocity(fileName, this,
			doc.getDX(),doc.getDT(),
			doc.getMinX(),doc.getMinT(),
			doc.getUnit());
		}
	}

	public float[][] getAllVelocityArray(){
		if(allplot!=null){
			return allplot.getVelocity();
		}
		return null;
	}

	/**
	 * Without gather data nothing happens. Priority 2 corrects with the vertical strand at the
	 * current trace and restores the raw gather when there is none; other priorities clear the
	 * horizon velocity line and use stack correction.
	 */
	public void gatherCorrectionPriority(){
	if(doc.gatherInfo==null) return;
		if(plotParameters.gatherCorrectionPriority==2){
			vPickView.velocityLayer.removeAllShapes();
			Line line = vLayerDoc.getLayer(doc.theTrace, 0);
			if(line!=null){
				gatherCorrection(line.masterPoint);
			}
			else{
				plot.restoreGatherData();
			}
		}
		else{
			vPickView.velocityHorLayer.removeAllShapes();
			gatherCorrectionStack();
		}
	}

	/**
	 * Acts only under priority 1 and with gather data. An empty point list restores the raw
	 * gather. The start sample is the first top time over dt: 0.2 with dt 0.004 gives 50.
	 */
	private void gatherCorrectionStack(){
	if(plotParameters.gatherCorrectionPriority!=1) return;

	if(doc.gatherInfo==null) return;

	ArrayList<Point> masterPoint = getStackVerticalPoints(doc.theTrace);
	if(masterPoint.size()==0){
		plot.restoreGatherData();
		return;
	}

	float z = layerDoc.getFirstTop(doc.theTrace);
	int iz  = (int)(z/doc.sgyInfo.dt);
	if(gather==null)
	gather= new Gather2DCorrection(this);
	gather.update(masterPoint,iz);
	}

	/**
	 * An empty list restores the raw gather only in the delete modes, so emptying a pick by
	 * deleting undoes the correction; otherwise an empty list changes nothing.
	 */
	private void gatherCorrection(AbstractList<Point> masterPoint){
	if(doc.gatherInfo==null) return;

	if(masterPoint.size()==0 &&
		(pickType==DELETELAYER || pickType==DELETEPOINT)){
		plot.restoreGatherData();
		return;
	}
	else if(masterPoint.size()==0) return;

	float z = layerDoc.getFirstTop(doc.theTrace);
	int iz = (int)(z/doc.sgyInfo.dt);
	if(gather==null){gather= new Gather2DCorrection(this);}
	gather.update(masterPoint,iz);

	if(velcitySemb.isSelected() || velcity.isSelected()){
	if(rvFunction==null){rvFunction = new Rmo2DVelocityFunction(this,0);}
		rvFunction.update(masterPoint,iz,velcitySemb.isSelected());
	}
	}

	/**
	 * For each horizon with a linked horizontal strand, finds both lines' points at trace xy. The
	 * linked strand's time becomes an RMO velocity and its semblance screen column. While
	 * horizontal points are picked, they stand in for the current horizon's strand. Returns copies
	 * sorted by Point's natural order, empty rather than null when nothing matches.
	 */
	protected ArrayList<Point> getStackVerticalPoints(int xy){
	ArrayList<Point> list = new ArrayList<Point>();
	Line line1,line2;
	Point p,p1,p2;
		for(int il=0;il<cLayerDoc.getLayerCount() ;il++){
			line1 = cLayerDoc.getLayer(il);
			line2 = hLayerDoc.getLayerByID(line1.id);
			if(cLayerDoc.getLayer()!=null && 
				cLayerDoc.getLayer().id == line1.id &&
				hPickView.point.size()>0){
				line2 = new Line(line1.id);
				line2.addMasterPoint(hPickView.point);
			}

			if(line2!=null){
				int np1 = line1.getViewPointCount();
				int np2 = line2.getViewPointCount();
				p1 = null;
				p2 = null;
				for(int i=0;i<np1;i++){
					p = line1.getViewPoint(i);
					if(Math.abs(p.x-xy)<0.001f){
						p1 = p;
						break;
					}
				}
				for(int i=0;i<np2;i++){
					p = line2.getViewPoint(i);
					if(Math.abs(p.x-xy)<0.001f){
						p2 = p;
						break;
					}
				}

				if(p1==null || p2==null) continue;

				float rmo = doc.getVelocityFromTimeH(p2.y);
				float fitrace = doc.getScreenFromRMO_semblance(rmo);
				list.add(new Point(fitrace,p1.y,rmo));
			}
		}

		int size = list.size();

		Point[] yx = new Point[size];
		for(int i=0;i<size;i ++){
			yx[i] = new Point(list.get(i));
		}

		Arrays.sort(yx);

		list.clear();
		for(int i=0;i<size;i ++){
			list.add(new Point(yx[i]));
		}
		yx = null;
		return list;
	}

	public boolean isIntervalVelocity(){
		if(velcity.isSelected() || velcitySemb.isSelected())
		return true;
		else
		return false;
	}

	public int getTransparencyValue(){
	return slider.getValue();
	}

	/**
	 * Overlays follow the correction priority: vertical strands under semblance priority (2),
	 * horizons otherwise.
	 */
	private void showOverlay(boolean rms){
		if(plotParameters.gatherCorrectionPriority==2)
		buildAndDisplayOverlay(vLayerDoc,3,rms);
		else
		buildAndDisplayOverlay(cLayerDoc,4,rms);
	}

	/**
	 * Draws the semblance interval line from the vertical strand at the current trace, and returns
	 * when there is no strand or it has no points.
	 */
	private void updateINTVelocity(){
		if(velcitySemb.isSelected()){
			if(vLayerDoc.getLayer(doc.theTrace, 0)==null) return;
			Vector<Point> v = vLayerDoc.getLayer(doc.theTrace, 0).masterPoint;
			if(v.size()==0) return;
			IntVelocityFunction rvFunction = new IntVelocityFunction(this);
			rvFunction.updateVelocity(v,0,true);
		}
		else{
			vPickView.drawSVFunctionLine(false,null,null);
		}
	}

	/**
	 * Returns 0 when no SEGY information is loaded.
	 */
	public int getType(){
		if(doc.sgyInfo==null) return 0;
		return doc.sgyInfo.type;
	}

	/**
	 * Captures the whole traces panel into an image as wide as the main plot and 20 pixels taller.
	 * The extension chooses JPEG, PNG or GIF, and any other extension writes nothing. A failure
	 * only sets imageSaveFailed, which the callers report.
	 */
	private void saveImage(String fileName){
		try{
		BufferedImage image = new BufferedImage(plot._plot.getWidth(),plot._plot.getHeight()+20,BufferedImage.TYPE_INT_RGB);
		
		Graphics2D graphics2D = image.createGraphics();
		tracesPanel.paint(graphics2D);
		
		if(fileName.endsWith(".jpg")){
			ImageIO.write(image, "jpg", new File(fileName));
		}
		else if (fileName.endsWith(".png")){
			ImageIO.write(image, "png", new File(fileName));
		}
		else if (fileName.endsWith(".gif")){
			ImageIO.write(image, "gif", new File(fileName));
		}	
		}catch(Exception e){
			e.printStackTrace();
			imageSaveFailed = true;
		}
	}

	
	/**
	 * The color bar is hidden during capture. For a single image it is shown again and the result
	 * reported here; in save-all mode AutoSegyListener does both when the cycle ends.
	 */
	public void saveImageXT(boolean all){
		Frame frame = JOptionPane.getFrameForComponent(this);
		TomoFileDialog fileDialog=new TomoFileDialog(frame, "Save Image File", 				FileDialog.SAVE, "*.jpg;*.png;*.gif");
		String name = fileDialog.getFileName();
		
		if(name == null || name.length()== 0){
			return;
		}

		colorBar.setVisible(false);
		invalidate();
		validate();
		repaint();

		imageSaveFailed = false;
		if(all){
			saveImage2(name);
		}
		else{
			saveImage(name);
	
			colorBar.setVisible(true);
			invalidate();
			validate();
			repaint();
			
			if(imageSaveFailed){
				JOptionPane.showMessageDialog(this, "Save Image failed.", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String msg = "Save Image has been completed.";
			JOptionPane.showMessageDialog(this, msg, "Information", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * timer drives save-all, lock keeps a tick from running while another is in progress, and
	 * imageSaveFailed gathers failures across a run.
	 */
	private Timer timer = null;
	private boolean lock;
	private boolean imageSaveFailed;

	/**
	 * Saves one image per second, starting from the current panel, whose index the listener
	 * remembers to know when to stop.
	 */
	private void saveImage2(String name){
		int index = doc.thShot;
		timer = new Timer(1000,new AutoSegyListener(index,name));
		timer.start();
	}

	/**
	 * Each tick saves the shown panel as the base name plus _N, where N is the one-based panel,
	 * then steps one panel, wrapping to the start after the last. When the index is back where
	 * saving began, the timer stops, the display is restored, and one message reports the result.
	 */
	private class AutoSegyListener implements ActionListener
	{
		private int original;
		private String file;
		public AutoSegyListener(int original,String file)
		{
		this.original = original;
		this.file = file;
		// The shared lock is cleared here so a run left locked before cannot block the new one.
		lock = false;
		}

		public void actionPerformed(ActionEvent evt)
		{
		if(lock) return;
		lock = true;
		String name = null;
		if(file.endsWith(".jpg"))
		name = FileNameManager.getFileName(file,"_"+(doc.thShot+1)+".jpg");
		else if(file.endsWith(".png"))
		name = FileNameManager.getFileName(file,"_"+(doc.thShot+1)+".png");
		else if(file.endsWith(".gif"))
		name = FileNameManager.getFileName(file,"_"+(doc.thShot+1)+".gif");

		saveImage(name);

		boolean hasMore = doc.nextShot(1);
		if(!hasMore){
		doc.thShot = 0;
		doc.nextShot(0);
		}

		autoRunPlot();

		if(original==doc.thShot)
		{
		timer.stop();
		timer = null;

		colorBar.setVisible(true);
		stopRun();

		invalidate();
		validate();
		repaint();
			
		String msg = imageSaveFailed ? "Some images could not be saved." : "Save All Images has been completed.";
		JOptionPane.showMessageDialog(rmsvelView.this, msg, imageSaveFailed ? "Error" : "Information",
			imageSaveFailed ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
		}
		
		lock = false;
		}
	}

}
