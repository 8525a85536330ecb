/*
 * A Vector of Point elements forming one shape, with public id and viewID fields and an attached
 * application object. createPoint builds a Point stamped with the current pointsCreated value but
 * does not add it; callers must pass it to addPoint. The Point[] constructor appends the points in
 * order, then increments pointsCreated.
 */
package com.torvatec.util;

import java.util.Vector;

public class Shape extends Vector {

    public int id;
    public int viewID;
    private int pointsCreated = 0;
    public Object appObject;

    public Shape() {
        super();
    }

    public Shape(int initialCapacity) {
        super(initialCapacity);
    }

    public Shape(Point[] points) {
        super();
        setPoints(points);
        pointsCreated++;
    }

    public void addPoint(Point p) {
        addElement(p);
    }

    public Point createPoint() {
        Point p = new Point();
        p.id = pointsCreated;
        return p;
    }

    public Point createPoint(float x, float y) {
        Point p = new Point(x, y);
        p.id = pointsCreated;
        return p;
    }

    public Point getPoint(int i) {

        return (Point) elementAt(i);
    }

    /**
     * The returned array is new, but its elements are the same Point objects the shape holds.
     */
    public Point[] getPoints() {
        int len = size();
        Point[] points = new Point[len];
        for (int i = 0; i < len; i++) {
            points[i] = (Point) elementAt(i);
        }
        return points;
    }

    public int getPointCount() {

        return size();
    }

    public void setPoints(Point[] points) {
        int len = points.length;
        for (int i = 0; i < len; i++) {
            addElement(points[i]);
        }
    }

}
