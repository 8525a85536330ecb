/*
 * Gathers a near-surface tomography model file, a subdatum elevation and a replacement velocity in
 * a modal dialog. The constructor prefills whichever starting values are set. OK runs isComplete,
 * which either shows the first problem it finds or sets ok and hides the dialog. The caller then
 * checks ok and reads the values through the public getters. There is no Cancel button; a
 * title-bar close hides the dialog, since that is JDialog's default behaviour, and leaves ok
 * false.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class InputWavefieldDialog extends JDialog
{
	/**
	 * Package-private components, read through the getters below.
	 */
	FilePanel modelFilePanel;
	Field velocityField;
	Field elevationField;
	
	public boolean ok;
	
	public InputWavefieldDialog(String name, float datum, float velocity)
	{
		// The shared hidden Swing frame owns the dialog, so it is not tied to any application
		// window.
		super((Frame)null, true);
		setTitle("Input");
		this.setResizable(false);
		this.init1();
		// With a null name the file panel keeps its own starting text.
		if (name != null)
		{
			this.modelFilePanel.setFileName(name);
		}
		// -1.010101E06F marks an unset datum
		if (datum != -1.010101E06F)
		{
			elevationField.setText(""+datum);
		}
		// A zero or negative velocity leaves the field empty, which isComplete would reject
		// anyway.
		if (velocity > 0)
		{
			velocityField.setText(""+velocity);
		}		
		// Reset last so a newly built dialog always starts as not accepted.
		ok = false;
	}
	
	private void init1()
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		modelFilePanel = new FilePanel("Input Near-Surface "+
			"Tomography" + " Model:", "Input Model File", JFileChooser.FILES_ONLY,
			true, "*_tomo*.mdl");
		modelFilePanel.setColumns(30);
		c.gridx = 0;
		// Post-increment starts rows at 0 here, giving rows 0 to 3.
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(modelFilePanel, c);
		contentPane.add(modelFilePanel);
				
		elevationField = new Field("Subdatum in Elevation:", "", 0, 20+120);
		elevationField.setColumns(10);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5,10,0,10);
		layout.setConstraints(elevationField, c);
		contentPane.add(elevationField);
		
		velocityField = new Field("Replacement Velocity:", "", 0, 20+120);
		velocityField.setColumns(10);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(velocityField, c);
		contentPane.add(velocityField);
		
		JButton okButton = new JButton("OK");		
		
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,0,10,0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};		
		okButton.addActionListener(l);					
	}
	
	private void ok()
	{
		String msg = this.isComplete();
		if (msg != null)
		{
			JOptionPane.showMessageDialog(
		            this,
		            msg, "Error",
		            JOptionPane.ERROR_MESSAGE);
		    return;
		}
		
		ok = true;
		this.setVisible(false);
	}
	
	/**
	 * Returns the first problem in the order file, elevation, velocity, or null when all pass; for
	 * example, velocity "-5" parses and then fails the positive check, giving "Velocity <= 0".
	 */
	private String isComplete()
	{
		if (this.getModelFileName() == null)
			return "Model File is invalid";
		
		try
		{
			this.getElevation();
		}
		catch (Exception e)
		{
			return "Sun-datum is invalid";
		}
		
		try
		{
			this.getVelocity();
		}
		catch (Exception e)
		{
			return "Velocity is invalid";
		}		
		// Parsing again is safe here because the try block above has already shown that the text
		// parses.
		if (this.getVelocity() <= 0)
			return "Velocity <= 0";
		
		return null;
	}
	
	/**
	 * Each getter parses the current text on every call and throws NumberFormatException for bad
	 * text, so callers should use them only after ok is true.
	 */
	public float getVelocity() { return Float.parseFloat(velocityField.getText()); }
	public float getElevation() { return Float.parseFloat(elevationField.getText()); }
	public String getModelFileName() { return modelFilePanel.getFileName(); }
}
