/*
 * Pairs a centre Point with a radius in package-visible fields.
 */
package com.torvatec.delaunaytriangulation;

class Circle {

    Point p;
    double r;

    Circle(Point _p, double _r) {
        p = _p;
        r = _r;
    }
}
