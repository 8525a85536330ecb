/*
 * Lets the user change the job manager's list refresh interval, in milliseconds. The field starts
 * with the manager's current refreshJobTime. Apply runs setTime, which validates the value, stores
 * it and refreshes the list, and then closes the dialog whatever the outcome; Close discards the
 * entry.
 */
package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class set the refreshJobTime and refresh the job list;
 */

public class RefreshJobDialog extends JDialog {

	private ActionPanel actionPanel;
	private JobManager app;
	private Field refreshField;

	public RefreshJobDialog(Frame parent, JobManager app) {

		super(parent, false);
		this.app = app;
		init();
	}

	private void init() {

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);

		refreshField = new Field("Set Refresh Jobs Time (ms): ", 170);
		// Showing the current interval means an unchanged Apply leaves the manager untouched.
		refreshField.setText(String.valueOf(app.refreshJobTime));
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(refreshField, c);
		contentPane.add(refreshField);

		actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		ActionListener l;
		// setTime's messages are modal, so the dialog closes only after the user dismisses them,
		// and an invalid entry is then lost.
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTime();
				setVisible(false);
				dispose();
			}
		};
		actionPanel.getOkButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();

			}
		};
		actionPanel.getCancelButton().addActionListener(l);
	}

	/**
	 * The dialog's own button row: Apply and Close, anchored east, 10 pixels apart. Their
	 * listeners are attached by the dialog.
	 */
	class ActionPanel extends JPanel {

		private JButton cancelButton;
		private JButton okButton;

		public ActionPanel() {
			init();
		}

		private void init() {

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			okButton = new JButton("Apply");
			int col = 0;

			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(okButton, c);
			add(okButton);

			cancelButton = new JButton("Close");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(cancelButton, c);
			add(cancelButton);

		}

		public JButton getCancelButton() {
			return cancelButton;
		}

		public JButton getOkButton() {
			return okButton;
		}

	}

	private void setTime() {

		try {
			// Long.valueOf throws NumberFormatException for empty or non-numeric text, which the
			// outer catch reports. For example, 5000 sets a 5000 ms interval.
			long time = Long.valueOf(refreshField.getText());
			if (time <= 0) {
				JOptionPane.showMessageDialog(this,
						"Interval has to be positive.");
				return;
			}

			// Entering the stored value changes nothing and triggers no refresh.
			if (time == app.refreshJobTime) {
				return;
			}
			// The interval is stored before the refresh. If updateJobList throws, its cause is
			// reported and the previous interval is restored.
			long previous = app.refreshJobTime;
			app.refreshJobTime = time;
			try {
				app.updateJobList();
			} catch (Exception e) {
				app.refreshJobTime = previous;
				JOptionPane.showMessageDialog(this,
						"Could not refresh the job list: " + e);
			}
		} catch (Exception e) {
			// Reached for parse failures; refresh failures are already handled by the inner catch.
			JOptionPane.showMessageDialog(this, "Please input a valid value!");
			return;
		}

	}

}
