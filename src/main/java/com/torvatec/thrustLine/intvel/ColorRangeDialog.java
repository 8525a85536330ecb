/*
 * A modal dialog that asks for a minimum and maximum value used as a color range. The caller
 * supplies a current range plus a model range and a Dix range. Restore copies the Dix pair into
 * the fields and Model copies the model pair. Apply checks that both fields parse as floats and
 * that max exceeds min, then stores them in vmin and vmax. If a Listener is registered it is
 * notified and the dialog stays open; otherwise isOK is set and the dialog hides. Cancel clears
 * isOK and hides. The int flag picks label texts, button labels and tooltips, and is passed back
 * to the listener.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ColorRangeDialog extends JDialog {

    private Frame frame;
    private String incompleteReason;
    private Field minvelocityField;
    private Field maxvelocityField;
    private float vminDix;
    private float vmaxDix;
    private float vminModel;
    private float vmaxModel;
    /**
     * Results read by the caller after Apply; they keep their default 0 until a valid Apply.
     */
    public float vmin;
    public float vmax;
    private String defaultMsg = null;
    private int flag;
    /**
     * True only after a valid Apply with no listener registered; close resets it to false.
     */
    public boolean isOK;
    private Listener listener = null;

    /**
     * Holds at most one listener; a later call replaces the earlier one.
     */
    public void addListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes a Dix range of 0 and 0, so the Restore button is never added; flag 1 uses the shorter
     * Minimum and Maximum labels.
     */
    public ColorRangeDialog(Frame frame, float vmin, float vmax, float vminModel, float vmaxModel) {
        this(frame, vmin, vmax, vminModel, vmaxModel, 0, 0, null, 1);
    }

    public ColorRangeDialog(Frame frame, float vmin, float vmax, float vminModel, float vmaxModel, float vminDix, float vmaxDix) {
        this(frame, vmin, vmax, vminModel, vmaxModel, vminDix, vmaxDix, null);
    }

    /**
     * Uses flag 0, which gives velocity wording on the labels and the Model button tooltip.
     */
    public ColorRangeDialog(Frame frame, float vmin, float vmax, float vminModel, float vmaxModel, float vminDix, float vmaxDix, String defaultMsg) {
        this(frame, vmin, vmax, vminModel, vmaxModel, vminDix, vmaxDix, defaultMsg, 0);
    }

    public ColorRangeDialog(Frame frame, float vmin, float vmax, float vminModel, float vmaxModel, float vminDix, float vmaxDix, String defaultMsg, int flag) {
        super(frame, true);
        setTitle("Input");
        this.frame = frame;
        this.defaultMsg = defaultMsg;
        this.flag = flag;
        this.vminDix = vminDix;
        this.vmaxDix = vmaxDix;
        this.vminModel = vminModel;
        this.vmaxModel = vmaxModel;
        // The fields must be assigned before init, because init builds the RunPanel, which reads
        // defaultMsg, flag, vminDix and vmaxDix while it is constructed.
        init();
        // The fields are prefilled only for a proper range. For example vmin = vmax = 0 leaves
        // both fields blank for the user to type.
        if (vmin < vmax) {
            minvelocityField.setText("" + vmin);
            maxvelocityField.setText("" + vmax);
        }
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        int row = 0;
        if (flag == 0) {
            minvelocityField = new Field("Minimum Velocity", " ", 0, 100);
        } else {
            minvelocityField = new Field("Minimum", " ", 0, 80);
        }
        minvelocityField.setColumns(10);
        c.gridx = 0;
        // The pre-increment puts the rows at 1, 2 and 3, with row 0 left unused.
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 0, 10);
        layout.setConstraints(minvelocityField, c);
        contentPane.add(minvelocityField);
        if (flag == 0) {
            maxvelocityField = new Field("Maximum Velocity", " ", 0, 100);
        } else {
            maxvelocityField = new Field("Maximum", " ", 0, 80);
        }
        maxvelocityField.setColumns(10);
        c.gridx = 0;
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 10, 0, 10);
        layout.setConstraints(maxvelocityField, c);
        contentPane.add(maxvelocityField);
        // RunPanel
        RunPanel runner = new RunPanel();
        c.gridx = 0;
        c.gridy = ++row;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20, 0, 0, 0);
        layout.setConstraints(runner, c);
        contentPane.add(runner);
        // Each button only forwards to a private handler. In listener mode Apply leaves the dialog
        // open, so repeated applies are possible until Cancel.
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        runner.getRunButton().addActionListener(l);
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                restore();
            }
        };
        runner.getRestoreButton().addActionListener(l);
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model();
            }
        };
        runner.getInitButton().addActionListener(l);
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        runner.getCloseButton().addActionListener(l);

    }

    /**
     * Float.valueOf trims surrounding whitespace. An empty or non-numeric text raises
     * NumberFormatException, which is turned into InvalidFieldException.
     */
    public float getMinV() throws InvalidFieldException {
        float val = 0f;
        try {
            String text = minvelocityField.getText();
            val = Float.valueOf(text);
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Input is not valid.");
        }
        return val;

    }

    public float getMaxV() throws InvalidFieldException {
        float val = 0f;
        try {
            String text = maxvelocityField.getText();
            val = Float.valueOf(text);
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("Input is not valid.");
        }
        return val;
    }

    /**
     * An equal pair is rejected; for example min 1500 and max 1500 returns false. Every failure
     * leaves the same "Input is not valid." reason.
     */
    public boolean isComplete() {
        incompleteReason = "Input is not valid.";
        try {
            if (getMaxV() <= getMinV()) {
                return false;
            }
        } catch (InvalidFieldException ife) {
            incompleteReason = ife.getMessage();
            return false;
        }
        return true;
    }

    /**
     * An inner class reading the outer dialog's fields as it is built, so it must be created after
     * the constructor has stored them.
     */
    class RunPanel extends JPanel {

        private JButton runButton;
        private JButton restoreButton;
        private JButton initButton;
        private JButton closeButton;

        public RunPanel() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            setLayout(layout);
            runButton = new JButton("Apply");
            runButton.setToolTipText("Apply Color Range");
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(runButton, c);
            add(runButton);
            restoreButton = new JButton("Restore");
            if (defaultMsg != null) {
                restoreButton.setToolTipText(defaultMsg);
            } else {
                restoreButton.setToolTipText("Velocity Range In Dix Conversion");
            }
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(restoreButton, c);
            // Restore appears only when vminDix > 0 and vmaxDix > 1. A Dix range of 0 and 0 hides
            // it, though init still attaches its listener.
            if (vminDix > 0 && vmaxDix > 1) {
                add(restoreButton);
            }
            initButton = new JButton("Model");
            // For flag 5 the button object is replaced before init attaches the listener, so the
            // listener reaches the Restore-labelled replacement, which still fills in the model
            // range.
            if (flag == 5) {
                initButton = new JButton("Restore");
            }
            if (flag == 0) {
                initButton.setToolTipText("Velocity Range In Model");
            } else if (flag == 5) {
                initButton.setToolTipText("0 -- 100");
            } else {
                initButton.setToolTipText("Data Range In Model");
            }
            c.gridx = 2;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(initButton, c);
            add(initButton);
            closeButton = new JButton("Cancel");
            closeButton.setToolTipText("Do Nothing");
            c.gridx = 3;
            c.gridy = 0;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(0, 0, 0, 0);
            layout.setConstraints(closeButton, c);
            add(closeButton);
        }

        public JButton getCloseButton() {
            return closeButton;
        }

        public JButton getRestoreButton() {
            return restoreButton;
        }

        public JButton getInitButton() {
            return initButton;
        }

        public JButton getRunButton() {
            return runButton;
        }
    }

    public interface Listener {

        public void updateColorMinMax(int flag, float vmin, float vmax);
    }

    /**
     * Validation comes first, so the error dialog appears and no field or listener changes when
     * the input is bad.
     */
    private void apply() {
        if (!isComplete()) {
            JOptionPane.showMessageDialog(frame, incompleteReason,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // isComplete has just parsed both fields successfully, so these calls are not expected to
        // throw here.
        try {
            vmin = getMinV();
            vmax = getMaxV();
        } catch (Exception ex) {
        }
        // With a listener the dialog stays visible and isOK is untouched, so the caller gets the
        // range through the callback, not by reading isOK.
        if (listener != null) {
            listener.updateColorMinMax(flag, vmin, vmax);
            return;
        }
        isOK = true;
        setVisible(false);
    }

    /**
     * Fills the fields only; nothing is applied until Apply is pressed.
     */
    private void restore() {
        minvelocityField.setText("" + vminDix);
        maxvelocityField.setText("" + vmaxDix);
    }

    private void model() {
        minvelocityField.setText("" + vminModel);
        maxvelocityField.setText("" + vmaxModel);
    }

    /**
     * Also the Cancel handler. Clearing isOK tells a caller blocked on the modal setVisible(true)
     * that nothing was accepted.
     */
    public void close() {
        isOK = false;
        setVisible(false);
    }

}
