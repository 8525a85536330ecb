/*
 * Builds a read-only summary dialog for a list of project files. For each project path it reads
 * binary shot, shot-depth and receiver tables, sorts all shot records by shot ID, and derives
 * counts, nearest-neighbour spacing, coordinate ranges and channels per shot. It runs two
 * consistency checks: shot IDs reused with different coordinates, and trace receivers that
 * disagree with the receiver table or repeat within a shot. The second check reads each shot's
 * records from a per-project trace file. All of this runs in a constructor before the dialog is
 * packed and shown. The work shares the shot list, receiver list and receiver map as fields, and
 * reports progress to whichever of the owner dialog or status listener was supplied.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MultiSegyInformationDialog extends JDialog{
    /**
     * Set only by the first constructor and null otherwise; every progress call checks it for null
     * before use.
     */
    private BuildMultiSegyDialog parent;
    /**
     * Set only by the second constructor and null with the builder-dialog owner; each helper
     * reports to whichever of the two targets is non-null.
     */
    private StatusListener statusListener;
    /**
     * Project paths; position k (0-based) is stored as k+1 on every shot and receiver read from
     * it, and checkReceiverUnique maps that number back to a path to find the trace file.
     */
    private ArrayList<String> projectList;
    /**
     * Every shot record from every project, records sharing a shot ID across files included;
     * filled in load order, then sorted by shot ID in showInformation, which the run-based helpers
     * depend on.
     */
    private ArrayList<Shot> shotsV;
    /**
     * One receiver per distinct ID, the first one seen in load order; later receivers with the
     * same ID are dropped.
     */
    private ArrayList<Receiver> receiverV;
    /**
     * The same receiver objects keyed by ID, used to find the reference coordinates for each
     * trace's receiver.
     */
    private HashMap<Integer, Receiver> receiverMap;
    /**
     * Sum of end - start + 1 over all shot records; it is only ever added to, so each instance
     * must load once.
     */
    private int totalNumberOfTraces;

    public MultiSegyInformationDialog(BuildMultiSegyDialog parent, 
        ArrayList<String> projectList) {
        // Modal owner: on success the owner's message is cleared and the owner is hidden, while on
        // failure it stays visible.
        super(parent, true);
        setTitle("SEGY Information");
        this.parent = parent;
        this.projectList = projectList;
        
        // Loading and summarising run synchronously before pack; any exception, including the
        // index error an empty shot list raises at its first get(0), becomes an error box and the
        // dialog is disposed without being shown.
        try {
            loadShotReceiver();
            showInformation();
            this.parent.clearMassage();
            this.parent.setVisible(false); 
        } catch (Exception e) {
            this.parent.clearMassage();
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent,
            "Failure to check unique IDs.\n" + e.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
            setVisible(false);
            dispose();
            return;
        }

        pack();
        WindowUtil.show(parent, this);
        // Closing through the window frame hides and disposes, the same as the OK button.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                MultiSegyInformationDialog.this.setVisible(false);
                MultiSegyInformationDialog.this.dispose();
            }
        };
        addWindowListener(l);
    }

    public MultiSegyInformationDialog(Frame frame, 
        StatusListener statusListener, ArrayList<String> projectList) {
        // Non-modal variant that reports through the status listener; the status line is reset to
        // empty on success and on failure alike.
        super(frame, false);
        setTitle("SEGY Information");
        this.statusListener = statusListener;
        this.projectList = projectList;
        
        try {
            loadShotReceiver();
            showInformation();
            statusListener.statusUpdate(0f, "");
        } catch (Exception e) {
            statusListener.statusUpdate(0f, "");
            e.printStackTrace();
            JOptionPane.showMessageDialog(frame,
            "Failure to check unique IDs.\n" + e.getMessage(), "Error",
            JOptionPane.ERROR_MESSAGE);
            setVisible(false);
            dispose();
            return;
        }

        pack();
        WindowUtil.show(frame, this);
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                MultiSegyInformationDialog.this.setVisible(false);
                MultiSegyInformationDialog.this.dispose();
            }
        };
        addWindowListener(l);
    }
            
    /**
     * Reads projects in list order, taking the .shot, .shotd and .rec files derived from each
     * path; a missing or short file throws out to the constructor. Listener progress is the
     * fraction of projects started, so the second of four reports 0.5.
     */
    private void loadShotReceiver() throws Exception {
        if (statusListener != null)
            statusListener.statusUpdate(0f, "Loading Shot and Receiver ...");
        
        shotsV = new ArrayList<Shot>();
        receiverV = new ArrayList<Receiver>();
        receiverMap = new HashMap<Integer, Receiver>();
        int n = projectList.size();
        for (int i = 0; i < n; i ++) {
            String fileName = projectList.get(i);

            if (parent != null)
                parent.statusUpdate00(i + 1, n, fileName);
            if (statusListener != null)
                statusListener.statusUpdate((float)(1 + i) / n);

            String shotFileName = FileNameManager.getFileName(fileName, ".shot");
            String shotdFileName = FileNameManager.getFileName(fileName, ".shotd");
            String receiverFileName = FileNameManager.getFileName(
                fileName, ".rec");

            setShots(shotFileName, shotdFileName, i);
            setReceivers(receiverFileName, i);
        }

        if (parent != null)
            parent.clearMassage();
        if (statusListener != null)
            statusListener.statusUpdate(0f, "");
    }

    /**
     * The shot file starts with an int count and four floats, all skipped but the count; the depth
     * file starts with one skipped int. Record k of the depth file is paired with record k of the
     * shot file, so both must list shots in the same order.
     */
    private void setShots(String shotFileName, String shotdFileName, int ii) throws Exception {
        if (parent != null)
            parent.statusUpdate(0f, "Loading Shot ...");

        // Opened before the try, so if the depth file then fails to open, the finally block still
        // closes this one.
        RandomAccessFile shotFile = new RandomAccessFile(shotFileName, "r");
        RandomAccessFile shotdFile = null;
        try {
        shotdFile = new RandomAccessFile(shotdFileName, "r");
        
        int shotCount = shotFile.readInt();
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();
        shotFile.readFloat();
        shotdFile.readInt();

        for (int i = 0; i < shotCount; i ++) {
            if (parent != null)
                parent.statusUpdate((float)(1 + i) / shotCount);

            // The Shot constructor consumes one record from the current position, so the two files
            // advance in lockstep.
            Shot s = new Shot(shotFile);
            // Each depth record is an int, skipped, followed by the depth float.
            shotdFile.readInt();
            s.depth = shotdFile.readFloat();
            s.pickCount = ii + 1;  // file index in project list
            shotsV.add(s);
            // A shot's traces are the inclusive record range start..end; start 100 and end 147
            // give 48 traces.
            totalNumberOfTraces += (s.end - s.start + 1);
        }
        } finally {
            shotFile.close();
            if (shotdFile != null)
                shotdFile.close();
        }
    }

    /**
     * Same header layout as the shot file: an int count and four skipped floats. When projects
     * share a receiver ID, the first project's coordinates become the reference for the trace
     * check and the ranges shown.
     */
    private void setReceivers(String receiverFileName, int ii) throws Exception {
        if (parent != null)
            parent.statusUpdate(0f, "Loading Receiver ...");

        RandomAccessFile receiverFile = new RandomAccessFile(receiverFileName, "r");
        try {
        int receiverCount = receiverFile.readInt();
        receiverFile.readFloat();
        receiverFile.readFloat();
        receiverFile.readFloat();
        receiverFile.readFloat();

        for (int i = 0; i < receiverCount; i ++) {
            if (parent != null)
                parent.statusUpdate((float)(1 + i) / receiverCount);

            Receiver r = new Receiver(receiverFile);
            // Repeated IDs are skipped here without comparing coordinates; a mismatch only shows
            // up later if a trace record refers to that ID.
            if (!receiverMap.containsKey(r.id)) {
                r.i = ii + 1; // file index in project list
                receiverMap.put(r.id, r);
                receiverV.add(r);
            }
        } 
        } finally {
            receiverFile.close();
        }
    }

    /**
     * Compares every pair of shot records, O(n²), and reports the first pair with equal IDs whose
     * x or y differ by more than dr. With dr 2, shots at (100, 50) and (101.5, 50) sharing an ID
     * pass, while (103, 50) fails. An empty list passes at once.
     */
    private boolean checkShotUnique(float dr) throws Exception {
        if (parent != null)
            parent.statusUpdate(0f, "Checking Unique Shot IDs ...");
        if (statusListener != null)
            statusListener.statusUpdate(0f, "Checking Unique Shot IDs ...");
        
        int ns = shotsV.size();
        if (ns < 1)
            return true;
        
        // Progress fires about once per hundredth of the list; with 250 shots nStep is 3, so the
        // bar moves every third shot.
        int nStep = ns / 100 + 1;
        int iStep = 1;
        for (int i = 0; i < ns; i ++) {
            if (iStep == nStep) {
                if (parent != null)
                    parent.statusUpdate((float)(1 + i) / ns);
                if (statusListener != null)
                    statusListener.statusUpdate((float)(1 + i) / ns);
                iStep = 0;
            }
            iStep ++;

            Shot s1 = shotsV.get(i);

            for (int j = i + 1; j < ns; j ++) {
                Shot s2 = shotsV.get(j);
                if (s1.shotID == s2.shotID) {
                    // x and y are tested separately, so the tolerance is a square of half-width
                    // dr, not a circle.
                    if (Math.abs(s1.x - s2.x) > dr || Math.abs(s1.y - s2.y) > dr) {
                        System.err.println("Nonunique shot:");
                        System.err.println("        file " + s1.pickCount + 
                        "  shotID " + s1.shotID + "  x " + s1.x + "  y " + s1.y);
                        System.err.println("        file " + s2.pickCount  +
                        "  shotID " + s2.shotID + "  x " + s2.x + "  y " + s2.y);

                        return false;
                    }
                }
            }
        }

        if (parent != null)
            parent.clearMassage();
        if (statusListener != null)
            statusListener.statusUpdate(0f, "");

        return true;
    }

    // code = 0: pass
    // code = 1: not unique
    // code = 2: repeat in shot
    private int checkReceiverUnique(float dr) throws Exception {
        // Walks the sorted shot list in runs of equal shot ID, possibly spanning several projects,
        // gathering each run's traces into one buffer and checking them together. A coordinate
        // mismatch with the receiver table returns 1 at once. A receiver repeated inside a run
        // only sets a flag, and once it is set, later runs skip the repeat search. Returns 2 if
        // any repeat was seen, else 0.
        if (parent != null)
            parent.statusUpdate(0f, "Checking Unique Receiver Ids ...");
        if (statusListener != null)
            statusListener.statusUpdate(0f, "Checking Unique Receiver IDs ...");

        int ns = shotsV.size();
        // Buffers are sized for the largest run, so appending every record of a run at offset nt
        // stays within them as long as runs are contiguous, which the earlier sort guarantees.
        int maxTraces = getMaxTraceOfShot(shotsV, ns);
        byte[] traceBuffer = new byte[28 * maxTraces];
        Trace[] traces = new Trace[maxTraces];
        for (int i = 0; i < maxTraces; i ++)
            traces[i] = new Trace();

        boolean hasRepeat = false;

        // Seeding id from the first record means that record never triggers a run check by itself.
        Shot s = shotsV.get(0);
        int id = s.shotID;
        int nt = 0;

        int nstep = ns / 100 + 1; 
        int istep = 0;
        for (int is = 0; is < ns; is ++) {
            if (istep == nstep) {
                if (parent != null)
                    parent.statusUpdate((float)(is + 1) / ns);
                if (statusListener != null)
                    statusListener.statusUpdate((float)(is + 1) / ns);
                istep = 0;
            }
            istep ++;

            s = shotsV.get(is);
            // The finished run is checked before this record's traces are read, because nt
            // restarts at 0 and the buffer is overwritten from the start.
            if (s.shotID != id) { // new shot
                // The previous record's project number is passed so the message names a file from
                // the run being checked.
                if (!checkTraces(traces, nt, dr, shotsV.get(is - 1).pickCount))
                    return 1;

                // if no repeat in shot, then check all traces
                if (!hasRepeat)
                    if (!checkTraceOfShot(traces, nt, id))
                        hasRepeat = true;

                id = s.shotID;
                nt = 0;
            } // if (s.shotID != id)

            // trace number of shot
            int n = s.end - s.start + 1;
            // The 28L literal keeps the multiplication in long, so byte offsets beyond the int
            // range do not wrap.
            long fp = s.start * 28L; // 28 bytes per trace record

            // pickCount - 1 turns the stored 1-based project number back into a list position, so
            // each record's traces come from its own project's .trace file.
            String fileName = projectList.get(s.pickCount - 1);
            String tracetFileName = FileNameManager.getFileName(fileName, ".trace");
            getTrace(tracetFileName, traces, traceBuffer, nt, n, fp);

            nt += n;
        }

        // The last run never meets an ID change inside the loop, so it is checked here; s holds
        // the last record.
        if (!checkTraces(traces, nt, dr, s.pickCount))
            return 1;

        // if no repeat in shot, then check all traces
        if (!hasRepeat)
            if (!checkTraceOfShot(traces, nt, s.shotID))
                hasRepeat = true;

        if (parent != null)
            parent.clearMassage();
        if (statusListener != null)
            statusListener.statusUpdate(0f, "");

        if (hasRepeat)
            return 2;
        else
            return 0;
    }

    /**
     * Reads n consecutive 28-byte records starting at byte fp and copies each one's receiver ID
     * (offset 8), x (offset 12) and y (offset 16) into traces[nt..nt+n-1], ignoring the other
     * bytes. The file is opened and closed once per shot record.
     */
    private void getTrace(String tracetFileName, Trace[] traces, byte[] traceBuffer, 
        int nt, int n, long fp) throws Exception {
        RandomAccessFile traceFile = new RandomAccessFile(tracetFileName, "r");
        try {
        traceFile.seek(fp);
        
        traceFile.read(traceBuffer, 0, 28 * n);
        for (int i = 0; i < n; i ++) {
            // The third record (i = 2) starts at byte 56, so its receiver ID sits at 64, x at 68
            // and y at 72.
            int p = i * 28;
            traces[nt + i].recID = ByteUtil.getInt(traceBuffer, p + 8);
            traces[nt + i].recX = ByteUtil.getFloat(traceBuffer, p + 12);
            traces[nt + i].recY = ByteUtil.getFloat(traceBuffer, p + 16);
        }
        
        } finally {
            traceFile.close();
        }
    }

    /**
     * Each trace must lie within dr on x and on y of the table entry for its receiver ID. The
     * table side of the message shows the project that receiver was first read from, and the trace
     * side shows ii.
     */
    private boolean checkTraces(Trace[] traces, int nt, float dr, int ii) {
        // all traces in shot
        for (int i = 0; i < nt; i ++) {
            Trace t = traces[i];
            Receiver r = receiverMap.get(t.recID);
            if (Math.abs(t.recX - r.x) > dr ||
                Math.abs(t.recY - r.y) > dr) {
                System.err.println("Nonunique receiver:");
                System.err.println("        file " + r.i + "  receiverID " + r.id +
                    "  x " + r.x + "  y " + r.y);
                System.err.println("        file " + ii + "  receiverID " + t.recID +
                    "  x " + t.recX + "  y " + t.recY);

                return false;
            }
        }
        return true;
    }

    /**
     * Sorts the run in place by receiver ID so any repeat lands in adjacent slots, then reports
     * the first adjacent pair. The original order is lost, which is harmless because the buffer is
     * rebuilt for each run. Printed trace numbers are 1-based positions in sorted order, so sorted
     * IDs 5, 7, 7 report traces 2 and 3.
     */
    private boolean checkTraceOfShot(Trace[] traces, int nt, int sID) {
        quicksortData(traces, 0, nt - 1);
        
        for(int i = 1; i < nt; i ++) {
            Trace t1 = traces[i - 1];
            Trace t2 = traces[i];
            if (t1.recID == t2.recID) {
                int k1 = i + 0;
                int k2 = i + 1;
                System.err.println("Duplicate traces:");
                System.err.println("        ShotID " + sID + "  receiverID " + t1.recID +
                    "  x " + t1.recX + "  y " + t1.recY + "  trace " + k1);
                System.err.println("        ShotID " + sID + "  receiverID " + t2.recID +
                    "  x " + t2.recX + "  y " + t2.recY + "  trace " + k2);

                return false;
            }
        }

        return true;
    }

    /**
     * Hoare-style quicksort on the inclusive range lo..hi by receiver ID, with the middle
     * element's ID as pivot. The inner scans stop on elements equal to the pivot. The result is
     * not stable.
     */
    private void quicksortData(Trace[] traces, int lo, int hi) {
        int i = lo;
        int j = hi;
        int x = traces[(lo + hi) / 2].recID;
        
        do {
            while(traces[i].recID < x)
                 i++;

            while(traces[j].recID > x)
                 j--;
            if(i <= j) {
                Trace temp = traces[i];
                traces[i] = traces[j];
                traces[j] = temp;
            
                i++;
                j--;
            }
        } while(i <= j);
        // Recurses on the parts left on each side once i and j have crossed.
        if(lo < j)
            quicksortData(traces, lo, j);
        if(i < hi)
            quicksortData(traces, i, hi);
    }

    /**
     * Same algorithm on the shot list by shot ID, swapping through set. Records with equal IDs end
     * up next to each other, in no fixed order within the run.
     */
    private void quicksortData(ArrayList<Shot> shotsV, int lo, int hi) {
        int i = lo;
        int j = hi;
        int x = shotsV.get((lo + hi) / 2).shotID;
        
        do {
            while(shotsV.get(i).shotID < x)
                 i++;

            while(shotsV.get(j).shotID > x)
                 j--;
            if(i <= j) {
                Shot si = shotsV.get(i);
                Shot sj = shotsV.get(j);
                shotsV.set(j, si);
                shotsV.set(i, sj);
            
                i++;
                j--;
            }
        } while(i <= j);
        if(lo < j)
            quicksortData(shotsV, lo, j);
        if(i < hi)
            quicksortData(shotsV, i, hi);
    }

    /**
     * Largest trace total over runs of equal shot ID. With IDs 3, 3, 4 and counts 10, 12, 8, run 3
     * totals 22 and run 4 totals 8, so 22 is returned. Each ID counts as one run only on a sorted
     * list.
     */
    private int getMaxTraceOfShot(ArrayList<Shot> shotsV, int ns) {
        int max = 0;

        int id = shotsV.get(0).shotID;
        int ii = 0;
        for (int i = 0; i < ns; i ++) {
            Shot s = shotsV.get(i);
            if (s.shotID != id) {
                if (max < ii)
                    max = ii;
                id = s.shotID;
                ii = s.end - s.start + 1;
            } else {
                ii += s.end - s.start + 1;
            }
        }

        // The last run is closed here because no ID change follows it.
        if (max < ii)
            max = ii;

        return max;
    }

    /**
     * Estimates spacing as the mean nearest-neighbour distance among the first 100 records, which
     * bounds the O(n²) scan. Distances of 0.0001 or less are ignored, so one shot repeated in
     * several files is not its own neighbour. Shots at x = 0, 10, 30 on a line give nearest
     * distances 10, 10 and 20, a mean of about 13.3.
     */
    private float getShotSpacing() {
        int ns = shotsV.size();
        if (ns <= 1)
            return 0f;

        // Called after sorting, so the sample is the lowest shot IDs rather than a spatial
        // selection.
        ns = Math.min(100, ns);
        
        float space = 0f;
        for (int i = 0; i < ns; i ++) {
            Shot s1 = shotsV.get(i);
            float dd = Float.POSITIVE_INFINITY;
            for (int j = 0; j < ns; j ++) {
                if (i != j) {
                    Shot s2 = shotsV.get(j);
                    float d = (float) Math.sqrt(
                        (s1.x - s2.x) * (s1.x - s2.x) +
                        (s1.y - s2.y) * (s1.y - s2.y));
                    if (d < dd && d > 0.0001f)
                        dd = d;
                 }
            }
            space += dd;
        }

        space /= (float) ns;

        return space;
    }

    /**
     * Same estimate over the first 100 receivers in load order; half of it, capped at 2, becomes
     * the coordinate tolerance for both uniqueness checks.
     */
    private float getReceiverSpacing() {
        int ns = receiverV.size();
        if (ns <= 1)
            return 0f;

        ns = Math.min(100, ns);
        
        float space = 0f;
        for (int i = 0; i < ns; i ++) {
            Receiver s1 = receiverV.get(i);
            float dd = Float.POSITIVE_INFINITY;
            for (int j = 0; j < ns; j ++) {
                if (i != j) {
                    Receiver s2 = receiverV.get(j);
                    float d = (float) Math.sqrt(
                        (s1.x - s2.x) * (s1.x - s2.x) +
                        (s1.y - s2.y) * (s1.y - s2.y));
                    if (d < dd && d > 0.0001f)
                        dd = d;
                 }
            }
            space += dd;
        }

        space /= (float) ns;

        return space;
    }

    /**
     * Counts distinct shot IDs by counting ID changes between neighbours, starting from 1, which
     * relies on the sorted list: IDs 3, 3, 4, 7 give 3.
     */
    private int getNumberShot(ArrayList<Shot> shotsV) {
        int ns = shotsV.size();

        int id = shotsV.get(0).shotID;
        int ii = 1;
        for (int i = 0; i < ns; i ++) {
            Shot s = shotsV.get(i);
            if (s.shotID != id) {
                id = s.shotID;
                ii ++;
            }
        }
        return ii;
    }

    /**
     * Returns {min, max} of the trace totals over runs of equal shot ID, built like
     * getMaxTraceOfShot; run totals 22 and 8 give {8, 22}.
     */
    private int[] getMinMaxTraceShot(ArrayList<Shot> shotsV) {
        int ns = shotsV.size();

        Shot s = shotsV.get(0);
        int id = s.shotID;
        int minTraceShot = Integer.MAX_VALUE;
        int maxTraceShot = 0;
        int ii = 0;
        for (int i = 0; i < ns; i ++) {
            s = shotsV.get(i);
            if (s.shotID != id) {
                id = s.shotID;
                if (minTraceShot > ii)
                    minTraceShot = ii;
                if (maxTraceShot < ii)
                    maxTraceShot = ii;
                ii = 0;
            }
            ii += s.end - s.start + 1;
        }

        if (minTraceShot > ii)
            minTraceShot = ii;
        if (maxTraceShot < ii)
            maxTraceShot = ii;

        int[] minmax = {minTraceShot, maxTraceShot};
        return minmax;
    }

    /**
     * Must follow loadShotReceiver. It sorts the shot list first, because the run counts, trace
     * totals and receiver check depend on that order, then gathers every statistic and hands them
     * to dataShow.
     */
    private void showInformation() throws Exception {
        // sort shots by ID
        quicksortData(shotsV, 0, shotsV.size() - 1);


        // shot
        //-----------------------------------------
        int numShots = getNumberShot(shotsV);
        float shotSpacing = getShotSpacing();
        // trace number
        int [] minmax = getMinMaxTraceShot(shotsV);
        int minTraceShot = minmax[0];
        int maxTraceShot = minmax[1];
        // shot coord
        float sxMin = Float.POSITIVE_INFINITY;
        float syMin = Float.POSITIVE_INFINITY;
        float szMin = Float.POSITIVE_INFINITY;
        float sdMin = Float.POSITIVE_INFINITY;

        float sxMax = Float.NEGATIVE_INFINITY;
        float syMax = Float.NEGATIVE_INFINITY;
        float szMax = Float.NEGATIVE_INFINITY;
        float sdMax = Float.NEGATIVE_INFINITY;

        // A single shot record with an ID of 0 or less marks the whole set as nonpositive.
        boolean isShotIDPositive = true;
        // loopping over shots
        for (int i = 0; i < shotsV.size(); i ++) {
            Shot s = shotsV.get(i);
            // id
            if (s.shotID <= 0)
                isShotIDPositive = false;
            
            //x
            if (sxMin > s.x)
                sxMin = s.x;
            if (sxMax < s.x)
                sxMax = s.x;
            
            // y
            if (syMin > s.y)
                syMin = s.y;
            if(syMax < s.y)
                syMax = s.y;

            // elevation
            if(szMin > s.z)
                szMin = s.z;
            if(szMax < s.z)
                szMax = s.z;

            // shot depth
            if(sdMin > s.depth)
                sdMin = s.depth;
            if(sdMax < s.depth)
                sdMax = s.depth;
        }
        // The sign flip follows the min/max scan, so z from 10 to 50 is shown as -10 to -50.
        szMin *= -1;
        szMax *= -1;

        // Receiver
        //-----------------------------------------
        int numReceivers = receiverV.size();
        float receiverSpacing = getReceiverSpacing();
        // receiver coord
        float rxMin = Float.POSITIVE_INFINITY;
        float ryMin = Float.POSITIVE_INFINITY;
        float rzMin = Float.POSITIVE_INFINITY;

        float rxMax = Float.NEGATIVE_INFINITY;
        float ryMax = Float.NEGATIVE_INFINITY;
        float rzMax = Float.NEGATIVE_INFINITY;

        boolean isReceiverIDPositive = true;
        // loopping over receivers
        for (int i = 0; i < numReceivers; i ++) {
            Receiver s = receiverV.get(i);
            // id
            if (s.id <= 0)
                isReceiverIDPositive = false;
            
            //x
            if (rxMin > s.x)
                rxMin = s.x;
            if (rxMax < s.x)
                rxMax = s.x;
            
            // y
            if (ryMin > s.y)
                ryMin = s.y;
            if(ryMax < s.y)
                ryMax = s.y;

            // elevation
            if(rzMin > s.z)
                rzMin = s.z;
            if(rzMax < s.z)
                rzMax = s.z;
        }
        // Receiver elevations get the same sign flip after their scan.
        rzMin *= -1;
        rzMax *= -1;

        // Trace
        int numTraces = totalNumberOfTraces;

        // other
        boolean isShotIDunique = checkShotUnique(Math.min(receiverSpacing/2, 2));
        // The tolerance is half the receiver spacing capped at 2, used by the shot check above as
        // well. Spacing 3 gives 1.5 and spacing 10 gives 2. A single receiver gives spacing 0 and
        // so tolerance 0, where any coordinate difference fails.
        int isReceiverIDunique = checkReceiverUnique(Math.min(receiverSpacing/2, 2));

        // last
        if (parent != null)
            parent.statusUpdate(0f, "");
        if (statusListener != null)
            statusListener.statusUpdate(0f, "");

        // show information
        dataShow(numShots, shotSpacing, minTraceShot, maxTraceShot, 
        sxMin, sxMax, syMin, syMax, szMin, szMax,
        numReceivers, receiverSpacing, rxMin, rxMax, ryMin, ryMax, rzMin, rzMax,
        numTraces,       
        isShotIDunique, isReceiverIDunique, isShotIDPositive, isReceiverIDPositive); 
    }

    /**
     * Rounds each float to one decimal: 12.345 becomes Math.round(123.45) = 123, then 12.3. It
     * then stacks one label per statistic vertically, with blank labels as spacers.
     */
    private void dataShow(int numShots, float shotSpacing, int minTraceShot, int maxTraceShot,
        float sxMin, float sxMax, float syMin, float syMax, float szMin, float szMax,
        int numReceivers, float receiverSpacing, 
        float rxMin, float rxMax, float ryMin, float ryMax, float rzMin, float rzMax,
        int numTraces,        
        boolean isShotIDunique, int isReceiverIDunique, 
        boolean isShotIDPositive, boolean isReceiverIDPositive) {
        shotSpacing = Math.round(shotSpacing * 10) / 10f;
        receiverSpacing = Math.round(receiverSpacing * 10) / 10f;
        sxMin = Math.round(sxMin * 10) / 10f;
        sxMax = Math.round(sxMax * 10) / 10f;
        syMin = Math.round(syMin * 10) / 10f;
        syMax = Math.round(syMax * 10) / 10f;
        szMin = Math.round(szMin * 10) / 10f;
        szMax = Math.round(szMax * 10) / 10f;
        rxMin = Math.round(rxMin * 10) / 10f;
        rxMax = Math.round(rxMax * 10) / 10f;
        ryMin = Math.round(ryMin * 10) / 10f;
        ryMax = Math.round(ryMax * 10) / 10f;
        rzMin = Math.round(rzMin * 10) / 10f;
        rzMax = Math.round(rzMax * 10) / 10f;
        
        // Labels are appended to the existing content pane, so this runs once per dialog.
        Container cp = getContentPane();
        cp.setLayout(new BoxLayout (cp, BoxLayout.Y_AXIS));
        
        cp.add(new JLabel(" "));
        cp.add(new JLabel("Total Number of Shots:    " + numShots + "      "));
        cp.add(new JLabel("Estimated Shot Interval:    " + shotSpacing + "      "));
        cp.add(new JLabel("Minimum Channels per Shot:    " + minTraceShot + "      "));
        cp.add(new JLabel("Maximum Channels per Shot:    " + maxTraceShot + "      "));
        cp.add(new JLabel("Shot X Coordinate Range:    " +
        sxMin + "  to  " + sxMax + "      "));
        cp.add(new JLabel("Shot Y Coordinate Range:    " + 
        syMin + "  to  " + syMax + "      "));
        cp.add(new JLabel("Shot Elevation Range:    " + 
        szMin + "  to  " + szMax + "      "));
        cp.add(new JLabel(" "));

        cp.add(new JLabel("Total Number of Receivers:    " + numReceivers + "      "));
        cp.add(new JLabel("Estimated Receiver Interval:    " + receiverSpacing + "      "));
        cp.add(new JLabel("Receiver X Coordinate Range:    " +
        rxMin + "  to  " + rxMax + "      "));
        cp.add(new JLabel("Receiver Y Coordinate Range:    " + 
        ryMin + "  to  " + ryMax + "      "));
        cp.add(new JLabel("Receiver Elevation Range:    " + 
        rzMin + "  to  " + rzMax + "      "));

        cp.add(new JLabel(" "));
        cp.add(new JLabel("Total Number of Traces:    " + numTraces + "      "));
        cp.add(new JLabel(" "));
        
        if (isShotIDunique)
            cp.add(new JLabel("Shot ID :  Unique"));
        else {
            JLabel label = new JLabel("Shot ID :  Nonunique");
            label.setForeground(Color.red);
            cp.add(label);
        }
        // Codes come from checkReceiverUnique: 0 plain, 1 red nonunique, 2 blue repeat-in-shot;
        // any other value adds no receiver line.
        if (isReceiverIDunique == 0)
            cp.add(new JLabel("Receiver ID :  Unique"));
        else if (isReceiverIDunique == 1) {
            JLabel label = new JLabel("Receiver ID :  Nonunique");
            label.setForeground(Color.red);
            cp.add(label);
        } else if (isReceiverIDunique == 2) {
            JLabel label = new JLabel("Receiver ID :  Repeat in Shot");
            label.setForeground(Color.blue);
            cp.add(label);
        }

        cp.add(new JLabel(" "));
        if (isShotIDPositive)
            cp.add(new JLabel("Shot ID :  Positive"));
        else {
            JLabel label = new JLabel("Shot ID :  NonPositive");
            label.setForeground(Color.red);
            cp.add(label);
        }

        if (isReceiverIDPositive)
            cp.add(new JLabel("Receiver ID :  Positive"));
        else {
            JLabel label = new JLabel("Receiver ID :  NonPositive");
            label.setForeground(Color.red);
            cp.add(label);
        }
        cp.add(new JLabel(" "));
        cp.add(new JLabel(" "));

        JButton button = new JButton("OK");
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(button);
        cp.add(buttonPanel);
        
        // OK hides and disposes the dialog, matching the close-box listener set in the
        // constructors.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MultiSegyInformationDialog.this.setVisible(false);
                MultiSegyInformationDialog.this.dispose();
            }
        }; // ActionListener
    button.addActionListener(l);
    }
}
