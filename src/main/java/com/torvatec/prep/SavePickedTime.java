/*
 * Exports first-arrival picks to a text file on a background thread. run calls exportPicks, which
 * opens the trace file and recreates the output file. writeToFile then loads the shot table with
 * readShotInfo, and for each shot getTrace reads that shot's block of fixed 28-byte trace records.
 * Each shot with at least one positive pick time gets a header line with its pick count and
 * offset, followed by one line per picked trace. The shared traceCOGFile handle is opened in
 * exportPicks before any getTrace call and is closed in its finally block.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

class SavePickedTime extends Thread
{
    private prepView view;
    private RandomAccessFile traceCOGFile;
    private String traceCOGFileName;
    private String shotFileName;
    private String outputFileName;
    private byte [] traceBuff;
    private Shot [] shots;
    private int shotCount;
    
    public SavePickedTime(prepView view, String traceCOGFileName, String shotFileName, String outputFileName)
    {
        this.view = view;
        this.traceCOGFileName = traceCOGFileName;
        this.shotFileName = shotFileName;
        this.outputFileName = outputFileName;
    }
    
    public void run()
    {
         // Any failure is logged both to the console and through Debug, and the file names are
         // cleared on success and failure alike.
         try {
            exportPicks();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.printStackTrace(e);
            dispose();
            return;
        }
        dispose();
    }
    
    private void dispose()
    {
        traceCOGFileName = null;
        shotFileName = null;
        outputFileName = null;
    }
    
    private void exportPicks() throws Exception
    {
        // Opened before the try so the finally block can close it; if this open fails, the output
        // file is not touched.
        traceCOGFile =  new RandomAccessFile(traceCOGFileName , "r");
        PrintWriter printWriter = null;
        try {
            File file = new File(outputFileName);
            if(file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(outputFileName);
            printWriter = new PrintWriter(fileOutputStream);
            writeToFile(printWriter);
            printWriter.flush();
        } finally {
            if(printWriter != null) printWriter.close();
            traceCOGFile.close();
        }
        printWriter = null;
    }
    
    private void writeToFile(PrintWriter printWriter) throws Exception
    {
        readShotInfo(shotFileName);
        int shotTraceCount;
        float sx, sy, sz;
        float rx, ry;
        int i, j, shotID, recID, pickCount, traceStart;
        float recX, recY, recZ, time, dOffset;
        int pickedShotsCount = 0;
        view.statusUpdate(0.0f, " Writing To Picking File ... ");
        for(i = 0; i < shotCount; ++i) {
            // start and end are inclusive trace indices, so a shot spanning traces 100 to 149 has
            // 50 traces.
            shotTraceCount = shots[i].end - shots[i].start + 1;
            // Progress is the fraction of shots reached, e.g. 0.3 at the third of ten shots.
            view.statusUpdate((float)(i+1)/shotCount, " Writing To Picking File ... ");
            // read shot trace and picking information
            sx = shots[i].x;
            sy = shots[i].y;
            sz = shots[i].z;
            traceBuff = getTrace(shots[i]);
            pickCount = 0;
            // calculate dOffset
            dOffset = 0.0f;
            // The first pass only counts picks, because the header line that carries the count
            // must be written before the trace lines. The offset is the horizontal distance from
            // the shot to the first trace's receiver; a shot at (0,0) and a receiver at (3,4) give
            // 5.0.
            for(j = 0; j < shotTraceCount; ++j)  {
                // Each trace record is 28 bytes: int fields at bytes 4 and 8, receiver x, y and z
                // floats at 12, 16 and 20, and the pick time float at 24.
                traceStart = j * 28;
                if(j == 0)    {
                    rx = ByteUtil.getFloat(traceBuff, traceStart + 12);
                    ry = ByteUtil.getFloat(traceBuff, traceStart + 16);
                    dOffset = (float)Math.sqrt((sx-rx)*(sx-rx)+(sy-ry)*(sy-ry));
                }
                time = ByteUtil.getFloat(traceBuff, traceStart + 24);
                // A time of zero or below means the trace has no pick.
                if(time > 0) pickCount++;
            } // end for j
            // Shots without picks write nothing, not even a header.
            if(pickCount > 0) {
                printWriter.println(pickCount + "  " + dOffset);
            }
            // The second pass writes one line per picked trace in record order, so the number of
            // lines under each header equals its pick count.
            for(j = 0; j < shotTraceCount; ++j)  {
                traceStart = j * 28;
                time = ByteUtil.getFloat(traceBuff, traceStart + 24);
                if(time > 0) {
                    shotID = ByteUtil.getInt(traceBuff,   traceStart + 4);
                    recID = ByteUtil.getInt(traceBuff,    traceStart + 8);
                    recX = ByteUtil.getFloat(traceBuff,  traceStart + 12);
                    recY = ByteUtil.getFloat(traceBuff,  traceStart + 16);
                    recZ = ByteUtil.getFloat(traceBuff,  traceStart + 20);
                    printWriter.println(shotID + " "+ recID + " " + recX + " " +
                                            recY + " " + recZ + " " + time);
                    // Counts every trace line written across all shots; it only decides whether
                    // the completion dialog appears.
                    pickedShotsCount++;
                }
            } // end for j
            traceBuff = null;
        } // end for i
        if(pickedShotsCount > 0)
        {
            String msg = "Writing to the picking file has been finished.";
            JOptionPane.showMessageDialog(view, msg, "info", JOptionPane.INFORMATION_MESSAGE);
        }
        // The status bar is reset with a finished message whether or not any pick was written.
        view.statusUpdate(0.0f, " Finished ");
    }

    /**
     * Layout: an int shot count, four floats that are read but unused, then one record per shot
     * read by Shot. Errors are printed and rethrown, so writing does not proceed.
     */
    private void readShotInfo(String shotFileName) throws Exception
    {
        RandomAccessFile shotFile = null;
        try
        {
            shotFile = new RandomAccessFile(shotFileName,"rw");
            shotFile.seek( 0);
            // The four floats after the count are read only to move the file position to the first
            // shot record.
            shotCount = shotFile.readInt();
            float traceMin = shotFile.readFloat();
            float traceMax = shotFile.readFloat();
            float timeMin = shotFile.readFloat();
            float timeMax = shotFile.readFloat();
            // A negative count from the file makes this allocation throw, and the catch rethrows
            // that exception.
            shots = new Shot[shotCount];
            for(int i = 0; i < shotCount; i++)  {
                shots[i] = new Shot(shotFile);
            }
        }
        catch(Exception e)
        {
            System.out.println("exception at readShotInfo ");
            throw e;
        }
        finally
        {
            if(shotFile != null) shotFile.close();
        }
    }
    
    private byte[] getTrace(Shot s) throws Exception
    {
        // The buffer holds traceCount records of 28 bytes, starting at record index start. The
        // seek offset is computed as a long, so large start values do not overflow it.
        int traceCount = s.getTraceCount();
        traceBuff = new byte[traceCount * 28];
        traceCOGFile.seek(s.start * 28L);
        traceCOGFile.read(traceBuff, 0, traceCount * 28);
        return traceBuff;
    }
}
