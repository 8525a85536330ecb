/*
 * Shows a modal 300 by 150 pixel dialog for choosing an output file, whose only content is a
 * NamePanel seeded with the given file name; after the dialog closes, getFileName reads that
 * panel's fileName field.
 */
package com.torvatec.tomoplus.statics;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;

class selectFileName extends JDialog
{	
    private Frame 		frame;
    private NamePanel 	namePanel;  
    
	public selectFileName(Frame parent, String fileName)
	{
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is hidden.
		super( parent, true);
		this.frame = parent; 
		setSize(300, 150);
		init(fileName);
	}
	
	private void init(String fileName)
	{
		setTitle("Select Output File");
	    Container contentPane = getContentPane();
	    GridBagLayout contentLayout = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    contentPane.setLayout(contentLayout);	 
	    namePanel = new NamePanel(this, fileName);
		c.gridx = 0; c.gridy = 0; c.weightx = 0.0; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE; c.insets = new Insets(10, 10, 10, 10);
	    contentLayout.setConstraints(namePanel, c);
		contentPane.add(namePanel);	
	} 

	public String getFileName()
	{	
		return namePanel.fileName;
	}   
}
