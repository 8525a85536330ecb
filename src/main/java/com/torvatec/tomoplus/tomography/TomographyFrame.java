/*
 * Builds and runs the main tomography window. createApp makes a Tomography app and this frame,
 * then lays out a separate JFrame of nested split panes holding the menu bar, control panel,
 * status bar, two model plots, color bar, travel-time panel and progress panel. It then starts a
 * background thread that loads the initial and tomographic grid models into the plots. The app
 * object is shared state: the frame stores into it the status bar, documents, plots, color bar and
 * panels, and it reads the app's close flag to decide whether to show or dispose the window.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.AppFrame;
import com.torvatec.gui.framework.MenuItem;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.tomoplus.traveltime.TravelTimePlot;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LogViewer;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * This class is the main frame.
 */
public class TomographyFrame extends AppFrame {
	/**
	 * The window the user actually sees; all layout goes into its content pane, while this
	 * AppFrame only receives a title and icon.
	 */
	JFrame MainFrame = new JFrame("TOMO");
    // top left
    JPanel panel1 = new JPanel(new BorderLayout());
    // top right
    JPanel panel2 = new JPanel(new BorderLayout());
    // initial model
    JPanel panel3 = new JPanel(new BorderLayout());
    // tomographic model
    JPanel panel4 = new JPanel(new BorderLayout());
    // travel time panel
    JPanel panel5 = new JPanel(new BorderLayout());
    // side panel
    public JPanel panel6 = new JPanel(new BorderLayout());
    /**
     * Shared with the loading thread and the menu listeners; every panel, plot and status update
     * goes through it.
     */
    public Tomography app;
    public InputPanel inputPanel;
    
    // constructor
    private TomographyFrame(Tomography app) {
        super(app);
        this.app = app;
        setTitle("TOMO");

        ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.tomo2DApp");
        if (iconImage != null)
            setIconImage(iconImage.getImage());
        // close Process
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                windowIsClosing();
            }
        };
        this.MainFrame.addWindowListener(l);
    }

    // create Frame1 to display the control panel (input panel)
    public static Tomography createApp(Frame dialogParent) {
        // The frame is attached to the app before the menu items and control panel are fetched.
        // The layout is built before the loader thread starts because run() writes to app.status,
        // which displayMainFrame creates. When there is no control panel, the window is hidden and
        // disposed, but the app is still returned.
        Tomography app = new Tomography("Tomography");
        TomographyFrame frame = new TomographyFrame(app);
        app.setFrame(frame);
        JMenuItem[] fileMenuItems = app.addfmn();

        app.setFileMenuItems(fileMenuItems);
        TomographyControlPanel tomoControlPanel = app.getControlPanel();
        frame.displayMainFrame(app, frame, tomoControlPanel, fileMenuItems);
        // myThread is an inner class, so it needs this frame instance to reach loadMainFrame and
        // the panels.
        myThread mt = frame.new myThread(tomoControlPanel);

        if (tomoControlPanel != null) {
            mt.start();
        } else {
            // close the window of the control panel
            System.out.println("No input file loaded");
            frame.MainFrame.setVisible(false);
            frame.MainFrame.dispose();
        }
        return app;
    }

    // class myThread
    public class myThread extends Thread {
        TomographyControlPanel tomoController;

        public myThread(TomographyControlPanel tomoControlPanel) {
            tomoController = tomoControlPanel;
        }

        /**
         * Sets progress to 10 before loading; loadMainFrame then moves it to 50, 80 and 100 and
         * resets it to 0.
         */
        public void run() {
            app.status.setText(" Loading Initial Model  ...");
            app.status.setProgressValue(10);

            loadMainFrame(app, tomoController);
        }
    }

    // display Main Frame
    public void displayMainFrame(Tomography app,
                                 TomographyFrame frame,
                                 TomographyControlPanel tomoControlPanel,
                                 JMenuItem[] fileMenuItems) {

        ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.tomo2DApp");
        this.MainFrame.setIconImage(iconImage.getImage());
        StatusBar sb = new StatusBar();
        // Stored on the app so that the loader thread and loadMainFrame can report progress.
        app.status = sb;
        app.getFileMenuItems();

        JMenuBar menubar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenu optionMenu = new JMenu("Options");
        JMenu helpMenu = new JMenu("Help");
        optionMenu.setMnemonic('O');
        helpMenu.setMnemonic('H');

        // ------- Options menu
        MenuItem optionMenuMenuItem = new MenuItem("Advanced Settings");
        optionMenu.add(optionMenuMenuItem);
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                settings();
            }
        };
        optionMenuMenuItem.addActionListener(listener);

        // ------- Help menu
        MenuItem helpManualMenuItem = new MenuItem("TOMO Manual");
        helpMenu.add(helpManualMenuItem);
        ActionListener manualListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // On Windows the manual is opened through cmd start with acrord32; elsewhere the
                // command comes from the configuration. The warning dialog appears only when the
                // process cannot be started; failures of the launched program are not seen.
                String osname = System.getProperty("os.name").toLowerCase();
                String file = System.getProperty("user.dir") + System.getProperty("file.separator") + "doc/" + "ThrustLine_" + "TOMO.pdf";
                Debug.printMessage("Open " + file);
                if (osname.indexOf("windows") >= 0) {
                    String[] comm = {"cmd.exe", "/c", "start", "acrord32", file};
                    try {
                        Runtime rt = Runtime.getRuntime();
                        rt.exec(comm);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(MainFrame, file + " can not be opened.",
                                "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                } else {
                    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                    String[] command = config.getPDFReaderCommand(file);
                    try {
                        Runtime rt = Runtime.getRuntime();
                        rt.exec(command);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(MainFrame, file + " can not be opened.",
                                "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        };
        helpManualMenuItem.addActionListener(manualListener);

        // ------- File menu
        menubar.add(fileMenu);
        menubar.add(optionMenu);
        // The app-supplied items come first, followed by a separator and Exit, which closes like
        // the window's close button.
        for (int i = 0; i < fileMenuItems.length; i++) {
            fileMenu.add(fileMenuItems[i]);
        }

        fileMenu.addSeparator();
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                windowIsClosing();
            }
        });
        fileMenu.add(exit);

        // add the utility menu to examine the log files
        if (MachineDialog.MACHINE_TYPE == 1) {
            JMenu utilMenu = new JMenu("Utility");
            MenuItem tailLogMenuItem = new MenuItem("Tail Log File");
            utilMenu.add(tailLogMenuItem);

            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setLogViewer(true);
                }
            };
            tailLogMenuItem.addActionListener(listener);

            MenuItem viewLogMenuItem = new MenuItem("More Log File");
            utilMenu.add(viewLogMenuItem);

            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setLogViewer(false);
                }
            };
            viewLogMenuItem.addActionListener(listener);

            menubar.add(utilMenu);
        }

        menubar.add(helpMenu);

        // TOP LEFT
        panel1.add(menubar, BorderLayout.NORTH);
        panel1.add(tomoControlPanel, BorderLayout.CENTER);
        panel1.add(app.status, BorderLayout.SOUTH);

        panel1.setVisible(true);
        JSplitPane hpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panel1, panel2);
        hpane.setDividerLocation(600);
        hpane.setVisible(true);
        hpane.setOneTouchExpandable(false);

        // prevents panel5 from being closed completely
        panel5.setMinimumSize(panel5.getPreferredSize());
        JSplitPane Svpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, hpane, panel5);
        if (MachineDialog.MACHINE_TYPE == 1)
            Svpane.setDividerLocation(375 + 15);
        else
            Svpane.setDividerLocation(335 + 15);

        Svpane.setVisible(true);
        Svpane.setOneTouchExpandable(false);
        // split two model panels
        JSplitPane vpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, panel3, panel4);
        vpane.setDividerLocation(185);
        vpane.setVisible(true);

        // add the color panel  
        JSplitPane colorpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panel6, vpane);
        colorpane.setDividerLocation(80);
        colorpane.setVisible(true);

        JSplitPane lowervpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, Svpane, colorpane);
        lowervpane.setDividerLocation(560);

        MainFrame.getContentPane().add(lowervpane);
        MainFrame.pack();
        // The fixed 1000x980 size replaces whatever size pack computed.
        MainFrame.setSize(1000, 980);
        
        // position the window relative to the application frame
        WindowUtil.showNext(FileNameManager.frame, MainFrame);        
        // With DISPOSE_ON_CLOSE, closing disposes MainFrame after the windowClosing listener has
        // run windowIsClosing.
        MainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        MainFrame.setVisible(true);
        
        
    }

    private void setLogViewer(boolean dynamic) {
        // The log path is derived from the current output file name with the ".tomo2d_log" suffix.
        // dynamic is true for the tail view and false for the full view.
        String log = FileNameManager.getFileName(this.app.getControlPanel().outputPanel.getOutFileName(),
                ".tomo2d_log");
        LogViewer.viewLog(log, dynamic);
    }

    // load the main Frame
    public void loadMainFrame(Tomography app, TomographyControlPanel tomoControlPanel) {
        // The path may be null or the literal text "null". In either case the initial plot is
        // added to panel3 without data.
        String sname = tomoControlPanel.gridmodelFile;  // input grid model path and name

        GridModelDoc initialDoc = new GridModelDoc("Intial Velocity Model", null);
        GridPlot initialPlot = new GridPlot(30);

        // draw axis lines
        initialPlot.hasEAxis = true;
        initialPlot.hasSAxis = true;
        app.doc1 = initialDoc;
        app.plot1 = initialPlot;
        ColorBarPlot initialColorBar;
        try {
            if (sname != null && !sname.equals("null")) {
                app.doc1.loadData(sname);
                initialColorBar = new ColorBarPlot(2, app.doc1.getMinVelocity(), app.doc1.getMaxVelocity());
                // Both plots are run at 600x300. A load or draw exception is only logged, and
                // panel3 still gets the plot.
                app.plot1.run(app.doc1, initialColorBar, 600, 300, null, false, false, false);
                app.plot1.drawGraphic();
                app.plot1.removeGrid();
                app.plot1.updateColor(initialColorBar);
            }
        } catch (Exception e) {
            Debug.printMessage("Error in Intial Velocity model");
            Debug.printStackTrace(e);
        }

        panel3.add(app.plot1);

        app.status.setProgressValue(50);
        ColorBarPlot tomoColorBar;  // Tomographic Velocity Model;
        GridModelDoc tomoDoc = new GridModelDoc("Tomographic Velocity Model", null);
        GridPlot tomoPlot = new GridPlot(30);

        // draw axis lines
        tomoPlot.hasEAxis = true;
        tomoPlot.hasNAxis = true;
        app.doc2 = tomoDoc;
        app.plot2 = tomoPlot;

        try {
            // The tomographic panel prefers an existing output file and otherwise falls back to
            // the initial model path. Before any inversion output exists, it therefore shows the
            // initial model.
            if (tomoControlPanel.outputFile != null) {
                if (new File(tomoControlPanel.outputFile).exists()) {
                    sname = tomoControlPanel.outputFile;
                }
            }
            if (sname != null)
                app.doc2.loadData(sname);

            // If loading failed or sname was null, the min/max come from an unloaded document. Any
            // exception skips the rest of this block, leaving app.cbPlot unset when it fails
            // before assignment.
            tomoColorBar = new ColorBarPlot(2, app.doc2.getMinVelocity(), app.doc2.getMaxVelocity());
            app.cbPlot = tomoColorBar;
            app.plot2.run(app.doc2, app.cbPlot, 600, 300, null, false, true, false);
            app.plot2.drawGraphic();
            app.plot2.removeGrid();

            // relabel the color bar when the minimum velocity is at or below the air velocity
            if (app.doc2.getMinVelocity() <= app.plot2.airVelocity) {
                app.cbPlot.updateLabel(app.plot2.changedMinVelocity, app.doc2.maxColorVelocity);
                app.cbPlot.repaint();
            } else
                app.cbPlot = tomoColorBar;

        } catch (Exception e) {
            Debug.printMessage("Error in Intial Velocity model2");
            Debug.printStackTrace(e);
        }

        panel4.add(app.plot2);
        // The color bar is added only when one was created. The invalidate/validate/repaint
        // sequence lays out the new child in the already visible panel.
        if (app.cbPlot != null)
            panel6.add(app.cbPlot);
        app.colorPanel = panel6;
        panel6.invalidate();
        panel6.validate();
        panel6.repaint();

        TravelTimePlot travelTimePlot = new TravelTimePlot(25, false);
        travelTimePlot.vLabelLocation = 2;

        try {
            app.timePanel = panel5;
            // Clears the travel-time panel and registers it on the app.
            panel5.removeAll();
        } catch (Exception e) {
            Debug.printMessage("Error in loading TravelTime file");
            Debug.printStackTrace(e);
        }

        app.status.setProgressValue(80);
        panel2.setBackground(panel5.getBackground());
        app.progressPanel = panel2;
        // Clears the progress panel and registers it on the app, giving it panel5's background
        // color.
        panel2.removeAll();

        if (app.progressPlot != null) {
            if (app.progressPanel == null) {
                panel2.invalidate();
                panel2.validate();
                panel2.repaint();
            }
        }

        // close becomes 1 only in windowIsClosing. If the user closed the window while loading was
        // running, it is disposed here instead of being shown again.
        if (app.close == 0) {
            MainFrame.setVisible(true);
            app.status.setProgressValue(100);
            app.status.setText(" ");
            app.status.setProgressValue(0);
        } else {
            MainFrame.setVisible(false);
            MainFrame.dispose();
        }
        //Load Parameter and RMS and misfitLog
        if (tomoControlPanel.outputFile != null) {
            if (new File(tomoControlPanel.outputFile).exists()) {
                String filename = FileNameManager.getFileName(tomoControlPanel.outputFile, "");
                app.parmRms(filename);
                app.loadParmRmsMisfit(tomoControlPanel.outputFile);
            }
        }
    }

    // display the advanced setting(options menu)
    private void settings() {
        // The dialog is shown first. The defaults below are filled in only while no model is
        // loaded and a complete model file has been chosen.
        app.getAdvancedParmsDialog().setVisible(true);
        if (app.getControlPanel() == null || app.getControlPanel().inputPanel == null) {
            // There is no inputPanel
            return;
        }
        if (!app.loaded
                && app.getControlPanel().inputPanel.modelFileBrowsePanel.getFileName() != null
                && app.getControlPanel().inputPanel.modelFileBrowsePanel.isComplete()) {
            // read the model type flag from the last token of the first line
            String mdlFile = app.getControlPanel().inputPanel.modelFileBrowsePanel.getFileName();
            BufferedReader reader = null;
            String line = null;
            try {
                // An IOException aborts silently and leaves the fields unchanged. Only the first
                // line is read.
                reader = new BufferedReader(new FileReader(mdlFile));
                line = reader.readLine();
                reader.close();
            } catch (IOException e) {
                return;
            }
            // For example, the first line "120 80 2" splits into three tokens, and the last one,
            // "2", selects the second set. Any other last token leaves the fields as they are.
            String[] tokens = line.split("\\s+");

            String temp = tokens[tokens.length - 1];
            if (temp.equals("1")) {
                app.advancedParms.minVelocityField.setText("400");
                app.advancedParms.maxVelocityField.setText("5500");
                app.advancedParms.maxOffsetField.setText("9999");
                app.advancedParms.leftVField.setText("400");
                app.advancedParms.rightVField.setText("400");
            }
            if (temp.equals("2")) {
                // in feet
                app.advancedParms.minVelocityField.setText("1312.0");
                app.advancedParms.maxVelocityField.setText("18040.0");
                app.advancedParms.maxOffsetField.setText("32796.72");
                app.advancedParms.leftVField.setText("1312");
                app.advancedParms.rightVField.setText("1312");
            }
        }
    }
    @Override
	public void dispose() {
		// Disposes the app, when present, before the AppFrame itself.
		Tomography app = (Tomography)getApp();
		if (app != null) {
			app.dispose();
		}
		super.dispose();
	}
    @Override
    public void windowIsClosing(){
        // close is set first so that a loader thread reaching its visibility check disposes the
        // window rather than showing it. The app frame is then closed, followed by the AppFrame
        // and finally the visible MainFrame.
        app.close = 1;
        app.closeFrame();
        super.windowIsClosing();
        this.MainFrame.dispose();    
    }
}
