/*
 * Modal dialog asking which side of a crossing line to cut, offering two mutually exclusive
 * choices with the right side preselected. Because the dialog is modal, the caller's
 * setVisible(true) returns only after Apply or Cancel hides it, and the caller then reads the
 * public isOK and type fields. The dialog is hidden rather than disposed, so it can be shown again
 * with its last selection kept.
 */
package com.torvatec.tomoplus.gridmodel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

public class CutLineDialog extends JDialog  {
  private JRadioButton leftButton;
  private JRadioButton rightButton;
  /**
   * Selection code set on Apply: 1 for left, 2 for right, 0 if neither is selected; Cancel leaves
   * it unchanged.
   */
  public int type;
  /**
   * Set true by Apply and false by Cancel; closing the window any other way leaves its previous
   * value.
   */
  public boolean isOK;
  public CutLineDialog(Frame frame){
    super(frame,true);
    setTitle("Cross Line");
    init();
  }
  private void init(){
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row = 0;

    leftButton= new JRadioButton("Cut Left Side Line");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(leftButton, c);
    contentPane.add(leftButton);

    rightButton= new JRadioButton("Cut Right Side Line");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(rightButton, c);
    contentPane.add(rightButton);

    ButtonGroup g=new ButtonGroup();
    g.add(leftButton);
    g.add(rightButton);

    rightButton.setSelected(true);

    JButton okButton = new JButton("Apply");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    // Apply and Cancel share the same grid cell; opposite left insets of -70 and 70 push them
    // apart so they appear side by side.
    c.insets = new Insets(20, -70, 10, 0);
    layout.setConstraints(okButton, c);
    contentPane.add(okButton);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    okButton.addActionListener(l);

    JButton cancelButton = new JButton("Cancel");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 70, 10, 0);
    layout.setConstraints(cancelButton, c);
    contentPane.add(cancelButton);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    };
    cancelButton.addActionListener(l);
  }
  private int getTypeValue(){
    int val=0;
    if(leftButton.isSelected()) val=1;
    else if(rightButton.isSelected()) val=2;
    return val;
  }
  private void ok(){
    type=getTypeValue();
    isOK=true;
    setVisible(false);
  }
  private void cancel(){
    isOK=false;
    setVisible(false);
  }
}
