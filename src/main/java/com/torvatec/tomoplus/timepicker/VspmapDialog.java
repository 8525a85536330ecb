/*
 * Shows a non-modal dialog for entering a receiver elevation offset and a vertical depth offset,
 * each paired with a byte code, and reports the result to a single listener. The constructor
 * builds the layout through init() and prefills the fields. The Apply button runs ok(), which
 * parses and checks all four values and passes them to updateVspmap only if every check succeeds.
 * The Close button runs close(), which reports -1 for all four values. Both paths then hide and
 * dispose the dialog.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.util.ActionPanel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class VspmapDialog extends JDialog
{
	/**
	 * Offset fields take a positive integer. The matching "2" fields take a byte code, either a
	 * plain number or a number followed by f or F.
	 */
	private JTextField elevationField;
	private JTextField elevationField2;
	private JTextField depthField;
	private JTextField depthField2;

	/**
	 * Only one listener is kept, and addListener replaces any earlier one. With a null listener,
	 * Apply and Close just hide and dispose the dialog.
	 */
	private Listener listener;

	public interface Listener
	{
		public void updateVspmap(int elevationOffset, int elevationByte, int depthOffset, int depthByte);
	}

	public void addListener(Listener listener)
	{
		this.listener = listener;
	}

	/**
	 * Passing false makes the dialog non-modal. Fields are prefilled only when both offsets are
	 * positive. Codes 5 and 6 are shown as "4f" and "4F", which ok() turns back into 5 and 6, so a
	 * stored setting comes back unchanged. Otherwise the offset fields stay empty and both byte
	 * fields start at "4".
	 */
	public VspmapDialog(JDialog parent, int elevationOffset, int elevationByte, int depthOffset, int depthByte)
	{
		super(parent, false);

		setTitle("VSP SEGY MAP");

		init();

		if (elevationOffset > 0 && depthOffset > 0)
		{
			elevationField.setText("" + elevationOffset);
			depthField.setText("" + depthOffset);

			if (elevationByte == 5) elevationField2.setText("4f");
			else if (elevationByte == 6) elevationField2.setText("4F");
			else elevationField2.setText("" + elevationByte);

			if (depthByte == 5) depthField2.setText("4f");
			else if (depthByte == 6) depthField2.setText("4F");
			else depthField2.setText("" + depthByte);
		}
		else
		{
			elevationField2.setText("4");
			depthField2.setText("4");
		}
	}

	private void init()
	{
		JLabel label;

		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		// Every component sits in column 0 of the same grid row and is placed horizontally only by
		// its left inset (10, 180, 250 or 300 pixels), so moving a component means changing its
		// inset.
		int row = 0;

		label = new JLabel("Receiver Reference Elevation: ");

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);

		contentPane.add(label);

		elevationField = new JTextField();
		elevationField.setColumns(6);

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(elevationField, c);

		contentPane.add(elevationField);

		label = new JLabel("Byte: ");

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 250, 0, 10);
		layout.setConstraints(label, c);

		contentPane.add(label);

		elevationField2 = new JTextField();
		elevationField2.setColumns(6);

		c.gridx = 0;
		// The post-increment moves the next label and fields to a new row only after this byte
		// field is placed.
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 300, 0, 10);
		layout.setConstraints(elevationField2, c);

		contentPane.add(elevationField2);

		label = new JLabel("Vertical Receiver Depth: ");

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);

		contentPane.add(label);

		depthField = new JTextField();
		depthField.setColumns(6);

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(depthField, c);

		contentPane.add(depthField);

		label = new JLabel("Byte: ");

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 250, 0, 10);
		layout.setConstraints(label, c);

		contentPane.add(label);

		depthField2 = new JTextField();
		depthField2.setColumns(6);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 300, 0, 10);
		layout.setConstraints(depthField2, c);

		contentPane.add(depthField2);

		// Close is wired to the panel's cancel button and Apply to its OK button.
		ActionPanel action = new ActionPanel("Apply", "Close", true);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(action, c);

		contentPane.add(action);

		ActionListener l;

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};

		action.getCancelButton().addActionListener(l);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok(true);
			}
		};

		action.getOkButton().addActionListener(l);
	}

	/**
	 * On any error this shows a message and returns, leaving the dialog open for correction. Only
	 * a fully valid set of four values reaches the listener.
	 */
	private void ok(boolean apply)
	{
		String err = null;
		int elevationOffset = 0;
		int elevationByte = 0;
		int depthOffset = 0;
		int depthByte = 0;

		// err is set before each parse, so when a parse throws, the exception message is appended
		// to the text naming the field that failed.
		try
		{
			err = "Original Receiver Elevation is not valid";
			elevationOffset = Integer.parseInt(elevationField.getText());

			err = "Original Receiver Elevation byte is not valid";
			String str = elevationField2.getText();

			// a trailing "f" or "F" selects a float format, encoded as size + 1 or size + 2
			if (str.endsWith("f"))
			{
				// For example, "4f" strips to "4" and gives 5, while "4F" gives 6. "2f" gives 3,
				// which the range check below rejects.
				String s = str.substring(0, str.length() - 1);
				elevationByte = Integer.parseInt(s) + 1;
			}
			else if (str.endsWith("F"))
			{
				String s = str.substring(0, str.length() - 1);
				elevationByte = Integer.parseInt(s) + 2;
			}
			else
			{
				elevationByte = Integer.parseInt(str);
			}

			err = "Vertical Receiver Depth is not valid";
			depthOffset = Integer.parseInt(depthField.getText());

			err = "Vertical Receiver Depth byte is not valid";
			str = depthField2.getText();

			if (str.endsWith("f"))
			{
				String s = str.substring(0, str.length() - 1);
				depthByte = Integer.parseInt(s) + 1;
			}
			else if (str.endsWith("F"))
			{
				String s = str.substring(0, str.length() - 1);
				depthByte = Integer.parseInt(s) + 2;
			}
			else
			{
				depthByte = Integer.parseInt(str);
			}

			err = null;
		}
		catch (Exception e)
		{
			err += "\n" + e.getMessage();
		}

		// These checks also run after a parse exception, because values that were never parsed
		// stay 0. Each failing check replaces err, so the message shown is the last failing one in
		// the order elevation, elevation byte, depth, depth byte. Only byte codes 2, 4, 5 and 6
		// pass.
		if (elevationOffset <= 0)
		{
			err = "Original Receiver Elevation is not valid";
		}

		if (elevationByte != 2 && elevationByte != 4 && elevationByte != 5 && elevationByte != 6)
		{
			err = "Original Receiver Elevation byte is not valid";
		}

		if (depthOffset <= 0)
		{
			err = "Vertical Receiver Depth is not valid";
		}

		if (depthByte != 2 && depthByte != 4 && depthByte != 5 && depthByte != 6)
		{
			err = "Vertical Receiver Depth byte is not valid";
		}

		if (err != null)
		{
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (listener != null)
		{
			listener.updateVspmap(elevationOffset, elevationByte, depthOffset, depthByte);
		}

		setVisible(false);
		dispose();
	}

	/**
	 * Passes -1 for every value, which ok() never sends because it requires positive offsets and
	 * byte codes of 2 to 6.
	 */
	private void close()
	{
		if (listener != null)
		{
			listener.updateVspmap(-1, -1, -1, -1);
		}

		setVisible(false);
		dispose();
	}
}
