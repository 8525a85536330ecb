package com.torvatec.tomoplus.tomography;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The panel for geology location selection.
 */
class LocationPanel extends JPanel {
	/**
	 * These values are returned by getGeologyLocation and passed to the selection listener.
	 */
	public static final int LAND = 0;
	public static final int MARINE = 1;

	private JRadioButton useLandRadioButton;
	private JRadioButton useMarineRadioButton;

	private SelectionListener selectionListener;

	/**
	 * Constructor.
	 */
	public LocationPanel() {
		init();
	}

	/**
	 * Add a location selection listener.
	 *
	 * @param l
	 *            the listener
	 */
	public void addSelectionListener(SelectionListener l) {
		// Only one listener is kept, and a later call replaces the earlier one.
		selectionListener = l;
	}

	/**
	 * Clean up.
	 */
	public void dispose() {
		// The location methods must not be called after this.
		useLandRadioButton = null;
		useMarineRadioButton = null;
	}

	/**
	 * Get the geology type.
	 *
	 * @return one of LAND or MARINE
	 */
	public int getGeologyLocation() {
		// Anything other than Land being selected reports MARINE.
		if (useLandRadioButton.isSelected())
			return LAND;
		else
			return MARINE;
	}

	/**
	 * Do initialzation stuff.
	 */
	private void init() {
		int gridy = 0;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(layout);

		// Create land radio button
		useLandRadioButton = new JRadioButton("Land");
		useLandRadioButton.setFocusPainted(false);
		c.gridx = 0;
		c.gridy = gridy;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, 10);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(useLandRadioButton, c);
		add(useLandRadioButton);


		// Create marine radio button
		useMarineRadioButton = new JRadioButton("Marine");
		useMarineRadioButton.setFocusPainted(false);
		c.gridx = 1;
		c.gridy = gridy;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 38, 0, 10);
		c.anchor = GridBagConstraints.WEST;
		layout.setConstraints(useMarineRadioButton, c);
		add(useMarineRadioButton);

		// Create button group
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(useLandRadioButton);
		buttonGroup.add(useMarineRadioButton);

		// Create listeners
		ActionListener l;

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyLandSelected();
			}
		};
		useLandRadioButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyMarineSelected();
			}
		};
		useMarineRadioButton.addActionListener(l);

		// Set default geology location
		setLocation(LAND);
	}



	/**
	 * Notify selection listener of land selection.
	 */
	public void notifyLandSelected() {
		if (selectionListener != null) {
			selectionListener.locationSelected(LAND);
		}
	}


	/**
	 * Notify selection listener of marine selection.
	 */
	public void notifyMarineSelected() {
		if (selectionListener != null) {
			selectionListener.locationSelected(MARINE);
		}
	}


	/**
	 * Set geology location.
	 *
	 * @param location
	 *            one of LAND or MARINE
	 */
	public void setLocation(int location) {
		// Any value other than LAND selects Marine. Because doClick is used, a registered listener
		// is notified.
		if (location == LAND)
			useLandRadioButton.doClick();
		else
			useMarineRadioButton.doClick();
	}


	/**
	 * The interface defined for a geology location selection listener.
	 */
	public static interface SelectionListener {

		/**
		 * Invoked when a location is selected.
		 *
		 * @param location
		 *            one of LAND or MARINE
		 */
		public void locationSelected(int location);

	}
}
