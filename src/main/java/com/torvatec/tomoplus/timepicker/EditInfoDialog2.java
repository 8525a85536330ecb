/*
 * Gathers the document's per-trace kill and reverse flags, keeps only the traces with either flag
 * set, sorts them and shows them in a DataTable titled for trace editing. The constructor does all
 * of this at once, so creating the object displays either the table or, when nothing is flagged,
 * an information message. save writes table rows to a text file, headed by shot and trace counts.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.gui.util.WindowUtil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class EditInfoDialog2 
{
	private Frame frame;
	private TimePickerDoc doc;
	
	public EditInfoDialog2( Frame frame, TimePickerDoc doc )
	{
		this.frame = frame;
		this.doc = doc;
		run();
	}
	
	private void run()
	{
		display();
	}
	
	private void display()
	{
		// Each inner list holds int arrays whose first four entries are copied; entries 2 and 3
		// decide whether a row is kept.
		ArrayList<ArrayList<int[]>> krFlag = doc.getKillReverseFlag();
		
		
		int ns = 0;
		if( krFlag != null )
			ns = krFlag.size();
		if( ns == 0 )
		{
			JOptionPane.showMessageDialog( frame, "No edited trace.", "Info", JOptionPane.INFORMATION_MESSAGE );
			return;
		}
		
		// The first pass counts kept rows so the array can be sized; the second pass fills it,
		// reusing nt as the write index.
		int nt = 0;
		for( int i = 0; i < ns; i++ )
		{
			ArrayList<int[]> list = krFlag.get( i );
			int nr = list.size();
			for( int j = 0; j < nr; j++ )
			{
				int[] entry = list.get( j );
				if( entry[2] != 0 || entry[3] != 0 )
					nt += 1;
			}
		}
		String[] headers = { "Sqr#", "ShotID", "ReceiverID", "Kill", "Reverse" };
		String[] type = { "Integer", "Integer", "Integer", "Integer" };
		double[][] data = new double[nt][4];
		nt = 0;
		for( int i = 0; i < ns; i++ )
		{
			ArrayList<int[]> list = krFlag.get( i );
			int nr = list.size();
			for( int j = 0; j < nr; j++ )
			{
				int[] entry = list.get( j );
				if( entry[2] != 0 || entry[3] != 0 )
				{
					data[nt][0] = entry[0];
					data[nt][1] = entry[1];
					data[nt][2] = entry[2];
					data[nt][3] = entry[3];
					nt += 1;
				}
			}
		}
		
		sort( data );
		
		DataTable table = new DataTable( frame, "Trace Editing Information", headers, type, data, -nt );
		table.addMenu( this );
		table.setSize( 380, 400 );
		WindowUtil.show( frame, table );
	}
	
	// sorts by the first column, then by the second column within equal first-column values
	private void sort( double[][] data )
	{
		int nt = data.length;
		if( nt <= 1 )
			return;
		DataTable table = new DataTable();
		table.quicksort( data, 0, 0, nt - 1 );
		// start and end bound the current run of equal first-column values, with end one past its
		// last row. For first-column values 1, 1, 2, rows 0 to 1 are sorted by the second column
		// when the 2 appears, and the lone last row is skipped because a single row needs no sort.
		int id = 0;
		int start = 0;
		int end = 0;
		
		id = (int)data[0][0];
		for( int i = 0; i < nt; i++ )
		{
			if( id != (int)data[i][0] )
			{
				if( end > start + 1 )
					table.quicksort( data, 1, start, end - 1 );
				
				id = (int)data[i][0];
				start = end;
			}
			end += 1;
		}
		
		// The final run has no following change of value, so it is sorted here.
		if( end > start + 1 )
			table.quicksort( data, 1, start, end - 1 );
	}
	
	public void save( JDialog dialog, double[][] tableData )
	{
		TomoFileDialog fileDialog = new TomoFileDialog( dialog, "Save As ASCII File", FileDialog.SAVE, "*_edit.txt" );
		String fileName = fileDialog.getFileName();
		if( fileName == null )
			return;
		
		// The shot count comes from the document's outer list, not from the table rows.
		int ns = doc.getKillReverseFlag().size();
		int nt = tableData.length;
		try
		{
			FileOutputStream stream = new FileOutputStream( fileName );
			PrintWriter writer = new PrintWriter( stream );
			writer.println( "Number of Shots = " + ns );
			writer.println( "Number of Traces = " + nt );
			writer.println( "Sqr#    ShotID    ReceiverID    Kill    Reverse" );
			// Rows are renumbered from 1, and columns 1 to 4 of each table row are written after
			// that number.
			for( int i = 0; i < nt; i++ )
			{
				int sid = (int)tableData[i][1];
				int rid = (int)tableData[i][2];
				int kill = (int)tableData[i][3];
				int reverse = (int)tableData[i][4];
				
				writer.println( (i + 1) + "    " + sid + "    " + rid + "    " + kill + "    " + reverse );
			}
			writer.flush();
			stream.flush();
			writer.close();
			stream.close();
		}
		catch( Exception e )
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog( dialog, "Error to save file.\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		JOptionPane.showMessageDialog( dialog, "Save As ASCII File has been completed.", "Info", JOptionPane.INFORMATION_MESSAGE );
		
	}
}
