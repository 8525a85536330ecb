package com.torvatec.gui.util;

import com.torvatec.util.DistanceUnit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for choosing Distance Units.
 */
public class DistanceUnitsPanel extends JPanel {

    /**
	 * Interface for changing view if units changed.
     */
    public interface SelectionListener {
		/**
		 * Indicates which unit is selected.
		 * @param unit Selected unit.
		 */
		public void unitSelected(DistanceUnit unit);
    }

    /**
     * RadioButton for using meter.
     */
    private JRadioButton useMeterRadioButton;
    
    /**
     * RadioButton for using feet.
     */
    private JRadioButton useFeetRadioButton;
    
    /**
     * RadioButton for using kilometer.
     */
    private JRadioButton useKilometerRadioButton;
    
    /**
     * Listener listening to selecting different units.
     */
    private DistanceUnitsPanel.SelectionListener selectionListener;

    /**
     * Creates DistanceUnitsPanel.
     */
    public DistanceUnitsPanel() {
		init();
    }

    /**
     * Assigns the listener notified when a different distance unit is selected.
     * @param listener The listener to add.
     */
    public void addSelectionListener(DistanceUnitsPanel.SelectionListener listener) {
		// Only one listener is kept: a later call replaces the earlier one, and null turns
		// notification off.
		selectionListener = listener;
    }

    /**
     * @return the unit selected.
     */
    public DistanceUnit getUnit() {
		// Codes: 1 is meter, 2 is feet, 3 is kilometer. Any state other than meter or feet
		// selected is reported as kilometer.
		if(useMeterRadioButton.isSelected()) return new DistanceUnit(DistanceUnit.METER);
		else if(useFeetRadioButton.isSelected()) return new DistanceUnit(DistanceUnit.FEET);
		else return new DistanceUnit(DistanceUnit.KILOMETER);
    }

    /**
     * Initializes this gui.
     */
    private void init() {

		GridBagLayout gblayout = new GridBagLayout();
		GridBagConstraints gbcon = new GridBagConstraints();
		setLayout(gblayout);
		
		useMeterRadioButton = new JRadioButton("Meter");
		// The same constraints object is reused for each button; every field is reassigned, so one
		// button's settings never carry over to the next.
		gbcon.gridx = 0;
	    gbcon.gridy = 0;
		gbcon.weightx = 0.0;
		gbcon.weighty = 0.0;
		gbcon.fill = GridBagConstraints.HORIZONTAL;
		gbcon.anchor = GridBagConstraints.WEST;
		gblayout.setConstraints(useMeterRadioButton, gbcon );
		add(useMeterRadioButton);
		
		useFeetRadioButton = new JRadioButton("Feet");
		gbcon.gridx = 1;
	    gbcon.gridy = 0;
		gbcon.weightx = 0.0;
		gbcon.weighty = 0.0;
		gbcon.fill = GridBagConstraints.HORIZONTAL;
		gbcon.anchor = GridBagConstraints.WEST;
		gblayout.setConstraints( useFeetRadioButton, gbcon );
		add( useFeetRadioButton );
		
		useKilometerRadioButton = new JRadioButton("Kilometer");
		gbcon.gridx = 2;
	    gbcon.gridy = 0;
		gbcon.weightx = 0.0;
		gbcon.weighty = 0.0;
		gbcon.fill = GridBagConstraints.HORIZONTAL;
		gbcon.anchor = GridBagConstraints.WEST;
		gblayout.setConstraints(useKilometerRadioButton, gbcon );
		add(useKilometerRadioButton);
		
		// The group keeps at most one unit selected; the setUnit call below makes sure one is
		// selected from the start.
		ButtonGroup units = new ButtonGroup();
		units.add(useMeterRadioButton);
		units.add(useFeetRadioButton);
		units.add(useKilometerRadioButton);		
		
		ActionListener actionListener;
		
		actionListener = new ActionListener() {                
				public void actionPerformed( ActionEvent e ) {
					notifyMeterSelected();
				}
			};
		useMeterRadioButton.addActionListener(actionListener);
		
		actionListener = new ActionListener() {                
				public void actionPerformed( ActionEvent e ) {
					notifyFeetSelected();
				}
			};
		useFeetRadioButton.addActionListener(actionListener);
		
		actionListener = new ActionListener() {                
				public void actionPerformed( ActionEvent e ) {
					notifyKilometerSelected();
				}
			};
		useKilometerRadioButton.addActionListener(actionListener);
		
		// Default is meter. Calling setSelected fires no ActionEvent, so this does not notify the
		// listener.
		setUnit( new DistanceUnit( DistanceUnit.METER ) );
    }

    /**
     * Notifies that meter is selected.
     */
    public void notifyMeterSelected() {
		// Does nothing when no listener is set. Each call passes a new DistanceUnit.
		if(selectionListener != null) selectionListener.unitSelected(new DistanceUnit(DistanceUnit.METER));
    }

    /**
     * Notifies that feet is selected.
     */
    public void notifyFeetSelected() {
		if(selectionListener != null) selectionListener.unitSelected(new DistanceUnit(DistanceUnit.FEET));
    }

    /**
     * Notifies that kilometer is selected.
     */
    public void notifyKilometerSelected() {
		if(selectionListener != null) {
			selectionListener.unitSelected( new DistanceUnit( DistanceUnit.KILOMETER ) );
		}
    }

    /**
     * @param unit The unit to use to determine which desired units to select.
     */
    public void setUnit( DistanceUnit unit ) {
		// Any value other than 1 or 2 selects kilometer.
		int desiredUnits = unit.getValue();
		if( desiredUnits == DistanceUnit.METER ) useMeterRadioButton.setSelected( true );
		else if( desiredUnits == DistanceUnit.FEET ) useFeetRadioButton.setSelected( true );
		else useKilometerRadioButton.setSelected( true );
    }
}
