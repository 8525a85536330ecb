/*
 * Builds a receiver-keyed index of every trace in the geometry and then sorts it. For each shot,
 * it reads the shot's 28-byte trace records from the project's .trace file and writes 12-byte
 * entries after a 100-byte header: receiver ID, trace sequence number and file index. When superOn
 * is set, a second file gets the same entries, but keyed by a 1-based grid cell taken from the
 * receiver position. setData fills totalNumberOfTraces and sortData reads it, so sorting must come
 * after all writing.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class BuildCrgIndexFile {
    private GeometryMapApp app;
    private boolean superOn;
    /**
     * Reset by buildData, raised by one per trace in setData, and used by sortData as the record
     * count.
     */
    private long totalNumberOfTraces;

    public BuildCrgIndexFile(GeometryMapApp owner, boolean superOn) {
        app = owner;
        this.superOn = superOn;
    }

    public int buildData() {
        app.statusBar.setText("Wait, saving crg data ...");

        String fileName = FileNameManager.getFileName(app.doc.projectName, "_crg.idx");
        File file = new File(fileName);
        if (file.exists()) file.delete();

        // prepare buffers
        byte[] byteBuf = new byte[28 * app.doc.maxChannel];
        // outBuf holds one shot's 12-byte entries and also the 100-byte header, hence the floor of
        // 100. Both buffers assume no shot has more than maxChannel traces.
        byte[] outBuf = new byte[Math.max(100, 12 * app.doc.maxChannel)];

        // write data
        totalNumberOfTraces = 0;
        int nGather = 0;
        int nx = 0, ny = 0;
        String fileName2 = null;
        RandomAccessFile raFile2 = null;
        RandomAccessFile raFile = null;
        try {
            raFile = new RandomAccessFile(fileName, "rw");
            app.setHeader(outBuf);
            raFile.write(outBuf, 0, 100);
            if (superOn) {
                // nx is one less than the length of xcell1. It serves as the row stride of the
                // cell index.
                nx = app.doc.xcell1.length - 1;
                ny = app.doc.ycell1.length - 1;
                fileName2 = FileNameManager.getFileName(app.doc.projectName, "_crg_tmp");
                raFile2 = new RandomAccessFile(fileName2, "rw");
                // The temp file is truncated here because, unlike the main index, it is not
                // deleted beforehand.
                raFile2.setLength(0);
                raFile2.write(outBuf, 0, 100);
            }
            // A single project passes file index -1, so only shots whose ifile is -1 are written.
            if (app.doc.multiProjects == null) {
                if (superOn)
                    setData(raFile, raFile2, app.doc.projectName, -1, byteBuf, outBuf, app.parms.xmin, app.parms.ymin, app.parms.dx, app.parms.dy, app.doc.geomType, nx, ny);
                else
                    setData(raFile, null, app.doc.projectName, -1, byteBuf, outBuf, 0f, 0f, 0f, 0f, 0, 0, 0);
            } else {
                int nf = app.doc.multiProjects.size();
                for (int i = 0; i < nf; i++) {
                    app.statusBar.setProgressValue((1f + i) / nf);
                    String name = app.doc.multiProjects.get(i);
                    if (superOn)
                        setData(raFile, raFile2, name, i, byteBuf, outBuf, app.parms.xmin, app.parms.ymin, app.parms.dx, app.parms.dy, app.doc.geomType, nx, ny);
                    else
                        setData(raFile, null, name, i, byteBuf, outBuf, 0f, 0f, 0f, 0f, 0, 0, 0);
                }
            }

            // The count is known only now, so it overwrites the first 8 bytes of the header.
            raFile.seek(0);
            raFile.writeLong(totalNumberOfTraces);
            raFile.close();

            if (superOn) {
                raFile2.seek(0);
                raFile2.writeLong(totalNumberOfTraces);
                raFile2.close();
            }

            // Only the main index's sort result is returned.
            nGather = sortData(fileName, 0);
            if (superOn) sortData(fileName2, 0);

        } catch (Exception e) {
            // Any failure closes and deletes both files, so no partial index remains, and -1 is
            // returned.
            if (raFile != null) try { raFile.close(); } catch (Exception ex) { }
            if (raFile2 != null) try { raFile2.close(); } catch (Exception ex) { }
            file = new File(fileName);
            if (file.exists()) file.delete();
            if (fileName2 != null) new File(fileName2).delete();
            e.printStackTrace();
            JOptionPane.showMessageDialog(app, "Error to build CRG index file.\n" + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
            app.statusBar.setText("");
            app.statusBar.setProgressValue(0);
            return -1;
        }

        app.statusBar.setText("");
        app.statusBar.setProgressValue(0);
        return nGather;
    }

    /**
     * Shots are taken in shotList order, skipping those of other files. Traces start..end
     * inclusive are read in one block. Example: start 100, end 149 reads 50 records (1400 bytes)
     * from byte 2800.
     */
    private void setData(RandomAccessFile raFile, RandomAccessFile raFile2, String name, int ifile,
                         byte[] byteBuf, byte[] outBuf, float x0, float y0, float dx, float dy,
                         int geomType, int nx, int ny) throws Exception {

        String traceFileName = FileNameManager.getFileName(name, ".trace");
        RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
        try {
        ArrayList<GeometryShotData> shotList = app.doc.shotList;
        HashMap<Integer, GeometryReceiverData> receiverMap = app.doc.receiverMap;
        int ns = shotList.size();
        for (int i = 0; i < ns; i++) {
            if (ifile == -1)
                app.statusBar.setProgressValue((1f + i) / ns);
            GeometryShotData s = shotList.get(i);
            if (s.ifile != ifile) continue;
            int traceCount = s.end - s.start + 1;

            traceFile.seek(s.start * 28L);
            traceFile.read(byteBuf, 0, traceCount * 28);
            for (int j = 0; j < traceCount; j++) {
                int p = j * 28;
                int seqNum = ByteUtil.getInt(byteBuf, p + 0);
                int recID = ByteUtil.getInt(byteBuf, p + 8);

                p = j * 12;
                ByteUtil.putInt(recID, outBuf, p + 0);
                ByteUtil.putInt(seqNum, outBuf, p + 4);
                ByteUtil.putInt(ifile, outBuf, p + 8);
                totalNumberOfTraces++;
            }
            // This write must come before the supergather loop, which overwrites outBuf. byteBuf
            // still holds the shot's records.
            raFile.write(outBuf, 0, traceCount * 12);

            if (superOn) {
                float rx = 0f, ry = 0f;
                for (int j = 0; j < traceCount; j++) {
                    int p = j * 28;
                    int seqNum = ByteUtil.getInt(byteBuf, p + 0);

                    // With geomType 0 the receiver x,y come from the floats at offsets 12 and 16.
                    // Otherwise they are looked up in receiverMap by receiver ID.
                    if (geomType == 0) {
                        rx = ByteUtil.getFloat(byteBuf, p + 12);
                        ry = ByteUtil.getFloat(byteBuf, p + 16);
                    } else {
                        int recID = ByteUtil.getInt(byteBuf, p + 8);
                        GeometryReceiverData r = receiverMap.get(recID);
                        rx = r.xx;
                        ry = r.yy;
                    }

                    // Example: x0 0, dx 10 and rx 25 give ix 2. With iy 1 and nx 4, the cell is 2
                    // + 4 + 1 = 7. The int cast truncates toward zero.
                    int ix = (int) ((rx - x0) / dx);
                    int iy = (int) ((ry - y0) / dy);
                    int icmp = ix + iy * nx + 1; // 1 based and row line major.  x-minor 

                    p = j * 12;
                    ByteUtil.putInt(icmp, outBuf, p + 0);
                    ByteUtil.putInt(seqNum, outBuf, p + 4);
                    ByteUtil.putInt(ifile, outBuf, p + 8);
                }
                raFile2.write(outBuf, 0, traceCount * 12);
            }
        }
        } finally {
            traceFile.close();
        }
    }

    /**
     * SortIndexFile takes an int count, so a larger total is rejected before sorting.
     */
    private int sortData(String fileName, int maxGather) throws Exception {
        if (totalNumberOfTraces > Integer.MAX_VALUE)
            throw new Exception("Number Of Traces is out of maximum integer.\n" + totalNumberOfTraces);

        app.statusBar.setText("Wait, sorting crg index ...");

        SortIndexFile sort = new SortIndexFile(app.statusBar, fileName, (int) totalNumberOfTraces);
        int n = sort.run(maxGather);
        return n;
    }
}
