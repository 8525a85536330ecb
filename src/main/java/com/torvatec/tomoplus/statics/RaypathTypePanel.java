/*
 * Shows one radio button for displaying raypaths. getRaypath reports 1 when the button is selected
 * and 0 otherwise, and each click notifies the single registered listener.
 */
package com.torvatec.tomoplus.statics;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

class RaypathTypePanel extends JPanel
{
	public final static int RAYPATH = 1;
	public final static int NON_RAYPATH = 0;
	private JRadioButton raypathButton;
	private SelectionListener selectionListener;

	public interface SelectionListener
	{
		void raypathSelected (int raypath);
	}

	public RaypathTypePanel ()
	{
		init ();
	}
	
	/**
	 * Replaces any earlier listener, so only one is kept; passing null stops notifications.
	 */
	public void addSelectionListener (SelectionListener l) 
	{
		selectionListener = l;
	}
	
	public int getRaypath ()
	{
		if (raypathButton.isSelected()) return RAYPATH;
		return NON_RAYPATH;
	}
 
	private void init ()
	{
		// layout of the main panel
		GridBagLayout layout = new GridBagLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		setLayout (layout);

		// create raypath radio button
		raypathButton = new JRadioButton ("Display Raypaths on the Velocity Model *");
		c.gridx = 0; c.gridy = 0;
		c.weightx = 1; c.weighty = 0;
		c.insets = new Insets (0, 0, 0, 10);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		layout.setConstraints (raypathButton, c);
		add (raypathButton);
		
		
		ActionListener l = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e) {
				notifyRaypathSelected(); }
		};
		raypathButton.addActionListener (l);
	}

	public void notifyRaypathSelected ()
	{
		// Always passes RAYPATH, even when the click deselected the button, so a listener that
		// needs the real state must call getRaypath.
		if (selectionListener != null) selectionListener.raypathSelected(RAYPATH);
	}
}
