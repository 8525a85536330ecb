/*
 * Exports the shot and receiver statics held by a GeomDoc to a fixed-column text file, and can
 * first fill missing statics by interpolation. The dialog collects an output file name, an
 * interpolation switch and DX/DY cell sizes. Apply checks these in ok(), which starts one of two
 * worker threads and ignores further clicks while the previous one is alive. RunTask writes the
 * defined statics at once. RunInterpolationTask triangulates the defined points onto a DX by DY
 * grid, stores grid values in the undefined entries of app's shot and receiver tables, and then
 * writes. Both paths end in write(), which lays out each row with addString and reports progress
 * on the status bar.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.delaunaytriangulation.BuildLayerFromPoints;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ExportStaticsDialog extends JDialog {

    private static final long serialVersionUID = 1111111L;
    /**
     * Document whose shotData, receiverData, headerData and frame the worker threads read;
     * interpolation also changes its shot and receiver statics.
     */
    GeomDoc app;

    // Input/Output
    FilePanel outputPanel;

    /**
     * Interpolation cell size along X, in the units of headerData's X range. It is enabled only
     * while intpo is checked, and ok() parses it only then.
     */
    JTextField dx;
    JTextField dy;

    // status bar
    StatusBar statusBar;

    // options

    JCheckBox intpo;

    /**
     * Last worker thread started by ok(); while it is alive, further Apply clicks are ignored.
     * close() does not stop it.
     */
    Thread running;

    public ExportStaticsDialog(Frame frame, GeomDoc app) {
        // Non-modal, so the dialog stays usable while a worker thread runs.
        super(frame, false);

        this.setTitle("Export Statics File");
        this.app = app;
        init();
        pack();
    }

    private void init() {

        Container contentPane = this.getContentPane();

        // Every component uses gridx 0. Components on the same row sit side by side only because
        // of their left insets (10, 120, 150, 220, 250), so changing widths or insets can make
        // them overlap.
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(layout);

        // The suggested extension follows FileNameManager.is3D, but write() picks the 2D or 3D
        // column layout from the extension actually chosen.
        outputPanel = new FilePanel("Output Statics File",
                "Output Statics File", FileDialog.SAVE, true,
                FileNameManager.is3D ? "*.3sts" : "*.sts");

        int row = 0;
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(outputPanel, c);
        contentPane.add(outputPanel);
        outputPanel.setColumns(30);

        intpo = new JCheckBox("Interpolation", false);
        c.gridx = 0;
        // row is not advanced here, so the checkbox, both labels and both text fields share one
        // grid row.
        c.gridy = row;
        c.weightx = 1.0f;
        c.weighty = 1.0f;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(intpo, c);
        contentPane.add(intpo);
        intpo.addActionListener(new ActionListener() {

            // Toggling the checkbox enables or disables DX/DY. When it is switched on, both fields
            // are filled with half the receiver spacing, truncated to an integer first: spacing
            // 55.0 gives 55, then 27. A spacing below 1 truncates to 0 and leaves the fields
            // unchanged.
            public void actionPerformed(ActionEvent event) {
                JCheckBox c = (JCheckBox) event.getSource();
                dy.setEnabled(c.isSelected());
                dx.setEnabled(c.isSelected());
                if (c.isSelected() && app != null && app.headerData != null) {
                    int sp = (int) app.headerData.receiverSpacing;
                    if (sp > 0) {
                        dx.setText(Integer.toString(sp / 2));
                        dy.setText(Integer.toString(sp / 2));
                    }
                }
            }
        });


        JLabel text = new JLabel(" DX ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 120, 0, 10);
        layout.setConstraints(text, c);
        contentPane.add(text);

        dx = new JTextField("", 5);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 150, 0, 10);
        layout.setConstraints(dx, c);
        contentPane.add(dx);
        dx.setEnabled(false);

        text = new JLabel(" DY ");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 220, 0, 10);
        layout.setConstraints(text, c);
        contentPane.add(text);

        dy = new JTextField("", 5);
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 250, 0, 10);
        layout.setConstraints(dy, c);
        contentPane.add(dy);
        dy.setEnabled(false);

        JButton okButton = new JButton("Apply");
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        // Left insets of -75 and +75 push Apply and Close to either side of the shared centered
        // cell.
        c.insets = new Insets(20, -75, 0, 0);
        layout.setConstraints(okButton, c);
        contentPane.add(okButton);

        JButton close = new JButton("Close");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 75, 0, 0);
        layout.setConstraints(close, c);
        contentPane.add(close);

        // Init status bar
        statusBar = new StatusBar();
        c.gridx = 0;
        row++;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);

        ActionListener l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        okButton.addActionListener(l);

        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        close.addActionListener(l);

    }

    /**
     * Checks the inputs on the event thread, then hands the export to a worker thread. rx and ry
     * stay -1 when interpolation is off, and RunTask never reads them.
     */
    private void ok() {
        String fileName = null;

        int rx = -1;
        int ry = -1;


        try {
            String err = "Error: Output Statics File is invalid  \n";
            fileName = outputPanel.getFileName();
            if (fileName == null || fileName.trim().length() == 0) {
                throw new Exception(err);
            }

            err = "Error: Space Point is invalid \n";
            // dx/dy are enabled exactly when intpo is selected, so they are parsed only for
            // interpolation. Non-numeric text throws NumberFormatException, and its own message is
            // shown instead of err.
            if (dx.isEnabled()) {
                rx = Integer.parseInt(dx.getText().trim());
            }
            if (dy.isEnabled()) {
                ry = Integer.parseInt(dy.getText().trim());
            }
            // Cell sizes must be positive because RunInterpolationTask divides the coordinate
            // range and each point's offset by them.
            if (intpo.isSelected() && (rx <= 0 || ry <= 0)) {
                throw new Exception(err);
            }

        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Returns silently while an earlier export is still running, so only one worker runs at a
        // time.
        if (running != null && running.isAlive()) {
            return;
        }
        if (intpo.isSelected()) {
            RunInterpolationTask task = new RunInterpolationTask(fileName, rx, ry);
            running = task;
            task.start();
        } else {
            RunTask task = new RunTask(fileName);
            running = task;
            task.start();
        }


    }

    /**
     * Exports without interpolation. Entries whose statics are NaN or whose kill flag is 1 are
     * skipped, and each one is subtracted from the count so the header matches the rows written.
     */
    class RunTask extends Thread {

        String fileName;

        public RunTask(String fileName) {
            this.fileName = fileName;

        }

        @Override
        public void run() {
            GeomUniqueData[] sd = app.shotData;
            int ns = sd.length;
            for (int i = 0; i < sd.length; i++) {
                if (Float.isNaN(sd[i].getStatics()) || sd[i].kill == 1) {
                    ns--;
                }
            }
            sd = app.receiverData;
            int nr = sd.length;
            for (int i = 0; i < sd.length; i++) {
                if (Float.isNaN(sd[i].getStatics()) || sd[i].kill == 1) {
                    nr--;
                }
            }

            // Refuses to export when either table has no usable entry, for example when every
            // receiver is killed.
            if (ns == 0 || nr == 0) {
                JOptionPane.showMessageDialog(app.frame,
                        "There are no defined statics for GEOM Table.");
                return;
            }

            write(fileName, app.shotData, ns, app.receiverData, nr);
        }
    }

    /**
     * Writes a header line with the shot and receiver counts, then one row per usable shot, then
     * one row per usable receiver. Each field starts at a multiple of 15 columns: id, X, Y (only
     * for .3sts names), Z, statics, then two 0.0 fields. ns and nr are written as given and must
     * equal the rows the loops emit. Any failure while opening or writing only shows a generic
     * message.
     */
    private void write(String fileName, GeomUniqueData[] sd, int ns, GeomUniqueData[] rd, int nr) {

        statusBar.setText(" Waiting");

        // The layout follows the file name, not FileNameManager.is3D. A .3sts file gets the extra
        // Y column, which shifts Z and every later field right by 15 columns.
        boolean is3d = fileName.endsWith(".3sts");

        // Grouping is off so large values print without separators, and statics keep at most three
        // decimals: 12.34567 prints as 12.346.
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(3);

        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(
                    new FileWriter(fileName)));

            writer.println(ns + "  " + nr);
            int pos = 0;

            for (int is = 0; is < sd.length; is++) {
                // Shots fill the first half of the progress bar and receivers the second: shot 2
                // of 4 shows 0.25.
                statusBar.setProgressValue(0.5f * ((is + 1.0f) / sd.length));

                GeomUniqueData p = sd[is];

                if (Float.isNaN(p.getStatics()) || p.kill == 1) {
                    continue;
                }

                // Rounds to two decimals: 1234.567 becomes 123456.7, rounds to 123457, and divides
                // back to 1234.57. The float is then appended as Java's default float text.
                float x = Math.round(p.x * 100f) / 100f;
                float z = Math.round(p.z * 100f) / 100f;

                StringBuffer buffer = new StringBuffer();
                pos = 0;
                addString(buffer, pos).append(p.id);
                pos += 15;
                addString(buffer, pos).append(x);
                pos += 15;
                if (is3d) {
                    addString(buffer, pos).append(Math.round(p.y * 100f) / 100f);
                    pos += 15;
                }

                addString(buffer, pos).append(z);
                pos += 15;
                addString(buffer, pos).append(df.format(p.getStatics()));
                pos += 15;
                addString(buffer, pos).append(0.0f);
                pos += 15;
                addString(buffer, pos).append(0.0f);
                writer.println(buffer.toString());
            }

            // Receiver rows follow the ns shot rows in the same format, so only their position
            // separates the two tables.
            for (int ir = 0; ir < rd.length; ir++) {
                statusBar.setProgressValue(0.5f + 0.5f
                        * ((ir + 1.0f) / rd.length));
                GeomUniqueData p = rd[ir];

                if (Float.isNaN(p.getStatics()) || p.kill == 1) {
                    continue;
                }

                float x = Math.round(p.x * 100f) / 100f;
                float z = Math.round(p.z * 100f) / 100f;

                StringBuffer buffer = new StringBuffer();
                pos = 0;
                addString(buffer, pos).append(p.id);
                pos += 15;
                addString(buffer, pos).append(x);
                pos += 15;
                if (is3d) {
                    addString(buffer, pos).append(Math.round(p.y * 100f) / 100f);
                    pos += 15;
                }

                addString(buffer, pos).append(z);
                pos += 15;
                addString(buffer, pos).append(df.format(p.getStatics()));
                pos += 15;
                addString(buffer, pos).append(0.0f);
                pos += 15;
                addString(buffer, pos).append(0.0f);
                writer.println(buffer.toString());
            }
            writer.flush();
            writer.close();

            JOptionPane.showMessageDialog(app.frame,
                    "Exporting statics has been completed.");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(app.frame,
                    "There is error in exporting statics.");
        }

        // Runs after both success and failure, resetting the bar for the next export.
        statusBar.setText(" complete");
        statusBar.setProgressValue(0);

    }

    // Pads the buffer with spaces up to the given column.
    private StringBuffer addString(StringBuffer buffer, int offset) {
        // If the buffer already reaches past offset, for example a 17-character id before the
        // field at column 15, size is negative and nothing is added. The next field then follows
        // directly, with no space between.
        int size = offset - buffer.length();
        for (int j = 0; j < size; j++) {
            buffer.append(" ");
        }
        return buffer;
    }

    /**
     * Exports after filling missing statics from a triangulation that BuildLayerFromPoints builds
     * from the usable points. The triangulation is sampled on a grid of cellX by cellY cells over
     * headerData's X/Y range. Filled values are stored back into app's tables, so they stay after
     * the export.
     */
    class RunInterpolationTask extends Thread {

        String fileName;
        int cellX;
        int cellY;

        public RunInterpolationTask(String fileName, int dx, int dy) {
            this.fileName = fileName;
            this.cellX = dx;
            this.cellY = dy;
        }

        @Override
        public void run() {
            GeomUniqueData[] sd = app.shotData;
            int ns = sd.length;
            for (int i = 0; i < sd.length; i++) {
                if (Float.isNaN(sd[i].getStatics()) || sd[i].kill == 1) {
                    ns--;
                }
            }
            sd = app.receiverData;
            int nr = sd.length;
            for (int i = 0; i < sd.length; i++) {
                if (Float.isNaN(sd[i].getStatics()) || sd[i].kill == 1) {
                    nr--;
                }
            }

            if (ns == 0 || nr == 0) {
                JOptionPane.showMessageDialog(app.frame,
                        "There are no defined statics for GEOM Table.");
                return;
            }

            // Killed entries also lower the counts, so any killed entry sends the export into the
            // interpolation branch even when no statics are NaN. The file is written directly only
            // when nothing is skipped.
            if (ns == app.shotData.length && nr == app.receiverData.length) {
                write(fileName, app.shotData, ns, app.receiverData, nr);
                Debug.printMessage("No interpolation needed.");
            } else {
                BuildLayerFromPoints build = new BuildLayerFromPoints(null);
                // Sized to exactly the ns usable shots, which the following loop fills in order
                // using i.
                float[][] gridData = new float[ns][3];



                int i = 0;
                // nx is the number of cellX-wide columns spanning minimumX to maximumX: a
                // 1000-wide range with cellX 25 gives 40. ceil adds a column for any leftover
                // part, and ny does the same along Y.
                int nx = (int) Math.ceil(
                        (app.headerData.maximumX - app.headerData.minimumX) / cellX);
                int ny = (int) Math.ceil(
                        (app.headerData.maximumY - app.headerData.minimumY) / cellY);
                float[][] staticShot = null;

                statusBar.setText(" Interpolating (nx=" + nx + ")");
                statusBar.setProgressValue(0.1f);

                // The shot surface is built only when some shot was skipped. Otherwise staticShot
                // stays null and is never read, because the shot fill loop below has the same
                // guard.
                if (ns != app.shotData.length) {
                    for (int ip = 0; ip < app.shotData.length; ip++) {
                        if (Float.isNaN(app.shotData[ip].getStatics()) || app.shotData[ip].kill == 1) {
                            continue;
                        }
                        gridData[i][0] = app.shotData[ip].x;
                        gridData[i][1] = app.shotData[ip].y;
                        gridData[i][2] = app.shotData[ip].getStatics();
                        i++;
                    }


                    // Each row holds x, y and statics, so the surface interpolates statics over
                    // map position.
                    build.buildTriangulation(gridData, gridData.length);

                    staticShot = build.getSurface(nx, ny, app.headerData.minimumX,
                            app.headerData.minimumY, cellX, cellY);
                }


                // Receiver
                statusBar.setText(" Interpolating receiver table");
                statusBar.setProgressValue(0.3f);
                // Receivers are always triangulated in this branch, even when every receiver is
                // usable, because the branch may have been entered for shots alone.
                gridData = new float[nr][3];
                i = 0;
                for (int ip = 0; ip < app.receiverData.length; ip++) {
                    if (Float.isNaN(app.receiverData[ip].getStatics()) || app.receiverData[ip].kill == 1) {
                        continue;
                    }
                    gridData[i][0] = app.receiverData[ip].x;
                    gridData[i][1] = app.receiverData[ip].y;
                    gridData[i][2] = app.receiverData[ip].getStatics();
                    i++;
                }

                build.buildTriangulation(gridData, gridData.length);
                float[][] staticRecv = build.getSurface(nx, ny, app.headerData.minimumX,
                        app.headerData.minimumY, cellX, cellY);
                gridData = null;




                statusBar.setText(" writing output");
                statusBar.setProgressValue(0.5f);


                if (ns != app.shotData.length) {
                    for (int ip = 0; ip < app.shotData.length; ip++) {
                        // The NaN test is inverted from the collection loop. Only shots that have
                        // NaN statics and are not killed get a value, taken from the cell that
                        // contains them.
                        if (!Float.isNaN(app.shotData[ip].getStatics()) || app.shotData[ip].kill == 1) {
                            continue;
                        }
                        // Cell indices come from truncating the offset from the grid origin: x
                        // 1037.5 with minimumX 1000 and cellX 25 gives 1.5, so column 1. The
                        // surface is read as [y cell][x cell].
                        float ix = (app.shotData[ip].x - app.headerData.minimumX) / cellX;
                        float iy = (app.shotData[ip].y - app.headerData.minimumY) / cellY;
                        app.shotData[ip].setStatics(staticShot[(int) iy][(int) ix]);
                        // Each filled entry now counts as usable, so ns grows to match the rows
                        // write() will emit.
                        ns++;
                    }
                }

                staticShot = null;
                statusBar.setProgressValue(0.7f);

                for (int ip = 0; ip < app.receiverData.length; ip++) {
                    if (!Float.isNaN(app.receiverData[ip].getStatics()) || app.receiverData[ip].kill == 1) {
                        continue;
                    }
                    float ix = (app.receiverData[ip].x - app.headerData.minimumX) / cellX;
                    float iy = (app.receiverData[ip].y - app.headerData.minimumY) / cellY;
                    app.receiverData[ip].setStatics(staticRecv[(int) iy][(int) ix]);
                    // Same bookkeeping for receivers, so nr matches the receiver rows written.
                    nr++;
                }

                staticRecv = null;
                statusBar.setProgressValue(0.9f);

                // write() applies its own skip rule again, so the newly filled entries are now
                // written and killed ones are still left out.
                write(fileName, app.shotData, ns, app.receiverData, nr);



            }

            statusBar.setText(" complete");

        }
    }

    /**
     * Hides and releases the dialog. An export thread that is running keeps going and still
     * updates this dialog's status bar.
     */
    private void close() {
        this.setVisible(false);
        this.dispose();
    }
}
