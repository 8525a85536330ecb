/*
 * Modal dialog that edits a text field's value as a table: whitespace separates rows and commas
 * separate cells. Add Row and Delete Row change the row count, and Ok writes the table back into
 * the field and closes. Closing the window discards edits.
 */
package com.torvatec.prep;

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

/*
 * 表格生成对话框
 *
 */
public class Tbdl extends JDialog
{
private DefaultTableModel _tm = null;
private JTable  _tb = null;
/**
 * Read when the table is built and overwritten only by Ok.
 */
JTextField _ls      = null;

   //---------------------------------------------------------------------------
   //                       Constructor
   //---------------------------------------------------------------------------
   public Tbdl(JDialog jf,
	           String str,
	           JTextField ls,
	           String[] cl )
   {
		super(jf,str);
		_ls          = ls;
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(createNorth(),          "North");
        c.add(createCenter(ls,cl),    "Center");
        c.add(createSouth(),          "South");

        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        };
        addWindowListener(l);
        
        // Modality is set before WindowUtil.show, the last step of construction.
        setModal(true);
        setSize(250,200);

        WindowUtil.show(jf, this, 0.5f, 0.5f);
   }
   
   private JPanel createNorth()
   {       
	    JPanel  jpn    = new JPanel();
	    
	    JButton bt = new JButton("Add Row");
		bt.setActionCommand("add");
		bt.addActionListener(_al);
		jpn.add(bt);
		
	    bt = new JButton("Delete Row");
		bt.setActionCommand("del");
		bt.addActionListener(_al);
		jpn.add(bt);
	   
     return jpn;
   }
   
   private JPanel createSouth()
   {       
	    JPanel  jpn    = new JPanel();
	    
	    JButton bt = new JButton("Ok");
		bt.setActionCommand("apply");
		bt.addActionListener(_al);
		jpn.add(bt);
		
	   
     return jpn;
   }
   
   private JScrollPane createCenter(JTextField ls,String[] cl)
   {
	   // Trimming avoids an empty first or last row. E.g. "1,2  3,4" gives rows {1,2} and {3,4},
	   // and empty text gives one row with one empty cell.
	   String str = ls.getText().trim();
	   String[] ss = str.split("\\s+");

	   int sz = ss.length;

	   String[][] obj = new String[sz][];

	   for(int i=0;i<sz;i++)
	   {
		   obj[i] = ss[i].split(",");
	   }

       _tm  = new DefaultTableModel(obj,cl );
       _tb  = new JTable(_tm);
       JScrollPane sp = new JScrollPane(_tb,
                                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
       return sp;
   }
   
   private void add()
   {
	     // Cells start as null; up writes them as empty text.
	     String[] obj = new String[_tb.getColumnCount()];

		 _tm.addRow( obj );
   }
   
   private void del()
   {
	     int n = _tm.getRowCount();
	     // Keeps at least one row.
	     if(n==1) return;
	     
         _tm.removeRow( n-1 );
   }
   
   
   private void up()
   {
	    int sz = _tm.getRowCount();
	    int cn = _tb.getColumnCount();
	    String s = "";
	    // Joins cells by commas and ends rows with two spaces, the form createCenter reads back;
	    // null cells, such as unedited cells from Add Row, come out as empty text.
	    for(int i=0;i<sz;i++)
	    {
		    for(int j=0;j<cn;j++)
		    {
		    	Object v = _tm.getValueAt(i, j);
		    	if(v==null) v = "";
		    	if(j<cn-1)
		    	{
			        s = s + v+",";
		    	}else{
			        s = s + v+"  ";
		    	}
		    }
	    }
	    
	    // E.g. rows {1,2} and {3,4} give "1,2  3,4  "; createCenter's trim drops the trailing
	    // spaces on reopening.
	    _ls.setText(s);
   }

   //---------------------------------------------------------------------------
   //                     Action event processor
   //---------------------------------------------------------------------------
   private ActionListener _al = new ActionListener()
   {
       public void actionPerformed(ActionEvent e)
       {
           String cmd = e.getActionCommand();
           if(cmd.equals("apply"))
           {
        	   // JTable.editCellAt first stops any active cell edit, committing the typed value to
        	   // the model before up reads it.
        	   _tb.editCellAt(0, 0);
        	   _tb.editCellAt(0, 1);
        	   up();
        	   
               dispose();
           } else if( cmd.equals("add"))
           {
        	   add();
           }else if( cmd.equals("del"))
           {
        	   del();
           }else {
        	   // Unknown commands are only printed.
        	   System.out.println("ActionCommand = " + cmd);
           }
       }
   };

}
