/*
 * Getter and setter pairs for an int TP, an int AGCN and a float contrast.
 */
package com.torvatec.thrustLine.dsp3d;

public interface NMLZP {

    public int getTP();
    public void setTP(int tp);

    public void  setAGCN(int agcn);
    public int getAGCN();

    public void setContrast(float contrast);
    public float getContrast();
}
