/*
 * Modal find box for one column of a GeomTable: the trimmed query is matched against that column's
 * string cells, scanning forward or backward from the last hit with optional wrapping, and a match
 * is passed to table.highLightRow. The last hit is kept in row, so pressing Find again continues
 * from it. Direction, whole-string and wrap choices are written to static flags on each search and
 * read back by setFlag, so they carry over to later dialogs.
 */
package com.torvatec.geom;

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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindDialog extends JDialog {

	private GeomTable table;
	/**
	 * Column being searched; it also picks the header shown in the title.
	 */
	private int index;
	/**
	 * Row of the last match; it is -1 before the first hit, so a forward search starts at row 0.
	 */
	private int row;

	private JTextField findTextField;
	private JRadioButton previousBtn;
	private JRadioButton nextBtn;
	private JCheckBox wholeBtn;
	private JCheckBox wrapBtn;

	/**
	 * 1 means forward and 2 backward; being static, the value is shared by every dialog.
	 */
	private static int direcFlag = 1;
	private static int wholeFlag = 0;
	private static int wrapFlag = 0;

	public FindDialog(Frame frame, GeomTable table, int index) {
		super(frame, true);
		setTitle("Find - " + table.headers[index]);

		this.table = table;
		this.index = index;

		init();
		row = -1;
		// Must run after init, which creates the buttons it sets.
		setFlag();

		WindowListener listener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(listener);
	}

	private void setFlag() {
		nextBtn.setSelected(direcFlag == 1);
		previousBtn.setSelected(direcFlag == 2);
		wholeBtn.setSelected(wholeFlag == 1);
		wrapBtn.setSelected(wrapFlag == 1);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(contentLayout);

		// Grid rows: Find field on 0, direction on 1, check boxes on 2, Find button on 3; "gridy =
		// row++" uses the current row and then moves on.
		int row = 0;

		JLabel label = new JLabel("Find:");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(label, constraints);
		contentPane.add(label);

		findTextField = new JTextField(18);
		constraints.gridx = 1;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		// gridwidth carries over in the shared constraints, so it is set back to 1 for the next
		// label and widened to 3 for the button.
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(findTextField, constraints);
		contentPane.add(findTextField);

		label = new JLabel("Direction:");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(label, constraints);
		contentPane.add(label);

		nextBtn = new JRadioButton("Forward");
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(nextBtn, constraints);
		contentPane.add(nextBtn);
		previousBtn = new JRadioButton("Backward");
		constraints.gridx = 2;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(previousBtn, constraints);
		contentPane.add(previousBtn);
		ButtonGroup group = new ButtonGroup();
		group.add(previousBtn);
		group.add(nextBtn);

		wholeBtn = new JCheckBox("Whole String");
		constraints.gridx = 1;
		constraints.gridy = row;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(wholeBtn, constraints);
		contentPane.add(wholeBtn);
		wrapBtn = new JCheckBox("Wrap Search");
		constraints.gridx = 2;
		constraints.gridy = row++;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(wrapBtn, constraints);
		contentPane.add(wrapBtn);

		JButton applyButton = new JButton("Find");
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0.0f;
		constraints.weighty = 0.0f;
		constraints.gridwidth = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(20, 10, 0, 10);
		contentLayout.setConstraints(applyButton, constraints);
		contentPane.add(applyButton);

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				find();
			}
		};
		applyButton.addActionListener(listener);

	}

	private void close() {
		findTextField = null;
		previousBtn = null;
		nextBtn = null;
		setVisible(false);
		dispose();
	}

	private void find() {
		if (table.tableData == null) {
			return;
		}

		String data = findTextField.getText();
		if (data != null) {
			data = data.trim();
		}
		// A blank query returns without searching or showing a message.
		if (data.length() == 0) {
			data = null;
		}
		if (data == null) {
			return;
		}

		boolean whole = wholeBtn.isSelected();
		boolean wrap = wrapBtn.isSelected();
		// Flags are saved before searching, so the choices persist even when nothing is found.
		wholeFlag = whole ? 1 : 0;
		wrapFlag = wrap ? 1 : 0;
		boolean find = false;

		String str;

		if (nextBtn.isSelected()) {
			// The forward scan starts just after the last hit and stops at the end of the data or
			// at the first null cell.
			direcFlag = 1;
			// begin search
			for (int i = row + 1; i < table.nSample
					&& table.tableData[i][index] != null; i++) {
				str = table.tableData[i][index].trim();
				// Whole-string mode is a case-insensitive equality on trimmed text; otherwise it
				// is a case-sensitive substring test, so "ab" finds "xaby" but not "XABY".
				if (whole) {
					if (data.compareToIgnoreCase(str) == 0) {
						find = true;
						row = i;
						break;
					}
				} else {
					if (str.contains(data)) {
						find = true;
						row = i;
						break;
					}
				}
			}

			// Wrapping restarts at row 0 and can return the same row again when it is the only
			// match.
			if (!find && wrap) {
				for (int i = 0; i < table.nSample
						&& table.tableData[i][index] != null; i++) {
					str = table.tableData[i][index].trim();
					if (whole) {
						if (data.compareToIgnoreCase(str) == 0) {
							find = true;
							row = i;
							break;
						}
					} else {
						if (str.contains(data)) {
							find = true;
							row = i;
							break;
						}
					}
				}
			}
		} // end if
		else if (previousBtn.isSelected()) {
			direcFlag = 2;

			// From row -1 (no hit yet) this loop starts at -2 and does not run, so only the wrap
			// pass can find anything.
			for (int i = row - 1; i >= 0 && table.tableData[i][index] != null; i--) {
				str = table.tableData[i][index].trim();
				if (whole) {
					if (data.compareToIgnoreCase(str) == 0) {
						find = true;
						row = i;
						break;
					}
				} else {
					if (str.contains(data)) {
						find = true;
						row = i;
						break;
					}
				}
			}

			if (!find && wrap) {
				// The backward wrap starts at the last row and ends at once if that cell is null.
				for (int i = table.nSample - 1; i >= 0
						&& table.tableData[i][index] != null; i--) {
					str = table.tableData[i][index].trim();
					if (whole) {
						if (data.compareToIgnoreCase(str) == 0) {
							find = true;
							row = i;
							break;
						}
					} else {
						if (str.contains(data)) {
							find = true;
							row = i;
							break;
						}
					}
				}
			}
		} // end if

		// On failure row keeps the previous hit, so the next search resumes from there.
		if (find) {
			displayRow(row, index);
		} else {
			String err = "\"" + data + "\" Not Found.";
			JOptionPane.showMessageDialog(this, err, "Info",
					JOptionPane.INFORMATION_MESSAGE);
		}

	}

	private void displayRow(int iRow, int iCol) {
		table.highLightRow(iRow);
	}

}
