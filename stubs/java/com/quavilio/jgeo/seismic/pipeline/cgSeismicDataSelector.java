/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.pipeline;

/**
 * The data selector of seismic pipelines.
 */
public class cgSeismicDataSelector extends cgDataSelector {
    public cgSeismicDataSelector() {
    }
}
