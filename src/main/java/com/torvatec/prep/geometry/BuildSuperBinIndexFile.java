/*
 * Builds a super-bin index from an existing bin index file: each output bin collects the trace
 * records of every input bin inside an ncx by ncy window around it, clipped at the grid edges.
 * Both files use the same layout: a 100-byte header, 12-byte trace records from offset 100, then a
 * table of 12-byte (id, start, end) entries. buildData copies the header, loads the input table
 * into a map with loadGatherData, streams trace records through setData, writes the new table with
 * saveGatherData, and finally rewrites the trace and gather totals at the start of the header.
 */
package com.torvatec.prep.geometry;

import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class BuildSuperBinIndexFile {

    private GeometryMapApp app;
    private String fileName;

    /**
     * Holds the input total while the table loads, then is reset and grows as setData appends
     * records, so it ends as the output total.
     */
    private long totalNumberOfTraces;

    public BuildSuperBinIndexFile(GeometryMapApp app, String fileName) {
        this.app = app;
        this.fileName = fileName;
    }

    public int buildData(String outFileName) {

        File file = new File(outFileName);
        // An existing output is deleted first because a "rw" RandomAccessFile does not truncate,
        // and a longer old file would leave stale bytes past the new end.
        if (file.exists()) file.delete();

        byte[] byteBuf = new byte[100];
        int nGather = 0;

        try (RandomAccessFile rFile = new RandomAccessFile(fileName, "r");
             RandomAccessFile wFile = new RandomAccessFile(outFileName, "rw")) {

            // The header is copied unchanged; only its first 12 bytes, the trace total and gather
            // count, are rewritten at the end.
            rFile.read(byteBuf, 0, 100);
            wFile.write(byteBuf, 0, 100);

            totalNumberOfTraces = ByteUtil.getLong(byteBuf, 0);
            nGather = ByteUtil.getInt(byteBuf, 8);
            int nx = ByteUtil.getInt(byteBuf, 32);
            int ny = ByteUtil.getInt(byteBuf, 36);
            int ncx = ByteUtil.getInt(byteBuf, 48);
            int ncy = ByteUtil.getInt(byteBuf, 52);

            // Splits the window around each bin into mx1 bins before and mx2 after. ncx 3 gives 1
            // and 1; ncx 4 gives 2 and 1, so an even size reaches one further back.
            int mx1 = ncx / 2;
            int mx2 = ncx - mx1 - 1;
            int my1 = ncy / 2;
            int my2 = ncy - my1 - 1;

            HashMap<Integer, int[]> gatherIndex = new HashMap<>(nGather);
            ArrayList<int[]> superGathers = new ArrayList<>(100);

            int max = loadGatherData(rFile, gatherIndex, totalNumberOfTraces, nGather, byteBuf);

            app.statusBar.setText("Wait, saving super cmp gather data ...");

            totalNumberOfTraces = 0;
            // Sized for the largest single input gather, because setData copies one gather at a
            // time. It is at least 12 bytes so that saveGatherData can still write entries when
            // every gather is empty.
            byteBuf = new byte[Math.max(max, 1) * 12];

            // Progress is updated once every nstep rows; for example, ny 250 gives nstep 3.
            int nstep = ny / 100 + 1;
            int istep = 0;
            for (int iy = 0; iy < ny; iy++) {
                if (istep == nstep) {
                    app.statusBar.setProgressValue((float) (iy + 1) / ny);
                    istep = 0;
                }

                istep++;

                // Bin ids are 1-based and row-major: with nx 10, ix 3 and iy 2 give id 24.
                int icmp0 = iy * nx + 1;
                int iy1 = iy - my1;
                int iy2 = iy + my2;

                if (iy1 < 0) iy1 = 0;
                if (iy2 > ny - 1) iy2 = ny - 1;

                for (int ix = 0; ix < nx; ix++) {
                    int icmp = ix + icmp0;

                    int ix1 = ix - mx1;
                    int ix2 = ix + mx2;

                    if (ix1 < 0) ix1 = 0;
                    if (ix2 > nx - 1) ix2 = nx - 1;

                    boolean ok = false;
                    // Records are written in scan order, so each super bin's traces are contiguous
                    // starting here.
                    int start = (int) totalNumberOfTraces;
                    for (int j = iy1; j <= iy2; j++) {
                        int jj = j * nx + 1;

                        for (int i = ix1; i <= ix2; i++) {
                            int key = i + jj;

                            boolean written = setData(rFile, wFile, byteBuf, icmp, key, gatherIndex);

                            if (written) ok = true;
                        }
                    }

                    // A bin is listed when any bin in its window exists in the input table, even
                    // if all those gathers are empty; such a bin gets start 0 and end -1.
                    if (ok) {
                        // The total must fit an int because start and end are stored as 4-byte
                        // ints; going past it aborts through the catch block.
                        if (totalNumberOfTraces > 2147483647L) {
                            throw new Exception("Number Of Traces is out of maximum integer.\n"
                                    + totalNumberOfTraces);
                        }

                        int end = (int) totalNumberOfTraces - 1;

                        if (end - start + 1 > 0) {
                            superGathers.add(new int[]{icmp, start, end});
                        } else {
                            superGathers.add(new int[]{icmp, 0, -1});
                        }
                    }
                }
            }

            nGather = superGathers.size();
            saveGatherData(wFile, superGathers, nGather, byteBuf);

            // The header totals are written last, after all records and the table are written.
            wFile.seek(0);
            wFile.writeLong(totalNumberOfTraces);
            wFile.writeInt(nGather);

        } catch (Exception e) {

            // On any failure the partial output is deleted and -1 is returned, which the dialog
            // treats as a signal to stop.
            file = new File(outFileName);

            if (file.exists()) file.delete();
            e.printStackTrace();

            JOptionPane.showMessageDialog(app,
                    "Error to build super cmp.\n" + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);

            app.statusBar.setText("");
            app.statusBar.setProgressValue(0);
            return -1;
        }

        app.statusBar.setText("");
        app.statusBar.setProgressValue(0);

        return nGather;
    }


    private int loadGatherData(RandomAccessFile rFile,
                               HashMap<Integer, int[]> gatherIndex,
                               long totalNumberOfTraces,
                               int nGather,
                               byte[] byteBuf) throws Exception {
        app.statusBar.setText("Wait, loading cmp index data ...");

        // The gather table follows the trace records, which take 12 bytes each after the 100-byte
        // header.
        long pf = 100 + totalNumberOfTraces * 12;
        rFile.seek(pf);

        int max = 0;
        int nstep = nGather / 100 + 1;
        int istep = 0;
        for (int i = 0; i < nGather; i++) {
            if (istep == nstep) {
                app.statusBar.setProgressValue((float) (i + 1) / nGather);
                istep = 0;
            }

            istep++;

            rFile.read(byteBuf, 0, 12);
            int id = ByteUtil.getInt(byteBuf, 0);
            int start = ByteUtil.getInt(byteBuf, 4);
            int end = ByteUtil.getInt(byteBuf, 8);

            // A repeated id replaces the earlier entry.
            gatherIndex.put(id, new int[]{start, end});

            int nt = end - start + 1;
            if (max < nt) max = nt;
        }

        app.statusBar.setText(" ");
        app.statusBar.setProgressValue(0);

        return max;
    }

    private boolean setData(RandomAccessFile rFile,
                            RandomAccessFile wFile,
                            byte[] byteBuf,
                            int icmp,
                            int key,
                            HashMap<Integer, int[]> gatherIndex) throws Exception {
        if (gatherIndex.containsKey(key)) {
            int[] index = gatherIndex.get(key);

            int nt = index[1] - index[0] + 1;

            if (nt > 0) {
                // Copies the whole source gather in one read and writes the super bin id into the
                // first int of each 12-byte record, keeping its other 8 bytes.
                rFile.seek(100L + index[0] * 12L);
                rFile.read(byteBuf, 0, nt * 12);

                for (int k = 0; k < nt; k++) {
                    ByteUtil.putInt(icmp, byteBuf, k * 12);
                }

                wFile.write(byteBuf, 0, nt * 12);
                totalNumberOfTraces += nt;
            }

            // Returns true for any id present, even one with no traces, so the caller still lists
            // the super bin.
            return true;
        }

        return false;
    }


    private void saveGatherData(RandomAccessFile wFile, ArrayList<int[]> superGathers, int nGather, byte[] byteBuf) throws Exception {
        app.statusBar.setText("Wait, saving super cmp index data ...");

        int nstep = nGather / 100 + 1;
        int istep = 0;
        for (int i = 0; i < nGather; i++) {
            if (istep == nstep) {
                app.statusBar.setProgressValue((float) (i + 1) / nGather);
                istep = 0;
            }

            istep++;

            int[] index = superGathers.get(i);
            ByteUtil.putInt(index[0], byteBuf, 0);
            ByteUtil.putInt(index[1], byteBuf, 4);
            ByteUtil.putInt(index[2], byteBuf, 8);
            wFile.write(byteBuf, 0, 12);
        }

        app.statusBar.setText(" ");
        app.statusBar.setProgressValue(0);
    }

}
