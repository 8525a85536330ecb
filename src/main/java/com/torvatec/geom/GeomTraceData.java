/*
 * Holds one trace's header values and converts them to and from a fixed binary record that starts
 * at offset p in a byte array. getData and putData use identical offsets, so a record written by
 * putData reads back with the same field values. getFloatValue and putValue address fields 1 to 20
 * through a shared column index. copy transfers every field except shottime to another instance.
 */
package com.torvatec.geom;

import com.torvatec.util.ByteUtil;

public class GeomTraceData {

    public int sequence;
    public int fieldFileID;
    public int channelNumber;
    public int identificationCode;
    public int surfaceGridID;
    public int shotID;
    public float shotX;
    public float shotY;
    public float shotZ;
    public float shotDepth;
    public float shotWaterDepth;
    public int receiverID;
    public float receiverX;
    public float receiverY;
    public float receiverZ;
    public float receiverDepth;
    public float receiverWaterDepth;
    public float receiverOffset;
    public float rmsAplitude;
    public float traveltime;
    /**
     * Not read, written or copied by any method here, and not reachable by column index.
     */
    public float shottime;
    /**
     * NaN until getData or a direct assignment sets it; getFloatValue and putValue do not reach
     * statics or recstatics.
     */
    public float statics = Float.NaN;
    public float recstatics = Float.NaN;

    /**
     * Fills every field but shottime from the record at byteBuff[p]; each value takes 4 bytes, so
     * offsets 0 to 76 are contiguous, bytes p+80 to p+99 are skipped, and the buffer must hold at
     * least p+108 bytes.
     */
    public void getData(byte[] byteBuff, int p) {

        sequence             = ByteUtil.getInt(byteBuff, p);
        fieldFileID          = ByteUtil.getInt(byteBuff, p+4);
        channelNumber        = ByteUtil.getInt(byteBuff, p+8);
        identificationCode   = ByteUtil.getInt(byteBuff, p+12);
        surfaceGridID        = ByteUtil.getInt(byteBuff, p+16);
        shotID               = ByteUtil.getInt(byteBuff, p+20);
        shotX                = ByteUtil.getFloat(byteBuff, p+24);
        shotY                = ByteUtil.getFloat(byteBuff, p+28);
        shotZ                = ByteUtil.getFloat(byteBuff, p+32);
        shotDepth            = ByteUtil.getFloat(byteBuff, p+36);
        shotWaterDepth       = ByteUtil.getFloat(byteBuff, p+40);
        receiverID           = ByteUtil.getInt(byteBuff, p+44);
        receiverX            = ByteUtil.getFloat(byteBuff, p+48);
        receiverY            = ByteUtil.getFloat(byteBuff, p+52);
        receiverZ            = ByteUtil.getFloat(byteBuff, p+56);
        receiverDepth        = ByteUtil.getFloat(byteBuff, p+60);
        receiverWaterDepth   = ByteUtil.getFloat(byteBuff, p+64);
        receiverOffset       = ByteUtil.getFloat(byteBuff, p+68);
        rmsAplitude          = ByteUtil.getFloat(byteBuff, p+72);
        traveltime           = ByteUtil.getFloat(byteBuff, p+76);
        // The statics pair sits after a 20-byte gap that neither getData nor putData touches.
        statics              = ByteUtil.getFloat(byteBuff, p+100);
        recstatics           = ByteUtil.getFloat(byteBuff, p+104);
    }

    /**
     * Writes the same layout as getData; bytes p+80 to p+99 keep whatever the buffer already held,
     * so rewriting a record in place preserves them.
     */
    public void putData(byte[] byteBuff, int p) {

        ByteUtil.putInt(sequence,             byteBuff, p);
        ByteUtil.putInt(fieldFileID,          byteBuff, p+4);
        ByteUtil.putInt(channelNumber,        byteBuff, p+8);
        ByteUtil.putInt(identificationCode,   byteBuff, p+12);
        ByteUtil.putInt(surfaceGridID,        byteBuff, p+16);
        ByteUtil.putInt(shotID,               byteBuff, p+20);
        ByteUtil.putFloat(shotX,              byteBuff, p+24);
        ByteUtil.putFloat(shotY,              byteBuff, p+28);
        ByteUtil.putFloat(shotZ,              byteBuff, p+32);
        ByteUtil.putFloat(shotDepth,          byteBuff, p+36);
        ByteUtil.putFloat(shotWaterDepth,     byteBuff, p+40);
        ByteUtil.putInt(receiverID,           byteBuff, p+44);
        ByteUtil.putFloat(receiverX,          byteBuff, p+48);
        ByteUtil.putFloat(receiverY,          byteBuff, p+52);
        ByteUtil.putFloat(receiverZ,          byteBuff, p+56);
        ByteUtil.putFloat(receiverDepth,      byteBuff, p+60);
        ByteUtil.putFloat(receiverWaterDepth, byteBuff, p+64);
        ByteUtil.putFloat(receiverOffset,     byteBuff, p+68);
        ByteUtil.putFloat(rmsAplitude,        byteBuff, p+72);
        ByteUtil.putFloat(traveltime,         byteBuff, p+76);
        ByteUtil.putFloat(statics,            byteBuff, p+100);
        ByteUtil.putFloat(recstatics,         byteBuff, p+104);
    }

    /**
     * Index 0 returns seq as passed rather than a field; 1 to 20 follow declaration order from
     * sequence to traveltime, with int fields widened to float; any other index gives 0. Ints
     * above 2^24 can lose precision when widened, e.g. 16777217 returns 16777216.
     */
    public float getFloatValue(int i, int seq) {
        if      (i == 0)  return seq;
        else if (i == 1)  return sequence;
        else if (i == 2)  return fieldFileID;
        else if (i == 3)  return channelNumber;
        else if (i == 4)  return identificationCode;
        else if (i == 5)  return surfaceGridID;
        else if (i == 6)  return shotID;
        else if (i == 7)  return shotX;
        else if (i == 8)  return shotY;
        else if (i == 9)  return shotZ;
        else if (i == 10) return shotDepth;
        else if (i == 11) return shotWaterDepth;
        else if (i == 12) return receiverID;
        else if (i == 13) return receiverX;
        else if (i == 14) return receiverY;
        else if (i == 15) return receiverZ;
        else if (i == 16) return receiverDepth;
        else if (i == 17) return receiverWaterDepth;
        else if (i == 18) return receiverOffset;
        else if (i == 19) return rmsAplitude;
        else if (i == 20) return traveltime;
        else return 0.0f;
    }

    /**
     * Inverse of getFloatValue for indices 1 to 20; int fields take (int)d, which truncates toward
     * zero, e.g. 7.9 and -7.9 store 7 and -7. Index 0 and any index outside 1 to 20 change
     * nothing.
     */
    public void putValue(int i, double d) {
        if      (i == 1)  sequence      = (int)d;
        else if (i == 2)  fieldFileID   = (int)d;
        else if (i == 3)  channelNumber = (int)d;
        else if (i == 4)  identificationCode = (int)d;
        else if (i == 5)  surfaceGridID = (int)d;
        else if (i == 6)  shotID = (int)d;
        else if (i == 7)  shotX = (float)d;
        else if (i == 8)  shotY = (float)d;
        else if (i == 9)  shotZ = (float)d;
        else if (i == 10) shotDepth = (float)d;
        else if (i == 11) shotWaterDepth = (float)d;
        else if (i == 12) receiverID = (int)d;
        else if (i == 13) receiverX = (float)d;
        else if (i == 14) receiverY = (float)d;
        else if (i == 15) receiverZ = (float)d;
        else if (i == 16) receiverDepth = (float)d;
        else if (i == 17) receiverWaterDepth = (float)d;
        else if (i == 18) receiverOffset = (float)d;
        else if (i == 19) rmsAplitude = (float)d;
        else if (i == 20) traveltime = (float)d;
    }

    public void copy(GeomTraceData t) {
        // Copies from this object into t, overwriting t's fields; t keeps its own shottime.
        t.sequence             = sequence;
        t.fieldFileID          = fieldFileID;
        t.channelNumber        = channelNumber;
        t.identificationCode   = identificationCode;
        t.surfaceGridID        = surfaceGridID;
        t.shotID               = shotID;
        t.shotX                = shotX;
        t.shotY                = shotY;
        t.shotZ                = shotZ;
        t.shotDepth            = shotDepth;
        t.shotWaterDepth       = shotWaterDepth;
        t.receiverID           = receiverID;
        t.receiverX            = receiverX;
        t.receiverY            = receiverY;
        t.receiverZ            = receiverZ;
        t.receiverDepth        = receiverDepth;
        t.receiverWaterDepth   = receiverWaterDepth;
        t.receiverOffset       = receiverOffset;
        t.rmsAplitude          = rmsAplitude;
        t.traveltime           = traveltime;
        t.statics              = statics;
        t.recstatics           = recstatics;
    }
}
