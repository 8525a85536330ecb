/*
 * Offers two radio buttons that sit in the same grid cell and are kept mutually exclusive by their
 * own action listeners, not by a button group. Selecting one clears the other and calls the single
 * registered SelectionListener. getPriori and getUnit report the choice as 1, 2 or 0.
 */
package com.torvatec.tomoplus.tomography;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel contains this choices:
 * <ul>
 * <li> Apply a Priori Constraint *
 * <li> Refine Velocity Solution *
 * </ul>
 */
class PrioriPanel extends JPanel {
  /**
   * getPriori returns these values, and also 2 for the refine button, which has no constant.
   */
  public static final int PRIORI 	= 1;
  public static final int NON_PRIORI 	= 0;

  JRadioButton prioriRadioButton;
  JRadioButton refineRadioButton;
  
  /**
   * Holds one listener; a later addSelectionListener call replaces the earlier one.
   */
  private SelectionListener selectionListener;

  public PrioriPanel() {
    init();
  }

  public void addSelectionListener(SelectionListener l) {
    selectionListener = l;
  }

  /**
   * Returns 1 for the a priori button, 2 for refine, and 0 when neither is selected, which is the
   * state at start.
   */
  public int getPriori() {
    if(prioriRadioButton.isSelected())
      return 1;
    else
      if(refineRadioButton.isSelected())
    	return 2;
      else
	return 0;
  }

  private void init() {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);

    prioriRadioButton = new JRadioButton("Apply a Priori Constraint *");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(0, 15, 0, 10);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(prioriRadioButton, c);
    add(prioriRadioButton);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	notifyPrioriSelected();
      }
    };
    prioriRadioButton.addActionListener(l);

    refineRadioButton = new JRadioButton("Refine Velocity Solution *");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    // Uses the same cell as the first button; the 225-pixel left inset places it to the right.
    c.insets = new Insets(0, 225, 0, 10);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(refineRadioButton, c);
    add(refineRadioButton);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	notifyRefineSelected();
      }
    };
    refineRadioButton.addActionListener(l);
  }

  /**
   * Gives the same result as getPriori in every selection state.
   */
  public int getUnit() {
    if(prioriRadioButton.isSelected())
      return 1;
    else
      if(refineRadioButton.isSelected())
    	return 2;
      else
	return 0;
  }

  /**
   * Clearing the other button first keeps at most one selected; with no listener registered, only
   * the clearing happens.
   */
  public void notifyPrioriSelected() {
    refineRadioButton.setSelected(false);
    if(selectionListener != null) selectionListener.prioriSelected();
  }

  /**
   * Mirrors notifyPrioriSelected, but the listener receives solutionSelected.
   */
  public void notifyRefineSelected() {
    prioriRadioButton.setSelected(false);
    if(selectionListener != null) selectionListener.solutionSelected();
  }

  /**
   * Both callbacks fire after the other button has been cleared.
   */
  public interface SelectionListener {
    public void prioriSelected();
    public void solutionSelected();
  }
}
