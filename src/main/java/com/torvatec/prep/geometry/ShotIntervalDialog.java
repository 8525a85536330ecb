/*
 * A non-modal dialog that edits the shared PlotParameters interval, persists it with save(), and
 * announces the change as a "ShotInterval" property change so listeners can react; Close hides and
 * disposes it.
 */
package com.torvatec.prep.geometry;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ShotIntervalDialog extends JDialog {
	private PlotParameters parms;
	private JTextField intervalTxt = null;

	ShotIntervalDialog(JDialog frame, PlotParameters parms) {
		super(frame, false);
		setTitle("Mide Point Interval");

		this.parms = parms;

		init();
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		JLabel label = new JLabel("MindPoint interval: ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		intervalTxt = new JTextField();
		intervalTxt.setColumns(5);
		// The field starts from the current interval, so Apply without edits rewrites the same
		// value.
		intervalTxt.setText(String.valueOf(parms.interval));
		c.gridx = 1;
		layout.setConstraints(intervalTxt, c);
		contentPane.add(intervalTxt);

		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy = ++row;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Both buttons share the same two-column cell on row 1; the opposite horizontal insets
		// (-65 and 65) push them left and right so they sit side by side.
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
	 * Non-numeric text makes Integer.parseInt throw inside the listener, so nothing is saved and
	 * no event fires. The null old value means the event fires even when the interval is
	 * unchanged.
	 */
	private void apply() {
		parms.interval = Integer.parseInt(intervalTxt.getText().trim());
		parms.save();

		firePropertyChange("ShotInterval", null, new Boolean(true));
	}

	/**
	 * parms and the text field are cleared here, so the instance cannot apply again after closing.
	 */
	private void close() {
		setVisible(false);
		parms = null;
		intervalTxt = null;

		dispose();
	}
}
