/*
 * Holds an id, a start/end range, coordinates, a kill value and statics, and converts them to and
 * from a 44-byte record at the start of a byte array, in 4-byte steps from offset 0 to 40.
 * getFloatValueS and getFloatValueR map column indices to fields for two different column layouts.
 * copy returns an independent duplicate that includes pickCount, which is never serialized.
 */
package com.torvatec.geom;

import com.torvatec.util.ByteUtil;

public class GeomUniqueData {

    public int id;
    public int start;
    public int end;
    public float x;
    public float y;
    public float z;
    public float depth;
    public float xx;
    public float yy;
    public int kill;
    /**
     * Private, unlike the other fields, so it is reached only through getStatics and setStatics;
     * NaN until loaded or set.
     */
    private float statics = Float.NaN;
    public int pickCount;

    /**
     * Always reads from offset 0, whatever the buffer's size; pickCount is left unchanged.
     */
    public void getData(byte[] byteBuff) {

        id       = ByteUtil.getInt(byteBuff, 0);
        start    = ByteUtil.getInt(byteBuff, 4);
        end      = ByteUtil.getInt(byteBuff, 8);
        x        = ByteUtil.getFloat(byteBuff, 12);
        y        = ByteUtil.getFloat(byteBuff, 16);
        z        = ByteUtil.getFloat(byteBuff, 20);
        depth    = ByteUtil.getFloat(byteBuff, 24);
        xx       = ByteUtil.getFloat(byteBuff, 28);
        yy       = ByteUtil.getFloat(byteBuff, 32);
        kill     = ByteUtil.getInt(byteBuff, 36);
        statics  = ByteUtil.getFloat(byteBuff, 40);
    }

    public void putData(byte[] byteBuff) {

        ByteUtil.putInt(id, byteBuff, 0);
        ByteUtil.putInt(start, byteBuff, 4);
        ByteUtil.putInt(end, byteBuff, 8);
        ByteUtil.putFloat(x, byteBuff, 12);
        ByteUtil.putFloat(y, byteBuff, 16);
        ByteUtil.putFloat(z, byteBuff, 20);
        ByteUtil.putFloat(depth, byteBuff, 24);
        ByteUtil.putFloat(xx, byteBuff, 28);
        ByteUtil.putFloat(yy, byteBuff, 32);
        ByteUtil.putInt(kill, byteBuff, 36);
        ByteUtil.putFloat(statics, byteBuff, 40);
    }

    /**
     * Indices 1 and 2 both return id; index 9 derives a count from the inclusive range, e.g. start
     * 10 and end 14 give 5. Index 0 returns seq as passed, and unknown indices give 0.
     */
    public float getFloatValueS(int i, int seq) {
        if         (i == 0)  return seq;
        else if                 (i == 1 || i == 2)  return id;
        else if (i == 3)  return x;
        else if (i == 4)  return y;
        else if (i == 5)  return z;
        else if (i == 6)  return depth;
        else if (i == 7)  return xx;
        else if (i == 8)  return yy;
        else if (i == 9)  return end - start + 1;
        else if (i == 10) return start;
        else if (i == 11) return end;
        else if (i == 12) return kill;
        else if (i == 13) return statics;
        else return 0.0f;
    }

    /**
     * Has no derived count column and a single id index, so x through yy sit one index lower and
     * start, end, kill and statics sit two lower than in getFloatValueS.
     */
    public float getFloatValueR(int i, int seq) {
        if         (i == 0)  return seq;
        else if                 (i == 1)  return id;
        else if (i == 2)  return x;
        else if (i == 3)  return y;
        else if (i == 4)  return z;
        else if (i == 5)  return depth;
        else if (i == 6)  return xx;
        else if (i == 7)  return yy;
        else if (i == 8)  return start;
        else if (i == 9)  return end;
        else if (i == 10) return kill;
        else if (i == 11) return statics;
        else return 0.0f;
    }

    public GeomUniqueData copy() {

        // A new instance with copied primitives, so later changes to either object do not affect
        // the other.
        GeomUniqueData data = new GeomUniqueData();
        data.id      = id;
        data.start   = start;
        data.end     = end;
        data.x       = x;
        data.y       = y;
        data.z       = z;
        data.depth   = depth;
        data.xx      = xx;
        data.yy      = yy;
        data.kill    = kill;
        data.statics = statics;
     data.pickCount = pickCount;

        return data;
    }

    public float getStatics() {
        return statics;
    }

    public void setStatics(float value) {
        statics = value;
    }
}
