/*
 * Holds three integer fields and a float array, with no methods.
 */
package com.torvatec.prep.geometry;

/**
 * Azimuth data.
 *
 */
class AzimuthData{
    int ix, iy, ia;
    float[] v;
}
