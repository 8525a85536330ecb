/*
 * Shows rows of strings in a non-modal dialog as a read-only table with one column per header. The
 * constructor builds the table and its scroll pane through init and getTabel. A window listener
 * runs exit when the window is closed, which hides the dialog, drops the table model and disposes
 * the window.
 */
package com.torvatec.segd;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

/**
 * show data table.
 */
public class DataTable2 extends JDialog
{
  /**
   * Kept from getTabel until exit clears it.
   */
  private MyTableModel tableModel;

  /**
   * construction method.
   */
  public DataTable2(JDialog parent, String title, String headers[], String[][] data)
  {
    // false makes the dialog non-modal, so its parent stays usable while the table is open.
    super(parent, false);
    setTitle(title);
    init(headers, data);
    WindowListener l = new WindowAdapter()
    { 
      public void windowClosing(WindowEvent e)
      { exit(); }
    };
    addWindowListener(l);
  }
  /*
   * initial the dialog.
   */
  private void init(String headers[], String[][] data)
  {
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    JScrollPane scrollPane = getTabel(headers, data);
    contentPane.add(scrollPane, "Center");
  }
  /**
   * set panel table.
   */
  private JScrollPane getTabel(String headers[], String[][] data)
  {
    tableModel = new MyTableModel(headers, data);
    JTable table = new JTable(tableModel);
  
    // The column count comes from the first row, so data needs at least one row and headers needs
    // at least that many entries.
    int size = data[0].length;
    // the table width of each column.
    for (int i = 0; i < size; i++)
    {
      // Column widths by header: Sqr# gets 60, File Name gets 700 when there are only two columns
      // and 400 otherwise, and any other header gets 100.
      if (headers[i].compareTo("Sqr#") == 0)
      { table.getColumnModel().getColumn(0).setPreferredWidth(60); }
      else if (headers[i].compareTo("File Name") == 0)
      { 
        if (size == 2)
        { table.getColumnModel().getColumn(i).setPreferredWidth(700); }
        else
        { table.getColumnModel().getColumn(i).setPreferredWidth(400); }
      }  
      else
      { table.getColumnModel().getColumn(i).setPreferredWidth(100); }  
    }  
    // add to scrollPane.
    JScrollPane scrollPane = new JScrollPane(table, 
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
    return scrollPane;
  }
    
  /*
   * exit.
   */
  private void exit()
  {
    setVisible(false);
    tableModel = null;
    dispose();
  }
  /**
   * table model whose cells cannot be edited.
   */
  class MyTableModel extends DefaultTableModel
  {
    /**
     * Creates an empty model with the given column names and zero rows.
     */
    public MyTableModel(Object[] name)
    { super(name, 0); }
    public MyTableModel(Object[] name, Object data[][])
    { super(data, name); }
    /**
     * Returning false for every cell keeps the table read-only whatever the data holds.
     */
    public boolean isCellEditable(int r, int c)
    { return false; }
  }
}
