/*
 * Supplies a data source's file name and path, used to name shapes.
 */
package com.torvatec.thrustLine.dsp3d;

public interface GeotReader
{
    public String getFileName();
    public String getPath();
}
