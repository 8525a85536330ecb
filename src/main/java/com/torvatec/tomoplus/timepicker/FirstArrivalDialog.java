/*
 * Collects the settings for writing first arrivals from the document, plus a copy with them muted,
 * and then starts the job on a separate thread. A GridBagLayout stacks an output file, back and
 * forward window lengths, a second output file, a P or R1 pick choice with its own window length,
 * OK and Cancel buttons, and a status bar. OK checks both file names and converts the millisecond
 * fields to seconds. It then hands everything, together with the action panel and this dialog, to
 * a SaveFirstArrival thread. Cancel only disposes the dialog.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class FirstArrivalDialog extends JDialog
{
  private TimePickerDoc doc;
  private TimePickerView view;

  private Field backField;
  private Field forwardField;
  private Field muteForwardField;
  
  private JRadioButton pBtn;
  private JRadioButton r1Btn;
  
  private ActionPanel actionPane;

  private FilePanel firstFile;
  private FilePanel minusFirstFile;
  private Frame frame;
  private StatusBar statusBar;

  private String imcompleteReason = "";

  public FirstArrivalDialog(TimePickerDoc doc, TimePickerView view, Frame frame)
  {
    super(frame, false);
    this.doc = doc;
    this.view = view;
    this.frame = frame;
    setTitle("Separate First Arrival Use Picks");
    init();
  }

  private void init()
  {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    // One constraints object is reused for every component, so any setting not reset before a
    // component keeps the value set for the one before it.
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    
    // Next free grid row; each component that starts a new row takes it and increments it.
    int row = 0;

    firstFile = new FilePanel("Output First Arrival SEGY File", "Output First Arrival SEGY File",
      JFileChooser.SAVE_DIALOG, true, "*.sgy");
    firstFile.setColumns(32);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(10, 10, 0, 10);
    layout.setConstraints(firstFile, c);
    contentPane.add(firstFile);
    
    backField = new Field("Back Window Length (ms):", null, 0, 0, 180);
    backField.setColumns(6);
    backField.setText("0");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(2, 10, 0, 10);
    layout.setConstraints(backField, c);
    contentPane.add(backField);
    
    forwardField = new Field("Forward Window Length (ms):", null, 0, 0, 180);
    forwardField.setColumns(6);
    forwardField.setText("50");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(2, 10, 0, 10);
    layout.setConstraints(forwardField, c);
    contentPane.add(forwardField);
    
    minusFirstFile = new FilePanel("Output SEGY File with First Arrival Muted", "Output First Arrival File",
      JFileChooser.SAVE_DIALOG, true, "*.sgy");
    minusFirstFile.setColumns(30);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(20, 10, 0, 10);
    layout.setConstraints(minusFirstFile, c);
    contentPane.add(minusFirstFile);
    
    JLabel label=new JLabel("Mute Using Picks");
    // The label takes a new row, but both radio buttons reuse that row. Each sits in the same cell
    // with a larger left inset (120 and 180 pixels), which places it beside the label.
    c.gridy=row++;
    c.insets=new Insets(2, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);
    
    pBtn=new JRadioButton("P");
    c.insets=new Insets(2, 120, 0, 10);
    layout.setConstraints(pBtn, c);
    contentPane.add(pBtn);
    r1Btn=new JRadioButton("R1");
    c.insets=new Insets(2, 180, 0, 10);
    layout.setConstraints(r1Btn, c);
    contentPane.add(r1Btn);
    // The group makes the choices exclusive; P starts selected, which gives mute type 0.
    ButtonGroup bg=new ButtonGroup();
    bg.add(pBtn);
    pBtn.setSelected(true);
    bg.add(r1Btn);
    
    muteForwardField = new Field("Forward Window Length (ms):", null, 0, 0, 180);
    muteForwardField.setColumns(6);
    muteForwardField.setText("50");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.WEST;
    c.insets=new Insets(2, 10, 0, 10);
    layout.setConstraints(muteForwardField, c);
    contentPane.add(muteForwardField);
    
    actionPane = new ActionPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor=GridBagConstraints.CENTER;
    c.insets=new Insets(20, 0, 10, 0);
    layout.setConstraints(actionPane, c);
    contentPane.add(actionPane);

    
    ActionListener l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ok();
      }
    };
    actionPane.getOkButton().addActionListener(l);
    
    l = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    };
    actionPane.getCancelButton().addActionListener(l);
    
    statusBar=new StatusBar();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    // Fill BOTH lets the status bar stretch across its cell, while the anchor stays CENTER from
    // the action panel.
    c.fill = GridBagConstraints.BOTH;
    c.insets=new Insets(10, 0, 0, 0);
    layout.setConstraints(statusBar, c);
    contentPane.add(statusBar);
  }

  private void ok()
  {
    try
    {
      // Both names are checked before any number is parsed, so a missing first arrival file is
      // reported first.
      String firstFileName=getFirstFileName();
      String muteFileName=getMinusFileName();
      // The fields are in milliseconds and are converted to seconds, so 50 gives 0.05. Text that
      // is not a number makes parseFloat throw, and the catch below handles it.
      float backLen=Float.parseFloat(backField.getText())/1000.0f;
      float waveletLen=Float.parseFloat(forwardField.getText())/1000.0f;
      int muteType=0;
      // muteType is 0 for P picks and 1 for R1.
      if(r1Btn.isSelected()) muteType=1;
      float muteLen=Float.parseFloat(muteForwardField.getText())/1000.0f;
      // OK is disabled before the thread starts, so a second press cannot launch another run while
      // it stays disabled.
      actionPane.getOkButton().setEnabled(false);
      SaveFirstArrival runner=new SaveFirstArrival(doc, frame, firstFileName, muteFileName, backLen, waveletLen,
        muteType, muteLen, actionPane, this);
      runner.start();
    }
    catch(Exception ex)
    {
      JOptionPane.showMessageDialog(frame,
        ex.getMessage() , "Error", JOptionPane.ERROR_MESSAGE);
      // Re-enabled so the user can correct the input and try again.
      actionPane.getOkButton().setEnabled(true);
    }
    
    
  }
  
  /**
   * Gives callers the status bar at the bottom of the form.
   */
  public StatusBar getStatusBar()
  {
    return statusBar;
  }
  
  
  private String getFirstFileName() throws Exception
  {
      String name=firstFile.getFileName();
      // Null, empty and whitespace-only names are rejected, and the exception message becomes the
      // error dialog text in ok.
      if(name == null || name.trim().equals(""))
        throw new Exception("First Arrival File Name Not Defined!");
     return name;
  }
  
  private String getMinusFileName() throws Exception
  {
      String name=minusFirstFile.getFileName();
      if(name == null || name.trim().equals("")) 
        throw new Exception("File Name Not Defined!");
      return name;
  }
  


}
