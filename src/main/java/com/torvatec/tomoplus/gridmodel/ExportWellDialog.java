/*
 * Samples vertical velocity columns from the grid held by a GridModelDoc at x positions the user
 * types, and writes them to a text file. The inner panel collects the input positions, optional
 * output positions, a file name and one of two formats. The Run button calls ok, which validates
 * and then calls exportWellVelocity, which hands the second format to exportWellVelocity2. Output
 * positions only replace the x written to the file; the grid column is always chosen from the
 * input position. Both writers read the grid as a flat array indexed row * columns + column, and
 * they disable Run and drive the status bar until a finally block restores both.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The outer dialog only lays out the panel and forwards its getters; all validation and writing
 * happen inside the panel.
 */
class ExportWellDialog extends Dialog {
    private ExportWellPanel exportWellPanel;
    private GridModelDoc doc;

    public ExportWellDialog(Frame parent, GridModelDoc doc) {
        super(parent, true);
        this.doc = doc;

        setTitle("Export Well Velocities");

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // Create the main panel
        exportWellPanel = new ExportWellPanel(this);

        // Place the main panel on the dialog
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        // One cell holds the whole panel, so these insets are the only margin between the form and
        // the dialog edge.
        c.insets = new Insets(0, 15, 10, 10);
        contentLayout.setConstraints(exportWellPanel, c);
        contentPane.add(exportWellPanel);
    }

    public String getWellPositions() {
        return exportWellPanel.getWellPositions();
    }

    /**
     * Returns null when the output field is blank, so callers can tell "keep input positions"
     * apart from a value.
     */
    public String getOutPoistion() {
        return exportWellPanel.getOutPoistion();
    }

    public String getWellFileName() {
        return exportWellPanel.getWellFileName();
    }

    /**
     * Returns 1 for the ASCII layout and 2 for the TorvaTec layout, following which radio button
     * is selected.
     */
    public int getTypeValue() {
        return exportWellPanel.getType();
    }

    class ExportWellPanel extends FormPanel {
        private Dialog dialog;
        private Frame frame;
        private FilePanel outputFilePanel;
        private JTextField inputField;
        private JTextField outField;
        private JRadioButton rBtn1;
        private JRadioButton rBtn2;
        private JLabel label1;
        private JLabel label2;
        private ActionPanel oKPanel;
        private StatusBar statusBar;


        public ExportWellPanel(Dialog parentDialog) {
            dialog = parentDialog;
            // frame is the parent for result and error messages from the export, while dialog is
            // the parent for the validation error in ok.
            frame = parentDialog.getParentFrame();

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            setLayout(layout);

            // Every component sits in column 0, and row is incremented once per component, so
            // insertion order is the vertical order on screen.
            int row = 0;
            label1 = new JLabel("Input Well Positions:");
            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.SOUTHWEST;
            constraints.insets = new Insets(5, 5, 5, 0);
            layout.setConstraints(label1, constraints);
            add(label1);

            this.inputField = new JTextField();
            inputField.setColumns(24);

            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(0, 5, 0, 0);
            layout.setConstraints(inputField, constraints);
            add(inputField);

            this.label2 = new JLabel("Output Well Positions *:");
            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.SOUTHWEST;
            constraints.insets = new Insets(5, 5, 5, 0);
            layout.setConstraints(label2, constraints);
            add(label2);

            this.outField = new JTextField();
            outField.setColumns(24);

            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.NORTHWEST;
            constraints.insets = new Insets(0, 5, 0, 0);
            layout.setConstraints(outField, constraints);
            add(outField);
            //required----------------------------------------------
            this.outputFilePanel = new FilePanel("Output Well Velocity File", "Output Well Velocity File", JFileChooser.SAVE_DIALOG, true, ".txt");
            outputFilePanel.setColumns(26);

            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.SOUTHWEST;
            constraints.insets = new Insets(10, 5, 0, 0);
            layout.setConstraints(outputFilePanel, constraints);
            add(outputFilePanel);

            // rBtn1 starts selected, so getType returns 1 until the user picks the TorvaTec
            // button; the ButtonGroup keeps the two exclusive.
            this.rBtn1 = new JRadioButton("ASCII (X Z V)", true);
            this.rBtn2 = new JRadioButton("TorvaTec Format");

            ButtonGroup group = new ButtonGroup();
            group.add(rBtn1);
            group.add(rBtn2);

            // These listeners only change the label hints; the ASCII writer parses the whole input
            // as one number, while the TorvaTec writer splits it on commas.
            ActionListener listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    label1.setText("Input Well Positions :");
                    label2.setText("Output Well Positions *:");

                }
            };
            rBtn1.addActionListener(listener);

            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    label1.setText("Input Well Positions : (x1, x2, x3 ....)");
                    label2.setText("Output Well Positions *: (x1, x2, x3 ....)");
                }
            };

            rBtn2.addActionListener(listener);

            JPanel rPanel = new JPanel();
            rPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            rPanel.add(rBtn1);
            rPanel.add(rBtn2);

            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 1;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.SOUTHWEST;
            constraints.insets = new Insets(10, 5, 0, 0);
            layout.setConstraints(rPanel, constraints);
            add(rPanel);

            this.oKPanel = new ActionPanel();

            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.CENTER;
            constraints.insets = new Insets(10, 10, 0, 10);

            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ok();
                }
            };

            oKPanel.getRunButton().addActionListener(listener);
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            };

            oKPanel.getCloseButton().addActionListener(listener);

            layout.setConstraints(oKPanel, constraints);
            add(oKPanel);

            // The status bar shows a text and progress fraction during export and is cleared in
            // each writer's finally block.
            this.statusBar = new StatusBar();

            constraints.gridx = 0;
            constraints.gridy = row++;
            constraints.weightx = 0;
            constraints.weighty = 0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.insets = new Insets(10, 0, 0, 0);
            layout.setConstraints(statusBar, constraints);
            add(statusBar);
        }

        public void cancel() {
            dialog.cancel();
        }

        /**
         * Runs the export directly inside the button's action handler, so the chosen writer
         * finishes before control returns.
         */
        private void ok() {
            if (!isComplete()) {
                JOptionPane.showMessageDialog(dialog, getIncompleteReason(), "Error",JOptionPane.ERROR_MESSAGE);
            } else {
                exportWellVelocity(getWellFileName(), getWellPositions(), getOutPoistion(), getType());
            }
        }

        public String getWellPositions() {
            return this.inputField.getText().trim();
        }

        public String getWellFileName() {
            return outputFilePanel.getFileName();
        }

        /**
         * Text is returned untrimmed unless it is entirely whitespace, which maps to null.
         */
        public String getOutPoistion() {
            String str = outField.getText();
            if (str != null && str.trim().length() == 0) {
                str = null;
            }
            return str;
        }

        /**
         * 1 selects the ASCII X Z V layout and 2 the TorvaTec layout. exportWellVelocity only
         * checks for 2, so any other value falls through to ASCII.
         */
        public int getType() {
            if (rBtn1.isSelected()) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Only the input positions and the output file are checked; output positions are optional
         * and their count is checked later by the TorvaTec writer. The failure text goes into
         * incompleteReason for ok to show.
         */
        public boolean isComplete() {
            String inputText = inputField.getText();
            if (inputText == null || inputText.trim().length() == 0) {
                this.incompleteReason = "Input Well positions is not defined\n";
                return false;
            } else if (!outputFilePanel.isComplete()) {
                String msg = "Output Well velocity file is not valid\n";
                this.incompleteReason = msg +
                        outputFilePanel.getIncompleteReason();
                return false;
            }
            return true;
        }

        private void exportWellVelocity(String wellFileName, String wellPositions, String outWellPositions, int type) {
            if(type==2){
                exportWellVelocity2(wellFileName, wellPositions,outWellPositions);
                return;
            }

            PrintWriter writer = null;
            try {
                // Disabled so Run cannot start a second export; the finally block re-enables it on
                // every path, including exceptions.
                oKPanel.getRunButton().setEnabled(false);
                FileOutputStream stream = new FileOutputStream(wellFileName);
                writer = new PrintWriter(stream);

                float x0 = doc.getXMin();
                float z0 = doc.getZMin();
                int nz = doc.getRows();
                int nx = doc.getColumns();
                float dx = doc.getCellWidth();
                float dz = doc.getCellHeight();
                float[] grid = doc.getGrid();

                // The whole input text must be a single number, so a comma list throws
                // NumberFormatException, which the catch below reports.
                float x = Float.parseFloat(wellPositions);
                // The cast truncates toward zero, so with x0 = 0 and dx = 10 a position of 25
                // selects column 2.
                int ix = (int) ((x - x0) / dx);
                if (x > doc.getXMax()) {
                    throw new IllegalArgumentException("Well position is outside the grid: " + x);
                }
                // An index of nx or more, as from a position at the far right edge, is clamped to
                // the last column.
                if (ix >= nx) ix = nx - 1;
                if (outWellPositions != null) {
                    x = Float.parseFloat(outWellPositions);
                }

                float process = 0;
                // Progress runs from 1/nz up to exactly 1; for nz = 4 it reports 0.25, 0.5, 0.75
                // and 1.0.
                for (int j = 0; j < nz; j++) {
                    process = (float) (j + 1) / nz;
                    if (process == 0) {
                        process = 0.01f;
                    }
                    statusBar.setProgressValue(process);
                    statusBar.setText("Exporting Well Velocities....");

                    // z is the centre of cell row j: with z0 = 0 and dz = 5, row 0 is written at
                    // 2.5 and row 1 at 7.5.
                    float z = z0 + (0.5f + j) * dz;
                    writer.println(x + "  " + z + "  " + grid[j * nx + ix]);
                }

                // PrintWriter does not throw on write failures, so checkError is the only way a
                // disk error reaches the catch block.
                writer.flush();
                if (writer.checkError()) {
                    throw new IOException("Failed to write " + wellFileName);
                }
                JOptionPane.showMessageDialog(frame, "Exporting Well Velocities has been completed.", "Info", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(frame, "Error to save well velocity.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            finally {
                if (writer != null) {
                    writer.close();
                }
                oKPanel.getRunButton().setEnabled(true);
                statusBar.setText("");
                statusBar.setProgressValue(0);
            }
        }

        /**
         * TorvaTec layout: a first line with the well count, then for each well a header line
         * followed by two lines per cell, forming a step-shaped velocity profile.
         */
        private void exportWellVelocity2(String wellFileName, String wellPositions, String outWellPositions) {
            StringTokenizer outTokenizer=null;
            PrintWriter writer=null;
            try {
                oKPanel.getRunButton().setEnabled(false);
                // StringTokenizer treats consecutive commas as one delimiter, so empty entries are
                // skipped rather than counted.
                StringTokenizer inTokenizer = new StringTokenizer(wellPositions, ",");

                int numWell = inTokenizer.countTokens();
                int numWell2=numWell;
                // With no output positions numWell2 stays equal to numWell, so the count check
                // only bites when both lists are given.
                if(outWellPositions!=null){
                    outTokenizer = new StringTokenizer(outWellPositions, ",");
                    numWell2 = outTokenizer.countTokens();
                }
                if (numWell != numWell2) {
                    String msg="Error: the number of input positions and output positions are not same.";
                    JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
                    // Returning here still runs the finally block, which restores the button; no
                    // file has been created yet.
                    return;
                }

                FileOutputStream stream = new FileOutputStream(wellFileName);
                writer = new PrintWriter(stream);
                // The file starts with the well count on its own line, before any per-well header.
                writer.println("" + numWell);
                
                float x0 = doc.getXMin();
                float z0 = doc.getZMin();
                int nz = doc.getRows();
                int nx = doc.getColumns();
                float dx = doc.getCellWidth();
                float dz = doc.getCellHeight();
                float[] grid = doc.getGrid();

                // The threshold depends on the document's distance unit: unit value 1 selects 340,
                // any other value selects 1115.5.
                float airVel=0;
                if(doc.getDistanceUnit().getValue()==1){
                    airVel=340;
                }
                else{
                    airVel=1115.5f;
                }

                StringBuffer buffer= new StringBuffer();
                float process = 0;
                for(int i=0;i<numWell;i++){
                    // Progress advances once per well; with 3 wells it reports about 0.33, 0.67
                    // and 1.0.
                    process = (float) (i + 1) / numWell;
                    if (process == 0) {
                        process = 0.01f;
                    }
                    statusBar.setProgressValue(process);
                    statusBar.setText("Exporting Well Velocities....");

                    // Tokens are consumed in step with the loop, and the count check above keeps
                    // nextToken from running out on either list.
                    float x = Float.parseFloat(inTokenizer.nextToken());
                    int ix = (int) ((x - x0) / dx);
                    if (x > doc.getXMax()) {
                        throw new IllegalArgumentException("Well position is outside the grid: " + x);
                    }
                    if (ix >= nx) ix = nx - 1;
                    if (outWellPositions != null) {
                        x = Float.parseFloat(outTokenizer.nextToken());
                    }

                    // jj becomes the first row whose velocity exceeds the threshold; with column
                    // values 300, 330, 1500, 2000 and threshold 340, jj is 2. If no row exceeds
                    // it, jj stays 0 and the whole column is exported.
                    int jj=0;
                    for(int j=0;j<nz;j++){
                        if(grid[j*nx+ix]>airVel){
                            jj=j;
                            break;
                        }
                    }
                    // The header depth is the top edge of row jj, not its centre, and np counts
                    // the lines that follow: with nz = 4 and jj = 2 it is 4.
                    float z = z0 + jj*dz;
                    int np=(nz-jj)*2;
                    // One buffer is cleared and reused for each line, and doc.addString places x,
                    // depth and value at offsets 0, 13 and 31.
                    buffer.delete(0, buffer.length());
                    doc.addString(buffer, 0, x);
                    doc.addString(buffer, 13, z);
                    doc.addString(buffer, 31, np);

                    writer.println(buffer.toString());

                    for(int j=jj;j<nz;j++){
                        float v = grid[j*nx+ix];
                        // Depths restart at 0 at row jj, and each cell writes its top and bottom
                        // depth with the same velocity. With dz = 5 and jj = 2, row 2 gives 0 and
                        // 5 and row 3 gives 5 and 10, which forms the step profile.
                        z = (j-jj)*dz;

                        buffer.delete(0, buffer.length());
                        doc.addString(buffer, 0, x);
                        doc.addString(buffer, 13, z);
                        doc.addString(buffer, 31, v);
                        writer.println(buffer.toString());

                        z += dz;
                        buffer.delete(0, buffer.length());
                        doc.addString(buffer, 0, x);
                        doc.addString(buffer, 13, z);
                        doc.addString(buffer, 31, v);
                        writer.println(buffer.toString());
                    }
                }

                // Flush before checkError so that buffered output is written and any failure is
                // recorded before success is reported.
                writer.flush();
                if (writer.checkError()) {
                    throw new IOException("Failed to write " + wellFileName);
                }
                JOptionPane.showMessageDialog(frame, "Exporting Well Velocities has been completed.", "Info", JOptionPane.INFORMATION_MESSAGE);
            } catch (Exception e) {
                Debug.printStackTrace(e);
                JOptionPane.showMessageDialog(frame, "Error to save well velocity.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            finally {
                if (writer != null) {
                    writer.close();
                }
                oKPanel.getRunButton().setEnabled(true);
                statusBar.setText("");
                statusBar.setProgressValue(0);
            }
        }
    }
}
