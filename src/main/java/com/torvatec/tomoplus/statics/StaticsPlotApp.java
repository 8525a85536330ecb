/*
 * Drives the statics plotting window: it builds the status bar, the view and every menu, owns a
 * StaticsDoc for statics curves and a TravelTimeDoc for residual plots, and routes menu actions to
 * dialogs, background tasks and the view. Opening, overlaying and subtracting files run in Thread
 * subclasses, so file reading does not happen on the Swing event thread. Shared fields such as
 * fullFileName, plusFileName and shift record what is open and feed the later save, overlay and
 * subtract actions. The flat-datum and mean-removal dialogs report back through the two listener
 * callbacks, which replace the data, save it and redraw the plot.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.format.Statics2DFile;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.ModelRangeDialog;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.stats.StaticsSmoothMeanDialog;
import com.torvatec.thrustLine.stats.StaticsToFlatDatumDialog;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.MsgLog;
import com.torvatec.util.Point;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

/** Application class for the statics application. */
class StaticsPlotApp extends DocumentApp
    implements StaticsToFlatDatumDialog.Listener, StaticsSmoothMeanDialog.Listener {

    /**
     * Constructor.
     * @param panel panel containing this application.
     * @exception Exception
     */
  public StaticsPlotApp(StaticsControlPanel panel) throws Exception	{

    super("STATS");
    this.panel = panel;
    // init must come first: it creates the view, and setDocument below passes the document to that
    // view.
    init();
    doc = new StaticsDoc();
    setDocument(doc);
    
    // The radio items start out matching the display mode stored in the document: 1 selects curves
    // and 2 selects dots.
    lineItem.setSelected(doc.linedotType == 1);
    dotItem.setSelected(doc.linedotType == 2);
    
    // Without a project there is nothing to search for, and getDefaultStaticsFile would fail
    // taking a substring of a null name.
    if (FileNameManager.projectName == null) return;
    
    String defaultOutput = null;
    // Candidates are tried in order: the newest "_tomo.sts" file beside the project, then the last
    // file FileNameManager knows for the "_stats_tomo" base, then the one for the "_stats_rsts"
    // base. For "/data/line.prj" the two bases are "/data/line_stats_tomo" and
    // "/data/line_stats_rsts".
    String output = getDefaultStaticsFile();
    if (output == null)
    {
        defaultOutput = FileNameManager.projectName;
        if (defaultOutput != null)
        {
            defaultOutput = defaultOutput.replace(".prj", "_stats_tomo");
            output = FileNameManager.getLastFileName(defaultOutput, ".sts");
        }
    }
    if (output == null)
    {
        defaultOutput = FileNameManager.projectName;
        if (defaultOutput != null)
        {
            defaultOutput = defaultOutput.replace(".prj", "_stats_rsts");
            output = FileNameManager.getLastFileName(defaultOutput, ".sts");
        }
    }
    // If no candidate is found, the window opens empty and waits for the user to pick a file.
    if (output != null)
    {
        Debug.printMessage("Opening " + output);
  	displayWindow(output);
    }
    
  }
    
    public StaticsPlotApp(StaticsControlPanel panel, String timeFileName, 
          Statics2DFileType type) throws Exception {
        
        // The chained constructor may already have started loading a default file; autoOpen then
        // starts a second load for the requested file.
        this(panel);
        autoOpen(timeFileName, type);
        
    }
    
    /**
     * Returns the most recently modified file in the project's directory whose absolute path
     * starts with the project name minus its last four characters (the ".prj" suffix) and ends
     * with "_tomo.sts", or null if none matches. For "/data/line.prj" the prefix is "/data/line",
     * so "/data/line_v2_tomo.sts" qualifies.
     */
    private String getDefaultStaticsFile()
    {
        String projectName = FileNameManager.projectName;
        String proj = projectName.substring(0, projectName.length() - 4);
        
        File porjFile = new File(projectName);
        File dir = porjFile.getParentFile();
        File[] files = dir.listFiles();
        // Starting below every possible lastModified value makes the first match win even when its
        // timestamp is 0.
        long timestamp = -Long.MAX_VALUE;
        String fileName = null;
        for (int i = 0; i < files.length; ++i) {
            String name = files[i].getAbsolutePath();
            if (name.startsWith(proj) && name.endsWith("_tomo.sts")) {
                long created = files[i].lastModified();
                if (created > timestamp) {
                    timestamp = created;
                    fileName = name;
                }
            }
        }
        return fileName;
    }
    
    public StaticsDoc getStaticsDoc() {
        
        return (StaticsDoc) getDocument();
        
    }

    /** Create menu bar for this application. */
    private void createAppMenus() {
	
        // If the view supplies its own menus, they are used instead of the statics menus. The
        // copied array has one more slot than the view's menus, and that last slot stays null.
        JMenu[] viewMenus = view.getMenus();
	
	if (viewMenus == null) {
	    JMenu[] menus = new JMenu[5];
	    
	    menus[0] = new JMenu("View");
	    lineItem = new JRadioButtonMenuItem("Display Curves", true);
	    menus[0].add(lineItem);
	    
	    ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    // The display mode is saved and the plot rebuilt only when the mode actually changes,
		    // so clicking the already selected item does nothing.
		    if (doc.linedotType != 1) {
			doc.linedotType = 1;
			doc.saveParameters();
			view.plotContainer.documentOpened(null);
			view.clearNameLabel();
		    }
		}
	    };
	    lineItem.addActionListener(listener);

	    dotItem = new JRadioButtonMenuItem("Display Dots");
	    menus[0].add(dotItem);
	    
	    listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    if (doc.linedotType != 2) {
			doc.linedotType = 2;
			doc.saveParameters();
			view.plotContainer.documentOpened(null);
			view.clearNameLabel();
		    }
                }
	    };
	    dotItem.addActionListener(listener);
	    
	    // The button group keeps curves and dots mutually exclusive.
	    ButtonGroup group2 = new ButtonGroup();
	    group2.add(lineItem);
	    group2.add(dotItem);
	    
	    overlayMenuItem = new MenuItem("Overlay Statics");
            overlayMenuItem.setMnemonic('v');
            overlayMenuItem.setEnabled(false);
            overlayMenuItem.separated = true;
	    
            ActionListener l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    overlay();
                }
            };
            overlayMenuItem.addActionListener(l);    
	    menus[0].add(overlayMenuItem);
	    
	    menus[1] = new JMenu("Edit");
	    
	    JRadioButtonMenuItem redItem = new JRadioButtonMenuItem("Edit Shot Statics (Red)");
	    menus[1].add(redItem);
	    
	    listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    // lineType picks the curve that later edits apply to: 1 for shot statics and 2 for
		    // receiver statics. Resetting clickCount makes the next click count from zero under
		    // the new choice.
		    doc.lineType = 1;
		    doc.clickCount =0;
		}
	    };
	    redItem.addActionListener(listener);
	    
	    JRadioButtonMenuItem blueItem = new JRadioButtonMenuItem("Edit Receiver Statics (Blue)");
	    menus[1].add(blueItem);
	    
	    listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
		    doc.lineType = 2;
		    doc.clickCount =0;
		}
	    };
	    blueItem.addActionListener(listener);
	    
	    ButtonGroup group1 = new ButtonGroup();
	    group1.add(redItem);
	    group1.add(blueItem);
	    redItem.setSelected(true);
	    
	    menus[1].addSeparator();
	    
	    JRadioButtonMenuItem moveItem = new JRadioButtonMenuItem("Move A Statics Point");
	    menus[1].add(moveItem);
	    
	    listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // mouseType 2 means moving a single point, 3 means lining up statics and 1 means
		    // magnify. Each item resets clickCount the same way.
		    doc.mouseType = 2;
		    doc.clickCount =0;
		}
	    };
	    moveItem.addActionListener(listener);
	    
	    JRadioButtonMenuItem moveAllItem = new JRadioButtonMenuItem("Line Up Statics");
	    menus[1].add(moveAllItem);
	    
	    listener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    doc.mouseType = 3;
                    doc.clickCount =0;
		}
	    };
	    moveAllItem.addActionListener(listener);
	    
	    magnifyItem = new JRadioButtonMenuItem("Magnify");
	    menus[1].add(magnifyItem);
	    
	    listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doc.mouseType = 1;
                    doc.clickCount =0;
                }
            };
	    magnifyItem.addActionListener(listener);
            
            menus[1].addSeparator();
            
            JMenuItem smoothItem = new JMenuItem("Smooth Statics");
            menus[1].add(smoothItem);
            
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Frame frame = getFrame();
                    // The smoothing values are read as soon as the dialog has been built.
                    // Smoothing runs only when the shot value is positive, so a receiver value on
                    // its own starts nothing. Each run adds another " smoothed" to the title, so
                    // two runs on "STATS - a.sts" give "STATS - a.sts smoothed smoothed".
                    StaticsSmoothDialog dd = new StaticsSmoothDialog(frame);
                    doc.smoothPoints = dd.getShotSmoothValue();
                    doc.smoothPointr = dd.getRecSmoothValue();
                    if (doc.smoothPoints > 0){
                        view.plotContainer.smoothStatics();
                        String title = frame.getTitle();
                        frame.setTitle(title + " smoothed");
                    }
                }
            };
            smoothItem.addActionListener(listener);
	    
	    ButtonGroup group = new ButtonGroup();
	    group.add(magnifyItem);
	    group.add(moveItem);
	    group.add(moveAllItem);
	    magnifyItem.setSelected(true);
	    
	    // The Options menu starts disabled. open1, open2, autoOpen, displayWindow and
	    // displayWindowTT enable it once a file is requested.
	    mouseMenu = new JMenu("Options");
	    mouseMenu.setEnabled(false);
	    menus[2] = mouseMenu;
      
            sumstsMenuItem = new MenuItem("Sum Statics Files");
            sumstsMenuItem.setMnemonic('s');
            sumstsMenuItem.setEnabled(true);
            sumstsMenuItem.separated = true;
	    
            l = new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  sumstatics(SumStaticsDialog.SUM);
              }
            };
            sumstsMenuItem.addActionListener(l);  
            mouseMenu.add(sumstsMenuItem);
	    
            // This item subtracts statics files. documentOpened enables it only
            // for names that do not contain ".prm".
            subtractStsMenuItem = new MenuItem("Subtract Statics Files");
            subtractStsMenuItem.setEnabled(false);
            subtractStsMenuItem.separated = false;
	    
            l = new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  sumstatics(SumStaticsDialog.SUBTRACT);
              }
            };
            subtractStsMenuItem.addActionListener(l);
            mouseMenu.add(subtractStsMenuItem);
            
            revstsMenuItem = new MenuItem("Reverse Statics");
            revstsMenuItem.setMnemonic('s');
            revstsMenuItem.setEnabled(true);
            revstsMenuItem.separated = true;
	    
            l = new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  revstatics();
              }
            };
            revstsMenuItem.addActionListener(l);
            mouseMenu.add(revstsMenuItem);
            
            mouseMenu.addSeparator();
            
            JMenuItem datumItem = new JMenuItem("Statics to Flat Datum");
            mouseMenu.add(datumItem);
            
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    flatDatum();
                }
            };
            datumItem.addActionListener(listener);
            
            JMenuItem removeItem = new JMenuItem("Remove Statics Mean");
            mouseMenu.add(removeItem);
            
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeStaticsMean();
                }
            };
            removeItem.addActionListener(listener);
            
            mouseMenu.addSeparator();
            
            JMenuItem restoreItem = new JMenuItem("Restore 3D Coordinates");
            mouseMenu.add(restoreItem);
            
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// The dialog gets the short name of the loaded statics file and this app, so a
					// document must be open before this item is used.
					Restore3DCoordsDialog dialog=new Restore3DCoordsDialog(plotFrame,doc.file.getName(),StaticsPlotApp.this);
					dialog.pack();
                    WindowUtil.showCentered(dialog);
                    
                }
            };
            restoreItem.addActionListener(listener);
            
	    // colorMenu must already exist here, which is why init calls createColorMenu before
	    // createAppMenus.
	    menus[3] = colorMenu;
	  
            menus[4] = new JMenu("Help");
            MenuItem manualMenuItem = new MenuItem("STATS Manual");
            menus[4].add(manualMenuItem);
            l = new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  manual();
              }
            };
            manualMenuItem.addActionListener(l);
         
            setMenus(menus);
	} else {
	    JMenu[] menus = new JMenu[viewMenus.length+1];
	    int menuIndex = 0;
	    
	    for (int i = 0; i < viewMenus.length; ++i)
		menus[menuIndex++] = viewMenus[i];
	    setMenus(menus);
	}
    }
    
    /**
     * Each color item stores its model number in the view, disables its own entry through
     * setColorButton and redraws from the current file. The menu stays disabled until open2
     * enables it for residual plots.
     */
    private void createColorMenu(){
      
	colorMenu = new JMenu("Colors");
	colorMenu.setEnabled(false);
        
        jcColorRainbow = new MenuItem("Rainbow BP");
	jcColorRainbow.setEnabled(false);
        
	colorMenu.add(jcColorRainbow);
	ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 2;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	jcColorRainbow.addActionListener(listener);
        
        colorRainbowC = new MenuItem("Rainbow BR");
	colorMenu.add(colorRainbowC);
	listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 3;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	colorRainbowC.addActionListener(listener);
	
        colorRainbow = new MenuItem("Rainbow PR");
	colorMenu.add(colorRainbow);
	listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 0;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	colorRainbow.addActionListener(listener);
	
	colorFantasy = new MenuItem("Fantasy");
	colorMenu.add(colorFantasy);
	listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 4;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	colorFantasy.addActionListener(listener);
	
	colorSeismic = new MenuItem("Seismic");
	colorMenu.add(colorSeismic);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 5;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	colorSeismic.addActionListener(listener);
        
        colorNature = new MenuItem("Nature");
	colorMenu.add(colorNature);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 1;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	colorNature.addActionListener(listener);
        
        colorGray = new MenuItem("Gray Scale");
	colorMenu.add(colorGray);
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		view.colorModel = 7;
                setColorButton(view.colorModel);
		updateDocument();
            }
        };
	colorGray.addActionListener(listener); 
        
	colorMenu.addSeparator();
	
	colorRange = new MenuItem("Colorbar Range For Time");
	colorMenu.add(colorRange);
	listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		timeRangeOpen();
            }
        };
	colorRange.addActionListener(listener);

    }
    
    /**
     * Disables only the entry whose model number equals type and enables all the others. For
     * example, choosing Seismic sets 5, which greys out Seismic and leaves the other six entries
     * usable.
     */
    private void setColorButton(int type){
        
        colorRainbow.setEnabled(type != 0); 
	jcColorRainbow.setEnabled(type != 2);
        
        colorRainbowC.setEnabled(type != 3);
	colorFantasy.setEnabled(type != 4);
        
        colorSeismic.setEnabled(type != 5);
        colorNature.setEnabled(type != 1);	
        colorGray.setEnabled(type != 7);
        
    }

    /** Create the file menus for this application. */
    private void createFileMenuItems() {

	// The array holds five slots: open, open residual, a null entry, save and save as. addMenuItem
	// and closeMenuItem are created below but are not placed in this array.
	MenuItem [] fileMenuItems = new MenuItem[5];
	int i = 0;
	
	// File - Open item
	openTomoPlusMenuItem = new MenuItem("Open Statics File");
	openTomoPlusMenuItem.setMnemonic('O');
	
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		open1();
            }
        };
	openTomoPlusMenuItem.addActionListener(listener);       
	fileMenuItems[i++] = openTomoPlusMenuItem;
	// File - Open residuals item
	residualMenuItem = new MenuItem("Open Residual Plot");
	residualMenuItem.setMnemonic('O');
	
        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		open2();
            }
        };
	residualMenuItem.addActionListener(listener);       
	fileMenuItems[i++] = residualMenuItem;
	
	fileMenuItems[i++] = null;
	
	saveMenuItem = new MenuItem("Save");
	saveMenuItem.setEnabled(false);
	saveMenuItem.separated = true;
	listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };
	saveMenuItem.addActionListener(listener);   
	fileMenuItems[i++] = saveMenuItem;
	
	saveAsMenuItem = new MenuItem("Save As");
	saveAsMenuItem.setEnabled(false);
	listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        };
	saveAsMenuItem.addActionListener(listener);   
	fileMenuItems[i++] = saveAsMenuItem;
	
	addMenuItem = new MenuItem("Restore Statics");
	addMenuItem.setMnemonic('R');
	addMenuItem.setEnabled(false);
	
	closeMenuItem = new MenuItem("Close");
	closeMenuItem.setMnemonic('C');
	closeMenuItem.setEnabled(false);
	
	setFileMenuItems(fileMenuItems);	
    }
    
    private void createToolBars() {
	setToolBars(view.getToolBars());	
    }
    
    /** Dispose any resources allocated by this object. */
    public void dispose() {
	
	// The document is closed before it is disposed. Fields are nulled before super.dispose runs,
	// so any listener that fires later will not reach the released objects.
	if (doc != null) {
	    doc.close();
	    doc.dispose();
	}
       doc = null;
	if (view != null) view.dispose();
       view = null;
        
	closeMenuItem = null;
	
	openTomoPlusMenuItem = null;
	addMenuItem = null;
	overlayMenuItem = null;
	subtractStsMenuItem = null;
	saveMenuItem = null;
	saveAsMenuItem = null;
	
	super.dispose();
        
    }

    /** This method is called when the document is closed. */
    public void documentClosed() {

	closeMenuItem.setEnabled(false);
	
	overlayMenuItem.setEnabled(false);
	
	// The frame title is reset to the base application title once no document is shown.
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	frame.setTitle(getTitle());
    }

    /** This method is called when the document is opened. */
    public void documentOpened(String name) {
      
	// name must not be null, because lastIndexOf is called on it directly.
	int lastIndex = name.lastIndexOf(".prm");
	// A new document starts with no accumulated subtraction shift.
	shift = 0;
        
	plusFileName = name;
	closeMenuItem.setEnabled(true);
	
	if (lastIndex == -1 ){
	    subtractStsMenuItem.setEnabled(true);
	    overlayMenuItem.setEnabled(true);
	} else{
	    overlayMenuItem.setEnabled(true);
	    subtractStsMenuItem.setEnabled(false);
	}
        
	// Mouse mode returns to magnify, and Restore Statics stays disabled until an overlay is
	// started.
	if (doc != null) doc.mouseType = 1;
	addMenuItem.setEnabled(false);
        
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	String title = getTitle();
	frame.setTitle(title);
        
        saveMenuItem.setEnabled(true);
        saveAsMenuItem.setEnabled(true);
        
        view.setNameLabel();
        
    }

    /**
     * Initialize the document.
     * @exception Exception
     */
    private void init() throws Exception {
	
	StatusBar statusBar = new StatusBar();

	setStatusBar(statusBar);	
	view = new StaticsView(panel, this);
	view.setStatusBar(statusBar);
	setAppView(view);
	
	createColorMenu();
	createAppMenus();
	createFileMenuItems();
	createToolBars();
    }
    
    /**
     * Opens a statics file. Curves and dots make sense for it but color maps do not, so the line
     * and dot items are enabled and the Colors menu is disabled.
     */
    public void open1(){
      
      subtractStsMenuItem.setEnabled(true);
      overlayMenuItem.setEnabled(true);
      
      lineItem.setEnabled(true);
      dotItem.setEnabled(true);
      
      open();
      mouseMenu.setEnabled(true);
      colorMenu.setEnabled(false);
      
    }
    
    /**
     * Opens a residual plot, which is color-coded. This is the reverse of open1: the line and dot
     * items are disabled and the Colors menu is enabled.
     */
    public void open2(){
      
      subtractStsMenuItem.setEnabled(true);
      overlayMenuItem.setEnabled(true);
      
      lineItem.setEnabled(false);
      dotItem.setEnabled(false);
      
      openTT();
      mouseMenu.setEnabled(true);
      colorMenu.setEnabled(true);
      
    }
    
    public void restoreMenu(){
      
      resetMenu(plotFrame.menuBar);
      
    }
    
    public void resetMenu(JMenuBar menuBar){
       
      plotFrame.setJMenuBar(menuBar);

      plotFrame.invalidate();
      plotFrame.validate();
      plotFrame.repaint();
      
    }
    
    private void convert(){
	
	// Swaps the last ".sts" for ".prm", or appends ".prm" when there is none. For example, "a.sts"
	// becomes "a.prm" and "a" becomes "a.prm".
	int index = plusFileName.lastIndexOf(".sts");
	String outputFileName;
	if (index == -1) 
            outputFileName = plusFileName + ".prm";
	else
	    outputFileName = plusFileName.substring( 0, index) + ".prm";
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	try {
	    // A non-zero status means the conversion stopped. The detail comes from
	    // StaticsApp.getErrorMessage.
	    int status = StaticsApp.convert(plusFileName, 
		outputFileName);
	    if (status != 0) {
		String msg = "Converting to ProMax is terminated.\n" ;
		JOptionPane.showMessageDialog(frame, msg + StaticsApp.getErrorMessage(), 
                                "Error", JOptionPane.ERROR_MESSAGE);
	    } else {            
		String msg =   "Converting to ProMax has been completed";

		JOptionPane.showMessageDialog(frame, msg, 
                                "Info", JOptionPane.INFORMATION_MESSAGE);
	    }
	} catch (Exception e) {
	    JOptionPane.showMessageDialog(frame, e.getMessage(), 
                            "Error", JOptionPane.ERROR_MESSAGE);
	}
	
    }
    
    /** Task exporting the current statics to Aramco UTM using the 3D traveltime file. */
    class ExportAramcoUTM_Task extends Thread implements StaticsApp.IterationListener {
	
	/**
	 * Runs on its own thread and exports the statics file currently open (plusFileName).
	 */
	public void run() {
            String projectFileName = null;
            String staticsFileName = null;
	    if (staticsFileName == null) {
		staticsFileName = plusFileName;
	    }
	    Frame frame = JOptionPane.getFrameForComponent(view);
	    String file3dtt = null;
	    if (projectFileName == null) {
	    	// The traveltime file name is the statics name cut at its last '-' (or, when there is
	    	// none, at its last '.') plus ".3dttb". So "line1-003.sts" becomes "line1.3dttb" and
	    	// "line1.sts" also becomes "line1.3dttb".
	    	int p = staticsFileName.lastIndexOf('-');
		if (p == -1) {
		    p = staticsFileName.lastIndexOf('.');
		}
		file3dtt = staticsFileName.substring(0, p) + ".3dttb";
	    } else {
		file3dtt = projectFileName.substring(0,
                      projectFileName.length()-5) + "3dttb";
	    }
	    File f3dtt = new File(file3dtt );
	    // If the traveltime file does not exist, the export stops here with an error message and
	    // no progress update.
	    if (!f3dtt.exists()) {
	        JOptionPane.showMessageDialog(frame, 
		    "No Project or 3D Traveltime File Found", 
                     "Error", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    try {
		StaticsApp runner = new StaticsApp();
		runner.addIterationListener(this);
		int status = runner.ExportAramcoUTM(file3dtt, staticsFileName);
		if (status != 0) {
	  	    String msg = "Export to Aramco UTM is terminated.\n" ;
		    JOptionPane.showMessageDialog(frame, msg + StaticsApp.getErrorMessage(), 
                                    "Error", JOptionPane.ERROR_MESSAGE);
		} else{
		    String msg =   "Export to Aramco UTM has been completed";
		    JOptionPane.showMessageDialog(frame, msg, 
                                    "Info", JOptionPane.INFORMATION_MESSAGE);
		}
	    } catch (Exception e) {
		JOptionPane.showMessageDialog(frame, e.getMessage(), 
                                        "Error", JOptionPane.ERROR_MESSAGE);
	    }
	    // Reports 0 of 1 to the view's progress bar once the export has ended, whether it
	    // succeeded, failed or threw.
	    iterationComplete(0, 1);
	}

	public void iterationComplete(int iteration, int sum) {
	    view.progressBar(iteration, sum);
	}
    }
    
    public void open() {
	
	TomoFileDialog fileDialog = new TomoFileDialog(
            JOptionPane.getFrameForComponent(view), 
                "Open Statics File", FileDialog.LOAD, "*.sts");
	String fileName = fileDialog.getFile();
	// A cancelled dialog returns a null file or directory, and then nothing changes.
	if (fileName == null) return;
	String dir = fileDialog.getDirectory();
	if (dir == null) return;
	view.clearNameLabel();
	displayWindow(dir + fileName);
	// Loading continues on a worker thread, so magnify mode is selected before the document has
	// finished opening.
	magnifyItem.setSelected(true);
	doc.mouseType = 1;
    }
    
    public void openTT() {
	
	TomoFileDialog fileDialog = new TomoFileDialog(
            JOptionPane.getFrameForComponent(view),
            "Open Residual Plot File",
            FileDialog.LOAD, "*.tt");
	String fileName = fileDialog.getFile();
	if (fileName == null) return;
	String dir = fileDialog.getDirectory();
	if (dir == null) return;
	// The residual file is read on a worker thread, so the dialog returns without waiting for the
	// plot.
	DisplayWindowTT_Task task = new DisplayWindowTT_Task(dir + fileName);
        task.start();
        
    }
    
    /**
     * Sets the same state as displayWindow, except that the caller chooses the file type and the
     * line and dot items are left as they are.
     */
    public void autoOpen(String filename, Statics2DFileType staticsFileType) {
      
	subtractStsMenuItem.setEnabled(true);
	overlayMenuItem.setEnabled(true);
	
	mouseMenu.setEnabled(true);
	
        File file = new File(filename);
	inputFileName = file.getName();
        fullFileName = filename;
        OpenDocTask t = new OpenDocTask(file, staticsFileType);
        t.start();
        
    }
    
    class OpenDocTask extends Thread {
	
	private File file;
	private Statics2DFileType staticsFileType;
	
	public OpenDocTask(File file, Statics2DFileType staticsFileType)	{		
	    this.file = file;
	    this.staticsFileType = staticsFileType;
	}
	
	public void run() 	{
	   
	    try	{
                // invokeAndWait prepares the plot on the event thread and waits for it to finish,
                // so the old document is closed and the new one read on this worker thread only
                // after the view is ready.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        view.setPlot();
                    }
                });
		doc.close();
		doc.open(file.getPath(), staticsFileType);
	    }
	    catch(Exception e) 	{
               
		// Any failure during preparing, closing or opening is logged and shown with the path, the
		// exception text and its message; the previous document has already been closed by then if
		// the error came from open.
		com.torvatec.Debug.printStackTrace(e);
		String msg = "Error opening file : " + file.getPath() + "\n"
		+ e.toString() + "\n" + e.getMessage();
		JOptionPane.showMessageDialog(view.panel, msg,	"Error", JOptionPane.ERROR_MESSAGE);
                
	    }
	}
    }

    /**
     * Holds the offset used by the most recent subtraction. documentOpened and overlay reset it to
     * 0.
     */
    private float shift = 0.0f;
    
    public void sumstatics(int type){
        
    	// type is SumStaticsDialog.SUM or SUBTRACT, chosen by the menu item that called this
    	// method.
    	SumStaticsDialog d = new SumStaticsDialog(
		JOptionPane.getFrameForComponent(getAppView()), type, this);
    	d.pack();
    	WindowUtil.showCentered(d);
        
    }
    
    
    public void revstatics(){
        
    	ReverseStaticsDialog d = new ReverseStaticsDialog(
		JOptionPane.getFrameForComponent(getAppView()), fullFileName);
    	d.pack();
    	WindowUtil.showCentered(d);
        
    }
    
    
    public void overlay() {
	
        // The shared overlay reference is cleared first. OverlayDocTask sets it again after it
        // runs.
        Statics2DFile.overlayFile = null;
	shift = 0;
	String str = null;
        // For a statics file of type value 1 the dialog lists every ".sts" file; otherwise it
        // lists only "_res.sts" files.
        if (doc.getStaticsFileType().getValue() == 1) {
	    str = "*.sts";
	} else{
	    str = "*_res.sts";
	}
	
	TomoFileDialog fileDialog = new TomoFileDialog(
            JOptionPane.getFrameForComponent(view),
                "Overlay Statics Time", FileDialog.LOAD, str);
	String fileName = fileDialog.getFile();
	if (fileName == null) return;
	String dir = fileDialog.getDirectory();
	File file = null;
	if (dir != null) 
            file = new File(dir, fileName);
	else 
            file = new File("");
	overlayFileName = file.getPath();
	
	// A name ending in "_res.sts" also ends in ".sts", so any ".sts" file starts an overlay and
	// enables Restore Statics.
	if (overlayFileName.endsWith("_res.sts")||overlayFileName.endsWith(".sts")){
	    OverlayDocTask t = new OverlayDocTask(file);
	    t.start();
	    addMenuItem.setEnabled(true);
	    
	}

    }
    
    class OverlayDocTask extends Thread	{
	
	private File overlayFile;
	
	public OverlayDocTask(File overlayFile)	{		
	    this.overlayFile = overlayFile;	
	}
	
	public void run(){
	   
	    try	{     
		// The overlay file, its shift and, from the eighth overlay on, a color are appended to the
		// document's vectors, and index points at the new entry. The fourth overlay gives size 4
		// and index 3, and no color is added. The eighth gives index 7 and adds a random color.
		doc.fileVector.add(overlayFile);
		doc.index = doc.fileVector.size() -1;
		if (doc.index >=7){
		    doc.colorVector.add(new Color((float)Math.random(), 
			(float)Math.random(), (float)Math.random()));
		}
		doc.shiftVector.add(new Float(0.0F));
		view.setNameLabel();
		view.overlay(overlayFile);
	    }
	    catch(Exception e) 	{
               
		com.torvatec.Debug.printStackTrace(e);
		String msg = "Error overlaying file \"" + overlayFile.getPath() + "\".\n" + e; 
		JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent(getAppView()), msg, "Error", 
                        JOptionPane.ERROR_MESSAGE);
                
	    }
            // This runs after the try, so the overlay reference is set even if adding the overlay
            // failed.
            Statics2DFile.overlayFile = overlayFile;
	}
    }
    
    public void subtract() {
	
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	try {
	    // The dialog returns a shift and a 1-based overlay number. Closing the dialog leaves the
	    // shift and the index unchanged.
	    ShiftDialog d = ShiftDialog.createDialog(frame, doc);
            if (d.getClose()) return;
	    shift = d.getShift();
	    doc.index = d.getIndex() -1;
	}
	catch (Exception e) {

	    String msg = "Error reading shift amount \n" + e;
	    MsgLog.appWrite(msg);
	    JOptionPane.showMessageDialog(frame, msg, 
                    "Error", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// Shifts add up per overlay: if the stored shift is 2.5 and the dialog gives 1.0, then 3.5 is
	// stored and passed to the subtraction.
	shift += ((Float)doc.shiftVector.elementAt(doc.index)).floatValue();
        
	doc.shiftVector.setElementAt(new Float(shift), doc.index);
	File file = (File)doc.fileVector.elementAt(doc.index);
	SubtractDocTask t = new SubtractDocTask(file, shift);
	t.start();
	
    }
    
    class SubtractDocTask extends Thread {		
	
	private File subtractFile;
	private float shift;
	
	public SubtractDocTask(File subtractFile, float shift)	{		
	    this.subtractFile = subtractFile;
	    this.shift = shift;
	}
	
	public void run() 	{
	   
	    try	{
		view.subtract(subtractFile, shift);
	    }
	    catch(Exception e) 	{
		String msg = "Error subtracting file \"" + subtractFile.getPath() + "\".\n" + e;
		MsgLog.appWrite(msg);
		JOptionPane.showMessageDialog( JOptionPane.getFrameForComponent(getAppView()), msg,	"Error", 
                        JOptionPane.ERROR_MESSAGE);
                
	    }
	}
    }
    
    public void setDocument(Document doc) {
	
	// The view must already exist, because it gets the document before the base class does.
	this.doc = (StaticsDoc) doc; 
	view.setDocument(doc);
	super.setDocument(doc);
        
    }	
    
    
    public void updateDocument() {
	
	// This does nothing until both a document and a file path exist. Otherwise the view redraws
	// from the current file, for example after a color change.
	if (doc == null || fullFileName == null) return;
	File file = new File(fullFileName);
	view.updateDocument(file);
        
    }  
    
    /**
     * Writes to the path last opened or saved, overwriting that file.
     */
    private void save(){
 
	String fileName = fullFileName;
	doc.saveData(fileName);
        
    }
    
    private void saveAs(){
	String msg1 = null;
	String msg2 = null;
	Statics2DFileType type = null;
	type = doc.getStaticsFileType();
	MyFilenameFilter myFilenameFilter = null;
	// Both branches use the same title; only the file pattern differs, "*.sts" for type value 1
	// and "*_res.sts" otherwise.
	if ( type.getValue() == 1 ) {
	    msg1 = "Save Statics File";
	    msg2 = "*.sts";
	}else {
	    msg1 = "Save Statics File";
	    msg2 = "*_res.sts";
	}
	TomoFileDialog fileDialog = new TomoFileDialog(
            JOptionPane.getFrameForComponent(view),
                    msg1, FileDialog.SAVE, msg2, myFilenameFilter);
	String fileName = fileDialog.getFileName();
	// A cancelled dialog or an empty name leaves everything unchanged.
	if (fileName == null || fileName.length() < 1) return ;
	inputFileName = fileName ;
	plusFileName = fileName ;
	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	frame.setTitle("STATS - "+ inputFileName);
	doc.saveData(fileName);
        // The log copy must read the old fullFileName, so fullFileName is updated only after it.
        // Only statics files of type value 1 get their log copied.
        if ( type.getValue() == 1 )
            saveLogFile(fullFileName, fileName);
	fullFileName = fileName;
        
    }
    
    class MyFilenameFilter implements FilenameFilter{
	
	String okExtension=null;
	String cancelExtension=null;
	
	public MyFilenameFilter(String okExtension, String cancelExtension){
	    
	    this.okExtension = okExtension;
	    this.cancelExtension = cancelExtension;
	}
	
	/**
	 * accept returns true for every file, so this filter lets all names through.
	 */
	public boolean accept(File dir, String name) {
	    
	    return true;
	}
    }
    
    
    
    public void displayWindow(String fileName){

	overlayMenuItem.setEnabled(true);

	mouseMenu.setEnabled(true);

	lineItem.setEnabled(true);
	dotItem.setEnabled(true);

        // Files opened this way are always read as TOMOPLUS statics.
        Statics2DFileType staticsFileType = new Statics2DFileType(Statics2DFileType.TOMOPLUS);

        File file = new File(fileName);
	inputFileName = file.getName();
        fullFileName = fileName;
        OpenDocTask t = new OpenDocTask(file, staticsFileType);
        t.start();

    }
 
    private class DisplayWindowTT_Task extends Thread{
        
        String fileName;
        
        public DisplayWindowTT_Task(String fileName){
            
            this.fileName = fileName;
            
        }
        
        public void run(){
            
            // Builds the residual plot on this worker thread instead of the event thread.
            displayWindowTT(fileName);
            
        }
        
    }
    
    public void displayWindowTT(String fileName) {

	overlayMenuItem.setEnabled(true);

	mouseMenu.setEnabled(true);

      File file = new File(fileName);
	inputFileName = file.getName();
      fullFileName = fileName;
	// If the view cannot build the plot, it returns null and doc1 stays null, which makes
	// timeRangeOpen do nothing.
	doc1 = view.setPlot1(file);
	if (doc1 == null) return;
      // The loaded time range is kept so that the range dialog can restore it later.
      originMinTime = doc1.getMinTime();
      originMaxTime = doc1.getMaxTime();
	Frame frame = JOptionPane.getFrameForComponent(view);
	frame.setTitle("Static -  " + fileName);
    }
    
    public float originMinTime;
    public float originMaxTime;
    
    public void timeRangeOpen(){
      
      if (doc1 == null) return;
      // The range-open flags are set before the dialog is shown and cleared again if it is
      // cancelled.
      view.setVeloRangeOpen(true);
      view.isTimeRangeOpen = true;
      Frame frame = JOptionPane.getFrameForComponent(view);
      float min, max;
      try {
        min = view.colorBar.getMinV();
        max = view.colorBar.getMaxV();
        ModelRangeDialog d = ModelRangeDialog.createDialog(min, max, frame);
        if (d.getCanceled()){
          view.setVeloRangeOpen(false);
          view.isTimeRangeOpen = false;
          return;
        }  
	// status 1 restores the original time range
	if (d.getStatus() == 1) {
          min = originMinTime;
          max = originMaxTime;
	} else {
          // Dialog values are divided by 1000 before use, so an entry of 2500 becomes 2.5.
          min = d.getMinVelocity() / 1000.0f;
          max = d.getMaxVelocity() / 1000.0f;
	}
        view.setViewRange(min, max);
        // The plot is redrawn from the file so that the new color range takes effect.
        if (fullFileName != null)
          view.updateDocument(new File(fullFileName));
      } catch (Exception e){
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(view), 
                                    "Error during velocity range viewing.\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
    
    public void exit(){
	
	// closeFrame runs before super.exit, so the window geometry is saved and the panel notified
	// while plotFrame is still in use.
	closeFrame();
	super.exit();
	
    }
    
    public void closeFrame(){
	
	// Window geometry is stored under the key "STATSFrame", and the control panel receives a
	// "StaticsClose" property change.
	FileNameManager.savedWindowParmeters(plotFrame, "STATSFrame");
	panel.app0.firePropertyChange(true, "StaticsClose");
        
    }
    
    public void manual(){
        Frame frame = JOptionPane.getFrameForComponent(view);
	String osname = System.getProperty("os.name").toLowerCase();
	int fp = Preferences.dirName.lastIndexOf(File.separator);
	// The manual path is the parent of Preferences.dirName plus "doc/ThrustLine_STATS.pdf". For
	// example, "/opt/tt/prefs" gives "/opt/tt/doc/ThrustLine_STATS.pdf".
	String file = Preferences.dirName.substring(0, fp) + System.getProperty("file.separator") + "doc/" + "ThrustLine_" + "STATS.pdf";
	// On Windows the PDF opens through cmd's start command. Elsewhere the configuration supplies
	// the reader command. Only a failure to launch is reported; errors inside the started process
	// are not seen here.
	if ( osname.indexOf("windows") >= 0) {
            String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
		try {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec(comm);
		} catch (Exception ex) {
                    JOptionPane.showMessageDialog(frame, 
                        file + " can not be opened.", "Warning", 
                            JOptionPane.WARNING_MESSAGE);
		}
        }else {
            TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
            String[] command = config.getPDFReaderCommand(file);
            try {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec(command);
            } catch (Exception ex) {
                    JOptionPane.showMessageDialog(frame, 
                        file + " can not be opened.", "Warning", 
                            JOptionPane.WARNING_MESSAGE);
            }

        }
    }
  
  /**
   * Name of the open statics file, also updated by saveAs. The export task uses it as the default
   * input, and convert uses it to build the output name.
   */
  private String plusFileName;
  private String overlayFileName;
  
  private String inputFileName;
  /**
   * Full path of the current file. save, updateDocument, the range redraw and the statics dialogs
   * use it, and saveAs and both listener callbacks replace it.
   */
  private String fullFileName;
  
  StaticsPlotFrame plotFrame;
  
  StaticsControlPanel panel;
  StaticsDoc doc;
  StaticsView view;
  /**
   * Document of the current residual plot. It stays null until displayWindowTT loads one
   * successfully.
   */
  TravelTimeDoc doc1;
  ColorBarPlot colorBar;
  
  private MenuItem openTomoPlusMenuItem;
  private MenuItem overlayMenuItem;
  private MenuItem closeMenuItem;
  private MenuItem subtractStsMenuItem;
  private MenuItem addMenuItem;
  private MenuItem saveMenuItem;
  private MenuItem saveAsMenuItem;
  
  private MenuItem sumstsMenuItem;
  private MenuItem revstsMenuItem;
  private MenuItem residualMenuItem;
  
  private JRadioButtonMenuItem lineItem;
  private JRadioButtonMenuItem dotItem;
  private JRadioButtonMenuItem magnifyItem;
  
  private JMenu colorMenu;
  private MenuItem colorRainbow;
        
  private MenuItem jcColorRainbow;
  private MenuItem colorRainbowC;
  private MenuItem colorFantasy;
  private MenuItem colorSeismic;
  private MenuItem colorNature;
  private MenuItem colorGray;
  private MenuItem colorRange;
  
  private JMenu mouseMenu;

  public Frame getFrame() { 
      
        return JOptionPane.getFrameForComponent(getAppView()); 
        
  }
  
    private void saveLogFile(String inFileName, String outFileName){
        
        // Both log names come from FileNameManager.getFileName with the "_sts.log" suffix. If the
        // source log is missing, nothing is written.
        String inname = FileNameManager.getFileName(inFileName, "_sts.log");
        File file = new File(inname);
        if (!file.exists())
            return;
        
        String outname = FileNameManager.getFileName(outFileName, "_sts.log");
        
        try {
            BufferedReader reader= null;
            reader = new BufferedReader(new FileReader(inname));

            FileOutputStream stream = new FileOutputStream(outname);
            PrintWriter writer = new PrintWriter(stream);
            
            String line;
            
            // The copy goes line by line, so line endings in the copy follow the platform that
            // wrote it. Any I/O error is only printed as a stack trace.
            while((line = reader.readLine()) != null) {
                writer.println(line);
            }
            
            reader.close();
            writer.flush();
            writer.close();
            stream.close();
            
        } catch (Exception e) {

            com.torvatec.Debug.printStackTrace(e);

        }
        
    }
    
    /**
     * The flat-datum dialog is kept in this field because statsStsDisplay2 reads its output file
     * name after the dialog reports back.
     */
    private StaticsToFlatDatumDialog d = null;
    
    private void flatDatum(){
        
        // Without a plot container there is no data to convert, so the dialog is not shown.
        if (view.plotContainer == null)
            return;
        
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        d = new StaticsToFlatDatumDialog(frame, fullFileName);
        d.addListener(this);
        d.pack();
        WindowUtil.show(frame, d);
        
    }

    public void statsStsDisplay2(Point[] data1, Point[] data2) {
        
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        // The new shot and receiver data replace the document's data and are saved to the dialog's
        // output file. The plot is refreshed, and that output file becomes the current file and
        // the title.
        doc.file.setData1(data1, data2);
        doc.saveData(d.outputstsFile.getFileName());
        view.plotContainer.updateDataModel();
        fullFileName = d.outputstsFile.getFileName();
        frame.setTitle("STATS - "+ fullFileName);
    }
    
    private void removeStaticsMean(){
        
        if (view.plotContainer == null)
            return;
        
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        // The dialog gets the current shot and receiver data and path. Its result comes back
        // through statsStsDisplay.
        StaticsSmoothMeanDialog dd = new StaticsSmoothMeanDialog(frame, doc.getData1(), doc.getData2(),
                                         fullFileName);
        dd.addListener(this);
        dd.pack();
        WindowUtil.show(frame, dd);
        
    }

    public void statsStsDisplay(Point[] data1, Point[] data2, String fileName) {
        
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        // Same steps as statsStsDisplay2, except that the target file name comes from the caller
        // instead of the flat-datum dialog.
        doc.file.setData1(data1, data2);
        doc.saveData(fileName);
        view.plotContainer.updateDataModel();
        fullFileName = fileName;
        frame.setTitle("STATS - "+ fullFileName);
    }

    
}
