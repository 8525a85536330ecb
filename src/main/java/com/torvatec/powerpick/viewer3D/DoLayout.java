package com.torvatec.powerpick.viewer3D;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/**
 * Places a component in a container that uses a GridBagLayout.
 */
public class DoLayout {

    /**
     * Adds child to parent at grid cell (gridx, gridy), spanning gridwidth columns and gridheight
     * rows, filling its cells. The parent's layout must be a GridBagLayout.
     */
    public static void doLayout(Container parent, Component child, int gridx, int gridy,
                                int gridwidth, int gridheight) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        ((GridBagLayout) parent.getLayout()).setConstraints(child, c);
        parent.add(child);
    }
}
