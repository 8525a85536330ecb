/*
 * Shows a non-modal dialog that edits how well velocity appears in a VelmodView: line width from a
 * combo box, visibility from an On/Off pair of radio buttons, and permanent removal. The
 * constructor must run init before setParameters, because setParameters writes into the controls
 * that init creates. Each control's listener writes directly into the view's parms, plot or doc.
 * Closing through the button or the window frame saves parms and disposes the dialog.
 */
package com.torvatec.velmod;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 *  The Well Velocity editor.
 *
 */
public class WellEditDialog extends JDialog {

  /**
   * Shared with the owning view, whose parms, plot, doc and menuBar this dialog both reads and
   * changes.
   */
  private VelmodView view;
  private JComboBox lineBtn;
  private JRadioButton onRBtn;
  private JRadioButton offRBtn;

  public WellEditDialog(Frame frame, VelmodView view) {
    // false makes the dialog non-modal, so the main window stays usable while it is open.
    super(frame, false);
    this.setTitle("Well Editor");
    this.view = view;
    init();
    // The radio doClick in setParameters fires the on/off listener, so the plot's visibility is
    // reapplied once during construction.
    setParameters();

    // Closing from the window frame goes through close as well, so parms are saved on both exit
    // paths.
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close(); // call method to close window
      }
    };
    this.addWindowListener(l);
  }

  private void init() {
    Container contentPane = this.getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row = 0;

    // The label, combo and radio buttons all sit in column 0. Controls on the same row share one
    // cell and are told apart only by their left insets: 10, 100 and 150.
    JLabel label = new JLabel("Well Width:");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    lineBtn = getComboBox();
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 100, 0, 5);
    layout.setConstraints(lineBtn, c);
    contentPane.add(lineBtn);
    // Each selection stores the width and redraws the well velocity at once. There is no apply
    // step.
    ActionListener l = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        wellWidth();
      }
    };
    lineBtn.addActionListener(l);

    label = new JLabel("Well Velocity:");
    c.gridx = 0;
    row++;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 10, 0, 5);
    layout.setConstraints(label, c);
    contentPane.add(label);

    onRBtn = new JRadioButton("On");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 100, 0, 5);
    layout.setConstraints(onRBtn, c);
    contentPane.add(onRBtn);

    offRBtn = new JRadioButton("Off");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 150, 0, 5);
    layout.setConstraints(offRBtn, c);
    contentPane.add(offRBtn);
    // The On and Off buttons share one listener, which reads only onRBtn.isSelected.
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onoffWell();
      }
    };
    onRBtn.addActionListener(l);
    offRBtn.addActionListener(l);

    // The group keeps exactly one of On and Off selected after the first click, so the shared
    // listener sees a consistent state.
    ButtonGroup g = new ButtonGroup();
    g.add(onRBtn);
    g.add(offRBtn);

    label = new JLabel("Delete Well:");
    c.gridx = 0;
    row++;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 10, 0, 5);
    layout.setConstraints(label, c);
    contentPane.add(label);

    JButton removeBtn = new JButton("    ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(5, 100, 0, 5);
    layout.setConstraints(removeBtn, c);
    contentPane.add(removeBtn);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        remove();
      }
    };
    removeBtn.addActionListener(l);

    //Close button
    JButton closeButton = new JButton("Close");
    c.gridx = 0;
    row++;
    c.gridy = row;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(15, 5, 10, 5);
    layout.setConstraints(closeButton, c);
    contentPane.add(closeButton);
    l = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    closeButton.addActionListener(l);
  }

  private void setParameters() {
    // The combo is not editable, so a stored width that is not in the list, for example 5, leaves
    // the current item selected.
    lineBtn.setSelectedItem("" + view.parms.wellVelocityWidth);
    if (view.plot.wellVelocityLayer.isVisible()) {
      onRBtn.doClick();
    } else {
      offRBtn.doClick();
    }
  }

  private JComboBox getComboBox() {
    // Every entry parses as an int, so parseInt in wellWidth cannot fail on a value chosen from
    // this list.
    String[] object = {"0", "2", "4", "6", "8", "10", "15", "20", "30"};
    JComboBox box = new JComboBox(object);
    box.setPreferredSize(new Dimension(80, 20));
    box.setMinimumSize(new Dimension(80, 20));
    return box;
  }

  private void wellWidth() {
    // Choosing "15" sets wellVelocityWidth to 15 and redraws the current doc.wellVelocity with
    // that width.
    view.parms.wellVelocityWidth = Integer.parseInt((String) lineBtn.getSelectedItem());
    view.plot.drawWellVelocity(view.doc.wellVelocity);
  }

  private void onoffWell() {
    // Passes true when On is selected and false when Off is selected.
    view.plot.onOffWellVelocity(onRBtn.isSelected());
  }

  private void remove() {
    String msg = "Permanently delete well from view ?";
    // Answering No or dismissing the confirmation leaves the data, plot and dialog unchanged.
    int reply = JOptionPane.showConfirmDialog(this, msg, "Question", JOptionPane.YES_NO_OPTION);
    if (reply == JOptionPane.YES_OPTION) {
      // Clears the data, redraws with null and disables the menu entry, then disposes the dialog.
      // Unlike close, this path does not call parms.save.
      view.doc.wellVelocity = null;
      view.plot.drawWellVelocity(null);
      view.menuBar.wellvelocityMenuItem.setEnabled(false);
      setVisible(false);
      dispose();
    }
  }

  public void close() {
    // Parms are saved before the dialog is hidden and disposed.
    view.parms.save();
    setVisible(false);
    dispose();
  }
}
