/*
 * Offers an output statics file chooser, preset from the tomoplus.forward.output.staticsFile
 * preference, and reports the panel complete once a name is present. A file-format panel is built
 * and given constraints but never added to this panel. getStaticsFileType still reads its type,
 * and fileFormatSelected still toggles it.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.util.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;

class OutputPanel extends FormPanel 
	implements FileFormatPanel.SelectionListener
{
	private FileFormatPanel fileFormatPanel;
	/**
	 * Package-private, so other classes in this package can reach the file panel directly.
	 */
	FilePanel staticsFilePanel;  // output statics file panel
	
	public OutputPanel ()
	{
		init ();
	}
 
 	private void init ()
	{
		GridBagLayout layout = new GridBagLayout ();
		GridBagConstraints c = new GridBagConstraints ();
		setLayout (layout);
		int row = 0;

		// create format file selection panel (not added to the panel)
		fileFormatPanel = new FileFormatPanel ();
		c.gridx = 0; c.gridy = row++;
		c.weightx = 0; c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor= GridBagConstraints.WEST;
		c.insets = new Insets (0, 0, 0, 0);
		layout.setConstraints (fileFormatPanel, c);

		// create statics output file panel
		staticsFilePanel = new FilePanel ("Output Statics Time File",
			"Output Statics Time File", FilePanel.SAVE, true, "*.sts");
		staticsFilePanel.setColumns (28);
		staticsFilePanel.setFileName (
			Preferences.getValue ("tomoplus.forward.output.staticsFile"));
		c.gridx = 0; c.gridy = row++;
		c.weightx = 1; c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets (1, 0, 0, 0);
		layout.setConstraints (staticsFilePanel, c);
		add (staticsFilePanel);
	}

	public Statics2DFileType getStaticsFileType ()
	{
		return fileFormatPanel.getType ();
	}
	
	/**
	 * Disables the format panel when the selected type's value is 1 and enables it for any other
	 * value.
	 */
	public void fileFormatSelected (Statics2DFileType type) 
	{
		fileFormatPanel.setEnabled (type.getValue () != 1);
	}

	/**
	 * Only a null file name fails the check; completeChecked records that the check has run.
	 */
	public boolean isComplete ()
	{
		incompleteReason = "Panel is complete.";
		completeChecked = true;
		JOptionPane.getFrameForComponent (this);
		if (staticsFilePanel.getFileName () == null) {
			incompleteReason = "Statics output file name not specified.\n";
			incompleteReason += staticsFilePanel.getIncompleteReason ();
			return false;
		}
		return true;
	}
	
	public String getStaticsFileName ()
	{
		return staticsFilePanel.getFileName ();
	}

	public int getTimeUnit ()
	{
		// The time unit is fixed at 0.
		return 0;
	}
}
