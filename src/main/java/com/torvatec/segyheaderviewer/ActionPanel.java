/*
 * Lays out two buttons in one GridBagLayout row, Extract in column 0 and Close in column 1 with
 * ten pixels of left inset between them. The panel attaches no listeners, so callers reach the
 * buttons through the getters.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The Extract and Close buttons of the header extract panels.
 */
class ActionPanel extends JPanel {
    private JButton extractButton;
    private JButton closeButton;

    ActionPanel() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        extractButton = new JButton("Extract");
        extractButton.setMnemonic('E');
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(extractButton, c);
        add(extractButton);

        closeButton = new JButton("Close");
        closeButton.setMnemonic('C');
        // The constraints object is reused, so Close keeps row 0, no fill and the east anchor;
        // only the column and insets change.
        c.gridx = 1;
        c.insets = new Insets(0, 10, 0, 0);
        layout.setConstraints(closeButton, c);
        add(closeButton);
    }

    public JButton getExtractButton() {
        return extractButton;
    }

    public JButton getCloseButton() {
        return closeButton;
    }
}
