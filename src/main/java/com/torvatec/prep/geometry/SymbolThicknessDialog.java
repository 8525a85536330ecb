/*
 * Modeless dialog that edits five integer display sizes kept in a shared PlotParameters object:
 * shot, receiver and midpoint symbol sizes, bin line thickness and line thickness. The constructor
 * builds a grid of label and combo-box rows, then preselects each box from the current values.
 * Apply parses the selections back into the parameters, saves them and fires a property change for
 * listeners. Close, or closing the window, hides the dialog, drops its references and disposes it.
 */
package com.torvatec.prep.geometry;

import java.awt.Container;
import java.awt.Dimension;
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

/**
 * Dialog to set the size of symbols and the thickness of lines
 * 
 */

class SymbolThicknessDialog extends JDialog {

	private PlotParameters parms;
	private JComboBox shotBtn, receiverBtn, midpointBtn, gridLineBtn,
			lineBtn;

	/**
	 * Passing false to super makes the dialog modeless. init() must run before the setSelectedItem
	 * calls below because it creates the combo boxes.
	 */
	SymbolThicknessDialog(JDialog frame, final PlotParameters parms) {
		super(frame, false);
		setTitle("Size");
		init();
		this.parms = parms;

		// Values are turned into strings to match the list items; a value not in the list, such as
		// 12, leaves a non-editable box on its first item, "0".
		shotBtn.setSelectedItem("" + parms.shotSize);
		receiverBtn.setSelectedItem("" + parms.receiverSize);
		midpointBtn.setSelectedItem("" + parms.midpointSize);
		gridLineBtn.setSelectedItem("" + parms.gridLineSize);
		lineBtn.setSelectedItem("" + parms.lineThickness);
		// The window's close button goes through close(), so it gets the same cleanup as the Close
		// button.
		WindowListener l = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}

		};
		addWindowListener(l);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every component, so a field set here carries over
		// to later rows until it is changed.
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		// Shot size
		JLabel label = new JLabel("Shot Size");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		shotBtn = getComboBox();

		c.gridx = 1;
		layout.setConstraints(shotBtn, c);
		contentPane.add(shotBtn);

		// Receiver size
		label = new JLabel("Receiver Size");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		receiverBtn = getComboBox();

		c.gridx = 1;
		layout.setConstraints(receiverBtn, c);
		contentPane.add(receiverBtn);

		// Midpoint size
		label = new JLabel("Midpoint Size");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		midpointBtn = getComboBox();

		c.gridx = 1;
		layout.setConstraints(midpointBtn, c);
		contentPane.add(midpointBtn);

		// Bin Line thickness
		label = new JLabel("Bin Line Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		gridLineBtn = getComboBox();

		c.gridx = 1;
		layout.setConstraints(gridLineBtn, c);
		contentPane.add(gridLineBtn);

		// Line thickness
		label = new JLabel("Line Thickness");
		c.gridx = 0;
		row++;
		c.gridy = row;
		layout.setConstraints(label, c);
		contentPane.add(label);

		lineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(lineBtn, c);
		contentPane.add(lineBtn);

		// Apply and Close buttons
		JButton okButton = new JButton("Apply");
		// Both buttons share one cell spanning the two columns; the opposite left insets of -65
		// and 65 shift them either side of centre so they sit side by side.
		c.gridx = 0;
		c.gridwidth = 2;
		row++;
		c.gridy = row;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 5, 0);
		layout.setConstraints(okButton, c);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);

		JButton closeButton = new JButton("Close");
		c.insets = new Insets(10, 65, 5, 0);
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
	 * Every box offers the same fixed numeric strings, so apply() can always parse the selection
	 * as an integer.
	 */
	private JComboBox getComboBox() {
		String[] items = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"10", "15", "20", };
		JComboBox box = new JComboBox(items);
		box.setPreferredSize(new java.awt.Dimension(80, 20));
		box.setMinimumSize(new java.awt.Dimension(80, 20));
		return box;
	}

	/**
	 * All five values are copied before save() runs, so the saved state includes them.
	 */
	private void apply() {
		parms.shotSize = Integer.parseInt((String) shotBtn.getSelectedItem());
		parms.receiverSize = Integer.parseInt((String) receiverBtn
				.getSelectedItem());
		parms.midpointSize = Integer.parseInt((String) midpointBtn
				.getSelectedItem());
		parms.gridLineSize = Integer.parseInt((String) gridLineBtn
				.getSelectedItem());
		parms.lineThickness = Integer.parseInt((String) lineBtn
				.getSelectedItem());

		parms.save();

		// The old value is null, so the event is fired on every apply.
		firePropertyChange("SymbolSizeUpdate", null, new Boolean(true));
	}

	/**
	 * References are released before dispose(), so the dialog cannot be reused and a new instance
	 * is needed.
	 */
	private void close() {
		setVisible(false);
		parms = null;
		shotBtn = null;
		receiverBtn = null;
		midpointBtn = null;
		gridLineBtn = null;
		lineBtn = null;
		dispose();
	}

}
