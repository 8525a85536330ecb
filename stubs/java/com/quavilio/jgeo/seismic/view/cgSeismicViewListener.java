/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import java.util.EventListener;

/**
 * Told when a cgSeismicView changed its transformation or position.
 */
public interface cgSeismicViewListener extends EventListener {
    void seismicViewInvalidated(cgSeismicViewEvent e);
}
