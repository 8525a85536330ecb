/*
 * Non-modal dialog that asks for an output topography file name, prefilled from FileNameManager
 * for the ".3top" extension, and hands Apply and Close clicks to a single TopographyListener. The
 * dialog does no work on either click itself; the registered listener decides what happens and can
 * read the chosen name back through getOutputFilename and test isComplete first.
 */
package com.torvatec.gui.util;

import com.torvatec.FileNameManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class BuildTopographyDialog extends JDialog
{
	
	public FilePanel outputPanel;

	private JButton applyButton;
	private JButton closeButton;
	
	/**
	 * Holds at most one listener, and addTopographyListener replaces any earlier one. Both button
	 * handlers call it without a null check, so it must be set before either button is clicked.
	 */
	public TopographyListener listener;
	public interface TopographyListener
	{
		public void apply();
		public void close();
	}
	
	public BuildTopographyDialog(Frame parent) {
		super(parent,false);
		setTitle("Build Topography File");
		init();
	}

	private void init() {
		final GridBagLayout  layout = new GridBagLayout  ();
		GridBagConstraints c = new GridBagConstraints ();
		
		setLayout(layout);		
		
		/**********************************************************************
		 *  Add the output topography file panel
		 **********************************************************************/
		outputPanel = new FilePanel ("Output Topography File:",
        								 "Output Topography File",
        								 FilePanel.SAVE,
        								 true, "*.3top"); 
		// The starting name comes from FileNameManager; the user may change it through the panel
		// before Apply.
		outputPanel.setFileName(FileNameManager.getFileName(".3top"));
		outputPanel.setColumns (30);
		
		c.gridx       = 0;
		c.gridy       = 0;
		c.weightx     = 0.0;
		c.weighty     = 0.0;
		c.fill        = GridBagConstraints.BOTH;
		c.anchor      = GridBagConstraints.WEST;
		c.insets      = new Insets (10, 0, 0, 10);
		layout.setConstraints(outputPanel, c);
		add(outputPanel);

		
		/**********************************************************************
		 *  Add the apply button
		 **********************************************************************/
		
		applyButton = new JButton ("Apply");
		c.gridx     = 0;
		c.gridy     = 1;
		c.weightx   = 0.0;
		c.weighty   = 0.0;
		c.fill      = GridBagConstraints.NONE;
		c.anchor    = GridBagConstraints.WEST;
		c.insets    = new Insets (10, 10, 10, 10);
		layout.setConstraints(applyButton, c);
		add (applyButton);
		
		/**********************************************************************
		 *  Add the close button
		 **********************************************************************/
		
		closeButton = new JButton ("Close");
		c.gridx     = 0;
		c.gridy     = 1;
		c.weightx   = 0.0;
		c.weighty   = 0.0;
		c.fill      = GridBagConstraints.NONE;
		c.anchor    = GridBagConstraints.WEST;
		// Apply and Close share grid cell (0,1); the left inset of 100 pushes Close to the right
		// of Apply instead of giving it its own column.
		c.insets    = new Insets (10, 100, 10, 10);
		layout.setConstraints(closeButton, c);
		add (closeButton);

		{
			ActionListener l = new ActionListener ()
			{
				public void actionPerformed (final ActionEvent e)
				{
					listener.apply();
				}
			};
			applyButton.addActionListener(l);

			l = new ActionListener ()
			{
				public void actionPerformed (final ActionEvent e)
				{
					listener.close();
				}
			};
			closeButton.addActionListener(l);
		}
	}
	/**
	 * Completeness is decided by the file panel alone.
	 */
	public boolean isComplete(){
		return this.outputPanel.isComplete();
	}
	public void addTopographyListener(TopographyListener listener){
		this.listener = listener;
	}
	
	public String getOutputFilename(){
		return outputPanel.getFileName();
	}
}
