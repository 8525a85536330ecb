/* Stand-in for the absent seismic display toolkit (com.quavilio.jgeo.seismic), written from the project's calls only. */
package com.quavilio.jgeo.seismic.data;

/**
 * A header field stored as a big-endian integer at a 0-based byte offset of the 240-byte trace
 * header. format 2 is a 2-byte integer; 4 and 2048 are 4-byte integers.
 */
public class cgBinaryHeaderFieldDesc extends cgHeaderFieldDesc {
    private int byteOffset;
    private int format;

    public cgBinaryHeaderFieldDesc(int byteOffset, int format, int identifier, String name,
       int type, boolean annStepTraceRelative) {
        super(identifier, name, type, annStepTraceRelative);
        this.byteOffset = byteOffset;
        this.format = format;
    }

    public int getByteOffset() {
        return byteOffset;
    }

    public int getFormat() {
        return format;
    }

    /** Number of bytes the field takes. */
    public int getLength() {
        return (format == 2) ? 2 : 4;
    }

    /** Reads the field from a trace header. */
    public int readValue(byte[] header) {
        int p = byteOffset;
        if (getLength() == 2) {
            return (short)(((header[p] & 0xff) << 8) | (header[p + 1] & 0xff));
        }
        return ((header[p] & 0xff) << 24) | ((header[p + 1] & 0xff) << 16) |
           ((header[p + 2] & 0xff) << 8) | (header[p + 3] & 0xff);
    }
}
