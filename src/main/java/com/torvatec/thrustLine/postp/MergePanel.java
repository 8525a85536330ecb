/*
 * Lays out a run button and Close in one GridBagLayout row, both anchored east with ten-pixel top
 * and bottom insets and ten pixels between them. The no-argument constructor labels the run button
 * Apply; callers reach both buttons through the getters.
 */
package com.torvatec.thrustLine.postp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of two buttons, the run button then Close, for the merge and inversion panels.
 */
public class MergePanel extends JPanel {
    private JButton runButton;
    private JButton closeButton;

    public MergePanel() {
        this("Apply");
    }

    MergePanel(String runLabel) {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        runButton = new JButton(runLabel);
        // The mnemonic is the label's first character, so an empty label throws here; Apply gives
        // A, Run gives R.
        runButton.setMnemonic(runLabel.charAt(0));
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 0, 10, 0);
        layout.setConstraints(runButton, c);
        add(runButton);

        closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        c.gridx = 1;
        c.insets = new Insets(10, 10, 10, 0);
        layout.setConstraints(closeButton, c);
        add(closeButton);
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    public JButton getRunButton() {
        return runButton;
    }
}
