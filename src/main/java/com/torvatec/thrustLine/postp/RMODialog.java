/*
 * Builds a dialog titled Residual Inversion whose whole content is one RMOFilePanel, placed alone
 * in a GridBagLayout cell with a 10-pixel margin on each side.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RMODialog extends Dialog {
    private RMOFilePanel rmoFilePanel;

    public RMODialog(Frame parent) {
        super(parent, false);
        init();
    }
    
    private void init() {
        setTitle("Residual Inversion");
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);
        
        // The panel is built inside init, which the constructor calls right after super, so it
        // exists once construction returns.
        rmoFilePanel = new RMOFilePanel(this);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(rmoFilePanel, c);
        contentPane.add(rmoFilePanel);
    }
}
