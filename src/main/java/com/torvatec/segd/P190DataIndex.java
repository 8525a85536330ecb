/*
 * Shows the From/To column range and format of each source and receiver item held in a P190DataDoc
 * as a Swing table, and lets the user edit the ranges. getTabel1 shows each stored start plus one
 * and the stored end, and displayTables swaps a freshly built table into the inner panel. Apply
 * reads the 17 rows back in a fixed order, checks each range and writes them into a new document.
 * That document replaces the shared one, and the parent viewer is refreshed, only when the two
 * differ. Restore puts a default document in place and rebuilds the table.
 */
package com.torvatec.segd;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class P190DataIndex extends JPanel {

	/**
	 * Viewer whose updateTables is called after apply or restore changes the shared document.
	 */
	private  P190DataViewer parent;
	/**
	 * Document shared with the viewer: apply and restore write into it through copy, and getTabel1
	 * reads its column fields each time the table is rebuilt.
	 */
	private P190DataDoc inputFile;
	
	/**
	 * Built with both listeners in initTable but not added to any container in this class, so it
	 * appears only where code reading this public field adds it.
	 */
	public ActionPanel action;						//	apply or restore the setting

	
	private JPanel panel;

	/**
	 * Replaced on every displayTables call; apply reads the edits from whichever table is current.
	 */
	private JTable table;


	
	public P190DataIndex(P190DataViewer parent, P190DataDoc inputFile)
	{
		this.parent=parent;
		this.inputFile=inputFile;
		
		// initTable must run first because displayTables fills the panel that initTable creates;
		// reversed, panel would still be null.
		initTable();

		displayTables();
	}
	
	private void initTable()
	{
		Dimension minDimension = new Dimension(200,200);
		
		panel= new JPanel();
		panel.setLayout(new BorderLayout());	
		panel.setMinimumSize(minDimension);
		panel.setPreferredSize(new Dimension(500,500));
		add(panel,BorderLayout.CENTER);
		

		// table action , for saving the changes
		action=new ActionPanel();

		
		// The Apply and Restore buttons only forward to apply and restore, so all checking and
		// updating happens there.
		ActionListener l= new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		};
		action.okButton.addActionListener(l);

		
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				restore();
			}
		};
		action.restoreButton.addActionListener(l);

	}


	/**
	 * Holds the two buttons side by side in one GridBagLayout row, Apply in grid column 0 and
	 * Restore in column 1.
	 */
	private class ActionPanel extends JPanel		//	apply or restore button	 
	{
		JButton okButton; 
		JButton restoreButton; 
		
		public ActionPanel()
		{
			int col; 
			GridBagLayout layout= new GridBagLayout(); 
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);
			col=0;
				
			okButton=new JButton("Apply"); 
			// Presses that come within 1000 ms of the previous one fire no action event, so a
			// quick double click runs apply only once.
			okButton.setMultiClickThreshhold(1000); 		// 1000 ms
			// The one constraints object is reused for both buttons; setConstraints stores a copy,
			// so resetting c for the next button leaves this one unchanged.
			c.gridx=col++; c.gridy=0; 
			c.weightx=0.0; c.weighty=0.0; 
			c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.EAST; 
			c.insets=new Insets(0,0,0,  0);
			layout.setConstraints(okButton, c);
			this.add(okButton); 
			
			restoreButton=new JButton("Restore"); 
			restoreButton.setMultiClickThreshhold(1000); 		// 1000 ms
			c.gridx=col++; c.gridy=0; 
			c.weightx=0.0; c.weighty=0.0; 
			c.fill=GridBagConstraints.NONE; c.anchor=GridBagConstraints.EAST; 
			c.insets=new Insets(0,0,0,  0);
			layout.setConstraints(restoreButton, c);
			this.add(restoreButton); 

		}
	}


	/**
	 * Builds a new table from the current document each time, so any edits not yet applied are
	 * discarded; invalidate and validate re-lay out the panel after its child was replaced.
	 */
	public void displayTables()	//	(re) display the table
	{
		panel.removeAll();
		panel.add(getTabel1(),BorderLayout.CENTER);
		invalidate();
		validate();
		repaint();
	}



	private JScrollPane getTabel1()
	{
		
		// The "\n" in the From and To headers is split by MultiLineHeaderRenderer into two stacked
		// lines.
		String header[] = {"Item","Column\nFrom","Column\nTo","Format"};
		
		// From shows the stored start plus one and To shows the stored end unchanged: for example
		// sLineName1 = 0 and sLineName2 = 12 show as 1 to 12, twelve columns for an A12 field. The
		// row order must match the order in which apply reads rows 0 to 16 and assigns fields.
		// Format is fixed text and is never read back.
		String data[][] =
			{	
				{"Source Line Name",String.valueOf(inputFile.sLineName1+1),String.valueOf(inputFile.sLineName2),"A12"},
				{"Source Point Number",String.valueOf(inputFile.sPointNumber1+1),String.valueOf(inputFile.sPointNumber2),"A6"},
				{"Source Map Grid Easting",String.valueOf(inputFile.sX1+1),String.valueOf(inputFile.sX2),"F9.1"},
				{"Source Map Grid Northing ",String.valueOf(inputFile.sY1+1),String.valueOf(inputFile.sY2),"F9.1"},
				{"Source Elevation ",String.valueOf(inputFile.sZ1+1),String.valueOf(inputFile.sZ2),"F6.1"},
				
				{"Receiver1 Group Number",String.valueOf(inputFile.r1GroupNumber1+1),String.valueOf(inputFile.r1GroupNumber2),"I4"},
				{"Receiver1 Map Grid Easting",String.valueOf(inputFile.r1X1+1),String.valueOf(inputFile.r1X2),"F9.1"},
				{"Receiver1 Map Grid Northing ",String.valueOf(inputFile.r1Y1+1),String.valueOf(inputFile.r1Y2),"F9.1"},
				{"Receiver1 Elevation ",String.valueOf(inputFile.r1Z1+1),String.valueOf(inputFile.r1Z2),"F4.1"},
				
				{"Receiver2 Group Number",String.valueOf(inputFile.r2GroupNumber1+1),String.valueOf(inputFile.r2GroupNumber2),"I4"},
				{"Receiver2 Map Grid Easting",String.valueOf(inputFile.r2X1+1),String.valueOf(inputFile.r2X2),"F9.1"},
				{"Receiver2 Map Grid Northing ",String.valueOf(inputFile.r2Y1+1),String.valueOf(inputFile.r2Y2),"F9.1"},
				{"Receiver2 Elevation ",String.valueOf(inputFile.r2Z1+1),String.valueOf(inputFile.r2Z2),"F4.1"},

				{"Receiver3 Group Number",String.valueOf(inputFile.r3GroupNumber1+1),String.valueOf(inputFile.r3GroupNumber2),"I4"},
				{"Receiver3 Map Grid Easting",String.valueOf(inputFile.r3X1+1),String.valueOf(inputFile.r3X2),"F9.1"},
				{"Receiver3 Map Grid Northing ",String.valueOf(inputFile.r3Y1+1),String.valueOf(inputFile.r3Y2),"F9.1"},
				{"Receiver3 Elevation ",String.valueOf(inputFile.r3Z1+1),String.valueOf(inputFile.r3Z2),"F4.1"}, 


			};


		// MyTableModel makes only From and To editable.
		MyTableModel tableModel = new MyTableModel(header,data);	// use this defined model for editable.
		table = new JTable(tableModel);
		
		
	    TableColumnModel tcm = table.getColumnModel();
	    
	    tcm.getColumn(0).setPreferredWidth(300);
		tcm.getColumn(1).setPreferredWidth(100);
		tcm.getColumn(2).setPreferredWidth(100);
		tcm.getColumn(3).setPreferredWidth(100);
		
		
	    // A 24-pixel row height fits the 16-point cell font.
	    table.setRowHeight(24);
	    table.setFont(new Font(this.getFont().getName(), Font.PLAIN, 16));

		// The 44-pixel header height leaves room for the two-line headers of columns 1 and 2.
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 44));
        table.getTableHeader().setFont(new Font( this.getFont().getName(), Font.BOLD, 20));

		table.setRowSelectionAllowed(false);
	    table.setCellSelectionEnabled(false);

	    
	    
	    
	    // set the column header render , for more than one line in the header 
	    
	    TableColumn tc;
	    tcm = table.getColumnModel();
	    MultiLineHeaderRenderer mlhr = new MultiLineHeaderRenderer();
	    // Only From and To get the multi-line renderer; Item and Format keep the default header
	    // renderer with the 20-point bold font.
	    for(int i=1; i <= 2; i++)
	    {
	        tc = tcm.getColumn(i);
	        tc = tcm.getColumn(i);
	        tc.setHeaderRenderer(mlhr);
	    }


		JScrollPane scrollPane = new JScrollPane( table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return scrollPane;
	}
	
	
	

   private class MyTableModel extends DefaultTableModel
    {
        public MyTableModel(Object[] columnNames)
		{   super(columnNames,0);
		}
        
        /**
         * Arguments are passed in reverse because DefaultTableModel takes the data first and the
         * column names second.
         */
        public MyTableModel(Object[] obj, Object[][] data)
		{ super(data,obj);
		}

        public boolean isCellEditable(int r,int c)
        {
            // Item and Format stay read-only, so the user can change only the column numbers.
            if(c == 1 || c == 2 ) return true;
		return false;
        }
 }

    
 private  class MultiLineHeaderRenderer extends JPanel implements TableCellRenderer 
 {

     /**
      * The same panel draws both the From and To headers, so every call rebuilds its labels from
      * the given value.
      */
     public Component getTableCellRendererComponent (JTable t, Object value, boolean selected, boolean focused, int row, int col) 
     {
         // Labels from the previous header cell are removed first; without this they would pile up
         // on each repaint.
         removeAll();
         // "Column\nFrom" gives two labels, "Column" and "From", laid out in a two-row, one-column
         // grid.
         String text[] = ((String)value).split("\n");
         setLayout(new GridLayout(text.length,1));
         for (String s : text)
         {
             JLabel comp = new JLabel(s,JLabel.CENTER);
             comp.setFont(new Font( this.getFont().getName(), Font.BOLD, 16));
             add(comp);
         }

         // Gives the panel the look-and-feel's header cell border so it matches the
         // default-rendered headers.
         LookAndFeel.installBorder(this, "TableHeader.cellBorder");
         return this;
     }
 }

  

	private void open() 
	{
	
	
		
	}



	private void save() 
	{
	
	
		
	}


	/**
	 * Any failed check stops the whole apply before the shared document is touched.
	 */
	private void apply() {
		// editCellAt first stops any active cell editor, committing the text being typed into the
		// model, then declines because column 0 is not editable; without it the value still being
		// edited would be missed.
		table.editCellAt(0, 0);	//to finish any edting in the table
		
		// Starts from a default document, and only the column-range fields below are set on it.
		P190DataDoc tmp= new P190DataDoc();			//	for test validity
		
		// Set to each row's item name before parsing, so the error dialog names the row that
		// failed.
		String msg=null;
		String fromText,toText;
		int from, to;
		
		int row=0;
		try{
			
			

			msg= table.getValueAt(row, 0).toString().trim();			//	source line name
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=0
			// The post-increment reads column 2 of the current row, then moves row on for the next
			// block.
			toText = table.getValueAt(row++ ,2).toString().trim();
			
			// parseInt throws NumberFormatException on empty or non-numeric text, which the catch
			// below reports.
			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			// From must be at least 1, To at most 79, and From not past To; From equal to To, a
			// one-column field, passes. From 0 with To 12 throws with the message "0 , 12".
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			// The 1-based From becomes a 0-based start while To is kept, so To minus the start is
			// the width: From 1, To 12 stores 0 and 12.
			tmp.sLineName1=from-1;
			tmp.sLineName2=to;
			
			
			
			// The same read, check and conversion repeat for each remaining row, with row
			// advancing from 1 to 16.
			msg= table.getValueAt(row, 0).toString().trim();			//	source point number 
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=1
			toText = table.getValueAt(row++ ,2).toString().trim();
			
			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.sPointNumber1=from-1;
			tmp.sPointNumber2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	source map grid easting 
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=2
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.sX1=from-1;
			tmp.sX2=to;
			
			msg= table.getValueAt(row, 0).toString().trim();			//	source map grid northing 
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=3
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.sY1=from-1;
			tmp.sY2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	source Elev
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=4
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.sZ1=from-1;
			tmp.sZ2=to;

			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver1 group number
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=5
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r1GroupNumber1=from-1;
			tmp.r1GroupNumber2=to;

			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver1 x
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=6
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r1X1=from-1;
			tmp.r1X2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver1 y
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=7
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r1Y1=from-1;
			tmp.r1Y2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver1 elev
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=8
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r1Z1=from-1;
			tmp.r1Z2=to;
			
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver2 group number
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=9
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r2GroupNumber1=from-1;
			tmp.r2GroupNumber2=to;

			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver2 x
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=10
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r2X1=from-1;
			tmp.r2X2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver2 y
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=11
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r2Y1=from-1;
			tmp.r2Y2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver2 elev
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=12
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r2Z1=from-1;
			tmp.r2Z2=to;

			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver3 group number
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=13
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r3GroupNumber1=from-1;
			tmp.r3GroupNumber2=to;

			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver3 x
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=14
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r3X1=from-1;
			tmp.r3X2=to;
			
			
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver3 y
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=15
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r3Y1=from-1;
			tmp.r3Y2=to;
			
			
			// Last of the 17 rows; row ends at 17 after this read.
			msg= table.getValueAt(row, 0).toString().trim();			//	receiver3 elev
			fromText = table.getValueAt(row ,1).toString().trim();		//	row=16
			toText = table.getValueAt(row++ ,2).toString().trim();

			from= Integer.parseInt(fromText);
			to= Integer.parseInt(toText);
			if(from <= 0 || to >= 80 || from > to) throw (new Exception(from+" , "+to));
		
			tmp.r3Z1=from-1;
			tmp.r3Z2=to;

			
		}catch (Exception e) {
			// Shows the item name and the failing values or parse message; no field of the shared
			// document has been changed at this point.
			JOptionPane.showMessageDialog(this, "The data in table is not valid:\n"+msg+":  "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// only make the change when it is valid and different
		
		if(inputFile.different(tmp))
		{
			// Runs only when the checked document differs from the shared one, so an unchanged
			// Apply neither copies nor refreshes the viewer.
			inputFile.copy(tmp);
			parent.updateTables();			//	update the data display
		}
	}




		
	/**
	 * Replaces the column ranges with those of a new default P190DataDoc.
	 */
	private void restore()			//	go back to the default property
	{
		P190DataDoc tmp = new P190DataDoc();
		boolean changed;
		// Must be computed before copy, since after copying the two documents would match.
		changed=inputFile.different(tmp);
		
		//restore , when changed, re display the table and data display
		inputFile.copy(tmp);
		// Always rebuilds the table, discarding unapplied edits even when the document was already
		// at its defaults.
		displayTables();							//	show the defaut setting
		if(changed)	parent.updateTables();			//	update the data display
	}

	

	
	

}
