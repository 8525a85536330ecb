package com.torvatec.tomoplus.timepicker;

/**
 * Per-shot geometry holding ids, coordinates, ok flags and x/y extents.
 */
class GeometryShotData {
  int ifile; // index in file array
  int ishot; // index in array
  int[] id;
  float[] x,y; //coordinate
  boolean[] ok;
  float xmin,xmax,ymin,ymax;


}
