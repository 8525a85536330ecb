/*
 * Holds one shot's sequence number, ID and distance-time points.
 */
package com.torvatec.tomoplus.traveltime;

public class shotmodeldata {

       public int shotSeq;
       public int shotID;
       public int pointCount;

       public float[] distance;
       public float[] time;

}
