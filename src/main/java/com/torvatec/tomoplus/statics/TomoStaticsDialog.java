/*
 * Builds a Swing dialog that collects velocity-model, geometry or traveltime, datum and
 * output-statics settings, then either runs a tomographic statics calculation on a background
 * thread or writes the settings to a "_sts.par" text file. The constructor must call setMenu and
 * init before setFileName, because setFileName writes default names into the input and output
 * panels that init creates. The Apply button and the "Save Parameter As" menu item both go through
 * runStatics, which first checks the form with isComplete. The run path hands off to
 * StaticsAppTask, which picks one of three calculation routes; on success it writes an XML history
 * file and a parameter file beside the output, then displays the result. loadParameters reads back
 * the "tag : value" lines that saveLogFile writes, so the tag text in both methods must stay
 * identical.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.Statics2DFileType;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.CurrentTime;
import com.torvatec.util.LicenseMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dialog of TomoStatics.
 * 
 */

public class TomoStaticsDialog extends JDialog {
    /**
     * Starts at the shared file-dialog directory; selectFile later replaces it with the last chosen file
     * path.
     */
    private String _cpath = TomoFileDialog.directory;
    /**
     * Bottom row of the dialog; the worker thread writes its progress fraction and completion text
     * here.
     */
    StatusBar statusBar;
    /**
     * Disabled while a calculation runs and re-enabled in the worker's finally block, so only one
     * task is started from this dialog at a time.
     */
    JButton runButton;
    private DatumInputPanel inputPanel;
    private OutputPanel outputPanel;
    /**
     * Set by isComplete; incompleteReason holds the text shown in the "form is incomplete" error.
     */
    boolean completeChecked;
    String incompleteReason;
    Frame frame;
    /**
     * Supplies app0, which runs the calculation and reports iterations, and app, which displays
     * the finished statics file.
     */
    StaticsControlPanel parent;
    /**
     * Defaults computed in setFileName and used only to prefill the panels.
     */
    private String traveltimeFile;
    private String gridmodelFile;
    private String outputFile;

    /**
     * Menu and layout must exist before setFileName fills in the default file names.
     */
    public TomoStaticsDialog(Frame frame, StaticsControlPanel parent) {
        super(frame);

        setTitle("TomoStatics");

        this.frame = frame;
        this.parent = parent;

        setMenu();
        init();
        setFileName();
    }

    private void setMenu() {
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);
        JMenu file = new JMenu("File");
        mb.add(file);
        JMenuItem loadItem = new JMenuItem("Load Parameters");
        file.add(loadItem);
        JMenuItem saveItem = new JMenuItem("Save Parameter As");
        file.add(saveItem);

        file.addSeparator();
        JMenuItem exitFile = new JMenuItem("Exit");
        file.add(exitFile);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                load();
            }
        };
        loadItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runStatics(false);
            }
        };
        saveItem.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        exitFile.addActionListener(l);

    }

    /**
     * The output default comes from the project name: "survey.prj" becomes "survey_stats_tomo",
     * which is passed with ".sts" to getNewFileName.
     */
    private void setFileName() {
        traveltimeFile = FileNameManager.getFileName("_all.tt");
        gridmodelFile = FileNameManager.getLastTomoGridModelFileName();

        String defaultOutput = FileNameManager.projectName;
        // Without a project name no output default is made and the output panel keeps its own
        // value.
        if (defaultOutput != null) {
            defaultOutput = defaultOutput.replace(".prj", "_stats_tomo");
            outputFile = FileNameManager.getNewFileName(defaultOutput, ".sts");
        } else {
            outputFile = null;
        }

        // Each panel is set only when a default was found, so a null name never overwrites what
        // the panel already shows.
        if (traveltimeFile != null)
            inputPanel.geometryFilePanel.setFileName(traveltimeFile);
        if (gridmodelFile != null)
            inputPanel.modelFilePanel.setFileName(gridmodelFile);
        if (outputFile != null)
            outputPanel.staticsFilePanel.setFileName(outputFile);
    }

    /**
     * Lays out one GridBag column: input panel, output panel, then Apply and Close on a shared
     * row, then the status bar.
     */
    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(layout);
        int row = 0;

        inputPanel = new DatumInputPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputPanel, c);
        getContentPane().add(inputPanel);

        outputPanel = new OutputPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(outputPanel, c);
        getContentPane().add(outputPanel);

        runButton = new JButton("Apply");
        runButton.setMnemonic('A');
        c.gridx = 0;
        // row is not advanced here, so Apply and Close share a row and are separated only by their
        // left insets.
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // A negative left inset moves Apply left of centre, while the 100-pixel inset on Close
        // moves it right.
        c.insets = new Insets(20, -50, 10, 10);
        layout.setConstraints(runButton, c);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runStatics(true);
            }
        };
        runButton.addActionListener(l);
        getContentPane().add(runButton);

        JButton closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 100, 10, 10);
        layout.setConstraints(closeButton, c);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        closeButton.addActionListener(l);
        getContentPane().add(closeButton);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        getContentPane().add(statusBar);
    }

    public Statics2DFileType getStaticsFileType() {
        return outputPanel.getStaticsFileType();
    }

    /**
     * selectFile returns null on cancel; otherwise the name always ends in "_sts.par".
     */
    private void load() {
        // optional Input file
        String fileName = selectFile("_sts.par");
        // An empty name is handled like a cancel.
        if (fileName == null || fileName.length() < 1)
            return;
        loadParameters(fileName);
    }

    /**
     * The input panel is checked first, so the reported reason comes from the first incomplete
     * panel; completeChecked is set whether or not the check passes.
     */
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "Document is complete.";
        if (!inputPanel.isComplete()) {
            incompleteReason = inputPanel.getIncompleteReason();
            return false;
        }
        if (!outputPanel.isComplete()) {
            incompleteReason = outputPanel.getIncompleteReason();
            return false;
        }
        return true;
    }

    /**
     * Run Statics modules.
     * 
     * @param apply
     *            True to run Statics, false to save parameters only.
     */
    public void runStatics(boolean apply) {
        statusBar.setText(" ");

        if (LicenseMgr.getKey() == 1)
            LicenseMgr.validateLicense();

        // Saving parameters needs a complete form just as running does, so an incomplete form
        // cannot be saved either.
        if (!isComplete()) {
            String msg = "Unable to run, form is incomplete.\n"
                    + incompleteReason;
            JOptionPane.showMessageDialog(frame, msg, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // save processing or save parameter without processing
        if (apply) {
            // The button is disabled before the thread starts so a second click cannot launch
            // another task while this one runs.
            statusBar.setText(" Calculating ...");
            runButton.setEnabled(false);
            start();
        } else {
            // get parameter file name
            String fileName = selectFile("_sts.par");
            // A cancelled chooser ends the save with nothing written.
            if (fileName == null)
                return;

            // Any text after the first dot of the file name is replaced by the suffix, e.g.
            // "run1.txt" becomes "run1_sts.par".
            if (!fileName.endsWith("_sts.par")) {
                int dot = fileName.indexOf('.', fileName.lastIndexOf(File.separatorChar) + 1);
                fileName = (dot < 0 ? fileName : fileName.substring(0, dot)) + "_sts.par";
            }

            if (fileName == null || fileName.length() < 1)
                return;
            try {
                // Writes the same parameter text as a finished run, but to the chosen file, with
                // no calculation and no history file.
                saveLogFile(fileName, inputPanel.getModelFileName(),
                        inputPanel.getGeometryFileName(),
                        outputPanel.getStaticsFileName(),
                        inputPanel.intermediateDatumFileName,
                        inputPanel.finalDatumFileName, inputPanel.reVelocity,
                        outputPanel.getTimeUnit());
            } catch (Exception e) {
            }
        }

    }

    // select file pathname with suffix
    private String _suf = null;

    /**
     * The suffix is held in a field so the anonymous filter and the title can read it; the chooser
     * lists directories and files ending in the suffix.
     */
    private String selectFile(String s) {
        _suf = s;
        JFileChooser fc = new JFileChooser(_cpath);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                if (f.getName().endsWith(_suf))
                    return true;
                return false;
            }

            public String getDescription() {
                return _suf;
            }
        });
        fc.setDialogTitle("Find " + _suf + " File");
        // Cancel, close or an error all count as no selection.
        if (fc.showDialog(this, "Ok") != JFileChooser.APPROVE_OPTION)
            return null;
        File file = fc.getSelectedFile();
        String fn = file.getAbsolutePath();
        if (fn == null)
            return null;
        // The fixed "_sts.par" suffix is appended whatever s is, e.g. "/data/run1" becomes
        // "/data/run1_sts.par".
        if (!fn.endsWith("_sts.par"))
            fn = fn + "_sts.par";
        // The full chosen path is remembered, so the next chooser opens at the same place.
        _cpath = fn;
        return fn;
    }

    /**
     * Runs the calculation on its own thread so the dialog stays responsive while it works.
     */
    private void start() {
        StaticsAppTask task = new StaticsAppTask();
        task.start();
    }

    /**
     * Runs one calculation and receives iteration callbacks from parent.app0 to drive the progress
     * bar.
     */
    class StaticsAppTask extends Thread implements
            StaticsApp.IterationListener {
        public void run() {
            try {
                // Registering first lets the calculation report progress to iterationComplete from
                // its first iteration.
                parent.app0.addIterationListener(this);

                // run tomo statics
                int type = inputPanel.getRayType();
                int ierr;
                // Ray type 1 takes the wave route; otherwise final datum type 2 takes StaticsDown;
                // any other case takes StaticsApp.run. Each route returns 0 on success.
                if (type == 1) {
                    Debug.printMessage(getClass().getSimpleName()
                            + ":runStaticsWave");
                    ierr = parent.app0.runStaticsWave(
                            inputPanel.getModelFileName(),
                            inputPanel.getGeometryFileName(),
                            outputPanel.getStaticsFileName(),
                            inputPanel.getRayPathName(), inputPanel.getDepth(),
                            inputPanel.getElevation(),
                            inputPanel.getVelocity());
                } else if (inputPanel.getFinalDatumType() == 2) {
                    StaticsDown down = new StaticsDown();
                    Debug.printMessage(getClass().getSimpleName()
                            + ":StaticsDown.run");
                    ierr = down.run(inputPanel.getModelFileName(),
                            inputPanel.getGeometryFileName(),
                            inputPanel.getDatumType(),
                            inputPanel.getDepth(),
                            inputPanel.getDatumFileName(),
                            outputPanel.getStaticsFileName(),
                            1,
                            outputPanel.getTimeUnit());
                } else {
                    Debug.printMessage(getClass().getSimpleName()
							+ ":StaticsApp.run");
                    ierr = parent.app0.run(inputPanel.getModelFileName(),
                            inputPanel.getGeometryFileName(),
                            inputPanel.getDatumType(),
                            inputPanel.getDepth(),
                            inputPanel.intermediateDatumFileName,
                            outputPanel.getStaticsFileName(),
                            1, inputPanel.getElevation(),
                            inputPanel.reVelocity,
                            inputPanel.getFinalDatumFileName(),
                            outputPanel.getTimeUnit());
                }

                // save the parent file name in the history file
                if (ierr == 0) {
                    Debug.printMessage("Save HST File:"
                            + outputPanel.getStaticsFileName());
                    saveHisFile(inputPanel.getModelFileName(),
                            inputPanel.getGeometryFileName(),
                            outputPanel.getStaticsFileName(),
                            inputPanel.intermediateDatumFileName,
                            inputPanel.finalDatumFileName, inputPanel.reVelocity,
                            outputPanel.getTimeUnit());
                    // save log file
                    String fileName = FileNameManager.getFileName(
                            outputPanel.getStaticsFileName(), "_sts.par");
                    saveLogFile(fileName, inputPanel.getModelFileName(),
                            inputPanel.getGeometryFileName(),
                            outputPanel.getStaticsFileName(),
                            inputPanel.intermediateDatumFileName,
                            inputPanel.finalDatumFileName, inputPanel.reVelocity,
                            outputPanel.getTimeUnit());
                    displayWindow(outputPanel.getStaticsFileName());
                    JOptionPane.showMessageDialog(frame,
                            "Calculating TomoStatics has been completed",
                            "Info", JOptionPane.INFORMATION_MESSAGE);
                    statusBar.setText("Completed");
                } else {
                    // The text from StaticsApp.getErrorMessage is added to the failure message.
                    JOptionPane.showMessageDialog(frame,
                            "Error when Calculating TomoStatics \n"
                                    + StaticsApp.getErrorMessage(), "Error",
                            JOptionPane.ERROR_MESSAGE);
                    statusBar.setText("");
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(frame,
                        "Error to run StaticsAppTask\n" + e, "Error",
                        JOptionPane.ERROR_MESSAGE);
                statusBar.setText("");
                // Returning from the catch still runs the finally block below.
                return;
            } finally {
                // Runs after success, failure and exceptions alike, so Apply is always re-enabled
                // and the progress bar reset.
                runButton.setEnabled(true);
                statusBar.setProgressValue(0);
            }
        }

        public void iterationComplete(int iteration, int sum) {
            // Float division gives the completed fraction, e.g. iteration 3 of 12 gives 0.25; a
            // sum of 0 gives NaN or Infinity instead of an exception.
            float v = (float) iteration / (float) sum;
            statusBar.setProgressValue(v);
        }
    }

    /**
     * Display Statics window.
     * 
     * @param name
     *            Output statics file name.
     */
    public void displayWindow(String name) {
        // The property change is fired on app0 before app is asked to open the named file.
        parent.app0.firePropertyChange(true, "Statics_sts");
        parent.app.displayWindow(name);
    }

    /**
     * Writes a header and timestamp, then "tag : value" lines between <<Start>> and <<End>>. Null
     * datum names print as "null", which loadParameters turns back into null. A timeUnit of 0 is
     * written as ms and any other value as seconds; a write failure shows an error dialog and is
     * not rethrown.
     */
    private void saveLogFile(String name, String modelFileName,
            String geometryFileName, String staticsFileName,
            String datumFileName, String finalDatumName, float rpvel, int timeUnit) {
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        inputPanel.getFinalType();

        try {
            FileOutputStream stream = new FileOutputStream(name);
            PrintWriter writer = new PrintWriter(stream);
            writer.println("ThrustLine STATS Log File");
            writer.println(date);
            writer.println("<<Start>>");
            writer.println("Input Velocity File : " + modelFileName);
            writer.println("Input Geometry or Traveltime File : "
                    + geometryFileName);
            writer.println("Intput Variable Intermediate Datum File : "
                    + datumFileName);
            writer.println("Intput Variable Final Datum File : "
                    + finalDatumName);
            writer.println("Constant Replacement Velocity : " + rpvel);

            writer.println("Output Statuics Time File : " + staticsFileName);
            if (timeUnit == 0)
                writer.println("Statuics Time in : ms");
            else
                writer.println("Statics Time in : second");
            writer.println("<<End>>");

            // The writer is flushed and closed before the stream so buffered text reaches the
            // file.
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Unable to save " + name,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    // load parameters from a parameter file
    private void loadParameters(String fileName) {
        // Each line is split at its first colon, and both sides are trimmed: "Constant Replacement
        // Velocity : 1500.0" gives tag "Constant Replacement Velocity" and value "1500.0". Lines
        // with no colon, or with one at the start, are skipped, which drops the header and the
        // markers. Tags are compared case-insensitively, unknown tags are ignored, and a repeated
        // tag overwrites the earlier value.
        if (fileName == null)
            return;
        File file = new File(fileName);
        if (!file.exists())
            return;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            while (true) {
                String line = reader.readLine();
                if (line == null)
                    break;
                int l = line.length();
                int p = line.indexOf(':');
                if (l == 0 || p <= 0)
                    continue;

                String tag = line.substring(0, p).trim();
                String data = line.substring(p + 1, l).trim();
                if (tag.compareToIgnoreCase("Input Velocity File") == 0)
                    inputPanel.modelFilePanel.setFileName(data);
                else if (tag.compareToIgnoreCase("Input Geometry or Traveltime File") == 0)
                    inputPanel.geometryFilePanel.setFileName(data);
                else if (tag.compareToIgnoreCase("Output Statuics Time File") == 0)
                    outputPanel.staticsFilePanel.setFileName(data);
                else if (tag.compareToIgnoreCase("Intput Variable Intermediate Datum File") == 0) {
                    // The literal "null" written by saveLogFile clears the name, and the
                    // variable-datum button is selected only when a file name remains.
                    if (data.compareToIgnoreCase("null") == 0)
                        inputPanel.intermediateDatumFileName = null;
                    else
                        inputPanel.intermediateDatumFileName = data;
                    inputPanel.datumTypePanel.variableButton
                            .setSelected(inputPanel.intermediateDatumFileName != null);
                } else if (tag
                        .compareToIgnoreCase("Intput Variable Final Datum File") == 0) {
                    if (data.compareToIgnoreCase("null") == 0)
                        inputPanel.finalDatumFileName = null;
                    else
                        inputPanel.finalDatumFileName = data;
                    inputPanel.datumTypePanel.variableFiButton
                            .setSelected(inputPanel.finalDatumFileName != null);
                } else if (tag
                        .compareToIgnoreCase("Constant Replacement Velocity") == 0) {
                    // A value that is not a number throws, which ends reading at that line; fields
                    // set from earlier lines keep their new values.
                    inputPanel.reVelocity = Float.parseFloat(data);
                } else if (tag.compareToIgnoreCase("Statuics Time in") == 0) {
                }
            }
            reader.close();
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
    }

    // write the history (.hst) file of the output statics file
    private void saveHisFile(String inputFileName, String geometryFileName,
            String outputFileName, String datumFileName, String finalDatumName,
            float rpvel, int timeUnit) {

        // Nothing is written when there is no output name or no history name can be derived from
        // it.
        if (outputFileName == null)
            return;

        // The history file takes the output's name with ".hst"; any old one is deleted first so
        // the new document replaces it.
        String xmlFile = FileNameManager.getFileName(outputFileName, ".hst");
        if (xmlFile == null)
            return;
        // delete existed hist file
        if (new File(xmlFile).exists())
            new File(xmlFile).delete();

        try {

            // create the xml document
            Document xdoc = XmlUtility.createXMLDocument();
            // The root holds project, module, parent, input and output elements, each with text
            // child nodes.
            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);

            // project name
            String value = FileNameManager.projectName;
            // A missing project name is written as the text "null", as are missing datum names
            // below.
            if (value == null)
                value = "null";
            Element fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);

            // module name
            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", "STATS_TOMO", xdoc);
            rootEle.appendChild(fieldEle);

            // parent file name
            fieldEle = xdoc.createElement("parent");
            // The parent entry is the history-file name derived from the model file, linking this
            // output to the file it came from.
            XmlUtility.appendTextNode(fieldEle, "Name",
                    FileNameManager.getFileName(inputFileName, ".hst"), xdoc);
            rootEle.appendChild(fieldEle);

            // input
            fieldEle = xdoc.createElement("input");
            XmlUtility.appendTextNode(fieldEle, "Name", inputFileName, xdoc);
            XmlUtility.appendTextNode(fieldEle, "Geometry_File",
                    geometryFileName, xdoc);
            value = datumFileName;
            if (value == null)
                value = "null";
            XmlUtility.appendTextNode(fieldEle, "Intermediate_Datum", value,
                    xdoc);
            value = finalDatumName;
            if (value == null)
                value = "null";
            XmlUtility.appendTextNode(fieldEle, "Final_Datum", value, xdoc);
            // Float.toString writes the velocity in Java's float format, e.g. 1500.0f becomes
            // "1500.0".
            value = Float.toString(rpvel);
            XmlUtility.appendTextNode(fieldEle, "Replacement_Velocity", value,
                    xdoc);

            rootEle.appendChild(fieldEle);

            // output
            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", outputFileName, xdoc);
            rootEle.appendChild(fieldEle);

            // save file
            XmlUtility.saveXMLDocument(xdoc, xmlFile);

        } catch (Exception e) {
            // Errors are only logged, so a failed history write does not stop the rest of the
            // success path.
            Debug.printStackTrace(e);
        }
    }
}
