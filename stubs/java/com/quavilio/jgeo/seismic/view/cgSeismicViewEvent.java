/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import java.util.EventObject;

/**
 * Sent by a cgSeismicView to its listeners: TRANSFORMATION_CHANGED (100) when the scale, zoom or
 * data changed, VIEW_MOVED (101) when it scrolled or was resized.
 */
public class cgSeismicViewEvent extends EventObject {
    public static final int TRANSFORMATION_CHANGED = 100;
    public static final int VIEW_MOVED = 101;

    private int id;

    public cgSeismicViewEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getID() {
        return id;
    }
}
