/*
 * Writes edited table rows back into the document's in-memory header, shot, receiver or trace
 * records and persists them, choosing the path by the table's flag. The constructor does all the
 * work. It extracts the table model, runs one save routine, disables the save button and clears
 * the dirty mark, then fires property-change events so the listener can refresh dependent state.
 * The shot and receiver parsers clear geometryOk when any coordinate moves by more than 0.01.
 * After either of those saves, setGeometryMinMax recomputes the header's coordinate ranges. An
 * exception skips every remaining step and shows an error dialog instead.
 */
package com.torvatec.geom.build;

import com.torvatec.geom.GeomButtons;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTable;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JOptionPane;

public class SaveTableData 
{
	/**
	 * The whole save runs synchronously inside the constructor. The listener is attached to a
	 * private PropertyChangeSupport, so only this one listener hears the events fired below.
	 */
	public SaveTableData(GeomDoc doc, GeomTable table, GeomButtons buttons, Component parent, PropertyChangeListener propertyChangeListener)
	{
		this.doc = doc;
		this.table = table;
		
		doc.statusBar.setText("Saving Table Data ...");
		
		PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
		
		// Starts true because header and trace saves never compare coordinates, so they always end
		// with the plain completion message.
		geometryOk = true;
		
		try
		{
			// Called before the dispatch because every save routine reads table.tableData.
			table.extractTableModel();
			
			// 1 - header, 3 - shots, 4 - receivers, 5 - traces
			if(table.flag == 1)        saveHeader();
			else if(table.flag == 3)   saveShot();
			else if(table.flag == 4)   saveReceiver();
			else if(table.flag == 5)   saveTraces();
			
			// Reached only when the save routine did not throw, so a failed save leaves the button
			// enabled and the table marked dirty.
			buttons.saveButton.setEnabled(false);
			
			table.dirty = false;
			
			doc.statusBar.setText(" ");
			doc.statusBar.setProgressValue(0);
			
			// A null old value guarantees delivery, since PropertyChangeSupport only suppresses
			// events whose old and new values are both non-null and equal. Header saves fire
			// nothing here.
			if(table.flag == 3 || table.flag == 4)
			{
				propertyChangeSupport.firePropertyChange("UpdateShotReceiverSequence", null, " ");
			}
			else if(table.flag == 5)
			{
				propertyChangeSupport.firePropertyChange("UpdateSegyFlag", null, " ");
			}
			
			// geometryOk is false only when a shot or receiver moved. The user then decides
			// whether the listener updates the geometry of every trace.
			if (geometryOk)
			{
				String err = "Saving table data has been completed.";	
				JOptionPane.showMessageDialog(parent, err, "Info", JOptionPane.INFORMATION_MESSAGE);					
			}
			else
			{
				String err = "Saving table data has been completed.\n" +
						     "The geometry has been changed, update all trace geometry?";	
				int reply = JOptionPane.showConfirmDialog(parent, err, "Info", JOptionPane.YES_NO_OPTION);
				if(reply == JOptionPane.YES_OPTION)
				{
					propertyChangeSupport.firePropertyChange("UpdateAllTraceGeometry", null, " ");
				}
			}
		 
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			
			doc.statusBar.setText(" ");
			doc.statusBar.setProgressValue(0);
			
			String err = "Error to save table data.\n" + e.getMessage();	
			JOptionPane.showMessageDialog(parent, err, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//=================
	//
	//    HEADER
	//
	//=================
	
	private void saveHeader() throws Exception
	{
		doc.headerData.getTableData(table.tableData);	
		// The grid is copied into the header object first, so the file write stores the edited
		// values.
		doc.headerData.save(doc.databaseFile);
	}
	
	//=================
	//
	//    TRACES
	//
	//=================
	
	private void saveTraces() throws Exception	
	{  
		getTraceTableData(table.tableData);
		// Trace records are overwritten in place before the document persists them.
		doc.saveTraces();
	}

	
	//=================
	//
	//    SHOTS
	//
	//=================
	
	private void saveShot() throws Exception	
	{  
		getShotTableData(table.tableData);
		// The unique shots are persisted first. setGeometryMinMax may then rewrite the header with
		// new extents.
		doc.saveUniqueShot(doc.databaseFile, doc.statusBar);
		setGeometryMinMax();
	}
	
	//=================
	//
	//    RECEIVERS
	//
	//=================
	
	private void saveReceiver() throws Exception	
	{
		getReceiverTableData(table.tableData);
		doc.saveUniqueReceiver(doc.databaseFile, doc.statusBar, 0);
		setGeometryMinMax();
	}
	
	//================
	//
	//   GET TRACE TABLE DATA
	//
	//================
	
	private void getTraceTableData(String[][] tableData) throws Exception
	{
		int i, ii, n;

		n = tableData.length;
		for(i=0; i<n; i++)
		{
			int k = 0;
			
			// Column 0 holds a 1-based record index, so "7" selects doc.traceData[6]. A
			// non-numeric or out-of-range value throws and aborts the save, but rows already
			// parsed stay modified in memory.
			ii = Integer.parseInt(tableData[i][k++]) - 1;   
			
			GeomTraceData traceData = doc.traceData[ii];
			
			// skip the second column
			k++;
			
			traceData.fieldFileID         = Integer.parseInt(tableData[i][k++]);  
			traceData.channelNumber       = Integer.parseInt(tableData[i][k++]);  
			traceData.identificationCode  = Integer.parseInt(tableData[i][k++]);
			traceData.surfaceGridID       = Integer.parseInt(tableData[i][k++]);
			traceData.shotID              = Integer.parseInt(tableData[i][k++]);
			traceData.shotX               = Float.parseFloat(tableData[i][k++]);
			traceData.shotY               = Float.parseFloat(tableData[i][k++]);
			traceData.shotZ               = Float.parseFloat(tableData[i][k++]);
			traceData.shotDepth           = Float.parseFloat(tableData[i][k++]);
			traceData.shotWaterDepth      = Float.parseFloat(tableData[i][k++]);
			traceData.receiverID          = Integer.parseInt(tableData[i][k++]);
			traceData.receiverX           = Float.parseFloat(tableData[i][k++]);
			traceData.receiverY           = Float.parseFloat(tableData[i][k++]);
			traceData.receiverZ           = Float.parseFloat(tableData[i][k++]);
			traceData.receiverDepth       = Float.parseFloat(tableData[i][k++]);
			traceData.receiverWaterDepth  = Float.parseFloat(tableData[i][k++]);
			traceData.receiverOffset      = Float.parseFloat(tableData[i][k++]);
			traceData.rmsAplitude         = Float.parseFloat(tableData[i][k++]);
			traceData.traveltime          = Float.parseFloat(tableData[i][k++]);
		}
	}

	
	//================
	//
	//   GET SHOT TABLE DATA
	//
	//================
	
	private void getShotTableData(String[][] tableData) throws Exception
	{
		int i, ii, n;
		float x, y, z, depth;

		n = tableData.length;
		for(i=0; i<n; i++)
		{
			// Rows are matched to shot records through the 1-based index in column 0, not by row
			// position.
			ii = Integer.parseInt(tableData[i][0]) - 1;   
			
			GeomUniqueData shotData = doc.shotData[ii];
			
			// Columns 1 and 9 are never read for shots.
			shotData.id = Integer.parseInt(tableData[i][2]);    // ID
			x     = Float.parseFloat(tableData[i][3]);    // X 
			y     = Float.parseFloat(tableData[i][4]);    // Y
			z     = Float.parseFloat(tableData[i][5]);    // ELEVATION
			depth = Float.parseFloat(tableData[i][6]);    // DEPTH
			shotData.xx = Float.parseFloat(tableData[i][7]);    // XX
			shotData.yy = Float.parseFloat(tableData[i][8]);    // YY
			
			// First and last trace are stored 0-based, so cells "1" and "48" become 0 and 47.
			shotData.start = Integer.parseInt(tableData[i][10])-1; // FIRST TRACE
			shotData.end   = Integer.parseInt(tableData[i][11])-1; // LAST TRACE
			shotData.kill  = Integer.parseInt(tableData[i][12]);   // KILL
			
			// A blank or whitespace-only cell is stored as NaN rather than failing to parse.
			shotData.setStatics(((tableData[i][13]).trim()).length() == 0 ? Float.NaN : 
				       Float.parseFloat(tableData[i][13]));         // STATICS
			
			// Check if geometry has changed
			if(Math.abs(shotData.x-x)>0.01f ||
			   Math.abs(shotData.y-y)>0.01f ||
			   Math.abs(shotData.z-z)>0.01f ||
			   Math.abs(shotData.depth-depth)>0.01f) geometryOk = false;
			
			shotData.x = x; 
			shotData.y = y;
			shotData.z = z;
			shotData.depth = depth; 
		}
	}
	
	
	//================
	//
	//   GET RECEIVER TABLE DATA
	//
	//================
	
	private void getReceiverTableData(String[][] tableData) throws Exception
	{
		int i, n;
		float x, y, z, depth;

		// The map from receiver ID to array index is rebuilt from scratch on every save.
		doc.receiverMap.clear();
		
		n = tableData.length;
		for(i=0; i<n; i++)
		{
			// Receivers are renumbered 1..n by row position, and the number is written back into
			// the visible table. Row i therefore always updates doc.receiverData[i], which must
			// have at least n entries.
			tableData[i][0] = String.valueOf(i+1);
			
			table.setValueAt(tableData[i][0], i, 0);  // ID 
			
			GeomUniqueData receiverData = doc.receiverData[i];
			
			receiverData.id = Integer.parseInt(tableData[i][1]); // ID
			x     = Float.parseFloat(tableData[i][2]); // X
			y     = Float.parseFloat(tableData[i][3]); // Y
			z     = Float.parseFloat(tableData[i][4]); // ELEVATION 
			depth = Float.parseFloat(tableData[i][5]); // DEPTH
			receiverData.xx = Float.parseFloat(tableData[i][6]); // XX
			receiverData.yy = Float.parseFloat(tableData[i][7]); // YY
			
			receiverData.kill = Integer.parseInt(tableData[i][8]);     // KILL flag 
			
			receiverData.setStatics(((tableData[i][9]).trim()).length() == 0 ? Float.NaN : 
						Float.parseFloat(tableData[i][9]));         // STATICS
			
			// Entered after the ID is parsed, so the map reflects the edited ID.
			doc.receiverMap.put(receiverData.id, i);
			
			// Check if geometry has changed
			if(Math.abs(receiverData.x-x)>0.01f ||
			   Math.abs(receiverData.y-y)>0.01f ||
			   Math.abs(receiverData.z-z)>0.01f ||
			   Math.abs(receiverData.depth-depth)>0.01f) geometryOk = false;
			
			receiverData.x = x; 
			receiverData.y = y;
			receiverData.z = z;
			receiverData.depth = depth; 
			
		}
	}
	
	
	
	//=============
	//
	//    SET GEOMETRY MIN/MAX
	//
	//=============
	
	private void setGeometryMinMax() throws Exception
	{
		float x, y, z, xx, yy;
		// The infinities let the first value replace each bound. If both arrays are empty, the
		// bounds stay infinite and still differ from the header, so infinities get saved. NaN
		// coordinates fail every comparison and are ignored.
		float minimumX  = Float.POSITIVE_INFINITY;  // Minimum X  
		float maximumX  = Float.NEGATIVE_INFINITY;  // Maximum X
		float minimumY  = Float.POSITIVE_INFINITY;  // Minimum Y
		float maximumY  = Float.NEGATIVE_INFINITY;  // Maximum Y
		float minimumZ  = Float.POSITIVE_INFINITY;  // Minimum Z
		float maximumZ  = Float.NEGATIVE_INFINITY;  // Maximum Z
		float minimumXX = Float.POSITIVE_INFINITY;  // Minimum XX
		float maximumXX = Float.NEGATIVE_INFINITY;  // Maximum XX
		float minimumYY = Float.POSITIVE_INFINITY;  // Minimum YY
		float maximumYY = Float.NEGATIVE_INFINITY;  // Maximum YY
		
		GeomUniqueData[] shotData     = doc.shotData;
		GeomUniqueData[] receiverData = doc.receiverData;
		
		int nt, i;
				
		// Shots
		nt = shotData.length;
		// Shots and receivers are pooled, so each bound covers both sets. For example, shot x
		// values 10 and 50 with a receiver at 5 give a range of 5 to 50.
		for(i=0; i<nt; i++)
		{ 
			x   = shotData[i].x;
			y   = shotData[i].y;
			z   = shotData[i].z;
			xx  = shotData[i].xx;
			yy  = shotData[i].yy;
	
			if(minimumX  > x) minimumX  = x;
			if(maximumX  < x) maximumX  = x;
			if(minimumY  > y) minimumY  = y;
			if(maximumY  < y) maximumY  = y;
			if(minimumZ  > z) minimumZ  = z;
			if(maximumZ  < z) maximumZ  = z;
			if(minimumXX > xx) minimumXX = xx;
			if(maximumXX < xx) maximumXX = xx;
			if(minimumYY > yy) minimumYY = yy;
			if(maximumYY < yy) maximumYY = yy;
		}
		
		// Receivers
		
		nt = receiverData.length;
		for(i=0; i<nt; i++)
		{ 
			x   = receiverData[i].x;
			y   = receiverData[i].y;
			z   = receiverData[i].z;
			xx  = receiverData[i].xx;
			yy  = receiverData[i].yy;
	
			if(minimumX  > x) minimumX  = x;
			if(maximumX  < x) maximumX  = x;
			if(minimumY  > y) minimumY  = y;
			if(maximumY  < y) maximumY  = y;
			if(minimumZ  > z) minimumZ  = z;
			if(maximumZ  < z) maximumZ  = z;
			if(minimumXX > xx) minimumXX = xx;
			if(maximumXX < xx) maximumXX = xx;
			if(minimumYY > yy) minimumYY = yy;
			if(maximumYY < yy) maximumYY = yy;
		}

		// The header is updated and rewritten only when some bound moves by more than 0.01, which
		// avoids an extra database write when the extents are unchanged.
		if(Math.abs(minimumX  - doc.headerData.minimumX)  > 0.01f ||
		   Math.abs(maximumX  - doc.headerData.maximumX)  > 0.01f ||
		   Math.abs(minimumY  - doc.headerData.minimumY)  > 0.01f ||
		   Math.abs(maximumY  - doc.headerData.maximumY)  > 0.01f ||
		   Math.abs(minimumZ  - doc.headerData.minimumZ)  > 0.01f ||
		   Math.abs(maximumZ  - doc.headerData.maximumZ)  > 0.01f ||
		   Math.abs(minimumXX - doc.headerData.minimumXX) > 0.01f ||
		   Math.abs(maximumXX - doc.headerData.maximumXX) > 0.01f ||
		   Math.abs(minimumYY - doc.headerData.minimumYY) > 0.01f ||
		   Math.abs(maximumYY - doc.headerData.maximumYY) > 0.01f){
		
			doc.headerData.minimumX = minimumX;
			doc.headerData.maximumX = maximumX;
			doc.headerData.minimumY = minimumY;
			doc.headerData.maximumY = maximumY;
			doc.headerData.minimumZ = minimumZ;
			doc.headerData.maximumZ = maximumZ;
			doc.headerData.minimumXX = minimumXX;
			doc.headerData.maximumXX = maximumXX;
			doc.headerData.minimumYY = minimumYY;
			doc.headerData.maximumYY = maximumYY;
			
			// Save data to database
			
			doc.headerData.save(doc.databaseFile);
		}
	}
	
	private GeomDoc doc;
	private GeomTable table;
	
	/**
	 * Cleared by either coordinate parser and read once by the constructor to pick the closing
	 * dialog.
	 */
	private boolean geometryOk;

}
