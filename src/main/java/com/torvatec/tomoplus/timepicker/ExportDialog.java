/*
 * Builds a non-modal Swing dialog that gathers options for exporting picked times and then starts
 * a save runner. The options are the coordinate unit, the elevation sign, whether to output all
 * shots and receivers, an output file name, and, when the application has multiple projects,
 * whether to save picks from all SEG-Y files or only the current one. The constructor calls init
 * to lay out every control in one GridBagLayout column, then may prefill the file name. Listeners
 * write iunit and isAllData as the user clicks, while the sign is read only when Apply runs. Apply
 * runs ok, which validates, updates the document, sets the offset and starts either SavePickedTime
 * or SaveMultiSegyPickedTime.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class ExportDialog extends Dialog {
    private TimePickerDoc doc;
    private TimePickerView view;
    private Frame frame;
    /**
     * Decides whether the constructor prefills a ".3dttb" name, and is passed on to
     * SavePickedTime.
     */
    private boolean is3D;

    private FilePanel filePanel;
    public ActionPanel actionPanel;
    /**
     * Holds the last result of getZSign: -1 when the elevation sign is reversed, +1 when it is
     * kept.
     */
    private int zSign;

    /**
     * Unit code passed to SaveMultiSegyPickedTime: 1 for meter, 2 for feet. The radio listeners
     * set it, and the initial 1 matches the meter button selected by default.
     */
    int iunit = 1;
    private JRadioButton reverseSign;
    private JRadioButton keepSign;

    private JRadioButton imeter;
    private JRadioButton ifeet;

    /**
     * Offset coordinates handed to doc.setOffsetPoint; isComplete sets both to 0 before each
     * export.
     */
    private float xV;
    private float yV;

    private JCheckBox isAllData_Btn;
    /**
     * Mirrors the "Output All SHT and REC" checkbox and is passed only to the multi-SEG-Y runner.
     */
    boolean isAllData = false;

    /**
     * Created only when view.app.multiProjects is non-null; ok reads allRBtn only in that same
     * case.
     */
    private JRadioButton thisRBtn;
    private JRadioButton allRBtn;
    private StatusBar statusBar;

    /**
     * Passing false to the superclass makes the dialog non-modal. init must run before the prefill
     * because filePanel is created inside init.
     */
    public ExportDialog(TimePickerDoc doc, TimePickerView view, Frame frame, boolean is3D) {
        super(frame, false);

        this.setTitle("Export 3D Time File");
        this.doc = doc;
        this.view = view;
        this.frame = frame;
        this.is3D = is3D;

        init();

        // A default name is proposed only for 3D exports with a project name; otherwise the file
        // field keeps whatever FilePanel starts with.
        if (is3D) {
            if (FileNameManager.projectName != null) {
                String fileName = FileNameManager.getNewFileName(".3dttb");
                filePanel.setFileName(fileName);
            }
        }
    }

    public static ExportDialog createDialog(TimePickerDoc doc, TimePickerView view, Frame frame, boolean is3D) {
        ExportDialog d;
        d = new ExportDialog(doc, view, frame, is3D);
        // pack sizes the dialog to its components' preferred sizes before it is shown.
        d.pack();
        WindowUtil.show(frame, d);
        return d;
    }

    @Override
    public void dispose() {
        super.dispose();
        // After dispose the dialog must not be reused, because ok and isComplete dereference doc
        // and filePanel.
        doc = null;
        filePanel = null;
        actionPanel = null;
    }

    private void init() {
        Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

        // row advances once per layout row through gridy = row++. bottom is the top inset for the
        // unit and spacing rows: 10 normally, 0 when the SEG-Y selector row sits above them.
        int row = 0;
        JLabel label;
        int bottom = 10;

        //SEGY In use optional

        if (view.app.multiProjects != null) {

            //--------------------header data--------------------//
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT));
            c.gridx = 0;
            c.gridy = row++;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(panel, c);
            this.add(panel);

            allRBtn = new JRadioButton("Picks of All SEGY Files", true);
            thisRBtn = new JRadioButton("Picks of Current SEGY File");

            panel.add(allRBtn);
            panel.add(thisRBtn);

            // The group makes the two choices exclusive, with "All SEGY Files" as the default.
            ButtonGroup g = new ButtonGroup();
            g.add(thisRBtn);
            g.add(allRBtn);
            allRBtn.setSelected(true);
            bottom = 0;
        }

        //----------------unit-------------------------------
        label = new JLabel("Geometry Coordinates in: ");
        // The label and both unit buttons share gridx 0 on the same row, and only their left
        // insets (10, 180, 260) place them side by side. Because of this, only the feet button
        // advances row.
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(bottom, 10, 0, 0);
        layout.setConstraints(label, c);
        this.add(label);

        imeter = new JRadioButton("meter");
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(bottom, 180, 0, 0);
        layout.setConstraints(imeter, c);
        contentPane.add(imeter);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                iunit = 1;
            }
        };

        imeter.addActionListener(l);

        ifeet = new JRadioButton("feet");
        c.gridx = 0;
        c.gridy = row++;

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(bottom, 260, 0, 0);
        layout.setConstraints(ifeet, c);
        contentPane.add(ifeet);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                iunit = 2;
            }
        };
        ifeet.addActionListener(l);

        ButtonGroup igroup = new ButtonGroup();
        igroup.add(imeter);
        igroup.add(ifeet);
        // setSelected fires no ActionEvent, so iunit keeps its initial value 1, which agrees with
        // meter being selected.
        imeter.setSelected(true);

        //shot spacing
        float sSpace = Math.round(doc.getShotInterval() * 10f) / 10f;
        float rSpace = Math.round(doc.getReceiverInterval() * 10f) / 10f;
        JLabel shotLabel = new JLabel();
        shotLabel.setText("Estimated Shot Spacing:  " + sSpace +
                "    Estimated Receiver Spacing:  " + rSpace);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(bottom, 10, 10, 10);
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotLabel, c);
        this.add(shotLabel);

        //elevation
        reverseSign = new JRadioButton("Reverse Sign of Elevation");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 0);
        layout.setConstraints(reverseSign, c);
        contentPane.add(reverseSign);

        keepSign = new JRadioButton("Keep Sign of Elevation");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(keepSign, c);
        contentPane.add(keepSign);

        ButtonGroup group = new ButtonGroup();
        group.add(reverseSign);
        group.add(keepSign);
        // With reverseSign preselected, getZSign returns -1 unless the user picks "Keep Sign".
        reverseSign.setSelected(true);

        //Output All SHT and REC in SEG-Y File
        isAllData = true;
        isAllData_Btn = new JCheckBox("Output All SHT and REC", isAllData);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 5, 0, 0);
        layout.setConstraints(isAllData_Btn, c);
        contentPane.add(isAllData_Btn);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the checkbox state into isAllData on every click.
                if (isAllData_Btn.isSelected()) {
                    isAllData = true;
                } else {
                    isAllData = false;
                }
            }
        };
        isAllData_Btn.addActionListener(l);

        //save file
        filePanel = new FilePanel("Output 3D Pick File", "Output 3D Pick File",
                FileDialog.SAVE, true, "*.3dttb");
        filePanel.setColumns(30);

        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(filePanel, c);
        contentPane.add(filePanel);
        //buttons
        actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        //Add listeners for Buttons
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        actionPanel.getApplyButton().addActionListener(l);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        actionPanel.getCancelButton().addActionListener(l);

        // Pressing Enter in the dialog triggers Apply.
        this.getRootPane().setDefaultButton(actionPanel.getApplyButton());
        // The status bar fills the last row and is handed to SaveMultiSegyPickedTime.
        statusBar = new StatusBar();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 0, 0, 0);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);

    }

    public void statusUpdate(float v, String msg) {
    }

    public void statusUpdate(float v) {
    }

    /**
     * Recomputes the sign from the radio buttons on each call instead of trusting the cached
     * zSign.
     */
    private int getZSign() {
        if (reverseSign.isSelected()) {
            zSign = -1;
        } else {
            zSign = +1;
        }
        return zSign;
    }

    public void applyShot(int index) {

    }

    public int relocateCurrentShot(float x, float y) {
        return -1;
    }

    public void relocateAllShots() {
    }

    public void updateShotInfo() {
    }

    public void shotDialogClosed() {
    }

    /**
     * Sets the inherited completeChecked and incompleteReason, which ok shows in an error box. A
     * null output name is the one case that returns false, and each successful check resets the
     * offset to (0, 0).
     */
    @Override
    public boolean isComplete() {
        completeChecked = true;
        incompleteReason = "Dialog is complete.";
        if (filePanel.getFileName() == null) {
            incompleteReason = "Output file name not specified.";
            return false;
        }
        try {
            xV = 0;
            yV = 0;
            return true;
        } catch (Exception e) {
            incompleteReason = "Input Data are not complete.";
            return false;
        }
    }

    /**
     * The order is validate, then disable Apply, then update the document, then set the offset and
     * sign, and finally start a runner, so the runner receives a document that already carries the
     * offset and sign.
     */
    private void ok() {
        //Start Output

        if (!this.isComplete()) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), incompleteReason, "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        String fileName = filePanel.getFileName();

        // Disabling Apply blocks a second export while one is starting. The same button is passed
        // to the multi-SEG-Y runner.
        actionPanel.getApplyButton().setEnabled(false);

        doc.updateDocument();

        doc.setOffsetPoint(xV, yV, this.getZSign());

        // Without multiple projects, SavePickedTime always runs. With multiple projects, "All SEGY
        // Files" selects SaveMultiSegyPickedTime, which also gets isAllData, iunit, the Apply
        // button and the status bar, and "Current SEGY File" falls back to SavePickedTime.
        if (view.app.multiProjects == null) {
            SavePickedTime runner = new SavePickedTime(doc, view, frame, is3D, fileName, this);
            runner.start();
        } else {

            if (allRBtn.isSelected()) {

                SaveMultiSegyPickedTime runner;

                runner = new SaveMultiSegyPickedTime(this, view, fileName, isAllData, iunit, actionPanel.getApplyButton(),
                        statusBar);

                runner.start();

            } else {

                SavePickedTime runner = new SavePickedTime(doc, view, frame, is3D, fileName, this);
                runner.start();

            }

        }

    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Lays out Apply and Close on one row in columns 0 and 1, with a 10-pixel gap before Close.
     * The outer dialog attaches their listeners through the two getters.
     */
    class ActionPanel extends JPanel {
        private JButton cancelButton;
        private JButton okButton;

        public ActionPanel() {
            init();
        }

        private void init() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(layout);

            okButton = new JButton("Apply");
            int col = 0;
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(okButton, c);
            this.add(okButton);

            cancelButton = new JButton("Close");
            c.gridx = col++;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 0);
            layout.setConstraints(cancelButton, c);
            this.add(cancelButton);

        }

        public JButton getCancelButton() {
            return cancelButton;
        }

        public JButton getApplyButton() {
            return okButton;
        }
    }
}
