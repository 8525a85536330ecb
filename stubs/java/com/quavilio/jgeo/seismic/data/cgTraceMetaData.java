/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

/**
 * Header values of one trace, looked up by field identifier.
 */
public class cgTraceMetaData {
    private cgDataFormat format;
    private byte[] header;

    public cgTraceMetaData(cgDataFormat format, byte[] header) {
        this.format = format;
        this.header = header;
    }

    private int raw(int identifier) {
        cgHeaderFieldDesc d = format.findField(identifier);
        if (!(d instanceof cgBinaryHeaderFieldDesc)) {
            throw new IllegalArgumentException("No trace header field " + identifier);
        }
        return ((cgBinaryHeaderFieldDesc)d).readValue(header);
    }

    public int getFieldAsInt(int identifier) {
        return raw(identifier);
    }

    public short getFieldAsShort(int identifier) {
        return (short)raw(identifier);
    }

    public double getFieldAsDouble(int identifier) {
        return raw(identifier);
    }
}
