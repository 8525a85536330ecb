/*
 * Collects a one-based file index and a decimal shift amount for a StaticsDoc, above rows that
 * show each file's color swatch and current shift. The constructor builds those rows from the
 * doc's file, color and shift vectors, then adds the index and amount fields and an Apply/Close
 * panel. Apply runs isComplete, which parses both fields through getIndex and getShift. On success
 * it clears isClose and hides the dialog; otherwise it shows the parse error and stays open. Close
 * and the window's close box both go through cancel, which sets isClose, so a caller checks
 * getClose before trusting getIndex and getShift.
 */
package com.torvatec.tomoplus.statics;

import com.torvatec.gui.util.Complete;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.LicenseMgr;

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

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class ShiftDialog extends Dialog implements Complete {
	private StaticsDoc doc;
	private Field h1Field;
	private Field iField;
	/**
	 * True after cancel and false after a successful Apply, so callers can tell the two endings
	 * apart.
	 */
	private boolean isClose;

	public ShiftDialog(Frame parent, StaticsDoc doc) {
		super(parent, true);
		this.doc = doc;
		setTitle("Set Shift Amount");
		init();
		// Closing the window counts as Close, so getClose reports true on this path too.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	public static ShiftDialog createDialog(Frame parent, StaticsDoc doc) {
		ShiftDialog d = new ShiftDialog(parent, doc);
		d.pack();
		WindowUtil.showCentered(d);
		return d;
	}

	public void dispose() {
		super.dispose();
	}

	private void init() {
		LicenseMgr.validateLicense();
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;
		JLabel label;
		// colorVector and shiftVector are read at the same positions as fileVector, so each must
		// hold at least fileVector.size() elements or elementAt throws.
		int size = doc.fileVector.size();
		// Row numbers start at 1 to match the range getIndex accepts, and element i-1 backs row i.
		for (int i = 1; i <= size; i++) {
			Color color = (Color) doc.colorVector.elementAt(i - 1);
			float f = ((Float) doc.shiftVector.elementAt(i - 1)).floatValue();
			// The blank text only gives the disabled button its width, so it shows as a flat
			// swatch of the file's color.
			JButton button = new JButton("                         ");
			button.setBackground(color);
			button.setForeground(Color.black);
			button.setBorder(new EmptyBorder(0, 0, 0, 0));
			button.setEnabled(false);
			c.gridx = 0;
			c.gridy = row;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(button, c);
			contentPane.add(button);
			label = new JLabel("" + i + "   ( " + f + " )");
			label.setForeground(color);
			label.setBorder(new EmptyBorder(0, 0, 0, 0));
			c.gridx = 0;
			// The label shares the swatch's cell, and row advances only here, so both land on one
			// line; the 80-pixel left inset pushes the label past the swatch. For file 2 with
			// shift 1.5 the label reads 2   ( 1.5 ).
			c.gridy = row++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 80, 0, 0);
			layout.setConstraints(label, c);
			contentPane.add(label);
		}
		iField = new Field("Shift Index:     ", null, Field.LEFT);
		iField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(iField, c);
		contentPane.add(iField);
		h1Field = new Field("Shift Amount:    ", null, Field.LEFT);
		h1Field.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(h1Field, c);
		contentPane.add(h1Field);
		ActionPanel actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(actionPanel, c);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
		actionPanel.getApplyButton().addActionListener(l);
		contentPane.add(actionPanel);
		invalidate();
		validate();
		repaint();
	}

	public void cancel() {
		isClose = true;
		close();
	}

	public boolean getClose() {
		return isClose;
	}

	/**
	 * Runs the inherited completeness test first, then parses both fields only to validate them.
	 * The first InvalidFieldException's message becomes the reason that ok() displays.
	 */
	public boolean isComplete() {
		if (!super.isComplete())
			return false;
		completeChecked = true;
		try {
			getIndex();
			getShift();
		} catch (InvalidFieldException ife) {
			incompleteReason = ife.getMessage();
			return false;
		}
		return true;
	}

	private void ok() {
		if (!isComplete()) {
			JOptionPane.showMessageDialog(this, getIncompleteReason(), "Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			isClose = false;
			// The dialog is hidden rather than disposed, so the caller can still read both fields
			// afterwards.
			setVisible(false);
		}
	}

	public float getShift() throws InvalidFieldException {
		String text = h1Field.getText();
		float val = 0;
		try {
			// Float.valueOf accepts forms such as -2.5, 1e-3 and NaN; anything else, including an
			// empty field, becomes an InvalidFieldException.
			val = Float.valueOf(text).floatValue();
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(
					"The shift amount must be a decimal number.");
		}
		return val;
	}

	public int getIndex() throws InvalidFieldException {
		String text = iField.getText();
		int val = 0;
		try {
			// Accepts 1 through fileVector.size(): with three files, 2 passes while 0 and 4 fail
			// the range check. The range exception is not a NumberFormatException, so it passes
			// the catch below unchanged.
			val = Integer.valueOf(text);
			if (val > doc.fileVector.size() || val <= 0) {
				throw new InvalidFieldException("The index is not in the range.");
			}
		} catch (NumberFormatException nfe) {
			throw new InvalidFieldException(
					"The index must be a integer number.");
		}
		return val;
	}

	/**
	 * Apply sits in column 0 and Close in column 2 with a 10-pixel gap, and the owning dialog
	 * attaches their listeners through the getters.
	 */
	class ActionPanel extends JPanel {
		private JButton applyButton;
		private JButton cancelButton;

		public ActionPanel() {
			init();
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			applyButton = new JButton("Apply");
			applyButton.setMnemonic('A');
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(applyButton, c);
			add(applyButton);
			cancelButton = new JButton("Close");
			cancelButton.setMnemonic('C');
			c.gridx = 2;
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

		public JButton getApplyButton() {
			return applyButton;
		}
	}
}
