/*
 * Collects well-control settings in a dialog: a velocity input file, a soft or hard control
 * choice, a rotation angle and an X/Y coordinate shift. The outer dialog only builds the inner
 * ApplyWellPanel and forwards each getter to it, while the panel fills its widgets from the
 * TomographyParms given to the constructor. The apply action checks the file and then hides the
 * dialog; the close action sets isClosed and cancels. Callers check getClosed first and then read
 * the values, since the numeric getters parse text on demand and can throw.
 */
package com.torvatec.tomoplus.tomography;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class ApplyWellDialog extends Dialog{

  /**
   * Read only when ApplyWellPanel is constructed, to fill in the file name and control type;
   * nothing here writes back to it.
   */
  private TomographyParms parms;
  private ApplyWellPanel applyWellPanel;
  /**
   * True after the close action and false after a successful apply; the inner panel sets it and
   * getClosed reads it.
   */
  boolean isClosed = false;

  /**
  * Constructs a Apply Well Control Dialog
  *
  * @param parent   The parent of this dialog.
  * @param parms    The parameters object containing the well
  *                 control parameters
  */
  public ApplyWellDialog(Frame parent, TomographyParms parms) {
    super(parent, true);

    this.parms = parms;

    // Must run after parms is assigned, because the ApplyWellPanel built here reads parms in its
    // own constructor.
    init();
  }

  /**
  * Create the GUI
  */
  private void init() {
    setTitle("Apply Well Control");
    Container contentPane = getContentPane();
    GridBagLayout contentLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(contentLayout);

    // create apply well panel
    applyWellPanel = new ApplyWellPanel(this);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(0, 15, 10, 10);
    contentLayout.setConstraints(applyWellPanel, c);
    contentPane.add(applyWellPanel);
  }

  public boolean getClosed() {
    return applyWellPanel.getClosed();
  }
  
  /**
   * Like the other numeric getters, this passes on the panel's InvalidFieldException when the
   * field text is not a number.
   */
  public float getXCoord() throws InvalidFieldException {
    return applyWellPanel.getXCoord();
  }
  
  public float getYCoord() throws InvalidFieldException {
    return applyWellPanel.getYCoord();
  }
  
  public float getAngle() throws InvalidFieldException {
    return applyWellPanel.getAngle();
  }
  
  public String getWellFileName() {
    return applyWellPanel.getWellFileName();
  }
  
  public int getControlType() {
    return applyWellPanel.getControlType();
  }
  
  
  /**
  * Panel for inputing well control parameters.
  */
  class ApplyWellPanel extends FormPanel {

    private Dialog dialog;
    private Frame frame;
    private Field angleField;
    private Field xField;
    private Field yField;
    private FilePanel inputFilePanel;
    private ActionPanel oKPanel;
    private JRadioButton softControlBtn, hardControlBtn;

    public ApplyWellPanel(Dialog d) {
      super();
      dialog = d;
      frame = d.getParentFrame();
      init(frame);
      
      // set the parameters in the gui
      if (parms.wellFileName != null)
        inputFilePanel.setFileName(parms.wellFileName);
      
      // control type 0 = soft, 1 = hard
      softControlBtn.setSelected(parms.wellControlType == 0);
      // Both buttons share a ButtonGroup, which ignores setSelected(false); so a control type of 1
      // moves the selection to hard here, and any value other than 0 or 1 leaves soft selected
      // from init.
      hardControlBtn.setSelected(parms.wellControlType == 1);
    }

    /**
     * This method creates the panel's components
     *
     */
  private void init(Frame frame) {
    int row;
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);
    
    row = 0;
    // create input file panel
    inputFilePanel = new FilePanel("Well Velocity Input File",
      "Well Velocity Input File", FilePanel.LOAD, true, "*.txt");
    inputFilePanel.setColumns(40);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(0, 5, 0, 0);
    layout.setConstraints(inputFilePanel, c);
    add(inputFilePanel);
    
    softControlBtn = new JRadioButton("Soft Control");
    // Starts selected so the group holds a choice even before the constructor applies parms.
    softControlBtn.setSelected(true);
    c.gridx = 0;
    // row is not advanced here, so the hard button lands in the same row and column; the two are
    // set apart only by left insets of 30 and 180 pixels, and the later label and field pairs
    // share rows the same way.
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(10, 30, 0, 10);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    layout.setConstraints(softControlBtn, c);
    add(softControlBtn);
    
    hardControlBtn = new JRadioButton("Hard Control");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.insets = new Insets(10, 180, 0, 10);
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    layout.setConstraints(hardControlBtn, c);
    add(hardControlBtn);
    
    // Group the radio buttons.
    ButtonGroup bgrp = new ButtonGroup();
    bgrp.add(softControlBtn);
    bgrp.add(hardControlBtn);
    
    JLabel label = new JLabel("Coordinate Rotation Angle: ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 5, 0, 10);
    layout.setConstraints(label, c);
    
    // create field for coordinate transform angle
    angleField = new Field(null, null);
    angleField.setColumns(5);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(5, 190, 0, 10);
    layout.setConstraints(angleField, c);
    
    label = new JLabel("Coordinate Transformation:    X: ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 5, 0, 10);
    layout.setConstraints(label, c);
    
    xField = new Field(null, null);
    xField.setColumns(5);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(5, 190, 0, 10);
    layout.setConstraints(xField, c);
    
    label = new JLabel("Y: ");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(10, 280, 0, 10);
    layout.setConstraints(label, c);
    
    yField = new Field(null, null);
    yField.setColumns(5);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(5, 295, 0, 10);
    layout.setConstraints(yField, c);
    
    // create the options panel
    oKPanel = new ActionPanel("Apply", "Help", "Close");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 0, 10);

    // set the action listeners
    java.awt.event.ActionListener l = new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        ok();
      }
    };
    oKPanel.getOkButton().addActionListener(l);

    l = new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        help();
      }
    };
    // The listener added to the panel's cancel button opens the help text, and the one added to
    // its reset button runs the close action.
    oKPanel.getCancelButton().addActionListener(l);

    l = new java.awt.event.ActionListener() {

      public void actionPerformed(java.awt.event.ActionEvent e) {
        cancel();
      }
    };
    oKPanel.getresetButton().addActionListener(l);

    // The constraints set before the listeners still hold here, as c was not changed in between.
    layout.setConstraints(oKPanel, c);
    add(oKPanel);
  }

    private void help() {
      String help;
      
      // Describes the layout of the well velocity file chosen in the file panel: a well count,
      // then for each well a header line followed by one line per velocity sample.
      help = "Well Data Format:\nLine 1: Integer (Number of Wells)\n";
      help += "Line 2: Float, Float, Integer (XLocation, ZLocation, Number of Velocities)";
      help += "\nLine 3: Float, Float, Float (XLocation, ZLocation, Velocity)";
      help += "\n......";
      help += "\nLine 2+Number of Velocities: Float, Float, Float";
      help += "\nAnother Well...";
      
      JOptionPane.showMessageDialog(this, help);
    }

    /**
    * Cancel this dialog
    */
    private void cancel() {
      // Set before cancelling so that a caller reading getClosed afterwards sees true.
      ApplyWellDialog.this.isClosed = true;
      dialog.cancel();
    }

    /**
    * Save the information in this dialog
    */
    private void ok() {
      // Only the file is checked; on failure the reason from isComplete is shown and the dialog
      // stays visible. On success the dialog is hidden and isClosed cleared, so the caller sees
      // getClosed false and can read the values.
      if (!isComplete()) {
        JOptionPane.showMessageDialog(dialog, getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
      } else {
        dialog.setVisible(false);
        ApplyWellDialog.this.isClosed = false;
      }
    }

    public boolean getClosed() {
      return ApplyWellDialog.this.isClosed;
    }

    /**
     * Float.valueOf trims surrounding whitespace, so " 30 " gives 30.0, while empty or non-numeric
     * text is rethrown as InvalidFieldException; the X and Y getters work the same way.
     */
    public float getAngle() throws InvalidFieldException {
      String text = angleField.getText();
      float val = 0f;
      
      try {
        val = Float.valueOf(text).floatValue();
      } catch (NumberFormatException nfe) {
        throw new InvalidFieldException("Coordinate rotation angle must be a decima number.");
      }
      return val;
    }
    
    public float getXCoord() throws InvalidFieldException {
      String text = xField.getText();
      float val = 0f;
      
      try {
        val = Float.valueOf(text).floatValue();
      } catch (NumberFormatException nfe) {
        throw new InvalidFieldException("X must be a decimal number.");
      }
      return val;
    }
    
    /**
     * Return soft (0) or hard (1) control.
     */
    public int getControlType() {
      // Anything other than a selected soft button counts as hard control.
      if (softControlBtn.isSelected())
        return 0;
      
      //return hard control
      return 1;
    }
    
    public float getYCoord() throws InvalidFieldException {
      String text = yField.getText();
      float val = 0f;
      
      try {
        val = Float.valueOf(text).floatValue();
      } catch (NumberFormatException nfe) {
        throw new InvalidFieldException("Y must be a decimal number.");
      }
      return val;
    }
    
    public String getWellFileName() {
      return inputFilePanel.getFileName();
    }
    
    /**
     * Return true if the user has specified a valid set of parameters.
     */
    public boolean isComplete() {
      // Marks that a check ran and fills the inherited incompleteReason that ok() shows. The angle
      // and coordinate fields are not checked here; bad values in them show up only when their
      // getters are called.
      completeChecked = true;

      // check that the input file is valid
      if (!inputFilePanel.isComplete()) {
        String msg = "Input Well velocity file is not valid\n";
        incompleteReason = msg + inputFilePanel.getIncompleteReason();
        return false;
      }

      return true;
    }

  }

  
}
