/*
 * Builds a row or column of action buttons with GridBagLayout: an Ok button, a Cancel button and,
 * from the three-string constructor only, an Abort button between them. Each constructor sets the
 * button labels, falling back to fixed defaults for null, and the orientation flag, then calls
 * init(), which creates, places and adds the buttons. The panel attaches no listeners; callers
 * take the buttons from the getters and wire them up.
 */
package com.torvatec.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ActionPanel extends JPanel
{
	// Variables declarations 
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * Stays null unless abortName was set, which only the three-string constructor does.
	 */
	private JButton abortButton;
	private String okName;
	private String cancelName;
	private String abortName;
	/**
	 * True lays the buttons out in one row; false stacks Ok above Cancel.
	 */
	private boolean horizon;
	// End of variables declarations
	
	public ActionPanel()
	{
		okName = " Apply ";
		cancelName = "Close";
		horizon = true;
		init();
	}
	
	public ActionPanel(String ok, String cancel, boolean h)
	{
		if(ok == null)
			okName = " Apply ";
		else
			okName = ok;
		
		if(cancel == null)
			cancelName = "Close";
		else
			cancelName = cancel;
		
		horizon = h;
		
		init();
	}

	public ActionPanel(String ok, String cancel, String abort)
	{
		if(ok == null)
			okName = " Apply ";
		else
			okName = ok;
		
		if(cancel == null)
			cancelName = "Close";
		else
			cancelName = cancel;
		
		abortName = abort;
		if(abort == null)
			abortName = "Abort";

		// Always horizontal, which is why the vertical branch of init() never has to place an
		// Abort button.
		horizon = true;
		init();
	}
	
	private void init()
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);
		
		okButton = new JButton(okName);
		cancelButton = new JButton(cancelName);
		if(abortName != null)
			abortButton = new JButton(abortName);
		
		if(horizon)
		{
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.insets = new Insets(0,0,0,0);
			// setConstraints stores a copy, so the same constraints object can be changed and
			// reused for the next button.
			layout.setConstraints(okButton, constraints);
			
			// Cancel sits in column 1 next to Ok, or in column 2 when Abort takes column 1.
			constraints.gridx = 1;
			if(abortButton != null)
			{
				constraints.gridx = 1;
				constraints.gridy = 0;
				constraints.weightx = 0;
				constraints.weighty = 0;
				constraints.fill = GridBagConstraints.NONE;
				constraints.anchor = GridBagConstraints.WEST;
				// The 10-pixel left inset spaces each later button from the one before it.
				constraints.insets = new Insets(0,10,0,0);
				layout.setConstraints(abortButton, constraints);
				
				constraints.gridx = 2;
			}

			constraints.gridy = 0;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.NONE;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0,10,0,0);
			layout.setConstraints(cancelButton, constraints);
		}
		else
		{
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(0,0,0,0);
			layout.setConstraints(okButton, constraints);
	
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.WEST;
			// The 5-pixel top inset separates Cancel from Ok above it.
			constraints.insets = new Insets(5,0,0,0);
			layout.setConstraints(cancelButton, constraints);
		}
		
		// Plain add is enough because each button's constraints were already registered on the
		// layout above.
		add(okButton);
		if(abortButton != null)
			add(abortButton);
		add(cancelButton);
	}
	
	public JButton getCancelButton()
	{
		return cancelButton;
	}
	
	public JButton getOkButton()
	{
		return okButton;
	}
	
	/**
	 * Returns null for panels built by the first two constructors.
	 */
	public JButton getAbortButton()
	{
		return abortButton;
	}
}
