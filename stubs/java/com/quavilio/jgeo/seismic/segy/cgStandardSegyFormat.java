/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.segy;

import com.quavilio.jgeo.seismic.data.cgBinaryHeaderFieldDesc;
import com.quavilio.jgeo.seismic.data.cgDataFormat;
import com.quavilio.jgeo.seismic.data.cgHeaderFormat;

/**
 * Standard SEGY layout: one trace header format holding the common fields at their 0-based byte
 * offsets.
 */
public class cgStandardSegyFormat extends cgDataFormat {
    public cgStandardSegyFormat() {
        cgHeaderFormat hf = new cgHeaderFormat();
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(0, 4, 200, "Trace Sequence", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(8, 4, 201, "Field Record", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(12, 4, 202, "Trace Number", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(16, 4, 203, "Source Point", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(20, 4, 204, "CDP", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(36, 4, 205, "Offset", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(40, 4, 207, "Receiver Elevation", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(44, 4, 208, "Source Elevation", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(68, 2, 213, "Elevation Scalar", 1, false));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(70, 2, 214, "Coordinate Scalar", 1, false));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(72, 4, 209, "Source X", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(76, 4, 210, "Source Y", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(80, 4, 211, "Receiver X", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(84, 4, 212, "Receiver Y", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(180, 4, 215, "CDP X", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(184, 4, 216, "CDP Y", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(188, 4, 217, "Inline", 1, true));
        hf.addFieldDescription(new cgBinaryHeaderFieldDesc(192, 4, 218, "Crossline", 1, true));
        getTraceHeaderFormats().add(hf);
    }
}
