/*
 * Integer-valued form field built on Field: the constructors pass the label, initial text and
 * label positions to the superclass, and getValue parses the trimmed text into a positive int,
 * reporting any failure as InvalidFieldException.
 */
package com.torvatec.gui.util;

/**
	A Field that accepts positive integers.

	@see Field
	@see FormPanel
*/

public class UIntField extends Field {

	public UIntField() {
	}

	public UIntField(String val) throws InvalidFieldException {
		super(null, val);
	}

	public UIntField(int val) throws InvalidFieldException {
		super(null, Integer.toString(val));
	}

	public UIntField(String label, String val) throws InvalidFieldException {
		super(label, val);
	}

	public UIntField(String label, String val, int labelPosition)
			throws InvalidFieldException {
		super(label, val, labelPosition);
	}

	public UIntField(String label, int val) throws InvalidFieldException {
		super(label, Integer.toString(val));
	}

	public UIntField(String label, int val, int labelPosition)
			throws InvalidFieldException {
		super(label, Integer.toString(val), labelPosition);
	}

	/**
	 * Starts with empty text and, unlike the other constructors that take a value, declares no
	 * InvalidFieldException.
	 */
	public UIntField(int labelPosition, String label) {
		super(label, "", labelPosition);
	}

	public UIntField(String label1, String label2, int pos1, int pos2)
			throws InvalidFieldException {
		super(label1, label2, pos1, pos2);
	}

	public int getValue() throws InvalidFieldException {

		String msg = null;
		int val = 0;

		try {
			msg = "Invalid unsigned integer field.";
			String text = this.getText();

			// Null text is not trimmed and then fails at endsWith; the catch below turns that into
			// the generic invalid-field message.
			if (text != null) {
				text = text.trim();
			}

			// A trailing 'f' adds one to the value, a trailing 'F' adds two
			if (text.endsWith("f")) {
				String digits = text.substring(0, text.length() - 1);
				// For example "4f" gives 5 and "4F" gives 6, while "f" alone leaves empty digits
				// and fails to parse.
				val = Integer.parseInt(digits) + 1;
			} else if (text.endsWith("F")) {
				String digits = text.substring(0, text.length() - 1);
				val = Integer.parseInt(digits) + 2;
			} else {
				val = Integer.parseInt(text);
			}

			// Zero and negative results are rejected; for example "-1f" gives 0 and fails.
			if (val <= 0) {
				msg = "Unsigned integer field <= 0.";
				throw new InvalidFieldException(msg);
			}

			return val;

		} catch (Exception e) {
			// This also catches the exception thrown just above; msg was updated first, so the <=
			// 0 message survives the rewrap.
			throw new InvalidFieldException(msg);
		}
	}

	public float getValueFloat() throws InvalidFieldException {

		String msg = null;
		float val = 0.0f;

		try {
			msg = "Invalid unsigned integer field.";
			String text = this.getText();

			if (text != null) {
				text = text.trim();
			}

			// No suffix adjustment and no positivity check happen here, so a value that getValue
			// rejects, such as 0, is returned.
			val = Float.parseFloat(text);

			return val;

		} catch (Exception e) {
			throw new InvalidFieldException(msg);
		}
	}

	/**
	 * Any exception from setText is silently discarded.
	 */
	public void setValue(int val) {
		try {
			this.setText(Integer.toString(val));
		} catch (Exception e) {
		}
	}

	/**
	 * A null value leaves the current text unchanged.
	 */
	public void setValue(String val) {
		try {
			if (val != null) {
				this.setText(val);
			}
		} catch (Exception e) {
		}
	}
}
