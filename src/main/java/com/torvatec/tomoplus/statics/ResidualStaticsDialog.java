/*
 * Collects the inputs for a refraction residual statics computation, checks them, runs the
 * computation on a worker thread through restaApp, and writes parameter, log and history files.
 * The constructor builds the menu and the layout, fills in defaults, restores the values last
 * saved for the project, and then proposes file names from the project name. Two radio buttons
 * pick data-based or model-based mode; the mode changes the second input panel's label and filter
 * and turns the data-based-only fields on or off. Apply and "Save Parameter As" both go through
 * runStatics, which runs isComplete first and, if a check fails, shows the reason it left in
 * incompleteReason. Apply then starts StaticsAppTask; on success the task writes the log and
 * parameter copies and the XML history, and fires a property change carrying the output file name.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.CurrentTime;
import com.torvatec.util.LicenseMgr;

import java.awt.Color;
import java.awt.FileDialog;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A modeless child of the given frame; each field and panel below is created in init and read
 * again when a run starts, so the widgets hold all input state.
 */
class ResidualStaticsDialog extends JDialog {

    /**
     * Set at the end of the constructor so StaticsAppTask can use this dialog as the parent of its
     * message boxes; inside the thread class, this refers to the thread.
     */
    JDialog _this;
    private FilePanel inputTravelTimePanel;
    private FilePanel inputTomoStaticsPanel;
    private FilePanel outputStaticsPanel;
    private Field numIterationField;
    private Field velocityField;
    private Field minRefractionField;
    private Field maxRefractionField;
    private Field recSpacingField;
    private Field shtSpacingField;
    private Field recSmoothField;
    private Field shtSmoothField;
    private JRadioButton mbRBtn;
    private JRadioButton dbRBtn;
    private StatusBar statusBar;
    /**
     * isComplete sets this just before each check it makes, so after a false return it names the
     * check that failed; runStatics shows it in the error message.
     */
    private String incompleteReason;
    private JButton runButton;

    /**
     * The order matters: init must create the fields before setParameters writes to them, and
     * setParameters may switch the mode before setFileName reads dbRBtn to choose which kind of
     * second input file to look for.
     */
    public ResidualStaticsDialog(Frame frame) {
        super(frame);
        setTitle("Refraction Residual Statics");
        setMenu();
        init();
        setParameters();
        setFileName();
        _this = this;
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

        ActionListener l;

        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                load();
            }
        };
        loadItem.addActionListener(l);

        // "Save Parameter As" reuses runStatics with apply false, so the same checks run and the
        // values go to a chosen parameter file instead of starting a run.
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
     * The defaults set here stay in place if the project parameter file is missing or has no line
     * for a field, because loadParameters returns early when the name is null or the file does not
     * exist.
     */
    private void setParameters() {
        numIterationField.setText("10");
        recSmoothField.setText("10");
        shtSmoothField.setText("10");
        loadParameters(FileNameManager.getFileName("_ResidualStatics_input.parm"));
    }

    /**
     * Proposes file names from the project name and leaves the panels unchanged when there is no
     * project; the suffix searched for depends on the mode restored by setParameters.
     */
    private void setFileName() {
        if (FileNameManager.projectName == null) {
            return;
        }

        String inputTraveltimeFile
                = FileNameManager.getLastFileName(".tt");
        String defaultOutput = FileNameManager.projectName;
        String inputTomoStaticsFile = null;
        if (defaultOutput != null) {
            // In data-based mode the base name is the project name with ".prj" replaced; for
            // example, "line1.prj" becomes "line1_stats_tomo", searched with ".sts". In
            // model-based mode the unchanged project name is searched with "_tomo_syn.tt".
            if (dbRBtn.isSelected()) {
                defaultOutput = defaultOutput.replace(".prj", "_stats_tomo");
                inputTomoStaticsFile = FileNameManager.getLastFileName(
                        defaultOutput, ".sts");
            } else {
                inputTomoStaticsFile = FileNameManager.getLastFileName(
                        defaultOutput, "_tomo_syn.tt");
            }
        }

        String outputStaticsFile = null;
        // The output proposal is built from the project name again, so the replacement made for
        // the input search above does not carry over; "line1.prj" gives "line1_stats_rsts" with
        // ".sts".
        defaultOutput = FileNameManager.projectName;
        defaultOutput = defaultOutput.replace(".prj", "_stats_rsts");
        outputStaticsFile = FileNameManager.getNewFileName(defaultOutput, ".sts");

        // Only names that were found are written, so a name restored from the parameter file stays
        // when no file is found for that panel.
        if (inputTraveltimeFile != null) {
            inputTravelTimePanel.setFileName(inputTraveltimeFile);
        }
        if (inputTomoStaticsFile != null) {
            inputTomoStaticsPanel.setFileName(inputTomoStaticsFile);
        }
        if (outputStaticsFile != null) {
            outputStaticsPanel.setFileName(outputStaticsFile);
        }
    }

    /**
     * Runs when the model-based button is clicked: clears the second input, turns its label and
     * filter into those of a tomography traveltime file, and greys out the fields used only by
     * data-based runs.
     */
    private void modelBasedPanel() {
        inputTomoStaticsPanel.setFileName("");
        inputTomoStaticsPanel.setParameters("Input Tomography Traveltime File",
                "Input Tomography Traveltime File",
                "*tomo_syn.tt");
        inputTomoStaticsPanel.repaint();
        onoffButton(false);
    }

    /**
     * Runs when the data-based button is clicked and undoes modelBasedPanel: the second input
     * becomes a TomoStatics ".sts" file and the data-based fields are turned back on.
     */
    private void dataBasedPanel() {
        inputTomoStaticsPanel.setFileName("");
        inputTomoStaticsPanel.setParameters("Input TomoStatics File*",
                "Input TomoStatics File*",
                "*.sts");
        inputTomoStaticsPanel.repaint();
        onoffButton(true);
    }

    /**
     * True turns on the velocity, shot spacing and both smoothing fields; false disables and greys
     * them. Receiver spacing is enabled in both cases because both kinds of run use it.
     */
    private void onoffButton(boolean b) {
        recSpacingField.setEnabled(true);
        if (b) { //on
            velocityField.setEnabled(true);
            velocityField.setBackground(Color.white);
            velocityField.setForeground(Color.black);

            shtSpacingField.setEnabled(true);
            shtSpacingField.setBackground(Color.white);
            shtSpacingField.setForeground(Color.black);

            recSmoothField.setEnabled(true);
            recSmoothField.setBackground(Color.white);
            recSmoothField.setForeground(Color.black);

            shtSmoothField.setEnabled(true);
            shtSmoothField.setBackground(Color.white);
            shtSmoothField.setForeground(Color.black);
        } else { //off
            velocityField.setEnabled(false);
            velocityField.setBackground(Color.lightGray);
            velocityField.setForeground(Color.lightGray);

            shtSpacingField.setEnabled(false);
            shtSpacingField.setBackground(Color.lightGray);
            shtSpacingField.setForeground(Color.lightGray);

            recSmoothField.setEnabled(false);
            recSmoothField.setBackground(Color.lightGray);
            recSmoothField.setForeground(Color.lightGray);

            shtSmoothField.setEnabled(false);
            shtSmoothField.setBackground(Color.lightGray);
            shtSmoothField.setForeground(null);
        }
    }

    /**
     * Lays the widgets out in one GridBag column. Paired fields share a row: the first is placed
     * at gridy = row and the second at gridy = row++ with a larger left inset. Traced from row 0,
     * the radio buttons take row 0, the two input panels rows 1 and 2, the four field pairs rows 3
     * to 6, the output panel row 7, Apply and Close row 8, and the status bar row 9.
     */
    private void init() {

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        getContentPane().setLayout(layout);

        int row = 0;

        // Created selected, so data-based is the mode until a loaded parameter file picks
        // model-based.
        dbRBtn = new JRadioButton("Data-Based Residuals", true);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(dbRBtn, c);
        add(dbRBtn);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dataBasedPanel();
            }
        };
        dbRBtn.addActionListener(l);

        // The 200-pixel left inset places this button beside dbRBtn in the same cell of row 0.
        mbRBtn = new JRadioButton("Model-Based Residuals");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 200, 0, 10);
        layout.setConstraints(mbRBtn, c);
        add(mbRBtn);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modelBasedPanel();
            }
        };
        mbRBtn.addActionListener(l);

        // The group keeps the two modes exclusive, also when loadParameters selects one of them in
        // code.
        ButtonGroup g = new ButtonGroup();
        g.add(mbRBtn);
        g.add(dbRBtn);

        inputTravelTimePanel = new FilePanel("Input Traveltime File",
                "Input Traveltime File",
                JFileChooser.OPEN_DIALOG, true, "*.tt");
        inputTravelTimePanel.setColumns(28);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputTravelTimePanel, c);
        getContentPane().add(inputTravelTimePanel);

        inputTomoStaticsPanel = new FilePanel("Input TomoStatics File*",
                "Input TomoStatics File",
                JFileChooser.OPEN_DIALOG, true, "*.sts");
        inputTomoStaticsPanel.setColumns(28);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputTomoStaticsPanel, c);
        getContentPane().add(inputTomoStaticsPanel);

        numIterationField = new Field("Num of Iterations:",
                null, 0, 0, 132);
        numIterationField.setText("10");
        numIterationField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(numIterationField, c);
        getContentPane().add(numIterationField);

        velocityField = new Field("Refractor Velocity:",
                null, 0, 0, 142);
        velocityField.setText("2000");
        velocityField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 220, 0, 10);
        layout.setConstraints(velocityField, c);
        getContentPane().add(velocityField);

        minRefractionField = new Field("Min Refraction Offset:",
                null, 0, 0, 132);
        minRefractionField.setText("0");
        minRefractionField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(minRefractionField, c);
        getContentPane().add(minRefractionField);

        maxRefractionField = new Field("Max Refraction Offset:",
                null, 0, 0, 142);
        maxRefractionField.setText("3000");
        maxRefractionField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 220, 0, 10);
        layout.setConstraints(maxRefractionField, c);
        getContentPane().add(maxRefractionField);

        recSpacingField = new Field("REC Spacing:",
                null, 0, 0, 132);
        recSpacingField.setText("25");
        recSpacingField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(recSpacingField, c);
        getContentPane().add(recSpacingField);

        shtSpacingField = new Field("SHT Spacing:",
                null, 0, 0, 142);
        shtSpacingField.setText("25");
        shtSpacingField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 220, 0, 10);
        layout.setConstraints(shtSpacingField, c);
        getContentPane().add(shtSpacingField);

        recSmoothField = new Field("REC Smoothing Points:",
                null, 0, 0, 132);
        recSmoothField.setText("10");
        recSmoothField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(recSmoothField, c);
        getContentPane().add(recSmoothField);

        shtSmoothField = new Field("SHT Smoothing Points:",
                null, 0, 0, 142);
        shtSmoothField.setText("10");
        shtSmoothField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 220, 0, 10);
        layout.setConstraints(shtSmoothField, c);
        getContentPane().add(shtSmoothField);

        // The filter given here is "*_res.sts", while the proposal made in setFileName ends in
        // "_stats_rsts.sts".
        outputStaticsPanel = new FilePanel("Output Refraction Residual Statics File",
                "Output Refraction Residual Statics File",
                JFileChooser.SAVE_DIALOG, true, "*_res.sts");
        outputStaticsPanel.setColumns(28);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputStaticsPanel, c);
        getContentPane().add(outputStaticsPanel);

        runButton = new JButton("Apply");
        runButton.setMnemonic('A');
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // Apply and Close share one centered cell in the same row; the left insets of -50 and 100
        // push them apart so they sit side by side.
        c.insets = new Insets(20, -50, 10, 10);
        layout.setConstraints(runButton, c);
        getContentPane().add(runButton);
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                runStatics(true);
            }
        };
        runButton.addActionListener(l);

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
        getContentPane().add(closeButton);
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        closeButton.addActionListener(l);

        // Shows the progress fraction and the stage text sent by StaticsAppTask's callbacks, and
        // is reset when a run ends.
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        getContentPane().add(statusBar);
    }

    /**
     * Checks run in a fixed order, and the first failure sets incompleteReason and returns false.
     * The second input must exist only in model-based mode. Fields used only in data-based mode
     * are checked only in that mode.
     */
    public boolean isComplete() {

        String input;

        incompleteReason = "Input Traveltime File does not exist.";
        input = inputTravelTimePanel.getFileName();
        if ((input == null) || !new File(input).exists()) {
            return false;
        }

        if (mbRBtn.isSelected()) {
            incompleteReason = "The Second Input File does not exist.";
            input = inputTomoStaticsPanel.getFileName();
            if ((input == null) || !new File(input).exists()) {
                return false;
            }
        }

        incompleteReason = "Output Statics File is not complete.";
        if ((outputStaticsPanel.getFileName() == null)
                || (outputStaticsPanel.getFileName().length() == 0)) {
            return false;
        }

        // Each reason is set before its parse, so unparsable text gives the message for that
        // field: "abc" in REC Spacing throws NumberFormatException, the catch returns false, and
        // the reason reads "REC Spacing is invalid."
        try {
            int i;
            float f;

            // Iterations must be at least 1, and the minimum offset may be 0, but spacing and
            // maximum offset must be strictly positive.
            incompleteReason = "Num of Iterations is invalid.";
            i = Integer.parseInt(numIterationField.getText());
            if (i <= 0) {
                return false;
            }

            incompleteReason = "Min Refraction Offset is invalid.";
            f = Float.parseFloat(minRefractionField.getText());
            if (f < 0) {
                return false;
            }

            incompleteReason = "REC Spacing is invalid.";
            f = Float.parseFloat(recSpacingField.getText());
            if (f <= 0) {
                return false;
            }

            incompleteReason = "Max Refraction Offset is invalid.";
            f = Float.parseFloat(maxRefractionField.getText());
            if (f <= 0) {
                return false;
            }

            // Model-based runs stop here, so the four fields below are never read or checked in
            // that mode.
            if (!dbRBtn.isSelected()) {
                return true;
            }

            // Zero smoothing points pass the check; only negative counts fail.
            incompleteReason = "REC Smoothing Points is invalid.";
            i = Integer.parseInt(recSmoothField.getText());
            if (i < 0) {
                return false;
            }

            incompleteReason = "Refractor Velocity is invalid.";
            f = Float.parseFloat(velocityField.getText());
            if (f <= 0) {
                return false;
            }

            incompleteReason = "SHT Spacing is invalid.";
            f = Float.parseFloat(shtSpacingField.getText());
            if (f <= 0) {
                return false;
            }

            incompleteReason = "SHT Smoothing Points is invalid.";
            i = Integer.parseInt(shtSmoothField.getText());
            if (i < 0) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public void runStatics(boolean apply) {
        if (LicenseMgr.getKey() == 1) {
            LicenseMgr.validateLicense();
        }

        // The checks run for both Apply and "Save Parameter As", so neither one uses incomplete
        // input.
        if (!isComplete()) {
            String msg = "Unable to run, parameter is incomplete.\n"
                    + incompleteReason;
            JOptionPane.showMessageDialog(this,
                    msg, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (apply) {
            start();
        } else {
            // Asks for a target file with a "_res.par" filter; a cancelled dialog gives null and
            // nothing is written.
            TomoFileDialog fileDialog = new TomoFileDialog(this,
                    "Save File",
                    FileDialog.SAVE,
                    "_res.par");
            String fileName = fileDialog.getFileName();
            if (fileName == null) {
                return;
            }

            // Forces the parameter file suffix. For example, "run1.par" becomes "run1_res.par":
            // the text before the first dot of the file name is kept.
            if (!fileName.endsWith("_res.par")) {
                int dot = fileName.indexOf('.', fileName.lastIndexOf(File.separatorChar) + 1);
                fileName = (dot < 0 ? fileName : fileName.substring(0, dot)) + "_res.par";
            }

            if (fileName == null) {
                return;
            }
            if (fileName.length() < 1) {
                return;
            }

            String inputTraveltimeFile = inputTravelTimePanel.getFileName();
            String inputTomoStaticsFile = inputTomoStaticsPanel.getFileName();
            String outputStaticsFile = outputStaticsPanel.getFileName();
            // Every field is read as shown, including the data-based-only ones, so a model-based
            // parameter file keeps their displayed values; a run in StaticsAppTask writes -1 for
            // them instead.
            int numIter = Integer.parseInt(numIterationField.getText());
            float minOffset = Float.parseFloat(minRefractionField.getText());
            float recSpacing = Float.parseFloat(recSpacingField.getText());
            int recSmoothPoint = Integer.parseInt(recSmoothField.getText());
            float velocity = Float.parseFloat(velocityField.getText());
            float maxOffset = Float.parseFloat(maxRefractionField.getText());
            float shtSpacing = Float.parseFloat(shtSpacingField.getText());
            int shtSmoothPoint = Integer.parseInt(shtSmoothField.getText());

            // 1 = model based, 2 = data based
            int consType = 2;
            if (mbRBtn.isSelected()) {
                consType = 1;
            }

            // Calls the overload that writes straight to the chosen file, with the same layout
            // used for the log.
            saveLogFile(fileName, inputTraveltimeFile, inputTomoStaticsFile, outputStaticsFile, numIter, minOffset,
                    recSpacing, recSmoothPoint, velocity, maxOffset, shtSpacing, shtSmoothPoint, consType);
        }
    }

    /**
     * The button is disabled here, before the thread starts, and is turned back on at the end of
     * StaticsAppTask.run.
     */
    private void start() {
        runButton.setEnabled(false);
        StaticsAppTask task = new StaticsAppTask();
        task.start();
    }

    /**
     * Runs the computation on its own thread, off the event thread. The Apply button stays
     * disabled from start() until the end of run(), so a second run cannot start while one is
     * active.
     */
    class StaticsAppTask extends Thread
            implements restaApp.IterationListener {

        /**
         * Reads the inputs again on the worker thread. The data-based-only values keep -1 in
         * model-based mode, and these -1 values are what the parameter, log and history files then
         * record.
         */
        public void run() {

            String inputTraveltimeFile = inputTravelTimePanel.getFileName();
            String inputTomoStaticsFile = inputTomoStaticsPanel.getFileName();
            String outputStaticsFile = outputStaticsPanel.getFileName();
            int numIter = Integer.parseInt(numIterationField.getText());
            int recSmoothPoint = -1;
            float maxOffset = Float.parseFloat(maxRefractionField.getText());
            float shotSpacing = -1.f;
            float velocity = -1.f;
            int shtSmoothPoint = -1;

            float minOffset
                    = Float.parseFloat(minRefractionField.getText());
            float recSpacing = Float.parseFloat(recSpacingField.getText());

            // A parse failure ends run here, before any file is written or restaApp is called.
            try {
                if (dbRBtn.isSelected()) {
                    recSmoothPoint = Integer.parseInt(recSmoothField.getText());
                    shotSpacing = Float.parseFloat(shtSpacingField.getText());
                    velocity = Float.parseFloat(velocityField.getText());
                    shtSmoothPoint = Integer.parseInt(shtSmoothField.getText());
                }
            } catch (Exception e) {
                return;
            }

            int type = 2;
            if (mbRBtn.isSelected()) {
                type = 1;
            }

            // Writing the project parameter file before the run lets the next opening of the
            // dialog restore these values through setParameters, even if the run then fails.
            saveParameters(numIter, minOffset, recSpacing, recSmoothPoint,
                    velocity, maxOffset, shotSpacing, shtSmoothPoint, type);

            restaApp app = new restaApp();
            // Registering the task lets restaApp report progress through iterationComplete and
            // residualStatics below.
            app.addIterationListener(this);

            int ierr = 0;
            // Data-based runs pass every value to start, with the mode code given twice.
            // Model-based runs call runmodel, which takes only the files, iterations, receiver
            // spacing and the two offsets.
            if (dbRBtn.isSelected()) {
                //data based
                ierr = app.start(inputTraveltimeFile, inputTomoStaticsFile,
                        outputStaticsFile, numIter, velocity, minOffset, maxOffset,
                        recSpacing, shotSpacing, recSmoothPoint, shtSmoothPoint,
                        type, type);

            } else {

                //model based
                Debug.printMessage("com.torvatec.tomoplus.statics.restaApp.c_runmodel()");
                ierr = app.runmodel(inputTraveltimeFile, inputTomoStaticsFile,
                        outputStaticsFile, numIter, recSpacing, minOffset, maxOffset, 3);
            }

            // A zero result counts as success. Only then are the "_res.log" and "_res.par" copies
            // written, listeners told, and the history file saved; any other value shows
            // restaApp's own error message.
            if (ierr == 0) {
                saveLogFile(inputTraveltimeFile, inputTomoStaticsFile,
                        outputStaticsFile,
                        numIter, minOffset,
                        recSpacing, recSmoothPoint, velocity,
                        maxOffset, shotSpacing, shtSmoothPoint,
                        type);
                displayWindow(outputStaticsFile);
                String msg = "Calculating Refraction Residual Statics "
                        + "has been completed.";
                JOptionPane.showMessageDialog(_this, msg,
                        "Info", JOptionPane.INFORMATION_MESSAGE);
                saveHisFile(inputTraveltimeFile, inputTomoStaticsFile,
                        outputStaticsFile, numIter, minOffset,
                        maxOffset, velocity);
            } else {
                String msg = app.getErrorMessage();
                JOptionPane.showMessageDialog(_this, msg,
                        "Error", JOptionPane.ERROR_MESSAGE);
            }

            // Runs after either outcome, so a finished or failed run leaves the button usable and
            // the status bar cleared.
            runButton.setEnabled(true);
            statusBar.setText(" ");
            statusBar.setProgressValue(0);
        }

        /**
         * Progress is the share of iterations done; for example, iteration 3 of 10 shows 0.3.
         * Float division by zero gives NaN or infinity rather than an exception.
         */
        public void iterationComplete(int iteration, int sum) {
            float v = (float) iteration / (float) sum;
            statusBar.setProgressValue(v);
        }

        /**
         * The bar shows is out of ns, for example 25 of 100 as 0.25. Flag 1 labels the stage as
         * receivers and flag 2 as shots; any other flag leaves the text as it was.
         */
        public void residualStatics(int is, int ns, int flag) {
            float v = (float) is / (float) ns;
            statusBar.setProgressValue(v);

            switch (flag) {
                case 1:
                    statusBar.setText("Calculating Receiver Residuals ...");
                    break;
                case 2:
                    statusBar.setText("Calculating Shot Residuals ...");
                    break;
            }
        }
    }

    /**
     * Because the old value is null, Component.firePropertyChange never drops this event as
     * unchanged, so listeners get the output name after every successful run.
     */
    public void displayWindow(String name) {
        Object new_val = name;
        firePropertyChange("ResidualStatics_Finished", null, new_val);
    }

    /**
     * Opens a load dialog filtered on "_res.par"; a cancelled dialog or an empty name leaves every
     * field as it is.
     */
    private void load() {

        TomoFileDialog fileDialog = new TomoFileDialog(this,
                "Load File",
                FileDialog.LOAD, "_res.par");

        String fileName = fileDialog.getFileName();
        if (fileName == null) {
            return;
        }
        if (fileName.length() < 1) {
            return;
        }
        loadParameters(fileName);

    }

    /**
     * Derives two names from the output statics file, one with "_res.log" and one with "_res.par",
     * and writes the same content to both, so a run's settings can be loaded again from beside its
     * output.
     */
    private void saveLogFile(String ttFileName,
            String stsFileName,
            String rrstFileName,
            int numIter,
            float minOffset,
            float recSpacing,
            int recSmoothPoint,
            float velocity,
            float maxOffset,
            float shtSpacing,
            int shtSmoothPoint,
            int consType) {
        String logname = FileNameManager.getFileName(rrstFileName, "_res.log");
        saveLogFile(logname,
                ttFileName, stsFileName, rrstFileName,
                numIter, minOffset, recSpacing, recSmoothPoint,
                velocity, maxOffset, shtSpacing, shtSmoothPoint,
                consType);

        String name = FileNameManager.getFileName(rrstFileName, "_res.par");
        saveLogFile(name,
                ttFileName, stsFileName, rrstFileName,
                numIter, minOffset, recSpacing, recSmoothPoint,
                velocity, maxOffset, shtSpacing, shtSmoothPoint,
                consType);

    }

    /**
     * Writes one "Tag : value" line per parameter. The tag texts, including "Refactor Velocity",
     * must stay in step with loadParameters. Write errors are reported in an error dialog.
     */
    private void saveLogFile(String parmFileName,
            String ttFileName,
            String stsFileName,
            String rrstFileName,
            int numIter,
            float minOffset,
            float recSpacing,
            int recSmoothPoint,
            float velocity,
            float maxOffset,
            float shtSpacing,
            int shtSmoothPoint,
            int consType) {

        // A null name, for example when FileNameManager cannot derive one, writes nothing and
        // shows no error.
        if (parmFileName == null) {
            return;
        }

        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();

        try {
            FileOutputStream stream
                    = new FileOutputStream(parmFileName);
            PrintWriter writer
                    = new PrintWriter(stream);
            // The title, date, marker and "ResidualStatics" lines are ignored by loadParameters.
            // They either have no colon or give a tag it does not look for, even when the date
            // text itself contains a colon.
            writer.println("ThrustLine STATS Log File");
            writer.println(date);
            writer.println("<<Start>>");
            writer.println("ResidualStatics : ON");
            writer.println("Input Traveltime File : " + ttFileName);
            // A null second input is written as the text "null", which loadParameters turns back
            // into an empty field.
            writer.println("Input TomoStatics File : " + stsFileName);
            // The extra spaces around some colons do no harm, because loadParameters trims both
            // the tag and the value.
            writer.println("Iteration  :  " + numIter);
            writer.println("Min Refraction Offset : " + minOffset);
            writer.println("Receiver Spacing : " + recSpacing);
            writer.println("Receiver Smooth Point  :  " + recSmoothPoint);
            writer.println("Refactor Velocity : " + velocity);
            writer.println("Max Refraction Offset : " + maxOffset);
            writer.println("Shot Spacing : " + shtSpacing);
            writer.println("Shot Smooth Point  :  " + shtSmoothPoint);
            writer.println("Consistent Type :  " + consType);
            writer.println("Output Refraction Residual Statics Time File : "
                    + rrstFileName);
            writer.println("<<End>>");
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Unable to save " + parmFileName,
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the same tagged lines as the log, but without the header or any file names, to the
     * project file that setParameters reads. Write errors are ignored without a message.
     */
    private void saveParameters(int numIter,
            float minOffset,
            float recSpacing,
            int recSmoothPoint,
            float velocity,
            float maxOffset,
            float shtSpacing,
            int shtSmoothPoint,
            int consType) {
        String fileName = FileNameManager.getFileName("_ResidualStatics_input.parm");
        if (fileName == null) {
            return;
        }

        try {
            FileOutputStream stream
                    = new FileOutputStream(fileName);
            PrintWriter writer
                    = new PrintWriter(stream);

            writer.println("Iteration  :  " + numIter);
            writer.println("Min Refraction Offset : " + minOffset);
            writer.println("Receiver Spacing : " + recSpacing);
            writer.println("Receiver Smooth Point  :  " + recSmoothPoint);
            writer.println("Refactor Velocity : " + velocity);
            writer.println("Max Refraction Offset : " + maxOffset);
            writer.println("Shot Spacing : " + shtSpacing);
            writer.println("Shot Smooth Point  :  " + shtSmoothPoint);
            writer.println("Consistent Type :  " + consType);
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads "Tag : value" lines and fills the matching widget. Lines that are empty, have no
     * colon, or start with a colon are skipped, and unknown tags are ignored. The first exception,
     * such as a bad number, stops the reading, but values already set stay in place.
     */
    private void loadParameters(String fileName) {

        if (fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        BufferedReader reader = null;
        try {

            reader
                    = new BufferedReader(new FileReader(fileName));
            String line;
            String tag, data;
            int l;

            while ((line = reader.readLine()) != null) {

                l = line.length();
                int p = line.indexOf(':');
                if ((l == 0) || (p <= 0)) {
                    continue;
                }

                // Only the first colon splits the line, so a path value that contains a colon
                // stays whole. For example, "Input Traveltime File : C:\data\a.tt" gives the tag "
                // Input Traveltime File" and the data "C:\data\a.tt". Tags are compared ignoring
                // case.
                tag = " " + line.substring(0, p).trim();
                data = line.substring(p + 1, l).trim();
                if (tag.compareToIgnoreCase(" Input Traveltime File") == 0) {
                    inputTravelTimePanel.setFileName(data);
                } else if (tag.compareToIgnoreCase(" Input TomoStatics File") == 0) {
                    inputTomoStaticsPanel.setFileName(data.equals("null")
                            ? "" : data);
                } else if (tag.compareToIgnoreCase(" Output Refraction Residual Statics Time File") == 0) {
                    outputStaticsPanel.setFileName(data);
                } else if (tag.compareToIgnoreCase(" Iteration") == 0) {
                    int numIter = Integer.parseInt(data);
                    // Numbers are parsed and written back in Java's format, so "3000" in a file
                    // for a float field shows as "3000.0".
                    numIterationField.setText("" + numIter);
                } else if (tag.compareToIgnoreCase(" Min Refraction Offset") == 0) {
                    float minOffset = Float.parseFloat(data);
                    minRefractionField.setText("" + minOffset);
                } else if (tag.compareToIgnoreCase(" Receiver Spacing") == 0) {
                    float recSpacing = Float.parseFloat(data);
                    recSpacingField.setText("" + recSpacing);
                } else if (tag.compareToIgnoreCase(" Receiver Smooth Point") == 0) {
                    int smoothPoint = Integer.parseInt(data);
                    recSmoothField.setText("" + smoothPoint);
                } else if (tag.compareToIgnoreCase(" Refactor Velocity") == 0) {
                    float velocity = Float.parseFloat(data);
                    velocityField.setText("" + velocity);
                } else if (tag.compareToIgnoreCase(" Max Refraction Offset") == 0) {
                    float maxOffset = Float.parseFloat(data);
                    maxRefractionField.setText("" + maxOffset);
                } else if (tag.compareToIgnoreCase(" Shot Spacing") == 0) {
                    float shotSpacing = Float.parseFloat(data);
                    shtSpacingField.setText("" + shotSpacing);
                } else if (tag.compareToIgnoreCase(" Shot Smooth Point") == 0) {
                    int smoothPoint2 = Integer.parseInt(data);
                    shtSmoothField.setText("" + smoothPoint2);
                } else if (tag.compareToIgnoreCase(" Consistent Type") == 0) {
                    // Only 1 selects model-based mode; any other number selects data-based mode.
                    int consType = Integer.parseInt(data);
                    if (consType == 1) {
                        mbRBtn.setSelected(true);
                    } else {
                        dbRBtn.setSelected(true);
                    }
                }
            }

        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            Debug.closeQuietly(reader);
        }

        // setSelected fires no action event, so the mode's field states and second-panel label are
        // set here by hand. Unlike modelBasedPanel and dataBasedPanel, this keeps the file name
        // just loaded instead of clearing it.
        onoffButton(dbRBtn.isSelected());

        if (dbRBtn.isSelected()) {
            inputTomoStaticsPanel.setParameters("Input TomoStatics File*",
                    "Input TomoStatics File*",
                    "*.sts");
        } else {
            inputTomoStaticsPanel.setParameters("Input Tomography Traveltime File",
                    "Input Tomography Traveltime File",
                    "*tomo_syn.tt");
        }

        inputTomoStaticsPanel.repaint();

    }

    /**
     * Writes an XML history next to the output file with the ".hst" suffix, replacing any earlier
     * one. It holds the project name, a fixed module name, the parent history, the inputs with
     * offsets and velocity, and the output name.
     */
    private void saveHisFile(String geometryFileName, String inputFileName,
            String outputFileName, int numIter, float minOffset,
            float maxOffset, float velocity) {

        if (outputFileName == null) {
            return;
        }
        String xmlFile = FileNameManager.getFileName(outputFileName, ".hst");
        if (xmlFile == null) {
            return;
        }

        if (new File(xmlFile).exists()) {
            new File(xmlFile).delete();
        }

        try {
            Document xdoc = XmlUtility.createXMLDocument();
            Element rootEle = xdoc.createElement("ThrustLineHistory");
            xdoc.appendChild(rootEle);
            Element fieldEle;
            String value;

            // A missing project is recorded as the text "null" rather than leaving the element
            // empty.
            value = FileNameManager.projectName;
            if (value == null) {
                value = "null";
            }
            fieldEle = xdoc.createElement("project");
            XmlUtility.appendTextNode(fieldEle, "Name", value, xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("module");
            XmlUtility.appendTextNode(fieldEle, "Name", "STATS_RESIDUAL", xdoc);
            rootEle.appendChild(fieldEle);

            // The parent is the history file of the second input when one is given, otherwise that
            // of the traveltime file, so histories can be followed back through earlier steps.
            fieldEle = xdoc.createElement("parent");
            if (inputFileName != null) {
                XmlUtility.appendTextNode(fieldEle, "Name",
                        FileNameManager.getFileName(inputFileName, ".hst"), xdoc);
            } else {
                XmlUtility.appendTextNode(fieldEle, "Name",
                        FileNameManager.getFileName(geometryFileName, ".hst"), xdoc);
            }
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("input");
            if (inputFileName != null) {
                XmlUtility.appendTextNode(fieldEle, "Name",
                        inputFileName, xdoc);
            } else {
                XmlUtility.appendTextNode(fieldEle, "Name",
                        geometryFileName, xdoc);
            }
            XmlUtility.appendTextNode(fieldEle, "Geometry_File",
                    geometryFileName, xdoc);
            // The offsets are stored in one element as "min max"; for example, 0 and 3000 give
            // "0.0 3000.0".
            value = minOffset + " " + maxOffset;
            XmlUtility.appendTextNode(fieldEle, "Offset_Min_Max",
                    value, xdoc);
            // In model-based runs the velocity given is -1, so -1.0 is recorded here.
            value = Float.toString(velocity);
            XmlUtility.appendTextNode(fieldEle, "Replacement_Velocity",
                    value, xdoc);
            rootEle.appendChild(fieldEle);

            fieldEle = xdoc.createElement("output");
            XmlUtility.appendTextNode(fieldEle, "Name", outputFileName, xdoc);
            rootEle.appendChild(fieldEle);

            XmlUtility.saveXMLDocument(xdoc, xmlFile);

        } catch (Exception e) {
            // Failures are only printed through Debug; the run has already been reported as
            // completed.
            Debug.printStackTrace(e);
        }

    }
}
