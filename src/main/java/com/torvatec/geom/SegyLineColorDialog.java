/*
 * A modeless dialog for picking the colors of six plot elements, backed by a shared PlotParameters
 * object. The constructor builds the grid of labels and swatch buttons, then copies each stored
 * color into a button background. Clicking a swatch opens a color chooser whose result replaces
 * that background. Apply copies all six backgrounds back into the parameters, saves them and fires
 * a "SegyLineColorUpdate" property change for registered listeners. Close hides the dialog, drops
 * its references and disposes it.
 */
package com.torvatec.geom;

import java.awt.Color;
import java.awt.Container;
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
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class SegyLineColorDialog extends JDialog {
	/**
	 * Read once in the constructor, written only by apply, and set to null by close.
	 */
	private PlotParameters parms;
	/**
	 * The button's background is the pending color for its plot element, so the button is the
	 * dialog's only copy of an unapplied choice; it shows no text.
	 */
	private JButton deadTraceBtn;
	private JButton reverseTraceBtn;
	private JButton shotFlagBtn;
	private JButton travelTimeBtn;
	private JButton shotTimeBtn;
	private JButton velocityBtn;

	public SegyLineColorDialog(Frame owner, PlotParameters parms) {
		// Passing false makes the dialog modeless, so the owner frame stays usable while it is
		// open.
		super(owner,false);
		
		setTitle("Color");
		
		// initialize the GUI components
		init();

		// store the parameters, and update the interface components
		this.parms = parms;

		// These buttons are created in init, so init has to run first or setBackground would be
		// called on null fields.
		deadTraceBtn.setBackground(parms.deadTraceColor);
		reverseTraceBtn.setBackground(parms.reverseTraceColor);
		shotFlagBtn.setBackground(parms.shotFlagColor);
		travelTimeBtn.setBackground(parms.travelTimeColor);
		shotTimeBtn.setBackground(parms.shotTimeColor);
		velocityBtn.setBackground(parms.velocityColor);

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
		JLabel label = new JLabel("Identification(kill) Line Color");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Identification(reverse) Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Traveltime Mark Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Shot Location Flag Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Synthetic Time Mark Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Velocity Line Color");
		c.gridy = row++;
		layout.setConstraints(label, c);
		contentPane.add(label);

		// Restarting the row counter at 0 puts each button beside the label created in the same
		// position above, so buttons must be created in the same order as the labels.
		row = 0;
		deadTraceBtn = new JButton("    ");
		c.gridx = 1;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 0, 0, 10);
		layout.setConstraints(deadTraceBtn, c);

		contentPane.add(deadTraceBtn);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(deadTraceBtn);
			}
		};
		deadTraceBtn.addActionListener(l);

		reverseTraceBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(reverseTraceBtn, c);
		contentPane.add(reverseTraceBtn);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(reverseTraceBtn);
			}
		};
		reverseTraceBtn.addActionListener(l);

		travelTimeBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(travelTimeBtn, c);
		contentPane.add(travelTimeBtn);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(travelTimeBtn);
			}
		};
		travelTimeBtn.addActionListener(l);

		shotFlagBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(shotFlagBtn, c);
		contentPane.add(shotFlagBtn);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(shotFlagBtn);
			}
		};
		shotFlagBtn.addActionListener(l);

		shotTimeBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(shotTimeBtn, c);
		contentPane.add(shotTimeBtn);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(shotTimeBtn);
			}
		};
		shotTimeBtn.addActionListener(l);

		velocityBtn = new JButton("    ");
		c.gridy = row++;
		layout.setConstraints(velocityBtn, c);
		contentPane.add(velocityBtn);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(velocityBtn);
			}
		};
		velocityBtn.addActionListener(l);

		// create the component for applying changes
		JButton okButton = new JButton("Apply");
		// After six rows, row is 6: Apply takes row 6 and bumps row to 7, but Close keeps gridy 6,
		// so both span the two columns centered and the -65 and 65 left insets push them apart
		// side by side.
		c.gridx = 0;
		c.gridwidth = 2;
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -65, 0, 0);
		layout.setConstraints(okButton, c);

		l = new ActionListener() {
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

	private void apply() {
		parms.deadTraceColor = deadTraceBtn.getBackground();
		parms.reverseTraceColor = reverseTraceBtn.getBackground();
		parms.shotFlagColor = shotFlagBtn.getBackground();
		parms.travelTimeColor = travelTimeBtn.getBackground();
		parms.shotTimeColor = shotTimeBtn.getBackground();
		parms.velocityColor = velocityBtn.getBackground();

		// save the parameters
		parms.save();

		// With a null old value the event is always delivered to listeners of this property name,
		// so every Apply notifies them even when no color changed.
		firePropertyChange("SegyLineColorUpdate", null, new Boolean(true));
	}

	/**
	 * After this the fields are null, so apply or setColor on this instance would fail; a new
	 * dialog has to be built to edit colors again.
	 */
	private void close() {
		setVisible(false);
		
		parms = null;
		
		deadTraceBtn = null;
		reverseTraceBtn = null;
		shotFlagBtn = null;
		travelTimeBtn = null;
		shotTimeBtn = null;
		velocityBtn = null;
		
		dispose();
	}

	private void setColor(JButton button) {
		Color color = JColorChooser.showDialog(this, "Choose Color", button
				.getBackground());
		// showDialog returns null when the user cancels, and the button then keeps its current
		// color.
		if (color != null) {
			button.setBackground(color);
		}
	}
}
