/*
 * A dialog that asks for an X and a Z coordinate and accepts them only when both fields parse as
 * numbers. The panel's fields start from two stored preference values. OK runs isComplete, which
 * tries both getters. On failure, isComplete stores a reason that Ok shows in an error box, and
 * the dialog stays open. Close calls the inherited cancel with no check, while OK reaches cancel
 * only after both values parse.
 */
package com.torvatec.gui.util;

import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class CoordinateDialog extends Dialog {

    private XYCoordinatePanel coordinatePanel;
    private JButton closeButton;
    private JButton okButton;

    /**
     * Set only when a check fails and never cleared on success, so after a passing check it can
     * still hold an earlier message.
     */
    private String incompleteReason;

    public CoordinateDialog(Frame parent) {
        super(parent, false);
        init();
    }

    private void init() {
        setTitle("Input Coordinate");

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(contentLayout);

        // Field text starts from the Xcoord and Zcoord preference values.
        coordinatePanel = new XYCoordinatePanel(null,
                Preferences.getValue("tomoplus.timePicker.Xcoord"),
                Preferences.getValue("tomoplus.timePicker.Zcoord"));
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 10, 10, 10);     // top,left,bottom,right margin
        contentLayout.setConstraints(coordinatePanel, c);
        contentPane.add(coordinatePanel);

        closeButton = new JButton("Close");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 10, 10, 10);     // top,left,bottom,right margin
        contentLayout.setConstraints(closeButton, c);
        ActionListener l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        closeButton.addActionListener(l);
        contentPane.add(closeButton);

        // Close and OK share grid cell (0,1) and both anchor WEST. The 90-pixel left inset is what
        // pushes OK to the right of Close, so wider button text can make them overlap.
        okButton = new JButton("OK");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 90, 10, 10);     // top,left,bottom,right margin
        contentLayout.setConstraints(okButton, c);
        l = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Ok();
            }
        };
        okButton.addActionListener(l);
        contentPane.add(okButton);
    }

    public boolean isComplete() {
        // The inherited flag is set before the check, whether the check passes or fails.
        completeChecked = true;
        try {
            getXCoord();
            getYCoord();
            return true;
        } catch (InvalidFieldException ife) {
            String msg = "Invalid coordinate.";
            incompleteReason = msg + "\n" + ife.getMessage();
            return false;
        }
    }

    public String getIncompleteReason() {
        return incompleteReason;
    }

    public void Ok() {
        String msg = null;
        if (!isComplete()) {
            msg = "Dialog is incomplete.\n" +
                    getIncompleteReason();
            JOptionPane.showMessageDialog(getParentFrame(), msg,
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Both getters run again after isComplete has passed. cancel is reached only if neither
        // throws, and any exception here leaves the dialog open with no message.
        try {
            getXCoord();
            getYCoord();
            cancel();
        } catch (Exception e) {


        }


    }

    public float getXCoord() throws InvalidFieldException {
        float val = 0.0f;
        try {
            val = coordinatePanel.getXCoordinate();
        } catch (NumberFormatException nfe) {
            throw new InvalidFieldException("X coordinate is invalid.");
        }

        return (val);
    }

    public float getYCoord() throws InvalidFieldException {
        float val = 0.0f;
        try {
            val = coordinatePanel.getYCoordinate();
        } catch (NumberFormatException nfe) {
            // The message names this value Z, matching the Zcoord preference the field starts
            // from.
            throw new InvalidFieldException("Z coordinate is invalid.");
        }

        return (val);
    }
}
