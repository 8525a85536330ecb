/*
 * Edits one integer through a Field and reports it to a Listener together with the id given at
 * construction. Apply checks the number, calls updateSmoothPoint(v, id) and disposes. Close calls
 * updateSmoothPoint(-1, id) first, but only for ids 4 and 5. closeOnly disposes without any
 * callback, and setData lets the owner refresh the shown value while the dialog is open.
 */
package com.torvatec.gui.util;

import com.torvatec.util.Debug;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SmoothPointDialog2 extends JDialog {

  /**
   * Receives the accepted value and the dialog's id. A value of -1 signals Close for ids 4 and 5.
   */
  public static interface Listener {
    public void updateSmoothPoint(int n, int id);
  }
  
  private Field vField;
  private int id;
  private Listener listener;

  public SmoothPointDialog2 (Frame frame, Listener l, String title, int n, int id) {
    super (frame,false);
    setTitle (title);
    listener = l;
    this.id = id;
    init(title);
    // A negative n skips prefilling the field.
    if(n>=0) vField.setText(""+n);
  }

  private void init (String name) {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);

    int row = 0;
    vField = new Field (Field.LEFT,name);
    vField.setColumns(8);
    c.gridx = 0; c.gridy = ++row;
    c.weightx = 0.0; c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets (10,10,0,10);
    layout.setConstraints(vField,c);
    contentPane.add (vField);

    RunPanel runner = new RunPanel ();
    c.gridx = 0; c.gridy = ++row;
    c.weightx = 0.0; c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets (20,0,10,0);
    layout.setConstraints(runner,c);
    contentPane.add(runner);
  }

  public void setData(int data) {
    vField.setText (""+data);
  }

  class RunPanel extends JPanel {
    public RunPanel () {
      GridBagLayout layout = new GridBagLayout ();
      GridBagConstraints c = new GridBagConstraints ();
      setLayout (layout);

      JButton runButton = new JButton ("Apply");
      c.gridx = 0; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets (0,0,0,0);
      layout.setConstraints (runButton,c);
      add (runButton);

      JButton closeButton = new JButton ("Close");
      c.gridx = 1; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets (0,10,0,0);
      layout.setConstraints (closeButton,c);
      add (closeButton);

      ActionListener l;
      l = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
          apply ();
        }
      };
      runButton.addActionListener (l);
      l = new ActionListener () {
        public void actionPerformed (ActionEvent e) {
          close ();
        }
      };
      closeButton.addActionListener (l);
    }
  }
  
  private void apply() {
    String error;
    int v;
    try {
      v = Integer.parseInt(vField.getText());
      // Reads as v<0 || ((id==4||id==5) && v==0). Negatives are always rejected and zero only for
      // ids 4 and 5, so 0 with id 3 passes.
      if(v<0 || (id==4 || id==5)&&v==0) {
        JOptionPane.showMessageDialog(this,"Input is not valid",
                                      "Error",JOptionPane.ERROR_MESSAGE);
        return;
      }   
      listener.updateSmoothPoint(v,id);
      setVisible(false);
      dispose();
    } catch (Exception e) {
      error = Debug.printStackTrace(e);
      JOptionPane.showMessageDialog(this,"Error: "+error.substring(0,
                                  error.indexOf("\n")),
                                  "Error",JOptionPane.ERROR_MESSAGE);
    }
  }

  private void close () {
    // Lets the listener for ids 4 and 5 react to a cancel, since apply never passes -1.
    if(id==4 || id==5) listener.updateSmoothPoint(-1,id);
    setVisible (false);
    dispose ();
  }

  /**
   * For owners that close the dialog themselves without triggering the cancel callback.
   */
  public void closeOnly () {
    setVisible (false);
    dispose ();
  }
}
