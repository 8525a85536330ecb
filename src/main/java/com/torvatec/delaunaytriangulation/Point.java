package com.torvatec.delaunaytriangulation;

/**
 * A sampling point of the triangulation. id is the point's index in the caller's list; z is the
 * value interpolated over the triangles and may be changed after the triangulation is built.
 */
class Point {

    int id;
    double x, y, z;

    Point(int id, double x, double y, double z) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
