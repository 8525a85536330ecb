/*
 * Shows a non-modal grid of 17 rows and four columns of seismic field-acquisition labels and
 * values, loads the values from a log file and writes them back on Apply. The file path comes from
 * FileNameManager or, failing that, from a file chooser. loadData builds the label grid in data,
 * fills values through loadField and copies the grid into the JTable via getTableModel; apply
 * pulls edits back into data with readData and rewrites the file with saveLogFile. Columns 0 and 2
 * hold labels and columns 1 and 3 the matching values, and model rows follow data rows one for
 * one, so cells line up by index.
 */
package com.torvatec;

import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.CurrentTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class FieldInformationDialog extends JDialog {

    private JTable table;
    /**
     * Shared by loadData, readData and saveLogFile; labels sit in even columns and each value in
     * the column to its right. Its size is fixed by loadData before any other use.
     */
    private String[][] data;
    private String fileName = FileNameManager.getFileName( "_FieldInformation.log" );
    /**
     * Set by saveLogFile on any failure; apply reads it to keep the dialog open.
     */
    private boolean saveFailed;

    public FieldInformationDialog(Frame frame) {
        super(frame, false);
        // When no name is provided the user picks one; cancelling or an empty choice returns
        // before init, so the dialog is never built or shown.
        if( fileName == null ){
            TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load File ", FileDialog.LOAD, "*.log");
            fileName = fileDialog.getFileName();
            if( fileName == null || fileName.length() < 1  ){
                return;
            }
        }
        
        init();
        
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        };
        addWindowListener(l);
        setSize(820, 400);    
        setVisible(true);
        
    }

	private void init(){
        getContentPane().setLayout(new BorderLayout(0, 0));

        JPanel titlePanel = new JPanel();
        getContentPane().add(titlePanel, BorderLayout.NORTH);

        JLabel label = new JLabel("Field Information");
        label.setFont(new Font("Times New Roman", Font.BOLD, 30));
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(label);
        titlePanel.add(panel);

        loadData();
        
        panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        getContentPane().add(panel, BorderLayout.SOUTH);

        JButton okButton = new JButton("Apply");
        panel.add(okButton);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        };
        okButton.addActionListener(l);
        
        JButton cancelButton = new JButton("Cancel");
        panel.add(cancelButton);
        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };
        cancelButton.addActionListener(l);
	}

    private void apply(){
    	// Edits are pulled into data before saving, and the dialog closes only after a successful
    	// write.
    	readData();
    	saveLogFile();
    	if( saveFailed ) return;
        setVisible(false);
        dispose();
    }
	
    /**
     * Closes without writing anything; used by both the Cancel button and the window's close box.
     */
    private void cancel(){
        setVisible(false);
        dispose();
    }

    public void loadData() {
        
        // Each label's row here must match the row ranges that isCellEditable locks, so labels and
        // those ranges have to change together.
        int row = 17;
        int col = 4;

        data = new String[row][col];

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                data[i][j] = new String("");
            }
        }

        data[0][0] = "Acquired By";
        data[1][0] = "Date of Acquisition";
        data[2][0] = "Recording System";
        data[3][0] = "Tape Format";
        // Blank labels mark spacer cells; they stay editable and are written to the file only if a
        // value is typed beside them.
        data[4][0] = "";
        data[5][0] = "Low Cut";
        data[6][0] = "Hig Cut";
        data[7][0] = "Pre-Amp Gain";
        data[8][0] = "";
        data[9][0] = "Number of Channels";
        data[10][0] = "Record Length";
        data[11][0] = "Sampling Rate";
        data[12][0] = "";
        data[13][0] = "";
        data[14][0] = "";
        data[15][0] = "";
        data[16][0] = "";

        data[0][2] = "Source Type";
        data[1][2] = "Shot Interval";
        data[2][2] = "Shot Pattern";
        data[3][2] = "Number of Elements/Pattern";
        data[4][2] = "Charge Depth";
        data[5][2] = "Charge Size";
        data[6][2] = "";
        data[7][2] = "Geophone Type";
        data[8][2] = "Receiver Group Interval";
        data[9][2] = "Geophone Pattern";
        data[10][2] = "Number of Elements/Group";
        data[11][2] = "Element Spacing";
        data[12][2] = "";
        data[13][2] = "Spread Configuration";
        data[14][2] = "Nominal Fold";
        data[15][2] = "Near Offset";
        data[16][2] = "Far Offset";

        // Fills columns 1 and 3 wherever a label matches; a missing or unreadable file leaves them
        // empty.
        loadField(fileName, data, row, col);
                
        TableModel dataModel = getTableModel(data, true);
        table = new JTable( dataModel );
        table.setBorder(new MatteBorder(1, 1, 1, 1, Color.black));
        table.setCellSelectionEnabled(false);
        table.sizeColumnsToFit(4);
        getContentPane().add(table, BorderLayout.CENTER);
        
    }

	private boolean loadField( String fileName, String[][] table, int row, int col ){
		
		if( fileName == null ) return false;
		
		File file = new File(fileName);
		if( !file.exists() ) return false;
		
		try{
			
	        BufferedReader reader = new BufferedReader(new FileReader(fileName));
	        String line = null;
	        String tag = null;
	        String data = null;
	        // Lines before the trimmed, case-insensitive <<Start>> marker are skipped; without
	        // that marker this first loop reaches end of file and nothing is loaded.
	        int i, j;
	        
	        //prelude
            while( (line = reader.readLine()) != null ){
            	tag = line.trim();
            	if( tag.compareToIgnoreCase("<<Start>>") == 0  ){
            		break;
            	}
            }
            
            //section operation
            while( (line = reader.readLine()) != null ){
            	// Reading stops at <<End>> or at end of file, whichever comes first.
            	tag = line.trim();
            	//end of section
            	if( tag.compareToIgnoreCase("<<End>>") == 0 ){
            		break;
            	}
            	
            	int l = line.length();
            	int p = line.indexOf(':');
            	if( l == 0 || p <= 0 ){
            		continue;
            	}
            	
            	// Splits at the first colon so a value may itself contain colons: "Near Offset:
            	// 1,200 m" gives tag "Near Offset" and data "1,200 m". Matching is exact and
            	// case-sensitive, and a later line with the same tag overwrites an earlier one.
            	tag = line.substring(0,p).trim();
            	data = line.substring(p+1,l).trim();
            	            	
            	// Every label cell in columns 0 and 2 is checked, so a tag made only of spaces
            	// trims to empty and writes its value beside each blank spacer label.
            	for( j=0;j<col;j+=2 ){
	            	for( i=0;i<row;i++ ){
    					if(tag.compareTo(table[i][j]) == 0) {
    						table[i][j+1] = data;
    					}
    				}
            	}
            	
            }
			
     		reader.close();
				
		}catch( Exception e ){
			// Any read error is logged and reported as false; values matched before the error stay
			// in the grid.
			Debug.printStackTrace(e);
			return false;
		}
        
		return true;
		
	}
	
	private TableModel getTableModel( String[][] data, boolean all ){

		// With all forced true, every row of data becomes a model row, which keeps model indexes
		// equal to data indexes for readData.
		all = true;
		
		final int row = data.length;
		final int col = data[0].length;
		
		int rows = 0;
		for (int i = 0; i < row; i++) {
			if( all || data[i][1].length() > 0 ){
				rows++;
			}
		}

		TableModel dataModel = new DefaultTableModel(rows, col) {

			public boolean isCellEditable(int row, int col) {
				// Locks the non-blank label cells; value columns 1 and 3 and the blank spacer
				// labels stay editable. For example, row 4 of column 0 is blank and editable,
				// while row 4 of column 2 is "Charge Depth" and locked.
				if( ( col == 0 && ( row <= 3 || (5 <= row && row <= 7) || (9 <= row && row <= 11) ) ) ||
					( col == 2 && ( row <= 5 || (7 <= row && row <= 11) || (13 <= row && row <= 16) ) ) ){
					return false;
				}
				return true;
			}
		};
        data[0][0] = "Acquired By";
        data[1][0] = "Date of Acquisition";
        data[2][0] = "Recording System";
        data[3][0] = "Tape Format";
        data[4][0] = "";
        data[5][0] = "Low Cut";
        data[6][0] = "Hig Cut";
        data[7][0] = "Pre-Amp Gain";
        data[8][0] = "";
        data[9][0] = "Number of Channels";
        data[10][0] = "Record Length";
        data[11][0] = "Sampling Rate";
        data[12][0] = "";
        data[13][0] = "";
        data[14][0] = "";
        data[15][0] = "";
        data[16][0] = "";

        data[0][2] = "Source Type";
        data[1][2] = "Shot Interval";
        data[2][2] = "Shot Pattern";
        data[3][2] = "Number of Elements/Pattern";
        data[4][2] = "Charge Depth";
        data[5][2] = "Charge Size";
        data[6][2] = "";
        data[7][2] = "Geophone Type";
        data[8][2] = "Receiver Group Interval";
        data[9][2] = "Geophone Pattern";
        data[10][2] = "Number of Elements/Group";
        data[11][2] = "Element Spacing";
        data[12][2] = "";
        data[13][2] = "Spread Configuration";
        data[14][2] = "Nominal Fold";
        data[15][2] = "Near Offset";
        data[16][2] = "Far Offset";
		
		rows = 0;
		// Copies every cell, labels and values, into the model at the same row and column.
		for (int i = 0; i < row; i++) {
			if( all || data[i][1].length() > 0 ){
				for (int j = 0; j < col; j++) {
					dataModel.setValueAt(data[i][j], rows, j);
				}
				rows++;
			}
		}
		
		return dataModel;
		
	}
	
	
    private void readData() {
    	// Asking to edit the locked cell (0,0) first stops any edit in progress, committing its
    	// text to the model, and then starts no new edit because that cell is not editable.
    	table.editCellAt( 0, 0 );
        final int row = data.length;
        final int col = data[0].length;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // Cells hold Strings from data or from the default editor; only non-blank trimmed
                // text replaces data, so clearing a cell keeps its earlier value, which
                // saveLogFile still writes.
                String str = ((String) table.getValueAt(i, j)).trim();
                if (str.length() > 0) {
                    data[i][j] = str;
                }
            }
        }
    }


    private void saveLogFile() {
        
        // The header and timestamp lines come before <<Start>>, so loadField skips them when
        // reading.
        CurrentTime calendar = new CurrentTime();
        String date = calendar.getCurrentTime();
        saveFailed = false;
        
        try{

        	// The file is overwritten. Any I/O failure is reported and keeps the dialog open.
        	FileOutputStream stream = new FileOutputStream(fileName);
        	PrintWriter writer = new PrintWriter(stream);
        	
            writer.println("ThrustLine Field Information Log File");
            writer.println(date);
            writer.println("<<Start>>");
            
            final int row = data.length;
            final int col = data[0].length;
            
            if( row == 0 || col == 0 ) return;
            
            // Writes column 0's labels first, then column 2's, one "label:  value" line per
            // non-empty value; loadField splits at the first colon and trims, so "Nominal Fold:
            // 24" reads back as tag "Nominal Fold" and value "24".
            for( int j=0;j<col;j+=2 ){
        		for( int i=0;i<row;i++ ){
        			if( data[i][j+1].length() > 0 ){
            			writer.println( data[i][j] + ":  " + data[i][j+1]  );
        			}
        		}
        	}

            writer.println("<<End>>");
            writer.flush();
            // PrintWriter hides I/O errors, so checkError after the flush is what detects a failed
            // write; it is turned into an IOException so the catch below handles it like any other
            // failure.
            boolean failed = writer.checkError();
            writer.close();
            stream.close();
            if( failed ) throw new IOException("Write failed: " + fileName);
        
        } catch (Exception e) {
            // The flag stops apply from closing the dialog, leaving the edits on screen for
            // another try.
            saveFailed = true;
            Debug.printStackTrace(e);
            JOptionPane.showMessageDialog(this, "Could not save " + fileName, "Save Error", JOptionPane.ERROR_MESSAGE);
        }
        
    }
    

}
