/*
 * Hosts a 3D view of first-break picks and keeps it in step with a 2D time picker frame, which
 * holds the seed picks the user makes by hand. Events from the viewer, such as slice moves, seed
 * stepping and surface requests, are routed to the time picker, while commands go to the viewer as
 * ActionEvents whose command string names the operation. Seed flags and seed trace ids come from
 * the "_pp.pick" file derived from the project name, and auto picks live in an ".auto" file whose
 * path is kept as the commit button's action command. The hasShot and hasOffset flags decide which
 * auto-pick buttons are enabled, and isStopped blocks further updates once the window has closed.
 * Moveout values must be read from the SEG-Y file before any seeds are loaded.
 */
package com.torvatec.powerpick;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.powerpick.actions.OpenProject;
import com.torvatec.powerpick.actions.ProjectDialog;
import com.torvatec.powerpick.actions.ScaleViewAction;
import com.torvatec.powerpick.calculateFirstBreak.CalculateFirstBreak;
import com.torvatec.powerpick.calculateFirstBreak.MatchNeighborPick;
import com.torvatec.powerpick.viewer3D.Viewer;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.tomoplus.timepicker.TimePickerFrame;
import com.torvatec.tomoplus.timepicker.TrackerParameterDialog;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecFormatter;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Passes itself as the PowerPickListener to the first-break calculators so they can report
 * progress, pick data and icon states back to this window.
 */
public class PowerPickApp extends JFrame
	implements ComponentListener,
	PropertyChangeListener,
	PowerPickListener {

    private StatusBar statusBar;
    private PowerPickMenu menus;
    private TimePickerFrame timePickFrame;
    private String projectFileName;
    private String orgSegyFileName;
    private String segyFileName;
    private String mapFileName;
    /**
     * Normally "<project>_pp.pick", set through setProjectFileName; the auto-pick file name is
     * built by replacing its last extension with ".auto".
     */
    private String pickFileName;
    /**
     * Inbound listener of the viewer; the event source carries the payload and the id carries a
     * type code (13 for deletePicks, visible and colormap).
     */
    private ActionListener to3dViewer;
    private SEGYHeaderMap segyMap;
    /**
     * Four moveout values read from the SEG-Y file by updateTimePicker; null until then, and
     * passed in index order 0..3 to the document's trace methods.
     */
    private float[] moveouts;

    /**
     * Toolbar buttons 0..2 start auto-picking with option 0 (shot seeds), 1 (offset seeds) or 2
     * (both).
     */
    private JButton[] fullpick;
    /**
     * Its action command stores the path of the current auto-pick file, set by setFirstBreak and
     * read when committing or deleting.
     */
    private JButton commitpick;
    
    /**
     * Together with numOffset this sizes the id grids as [numOffset][numShots]; both stay 0 until
     * setDataDimension or setOffsetCount.
     */
    private int numShots = 0;
    private int numOffset = 0;

    private Viewer viewer = null;
    /**
     * Set only by main; when true, exit ends the JVM.
     */
    private static boolean asStandAlone = false;
    /**
     * Set by exit; updateTimePicker and setFirstBreak return at once when it is true.
     */
    private boolean isStopped = false;

    /**
     * Index of the seed that was last visited; -1 means the next step starts from the first seed.
     */
    private int currentSeedIndex = -1;
    /**
     * Used directly as the row of the pick-info array: 0 for shot seeds, 1 for offset seeds.
     */
    private int seedShotType = 0;

    private boolean hasShot = false;
    private boolean hasOffset = false;

    /**
     * Width is the screen width minus 140, capped at 980, and height is 90% of the screen; on a
     * 1920x1080 screen that gives 980x972.
     */
    public PowerPickApp() {
	super();
	// Heavyweight popups keep menus from being hidden behind heavyweight drawing surfaces in the
	// viewer.
	JPopupMenu.setDefaultLightWeightPopupEnabled(false);
	ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
	if (iconImage != null) {
	    setIconImage(iconImage.getImage());
	}

	setTitle("Volume Picker");
	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	int widthTLFrame = 140;
	double w = size.getWidth() - widthTLFrame;
	double h = size.getHeight() * 0.9;
	if (w > 980) {
	    w = 980;
	}
	this.setSize((int) w, (int) h);
	// Closing the window goes through exit so that geometry and scale are saved.
	WindowListener window = new WindowAdapter() {
	    @Override
	    public void windowClosing(WindowEvent e) {
		exit();
	    }
	};
	addWindowListener(window);
	this.addComponentListener(this);
	menus = new PowerPickMenu(this);
	this.setJMenuBar(menus);
	statusBar = new StatusBar();
	getContentPane().add(statusBar, BorderLayout.SOUTH);
	// Must run after statusBar exists, because the Viewer is built with getStatusBar().
	setAdapter();
    }

    /**
     * Takes the size of the 2D frame and moves to its right edge only when the screen is more than
     * twice as wide as that frame; with a 2560 screen and a 1200 frame, 2560 > 2400, so it moves.
     */
    public PowerPickApp(TimePickerFrame frame2d) {
	this();
	timePickFrame = frame2d;
	this.setSize(frame2d.getSize());
	Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	if (size.width > 2 * frame2d.getSize().width) {
	    this.setLocation(frame2d.getLocationOnScreen().x + frame2d.getSize().width, frame2d.getLocationOnScreen().y);
	}
    }

    public Frame getFrame() {
	return this;
    }

	/**
	 * delete manual picks or auto picks from pick files.
	 * @param isSeed true to delete the seeds, false to delete the auto picks
	 */
    private void removePicks(boolean isSeed) {
	try {
	    Vector<int[]> shotPick = new Vector<int[]>();
	    Vector<int[]> offsetPick = new Vector<int[]>();
	    // Each flagged shot or offset in the returned rows has one seed-id array in shotPick or
	    // offsetPick, in flag order, so the index below advances only on flagged entries.
	    boolean[][] pickInfo = PickRegister.readPickInfo(pickFileName, shotPick, offsetPick);
	    if (pickInfo == null) {
		return;
	    }
	    boolean[] shotInfo = pickInfo[0];
	    boolean[] offsetInfo = pickInfo[1];

	    // ids[i][j] is the trace id at offset i and shot j; data uses the same layout and comes
	    // from the committed auto-pick file.
	    int[][] ids = MatchNeighborPick.readTraceIds(segyFileName, this);
	    float[][] data = PickRegister.loadFullPick(new File(commitpick.getActionCommand()));
	    int index = 0;
	    // No auto-pick grid means there is nothing to strip when removing auto picks.
	    if (data == null && !isSeed) {
		return;
	    } else if (data == null && isSeed) {
		// delete seeds on shot
		deleteSeeds(shotInfo, offsetInfo, ids, offsetPick);
	    } else if (isSeed) {
		// The grid is dropped so that, for seed removal, only seeds are cleared and no pick data
		// is written back below.
		data = null;
		deleteSeeds(shotInfo, offsetInfo, ids, offsetPick);

	    } else {
		// Keeps only seed traces and marks every other cell -1000. In the first pass, a flagged
		// offset row keeps ids in its seed list; an unflagged row keeps only columns of flagged
		// shots.
		for (int i = 0; i < data.length; i++) {
		    if (offsetInfo[i]) {
			int[] seeds = offsetPick.get(index);
			for (int j = 0; j < data[i].length; j++) {
			    if (!PickRegister.findMatchIndex(ids[i][j], seeds)) {
				data[i][j] = -1000;
			    }
			}
			index++;
		    } else {
			for (int j = 0; j < shotInfo.length; j++) {
			    if (!shotInfo[j]) {
				data[i][j] = -1000;
			    }
			}
		    }
		}
		// The second pass walks shot columns and uses shotPick from its first entry, so a cell in
		// both a flagged shot and a flagged offset survives only if its id is in both seed lists.
		index = 0;
		for (int j = 0; j < data[0].length; j++) {
		    if (shotInfo[j]) {
			int[] seeds = shotPick.get(index);
			for (int i = 0; i < data.length; i++) {
			    if (!PickRegister.findMatchIndex(ids[i][j], seeds)) {
				data[i][j] = -1000;
			    }
			}
			index++;
		    } else {
			for (int i = 0; i < offsetInfo.length; i++) {
			    if (!offsetInfo[i]) {
				data[i][j] = -1000;
			    }
			}
		    }
		}
	    }
	    try {
		if (data != null) {
		    // The stripped grid goes through setPickData, which writes it into the time picker
		    // document.
		    Pick3dEvent event = new Pick3dEvent(data, null, ids);
		    setPickData(event);
		}
	    } catch (Exception e) {
		if (!isClosed()) {
		    statusUpdate(0f, " Error, in committing auto picks!");
		}
	    }

	    // Removing seeds clears the pick info file; removing auto picks deletes the .auto file and
	    // the committed file.
	    if (isSeed) {
			// remove pick info and seeds on shot
		PickRegister.cleanPickInfo(getProjectFileName());
	    } else {
		deleteAutoPickFiles();
	    }

	} catch (Exception e1) {
	    statusUpdate( " Error, " + e1.getMessage());
	}
    }

    /**
     * Marks as flagged every shot that holds a trace id from any offset seed list, so removing
     * seeds from those shots also clears the offset seeds; shotInfo is changed in place. It then
     * tells the viewer to delete the seed layer (type 4) and returns the picker to shot gather 0.
     */
    private void deleteSeeds(boolean[] shotInfo,
	    boolean[] offsetInfo, int[][] ids, Vector<int[]> offsetPick)
	    throws Exception {
	int index = 0;

	for (int i = 0; i < offsetInfo.length; i++) {
	    if (offsetInfo[i]) {
		int[] seeds = offsetPick.get(index);
		for (int j = 0; j < shotInfo.length; j++) {
		    if (PickRegister.findMatchIndex(ids[i][j], seeds)) {
			shotInfo[j] = true;
		    }
		}
		index++;
	    }
	}

	((TimePickerDoc) timePickFrame.getDocument()).removeSeedsFromShot(shotInfo);
	to3dViewer.actionPerformed(new ActionEvent(new Integer(4),
		13, "deletePicks"));
	timePickFrame.app.getPickerView().updateShotOffset(1, 0);

    }

	/**
	 * delete automatic picks from *.auto file
	 */
    private void deleteAutoPickFiles() {
	// delete pick file
	String pick3dFile = PickRegister.getFileName(pickFileName, ".auto");
	File file = new File(pick3dFile);

	if (file.exists()) {
	    // File.delete reports failure by returning false rather than throwing, so a file that
	    // stays in place is not reported.
	    for (int i = 0; i < 2; i++) {
		file.delete();
	    }
	}

	// The committed auto-pick file is the path stored on the commit button.
	file = new File(commitpick.getActionCommand());
	if (file.exists()) {
	    for (int i = 0; i < 2; i++) {
		file.delete();
	    }
	}
    }

    private void setAdapter() {
	viewer = new Viewer(getFrame(), this.getStatusBar());
	// VSposition carries an int[] ijk in source[0]; id 1 selects a shot gather using ijk[1], any
	// other id selects an offset gather using ijk[0]. Seedposition uses the id's sign as the
	// direction, and Seedtype switches the seed row and restarts stepping.
	viewer.setOutListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		String cm = e.getActionCommand();
		if (cm.equals("VSposition")) {
		    Object[] obj = (Object[]) e.getSource();
		    int[] ijk = (int[]) obj[0];
		    updateTimePicker(e.getID(), (e.getID() == 1) ? ijk[1]
			    : ijk[0]);
		} else if (cm.equals("DeletePick")) {
		    // no action needed
		} else if (cm.equals("Surface")) {
		    // obtain the point value
		    Point3f point = (Point3f) e.getSource();
		    constructSurface(point);
		} else if (cm.equals("Seedposition")) {
		    goSeedPosition(e.getID());
		} else if (cm.equals("Seedtype")) {
		    seedShotType = e.getID();
		    currentSeedIndex = -1; // reset to start
		}
	    }
	});
	JToolBar toolBar = viewer.getToolBar();
	fullpick = new JButton[3];
	// Buttons are taken by position 0..3 from the viewer toolbar, and the casts require those
	// components to be JButtons.
	fullpick[0] = (JButton) toolBar.getComponent(0);
	fullpick[0].setEnabled(false);
	fullpick[0].addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		// Only shot-seed picking saves the time picker's picks before it starts; for
		// "a/line_pp.pick" the target is "a/line_pp.auto".
		int option = 0;
		((TimePickerDoc) timePickFrame.getDocument()).savePicks();

		int p = PowerPickApp.this.getPickFileName().lastIndexOf(".");
		String pickName = PowerPickApp.this.getPickFileName().substring(0, p) + ".auto";

		setFirstBreak(pickName, true, option);
	    }
	});

	fullpick[1] = (JButton) toolBar.getComponent(1);
	fullpick[1].setEnabled(false);
	fullpick[1].addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		int option = 1;
		int p = PowerPickApp.this.getPickFileName().lastIndexOf(".");
		String pickName = PowerPickApp.this.getPickFileName().substring(0, p) + ".auto";
		setFirstBreak(pickName, true, option);
	    }
	});

	fullpick[2] = (JButton) toolBar.getComponent(2);
	fullpick[2].setEnabled(false);
	fullpick[2].addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		int option = 2;
		int p = PowerPickApp.this.getPickFileName().lastIndexOf(".");
		String pickName = PowerPickApp.this.getPickFileName().substring(0, p) + ".auto";
		setFirstBreak(pickName, true, option);
	    }
	});

	commitpick = (JButton) toolBar.getComponent(3);
	commitpick.setEnabled(false);
	commitpick.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
		commitPickAction();
	    }
	});
	// Toolbar goes at the top and the viewer panel fills the centre, above the status bar added in
	// the constructor.
	getContentPane().add(toolBar, BorderLayout.NORTH);
	getContentPane().add(viewer.getVPanel(), BorderLayout.CENTER);

	// listener for sending commands to the 3D viewer
	to3dViewer = viewer.getInListener();
    }

	/**
	 * go to next/previous manual seed
	 * @param plusminus positive for the next seed, otherwise the previous one
	 */
    private void goSeedPosition(int plusminus) {
	// Uses the gather codes of updateTimePicker: 1 for a shot gather, 0 for an offset gather.
	int shotOffset = 1;
	if (seedShotType != 0) {
	    shotOffset = 0;
	}

	try {
	    boolean[][] pick = PickRegister.readPickInfo(pickFileName, null, null);
	    if (pick == null) {
		return;
	    }
	    int lastIndex = 0;
	    // Forward step: moves to the first flagged index above the current one, or to the first
	    // flagged index if none was visited. With flags at 2, 5 and 9, index 5 moves to 9 and 9
	    // stays at 9.
	    if (plusminus > 0) {
		for (int i = 0; i < pick[seedShotType].length; i++) {
		    if (pick[seedShotType][i]) {
			if (currentSeedIndex < 0) {
			    currentSeedIndex = i;
			    break;
			} else if (currentSeedIndex < i) {
			    currentSeedIndex = i;
			    break;
			}
		    }
		}
	    } else {
		// Backward step: scans upward, remembering the last flagged index below the current one,
		// and jumps to it when the current index is reached. With flags at 2, 5 and 9, index 9
		// moves to 5.
		for (int i = 0; i < pick[seedShotType].length; i++) {
		    if (pick[seedShotType][i]) {
			if (currentSeedIndex < 0) {
			    currentSeedIndex = i;
			    break;
			} else if (currentSeedIndex == i) {
			    currentSeedIndex = lastIndex;
			    break;
			} else if (currentSeedIndex > i) {
			    lastIndex = i;
			}
		    }
		}
	    }

	    // Stays -1 only when no entry in the chosen row is flagged, so nothing is shown.
	    if (currentSeedIndex >= 0) {
		updateTimePicker(shotOffset, currentSeedIndex);
		to3dViewer.actionPerformed(new ActionEvent(
					new Integer(currentSeedIndex),
					shotOffset, "seedcolor"));
	    }
	} catch (Exception e1) {
	    Debug.logger.severe(e1.getMessage());
	}

    }

    /**
     * Reloads the auto-pick file named on the commit button, which fills ids, and writes the grid
     * and moveouts through setPickData. The commit button is disabled afterwards whether or not
     * the update worked.
     */
    private void commitPickAction() {
	String file = commitpick.getActionCommand();
	if (!(new File(file)).exists()) {
	    return;
	}
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	CalculateFirstBreak fb = new CalculateFirstBreak();
	fb.setPowerPickListener(this);
	fb.setListener(to3dViewer);
	// Sized from the stored dimensions; zero-sized if setDataDimension was never called.
	int[][] ids = new int[numOffset][numShots];
	try {
	    float[][] data = fb.updatePicks(file, segyFileName, ids);
	    setPickData(new Pick3dEvent(data, moveouts, ids));
	} catch (Exception e) {
	    if (!isClosed()) {
		statusUpdate(0f, " Error, in committing auto picks!");
	    }
	}
	setCursor(Cursor.getDefaultCursor());
	commitpick.setEnabled(false);

    }

	/**
	 * calculate auto picks in a background thread, show them in the 3D view
	 * and ask whether to commit them
	 */
    private void constructSurface(Point3f point) {
	statusUpdate( 5, " Wait, calculating auto picks...");
	new Thread("PickThread") {
	    public void run() {
		try {
		    // source[2] holds the float[][] pick grid; the whole array is shown in the viewer as a
		    // first-break layer before the user is asked to commit.
		    Object[] source = MatchNeighborPick.calculate(
							    getSegyFileName(), getPickFileName(),
							    PowerPickApp.this,
							    (TimePickerDoc) timePickFrame.getDocument());
		    int id = 0;
		    to3dViewer.actionPerformed(new ActionEvent(
						source, id, "firstbreakLayer"));
		    int reply = JOptionPane.showConfirmDialog(
				    PowerPickApp.this,
				    "Do you want to commit new picks?");
		    if (reply == JOptionPane.YES_OPTION) {
			float[][] picks = (float[][]) source[2];
			int[][] ids = MatchNeighborPick.readTraceIds(
						getSegyFileName(), PowerPickApp.this);
			// When the trace ids cannot be read, the picks are shown but not committed.
			if (ids != null) {
			    setPickData(new Pick3dEvent(picks, moveouts, ids));
			}
		    }
		} catch (Exception e) {
		    statusUpdate(0f, e.getMessage());
		    Debug.logger.severe(e.getMessage());
		    Debug.printStackTrace(e);
		}
	    }
	}.start();

    }

    /**
     * With both indices negative, read the moveout parameters from the SEG-Y file
     * and display the picks in shot gather view/offset gather view if available;
     * otherwise show the given shot or offset gather in the time picker.
     * @see #updatePicks(TimePickerDoc)
     */
    public void updateTimePicker(int ix, int iy) {
	float[] seeds = null;
	if (isStopped) {
	    return;
	}
	if (ix < 0 && iy < 0) {
	    // -999 is the code for building auto picks from the seeds through constructSurface.
	    if (ix == -999) {
		constructSurface(null);
		return;
	    }
	    // read the moveout parameters
	    try {
		// Byte 3400 lies in the SEG-Y binary header; readFloat reads big-endian values, stored in
		// the order 2, 3, 0, 1. If the file cannot be opened, moveouts keeps its previous value.
		RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");
		segyFile.seek(3400);
		moveouts = new float[4];
		moveouts[2] = segyFile.readFloat();
		moveouts[3] = segyFile.readFloat();
		moveouts[0] = segyFile.readFloat();
		moveouts[1] = segyFile.readFloat();
		segyFile.close();
	    } catch (IOException e) {
		Debug.logger.severe(e.getMessage());
	    }
	    // exit may have run while the file was being read.
	    if (isStopped) {
		return;
	    }
	    // Standalone, the seeds are the picks of the time picker's project that the pick file
	    // ("<project>_pp.pick") belongs to: its picker opens here and takes the project over.
	    if (timePickFrame == null) {
		// Requires a pick file name that contains "_pp.pick"; "/d/line1_pp.pick" opens
		// "/d/line1.prj". Otherwise lastIndexOf returns -1 and substring throws.
		timePickFrame = TimePickerFrame.createApp((String) null);
		timePickFrame.app.open(pickFileName.substring(0, pickFileName.lastIndexOf("_pp.pick")) + ".prj", 0);
		TimePickerDoc doc = (TimePickerDoc) timePickFrame.getDocument();
		setProjectFileName(doc.projectFileName);
		setDataDimension(doc.getShotCount(), doc.numOffset);
		setSEGYHeaderMap(doc.segyMap);
		timePickFrame.app.getPickerView().setPowerPicker(this);
	    }
	    // load the picks
	    updatePicks((TimePickerDoc) timePickFrame.getDocument());
	} else if (timePickFrame != null) {
	    if (!timePickFrame.isVisible()) {
			// show the window, if shown for the first time
		timePickFrame.setVisible(true);
	    }
	    timePickFrame.requestFocus();
		// go to the shot (1) or offset (0) gather
		if (ix == 1) {
			timePickFrame.app.getPickerView().updateShotOffset(
					1, iy);
		} else if (ix == 0) {
			timePickFrame.app.getPickerView().updateShotOffset(
					3, iy);
		}
	}
    }

	/**
	 * read pick files and display the picks in the corresponding shot gather/offset gather.
	 * @param doc
	 */
    private void updatePicks(TimePickerDoc doc) {
	try {
	    Vector<int[]> shotPick = new Vector<int[]>();
	    Vector<int[]> offsetPick = new Vector<int[]>();
	    boolean[][] pickInfo = PickRegister.readPickInfo(pickFileName, shotPick, offsetPick);
	    if (pickInfo == null) {
		return;
	    }
	    boolean[] shotInfo = pickInfo[0];
	    boolean[] offsetInfo = pickInfo[1];

	    int lastShot = 0;
	    int index = 0;
	    Trace[] traces;
	    int[] seeds;
	    // Needs moveouts set; with null values the loop throws, and the exception is only printed.
	    // Traces of each flagged shot not in its seed list are marked -1000 and sent as type-1
	    // events.
	    for (int i = 0; i < shotInfo.length; i++) {
		if (shotInfo[i]) {
		    traces = doc.getShotTraceWithMoveout(i, moveouts[0],
			    moveouts[1], moveouts[2], moveouts[3]);

		    seeds = shotPick.get(index);
		    for (int j = 0; j < traces.length; j++) {
			if (!PickRegister.findMatchIndex(traces[j].seqNum,
				seeds)) {
			    traces[j].time = -1000;
			}
		    }
		    index++;
		    Pick3dEvent event = new Pick3dEvent(traces,
			    1, i,
			    0);
		    setPickData(event);
		    // Offset events carry the last flagged shot index, or 0 when no shot is flagged.
		    lastShot = i;
		    hasShot = true;
		}
	    }
	    index = 0;
	    for (int i = 0; i < offsetInfo.length; i++) {
		if (offsetInfo[i]) {
		    traces = doc.getOffsetTraces(i, moveouts[0],
			    moveouts[1], moveouts[2], moveouts[3]);
		    // An empty offset still consumes its seed entry so that later offsets stay paired with
		    // their own lists.
		    if (traces.length == 0) {
			index++;
			continue;
		    }

		    seeds = offsetPick.get(index);
		    for (int j = 0; j < traces.length; j++) {
			if (!PickRegister.findMatchIndex(traces[j].seqNum,
				seeds)) {
			    traces[j].time = -1000;
			}
		    }
		    index++;
		    Pick3dEvent event = new Pick3dEvent(traces,
			    3, lastShot, i);
		    setPickData(event);
		    hasOffset = true;
		}
	    }
	    updateAutoPickButtons();
	} catch (Exception e) {
	    Debug.printStackTrace(e);
	}
    }

	/**
	 * close the app
	 */
    public void exit() {
	// Window geometry and viewer scale are saved before the frame is disposed so they can be
	// restored next time.
	FileNameManager.savedWindowParmeters(this, "PowerPickFrame");
	javax.vecmath.Vector3f scale = viewer.getView().getScale();
	FileNameManager.savedWindowParmeters(scale.x, scale.y, scale.z, "PowerPickFrameScale");
	if (timePickFrame != null) {
	    timePickFrame.app.getPickerView().removeVolumePick();
	}
	// Stops later picker and first-break calls on this frame.
	isStopped = true;
	setVisible(false);
	dispose();
	if (PowerPickApp.asStandAlone) {
	    System.exit(0);
	}
    }

    public boolean isClosed() {
	return isStopped;
    }

    /**
     * Derives the pick file name: "a/b.prj" gives "a/b_pp.pick". A null name leaves pickFileName
     * unchanged, and a name without a dot makes substring throw.
     */
    public void setProjectFileName(String file) {
	projectFileName = file;
	if (projectFileName == null) {
	    return;
	}
	int extensionIndex = projectFileName.lastIndexOf('.');
	setPickFileName(projectFileName.substring(0, extensionIndex) + "_pp.pick");
    }

    public void setSegyFileName(String file) {
	segyFileName = file;
    }

    public String getSegyFileName() {
	return segyFileName;
    }

    public void setSeismicFileName(String file) {
	orgSegyFileName = file;
    }

    public String getSeismicFileName() {
	return orgSegyFileName;
    }

    public void setMapFileName(String file) {
	mapFileName = file;
    }

    public void setPickFileName(String file) {
	pickFileName = file;
    }

    public String getPickFileName() {
	return pickFileName;
    }

    /**
     * Registered in the constructor, but none of these component events triggers any action.
     */
    public void componentResized(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void statusUpdate( float v) {
	statusBar.setProgressValue(v);
    }

    public void statusUpdate(String msg) {
	statusBar.setText(msg);
    }

    public void statusUpdate(float v, String msg) {
	statusBar.setProgressValue(v);
	statusBar.setText(msg);
    }

    /**
     * Coordinates are formatted with the shared "Distance" formatter and put in front of the
     * message.
     */
    public void statusUpdate(float x, float y, String msg) {
	java.text.DecimalFormat format = TorvaTecFormatter.instance().getFormatter("Distance");
	msg = " Mouse At ( " + format.format(x) + " , "
		+ format.format(y) + " ) " + msg;
	statusBar.setText(msg);
    }

    public void propertyChange(PropertyChangeEvent evt) {
	String prop_name = evt.getPropertyName();
	// Dropping the reference lets the next updateTimePicker call with negative indices open a new
	// picker.
	if (prop_name.equals("TimePick_Close")) {
	    timePickFrame = null;
	}
    }

	/**
	 * Tracking the first breaks on all traces
	 * @param pick3DFileName
	 * @param save
	 * @param option
	 */
    public void setFirstBreak(String pick3DFileName, boolean save, int option) {
	if (isStopped) {
	    return;
	}
	if (pickFileName == null) {
	    return;
	}
	// With save set, tracking starts only after the user confirms. An option outside 0..2 leaves
	// reply at 0, which equals YES_OPTION, so it proceeds without asking.
	if (save) {
	    int reply = 0;
	    if (option == 0) {
		reply = JOptionPane.showConfirmDialog(
				getFrame(),
				"Are you sure to start auto-picking using shot seeds?",
				"Confirm", JOptionPane.YES_NO_OPTION);
	    } else if (option == 1) {
		reply = JOptionPane.showConfirmDialog(
				getFrame(),
				"Are you sure to start auto-picking using offset seeds?",
				"Confirm", JOptionPane.YES_NO_OPTION);
	    } else if (option == 2) {
		reply = JOptionPane.showConfirmDialog(
				getFrame(),
				"Are you sure to start auto-picking using both seeds?",
				"Confirm", JOptionPane.YES_NO_OPTION);
	    }
	    if (reply != JOptionPane.YES_OPTION) {
		return;
	    }
	    // Menus and auto-pick buttons stay disabled until setPickData or enableIcons(2) enables
	    // them again.
	    menus.enableItems(false);
	    this.fullpick[0].setEnabled(false);
	    this.fullpick[1].setEnabled(false);
	    this.fullpick[2].setEnabled(false);
	    CalculateFirstBreak doc = new CalculateFirstBreak(
					this, this.segyFileName, this.mapFileName,
					this.pickFileName, pick3DFileName,
					(TimePickerDoc) timePickFrame.getDocument());
	    // Shifts the option into 1..3 for the calculator.
	    doc.setOption(option + 1); // option values:0, 1 or 2
			doc.setTrackerParameters(
					this.timePickFrame.app.getPickerView().plot.getTrackerType(),
					this.timePickFrame.app.getPickerView().plot.getTrackerLengthMS(),
					this.timePickFrame.app.getPickerView().plot.getTrackerStep(),
					this.timePickFrame.app.getPickerView().plot.getTrackerWindow(),
			this.timePickFrame.app.getPickerView().plot.getTrackerNumSmooth());
	    doc.setListener(to3dViewer);
	    doc.setPowerPickListener(this);
	    doc.start();
	} else {
	    // Without save, an existing auto-pick file is loaded into both the picker document and the
	    // viewer.
	    statusUpdate(0f, " Wait, loading auto picks...");
	    // first try to find pick3D file
	    if ((new File(pick3DFileName)).exists()) {
		CalculateFirstBreak fb = new CalculateFirstBreak();
		fb.setPowerPickListener(this);
		int[][] ids = new int[numOffset][numShots];
		try {
		    float[][] data = fb.updatePicks(pick3DFileName,
			this.segyFileName, ids);

		    // Same layout as the surface layer: offset count, shot count, then the pick grid.
		    Object[] source = new Object[3];
		    source[0] = new Float(this.numOffset);
		    source[1] = new Float(this.numShots);
		    source[2] = data;
		    ((TimePickerDoc) timePickFrame.getDocument()).addMoveouts(data, moveouts, ids);
		    to3dViewer.actionPerformed(new ActionEvent(source, 0,
			    "firstbreakLayer"));
		} catch (Exception e) {
		    Debug.logger.severe(e.getMessage());
		    Debug.logger.severe("Fail to load auto picks "
			    + pick3DFileName);
		}
		fb.dispose();
		fb = null;
	    }
	    // This message is shown even when loading failed.
	    statusUpdate(0f, " Ready, auto-picks are loaded.");
	}
	// Recorded in both branches, even if the file does not exist yet; commitPickAction checks for
	// it.
	commitpick.setActionCommand(pick3DFileName);
    }

	/**
	* set picks in the timepicker frame, creates/overwrites *.trace file or pick file.
	*/
	public void setPickData(Pick3dEvent data) {
		int type = data.getSliceIndex();
		// All three indices negative is a reset request: viewer picks are cleared and seeds are
		// reloaded from the pick files.
		if (data.getShotIndex() < 0 && type < 0 && data.getOffsetIndex() < 0) {
			to3dViewer.actionPerformed(new ActionEvent(new Integer(4),
					13, "deletePicks"));
			updatePicks((TimePickerDoc) timePickFrame.getDocument());
			return;
		}
		// A positive slice type carries gather picks for the viewer, 1 for shot and 3 for offset;
		// any other value carries a full grid that is written into the picker document.
		if (type > 0) {
			to3dViewer.actionPerformed(new ActionEvent(data, type, "PickTime"));

			if (type == 1) {
				hasShot = true;
			} else if (type == 3) {
				hasOffset = true;
			}
			updateAutoPickButtons();
		} else {
			this.menus.enableItems(true);
			updateAutoPickButtons();
			try {
				((TimePickerDoc) timePickFrame.getDocument())
						.setFullPicks(data.getFullPicks(),
								data.getMoveoutValues(),
								data.getFullPickIds());
				timePickFrame.app.getPickerView().updateShotOffset(
						1, 0);
			} catch (Exception e) {
				Debug.logger.severe(e.getMessage());
				Debug.logger.severe("Fail to update *.trace file!");
			}
		}
	}

    public StatusBar getStatusBar() {
	return statusBar;
    }

    public String getProjectFileName() {
	return this.projectFileName;
    }

    public void setSEGYHeaderMap(SEGYHeaderMap map) {
	segyMap = map;
    }

    public SEGYHeaderMap getSEGYHeaderMap() {
	return this.segyMap;
    }

    public void setDataDimension(int shot, int offset) {
	numShots = shot;
	numOffset = offset;
    }

    public int getOffsetCount() {
	return this.numOffset;
    }

    /**
     * A single argument replaces the preferences home directory. The native libraries load before
     * the frame is built, and then the user is asked for a project.
     */
    public static void main(String[] args) {
	if (args.length == 1) {
	    Preferences.PREF_HOME = args[0];
	}
	PowerPickApp.asStandAlone = true;
	// Auto-picking and the trackers are native; their libraries load before the app starts.
	System.loadLibrary("ThrustLineLibC");
	System.loadLibrary("TomoPlusLibC");

	PowerPickApp app = new PowerPickApp();
	new FileNameManager(app, System.getProperty("user.home") + "/.torvatec/powerpick/");
	app.setVisible(true);
	// The user chooses the PowerPick project to open.
	new OpenProject(app).actionPerformed(null);
    }

    public void loadData(String[] args) {
	viewer.loadData(args);
    }

    /**
     * Rebuilds the pick info for the document's trace file, waits two seconds, then opens the
     * project dialog with the document's geometry and moveout settings.
     */
    public void newSegy() {
	TimePickerDoc doc = (TimePickerDoc) timePickFrame.getDocument();
	// delete *.pick file
	try {
	    PickRegister.removeVolumeSegy(doc.projectFileName);
	    PickRegister.createAndSavePickInfo(doc, doc.traceFileName);
	    Thread.sleep(2000);
	} catch (Exception e) {
	    Debug.printMessage("Exception when creating *.pick file!");
	    e.printStackTrace();
	}

	// Trace length is sample rate times samples per trace; for example, 4 and 1000 give 4000 in
	// sample-rate units.
	double timeMax = doc.segyData.getMetaData().getSampleRate()
		* doc.segyData.getMetaData().getSamplesPerTrace();
	// Offset count is taken from the document only when it is still unset.
	if (this.getOffsetCount() == 0) {
	    this.setOffsetCount(doc.numOffset);
	}
	ProjectDialog dialog = new ProjectDialog(this, doc.getShotInterval(),
		doc.dOffset, doc.minOffset,
		doc.maxOffset, doc.numOffset, timeMax,
		doc.getShots(), doc.moveoutTime,
		doc.moveoutVelocity, doc.repVelocity,
		doc.elevation, doc.applyElevation != 0, doc.moveoutType == 1);
	dialog.setLocationRelativeTo(this);
	dialog.setVisible(true);
    }

    public float[] getMoveoutValues() {
	return this.moveouts;
    }

    /**
     * Type 99 removes all picks, 0 removes auto picks and 4 removes seeds, each after a
     * confirmation. Any other type skips the prompts but is still sent to the viewer.
     */
    public void removeObject(int type) {
	try {
	    if (type == 99) {
		int reply = JOptionPane.showConfirmDialog(this,
			"Are you sure you want to delete all picks?",
			"Confirm", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION) {
		    return;
		}
		((TimePickerDoc) timePickFrame.getDocument()).removeAllPicks();
		deleteAutoPickFiles();
		PickRegister.cleanPickInfo(getProjectFileName());
		currentSeedIndex = -1;
	    } else if (type == 0) {
		int reply = JOptionPane.showConfirmDialog(this,
			"Are you sure you want to delete auto picks?",
			"Confirm", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION) {
		    return;
		}
		removePicks(false);
	    } else if (type == 4) { // delete seed
		int reply = JOptionPane.showConfirmDialog(this,
			"Are you sure you want to delete all seeds?",
			"Confirm", JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION) {
		    return;
		}
		removePicks(true);
		currentSeedIndex = -1;
	    }
	    // Reached after any confirmed removal; the viewer deletes the matching layer and the
	    // picker returns to shot gather 0.
	    to3dViewer.actionPerformed(new ActionEvent(new Integer(type),
		    13, "deletePicks"));
	    timePickFrame.app.getPickerView().updateShotOffset(1, 0);

	} catch (Exception e) {
	    statusUpdate(" Error happens when removing all picks!");
	    Debug.logger.severe(e.getMessage());
	}
    }

    /**
     * Uses the same id-13 channel as deletePicks, with the type as the event source.
     */
    public void showObject(int type) {
	to3dViewer.actionPerformed(new ActionEvent(new Integer(type),
		13, "visible"));
    }

    public void showColormap(int type) {
	to3dViewer.actionPerformed(new ActionEvent(new Integer(type),
		13, "colormap"));
    }

    public void setAppCursor(Cursor cursor) {
	super.setCursor(cursor);
    }

    public void scaleViewer() {
	new ScaleViewAction(viewer, getFrame());
    }

    public void setViewerScale(float x, float y, float z) {
	viewer.getView().setScale( new Vector3f(x, y, z));
    }

    public String getCurrentAutoPickFile() {
	return commitpick.getActionCommand();
    }

    /**
     * Opens the tracker settings of the picker's plot; if the trace length cannot be read, the
     * error is logged and the dialog is still shown.
     */
    public void showTracker() {
        TrackerParameterDialog d = new TrackerParameterDialog(getFrame(),
                	this.timePickFrame.app.getPickerView().plot.trackingPicker,
                	this.timePickFrame.app.getPickerView().doc.mUnit);
            // size the dialog
        d.pack();
        try {
            d.setTraceLength(PickRegister.readTotalTime(this.segyFileName));
        } catch (IOException e) {
            Debug.logger.severe(e.getMessage());
        }
        WindowUtil.showCentered(d);
    }

    /**
     * Code 2 enables general tool buttons from index 4 on, disables commit and enables the menus;
     * 5 enables commit; 7 enables the slice controls. Other codes do nothing.
     */
    public void enableIcons(int which) {
	if(which==2){
	    java.util.ArrayList buttons = (java.util.ArrayList) viewer.getWindowControlTable().get("_GeneralTool");
	    for (int i = 4; i < buttons.size(); i++) {
		if (buttons.get(i) instanceof JButton) {
		    ((JButton)buttons.get(i)).setEnabled(true);
		}
		commitpick.setEnabled(false);
	    }
	    
	    this.menus.enableItems(true);
	}else if(which==5){
	    commitpick.setEnabled(true);
	}else if(which==7){
	    java.util.ArrayList buttons = (java.util.ArrayList) viewer.getWindowControlTable().get("SliceControl");
	    for (int i = 0; i < buttons.size(); i++) {
		if (buttons.get(i) instanceof JButton) {
		    ((JButton)buttons.get(i)).setEnabled(true);
		}
	    }
	}
	
    }

    public void removeAll3D() {
	viewer.removeAll();
    }

    /**
     * Shot seeds alone enable button 0 and offset seeds alone enable button 1; both kinds enable
     * all three. With neither, the buttons stay as they were.
     */
    private void updateAutoPickButtons(){
	if(hasShot && hasOffset){
	    this.fullpick[0].setEnabled(true);
	    this.fullpick[1].setEnabled(true);
	    this.fullpick[2].setEnabled(true);
	}else if(hasShot && !hasOffset){
	    this.fullpick[0].setEnabled(true);
	    this.fullpick[1].setEnabled(false);
	    this.fullpick[2].setEnabled(false);
	}else if(!hasShot && hasOffset){
	    this.fullpick[0].setEnabled(false);
	    this.fullpick[1].setEnabled(true);
	    this.fullpick[2].setEnabled(false);
	}
    }

    public void setOffsetCount(int num) {
	numOffset = num;
    }

}
