/*
 * Dialog titled "Output SEGY" that holds a single SEGYExtractFilePanel for the given grid. The
 * panel sits in a one-cell grid-bag layout with a 10-pixel margin on every side and is not
 * stretched when the dialog resizes.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class SEGYExtractDialog extends Dialog
{
    public final static int DEPTHEXTRACT = 0;
    public final static int TIMEEXTRACT = 1;
    
    private SEGYExtractFilePanel segyExtractPanel;
    private String gridName;

    public SEGYExtractDialog(Frame parent, String gridName)
    {
        super(parent, true);
        // gridName must be set before init, because init hands it to the panel.
        this.gridName = gridName;
        init();
    }

    private void init()
    {
        setTitle("Output SEGY");

        Container contentPane = getContentPane();
        GridBagLayout contentLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(contentLayout);

        // The panel receives this dialog as well as the grid name.
        segyExtractPanel = new SEGYExtractFilePanel(this, getGridName());

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 10, 10, 10);
        contentLayout.setConstraints(segyExtractPanel, c);
        contentPane.add(segyExtractPanel);
    }

    private String getGridName()
    {
        return this.gridName;
    }
}
