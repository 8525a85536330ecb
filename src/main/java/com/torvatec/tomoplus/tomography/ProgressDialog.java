/*
 * Runs a 2D first-arrival tomography job and shows its progress in the application's status bar,
 * progress plot and model panels. start() creates a ProgressPlot and starts RunTask. When
 * MACHINE_TYPE is 1, the task writes a control file, resets the .cancel and .counter files and
 * launches an external process, or hands a job script to a scheduler dialog when queued. It then
 * polls .counter every five seconds and passes new iterations to iterationComplete. Otherwise it
 * calls app.run(parms) directly. The abort, statusCheck, iterationFinished and misfit fields are
 * shared by the run thread, the counter reader and closeWindow.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.JobSchedulerFactory;
import com.torvatec.util.JobSchedulerPropertiesDialog;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProgressDialog implements Tomography.IterationListener {
    private Tomography app;
    private TomographyParms parms;
    private RunTask runTask;
    /**
     * Last iteration passed to iterationComplete; closeWindow compares it with iterationCount - 1
     * to decide whether to stop the in-process run.
     */
    public int iteration;
    private int numBatchNodes = 0;
    /**
     * Read from the third value of a counter record and reset to 0 before launch; the polling loop
     * runs until this reads 3.
     */
    private int statusCheck = 0; // -1 licence failure, 1 computing error,
                                 // 2 terminated by user, 3 finished
    private int iterationFinished = 0;
    /**
     * Misfit from the same counter record. A value of -1 makes iterationComplete skip the plot
     * update and only reload the output grid model.
     */
    private float misfit = 50.0f;
    /**
     * Set to 1 by closeWindow; stops the poll loop, suppresses display updates and skips the final
     * status message. RunTask.run clears it when the thread starts.
     */
    int abort = 0;
    /**
     * On the cluster path, true hands the job to the scheduler dialog and ends the run thread
     * without polling.
     */
    boolean queued;
    /**
     * Directory holding machines.txt, whose line count sets the number of nodes.
     */
    public static final String _userhome = System.getProperty("user.home") + "/.torvatec/thrustline";

    /**
     * Starts the tomography run and tracks its iterations.
     *
     * @param app
     *            the application upon which the first-arrival tomography will
     *            be run
     * @param parms
     *            the parameters for tomography processing
     */
    public ProgressDialog(Tomography app, TomographyParms parms) {
        this.app = app;
        this.parms = parms;
        // Registers before start() so that callbacks made during app.run reach this object.
        app.addIterationListener(this);
        start();
    }

    /**
     * Also records queued. This constructor does not register with app, so on the cluster path the
     * updates come from the poll loop calling iterationComplete.
     */
    public ProgressDialog(Tomography app, TomographyParms parms, boolean queued) {
        this.app = app;
        this.parms = parms;
        this.queued = queued;
        start();
    }

    /**
     * Releases the references to the application, parameters and run task.
     */
    public void dispose() {
        // iterationComplete checks parms for null, so callbacks arriving after this are dropped.
        app = null;
        parms = null;
        runTask = null;
    }

    public void iterationComplete(int current, float misfit) {
        // Updates are accepted only while no abort is set and the parameters are still held.
        if (abort == 0 && parms != null) {
            iteration = current;

            // Casting to float before dividing avoids integer division; iteration 3 of 10 gives
            // 0.3 rather than 0.
            app.status.setProgressValue((float) iteration / parms.iterationCount);
            app.status.setText(" Iteration " + iteration + " of " + parms.iterationCount + " is complete");
            Debug.printMessage(" Info : Misfit = " + misfit + " Iteration " + current);
            // The values are copied into finals so the deferred Runnable sees this call's
            // arguments even if later calls change the shared fields.
            final float currentMisfit = misfit;
            final int currentIteration = current;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // (int) truncates toward zero, so any misfit in (-2, -1] counts as the marker.
                    // For example, -1.0 becomes -1 and only the grid is reloaded, while -0.5
                    // becomes 0 and takes the plot path.
                    if ((int) currentMisfit != -1) {
                        app.progressPlot.tomographyParms = parms;
                        updateTimeModel(currentIteration);
                        app.progressPlot.iterationComplete(currentIteration, currentMisfit);
                        // The first iteration swaps the panel contents for the progress plot and
                        // rebuilds the grid from the input model. Later iterations only revalidate
                        // the panel and reload the output model.
                        if (currentIteration == 1) {
                            app.progressPanel.removeAll();
                            app.progressPanel.invalidate();
                            app.progressPanel.add(app.progressPlot);
                            app.progressPanel.validate();
                            app.progressPanel.repaint();
                            reDrawGridModel();
                        } else {
                            app.progressPanel.invalidate();
                            app.progressPanel.validate();
                            app.progressPanel.repaint();

                            updateGridModel(currentIteration);
                        }
                    } else {
                        updateGridModel(currentIteration);
                    }
                }
            });

        } else if (app != null) {
            app.status.setText(" Tomography is aborted");
        }

    }

    /**
     * Reloads the output model file written by the run and redraws plot2 only when loadData
     * returns true. Exceptions, for example from a partly written file, are logged so the Swing
     * callback is not broken.
     */
    private void updateGridModel(int iterationNumber) {
        try {
            Debug.printMessage("Loading ..." + parms.outModelFileName);
            if (app.doc2.loadData(parms.outModelFileName)) {
                app.plot2.drawGraphic();
                app.plot2.invalidate();
                app.plot2.validate();
                app.plot2.repaint();
            }
        } catch (Exception e) {
            Debug.printMessage("Error in updating Grid model at iteration: " + iterationNumber);
            Debug.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the grid display from the input model rather than the output model.
     */
    private void reDrawGridModel() {
        app.createGridModel(parms.inModelFileName);
    }

    private void updateTimeModel(int iteration) {
        // The travel-time panel is built from the output model name with "_rms.tt" appended.
        String fileName = FileNameManager.getFileName(parms.outModelFileName, "_rms.tt");
        try {
            if (!app.createTimePanel(fileName, iteration)) {
                // A false result shows a message anchored on the progress plot; exceptions are
                // only logged.
                JOptionPane.showMessageDialog(app.progressPlot, fileName + " does not exist or has no permission to read");
            }
        } catch (Exception e) {
            Debug.printMessage("Error in updating TravelTime at iteration: " + iteration);
            Debug.printStackTrace(e);
        }
    }

    /**
     * Per-shot progress is ignored; only whole iterations update the display.
     */
    public void iterationComplete_shot(int is, int ns) {
    }

    public void closeWindow() {
        // In-process runs are stopped unless the last iteration is already reached; with
        // iterationCount 10, stopRun is called while iteration is below 9. On machine type 1 no
        // stopRun is called, and close still writes "1" to the .cancel file.
        if (MachineDialog.MACHINE_TYPE != 1) {
            if (iteration < parms.iterationCount - 1) {
                app.stopRun();
            }
        }
        // close() releases parms and app, so abort is set only after the references are gone; the
        // poll loop then stops on abort == 1.
        close();
        abort = 1;
    }

    /**
     * Writes the cancel message and releases the references held.
     */
    public void close() {
        // writeCancelMsg reads parms, so it must run before dispose clears it.
        writeCancelMsg();
        dispose();
    }

    /**
     * Writes "1" to the .cancel file beside the output model; initTextFile_counter writes "0"
     * there before launch. Failures are only logged.
     */
    private void writeCancelMsg() {
        try {
            PrintWriter cancelFile = new PrintWriter(new FileOutputStream(FileNameManager.getFileName(
                    parms.outModelFileName, ".cancel")));
            cancelFile.println("1");
            cancelFile.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    private void start() {
        Debug.printMessage("Running Tomography");
        // The progress plot is created before the thread starts, so iterationComplete can use it
        // from the first callback.
        app.progressPlot = new ProgressPlot(parms);

        runTask = new RunTask(app, parms);
        // The thread starts at once and the constructor returns without waiting for the run.
        runTask.start();
    }

    /** Runs the tomography on a separate thread. */
    class RunTask extends Thread {
        /**
         * The task keeps its own references, so dispose() on the outer object does not null the
         * ones used here.
         */
        private Tomography app;
        private TomographyParms parms;

        /**
         * Constructs the task that runs the tomography on a separate thread.
         *
         * @param app
         *            the Tomography application that initiates the run task
         * @param parms
         *            the parameters used for the first-arrival tomography run
         */
        public RunTask(Tomography app, TomographyParms parms) {
            this.app = app;
            this.parms = parms;
        }

        /** Runs the tomography and reports its final status. */
        public void run() {
            abort = 0;
            int status = 0;

            // Last iteration and misfit passed on, so each iteration, and each switch of the
            // misfit to -1, is forwarded only once.
            int prevIteration = 0;
            float prevMisfit = 0.0f;
            if (MachineDialog.MACHINE_TYPE == 1) {
                Runtime rt = Runtime.getRuntime();
                try {
                    File file = new File(parms.outModelFileName);
                    String tmp = null;
                    // The parent directory of the output model becomes the scheduler's Path
                    // property.
                    tmp = file.getParentFile().getAbsolutePath();
                    String controlFile = FileNameManager.getFileName(parms.outModelFileName, ".tomo2d_control");
                    String logFile = FileNameManager.getFileName(parms.outModelFileName, ".tomo2d_log");
                    // saveTomoFile throws RuntimeException on a write failure. The catch below
                    // then closes and shows the error.
                    saveTomoFile(controlFile);
                    // Shared state and both signal files are reset before launch so that values
                    // from an earlier run are not read back.
                    iterationFinished = 0;
                    statusCheck = 0;
                    initTextFile_counter();

                    String machines = _userhome + "/machines.txt";
                    FileReader fr = new FileReader(machines);
                    BufferedReader br = new BufferedReader(fr);
                    // Every line of machines.txt counts, blank ones included. With 4 lines and
                    // cpuCount 8, the launch below passes -n 32.
                    int count = 0;
                    while (br.readLine() != null) {
                        count++;
                    }
                    br.close();
                    fr.close();

                    String delStr = Preferences.getPrefHome() + "bin/rc.mrm -m " + machines + " "
                            + parms.tomoWorkingDirectory + "/tomo2d*";
                    // Earlier tomo2d* files in the working directory are removed on the listed
                    // machines, and the launch waits for that command to finish.
                    rt.exec(delStr).waitFor();

                    TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
                    String mpiFlag = config.getProperty("MPIFLAG");

                    // An empty or missing MPIFLAG yields just the LD_LIBRARY_PATH export;
                    // otherwise the export is appended to the configured flags.
                    if (mpiFlag == null || mpiFlag.length() == 0) {
                        mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
                    } else {
                        mpiFlag = mpiFlag + " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome()
                                + "dlls/lib64:$LD_LIBRARY_PATH";
                    }

                    // job scheduler option should submit its script
                    if (queued) {
                        String runScriptStr = FileNameManager.getFileName(parms.outModelFileName, "_tomo2d.job");
                        Frame frame = JOptionPane.getFrameForComponent(app.getControlPanel());

                        Properties prop = new Properties();
                        // The process count is left as a placeholder token in the script string
                        // handed to the scheduler.
                        String tomoStr = Preferences.getPrefHome() + "cluster/mpich/bin/mpirun " + mpiFlag
                                + " -np " + " NUM_JOBS_PLACE_HOLDER " + Preferences.getPrefHome() + "bin/tomo2d "
                                + controlFile + " > " + logFile + " 2>&1";

                        prop.setProperty("JobType", "MPI");
                        prop.setProperty("ScriptString", tomoStr);
                        prop.setProperty("ScriptName", runScriptStr);
                        prop.setProperty("LogFile", logFile);
                        prop.setProperty("Module", "tomo2d");
                        prop.setProperty("Path", tmp);

                        JobSchedulerPropertiesDialog d = JobSchedulerFactory.createJobSchedulerPropertyDialog(frame, prop);
                        d.pack();

                        WindowUtil.show(frame, d);
                        // A queued job ends the thread here, so there is no polling, no final
                        // message and no history file.
                        return;
                    }
                    String tomoStr = Preferences.getPrefHome() + "bin/rc.tomo2d " + " -n " + count * parms.cpuCount
                            + " -m " + _userhome + "/machines.txt " + " -l " + logFile + " -c " + controlFile;
                    // The launch is not waited on; progress is learned only by polling the
                    // .counter file.
                    rt.exec(tomoStr);
                } catch (Exception e) {
                    Debug.printStackTrace(e);
                    // Any setup failure writes the cancel file, releases references and reports
                    // the exception message.
                    close();
                    JOptionPane.showMessageDialog(app.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Each pass sleeps five seconds, rereads the counter and checks abort first, then
                // failure codes, then completion, then new progress.
                while (statusCheck != 3) {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                    }
                    readTextFile_counter();

                    if (abort == 1) {
                        status = 0;
                        break;
                    } else if (statusCheck == -1) {
                        status = -1;
                        JOptionPane.showMessageDialog(app.getFrame(), "License failed!", "Warning",
                                JOptionPane.INFORMATION_MESSAGE);
                        close();
                        return;
                    } else if (statusCheck == 1) {
                        status = 1;
                        // On a computing error or user termination the output model file is
                        // deleted before the warning.
                        deleteFile(parms.outModelFileName);
                        JOptionPane.showMessageDialog(app.getFrame(), "Error occured during computing. No output file generated",
                                "Warning", JOptionPane.INFORMATION_MESSAGE);
                        close();
                        return;
                    } else if (statusCheck == 2) {
                        status = 2;
                        deleteFile(parms.outModelFileName);
                        JOptionPane.showMessageDialog(app.getFrame(), "Process terminated by User. No output file generate",
                                "Warning", JOptionPane.INFORMATION_MESSAGE);
                        close();
                        return;
                    } else if (statusCheck == 3) {
                        status = 0;
                        break;
                    } else if ((iterationFinished != prevIteration && abort == 0)
                            || (iterationFinished == prevIteration && misfit == -1.0f && prevMisfit != -1.0f)) {
                        iterationComplete(iterationFinished, misfit);
                        prevIteration = iterationFinished;
                        prevMisfit = misfit;
                    }
                }
                // Every way out of the loop that reaches here counts as success.
                status = 0;
            } else {
                // 0 from app.run means success, 2 a warning, and any other value an error.
                status = app.run(parms);
            }

            /* display the final status */
            if (abort == 1) {
                return;
            }
            if (status == 0) {
                String msg = " Tomography has been completed.";
                app.status.setProgressValue(1.0f);
                app.status.setText(msg);
                JOptionPane.showMessageDialog(app.getFrame(), msg, "Info", JOptionPane.INFORMATION_MESSAGE);
                app.status.setProgressValue(0);
                app.status.setText(" ");
                // Only success re-enables the run button, saves the .hst history and fires the
                // property change.
                app.getControlPanel().getRunButton().setEnabled(true);
                saveHisFile();
                app.firePropertyChange(true, "Tomography_mdl");
            } else if (status == 2) {
                String msg = "Warning in Tomography:\n" + app.getErrorMessage();
                JOptionPane.showMessageDialog(app.getFrame(), msg, "Warning", JOptionPane.INFORMATION_MESSAGE);
                app.status.setProgressValue(0);
                app.status.setText(" ");
            } else {
                String msg = "Error in Tomography:\n" + app.getErrorMessage();
                JOptionPane.showMessageDialog(app.getFrame(), msg, "Error", JOptionPane.ERROR_MESSAGE);

                app.status.setProgressValue(0);
                app.status.setText(" ");
            }
        }
    }

    /**
     * The .counter file holds records of three lines each: iteration, misfit, status. With fewer
     * than 4 lines the first record is taken. If there are only two lines, iterationFinished and
     * misfit are set before the third read throws, and the exception is logged.
     */
    private void readTextFile_counter() {
        try {
            // Skips reading once the window has been closed.
            if (abort == 1) {
                return;
            }
            BufferedReader reader = new BufferedReader(new FileReader(FileNameManager.getFileName(
                    parms.outModelFileName, ".counter")));
            String firstLine = reader.readLine();
            ArrayList<String> lines = new ArrayList<String>();
            while (firstLine != null) {
                lines.add(firstLine);
                firstLine = reader.readLine();
            }
            reader.close();
            // A lone record, such as the three zeros written by initTextFile_counter, is read
            // directly.
            if (lines.size() < 4) {
                iterationFinished = Integer.parseInt(lines.get(0).trim());
                misfit = Float.parseFloat(lines.get(1).trim());
                statusCheck = Integer.parseInt(lines.get(2).trim());
            } else {

                // Takes the first record whose iteration exceeds the current one. If a record
                // equals the current iteration and a full record follows, it takes that next
                // record and steps past it. With current 2 and records for 1, 2 and 3, the record
                // at i=3 matches and record 3 is taken. On the next poll nothing follows 3, so the
                // values stay unchanged.
                for (int i = 0; i < lines.size(); i += 3) {
                    int it = Integer.parseInt(lines.get(i).trim());
                    if (iterationFinished < it) {
                        iterationFinished = it;
                        misfit = Float.parseFloat(lines.get(i + 1).trim());
                        statusCheck = Integer.parseInt(lines.get(i + 2).trim());
                        break;
                    } else if (iterationFinished == it && i + 5 < lines.size()) {
                        iterationFinished = Integer.parseInt(lines.get(i + 3).trim());
                        misfit = Float.parseFloat(lines.get(i + 4).trim());
                        statusCheck = Integer.parseInt(lines.get(i + 5).trim());
                        i += 3;
                    }
                }
            }

        } catch (Exception e) {
            Debug.printMessage(e.toString() + "\n" + e.getMessage());
            Debug.printStackTrace(e);
        }
    }

    /**
     * Writes "0" to .cancel and a record of three zeros to .counter, so early polls see iteration
     * 0, misfit 0 and status 0 until the process writes.
     */
    private void initTextFile_counter() {
        try {
            PrintWriter cancelFile = new PrintWriter(new FileOutputStream(FileNameManager.getFileName(
                    parms.outModelFileName, ".cancel")));
            cancelFile.println("0");
            cancelFile.close();

            PrintWriter counterFile = new PrintWriter(new FileOutputStream(FileNameManager.getFileName(
                    parms.outModelFileName, ".counter")));
            counterFile.println("0");
            counterFile.println("0");
            counterFile.println("0");
            counterFile.close();
            Thread.sleep(10);
        } catch (Exception e) {
            Debug.printMessage(e.toString() + "\n" + e.getMessage());
            Debug.printStackTrace(e);
        }
    }

    /**
     * Writes the control file with one value per line and no labels, so each value is identified
     * only by its position. Adding or reordering lines shifts the meaning of every later line.
     */
    private void saveTomoFile(String fileName) {
        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            PrintWriter out = new PrintWriter(stream);

            out.println(parms.inModelFileName);
            out.println(parms.inTimeFileName);
            out.println(parms.iterationCount);
            out.println(parms.smoothing);
            out.println(parms.minVelocity);
            out.println(parms.maxVelocity);
            out.println(parms.outModelFileName);
            out.println(parms.analysisType.val);

            out.println(parms.smoothingRatio);
            out.println(parms.location);
            out.println(parms.inDepthFileName);
            out.println(parms.ipriori);
            out.println(parms.idown);
            out.println(parms.ifx1);
            out.println(parms.ifx2);
            out.println(parms.iwell);

            out.println(parms.wellFileName);
            out.println(parms.wellControlType);
            out.println(parms.continuity1st);
            out.println(parms.continuity2nd);
            out.println(parms.dx);
            out.println(parms.dz);

            // A 1 or 0 flag for the layer file comes before its name. A null name is printed as
            // the text "null".
            if (parms.layerFileName != null) {
                out.println("1");
            } else
                out.println("0");
            out.println(parms.layerFileName);
            out.println(parms.variableGrid);
            out.println(parms.maxMemory);
            // The all-times file is chosen in order: the input time name with "_all.tt" if that
            // file exists, then the name from getFileName("_all.tt") if it exists, else the input
            // time file itself.
            String allTimeFileName = FileNameManager.getFileName(parms.inTimeFileName, "_all.tt");
            if (allTimeFileName != null) {
                File file = new File(allTimeFileName);
                if (!file.exists()) {
                    allTimeFileName = null;
                }
            }
            if (allTimeFileName == null) {
                allTimeFileName = FileNameManager.getFileName("_all.tt");
            }
            if (allTimeFileName != null) {
                File file = new File(allTimeFileName);
                if (!file.exists()) {
                    allTimeFileName = null;
                }
            }
            if (allTimeFileName == null) {
                allTimeFileName = parms.inTimeFileName;
            }
            out.println(allTimeFileName);
            out.println(parms.tomoWorkingDirectory);
            out.println(parms.minOffset);
            out.println(parms.maxOffset);
            out.println(parms.leftVel);
            out.println(parms.rightVel);

            out.close();
            // PrintWriter does not throw on write failures, so checkError is used to detect them.
            if (out.checkError()) {
                throw new IOException("Could not write " + fileName);
            }

        } catch (Exception e) {
            Debug.printMessage(e.toString() + "\n" + e.getMessage());
            Debug.printStackTrace(e);
            // Rethrown unchecked so the caller's catch in RunTask.run handles it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the same control file without launching anything; a write failure reaches the caller
     * as RuntimeException.
     */
    public void saveControlFile() {
        String controlFile = FileNameManager.getFileName(parms.outModelFileName, ".tomo2d_control");
        saveTomoFile(controlFile);
    }

    /**
     * Removes the file if present and does nothing when it is missing.
     */
    private void deleteFile(String name) {
        File file = new File(name);
        if (file.exists()) {
            file.delete();
        }

    }

    /**
     * Writes an XML .hst history with project, module, parent (the input model's .hst name), input
     * and output elements. Null project, well and layer names are stored as the text "null".
     */
    private void saveHisFile() {
        String outFileName = parms.outModelFileName;
        String xmlFile = FileNameManager.getFileName(outFileName, ".hst");
        try {
            Document xdoc = XmlUtility.createXMLDocument();
            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);
            String value = FileNameManager.projectName;
            if (value == null) {
                value = "null";
            }
            Element fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);
            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", "TOMO", xdoc);
            rootEle.appendChild(fieldEle);
            fieldEle = xdoc.createElement("parent");
            // The parent link is derived from the input model name with ".hst", so histories chain
            // from model to model.
            XmlUtility.appendTextNode(fieldEle, "Name", FileNameManager.getFileName(parms.inModelFileName, ".hst"), xdoc);
            rootEle.appendChild(fieldEle);
            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle, "Name", parms.inModelFileName, xdoc);
            rootEle.appendChild(fieldEle);
            Element subfieldEle = xdoc.createElement("Parameters");
            XmlUtility.appendTextNode(subfieldEle, "Travel_Time_File", parms.inTimeFileName, xdoc);

            if (parms.wellFileName == null) {
                XmlUtility.appendTextNode(subfieldEle, "Well_File_Name", "null", xdoc);
            } else {
                XmlUtility.appendTextNode(subfieldEle, "Well_File_Name", parms.wellFileName, xdoc);
            }
            if (parms.layerFileName == null) {
                XmlUtility.appendTextNode(subfieldEle, "Layer_File_Name", "null", xdoc);
            } else {
                XmlUtility.appendTextNode(subfieldEle, "Layer_File_Name", parms.layerFileName, xdoc);
            }
            XmlUtility.appendTextNode(subfieldEle, "Number_of_Iterations", Integer.toString(parms.iterationCount), xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Minimum_Velocity", parms.minVelocity + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Maximum_Velocity", parms.maxVelocity + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Smoothing_Control", parms.smoothing + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "X_Z_Smoothing_Ratio", parms.smoothingRatio + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Left_Velocity_Extension_Range", parms.leftVel + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Right_Velocity_Extension_Range", parms.rightVel + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "First_Order_Continuity", parms.continuity1st + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Second-Order-Continuity", parms.continuity2nd + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Inversion_Grid_Size_for_DX", parms.dx + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Inversion_Grid_Size_for_DZ", parms.dz + "", xdoc);

            XmlUtility.appendTextNode(subfieldEle, "Fix_Velocities_Near_Edges_Left", parms.ifx1 == 1 ? "Yes" : "No", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Fix_Velocities_Near_Edges_Right", parms.ifx2 == 1 ? "Yes" : "No", xdoc);
            // Both flags come from ipriori: 1 gives Apply_Priori_Constant Yes and 2 gives
            // Refine_Velocity_Solution Yes, so at most one is Yes.
            XmlUtility.appendTextNode(subfieldEle, "Apply_Priori_Constant", parms.ipriori == 1 ? "Yes" : "No", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Refine_Velocity_Solution", parms.ipriori == 2 ? "Yes" : "No", xdoc);
            String controlValue = "No";
            if (parms.wellFileName != null) {
                // Well control is reported only when a well file is set; type 0 is Soft Control
                // and any other value is Hard Control.
                if (parms.wellControlType == 0)
                    controlValue = "Soft Control";
                else
                    controlValue = "Hard Control";
            }
            XmlUtility.appendTextNode(subfieldEle, "Apply_Well_Control", controlValue, xdoc);

            controlValue = "No";
            if (parms.layerFileName != null)
                controlValue = "Yes";
            XmlUtility.appendTextNode(subfieldEle, "Apply_Layer_Control", controlValue, xdoc);
            controlValue = "No";
            if (parms.idown == 1)
                controlValue = "Yes";
            XmlUtility.appendTextNode(subfieldEle, "Extend_Refractor_Velocity", controlValue, xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Minimum_Offset", parms.minOffset + "", xdoc);
            XmlUtility.appendTextNode(subfieldEle, "Maximum_Offset", parms.maxOffset + "", xdoc);

            // fieldEle still refers to the input element here, so Parameters is nested under
            // input.
            fieldEle.appendChild(subfieldEle);

            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", outFileName, xdoc);
            rootEle.appendChild(fieldEle);

            XmlUtility.saveXMLDocument(xdoc, xmlFile);
        } catch (Exception e) {
            // A failed history write is logged and does not change the completed status.
            Debug.printStackTrace(e);
            e.printStackTrace();
        }
    }


}
