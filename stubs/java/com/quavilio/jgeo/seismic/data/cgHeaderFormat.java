/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

import java.util.Vector;

/**
 * Ordered field descriptions of one header.
 */
public class cgHeaderFormat {
    private Vector<cgHeaderFieldDesc> fields = new Vector<cgHeaderFieldDesc>();

    public void addFieldDescription(cgHeaderFieldDesc d) {
        fields.add(d);
    }

    public Vector<cgHeaderFieldDesc> getHeaderFields() {
        return fields;
    }

    /** The field with the given identifier, or null. */
    public cgHeaderFieldDesc getField(int identifier) {
        for (cgHeaderFieldDesc d : fields) {
            if (d.getIdentifier() == identifier) {
                return d;
            }
        }
        return null;
    }
}
