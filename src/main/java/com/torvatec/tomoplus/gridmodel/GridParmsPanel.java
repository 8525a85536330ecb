/*
 * Collects a minimum and maximum view velocity in a dialog and reports which button closed it. The
 * form shows two fields prefilled from the caller's values, above a row of Apply, Restore and
 * Cancel buttons. Apply validates through isComplete and hides the dialog only when both values
 * parse and the minimum is below the maximum. Restore hides the dialog at once, and Cancel defers
 * to the dialog. The caller then reads getStatus and, after an Apply, the parsed values.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Complete;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.InvalidFieldException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel for defining/selecting grid parameters
 **/
class GridParmsPanel extends FormPanel implements Complete {

/**
 * Owner dialog: Apply and Restore hide it, and Cancel hands it cancellation.
 */
private Dialog dialog;
private Field velocityField; // minimum viewable velocity
private Field velocityField2; // maximum viewable velocity
/**
 * Records which button closed the dialog: 0 until a button is used, 1 after Restore, 2 after
 * Apply; Cancel leaves it unchanged.
 */
private int status=0;

public GridParmsPanel(
        Dialog dialog,
        float min,
        float max) 
{
        this.dialog = dialog;
        init(min,max);
}


public float getMinVelocity() throws InvalidFieldException
{
float minVelocity = 0.0f;
// The Float constructor throws NumberFormatException on empty or non-numeric text, so isComplete
// should pass before this is read.
minVelocity = new Float(velocityField.getText()).floatValue();        

return  minVelocity;
}



public float getMaxVelocity() throws InvalidFieldException
{
float maxVelocity = 0.0f;
maxVelocity = new Float(velocityField2.getText()).floatValue();        

return  maxVelocity;
}

/**  build the GUI */
private void init(float min, float max) 
{
GridBagLayout layout = new GridBagLayout();
// One constraints object is reused for all three rows; GridBagLayout.setConstraints stores a copy,
// so later edits do not move rows already placed.
GridBagConstraints c = new GridBagConstraints();
setLayout(layout);

int row = 0;

velocityField = new Field("Minimum View Velocity", Float.toString(min),1);
velocityField.setColumns(6);

c.gridx = 0;
// row++ puts the minimum field, the maximum field and the button panel in rows 0, 1 and 2.
c.gridy = row++;
c.weightx = 1.0;
c.weighty = 0.0;
c.fill = GridBagConstraints.NONE;
c.anchor = GridBagConstraints.WEST;
c.insets = new Insets(10,0,0,0);
layout.setConstraints(velocityField, c);
       
add(velocityField);

velocityField2 = new Field("Maximum View Velocity", Float.toString(max),1);
velocityField2.setColumns(6);

c.gridx = 0;
c.gridy = row++;
c.weightx = 1.0;
c.weighty = 0.0;
c.fill = GridBagConstraints.NONE;
c.anchor = GridBagConstraints.WEST;
c.insets = new Insets(10,0,0,0);
layout.setConstraints(velocityField2, c);
       
add(velocityField2);


ActionPanel actionPanel = new ActionPanel();

c.gridx = 0;
c.gridy = row++;
c.weightx = 0.0;
c.weighty = 0.0;
// Only the button panel fills horizontally, and its 20 px top inset separates it from the fields.
c.fill = GridBagConstraints.HORIZONTAL;
c.anchor = GridBagConstraints.CENTER;
c.insets = new Insets(20,10,10,10);
layout.setConstraints(actionPanel, c);

// Apply calls ok, Restore calls restore and Cancel calls cancel.
ActionListener l = new ActionListener() {
   public void actionPerformed(ActionEvent e) {
   cancel();
   }
};

actionPanel.getCancelButton().addActionListener(l);


l = new ActionListener() {
   public void actionPerformed(ActionEvent e) {
   ok();
   }
};

actionPanel.getApplyButton().addActionListener(l);


l = new ActionListener() {
   public void actionPerformed(ActionEvent e) {
   restore();
   }
};

actionPanel.getRestoreButton().addActionListener(l);

add(actionPanel);
}

public void cancel()
{
dialog.cancel();
}


/** Checks if the Complete interface's requisite conditions are met. */
public boolean isComplete() 
{

// A failure in the superclass check returns false before the velocity fields are examined.
if (!super.isComplete()) 
    return false;
    
String mv1 = velocityField.getText();
       
if (mv1.length() < 1) 
{
    incompleteReason = "Minimum viewed velocity is not defined.";
    return false;
}

        String mv2 = velocityField2.getText();
       
if (mv2.length() < 1) 
{
    incompleteReason = "Maximum viewed velocity is not defined.";
    return false;
}

try
{
// Example: 1500 and 1500 both parse but fail f1 >= f2, so equal values are rejected too; a single
// space passes the length check, but parseFloat throws, giving "Input is not valid."
float f1 = Float.parseFloat(mv1);
float f2 = Float.parseFloat(mv2);

if (f1 >= f2) 
{
   incompleteReason = "Maximum viewed velocity is less than Minimum viewed velocity.";
   return false;
}
}
catch(Exception e)
{
   incompleteReason = "Input is not valid.";
   return false;
}  
return true;
}

public int getStatus()
{
return status;
}

private void restore()
{
status=1;  // 1=restore
dialog.setVisible(false);
}

private void ok()
{
// The status becomes 2 before validation. The dialog hides only when isComplete passes; otherwise
// the reason is shown and the dialog stays open.
status=2; // 2=OK
if(!isComplete())
  {    
    JOptionPane.showMessageDialog(dialog, getIncompleteReason(),"Error",JOptionPane.ERROR_MESSAGE);
  }
else 
    dialog.setVisible(false);
}

// apply / restore / cancel button panel
class ActionPanel extends JPanel 
{
        private JButton applyButton;
        private JButton cancelButton;
        private JButton restoreButton;
        
        public ActionPanel() 
        {
           super();  
          init();
        }
        
private void init() 
{
JPanel panel = this;
// The three buttons sit in columns 0, 1 and 2 of one row, with 10 px left insets between them.
GridBagLayout layout = new GridBagLayout();
GridBagConstraints c = new GridBagConstraints();
panel.setLayout(layout);

// apply

applyButton = new JButton("Apply");

c.gridx=0;
c.gridy=0;
c.weightx = 0.0;
c.weighty = 0.0;
c.fill = GridBagConstraints.NONE;
c.anchor = GridBagConstraints.EAST;
c.insets = new Insets(0,0,0,0);

layout.setConstraints(applyButton,c);
panel.add(applyButton);

// restore

restoreButton = new JButton("Restore");

c.gridx =1;
c.gridy= 0;
c.weightx = 0.0;
c.weighty = 0.0;
c.fill = GridBagConstraints.NONE;
c.anchor = GridBagConstraints.EAST;
c.insets = new Insets(0,10,0,0);

layout.setConstraints(restoreButton, c);
panel.add(restoreButton);

// cancel

cancelButton = new JButton("Cancel");

c.gridx = 2;
c.gridy = 0;
c.weightx = 0.0;
c.weighty = 0.0;
c.fill = GridBagConstraints.NONE;
c.anchor = GridBagConstraints.EAST;
c.insets = new Insets(0,10,0,0);

layout.setConstraints(cancelButton, c);        
panel.add(cancelButton);
} //end INIT
        
public JButton getCancelButton()
{
return cancelButton;
}

public JButton getApplyButton()
{
return applyButton;
}

public JButton getRestoreButton()
{
return restoreButton;
}
} //end ACTIONPANEL
} //end GRIDPARMSPANEL
