package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * A dialog for limiting the traveltime range of the travel time data file.
 *  
 */
public class CutTimeDialog extends Dialog {
	
	private CutTimePanel      cutTimePanel;            // This is where all the action is.
	

	/**
	 * Construct a new "Limit Traveltime Range" dialog for the specified parent frame.
	 * @param parent         the parent frame from which this dialog
	 *                       can extract some information.
	 * @param travelTimeFile the input travel time file
	 */
	public CutTimeDialog(Frame parent, String travelTimeFile) {
		super(parent, false);    // The dialog is not modal.
		init(travelTimeFile);
	}

	
	/**
	 * Initializes the dialog.
	 * @param travelTimeFile the input travel time file
	 */
	private void init(String travelTimeFile) {
		// The whole dialog is one panel in a single grid cell.
		setTitle("Limit Traveltime Range");
		
		// Create the grid bag layout for this dialog.

		Container                   contentPane                         = getContentPane();
		GridBagLayout		        contentLayout	    	            = new GridBagLayout();
		GridBagConstraints          c                   	            = new GridBagConstraints();

		contentPane.setLayout(contentLayout);

		//---------------------------

		cutTimePanel = new CutTimePanel(this, travelTimeFile);

		//----------------------------
		
		c.gridx      = 0;
		c.gridy      = 0;
		c.weightx    = 0.0;
		c.weighty    = 0.0;
		c.fill       = c.NONE;
		c.insets     = new Insets(10, 10, 10, 10);    // Padding added on all sides.

		// The 10-pixel insets on all sides are the only space between the panel and the dialog
		// edge.
		contentLayout.setConstraints(cutTimePanel, c);
		contentPane.add(cutTimePanel);
	}


	/**
	 * Notify the listeners about the newly produced travel time file.
	 * @param name       the name of the new travel time file.
	 */
	public void firePropertyChange(String  name) {
		// Listeners must register for the property name "New_TravelTime". The old value is always
		// null and the new value is the output file name.
		firePropertyChange("New_TravelTime", null, name);
	}
}
