/*
 * Shows four mutually exclusive radio buttons for the tomography analysis type and reports the
 * choice in two ways: callers can poll getParameter for an AnalysisType object, or register one
 * SelectionListener that receives the type constant on each click. init builds the buttons, wires
 * each click to its notify method and then selects refraction through setParameter. Because
 * setParameter works by simulated clicks, setting a value from code also fires the listener, just
 * as a user click would.
 */
package com.torvatec.tomoplus.tomography;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AnalysisTypePanel extends JPanel {

  private JRadioButton refractionRadioButton;
  private JRadioButton crossHoleRadioButton;
  private JRadioButton reflectionRadioButton;
  private JRadioButton vspRadioButton;
  /**
   * Holds a single listener; addSelectionListener replaces any earlier one, and while it is null
   * clicks are not reported.
   */
  private SelectionListener selectionListener;

  public interface SelectionListener {
    public void analysisTypeSelected(int analysisType);
  }

  public AnalysisTypePanel() {
    init();
  }

  public void addSelectionListener(SelectionListener l) {
    selectionListener = l;
  }

  // Analysis type codes: 1 = refraction, 2 = reflection, 3 = cross-hole, 4 = VSP
  public AnalysisType getParameter() {
    // Refraction, cross-hole and VSP are tested in turn; reflection is never tested directly, so
    // it is returned whenever none of those three is selected.
    if (refractionRadioButton.isSelected()) {
      return new AnalysisType(AnalysisType.REFRACTION);
    } else if (crossHoleRadioButton.isSelected()) {
      return new AnalysisType(AnalysisType.CROSS_HOLE);
    } else if (vspRadioButton.isSelected()) {
      return new AnalysisType(AnalysisType.VSP);
    } else {
        return new AnalysisType(AnalysisType.REFLECTION);   //default
    }

  }

  private void init() {

    //Create layout manager
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);

    //Create radio buttons
    refractionRadioButton = new JRadioButton("Refraction");
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(0, 0, 0, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(refractionRadioButton, c);
    add(refractionRadioButton);

    crossHoleRadioButton = new JRadioButton("Cross-Hole");
    c.gridx = 2;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(0, 10, 0, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(crossHoleRadioButton, c);
    add(crossHoleRadioButton);

    reflectionRadioButton = new JRadioButton("Reflection");
    // Grid columns, not creation order, set the visual order: Refraction (0), Reflection (1),
    // Cross-Hole (2), VSP (3); only the first button has no left padding.
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(0, 10, 0, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(reflectionRadioButton, c);
    add(reflectionRadioButton);

    vspRadioButton = new JRadioButton("VSP");
    c.gridx = 3;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(0, 10, 0, 10);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(vspRadioButton, c);
    add(vspRadioButton);
    
    // Group the radio buttons.
    ButtonGroup buttonGroup = new ButtonGroup();
    // The group keeps at most one button selected, so choosing one clears the previous choice.
    buttonGroup.add(refractionRadioButton);
    buttonGroup.add(crossHoleRadioButton);
    buttonGroup.add(reflectionRadioButton);
    buttonGroup.add(vspRadioButton);
    
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyRefractionSelected();
      }
    };
    refractionRadioButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyCrossHoleSelected();
      }
    };
    crossHoleRadioButton.addActionListener(l);    

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyReflectionSelected();
      }
    };
    reflectionRadioButton.addActionListener(l);
    
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        notifyVSPSelected();
      }
    };
    vspRadioButton.addActionListener(l);
    
    // Runs inside the constructor, before any listener can be added, so this first click selects
    // refraction without notifying anyone.
    setParameter(AnalysisType.REFRACTION);
  }

  /**
   * Calls the listener only if one is registered; the other notify methods follow the same pattern
   * with their own type constant.
   */
  public void notifyRefractionSelected() {
    if (selectionListener != null) {
      selectionListener.analysisTypeSelected(AnalysisType.REFRACTION);
    }
  }
  
  public void notifyCrossHoleSelected() {
    if (selectionListener != null) {
      selectionListener.analysisTypeSelected(AnalysisType.CROSS_HOLE);
    }
  }

  public void notifyReflectionSelected() {
    if (selectionListener != null) {
      selectionListener.analysisTypeSelected(AnalysisType.REFLECTION);
    }
  }
  
  public void notifyVSPSelected() {
    if (selectionListener != null) {
      selectionListener.analysisTypeSelected(AnalysisType.VSP);
    }
  }
  
  /**
   * Selects the matching button with doClick, which also fires its action listener and so notifies
   * the registered listener. A value matching no constant clicks nothing and leaves the current
   * selection unchanged.
   */
  public void setParameter(int parameter) {
    if (parameter == AnalysisType.REFRACTION) {
      refractionRadioButton.doClick();
    }
    if (parameter == AnalysisType.CROSS_HOLE) {
      crossHoleRadioButton.doClick();
    }
    if (parameter == AnalysisType.REFLECTION) {
      reflectionRadioButton.doClick();
    }
    if (parameter == AnalysisType.VSP) {
      vspRadioButton.doClick();
    }
  }

}
