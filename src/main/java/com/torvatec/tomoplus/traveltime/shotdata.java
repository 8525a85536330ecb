/*
 * Plain record of one shot: its ID, source position, receiver list and distance-time arrays, with
 * minimum and maximum receiver extents. The arrays stay null and the counts zero until a caller
 * fills them.
 */
package com.torvatec.tomoplus.traveltime;

public class shotdata {

  public int shotID; //shot Id
  public int recCount = 0;
  public int iunit;

  public float sx; //shot coordinates
  public float sy;
  public float sz;

  public int pointCount = 0;

  public float[] distance = null;
  public float[] time = null;

  public recdata[] receivers = null;

  public float maxRecX;
  public float minRecX;
  public float maxRecY;
  public float minRecY;
  public float maxRecZ;
  public float minRecZ;
  public float rt;

  public shotdata() {

  }

  public shotdata(int id, int nRec, float x, float y, float z) {

    this.shotID = id;
    this.recCount = nRec;
    this.sx = x;
    this.sy = y;
    this.sz = z;
  }

}
