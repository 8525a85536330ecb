/*
 * Shows a modal dialog holding a table of shot and receiver positions for every group of a
 * Parameter, lets the user edit them, and on OK writes the edits back into the Parameter's arrays
 * and to its file. The constructor runs setData before init. setData flattens the per-group arrays
 * into rowData, with eight columns per group. init wraps rowData and header in a table model and
 * lays out the table and buttons. Edits reach only rowData, through setValueAt. apply copies
 * rowData back into the Parameter, then calls saveData and close, while Cancel just closes.
 */
package com.torvatec.util;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Display all source and receiver locations for editing
 *
 */


class ParameterTable extends JDialog{
    private Frame frame;
    private Parameter parameter;
    /**
     * Grid of boxed values, rowNumber rows by colNumber columns; cells past a group's shot or
     * receiver count stay null.
     */
    private Object[][] rowData;
    private String[] header;
    private JTable table;
    private ActionPanel  actionPanel;
    private int rowNumber, colNumber;
    /**
     * dataChanged is set by every accepted edit; dataErr is set by an edit that fails to parse and
     * cleared by the next one that succeeds, and apply will not commit while it is set.
     */
    private boolean dataChanged, dataErr;
    /**
     * Columns per group: four for shots (index, ID, X, Z), then four for receivers; every column
     * index below is group * nHeader + offset.
     */
    private int nHeader = 8;


    public ParameterTable(Frame frame, Parameter parameter){
	super(frame, true);
        setTitle("Geometry Table");
	this.frame = frame;
	this.parameter = parameter;
        setData();
	init();
    }
//  ------------------------------------------------------------
    private void setData(){

       // With nGroup of 2 this gives 16 columns, and column 13 is group 1, offset 5, a receiver
       // ID.
       colNumber = nHeader * parameter.nGroup;
       header = new String[colNumber];

       for (int i = 0; i < parameter.nGroup; i++){
           header[i*nHeader + 0]= "SH #";
           header[i*nHeader + 1]= "Shot ID";
           header[i*nHeader + 2]= "Shot X";
           header[i*nHeader + 3]= "Shot Z";
           header[i*nHeader + 4]= "REC #";
           header[i*nHeader + 5]= "Rec ID";
           header[i*nHeader + 6]= "Rec X";
           header[i*nHeader + 7]= "Rec Z";
       }

       // The row count is the largest shot or receiver count over all groups, so shorter lists
       // leave null cells at the bottom of their columns.
       rowNumber = 0;

       for (int i = 0; i < parameter.nGroup; i++){
            if (parameter.ns[i] > rowNumber) rowNumber = parameter.ns[i];
            if (parameter.nr[i] > rowNumber) rowNumber = parameter.nr[i];
       }

       rowData = new Object[rowNumber][colNumber];
       for (int k = 0; k < parameter.nGroup; k++){
            for (int i = 0; i < parameter.ns[k]; i++){
              // The numbering columns hold 1-based positions, while IDs and coordinates are copied
              // from the Parameter.
              rowData[i][k*nHeader+0] = new Integer(i+1);
              rowData[i][k*nHeader+1] =
                      new Integer (parameter.sID[k][i]);
              rowData[i][k*nHeader+2] =
                      new Float (parameter.shotX[k][i]);
              rowData[i][k*nHeader+3] = new Float (parameter.shotZ[k][i]);
              }

              for (int i = 0; i < parameter.nr[k]; i++){
                rowData[i][k*nHeader+4] = new Integer(i+1);
                rowData[i][k*nHeader+5] = new Integer (parameter.rID[k][i]);
                rowData[i][k*nHeader+6] = new Float (parameter.receiverX[k][i]);
                rowData[i][k*nHeader+7] = new Float (parameter.receiverZ[k][i]);
              }
          }// for
    }//setData


// ---------------------------------------------------
    private void init(){

	this.dataChanged = false;
        this.dataErr = false;

        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);

	TableModel dataModel = new AbstractTableModel() {
	  public int getColumnCount() { return header.length; }
	  public int getRowCount() { return rowData.length; }
	  public Object getValueAt(int row, int col) { return rowData[row][col]; }

	  public String getColumnName(int column) {
            return header[column];}
	  // Offsets 2, 3, 6 and 7 are coordinates shown as Float; the rest are Integer, matching the
	  // objects that setData and setValueAt store.
	  public Class getColumnClass(int c) {int g = c % nHeader; return (g == 2 || g == 3 || g == 6 || g == 7) ? Float.class : Integer.class;}

	  public boolean isCellEditable(int row, int col){
             boolean b = true;
             // Only the group that owns col can match a branch; numbering columns are never
             // editable, and padding rows beyond that group's ns or nr are locked.
             for (int k = 0; k < parameter.nGroup; k++){
               if (col == 0+k*nHeader || col == 4+k*nHeader) b = false;
               else if (col == 1+k*nHeader || col == 2+k*nHeader || col == 3+k*nHeader){
               if (row >= parameter.ns[k]) b = false;
               }
               else if(col == 5+k*nHeader || col == 6+k*nHeader || col == 7+k*nHeader){
               if (row >= parameter.nr[k]) b = false;
               }
              }

             return b;
          }
	  public void setValueAt(Object aValue, int row, int col) {
            float val;
            Float tempVal;  ;
            int columnInGroup, group;

            columnInGroup = col %nHeader;
            group = col/nHeader;
            if (columnInGroup == 1 || columnInGroup == 2 || columnInGroup == 3){
               // Repeats the row limit of isCellEditable, so padding rows stay null even when this
               // is called directly.
               if (row >= parameter.ns[group]) return;
            }
            if (columnInGroup == 5 || columnInGroup == 6 || columnInGroup == 7){
               if (row >= parameter.nr[group]) return;
            }

          // ID columns accept only integer text; on a parse failure the previous value is put
          // back, dataErr is raised and a message is shown.
          if (columnInGroup == 1 || columnInGroup == 5) {
            Integer tempInt = (Integer) rowData[row][col];
            try {
                   int iVal = (Integer.valueOf(String.valueOf(aValue))).intValue();
                   rowData[row][col] = new Integer(iVal);
                   dataChanged = true;
                   dataErr = false;
            }catch (NumberFormatException  nfe ){
                   dataErr = true;
                   rowData[row][col] = tempInt;
                   JOptionPane.showMessageDialog(frame,
                   "Wrong Data Type", "Error", JOptionPane.ERROR_MESSAGE);
            }
             return;
           }
             // Every other reachable column is a coordinate, parsed as a float under the same
             // restore-on-failure rule; for example, text 12.5 stores Float 12.5, while text abc
             // keeps the old value.
             tempVal = (Float) rowData[row][col];

            try {
                   val = (Float.valueOf(String.valueOf(aValue))).floatValue();
                   rowData[row][col] = new Float(val);
                   dataChanged = true;
                   dataErr = false;
            }catch (NumberFormatException  nfe ){
                   dataErr = true;
                   rowData[row][col] = tempVal;
                   JOptionPane.showMessageDialog(frame,
                   "Wrong Data Type", "Error", JOptionPane.ERROR_MESSAGE);
              }
                }
        };

        table = new JTable(dataModel);
        table.setPreferredScrollableViewportSize(new Dimension(800, 400));
	table.setRowSelectionAllowed(false);
	table.setIntercellSpacing(new Dimension(4,4));
	JScrollPane scrollPane = new JScrollPane(table,
                    		  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty= 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        // The table row takes all extra space and fills it; the button row below keeps its
        // preferred size.
        layout.setConstraints(scrollPane, c);
        contentPane.add(scrollPane);


	actionPanel = new ActionPanel();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty= 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 10, 10, 10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);

        ActionListener l = new ActionListener(){
          public void actionPerformed(ActionEvent e){
	    apply();
           }
        };

	// OK commits and saves through apply; Cancel discards rowData by closing without copying
	// anything back.
	actionPanel.getOkButton().addActionListener(l);

        l = new ActionListener(){
          public void actionPerformed(ActionEvent e){
	    close();
           }
        };
	actionPanel.getCancelButton().addActionListener(l);

  }


//------------------------------------------------------
    private void apply(){

	// Starting an edit first stops any open cell editor, which pushes its pending text through
	// setValueAt, so a typing error sets dataErr before the check; cell 0,0 is a numbering column
	// and never opens an editor itself.
	table.editCellAt(0,0);  // force editCellAt
	// On bad input the dialog stays open so the user can correct the cell.
	if (dataErr) return;

        // Copies only the first ns and nr rows of each group, so padding nulls are never unboxed.
        for (int k = 0; k < parameter.nGroup; k++ ){
             for (int i = 0; i < parameter.ns[k]; i++){
                  Integer v = (Integer)rowData[i][1+k*nHeader];
                  parameter.sID[k][i] = v.intValue();
		 Float f = (Float)rowData[i][2+k*nHeader];
                  parameter.shotX[k][i] = f.floatValue();
		  f = (Float)rowData[i][3+k*nHeader];
                  parameter.shotZ[k][i] = f.floatValue();
  	    }
	    for (int i = 0; i < parameter.nr[k]; i++){
                 Integer v = (Integer)rowData[i][5+k*nHeader];
                  parameter.rID[k][i] = v.intValue();
		 Float f = (Float)rowData[i][6+k*nHeader];
                  parameter.receiverX[k][i] = f.floatValue();
		 f = (Float)rowData[i][7+k*nHeader];
                  parameter.receiverZ[k][i] = f.floatValue();
  	    }
        }

        // The Parameter is updated in memory before saving, so it holds the edits even when no
        // file name is set.
        saveData();
	close();
    }

//------------------------------------------------------

    private void close(){
	setVisible(false);
	dispose();
    }
//-----------------------------------------------------------
private void saveData(){
       String fileName = parameter.fileName;
       // Without a file name the edits stay in memory only.
       if (fileName == null) return;
       new WriteFile(fileName, parameter, frame);
   }

}
