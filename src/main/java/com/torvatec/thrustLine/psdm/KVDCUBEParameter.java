/*
 * Holds X and Z grid ranges and steps, plus a loaded flag.
 */
package com.torvatec.thrustLine.psdm;

public class KVDCUBEParameter {
  public float minX, maxX, dx;
  public float minZ, maxZ, dz;
  public boolean loaded=false;
}
