/*
 * Non-modal editor for one WellData's line color and width. The constructor builds the form, fills
 * it from the well and closes on the window's close box. The color button only stores a chosen
 * color in its own background. Nothing reaches the well until Apply, which parses the width,
 * copies width and color into the shared WellData object and asks the GridModelView to redraw the
 * wells.
 */
package com.torvatec.tomoplus.gridmodel;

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
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog for displaying the color/ width settings
 * for a well.
 *
 */
public class WellParameterDialog extends JDialog {

	private GridModelView view;
	private WellData well;
	private JButton colorBtn;
	private JTextField widthField;

	/**
	 * Constructor
	 */
	public WellParameterDialog(Frame frame, GridModelView view, WellData well) {
		// Passing false makes the dialog non-modal, so the view stays usable while the dialog is
		// open.
		super(frame, false);
		setTitle("Well");
		this.view = view;
		this.well = well;
		init();
		// Filling the form must follow init, because the button and the field exist only after
		// init. The default width shows as "8.0".
		colorBtn.setBackground(well.color);
		widthField.setText("" + well.width);
		WindowListener listener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(listener);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		JLabel label = null;
		
		/*
		 * Line Color Settings
		 */
		label = new JLabel("Frame Color");
		constraints.gridx = 0;
		constraints.gridy = row++;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		/*
		 * Marker Width Settings
		 */
		label = new JLabel("Width (%)");
		constraints.gridy = row++;
		layout.setConstraints(label, constraints);
		contentPane.add(label);

		/*
		 * Input
		 */
		row = 0;

		// row was reset to 0, so the inputs in column 1 line up with the labels in column 0.
		colorBtn = new JButton("    ");
		constraints.gridx = 1;
		constraints.gridy = row++;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 0, 0, 10);
		layout.setConstraints(colorBtn, constraints);
		contentPane.add(colorBtn);
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setColor(colorBtn);
			}
		};
		colorBtn.addActionListener(listener);

		widthField = new JTextField(8);
		constraints.gridy = row++;
		layout.setConstraints(widthField, constraints);
		contentPane.add(widthField);

		/*
		 * Add Buttons
		 */
		JButton okButton = new JButton("Apply");
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.gridy = row++;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		// Apply and Close share one cell that spans both columns; insets of -65 and +65 shift them
		// left and right of center so they sit side by side.
		constraints.insets = new Insets(10, -65, 0, 0);
		layout.setConstraints(okButton, constraints);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(listener);
		contentPane.add(okButton);

		JButton closeButton = new JButton("Close");
		constraints.insets = new Insets(10, 65, 0, 0);
		layout.setConstraints(closeButton, constraints);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(listener);
		contentPane.add(closeButton);
	}

	/**
	 * Parses first and writes nothing on failure, so the well keeps its old width and color when
	 * the input is bad.
	 */
	private void apply() {
		float width = 0;
		try {
			width = Float.parseFloat(widthField.getText());
			// Negative widths are clamped, so "-3" becomes 0; an empty or unparseable entry raises
			// an exception, shows an error and returns.
			if( width < 0) width = 0;
		} catch (Exception e) {
			String err = "Error: Well Width is not valid\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The color staged on the button is read back here; choosing a color without pressing
		// Apply leaves the well unchanged.
		Color color = colorBtn.getBackground();
		well.width = width;
		well.color = color;
		view.drawWells();
	}

	/**
	 * Shared by the Close button and the window's close box; it hides the dialog and then releases
	 * its resources.
	 */
	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * JColorChooser returns null when the user cancels, so the button keeps its current color.
	 */
	private void setColor(JButton btn) {
		Color color = JColorChooser.showDialog(this,
				"Choose Color", btn.getBackground());
		if (color != null) {
			btn.setBackground(color);
		}
	}
}
