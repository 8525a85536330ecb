/*
 * Offers a reverse or keep choice for the elevation sign through two mutually exclusive radio
 * buttons laid out in a GridBagLayout column. getZSign returns -1 for reverse and 1 for keep, and
 * reverse starts selected.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/////////////////////////class zSignPanel////////////////////

class zSignPanel extends JPanel {

	/**
	 * Both buttons are assigned in init; getZSign reads only reverse.
	 */
	private JRadioButton reverse, keep;

    public zSignPanel() {
        super();
        init();
    }

    /**
     * The result is -1 while reverse is on, and 1 whenever keep has been chosen instead.
     */
    public int getZSign() {
        if (reverse.isSelected()) {
            return -1;
        }
        return 1;
    }

    private void init() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        reverse = new JRadioButton("Reverse Sign of Elevation");
        // The constraints object is reused for the second button; only gridy changes, from 0 here
        // to 1 below.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(reverse, c);
        add(reverse);

        keep = new JRadioButton("Keep Sign of Elevation");
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(keep, c);
        add(keep);

        ButtonGroup group = new ButtonGroup();
        // Selecting reverse before grouping makes it the initial choice, so a panel nobody has
        // touched yields -1.
        reverse.setSelected(true);
        group.add(reverse);
        group.add(keep);
    }
}
