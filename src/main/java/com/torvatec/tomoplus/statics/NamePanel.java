/*
 * Asks for an output raypath file name inside a dialog owned by the caller. Run stores the browsed
 * name in the public fileName and hides the dialog. Close sets fileName to null and hides it, so a
 * caller reads fileName once the dialog closes and treats null as cancelled.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.util.FilePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

class NamePanel extends JPanel
{
	private JDialog dialog;	
	private FilePanel outputFileBrowsePanel;
	public String fileName;
	private boolean isOK;
	
	public NamePanel (JDialog dialog, String fileName)
	{
		this.dialog = dialog;
		this.fileName = fileName;
		init ();
	}

	private void init ()
	{
		// create layout manager
		GridBagLayout layout = new GridBagLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		setLayout (layout);

		// create output raypath file browse panel
		outputFileBrowsePanel = new FilePanel ("Output Raypath File *",
			"Output Raypath File *", FilePanel.SAVE, true, "*.ray");
		c.gridx = 0; c.gridy = 1;
		c.weightx = 1; c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets (10, 0, 0, 10);
		outputFileBrowsePanel.setColumns (30);
		layout.setConstraints (outputFileBrowsePanel, c);
		add (outputFileBrowsePanel);

		// create run panel
		RunPanel runPanel = new RunPanel ();
		c.gridx = 0; c.gridy = 2;
		c.weightx = 0; c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets (10, 0, 0, 0);
		// The run panel's constraints are registered here, but the panel is added only after its
		// listeners are attached.
		layout.setConstraints (runPanel, c);

		// add close button action listener
		ActionListener l = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e) {
				fileName = null; close (); }
		};
		runPanel.getCloseButton ().addActionListener (l);

		// add run button action listener
		l = new ActionListener ()
		{
			public void actionPerformed (ActionEvent e) {
				fileName = outputFileBrowsePanel.getFileName ();
				close (); }
		};
		runPanel.getRunButton ().addActionListener (l);

		// add run panel
		add (runPanel);
	}

	/**
	 * Only hides the dialog without disposing it, so the same dialog can be shown again.
	 */
	public void close ()
	{
		dialog.setVisible (false);
	}
}
