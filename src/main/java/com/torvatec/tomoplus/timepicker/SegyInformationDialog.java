/*
 * Builds a non-modal Swing dialog that summarises a shot and receiver geometry: counts, estimated
 * spacing, coordinate, elevation and depth ranges, ID uniqueness and positivity, and, for survey
 * type 2, whether shots and receivers run in order along X or Y. Each constructor stores the
 * caller's lists, trace file and settings in fields, then calls a gather method (showInformation
 * or showInformation2) that computes the statistics and hands them to a matching dataShow method.
 * That method rounds the numbers and adds labels to the content pane before the constructor packs
 * and centres the window. The uniqueness checks run synchronously inside the constructor, report
 * progress through the StatusListener and print the first offending record to standard error. The
 * receiver check rereads the trace file from its start into the shared buffer, so the file pointer
 * is moved.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;

import java.awt.Color;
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
import javax.swing.JPanel;

public class SegyInformationDialog extends JDialog {
    
    /**
     * Shots in the order whose trace records checkReceiverUnique expects to find in the trace
     * file; the order checks also compare neighbours in this order. showInformation reads element
     * 0, so the list must not be empty there.
     */
    private ArrayList<Shot> shotsV;
    /**
     * Receiver stations; the coordinate table in checkReceiverUnique and the order checks read
     * from it, and showInformation reads its first and last entries, so it must not be empty
     * there.
     */
    private ArrayList<Receiver> receiverV;
    /**
     * Scratch space shared with the caller; it must hold at least 28 bytes times the largest
     * per-shot trace count, because one shot's records are read into it at a time.
     */
    private byte[] traceBuffer;    // each trace 28 bytes
    /**
     * Read sequentially from offset 0 by checkReceiverUnique, which leaves the file pointer after
     * the last shot's records.
     */
    private RandomAccessFile traceFile;
    /**
     * Only displayed; it is not recomputed from the shots.
     */
    private int totalNumberOfTraces;
    
    /**
     * Size of the reusable Trace array; it must be at least the trace count of any single shot, or
     * checkReceiverUnique indexes past the array.
     */
    private int numberOfTracesPerBatch;
    
    /**
     * Displayed as the receiver interval after rounding; unlike the shot interval it is taken as
     * given.
     */
    private float receiverSpacing;
    /**
     * Coordinate tolerance for checkTraces: a trace whose receiver X or Y differs from the station
     * table by more than this makes the receiver ID count as nonunique.
     */
    private float dr;
    
    /**
     * Only the value 2 adds the sequence-order section; the second constructor leaves it at 0.
     */
    private int segy2d3dType;
    
    /**
     * Offset statistics are only displayed, and only when nOffset is above zero; the second
     * constructor leaves them all at zero.
     */
    private int nOffset;
    private int nOffsetMin, nOffsetMax;    
    private float dOffset;
    private float minOffset, maxOffset; 
    /**
     * 1 shows meter, 2 shows feet, and any other value shows unknown.
     */
    private int mUnit;
    
    /**
     * Receives progress fractions and messages during the uniqueness checks; both constructors
     * need it to be non-null.
     */
    private StatusListener statusListener;
            
    /**
     * Full-report constructor: stores all inputs, builds the labels through showInformation, sizes
     * the window with pack and centres it. The uniqueness checks, which scan every shot pair and
     * the whole trace file, run here on the calling thread before the dialog appears.
     */
    public SegyInformationDialog(Frame frame, int segy2d3dType, ArrayList<Shot> shotsV, ArrayList<Receiver> receiverV, byte[] traceBuffer,
                                 RandomAccessFile traceFile, int totalNumberOfTraces, int numberOfTracesPerBatch, 
                                 float receiverSpacing, float dr, 
                                 int nOffset, int nOffsetMin, int nOffsetMax, float dOffset, float minOffset, float maxOffset,
                                 int mUnit, StatusListener statusListener) {
        // Non-modal, so the owner frame stays usable while this dialog is open.
        super(frame, false);
        
        setTitle("SEGY Information");        
        
        this.segy2d3dType = segy2d3dType;  
        
        this.shotsV = shotsV;
        this.receiverV = receiverV;
        this.traceBuffer = traceBuffer;
        this.traceFile = traceFile;
        this.totalNumberOfTraces = totalNumberOfTraces;
        this.numberOfTracesPerBatch = numberOfTracesPerBatch;
        
        this.receiverSpacing = receiverSpacing;
        this.dr = dr;
        
        this.nOffset = nOffset;
        this.nOffsetMin = nOffsetMin;
        this.nOffsetMax = nOffsetMax;
        this.dOffset = dOffset;
        this.minOffset = minOffset;
        this.maxOffset = maxOffset; 
        this.mUnit = mUnit;
        
        this.statusListener = statusListener;

        // Must run before pack, because pack sizes the window from the labels showInformation
        // adds.
        showInformation();        
        pack();
        
        WindowUtil.showCentered(this);
        
        // Closing from the title bar hides and disposes the dialog, releasing its native
        // resources, the same as the Close button.
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        };
        addWindowListener(l);
    } 
    
    /**
     * Geometry-only constructor: the same flow without survey type, offsets or order checks; the
     * content comes from showInformation2.
     */
    public SegyInformationDialog(Frame frame, ArrayList<Shot> shotsV, ArrayList<Receiver> receiverV, byte[] traceBuffer,
                                 RandomAccessFile traceFile, int totalNumberOfTraces, int numberOfTracesPerBatch, 
                                 float receiverSpacing, float dr, int mUnit, StatusListener statusListener) {
        super(frame, false);
        
        setTitle("Geometry Information");        
        
        this.shotsV = shotsV;
        this.receiverV = receiverV;
        this.traceBuffer = traceBuffer;
        this.traceFile = traceFile;
        this.totalNumberOfTraces = totalNumberOfTraces;
        this.numberOfTracesPerBatch = numberOfTracesPerBatch;
        
        this.receiverSpacing = receiverSpacing;
        this.dr = dr;
        
        this.mUnit = mUnit;
        
        this.statusListener = statusListener;

        // Content is built first so that pack has labels to measure.
        showInformation2();        
        pack();
        
        WindowUtil.showCentered(this);
        
        WindowListener l = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        };
        addWindowListener(l);
    }     
    
    // 1 -> x; 2 -> y
    private boolean shotInOrderXY(int type) {
        int shotCount = shotsV.size();
        // Fewer than three shots cannot form a triple and are reported as not in order.
        if (shotCount < 3)
            return false;
        
        for (int i = 1; i < shotCount - 1; i++) {
            Shot s1 = shotsV.get(i-1);
            Shot s2 = shotsV.get(i);
            Shot s3 = shotsV.get(i+1);
            
            if (type == 1) {
                if (!((s1.x < s2.x && s2.x < s3.x) || (s1.x > s2.x && s2.x > s3.x)))
                    return false;                 
            }
            else {
                if (!((s1.y < s2.y && s2.y < s3.y) || (s1.y > s2.y && s2.y > s3.y)))
                    return false;                 
            }
        }
        
        return true;
    }
    
    // 1 -> x; 2 -> y
    private boolean receiverInOrderXY(int type) {
        int receiverCount = receiverV.size();
        if (receiverCount < 3)
            return false;
        
        for (int i = 1; i < receiverCount - 1; i++) {
            Receiver s1 = receiverV.get(i-1);
            Receiver s2 = receiverV.get(i);
            Receiver s3 = receiverV.get(i+1);
            
            if (type == 1) {
                if (!((s1.x < s2.x && s2.x < s3.x) || (s1.x > s2.x && s2.x > s3.x)))
                    return false;              
            }
            else {
                if (!((s1.y < s2.y && s2.y < s3.y) || (s1.y > s2.y && s2.y > s3.y)))
                    return false;              
            }
        }
        
        return true;
    }    
    
    /**
     * Compares every pair of shots by shotID, which is quadratic in the shot count, and stops at
     * the first duplicate pair.
     */
    private boolean checkShotUnique() {
        statusListener.statusUpdate(0.0f, "Checking Unique Shot Ids ...");
        
        int ns = shotsV.size();
        // An empty list counts as unique.
        if (ns < 1)
            return true;
        
        // Progress is reported about every hundredth shot. Example: 250 shots give nStep 3; iStep
        // starts at 1, so updates fire at i = 2, 5, 8, ... with fraction (i+1)/250.
        int nStep = ns / 100 + 1;        
        int iStep = 1;
        
        for (int i = 0; i < ns; i++) {
            if (iStep == nStep) {
                statusListener.statusUpdate((1.0f + i) / ns);
                iStep = 0;
            }
            iStep++;
            
            Shot s1 = shotsV.get(i);
            
            for (int j = i + 1; j < ns; j++) {
                Shot s2 = shotsV.get(j);
                
                if (s1.shotID == s2.shotID) {
                    // start is zero-based, so 1 is added to print a one-based trace number.
                    int k1 = s1.start + 1;
                    int k2 = s2.start + 1;
                    System.err.println("Nonunique shot:    trace "
                            + k1 + "  shotID " +  s1.shotID + "  x " + s1.x + "  y " + s1.y
                            + "    trace " + k2 + "  shotID " +  s2.shotID + "  x " + s2.x + "  y " + s2.y);

                    // Only the first duplicate pair found is printed.
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Returns 0 when every trace's receiver coordinates match its station and no shot repeats a
     * receiver. It returns 1 at the first coordinate mismatch, where scanning stops; 2 when some
     * shot repeats a receiver ID but no mismatch is found anywhere; and -1 if reading or checking
     * throws. Shots are processed in list order, each reading its own block of 28-byte records.
     */
    private int checkReceiverUnique() {
        statusListener.statusUpdate(0.0f, "Checking Unique Receiver IDs ...");

        // Station lookup by ID; if two receivers share an id, the later one in the list replaces
        // the earlier one.
        HashMap<Integer, Receiver> receiverTable = new HashMap<>(100);
        
        int nr = receiverV.size();
        for (int i = 0; i < nr; i++) {
            Receiver r = receiverV.get(i);
            receiverTable.put(r.id, r);
        }
        
        // One Trace object per slot is created once and overwritten for every shot, instead of
        // allocating one per trace.
        Trace[] traces = new Trace[numberOfTracesPerBatch];
        for (int i = 0; i < numberOfTracesPerBatch; i++)
            traces[i] = new Trace();
        
        boolean hasRepeat = false;
        
        try {
            // Rewinds so reading starts at the first record; the loop then expects each shot's
            // traces to lie contiguously in shotsV order, with getTraceCount records per shot.
            traceFile.seek(0);
        
            int ns = shotsV.size();
            // The same one-percent progress step as checkShotUnique, but istep starts at 0, so the
            // first update comes one shot later.
            int nstep = ns/100 + 1;
            int istep = 0;
        
            for (int is = 0; is < ns; is++) {
                if (istep == nstep) {
                    statusListener.statusUpdate((1.0f + is) / ns);
                    istep = 0;
                }
                istep++;

                Shot s = shotsV.get(is);
                int nt = s.getTraceCount();
            
                // Reads this shot's records as one block into the shared buffer.
                traceFile.read(traceBuffer, 0, 28 * nt);
            
                for (int it = 0; it < nt; it++) {
                    // Record layout used here: an int at 0, stored plus one as seqNum; shotID at
                    // 4; receiver ID at 8; receiver X float at 12; receiver Y float at 16. Bytes
                    // 20 to 27 are not read.
                    int p = it * 28;
                
                    traces[it].seqNum = ByteUtil.getInt(traceBuffer, p+0) + 1;
                    traces[it].shotID = ByteUtil.getInt(traceBuffer, p+4);               
                    traces[it].recID = ByteUtil.getInt(traceBuffer, p+8);
                    traces[it].recX = ByteUtil.getFloat(traceBuffer, p+12);
                    traces[it].recY = ByteUtil.getFloat(traceBuffer, p+16);
                }
                
                // A coordinate mismatch ends the scan at once with code 1.
                if (!checkTraces(receiverTable, traces, nt))
                    return 1;
                
                // Once a repeat has been found, the per-shot sort is skipped for the remaining
                // shots, which still get the coordinate check.
                if (!hasRepeat) {
                    if (!checkTraceOfShot(traces, nt))
                        hasRepeat = true;
                }
            }           
        }
        catch (Exception e) {
            // Any failure lands here and is reported as -1, including the exception from a
            // receiver ID that is absent from the table.
            e.printStackTrace();
            return -1;
        }
        
        // A repeat reports 2 only when the whole file passed the coordinate check.
        if (hasRepeat)
            return 2;
        return 0;
    }
    
    /**
     * Checks each trace of one shot against the station table; a difference above dr in X or Y
     * means one receiver ID carries different positions. Example with dr 0.5: table X 100.0 with
     * trace X 100.3 passes, while trace X 100.6 fails. A recID not in the table makes r null, and
     * the exception that follows is caught in checkReceiverUnique.
     */
    private boolean checkTraces(HashMap<Integer, Receiver> receiverTable, Trace[] traces, int nt) {
        for (int i = 0; i < nt; i++) {
            Trace t = traces[i];
            Receiver r = receiverTable.get(t.recID);
            if (Math.abs(t.recX - r.x) > dr || Math.abs(t.recY - r.y) > dr) {
                // seqNum is already one-based from the reader.
                int k1 = t.seqNum;
                
                System.err.println("Nonunique receiver:    trace "
                        + k1 + "  receiverID " +  t.recID + "  x " + t.recX + "  y " + t.recY
                        + "    x " + r.x + "  y " + r.y);                
                              
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Detects a receiver ID used twice within one shot by sorting the first nt traces on recID and
     * comparing neighbours. The sort reorders the shared Trace array in place, which does not
     * matter because the array is refilled for the next shot.
     */
    private boolean checkTraceOfShot(Trace[] traces, int nt) {
        quicksortData(traces, 0, nt-1);
        
        for (int i = 1; i < nt; i++) {
            Trace t1 = traces[i-1];
            Trace t2 = traces[i];
            
            // After sorting, equal IDs are adjacent, so one linear pass finds any repeat.
            if (t1.recID == t2.recID) {
                int k1 = t1.seqNum;
                int k2 = t2.seqNum;
                System.err.println("Duplicate traces:    trace "
                        + k1 + "  receiverID " +  t1.recID + "  x " + t1.recX + "  y " + t1.recY
                        + "    trace " + k2 + "  receiverID " +  t2.recID + "  x " + t2.recX + "  y " + t2.recY);                
                
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * In-place quicksort on recID with inclusive bounds, using the middle element's value as pivot
     * and two indices that scan toward each other. Example recIDs 5, 3, 5, 1: pivot 3; the first
     * pass swaps 5 and 1, giving 1, 3, 5, 5, and ends with i 2 and j 0, so only the range 2..3 is
     * recursed. The two 5s end up adjacent.
     */
    private void quicksortData(Trace[] traces, int lo, int hi) {
        int i = lo;
        int j = hi;
        // The pivot is copied as a value, so swapping the element that held it does not change it.
        int x = traces[(lo + hi) / 2].recID;

        do {
            while (traces[i].recID < x) 
                i++;
            while (traces[j].recID > x)
                j--;
                
            // Elements equal to the pivot stop both scans and are swapped, so runs of identical
            // IDs are still split and both indices keep moving.
            if (i <= j) {
                Trace temp = traces[i];
                traces[i] = traces[j];
                traces[j] = temp;   
                 
                i++;
                j--;
            }
        }
        while (i <= j);

        // Recurses only into ranges of two or more elements.
        if (lo < j)
            quicksortData(traces, lo, j);            
        if (i < hi)
            quicksortData(traces, i, hi);            
    }    
    
    /**
     * Estimates the shot interval as the mean nearest-neighbour distance among at most the first
     * 100 shots. Example: shots at X 0, 10 and 30 on one line have nearest distances 10, 10 and
     * 20, so the result is 40/3, displayed as 13.3.
     */
    private float getShotSpacing() {
        int ns = shotsV.size();
        // Zero or one shot has no neighbour, so the estimate is 0.
        if (ns <= 1)
            return 0.0f;
        
        // Caps the quadratic pairwise search at 100 shots.
        ns = Math.min(100, ns);
        
        float space = 0.0f;
        
        for (int i = 0; i < ns; i++) {
            Shot s1 = shotsV.get(i);
            
            float dd = Float.POSITIVE_INFINITY;
            
            for (int j = 0; j < ns; j++) {
                if (i != j) {
                    Shot s2 = shotsV.get(j);
                    float d = (float)Math.sqrt((s1.x-s2.x)*(s1.x-s2.x)+(s1.y-s2.y)*(s1.y-s2.y));
                    // Distances of 0.0001 or less are skipped so that coincident shots do not pull
                    // the estimate to zero; if a shot has no distinct shot in the sample, dd stays
                    // infinite and so does the mean.
                    if (d < dd && d > 0.0001f)
                        dd = d;
                }
            }
            
            space += dd;
        }
        
        space /= ns;
        
        return space;
    }
    
    /**
     * Gathers the full report: first and last IDs and coordinates, estimated shot interval, both
     * uniqueness checks, the four order checks, and min/max of coordinates, elevation, depth and
     * traces per shot. It then passes everything to dataShow. Element 0 of both lists is read
     * directly.
     */
    private void showInformation() {
        int numShots = shotsV.size();
        int firstShotID = shotsV.get(0).shotID;
        int lastShotID = shotsV.get(numShots-1).shotID;      
        float sx1 = shotsV.get(0).x;
        float sx2 = shotsV.get(numShots-1).x;
        float sy1 = shotsV.get(0).y;
        float sy2 = shotsV.get(numShots-1).y;
        float shotSpacing = getShotSpacing();
        boolean isShotIDunique = checkShotUnique();
        boolean isShotInOrderX = shotInOrderXY(1);
        boolean isShotInOrderY = shotInOrderXY(2);
        
        // The bounds start at the extremes so the first shot sets both; maxTraceShot starts at 0,
        // which any shot with at least one trace exceeds.
        int minTraceShot = Integer.MAX_VALUE;
        int maxTraceShot = 0;
        
        float sxMin = Float.POSITIVE_INFINITY;
        float syMin = Float.POSITIVE_INFINITY;
        float szMin = Float.POSITIVE_INFINITY;
        float sdMin = Float.POSITIVE_INFINITY;
        float sxMax = Float.NEGATIVE_INFINITY;
        float syMax = Float.NEGATIVE_INFINITY;
        float szMax = Float.NEGATIVE_INFINITY;
        float sdMax = Float.NEGATIVE_INFINITY;
        
        boolean isShotIDPositive = true;
        
        for (int i = 0; i < numShots; i++) {
            Shot s = shotsV.get(i);
            
            if (s.shotID <= 0)
                isShotIDPositive = false;
            
            if (sxMin > s.x) sxMin = s.x;
            if (sxMax < s.x) sxMax = s.x;
            
            if (syMin > s.y) syMin = s.y;
            if (syMax < s.y) syMax = s.y;
            
            if (szMin > s.z) szMin = s.z;
            if (szMax < s.z) szMax = s.z;
            
            if (sdMin > s.depth) sdMin = s.depth;
            if (sdMax < s.depth) sdMax = s.depth;
            
            // start and end are inclusive trace indices, so a shot spanning traces 10 to 57 has
            // 48.
            int m = s.end - s.start + 1;
            
            if (minTraceShot > m) minTraceShot = m;
            if (maxTraceShot < m) maxTraceShot = m;
        }        
        
        // The sign is flipped after the search, so the displayed pair is the negated minimum
        // followed by the negated maximum: z values from 5 to 20 show as -5.0 to -20.0.
        szMin *= -1;
        szMax *= -1;
        
        int numReceivers = receiverV.size();
        int firstReceiverID = receiverV.get(0).id;
        int lastReceiverID = receiverV.get(numReceivers-1).id;
        float rx1 = receiverV.get(0).x;
        float rx2 = receiverV.get(numReceivers-1).x;
        float ry1 = receiverV.get(0).y;
        float ry2 = receiverV.get(numReceivers-1).y;
        // Reads the whole trace file; checkReceiverUnique defines the returned codes.
        int isReceiverIDunique = checkReceiverUnique();
        boolean isReceiverInOrderX = receiverInOrderXY(1);
        boolean isReceiverInOrderY = receiverInOrderXY(2);
        
        float rxMin = Float.POSITIVE_INFINITY;
        float ryMin = Float.POSITIVE_INFINITY;
        float rzMin = Float.POSITIVE_INFINITY;
        float rxMax = Float.NEGATIVE_INFINITY;
        float ryMax = Float.NEGATIVE_INFINITY;
        float rzMax = Float.NEGATIVE_INFINITY;
        
        boolean isReceiverIDPositive = true;
        
        for (int i = 0; i < numReceivers; i++) {
            Receiver s = receiverV.get(i);
            
            if (s.id <= 0)
                isReceiverIDPositive = false;
            
            if (rxMin > s.x) rxMin = s.x;
            if (rxMax < s.x) rxMax = s.x;
            
            if (ryMin > s.y)ryMin = s.y;
            if (ryMax < s.y) ryMax = s.y;
            
            if (rzMin > s.z) rzMin = s.z;
            if (rzMax < s.z) rzMax = s.z;
        }
        
        // The same sign flip as for shot elevation.
        rzMin *= -1;
        rzMax *= -1;
        
        // Clears the progress message left by the checks.
        statusListener.statusUpdate(0.0f, " ");
        
        dataShow(numShots, shotSpacing, minTraceShot, maxTraceShot,
                    firstShotID, lastShotID, sx1, sy1, sx2, sy2, 
                    sxMin, sxMax, syMin, syMax, szMin, szMax, sdMin, sdMax,            
                    numReceivers, receiverSpacing, firstReceiverID, lastReceiverID, rx1, ry1, rx2, ry2,
                    rxMin, rxMax, ryMin, ryMax, rzMin, rzMax, 
                    totalNumberOfTraces, isShotIDunique, isReceiverIDunique,
                    isShotInOrderX, isShotInOrderY, isReceiverInOrderX, isReceiverInOrderY,
                    isShotIDPositive, isReceiverIDPositive, 
                    nOffset, dOffset, minOffset, maxOffset, nOffsetMin, nOffsetMax);                  
    }
    
    /**
     * Rounds every coordinate and spacing to one decimal, then adds one label per line in a fixed
     * order: shot block, receiver block, optional offsets, optional order section, trace count and
     * unit, ID checks, and a Close button. The trailing spaces in the label texts pad their width.
     */
    private void dataShow(int numShots, float shotSpacing, int minTraceShot, int maxTraceShot,
                            int firstShotID, int lastShotID, float sx1, float sy1, float sx2, float sy2, 
                            float sxMin, float sxMax, float syMin, float syMax, float szMin, float szMax, float sdMin, float sdMax,            
                            int numReceivers, float receiverSpacing, int firstReceiverID, int lastReceiverID, float rx1, float ry1, float rx2, float ry2,
                            float rxMin, float rxMax, float ryMin, float ryMax, float rzMin, float rzMax, 
                            int numTraces, boolean isShotIDunique, int isReceiverIDunique,
                            boolean isShotInOrderX, boolean isShotInOrderY, boolean isReceiverInOrderX, boolean isReceiverInOrderY,   
                            boolean isShotIDPositive, boolean isReceiverIDPositive,
                            int nOffset, float dOffset, float minOffset, float maxOffset, int nOffsetMin, int nOffsetMax) {
        // Rounding to tenths: 12.345 times 10 is 123.45, which rounds to 123, and dividing by 10
        // gives 12.3. The offset values are shown unrounded.
        shotSpacing = Math.round(shotSpacing*10)/10.0f;
        receiverSpacing = Math.round(receiverSpacing*10)/10.0f;
        sx1 = Math.round(sx1*10)/10.0f;
        sx2 = Math.round(sx2*10)/10.0f;
        sy1 = Math.round(sy1*10)/10.0f;
        sy2 = Math.round(sy2*10)/10.0f;
        sxMin = Math.round(sxMin*10)/10.0f;       
        sxMax = Math.round(sxMax*10)/10.0f;
        syMin = Math.round(syMin*10)/10.0f;
        syMax = Math.round(syMax*10)/10.0f;
        szMin = Math.round(szMin*10)/10.0f;
        szMax = Math.round(szMax*10)/10.0f;
        sdMin = Math.round(sdMin*10)/10.0f;
        sdMax = Math.round(sdMax*10)/10.0f;
        
        rx1 = Math.round(rx1*10)/10.0f;
        rx2 = Math.round(rx2*10)/10.0f;
        ry1 = Math.round(ry1*10)/10.0f;
        ry2 = Math.round(ry2*10)/10.0f;
        
        rxMin = Math.round(rxMin*10)/10.0f;
        rxMax = Math.round(rxMax*10)/10.0f;
        ryMin = Math.round(ryMin*10)/10.0f;
        ryMax = Math.round(ryMax*10)/10.0f;
        rzMin = Math.round(rzMin*10)/10.0f;
        rzMax = Math.round(rzMax*10)/10.0f;
                
        // BoxLayout along Y stacks the components top to bottom in the order they are added.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        
        getContentPane().add(new JLabel(" "));
        getContentPane().add(new JLabel("Total Number of Shots:    " + numShots + "      "));
        getContentPane().add(new JLabel("First Shot ID:    " + firstShotID + "      "));         
        getContentPane().add(new JLabel("Last Shot ID:    " + lastShotID + "      "));       
        getContentPane().add(new JLabel("Estimated Shot Interval:    " + shotSpacing + "      "));
        getContentPane().add(new JLabel("Minimum Channels per Shot:    " + minTraceShot + "      "));
        getContentPane().add(new JLabel("Maximum Channels per Shot:    " + maxTraceShot + "      "));
        getContentPane().add(new JLabel("Shot X Coordinate Range:    " + sxMin + "  to  " + sxMax + "      "));
        getContentPane().add(new JLabel("Shot Y Coordinate Range:    " + syMin + "  to  " + syMax + "      "));
        getContentPane().add(new JLabel("Shot Elevation Range:    " + szMin + "  to  " + szMax + "      "));
        getContentPane().add(new JLabel("Shot Depth Range:    " + sdMin + "  to  " + sdMax + "      "));
        
        getContentPane().add(new JLabel(" "));
        getContentPane().add(new JLabel("Total Number of Receiver Stations:    " + numReceivers + "      "));
        getContentPane().add(new JLabel("First Receiver ID:    " + firstReceiverID + "      "));        
        getContentPane().add(new JLabel("Last Receiver ID:    " + lastReceiverID + "      "));
        
        getContentPane().add(new JLabel("Estimated Receiver Interval:    " + receiverSpacing + "      "));
        getContentPane().add(new JLabel("Receiver X Coordinate Range:    " + rxMin + "  to  " + rxMax + "      "));
        getContentPane().add(new JLabel("Receiver Y Coordinate Range:    " + ryMin + "  to  " + ryMax + "      "));
        getContentPane().add(new JLabel("Receiver Elevation Range:    " + rzMin + "  to  " + rzMax + "      "));
        
        getContentPane().add(new JLabel(" "));
        // The offset block appears only when nOffset is above zero, which needs the first
        // constructor.
        if (nOffset > 0) {
            getContentPane().add(new JLabel("Number of Offsets:    " + nOffset + "      "));
            getContentPane().add(new JLabel("Offset Interval:    " + dOffset + "      "));
            getContentPane().add(new JLabel("Offset Range:    " + minOffset + "  to  " + maxOffset + "      "));
            getContentPane().add(new JLabel("Minimum Channels per Offset:    " + nOffsetMin + "      "));
            getContentPane().add(new JLabel("Maximum Channels per Offset:    " + nOffsetMax + "      "));   
            getContentPane().add(new JLabel(" "));
        }

        // Order diagnostics appear only for survey type 2; darker blue marks the informational
        // warnings.
        if (segy2d3dType == 2) {
            if (!isShotInOrderX && !isShotInOrderY) {
                JLabel label = new JLabel("Shot sequence is not in order      ");
                label.setForeground(Color.blue.darker());
                getContentPane().add(label);
            }
        
            else {                
                if (isShotInOrderX) {
                    // Direction comes from the rounded first and last shot X; if they round to the
                    // same value, neither direction label is added.
                    if (sx2 > sx1)
                        getContentPane().add(new JLabel("Shot sequence order from minimum X to maximum X      "));
                    else if (sx2 < sx1)
                        getContentPane().add(new JLabel("Shot sequence order from maximum X to minimum X      "));
                }
                else {
                    JLabel label = new JLabel("Shot sequence has no order in X      ");
                    label.setForeground(Color.blue.darker());
                    getContentPane().add(label);    
                }
            
                if (isShotInOrderY) {
                   if (sy2 > sy1)
                        getContentPane().add(new JLabel("Shot sequence order from minimum Y to maximum Y      "));
                    else if (sy2 < sy1)
                        getContentPane().add(new JLabel("Shot sequence order from maximum Y to minimum Y      ")); 
                }
                else {
                    JLabel label = new JLabel("Shot sequence has no order in Y      ");
                    label.setForeground(Color.blue.darker());
                    getContentPane().add(label);    
                }        
            }            
        
            // The receiver block mirrors the shot block, with direction taken from the rounded
            // first and last receiver coordinates.
            if (!isReceiverInOrderX && !isReceiverInOrderY) {
                JLabel label = new JLabel("Receiver sequence is not in order      ");
                label.setForeground(Color.blue.darker());
                getContentPane().add(label);
            }
        
            else {                
                if (isReceiverInOrderX) {
                    if (rx2 > rx1) 
                        getContentPane().add(new JLabel("Receiver sequence order from minimum X to maximum X      "));
                    else if (rx2 < rx1)              
                        getContentPane().add(new JLabel("Receiver sequence order from maximum X to minimum X      "));
                }
                else {
                    JLabel label = new JLabel("Receiver sequence has no order in X      ");
                    label.setForeground(Color.blue.darker());
                    getContentPane().add(label);
                }
            
                if (isReceiverInOrderY) {
                   if (ry2 > ry1)
                        getContentPane().add(new JLabel("Receiver sequence order from minimum Y to maximum Y      "));
                    else if (ry2 < ry1)   
                        getContentPane().add(new JLabel("Receiver sequence order from maximum Y to minimum Y      "));
                }
                else {
                    JLabel label = new JLabel("Receiver sequence has no order in Y      ");
                    label.setForeground(Color.blue.darker());
                    getContentPane().add(label);
                }        
            }                     
        
            // When both sequences are monotonic in X, opposite first-to-last directions are
            // flagged; the Y block below does the same.
            if (isShotInOrderX && isReceiverInOrderX) {
                if ((sx2 > sx1 && rx2 < rx1) || (sx2 < sx1 && rx2 > rx1)) {
                    JLabel label = new JLabel("In X, Shot and Receiver sequences are in different direction      ");
                    label.setForeground(Color.blue.darker());
                    getContentPane().add(label);
                }
            }
        
            if (isShotInOrderY && isReceiverInOrderY) {
                if ((sy2 > sy1 && ry2 < ry1) || (sy2 < sy1 && ry2 > ry1)) {
                    JLabel label = new JLabel("In Y, Shot and Receiver sequences are in different direction      ");
                    label.setForeground(Color.blue.darker());
                    getContentPane().add(label);    
                }
            }
        
            // Flags shots that are ordered only along X while receivers are ordered only along Y.
            if (isShotInOrderX && !isReceiverInOrderX && !isShotInOrderY && isReceiverInOrderY) {
                JLabel label = new JLabel("Shot and Receiver sequences are not in order      ");
                label.setForeground(Color.blue.darker());
                getContentPane().add(label);
            }
            getContentPane().add(new JLabel(" "));            
        }
        
        getContentPane().add(new JLabel("Total Number of Traces:    " + numTraces + "      "));
        getContentPane().add(new JLabel(" "));         
        if (mUnit == 1)
            getContentPane().add(new JLabel("Measurement System:    meter"));
        else if (mUnit == 2)
            getContentPane().add(new JLabel("Measurement System:    feet"));
        else
            getContentPane().add(new JLabel("Measurement System:    unknown"));
        getContentPane().add(new JLabel(" "));        
        
        // Red marks a failed ID check; plain blue marks a receiver repeated within a shot.
        if (isShotIDunique)
            getContentPane().add(new JLabel("Shot ID :  Unique"));
        else {
            JLabel label = new JLabel("Shot ID :  Nonunique");
            label.setForeground(Color.red);
            getContentPane().add(label);
        }
            
        // Code -1 from a failed read matches none of these branches, so no receiver uniqueness
        // line is shown.
        if (isReceiverIDunique == 0)
            getContentPane().add(new JLabel("Receiver ID :  Unique"));
        else if (isReceiverIDunique == 1) {
            JLabel label = new JLabel("Receiver ID :  Nonunique");
            label.setForeground(Color.red);
            getContentPane().add(label);    
        }
        else if (isReceiverIDunique == 2) {
            JLabel label = new JLabel("Receiver ID :  Repeat in Shot");
            label.setForeground(Color.blue);
            getContentPane().add(label);
        }

        getContentPane().add(new JLabel(" "));        
        
        if (isShotIDPositive)
            getContentPane().add(new JLabel("Shot ID :  Positive"));
        else {
            JLabel label = new JLabel("Shot ID :  NonPositive");
            label.setForeground(Color.red);
            getContentPane().add(label);
        }
        
        if (isReceiverIDPositive)
            getContentPane().add(new JLabel("Receiver ID :  Positive"));
        else {
            JLabel label = new JLabel("Receiver ID :  NonPositive");
            label.setForeground(Color.red);
            getContentPane().add(label);
        }
                                                            
        getContentPane().add(new JLabel(" "));        
        
        // The Close button hides and disposes the dialog, the same as the window-closing handler.
        JButton button = new JButton("Close");
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(button);
        getContentPane().add(buttonPanel);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        button.addActionListener( l );
    }
    
    /**
     * Shorter gather for the geometry constructor: the same shot and receiver ranges and both
     * uniqueness checks, but no first or last IDs, no order tests and no offsets. Element 0 is not
     * read here, so empty lists do not fail at that point.
     */
    private void showInformation2() {
        int numShots = shotsV.size();
        float shotSpacing = getShotSpacing();
        boolean isShotIDunique = checkShotUnique();        
        
        int minTraceShot = Integer.MAX_VALUE;
        int maxTraceShot = 0;
        
        float sxMin = Float.POSITIVE_INFINITY;
        float syMin = Float.POSITIVE_INFINITY;
        float szMin = Float.POSITIVE_INFINITY;
        float sdMin = Float.POSITIVE_INFINITY;
        float sxMax = Float.NEGATIVE_INFINITY;
        float syMax = Float.NEGATIVE_INFINITY;
        float szMax = Float.NEGATIVE_INFINITY;
        float sdMax = Float.NEGATIVE_INFINITY;
        
        boolean isShotIDPositive = true;
        
        for (int i = 0; i < numShots; i++) {
            Shot s = shotsV.get(i);
            
            if (s.shotID <= 0)
                isShotIDPositive = false;
            
            if (sxMin > s.x) sxMin = s.x;
            if (sxMax < s.x) sxMax = s.x;
            
            if (syMin > s.y) syMin = s.y;
            if (syMax < s.y) syMax = s.y;
            
            if (szMin > s.z) szMin = s.z;
            if (szMax < s.z) szMax = s.z;
            
            if (sdMin > s.depth) sdMin = s.depth;
            if (sdMax < s.depth) sdMax = s.depth;
            
            // Inclusive indices, as in showInformation.
            int m = s.end - s.start + 1;
            
            if (minTraceShot > m) minTraceShot = m;
            if (maxTraceShot < m) maxTraceShot = m;
        }        
        
        // The same sign flip as in showInformation.
        szMin *= -1;
        szMax *= -1;
        
        int numReceivers = receiverV.size();

        // Still reads the full trace file, so the same buffer and batch-size requirements apply.
        int isReceiverIDunique = checkReceiverUnique();
       
        float rxMin = Float.POSITIVE_INFINITY;
        float ryMin = Float.POSITIVE_INFINITY;
        float rzMin = Float.POSITIVE_INFINITY;
        float rxMax = Float.NEGATIVE_INFINITY;
        float ryMax = Float.NEGATIVE_INFINITY;
        float rzMax = Float.NEGATIVE_INFINITY;
        
        boolean isReceiverIDPositive = true;
        
        for (int i = 0; i < numReceivers; i++) {
            Receiver s = receiverV.get(i);
            
            if (s.id <= 0)
                isReceiverIDPositive = false;
            
            if (rxMin > s.x) rxMin = s.x;
            if (rxMax < s.x) rxMax = s.x;
            
            if (ryMin > s.y)ryMin = s.y;
            if (ryMax < s.y) ryMax = s.y;
            
            if (rzMin > s.z) rzMin = s.z;
            if (rzMax < s.z) rzMax = s.z;
        }
        
        // The same sign flip for receiver elevation.
        rzMin *= -1;
        rzMax *= -1;
        
        statusListener.statusUpdate(0.0f, " ");
        
        dataShow2(numShots, shotSpacing, minTraceShot, maxTraceShot,
                    sxMin, sxMax, syMin, syMax, szMin, szMax, numReceivers, receiverSpacing, 
                    rxMin, rxMax, ryMin, ryMax, rzMin, rzMax, 
                    totalNumberOfTraces, 
                    isShotIDunique, isReceiverIDunique,
                    isShotIDPositive, isReceiverIDPositive); 
    }
    
    /**
     * Builds the same labels as dataShow without the first and last IDs, offset, depth and order
     * lines; two blank labels come before the Close button.
     */
    private void dataShow2(int numShots, float shotSpacing, int minTraceShot, int maxTraceShot,
                            float sxMin, float sxMax, float syMin, float syMax, float szMin, float szMax, int numReceivers, float receiverSpacing, 
                            float rxMin, float rxMax, float ryMin, float ryMax, float rzMin, float rzMax, 
                            int numTraces, boolean isShotIDunique, int isReceiverIDunique,
                            boolean isShotIDPositive, boolean isReceiverIDPositive) {      
        // The same one-decimal rounding as dataShow.
        shotSpacing = Math.round(shotSpacing*10)/10.0f;
        receiverSpacing = Math.round(receiverSpacing*10)/10.0f;
        sxMin = Math.round(sxMin*10)/10.0f;
        sxMax = Math.round(sxMax*10)/10.0f;
        syMin = Math.round(syMin*10)/10.0f;
        syMax = Math.round(syMax*10)/10.0f;
        szMin = Math.round(szMin*10)/10.0f;
        szMax = Math.round(szMax*10)/10.0f;
        
        rxMin = Math.round(rxMin*10)/10.0f;
        rxMax = Math.round(rxMax*10)/10.0f;
        ryMin = Math.round(ryMin*10)/10.0f;
        ryMax = Math.round(ryMax*10)/10.0f;
        rzMin = Math.round(rzMin*10)/10.0f;
        rzMax = Math.round(rzMax*10)/10.0f;
                
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        
        getContentPane().add(new JLabel(" "));
        getContentPane().add(new JLabel("Total Number of Shots:    " + numShots + "      "));        
        getContentPane().add(new JLabel("Estimated Shot Interval:    " + shotSpacing + "      "));
        getContentPane().add(new JLabel("Minimum Channels per Shot:    " + minTraceShot + "      "));
        getContentPane().add(new JLabel("Maximum Channels per Shot:    " + maxTraceShot + "      "));
        getContentPane().add(new JLabel("Shot X Coordinate Range:    " + sxMin + "  to  " + sxMax + "      "));
        getContentPane().add(new JLabel("Shot Y Coordinate Range:    " + syMin + "  to  " + syMax + "      "));
        getContentPane().add(new JLabel("Shot Elevation Range:    " + szMin + "  to  " + szMax + "      "));
        
        getContentPane().add(new JLabel(" "));
        getContentPane().add(new JLabel("Total Number of Receivers:    " + numReceivers + "      "));        
        getContentPane().add(new JLabel("Estimated Receiver Interval:    " + receiverSpacing + "      "));
        getContentPane().add(new JLabel("Receiver X Coordinate Range:    " + rxMin + "  to  " + rxMax + "      "));
        getContentPane().add(new JLabel("Receiver Y Coordinate Range:    " + ryMin + "  to  " + ryMax + "      "));
        getContentPane().add(new JLabel("Receiver Elevation Range:    " + rzMin + "  to  " + rzMax + "      "));
        
        getContentPane().add(new JLabel(" "));
        getContentPane().add(new JLabel("Total Number of Traces:    " + numTraces + "      "));
        getContentPane().add(new JLabel(" "));         
        if (mUnit == 1)
            getContentPane().add(new JLabel("Measurement System:    meter"));
        else if (mUnit == 2)
            getContentPane().add(new JLabel("Measurement System:    feet"));
        else
            getContentPane().add(new JLabel("Measurement System:    unknown"));
        getContentPane().add(new JLabel(" "));        
        
        if (isShotIDunique)
            getContentPane().add(new JLabel("Shot ID :  Unique"));
        else {
            JLabel label = new JLabel("Shot ID :  Nonunique");
            label.setForeground(Color.red);
            getContentPane().add(label);
        }
            
        // Code -1 again adds no receiver uniqueness line.
        if (isReceiverIDunique == 0)
            getContentPane().add(new JLabel("Receiver ID :  Unique"));
        else if (isReceiverIDunique == 1) {
            JLabel label = new JLabel("Receiver ID :  Nonunique");
            label.setForeground(Color.red);
            getContentPane().add(label);    
        }
        else if (isReceiverIDunique == 2) {
            JLabel label = new JLabel("Receiver ID :  Repeat in Shot");
            label.setForeground(Color.blue);
            getContentPane().add(label);
        }

        getContentPane().add(new JLabel(" "));        
        
        if (isShotIDPositive)
            getContentPane().add(new JLabel("Shot ID :  Positive"));
        else {
            JLabel label = new JLabel("Shot ID :  NonPositive");
            label.setForeground(Color.red);
            getContentPane().add(label);
        }
        
        if (isReceiverIDPositive)
            getContentPane().add(new JLabel("Receiver ID :  Positive"));
        else {
            JLabel label = new JLabel("Receiver ID :  NonPositive");
            label.setForeground(Color.red);
            getContentPane().add(label);
        }
                                                            
        getContentPane().add(new JLabel(" ")); 
        getContentPane().add(new JLabel(" "));         
        
        // The Close button hides and disposes the dialog.
        JButton button = new JButton("Close");
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(button);
        getContentPane().add(buttonPanel);
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };
        button.addActionListener(l);
    }
}
