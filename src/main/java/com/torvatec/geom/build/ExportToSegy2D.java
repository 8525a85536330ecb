/*
 * Rewrites the trace headers of an existing 2D SEG-Y file from the geometry database held by a
 * GeomDoc. doJobs reads the database's 120-byte trace records in batches of up to 4000 and reads
 * the matching whole SEG-Y traces. It merges in values from the doc's shot and receiver tables, or
 * receiver positions projected onto a line, and writes each batch back. putToSegyTraceHeader
 * places each field at the offset and in the format a SEGYHeaderMap names. run adds dialogs and an
 * EBCDIC header; export does the bare pass and lets errors reach the caller.
 */
package com.torvatec.geom.build;

import com.torvatec.Debug;
import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.EBCDICHeader;

import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * export database to SEGY
 */

public class ExportToSegy2D {
	private GeomDoc  doc;
	/**
	 * A value of 2 selects the transformed coordinates (xx, yy) and requires
	 * doc.getTransformedGeometryOK(); any other value uses x and y.
	 */
	private int      type;
	/**
	 * When set, ids, depths, elevations and positions are replaced from doc.shotData or
	 * doc.receiverData wherever the record's id is found in the matching map.
	 */
	private boolean  withShot, withRec;
	
	public ExportToSegy2D(GeomDoc doc, int type, boolean withShot, boolean withRec) {
		this.doc = doc;
		this.type = type;
		this.withShot = withShot;
		this.withRec = withRec;
	}

	/**
	 * Leaves withShot and withRec false, so ids, depths and elevations stay as read from the
	 * database records; with type 2, shots still get transformed positions and receivers are
	 * projected onto the project line.
	 */
	public ExportToSegy2D(GeomDoc doc, int type) {
		this.doc = doc;
		this.type = type;
	}
	
	public void run() {
		// Checked before the file is opened, so a missing transform leaves the SEG-Y file
		// untouched.
		if (type == 2 && (!doc.getTransformedGeometryOK())) {
			String err = 
				"Warning:  No transformed coordinate.";
        JOptionPane.showMessageDialog(doc.frame, err, "Info",
                                      JOptionPane.WARNING_MESSAGE);
        return;
		}
		doc.statusBar.setText(" Exporting Database to SEGY ...");

		RandomAccessFile outSegyFile = null;
		try {
			// Mode "rw" does not truncate, and doJobs reads the existing traces back, so the file
			// is expected to already hold them.
			outSegyFile = new RandomAccessFile(doc.segyFileName, "rw");
			SEGYHeaderMap segyMap = null;
			// Without a map file the default SEGYHeaderMap layout supplies every field offset and
			// format code.
			if (doc.mapFileName == null)
			  segyMap = new SEGYHeaderMap();
			else
				segyMap = new SEGYHeaderMap(doc.mapFileName);
			
			doJobs(outSegyFile, segyMap);

			// Passes each field's position as one more than the zero-based offset that
			// putToSegyTraceHeader adds to a trace start.
			EBCDICHeader.write(outSegyFile, 
							(segyMap.sourceID + 1),
							(segyMap.receiverID + 1),
							(segyMap.sourceElevation + 1),
							(segyMap.receiverElevation + 1),
							(segyMap.sourceDepth + 1),
							(segyMap.sourceX_Coordinate + 1),
							(segyMap.sourceY_Coordinate + 1),
							(segyMap.receiverX_Coordinate + 1),
							(segyMap.receiverY_Coordinate + 1),
							false);
			outSegyFile.close();
			segyMap = null;
			JOptionPane.showMessageDialog(doc.frame,
							"Export database to SEGY finished.", "Info",
							JOptionPane.INFORMATION_MESSAGE);
		} catch(Exception e) {
			// Closes the file on any failure; a close error is ignored so that the original
			// exception is the one reported.
			if (outSegyFile != null) {
				try { outSegyFile.close(); } catch (Exception ce) { }
			}
			Debug.printStackTrace(e);
	    JOptionPane.showMessageDialog(doc.frame, e.getMessage(), "Error",
	                                  JOptionPane.ERROR_MESSAGE);
		}

		// Reached on success and on failure, so the status bar is always reset.
		doc.statusBar.setText(" ");
		doc.statusBar.setProgressValue(0);
	}
	
	/**
	 * Same pass as run, but without the transform check, dialogs or EBCDIC header; any exception
	 * propagates to the caller after the file is closed.
	 */
	public void export() throws Exception {
		doc.statusBar.setText("Exporting Database to SEGY ...");

		RandomAccessFile segyFile = new RandomAccessFile(doc.segyFileName, "rw");
		SEGYHeaderMap segyMap = null;
		if (doc.mapFileName == null)
		  segyMap = new SEGYHeaderMap();
		else
			segyMap = new SEGYHeaderMap(doc.mapFileName);
		
		try {
			doJobs(segyFile, segyMap);
		} finally {
			segyFile.close();
		}
		segyMap = null;

		doc.statusBar.setText(" ");
		doc.statusBar.setProgressValue(0);
	}

	private void doJobs(RandomAccessFile segyFile, SEGYHeaderMap segyMap) 
	throws Exception {
		// A zero scale would make the picked-time division below divide by zero, so it falls back
		// to 1.
		if (segyMap.timeScaling == 0) segyMap.timeScaling = 1.0f;
	
		// Offset 3228 is 28 bytes into the 400-byte binary header that follows the 3200-byte
		// textual header.
		segyFile.seek(3228);
		// Writes 5 for transformType 1 and 6 for transformType 2; for any other transformType
		// nothing is written and the existing bytes stay.
		if (type == 2) {
			// check transform type
			if (doc.headerData.transformType == 1)
				segyFile.writeShort(5);
			else 
				if (doc.headerData.transformType == 2)
					segyFile.writeShort(6);
		}
		else segyFile.writeShort(1);
	
		int totalNumberOfTraces = doc.headerData.nTraces;
		// With 10000 traces the batches hold 4000, 4000 and 2000 records; with 0 traces the
		// buffers are empty and the loop never runs.
		int numberOfTracesPerBatch = 4000;
		if (numberOfTracesPerBatch > totalNumberOfTraces)
			numberOfTracesPerBatch = totalNumberOfTraces;
	
		// each database trace record is 120 bytes
		int bufferSize = numberOfTracesPerBatch*120;
		byte[] traceBuffer = new byte[bufferSize];
	
		// Each trace is a 240-byte header plus 4 bytes per sample; 1000 samples give 4240 bytes.
		int segyTraceSize = 240 + doc.getNumberSamples()*4; 
		// Holds whole traces, not just headers, because the batch is written back as one
		// contiguous block.
		byte[] headerBuffer = new byte[numberOfTracesPerBatch*segyTraceSize];
	
		RandomAccessFile rmFile = doc.databaseFile;
		GeomTraceData t = new GeomTraceData();
	
		// Trace records start at byte 200 and are read sequentially, so each batch's read
		// continues where the previous one ended.
		rmFile.seek(200);	// seek to trace map
		
		int tssn = 0;
		LineTraverse lineTraverse = null;
		// A LineTraverse is only built when receiver positions must come from projection rather
		// than the receiver table.
		if (!withRec && type == 2) {
			float[][] projectLine = doc.lineTraverseDoc.projectLine;
  	  lineTraverse = new LineTraverse(projectLine);
  	}
		while(tssn < totalNumberOfTraces) {
			doc.statusBar.setText(" Exporting Database to SEGY " 
							+ Integer.toString(bufferSize + tssn) + " Traces");
			doc.statusBar.setProgressValue((float)(tssn+1)/totalNumberOfTraces);
			
			// The last batch may be partial: 10000 traces give bufferIndex 2000 on the third pass.
			int bufferIndex = numberOfTracesPerBatch;
			if ((totalNumberOfTraces - tssn) < numberOfTracesPerBatch)
				bufferIndex = totalNumberOfTraces - tssn;
	
			// Always reads a full batch of records; on a partial batch only the first bufferIndex
			// are used.
			rmFile.read(traceBuffer, 0, bufferSize);
			// The long cast keeps the offset from overflowing: at 4240 bytes per trace, trace
			// 600000 starts past 2.5 billion bytes.
			long pf = 3600 + segyTraceSize*(long)tssn;
			segyFile.seek(pf); 
			// Reading the existing bytes first preserves sample data and any header bytes the map
			// does not name.
			segyFile.read(headerBuffer, 0, bufferIndex*segyTraceSize);

			float[] xx = null;
			float[] yy = null;
			if (!withRec && type == 2) {
				xx = new float[bufferIndex];
				yy = new float[bufferIndex];
	    	// Bytes 48 and 52 of each record are read as the receiver x and y before projection.
	    	for (int it = 0; it < bufferIndex; it ++) {
	    		// project the receiver coordinates onto the line
	    		xx[it] = ByteUtil.getFloat(
					 									traceBuffer, 
					 									it*120 
					 									+ 48);
	    		yy[it] = ByteUtil.getFloat(
					 									traceBuffer, 
					 									it*120 
					 									+ 52);
	    		// geom_to_line leaves the projected point in xout and yout, which are copied back
	    		// over the input.
	    		lineTraverse.geom_to_line(xx[it], yy[it]);
	    		xx[it] = lineTraverse.xout;
	    		yy[it] = lineTraverse.yout;
	    	}
			}
			
			for (int it = 0; it < bufferIndex ;it++ ) {
				int p = it*120;
				// Decodes the record at byte p into the reused GeomTraceData, so each pass
				// overwrites the previous trace's values.
				t.getData(traceBuffer, p);
	
				// Either lookup is null when the id is not in the map; the record's own values are
				// then kept.
				Integer is = doc.shotMap.get(t.shotID);
		    Integer ir = doc.receiverMap.get(t.receiverID);
	
		    if (withShot && is != null) {
			    GeomUniqueData shot = doc.shotData[is.intValue()];
			    t.shotID = shot.id;
			    t.shotDepth = shot.depth;
			    t.shotZ = shot.z;
	
			    if (type == 2) {
						t.shotX = shot.xx;
						t.shotY = shot.yy;
			    } else {
						t.shotX = shot.x;
						t.shotY = shot.y;
			    }
		    } else if (!withShot && type == 2 && is != null) {
			    GeomUniqueData shot = doc.shotData[is.intValue()];
			    t.shotX = shot.xx;
			    t.shotY = shot.yy;
		    }
	
		    if (withRec && ir != null) {
		    	GeomUniqueData receiver = doc.receiverData[ir.intValue()];
			    t.receiverID = receiver.id;
			    t.receiverDepth = receiver.depth;
			    t.receiverZ = receiver.z;
	
			    if (type == 2) {
			    	t.receiverX = receiver.xx;
			    	t.receiverY = receiver.yy;
			    } else {
			    	t.receiverX = receiver.x;
			    	t.receiverY = receiver.y;
			    }
		    } else if (!withRec && type == 2) {
			    t.receiverX = xx[it];
			    t.receiverY = yy[it];
		    }
	
		    // Each trace header starts segyTraceSize bytes after the previous one inside the batch
		    // buffer.
		    putToSegyTraceHeader(t, headerBuffer, it*segyTraceSize, segyMap);
		    tssn ++;
			}
			xx = null;
			yy = null;
			// Seeking back is needed because the earlier read moved the file pointer to the end of
			// the batch.
			segyFile.seek(pf); 
			segyFile.write(headerBuffer, 0, bufferIndex*segyTraceSize);
		}
		traceBuffer = null;
		headerBuffer = null;
		t = null;
		// Only built for projection, so it is disposed only when it exists.
		if (lineTraverse != null) {
			lineTraverse.dispose();
			lineTraverse = null; 
		}
	
		doc.statusBar.setText("");
		doc.statusBar.setProgressValue(0);
	}
	
	/**
	 * For each field, the map's *_byte value picks the encoding: 2 short, 4 int, 5 IEEE float, 6
	 * IBM float; any other value skips the field. Ids and codes accept only 2 or 4. Each field
	 * lands at p plus the map offset.
	 */
	private void putToSegyTraceHeader(GeomTraceData t, byte[] byteBuff, 
			int p, SEGYHeaderMap segyMap) {
		
		if (segyMap.traceCode_byte == 2)
			ByteUtil.putShort((short)t.identificationCode, 
	 						byteBuff, p + segyMap.traceCode);
	  else if (segyMap.traceCode_byte == 4)
	  	ByteUtil.putInt(t.identificationCode, byteBuff, p + segyMap.traceCode);
		if (segyMap.surfaceGridID_byte == 2)
			ByteUtil.putShort((short)t.surfaceGridID, 
	 						byteBuff, p + segyMap.surfaceGridID);
	  else if (segyMap.surfaceGridID_byte == 4)
	  	ByteUtil.putInt(t.surfaceGridID, byteBuff, p + segyMap.surfaceGridID);
		
		// Elevations, depths and coordinates are multiplied by 100 and the scaler fields hold
		// -100. A negative scaler tells readers to divide, so 1234.567 is stored as int 123456 and
		// read back as 1234.56.
		float eleScaler = 100.0f;
		float locScaler = 100.0f;
	
		// The stored scaler is negative, matching the multiply-by-100 applied to values below.
		if (segyMap.elevationScaler_byte == 2)
			ByteUtil.putShort((short)(-eleScaler), 
	 						byteBuff, p + segyMap.elevationScaler);
	  else if (segyMap.elevationScaler_byte == 4)
	  	ByteUtil.putInt((int)(-eleScaler), byteBuff, p + segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 5)
	  	ByteUtil.putFloat(-eleScaler, byteBuff, p + segyMap.elevationScaler);
		else if (segyMap.elevationScaler_byte == 6)
	  	ByteUtil.putFloat(ibm(-eleScaler), byteBuff, p + segyMap.elevationScaler);
	
		if (segyMap.coordinateScaler_byte == 2)
			ByteUtil.putShort((short)(-locScaler), 
	 						byteBuff, p + segyMap.coordinateScaler);
	  else if (segyMap.coordinateScaler_byte == 4)
	  	ByteUtil.putInt((int)(-locScaler), byteBuff, p + segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 5)
	  	ByteUtil.putFloat(-locScaler, byteBuff, p + segyMap.coordinateScaler);
		else if (segyMap.coordinateScaler_byte == 6)
	  	ByteUtil.putFloat(ibm(-locScaler), byteBuff, p + segyMap.coordinateScaler);
	
		// source
		if (segyMap.sourceID_byte == 2)
			ByteUtil.putShort((short)t.shotID, byteBuff, p + segyMap.sourceID);
	  else if (segyMap.sourceID_byte == 4)
	  	ByteUtil.putInt(t.shotID, byteBuff, p + segyMap.sourceID);
	
		// Integer formats truncate, and the short cast wraps: a coordinate of 400.0 becomes 40000,
		// which does not fit in a short.
		if (segyMap.sourceX_Coordinate_byte == 2)
			ByteUtil.putShort((short)(t.shotX*locScaler), 
	 						byteBuff, p + segyMap.sourceX_Coordinate);
	  else if (segyMap.sourceX_Coordinate_byte == 4)
	  	ByteUtil.putInt((int)(t.shotX*locScaler), 
	  									byteBuff, p + segyMap.sourceX_Coordinate);
		else if (segyMap.sourceX_Coordinate_byte == 5)
	  	ByteUtil.putFloat(t.shotX*locScaler, 
	  										byteBuff, p + segyMap.sourceX_Coordinate);
		else if (segyMap.sourceX_Coordinate_byte == 6)
	  	ByteUtil.putFloat(ibm(t.shotX*locScaler), 
	  										byteBuff, p + segyMap.sourceX_Coordinate);
	
		if (segyMap.sourceY_Coordinate_byte == 2)
			ByteUtil.putShort((short)(t.shotY*locScaler), 
	 						byteBuff, p + segyMap.sourceY_Coordinate);
	  else if (segyMap.sourceY_Coordinate_byte == 4)
	  	ByteUtil.putInt((int)(t.shotY*locScaler), 
	  									byteBuff, p + segyMap.sourceY_Coordinate);
		else if (segyMap.sourceY_Coordinate_byte == 5)
	  	ByteUtil.putFloat(t.shotY*locScaler, 
	  										byteBuff, p + segyMap.sourceY_Coordinate);
		else if (segyMap.sourceY_Coordinate_byte == 6)
	  	ByteUtil.putFloat(ibm(t.shotY*locScaler), 
	  										byteBuff, p + segyMap.sourceY_Coordinate);
	
		// Elevations are written with their sign flipped: shotZ -12.5 is stored as 1250.
		if (segyMap.sourceElevation_byte == 2)
			ByteUtil.putShort((short)(-t.shotZ*eleScaler), 
	 						byteBuff, p + segyMap.sourceElevation);
	  else if (segyMap.sourceElevation_byte == 4)
	  	ByteUtil.putInt((int)(-t.shotZ*eleScaler), 
	  										byteBuff, p + segyMap.sourceElevation);
		else if (segyMap.sourceElevation_byte == 5)
	  	ByteUtil.putFloat(-t.shotZ*eleScaler, 
	  										byteBuff, p + segyMap.sourceElevation);
		else if (segyMap.sourceElevation_byte == 6)
	  	ByteUtil.putFloat(ibm(-t.shotZ*eleScaler), 
	  										byteBuff, p + segyMap.sourceElevation);
	
		// Depths and water depths are scaled by 100 but, unlike elevations, keep their sign.
		if (segyMap.sourceDepth_byte == 2)
			ByteUtil.putShort((short)(t.shotDepth*eleScaler), 
	 						byteBuff, p + segyMap.sourceDepth);
		else if (segyMap.sourceDepth_byte == 4)
	  	ByteUtil.putInt((int)(t.shotDepth*eleScaler), byteBuff, p + segyMap.sourceDepth);
		else if (segyMap.sourceDepth_byte == 5)
	  	ByteUtil.putFloat(t.shotDepth*eleScaler, byteBuff, p + segyMap.sourceDepth);
		else if (segyMap.sourceDepth_byte == 6)
	  	ByteUtil.putFloat(ibm(t.shotDepth*eleScaler), 
	  										byteBuff, p + segyMap.sourceDepth);
	
		if (segyMap.sourceWaterDepth_byte == 2)
			ByteUtil.putShort((short)(t.shotWaterDepth*eleScaler), 
	 						byteBuff, p + segyMap.sourceWaterDepth);
	  else if (segyMap.sourceWaterDepth_byte == 4)
	  	ByteUtil.putInt((int)(t.shotWaterDepth*eleScaler), 
	  										byteBuff, p + segyMap.sourceWaterDepth);
		else if (segyMap.sourceWaterDepth_byte == 5)
	  	ByteUtil.putFloat(t.shotWaterDepth*eleScaler, 
	  										byteBuff, p + segyMap.sourceWaterDepth);
	  else if (segyMap.sourceWaterDepth_byte == 6)
	  	ByteUtil.putFloat(ibm(t.shotWaterDepth*eleScaler), 
	  										byteBuff, p + segyMap.sourceWaterDepth);
	
		// receiver
		if (segyMap.receiverID_byte == 2)
			ByteUtil.putShort((short)t.receiverID, byteBuff, p + segyMap.receiverID);
	  else if (segyMap.receiverID_byte == 4)
	  	ByteUtil.putInt(t.receiverID, byteBuff, p + segyMap.receiverID);
	
		if (segyMap.receiverX_Coordinate_byte == 2)
			ByteUtil.putShort((short)(t.receiverX*locScaler), 
	 						byteBuff, p + segyMap.receiverX_Coordinate);
	  else if (segyMap.receiverX_Coordinate_byte == 4)
	  	ByteUtil.putInt((int)(t.receiverX*locScaler), 
	  									byteBuff, p + segyMap.receiverX_Coordinate);
		else if (segyMap.receiverX_Coordinate_byte == 5)
	  	ByteUtil.putFloat(t.receiverX*locScaler, 
	  										byteBuff, p + segyMap.receiverX_Coordinate);
		else if (segyMap.receiverX_Coordinate_byte == 6)
	  	ByteUtil.putFloat(ibm(t.receiverX*locScaler), 
	  										byteBuff, p + segyMap.receiverX_Coordinate);
	
		if (segyMap.receiverY_Coordinate_byte == 2)
			ByteUtil.putShort((short)(t.receiverY*locScaler), 
	 						byteBuff, p + segyMap.receiverY_Coordinate);
	  else if (segyMap.receiverY_Coordinate_byte == 4)
	  	ByteUtil.putInt((int)(t.receiverY*locScaler), 
	  									byteBuff, p + segyMap.receiverY_Coordinate);
		else if (segyMap.receiverY_Coordinate_byte == 5)
	  	ByteUtil.putFloat(t.receiverY*locScaler, 
	  										byteBuff, p + segyMap.receiverY_Coordinate);
		else if (segyMap.receiverY_Coordinate_byte == 6)
	  	ByteUtil.putFloat(ibm(t.receiverY*locScaler), 
	  										byteBuff, p + segyMap.receiverY_Coordinate);
	
		if (segyMap.receiverElevation_byte == 2)
			ByteUtil.putShort((short)(-t.receiverZ*eleScaler), 
	 						byteBuff, p + segyMap.receiverElevation);
	  else if (segyMap.receiverElevation_byte == 4)
	  	ByteUtil.putInt((int)(-t.receiverZ*eleScaler), 
	  										byteBuff, p + segyMap.receiverElevation);
		else if (segyMap.receiverElevation_byte == 5)
	  	ByteUtil.putFloat(-t.receiverZ*eleScaler, 
	  										byteBuff, p + segyMap.receiverElevation);
		else if (segyMap.receiverElevation_byte == 6)
	  	ByteUtil.putFloat(ibm(-t.receiverZ*eleScaler), 
	  										byteBuff, p + segyMap.receiverElevation);
	
		if (segyMap.receiverDepth_byte == 2)
			ByteUtil.putShort((short)(t.receiverDepth*eleScaler), 
	 						byteBuff, p + segyMap.receiverDepth);
	  else if (segyMap.receiverDepth_byte == 4)
	  	ByteUtil.putInt((int)(t.receiverDepth*eleScaler), 
	  									byteBuff, p + segyMap.receiverDepth);
		else if (segyMap.receiverDepth_byte == 5)
	  	ByteUtil.putFloat(t.receiverDepth*eleScaler, 
	  										byteBuff, p + segyMap.receiverDepth);
		else if (segyMap.receiverDepth_byte == 6)
	  	ByteUtil.putFloat(ibm(t.receiverDepth*eleScaler), 
	  										byteBuff, p + segyMap.receiverDepth);
	
		if (segyMap.receiverWaterDepth_byte == 2)
			ByteUtil.putShort((short)(t.receiverWaterDepth*eleScaler), 
	 						byteBuff, p + segyMap.receiverWaterDepth);
	  else if (segyMap.receiverWaterDepth_byte == 4)
	  	ByteUtil.putInt((int)(t.receiverWaterDepth*eleScaler), 
	  										byteBuff, p + segyMap.receiverWaterDepth);
		else if (segyMap.receiverWaterDepth_byte == 5)
	  	ByteUtil.putFloat(t.receiverWaterDepth*eleScaler, 
	  										byteBuff, p + segyMap.receiverWaterDepth);
		else if (segyMap.receiverWaterDepth_byte == 6)
	  	ByteUtil.putFloat(ibm(t.receiverWaterDepth*eleScaler), 
	  										byteBuff, p + segyMap.receiverWaterDepth);
	
		// Offset and RMS amplitude are written without any scaler.
		if (segyMap.receiverOffset_byte == 2)
			ByteUtil.putShort((short)t.receiverOffset, byteBuff, p + segyMap.receiverOffset);
	  else if (segyMap.receiverOffset_byte == 4)
	  	ByteUtil.putInt((int)t.receiverOffset, byteBuff, p + segyMap.receiverOffset);
		else if (segyMap.receiverOffset_byte == 5)
	  	ByteUtil.putFloat(t.receiverOffset, byteBuff, p + segyMap.receiverOffset);
		else if (segyMap.receiverOffset_byte == 6)
	  	ByteUtil.putFloat(ibm(t.receiverOffset),
	  										byteBuff, p + segyMap.receiverOffset);
	
		if (segyMap.rmsAplitude_byte == 2)
			ByteUtil.putShort((short)t.rmsAplitude, byteBuff, p + segyMap.rmsAplitude);
	  else if (segyMap.rmsAplitude_byte == 4)
	  	ByteUtil.putInt((int)t.rmsAplitude, byteBuff, p + segyMap.rmsAplitude);
		else if (segyMap.rmsAplitude_byte == 5)
	  	ByteUtil.putFloat(t.rmsAplitude, byteBuff, p + segyMap.rmsAplitude);
		else if (segyMap.rmsAplitude_byte == 6)
	  	ByteUtil.putFloat(ibm(t.rmsAplitude), byteBuff, p + segyMap.rmsAplitude);
	
		// Picked times are divided by timeScaling, which doJobs has already made nonzero.
		if (segyMap.pickedTime_byte == 2)
			ByteUtil.putShort((short)(t.traveltime/segyMap.timeScaling), 
	 						byteBuff, p + segyMap.pickedTime);
	  else if (segyMap.pickedTime_byte == 4)
	  	ByteUtil.putInt((int)(t.traveltime/segyMap.timeScaling), 
	  									byteBuff, p + segyMap.pickedTime);
		else if (segyMap.pickedTime_byte == 5)
	  	ByteUtil.putFloat(t.traveltime/segyMap.timeScaling, 
	  										byteBuff, p + segyMap.pickedTime);
		else if (segyMap.pickedTime_byte == 6)
	  	ByteUtil.putFloat(ibm(t.traveltime/segyMap.timeScaling), 
	  										byteBuff, p + segyMap.pickedTime);
	
		// Field file id and channel number accept only the short and int formats.
		if (segyMap.fieldFileID_byte == 2)
			ByteUtil.putShort((short)t.fieldFileID, byteBuff, p + segyMap.fieldFileID);
	  else if (segyMap.fieldFileID_byte == 4)
	  	ByteUtil.putInt(t.fieldFileID, byteBuff, p + segyMap.fieldFileID);
	
		if (segyMap.channelNumber_byte == 2)
			ByteUtil.putShort((short)t.channelNumber, byteBuff, p + segyMap.channelNumber);
	  else if (segyMap.channelNumber_byte == 4)
	  	ByteUtil.putInt(t.channelNumber, byteBuff, p + segyMap.channelNumber);
	}

	/**
	 * Mask for the sign bit, shared by both IEEE and IBM layouts.
	 */
	private int IFIRST = 0x80000000;
	private int ZERO = 0;
	/**
	 * The IEEE implicit leading 1 at bit 23, made explicit because IBM mantissas store it.
	 */
	private int IFBMAN =0x800000;

	// converts IEEE float bits to IBM float bits
	private int cvfis_(int pinbuf) {
		int jbind = 0;
		int  man  = 0;
		int  ifex = 0;
		int  moda = 0;
		int  signo= 0;

		man = pinbuf;     // get pinbuf in a occupiable location
		// Kept apart and OR-ed back at the end, since the magnitude is converted separately.
		signo = (man & IFIRST);//picks off the sign bit
		man = man & (0x7fffffff);
		// Both +0 and -0 return 0, so negative zero loses its sign.
		if(man != ZERO) {//zero stays zero
			// Treats the IEEE value 1.f × 2^e as 0.1f × 2^(e+1), giving the binary exponent of a
			// fraction in [0.5, 1).
			ifex = (man >> 23) - 126;  //unbiased binary exponent
			// The binary exponent is split into a base-16 exponent and a 0–3 right shift of the
			// mantissa. For 100.0 the exponent is 7 and moda is 3, so moda becomes 1 and ifex
			// becomes 66.
			moda = (ifex % 4);         //compute the mod 4
			ifex = (ifex / 4) + 64;    //base-16 exponent with excess 64
			if(moda > 0) {
				moda = 4 - moda;
				ifex++;
			} else
				moda =  -moda;            //one of 0 1 2 3
			jbind = ((man & 0x7fffff) | IFBMAN);//turn hidden bit into imaginary bit
			// Right-shifting the 24-bit mantissa by moda keeps the value after raising the
			// exponent to a multiple of four. For 100.0, 0xC80000 shifts by 1 to 0x640000.
			jbind = jbind >> moda;
			// Assembles exponent, sign and mantissa: 100.0 gives 0x42640000, 1.0 gives 0x41100000
			// and -100.0 gives 0xC2640000.
			jbind = (ifex << 24) | signo | jbind;
		}
		return jbind;
	}

	/**
	 * Returns a float whose raw bits are the IBM encoding, so ByteUtil.putFloat is handed that bit
	 * pattern rather than the IEEE value.
	 */
	private float ibm(float f) {
		int ival = Float.floatToIntBits(f);
		int oval = cvfis_(ival);
		return Float.intBitsToFloat(oval);
	}
}
