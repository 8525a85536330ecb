package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This class displays a Limit Offset Range dialog and interacts with the
 * associated SelectOffsetPanel.
 */
  public class SelectOffsetDialog extends Dialog 
{
	private SelectOffsetPanel selectOffsetPanel;

	/**
	 * The file name is passed to the panel as the initial input and may be null.
	 */
	public SelectOffsetDialog(Frame parent, String travelTimeName)
	{
		super(parent, false);
		init(travelTimeName);
	}

	// Initialize the the dialog.  Here we instantiate and configure a
	// SelectOffsetPanel instance and perform final configuration of
	// the dialog.
	private void init(String travelTimeName)
	{
		// Compose the dialog title.
		setTitle("Limit Offset Range");

		// Get the content pane for this dialog.
		Container contentPane = getContentPane();

		// Use a GridBagLayout for the content pane.
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// Add the Limit Offset Range panel.
		selectOffsetPanel = new SelectOffsetPanel(this, travelTimeName);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 10, 10);
		contentLayout.setConstraints(selectOffsetPanel, c);
		contentPane.add(selectOffsetPanel);
	}

    /**
     * The old value is null, so every call notifies listeners under "New_TravelTime", even for a
     * repeated name.
     */
    public void firePropertyChange(String name)
	{
	  firePropertyChange("New_TravelTime", null, name);
	}
}
