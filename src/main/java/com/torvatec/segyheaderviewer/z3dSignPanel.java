/*
 * Panel with two stacked radio buttons in one group that asks whether the elevation sign is
 * reversed or kept. getZSign turns the choice into a multiplier: -1 for reverse and 1 otherwise.
 * Reverse is selected when the panel is built.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class z3dSignPanel extends JPanel {
    /////////////////////////class z3dSignPanel////////////////////
	private JRadioButton reverse, keep;

    public z3dSignPanel() {
        super();
        init();
    }

    /**
     * The ButtonGroup lets only one button be on, so checking reverse alone is enough; with keep
     * chosen the result is 1.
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

        reverse = new JRadioButton("Reverse sign 0f Elevation");
        // One constraints object is shared by both buttons, so each field is set again before each
        // setConstraints call. The button sits in column 0 with a 10-pixel right inset and is
        // anchored west.
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets(0, 0, 0, 10);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(reverse, c);
        add(reverse);

        keep = new JRadioButton("Keep sign 0f Elevation");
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
        // Reverse is selected before it joins the group, so -1 is the default result until the
        // user picks keep.
        reverse.setSelected(true);
        group.add(reverse);
        group.add(keep);
    }
}
