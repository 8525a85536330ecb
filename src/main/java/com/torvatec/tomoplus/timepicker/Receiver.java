/*
 * Extends the SEG-Y receiver with fields r, i and ok, built from an ID and coordinates or loaded
 * from a file.
 */
package com.torvatec.tomoplus.timepicker;

import java.io.RandomAccessFile;

public class Receiver extends com.torvatec.segy.Receiver {
    public float r;
    public int i;
    public boolean ok;

    public Receiver(int id, float x, float y, float z){
        super(id, x, y, z);

    }

    public Receiver(RandomAccessFile raf) throws Exception {
        load(raf);

    }    

}
