/*
 * Shows a block of trace samples as a read-only table in a non-modal dialog. Each row is one
 * sample, with a running row number, a time column and one column per trace starting at
 * startTrace. The constructor sets traceLen and startTrace before init(), because initColumnSize
 * reads those two fields after MyTableModel is built. The inner model fills the outer columnNames
 * and object arrays, which its getters then read. Resizing the dialog stretches the scroll pane to
 * fit.
 */
package com.torvatec.segyheaderviewer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

class TraceDataTable extends JDialog implements ComponentListener {
	
	private int startTrace;
	private String[] columnNames;
	private String traceLen;
	private Object[][] object;
        private JScrollPane scrollPane;


        public TraceDataTable(Frame parent, float[][] data, int startTrace, int nSample, int sampleRate, String traceofLen) {
                // false makes the dialog non-modal, so the parent frame stays usable while it is
                // open.
                super(parent,false);
		traceLen=traceofLen;
		this.startTrace=startTrace;
                setTitle("Trace Data Table");
		init(data, startTrace, nSample, sampleRate, traceofLen);
		addComponentListener(this);
		WindowListener windowListener = new WindowAdapter () {
                public void windowClosing (WindowEvent event) { exit(); }};
		addWindowListener (windowListener);
	}
	
        private void init(float[][] data, int startTrace, int nSample, int sampleRate, String traceofLen) {
                MyTableModel tableModel = new MyTableModel(data,startTrace,nSample, sampleRate, traceofLen);      
                JTable table = new JTable(tableModel);
		scrollPane = new JScrollPane(table);
                initColumnSize(table);

		// Set GridBagLayout
		Container contentPane = getContentPane();
                GridBagLayout shot = new GridBagLayout();
                GridBagConstraints c = new GridBagConstraints();
                contentPane.setLayout(shot);

		// scroll pane fills the dialog
                c.gridx = 0;
		c.gridy = 0;
                c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = c.BOTH;
		c.anchor = c.CENTER;
                c.insets = new Insets(10,10,10,10); 
                shot.setConstraints(scrollPane,c);
		contentPane.add(scrollPane);	
	}

	private void initColumnSize(JTable table) {
                TableColumn column = null;

		int traceNum = Integer.parseInt(traceLen);
		// Must equal the column count computed in MyTableModel, or getColumn would run past the
		// model's columns. The cap of 64 allows the two fixed columns plus 62 traces.
		int result = Math.min(traceNum-startTrace+3, 64);
		
		for (int i = 0; i < result; i++) {
		     column = table.getColumnModel().getColumn(i);
		     // The first result-1 columns are pinned to 115 pixels; only the last one is sized to
		     // fit.
		     if (0 <= i && i <=result-2) {
			 column.setMaxWidth(115); 
		         column.setMinWidth(115);
		     }
		     else {
			 column.sizeWidthToFit();
                     }
		}
	}

	private void exit() {
                setVisible(false);
                dispose();
	}

	class MyTableModel extends AbstractTableModel {

		public MyTableModel(float[][] data, int startTrace, int nSample, int sampleRate, String traceofLen){
		    int traceNum = Integer.parseInt(traceofLen);
		    // Two fixed columns plus every trace from startTrace to traceNum inclusive, capped at
		    // 64. For example, traceNum 100 and startTrace 91 give 12 columns for traces 91 to
		    // 100. result must be at least 2, since the writes below sit outside the try.
		    int result = Math.min(traceNum-startTrace+3, 64);
			
		    columnNames = new String[result];
		    columnNames[0]="Sqr#";
		    columnNames[1]="Time(ms)";
		    
                    object = new Object[nSample][result];
		    try{
                        for(int i=0;i<result-2;i++) {
			   // Increments only this constructor's copy, so the outer startTrace field keeps the
			   // first trace number.
			   columnNames[i+2] = String.valueOf(startTrace++);
			}	

                        for(int i = 0; i < nSample; i++){
			   object[i][0] = new Integer(i+1);
			   // Below 1000 the time keeps fractions: sampleRate 500 at i = 3 gives 1.5. At 1000
			   // or more, integer division applies: sampleRate 2000 at i = 3 gives 6.
			   if (sampleRate<1000) {
                              object[i][1] = new Float(i*sampleRate/1000.0f);
			   }
		           else {
                              object[i][1] = new Integer(i*sampleRate/1000);
                           }
			   // data is indexed [trace][sample], so it needs at least result-2 rows of nSample
			   // values each. An out-of-range index is caught below, which leaves the remaining
			   // cells null.
			   for (int j=0; j < result-2; j++) object[i][j+2] = new Float(data[j][i]);
			}
		    }catch(Exception e){
			System.err.println(e);
		    }
                }

		public int getColumnCount() {
			return columnNames.length;
		}
	      
                public int getRowCount() {
			return object.length;
		}

                public String getColumnName(int col) {
		    	return columnNames[col];
	        }

                public Object getValueAt(int row, int col) {
		        return object[row][col];
		}

		public boolean isCellEditable(int r, int c) {
		    	return false;
		}
	 
       }

	
        public void componentHidden(ComponentEvent e) { }
	public void componentMoved(ComponentEvent e) { }
	public void componentResized(ComponentEvent e) {
	    	// Matching the dialog's size lets the GridBag cell, and with it the table, grow and
	    	// shrink with the window.
	    	scrollPane.setPreferredSize(new Dimension(getWidth(), getHeight()));
		scrollPane.updateUI();
		invalidate();
		validate();
        }
	public void componentShown(ComponentEvent e) {  }
}
