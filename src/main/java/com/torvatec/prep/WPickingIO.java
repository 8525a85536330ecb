/*
 * Loads a binary picking file into memory. The file has a 1000-byte header (record count, unit,
 * start X, X interval and trace count at bytes 0–19, and a model name from byte 32) followed by
 * records. Each record is a 32-byte head (shot id, entry count, x, y, z, min offset, max offset,
 * azimuth) and then count 16-byte entries. In pick mode each shot's entries are grouped by their
 * mode int. In azimuth mode only each record's offset range and azimuth are kept, and the entries
 * are skipped. The getters return what the last read loaded.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WPickingIO {

    private float startX;

    /**
     * Held as a float, although read stores an int from header offset 16.
     */
    private float nTrace;

    private float intervalX;

    /**
     * One {minOffset, maxOffset, azimuth} per record, in file order; filled only when readAzimuth
     * is true.
     */
    private ArrayList<float[]> azimap = new ArrayList<float[]>();

    /**
     * Maps shot id to mode to a list of float[3]. If a shot id appears twice, the later record
     * replaces the earlier one.
     */
    private Map<Integer, Map<Integer, ArrayList<float[]>>> shotmap = new HashMap<Integer, Map<Integer, ArrayList<float[]>>>();

    /**
     * Stays null until read runs, so read must come before getShotXYZ.
     */
    private ArrayList<Shot> shotList;

    /**
     * Kept after read so that getModelName can decode the name from it.
     */
    private byte[] header = new byte[1000];

    boolean readAzimuth = false;

    /**
     * Reflects only the last record read: true when that record's entry count is 0.
     */
    boolean isAzimuthFile = false;

    private int unit = 0;

    public WPickingIO() {

    }

    /**
     * 
     * 
     * @param azimuth -- true to read the azimuth and offset range of each record instead of the picks
     */
    public WPickingIO(boolean azimuth) {
        readAzimuth = azimuth;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * The ids come out in HashMap key order, not file order.
     */
    public int[] getPhaseIDInts() {
        int[] ids = new int[shotmap.size()];
        Integer[] ints = shotmap.keySet().toArray(new Integer[0]);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ints[i].intValue();
        }
        return ids;
    }

    public Iterator<Integer> getPhaseIDs() {
        return shotmap.keySet().iterator();
    }

    // return the map, key - mode id, value - list of float[3]
    public Map<Integer, ArrayList<float[]>> getPickByID(int id) {
        return shotmap.get(id);
    }

    public float getXStart() {
        return startX;
    }

    public float getXInterval() {
        return intervalX;
    }

    public float getXNumber() {
        return nTrace;
    }

    public Shot[] getShotXYZ() {
        return shotList.toArray(new Shot[0]);
    }

    /**
     * Each of bytes 32–999 becomes one char, and trim removes padding at both ends, including zero
     * bytes, since they are below ' '.
     */
    public String getModelName() {
        char[] name = new char[968];
        for (int i = 0; i < 968; i++) {
            name[i] = (char) header[i + 32];
        }
        return new String(name).trim();
    }

    /**
     * The index is a record's position in the file, not a shot id; out-of-range values give null.
     */
    public float[] getAzimuthByIndex(int id) {
        if (id >= 0 && id < azimap.size()) {
            return azimap.get(id);
        } else {
            return null;
        }
    }

    public void read(String fileName) {
        shotmap.clear();
        azimap.clear();
        shotList = new ArrayList<Shot>();
        RandomAccessFile dcb = null;
        try {
            dcb = new RandomAccessFile(fileName, "r");
            dcb.read(header);
            int numPhase = ByteUtil.getInt(header, 0);
            unit = ByteUtil.getInt(header, 4);
            startX = ByteUtil.getFloat(header, 8);
            intervalX = ByteUtil.getFloat(header, 12);
            nTrace = ByteUtil.getInt(header, 16);
            byte[] buffer = new byte[32];
            // Jumps to offset 1000 whatever read() returned, so the records are always taken from
            // after the header.
            dcb.seek(1000);
            for (int i = 0; i < numPhase; i++) {
                HashMap<Integer, ArrayList<float[]>> modemap = new HashMap<Integer, ArrayList<float[]>>();
                // readFully throws EOFException on a short file; the catch below keeps whatever
                // was loaded before that point.
                dcb.readFully(buffer);
                int shotid = ByteUtil.getInt(buffer, 0);
                int count = ByteUtil.getInt(buffer, 4);

                float sx = ByteUtil.getFloat(buffer, 8);
                float sy = ByteUtil.getFloat(buffer, 12);
                float sz = ByteUtil.getFloat(buffer, 16);
                isAzimuthFile = count == 0;
                Shot s = new Shot(shotid);
                s.x = sx;
                s.y = sy;
                s.z = sz;
                shotList.add(s);
                if (readAzimuth) {
                    float minoffset = ByteUtil.getFloat(buffer, 20);
                    float maxoffset = ByteUtil.getFloat(buffer, 24);
                    float azimuth = ByteUtil.getFloat(buffer, 28);
                    azimap.add(new float[] { minoffset, maxoffset, azimuth });
                    // Skips the record's entries, 16 bytes each, to reach the next record head.
                    dcb.skipBytes(count * 16);
                    Debug.printMessage("Read ID from dcp file = " + shotid + " Azimuth= " + azimuth + " minOffset= "
                            + minoffset + " maxOffset= " + maxoffset);
                } else {
                    for (int j = 0; j < count; j++) {
                        // Only the first 16 bytes of the shared buffer are refilled for each
                        // entry: three floats, then the mode int at byte 12.
                        dcb.readFully(buffer, 0, 16);
                        float[] fcm = new float[3];
                        fcm[0] = ByteUtil.getFloat(buffer, 0);
                        fcm[1] = ByteUtil.getFloat(buffer, 4);
                        fcm[2] = ByteUtil.getFloat(buffer, 8);
                        int mode = ByteUtil.getInt(buffer, 12);
                        if (modemap.containsKey(mode)) {
                            modemap.get(mode).add(fcm);
                        } else {
                            ArrayList<float[]> alist = new ArrayList<float[]>();
                            alist.add(fcm);
                            modemap.put(mode, alist);
                        }
                    }
                    // Shots enter shotmap only in pick mode, so getPhaseIDs is empty after an
                    // azimuth read.
                    shotmap.put(shotid, modemap);
                }
            }
        } catch (IOException e) {
            // The error is logged and not rethrown; callers get whatever data was read.
            Debug.printStackTrace(e);
            Debug.printMessage("Got error in WPickingIO");
        } finally {
            if (dcb != null) {
                try {
                    dcb.close();
                } catch (IOException e) {
                    Debug.printStackTrace(e);
                }
            }
        }
    }

    public boolean isAzimuthData() {
        return isAzimuthFile;
    }

    /**
     * unit, startX, intervalX and nTrace are left unchanged; only the collections and the header
     * are reset.
     */
    public void clear() {
        azimap.clear();
        shotmap.clear();
        if (shotList != null) shotList.clear();
        header = new byte[1000];
    }
}
