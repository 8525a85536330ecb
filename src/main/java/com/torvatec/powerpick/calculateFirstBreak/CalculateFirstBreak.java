package com.torvatec.powerpick.calculateFirstBreak;

import com.torvatec.powerpick.Pick3dEvent;
import com.torvatec.powerpick.PickRegister;
import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.segy.Trace;
import com.torvatec.tomoplus.timepicker.TimePickerDoc;
import com.torvatec.util.Debug;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Worker thread that reads the grid from the SEG-Y binary header, loads the seed picks, runs the
 * native first-break tracker and then loads, saves and publishes its result. Each instance runs
 * once, because run() ends with dispose().
 */
public class CalculateFirstBreak extends Thread {

    private String segyFileName;
    private String mapFileName;
    private String pickFileName;
    private String pick3DFileName;

    private RandomAccessFile segyFile;

    public int nx;
    public int ny;
    public int nt;
    public int nSamples;
    public float dx;
    public float dy;
    public float dt;
    public float x0;
    public float y0;
    public float t0;

    // moveout parameters
    private float shiftime;
    private float movevelocity;
    private float elevation;
    private float evelocity;

    private int nShotPick;
    private int nOffsetPick;

    private int option = 1;

    private int[] shotPickIndex;
    private int[] offsetPickIndex;
    private float[] shotPickTime;
    private float[] offsetPickTime;

    private PowerPickListener listener;
    private ActionListener listener3D;

    private TimePickerDoc pickInfo;

    private int trackerType = -1;
    private int numSmooth = -1;
    private float traceLength = -1;
    private float step = -1;
    private float smooth = -1;

    private int minOffset = -1;
    private int maxOffset = -1;

    /**
     *
     * creates a calculateFirstBreak thread
     */
    public CalculateFirstBreak() {
        super("firstbreak");
    }

    public CalculateFirstBreak(Frame parent, String segyFileName,
                               String mapFileName, String pickFileName,
                               String pick3DFileName,
                               TimePickerDoc pickInfo) {
        this();
        this.segyFileName = segyFileName;
        this.mapFileName = mapFileName;
        this.pickFileName = pickFileName;
        this.pickInfo = pickInfo;
        this.pick3DFileName = pick3DFileName;
    }

    /**
     * set calculation option passed to the native picking routine
     * @param option
     */
    public void setOption(int option) {
        this.option = option;
    }

    public void setTrackerParameters(int trackerType, float traceLength,
                                     float step, float smooth, int numSmooth) {
        this.trackerType = trackerType;
        this.numSmooth = numSmooth;
        this.traceLength = traceLength;
        this.step = step;
        this.smooth = smooth;
    }

    /**
     *  adds listener to show the auto-picking calculation's progress
     * @param listener
     */
    public void setPowerPickListener(PowerPickListener listener) {
        this.listener = listener;
    }

    /**
     * sets listener to 3D pick's window
     * @param listener
     */
    public void setListener(ActionListener listener) {
        this.listener3D = listener;
    }

    /**
     * releases the file names and listeners held by this thread
     */
    public void dispose() {
        segyFileName = null;
        mapFileName = null;
        pickFileName = null;
        listener = null;
        listener3D = null;
    }

    /**
     *  the main thread routine
     */
    public void run() {
        try {
            // setup wait cursor
            if (listener != null)
                listener.setAppCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setSegyFileInformation();
            loadPickInformation();
            calculateFirstBreak();
            // The SEG-Y file stays open until after calculateFirstBreak, because update3dPick
            // reuses it instead of reopening.
            segyFile.close();
            if (listener != null)
                listener.setAppCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
            try {
                if (segyFile != null)
                    segyFile.close();
            } catch (IOException ignored) {
            }
            listener.statusUpdate(0f, " Error: " + e.getMessage());
            Debug.logger.severe(e.getMessage());
        }
        if (listener != null)
            listener.setAppCursor(Cursor.getDefaultCursor());
        // Clearing names and listeners after any outcome leaves the thread unusable for a second
        // run.
        dispose();
    }


    /**
     * runs the native picking routine and loads its results into the 3D pick window
     */
    private void calculateFirstBreak() {
        // A closed window aborts the work. The listener must be set here, because it is
        // dereferenced without a null check.
        if (listener.isClosed()) return;
        listener.statusUpdate(0.1f, " Wait, picking first breaks automatically...");
        // A zero result means success; any other value is reported as a failure and nothing is
        // loaded.
        int r = run(segyFileName, mapFileName, pick3DFileName,
                nx, ny, nt, dx, dy, dt, x0, y0, t0,
                nShotPick, nOffsetPick,
                shotPickIndex, offsetPickIndex,
                shotPickTime, offsetPickTime, option,
                trackerType, traceLength, step, smooth, numSmooth,
                minOffset, maxOffset);

        // This check is repeated after the native call so that results are not published to a
        // window closed during the run.
        if (listener.isClosed()) return;

        if (r != 0) {
            listener.statusUpdate(0f, "Error: To Calculate First Break");
        } else {

            // Rows are traces and columns are shots, filled in by update3dPick.
            int[][] traceSeqs = new int[nx][ny];
            try {
                float[][] data = loadFullPick(pick3DFileName);
                // load trace info
                update3dPick(data, segyFileName, traceSeqs);
                // The event source is an array of nx, ny (as Float) and the pick grid. The
                // "firstbreakLayer" receiver reads it in that order.
                Object[] object = {new Float(nx), new Float(ny), data};

                // update 3d pick's window
                listener3D.actionPerformed(new ActionEvent(object, 0, "firstbreakLayer"));
                // The window receives data before this call, while the saved file and the pick
                // event receive data after removeMoveouts runs.
                pickInfo.removeMoveouts(data, new float[]{shiftime, movevelocity, elevation, evelocity},
                                        traceSeqs);
                saveAutoFile(pick3DFileName, data);
                listener.setPickData(new Pick3dEvent(data, null, traceSeqs));
            } catch (Exception ex) {
                if (!listener.isClosed())
                    listener.statusUpdate(0f, " Error, in building auto-pick layer!");
                Debug.logger.severe(ex.getMessage());
            }
        }
    }


    /**
     * updates picks in a 3D datum corrected pick window
     * from an automatically calculated pick file
     *
     * @param autoFile  auto-pick file name
     * @param segyFile  segy file name
     * @param traceSeqs receives the trace sequence numbers
     * @return the loaded picks
     * @exception IOException if the segy file cannot be read
     */
    public float[][] updatePicks(String autoFile, String segyFile,
                                 int[][] traceSeqs) throws IOException {
        float[][] data = loadFullPick(autoFile);
        update3dPick(data, segyFile, traceSeqs);
        return data;
    }


    /**
     *  saves auto-picks to a file
     *
     * @param fileName file name to save auto-picks
     * @param data     auto-pick values
     */
    private void saveAutoFile(String fileName, float[][] data) {
        if (listener != null)
            listener.statusUpdate(0.0f, " Wait, Saving Data ...");
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ROOT);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(3);

        try {
            PrintWriter writer = new PrintWriter(new FileOutputStream(fileName));
            // The header line holds nx, ny and then the four moveout values. loadFullPick reads
            // back only nx and ny.
            writer.println(nx + " " + ny + " " + shiftime + " "
                           + movevelocity + " " + elevation + " " + evelocity);
            int ic = 0;
            for (int iy = 0; iy < ny; iy++) {
                if (listener != null)
                    listener.statusUpdate((1f + iy) / ny);
                ic = 0;
                for (int ix = 0; ix < nx; ix++) {
                    writer.print(format.format(data[ix][iy]) + " ");
                    ic++;
                    // Six values go on each line, and every shot row starts on a new line. This
                    // matches the row-by-row reader in loadFullPick.
                    if (ic == 6) {
                        ic = 0;
                        writer.println();
                    }
                }
                if (ic > 0)
                    writer.println();
            }
            writer.flush();
            writer.close();
            if (listener != null)
                listener.statusUpdate(0f, " Ready");
        } catch (Exception e) {
            if (listener != null)
                listener.statusUpdate(0f, " Error, in saving auto picks");
        }

    }

    
    /**
     * loads full 3D first break picking file
     *
     * @param pick3DFileName 3D autopick file name
     * @return 2D first break picks
     */
    public float[][] loadFullPick(String pick3DFileName) {
        float[][] data = null;
        File file = new File(pick3DFileName);
        if (!file.exists())
            return null;

        if (!listener.isClosed())
            listener.statusUpdate(0.0f, " Wait, Loading Data...");
        BufferedReader br = null;
        try {

            br = new BufferedReader(new FileReader(file));
            String line = null;
            StringTokenizer st = null;
            line = br.readLine();
            st = new StringTokenizer(line);
            // These local nx and ny come from the pick file header and hide the fields. Values
            // after the first two header tokens are ignored.
            int nx = Integer.parseInt(st.nextToken().trim());
            int ny = Integer.parseInt(st.nextToken().trim());
            data = new float[nx][ny];

            float v = 0;
            for (int iy = 0; iy < ny; iy++) {
                if (listener.isClosed())
                    break;
                listener.statusUpdate((1f + iy) / ny);
                int ix = 0;
                // One row of nx values may span several lines, so lines are read until ix reaches
                // nx. A line that carries values past nx throws, and the method returns null.
                while (ix < nx) {
                    line = br.readLine();
                    st = new StringTokenizer(line);
                    while (st.hasMoreTokens()) {
                        v = Float.parseFloat(st.nextToken().trim());
                        if (v < 0) {
                            // Any negative pick is stored as -1e-3, so later code sees a single
                            // marker value for missing picks.
                            data[ix++][iy] = -1e-3f;
                        } else
                            data[ix++][iy] = v;
                    }
                }
            }
            br.close();
            if (!listener.isClosed())
                listener.statusUpdate(0f, " Creating pick layer... ");
            return data;
        } catch (Exception e) {
            Debug.logger.severe(e.getMessage());
            try {
                if (br != null)
                    br.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * reads the grid description from the segy header and the moveout values
     * @exception Exception if the segy file cannot be read
     */
    private void setSegyFileInformation() throws Exception {
        segyFile = new RandomAccessFile(segyFileName, "r");

        // Trace length in bytes is a 240-byte trace header plus 4 bytes per sample. For example,
        // 1000 samples give 240 + 4000 = 4240 bytes. Trace offsets in update3dPick depend on this
        // value.
        nSamples = 240 + 4 * getSegyHeadUnsignedShort(segyFile, 3220L); // trace length in bytes

        nx = getSegyHeadInt(segyFile, 3264L); // data trace numbers
        ny = getSegyHeadInt(segyFile, 3268L); // data shot numbers
        nt = getSegyHeadInt(segyFile, 3260L); // data samples

        dx = getSegyHeadFloat(segyFile, 3280L); // group interval
        dy = getSegyHeadFloat(segyFile, 3284L); // shot interval
        // The header value is scaled by 1/1000 before use, so 2000 becomes 2.0.
        dt = getSegyHeadFloat(segyFile, 3296L) / 1000f; // sample interval

        x0 = getSegyHeadFloat(segyFile, 3272L); // first group number
        y0 = getSegyHeadFloat(segyFile, 3276L); // first shot number
        t0 = getSegyHeadFloat(segyFile, 3288L); // first sample value

        // A negative bound means unset and widens the range to the whole line, [0, nx-1]. A
        // maxOffset past the last trace is also clamped to nx-1.
        if (minOffset < 0)
            minOffset = 0;
        if (maxOffset < 0 || maxOffset >= nx)
            maxOffset = nx - 1;
        
        float[] values = listener.getMoveoutValues();
        shiftime = values[0];
        movevelocity = values[1];
        elevation = values[2];
        evelocity = values[3];

        // A negative start time is clamped to zero before it is passed to the native routine.
        if (t0 < 0)
            t0 = 0;
    }

    /**
     * loads the seed picks of shots and offsets from the pick file
     * @exception Exception if the pick file cannot be read or has no picks
     */
    private void loadPickInformation() throws Exception {
        Vector<int[]> startShotPick = new Vector<int[]>();
        Vector<int[]> startOffsetPick = new Vector<int[]>();
        boolean[][] shotOutline =
                PickRegister.readPickInfo(pickFileName, startShotPick, startOffsetPick);
        // A null outline means the pick file could not be read.
        if (shotOutline == null)
            throw new IllegalStateException("Cannot read pick file");
        nShotPick = 0;
        nOffsetPick = 0;
        for (int i = 0; i < shotOutline[0].length; i++)
            if (shotOutline[0][i])
                nShotPick++;
        for (int i = 0; i < shotOutline[1].length; i++)
            if (shotOutline[1][i])
                nOffsetPick++;
        // The native routine needs at least one seed shot or seed offset.
        if (nShotPick == 0 && nOffsetPick == 0)
            throw new IllegalStateException("No picked points!");
        shotPickIndex = new int[nShotPick];
        shotPickTime = new float[nShotPick * nx];

        offsetPickIndex = new int[nOffsetPick];
        offsetPickTime = new float[nOffsetPick * ny];

        // -1000 marks a trace with no seed pick.
        Arrays.fill(shotPickTime, -1000f);
        Arrays.fill(offsetPickTime, -1000f);
        int ic = 0;
        int i = 0, k = 0;
        if (!listener.isClosed())
            listener.statusUpdate(0f, " Wait, Loading Pick Data");
        for (i = 0; i < shotOutline[0].length; i++) {
            if (listener.isClosed())
                break;
            listener.statusUpdate((i + 1f) / shotOutline[0].length);
            if (!shotOutline[0][i])
                continue;
            Trace[] tMtx = pickInfo.getShotTraceWithMoveout(i, shiftime, movevelocity,
                                                            elevation, evelocity);
            // Seed lists are indexed by ic, not i, so they are expected in the same order as the
            // true entries of the outline.
            int[] pl = startShotPick.get(ic);
            for (k = 0; k < tMtx.length; k++) {
                // Traces whose sequence number is not among the seeds are written as -1000, so
                // only seeded traces carry a time.
                if (!PickRegister.findMatchIndex(tMtx[k].seqNum, pl))
                    tMtx[k].time = -1000f;
                // The flat layout is one row of nx times per seeded shot. For example, ic=2,
                // nx=100, traceID=7 gives index 207. traceID must lie in [0, nx).
                shotPickTime[ic * nx + tMtx[k].traceID] = tMtx[k].time;
            }
            shotPickIndex[ic] = i;
            ic++;
        }
        Debug.logger.info("Number of shots with seeds = " + ic);
        ic = 0;
        for (i = 0; i < shotOutline[1].length; i++) {
            if (listener.isClosed())
                break;
            listener.statusUpdate((i + 1f) / shotOutline[1].length);
            if (!shotOutline[1][i])
                continue;
            Trace[] tMtx = pickInfo.getOffsetTraces(i, shiftime, movevelocity,
                                                    elevation, evelocity);
            int[] pl = startOffsetPick.get(ic);
            int nm = 0;
            for (k = 0; k < tMtx.length; k++) {
                if (!PickRegister.findMatchIndex(tMtx[k].seqNum, pl))
                    tMtx[k].time = -1000f;
                else
                    nm++;
                // Offset rows hold ny times each, so traceID here indexes shots and must lie in
                // [0, ny).
                offsetPickTime[ic * ny + tMtx[k].traceID] = tMtx[k].time;
            }
            offsetPickIndex[ic] = i;
            ic++;
        }
        if (!listener.isClosed())
            listener.statusUpdate(0f, " Loading Pick Data is done!");
    }

    /**
     * reads a short from the segy file at the given position
     *
     * @param segyFile segy file
     * @param off2     byte position
     * @return the value read
     * @exception Exception if the file cannot be read
     */
    private int getSegyHeadShort(RandomAccessFile segyFile, long off2) throws Exception {
        segyFile.seek(off2);
        return segyFile.readShort();
    }

    /**
     * reads an unsigned short from the segy file at the given position
     *
     * @param segyFile segy file
     * @param off2     byte position
     * @return the value read
     * @exception Exception if the file cannot be read
     */
    private int getSegyHeadUnsignedShort(RandomAccessFile segyFile, long off2) throws Exception {
        segyFile.seek(off2);
        return segyFile.readUnsignedShort();
    }

    /**
     * reads an int from the segy file at the given position
     *
     * @param segyFile segy file
     * @param off2     byte position
     * @return the value read
     * @exception Exception if the file cannot be read
     */
    private int getSegyHeadInt(RandomAccessFile segyFile, long off2) throws Exception {
        segyFile.seek(off2);
        return segyFile.readInt();
    }


    /**
     * reads a float from the segy file at the given position
     *
     * @param segyFile segy file
     * @param off2     byte position
     * @return the value read
     * @exception Exception if the file cannot be read
     */
    private float getSegyHeadFloat(RandomAccessFile segyFile, long off2) throws Exception {
        segyFile.seek(off2);
        return segyFile.readFloat();
    }

    /**
     * updates a 2D trace info from an auto-pick file
     *
     * @param data         first break picks
     * @param segyFileName segy file name
     * @param traceSeqs    trace sequence for the segy file
     * @exception IOException if the segy file cannot be read
     */
    private void update3dPick(float[][] data, String segyFileName,
                              int[][] traceSeqs) throws IOException {
        boolean newFile = false;
        // When called through updatePicks outside run(), no file is open yet. nx and ny are then
        // read as the two consecutive ints at 3264 and 3268, and the file is closed only if it was
        // opened here.
        if (segyFile == null) {
            segyFile = new RandomAccessFile(segyFileName, "r");
            newFile = true;
            segyFile.seek(3264);
            nx = segyFile.readInt();
            ny = segyFile.readInt();
            segyFile.seek(3220);
            nSamples = 240 + 4 * segyFile.readUnsignedShort();
        }
        for (int i = 0; i < ny; i++) {
            if (listener.isClosed())
                break;
            for (int j = 0; j < nx; j++) {
                // Traces follow 3600 header bytes in shot-major order, so each seek lands on the
                // first int of a trace header. The long cast keeps the product from overflowing
                // int. For example, nx=100, nSamples=4240, i=2, j=5 gives 3600 + 4240*205 =
                // 872800.
                segyFile.seek(3600 + (long) nSamples * (i * nx + j));
                traceSeqs[j][i] = segyFile.readInt();
                // A negative sequence number marks a trace with no data, so its pick is forced to
                // the same -1e-3 marker that loadFullPick uses for negative picks.
                if (traceSeqs[j][i] < 0)
                    data[j][i] = -1e-3f;
            }
        }
        if (newFile)
            segyFile.close();
    }


    /**
     * Notify the thread after every iteration completed
     * @param loop
     * @param totalLoop
     */
    public void iterationComplete(int loop, int totalLoop) {
        // The offset of 0.1 keeps progress above zero after the first loop. For example, loop 0 of
        // 10 reports 0.01.
        if (!listener.isClosed()) listener.statusUpdate((0.1f + loop) / totalLoop);
    }

    /**
     * main C routine for calculating 3D first break picks
     *
     * @param segyFileName full pathname of a segy file
     * @param mapFileName  full pathname of a map file
     * @param nx           number of traces
     * @param ny           number of shots
     * @param dx           trace interval
     * @param dy           shot interval
     * @param x0           first trace value
     * @param y0           first shot value
     * @param option       calculation option
     * @return 0 on success, nonzero on error
     */
    private native int run(String segyFileName, String mapFileName,
                           String pick3DFileName, int nx, int ny, int nt, float dx, float dy,
                           float dt, float x0, float y0, float t0,
                           int nShotPick, int nOffsetPick,
                           int[] shotPickIndex, int[] offsetPickIndex,
                           float[] shotPickTime, float[] offsetPickTime, int option,
                           int trackerType, float traceLength, float step, float smooth,
                           int numSmooth, int minOffset, int maxOffset);

}
