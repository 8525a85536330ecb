/*
 * Shows a modeless dialog that gathers options for building the project index from the geometry
 * database, and runs the chosen build. Pressing Apply calls ok(), which checks the SEGY header map
 * and the output name. It then either builds the index on the calling thread through
 * BuildProjectFromDatabase, or passes every option to editingAndExport, which closes the dialog
 * and runs DoTraceEditThenExport on a background thread. The trace-editing panel is created the
 * first time Trace Editing is checked, and is then attached or detached. Either way, the end of a
 * build reaches this dialog's listeners as a "BuildProjectIndexFile" property change.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomApp;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomFieldData;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGYHeaderMapDialog;
import com.torvatec.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Registered as a listener on each BuildProjectFromDatabase it starts, so that it can pass that
 * object's completion event on to its own listeners.
 */
public class BuildProjectFromDatabaseDialog extends JDialog implements PropertyChangeListener {
    private Frame frame;
    private GeomDoc doc;
    private FilePanel output;
    private JCheckBox crgcogBox;
    private JCheckBox exportToSegyBox;
    /**
     * Controls whether the edit panel is shown, and, together with the export box, whether the
     * output file panel is enabled.
     */
    private JCheckBox editing;
    private JRadioButton originalRBtn;
    private JRadioButton transformedRBtn;
    private JButton okButton;
    private JButton cancelButton;
    private JButton segyMapButton;
    /**
     * Stays null until Trace Editing is first checked; the editing checkboxes and the X/Y buttons
     * below are created at the same moment, so they are null before then too.
     */
    private JPanel editPanel;
    private JPanel action;
    private JPanel topPanel;
    private StatusBar statusListener;
    private JCheckBox ksRBtn;
    private JCheckBox krRBtn;
    private JCheckBox dtRBtn;
    private JCheckBox rvRBtn;
    private JCheckBox sortRBtn;
    /**
     * Axis choice for sorting; getSortType2 maps X to 1 and Y to 2.
     */
    private JRadioButton xRBtn;
    private JRadioButton yRBtn;
    /**
     * Land and Marine share one button group; ok() reads only shotRBtn, so Marine counts simply as
     * Land not being selected.
     */
    private JRadioButton shotRBtn;
    private JRadioButton receiverRBtn;

    public BuildProjectFromDatabaseDialog(GeomApp gapp, StatusBar statusListener) {
        // The false argument makes the dialog modeless, so the main frame stays usable while it is
        // open.
        super(gapp.getFrame(), false);
        this.setTitle("Build Project Index");
        this.statusListener = statusListener;
        this.frame = gapp.getFrame();
        this.doc = gapp.getDoc();

        // init() must run first, because the steps below set state on buttons that it creates.
        this.init();

        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                BuildProjectFromDatabaseDialog.this.close();
            }
        };
        this.addWindowListener(l);

        // When the document reports usable transformed geometry, that choice is preselected;
        // otherwise it is disabled and Original is selected, so ok() computes dataType 1.
        if (this.doc.getTransformedGeometryOK()) {
            this.transformedRBtn.setEnabled(true);
            this.transformedRBtn.setSelected(true);
            this.originalRBtn.setSelected(false);
        } else {
            this.transformedRBtn.setEnabled(false);
            this.transformedRBtn.setSelected(false);
            this.originalRBtn.setSelected(true);
        }

        this.exportToSegyBox.setSelected(true);
        // The box stays checked even when disabled, so with withoutGEOM set, ok() still treats
        // export as requested.
        if (gapp.withoutGEOM) this.exportToSegyBox.setEnabled(false);
        this.segyMapButton.setEnabled(true);
    }

    /**
     * Lays out the labels and option widgets on one GridBagLayout, places the Apply/Close row
     * below them, and wires every listener. The single constraints object c is reused, so any
     * field not reset carries over to the next component.
     */
    private void init() {
        Container contentPane = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        int row = 0;
        JLabel label = new JLabel("Project:");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        label = new JLabel(this.doc.projectFileName);
        c.gridx = 1;
        c.gridy = row++;
        c.insets = new Insets(5, 5, 0, 10);
        layout.setConstraints(label, c);
        contentPane.add(label);

        // No component uses this row index, so GridBagLayout gives it no height.
        row++;

        // Left in place, this width of two also applies to the file panel and to every component
        // added after it.
        c.gridwidth = 2;
        this.exportToSegyBox = new JCheckBox("Export Database into SEGY Header");
        this.segyMapButton = new JButton("SEGY Map");
        this.segyMapButton.setMargin(new Insets(0, 0, 0, 0));

        this.output = new FilePanel("Output SEGY File ", "Output SEGY File ", FilePanel.SAVE, true, "*.sgy;*.segy");
        this.output.setFileName(this.doc.segyFileName);
        c.gridx = 0;
        c.gridy = row++;
        c.insets = new Insets(5, 10, 0, 5);
        layout.setConstraints(this.output, c);
        contentPane.add(this.output);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(this.exportToSegyBox);
        panel.add(this.segyMapButton);
        c.gridx = 0;
        c.gridy = row++;
        c.insets = new Insets(5, 5, 0, 5);
        layout.setConstraints(panel, c);
        contentPane.add(panel);

        this.shotRBtn = new JRadioButton("Land", true);
        c.gridx = 0;
        c.gridy = row;
        c.insets = new Insets(5, 10, 0, 10);
        this.receiverRBtn = new JRadioButton("Marine", false);
        ButtonGroup bg = new ButtonGroup();
        bg.add(this.shotRBtn);
        bg.add(this.receiverRBtn);
        panel = new JPanel(new GridLayout(1, 2));
        panel.setBorder(BorderFactory.createLineBorder(Color.black));
        panel.add(this.shotRBtn);
        panel.add(this.receiverRBtn);
        c.gridx = 0;
        c.gridy = row++;
        // The left inset of 50 indents the Land/Marine box below the export option.
        c.insets = new Insets(0, 50, 0, 5);
        layout.setConstraints(panel, c);
        contentPane.add(panel);

        this.crgcogBox = new JCheckBox("Create CRG and COG SEGY Files");
        c.gridx = 0;
        c.gridy = row++;
        c.gridwidth = 2;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(this.crgcogBox, c);
        contentPane.add(this.crgcogBox);

        this.originalRBtn = new JRadioButton("Original Geometry");
        c.gridx = 0;
        c.gridy = row;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(this.originalRBtn, c);
        contentPane.add(this.originalRBtn);

        this.transformedRBtn = new JRadioButton("Transformed Geometry");
        c.gridx = 0;
        c.gridy = row++;
        // Original and Transformed share row and column; the 150-pixel left inset is what puts
        // Transformed beside Original instead of on top of it.
        c.insets = new Insets(5, 150, 0, 10);
        layout.setConstraints(this.transformedRBtn, c);
        contentPane.add(this.transformedRBtn);

        ButtonGroup g = new ButtonGroup();
        g.add(this.originalRBtn);
        g.add(this.transformedRBtn);

        this.editing = new JCheckBox("Trace Editing");
        c.gridx = 0;
        c.gridy = row++;
        c.gridwidth = 2;
        c.insets = new Insets(5, 10, 0, 10);
        layout.setConstraints(this.editing, c);
        contentPane.add(this.editing);

        // The option grid fills the centre of this BorderLayout panel, which leaves South free for
        // the edit panel that openEditingPanel adds later.
        this.topPanel = new JPanel(new BorderLayout());
        this.topPanel.add(contentPane);
        this.getContentPane().add(this.topPanel);

        this.action = new JPanel();
        this.okButton = new JButton("Apply");
        this.action.add(this.okButton);
        this.cancelButton = new JButton("Close");
        this.action.add(this.cancelButton);

        c.gridx = 0;
        c.gridy = row++;
        c.insets = new Insets(10, 10, 5, 0);
        layout.setConstraints(this.action, c);
        this.getContentPane().add(this.action, BorderLayout.SOUTH);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BuildProjectFromDatabaseDialog.this.ok();
            }

        };
        this.okButton.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BuildProjectFromDatabaseDialog.this.close();
            }

        };
        this.cancelButton.addActionListener(l);

        // The map button follows the export box. The output panel stays enabled while export or
        // editing is checked, so it is disabled only when both are cleared.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BuildProjectFromDatabaseDialog.this.segyMapButton.setEnabled(BuildProjectFromDatabaseDialog.this.exportToSegyBox.isSelected());
                BuildProjectFromDatabaseDialog.this.output.setEnabled(BuildProjectFromDatabaseDialog.this.exportToSegyBox.isSelected() || BuildProjectFromDatabaseDialog.this.editing.isSelected());
            }

        };
        this.exportToSegyBox.addActionListener(l);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BuildProjectFromDatabaseDialog.this.openSegyMap();
            }

        };
        this.segyMapButton.addActionListener(l);

        // Turning editing on or off rechecks whether the output field is enabled, and shows or
        // hides the edit panel.
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BuildProjectFromDatabaseDialog.this.output.setEnabled(BuildProjectFromDatabaseDialog.this.exportToSegyBox.isSelected() || BuildProjectFromDatabaseDialog.this.editing.isSelected());
                BuildProjectFromDatabaseDialog.this.openEditingPanel(BuildProjectFromDatabaseDialog.this.editing.isSelected());
            }

        };
        this.editing.addActionListener(l);
    }

    /**
     * The edit panel is built once; later calls add or remove the same instance, so the choices
     * made in it survive while it is hidden.
     */
    private void openEditingPanel(boolean open) {
        if (open) {
            if (this.editPanel == null) {
                this.editPanel = new JPanel();
                GridBagLayout layout = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();
                this.editPanel.setLayout(layout);

                int row = 0;
                this.ksRBtn = new JCheckBox(" Remove Killed Shot(s)");
                c.gridx = 0;
                c.gridy = row++;
                c.gridwidth = 2;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(10, 10, 0, 10);
                layout.setConstraints(this.ksRBtn, c);
                this.editPanel.add(this.ksRBtn);

                this.krRBtn = new JCheckBox(" Remove Killed Receiver(s)");
                c.gridx = 0;
                c.gridy = row++;
                c.gridwidth = 2;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 10, 0, 10);
                layout.setConstraints(this.krRBtn, c);
                this.editPanel.add(this.krRBtn);

                this.dtRBtn = new JCheckBox(" Remove Killed / Non-Seismic Trace(s)");
                c.gridx = 0;
                c.gridy = row++;
                c.gridwidth = 2;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 10, 0, 10);
                layout.setConstraints(this.dtRBtn, c);
                this.editPanel.add(this.dtRBtn);

                this.rvRBtn = new JCheckBox(" Update Reversed Trace(s)");
                c.gridx = 0;
                c.gridy = row++;
                c.gridwidth = 2;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(0, 10, 0, 10);
                layout.setConstraints(this.rvRBtn, c);
                this.editPanel.add(this.rvRBtn);

                this.sortRBtn = new JCheckBox(" Sort SEGY By :");
                c.gridx = 0;
                c.gridy = row;
                c.gridwidth = 1;
                c.insets = new Insets(10, 10, 0, 10);
                layout.setConstraints(this.sortRBtn, c);
                this.editPanel.add(this.sortRBtn);
                ActionListener l = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        BuildProjectFromDatabaseDialog.this.setSort();
                    }

                };
                this.sortRBtn.addActionListener(l);

                this.xRBtn = new JRadioButton("X ", true);
                c.gridx = 0;
                c.gridy = row;
                c.insets = new Insets(10, 150, 0, 0);
                layout.setConstraints(this.xRBtn, c);
                this.editPanel.add(this.xRBtn);
                this.yRBtn = new JRadioButton("Y ", false);
                c.gridx = 0;
                c.gridy = row++;
                c.insets = new Insets(10, 200, 0, 10);
                layout.setConstraints(this.yRBtn, c);
                this.editPanel.add(this.yRBtn);
                ButtonGroup g1 = new ButtonGroup();
                g1.add(this.xRBtn);
                g1.add(this.yRBtn);

                this.editPanel.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(0, 20, 0, 20),
                        BorderFactory.createLineBorder(Color.black)));
                // The sort box starts unchecked, so setSort disables X and Y; setKillReverse then
                // presets the kill and reverse options from the document.
                this.setSort();
                this.setKillReverse();
            }
            this.topPanel.add(this.editPanel, "South");
        } else if (this.editPanel != null) {
            this.topPanel.remove(this.editPanel);
        }
        // pack() resizes the dialog to grow or shrink with the attached or removed panel.
        this.pack();
        this.setVisible(true);
    }

    private void setSort() {
        boolean b = this.sortRBtn.isSelected();
        this.xRBtn.setEnabled(b);
        this.yRBtn.setEnabled(b);
    }

    /**
     * The shot and receiver options are enabled and checked only when the document reports killed
     * shots or receivers. The trace options are always enabled, and are preset from the array:
     * element 0 drives the killed/non-seismic box and element 1 the reversed box.
     */
    private void setKillReverse() {
        boolean hasKilledShot = this.doc.hasKilledShot();
        boolean hasKilledReceiver = this.doc.hasKilledReceiver();
        boolean[] hasDeadRecerverTrace = this.doc.hasDeadReversedTrace();

        this.ksRBtn.setEnabled(hasKilledShot);
        this.ksRBtn.setSelected(hasKilledShot);

        this.krRBtn.setEnabled(hasKilledReceiver);
        this.krRBtn.setSelected(hasKilledReceiver);

        this.dtRBtn.setEnabled(true);
        this.dtRBtn.setSelected(hasDeadRecerverTrace[0]);

        this.rvRBtn.setEnabled(true);
        this.rvRBtn.setSelected(hasDeadRecerverTrace[1]);
    }

    /**
     * Opens the header-map dialog on the project's SEGY and map file names, packs it, and then
     * shows it through WindowUtil relative to this dialog.
     */
    private void openSegyMap() {
        Frame frame = JOptionPane.getFrameForComponent(this);
        SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(frame, this.doc.segyFileName, this.doc.mapFileName, true);
        d.pack();
        WindowUtil.show(this, d);
    }

    /**
     * Returns true when there is no map file or when offsetOk() reports nothing (null). Two
     * reported problems are forgiven if the data bears them out: a message naming both Source ID
     * and Field File ID passes when shot records match field records entry by entry, and one
     * naming Receiver ID and Channel Number passes when each trace's channel equals its receiver
     * ID. Any other message is shown as a warning and returns false.
     */
    private boolean segyMapOK() {
        if (this.doc.mapFileName == null) return true;

        try {
            SEGYHeaderMap segyMap = new SEGYHeaderMap(this.doc.mapFileName);
            String err = segyMap.offsetOk();
            if (err == null) return true;

            if (err.contains("Source ID") && err.contains("Field File ID")) {
                if (this.shotID_FFID_ok()) err = null;

            } else if (err.contains("Receiver ID") && err.contains("Channel Number")) {
                if (this.receiverID_ChannelNumber_ok()) err = null;
            }

            if (err == null) return true;
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            String err = "Error to load SEGY map file.\n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, err, "Warning", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Hides and disposes the dialog; the window-closing handler and the Close button both end
     * here.
     */
    private void close() {
        this.setVisible(false);
        this.dispose();
    }

    private void ok() {
        boolean exportToSegy = this.exportToSegyBox.isSelected();
        boolean buildCRGCOG = this.crgcogBox.isSelected();
        // dataType is 1 for original geometry and 2 for transformed.
        int dataType = this.originalRBtn.isSelected() ? 1 : 2;
        String newFile = this.output.getFileName();

        // With export on, a failed map check or an empty output name ends the action without a
        // message. Reusing the project's own SEGY name, compared without case, needs a Yes in the
        // confirm dialog.
        if (exportToSegy) {
            if (!this.segyMapOK()) return;
            if (newFile == null) return;

            if (newFile.equalsIgnoreCase(this.doc.segyFileName)) {
                int reply = JOptionPane.showConfirmDialog(this, "Are you sure to overwrite the existing output file?");
                if (reply != JOptionPane.YES_OPTION) return;
            }
        }

        // Read once here, on the event thread.
        final boolean needediting = this.editing.isSelected();
        // Trace editing needs an output file different from the source. The absolute paths are
        // compared without case, so relative names "line1.sgy" and "LINE1.SGY" in the same
        // directory are refused.
        if (needediting) {
            if (newFile == null) return;
            if (new File(newFile).getAbsolutePath().equalsIgnoreCase(new File(this.doc.segyFileName).getAbsolutePath())) {
                JOptionPane.showMessageDialog(this, "With Trace Editing Option the output name should be different from original.\n Please change the output file name.");
                return;
            }
        }

        final boolean applyShot = this.shotRBtn.isSelected();
        // Runs on a background thread named ExportSEGY when trace editing is on or an output name
        // differs from the project's SEGY file. Otherwise the index is built in place on the
        // calling thread and the dialog closes.
        if (needediting || newFile != null && !newFile.equalsIgnoreCase(this.doc.segyFileName)) {
            // The Land value is passed as both the shot flag and the receiver flag.
            this.editingAndExport(needediting, applyShot, applyShot);
        } else {
            // Reached without editing when the output name is null or equals the project's SEGY
            // name. The listeners are registered before createNewProject, so its status and
            // completion events reach the status bar and this dialog.
            BuildProjectFromDatabase d = new BuildProjectFromDatabase(this.frame, this.doc);
            d.addStatusListener(this.statusListener);
            d.addPropertyChangeListener(this);
            d.createNewProject(exportToSegy, buildCRGCOG, dataType, newFile, applyShot, applyShot);
            this.close();
        }
    }

    /**
     * Reads every Swing control before closing the dialog, then does the work on a thread named
     * ExportSEGY. The edit options default to false when editing is off, so the editing checkboxes
     * are read only when the panel exists.
     */
    private void editingAndExport(boolean needediting, final boolean withShot, final boolean withRec) {
        boolean ks = false;
        boolean kr = false;
        boolean kt = false;
        boolean rv = false;
        boolean sort = false;
        if (needediting) {
            ks = this.ksRBtn.isSelected();
            kr = this.krRBtn.isSelected();
            kt = this.dtRBtn.isSelected();
            rv = this.rvRBtn.isSelected();
            sort = this.sortRBtn.isSelected();
        }

        final boolean exportToSegy = this.exportToSegyBox.isSelected();
        final boolean buildCRGCOG = this.crgcogBox.isSelected();
        final int dataType = this.originalRBtn.isSelected() ? 1 : 2;
        final String newFile = this.output.getFileName();
        // Both sort codes stay 0 unless sorting is chosen. geoType then comes from the geometry
        // choice (1 original, 2 transformed) and xyType from the axis (1 X, 2 Y).
        int geoType = 0;
        int xyType = 0;
        if (sort) {
            geoType = this.getSortType1();
            xyType = this.getSortType2();
        }

        // The dialog is closed before the thread starts, but the thread still uses it as the
        // source of the completion event and as the parent of its error dialog.
        this.close();

        // Final copies so that the anonymous thread class can capture the values.
        final boolean fks = ks, fkr = kr, fkt = kt, frv = rv, fsort = sort;
        final int fgeoType = geoType, fxyType = xyType;
        new Thread("ExportSEGY") {
            @Override
            public void run() {
                try {
                    DoTraceEditThenExport run = new DoTraceEditThenExport(BuildProjectFromDatabaseDialog.this.doc, BuildProjectFromDatabaseDialog.this.statusListener);
                    run.doJobs(newFile, fks, fkr, fkt, frv, fsort, fgeoType, fxyType, exportToSegy, buildCRGCOG, dataType, withShot, withRec);
                    // Fired from the background thread only after doJobs returns without throwing.
                    BuildProjectFromDatabaseDialog.this.firePropertyChange("BuildProjectIndexFile", null, " ");
                } catch (Exception e) {
                    // On any failure, a partly written output file is deleted before the stack
                    // trace is shown in an error dialog.
                    File file = new File(newFile);
                    if (file.exists()) file.delete();
                    String error = Debug.printStackTrace(e);
                    JOptionPane.showMessageDialog(BuildProjectFromDatabaseDialog.this, "Error to creat new SEGY file.\n" + error, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }.start();
    }

    /**
     * The constructor always selects one of the two geometry buttons, so this yields 1 (original)
     * or 2 (transformed); 0 would mean neither is selected.
     */
    private int getSortType1() {
        int type = 0;
        if (this.originalRBtn.isSelected())
            type = 1;
        else if (this.transformedRBtn.isSelected()) type = 2;
        return type;
    }

    /**
     * X starts selected in a shared group, so this yields 1 for X or 2 for Y.
     */
    private int getSortType2() {
        int type = 0;
        if (this.xRBtn.isSelected())
            type = 1;
        else if (this.yRBtn.isSelected()) type = 2;
        return type;
    }

    /**
     * Passes on only "BuildProjectIndexFile" events. The old value is null so that
     * firePropertyChange does not drop the event as unchanged.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String prop_name = evt.getPropertyName();
        if (prop_name.equals("BuildProjectIndexFile")) {
            this.firePropertyChange("BuildProjectIndexFile", null, " ");
        }
    }

    /*
     * check Shot data and FFID
     */
    private boolean shotID_FFID_ok() {
        // The shot check pairs records by index, not by searching. For example, 3 field records
        // against 2 shot records fail at once, and so does any pair whose id, start or end
        // differs.
        GeomFieldData[] fieldData = this.doc.fieldData;
        GeomUniqueData[] shotData = this.doc.shotData;
        int n1 = fieldData.length;
        int n2 = shotData.length;
        // Differing counts mean the arrays cannot pair up one-to-one, so the check fails before
        // any comparison.
        if (n1 != n2) return false;

        for (int i = 0; i < n1; i++) {
            if (fieldData[i].id != shotData[i].id) return false;
            if (fieldData[i].start != shotData[i].start) return false;
            if (fieldData[i].end != shotData[i].end) return false;
        }

        return true;
    }

    /*
     * check Receiver ID and Channel Number
     */
    private boolean receiverID_ChannelNumber_ok() {
        // Passes only when every trace's channel number equals its receiver ID; an empty trace
        // array passes.
        GeomTraceData[] traceData = this.doc.traceData;
        int n = traceData.length;
        for (int i = 0; i < n; i++) {
            if (traceData[i].channelNumber != traceData[i].receiverID) return false;
        }

        return true;
    }
}
