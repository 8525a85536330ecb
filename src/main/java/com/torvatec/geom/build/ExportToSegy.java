/*
 * Rewrites the trace headers of an existing SEGY file in place, using the geometry database and
 * the shot and receiver tables held by the shared GeomDoc. run() is the interactive entry point
 * with dialogs, and export() runs the same work but lets exceptions reach the caller. Both open
 * the SEGY file read-write, build a SEGYHeaderMap from the default or from doc.mapFileName, and
 * call doJobs. doJobs reads 120-byte database records and whole SEGY traces in batches, merges in
 * shot and receiver geometry, and encodes each header through putToSegyTraceHeader. run also
 * rewrites the EBCDIC header afterwards.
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
 * This class exports revised database coordinate data to
 * SEGY file.
 */

public class ExportToSegy
{
    /**
     * Shared document that supplies the open database file, SEGY and map file names, ID-to-index
     * maps, shot and receiver arrays, header data and the status bar.
     */
    private GeomDoc doc;
    /**
     * A value of 2 selects transformed coordinates (xx, yy) and writes the transform code at 3228.
     * Any other value selects x and y and writes 1 there.
     */
    private int type;
    /**
     * When set, the matching shot or receiver ID, depth, elevation and coordinates are copied from
     * the geometry tables, not only the coordinates.
     */
    private boolean withShot, withRec;

    public ExportToSegy (GeomDoc doc, int type,
    					 boolean withShot, boolean withRec)
    {
		this.doc = doc;
		this.type = type;
		this.withShot = withShot;
		this.withRec = withRec;
    }
    
    /**
     * Leaves withShot and withRec false, so for type 2 shots get only transformed x and y and
     * receivers get line-projected coordinates; otherwise the database values are written back.
     */
    public ExportToSegy(GeomDoc doc, int type)
    {
		this.doc = doc;
		this.type = type;
    }
    

    public void run()
    {
        // Type 2 needs transformed coordinates, so without them the method returns before any file
        // is opened or the status bar changes.
        if (type == 2 && !doc.getTransformedGeometryOK()) {
            String err = "Warning:  No transformed coordinate.";
            JOptionPane.showMessageDialog(doc.frame, 
                    err, "Info", JOptionPane.WARNING_MESSAGE);
            return;
        }

        doc.statusBar.setText("Exporting Database to SEGY ...");
                
        RandomAccessFile outSegyFile = null;
        try {
            outSegyFile = 
            	new RandomAccessFile(doc.segyFileName, "rw");

    		SEGYHeaderMap segyMap = null;
    		// A null map file name selects the default header layout; otherwise positions and
    		// widths come from the named map file.
    		if (doc.mapFileName == null) {
    			segyMap = new SEGYHeaderMap();
    		} else {
    			segyMap = new SEGYHeaderMap(doc.mapFileName);
    		}			
    			       
            // The EBCDIC header is rewritten after the trace headers so it describes the layout
            // just used. Each mapped position is passed plus one, which turns the zero-based
            // buffer offsets used in putToSegyTraceHeader into one-based byte positions.
            doJobs(outSegyFile, segyMap);
            /*
             * write out EBCDIC header again
             * to include the changed header information.
             */
            EBCDICHeader.write(outSegyFile,  
            		segyMap.sourceID+1, segyMap.receiverID+1,
            		segyMap.sourceElevation+1, segyMap.receiverElevation+1,
            		segyMap.sourceDepth+1,
            		segyMap.sourceX_Coordinate+1, segyMap.sourceY_Coordinate+1,
            		segyMap.receiverX_Coordinate+1, segyMap.receiverY_Coordinate+1,
    		        false);	                
            outSegyFile.close();
            segyMap = null;

	        JOptionPane.showMessageDialog(doc.frame, 
	        		"Export database to SEGY finished.", "Info", 
	        		JOptionPane.INFORMATION_MESSAGE);            
        }
        catch (Exception e) {
        	Debug.printStackTrace(e);
            if (outSegyFile != null) {
                try { outSegyFile.close(); } catch (Exception ce) { }
            }
            JOptionPane.showMessageDialog(doc.frame, e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }

        doc.statusBar.setText(" ");
        doc.statusBar.setProgressValue(0);
    }
    

    
    /**
     * This method exports revised database coordinate data to
     * SEGY file, without exception handling.
     * 
     * @throws Exception
     */
    public void export() throws Exception
    {               
        // Unlike run, this performs no transformed-geometry check and does not rewrite the EBCDIC
        // header.
        doc.statusBar.setText("Exporting Database to SEGY ...");
                
        RandomAccessFile segyFile = 
        	new RandomAccessFile(doc.segyFileName, "rw");
		
		SEGYHeaderMap segyMap = null;
		// The finally block closes the SEGY file even when map loading or doJobs throws. The
		// exception still propagates, and the status bar reset below is then skipped.
		try {
		if (doc.mapFileName == null) {
			segyMap = new SEGYHeaderMap();
		} else {
			segyMap = new SEGYHeaderMap(doc.mapFileName);
		}
               
        doJobs(segyFile, segyMap);
		} finally {
        segyFile.close();
		}
        segyMap = null;

        doc.statusBar.setText(" ");
        doc.statusBar.setProgressValue(0);
    }
    
    
    /*
     * This method updates data to SEGY file
     */
    private void doJobs(RandomAccessFile segyFile, SEGYHeaderMap segyMap)
    throws Exception
    {
        // Writes a two-byte code into the binary file header: 5 or 6 for transformType 1 or 2
        // under type 2, or 1 otherwise. For type 2 with any other transformType nothing is written
        // at this position.
        segyFile.seek(3228L);
        if (type == 2) {
            if (doc.headerData.transformType == 1)
                segyFile.writeShort(5);
            else if (doc.headerData.transformType == 2)
                segyFile.writeShort(6);
        }
        else {
            segyFile.writeShort(1);
        }

        int totalNumberOfTraces = doc.headerData.nTraces;
        // Traces are processed in batches of at most 4000, capped at the total so small datasets
        // get small buffers. For example, 10,500 traces run as batches of 4000, 4000 and 2500.
        // With zero traces the buffers are empty and the loop never runs.
        int numberOfTracesPerBatch = 4000;
        
        if (numberOfTracesPerBatch > totalNumberOfTraces) {
        	numberOfTracesPerBatch = totalNumberOfTraces;
        }
        
        /* database records are 120 bytes each */
        int len = numberOfTracesPerBatch * 120;
        byte[] traceBuffer = new byte[len];
        // Each SEGY trace is a 240-byte header plus 4 bytes per sample; 1000 samples give 4240
        // bytes. The buffer holds whole traces, so the samples read below are written back
        // unchanged.
        int segyTraceSize = 240
		+ 4 * doc.getNumberSamples();
        byte[] headerBuffer = new byte[numberOfTracesPerBatch * segyTraceSize];               

        RandomAccessFile dbFile = doc.databaseFile;
        GeomTraceData trace = new GeomTraceData();
        // Database records start after a 200-byte prefix and are read sequentially. The i-th
        // record is paired with the i-th SEGY trace, so both files must list traces in the same
        // order.
        dbFile.seek(200L);
        int tracesSoFar = 0;
        int tracesInBatch;
        long filePos;
        int offset;
        LineTraverse lineTraverse = null;
        // A line traverse is built only when receivers are not copied from the table under type 2.
        // That is the only case where projected receiver coordinates are used.
        if (!withRec && type == 2) {
	        float[][] projectLine = doc.lineTraverseDoc.projectLine;
	        lineTraverse = new LineTraverse(projectLine);
        }

        // Each pass handles one batch. tracesSoFar advances once per trace inside, so it ends
        // exactly at the total.
        while (tracesSoFar < totalNumberOfTraces) {
            doc.statusBar.setText("Exporting Database to SEGY ...");
            doc.statusBar.setProgressValue(
                    (float)(tracesSoFar + 1) / totalNumberOfTraces);
            
            // Reads a full batch length even for the last, shorter batch; only the first
            // tracesInBatch records are decoded.
            dbFile.read(traceBuffer, 0, len);
            tracesInBatch = numberOfTracesPerBatch;
            if (totalNumberOfTraces - tracesSoFar < numberOfTracesPerBatch) {
                tracesInBatch = totalNumberOfTraces - tracesSoFar;
            }
            
            /* trace data starts after the 3600-byte SEGY file header */
            filePos = 3600L + 
            	segyTraceSize * (long)tracesSoFar;
            segyFile.seek(filePos);
            // Reading the existing traces first means only the fields set by putToSegyTraceHeader
            // change. Everything else in the header and all sample data is written back as it was.
            segyFile.read(headerBuffer, 0, tracesInBatch*segyTraceSize);            
            
            float[] projX = null;
            float[] projY = null;
            // For every trace in the batch, the floats at record offsets 48 and 52 are passed
            // through geom_to_line, and its xout and yout become the receiver coordinates used
            // below.
            if (!withRec && type == 2) {
            	projX = new float[tracesInBatch];
            	projY = new float[tracesInBatch];
            	for (int i = 0; i < tracesInBatch; i++) {
	                projX[i] = ByteUtil.getFloat(traceBuffer, 
	                		i*120 + 48);
	                projY[i] = ByteUtil.getFloat(traceBuffer,
        					i*120 + 52);
	                lineTraverse.geom_to_line(projX[i], projY[i]);
	                projX[i] = lineTraverse.xout;
	                projY[i] = lineTraverse.yout;
            	}
            }
            
            for (int i = 0; i < tracesInBatch; i++) {
                offset = i * 120;                
                // Decodes the record into the reused trace object. The map lookups give null when
                // an ID is absent from the shot or receiver table, and that side then keeps its
                // database values.
                trace.getData(traceBuffer, offset);                              
                
                Integer _shotIndex = doc.shotMap.get(trace.shotID);
                Integer _receiverIndex = doc.receiverMap.get(trace.receiverID);
                GeomUniqueData shot;
                GeomUniqueData receiver;
                
                /* Shot Geometry Data */
                if (withShot && _shotIndex != null) {
                    shot = doc.shotData[_shotIndex.intValue()];
                    trace.shotID = shot.id;
                    trace.shotDepth = shot.depth;
                    trace.shotZ = shot.z;
                    if (type == 2) {
                        trace.shotX = shot.xx;
                        trace.shotY = shot.yy;
                    }
                    else {
                        trace.shotX = shot.x;
                        trace.shotY = shot.y;
                    }
                }
                else if (!withShot && type == 2 && _shotIndex != null) {
                    shot = doc.shotData[_shotIndex.intValue()];
                    trace.shotX = shot.xx;
                    trace.shotY = shot.yy;
                }

                /* Receiver Geometry Data */
                if (withRec && _receiverIndex != null) {
                    receiver = doc.receiverData[_receiverIndex.intValue()];
                    trace.receiverID = receiver.id;
                    trace.receiverDepth = receiver.depth;
                    trace.receiverZ = receiver.z;
                    if (type == 2) {
                        trace.receiverX = receiver.xx;
                        trace.receiverY = receiver.yy;
                    }
                    else {
                        trace.receiverX = receiver.x;
                        trace.receiverY = receiver.y;
                    }
                }
                else if (!withRec && type == 2) {
                    trace.receiverX = projX[i];
                    trace.receiverY = projY[i];
                }

                /* Put trace header data to byteBuffer */
                putToSegyTraceHeader(trace, headerBuffer, 
                		i*segyTraceSize, segyMap);
                
                ++tracesSoFar;
            }     
            projX = null;
            projY = null;
            // The earlier read moved the file pointer past the batch, so it is moved back before
            // the modified batch overwrites the same bytes.
            segyFile.seek(filePos);
            segyFile.write(headerBuffer, 0, tracesInBatch*segyTraceSize);
        } /* Finished updating data */
 
        // Releases the line traverse once, after all batches, because the same instance serves
        // every batch.
        if (lineTraverse != null) {
        	lineTraverse.dispose();
        	lineTraverse = null;
        }
        traceBuffer = null;
        headerBuffer = null;
        trace = null;
        doc.statusBar.setText("");
        doc.statusBar.setProgressValue(0);
    }

    
    //--- putToSegyTraceHeader: writes trace fields at the positions given by the header map
    private void putToSegyTraceHeader (GeomTraceData t, 
            byte[] byteBuff, int offset, SEGYHeaderMap segyMap)
    {
        // Each field is written only when its map width code is 2 (short), 4 (int) or 5 (float).
        // Any other code, such as an unmapped field, leaves those bytes untouched. Positions are
        // relative to the start of this trace inside the batch buffer.
        if (segyMap.traceCode_byte == 2) {
            ByteUtil.putShort ((short)t.identificationCode, 
            		byteBuff, offset + segyMap.traceCode);
        } else if (segyMap.traceCode_byte == 4) {
            ByteUtil.putInt(t.identificationCode, 
            		byteBuff, offset + segyMap.traceCode);
        }
        if (segyMap.surfaceGridID_byte == 2) {
            ByteUtil.putShort ((short)t.surfaceGridID, 
            		byteBuff, offset + segyMap.surfaceGridID);
        } else if (segyMap.surfaceGridID_byte == 4) {
            ByteUtil.putInt(t.surfaceGridID, 
            		byteBuff, offset + segyMap.surfaceGridID);
        }

		// Both scalers are written as -100, the SEGY convention for dividing stored values by 100,
		// while the values below are multiplied by 100. For example, an X of 512345.67 is stored
		// as 51234567 and read back as 512345.67.
		float eleScaler = 100.0f;
		float locScaler = 100.0f;
        if (segyMap.elevationScaler_byte == 2) {
            ByteUtil.putShort ((short)(-eleScaler), 
            		byteBuff, offset + segyMap.elevationScaler);
        } else if (segyMap.elevationScaler_byte == 4) {
            ByteUtil.putInt((int)(-eleScaler),
            		byteBuff, offset + segyMap.elevationScaler);
        } else if (segyMap.elevationScaler_byte == 5) {
            ByteUtil.putFloat(-eleScaler,
            		byteBuff, offset + segyMap.elevationScaler);
        }
        if (segyMap.coordinateScaler_byte == 2) {
            ByteUtil.putShort ((short)(-locScaler), 
            		byteBuff, offset + segyMap.coordinateScaler);
        } else if (segyMap.coordinateScaler_byte == 4) {
            ByteUtil.putInt((int)(-locScaler),
            		byteBuff, offset + segyMap.coordinateScaler);
        } else if (segyMap.coordinateScaler_byte == 5) {
            ByteUtil.putFloat(-locScaler,
            		byteBuff, offset + segyMap.coordinateScaler);
        }

		
        // IDs accept only the short and int codes; a float code for an ID field writes nothing.
        if (segyMap.sourceID_byte == 2) {
            ByteUtil.putShort ((short)t.shotID,  
            		byteBuff, offset + segyMap.sourceID);
        } else if (segyMap.sourceID_byte == 4) {
            ByteUtil.putInt(t.shotID, 
            		byteBuff, offset + segyMap.sourceID);
        }
        if (segyMap.sourceX_Coordinate_byte == 2) {
            ByteUtil.putShort ((short)(t.shotX * locScaler), 
            		byteBuff, offset + segyMap.sourceX_Coordinate);
        } else if (segyMap.sourceX_Coordinate_byte == 4) {
            ByteUtil.putInt((int)(t.shotX * locScaler),
            		byteBuff, offset + segyMap.sourceX_Coordinate);
        } else if (segyMap.sourceX_Coordinate_byte == 5) {
            ByteUtil.putFloat(t.shotX * locScaler,
            		byteBuff, offset + segyMap.sourceX_Coordinate);
        }
        if (segyMap.sourceY_Coordinate_byte == 2) {
            ByteUtil.putShort ((short)(t.shotY * locScaler), 
            		byteBuff, offset + segyMap.sourceY_Coordinate);
        } else if (segyMap.sourceY_Coordinate_byte == 4) {
            ByteUtil.putInt((int)(t.shotY * locScaler),
            		byteBuff, offset + segyMap.sourceY_Coordinate);
        } else if (segyMap.sourceY_Coordinate_byte == 5) {
            ByteUtil.putFloat(t.shotY * locScaler,
            		byteBuff, offset + segyMap.sourceY_Coordinate);
        }
        // Elevation is negated before scaling, so a z of 12.5 is stored as -1250. Depth and water
        // depth below keep their sign.
        if (segyMap.sourceElevation_byte == 2) {
            ByteUtil.putShort ((short)(-t.shotZ * eleScaler), 
            		byteBuff, offset + segyMap.sourceElevation);
        } else if (segyMap.sourceElevation_byte == 4) {
            ByteUtil.putInt((int)(-t.shotZ * eleScaler),
            		byteBuff, offset + segyMap.sourceElevation);
        } else if (segyMap.sourceElevation_byte == 5) {
            ByteUtil.putFloat(-t.shotZ * eleScaler,
            		byteBuff, offset + segyMap.sourceElevation);
        }
        if (segyMap.sourceDepth_byte == 2) {
            ByteUtil.putShort ((short)(t.shotDepth * eleScaler), 
            		byteBuff, offset + segyMap.sourceDepth);
        } else if (segyMap.sourceDepth_byte == 4) {
            ByteUtil.putInt((int)(t.shotDepth * eleScaler),
            		byteBuff, offset + segyMap.sourceDepth);
        } else if (segyMap.sourceDepth_byte == 5) {
            ByteUtil.putFloat(t.shotDepth * eleScaler,
            		byteBuff, offset + segyMap.sourceDepth);
        }
        if (segyMap.sourceWaterDepth_byte == 2) {
            ByteUtil.putShort ((short)(t.shotWaterDepth * eleScaler), 
            		byteBuff, offset + segyMap.sourceWaterDepth);
        } else if (segyMap.sourceWaterDepth_byte == 4) {
            ByteUtil.putInt((int)(t.shotWaterDepth * eleScaler),
            		byteBuff, offset + segyMap.sourceWaterDepth);
        } else if (segyMap.sourceWaterDepth_byte == 5) {
            ByteUtil.putFloat(t.shotWaterDepth * eleScaler,
            		byteBuff, offset + segyMap.sourceWaterDepth);
        }

		
        if (segyMap.receiverID_byte == 2) {
            ByteUtil.putShort ((short)t.receiverID,  
            		byteBuff, offset + segyMap.receiverID);
        } else if (segyMap.receiverID_byte == 4) {
            ByteUtil.putInt(t.receiverID, 
            		byteBuff, offset + segyMap.receiverID);
        }
        if (segyMap.receiverX_Coordinate_byte == 2) {
            ByteUtil.putShort ((short)(t.receiverX * locScaler), 
            		byteBuff, offset + segyMap.receiverX_Coordinate);
        } else if (segyMap.receiverX_Coordinate_byte == 4) {
            ByteUtil.putInt((int)(t.receiverX * locScaler),
            		byteBuff, offset + segyMap.receiverX_Coordinate);
        } else if (segyMap.receiverX_Coordinate_byte == 5) {
            ByteUtil.putFloat(t.receiverX * locScaler,
            		byteBuff, offset + segyMap.receiverX_Coordinate);
        }
        if (segyMap.receiverY_Coordinate_byte == 2) {
            ByteUtil.putShort ((short)(t.receiverY * locScaler), 
            		byteBuff, offset + segyMap.receiverY_Coordinate);
        } else if (segyMap.receiverY_Coordinate_byte == 4) {
            ByteUtil.putInt((int)(t.receiverY * locScaler),
            		byteBuff, offset + segyMap.receiverY_Coordinate);
        } else if (segyMap.receiverY_Coordinate_byte == 5) {
            ByteUtil.putFloat(t.receiverY * locScaler,
            		byteBuff, offset + segyMap.receiverY_Coordinate);
        }
        if (segyMap.receiverElevation_byte == 2) {
            ByteUtil.putShort ((short)(-t.receiverZ * eleScaler), 
            		byteBuff, offset + segyMap.receiverElevation);
        } else if (segyMap.receiverElevation_byte == 4) {
            ByteUtil.putInt((int)(-t.receiverZ * eleScaler),
            		byteBuff, offset + segyMap.receiverElevation);
        } else if (segyMap.receiverElevation_byte == 5) {
            ByteUtil.putFloat(-t.receiverZ * eleScaler,
            		byteBuff, offset + segyMap.receiverElevation);
        }
        if (segyMap.receiverDepth_byte == 2) {
            ByteUtil.putShort ((short)(t.receiverDepth * eleScaler), 
            		byteBuff, offset + segyMap.receiverDepth);
        } else if (segyMap.receiverDepth_byte == 4) {
            ByteUtil.putInt((int)(t.receiverDepth * eleScaler),
            		byteBuff, offset + segyMap.receiverDepth);
        } else if (segyMap.receiverDepth_byte == 5) {
            ByteUtil.putFloat(t.receiverDepth * eleScaler,
            		byteBuff, offset + segyMap.receiverDepth);
        }
        if (segyMap.receiverWaterDepth_byte == 2) {
            ByteUtil.putShort ((short)(t.receiverWaterDepth * eleScaler), 
            		byteBuff, offset + segyMap.receiverWaterDepth);
        } else if (segyMap.receiverWaterDepth_byte == 4) {
            ByteUtil.putInt((int)(t.receiverWaterDepth * eleScaler),
            		byteBuff, offset + segyMap.receiverWaterDepth);
        } else if (segyMap.receiverWaterDepth_byte == 5) {
            ByteUtil.putFloat(t.receiverWaterDepth * eleScaler,
            		byteBuff, offset + segyMap.receiverWaterDepth);
        }

		
        // Offset and RMS amplitude are written without the location or elevation scaler; the int
        // and short forms truncate the fraction.
        if (segyMap.receiverOffset_byte == 2) {
            ByteUtil.putShort ((short)t.receiverOffset, 
            		byteBuff, offset + segyMap.receiverOffset);
        } else if (segyMap.receiverOffset_byte == 4) {
            ByteUtil.putInt((int)t.receiverOffset,
            		byteBuff, offset + segyMap.receiverOffset);
        } else if (segyMap.receiverOffset_byte == 5) {
            ByteUtil.putFloat(t.receiverOffset,
            		byteBuff, offset + segyMap.receiverOffset);
        }
        if (segyMap.rmsAplitude_byte == 2) {
            ByteUtil.putShort ((short)t.rmsAplitude, 
            		byteBuff, offset + segyMap.rmsAplitude);
        } else if (segyMap.rmsAplitude_byte == 4) {
            ByteUtil.putInt((int)t.rmsAplitude,
            		byteBuff, offset + segyMap.rmsAplitude);
        } else if (segyMap.rmsAplitude_byte == 5) {
            ByteUtil.putFloat(t.rmsAplitude,
            		byteBuff, offset + segyMap.rmsAplitude);
        }
        // Traveltime is divided by the map's time scaling before encoding. For example, a
        // traveltime of 250 with a scaling of 0.5 is stored as 500.
        if (segyMap.pickedTime_byte == 2) {
            ByteUtil.putShort ((short)(t.traveltime/segyMap.timeScaling), 
            		byteBuff, offset + segyMap.pickedTime);
        } else if (segyMap.pickedTime_byte == 4) {
            ByteUtil.putInt((int)(t.traveltime/segyMap.timeScaling),
            		byteBuff, offset + segyMap.pickedTime);
        } else if (segyMap.pickedTime_byte == 5) {
            ByteUtil.putFloat(t.traveltime/segyMap.timeScaling,
            		byteBuff, offset + segyMap.pickedTime);
        }

		
        // Field file ID and channel number, like the other IDs, are written only for the short and
        // int codes.
        if (segyMap.fieldFileID_byte == 2) {
            ByteUtil.putShort ((short)t.fieldFileID, 
            		byteBuff, offset + segyMap.fieldFileID);
        } else if (segyMap.fieldFileID_byte == 4) {
            ByteUtil.putInt(t.fieldFileID, 
            		byteBuff, offset + segyMap.fieldFileID);
        }
        if (segyMap.channelNumber_byte == 2) {
            ByteUtil.putShort ((short)t.channelNumber, 
            		byteBuff, offset + segyMap.channelNumber);
        } else if (segyMap.channelNumber_byte == 4) {
            ByteUtil.putInt(t.channelNumber, 
            		byteBuff, offset + segyMap.channelNumber);
        }
        
    }
    
    
}
