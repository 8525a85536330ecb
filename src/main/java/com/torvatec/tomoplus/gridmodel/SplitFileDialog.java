/*
 * Shows the Extract Model form inside a dialog. The dialog only lays out a SplitFilePanel. It
 * passes that panel the travel-time file name and the range and z limits supplied by the caller.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class SplitFileDialog extends Dialog {

  private SplitFilePanel splitFilePanel;

  public SplitFileDialog(Frame parent, String travelTimeFile, float rangeMax, float rangeMin, float zMax, float zMin) {
    
    super(parent, false);

    init(travelTimeFile, rangeMax, rangeMin, zMax, zMin);
  }

  private void init(String travelTimeFile, float rangeMax, float rangeMin, float zMax, float zMin) {

    setTitle("Extract Model");
    
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    contentPane.setLayout(contentLayout);

    // The constructor arguments reach the panel in the same order the caller gave them, maximum
    // before minimum for both range and z.
    splitFilePanel = new SplitFilePanel(this, travelTimeFile, rangeMax, rangeMin, zMax, zMin);

    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(splitFilePanel, c);
    contentPane.add(splitFilePanel);
  }
}
