package com.torvatec.segy;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * This class maintains the map for byte offsets of trace header information read from
 * a SEGY file. The map is stored on disk.
 * A SEGY map file contains 10 binary integers, which define the byte offsets of
 * the fields below in the order they are read and written.
 */
public class SEGYMap {

    /**
     * Default values defined by the SEGY format
     */
    public static final int FIELD_REC_NUM = 8;
    /**
     * Defaults are byte offsets into the trace header. A map file can replace every one of them.
     */
    public static final int TRACE_NUM_IN_FIELD_REC = 12;
    public static final int SURFACE_ELEV_AT_SRC = 44;
    public static final int SURFACE_ELEV_AT_REC = 40;
    public static final int SCALER_ELEV_AT_REC = 68;
    public static final int SCALER_LOC_AT_REC = 70;
    public static final int SURFACE_X_AT_REC = 80;
    public static final int SURFACE_Y_AT_REC = 84;
    public static final int SURFACE_X_AT_SRC = 72;
    public static final int SURFACE_Y_AT_SRC = 76;

    /**
     * Receiver offset (column) in SEGY file - the receiver trace number in the current field record.
     */
    public int receiverID_Offset = TRACE_NUM_IN_FIELD_REC;

    /**
     * Receiver elevation offset (column) in SEGY file
     */
    public int receiverElevation_Offset = SURFACE_ELEV_AT_REC;

    /**
     * Source offset (column) in SEGY file. This is the offset to the field record number.
     * So, a better name may be Source Field Record Number offset
     */
    public int sourceID_Offset = FIELD_REC_NUM;

    /**
     * Source elevation offset (column) in SEGY file
     */
    public int sourceElevation_Offset = SURFACE_ELEV_AT_SRC;

    /**
     * Elevation scaler offset in the SEGY file
     */
    public int elevationScaler_Offset = SCALER_ELEV_AT_REC;
    
    /**
     * Location scaler offset in the SEGY file
     */
    public int locationScaler_Offset = SCALER_LOC_AT_REC;

    /**
     * Receiver X coordinate offset
     */
    public int receiverX_Offset = SURFACE_X_AT_REC;
    
    /**
     * Receiver Y coordinate offset
     */
    public int receiverY_Offset = SURFACE_Y_AT_REC;
        
    /**
     * Source X coordinate offset
     */
    public int sourceX_Offset = SURFACE_X_AT_SRC;
    
    /**
     * Source Y coordinate offset
     */
    public int sourceY_Offset = SURFACE_Y_AT_SRC;

    /**
     * Constructor, create the map with default column positions
     */
    public SEGYMap(){
    }
    
    /**
     * Constructor, create and read from a map file
     * @param fileName file name of the SEGY header column map
     * @exception Exception by read file
     */
    public SEGYMap(String fileName) throws Exception{
        // A missing file throws here. A file shorter than 40 bytes throws EOFException after some
        // fields are already overwritten. Bytes past the first 40 are ignored.
        File file = new File(fileName);
        RandomAccessFile ras = new RandomAccessFile(file, "r");
        try{
            // Each readInt takes 4 big-endian bytes, so ten fields use 40 bytes. This order
            // differs from the declaration order and must match saveAs exactly.
            receiverID_Offset = ras.readInt();
            receiverElevation_Offset = ras.readInt();
            receiverX_Offset = ras.readInt();
            receiverY_Offset = ras.readInt();
            sourceID_Offset = ras.readInt();
            sourceElevation_Offset = ras.readInt();
            sourceX_Offset = ras.readInt();
            sourceY_Offset = ras.readInt();
            elevationScaler_Offset = ras.readInt();
            locationScaler_Offset = ras.readInt();
        }
        finally{
            // Closed whether or not every read succeeded.
            ras.close();
        }
    }

    /**
     * Constructor, create from another SEGY header map
     * @param segyMap another SEGY header map
     */
    public SEGYMap(SEGYMap segyMap){
        // Copies all ten offsets. A new field must be added here, in the file constructor and in
        // saveAs.
        this.receiverID_Offset = segyMap.receiverID_Offset;
        this.receiverElevation_Offset = segyMap.receiverElevation_Offset;
        this.receiverX_Offset = segyMap.receiverX_Offset;
        this.receiverY_Offset = segyMap.receiverY_Offset;
        this.sourceID_Offset = segyMap.sourceID_Offset;
        this.sourceElevation_Offset = segyMap.sourceElevation_Offset;
        this.sourceX_Offset = segyMap.sourceX_Offset;
        this.sourceY_Offset = segyMap.sourceY_Offset;
        this.elevationScaler_Offset = segyMap.elevationScaler_Offset;
        this.locationScaler_Offset = segyMap.locationScaler_Offset;
    }

    /**
     * Save the map to disk
     * @param fileName file name of the SEGY header column map
     * @exception Exception by save file
     */
    public void saveAs(String fileName) throws Exception{
        File file = new File(fileName);
        // Mode "rw" creates the file if it is missing and writes from byte 0.
        RandomAccessFile ras = new RandomAccessFile(file, "rw");
        try{
            ras.writeInt(receiverID_Offset);
            ras.writeInt(receiverElevation_Offset);
            ras.writeInt(receiverX_Offset);
            ras.writeInt(receiverY_Offset);
            ras.writeInt(sourceID_Offset);
            ras.writeInt(sourceElevation_Offset);
            ras.writeInt(sourceX_Offset);
            ras.writeInt(sourceY_Offset);
            ras.writeInt(elevationScaler_Offset);
            ras.writeInt(locationScaler_Offset);
        }
        finally{
            ras.close();
        }
    }

}
