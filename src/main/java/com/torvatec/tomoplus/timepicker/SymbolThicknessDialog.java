/*
 * A non-modal size editor owned by a ShotDialog. It offers three combo boxes for shot, receiver
 * and midpoint symbol sizes, preselected from that dialog's current values. Apply writes the
 * chosen integers straight into the ShotDialog's fields and fires a "SymbolSizeUpdate" property
 * change so that listeners can redraw. Close, or closing the window, hides the dialog, drops its
 * components and disposes it.
 */
package com.torvatec.tomoplus.timepicker;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

class SymbolThicknessDialog extends JDialog {
  private PlotParameters parms;
  private JComboBox shotBtn;
  private JComboBox receiverBtn;
  private JComboBox midpointBtn;
  private JComboBox gridLineBtn;
  private JComboBox lineBtn;
  /**
   * Owner whose shotSize, receiverSize and midPtrSize fields are read at construction and
   * overwritten by apply.
   */
  private ShotDialog shotDlg;

  SymbolThicknessDialog(ShotDialog shotDialog) {
    super( shotDialog, false);
    setTitle("Size");
    shotDlg= shotDialog;
    init();
    // Selection is matched by string. The boxes are not editable, so a size missing from the list,
    // such as 12, leaves the first item "0" selected.
    shotBtn.setSelectedItem(""+shotDialog.shotSize);
    receiverBtn.setSelectedItem(""+shotDialog.receiverSize);
    midpointBtn.setSelectedItem(""+shotDialog.midPtrSize);

    // Closing the window takes the same path as the Close button.
    WindowListener l = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          close();
        }
      };
    addWindowListener(l);
  }

  private void init() {
     Container contentPane = getContentPane();
     GridBagLayout layout = new GridBagLayout();
     GridBagConstraints c = new GridBagConstraints();
     contentPane.setLayout(layout);

     int row = 0;
     JLabel label = new JLabel("Shot Size");
     c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 1;
     c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
     c.insets = new Insets(5, 10, 0, 10);
     layout.setConstraints(label, c);
     contentPane.add(label);

     shotBtn = getComboBox();
     c.gridx = 1;
     layout.setConstraints(shotBtn, c);
     contentPane.add(shotBtn);

     label = new JLabel("Receiver Size");
     c.gridx = 0; row++;  c.gridy = row;
     layout.setConstraints(label, c);
     contentPane.add(label);

     receiverBtn = getComboBox();
     c.gridx = 1;
     layout.setConstraints(receiverBtn, c);
     contentPane.add(receiverBtn);

     label = new JLabel("Midpoint Size");
     c.gridx = 0; row++;  c.gridy = row;
     layout.setConstraints(label, c);
     contentPane.add(label);

     midpointBtn = getComboBox();
     c.gridx = 1;
     layout.setConstraints(midpointBtn, c);
     contentPane.add(midpointBtn);

    JButton okButton = new JButton("Apply");
    // Apply and Close share one two-column cell centred on the row; the -65 and +65 left insets
    // shift them apart to sit side by side.
    c.gridx = 0; c.gridwidth = 2; row++;  c.gridy = row;
    c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, -65, 5, 0);
    layout.setConstraints(okButton, c);
    ActionListener l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           apply();
        }
      };
    okButton.addActionListener(l);
    contentPane.add(okButton);

    JButton closeButton = new JButton("Close");
    c.insets = new Insets(10, 65, 5, 0);
    layout.setConstraints(closeButton, c);
    l = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           close();
        }
      };
    closeButton.addActionListener(l);
    contentPane.add(closeButton);
    
  }

  /**
   * Each call builds a fresh array and model, so the three boxes select independently; the offered
   * sizes are 0 to 10, then 15 and 20.
   */
  private JComboBox getComboBox() {
    String[] object = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20"};
    JComboBox box= new JComboBox(object);
    box.setPreferredSize(new Dimension(80,20));
    box.setMinimumSize(new Dimension(80,20));
    return box;
  }

  /**
   * The parses cannot fail because every item is a numeric string. A null old value means the
   * property change always fires, even when the sizes did not change.
   */
  private void apply() {
    shotDlg.shotSize = Integer.parseInt((String)shotBtn.getSelectedItem());
    shotDlg.receiverSize = Integer.parseInt((String)receiverBtn.getSelectedItem());
    shotDlg.midPtrSize = Integer.parseInt((String)midpointBtn.getSelectedItem());
    firePropertyChange("SymbolSizeUpdate", null, new Boolean(true));
 }

  /**
   * Releases the combo boxes, so the dialog must not be shown again after this.
   */
  private void close() {
    setVisible(false);
    parms = null;
    shotBtn=null;
    receiverBtn = null;
    midpointBtn=null;
    dispose();
  }

}
