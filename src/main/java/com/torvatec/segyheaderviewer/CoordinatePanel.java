/*
 * Lets the user choose one of three coordinate origins for a 3D line (first shot, first receiver
 * or typed-in coordinates) with grouped radio buttons, and reports each choice to one listener as
 * SHOT, RECEIVER or INPUT. Each button's action listener calls its matching notify method, which
 * forwards the constant only when a listener is set. setCoordinate selects a button through
 * doClick, so programmatic and user selections follow the same notification path. The panel starts
 * with SHOT selected, and getCoordOrigin reads the current choice straight from the buttons.
 */
package com.torvatec.segyheaderviewer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class CoordinatePanel extends JPanel {
 /**
  * These values go to the listener, come back from getCoordOrigin and are accepted by
  * setCoordinate.
  */
 public static final int SHOT = 0;
 public static final int RECEIVER = 1;
 public static final int INPUT = 2;
  
 private JRadioButton useShotRadioButton;
 private JRadioButton useReceiverRadioButton;
 private JRadioButton useInputRadioButton;

 /**
  * At most one listener is held; it stays null until addSelectionListener is called.
  */
 private SelectionListener selectionListener;

 public interface SelectionListener {
  public void coordinateSelected(int coordinate);
 }

 public CoordinatePanel() {
  init();
 }

 /**
  * Replaces any earlier listener instead of adding one; passing null stops notifications.
  */
 public void addSelectionListener(SelectionListener l) {
  selectionListener = l;
 }

 /**
  * Clears the button references, after which getCoordOrigin and setCoordinate throw
  * NullPointerException; call it only once the panel is no longer used.
  */
 public void dispose() {
  useShotRadioButton = null;
  useReceiverRadioButton = null;
  useInputRadioButton = null; 
 }

 public int getCoordOrigin() {
  // Shot is tested first, then receiver; any other state, including the input button being on,
  // maps to INPUT.
  if (useShotRadioButton.isSelected()) return SHOT;
  if (useReceiverRadioButton.isSelected()) return RECEIVER;
  return INPUT;
 }

 private void init() {
  GridBagLayout layout = new GridBagLayout();
  GridBagConstraints c = new GridBagConstraints();
  setLayout(layout);

  int column = 0;
  JLabel label = new JLabel("Coordinate Origin on 3D Line:  ");
  c.gridx = column++;
  c.gridy = 0;
  // Weight 1.0 gives the label all extra width, while the buttons keep their preferred size.
  c.weightx = 1.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.HORIZONTAL;
  c.anchor = GridBagConstraints.CENTER;
  c.insets = new Insets(0, 0, 0, 0);
  layout.setConstraints(label, c);
  add(label);

  useShotRadioButton = new JRadioButton("1st Shot");
  c.gridx = column++;
  c.gridy = 0;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.NONE;
  c.insets = new Insets(0, 0, 0, 10);
  c.anchor = GridBagConstraints.WEST;
  layout.setConstraints(useShotRadioButton, c);
  add(useShotRadioButton);

  useReceiverRadioButton = new JRadioButton("1st Receiver");
  c.gridx = column++;
  c.gridy = 0;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.NONE;
  c.insets = new Insets(0, 10, 0, 10);
  c.anchor = GridBagConstraints.WEST;
  layout.setConstraints(useReceiverRadioButton, c);
  add(useReceiverRadioButton);
  
  useInputRadioButton = new JRadioButton("Input Coordinates");
  c.gridx = column++;
  c.gridy = 0;
  c.weightx = 0.0;
  c.weighty = 0.0;
  c.fill = GridBagConstraints.NONE;
  c.insets = new Insets(0, 10, 0, 10);
  c.anchor = GridBagConstraints.WEST;
  layout.setConstraints(useInputRadioButton, c);
  add(useInputRadioButton);

  // The group keeps at most one of the three buttons selected at a time.
  ButtonGroup buttonGroup = new ButtonGroup();
  buttonGroup.add(useShotRadioButton);
  buttonGroup.add(useReceiverRadioButton);
  buttonGroup.add(useInputRadioButton);

  ActionListener l = new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent e) {
    notifyShotSelected();
   }
  };
  useShotRadioButton.addActionListener(l);

  l = new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent e) {
    notifyReceiverSelected();
   }
  };
  useReceiverRadioButton.addActionListener(l);

  l = new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent e) {
    notifyInputSelected();
   }
  };
  useInputRadioButton.addActionListener(l);

  // doClick fires the shot button's listener, but inside the constructor no selection listener can
  // be registered yet, so this only sets the initial state.
  setCoordinate(SHOT);
 }

 /**
  * Reached from the shot button's listener, including through setCoordinate(SHOT); does nothing
  * when no listener is set.
  */
 public void notifyShotSelected() {
  if (selectionListener != null)
   selectionListener.coordinateSelected(SHOT);
 }

 public void notifyReceiverSelected() {
  if (selectionListener != null)
   selectionListener.coordinateSelected(RECEIVER);
 }
 
 public void notifyInputSelected() {
  if (selectionListener != null)
   selectionListener.coordinateSelected(INPUT);
 }

 /**
  * A value other than 0, 1 or 2 matches no branch and leaves the selection unchanged. Clicking an
  * already selected grouped button keeps it selected and still notifies the listener.
  */
 public void setCoordinate(int coordinate) {
  if (coordinate == SHOT)
   useShotRadioButton.doClick();
  if (coordinate == RECEIVER)
   useReceiverRadioButton.doClick();
  if (coordinate == INPUT)
   useInputRadioButton.doClick();
 }
}
