/*
 * Stores one receiver's x and y coordinates and an ok flag.
 */
package com.torvatec.tomoplus.timepicker;

class GeometryReceiverData {
  float x,y;
  boolean ok;

  public GeometryReceiverData(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
