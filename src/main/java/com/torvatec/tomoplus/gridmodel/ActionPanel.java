/*
 * Builds a single-row button bar holding an Apply button and a Close button and hands them out
 * through getters, so the owning window attaches its own listeners; the panel itself handles no
 * events.
 */
package com.torvatec.tomoplus.gridmodel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ActionPanel extends JPanel{
  private JButton runButton;
  private JButton stopButton;
  private JButton closeButton;
  public ActionPanel(){
    init();
  }
  private void init(){
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);

    // The column counter advances after each use, placing Apply in column 0 and Close in column 1;
    // Close's 10-pixel left inset separates the two buttons.
    int col = 0;
    runButton = new JButton("Apply");
    runButton.setMnemonic('A');
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor =GridBagConstraints.EAST;
    c.insets = new Insets(10, 0, 10, 0);
    layout.setConstraints(runButton, c);
    add(runButton);

    closeButton = new JButton("Close");
    closeButton.setMnemonic('C');
    c.gridx = col++;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor =GridBagConstraints.EAST;
    c.insets = new Insets(10, 10, 10, 0);
    layout.setConstraints(closeButton, c);
    add(closeButton);
  }
  public JButton getCloseButton(){
    return closeButton;
  }
  public JButton getRunButton(){
    return runButton;
  }
}
