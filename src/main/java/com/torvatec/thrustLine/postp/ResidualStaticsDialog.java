/*
 * Shows a modal form that collects residual statics parameters and stores them in static fields of
 * ProcessType. Those same fields fill the form when it opens, so values carry over from one
 * opening to the next. Pressing OK runs isComplete, which parses each field and writes the
 * results. The dialog closes only if every float field parses. Otherwise an error box shows the
 * exception message and the form stays open.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ResidualStaticsDialog extends JDialog {

    /**
     * Time-window count, held in a static so it is shared by all instances and survives between
     * dialogs.
     */
    static int NWINS = 1;

    private Field minSlowField;
    private Field maxSlowField;
    private Field apertureField;
    private Field maxShiftField;
    private Field numTimeWindows;
    private FilePanel stackFile;
    private Frame frame;
    /**
     * Message from the last failed parse, which ok shows in the error box.
     */
    private String imcompleteReason = "";

    public ResidualStaticsDialog(Frame frame) {
        // Modal, so showing the dialog blocks the caller until ok disposes it.
        super(frame, true);
        this.frame = frame;
        setTitle("Residual Statics");
        init();
        // A null stored name leaves the file panel at its initial value instead of passing null to
        // it.
        if (ProcessType.rsStackFile != null)
            stackFile.setFileName(ProcessType.rsStackFile);
        minSlowField.setText("" + ProcessType.rsMinSlow);
        maxSlowField.setText("" + ProcessType.rsMaxSlow);
        apertureField.setText("" + ProcessType.rsAperture);
        maxShiftField.setText("" + ProcessType.rsMaxShift);
        numTimeWindows.setText("" + NWINS);
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        // Each component takes the next row, so the file panel and the five inputs fill rows 0 to
        // 5 and the OK button row 6, all in column 0.
        int row = 0;

        stackFile = new FilePanel("Input Stack File Name * ", "Input Stack File Name * ", FileDialog.LOAD, true, "*.sgy");
        stackFile.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(stackFile, c);
        contentPane.add(stackFile);

        minSlowField = new Field("Minimum Slowness (ms/trace):", null, 0, 0, 180);
        minSlowField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(minSlowField, c);
        contentPane.add(minSlowField);

        maxSlowField = new Field("Maximum Slowness (ms/trace):", null, 0, 0, 180);
        maxSlowField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(maxSlowField, c);
        contentPane.add(maxSlowField);

        apertureField = new Field("Aperture (traces):", null, 0, 0, 180);
        apertureField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(apertureField, c);
        contentPane.add(apertureField);

        maxShiftField = new Field("Maximum time shift (ms):", null, 0, 0, 180);
        maxShiftField.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(maxShiftField, c);
        contentPane.add(maxShiftField);

        numTimeWindows = new Field("Number of Time Windows", null, 0, 0, 180);
        numTimeWindows.setColumns(6);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(numTimeWindows, c);
        contentPane.add(numTimeWindows);

        JButton okButton = new JButton("OK");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 10, 0);
        layout.setConstraints(okButton, c);
        contentPane.add(okButton);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton.addActionListener(l);


    }

    private void ok() {
        if (isComplete()) {
            dispose();
        } else
            JOptionPane.showMessageDialog(frame, imcompleteReason, "Error", JOptionPane.ERROR_MESSAGE);
    }

    private boolean isComplete() {
        boolean rtn = true;
        try {
            // A non-integer entry is ignored here: NWINS keeps its earlier value and the form
            // still counts as complete.
            NWINS = Integer.parseInt(numTimeWindows.getText());
        } catch (Exception e) {
        }

        try {
            String fileName = stackFile.getFileName();
            // Whitespace-only input such as "   " is stored as null, the same as no file chosen.
            if (fileName != null && fileName.trim().equals("")) fileName = null;

            // Values are written one at a time, so if a later field fails, the earlier ones are
            // already updated. For example, a bad maximum slowness still leaves the new file name
            // and minimum slowness stored.
            ProcessType.rsStackFile = fileName;
            ProcessType.rsMinSlow = Float.parseFloat(minSlowField.getText());
            ProcessType.rsMaxSlow = Float.parseFloat(maxSlowField.getText());
            // Aperture is parsed as a float and rounded, so "7.6" and "7.5" both store 8.
            ProcessType.rsAperture = Math.round(Float.parseFloat(apertureField.getText()));
            ProcessType.rsMaxShift = Float.parseFloat(maxShiftField.getText());
        } catch (Exception ex) {
            imcompleteReason = ex.getMessage();
            return false;
        }
        return rtn;

    }


    public float getFlatDepth() {
        float depth = 0;
        return depth;
    }

    /**
     * Reads the panel directly, so a blank name is returned as is rather than as null.
     */
    public String getStackFileName() {
        return stackFile.getFileName();
    }


}
