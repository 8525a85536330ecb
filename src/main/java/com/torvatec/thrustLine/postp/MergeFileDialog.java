/*
 * Shows the SEGY summing form in a window titled for stacking two files. The window's content pane
 * holds one MergeFilePanel with a 10-pixel margin on each side, and the panel is not stretched
 * when the window grows.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class MergeFileDialog extends Dialog {
    private MergeFilePanel mergeFilePanel;

    public MergeFileDialog(Frame parent) {
        super(parent, false);
        init();
    }

    private void init() {
        setTitle("Stacking Two SEGY Files");

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // The panel receives this dialog so that its Close button can call dialog.close() and so
        // it can take its owner frame from getParentFrame().
        mergeFilePanel = new MergeFilePanel(this);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(mergeFilePanel, c);
        contentPane.add(mergeFilePanel);
    }
}
