/*
 * Shows a single radio button that turns on whether a coordinate scaler is applied; getScale reads
 * its selected state as COORDINATESCALE (1) or NON_COORDINATESCALE (0). Each click calls
 * notifyScalarSelected, which passes COORDINATESCALE to the one registered listener, if there is
 * one.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class CoordinateScalarPanel extends JPanel {
 public static final int COORDINATESCALE = 1;
 public static final int NON_COORDINATESCALE = 0;

 private JRadioButton coordinateScaleRadioButton;

 /**
  * One listener at most; null until addSelectionListener is called.
  */
 private SelectionListener selectionListener;

 public interface SelectionListener {
  public void coordinateScalarSelected(int scale);
 }

 public CoordinateScalarPanel() {
  init();
 }

 /**
  * A second call replaces the first listener; null disables notifications.
  */
 public void addSelectionListener(SelectionListener l) {
  selectionListener = l;
 }

 public int getScale() {
  // Example: with the button selected this returns 1; before any click, with the button
  // unselected, it returns 0.
  if (coordinateScaleRadioButton.isSelected()) return COORDINATESCALE;
  return NON_COORDINATESCALE;
 }

 private void init() {
  GridBagLayout layout = new GridBagLayout();
  GridBagConstraints c = new GridBagConstraints();
  setLayout(layout);

  // The button is in no ButtonGroup and starts unselected.
  coordinateScaleRadioButton = new JRadioButton("Apply Coordinate Scaler");
  c.gridx = 0;
  c.gridy = 0;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.insets = new Insets(0, 0, 0, 10);
  c.fill = GridBagConstraints.HORIZONTAL;
  c.anchor = GridBagConstraints.WEST;
  layout.setConstraints(coordinateScaleRadioButton, c);
  add(coordinateScaleRadioButton);

  ActionListener l = new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent e) {
    notifyScalarSelected();
   }
  };
  coordinateScaleRadioButton.addActionListener(l);
 }

 /**
  * Always sends COORDINATESCALE, whatever the button's state after the click; getScale gives that
  * state.
  */
 public void notifyScalarSelected() {
  if (selectionListener != null)
   selectionListener.coordinateScalarSelected(COORDINATESCALE);
 }

}
