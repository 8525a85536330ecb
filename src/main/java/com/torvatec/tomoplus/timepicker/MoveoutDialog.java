/*
 * Builds a Swing dialog for choosing how moveout is applied, seeded from the values held in
 * view.doc, and passes the parsed choices to view.runMoveOut when OK is pressed. Three exclusive
 * radio buttons pick the mode and a checkbox adds an elevation correction. Each control calls a
 * mode method that sets moveoutType and enables or greys the input fields that mode reads.
 * isComplete and ok both read only the fields the current mode uses, in the same order. dispose
 * clears the view's moveOut reference so the view drops the closed dialog.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.Complete;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.ActionPanel;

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

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Implements Complete through isComplete, which fills the inherited completeChecked and
 * incompleteReason fields that ok reports from.
 */
class MoveoutDialog extends Dialog
	implements Complete
{

	private TimePickerView view;
	private Field		shiftTimeField;
	private Field		apparentVelocityField;
	private Field 		velField;
	private Field		eleField;
	/**
	 * Holds one of the TimePickerDoc moveout constants; the radio handlers change it, and
	 * isComplete and ok read it to decide which fields to parse.
	 */
	private int			moveoutType;
	private JRadioButton noneBtn;
	private JRadioButton cvBtn;
	private JRadioButton pluBtn;
	private JCheckBox	 eleBtn;

	public MoveoutDialog(Frame frame, TimePickerView view)
	{
		super(frame, false);
		setTitle("Set Moveout");

		this.view = view;
		// Works on a copy of the doc's mode, so clicking buttons changes only this field; the doc
		// is not written here.
		moveoutType = view.doc.moveoutType;

		// init creates every field and button, so it must run before any of them is touched below.
		init();

		// A stored velocity of zero or less falls back to the text 2500.
		if (view.doc.moveoutVelocity > 0)
			apparentVelocityField.setText("" + view.doc.moveoutVelocity);
		else
			apparentVelocityField.setText("2500");

		// The doc keeps seconds and the field shows milliseconds truncated toward zero: 0.0125 s
		// becomes 12.5 and shows as "12"; getTime divides by 1000 on the way back.
		shiftTimeField.setText(Integer.toString((int) (view.doc.moveoutTime * 1000)));


		// 1 = constant velocity, 3 = picker lineup, anything else = none
		if (moveoutType == TimePickerDoc.CONSTANT_VELOCITY)
			cvBtn.setSelected(true);
		else if (moveoutType == TimePickerDoc.PICKER_LINEUP)
		{
			// setSelected fires no action event, so the mode method is called directly to grey the
			// right fields; the constant velocity branch leaves fields as init built them.
			pickerLineup();
			pluBtn.setSelected(true);
		}
		else
		{
			noMoveout();
			noneBtn.setSelected(true);
		}


		// With no stored elevation correction both elevation fields start greyed; otherwise the
		// checkbox is ticked, except in picker lineup mode, where pickerLineup has just disabled
		// and cleared it.
		if (view.doc.applyElevation == 0)
		{
			eleField.setEnabled(false);
			eleField.setBackground(Color.lightGray);
			eleField.setForeground(Color.lightGray);

			velField.setEnabled(false);
			velField.setBackground(Color.lightGray);
			velField.setForeground(Color.lightGray);
		}
		else if (moveoutType != TimePickerDoc.PICKER_LINEUP)
			eleBtn.setSelected(true);

		if (view.doc.repVelocity > 0)
		{
			// The doc elevation is shown negated and ok negates it again: a stored -30 shows as
			// "30.0" and is passed back as -30.
			float elevation = -1.0f*view.doc.elevation;
			eleField.setText(""+elevation);
			velField.setText(""+view.doc.repVelocity);
		}

		// Closing the window goes through cancel, the same path as the Cancel button.
		WindowListener l = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		};

		addWindowListener(l);
	}

	public static MoveoutDialog createDialog(Frame frame, TimePickerView view)
	{
		MoveoutDialog d = new MoveoutDialog(frame, view);
		// Packing before showing sizes the dialog to the components laid out in init.
		d.pack();
		WindowUtil.show(frame, d, 0.0f, 0.0f);
		return d;
	}

	public void dispose()
	{
		// The null check lets a second dispose pass once view has already been cleared.
		if (view != null)
			view.moveOut = null;
		view = null;
		incompleteReason = null;
		super.dispose();
	}

	/**
	 * Lays everything out in one GridBagLayout column; row counts up with each add, and every
	 * constraint is reassigned because the same GridBagConstraints object is reused.
	 */
	private void init()
	{
		Container		contentPane = getContentPane();
		GridBagLayout		layout = new GridBagLayout();
		GridBagConstraints	c = new GridBagConstraints();

		contentPane.setLayout(layout);

		int row = 0;

		// No moveout
		noneBtn = new JRadioButton("No Moveout");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// The extra top inset here and on the shift time field separates the radio group and the
		// field group.
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(noneBtn, c);
		contentPane.add(noneBtn);

		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				noMoveout();
			}
		};
		noneBtn.addActionListener(l);

		// Constant velocity button
		cvBtn = new JRadioButton("Constant Velocity");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(cvBtn, c);
		contentPane.add(cvBtn);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				constantVelocity();
			}
		};
		cvBtn.addActionListener(l);

		// Picker lineup button
		pluBtn = new JRadioButton("Picker Lineup");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(pluBtn, c);
		contentPane.add(pluBtn);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pickerLineup();
			}
		};
		pluBtn.addActionListener(l);

		// Only the radio buttons are grouped; the checkbox stays independent so it can combine
		// with any mode that leaves it enabled.
		ButtonGroup g = new ButtonGroup();
		g.add(noneBtn);
		g.add(cvBtn);
		g.add(pluBtn);

		// Elevation Correction Button
		eleBtn = new JCheckBox("Elevation Correction");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(eleBtn, c);
		contentPane.add(eleBtn);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				elevationUp();
			}
		};
		eleBtn.addActionListener(l);

		shiftTimeField = new Field("Shift Time (ms) ", null, 0, 0);
		shiftTimeField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		// Fields anchor east while the buttons anchor west, so the labelled inputs line up on the
		// right.
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(shiftTimeField, c);
		contentPane.add(shiftTimeField);

		apparentVelocityField = new Field("Apparent Velocity ", null, 0, 0);
		apparentVelocityField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(apparentVelocityField, c);
		contentPane.add(apparentVelocityField);

		eleField = new Field("Elevation ", null, 0, 0);
		eleField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(eleField, c);
		contentPane.add(eleField);

		velField = new Field("Velocity ", null, 0, 0);
		velField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(velField, c);
		contentPane.add(velField);

		ActionPanel actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// The action panel alone stretches across the full width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);

		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		actionPanel.getOkButton().addActionListener(l);
	}

	public void cancel()
	{
		// dispose runs first so the view's reference is cleared before the inherited close.
		dispose();
		close();
	}

	/**
	 * Calls the same getters as ok in the same order and throws away their values; only a thrown
	 * exception matters, and its message becomes incompleteReason. With no moveout and the
	 * checkbox clear, no field is read and the result is true.
	 */
	public boolean isComplete()
	{
		completeChecked = true;

		try
		{
			if (moveoutType != TimePickerDoc.NO_MOVEOUT)
			{
				getTime();

				if (moveoutType == TimePickerDoc.CONSTANT_VELOCITY)
					getVelocity();
			}

			if (eleBtn.isSelected())
			{
				getFloat(velField);
				getFloat(eleField);
			}

			return true;
		}
		catch (InvalidFieldException ife)
		{
			incompleteReason = ife.getMessage();
			return false;
		}
	}

	private void ok()
	{
		// These defaults reach runMoveOut for any value the current mode does not use.
		float apprentVelocity = 1;
		float shiftTime = 0;

		int applyElevation = 0;
		float elevation = -1;
		float repVelocity = -1;

		if (!isComplete())
		{
			// On invalid input the dialog stays open and runMoveOut is not called; on success the
			// dialog is also left open.
			JOptionPane.showMessageDialog(this,
				getIncompleteReason(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			try
			{
				// Repeats the parsing that isComplete has just passed, this time keeping the
				// values.
				if (moveoutType != TimePickerDoc.NO_MOVEOUT)
				{
					shiftTime = getTime();

					if (moveoutType == TimePickerDoc.CONSTANT_VELOCITY)
						apprentVelocity = getVelocity();
				}

				if (eleBtn.isSelected())
				{
					applyElevation = 1;
					repVelocity = getFloat(velField);
					// Negated to match the sign the constructor removed for display.
					elevation = -1.0f*getFloat(eleField);
				}
			}
			catch (Exception e)
			{}

			view.runMoveOut(apprentVelocity, shiftTime, moveoutType,
					applyElevation, elevation, repVelocity);
		}
	}

	public void setVelocity(float v)
	{
		// The value is truncated to an integer: 2499.9 shows as "2499".
		apparentVelocityField.setText("" + (int) v);
	}

	/**
	 * Accepts only values above zero: "0" or "-5" gives the positive-number message and "abc" the
	 * decimal message. The exception thrown inside the try is not a NumberFormatException, so it
	 * passes through the catch unchanged.
	 */
	public float getVelocity()
	throws InvalidFieldException
	{
		String text = apparentVelocityField.getText();

		float val = 0.0f;
		try
		{
			val = Float.valueOf(text).floatValue();

			if (val <= 0)
				throw new InvalidFieldException("The apparent velocity "
							+ "must be a positive number.");

			return val;
		}
		catch (NumberFormatException nfe)
		{
			throw new InvalidFieldException("The apparent velocity "
						+ "must be a decimal number.");
		}
	}

	/**
	 * Converts milliseconds to seconds: "250" returns 0.25. Zero is accepted and any negative
	 * value is rejected.
	 */
	public float getTime()
	throws InvalidFieldException
	{
		String text = shiftTimeField.getText();

		float val = 0.0f;
		try
		{
			val = Float.valueOf(text).floatValue()/1000.0f;

			if (val < 0)
				throw new InvalidFieldException("The time "
							+ "must be a positive number.");

			return val;
		}
		catch (NumberFormatException nfe)
		{
			throw new InvalidFieldException("The time "
						+ "must be a decimal number.");
		}
	}

	/**
	 * Used for the elevation and velocity fields; there is no range check, so zero and negative
	 * values pass.
	 */
	private float getFloat(Field field)
	throws InvalidFieldException
	{
		try
		{
			return Float.parseFloat(field.getText());
		}
		catch (NumberFormatException nfe)
		{
			throw new InvalidFieldException("The value "
						+ "must be a decimal number.");
		}
	}

	private int getInt(Field field)
	throws InvalidFieldException
	{
		return Integer.parseInt(field.getText());
	}

	/**
	 * Greys both moveout fields and re-enables the checkbox that pickerLineup may have disabled,
	 * leaving its ticked state as it was.
	 */
	private void noMoveout()
	{
		moveoutType = TimePickerDoc.NO_MOVEOUT;
		shiftTimeField.setEnabled(false);
		shiftTimeField.setBackground(Color.lightGray);
		shiftTimeField.setForeground(Color.lightGray);

		apparentVelocityField.setEnabled(false);
		apparentVelocityField.setBackground(Color.lightGray);
		apparentVelocityField.setForeground(Color.lightGray);

		eleBtn.setEnabled(true);
	}

	/**
	 * Enables both the shift time and apparent velocity fields, since this mode reads both.
	 */
	private void constantVelocity()
	{
		moveoutType = TimePickerDoc.CONSTANT_VELOCITY;
		shiftTimeField.setEnabled(true);
		shiftTimeField.setBackground(Color.white);
		shiftTimeField.setForeground(Color.black);

		apparentVelocityField.setEnabled(true);
		apparentVelocityField.setBackground(Color.white);
		apparentVelocityField.setForeground(Color.black);

		eleBtn.setEnabled(true);
	}

	/**
	 * Only the shift time is read in this mode. The checkbox is cleared and disabled, and
	 * elevationUp is called directly because setSelected fires no action event to grey the
	 * elevation fields.
	 */
	private void pickerLineup()
	{
		moveoutType = TimePickerDoc.PICKER_LINEUP;
		shiftTimeField.setEnabled(true);
		shiftTimeField.setBackground(Color.white);
		shiftTimeField.setForeground(Color.black);

		apparentVelocityField.setEnabled(false);
		apparentVelocityField.setBackground(Color.lightGray);
		apparentVelocityField.setForeground(Color.lightGray);

		eleBtn.setEnabled(false);
		eleBtn.setSelected(false);
		elevationUp();
	}

	/**
	 * Keeps the two elevation fields in step with the checkbox; greyed fields get lightGray text
	 * on a lightGray background, which hides their contents.
	 */
	private void elevationUp()
	{
		if (eleBtn.isSelected())
		{
				eleField.setEnabled(true);
				eleField.setBackground(Color.white);
				eleField.setForeground(Color.black);

				velField.setEnabled(true);
				velField.setBackground(Color.white);
				velField.setForeground(Color.black);
		}
		else
		{
			eleField.setEnabled(false);
			eleField.setBackground(Color.lightGray);
			eleField.setForeground(Color.lightGray);

			velField.setEnabled(false);
			velField.setBackground(Color.lightGray);
			velField.setForeground(Color.lightGray);
		}

	}
}
