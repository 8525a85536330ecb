/*
 * Edits, in a modal dialog, a text field holding whitespace-separated records of comma-separated
 * values, shown as rows of a table whose column names are passed in. The constructor parses the
 * field's text into _tm through createCenter. Add Row and Delete Row append or drop rows at the
 * end. Ok commits any open cell edit, writes every row back into the same field through up() and
 * disposes, and one listener dispatches all buttons by action command.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.gui.util.WindowUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class Tbdl extends JDialog {
	private DefaultTableModel _tm = null;
	private JTable _tb = null;
	/**
	 * The field whose text seeds the table and which receives the edited rows when Ok is pressed.
	 */
	JTextField _ls = null;
	
	public Tbdl(JDialog dialog, String title, JTextField ls, String[] tt) {
		super(dialog, title);
		_ls = ls;
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(createNorth(), BorderLayout.NORTH);
		c.add(createCenter(ls, tt), BorderLayout.CENTER);
		c.add(createSouth(), BorderLayout.SOUTH);
		// Closing from the window frame disposes without calling up(), so edits are dropped and
		// the text field keeps its old value.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};
		addWindowListener(l);
		this.setModal(true);
		setSize(250, 200);
		WindowUtil.show(dialog,this,0.5f,0.5f);
	}
	private JPanel createNorth() {
		JPanel jpn = new JPanel();
		JButton bt = new JButton("Add Row");
		bt.setActionCommand(_alAddRow);
		bt.addActionListener(_al);
		jpn.add(bt);
		bt = new JButton("Delete Row");
		bt.setActionCommand(_alDelRow);
		bt.addActionListener(_al);
		jpn.add(bt);
		return jpn;
	}
	private JPanel createSouth() {
		JPanel jpn = new JPanel();
		JButton bt = new JButton("Ok");
		bt.setActionCommand(_alOk);
		bt.addActionListener(_al);
		jpn.add(bt);
		return jpn;
	}
	private JScrollPane createCenter(JTextField ls, String[] cl) {
		// Example: "1,2  3,4" splits on whitespace into "1,2" and "3,4", and each then splits on
		// commas into rows {1,2} and {3,4}; empty text still yields one row with one empty cell.
		String[] ss = ls.getText().trim().split("\\s+");
		int sz = ss.length;
		String[][] obj = new String[sz][];
		for (int i = 0; i < sz; i++) obj[i] = ss[i].split(",");
		_tm = new DefaultTableModel(obj, cl);
		_tb = new JTable(_tm);
		JScrollPane sp = new JScrollPane(_tb,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		return sp;
	}
	private void add() {
		String[] obj = new String[_tb.getColumnCount()];
		_tm.addRow(obj); 
	}
	private void del() {
		int n = _tm.getRowCount();
		// Rows are removed only from the end and the last remaining one is kept, so the table
		// never drops below one row.
		if (n == 1) return;
		_tm.removeRow(n-1); 
	}
	private void up() {
		int sz = _tm.getRowCount();
		int cn = _tb.getColumnCount();
		String s = "";
		for (int i=0; i<sz; i++) { 
			for (int j=0; j<cn; j++) {
				// Cells are joined by commas and each row ends with two spaces, so "1,2  3,4  "
				// splits back into the same rows in createCenter. An empty cell gives empty text.
				Object v = _tm.getValueAt(i, j);
				if (v == null) v = "";
				if (j < cn-1) 
					s += v+","; 
				else 
					s += v+"  "; 
			}
		}
		_ls.setText(s);
	}
	private ActionListener _al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if (cmd.equals(_alOk)) { 
				// JTable stops the current editor before starting a new edit, so a value still
				// being typed is committed to the model before up() reads it; the second call
				// covers an edit left open in cell (0,0).
				_tb.editCellAt(0,0);
				_tb.editCellAt(0,1);
				up(); dispose(); }
			else if (cmd.equals(_alAddRow)) add();
			else if (cmd.equals(_alDelRow)) del();
			else System.out.println("ActionCommand = "+cmd);
		}
	};
	private static final String
			_alAddRow = "add",
			_alDelRow = "del",
			_alOk = "apply";
}
