/*
 * A non-modal dialog picks a tilt data file, parses it into a TiltDataDoc on a background thread,
 * and shows it in three read-only tables: general header fields, one row per module, and the
 * inline and transverse sample vectors of the selected module. initTable builds the empty layout,
 * with a vertical split of panels 1 and 2 on the left and panel 3 on the right; displayTables
 * fills those panels on the event thread once parsing succeeds. Mouse clicks and arrow or page
 * keys in the module table go through updateTable3, which rewrites the sample table in place.
 * close disposes the document and nulls the panel fields, and a load still in flight checks panel1
 * before touching them.
 */
package com.torvatec.segd;

import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class TiltDataViewer extends JDialog {
	/**
	 * The document being shown. It is assigned only on the event thread after a successful parse,
	 * and close disposes and clears it.
	 */
	private TiltDataDoc inputFile;
	private JPanel panel1;
	private JPanel panel2;
	private JPanel panel3;
	private JTable table1;
	private JTable table2;
	private JTable table3;
	private JLabel label2;
	private JLabel label3;
	private JMenuItem openMI;

	/**
	 * Passing false makes the dialog non-modal, so the parent stays usable. Window closing is
	 * routed to close so the document is released even when the frame's close box is used.
	 */
	public TiltDataViewer(JDialog parent) {
		super(parent, false);
		setTitle("Tilt Viewer");
		initMenu();
		initTable();

		WindowListener wl = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(wl);

		pack();
		WindowUtil.show(parent, this);
	}

	private void initMenu() {
		JMenuBar mBar = new JMenuBar();
		setJMenuBar(mBar);
		JMenu fileMenu = new JMenu("File");
		mBar.add(fileMenu);
		// Kept as a field so openFile can disable it while a load runs and re-enable it
		// afterwards.
		openMI = new JMenuItem("Open File");

		fileMenu.add(openMI);
		ActionListener ml = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		};
		openMI.addActionListener(ml);

		fileMenu.addSeparator();
		JMenuItem exitItem = new JMenuItem("Close");
		fileMenu.add(exitItem);
		ml = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		exitItem.addActionListener(ml);
	}

	/**
	 * The dialog is hidden before anything is released. Nulling panel1 is the signal that
	 * displayTables' event-thread task checks, so a file that finishes loading after close is
	 * dropped instead of being built into a disposed dialog.
	 */
	private void close() {
		setVisible(false);
		if (inputFile != null)
			inputFile.dispose();
		inputFile = null;
		panel1 = null;
		panel2 = null;
		panel3 = null;
		table1 = null;
		table2 = null;
		table3 = null;
		label2 = null;
		label3 = null;
		dispose();
	}

	private void initTable() {
		// Every panel shares a 200x200 minimum so neither split can collapse a panel below that
		// size. Preferred sizes are 1000x300, 1000x600 and 600x900.
		Dimension minDimension = new Dimension(200, 200);
		panel1 = new JPanel();
		panel1.setLayout(new BorderLayout());
		panel1.setMinimumSize(minDimension);
		panel1.setPreferredSize(new Dimension(1000, 300));

		panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		panel2.setMinimumSize(minDimension);
		panel2.setPreferredSize(new Dimension(1000, 600));
		label2 = new JLabel("  ");
		label2.setFont(new Font(getFont().getName(), Font.BOLD, 18));

		panel3 = new JPanel();
		panel3.setLayout(new BorderLayout());
		panel3.setMinimumSize(minDimension);
		panel3.setPreferredSize(new Dimension(600, 900));
		label3 = new JLabel("  ");
		label3.setFont(new Font(getFont().getName(), Font.BOLD, 18));

		JSplitPane sp0 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		sp0.setOneTouchExpandable(true);
		sp0.setDividerSize(8);
		// 1000 px from the left matches the 1000 px preferred width of panels 1 and 2, and the
		// sample panel gets the rest.
		sp0.setDividerLocation(1000);

		JSplitPane sp1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		sp1.setOneTouchExpandable(true);
		sp1.setDividerSize(8);
		// 220 px from the top gives the header table less than its 300 px preferred height. The
		// module table takes the remainder.
		sp1.setDividerLocation(220);

		sp0.setLeftComponent(sp1);
		sp0.setRightComponent(panel3);
		sp1.setLeftComponent(panel1);
		sp1.setRightComponent(panel2);

		add(sp0, BorderLayout.CENTER);

		invalidate();
		validate();
		repaint();
	}

	private void openFile() {
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Open Tilt data File", FileDialog.LOAD, "*.tilt");
		String fileName = fileDialog.getFileName();
		// A null or empty name counts as a cancel and leaves the current view and title unchanged.
		if (fileName == null || fileName.length() == 0)
			return;

		setTitle("Tilt Data Viewer -- " + fileName);

		final String name = fileName;
		// Loading runs on its own thread, so the menu action returns before the file is read. Open
		// File stays disabled until the load ends.
		openMI.setEnabled(false);
		Thread thread = new Thread() {
			public void run() {
				try {
					displayTables(name);
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							openMI.setEnabled(true);
						}
					});
				}
			}
		};
		thread.start();
	}

	/**
	 * Parsing runs on the calling thread, which is the background thread from openFile. If the
	 * document's openFile returns false, the method returns and the previous tables stay. The
	 * local inputFile shadows the field until the event-thread task assigns it.
	 */
	public void displayTables(String fileName) {
		TiltDataDoc inputFile = new TiltDataDoc(this);
		if (!inputFile.openFile(fileName))
			return;

		// Module 0 is selected first, so a file with no modules would throw here.
		inputFile.module = inputFile.modules[0];

		// The tables are built on the event thread. A dialog closed meanwhile has no panels left.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (panel1 == null)
					return;
				// This must come before the getTabel calls, because each of them reads this field
				// and not the local one.
				TiltDataViewer.this.inputFile = inputFile;

				// removeAll makes a second open replace the earlier table instead of adding a new
				// one beside it.
				panel1.removeAll();
				panel1.add(getTabel1(), BorderLayout.CENTER);

				panel2.removeAll();
				panel2.add(getTabel2(), BorderLayout.CENTER);
				label2.setText("Module Information");
				JPanel panel = new JPanel();
				panel.add(label2);
				panel2.add(panel, BorderLayout.NORTH);

				panel3.removeAll();
				panel3.add(getTabel3(), BorderLayout.CENTER);
				label3.setText("Module Number = " + inputFile.module.number);
				panel = new JPanel();
				panel.add(label3);
				panel3.add(panel, BorderLayout.NORTH);

				// The key listener is attached to each newly built module table. Its mouse
				// listener is added inside getTabel2.
				table2.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent evt) {
						tableKeyReleased(evt);
					}
				});

				invalidate();
				validate();
				repaint();
			}
		});
	}

	private JScrollPane getTabel1() {
		// Fields are joined without padding, for example year / 3 / 7    9 : 5 : 0, so
		// single-digit values show as one digit.
		String date = String.valueOf(inputFile.year) + " / " + String.valueOf(inputFile.month) + " / "
				+ String.valueOf(inputFile.day) + "    " + String.valueOf(inputFile.hour) + " : "
				+ String.valueOf(inputFile.minute) + " : " + String.valueOf(inputFile.second);

		// The Bytes and Format columns are fixed text describing the header layout; only the Data
		// column comes from the document.
		String[] headers = { "General Header Item", "Bytes", "Format", "Data" };
		String[][] object = {
				{ "Header Version Number",
						"1-4", "UNIT-32", String.valueOf(inputFile.version_number) },
				{ "File Number", "5-8", "UNIT-32", String.valueOf(inputFile.file_number) },
				{ "Year, Month,  Day, and Time", "9-28", " ", date },
				{ "Sample Interval (ms)", "29-32", "UNIT-32", String.valueOf(inputFile.sample_interval) },
				{ "Record Length (ms)", "33-36", "UNIT-32", String.valueOf(inputFile.record_length) },
				{ "Number of Modules in File", "37-40", "UNIT-32", String.valueOf(inputFile.number_module) },
				{ "Number of Data Samples per Module", "41-44", "UNIT-32", String.valueOf(inputFile.sample_per_module) } };

		MyTableModel tableModel = new MyTableModel(headers, object);
		JTable table = new JTable(tableModel);
		table1 = table;
		table.getColumnModel().getColumn(0).setPreferredWidth(500);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(3).setPreferredWidth(250);

		table.setRowHeight(24);
		table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));

		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 30));
		table.getTableHeader().setFont(new Font(getFont().getName(), Font.BOLD, 16));
		// Selection is turned off as well as editing, so this table is display-only.
		table.setRowSelectionAllowed(false);
		table.setCellSelectionEnabled(false);

		JScrollPane scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return scrollPane;
	}

	private JScrollPane getTabel2() {
		String[] headers = { "Number", "Unit", "Data Flag", "Serial Number", "Line Number", "Station Number",
				"Temperature" };
		// There is one row per module, sized by number_module, so modules must hold at least that
		// many entries.
		String[][] object = new String[inputFile.number_module][7];
		for (int i = 0; i < inputFile.number_module; i++) {
			int j = 0;
			object[i][j++] = String.valueOf(inputFile.modules[i].number);
			object[i][j++] = String.valueOf(inputFile.modules[i].unit);
			object[i][j++] = String.valueOf(inputFile.modules[i].type);
			object[i][j++] = String.valueOf(inputFile.modules[i].serial_number);
			object[i][j++] = String.valueOf(inputFile.modules[i].line_number);
			object[i][j++] = String.valueOf(inputFile.modules[i].station_number);
			object[i][j++] = String.valueOf(inputFile.modules[i].temperature);
		}

		MyTableModel tableModel = new MyTableModel(headers, object);
		JTable table = new JTable(tableModel);
		table2 = table;
		table.getColumnModel().getColumn(0).setPreferredWidth(100);
		table.getColumnModel().getColumn(1).setPreferredWidth(100);
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		table.getColumnModel().getColumn(3).setPreferredWidth(200);
		table.getColumnModel().getColumn(4).setPreferredWidth(200);
		table.getColumnModel().getColumn(5).setPreferredWidth(200);
		table.getColumnModel().getColumn(6).setPreferredWidth(200);

		table.setRowHeight(24);
		table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));

		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 30));
		table.getTableHeader().setFont(new Font(getFont().getName(), Font.BOLD, 16));
		// Single selection lets getSelectedRow name exactly one module for updateTable3.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				mouseClickRow(e, table2);
			}
		});

		JScrollPane scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		return scrollPane;
	}

	private JScrollPane getTabel3() {
		String[] headers = {
				"Index",
				"Inline X",
				"Transverse Y1",
				"Transverse Y2" };
		// The row count comes from sample_per_module, so each vector array of the module must be
		// at least that long. The Index column is 1-based, so row 0 shows 1.
		String[][] object = new String[inputFile.sample_per_module][4];

		for (int i = 0; i < inputFile.sample_per_module; i++) {
			int j = 0;
			object[i][j++] = String.valueOf(i + 1);
			object[i][j++] = String.valueOf(inputFile.module.vectoyX[i]);
			object[i][j++] = String.valueOf(inputFile.module.vectoyY[i]);
			object[i][j++] = String.valueOf(inputFile.module.vectoyZ[i]);
		}

		MyTableModel tableModel = new MyTableModel(headers, object);
		JTable table = new JTable(tableModel);
		table3 = table;
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);
		table.getColumnModel().getColumn(2).setPreferredWidth(150);
		table.getColumnModel().getColumn(3).setPreferredWidth(150);
		table.setRowHeight(24);
		table.setFont(new Font(getFont().getName(), Font.PLAIN, 14));
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 30));
		table.getTableHeader().setFont(new Font(getFont().getName(), Font.BOLD, 16));
		table.setRowSelectionAllowed(false);
		table.setCellSelectionEnabled(false);

		JScrollPane scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		return scrollPane;
	}

	/**
	 * Existing cells are overwritten rather than swapping the model, which keeps table3's row
	 * count from the first build. This works because every module shares sample_per_module. The
	 * early return compares module numbers, not positions, so picking a row whose number matches
	 * the current module changes nothing. row must be a valid index into modules.
	 */
	private void updateTable3(int row) {
		if (inputFile.module.number == inputFile.modules[row].number) {
			return;
		}
		inputFile.module = inputFile.modules[row];

		for (int i = 0; i < inputFile.sample_per_module; i++) {
			int j = 0;
			table3.setValueAt(String.valueOf(i + 1), i, j++);
			table3.setValueAt(String.valueOf(inputFile.module.vectoyX[i]), i, j++);
			table3.setValueAt(String.valueOf(inputFile.module.vectoyY[i]), i, j++);
			table3.setValueAt(String.valueOf(inputFile.module.vectoyZ[i]), i, j++);
		}
		label3.setText("Module Number = " + inputFile.module.number);

		// Only the label and table3 are revalidated, since nothing else changed size or content.
		label3.invalidate();
		label3.validate();
		label3.repaint();
		table3.invalidate();
		table3.validate();
		table3.repaint();
	}

	/**
	 * Every cell reports non-editable, whichever constructor built the model. The two-argument
	 * constructor takes column names first and passes them to DefaultTableModel in its data, names
	 * order.
	 */
	private class MyTableModel extends DefaultTableModel {
		public MyTableModel(Object[] name) {
			super(name, 0);
		}

		public MyTableModel(Object[] name, Object[][] data) {
			super(data, name);
		}

		public boolean isCellEditable(int r, int c) {
			return false;
		}
	}

	/**
	 * Prints the index of the header column under the pressed point to standard error.
	 * columnAtPoint returns -1 when no column is there.
	 */
	private class HeaderListener extends MouseAdapter {
		JTableHeader header;

		HeaderListener(JTableHeader header) {
			this.header = header;
		}

		public void mousePressed(MouseEvent e) {
			int column = header.columnAtPoint(e.getPoint());
			System.err.println(column);
		}
	}

	private void mouseClickRow(MouseEvent me, JTable table) {
		Point p = me.getPoint();
		// rowAtPoint returns a view row. No sorter is installed on table2, so it equals the index
		// into modules.
		int row = table.rowAtPoint(p);
		int column = table.columnAtPoint(p);
		updateTable3(row);
	}

	/**
	 * The key-released event comes after the table has already moved its selection for the key, so
	 * getSelectedRow reads the new row. For example, pressing down on row 2 updates table3 to
	 * module row 3.
	 */
	private void tableKeyReleased(KeyEvent evt) {
		// Arrow or page key is released
		int key = evt.getKeyCode();
		if (key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || key == KeyEvent.VK_PAGE_DOWN
				|| key == KeyEvent.VK_PAGE_UP) {
			int row = table2.getSelectedRow();
			int column = table2.getSelectedColumn();
			updateTable3(row);
		}
	}

}
