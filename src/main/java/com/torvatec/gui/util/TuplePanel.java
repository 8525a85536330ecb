/*
 * Builds a one-row Swing form panel of two or three decimal-number text fields, each optionally
 * preceded by a label, with an optional title either to the left of the row or on a row above it.
 * Every constructor funnels into init, which lays out components with a single GridBagConstraints
 * that it advances column by column. The third field is created only when a third label is given,
 * and the stored l3 later tells isComplete whether to validate it. The getters parse field text as
 * floats and throw InvalidFieldException with a message naming the coordinate, which isComplete
 * copies into the inherited incompleteReason. The enable and color setters skip a third field that
 * was never created.
 */
package com.torvatec.gui.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
	Construct a Panel for an x1, x2 (and optional x3) tuple.

	@see FormPanel
*/

public class TuplePanel extends FormPanel {

	/**
	 * Passing TOP as position puts the title on its own row above the fields; any other value,
	 * LEFT included, puts it in the first column of the fields' row.
	 */
	public static final int TOP = 1;
	public static final int LEFT = 0;

	private JTextField x1TextField;
	private JTextField x2TextField;
	/**
	 * Stays null unless init was given a third label, so methods touching it either null-check it
	 * or rely on l3 being set.
	 */
	private JTextField x3TextField;

	private JLabel x1Label;
	private JLabel x2Label;
	private JLabel x3Label;

	/**
	 * Third label kept after init; it is non-null exactly when x3TextField exists, and isComplete
	 * uses it to decide whether to parse the third field.
	 */
	private String l3;


	/**
	 * Title only: the fields get no labels and start empty, and the title sits at the left.
	 */
	public TuplePanel(String title) {
		this.init(title, null, null, null, null, null, null, LEFT);
	}

	public TuplePanel(String title, int position) {
		this.init(title, null, null, null, null, null, null, position);
	}

	public TuplePanel(String title, String l1, String l2) {
		this.init(title, l1, l2, null, null, null, null, LEFT);
	}

	public TuplePanel(String title, String l1, String l2, String l3) {
		this.init(title, l1, l2, l3, null, null, null, LEFT);
	}

	public TuplePanel(String title, String l1, String l2, String x1, String x2) {
		this.init(title, l1, l2, null, x1, x2, null, LEFT);
	}

	public TuplePanel(String title, String l1, String l2, String l3,
					  String x1, String x2, String x3) {
		this.init(title, l1, l2, l3, x1, x2, x3, LEFT);
	}

	/**
	 * Float values become the initial text via Float.toString, so 0.0f shows as "0.0".
	 */
	public TuplePanel(String title, String l1, String l2, float x1, float x2) {
		this.init(title, l1, l2, null, 
				  Float.toString(x1), Float.toString(x2), null, LEFT);
	}

	public TuplePanel(String title, String l1, String l2, String l3,
					  float x1, float x2, float x3) {
		this.init(title, l1, l2, l3, Float.toString(x1), Float.toString(x2), 
				  Float.toString(x3), LEFT);
	}


	public boolean isComplete() {

		// The base-class checks run first; if they fail, their reason stands and no field is
		// parsed.
		if (super.isComplete() == false) {
			return false;
		}

		if (l3 != null) {
			try {
				// The returned values are discarded because the getters act only as validators;
				// the first failing field's message becomes incompleteReason.
				this.getX1();
				this.getX2();
				this.getX3();
			}
			catch (InvalidFieldException ex) {
				this.incompleteReason = ex.getMessage();
				return false;
			}

		}
		else {
			try {
				this.getX1();
				this.getX2();
			}
			catch (InvalidFieldException ex) {
				this.incompleteReason = ex.getMessage();
				return false;
			}
		}

		return true;
	}

	/**
	 * Float.valueOf ignores surrounding whitespace and accepts forms such as "1e3" or "NaN"; empty
	 * or non-numeric text becomes an InvalidFieldException naming the first coordinate.
	 */
	public float getX1() throws InvalidFieldException {

		String text = this.x1TextField.getText();
		float val = 0.0f;

		try {
			val = Float.valueOf(text).floatValue();
			return val;
		}
		catch (NumberFormatException nfe) {
			throw new InvalidFieldException("First coordinate must be a decimal number.");
		}
	}

	public float getX2() throws InvalidFieldException {

		String text = this.x2TextField.getText();
		float val = 0.0f;

		try {
			val = Float.valueOf(text).floatValue();
			return val;
		}
		catch (NumberFormatException nfe) {
			throw new InvalidFieldException("Second coordinate must be a decimal number.");
		}
	}

	/**
	 * Requires a panel built with a third label; otherwise x3TextField is null.
	 */
	public float getX3() throws InvalidFieldException {

		String text = this.x3TextField.getText();
		float val = 0.0f;

		try {
			val = Float.valueOf(text).floatValue();
			return val;
		}
		catch (NumberFormatException nfe) {
			throw new InvalidFieldException("Third coordinate must be a decimal number.");
		}
	}

	private void init(String title, String l1, String l2, String l3,
							String x1, String x2, String x3, int position) {
	
		this.l3 = l3;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		this.setLayout(layout);

		int col = 0;
		int row = 0;

		if (title != null) {

			JLabel label = new JLabel(title);

			// The title spans the whole row above: 3, plus one for each present x1/x2 label, plus
			// one, so with both labels gridwidth is 6; row++ moves the fields down to row 1.
			if (position == TuplePanel.TOP) {
				// Insert a label at the top
				c.gridx = col;  // first column
				c.gridy = row++;
				int gridwidth = 3;
				if (l1 != null) gridwidth++;
				if (l2 != null) gridwidth++;
				gridwidth++;
				c.gridwidth = gridwidth;  // whole row
			}
			else {
				// Insert a label on the left
				c.gridx = col++;
				// Left placement keeps the fields on row 0, and the col++ above makes them start
				// at column 1.
				c.gridy = row;
			}

			c.weightx = 0;  // do not grow
			c.weighty = 0;  // do not grow
			c.fill = GridBagConstraints.NONE;  // do not expand
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 0);

			layout.setConstraints(label, c);
			this.add(label);

			// Later components get a 5-pixel left gap from the title, and gridwidth must drop back
			// to 1 or the first field would inherit the title's span.
			c.insets = new Insets(0, 5, 0, 0);
			c.gridwidth = 1;
		}
		else {
			// Without a title the first component sits flush left; the x1 label, if any, inherits
			// this zero inset, while each text field sets its own 5-pixel inset.
			c.insets = new Insets(0, 0, 0, 0);
		}

		// x1 Label
		this.x1Label = new JLabel();

		// A null label still creates a JLabel that is never added and takes no column, so the text
		// field moves left into its place.
		if (l1 != null) {
			x1Label.setText(l1);

			c.gridx = col++;
			c.gridy = row;
			c.weightx = 0;  // do not grow
			c.weighty = 0;  // do not grow
			c.fill = GridBagConstraints.NONE;  // do not expand
			c.anchor = GridBagConstraints.WEST;

			layout.setConstraints(x1Label, c);
			this.add(x1Label);
		}

		// x1 TextField
		x1TextField = new JTextField();
		x1TextField.setMinimumSize(new Dimension(60, 30));
		x1TextField.setColumns(8);

		// An initial value is applied only if it parses as a float; otherwise the exception is
		// swallowed and the field starts empty, just as it does for null.
		if (x1 != null) {
			try {
				Float.valueOf(x1).floatValue();
				x1TextField.setText(x1);
			}
			catch (Exception ex) {
			}
		}

		c.gridx = col++;
		c.gridy = row;
		c.weightx = 0;  // do not grow
		c.weighty = 0;  // do not grow
		c.fill = GridBagConstraints.NONE;  // do not expand
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 5, 0, 0);

		layout.setConstraints(x1TextField, c);
		this.add(x1TextField);

		// x2 Label
		x2Label = new JLabel();

		if (l2 != null) {
			x2Label.setText(l2);

			c.gridx = col++;
			c.gridy = row;
			c.weightx = 0;  // do not grow
			c.weighty = 0;  // do not grow
			c.fill = GridBagConstraints.NONE;  // do not expand
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 5, 0, 0);

			layout.setConstraints(x2Label, c);
			this.add(x2Label);
		}

		// x2 TextField
		x2TextField = new JTextField();
		x2TextField.setMinimumSize(new Dimension(60, 30));
		x2TextField.setColumns(8);

		if (x2 != null) {
			try {
				Float.valueOf(x2).floatValue();
				x2TextField.setText(x2);
			}
			catch (Exception ex) {
			}
		}

		c.gridx = col++;
		c.gridy = row;
		c.weightx = 0;  // do not grow
		c.weighty = 0;  // do not grow
		c.fill = GridBagConstraints.NONE;  // do not expand
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 5, 0, 0);

		layout.setConstraints(x2TextField, c);
		this.add(x2TextField);

		// x3 Label
		x3Label = new JLabel();

		// Both the third label and the third field depend on l3, so a value x3 given without a
		// label is never shown.
		if (l3 != null) {
			x3Label.setText(l3);

			c.gridx = col++;
			c.gridy = row;
			c.weightx = 0;  // do not grow
			c.weighty = 0;  // do not grow
			c.fill = GridBagConstraints.NONE;  // do not expand
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 5, 0, 0);

			layout.setConstraints(x3Label, c);
			this.add(x3Label);

			// x3 TextField
			x3TextField = new JTextField();
			x3TextField.setMinimumSize(new Dimension(60, 30));
			// The third field is narrower, 5 columns against 8 for the first two.
			x3TextField.setColumns(5);

			if (x3 != null) {
				try {
					Float.valueOf(x3).floatValue();
					x3TextField.setText(x3);
				}
				catch (Exception ex) {
				}
			}

			c.gridx = col++;
			c.gridy = row;
			c.weightx = 0;  // do not grow
			c.weighty = 0;  // do not grow
			c.fill = GridBagConstraints.NONE;  // do not expand
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 5, 0, 0);

			layout.setConstraints(x3TextField, c);
			this.add(x3TextField);
		}

	}

	/**
	 * Toggles only the text fields; the labels and the panel itself keep their state.
	 */
	public void setEnabled(boolean enabled) {
		this.x1TextField.setEnabled(enabled);
		this.x2TextField.setEnabled(enabled);
		if (this.x3TextField != null) {
			this.x3TextField.setEnabled(enabled);
		}
	}

	/**
	 * Each flag selects which fields receive the new state; unselected fields keep theirs, and a
	 * missing third field is skipped.
	 */
	public void setEnabled(boolean enabled, boolean useX1, boolean useX2, boolean useX3) {

		if (this.x1TextField != null && useX1) {
			this.x1TextField.setEnabled(enabled);
		}

		if (this.x2TextField != null && useX2) {
			this.x2TextField.setEnabled(enabled);
		}

		if (this.x3TextField != null && useX3) {
			this.x3TextField.setEnabled(enabled);
		}
	}

	public void setX1(float x1) {
		this.x1TextField.setText(Float.toString(x1));
	}

	public void setX2(float x2) {
		this.x2TextField.setText(Float.toString(x2));
	}

	/**
	 * Same precondition as getX3: only for panels built with a third label.
	 */
	public void setX3(float x3) {
		this.x3TextField.setText(Float.toString(x3));
	}

	/**
	 * Applies the color to every existing text field; labels are not colored.
	 */
	public void setBackgroundColor(Color color) {
		setBackgroundColor(color, true, true, true);
	}

	public void setBackgroundColor(Color color, boolean useX1, boolean useX2,
								   boolean useX3) {

		if (this.x1TextField != null && useX1) {
			this.x1TextField.setBackground(color);
		}

		if (this.x2TextField != null && useX2) {
			this.x2TextField.setBackground(color);
		}

		if (this.x3TextField != null && useX3) {
			this.x3TextField.setBackground(color);
		}
	}

	public void setForegroundColor(Color color) {
		setForegroundColor(color, true, true, true);
	}

	public void setForegroundColor(Color color, boolean useX1, boolean useX2,
								   boolean useX3) {

		if (this.x1TextField != null && useX1) {
			this.x1TextField.setForeground(color);
		}

		if (this.x2TextField != null && useX2) {
			this.x2TextField.setForeground(color);
		}

		if (this.x3TextField != null && useX3) {
			this.x3TextField.setForeground(color);
		}
	}

}
