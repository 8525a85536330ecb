package com.torvatec.geom.build;

import com.torvatec.geom.GeomDoc;
import com.torvatec.geom.GeomTraceData;
import com.torvatec.geom.GeomUniqueData;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.ByteUtil;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collect shot and receiver IDs, compute header data:
 * number of shots, number of receivers, spacing of shots and receivers
 * minimum and maximum X, Y, Z
 * Write offsets into trace headers (if calculateOffset is set)
 *
 */

public class ScanShotReceiverID {

    private GeomDoc doc;
    private StatusBar statusBar;
    /**
     * Nonzero makes run() rewrite the offset field of every trace header; zero leaves the headers
     * untouched and the offset range unset.
     */
    private int calculateOffset;

    // some temp values
    float minimumOffset = Float.POSITIVE_INFINITY;
    /**
     * Offset range over all written offsets, signed ones included; both stay at these infinities
     * unless saveOffsetData runs.
     */
    float maximumOffset = Float.NEGATIVE_INFINITY;

    public ScanShotReceiverID(GeomDoc doc, StatusBar statusBar,
                              int calculateOffset) {
        this.doc = doc;
        this.statusBar = statusBar;
        this.calculateOffset = calculateOffset;
    }

    /**
     * Reads trace headers in batches of up to 4000, 120 bytes each, from byte 200 on. A shot is a
     * run of consecutive traces with one shot ID, so traces must be grouped by shot; each shot
     * records its first and last trace index. A receiver is kept as first seen.
     */
    public void run() throws Exception {
        statusBar.setText("Scanning Shot and Receiver IDs ...");

        int MAXTRACES_READ = 4000;

        int totalNumberOfTraces = doc.headerData.nTraces;

        int numberOfTracesPerBatch = MAXTRACES_READ;
        if (numberOfTracesPerBatch > totalNumberOfTraces) {
            numberOfTracesPerBatch = totalNumberOfTraces;
        }

        // each trace header is 120 bytes
        int bufferSize = numberOfTracesPerBatch * 120;
        byte[] traceBuffer = new byte[numberOfTracesPerBatch * 120];

        ArrayList<GeomUniqueData> shotsV = new ArrayList<GeomUniqueData>(1000);
        ArrayList<GeomUniqueData> receiversV = new ArrayList<GeomUniqueData>(1000);
        HashMap<Integer, Integer> receiverTable = new HashMap<Integer, Integer>();

        float minimumX = Float.POSITIVE_INFINITY;
        float maximumX = Float.NEGATIVE_INFINITY;
        float minimumY = Float.POSITIVE_INFINITY;
        float maximumY = Float.NEGATIVE_INFINITY;
        float minimumZ = Float.POSITIVE_INFINITY;
        float maximumZ = Float.NEGATIVE_INFINITY;

        RandomAccessFile rmFile = doc.databaseFile;
        GeomTraceData t = new GeomTraceData();

        int tssn = 0;
        int currentShotID = 0;

        // get the first shot here; trace headers start at byte 200
        rmFile.seek(200L);

        // Only the first header is read here, to seed the first shot and its extents; the loop
        // below detects shot changes against this ID.
        rmFile.read(traceBuffer, 0, 120);
        t.getData(traceBuffer, 0);

        currentShotID = t.shotID;
        GeomUniqueData s = new GeomUniqueData();
        s.id = t.shotID;
        s.start = tssn;
        s.end = 0;
        s.x = t.shotX;
        s.y = t.shotY;
        s.z = t.shotZ;
        s.depth = t.shotDepth;
        s.kill = (s.id < 0) ? 1 : 0; // kill negative shots
        s.setStatics(t.statics);

        // get min and max x, y, z here
        if (t.identificationCode == 1) {
            // Extents only count traces whose identificationCode is 1; if there are none, the
            // minima stay +infinity and the maxima -infinity.
            if (minimumX > s.x)
                minimumX = s.x;
            if (maximumX < s.x)
                maximumX = s.x;
            if (minimumY > s.y)
                minimumY = s.y;
            if (maximumY < s.y)
                maximumY = s.y;
            if (minimumZ > s.z)
                minimumZ = s.z;
            if (maximumZ < s.z)
                maximumZ = s.z;
        }

        // Rewind so the loop rereads the first trace: its shot ID matches, so no shot is emitted,
        // but its receiver is still recorded.
        rmFile.seek(200L);

        while (tssn < totalNumberOfTraces) {
            statusBar.setProgressValue((tssn + 1) / (float) totalNumberOfTraces);


            long filePointer = rmFile.getFilePointer();
            rmFile.read(traceBuffer, 0, bufferSize);

            // The last batch reads a full buffer, but only the traces still remaining are parsed.
            int bufferIndex = numberOfTracesPerBatch;
            if (totalNumberOfTraces - tssn < numberOfTracesPerBatch) {
                bufferIndex = totalNumberOfTraces - tssn;
            }

            for (int it = 0; it < bufferIndex; it++) {

                t.getData(traceBuffer, it * 120);

                if (currentShotID != t.shotID) {  // encounter new shot
                    s.end = tssn - 1;  // end of previous shot
                    // add shot to vector
                    shotsV.add(s);

                    // initialize the new shot
                    s = new GeomUniqueData();
                    s.id = t.shotID;
                    s.start = tssn;
                    s.end = 0;
                    s.x = t.shotX;
                    s.y = t.shotY;
                    s.z = t.shotZ;
                    s.depth = t.shotDepth;
                    s.kill = (s.id < 0) ? 1 : 0;
                    s.setStatics(t.statics);

                    currentShotID = t.shotID;

                    // get min and max x, y, z here
                    if (t.identificationCode == 1) {
                        if (minimumX > s.x)
                            minimumX = s.x;
                        if (maximumX < s.x)
                            maximumX = s.x;
                        if (minimumY > s.y)
                            minimumY = s.y;
                        if (maximumY < s.y)
                            maximumY = s.y;
                        if (minimumZ > s.z)
                            minimumZ = s.z;
                        if (maximumZ < s.z)
                            maximumZ = s.z;
                    }

                }

                // deal with receivers
                if (!receiverTable.containsKey(t.receiverID)) {
                    // receiverTable only serves as a set of seen IDs; later traces of the same
                    // receiver do not change its position or statics.
                    GeomUniqueData r = new GeomUniqueData();
                    r.id = t.receiverID;
                    r.x = t.receiverX;
                    r.y = t.receiverY;
                    r.z = t.receiverZ;
                    r.depth = t.receiverDepth;
                    r.kill = (r.id < 0) ? 1 : 0;
                    r.setStatics(t.recstatics);

                    receiversV.add(r);
                    receiverTable.put(new Integer(t.receiverID), new Integer(t.receiverID));

                    // get min and max x, y, z here
                    if (t.identificationCode == 1) {
                        if (minimumX > r.x)
                            minimumX = r.x;
                        if (maximumX < r.x)
                            maximumX = r.x;
                        if (minimumY > r.y)
                            minimumY = r.y;
                        if (maximumY < r.y)
                            maximumY = r.y;
                        if (minimumZ > r.z)
                            minimumZ = r.z;
                        if (maximumZ < r.z)
                            maximumZ = r.z;
                    }

                }

                tssn++;
            }  // end for

        } // end while

        statusBar.setProgressValue(1.0f);

        receiverTable.clear();
        s.end = tssn - 1;  // the end of last shot
        shotsV.add(s); // add the last shot

        // fill the shot and receiver array
        setUniqueData(shotsV, receiversV);

        // save offset and replace offset field in trace headers
        // save minOffset and maxOffset
        if (calculateOffset != 0) {
            // Must follow setUniqueData, since it reads doc.shotData, doc.receiverMap and
            // doc.receiverData from this scan. When calculateOffset is 0, the offset range passed
            // on below is still the initial infinities.
            saveOffsetData();
        }

        // save header data
        saveHeaderData(shotsV, receiversV, minimumOffset, maximumOffset,
                minimumX, maximumX, minimumY, maximumY, minimumZ, maximumZ);

        // save shot and receiver ids to unique data files
        doc.saveUniqueShotReceiver();

        // determine line traverse points
        doc.saveLinetraversePoints();

        // free memories
        shotsV = null;
        receiversV = null;
        traceBuffer = null;

        statusBar.setText("");
        statusBar.setProgressValue(0);
    }

    /**
     * Stores the horizontal shot-receiver distance as a float at header byte 68, one shot at a
     * time: read all its headers, patch them, write them back in place. Headers of dead receivers
     * keep their old value.
     */
    private void saveOffsetData() throws Exception {
        statusBar.setText("Saving offset ...");

        RandomAccessFile rmFile = doc.databaseFile;

        int nShots = doc.shotData.length;

        // read all trace headers of a shot at once
        byte[] buf = new byte[doc.getMaxTraceOfShot() * 120];

        // for calculating signed offset when is2d3d is 2
        float[] offsetV = null;
        if (doc.is2d3d == 2) {
            offsetV = new float[doc.getMaxTraceOfShot()];
        }

        // Progress is refreshed every nstep shots, about 100 times in all: 250 shots give nstep 3.
        int nstep = (nShots / 100) + 1;
        int istep = 0;
        for (int is = 0; is < nShots; is++) {
            if (istep == nstep) {
                statusBar.setProgressValue((1 + is) / (float) nShots);
                istep = 0;
            }
            istep++;

            GeomUniqueData shot = doc.shotData[is];
            float sx = shot.x;
            float sy = shot.y;

            int nt = shot.end - shot.start + 1;
            int traceLen = nt * 120;

            // A shot's headers are contiguous from shot.start, so one seek and one read cover
            // them.
            long pf = 200L + shot.start * 120L;
            rmFile.seek(pf);
            rmFile.read(buf, 0, traceLen);

            // read all traces to calculate offset
            for (int it = 0; it < nt; it++) {
                // trace header offset
                int p = 120 * it;

                // Receiver ID is the int at header byte 44; every such ID was entered in
                // receiverMap during the scan.
                int rid = ByteUtil.getInt(buf, p + 44);
                int ir = doc.receiverMap.get(rid);

                if (doc.receiverData[ir].kill == 1) { // for dead receiver, skip
                    if (offsetV != null) offsetV[it] = Float.NaN;
                    continue;
                }

                float rx = doc.receiverData[ir].x;
                float ry = doc.receiverData[ir].y;
                // Planar distance only; Z is ignored.
                float d = (float) Math.sqrt((sx - rx) * (sx - rx) + (sy - ry) * (sy - ry));

                // put dynamic offset into array
                if (offsetV != null) {
                    offsetV[it] = d;

                    // put offset into trace header
                } else {

                    ByteUtil.putFloat(d, buf, p + 68);

                    // offset
                    if (minimumOffset > d)
                        minimumOffset = d;
                    if (maximumOffset < d)
                        maximumOffset = d;
                }

            } // it loop

            // Inline dynamic offset
            // based on the assumption that
            // the shape of offset is a 'V' or reverse V
            if (offsetV != null) {

                // find location of minimum offset
                int ii = 0;
                // On ties the first trace with the smallest distance is the turning point.
                float mind = Float.POSITIVE_INFINITY;
                for (int io = 0; io < nt; io++) {
                    float d = offsetV[io];
                    if (mind > d) {
                        mind = d;
                        ii = io;
                    }
                }

                // Traces before the nearest one get a negative sign: distances 30,20,10,5,10,25
                // have their minimum at index 3 and become -30,-20,-10,5,10,25. This relies on
                // traces being in line order within the shot.
                for (int io = 0; io < nt; io++) {
                    int p = io * 120;
                    float d = offsetV[io];
                    if (Float.isNaN(d)) continue; // dead receiver keeps its old value
                    if (io < ii) d = -d;
                    ByteUtil.putFloat(d, buf, p + 68);

                    // offset
                    if (minimumOffset > d)
                        minimumOffset = d;
                    if (maximumOffset < d)
                        maximumOffset = d;

                } // io loop

            } // end if offsetV

            // save offset
            rmFile.seek(pf);
            rmFile.write(buf, 0, traceLen);

        }   // is for loop

        statusBar.setText("");
        statusBar.setProgressValue(0);

    }

    /**
     * Calculate average spacing of shots or receivers
     *
     * @param shotsV vector of shots or receivers
     * @return spacing
     */
    private float getSpacing(ArrayList<GeomUniqueData> shotsV) {
        // Mean nearest-neighbour distance in X and Y for the first 100 live entries, each compared
        // with every live entry. Killed entries are skipped on both sides. Distances of 0.001 or
        // less are ignored, so co-located entries do not yield zero spacing.
        int ns = shotsV.size();
        if (ns <= 1) return 0.0f;

        int maxnn = 100;    // max number of values to average
        int m = 0;          // the number


        float space = 0.0f;

        // loop shots
        for (int i = 0; i < ns; i++) {
            GeomUniqueData s1 = shotsV.get(i);
            if (s1.kill == 1) continue;

            float dd = Float.POSITIVE_INFINITY;
            for (int j = 0; j < ns; j++) {
                if (i == j) continue;
                GeomUniqueData s2 = shotsV.get(j);
                if (s2.kill == 1) continue;

                float d = (float) Math.sqrt((s1.x - s2.x) * (s1.x - s2.x) + (s1.y - s2.y) * (s1.y - s2.y));
                if (d < dd && d > 0.001f) dd = d;
            }

            if (dd == Float.POSITIVE_INFINITY) continue;

            space += dd;

            if (++m >= maxnn) break;
        }

        if (m > 0) space = space / m;

        return space;

    }

    /**
     * Get spacings of shots, receivers and minimum spacing
     * Fill doc.headerData
     *
     * @param shotsV        shot ids
     * @param receiversV    receiver ids
     * @param minimumOffset minimum offset
     * @param maximumOffset maximum offset
     */
    public void saveHeaderData(ArrayList<GeomUniqueData> shotsV,
                               ArrayList<GeomUniqueData> receiversV,
                               float minimumOffset, float maximumOffset,
                               float minimumX, float maximumX,
                               float minimumY, float maximumY,
                               float minimumZ, float maximumZ) throws Exception {
        int ns = shotsV.size();
        int nr = receiversV.size();
        // The offset interval comes from receiver spacing, rounded to whole units above 1 and to
        // hundredths otherwise: 12.6 gives 13, 0.123 gives 0.12.
        float dOffset = getSpacing(receiversV);
        if (dOffset > 1.0f) {
            dOffset = Math.round(dOffset);
        } else {
            dOffset = Math.round(dOffset * 100.0f) / 100.0f;
        }
        // These are the parameters, not the fields. The range is widened by half an interval and
        // truncated toward zero: offsets 5 to 1000 with interval 25 give -7 and 1012, so nOffset =
        // (int)(1019 / 25) + 1 = 41.
        minimumOffset = (int) (minimumOffset - dOffset / 2.0f);
        maximumOffset = (int) (maximumOffset + dOffset / 2.0f);

        int nOffset = (int) ((maximumOffset - minimumOffset) / dOffset) + 1;

        doc.headerData.nShots = ns;
        doc.headerData.nReceivers = nr;
        doc.headerData.nOffsets = nOffset;
        doc.headerData.shotSpacing = Math.round(getSpacing(shotsV));
        doc.headerData.receiverSpacing = Math.round(getSpacing(receiversV));
        doc.headerData.offsetInterval = dOffset;
        doc.headerData.minimumOffset = minimumOffset;
        doc.headerData.maximumOffset = maximumOffset;
        doc.headerData.minimumX = minimumX;
        doc.headerData.maximumX = maximumX;
        doc.headerData.minimumY = minimumY;
        doc.headerData.maximumY = maximumY;
        doc.headerData.minimumZ = minimumZ;
        doc.headerData.maximumZ = maximumZ;
        doc.headerData.minimumXX = 0.0f;
        doc.headerData.maximumXX = 0.0f;
        doc.headerData.minimumYY = 0.0f;
        doc.headerData.maximumYY = 0.0f;

        doc.headerData.save(doc.databaseFile);
    }

    private void setUniqueData(ArrayList<GeomUniqueData> shotsV,
                               ArrayList<GeomUniqueData> receiversV)
            throws Exception {

        // shot array
        int ns = shotsV.size();
        // The maps give each ID's index in the arrays; a repeated ID maps to its last index.
        GeomUniqueData[] shotData = new GeomUniqueData[ns];
        HashMap<Integer, Integer> shotMap = new HashMap<Integer, Integer>(100);
        for (int i = 0; i < ns; i++) {
            shotData[i] = shotsV.get(i);
            shotMap.put(shotData[i].id, i);
        }

        // receiver array
        int nr = receiversV.size();
        GeomUniqueData[] recData = new GeomUniqueData[nr];
        HashMap<Integer, Integer> receiverMap = new HashMap<Integer, Integer>(100);
        for (int i = 0; i < nr; i++) {
            recData[i] = receiversV.get(i);
            receiverMap.put(recData[i].id, i);
        }

        // copy kill flag from old data
        copyKillFlag(shotData, doc.shotData);

        // copy data to doc
        doc.shotData = shotData;
        // Kill flags were copied just before, while doc.shotData still held the previous array.
        doc.receiverData = recData;
        doc.shotMap = shotMap;
        doc.receiverMap = receiverMap;

    }

    /**
     * Copy kill flags from an old shot data
     *
     * @param newShotData new shot data
     * @param oldShotData old shot data
     */
    private void copyKillFlag(GeomUniqueData[] newShotData, GeomUniqueData[] oldShotData) {
        // Null on the first build. Shots are matched by position, not by lookup. A flag carries
        // over only where the same index holds the same non-negative ID, so an inserted or dropped
        // shot loses flags from there on. Negative IDs keep kill 1 from the scan.
        if (oldShotData == null) return;

        int n = Math.min(newShotData.length, oldShotData.length);

        for (int i = 0; i < n; i++) {

            // take only if same ids
            if (newShotData[i].id == oldShotData[i].id
                    && newShotData[i].id >= 0) {
                newShotData[i].kill = oldShotData[i].kill;
            }
        }

    }

}
