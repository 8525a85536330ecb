/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

import java.util.Vector;

/**
 * Layout of a seismic file: the trace header formats.
 */
public class cgDataFormat {
    private Vector<cgHeaderFormat> traceHeaderFormats = new Vector<cgHeaderFormat>();

    public Vector<cgHeaderFormat> getTraceHeaderFormats() {
        return traceHeaderFormats;
    }

    /** The description of the field with the given identifier in any trace header format. */
    public cgHeaderFieldDesc findField(int identifier) {
        for (cgHeaderFormat f : traceHeaderFormats) {
            cgHeaderFieldDesc d = f.getField(identifier);
            if (d != null) {
                return d;
            }
        }
        return null;
    }
}
