/*
 * Dialog that hosts a MergeFilePanel, giving it this dialog and the initial traveltime file name.
 * firePropertyChange(String) lets the panel or other code announce a new traveltime file as a
 * "New_TravelTime" property change.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class MergeFileDialog extends Dialog {
    private MergeFilePanel mergeFilePanel;

    public MergeFileDialog(Frame parent, String travelTimeFile) {
        super(parent, false);
        init(travelTimeFile);
    }

    private void init(String travelTimeFile) {
        setTitle("Merge Traveltime Files");
        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // Add merge file panel
        mergeFilePanel = new MergeFilePanel(this, travelTimeFile);
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 0, 0);
        contentLayout.setConstraints(mergeFilePanel, c);
        contentPane.add(mergeFilePanel);
    }

    /**
     * Passing null as the old value means a repeat of the same name is still reported, under the
     * usual property-change rule that suppresses only equal non-null values.
     */
    public void firePropertyChange(String name) {
        firePropertyChange("New_TravelTime", null, name);
    }
}
