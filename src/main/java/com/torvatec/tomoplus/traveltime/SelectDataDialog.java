package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * This class displays a Limit Geometry Range dialog and interacts with the
 * associated SelectDataPanel.
 */
  public class SelectDataDialog extends Dialog 
{
	private SelectDataPanel selectDataPanel;

	public SelectDataDialog(Frame parent, String travelTimeName, float selectData_Max, float selectData_Min, float selectData_zMax, float selectData_zMin)
	{
		super(parent, false);
		init(travelTimeName, selectData_Max,selectData_Min,selectData_zMax,selectData_zMin);
	}

	/**
	 * Marks the completeness check as done before passing on the panel's reason.
	 */
	public String getIncompleteReason()
	{
		completeChecked = true;
		return selectDataPanel.getIncompleteReason();
	}

	// Initialize the the dialog.  Here we instantiate and configure a
	// SelectDataPanel instance, add BrowseButtonListeners to those views
	// that can contain file names, and perform final configuration of
	// the dialog.
	private void init(String travelTimeName, float selectData_Max, float selectData_Min, float selectData_zMax, float selectData_zMin)
	{
		// Compose the dialog title.
		setTitle("Limit Geometry Range");

		// Get the content pane for this dialog.
		Container contentPane = getContentPane();

		// Use a GridBagLayout for the content pane.
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// Add the Limit Geometry Range panel.
		selectDataPanel = new SelectDataPanel(this, travelTimeName, selectData_Max,selectData_Min,selectData_zMax,selectData_zMin);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(selectDataPanel, c);

		// Browsing to a new input file rescans it so the range fields show that file's extent.
		FilePanel.BrowseButtonListener bbl = new FilePanel.BrowseButtonListener()
		{
			public void BrowseButton(String fileName, int buttonID)
			{
				String tName = selectDataPanel.getTravelTimeName();
				// No input file is chosen yet, so there is nothing to scan.
				if (tName == null) {
					return;
				}
				// updateData reads the whole file, so it runs on its own thread and does not block
				// the caller.
				Thread listenerThread = new Thread()
				{
					public void run()
					{
						selectDataPanel.updateData(selectDataPanel.getTravelTimeName());
					}
				};
				listenerThread.start();
			}
		};
		
		selectDataPanel.inputFileBrowsePanel.addBrowseButtonListener(bbl, 0);
		contentPane.add(selectDataPanel);		
	}

    /**
     * The old value is null, so listeners are notified on every call, even when the same name is
     * sent twice.
     */
    public void firePropertyChange(String name)
	{
	  firePropertyChange("New_TravelTime", null, name);
	}
}
