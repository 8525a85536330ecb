package com.torvatec.segy;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

/**
 * Header values for one trace. There are two fixed binary record layouts: 28 bytes for save and
 * read, and 46 bytes for save2 and read2.
 */
public class Trace {

	public int seqNum;	// sequence number
    public int shotID;	// shot ID
    public int recID;	// receiver ID
    
    public float time = -1000.f; // initial first arrival

    public float recX;	// receiver X (horizontal receiver position)
    public float recY;	// receiver Y
    public float recZ;	// receiver Z (receiver elevation)

    public float sx;	// current shot X (current source x)
    public float sy;	// current shot Y (current source y)
    public float sz;	// current shot Z (current shot elevation)
    public float sd;	// current shot depth

    public float recWaterDepth = 0.f; // receiver water depth
    
    public float r;		// shot-receiver X offset = recX-sx (without slope)

    public int traceID; // trace ID, actual trace number in segy file
    public int stationID; // receiver station (group) position

    public float time1 = -1000.f; // first arrival error with moveout correction
    public float time2 = -1000.f; // travel time for minimum space/time
    public float moveoutTime = 0.f; // moveout time
    public float d;		// d equal r with slope correction (offset along cable)
	

    public float muteTime;            // offset initial mute time
    public float muteTime0;           // used internally
    public float muteTime1 = -1000.f; // current mute time1 (for mute)
    public float muteTime2 = -1000.f; // current mute time2 (for mute)
    public float muteTime31 = -1000.f; // space/time mute time
    public float muteTime32 = -1000.f; // space/time mute time

    public float float1 = -1000.f;    // reserved
    public float float2 = -1000.f;    // reserved

	

    public float offset;
    public int kill = 0;
    
    public int reverse = 0; // flag for reverse sort 1: yes, 0: no
    public float moveOutTime = 0.f;

    public final static long flag = 2005012801;
	
    public Trace() {
    }
    
    public Trace ( int tn ) {
    	seqNum = tn;
    }

    public Trace (int  shid, int tn, float t) {
    	shotID = shid;
    	seqNum = tn;
    	time = t;
    }


    public Trace (int  hid, float offset, float z, float t) {
    	recID = hid;
    	r = offset;
    	recZ = z;
    	time = t;
    }

    public Trace ( RandomAccessFile raf) throws Exception {
    	read ( raf);
    }
    
    
    /**
     * 28-byte layout: seqNum, shotID and recID as ints at 0, 4 and 8, then recX, recY, recZ and
     * time as floats at 12, 16, 20 and 24. Only these seven fields are loaded.
     */
    public void read (RandomAccessFile raf) throws Exception {
    	
        byte[] byteBuf = new byte[28];

		raf.read ( byteBuf, 0, 28);

        seqNum	= ByteUtil.getInt ( byteBuf, 0);
        shotID	= ByteUtil.getInt ( byteBuf, 4);
        recID	= ByteUtil.getInt ( byteBuf, 8);
        recX	= ByteUtil.getFloat ( byteBuf, 12);
        recY	= ByteUtil.getFloat ( byteBuf, 16);
        recZ	= ByteUtil.getFloat ( byteBuf, 20);
        time	= ByteUtil.getFloat ( byteBuf, 24);

        byteBuf = null;
    }

    public void read (RandomAccessFile raf, int iTrace) throws Exception {
    	
    	// 28-byte records are packed with no prefix, so trace i starts at i*28. The long literal
    	// keeps large indexes from overflowing int.
    	raf.seek( iTrace*28L);
        read (raf);
    }

    public void save (RandomAccessFile raf) throws Exception {
    	
        byte[] byteBuf = new byte[28];

        ByteUtil.putInt ( seqNum, byteBuf, 0);
        ByteUtil.putInt ( shotID, byteBuf, 4);
        ByteUtil.putInt ( recID, byteBuf, 8);
        
        ByteUtil.putFloat ( recX, byteBuf, 12);
        ByteUtil.putFloat ( recY, byteBuf, 16);
        ByteUtil.putFloat ( recZ, byteBuf, 20);
        ByteUtil.putFloat ( time, byteBuf, 24);

		raf.write ( byteBuf, 0, 28);

        byteBuf = null;
    }


    /**
     * 46-byte layout: the 28-byte fields, then kill and reverse narrowed to one byte each at 28
     * and 29, then muteTime1, muteTime2, float1 and float2 at 30, 34, 38 and 42.
     */
    public void save2 (RandomAccessFile raf) throws Exception {
    	
        byte[] byteBuf = new byte[50];

        ByteUtil.putInt ( seqNum, byteBuf, 0);
        ByteUtil.putInt ( shotID, byteBuf, 4);
        ByteUtil.putInt ( recID, byteBuf, 8);
        
        ByteUtil.putFloat ( recX, byteBuf, 12);
        ByteUtil.putFloat ( recY, byteBuf, 16);
        ByteUtil.putFloat ( recZ, byteBuf, 20);
        ByteUtil.putFloat ( time, byteBuf, 24);

        ByteUtil.putByte ( (byte)kill, byteBuf, 28);
        ByteUtil.putByte ( (byte)reverse, byteBuf, 29);
        
        ByteUtil.putFloat ( muteTime1, byteBuf, 30);
        ByteUtil.putFloat ( muteTime2, byteBuf, 34);
        ByteUtil.putFloat ( float1, byteBuf, 38);
        ByteUtil.putFloat ( float2, byteBuf, 42);

		raf.write ( byteBuf, 0, 46);

        byteBuf = null;
    }

    public void save2 (RandomAccessFile raf, int iTrace) throws Exception {
    	
    	// Locking on the file keeps the seek and the write together when several threads share one
    	// RandomAccessFile.
    	synchronized (raf) {
    		// The 46-byte records start after an 8-byte prefix, so trace 2 is at 2*46+8 = 100.
    		raf.seek ( iTrace*46L+8L);
    		save2 (raf);
    	}
    }


    public void read2 (RandomAccessFile raf) throws Exception {
    	
        byte[] byteBuf = new byte[50];

		raf.read ( byteBuf, 0, 46);

        seqNum	= ByteUtil.getInt ( byteBuf, 0);
        shotID	= ByteUtil.getInt ( byteBuf, 4);
        recID	= ByteUtil.getInt ( byteBuf, 8);
        recX	= ByteUtil.getFloat ( byteBuf, 12);
        recY	= ByteUtil.getFloat ( byteBuf, 16);
        recZ	= ByteUtil.getFloat ( byteBuf, 20);
        time	= ByteUtil.getFloat ( byteBuf, 24);
        
		kill	= ByteUtil.getByte ( byteBuf, 28);
		reverse	= ByteUtil.getByte ( byteBuf, 29);

        muteTime1	= ByteUtil.getFloat ( byteBuf, 30);
        muteTime2	= ByteUtil.getFloat ( byteBuf, 34);
        float1	= ByteUtil.getFloat ( byteBuf, 38);
        float2	= ByteUtil.getFloat ( byteBuf, 42);

        byteBuf = null;
    }

    public void read2 (RandomAccessFile raf, int iTrace) throws Exception {
    	
    	synchronized (raf) {
    		raf.seek( iTrace*46L+8L);
    		read2 (raf);
		}
    }

    public void seek2 (RandomAccessFile raf, int iTrace) throws Exception {
  		// Seeks to the same position as read2 and save2 but takes no lock, so the caller's
  		// following read or write is not covered by it.
  		raf.seek( iTrace*46L+8);
    }


    public void saveTime (RandomAccessFile raf, int iTrace) throws Exception {
    	synchronized (raf) {
    		// Overwrites only the time field at offset 24 of a 28-byte record, so trace 3 is at
    		// 3*28+24 = 108. writeFloat always writes big-endian.
    		raf.seek( iTrace*28L + 24L);
    		raf.writeFloat (time);
		}
    }
	

}
