/*
 * Extracts source and receiver geometry and time picks from SEG-Y trace headers into travel-time
 * tables, reporting progress through an optional listener. extract2D reads headers through
 * SEGYData in two passes: it first groups consecutive traces by shot ID, then writes a text table
 * of shot lines, each followed by its receiver lines. extract3D reads the raw file with
 * RandomAccessFile and decodes big-endian fields from the shared traceHeader buffer. It writes
 * binary shot and receiver records, then patches the per-shot counts, then writes a text .u
 * summary of shots and unique receivers. Both shared byte buffers are instance fields, so calls on
 * one instance must not overlap.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class Extract extends App {
    /**
     * Holds at most one listener; addIterationListener replaces any earlier one.
     */
    private IterationListener iterationListener;
    public void addIterationListener(IterationListener iterationListener)
    {
        this.iterationListener=iterationListener;
    }

    public Extract(String name)
    {
        super(name);
    }

    /**
     * Forwards progress to the listener, or drops it if none is set. Stage 1 marks trace scanning
     * and the .u writing, and stage 2 marks the per-shot writing in extract2D.
     */
    public void iterationComplete(int iteration, int total, int stage) {
        if (iterationListener!=null)
            iterationListener.iterationComplete(iteration, total, stage);
    }

    /**
     * Calls exit() first, then disposes the control panel and the frame that holds it.
     */
    public void closeWindow()
    {
        exit();

        AppControlPanel controlPanel = getControlPanel();
        Frame f = JOptionPane.getFrameForComponent(controlPanel);
        controlPanel.dispose();
        f.dispose();
    }

    /**
     * Drops the listener before the superclass cleanup, so later progress calls reach nobody.
     */
    public void dispose() {
        iterationListener=null;
        super.dispose();
    }

    /**
     * Writes a text table. The first line holds the shot count and unit. Each shot then gets a
     * line with its ID and trace count, a line with its distance from the origin and its corrected
     * depth, and one line per trace with receiver ID, distance, depth and time. Traces must be
     * grouped by shot.
     */
    public void extract2D(ExtractParms parms) throws Exception
    {
        File file = new File(parms.outputFileName);
        FileOutputStream stream = new FileOutputStream(file);
        PrintWriter writer = new PrintWriter(stream);
        try {

        SEGYData segyData = new SEGYData(parms.inputFileName, SEGYData.UNIFORM_TRACE_HEADER_READER);
        int maxLength = new Long(segyData.getNumberOfTraces()).intValue();

        GlobalHeader globalHeader = segyData.getGlobalHeader();
        int unit = globalHeader.getUnit(); // m or ft:1 m; 2 ft

        int shotCount=0;
        // The array is sized one above the trace count because receiverLength can reach maxLength
        // when every trace has a new shot ID.
        int[] receiverCount = new int[maxLength + 1];
        int receiverLength=0;
        int shotID=-1;

        // First pass: a changed ID starts a new group, and each repeat adds one to that group's
        // slot. Example IDs 5,5,5,7,7 give receiverCount[1]=2 and receiverCount[2]=1, and the
        // writing loops use count+1, so 3 and 2 traces.
        for (int traceNo = 1; traceNo <= maxLength; traceNo++)
        {
            iterationComplete(traceNo, maxLength, 1);
            TraceHeader traceHeader = segyData.getUniformTraceHeader(traceNo);
            int shotID2 = traceHeader.getValue(parms.shotIDOffset, parms.shotIDBytes);

            if (shotID==shotID2)
                receiverCount[receiverLength]=receiverCount[receiverLength]+1;
            else
            {
                shotID=shotID2;
                receiverLength++;
                shotCount++;
            }
        }

        // write .ttb file head
        writer.println(shotCount + "   " + unit);

        int total_traces = 0;
        int traceNo=0;

        TraceHeader traceHeader = segyData.getUniformTraceHeader(1);
        float shotX=traceHeader.getValue(parms.shotXOffset, parms.shotXBytes);
        float shotY=traceHeader.getValue(parms.shotYOffset, parms.shotYBytes);
        float receiverX=traceHeader.getValue(parms.receiverXOffset, parms.receiverXBytes);
        float receiverY=traceHeader.getValue(parms.receiverYOffset, parms.receiverYBytes);

        // Bytes 68 and 70 hold the SEG-Y elevation and coordinate scalars as 2-byte values.
        float eScale = traceHeader.getValue(68, 2);
        float cScale = traceHeader.getValue(70, 2);

        if (cScale == 0) cScale = 1; // scale is 1 if it is 0
        if (eScale == 0) eScale = 1; // scale is 1 if it is 0
        // A negative scalar is a divisor: -100 becomes a multiplier of 0.01, while a positive
        // value is used as it stands.
        if (cScale < 0) cScale = -1 / cScale; // in meter
        if (eScale < 0) eScale = -1 / eScale; // in meter

        float xCoord=0f, yCoord=0f;

        // Origin 0 takes the first trace's shot position, origin 1 takes its receiver position,
        // and any other value takes the coordinates given in parms.
        if (parms.coordOrigin==0)
        {
            xCoord = shotX;
            yCoord = shotY;
        }
        else if (parms.coordOrigin==1)
        {
            xCoord = receiverX;
            yCoord = receiverY;
        }
        else
        {
            xCoord = parms.xCoord;
            yCoord = parms.yCoord;
        }

        // When both scale flags are zero, the header values are written without the SEG-Y scalars;
        // otherwise the other branch applies cScale and eScale.
        if (parms.elevationScale==0 && parms.coordinateScale==0)
        {
            // On entry traceHeader holds the first trace of shot i; the end of each iteration
            // loads the first trace of the next shot.
            for (int i=1; i<=shotCount; i++)
            {
                iterationComplete(i, shotCount, 2);

                shotID=traceHeader.getValue(parms.shotIDOffset, parms.shotIDBytes);
                shotX=traceHeader.getValue(parms.shotXOffset, parms.shotXBytes);
                shotY=traceHeader.getValue(parms.shotYOffset, parms.shotYBytes);

                float shotZ=traceHeader.getValue(parms.shotZOffset, parms.shotZBytes);
                // Bytes 48 to 51 hold the source depth below surface, which is subtracted from the
                // shot elevation. When the shot Z is read from that same field, the subtraction is
                // skipped, because it would cancel the value to zero.
                float beneathZ=traceHeader.getValue(48, 4);

                if (parms.shotZOffset==48 && parms.shotZBytes==4)
                    beneathZ=0;

                writer.println(shotID + "   " + (receiverCount[i] + 1));

                float shotR=(float) Math.sqrt((shotX-xCoord)*(shotX-xCoord) + (shotY-yCoord)*(shotY-yCoord));
                shotZ=(shotZ-beneathZ)*parms.zSign;
                writer.println(shotR + "   " + shotZ);

                // Covers traces total_traces+1 through total_traces+receiverCount[i]+1, which is
                // this shot's group from the first pass.
                for (int j=1; j<=receiverCount[i]+1; j++)
                {
                    traceNo=total_traces + j;
                    traceHeader = segyData.getUniformTraceHeader(traceNo);

                    int receiverID=traceHeader.getValue(parms.receiverIDOffset, parms.receiverIDBytes);
                    receiverX=traceHeader.getValue(parms.receiverXOffset, parms.receiverXBytes);
                    receiverY=traceHeader.getValue(parms.receiverYOffset, parms.receiverYBytes);

                    float receiverZ=traceHeader.getValue(parms.receiverZOffset, parms.receiverZBytes);
                    float timePick=0f;

                    // Type 1 reads an integer field and type 2 reads a float; any other type
                    // leaves the time at 0.
                    if (parms.timeOffSetType==1)
                        timePick=traceHeader.getValue(parms.timePickOffset, parms.timePickBytes); // ms as integer
                    else if (parms.timeOffSetType==2)
                        timePick=traceHeader.getValue_Real(parms.timePickOffset); // s as float

                    float receiverR = (float) Math.sqrt((receiverX - xCoord)*(receiverX - xCoord) + (receiverY - yCoord)*(receiverY - yCoord));

                    timePick=timePick * parms.scaler;
                    receiverZ=receiverZ*parms.zSign;

                    writer.println(receiverID + "   " + receiverR + "   " + receiverZ + "   " + timePick);
                }

                total_traces=traceNo;
                // Advances to the first trace of the next shot, so the next iteration reads its ID
                // and position.
                traceHeader = segyData.getUniformTraceHeader(total_traces + 1);
            }

            writer.flush();
        }
        else
        {
            for (int i=1; i<=shotCount; i++)
            {
                iterationComplete(i, shotCount, 2);

                shotID=traceHeader.getValue(parms.shotIDOffset, parms.shotIDBytes);
                shotX=traceHeader.getValue(parms.shotXOffset, parms.shotXBytes);
                shotY=traceHeader.getValue(parms.shotYOffset, parms.shotYBytes);

                float shotZ=traceHeader.getValue(parms.shotZOffset, parms.shotZBytes);
                float beneathZ=traceHeader.getValue(48, 4);

                if (parms.shotZOffset==48 && parms.shotZBytes==4)
                    beneathZ=0;

                writer.println(shotID + "   " + (receiverCount[i] + 1));

                float shotR=(float) Math.sqrt((shotX-xCoord)*(shotX-xCoord) + (shotY-yCoord)*(shotY-yCoord));
                // Distances are computed from raw header values, because xCoord is unscaled here,
                // and only then multiplied by cScale.
                shotR=shotR * cScale; // in meter
                shotZ=(shotZ-beneathZ)*eScale*parms.zSign;
                writer.println(shotR + "   " + shotZ);

                for (int j=1; j<=receiverCount[i]+1; j++)
                {
                    traceNo=total_traces + j;
                    traceHeader = segyData.getUniformTraceHeader(traceNo);

                    int receiverID=traceHeader.getValue(parms.receiverIDOffset, parms.receiverIDBytes);
                    receiverX=traceHeader.getValue(parms.receiverXOffset, parms.receiverXBytes);
                    receiverY=traceHeader.getValue(parms.receiverYOffset, parms.receiverYBytes);

                    float receiverZ=traceHeader.getValue(parms.receiverZOffset, parms.receiverZBytes);
                    float timePick=0f;

                    if (parms.timeOffSetType==1)
                        timePick=traceHeader.getValue(parms.timePickOffset, parms.timePickBytes); // ms as integer
                    else if (parms.timeOffSetType==2)
                        timePick=traceHeader.getValue_Real(parms.timePickOffset); // s as float

                    float receiverR = (float) Math.sqrt((receiverX - xCoord)*(receiverX - xCoord) + (receiverY - yCoord)*(receiverY - yCoord));
                    receiverR=receiverR * cScale; // in meter
                    timePick=timePick * parms.scaler; // in msecond
                    // Unlike the shot depth, the receiver depth has no below-surface correction.
                    receiverZ=(receiverZ) * eScale * parms.zSign;
                    writer.println(receiverID + "   " + receiverR + "   " + receiverZ + "   " + timePick);
                }

                total_traces=traceNo;
                traceHeader = segyData.getUniformTraceHeader(total_traces + 1);
            }

            writer.flush();
        }
        } finally {
            // Closing the PrintWriter also closes the underlying stream, even when reading fails.
            writer.close();
        }
    }

    /**
     * The binary file starts with an 8-byte head (shot count, then unit). Each shot has a 28-byte
     * record (int ID, int receiver count, double x, double y, float z), followed by its 28-byte
     * receiver records. The shot count and each receiver count are written as 0 and patched after
     * the scan.
     */
    public void extract3D(ExtractParms parms) throws Exception
    {
        RandomAccessFile segyFile = new RandomAccessFile(parms.inputFileName, "r");
        RandomAccessFile timeFile = new RandomAccessFile(parms.outputFileName, "rw");
        timeFile.setLength(0);
        ArrayList<ShotItem> shotTable = new ArrayList<ShotItem>(100);
        HashMap<Integer, ShotItem> receiverTable = new HashMap<Integer, ShotItem>(100);
        int maxReceiverOfShot = 0;
        float minTime = Float.POSITIVE_INFINITY;
        float maxTime = Float.NEGATIVE_INFINITY;

        int totalTraces = getTraceCount(segyFile);

        int shotID=-1, shotCount=0;

        // Byte 3254 is the binary-header measurement system field, and byte 3224 is the sample
        // format code.
        int unit = (int)getSegyHeadValue(segyFile, 3254, 0); // m or ft:1 m; 2 ft
        // write ttb file head
        timeFile.writeInt(shotCount);
        timeFile.writeInt(unit);

        int receiverCount = 0;
        ArrayList receiverVector = new ArrayList(100); // start with one shot
        float sx=0, sy=0, sz=0, rx=0, ry=0, rz=0, beneathZ=0, time=0;
        int shotID2=shotID;

        int dataFormat = (int)getSegyHeadValue(segyFile, 3224, 0);
        segyFile.seek(3714);
        // 3714 is offset 114 of the first trace header, which is the sample count.
        int nSamples = segyFile.readUnsignedShort(); // sample count from the first trace header

        // Example: 1000 samples in format 1 take 4000 bytes, so each trace spans 4240 bytes with
        // its 240-byte header.
        if (dataFormat==3)
            nSamples*=2;
        else
            nSamples*=4; // assume other samples are all 4 bytes for code here

        long segySize = segyFile.length();

        // Loads the first trace header so the scalars and origin can be read before the main loop.
        readSegyTraceHeader(segyFile, 3600); // trace header
        float eScale = getShort(traceHeader, 68);
        float cScale = getShort(traceHeader, 70);

        if (cScale==0) cScale=1; // cScale is 1 if it is 0
        if (eScale==0) eScale=1; // eScale is 1 if it is 0
        if (cScale<0) cScale=-1/cScale; // in meter
        if (eScale<0) eScale=-1/eScale; // in meter

        float xCoord=0f, yCoord=0f;

        if (parms.coordOrigin==0)
        {
            if (parms.shotXBytes==2)
                sx = getShort(traceHeader, parms.shotXOffset);
            else
                sx = getInt(traceHeader, parms.shotXOffset);

            if (parms.shotYBytes==2)
                sy = getShort(traceHeader, parms.shotYOffset);
            else
                sy = getInt(traceHeader, parms.shotYOffset);

            // Here the origin is scaled by cScale, because the positions it is subtracted from are
            // scaled before the subtraction.
            xCoord=sx * cScale;
            yCoord=sy * cScale;
        }
        else if (parms.coordOrigin==1)
        {
            if (parms.receiverXBytes==2)
                rx = getShort(traceHeader, parms.receiverXOffset);
            else
                rx = getInt(traceHeader, parms.receiverXOffset);

            if (parms.receiverYBytes==2)
                ry = getShort(traceHeader, parms.receiverYOffset);
            else
                ry = getInt(traceHeader, parms.receiverYOffset);

            xCoord=rx * cScale;
            yCoord=ry * cScale;
        }
        else
        {
            xCoord=parms.xCoord;
            yCoord=parms.yCoord;
        }

        long startByte=3600;

        // Walks traces at a fixed stride until the next start reaches the file length, so at least
        // one header is always read. This assumes every trace has the first trace's sample count.
        for (int i=1; ; i++)
        {
            iterationComplete(i, totalTraces, 1);

            readSegyTraceHeader(segyFile, startByte);

            if (parms.shotIDBytes==2)
                shotID2 = getShort(traceHeader, parms.shotIDOffset);
            else
                shotID2 = getInt(traceHeader, parms.shotIDOffset);

            // shotID starts at -1, so the first trace opens a shot unless its own ID is -1.
            if (shotID2!=shotID)
            {
                // write shot id, shot x, shot y and count
                if (parms.shotXBytes==2)
                    sx = getShort(traceHeader, parms.shotXOffset); // shot x
                else
                    sx = getInt(traceHeader, parms.shotXOffset); // shot x

                if (parms.shotYBytes==2)
                    sy = getShort(traceHeader, parms.shotYOffset); // shot y
                else
                    sy = getInt(traceHeader, parms.shotYOffset); // shot y

                if (parms.shotZBytes==2)
                    sz = getShort(traceHeader, parms.shotZOffset); // shot z
                else
                    sz = getInt(traceHeader, parms.shotZOffset); // shot z

                beneathZ=getInt(traceHeader, 48); // depth below surface

                if (parms.shotZOffset==48 && parms.shotZBytes==4)
                    beneathZ=0;

                sx = sx * cScale - xCoord;
                sy = sy * cScale - yCoord;
                sz = (sz-beneathZ)*eScale*parms.zSign;
                shotID = shotID2;

                // write to .3dttb file
                timeFile.writeInt(shotID);
                timeFile.writeInt(0);
                timeFile.writeDouble(sx);
                timeFile.writeDouble(sy);
                timeFile.writeFloat(sz);

                // write to .u file
                shotCount++;
                shotTable.add(new ShotItem(shotID, sx, sy, sz, 0));
                // Stores the count of the shot that just ended. The first entry, 0, belongs to no
                // shot, which is why readers use index i+1.
                receiverVector.add(new Integer(receiverCount));
                if (maxReceiverOfShot<receiverCount) maxReceiverOfShot=receiverCount;
                receiverCount=0;
            }

            // write id, receiver x, receiver y and travel time
            if (parms.receiverIDBytes==2)
                shotID2 = getShort(traceHeader, parms.receiverIDOffset);
            else
                shotID2 = getInt(traceHeader, parms.receiverIDOffset);

            if (parms.receiverXBytes==2)
                rx = getShort(traceHeader, parms.receiverXOffset); // receiver x
            else
                rx = getInt(traceHeader, parms.receiverXOffset); // receiver x

            if (parms.receiverYBytes==2)
                ry = getShort(traceHeader, parms.receiverYOffset); // receiver y
            else
                ry = getInt(traceHeader, parms.receiverYOffset); // receiver y

            if (parms.receiverZBytes==2)
                rz = getShort(traceHeader, parms.receiverZOffset); // receiver z
            else
                rz = getInt(traceHeader, parms.receiverZOffset); // receiver z

            if (parms.timeOffSetType==1)
            {
                if (parms.timePickBytes==2)
                    time = getShort(traceHeader, parms.timePickOffset); // time pick
                else
                    time = getInt(traceHeader, parms.timePickOffset); // time pick
            }
            else if (parms.timeOffSetType==2)
                time = getFloat(traceHeader, parms.timePickOffset); // time pick seconds

            rx = rx * cScale - xCoord;
            ry = ry * cScale - yCoord;
            rz = rz * eScale * parms.zSign;
            time = time * parms.scaler;

            // The marker -1000 is negative, so the range checks below exclude it.
            if (time>200) time=-1000; // indicate time is not picked.
            // The .u header gives the range of the picked times.
            if (time>=0 && minTime>time) minTime=time;
            if (time>=0 && maxTime<time) maxTime=time;

            // Fills the 28-byte receiver record at offsets 0, 4, 12, 20 and 24 in big-endian
            // order, the same order RandomAccessFile uses for the shot fields.
            putInt(shotID2, timeData, 0);
            putDouble(rx, timeData, 4);
            putDouble(ry, timeData, 12);
            putFloat(rz, timeData, 20);
            putFloat(time, timeData, 24);
            timeFile.write(timeData);
            receiverCount++;

            // Only the first position seen for each receiver ID is kept for the .u file.
            if (!receiverTable.containsKey(shotID2))
                receiverTable.put(shotID2, new ShotItem(shotID2, rx, ry, rz, 0));

            startByte+=(240+nSamples);
            if (startByte>=segySize) break;
        }

        // The loop records a shot's count only when the next shot starts, so the last shot's count
        // is appended here.
        receiverVector.add(new Integer(receiverCount));
        if (maxReceiverOfShot<receiverCount) maxReceiverOfShot=receiverCount;
        segyFile.close();
        saveCountToTimeFile(timeFile, shotCount, receiverVector);
        timeFile.close();
        // replaceFirst treats the pattern as a regex, so the dot matches any character.
        // "line1.3dttb" becomes "line1.u", and a name without a match gets ".u" appended.
        String uFileName = parms.outputFileName.replaceFirst(".3dttb", ".u");
        if (uFileName.equals(parms.outputFileName)) uFileName += ".u";
        write3DUniqFile(uFileName, shotTable, receiverTable, receiverVector, maxReceiverOfShot, unit, minTime, maxTime);
        receiverTable.clear();
        shotTable.clear();
    }

    /**
     * Computes the count from the file length, using 4 bytes per sample and a 240-byte header per
     * trace. Example: 1000 samples and a length of 3600+10*4240 give 10 traces.
     */
    private int getTraceCount(RandomAccessFile segyFile) throws Exception
    {
        long length = segyFile.length();
        segyFile.seek(3714);
        long nSamples = segyFile.readUnsignedShort(); // sample count from the first trace header
        int nTraces = (int)((length-3600)/(nSamples * 4 + 240));

        return nTraces;
    }

    /**
     * Rewrites the shot count at byte 0, then each shot's receiver count. Position 12 skips the
     * 8-byte head and the first shot's 4-byte ID, and each step skips one shot record plus nr
     * receiver records.
     */
    private void saveCountToTimeFile(RandomAccessFile timeFile, int shotCount, ArrayList receiverVector) throws Exception
    {
        timeFile.seek(0);
        timeFile.writeInt(shotCount);

        int nr=0;
        // each shot record is 28 bytes followed by 28 bytes per receiver
        long position = 12;

        for (int i=0; i<shotCount; i++)
        {
            Integer count = (Integer)receiverVector.get(i+1);
            nr=count.intValue();
            timeFile.seek(position);
            timeFile.writeInt(nr);
            position += 28 + nr * 28L;
        }
    }

    /**
     * Shared buffer that each readSegyTraceHeader call overwrites; the get methods decode from it.
     */
    private byte [] traceHeader=new byte[240];

    // read segy trace header
    private void readSegyTraceHeader(RandomAccessFile segyFile, long byteStart) throws Exception
    {
        segyFile.seek(byteStart);
        segyFile.read(traceHeader);
    }

    /**
     * Reads big-endian values, as RandomAccessFile always does. Type codes 0 to 4 select short,
     * int, float, double or unsigned short, and any other code returns 0.
     */
    private double getSegyHeadValue(RandomAccessFile segyFile, long p, int type) throws Exception
    {
        double v=0;
        segyFile.seek(p);

        if (type==0) //short
            v=segyFile.readShort();
        else if (type==1) // int
            v=segyFile.readInt();
        else if (type==2) // real
            v=segyFile.readFloat();
        else if (type==3) //double
            v=segyFile.readDouble();
        else if (type==4) //unsignedshort
            v=segyFile.readUnsignedShort();

        return v;
    }

    private final int mask = 0xff;

    /**
     * Joins two bytes high-first, and the cast to short restores the sign. Example: 0xFF, 0x9C
     * gives 0xFF9C, which is -100.
     */
    private short getShort(byte[] data, int offset)
    {
        int n=0;

        n |= (((int)data[offset])&mask);
        n <<= 8;
        n |= (((int)data[offset+1])&mask);

        return ((short)n);
    }

    /**
     * Joins four bytes high-first into a signed int.
     */
    private int getInt(byte[] data, int offset)
    {
        int n=0;

        n |= (((int)data[offset])&mask);
        n <<= 8;
        n |= (((int)data[offset+1])&mask);
        n <<= 8;
        n |= (((int)data[offset+2])&mask);
        n <<= 8;
        n |= (((int)data[offset+3])&mask);

        return (n);
    }

    /**
     * Reinterprets the four bytes as an IEEE 754 float.
     */
    private float getFloat(byte[] data, int offset)
    {
        int b = getInt(data, offset);

        return Float.intBitsToFloat(b);
    }

    private final long longmask = 0xffL;

    /**
     * Stores the lowest byte last, giving big-endian order. The mask keeps only 8 bits per step,
     * so sign extension from the shift has no effect.
     */
    private void putInt(int num, byte[] data, int offset)
    {
        int n=0;

        n  = (mask & num);
        data[offset+3] = (byte)n;
        num >>= 8;

        n  = (mask & num);
        data[offset+2] = (byte)n;
        num >>= 8;

        n  = (mask & num);
        data[offset+1] = (byte)n;
        num >>= 8;

        n  = (mask & num);
        data[offset  ] = (byte)n;
    }

    /**
     * The same big-endian store for 8 bytes, used for the doubles in the receiver record.
     */
    private void putLong(long num, byte[] data, int offset)
    {
        long n=0;

        n     = (longmask & num);
        data[offset + 7] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset + 6] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset + 5] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset + 4] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset + 3] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset + 2] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset + 1] = (byte)n;
        num >>= 8;

        n     = (longmask & num);
        data[offset] = (byte)n;
    }

    private void putFloat(float fnum, byte[] data, int offset) {
        int num = Float.floatToIntBits(fnum);
        putInt(num, data, offset);
    }

    private void putDouble(double fnum, byte[] data, int offset) {
        long num = Double.doubleToLongBits(fnum);
        putLong(num, data, offset);
    }

    /**
     * 28-byte receiver record buffer, reused for every trace.
     */
    private byte [] timeData=new byte[28];

    // write to .u file
    private void write3DUniqFile(String fileName, ArrayList<ShotItem> shotsV,
            HashMap<Integer, ShotItem> receiversV,
            ArrayList receiverVector, int maxReceiverOfShot,
            int  iunit, float minTime, float maxTime) throws Exception
    {
        // The header line holds shot count, unique receiver count, largest receivers per shot,
        // unit, and the min and max picked time. One line per shot with its receiver count
        // follows, then one line per receiver in HashMap iteration order, which is not sorted.
        int ns=shotsV.size();
        int nr=receiversV.size();
        int mm=ns+nr;

        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
        writer.println(ns +"    " + nr + "    " + maxReceiverOfShot + "    " + iunit + "    " + minTime + "    " + maxTime);

        // Reports progress about every 1% of the lines. Example: mm=250 gives nstep=3.
        int nstep=mm/100+1;
        int istep=0;

        for (int i=0; i<ns; i++)
        {
            if (istep>=nstep)
            {
                iterationComplete(i, mm, 1);
                istep=0;
            }

            istep++;

            ShotItem s = shotsV.get(i);
            // Index i+1 skips the leading 0 entry added when the first shot opened.
            Integer count = (Integer)receiverVector.get(i+1);
            int m=count.intValue();
            writer.println(s.id + "    " + s.sx + "    " + s.sy + "    " + s.sz + "    " + m);
        }

        Iterator<ShotItem> iterator = receiversV.values().iterator();
        int i=0;

        while(iterator.hasNext())
        {
            if (istep>=nstep)
            {
                iterationComplete(i+ns, mm, 1);
                istep=0;
            }

            istep++;

            i++;
            ShotItem s = iterator.next();
            writer.println(s.id + "    " + s.sx + "    " + s.sy + "    " + s.sz);
        }

        writer.flush();
        writer.close();

        // Sends iteration 0 of total 1 once writing is done.
        iterationComplete(0, 1, 1);
    }

    /**
     * Used for both shots and receivers; every call shown passes 0 for d.
     */
    class ShotItem
    {
        ShotItem(int i, float x, float y, float z, float d)
        {
            id=i; sx=x; sy=y; sz=z; sd=d;
        }

        int id;
        float sx, sy, sz, sd;
    }

    /**
     * Receives the current step, the total and a stage number. extract2D reports stage 1 for
     * scanning and stage 2 for writing, while extract3D reports stage 1 throughout.
     */
    public interface IterationListener {
        public void iterationComplete(int iteration, int total, int stage);
    }
}
