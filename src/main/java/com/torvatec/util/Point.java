package com.torvatec.util;

/**
 * A picked or loaded point. The meaning of each field depends on the package: x is a position,
 * trace or time and y a time, depth or velocity index; z, v, v1, v2, t, d, d1 and d2 carry the
 * extra values of the record. All fields are public and set directly by callers.
 *
 * Points sort by ascending x (then y), the order Arrays.sort gives to statics, LMO and pick lists.
 * equals and hashCode stay those of Object, because points are removed from lists by identity.
 */
public class Point implements Comparable<Point> {

    public float x, y, z;
    public float v, v1, v2;
    public float t;
    public float d, d1, d2;
    public int id;
    public int viewID;
    public int ishot, itime, itrace;
    public int type;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this(x, y);
        this.z = z;
    }

    public Point(float x, float y, float z, float v) {
        this(x, y, z);
        this.v = v;
    }

    public Point(float x, float y, float z, int id) {
        this(x, y, z);
        this.id = id;
    }

    public Point(float x, float y, float z, float v, int id) {
        this(x, y, z, v);
        this.id = id;
    }

    /**
     * Copies every field, so a sorted copy can stand in for the original.
     */
    public Point(Point p) {
        x = p.x; y = p.y; z = p.z;
        v = p.v; v1 = p.v1; v2 = p.v2;
        t = p.t;
        d = p.d; d1 = p.d1; d2 = p.d2;
        id = p.id;
        viewID = p.viewID;
        ishot = p.ishot; itime = p.itime; itrace = p.itrace;
        type = p.type;
    }

    public int compareTo(Point p) {
        int c = Float.compare(x, p.x);
        return c != 0 ? c : Float.compare(y, p.y);
    }
}
