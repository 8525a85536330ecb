/*
 * Shows a non-modal dialog that summarizes the project's binning parameters and lets the user
 * choose which gather index files to build, each with an optional super-bin version. The
 * constructor first works out availability flags from app.parms and the receiver map. It then
 * builds the labels and check boxes, enables the boxes from those flags, and adds listeners so
 * that a super box is enabled only while its base box is checked and super binning is valid. Apply
 * hands the work to a background thread, which runs the chosen builders in a fixed order and
 * reports their counts in one summary message.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class BuildIndexDialog extends JDialog {

    private GeometryMapApp app;

    private JCheckBox cmpBox;
    private JCheckBox supercmpBox;
    private JCheckBox cagBox;
    private JCheckBox supercagBox;
    private JCheckBox cogBox;
    private JCheckBox supercogBox;
    private JCheckBox csgBox;
    private JCheckBox supercsgBox;
    private JCheckBox crgBox;
    private JCheckBox supercrgBox;

    private JButton okButton;

    /**
     * True when both bin sizes are positive; every index option and the bin summary values depend
     * on it.
     */
    private boolean binOK;
    /**
     * Bin sizes are valid and the super bin counts ncx and ncy are positive; every super box
     * depends on this flag.
     */
    private boolean superBinOK;

    private boolean cmpOK;
    /**
     * Azimuth and offset gathers also need their parameter ranges to start at zero or above with a
     * positive upper bound, and they need a non-empty receiver map.
     */
    private boolean cagOK;
    private boolean cogOK;

    BuildIndexDialog(GeometryMapApp app) {
        // false makes the dialog non-modal, so the main window stays usable while it is open.
        super(app, false);

        setTitle("Build Index File");
        this.app = app;

        // setOk must run before init because setMessage reads the flags. init must run before
        // setAction because setAction uses the check boxes that init creates.
        setOk();

        init();
        setAction();

        // Closing from the title bar goes through close, so it disposes the dialog the same way as
        // the Close button.
        WindowListener listener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        };

        addWindowListener(listener);

        pack();
        setResizable(false);
    }

    /**
     * Works out availability from the parameters as they are now; it runs only from the
     * constructor, so later parameter edits take effect only in a new dialog.
     */
    private void setOk() {
        binOK = app.parms.dx > 0 && app.parms.dy > 0;
        superBinOK = (binOK && app.parms.ncx > 0 && app.parms.ncy > 0);

        cmpOK = binOK;
        cagOK = binOK && (app.parms.a1 >= 0 && app.parms.a2 > 0);
        cogOK = binOK && (app.parms.o1 >= 0 && app.parms.o2 > 0);

        // Without receivers, azimuth and offset gathers stay disabled even when their parameter
        // ranges are valid.
        if (app.doc.receiverMap.size() == 0) {
            cagOK = false;
            cogOK = false;
        }
    }

    /**
     * Builds a two-column grid of caption and value labels. A value is left blank when its flag is
     * false, so the row still appears. gridy advances only after the value label, which keeps both
     * labels of a row on the same line.
     */
    private JPanel setMessage() {
        JPanel contentPane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        int row = 0;
        c.gridx = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);

        String msg = null;
        JLabel label = null;

        msg = "Original Geometry : ";
        label = new JLabel(msg);
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);

        msg = "Bin Size :  ";
        label = new JLabel(msg);
        c.gridx = 0;
        c.gridwidth = 1;
        c.gridy = row;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        if (binOK) {
            msg = "DX=" + app.parms.dx;
            // The Y value appears only in 3D projects; a 2D project shows just the X part.
            if (FileNameManager.is3D) msg += "  DY=" + app.parms.dy;
        } else {
            msg = "";
        }

        label = new JLabel(msg);
        c.gridx = 1;
        c.gridy = row++;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        msg = "Bin Numbers :  ";
        label = new JLabel(msg);
        c.gridx = 0;
        c.gridy = row;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);


        if (binOK) {
            msg = "MX=" + app.parms.nx;
            if (FileNameManager.is3D) msg += "  MY=" + app.parms.ny;
        } else {
            msg = "";
        }

        label = new JLabel(msg);
        c.gridx = 1;
        c.gridy = row++;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        msg = "Bin Start :  ";
        label = new JLabel(msg);
        c.gridx = 0;
        c.gridy = row;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        if (binOK) {
            // Shows the centre of the first bin, half a bin past the minimum; for example, xmin
            // 1000 and dx 25 give X=1012.5.
            float x0 = app.parms.xmin + app.parms.dx / 2.0f;
            float y0 = app.parms.ymin + app.parms.dy / 2.0f;
            msg = "X=" + x0;
            if (FileNameManager.is3D) msg += "  Y=" + y0;
        } else {
            msg = "";
        }

        label = new JLabel(msg);
        c.gridx = 1;
        c.gridy = row++;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        msg = "Super Bin :  ";
        label = new JLabel(msg);
        c.gridx = 0;
        c.gridy = row;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        if (superBinOK) {
            msg = "NX=" + app.parms.ncx;
            if (FileNameManager.is3D) msg += "  NY=" + app.parms.ncy;
        } else {
            msg = "";
        }

        label = new JLabel(msg);
        c.gridx = 1;
        c.gridy = row++;
        c.insets = new Insets(5, 0, 0, 0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        msg = "Offset :  ";
        label = new JLabel(msg);
        c.gridx = 0;
        c.gridy = row;
        layout.setConstraints(label, c);
        contentPane.add(label);


        // The offset range is shown only when offset gathers can be built, which also requires
        // receivers.
        if (cogOK) {
            msg = "MIN=" + app.parms.o1 + "  MAX=" + app.parms.o2;
        } else {
            msg = "";
        }

        label = new JLabel(msg);
        c.gridx = 1;
        c.gridy = row++;
        layout.setConstraints(label, c);
        contentPane.add(label);

        return contentPane;
    }

    /**
     * Lays out the summary panel across both columns, then one row per gather type with the base
     * box on the left and its super box on the right, then the Apply and Close buttons.
     */
    private void init() {

        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        int row = 0;
        JPanel panel = setMessage();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(panel, c);
        contentPane.add(panel);

        cmpBox = new JCheckBox("Common Mid-Point");
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(cmpBox, c);
        contentPane.add(cmpBox);

        supercmpBox = new JCheckBox("Super CMP");
        c.gridx = 1;
        c.gridy = row++;
        layout.setConstraints(supercmpBox, c);
        contentPane.add(supercmpBox);

        // Azimuth boxes exist only in 3D projects; otherwise cagBox and supercagBox stay null, and
        // later code checks for that.
        if (FileNameManager.is3D) {
            cagBox = new JCheckBox("Common Azimuth Gather");
            c.gridx = 0;
            c.gridy = row;
            layout.setConstraints(cagBox, c);
            contentPane.add(cagBox);

            supercagBox = new JCheckBox("Super CAG");
            c.gridx = 1;
            c.gridy = row++;
            layout.setConstraints(supercagBox, c);
            contentPane.add(supercagBox);
        }

        cogBox = new JCheckBox("Common Offset Gather");
        c.gridx = 0;
        c.gridy = row;
        layout.setConstraints(cogBox, c);
        contentPane.add(cogBox);

        supercogBox = new JCheckBox("Super COG");
        c.gridx = 1;
        c.gridy = row++;
        layout.setConstraints(supercogBox, c);
        contentPane.add(supercogBox);

        csgBox = new JCheckBox("Common Shot Gather");
        c.gridx = 0;
        c.gridy = row;
        layout.setConstraints(csgBox, c);
        contentPane.add(csgBox);

        supercsgBox = new JCheckBox("Super CSG");
        c.gridx = 1;
        c.gridy = row++;
        layout.setConstraints(supercsgBox, c);
        contentPane.add(supercsgBox);


        crgBox = new JCheckBox("Common Receiver Gather");
        c.gridx = 0;
        c.gridy = row;
        layout.setConstraints(crgBox, c);
        contentPane.add(crgBox);

        supercrgBox = new JCheckBox("Super CRG");
        c.gridx = 1;
        c.gridy = row++;
        layout.setConstraints(supercrgBox, c);
        contentPane.add(supercrgBox);

        /******  set action ******/

        JPanel action = new JPanel();

        okButton = new JButton("Apply");

        // Apply calls apply, which checks the selection and starts the build thread.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        okButton.addActionListener(listener);
        action.add(okButton);

        JButton closeButton = new JButton("Close");

        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };

        closeButton.addActionListener(listener);
        action.add(closeButton);

        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = row;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 5, 0);
        layout.setConstraints(action, c);
        contentPane.add(action);

    }

    /**
     * Sets the starting enabled states and adds listeners. Nothing here disables the csg or crg
     * boxes, so shot and receiver gathers are always offered.
     */
    private void setAction() {
        cmpBox.setEnabled(cmpOK);

        if (cagBox != null) {
            cagBox.setEnabled(cagOK);
        }

        cogBox.setEnabled(cogOK);
        // Each super box is enabled only when super binning is valid and its base box is checked;
        // the base boxes start unchecked, so every super box starts disabled.
        supercmpBox.setEnabled(superBinOK && cmpBox.isSelected());


        if (supercagBox != null) {
            supercagBox.setEnabled(superBinOK && cagBox.isSelected());
        }

        supercogBox.setEnabled(superBinOK && cogBox.isSelected());
        supercsgBox.setEnabled(superBinOK && csgBox.isSelected());
        supercrgBox.setEnabled(superBinOK && crgBox.isSelected());

        /******  set action ******/

        ActionListener listener = new ActionListener() {
            // Rechecks the super box each time its base box is toggled. Unchecking the base
            // disables the super box but keeps its checked state, which runTask ignores because it
            // also requires isEnabled.
            public void actionPerformed(ActionEvent e) {
                supercmpBox.setEnabled(superBinOK && cmpBox.isSelected());
            }
        };

        cmpBox.addActionListener(listener);

        if (cagBox != null) {
            listener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    supercagBox.setEnabled(superBinOK && cagBox.isSelected());
                }
            };

            cagBox.addActionListener(listener);
        }

        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                supercogBox.setEnabled(superBinOK && cogBox.isSelected());
            }
        };

        cogBox.addActionListener(listener);

        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                supercsgBox.setEnabled(superBinOK && csgBox.isSelected());
            }
        };

        csgBox.addActionListener(listener);

        listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                supercrgBox.setEnabled(superBinOK && crgBox.isSelected());
            }
        };

        crgBox.addActionListener(listener);

    }

    /**
     * Only the base boxes count toward the at-least-one check; a super box cannot be chosen alone,
     * because its base box must be checked to enable it.
     */
    private void apply() {
        boolean cmp = cmpBox.isSelected();
        boolean csg = csgBox.isSelected();
        boolean crg = crgBox.isSelected();
        boolean cag = (cagBox == null) ? false : cagBox.isSelected();
        boolean cog = cogBox.isSelected();

        if (!cmp && !csg && !crg && !cag && !cog) {
            String err = "Please select at least one option.";
            JOptionPane.showMessageDialog(this,
                    err,
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Disabling Apply keeps a second build from starting while one is running. The thread
        // enables it again once runTask returns, including when a builder fails partway.
        okButton.setEnabled(false);
        new Thread() {
            public void run() {
                runTask();
                okButton.setEnabled(true);
            }
        }.start();
    }

    /**
     * Hides and releases the dialog; a build thread that has already started keeps running.
     */
    private void close() {
        setVisible(false);
        dispose();
    }

    /**
     * Builds the selected indexes in the fixed order CMP, CAG, COG, CSG, CRG and adds one count
     * line per step. A box counts only when it is both selected and enabled. If any builder
     * returns -1, the run ends at once, files built earlier stay in place, and no summary is
     * shown.
     */
    private void runTask() {
        boolean cmp = cmpBox.isSelected() && cmpBox.isEnabled();
        boolean cag = (cagBox == null) ? false : cagBox.isSelected() && cagBox.isEnabled();
        boolean cog = cogBox.isSelected() && cogBox.isEnabled();
        boolean csg = csgBox.isSelected() && csgBox.isEnabled();
        boolean crg = crgBox.isSelected() && crgBox.isEnabled();

        boolean scmp = supercmpBox.isSelected() && supercmpBox.isEnabled();
        boolean scag = (supercagBox == null) ? false : supercagBox.isSelected() && supercagBox.isEnabled();
        boolean scog = supercogBox.isSelected() && supercogBox.isEnabled();
        boolean scsg = supercsgBox.isSelected() && supercsgBox.isEnabled();
        boolean scrg = supercrgBox.isSelected() && supercrgBox.isEnabled();

        String msg = "";
        BuildSuperBinIndexFile superBuilder;

        int count;

        if (cmp) {
            BuildCmpIndexFile indexBuilder = new BuildCmpIndexFile(app);
            count = indexBuilder.buildData();

            if (count == -1) return;

            msg += "Number of CMP = " + count + "\n";

            // The super CMP step reads the _cmp.idx file named for the project and writes
            // _scmp.idx.
            if (scmp) {
                String fileName = FileNameManager.getFileName(app.doc.projectName, "_cmp.idx");
                String superFileName = FileNameManager.getFileName(app.doc.projectName, "_scmp.idx");
                superBuilder = new BuildSuperBinIndexFile(app, fileName);
                count = superBuilder.buildData(superFileName);

                if (count == -1) return;
                msg += "Number of Super CMP = " + count + "\n";
            }
        }

        if (cag) {
            BuildCagIndexFile indexBuilder = new BuildCagIndexFile(app);
            count = indexBuilder.buildData();

            if (count == -1) return;

            msg += "Number of CAG = " + count + "\n";

            if (scag) {
                String fileName = FileNameManager.getFileName(app.doc.projectName, "_cag.idx");
                String superFileName = FileNameManager.getFileName(app.doc.projectName, "_scag.idx");
                // Azimuth and offset super bins use BuildSuperBinIndexFile2, with the argument 2
                // for azimuth and 3 for offset, instead of the builder used for CMP.
                BuildSuperBinIndexFile2 superBuilder2 = new BuildSuperBinIndexFile2(app, fileName, 2);
                count = superBuilder2.buildData(superFileName);

                if (count == -1) return;
                msg += "Number of Super CAG = " + count + "\n";
            }
        }


        if (cog) {
            BuildCogIndexFile indexBuilder = new BuildCogIndexFile(app);
            count = indexBuilder.buildData();

            if (count == -1) return;

            msg += "Number of COG = " + count + "\n";

            if (scog) {
                String fileName = FileNameManager.getFileName(app.doc.projectName, "_cog.idx");
                String superFileName = FileNameManager.getFileName(app.doc.projectName, "_scog.idx");
                BuildSuperBinIndexFile2 superBuilder2 = new BuildSuperBinIndexFile2(app, fileName, 3);
                count = superBuilder2.buildData(superFileName);

                if (count == -1) return;
                msg += "Number of Super COG = " + count + "\n";
            }
        }


        if (csg) {
            // The shot builder gets the super flag; when it is set, the super step below reads its
            // input from _csg_tmp and deletes that file afterwards.
            BuildCsgIndexFile indexBuilder = new BuildCsgIndexFile(app, scsg);
            count = indexBuilder.buildData();

            if (count == -1) return;

            msg += "Number of CSG = " + count + "\n";

            if (scsg) {
                String fileName = FileNameManager.getFileName(app.doc.projectName, "_csg_tmp");
                String superFileName = FileNameManager.getFileName(app.doc.projectName, "_scsg.idx");
                superBuilder = new BuildSuperBinIndexFile(app, fileName);
                count = superBuilder.buildData(superFileName);

                // The temporary input is deleted before the count is checked, so it is removed
                // whether or not the super build succeeded.
                File file = new File(fileName);
                file.delete();

                if (count == -1) return;
                msg += "Number of Super CSG = " + count + "\n";
            }
        }

        if (crg) {

            BuildCrgIndexFile indexBuilder = new BuildCrgIndexFile(app, scrg);
            count = indexBuilder.buildData();

            if (count == -1) return;

            msg += "Number of CRG = " + count + "\n";

            if (scrg) {
                String fileName = FileNameManager.getFileName(app.doc.projectName, "_crg_tmp");
                String superFileName = FileNameManager.getFileName(app.doc.projectName, "_scrg.idx");
                superBuilder = new BuildSuperBinIndexFile(app, fileName);
                count = superBuilder.buildData(superFileName);

                File file = new File(fileName);
                file.delete();

                if (count == -1) return;
                msg += "Number of Super CRG = " + count + "\n";
            }

        }

        // Reached only when every chosen step succeeded; the summary lists one line per index
        // built.
        JOptionPane.showMessageDialog(app,
                "Building Index File has been completed.\n" + msg,
                "Info",
                JOptionPane.INFORMATION_MESSAGE);

    }
}
