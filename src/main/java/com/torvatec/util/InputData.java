package com.torvatec.util;

/**
 * Plain data holder whose eleven public fields (ints ns and nr; floats ds, dr, xso, zso, xro and
 * zro; firstReceiverID, shotID and index) are all copied from the matching constructor arguments,
 * with no checks or derived values.
 */
class InputData {
    public int ns, nr;
    public float ds, dr;
    public float xso, zso, xro, zro;
    public int firstReceiverID;
    public String shotID;
    public int index;
    public InputData(int ns, int nr, float ds, float dr, float xso, float zso,
                     float xro, float zro, int firstReceiverID, String shotID,
                     int index) {
        this.ns = ns;
        this.nr = nr;
        this.ds = ds;
        this.dr = dr;
        this.xso = xso;
        this.zso = zso;
        this.xro = xro;
        this.zro = zro;
        this.firstReceiverID = firstReceiverID;
        this.shotID = shotID;
        this.index = index;
    }
}
