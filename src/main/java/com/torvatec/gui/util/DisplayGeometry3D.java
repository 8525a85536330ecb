/*
 * Shows seismic shot and receiver positions as 3D point clouds and can switch to a gridded
 * elevation surface built from them, with a File menu that saves the chosen surface's grid as a
 * text file. The constructor finds the combined and per-set bounding boxes, the grid spacing and
 * two sets of axis stretch factors, then builds the button bar, the 3D view and the menu. A
 * background RunTask grids three surfaces (both sets, shots only, receivers only) one after
 * another, and anything that reads a surface calls waitForSurfaces first. The radio buttons set
 * which set is shown and which surface the map and the save use. The 1:1 button and the map toggle
 * share four flags that track which inverse scale has been applied to the root container.
 */
package com.torvatec.gui.util;

import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.util.VelocityMapUtil;
import com.quavilio.v3d.event.v3dMouseEvent;
import com.quavilio.v3d.event.v3dToolEvent;
import com.quavilio.v3d.event.v3dToolListener;
import com.quavilio.v3d.internal.axes.AxisSet;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.model.v3dSphere;
import com.quavilio.v3d.model.v3dQuadMesh;
import com.quavilio.v3d.model.v3dPointSet;
import com.quavilio.v3d.model.v3dScaleColor;
import com.quavilio.v3d.model.v3dSingleColor;
import com.quavilio.v3d.tool.v3dMouseEventDispatcher;
import com.quavilio.v3d.tool.v3dRotationTool;
import com.quavilio.v3d.tool.v3dTranslationTool;
import com.quavilio.v3d.tool.v3dZoomTool;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.vecmath.Color4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Registers itself with each BuildTopographyDialog it opens, which calls back into apply or close.
 */
public class DisplayGeometry3D extends JFrame implements BuildTopographyDialog.TopographyListener {
	
	/**
	 * Radio buttons whose selection decides what is shown and, through setType, which surface is
	 * used.
	 */
	private JRadioButton shotBtn;
	private JRadioButton receiverBtn;
	private JRadioButton mapBtn;
	
	/**
	 * Root of the scene; root holds container (the points) and, while the map is shown,
	 * topographyContainer.
	 */
	private v3dView view;
	private v3dContainer container;
	private v3dContainer root;
	private v3dContainer topographyContainer;
	private v3dContainer shotContainer;
	private v3dContainer receiverContainer;
	/**
	 * Each pair holds an axis-stretched point set that is shown and a raw-coordinate copy that is
	 * hidden.
	 */
	private v3dPointSet shotPoints;
	private v3dPointSet shotPoints1;
	private v3dPointSet receiverPoints;
	private v3dPointSet receiverPoints1;
	/**
	 * The surface currently attached to topographyContainer, chosen from surfaceShap0 (both),
	 * surfaceShap1 (shots) and surfaceShap2 (receivers).
	 */
	private v3dQuadMesh surfaceShap = null;
	private v3dQuadMesh surfaceShap0;
	private v3dQuadMesh surfaceShap1;
	private v3dQuadMesh surfaceShap2;
	
	private v3dRotationTool rotation;
	private v3dZoomTool zoom;
	private v3dTranslationTool translation;
	private AxisSet axis;
	private v3dScaleColor attrib;
	private JPanel canvas;
	
	/**
	 * Combined bounding box of shots and receivers; each scale stretches its axis to the largest
	 * of the three ranges.
	 */
	private float xRange, yRange, zRange, maxRange;
	private float xScale, yScale, zScale;
	private float xMin, yMin, zMin;
	private float xMax, yMax, zMax;
	/**
	 * Per-set bounds start at the infinities so that the first point read replaces them.
	 */
	private float minShotX = Float.POSITIVE_INFINITY, minShotY = Float.POSITIVE_INFINITY, minShotZ = Float.POSITIVE_INFINITY;
	private float maxShotX = Float.NEGATIVE_INFINITY, maxShotY = Float.NEGATIVE_INFINITY, maxShotZ = Float.NEGATIVE_INFINITY;
	private float minReceiverX = Float.POSITIVE_INFINITY, minReceiverY = Float.POSITIVE_INFINITY, minReceiverZ = Float.POSITIVE_INFINITY;
	private float maxReceiverX = Float.NEGATIVE_INFINITY, maxReceiverY = Float.NEGATIVE_INFINITY, maxReceiverZ = Float.NEGATIVE_INFINITY;
	/**
	 * Node spacing of every grid, used for both x and y.
	 */
	private float spacing;
	/**
	 * Scratch coordinate arrays and count, refilled by each surface builder in turn, so the
	 * builders must not run at the same time.
	 */
	private float[] x;
	private float[] y;
	private float[] z;
	private float[] grid;
	private float[] bothGrid;
	private float[] shotGrid;
	private float[] receiverGrid;
	/**
	 * nxTatol/nyTatol size the combined grid, the others the shot-only and receiver-only grids.
	 */
	private int np, ns ,nr;
	private int nxTatol, nxShot, nxReceiver;
	private int nyTatol, nyShot, nyReceiver;
	
	private Shot[] shots;
	private Receiver[] receivers;
	
	private static final int Display_Both = 0;
	private static final int Display_Shot = 1;
	private static final int Display_Receiver = 2;
	 
	/**
	 * The most recently opened save dialog; apply and close need it to be set.
	 */
	private BuildTopographyDialog dialog;
	private boolean isExit = false;
	private RunTask task;
	
	
	/**
	 * Everything surface-related depends on the bounds and spacing worked out here, so they are
	 * computed before the view is built.
	 */
	public DisplayGeometry3D(Frame frame, float shotSpacing, float receiverSpacing, Shot[] shots, Receiver[] receivers) {
		super();
		this.setTitle("3D Geometry");
		this.setIconImage(frame.getIconImage());
		// Closing is routed through exit so the window is always hidden and disposed the same way.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		WindowListener listener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};
		this.addWindowListener(listener);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		// Nodes are half the smaller input spacing apart, e.g. shot spacing 50 and receiver
		// spacing 25 give 12.5.
		this.spacing = Math.min(shotSpacing, receiverSpacing);
		this.spacing /= 2;
		
		this.shots = shots;
        this.receivers = receivers;
        for(int i = 0; i < shots.length; i++){
        	minShotX = Math.min(minShotX, shots[i].x);
        	minShotY = Math.min(minShotY, shots[i].y);
        	minShotZ = Math.min(minShotZ, shots[i].z);
        	maxShotX = Math.max(maxShotX, shots[i].x);
        	maxShotY = Math.max(maxShotY, shots[i].y);
        	maxShotZ = Math.max(maxShotZ, shots[i].z);
        }
        for(int i = 0; i < receivers.length; i++){
        	minReceiverX = Math.min(minReceiverX, receivers[i].x);
        	minReceiverY = Math.min(minReceiverY, receivers[i].y);
        	minReceiverZ = Math.min(minReceiverZ, receivers[i].z);
        	maxReceiverX = Math.max(maxReceiverX, receivers[i].x);
        	maxReceiverY = Math.max(maxReceiverY, receivers[i].y);
        	maxReceiverZ = Math.max(maxReceiverZ, receivers[i].z);
        }
        // The combined box is the union of the two per-set boxes.
        xMin = Math.min(minShotX, minReceiverX);
        yMin = Math.min(minShotY, minReceiverY);
        zMin = Math.min(minShotZ, minReceiverZ);
        xMax = Math.max(maxShotX, maxReceiverX);
        yMax = Math.max(maxShotY, maxReceiverY);
        zMax = Math.max(maxShotZ, maxReceiverZ);
        xRange = xMax - xMin;
    	yRange = yMax - yMin;
    	zRange = zMax - zMin;
    	// maxRange is taken before the clamping below, so it reflects the true extents.
    	maxRange = Math.max(xRange, yRange);
    	maxRange = Math.max(maxRange, zRange);
    	
    	// A flat axis is clamped to 0.0001 so the stretch factors below do not divide by zero;
    	// setReceiver detects flat axes by this value.
    	if (xRange < 0.0001) {
    		xRange = 0.0001f;
    	}
    	if (yRange < 0.0001) {
    		yRange = 0.0001f;
    	}
    	if (zRange < 0.0001) {
    		zRange = 0.0001f;
    	}
    	// Example: ranges 1000, 500 and 50 give maxRange 1000 and scales 1, 2 and 20, so the point
    	// cloud is drawn as a cube.
    	xScale = maxRange / (xRange);
    	yScale = maxRange / (yRange);
    	zScale = maxRange / (zRange);
    	
    	// Node count rounds range/spacing and adds one node if the last one falls short of the
    	// maximum, e.g. range 1000 at spacing 25 gives 40, and 0 + 25*39 = 975 < 1000 makes it 41
    	// with the last node at 1000.
    	nxTatol = Math.round((xMax - xMin) / spacing);
        if (xMin + spacing * (nxTatol - 1) < xMax) {
            nxTatol++;
        }
        nyTatol = Math.round((yMax - yMin) / spacing);
        if (yMin + spacing * (nyTatol - 1) < yMax) {
            nyTatol++;
        }
        // A flat axis gives round(0) = 0, the check above raises it to 1, and this raises it to 2
        // so the grid width used for the scales below is not zero.
        if (nxTatol == 1) {
            nxTatol++;
        }
        if (nyTatol == 1) {
            nyTatol++;
        }
    	
    	// Stretch factors for the surface, based on the grid's extent rather than the data's,
    	// since the grid can reach past the last point.
    	float xGap = (nxTatol-1)*spacing;
		float yGap = (nyTatol-1)*spacing;
		float zGap = zRange;
		float maxGap = Math.max(xGap, yGap);
		maxGap = Math.max(maxGap, zGap);
		xScale1 = maxGap / xGap;
		yScale1 = maxGap / yGap;
		zScale1 = maxGap / zGap;
        
        addButton();
		addView();
		createMenubar();
	}
	
	/**
	 * Callback from the save dialog: waits for gridding, picks the grid matching the current type
	 * and writes it as plain text, one value per line.
	 */
	public void apply() {
        if (dialog.isComplete()) { 
        	// The grids are filled by the background task, so writing before it ends could read
        	// empty or missing arrays.
        	waitForSurfaces();
        	String fileName = dialog.getOutputFilename();
        	int nx, ny;
        	float x0, y0;
        	if (type == Display_Both) {
        		grid = bothGrid;
        		nx = nxTatol;
        		ny = nyTatol;
        		x0 = xMin;
        		y0 = yMin;
        	}else if (type == Display_Shot) {
        		grid = shotGrid;
        		nx = nxShot;
        		ny = nyShot;
        		x0 = minShotX;
        		y0 = minShotY;
        	}else {
        		grid = receiverGrid;
        		nx = nxReceiver;
        		ny = nyReceiver;
        		x0 = minReceiverX;
        		y0 = minReceiverY;
        	}
	        try {
		        FileOutputStream fos = new FileOutputStream(fileName);
		        PrintWriter pw = new PrintWriter(fos);
		        
		        // Header: nx, ny, 1, the spacing three times, the grid origin x0 and y0, then 0
		        // and 0; the grid values follow.
		        pw.println(nx);
				pw.println(ny);
				pw.println(1);
				pw.println(spacing);
				pw.println(spacing);
				pw.println(spacing);
				pw.println(x0);
				pw.println(y0);
				pw.println(0);
				pw.println(0);
				
				for (int i = 0; i < grid.length; i++) {
					pw.println(grid[i]);
				}
				
				pw.flush();
				pw.close();
				fos.close();
		    }
	        catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                return;
	        }
	        dialog.setVisible(false);
            // isExit chains a window close after a finished save.
            if (isExit) {
                exit();
            }
        }
        else {
            JOptionPane.showMessageDialog(this,
                dialog.outputPanel.getIncompleteReason(),
                "Error", JOptionPane.WARNING_MESSAGE);
        }
    }
	
	/**
	 * Dialog callback for cancelling; hides it without writing anything.
	 */
	public void close() {
        dialog.setVisible(false);
        if (isExit) {
            exit();
        }
    }
	
	/**
	 * Blocks until RunTask ends; if interrupted it restores the interrupt flag and returns,
	 * possibly before the surfaces exist.
	 */
	private void waitForSurfaces() {
		try {
			task.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Builds the three surfaces in sequence on one thread, because all three builders share the x,
	 * y, z and np fields.
	 */
	class RunTask extends java.lang.Thread {
        public void run() {
        	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	setShotReceiverSurface();
        	setShotSurface();
        	setReceiverSurface();
        	setCursor(Cursor.getDefaultCursor());
        }
    }
	
	/**
	 * Save opens the topography dialog; Exit hides and disposes the window.
	 */
	private void createMenubar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        
        JMenuItem save = new JMenuItem("Save");
        JMenuItem exit = new JMenuItem("Exit");
        fileMenu.add(save);
        fileMenu.addSeparator();
        fileMenu.add(exit);
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);

        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };
        save.addActionListener(al);

        al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        };
        exit.addActionListener(al);
    }
	
	/**
	 * Builds the scene; setShot and setReceiver must run before the task starts because the
	 * builders read ns and nr that they set.
	 */
	public void addView() {
		// The 3D canvas is a heavyweight component, so menus and tooltips must be heavyweight too,
		// or they would be drawn behind it.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.setLightWeightPopupEnabled(false);
		
		view = new v3dView();
		view.setRotation(new Vector3f(1f, 0f, 0f), 50f);
		container = new v3dContainer();
		root = new v3dContainer();
		topographyContainer = new v3dContainer();
		setShot();
		setReceiver();
		task = new RunTask();
        task.start();
		setAxis();
		
		container.addChild(shotContainer);
		container.addChild(receiverContainer);
		// topographyContainer is attached to root only while the map is shown; until then only the
		// point containers are visible.
		topographyContainer.addChild(surfaceShap);
		root.addChild(container);
		
		view.addContainer(root);
		createDispatcher();
		view.render();		
		canvas = new JPanel(new BorderLayout());
		canvas.add(view.getCanvas3D());
		getContentPane().add(canvas);
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
	}
	
	/**
	 * Labels each axis with five evenly spaced values from its minimum, e.g. xMin 0 and xRange
	 * 1000 give 0, 200, 400, 600, 800.
	 */
	private void setAxis() {
		float space = xRange/5f;
		
		DecimalFormat format = new DecimalFormat();
    	format.setMinimumFractionDigits(0);
    	// Axes whose maximum has magnitude of at least 1 get one decimal place; smaller ones get
    	// four so small values stay readable.
    	if (Math.abs(xMax) >= 1.0f) {
    		format.setMaximumFractionDigits(1);
    	}else {
    		format.setMaximumFractionDigits(4);
    	}
		
		String[] xAxis = { 
			format.format(xMin),
			format.format(xMin + space),
			format.format(xMin + 2f*space),
			format.format(xMin + 3f*space),
			format.format(xMin + 4f*space)
		}; 
		space = yRange/5f;
		if (Math.abs(yMax) >= 1.0f) {
    		format.setMaximumFractionDigits(1);
    	}else {
    		format.setMaximumFractionDigits(4);
    	}
		String[] yAxis = { 
			format.format(yMin),
			format.format(yMin + space),
			format.format(yMin + 2f*space),
			format.format(yMin + 3f*space),
			format.format(yMin + 4f*space)
		}; 
		space = zRange/5f;
		if (Math.abs(zMax) >= 1.0f) {
    		format.setMaximumFractionDigits(1);
    	}else {
    		format.setMaximumFractionDigits(4);
    	}
		
		// z is drawn negated, so its labels run downward from zMin + 5*space (zMax) to zMin +
		// space.
		String[] zAxis = { 
			format.format(zMin + 5f*space),
			format.format(zMin + 4f*space),
			format.format(zMin + 3f*space),
			format.format(zMin + 2f*space),
			format.format(zMin + 1f*space)
		}; 
		axis = new AxisSet();
		axis.getXSetting().setUserAnnotation(true);
		axis.getXSetting().setUserAnnotation(xAxis);
		axis.getYSetting().setUserAnnotation(true);
		axis.getYSetting().setUserAnnotation(yAxis);
		axis.getZSetting().setUserAnnotation(true);
		axis.getZSetting().setUserAnnotation(zAxis);	
		axis.attachView(view);
	}
	
	/**
	 * Each shot is placed by stretching its offset from the minimum, e.g. y = 250 with yMin 0 and
	 * yScale 2 lands at 500; z is negated in both point sets.
	 */
	private void setShot() {
		
		shotContainer = new v3dContainer();
		ns = shots.length;
		float[] position = new float[3 * ns];
		float[] position1 = new float[3 * ns];
		
	    for(int i = 0; i < ns; i++){
	    	Shot s = shots[i];
	    	
	    	position[i * 3] = xMin + (s.x - xMin) * xScale;
			position[i * 3 + 1] = yMin + (s.y - yMin) * yScale;
			position[i * 3 + 2] = -(zMin + (s.z - zMin) * zScale);
	    	
			position1[i * 3] = s.x;
			position1[i * 3 + 1] = s.y;
			position1[i * 3 + 2] = -s.z;
	    }
	    
	    shotPoints = new v3dPointSet(position, 3);
	    shotPoints.setPointSize(100);
	    shotPoints1 = new v3dPointSet(position1, 3);
	    
	    v3dSingleColor attribute = new v3dSingleColor(new Color4f(1f, 0f, 0f, 1f));
	    shotPoints.setAttribute(attribute);
	    shotPoints1.setAttribute(attribute);
	    
	    shotContainer.addChild(shotPoints);
	    shotContainer.addChild(shotPoints1);
	    // Only the stretched set is visible; the raw set shares the same red attribute.
	    shotPoints1.setVisible(false);
	    
	}
	
	/**
	 * Same layout as setShot with green points; it also places hidden spheres on flat axes.
	 */
	private void setReceiver() {
		receiverContainer = new v3dContainer();
		
		nr = receivers.length;
		float[] position = new float[3 * nr];
		float[] position1 = new float[3 * nr];
	    for(int i = 0; i < nr; i++){
	    	Receiver p = receivers[i];
			position[i * 3] = xMin + (p.x - xMin) * xScale;
			position[i * 3 + 1] = yMin + (p.y - yMin) * yScale;
			position[i * 3 + 2] = -(zMin + (p.z - zMin) * zScale);
			
			position1[i * 3] = p.x;
			position1[i * 3 + 1] = p.y;
			position1[i * 3 + 2] = -p.z;
	    }
	   
	    receiverPoints = new v3dPointSet(position, 2);
	    receiverPoints1 = new v3dPointSet(position1, 2);
	    v3dSingleColor attribute = new v3dSingleColor(new Color4f(0f, 1f, 0f, 1f));
	    receiverPoints.setAttribute(attribute);
	    receiverPoints1.setAttribute(attribute);
	    
	    receiverContainer.addChild(receiverPoints);
	    receiverContainer.addChild(receiverPoints1);
	    receiverPoints1.setVisible(false);
	    
	    // hidden spheres keep a flat axis from collapsing to zero extent
	    if(xRange <= 0.0001f){
	    	// The sphere sits maxRange along the flat axis, so that axis spans about as much as
	    	// the others even though it is never seen.
	    	Point3f point = new Point3f(maxRange + xMin, yMin, zMin);
			v3dSphere sphere = new v3dSphere(point, maxRange/65.f, 2,false);
			container.addChild(sphere);
			sphere.setVisible(false);
	    }
	    if(yRange <= 0.0001f){
	    	Point3f point = new Point3f(xMin, yMin + maxRange, zMin);
			v3dSphere sphere = new v3dSphere(point, maxRange/65.f, 2,false);
			container.addChild(sphere);
			sphere.setVisible(false);
	    }
	    if(zRange <= 0.0001f){
	    	Point3f point = new Point3f(xMin, yMin, zMin + maxRange);
			v3dSphere sphere = new v3dSphere(point, maxRange/65.f, 2,false);
			container.addChild(sphere);
			sphere.setVisible(false);
	    }
	}
	
	
	/**
	 * Left button rotates, right button translates and the zoom tool keeps its default trigger;
	 * all three are driven by one dispatcher.
	 */
	private void createDispatcher() {
		v3dMouseEventDispatcher dispatcher = new v3dMouseEventDispatcher();
		rotation = new v3dRotationTool(view);
		rotation.setModifier(v3dRotationTool.BUTTON1_MASK);
		rotation.setRotationMode(v3dView.DRAW_SOLID);
		
		zoom = new v3dZoomTool(view);
		zoom.setZoomMode(v3dView.DRAW_SOLID);
		
		translation = new v3dTranslationTool(view);
		translation.setTranslationMode(v3dView.DRAW_SOLID);
		translation.setModifier(v3dTranslationTool.BUTTON3_MASK);
		translation.addToolListener(new v3dToolListener() {
            public void toolUpdated(v3dToolEvent tl) {
                if (tl.getTool() instanceof v3dTranslationTool) {
                    v3dTranslationTool tool = (v3dTranslationTool) tl.getTool();
                    v3dMouseEvent event = (v3dMouseEvent) tool.getCurrentEvent();
                    // A double press while translating opens the stretch dialog for this view.
                    if (event.getClickCount() == 2 
                        && tl.getID() == v3dToolEvent.MOUSE_PRESS) {
                    	StretcherDialog dialog = new StretcherDialog(DisplayGeometry3D.this, view);
                        dialog.setSize(365, 180);
                    	WindowUtil.showCentered(dialog);
                    }
                }
            }
        });
		
		dispatcher.addEventTool(rotation);
		dispatcher.addEventTool(zoom);
		dispatcher.addEventTool(translation);
		dispatcher.attachView(view);
	}
	
	private void addButton() {
        JPanel panel = new JPanel();
        Insets insets = new Insets(0,0,0,0);
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        getContentPane().add(panel, BorderLayout.NORTH);
        
        // The 1:1 button is disabled while oneByOne runs so that repeated clicks are not handled
        // during the rescale.
        JButton fitBtn = new JButton(" 1:1 ");
        fitBtn.setMargin(insets);
        fitBtn.setToolTipText("Display One by One");
        panel.add(fitBtn);
        
        JButton informationBtn = new JButton("Information");
        informationBtn.setMargin(insets);
        panel.add(informationBtn);
        
        ActionListener listener = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		((JButton)e.getSource()).setEnabled(false);
        		oneByOne();
        		((JButton)e.getSource()).setEnabled(true);
        	}
        };
        fitBtn.addActionListener(listener);
        
        listener = new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		information();
        	}
        };
        informationBtn.addActionListener(listener);
        
        shotBtn = new JRadioButton("Shot", true);
        shotBtn.setToolTipText("Display Shot");
        panel.add(shotBtn);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayShot(shotBtn.isSelected());
            }
        };
        shotBtn.addActionListener(listener);
        
        receiverBtn = new JRadioButton("Receiver", true);
        receiverBtn.setToolTipText("Display Receiver");
        panel.add(receiverBtn);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	displayReceiver(receiverBtn.isSelected());
            }
        };
        receiverBtn.addActionListener(listener);
        
        mapBtn = new JRadioButton("Map", false);
        mapBtn.setToolTipText("Display Topography");
        panel.add(mapBtn);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// setType must run before displayTopography, which uses type to choose the surface
            	// to attach.
            	setType();
            	displayTopography(mapBtn.isSelected());
            }
        };
        mapBtn.addActionListener(listener);
    }
	
	/**
	 * Matches the Display_ constants; if neither Shot nor Receiver is selected, setType leaves the
	 * previous value, which starts at 0.
	 */
	private int type;//0表示两个都显示，1表示显示shot，2表示显示receiver
	
	public void setType() {
    	if (shotBtn.isSelected() && receiverBtn.isSelected()) {
    		type = 0;
    	}else if (shotBtn.isSelected() && !receiverBtn.isSelected()) {
    		type = 1;
    	}else if (!shotBtn.isSelected() && receiverBtn.isSelected()) {
    		type = 2;
    	}
    }
	
	/**
	 * Hides and disposes without touching the background task.
	 */
	private void exit() {
    	this.setVisible(false);
    	this.dispose();
    }
	
	private void displayShot(boolean b) {
		shotContainer.setVisible(b);
    }
	
	private void displayReceiver(boolean b) {
		receiverContainer.setVisible(b);
    }
	
	/**
	 * Shot and Receiver are disabled while the map is shown so the type cannot change under the
	 * displayed surface.
	 */
	private void displayTopography(boolean b) {
		shotBtn.setEnabled(!b);
    	receiverBtn.setEnabled(!b);
		if (b) {
			setTopoContainer();
			root.addChild(topographyContainer);
			container.setVisible(false);
			// Undoes the point 1:1 factors and applies the surface 1:1 factors, so the map opens
			// at 1:1 just as the points were.
			if (isPoint11 || isDisplayPoint11) {//点阵是1:1变换过的,显示地图后恢复1:1
				root.addScale(new Vector3f(xScale, yScale, zScale));
				root.addScale(new Vector3f(1/xScale1, 1/yScale1, 1/zScale1));
				isDisplaySurface11 = true;
				isPoint11 = false;
				isDisplayPoint11 = false;
			}
			invalidate();
    		validate();
    		repaint();
		}else {
			// Mirror of the branch above: leaving the map moves a surface 1:1 state back to a
			// point 1:1 state.
			root.removeChild(topographyContainer);
			container.setVisible(true);
			if (isSurface11 || isDisplaySurface11) {//地图是1:1变换过的,关闭地图后恢复1:1
				root.addScale(new Vector3f(xScale1, yScale1, zScale1));
				root.addScale(new Vector3f(1/xScale, 1/yScale, 1/zScale));
				isDisplayPoint11 = true;
				isSurface11 = false;
				isDisplaySurface11 = false;
			}
			invalidate();
    		validate();
    		repaint();
		}
    }
	
	private void setShotReceiverSurface(){//所有和shot、receiver相关的初始化
		// Shots are stored first, then receivers at offset ns, in the shared arrays.
		x = new float[ns+nr];
		y = new float[ns+nr];
		z = new float[ns+nr];
		np = ns + nr;
		
		// Recomputed without the flat-axis raise to 2, so a flat axis leaves a count of 1 here;
		// creatSurface then doubles that row or column.
		nxTatol = Math.round((xMax - xMin) / spacing);
        if (xMin + spacing * (nxTatol - 1) < xMax) {
            nxTatol++;
        }
        nyTatol = Math.round((yMax - yMin) / spacing);
        if (yMin + spacing * (nyTatol - 1) < yMax) {
            nyTatol++;
        }
        
		for(int i = 0; i < ns; i++){
			x[i] = shots[i].x;
			y[i] = shots[i].y;
			z[i] = shots[i].z;
		}
		for(int i = 0; i < nr; i++){
			x[ns+i] = receivers[i].x;
			y[ns+i] = receivers[i].y;
			z[ns+i] = receivers[i].z;
		}
		
		bothGrid = new float[nxTatol * nyTatol];
		
		surfaceShap0 = creatSurface(x, y, z, np, xMin, yMin, nxTatol, nyTatol, bothGrid);
	}
	
	/**
	 * Grids the shots alone over their own box, with its origin at minShotX and minShotY.
	 */
	private void setShotSurface(){
		x = new float[ns];
		y = new float[ns];
		z = new float[ns];
		np = ns;
		nxShot = Math.round((maxShotX - minShotX) / spacing);
        if (minShotX + spacing * (nxShot - 1) < maxShotX) {
            nxShot++;
        }
        nyShot = Math.round((maxShotY - minShotY) / spacing);
        if (minShotY + spacing * (nyShot - 1) < maxShotY) {
            nyShot++;
        }
        
		for(int i = 0; i < ns; i++){
			x[i] = shots[i].x;
			y[i] = shots[i].y;
			z[i] = shots[i].z;
		}
		shotGrid = new float[nxShot * nyShot];
		surfaceShap1 = creatSurface(x, y, z, np, minShotX, minShotY, nxShot, nyShot, shotGrid);
	}
	
	/**
	 * Grids the receivers alone over their own box, with its origin at minReceiverX and
	 * minReceiverY.
	 */
	private void setReceiverSurface(){
		x = new float[nr];
		y = new float[nr];
		z = new float[nr];
		np = nr;
		nxReceiver = Math.round((maxReceiverX - minReceiverX) / spacing);
        if (minReceiverX + spacing * (nxReceiver - 1) < maxReceiverX) {
            nxReceiver++;
        }
        nyReceiver = Math.round((maxReceiverY - minReceiverY) / spacing);
        if (minReceiverY + spacing * (nyReceiver - 1) < maxReceiverY) {
            nyReceiver++;
        }
        
		for(int i = 0; i < nr; i++){
			x[i] = receivers[i].x;
			y[i] = receivers[i].y;
			z[i] = receivers[i].z;
		}
		receiverGrid = new float[nxReceiver * nyReceiver];
		surfaceShap2 = creatSurface(x, y, z, np, minReceiverX, minReceiverY, nxReceiver, nyReceiver, receiverGrid);
	}
	
	/**
	 * Waits for gridding, then swaps the topography child for the surface that matches type; an
	 * unmatched type leaves no surface attached.
	 */
	private void setTopoContainer(){
		waitForSurfaces();
		topographyContainer.removeChild(surfaceShap);
		if (type == Display_Both){
			this.surfaceShap = surfaceShap0;
			topographyContainer.addChild(surfaceShap);
		}else if (type == Display_Shot){
			this.surfaceShap = surfaceShap1;
			topographyContainer.addChild(surfaceShap);
		}else if (type == Display_Receiver){
			this.surfaceShap = surfaceShap2;
			topographyContainer.addChild(surfaceShap);
		}
	}
	
	/**
	 * Stretch factors for surface coordinates, set in the constructor; grid1, coordinate and index
	 * hold the arrays of the last surface built.
	 */
	private float xScale1,yScale1,zScale1;
	private float[] grid1;
	private float[] coordinate;
	private int[] index;
	/**
	 * Fills grid from the scattered points through VelocityMapUtil, then builds a quad mesh over
	 * the nodes; it returns null and shows an error when the status is nonzero.
	 */
	private v3dQuadMesh creatSurface(float[] x, float[] y, float[] z, int np, float x0, float y0, int nx, int ny, float[] grid) {
		int status = VelocityMapUtil.updateVelocityMap(x, y, z, np, x0, y0, spacing, spacing, nx, ny, grid);
		
		if (status != 0) {
        	String msg = "Error to build 3D layer \nError Code: " + status;
        	JOptionPane.showMessageDialog(this, msg, "Error",JOptionPane.ERROR_MESSAGE);
        	return null;
		}
        
        // a single row or column is duplicated so quads can be built
        int nx1 = nx; int ny1 = ny; grid1 = grid;

        // With one column, each value is written twice in a row, so a grid of ny values becomes 2
        // by ny.
        if (nx == 1) {
        	nx1 = nx + 1;
        	grid1 = new float[nx1 * ny];
        	for (int i = 0; i < grid.length; i++) {
        		grid1[2*i] = grid[i];
        		grid1[2*i+1] = grid[i];
        	}
        }
        if (ny == 1) {
        	ny1 = ny + 1;
        	float[] row = grid1;
        	grid1 = new float[nx1 * ny1];
        	for (int i = 0; i < row.length; i++) {
        		// Row duplication: the second row is an exact copy of the first, offset by nx1.
        		grid1[i] = row[i];
        		grid1[i + nx1] = row[i];
        	}
        }
	   
	    // Each cell gets four corner indices; for nx1 = 3 the first cell is 0, 3, 4, 1 (bottom
	    // left, upper left, upper right, bottom right in grid order).
	    index = new int[(nx1-1) * (ny1-1) * 4];
		int j = 0;
		for (int iy = 0; iy < ny1 - 1; iy++) {
            for (int ix = 0; ix < nx1 - 1; ix++) {
	            	if (j < index.length) {
	                    index[j++] = iy * nx1 + ix;
	                    index[j++] = (iy+1) * nx1 + ix;
	                    index[j++] = (iy+1) * nx1 + ix + 1;
	                    index[j++] = iy * nx1 + ix + 1;
	                }
            }
		}
	    
		// Node (k, i) sits at x0 + k*spacing and y0 + i*spacing, its height read from grid1 row i.
		coordinate =new float[3 * nx1 * ny1];
	    float[] coordinate1 = new float[3 * nx1 * ny1];
	    
		j = 0;
		for (int i = 0; i < ny1; i++) {
	    	float y1 = y0 + i * spacing;
	        for (int k = 0; k < nx1; k++) {
	        	float x1 = x0 + k * spacing;
	        	float z1 = grid1[i * nx1 + k];
	        	//X坐标归一化后的值 = 计算机成像窗口X坐标最小值xmin'+[X坐标 - X坐标最小值xmin]*比例尺vx
	        	coordinate[j * 3] = xMin + (x1 - xMin) * xScale1;
	        	coordinate[j * 3 + 1] = yMin + (y1 - yMin) * yScale1;
	        	coordinate[j * 3 + 2] = -(zMin + (z1 - zMin) * zScale1);
	        	j++;
	        }
	    }
	    
	    v3dQuadMesh Shap = new v3dQuadMesh(coordinate,null,index);
	    // The colour range runs from the scaled, negated zMax to -zMin, matching the z values
	    // written into coordinate. A new v3dScaleColor is created for each surface.
	    setSurfaceArribute(-(zMin + (zMax - zMin) * zScale1), -zMin);
    	Shap.setAttribute(attrib);
	    
        return Shap;
	}
	
	/**
	 * Converts the 0 to 255 colours from ColorBarPlot into opaque 0 to 1 colours and stores the
	 * resulting scale in attrib, which creatSurface reads right after this call.
	 */
	private void setSurfaceArribute(float min, float max) {
	    
    	int type = 0;
        ColorBarPlot colorMap = new ColorBarPlot(type, min, max);
        
    	Color[] colors = colorMap.getColors();
        Color4f[] c4f = new Color4f[colors.length];
        for (int k = 0; k < c4f.length; k++) {
        	c4f[k] = new Color4f(colors[k].getRed()/255f,
                                       colors[k].getGreen()/255f,
                                       colors[k].getBlue()/255f,
                                       1f);
        }
        
        attrib = new v3dScaleColor(c4f);
        attrib.setColorRange(min, max);
        attrib.setOrientation(v3dScaleColor.SCALE_ORIENTATION_Z);
    }
	
	/**
	 * Flags for oneByOne and displayTopography: the *11 flags for points and surface mark that the
	 * reciprocal of that set's stretch factors has been applied to root, and the Display variants
	 * mark a 1:1 state carried over when the map is toggled.
	 */
	private boolean isPoint11;
	private boolean isSurface11;
	private boolean isDisplayPoint11;
	private boolean isDisplaySurface11;
	/**
	 * Toggles true proportions by scaling root with the reciprocal stretch factors, e.g. scales 1,
	 * 2, 20 give factors 1, 0.5, 0.05, and undoes any 1:1 factors left from the other display mode
	 * first.
	 */
	private void oneByOne() {
		if (mapBtn.isSelected()) {
			// A 1:1 state carried over from the points is removed with one call and the method
			// returns.
			if (isDisplaySurface11) {
				root.addScale(new Vector3f(xScale1, yScale1, zScale1));
				isDisplaySurface11 = !isDisplaySurface11;
				isPoint11 = false;
				return;
			}
			isSurface11 = !isSurface11;
			if (isPoint11) {//点阵是1:1变换过的
				root.addScale(new Vector3f(xScale, yScale, zScale));
				isPoint11 = !isPoint11;
			}
				
			if (isSurface11) {
				root.addScale(new Vector3f(1/xScale1, 1/yScale1, 1/zScale1));
			}else if (!isSurface11) {
				root.addScale(new Vector3f(xScale1, yScale1, zScale1));
			}
		}else {
			if (isDisplayPoint11) {
				root.addScale(new Vector3f(xScale, yScale, zScale));
				isDisplayPoint11 = !isDisplayPoint11;
				isSurface11 = false;
				return;
			}
			isPoint11 = !isPoint11;
			if (isSurface11) {//地图是1:1变换过的
				root.addScale(new Vector3f(xScale1, yScale1, zScale1));
				isSurface11 = !isSurface11;
			}	
			if (isPoint11) {
				root.addScale(new Vector3f(1/xScale, 1/yScale, 1/zScale));
			}else if (!isPoint11) {
				root.addScale(new Vector3f(xScale, yScale, zScale));
			}
		}
	}
	
	/**
	 * Opens a new dialog on each save; its callbacks reach apply or close.
	 */
	private void save() {
		dialog = new BuildTopographyDialog(this);
		dialog.setSize(300, 120);
		WindowUtil.showCentered(dialog);
		dialog.addTopographyListener(this);
	}
	
	/**
	 * Shows counts, the ranges and the grid spacing; a flat axis shows a range of min to min +
	 * 0.0001 because of the clamping.
	 */
	private void information() {
		String msg =  "Number of Shots :  " + ns + "\n" +
					  "Number of Receivers :  " + nr +"\n" +
					  "X Range :  " + xMin + "  --  " + (xMin+xRange) + "\n" +
					  "Y Range :  " + yMin + "  --  " + (yMin+yRange) + "\n" +
					  "Z Range :  " + zMin + "  --  " + (zMin+zRange) + "\n" +
					  "Grid Size :" + "Dx=" + spacing + "  " + "Dy=" + spacing ;
		JOptionPane.showMessageDialog(this,msg, "Info", JOptionPane.INFORMATION_MESSAGE);
	}
}
