/*
 * Asks modally for a quantity named by msg, either as a constant value that must lie within [vmin,
 * vmax] or, when msg equals "Velocity" ignoring case, as a choice to extract it from the model.
 * The radio buttons set type and enable or disable the value field, Ok validates only the constant
 * case, sets ok and hides, and Cancel clears ok and hides. The caller reads ok, type and velocity
 * after setVisible(true) returns.
 */
package com.torvatec.velmod;

import com.torvatec.gui.util.Field;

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

public class InputVelocityDataDialog extends JDialog
{
	
	private Field vField;
	private String msg;
	/**
	 * Inclusive bounds; they are assigned after init, but only ok() reads them.
	 */
	private float vmin, vmax;
	public boolean ok = false;
	/**
	 * 0 selects the constant value, 1 selects extraction from the model.
	 */
	public int type = 0;
	/**
	 * Meaningful only when ok is true and type is 0.
	 */
	public float velocity;
	
	
	public InputVelocityDataDialog(Frame frame, String msg, float vmin, float vmax)
	{
		super(frame, true);
		setTitle("Input " + msg);
		init(msg);
		this.msg = msg;
		this.vmin = vmin;
		this.vmax = vmax;
	}
	
	private void init(String msg)
	{
		Container contentPane = this.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		ActionListener l;
		
		contentPane.setLayout(layout);
		
		int row = 0;
		
		// Starts selected, matching the initial type of 0.
		JRadioButton constantVelocityBtn = new JRadioButton("Assign Constant " + msg, true);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(constantVelocityBtn, c);
		contentPane.add(constantVelocityBtn);				
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				vField.setEnabled(true);
				type = 0;
			}
		};
		constantVelocityBtn.addActionListener(l);
		
		JRadioButton extrractVelocityBtn = new JRadioButton("Extract Velocity From Model");
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(extrractVelocityBtn, c);
		// The extract button is always built and grouped but shown only for "Velocity"; for any
		// other msg, type can only be 0.
		if (msg.compareToIgnoreCase("Velocity") == 0)
			contentPane.add(extrractVelocityBtn);
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				vField.setEnabled(false);
				type = 1;
			}
		};
		extrractVelocityBtn.addActionListener(l);
		// Grouping makes the two choices mutually exclusive.
		ButtonGroup g = new ButtonGroup();
		g.add(constantVelocityBtn);
		g.add(extrractVelocityBtn);
		
		vField = new Field(Field.LEFT, msg);
		vField.setColumns(6);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(vField, c);
		contentPane.add(vField);
		
		
		JPanel panel = new JPanel();
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,10,10);

		layout.setConstraints(panel, c);
		contentPane.add(panel);
		
		// create ok and cancel buttons
		JButton okBtn = new JButton("Ok");
		JButton cancelBtn = new JButton("Cancel");

		panel.add(okBtn);
		panel.add(cancelBtn);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		okBtn.addActionListener(l);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		};
		cancelBtn.addActionListener(l);		
	}
	
	/**
	 * For type 0 a parse failure or an out-of-range value shows the error with its message and
	 * keeps the dialog open; with vmin 100 and vmax 6000, "7000" is rejected, while "100" and
	 * "6000" pass.
	 */
	private void ok()
	{
		if (type == 0)
		{
			try
			{
				velocity = Float.parseFloat(vField.getText());
				
				if (velocity < vmin || velocity > vmax)
				{
					throw new Exception("Input value is out of maximum and minimum range.");
				}
			}					
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(this, "Input is not valid.\n"+ ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}			
		}
		// Type 1 skips parsing, so velocity keeps its earlier value.
		ok = true;
		this.setVisible(false);
	}
	
	/**
	 * Hides without disposing, ending the caller's modal wait.
	 */
	private void cancel()
	{		
		ok = false;
		this.setVisible(false);
	}
}
