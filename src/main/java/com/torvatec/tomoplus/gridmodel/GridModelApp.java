/*
 * Opens a tomography grid model file, shows it in a view, and links menus and toolbar buttons to
 * dialogs and view operations on the loaded model, its layers, wells, geometry and overlays.
 * Loading runs on an OpenDocTask thread, which replaces the shared doc field, gives it to the
 * view, and only then enables the menus and toolbar that init left disabled. Handlers share doc,
 * view, gridFileName, the ray and reflector file names and the ray-density flag. Project
 * parameters are read from and written to a "_viewm.parm" file. Saving a layer also writes an XML
 * history file. Closing fires a "GridModelClose" property change unless autoShow is set.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.LineThicknessDialog;
import com.torvatec.gui.util.ModelRangeDialog;
import com.torvatec.gui.util.SmoothPointDialog;
import com.torvatec.gui.util.SmoothPointDialog2;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Line;
import com.torvatec.util.Point;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Element;

/**
 * <p>Title: VIEWM</p>
 * <p>Description: show tomography results</p>
 * @extends DocumentApp
 * @implements PropertyChangeListener
 */
public class GridModelApp extends DocumentApp implements PropertyChangeListener,
SmoothPointDialog2.Listener ,Import2DAsciiFileDialog.Listener{
  /**
   * Used as the title prefix in frame titles, in the manual's file name, and as the module name in
   * history files.
   */
  private static final String name = "VIEWM";
  /**
   * Null until the first OpenDocTask runs; replaced on every open, so handlers re-read the field
   * each time and most return early while it is null.
   */
  private GridModelDoc doc;
  public GridModelView view;

  private JMenu optionMenu;
  private JMenu colorMenu;
  private JMenu displayMenu;
  private JMenu editMenu;
  private MenuItem colorRainbow;
  private MenuItem jcColorRainbow;
  private MenuItem colorRainbowC;
  private MenuItem colorFantasy;
  private MenuItem colorSeismic;
  private MenuItem colorNature;
  private MenuItem colorGray;

  private MenuItem[] fileMenuItems;

  /**
   * Taken from the document's min and max after an open, but only when no custom view range is
   * active at that point.
   */
  private float originMinVelocity;
  private float originMaxVelocity;
  private String gridFileName = null;
  /**
   * Grid file that was shown before showRayDensity switched to a "_ray.mdl" file; disableRaypath
   * reopens it. openGrid clears it.
   */
  private String originalFileName;
  /**
   * Non-null only while a ray path file is drawn; changeThickness and disableRaypath test it to
   * decide what to redraw or clear.
   */
  String rayFileName = null;
  String reflectorFileName = null;

  /**
   * When true, closeFrame writes no history file and fires no close notification.
   */
  public boolean autoShow = false;
  /**
   * True while the shown model is a ray-density "_ray.mdl" file; showRayDensity returns early
   * while it is set, and disableRaypath uses it to reopen the original model.
   */
  public boolean isRayDensity;

  /**
   * Flipped on every load_image call that gets past the file dialog; its value sets whether the
   * toolbar's SEGY control button is enabled.
   */
  private boolean isSegyControl;

  /**
   * Enabled only after a geometry file loads successfully; geometryToLayer disables it again
   * before building the layer.
   */
  JButton geomToLayerButton;

  private GridModelToolBar toolBar;

  //=============================================
  // Constructor without a model
  //=============================================
  public GridModelApp() throws Exception{
  	// init builds the status bar, view, menus and toolbar, and leaves everything except Open Model
  	// disabled.
  	super(GridModelApp.name);
  	init();
  }

  //=================================================
  // Constructor that opens the given model after init
  //=================================================
  public GridModelApp(String filename, boolean b) throws Exception{
  	super(GridModelApp.name);
  	autoShow = b;
  	// Menus must exist before openGrid, because the OpenDocTask it starts enables them when
  	// loading finishes.
  	init();  //create menu

  	//read model and show
  	if (filename != null){
  		// A non-null name skips the file dialog, and openGrid then sets isRayDensity to false even
  		// for a "_ray.mdl" path.
  		openGrid(filename);
  	}
  }

  /**
   * Receives results from the SmoothPointDialog that smoothPoint registers this app on. A
   * "SMOOTH_POINTS" event carries an int array whose first two entries become the model's X and Z
   * smooth counts, which are then saved to the parameter file. All other property names are
   * ignored.
   */
  public void propertyChange(PropertyChangeEvent evt){
		String prop_name = evt.getPropertyName();
		evt.getOldValue();
		Object new_val = evt.getNewValue();
    if (prop_name == null) return;
		if (prop_name.equals("SMOOTH_POINTS")){
			int[] np = (int[])new_val;
      doc.modelSmoothPoinX = np[0];
      doc.modelSmoothPoinZ = np[1];
      saveParameters();
		}
	}

  /**
   * Fills a five-slot array whose index gives menu order: Edit 0, Display 1, Option 2, Color 3,
   * Help 4. Slot 3 reuses colorMenu, so createColorMenu must run first, as init does; otherwise a
   * null menu would be passed to setMenus.
   */
  private void createAppMenus() {
    JMenu[] menus = new JMenu[5];

    // Option 菜单
    optionMenu = new JMenu("Option");
    menus[2] = optionMenu;

    MenuItem extractMenuItem = new MenuItem("Extract Model");
    ActionListener l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if (doc == null) return;
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        // Passes the current file and the model's x and z extent so the split dialog can offer a
        // sub-range of the loaded model.
        SplitFileDialog d = new SplitFileDialog(frame,gridFileName,doc.getXMax(),doc.getXMin(),doc.getZMax(),doc.getZMin());
        d.pack();
        WindowUtil.showCentered(d);
      }
    };
    extractMenuItem.addActionListener(l);
    optionMenu.add(extractMenuItem);

    MenuItem extendMenuItem = new MenuItem("Extend Model");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if (doc == null) return;
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        // The same dialog class serves both items; the third argument is 1 for Extend and 2 for
        // Shift.
        ExtendShiftModel d = new ExtendShiftModel(frame,view,1);
        WindowUtil.showCentered(d);
      }
    };
    extendMenuItem.addActionListener(l);
    optionMenu.add(extendMenuItem);

    MenuItem shiftMenuItem = new MenuItem("Shift Model");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if (doc == null) return;
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        ExtendShiftModel d = new ExtendShiftModel(frame,view,2);
        WindowUtil.showCentered(d);
      }
    };
    shiftMenuItem.addActionListener(l);
    optionMenu.add(shiftMenuItem);

    MenuItem sumMenuItem = new MenuItem("Sum Two Models");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if (doc == null) return;
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        MergeFileDialog d = new MergeFileDialog(frame,gridFileName);
        d.pack();
        WindowUtil.showCentered(d);
      }
    };
    sumMenuItem.addActionListener(l);
    optionMenu.add(sumMenuItem);

    // Needs no loaded model, so there is no doc check here, and onOff_menu keeps this item enabled
    // while the rest of the Option menu is off.
    MenuItem segy2mdlMenuItem = new MenuItem("Convert SEGY to Model");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        Segy2MdlDialog d = new Segy2MdlDialog(frame);
        d.pack();
        WindowUtil.showCentered(d);
      }
    };
    segy2mdlMenuItem.addActionListener(l);
    optionMenu.add(segy2mdlMenuItem);

    MenuItem mirror = new MenuItem("Create Mirror Model");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        MirrorModelDialog d = new MirrorModelDialog(frame);
        d.pack();
        WindowUtil.showCentered(d);
      }
    };
    mirror.addActionListener(l);
    optionMenu.add(mirror);

    //====================================
    // 显示处理
    //==================================
    displayMenu = new JMenu("Display");
    menus[1] = displayMenu;
    MenuItem rlineMenuItem = new MenuItem("Remove All Layers");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        removeLine();
      }
    };
    rlineMenuItem.addActionListener(l);
    displayMenu.add(rlineMenuItem);
    displayMenu.addSeparator();

    MenuItem wellMenuItem = new MenuItem("Load Well Velocity");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        loadWell();
      }
    };
    wellMenuItem.addActionListener(l);
    displayMenu.add(wellMenuItem);

    MenuItem wellMenuItem3 = new MenuItem("Set Well Parameters");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        // Calls the view directly with no doc check; the Display menu stays disabled until a model
        // is open.
        view.setWellParameter();
      }
    };
    wellMenuItem3.addActionListener(l);
    displayMenu.add(wellMenuItem3);

    MenuItem wellMenuItem2 = new MenuItem("Remove Well Velocity");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        removeWell();
      }
    };
    wellMenuItem2.addActionListener(l);
    displayMenu.add(wellMenuItem2);

    displayMenu.addSeparator();
    MenuItem lineColorMenuItem = new MenuItem("Line Color");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        lineColor();
      }
    };
    lineColorMenuItem.addActionListener(l);
    displayMenu.add(lineColorMenuItem);

    JMenuItem lineThicknessItem = new JMenuItem("Line Thickness");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        changeThickness();
      }
    };
    lineThicknessItem.addActionListener(l);
    displayMenu.add(lineThicknessItem);

    //========================================================
    // Edit
    //========================================================
    editMenu = new JMenu("Edit");
    menus[0] = editMenu;
    MenuItem smoothpointMenuItem2 = new MenuItem("Line Smooth Points");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        smoothPoint2();
      }
    };
    smoothpointMenuItem2.addActionListener(l);
    editMenu.add(smoothpointMenuItem2);

    MenuItem smoothpointMenuItem = new MenuItem("Model Smooth Points");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        smoothPoint();
      }
    };
    smoothpointMenuItem.addActionListener(l);
    editMenu.add(smoothpointMenuItem);
    // colorMenu was created earlier by createColorMenu and is only placed into the menu bar here.
    menus[3] = colorMenu;

    //===============================================================
    // 帮助文件的处理
    //===============================================================
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic('H');
    menus[4] = helpMenu;
    MenuItem helpManualMenuItem = null;
    helpManualMenuItem = new MenuItem("VIEWM Manual");
    helpMenu.add(helpManualMenuItem);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	Frame frame = JOptionPane.getFrameForComponent(view);
      	// The manual lives beside the preferences directory: everything up to the last separator
      	// of Preferences.dirName, plus "doc/ThrustLine_VIEWM.pdf". For a dirName of
      	// "/opt/app/conf" the file is "/opt/app/doc/ThrustLine_VIEWM.pdf". dirName must contain a
      	// separator, or the substring call throws.
      	String osname=System.getProperty("os.name").toLowerCase();
      	int fp = Preferences.dirName.lastIndexOf(java.io.File.separator);
    		String file = Preferences.dirName.substring(0,fp) + System.getProperty("file.separator")
    		+"doc/"+ "ThrustLine_" + GridModelApp.name+".pdf";
        // On Windows the PDF is started through "cmd /c start" with a fixed reader name; on other
        // systems the command comes from TorvaTecConfiguration. In both cases only a failure to
        // launch the process is reported; the reader's own result is not checked.
        if (osname.indexOf("windows")>=0){
          String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
          try{
          	Runtime rt = Runtime.getRuntime();
          	rt.exec(comm);
          }
          catch (Exception ex){
          	JOptionPane.showMessageDialog(frame,file+" can not be opened.",
                                     "Warning", JOptionPane.WARNING_MESSAGE);
          }
        }
        else{
        	TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
        	String[] command = config.getPDFReaderCommand(file);
        	try{
        		Runtime rt = Runtime.getRuntime();
        		rt.exec(command );
        	}
        	catch (Exception ex){
        		JOptionPane.showMessageDialog(frame,file+" can not be opened.",
                                       "Warning", JOptionPane.WARNING_MESSAGE);
        	}
        }
      }
    };
    helpManualMenuItem.addActionListener(l);

//==========end help menu===========
    setMenus(menus);
  }//end createAppMenu

  /**
   * Builds the File menu entries in a fixed-size array in which null entries act as group breaks.
   * All 20 slots are filled: 13 items and 7 nulls. Any item added here needs a larger array, or
   * the index overflows it. Index 0 must stay Open Model, because onOff_menu skips that slot so
   * opening a model is always possible.
   */
  private void createFileMenuItems(){
    fileMenuItems = new MenuItem[20];
    int i = 0;
    //菜单上的menu
    MenuItem openMenuItem = new MenuItem("Open Model");
    ActionListener l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        openGrid(null);
      }
    };
    openMenuItem.addActionListener(l);
    fileMenuItems[i++] = openMenuItem;

    MenuItem saveMenuItem = new MenuItem("Save Model As",false);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        saveGrid();
      }
    };
    saveMenuItem.addActionListener(l);
    fileMenuItems[i++] = saveMenuItem;
    // A null entry ends the model group and starts the layer group.
    fileMenuItems[i++] = null;

    MenuItem loadMenuItem = new MenuItem("Load Layer",true);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        loadLine(true);
      }
    };
    loadMenuItem.addActionListener(l);
    fileMenuItems[i++] = loadMenuItem;

    MenuItem lineMenuItem = new MenuItem("Save Layer");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        saveLine(true);
      }
    };
    lineMenuItem.addActionListener(l);
    fileMenuItems[i++] = lineMenuItem;

    //=================================
    // save layer
    //======================================
    MenuItem lineMenuItem1 = new MenuItem("Save Layer As");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        saveLineAs();
      }
    };
    lineMenuItem1.addActionListener(l);
    fileMenuItems[i++] = lineMenuItem1;

    //==========================
    // Save to text file
    //===========================
    MenuItem lineMenuItem2 = new MenuItem("Save Layer As Text File");
    // This listener is built, but slot 404 receives a null group break and not this item.
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        saveLineToText();
      }
    };
    lineMenuItem2.addActionListener(l);
    fileMenuItems[i++] = null;

    //=============================
    // Raster image
    //===================================
    MenuItem segyMenuItem = new MenuItem("Overlay SEGY/JPG",true);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        load_image();
      }
    };
    segyMenuItem.addActionListener(l);
    fileMenuItems[i++] = segyMenuItem;

    //====================
    // Loading ASCII layer
    //=======================================
    MenuItem asciiMenuItem = new MenuItem("Import ASCII Layer");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	loadASCIILayer();
      }
    };
    asciiMenuItem.addActionListener(l);
    fileMenuItems[i++] = asciiMenuItem;

    //========================
    // Loading SRD file
    //==================================
    MenuItem srdMenuItem = new MenuItem("Import SRD");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        load_srd();
      }
    };
    srdMenuItem.addActionListener(l);
    fileMenuItems[i++] = srdMenuItem;

    // ====================以上是对layer的操作===============================

    //=======================================
    // Loading geometry file
    //==========================
    MenuItem geoMenuItem = new MenuItem("Load Geometry File");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        loadGeometryMenu();
      }
    };
    geoMenuItem.addActionListener(l);
    fileMenuItems[i++] = geoMenuItem;
    fileMenuItems[i++] = null;

    //============================
    // ProjectManager
    //===========================================
    MenuItem projectmapMenuItem = new MenuItem("Update Project xLine Data");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	// The number tells GeometryMapDoc which project operation to run; 2 and 3 come from these
      	// two items, and 1 is used automatically after a model opens in project mode.
      	updateProjectMap(2);
      }
    };
    projectmapMenuItem.addActionListener(l);
    fileMenuItems[i++] = projectmapMenuItem;

    MenuItem projectmapMenuItem2 = new MenuItem("Load Project xLine Data");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	updateProjectMap(3);
      }
    };
    projectmapMenuItem2.addActionListener(l);
    fileMenuItems[i++] = projectmapMenuItem2;

    //=======================================
    // Export Model
    //=============================
    fileMenuItems[i++] = null;
    MenuItem exportVDCUBEMenuItem = new MenuItem("Export VDCUBE Model");
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        exportVDCUBE();
      }
    };
    exportVDCUBEMenuItem.addActionListener(l);
    fileMenuItems[i++] = exportVDCUBEMenuItem;

    MenuItem exportWellMenuItem = new MenuItem("Export Well",true);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		if (doc == null) return;
    	  Frame frame = JOptionPane.getFrameForComponent(getAppView());
    		ExportWellDialog d = new ExportWellDialog(frame,doc);
    		d.pack();
    		WindowUtil.showCentered(d);
      }
    };
    exportWellMenuItem.addActionListener(l);
    fileMenuItems[i++] = exportWellMenuItem;

    fileMenuItems[i++] = null;
    MenuItem cgmMenuItem = new MenuItem("Export to CGM File",false,KeyEvent.VK_G,true);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        exportCGM();
      }
    };
    cgmMenuItem.addActionListener(l);
    fileMenuItems[i++] = cgmMenuItem;

    MenuItem printMenuItem = new MenuItem("Print",false,KeyEvent.VK_SPACE,true);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        print();
      }
    };
    printMenuItem.addActionListener(l);
    fileMenuItems[i++] = printMenuItem;

    setFileMenuItems(fileMenuItems);
  }//end createMenuItems

  /**
   * Enables or disables everything that needs a loaded model. The loop starts at index 1, so Open
   * Model in slot 0 is never disabled, and null group breaks are skipped. Option menu entries
   * follow the flag, except Convert SEGY to Model, which stays enabled. init calls this with
   * false, and OpenDocTask calls it with true after a successful load.
   */
  private void onOff_menu(boolean b){
  	for(int i = 1; i < fileMenuItems.length;i++){
  		if (fileMenuItems[i] != null) fileMenuItems[i].setEnabled(b);
  	}
  	colorMenu.setEnabled(b);

  	Component[] count = optionMenu.getMenuComponents();
  	for(int i = 0; i < count.length;i++){
  		if(((JMenuItem)count[i]).getText() == "Convert SEGY to Model"){
  			count[i].setEnabled (true);
  		}
  		else{
  			count[i].setEnabled(b);
  		}
  	}
  	displayMenu.setEnabled(b);
  	editMenu.setEnabled(b);
  }

  /**
   * Reads a well velocity file in one of two layouts, chosen by the number of tokens on the first
   * line. With two tokens ("count unit"), each well has an "id count" line and then points "x
   * skipped z v". Otherwise the first line is only the well count, each well has "wx wz count",
   * and each point line "x dz v" is placed at depth dz plus wz. Any read or parse error, including
   * a short file, returns null after an error dialog.
   */
  public WellData[] readWellData(String fileName){
    WellData[] wells = null;
    BufferedReader br = null;
    try{
      br = new BufferedReader(new FileReader(fileName));

      String line = br.readLine();
      StringTokenizer stk = new StringTokenizer(line);
      // A first line with three or more tokens also goes to the else branch, where parseInt on the
      // whole line throws and the error dialog is shown.
      if (stk.countTokens()==2){ //with title
        int numWells = Integer.parseInt(stk.nextToken());
        int iunit = Integer.parseInt(stk.nextToken());
        wells = new WellData[numWells];
        for (int i=0;i<numWells;i++){
          line = br.readLine();
          stk = new StringTokenizer(line);
          int id = Integer.parseInt(stk.nextToken());
          int np = Integer.parseInt(stk.nextToken());
          WellData well = new WellData();
          wells[i] = well;
          well.iunit = iunit;
          well.id = id;
          well.numVel = np;
          well.vels = new Point[np];
          for (int j=0;j<np;j++){
            line = br.readLine();
            stk = new StringTokenizer(line);
            float x = Float.parseFloat(stk.nextToken());
            // The second column is parsed only so that a non-numeric value is still reported as an
            // error; its value is dropped.
            Float.parseFloat(stk.nextToken());
			      float z = Float.parseFloat(stk.nextToken());
            float v = Float.parseFloat(stk.nextToken());
            well.vels[j] = new Point(x,z,v);
          }
        }
      }
      else {
        int numWells = Integer.parseInt(line.trim());
        wells = new WellData[numWells];
        for (int i=0;i<numWells;i++){
          line = br.readLine();
          stk = new StringTokenizer(line);
          WellData well = new WellData();
          wells[i] = well;
          well.wx = Float.parseFloat(stk.nextToken());
          well.wz = Float.parseFloat(stk.nextToken());
          int numVels = Integer.parseInt(stk.nextToken());
          well.numVel = numVels;
          Point[] vels = new Point[numVels];
          well.vels = vels;
          for (int j=0;j<numVels;j++){
            line = br.readLine();
            stk = new StringTokenizer(line);
            // Depth is stored relative to the well top: with wz 100, the line "500 20 1800"
            // becomes the point (500, 120, 1800).
            vels[j] = new Point(Float.parseFloat(stk.nextToken()),
              Float.parseFloat(stk.nextToken())+well.wz,Float.parseFloat(stk.nextToken()));
          }
        }
      }
      br.close();
    }
    catch (Exception e){
      // Discards any partly filled array, so loadWell gives the view either a complete set of
      // wells or nothing.
      wells = null;
      try{ if (br != null) br.close(); } catch (Exception ex){}
      Debug.printStackTrace( e);
      Frame frame = JOptionPane.getFrameForComponent(view);
      String err = "Error to read file.\n" +fileName +"\n"+ e.getMessage();
      JOptionPane.showMessageDialog(frame,err,"Error",JOptionPane.ERROR_MESSAGE);
    }
    return wells;
  }

  /**
   * The dialog is given twice the stored model smooth counts, and its result comes back through
   * propertyChange. This app is registered as a listener only after WindowUtil.show returns.
   */
  private void smoothPoint(){
    if (view == null || doc == null) return;
    Frame frame = JOptionPane.getFrameForComponent(view);
    int nx = doc.getColumns();
    int nz = doc.getRows();
    int npx = doc.modelSmoothPoinX * 2;
    int npz = doc.modelSmoothPoinZ * 2;
    SmoothPointDialog d = new SmoothPointDialog(frame,nx,nz,npx,npz,1);
    d.pack();
    WindowUtil.show(frame,d);
    d.addPropertyChangeListener(this);
  }
  /**
   * Line smoothing uses a callback instead of a property event: the dialog is given twice the
   * stored count and reports back through updateSmoothPoint.
   */
  private void smoothPoint2(){
  	if (view == null ||
  	    view.layerdoc == null) return;
    Frame frame = JOptionPane.getFrameForComponent(view);
    int npx = view.layerdoc.lineSmoothPoint * 2;
    SmoothPointDialog2 d = new SmoothPointDialog2(frame,this,"Line Smooth Points",npx,1);
    d.setSize(300,150);
    WindowUtil.show(frame,d);
  }
  /**
   * Halves the dialog value with integer division before storing it: 10 becomes 5 and 7 becomes 3.
   * The result is then saved to the parameter file. The id argument is ignored.
   */
  public void updateSmoothPoint(int n,int id){
  	view.layerdoc.lineSmoothPoint = n /2;
  	saveParameters();
  }

  /**
   * Each item sets a numeric palette code on the view: Rainbow PR 0, Nature 1, Rainbow BP 2,
   * Rainbow BR 3, Fantasy 4, Seismic 5, Gray Scale 7. It then disables the item for that code and
   * calls updateDocument, which redraws and saves the code to the parameter file.
   */
  private void createColorMenu(){
    colorMenu = new JMenu("Color");

    jcColorRainbow = new MenuItem("Rainbow BP");
    // Starts disabled, as if code 2 were selected, until setColorButton runs from a menu choice or
    // from loadParameters.
    jcColorRainbow.setEnabled(false);
    colorMenu.add(jcColorRainbow);
    ActionListener l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	view.colorModel = 2;
        setColorButton(view.colorModel);
      	updateDocument();
      }
    };
    jcColorRainbow.addActionListener(l);

    colorRainbowC = new MenuItem("Rainbow BR");
    colorMenu.add(colorRainbowC);
    l = new ActionListener(){
    	public void actionPerformed(ActionEvent e){
    		view.colorModel = 3;
    		setColorButton(view.colorModel);
    		updateDocument();
    	}
    };
    colorRainbowC.addActionListener(l);

    colorRainbow = new MenuItem("Rainbow PR");
    colorMenu.add(colorRainbow);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	view.colorModel = 0;
        setColorButton(view.colorModel);
        updateDocument();
      }
    };
    colorRainbow.addActionListener(l);

    colorFantasy = new MenuItem("Fantasy");
    colorMenu.add(colorFantasy);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	view.colorModel = 4;
        setColorButton(view.colorModel);
        updateDocument();
      }
    };
    colorFantasy.addActionListener(l);

    colorSeismic = new MenuItem("Seismic");
    colorMenu.add(colorSeismic);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	view.colorModel = 5;
        setColorButton(view.colorModel);
        updateDocument();
      }
    };
    colorSeismic.addActionListener(l);

    colorNature = new MenuItem("Nature");
    colorMenu.add(colorNature);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	view.colorModel = 1;
        setColorButton(view.colorModel);
        updateDocument();
      }
    };
    colorNature.addActionListener(l);

    colorGray = new MenuItem("Gray Scale");
    colorMenu.add(colorGray);
    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	view.colorModel = 7;
        setColorButton(view.colorModel);
        updateDocument();
      }
    };
    colorGray.addActionListener(l);
  }

  /**
   * Disables only the item whose code equals type and enables all the others; a code with no item,
   * such as 6, leaves every item enabled.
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
  /**
   * A cancelled chooser returns null and leaves the line color unchanged; otherwise only the layer
   * plot is redrawn.
   */
  private void lineColor(){
    Frame frame = JOptionPane.getFrameForComponent(view);
    Color color = JColorChooser.showDialog(frame,"Choose Color",
			  view.layerdoc.lineColor);
    if (color == null) return;
    view.layerdoc.lineColor = color;
    view.layerplot.updatePlot();
  }

  /**
   * The view supplies its tool bars, and the first one is assumed to be the GridModelToolBar whose
   * buttons are wired here. For that reason view must already exist, which is why init creates it
   * before calling this.
   */
  private void createToolBar(){
    JPanel[] viewToolBar = view.getToolBars();
    setToolBars(viewToolBar);
    toolBar = (GridModelToolBar)viewToolBar[0];

    ActionListener l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        veloRangeOpen();
      }
    };
    toolBar.getVeloRangeButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		information();
      }
    };
    toolBar.getInformationButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
        disableRaypath();
      }
    };
    toolBar.getRestoreButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		showRaypath();
      }
    };
    toolBar.getRayButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		showRayDensity();
      }
    };
    toolBar.getRayDensityButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		showReflector();
      }
    };
    toolBar.getReflectorButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		changeThickness();
      }
    };
    toolBar.getThickButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		segyExtract();
      }
    };
    toolBar.getSegyButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		runReGrid();
      }
    };
    toolBar.getReGridButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		view.setWellParameter();
      }
    };
    toolBar.getWellButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
    		loadGeometry();
      }
    };
    toolBar.getGeometryButton().addActionListener(l);

    l = new ActionListener(){
      public void actionPerformed(ActionEvent e){
      	geometryToLayer();
      }
    };
    geomToLayerButton = toolBar.getGeomToLayerButton();
    geomToLayerButton.addActionListener(l);
  }

  /**
   * Closes and disposes the document before the view, then clears both fields so later handlers
   * see null and return early.
   */
  public void dispose() {
    if (doc != null){
      doc.close();
      doc.dispose();
    }
    doc = null;
    if (view != null){
      view.dispose();
    }
    view = null;
    super.dispose();
  }

  /**
   * Assumes a document is loaded; doc is dereferenced with no null check.
   */
  public void documentClosed() {
    doc.setVeloRangeOpen(false);
  }

  public void documentOpened(String name) {
  }

//====================================================
// GridModelApp
//=====================================================
  private void init() throws Exception {
  	// The license is validated only when LicenseMgr.getKey() returns 1; openGrid repeats the same
  	// check.
  	if(LicenseMgr.getKey() == 1)
			LicenseMgr.validateLicense();

    StatusBar statusBar = new StatusBar();
    setStatusBar(statusBar);


    view = new GridModelView(this);
		view.setStatusBar(statusBar);
    setAppView(view);

		createColorMenu();
    createAppMenus();
    createFileMenuItems();
    createToolBar();

    onOff_menu(false);
  }

  private void exportCGM(){
  	view.exportCGM();
  }

  private void print(){
  	view.print();
  }

  private void removeWell(){
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    String msg = "Are you sure you want to remove all wells?";
    int reply = JOptionPane.showConfirmDialog
      (frame,msg,"Well",JOptionPane.YES_NO_OPTION);
    // After confirmation, wells are removed from the plot and the view's well data and markers are
    // cleared together, so nothing stale is left for redrawing.
    if (reply == JOptionPane.YES_OPTION){
      view.plotContainer.removeWell();
      view.wells = null;
      view.markPoints = null;
    }
  }

  /**
   * Builds the full path from the dialog's directory and name, and gives the wells to the view
   * only when readWellData succeeded.
   */
  private void loadWell(){
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Load Well Velocity File",
       FileDialog.LOAD,"*.*");
    String fileName = fileDialog.getFile();
    if (fileName == null) return;
    String dir = fileDialog.getDirectory();
    if (dir == null) return;
    fileName = dir + fileName;
    WellData[] wells = null;
    wells = readWellData(fileName);
    if (wells != null){
      view.setWellData(wells);
    }
  }
  /**
   * On/off state for the toolbar geometry button; OpenDocTask resets it to false for each newly
   * opened model.
   */
  boolean geometryOn = false;
  /**
   * Always asks for a file. On success the geometry overlay is switched off and on again so the
   * plot shows the newly loaded data. The geometryOn toggle state is not changed.
   */
  private void loadGeometryMenu(){
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Load Geometry File",
    FileDialog.LOAD,"*.tt");
    String fileName = fileDialog.getFile();
    if (fileName == null) return;
    String dir = fileDialog.getDirectory();
    if (dir == null) return;
    fileName = dir + fileName;

    if (doc.loadGeometry(fileName)){
    	view.plotContainer.offGeometry();
    	view.plotContainer.onGeometry();
    	geomToLayerButton.setEnabled(true);
    }
  }

  /**
   * Toolbar toggle. When geometry is off, it finds a file and loads it. When geometry is on, it
   * only hides the overlay. Outside a project the user picks a file. Inside a project, the
   * project's "_all.tt" file is used if it exists, otherwise the last ".tt" file name. A null name
   * at any point returns without flipping geometryOn.
   */
  private void loadGeometry(){
  	geomToLayerButton.setEnabled(false);
  	if (view == null || view.plotContainer == null) return;

		if (!geometryOn){
			String fileName = null;
			if (FileNameManager.projectName == null){
	    	Frame frame = JOptionPane.getFrameForComponent(getAppView());
	    	TomoFileDialog fileDialog = new TomoFileDialog(frame,"Load Geometry File",
	    	FileDialog.LOAD,"*.tt");
	    	fileName = fileDialog.getFile();
	    	if (fileName == null) return;
	    	String dir = fileDialog.getDirectory();
	    	if (dir == null) return;
	    	fileName = dir + fileName;
			}
			else {
				fileName = FileNameManager.getFileName("_all.tt");
				if (fileName != null){
		    	java.io.File file = new java.io.File(fileName);
		      if (!file.exists()) fileName = null;
				}
				if (fileName == null){
				  fileName = FileNameManager.getLastFileName (".tt");
				}
			}
			if (fileName == null) return;

			if (doc.loadGeometryAuto(fileName)){
				view.plotContainer.onGeometry();
				geomToLayerButton.setEnabled(true);
			}
		}
		else
			view.plotContainer.offGeometry();

		geometryOn = !geometryOn;
  }

  /**
   * Turns loaded receiver positions into a new layer. Points are copied and sorted by x. If a
   * surface profile exists, the ends are extended by cell-width steps along the surface to the
   * model's x limits. The points become a Line that is gridded, inserted first in the layer set,
   * marked dirty and redrawn. Finally its master points are thinned so that neighbouring kept
   * points are at least 1% of the model width apart.
   */
  private void geometryToLayer(){
  	geomToLayerButton.setEnabled(false);

  	if (doc.receivers == null) return;

  	Vector points = new Vector();
  	ArrayList receivers = doc.receivers;
  	int nr = receivers.size();
  	Point p = null;
  	for(int i = 0; i <nr; i++){
  		p = (Point)receivers.get (i);
  		// Points are copied so that the in-place sort below cannot reorder or change the
  		// document's own receiver list.
  		points.add(new Point(p.x ,p.y ));
  	}

  	int np = points.size ();
  	// Exchange sort that swaps coordinate values between Point objects, not their list positions,
  	// until points are in ascending x.
  	for(int i = 0; i < np; i++){
  		Point p1 = (Point)points.get (i);
  		for(int j = i+1; j < np; j++){
  			Point p2 = (Point)points.get (j);
  			if (p1.x > p2.x){ //交换
  				float x = p1.x ; float y = p1.y;
  				p1.x  = p2.x ; p1.y = p2.y;
  				p2.x  = x ; p2.y = y;
  			}
  		}
  	}

  	//extend
  	Point[] surfaceXY = view.plotContainer.surfaceXY;
  	if (surfaceXY != null){
	  	Point p1 = (Point)points.get (0);
	  	Point p2 = (Point)points.get (np - 1);

	  	float x0 = doc.getXMin();
	  	float x1 = doc.getXMax ();
	  	float dx = doc.getCellWidth();
	  	float x = p1.x ;

	  	// The do-while always adds at least one point, and the last one may pass the limit. With
	  	// first x 23, xMin 0 and step 10, it inserts 13, 3 and -7, and stops because -7 is not
	  	// greater than 0. This branch reads the first and last points, so it needs at least one
	  	// receiver.
	  	do{
	  		x -= dx;
	  		float y = getSurfaceZ(x,surfaceXY);
	  		points.insertElementAt (new Point(x,y),0 );
	  	}while (x > x0);

	  	x = p2.x ;
	  	// Same stepping toward xMax, appending at the end; the last added point can lie up to one
	  	// cell width past xMax.
	  	do{
	  		x += dx;
	  		float y = getSurfaceZ(x,surfaceXY);
	  		points.add(new Point(x,y ));
	  	}while (x < x1);
  	}

  	//make line
  	np = points.size ();
  	Line line = new Line();
  	line.id = view.layerdoc.linedoc.getUniqueID();
  	for(int i = 0; i <np; i++){
  		p = (Point)points.get(i);
  		line.addMasterPoint(p);
  	}

  	view.layerdoc.gridLine(line);
  	view.layerdoc.linedoc.setViewPoint(line);
		// Inserted at index 0, so the new layer comes before any existing layers.
		view.layerdoc.lineSet.insertElementAt(line,0);
		// Marking the layers dirty makes closeFrame ask to save them.
		view.layerdoc.lineDirty = true;
		view.layerplot.updatePlot();

  	np =line.getMasterPointCount();
  	// Spacing threshold is 1% of the model width: for 200 columns of width 5 it is 10. Points
  	// spaced 5 apart then keep every second point. The first point is always kept, and each later
  	// point is compared with the last kept point, not with its neighbour.
  	float dx = doc.dx * doc.nx / 100.0f;
  	Vector masterPoint = new Vector();
  	Point p0 = line.getMasterPoint(0);
  	masterPoint.add(p0);
		for (int i=1;i<np;i++){
		  p = line.getMasterPoint(i);
		  if (Math.abs(p.x - p0.x) >= dx){
		  	masterPoint.add(p);
		    p0 = p;
		  }
		}
  	// The line object is already in the layer set, so replacing its master points here changes the
  	// stored layer directly.
  	line.masterPoint = masterPoint;
  }

  /**
   * Depth of the surface profile at x. Outside the profile's first and last x it returns the end
   * depth; inside it interpolates linearly on the first segment that contains x. For a segment
   * from (0,10) to (10,30), x = 4 gives 10 + 4*20/10 = 18. The profile must be non-empty and
   * sorted by x.
   */
  private float getSurfaceZ(float x, Point[] surfaceXY){
  	float z = 0;
  	int np = surfaceXY.length;
  	Point p1 = surfaceXY[0];
  	Point p2 = surfaceXY[np - 1];
  	if (x <= p1.x){ z = p1.y ;}
  	else if(x >= p2.x){ z = p2.y;}
  	else{
	  	for(int i = 1; i < surfaceXY.length ; i++){
	  		p1 = surfaceXY[i-1];
	  		p2 = surfaceXY[i];
	  		if(p1.x <= x && x <= p2.x){
	  			z = p1.y  + (x - p1.x )*(p2.y  - p1.y )/(p2.x  - p1.x );
	  			return z;
	  		}
	  	}
  	}
  	return z;
  }

  private void load_image(){
   if (view == null || view.plotContainer == null) return;
   String fileName = null;
   // A file is requested only when the plot's alpha is 255; for any other alpha, view.load_image
   // receives null.
   if(view.plotContainer.alpha == 255){
	   Frame frame = JOptionPane.getFrameForComponent(getAppView());
     TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open Image File",
     FileDialog.LOAD,"*.jpg;*.gif;*sgy");
     fileName = fileDialog.getFile();
     if (fileName == null) return;
     String dir = fileDialog.getDirectory();
     if (dir == null) return;
     fileName = dir + fileName;
     // Cancelling the dialog returns before this point, so the SEGY control button is toggled only
     // when the call goes on to the view.
     isSegyControl = !isSegyControl;
     toolBar.getSegyControlButton().setEnabled(isSegyControl);
   }
   else{
   	 isSegyControl = !isSegyControl;
   	 toolBar.getSegyControlButton().setEnabled(isSegyControl);
   }

   view.load_image(fileName);
  }

  /**
   * Shows the current color bar limits. Models with iunit below 10 get the default velocity
   * dialog, and larger values get a generic "Value" dialog. Status 1 turns off an active custom
   * range, and does nothing if none is active. Any other confirmed status applies the entered min
   * and max as the view range. In both cases the color bar is redrawn afterwards.
   */
  public void veloRangeOpen(){
    if (doc == null) return;
    Frame frame = JOptionPane.getFrameForComponent(view);
    try{
      float min = view.colorBar.getMinV();
      float max = view.colorBar.getMaxV();
      ModelRangeDialog d =null;
      if ( doc.iunit <10)
        d = ModelRangeDialog.createDialog(min,max,frame);
      else
        d = ModelRangeDialog.createDialog(min,max,frame,"Set Data View Range","Value");
      if (d.getCanceled()) {
        d.dispose();
        return;
      }
      if (d.getStatus() == 1){
        if (!doc.isVeloRangeOpen){ //not isShowRange
          d.dispose();
          return;
        }
        doc.isVeloRangeOpen = false;
      }
      else{
        min = d.getMinVelocity();
        max = d.getMaxVelocity();
			  doc.setViewRange(min,max);
        doc.isVeloRangeOpen = true;
      }
      view.updateColorBar2();
      d.dispose();
    }
    catch (Exception e){
      Debug.printStackTrace( e);
      JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(view),
                                     "Error during changing data view range.\n"+e,
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void changeThickness(){
    Frame frame = JOptionPane.getFrameForComponent(view);
    int lineThickness = view.layerdoc.lineThickness;
    LineThicknessDialog d = new LineThicknessDialog(frame,lineThickness);
    d.pack();
    WindowUtil.show(frame,d,0.1f,0.1f);
    // The dialog's results are read before dispose. A cancelled dialog leaves every thickness
    // unchanged.
    lineThickness = d.lineThickness;
    boolean isok = d.isOK;
    d.dispose();
    d = null;
    if (!isok) return;
    // The new thickness goes to both the layer document and the model document. Then only the
    // overlays that are present (SRD, rays, reflectors, layers) are redrawn.
    view.layerdoc.lineThickness = lineThickness;
    doc.setLineThickness(lineThickness);
    if (doc.srd != null) view.drawSRDLine();
    if (rayFileName != null) view.drawRayLines();
    if (reflectorFileName != null) view.drawReflectorLines();
    if (view.layerdoc.getLayerCount() > 0)
      view.layerplot.updatePlot();
  }

  public void segyExtract(){
  	Frame frame = JOptionPane.getFrameForComponent(view);
  	SEGYExtractDialog segyExtractDialog = new SEGYExtractDialog(frame,gridFileName);
  	segyExtractDialog.pack();
  	WindowUtil.showCentered(segyExtractDialog);
  }

  public void showRaypath(){
    if (doc == null) return;
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open Ray Pathath File",
    FileDialog.LOAD,"*.ray");
    String fileName = fileDialog.getFile();
    if (fileName == null) return;
    String dir = fileDialog.getDirectory();
    if (dir == null) return;
    // The name is stored before loading so that drawRayLines and later redraws can use it; on
    // failure it is reset to null so the ray overlay counts as absent.
    rayFileName = dir + fileName;
    try{
      doc.openRay(rayFileName);
      view.drawRayLines();
    }
    catch (Exception e){
      rayFileName = null;
      Debug.printStackTrace( e);
      JOptionPane.showMessageDialog(frame,"Error opening ray path file.\n"+e.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  public void showReflector(){
    if (doc == null) return;
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open Reflector File",
    FileDialog.LOAD,"*.rfl");
    String fileName = fileDialog.getFile();
    if (fileName == null) return;
    String dir = fileDialog.getDirectory();
    if (dir == null) return;
    // Same pattern as showRaypath: the name is kept only if the file opens and draws.
    reflectorFileName = dir + fileName;
    try{
      doc.openReflector(reflectorFileName);
      view.drawReflectorLines();
    }
    catch (Exception e){
      reflectorFileName = null;
      Debug.printStackTrace( e);
      JOptionPane.showMessageDialog(frame,"Error opening reflector file.\n"+e.getMessage(),
                                    "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  private void load_srd(){
    String fileName = null;
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open SRD File",
    FileDialog.LOAD,"*.*");
    String name = fileDialog.getFile();
    if (name == null) return;
    String dir = fileDialog.getDirectory();
    if (dir == null) return;
    fileName = dir + name;

    // No error handling here; reading and reporting are left to the document's load_srd.
    doc.load_srd(fileName);
    view.drawSRDLine();
  }

  /**
   * This app registers as the dialog's listener, so an imported layer comes back through
   * addNewLayer.
   */
  private void loadASCIILayer(){
	  Frame frame = JOptionPane.getFrameForComponent(getAppView());
	  Import2DAsciiFileDialog d = new Import2DAsciiFileDialog(frame);
	  d.AddListener(this);
	  d.pack();
	  WindowUtil.show(frame,d,0.1f,0.5f);
  }

	/**
	 * Callback from Import2DAsciiFileDialog. The points are staged in the layer document and then
	 * turned into a layer by addLayer_final. The plot is redrawn and the view checks the new layer
	 * against the model.
	 */
	public void addNewLayer(Vector masterPoint) {
		Frame frame = JOptionPane.getFrameForComponent(getAppView());
		view.layerdoc.points = masterPoint;
		view.layerdoc.addLayer_final(frame);
	  view.layerplot.updatePlot();
	  view.checkLayerInModel();
	}

  /**
   * Restore button. With no ray or reflector overlay shown, it returns to the original model if a
   * ray-density file is displayed, through openGrid with a path, which clears isRayDensity.
   * Otherwise it clears both overlay names and removes their drawing.
   */
  private void disableRaypath(){
    if (rayFileName == null && reflectorFileName == null){
      if (isRayDensity) openGrid(originalFileName);
      return;
    }
    rayFileName = null;
    reflectorFileName = null;
    view.disableRaypath();
  }

  /**
   * Sets the shared file name and ray-density flag, then starts OpenDocTask, which reads both
   * fields. For that reason they must be set before start(). A null filename shows a dialog, and a
   * chosen name ending in "_ray.mdl" is treated as a ray-density model. A given path is always
   * treated as a normal model. Cancelling the dialog leaves the previous model loaded.
   */
  public void openGrid(String filename){
    originalFileName = null;
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    if(LicenseMgr.getKey() == 1)
			LicenseMgr.validateLicense();
    if (filename == null){
      TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open Grid Model",
      FileDialog.LOAD,"*.mdl");
      String fileName = fileDialog.getFile();
      if (fileName == null) return;
      String dir = fileDialog.getDirectory();
      if (dir == null) return;
      gridFileName = dir + fileName;
      if (gridFileName.endsWith("_ray.mdl")) isRayDensity = true;
      else isRayDensity = false;
    }
    else{
      gridFileName = filename;
      isRayDensity = false;
    }
    rayFileName = null;
    reflectorFileName = null;
    // Title shows the class constant and the full path, for example "VIEWM - /data/line1.mdl".
    frame.setTitle(name + " - " + gridFileName);
    view.statusUpdate(0.0f, "Wait, loading data ...");
    OpenDocTask t = new OpenDocTask();
    t.start();
  }

  private void exportVDCUBE(){
		if (doc == null || doc.getGrid() == null || view.layerdoc == null) return;
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    float[] grid = doc.getGrid();
    Line layer = null;
    int nx = doc.getColumns();
    int nz = doc.getRows();
    float xMin = doc.getXMin();
    float xMax = doc.getXMax();
    float zMin = doc.getZMin();
    float zMax = doc.getZMax();
    float dx = doc.getCellWidth();
    float dz = doc.getCellHeight();
    int iunit = doc.iunit;
		// The layer argument is passed as null; only the grid values and geometry of the loaded
		// model go to the export dialog.
		ExportVDCUBEModelDialog d = new ExportVDCUBEModelDialog(frame,grid,layer,nx,nz,
		xMin,xMax,zMin,zMax,dx,dz,iunit);
		d.pack();
		WindowUtil.showCentered(d);
  }

  //////////////////////////////////////////////////////////////////////
  class OpenDocTask extends Thread{
    public OpenDocTask(){
    }
    public void run(){
      try{
        // Pauses 200 ms before loading begins.
        Thread.sleep(200);
        // The previous document is disposed before the new one is built, so doc refers to no live
        // model while the file is being read.
        if (doc != null){
          doc.dispose();
          doc = null;
        }
        doc = new GridModelDoc(gridFileName,isRayDensity);
        // A header with no rows or columns, or with a cell size of zero or less, is rejected with
        // a message. doc still refers to that document, and menus and toolbar keep their earlier
        // enabled state.
        if (doc.getColumns() <= 0 || doc.getRows() <= 0 || doc.getCellWidth() <= 0f || doc.getCellHeight() <= 0f) {
          JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()),
                                     "Error in file head.\n",
                                     "Error",
                                     JOptionPane.ERROR_MESSAGE);

          return;
        }
        // The view range and geometry toggle are reset for each new model. Project parameters are
        // loaded before setDocument, so the smoothing counts and palette apply from the first
        // draw.
        doc.isVeloRangeOpen = false;
        geometryOn = false;
        if (FileNameManager.projectName != null) loadParameters();
        view.setDocument(doc);
				// In project mode, saved layers and project map data are loaded automatically
				// after the view has the document.
				if (FileNameManager.projectName != null) loadLine(false);
        if (FileNameManager.projectName != null) updateProjectMap(1);

        if(!doc.isVeloRangeOpen){
					originMinVelocity = doc.getMinVelocity();
				  originMaxVelocity = doc.getMaxVelocity();
        }
        // Toolbar and menus are enabled only after a fully successful load; init disabled them.
        toolBar.on_off(true);
        onOff_menu(true);
      }
      catch (Exception e){
        Debug.printStackTrace( e);
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()),
                                      "Error opening file.\n"+e.getMessage(),
                                      "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }//end class OpenDocTask

  private void saveGrid(){
    if (view == null) return;
    view.saveGrid();
  }

  private void loadLine(boolean b){
    if (view == null) return;
    view.loadLine(b);
  }

  /**
   * In a project, a new ".lay" name is generated without prompting; otherwise the user chooses
   * one, and a cancel returns. Each save also writes a history file next to the layer. The boolean
   * argument is not read.
   */
  private void saveLine(boolean b){
    if (view == null) return;
    Frame frame = JOptionPane.getFrameForComponent(view);

    String fileName = null;
    if (FileNameManager.projectName != null)
      fileName = FileNameManager.getNewFileName(".lay");
    else{
      TomoFileDialog fileDialog = new TomoFileDialog(frame,"Save Line File",
      FileDialog.SAVE,"*.lay");
      fileName = fileDialog.getFileName();
    }
    if (fileName == null) return; //canceled
    view.saveLine(frame,fileName);
    saveHisFile(fileName);
  }

  private void saveLineToText(){
    if (view == null || view.layerdoc == null) return;
    int nLayer = view.layerdoc.getLayerCount();
    Frame frame = JOptionPane.getFrameForComponent(view);
    if (nLayer == 0){
      JOptionPane.showMessageDialog(frame,"No layer",
                                      "Warning",JOptionPane.WARNING_MESSAGE);
      return;
    }
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Save Layer As Text File",
    																							 FileDialog.SAVE,"*.txt");
    String fileName = fileDialog.getFileName();
    if (fileName == null) return; //canceled
    // Text output is delegated to LayerDoc_File, which writes the current layer document.
    LayerDoc_File file = new LayerDoc_File(view.layerdoc);
    file.save(fileName,frame);
  }

  private void saveLineAs(){
    if (view == null || view.layerdoc == null) return;
    int nLayer = view.layerdoc.getLayerCount();
    Frame frame = JOptionPane.getFrameForComponent(view);
    if (nLayer == 0){
      JOptionPane.showMessageDialog(frame,"No layer",
                                      "Warning",JOptionPane.WARNING_MESSAGE);
      return;
    }
    TomoFileDialog fileDialog = new TomoFileDialog(frame,"Save Layer",
                                      FileDialog.SAVE,"*.lay");
    String fileName = fileDialog.getFileName();

    if (fileName == null) return;
    // lineDirty is raised before view.saveLine.
    view.layerdoc.lineDirty = true;
    view.saveLine(frame,fileName);
    saveHisFile(fileName);
  }

  private void removeLine(){
    if (view == null || view.layerdoc == null) return;
    int nLayer = view.layerdoc.getLayerCount();
    Frame frame = JOptionPane.getFrameForComponent(view);
    if (nLayer == 0){
      JOptionPane.showMessageDialog(frame,"No layer",
                                      "Info",JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    String msg = null;
    // The confirmation wording follows the count: one layer gives "There is a layer.", and 3 gives
    // "There are 3 layers.".
    if (nLayer == 1)
      msg = "There is a layer.\nAre you sure you want to remove it?";
    else
      msg = "There are " + nLayer + " layers.\nAre you sure you want to remove them?";
    int reply = JOptionPane.showConfirmDialog(frame,msg,"Question",JOptionPane.YES_NO_OPTION);
    if (reply != JOptionPane.YES_OPTION) return;
    view.layerdoc.clear();
	  view.layerplot.updatePlot();
  }

  private void updateProjectMap(int type){
  	Frame frame = JOptionPane.getFrameForComponent(view);
  	// All the work happens in the GeometryMapDoc constructor for the given type; the object is
  	// disposed straight away.
  	GeometryMapDoc gdoc = new GeometryMapDoc(frame,view,type);
    gdoc.dispose();
  }

	/**
	 * Switches to the ray-density companion of the current model and remembers the current file so
	 * disableRaypath can return to it. With no current file the user picks a "_ray.mdl" file.
	 * Otherwise the extension is replaced: "/data/line1.mdl" becomes "/data/line1_ray.mdl". If
	 * that file is missing, an error is shown and gridFileName is restored.
	 */
	public void showRayDensity(){
		if (isRayDensity) return;
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    originalFileName = gridFileName;
		if (gridFileName == null){
    	TomoFileDialog fileDialog = new TomoFileDialog(frame,"Open Ray Density File",
    	FileDialog.LOAD,"*_ray.mdl");
			String fileName = fileDialog.getFile();
    	if (fileName == null) return;
    	String dir = fileDialog.getDirectory();
    	if (dir == null) return;
    	gridFileName = dir + fileName;
		}
    else{
    	String name = gridFileName;
    	if(name == null){
    		int p = gridFileName.length ();
    		name = gridFileName.substring (0,p-6)+".mdl";
    	}
    	int p = name.lastIndexOf ('.');
    	gridFileName = name.substring (0,p)+"_ray.mdl";
    	java.io.File file = new java.io.File(gridFileName);
    	if (!file.exists()){
    		JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getAppView()),
                                     "File does not exist : "+gridFileName,
                                     "Error",JOptionPane.ERROR_MESSAGE);
    		gridFileName = originalFileName;
    		return;
    	}
    }
		isRayDensity = true;
    rayFileName = null;
    reflectorFileName = null;
    // The local name above is scoped to the else block, so here name is the class constant and the
    // title is "VIEWM - " plus the new path.
    frame.setTitle(name + " - " + gridFileName);
    OpenDocTask t = new OpenDocTask();
    t.start();
	}

  /**
   * Reads "key value" lines from the project's "_viewm.parm" file, matching keys without regard to
   * case and ignoring unknown keys. Any exception, such as a line with a single token or a
   * non-numeric value, silently ends reading; values from earlier lines remain applied. A missing,
   * unreadable or directory path is skipped.
   */
  private void loadParameters(){
    String fileName = FileNameManager.getFileName("_viewm.parm");
    if (fileName == null) return;
    java.io.File file = new java.io.File(fileName);
    if (!file.exists() || !file.canRead() || file.isDirectory()) return;
    try{
      BufferedReader reader = new BufferedReader(new FileReader(file));
      String line = null;
      while((line = reader.readLine())!=null){
        StringTokenizer tokenizer = new StringTokenizer(line);
        String name = tokenizer.nextToken().trim();
        String data = tokenizer.nextToken().trim();

        if (name.compareToIgnoreCase("ModelSmoothPoinX")==0)
          doc.modelSmoothPoinX = Integer.parseInt(data);

        else if (name.compareToIgnoreCase("ModelSmoothPoinZ")==0)
          doc.modelSmoothPoinZ = Integer.parseInt(data);

        else if (name.compareToIgnoreCase("LineSmoothPoint")==0)
          view.layerdoc.lineSmoothPoint = Integer.parseInt(data);
        else if(name.compareToIgnoreCase("ColorBarType")==0){
           // The palette code is also reflected in the Color menu, so the item for the restored
           // palette is disabled.
           view.colorModel  = Integer.parseInt(data);
           setColorButton(view.colorModel);
        }
      }
      reader.close();
    }
    catch(Exception e){}
  }

  /**
   * Overwrites the parameter file with exactly four "key value" lines in the format loadParameters
   * reads back. It needs both doc and view.layerdoc; any exception, including a null one, is
   * swallowed and nothing is reported.
   */
  public void saveParameters(){
    String name = FileNameManager.getFileName("_viewm.parm");
    if (name == null) return;
    try{
      FileOutputStream stream = new FileOutputStream(name);
      PrintWriter writer = new PrintWriter(stream);
      writer.println("ModelSmoothPoinX  "+doc.modelSmoothPoinX);
      writer.println("ModelSmoothPoinZ  "+doc.modelSmoothPoinZ);
      writer.println("LineSmoothPoint  "+view.layerdoc.lineSmoothPoint);
      writer.println("ColorBarType  "+view.colorModel);
      writer.flush();
      writer.close();
      stream.close();
    }
    catch(Exception e){}
  }
  public void setDocument(Document doc){
  }

  /**
   * Redraws through the view, then saves parameters so that palette changes made from the Color
   * menu persist.
   */
  public void updateDocument(){
    if (doc == null) return;
    view.updateDocument();
    saveParameters();
  }

//=========================================
// To create MDL file after edit
//===============================================
  private void runReGrid(){
  	if (doc == null) return;
   	Frame frame = JOptionPane.getFrameForComponent(getAppView());
   	ReGridDialog d = new ReGridDialog(frame,gridFileName,doc);
   	d.pack();
   	WindowUtil.showCentered(d);
  }

  /**
   * Replaces the ".hst" file for a saved layer with an XML record whose root is
   * "ThrustLineHistory". It holds project, module, parent (the grid file's ".hst" name), input
   * (the grid file) and output (the layer file). A missing project name is stored as the text
   * "null". Write errors are only logged.
   */
  private void saveHisFile(String layerName){
    if (layerName == null) return;
    String xmlFile = FileNameManager.getFileName(layerName, ".hst");
    if (xmlFile == null) return;
    if (new java.io.File(xmlFile).exists()) new java.io.File(xmlFile).delete();

    try{
      org.w3c.dom.Document doc = XmlUtility.createXMLDocument();
      Element rootEle = doc.createElement("ThrustLineHistory");
      doc.appendChild(rootEle);

      String value = FileNameManager.projectName;
      if (value ==null) value = "null";
      Element  fieldEle = doc.createElement("project");
      XmlUtility.appendTextNode(fieldEle,"Name",value,doc);
      rootEle.appendChild (fieldEle);

      //module and parent
      value = GridModelApp.name;
      fieldEle = doc.createElement("module");
      XmlUtility.appendTextNode(fieldEle,"Name",value,doc);
      rootEle.appendChild (fieldEle);

      value = FileNameManager.getFileName(gridFileName,".hst");
      fieldEle = doc.createElement("parent");
      XmlUtility.appendTextNode(fieldEle,"Name",value,doc);
      rootEle.appendChild (fieldEle);

      //input and output
      value = gridFileName;
      fieldEle = doc.createElement("input");
      XmlUtility.appendTextNode(fieldEle,"Name",value,doc);
      rootEle.appendChild (fieldEle);

      value = layerName;
      fieldEle = doc.createElement("output");
      XmlUtility.appendTextNode(fieldEle,"Name",value,doc);
      rootEle.appendChild (fieldEle);

      XmlUtility.saveXMLDocument(doc,xmlFile);
    }catch (Exception e){
      Debug.printStackTrace( e);
    }
  }

	private void information(){
		if (doc == null)	return;
   	Frame frame = JOptionPane.getFrameForComponent(getAppView());
   	// Same dialog class as runReGrid, given the layer document and a true flag.
   	ReGridDialog d = new ReGridDialog(frame,gridFileName,doc,view.layerdoc,true);
   	d.pack();
   	WindowUtil.showCentered(d);
	}

  /**
   * closeFrame runs first so its prompts and notifications happen before the base class exits.
   */
  public void exit(){
    closeFrame();
    super.exit();
  }

  /**
   * Stores window parameters, then, only when a model is loaded, asks whether to save dirty
   * layers. Unless autoShow is set, it writes a history file for the project's last ".lay" name
   * and fires "GridModelClose" with true.
   */
  public void closeFrame(){
    Frame frame = JOptionPane.getFrameForComponent(getAppView());
    FileNameManager.savedWindowParmeters(frame,"VIEWMFrame");
    if (doc != null){
      if (view.layerdoc != null && view.layerdoc.lineDirty){
        int s = JOptionPane.showConfirmDialog(frame, "Save Layers ?", "Question",
                                                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (s == JOptionPane.YES_OPTION) saveLine(false);
      }
      if (!autoShow){
	      saveHisFile(FileNameManager.getLastFileName (".lay"));
        firePropertyChange (true, "GridModelClose");
      }
    }
  }

  //
  //delegate methods for property change support
  //
  public void firePropertyChange (boolean b,  String name){
    Object old_val = null;
    Object new_val = new Boolean(b);
    firePropertyChange (name, old_val, new_val);
  }

  // See firePropertyChange in PropertyChangeSupport
  public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport (this);
  public void firePropertyChange (String name, Object prev_val,  Object new_val){
    propertyChangeSupport.firePropertyChange (name, prev_val, new_val);
  }
}
