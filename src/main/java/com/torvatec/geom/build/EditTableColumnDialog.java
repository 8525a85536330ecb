/*
 * Rewrites one column of a GeomTable, row by row, from a two-operand arithmetic expression chosen
 * in a non-modal Swing dialog. Each operand is either a table column or a typed constant, and the
 * result goes to an editable output column. Apply validates the choices with getInputData and maps
 * column names to header indexes with getTraceField. It then calls runTask, which calls doJobs to
 * compute each row and write the text into the shared tableData and through table.setValueAt.
 * After a successful run the table is marked dirty and the save button of GeomButtons is enabled;
 * close clears the field references, so the dialog is single-use.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.geom.GeomButtons;
import com.torvatec.geom.GeomTable;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * EditTableColumnDialog, edit a column of a table using arithmetic.
 */
public class EditTableColumnDialog extends JDialog implements ActionListener {

	/**
	 * The table being edited; its headers, editables, types, tableData and nSample are read
	 * directly, and close sets it to null.
	 */
	private GeomTable table;
	/**
	 * Only its saveButton is touched, enabled after a successful edit.
	 */
	private GeomButtons geomButtons;
	private StatusBar statusBar;

	/**
	 * When checked, the matching operand is a constant typed in the text field; otherwise it is
	 * the column picked in the combo box.
	 */
	private JCheckBox operand1Type, operand2Type;
	private JTextField operand1Text, operand2Text;
	/**
	 * Every box starts with no selection, so Apply reports an error until each one is chosen.
	 */
	private JComboBox operand1Box, operand2Box, outputBox, operatorBox;
	private JButton applyButton;

	public EditTableColumnDialog(Frame frame, GeomTable table,
		GeomButtons geomButtons) {

		// false makes the dialog non-modal, so the owner frame stays usable while it is open.
		super(frame, false);
		setResizable(true);

		this.table = table;
		this.geomButtons = geomButtons;
		// The title depends only on table.flag: 3, 4 and 5 get the shot, receiver and trace
		// titles, and any other value gets the generic one.
		if (table.flag == 3) {
			setTitle("Edit Shot Table Column");
		} else if (table.flag == 4) {
			setTitle("Edit Receiver Table Column");
		} else if (table.flag == 5) {
			setTitle("Edit Trace Table Column");
		} else {
			setTitle("Edit Table Column");
		}

		init();
		// Closing from the window frame goes through close, so the fields are cleared the same way
		// as with the Close button or Exit.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
	}

	/**
	 * Init.
	 */
	private void init() {
		addMenu();

		Container contentPane = getContentPane();
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(contentLayout);
		JPanel panel;
		int row = 0;

		// The input panel, action panel and status bar stack in grid rows 0, 1 and 2, because each
		// post-increment of row advances gridy.
		panel = getInput();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		contentLayout.setConstraints(panel, c);
		contentPane.add(panel);

		panel = getActionPanel();
		c.gridy = row++;
		contentLayout.setConstraints(panel, c);
		contentPane.add(panel);

		statusBar = new StatusBar();
		c.gridy = row++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		contentLayout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		// Syncs the controls with the unchecked boxes at start: text fields disabled, combo boxes
		// enabled.
		setButtonEnabled();
	}

	/**
	 * Add menu.
	 */
	private void addMenu() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);

		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);

		JMenuItem loadItem = new JMenuItem("Load Parameters");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				load();
			}
		};
		loadItem.addActionListener(l);

		JMenuItem saveItem = new JMenuItem("Save Parameters");
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		};
		saveItem.addActionListener(l);

		JMenuItem exitItem = new JMenuItem("Exit");
		fileMenu.add(exitItem);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		exitItem.addActionListener(l);
	}

	/**
	 * Builds the Math panel as a two-column grid, with labels in column 0 and a left-aligned flow
	 * panel of controls in column 1, one row each for operand 1, operator, operand 2 and output.
	 */
	private JPanel getInput() {
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(), "Math",
			TitledBorder.CENTER, TitledBorder.TOP, new Font("Times",
				Font.PLAIN, 12), Color.black));
		GridBagLayout contentLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(contentLayout);

		JLabel label = new JLabel("Operand1 :");
		operand1Text = new JTextField(8);
		operand1Type = new JCheckBox("Constant");
		operand1Box = new JComboBox();
		// Mode 1 lists every header, so either operand may read any column.
		setBoxData(operand1Box, 1);
		operand1Box.setSelectedIndex(-1);

		JPanel panel0 = new JPanel();
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel0.add(operand1Box);
		panel0.add(operand1Text);
		panel0.add(operand1Type);

		int row = 0;

		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		contentLayout.setConstraints(label, c);
		panel.add(label);

		c.gridx = 1;
		c.gridy = row++;
		contentLayout.setConstraints(panel0, c);
		panel.add(panel0);

		label = new JLabel("Operator :");
		operatorBox = new JComboBox();
		// The items are padded for display; getInputData trims them, so apply compares against
		// "+", "-", "x", "/" and "%".
		operatorBox.addItem("  +  ");
		operatorBox.addItem("  -  ");
		operatorBox.addItem("  x  ");
		operatorBox.addItem("  /  ");
		operatorBox.addItem("  %  ");
		operatorBox.setSelectedIndex(-1);

		panel0 = new JPanel();
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel0.add(operatorBox);

		c.gridx = 0;
		c.gridy = row;
		contentLayout.setConstraints(label, c);
		panel.add(label);

		c.gridx = 1;
		c.gridy = row++;
		contentLayout.setConstraints(panel0, c);
		panel.add(panel0);

		label = new JLabel("Operand2 :");
		operand2Text = new JTextField(8);
		operand2Type = new JCheckBox("Constant");
		operand2Box = new JComboBox();
		setBoxData(operand2Box, 1);
		operand2Box.setSelectedIndex(-1);

		panel0 = new JPanel();
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel0.add(operand2Box);
		panel0.add(operand2Text);
		panel0.add(operand2Type);

		c.gridx = 0;
		c.gridy = row;
		contentLayout.setConstraints(label, c);
		panel.add(label);

		c.gridx = 1;
		c.gridy = row++;
		contentLayout.setConstraints(panel0, c);
		panel.add(panel0);

		label = new JLabel("Output :");
		outputBox = new JComboBox();
		// Mode 2 lists only editable columns, so the result can only be written to one of those.
		setBoxData(outputBox, 2);
		outputBox.setSelectedIndex(-1);

		panel0 = new JPanel();
		panel0.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel0.add(outputBox);

		c.gridx = 0;
		c.gridy = row;
		contentLayout.setConstraints(label, c);
		panel.add(label);

		c.gridx = 1;
		c.gridy = row++;
		contentLayout.setConstraints(panel0, c);
		panel.add(panel0);

		// The checkboxes send these commands to actionPerformed, which swaps between the text
		// field and the combo box.
		operand1Type.setActionCommand("Constant Operand1");
		operand1Type.addActionListener(this);
		operand2Type.setActionCommand("Constant Operand2");
		operand2Type.addActionListener(this);

		return panel;
	}

	/**
	 * Set box data.
	 */
	private void setBoxData(JComboBox box, int in1out2) {
		// In mode 2 only headers whose editables flag is true are added, so a box index can differ
		// from the column index; apply therefore resolves the selection by name through
		// getTraceField.
		String[] names = table.headers;
		boolean[] editables = table.editables;
		int n = names.length;
		for (int i = 0; i < n; i++) {
			if (in1out2 == 2) {
				if (editables[i]) {
					box.addItem(names[i]);
				}
			} else {
				box.addItem(names[i]);
			}
		}
	}

	/**
	 * Set Button Enabled.
	 */
	private void setButtonEnabled() {
		// Each operand row is toggled on its own: a checked box enables the text field and
		// disables the combo box.
		boolean ok1 = operand1Type.isSelected();
		boolean ok2 = operand2Type.isSelected();
		operand1Text.setEnabled(ok1);
		operand2Text.setEnabled(ok2);
		operand1Box.setEnabled(!ok1);
		operand2Box.setEnabled(!ok2);
	}
	
	private JPanel getActionPanel() {
		applyButton = new JButton("Apply");
		applyButton.addActionListener(this);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(this);

		JPanel actionPanel = new JPanel();
		actionPanel.add(applyButton);
		actionPanel.add(closeButton);

		return actionPanel;
	}

	/**
	 * ActionPerformed.
	 */
	public void actionPerformed(ActionEvent event) {
		// Commands are trimmed, then matched exactly; the buttons send their labels "Apply" and
		// "Close" as commands.
		String msg = event.getActionCommand().trim();
		if (msg.compareTo("Apply") == 0) {
			apply(null);

		} else if (msg.compareTo("Close") == 0) {
			close();

		} else if (msg.compareTo("Constant Operand1") == 0) {
			setButtonEnabled();

		} else if (msg.compareTo("Constant Operand2") == 0) {
			setButtonEnabled();
		}
	}

	/**
	 * Get input data.
	 */
	private String getInputData(JComboBox comboBox, JTextField textField,
		JCheckBox checkBox) {

		// ok stays false when textField or checkBox is null, so the operator and output are always
		// read from their combo boxes.
		boolean ok = false;
		if (textField != null && checkBox != null) {
			ok = checkBox.isSelected();
		}
		if (ok) {
			try {
				String str = textField.getText();
				// The parse only validates the text: the trimmed string is returned, so "  2.5 "
				// yields "2.5", while "abc" or blank text yields null.
				Float.parseFloat(str.trim());
				return str.trim();
			} catch (Exception e) {
				return null;
			}
		} else {
			// With no selection this returns null, which apply reports as invalid.
			Object object = comboBox.getSelectedItem();
			if (object == null) {
				return null;
			}
			return ((String) object).trim();
		}
	}

	/**
	 * Apply.
	 */
	private void apply(String fileName) {
		String err = "";

		if (table.tableModel == null) {
			err = "Table is not valid, close wimdow.";
			JOptionPane.showMessageDialog(this, err, "Error",
				JOptionPane.ERROR_MESSAGE);

			return;
		}

		String operand1 = getInputData(operand1Box, operand1Text,
			operand1Type);
		String operand2 = getInputData(operand2Box, operand2Text,
			operand2Type);
		String operator = getInputData(operatorBox, null, null);
		String output = getInputData(outputBox, null, null);

		if (operand1 == null) {
			err += "Operand1 is not valid.\n";
		}
		if (operand2 == null) {
			err += "Operand2 is not valid.\n";
		}
		if (operator == null) {
			err += "Operator is not valid.\n";
		}
		if (output == null) {
			err += "Output is not valid.\n";
		}
		// Each message appended above is longer than one character, so this holds when at least
		// one input is invalid and all problems are shown together.
		if (err.length() > 1) {
			JOptionPane.showMessageDialog(this, err, "Error",
				JOptionPane.ERROR_MESSAGE);

			return;
		}

		int op = 0; // 1 : add, 2 : subtract, 3 : multiply, 4 : divide, 5 :
					// mod
		if (operator.compareTo("+") == 0) {
			op = 1;
		} else if (operator.compareTo("-") == 0) {
			op = 2;
		} else if (operator.compareTo("x") == 0) {
			op = 3;
		} else if (operator.compareTo("/") == 0) {
			op = 4;
		} else if (operator.compareTo("%") == 0) {
			op = 5;
		}

		// A constant operand normally matches no header and gets -1, which doJobs reads as "take
		// the value from the text field". The output always comes from a header, so op3 is a real
		// column index.
		int op1 = getTraceField(operand1);
		int op2 = getTraceField(operand2);
		int op3 = getTraceField(output);

		runTask(op1, op2, op3, op);
	}

	/**
	 * Close.
	 */
	private void close() {
		// After these are nulled, a later apply or setButtonEnabled on this instance would fail,
		// so the dialog is not reused once closed.
		table = null;
		statusBar = null;

		operand1Type = null;
		operand2Type = null;
		operand1Text = null;
		operand1Text = null;
		operand2Text = null;
		operand1Box = null;
		operand2Box = null;
		outputBox = null;
		operatorBox = null;

		setVisible(false);
		dispose();
	}

	/**
	 * Get trace field.
	 */
	private int getTraceField(String str) {
		// The match is exact and case-sensitive, the first of several equal headers wins, and -1
		// is returned when nothing matches.
		String[] names = table.headers;
		int n = names.length;

		for (int i = 0; i < n; i++) {
			if (str.compareTo(names[i]) == 0) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Ask for a parameter file to load; nothing is read from it.
	 */
	private void load() {
		TomoFileDialog fileDialog = new TomoFileDialog(this,
			"Load Parameters", FileDialog.LOAD, "*_geom_edit.parm");
		fileDialog.getFileName();
	}

	/**
	 * Ask for a parameter file name, then apply the edit.
	 */
	private void save() {
		TomoFileDialog fileDialog = new TomoFileDialog(this,
			"Save Parameters", FileDialog.SAVE, "*_geom_edit.parm");
		// A cancelled dialog returns null and no edit runs; otherwise the edit runs as with the
		// Apply button.
		String fileName = fileDialog.getFileName();
		if (fileName == null) {
			return;
		}

		apply(fileName);
	}

	/**
	 * Run task.
	 */
	private void runTask(int op1, int op2, int op3, int op) {
		// The edit runs synchronously in the caller, and Apply stays disabled until it ends,
		// whether it succeeds or fails.
		statusBar.setText("Editing Column ...");
		applyButton.setEnabled(false);

		try {
			// This runs before doJobs reads tableData and types from the table.
			table.extractTableModel();
			doJobs(op1, op2, op3, op);

			geomButtons.saveButton.setEnabled(true);

			JOptionPane.showMessageDialog(this,
				"Edit table column finished.", "Info",
				JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			// Any exception, such as a NumberFormatException from a cell that is not a number,
			// shows its message. Rows handled before the failure keep their new values, because
			// doJobs writes row by row.
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this, e.getMessage(), "Error",
				JOptionPane.ERROR_MESSAGE);
		}

		applyButton.setEnabled(true);
		statusBar.setText("");
		statusBar.setProgressValue(0);
	}

	/**
	 * Do jobs.
	 */
	private void doJobs(int op1, int op2, int op3, int op) throws Exception {
		// Rows 0 to nSample-1 of tableData are read and written.
		int nSample = table.nSample;
		String[][] tableData = table.tableData;
		String[] types = table.types;
		float f1 = 0;
		float f2 = 0;
		float out = 0;

		// Constants are parsed once before the loop; getInputData has already checked that they
		// parse.
		if (op1 == -1) {
			f1 = Float.parseFloat(operand1Text.getText().trim());
		}
		if (op2 == -1) {
			f2 = Float.parseFloat(operand2Text.getText().trim());
		}

		for (int i = 0; i < nSample; i++) {
			if (op1 != -1) {
				// Column operands are parsed for each row; a blank or non-numeric cell throws out
				// to runTask.
				f1 = Float.parseFloat(tableData[i][op1].trim());
			}
			if (op2 != -1) {
				f2 = Float.parseFloat(tableData[i][op2].trim());
			}

			if (op == 1) {
				out = f1 + f2;

			} else if (op == 2) {
				out = f1 - f2;

			} else if (op == 3) {
				out = f1 * f2;

			} else if (op == 4) {
				// A divisor whose magnitude is below 1e-8 gives 0 instead of infinity or NaN.
				// Examples: 7 / 2 = 3.5, 7 % 2 = 1.0, 7 / 0 = 0.
				if (Math.abs(f2) < 1e-08) {
					out = 0;
				} else {
					out = f1 / f2;
				}

			} else if (op == 5) {
				if (Math.abs(f2) < 1e-08) {
					out = 0;
				} else {
					out = f1 % f2;
				}
			}

			// An Integer column gets the cast value, which truncates toward zero: 3.5 becomes "3"
			// and -3.5 becomes "-3". A Float column gets String.valueOf, for example "3.5". For
			// any other type the cell text is left as it was.
			if (types[op3].compareTo("Integer") == 0) {
				tableData[i][op3] = String.valueOf((int) out);

			} else if (types[op3].compareTo("Float") == 0) {
				tableData[i][op3] = String.valueOf(out);
			}

			// Pushes the row's output text into the table's model, even when the text was left
			// unchanged.
			table.setValueAt(tableData[i][op3], i, op3);
		}

		// Flags the table as holding unsaved edits, then repaints it to show the new values.
		table.dirty = true;
		table.repaint();
	}

}
