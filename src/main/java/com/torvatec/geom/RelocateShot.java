/*
 * Bundles an integer id with float x and y values set by its constructor.
 */
package com.torvatec.geom;

public class RelocateShot
{
    int sid;
    float shotx;
    float shoty;
    RelocateShot(int id,float x,float y)
    {
        sid=id; shotx=x; shoty=y;
    }
}
