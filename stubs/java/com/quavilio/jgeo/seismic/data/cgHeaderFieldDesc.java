/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

/**
 * Description of one trace header field: identifier (the key for cgTraceMetaData), name, value
 * type (1 integer, 3 float, 0 raw), key type and annotation flag.
 */
public class cgHeaderFieldDesc {
    private int identifier;
    private String name;
    private int type;
    private int keyType;
    private boolean annStepTraceRelative;

    public cgHeaderFieldDesc(int identifier, String name, int type, boolean annStepTraceRelative) {
        this.identifier = identifier;
        this.name = name;
        this.type = type;
        this.keyType = type;
        this.annStepTraceRelative = annStepTraceRelative;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getKeyType() {
        return keyType;
    }

    public boolean isAnnStepTraceRelative() {
        return annStepTraceRelative;
    }

    public String toString() {
        return name;
    }
}
