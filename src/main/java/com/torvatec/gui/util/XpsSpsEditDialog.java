/*
 * Builds and shows the small parameter dialogs for column and field edits: switch, copy, move and
 * clear columns, and fill or shift a field over a row range. Each public entry point passes a
 * style code to createDialog, which makes a ColumnTransferDialog, tags its OK button with an
 * action command for that style, and stacks a style-specific input pane above the dialog's action
 * panel. The input widgets are static fields of ColumnTransferDialog, so every dialog of a given
 * style reuses the same components, and text typed earlier is still there the next time. The
 * caller's listener reads those shared fields when OK fires, using the action command to tell the
 * operations apart.
 */
package com.torvatec.gui.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Holds only static helpers and style codes; the dialogs it shows are ColumnTransferDialog
 * instances, not instances of this class.
 */
public class XpsSpsEditDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Style codes that select both the OK action command and the center pane. The public factories
	 * only pass codes 2 to 7.
	 */
	public static final int INSERT_ROW = 0;
	public static final int DELETE_ROW = 1;
	public static final int SWITCH_COLS = 2;
	public static final int COPY_COLS = 3;
	public static final int MOVE_COLS = 4;
	public static final int CLEAN_COLS = 5;
	public static final int FILL_FIELD = 6;
	public static final int SHIFT_FIELD = 7;
	
	/**
	 * Each factory differs only in title and style code and returns the dialog after it has
	 * already been made visible.
	 */
	public static ColumnTransferDialog showSwitchColsDialog(
			JFrame parentComponent,
			ActionListener listener) {
		
		return createDialog(parentComponent, "Switch Column", listener, SWITCH_COLS);
	}
	
	public static ColumnTransferDialog showCopyColsDialog(
			JFrame parentComponent,
			ActionListener listener) {
		
		return createDialog(parentComponent, "Copy Column", listener, COPY_COLS);
	}
	
	public static ColumnTransferDialog showMoveColsDialog(
			JFrame parentComponent,
			ActionListener listener) {
		
		return createDialog(parentComponent, "Move Column", listener, MOVE_COLS);
	}
	
	public static ColumnTransferDialog showCleanColsDialog(
			JFrame parentComponent,
			ActionListener listener) {
		
		return createDialog(parentComponent, "Delete Column", listener, CLEAN_COLS);
	}
	
	/**
	 * The shift and fill variants discard the created dialog, so callers get results only through
	 * the listener and the shared static fields.
	 */
	public static void showShiftFieldsDialog(
			XpsSpsSegyFrame parentComponent,
			ActionListener listener) {
		
		createDialog(parentComponent, "Shift Value", listener, SHIFT_FIELD);
	}
	
	public static void showFillFieldsDialog(
			XpsSpsSegyFrame parentComponent,
			ActionListener listener) {
		
		createDialog(parentComponent, "Fill Field", listener, FILL_FIELD);
	}
	
	/**
	 * Builds the whole dialog in order: the OK command and listener first, then the style pane at
	 * grid row 0 and the action panel at row 1, then pack, center and show.
	 */
	private static ColumnTransferDialog createDialog(
			Frame parentComponent,
			String title,
			ActionListener listener,
			int style
			) throws HeadlessException {
		
		ColumnTransferDialog dialog = null;

		dialog = new ColumnTransferDialog(parentComponent, title, style, true);
		
		Container contentPane = dialog.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		int row = 0;
		int col = 0;

		ActionPanel actionPanel = dialog.getActionPanel();
		// The command string must be set before any click, because the listener dispatches on it
		// rather than on the dialog instance.
		setOkActionCmd(actionPanel, style);
		actionPanel.getOkButton().addActionListener(listener);
		
		// Copy and move get the same pane, so for those two styles the action command set above is
		// the only difference.
		JPanel aPane = createCenterPane(style);
		
		contentPane.setLayout(layout);
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		// Horizontal fill on both rows stretches the narrower component to the wider one's width,
		// keeping the buttons aligned with the inputs.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		// GridBagLayout stores a copy of the constraints, so reusing and changing c for the next
		// component does not affect this one.
		layout.setConstraints(aPane, c);
		contentPane.add(aPane);
		
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);
		
		
		dialog.setResizable(false);

		// pack must come before setLocationRelativeTo, since centering over the parent uses the
		// packed size.
		dialog.pack();

		dialog.setLocationRelativeTo(parentComponent);
		
		// Shown last, after layout and placement, so the dialog first appears at its final size
		// and position.
		dialog.setVisible(true);
		
		return dialog;
	}

	/**
	 * Maps each style code to the command string of the same name. Any other code leaves the
	 * button's command unchanged.
	 */
	private static void setOkActionCmd(ActionPanel actionPanel, int style) {
		switch (style) {
		case SWITCH_COLS:
			actionPanel.getOkButton().setActionCommand("SWITCH_COLS");
			break;
		case COPY_COLS:
			actionPanel.getOkButton().setActionCommand("COPY_COLS");
			break;
		case MOVE_COLS:
			actionPanel.getOkButton().setActionCommand("MOVE_COLS");
			break;
		case CLEAN_COLS:
			actionPanel.getOkButton().setActionCommand("CLEAN_COLS");
			break;
		case FILL_FIELD:
			actionPanel.getOkButton().setActionCommand("FILL_FIELD");
			break;
		case SHIFT_FIELD:
			actionPanel.getOkButton().setActionCommand("SHIFT_FIELD");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for a style code with no case, such as INSERT_ROW or DELETE_ROW.
	 */
	private static JPanel createCenterPane(int style) {
		JPanel pane = null;
		
		switch (style) {
		case SWITCH_COLS:
			pane = createSwitchPane();
			break;
		case COPY_COLS:
		case MOVE_COLS:
			pane = createCopyOrMovePane();
			break;
		case CLEAN_COLS:
			pane = createCleanPane();
			break;
		case FILL_FIELD:
			pane = createFillFiledPane();
			break;
		case SHIFT_FIELD:
			pane = createShiftFieldPane();
			break;
			default:
		}
		
		return pane;
	}
	
	/**
	 * Lays out two grid rows. Row 0 holds "Select Rows:", "From:", a field, "To:" and a field in
	 * columns 0 to 4. Row 1 holds "Shift offset:", the up and down radio buttons and the offset
	 * field in columns 0 to 3.
	 */
	private static JPanel createShiftFieldPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		JLabel label = new JLabel("Select Rows:", SwingConstants.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 10, 5, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("From:", SwingConstants.CENTER);
		c.gridx = ++col;
		layout.setConstraints(label, c);
		aPane.add(label);
	
		// Adding a shared static component moves it out of whatever panel held it from an earlier
		// dialog, because a Swing component can have only one parent.
		JTextField field = ColumnTransferDialog.shiftFromField1;
		c.gridx = ++col;
		c.insets = new Insets(5, 0, 5, 0);
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("To:", SwingConstants.CENTER);
		c.gridx = ++col;
		c.insets = new Insets(0, 5, 5, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		field = ColumnTransferDialog.shiftFromField2;
		c.gridx = ++col;
		c.insets = new Insets(5, 0, 5, 10);
		layout.setConstraints(field, c);
		aPane.add(field);

		// Starts the second row back at column 0. Anchor and fill carry over from the first row
		// because c is reused.
		label = new JLabel("Shift offset:", SwingConstants.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		c.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JRadioButton rb = ColumnTransferDialog.upRadioButton;
		c.gridx = ++col;
		layout.setConstraints(rb, c);
		aPane.add(rb);
		
		rb = ColumnTransferDialog.downRadioButton;
		c.gridx = ++col;
		layout.setConstraints(rb, c);
		aPane.add(rb);
		
		field = ColumnTransferDialog.shiftOffsetField;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		

		return aPane;
	}

	/**
	 * Builds a grid whose column 1 holds row numbers and column 2 holds values, with rows for
	 * start, increment and count. For example, the Start row sits at gridy 1, with fillField1
	 * under "Row" and fillField2 under "Value".
	 */
	private static JPanel createFillFiledPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		// An empty label fills column 0 of the header row so that "Row" and "Value" line up over
		// the field columns below.
		JLabel label = new JLabel("", SwingConstants.CENTER);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 10, 0, 10);
		c.anchor = GridBagConstraints.CENTER;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Row", SwingConstants.CENTER);
		c.gridx = ++col;
		layout.setConstraints(label, c);
		aPane.add(label);

		label = new JLabel("Value", SwingConstants.CENTER);
		c.gridx = ++col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Start:", SwingConstants.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		c.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field = ColumnTransferDialog.fillField1;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		field = ColumnTransferDialog.fillField2;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("Increment:", SwingConstants.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		field = ColumnTransferDialog.fillField3;
		// Resets the row increment to 1 every time a fill dialog is built, overwriting whatever
		// the shared field held before.
		field.setText("1");
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		field = ColumnTransferDialog.fillField4;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);

		label = new JLabel("Number Of Rows:", SwingConstants.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// Only the row column has a count field, so the last grid row has nothing in column 2.
		field = ColumnTransferDialog.fillField5;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);

		return aPane;
	}

	/**
	 * One label and one column field on a single row.
	 */
	private static JPanel createCleanPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		JLabel label = new JLabel("Column:", SwingConstants.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.cleanField;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		// The field uses BOTH fill so it takes the full cell height next to its label.
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		return aPane;
	}
	
	/**
	 * From and To fields in one row across columns 0 to 3. The same pane serves both copy and
	 * move.
	 */
	private static JPanel createCopyOrMovePane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		JLabel label = new JLabel("From:", SwingConstants.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.copyField1;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		label = new JLabel("To:", SwingConstants.LEFT);
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field2 = ColumnTransferDialog.copyField2;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(field2, c);
		aPane.add(field2);
		
		return aPane;
	}
	
	/**
	 * The "Columns:" label is followed by two fields side by side, naming the pair of columns to
	 * exchange.
	 */
	private static JPanel createSwitchPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		JLabel label = new JLabel("Columns:", SwingConstants.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.switchField1;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		JTextField field2 = ColumnTransferDialog.switchField2;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0.0;	// cannot be resized ;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(field2, c);
		aPane.add(field2);
		
		
		return aPane;
	}
	
}
