/*
 * Edits the log refresh interval of the JobManager passed in, using a non-modal dialog. The text
 * field is prefilled from app.refreshLogTime. Apply validates the new value, stores it and calls
 * app.updateLog(). Either button then hides and disposes the dialog.
 */
package com.torvatec.gui.util;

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

public class RefreshLogDialog extends JDialog {
  private ActionPanel actionPanel;
  private Field refreshField;
  private JobManager app;
  
  /**
   * app is stored before init() runs because init reads app.refreshLogTime to prefill the field;
   * passing false makes the dialog non-modal.
   */
  public RefreshLogDialog(Frame parent, JobManager app) {
    super(parent, false);
    this.app = app;
    init();
  }
  
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    
    refreshField = new Field("Set Refresh Log Time (ms): ", 170);
    refreshField.setText(String.valueOf(app.refreshLogTime));
    c.gridx = 0; c.gridy = 0;
    // Row 0 gets all the extra space through its weights but stays at its preferred size and
    // centred, because fill is NONE.
    c.weightx = 1.0; c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 10, 10);
    layout.setConstraints(refreshField, c);
    contentPane.add(refreshField);
    
    actionPanel = new ActionPanel();
    c.gridx = 0; c.gridy = 1;
    // Zero weights keep the button row at its preferred height so the field row absorbs any
    // resizing; the top inset is 0 because the field above already has a 10-pixel bottom inset.
    c.weightx = 0.0; c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 10, 10, 10);
    layout.setConstraints(actionPanel, c);
    contentPane.add(actionPanel);
    
    ActionListener listener;
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Apply closes the dialog after setTime even when setTime rejected the input and showed a
        // message, so the user must reopen the dialog to try again.
        setTime();
        setVisible(false);
        dispose();
      }
    };
    actionPanel.getOkButton().addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
      }
    };
    actionPanel.getCancelButton().addActionListener(listener);
  }
  
  class ActionPanel extends JPanel {
    private JButton okButton;
    private JButton cancelButton;
    
    public ActionPanel() {
      init();
    }
    
    private void init() {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);
      
      okButton = new JButton("Apply");
      int col = 0;
      // col++ places Apply in column 0 and Close in column 1; the 10-pixel left inset on Close is
      // what spaces the two buttons.
      c.gridx = col++; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(okButton, c);
      add(okButton);
      
      cancelButton = new JButton("Close");
      c.gridx = col++; c.gridy = 0;
      c.weightx = 0.0; c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(cancelButton, c);
      add(cancelButton);
    }
    
    public JButton getCancelButton() { return cancelButton; }
    public JButton getOkButton() { return okButton; }
  }
  
  private void setTime() {
    try {
      // Long.valueOf throws NumberFormatException for blank or non-numeric text, which falls to
      // the outer catch; e.g. "abc" shows the valid-value message.
      long time = Long.valueOf(refreshField.getText());
      if (time <= 0) {
        JOptionPane.showMessageDialog(this,
          "Interval has to be positive.");
        return;
      }
      // Re-entering the current value skips updateLog entirely.
      if (time == app.refreshLogTime) { return; }
      // The old interval is kept so a failing updateLog leaves app.refreshLogTime unchanged; e.g.
      // 5000 changed to 2000 goes back to 5000 if updateLog throws.
      long previous = app.refreshLogTime;
      app.refreshLogTime = time;
      try {
        app.updateLog();
      }
      catch(Exception refreshEx) {
        app.refreshLogTime = previous;
        JOptionPane.showMessageDialog(this, "Could not refresh the log: " + refreshEx);
      }
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(this, "Please input a valid value!");
    }
  }
}
