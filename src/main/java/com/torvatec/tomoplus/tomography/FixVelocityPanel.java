/*
 * Offers two independent toggles, Left and Right, for fixing velocities near the side edges. The
 * state can be polled through getIfx1 and getIfx2, or one SelectionListener can be called on each
 * click. The buttons are not grouped, so both, one or neither can be selected.
 */
package com.torvatec.tomoplus.tomography;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
* Panel made of of two radio buttons. The radio buttons are used
* to specify how velocities near the left and right edges of
* the velocity profile are to be fixed.
*/
class FixVelocityPanel extends JPanel {

  public static final int NOT_SELECTED = 0;

  public static final int IFX1 = 1;
  /**
   * Holds the same value as IFX1, so a selected button yields 1 from either getter; only which
   * getter is called tells the sides apart.
   */
  public static final int IFX2 = 1;

  JRadioButton leftButton;
  JRadioButton rightButton;

  /**
   * Single listener; addSelectionListener replaces any earlier one.
   */
  private SelectionListener selectionListener;

  public interface SelectionListener {
    public void fixVelocitySelected(int ifx);
  }

  public FixVelocityPanel() {
    init();
  }

  public void addSelectionListener(SelectionListener l) {
    selectionListener = l;
  }

  /**
   * After this the getters would throw NullPointerException on the cleared buttons, so it has to
   * be the last call on the panel.
   */
  public void dispose() {
    leftButton = null;
    rightButton = null;
  }

  /**
   * Returns IFX1 when the button is selected and NOT_SELECTED (0) otherwise.
   */
  public int getIfx1() {
    if (leftButton.isSelected()) {
      return IFX1;
    } else {
      return NOT_SELECTED;
    }
  }

  public int getIfx2() {
    if (rightButton.isSelected()) {
      return IFX2;
    } else {
      return NOT_SELECTED;
    }
  }

  private void init() {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);

    // Create a label.
    JLabel label = new JLabel("Fix Velocities Near Side Edges *        ");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(0, 0, 0, 10);
    layout.setConstraints(label, c);
    add(label);
    
    // Create the radio buttons.
    leftButton = new JRadioButton("Left");
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(leftButton, c);
    add(leftButton);
    
    rightButton = new JRadioButton("Right");
    c.gridx = 2;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(rightButton, c);
    add(rightButton);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyLeftSelected();
      }
    };
    leftButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyRightSelected();
      }
    };
    rightButton.addActionListener(l);
    
  }

  /**
   * Runs on every click, whether the click selects or clears the button, and carries no selection
   * state; callers poll the getters for that.
   */
  public void notifyLeftSelected() {
    if (selectionListener != null) {
      selectionListener.fixVelocitySelected(IFX1);
    }
  }

  public void notifyRightSelected() {
    if (selectionListener != null) {
      // Sends IFX1, which equals IFX2, so the listener gets 1 for either side and cannot tell Left
      // from Right by the argument alone.
      selectionListener.fixVelocitySelected(IFX1);
    }
  }

}
