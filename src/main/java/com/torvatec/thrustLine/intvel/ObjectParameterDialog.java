/*
 * Modal dialog that collects the parameters of an object phantom in one of two modes: a constant
 * velocity, or a minimum velocity plus an optional maximum velocity and a vertical or horizontal
 * gradient. The radio buttons switch which fields are enabled. Apply parses and checks them
 * through isComplete, and on success it publishes the values in the public fields, copies them
 * into the static defaults and hides the dialog with isOK set. Because the dialog is modal, a
 * caller that shows it blocks until Apply or Close hides it, then reads isOK and the values. The
 * static defaults and the last mode pre-fill the next instance.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.Field;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ObjectParameterDialog extends JDialog {
   private Frame frame;
   /**
    * Message shown when validation fails; isComplete sets it before each check, so a parse failure
    * reports the field being read.
    */
   private String incompleteReason;
   private JRadioButton constantBtn, gradientBtn;
   private Field velocityField, maxVelocityField, hGradientField, vGradientField;
   /**
    * Results of the last Apply; apply resets each to 0 first, so a constant-velocity result
    * carries 0 for maxVelocity and both gradients.
    */
   public float hGradient, vGradient, velocity, maxVelocity;
   /**
    * 1 for constant velocity, 2 for gradient velocity, as set by getTypeValue during validation.
    */
   public int type;
   /**
    * True only after an Apply that passed validation; Close sets it false.
    */
   public boolean isOK;
   /**
    * Written only by apply() after validation succeeds. The constructor pre-fills only nonzero
    * gradients and positive velocities, so a stored 0 leaves its field blank.
    */
   public static float hGradient0, vGradient0, velocity0, maxVelocity0;
   // 1 = constant velocity, 2 = gradient velocity
   private static int previousSelect = 1;

   /**
    * Builds the controls, then restores the last applied mode and values. The doClick calls must
    * follow init, because the buttons exist only after it. Each call fires the button's action
    * listener, so the fields are enabled or greyed as that mode requires.
    */
   public ObjectParameterDialog (Frame frame) {
      super(frame, true);
      this.frame = frame;
      this.setTitle("Object Phantom");
      init();
      if(previousSelect == 1) 
         constantBtn.doClick();
      else if(previousSelect == 2)
         gradientBtn.doClick();
      if(hGradient0 != 0)
         hGradientField.setText(""+hGradient0);
      if(vGradient0 != 0)
         vGradientField.setText(""+vGradient0);
      if(velocity0 > 0)
         velocityField.setText(""+velocity0);
      if(maxVelocity0 > 0)
         maxVelocityField.setText(""+maxVelocity0);
   }
   
   /**
    * Lays the controls out in a single column with one row each, starting at row 1 because yPos is
    * pre-incremented. The same constraints object is reused for every component, which works
    * because GridBagLayout.setConstraints stores a copy.
    */
   private void init() {
      Container contentPane = this.getContentPane();
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();      
      contentPane.setLayout(gridbag);
      int yPos = 0;
      
      constantBtn = new JRadioButton("Constant Velocity");
      c.gridx= 0; c.gridy = ++yPos;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets= new Insets(0, 10, 0, 10);
      gridbag.setConstraints(constantBtn, c);
      contentPane.add(constantBtn);

      gradientBtn = new JRadioButton("Gradient Velocity");
      c.gridx= 0; c.gridy = ++yPos;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets= new Insets(0, 10, 0, 10);
      gridbag.setConstraints(gradientBtn, c);
      contentPane.add(gradientBtn);
      
      ButtonGroup bg = new ButtonGroup();
      bg.add(constantBtn);
      bg.add(gradientBtn);
      // Clicking a mode only restyles the fields; no values are read until Apply.
      ActionListener constantActionListener = new ActionListener() { 
         public void actionPerformed(ActionEvent e) {
            constantOn();
         }
      };
      constantBtn.addActionListener(constantActionListener);
      constantActionListener = new ActionListener() { 
         public void actionPerformed(ActionEvent e) {
            gradientOn();
         }
      };
      gradientBtn.addActionListener(constantActionListener);      
      
      // Both velocity fields start with the same label; constantOn or gradientOn replaces the
      // labels once the constructor clicks a mode.
      velocityField = new Field (1, "Velocity ");
      velocityField.setColumns(6);
      c.gridx= 0; c.gridy = ++yPos;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets= new Insets(10, 10, 0, 10);
      gridbag.setConstraints(velocityField, c);
      contentPane.add(velocityField);

      maxVelocityField = new Field (1, "Velocity ");
      maxVelocityField.setColumns(6);
      c.gridx= 0; c.gridy = ++yPos;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets= new Insets(10, 10, 0, 10);
      gridbag.setConstraints(maxVelocityField, c);
      contentPane.add(maxVelocityField);

      vGradientField = new Field(1, "Vertical Gradient ** ");
      vGradientField.setColumns(6);
      c.gridx= 0; c.gridy = ++yPos;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets= new Insets(10, 10, 0, 10);
      gridbag.setConstraints(vGradientField, c);
      contentPane.add(vGradientField);

      hGradientField = new Field(1, "Horizon Gradient ** ");
      hGradientField.setColumns(6);
      c.gridx= 0; c.gridy = ++yPos;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets= new Insets(10, 10, 0, 10);
      gridbag.setConstraints(hGradientField, c);
      contentPane.add(hGradientField);

      
      
      RunPanel runPanel = new RunPanel();
      c.gridx=0; c.gridy=++yPos;
      c.weightx=0;
      c.weighty=0;
      c.fill=GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets= new Insets(20, 0, 10, 0);
      gridbag.setConstraints(runPanel, c);
      contentPane.add(runPanel);
      // Apply validates and keeps the dialog open on error; Close hides it without touching the
      // stored defaults.
      ActionListener ca = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            apply();
         }
      };
      runPanel.getRunButton().addActionListener(ca);
      ActionListener ck = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            close();
         }
      };
      runPanel.getCloseButton().addActionListener(ck);
   }

   /**
    * Constant mode enables only the velocity field. The other three are disabled with light-grey
    * text on a light-grey background, so any text left in them is hidden but kept, and isComplete
    * does not read them in this mode.
    */
   private void constantOn() {
      velocityField.setEnabled(true);
      velocityField.setLabel("Fill In Velocity ");
      velocityField.setBackground(Color.white);
      velocityField.setForeground(Color.black);
      maxVelocityField.setEnabled(false);
      maxVelocityField.setLabel(" ");
      maxVelocityField.setBackground(Color.lightGray);
      maxVelocityField.setForeground(Color.lightGray);
      vGradientField.setEnabled(false);
      vGradientField.setLabel(" ");
      vGradientField.setBackground(Color.lightGray);
      vGradientField.setForeground(Color.lightGray);
      hGradientField.setEnabled(false);
      hGradientField.setLabel(" ");
      hGradientField.setBackground(Color.lightGray);
      hGradientField.setForeground(Color.lightGray);
   }
   /**
    * Gradient mode enables all four fields in black on white, and isComplete reads all of them in
    * this mode.
    */
   private void gradientOn() {
      velocityField.setEnabled(true);
      velocityField.setLabel("Minimun Velocity ");
      velocityField.setBackground(Color.white);
      velocityField.setForeground(Color.black);
      maxVelocityField.setEnabled(true);
      maxVelocityField.setLabel("Maximum Velocity *");
      maxVelocityField.setBackground(Color.white);
      maxVelocityField.setForeground(Color.black);
      vGradientField.setEnabled(true);
      vGradientField.setLabel("Vertical Gradient ** ");
      vGradientField.setBackground(Color.white);
      vGradientField.setForeground(Color.black);
      hGradientField.setEnabled(true);
      hGradientField.setLabel("Horizon Gradient ** ");
      hGradientField.setBackground(Color.white);
      hGradientField.setForeground(Color.black);
   } 
   
   /**
    * Returns 0 for a null or blank field and otherwise the parsed float, so an empty entry counts
    * as zero. Text such as "1.5x" makes Float.parseFloat throw a NumberFormatException, which
    * isComplete turns into a validation failure.
    */
   private float getData(Field field) throws Exception{
      float val = 0;
      String s = field.getText();
      if (s!=null && s.trim().length()>0) val = Float.parseFloat(s);
      return val;
   }   
   
   /**
    * Returns 1 or 2 for the selected mode, or 0 if neither button is selected, which isComplete
    * reports as a wrong type.
    */
   private int getTypeValue() {
      int val = 0;
      if(constantBtn.isSelected()) val = 1;
      else if(gradientBtn.isSelected()) val = 2;
      return val;
   }
   
   /**
    * Reads the fields for the selected mode into the public value fields and returns false at the
    * first failing check, with incompleteReason set to match.
    */
   private boolean isComplete() {
      type = getTypeValue();
      if(type == 1) {
         incompleteReason = "Fill In Velocity is not valid.";
         // Constant mode needs a velocity above zero; a blank field reads as 0 and fails.
         try { velocity = getData(velocityField); } catch(Exception err) { 
            return false;
         }
         if(velocity <= 0) return false;
         return true;         
      } else if(type == 2) {
         // Each reason is set before its field is read, so if parsing throws, the message left
         // behind names the field that failed.
         try {
            incompleteReason = "Minimum Velocity is not valid.";
            velocity = getData(velocityField); 
            incompleteReason = "Maximum Velocity is not valid.";
            maxVelocity = getData(maxVelocityField); 
            incompleteReason = "Vertical Gradient is not valid.";
            vGradient = getData(vGradientField); 
            incompleteReason = "Horizon Gradient is not valid.";
            hGradient = getData(hGradientField);
         } catch(Exception err) { return false; }
         if(velocity <= 0) {
            incompleteReason = "Minimum Velocity is not valid.";
            return false;
         }
         // Maximum velocity is optional: 0 (blank) passes, and otherwise it must exceed the
         // minimum. Example: minimum 5 with maximum 3 fails, and minimum 5 with maximum 8 passes.
         if(maxVelocity < 0 || (maxVelocity > 0 && maxVelocity <= velocity)) {
            incompleteReason = "Maximum Velocity is not valid.";
            return false;            
         }
         // With a maximum velocity set, only one of the two gradients may be nonzero; with maximum
         // 0, both may be set. Example: maximum 8 with vertical 2 and horizontal 1 fails, while
         // maximum 0 with the same gradients passes.
         if((maxVelocity > 0 && vGradient != 0 && hGradient != 0)) {
            incompleteReason = "Only one gradient can be selected";
            return false;            
         }
         // At least one gradient must be nonzero, so gradient mode with both gradient fields blank
         // fails.
         if((vGradient == 0 && hGradient == 0)) {
            incompleteReason = "Gradient must be selected";
            return false;            
         }         
         return true;
      } else {
         incompleteReason = "Wrong type.";
         return false;
      }
   }
   
   /**
    * Button row with Apply in column 0 and Close in column 1, which has a 10-pixel left gap; the
    * dialog attaches its listeners through the getters.
    */
   class RunPanel extends JPanel {
      private JButton runButton;
      private JButton closeButton;
      public RunPanel () {
         GridBagLayout gridBagLayout1 = new GridBagLayout();
         GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
         this.setLayout(gridBagLayout1);
         runButton = new JButton ("Apply");
         gridBagConstraints1.gridx = 0;
         gridBagConstraints1.gridy = 0;
         gridBagConstraints1.weightx = 0.0D;
         gridBagConstraints1.weighty = 0.0D;
         gridBagConstraints1.fill = GridBagConstraints.NONE;
         gridBagConstraints1.anchor = GridBagConstraints.EAST;
         gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
         gridBagLayout1.setConstraints(runButton, gridBagConstraints1);
         this.add(runButton);

         closeButton = new JButton("Close");
         gridBagConstraints1.gridx = 1;
         gridBagConstraints1.gridy = 0;
         gridBagConstraints1.weightx = 0.0D;
         gridBagConstraints1.weighty = 0.0D;
         gridBagConstraints1.fill = GridBagConstraints.NONE;
         gridBagConstraints1.anchor = GridBagConstraints.WEST;
         gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
         gridBagLayout1.setConstraints(closeButton, gridBagConstraints1);
         this.add(closeButton);
      }
      public JButton getCloseButton () {
         return closeButton;
      }
      public JButton getRunButton () {
         return runButton;
      }
   }
   
   /**
    * Clears the public values first, so fields not read in the chosen mode come out as 0. On
    * failure it shows the reason and leaves the dialog open. On success it stores the values and
    * mode as the next instance's defaults, sets isOK and hides the dialog, which returns control
    * to the caller that showed it.
    */
   private void apply() {
      maxVelocity= hGradient= vGradient = velocity = 0; 
      if(isComplete() == false) { 
         JOptionPane.showMessageDialog(this, 
               incompleteReason, "Error", JOptionPane.ERROR_MESSAGE);
         return; 
      }
      velocity0 = velocity;
      maxVelocity0 = maxVelocity;
      hGradient0 = hGradient;
      vGradient0 = vGradient;
      previousSelect = type;
      isOK = true;
      this.setVisible(false);
   }
   /**
    * Hides the dialog with isOK false and leaves the static defaults as they were.
    */
   public void close()
   {
      isOK = false;
      this.setVisible(false);
   }
}
