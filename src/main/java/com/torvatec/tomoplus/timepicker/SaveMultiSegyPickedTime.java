/*
 * Writes a binary traveltime file from the picks of several projects on a background thread,
 * optionally followed by a second file holding every trace. run waits until the application is
 * idle, then calls exportPicks once or twice. On failure it deletes both outputs and shows the
 * error; on success it fires "TimePick_tt" and releases its references through dispose.
 * exportPicks reads each project's .shot, .shotd and .trace files, appending one block per shot,
 * and when shotOK finds a repeated shot ID, mergeShot rewrites the file with one block per ID. The
 * 8-byte header with shot count and unit code is filled in last.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SaveMultiSegyPickedTime extends Thread {

    private JDialog frame;
    private TimePickerView view;
    private String outFileName;
    private JButton applyButton;
    private boolean isAllData;
    /**
     * Copied as-is into the second int of the output header.
     */
    private int iunit;
    private StatusBar statusBar;

    public SaveMultiSegyPickedTime(JDialog frame, TimePickerView view, String fileName, boolean isAllData, int iunit, JButton applyButton,
            StatusBar statusBar) {
        this.frame = frame;
        this.view = view;
        this.outFileName = fileName;
        this.isAllData = isAllData;
        this.iunit = iunit;
        this.applyButton = applyButton;
        this.statusBar = statusBar;
    }

    @Override
    public void run() {
        // wait until the application is no longer busy
        while (view.app.isBusy()) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            // Stops quietly if the references were cleared while waiting.
            if (view == null || view.app == null) {
                return;
            }
        }
        // Picked traces go to outFileName; with isAllData the same routine also writes all traces,
        // picked or not, to the file named by FileNameManager.
        try {

            statusBar.setText("Writing 3D Traveltime File ...");
            exportPicks(outFileName, false, null, null);
            if (isAllData) {
                statusBar.setText("Writing Geometry File ...");
                String allFileName = FileNameManager.getFileName("_all.3dttb");
                exportPicks(allFileName, true, null, null);
            }

        }
        catch (Exception e) {
            // Partial output is deleted so a failed export leaves no half-written file behind.
            File file = new File(outFileName);
            if (file.exists()) {
                file.delete();
            }
            if (isAllData) {
                String allFileName = FileNameManager.getFileName("_all.3dttb");
                file = new File(allFileName);
                if (file.exists()) {
                    file.delete();
                }
            }
            e.printStackTrace();
            String msg = "Failure to Export Time File. \n" + e.getMessage();
            JOptionPane.showMessageDialog(frame, msg, "Error", JOptionPane.ERROR_MESSAGE);
            statusBar.setProgressValue(0);
            statusBar.setText("");
            applyButton.setEnabled(true);
            dispose();
            return;
        }

        // Skips the UI updates when dispose has already cleared the references.
        if (view != null && view.app != null && statusBar != null) {
            statusBar.setText("");
            statusBar.setProgressValue(0);
            applyButton.setEnabled(true);
            view.app.firePropertyChange(true, "TimePick_tt");
            String msg = "Exporting 3D Time File has been completed.";
            JOptionPane.showMessageDialog(frame, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
            dispose();
        }
    }

    /**
     * Drops the UI references once finished; run checks for null before using them.
     */
    private void dispose() {
        view = null;
        applyButton = null;
        statusBar = null;
    }

    /**
     * Output layout: 8 header bytes, then per shot a 28-byte header (int id, double x, double y,
     * float z) followed by one 28-byte record per kept trace (int receiver id, double x, double y,
     * float z, float time). Non-null error arrays correct each time through the document before it
     * is written. A shot with no kept traces gets no block.
     */
    public void exportPicks(String fileName, boolean allData, float[] errorShotTime, float[] errorReceiverTime) throws Exception {
        ArrayList<ShotData> uniqShot = new ArrayList<ShotData>();
        TreeMap<Integer, UniqueData> uniqReceiver = new TreeMap<Integer, UniqueData>();
        long numTrace = 0;
        int maxReceiverPerShot = 0;
        float minTime = Float.POSITIVE_INFINITY;
        float maxTime = Float.NEGATIVE_INFINITY;
        float minOffset = 0;
        float maxOffset = 0;
        // Starts with room for 1000 trace records, plus one 28-byte shot header in bytebuf; both
        // grow per project as needed.
        byte[] bytebuf = new byte[28028];
        byte[] tracebuf = new byte[28000];
        File file;
        file = new File(fileName);

        if (file.exists()) {
            file.delete();
        }
        RandomAccessFile outFile = new RandomAccessFile(fileName, "rw");
        try {
        outFile.write(bytebuf, 0, 8); // place holders for nshot and iunit

        int startS = 0;
        int startR = 0;
        ArrayList<String> multiProjects = view.app.multiProjects;
        int nf = multiProjects.size();
        for (int i = 0; i < nf; i++) {
            statusBar.setProgressValue((1.0f + i) / nf);
            String projectName = multiProjects.get(i);
            int dotIndex = projectName.lastIndexOf('.');
            // Companion files share the project path up to its last dot, so the project name must
            // contain a dot.
            String shotFileName = projectName.substring(0, dotIndex) + ".shot";
            String shotdFileName = projectName.substring(0, dotIndex) + ".shotd";
            String traceFileName = projectName.substring(0, dotIndex) + ".trace";

            Shot shots[] = getShots(shotFileName, shotdFileName);
            RandomAccessFile traceFile = new RandomAccessFile(traceFileName, "r");
            int ns = shots.length;
            int max = getMaxReceiverOfShot(shots, ns);
            // Grown with 100 spare records so that slightly larger shots in later projects need no
            // new allocation.
            if (tracebuf.length < max * 28) {
                tracebuf = new byte[(max + 100) * 28];
            }
            if (bytebuf.length < max * 28 + 28) {
                bytebuf = new byte[(max + 100) * 28 + 28];
            }
            // Offset that turns this project's shot index into a global index for the error
            // arrays.
            if (errorShotTime != null) {
                startS = view.app.getShotStartNumber(i);
            }
            for (int is = 0; is < ns; is++) {
                Shot shot = shots[is];

                int nTraces = shot.getTraceCount();
                int nPickCount = 0;
                // A shot's trace records are contiguous in the .trace file, beginning at record
                // number shot.start.
                traceFile.seek((long) shot.start * 28);
                traceFile.read(tracebuf, 0, nTraces * 28);
                // In all-data mode every trace counts; otherwise only times from 0 up to under 20
                // count, and that count is stored back into the shot.
                if (allData) {
                    nPickCount = nTraces;
                }
                else {
                    for (int k = 0; k < nTraces; k++) {
                        int p = k * 28;
                        float time = ByteUtil.getFloat(tracebuf, p + 24);
                        if (time >= 0 && time < 20) {
                            nPickCount++;
                        }
                    }
                    shot.pickCount = nPickCount;
                }
                if (nPickCount == 0) {
                    continue;
                }

                numTrace += nPickCount;
                if (maxReceiverPerShot < nPickCount) {
                    maxReceiverPerShot = nPickCount;
                }

                ByteUtil.putInt(shot.shotID, bytebuf, 0);
                ByteUtil.putInt(nPickCount, bytebuf, 4);
                ByteUtil.putDouble(shot.x, bytebuf, 8);
                ByteUtil.putDouble(shot.y, bytebuf, 16);
                ByteUtil.putFloat(shot.z, bytebuf, 24);

                // Records where this shot's block begins so mergeShot can copy it later.
                long pf = outFile.getFilePointer();
                uniqShot.add(new ShotData(shot.shotID, shot.x, shot.y, shot.z, shot.depth, nPickCount, pf));
                int it = 0;
                for (int j = 0; j < nTraces; j++) {
                    int p = j * 28;
                    float time = ByteUtil.getFloat(tracebuf, p + 24);
                    if (!allData && !(time >= 0 && time < 20)) {
                        continue;
                    }
                    // errorCurve exist
                    int iss;
                    int irr;
                    // Receiver index is the receiver's sequence within its project plus the
                    // receivers of earlier projects, giving indices that are global across
                    // projects.
                    if (errorShotTime != null || errorReceiverTime != null) {
                        iss = is + startS;
                        irr = 0;
                        if (errorReceiverTime != null) {
                            irr = ByteUtil.getInt(tracebuf, p + 8);
                            irr = view.app.getReceiverSequenceFromID(i, irr) + startR;
                        }
                        time = view.doc.getCorrectionTime(errorShotTime, errorReceiverTime, time, iss, irr);
                    }
                    int recID = ByteUtil.getInt(tracebuf, p + 8);
                    float recX = ByteUtil.getFloat(tracebuf, p + 12);
                    float recY = ByteUtil.getFloat(tracebuf, p + 16);
                    float recZ = ByteUtil.getFloat(tracebuf, p + 20);
                    // Slot it follows the 28-byte shot header; it counts kept traces only, so the
                    // records are packed without gaps.
                    int pp = it * 28 + 28;
                    ByteUtil.putInt(recID, bytebuf, pp + 0);
                    ByteUtil.putDouble(recX, bytebuf, pp + 4);
                    ByteUtil.putDouble(recY, bytebuf, pp + 12);
                    ByteUtil.putFloat(recZ, bytebuf, pp + 20);
                    ByteUtil.putFloat(time, bytebuf, pp + 24);
                    if (minTime > time) {
                        minTime = time;
                    }
                    if (maxTime < time) {
                        maxTime = time;
                    }
                    // Horizontal offset only, from the shot and receiver x and y.
                    float d = (float) Math.sqrt((shot.x - recX) * (shot.x - recX) + (shot.y - recY) * (shot.y - recY));
                    if (maxOffset < d) {
                        maxOffset = d;
                    }
                    if (!uniqReceiver.containsKey(recID)) {
                        uniqReceiver.put(recID, new UniqueData(recID, recX, recY, recZ));
                    }
                    it++;
                }
                // Header and records go out in one write of (nPickCount + 1) * 28 bytes.
                outFile.write(bytebuf, 0, nPickCount * 28 + 28);
            }
            traceFile.close();
            // startR advances only when receiver corrections are requested.
            if (errorReceiverTime != null) {
                Receiver[] receivers = view.app.multiReceivers.get(i);
                startR += receivers.length;
            }
        }
        // merge duplicate shots:

        if (!shotOK(uniqShot)) {
            // mergeShot closes the current handle and replaces the file, so it is reopened and
            // positioned at its end.
            statusBar.setText("Merging Shots ...");
            mergeShot(fileName, outFile, uniqShot, bytebuf);
            // open again
            outFile = new RandomAccessFile(fileName, "rw");
            long pf = outFile.length();
            outFile.seek(pf);
        }
        statusBar.setText("Saving Unique Shot and Receiver ...");
        int numShot = uniqShot.size();

        // Rounds to two decimals, e.g. 123.456 becomes 123.46.
        minOffset = Math.round(minOffset * 100) / 100.0f;
        maxOffset = Math.round(maxOffset * 100) / 100.0f;
        // The header is written only now, after merging has fixed the final shot count.
        outFile.seek(0);
        outFile.writeInt(numShot);
        outFile.writeInt(iunit);

        } finally {
            outFile.close();
        }
        uniqShot.clear();
        uniqReceiver.clear();
    }

    /**
     * Reads the .shot file: an int count, four floats skipped, then that many Shot records. An
     * optional .shotd file supplies depths: a skipped int, an int count, then an int and a float
     * depth per shot in the same order; its count must not exceed the .shot count.
     */
    private Shot[] getShots(String shotFileName, String shotdFileName) throws Exception {
        File file = new File(shotFileName);
        if (!file.exists()) {
            String msg = "Shot file \"" + file.getPath() + "\" not found.";
            throw new Exception(msg);
        }
        if (!file.canRead()) {
            throw new Exception("Shot file can not read");
        }
        RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
        Shot shots[];
        int shotCount;
        try {
        shotCount = shotFile.readInt();
        shots = new Shot[shotCount];
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();
        for (int i = 0; i < shotCount; i++) {
            shots[i] = new Shot(shotFile);
        }
        } finally {
            shotFile.close();
        }
        file = new File(shotdFileName);
        if (file.exists()) {
            RandomAccessFile shotdFile = new RandomAccessFile(file, "r");
            try {
            shotdFile.readInt();
            shotCount = shotdFile.readInt();
            for (int i = 0; i < shotCount; i++) {
                Shot s = shots[i];
                shotdFile.readInt();
                s.depth = shotdFile.readFloat();
            }
            } finally {
                shotdFile.close();
            }
        }
        return shots;
    }

    /**
     * Each trace range start..end is inclusive, so start 10 and end 19 mean 10 traces.
     */
    private int getMaxReceiverOfShot(Shot[] shots, int ns) {
        int m = 0;
        for (int i = 0; i < ns; i++) {
            Shot s = shots[i];
            int k = s.end - s.start + 1;
            if (m < k) {
                m = k;
            }
        }
        return m;
    }

    /**
     * Compares every pair of IDs; returns true only when no ID repeats.
     */
    private boolean shotOK(ArrayList<ShotData> uniqShot) {
        int size = uniqShot.size();
        for (int i = 0; i < size; i++) {
            ShotData s1 = uniqShot.get(i);
            for (int j = i + 1; j < size; j++) {
                ShotData s2 = uniqShot.get(j);
                if (s1.id == s2.id) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies blocks to a temporary file in list order. Each first occurrence of an ID is followed
     * by the trace records of every later block with that ID, whose counts are set to 0 and which
     * are then removed from the list. The merged header keeps the first block's coordinates and
     * gets the summed count at offset 4, e.g. ID 7 with 5 and 3 traces becomes one block of 8. The
     * original file is then replaced by the temporary one.
     */
    private void mergeShot(String fileName, RandomAccessFile outFile, ArrayList<ShotData> uniqShot, byte[] bytebuf) throws Exception {
        String tmpFileName = fileName + "tmp";
        RandomAccessFile writer = new RandomAccessFile(tmpFileName, "rw");
        writer.write(bytebuf, 0, 8);
        int ns = uniqShot.size();

        // for show status bar:
        int nstep = ns / 100 + 1;
        int istep = 0;
        for (int is = 0; is < ns; is++) {
            if (istep >= nstep) {
                statusBar.setProgressValue((1.0f + is) / ns);
                istep = 0;
            }
            istep++;
            ShotData s = uniqShot.get(is);
            if (s.n == 0) {
                continue;
            }
            outFile.seek(s.pf);
            outFile.read(bytebuf, 0, s.n * 28 + 28);
            long pf = writer.getFilePointer();
            writer.write(bytebuf, 0, s.n * 28 + 28);
            int nr = s.n;

            for (int js = is + 1; js < ns; js++) {
                ShotData s2 = uniqShot.get(js);
                if (s.id == s2.id) {
                    // Skips the duplicate's 28-byte shot header and copies only its trace records.
                    outFile.seek(s2.pf + 28);
                    outFile.read(bytebuf, 0, s2.n * 28);
                    writer.write(bytebuf, 0, s2.n * 28);
                    nr += s2.n;
                    s2.n = 0;
                }
            }
            if (nr != s.n) {
                long pf2 = writer.getFilePointer();
                s.n = nr;
                writer.seek(pf + 4);
                writer.writeInt(nr);
                writer.seek(pf2);
            }
        }
        outFile.close();
        writer.close();
        // Walks backwards so removing an entry does not shift the entries still to be visited.
        for (int is = ns - 1; is >= 0; is--) {
            ShotData s = uniqShot.get(is);
            if (s.n == 0) {
                uniqShot.remove(is);
            }
        }
        File file1 = new File(fileName);
        file1.delete();
        File file2 = new File(tmpFileName);
        file2.renameTo(file1);
    }

    /**
     * Describes one written shot block: n is its number of trace records and pf the file offset of
     * its header.
     */
    private class ShotData {

        int id;
        float x, y, z;
        float d;
        int n;
        long pf;

        public ShotData(int id, float x, float y, float z, float d, int n, long pf) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.d = d;
            this.n = n;
            this.pf = pf;
        }
    }

    /**
     * Position of one receiver, keyed by receiver ID in the export map.
     */
    private class UniqueData {

        int id;
        float x, y, z;

        public UniqueData(int id, float x, float y, float z) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
