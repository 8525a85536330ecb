/*
 * A Swing dialog for column operations whose inputs live in static text fields and radio buttons,
 * shared by every instance and read by static getters. Each getter parses its fields, checks them
 * against the column range or the shift rules, and returns an array or a number. On bad input it
 * shows a message and returns null or -1. INSTANCE holds the newest dialog and is the parent of
 * those messages. Cancel, window closing and a passing validateInputData all close the dialog
 * through cancel().
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.ActionPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ColumnTransferDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Inclusive bounds used by validateParm and getCleanParm; they are public and not final, so
	 * changing them at runtime changes every range check.
	 */
	public static int COL_MIN = 1;

	public static int COL_MAX = 80;

	/**
	 * Exclusive upper limit for a downward shift in validateShiftParms. At 0 the down check passes
	 * only when the from value and from plus offset are both negative.
	 */
	public static int EACH_COL_LENGTH = 0;

	/**
	 * Set by each constructor to the newest dialog and used as the parent of every message dialog.
	 */
	public static ColumnTransferDialog INSTANCE = null;

	/**
	 * The fields are static, so text typed in one dialog is still there in the next one built, and
	 * the static getters read it without any instance.
	 */
	public static JTextField switchField1 = new JTextField(5);

	public static JTextField switchField2 = new JTextField(5);

	public static JTextField copyField1 = new JTextField(5);

	public static JTextField copyField2 = new JTextField(5);

	public static JTextField cleanField = new JTextField(5);

	/**
	 * The Up check uses shiftFromField1, the Down check uses shiftFromField2, and both use
	 * shiftOffsetField.
	 */
	public static JTextField shiftFromField1 = new JTextField(5);
	public static JTextField shiftFromField2 = new JTextField(5);
	public static JTextField shiftOffsetField = new JTextField(5);
	public static JRadioButton upRadioButton = new JRadioButton("Up");
	public static JRadioButton downRadioButton = new JRadioButton("Down");

	public static JTextField fillField1 = new JTextField(5);
	public static JTextField fillField2 = new JTextField(5);
	public static JTextField fillField3 = new JTextField(5);
	public static JTextField fillField4 = new JTextField(5);
	public static JTextField fillField5 = new JTextField(5);

	public static final int INSERT_ROW = 0;

	public static final int DELETE_ROW = 0;

	public static final int SWITCH_COLS = 0;

	public static final int COPY_COLS = 0;

	public static final int MOVE_COLS = 0;

	public static final int CLEAN_COLS = 0;

	protected ActionPanel actionPanel = null;

	private boolean apply = false;

	public ColumnTransferDialog(Frame parentComponent, String type,
			int transferType, boolean modal) {
		super(parentComponent, type, modal);

		// Each construction puts the shared buttons in a new group and resets the selection to Up.
		ButtonGroup bg = new ButtonGroup();
		bg.add(upRadioButton);
		bg.add(downRadioButton);
		upRadioButton.setSelected(true);

		actionPanel = new ActionPanel();

		ActionListener cancel = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener(cancel);

		ActionListener apply = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
			}
		};
		actionPanel.getOkButton().addActionListener(apply);

		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		INSTANCE = this;

		// Closing the window goes through cancel(), the same as the Cancel button.
		WindowListener exitListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		};
		addWindowListener(exitListener);
	}


	/**
	 * Types 2 to 4 check the copy fields, 5 calls validatetParms, 6 closes with no check and 7
	 * checks the shift fields; any other code does nothing. A failed check shows a message and
	 * leaves the dialog open. Text that is not an integer throws NumberFormatException out of this
	 * method, since nothing here catches it.
	 */
	protected void validateInputData(int transferType) {
		int p1 = -1;
		int p2 = -1;
		switch (transferType) {
		case 2:
			p1 = Integer.parseInt(ColumnTransferDialog.copyField1.getText());
			p2 = Integer.parseInt(ColumnTransferDialog.copyField2.getText());
			if (!validateParm(p1, p2)) {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
				return;
			}
			cancel();
			break;
		case 3:
			p1 = Integer.parseInt(ColumnTransferDialog.copyField1.getText());
			p2 = Integer.parseInt(ColumnTransferDialog.copyField2.getText());
			if (!validateParm(p1, p2)) {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
				return;
			}
			cancel();
			break;
		case 4:
			p1 = Integer.parseInt(ColumnTransferDialog.copyField1.getText());
			p2 = Integer.parseInt(ColumnTransferDialog.copyField2.getText());
			if (!validateParm(p1, p2)) {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
				return;
			}
			cancel();
			break;
		case 5:
			if (!validatetParms()) {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
				return;
			}
			cancel();
			break;
		case 6:
			cancel();
			break;
		case 7:
			if (!validateShiftParms()) {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
				return;
			}
			cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true, so type 5 in validateInputData always closes the dialog.
	 */
	private boolean validatetParms() {
		return true;
	}

	/**
	 * Hides and then disposes the dialog; the apply flag is left as it is.
	 */
	protected void cancel() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Marks the dialog as applied; callers read this through isApply.
	 */
	protected void setFlag() {
		this.apply = true;
	}

	/**
	 * For example, "3" and "80" give {3, 80}, "0" shows the range message and non-numeric text
	 * shows the integer message. Both failures return null, so callers can tell them apart only by
	 * the message shown.
	 */
	public static int[] getSwitchParm() {
		try {
			int p1 = Integer.parseInt(ColumnTransferDialog.switchField1
					.getText());
			int p2 = Integer.parseInt(ColumnTransferDialog.switchField2
					.getText());
			if (validateParm(p1, p2)) {
				return new int[] { p1, p2 };
			} else {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(INSTANCE,
					"The inputField should be interger.");
			return null;
		}

		return null;
	}

	public static int[] getCopyParm() {
		try {
			int p1 = Integer.parseInt(ColumnTransferDialog.copyField1.getText());
			int p2 = Integer.parseInt(ColumnTransferDialog.copyField2.getText());
			if (validateParm(p1, p2)) {
				return new int[] {
						Integer.parseInt(ColumnTransferDialog.copyField1
								.getText()),
						Integer.parseInt(ColumnTransferDialog.copyField2
								.getText()) };
			} else {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(INSTANCE,
					"The inputField should be interger.");
			return null;
		}

		return null;
	}

	/**
	 * Reads the same copy fields as getCopyParm and returns the same result, so copy and move
	 * share their inputs.
	 */
	public static int[] getMoveParm() {
		try {
			int p1 = Integer.parseInt(ColumnTransferDialog.copyField1.getText());
			int p2 = Integer.parseInt(ColumnTransferDialog.copyField2.getText());
			if (validateParm(p1, p2)) {
				return new int[] {
						Integer.parseInt(ColumnTransferDialog.copyField1
								.getText()),
						Integer.parseInt(ColumnTransferDialog.copyField2
								.getText()) };
			} else {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(INSTANCE,
					"The inputField should be interger.");
			return null;
		}

		return null;
	}

	/**
	 * -1 marks failure. It can't be a valid result while COL_MIN stays above -1.
	 */
	public static int getCleanParm() {
		try {
			int clean = Integer.parseInt(ColumnTransferDialog.cleanField
					.getText());
			// Upper bound is inclusive here. With 1 and 80, 80 passes, as in validateParm.
			if (clean >= COL_MIN && clean <= COL_MAX) {
				return clean;
			} else {
				clean = -1;
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(INSTANCE,
					"The inputField should be interger.");
			return -1;
		}

		return -1;
	}

	/**
	 * Returns {Boolean up, from1, from2, offset}, all boxed. validateShiftParms parses only the
	 * chosen direction's fields, but the array parses all three, so any of them holding
	 * non-numeric text ends in the catch and returns null.
	 */
	public static Object[] getShiftFieldParm() {
		try {
			if (validateShiftParms()) {
				return new Object[] {
						upRadioButton.isSelected(),
						Integer.parseInt(ColumnTransferDialog.shiftFromField1
								.getText()),
						Integer.parseInt(ColumnTransferDialog.shiftFromField2
								.getText()),
						Integer.parseInt(ColumnTransferDialog.shiftOffsetField
								.getText()) };
			} else {
				JOptionPane.showMessageDialog(INSTANCE,
						"The parameters are out of range, please check.");
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(INSTANCE,
					"The inputField should be interger.");
			return null;
		}

		return null;
	}

	/**
	 * Up passes when from1 is greater than offset: 5 and 3 pass, 3 and 3 fail. Down passes when
	 * from2 and from2 plus offset are both below EACH_COL_LENGTH: with length 10, from2 4 and
	 * offset 5 give 9 and pass, while offset 6 gives 10 and fails. With no button selected the
	 * result is false, and parse errors propagate to the caller.
	 */
	private static boolean validateShiftParms() {
		if (upRadioButton.isSelected()) {
			if (Integer.parseInt(shiftFromField1.getText())
					> Integer.parseInt(shiftOffsetField.getText())) {
				return true;
			}
		}
		if (downRadioButton.isSelected()) {
			if (Integer.parseInt(shiftFromField2.getText()) < EACH_COL_LENGTH
					&& (Integer.parseInt(shiftOffsetField.getText()) + Integer
							.parseInt(shiftFromField2.getText())) < EACH_COL_LENGTH) {
				return true;
			}
		}

		return false;
	}

	public boolean isApply() {
		return apply;
	}

	public void setApply(boolean apply) {
		this.apply = apply;
	}

	/**
	 * Both ends are inclusive: (1, 80) passes, (0, 5) and (5, 81) fail.
	 */
	public static boolean validateParm(int p1, int p2) {
		if (p1 >= COL_MIN && (p1 <= COL_MAX) && p2 >= COL_MIN
				&& (p2 <= COL_MAX)) {
			return true;
		} else {
			return false;
		}
	}

	public ActionPanel getActionPanel() {
		return actionPanel;
	}

	public void setActionPanel(ActionPanel actionPanel) {
		this.actionPanel = actionPanel;
	}

	/**
	 * No range check. Positions 0 to 2 and 4 are Integers and position 3 is a Float. Any parse
	 * failure, the float field included, shows the integer message and returns null.
	 */
	public static Object[] getFillFieldParm() {
		try {
			return new Object[] {
					Integer.parseInt(ColumnTransferDialog.fillField1.getText()),
					Integer.parseInt(ColumnTransferDialog.fillField2.getText()),
					Integer.parseInt(ColumnTransferDialog.fillField3.getText()),
					Float.parseFloat(ColumnTransferDialog.fillField4.getText()),
					Integer.parseInt(ColumnTransferDialog.fillField5.getText()) };
		} catch (Exception e) {
			JOptionPane.showMessageDialog(INSTANCE,
					"The inputField should be interger.");
			return null;
		}
	}
}
