/*
 * Lets the user edit four picker window lengths held in static fields as counts of dt steps, with
 * dt in seconds, while showing and accepting them in milliseconds. The constructor builds and
 * shows the dialog, which is non-modal, so the constructor returns before the user answers. OK
 * calls runAutoPick, which stores the converted values through isComplete and closes the dialog
 * only when all four parse; Cancel just closes it. Because the fields are static, accepted values
 * carry over to later dialogs and to every other reader.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class AutopickDialog extends JDialog
{
	/**
	 * Defaults are in dt steps; with dt = 0.002 s, 40 shows as 80.0 ms.
	 */
	public static float searchBackLen = 40f;
	public static float searchForeLen = 30f;
	public static float ratioBackLen = 24f;
	public static float ratioForeLen = 16f;
	
	private JTextField sBackField, sForeField, rBackField, rForeField;
	/**
	 * Must be nonzero, because isComplete divides by it.
	 */
	private float dt = 0;
	Frame parent;
	String incompleteReason;
	
	public AutopickDialog(Frame frame, float dt)
	{
		super(frame);
		setTitle("Predictive Picker Parameters");
		this.parent=frame;
		this.dt = dt;
		init();
		pack();
		setVisible(true);
	}

	/**
	 * Blank text reads as 0; negative or unparsable text throws InvalidFieldException, whose
	 * message isComplete passes on to the error dialog.
	 */
	public float getTextFieldValue(JTextField txtField)
		throws InvalidFieldException
	{
		String text = txtField.getText();
		
		try
		{
			float val;
			
			if (text.trim().equals("")) val = 0;
			else val =  Float.parseFloat (text);
			if (val < 0)
			{
				throw new InvalidFieldException("Input Field must be a positive number.");
			}
			return val;
		}
		catch (NumberFormatException nfe)
		{			
			throw new InvalidFieldException("Input Field must be a decimal number.");			
		}
	}
	
	private void init()
	{	
	    Container contentPane = getContentPane();
	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    contentPane.setLayout(layout);
	    int row = 0;

        JLabel label = new JLabel("Search Backward Length (ms): ");	 
		// Each label and its field share the same grid cell, and the field's 190-pixel left inset
		// places it right of the label; row advances only after the field is placed.
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		sBackField = new JTextField();
		// Converts steps to milliseconds rounded to 0.1 ms: 40 * 0.002 * 10000 = 800, rounded and
		// divided by 10, gives 80.0.
		float mslen=(float)Math.round(searchBackLen*dt*10000)/10f;
		sBackField.setText(mslen+"");
		sBackField.setColumns(5);
		c.gridx = 0; c.gridy = row++; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 190, 0, 10);
		layout.setConstraints(sBackField, c);
		contentPane.add(sBackField);
		
		label = new JLabel("Search Forward Length (ms):");
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		sForeField = new JTextField();
		mslen=(float)Math.round(searchForeLen*dt*10000)/10f;
		sForeField.setText(mslen+"");
		sForeField.setColumns(5);
		c.gridx = 0; c.gridy = row++; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 190, 0, 10);
		layout.setConstraints(sForeField, c);
		contentPane.add(sForeField);	
 
		label = new JLabel("Ratio Backward Window (ms):");
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		rBackField = new JTextField();
		mslen=(float)Math.round(ratioBackLen*dt*10000)/10f;
		rBackField.setText(mslen+"");
		rBackField.setColumns(5);
		c.gridx = 0; c.gridy = row++; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 190, 0, 10);
		layout.setConstraints(rBackField, c);
		contentPane.add(rBackField);	

		label = new JLabel("Ratio Forward Window (ms):");
		c.gridx = 0; c.gridy = row; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		rForeField = new JTextField();
		mslen=(float)Math.round(ratioForeLen*dt*10000)/10f;
		rForeField.setText(mslen+"");
		rForeField.setColumns(5);
		c.gridx = 0; c.gridy = row++; c.weightx = 1; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 190, 0, 10);
		layout.setConstraints(rForeField, c);
		contentPane.add(rForeField);		
 
        ActionPanel action = new ActionPanel();
        c.gridx = 0; c.gridy = row++; c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(action, c);
		contentPane.add(action);

		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runAutoPick();
			}
		};
		action.getOkButton().addActionListener(l);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel never calls isComplete, so the static lengths keep their earlier values.
				setVisible(false);
				dispose();
			}
		};
		action.getCancelButton().addActionListener(l);		
	}

	public void runAutoPick()
	{	
		// On failure the dialog stays open so the user can correct the field.
		if(!isComplete())
		{	
			JOptionPane.showMessageDialog(parent, incompleteReason, 
			"Error", JOptionPane.ERROR_MESSAGE);	
			return;
		}
		// After a successful check the dialog only closes; the new lengths stay in the static
		// fields for the caller to read.
		dispose();
	}
	public boolean isComplete()
	{
		// Any failure replaces this default with the exception message, so the error dialog never
		// shows it.
		incompleteReason = "Back/Fore -Window Length ";
		try
		{
			// Fields are converted one by one straight into the statics, so when a later field is
			// invalid the earlier ones keep their new values; for example 80 ms with dt 0.002
			// gives 80/1000/0.002 = 40 steps.
			searchBackLen = getTextFieldValue(sBackField)/1000/dt;
			searchForeLen = getTextFieldValue(sForeField)/1000/dt;
			ratioBackLen = getTextFieldValue(rBackField)/1000/dt;
			ratioForeLen = getTextFieldValue(rForeField)/1000/dt;
		}
		catch (InvalidFieldException ife)
		{
			incompleteReason = ife.getMessage();
			return false;
		}		
		return true;
	}
}
