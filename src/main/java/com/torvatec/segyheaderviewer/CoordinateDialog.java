/*
 * Builds a dialog with an XY coordinate panel, a Close button and an OK button, and turns the
 * panel's text into float coordinates for callers. Pressing OK runs isComplete, which reads both
 * values through getXCoord and getYCoord. Any NumberFormatException from the panel becomes an
 * InvalidFieldException whose message is kept in incompleteReason and shown in an error box. Only
 * when both values parse does OK reach the inherited cancel(); Close calls cancel() straight away,
 * with no validation.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.XYCoordinatePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

class CoordinateDialog extends com.torvatec.gui.util.Dialog {
 private XYCoordinatePanel coordinatePanel;

 private JButton closeButton;
 private JButton okButton;

 /**
  * Written only when isComplete fails, and kept after a later successful check, so it is
  * meaningful only right after isComplete returned false.
  */
 private String incompleteReason;

 public CoordinateDialog(Frame parent) {
  super(parent, false);
  init();
 }

 private void init() {
  setTitle("Input Coordinate");

  Container contentPane = getContentPane();
  GridBagLayout contentLayout = new GridBagLayout();
  GridBagConstraints c = new GridBagConstraints();
  contentPane.setLayout(contentLayout);

  // The panel gets a null first argument and two values read from Preferences under the
  // time-picker X and Z keys.
  coordinatePanel = new XYCoordinatePanel(null,
   com.torvatec.util.Preferences.getValue("tomoplus.timePicker.Xcoord"),
   com.torvatec.util.Preferences.getValue("tomoplus.timePicker.Zcoord"));

  c.gridx = 0;
  c.gridy = 0;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.BOTH;
  // setConstraints stores a copy of c, so the same constraints object can be changed and reused
  // for each component below.
  c.insets = new Insets(10, 10, 10, 10);
  contentLayout.setConstraints(coordinatePanel, c);
  contentPane.add(coordinatePanel);

  closeButton = new JButton("Close");
  c.gridx = 0;
  c.gridy = 1;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.NONE;
  c.anchor = GridBagConstraints.WEST;
  c.insets = new Insets(10, 10, 10, 10);
  contentLayout.setConstraints(closeButton, c);
  // Close bypasses validation and goes directly to the inherited cancel().
  ActionListener l = new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent e) {
    cancel();
   }
  };
  closeButton.addActionListener(l);
  contentPane.add(closeButton);

  okButton = new JButton("OK");
  c.gridx = 0;
  c.gridy = 1;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.NONE;
  c.anchor = GridBagConstraints.WEST;
  // OK shares grid cell (0,1) with Close and both anchor WEST; its 90-pixel left inset, against
  // Close's 10, places it to the right of Close.
  c.insets = new Insets(10, 90, 10, 10);
  contentLayout.setConstraints(okButton, c);
  l = new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent e) {
    Ok();
   }
  };
  okButton.addActionListener(l);
  contentPane.add(okButton);
 }

 /**
  * Validation method: this dialog is complete if all the fields contain valid
  * data.
  */
 public boolean isComplete() {
  // The inherited flag is set before validating, whether or not validation then passes.
  completeChecked = true;
  try {
   // The returned values are discarded; the calls only trigger parse failures. X is read first, so
   // when both fields are bad the reason names only X.
   getXCoord();
   getYCoord();
  }
  catch (InvalidFieldException ife) {
   String msg = "Invalid coordinate." ;
   incompleteReason = msg + "\n" + ife.getMessage();
   return false;
  }

  return true;
 }

 public String getIncompleteReason() {
  return incompleteReason;
 }

 public void Ok() {
  String msg = null;
  if (!isComplete()) {
   // Example: an unparsable second field yields "Dialog is incomplete.\nInvalid coordinate.\nZ
   // coordinate is invalid.".
   msg = "Dialog is incomplete.\n" + getIncompleteReason();
   JOptionPane.showMessageDialog(getParentFrame(), msg, "Error", JOptionPane.ERROR_MESSAGE);
   return;
  }
  // Both values are read again before cancel(); an exception here skips cancel() and leaves the
  // dialog as it is.
  try {
   getXCoord();
   getYCoord();
   cancel();
  }
  catch (Exception e) {
  }
 }

 public float getXCoord() throws InvalidFieldException {
  float val = 0;
  try {
   // A NumberFormatException from the panel leaves through the throw below, so the initial 0 is
   // never returned for bad input.
   val = coordinatePanel.getXCoordinate();
  }
  catch (NumberFormatException nfe) {
   throw new InvalidFieldException("X coordinate is invalid.");
  }
  return val;
 }

 public float getYCoord() throws InvalidFieldException {
  float val = 0;
  try {
   val = coordinatePanel.getYCoordinate();
  }
  catch (NumberFormatException nfe) {
   // The second coordinate is reported as Z, matching the Zcoord preference key the panel was
   // built with.
   throw new InvalidFieldException("Z coordinate is invalid.");
  }
  return val;
 }
}
