/*
 * Plain record of one receiver's ID, position, time and count; the full constructor fills ID,
 * count and position, leaving time and d at zero.
 */
package com.torvatec.tomoplus.traveltime;

public class recdata {

       public int recID;

       public float recX;
       public float recZ;
       public float recTime;
       public float d;
       public float recCount;
       public float recY;

       public recdata() {

       }

       public recdata(int id, int nRec, float x, float y, float z) {

              this.recID = id;
              // recCount is a float, so the int count is widened on assignment.
              this.recCount = nRec;
              this.recX = x;
              this.recY = y;
              this.recZ = z;

       }

}
