/*
 * Sets up the "Sum Two Models" dialog with a single MergeFilePanel. The current model file name is
 * passed to that panel as the first operand of the sum. All input, checking and summing take place
 * in the panel.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class MergeFileDialog
    extends Dialog {
  private MergeFilePanel mergeFilePanel;

  public MergeFileDialog(Frame parent, String modelFileName) {
    super( parent, false);
    init(modelFileName);
  }

  private void init(String modelFileName) {
    setTitle("Sum Two Models");
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    mergeFilePanel = new MergeFilePanel(this, modelFileName);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    // With fill NONE and zero weights, the panel keeps its preferred size inside a 10-pixel
    // margin.
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(10, 10, 10, 10);
    contentLayout.setConstraints(mergeFilePanel, c);
    contentPane.add(mergeFilePanel);
  }

}
