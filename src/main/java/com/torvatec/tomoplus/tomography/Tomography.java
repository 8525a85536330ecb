/*
 * Wraps a native tomography routine and fills the GUI panels that show its inputs and results.
 * Parameters from the control panel and advanced-settings dialog are saved to or loaded from
 * parameter files. Loading one starts a loadParm thread that plots the initial and final velocity
 * models and a shared color bar, then reads the run's log and _rms.tt files for the RMS progress
 * curve and per-shot misfit. run(TomographyParms) picks an all-times file, passes every setting to
 * the native run and returns the native status. setFrame must be called before the dialogs or the
 * loader thread use the frame.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.tomoplus.traveltime.MoveListener;
import com.torvatec.tomoplus.traveltime.TravelTimeDoc;
import com.torvatec.tomoplus.traveltime.TravelTimeModel;
import com.torvatec.tomoplus.traveltime.TravelTimePlot;
import com.torvatec.tomoplus.traveltime.shotdata;
import com.torvatec.util.MachineDialog;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Main wrapper for the native tomography program.
 */
public class Tomography extends App
        implements MoveListener {

    /**
     * Owner of the file dialogs; the loader thread also fills its panel2 to panel6 and shows or
     * disposes its MainFrame. Stays null until setFrame.
     */
    private TomographyFrame frame;
    /**
     * Created on first use by getAdvancedParmsDialog and reused after that.
     */
    public AdvancedSetting advancedParms;
    public ProgressPlot progressPlot;
    public JPanel progressPanel;
    /**
     * plot1 shows the initial model and plot2 the final one; the loader thread replaces both,
     * while createGridModel reuses both and replaces only the documents.
     */
    public GridPlot plot1, plot2;
    public GridModelDoc doc1, doc2;
    public StatusBar status;
    public TravelTimePlot timeplot;
    public JPanel timePanel;
    /**
     * Shared color bar, built with the range of the first model loaded while it is null; later
     * loads reuse it with that range.
     */
    public ColorBarPlot cbPlot;
    public JPanel colorPanel;
    /**
     * Holds one listener only; addIterationListener replaces it, and null turns forwarding off.
     */
    private IterationListener iterationListener;
    public int checkParm;
    /**
     * 0 lets the loader thread show the main frame when it finishes; exit sets 1 so the thread
     * hides and disposes the frame instead.
     */
    public int close = 0;
    /**
     * Static, so shared by every instance: set only by travelTimefunction calls with Iteration 1
     * and reused by calls with Iteration above 1.
     */
    static float zmin;
    static float zmax;
    /**
     * Set after the open-parameters action returns, even when the dialog was cancelled or the file
     * failed to load.
     */
    public boolean loaded = false;
    private TomographyControlPanel controlPanel;

    /**
     * Creates a new Tomography object
     */
    public Tomography(String name) {
        super(name);
        // The control panel is built only after App's constructor has run, because it receives
        // this instance.
        init();
    }

    /**
     * Sets the iteration listener
     * @param listener the iteration listener
     */
    public void addIterationListener(IterationListener listener) {
        this.iterationListener = listener;
    }

    /**
     * Releases the iteration listener before disposing.
     * @see App#dispose
     */
    public void dispose() {
        // Cleared before disposal so that later progress calls find no listener and are dropped.
        iterationListener = null;
        super.dispose();
    }

    /**
     * Gets the latest error message from the native tomography code
     * @return a status message
     */
    public native String getErrorMessage();

    /**
     * Gets the status of the previous native tomography call
     * @return the status
     */
    public native int getStatus();

    /**
     * Initializes the control panel.
     */
    private void init() {
        controlPanel = new TomographyControlPanel(this);
        setControlPanel(controlPanel);
    }

    /**
     * Menu items array
     * @return array of JMenuItem's
     */
    public JMenuItem[] addfmn() {
        // Listeners below are attached by index, so the order of this array fixes which action
        // each item runs.
        JMenuItem[] op = {
            new JMenuItem("Open Parameters File"),
            new JMenuItem("Save Parameter As "),
            new JMenuItem("Load Inversion Progress"),
            new JMenuItem("Load RMS Misfit Per Shot")
        };

        setFileMenuItems(op);
        op[0].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadparms();
                // loadparms hands model loading to a thread, so the flag may be set while plots
                // are still loading.
                loaded = true;
            }
        });
        op[1].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveParms();
            }
        });
        op[2].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                rms();
            }
        });
        op[3].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadRmsMisfit();
            }
        });
        return op;
    }

    /**
     * Method used as part of the menu item system, it saves the parameters into 
     *		a file. Opens a save dialog so user can dictate where to save output
     */
    public void saveParms() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Save Parameters",
                FileDialog.SAVE, "*.parm");
        String fileName = fileDialog.getFileName();
        // A null name means the dialog was cancelled; nothing is written.
        if (fileName == null) {
            return;
        }
        controlPanel = getControlPanel();
        // This local shadows the field, but getAdvancedParmsDialog also stores a newly created
        // dialog in the field.
        AdvancedSetting advancedParms = getAdvancedParmsDialog();
        TomographyParms parms = new TomographyParms();
        parms.inModelFileName = controlPanel.inputPanel.getModelFileName();
        parms.inTimeFileName = controlPanel.inputPanel.getTimeFileName();
        parms.location = controlPanel.getGeologyLocation();
        parms.ipriori = advancedParms.getPriori();
        parms.idown = controlPanel.getIdown();
        parms.ifx1 = advancedParms.getIfx1();
        parms.ifx2 = advancedParms.getIfx2();
        parms.variableGrid = controlPanel.getVariableGrid();
        // A variable-grid setting of 1 is not saved as such: it is stored as 0, and ipriori is
        // forced to 3, overriding the dialog's choice.
        if (parms.variableGrid == 1) {
            parms.variableGrid = 0;
            parms.ipriori = 3;
        }
        parms.inDepthFileName = controlPanel.inDepthFileName;
        parms.iwell = controlPanel.getMWell();
        parms.wellFileName = controlPanel.getWellFileName();
        parms.layerFileName = controlPanel.getLayerFileName();
        // The working directory is saved only when the machine type is 1.
        if (MachineDialog.MACHINE_TYPE == 1) {
            parms.tomoWorkingDirectory = controlPanel.pathField.getText();
        }
        // Any exception here leaves the remaining fields at their TomographyParms defaults, and
        // the file is still saved below.
        try {
            // The panel's getters return what its isComplete last read from the fields.
            controlPanel.parametersPanel.isComplete();
            parms.iterationCount = controlPanel.parametersPanel.getIterationCount();
            parms.smoothing = controlPanel.parametersPanel.getSmoothing();
            parms.minVelocity = advancedParms.getMinVelocity();
            parms.maxVelocity = advancedParms.getMaxVelocity();
            parms.smoothingRatio = advancedParms.getSmoothingRatio();
            parms.leftVel = advancedParms.getLeftVR();
            parms.rightVel = advancedParms.getRightVR();
            parms.wellControlType = controlPanel.getWellControlType();
            parms.continuity1st = advancedParms.get1stContinuity();
            parms.continuity2nd = advancedParms.get2ndContinuity();
            parms.minOffset = advancedParms.getMinOffset();
            parms.maxOffset = advancedParms.getMaxOffset();
            parms.dx = controlPanel.parametersPanel.getDX();
            parms.dz = controlPanel.parametersPanel.getDZ();
            parms.cpuCount = controlPanel.getCPUCount();
            parms.maxMemory = controlPanel.getMaxMemory();
        } catch (Exception e) {};

        parms.outModelFileName = controlPanel.outputPanel.getOutFileName();
        AnalysisType analysisType = controlPanel.getAnalysisType();
        parms.analysisType = analysisType;
        parms.save(fileName);		//save all these parameters to the file
    }

    /**
     * Lets the user pick a _rms.tt file and replaces the time panel's contents with its per-shot
     * plot; Iteration 0 scales the vertical axis from the receiver depth range in the file.
     */
    public void loadRmsMisfit() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame,
                "Load RMS Misfit Per Shot ", FileDialog.LOAD, "*_rms.tt");
        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }
        try {

            TravelTimePlot traveltimeplot_obj = travelTimefunction(fileName, 0);
            timePanel.removeAll();
            timePanel.invalidate();
            // When no plot could be built (missing or unreadable file), the panel is left empty
            // rather than keeping the old plot.
            if (traveltimeplot_obj != null) {
                timePanel.add(traveltimeplot_obj);
            }
            // validate after adding is needed for Swing to lay out the new child before the
            // repaint.
            timePanel.validate();
            timePanel.repaint();

        } catch (Exception e) {
            Debug.printMessage("Error in loading RMS Misfit from Menu");
            Debug.printStackTrace(e);
        }
    }

    public void loadParmRmsMisfit(String fileName) {

        if (fileName == null) {
            return;
        }

        // The last extension, if any, is replaced, so "run.mdl" becomes
        // "run_rms.tt".
        fileName = FileNameManager.getFileName(fileName, "_rms.tt");
        Debug.printMessage("Open Rms.tt File :" + fileName);
        try {
            // The false result for a missing or unreadable file is ignored; the time panel is
            // simply left empty.
            createTimePanel(fileName, 0);

        } catch (Exception e) {
            Debug.printMessage("Error in loading RMS from Parms file");
            Debug.printStackTrace(e);
        }
    }

    public void loadVelocityModel() {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Velocity Model", FileDialog.LOAD, "*_init.mdl;*_tomo.mdl");
        String fileName = fileDialog.getFileName(); 			//fileName is now the velocity model file name
        // A cancelled dialog gives null, which loadParmVelocityModel ignores.
        loadParmVelocityModel(fileName);

    }


    public void loadParmVelocityModel(String fileName) {
        if (fileName == null) {
            return;
        }

        File file = new File(fileName);
        // A missing file is ignored silently, leaving the current plots unchanged.
        if (!file.exists()) {
            return;
        }

        try {
            // With no final-model plot yet, createGridModel loads the file into both documents;
            // otherwise only the final-model document is reloaded and plot2 redrawn.
            if (doc2 == null || plot2 == null) {
                createGridModel(fileName);
                return;
            }
            doc2.loadData(fileName);
            plot2.setPlotModel(true);
            plot2.repaint();

        } catch (Exception e) {
            Debug.printMessage("Error in loading velocity model: " + fileName);
            Debug.printStackTrace(e);
        }
    }

    public void rms() {

        String path = TomoFileDialog.directory;
        JFileChooser fc = null;
        // The chooser starts in the last directory used by TomoFileDialog, or in the current
        // directory.
        if (path != null) {
            fc = new JFileChooser(path);
        } else {
            fc = new JFileChooser("./");
        }
        fc.setMultiSelectionEnabled(false);
        fc.setFileFilter(new FileFilter() {
            // Case-insensitive: "a_tomo.log" is accepted, while "a_tomo_tomo.log" and "a.log" are
            // rejected; directories stay visible for navigation.
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                } else if (f.getName().toLowerCase().endsWith("_tomo_tomo.log")) {
                    return false;
                } else if (f.getName().toLowerCase().endsWith("_tomo.log")) {
                    return true;
                } else {
                    return false;
                }
            }

            public String getDescription() {
                return ".log";
            }
        });
        fc.setDialogTitle("Find .log File");
        if (fc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        if (!file.exists()) {
            return;
        }
        LineNumberReader reader = null;
        try {
            String line = null;
            reader = new LineNumberReader(new FileReader(file));
            // Skips to the header: a line starting with a space and "Iteration" that contains
            // "RMS" after its first character.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(" Iteration") && line.indexOf("RMS") > 0) {
                    break;
                }
            }
            // No header found means no progress data; the panel is left as it was.
            if (line == null) {
                return;
            }

            ArrayList lines = new ArrayList();
            // Rows run from just after the header to the first blank line, "EOD" line or end of
            // file.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.equals("EOD")) {
                    break;
                }
                lines.add(line);
            }
            if (lines.size() == 0) {
                return;
            }

            int col1[] = new int[lines.size()];
            float col2[] = new float[lines.size()];
            StringTokenizer st = null;
            // Each row needs an integer iteration then a float misfit, e.g. "3 0.0125" gives 3 and
            // 0.0125; a malformed row throws, is caught below and leaves the panel unchanged.
            for (int i = 0; i < lines.size(); i++) {
                st = new StringTokenizer((String) lines.get(i));
                col1[i] = Integer.parseInt(st.nextToken());
                col2[i] = Float.parseFloat(st.nextToken());
            }

            TomographyParms parms = new TomographyParms();
            // The plot is sized by the number of rows read, not by the largest iteration number.
            parms.iterationCount = col1.length;
            // This local shadows the progressPlot field, which is not updated.
            ProgressPlot progressPlot = new ProgressPlot(parms);
            for (int i = 0; i < col1.length; i++) {
                progressPlot.iterationComplete(col1[i], col2[i]);
            }

            progressPanel.removeAll();
            progressPanel.invalidate();
            progressPanel.add(progressPlot);
            progressPanel.validate();
            progressPanel.repaint();

        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            // Runs on every path, including the early returns, so the reader is always closed once
            // opened.
            Debug.closeQuietly(reader);
        }
    }

    /**
     * fileName must be non-null and have no extension; ".log" is appended, so "out/run_tomo" is
     * read as "out/run_tomo.log".
     */
    public void parmRms(String fileName) {

        fileName = fileName.concat(".log");

        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        LineNumberReader reader = null;
        try {
            String line = null;
            reader = new LineNumberReader(
                    new FileReader(file));
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(" Iteration") && line.indexOf("RMS") > 0) {
                    break;
                }
            }
            if (line == null) {
                return;
            }

            ArrayList lines = new ArrayList();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.equals("EOD")) {
                    break;
                }
                lines.add(line);
            }
            if (lines.size() == 0) {
                return;
            }

            int col1[] = new int[lines.size()];
            float col2[] = new float[lines.size()];
            StringTokenizer st = null;
            for (int i = 0; i < lines.size(); i++) {
                st = new StringTokenizer((String) lines.get(i));
                col1[i] = Integer.parseInt(st.nextToken());
                col2[i] = Float.parseFloat(st.nextToken());
            }
            // The file is parsed either way, but the progress panel is replaced only when one
            // exists.
            if (progressPanel != null) {
                TomographyParms parms = new TomographyParms();
                parms.iterationCount = col1.length;
                ProgressPlot progressPlot = new ProgressPlot(parms);
                for (int i = 0; i < col1.length; i++) {
                    progressPlot.iterationComplete(col1[i], col2[i]);
                }

                progressPanel.removeAll();
                progressPanel.invalidate();
                progressPanel.add(progressPlot);
                progressPanel.validate();
                progressPanel.repaint();
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            Debug.closeQuietly(reader);
        }
    }


    private void loadparms() {

        TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Parameters", FileDialog.LOAD, "*.parm");
        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }


        controlPanel = getControlPanel();
        // A fresh parameter set is loaded; the panel's fields and file names are updated only when
        // load reports success.
        controlPanel.parms = new TomographyParms();
        if (controlPanel.parms.load(fileName)) {
            controlPanel.setParameters();
            controlPanel.setFileNames();
        }
        loadParm run = new loadParm();
        // The loader thread starts even when loading failed, using whatever model and output names
        // the control panel already holds.
        run.start();
    }

    /**
     * Loads the initial model into panel3 (status 50), the final model into panel4, the color bar
     * into panel6, clears panel5 and panel2 (status 80), then shows or disposes the main frame,
     * and finally reads the log and _rms.tt files of an existing output model.
     */
    public class loadParm extends java.lang.Thread {
        public void run() {
            // Initial-model file name, also the fallback for the final model when no output file
            // exists.
            String sname = controlPanel.gridmodelFile;
			
            //option to display the intial velocity model.
			
            GridModelDoc gridDoc_obj1 = new GridModelDoc("Intial Velocity Model", null);
            GridPlot gridPlot_obj1 = new GridPlot((short) 30);			//short ranges from -32768 to +32767

            gridPlot_obj1.hasEAxis = true;
            gridPlot_obj1.hasSAxis = true;
            // The fields are replaced before loading, so other methods see these new documents
            // even if loading fails.
            doc1 = gridDoc_obj1;
            plot1 = gridPlot_obj1;

            try 
			{
                // The literal string "null" is treated the same as no file.
                if (sname != null && !sname.equals("null")) 
				{
                    doc1.loadData(sname);
                    // The initial plot gets its own color bar scaled to that model's range,
                    // separate from the shared cbPlot.
                    ColorBarPlot colorPlot = new ColorBarPlot(2, doc1.getMinVelocity(), doc1.getMaxVelocity());
                    plot1.run(doc1, colorPlot, 600, 300, null, false, false, false);
                    plot1.drawGraphic();
                    plot1.removeGrid();
                    plot1.updateColor(colorPlot);
					
                }
            } 
			catch (Exception e) 
			{
                Debug.printMessage("Error in Loading Intial Velocity Model");
                Debug.printStackTrace(e);
            }

            frame.panel3.removeAll();
            frame.panel3.add(plot1);
            frame.panel3.invalidate();
            frame.panel3.validate();
            frame.panel3.repaint();
            status.setProgressValue(50);

            //new plot - the final velocity model.
			
            GridModelDoc gridDoc_obj2 = new GridModelDoc("Tomographic Velocity Model", null);
            GridPlot gridPlot_obj2 = new GridPlot((short) 30);
            gridPlot_obj2.hasEAxis = true;
            gridPlot_obj2.hasNAxis = true;
            doc2 = gridDoc_obj2;
            plot2 = gridPlot_obj2;
            try {
                // The final model comes from the output file when it exists; otherwise the initial
                // model file is shown in this panel too.
                if (controlPanel.outputFile != null 
				&& (new File(controlPanel.outputFile).exists())) {
                    sname = controlPanel.outputFile;
                }
				
                doc2.loadData(sname);
				
                if (cbPlot == null) {
                    cbPlot = new ColorBarPlot(2, doc2.getMinVelocity(), doc2.getMaxVelocity());
                }
				
                plot2.run(doc2, cbPlot, 600, 300, null, false, true, false);
                plot2.drawGraphic();
                plot2.removeGrid();

                // When the model's minimum velocity is at or below plot2.airVelocity, the color
                // bar labels are reset to plot2.changedMinVelocity through the model's
                // maxColorVelocity.
                if (doc2.getMinVelocity() <= plot2.airVelocity) {
                    cbPlot.updateLabel(plot2.changedMinVelocity,
                            doc2.maxColorVelocity);
                }
                cbPlot.repaint();
				
            } 
			catch (Exception e) 
			{
                Debug.printMessage("Error in Intial Velocity model2");
                Debug.printStackTrace(e);
            }
			
            frame.panel4.removeAll();
            frame.panel4.add(plot2);
            frame.panel4.invalidate();
            frame.panel4.validate();
            frame.panel4.repaint();

            // If no color bar could be created, panel6 keeps its old contents and is only re-laid
            // out.
            if (cbPlot != null) {
                frame.panel6.removeAll();
                frame.panel6.add(cbPlot);
            }
			
            frame.panel6.invalidate();
            frame.panel6.validate();
            frame.panel6.repaint();

            frame.panel5.removeAll();
            status.setProgressValue(80);

            frame.panel2.setBackground(frame.panel5.getBackground());
            frame.panel2.removeAll();
			// panel2 is always emptied, but re-laid out only when the progressPlot field is set
			// and progressPanel is not.
			if (progressPlot != null && progressPanel == null) {
                frame.panel2.invalidate();
                frame.panel2.validate();
				frame.panel2.repaint();
            }

            // The status bar is taken to 100 and then back to 0 with blank text once the frame is
            // shown.
            if (close == 0) {
                frame.MainFrame.setVisible(true);
                status.setProgressValue(100);
                status.setText(" ");
                status.setProgressValue(0);
            } 
			else 
			{
                frame.MainFrame.setVisible(false);
                frame.MainFrame.dispose();
            }

            if ((controlPanel.outputFile != null) && new File(controlPanel.outputFile).exists()) 
			{
                // An empty suffix drops the last extension, so "run_tomo.mdl" becomes "run_tomo"
                // and parmRms then reads "run_tomo.log".
                String filename = FileNameManager.getFileName(controlPanel.outputFile, "");
                parmRms(filename);
                // Given the full output name, this reads "run_tomo_rms.tt" for "run_tomo.mdl".
                loadParmRmsMisfit(controlPanel.outputFile);
            }

        }
    }


    /**
     * Listener notified of iteration and per-shot progress during a
     * tomography run.
     * <P>See also: addIterationListener
     */
    public interface IterationListener {

        public void iterationComplete(int iteration, float misfit);

        public void iterationComplete_shot(int i, int j);

    }

    public void setFrame(TomographyFrame frame) {
        this.frame = frame;
    }

    // forwards a completed iteration to the iteration listener

    public void iterationComplete(int iteration, float misfit) {
        // Each forwarded iteration is followed by a 10 ms pause; an interrupt during it is
        // ignored, and nothing pauses when no listener is set.
        if (iterationListener != null) {
            iterationListener.iterationComplete(iteration, misfit);
            try {
                Thread.sleep(10);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Forwards per-shot progress to the iteration listener
     */
    public void iterationComplete_shot(int i, int j) {
        if (iterationListener != null) {
            iterationListener.iterationComplete_shot(i, j);
        }
    }

    /**
     * Asks the native tomography run to stop.
     * @see Tomography#stop
     */
    public void stopRun() {
        // Passes mode 1 to the native stop routine.
        stop(1);
    }

    /**
     * Causes the application to exit
     */
    public void exit() {
        // closeFrame fires the close event and disposes the frame before App's exit runs.
        closeFrame();
        super.exit();
        // Set after super.exit returns, so a loader thread that finishes later disposes the frame
        // instead of showing it.
        close = 1;
    }

    public void closeFrame() {
        // Listeners get "TomographyClose" with old value null and new value TRUE before the frame
        // goes away.
        this.firePropertyChange(true, "TomographyClose");
        frame.MainFrame.setVisible(false);
        frame.MainFrame.dispose();
    }

    public TravelTimePlot travelTimefunction(String name, int Iteration) {

        shotdata[] points = null;
        try {
            String outname;
            // A name already holding "_rms.tt" is used as is; otherwise the last extension is
            // replaced, so "run.tt" becomes "run_rms.tt", and a name without a dot throws and
            // yields null.
            if (name.contains("_rms.tt")) {
                outname = name;
            } else {
                int dotIndex = name.lastIndexOf(".");

                outname = name.substring(0, dotIndex) + "_rms.tt";

            }
            File file = new File(outname);
            if (!file.exists()) {
                return null;
            }

            TravelTimeDoc traveltimedoc_obj = new TravelTimeDoc();
            points = traveltimedoc_obj.readOnePointShot(outname);

        } catch (Exception e) {
            Debug.printStackTrace(e);
            Debug.printMessage("Error in travelTime function " + e.getMessage());
            return null;
        }

        // A null result from readOnePointShot means no plot; callers then leave their panel empty.
        if (points == null) {
            return null;
        }

        TravelTimePlot traveltimeplot_obj = new TravelTimePlot(25, false);
        traveltimeplot_obj.vLabelLocation = 2;
        traveltimeplot_obj.addMoveListener(this);

        int size = points.length;
        // Units and horizontal receiver range for the whole plot come from the first shot only.
        int iunit = points[0].iunit;

        float xmin = points[0].minRecX;
        float xmax = points[0].maxRecX;
        float smin = 0f, smax = 100f, tm;

        // Depth range is 0 to maxRecZ with the top lowered by 5%, e.g. maxRecZ 200 gives tm 10 and
        // range 10 to 200; a span under 0.001 shifts it by 1.0 instead.
        if (Iteration == 1) {
            zmin = 0f;
            zmax = points[0].maxRecZ;
            tm = 0.05f * (zmax - zmin);
            if (tm < 0.001) {
                tm = 1.0f;
            }
            zmin = zmin + tm;
        }

        // Iteration 0 uses the first shot's receiver depth range; negative values add no model,
        // and values above 1 reuse the static zmin and zmax.
        if (Iteration == 0) {
            smin = points[0].minRecZ;
            smax = points[0].maxRecZ;
        }

        TravelTimeModel model_obj = new TravelTimeModel(points, Color.red, true, false);
        if (Iteration >= 1) {
            traveltimeplot_obj.addLayModel(model_obj, xmin,
                    xmax, zmin, zmax, iunit, "");
        }

        if (Iteration == 0) {
            traveltimeplot_obj.addLayModel(model_obj, xmin,
                    xmax, smin, smax, iunit, "");
        }
        return traveltimeplot_obj;
    }

    public AdvancedSetting getAdvancedParmsDialog() {
        // Built once with the frame current at the first call.
        if (advancedParms == null) {
            advancedParms = new AdvancedSetting(frame, this);
        }
        return advancedParms;
    }

    public Frame getFrame() {
        return frame;
    }

    /**
     * This method allows us to use the event type firing system to pass on the Tomography events
     */
    public void firePropertyChange(boolean b, String name) {
        String old_val = null;
        // With a null old value, PropertyChangeSupport fires the event every time.
        Boolean new_val = new Boolean(b);
        firePropertyChange(name, old_val, new_val);		//forwards to propertyChangeSupport
    }

    //use propertyChangeSupport to notify listeners of certain events 
    public PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /** 
     * Notifies listeners
     * @param name
     * @param prev_val
     * @param new_val
     */
    public void firePropertyChange(String name, Object prev_val, Object new_val) {
        propertyChangeSupport.firePropertyChange(name, prev_val, new_val);
    }

    private native void stop(int mode);

    public int run(TomographyParms p) 
	{
        // First candidate is the input time file with its extension replaced, e.g. "shots.tt"
        // gives "shots_all.tt"; each candidate is used only if non-null and existing.
        String allTimeFileName = FileNameManager.getFileName(p.inTimeFileName, "_all.tt");
		
        if (allTimeFileName == null || !new File(allTimeFileName).exists()) 
		{
            allTimeFileName = FileNameManager.getFileName("_all.tt");
        }
		
        if (allTimeFileName == null || !new File(allTimeFileName).exists()) 
		{
            // Last fallback is the input time file itself, used without an existence check.
            allTimeFileName = p.inTimeFileName;
        }
		
        int itomo = p.analysisType.val;

        // Arguments are positional and must follow the native signature's order; cpuCount and
        // tomoWorkingDirectory are not passed.
        run(p.inModelFileName, p.inTimeFileName, p.iterationCount,
                p.smoothing, p.minVelocity, p.maxVelocity,
                p.outModelFileName, itomo, p.smoothingRatio, p.leftVel,
                p.rightVel, p.location, p.inDepthFileName,
                p.ipriori, p.idown, p.ifx1, p.ifx2, p.iwell,
                p.wellFileName, p.wellControlType, p.continuity1st,
                p.continuity2nd, p.dx, p.dz, p.minOffset, p.maxOffset,
                p.layerFileName, p.variableGrid, p.maxMemory, allTimeFileName);
		
        // The status is read only after the native run returns.
        return getStatus();
    }

    /**
     * JNI binds this method by name and parameter types, so any change to the list needs matching
     * native code.
     */
    private native void run(String inModelFileName,
            String inTimeFileName,
            int iterationCount,
            float smoothing,
            float minVelocity,
            float maxVelocity,
            String outModelFileName,
            int itomo,
            float smoothingRatio,
            float leftVel,
            float rightVel,
            int location,
            String inDepthFileName,
            int ipriori,
            int idown,
            int ifx1,
            int ifx2,
            int iwell,
            String wellFileName,
            int wellControlType,
            float continuity1st,
            float continuity2nd,
            float dx,
            float dz,
            float minOffset,
            float maxOffset,
            String layerFileName,
            int variableGrid,
            int maxMemory,
            String allTimeFileName);

    public void createGridModel(String inModelFileName) {
        try {
            // The same file is loaded into both documents, and both plots share cbPlot, created
            // from the first document's color range when absent.
            doc1 = new GridModelDoc("Tomographic Velocity Model", null);
            doc1.loadData(inModelFileName);

            if (cbPlot == null) {
                cbPlot = new ColorBarPlot(2, doc1.minColorVelocity, doc1.maxColorVelocity);
            }
            plot1.run(doc1, cbPlot, 600, 300, null, false, false, false);
            plot1.drawGraphic();
            plot1.removeGrid();
            plot1.updateColor(cbPlot);
            plot1.hasEAxis = true;
            plot1.hasNAxis = true;

            doc2 = new GridModelDoc("Tomographic Velocity Model", null);
            doc2.loadData(inModelFileName);
            plot2.run(doc2, cbPlot, 600, 300, null, false, true, false);
            plot2.drawGraphic();
            plot2.removeGrid();
            plot2.updateColor(cbPlot);

            if (doc2.getMinVelocity() <= plot2.airVelocity) {
                cbPlot.updateLabel(plot2.changedMinVelocity, doc2.maxColorVelocity);
            }

            // colorPanel must already exist; any exception in this method is caught and only
            // logged.
            colorPanel.removeAll();
            colorPanel.add(cbPlot);
            cbPlot.repaint();
            colorPanel.invalidate();
            colorPanel.validate();
            colorPanel.repaint();

            plot2.hasEAxis = true;
            plot2.hasNAxis = true;

        } catch (Exception e) {
            Debug.printMessage("Error ..." + e.getMessage());
            Debug.printStackTrace(e);
        }
    }

    /**
     * Returns false when no plot could be built; the time panel is emptied in either case.
     */
    public boolean createTimePanel(String ttFilename, int it) {
        boolean done = true;
        TravelTimePlot plot = travelTimefunction(ttFilename, it);
        timePanel.removeAll();
        timePanel.invalidate();
        if (plot != null) {
            timePanel.add(plot);
        } else {
            done = false;
        }
        timePanel.validate();
        timePanel.repaint();
        return done;
    }
	
    public TomographyControlPanel getControlPanel() {
        return controlPanel;
    }

    public void showID(String text) {
        // Text is dropped when no status bar is set.
        if (status != null) {
            status.setText(text);
        }
    }
}
