/*
 * A modeless dialog for choosing line thicknesses and mark sizes of five plot elements, stored as
 * integers in a shared PlotParameters object. The constructor builds a grid of labels and combo
 * boxes, then selects each box's entry matching the stored value. Apply parses the five selections
 * back into the parameters, saves them and fires a "SegyLineSizeUpdate" property change. Close
 * hides the dialog, drops its references and disposes it.
 */
package com.torvatec.geom;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class SegyLineThicknessDialog extends JDialog {
	private PlotParameters parms;
	/**
	 * Despite the field names these are combo boxes; each box's selected string is the pending
	 * value for one element.
	 */
	private JComboBox deadTraceBtn;
	private JComboBox travelTimeBtn;
	private JComboBox shotFlagBtn;
	private JComboBox shotTimeBtn;
	private JComboBox velocityBtn;

	public SegyLineThicknessDialog(Frame owner, PlotParameters parms) {
		super(owner,false);
		
		setTitle("Size");
		
		// initialize the GUI components
		init();

		// store the parameters, and update the interface components
		this.parms = parms;

		// Values become strings so they match list items by equals; a stored value not in the
		// list, such as 12, leaves the uneditable box on its first item "0", which apply would
		// then write back.
		deadTraceBtn.setSelectedItem(""+parms.deadTraceThickness);
		travelTimeBtn.setSelectedItem(""+parms.travelTimeSize);
		shotFlagBtn.setSelectedItem(""+parms.shotFlagThickness);
		shotTimeBtn.setSelectedItem(""+parms.shotTimeSize);
		velocityBtn.setSelectedItem(""+parms.velocityThickness);

		// close the dialog when the user hits the close button
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		JLabel label = new JLabel("Identification Line Thickness");
		c.gridx = 0;
		// Each label and its combo box share this gridy and differ only in gridx, and row is
		// pre-incremented before every new label.
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		deadTraceBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(deadTraceBtn, c);
		contentPane.add(deadTraceBtn);

		label = new JLabel("Traveltime Mark Size");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		travelTimeBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(travelTimeBtn, c);
		contentPane.add(travelTimeBtn);

		label = new JLabel("Shot Location Flag Size");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		shotFlagBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(shotFlagBtn, c);
		contentPane.add(shotFlagBtn);

		label = new JLabel("Synthetic Time Mark Size");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		shotTimeBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(shotTimeBtn, c);
		contentPane.add(shotTimeBtn);

		label = new JLabel("Velocity Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		velocityBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(velocityBtn, c);
		contentPane.add(velocityBtn);

		// create the component for applying changes
		JButton okButton = new JButton("Apply");
		// The last label sat in row 4, so Apply and Close both take row 5, spanning two columns
		// and separated by the -65 and 65 left insets.
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy = ++row;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 0, 0);
		layout.setConstraints(okButton, c);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);

		// create the "close" button
		JButton closeButton = new JButton("Close");
		c.insets = new Insets(10, 65, 0, 0);
		layout.setConstraints(closeButton, c);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);
		contentPane.add(closeButton);
	}

	/**
	 * A new box per call gives the five fields independent selections; the 80 by 20 preferred and
	 * minimum sizes keep all boxes the same width.
	 */
	private JComboBox getComboBox(){
		String[] items = { "0", "1" ,"2" ,"3", "4", "5", "6", "7", "8", "9", "10", "15", "20" };
		JComboBox box = new JComboBox(items);
		box.setPreferredSize(new Dimension(80,20));
		box.setMinimumSize(new Dimension(80,20));
		return box;
	}
	
	private void apply() {
		// Every list entry is a decimal string, so the cast and parseInt succeed for any
		// selection.
		parms.deadTraceThickness = Integer.parseInt((String)deadTraceBtn.getSelectedItem());
		parms.travelTimeSize = Integer.parseInt((String)travelTimeBtn.getSelectedItem());
		parms.shotFlagThickness = Integer.parseInt((String)shotFlagBtn.getSelectedItem());
		parms.shotTimeSize = Integer.parseInt((String)shotTimeBtn.getSelectedItem());
		parms.velocityThickness = Integer.parseInt((String)velocityBtn.getSelectedItem());

		// save the parameters
		parms.save();

		// With a null old value the event is always delivered, so listeners hear of every Apply
		// even when no value changed.
		firePropertyChange("SegyLineSizeUpdate", null, new Boolean(true));
	}

	/**
	 * After this the fields are null, so apply on this instance would fail; a new dialog has to be
	 * built to edit sizes again.
	 */
	private void close() {
		setVisible(false);
		
		parms = null;
		
		deadTraceBtn = null;
		travelTimeBtn = null;
		shotFlagBtn = null;
		shotTimeBtn = null;
		velocityBtn = null;
		
		dispose();
	}
}
