/*
 * Shows the shot and receiver map for the time picker in a window that places a tool panel, a
 * ShotPlot and a status bar under a menu bar, and keeps the active mouse tool in mouseType and
 * prevMouseType. Menu and tool handlers change document state such as the line traverse and
 * upholes, then ask the plot to redraw. Shot selection, status and relocation requests are
 * forwarded to one ShotMapListener. Relocating all shots writes a binary travel-time file from the
 * picks, runs Relocation on it and loads the result into the plot. Line and uphole styling is kept
 * in a parameter text file.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ScaleToolBar;
import com.torvatec.gui.util.DisplayGeometry;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * The dialog is its own resize, key, relocation-progress, polygon-save and symbol-dialog listener,
 * and registers itself for each of these in its own code.
 */
class ShotDialog extends JFrame implements ComponentListener, KeyListener, Relocation.IterationListener, SaveSelectedShotDialog.SaveSelectedShotListener, PropertyChangeListener{
    /**
     * Tool modes stored in mouseType and prevMouseType; NONE is the value prevMouseType starts
     * with.
     */
    public final int NONE	= -1;
    public final int MAGNIFY	= 0;
    public final int SELECT	= 1;
    public final int EXPORT	= 2;
    public final int PROJECT	= 3;
    public final int MEASURE	= 4;
    public final int REMOVE_UPHOLE = 5;
    public final int RELOCATE   = 6;

    TimePickerDoc		doc;
    ShotPlot         		plotContainer;
    StatusBar			statusBar;
    private JCheckBoxMenuItem   shotBtn;
    private JCheckBoxMenuItem   receiverBtn;
    private JCheckBoxMenuItem 	midpointBtn;
    private JCheckBoxMenuItem 	linesrBtn;
    private JRadioButton    	projectLineBtn;
    private JRadioButton    	selectBtn;
    private JRadioButton    	measureBtn;
    private JToggleButton   	magnifyButton;
    private JMenuItem           loadLineItem;
    private JMenuItem           saveLineItem;
    private JMenuItem           relocateAllItem;
    public  JRadioButton        removeUpholeItem;
    private JMenuItem           loadShotGeometryItem;
    private JMenuItem           exportShotGeometryItem;
    private JCheckBoxMenuItem   showRelocationBtn;

    private ShotMapListener     shotMapListener;

    /**
     * Display flags that mirror the View checkboxes; each handler flips its flag instead of
     * reading the box, so flag and box agree because addMenu sets both and only those handlers
     * change them.
     */
    public boolean onshot;
    public boolean onreceiver;
    public boolean onmidpoint;
    public boolean onsrline;
    /**
     * prevMouseType remembers the last point-collecting tool (project, export, measure, relocate);
     * magnify and select leave it alone, so returning to that tool can keep its points.
     */
    public int	   prevMouseType;
    public int	   mouseType;

    /**
     * Styling values written by saveParameters and restored by loadParameters; shotSize,
     * receiverSize and midPtrSize are not persisted but are pushed to the plot on a symbol-size
     * change.
     */
    public int     smoothPoints 	= 5;
    public int	   lineWidth	= 2;
    public int	   upholeWidth	= 2;
    public int	   shotSize	= 1;
    public int	   receiverSize	= 1;
    public int	   midPtrSize	= 1;
    public Color   lineColor 	= Color.magenta;
    public Color   upholeColor 	= Color.black;

    /**
     * Set by SaveSelectedShotOffset just before the line traverse is redrawn; starts at 100.
     */
    public float   offset 	= 100;

    /**
     * Lets componentResized skip the first resize event.
     */
    private boolean firstTime = true;

    private Container contentPane;

    /**
     * Multi-project geometry, set only when a project list reaches the constructor; shotList and
     * receivers become null again if any project fails to read, and xMin to yMax hold the combined
     * bounds of all shots and receivers read.
     */
    ArrayList<String> multiProjects;
    ArrayList<GeometryShotData> shotList;
    HashMap<Integer,GeometryReceiverData> receivers;

    float xMin,xMax,yMin,yMax;


    /**
     * Multi-project geometry is read before init(), so it is already filled when init() creates
     * the ShotPlot; loadParameters runs after init(), so saved widths and colours replace the
     * field defaults once menus and plot exist.
     */
    private ShotDialog(TimePickerDoc doc, Frame frame, int selectedID, ArrayList<String> multiProjects) {
	setIconTitle();
	this.doc = doc;
	if (multiProjects != null) {
	    this.multiProjects = multiProjects;
	    loadMultiProject(multiProjects);
	}

        init(selectedID);
        mouseType = MAGNIFY;
	prevMouseType = NONE;

        loadParameters();

	// Closing the window goes through close(), the same path as File > Exit, so the listener
	// learns the dialog closed.
	WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
		close();
            }
	};
        addWindowListener(l);

	addKeyListener(this);
    }

    /**
     * Sets the task-bar icon from the shot-map icon resource and the window title.
     */
    private void setIconTitle() {
        // set the dialog title
        // the icon title is used in windows task bar
        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.shotmapIcon");
        setIconImage(icon.getImage());
        this.setTitle("Shot and Receiver Map");
    }

    /**
     * The constructor is private, so dialogs are built here; the window is sized to 800 by 600
     * before being shown relative to frame.
     */
    public static ShotDialog createDialog(TimePickerDoc doc, Frame frame, int selectedID, ArrayList<String> multiProjects) {
	ShotDialog d = new ShotDialog(doc,frame,selectedID,multiProjects);
	d.setSize(800,600);
	WindowUtil.show(frame, d);

	return d;
    }

    /**
     * Holds one listener; a second call replaces the first, and while none is set every forwarding
     * method does nothing or returns -1.
     */
    public void addShotMapListener(ShotMapListener l) {
	this.shotMapListener = l;
    }

    /**
     * Builds the menu bar, then a left-aligned tool panel with the scale toolbar, the magnify
     * toggle and the mode radio buttons at the top, the ShotPlot in the center and the status bar
     * at the bottom.
     */
    private void init(int selectedID) {
	addMenu();

	contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

	JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
	contentPane.add(panel, BorderLayout.NORTH );

	ScaleToolBar scaleToolBar = new ScaleToolBar(true);
	panel.add(scaleToolBar);

	// The scale buttons check plotContainer for null because dispose() clears it while these
	// listeners stay attached.
	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (plotContainer != null)
			plotContainer.oneToOne();
		}
        };
	scaleToolBar.getFitButton().addActionListener(l);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (plotContainer != null)
			plotContainer.zoomIn();
		}
        };
	scaleToolBar.getZoomInButton().addActionListener(l);
	
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (plotContainer != null)
			plotContainer.zoomOut();
		}
        };
	scaleToolBar.getZoomOutButton().addActionListener(l);

	// Falls back to a text label when the icon resource is missing; the empty border and 25 by 25
	// size suit the icon form.
	ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
	if (icon == null)
	    magnifyButton = new JToggleButton("Magnify");
	else
	     magnifyButton = new JToggleButton(icon);
	magnifyButton.setToolTipText("Magnify Mode");
	magnifyButton.setBorder(BorderFactory.createEmptyBorder());    //this is for icon;
	magnifyButton.setMinimumSize(new Dimension(25,25));
	magnifyButton.setPreferredSize(new Dimension(25,25));
	panel.add(magnifyButton);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    magnify();
		}
        };
	magnifyButton.addActionListener(l);

	// The label follows TimePickerApp.is2DPick, the same flag that switches the wording of the
	// line menu items in addMenu.
	projectLineBtn = TimePickerApp.is2DPick?new JRadioButton("Line Traverse"):new JRadioButton("Select 2D Line");
	panel.add(projectLineBtn);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onProjectLine();
		}
        };
	projectLineBtn.addActionListener(l);

	selectBtn = new JRadioButton("Select Shot");
	selectBtn.setToolTipText("GoTo Slected Shot");
	panel.add(selectBtn);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onSelect();
		}
	    };
	selectBtn.addActionListener(l);

	measureBtn  = new JRadioButton("Measure");
	measureBtn.setToolTipText("Measure the distance for multiple points");
	panel.add(measureBtn);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onMeasure();
		}
	    };
	measureBtn.addActionListener(l);

	// Created disabled and not placed on the panel here; it is public and still joins the button
	// group below.
	removeUpholeItem = new JRadioButton("Remove Partial Uphole");
	removeUpholeItem.setEnabled(false);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    removeUphole();
		}
	    };
	removeUpholeItem.addActionListener(l);

	panel.add(new JLabel("   ") );

	plotContainer = new ShotPlot(this,doc,selectedID);
	contentPane.add(plotContainer,BorderLayout.CENTER);

	statusBar = new StatusBar();
	contentPane.add(statusBar, BorderLayout.SOUTH);

	addComponentListener(this);

	// The group makes the five tool buttons mutually exclusive; which one is selected matches
	// mouseType only through their action handlers.
	ButtonGroup g = new ButtonGroup();
	g.add(magnifyButton);
	g.add(projectLineBtn);
	g.add(selectBtn);
	g.add(measureBtn);
	g.add(removeUpholeItem);
    }

    //---------------------------------------------------------------------------------------------------------------------
    //RELOCATION
    //---------------------------------------------------------------------------------------------------------------------

    void showRelocatedCurrentShot(float x, float y, int numRecs) {
	// Passes the relocated position and receiver count of the current shot to the plot.
	plotContainer.relocateCurrentShot(x, y, numRecs);
    }

    void loadShotGeometry() {
	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this, "Load Shot Geometry",
                                                       FileDialog.LOAD, "_relocation.loc");
	// A null name means the chooser was cancelled; any exception from the plot's loader is shown
	// as an error dialog.
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	try {
	    plotContainer.loadShotGeometry(fileName);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, fileName + " could not be loaded.", "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    void exportShotGeometry() {
	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this, "Export Shot Geometry",
                                                       FileDialog.SAVE, "_relocation.loc");
	// Same pattern as loading: cancel returns quietly and any write failure is shown as an error
	// dialog.
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	try {
	    plotContainer.exportShotGeometry(fileName);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, fileName + " could not be saved.", "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Runs on the Swing event thread from the menu, so geomall blocks it until relocation finishes.
     * Progress arrives through iterationComplete.
     */
    void relocateAllPickedShots() {
	// The listener hears about the run before the travel-time file is built.
	if (shotMapListener != null)
	    shotMapListener.relocateAllShots();

	// The extension of the project name is replaced, as TimePickerDoc.loadRelocation does.
	String inputFile = doc.buildProjectFileName("_relocation.gtt");
	// generateTTFileForRelocation switches the document through every shot with newShot, so the
	// current index is saved here and restored in the finally block on success and failure alike.
	int theCurrentShot = doc.getCurrentShotIndex();

	try {
	    generateTTFileForRelocation(inputFile);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, inputFile + " could not be generated.", "Warning",
					  JOptionPane.WARNING_MESSAGE);
	    return;
	} finally {
	    doc.newShot(theCurrentShot);
	}

	// The relocation result goes to a .loc file built from the project name, the same suffix the
	// File menu's load and export dialogs offer, so it can be reloaded later.
	String outputFile = doc.buildProjectFileName("_relocation.loc");

	ShotRelocationParametersDialog instance =
	    ShotRelocationParametersDialog.getInstance(JOptionPane.getFrameForComponent(ShotDialog.this));
	// Velocity and misfit limits come from the shared parameters dialog, the same instance that
	// supplies maxOffset to the file writer.
	float nearSurfaceVelocity = instance.getNearSurfaceVelocity();
	float maxMisfit = instance.getMaxMisfit();

	Relocation relocation = new Relocation();
	// Registering this dialog makes geomall report its progress through iterationComplete.
	relocation.addIterationListener(ShotDialog.this);

	statusBar.setText("Relocating Shots ...");
	relocation.geomall(inputFile, outputFile, nearSurfaceVelocity, maxMisfit);
	statusBar.setText("Relocating Shots has been completed.");
	statusBar.setProgressValue(0.0f);

	try {
	    // The new locations are read back into the plot; a read failure is reported but the files
	    // already written stay on disk.
	    plotContainer.loadShotGeometry(outputFile);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, outputFile + " could not be loaded.", "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * The float cast avoids integer division, which would give 0 until is reached ns; is 3 of ns
     * 12 gives 0.25.
     */
    public void iterationComplete(final int is, final int ns) {
	statusBar.setText("Relocating Shots ...");
	statusBar.setProgressValue(((float)is) / ns);
	statusBar.repaint();
    }

    /**
     * Carries one progress pair and applies the same status-bar update as iterationComplete when
     * run.
     */
    class ProgressThread extends Thread {
	int is, ns;
	ProgressThread(int is, int ns) {
	    this.is = is;
	    this.ns = ns;
	}

	public void run() {
	    statusBar.setText("Relocating Shots ...");
	    statusBar.setProgressValue(((float)is) / ns);
	    statusBar.repaint();
	}
    }
    
    //===============================================================================================================
    //TOMOPLUS
    //===============================================================================================================
    public interface ShotMapListener {
	// ifile is file number and ishot is the shot index of the file
	void applyFileAndShot(int ifile, int ishot);
	//shot index in header array
	void applyShot(int index);
	/**
	 * Called from dispose(), before the dialog drops its listener reference.
	 */
	void shotDialogClosed();
	//set progress bar's message and progress value
	void statusUpdate(float v, String msg);
	//set progress bar's progress value
	void statusUpdate(float v);

	/**
	 * The dialog's relocateCurrentShot returns this value, or -1 when no listener is set.
	 */
	int relocateCurrentShot(float x, float y);
	/**
	 * Called at the start of relocateAllPickedShots, before the travel-time file is built.
	 */
	void relocateAllShots();

	//update shot info
	void updateShotInfo();

    }

    /**
     * Writes a binary travel-time file for relocation: a 100-byte reserved area, one block per
     * shot with at least one usable pick, then a shot table and a receiver table, and finally the
     * main header written back at offset 0. A pick is usable when its time is positive and its
     * offset d is at most maxOffset from the parameters dialog.
     */
    void generateTTFileForRelocation(String inputFile) throws Exception {
	ShotRelocationParametersDialog instance =
	    ShotRelocationParametersDialog.getInstance(JOptionPane.getFrameForComponent(this));
	float maxOffset = instance.getMaxOffset();

	// Opened in rw mode so the header can be written last by seeking back to 0; the finally block
	// closes the file even when a write fails.
	RandomAccessFile ttFile = new RandomAccessFile(inputFile, "rw");
	try {
	ArrayList<Shot> validShots = new ArrayList<Shot>();
	ArrayList<Integer> validTraces = new ArrayList<Integer>();
	HashMap<Integer,Receiver> validReceivers = new HashMap<Integer,Receiver>();

	long totalTrace = 0;
	float maxTime = Float.NEGATIVE_INFINITY;
	float minTime = Float.POSITIVE_INFINITY;
	float maxShotReceiverDistance = Float.NEGATIVE_INFINITY;
	float minShotReceiverDistance = Float.POSITIVE_INFINITY;

        // A shot block is a 24-byte shot record plus 24 bytes per usable trace, so the buffer
        // holds (n+1)*24 bytes for n up to getMaxReceiverOfShot(); a maximum of 47 gives maxTrace
        // 48 and 1152 bytes, room for the record and 47 traces.
        int maxTrace = doc.getMaxReceiverOfShot() + 1;
        byte[] buffer = new byte[maxTrace * 24];

	int offset;
	// The main header written at the end takes 52 bytes (ten 4-byte fields plus one long), which
	// fits inside these 100.
	long pos = 100; // Reserve 100 bytes for headers

	int nShots = doc.getShotCount();
	// Progress is updated about every tenth of the shots: 100 shots give step 11 and updates at 0,
	// 11, 22 up to 99; the +1 keeps step at least 1 when there are fewer than 10 shots.
	int step = (nShots / 10) + 1;
	boolean success;

	for (int i = 0; i < nShots; ++i) {
	    offset = 0;
	    //display progression every 10%
	    if ((i % step) == 0){
		statusBar.setText("Gathering Trace Information ...");
		statusBar.setProgressValue(((float)i) / nShots);
	    }
	    // newShot makes shot i current so getCurrentShot and getTrace read its picks; a shot that
	    // fails to load is skipped.
	    success = doc.newShot(i);
	    if (!success)
		continue;

	    Shot shot = doc.getCurrentShot();
	    Trace[] traces = doc.getTrace(shot);
	    int nTraces = 0;
	    // The first pass only counts usable traces, because the count is written into the shot
	    // record ahead of the trace records; it must use the same test as the second pass or the
	    // count would not match the records.
	    for (int j = 0; j < traces.length; ++j) {
		if (traces[j].time <= 0 || traces[j].d > maxOffset) continue;
		nTraces++;
	    }

	    // Shots without usable picks write nothing and are left out of the shot table and the shot
	    // count.
	    if (nTraces == 0) continue;

	    validShots.add(shot);
	    validTraces.add(nTraces);
	    totalTrace += nTraces;

	    // Shot record: id, usable trace count, x, y, negated z and depth, 4 bytes each.
	    ByteUtil.putInt(shot.shotID, buffer, offset);
	    offset += 4;
	    ByteUtil.putInt(nTraces, buffer, offset);
	    offset += 4;
	    ByteUtil.putFloat(shot.x, buffer, offset);
	    offset += 4;
	    ByteUtil.putFloat(shot.y, buffer, offset);
	    offset += 4;
	    ByteUtil.putFloat(-shot.z, buffer, offset);
	    offset += 4;
	    ByteUtil.putFloat(shot.depth, buffer, offset);
	    offset += 4;

	    for (int j = 0; j < traces.length; ++j) {
		if (traces[j].time <= 0 || traces[j].d > maxOffset) continue;

		// Time and horizontal shot-receiver distance ranges cover usable picks only; with no
		// usable pick at all they keep the infinities they start with and are written that way.
		maxTime = Math.max(maxTime, traces[j].time);
		minTime = Math.min(minTime, traces[j].time);
		float d = (float)Math.sqrt((shot.x - traces[j].recX) * (shot.x - traces[j].recX) +
					   (shot.y - traces[j].recY) * (shot.y - traces[j].recY));
		maxShotReceiverDistance = Math.max(maxShotReceiverDistance, d);
		minShotReceiverDistance = Math.min(minShotReceiverDistance, d);

		// Array of receivers
		ByteUtil.putInt(traces[j].recID, buffer, offset);
		offset += 4;
		ByteUtil.putFloat(traces[j].recX, buffer, offset);
		offset += 4;
		ByteUtil.putFloat(traces[j].recY, buffer, offset);
		offset += 4;
		ByteUtil.putFloat(-traces[j].recZ, buffer, offset);
		offset += 4;
		// Elevation source = 0 (topo)
		ByteUtil.putFloat(0.0f, buffer, offset);
		offset += 4;
		// Pick time
		ByteUtil.putFloat(traces[j].time, buffer, offset);
		offset += 4;

		// Update receiver array
		Receiver r = validReceivers.get(traces[j].recID);
		if (r == null) {
		    r = new Receiver(traces[j].recID, traces[j].recX, traces[j].recY, traces[j].recZ);
		    r.r = 0;
		    validReceivers.put(traces[j].recID, r);
		}
	    }

	    // Blocks are laid end to end from offset 100; pos advances by the bytes just written.
	    ttFile.seek(pos);
	    ttFile.write(buffer,0,offset);
	    pos += offset;
	}

	// Temporarily write the shots at the end of the file
	for (int i = 0; i < validShots.size(); ++i) {
	    Shot sht = validShots.get(i);
	    ttFile.writeInt(sht.shotID);
	    ttFile.writeFloat(sht.x);
	    ttFile.writeFloat(sht.y);
	    ttFile.writeFloat(-sht.z);
	    ttFile.writeFloat(sht.depth);
	    ttFile.writeInt(validTraces.get(i).intValue());
	}
	// Write the receivers at the end of the file
        Iterator<Receiver> it = validReceivers.values().iterator();
	while (it.hasNext()) {
	    Receiver r = it.next();
	    ttFile.writeInt(r.id);
	    ttFile.writeFloat(r.x);
	    ttFile.writeFloat(r.y);
	    // Elevation
	    ttFile.writeFloat(-r.z);
	    // Search radius
	    ttFile.writeFloat(r.r);
	    // Icell
	    ttFile.writeInt(0);
	}

	// Write main header to beginning of file
	ttFile.seek(0);
	// Header fields in order: shot count, receiver count, total usable traces as a long, maxTrace,
	// time range, distance range, the 90-degree bias, two zero floats and the document unit.
	ttFile.writeInt(validShots.size());
	ttFile.writeInt(validReceivers.size());
	ttFile.writeLong(totalTrace);
	ttFile.writeInt(maxTrace);
	ttFile.writeFloat(minTime);
	ttFile.writeFloat(maxTime);
	ttFile.writeFloat(minShotReceiverDistance);
	ttFile.writeFloat(maxShotReceiverDistance);
	ttFile.writeFloat(90.0f); // bias = 90 degrees
	ttFile.writeFloat(0.0f);
	ttFile.writeFloat(0.0f);
	ttFile.writeInt(doc.mUnit);
	} finally {
	    ttFile.close();
	}
	//reset progressBar to default and display success message
	statusBar.setProgressValue(0.0f);
	// These status updates run only after a successful write, since an exception leaves the method
	// through the finally block.
	statusBar.setText("Gathering Trace Information has been completed.");
    }

    /**
     * Builds the File, View, Options and Export SEGY menus on the menu bar and wires each item to
     * a handler in this class; is2DPick and document state decide several labels and enabled
     * states.
     */
    private void addMenu() {
	JMenuBar mb = new JMenuBar();
	setJMenuBar(mb);

	JMenu fileMenu = new JMenu("File");
	mb.add(fileMenu);

	// Line load and save start disabled; the tool handlers enable them only while the
	// line-traverse tool is active.
	loadLineItem = TimePickerApp.is2DPick?new JMenuItem("Load Line Traverse"):
	    new JMenuItem("Load 2D Line");
	fileMenu.add(loadLineItem);
	loadLineItem.setEnabled(false);

	ActionListener l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    loadLine();
		}
	    };
	loadLineItem.addActionListener(l);

	saveLineItem = TimePickerApp.is2DPick?new JMenuItem("Save Line Traverse As"):
	    new JMenuItem("Save 2D Line Traverse");
	fileMenu.add(saveLineItem);
	saveLineItem.setEnabled(false);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    saveLine();
		}
	    };
	saveLineItem.addActionListener(l);

	fileMenu.addSeparator();

	JMenuItem displayShotItem = new JMenuItem("Display Shot Coordinate");
	fileMenu.add(displayShotItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    displayShotXYZ();
		}
	    };
	displayShotItem.addActionListener(l);

	JMenuItem displayReceiverItem = new JMenuItem("Display Receiver Coordinate");
	fileMenu.add(displayReceiverItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    displayReceiverXYZ();
		}
	    };
	displayReceiverItem.addActionListener(l);

	fileMenu.addSeparator();

	JMenuItem printShotItem = new JMenuItem("Output Shot Coordinate");
	fileMenu.add(printShotItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    printShotXYZ();
		}
	    };
	printShotItem.addActionListener(l);

	JMenuItem printReceiverItem = new JMenuItem("Output Receiver Coordinate");
	fileMenu.add(printReceiverItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    printReceiverXYZ();
		}
	    };
	printReceiverItem.addActionListener(l);

	fileMenu.addSeparator();

	JMenuItem display3dItem = new JMenuItem("Display 3D Geometry");
	fileMenu.add(display3dItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    display3D();
		}
	    };
	display3dItem.addActionListener(l);

	fileMenu.addSeparator();

	loadShotGeometryItem = new JMenuItem("Load Shot Geometry");
	fileMenu.add(loadShotGeometryItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    loadShotGeometry();
		}
	    };
	loadShotGeometryItem.addActionListener(l);
	// Geometry load, export, relocation and the relocation view are enabled only when the document
	// is open and shotReceiverOffset is 1.
	loadShotGeometryItem.setEnabled(doc.shotReceiverOffset == 1 && doc.isOpen);

	exportShotGeometryItem = new JMenuItem("Export New Shot Geometry");
	fileMenu.add(exportShotGeometryItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    exportShotGeometry();
		}
	    };
	exportShotGeometryItem.addActionListener(l);
	exportShotGeometryItem.setEnabled(doc.shotReceiverOffset == 1 && doc.isOpen);

	fileMenu.addSeparator();

	JMenuItem exitItem = new JMenuItem("Exit");
	fileMenu.add(exitItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    close();
		}
	    };
	exitItem.addActionListener(l);

	JMenu viewMenu = new JMenu("View");
	mb.add(viewMenu);

	showRelocationBtn = new JCheckBoxMenuItem("Show Shot Relocation", true);
	viewMenu.add(showRelocationBtn);

	// The checkbox toggles the three relocation items together with the plot's relocation display;
	// as the checkbox is itself disabled unless the same document condition holds, it cannot
	// enable them for a document that fails it.
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    relocateAllItem.setEnabled(showRelocationBtn.isSelected());
		    loadShotGeometryItem.setEnabled(showRelocationBtn.isSelected());
		    exportShotGeometryItem.setEnabled(showRelocationBtn.isSelected());
		    plotContainer.setDisplayRelocation(showRelocationBtn.isSelected());
		}
	    };
	showRelocationBtn.addActionListener(l);
	showRelocationBtn.setEnabled(doc.shotReceiverOffset == 1 && doc.isOpen);

	viewMenu.addSeparator();

	shotBtn = new JCheckBoxMenuItem("Shot");
	shotBtn.setToolTipText("Display Shot");
	viewMenu.add(shotBtn);
	// Shots and receivers start shown; midpoints and SR lines start hidden, matching their
	// unselected boxes.
	onshot  = true;
	shotBtn.setSelected(onshot);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onShot();
		}
        };
	shotBtn.addActionListener(l);

	receiverBtn = new JCheckBoxMenuItem("Receiver");
	receiverBtn.setToolTipText("Display Receiver");
	viewMenu.add(receiverBtn);
	onreceiver  = true;
	receiverBtn.setSelected(onreceiver);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onReceiver();
		}
        };
	receiverBtn.addActionListener(l);

	midpointBtn = new JCheckBoxMenuItem("MidPoint");
	midpointBtn.setToolTipText("Center Point of the Shot-Receiver");
	viewMenu.add(midpointBtn);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onMidpoint();
		}
        };
	midpointBtn.addActionListener(l);

	linesrBtn = new JCheckBoxMenuItem("SR Line");
	linesrBtn.setToolTipText("Shot-Receiver Connecting Lines");
	viewMenu.add(linesrBtn);
	onsrline  = false;
	
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onSRLine();
		}
        };
	linesrBtn.addActionListener(l);

	JMenuItem sizeItem = new JMenuItem("Symbol Size");
	viewMenu.add(sizeItem);
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    updateSymbolsSize();
		}
    };
	sizeItem.addActionListener(l);

	JMenu optionMenu = new JMenu("Options");
	mb.add(optionMenu);

	JMenuItem smoothpointItem = new JMenuItem("Smooth Points");
	optionMenu.add(smoothpointItem);

	// The smoothing point count reuses the integer prompt of thicknessLine with type 3.
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    thicknessLine(3);
		}
	    };
	smoothpointItem.addActionListener(l);

	JMenuItem smoothLineItem = TimePickerApp.is2DPick?new JMenuItem("Smooth Line Traverse"):
	    new JMenuItem("Smooth 2D Line");
	optionMenu.add(smoothLineItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    smoothLine();
		}
	    };
	smoothLineItem.addActionListener(l);

	JMenuItem undoSmoothLineItem = TimePickerApp.is2DPick?new JMenuItem("Undo Smooth Line Traverse"):
	    new JMenuItem("Undo Smooth 2DLine");
	optionMenu.add(undoSmoothLineItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    undoSmoothLine();
		}
	    };
	undoSmoothLineItem.addActionListener(l);

	optionMenu.addSeparator();

	JMenuItem colorLineItem = TimePickerApp.is2DPick?new JMenuItem("Line Traverse Color"):
	    new JMenuItem("2D Line Color");
	optionMenu.add(colorLineItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    colorLine(1);
		}
	    };
	colorLineItem.addActionListener(l);

	JMenuItem sizeLineItem = TimePickerApp.is2DPick?new JMenuItem("Line Traverse Thickness"):
	    new JMenuItem("2D Line Thickness");
	optionMenu.add(sizeLineItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    thicknessLine(1);
		}
	    };
	sizeLineItem.addActionListener(l);

	JMenuItem shotLineItem = new JMenuItem("Build Line Traverse From Shots");

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    shotLine();
		}
	    };
	// Building a line from shots or receivers is enabled only in 2D pick mode.
	shotLineItem.setEnabled(TimePickerApp.is2DPick);

	shotLineItem.addActionListener(l);

	JMenuItem receiverLineItem = new JMenuItem("Build Line Traverse From Receivers");

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    receiverLine();
		}
	    };
	receiverLineItem.setEnabled(TimePickerApp.is2DPick);

	receiverLineItem.addActionListener(l);

	relocateAllItem = new JMenuItem("Relocate All Picked Shots");

	// Relocation runs on the event thread, so the document's current shot is switched by one thread only.
	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    relocateAllPickedShots();
		}
	    };
	relocateAllItem.addActionListener(l);
	relocateAllItem.setEnabled(doc.shotReceiverOffset == 1 && doc.isOpen);

	JMenu upholeMenu = new JMenu("Uphole");

	JMenuItem loadUpholeItem = new JMenuItem("Load Uphole");
	upholeMenu.add(loadUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    loadUphole();
		}
	    };
	loadUpholeItem.addActionListener(l);

	JMenuItem addUpholeItem = new JMenuItem("Add Uphole");
	upholeMenu.add(addUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    addUphole();
		}
	    };
	addUpholeItem.addActionListener(l);

	JMenuItem importUpholeItem = new JMenuItem("Import ASCII File");
	upholeMenu.add(importUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    importAsciiUphole();
		}
	    };
	importUpholeItem.addActionListener(l);

	JMenuItem importSegyItem = new JMenuItem("Import SEGY File");
	upholeMenu.add(importSegyItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    importSegyUphole();
		}
	    };
	importSegyItem.addActionListener(l);

	upholeMenu.addSeparator();

	JMenuItem saveUpholeItem = new JMenuItem("Save Uphole As");
	upholeMenu.add(saveUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    saveUphole();
		}
	    };
	saveUpholeItem.addActionListener(l);

	upholeMenu.addSeparator();

	JMenuItem colorUpholeItem = new JMenuItem("Uphole Color");
	upholeMenu.add(colorUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    colorLine(2);
		}
	    };
	colorUpholeItem.addActionListener(l);

	JMenuItem sizeUpholeItem = new JMenuItem("Uphole Thickness");
	upholeMenu.add(sizeUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    thicknessLine(2);
		}
	    };
	sizeUpholeItem.addActionListener(l);

	upholeMenu.addSeparator();

	JMenuItem deleteUpholeItem = new JMenuItem("Remove All Upholes");
	upholeMenu.add(deleteUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    deleteAllUphole();
		}
	    };
	deleteUpholeItem.addActionListener(l);

	JMenuItem undoUpholeItem = new JMenuItem("Undo Remove");
	upholeMenu.add(undoUpholeItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    undoUphole();
		}
	    };
	undoUpholeItem.addActionListener(l);

	if (TimePickerApp.is2DPick)upholeMenu.addSeparator();

	JMenuItem projectUpholeItem = new JMenuItem("Project Uphole To 2D Line");
	// The projection item is added only in 2D pick mode.
	if (TimePickerApp.is2DPick) {
	    upholeMenu.add(projectUpholeItem);
	}

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    projectUphole();
		}
	    };
	projectUpholeItem.addActionListener(l);

	JMenu actionMenu = new JMenu("Export SEGY");
	mb.add(actionMenu);

	// Puts the plot in polygon-drawing EXPORT mode; Backspace or Delete removes the last vertex.
	JMenuItem exportItem = new JMenuItem("Select Shot / Receiver by Polygon");
	exportItem.setToolTipText("Using mouse to draw a polygon");
	actionMenu.add(exportItem);

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    onExport();
		}
	    };
	exportItem.addActionListener(l);

	JMenuItem exportItem2 = TimePickerApp.is2DPick?
	    new JMenuItem("Select Shot / Receiver by Line-Traverse"):
	    new JMenuItem("Select Shot / Receiver by 2D Line");

	l = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		}
	    };
	exportItem2.addActionListener(l);
    }

    /**
     * Redraws with the plot's current ID after a display flag changes.
     */
    private void newPlot() {
	newPlot(plotContainer.currentID);
    }

    public void newPlot(int selectedID) {
	plotContainer.currentID = selectedID;
        plotContainer.updatePlot();
    }

    /**
     * Tells the listener once, then drops the listener, the plot and the status bar before the
     * frame is released, so later forwarding calls reach no listener.
     */
    public void dispose() {
	if (shotMapListener != null)
	    shotMapListener.shotDialogClosed();
	shotMapListener = null;

	if (plotContainer != null)
	    plotContainer.dispose();
	plotContainer = null;

	statusBar = null;
	super.dispose();
	System.gc();
    }

    protected void finalize()  throws Throwable
    {
	super.finalize();

    }

    /**
     * Each of these forwarders passes the call to the listener when one is set and otherwise does
     * nothing.
     */
    public void applyFileAndShot(int ifile, int ishot) {
	if (shotMapListener != null)
	    shotMapListener.applyFileAndShot(ifile, ishot);
    }

    public void applyShot(int index) {
	if (shotMapListener != null)
	    shotMapListener.applyShot(index);
    }

    public void updateShotInfo() {
	if (shotMapListener != null)
	    shotMapListener.updateShotInfo();
    }

    public int relocateCurrentShot(float x, float y) {
	if (shotMapListener != null)
	    return shotMapListener.relocateCurrentShot(x, y);

	return -1;
    }

    /**
     * Passes the shot switch to the plot only while it still exists, since dispose() clears it.
     */
    public void shotSwitched(int Index , int preIndex){
	if (plotContainer != null)
	    plotContainer.switchShot(Index,preIndex);
    }  

    /**
     * Coordinates are rounded to two decimals: 123.456 becomes round(12345.6) = 12346, shown as
     * 123.46. The ID is shown only when shotID is not -1 and the box matching shotReceiverOffset
     * is checked (1 shots, 2 receivers); otherwise only the position is shown.
     */
    public void mouseMoved(float x, float y, int shotID) {
	x = Math.round(x * 100) / 100.0f;
	y = Math.round(y * 100) / 100.0f;
	String str = "Shot ID: ";
	if (doc.shotReceiverOffset == 2) str = "Receiver ID: ";

	if (shotID != -1 && ((shotBtn.isSelected() && doc.shotReceiverOffset == 1) ||
	    (receiverBtn.isSelected() && doc.shotReceiverOffset == 2) ))
	    str += shotID + " at (" + x + ", " + y + ")";
	else
	    str = "Position (" + x + ", " + y + ")";

	statusBar.setText(str);
    }

    /**
     * Reports a moved shot with both positions rounded to two decimals as above.
     */
    public void mouseMoved(float xOrig, float yOrig, float x, float y, int shotID) {
	xOrig = Math.round(xOrig * 100) / 100.0f;
	yOrig = Math.round(yOrig * 100) / 100.0f;
	x = Math.round(x * 100) / 100.0f;
	y = Math.round(y * 100) / 100.0f;

	String str = "Shot " + shotID + ": originally at (" + xOrig + ", " + yOrig + ") and currently moved to (" +
	    x + ", " + y + ")";

	statusBar.setText(str);
    }

    public void setMessage(String str) {
	statusBar.setText(str);
    }

    /**
     * Hides first, then disposes, which notifies the listener.
     */
    public void close() {
	setVisible(false);
	dispose();
    }

    /**
     * The first resize event is skipped; later ones let the plot recompute its bounds for the new
     * window size.
     */
    public void componentResized(ComponentEvent e) {
	if(firstTime) {
	    firstTime = false;
	    return;
	}

	 plotContainer.setNewBounds();
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    //===============================================================================================================
    //EVENT
    //===============================================================================================================

    private void onShot() {
	// Each View toggle flips its flag and rebuilds the plot with the current ID.
	onshot	= !onshot;

	System.out.println("ShotDialog 1289 onShot add a size dlog");
	if (onshot) {
	}
	newPlot();
    }

    private void onReceiver() {
	onreceiver  = !onreceiver;
	System.out.println("ShotDialog 1296 onReceiver add a size dlog");
	newPlot();
    }

    private void onMidpoint() {
	onmidpoint  = !onmidpoint;
	System.out.println("ShotDialog 1303 onReceiver add a size dlog");
	newPlot();
    }

    /**
     * Unlike the other toggles this redraws only the reference lines; if shots or receivers are
     * hidden, the flag and box are switched back off after that call.
     */
    private void onSRLine() {
	onsrline = !onsrline;
	plotContainer.setReferenceLine();
	if (!onshot || !onreceiver) {
	    onsrline = false;
	    linesrBtn.setSelected(false);
	}
    }

    /**
     * Points are cleared and the traverse redrawn when this tool is chosen again or another point
     * tool was last used; coming back from magnify or select keeps them. PROJECT, then MAGNIFY,
     * then PROJECT finds mouseType MAGNIFY and prevMouseType PROJECT, so nothing is cleared.
     */
    private void onProjectLine() {
	if (mouseType == PROJECT || prevMouseType != PROJECT) {
	    plotContainer.clearPoint();
            plotContainer.addLineTraverse();
        }
	mouseType = PROJECT;
	prevMouseType = PROJECT;
	loadLineItem.setEnabled(true);
	saveLineItem.setEnabled(true);
    }
 
     /**
      * Select leaves prevMouseType and the points alone, so the previous point tool can resume
      * with its points.
      */
     private void onSelect() {
	mouseType = SELECT;
	loadLineItem.setEnabled(false);
	saveLineItem.setEnabled(false);
    }

     /**
      * Export always starts a fresh polygon.
      */
     private void onExport() {
	plotContainer.clearPoint();
	mouseType = EXPORT;
	prevMouseType = EXPORT;
	loadLineItem.setEnabled(false);
	saveLineItem.setEnabled(false);
    }

     /**
      * Same keep-or-clear rule as the line tool, without redrawing a line.
      */
     private void onRelocate() {
	if (mouseType == RELOCATE || prevMouseType != RELOCATE)
	    plotContainer.clearPoint();
	mouseType = RELOCATE;
	prevMouseType = RELOCATE;
	loadLineItem.setEnabled(false);
	saveLineItem.setEnabled(false);
    }

    private void onMeasure() {
	// Same keep-or-clear rule, so switching to magnify and back keeps measured points.
	if (mouseType == MEASURE || prevMouseType != MEASURE)
            plotContainer.clearPoint();
	mouseType = MEASURE;
	prevMouseType = MEASURE;
	loadLineItem.setEnabled(false);
	saveLineItem.setEnabled(false);
    }

     /**
      * Magnify keeps collected points but clears the plot's temporary point.
      */
     private void magnify() {
	mouseType = MAGNIFY;
	loadLineItem.setEnabled(false);
	saveLineItem.setEnabled(false);
	plotContainer.clearTempPoint();
    }

    /**
     * Callbacks from the save-selected-shot dialog; finishing clears the polygon.
     */
    public void SaveSelectedShotFinished() {
	plotContainer.clearPoint();
    }
 
    /**
     * Stores the offset, then redraws the traverse with argument 1; the no-argument form below
     * redraws without changing offset.
     */
    public void SaveSelectedShotOffset(float d) {
	offset = d;
	plotContainer.addLineTraverse(1);
    }

    public void SaveSelectedShotOffset() {
	plotContainer.addLineTraverse();
    }

    public void statusUpdate(float v, String msg) {
	if (shotMapListener != null)
	    shotMapListener.statusUpdate(v, msg);
    }

    public void statusUpdate(float v) {
	if (shotMapListener != null)
	    shotMapListener.statusUpdate(v);
    }

    //===============================================================================================================
    //DISPLAY GEOMETRY
    //===============================================================================================================

    private void displayShotXYZ() {
	// Rows follow doc.shots order. Trace# is the 1-based first trace, start+1, and Channels the
	// inclusive count end-start+1: start 10 and end 57 give 11 and 48.
	int nShots = doc.shots.length;
	if (nShots == 0) return;

	String[] headers = {"Sqr#", "ID", "X", "Y", "Z", "Depth", "Trace#", "Channels"};
	String[] type    = {"Integer", "Float", "Float", "Float", "Float", "Integer", "Integer"};
	double[][] data = new double[nShots][7];
	for (int i = 0; i < nShots; ++i) {
	    Shot shot = doc.shots[i];
	    data[i][0] = shot.shotID;
	    data[i][1] = shot.x;
	    data[i][2] = shot.y;
	    data[i][3] = shot.z;
	    data[i][4] = shot.depth;
	    data[i][5] = shot.start+1;
	    data[i][6] = shot.end - shot.start + 1;
	}

	DataTable table = new DataTable(this, "Shot Information", headers, type, data, -nShots);
	table.setSize(700, 400);
	WindowUtil.show(this, table);
    }


    private void displayReceiverXYZ() {
	// One row per receiver holding id, x, y and z, in doc.receivers order.
	int nr = doc.receivers.length;
	if (nr == 0) return;

	String[] headers = {"Sqr#", "ID", "X", "Y", "Z"};
	String[] type    = {"Integer", "Float", "Float", "Float"};
	double[][] data = new double[nr][4];
	for (int i = 0; i < nr; ++i) {
	    Receiver r = doc.receivers[i];
	    data[i][0] = r.id;
	    data[i][1] = r.x;
	    data[i][2] = r.y;
	    data[i][3] = r.z;
	}

	DataTable table = new DataTable(this, "Receiver Information", headers, type, data, nr);
	table.setSize(500, 400);
	WindowUtil.show(this, table);
    }
    
    //===============================================================================================================
    //PRINT
    //===============================================================================================================
    private void printShotXYZ() {
	// The file is chosen before the empty check, so with no shots the chooser still appears but no
	// file is created. Each line is id, x, y and z separated by four spaces.
	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this, "Save Shot File", FileDialog.SAVE, "*.dat");
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	int nShots = doc.shots.length;
	if (nShots == 0) return;

	try {
	    FileOutputStream stream = new FileOutputStream(fileName);
	    PrintWriter  writer = new PrintWriter(stream);

	    for (int i = 0; i < nShots; ++i) {
		Shot shot = doc.shots[i];
		writer.println(shot.shotID + "    " + shot.x +"    " + shot.y+"    " +shot.z);
	    }
	    writer.flush();
	    writer.close();
	    stream.close();
	    JOptionPane.showMessageDialog(this, "Save shot has been completed", "Info",
					  JOptionPane.INFORMATION_MESSAGE);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, "Error: To save shot \n"+e, "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }


    private void printReceiverXYZ() {
	// Same format and order of checks as printShotXYZ, one line per receiver.
	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this, "Save Receiver File", FileDialog.SAVE, "*.dat");
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	int nReceiver = doc.receivers.length;
	if (nReceiver == 0) return;

	try {
	    FileOutputStream stream = new FileOutputStream(fileName);
	    PrintWriter  writer = new PrintWriter(stream);

	    for (int i = 0; i < nReceiver; ++i) {
		Receiver r = doc.receivers[i];
		writer.println(r.id + "    " + r.x + "    " + r.y + "    " + r.z);
	    }
	    writer.flush();
	    writer.close();
	    stream.close();
	    JOptionPane.showMessageDialog(this, "Save receiver has been completed", "Info",
					  JOptionPane.INFORMATION_MESSAGE);
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(this, "Error: To save receiver \n"+e, "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    private void display3D() {
	// Opens a 3D view of all shots and receivers scaled to the document's coordinate bounds.
	DisplayGeometry d = new DisplayGeometry(ShotDialog.this,doc.shots,doc.receivers,doc.getMinX(),
						doc.getMinY(),doc.getMinZ(),
						doc.getMaxX(),doc.getMaxY(),doc.getMaxZ());
	d.setSize(500, 400);
	WindowUtil.show(this, d);
    }
    //===============================================================================================================
    //PROJECT LINE FUNCTION
    //===============================================================================================================

    private void smoothLine() {
	// Works only in line-traverse mode with a line present; the smoothed line becomes current
	// while originalProjectLine stays as the undo target, and it is saved before being redrawn.
	if (mouseType != PROJECT || doc.projectLine == null)
	    return;

	doc.projectLine = plotContainer.smoothLine(doc.projectLine);
	doc.saveProjectLine(null, false);

        plotContainer.clearPoint();
	plotContainer.addLineTraverse();
    }

    private void undoSmoothLine() {
	// Restores the line kept in originalProjectLine, saves it and redraws.
	if (doc.originalProjectLine == null)
            return;

	doc.projectLine = doc.originalProjectLine;
	doc.saveProjectLine(null, false);

        plotContainer.clearPoint();
	plotContainer.addLineTraverse();
    }

    /**
     * Builds a line through every shot position, ordered along their best-fit direction by
     * sortToLine; the sorted line is also the undo target, so undoing a later smooth returns to
     * it.
     */
    private void shotLine() {
	int np = doc.shots.length;
        doc.projectLine = new float[np][2];
	for (int i = 0; i < np; ++i) {
	    Shot p = doc.shots[i];
	    doc.projectLine[i][0] = p.x;
	    doc.projectLine[i][1] = p.y;
	}
        sortToLine(doc.projectLine, np);
        doc.originalProjectLine = doc.projectLine;

	plotContainer.clearPoint();
	plotContainer.addLineTraverse();

        doc.saveProjectLine(this, true);
    }
	
    private void receiverLine() {
        // Same as shotLine but through every receiver position.
        int np = doc.receivers.length;
        doc.projectLine = new float[np][2];
	for (int i = 0; i < np; ++i) {
	    Receiver p = doc.receivers[i];
	    doc.projectLine[i][0] = p.x;
	    doc.projectLine[i][1] = p.y;
        }
        sortToLine(doc.projectLine, np);
        doc.originalProjectLine = doc.projectLine;

        plotContainer.clearPoint();
        plotContainer.addLineTraverse();

        doc.saveProjectLine(this, true);
    }

    private void removeLastPoint() {
	// Only the export polygon and the line traverse lose points from the keyboard; an empty point
	// list is left alone.
	if (mouseType != EXPORT && mouseType != PROJECT)
	    return;

	int np = plotContainer.points.size();
	if (np <= 0) return;

	plotContainer.points.removeElementAt(np-1);
	plotContainer.drawPointLine();
    }

    public void keyPressed(KeyEvent ke) {
	// Backspace or Delete removes the last point
	if (ke.getKeyCode() == KeyEvent.VK_BACK_SPACE  || ke.getKeyCode() == KeyEvent.VK_DELETE) {
	    removeLastPoint();
	}
    }

    public void keyReleased(KeyEvent ke) {}

    public void keyTyped(KeyEvent ke) {}

    //===============================================================================================================
    //UPHOLE LINE FUNCTION AND PARAMETERS
    //===============================================================================================================

    private void loadLine() {
	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this, "Load Line Traverse File",
                                                       FileDialog.LOAD, "*.dat");
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	// The line is loaded through the document; the plot redraws it at once only when the line tool
	// is active.
	doc.loadProjectLine(fileName);
	if (mouseType == PROJECT) {
	    plotContainer.clearPoint();
	    plotContainer.addLineTraverse();
	}
    }


    private void saveLine() {
	// Saving is allowed only while the line tool is active.
	if (mouseType != PROJECT)
	    return;

	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this,
                                                       TimePickerApp.is2DPick?"Save Line Traverse File":"Save 2D Line File",
						       FileDialog.SAVE, "*.dat");
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	doc.saveProjectLine(fileName);
    }

    private void loadUphole() {
	// Each uphole entry point creates the UpholeDoc on first use or points the existing one at
	// this dialog; Load and Add differ only in the flag passed to loadUphole.
	if (doc.upholeDoc == null)
	    doc.upholeDoc = new UpholeDoc(this);
	else
	    doc.upholeDoc.setUpholeDoc(this);

        doc.upholeDoc.loadUphole(true);
    }

    private void addUphole() {
	if (doc.upholeDoc == null)
            doc.upholeDoc = new UpholeDoc(this);
	else
	    doc.upholeDoc.setUpholeDoc(this);

	doc.upholeDoc.loadUphole(false);
    }

    private void importAsciiUphole() {
	if (doc.upholeDoc == null)
            doc.upholeDoc = new UpholeDoc(this);
	else
	    doc.upholeDoc.setUpholeDoc(this);

        doc.upholeDoc.importAsciiUphole();
    }

    private void importSegyUphole() {
	if (doc.upholeDoc == null)
            doc.upholeDoc = new UpholeDoc(this);
	else
	    doc.upholeDoc.setUpholeDoc(this);

        doc.upholeDoc.importSegyUphole();
    }

    private void removeUphole() {
	// Enters REMOVE_UPHOLE mode only when upholes exist; removal itself happens in
	// removeUphole(Vector).
	if (doc.upholeDoc == null || doc.upholeDoc.upholes == null) return;
	mouseType = REMOVE_UPHOLE;
    }

    public void removeUphole(Vector points) {
	// Removes the upholes selected by the given points and redraws the layer with the current
	// width and colour.
	if (doc.upholeDoc == null || doc.upholeDoc.upholes == null || doc.upholeDoc.upholes.length == 0)
	    return;

	doc.upholeDoc.removeUphole(points);
	doc.upholeDoc.drawUphole(plotContainer.upholeLayer, upholeWidth, upholeColor);
    }

    private void projectUphole() {
	// Needs loaded upholes and a line traverse; the projected result goes to a file chosen by the
	// user.
	if (doc.upholeDoc == null || doc.upholeDoc.upholes == null) return;

        if (doc.projectLine == null) {
	    JOptionPane.showMessageDialog(this, "No Line Traverse.", "Info",
                                          JOptionPane.INFORMATION_MESSAGE);

	    return;
        }

	TomoFileDialog fileDialog = new TomoFileDialog(ShotDialog.this, "Save Projected Uphole", FileDialog.SAVE,
						    "*_2d.uphole");
	String fileName = fileDialog.getFileName();
	if (fileName == null)
	    return;

	doc.upholeDoc.projectUphole(fileName, 1);
    }

    private void saveUphole() {
	if (doc.upholeDoc == null || doc.upholeDoc.upholes == null) return;

	doc.upholeDoc.saveUphole();
    }

    /**
     * type 1 edits the line colour and 2 the uphole colour; a cancelled chooser returns null and
     * changes nothing, otherwise the item is redrawn and all parameters are saved.
     */
    private void colorLine(int type) {
	String msg = null;
	Color  color = null;

	if (type == 1) {
	    msg = "Line Color";
	    color = lineColor;
	} else if (type == 2) {
	    msg = "Uphole Color";
	    color = upholeColor;
        }

	color = JColorChooser.showDialog(this, msg, color);
	if (color == null) return;

	if (type == 1) {
	    lineColor = color;
	    plotContainer.addLineTraverse();
        } else if (type == 2) {
	    upholeColor = color;
	    if (doc.upholeDoc != null)
		doc.upholeDoc.drawUphole(plotContainer.upholeLayer, upholeWidth, upholeColor);
	}
	saveParameters();
    }

    /**
     * type 1 sets line width, 2 uphole width, 3 the smoothing point count. The prompt repeats
     * until cancel or a non-negative integer: -3 or abc shows an error and re-prompts with that
     * text, 4 stores 4, redraws and saves. Zero is accepted.
     */
    private void thicknessLine(int type) {
	String msg = null;
	int thickness = 0;

	if (type == 1) {
	    msg = "Line Thickness";
	    thickness = lineWidth;
	} else if (type == 2) {
	    msg = "Uphole Thickness";
	    thickness = upholeWidth;
	} else if (type == 3) {
	    msg = "Number of Smooth Points";
	    thickness = smoothPoints;
	}
	String s = String.valueOf(thickness);

	while (true) {
	    s = (String)JOptionPane.showInputDialog(this,msg,msg,
                                                     JOptionPane.INFORMATION_MESSAGE,null, null, s);

	    /**Cancel has been clicked**/
	    if(s == null)
		break;

	    try {
		// Produce a NumberFormatException
		int ii = Integer.parseInt(s);
		if (ii < 0)
		    throw new Exception();

		thickness = ii;
	    } catch(Exception nfe) {
		String err = "Input Data, " + s + ", is invalid.";
		JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
		continue;
	    }

	    if (type == 1) {
		lineWidth = thickness;
		plotContainer.addLineTraverse();
	    } else if (type == 2) {
		upholeWidth = thickness;
		if (doc.upholeDoc != null)
		    doc.upholeDoc.drawUphole(plotContainer.upholeLayer, upholeWidth, upholeColor);
	    } else if (type == 3) {
		smoothPoints = thickness;
	    }
	    saveParameters();

	    break;
	}
    }

    private void undoUphole() {
	// Restores upholes from originalUpholes through copyUpholeData and redraws; nothing happens
	// when no originals are kept.
	if (doc.upholeDoc != null && doc.upholeDoc.originalUpholes != null) {
	    doc.upholeDoc.upholes = doc.upholeDoc.copyUpholeData(doc.upholeDoc.originalUpholes);
	    doc.upholeDoc.drawUphole(plotContainer.upholeLayer, upholeWidth, upholeColor);
	}
    }

    private void deleteAllUphole() {
	// After confirmation both current and original upholes are dropped, so Undo Remove has nothing
	// to restore, and the plot's uphole layer is emptied.
	if (doc.upholeDoc == null || doc.upholeDoc.upholes == null) return;

	String msg = "Are you sure you want to delete all Upholes?";
	int reply = JOptionPane.showConfirmDialog(this,
                                                  msg,
                                                  "Delete",
                                                  JOptionPane.YES_NO_OPTION);
	if (reply != JOptionPane.YES_OPTION) return;

	doc.upholeDoc.upholes = null;
	doc.upholeDoc.originalUpholes = null;
	plotContainer.upholeLayer.removeAllShapes();
    }

    private String getParmFileName() {
        // The parameter file path comes from FileNameManager with this suffix; a null result skips
        // both saving and loading.
        return FileNameManager.getFileName("_picker_line.parm");
    }

    private void saveParameters() {
	// Writes one name-value line per setting, colours as red, green and blue; write errors are
	// ignored.
	String fileName = getParmFileName();
	if (fileName == null) return;

	try {
	    PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));

	    writer.println("Line_Smooth_Points  " + smoothPoints);
	    writer.println("Line_Width  " + lineWidth);
	    writer.println("Line_Color  " + lineColor.getRed() + "  " + lineColor.getGreen() + "  " +
			   lineColor.getBlue());
	    writer.println("Uphole_Width  " + upholeWidth);
	    writer.println("Uphole_Color  " + upholeColor.getRed() + "  " + upholeColor.getGreen() + "  " +
			   upholeColor.getBlue());

	    writer.flush();
	    writer.close();
	} catch (Exception e) {
	}
    }


    /**
     * Names match ignoring case and unknown names are skipped. Any exception, such as from a blank
     * line or a non-numeric value, ends reading and keeps the values read before it: Line_Width 3
     * followed by a bad Line_Color line leaves lineWidth 3 and lineColor unchanged.
     */
    private void loadParameters() {
	String fileName = getParmFileName();
	if (fileName == null) return;

	File file = new File(fileName);
	if (!file.exists())
	    return;

	try {
	    BufferedReader reader = new BufferedReader(new FileReader(fileName));
	    String line = null;

	    while ((line = reader.readLine()) != null) {
		StringTokenizer tokenizer = new StringTokenizer(line); 
		String name = tokenizer.nextToken();
		String data = tokenizer.nextToken();

		if (name.compareToIgnoreCase("Line_Smooth_Points") == 0) {
		    smoothPoints = Integer.parseInt(data);
		} else if (name.compareToIgnoreCase("Line_Width") == 0) {
		    lineWidth = Integer.parseInt(data);
		} else if (name.compareToIgnoreCase("Line_Color") == 0) {
		    int r = Integer.parseInt(data);
		    data = tokenizer.nextToken();
		    int g = Integer.parseInt(data);
		    data = tokenizer.nextToken();
		    int b = Integer.parseInt(data);
		    lineColor = new Color(r, g, b);
		} else if (name.compareToIgnoreCase("Uphole_Width") == 0) {
		    upholeWidth = Integer.parseInt(data);
		} else if (name.compareToIgnoreCase("Uphole_Color") == 0) {
		    int r = Integer.parseInt(data);
		    data = tokenizer.nextToken();
		    int g = Integer.parseInt(data);
		    data = tokenizer.nextToken();
		    int b = Integer.parseInt(data);
		    upholeColor = new Color(r, g, b);
		}
	    }

	    reader.close();
	} catch (Exception e) {
	}
    }

    /**
     * Orders points along their least-squares direction: slope b = lxy / lxx, direction (cos, sin)
     * = (1, b) / sqrt(1+b*b), and each key is a point's projection relative to the document
     * minimum. With minimum (0,0), points (0,0), (2,2), (1,1) give b 1 and keys 0, 2.83, 1.41,
     * sorting to (0,0), (1,1), (2,2).
     */
    private void sortToLine(float[][] data, int np) {
	// First, compute b the slope of a least-squares approximation to the data fit by
	// a straight line
	float b = 0;
	float xx = 0;
	float yy = 0;
	float lxx = 0;
	float lxy = 0;

	for (int i = 0; i < np; ++i) {
	    xx += data[i][0];
	    yy += data[i][1];
        }

        xx /= np;
	yy /= np;

	for (int i = 0; i < np; ++i) {
	    lxx += (data[i][0] - xx) * (data[i][0]-xx);
	    lxy += (data[i][0] - xx) * (data[i][1] - yy);
	}

	// When x barely varies (lxx below 0.001) the slope is unusable, so points are ordered by y
	// instead.
	if (lxx < 0.001f) {
	    // Sort according y
	    float[] temp = new float[np];
	    for (int i = 0; i < np; ++i) temp[i] = data[i][1];
	    quicksort(data, temp, 0, np-1);
	    return;
	}

	b = lxy / lxx;

	// The origin shifts every key by the same amount, so it does not change the order.
	float x0 = doc.getMinX();
	float y0 = doc.getMinY();

	double sin = b / Math.sqrt(1+b*b);
	double cos = 1.0 / Math.sqrt(1+b*b);
	float x, y;
	float[] temp = new float[np];
	for (int i = 0; i < np; ++i) {
	    x = data[i][0] - x0;
	    y = data[i][1] - y0;
	    temp[i] = (float)(x*cos + y*sin);
        }
	
	quicksort(data, temp, 0, np-1);
    }

    /**
     * Sorts keys xx between lo and hi ascending around a middle-element pivot, swapping the
     * matching data rows at each exchange so every row keeps its key.
     */
    private void quicksort(float[][] data, float[] xx, int lo, int hi) {
        int i = lo, j = hi;

        // comparison element
        float x = xx[(lo+hi)/2];

        do {    
	    while (xx[i] < x) i++; 
	    while (xx[j] > x)  j--;

	    if (i<= j) {
                // exchange
                float temp = xx[i]; xx[i] = xx[j]; xx[j] = temp;
                temp = data[i][0]; data[i][0] = data[j][0]; data[j][0] = temp;
                temp = data[i][1]; data[i][1] = data[j][1]; data[j][1] = temp;
		i++; j--;
            }
        } while(i <= j);

        // recursion
        if (lo < j) quicksort(data, xx, lo, j);
        if (i < hi) quicksort(data, xx, i, hi);
    }

    private void loadMultiProject(ArrayList<String> multiProjects) {
	// Resets the combined bounds, then reads each project in list order into its own
	// GeometryShotData tagged with its list index; receivers from all projects go into one map.
	xMin = Float.POSITIVE_INFINITY;
        xMax = Float.NEGATIVE_INFINITY;
        yMin = Float.POSITIVE_INFINITY;
        yMax = Float.NEGATIVE_INFINITY;

	try {
	    shotList = new ArrayList<GeometryShotData>();
	    receivers = new HashMap<Integer,GeometryReceiverData>();

	    GeometryShotData data;
	    int nf = multiProjects.size();
	    for (int i = 0; i < nf; ++i) {
		data = new GeometryShotData();
		data.ifile = i;
		shotList.add(data);

		String name = multiProjects.get(i);
		loadProject(name, data, receivers);
	    }
        } catch (Exception e) {
	    // Any failure drops all multi-project shot and receiver data, including projects already
	    // read.
	    shotList = null;
	    receivers = null;
	    e.printStackTrace();
	    JOptionPane.showMessageDialog(this, "Error to read geometry file.\n" + e.getMessage(), "Error",
					  JOptionPane.ERROR_MESSAGE);
	}
    }

    private void loadProject(String name, GeometryShotData shots,
			     HashMap<Integer,GeometryReceiverData> receivers) throws Exception {
	// Reads a .rec and a .shot file named from the project name; each starts with a count and four
	// floats that are skipped. Receiver records are 16 bytes with id, x, y at offsets 0, 4, 8;
	// shot records are 36 bytes with id at 0 and x, y at 20 and 24.
	String recFileName = FileNameManager.getFileName(name, ".rec");
	String shotFileName = FileNameManager.getFileName(name, ".shot");
	byte[] byteBuf = new byte[36];

	RandomAccessFile receiverFile = new RandomAccessFile(recFileName, "r");
	int receiverCount = receiverFile.readInt();
	receiverFile.readFloat();
	receiverFile.readFloat();
	receiverFile.readFloat();
	receiverFile.readFloat();
	for (int i = 0; i < receiverCount; ++i) {
	    receiverFile.read(byteBuf, 0, 16);
	    int id = ByteUtil.getInt(byteBuf, 0);
	    float x = ByteUtil.getFloat(byteBuf, 4);
	    float y = ByteUtil.getFloat(byteBuf, 8);

	    // The first project to list a receiver id keeps its position; later duplicates still widen
	    // the bounds.
	    if (!receivers.containsKey(id))
		receivers.put(id, new GeometryReceiverData(x, y));

	    if (xMin > x) xMin = x;
	    if (xMax < x) xMax = x;
	    if (yMin > y) yMin = y;
	    if (yMax < y) yMax = y;
            }

	receiverFile.close();

	RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
	int shotCount = shotFile.readInt();
	shotFile.readFloat();
	shotFile.readFloat();
	shotFile.readFloat();
	shotFile.readFloat();

	float minShotX = Float.POSITIVE_INFINITY;
	float maxShotX = Float.NEGATIVE_INFINITY;
	float minShotY = Float.POSITIVE_INFINITY;
	float maxShotY = Float.NEGATIVE_INFINITY;
	int[] ids = new int[shotCount];
	float[] xx = new float[shotCount];
	float[] yy = new float[shotCount];

	for (int i = 0; i < shotCount; ++i) {
	    shotFile.read(byteBuf, 0, 36);

	    int shotID = ByteUtil.getInt(byteBuf, 0);
	    float x = ByteUtil.getFloat(byteBuf, 20);
	    float y = ByteUtil.getFloat(byteBuf, 24);

	    ids[i] = shotID;
	    xx[i] = x;
	    yy[i] = y;

	    if (minShotX > x) minShotX = x;
	    if (maxShotX < x) maxShotX = x;
	    if (minShotY > y) minShotY = y;
	    if (maxShotY < y) maxShotY = y;
	}

	shotFile.close();

	// Per-project shot bounds are kept on the shot data, then folded into the combined bounds.
	shots.id = ids;
	shots.x = xx;
	shots.y = yy;
	shots.xmin = minShotX;
	shots.xmax = maxShotX;
	shots.ymin = minShotY;
	shots.ymax = maxShotY;

	if (xMin > minShotX) xMin = minShotX;
        if (xMax < maxShotX) xMax = maxShotX;
        if (yMin > minShotY) yMin = minShotY;
        if (yMax < maxShotY) yMax = maxShotY;
    }

    public void saveSegy(Vector points) {
	// A polygon needs at least three points; the save dialog also gets the multi-project lists,
	// which are null when no project list was given.
	if (points.size() < 3) return;

	SaveSelectedShotDialog d = new SaveSelectedShotDialog(this, doc, points, this,
							      multiProjects, shotList, receivers);
	d.pack();
	WindowUtil.show(this, d, 0.1f, 0.1f);
    }

    public void exit() {}
    
    /**
     * The dialog is shown first and this one registered as its property listener afterwards.
     */
    public void updateSymbolsSize(){
	SymbolThicknessDialog d = new SymbolThicknessDialog(this);
	d.pack();
	WindowUtil.show(this, d);
	d.addPropertyChangeListener(this);
    }

    /**
     * Only SymbolSizeUpdate acts: it sends the current shot, receiver and midpoint sizes to the
     * plot.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String prop_name = evt.getPropertyName(); 
        evt.getNewValue();

	 if (prop_name.equals("SymbolColorUpdate")) {
             // nothing to do for colour updates
        } else if (prop_name.equals("SymbolSizeUpdate")) {  
            SymbolSizeUpdate();
        }	
    }
    private void SymbolSizeUpdate(){
	 plotContainer.SymbolSizeUpdate(shotSize,receiverSize,midPtrSize);
    }
}
