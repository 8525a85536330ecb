/*
 * Shows a modal table editor for the text of a given field and, on Ok, writes the table back into
 * that field. Rows are separated by whitespace and cells by commas, so "0,1,2  3,4,5" becomes two
 * rows of three cells. The mode k picks three columns when it is 7 and two otherwise, and sets how
 * few rows Delete Row may leave.
 */
package com.torvatec.thrustLine.postp;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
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
import javax.swing.table.DefaultTableModel;

public class tbdl extends JDialog {
	private int _tp =7;
	private DefaultTableModel _tm = null;
	private JTable _tb = null;
	JTextField _ls = null;
	public tbdl(Dialog frame, String title, JTextField ls, int k) {
		this(frame, title,  ls, k, null);
	}
	public tbdl(Dialog frame, String title, JTextField ls, int k, String[] tt ) {
		super(frame, title);
		_tp = k;
		_ls = ls;

		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());

		c.add(createNorth(), BorderLayout.NORTH);
		String[] c17 = {"Offset", "Time"};
		String[] c7 = {"Time", "X-Aperture", "Y-Aperture"};
		if(tt==null) tt = ( k==7 ?  c7 : c17);
		c.add(createCenter(ls,tt), BorderLayout.CENTER);
		c.add(createSouth(), BorderLayout.SOUTH);

		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		};
		this.addWindowListener(l);

		// The dialog is made modal before it is shown, so setVisible blocks and the constructor
		// returns only once the dialog is disposed.
		setModal(true);
		this.setSize(250, 200);
		setVisible(true);
	}

	private JPanel createNorth( ) {
		JPanel jpn = new JPanel();
		JButton bt; //用于绑定ActionListener
		bt = new JButton("Add Row");
		bt.setActionCommand("add");
		bt.addActionListener(_al);
		jpn.add(bt);
		bt = new JButton("Delete Row");
		bt.setActionCommand("del");
		bt.addActionListener(_al);
		jpn.add(bt);
		return jpn;
	}
	private JPanel createSouth( ) {
		JPanel jpn = new JPanel();
		JButton bt; //用于绑定ActionListener
		bt = new JButton("Ok");
		bt.setActionCommand("apply");
		bt.addActionListener(_al);
		jpn.add(bt);
		return jpn;
	}
	private JScrollPane createCenter(JTextField ls, String[] cl ) {
		// An empty field still gives one row, because splitting "" yields one empty token.
		String[] ss = ls.getText().trim().split("\\s+");
		int sz = ss.length;
		String[][] obj = new String[sz][];
		for(int i=0; i<sz; i++) obj[i] = ss[i].split(",");
		_tm = new DefaultTableModel(obj, cl);
		_tb = new JTable(_tm);
		JScrollPane sp = new JScrollPane(_tb,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		return sp;
	}

	private void add() {
		Object[] obj = null;
		if(_tp==7) { Object[] ob={"","",""}; obj=ob; }
		else { Object[] ob={"",""}; obj=ob; }
		_tm.addRow(obj);
	}
	private void del() {
		int n = _tm.getRowCount();
		// Type 7 keeps at least one row and type 17 at least two; other types set no floor.
		if(_tp==7 && n==1) return;
		if(_tp==17 && n<=2) return;
		_tm.removeRow(n-1);
	}
	private void up() {
		int sz = _tm.getRowCount();
		String s = "";
		// Cells are comma-joined and each row ends in two spaces, as in "0,1,2  3,4,5  "; the trim
		// and split in createCenter read this back to the same rows.
		if(_tp==7){
			for(int i=0; i<sz; i++)
				s += cell(i, 0) + "," + cell(i, 1) + "," + cell(i, 2) + "  ";
		}else{
			for(int i=0; i<sz; i++)
				s += cell(i, 0) + "," + cell(i,1) + "  ";
		}
		_ls.setText(s);
	}
	// A cell missing from a short row of the field is null in the model and gives empty text.
	private Object cell(int i, int j) {
		Object v = _tm.getValueAt(i, j);
		return v == null ? "" : v;
	}
	/**
	 * The commands are the ones set in createNorth and createSouth; any other is only printed.
	 */
	private ActionListener _al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if (cmd.equals("apply")) {
				_tb.editCellAt(0, 0); //这两行用于提交表中的最后一项.
				_tb.editCellAt(0, 1);
				// Closing the window instead of pressing Ok disposes without this, so the field
				// keeps its old text.
				up();
				dispose();
			} else if (cmd.equals("add"))
				add(); 
			else if (cmd.equals("del"))
				del();
			else System.out.println("ActionCommand = " + cmd);
		}
	};
}
