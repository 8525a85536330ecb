/*
 * Holds a list of well velocity points with their x and z bounds; the infinite starting bounds
 * give way to any finite value.
 */
package com.torvatec.velmod;

import java.util.ArrayList;

class WellVelocityData {
  ArrayList points;
  float xmin;
  float xmax;
  float zmin;
  float zmax;

  WellVelocityData() {
    this.points = new ArrayList();
    this.xmin = Float.POSITIVE_INFINITY;
    this.xmax = Float.NEGATIVE_INFINITY;
    this.zmin = Float.POSITIVE_INFINITY;
    this.zmax = Float.NEGATIVE_INFINITY;
  }

}
