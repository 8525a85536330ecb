/*
 * Loads a seismic line for post-processing and keeps a cursor over its gathers so that trace
 * headers, mute picks, kill flags and two picked layer lines can be read and edited. open picks
 * one of two setups from ProcessType.fileType2. A single-gather setup builds one shot and its
 * traces in memory from SgeyFileInformation and keeps mutes in a ".mute" file. A multi-shot setup
 * reads ".shot", ".rec" and ".trace" index files beside the SEG-Y file and reads and writes trace
 * headers through traceFile. Navigation moves thShot or thReceiver and reloads traces as a shot
 * gather or a common-receiver gather, depending on commonType. Mute editing fills unset picks from
 * neighbouring complete gathers, interpolates gaps, smooths the result and writes it back;
 * addStatusListener must be called before open for progress to be shown.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.thrustLine.psdm.NewProject;
import com.torvatec.tomoplus.timepicker.stationData;
import com.torvatec.util.Point;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Listens to SgeyFileInformation, GridDoc and NewProject. The two statusUpdate methods and
 * setProgressBar pass progress on to the one registered StatusListener, and do nothing while none
 * is set.
 */
public class postpDoc extends Document implements SgeyFileInformation.Listener, GridDoc.Listener, NewProject.Listener {

    private StatusListener statusListener;
    String projectFileName;
    String segyFileName;
    String csgSegyFileName;
    private String shotFileName;
    /**
     * Opened read-only when a file is opened. In this class it is only ever closed, in dispose;
     * samples are read through segyData.
     */
    public RandomAccessFile segyFile;
    private SgeyFileInformation sgyInfo;
    public cgSegyReader segyData;
    public cgSegyReader segyDataCSG;
    private Shot[] shots;
    private Receiver[] receivers;
    private stationData[] stations;
    /**
     * Holds the trace header records of the multi-shot setup, opened read-write. Records are read
     * by global trace index with seek2/read2 and written back at each trace's seqNum with save2.
     * The file starts with an 8-byte format marker.
     */
    RandomAccessFile traceFile;
    /**
     * Holds the current gather. In the multi-shot setup its elements are the pooled maxTraces
     * objects, so the next loadTraces overwrites them in place; a caller that keeps a reference
     * sees those new values.
     */
    Trace[] traces;
    /**
     * Three separate pools, one each for the displayed gather, the search for an earlier neighbour
     * and the search for a later neighbour. The neighbour searches can therefore read records
     * without overwriting the gather being edited.
     */
    private Trace[] maxTraces;
    private Trace[] maxTraces1;
    private Trace[] maxTraces2;
    public String shotList;
    boolean staticsDirty;
    /**
     * Zero-based positions into shots and receivers. open resets the prev values to -1, and each
     * navigation call saves the old position there before moving.
     */
    public int prevThShot;
    public int thShot;
    public int prevThReceiver;
    public int thReceiver;
    /**
     * Inclusive global trace indices of the current shot. setTrace copies them from the shot's
     * start and end, even while receiver gathers are shown.
     */
    public int startIndex;
    public int endIndex;
    public GridDoc modeldoc;
    /**
     * Holds at most two Vectors of Point, the picked layer lines, once updateLayer has filled it.
     * The two are written together by saveLines.
     */
    public Vector layers;
    /**
     * 1 loads shot gathers and 2 loads common-receiver gathers. loadTraces, interpolateMuteTime
     * and the neighbour searches branch on it, and any other value leaves traces unchanged.
     */
    public int commonType = 1;

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    public void addStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Close errors are ignored so that every field still gets cleared. modeldoc is disposed before
     * it is dropped, and super.close runs last, after this document has released its own files.
     */
    public void dispose() {
        projectFileName = null;
        segyFileName = null;
        shotFileName = null;
        try {
            if (segyFile != null) {
                segyFile.close();
            }
        } catch (Exception ex) {
        }
        segyFile = null;
        try {
            if (traceFile != null) {
                traceFile.close();
            }
        } catch (Exception ex) {
        }
        traceFile = null;
        traces = null;
        segyData = null;

        shots = null;
        receivers = null;
        statusListener = null;
        if (modeldoc != null) {
            modeldoc.dispose();
        }
        modeldoc = null;
        layers = null;
        super.close();
        System.gc();
    }

    /**
     * The cursor and the cached receivers, layers and stations are reset first, so a second open
     * on the same object does not keep the previous line's state. Only fileType2 decides the
     * loader; fileType separately decides whether a velocity model is needed.
     */
    public void open(String segyFileName, Frame parent) throws Exception {
        receivers = null;
        layers = null;
        stations = null;
        commonType = 1;
        thShot = 0;
        prevThShot = -1;
        thReceiver = 0;
        prevThReceiver = -1;

        // fileType2 values 2, 3 and 4 use the shot/receiver/trace index files. Every other value,
        // including 1, treats the file as one gather.
        if (ProcessType.fileType2 == 2 || ProcessType.fileType2 == 3 || ProcessType.fileType2 == 4) {
            open_multipleShot(segyFileName);
        } else {
            open_singleShot(segyFileName);
        }

        // fileType 3 or 4 also need a velocity model. The model name is looked up from the last
        // processing base name first, and the file dialog is shown only when that gives null.
        if (ProcessType.fileType == 3 || ProcessType.fileType == 4) {
            String modelfileName = FileNameManager.getLastProcessBaseFileName("_velmod", ".mdl");
            if (modelfileName == null) {
                TomoFileDialog dlg = new TomoFileDialog(parent, "Load Model File", FileDialog.LOAD, "*.mdl");
                modelfileName = dlg.getFileName();
            }
            // Both the lookup and the dialog returned no name, so loading stops with an exception
            // and no modeldoc is created.
            if (modelfileName == null) {
                throw new Exception("No Model File");
            }
            modeldoc = new GridDoc(this);
            modeldoc.loadData(modelfileName);
        }
    }

    /**
     * Sets up a single gather from the SEG-Y file itself. The calls must run in this order:
     * readSegyInfo creates sgyInfo, setShot and setTrace1 size the shot and traces from
     * sgyInfo.nReceiver, and loadMute0 writes into those traces.
     */
    private void open_singleShot(String segyFileName) throws Exception {
        if (statusListener != null) {
            statusListener.statusUpdate(20, "reading project");
        }
        projectFileName = segyFileName;
        this.segyFileName = segyFileName;
        segyFile = new RandomAccessFile(segyFileName, "r");

        readSegyInfo();
        openSegyFile();
        setShot();
        setTrace1();
        loadMute0();

        if (statusListener != null) {
            statusListener.statusUpdate(0, "  ");
        }
    }

    /**
     * Sets up a multi-shot line from the index files named after the SEG-Y file. The index files
     * are made first if any is missing, and an old-format trace file is converted before use; the
     * receivers must be loaded before the trace pools are sized.
     */
    private void open_multipleShot(String segyFileName) throws Exception {
        if (statusListener != null) {
            statusListener.statusUpdate(0, "reading project");
        }
        projectFileName = segyFileName;
        this.segyFileName = segyFileName;
        // For example, "line1.sgy" gives "line1.shot", "line1.rec" and "line1.trace". A name with
        // no dot gives lastIndexOf -1, and substring then throws.
        int dotIndex = projectFileName.lastIndexOf(".");
        shotFileName = projectFileName.substring(0, dotIndex) + ".shot";
        String recFileName = projectFileName.substring(0, dotIndex) + ".rec";
        String traceFileName = projectFileName.substring(0, dotIndex) + ".trace";

        File f1 = new File(shotFileName);
        File f2 = new File(recFileName);
        File f3 = new File(traceFileName);

        // If any one of the three files is missing, all of them are rebuilt through NewProject
        // before any is opened.
        if ((!f1.exists()) || (!f2.exists()) || (!f3.exists())) {
            createShotTraceIndexFile();
        }

        segyFile = new RandomAccessFile(segyFileName, "r");
        openSegyFile(segyFileName);
        readShotInfo(shotFileName);
        setReceivers(recFileName);

        traceFile = new RandomAccessFile(traceFileName, "rw");
        // trace files without this format marker are converted first
        long tt = traceFile.readLong();
        if (tt != 2005012801) {
            traceFile.close();
            undateTraceFile(traceFileName);
            traceFile = new RandomAccessFile(traceFileName, "rw");
        }

        // Receiver gathers put one trace per shot into maxTraces[shot], and the receiver searches
        // index maxTraces1 and maxTraces2 by shot as well. So each pool needs at least as many
        // entries as there are shots, as well as the largest shot's trace count.
        int n = Math.max(getShotCount(), getMaxNumberTrace());
        maxTraces = new Trace[n];
        for (int i = 0; i < n; i++) {
            maxTraces[i] = new Trace();
        }
        maxTraces1 = new Trace[n];
        for (int i = 0; i < n; i++) {
            maxTraces1[i] = new Trace();
        }
        maxTraces2 = new Trace[n];
        for (int i = 0; i < n; i++) {
            maxTraces2[i] = new Trace();
        }
        // thShot is 0 here, so the first shot gather is loaded straight away.
        setTrace();
        segyDataCSG = null;
        if (statusListener != null) {
            statusListener.statusUpdate(0, " ");
        }
    }

    private void openSegyFile(String segyFileName) throws Exception {
        segyData = new cgSegyReader(segyFileName);
    }

    /**
     * The layout is an int count, then four floats that are read and discarded, then count Shot
     * records built straight from the stream. The file is closed in finally, even when a record
     * fails to read.
     */
    private void readShotInfo(String shot_file) throws Exception {
        if (statusListener != null) {
            statusListener.statusUpdate(0, "Reading Shot Information");
        }
        RandomAccessFile f = new RandomAccessFile(shot_file, "rw");
        try {
            f.seek(0);

            // A negative count makes the array allocation throw, and a count larger than the
            // records present ends in an EOF exception from the Shot constructor.
            int n = f.readInt();
            this.shots = new Shot[n];
            f.readFloat();
            f.readFloat();
            f.readFloat();
            f.readFloat();

            for (int i = 0; i < n; i++) {
                shots[i] = new Shot(f);
            }
        } finally {
            f.close();
        }
    }

    /**
     * Returns false without moving when already on the last shot. Otherwise it steps n shots and
     * clamps to the last one; for example, with 10 shots, thShot 7 and n 5, it lands on 9.
     */
    public boolean nextShot(int n) {
        if (this.thShot >= this.getShotCount() - 1) {
            return false;
        }

        prevThShot = thShot;
        // setTrace reloads traces for the new position using the current commonType, so in
        // receiver mode this call still reloads a receiver gather.
        thShot += n;
        if (thShot >= this.getShotCount()) {
            thShot = this.getShotCount() - 1;
        }
        this.setTrace();
        return true;
    }

    public boolean prevShot(int n) {
        if (thShot <= 0) {
            return false;
        }
        prevThShot = thShot;
        thShot -= n;
        if (thShot < 0) {
            thShot = 0;
        }
        this.setTrace();
        return true;
    }

    /**
     * Steps through receivers the same way nextShot steps through shots. stations is rebuilt
     * before setTrace so that both describe the same receiver position.
     */
    public boolean nextReceiver(int n) {
        if (this.thReceiver >= this.getReceiverCount() - 1) {
            return false;
        }
        prevThReceiver = thReceiver;
        thReceiver += n;
        if (thReceiver >= this.getReceiverCount()) {
            thReceiver = this.getReceiverCount() - 1;
        }
        this.setStation();
        this.setTrace();
        return true;
    }

    public boolean prevReceiver(int n) {
        if (thReceiver <= 0) {
            return false;
        }
        prevThReceiver = thReceiver;
        thReceiver -= n;
        if (thReceiver < 0) {
            thReceiver = 0;
        }
        this.setStation();
        this.setTrace();
        return true;
    }

    /**
     * Assumes the traces are grouped by receiver with one per shot. For example, 50 shots and
     * thReceiver 3 give the range 150..199 from this method and getEndTrace_commonReceiver.
     */
    public int getStartTrace_commonReceiver() {
        int ns = shots.length;
        return ns * thReceiver;
    }

    public int getEndTrace_commonReceiver() {
        int ns = shots.length;
        return ns * thReceiver + ns - 1;
    }

    /**
     * sid is a 1-based position, not a shotID; sid 1 selects shots[0]. 0, negative values or
     * values above the shot count return false and leave the cursor alone.
     */
    public boolean setShot(int sid) {
        if (0 < sid && sid <= this.getShotCount()) {
            prevThShot = thShot;
            thShot = sid - 1;
            this.setTrace();
            return true;
        } else {
            return false;
        }
    }

    public boolean setReceiver(int rid) {
        if (0 < rid && rid <= this.getReceiverCount()) {
            prevThReceiver = thReceiver;
            thReceiver = rid - 1;
            this.setStation();
            this.setTrace();
            return true;
        } else {
            return false;
        }
    }

    /**
     * is is a zero-based shot position, and it is not checked here; a value outside the shot array
     * fails in setTrace when shots[thShot] is read.
     */
    public void setTrace(int is) {
        prevThShot = thShot;
        thShot = is;
        this.setTrace();
    }

    /**
     * Reads shots[thShot] even while commonType is 2, so startIndex and endIndex always describe
     * the current shot rather than the receiver gather.
     */
    public void setTrace() {
        Shot shot = shots[this.thShot];
        startIndex = shot.start;
        endIndex = shot.end;
        loadTraces();
    }

    public int getShotCount() {
        return shots.length;
    }

    public int getReceiverCount() {
        return this.receivers.length;
    }

    public Receiver getNthReceiver(int nth) {
        return this.receivers[nth];
    }

    /**
     * A linear search on Receiver.id, not on array position. The first match is returned, and null
     * is returned when no receiver has that id.
     */
    public Receiver getReceiver(int id) {
        Receiver recv = null;

        int ns = this.getReceiverCount();
        for (int i = 0; i < ns; i++) {
            recv = receivers[i];
            if (recv.id == id) {
                return recv;
            }
        }
        return null;
    }

    /**
     * Matches only on exact float equality of x and y, so a position that differs by rounding is
     * not found. Returns null before any shots have been loaded.
     */
    public Shot getShot(float x, float y) {
        if (shots == null) {
            return null;
        }

        Shot shot = null;
        int len = shots.length;
        for (int i = 0; i < len; i++) {
            shot = shots[i];
            if (shot.x == x && shot.y == y) {
                return shot;
            }
        }
        return null;
    }

    public Shot[] getShots() {
        return shots;
    }

    public Shot getShot(int shotID) {
        Shot shot = null;

        int ns = this.getShotCount();
        for (int i = 0; i < ns; i++) {
            shot = shots[i];
            if (shot.shotID == shotID) {
                return shot;
            }
        }
        return null;
    }

    /**
     * Returns the 1-based position of the first shot whose inclusive start..end range contains
     * iTrace, or -1 when no range does.
     */
    public int getShotOfTrace(int iTrace) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i].start <= iTrace && iTrace <= shots[i].end) {
                return i + 1;
            }
        }
        return -1;
    }

    public Shot getNthShot(int nth) {
        return shots[nth];
    }

    public Shot getShot() {
        return shots[this.thShot];
    }

    public int getShotID() {
        return shots[this.thShot].shotID;
    }

    public int getTraceCount() {
        return endIndex - startIndex + 1;
    }

    /**
     * Starts from the current gather's trace count, so the result is never larger than that count
     * even if every shot is larger.
     */
    public int getMinNumberTrace() {
        int nr = this.getTraceCount();

        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            int n = shots[i].end - shots[i].start + 1;
            if (nr > n) {
                nr = n;
            }
        }
        return nr;
    }

    public int getMaxNumberTrace() {
        int nr = 0;

        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            int n = shots[i].end - shots[i].start + 1;
            if (nr < n) {
                nr = n;
            }
        }
        return nr;
    }

    public int getTotalNumberTrace() {
        int n = 0;

        int ns = shots.length;
        for (int i = 0; i < ns; i++) {
            n = n + shots[i].end - shots[i].start + 1;
        }
        return n;
    }

    public int getNumbetSamples() {
        return segyData.getMetaData().getSamplesPerTrace();
    }

    public float getSamplesInterval() {
        return (float) segyData.getMetaData().getSampleRate();
    }

    public String getSEGYFileName() {
        return segyFileName;
    }

    public String getShotFileName() {
        return shotFileName;
    }

    public int getFirstShotID() {
        return shots[0].shotID;
    }

    public int getLastShotID() {
        return shots[shots.length - 1].shotID;
    }

    /**
     * The sample interval is multiplied by the number of samples and by 1000, and the result is
     * truncated to int. For example, an interval of 0.002 with 1500 samples gives 3000.
     */
    public int getTraceLength() {
        int l = (int) (this.getSamplesInterval() * this.getNumbetSamples() * 1000);
        return l;
    }

    private void openSegyFile() throws Exception {
        segyData = new cgSegyReader(segyFileName);
    }

    /**
     * A missing file throws with its path in the message, and an unreadable file throws with no
     * message. SgeyFileInformation is then built with this document as its listener.
     */
    private void readSegyInfo() throws Exception {
        File file;
        file = new File(this.segyFileName);
        if (!file.exists()) {
            String msg = "SEGY file \"" + file.getPath() + "\" not found.";
            throw new Exception(msg);
        }

        if (!file.canRead()) {
            throw new Exception();
        }
        sgyInfo = new SgeyFileInformation(segyFileName, this);
    }

    /**
     * Indexes outside the array are clamped to the nearest end; for example, -1 reads rx[0] and
     * rx.length reads the last entry. An empty rx array still throws.
     */
    public float getRecX(int i) {
        if (i < 0) {
            i = 0;
        } else if (i >= sgyInfo.rx.length) {
            i = sgyInfo.rx.length - 1;
        }

        return sgyInfo.rx[i];
    }

    public float getRecZ(int i) {
        if (i < 0) {
            i = 0;
        } else if (i >= sgyInfo.rz.length) {
            i = sgyInfo.rz.length - 1;
        }
        return sgyInfo.rz[i];
    }

    public int getNumberTrace() {
        return sgyInfo.nReceiver;
    }

    public float getMinT() {
        return sgyInfo.minT;
    }

    public float getMaxT() {
        return sgyInfo.maxT;
    }

    public float getMinX() {
        return sgyInfo.minX;
    }

    public float getMaxX() {
        return sgyInfo.maxX;
    }

    public float getDT() {
        return sgyInfo.dt;
    }

    /**
     * The multi-shot setup has no sgyInfo, so the spacing then comes from the x distance between
     * the first two traces of the current gather.
     */
    public float getDX() {
        if (sgyInfo != null) {
            return sgyInfo.dx;
        }
        return receiverInterval();
    }

    public int getNumSamples() {
        return sgyInfo.nSamples;
    }

    public int getUnit() {
        if (sgyInfo == null) {
            return 0;
        }
        return sgyInfo.iUnit;
    }

    public float getAmin() {
        return sgyInfo.amin;
    }

    public float getAmax() {
        return sgyInfo.amax;
    }

    /**
     * Counts pairs of equal shotIDs, not distinct repeated IDs; three shots that share one ID give
     * 3 pairs. Both loops stop as soon as the count reaches 100.
     */
    public String getShotUnique() {
        int nUnique = 0;
        String msg = " ";
        int ns = shots.length;
        for (int i1 = 1; i1 <= ns; i1++) {
            Shot s1 = shots[i1 - 1];
            for (int i2 = i1 + 1; i2 <= ns; i2++) {
                Shot s2 = shots[i2 - 1];
                // Each unordered pair is compared once, because i2 always starts after i1.
                if (s1.shotID == s2.shotID) {
                    nUnique++;
                    if (nUnique >= 100) {
                        break;
                    }
                }
            }
            if (nUnique >= 100) {
                break;
            }
        }

        // The count stops at exactly 100, so this branch prints "More than 100". When there are no
        // duplicates the method returns a single space, not an empty string.
        if (nUnique >= 100) {
            msg = "More than " + nUnique + " Shot IDs are not unique \n";
        } else if (nUnique > 0) {
            msg = "" + nUnique + " Shot ID(s) are not unique \n";
        }
        return msg;
    }

    /**
     * Returns {minX, maxX, minZ, maxZ}. With no shots the infinities are returned as they were
     * set, so callers have to expect non-finite bounds.
     */
    public float[] getShotRange() {
        float[] v = new float[4];
        v[0] = Float.POSITIVE_INFINITY;
        v[1] = Float.NEGATIVE_INFINITY;
        v[2] = Float.POSITIVE_INFINITY;
        v[3] = Float.NEGATIVE_INFINITY;

        Shot s;
        for (int i = 0; i < shots.length; i++) {
            s = shots[i];
            if (v[0] > s.x) {
                v[0] = s.x;
            }
            if (v[1] < s.x) {
                v[1] = s.x;
            }
            if (v[2] > s.z) {
                v[2] = s.z;
            }
            if (v[3] < s.z) {
                v[3] = s.z;
            }
        }
        return v;
    }

    public float[] getReceiverRange() {
        float[] v = new float[4];
        v[0] = Float.POSITIVE_INFINITY;
        v[1] = Float.NEGATIVE_INFINITY;
        v[2] = Float.POSITIVE_INFINITY;
        v[3] = Float.NEGATIVE_INFINITY;

        Receiver r;
        for (int i = 0; i < receivers.length; i++) {
            r = receivers[i];
            if (v[0] > r.x) {
                v[0] = r.x;
            }
            if (v[1] < r.x) {
                v[1] = r.x;
            }
            if (v[2] > r.z) {
                v[2] = r.z;
            }
            if (v[3] < r.z) {
                v[3] = r.z;
            }
        }
        return v;
    }

    public void statusUpdate(float p) {
        if (statusListener != null) {
            statusListener.statusUpdate(p, "");
        }
    }

    public void statusUpdate(float p, String message) {
        if (statusListener != null) {
            statusListener.statusUpdate(p, message);
        }
    }

    /**
     * The single-gather setup gets one shot with ID 1 at the origin. It covers trace indices
     * 0..nReceiver-1, and getTraceCount, setTrace1 and loadMute0 rely on that range.
     */
    private void setShot() {

        shots = new Shot[1];
        shots[0] = new Shot();
        shots[0].shotOffset = 0;
        shots[0].shotID = 1;
        shots[0].start = 0;
        shots[0].end = sgyInfo.nReceiver - 1;
        shots[0].traceOffset = 0;
        shots[0].x = 0;
        shots[0].y = 0;
        shots[0].z = 0;
        shots[0].pickCount = 0;
    }

    /**
     * The traces are built in memory from the sgyInfo receiver coordinates, not read from a trace
     * file. seqNum and recID are 1-based, so trace 0 has seqNum 1 and recID 1.
     */
    private void setTrace1() {
        startIndex = 0;
        endIndex = sgyInfo.nReceiver - 1;

        traces = new Trace[this.getTraceCount()];
        for (int i = 0; i < sgyInfo.nReceiver; i++) {
            traces[i] = new Trace();
            traces[i].seqNum = i + 1;
            traces[i].shotID = 1;
            traces[i].recID = i + 1;
            traces[i].recX = sgyInfo.rx[i];
            traces[i].recY = 0;
            traces[i].recZ = sgyInfo.rz[i];
            traces[i].time = 0;
        }
    }

    /**
     * The result is the absolute x difference between the first two traces, which assumes even
     * spacing. A single trace gives 1, and an empty traces array throws.
     */
    private float receiverInterval() {
        if (traces.length == 1) {
            return 1;
        }
        return Math.abs(traces[0].recX - traces[1].recX);
    }

    /**
     * The file beside the SEG-Y file holds one float per trace, in trace order. If it is missing,
     * every muteTime1 keeps its default. A file that is too short stops at EOF: the traces read so
     * far keep their new values and the error is only printed.
     */
    private void loadMute0() {
        String fileName = FileNameManager.getFileName(segyFileName, ".mute");
        File f = new File(fileName);
        if (!f.exists()) {
            return;
        }

        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");
            try {
                for (int i = 0; i < traces.length; i++) {
                    traces[i].muteTime1 = file.readFloat();
                }
            } finally {
                file.close();
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
        }
    }

    /**
     * Writes muteTime1 from the start of the file in trace order. Mode "rw" does not truncate, so
     * a longer existing file keeps its old values after the last trace written.
     */
    private void saveMute0() {
        String fileName = FileNameManager.getFileName(segyFileName, ".mute");
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");
            for (int i = 0; i < traces.length; i++) {
                file.writeFloat(traces[i].muteTime1);
            }
            file.close();
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
        }
    }

    /**
     * Uses the same layout as the shot file: an int count, four ignored floats, then count records
     * read by Receiver.load.
     */
    private void setReceivers(String recFileName) throws Exception {
        RandomAccessFile f = new RandomAccessFile(recFileName, "r");
        try {
            f.seek(0);
            int n = f.readInt();
            this.receivers = new Receiver[n];
            f.readFloat();
            f.readFloat();
            f.readFloat();
            f.readFloat();

            for (int i = 0; i < n; i++) {
                Receiver recv = new Receiver();
                recv.load(f);
                this.receivers[i] = recv;
            }
        } finally {
            f.close();
        }
    }

    /**
     * The result replaces traces but reuses the pooled maxTraces objects, so edits made to the old
     * gather and not yet saved are overwritten.
     */
    public void loadTraces() {
        if (commonType == 1) {
            traces = getTarce(this.thShot);
        } else if (commonType == 2) {
            traces = getTrace_CommonReceiver();
        }
    }

    /**
     * Reads the shot's records one after another into maxTraces. Any read error is swallowed,
     * leaving the returned array partly filled, or null if the shot itself could not be fetched.
     */
    private Trace[] getTarce(int is) {
        Trace[] rplv = null;
        try {
            Shot shot = shots[is];
            int n = shot.getTraceCount();
            rplv = new Trace[n];
            // Only the first seek2 positions the file; each read2 after it goes on to the next
            // record, so the shot's traces must be stored one after another.
            maxTraces[0].seek2(this.traceFile, shot.start);
            for (int i = 0; i < n; i++) {
                maxTraces[i].read2(traceFile);
                rplv[i] = maxTraces[i];
            }
        } catch (Exception ex) {
        }
        return rplv;
    }

    /**
     * Each trace goes back to its own seqNum record, so a receiver gather, whose traces are spread
     * over many shots, is saved to the right places. The first failure stops the loop, and the
     * traces after it stay unsaved.
     */
    public void saveTarce() {
        try {
            int n = traces.length;
            for (int i = 0; i < n; i++) {
                traces[i].save2(traceFile, traces[i].seqNum);
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            statusUpdate(0, "Error: could not save traces");
        }
    }

    /**
     * Copies each selected mute into float1 or float2 and marks the mute unset with -1000 before
     * writing. For example, muteTime1 35 becomes float1 35 and muteTime1 -1000 on disk.
     */
    public void saveTarce_muteTime(boolean okmute1, boolean okmute2) {
        try {
            int n = traces.length;
            for (int i = 0; i < n; i++) {
                if (okmute1) {
                    traces[i].float1 = traces[i].muteTime1;
                    traces[i].muteTime1 = -1000;
                }
                if (okmute2) {
                    traces[i].float2 = traces[i].muteTime2;
                    traces[i].muteTime2 = -1000;
                }
                traces[i].save2(traceFile, traces[i].seqNum);
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            statusUpdate(0, "Error: could not save traces");
        }
    }

    /**
     * Clamps i into the gather the same way getRecX does, so an index one past either end reads
     * the nearest edge trace.
     */
    public int getKillFlag(int i) {
        if (i < 0) {
            i = 0;
        } else if (i >= traces.length) {
            i = traces.length - 1;
        }

        return traces[i].kill;
    }

    public float getMuteTime1(int i) {
        return traces[i].muteTime1;
    }

    public float getMuteTime2(int i) {
        return traces[i].muteTime2;
    }

    /**
     * n 0 or 1 clears muteTime1 and n 2 clears muteTime2, using -1000; the other methods treat any
     * negative mute as unset. Other values of n change nothing.
     */
    public void initMuteTime(int n) {
        int np = traces.length;
        if (n == 0 || n == 1) {
            for (int i = 0; i < np; i++) {
                traces[i].muteTime1 = -1000;
            }
        } else if (n == 2) {
            for (int i = 0; i < np; i++) {
                traces[i].muteTime2 = -1000;
            }
        }
    }

    /**
     * Fills the unset mutes before saving. N 0 writes the ".mute" file of the single-gather setup,
     * and any other N writes the trace records through traceFile.
     */
    public void updateMuteData(int N) {
        this.checkMuteTimeOfEachTrace(N);
        if (N == 0) {
            this.saveMute0();
        } else {
            this.saveTarce();
        }
    }

    /**
     * Copies the selected mute series into y first, so the fill below decides from the original
     * values and not from values it has already filled earlier in the same pass.
     */
    public void checkMuteTimeOfEachTrace(int n) {
        int np = traces.length;
        float[] y = new float[np];
        if (n == 0 || n == 1) {
            for (int i = 0; i < np; i++) {
                y[i] = traces[i].muteTime1;
            }
        } else if (n == 2) {
            for (int i = 0; i < np; i++) {
                y[i] = traces[i].muteTime2;
            }
        }
        this.checkMuteTimeOfEachTrace(y, n);
    }

    // fills negative (unset) mute times from the nearest set neighbours
    private void checkMuteTimeOfEachTrace(float[] y, int n) {
        // For example, y = [-1, 10, -1, 30]. Index 0 has no set value before it, so both anchors
        // come from after it (1 and 3) and the line is extrapolated back to 0. Index 2 lies
        // between 10 and 30, giving 20.
        int np = traces.length;
        float v = 0;
        for (int i = 0; i < np; i++) {
            if (y[i] < 0) {
                int i1 = -1, i2 = -1;

                for (int j = i - 1; j >= 0; j--) {
                    if (y[j] >= 0) {
                        i1 = j;
                        break;
                    }
                }

                for (int j = i + 1; j < np; j++) {
                    if (y[j] >= 0) {
                        i2 = j;
                        break;
                    }
                }

                // If no value at all is set, the loop stops and every unset mute stays unset.
                if (i1 == -1 && i2 == -1) {
                    break;
                } else if (i1 == -1) {
                    for (int j = i2 + 1; j < np; j++) {
                        if (y[j] >= 0) {
                            i1 = j;
                            break;
                        }
                    }
                } else if (i2 == -1) {
                    for (int j = i1 - 1; j >= 0; j--) {
                        if (y[j] >= 0) {
                            i2 = j;
                            break;
                        }
                    }
                }

                // v = y1 + (i-i1)(y2-y1)/(i2-i1). With anchors (1,10) and (3,30) this gives 20 at
                // i 2, and at i 0 it gives 30 + (-3)(-20)/(-2) = 0. The anchors may both lie on
                // the same side of i, so this also extrapolates.
                if (i1 != -1 && i2 != -1) {
                    float y1 = y[i1];
                    float y2 = y[i2];
                    v = y1 + ((i - i1) * (y2 - y1)) / (i2 - i1);
                } else if (i1 != -1) {
                    v = y[i1];
                } else if (i2 != -1) {
                    v = y[i2];
                }

                // Filled values are clamped to 0..100, the same range that getProjectMuteTime
                // uses.
                if (v < 0) {
                    v = 0;
                } else if (v > 100) {
                    v = 100;
                }

                if (n == 0 || n == 1) {
                    traces[i].muteTime1 = v;
                } else {
                    traces[i].muteTime2 = v;
                }
            }
        }
    }

    /**
     * Returns false when every mute in series n is already set, and does nothing else. Otherwise
     * it rebuilds the whole series by interpolation and returns true. For n other than 1 or 2
     * nothing is checked and false is returned.
     */
    public boolean checkMuteTime(int n) {
        boolean ok = true;
        int i, nt = traces.length;

        if (n == 1) {
            for (i = 0; i < nt; i++) {
                if (traces[i].muteTime1 < 0) {
                    ok = false;
                    break;
                }
            }
        } else if (n == 2) {
            for (i = 0; i < nt; i++) {
                if (traces[i].muteTime2 < 0) {
                    ok = false;
                    break;
                }
            }
        }

        // The return value means "interpolation ran", not "mutes are valid".
        if (ok) {
            return false;
        } else {
            this.interpolateMuteTime(n);
            return true;
        }
    }

    /**
     * Computes signed offsets for the current gather around its source, which is the shot position
     * or the receiver position. It then finds the nearest earlier and later gathers whose mutes
     * are all set, projects them onto these offsets, blends them, fills any gaps and smooths the
     * result.
     */
    private void interpolateMuteTime(int n) {
        Trace[] t1 = null, t2 = null;

        if (commonType == 1) {
            Shot s = shots[this.thShot];
            // The neighbours are searched only after the current offsets are set, because
            // getProjectMuteTime compares each current trace's offset against the neighbour's
            // offsets.
            this.setOffset(s.x, s.y, traces);
            t1 = this.getPreviousMuteShot(thShot, n);
            t2 = this.getNextMuteShot(thShot, n);
        } else if (commonType == 2) {
            Receiver r = receivers[thReceiver];
            this.setOffset(r.x, r.y, traces);
            t1 = this.getPreviousMuteReceiver(thReceiver, n);
            t2 = this.getNextMuteReceiver(thReceiver, n);
        }

        float s2 = 0;
        int np = traces.length;
        // Each projection is null when no complete neighbour was found on that side.
        float[] y1 = this.getProjectMuteTime(t1, n);
        float[] y2 = this.getProjectMuteTime(t2, n);

        if (y1 != null && y2 != null) {
            // weight each neighbour by the distance to the other one
            float p1 = 1, p2 = 1, p = 2;
            if (commonType == 1) {
                Shot s = shots[this.thShot];
                Shot s1s = this.getShot(t1[0].shotID);
                Shot s2s = this.getShot(t2[0].shotID);

                float x0 = s.x;
                float y0 = s.y;
                float x1 = s1s.x;
                float y1v = s1s.y;
                float x2 = s2s.x;
                float y2v = s2s.y;
                p1 = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1v) * (y0 - y1v));
                p2 = (float) Math.sqrt((x0 - x2) * (x0 - x2) + (y0 - y2v) * (y0 - y2v));
                p = p1 + p2;
            } else if (commonType == 2) {
                Receiver r = this.receivers[this.thReceiver];
                Receiver r1 = this.getReceiver(t1[0].recID);
                Receiver r2 = this.getReceiver(t2[0].recID);
                float x0 = r.x;
                float y0 = r.y;
                float x1 = r1.x;
                float y1v = r1.y;
                float x2 = r2.x;
                float y2v = r2.y;
                p1 = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1v) * (y0 - y1v));
                p2 = (float) Math.sqrt((x0 - x2) * (x0 - x2) + (y0 - y2v) * (y0 - y2v));
                p = p1 + p2;
            }

            // Each neighbour is weighted by the distance to the other one. For example, p1 = 100
            // and p2 = 300 give (300·y1 + 100·y2)/400, so the nearer neighbour carries 75% of the
            // weight.
            for (int i = 0; i < np; i++) {
                // When either projected value is unset the trace is marked -1000, and
                // checkMuteTimeOfEachTrace below fills it from the traces around it.
                if (y1[i] >= 0 && y2[i] >= 0) {
                    s2 = ((y1[i] * p2) + (y2[i] * p1)) / p;
                } else {
                    s2 = -1000;
                }
                if (n == 1) {
                    traces[i].muteTime1 = s2;
                } else if (n == 2) {
                    traces[i].muteTime2 = s2;
                }
            }
        } else if (y1 != null) {
            // Only the earlier neighbour exists, so its projection is copied as it is; the next
            // branch does the same for the later neighbour alone.
            if (n == 1) {
                for (int i = 0; i < np; i++) {
                    traces[i].muteTime1 = y1[i];
                }
            } else {
                for (int i = 0; i < np; i++) {
                    traces[i].muteTime2 = y1[i];
                }
            }
        } else if (y2 != null) {
            if (n == 1) {
                for (int i = 0; i < np; i++) {
                    traces[i].muteTime1 = y2[i];
                }
            } else {
                for (int i = 0; i < np; i++) {
                    traces[i].muteTime2 = y2[i];
                }
            }
        } else {
            // With no complete neighbour on either side the whole series becomes unset. The fill
            // below then stops at once, and smoothing averages only -1000 values, so the series
            // stays unset.
            if (n == 1) {
                for (int i = 0; i < np; i++) {
                    traces[i].muteTime1 = -1000;
                }
            } else {
                for (int i = 0; i < np; i++) {
                    traces[i].muteTime2 = -1000;
                }
            }
        }

        // Gaps are filled before smoothing, so the moving average never mixes -1000 markers into
        // the real picks.
        this.checkMuteTimeOfEachTrace(n);
        this.smoothLine(traces, n);
    }

    // maps the mute times of traces1 onto the current traces by offset
    private float[] getProjectMuteTime(Trace[] traces1, int n) {
        // Needs at least two traces in traces1, with offsets rising by index, for both the end
        // extrapolation and the bisection. Fewer than two traces makes the end lookups throw.
        if (traces1 == null) {
            return null;
        }

        int nTrace = traces.length;
        int nTrace1 = traces1.length;

        float[] y = new float[nTrace];

        // The two traces at each end set the slopes used to extrapolate past the edges of the
        // neighbour's offsets.
        Trace t11 = traces1[0], t12 = traces1[1];
        Trace t21 = traces1[nTrace1 - 1], t22 = traces1[nTrace1 - 2];

        out:
        for (int i = 0; i < nTrace; i++) {
            Trace t = traces[i];
            // For example, with offsets -200 and -100 carrying mutes 40 and 30, a target offset of
            // -250 gives 40 + (-50)(-10)/100 = 45, which is then clamped to 0..100.
            if (t.offset <= t11.offset) {
                if (n == 1) {
                    y[i] = (t11.muteTime1 + (t.offset - t11.offset) * (t12.muteTime1 - t11.muteTime1) / (t12.offset - t11.offset));
                } else {
                    y[i] = (t11.muteTime2 + (t.offset - t11.offset) * (t12.muteTime2 - t11.muteTime2) / (t12.offset - t11.offset));
                }
                if (y[i] < 0.0) {
                    y[i] = 0;
                } else if (y[i] > 100.0) {
                    y[i] = 100;
                }
            } else if (t.offset >= t21.offset) {
                // The same rule applies past the far end, using the last two traces.
                if (n == 1) {
                    y[i] = t21.muteTime1 + (t.offset - t21.offset) * (t22.muteTime1 - t21.muteTime1) / (t22.offset - t21.offset);
                } else {
                    y[i] = t21.muteTime2 + (t.offset - t21.offset) * (t22.muteTime2 - t21.muteTime2) / (t22.offset - t21.offset);
                }
                if (y[i] < 0.0) {
                    y[i] = 0;
                } else if (y[i] > 100.0) {
                    y[i] = 100;
                }
            } else {
                // binary search for the bracketing pair of traces
                float offset = t.offset;
                // The target is known to lie strictly between the first and last offsets. i1 keeps
                // an offset at or below the target and i2 narrows towards it; once the pair is
                // adjacent, the average of their two mutes is used rather than a value weighted by
                // distance.
                int i1 = 0, i3 = nTrace1, i2 = nTrace1 / 2;

                while (true) {
                    float d1 = traces1[i1].offset, d2 = traces1[i2].offset;

                    if (d1 <= offset && offset <= d2) {
                        if (Math.abs(i1 - i2) <= 1) {
                            if (n == 1) {
                                y[i] = (traces1[i1].muteTime1 + traces1[i2].muteTime1) / 2;
                            } else {
                                y[i] = (traces1[i1].muteTime2 + traces1[i2].muteTime2) / 2;
                            }
                            continue out;
                        }
                        i3 = i2;
                        i2 = (i2 + i1) / 2;
                    } else {
                        if (Math.abs(i3 - i2) <= 1) {
                            if (n == 1) {
                                y[i] = (traces1[i3].muteTime1 + traces1[i2].muteTime1) / 2;
                            } else {
                                y[i] = (traces1[i3].muteTime2 + traces1[i2].muteTime2) / 2;
                            }
                            continue out;
                        }
                        i1 = i2;
                        i2 = (i2 + i3) / 2;
                    }
                }
            }
        }
        return y;
    }

    /**
     * Searches backward from shot0-1 for the nearest shot whose picks in series n are all set. It
     * reads into maxTraces1, so the displayed gather in maxTraces is not touched, and returns null
     * when no such shot exists or a read fails.
     */
    private Trace[] getPreviousMuteShot(int shot0, int n) {
        Trace[] rplv = null;
        try {
            for (int i = shot0 - 1; i >= 0; i--) {
                Shot s = shots[i];
                // Reading the first trace is a cheap test: a shot whose first mute is unset is
                // skipped without reading the rest of its traces.
                maxTraces1[0].seek2(traceFile, s.start);
                maxTraces1[0].read2(traceFile);

                // && binds tighter than ||, so this reads (n == 1 and mute1 set) or (n == 2 and
                // mute2 set).
                if (n == 1 && maxTraces1[0].muteTime1 >= 0 || n == 2 && maxTraces1[0].muteTime2 >= 0) {
                    int nt = s.getTraceCount();

                    rplv = new Trace[nt];
                    rplv[0] = maxTraces1[0];
                    for (int j = 1; j < nt; j++) {
                        maxTraces1[j].read2(traceFile);
                        rplv[j] = maxTraces1[j];
                    }

                    boolean ok = true;
                    if (n == 1) {
                        for (int j = 0; j < nt; j++) {
                            if (rplv[j].muteTime1 < 0) {
                                ok = false;
                                break;
                            }
                        }
                    } else if (n == 2) {
                        for (int j = 0; j < nt; j++) {
                            if (rplv[j].muteTime2 < 0) {
                                ok = false;
                                break;
                            }
                        }
                    }

                    // Offsets are computed around the neighbour's own shot position, which makes
                    // them comparable with the current gather's offsets in getProjectMuteTime.
                    if (ok) {
                        setOffset(s.x, s.y, rplv);
                        return rplv;
                    } else {
                        rplv = null;
                    }
                }
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            rplv = null;
        }
        return rplv;
    }

    /**
     * Mirrors getPreviousMuteShot, searching forward from shot0+1 and reading into maxTraces2.
     */
    private Trace[] getNextMuteShot(int shot0, int n) {
        Trace[] rplv = null;
        try {
            for (int i = shot0 + 1; i < shots.length; i++) {
                Shot s = shots[i];
                maxTraces2[0].seek2(traceFile, s.start);
                maxTraces2[0].read2(traceFile);

                if (n == 1 && maxTraces2[0].muteTime1 >= 0 || n == 2 && maxTraces2[0].muteTime2 >= 0) {
                    int nt = s.getTraceCount();

                    rplv = new Trace[nt];
                    rplv[0] = maxTraces2[0];
                    for (int j = 1; j < nt; j++) {
                        maxTraces2[j].read2(traceFile);
                        rplv[j] = maxTraces2[j];
                    }

                    boolean ok = true;
                    if (n == 1) {
                        for (int j = 0; j < nt; j++) {
                            if (rplv[j].muteTime1 < 0) {
                                ok = false;
                                break;
                            }
                        }
                    } else if (n == 2) {
                        for (int j = 0; j < nt; j++) {
                            if (rplv[j].muteTime2 < 0) {
                                ok = false;
                                break;
                            }
                        }
                    }

                    if (ok) {
                        setOffset(s.x, s.y, rplv);
                        return rplv;
                    } else {
                        rplv = null;
                    }
                }
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            rplv = null;
        }
        return rplv;
    }

    /**
     * Checks every receiver after r0 in turn, reading every trace of every shot and taking the
     * first trace in each shot with a matching recID. One unset pick in series n rejects the
     * receiver, and a receiver with no matching traces is skipped.
     */
    private Trace[] getNextMuteReceiver(int r0, int n) {
        int i, rid, shot, np;
        Trace[] rplv = null;
        Receiver r;
        ArrayList a = new ArrayList(30);

        try {
            for (int ir = r0 + 1; ir < receivers.length; ir++) {
                r = receivers[ir];
                rid = r.id;

                boolean ok = true;
                a.clear();
                // Each candidate receiver costs a read of every trace record, so the search grows
                // with the number of receivers times the number of traces.
                for (shot = 0; shot < shots.length; shot++) {
                    int start = shots[shot].start;
                    int end = shots[shot].end;
                    for (int index = start; index <= end; index++) {
                        maxTraces2[shot].read2(traceFile, index);

                        if (maxTraces2[shot].recID == rid) {
                            if (n == 1 && maxTraces2[shot].muteTime1 < 0 || n == 2 && maxTraces2[shot].muteTime2 < 0) {
                                ok = false;
                                break;
                            }

                            // recX and recY are overwritten with the shot position, so that
                            // setOffset measures from the receiver to each shot. These pooled
                            // objects are read again from the file on the next use.
                            maxTraces2[shot].recX = shots[shot].x;
                            maxTraces2[shot].recY = shots[shot].y;
                            a.add(maxTraces2[shot]);
                            break;
                        }
                    }

                    if (ok == false) {
                        break;
                    }
                }

                if (ok) {
                    np = a.size();
                    // Matched traces are kept in maxTraces2[shot], one slot per shot, so the list
                    // can never hold two traces from the same shot.
                    if (np == 0) {
                        continue;
                    }
                    rplv = new Trace[np];
                    for (i = 0; i < np; i++) {
                        rplv[i] = (Trace) (a.get(i));
                    }
                    if (ok) {
                        setOffset(r.x, r.y, rplv);
                        return rplv;
                    } else {
                        rplv = null;
                    }
                }
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            rplv = null;
        }
        return rplv;
    }

    /**
     * Mirrors getNextMuteReceiver, scanning backward from r0-1 and using the maxTraces1 pool.
     */
    private Trace[] getPreviousMuteReceiver(int r0, int n) {
        int i, rid, shot, np;
        Trace[] rplv = null;
        Receiver r;
        ArrayList a = new ArrayList(30);

        try {
            for (int ir = r0 - 1; ir >= 0; ir--) {
                r = receivers[ir];
                rid = receivers[ir].id;
                boolean ok = true;
                a.clear();
                for (shot = 0; shot < shots.length; shot++) {
                    int start = shots[shot].start;
                    int end = shots[shot].end;
                    for (int index = start; index <= end; index++) {
                        maxTraces1[shot].read2(traceFile, index);

                        if (maxTraces1[shot].recID == rid) {
                            if (n == 1 && maxTraces1[shot].muteTime1 < 0 || n == 2 && maxTraces1[shot].muteTime2 < 0) {
                                ok = false;
                                break;
                            }
                            maxTraces1[shot].recX = shots[shot].x;
                            maxTraces1[shot].recY = shots[shot].y;
                            a.add(maxTraces1[shot]);
                            break;
                        }
                    }
                    if (ok == false) {
                        break;
                    }
                }

                if (ok) {
                    np = a.size();
                    if (np == 0) {
                        continue;
                    }
                    rplv = new Trace[np];
                    for (i = 0; i < np; i++) {
                        rplv[i] = (Trace) (a.get(i));
                    }
                    if (ok) {
                        setOffset(r.x, r.y, rplv);
                        return rplv;
                    } else {
                        rplv = null;
                    }
                }
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            rplv = null;
        }
        return rplv;
    }

    /**
     * Keeps only the latest two lines. For example, after A and B it holds [A, B] and saves them;
     * adding C drops A, leaving [B, C], which is saved again. Vector.clone is shallow, so the
     * Point objects themselves are shared with the caller.
     */
    public void updateLayer(Vector v) {
        if (layers == null) {
            layers = new Vector();
        }
        // Removing the oldest entry before adding keeps the list at two entries at most, so
        // saveLines always sees exactly the last pair.
        if (layers.size() >= 2) {
            layers.remove(0);
        }
        layers.add((Vector) v.clone());

        if (layers.size() == 2) {
            saveLines();
        }
    }

    /**
     * Writes the line count, then for each line its point count followed by "index  x  y" rows. x
     * is looked up from the 1-based index with getRecX(index-1), which is clamped.
     */
    public void saveLines() {
        int nl = layers.size();
        if (nl < 2) {
            return;
        }

        PrintWriter dos;
        FileOutputStream stream = null;

        String layerFileName = null;
        // A name is chosen only for fileType 1 or 4 together with fileType2 1. For any other pair
        // layerFileName stays null, the FileOutputStream constructor throws, and the catch below
        // only prints it.
        if (FileNameManager.projectName != null) {
            if (ProcessType.fileType == 1 && ProcessType.fileType2 == 1) {
                layerFileName = FileNameManager.getFileName("_postp_pstm.line");
            } else if (ProcessType.fileType == 4 && ProcessType.fileType2 == 1) {
                layerFileName = FileNameManager.getFileName("_postp_psdm.line");
            }
        } else {
            if (ProcessType.fileType == 1 && ProcessType.fileType2 == 1) {
                layerFileName = FileNameManager.getFileName(projectFileName, "_postp_pstm.line");
            } else if (ProcessType.fileType == 4 && ProcessType.fileType2 == 1) {
                layerFileName = FileNameManager.getFileName(projectFileName, "_postp_psdm.line");
            }
        }

        try {
            stream = new FileOutputStream(layerFileName);
            dos = new PrintWriter(stream);

            // Only the first two lines are written, although the header holds the whole layer
            // count.
            dos.println(nl);
            Vector v1 = (Vector) (layers.get(0));
            Vector v2 = (Vector) (layers.get(1));
            Point p1 = (Point) v1.get(0);
            Point p2 = (Point) v2.get(0);
            Vector[] v = new Vector[2];

            // The line whose first point has the smaller y is written first.
            if (p1.y < p2.y) {
                v[0] = v1;
                v[1] = v2;
            } else {
                v[0] = v2;
                v[1] = v1;
            }

            for (int j = 0; j < 2; j++) {
                Vector vv = v[j];
                int np = vv.size();

                dos.println(np);
                for (int i = 0; i < np; i++) {
                    Point p = (Point) vv.get(i);
                    // p.x is truncated to int to give the trace number that loadLines reads back.
                    int index = (int) p.x;
                    float x = this.getRecX(index - 1);
                    dos.println("" + index + "  " + x + "  " + p.y);
                }
            }

            dos.flush();
            dos.close();
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the format written by saveLines and rebuilds each point as (trace number, y). layers
     * is replaced even when reading fails, and any parse or read error leaves it null.
     */
    public void loadLines(String layerFileName) {
        BufferedReader in = null;
        layers = new Vector();

        try {
            in = new BufferedReader(new FileReader(layerFileName));
            String aLine = null;
            StringTokenizer st = null;

            aLine = in.readLine();
            st = new StringTokenizer(aLine);

            // The first token of the first line is the number of lines to read; every following
            // line is split with StringTokenizer on whitespace.
            int nl = Integer.parseInt(st.nextToken().trim());
            for (int j = 0; j < nl; j++) {
                Vector v = new Vector();
                aLine = in.readLine();
                st = new StringTokenizer(aLine);

                int np = Integer.parseInt(st.nextToken().trim());

                for (int i = 0; i < np; i++) {
                    aLine = in.readLine();
                    st = new StringTokenizer(aLine);
                    int iShot = Integer.parseInt(st.nextToken().trim());
                    // the x column is parsed but not used
                    Float.parseFloat(st.nextToken().trim());
                    float y = Float.parseFloat(st.nextToken().trim());
                    v.add(new Point(iShot, y));
                }
                layers.add(v);
            }
            in.close();
        } catch (Exception ex) {
            // A failure part-way through sets layers to null instead of keeping the lines already
            // parsed.
            Debug.printStackTrace(ex);
            layers = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * iTrace is a 1-based position in the current gather; 1 updates traces[0]. The flag is written
     * at once to the trace's seqNum record, and an index out of range ends in the catch, which
     * returns false.
     */
    public boolean saveKillFlag(int iTrace, int kill) {
        try {
            iTrace--;
            traces[iTrace].kill = kill;
            traces[iTrace].save2(traceFile, traces[iTrace].seqNum);
            return true;
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            return false;
        }
    }

    /**
     * Builds a receiver gather by taking the trace at position thReceiver within each shot. This
     * assumes every shot lists its receivers in the same order and has at least thReceiver+1
     * traces; a shorter shot would read a record from the next shot.
     */
    private Trace[] getTrace_CommonReceiver() {
        int ns = shots.length;
        try {
            for (int is = 0; is < ns; is++) {
                // For example, a shot with start 400 and thReceiver 5 reads global trace 405. recX
                // and recY then take the shot position so that offsets are measured from this
                // receiver to each shot.
                int it = shots[is].start + thReceiver;
                maxTraces[is].read2(traceFile, it);
                maxTraces[is].recX = shots[is].x;
                maxTraces[is].recY = shots[is].y;
            }
        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            return null;
        }
        Trace[] theTraces = new Trace[ns];
        for (int i = 0; i < ns; i++) {
            theTraces[i] = maxTraces[i];
        }
        return theTraces;
    }

    /**
     * Turns the false result of the two-argument version into an exception, so open_multipleShot
     * stops instead of reading a trace file that was not converted.
     */
    private void undateTraceFile(String traceFileName) throws Exception {
        boolean ok = this.undateTraceFile(traceFileName, statusListener);
        if (!ok) {
            throw new Exception("Error: To update trace file");
        }
    }

    /**
     * Called before setTrace in the receiver navigation methods, so that stations and traces both
     * describe the same receiver.
     */
    public void setStation() {
        stations = this.getStation(thReceiver);
    }

    public stationData[] getStation() {
        return stations;
    }

    /**
     * The array is allocated once per opened file, with the shot count at first use. Each entry
     * maps shot is to the trace at position ir within that shot.
     */
    private stationData[] getStation(int ir) {
        int ns = this.getShotCount();
        // The array is reused across calls, so every getStation() caller holds the same object and
        // sees each later update to it.
        if (stations == null) {
            stations = new stationData[ns];
            for (int is = 0; is < ns; is++) {
                stations[is] = new stationData();
            }
        }

        try {
            for (int is = 0; is < ns; is++) {
                stations[is].seqShot = is;
                stations[is].seqTrace = shots[is].start + ir;
                stations[is].seqStation = ir;
            }
        } catch (Exception ex) {
            stations = null;
        }
        return stations;
    }

    /**
     * Valid only after setStation has run; before that stations is null and this call throws.
     */
    public int getStationCount() {
        return stations.length;
    }

    /**
     * Builds the shot, receiver and trace index files from the SEG-Y file, passing fileType2 to
     * createShotTraceFile, with this document registered as its listener. The status text is then
     * cleared.
     */
    private void createShotTraceIndexFile() {
        NewProject task = new NewProject(this.segyFileName);
        task.addListener(this);
        task.createShotTraceFile(ProcessType.fileType2);
        if (this.statusListener != null) {
            this.statusListener.statusUpdate(0, " ");
        }
    }

    /**
     * Reports each progress value together with a fixed message while the index files are being
     * built.
     */
    public void setProgressBar(float f) {
        if (statusListener != null) {
            statusListener.statusUpdate(f, "Wait, Create index file...");
        }
    }

    // moving average of the mute times, window shrinking towards the ends
    private void smoothLine(Trace traces[], int n) {
        // n0 and n1 are the first and last indexes, and the whole gather is smoothed.
        int n0, n1, size = traces.length;
        n0 = 0;
        n1 = size - 1;
        float ystep[] = new float[size];
        // step = min(2, size/20). For example, 100 traces give a 5-trace window, 30 traces give a
        // 3-trace window, and fewer than 20 traces give step 0, which leaves the data unchanged.
        int step = Math.min(2, size / 20);

        for (int i = n0; i <= n1; i++) {
            int count = 0;
            float sum = 0;

            int k = 0;
            // k is the distance to the nearer end, so the window stays symmetric: trace 0 keeps
            // its own value and trace 1 averages over 3 traces.
            if (i - n0 < n1 - i) {
                k = i - n0;
            } else {
                k = n1 - i;
            }
            k = Math.min(step, k);

            for (int j = i - k; j <= i + k; j++) {
                if (j < n0 || j > n1) {
                    continue;
                }
                if (n == 1) {
                    sum += traces[j].muteTime1;
                } else {
                    sum += traces[j].muteTime2;
                }
                count++;
            }
            // Results go into ystep first, so each average uses the unsmoothed neighbours and not
            // values that were already replaced in this pass.
            ystep[i] = sum / count;
        }

        if (n == 1) {
            for (int i = 0; i < size; i++) {
                traces[i].muteTime1 = ystep[i];
            }
        } else {
            for (int i = 0; i < size; i++) {
                traces[i].muteTime2 = ystep[i];
            }
        }
    }

    // offsets are negative for traces before the one nearest to (x0, y0)
    private void setOffset(float x0, float y0, Trace[] theTraces) {
        // fileType2 3 uses trace position instead of geometry for offsets.
        if (ProcessType.fileType2 == 3) {
            setOffset(theTraces);
            return;
        }

        int nr = theTraces.length;
        float offset = Float.MAX_VALUE;
        int index = 0;

        for (int i = 0; i < nr; i++) {
            Trace t = theTraces[i];
            float x1 = t.recX;
            float y1 = t.recY;

            // The offset is the straight-line distance rounded to a whole number. For example,
            // receivers at x 0, 50, 100 and 150 with the source at 110 give 110, 60, 10 and 40,
            // and index 2 is the nearest.
            t.offset = Math.round(Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)));
            if (offset > t.offset) {
                offset = t.offset;
                index = i;
            }
        }

        // Traces before the nearest one are negated, so the example becomes -110, -60, 10, 40.
        // This makes the offsets rise with trace order, which the bisection in getProjectMuteTime
        // needs.
        for (int i = 0; i < index; i++) {
            Trace t = theTraces[i];
            t.offset = (-(1)) * t.offset;
        }
    }

    private void setOffset(Trace[] theTraces) {
        int nr = theTraces.length;
        // Adding 0.9 before halving sets the zero point. For example, 5 traces give index 2 and
        // offsets -2..2, while 4 traces also give index 2 and offsets -2, -1, 0, 1.
        int index = (int) ((nr + 0.9f) / 2);
        for (int i = 0; i < nr; i++) {
            Trace t = theTraces[i];
            t.offset = i - index;
        }
    }

    // rewrites an old-format trace file into the current format
    private boolean undateTraceFile(String traceFileName, StatusListener statusListener) {
        RandomAccessFile rin = null, rout = null;
        String tempFileName;
        try {
            // For example, "line1.trace" is converted through "line1_temp.trace", and the marker
            // is written first so that the reopened file passes the check in open_multipleShot.
            int n1 = traceFileName.lastIndexOf(".");
            tempFileName = traceFileName.substring(0, n1) + "_temp.trace";

            rin = new RandomAccessFile(traceFileName, "rw");
            rout = new RandomAccessFile(tempFileName, "rw");
            rout.writeLong(2005012801);
            // The old record count is the file length divided by 28. Each record is read in the
            // old form with read and written in the new form with save2.
            int nt = (int) (rin.length() / 28L);
            int iStep = 0, nStep;

            Trace t = new Trace();
            // Progress is reported about every hundredth of the records; for example, 1000 records
            // give nStep 11.
            nStep = nt / 100 + 1;
            iStep = 0;
            for (int i = 0; i < nt; i++) {
                if (statusListener != null && iStep == nStep) {
                    statusListener.statusUpdate((float) (i + 1) / nt, "Update trace to new format");
                    iStep = 0;
                }
                iStep++;
                t.read(rin);
                t.save2(rout);
            }
            rin.close();
            rout.close();

            File in = new File(traceFileName), out = new File(tempFileName);
            // The rename is tried only after the original has been deleted. If either step fails,
            // the method returns false, and the single-argument version turns that into an
            // exception.
            if (!in.delete() || !out.renameTo(in)) {
                return false;
            }

        } catch (Exception ex) {
            Debug.printStackTrace(ex);
            try {
                if (rin != null) rin.close();
                if (rout != null) rout.close();
            } catch (Exception e) {
            }
            return false;
        }
        if (statusListener != null) {
            statusListener.statusUpdate(0, " ");
        }
        return true;
    }
}
