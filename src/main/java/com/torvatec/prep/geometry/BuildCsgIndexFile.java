/*
 * Builds a shot-keyed index of every trace and sorts it. Each trace record (28 bytes, from the
 * project's .trace file) becomes a 12-byte entry after a 100-byte header: shot ID read from offset
 * 4, sequence number and file index. With superOn, a second file holds entries keyed by the
 * 1-based grid cell of the shot position, so all traces of a shot share one cell. buildData opens
 * the files, setData appends entries and counts them, and sortData uses that count once writing
 * ends.
 */
package com.torvatec.prep.geometry;

import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class BuildCsgIndexFile {
    private GeometryMapApp app;
    private boolean superOn;
    /**
     * Total entries written, which the header and SortIndexFile both need.
     */
    private long totalNumberOfTraces;

    public BuildCsgIndexFile(GeometryMapApp owner, boolean superOn) {
        app = owner;
        this.superOn = superOn;
    }

    public int buildData() {
        app.statusBar.setText("Wait, saving csg data ...");

        String fileName = FileNameManager.getFileName(app.doc.projectName, "_csg.idx");
        File file = new File(fileName);
        if (file.exists()) file.delete();

        // prepare buffers
        byte[] byteBuf = new byte[28 * app.doc.maxChannel];
        // The 100-byte floor lets the same buffer carry the header. Sizes assume at most
        // maxChannel traces per shot.
        byte[] outBuf = new byte[Math.max(100, 12 * app.doc.maxChannel)];

        // write data
        totalNumberOfTraces = 0;
        int nGather = 0;
        int nx = 0, ny = 0;
        String fileName2 = null;
        RandomAccessFile raFile = null;
        RandomAccessFile raFile2 = null;
        try {
            raFile = new RandomAccessFile(fileName, "rw");
            // setHeader's first 8 bytes are later replaced by the trace count.
            app.setHeader(outBuf);
            raFile.write(outBuf, 0, 100);
            if (superOn) {
                nx = app.doc.xcell1.length - 1;
                ny = app.doc.ycell1.length - 1;
                fileName2 = FileNameManager.getFileName(app.doc.projectName, "_csg_tmp");
                raFile2 = new RandomAccessFile(fileName2, "rw");
                // The temp file is emptied on open because it is not deleted up front like the
                // main index.
                raFile2.setLength(0);
                raFile2.write(outBuf, 0, 100);
            }
            // With one project the file index is -1, and setData keeps only shots tagged -1.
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

            // The final count is patched into the header after every entry exists.
            raFile.seek(0);
            raFile.writeLong(totalNumberOfTraces);
            raFile.close();

            if (superOn) {
                raFile2.seek(0);
                raFile2.writeLong(totalNumberOfTraces);
                raFile2.close();
            }

            // The temp file is sorted too, but the returned value comes only from the main index.
            nGather = sortData(fileName, 0);
            if (superOn) sortData(fileName2, 0);

        } catch (Exception e) {
            // Closing and deleting both outputs leaves no half-built index behind a -1 return.
            if (raFile != null) try { raFile.close(); } catch (Exception ex) { }
            if (raFile2 != null) try { raFile2.close(); } catch (Exception ex) { }
            file = new File(fileName);
            if (file.exists()) file.delete();
            if (fileName2 != null) new File(fileName2).delete();
            e.printStackTrace();
            JOptionPane.showMessageDialog(app, "Error to build CSG index file.\n" + e.getMessage(),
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
     * Appends one trace file's entries, shot by shot, reading the inclusive start..end range at
     * byte offset start*28 in one block.
     */
    private void setData(RandomAccessFile raFile, RandomAccessFile raFile2, String name, int ifile,
                         byte[] byteBuf, byte[] outBuf, float x0, float y0, float dx, float dy,
                         int geomType, int nx, int ny) throws Exception {

        String traceFileName = FileNameManager.getFileName(name, ".trace");
        RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
        try {

        ArrayList<GeometryShotData> shotList = app.doc.shotList;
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
                int shotID = ByteUtil.getInt(byteBuf, p + 4);

                p = j * 12;
                ByteUtil.putInt(shotID, outBuf, p + 0);
                ByteUtil.putInt(seqNum, outBuf, p + 4);
                ByteUtil.putInt(ifile, outBuf, p + 8);
                totalNumberOfTraces++;
            }
            // outBuf is reused below, so the main entries are written first.
            raFile.write(outBuf, 0, traceCount * 12);

            if (superOn) {
                float sx = 0f, sy = 0f;
                // With geomType 0 the shot's x,y are used, otherwise xx,yy.
                if (geomType == 0) {
                    sx = s.x;
                    sy = s.y;
                } else {
                    sx = s.xx;
                    sy = s.yy;
                }

                // Example: x0 0, dx 10 and sx 35 give ix 3. With iy 2 and nx 5, the cell is 3 + 10
                // + 1 = 14.
                int ix = (int) ((sx - x0) / dx);
                int iy = (int) ((sy - y0) / dy);
                int icmp = ix + iy * nx + 1; // 1 based and row line major.  x-minor 

                for (int j = 0; j < traceCount; j++) {
                    int p = j * 28;
                    int seqNum = ByteUtil.getInt(byteBuf, p + 0);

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
     * The count is narrowed to int for SortIndexFile, so anything above Integer.MAX_VALUE fails
     * the build.
     */
    private int sortData(String fileName, int maxGather) throws Exception {
        if (totalNumberOfTraces > Integer.MAX_VALUE)
            throw new Exception("Number Of Traces is out of maximum integer.\n" + totalNumberOfTraces);

        app.statusBar.setText("Wait, sorting csg index ...");

        SortIndexFile sort = new SortIndexFile(app.statusBar, fileName, (int) totalNumberOfTraces);
        int n = sort.run(maxGather);
        return n;
    }
}
