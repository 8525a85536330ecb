/*
 * Modal dialog that asks for a near-surface tomography model file, a subdatum elevation and a
 * positive replacement velocity, with the fields pre-filled from the constructor arguments. OK
 * validates the input; only when it is valid does it set the public ok flag and hide the dialog
 * without disposing it. After the modal display returns, the caller can read ok and then the
 * getters.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class InputWavefieldDialog extends JDialog
{
    FilePanel  modelFilePanel;
    Field      velocityField;
    Field      elevationField;
    /**
     * Stays false unless OK succeeds, so closing the window any other way leaves it false.
     */
    public boolean  ok;

    public InputWavefieldDialog(String name,float datum,float velocity)
    {
		// The owner is the shared hidden Swing frame, not an application window.
		super((Frame)null,true);
		  
        this.setTitle("Input");
		this.setResizable(false);
		init1();

        if(name!=null) modelFilePanel.setFileName(name);
        // The elevation is pre-filled only when datum differs from this exact value, and the
        // velocity only when it is positive; otherwise the field stays empty.
        if(datum!=-1.010101E06f) elevationField.setText(""+datum);
        if(velocity>0.0f) velocityField.setText(""+velocity);
        ok=false;
    }
    private void init1()
    {
		Container contentPane = getContentPane();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c =  new GridBagConstraints();
		contentPane.setLayout(layout);

        int row=0;
        ActionListener listener;
			
		// The file chooser is filtered to names matching *_tomo*.mdl.
		modelFilePanel = new FilePanel("Input Near-Surface Tomography Model:","Input Model File",FileDialog.LOAD,true,"*_tomo*.mdl");
		modelFilePanel.setColumns(30);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(modelFilePanel,c);
		contentPane.add(modelFilePanel);
		
		elevationField = new Field("Subdatum in Elevation:","",0,140);
		elevationField.setColumns(10);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5,10,0,10);
		layout.setConstraints(elevationField,c);
		contentPane.add(elevationField);
		
		velocityField = new Field("Replacement Velocity:","",0,140);
		velocityField.setColumns(10);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(velocityField,c);
		contentPane.add(velocityField);
		
		JButton okButton = new JButton("OK");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,0,10,0);
		layout.setConstraints(okButton,c);
		contentPane.add(okButton);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		okButton.addActionListener(listener);
    }
    private void ok()
    {
       String msg=isComplete();
       if (msg != null)
       { JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
         return;
       }
       ok=true;
       // The dialog is hidden but not disposed, so its fields and getters still hold the entered
       // values.
       setVisible(false); 
    }
    private String isComplete()
    {
       // Checks run in order and the first failure's message is returned; null means every value
       // parsed and the velocity is above zero.
       if(getModelFileName()==null) return "Model File is invalid";
	   try
	   {
	      getElevation();
	   }
	   catch(Exception e) { return "Sun-datum is invalid"; }
	   
	   try
	   {
	      if(getVelocity()<=0.0f) return "Velocity is invalid";
	   }
	   catch(Exception e) { return "Velocity is invalid"; }

       return null;
    }
    /**
     * Each getter parses the current field text on every call and throws NumberFormatException on
     * text that is not a number, so callers should read them only after ok is true.
     */
    public float getVelocity() { return Float.parseFloat(velocityField.getText()); } 
    public float getElevation() { return Float.parseFloat(elevationField.getText()); } 
    public String getModelFileName() { return modelFilePanel.getFileName(); }
	
}
