/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.memory;

/**
 * One named header column of a cgMemoryDataSource: a value per trace.
 */
public class cgMemoryTraceHeaderField {
    private String name = " ";
    private int keyType;
    private int type;
    private double[] fieldData = new double[0];
    private boolean annStepTraceRelative;

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public void setKeyType(int t) {
        keyType = t;
    }

    public int getKeyType() {
        return keyType;
    }

    public void setType(int t) {
        type = t;
    }

    public int getType() {
        return type;
    }

    public void setFieldData(double[] d) {
        fieldData = (d == null) ? new double[0] : d;
    }

    public double[] getFieldData() {
        return fieldData;
    }

    public void setAnnStepTraceRelative(boolean b) {
        annStepTraceRelative = b;
    }

    public boolean isAnnStepTraceRelative() {
        return annStepTraceRelative;
    }
}
