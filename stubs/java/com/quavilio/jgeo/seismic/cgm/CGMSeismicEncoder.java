/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.cgm;

import com.quavilio.jcarnac2d.cgm.CGMEncoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CGM encoder for plots holding seismic displays: the traces are painted like any other part of
 * the plot (wiggles as lines and fills, variable density as a cell array).
 */
public class CGMSeismicEncoder extends CGMEncoder {
    public CGMSeismicEncoder(OutputStream o) throws IOException {
        super(o);
    }
}
