/*
 * Gathers the settings for an extraction run and starts it. For shot and receiver IDs, for X, Y
 * and Z, and for the time pick, the form reads an offset, an ending and a byte count, along with
 * scales, a coordinate origin, a pick type and file names. InputPanel0 holds those fields, a
 * FilePanel names the output .tt file, and ActionPanel0 supplies the Extract and Close buttons.
 * Extract runs extractSEGY, which checks isComplete, copies every field into an ExtractParms and
 * passes it to a ProgressDialog; closing that dialog enables the button again.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;

class SEGYHeaderExtractPanel extends AppControlPanel {

  /**
   * Source of every header setting and of the input SEGY file name; built in init from the file
   * name given to the constructor.
   */
  private InputPanel0 inputPanel;
  private FilePanel outputTimeFilePanel;
  /**
   * Supplies the Extract and Close buttons; SEGYHeaderExtractApp attaches the listener for Close.
   */
  private ActionPanel0 actionPanel;
  private SEGYData segyData;

  public SEGYHeaderExtractPanel(String segyFileName) {
    init(segyFileName);
  }
  
  
  public JButton getCloseButton() {
    return actionPanel.getCloseButton();
  }
  
  
  public JButton getExtractButton() {
    return actionPanel.getExtractButton();
  }
  
  
  public int getElevationScale() {
    return inputPanel.getElevationScale();
  }
  
  public int getZSign() {
    return inputPanel.getZSign();
  }
  
  
  public int getCoordinateScale() {
    return inputPanel.getCoordinateScale();
  }
  
  
  public String getInputSEGYFileName() {
    return inputPanel.getInputSEGYFileName();
  }
  
  
  /**
   * This getter and the other header position getters pass straight through to InputPanel0 and may
   * throw. extractSEGY catches the exception and shows it after a message that names the field
   * group being read.
   */
  public int getShotIDOffset() throws Exception {
    return inputPanel.getShotIDOffset();
  }
  
  
  public int getShotIDEnding() throws Exception {
    return inputPanel.getShotIDEnding();
  }
  
  
  public int getReceiverIDOffset() throws Exception {
    return inputPanel.getReceiverIDOffset();
  }
  
  
  public int getReceiverIDEnding() throws Exception {
    return inputPanel.getReceiverIDEnding();
  }
  
  
  public float getScaler() throws Exception {
    return inputPanel.getScaler();
  }
  
  
  public int getShotXOffset() throws Exception {
    return inputPanel.getShotXOffset();
  }
  
  
  public int getShotXEnding() throws Exception {
    return inputPanel.getShotXEnding();
  }
  
  
  public int getReceiverXOffset() throws Exception {
    return inputPanel.getReceiverXOffset();
  }
  
  
  public int getReceiverXEnding() throws Exception {
    return inputPanel.getReceiverXEnding();
  }
  
  
  public int getShotYOffset() throws Exception {
    return inputPanel.getShotYOffset();
  }
  
  
  public int getShotYEnding() throws Exception {
    return inputPanel.getShotYEnding();
  }
  
  
  public int getReceiverYOffset() throws Exception {
    return inputPanel.getReceiverYOffset();
  }
  
  
  public int getReceiverYEnding() throws Exception {
    return inputPanel.getReceiverYEnding();
  }
  
  
  public int getShotZOffset() throws Exception {
    return inputPanel.getShotZOffset();
  }
  
  
  public int getShotZEnding() throws Exception {
    return inputPanel.getShotZEnding();
  }
  
  
  public int getReceiverZOffset() throws Exception {
    return inputPanel.getReceiverZOffset();
  }
  
  
  public int getReceiverZEnding() throws Exception {
    return inputPanel.getReceiverZEnding();
  }
  
  
  public int getTimePickOffset() throws Exception {
    return inputPanel.getTimePickOffset();
  }
  
  
  public int getTimePickEnding() throws Exception {
    return inputPanel.getTimePickEnding();
  }
  
  
  /**
   * extractSEGY reads the byte count as the third value of each field group, after the offset and
   * the ending.
   */
  public int getShotIDBytes() throws Exception {
    return inputPanel.getShotIDBytes();
  }
  
  
  public int getReceiverIDBytes() throws Exception {
    return inputPanel.getReceiverIDBytes();
  }
  
  
  public int getReceiverXBytes() throws Exception {
    return inputPanel.getReceiverXBytes();
  }
  
  
  public int getReceiverYBytes() throws Exception {
    return inputPanel.getReceiverYBytes();
  }
  
  
  public int getReceiverZBytes() throws Exception {
    return inputPanel.getReceiverZBytes();
  }
  
  
  public int getShotXBytes() throws Exception {
    return inputPanel.getShotXBytes();
  }
  
  
  public int getShotYBytes() throws Exception {
    return inputPanel.getShotYBytes();
  }
  
  
  public int getShotZBytes() throws Exception {
    return inputPanel.getShotZBytes();
  }
  
  
  public int getTimePickBytes() throws Exception {
    return inputPanel.getTimePickBytes();
  }
  
  
  public String getOutputTimeFileName() {
    return outputTimeFilePanel.getFileName();
  }
  
  
  /**
   * Throws InvalidFieldException rather than a general Exception; extractSEGY still catches it in
   * the same handler.
   */
  public float getXCoord() throws InvalidFieldException {
    return inputPanel.getXCoord();
  }
  
  
  public float getYCoord() throws InvalidFieldException {
    return inputPanel.getYCoord();
  }
  
  
  public int getCoordOrigin() {
    return inputPanel.getCoordOrigin();
  }
  
  
  public int getTimePickType() {
    return inputPanel.getTimePickType();
  }
  
  
  /**
   * Lays the form out in one GridBag column: inputs in row 0, output file in row 1, buttons in row
   * 3. Row 2 holds nothing and so takes no height. One constraints object is reset field by field
   * before each add, which works because GridBagLayout copies it in setConstraints.
   */
  private void init(String segyFileName) {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(layout);
    int row = 0;

    inputPanel = new InputPanel0(segyFileName);
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(inputPanel, c);
    add(inputPanel);
    
    // Opened in FilePanel.SAVE mode with a *.tt filter, because this field names the file passed
    // on as parms.outputFileName.
    outputTimeFilePanel = new FilePanel("Output Time File", "Output Time File", 
                                        FilePanel.SAVE, true, "*.tt");
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(outputTimeFilePanel, c);
    // A width of 35 columns sets the field's preferred size, which pack in createApp uses to size
    // the frame.
    outputTimeFilePanel.setColumns(35);
    add(outputTimeFilePanel);
    
    actionPanel = new ActionPanel0();
    c.gridx = 0;
    c.gridy = 3;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    // Unlike the rows above, the buttons are centered and get a bottom inset of 10, which leaves a
    // margin under the last row.
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, 10, 10, 10);
    layout.setConstraints(actionPanel, c);
    add(actionPanel);
    
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        extractSEGY();
      }
    };
    
    actionPanel.getExtractButton().addActionListener(l);
  }
  
  
  /**
   * Checks three things in order and stops at the first failure: the input fields, then that an
   * output file is given, then that its name is valid. completeChecked and incompleteReason are
   * inherited state. incompleteReason is reset on every call, so getIncompleteReason reports only
   * the latest check.
   */
  public boolean isComplete() {
    completeChecked = true;
    incompleteReason = "Document is complete.";
    
    // Check input fields.
    if ( !inputPanel.isComplete() ) {
      incompleteReason = inputPanel.getIncompleteReason();
      return false;
    }
    
    // Check output time file.
    if ( outputTimeFilePanel.getFileName()==null ) {
      incompleteReason = "Output time file is not specified.";
      return false;
    }
    
    if ( !outputTimeFilePanel.isComplete() ) {
      // Appends the FilePanel's own reason on a new line after the general message.
      incompleteReason = "Output time file name is invalid.\n" + outputTimeFilePanel.getIncompleteReason();
      return false;
    }
    
    return true;
  }
  
  
  /**
   * Runs when Extract is pressed: validates the form, copies every field into a fresh
   * ExtractParms, disables Extract and starts a ProgressDialog with those parameters. If any step
   * before that fails, an error dialog is shown and the method returns with the button still
   * enabled.
   */
  private void extractSEGY() {
    String msg = null;
    // The owning frame is found from this panel's parents; it is the parent for the error dialogs
    // and for the progress dialog.
    Frame frame = JOptionPane.getFrameForComponent(this);

    // Make sure the form is complete.
    if ( !isComplete() ) {
      msg = "Unable to run, form is incomplete.\n";
      msg = msg + getIncompleteReason(); 
      JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    ExtractParms parms = new ExtractParms();
    
    try {
      // msg is reassigned before each group, so an exception reports the group being read; for
      // example, a bad shot Y ending shows "Illegal Shot Y offset." followed by the exception.
      // Fields read after the time pick group keep the time pick prefix.
      msg = "Illegal Shot ID offset.\n";
      parms.shotIDOffset = getShotIDOffset();
      parms.shotIDEnding = getShotIDEnding();
      parms.shotIDBytes = getShotIDBytes();
      
      msg = "Illegal Receiver ID offset.\n";
      parms.receiverIDOffset = getReceiverIDOffset();
      parms.receiverIDEnding = getReceiverIDEnding();
      parms.receiverIDBytes = getReceiverIDBytes();
      
      msg = "Illegal Shot X offset.\n";
      parms.shotXOffset = getShotXOffset();
      parms.shotXEnding = getShotXEnding();
      parms.shotXBytes = getShotXBytes();
      
      msg = "Illegal Shot Y offset.\n";
      parms.shotYOffset = getShotYOffset();
      parms.shotYEnding = getShotYEnding();
      parms.shotYBytes = getShotYBytes();
      
      msg = "Illegal Shot Z offset.\n";
      parms.shotZOffset = getShotZOffset();
      parms.shotZEnding = getShotZEnding();
      parms.shotZBytes = getShotZBytes();
      
      msg = "Illegal Receiver X offset.\n";
      parms.receiverXOffset = getReceiverXOffset();
      parms.receiverXEnding = getReceiverXEnding();
      parms.receiverXBytes = getReceiverXBytes();
      
      msg = "Illegal Receiver Y offset.\n";
      parms.receiverYOffset = getReceiverYOffset();
      parms.receiverYEnding = getReceiverYEnding();
      parms.receiverYBytes = getReceiverYBytes();
      
      msg = "Illegal Receiver Z offset.\n";
      parms.receiverZOffset = getReceiverZOffset();
      parms.receiverZEnding = getReceiverZEnding();
      parms.receiverZBytes = getReceiverZBytes();
      
      msg = "Illegal Time Pick offset.\n";
      parms.timePickOffset = getTimePickOffset();
      parms.timePickEnding = getTimePickEnding();
      parms.timePickBytes = getTimePickBytes();
      
      parms.elevationScale = getElevationScale();
      parms.coordinateScale = getCoordinateScale();
      parms.coordOrigin = getCoordOrigin();
      parms.xCoord = getXCoord();
      parms.yCoord = getYCoord();
      parms.scaler = getScaler();
      parms.inputFileName = getInputSEGYFileName();
      parms.outputFileName = getOutputTimeFileName();
      parms.zSign = getZSign();
      parms.timeOffSetType = getTimePickType();
    }
    catch ( Exception e ) {
      // Concatenating e appends its toString, which gives the exception class and message.
      JOptionPane.showMessageDialog(frame, msg + e, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Open the progress dialog.
    actionPanel.getExtractButton().setEnabled(false);
    ProgressDialog progressDialog = new ProgressDialog(frame, parms, 2 );
    // The dialog is given a fixed size of 300 by 150 rather than being packed.
    progressDialog.setSize(300, 150);
    WindowUtil.show(frame, progressDialog);
    
    // The button is enabled again once the progress dialog is disposed.
    progressDialog.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        actionPanel.getExtractButton().setEnabled(true);
      }
    });
    // Run the extraction.
    progressDialog.start();
  }
  
}
