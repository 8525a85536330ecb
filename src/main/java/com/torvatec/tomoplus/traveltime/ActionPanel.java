package com.torvatec.tomoplus.traveltime;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Row of two buttons, Apply then Close, in columns 0 and 1; callers attach their listeners through
 * the getters.
 */
class ActionPanel extends JPanel {
  private JButton runButton;
  private JButton closeButton;

  public ActionPanel() {
    init();
  }

  private void init() {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);

    runButton = new JButton("Apply");
    runButton.setMnemonic('A');
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(runButton, c);
    add(runButton);

    closeButton = new JButton("Close");
    closeButton.setMnemonic('C');
    c.gridx = 1;
    c.insets = new Insets(0, 10, 0, 0);
    layout.setConstraints(closeButton, c);
    add(closeButton);
  }

  public JButton getCloseButton() {
    return closeButton;
  }

  public JButton getRunButton() {
    return runButton;
  }
}
