package com.torvatec.velmod;

/**
 * A point of a velocity-model layer: x and y its position, z and v the depth and velocity it
 * carries, d a distance along the layer, id the point or layer id and ip an index into the
 * layer's point list. dx and dz hold the trace spacing of a point imported from SEG-Y.
 */
public class Point {

    public float x, y, z, v, d;
    public float dx, dz;
    public int id;
    public int ip;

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

    public Point(float x, float y, float z, float v, float d, int id) {
        this(x, y, z, v);
        this.d = d;
        this.id = id;
    }
}
