/*
 * Loads a gridded model file into a GridModelDoc shown by a GridModelView, and adds menus for
 * color choice, datum depth save and load and SRD import, plus tool-bar buttons for velocity
 * range, raypath and clearing picks. Each model load runs on an OpenDocTask thread that closes the
 * document and reopens it from a file path, adding raypathFileName when isRaypathOn is set. Range
 * changes and raypath toggles reload the same model by setting isVeloRangeOpen before calling
 * open(), and color changes start a task directly through updateDocument; the task clears that
 * flag when it ends. The constructors must run init() before setDocument, since init creates the
 * view that setDocument passes the document to.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.plot.ScaleToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.gui.util.ModelRangeDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.MsgLog;
import com.torvatec.util.Preferences;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Grid Model Viewer application class.
 *
*/

public class GridModelApp extends DocumentApp {
    
    private static final String name = "Statics";
    /**
     * Assigned only through setDocument, which casts the framework document; the constructors'
     * local variables of the same name do not set it directly.
     */
    private GridModelDoc doc;
    /**
     * Created in init; every menu and button listener below reaches the drawing through it.
     */
    public GridModelView view;

    private ScaleToolBar scaleToolBar;

// keep grid file name
    private String gridFileName;
   
// menu items
    private MenuItem openMenuItem;
    /**
     * Enabled by documentOpened and disabled by documentClosed.
     */
    private MenuItem closeMenuItem;
    private MenuItem saveMenuItem;
    private MenuItem loadMenuItem;
    
    /**
     * Holds the six color items and is installed as the only app menu by createAppMenus.
     */
    private JMenu colorMenu;

    /**
     * Exactly one color item is disabled at any time, marking the active scheme; jcColorRainbow
     * starts disabled.
     */
    private MenuItem colorRainbow;
    private MenuItem jcColorRainbow;       
    private MenuItem colorRainbowC;
    private MenuItem colorFantasy;
    private MenuItem colorSeismic;
    private MenuItem colorNature;
    
// velocity range display
    private boolean isVeloRangeOpen = false;	      // flag for velocity range viewing
    /**
     * Range, raypath and color reloads all reopen this path rather than asking for a file.
     */
    private String originalFileName = null;	      // string for original model file name
    /**
     * Captured by OpenDocTask only on loads that are not range reloads, so status 1 in the range
     * dialog returns to the bounds of the last full load.
     */
    private float originMinVelocity;	// original minimum velocity for new data open
    private float originMaxVelocity;	// original maximum velocity for new data open

// buttons
    private IconButton rayButton;
    private IconButton restoreButton;
    private IconButton clearButton;

    /**
     * Makes OpenDocTask call the two-argument doc.open with raypathFileName.
     */
    private boolean isRaypathOn = false;
    private String raypathFileName;

    // serializes background model loads
    private final Object openLock = new Object();

// constructor
    public GridModelApp() throws Exception {
	// init must come before setDocument because it creates the view that setDocument hands the
	// document to.
	super(name);
	init();
        GridModelDoc doc = new GridModelDoc();
	setDocument(doc);
    }
    
// constructor
    public GridModelApp(String modFileName) throws Exception {
// keep grid file name
	super(name);
        gridFileName = modFileName;
	init();
        GridModelDoc doc = new GridModelDoc();
	setDocument(doc);
	originalFileName = modFileName;
	// Loading runs on a background thread, so the constructor returns before the model is read;
	// isVeloRangeOpen is still false, so the task records the original velocity bounds.
	OpenDocTask openTask = new OpenDocTask(modFileName);
	openTask.start();
    }
    
// constructor
    public GridModelApp(String modFileName, String rayFileName) throws Exception {
        super(name);
        gridFileName = modFileName;
	raypathFileName = rayFileName;
	init();
	GridModelDoc doc = new GridModelDoc();
	setDocument(doc);
	originalFileName = modFileName;
	// A non-null ray file makes the first load include the raypath.
	if(rayFileName != null) isRaypathOn = true;
        OpenDocTask openTask = new OpenDocTask(modFileName);
	openTask.start();
    }
    
    public GridModelDoc getGridModel(){
        return doc;
    }

    /**
     * Returns the document's X maximum, so a document must be set before this is called.
     */
    public float getRangeMax(){
	return doc.getXMax();
    }

    public float getRangeMin(){
	return doc.getXMin();
    }

    public float getZMin() {
        return doc.getZMin();
    }

    public float getZMax() {
        return doc.getZMax();
    }

    public String getGridName() {
	return gridFileName;
    }
    
// create plotter app menus
    private void createAppMenus() {
	JMenu[] menus = {colorMenu};
	this.setMenus(menus);	
    }
    
//
// create file menu items
//
    private void createFileMenuItems() {
	
	// Slots are filled in the order save, load, import, with i ending at 3.
	MenuItem[] items = new MenuItem[3];
	this.setFileMenuItems(items);
	
	int i = 0;
	ActionListener list;
	    
	saveMenuItem = new MenuItem("Save Datum Depth File");
	saveMenuItem.setMnemonic('S');
	list = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Saves under gridFileName, which stays null after the no-argument constructor until
		    // open() picks a model.
		    view.save(gridFileName);	
		}
	    };
	saveMenuItem.addActionListener(list);
	items[i++] = saveMenuItem;
    
    loadMenuItem = new MenuItem("Load Datum Depth File");
	loadMenuItem.setMnemonic('L');
	list = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            view.load();
        }
    };
	loadMenuItem.addActionListener(list);
	items[i++] = loadMenuItem;

	// Open Aramco SRD
	openMenuItem = new MenuItem("Import Aramco SRD");
	openMenuItem.setMnemonic('O');
	list = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // The SRD import runs on the event thread, unlike model loads.
		    load_srd();
		}
	    };
	openMenuItem.addActionListener(list);
	items[i++] = openMenuItem;

	closeMenuItem = new MenuItem("Close");
	closeMenuItem.setMnemonic('C');
	list = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    getDocument().close();
		}
	    };
	        
    }

    /**
     * Each color listener enables the other five items, disables its own, writes its scheme code
     * into view.colorModel and calls updateDocument, which redraws and then reloads the model if
     * one is open.
     */
    private void createColorMenu(){
        // create new menu
        colorMenu = new JMenu("Colors");
        ActionListener list;
        
        jcColorRainbow = new MenuItem("Rainbow BP");
        // this is the first view choice. so we be default select this item.
        jcColorRainbow.setEnabled(false);
        colorMenu.add(jcColorRainbow);
        list = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		// use setEnabled(...) in order to make sure only one color type be selected.
                colorRainbow.setEnabled(true);
                jcColorRainbow.setEnabled(false);
                colorRainbowC.setEnabled(true);
                colorFantasy.setEnabled(true);
                colorSeismic.setEnabled(true);
                colorNature.setEnabled(true);
                view.colorModel = 2;
                updateDocument();
            }
        };
        jcColorRainbow.addActionListener(list);

        colorRainbowC = new MenuItem("Rainbow BR");
        colorMenu.add(colorRainbowC);
        list = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorRainbow.setEnabled(true);
                jcColorRainbow.setEnabled(true);
                colorRainbowC.setEnabled(false);
                colorFantasy.setEnabled(true);
                colorSeismic.setEnabled(true);
                colorNature.setEnabled(true);
                view.colorModel = 3;
                updateDocument();
            }
        };
        colorRainbowC.addActionListener(list);

        colorRainbow = new MenuItem("Rainbow PR");
        colorMenu.add(colorRainbow);
        list = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorRainbow.setEnabled(false);
                jcColorRainbow.setEnabled(true);
                colorRainbowC.setEnabled(true);
                colorFantasy.setEnabled(true);
                colorSeismic.setEnabled(true);
                colorNature.setEnabled(true);
                view.colorModel = 0;
                updateDocument();
            }
        };
        colorRainbow.addActionListener(list);

        colorFantasy = new MenuItem("Fantasy");
        colorMenu.add(colorFantasy);
        list = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorRainbow.setEnabled(true);
                jcColorRainbow.setEnabled(true);
                colorRainbowC.setEnabled(true);
                colorFantasy.setEnabled(false);
                colorSeismic.setEnabled(true);
                colorNature.setEnabled(true);
                view.colorModel = 4;
                updateDocument();
            }
        };
        colorFantasy.addActionListener(list);

        colorSeismic = new MenuItem("Seismic");
        colorMenu.add(colorSeismic);
        list = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorRainbow.setEnabled(true);
                jcColorRainbow.setEnabled(true);
                colorRainbowC.setEnabled(true);
                colorFantasy.setEnabled(true);
                colorSeismic.setEnabled(false);
                colorNature.setEnabled(true);
                view.colorModel = 5;
                updateDocument();
            }
        };
        colorSeismic.addActionListener(list);

        colorNature = new MenuItem("Nature");
        colorMenu.add(colorNature);
        list = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                colorRainbow.setEnabled(true);
                jcColorRainbow.setEnabled(true);
                colorRainbowC.setEnabled(true);
                colorFantasy.setEnabled(true);
                colorSeismic.setEnabled(true);
                colorNature.setEnabled(false);
                view.colorModel = 1;
                updateDocument();
            }
        };
        colorNature.addActionListener(list);
    }
    
    private void createToolBar(){
	ImageIcon icon;

	// The view's own tool bars come first and the app bar mBar is appended last; with two view
	// bars the array has three entries and mBar sits at index 2.
	JPanel[] viewToolBar = view.getToolBars();
	
	ToolBar mBar = new ToolBar();
	JPanel[] tbs = new ToolBar[viewToolBar.length + 1];
	for(int i = 0; i < viewToolBar.length; ++i) tbs[i] = viewToolBar[i];
	tbs[viewToolBar.length] = mBar;
	setToolBars(tbs);

	// velocity range bar
	IconButton veloRangeButton = null;
	// When an icon resource is missing, the button falls back to a text label; only the icon
	// branch calls setEnabled.
	icon = Preferences.getResourceImageIcon("tomoplus.icon.velocityRange");
	if(icon == null) {
	    veloRangeButton = new IconButton("velocity range pick");
	}
	else {
	    veloRangeButton = new IconButton(icon);
	    veloRangeButton.setEnabled(true);
	}
	veloRangeButton.setMnemonic('R');
	veloRangeButton.setToolTipText("Choose the Range of Velocity to View.");
	mBar.add(veloRangeButton);
	ActionListener list = new ActionListener(){
	    public void actionPerformed(ActionEvent e){
		veloRangeOpen();
	    }
	};
       	veloRangeButton.addActionListener(list);
	
	// restore tool bar
	icon = Preferences.getResourceImageIcon("tomoplus.icon.modIcon");
	if(icon == null){
	    restoreButton = new IconButton("Grid Model");
	}else{
	    restoreButton = new IconButton(icon);
	    restoreButton.setEnabled(true);
	}
	restoreButton.setToolTipText("Display Model");
	mBar.add(restoreButton);
	list = new ActionListener(){
	    public void actionPerformed(ActionEvent e){
		// Returns to the plain model by reloading it without the raypath; nothing happens when no
		// raypath is shown.
		disableRaypath();
	    }
	};
       	restoreButton.addActionListener(list);

	// raypath tool bar
	icon = Preferences.getResourceImageIcon("tomoplus.icon.rayIcon");
	if(icon == null){
	    rayButton = new IconButton("Raypath");
	}else{
	    rayButton = new IconButton(icon);
	    rayButton.setEnabled(true);
	}
	rayButton.setToolTipText("Display Raypath");
	mBar.add(rayButton);
	list = new ActionListener(){
	    public void actionPerformed(ActionEvent e){
		showRaypath();
	    }
	};
        rayButton.addActionListener(list);

	// Clear tool bar
	icon = Preferences.getResourceImageIcon("tomoplus.icon.clear");
	if(icon == null){
	    clearButton = new IconButton("Raypath");
	}else{
	    clearButton = new IconButton(icon);
	    clearButton.setEnabled(true);
	}
	clearButton.setToolTipText("Clear Picked Points");
	mBar.add(clearButton);
	list = new ActionListener(){
	    public void actionPerformed(ActionEvent e){
		clear();
	    }
	};
        clearButton.addActionListener(list);
    }

    
    /**
     * Closes the document before disposing it, then disposes the view and drops the field
     * references before super.dispose runs last.
     */
    public void dispose() {
	if(doc != null) {
	    doc.close();
	    doc.dispose();
	}
	doc = null;
	if(view != null) view.dispose();
	scaleToolBar = null;
	openMenuItem = null;
	closeMenuItem = null;
	saveMenuItem = null;
	loadMenuItem = null;
	super.dispose();
    }
    
    
    /**
     * Disables Close and resets the frame title from getTitle after the document closes.
     */
    public void documentClosed() {
	closeMenuItem.setEnabled(false);
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	frame.setTitle(getTitle());
    }
    
    
    public void documentOpened(String fileName) {
	closeMenuItem.setEnabled(true);
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	String title = getTitle();
	frame.setTitle(title);
    }
    
    
    /**
     * Builds the status bar, view, menus and tool bar in that order; createToolBar reads the
     * view's tool bars, so the view must exist first. License validation runs only when getKey
     * returns 1.
     */
    private void init() throws Exception {
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	if(LicenseMgr.getKey() == 1) LicenseMgr.validateLicense();
	
	StatusBar statusBar = new StatusBar();
	this.setStatusBar(statusBar);
	
	view = new GridModelView();
	view.setStatusBar(statusBar);
	this.setAppView(view);
	
	createColorMenu();
	createAppMenus();
	createFileMenuItems();
	
	createToolBar();
    }

    public void veloRangeOpen(){
	// Returns quietly when no model is loaded, since the dialog starts from the document's
	// velocities.
	if(doc.isOpen() == false) return;

	// App, document and view are all flagged before the dialog opens, and a cancel clears all
	// three.
	isVeloRangeOpen = true;
	doc.isVeloRangeOpen = true;
	view.setVeloRangeOpen(true);

	Frame frame = JOptionPane.getFrameForComponent(view);
	try {
	    ModelRangeDialog dialog = ModelRangeDialog.
		createDialog(doc.getMinVelocity(),
			     doc.getMaxVelocity(), frame);

	    if(dialog.getCanceled()) {
		isVeloRangeOpen = false;
		doc.isVeloRangeOpen = false;
		view.setVeloRangeOpen(false);
		return;
	    }
	    
	    float min, max;
	    // status 1: restore the original range
	    if (dialog.getStatus() == 1) {
		// Uses the values captured on the last full load, not the range currently shown.
		min = originMinVelocity;
		max = originMaxVelocity;
	    }
	    else {
		min = dialog.getMinVelocity();
		max = dialog.getMaxVelocity();
	    }
	    
	    // Because isVeloRangeOpen is true, open() skips the file dialog and reopens
	    // originalFileName with the new range; the task then clears the app flag.
	    doc.setViewRange(min, max);
	    open();
	    
	} catch (Exception e) {
	    JOptionPane.showMessageDialog
		(JOptionPane.getFrameForComponent(view),
		 "Error during velocity range viewing.\n" + e, "Error",
		 JOptionPane.ERROR_MESSAGE);
	}
    }
    
    public void showRaypath(){
	
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	TomoFileDialog fileDialog = 
	    new TomoFileDialog
	    (JOptionPane.getFrameForComponent(getAppView()), "Open Ray Path File", 
	      FileDialog.LOAD, "*.ray");
	String fileName = fileDialog.getFile();
	// A null name means the dialog was canceled, leaving all state unchanged.
	if(fileName == null) return;
	
	//save file name
	String dir = fileDialog.getDirectory();
	File file;
	if (dir != null) {
	    file = new File(dir, fileName);
	} 
	else {
	    file = new File("");
	}
	raypathFileName = file.getPath();
	
	isRaypathOn = true;
	// Setting isVeloRangeOpen makes open() reuse originalFileName instead of asking for a model,
	// so the same model reloads with the raypath.
	isVeloRangeOpen = true;
	open();
    }    

    private void disableRaypath(){
	if(isRaypathOn == false) return;

	isRaypathOn = false;
	// Reuses the current model path through open(), the same way showRaypath does.
	isVeloRangeOpen = true;
	open();
    }    


    /**
     * Either prompts for a new .mdl model or, when isVeloRangeOpen is set, reuses
     * originalFileName, then hands the file to a background OpenDocTask.
     */
    public void open() {
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	if(LicenseMgr.getKey() == 1) LicenseMgr.validateLicense();
	
	File file = null;
	
	if (!isVeloRangeOpen) {		// not velocity range viewing
	    if(doc.isOpen()) {
		String msg = "Close current file?";
		int reply = JOptionPane.showConfirmDialog
		    (JOptionPane.getFrameForComponent(getAppView()),
		     msg, "Question", JOptionPane.YES_NO_OPTION);
		// Declining keeps the current model and raypath untouched.
		if (reply != JOptionPane.YES_OPTION) return;
		// A newly chosen model opens without the previous raypath.
		isRaypathOn = false;
	    }
	    
	    TomoFileDialog fileDialog = 
		new TomoFileDialog
		(JOptionPane.getFrameForComponent(getAppView()), "Open Grid Model", 
		 FileDialog.LOAD, "*.mdl");
	    String fileName = fileDialog.getFile();
	    if(fileName == null) return;
	    
	    String dir = fileDialog.getDirectory();
	    // keep grid file name
	    gridFileName = fileDialog.getFileName();
	    
	    if (dir != null) {
		file = new File(dir, fileName);
	    } else {
		file = new File("");
	    }
	    // Recorded so later range, raypath and color reloads reopen this model.
	    originalFileName = file.getPath();
	}
	else {
	    file = new File(originalFileName);
	}
	
	// The task runs after open() returns; the document is closed and reopened inside it.
	OpenDocTask openTask = new OpenDocTask(file);
	openTask.start();
    }

    /** Clear picking points.
     */
    private void clear(){
	view.clear();
    }

    /**
     *   Small thread class for reading in the model data in the
     *   background.
     *
     */
    class OpenDocTask extends Thread {
	/**
	 * Path of the model to load, taken either from a String or from a File's path.
	 */
	public String fileName;
	
	public OpenDocTask(String raypath) {
	    fileName = raypath;
	}
	
	public OpenDocTask(File raypath) {
	    fileName = raypath.getPath();
        }
	
	public void run() {
	    // openLock lets only one task close and reopen the document at a time, so overlapping
	    // reloads run one after another.
	    synchronized (openLock) {
	    try {
		// Closing first discards the previous model before the new read.
		doc.close();
		if (isRaypathOn == false) {
		    doc.open(fileName);
		}
		else {
		    doc.open(fileName, raypathFileName);
		}
		
		// Range reloads keep the stored bounds, so the restore choice in the range dialog still
		// points at the full load's values.
		if (isVeloRangeOpen == false) {
		    originMinVelocity = doc.getMinVelocity();
		    originMaxVelocity = doc.getMaxVelocity();
		}

	    } 
	    catch (Exception e) {
		// Failures are logged and reported in a dialog rather than thrown, since the thread has no
		// caller to receive them.
		MsgLog.appWrite(null, e);
		JOptionPane.showMessageDialog
		    (JOptionPane.getFrameForComponent(getAppView()),
		     "Error opening file \"" + fileName + "\".\n" +
		     e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    finally {
		// Cleared whether or not the load worked, so the next open() prompts for a file again.
		isVeloRangeOpen = false;
	    }
	    }
	}
    }
    
    
    /**
     * The cast requires a GridModelDoc, and the view must already exist, as init creates it.
     */
    public void setDocument(Document doc) {
	this.doc = (GridModelDoc)doc;
	view.setDocument(doc);
	super.setDocument(doc);
    }
    
    
    public void updateDocument() {
	view.updateDocument();
	// The view redraws even with no model; the reload below happens only when a document is open.
	if (!doc.isOpen()) return; 
	// Reopens originalFileName on a background task so the document is read again after the view
	// update.
	File file = new File(originalFileName);
	OpenDocTask openTask = new OpenDocTask(file);
	openTask.start();
    }
    
    public String getDatumFile(){
	// Delegates to the view and returns null when no view exists.
	if( view != null ){
	    return view.getDatumFile();
	}else{
	    return null;
	}
    }

// Open Aramco SRD
// can read SRD file in any directory
    private void load_srd() {
	// Accepts any extension; both file name and directory are required, and the path is formed by
	// joining them directly. The SRD is read on the calling thread, after which the view draws its
	// line.
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
       	TomoFileDialog fileDialog = 
	    new TomoFileDialog (frame, "Open SRD File", 
				FileDialog.LOAD, "*.*");

	String fileName = fileDialog.getFile();
	if( fileName == null ) return;

	String dir = fileDialog.getDirectory();
	if( dir == null) return;

	doc.load_srd( dir + fileName );
	view.drawSRDLine();
    }

}
