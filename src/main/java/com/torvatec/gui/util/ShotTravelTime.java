/*
 * Holds one set of points, each with coordinates, a time and a group number in refra, plus a
 * reference position sx, and answers linear time queries over them. Each query returns -1000 when
 * it finds no usable points.
 */
package com.torvatec.gui.util;

/**
 * Shot Class 
 */


class ShotTravelTime {
  float sx, sy, sz;
  int nr;
  float rx[], ry[], rz[], rt[];
  int refra[];

  public float getTimeAt(float x, int nrfr) {
    float rtvalue=-1000.0f;
    for (int i=0; i<nr-1; i++) {
      if((sx-rx[i])*(sx-rx[i+1]) < 0) continue;
      if(x>=rx[i] && x<=rx[i+1]) {
        if (refra[i]==nrfr && refra[i+1]==nrfr) {
          // Linear interpolation: with rx at 10 and 20 and rt at 1.0 and 2.0, x at 15 gives a 0.5
          // and a time of 1.5.
          float a=(x-rx[i])/(rx[i+1]-rx[i]);
          rtvalue=rt[i]*(1.0f-a)+rt[i+1]*a;
          break;
        }
      }
    }
    return rtvalue;
  }

  public float getExtTimeAt(float x, int nrfr) {
    float rtvalue=-1000.0f;
    int id1=-1, id2=-1;

    for (int i=0; i<nr; i++) {
      if ((x-sx)*(rx[i]-sx) < 0) continue;
      if (refra[i]==nrfr && id1 < 0) id1=i;
      if (refra[i]==nrfr) id2=i;
    }
    // Needs two distinct matching points on x's side of sx. The line through the first and last of
    // them is extended past their ends.
    if (id1 >= 0 && id2 > id1) {
      float a = (x-rx[id1])/(rx[id2]-rx[id1]);
      rtvalue = rt[id1]*(1.0f-a)+rt[id2]*a;
    }
    return rtvalue;
  }

  public float getCriticX(int nrfr, int flag) {
    float rtvalue=sx, a, dist = Math.abs(rx[nr-1]-rx[0])*1000.0f;
    for (int i=0; i<nr; i++) {
      if((rx[i]-sx)*flag < 0) continue;
      if (refra[i]==nrfr) {
        a=Math.abs(rx[i]-sx);
        if(a<dist) {
          rtvalue=rx[i];
          dist = a;
        }
      }
    }
    return rtvalue;
  }

  public String toString() {
    String str;
    str=""+sx+", "+nr+", "+rx[0]+", "+ rt[0]+", "+rx[nr-1]+", "+ rt[nr-1];
    return str;
  }
}
