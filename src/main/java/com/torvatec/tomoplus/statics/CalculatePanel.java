/*
 * Builds a dialog that collects an input depth-velocity file, a datum choice and an output statics
 * file, then runs StaticsApp.calculate on them when Apply is pressed. A selection on
 * DatumTypePanel calls back into datumTypeSelected, which opens a constant or variable datum
 * dialog and records izflg. The getters later read their values from whichever dialog matches the
 * current datum type. Apply runs isComplete first and gathers the values only after both files
 * pass their own checks and a datum type is chosen. Success and failure are both reported in
 * message dialogs.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

//============================================
//  Class CalculatePanel
//============================================
class CalculatePanel extends JDialog
   implements DatumTypePanel.SelectionListener {

   /**
    * Supply the input and output names passed to StaticsApp.calculate.
    */
   private FilePanel inputFilePanel, outputFilePanel;
   private DatumTypePanel datumTypePanel;
   /**
    * Both dialogs are recreated on each selection; the getters read only the one that matches the
    * current datum type.
    */
   private ConstantDatumDialog constantDatumDialog;
   private VariableDatumDialog   variableDatumDialog;
   /**
    * Set to 0 after a constant datum selection and to 1 after a variable one, and passed unchanged
    * to StaticsApp.calculate; it stays 0 until a selection is made.
    */
   private int izflg;

   Frame frame;
   /**
    * Written by isComplete and shown to the user when Apply finds the form incomplete.
    */
   String incompleteReason;
   boolean completeChecked;

   //------------------------------------------
   //  CalculatePanel
   //------------------------------------------
   public CalculatePanel(Frame frame) {
      super(frame);
      setTitle("Calculate Delay-Time Statics Times");
      this.frame = frame;
      // Creates the components; every getter below depends on the fields set here.
      init();
   }

   public String getInputFileName() {
      return inputFilePanel.getFileName();
   }

   public String getOutputFileName() {
      return outputFilePanel.getFileName();
   }

   //------------------------------------------
   //  init
   //------------------------------------------
   private void init() {
      // All components share one GridBagConstraints object. Each block resets every property it
      // uses before setConstraints copies the object, so settings from the previous block do not
      // carry over.
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      getContentPane().setLayout(layout);

      inputFilePanel = new FilePanel(
                                     "Input Depth-Velocity Parameter File",
                                     "Input Depth-Velocity Parameter File",
                                     FilePanel.LOAD,
                                     true,
                                     "*.vel");
      inputFilePanel.setColumns(28);
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets( 10, 10, 0, 10);
      layout.setConstraints( inputFilePanel, c );
      getContentPane().add( inputFilePanel );

      datumTypePanel = new DatumTypePanel();

      // Registers this dialog so that a choice on the type panel reaches datumTypeSelected.
      datumTypePanel.addSelectionListener( this );
      c.gridx = 0;
      c.gridy = 1;
      c.weightx = 1.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets( 2, 10, 0, 10);
      layout.setConstraints( datumTypePanel, c );
      getContentPane().add( datumTypePanel );

      outputFilePanel = new FilePanel (
                                       "Output Statics Time File",
                                       "Output Statics Time File",
                                       FilePanel.SAVE,
                                       true,
                                       "*.sts");
      outputFilePanel.setColumns( 28 );
      c.gridx = 0;
      c.gridy = 2;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.insets = new Insets( 1, 10, 0, 10);
      layout.setConstraints( outputFilePanel, c );
      getContentPane().add( outputFilePanel );

      JButton calculateButton = new JButton("Apply");
      calculateButton.setMnemonic( 'A' );
      c.gridx = 0;
      // Apply and Close share column 0, row 4. Their left insets of -50 and 100 shift them apart
      // inside that one cell, so they sit side by side.
      c.gridy = 4;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets( 20, -50, 10, 10);
      layout.setConstraints( calculateButton, c );
      ActionListener listener = new ActionListener() {
         public void actionPerformed( ActionEvent event ) {
            calculate();
         }
      };
      calculateButton.addActionListener( listener );
      getContentPane().add( calculateButton );

      JButton closeButton = new JButton("Close");
      c.gridx = 0;
      c.gridy = 4;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets( 20, 100, 10, 10);
      layout.setConstraints( closeButton, c );
      listener = new ActionListener() {
         public void actionPerformed( ActionEvent event ) {
            // Hides and releases the dialog without running a calculation.
            setVisible( false );
            dispose();
         }
      };
      closeButton.addActionListener( listener );
      getContentPane().add( closeButton );
   }

   //------------------------------------------
   //  datumTypeSelected
   //  type 0: constant datum, 1: variable datum
   //------------------------------------------
   public void datumTypeSelected( int type ) {
      // The type panel is disabled after a constant datum choice and stays enabled after a
      // variable one.
      datumTypePanel.setEnabled( type != DatumTypePanel.CONSTANT_DATUM );
      if( type == DatumTypePanel.CONSTANT_DATUM ) {
         izflg = 0;
         // Any earlier dialog of the same kind is disposed and replaced, so each selection starts
         // from a new form.
         if( constantDatumDialog != null ) constantDatumDialog.dispose();
         constantDatumDialog = new ConstantDatumDialog( frame, "depth" );
         constantDatumDialog.pack();
         WindowUtil.showCentered( constantDatumDialog );
      }
      if( type == DatumTypePanel.VARIABLE_DATUM ) {
         izflg = 1;
         if( variableDatumDialog != null ) variableDatumDialog.dispose();
         variableDatumDialog = new VariableDatumDialog( frame, null );
         variableDatumDialog.pack();
         WindowUtil.showCentered( variableDatumDialog);
      }
   }

   public int getDatumType() {
      return datumTypePanel.getType();
   }

   /**
    * For a variable datum the depth is 0 and no dialog is read. For a constant datum the depth
    * text is parsed, which may throw.
    */
   public float getDepth() throws InvalidFieldException {
      if (getDatumType() == 0)
         return constantDatumDialog.getDepth();
      else
         return 0.0f;
   }

   public float getElevation() throws InvalidFieldException {
      if (getDatumType() == 0)
         return constantDatumDialog.getElevation();
      else
         return variableDatumDialog.getElevation();
   }
   public float getVelocity() throws InvalidFieldException {
      if (getDatumType() == 0)
         return constantDatumDialog.getVelocity();
      else
         return variableDatumDialog.getVelocity();
   }

   /**
    * Null for a constant datum, so StaticsApp.calculate receives no datum file name in that case.
    */
   public String getDatumFileName() {
      if (getDatumType() == 0)
         return null;
      else
         return variableDatumDialog.getDatumFileName();
   }

   //------------------------------------------
   //  calculate
   //------------------------------------------
   public void calculate() {
      // Validation comes first so that no getter runs on an incomplete form; the message shows the
      // incompleteReason set by that check.
      if (!isComplete()) {
         String msg = "Unable to run, form is incomplete.\n" +
                        incompleteReason;
         JOptionPane.showMessageDialog(frame,
                                       msg,
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         return;
      }
      try {
         // Arguments go in this order: input, output, datum file name, depth, izflg, elevation,
         // velocity. A constant datum with depth 50 passes null, 50.0 and 0 for the datum slots; a
         // variable datum passes its datum file name, 0.0 and 1.
         int status = StaticsApp.calculate(getInputFileName(),
                       getOutputFileName(),
                       getDatumFileName(),
                       getDepth(), izflg, getElevation(), getVelocity());
         // A nonzero status means the run failed, and StaticsApp.getErrorMessage supplies the
         // detail for the dialog.
         if( status != 0 ) {
            String msg = "Fatal error in creating statics time file.\n"+
                          StaticsApp.getErrorMessage();
            JOptionPane.showMessageDialog(frame,
                                          msg,
                                          "Fatal Error",
                                          JOptionPane.ERROR_MESSAGE);
         }
         else {
            String msg = "Creating statics time file has been completed.";
            JOptionPane.showMessageDialog(frame,
                                          msg,
                                          "Info",
                                          JOptionPane.INFORMATION_MESSAGE);
         }

      } catch (Exception e) {
         // Any exception here, including an InvalidFieldException from getElevation or
         // getVelocity, ends the run and is reported in an error dialog.
         String msg = "Unable to run.\n" +
                      (e.getMessage() != null ? e.getMessage() : e.toString());
         JOptionPane.showMessageDialog(frame,
                                       msg,
                                       "Error",
                                       JOptionPane.ERROR_MESSAGE);
         return;
      }
   }

   //------------------------------------------
   // isComplete
   //------------------------------------------
   public boolean isComplete() {
      // Each call resets the reason first, so a message from an earlier failed check does not
      // survive a passing one.
      incompleteReason = "Panel is complete.";
      completeChecked = true;
      if (!inputFilePanel.isComplete()) {
         incompleteReason = "Input velocity pick file is invalid.\n" +
                             inputFilePanel.getIncompleteReason();
         return false;
      }
      if (!outputFilePanel.isComplete()) {
         incompleteReason = "output statics time file is invalid.\n" +
                            outputFilePanel.getIncompleteReason();
         return false;
      }
      // type 2: no datum type chosen yet
      if (datumTypePanel.getType() == DatumTypePanel.NON_SELECTED) {
         incompleteReason = "Choose one from constant datuming \n" +
                            "depth or variable datuming depth.\n";
         return false;
      }
      // getDepth is the only datum value checked here. For a constant datum it parses the depth
      // field; for a variable one it returns 0 and cannot fail. Elevation and velocity are checked
      // when OK is pressed in the constant dialog, or fail later inside calculate.
      try {
         getDepth();
         return true;
      } catch (InvalidFieldException ife) {
         incompleteReason = ife.getMessage();
         return false;
      }
   }
}
