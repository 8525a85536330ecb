/*
 * Opens a SEG-Y file read-only and reads the file header and the first trace headers at fixed byte
 * offsets, using RandomAccessFile's big-endian reads. From these it derives the sample interval,
 * trace length, trace count, receiver spacing and one row of receiver x/z positions, all stored in
 * public fields. The constructor runs getParameters, which keeps the open file in segyFile while
 * the getSegyHead* helpers, GlobalHeader and getFirstNumberOfSamples read from it, then closes it
 * and drops the reference. run is a second path: it walks traces while the int at trace offset 8
 * stays the same, and initData turns the collected points into rx/rz, extents and a dt in seconds.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segyheaderviewer.GlobalHeader;
import com.torvatec.segyheaderviewer.TraceHeader;
import com.torvatec.util.Point;

import java.io.RandomAccessFile;
import java.util.Vector;

public class SgeyFileInformation  { 

    private RandomAccessFile   segyFile;
    private SEGYHeaderMap      segyMap;

    /**
     * Public results, filled once by the constructor; rx and rz hold one entry per receiver.
     */
    public int    iUnit, nShot, nReceiver, numofReceiver;
    public float  rx[], rz[];
    public float  minT, maxT, minX, maxX, dt, dx ;
    public int    nSamples;
    public float  amin, amax;

    private Listener           listener;

    /**
     * 3600 bytes come before the first trace, and each trace is a 240-byte header followed by its
     * samples.
     */
    public static final int    FILE_HEADER_LENGTH = 3600;
    public static final int    TRACE_HEADER_LEN = 240;

    private GlobalHeader       globalHeader;
    public int                 dataFormat;
    private int                fieldLen;
    private long               fileLength;
    
    
    /**
     * Receives progress as a fraction: run reports (1 + tssn) / traceCount, which reaches 1.0 on
     * the last trace.
     */
    public interface Listener {
        public void statusUpdate(float progress);
    }
    
    /**
     * Reads everything at once, so any open or read failure is thrown from here and no half-filled
     * object is returned.
     */
    public SgeyFileInformation(String filename, Listener listener) throws Exception {
        this.listener = listener;
        getParameters(filename);
    }
    
    /**
     * Only the receiver arrays are released; the scalar fields keep their values.
     */
    public void dispose() { 
        rx = null;
        rz = null;
    }

    private void getParameters(String filename) throws Exception {

        String msg = null;

        segyMap = new SEGYHeaderMap();

        segyFile = new RandomAccessFile(filename, "r");
        try {
        iUnit = getSegyHeadShort(segyMap.measurementSystem);

        // The header value is taken as microseconds, so 2000 gives 0.002 s, and with 1500 samples
        // maxT is 3.0 s.
        dt = getSegyHeadShort(3216) / 1000000.0f;
        nSamples = getSegyHeadUnsignedShort(3220);
        minT = 0;
        maxT = dt * nSamples;

        nShot = getSegyHeadShort(3232);
        


        // GlobalHeader reads from the still-open file, so this must run before the close below.
        globalHeader = new GlobalHeader(segyFile);
        dataFormat = getGlobalHeader().getDataFormat();

        // formats 1, 2, 4 and 5 use 4-byte samples, format 3 uses 2-byte samples, format 8 uses
        // 1-byte samples
        if (dataFormat == 1 || dataFormat == 2 || 
            dataFormat == 4 || dataFormat == 5) {
            fieldLen = 4;
        } else if (dataFormat == 3) {
            fieldLen = 2;
        } else if (dataFormat == 8) {
            fieldLen = 1;
        }

        fileLength = segyFile.length();
        
        // Trace size uses the sample count from the first trace header: with 1000 samples of 4
        // bytes a trace is 4240 bytes, and a 4,243,600-byte file gives (4243600 - 3600) / 4240 =
        // 1000 traces; integer division drops a trailing partial trace.
        int totalTraceLen = TRACE_HEADER_LEN + fieldLen * getFirstNumberOfSamples();
        numofReceiver = (int) ((fileLength - FILE_HEADER_LENGTH) / totalTraceLen);
        nReceiver = numofReceiver;

        getSegyHeadShort(3226);
        getSegyHeadShort(3228);
        getSegyHeadShort(3230);

        // The stored value is scaled by one tenth, so 125 becomes 12.5.
        dx = getSegyHeadShort(3234) / 10.0f;

        amin = getSegyHeadFloat(3261);
        amax = getSegyHeadFloat(3265);

        // Get first trace header
        long traceStart = FILE_HEADER_LENGTH;

        // A scaler of 0 counts as 1 and a negative scaler -n divides by n, so a coordinate of
        // 123456 with scaler -100 becomes 1234.56.
        float eleScaler = getSegyHeadShort(traceStart + segyMap.elevationScaler);
        float locScaler = getSegyHeadShort(traceStart + segyMap.coordinateScaler);

        if ( eleScaler == 0 )
            eleScaler = 1;
        if ( locScaler == 0 )
            locScaler = 1;
        if ( eleScaler < 0 )
            eleScaler = -1/eleScaler;
        if ( locScaler < 0 )
            locScaler = -1/locScaler;

        float x = locScaler*getSegyHeadInt(traceStart + segyMap.receiverX_Coordinate);
        float y = locScaler*getSegyHeadInt(traceStart + segyMap.receiverY_Coordinate);
        float z = eleScaler*getSegyHeadInt(traceStart +  segyMap.receiverElevation);

        // With no spacing in the header, dx is the x difference between the first two traces; the
        // second header starts after the first trace's header and its nSamples * fieldLen bytes.
        if (dx == 0) {
            traceStart = FILE_HEADER_LENGTH + TRACE_HEADER_LEN + nSamples * fieldLen;
            float x1 = locScaler*getSegyHeadInt(traceStart + segyMap.receiverX_Coordinate);
            dx = x1 - x;
        }  
      segyFile.close();
            
        // Receivers are laid out evenly from the first trace, and maxX is one spacing past the
        // last rx value: x = 100, dx = 25 and 4 receivers give rx 100 to 175 and maxX 200.
        minX = x;
        maxX = x + dx * nReceiver;

        rx = new float[nReceiver];
        rz = new float[nReceiver];
        
        // Every receiver gets the first trace's elevation.
        for (int i =0; i < nReceiver; i++) {
            rx[i] = x + dx * i;
            rz[i] = z;
        }         
        } catch (Exception e) {
            // Closes the file on any failure before passing the exception on.
            segyFile.close();
            throw e;
        }
        // After this the read helpers and getFirstNumberOfSamples have no file and fail if called.
        segyFile = null;
        segyMap = null;
        msg = null;
    }
    
    public GlobalHeader getGlobalHeader() {

        return globalHeader;
    }
    
    
    public int getFirstNumberOfSamples() throws Exception {

        TraceHeader firstTraceHeader = new TraceHeader(segyFile, FILE_HEADER_LENGTH);
        return firstTraceHeader.getNumberOfSamples();
    }

    private void run(String filename) throws Exception {

        String msg = null;

        Vector recXYZ = new Vector(50);

        segyMap = new SEGYHeaderMap();

        segyFile = new RandomAccessFile(filename, "r");
        iUnit = getSegyHeadShort(segyMap.measurementSystem);

        // Left in microseconds here; initData converts it to seconds.
        dt = getSegyHeadShort(3216);                   // microseconds
        // Only format 3 is read as 2-byte samples; every other code is taken as 4 bytes.
        int dataFormat = getSegyHeadShort(3224); 
        int nbyte = 4;
        if (dataFormat == 3) {
            nbyte = 2;
        }

        // find first Shot ID
        int traceCount = getTraceCount(nbyte);
        long traceStart = FILE_HEADER_LENGTH;
        // The loop below keeps reading traces until this offset-8 value changes.
        int currentShotID = getSegyHeadInt(traceStart + 8);

        // Sample count from the first trace header, used to step over every trace.
        nSamples = getSegyHeadUnsignedShort(traceStart + 114);
        minT = 0;
        maxT = nSamples * dt / 1000.0f / 1000.0f;

        // nReceiver is set either at the first trace with a different offset-8 value or after the
        // last trace.
        for (int tssn = 0; tssn < traceCount; ) {

            if( listener != null ) { 
                listener.statusUpdate(( 1.0f + tssn) / traceCount );
            }
            
            int shotID = getSegyHeadInt(traceStart + 8);
            if (shotID != currentShotID) {
                nReceiver = tssn;
                break;
            }

            float eleScaler = getSegyHeadShort(traceStart + segyMap.elevationScaler);
            float locScaler = getSegyHeadShort(traceStart + segyMap.coordinateScaler);

            if ( eleScaler == 0 )
                eleScaler = 1;
            if ( locScaler == 0 )
                locScaler = 1;
            if ( eleScaler < 0 )
                eleScaler = -1/eleScaler;
            if ( locScaler < 0 )
                locScaler = -1/locScaler;

            float x = locScaler*getSegyHeadInt(traceStart + segyMap.receiverX_Coordinate);
            float y = locScaler*getSegyHeadInt(traceStart + segyMap.receiverY_Coordinate);
            float z = eleScaler*getSegyHeadInt(traceStart +  segyMap.receiverElevation);

            recXYZ.add(new Point(x, y, z));

            tssn++;
            if (tssn == traceCount) {
                nReceiver = tssn;
            }

            traceStart = traceStart + TRACE_HEADER_LEN + nSamples * nbyte;

        } // tssn

        segyFile.close();
        initData(recXYZ);
        
        segyFile = null;
        segyMap = null;
        recXYZ = null;
        msg = null;
    }

    private int getTraceCount(int nbyte) throws Exception {

        int nTraces = 0;
        long length = segyFile.length();
        // Offset 3714 is offset 114 of the first trace header, so this is its sample count times
        // the bytes per sample.
        int nSamples = getSegyHeadUnsignedShort(3714) * nbyte;
        nTraces = (int) ((length - FILE_HEADER_LENGTH) / (nSamples + TRACE_HEADER_LEN));
        return nTraces;
    }

    /**
     * Each helper seeks to an absolute byte offset and reads big-endian; reading past the end of
     * the file throws.
     */
    private short getSegyHeadShort(long p) throws Exception {

        short v = -1;
        segyFile.seek(p);
        v = segyFile.readShort();
        return v;
    }

    private int getSegyHeadUnsignedShort(long p) throws Exception {

        int v = -1;
        segyFile.seek(p);
        v = segyFile.readUnsignedShort();
        return v;
    }

    private int getSegyHeadInt(long p) throws Exception {

        int v = -1;
        segyFile.seek(p);
        v = segyFile.readInt();
        return v;
    }

    private float getSegyHeadFloat(long p) throws Exception {

        float v = -1;
        segyFile.seek(p);
        v = segyFile.readFloat();
        return v;
    }

    private double getSegyHeadDouble(long p) throws Exception {

        double v = -1;
        segyFile.seek(p);
        v = segyFile.readDouble();
        return v;
    }
    

    /**
     * Needs at least three receivers for dx, which is the mean of the first two spacings: rx of 0,
     * 10 and 30 gives (10 + 20) / 2 = 15.
     */
    private void initData(Vector recXYZ) {

        rx = new float[nReceiver];
        rz = new float[nReceiver];
        for (int i = 0; i < nReceiver; i++) {
            Point p = (Point) recXYZ.get(i);
            rx[i] = p.x;
            rz[i] = p.z;
        }       

        dx = ((rx[1] - rx[0]) + (rx[2] - rx[1])) / 2;
        minX = rx[0];
        maxX = rx[nReceiver - 1];

        dt = dt / 1000.0f / 1000.0f;
    }
    
}
