/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.view;

import com.quavilio.jgeo.seismic.pipeline.cgVSSeismicPipeline;
import com.quavilio.jgeo.seismic.pipeline.cgVSTraceRasterizerData;

/**
 * Seismic view whose traces sit at the positions of the rasterizer data (variable spacing).
 */
public class cgVSSeismicView extends cgBaseSeismicView {
    public cgVSSeismicView(cgVSSeismicPipeline p, cgVSTraceRasterizerData d) {
        super();
        p.setRasterizerData(d);
        addPipelineInternal(p);
    }
}
