/*
 * Plain holder for an array of points that make up one line.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.util.Point;

public class Linedata {

public Point[] points;

}
