/*
 * Small modeless dialog that edits a color range and publishes it as an "UpdateColorRange"
 * property change carrying a float array {min, max}. Whoever registered a listener on the dialog
 * applies the range, and the dialog keeps no link to any display. Both buttons route through the
 * dialog's own actionPerformed, matched by button text.
 */
package com.torvatec.geom.build;

import java.awt.Container;
import java.awt.FlowLayout;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ColorbarRangeDialog extends JDialog implements ActionListener {

	private JTextField minTextField;

	private JTextField maxTextField;

	/**
	 * The fields are prefilled with the range passed in, shown in Float's string form, e.g. "0.5".
	 */
	public ColorbarRangeDialog(Frame frame, float min, float max) {

		super(frame, false);

		setTitle("Color Range");

		init();

		minTextField.setText("" + min);

		maxTextField.setText("" + max);

		WindowListener listener = new WindowAdapter() {

			public void windowClosing(WindowEvent e) {

				close();

			}

		};

		addWindowListener(listener);

	}

	private void init() {

		// dialog content panel

		Container contentPane = getContentPane();

		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		int row = 0;

		JPanel panel;
		JLabel label1, label2;
		
		// input panel

		panel = new JPanel();
		// The two labels and two fields flow left to right on a single row inside one grid cell.
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));

		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);

		label1 = new JLabel("Color Range:    Min");
		label2 = new JLabel("    Max");
		minTextField = new JTextField(8);
		maxTextField = new JTextField(8);

		panel.add(label1);
		panel.add(minTextField);
		panel.add(label2);
		panel.add(maxTextField);

		// panel button

		panel = getActionPanel();

		// gridx stays 0 from the input panel because the constraints object is reused. HORIZONTAL
		// fill lets the button panel take the full width.
		constraints.gridy = row++;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(0, 0, 0, 0);
		contentLayout.setConstraints(panel, constraints);
		contentPane.add(panel);

	}

	private JPanel getActionPanel() {

		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(this);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(this);

		JPanel actionPanel = new JPanel();
		actionPanel.add(applyButton);
		actionPanel.add(closeButton);

		return actionPanel;

	}

	/**
	 * A JButton's action command defaults to its label, so renaming a button means changing these
	 * strings too.
	 */
	public void actionPerformed(ActionEvent event) {

		String msg = event.getActionCommand().trim();

		if (msg.compareTo("Apply") == 0) {

			apply();

		} else if (msg.compareTo("Close") == 0) {

			close();

		}

	}

	private void apply() {

		String err = null;

		float min = 0, max = 0;

		try {

			// err is set before each parse, so the catch message names the field that failed.
			err = "minV is not valid.\n";
			min = Float.parseFloat(minTextField.getText());

			err = "maxV is not valid.\n";
			max = Float.parseFloat(maxTextField.getText());

			// Equal or reversed values are rejected, the dialog stays open and no event is fired.
			if (min >= max) {

				err = "minV and maxV are not valid.";

				JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			float[] data = new float[2];
			data[0] = min;
			data[1] = max;

			// With null as the old value, PropertyChangeSupport always delivers the event, even
			// when the range is unchanged.
			firePropertyChange("UpdateColorRange", null, data);

		} catch (Exception e) {

			JOptionPane.showMessageDialog(this, err + e.getMessage(),

			"Error", JOptionPane.ERROR_MESSAGE);

		}

	}

	/**
	 * Drops the text field references, then hides and disposes the dialog.
	 */
	private void close() {

		minTextField = null;
		maxTextField = null;

		setVisible(false);
		dispose();

	}

}
