/*
 * Builds and shows the edit dialogs for a table of rows and columns. Each public method picks an
 * operation style. createDialog then builds a ColumnTransferDialog and gives its OK button an
 * action command string that matches the style. It attaches the caller's listener to that button
 * and places a style-specific input panel above the action panel. The input panels are made from
 * static text fields and radio buttons held by ColumnTransferDialog, so every dialog of a given
 * style reuses the same component instances, and text typed in one dialog is still there when that
 * style is opened again.
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.ActionPanel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class XpsSpsEdit {

	private static final long serialVersionUID = 1L;

	/**
	 * Operation styles passed to createDialog. Only SWITCH_COLS through SHIFT_FIELD have a case in
	 * setOkActionCmd and createCenterPane, so INSERT_ROW and DELETE_ROW get no panel and no
	 * command here.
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
	 * Returns the dialog after setVisible(true) has been called on it; pressing OK sends the
	 * listener an event whose command is SWITCH_COLS.
	 */
	public static ColumnTransferDialog showSwitchColsDialog(JFrame parentComponent, ActionListener listener) {
		return createDialog(parentComponent, "Switch Column", listener, SWITCH_COLS);
	}

	public static ColumnTransferDialog showCopyColsDialog(JFrame parentComponent, ActionListener listener) {
		return createDialog(parentComponent, "Copy Column", listener, COPY_COLS);
	}

	public static ColumnTransferDialog showMoveColsDialog(JFrame parentComponent, ActionListener listener) {
		return createDialog(parentComponent, "Move Column", listener, MOVE_COLS);
	}

	public static ColumnTransferDialog showCleanColsDialog(JFrame parentComponent, ActionListener listener) {
		return createDialog(parentComponent, "Delete Column", listener, CLEAN_COLS);
	}

	/**
	 * The shift and fill variants pass an XpsSpsBuildFrame as the owner Frame and discard the
	 * dialog that createDialog returns.
	 */
	public static void showShiftFieldsDialog(XpsSpsBuildFrame parentComponent, ActionListener listener) {
		createDialog(parentComponent, "Shift Value", listener, SHIFT_FIELD);
	}

	public static void showFillFieldsDialog(XpsSpsBuildFrame parentComponent, ActionListener listener) {
		createDialog(parentComponent, "Fill Field", listener, FILL_FIELD);
	}

	/**
	 * Sets the action command and attaches the listener before the dialog is shown. It calls pack
	 * only after both panels are added and resizing is switched off, so the fixed size fits their
	 * preferred sizes.
	 */
	private static ColumnTransferDialog createDialog(Frame parentComponent,
			String title, ActionListener listener, int style) throws HeadlessException {

		ColumnTransferDialog dialog = null;
		dialog = new ColumnTransferDialog(parentComponent, title, style, true);

		Container contentPane = dialog.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		
		ActionPanel actionPanel = dialog.getActionPanel();
		// The listener can tell the operations apart only by this string, because copy and move
		// build the same panel.
		setOkActionCmd(actionPanel, style);
		actionPanel.getOkButton().addActionListener(listener);
		
		JPanel aPane = createCenterPane(style);
		
		contentPane.setLayout(layout);
		
		int row = 0;
		int col = 0;
		
		// Row 0 holds the style-specific input panel and row 1 the action panel. Both weights stay
		// 0, so neither panel takes extra space.
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10,10,10,10);
		layout.setConstraints(aPane, c);
		contentPane.add(aPane);
		
		c.gridx = col;
		row++;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,10,10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);
		
		dialog.setResizable(false);
		dialog.pack();
		// Centres the dialog over the owner frame; this follows pack so that the final size is
		// already known.
		dialog.setLocationRelativeTo(parentComponent);
		dialog.setVisible(true);

		return dialog;
	}

	private static void setOkActionCmd(ActionPanel actionPanel, int style) {
		
		// A style with no case leaves the OK button's command as it was.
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
		}
		
	}

	private static JPanel createCenterPane(int style) {
		
		JPanel pane = null;
		
		// COPY_COLS and MOVE_COLS fall through to the same panel, so those two dialogs differ only
		// in title and action command. A style with no case returns null.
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
		}
		
		return pane;
	}
	
	/**
	 * Lays out two rows in a grid up to five columns wide. Row 0 holds the From and To row bounds,
	 * and row 1 holds the up and down radio buttons and the offset field.
	 */
	private static JPanel createShiftFieldPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		JLabel label = new JLabel("Select Rows:", JLabel.LEFT);
		
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("From:", JLabel.CENTER);
		c.gridx = ++col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// This is a shared static component. Adding it here moves it out of any panel an earlier
		// dialog built, since a Swing component has a single parent, and it keeps whatever text it
		// held.
		JTextField field = ColumnTransferDialog.shiftFromField1;
		c.gridx = ++col;
		c.insets = new Insets(5, 0, 5, 0);
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("To:", JLabel.CENTER);
		c.gridx = ++col;
		// The To label gets no top inset and a smaller left inset, which pulls it close to the
		// From field.
		c.insets = new Insets(0, 5, 5, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		field = ColumnTransferDialog.shiftFromField2;
		c.gridx = ++col;
		c.insets = new Insets(5, 0, 5, 10);
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("Shift offset:", JLabel.LEFT);
		// The column resets to 0 for the second row. c keeps fill HORIZONTAL and anchor SOUTH from
		// the first cell, and these insets apply to every remaining cell.
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		c.insets = new Insets(5, 10, 5, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// The up and down buttons sit in columns 1 and 2, under the From label and its field.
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
	 * Builds a grid with the headers Row and Value over columns 1 and 2, and the labels Start,
	 * Increment and Number Of Rows down column 0. For example, the Start row puts fillField1 under
	 * Row and fillField2 under Value.
	 */
	private static JPanel createFillFiledPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
		
		// The empty label fills the top-left cell so the Row and Value headers line up over
		// columns 1 and 2.
		JLabel label = new JLabel("", JLabel.CENTER);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		// The header row has no bottom inset, which keeps the headers close to the Start fields
		// below.
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Row", JLabel.CENTER);
		c.gridx = ++col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Value", JLabel.CENTER);
		c.gridx = ++col;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		label = new JLabel("Start:", JLabel.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		c.insets = new Insets(5, 10,5, 10);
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
		
		label = new JLabel("Increment:", JLabel.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		field = ColumnTransferDialog.fillField3;
		// Set to 1 every time a fill dialog is built, while the other fill fields keep their
		// earlier text.
		field.setText("1");
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		field = ColumnTransferDialog.fillField4;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		label = new JLabel("Number Of Rows:", JLabel.LEFT);
		col = 0;
		c.gridx = col;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		aPane.add(label);
		
		// Number Of Rows fills only the Row column; column 2 of this row stays empty.
		field = ColumnTransferDialog.fillField5;
		c.gridx = ++col;
		layout.setConstraints(field, c);
		aPane.add(field);
		
		return aPane;
	}

	/**
	 * Builds a single row with a Column label and cleanField. The field uses fill BOTH, so it
	 * takes the full height of its cell.
	 */
	private static JPanel createCleanPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
	
		JLabel label = new JLabel("Column:", JLabel.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.cleanField;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		return aPane;
	}

	/**
	 * Places a From label, copyField1, a To label and copyField2 in one row of four columns; both
	 * the copy and the move dialogs use this panel.
	 */
	private static JPanel createCopyOrMovePane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
	
		JLabel label = new JLabel("From:", JLabel.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.copyField1;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		label = new JLabel("To:", JLabel.LEFT);
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field2 = ColumnTransferDialog.copyField2;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(field2, c);
		aPane.add(field2);
		
		return aPane;
	}
	
	/**
	 * Places one Columns label followed by the two column fields, with no label between the
	 * fields.
	 */
	private static JPanel createSwitchPane() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel aPane = new JPanel();
		aPane.setLayout(layout);
	
		JLabel label = new JLabel("Columns:", JLabel.LEFT);
		int row = 0;
		int col = 0;
		
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(label, c);
		aPane.add(label);
		
		JTextField field1 = ColumnTransferDialog.switchField1;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(field1, c);
		aPane.add(field1);
		
		JTextField field2 = ColumnTransferDialog.switchField2;
		c.gridx = ++col;
		c.gridy = row;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.SOUTH;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(field2, c);
		aPane.add(field2);
		
		return aPane;
	}

}
