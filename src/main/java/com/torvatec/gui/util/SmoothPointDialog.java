/*
 * Shows the model size and two fields prefilled with point counts, labelled Z or T by whether z1t2
 * is 1. Apply parses both fields, halves them and fires a SMOOTH_POINTS property change carrying
 * an int[2], then closes. Listeners added with addPropertyChangeListener receive that change.
 * Close just hides and disposes the dialog.
 */
package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SmoothPointDialog extends JDialog {

  private JTextField nxTextField;
  private JTextField nyTextField;

  /**
   * nx and ny appear only in the size label. nxp and nyp prefill the two fields.
   */
  public SmoothPointDialog (
    Frame frame, int nx, int ny, int nxp, int nyp, int z1t2
  ) {
    super (frame,false);
    setTitle ("Smooth");
    init (nx,ny,nxp,nyp,z1t2);
  }

  private void init (int nx, int ny, int nxp, int nyp, int z1t2) {
    Container contentPane = getContentPane ();
    contentPane.setLayout (new BoxLayout (contentPane,BoxLayout.Y_AXIS));
    JPanel panel;

    panel = new JPanel ();
    panel.setLayout(new FlowLayout (FlowLayout.LEFT));
    contentPane.add (panel);
    JLabel label=null;
    if(z1t2==1)
      label = new JLabel ("Model Size:  nx = "+nx+"  nz = "+ny);
    else
      label = new JLabel ("Model Size:  nx = "+nx+"  nt = "+ny);
    panel.add (label);

    panel = new JPanel ();
    label = new JLabel ("Number of Points in X");
    nxTextField = new JTextField (""+nxp,6);
    panel.add (label);
    panel.add (nxTextField);
    contentPane.add (panel);

    panel = new JPanel ();
    if(z1t2==1)
      label = new JLabel ("Number of Points in Z");
    else
      label = new JLabel ("Number of Points in T");
    nyTextField = new JTextField (""+nyp,6);
    panel.add (label);
    panel.add (nyTextField);
    contentPane.add (panel);

    panel = new JPanel ();
    JButton okButton = new JButton ("Apply");
    JButton cancelButton = new JButton ("Close");
    panel.add (okButton);
    panel.add (cancelButton);
    contentPane.add (panel);
    ActionListener l;
    l = new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        apply ();
      }
    };
    okButton.addActionListener (l);
    l = new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        close ();
      }
    };
    cancelButton.addActionListener (l);

  }

  private void apply () {
    String msg = null;
    int nx=0, ny=0;
    try {
      // msg is set before each parse so the catch reports the field that failed. An empty or
      // non-numeric entry leaves the dialog open.
      msg = "Smooth Point in X is not valid";
      nx = Integer.parseInt (nxTextField.getText().trim());
      msg = "Smooth Point in Z/T is not valid";
      ny = Integer.parseInt (nyTextField.getText().trim());
    } catch (Exception e) {
      JOptionPane.showMessageDialog (this,
           msg,"Warning",JOptionPane.ERROR_MESSAGE);
      return;
    }
    int[] np = new int[2];
    // Integer division rounds toward zero, so entries of 9 and 5 become 4 and 2.
    np[0]=nx/2; 
    np[1]=ny/2; // half of the maximum smooth point
    Object old_value=null;
    // old_value is null, so firePropertyChange always notifies; its equal-values skip needs both
    // values non-null.
    Object new_value=np; 
    firePropertyChange ("SMOOTH_POINTS",old_value,new_value);
    close ();
  }

  private void close () {
    setVisible (false);
    dispose ();
  }

  public void dispose () {
    // Drop the text field references before disposing.
    nxTextField = null;
    nyTextField = null;
    super.dispose ();
  }

}
