/*
 * Plain data holder with only public fields and no methods: four ints, two x/y/z float triples and
 * a Point array.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.util.Point;

public class UpholeData
{
    public int nuphole;
    public int iunit;

    public int id;
    public int np;

    public float x1;
    public float y1;
    public float z1;

    public float x2;
    public float y2;
    public float z2;

    public Point[] points;
}
