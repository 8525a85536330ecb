/*
 * Builds a dialog holding an XY coordinate panel above a single centred OK button and exposes the
 * two values as floats. OK calls isComplete, which parses X and then Y; a parse failure is turned
 * into an InvalidFieldException whose text is stored as incompleteReason and shown in an error
 * message box. When both values parse, OK calls the inherited cancel().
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

class CoordinateDialog0 extends com.torvatec.gui.util.Dialog {
 private XYCoordinatePanel coordinatePanel;

 private JButton okButton;

 /**
  * Holds the text from the last failed isComplete; it is not cleared when a later check succeeds.
  */
 private String incompleteReason;

 public CoordinateDialog0(Frame parent) {
  super(parent, false);
  init();
 }

 private void init() {
  setTitle("Input Coordinate");

  Container contentPane = getContentPane();
  GridBagLayout contentLayout = new GridBagLayout();
  GridBagConstraints c = new GridBagConstraints();
  contentPane.setLayout(contentLayout);

  // Built with a null first argument plus the Xcoord and Zcoord time-picker values from
  // Preferences.
  coordinatePanel = new XYCoordinatePanel(null,
   com.torvatec.util.Preferences.getValue("tomoplus.timePicker.Xcoord"),
   com.torvatec.util.Preferences.getValue("tomoplus.timePicker.Zcoord"));

  c.gridx = 0;
  c.gridy = 0;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.BOTH;
  c.insets = new Insets(10, 10, 10, 10);
  // The layout copies c here, which lets the button below reuse and overwrite the same object.
  contentLayout.setConstraints(coordinatePanel, c);
  contentPane.add(coordinatePanel);

  okButton = new JButton("OK");
  c.gridx = 0;
  c.gridy = 1;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.NONE;
  // CENTER anchoring with NONE fill keeps the button at its preferred size, centred in row 1.
  c.anchor = GridBagConstraints.CENTER;
  c.insets = new Insets(10, 10, 10, 10);
  contentLayout.setConstraints(okButton, c);
  ActionListener l = new java.awt.event.ActionListener() {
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
  // Marks the inherited flag on every check, including failing ones.
  completeChecked = true;
  try {
   // Only the exceptions matter; if X fails, Y is never read, so the reason mentions just X.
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
   // The error box is parented to the inherited getParentFrame() and returns without closing the
   // dialog.
   msg = "Dialog is incomplete.\n" + getIncompleteReason();
   JOptionPane.showMessageDialog(getParentFrame(), msg, "Error", JOptionPane.ERROR_MESSAGE);
   return;
  }
  // After validation both fields are parsed once more; any exception skips cancel().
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
   // The panel's NumberFormatException is replaced by InvalidFieldException, so callers handle a
   // single checked type.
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
   // The Y value is reported as Z in the message, in line with the Zcoord preference key.
   throw new InvalidFieldException("Z coordinate is invalid.");
  }
  return val;
 }
}
