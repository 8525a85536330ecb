/*
 * Non-modal dialog that builds a velocity model whose top part is a mirror image of the input
 * model below a chosen depth. The user gives an input model, a reference depth, a thickness above
 * that depth and an output file. Apply validates these and starts a MegerTask thread, which calls
 * saclingSegyFile and reports the outcome in a message box. saclingSegyFile loads the model
 * through GridModelDoc, checks the depths against its range, and writes a grid whose rows above
 * the reference depth sample the model at depths reflected about it.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.framework.StatusBar;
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
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Project : Tomo+
 * Module  : MirrorModelDialog
 */
public class MirrorModelDialog extends JDialog {
    private FilePanel inFile;
    private FilePanel outFile;
    private Field reference;
    private Field thickness;
    private Frame frame;
    private StatusBar statusBar;
    private com.torvatec.gui.util.ActionPanel action;
    /**
     * The worker thread; it is null before the first Apply, and ok uses it to refuse a second
     * start while one is alive.
     */
    private MegerTask task;

    /**
     * Default Constructor
     *
     * @param frame a  Frame parent to this dialog.
     */
    public MirrorModelDialog(Frame frame) {

        // false makes the dialog non-modal, so the parent frame stays usable while a task runs.
        super(frame, false);  //parent frame non modal
        setTitle("Create Mirror Model");
        this.frame = frame;
        init();
    }

    /**
     * Initialize the MirrorModelDialog.
     */
    private void init() {

        // Three rows are stacked in one column: the input fields at gridy 0, the Apply/Close
        // buttons at gridy 1 and the status bar at gridy 2.
        Container contentPane = getContentPane();

		/* create GridBagLayout manager */
        GridBagLayout contentLayout = new GridBagLayout();

		/* create a general GridBagConstraints */
        GridBagConstraints c = new GridBagConstraints();

		/* set layout manager */
        contentPane.setLayout(contentLayout);

		/* create input panel */
        JPanel input = createInputPanel();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(input, c);
        contentPane.add(input);

		/* create action panel */
        action = new com.torvatec.gui.util.ActionPanel("Apply", "Close", true);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(action, c);
        contentPane.add(action);


		/* set up listener for action panel buttons */
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        // Apply runs ok() and Close runs cancel().
        action.getOkButton().addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        action.getCancelButton().addActionListener(l);

		/* create status bar */
        statusBar = new StatusBar();

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);

        contentLayout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
    }

    /**
     * Method when the "OK" button is pressed.
     */
    private void ok() {
        // Ignores Apply while an earlier task is still running; the button also stays disabled
        // until that task's finally block enables it again.
        if (task != null && task.isAlive()) return;

        if (!isComplete()) {
            return;
        }
        task = new MegerTask();

        action.getOkButton().setEnabled(false);
        task.start();
    }

    /**
     * Method when the "Cancel" button is pressed.
     */
    private void cancel() {
        setVisible(false);
        dispose();
    }

    /**
     * Checks if input is complete.
     *
     * @return true if input is complete, otherwise false.
     */
    private boolean isComplete() {

        // A null name from either file panel is treated as no file chosen.
        if ((getInFileName() == null) || (getOutFileName() == null)) {
            String msg = "The input is incomplete. \n\n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The values are parsed here only as a check. An empty or non-numeric field makes
        // Float.parseFloat throw, so the thickness, which starts blank, must be typed in before
        // Apply proceeds.
        try {
            getRef();
            getThick();
        } catch (Exception e) {
            String msg = "The input is incomplete. \n\n";
            JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Runs the file creation off the event thread, and its messages are parented to the frame
     * rather than to the dialog.
     */
    private class MegerTask extends Thread {
        /**
         * Run Method
         */
        public void run() {
            try {

                saclingSegyFile();

                JOptionPane.showMessageDialog(frame,
                        "Creating Mirror Model has been compelted", "Info", JOptionPane.INFORMATION_MESSAGE);

            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(frame,
                        "Error: To Sort SEGY File\n"
                                + e.toString(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            } finally {
                // Runs after success or failure, enabling Apply again and clearing the status text
                // and progress.
                action.getOkButton().setEnabled(true);
                statusBar.setText("");
                statusBar.setProgressValue((float) 0);
            }
        }
    }

    /*****************************************************************************
     * Create mirror model                                                 *
     ****************************************************************************/
    private void saclingSegyFile() throws Exception {

        String inModel = getInFileName();
        String outModel = getOutFileName();
        float refDepth = getRef();
        float topThick = getThick();

        GridModelDoc doc = new GridModelDoc(inModel);
        // Loads the grid so that the dimension getters and getVelocity below have data.
        doc.getGrid();

        int nx = doc.getColumns();
        int nz = doc.getRows();
        float x0 = doc.getXMin();
        float z0 = doc.getZMin();
        float dx = doc.getCellWidth();
        float dz = doc.getCellHeight();
        int iunit = doc.getUnit();

        // The reference depth must lie between the first node depth z0 and the last node depth
        // z0+(nz-1)*dz.
        if ((refDepth < z0) || (refDepth > z0 + nz * dz - dz)) {
            throw (new Exception("The Mirror Reference Depth is out of model depth range."));
        }
        // The thickness may not exceed the distance from the reference depth down to the last
        // node, because the mirrored rows read from that interval.
        if (topThick > z0 + nz * dz - dz - refDepth) {
            throw (new Exception("The Mirror Thickness is out of model depth range."));
        }
        // Output depth runs from zz0=refDepth-topThick down to the last node depth. Example: z0=0,
        // nz=11, dz=10 gives a last depth of 100; with refDepth=20 and topThick=30,
        // nzz=round((30+100-20)/10)=11 rows and zz0=-10.
        int nzz = Math.round((topThick + z0 + nz * dz - dz - refDepth) / dz);
        float zz0 = refDepth - topThick;

        FileOutputStream fos = new FileOutputStream(outModel);
        PrintWriter writer = new PrintWriter(fos);
        // The header keeps the input's nx, dx, dz, x0 and unit, and changes only the row count and
        // top depth.
        writer.println(nx + "  " + nzz + "  " + dx + "  " + dz + "  " + x0 + "  " + zz0 + "  " + iunit);

        float process = 0;
        for (int iz = 0; iz < nzz; iz++) {

            // Fraction of rows done, from 1/nzz on the first row up to 1.0 on the last.
            process = (iz + 1.0f) / nzz;
            if (process == 0) {
                process = (float) 0.01;
            }
            statusBar.setText("Creating Mirror Model....");
            statusBar.setProgressValue(process);

            int k = 0;
            // Samples are taken at cell centres; in the example, row 0 lies at -5 and row 3 at 25.
            float zz = (iz + 0.5f) * dz + zz0;
            // depths above the reference are mirrored below it
            if (zz < refDepth) {
                // Reflection about refDepth: depth -5 with refDepth 20 reads the model at 45, so
                // the top topThick of the output repeats the band just below the reference in
                // reverse order.
                zz = 2.0f * refDepth - zz;
            }
            for (int ix = 0; ix < nx; ix++) {
                float xx = (ix + 0.5f) * dx + x0;

                // getVelocity is queried with coordinates rather than indices, at the centre of
                // column ix.
                writer.print("  " + doc.getVelocity(xx, zz));

                k++;
                // Six values per text line; a short final line is closed below, so each row starts
                // on a new line.
                if (k == 6) {
                    k = 0;
                    writer.println(" ");
                }
            }
            if (k > 0) {
                writer.println(" ");
            }
        }
        // Closing the PrintWriter flushes its buffered text and also closes fos.
        writer.close();
        fos.close();
    }

    /**
     * Update the statusBar.
     *
     * @param i the number of Processed.
     * @param n the total number of process.
     */
    private void updateStatusBar(long i, long n) {

        // Divides in double so that the result is a fraction rather than an integer quotient.
        float f = (float) ((double) i / (double) n);

        statusBar.setProgressValue(f);
    }

    /**
     * Update the statusBar.
     *
     * @param msg the message displaied on statusbar
     */
    private void updateStatusBar(String msg) {

        statusBar.setText(msg);
    }

    /**
     * Create the input panel.
     *
     * @return the input JPanel object.
     */
    private JPanel createInputPanel() {

        JPanel input = new JPanel();

		/* create GridBagLayout manager */

        GridBagLayout layout = new GridBagLayout();

        GridBagConstraints c = new GridBagConstraints();

		/* set layout manager */

        input.setLayout(layout);

        // row advances after each component, so the fields stack vertically in the order input
        // file, reference depth, thickness, output file.
        int row = 0;

		/* define the input velocity model file panel */

        inFile = new FilePanel("Input Velocity Model File", "Input Velocity Model File",
                FileDialog.LOAD, true, "*.mdl");

        inFile.setColumns(36);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        layout.setConstraints(inFile, c);
        input.add(inFile);

        //Mirror reference depth
        reference = new Field("Mirror Reference Depth", "", 0, 160);

        // The reference depth starts at 0, while the thickness field is left empty.
        reference.setText("0");

        reference.setColumns(6);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // The same constraints object is reused, so these insets carry over to later fields; the
        // first panel keeps the default zero insets.
        c.insets = new Insets(10, 0, 0, 0);

        layout.setConstraints(reference, c);
        input.add(reference);

        //Mirror model Thickness
        thickness = new Field("Thickness of the Top Mirror Model", "", 0, 160);

        thickness.setColumns(6);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);

        layout.setConstraints(thickness, c);
        input.add(thickness);

        //Out Model File
        outFile = new FilePanel("Output Velocity Model File", "Output Velocity Model File",
                FileDialog.SAVE, true, "*.mdl");
        outFile.setColumns(36);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 0, 0, 0);

        layout.setConstraints(outFile, c);
        input.add(outFile);

        return input;
    }

    /**
     * @return string path of input velocity model file.
     */
    private String getInFileName() {

        return inFile.getFileName();
    }

    /**
     * @return string path of output velocity model file
     */
    private String getOutFileName() {

        return outFile.getFileName();
    }

    /**
     * @return value of the Mirror Reference Depth
     */

    private float getRef() throws Exception {
        return Float.parseFloat(reference.getText());
    }

    //@return value of the Thickness of the Top Mirror Model.

    private float getThick() throws Exception {
        return Float.parseFloat(thickness.getText());
    }
}
