package com.torvatec.segy;

import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;

/**
 * A <code>Shot</code> object defines a shot with its source
 * coordinates and the range of its traces.
 * <p>
 * Record format:
 * <ul>
 *     <li> (int    shotID)       4 bytes</li>
 *     <li> (int    start)        4 </li>
 *     <li> (int    end)          4 </li>
 *     <li> (long   traceOffset)  8 </li>
 *     <li> (float  x)            4 </li>
 *     <li> (float  y)            4 </li>
 *     <li> (float  z)            4 </li>
 *     <li> (int    pickCount)    4 </li>
 * </ul>
 * Total 36 bytes
 */
public class Shot
{
    public  int    shotID;
    public  float  x, y, z;
    public  int    start, end;
    public  long   traceOffset;
    public  long   shotOffset;
    public  int    pickCount;

    public float   depth;               // data depth
    public float   r;                   // maximum range
    public float   x1, y1;              // starting trace data
    public float   x2, y2;              // ending trace data

    public float   velocity = -1000;    // shot velocity

    public float[] LMO;                 // LMO curve

    public int     type;                // data type
    public boolean ok;                  // check status

    public Shot()
    {   } // Shot()

    public Shot(int shotID)
    {
        this.shotID = shotID;
    } // Shot()

    /**
     * Reads one 36-byte record at the file's current position.
     */
    public Shot(RandomAccessFile raf) throws Exception
    {
        init(raf);
    } // Shot()

    public Trace[] getTraces(RandomAccessFile tracesFile) throws Exception
    {
        int traceCount = getTraceCount();
        // Both init and load replace a negative traceOffset, so only a directly assigned value
        // reaches this branch, and it yields no traces.
        if( traceOffset < 0 ) {
            traceCount = 0;
        } else {
            tracesFile.seek(traceOffset);
        }

        Trace[] traces = new Trace[traceCount];
        // Recomputes pickCount, replacing the stored value. Only times in [0, 20) count as picks.
        pickCount = 0;

        for(int i = 0; i < traceCount; i++)
        {
            traces[i] = new Trace(tracesFile);
            if( traces[i].time >= 0 && traces[i].time < 20 ) {
                pickCount++;
            }
        } // for

        return traces;
    } // getTraces()

    public int getTraceCount()
    {
        // start and end are inclusive. For example, 5..9 gives 5 traces.
        return end - start + 1;
    } // getTraceCount()

    public void init(RandomAccessFile raf) throws Exception
    {
        // Records the record position so that save(raf, shotOffset) can rewrite it in place.
        shotOffset = raf.getFilePointer();

        byte[] byteBuf = new byte[36];
        raf.read(byteBuf, 0, 36);

        shotID   = ByteUtil.getInt(byteBuf, 0);
        start    = ByteUtil.getInt(byteBuf, 4);
        end      = ByteUtil.getInt(byteBuf, 8);
        traceOffset = ByteUtil.getLong(byteBuf, 12);
        // A negative offset is replaced by start times 28 bytes. For example, start 10 gives 280.
        if( traceOffset < 0 ) {
            traceOffset = 28L * start;
        }
        x        = ByteUtil.getFloat(byteBuf, 20);
        y        = ByteUtil.getFloat(byteBuf, 24);
        z        = ByteUtil.getFloat(byteBuf, 28);
        pickCount= ByteUtil.getInt(byteBuf, 32);
        byteBuf  = null;
    } // init()

    public void save(RandomAccessFile raf, long offset) throws Exception
    {
        raf.seek(offset);
        save(this, raf);
    } // save()

    public void save(RandomAccessFile raf) throws Exception
    {
        save(this, raf);
    } // save()

    /**
     * Writes s, not this. A negative s.traceOffset is also replaced on s itself.
     */
    public void save(Shot s, RandomAccessFile raf) throws Exception
    {
        byte[] byteBuf = new byte[36];
        ByteUtil.putInt(s.shotID,   byteBuf, 0);
        ByteUtil.putInt(s.start,    byteBuf, 4);
        ByteUtil.putInt(s.end,      byteBuf, 8);

        if( s.traceOffset < 0 ) {
            s.traceOffset = 28L * s.start;
        }
        ByteUtil.putLong(s.traceOffset,byteBuf, 12);
        ByteUtil.putFloat(s.x, byteBuf, 20);
        ByteUtil.putFloat(s.y, byteBuf, 24);
        ByteUtil.putFloat(s.z, byteBuf, 28);
        ByteUtil.putInt(s.pickCount, byteBuf, 32);

        raf.write(byteBuf, 0, 36);
        byteBuf = null;
    } // save()

    /**
     * Reads the same 36-byte layout field by field through RandomAccessFile.
     */
    public void load(RandomAccessFile raf) throws Exception
    {
        shotOffset = raf.getFilePointer();
        shotID     = raf.readInt();

        start      = raf.readInt();
        end        = raf.readInt();
        traceOffset= raf.readLong();

        x          = raf.readFloat();
        y          = raf.readFloat();
        z          = raf.readFloat();

        pickCount  = raf.readInt();

        if( traceOffset < 0 ) {
            traceOffset = 28L * start;
        }
    } // load()
}
