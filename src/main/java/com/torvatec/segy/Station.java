package com.torvatec.segy;

/**
 * A receiver station of a line: its position, its id and the trace recorded at it (null when
 * none).
 */
public class Station {

    public float x, y, z;
    public int id;
    public Trace trace;

    public Station(float x, float y, float z, int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.id = id;
    }
}
