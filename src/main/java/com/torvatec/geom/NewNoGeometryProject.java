/*
 * Builds a new project from one SEG-Y file. createNewProject deletes files left by an earlier
 * project with the same names, optionally copies the SEG-Y keeping only traces whose
 * identification code is 1, and writes a header map and a two-line project file. It then scans the
 * trace headers into a binary geometry file: a 200-byte header, one 120-byte record per trace
 * holding sequence number, FFID, channel and kill value, then a table of 12-byte FFID ranges.
 * Progress goes to a StatusListener, and the static stop flag ends the copy or scan between
 * batches.
 */
package com.torvatec.geom;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class NewNoGeometryProject
{
    /**
     * Suffixes that buildProjectFileName puts in place of the project file's extension;
     * deleteAllFiles removes each resulting file.
     */
    private final String SHOT_EXTENSION = ".shot";
    private final String SHOT_DEPTH_EXTENSION = ".shotd";
    private final String RECEIVER_EXTENSION = ".rec";
    private final String TRACE_EXTENSION = ".trace";
    private final String STATION_EXTENSION = ".station";
    private final String OFFSET_EXTENSION = ".offset";
    private final String CRGINDEX_EXTENSION = "_crg.index";
    private final String CRGSEY_EXTENSION = "_crg.sgy";
    private final String COGINDEX_EXTENSION = "_cog.index";
    private final String COGSEY_EXTENSION = "_cog.sgy";
    private final String CRGTRACE_EXTENSION = "_crg.trace";
    private final String CRGSHOT_EXTENSION = "_crg.shot";
    private final String COGTRACE_EXTENSION = "_cog.trace";
    private final String COGSHOT_EXTENSION = "_cog.shot";
    private final String GEOMETRY_EXTENSION = ".gdb";

    /**
     * Checked once per batch by the copy and the scan, so setting it true from another thread ends
     * them early. Being static, it is shared by every instance, and each constructor call resets
     * it to false.
     */
    public static volatile boolean stop;
    private String projectFileName;
    private String segyFileName;

    private SEGYHeaderMap segyMap;
    private RandomAccessFile segyFile;
    private RandomAccessFile geometryFile;
    /**
     * One {ffid, firstTrace, lastTrace} entry per run of consecutive traces with the same FFID;
     * trace indexes are zero-based and inclusive.
     */
    private ArrayList<int[]> fieldsV;
    /**
     * Reused for the 200-byte header, a batch of 120-byte trace records, and the FFID range table.
     */
    private byte[] geoBuffer;
    private byte[] segyBuffer;
    /**
     * When true, the project points at a filtered copy instead of the original SEG-Y.
     */
    boolean copySegy;

    /**
     * Number of traces dropped by copyFile because their identification code was not 1; stays 0
     * when no copy is made.
     */
    int removedTraces;
    int totalNumberOfTraces;
    int nFFID;
    /**
     * Smallest and largest number of traces in any FFID range, set by saveFieldIDs.
     */
    int minChannel, maxChannel;

    private StatusListener statusListener;

    public NewNoGeometryProject()
    {
        stop = false;
    }

    public void addStatusListener(StatusListener statusListener)
    {
        this.statusListener = statusListener;
    }

    /**
     * Offsets are zero-based byte positions within the 240-byte trace header, and the _byte values
     * give the field width. Only widths 2 and 4 are read; any other width leaves the value as it
     * was, 0 at first. addStatusListener must be called first, because statusUpdate is called
     * without a null check.
     */
    public void createNewProject(String projectFileName, String segyFileName, int ffid_offse, int ffid_byte, int channel_offse, int channel_byte, boolean copySegy) throws Exception
    {
        this.projectFileName = projectFileName;
        this.segyFileName = segyFileName;
        segyMap = new SEGYHeaderMap();
        segyMap.fieldFileID = ffid_offse;
        segyMap.fieldFileID_byte = ffid_byte;
        segyMap.channelNumber = channel_offse;
        segyMap.channelNumber_byte = channel_byte;
        segyMap.sourceID = 180;
        segyMap.receiverID = 184;
        this.copySegy = copySegy;
        // Deleting runs before newProject, so files derived from an earlier project of the same
        // name are gone before the new one is written.
        deleteAllFiles();
        newProject();
        statusListener.statusUpdate(0.0f, "");
    }

    private void deleteAllFiles()
    {
        File file;

        file = new File(buildProjectFileName(TRACE_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(STATION_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(SHOT_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(SHOT_DEPTH_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(RECEIVER_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(OFFSET_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(CRGINDEX_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(CRGSEY_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(COGINDEX_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(COGSEY_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(CRGTRACE_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(CRGSHOT_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(COGTRACE_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(COGSHOT_EXTENSION));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(".gdb"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName("_pp.pick"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName("_projectline.dat"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName("_picker_projectline.dat"));
        if (file.exists())
            file.delete();

        // These two names are built from the original SEG-Y path, not the project path; for
        // example /d/line1.sgy gives /d/line1_picker.edit.
        file = new File(buildProjectFileName(segyFileName, "_picker.edit"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(segyFileName, "_prep.mute"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName("_geom_plot.parm"));
        if (file.exists())
            file.delete();

        // The copy and its side files are removed even when copySegy is false.
        String newSegyFileName = getNewSegyFileName();
        file = new File(newSegyFileName);
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(newSegyFileName, ".map"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(newSegyFileName, "_picker.edit"));
        if (file.exists())
            file.delete();

        file = new File(buildProjectFileName(newSegyFileName, "_prep.mute"));
        if (file.exists())
            file.delete();
    }

    /**
     * For example, project /p/job.prj and SEG-Y /d/line1.sgy give /p/job_torvatec_line1.sgy.
     */
    private String getNewSegyFileName()
    {
        String newSegyFileName = buildProjectFileName("_torvatec_");
        int pos = segyFileName.lastIndexOf(File.separatorChar) + 1;
        newSegyFileName += segyFileName.substring(pos, segyFileName.length());
        return newSegyFileName;
    }
            
    private void newProject() throws Exception
    {
        File file = new File(segyFileName);
        if (!file.exists())
        {
            String context = "SEGY file \"" + segyFileName + "\" not found.";
            throw new Exception(context);
        }
        if (!file.canRead())
        {
            String context = "Access denied for SEGY file \"" + segyFileName;
            throw new Exception(context);
        }

        // Without copying, the project refers to the original file directly.
        String newSegyFileName = segyFileName;
        if (copySegy)
        {
            newSegyFileName = getNewSegyFileName();
            copyFile(segyFileName, newSegyFileName);
        }

        // The header map sits beside whichever SEG-Y is used, with that file's extension replaced
        // by .map.
        String segyMapFileName = buildProjectFileName(newSegyFileName, ".map");
        segyMap.saveHeaderMap(segyMapFileName);


        PrintWriter projectFile = new PrintWriter(new BufferedWriter(new FileWriter(projectFileName)));
        projectFile.println(newSegyFileName);
        projectFile.println(segyMapFileName);
        projectFile.flush();
        projectFile.close();

        segyFile = new RandomAccessFile(newSegyFileName, "r");
        geometryFile = null;
        // The finally block closes both files even when writeProject throws. writeProject also
        // closes them on success, and closing a RandomAccessFile twice has no effect.
        try
        {
            geometryFile = new RandomAccessFile(buildProjectFileName(".gdb"), "rw");

            writeProject();
        }
        finally
        {
            segyFile.close();
            if (geometryFile != null)
                geometryFile.close();
        }
    }

    private void writeProject() throws Exception
    {
        // build FFID database from SEGY file
        String statusMsg = "Building FFID Database From SEGY File :  ";
        statusListener.statusUpdate(0.0f, statusMsg);

        // Zero-based offsets follow the SEG-Y layout. 3224 is the data sample format code in the
        // binary header. 3714 is the sample count in the first trace header, followed by its
        // sample interval in microseconds, which is divided by 1000 to give milliseconds. 3254 is
        // the measurement system code.
        segyFile.seek(3224);
        int dataFormat = segyFile.readShort();
        segyFile.seek(3714);
        int nSamples = segyFile.readUnsignedShort();
        float dt = (float) segyFile.readShort() / 1000;
        segyFile.seek(3254);
        int mUnit = segyFile.readShort();
        int nSampleLength = nSamples;

        // Format 3 stores 2-byte samples, and every other code is treated as 4-byte; for example
        // 1000 samples in format 1 give 240 + 4000 = 4240 bytes per trace.
        if (dataFormat == 3)
            nSampleLength = 240 + nSampleLength * 2;
        else
            nSampleLength = 240 + nSampleLength * 4;

        long length = segyFile.length();
        // Assumes every trace after the 3600-byte header has the first trace's length. Integer
        // division drops a partial trailing trace, so 3600 + 10 * 4240 + 100 bytes give 10 traces.
        totalNumberOfTraces = (int) ((length - 3600) / nSampleLength);

        int numberOfTracesPerBatch = 4000;
        if (numberOfTracesPerBatch > totalNumberOfTraces)
            numberOfTracesPerBatch = totalNumberOfTraces;
        int bufferSize = numberOfTracesPerBatch * nSampleLength;
        // Holds one 120-byte record per trace in a batch, but at least 200 bytes so the header
        // fits. The 200 zero bytes written first reserve the header slot that saveGeometryHeader
        // fills at the end.
        geoBuffer = new byte[Math.max(200, 120 * numberOfTracesPerBatch)];
        geometryFile.write(geoBuffer, 0, 200);

        segyBuffer = new byte[bufferSize];
        fieldsV = new ArrayList<int[]>(100);
        int tssn = 0;
        int ffID = 0, channelNum = 0, kill = 0;

        segyFile.seek(3600);
        // The first trace's FFID seeds currentFieldID, so the first trace does not close an empty
        // range; the seek back then restarts the scan at trace 0.
        segyFile.read(segyBuffer, 0, nSampleLength);

        if (segyMap.fieldFileID_byte == 2)
            ffID = ByteUtil.getShort(segyBuffer, segyMap.fieldFileID);
        else if (segyMap.fieldFileID_byte == 4)
            ffID = ByteUtil.getInt(segyBuffer, segyMap.fieldFileID);
        
        int currentFieldID = ffID;
        int fieldStart = 0;
        segyFile.seek(3600);

        while (tssn < totalNumberOfTraces && !stop)
        {
            String str = statusMsg + tssn + " / " + totalNumberOfTraces;
            statusListener.statusUpdate((tssn + 1) / (float) totalNumberOfTraces, str);
            // The last batch may read fewer bytes than bufferSize; bufferIndex below limits
            // processing to the traces that remain.
            segyFile.read(segyBuffer, 0, bufferSize);

            int bufferIndex = numberOfTracesPerBatch / 1;
            if (totalNumberOfTraces - tssn < numberOfTracesPerBatch)
                bufferIndex = totalNumberOfTraces - tssn;

            for (int traceIndex = 0; traceIndex < bufferIndex; traceIndex++)
            {
                int traceStart = traceIndex * nSampleLength;

                if (segyMap.fieldFileID_byte == 2)
                    ffID = ByteUtil.getShort(segyBuffer, traceStart + segyMap.fieldFileID);
                else if (segyMap.fieldFileID_byte == 4)
                    ffID = ByteUtil.getInt(segyBuffer, traceStart + segyMap.fieldFileID);

                if (segyMap.channelNumber_byte == 2)
                    channelNum = ByteUtil.getShort(segyBuffer, traceStart + segyMap.channelNumber);
                else if (segyMap.channelNumber_byte == 4)
                    channelNum = ByteUtil.getInt(segyBuffer, traceStart + segyMap.channelNumber);

                // createNewProject leaves traceCode and traceCode_byte at whatever a new
                // SEGYHeaderMap holds.
                if (segyMap.traceCode_byte == 2)
                    kill = ByteUtil.getShort(segyBuffer, traceStart + segyMap.traceCode);
                else if (segyMap.traceCode_byte == 4)
                    kill = ByteUtil.getInt(segyBuffer, traceStart + segyMap.traceCode);

                // Codes 11 to 17 are all stored as 1; other values are stored unchanged.
                if (kill >= 11 && kill <= 17)
                    kill = 1;
                // The record slot is traceIndex within the batch, not tssn, because the batch is
                // flushed to the file after the loop.
                setGeometryTrace(tssn, ffID, channelNum, kill, traceIndex * 120);
                // A change of FFID closes the previous range at the prior trace. For example,
                // FFIDs 5,5,5,6,6 give {5,0,2} here and {6,3,4} after the loop. An FFID that
                // reappears later gets a second entry.
                if (currentFieldID != ffID)
                {
                    fieldsV.add(new int[]
                            {
                                currentFieldID, fieldStart, tssn - 1
                            });
                    currentFieldID = ffID;
                    fieldStart = tssn;
                }
                tssn++;
            }

            // Writes sequentially after the 200-byte header, so the record for trace n lands at
            // byte 200 + 120 * n.
            geometryFile.write(geoBuffer, 0, 120 * bufferIndex);
        } // while more traces in SEGY file

        String str = statusMsg + totalNumberOfTraces + " / " + totalNumberOfTraces;
        statusListener.statusUpdate(1.0f, str);

        // Closes the last open range; if stop ended the scan early, this range ends at the last
        // trace read.
        fieldsV.add(new int[]
                {
                    currentFieldID, fieldStart, tssn - 1
                });
        // Order matters. saveFieldIDs writes at the current file pointer, right after the last
        // trace record, and may overwrite geoBuffer. saveGeometryHeader then reuses geoBuffer and
        // seeks back to 0.
        saveFieldIDs();
        saveGeometryHeader(tssn, nSamples, dt, mUnit);

        // Releases the buffers and state. After this, buildProjectFileName works again only once
        // createNewProject sets projectFileName.
        segyFile.close();
        geometryFile.close();
        geoBuffer = null;
        segyBuffer = null;
        segyFileName = null;
        segyMap = null;
        fieldsV = null;
        projectFileName = null;
        System.gc();
    }

    /**
     * Replaces everything from the last dot of the project path with extension, or appends
     * extension when there is no dot; for example /p/job.prj with .gdb gives /p/job.gdb.
     */
    public String buildProjectFileName(String extension)
    {
        String fileName = null;
        int extensionIndex = projectFileName.lastIndexOf('.');
        if (extensionIndex == -1)
            fileName = projectFileName + extension;
        else
            fileName = projectFileName.substring(0, extensionIndex) + extension;
        return fileName;
    }

    /**
     * Same rule as the one-argument form, applied to baseName; for example /d/line1.sgy with .map
     * gives /d/line1.map.
     */
    private String buildProjectFileName(String baseName, String extension)
    {
        String fileName = null;
        int extensionIndex = baseName.lastIndexOf('.');
        if (extensionIndex == -1)
            fileName = baseName + extension;
        else
            fileName = baseName.substring(0, extensionIndex) + extension;
        return fileName;
    }

    /**
     * Header layout, 4 bytes per value: 100, traces scanned, FFID range count, five zero ints,
     * sample count, sample interval as a float, measurement code, then zero floats up to byte 200.
     */
    private void saveGeometryHeader(int totalNumberOfTraces, int nSamples, float dt, int mUnit) throws Exception
    {
        int nf = fieldsV.size();

        int pos = 0;
        ByteUtil.putInt(100, geoBuffer, pos);
        ByteUtil.putInt(totalNumberOfTraces, geoBuffer, pos += 4);
        ByteUtil.putInt(nf, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putInt(nSamples, geoBuffer, pos += 4);
        ByteUtil.putFloat(dt, geoBuffer, pos += 4);
        ByteUtil.putInt(mUnit, geoBuffer, pos += 4);
        // fill rest with zeros
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        // The explicit zeros end at byte 131; this loop zeroes bytes 132 through 199, and the
        // write at 196 fills the last 4 bytes.
        while (pos + 4 < 200)
            ByteUtil.putFloat(0, geoBuffer, pos += 4);

        // Overwrites the placeholder written before the scan and leaves the trace records and
        // range table intact.
        geometryFile.seek(0);
        geometryFile.write(geoBuffer, 0, 200);
    }

    /**
     * Writes one 120-byte record at startOffset: the ints seqNum, ffID, channelNum and kill, then
     * zeros, -1000 at byte 76 and NaN at byte 100. Bytes 80 to 99 and 104 to 119 are not touched
     * here. They stay zero because during the scan geoBuffer is written only at these same
     * positions.
     */
    private void setGeometryTrace(int seqNum, int ffID, int channelNum, int kill, int startOffset) throws Exception
    {
        int pos = startOffset;
        ByteUtil.putInt(seqNum, geoBuffer, pos);
        ByteUtil.putInt(ffID, geoBuffer, pos += 4);
        ByteUtil.putInt(channelNum, geoBuffer, pos += 4);
        ByteUtil.putInt(kill, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putInt(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(0, geoBuffer, pos += 4);
        ByteUtil.putFloat(-1000, geoBuffer, pos += 4);
        ByteUtil.putFloat(Float.NaN, geoBuffer, 100 + startOffset);
    }

    /**
     * Writes 12 bytes per range (ffid, first trace, last trace), reusing geoBuffer when it is
     * large enough; the 200-byte minimum buffer holds 16 ranges. minChannel and maxChannel come
     * from range sizes, so the ranges 0-2 and 3-4 give 2 and 3.
     */
    private void saveFieldIDs() throws Exception
    {
        nFFID = fieldsV.size();
        byte[] bytebuf = geoBuffer;
        if (geoBuffer.length < nFFID * 3 * 4)
            bytebuf = new byte[nFFID * 3 * 4];
        
        minChannel = Integer.MAX_VALUE;
        maxChannel = Integer.MIN_VALUE;

        for (int i = 0; i < nFFID; i++)
        {
            int[] field = fieldsV.get(i);
            int pos = i * 3 * 4;
            ByteUtil.putInt(field[0], bytebuf, pos);
            ByteUtil.putInt(field[1], bytebuf, pos += 4);
            ByteUtil.putInt(field[2], bytebuf, pos += 4);
            int channelCount = (field[2] - field[1]) + 1;
            if (minChannel > channelCount)
                minChannel = channelCount;
            if (maxChannel < channelCount)
                maxChannel = channelCount;
        }

        geometryFile.write(bytebuf, 0, nFFID * 3 * 4);
    }

    /**
     * Copies the 3600-byte file header unchanged. It then keeps only traces whose identification
     * code, a 2-byte value at trace header byte 28, is 1, packing them together and renumbering
     * them. Traces are read in batches of up to 2000, using the same trace length rule as
     * writeProject.
     */
    private void copyFile(String inName, String outName) throws Exception
    {
        String statusMsg = "Creating New SEGY File :  " + outName;
        statusListener.statusUpdate(0.0f, statusMsg);

        RandomAccessFile inSegyFile = new RandomAccessFile(inName, "r");
        RandomAccessFile outSegyFile = null;
        try
        {
            outSegyFile = new RandomAccessFile(outName, "rw");

            inSegyFile.seek(3224);
            int dataFormat = inSegyFile.readShort();
            inSegyFile.seek(3714);
            int nSamples = inSegyFile.readUnsignedShort();
            int nSampleLength = nSamples;

            if (dataFormat == 3)
                nSampleLength = 240 + nSampleLength * 2;
            else
                nSampleLength = 240 + nSampleLength * 4;

            long length = inSegyFile.length();
            int totalNumberOfTraces = (int) ((length - 3600) / nSampleLength);

            int numberOfTracesPerBatch = 2000;
            if (numberOfTracesPerBatch > totalNumberOfTraces)
                numberOfTracesPerBatch = totalNumberOfTraces;
            // At least 3600 bytes, so the same buffer can carry the file header.
            int bufferSize = Math.max(3600, numberOfTracesPerBatch * nSampleLength);

            segyBuffer = new byte[bufferSize];
            byte[] outBuffer = new byte[bufferSize];
            int tssn = 0;
            int tssnOut = 0;

            inSegyFile.seek(0);
            inSegyFile.read(segyBuffer, 0, 3600);
            outSegyFile.write(segyBuffer, 0, 3600);

            while (tssn < totalNumberOfTraces && !stop)
            {
                // Uses the one-argument statusUpdate, so only the progress fraction is reported.
                statusListener.statusUpdate((tssn + 1) / (float) totalNumberOfTraces);
                inSegyFile.read(segyBuffer, 0, bufferSize);

                int bufferIndex = numberOfTracesPerBatch / 1;
                if (totalNumberOfTraces - tssn < numberOfTracesPerBatch)
                    bufferIndex = totalNumberOfTraces - tssn;

                int nt = 0;
                for (int traceIndex = 0; traceIndex < bufferIndex; traceIndex++)
                {
                    int traceStart = traceIndex * nSampleLength;
                    int traceId = ByteUtil.getShort(segyBuffer, traceStart + 28);
                    if (traceId == 1)
                    {
                        // nt counts the traces kept in this batch, so kept traces sit in outBuffer
                        // with no gaps.
                        int traceStartOut = nt * nSampleLength;
                        System.arraycopy(segyBuffer, traceStart, outBuffer, traceStartOut, nSampleLength);
                        tssnOut++;
                        nt++;
                        // tssnOut is incremented first, so numbering starts at 1, and the number
                        // goes into the first two ints of the trace header. For example, codes 1,
                        // 2, 1 keep two traces numbered 1 and 2, and removedTraces becomes 1.
                        ByteUtil.putInt(tssnOut, outBuffer, traceStartOut);
                        ByteUtil.putInt(tssnOut, outBuffer, traceStartOut + 4);
                    }
                    tssn++;
                }

                // A batch with no kept traces writes nothing.
                if (nt > 0)
                    outSegyFile.write(outBuffer, 0, nt * nSampleLength);

            } // while more traces in SEGY file

            inSegyFile.close();
            outSegyFile.close();
            segyBuffer = null;
            outBuffer = null;
            // If stop ended the copy early, this count covers only the traces read.
            removedTraces = tssn - tssnOut;
            statusListener.statusUpdate(0f, "");
        }
        finally
        {
            inSegyFile.close();
            if (outSegyFile != null)
                outSegyFile.close();
        }
    }
}
