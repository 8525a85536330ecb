/*
 * Runs the RMSVEL window: it builds a document, status bar and view, fills the File, app, Colors
 * and Help menus and the toolbars, and routes each menu action to the document, the view or a
 * dialog. Opening a VTCUBE, STKCUBE or MVF cube goes through open, then OpenDocTask on a
 * background thread, which loads the SEGY data, strands, plot parameters and saved velocity
 * models, then enables the controls. Most actions branch on view.displayType to pick one of the
 * view's layer documents (layerDoc, hLayerDoc, vLayerDoc, cLayerDoc), and view.typeString prefixes
 * every strand, model and history file name. Saving writes .mdl models, three companion strand
 * files, optional SEGY output and an XML .hst history file. Listeners are told of saves and
 * closing through the public propertyChangeSupport.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.framework.DocumentApp;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.SmoothPointDialog;
import com.torvatec.gui.util.SmoothPointDialog2;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segyheaderviewer.SEGYHeaderAnalysisFrame;
import com.torvatec.thrustLine.intvel.ColorRangeDialog;
import com.torvatec.thrustLine.intvel.SelectVdcubeDialog;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LicenseMgr;
import com.torvatec.util.Preferences;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import org.w3c.dom.Element;

/**
 * Acts as the listener for three dialogs: it is passed to SmoothPointDialog2 and ColorRangeDialog,
 * and it registers for property changes on SmoothPointDialog, whose SMOOTH_POINTS event
 * propertyChange handles.
 */
public class rmsvelApp extends DocumentApp implements PropertyChangeListener,SmoothPointDialog2.Listener,ColorRangeDialog.Listener
{
    /**
     * The loaded cube document; background tasks read it, and dispose sets it to null.
     */
    rmsvelDoc doc;
    /**
     * The view owns the plot parameters, the four layer documents, displayType and typeString,
     * which nearly every action here reads.
     */
    rmsvelView view;
    rmsvelFrame theFrame;
    /**
     * Fixed list handed to setFileMenuItems; null slots become separators. open, open3 and
     * OpenDocTask toggle slots 0 and 1 by index, so those must stay the VTCUBE and STKCUBE open
     * items.
     */
    private MenuItem fileMenuItems[];

    /**
     * menu3 exports images, menu1 exports CGM and menu2 prints; all start disabled and on_menus
     * enables them once a cube is loaded.
     */
    private JMenu menu1;
    private JMenu menu2;
    private JMenu menu3;

    /**
     * Top-level menus after File, filled by createAppMenus and enabled together by on_menus.
     */
    private JMenu menus[];

    /**
     * rmsvelApp
     * public constructor method for application
     * create document and set it
     * create window and set it
     */
    public rmsvelApp( String  segyFileName )
    {
        super( "RMSVEL" );
        // init must finish before the branches below, because they read view.plotParameters, which
        // exists only once init has built the view.
        init();
        // Auto-opening happens only inside a project; with no project name the window starts empty
        // and waits for an open from the File menu.
        if ( FileNameManager.projectName != null )
        {
           // segyType records the kind of cube the saved plot parameters belong to; 1 reopens the
           // given file as a VTCUBE.
           if( view.plotParameters.segyType == 1 )
               open( segyFileName, 1 );
           else if( view.plotParameters.segyType == 2 )
           {
               // For STKCUBE the project's latest _stkcube .sgy is preferred; if none is found,
               // the given file is opened as a VTCUBE (type 1) instead.
               String name = FileNameManager.getLastProcessBaseFileName(
                   "_stkcube", ".sgy");
               if( name != null )
                   open( name, 2);
               else if( segyFileName != null )
                   open( segyFileName, 1);
            }
        }
    }

    /**
     * init
     * create and initialize the application objects
     * @see rmsvelDoc
     * @see rmsvelView
     */
    private void init()
    {
          // Make sure we have a valid license
            LicenseMgr.validateLicense();
            // document object
            doc = new rmsvelDoc();
            // The document is registered with the framework before the view exists, so the
            // framework holds it from the start.
            setDocument( doc );
            // status bar
            StatusBar statusBar = new StatusBar();
            // The same status bar is passed to the view's constructor, so the frame and the view
            // report to one bar.
            setStatusBar( statusBar );
            // view
            view = new rmsvelView( this, statusBar );
            setAppView( view );
            // associate the view with the document
            doc.addDocListener( view );
            // setup menu items
            createFileMenuItems();
            // Menus and toolbars read view.getMenus, view.getToolBars and view.toolBar, so they
            // can only be built after the view.
            createAppMenus();
            // setup toolbars
            createToolBars();
    }


    //---------------------------------------------------------------------------
    // Menu Handling
    //---------------------------------------------------------------------------
    /**
     * createFileMenuItems
     * Create Menu's for rmsvelApp
     */
    private void createFileMenuItems()
    {
        // Nineteen slots: fifteen items plus four separators. Adding or removing an item means
        // changing this size, or the array overflows or ends in extra separators.
        fileMenuItems = new MenuItem[19]; // number of menu items
        int ii = 0;
        // Open File Menu Item
        MenuItem openMenuItem =  new MenuItem("Open VTCUBE File" );
        // One listener variable is reused; each anonymous listener is created fresh and attached
        // before the variable is reassigned.
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                open(1);
            }
        };
        openMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = openMenuItem;
       // Open STKCUBE File Menu Item
        openMenuItem =  new MenuItem("Open STKCUBE File" );
         listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                open(2);
            }
        };
        openMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = openMenuItem;
        // Open Percentage MVF Cube File Menu Item
        MenuItem openMenuItem3 =  new MenuItem("Open MVFCUBE File" );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                open3();
            }
        };
        openMenuItem3.addActionListener( listener );
        fileMenuItems[ii++] = openMenuItem3;
        // separator
        fileMenuItems[ii++] = null; // this adds a separator in the list of menu items
        // Load Strand
        MenuItem loadStrandMenuItem = new MenuItem("Load Picked Strands" );
        // Every item after the three open items starts disabled. on_menus enables the items whose
        // label lacks "Velocity Field"; those that contain it wait for onOff_VelocityMenus.
        loadStrandMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // Replaces the current strand sets, unlike Append below, which keeps them and adds
                // to them.
                loadStrands();
            }
        };
        loadStrandMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = loadStrandMenuItem;
        loadStrandMenuItem = new MenuItem("Append Picked Strands" );
        loadStrandMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                loadStrands2();
            }
        };
        loadStrandMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = loadStrandMenuItem;
        // Save Strand
        MenuItem saveMenuItem =  new MenuItem("Save Picked Strands");
        saveMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                saveStrands();
            }
        };
        saveMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = saveMenuItem;
        // separator
        fileMenuItems[ii++] = null; // this adds a separator in the list of menu items
        // save binary file
        MenuItem rmsMenuItem = new MenuItem("Save Velocity Field", true);
        rmsMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // The menu save passes false: it asks before overwriting and saves on a new
                // thread, without extracting a SEGY file. The toolbar save button passes true.
                saveRMSVelocity(false);
            }
        };
        rmsMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = rmsMenuItem;
        // save Segy file
        MenuItem segyMenuItem =  new MenuItem("Save Velocity Field To SEGY");
        segyMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // Unlike Save Velocity Field, this asks for a target file and writes the displayed
                // model grid as SEGY.
                saveSegyVelocity();
            }
        };
        segyMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = segyMenuItem;
         // separator
        fileMenuItems[ii++] = null; // this adds a separator in the list of menu items

        // load Binary file
        MenuItem loadrmsMenuItem = new MenuItem("Load Velocity Field", true);
        loadrmsMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                loadRMSVelocity();
            }
        };
        loadrmsMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = loadrmsMenuItem;
        // separator
        fileMenuItems[ii++] = null;
        // Overlay VTCUBE File Menu Item
        MenuItem overlayMenuItem = new MenuItem("Overlay VTCUBE File", true);
        overlayMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // The overlay stays on until Remove Overlay, which goes to the same plot object.
                overlaySegy();
            }
        };
        overlayMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = overlayMenuItem;
        // Remove Overlay VTCUBE File Menu Item
        MenuItem removeMenuItem =  new MenuItem("Remove Overlay");
        removeMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                removeOverlaySegy();
            }
        };
        removeMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = removeMenuItem;
        // separator
        fileMenuItems[ii++] = null;
        // SUM VTCUBE Menu Item
        MenuItem sumMenuItem =  new MenuItem("Stack VTCUBE Files", true);
        sumMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                sumVTCUBE();
            }
        };
        sumMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = sumMenuItem;
        // stack VTCUBE Menu Item
        MenuItem stackMenuItem =  new MenuItem("Stack VTCUBE Panels");
        stackMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                stackVTCUBE();
            }
        };
        stackMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = stackMenuItem;
        // Sum VDCUBE Menu Item
        MenuItem sumVdcubeMenuItem = new MenuItem("Merge VTCUBE Files");
        sumVdcubeMenuItem.setEnabled( false );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                sumVDCUBE();
            }
        };
        sumVdcubeMenuItem.addActionListener( listener );
        fileMenuItems[ii++] = sumVdcubeMenuItem;
        // The array is handed over once, after all slots are filled; the three submenus below are
        // attached separately through setUserFileMenu.
        setFileMenuItems( fileMenuItems );
        // user menu
        menu3 = new JMenu("Export to Image File");
        menu3.setEnabled( false );
        setUserFileMenu(menu3);
        // XTwindow
        MenuItem imageItem = new MenuItem("The Panel in XT Window" );
        menu3.add(imageItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // false exports only the panel now in the XT window; the next item passes true to
                // export all panels.
                view.saveImageXT(false);
            }
        };
        imageItem.addActionListener( listener );
        // all
        imageItem = new MenuItem("All Panels in XT Window" );
        menu3.add(imageItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                view.saveImageXT(true);
            }
        };
        imageItem.addActionListener( listener );

        menu1 = new JMenu("Export to CGM File");
        menu1.setEnabled( false );
        setUserFileMenu(menu1);
        // XTwindow
        JMenuItem menuItem = new MenuItem("XT Window" );
        menu1.add(menuItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // The CGM and Print submenus each address the same three windows, in the order XT,
                // VX and VT, through separate view methods.
                view.cgmMain();
            }
        };
        menuItem.addActionListener( listener );
        // VX window
        menuItem = new MenuItem("VX Window" );
        menu1.add(menuItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                view.cgmH();
            }
        };
        menuItem.addActionListener( listener );
        // VT window
        menuItem = new MenuItem("VT Window" );
        menu1.add(menuItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                view.cgmV();
            }
        };
        menuItem.addActionListener( listener );
        menu2 = new JMenu("Print");
        menu2.setEnabled( false );
        setUserFileMenu(menu2);
        // XTwindow
        menuItem = new MenuItem("XT Window" );
        menu2.add(menuItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                view.printMain();
            }
        };
        menuItem.addActionListener( listener );
        // VX window
        menuItem = new MenuItem("VX Window" );
        menu2.add(menuItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                view.printH();
            }
        };
        menuItem.addActionListener( listener );
        // VT window
        menuItem = new MenuItem("VT Window" );
        menu2.add(menuItem );
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                view.printV();
            }
        };
        menuItem.addActionListener( listener );
    }


    /**
     * createAppMenus
     * Create Additional Menu's for rmsvelApp
     */
     private void createAppMenus()
     {
        // Middle Menus
        JMenu menus[] = view.getMenus();
        // Six slots hold the view's menus plus the four built here (Options, Information, Colors,
        // Help), so view.getMenus must return exactly two menus to fill the array without overflow
        // or a null slot.
        this.menus = new JMenu[6];
        int index = 0;
        // The view's menus are disabled at creation; on_menus turns on every entry of this.menus
        // after a cube loads.
        for( int i=0; i<menus.length; i++ )
        {
           this.menus[index++] = menus[i];
           menus[i].setEnabled(false);
        }
        JMenu OptionMenu = new JMenu("Options");
        OptionMenu.setEnabled(false);
        // index stays on Options after this store; the next three stores pre-increment it, ending
        // at slot five.
        this.menus[index] = OptionMenu;

        // The Statics menu is built but not placed in this.menus; its two radio items are only
        // added to view.toolBar.group at the end of this method.
        JMenu staticsMenu = new JMenu("Statics");
        staticsMenu.setEnabled(false);

        JMenu SegyMenu = new JMenu("Information");
        SegyMenu.setEnabled(false);
        this.menus[++index] = SegyMenu;

        this.menus[++index] = createColorMenu();

        // Help is the only app menu not disabled, so the manual can be opened before any cube is
        // loaded.
        JMenu helpMenu= new JMenu("Help");
        this.menus[++index] = helpMenu;

        MenuItem helpManualMenuItem = new MenuItem("RMSVEL Manual");
        helpMenu.add(helpManualMenuItem);
        ActionListener listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                   Frame frame = JOptionPane.getFrameForComponent(view);
                   String osname = System.getProperty("os.name").toLowerCase();
                   // The manual is located next to the preferences directory: everything up to the
                   // last separator of Preferences.dirName, plus doc/ThrustLine_RMSVEL.pdf. For a
                   // dirName of /opt/tl/prefs this gives /opt/tl/doc/ThrustLine_RMSVEL.pdf.
                   // dirName must contain a separator, since substring(0, -1) would throw outside
                   // the try blocks.
                   int fp = Preferences.dirName.lastIndexOf(File.separator);
                   String file= Preferences.dirName.substring(0, fp) +
                       System.getProperty("file.separator") + "doc/" +
                       "ThrustLine_"  + "RMSVEL.pdf";
                   // On Windows the file is handed to a viewer through cmd.exe start. The catch
                   // covers only a failure to launch the process, not a viewer that later fails to
                   // open the file.
                   if( osname.indexOf("windows") >= 0 )
                   {
                       String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
                       try
                       {
                           Runtime rt = Runtime.getRuntime();
                           rt.exec(comm);
                       }
                       catch ( Exception ex )
                       {
                          JOptionPane.showMessageDialog(frame, file +
                              " can not be opened.", "Warning",
                              JOptionPane.WARNING_MESSAGE);
                       }
                   }
                   else
                   {
                       // On other systems the command array comes from the shared configuration's
                       // PDF reader setting.
                       TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                       String[] command = config.getPDFReaderCommand(file);
                       try
                       {
                           Runtime rt = Runtime.getRuntime();
                           rt.exec(command);
                       }
                       catch ( Exception ex )
                       {
                          JOptionPane.showMessageDialog(frame, file +
                              " can not be opened.", "Warning",
                              JOptionPane.WARNING_MESSAGE);
                       }
                   }
                }
        };
        helpManualMenuItem.addActionListener(listener);

        MenuItem initialVelocityMenuItem =  new MenuItem("Set Velocity Limits");
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                   // The limits chosen in this dialog go into all four layer documents at once;
                   // see setVelocityLimit.
                   setVelocityLimit();
                }
        };
        initialVelocityMenuItem.addActionListener(listener);
        OptionMenu.add(initialVelocityMenuItem);
        OptionMenu.addSeparator();
        MenuItem smoothpointMenuItem2 =  new MenuItem("Strand Smooth Points");
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    // Strand smoothing and model smoothing use different dialogs and different
                    // callbacks: updateSmoothPoint and propertyChange.
                    smoothPoint2();
                }
        };
        smoothpointMenuItem2.addActionListener(listener);
        OptionMenu.add(smoothpointMenuItem2);
        // smooth model points
        MenuItem smoothpointMenuItem =  new MenuItem("Model Smooth Points");
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    smoothPoint();
                }
        };
        smoothpointMenuItem.addActionListener(listener);
        OptionMenu.add(smoothpointMenuItem);
        OptionMenu.addSeparator();
        MenuItem deleteAllCurveMenuItem =  new MenuItem("Delete All Picks from Image Panels");
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // Image-panel picks are cleared by the view itself; time-slice and semblance picks
                // are cleared here on the layer documents.
                deleteAllCurve();
            }
        };
        deleteAllCurveMenuItem.addActionListener(listener);
        OptionMenu.add(deleteAllCurveMenuItem);
        // Delete ALL VX curves
        MenuItem deleteAllVXMenuItem =  new MenuItem("Delete All Picks from Time Slices");
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                deleteAllVX();
            }
        };
        deleteAllVXMenuItem.addActionListener(listener);
        OptionMenu.add(deleteAllVXMenuItem);
        // Delete All VT curves
        MenuItem deleteAllVTMenuItem =  new MenuItem("Delete All Picks from Semblance Spectra");
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                deleteAllVT();
            }
        };
        deleteAllVTMenuItem.addActionListener(listener);
        OptionMenu.add(deleteAllVTMenuItem);
        MenuItem segyMenuItem =  new MenuItem("View SEGY Header");
        SegyMenu.add(segyMenuItem);
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    openSEGYAnalysis();
                }
        };
        segyMenuItem.addActionListener(listener);
        MenuItem infoMenuItem =  new MenuItem("Data Information");
        SegyMenu.add(infoMenuItem);
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    dataInformation();
                }
        };
        infoMenuItem.addActionListener(listener);
        JMenu strandMenu = new JMenu("Strands Information");
        SegyMenu.add(strandMenu);
        MenuItem curveMenuItem =  new MenuItem("Strands in Image Panels");
        strandMenu.add(curveMenuItem);
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    curveInformation();
                }
        };
        curveMenuItem.addActionListener(listener);
        MenuItem vxMenuItem = new MenuItem("Strands in Time Slices");
        strandMenu.add(vxMenuItem);
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    vxInformation();
                }
        };
        vxMenuItem.addActionListener(listener);
        MenuItem vtMenuItem = new MenuItem("Strands in Semblance Spectra");
        strandMenu.add(vtMenuItem);
        listener = new ActionListener()
        {
                public void actionPerformed( ActionEvent e)
                {
                    vtInformation();
                }
        };
        vtMenuItem.addActionListener(listener);
       // The two statics items are radio items; they start no dialog and only switch the view's
       // picking or calculating mode.
       JRadioButtonMenuItem staticsItem = new JRadioButtonMenuItem( "Pick Static Strands" );
       staticsMenu.add(staticsItem);
       listener = new ActionListener()
       {
                public void actionPerformed( ActionEvent e)
                {
                   view.pickStaticsLine();
                }
       };
       staticsItem.addActionListener(listener);
       JRadioButtonMenuItem staticsItem2 = new JRadioButtonMenuItem( "Calculate Statics" );
       staticsMenu.add(staticsItem2);
       listener = new ActionListener()
       {
                public void actionPerformed( ActionEvent e)
                {
                   view.calculateStatics();
                }
       };
       staticsItem2.addActionListener(listener);
       // Putting both items in view.toolBar.group makes them mutually exclusive with whatever else
       // that group holds.
       view.toolBar.group.add(staticsItem);
       view.toolBar.group.add(staticsItem2);
       // The six app menus are handed over once; on_menus later enables them through this.menus.
       setMenus( this.menus );
    }

    /**
     * Builds the color map menu
     */
    private JMenu createColorMenu()
    {
        // Disabled until on_menus enables it with the other app menus after a load.
        JMenu colorMenu = new JMenu("Colors");
        colorMenu.setEnabled(false);
        // Rainbow BP
        JRadioButtonMenuItem jcColorRainbow =
                      new JRadioButtonMenuItem( "Rainbow BP" );
        colorMenu.add(jcColorRainbow);
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // The integer passed to updateColor is the view's color-bar code, not the position
                // in the menu: the items send 2, 3, 0, 4, 5, 1 and 7 in menu order.
                updateColor( 2 );
            }
        };
        jcColorRainbow.addActionListener( listener );

        // Rainbow C
        JRadioButtonMenuItem colorRainbowC =
                      new JRadioButtonMenuItem( "Rainbow BR" );
        colorMenu.add(colorRainbowC);
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                updateColor( 3 );
            }
        };
        colorRainbowC.addActionListener( listener );


        // Rainbow
        JRadioButtonMenuItem colorRainbow = new JRadioButtonMenuItem( "Rainbow PR" );
        colorMenu.add(colorRainbow);
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                updateColor( 0 );
            }
        };
        colorRainbow.addActionListener( listener );

        // Fantasy
        JRadioButtonMenuItem colorFantasy  =
                      new JRadioButtonMenuItem( "Fantasy" );
        colorMenu.add(colorFantasy);
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                updateColor( 4 );
            }
        };
        colorFantasy.addActionListener( listener );

        // seismic
        JRadioButtonMenuItem  colorSeismic =
                      new JRadioButtonMenuItem( "Seismic" );
        colorMenu.add(colorSeismic);
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                updateColor( 5 );
            }
        };
        colorSeismic.addActionListener( listener );


        // nature
        JRadioButtonMenuItem colorNature =
                      new JRadioButtonMenuItem( "Nature" );
        colorMenu.add(colorNature);
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                updateColor( 1);
            }
        };
        colorNature.addActionListener( listener );

        // gray
        JRadioButtonMenuItem  colorGray =
                      new JRadioButtonMenuItem( "Gray Scale" );
        colorMenu.add(colorGray);
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                updateColor( 7 );
            }
        };
        colorGray.addActionListener( listener );

        // Radio menus for the above color menu items
        ButtonGroup group = new ButtonGroup();
        group.add( colorRainbow );
        group.add( jcColorRainbow );
        group.add( colorRainbowC );
        group.add( colorFantasy );
        group.add( colorSeismic );
        group.add( colorNature );
        group.add( colorGray );
        // select the item
        colorRainbow.setSelected( true ); // default menu item
        colorMenu.addSeparator();
        JMenuItem colorRangeMenuItem = new JMenuItem("ColorBar Range for Velocity Field");
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                colorRange( 0 );
            }
        };
        colorRangeMenuItem.addActionListener( listener );
        colorMenu.add(colorRangeMenuItem);
        // built but not added to the menu
        JMenuItem vxColorItem = new JMenuItem("ColorBar Range for Time Slices");
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                colorRange( 1 );
            }
        };
        vxColorItem.addActionListener( listener );
        JMenuItem vtColorItem = new JMenuItem("ColorBar Range for Semblance Spectra");
        listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                colorRange( 2 );
            }
        };
        vtColorItem.addActionListener( listener );

        // Only the velocity-field range item is attached; the time-slice and semblance range items
        // hold listeners but never appear in the menu.
        return colorMenu;
    }

    /**
     * Opens the color bar range dialog for the velocity field
     */
    private void colorRange( int flag )
    {
        // Returns quietly before a view exists; flags 1 and 2 also return at once, so only the
        // velocity-field range (flag 0) opens a dialog.
        if( view == null ) return;
        if( flag== 1 || flag == 2)
        {
           return;
        }
        // displayType 0 has no model display, so there is no range to edit.
        if( view.displayType == 0 )
        {
            return;
        }
        float vmin=0.0f;
        float vmax=0.0f;
        float vminModel=0.0f;
        float vmaxModel=0.0f;
        // The data range of the whole cube is passed alongside the model's own range so the dialog
        // can offer both as references.
        float vminDix = view.doc.getMinVelocity();
        float vmaxDix = view.doc.getMaxVelocity();
        // For displayType 1 all four model values stay 0.0f and only the cube range is meaningful;
        // types 2, 3 and 4 read hLayerDoc, vLayerDoc and cLayerDoc respectively.
        if( view.displayType==1 )
        {
        }
        else if( view.displayType==2 )
        {
            vmin = view.hLayerDoc.minColorVelocity_rms;
            vmax = view.hLayerDoc.maxColorVelocity_rms;
            vminModel =  view.hLayerDoc.minVelocity;
            vmaxModel = view.hLayerDoc.maxVelocity;
        }
        else if( view.displayType==3 )
        {
            vmin = view.vLayerDoc.minColorVelocity_rms;
            vmax = view.vLayerDoc.maxColorVelocity_rms;
            vminModel =  view.vLayerDoc.minVelocity;
            vmaxModel = view.vLayerDoc.maxVelocity;
        }
        else if( view.displayType==4 )
        {
            vmin = view.cLayerDoc.minColorVelocity_rms;
            vmax = view.cLayerDoc.maxColorVelocity_rms;
            vminModel =  view.cLayerDoc.minVelocity;
            vmaxModel = view.cLayerDoc.maxVelocity;
        }
        Frame frame = JOptionPane.getFrameForComponent(view);
        // The dialog is given this class as its listener; the chosen range comes back through
        // updateColorMinMax.
        ColorRangeDialog dialog = new ColorRangeDialog(
                 frame, vmin, vmax, vminModel, vmaxModel,vminDix,vmaxDix, "Velocity Range In VTCUBE SEGY");
        dialog.pack();
        dialog.addListener(this);
        // The two floats position the dialog relative to the frame through WindowUtil.
        WindowUtil.show(frame,dialog,0.0f,0.5f);
    }

    /**
     * updateColorMinMax
     */
    public void updateColorMinMax( int type, float vmin, float vmax )
    {
        // The type argument is not read; the target document is chosen by the current displayType
        // with the same mapping as colorRange, and type 1 changes nothing.
        if( view.displayType == 1 )
        {
        }
        else if( view.displayType ==2 )
        {
            view.hLayerDoc.minColorVelocity_rms = vmin;
            view.hLayerDoc.maxColorVelocity_rms = vmax;
        }
        else if( view.displayType==3 )
        {
            view.vLayerDoc.minColorVelocity_rms = vmin;
            view.vLayerDoc.maxColorVelocity_rms = vmax;
        }
        else if( view.displayType==4 )
        {
            view.cLayerDoc.minColorVelocity_rms = vmin;
            view.cLayerDoc.maxColorVelocity_rms = vmax;
        }
        // updateModel redraws with the new color limits; the values are stored only on the layer
        // document, not in the plot parameters.
        view.updateModel();
    }

    /**
     * change color
     */
    private void updateColor( int c )
    {
        view.updateColorBar( c );
    }

    private void createToolBars()
    {
        // The view builds the toolbars; only the save button is wired here, because its action
        // needs this class's save logic.
        setToolBars( view.getToolBars() );
        ActionListener listener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                // Saves with SEGY extraction: no overwrite prompt, and the save runs on the
                // calling thread.
                saveRMSVelocity(true);
            }
        };
        view.toolBar.getSaveButton().addActionListener( listener );
    }


    /**
     * dispose
     * clean up any resources created by the document or view
     * when the application is closed from the menu
     */
    public void dispose()
    {
        // The document is closed before it is disposed; both fields are cleared before
        // super.dispose so later callbacks see null instead of disposed objects.
        if ( doc != null )
        {
            doc.close();
            doc.dispose();
        }
        doc = null;
        // view
        if ( view != null )
        {
            view.dispose();
        }
        view = null;
        // base
        super.dispose();
    }

    // DocListener
    /**
     * documentClosed
     * called by document to notify view that document
     * has been closed
     */
    public void documentClosed()
    {
        // Lets the view drop its display of the closed cube.
        view.documentClosed();
        off_button();
    }

    /**
     * documentOpened
     * called by document to notify view that document
     * has been opened
     */
    public void documentOpened(String name)
    {
        Frame frame = JOptionPane.getFrameForComponent(getAppView());
        // window title
        String title = getTitle();
        // on_button, called at the end, sets the title again to the SEGY file name, so this title
        // lasts only until then.
        frame.setTitle( title );
        // view
        view.documentOpened( name );
        // Make buttons accessible
        on_button();
    }

    /**
     * open
     * open an input data file chosen by the user
     */
   private void open( int type )
   {
       Frame frame = JOptionPane.getFrameForComponent( getAppView() );
       TomoFileDialog fileDialog = null;
       // Type 1 filters for VTCUBE files; any other type filters for STKCUBE files.
       if( type == 1 )
       {
           fileDialog = new TomoFileDialog(
             frame, "Open VTCUBE File", FileDialog.LOAD, "*_vtcube*.sgy");
       }
       else
       {
           fileDialog = new TomoFileDialog(
             frame, "Open STKCUBE File", FileDialog.LOAD, "*_stkcube*.sgy");
       }
       String fileName = fileDialog.getFileName();
       // A cancelled or empty choice leaves the current cube and display untouched.
       if ( fileName == null || fileName.length() < 1)
         return;
       // The display is reset before the load starts, so a failed load shows an empty view rather
       // than the previous cube.
       documentOpened(fileName);
       view.clearView();
       // more parameters
       if ( FileNameManager.projectName == null )
       {
           view.plotParameters.segyFileName = fileName;
           view.plotParameters.load();
           // Both calls set the same maximumItem; the second, from vxOnOffModel, decides the final
           // state.
           view.maximumItem.setSelected( view.plotParameters.vtOnOffModel == 1 );
           view.maximumItem.setSelected( view.plotParameters.vxOnOffModel == 1 );
       }
       // The shared open path also resets segyType and typeString before loading.
       open(fileName,type);
    }
    // auto open
   /**
     * open
     */
    private void open( String segyFileName, int type )
    {
        // A null name, for example from the constructor when no file was supplied, ends the call
        // without touching the document.
        if ( segyFileName == null )
           return;
        // Make sure we have a valid license
        if ( LicenseMgr.getKey() == 1 )
        {
            LicenseMgr.validateLicense();
        }
        // projectFileName is the base from which strand and model file names are derived when no
        // project supplies them.
        doc.projectFileName = segyFileName;
        // Switching cube type first saves the parameters of the old type, so changes made under it
        // are kept.
        if( view.plotParameters.segyType != type )
            view.plotParameters.save();
        view.plotParameters.segyType = type;
        // typeString prefixes every derived file: type 1 gives names such as
        // ..._rmsvel_strand.line and ..._rmsvel_VX.mdl; STKCUBE gives ..._stkvel_ instead.
        if( type == 1 )
                view.typeString="_rmsvel";
        else
            view.typeString="_stkvel";

        // Only the VTCUBE and STKCUBE open items are disabled while loading, so neither
        // can start a second load meanwhile. The finally block of OpenDocTask turns them back
        // on even after an exception.
        fileMenuItems[0].setEnabled(false);
        fileMenuItems[1].setEnabled(false);
        // The load runs on its own thread, so this method returns before the cube is read.
        OpenDocTask task = new OpenDocTask(segyFileName);
        task.start();

    }

    private void open3()
    {
       Frame frame = JOptionPane.getFrameForComponent( getAppView() );
       OpenMVFCubeDialog dialog = new OpenMVFCubeDialog(frame);
       String segyFileName = dialog.segyFileName;
       String velocityFileName = dialog.velocityFileName;
       // Every dialog field is copied out before dispose, and a cancelled dialog ends here without
       // changing the document.
       boolean isOK = dialog.isOK;
       dialog.dispose();
       if( !isOK ) return;
       doc.projectFileName = segyFileName;
       // As in open, parameters of the previous cube type are saved before switching to type 3.
       if( view.plotParameters.segyType != 3 )
           view.plotParameters.save();
       if ( FileNameManager.projectName == null )
       {
           view.plotParameters.segyFileName = segyFileName;
           view.plotParameters.load();
           view.maximumItem.setSelected( view.plotParameters.vtOnOffModel == 1 );
           view.maximumItem.setSelected( view.plotParameters.vxOnOffModel == 1 );
       }
       // segyType is set after the per-file parameter load, so a type stored in the loaded
       // parameters is replaced by 3.
       view.plotParameters.segyType = 3;
       view.typeString="_mvfcube";
       fileMenuItems[0].setEnabled(false);
       fileMenuItems[1].setEnabled(false);
       // The two-name constructor gives OpenDocTask the velocity file needed for the MVF baseline.
       OpenDocTask task = new OpenDocTask(segyFileName,velocityFileName);
       task.start();

    }
    // opens the SEGY document in the background
    class OpenDocTask extends Thread
    {
         /**
          * fileName is the SEGY cube; fileName2 is set only for MVF cubes and names the baseline
          * velocity file.
          */
         public String fileName;
         public String fileName2;
         public OpenDocTask(String fileName )
         {
             this.fileName = fileName;
         }
         public OpenDocTask(String fileName, String fileName2 )
         {
             this.fileName = fileName;
             this.fileName2 = fileName2;
         }
         /**
          * Steps run in a fixed order: open the cube, check its type, build layer documents, load
          * strands, fix plot scales, plot, then load saved models. Later steps need the earlier
          * ones, for example strands need the layer documents from setLayerDoc.
          */
         public void run()
         {
             try
             {
               // doc
                doc.open(fileName);
                // In MVF mode the file must report sgyInfo.type 2; in the other modes a type 2
                // file is rejected. Either mismatch throws and reaches the error dialog below.
                if( view.plotParameters.segyType == 3)
                {
                    // If loading the baseline velocity fails, run returns without plotting or
                    // enabling controls; the finally block still re-enables the open items.
                    if( doc.sgyInfo.type != 2 )
                        throw( new Exception(
                            "Input SEGY file is not MVF Cube SEGY file"));
                    // load 3D velocity
                    if( !doc.loadBaselineRMSVelocity(fileName2,
                        JOptionPane.getFrameForComponent( getAppView() )))
                        return;
                }
                else if( doc.sgyInfo.type == 2 )
                {
                    throw( new Exception(
                        "Input SEGY file is a percentage MVF Cube SEGY file"));
                }
                view.setLayerDoc();
                loadAllStrands();
                // Saved scales are used only if they loaded and none of the four scale factors is
                // zero. Otherwise scales are recomputed from the shot count, receivers per shot,
                // sample count, sample interval and the view's frame size.
                if( !view.plotParameters.loadingParameterOK ||
                    view.plotParameters.transformation_tracesPerInch == 0.0 ||
                    view.plotParameters.transformation_inchesPerSecond == 0.0 ||
                    view.plotParameters.transformation_inchesPerSecond_H == 0.0 ||
                    view.plotParameters.transformation_tracesPerInch_V == 0.0
                )
                {
                    view.plotParameters.setParameters(
                         doc.getShotCount(), doc.getReceiverCount(), doc.getNumSamples(),
                         doc.getDT(), view.frameW, view.frameH);
                }
                // Saved models are loaded after runPlot, so they draw onto an existing plot.
                view.runPlot();
                loadAllVelocityModel();
                view.gatherCorrectionPriority();
                // The toolbar field label follows the data: MVF cubes show Percentage,
                // sgyInfo.type -1 shows Eta*1000, and anything else shows Velocity.
                if( view.plotParameters.segyType == 3)
                {
                   view.toolBar.fieldName.setText(" Percentage ");
                }
                else if( doc.sgyInfo.type == -1 )
                    view.toolBar.fieldName.setText(" Eta*1000 ");
                else
                   view.toolBar.fieldName.setText(" Velocity ");
                // Controls are enabled only after every step succeeded; any exception skips this.
                on_button();
             }
             catch(Exception e)
             {
                // Any exception, including the cube-type checks above, is printed and shown in an
                // error dialog, leaving the window in whatever state the failed step reached.
                e.printStackTrace();
                JOptionPane.showMessageDialog(
                    JOptionPane.getFrameForComponent( getAppView()),
                    "Failed to initialize RMSVEL:\n" + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
             }
             finally
             {
                 fileMenuItems[0].setEnabled(true);
                 fileMenuItems[1].setEnabled(true);
             }
          }
    }

    private void openSEGYAnalysis()
    {
         Frame frame = JOptionPane.getFrameForComponent(view);
         // Opens a separate header viewer for the loaded SEGY file.
         SEGYHeaderAnalysisFrame.createApp2(frame,doc.getSEGYFileName() );
    }

    private void dataInformation()
    {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // The sampling interval is shown in whole milliseconds, truncated: a getDT of 0.004 gives
        // 4.
        int dt = (int) ( doc.getDT() * 1000.0f );
        String unit = "meter";
        // Unit code 2 is labelled feet; every other code is labelled meter.
        if( doc.getUnit() == 2 )
            unit = "feet";
        String vstr= "Velocity";
        // For MVF cubes the value labels read Percentage instead of Velocity.
        if( view.plotParameters.segyType == 3 )
            vstr= "Percentage";
        String msg = "Number Of "+vstr+" Panels  : "+doc.getShotCount()+"\n" +
                  "Number Of Traces per Panel : "+doc.getReceiverCount()+"\n" +
                  "Minimum "+vstr+" : "+doc.getMinVelocity() + "\n" +
                  "Maximum "+vstr+" : "+doc.getMaxVelocity() + "\n" +
                  "X Range From  "+doc.getMinX()+ "  To  "+doc.getMaxX() + "\n" +
                  "Time (s) From  "+doc.getMinT()+ "  To  "+doc.getMaxT() + "\n" +
                  "Trace Interval  : "+doc.getDX()+ "\n" +
                  "Sampling Interval (ms)  : "+dt+ "\n" +
                  "Number of Samples per Trace : "+doc.getNumSamples()+ "\n" +
                  "Measurement System  : "+unit+ "\n" +
                  " ";
        JOptionPane.showMessageDialog(frame,msg,"Data Information",JOptionPane.INFORMATION_MESSAGE);
    }

    private void saveStrands()
    {
         Frame frame = JOptionPane.getFrameForComponent(view);
        // Asks the project for a new numbered strand name ending in _s.line. The seven characters
        // of "_s.line" are cut off and ".line" put back, giving the base from which the three
        // companion names are derived.
        String name = FileNameManager.getNewProcessBaseFileName(
                  view.typeString+"_strand", "_s.line");
        if( name != null )
        {
            //type and window
            name = name.substring(0, name.length()-7) + ".line" ;
        }
        else
        {
           // Without a project name, the base is derived from the cube file and typeString.
           name = FileNameManager.getFileName(doc.projectFileName, view.typeString+"_strand.line" );
        }
        String nameH = FileNameManager.getFileName( name,"_h.line");
        String nameV = FileNameManager.getFileName( name,"_v.line");
        String nameS = FileNameManager.getFileName( name,"_s.line");
        // Each layer document writes its own file: time slices (hLayerDoc) to _h.line, semblance
        // spectra (vLayerDoc) to _v.line, image panels (cLayerDoc) to _s.line.
        view.hLayerDoc.saveStrands( frame, doc, nameH );
        view.vLayerDoc.saveStrands( frame, doc, nameV );
        view.cLayerDoc.saveStrands( frame, doc, nameS );
    }

    private void loadStrands()
    {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // The filter includes typeString, so only strands saved under the current cube type are
        // offered.
        TomoFileDialog fileDialog = new TomoFileDialog(
                           frame, "Load Strands File ",
                          FileDialog.LOAD, "*"+view.typeString+"_strand_*.line");
        String fileName = fileDialog.getFileName();
        if ( fileName == null || fileName.length() < 1 )
             return;
        // Picking any one of the three companion files is accepted: the seven-character suffix is
        // cut back to the shared base. For example, a_rmsvel_strand_2_v.line becomes
        // a_rmsvel_strand_2.line.
        if( fileName.endsWith("_h.line") || fileName.endsWith("_v.line") || fileName.endsWith("_s.line") )
            fileName = fileName.substring(0, fileName.length()-7) + ".line" ;
        String nameH = FileNameManager.getFileName( fileName,"_h.line");
        String nameV = FileNameManager.getFileName( fileName,"_v.line");
        String nameS = FileNameManager.getFileName( fileName,"_s.line");
        view.hLayerDoc.loadStrands(doc, nameH );
        view.vLayerDoc.loadStrands(doc, nameV );
        view.cLayerDoc.loadStrands(doc, nameS );
        // One redraw after all three sets are loaded refreshes every window.
        view.updateAllLines();
    }

    private void loadStrands2()
    {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // The filter leaves out typeString, so strands saved under another cube type can be
        // appended.
        TomoFileDialog fileDialog = new TomoFileDialog(
                           frame, "Load Strands File ",
                          FileDialog.LOAD, "*_strand_*.line");
        String fileName = fileDialog.getFileName();
        if ( fileName == null || fileName.length() < 1 )
             return;
        if( fileName.endsWith("_h.line") || fileName.endsWith("_v.line") || fileName.endsWith("_s.line") )
            fileName = fileName.substring(0, fileName.length()-7) + ".line" ;
        String nameH = FileNameManager.getFileName( fileName,"_h.line");
        String nameV = FileNameManager.getFileName( fileName,"_v.line");
        String nameS = FileNameManager.getFileName( fileName,"_s.line");
        // The largest id among the time-slice strands is found, and that single value is passed to
        // all three documents as the base for the appended strands.
        int maxId=0;
        for( int i=0; i<view.hLayerDoc.lineSet.size(); i++ )
        {
           Line line = (Line) view.hLayerDoc.lineSet.elementAt(i);
           if( maxId < line.id ) maxId = line.id;
        }
        // Unlike loadStrands, the existing strands stay and the file's strands are added after
        // them.
        view.hLayerDoc.loadStrands2( doc, nameH, maxId);
        view.vLayerDoc.loadStrands2( doc, nameV, maxId);
        view.cLayerDoc.loadStrands2( doc, nameS, maxId);
        view.updateAllLines();
    }


    private void sumVTCUBE()
    {
          Frame frame = JOptionPane.getFrameForComponent(view);
          // Opens the dialog for stacking several VTCUBE files; nothing here depends on the loaded
          // cube.
          SelectVtcubeDialog dialog = new SelectVtcubeDialog(frame );
          dialog.pack();
          WindowUtil.show(frame,dialog);
     }

    private void stackVTCUBE()
    {
          Frame frame = JOptionPane.getFrameForComponent(view);
          // Panel stacking works on the currently loaded SEGY file.
          StackVtcubeDialog dialog = new StackVtcubeDialog(frame ,doc.getSEGYFileName() );
          dialog.pack();
          WindowUtil.show(frame,dialog);
     }
    /**
     * Load all strands
     */
    private void loadAllStrands()
    {
        // Called from OpenDocTask. The project's latest strand set is used only when its _s.line
        // file exists; otherwise the default name derived from the cube file is used.
        String nameM = FileNameManager.getLastProcessBaseFileName(
                  view.typeString+"_strand", "_s.line");
        if( nameM != null && (new File(nameM)).exists() )
        {
            //type and window
            nameM = nameM.substring(0, nameM.length()-7) + ".line" ;
        }
        else
        {
           nameM = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_strand.line" );
        }

        //_h.line _v.line _s.line
        String nameH = FileNameManager.getFileName( nameM,"_h.line");
        String nameV = FileNameManager.getFileName( nameM,"_v.line");
        String nameS = FileNameManager.getFileName( nameM,"_s.line");
        // A missing file is left to each layer document's loadStrands; no check happens here.
        view.hLayerDoc.loadStrands(doc, nameH );
        view.vLayerDoc.loadStrands(doc, nameV );
        view.cLayerDoc.loadStrands(doc, nameS );
        // Strand times are set after all three sets are loaded, since the view works from the
        // loaded lines.
        view.setLineTimeH();
        view.setCurveTime();
    }
    /**
     * set the application document
     */
    public void setDocument( Document document )
    {
        // super document
        super.setDocument(document);
    }
    private void deleteAllVT()
    {
        // Does nothing without a semblance layer document; the confirmation comes first, and only
        // an explicit Yes goes on.
        if ( view != null && view.vLayerDoc != null )
        {
             Frame frame = JOptionPane.getFrameForComponent(view);
             // ask first
             String msg = "Are you sure you want to delete all strands in semblance spectra?";
             int reply = JOptionPane.showConfirmDialog( frame, msg, "Question",
                    JOptionPane.YES_NO_OPTION);
             if ( reply != JOptionPane.YES_OPTION )
             {
                  return;
             }
             // The document is cleared, the display redrawn, then an undo entry added, so the undo
             // history holds the state after the deletion.
             view.vLayerDoc.clear();
             view.updateAllLines();
             view.vLayerDoc.addUndoSet();
        }
   }

    private void deleteAllVX()
    {
          // Same confirmation rule as deleteAllVT: closing the dialog cancels.
          if ( view != null && view.hLayerDoc != null )
          {
              Frame frame = JOptionPane.getFrameForComponent(view);
              // ask first
              String msg = "Are you sure you want to delete all strands in time slices?";
              int reply = JOptionPane.showConfirmDialog( frame, msg, "Question",
                  JOptionPane.YES_NO_OPTION);
              if ( reply != JOptionPane.YES_OPTION )
              {
                 return;
              }
              boolean ok= false;
              // Walks from the last layer down so that deleting one does not shift the indices
              // still to be visited.
              for( int i=view.hLayerDoc.getLayerCount()-1;i>=0;i-- )
              {
                 Line line = view.hLayerDoc.getLayer(i);
                 // Only lines with id 0 are removed; lines with any other id stay.
                 if( line.id == 0 )
                 {
                     view.hLayerDoc.deleteLayer(i);
                     ok = true;
                 }
              }
              view.updateAllLines();
              // An undo entry is added only if something was deleted, so a no-op leaves the undo
              // history unchanged.
              if( ok )
                view.hLayerDoc.addUndoSet();
         }
    }
    private void deleteAllCurve()
    {
         if ( view != null && view.cLayerDoc != null )
         {
             Frame frame = JOptionPane.getFrameForComponent(view);
             // ask first
             String msg = "Are you sure you want to delete all strands in image panels?";
             int reply = JOptionPane.showConfirmDialog( frame, msg, "Question",
                 JOptionPane.YES_NO_OPTION);
             if ( reply != JOptionPane.YES_OPTION )
             {
                  return;
             }
             // After confirming, the view itself removes the image-panel picks.
             view.deleteAllCurve();
         }
    }

    private void xtInformation()
    {
         // These four helpers only forward to the view when one exists; the three strand reports
         // are reached from the Information menu.
         if ( view != null  )
         {
            view.xtInformation();
         }
    }
     private void vxInformation()
    {
         if ( view != null  )
         {
            view.vxInformation();
         }
    }
    private void vtInformation()
    {
         if ( view != null )
         {
            view.vtInformation();
         }
    }
    private void curveInformation()
    {
         if ( view != null )
         {
            view.curveInformation();
         }
    }
    //--------------------------------------------------------
    protected void saveRMSVelocity(boolean withExtract )
    {
      // Display types 0 and 5 have no model to save, so both the menu and the toolbar button do
      // nothing there.
      if(view.displayType == 0 || view.displayType==5 ) return;
         Frame frame = JOptionPane.getFrameForComponent(view);
          String name=null;
          // Asks the project for a new numbered model name by display: XT for types 1 and 4, VX
          // for 2, VT for 3, and typeString alone for 6.
          if( view.displayType == 1 )
          {
              name = FileNameManager.getNewProcessBaseFileName(
                     view.typeString+"_XT.", ".mdl" );
          }
          else if( view.displayType == 2 )
          {
              name = FileNameManager.getNewProcessBaseFileName(
                     view.typeString+"_VX.", ".mdl" );
          }
          else if( view.displayType == 3 )
          {
             name = FileNameManager.getNewProcessBaseFileName(
                     view.typeString+"_VT.", ".mdl" );
          }
          else if( view.displayType == 4 )
          {
                name = FileNameManager.getNewProcessBaseFileName(
                         view.typeString+"_XT.", ".mdl" );
          }
          else if( view.displayType == 6 )
          {
              name = FileNameManager.getNewProcessBaseFileName(
                    view.typeString, ".mdl" );
          }
          // Without a project, getNewProcessBaseFileName yields null and the name is derived from
          // the cube file with the same suffixes, for example a.sgy with type 2 gives a name built
          // from _rmsvel_VX.mdl.
          if( name == null  )
          {
              if( view.displayType == 1 )
              {
                   name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_XT.mdl" );
              }
              else if( view.displayType == 2 )
              {
                   name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_VX.mdl" );
              }
              else if( view.displayType == 3 )
              {
                 name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_VT.mdl" );
              }
              else if( view.displayType == 4 )
              {
                    name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_XT.mdl" );
              }
              else if( view.displayType == 6 )
              {
                    name = FileNameManager.getFileName( doc.projectFileName, view.typeString+".mdl" );
              }
          }
          // The overwrite prompt appears only for the menu save; the toolbar save with extraction
          // writes without asking.
          if( withExtract ==false && (new File(name)).exists() )
          {
                int reply = JOptionPane.showConfirmDialog( frame,
                            "Overwrite Model File? \n" + name,
                            "Save Model File", JOptionPane.YES_NO_OPTION);
                  // Only an explicit No stops the save; closing the dialog returns CLOSED_OPTION
                  // and the save goes ahead.
                  if( reply ==JOptionPane.NO_OPTION )
                  {
                      return;
                  }
          }
          SaveRMSVelocityTask task = new SaveRMSVelocityTask( frame, name, withExtract );
          // With extraction, run is called directly, so the save and the extract dialog happen on
          // the calling thread before this returns; otherwise start runs the save on a new thread.
          if( withExtract )
              task.run();
          else
              task.start();
    }


     // saves the current velocity model, its strands and history file
     class SaveRMSVelocityTask extends Thread
     {
         /**
          * frame owns the save dialogs, name is the .mdl target, and ext chooses extraction to
          * SEGY.
          */
         Frame frame;
         String name;
         boolean ext=false;
         public SaveRMSVelocityTask( Frame frame, String name, boolean ext )
         {
             this.frame = frame;
             this.name = name;
             this.ext = ext;
         }
         /**
          * Saves the model, retitles the window, saves dirty strands, optionally extracts to SEGY,
          * writes the history file and notifies listeners, in that order.
          */
         public void run()
         {
                 LayerModelDoc doc=null;
                 // Types 2 to 4 save from their layer document and keep it for the steps below;
                 // type 6 saves through the view and leaves doc null; type 1 saves nothing here.
                 if( view.displayType == 1 )
                 {
                 }
                 else if( view.displayType == 2 )
                 {
                     view.hLayerDoc.saveRMSVelocity(name,frame);
                      doc = view.hLayerDoc;
                 }
                 else if( view.displayType == 3 )
                 {
                     view.vLayerDoc.saveRMSVelocity(name,frame);
                     doc = view.vLayerDoc;
                 }
                 else if( view.displayType == 4 )
                 {
                     view.cLayerDoc.saveRMSVelocity(name,frame);
                     doc = view.cLayerDoc;
                 }
                 else if( view.displayType == 6 )
                 {
                     view.saveRMSVelocity(name);
                     doc = null;
                 }
                 // Only the menu save retitles the frame: with the document's model file name when
                 // there is one, otherwise with the target name.
                 if( !ext )
                 {
                     Frame frame = JOptionPane.getFrameForComponent(view);
                     if( doc != null )
                        frame.setTitle(doc.modelFileName);
                     else
                        frame.setTitle(name);
                 }
                 // strands
                 if( view.layerDoc.dirty_strand ||
                     view.hLayerDoc.dirty_strand ||
                     view.vLayerDoc.dirty_strand ||
                     view.cLayerDoc.dirty_strand )
                 {
                        // Strands are saved as a new numbered set whenever any of the four
                        // documents holds unsaved strand changes.
                        saveStrands();
                 }
                if( ext )
                {
                   // The SEGY output sits next to the model, with ".mdl" replaced by ".sgy":
                   // base_VX.mdl becomes base_VX.sgy.
                   String output = name.replace(".mdl",".sgy");
                   // With a layer document its RMS velocity grid is extracted; for type 6 the
                   // view's combined array is used, and nothing is extracted if it is null.
                   if( doc != null )
                         extract_to_RMSV_Save(doc.model.rmsVelocity, output );
                   else
                     if( view.getAllVelocityArray() != null)
                         extract_to_RMSV_Save( view.getAllVelocityArray(), output );
                     // With extraction the history file describes the .sgy output; otherwise it
                     // describes the .mdl file.
                     saveHisFile(output, view.displayType);
                }
                else
                    saveHisFile(name,view.displayType );
                // old value is null, so the RMSVEL_mdl event always reaches listeners even when
                // saves repeat.
                firePropertyChange( true, "RMSVEL_mdl" );
         }
      }



     /**
      * Passed unchanged to every extract dialog.
      */
     int corridor=0;
      /**
       * Only constructs the extract dialog with this app, the output name, the grid and corridor;
       * showing it and writing the file are up to the dialog.
       */
      private void extract_to_RMSV_Save( float velocity[][],String name )
      {
          ExtracSEGYImageDialog dialog = new ExtracSEGYImageDialog(
             JOptionPane.getFrameForComponent(view), this, name, velocity, corridor );
      }

      /** save Velocity as Segy file */
      private void saveSegyVelocity()
      {
          // Picks the model of the current display: 1 layerDoc, 2 hLayerDoc, 3 vLayerDoc, 4
          // cLayerDoc; any other type returns without a dialog.
          LayerModelDoc doc = null;
          if( view.displayType == 1 )
          {
             doc =  view.layerDoc;
          }
          else if( view.displayType == 2 )
          {
              doc =  view.hLayerDoc;
          }
          else if( view.displayType == 3 )
          {
            doc =  view.vLayerDoc;
          }
          else if( view.displayType == 4 )
          {
             doc =  view.cLayerDoc;
          }
          else
             return;
          Frame frame = JOptionPane.getFrameForComponent(view);
          String time="*1000*1000";
          // The sample interval is scaled by 1000*1000 and must fit the signed 16-bit header
          // value, at most 32767. A dz of 0.004 gives 4000 and is accepted; 0.05 gives 50000 and
          // is refused with a warning.
          float tempdz = doc.model.dz;
          float tempDZ = doc.model.dz;
          tempDZ = tempDZ*1000.0f*1000.0f;
          if( tempDZ > 32767.0f )
          {
              String msg = "Sample Interval "+tempdz+time+" can't put in 2 bytes trace header";
              JOptionPane.showMessageDialog(frame,msg,"Warning",JOptionPane.WARNING_MESSAGE);
              return;
          }
          // file dialog
          TomoFileDialog fileDialog  =
             new TomoFileDialog(frame,"Save As SEGY File ", FileDialog.SAVE, "*.sgy");

          // A cancelled or empty file choice aborts the export.
          String fileName = fileDialog.getFileName();
          if (fileName == null || fileName.length() < 1)
            return;
          StatusBar statusBar = getStatusBar();
          // The grid, origin, spacing and unit code are read from the document now and handed to
          // the task, which writes the file on its own thread.
          float velocity[][]=doc.model.rmsVelocity;
          float x0 = doc.xMin;
          float z0 = doc.model.zMin;
          float dx = doc.dxSize;
          float dz = doc.model.dz;
          int iunit = doc.iunit;
          SaveModelAsSegy task = new SaveModelAsSegy( frame,
                 statusBar, fileName, velocity, x0, z0, dx, dz, iunit);
          task.start();
      }

   public void updateDocument()
   {
   }

    private void on_button()
    {
        // Turns on the navigation, zoom, picking, build, undo and view buttons, then the menus,
        // then sets the title; it runs after a successful load and from documentOpened.
        view.toolBar.getFastNextButton().setEnabled( true );
        view.toolBar.getFastPrevButton().setEnabled( true );
        view.toolBar.getNextButton().setEnabled( true );
        view.toolBar.getPrevButton().setEnabled( true );
        view.toolBar.getOnOffStrandButton().setEnabled( true );
        view.toolBar.getAmpUpButton().setEnabled( true );
        view.toolBar.getAmpDownButton().setEnabled( true );
        view.toolBar.getShotIntervalText().setEnabled( true );
        view.toolBar.getShotSequenceText().setEnabled( true );
        view.toolBar.getZoomInButton().setEnabled( true );
        view.toolBar.getZoomOutButton().setEnabled( true );
        view.toolBar.zoomInzButton.setEnabled(true);
        view.toolBar.zoomOutzButton.setEnabled(true);
        view.toolBar.zoomInhButton.setEnabled(true);
        view.toolBar.zoomOuthButton.setEnabled(true);
        view.toolBar.controlPanelButton.setEnabled(true);
        view.toolBar.getAddLayerButton().setEnabled( true );
        view.toolBar.getMoveLayerButton().setEnabled( true );
        view.toolBar.getDeleteLayerButton().setEnabled( true );
        view.toolBar.getAddPointButton().setEnabled( true );
        view.toolBar.getDragPointButton().setEnabled( true );
        view.toolBar.getDeletePointButton().setEnabled( true );
        view.toolBar.getClearButton().setEnabled( true );
        view.toolBar.getSmoothButton().setEnabled( true );
        view.toolBar.getInformationButton().setEnabled( true );
        view.toolBar.getTraceButton().setEnabled( true );
        view.toolBar.getBuildButton().setEnabled( true );
        view.toolBar.getHBuildButton().setEnabled( true );
        view.toolBar.getVBuildButton().setEnabled( true );
        view.toolBar.getSmoothModelButton().setEnabled( true );
        view.toolBar.getParameterButton().setEnabled( true );
        view.toolBar.getUndoButton().setEnabled( true );
        view.toolBar.getRedoButton().setEnabled( true );
        view.toolBar.getSelectButton().setEnabled( true );
        view.toolBar.getSliceButton().setEnabled( true );
        view.toolBar.get3DButton().setEnabled( true );
        // on_menus still leaves the items labelled with "Velocity Field" disabled.
        on_menus();
        // Frame title
        Frame frame = JOptionPane.getFrameForComponent( getAppView() );
        // The title becomes the loaded SEGY file name, replacing any earlier title.
        String title = doc.getSEGYFileName();
        frame.setTitle(title);
    }

    private void off_button()
    {
    }

    public void onOff_VelocityMenus( boolean onoff )
    {
         // Switches only items whose label contains "Velocity Field": Save Velocity Field, Save
         // Velocity Field To SEGY and Load Velocity Field. Null separator slots are skipped.
         for(int i=0;i<fileMenuItems.length;i++)
         {
             // indexOf > 0 matches because each of those labels has text before "Velocity Field";
             // a label starting with it would give 0 and be skipped.
             if( fileMenuItems[i]!= null  &&
                 fileMenuItems[i].getText().indexOf("Velocity Field")>0)
             {
                 fileMenuItems[i].setEnabled( onoff );
             }

         }

    }

    private void on_menus()
    {
         // Enables every File item without "Velocity Field" in its label, including the open
         // items; the velocity items stay as they were.
         for( int i=0;i<fileMenuItems.length;i++)
         {
             if( fileMenuItems[i]!= null  &&
                 fileMenuItems[i].getText().indexOf("Velocity Field")<0)
             {
                 fileMenuItems[i].setEnabled( true );
             }

         }
        // Assumes every slot of this.menus is filled, which holds when the view supplied exactly
        // two menus.
        for( int i=0; i<menus.length; i++ )
        {
           menus[i].setEnabled(true);
        }
        menu1.setEnabled(true);
        menu2.setEnabled(true);
        menu3.setEnabled(true);
    }

   public void exit()
   {
       // The save prompts run before the framework exits, while the view and documents still
       // exist.
       isSaveFile();
       super.exit();
   }

    private void isSaveFile()
    {
         Frame frame = JOptionPane.getFrameForComponent(getAppView());
         // Window size and position are stored before any prompt.
         FileNameManager.savedWindowParmeters(frame,"RMSVELFrame" );
         // strands
        if( view !=null && view.layerDoc !=null && view.hLayerDoc != null &&
            view.vLayerDoc !=null && view.cLayerDoc != null &&
            (view.layerDoc.dirty_strand ||
             view.hLayerDoc.dirty_strand ||
             view.vLayerDoc.dirty_strand ||
             view.cLayerDoc.dirty_strand ) )
        {
           // The strand prompt appears only when all four layer documents exist and at least one
           // holds unsaved strand changes.
           int answer = JOptionPane.showConfirmDialog(frame,"Save Picked Strands ?",
                   "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
           if( answer== JOptionPane.YES_OPTION )
              saveStrands();
         }
         //  velocity Field
        if( view != null && ( ( view.layerDoc !=null && view.layerDoc.dirty_buildRMS) ||
                              (view.hLayerDoc !=null && view.hLayerDoc.dirty_buildRMS) ||
                              (view.vLayerDoc !=null && view.vLayerDoc.dirty_buildRMS) ||
                              (view.cLayerDoc !=null && view.cLayerDoc.dirty_buildRMS)
                            )
          )
        {
            // save
            String name = "Save Velocity Model ";
            // The question names the current display; for types other than 1 to 4 it ends without
            // a window label.
            if( view.displayType==1 )
            {
                name += " XT ?";
            }
            else if( view.displayType==2 )
            {
                name += " VX ?";
            }
            else if( view.displayType==3 )
            {
                name+= " VT ?";
            }
            else if( view.displayType==4 )
            {
                name+= " XT ?";
            }
            int answer = JOptionPane.showConfirmDialog(frame,name,
                   "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if( answer== JOptionPane.YES_OPTION )
            {
                LayerModelDoc ldoc=null;
                // Type 1 picks no document, so its model is not saved; only the history step below
                // runs.
                if( view.displayType == 1 )
                {
                }
                else if( view.displayType == 2 )
                {
                       // Project names come without the trailing dot that saveRMSVelocity adds
                       // after VX, VT and XT; the non-project fallback names match.
                       name = FileNameManager.getNewProcessBaseFileName(
                         view.typeString +"_VX", ".mdl");
                       if( name == null )
                       {
                           name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_VX.mdl");
                       }
                       ldoc = view.hLayerDoc;
                }
                else if( view.displayType == 3 )
                {
                       name = FileNameManager.getNewProcessBaseFileName(
                             view.typeString +"_VT", ".mdl");
                       if( name == null )
                       {
                           name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_VT.mdl");
                       }
                       ldoc = view.vLayerDoc;
                }
                else if( view.displayType == 4 )
                {
                       name = FileNameManager.getNewProcessBaseFileName(
                           view.typeString+"_XT", ".mdl");
                       if( name == null )
                       {
                           name = FileNameManager.getFileName( doc.projectFileName, view.typeString+"_XT.mdl");
                       }
                      ldoc = view.cLayerDoc;
                }
                // This prompt uses the two-argument confirm dialog, which offers Yes, No and
                // Cancel.
                if( (new File(name)).exists() )
                {
                     int reply = JOptionPane.showConfirmDialog( frame,
                                "Overwrite Model File? \n" + name );
                     // Only No returns; Cancel or closing the dialog continues with the save.
                     // Returning here also skips the RMSVEL_Close notification below.
                     if( reply ==JOptionPane.NO_OPTION )
                     {
                          return;
                     }
                }
                if( ldoc != null )
                    ldoc.saveRMSVelocity(name,frame);
                // The history file is written only if the named file exists; saveHisFile checks
                // that itself.
                saveHisFile(name,view.displayType);
            }
        }
       // notify listeners that RMSVEL is closing
       firePropertyChange( true,"RMSVEL_Close" );
    }

    public void firePropertyChange(boolean value, String name )
    {
         Object old_val = null;
         // old value is null, so PropertyChangeSupport always delivers the event; it drops an
         // event only when both old and new are non-null and equal.
         Object new_val = new Boolean(value);
         firePropertyChange( name, old_val, new_val );
    }

    /**
     * Public, so other components register with it directly; this class has no add-listener method
     * of its own.
     */
    public PropertyChangeSupport propertyChangeSupport =
                                        new PropertyChangeSupport(this);

    public void firePropertyChange(String name,
                           Object prev_val, Object new_val)
    {
         propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
    }

    // writes the .hst history file for the given output file
    public void saveHisFile(String output, int type )
    {
        // strand file names
        String name = FileNameManager.getLastProcessBaseFileName(
                  view.typeString+"_strand", "_s.line");
        // Strand names are rebuilt the same way as in saveStrands, but from the latest existing
        // set instead of a new one, so the history points at the strands saved most recently.
        if( name != null )
        {
            //type and window
            name = name.substring(0, name.length()-7) + ".line" ;

        }
        else
        {
           name = FileNameManager.getFileName(doc.projectFileName, view.typeString+"_strand.line" );
        }
        String nameH = FileNameManager.getFileName( name,"_h.line");
        String nameV = FileNameManager.getFileName( name,"_v.line");
        String nameS = FileNameManager.getFileName( name,"_s.line");
         String input = doc.getSEGYFileName();
        // Nothing is written if no cube is loaded or the output file does not exist.
        if( input == null || !(new File(output)).exists() )return;
        // The history file shares the output's base name with the .hst suffix, for example
        // base_VX.mdl becomes base_VX.hst.
        String xmlFile = FileNameManager.getFileName(output, ".hst");
        try
        {
            org.w3c.dom.Document xdoc = XmlUtility.createXMLDocument();
            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);

            String value = FileNameManager.projectName;
            // Without a project the string "null" is written as the project name.
            if(value==null) value = "null";
            // project
            Element fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle,"Name",value,xdoc);
            rootEle.appendChild( fieldEle );
            // module
            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle,"Name","RMSVEL",xdoc);
            rootEle.appendChild( fieldEle );
            // parent
            fieldEle = xdoc.createElement("parent");
            // The parent entry names the input cube's own .hst file, chaining this history to the
            // one of the step that made the cube.
            XmlUtility.appendTextNode(fieldEle,"Name",FileNameManager.getFileName(input,".hst"),xdoc);
            rootEle.appendChild( fieldEle );
            // input
            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle,"Name",doc.getSEGYFileName(),xdoc);
            rootEle.appendChild( fieldEle );
            // The strand file recorded depends on the display type: the base name for 1, _h for 2,
            // _v for 3, and _s plus _h for 4; other types leave Parameters empty.
            Element subfieldEle = xdoc.createElement("Parameters");
            if( type == 1 )
            {
                XmlUtility.appendTextNode(subfieldEle, "XT_Strands_File", name, xdoc);
            }
            else if( type == 2 )
            {
               XmlUtility.appendTextNode(subfieldEle, "VX_Strands_File", nameH, xdoc);
            }
            else if( type == 3 )
            {
                XmlUtility.appendTextNode(subfieldEle, "VT_Strands_File", nameV, xdoc);
            }
            else if( type == 4 )
            {
                XmlUtility.appendTextNode(subfieldEle, "Horizon_Curve_File", nameS, xdoc);
                XmlUtility.appendTextNode(subfieldEle, "VX_Strands_File", nameH, xdoc);
            }
            // fieldEle still refers to the input element here, so Parameters is nested under
            // input.
            fieldEle.appendChild( subfieldEle );
            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle,"Name",output,xdoc);
            rootEle.appendChild( fieldEle );

            XmlUtility.saveXMLDocument(xdoc, xmlFile);
        }
        catch( Exception e)
        {
           // A failure in building or writing the XML is only printed; the model save that called
           // this is not affected.
           Debug.printStackTrace(e);
        }
    }

    /**
     * overlaySegy
     * open an additional input segy file overlay process
     */
    private void overlaySegy( )
    {
        // The overlay needs a loaded document and an existing plot.
        if ( view == null || doc == null || view.plot== null )
           return;
         Frame frame = JOptionPane.getFrameForComponent( getAppView() );
         TomoFileDialog  fileDialog  =
             new TomoFileDialog(frame,"Overlay VTCUBE/STKCUBE File",
                     FileDialog.LOAD, "*_vtcube*.sgy; *_stkcube*.sgy");
         String fileName = fileDialog.getFileName();
        // Only a null name cancels here; the document's loadOverlaySegy deals with any other name.
        if ( fileName == null )  return;
        // loadOverlaySegy returns an error message, or null on success; only success draws the
        // overlay.
        String msg = doc.loadOverlaySegy(fileName);
        if( msg != null )
        {
            JOptionPane.showMessageDialog(frame,msg,"Error",JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            view.plot.overlaySegy(null);
        }
    }
    private void removeOverlaySegy( )
    {
        if ( view == null || doc == null || view.plot==null ) return;
        view.plot.removeOverlaySegy();
    }

    private void loadRMSVelocity()
    {
         // Like saving, loading needs a model display, so types 0 and 5 are refused with a
         // message.
         if(view.displayType == 0 || view.displayType==5 )
         {
             JOptionPane.showMessageDialog(
                         getAppView(),"Must be in display mode to use");
             return;
         }
         Frame frame = JOptionPane.getFrameForComponent( getAppView() );
         // The filter uses typeString, so only models saved under the current cube type are
         // offered.
         TomoFileDialog fileDialog = new TomoFileDialog(
                  frame, "Load Velocity File ", FileDialog.LOAD, "*"+view.typeString+"*.mdl");
         String fileName = fileDialog.getFileName();
         if ( fileName == null || fileName.length() < 1 )
           return;
         // load the file
         LoadRMSVelocityTask task = new LoadRMSVelocityTask(
                                       frame, fileName );
         // The load runs on its own thread; the window is retitled and redrawn only when it
         // succeeds.
         task.start();
     }
     // loads a velocity model file in the background
     class LoadRMSVelocityTask extends Thread
     {
         Frame frame;
         String fileName;
         public LoadRMSVelocityTask( Frame frame, String fileName )
         {
             this.frame = frame;
             this.fileName = fileName;
         }
         public void run()
         {
             boolean ok = false;
             // The document is picked by displayType; any type other than 1 to 4 leaves ok false
             // and nothing changes.
             if( view.displayType == 1 )
             {
                 ok = view.layerDoc.loadRMSVelocity(fileName,frame);
             }
             else if( view.displayType == 2 )
             {
                 ok =view.hLayerDoc.loadRMSVelocity(fileName,frame);
             }
             else if( view.displayType == 3 )
             {
                 ok = view.vLayerDoc.loadRMSVelocity(fileName,frame);
             }
             else if( view.displayType == 4 )
             {
                 ok = view.cLayerDoc.loadRMSVelocity(fileName,frame);
             }
             if( ok )
             {
                frame.setTitle(fileName);
                view.updateModel();
             }
         }
      }

    /**
     * Called from OpenDocTask after plotting, so each saved model is drawn on the new plot.
     */
    private void loadAllVelocityModel()
    {
         Frame frame = JOptionPane.getFrameForComponent( getAppView() );
         // XT file
         String fileName1 = FileNameManager.getLastProcessBaseFileName(
                view.typeString+"_XT", ".mdl");
         String fileName2 = FileNameManager.getLastProcessBaseFileName(
                view.typeString+"_VX", ".mdl");
         String fileName3 = FileNameManager.getLastProcessBaseFileName(
                view.typeString+"_VT", ".mdl");
         // Without a project the names derived from the cube file replace whatever
         // getLastProcessBaseFileName returned.
         if( FileNameManager.projectName==null)
         {
             fileName1 = FileNameManager.getFileName(doc.projectFileName, view.typeString+"_XT.mdl");
             fileName2 = FileNameManager.getFileName(doc.projectFileName, view.typeString+"_VX.mdl");
             fileName3 = FileNameManager.getFileName(doc.projectFileName, view.typeString+"_VT.mdl");
         }
         // XT models go to cLayerDoc, VX to hLayerDoc and VT to vLayerDoc; the plain layerDoc gets
         // none.
         view.hLayerDoc.loadRMSVelocity(fileName2,frame,false);
         view.vLayerDoc.loadRMSVelocity(fileName3,frame,false);
         view.cLayerDoc.loadRMSVelocity(fileName1,frame,false);
         view.drawAllModel();
    }

    private void setVelocityLimit()
    {
         Frame frame = JOptionPane.getFrameForComponent( getAppView() );
         VelocityLimitDialog dialog = new VelocityLimitDialog(frame, doc.projectFileName );
         dialog.pack();
         WindowUtil.show(frame,dialog);
         // isOK is read right after show returns; the same RMS limits then go into all four layer
         // documents.
         if( dialog.isOK )
         {
             view.layerDoc.minV = dialog.rmsV1;
             view.layerDoc.maxV = dialog.rmsV2;
             view.hLayerDoc.minV = dialog.rmsV1;
             view.hLayerDoc.maxV = dialog.rmsV2;
             view.vLayerDoc.minV = dialog.rmsV1;
             view.vLayerDoc.maxV = dialog.rmsV2;
             view.cLayerDoc.minV = dialog.rmsV1;
             view.cLayerDoc.maxV = dialog.rmsV2;
         }
         dialog.dispose();
    }
   /**
     * line smooth points
     */
    private void smoothPoint2()
    {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // points
        int npx = view.plotParameters.lineSmoothPoints*2;
        // The dialog shows twice the stored value: a stored 5 appears as 10.
        SmoothPointDialog2 dialog = new SmoothPointDialog2(
                frame, this, "Strand Smooth Points", npx,1);
        dialog.pack();
        WindowUtil.show(frame,dialog);
    }
    /**
     * updateSmoothPoint
     */
    public void updateSmoothPoint( int n, int id )
    {
       // The value from SmoothPointDialog2 is halved with integer division before storing: an
       // entry of 7 stores 3, which the dialog later shows as 6. The id argument is not read.
       view.plotParameters.lineSmoothPoints = n/2;
       view.plotParameters.save();
    }

    /**
     * Model smooth points dialog
     */
    private void smoothPoint()
    {
        Frame frame = JOptionPane.getFrameForComponent(view);
        // points
        int nx = view.layerDoc.model.nx;
        int nz = view.layerDoc.model.nz;
        int npx = view.plotParameters.modelSmoothPointsX*2;
        int npz = view.plotParameters.modelSmoothPointsZ*2;
        // Model smoothing also shows doubled values and passes the model's nx and nz, read from
        // layerDoc.
        SmoothPointDialog dialog = new SmoothPointDialog(
                frame, nx, nz, npx, npz,2);
        dialog.pack();
        WindowUtil.show(frame,dialog);
        // The listener is added after show; the dialog's SMOOTH_POINTS event then reaches
        // propertyChange.
        dialog.addPropertyChangeListener(this);
    }
    /**
     * propertyChange
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
       String prop_name = evt.getPropertyName();
       Object old_val = evt.getOldValue();
       Object new_val = evt.getNewValue();
       // Only SMOOTH_POINTS is handled; other properties are ignored.
       if ( prop_name.equals("SMOOTH_POINTS") )
       {
           // The new value must be an int array with x in slot 0 and z in slot 1; the values are
           // stored as sent and saved at once.
           int[] np = (int[])new_val;
           view.plotParameters.modelSmoothPointsX = np[0];
           view.plotParameters.modelSmoothPointsZ = np[1];
           view.plotParameters.save();
       }
    }

    private void sumVDCUBE()
    {
          Frame frame = JOptionPane.getFrameForComponent(view);

          // Opens the merge dialog with mode 2; it works on files chosen in the dialog, not on the
          // loaded cube.
          SelectVdcubeDialog dialog = new SelectVdcubeDialog(frame ,2);
          dialog.pack();
          WindowUtil.show(frame, dialog );
     }




}
