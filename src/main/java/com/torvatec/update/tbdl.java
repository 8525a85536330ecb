/*
 * Lets the user edit the text of a field as a table in a modal dialog. The field's text is split
 * into rows at whitespace and into cells at commas, shown in a JTable, and written back in the
 * same form when Ok is pressed. The constructor builds the add/delete buttons, the table and the
 * Ok button, then shows the dialog; being modal, it does not return until the dialog is disposed.
 * One shared listener routes each button command to add, del or the write-back. The type value
 * picks the default columns, the row width used by add and up, and the minimum row count kept by
 * del.
 */
package com.torvatec.update;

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

public class tbdl extends JDialog 
{	
	/**
	 * Selects the row shape: 7 means three cells per row and any other value two; the constructor
	 * always replaces this default.
	 */
	private int type = 7;

	private DefaultTableModel model = null;
	private JTable table = null;
	
	/**
	 * Read once when the table is built and overwritten only by up() when Ok is pressed.
	 */
	JTextField textField = null;

	public tbdl(Dialog frame, String title, JTextField textField, int type)
	{
		this(frame, title, textField, type, null);
	}
	
	
	public tbdl(Dialog frame, String title, JTextField textField, int type, String[] columns)
	{
		super(frame, title);
		this.type = type;
		this.textField = textField;
		
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		c.add(createNorth(), BorderLayout.NORTH);
		
		// Column names given by the caller win; otherwise type 7 gets three headers and every
		// other type two, matching the row width add() and up() use.
		String[] c17 = {"Offset", "Time"};
	    String[] c7 = {"Time", "X-Aperture", "Y-Aperture"};
	    if(columns == null)
	    	columns = (type == 7) ? c7 : c17;
	    
		c.add(createCenter(textField, columns), BorderLayout.CENTER);
		
		c.add(createSouth(), BorderLayout.SOUTH);

		// Closing the window only disposes it, so the field keeps its old text.
		WindowListener listener = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
		};
		this.addWindowListener(listener);
		
		// Modal, with setVisible called last: showing blocks here until dispose(), so everything
		// above must already be set up.
		this.setModal(true);
		this.setSize(250, 200);
		this.setVisible(true);
	}
	
	
	private JPanel createNorth()
	{
		JPanel panel = new JPanel();
		
        JButton button = new JButton("Add Row");
        button.setActionCommand("add");
        button.addActionListener(actionListener);
        panel.add(button);
        
        button = new JButton("Delete Row");
        button.setActionCommand("del");
        button.addActionListener(actionListener);
        panel.add(button);
        
        return panel;
	}
	
	private JPanel createSouth()
	{
		JPanel panel = new JPanel();
		
        JButton button = new JButton("Ok");
        button.setActionCommand("apply");
        button.addActionListener(actionListener);
        panel.add(button);
        
        return panel;
	}
	
	private JScrollPane createCenter(JTextField textField, String[] columns)
	{
        // Example: "1,2  3,4" gives rows {1,2} and {3,4}; an empty field gives one row holding one
        // empty cell, since splitting the empty string yields a single empty part.
        String[] parts = textField.getText().trim().split("\\s+");
        String[][] data = new String[parts.length][];
        for(int i = 0; i < data.length; i++)
        	data[i] = parts[i].split(",");
        
        model = new DefaultTableModel(data, columns);
		table = new JTable(model);
		
		JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		return scrollPane;
	}
	
	
	private void add()
	{
		Object[] row = null;
		if(type == 7)
		{
			Object[] values = {"", "", ""};
			row = values;
		}
		else //not == 7, offset/time pairs
		{
			Object[] values = {"", ""};
			row = values;
		}
		
		model.addRow(row);
	}
	
	/**
	 * Delete the last row of the table.
	 */
	private void del()
	{
		// Minimum row counts depend on type: 7 keeps one row, 17 keeps two, and any other type can
		// be emptied.
		int n = model.getRowCount();
		
		if(n == 0)
			return;
		if((type == 7) && (n == 1))	//type 7 keeps at least one row
			return; 
		if((type == 17) && (n <= 2))//type 17 keeps at least two rows
			return;
		
		model.removeRow(n-1);
	}	
	
	
	/**
	 * write the values of table to the textField
	 */
	private void up()
	{
		int size = model.getRowCount();
		String s = "";
		if(type == 7)
		{
			for(int i = 0; i < size; i++)
			{
				// Each row ends in two spaces, so rows 1,2,3 and 4,5,6 give "1,2,3  4,5,6  ";
				// trim() drops the trailing spaces when the field is read again.
				s = s + cell(i, 0) + "," + cell(i, 1) + "," + cell(i, 2) + "  ";
			}
		}
		else
		{
			for(int i = 0; i < size; i++)
			{
				s = s + cell(i, 0) + "," + cell(i, 1) + "  ";
			}
		}
		textField.setText(s);
	}
	
	/**
	 * A cell missing from a short row of the field is null in the model and gives empty text.
	 */
	private Object cell(int i, int j)
	{
		Object v = model.getValueAt(i, j);
		return v == null ? "" : v;
	}
	
	
	/**
	 * Initialised as a field, so it already exists when the constructor body calls createNorth and
	 * createSouth, which attach it to the buttons.
	 */
	private ActionListener actionListener = new ActionListener()
	{
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			String cmd = e.getActionCommand();
		
			if(cmd.equals("apply"))
			{	
				// editCellAt first stops any edit in progress, which stores its value in the model
				// before up() reads it.
				table.editCellAt(0,0);
				table.editCellAt(0,1);
				up();
				dispose();
			}
			else if(cmd.equals("add"))
			{
				add();
			}
			else if(cmd.equals("del"))
			{
				del();
			}
			else
			{
				// Unknown commands are only printed.
				System.out.println("ActionCommand = " + cmd);
			}
		}

	};
}
