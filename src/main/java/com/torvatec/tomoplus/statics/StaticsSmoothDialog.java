/*
 * Modal dialog asking for the number of smoothing points for shot and for receiver statics. The
 * constructor calls setVisible(true), so it returns only after the dialog closes, and the caller
 * then reads the two getters. Apply checks that both fields are integers and that the shot value
 * is not 0, and keeps the values. Close resets both to 0, so a shot value of 0 tells the caller
 * nothing was applied.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class StaticsSmoothDialog extends JDialog {
   private JTextField npField;
   private JTextField npRecField;

   /**
    * 0 stands for no accepted value; the receiver value may be 0 even after Apply.
    */
   private int smpoints = 0;
   private int smRpoints = 0;

   StaticsSmoothDialog( Frame parent) {
      super(parent, true);
      setTitle("Smooth Statics");
      initPlot();
      pack();
      setLocationRelativeTo(parent);
      setVisible(true);
   }

  /**
   * Each text field shares its label's grid cell and is pushed right by a 180-pixel left inset, so
   * the pair looks like one row. The shot pair is on row 0, the receiver pair on row 1 and the
   * buttons on row 2.
   */
  private void initPlot() {
    Container contentPane = getContentPane();
    GridBagLayout      layout =new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    contentPane.setLayout(layout);
    int  row=0;
    JLabel label = new JLabel("Smoothing Points :    for Shot");
    label.setFont(label.getFont().deriveFont(11.0f));
    c.gridx = 0; c.gridy = row; c.weightx=1.0D; c.weighty=0.0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets =new Insets(10,10,0,10);
    layout.setConstraints(label, c); contentPane.add(label);

    npField = new JTextField();
    npField.setColumns(6);
    // The post-increment puts the field in the label's row and then moves on to the next row.
    c.gridx = 0; c.gridy=row++;
    c.weightx=0.0D; c.weighty=0.0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets =new Insets(10,180,0,10);
    layout.setConstraints(npField, c); contentPane.add(npField);

    label = new JLabel(" for Receiver ");
    label.setFont(label.getFont().deriveFont(11.0f));
    c.gridx = 0; c.gridy = row; c.weightx=1.0D; c.weighty=0.0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets =new Insets(10,100,0,10);
    layout.setConstraints(label, c); contentPane.add(label);

    npRecField = new JTextField();
    npRecField.setColumns(6);
    c.gridx = 0; c.gridy=row++;
    c.weightx=0.0D; c.weighty=0.0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets =new Insets(10,180,0,10);
    layout.setConstraints(npRecField, c); contentPane.add(npRecField);


    ActionPanel action = new ActionPanel("Apply", "Close", true);
    c.gridx = 0;      c.gridy = row++;
    c.weightx = 0.0D; c.weighty = 0.0D;    c.gridwidth = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 0, 10,0);
    layout.setConstraints(action, c);
    contentPane.add(action);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    action.getCancelButton().addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    action.getOkButton().addActionListener(l);

  }


   /**
    * Non-integer input in either field, or a shot value of 0, shows an error and keeps the dialog
    * open. Negative numbers pass these checks.
    */
   private void apply() {
     try {
        smpoints = Integer.parseInt(npField.getText());
        smRpoints = Integer.parseInt(npRecField.getText());
     }catch(Exception ex) {
        JOptionPane.showMessageDialog( this,
          "Smoothing Point is invalidate",
          "Error", JOptionPane.ERROR_MESSAGE);
        return;
     }

     if (smpoints == 0) {
        JOptionPane.showMessageDialog( this,
          "Smoothing Point is invalidate",
          "Error", JOptionPane.ERROR_MESSAGE);
        return;
     }
     setVisible(false);
     dispose();
   }

   /**
    * Both values are reset after disposal, so the getters report 0 to the caller.
    */
   private void close() {
     setVisible(false);
     dispose();
     smpoints = 0;
     smRpoints = 0;
   }

   public int getShotSmoothValue() { return smpoints;}

   public int getRecSmoothValue() { return smRpoints;}

}
