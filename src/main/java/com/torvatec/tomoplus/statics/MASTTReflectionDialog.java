/*
 * Collects the parameters of a MASTT reflection residual statics run in a Swing dialog and writes
 * them to a tagged text parameter file. It then starts the run as an MPI job through a generated
 * shell script and reports progress by polling a counter file. runStatics checks the file panels,
 * calls save, counts cores from the machine file, writes and launches the script, and starts
 * RunCheckInformationTask. That thread loops in checkInformation until the counter reports
 * completion or failure, or until the abort flag set by abort stops it, and then restores the
 * buttons. loadParameters reads back the tags that save writes, and the constructor applies it to
 * the project's default parameter file when that file exists.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.tomoplus.DisplayListener;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Debug;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.LogViewer;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Dialog whose component set depends on the constructor's type argument. Fields created only in
 * the -3 layout stay null otherwise, and save and loadParameters test for that null.
 */
public class MASTTReflectionDialog extends JDialog {

    /**
     * Input gathers, output statics and working directory. runStatics refuses to start while the
     * input or output name is null or the working directory is null or blank.
     */
    private FilePanel inputSEGYPanel;
    private FilePanel outputStaticsPanel;
    private FilePanel workingPanel;

    /**
     * Numeric parameters are kept as raw text and written to the parameter file unparsed. Only the
     * range, offset and time checks in save and the core count in runStatics interpret their text.
     */
    private Field numIterationField;
    private Field numCorrections;
    private Field minOffsetField;
    private Field maxOffsetField;
    private Field minTimeField;
    private Field maxTimeField;
    private Field inlineField;
    private Field xlineField;
    private Field maxShift;
    private Field maxCMP;
    private Field cpuField;

    /**
     * Range bounds. The xline pair exists in both layouts; the inline pair exists only when the
     * type is -3.
     */
    private Field inLineFrom;
    private Field xLineFrom;
    private Field inLineTo;
    private Field xLineTo;

    /**
     * Mutually exclusive moveout choices, written by save as 1, 2 or 3.
     */
    private JRadioButton nomoveout;
    private JRadioButton nmo;
    private JRadioButton lmo;

    /**
     * Written as 1 when checked and 0 otherwise.
     */
    private JCheckBox structureterm;

    /**
     * Updated from the polling thread while a run is in progress.
     */
    private StatusBar statusBar;

    /**
     * Apply is disabled once a run is launched, and it is re-enabled when polling ends or when
     * abort runs.
     */
    private JButton runButton;
    private JButton abortBB;

    /**
     * Message from the most recent failed check. save sets it before returning false, and its
     * callers display it.
     */
    private String incompleteReason;
    /**
     * Shared between the event thread, which sets it in abort and clears it in runStatics, and the
     * polling thread, which reads it before and after each counter read.
     */
    private boolean abort = false;
    /**
     * Optional. successMsg passes it the output statics name only when it is non-null.
     */
    private DisplayListener disLisener;

    /**
     * Builds and packs the components first, so that loadParameters has fields to fill. It loads
     * the project's default _mastt.par only when FileNameManager gives a name and that file
     * exists; otherwise the defaults set in init remain.
     */
    public MASTTReflectionDialog(Frame frame, int type) {
        super(frame, "MASTT Reflection Residual");
        init(type);
        pack();

        String fileName = FileNameManager.getFileName("_mastt.par");
        if (fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        loadParameters(file);
    }

    /**
     * The listener receives the output statics file name after a run completes successfully.
     */
    public void setDisplayListener(DisplayListener display) {
        disLisener = display;
    }

    /**
     * Every component sits in grid column 0. Two fields share a row when the first is placed with
     * gridy = row and the second with gridy = row++, the second getting a larger left inset so it
     * sits to the right of the first.
     */
    private void init(int type) {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        Container con = new JPanel();
        con.setLayout(layout);

        int row = 0;
        // start and end are passed as the last Field constructor argument. end also serves as the
        // left inset that indents the radio buttons and the checkbox. second is the left inset
        // that pushes the right-hand member of a pair across the shared row.
        int start = 260;
        int end = 130;
        int second = 240;
        inputSEGYPanel = new FilePanel("Input SEGY File (NMO-Corrected CMP Gathers)", "Input SEGY File", FileDialog.LOAD, true, "*.sgy;*.segy");
        inputSEGYPanel.setColumns(35);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(inputSEGYPanel, c);
        con.add(inputSEGYPanel);

        // The default of 30 is saved under the "#Maximum Statics Shift" tag, which is the tag
        // loadParameters looks for, even though the label on screen is different.
        maxShift = new Field("Maximum Correlation Lag (ms) ", null, 0, 0, start);
        maxShift.setColumns(6);
        maxShift.setText("30");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(maxShift, c);
        con.add(maxShift);

        numCorrections = new Field("Number of Correlations ", null, 0, 0, start);
        numCorrections.setColumns(6);
        numCorrections.setText("15");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(numCorrections, c);
        con.add(numCorrections);

        numIterationField = new Field("Number of Iterations ", null, 0, 0, start);
        numIterationField.setColumns(6);
        numIterationField.setText("3");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(numIterationField, c);
        con.add(numIterationField);

        maxCMP = new Field("Maximum Number of CMPs in Correlations ", null, 0, 0, start);
        maxCMP.setColumns(6);
        maxCMP.setText("5");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(maxCMP, c);
        con.add(maxCMP);

        // -3 selects the 3D layout with separate inline and xline headers
        if (type != -3) {
            // CMP layout: only one header field is built, here labelled as the CMP header.
            // inlineField, inLineFrom and inLineTo stay null, so save writes a fixed inline header
            // and an empty inline range.
            xlineField = new Field("CMP Header ", null, 0, 0, end);
            xlineField.setColumns(6);
            xlineField.setText("21");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(xlineField, c);
            con.add(xlineField);
            xLineFrom = new Field("CMP               From* ", null, 0, 0, end);
            xLineFrom.setColumns(6);
            xLineFrom.setText("");
            c.gridx = 0;
            // row is not incremented here, so xLineTo below lands on the same row, to the right of
            // this field.
            c.gridy = row;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(xLineFrom, c);
            con.add(xLineFrom);
            xLineTo = new Field("                        To*", null, 0, 0, end);
            xLineTo.setColumns(6);
            xLineTo.setText("");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, second, 0, 10);
            layout.setConstraints(xLineTo, c);
            con.add(xLineTo);
        } else {
            // 3D layout: the xline and inline header fields share one row, and row advances only
            // after the inline field is placed.
            xlineField = new Field("Xline Header ", null, 0, 0, end);
            xlineField.setColumns(6);
            xlineField.setText("193");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(xlineField, c);
            con.add(xlineField);

            inlineField = new Field("Inline Header ", null, 0, 0, end);
            inlineField.setColumns(6);
            inlineField.setText("189");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, second, 0, 10);
            layout.setConstraints(inlineField, c);
            con.add(inlineField);

            // Each range row holds three parts on one grid row: a plain label at inset 10, From at
            // inset 100, and To at inset second.
            JLabel xline = new JLabel("Xline");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(xline, c);
            con.add(xline);
            xLineFrom = new Field("From* ", null, 0, 0, end - 90);
            xLineFrom.setColumns(6);
            xLineFrom.setText("");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 100, 0, 10);
            layout.setConstraints(xLineFrom, c);
            con.add(xLineFrom);
            xLineTo = new Field("                      To* ", null, 0, 0, end);
            xLineTo.setColumns(6);
            xLineTo.setText("");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, second, 0, 10);
            layout.setConstraints(xLineTo, c);
            con.add(xLineTo);

            JLabel inline = new JLabel("Inline");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 10, 0, 10);
            layout.setConstraints(inline, c);
            con.add(inline);
            inLineFrom = new Field("From* ", null, 0, 0, end - 90);
            inLineFrom.setColumns(6);
            inLineFrom.setText("");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, 100, 0, 10);
            layout.setConstraints(inLineFrom, c);
            con.add(inLineFrom);
            inLineTo = new Field("                      To* ", null, 0, 0, end);
            inLineTo.setColumns(6);
            inLineTo.setText("");
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(10, second, 0, 10);
            layout.setConstraints(inLineTo, c);
            con.add(inLineTo);
        }

        // The offset and time pairs start empty. save accepts both members filled or both empty
        // and rejects exactly one filled.
        minOffsetField = new Field("Minimum Offset* ", null, 0, 0, end);
        minOffsetField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(minOffsetField, c);
        con.add(minOffsetField);
        maxOffsetField = new Field("Maximum Offset* ", null, 0, 0, end);
        maxOffsetField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, second, 0, 10);
        layout.setConstraints(maxOffsetField, c);
        con.add(maxOffsetField);

        minTimeField = new Field("Minimum Time (ms)* ", null, 0, 0, end);
        minTimeField.setColumns(6);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(minTimeField, c);
        con.add(minTimeField);
        maxTimeField = new Field("Maximum Time (ms)* ", null, 0, 0, end);
        maxTimeField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, second, 0, 10);
        layout.setConstraints(maxTimeField, c);
        con.add(maxTimeField);

        JLabel options = new JLabel("Residual Moveout Options");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(options, c);
        con.add(options);

        // Starts selected. The ButtonGroup below keeps exactly one of the three selected, which
        // save relies on when it maps the choice to 1, 2 or 3.
        nomoveout = new JRadioButton("No Residual Moveout", true);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, end, 0, 10);
        layout.setConstraints(nomoveout, c);
        con.add(nomoveout);
        nmo = new JRadioButton("Residual NMO");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, end, 0, 10);
        layout.setConstraints(nmo, c);
        con.add(nmo);
        lmo = new JRadioButton("Residual LMO");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, end, 0, 10);
        layout.setConstraints(lmo, c);
        con.add(lmo);
        ButtonGroup g = new ButtonGroup();
        g.add(nomoveout);
        g.add(nmo);
        g.add(lmo);

        JLabel term = new JLabel("Structure Term ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(term, c);
        con.add(term);
        structureterm = new JCheckBox("On", true);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, end, 0, 10);
        layout.setConstraints(structureterm, c);
        con.add(structureterm);

        // This name is also the base from which runStatics and checkInformation derive the
        // _counter.txt progress file.
        outputStaticsPanel = new FilePanel("Output Statics File", "Output Statics File", FileDialog.SAVE, true, "*_mastt.sts");
        outputStaticsPanel.setColumns(35);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputStaticsPanel, c);
        con.add(outputStaticsPanel);

        workingPanel = new FilePanel("Define Working Directory", "Define Working Directory", FileDialog.SAVE, true, true);
        workingPanel.setColumns(35);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(workingPanel, c);
        con.add(workingPanel);

        // When a project is open, the working directory defaults to the folder that contains it.
        if (FileNameManager.projectName != null) {
            workingPanel.setFileName(new File(FileNameManager.projectName).getParent());
        }

        // Edits FileNameManager.MachineFile. runStatics later reads that same file to count nodes
        // and passes it to mpirun, and abort passes it to the kill script.
        JButton bt = new JButton("Select Nodes");

        bt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                Dialog dl = new MachineDialog(
                    JOptionPane.getFrameForComponent(getParent()), FileNameManager.MachineFile);
                dl.setVisible(true);
            }
        });

        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(bt, c);
        con.add(bt);

        // Multiplied by the number of non-blank lines in the machine file to give the mpirun
        // process count.
        cpuField = new Field("Cores per Node ", null, 0, 0, end);
        cpuField.setColumns(6);
        cpuField.setText("1");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, second, 0, 10);
        layout.setConstraints(cpuField, c);
        con.add(cpuField);

        ActionPanel action = new ActionPanel("Apply", "Close", "Abort");

        runButton = action.getOkButton();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(action, c);
        con.add(action);

        ActionListener l;

        // runStatics runs on the event thread, and the long wait is handed to
        // RunCheckInformationTask.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runStatics();
            }
        };
        runButton.addActionListener(l);
        // Close only hides and disposes the dialog. It does not call abort, so a launched job
        // keeps running.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        action.getCancelButton().addActionListener(l);
        // The button disables itself before abort runs, so it cannot be clicked again until
        // polling restarts.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                abortBB.setEnabled(false);
                abort();
            }
        };
        abortBB = action.getAbortButton();
        abortBB.addActionListener(l);

        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        con.add(statusBar);

        // The content pane uses a BorderLayout, so the form goes to CENTER and the menu bar is
        // placed NORTH as an ordinary component above it.
        getContentPane().add(con);
        JMenuBar menubar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem open = new JMenuItem("Load Parameters");
        JMenuItem save = new JMenuItem("Save Parameter As ");
        file.add(open);
        file.add(save);
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The owner passed to the constructor is a Frame, which makes this cast hold. A
                // null name from queryFileName means nothing was chosen, and nothing happens.
                String fname = queryFileName((Frame) getParent(),
                    "Open Parameter File ", FileDialog.LOAD);
                if (fname != null) {
                    loadParameters(new File(fname));
                }
            }
        });
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String fname = queryFileName((Frame) getParent(),
                    "Save Parameter File ", FileDialog.SAVE);
                if (fname != null) {
                    save(fname);
                }
            }
        });
        file.addSeparator();
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        file.add(exit);
        menubar.add(file);
        getContentPane().add(menubar, BorderLayout.NORTH);

    }

    /**
     * The steps run in a fixed order: validate, save parameters, count cores, delete the stale
     * counter, write the script, launch, then poll. Any early return leaves Apply enabled and no
     * job started.
     */
    private void runStatics() {
        if (outputStaticsPanel.getFileName() == null) {
            incompleteReason = "Please specify output file name.";
            JOptionPane.showMessageDialog(this, incompleteReason);
            return;
        }
        if (inputSEGYPanel.getFileName() == null) {
            incompleteReason = "Please specify input file name.";
            JOptionPane.showMessageDialog(this, incompleteReason);
            return;
        }
        if (workingPanel.getFileName() == null
            || workingPanel.getFileName().trim().length() == 0) {
            incompleteReason = "Please specify working directory.";
            JOptionPane.showMessageDialog(this, incompleteReason);
            return;
        }

        // Without an open project, the output statics name becomes the base for the parameter file
        // name, the log name, the mastt_mpi argument and the directory where the run script goes.
        String _prjName = FileNameManager.projectName;
        if (_prjName == null) {
            _prjName = outputStaticsPanel.getFileName();
        }
        String parName = FileNameManager.getFileName(_prjName, "_mastt.par");

        // save has already set incompleteReason to describe which check failed.
        if (!save(parName)) {
            JOptionPane.showMessageDialog(this, incompleteReason);
            return;
        }

        try {
            // Runtime.exec starts the process and returns without waiting for it to finish.
            Runtime.getRuntime().exec(new String[] { "chmod", "755", parName });

            abort = false;
            // A non-numeric Cores per Node throws into the catch at the end. The error is shown to
            // the user, and Apply stays enabled.
            int numCPU = Integer.parseInt(cpuField.getText());
            String machines = FileNameManager.MachineFile;
            FileReader fr = new FileReader(machines);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            int count = 0;
            // Only non-blank lines count as nodes. For example, three host lines with a blank line
            // between them and Cores per Node 4 give count 12, which becomes "-np 12".
            while (line != null) {
                if (line.trim().length() > 0) {
                    count = count + numCPU;
                }
                line = br.readLine();
            }
            br.close();
            fr.close();

            // The old counter is removed before launch. Otherwise a -1 or -2 left from the
            // previous run would end the new poll at once with a stale result.
            String countName = FileNameManager.getFileName(outputStaticsPanel.getFileName(), "_counter.txt");
            File counterFile = new File(countName);
            if (counterFile.exists()) {
                counterFile.delete();
            }
            counterFile = null;

            String logName = FileNameManager.getFileName(_prjName, "_mastt.log");
            String _tomoHome = Preferences.getUserHome();
            TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
            // When MPIFLAG is set in the configuration, the library-path export is appended to it;
            // when it is unset or empty, the export is used alone. Either way mpirun forwards
            // LD_LIBRARY_PATH with the preferences dlls/lib64 folder in front.
            String mpiFlag = config.getProperty("MPIFLAG");
            if (mpiFlag == null || mpiFlag.length() == 0) {
                mpiFlag = " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
            } else {
                mpiFlag += " -x LD_LIBRARY_PATH=" + Preferences.getPrefHome() + "dlls/lib64:$LD_LIBRARY_PATH";
            }
            // Each path is quoted so that spaces survive the shell. mastt_mpi receives the project
            // base name and the tool home, and its stdout and stderr both go to the log file.
            String migStr = "\"" + _tomoHome + "cluster/openmpi/bin/mpirun\" " + mpiFlag + " -np " + count + " " +
                "-machinefile \"" + machines + "\" \"" +
                _tomoHome + "cluster/mastt_mpi\" \"" + _prjName + "\" \"" + _tomoHome + "\" > \"" + logName + "\" 2>&1";

            // The script is written in the project's folder. A leftover script that cannot be
            // deleted stops the run with a message before anything is launched.
            String runScriptStr = new File(_prjName).getParent() + "/stats_runScript";
            counterFile = new File(runScriptStr);
            if (counterFile.exists()) {
                if (!counterFile.delete()) {
                    incompleteReason = "No permission to write /stats_runScript file.";
                    JOptionPane.showMessageDialog(this, incompleteReason);
                    return;
                }
            }
            FileOutputStream scriptStream = new FileOutputStream(runScriptStr);
            PrintWriter scriptWriter = new PrintWriter(scriptStream);
            // The script sets the tool's dlls folder on the library path for the shell itself,
            // then runs the mpirun line.
            scriptWriter.println("export LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:" + _tomoHome + "dlls\"");
            scriptWriter.println(migStr);
            scriptWriter.close();
            scriptStream.close();

            Runtime rt = Runtime.getRuntime();
            // Neither exec call is waited on. The job keeps running in the background after this
            // method returns.
            rt.exec(new String[] { "chmod", "755", runScriptStr });
            rt.exec(new String[] { "sh", runScriptStr });
            abortBB.setEnabled(true);

            // Apply stays disabled until RunCheckInformationTask finishes, whether the run
            // completed, failed or was aborted.
            runButton.setEnabled(false);
            RunCheckInformationTask task = new RunCheckInformationTask();
            task.start();
            // This pause blocks the event thread for half a second before the log viewer opens.
            Thread.sleep(500);

            // The live log viewer opens only when the OS name does not start with "window".
            if (!FileNameManager.osName.startsWith("window")) {
                LogViewer.viewLog(logName, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                "MASTT Reflection run failed: " + e.getMessage(), "Error",
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Runs the polling off the event thread so the two-second sleeps do not freeze the dialog.
     * Whatever ends the poll, it clears the status bar, disables Abort and re-enables Apply.
     */
    class RunCheckInformationTask extends Thread {
        public void run() {
            checkInformation();
            statusBar.setText("");
            statusBar.setProgressValue(0);
            abortBB.setEnabled(false);
            runButton.setEnabled(true);
        }
    }

    /**
     * Polls every two seconds. A missing or empty counter file means the job has not reported yet,
     * so the loop waits again. The first line is parsed as a number: -1 ends with success, -2 ends
     * with failure, and any other value goes unchanged to the status bar as progress.
     */
    private void checkInformation() {
        String infoFileName = FileNameManager.getFileName(outputStaticsPanel.getFileName(), "_counter.txt");
        // Returning here still lets RunCheckInformationTask reset the status bar and buttons.
        if (infoFileName == null) {
            JOptionPane.showMessageDialog(this,
                "Could not define counter file name.", "Error",
                JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        File infoFile = new File(infoFileName);
        try {
            while (true) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    // not important if this thread sleeps a little shorter
                }
                // Checking abort before the file test makes an abort take effect within one sleep
                // even if the counter never appears.
                if (abort) {
                    break;
                }
                if (!infoFile.exists()) {
                    continue;
                }
                if (infoFile.length() == 0) {
                    continue;
                }
                // The file is reopened on each pass and only its first line is read, so the job
                // can rewrite it in place between polls.
                BufferedReader reader = new BufferedReader(new FileReader(infoFile));
                String line = reader.readLine();
                reader.close();
                if (line != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        // -1 marks completion, -2 marks failure, anything else is progress
                        float f = Float.parseFloat(line);
                        // The comparison uses a tolerance of 0.001, so "-1", "-1.0" and "-1.0005"
                        // all count as completion.
                        if (Math.abs(f + 1) < 0.001F) {
                            successMsg();
                            break;
                        } else if (Math.abs(f + 2) < 0.001F) {
                            errorMsg();
                            break;
                        } else {
                            statusBar.setText(" Wait, Processing...");
                            statusBar.setProgressValue(f);
                        }
                    }
                }
                if (abort) {
                    break;
                }
            }
            // This message is shown from the polling thread, and the thread waits until it is
            // dismissed.
            if (abort) {
                JOptionPane.showMessageDialog(this,
                    "MASTT Reflection has been aborted.", "Error",
                    JOptionPane.ERROR_MESSAGE
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message dialog blocks the polling thread until the user dismisses it, so Apply stays
     * disabled until then. The display listener is called later on the event thread.
     */
    private void successMsg() {
        String msg = "MASTT Reflection has been completed.";
        JOptionPane.showMessageDialog(this,
            msg, "Information",
            JOptionPane.INFORMATION_MESSAGE
        );
        if (disLisener != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    disLisener.statsStsDisplay(outputStaticsPanel.getFileName());
                }
            });
        }
    }

    /**
     * Reached when the counter reports -2.
     */
    private void errorMsg() {
        String msg = "MASTT Reflection has been terminated.";
        JOptionPane.showMessageDialog(this,
            msg, "Error",
            JOptionPane.ERROR_MESSAGE
        );
    }

    /**
     * Writes a "$MASTT" header, then for each parameter a blank line, a "#" tag line and a value
     * line, and ends with "&MASTT". The tag prefixes must match the startsWith tests in
     * loadParameters. It returns false with incompleteReason set when a check fails or an
     * exception occurs.
     */
    private boolean save(String parName) {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileOutputStream(parName));
            writer.println("$MASTT");
            writer.println("<T>MASTT Reflection Residual Statics</T>");
            writer.println("<H>General parameters for MASTT include</H>");

            writer.println("");
            writer.println("#Input SEGY File (NMO-Corrected CMP Gathers) [B,sgy]");
            writer.println(inputSEGYPanel.getFileName());
            writer.println("");
            writer.println("#Output Statics File [B,sts]");
            writer.println(outputStaticsPanel.getFileName());
            writer.println("");
            // The header map entry is always written with an empty value, and loadParameters has
            // no branch that reads it.
            writer.println("#Input Header Map File [B,map]");
            writer.println("");
            writer.println("#Maximum Statics Shift (ms) [F1]");
            writer.println(maxShift.getText());
            writer.println("");
            writer.println("#Number of Correlations [I1]");
            writer.println(numCorrections.getText());
            writer.println("");
            writer.println("#Number of Iterations [I1]");
            writer.println(numIterationField.getText());
            writer.println("");
            writer.println("#Maximum Number of CMPs in Correlations  [I1]");
            writer.println(maxCMP.getText());

            writer.println("");
            writer.println("#Xline Header  [I1]");
            writer.println(xlineField.getText());
            writer.println("");
            writer.println("#Inline Header  [I1]");
            // In the CMP layout there is no inline field, so a fixed header number is written in
            // its place.
            if (inlineField != null) {
                writer.println(inlineField.getText());
            } else {
                writer.println("189");
            }

            writer.println("");
            writer.println("#Xline Range  [I2]");
            // With both bounds filled, "From To" is written once From ≤ To; for example From 100
            // and To 50 is rejected. With only From filled, that single value is written. With
            // both empty, an empty line is written.
            String xTo = xLineTo.getText();
            boolean selectTo = false;
            if (xTo != null && xTo.trim().length() > 0) {
                selectTo = true;
            }
            String xFrom = xLineFrom.getText();
            boolean selectFrom = false;
            if (xFrom != null && xFrom.trim().length() > 0) {
                selectFrom = true;
            }
            String xrange = "";
            if (selectFrom && selectTo) {
                xrange = xFrom + " " + xTo;
                // Non-numeric range text makes parseFloat throw, and the catch then reports
                // "Please check input parameters.".
                if (Float.parseFloat(xFrom) > Float.parseFloat(xTo)) {
                    incompleteReason = "Value in From Field should be smaller than value in To Field.";
                    writer.close();
                    return false;
                }
            } else if (selectFrom && !selectTo) {
                xrange = xFrom;
            } else if (!selectFrom && selectTo) {
                xrange = Float.toString(Float.parseFloat(xTo) + 1) + " " + xTo;
            }
            writer.println(xrange);

            writer.println("");
            writer.println("#Inline Range  [I2]");
            xrange = "";
            // In the CMP layout inLineTo is null, so the inline range is written as an empty line.
            if (inLineTo != null) {
                xTo = inLineTo.getText();
                selectTo = false;
                if (xTo != null && xTo.trim().length() > 0) {
                    selectTo = true;
                }
                xFrom = inLineFrom.getText();
                selectFrom = false;
                if (xFrom != null && xFrom.trim().length() > 0) {
                    selectFrom = true;
                }
                if (selectFrom && selectTo) {
                    xrange = xFrom + " " + xTo;
                    if (Float.parseFloat(xFrom) > Float.parseFloat(xTo)) {
                        incompleteReason = "Value in From Field should be smaller than value in To Field.";
                        writer.close();
                        return false;
                    }
                } else if (selectFrom && !selectTo) {
                    xrange = xFrom;
                } else if (!selectFrom && selectTo) {
                    xrange = Float.toString(Float.parseFloat(xTo) + 1) + " " + xTo;
                }
            }
            writer.println(xrange);

            writer.println("");
            writer.println("#Offset Range  [F2]");
            // Both offset fields empty writes a line holding a single space. loadParameters then
            // finds fewer than two tokens and leaves the offset fields unchanged.
            if (minOffsetField.getText().trim().length() == 0 &&
                maxOffsetField.getText().trim().length() > 0) {
                incompleteReason = "Offset fields should have both inputs or leave empty.";
                writer.close();
                return false;
            }
            if (minOffsetField.getText().trim().length() > 0 &&
                maxOffsetField.getText().trim().length() == 0) {
                incompleteReason = "Offset fields should have both inputs or leave empty.";
                writer.close();
                return false;
            }
            writer.println(minOffsetField.getText() + " " + maxOffsetField.getText());

            writer.println("");
            // The time pair follows the same both-or-none rule, and its tag is written only after
            // the check passes.
            if (minTimeField.getText().trim().length() == 0 &&
                maxTimeField.getText().trim().length() > 0) {
                incompleteReason = "Time fields should have both inputs or leave empty.";
                writer.close();
                return false;
            }
            if (minTimeField.getText().trim().length() > 0 &&
                maxTimeField.getText().trim().length() == 0) {
                incompleteReason = "Time fields should have both inputs or leave empty.";
                writer.close();
                return false;
            }
            writer.println("#Time Window (ms) [F2]");
            writer.println(minTimeField.getText() + " " + maxTimeField.getText());

            writer.println("");
            writer.println("#Residual Moveout Options [RV,No Residual Moveout,Residual NMO,Residual LMO]");
            // The mapping is 1 for no moveout, 2 for NMO and 3 for LMO. loadParameters selects LMO
            // for any value other than 1 or 2.
            String moveout = "1";
            if (nmo.isSelected()) {
                moveout = "2";
            } else if (lmo.isSelected()) {
                moveout = "3";
            }
            writer.println(moveout);
            writer.println("");
            writer.println("#Structure Term [C1]");
            writer.println((structureterm.isSelected()) ? "1" : "0");

            writer.println("");
            writer.println("#Local Disk Directory [B, *]");
            writer.println(workingPanel.getFileName());

            writer.println("");
            writer.println("&MASTT");

            // Setting writer to null after a successful close keeps the catch from closing it a
            // second time.
            writer.flush();
            writer.close();
            writer = null;
        } catch (Exception e) {
            if (writer != null) {
                writer.close();
            }
            Debug.printStackTrace(e);
            incompleteReason = "Please check input parameters.";
            return false;
        }

        Debug.printMessage("Save Par : " + parName);
        return true;
    }

    /**
     * The kill command depends on the OS name: on "window" a task kill by process name, otherwise
     * the cluster kill script given the machine file. The finally block sets the abort flag and
     * re-enables Apply even if exec throws, and the polling thread sees the flag within about two
     * seconds and reports the abort.
     */
    private void abort() {
        try {
            String _tomoHome = Preferences.getUserHome();
            Runtime rt = Runtime.getRuntime();
            if (FileNameManager.osName == "window") {
                String execStr = "tskill mastt_mpi /a /v";
                rt.exec(execStr);
            } else {
                String execStr = _tomoHome + "/cluster/kill_mastt_mpi " + FileNameManager.MachineFile;
                rt.exec(execStr);
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        } finally {
            abort = true;
            runButton.setEnabled(true);
        }
    }

    /**
     * Scans line by line. A recognised tag consumes the following line as its value, so tags can
     * appear in any order and unknown lines are skipped. Fields with no tag in the file keep their
     * current text. Any exception, such as a tag on the last line followed by trim on null, stops
     * the scan and keeps what was loaded up to that point.
     */
    private void loadParameters(File fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(fileName));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                String tag = line.trim();
                if (tag.startsWith("#Input SEGY File")) {
                    line = reader.readLine();
                    inputSEGYPanel.setFileName(line);
                } else if (tag.startsWith("#Offset Range")) {
                    line = reader.readLine();
                    // The offset and time values are applied only when the line splits into
                    // exactly two tokens on single spaces.
                    String[] data = line.split(" ");
                    if (data.length == 2) {
                        minOffsetField.setText(data[0]);
                        maxOffsetField.setText(data[1]);
                    }
                } else if (tag.startsWith("#Time Window")) {
                    line = reader.readLine();
                    String[] data = line.split(" ");
                    if (data.length == 2) {
                        minTimeField.setText(data[0]);
                        maxTimeField.setText(data[1]);
                    }
                } else if (tag.startsWith("#Output Statics File")) {
                    line = reader.readLine();
                    outputStaticsPanel.setFileName(line);
                } else if (tag.startsWith("#Maximum Statics Shift")) {
                    line = reader.readLine();
                    maxShift.setText(line);
                } else if (tag.startsWith("#Number of Correlations")) {
                    line = reader.readLine();
                    numCorrections.setText(line);
                } else if (tag.startsWith("#Number of Iterations")) {
                    line = reader.readLine();
                    numIterationField.setText(line);
                } else if (tag.startsWith("#Maximum Number of CMPs in Correlations")) {
                    line = reader.readLine();
                    maxCMP.setText(line);
                } else if (tag.startsWith("#Residual Moveout Options")) {
                    // Any integer other than 1 or 2 selects LMO. Non-numeric text throws and ends
                    // the load.
                    line = reader.readLine().trim();
                    int moveout = Integer.parseInt(line);
                    if (moveout == 1) {
                        nomoveout.setSelected(true);
                    } else if (moveout == 2) {
                        nmo.setSelected(true);
                    } else {
                        lmo.setSelected(true);
                    }
                } else if (tag.startsWith("#Structure Term")) {
                    line = reader.readLine().trim();
                    // Only the value 1 checks the box, and any other integer clears it.
                    structureterm.setSelected((Integer.parseInt(line) == 1));
                } else if (tag.startsWith("#Xline Header")) {
                    line = reader.readLine().trim();
                    xlineField.setText(line);
                } else if (tag.startsWith("#Inline Header")) {
                    line = reader.readLine().trim();
                    // In the CMP layout the value line is still consumed but ignored.
                    if (inlineField != null) {
                        inlineField.setText(line);
                    }
                } else if (tag.startsWith("#Xline Range")) {
                    // An empty line clears both bounds. One token sets only From and leaves To as
                    // it was. Two tokens set both, but a reversed pair clears From; for example
                    // "200 100" gives From empty and To 100.
                    line = reader.readLine().trim();
                    if (line.length() == 0) {
                        xLineFrom.setText("");
                        xLineTo.setText("");
                        continue;
                    }
                    String[] data = line.split(" ");
                    xLineFrom.setText(data[0]);
                    if (data.length == 2) {
                        xLineTo.setText(data[1]);
                        if (Float.parseFloat(data[0]) > Float.parseFloat(data[1])) {
                            xLineFrom.setText("");
                        }
                    }
                } else if (tag.startsWith("#Inline Range") && inLineFrom != null) {
                    line = reader.readLine().trim();
                    if (line.length() == 0) {
                        inLineFrom.setText("");
                        inLineTo.setText("");
                        continue;
                    }
                    String[] data = line.split(" ");
                    inLineFrom.setText(data[0]);
                    if (data.length == 2) {
                        inLineTo.setText(data[1]);
                        if (Float.parseFloat(data[0]) > Float.parseFloat(data[1])) {
                            inLineFrom.setText("");
                        }
                    }
                } else if (tag.startsWith("#Local Disk Directory")) {
                    line = reader.readLine().trim();
                    workingPanel.setFileName(line);
                }
            }
        } catch (Exception e) {
            com.torvatec.Debug.printStackTrace(e);
        } finally {
            com.torvatec.Debug.closeQuietly(reader);
        }
    }

    /**
     * Files are filtered to *.par. Callers treat a null result as no selection.
     */
    private String queryFileName(Frame frame, String dialogTitle, int dialogMode) {
        TomoFileDialog fileDialog = new TomoFileDialog(frame, dialogTitle, dialogMode, "*.par");
        String fileName = fileDialog.getFileName();
        return fileName;
    }


}
