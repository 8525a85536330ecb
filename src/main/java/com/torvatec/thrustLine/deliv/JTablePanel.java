/*
 * Swing panel type that only forwards its two constructors to JPanel.
 */
package com.torvatec.thrustLine.deliv;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class JTablePanel extends JPanel {

    JTablePanel () {
        super();
    }

    JTablePanel (LayoutManager layout) {
        super(layout);
    }
}
