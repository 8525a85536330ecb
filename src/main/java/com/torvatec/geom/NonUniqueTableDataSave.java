/*
 * Shows a non-modal dialog that exports chosen table columns to a plain-text file, from either a
 * numeric table with per-column type names or a table of strings. The user enters 1-based column
 * numbers and an output file; Apply validates both in setInputParameters and then runs runTask on
 * a new thread. runTask writes the row and column counts, the chosen headers and one line per row,
 * updating the status bar as it goes. The volatile exporting flag blocks a second export until the
 * running one finishes.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NonUniqueTableDataSave extends JDialog {

	/**
	 * Exactly one of tableData and tableDataString is set, depending on the constructor, and
	 * runTask picks its output branch from whichever is non-null.
	 */
	private double[][] tableData = null;

	private String[][] tableDataString = null;

	private String[] headers;

	/**
	 * Type name per column after the first, so the type of 0-based column j is type[j - 1]; it is
	 * set only by the numeric constructor.
	 */
	private String[] type;

	private int nHeader;

	private int nSample;

	private FilePanel parFilePanel;

	private Field indexField;

	private StatusBar statusBar;

	private String fileName;

	/**
	 * 1-based column numbers in the order entered; duplicates are kept, so a column can be written
	 * more than once.
	 */
	private int[] index;

	/**
	 * Set on the event thread before the worker starts and cleared by the worker in a finally
	 * block; it is volatile so the event thread sees the reset.
	 */
	private volatile boolean exporting = false;

	/**
	 * Numeric-table variant; nHeader bounds the column numbers accepted and nSample is the number
	 * of rows written.
	 */
	public NonUniqueTableDataSave(JDialog owner, double[][] tableData,
			String[] headers, String[] type, int nHeader, int nSample) {

		super(owner, false);
		setTitle("Export Table Column Data");

		this.tableData = tableData;
		this.headers = headers;
		this.type = type;
		this.nHeader = nHeader;
		this.nSample = nSample;
		init();
		pack();
		WindowUtil.show(owner, this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	/**
	 * String-table variant; it leaves type null, which is fine because type is read only when
	 * tableData is set.
	 */
	public NonUniqueTableDataSave(Frame owner, String[][] tableDataString,
			String[] headers, int nHeader, int nSample) {

		super(owner, false);
		setTitle("Export Table Column Data");

		this.tableDataString = tableDataString;
		this.headers = headers;
		this.nHeader = nHeader;
		this.nSample = nSample;
		init();
		pack();
		WindowUtil.show(owner, this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;

		indexField = new Field(Field.LEFT,
				"Input Table Columns (eg: 1, 5, 4, 2, 3 ...)");
		indexField.setColumns(12);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(15, 10, 0, 10);
		layout.setConstraints(indexField, c);
		contentPane.add(indexField);

		parFilePanel = new FilePanel("Output ASCII File Name",
				"Output ASCII File Name", FilePanel.SAVE, true, "*.txt");
		parFilePanel.setColumns(40);

		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(parFilePanel, c);
		contentPane.add(parFilePanel);

		RunPanel runner = new RunPanel(4);
		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 5, 5, 5);
		layout.setConstraints(runner, c);
		contentPane.add(runner);

		statusBar = new StatusBar();

		c.gridx = 0;
		c.gridy = ++row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		runner.getRunButton().addActionListener(listener);
		listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		runner.getCloseButton().addActionListener(listener);

	}

	private void close() {
		setVisible(false);
		dispose();
	}

	private class RunPanel extends JPanel {
		private JButton runButton;

		private JButton closeButton;

		private RunPanel(int type) {
			setLayout(new FlowLayout());

			runButton = new JButton("Apply");
			// Presses that follow the previous one within 1000 ms produce no action event, which
			// guards against double-starting.
			runButton.setMultiClickThreshhold(1000);
			add(runButton);

			closeButton = new JButton("Close");
			closeButton.setMultiClickThreshhold(1000);
			add(closeButton);
		}

		private JButton getCloseButton() {
			return closeButton;
		}

		private JButton getRunButton() {
			return runButton;
		}

	}

	/**
	 * Reads the file name and parses the comma-separated column list into index, showing an error
	 * dialog and returning false on the first problem.
	 */
	private boolean setInputParameters() {

		fileName = parFilePanel.getFileName();
		if (fileName == null) {
			JOptionPane.showMessageDialog(this,
					"Output ASCII File Name is empty", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		String columnText = indexField.getText();
		if (columnText == null || columnText.trim().length() == 0) {
			JOptionPane.showMessageDialog(this,
					"Input Table Columns is empty", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// StringTokenizer skips empty tokens, so "1,,2" gives two columns, while a token of only
		// spaces fails parseInt and is reported through the catch below.
		StringTokenizer tokenizer = new StringTokenizer(columnText, ",");
		int count = tokenizer.countTokens();
		index = new int[count];
		try {
			for (int i = 0; i < count; i++) {
				String token = tokenizer.nextToken().trim();
				int k = Integer.parseInt(token);
				if ((k < 1) || (k > nHeader))
					throw new Exception(k + " is out of table column range");
				index[i] = k;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"Input Table Columns is not valid: " + e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Runs on the event thread; after validation the export runs on its own thread so the dialog
	 * stays responsive.
	 */
	private void apply() {
		if (exporting) {
			JOptionPane.showMessageDialog(this,
					"Export Table Column Data is still running", "Info",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (!setInputParameters())
			return;
		exporting = true;
		new Thread() {
			public void run() {
				try {
					runTask();
				} finally {
					exporting = false;
				}
			}
		}.start();

	}

	/**
	 * Writes two count lines, the chosen headers, then one line per row with each value followed
	 * by four spaces; any exception is reported in a dialog and no success message is shown.
	 */
	private void runTask() {

		try {

			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);

			int m = index.length;
			writer.println("Number of Rows = " + nSample);
			writer.println("Number of Columns = " + m);

			for (int k = 0; k < m; k++)
				writer.print(headers[index[k] - 1] + "    ");
			writer.println("");

			// Progress updates about every 1% of the rows; for 250 rows nstep is 3, so updates
			// happen at rows 3, 6 and so on, showing (i + 1) / 250.
			int nstep = nSample / 100 + 1;
			int istep = 0;
			int j;
			for (int i = 0; i < nSample; i++) {
				if (istep >= nstep) {
					statusBar.setProgressValue((float) (1 + i) / (float) nSample);
					istep = 0;
				}
				istep++;
				for (int k = 0; k < m; k++) {
					j = index[k] - 1;
					if (tableData != null) {
						// The first column is written as an integer whatever its type; other
						// columns follow their type name, and a type that is neither "Integer" nor
						// "Float" writes nothing for that cell.
						if ((j == 0) || (type[j - 1].compareTo("Integer") == 0)) {
							int f = (int) tableData[i][j];
							writer.print(f + "    ");
						} else if (type[j - 1].compareTo("Float") == 0) {
							float f = (float) tableData[i][j];
							writer.print(f + "    ");
						}
					} else if (tableDataString != null) {
						// A null cell is written as blank space so that the other values on the
						// line still appear.
						if (tableDataString[i][j] == null)
							writer.print("        ");
						else {
							String s = tableDataString[i][j].trim();
							writer.print(s + "    ");
						}
					}
				}
				writer.println("");
			}

			writer.flush();
			writer.close();
			stream.close();
			// PrintWriter does not throw on write errors, so checkError is what turns a failed
			// write into an exception.
			if (writer.checkError())
				throw new IOException("write to " + fileName + " failed");

			statusBar.setProgressValue(0);
			JOptionPane.showMessageDialog(this,
					"Export Table Column Data has been completed", "Info",
					JOptionPane.INFORMATION_MESSAGE);

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error to save file: "
					+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
