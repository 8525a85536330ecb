/*
 * Runs on its own thread to build a 3D volume SEGY file from the project's seismic file and its
 * ".trace" index file, then switches the project to the new file and reloads it. run hands the
 * actual creation to SEGYVolumeCreator, then sets the SEGY name to the project name with "_pp.sgy"
 * and calls OpenProject.load. The private helpers share shotV, stationV, doc, bytes and the open
 * files. They read and write 32-byte trace records, order and gap-fill receiver stations, and lay
 * each shot's traces into a fixed-width gather centred on its nearest station. The SEGY header
 * readers fetch big-endian values at absolute byte offsets.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.powerpick.PowerPickListener;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Station;
import com.torvatec.segy.Trace;

import java.io.RandomAccessFile;
import java.util.Vector;

public class ProjectBuilder extends Thread {
    private PowerPickListener listener;
    private String traceFileName;
    private SEGYHeaderMap segyMap;
    private RandomAccessFile segyFile;
    private RandomAccessFile newSegyFile;
    private RandomAccessFile traceFile;
    private float shiftTime;
    private float finalDatum;
    private float repVelocity;
    private float moveoutVelocity;
    private float lowcutFrequence;
    private float highcutFrequence;
    private float minOffset;
    private float maxShotOffset;
    private float maxShotOffset_real;
    private float time1;
    private float time2;
    private float shotInterval;
    private float recInterval;
    private Vector<Shot> shotV;
    private Vector<Station> stationV;
    private int nSamples;
    private int nshot = 0;
    private int ntrace = 0;
    private int zeroTraceId;
    private byte[] bytes;
    private SegyFileDoc doc;
    /**
     * rdx, rdy and rdz are the per-axis tolerances addStation uses to treat a position as an
     * existing station.
     */
    private float rdx;
    private float rdy;
    private float rdz;
    private Shot[] shotsV;

    /**
     * Suffixes that getFileName puts in place of the project file's extension to name derived
     * files.
     */
    public final static String VolumnSEGY = "_pp.sgy";
    public final static String VolumnTRACE = "_pp.trace";
    public final static String Volumn2dTRACE = ".trace";
    public final static String VolumnPICK = "_pp.pick";
    public final static String Volumn3dPICK = ".auto";

    ProjectBuilder(float shiftTime, float finalDatum, float repVelocity, float moveoutVelocity, float lowcutFrequence,
            float highcutFrequence, float minOffset, float maxOffset, float shotInterval, float recInterval, float time1,
            float time2, Shot[] shotsV, PowerPickListener listener) {
        this.listener = listener;
        this.shiftTime = shiftTime;
        this.finalDatum = finalDatum;
        this.repVelocity = repVelocity;
        this.moveoutVelocity = moveoutVelocity;
        this.lowcutFrequence = lowcutFrequence;
        this.highcutFrequence = highcutFrequence;
        this.minOffset = minOffset;
        this.maxShotOffset = maxOffset;
        this.shotInterval = shotInterval;
        this.recInterval = recInterval;
        this.shotsV = shotsV;
        this.time1 = time1;
        this.time2 = time2;
        // Number of trace slots per shot in the output gather, taken from the listener when the
        // builder is created.
        ntrace = listener.getOffsetCount();
        segyMap = listener.getSEGYHeaderMap();
    }

    public void run() {
        try {
            listener.getFrame().setVisible(true);
            
            segyFile = new RandomAccessFile(listener.getSeismicFileName(), "r");
            // The trace index file has the project's name with ".trace", e.g. "survey.prj" gives
            // "survey.trace".
            traceFile = new RandomAccessFile(getFileName(listener, Volumn2dTRACE), "r");
            
            SEGYVolumeCreator volumeCreator=new SEGYVolumeCreator();
            // The readers are closed whether or not creation returns normally.
            volumeCreator.createVolumeFile(listener.getSeismicFileName(), listener.getProjectFileName(), 
                shotsV, ntrace, segyFile, traceFile, shotInterval, recInterval, 
                minOffset, maxShotOffset, moveoutVelocity, time2, shiftTime, finalDatum, repVelocity, listener);

            listener.getStatusBar().setProgressValue(0);
            listener.getStatusBar().setText(" Finished");
            // The project now points at the generated volume, e.g. "survey_pp.sgy". The fresh
            // OpenProject has its own busy flag, so another instance's running load does not hold
            // this one back.
            listener.setSegyFileName(getFileName(listener, VolumnSEGY));
            OpenProject project = new OpenProject(listener);
            project.load();
        } catch (Exception e) {
            // Any failure during creation ends here: the message is shown on the status bar and no
            // reload happens.
            listener.getStatusBar().setProgressValue(0);
            listener.getStatusBar().setText(" Error!!! " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one file does not skip closing the
            // other.
            try {
                if (segyFile != null) {
                    segyFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (traceFile != null) {
                    traceFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
          
    /**
     * Packs each Trace into a 32-byte record: ints seqNum, shotID, recID and stationID at offsets
     * 0–12, then floats recX, recY, recZ and d at 16–28. All records are written in one call at
     * the current file position, so bytes must hold 32 × size.
     */
    private void saveTrace(Vector traceV) throws Exception {
        int nt = traceV.size();
        for (int i = 0; i < nt; i++) {
            Trace t = (Trace) traceV.elementAt(i);
            int p = 32 * i;
            doc.putInt(t.seqNum, bytes, p + 0);
            doc.putInt(t.shotID, bytes, p + 4);
            doc.putInt(t.recID, bytes, p + 8);
            doc.putInt(t.stationID, bytes, p + 12);
            doc.putFloat(t.recX, bytes, p + 16);
            doc.putFloat(t.recY, bytes, p + 20);
            doc.putFloat(t.recZ, bytes, p + 24);
            doc.putFloat(t.d, bytes, p + 28);
        }
        traceFile.write(bytes, 0, 32 * nt);
    }

    /**
     * Reads the inclusive record range start..end. For example, start 10 and end 19 gives 10
     * records: seek to byte 320, then read 320 bytes.
     */
    private Trace[] loadTrace(int start, int end) throws Exception {
        int nt = end - start + 1;
        Trace[] traces = new Trace[nt];
        traceFile.seek(start * 32);
        traceFile.read(bytes, 0, 32 * nt);
        for (int i = 0; i < nt; i++) {
            Trace t = new Trace();
            int p = 32 * i;
            t.seqNum = doc.getInt(bytes, p + 0);
            t.shotID = doc.getInt(bytes, p + 4);
            t.recID = doc.getInt(bytes, p + 8);
            t.stationID = doc.getInt(bytes, p + 12);
            t.recX = doc.getFloat(bytes, p + 16);
            t.recY = doc.getFloat(bytes, p + 20);
            t.recZ = doc.getFloat(bytes, p + 24);
            t.d = doc.getFloat(bytes, p + 28);
            traces[i] = t;
        }
        return traces;
    }

    /**
     * Number of stations that fit within the maximum shot offset, capped at the station count. For
     * example, offset 500 and interval 25 gives 20. A negative maxShotOffset is replaced by
     * maxShotOffset_real first.
     */
    private int getOffsetTraceNumber() {
        float dd = getStationInterval();
        if (maxShotOffset < 0) {
            maxShotOffset = maxShotOffset_real;
        }
        int n = (int) (maxShotOffset / dd);
        if (n > stationV.size()) {
            n = stationV.size();
        }
        return n;
    }
    
    /**
     * Copies the 3600-byte file header, then writes a new header for nshot × ntrace traces. For
     * each shot it loads that shot's trace records, attaches them to stations, lays them into the
     * gather window and writes them out. Progress updates every nstep shots: with 250 shots, nstep
     * is 3, so updates come at shots 0, 3, 6 and so on.
     */
    private void createNewSegyFile() throws Exception {
        if (listener != null) {
            listener.getStatusBar().setProgressValue(0);
        }
        listener.getStatusBar().setText(" Create 3D Volume SEGY File");

        Trace[] newTraces = new Trace[ntrace];
        int allTrace = nshot * ntrace;
        doc.readSegyData(segyFile, 0, 3600);
        doc.saveFileHeader(newSegyFile, allTrace, ntrace, nshot, recInterval, shotInterval);
        int nstep = (nshot / 100) + 1;
        int istep = nstep;
        // Reset so empty-slot trace ids count down from -1 across the whole output file.
        zeroTraceId = 0;
        for (int is = 0; is < nshot; is++) {
            if (listener != null) {
                if (istep == nstep) {
                    listener.getStatusBar().setProgressValue((1f + is) / nshot);
                    istep = 0;
                }
                istep++;
            }
            Shot s = shotV.get(is);
            Trace[] traces = loadTrace(s.start, s.end);
            mapToStation(traces);
            mapToNewTrace(newTraces);
            writeNewTraceToSegyFile(is, s, newTraces);
        }

        if (listener != null) {
            listener.getStatusBar().setProgressValue(0f);
        }
    }

    /**
     * An empty slot becomes a zero trace with the next negative id. Otherwise trace data is read
     * at 3600 + seqNum × nSamples, so nSamples acts as the byte length of one trace. With 41
     * slots, centerIndex is 20.
     */
    private void writeNewTraceToSegyFile(int is, Shot s, Trace[] traces) throws Exception {
        int nr = traces.length;
        int centerIndex = (nr - 1) / 2;
        for (int ir = 0; ir < nr; ir++) {
            Trace t = traces[ir];
            if (t == null) {
                doc.saveZeroTrace(newSegyFile, --zeroTraceId, s.shotID, segyMap.sourceID, segyMap.sourceID_byte);
            } else {
                long offset = 3600L + traces[ir].seqNum * (long) nSamples;
                doc.readSegyData(segyFile, offset, nSamples);
                doc.saveNewTrace(newSegyFile, traces[ir].seqNum, is, ir, s, t, centerIndex);
            }
        }
    }

    /**
     * Clears every station's trace, then gives each trace to the first station with the same id.
     * Traces with no matching station are dropped, and a later trace with a repeated id overwrites
     * an earlier one.
     */
    private void mapToStation(Trace[] traces) {
        int nStation = stationV.size();

        for (int i = 0; i < nStation; i++) {
            stationV.get(i).trace = null;
        }
        int nt = traces.length;
        for (int it = 0; it < nt; it++) {
            Trace t = traces[it];
            for (int i = 0; i < nStation; i++) {
                Station station = stationV.get(i);
                if (station.id == t.stationID) {
                    station.trace = t;
                    break;
                }
            }
        }
    }

    /**
     * Shifts the station list so the station with the smallest d lands in the centre slot. For
     * example, 41 slots give centre 20; a nearest station at index 5 gives di 15, so slots 0–14
     * stay null and slot 20 gets station 5.
     */
    private void mapToNewTrace(Trace[] newTraces) {
        int nt = newTraces.length;
        int ntCenter = (nt - 1) / 2;
        for (int i = 0; i < nt; i++) {
            newTraces[i] = null;
        }

        int nSatation = stationV.size();
        int di = ntCenter - getMinIndexInStation();
        for (int it = 0; it < nt; it++) {
            int is = it - di;

            if (is >= 0 && is < nSatation) {
                Station station = stationV.get(is);
                newTraces[it] = station.trace;
            }
        }
    }

    /**
     * Ties keep the first station found; if no station has a trace, index 0 is returned.
     */
    private int getMinIndexInStation() {
        int index = 0;
        int n = stationV.size();
        float d = Float.POSITIVE_INFINITY;
        for (int i = 0; i < n; i++) {
            Station station = stationV.get(i);
            if (station.trace != null) {
                if (d > station.trace.d) {
                    d = station.trace.d;
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Chooses the x axis when the end-to-end x spread, weighted by 10, exceeds the y spread. The
     * first pass moves the lowest coordinate into the first station. The second pass chains each
     * station to its nearest remaining one. swap exchanges only id and coordinates, so trace links
     * stay with the objects; an empty list throws at get(size - 1).
     */
    private void sortStation() {
        int size = stationV.size();
        Station p1, p2 = stationV.get(size - 1), p3 = null;
        p1 = stationV.get(0);
        float dx = Math.abs(p1.x - p2.x) * 10f;
        float dy = Math.abs(p1.y - p2.y);

        for (int i = 0; i < size; i++) {
            p2 = stationV.get(i);
            if (dx > dy) {
                if (p2.x < p1.x) {
                    swap(p1, p2);
                }
            } else {
                if (p2.y < p1.y) {
                    swap(p1, p2);
                }
            }
        }
        for (int i = 0; i < size - 1; i++) {
            p1 = stationV.get(i);
            p2 = stationV.get(i + 1);
            float d12 = (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
            for (int i2 = i + 2; i2 < size; i2++) {
                p3 = stationV.get(i2);
                float d13 = (float) Math.sqrt((p1.x - p3.x) * (p1.x - p3.x) + (p1.y - p3.y) * (p1.y - p3.y));
                if (d12 > d13) {
                    swap(p2, p3);
                    d12 = d13;
                }
            }
        }
    }

    private void swap(Station p1, Station p2) {
        int id = p1.id;
        float x = p1.x;
        float y = p1.y;
        float z = p1.z;
        p1.id = p2.id;
        p1.x = p2.x;
        p1.y = p2.y;
        p1.z = p2.z;
        p2.id = id;
        p2.x = x;
        p2.y = y;
        p2.z = z;
    }

    /**
     * Mean 3D distance between consecutive stations; with a single station this is 0f/0, i.e. NaN.
     */
    private float getStationInterval() {
        float d = 0.0f;
        int size = stationV.size();
        for (int ip = 1; ip < size; ip++) {
            Station p1 = stationV.get(ip - 1);
            Station p2 = stationV.get(ip);
            d += (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)
                    + (p1.z - p2.z) * (p1.z - p2.z));
        }
        return d / (size - 1);
    }

    /**
     * Gaps wider than twice recInterval are filled with linearly interpolated stations whose id is
     * -1. For example, recInterval 10 and a 2D gap of 35 give r 3.5 and n 3, so points are
     * inserted 10 and 20 units along the gap; z is interpolated too.
     */
    private void fillStation() {
        Vector<Station> newStation = new Vector<Station>(100);
        int size = stationV.size();
        float dd = recInterval * 2f;
        newStation.add(stationV.get(0));
        for (int ip = 1; ip < size; ip++) {
            Station p1 = stationV.get(ip - 1);
            Station p2 = stationV.get(ip);
            float d = (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
            if (d > dd) {
                // insert new points
                float r = d / recInterval;
                int n = (int) r;
                for (int i = 1; i < n; i++) {
                    int id = -1;
                    float x = p1.x + (p2.x - p1.x) * i / r;
                    float y = p1.y + (p2.y - p1.y) * i / r;
                    float z = p1.z + (p2.z - p1.z) * i / r;
                    newStation.add(new Station(x, y, z, id));
                }
            }
            newStation.add(p2);
        }
        stationV = newStation;
    }

    /**
     * Mean 3D distance between consecutive shots, computed the same way as the station interval.
     */
    private float getShotInterval() {
        float d = 0.0f;
        int size = shotV.size();
        for (int ip = 1; ip < size; ip++) {
            Shot p1 = shotV.get(ip - 1);
            Shot p2 = shotV.get(ip);
            d += (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)
                    + (p1.z - p2.z) * (p1.z - p2.z));
        }
        return d / (size - 1);
    }

    /**
     * Sample count comes from byte 3714, i.e. 114 bytes into the first trace header, with 4 bytes
     * per sample plus a 240-byte header per trace. For example, length 46000 with 1000 samples
     * gives (46000 − 3600) / 4240 = 10 traces.
     */
    private long getTraceCount() {
        long nTraces = 0;
        try {
            long length = segyFile.length();
            int nSamples = getSegyHeadUnsignedShort(3714) * 4;
            nTraces = (length - 3600L) / (nSamples + 240);
            return nTraces;
        } catch (Exception e) {
            throw new IllegalStateException("Error in segy file to get number of traces");
        }
    }

    /**
     * These readers seek to an absolute offset and read big-endian. Any failure prints the offset
     * and throws a plain Exception without the original cause.
     */
    private short getSegyHeadShort(long p) throws Exception {
        short v = -1;
        try {
            segyFile.seek(p);
            v = segyFile.readShort();
        } catch (Exception e) {
            System.err.println("Error: Read SEGY File at " + p);
            throw new Exception("Error: Read SEGY File");
        }
        return v;
    }

    private int getSegyHeadUnsignedShort(long p) throws Exception {
        int v = -1;
        try {
            segyFile.seek(p);
            v = segyFile.readUnsignedShort();
        } catch (Exception e) {
            System.err.println("Error: Read SEGY File at " + p);
            throw new Exception("Error: Read SEGY File");
        }
        return v;
    }

    private int getSegyHeadInt(long p) throws Exception {
        int v = -1;
        try {
            segyFile.seek(p);
            v = segyFile.readInt();
        } catch (Exception e) {
            System.err.println("Error: Read SEGY File at " + p);
            throw new Exception("Error: Read SEGY File");
        }
        return v;
    }

    private float getSegyHeadFloat(long p) throws Exception {
        float v = -1;
        try {
            segyFile.seek(p);
            v = segyFile.readFloat();
        } catch (Exception e) {
            System.err.println("Error: Read SEGY File at " + p);
            throw new Exception("Error: Read SEGY File");
        }
        return v;
    }

    // ------------------------------------------------
    // derive file names from the prj file name
    // ------------------------------------------------
    
    public static String getFileName(PowerPickListener listener, String extension) {
        String projectFileName = listener.getProjectFileName();
        return getFileName(projectFileName, extension);
    }

    /**
     * Replaces the text from the last dot with the extension, e.g. "b.prj" with "_pp.sgy" gives
     * "b_pp.sgy"; a name with no dot gets the extension appended.
     */
    public static String getFileName(String projectFileName, String extension) {
        String fileName = null;
        int extensionIndex = projectFileName.lastIndexOf('.');
        if (extensionIndex == -1) {
            fileName = projectFileName + extension;
        } else {
            fileName = projectFileName.substring(0, extensionIndex) + extension;
        }
        return fileName;
    }

    /**
     * Returns the index of the first station lying within all three tolerances, strictly less on
     * each axis. Otherwise it appends a new station whose id equals its index.
     */
    private int addStation(float rx, float ry, float rz) throws Exception {
        int iStation = 0;
        int size = stationV.size();
        boolean find = false;
        for (int i = 0; i < size; i++) {
            Station p = stationV.get(i);
            if (Math.abs(p.x - rx) < rdx && Math.abs(p.y - ry) < rdy && Math.abs(p.z - rz) < rdz) {
                find = true;
                iStation = i;
                break;
            }
        }
        if (!find) {
            iStation = size;
            stationV.add(new Station(rx, ry, rz, iStation));
        }
        return iStation;
    }
}
